/*
 * Feeds a list of RingInfo ring tones into a RingListView, one row per item, showing title,
 * singer, price, validity, a cached or remote logo and an ordered marker. Tapping a row expands
 * its arrow and operation panel and collapses the row expanded before it; selectindex and the two
 * saved views track which row that is. The panel offers a preview through the static MediaPlayerM
 * player, sharing through a send chooser, and ordering. Ordering checks login, asks for
 * confirmation in a dialog, then calls ImusicGetApiImpl.downRing on a background thread. A ring
 * counts as already ordered when it appears in the shared ImusicApplication.mylist.
 */
package com.zenvidor.qjcl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.activity.UserLoginActivity;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.RingInfo;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.media.MediaPlayerM;
import com.zenvidor.qjcl.widget.RemoteImageView;
import com.zenvidor.qjcl.widget.RingListView;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TJRingListAdapter extends BaseAdapter {
	private int mResource;
	private LayoutInflater mLayoutInflater;
	private List<RingInfo> mSelfData;
	private RingListView listview;
	private Activity myact;
	/**
	 * Position of the row whose panel is expanded; -1 means none. selectv1 and selectv2 hold that
	 * row's arrow and operation views so a later tap can hide them.
	 */
	int selectindex = -1;
	View selectv1 = null;
	View selectv2 = null;
	/**
	 * Passed unchanged as the third argument of every downRing call made from this adapter.
	 */
	private int downRingSet=2;

	public TJRingListAdapter(RingListView listview, Activity myact,
			Context context, List<RingInfo> data, int resouce) {
		this.listview = listview;
		this.myact = myact;
		// The list is kept by reference, so changes the caller makes to it show up at the next
		// redraw.
		mSelfData = data;
		mResource = resouce;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<RingInfo> ringlist) {
		// Only swaps the reference; rows change once the list view redraws or is notified.
		mSelfData = ringlist;
	}

	public int getCount() {
		return mSelfData.size();
	}

	public Object getItem(int position) {
		return mSelfData.get(position);
	}

	/**
	 * Delegates to RingInfo.get with the key's string form, so the key must not be null.
	 */
	public String get(int position, Object key) {
		// 列表项是 RingInfo，按属性名取值
		return mSelfData.get(position).get(key.toString());
	}

	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int index = position;
		if (convertView == null) {
			// Rows are recycled, so every text, visibility and listener below is set again on each
			// call, not only right after inflating.
			convertView = mLayoutInflater.inflate(mResource, null);
		}
		// Even positions use list_click_style and odd ones list_click_style2, which gives
		// alternating rows.
		if (index % 2 == 0) {
			convertView.setBackgroundColor(Color.WHITE);
			convertView
					.setBackgroundResource(R.drawable.list_click_style);
		} else {
			convertView.setBackgroundColor(Color.rgb(228, 228, 228));
			convertView
					.setBackgroundResource(R.drawable.list_click_style2);
		}
		final RingInfo item = mSelfData.get(position);
		final TextView vTitle = (TextView) convertView
				.findViewById(R.id.ItemTitle);
		final TextView singerText = (TextView) convertView.findViewById(R.id.ItemText);
		final TextView priceText=(TextView)convertView.findViewById(R.id.ItemText2);
		final TextView usefulText=(TextView)convertView.findViewById(R.id.ItemText3);
		// Names over 12 characters are cut to 10 plus an ellipsis: a 15-character name shows its
		// first 10 characters and "...", while a 12-character name is shown whole.
		if (item.getRingname().length() > 12) {
			vTitle.setText(item.getRingname().substring(0, 10) + "...");
		} else {
			vTitle.setText(item.getRingname());
		}
		singerText.setText(item.getSinger());
		priceText.setText(item.getPrice()+"元/首");
		usefulText.setText("有效期:"+item.getUsefullife());
		//已经订购标志
		final ImageView myImgdg = (ImageView) convertView
				.findViewById(R.id.dg);
		myImgdg.setVisibility(View.GONE);
		
		//头像
		RemoteImageView myImg = (RemoteImageView) convertView.findViewById(R.id.logo);
		myImg.setDefaultImage(R.drawable.icon);
		myImg.setImageUrl(item.getImage(), index, listview);
		// 先检查本地缓存
		Bitmap bmp = ImusicApplication.getInstance().getImageCache()
				.get(mSelfData.get(position).getImage());
		// A bitmap already in the application image cache is shown at once; otherwise the default
		// icon is shown.
		if (bmp != null) {
			myImg.setImageBitmap(bmp);
		} else {
			myImg.setDefaultImage(R.drawable.icon);
		}
		
		// 试听
		TextView st = (TextView) convertView.findViewById(R.id.ring_test);
		// MediaPlayerM.runindex holds the position being played, so only that row shows the stop
		// label.
		if (MediaPlayerM.runindex==index) {
			st.setEnabled(true);
			st.setText("停止");
		}else{
			st.setEnabled(true);
			st.setText("试听");
		}
		
		
		convertView.setTag(position);
		// Visibility is rebuilt from selectindex because a recycled view may still carry another
		// row's expanded state. When the selected row is drawn, its views are saved so the next
		// tap can collapse them.
		if (selectindex != position) {
			View layoutrow = convertView.findViewById(R.id.set_arrow);
			layoutrow.setVisibility(View.GONE);
			View layout = convertView.findViewById(R.id.operate_layout);
			layout.setVisibility(View.GONE);
		} else {
			View layoutrow = convertView.findViewById(R.id.set_arrow);
			layoutrow.setVisibility(View.VISIBLE);
			View layout = convertView.findViewById(R.id.operate_layout);
			layout.setVisibility(View.VISIBLE);
			selectv1 = layoutrow;
			selectv2=layout;
		}
		// test
		View vtest = convertView.findViewById(R.id.ring_test);
		vtest.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("试听:" + index);
				RingInfo item = mSelfData.get(index);
				// The label acts as state: the preview label starts playback and any other label
				// stops it. While loading, the button shows a wait text and is disabled, and
				// ringPlay receives that view and the row index.
				if (((TextView) v).getText().equals("试听")) {
					((TextView) v).setText("稍后...");
					((TextView) v).setEnabled(false);
					// Any current playback is stopped before the new ring starts.
					MediaPlayerM.stopMediaPlay();
					MediaPlayerM.ringPlay(myact
							.getApplicationContext(), (TextView) v, item.getRingcode(), item.getRingurl(), index);
				} else {
					((TextView) v).setText("试听");
					MediaPlayerM.stopMediaPlay();
				}
			}
		});
		// 分享
		TextView vfenxiang = (TextView) convertView.findViewById(R.id.ring_fenxiang);
		vfenxiang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);  
				intent.setType("image/*");  
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享主题");  
				// The shared text combines singer, title and a listen link built from the ring
				// code.
				String extra_text = item.getSinger()+"的《"+item.getRingname()+"》,试听地址：http://ringshare.example/sys/listen.action?ringCode="+item.getRingcode()+" （分享自：情景彩铃）";
				intent.putExtra("android.intent.extra.TEXT",extra_text);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
				// The logo is attached only when a local file for its URL is found.
				File f = ImusicApplication.getInstance().getFileFromSDCard(item.getImage());
				if (f != null) {  
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));  
				}
				myact.startActivity(Intent.createChooser(intent, "分享"));  
			}
		});
		//订购
		boolean isShowOrderButton = true;
		// A ring counts as ordered when its code matches any entry of this list; a null list
		// leaves every ring orderable.
		final List<RingInfo> list = ImusicApplication.mylist;
		if (list != null) {
			for (RingInfo tempRingInfo : list) {
				if (tempRingInfo.getRingcode().equals(item.getRingcode())) {
					isShowOrderButton = false;
					break;
				}
			}
		}
		final TextView vset = (TextView) convertView.findViewById(R.id.ring_buy);
		if (isShowOrderButton) {
			vset.setText(R.string.ring_buy);
			vset.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final UserCache cache = ImusicApplication.getInstance()
							.getUserCache();
					// Logged-out users go straight to login; logged-in users get a confirmation
					// dialog showing name, price and validity.
					if (cache.isIslogin()) {
						LayoutInflater factory = myact.getLayoutInflater();
						View view = factory
								.inflate(R.layout.ring_order, null);
						
						TextView ringnameTextView=(TextView)view.findViewById(R.id.ringorder_ringname);
						TextView ringpriceTextView=(TextView)view.findViewById(R.id.ringorder_ringprice);
						TextView ringdateTextView=(TextView)view.findViewById(R.id.ringorder_ringdate);
						
						ringnameTextView.setText("《"+item.getRingname()+"》");
						ringpriceTextView.setText(item.getPrice()+"元/首");
						ringdateTextView.setText(item.getUsefullife());
						
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(myact);
						alertDialog.setTitle(R.string.downring);
						alertDialog.setView(view);
						alertDialog.setIcon(R.drawable.icon);
						alertDialog.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											
											// The progress dialog is shown on the UI thread before
											// the network call starts on its own thread.
											ImusicApplication.getInstance().showProgressDialog(myact, vset);
											new Thread(new Runnable() {
												public void run() {
													// A Looper is prepared because Toast needs one on
													// the calling thread. quitSafely before loop lets
													// loop handle the messages already due and then
													// return, so the thread can end.
													Looper.prepare();
													String userphone = cache
															.getTelphone();
													String tonecode = item.getRingcode();
													// On success a toast is shown, the user library is
													// reloaded and the application gets a true result
													// with this adapter. On failure it gets a false
													// result, and an error-key state sends the user to
													// login instead of showing the failure toast.
													boolean b = ImusicGetApiImpl.downRing(userphone, tonecode,downRingSet);
													if (b) {
														Toast.makeText(myact,R.string.downringSuc, Toast.LENGTH_SHORT).show();
														ImusicGetApiImpl.getUserLibrary(userphone);
														ImusicApplication.getInstance().sendEmptyMessage(TJRingListAdapter.this, 0, true);
													} else {
														ImusicApplication.getInstance().sendEmptyMessage(TJRingListAdapter.this,0, false);
														if(ImusicApplication.isErrorKey()){
															Toast.makeText(myact, R.string.loginrep, Toast.LENGTH_SHORT).show();
															// 跳转登录
															UserLoginActivity.launch(myact);
														}else{
															Toast.makeText(myact,R.string.downringFai, Toast.LENGTH_SHORT).show();	
														}
													}
													Looper.myLooper().quitSafely();
													Looper.loop();
												}
											}).start();
										}
									});
						
						alertDialog.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {

									}
								});
						alertDialog.create();
						alertDialog.show();
					} else {
						// 调转到登录
						UserLoginActivity.launch(myact);
					}
				}
			});
		} else {
			// Ordered rings show the marker and a button that only says they are already ordered.
			myImgdg.setVisibility(View.VISIBLE);
			vset.setText(R.string.Ordered);
			vset.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(myact, R.string.OrderedInfo,Toast.LENGTH_SHORT).show();
				}
			});
		}
		// 下面的操作台
		View voperate = convertView.findViewById(R.id.operate_layout);
		voperate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("下面的控制台:" + index);
			}
		});
		// Row tap cases: with nothing expanded, this row expands and its views are saved. Tapping
		// the expanded row collapses it and resets selectindex to -1. Tapping another row, for
		// example row 5 while row 2 is open, hides row 2's saved views, shows row 5's and sets
		// selectindex to 5.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				System.out.println("点击了第几个listitem:" + index);
				View layoutrow = v.findViewById(R.id.set_arrow);
				layoutrow.setVisibility(View.VISIBLE);
				View layout = v.findViewById(R.id.operate_layout);
				layout.setVisibility(View.VISIBLE);
				// The preview label is refreshed so it matches the player state when the panel
				// opens.
				TextView st = (TextView) v.findViewById(R.id.ring_test);
				if (MediaPlayerM.runindex==index) {
					st.setEnabled(true);
					st.setText("停止");
				}else{
					st.setEnabled(true);
					st.setText("试听");
				}
				if (selectindex == -1) {
					selectindex = index;
					selectv1 = layoutrow;
					selectv2=layout;
				} else {
					if (selectindex == index) {
						selectindex = -1;
						layoutrow.setVisibility(View.GONE);
						layout.setVisibility(View.GONE);
					} else {
						selectindex=index;
						selectv1.setVisibility(View.GONE);
						selectv2.setVisibility(View.GONE);
						selectv1 = layoutrow;
						selectv2 = layout;
						selectv1.setVisibility(View.VISIBLE);
						selectv2.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		return convertView;
	}

	@SuppressWarnings("unchecked")
	private void bindView(View view, Map<String, ?> data, String from) {
		Object bdata = data.get(from);
		if (view instanceof TextView) {
			((TextView) view).setText(bdata == null ? "" : bdata.toString());
		}
	}

}
