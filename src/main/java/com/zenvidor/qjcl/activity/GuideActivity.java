/*
 * Shows a four-page picture guide on the first start and skips straight to StartActivity on later
 * starts. The first-start flag lives in the private "prefs" preferences: onCreate reads it, and on
 * the first run it builds the pager and writes false so later starts take the other branch. The
 * entry button stays hidden until the pager rests on the last page, and pressing it opens
 * StartActivity and closes this screen.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.adapter.HelperAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	public static final String PREFS_NAME = "prefs"; // 偏好访问对象名称
	public static final String FIRST_START = "first";
	/**
	 * Page order of the guide; onPageScrolled checks index 3, the last of these four.
	 */
	public static final int[] pics = { R.drawable.help_1, R.drawable.help_2,
			R.drawable.help_3, R.drawable.help_4 };
	private SharedPreferences spn;
	private List<View> views;
	private boolean first;
	private ViewPager viewPager;
	private HelperAdapter adapter;
	private Button entry;

	static class ViewHolder {

		Button entry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper);
		ImusicApplication.getInstance().addActivity(this);
		spn = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); // 获得偏好访问对象
		// A missing key reads as true, so a fresh install sees the guide.
		first = spn.getBoolean(FIRST_START, true);
		SharedPreferences.Editor editor = spn.edit(); // 获得编辑器
		if (first) {
			init();
			// 记下已启动过，下次启动时直接跳转到StartActivity

			editor.putBoolean(FIRST_START, false);
			// commit writes synchronously, so the flag is stored before the user leaves the guide.
			editor.commit();

		} else {
			StartActivity.launch(this);
			// Finishing here keeps the guide off the back stack on later starts.
			this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// initialize the view
		for (int i = 0; i < pics.length; i++) {
			ImageView mImageView = new ImageView(this);
			mImageView.setLayoutParams(mParams);
			mImageView.setImageResource(pics[i]);
			views.add(mImageView);
		}
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		Log.i(ImusicApplication.TAG, "" + viewPager);
		adapter = new HelperAdapter(views);
		// add the listener
		viewPager.setAdapter(adapter);
		// The activity itself is the listener, so onPageScrolled below receives the pager's
		// events.
		viewPager.setOnPageChangeListener(this);

		entry = (Button) findViewById(R.id.entry);
		entry.setVisibility(Button.GONE);

		entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartActivity.launch(GuideActivity.this);
				GuideActivity.this.finish();
			}
		});
	}

	public static void launch(Context c) {
		// Starts HelperActivity from the given context.
		Intent intent = new Intent(c, HelperActivity.class);
		c.startActivity(intent);
	}

	protected void dialog() {
		MoreActivity.launch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// arg0 is the index of the leftmost visible page, so it reaches 3 only on the last page
		// and drops to 2 as soon as the user drags back; entry is null if init never ran.
		if (arg0 == 3) {
			if (entry != null) {
				entry.setVisibility(Button.VISIBLE);
			}
		} else if (entry != null) {
			entry.setVisibility(Button.GONE);
		}
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onClick(View v) {

	}
}
