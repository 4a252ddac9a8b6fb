/*
 * Shows the logged-in user's ring library in a pull-to-refresh list, with a four-button bar at the
 * bottom for moving between screens. Each onResume sets the fourth button's icon from a count. It
 * then either calls init or, when no one is logged in, opens the login screen. init loads the list
 * on a worker thread and posts to hander, which attaches the adapter and closes the progress
 * dialog. Pulling the list runs an AsyncTask that fetches the library again and passes a non-empty
 * result to refreshHandler, which builds or updates the adapter on the main thread. mSchedule and
 * pBar are written by both the worker threads and the two handlers.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.adapter.RingListAdapter;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.RingInfo;
import com.zenvidor.qjcl.media.MediaPlayerM;
import com.zenvidor.qjcl.widget.RingListView;

import java.util.List;

public class RingListActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	
	private List<ImageView> imageViews;
	private TextView tv_title;
	private int currentItem = 0; // 当前图片的索引号
	/**
	 * Bound to the main thread, where the activity is built. Message 0 comes from init once
	 * mSchedule holds a new adapter, and message 1 comes when no library came back. Both cases
	 * close the dialog.
	 */
	private Handler hander = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				mSchedule.notifyDataSetChanged();
				gllist.setAdapter(mSchedule);
				// pBar stays null when init found a cached list and opened no dialog.
				if(pBar!=null){
					pBar.cancel();
					pBar.dismiss();
				}
				break;
			case 1:
				show(R.string.netNotWork);
				if(pBar!=null){
					pBar.cancel();
					pBar.dismiss();
				}
				break;
			}
			
		}
	};
	RingListView gllist;
	RingListAdapter mSchedule;
	RadioButton moreButton;
	ProgressDialog pBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringlist_act);
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("彩铃管理");
		ImusicApplication.getInstance().addActivity(this);		
		ImusicApplication app = ImusicApplication.getInstance();
		app.isWifiState(this);
		((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
		RadioButton rb2 = (RadioButton)findViewById(R.id.radio_button1);
		// The button is checked before its listener is attached, so setup does not trigger
		// gotoNextAt, which would restart this screen.
		rb2.setChecked(true);
		rb2.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
		moreButton = ((RadioButton) findViewById(R.id.radio_button3)); 
		moreButton.setOnCheckedChangeListener(this);
		
		gllist =(RingListView)findViewById(R.id.MyListView);
		
		gllist.setonRefreshListener(new RingListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						List<RingInfo> list=null;
						try {
							// Ring settings are fetched only for a logged-in user; the library is
							// fetched either way.
							if(ImusicApplication.islogin){
								String[] res = ImusicGetApiImpl.queryUserRingSet(ImusicApplication.phone);
								ImusicApplication.qjinfo = res;
							}
							list = ImusicGetApiImpl.getUserLibrary(ImusicApplication.phone);
							if(list!=null&&list.size()>0){
								// The new list and the toast are handed to the main thread, where
								// the list view reads the adapter.
								refreshHandler.obtainMessage(0, list).sendToTarget();
							}
						} catch (Exception e) {
							// Any exception ends the background work quietly, and onPostExecute
							// still runs.
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// mSchedule is null until a load has built an adapter. onRefreshComplete
						// runs in every case so the refresh header is reset.
						if(null != mSchedule){
							mSchedule.notifyDataSetChanged();
						}
						gllist.onRefreshComplete();
					}
				}.execute();
			}
		});
	}
	
	/**
	 * Runs on init's worker thread. When the application's mylist has entries, the list comes from
	 * the application; otherwise it is fetched from the network, and that fetch may return null.
	 */
	public List getMyRingList(String phone){
		if(ImusicApplication.mylist != null && ImusicApplication.mylist.size() != 0){
			return ImusicApplication.getInstance().getMyRingList(phone);
		}else{
			return ImusicGetApiImpl.getUserLibrary(phone);
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A radio group also reports the button being unchecked (isChecked false); only the newly
		// checked button acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				gotoHome();
				break;
			case R.id.radio_button1:
				gotoNextAt();
				break;
			case R.id.radio_button2:
				gotoTJ();
				break;
			case R.id.radio_button3:
				gotoMore();
				break;
			}
		}
	}
	
	/**
	 * Each goto method opens its screen, stops media playback and finishes this activity, so this
	 * screen is not left beneath the new one.
	 */
	public void gotoHome() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		MediaPlayerM.stopMediaPlay();
		finish();
	}

	public void gotoMore() {
		Intent intent = new Intent(getApplicationContext(), MoreActivity.class);
		startActivity(intent);
		MediaPlayerM.stopMediaPlay();
		finish();
	}

	public void gotoNextAt() {
		Intent intent = new Intent(getApplicationContext(),RingListActivity.class);
		startActivity(intent);
		MediaPlayerM.stopMediaPlay();
		finish();
	}
	
	public void gotoTJ() {
		Intent intent = new Intent(getApplicationContext(), TJRingListActivity.class);
		startActivity(intent);	
		MediaPlayerM.stopMediaPlay();
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back leads to the home screen, with playback stopped, instead of only closing this one.
	 */
	@Override
	public void onBackPressed() {
		gotoHome();
	}
	
	public static void launch(Context c) {
		Intent intent = new Intent(c, RingListActivity.class);
		c.startActivity(intent);
	}
	private void init(final String userphone) {
		// The blocking dialog is shown only when there is no cached list, since a network fetch
		// will follow, and only once while an earlier load still shows it.
		if((ImusicApplication.mylist==null||ImusicApplication.mylist.size()==0)&&(pBar==null||!pBar.isShowing()))
			pBar = ProgressDialog.show(RingListActivity.this, null,
				"  请稍后…… ", true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getMyRingList may block on the network, which is why this runs off the main
				// thread.
				List<RingInfo> list=getMyRingList(userphone);
				// Without a library (the fetch failed) no adapter is built; message 1 closes the
				// dialog and tells the user.
				if(list==null){
					hander.sendEmptyMessage(1);
					return;
				}
				// The adapter is built here, but hander attaches it on the main thread.
				mSchedule = new RingListAdapter(gllist, RingListActivity.this,
						RingListActivity.this,list,
						R.layout.ringlistitem);
				hander.sendEmptyMessage(0);
				// postInvalidate, unlike invalidate, may be called from this worker thread.
				gllist.postInvalidate();
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		// The count chooses the fourth button's icon. For example, 3 gives btn_4_select_03 and 0
		// gives the plain btn_4_select. Any other value, such as 12 or a negative, falls to
		// default and reuses the 09 icon.
		int pushLength = ImusicApplication.getInstance().getListPushLength();
		switch(pushLength){
		case 0:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select),null, null);
			break;
		case 1:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_01),null, null);
			break;
		case 2:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_02),null, null);
			break;
		case 3:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_03),null, null);
			break;
		case 4:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_04),null, null);
			break;
		case 5:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_05),null, null);
			break;
		case 6:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_06),null, null);
			break;
		case 7:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_07),null, null);
			break;
		case 8:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_08),null, null);
			break;
		case 9:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_09),null, null);
			break;
		default :
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.btn_4_select_09),null, null);
			break;
		}
		// Loading runs on every resume, so coming back from the login screen loads the list. When
		// no one is logged in, init is not called.
		boolean isLogin = ImusicApplication.islogin;
		if(isLogin){
			String userphone = ImusicApplication.phone;
			init(userphone);
		}else{
			UserLoginActivity.launch(this);
		}
		super.onResume();
	}
	
	
	/**
	 * Bound to the main thread. msg.obj always holds the non-empty list from the refresh task.
	 */
	private Handler refreshHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After a failed first load there is no adapter yet; the refreshed list gets one.
				if(mSchedule==null){
					mSchedule = new RingListAdapter(gllist, RingListActivity.this,
							RingListActivity.this,(List<RingInfo>) msg.obj,
							R.layout.ringlistitem);
					gllist.setAdapter(mSchedule);
				}
				mSchedule.setData((List<RingInfo>) msg.obj);
				mSchedule.notifyDataSetChanged();
				// The toast confirms a refresh only when a non-empty list arrived.
				show(R.string.refresh);
				break;
			default:
				break;
			}
		};
	};
	
	private void show(int resourceid){
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}
}
