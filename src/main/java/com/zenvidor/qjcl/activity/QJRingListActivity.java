/*
 * Loads and shows the ring list for one scene, chosen by the "qjcltype" intent extra, and lets the
 * user set a ring from it as that scene's ring with a quick-set radio button. onCreate maps the
 * extra to a title and to urltype, the key for the cache and the fetch. A worker thread then loads
 * the list through getMyRingList, which reads ImusicApplication.qjlists and fills it from
 * ImusicGetApiImpl.getRings on a miss. The hander handler attaches the adapter on the main thread.
 * Pull-down refresh fetches again in an AsyncTask and hands the list to refreshHandler, while
 * checking the radio button runs gotoSet.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.adapter.QJRingListAdapter;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.RingInfo;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.media.MediaPlayerM;
import com.zenvidor.qjcl.widget.RingListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listens to its own quick-set radio button. qjringlist, mSchedule and urltype are shared by the
 * loading thread, the refresh path and gotoSet.
 */
public class QJRingListActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Stays null until the first load or a refresh produces a list, so the refresh paths check it
	 * before use.
	 */
	QJRingListAdapter mSchedule;
	RingListView qjlist;
	private TextView tv_title;
	/**
	 * When loaded through getMyRingList this is the same list object stored in
	 * ImusicApplication.qjlists under urltype. gotoSet returns early while it is null or empty.
	 */
	private List<RingInfo> qjringlist;
	private RadioButton ksbutton;
	private List<ImageView> imageViews;
	/**
	 * Created only when the cache has no list for this scene, so both handlers check it for null
	 * before closing it.
	 */
	ProgressDialog pBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qjringlist_act);
		ImusicApplication.getInstance().addActivity(this);
		ImusicApplication.getInstance().isWifiState(this);
		tv_title = (TextView) this.findViewById(R.id.title);
		// Each known value sets both the title suffix and urltype. 0 is also the value used when
		// the extra is absent.
		int qjcltype=this.getIntent().getIntExtra("qjcltype", 0);
		String typestr="开会";
		if(qjcltype==0){
			typestr="开会";
			urltype="0";
		}else if(qjcltype==1){
			typestr="开车";
			urltype="6";
		}else if(qjcltype==2){
			typestr="休息时间";
			urltype="5";
		}else if(qjcltype==3){
			typestr="洗澡";
			urltype="2";
		}else if(qjcltype==4){
			typestr="就餐";
			urltype="1";
		}else if(qjcltype==5){
			typestr="下班";
			urltype="3";
		}else if(qjcltype==6){
			typestr="漫游";
			urltype="4";
		}else if(qjcltype==7){
			typestr="上课";
			urltype="8";
		}
		tv_title.setText("情景彩铃-"+typestr);
		
		qjlist = (RingListView) findViewById(R.id.MyListView);
		ksbutton= (RadioButton) findViewById(R.id.radio_button0);
		ksbutton.setOnCheckedChangeListener(this);
		ImageButton imgbut=(ImageButton)this.findViewById(R.id.btn_back);
		imgbut.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MainActivity.launch(QJRingListActivity.this);
				MediaPlayerM.stopMediaPlay();
				finish();
			}
		});
		
		// Only the cache decides whether a progress dialog is shown, so a cached non-empty list
		// loads with no visible wait.
		List<RingInfo> qjlisttmp=ImusicApplication.qjlists.get(urltype);
        if(qjlisttmp==null||qjlisttmp.size()==0){
        	pBar = ProgressDialog.show(this, null, "  请稍后…… ",true,false);
        }
        new Thread(new Runnable() {
			@Override
			public void run() {
				// The thread gets its own Looper so that show() and the Toasts in the fetch path
				// can run off the main thread. The looper is quit once the work is queued, so
				// Looper.loop() runs what is left and the thread ends.
				Looper.prepare();
				// getMyRingList may go to the network, which is why it runs on this thread rather
				// than in onCreate.
				qjringlist=getMyRingList(urltype);
				if(qjringlist!=null){
            	// The adapter is built here but attached to the list view only in hander, on the
            	// main thread, after message 0.
            	mSchedule = new QJRingListAdapter(qjlist,QJRingListActivity.this,QJRingListActivity.this,qjringlist,R.layout.qjringlistitem);
            	hander.sendEmptyMessage(0);
            	qjlist.postInvalidate();
				}else{
					// On failure the list keeps no adapter and message 1 only closes the dialog. A
					// later pull-down refresh can still fill the list through refreshHandler.
					show(R.string.netNotWork);
					hander.sendEmptyMessage(1);
				}
			   Looper.myLooper().quitSafely();
			   Looper.loop();
			}
        }).start();
        
        
        qjlist.setonRefreshListener(new RingListView.OnRefreshListener() { 
            @Override
            public void onRefresh() { 
                // 下拉刷新操作 
                new AsyncTask<Void, Void, Void>() { 
                    @Override 
                    protected Void doInBackground(Void... params) {
						try {
							// The cache is replaced only by a non-empty result, so a failed or
							// empty refresh keeps the old list on screen. Exceptions are printed
							// and swallowed, and onPostExecute still ends the pull-down state.
							// The list is handed to the adapter on the main thread.
							List<RingInfo> tmp=ImusicGetApiImpl.getRings(urltype);
							if(tmp!=null&&tmp.size()>0){
				                //更新缓存数据
								ImusicApplication.qjlists.put(urltype,tmp);
								// The user's ring settings are fetched again only when logged in,
								// using the stored phone number, and kept in
								// ImusicApplication.qjinfo.
								if(ImusicApplication.islogin){
									String[] res=ImusicGetApiImpl.queryUserRingSet(ImusicApplication.phone);
									ImusicApplication.qjinfo=res;
								}
								refreshHandler.obtainMessage(0, tmp).sendToTarget();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
                        return null; 
                    } 
                    @Override 
                    protected void onPostExecute(Void result) { 
                    	// Null when neither the first load nor any refresh has produced a list.
                    	if(mSchedule!=null){
                            mSchedule.notifyDataSetChanged(); 
                    	}
						qjlist.onRefreshComplete(); 
                    } 

                }.execute(); 

            } 
        });		  
	}
	
	/**
	 * Returns the cached list for surl, fetching and caching it when the entry is missing or
	 * empty. A null fetch returns null and leaves the cache untouched. An empty fetch is cached
	 * and returned as an empty list.
	 */
	public List getMyRingList(String surl){
		List<RingInfo> qjlist=ImusicApplication.qjlists.get(surl);
		  if(qjlist==null||qjlist.size()==0){
			  List<RingInfo> tmp=ImusicGetApiImpl.getRings(surl);
			  if(tmp==null){
				  return null;
			  }
		      ImusicApplication.qjlists.put(surl,tmp);
		  }
		  return ImusicApplication.qjlists.get(surl);
	}
	
	/**
	 * Created with the activity on the main thread, so it handles messages there. Message 0
	 * attaches the adapter built by the loader thread, and message 1 reports a failed load. Both
	 * close the progress dialog if one was shown.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mSchedule.notifyDataSetChanged();
				qjlist.setAdapter(mSchedule);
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
			}
		}
	};
	
	/**
	 * Receives refreshed lists as msg.obj from the pull-down task. It swaps the adapter's data
	 * with setData and confirms with a toast.
	 */
	private Handler refreshHandler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
            case 0: 
                // After a failed first load there is no adapter yet; the refreshed list gets one.
                if(mSchedule==null){
                	qjringlist=(List<RingInfo>) msg.obj;
                	mSchedule = new QJRingListAdapter(qjlist,QJRingListActivity.this,QJRingListActivity.this,qjringlist,R.layout.qjringlistitem);
                	qjlist.setAdapter(mSchedule);
                }
                mSchedule.setData((List<RingInfo>) msg.obj);
                mSchedule.notifyDataSetChanged();
                show(R.string.refresh); 
                break; 

            } 
        } 
    };
	
	private int currentItem = 0;
	String urltype;
	/**
	 * Code of a free ring found in the scene list by gotoSet. An empty string means none was
	 * found, and if no owned ring matched either, gotoSet shows the order dialog.
	 */
	String ringcode0="";
	/**
	 * Code of the most expensive owned scene ring picked by gotoSet. An empty string means no pick
	 * yet.
	 */
	String ringcode="";
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checked transition acts. gotoSet unchecks the button afterwards, and that
		// unchecked callback is ignored here.
		if(isChecked){
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				gotoSet();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Chooses one of three paths: set an owned scene ring, download and set a free one, or offer
	 * the first ring for ordering. Each network path runs on its own thread behind the
	 * application's progress dialog and reports through ImusicApplication.sendEmptyMessage and
	 * toasts. A user who is not logged in is sent to the login screen.
	 */
	public void gotoSet() {
	  System.out.println("快速设置！！！");
	  // Without a loaded list there is nothing to choose from; the button is unchecked so that
	  // the next tap fires again.
	  if(qjringlist==null||qjringlist.size()==0){
		  ksbutton.setChecked(false);
		  return;
	  }
	  UserCache cache = ImusicApplication.getInstance().getUserCache();
	  final boolean isLogin = cache.isIslogin();
	  if (isLogin) {
	    float price=0;
		boolean hasRing=false;
		// 记下本情景的免费彩铃（用户铃音库为空时也要有）
		for(RingInfo qjringInfo:qjringlist){
			// Prices are compared as floats, so "0" and "0.00" both count as free. A price that is
			// not a number makes Float.parseFloat throw NumberFormatException.
			if(Float.parseFloat(qjringInfo.getPrice())==0){
				ringcode0=qjringInfo.getRingcode();
			}
		}
		// 在用户铃音库中查找本情景下价格最高的已有彩铃，并记下免费彩铃；没能取得的铃音库按空库处理
		List<RingInfo> mylist=ImusicApplication.mylist;
		if(mylist==null)
			mylist=new ArrayList<RingInfo>();
		for(RingInfo ringInfo:mylist){
			for(RingInfo qjringInfo:qjringlist){
				  float rprice=Float.parseFloat(qjringInfo.getPrice());
				  // On a match the inner loop stops, and the ring is kept only if it costs more
				  // than the current pick. For example, owned matches priced 2 and 5 leave
				  // ringcode on the 5 one. The free ring was already recorded above; the last one
				  // in the list wins.
				  if(ringInfo.getRingcode().equals(qjringInfo.getRingcode())){
					  hasRing=true;
					  if(ringcode.equals("")){
						  ringcode=qjringInfo.getRingcode();
						  price=rprice;
						  break;
					  }else{
						  if(rprice>price){
							  ringcode=qjringInfo.getRingcode();
							  price=rprice;
						  }
						  break;
					  }
				  }else{
					  if(rprice==0){
						 ringcode0=qjringInfo.getRingcode(); 
					  }
				  }
			}
		}
		if(hasRing){
			//用户已拥有本情景的彩铃，直接设置为情景彩铃
			ImusicApplication.getInstance().showProgressDialog(this, ksbutton);
			new Thread(new Runnable() {
				@Override
				public void run() {
				   Looper.prepare();
				   // The success toast for this call names a default duration of two hours.
				   boolean isSet=ImusicGetApiImpl.setRingTime(cache.getTelphone(),ringcode,2);
				   if(isSet){
						System.out.println("情景彩铃设置成功！！");
						// After a successful set, the scene settings and the user library are
						// reloaded before the true result is sent for mSchedule.
						String[] res=ImusicGetApiImpl.queryUserRingSet(cache.getTelphone());
						ImusicApplication.qjinfo=res;
						ImusicGetApiImpl.getUserLibrary(cache.getTelphone());
						ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,true);
						Toast.makeText(QJRingListActivity.this, "情景彩铃设置成功！默认时长2小时。", Toast.LENGTH_SHORT).show();
				   }else{
						ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,false);
						// isErrorKey decides between asking the user to log in again and a plain
						// failure toast.
						if (ImusicApplication.isErrorKey()) {
							Toast.makeText(QJRingListActivity.this, R.string.loginrep,
									Toast.LENGTH_SHORT).show();
							UserLoginActivity.launch(QJRingListActivity.this);
						} else {
							Toast.makeText(QJRingListActivity.this, R.string.qj_set_fail,
									Toast.LENGTH_SHORT).show();
						}
				   }
				Looper.myLooper().quitSafely();
				Looper.loop();
				}
			}).start();
		}else if(!ringcode0.equals("")){
			ImusicApplication.getInstance().showProgressDialog(this, ksbutton);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					// downRing must succeed before setRingTime is tried, and its failure gets its
					// own toast, downringFai.
					boolean b=ImusicGetApiImpl.downRing(cache.getTelphone(), ringcode0,0);
					if(b){
						boolean isSet=ImusicGetApiImpl.setRingTime(cache.getTelphone(), ringcode0,2);
						if(isSet){
							System.out.println("情景彩铃设置成功！默认时长2小时。");
							String[] res=ImusicGetApiImpl.queryUserRingSet(cache.getTelphone());
							ImusicApplication.qjinfo=res;
							ImusicGetApiImpl.getUserLibrary(cache.getTelphone());
							ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,true);
							Toast.makeText(QJRingListActivity.this, "情景彩铃设置成功！默认时长2小时。", Toast.LENGTH_SHORT).show();
						}else{
							ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,false);
							if (ImusicApplication.isErrorKey()) {
								Toast.makeText(QJRingListActivity.this, R.string.loginrep,
										Toast.LENGTH_SHORT).show();
								UserLoginActivity.launch(QJRingListActivity.this);
							} else {
								Toast.makeText(QJRingListActivity.this, R.string.qj_set_fail,
										Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,false);
						if (ImusicApplication.isErrorKey()) {
							Toast.makeText(QJRingListActivity.this, R.string.loginrep,
									Toast.LENGTH_SHORT).show();
							UserLoginActivity.launch(QJRingListActivity.this);
						} else {
							Toast.makeText(QJRingListActivity.this, R.string.downringFai,
									Toast.LENGTH_SHORT).show();
						}
					}
					Looper.myLooper().quitSafely();
					Looper.loop();
				}
			}).start();	
		}else{
		    // Reached when the user owns no ring from the list and no free ring was found. The
		    // first entry is offered, with its name, price and usefullife shown in the dialog.
		    final RingInfo item=qjringlist.get(0);
			LayoutInflater inflater = getLayoutInflater();
			View alertView = inflater.inflate(R.layout.qj_ring_order, null);
			TextView ringnameTextView = (TextView) alertView.findViewById(R.id.ringorder_ringname);
			TextView ringpriceTextView = (TextView) alertView.findViewById(R.id.ringorder_ringprice);
			TextView ringdateTextView = (TextView) alertView.findViewById(R.id.ringorder_ringdate);
			//设置彩铃名称
			ringnameTextView.setText("《"+item.getRingname()+"》");
			//设置彩铃资费
			ringpriceTextView.setText(item.getPrice()+"元/首");
			//设置订购日期
			ringdateTextView.setText(item.getUsefullife());
			//创建订购提示框
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.downring);
			alertDialog.setView(alertView);
			alertDialog.setIcon(R.drawable.icon);
			// Only the positive button starts the download and set. The negative button just
			// closes the dialog.
			alertDialog.setPositiveButton(R.string.yes,
			  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ImusicApplication.getInstance().showProgressDialog(QJRingListActivity.this, ksbutton);
					new Thread(new Runnable() {
						public void run() {
							Looper.prepare();
					      String userphone=cache.getTelphone();
					      String tonecode=item.getRingcode();
						  boolean b=ImusicGetApiImpl.downRing(userphone, tonecode,0);
						  if(b){
							  boolean isSet=ImusicGetApiImpl.setRingTime(cache.getTelphone(), item.getRingcode(),2);
							  if(isSet){
								  String[] res=ImusicGetApiImpl.queryUserRingSet(cache.getTelphone());
								  ImusicApplication.qjinfo=res;
								  ImusicGetApiImpl.getUserLibrary(cache.getTelphone());
								  ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,true);
								  Toast.makeText(QJRingListActivity.this, "情景彩铃设置成功！默认时长2小时。", Toast.LENGTH_SHORT).show();
							  }else{
								  ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,false);
								  if (ImusicApplication.isErrorKey()) {
									Toast.makeText(QJRingListActivity.this, R.string.loginrep,
											Toast.LENGTH_SHORT).show();
									UserLoginActivity.launch(QJRingListActivity.this);
								  } else {
									Toast.makeText(QJRingListActivity.this, R.string.qj_set_fail,
											Toast.LENGTH_SHORT).show();
								  }
							  }
						  }else{
						     ImusicApplication.getInstance().sendEmptyMessage(mSchedule, 0,false);
						     if (ImusicApplication.isErrorKey()) {
							     Toast.makeText(QJRingListActivity.this, R.string.loginrep,
									Toast.LENGTH_SHORT).show();
						         UserLoginActivity.launch(QJRingListActivity.this);
					   	     } else {
								Toast.makeText(QJRingListActivity.this, R.string.downringFai,
										Toast.LENGTH_SHORT).show();
							 }
						  }
						  Looper.myLooper().quitSafely();
						  Looper.loop();
						}
					}).start();				
			}});
			alertDialog.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {return;}});
			alertDialog.create();
			alertDialog.show();
		}
	  }else{
		//跳转到登录框
		UserLoginActivity.launch(this);
	  }
	  // Runs on every path past the empty-list check, right after any thread or dialog is started,
	  // so the button is ready for the next tap while work is still running.
	  ksbutton.setChecked(false);
	}
	
	public void gotoMore() {
		Intent intent = new Intent(getApplicationContext(),MoreActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Restarts this activity with no qjcltype extra, so the new instance opens with scene value 0.
	 */
	public void gotoNextAt() {
		Intent intent = new Intent(getApplicationContext(),
				QJRingListActivity.class);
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


	/**
	 * Starts the activity without the qjcltype extra, so it opens with scene value 0.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, QJRingListActivity.class);
		c.startActivity(intent);
	}

	/**
	 * Back behaves like the title bar's back button: it opens MainActivity, stops playback and
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		gotoHome();
	}

	public void gotoHome() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		MediaPlayerM.stopMediaPlay();
		finish();
	}

	private void show(int resourceid) {
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}
}
