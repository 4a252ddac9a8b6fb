/*
 * Pages through a fixed list of views, where each page key is the view itself, so isViewFromObject
 * compares by identity and destroyItem removes the view at the same position.
 */
package com.zenvidor.qjcl.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器
 */
public class HelperAdapter extends PagerAdapter {
	private List<View> views;

	public HelperAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// Returns the added view as the page key, which is what isViewFromObject expects.
		return views.get(position);
	}

	/**
	 * Removes the view by position, matching what instantiateItem added for that position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
}
