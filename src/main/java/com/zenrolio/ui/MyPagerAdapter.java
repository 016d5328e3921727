/*
 * Hands the ViewPager the views it was given. A view is added to the container when its page is
 * needed and removed when the page is dropped, and the view itself serves as the page's key
 * object.
 */
package com.zenrolio.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a ViewPager made from ready views, one view a page.
 */
public class MyPagerAdapter extends PagerAdapter {

	private ArrayList<View> pageList;

	public MyPagerAdapter(ArrayList<View> pageList) {
		// The list is held, not copied, so after changing it the caller must call
		// notifyDataSetChanged.
		this.pageList = pageList;
	}

	@Override
	public int getCount() {
		return pageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity is the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// pages are rebuilt with the data, so none keeps its place
		return POSITION_NONE;
	}
}
