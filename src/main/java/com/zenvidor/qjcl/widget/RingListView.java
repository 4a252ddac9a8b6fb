/*
 * A ListView with a pull-to-refresh header inflated from R.layout.head and hidden by a negative
 * top padding equal to its measured height. Touch handling follows a drag from the top of the list
 * through the states DONE, PULL, RELEASE and REFRESHING, and lifting the finger in RELEASE calls
 * onRefresh once. onRefreshComplete returns to DONE; until the caller calls it, the header stays
 * open and further pulls are ignored.
 */
package com.zenvidor.qjcl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvidor.qjcl.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的铃音列表：在列表顶部下拉超过表头高度后松开，调用一次 onRefresh
 */
public class RingListView extends ListView {
	/**
	 * Drag states: PULL and RELEASE while the header is partly or fully shown, and REFRESHING
	 * blocks new pulls until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与表头露出距离的比例
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * True while a drag that began with the list at its top is being followed; startY is where it
	 * began.
	 */
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED so that its height is known before layout, which the hiding
		// padding needs.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// false makes the header row not selectable.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is followed only when the header row, position 0, is visible.
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下时事件可能交给了某一行，此时从第一次移动开始记录
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = event.getY();
			}
			// Ignored while refreshing, so a second pull cannot start another refresh.
			if (recording && state != REFRESHING) {
				// Half the finger movement shows as header. With headHeight 60, a 150 px drag
				// gives 75, which is RELEASE with a padding of +15; an 80 px drag gives 40, which
				// is PULL with a padding of -20.
				float pulled = (event.getY() - startY) / RATIO;
				// Dragging back above the start changes nothing: the header keeps its last padding
				// and state.
				if (pulled > 0) {
					headView.setPadding(0, (int) pulled - headHeight, 0, 0);
					state = pulled >= headHeight ? RELEASE : PULL;
					tipsTextView.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Only RELEASE starts a refresh; PULL collapses the header, and DONE or REFRESHING
			// stay as they are.
			if (state == RELEASE) {
				state = REFRESHING;
				headView.setPadding(0, 0, 0, 0);
				arrowImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText("正在刷新...");
				// Without a listener the header stays in the refreshing state until
				// onRefreshComplete is called.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = DONE;
				headView.setPadding(0, -headHeight, 0, 0);
			}
			break;
		}
		// The list's own handling always gets the event too, so scrolling and row clicks keep
		// working.
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新结束：收起表头，显示更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		headView.setPadding(0, -headHeight, 0, 0);
		arrowImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText("下拉刷新");
		// Uses the device's default locale and time zone.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}
}
