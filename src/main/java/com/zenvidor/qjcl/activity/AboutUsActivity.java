/*
 * Shows a static about page. onCreate registers the activity with the application object and fills
 * three text views from HTML strings. The on-screen back button leads to MoreActivity, while the
 * hardware Back key leads to MainActivity through dialog(). The static launch helper lets other
 * screens open this page from any context.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;

public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.aboutus);
		ImusicApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		ViewHolder holder = new ViewHolder();
		holder.buttonBack = (ImageButton) findViewById(R.id.btn_back);
		holder.feedLayout = (LinearLayout) findViewById(R.id.feedback_content_id);
		holder.buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreActivity.launch(AboutUsActivity.this);
			}
		});
		holder.text1 = (TextView) findViewById(R.id.about_text1);
		holder.text2 = (TextView) findViewById(R.id.about_text2);
		holder.text3 = (TextView) findViewById(R.id.about_text3);
		String source1 = "<b>情景彩铃</b>（版本：V1.1.0）";
		String source2 = "<b>版权所有：</b>示例团队";
		String source3 = "<b>情景彩铃</b>是一款能够表达用户<font color='#11614F'>“当前所处状态”</font>的彩铃智能语音应答软件，如<font color='#11614F'>开会、开车、休息</font>时，用来表达用户当前的活动情况和所处场景。所有不合时宜的来电，让我们帮您礼貌拒绝！";

		// Html.fromHtml turns the b and font tags into styled spans, so source3 shows its scene
		// words in the given colour.
		holder.text1.setText(Html.fromHtml(source1));
		holder.text2.setText(Html.fromHtml(source2));
		holder.text3.setText(Html.fromHtml(source3));
		// Fake bold applies to the whole paint of the first two views, on top of the bold spans
		// inside them.
		holder.text1.getPaint().setFakeBoldText(true);
		holder.text2.getPaint().setFakeBoldText(true);
	}

	/**
	 * Opens the URL with ACTION_VIEW; if no app can handle it, the ActivityNotFoundException is
	 * caught and nothing is shown.
	 */
	private void openInBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);

		} catch (ActivityNotFoundException e) {

		}
	}

	public void show(int resourceid) {
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}

	public static void launch(Context c) {
		Intent intent = new Intent(c, AboutUsActivity.class);
		c.startActivity(intent);
	}

	protected void dialog() {
		MainActivity.launch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a Back press counts, so repeats from holding the key are
		// ignored; returning false reports the key as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return false;
	}

	static class ViewHolder {
		ImageButton buttonBack;
		LinearLayout feedLayout;
		TextView text1;
		TextView text2;
		TextView text3;
	}

}
