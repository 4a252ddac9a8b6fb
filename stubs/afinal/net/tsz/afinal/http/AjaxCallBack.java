/*
 * Stand-in for the afinal library's AjaxCallBack: the callbacks of an asynchronous request.
 */
package net.tsz.afinal.http;

public class AjaxCallBack {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(Object t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
