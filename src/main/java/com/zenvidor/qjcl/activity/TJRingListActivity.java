/*
 * Shows the recommended ring list and a bottom bar of four radio buttons that switch screens. On
 * resume it sets the fourth button's icon from the push count. A worker thread then loads the list
 * through getMyRingList, which reuses the list cached in ImusicApplication.tjlist and only goes to
 * the network when that cache is empty. The worker builds the adapter and posts to hander, which
 * attaches it and closes the progress dialog. Pull-to-refresh always fetches anew in an AsyncTask,
 * overwrites the shared cache on a non-empty result and posts the list to refreshHandler; both
 * handlers are created with the activity, so they run on the main thread.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.adapter.TJRingListAdapter;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.media.MediaPlayerM;
import com.zenvidor.qjcl.widget.RingListView;

import java.util.List;

public class TJRingListActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

	RingListView tjlist;
	ProgressDialog pBar;
	TJRingListAdapter mSchedule;
	private RadioButton ksbutton;
	RadioButton moreButton;
	private List<ImageView> imageViews;
	private TextView tv_title;
	private int currentItem = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tjringlist_act);
		ImusicApplication.getInstance().addActivity(this);
		ImusicApplication.getInstance().isWifiState(this);

		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("彩铃推荐");
		tjlist = (RingListView) findViewById(R.id.MyListView);
		ksbutton = (RadioButton) findViewById(R.id.radio_button0);
		ksbutton.setOnCheckedChangeListener(this);
		RadioButton rb = (RadioButton) findViewById(R.id.radio_button1);
		rb.setOnCheckedChangeListener(this);
		rb = (RadioButton) findViewById(R.id.radio_button2);
		// The third button marks this screen as the selected tab; its listener is attached only
		// afterwards, so this setChecked does not call gotoTJ and restart the activity.
		rb.setChecked(true);
		rb.setOnCheckedChangeListener(this);
		moreButton = (RadioButton) findViewById(R.id.radio_button3);
		moreButton.setOnCheckedChangeListener(this);
		tjlist.setonRefreshListener(new RingListView.OnRefreshListener() {

			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							String surl = "7";
							List tjlist = ImusicGetApiImpl.getRings(surl);
							// A null or empty result leaves both the cache and the shown list
							// untouched, and an exception is only printed; in either case
							// onPostExecute still ends the refresh.
							if(tjlist != null && tjlist.size()>0){
								ImusicApplication.tjlist = tjlist;
								// 列表在主线程更新
								refreshHandler.obtainMessage(0, tjlist).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					// Runs on the main thread after doInBackground, whatever it did, so the
					// pull-to-refresh header is always reset, even when the fetch threw or
					// returned nothing.
					protected void onPostExecute(Void result) {
						if (mSchedule != null)
							mSchedule.notifyDataSetChanged(); // 更新列表
						tjlist.onRefreshComplete();
					}

				}.execute();
			}
		});
	}

	/**
	 * Blocking call, made from the worker thread in onResume. A cache with entries is returned as
	 * is; otherwise surl is fetched, a non-null result (even an empty one) is stored in the cache
	 * and returned, and a null result returns null without touching the cache.
	 */
	public List getMyRingList(String surl) {
		if (ImusicApplication.tjlist == null
				|| ImusicApplication.tjlist.size() == 0) { // 搜索结果从网络获取
			List tjlist = ImusicGetApiImpl.getRings(surl);
			if (tjlist == null) {
				return null;
			} else
				ImusicApplication.tjlist = tjlist;
		}

		return ImusicApplication.tjlist;
	}

	/**
	 * Message 0 means the worker built a new adapter, which is attached here on the main thread;
	 * message 1 means loading failed and only the dialog is closed. pBar is only created when
	 * nothing was cached, hence the null checks.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mSchedule.notifyDataSetChanged(); // 更新列表
				tjlist.setAdapter(mSchedule);
				if (pBar != null) {
					pBar.cancel();
					pBar.dismiss();
				}
				break;
			case 1:
				if (pBar != null) {
					pBar.cancel();
					pBar.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 首次加载失败时还没有适配器，刷新得到的列表由新的适配器显示
				if (mSchedule == null) {
					mSchedule = new TJRingListAdapter(tjlist, TJRingListActivity.this,
							TJRingListActivity.this, (List) msg.obj, R.layout.tjringlistitem);
					tjlist.setAdapter(mSchedule);
				}
				// Puts the refreshed list into an existing adapter; for an adapter just built
				// above, this repeats the list it was given.
				mSchedule.setData((List) msg.obj);
				mSchedule.notifyDataSetChanged();
				show(R.string.refresh);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly checked button navigates.
		if (isChecked)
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

	/**
	 * Each goto method starts its target, stops playback and finishes this activity, so the tab
	 * screens do not pile up on the back stack.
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

	/**
	 * The second tab needs a login: without one it opens the login screen, whose launch records
	 * this activity so that screen can route back here.
	 */
	public void gotoNextAt() {
		MediaPlayerM.stopMediaPlay();
		UserCache userCache = ImusicApplication.getInstance().getUserCache();
		boolean isLogin = userCache.isIslogin();
		if (isLogin)
			RingListActivity.launch(this);
		else
			UserLoginActivity.launch(this);
		finish();
	}
	
	/**
	 * Opens a fresh instance of this same screen and finishes the current one.
	 */
	public void gotoTJ() {
		Intent intent = new Intent(getApplicationContext(),
				TJRingListActivity.class);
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
	 * Back never closes the app from here; it goes to the home screen.
	 */
	@Override
	public void onBackPressed() {
		gotoHome();
	}
	
	public static void launch(Context c){
		Intent intent = new Intent(c, TJRingListActivity.class);
		c.startActivity(intent);
	}
	
	private void show(int resourceid) {
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		// The push count picks the fourth button's icon: 0 through 9 each have their own drawable,
		// and any other value, larger or negative, reuses the 9 icon; e.g. a count of 12 shows
		// btn_4_select_09.
		int pushLength = ImusicApplication.getInstance().getListPushLength();
		switch(pushLength) {
		case 0:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select), null, null);
			break;
		case 1:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_01), null, null);
			break;
		case 2:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_02), null, null);
			break;
		case 3:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_03), null, null);
			break;
		case 4:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_04), null, null);
			break;
		case 5:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_05), null, null);
			break;
		case 6:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_06), null, null);
			break;
		case 7:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_07), null, null);
			break;
		case 8:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_08), null, null);
			break;
		case 9:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_09), null, null);
			break;
		default:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.btn_4_select_09), null, null);
			break;
		}
		// The blocking dialog appears only when nothing is cached, that is, when the worker will
		// have to fetch from the network.
		if (ImusicApplication.tjlist == null
				|| ImusicApplication.tjlist.size() == 0) {
			pBar = ProgressDialog.show(this, null, "  请稍后…… ", true, false);
		}

		// getMyRingList may block on the network, so it runs off the main thread. Looper.prepare
		// gives this thread a looper so show can create a Toast here; the looper is quit before
		// loop(), so loop returns and the thread ends.
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				String urltype = "7";
				List ringlist = getMyRingList(urltype);
				if (ringlist != null) {
					// The adapter is created here and stored in the shared field; hander's message
					// 0 then attaches it on the main thread.
					mSchedule = new TJRingListAdapter(
							tjlist, TJRingListActivity.this, 
							TJRingListActivity.this,
							ringlist,
							R.layout.tjringlistitem);

					tjlist.postInvalidate();
					hander.sendEmptyMessage(0);
				} else {
					show(R.string.netNotWork); // 网络异常，请稍后再试
					hander.sendEmptyMessage(1);
				}
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
		
		super.onResume();
	}
	
}
