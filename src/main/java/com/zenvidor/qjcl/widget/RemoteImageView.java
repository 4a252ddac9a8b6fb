/*
 * An ImageView that shows the default image and then looks for the URL first in the application's
 * memory cache, then in the cover file, and finally downloads it on a new thread. A download
 * writes both caches and then posts the bitmap to the main thread. The latest URL is kept in a
 * field and checked before showing, so a reused list row ignores a download for an older URL. The
 * view needs ImusicApplication.getInstance to be set already.
 */
package com.zenvidor.qjcl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvidor.qjcl.ImusicApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * 显示网络图片：先显示默认图，再依次从内存缓存、缓存文件或网络取得封面
 */
public class RemoteImageView extends ImageView {
	private int defaultImage;
	private String url;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
		setImageResource(resId);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, -1, null);
	}

	/**
	 * 列表中的行可能被复用：下载完成时若本视图已换了地址，不再显示旧图
	 */
	public void setImageUrl(final String url, int position, ListView listView) {
		// Recorded before any early return, so any pending download for an older URL is discarded
		// when it finishes.
		this.url = url;
		// With no default image set, the previous image stays until the new one arrives.
		if (defaultImage != 0) {
			setImageResource(defaultImage);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		final ImusicApplication app = ImusicApplication.getInstance();
		Bitmap bmp = app.getImageCache().get(url);
		File f = app.getFileFromSDCard(url);
		// The file is decoded only on a memory miss, and the result goes into the memory cache so
		// later calls skip the file.
		if (bmp == null && f != null) {
			bmp = BitmapFactory.decodeFile(f.getPath());
			if (bmp != null) {
				app.getImageCache().put(url, bmp);
			}
		}
		if (bmp != null) {
			setImageBitmap(bmp);
			return;
		}
		// 仅在 Wi-Fi 下加载图片
		NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With the Wi-Fi-only setting on and no Wi-Fi network, nothing is downloaded and the
		// default image stays; images already cached were shown above.
		if (ImusicApplication.isWifi
				&& (info == null || info.getType() != ConnectivityManager.TYPE_WIFI)) {
			return;
		}
		// One thread per uncached request; the same URL in two views is downloaded twice.
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// read returns -1 at end of stream; the loop copies the data in chunks of up
					// to 4096 bytes.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					byte[] data = out.toByteArray();
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Data that does not decode is cached neither on disk nor in memory, so the
					// next call tries again.
					if (bitmap == null) {
						return;
					}
					app.saveFileToSDCard(url, data);
					app.getImageCache().put(url, bitmap);
					post(new Runnable() {
						public void run() {
							// post runs on the main thread; the bitmap is shown only if this view
							// still wants the same URL.
							if (url.equals(RemoteImageView.this.url)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
