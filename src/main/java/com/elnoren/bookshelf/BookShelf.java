/*
 * Hosts the shelf's screens as child activities inside one ViewAnimator. switchActivity starts a
 * child through the local activity manager, adds its window's decor view as the last child and
 * pushes its id, so the id stack and the animator's children grow together. back pops both
 * together and never removes the first screen; on the first screen it finishes the host instead.
 * The system Back key goes to the shown child, which decides whether to call back.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ViewAnimator;

import com.zenrolio.R;
import com.zenrolio.ui.IHostActivity;

import java.util.Stack;

/**
 * The book shelf as the GarteTor applications open it (ConstantModule.BookShelfAction, which is
 * also their HostActivityAction, the download notification's target): the host of the shelf's
 * screens, like the older tab hosts. It shows com.zenrolio.bookshelf.BookShelf first and the
 * screens the shelf switches to (recent books) above it; Back on the first screen leaves.
 */
public class BookShelf extends ActivityGroup implements IHostActivity {
	private ViewAnimator container;
	private final Stack<String> idStack = new Stack<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_host);
		container = (ViewAnimator) findViewById(R.id.vaActivityContainer);
		Intent intent = new Intent(this, com.zenrolio.bookshelf.BookShelf.class);
		// The extras of the intent that opened this host are passed on to the first screen.
		intent.putExtras(getIntent());
		switchActivity("com.elnoren.bookshelf.BookShelf", intent);
	}

	@Override
	public void switchActivity(String activityId, Intent intent) {
		Window window = getLocalActivityManager().startActivity(activityId, intent);
		// When the manager gives no window, nothing is added or pushed, so the id stack stays in
		// step with the shown views.
		if (window == null)
			return;
		container.addView(window.getDecorView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setDisplayedChild(container.getChildCount() - 1);
		idStack.push(activityId);
	}

	@Override
	public void back() {
		if (idStack.size() <= 1) {
			finish();
			return;
		}
		container.removeViewAt(container.getChildCount() - 1);
		getLocalActivityManager().destroyActivity(idStack.pop(), true);
		container.setDisplayedChild(container.getChildCount() - 1);
	}

	@Override
	public void backToFirst() {
		while (idStack.size() > 1)
			back();
	}

	/** Back goes to the screen shown, which leaves edit mode or asks this host to go back. */
	@Override
	public void onBackPressed() {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current != null)
			current.onBackPressed();
		else
			finish();
	}
}
