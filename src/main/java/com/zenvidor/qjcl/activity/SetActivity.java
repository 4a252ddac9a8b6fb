/*
 * A settings screen that inflates setact2 into the set_id container. It shows the size of the SD
 * card cache with a row that clears it, and a checkbox for a Wi-Fi setting. The clear row starts
 * enabled only when the size text is not "0.00M". A click clears the cache through the application
 * and reads the size again; if it now reads "0.00M", the row is disabled and dimmed. The checkbox
 * writes both the static isWifi flag and setWifiWork. The back button opens MoreActivity, and the
 * back key opens MainActivity.
 */
package com.zenvidor.qjcl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvidor.qjcl.ImusicApplication;
import com.zenvidor.qjcl.R;

public class SetActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setact);
		ImusicApplication.getInstance().addActivity(this);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private void init() {
		// One holder is shared by the listeners below; it is final so the anonymous classes can
		// capture it.
		final ViewHolder holder = new ViewHolder();
		holder.buttonBack = (ImageButton) findViewById(R.id.btn_back);
		holder.setLayout = (LinearLayout) findViewById(R.id.set_id);
		holder.buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the More screen without finishing this one.
				MoreActivity.launch(SetActivity.this);
			}
		});
		View setupFrame = getLayoutInflater().inflate(R.layout.setact2, null);
		holder.cache_file_tx = (TextView)setupFrame.findViewById(R.id.cache_file_tx);
		holder.settingClearCache = (RelativeLayout)setupFrame.findViewById(R.id.settingClearCache);
		holder.cacheTx = (TextView)setupFrame.findViewById(R.id.cacheTx);
		holder.wifiBtn = (CheckBox)setupFrame.findViewById(R.id.wifiBtn);
		holder.setLayout.addView(setupFrame);
		
		//应缓存的文件大小
		String cacheSizeStr = ImusicApplication.getInstance().getSDCardCache();
		holder.cache_file_tx.setText(cacheSizeStr);
		// An exact string test. Any other text, for example "1.25M", enables the row with the
		// darker text style.
		if(!cacheSizeStr.equals("0.00M")){
			holder.cacheTx.setTextAppearance(this, R.style.TextAppear_Theme_12SP_Blcak);
			holder.settingClearCache.setEnabled(true);
			holder.settingClearCache.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImusicApplication app = ImusicApplication.getInstance();
					//清除缓存目录
					app.clearSDCardCache();
					
					String cacheSizeStr = ImusicApplication.getInstance().getSDCardCache();
					// If the size still does not read "0.00M" after clearing, the label, style and
					// row stay as they were.
					if(cacheSizeStr.equals("0.00M")){
						holder.cache_file_tx.setText(cacheSizeStr);
						Toast.makeText(SetActivity.this, "缓存文件清理成功！", Toast.LENGTH_SHORT).show();
						holder.settingClearCache.setEnabled(false);
						holder.cacheTx.setTextAppearance(SetActivity.this, R.style.TextAppear_Theme_12SP_Default);
					}
				}
			});
		}else{
			holder.settingClearCache.setEnabled(false);
		}
		// The checkbox is set before its listener is attached, so setWifiWork is not called during
		// setup.
		holder.wifiBtn.setChecked(ImusicApplication.isWifi);
		holder.wifiBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				ImusicApplication.isWifi = isChecked;
				ImusicApplication.getInstance().setWifiWork(isChecked);
			}
		});
	}
	
	public void show(int resourceid) {
		Toast.makeText(this, getString(resourceid), Toast.LENGTH_SHORT).show();
	}
	
	public static void launch(Context c){
		Intent intent = new Intent(c, SetActivity.class);
		c.startActivity(intent);
	}
	
	/**
	 * Opens the main screen directly; no dialog is shown.
	 */
	protected void dialog() {
		MainActivity.launch(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with a repeat count of 0, opens the main screen. The method
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				dialog();
		}
		return false;
	}
	
	static class ViewHolder {
		ImageButton buttonBack;
		LinearLayout setLayout;
		TextView cache_file_tx,cacheTx;
		RelativeLayout settingClearCache;
		CheckBox wifiBtn;
	}
}
