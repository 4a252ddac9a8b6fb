/*
 * Stand-in for the afinal library's FinalHttp: a blocking GET, and a blocking and an asynchronous
 * form POST, over java.net.HttpURLConnection.
 */
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final int TIMEOUT = 15000;

	/** HTTP GET of url with the parameters; the body, or null on any failure. */
	public Object getSync(String url, AjaxParams params) {
		try {
			String query = params == null ? "" : params.getParamString();
			return request(query.length() == 0 ? url : url + "?" + query, null);
		} catch (IOException e) {
			return null;
		}
	}

	/** HTTP POST of the parameters as a form; the body, or null on any failure. */
	public Object postSync(String url, AjaxParams params) {
		try {
			return request(url, params == null ? "" : params.getParamString());
		} catch (IOException e) {
			return null;
		}
	}

	/** HTTP POST of the parameters as a form, in a worker thread. */
	public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
		// Callbacks run on this worker thread, unlike afinal, which delivers them on the main
		// thread.
		new Thread(new Runnable() {
			public void run() {
				callBack.onStart();
				try {
					callBack.onSuccess(request(url, params.getParamString()));
				} catch (IOException e) {
					callBack.onFailure(e, e.getMessage());
				}
			}
		}).start();
	}

	private String request(String url, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
