/*
 * Holds app-wide state in static fields and in a single instance that onCreate stores for
 * getInstance. A private SQLite database, opened lazily by getDb, keeps one saved user row and the
 * push messages. onCreate copies every push row into listPush, and savePushInfo keeps the table
 * and the list in step by appending only rows it newly inserts. Cover images are cached in memory
 * in imageCache and as files on external storage, each file named by its URL's hashCode. A worker
 * thread that follows showProgressDialog ends with sendEmptyMessage, so the main-thread handler
 * dismisses the dialog, re-enables the view and refreshes the adapter on success.
 */
package com.zenvidor.qjcl;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zenvidor.qjcl.api.entity.PushInfo;
import com.zenvidor.qjcl.api.entity.RingInfo;
import com.zenvidor.qjcl.api.entity.User;
import com.zenvidor.qjcl.api.entity.UserCache;
import com.zenvidor.qjcl.util.RequestCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 全局状态：登录用户、铃音列表、推送消息、封面缓存，以及打开过的页面
 */
public class ImusicApplication extends Application {
	public static final String TAG = "qjcl";
	/**
	 * Key under which getUserCache stores the UserCache in mRequestCache.
	 */
	public static final String USERKEY = "usercache";
	private static final String DB_NAME = "qjcl.db";
	/**
	 * SharedPreferences file holding the "wifi" flag; onCreate reads it and setWifiWork writes it.
	 */
	private static final String PREFS_SET = "set";

	// 当前打开的情景（QJRingListActivity 的 qjcltype）
	public static int QJCLTYPE = 0;
	public static boolean islogin = false;
	public static String phone = "";
	// 用户情景彩铃设置：铃音代码 | 剩余时间 | 情景类型
	public static String[] qjinfo;
	// 用户音乐库
	public static List<RingInfo> mylist;
	/**
	 * onCreate replaces this with the rows of the push table, and savePushInfo appends newly
	 * inserted messages.
	 */
	public static List<PushInfo> listPush = new ArrayList<PushInfo>();
	// 推荐铃音
	public static List<RingInfo> tjlist;
	// 情景类型 -> 该情景的铃音
	public static Map<String, List<RingInfo>> qjlists = new HashMap<String, List<RingInfo>>();
	// 服务端返回的 keyerr
	public static String errorKey;
	// 仅在 Wi-Fi 下加载图片
	public static boolean isWifi;

	/**
	 * Assigned in onCreate, so getInstance returns null before the application has been created.
	 */
	private static ImusicApplication instance;
	/**
	 * Activities registered by addActivity; exit finishes all of them together and then empties
	 * the list.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	private RequestCache mRequestCache = new RequestCache();
	/**
	 * Synchronized because RemoteImageView's download threads put bitmaps while the main thread
	 * reads them.
	 */
	private Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Set by showProgressDialog and cleared by the handler once it has dismissed the dialog.
	 */
	private ProgressDialog progressDialog;
	private View progressView;
	private SQLiteDatabase db;

	/**
	 * Bound to the main looper, so handleMessage may touch views whichever thread sent the
	 * message; arg1 carries the success flag and obj the adapter.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Both fields are nulled after use, so a later message finds nothing left to dismiss
			// or re-enable.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (progressView != null) {
				progressView.setEnabled(true);
				progressView = null;
			}
			// Only a success message (arg1 == 1) that carries an adapter refreshes the list.
			if (msg.arg1 == 1 && msg.obj != null) {
				((BaseAdapter) msg.obj).notifyDataSetChanged();
			}
		}
	};

	public static ImusicApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Defaults to false, which lets images load on any network until the user turns the option
		// on.
		isWifi = getSharedPreferences(PREFS_SET, Context.MODE_PRIVATE).getBoolean("wifi", false);
		// A fresh list, so listPush mirrors only what the table holds; on first run getDb has just
		// created an empty table and the list stays empty.
		listPush = new ArrayList<PushInfo>();
		// Ordered by id, so listPush starts in id order and newer messages are appended after it.
		Cursor c = getDb().rawQuery("select id, title, text, imageurl, inputtime, flag from push order by id", null);
		while (c.moveToNext()) {
			PushInfo p = new PushInfo();
			p.setId(c.getString(0));
			p.setTitle(c.getString(1));
			p.setText(c.getString(2));
			p.setImageurl(c.getString(3));
			p.setInputtime(c.getString(4));
			// The flag column stores 1 for read and 0 for unread.
			p.setFlag(c.getInt(5) == 1);
			listPush.add(p);
		}
		c.close();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有页面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after finishing, so a second exit does not finish the same activities again.
		activityList.clear();
	}

	/**
	 * 服务端是否返回了 keyerr（登录失效）；读过即清除
	 */
	public static boolean isErrorKey() {
		// Any reply that contains "keyerr" counts; the field is reset before returning, so one key
		// error is reported once and the next call returns false.
		boolean b = errorKey != null && errorKey.indexOf("keyerr") != -1;
		errorKey = null;
		return b;
	}

