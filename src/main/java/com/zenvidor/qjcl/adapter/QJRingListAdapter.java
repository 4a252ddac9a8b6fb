/*
 * Builds the rows of a ringtone list from a list of RingInfo and handles the actions on each row.
 * getView fills a row with title, singer, price and validity. It marks the row as the current
 * scene ringtone when the code matches the first entry of ImusicApplication.qjinfo, or as already
 * owned when the code appears in ImusicApplication.mylist. Preview taps go to MediaPlayerM. The
 * set and cancel buttons open an hour picker and, for a ring not yet owned, an order dialog, then
 * call ImusicGetApiImpl on background threads and report success through the application's
 * sendEmptyMessage. Tapping a row expands its operate panel; selectindex, selectv1 and selectv2
 * make sure at most one row stays expanded.
 */
package com.zenvidor.qjcl.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.activity.UserLoginActivity;
import com.zenvidor.qjcl.adapter.wheel.NumericWheelAdapter;
import com.zenvidor.qjcl.adapter.wheel.OnWheelChangedListener;
import com.zenvidor.qjcl.adapter.wheel.OnWheelScrollListener;
import com.zenvidor.qjcl.adapter.wheel.WheelView;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.RingInfo;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.media.MediaPlayerM;
import com.zenvidor.qjcl.widget.RemoteImageView;
import com.zenvidor.qjcl.widget.RingListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every row's listeners are created inside getView and capture that row's position, so they act on
 * whatever list entry sits at that position when the user taps.
 */
public class QJRingListAdapter extends BaseAdapter {

	/**
	 * Backing list for getCount, getItem and getView; only the reference is kept, so changes made
	 * elsewhere to the same list show up on the next redraw.
	 */
	private List<RingInfo> mSelfData;

	// 布局文件ID
	private int mResource;
	/**
	 * Taken from the context passed to the constructor and used to inflate mResource when no
	 * recycled row view is available.
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Handed to each RemoteImageView together with the row index when a cover image is requested.
	 */
	private RingListView listview;
	/**
	 * Used as the owner of dialogs and toasts, as the source of resources, and as the starting
	 * point for the login screen.
	 */
	private Activity myact;
	/**
	 * Decoded in the constructor; because the field is static, each new adapter replaces the
	 * bitmap left by the previous one.
	 */
	static Bitmap mDefaultCoverBitmap;// 默认封面图片

	/**
	 * The selection state belongs to this adapter. -1 means no row is expanded. selectv1 and
	 * selectv2 hold the arrow and operate panel of the expanded row, so tapping another row can
	 * collapse them.
	 */
	int selectindex=-1;
	View selectv1;
	View selectv2;
	/**
	 * timeChanged is raised only by wheel changes that happen while timeScrolled is false;
	 * timeScrolled is true from the start of a wheel scroll until it finishes.
	 */
	private boolean timeChanged = false;
	private boolean timeScrolled = false;
	/**
	 * Hour picked in the set dialog (1 to 24), written on the UI thread before the worker thread
	 * that sends it is started.
	 */
	private int hour;

	/**
	 * The inflater comes from context, but resources, dialogs and toasts use myact, so both must
	 * belong to the same running screen.
	 */
	public QJRingListAdapter(RingListView listview, Activity myact,
			Context context, List<RingInfo> data, int resouce) {
		this.listview = listview;
		this.myact = myact;
		mSelfData = data;
		mResource = resouce;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDefaultCoverBitmap = BitmapFactory.decodeResource(
				myact.getResources(), R.drawable.icon_set_cl);
	}

	@Override
	public int getCount() {
		return mSelfData.size();
	}

	@Override
	public Object getItem(int position) {

		return mSelfData.get(position);
	}

	/**
	 * Looks up a RingInfo property by name; the key is converted with toString, so a null key
	 * throws NullPointerException.
	 */
	public String get(int position, Object key) {
		// 列表项是 RingInfo，按属性名取值
		return mSelfData.get(position).get(key.toString());
	}

