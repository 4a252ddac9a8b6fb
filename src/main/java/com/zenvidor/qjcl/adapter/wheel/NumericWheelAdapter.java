/*
 * Supplies the integers from minValue to maxValue inclusive, as strings, to a wheel.
 */
package com.zenvidor.qjcl.adapter.wheel;

/**
 * 从 min 到 max 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		// Inclusive count: 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		// An index outside the range gives null; WheelView skips those rows above the first item
		// and below the last.
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(minValue + index);
		}
		return null;
	}

	public int getMaximumLength() {
		// The width in digits of maxValue only; for example 59 gives 2.
		return String.valueOf(maxValue).length();
	}
}
