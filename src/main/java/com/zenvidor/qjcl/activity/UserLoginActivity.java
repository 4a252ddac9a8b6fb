/*
 * Logs a user in with a phone number and password, prefilled from the stored user, then opens a
 * screen chosen by the type of the screen that launched it. launch records that caller in the
 * static otherActivity, and the back button and a successful login each test its type. The login
 * button runs validation and network calls on a worker thread. On success the worker updates the
 * cached UserCache, saves the user to the database, fetches and stores push messages newer than
 * the stored maximum id, then navigates and finishes. The SMS button requests a code and locks
 * itself for 20 seconds.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.PushInfo;
import com.zenvidor.qjcl.api.entity.User;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.util.RequestCache;
import com.zenvidor.qjcl.util.Util;

import java.util.List;

/**
 * 用户登录
 */
public class UserLoginActivity extends Activity{
	private String tag = ImusicApplication.TAG;
	/**
	 * Static and set only by launch, so it holds the caller of the most recent launch; when it is
	 * null, every instanceof test fails and both routing chains fall to their last branch.
	 */
	private static Context otherActivity;
	ProgressDialog pBar;
	static class ViewHolder {
		LinearLayout feedLayout;
		ImageButton buttonBack;
		EditText login_user_phone,login_user_passwd;
		Button login_login_btn,login_get_smspwd;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		ImusicApplication.getInstance().addActivity(this);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void init(){
		// Final so the click listeners created below can read the view fields.
		final ViewHolder view = new ViewHolder();
		view.feedLayout = (LinearLayout) findViewById(R.id.login_content_id);
		view.buttonBack = (ImageButton) findViewById(R.id.btn_back);
		
		View setupFrame = getLayoutInflater().inflate(R.layout.userlogin2, null);
		view.feedLayout.addView(setupFrame);
		
		view.login_user_phone = (EditText) setupFrame.findViewById(R.id.login_user_phone);
		view.login_user_passwd = (EditText) setupFrame.findViewById(R.id.login_user_passwd);
		User user = ImusicApplication.getInstance().getUserFromDb(this,1);
		// When a stored user exists, both fields are prefilled, so a returning user can log in
		// without typing.
		if(user != null){
			Log.i(tag, user.getUsername());
			view.login_user_phone.setText(user.getUsername());
			view.login_user_passwd.setText(user.getPassword());
		}
		view.login_login_btn = (Button) setupFrame.findViewById(R.id.login_login_btn);
		view.login_get_smspwd = (Button) setupFrame.findViewById(R.id.login_get_smspwd);
		view.buttonBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Back from a RingListActivity caller goes to MainActivity, not to that list; any
				// other or null caller falls through to MoreActivity.
				if(otherActivity instanceof FeedBackActivity){
					FeedBackActivity.launch(UserLoginActivity.this);
				} else if(otherActivity instanceof RingListActivity){
					MainActivity.launch(UserLoginActivity.this);
				} else if(otherActivity instanceof QJRingListActivity){
					Intent intent = new Intent(UserLoginActivity.this, QJRingListActivity.class);
					// QJRingListActivity is reopened with the type held in
					// ImusicApplication.QJCLTYPE under the key qjcltype.
					intent.putExtra("qjcltype", ImusicApplication.QJCLTYPE);
					startActivity(intent);
				} else if(otherActivity instanceof TJRingListActivity) {
					TJRingListActivity.launch(UserLoginActivity.this);
				} else {
					MoreActivity.launch(UserLoginActivity.this);
				}
				finish();
			}
		});
		
		view.login_login_btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The field values are read here on the main thread, so the worker does not touch
				// the views.
				final String username = view.login_user_phone.getText().toString();
				final String password = view.login_user_passwd.getText().toString();

				pBar = ProgressDialog.show(UserLoginActivity.this,null,
	                        "  正在登陆…… ", true, false);
				new Thread(new Runnable(){
					public void run(){
						// Looper.prepare lets show create Toasts on this worker thread; the looper
						// is quit before loop(), so loop returns and the thread ends.
						Looper.prepare();
						// Checks run in order before any request: the phone must pass
						// Util.isPhone, then the password needs at least 6 characters; e.g. a
						// 5-character password shows loginErrorPwd without contacting the server.
						if(username != null && Util.isPhone(username)){
							if(password != null && password.length() >= 6 ){
								// A result of 1 means success and 2 a network failure; any other
								// value shows loginErrorPwd3.
								int result = ImusicGetApiImpl.checkLogin(username, password);
								if(result == 1){  		//登录成功
									hander.sendEmptyMessage(0);
									//缓存用户信息
									RequestCache mRequestCache = ImusicApplication.getInstance().getmRequestCache();
									// Any existing UserCache is reused, so fields not set here
									// keep their values; a new one is made only when none is
									// cached.
									UserCache userCache = (UserCache) mRequestCache.get(ImusicApplication.USERKEY);
									if(userCache == null){
										userCache = new UserCache();
									}
									userCache.setSmscode(password);
									userCache.setIslogin(true);
									userCache.setTelphone(username);
									ImusicGetApiImpl.getUserLibrary(username);
									mRequestCache.put(ImusicApplication.USERKEY, userCache);
									ImusicApplication.getInstance().setmRequestCache(mRequestCache);
									//保存用户信息到数据库
									ImusicApplication.getInstance().saveUserToDb(UserLoginActivity.this, 
											username, password, ImusicGetApiImpl.key);
									//登录成功
									show(R.string.loginSuccess);
									
									// Only push messages after the highest stored id are
									// requested; each returned one is saved, and a null list saves
									// nothing.
									Long maxId = ImusicApplication.getInstance().getPushMaxId(UserLoginActivity.this);
									List<PushInfo> listPush = ImusicGetApiImpl.getPush(maxId);
									if(listPush!=null){ //将推送信息保存到数据库
										for(PushInfo entity :listPush){
											ImusicApplication.getInstance().savePushInfo(UserLoginActivity.this, entity);
										}
									}
									if(otherActivity instanceof FeedBackActivity){
										FeedBackActivity.launch(UserLoginActivity.this);
									} else if(otherActivity instanceof RingListActivity){
										RingListActivity.launch(UserLoginActivity.this);
									} else if(otherActivity instanceof QJRingListActivity){
										Intent intent = new Intent(UserLoginActivity.this, QJRingListActivity.class);
										intent.putExtra("qjcltype", ImusicApplication.QJCLTYPE);
										startActivity(intent);
									} else if(otherActivity instanceof TJRingListActivity) {
										TJRingListActivity.launch(UserLoginActivity.this);
									} else {
										// After success, a RingListActivity caller and an unknown
										// or null one both open RingListActivity.
										RingListActivity.launch(UserLoginActivity.this);
									}
									finish();
								}else if(result == 2){ //网络故障请重试
									show(R.string.netNotWork);
								}else{
									show(R.string.loginErrorPwd3);
								}
							}else{
								show(R.string.loginErrorPwd);
							}
						}else{
							show(R.string.loginErrorPhone);
						}
						// Closes the progress dialog for every outcome, including validation
						// failures that made no request.
						hander.sendEmptyMessage(0);
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				}).start();
			}
		});
		
		view.login_get_smspwd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String username = view.login_user_phone.getText().toString();
				if(username != null && Util.isPhone(username)){
					// The countdown starts before the request is sent, so the button is locked
					// whatever the request does.
					showSendedText(view.login_get_smspwd);
					ImusicGetApiImpl.sendSmsValidCode(username);
				}else{
					show(R.string.loginErrorPhone);
				}
			}
		});
	}
	
	private Handler hander = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					pBar.cancel();
					pBar.dismiss();
					break;
			}
		}
	};
	
	  /**
	   * 按钮点击后，20秒后才可以点到下次
	   * @param smsButton
	   */
  private void showSendedText(final Button smsButton) {
  	smsButton.setEnabled(false);
  	new CountDownTimer(20000, 1000) {
          // Runs about once a second; integer division drops the fraction, so with 14500 ms left
          // the label shows 14 seconds.
          public void onTick(long millisUntilFinished) {
              smsButton.setText("剩余：" + millisUntilFinished / 1000 + "秒");
          }
          public void onFinish() {
              // After the full 20 seconds the button is enabled again and its label restored.
              smsButton.setEnabled(true);
              smsButton.setText("获取服务密码");
          }
      }.start();
  }
	
  /**
   * 显示提示
   * @param resourceid
   */
	public void show(int resourceid){
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}
	
	public static void launch(Context c){
		// The caller is recorded before the screen starts, so both routing chains see it.
		otherActivity = c;
		Intent intent = new Intent(c, UserLoginActivity.class);
		c.startActivity(intent);
	}
	
	protected void dialog() {
		MainActivity.launch(this);
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, not key repeats, opens MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}
	
}
