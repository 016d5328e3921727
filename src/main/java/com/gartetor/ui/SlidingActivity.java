/*
 * A FragmentActivity whose content view is wrapped in a SlidingMenu. The menu frame holds a
 * MenuFragment. Subclasses call setContentView as usual, and the wrapping happens in the
 * overrides. super.onCreate must run first, because it creates the menu.
 */
package com.gartetor.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.superlib.R;

/**
 * An activity whose content lies over a sliding menu; the menu holds the MenuFragment.
 */
public class SlidingActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu must exist before setContentView. A subclass that sets its layout before
		// calling super.onCreate would reach a null menu.
		slidingMenu = new SlidingMenu(this);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.menu_frame);
		slidingMenu.setMenu(menuFrame);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The resource is inflated without a parent and handed to the View overload, so both
		// overloads wrap the content the same way.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		// The given view becomes the menu's content, and the SlidingMenu itself becomes the
		// Activity's content view.
		slidingMenu.setContent(view);
		super.setContentView(slidingMenu);
		// Each call puts a new MenuFragment into the frame in place of the previous one.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * The name suggests the support library, but this returns the platform ActionBar from
	 * getActionBar.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
