/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: a small working replacement with the members the app calls. The menu lies behind the
 * content; showing it slides the content aside by the menu's width.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	private int mode = LEFT;
	private View menu;
	private View content;
	private boolean menuShowing;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (menu != null)
			((LayoutParams) menu.getLayoutParams()).gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
	}

	/**
	 * The menu takes four fifths of the width, at the side the mode names.
	 */
	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		// The library takes this width from the caller's behind offset instead.
		int width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT, mode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
		addView(menu, 0, params);
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}

	public View getMenu() {
		return menu;
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menu == null || menuShowing)
			return;
		menuShowing = true;
		menu.setVisibility(VISIBLE);
		int width = menu.getLayoutParams().width;
		// Moves at once, with no slide or drag, and onOpened fires at once; the library animates
		// and reports the open after the slide.
		content.setTranslationX(mode == LEFT ? width : -width);
		if (onOpenedListener != null)
			onOpenedListener.onOpened();
	}

	public void showContent() {
		if (!menuShowing)
			return;
		menuShowing = false;
		content.setTranslationX(0);
		menu.setVisibility(INVISIBLE);
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}
}