	public RequestCache getmRequestCache() {
		return mRequestCache;
	}

	public void setmRequestCache(RequestCache mRequestCache) {
		this.mRequestCache = mRequestCache;
	}

	public UserCache getUserCache() {
		// Creates and stores an empty UserCache on first access, so callers share one non-null
		// object until setmRequestCache swaps the whole cache.
		UserCache cache = (UserCache) mRequestCache.get(USERKEY);
		if (cache == null) {
			cache = new UserCache();
			mRequestCache.put(USERKEY, cache);
		}
		return cache;
	}

	/**
	 * Synchronized so that two threads reaching it first cannot both open the database; "if not
	 * exists" lets the table creation run again on each start without failing.
	 */
	private synchronized SQLiteDatabase getDb() {
		if (db == null) {
			db = openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			db.execSQL("create table if not exists user (id integer primary key, username text, password text, key text)");
			db.execSQL("create table if not exists push (id integer primary key, title text, text text, imageurl text, inputtime text, flag integer)");
		}
		return db;
	}

	/**
	 * 读取保存的用户，没有或用户名为空时返回 null
	 */
	public User getUserFromDb(Context context, int id) {
		Cursor c = getDb().rawQuery("select username, password, key from user where id = ?",
				new String[] { String.valueOf(id) });
		User user = null;
		// A row whose username is null or empty is treated as no saved user.
		if (c.moveToFirst() && c.getString(0) != null && c.getString(0).length() > 0) {
			user = new User(c.getString(0), c.getString(1), c.getString(2));
		}
		c.close();
		return user;
	}

	/**
	 * 保存登录用户（只保存一个，id 为 1）
	 */
	public void saveUserToDb(Context context, String username, String password, String key) {
		ContentValues values = new ContentValues();
		// The fixed id 1 and replace mean each save overwrites the single row;
		// getUserFromDb(context, 1) reads it back.
		values.put("id", 1);
		values.put("username", username);
		values.put("password", password);
		values.put("key", key);
		getDb().replace("user", null, values);
	}

	/**
	 * 已保存的最大推送 id，没有时为 0
	 */
	public Long getPushMaxId(Context context) {
		// max over an empty table still returns one row holding NULL, so moveToFirst succeeds and
		// that NULL is read through getLong.
		Cursor c = getDb().rawQuery("select max(id) from push", null);
		long max = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return max;
	}

	/**
	 * 按 id 保存推送消息（含已读标记），新的消息加入 listPush
	 */
	public void savePushInfo(Context context, PushInfo push) {
		ContentValues values = new ContentValues();
		values.put("title", push.getTitle());
		values.put("text", push.getText());
		values.put("imageurl", push.getImageurl());
		values.put("inputtime", push.getInputtime());
		values.put("flag", push.isFlag() ? 1 : 0);
		// Update first; zero rows changed means the id is new, so the row is inserted with the id
		// parsed as a long and the message is appended to listPush. For an existing id only the
		// table changes, and the PushInfo already in listPush is kept. Parsing throws
		// NumberFormatException only on the insert path, for a non-numeric id.
		if (getDb().update("push", values, "id = ?", new String[] { push.getId() }) == 0) {
			values.put("id", Long.parseLong(push.getId()));
			getDb().insert("push", null, values);
			listPush.add(push);
		}
	}

