/*
 * Runs the home screen: a list of eight preset ring scenes under an auto-scrolling three-image
 * banner, plus a bottom bar of radio buttons leading to other screens. A scheduled executor
 * started in onStart advances currentItem every six seconds and posts to handler, which moves the
 * pager on the UI thread. A page change restarts that timer, and onStop shuts it down. onResume
 * picks the More button icon from the application's push count and refreshes the list. Back must
 * be pressed twice to exit, counted in a static field reset in onStart.
 */
package com.zenvidor.qjcl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.adapter.MainListAdapter;
import com.zenvidor.qjcl.api.entity.QJRingTypeInfo;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.net.Staue;
import com.zenvidor.qjcl.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener  {
	
	/**
	 * Counts Back presses since the last onStart: at 1 a hint toast is shown, at 2 the app exits.
	 * Being static, it is shared by all instances.
	 */
	private static int secondok = 0;
	MainListAdapter mSchedule;
	MyListView qjlist;
	private ViewPager viewPager; 
	/**
	 * Resource ids of the banner images; its length, three, is the page count MyAdapter reports.
	 */
	private int[] imageResId;	
	private List<ImageView> imageViews;  
	private List<View> dots;
	private TextView tv_title;
	/**
	 * Index of the banner page to show next, written by ScrollTask off the UI thread and by
	 * onPageSelected, both under the viewPager lock.
	 */
	private int currentItem = 0;  
	RadioButton moreButton;
	private ScheduledExecutorService scheduledExecutorService;  
	// 提示网络状态的线程的 Looper，页面销毁时退出
	private volatile Looper netLooper;

	private String[] titles; 
	// 切换当前显示
	private Handler handler = new Handler() {
		// The handler is created with the activity on the UI thread, so ScrollTask's messages
		// arrive there, where the pager may be touched.
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		ImusicApplication.getInstance().addActivity(this);
		//listView
		qjlist = (MyListView) findViewById(R.id.MyListView);
		// getListHeaderView also fills imageViews, dots and viewPager, which ScrollTask and the
		// page listener rely on, so it runs before onStart starts the timer.
		qjlist.addHeaderView(getListHeaderView());
		List<QJRingTypeInfo> mylist = new ArrayList<QJRingTypeInfo>();
		// Each QJRingTypeInfo pairs a scene name with a short text, and the order added here is
		// the list order.
		QJRingTypeInfo map = new QJRingTypeInfo("开会", "开会了，请勿打扰");
		mylist.add(map);
		QJRingTypeInfo map7 = new QJRingTypeInfo("上课", "嘘，正在上课哦！");
		mylist.add(map7);
		QJRingTypeInfo map6 = new QJRingTypeInfo("开车", "接电话一次扣3分！！！");
		mylist.add(map6);
		QJRingTypeInfo map5 = new QJRingTypeInfo("休息时间", "Zzzz.....");
		mylist.add(map5);
		QJRingTypeInfo map2 = new QJRingTypeInfo("洗澡", ".....");
		mylist.add(map2);
		QJRingTypeInfo map1 = new QJRingTypeInfo("就餐", "吃饭，，，，");
		mylist.add(map1);
		QJRingTypeInfo map3 = new QJRingTypeInfo("下班", "^-^!");
		mylist.add(map3);
		QJRingTypeInfo map4 = new QJRingTypeInfo("漫游", "长途贵呀！");
		mylist.add(map4);
		mSchedule = new MainListAdapter(this,this, mylist,
				R.layout.my_listitem);
		qjlist.setAdapter(mSchedule);
		
		//************************************************底部导航栏
		  RadioButton homeButton = (RadioButton) findViewById(R.id.radio_button0);
		  // Checked before its listener is attached, so this does not fire onCheckedChanged.
		  homeButton.setChecked(true);
		  homeButton.setOnCheckedChangeListener(this);
		  RadioButton attentionButton = (RadioButton) findViewById(R.id.radio_button1);
		  attentionButton.setOnCheckedChangeListener(this);
		  RadioButton tjButton = (RadioButton) findViewById(R.id.radio_button2);
		  tjButton.setOnCheckedChangeListener(this);
		  moreButton = (RadioButton) findViewById(R.id.radio_button3);
		  moreButton.setOnCheckedChangeListener(this);
		    if(!ImusicApplication.islogin){
		    	// Only when not logged in, a thread with its own Looper checks connectivity and
		    	// calls Staue.setNetworkMethod if offline; Looper.loop keeps that thread alive
		    	// until onDestroy quits netLooper.
		    	new Thread(new Runnable() { 
			            @Override 
			            public void run() { 
			                Looper.prepare(); 
			                netLooper = Looper.myLooper();
			                //提示网络状态
			    			if(!Staue.isConn(MainActivity.this)){
			    				Staue.setNetworkMethod(MainActivity.this);
			    			}

			                Looper.loop(); 

			            } 
			        }).start(); 
		    }


	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; radio_button0 has no case, so checking Home does
		// nothing here.
		if(isChecked){   
          switch(buttonView.getId()){   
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
	
	//home
	public void gotoHome(){
		 Intent intent=new Intent(getApplicationContext(),MainActivity.class); 
	        startActivity(intent); 
	        finish(); 
	}
	//more 
	public void gotoMore(){
		 Intent intent=new Intent(getApplicationContext(),MoreActivity.class); 
	        startActivity(intent); 
	        finish(); 
	}
	//@某人
	public void gotoNextAt(){
			//判断是否已经登陆
    		UserCache userCache = ImusicApplication.getInstance()
			.getUserCache();
    		// Logged-in users go to the ring list and others go to login; this screen finishes
    		// either way.
    		boolean islogin = userCache.isIslogin();
    		if(islogin){
    			//跳转到铃声列表
    			RingListActivity.launch(MainActivity.this);
    		}
    		else{
    			UserLoginActivity.launch(MainActivity.this);
    		}
    		finish();
	}
	//推荐列表
	public void gotoTJ(){
		 Intent intent=new Intent(getApplicationContext(),TJRingListActivity.class); 
	        startActivity(intent); 
	        finish(); 
	}
	@Override   
    protected void onStart() {   
       //定时器，4秒后开始，每6秒（自动滚动）
       scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
       // The first step comes after 4 seconds, then one every 6; a new executor is made on each
       // onStart because onStop shuts the old one down.
       scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 6, TimeUnit.SECONDS);  
       super.onStart();  
       //再点退出
       secondok=0;
       
    }  
    @Override
    protected void onStop() {  
    	// 当Activity不可见的时候停止切换  
    	//销毁线程池
        scheduledExecutorService.shutdown();  
        super.onStop();  
    }
 // 切换任务
    private class ScrollTask implements Runnable {  
        public void run() {  
        	//线程锁，因为步处理handler
            synchronized (viewPager) {  
                // Wraps past the last page: with three images, 2 becomes (2 + 1) % 3 = 0.
                currentItem = (currentItem + 1) % imageViews.size();  
                // The message carries no data; handler simply shows the current currentItem.
                handler.obtainMessage().sendToTarget();  
            }  
        }

    }  
	public static void launch(Context c) {
		Intent intent = new Intent(c, MainActivity.class);
		c.startActivity(intent);
	}
	
	/**
	 * Asks for confirmation and exits through the application object on confirm; the cancel button
	 * only closes the dialog.
	 */
	protected void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						ImusicApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// Example: after onStart secondok is 0, so the first press makes it 1 and shows the
			// hint, and the next makes it 2 and exits; repeat events from a held key are ignored.
			secondok++;
			if (secondok == 1)
				show(R.string.secondok);
			else {
				ImusicApplication.getInstance().exit();
			}

		}
		return false;//否者 Android系统会执行默认的处理方式
	}

	public void show(int resourceid) {
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}


	private View getListHeaderView() {
		imageResId = new int[]{R.drawable.a,R.drawable.b,R.drawable.c};
		titles = new String[imageResId.length]; 
		titles[0] = "";
		titles[1] = "";
		titles[2] = "";
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < imageResId.length; i++) {  
            ImageView imageView = new ImageView(this);  
            imageView.setBackgroundResource(imageResId[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
            imageView.setOnClickListener(new View.OnClickListener(){  
				@Override
				public void onClick(View v) {
					System.out.println("page中的view被点中：" + currentItem);  
				}
            });  
            imageViews.add(imageView);  
        }  
		ViewHolder view = new ViewHolder();
		LayoutInflater inflater = getLayoutInflater();
		View setupFrame = inflater.inflate(R.layout.main_viewpage, null);
		//设置图片滚动指示  
        viewPager = (ViewPager) setupFrame.findViewById(R.id.vp);  
		// The order of dots must follow the page order, since onPageSelected indexes this list by
		// page position.
		view.v_dot0 = setupFrame.findViewById(R.id.v_dot0);  
        view.v_dot1 = setupFrame.findViewById(R.id.v_dot1);  
        view.v_dot2 = setupFrame.findViewById(R.id.v_dot2);
        dots = new ArrayList<View>();  
        dots.add(view.v_dot0);  
        dots.add(view.v_dot1);  
        dots.add(view.v_dot2); 
        viewPager.setAdapter(new MyAdapter());
        //给ViewPager设置滚动的监听器
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        
		return setupFrame;	
		}
	
	// 当ViewPager中页面的状态发生改变时调用
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Page whose dot is currently highlighted; it starts at 0 to match the first page.
		 */
		private int oldPosition = 0;

		// This method will be invoked when a new page becomes selected.
		public void onPageSelected(int position) {
			synchronized (viewPager) {
				currentItem = position;
			}
			// Swaps the highlight: the old dot gets dian2 and the new dot gets dian.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dian2);
			dots.get(position).setBackgroundResource(R.drawable.dian);
			oldPosition = position;
			// Every page change, including those the timer itself causes, replaces the executor,
			// so the next automatic step comes 6 seconds after the latest change.
			scheduledExecutorService.shutdown();
			// 定时器再次启动
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			//核心是先停止始执行主动切换，然后根据手动的位置再重新从开始主动切换
			scheduledExecutorService.scheduleAtFixedRate(
							new ScrollTask(), 6, 6, TimeUnit.SECONDS);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Three pages, one per entry of imageResId; instantiateItem indexes imageViews with
			// the same positions.
			return imageResId.length;


		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough because instantiateItem returns the page view itself as
			// its key object.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			// The prebuilt view is reused, so destroyItem has to remove it before the pager can
			// add it again.
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	
	class ViewHolder {
		View v_dot0;  
        View v_dot1;  
        View v_dot2;
	}
	@Override
	protected void onResume() { 
		// Counts 0 to 9 select the matching icon variant; any other value, such as 12 or -1, falls
		// to default and uses the 09 icon.
		int i = ImusicApplication.getInstance().getListPushLength();
		switch(i){
		case 0:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select), null, null);
			break;
		case 1:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_01), null, null);
			break;
		case 2:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_02), null, null);
			break;
		case 3:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_03), null, null);
			break;
		case 4:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_04), null, null);
			break;
		case 5:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_05), null, null);
			break;
		case 6:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_06), null, null);
			break;
		case 7:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_07), null, null);
			break;
		case 8:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_08), null, null);
			break;
		case 9:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_09), null, null);
			break;
		default:
			moreButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_4_select_09), null, null);
		}
		// Refreshes the scene list each time the screen comes back.
		mSchedule.notifyDataSetChanged();//更新数据
		super.onResume(); 
	}
	@Override   
    protected void onDestroy() {   
        // netLooper is volatile because the network thread writes it and this runs on the UI
        // thread; it is still null if that thread never started (user logged in) or has not yet
        // prepared its Looper.
        if (netLooper != null) {
            netLooper.quit();
        }
        super.onDestroy();   
    }   
	 @SuppressLint("HandlerLeak")  
	    private Handler hander = new Handler(){  

			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is handled, refreshing and re-attaching the list adapter; other
				// codes are ignored.
				switch(msg.what){
				case 0:
					mSchedule.notifyDataSetChanged();//更新数据
					qjlist.setAdapter(mSchedule);//重置适配器
					break;
				}
				
			}  
	    }; 
}
