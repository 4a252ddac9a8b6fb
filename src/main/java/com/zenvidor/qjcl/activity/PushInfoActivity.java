/*
 * Shows the push messages held in ImusicApplication.listPush, one inflated row each, or a
 * placeholder layout when there are none. Each message shown has its flag set and is saved through
 * the application. The on-screen back button opens MoreActivity, while the hardware Back key opens
 * MainActivity.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;
import com.zenvidor.qjcl.api.entity.PushInfo;
import com.zenvidor.qjcl.widget.RemoteImageView;

import java.util.List;

public class PushInfoActivity extends Activity{




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushinfo);
		ImusicApplication.getInstance().addActivity(this);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void init() {

		ViewHolder holder = new ViewHolder();
		holder.buttonBack = (ImageButton)findViewById(R.id.btn_back);
		holder.feedLayout = (LinearLayout)findViewById(R.id.message_content_id);

		// Opens a new MoreActivity without finishing this one.
		holder.buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//通过startActivity进行页面跳转
				MoreActivity.launch(PushInfoActivity.this);
			}
		});
		 LayoutInflater inflater=getLayoutInflater();
		List<PushInfo> list=ImusicApplication.listPush;
		// A null list and an empty list both lead to the placeholder branch.
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
			  // The row is inflated without a parent and only then added to feedLayout.
			  View setupFrame = inflater.inflate(R.layout.pushinfo2, null);
			PushInfo push=list.get(i);
			// These holder fields are overwritten on every pass, so afterwards they point at the
			// last row only.
			holder.info_title=(TextView)setupFrame.findViewById(R.id.info_title);
			holder.info_inputtime=(TextView)setupFrame.findViewById(R.id.info_inputtime);
			holder.info_text=(TextView)setupFrame.findViewById(R.id.info_text);
			holder.info_image=(RemoteImageView)setupFrame.findViewById(R.id.info_image);
			holder.info_image.setDefaultImage(R.drawable.icon);
			holder.info_image.setImageUrl(push.getImageurl());
			
			holder.info_title.setText(push.getTitle());
			// Keeps the first ten characters of the input time; a string shorter than ten
			// characters throws StringIndexOutOfBoundsException.
			holder.info_inputtime.setText(push.getInputtime().substring(0, 10));
			holder.info_text.setText(push.getText());
			  holder.feedLayout.addView(setupFrame);
			  // Every listed message is flagged and saved as soon as the page is built, not when
			  // it is tapped.
			  ImusicApplication.listPush.get(i).setFlag(true);
			  ImusicApplication.getInstance().savePushInfo(this, ImusicApplication.listPush.get(i));
			}
		}else{
			 View setupFrame = inflater.inflate(R.layout.pushinfo3, null);
			 holder.feedLayout.addView(setupFrame);
		}
	}
	
	public void show(int resourceid){
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}
	
	public static void launch(Context c) {
		Intent intent = new Intent(c, PushInfoActivity.class);
		c.startActivity(intent);
	}
	/**
	 * Despite its name, this shows no dialog; it opens MainActivity.
	 */
	protected void dialog() {
		  MainActivity.launch(PushInfoActivity.this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero limits this to the first press, ignoring auto-repeat while the
		// key is held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			dialog();
		}
		// False is returned for every key, so none is reported as handled here.
		return false;

	}
	static class ViewHolder {
		ImageButton buttonBack;
		LinearLayout feedLayout;
		RemoteImageView info_image;
		TextView info_title;
		TextView info_inputtime;
		TextView info_text;
	}
}
