/*
 * Two static network helpers: isConn reports whether the active network is connected, and
 * setNetworkMethod asks the user whether to open the system wireless settings.
 */
package com.zenvidor.qjcl.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.zenvidor.qjcl.R;

/**
 * 网络状态
 */
public class Staue {

	/**
	 * 是否有已连接的网络
	 */
	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which gives false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 提示网络不可用，确定后打开系统的网络设置
	 */
	public static void setNetworkMethod(final Context context) {
		// Pass an Activity context: both the dialog and the settings intent, which carries no
		// new-task flag, need one.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.netstate);
		builder.setMessage(R.string.setnetwork);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