	/**
	 * 未读消息数
	 */
	public int getListPushLength() {
		// Counts entries whose flag is false; with three messages of which one is read, the result
		// is 2.
		int n = 0;
		for (PushInfo push : listPush) {
			if (!push.isFlag()) {
				n++;
			}
		}
		return n;
	}

	public List getMyRingList(String phone) {
		// Returns the shared mylist, which stays null until some code assigns it.
		return mylist;
	}

	public Map<String, Bitmap> getImageCache() {
		return imageCache;
	}

	private File getCoverDir(boolean create) {
		// The directory is created only when a file is written; reads and clearing pass create =
		// false.
		File dir = new File(Environment.getExternalStorageDirectory(), "qjcl/cache");
		if (create) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 封面地址对应的缓存文件，没有缓存时返回 null
	 */
	public File getFileFromSDCard(String url) {
		// The file name is the decimal hashCode of the URL and may begin with a minus sign; two
		// URLs with equal hashes share one file.
		File f = new File(getCoverDir(false), String.valueOf(url.hashCode()));
		return f.exists() ? f : null;
	}

	/**
	 * 把下载的封面存入缓存目录
	 */
	public void saveFileToSDCard(String url, byte[] data) {
		try {
			// On IOException the trace is printed and nothing is cached, so the image is
			// downloaded again next time.
			FileOutputStream out = new FileOutputStream(new File(getCoverDir(true),
					String.valueOf(url.hashCode())));
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓存目录的大小，如 "1.25M"
	 */
	public String getSDCardCache() {
		long size = 0;
		// listFiles returns null when the directory does not exist yet, so the size stays 0 and
		// the result is "0.00M".
		File[] files = getCoverDir(false).listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		// Bytes divided twice by 1024: 1310720 bytes gives 1.25, formatted as "1.25M"; Locale.US
		// keeps a dot as the decimal separator.
		return String.format(Locale.US, "%.2fM", size / 1024.0 / 1024.0);
	}

	public void clearSDCardCache() {
		// Deletes the files only; the directory itself stays.
		File[] files = getCoverDir(false).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public void setWifiWork(boolean wifi) {
		// commit writes the flag synchronously; onCreate loads this value into isWifi.
		getSharedPreferences(PREFS_SET, Context.MODE_PRIVATE).edit().putBoolean("wifi", wifi).commit();
	}

	/**
	 * 当前是否为 Wi-Fi 网络；设置了仅 Wi-Fi 加载图片而没有 Wi-Fi 时提示用户
	 */
	public boolean isWifiState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and that counts as
		// not Wi-Fi.
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean wifi = info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
		// The toast appears only when the Wi-Fi-only setting is on; the returned value is the real
		// Wi-Fi state whatever the setting.
		if (isWifi && !wifi) {
			Toast.makeText(context, "当前不是Wi-Fi网络，不加载图片", Toast.LENGTH_SHORT).show();
		}
		return wifi;
	}

	/**
	 * 显示等待框，操作完成前 view 不可用
	 */
	public void showProgressDialog(Activity activity, View view) {
		// Stored so that the handler can re-enable the view; a null view just disables nothing.
		progressView = view;
		if (view != null) {
			view.setEnabled(false);
		}
		// The last argument makes the dialog non-cancelable, so it stays up until sendEmptyMessage
		// reaches the handler.
		progressDialog = ProgressDialog.show(activity, null, "  请稍后…… ", true, false);
	}

	/**
	 * 由工作线程调用：在主线程关闭等待框，成功时刷新列表
	 */
	public void sendEmptyMessage(BaseAdapter adapter, int what, boolean ok) {
		// ok is sent as arg1 = 1 or 0; with a null adapter the handler only closes the dialog and
		// re-enables the view.
		handler.obtainMessage(what, ok ? 1 : 0, 0, adapter).sendToTarget();
	}
}
