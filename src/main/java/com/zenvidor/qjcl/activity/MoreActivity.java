/*
 * Builds the "More" tab: a four-button bottom bar that switches between top-level screens, plus a
 * list of rows for messages, settings, help, feedback, an external link and about. The shared
 * pending-message count from ImusicApplication drives both the tab icon and a count badge.
 * onResume calls init() each time the screen returns, so the badge and the account row follow the
 * current login state. Leaving through the tab bar or Back opens another screen and finishes this
 * one; logging out clears the user cache and the application's static session fields.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.api.entity.UserCache;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private List<ImageView> imageViews;
	ViewHolder view;
	private int currentItem = 0;
	/**
	 * Kept so onResume can swap this tab's icon to match the pending-message count.
	 */
	private RadioButton moreButton;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_act);
		ImusicApplication.getInstance().addActivity(this);
		tv_title=(TextView)findViewById(R.id.title);
		tv_title.setText("更多");
		RadioButton rb0 = (RadioButton) findViewById(R.id.radio_button0);
		rb0.setOnCheckedChangeListener(this);
		RadioButton rb2 = (RadioButton) findViewById(R.id.radio_button1);
		rb2.setOnCheckedChangeListener(this);
		RadioButton rb3 = (RadioButton) findViewById(R.id.radio_button2);
		rb3.setOnCheckedChangeListener(this);
		RadioButton rb4 = (RadioButton) findViewById(R.id.radio_button3);
		moreButton=rb4;
		// The button is checked before its listener is attached, so this call does not fire
		// onCheckedChanged and relaunch this screen.
		rb4.setChecked(true);
		rb4.setOnCheckedChangeListener(this);
		view = new ViewHolder();
		view.loginLayout = (RelativeLayout) findViewById(R.id.more_account);
		view.loginUserText = (TextView) findViewById(R.id.more_account_text);
		view.loginImage = (ImageView) findViewById(R.id.login_right_image_id);
		view.msgLayout = (RelativeLayout) findViewById(R.id.more_msg);
		view.setLayout = (RelativeLayout) findViewById(R.id.more_set);
		view.helpLayout = (RelativeLayout) findViewById(R.id.more_help);
		view.feedBackLayout = (RelativeLayout) findViewById(R.id.feedBack);
		view.weixin = (RelativeLayout) findViewById(R.id.weixin);
		view.aboutLayout = (RelativeLayout) findViewById(R.id.more_about);
		view.msg_tx_layout = (LinearLayout) findViewById(R.id.msg_tx_layout);
		view.loginLayout.setClickable(true);
		view.msgLayout.setClickable(true);
		view.setLayout.setClickable(true);
		view.helpLayout.setClickable(true);
		view.feedBackLayout.setClickable(true);
		view.weixin.setClickable(true);
		view.aboutLayout.setClickable(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The unchecking of the previous button also calls this method; only the newly checked
		// button triggers navigation.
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
			default:
				break;
			}
		}

	}

	// 下一个页面
	public void gotoHome() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		// Each tab jump finishes this activity, so tabs replace one another rather than stacking.
		finish();
	}

	// 下一个页面
	public void gotoMore() {
		// Selecting this tab again starts a fresh MoreActivity and finishes the current one.
		Intent intent = new Intent(getApplicationContext(), MoreActivity.class);
		startActivity(intent);
		finish();
	}

	// 使用页面
	public void gotoNextAt() {
		
		UserCache cache = ImusicApplication.getInstance().getUserCache();
		boolean isLogin = cache.isIslogin();
		// Logged-in users go to the ring list; anyone else goes to the login screen first.
		if (isLogin) {
			RingListActivity.launch(this);
		} else {
			UserLoginActivity.launch(this);
		}
		finish();
	}
	
	// 推荐铃声列表
		public void gotoTJ() {
			Intent intent = new Intent(getApplicationContext(), TJRingListActivity.class);
			startActivity(intent);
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

	@Override
	public void onBackPressed() {
		// Back always returns to the home tab instead of just closing this screen.
		gotoHome();
	}

	@Override
	protected void onResume() {
		int push=ImusicApplication.getInstance().getListPushLength();
		// Counts 0 to 9 each pick their own icon, e.g. 3 gives btn_4_select_03.
		switch (push) {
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
		// Counts above 9, and any negative count, use the _09 icon.
		default:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.btn_4_select_09), null, null);
			break;
		}
		
		// Runs on every resume so a login or logout done on another screen shows here on return.
		init();
		super.onResume();
	}

	private void openInBrowser(String urlString) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(urlString));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Caches the row views found in onCreate; msg_tx stays null until init() sees a positive
	 * count.
	 */
	class ViewHolder {
		RelativeLayout loginLayout, msgLayout, setLayout, helpLayout,weixin,
				feedBackLayout, aboutLayout;
		LinearLayout msg_tx_layout;
		ImageView loginImage;
		TextView msg_tx;
		TextView loginUserText;
	}

	private void init() {
		int push=ImusicApplication.getInstance().getListPushLength();
		// A count of 4 shows the badge with the text "4"; zero or less hides it.
		if(push>0){
			view.msg_tx_layout.setVisibility(View.VISIBLE);
			view.msg_tx = (TextView) findViewById(R.id.msg_tx);
			view.msg_tx.setText(String.valueOf(push));	
		}else{
			view.msg_tx_layout.setVisibility(View.GONE);
		}
		// Listeners are set again on every resume, replacing the earlier ones.
		view.msgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			
				PushInfoActivity.launch(MoreActivity.this);
				
				
			}
		});
		view.helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperActivity.launch(MoreActivity.this);

			}
		});
		view.feedBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackActivity.launch(MoreActivity.this); 

			}
		});
		view.weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens this fixed web address through openInBrowser.
				openInBrowser("http://weixin.qq.com/r/EXAMPLE_ACCOUNT");
			}
		});
		view.setLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetActivity.launch(MoreActivity.this);
			}
		});
		view.aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.launch(MoreActivity.this);
			}
		});
		UserCache cache = ImusicApplication.getInstance().getUserCache();
		// The account row shows the stored telephone and asks about logging out; when logged out
		// it shows a prompt and opens login instead.
		if (cache.isIslogin()) {
			view.loginUserText.setText(cache.getTelphone());
			view.loginImage.setVisibility(View.VISIBLE);
			view.loginLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MoreActivity.this);
					alertDialog.setTitle(R.string.system_exit);
					alertDialog.setIcon(R.drawable.icon);
					alertDialog.setMessage(R.string.exit);
					alertDialog.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The telephone is saved with an emptied password and key
									// before it is cleared, so the next login starts with it.
									cache.setIslogin(false);
									ImusicApplication.getInstance()
											.saveUserToDb(MoreActivity.this,
													cache.getTelphone(), "", "");
									// The telephone is cleared only after the save above has read
									// it.
									cache.setTelphone(null);

									ImusicApplication.qjinfo = null;
									ImusicApplication.mylist = null;
									ImusicApplication.listPush = null;
									// A new empty list replaces the old one, so code reading
									// listPush later finds no messages rather than null.
									ImusicApplication.listPush = new ArrayList<>();//消息
									ImusicApplication.islogin=false;
									ImusicApplication.phone="";
									// MoreActivity is not finished here, so it stays below the
									// home screen.
									MainActivity.launch(MoreActivity.this);
								}
							});
					// Choosing no only closes the dialog; the session is left as it was.
					alertDialog.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertDialog.create();
					alertDialog.show();
				}
			});
		} else {
			view.loginUserText.setText(R.string.More_account_done);
			view.loginImage.setVisibility(View.VISIBLE);
			view.loginLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserLoginActivity.launch(MoreActivity.this);
				}

			});
		}

	}

	/**
	 * Starts this screen from any Context without passing extras.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, MoreActivity.class);
		c.startActivity(intent);
	}

}
