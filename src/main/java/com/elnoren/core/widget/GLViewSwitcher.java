/*
 * Keeps any number of children and makes exactly one visible. show hides every other child and
 * fades the chosen one in over 250 ms; showNext and showPrevious behave the same and always return
 * true.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * Shows one of its views at a time, fading the shown one in. A view given to showNext or
 * showPrevious becomes a child the first time.
 */
public class GLViewSwitcher extends FrameLayout {

	public GLViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows v after the current view; true when shown. */
	public boolean showNext(View v) {
		return show(v);
	}

	/** Shows v before the current view; true when shown. */
	public boolean showPrevious(View v) {
		return show(v);
	}

	private boolean show(View v) {
		if (v.getParent() != this)
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != v)
				child.setVisibility(View.GONE);
		}
		// The fade runs only when the view was not already visible, so showing the current view
		// again does not flash it.
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
			Animation a = new AlphaAnimation(0, 1);
			a.setDuration(250);
			v.startAnimation(a);
		}
		return true;
	}

	/** The switch holds no surface, so there is nothing to resume. */
	public void onResume() {
	}

	/** The switch holds no surface, so there is nothing to pause. */
	public void onPause() {
	}
}
