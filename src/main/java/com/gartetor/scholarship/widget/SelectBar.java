/*
 * Makes every child of the bar's single container child tappable and keeps one of them selected. A
 * tap calls the listener's OnClick first; moveTo then moves the selected state, plays a fade-in on
 * the item and posts moveAnimationOver after the same 200 ms. initSelectedItem runs moveTo without
 * OnClick.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling bar of channel items: the children of its one child. A tap selects
 * an item: the listener's OnClick runs at once, and moveAnimationOver once the item's highlight
 * animation has had its time.
 */
public class SelectBar extends HorizontalScrollView {
	/**
	 * Milliseconds, used both for the fade and for the delay before moveAnimationOver.
	 */
	private static final long MOVE_DURATION = 200;
	private SelectedViewOnClickListener selectedViewOnClickListener;
	private View selectedView;

	public interface SelectedViewOnClickListener {
		void OnClick(View view);

		void moveAnimationOver();
	}

	public SelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Expects the first child to be a ViewGroup whose children are the items.
		ViewGroup items = (ViewGroup) getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			items.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (selectedViewOnClickListener != null) {
						selectedViewOnClickListener.OnClick(v);
					}
					moveTo(v);
				}
			});
		}
		if (items.getChildCount() > 0) {
			// The first item starts selected, with no animation and no callbacks.
			selectedView = items.getChildAt(0);
			selectedView.setSelected(true);
		}
	}

	public void setSelectedViewOnClickListener(SelectedViewOnClickListener listener) {
		this.selectedViewOnClickListener = listener;
	}

	/** Selects the item at index as a tap does, without calling OnClick. */
	public void initSelectedItem(int index) {
		View item = ((ViewGroup) getChildAt(0)).getChildAt(index);
		// getChildAt returns null for an index out of range, and such calls are ignored.
		if (item != null) {
			moveTo(item);
		}
	}

	private void moveTo(View item) {
		if (selectedView != null) {
			// Clears the previous item so only one item is selected at a time.
			selectedView.setSelected(false);
		}
		selectedView = item;
		item.setSelected(true);
		Animation anim = new AlphaAnimation(0.4f, 1.0f);
		anim.setDuration(MOVE_DURATION);
		item.startAnimation(anim);
		// Every call posts its own callback, so quick repeated taps give one moveAnimationOver
		// each.
		postDelayed(new Runnable() {
			public void run() {
				// The listener is read when the callback runs, so one removed in the meantime is
				// not called.
				if (selectedViewOnClickListener != null) {
					selectedViewOnClickListener.moveAnimationOver();
				}
			}
		}, MOVE_DURATION);
	}
}
