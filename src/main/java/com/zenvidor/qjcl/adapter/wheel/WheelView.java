/*
 * Draws five rows of a WheelAdapter centred on currentItem, with the middle row on a shaded band.
 * Vertical drags move currentItem by whole row heights through setCurrentItem. setCurrentItem
 * notifies the changing listeners with the old and new index, while the scrolling listeners hear
 * only when a touch starts and ends. Move events read the adapter without checking it, so
 * setAdapter must be called before the user can drag.
 */
package com.zenvidor.qjcl.adapter.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及上下各两项，上下拖动改变当前项
 */
public class WheelView extends View {
	/**
	 * An odd count gives a middle row: VISIBLE_ITEMS / 2 = 2 rows above it and 2 below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private String label;
	private int currentItem;
	private int itemHeight;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 36 dp per row in pixels; at density 2 a row is 72 px, which makes the view 360 px tall.
		itemHeight = (int) (36 * density);
		paint.setTextSize(20 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// An unchanged index or one out of range is ignored without notice, so listeners hear only
		// real changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always five rows, whatever heightMeasureSpec asks for.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				itemHeight * VISIBLE_ITEMS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float x = getWidth() / 2f;
		paint.setColor(Color.rgb(0xF0, 0xF1, 0xF1));
		// The shaded band covers the middle row, from 2 to 3 row heights down.
		canvas.drawRect(0, itemHeight * 2, getWidth(), itemHeight * 3, paint);
		// i runs from -2 to 2; with currentItem 0 the indices -2 and -1 give null and are skipped,
		// leaving the top two rows empty.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String item = adapter.getItem(currentItem + i);
			if (item == null) {
				continue;
			}
			if (i == 0 && label != null) {
				item = item + " " + label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i sits at slot i + 2, and the baseline is 0.7 of a row below that slot's top,
			// which keeps the text inside the row.
			canvas.drawText(item, x, itemHeight * (i + VISIBLE_ITEMS / 2) + itemHeight * 0.7f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 向上拖动一项的高度，选中下一项
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				// Clamped to 0 through count - 1, so a fast drag past either end stops at the
				// first or last item.
				int index = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
				setCurrentItem(index);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Consumes every event, which keeps the move and up events coming to this view.
		return true;
	}
}
