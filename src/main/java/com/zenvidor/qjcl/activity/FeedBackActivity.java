/*
 * Collects a feedback text and sends it along with the user's phone number. init inflates the
 * input form into the page's container, and the submit click reads the cached user, calls
 * ImusicGetApiImpl.userSejust, shows a success or failure toast and then opens MoreActivity. The
 * on-screen back button also opens MoreActivity, whereas the hardware Back key opens MainActivity.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.UserCache;

public class FeedBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);
		ImusicApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		// Final so that the submit listener below can read the text field it holds.
		final ViewHolder holder = new ViewHolder();
		holder.buttonBack = (ImageButton) findViewById(R.id.btn_back);
		holder.feedLayout = (LinearLayout) findViewById(R.id.feedback_content_id);
		holder.buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoreActivity.launch(FeedBackActivity.this);
			}
		});
		
		LayoutInflater inflater = getLayoutInflater();
		// The form comes from a separate layout and is attached to feedLayout by addView, so its
		// fields are found on setupFrame rather than through the activity.
		View setupFrame = inflater.inflate(R.layout.sejust,null);
		holder.contextText = (EditText) setupFrame.findViewById(R.id.feedback_et);
		holder.button = (Button) setupFrame.findViewById(R.id.feedback_button);
		holder.feedLayout.addView(setupFrame);
	
		holder.button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserCache userCache = ImusicApplication.getInstance().getUserCache();
				// The toast is chosen from the boolean this returns; MoreActivity is launched in
				// either case.
				boolean temp = ImusicGetApiImpl.userSejust(userCache
						.getTelphone(), holder.contextText.getText().toString());
				if(temp){
					show(R.string.feedbackSucc);
				}else{
					show(R.string.feedbackFail);
				}
				MoreActivity.launch(FeedBackActivity.this);
			}
		});
	}

	
	public void show(int resourceid) {
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}

	public static void launch(Context c) {
		Intent intent = new Intent(c, FeedBackActivity.class);
		c.startActivity(intent);
	}

	protected void dialog() {
		MainActivity.launch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held Back key triggers navigation.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();

		}
		return false;
	}

	static class ViewHolder {
		ImageButton buttonBack;
		LinearLayout feedLayout;
		EditText contextText;
		Button button;
	}

}
