/*
 * Callback that receives a WheelView together with its old and new values when that value changes.
 */
package com.zenvidor.qjcl.adapter.wheel;

public interface OnWheelChangedListener {
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