	/**
	 * The position doubles as the id, so ids are not stable once setData swaps in a different
	 * list.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final copy of the position, captured by the click listeners created below.
		final int index = position;

		// A recycled view still carries the previous row's backgrounds, markers, labels and panel
		// visibility, which is why every one of them is set again below.
		if (convertView == null) {
			// 没有缓存view，需要加载布局文件生成view
			convertView = mLayoutInflater.inflate(mResource, null);
		}
		// Even positions get list_click_style and odd ones get list_click_style2, for example rows
		// 0, 2, 4 versus 1, 3, 5.
		if (index % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_click_style);
		} else
			convertView.setBackgroundResource(R.drawable.list_click_style2);

		RingInfo item = mSelfData.get(position);

		TextView vTitle = (TextView) convertView.findViewById(R.id.ItemTitle);
		TextView vText = (TextView) convertView.findViewById(R.id.ItemText);
		TextView vText2 = (TextView) convertView.findViewById(R.id.ItemText2);
		TextView vText3 = (TextView) convertView.findViewById(R.id.ItemText3);
		// Names longer than 12 characters are cut to their first 10 and given "..."; a
		// 15-character name shows 10 characters plus the dots, while a 12-character name is shown
		// whole.
		if (item.getRingname().length() > 12) {
			vTitle.setText(item.getRingname().substring(0, 10) + "...");
		} else {
			vTitle.setText(item.getRingname());
		}
		vText.setText(item.getSinger());
		vText2.setText(item.getPrice() + "元" + "/首");
		vText3.setText("有效期:" + item.getUsefullife());
		// Both markers start hidden because the row may be recycled; at most one of them is shown
		// again below.
		ImageView myimg = (ImageView)convertView.findViewById(R.id.dg);
		myimg.setVisibility(View.GONE);
		ImageView doingimg = (ImageView)convertView.findViewById(R.id.doing);
		doingimg.setVisibility(View.GONE);
		boolean isDoing = false;
		// A null qjinfo, or "0" in its first slot, means no ring is set as the current scene
		// ringtone, so no row is marked as current.
		if (ImusicApplication.qjinfo != null) {
			if (!ImusicApplication.qjinfo[0].equals("0")) {
				String tonecode = ImusicApplication.qjinfo[0];
				if (tonecode.equals(item.getRingcode())){
					isDoing = true;
				}
			}
		}
		// Only rows that are not the current ring are checked against the owned list, with a
		// linear scan per row that stops at the first matching ring code.
		if(!isDoing){
			List<RingInfo> mItemListList = ImusicApplication.mylist;
			boolean isShowOrderButton = true;//此首歌曲没有订购过？
			if(mItemListList != null){
				for (RingInfo itembest : mItemListList) {
					if (itembest.getRingcode().equals(item.getRingcode())) {
						isShowOrderButton = false;//订购
						break;
					}
				}
			}
			if(!isShowOrderButton){
				myimg.setVisibility(View.VISIBLE);
			}
		}else{
			doingimg.setVisibility(View.VISIBLE);
		}

		// setImageUrl starts loading by URL and row index; if the application image cache already
		// holds a bitmap for the same URL, it is shown at once instead of the default icon.
		RemoteImageView myImg = (RemoteImageView) convertView
				.findViewById(R.id.logo);
		myImg.setDefaultImage(R.drawable.icon);
		myImg.setImageUrl(item.getImage(), index, listview);
		Bitmap bmp = ImusicApplication.getInstance()
				.getImageCache().get(mSelfData.get(position).getImage());
		if (null == bmp) {
			myImg.setDefaultImage(R.drawable.icon);
		} else {
			myImg.setImageBitmap(bmp);
		}
		TextView st = (TextView) convertView.findViewById(R.id.ring_test);
		// MediaPlayerM.runindex names the row whose preview is playing, so only that row shows
		// "停止"; both branches re-enable the button, which a recycled view may have left disabled.
		if (MediaPlayerM.runindex == index) {
			st.setEnabled(true);
			st.setText("停止");
		} else {
			st.setEnabled(true);
			st.setText("试听");
		}
		convertView.setTag(position);
		// Only the row at selectindex shows its arrow and operate panel; its views are recorded
		// again as selectv1 and selectv2 because recycling can move that row into a different
		// view.
		if(selectindex!=position){
			View layoutrow = convertView.findViewById(R.id.set_arrow);
			layoutrow.setVisibility(View.GONE);
			View layout = convertView.findViewById(R.id.operate_layout);
			layout.setVisibility(View.GONE);
		}else{
			View layoutrow = convertView.findViewById(R.id.set_arrow);
			layoutrow.setVisibility(View.VISIBLE);
			View layout = convertView.findViewById(R.id.operate_layout);
			layout.setVisibility(View.VISIBLE);
			selectv1=layoutrow;
			selectv2=layout;
		}
		View vtest = convertView.findViewById(R.id.ring_test);
		// The button's own label picks the action: on "试听" it switches to "稍后..." and is disabled
		// while any playback is stopped and the new one is started, receiving the button so
		// MediaPlayerM can update it. Any other label resets to "试听" and stops playback.
		vtest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("试听:" + index);
				// The item is read again from mSelfData at tap time, so it follows the list
				// current at that moment.
				RingInfo item = mSelfData.get(index);
				if (((TextView) v).getText().equals("试听")) {
					((TextView) v).setText("稍后...");
					((TextView) v).setEnabled(false);
					MediaPlayerM.stopMediaPlay();
					MediaPlayerM.ringPlay(myact.getApplicationContext(),
							(TextView) v, item.getRingcode(), 
							item.getRingurl(),index);
				} else {
					((TextView) v).setText("试听");
					MediaPlayerM.stopMediaPlay();
				}
			}

		});
		View vset = convertView.findViewById(R.id.ring_set);
		// The label doubles as the mode switch for the click handler: "取消设置" cancels the current
		// scene ringtone, and anything else opens the hour picker.
		if (isDoing) {
			((TextView) vset).setText("取消设置");
		} else {
			((TextView) vset).setText("设置");
		}
		vset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel path: a progress dialog is shown tied to the button, and the network call
				// runs off the UI thread.
				if (((TextView) v).getText().equals("取消设置")) {
					ImusicApplication.getInstance().showProgressDialog(
							myact, vset);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Looper.prepare lets Toast be created on this background thread.
							// Looper.loop at the end runs what the work queued, then returns,
							// as the looper is quit first.
							Looper.prepare();
							UserCache cache = ImusicApplication.getInstance()
									.getUserCache();
							boolean isSet = ImusicGetApiImpl.delUserRingSet(cache
									.getTelphone());
							// On success qjinfo is cleared, so the next getView marks no row as
							// current, and the user's library is fetched again before the result
							// flag is posted.
							if (isSet) {
								Toast.makeText(myact, "取消情景彩铃成功！",
										Toast.LENGTH_SHORT).show();
								ImusicApplication.qjinfo = null;
								ImusicGetApiImpl
										.getUserLibrary(cache.getTelphone());
								
								ImusicApplication.getInstance()
										.sendEmptyMessage(QJRingListAdapter.this,0,
												true);
							} else {
								ImusicApplication.getInstance()
										.sendEmptyMessage(QJRingListAdapter.this,0,
												false);
								// isErrorKey separates a failure that needs a new login, which
								// opens the login screen, from an ordinary failure, which only
								// shows a toast.
								if (ImusicApplication.isErrorKey()) {
									Toast.makeText(myact, R.string.loginrep,
											Toast.LENGTH_SHORT).show();
									UserLoginActivity.launch(myact);
								} else {
									Toast.makeText(myact, "取消情景彩铃失败！",
											Toast.LENGTH_SHORT).show();
								}
							}
							Looper.myLooper().quitSafely();
							Looper.loop();
						}
					}).start();
				} else {
					System.out.println("设置:" + index);
					// Set path: the hour picker dialog is built from time_layout and the WheelView
					// it contains.
					View alertView = myact.getLayoutInflater().inflate(
							R.layout.time_layout, null);

					WheelView hours = (WheelView) alertView
							.findViewById(R.id.hour);
					// The wheel lists 1 to 24 and starts at index 1, so the value first shown is
					// 2.
					hours.setAdapter(new NumericWheelAdapter(1, 24));
					hours.setLabel("小时");
					hours.setCurrentItem(1);
					// Besides the label refresh, two more listeners track whether a change came
					// from scrolling; neither one changes which hour is sent.
					addChangingListener(hours, "小时");

					OnWheelChangedListener listener = new OnWheelChangedListener() {
						public void onChanged(WheelView wheel, int oldValue,
								int newValue) {
							if (!timeScrolled) {
								timeChanged = true;
							}
						}
					};
					hours.addChangingListener(listener);

					OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
						public void onScrollingStarted(WheelView wheel) {
							timeScrolled = true;

						}

						public void onScrollingFinished(WheelView wheel) {
							timeScrolled = false;

						}
					};
					hours.addScrollingListener(scrollListener);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							myact);
					alertDialog.setTitle(R.string.qj_set);
					alertDialog.setView(alertView);
					alertDialog.setIcon(R.drawable.icon);
					alertDialog.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("Hours Index:"
											+ hours.getCurrentItem());
									// The wheel index is converted back to its displayed value:
									// index 0 gives hour 1, and the default index 1 gives hour 2.
									hour = hours.getCurrentItem() + 1;
									final UserCache cache = ImusicApplication
											.getInstance().getUserCache();
									// A user who is not logged in is sent to the login screen and
									// nothing is sent to the server.
									boolean islogin = cache.isIslogin();
									if (islogin) {
										// A null owned list counts as empty, so the ring is
										// treated as not owned and the order dialog is shown.
										boolean isdown = false;
										List<RingInfo> mItemListList = ImusicApplication.mylist;
										if (mItemListList == null)
											mItemListList = new ArrayList<RingInfo>();
										for (RingInfo mylistinfo : mItemListList) {
											if (mylistinfo.getRingcode().equals(
													item.getRingcode())) {
												isdown = true;
												break;
											}
										}
										// Owned ring: only the time is set. On success the current
										// scene ringtone is queried again into qjinfo and the
										// library is refreshed, so the marker moves to this ring
										// on redraw.
										if (isdown) {
											ImusicApplication.getInstance()
													.showProgressDialog(myact,
															vset);
											new Thread(new Runnable() {
												@Override
												public void run() {
													Looper.prepare();
													boolean isSet = ImusicGetApiImpl
															.setRingTime(
																	cache.getTelphone(),
																	item
																			.getRingcode(),
																	hour);
													if (isSet) {
														Toast.makeText(myact,
																R.string.qj_set_suc,
																Toast.LENGTH_SHORT)
																.show();
														System.out
																.println("情景彩铃设置成功！！");
														String[] qj = ImusicGetApiImpl
																.queryUserRingSet(cache
																		.getTelphone());
														ImusicApplication.qjinfo = qj;
														ImusicGetApiImpl
																.getUserLibrary(cache
																		.getTelphone());
														ImusicApplication.getInstance()
														.sendEmptyMessage(QJRingListAdapter.this,0,true);
													} else {
														ImusicApplication.getInstance()
																.sendEmptyMessage(QJRingListAdapter.this,
																		0, false);
														if (ImusicApplication
																.isErrorKey()) {
															Toast
																	.makeText(
																			myact,
																			R.string.loginrep,
																			Toast.LENGTH_SHORT)
																	.show();
															UserLoginActivity
																	.launch(myact);
														} else {
															Toast
																	.makeText(
																			myact,
																			R.string.qj_set_fail,
																			Toast.LENGTH_SHORT)
																	.show();
														}
													}
													Looper.myLooper().quitSafely();
													Looper.loop();
												}
											}).start();
										} else {
											// Not owned: an order dialog first shows the name in
											// 《》, the price per ring and the validity, and no
											// server call happens until the user confirms.
											View alertView = myact
													.getLayoutInflater()
													.inflate(
															R.layout.qj_ring_order,
															null);
											TextView ringnameTextView = (TextView) alertView
													.findViewById(R.id.ringorder_ringname);
											TextView ringpriceTextView = (TextView) alertView
													.findViewById(R.id.ringorder_ringprice);
											TextView ringdateTextView = (TextView) alertView
													.findViewById(R.id.ringorder_ringdate);
											ringnameTextView.setText("《"
													+ item.getRingname() + "》");
											ringpriceTextView.setText(item
													.getPrice()
													+ "元" + "/首");
											ringdateTextView.setText(item
													.getUsefullife());
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(
													myact);
											alertDialog
													.setTitle(R.string.downring);
											alertDialog.setView(alertView);
											alertDialog
													.setIcon(R.drawable.icon);
											alertDialog
													.setPositiveButton(
															R.string.yes,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	ImusicApplication.getInstance()
																			.showProgressDialog(
																					myact,
																					vset);
																	new Thread(
																			new Runnable() {
																				public void run() {
																					Looper
																							.prepare();
																					String userphone = cache
																							.getTelphone();
																					String tonecode = item
																							.getRingcode();
																					// The ring is ordered first, and the time is set
																					// only if ordering succeeds. An order failure shows
																					// downringFai, a time failure shows qj_set_fail, and
																					// both check isErrorKey before showing their
																					// message.
																					boolean b = ImusicGetApiImpl
																							.downRing(
																									userphone,
																									tonecode,
																									1);
																					if (b) {
																						boolean isSet = ImusicGetApiImpl
																								.setRingTime(
																										cache
																												.getTelphone(),
																										item
																												.getRingcode(),
																										hour);
																						if (isSet) {
																							Toast
																									.makeText(
																											myact,
																											R.string.qj_set_suc,
																											Toast.LENGTH_SHORT)
																									.show();
																							String[] qj = ImusicGetApiImpl
																									.queryUserRingSet(cache
																											.getTelphone());
																							ImusicApplication.qjinfo = qj;
																							ImusicGetApiImpl
																									.getUserLibrary(cache
																											.getTelphone());
																							ImusicApplication.getInstance()
																									.sendEmptyMessage(
																											QJRingListAdapter.this,
																											0, true);
																						} else {
																							ImusicApplication.getInstance()
																									.sendEmptyMessage(
																											QJRingListAdapter.this,
																											0,
																											false);
																							if (ImusicApplication
																									.isErrorKey()) {
																								Toast
																										.makeText(
																												myact,
																												R.string.loginrep,
																												Toast.LENGTH_SHORT)
																										.show();
																								UserLoginActivity
																										.launch(myact);
																							} else {
																								Toast
																										.makeText(
																												myact,
																												R.string.qj_set_fail,
																												Toast.LENGTH_SHORT)
																										.show();
																							}
																						}
																					} else {
																						ImusicApplication.getInstance()
																								.sendEmptyMessage(
																										QJRingListAdapter.this,
																										0,
																										false);
																						if (ImusicApplication
																								.isErrorKey()) {
																							Toast
																									.makeText(
																											myact,
																											R.string.loginrep,
																											Toast.LENGTH_SHORT)
																									.show();
																							UserLoginActivity
																									.launch(myact);
																						} else {
																							Toast
																									.makeText(
																											myact,
																											R.string.downringFai,
																											Toast.LENGTH_SHORT)
																									.show();
																						}
																					}
																					Looper.myLooper().quitSafely();
																					Looper
																							.loop();
																				}
																			})
																			.start();
																}
															});
											// The negative buttons here and in the picker carry
											// empty handlers, so choosing no only closes the
											// dialog.
											alertDialog
													.setNegativeButton(
															R.string.no,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																}
															});
											alertDialog.create();
											alertDialog.show();
										}
									} else {
										UserLoginActivity.launch(myact);
									}
								}
							});
					alertDialog.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					alertDialog.create();
					alertDialog.show();

				}
			}

			/**
			 * Adds changing listener for wheel that updates the wheel label
			 * 
			 * @param wheel
			 *            the wheel
			 * @param label
			 *            the wheel label
			 */
			private void addChangingListener(final WheelView wheel,
					final String label) {
				wheel.addChangingListener(new OnWheelChangedListener() {
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						wheel.setLabel(label);
					}
				});
			}
		});

		// With its own click listener, which only logs, taps on the operate panel are handled
		// there and do not reach the row listener, so they do not collapse the row.
		View voperate = convertView.findViewById(R.id.operate_layout);
		voperate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("下面的控制台:" + index);

			}
		});
		// Row tap: the row is expanded at once, and its preview label is refreshed the same way as
		// in getView.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("点击了第几个listitem:" + index);
				View layoutrow = v.findViewById(R.id.set_arrow);
				layoutrow.setVisibility(View.VISIBLE);
				View layout = v.findViewById(R.id.operate_layout);
				layout.setVisibility(View.VISIBLE);
				
				TextView st = (TextView) v.findViewById(R.id.ring_test);
				if (MediaPlayerM.runindex == index) {
					st.setEnabled(true);
					st.setText("停止");
				} else {
					st.setEnabled(true);
					st.setText("试听");
				}
				
				// With nothing open (-1) the tapped row becomes selected. Tapping the open row
				// again collapses it and resets to -1. Tapping another row collapses the stored
				// views and expands this one; for example, with row 2 open, tapping row 5 hides
				// row 2's panel and sets selectindex to 5.
				if(selectindex==-1){
					selectindex = index;
					selectv1=layoutrow;
					selectv2=layout;
				}else if(selectindex == index){
					selectindex = -1;
					layoutrow.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					
				}else{
					selectindex = index;
					selectv1.setVisibility(View.GONE);
					selectv2.setVisibility(View.GONE);
					selectv1=layoutrow;
					selectv2=layout;

					selectv1.setVisibility(View.VISIBLE);

					selectv2.setVisibility(View.VISIBLE);
				}
			}
		});

		return convertView;
	}

	/**
	 * 绑定TextView
	 * 
	 * @param view
	 * @param item
	 *            数据源
	 * @param from
	 *            数据键
	 */
	private void bindView(View view, Map<String, ?> item, String from) {
		// A missing or null value is shown as an empty string, and views that are not TextViews
		// are left untouched.
		Object dataObj = item.get(from);
		if (view instanceof TextView) {

			String data = dataObj == null ? "" : dataObj.toString();
			((TextView) view).setText(data);
		}
	}

	/**
	 * 
	 * 更新列表数据信息
	 * */
	public void setData(List<RingInfo> data) {
		// Only the reference is replaced and no change notification is raised here; selectindex
		// keeps its old position.
		mSelfData = data;
	}
}
