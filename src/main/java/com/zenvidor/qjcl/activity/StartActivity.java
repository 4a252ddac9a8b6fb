/*
 * A splash screen that waits 500 ms, runs check on a worker thread, and then opens MainActivity
 * and finishes. When no one is logged in and a connection is up, check logs in automatically with
 * the user saved in the database. It tries the password first and the stored key second. On
 * success it saves the user with the current key, fills the UserCache stored under USERKEY, stores
 * ring settings in qjinfo and saves push messages from getPush. onCreate also prints carrier and
 * phone details to standard output.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.PushInfo;
import com.zenvidor.qjcl.api.entity.User;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.net.Staue;
import com.zenvidor.qjcl.util.PhoneInfo;
import com.zenvidor.qjcl.util.RequestCache;

import java.util.List;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_starter_activity);
		ImusicApplication.getInstance().addActivity(this);
		init();
		
		PhoneInfo siminfo=new PhoneInfo(this);
		//获取运营商
		System.out.println("getProvidersName:"+siminfo.getProvidersName());
		//获取本机号码
		System.out.println("getNativePhoneNumber:"+siminfo.getNativePhoneNumber());
		
		System.out.println("------------------------");
		
		System.out.println("getPhoneInfo:"+siminfo.getPhoneInfo());
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void check(){
		//未登录且网络可用时自动登录
		if(!ImusicApplication.islogin&&Staue.isConn(this)){
			ImusicApplication app = ImusicApplication.getInstance();
			//读取已保存的用户
			User user = app.getUserFromDb(this, 1);
			
			//获取UserCache用户缓存信息
			UserCache cache = app.getUserCache();
			// The username must be longer than 10 characters. An 11-digit number passes; a
			// 10-character name skips the login.
			if(user!=null&&user.getUsername()!=null&&user.getUsername().length()>10){
				String username = user.getUsername();
				String password = user.getPassword();
				//先用密码登录，失败再用key登录
				int result = ImusicGetApiImpl.checkLogin(user.getUsername(),user.getPassword());
				
				if(result != 1){
					result = ImusicGetApiImpl.checkLogin(user.getUsername(),user.getKey());
				}
				
				if(result == 1){
					// Saves the key value held by ImusicGetApiImpl once the login succeeds.
					app.saveUserToDb(StartActivity.this, username, password, ImusicGetApiImpl.key);
					RequestCache mRequestCache = app.getmRequestCache();
					// The cache's smscode field takes the saved password.
					cache.setSmscode(password);
					cache.setIslogin(true);
					cache.setTelphone(username);
					ImusicGetApiImpl.getUserLibrary(username);
					mRequestCache.put(ImusicApplication.USERKEY, cache);
					app.setmRequestCache(mRequestCache);
					//彩铃设置
					String[] res = ImusicGetApiImpl.queryUserRingSet(username);
					ImusicApplication.qjinfo = res;
					
					//推送信息
					Long i = app.getPushMaxId(this);
					// Push messages are requested with the highest push id saved so far. A null
					// list saves nothing.
					List<PushInfo> listPush = ImusicGetApiImpl.getPush(i);
					if(listPush != null){
						for (PushInfo push : listPush) {
							app.savePushInfo(StartActivity.this, push);
						}
					}
				
				}
			}
		}
	}
	private void init() {
		final Handler handler = new Handler();
		// check() makes network calls, so it runs on a worker thread and the splash stays up
		// until they finish; the main screen is then opened on the main thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						check();
						// The handler was created on the main thread, so the screen change runs
						// there after check returns, whether or not a login happened.
						handler.post(new Runnable() {
							@Override
							public void run() {
								MainActivity.launch(StartActivity.this);
								StartActivity.this.finish();
							}
						});
					}
				}).start();
			}
		}, 500);
	}
	
	public static void launch(Context c){
		Intent intent = new Intent(c, StartActivity.class);
		c.startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
		}
		// Returns false for every key without calling the superclass handler.
		return false;
	}
}
