/*
 * Drives a ViewPager from an ordered list of PagerSpec pages, each with an optional indicator view
 * and a fragment. addPager appends a spec, makes its indicator click jump to that page and
 * refreshes the adapter. The adapter adds, attaches and detaches fragments in one transaction per
 * pager update. Every page change updates the indicators' selected state and is passed on to the
 * optional listener. setDefaultPager must come before the matching addPager, since the jump
 * happens as that page is added.
 */
package com.android.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pages of fragments that swipe, with a strip of indicators, like a TabHost for fragments. Its
 * children are the indicator strip (a ViewGroup with the id android:id/tabs, anywhere inside) and
 * a ViewPager with the id android:id/tabcontent. Pages are added with addPager and removed all at
 * once with clearAllPagers.
 */
public class FragmentPagerHost extends LinearLayout {

	/**
	 * One page: its tag, indicator and fragment.
	 */
	public class PagerSpec {
		private final String tag;
		/**
		 * Unique per host and part of the fragment tag, so pages sharing a tag still get distinct
		 * fragment tags. For example, tag news on the first and fourth spec made gives news#0 and
		 * news#3.
		 */
		private final long itemId;
		private View indicator;
		private Fragment content;

		private PagerSpec(String tag) {
			this.tag = tag;
			this.itemId = nextItemId++;
		}

		public PagerSpec setIndicator(View indicator) {
			this.indicator = indicator;
			return this;
		}

		public PagerSpec setContent(Fragment content) {
			this.content = content;
			return this;
		}
	}

	private ViewGroup pagerWidget;
	private ViewPager viewPager;
	private final ArrayList<PagerSpec> specs = new ArrayList<PagerSpec>();
	private ViewPager.OnPageChangeListener onPagerChangedListener;
	private long nextItemId;
	private int defaultPager = -1;
	private PagerAdapter adapter;

	public FragmentPagerHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		pagerWidget = (ViewGroup) findViewById(android.R.id.tabs);
		viewPager = (ViewPager) findViewById(android.R.id.tabcontent);
		adapter = new Adapter(((FragmentActivity) getContext()).getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Wraps the outside listener, so indicator selection follows swipes whatever listener is
		// set.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectIndicator(position);
				if (onPagerChangedListener != null) {
					onPagerChangedListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPagerChangedListener != null) {
					onPagerChangedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPagerChangedListener != null) {
					onPagerChangedListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public PagerSpec newPagerSpec(String tag) {
		return new PagerSpec(tag);
	}

	public void addPager(PagerSpec spec) {
		addPager(spec, false);
	}

	/**
	 * Adds a page; a page with hideIndicator (such as an edge page) gets no indicator in the strip.
	 */
	public void addPager(PagerSpec spec, boolean hideIndicator) {
		// Taken before the spec is added, so the indicator's click always jumps to this page's own
		// position.
		final int index = specs.size();
		specs.add(spec);
		if (spec.indicator != null) {
			spec.indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPager(index);
				}
			});
			// A hidden indicator still sits in the strip and still gets its selected state; pages
			// without an indicator add nothing to the strip.
			spec.indicator.setVisibility(hideIndicator ? GONE : VISIBLE);
			pagerWidget.addView(spec.indicator);
		}
		adapter.notifyDataSetChanged();
		// Only the exact default index triggers the jump as pages are added in order, so a default
		// of -1 or beyond the last page never does.
		if (index == defaultPager) {
			setCurrentPager(index);
		}
	}

	public int getPagerCount() {
		return specs.size();
	}

	public void setCurrentPager(int index) {
		viewPager.setCurrentItem(index, false);
		selectIndicator(index);
	}

	void setDefaultPager(int index) {
		defaultPager = index;
	}

	/**
	 * Removes every page and its fragment.
	 */
	public void clearAllPagers() {
		FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (PagerSpec spec : specs) {
			// Only fragments the manager holds are removed; a page the pager never showed has
			// nothing to remove.
			if (spec.content != null && (spec.content.isAdded() || spec.content.isDetached())) {
				ft.remove(spec.content);
			}
		}
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		specs.clear();
		pagerWidget.removeAllViews();
		// The old specs are no longer in specs, so destroyItem skips detaching their fragments,
		// which are already removed.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The strip that holds the indicators.
	 */
	public ViewGroup getPagerWidget() {
		return pagerWidget;
	}

	public void setOnPagerChangedListener(ViewPager.OnPageChangeListener listener) {
		this.onPagerChangedListener = listener;
	}

	private void selectIndicator(int position) {
		for (int i = 0; i < specs.size(); i++) {
			View indicator = specs.get(i).indicator;
			if (indicator != null) {
				indicator.setSelected(i == position);
			}
		}
	}

	/**
	 * Keeps each page's own fragment: a page that leaves the pager's range is detached, one that
	 * comes back attached again.
	 */
	private class Adapter extends PagerAdapter {
		private final FragmentManager fm;
		/**
		 * One open transaction gathers every add, attach and detach of a single pager update;
		 * finishUpdate commits it and resets it to null.
		 */
		private FragmentTransaction transaction;

		Adapter(FragmentManager fm) {
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return specs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (transaction == null) {
				transaction = fm.beginTransaction();
			}
			PagerSpec spec = specs.get(position);
			// A page seen before comes back by attach and keeps its fragment instance. A first
			// visit adds the fragment to the pager's container with the tag tag#itemId.
			if (spec.content.isDetached()) {
				transaction.attach(spec.content);
			} else {
				transaction.add(container.getId(), spec.content, spec.tag + "#" + spec.itemId);
			}
			return spec;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PagerSpec spec = (PagerSpec) object;
			// Skips specs already cleared by clearAllPagers and fragments that are already
			// detached.
			if (specs.contains(spec) && !spec.content.isDetached()) {
				if (transaction == null) {
					transaction = fm.beginTransaction();
				}
				transaction.detach(spec.content);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// State loss is allowed, so an update after the activity saved its state does not
				// throw. executePendingTransactions creates the fragments' views before
				// isViewFromObject compares them.
				transaction.commitAllowingStateLoss();
				transaction = null;
				fm.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the spec, and its view is the fragment's root view.
			return ((PagerSpec) object).content.getView() == view;
		}

		@Override
		public int getItemPosition(Object object) {
			int index = specs.indexOf(object);
			return index < 0 ? POSITION_NONE : index;
		}
	}
}
