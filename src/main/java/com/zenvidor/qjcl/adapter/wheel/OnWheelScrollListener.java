/*
 * Callback pair that reports when a WheelView starts and when it finishes scrolling.
 */
package com.zenvidor.qjcl.adapter.wheel;

public interface OnWheelScrollListener {
	public void onScrollingStarted(WheelView wheel);
	public void onScrollingFinished(WheelView wheel);
}
