/*
 * Overrides setCurrentTab to tell the listener, start an out-animation on the view being left,
 * switch tabs through TabHost and then start an in-animation on the new view. Animation runs only
 * when setOpenAnimation enabled it, an array was set and the index differs from the current tab.
 * Comparing the index with the current tab picks which pair of animations is used.
 */
package com.zenrolio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

/**
 * A TabHost that animates the change of tab and tells a listener whether the tab pressed is the
 * one already shown.
 */
public class AnimationTabHost extends TabHost {

	public interface OnTabSelectListener {
		/**
		 * Called before the tab changes, while the tab being left is still the current one.
		 * 
		 * @param selected true when the tab pressed is the current tab
		 */
		void onTabSelected(boolean selected);
	}

	private boolean openAnimation;
	/**
	 * Needs at least four animation resource ids, ordered as setTabAnimation describes.
	 */
	private int[] tabAnimation;
	private OnTabSelectListener onTabSelectedListener;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	/**
	 * @param animations in and out animation of a move to a later tab, then in and out animation
	 *            of a move to an earlier tab
	 */
	public void setTabAnimation(int[] animations) {
		tabAnimation = animations;
	}

	public void setOnTabSelectedListener(OnTabSelectListener listener) {
		onTabSelectedListener = listener;
	}

	@Override
	public void setCurrentTab(int index) {
		int current = getCurrentTab();
		// current is negative before any tab is shown, so the first selection is not reported.
		// Pressing the current tab is reported with true.
		if (onTabSelectedListener != null && current >= 0)
			onTabSelectedListener.onTabSelected(index == current);
		// Taken before the switch, because afterwards getCurrentView returns the new tab's
		// content.
		View oldView = getCurrentView();
		boolean animate = openAnimation && tabAnimation != null && oldView != null && current >= 0
				&& index != current;
		// For example, going from tab 1 to tab 3 plays [1] on the old view and [0] on the new one;
		// going from tab 1 to tab 0 plays [3] and then [2].
		boolean later = index > current;
		if (animate)
			oldView.startAnimation(AnimationUtils.loadAnimation(getContext(),
					later ? tabAnimation[1] : tabAnimation[3]));
		super.setCurrentTab(index);
		// After the switch, getCurrentView is the new tab's content.
		if (animate && getCurrentView() != null)
			getCurrentView().startAnimation(AnimationUtils.loadAnimation(getContext(),
					later ? tabAnimation[0] : tabAnimation[2]));
	}
}
