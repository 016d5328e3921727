/*
 * Drives the shelf screen under Robolectric. open() builds and sets up the ActivityGroup host,
 * takes the host's current child as the BookShelf, and lays it out. layout() idles the main
 * looper, forces the decor view to 480 by 800 pixels, then idles again. bookView() and text() both
 * lay out first, then walk the view tree depth first and return the first shown match, or null.
 */
package com.zenrolio.bookshelf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the shelf in its host (com.elnoren.bookshelf.BookShelf, an ActivityGroup), as the program
 * does, and finds the views shown.
 */
public class ShelfScreen {

	public static BookShelf open() {
		// setup() takes the host through create, start, post-create, resume and visible, so the
		// group has started its child by the time getCurrentActivity() is read.
		ActivityGroup host = Robolectric.buildActivity(com.elnoren.bookshelf.BookShelf.class,
				new Intent(RuntimeEnvironment.getApplication(), com.elnoren.bookshelf.BookShelf.class)).setup().get();
		// The cast throws ClassCastException if the host's current child is anything other than a
		// BookShelf.
		BookShelf shelf = (BookShelf) host.getCurrentActivity();
		layout(shelf);
		return shelf;
	}

	/** Lays the screen out, so that the shelf's grid makes its book views. */
	public static void layout(Activity activity) {
		// The first idle runs messages posted during startup so the views exist before measuring;
		// the second idle runs whatever the layout pass posted.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs fix the decor view at 480 by 800 whatever its content asks for, so every
		// test lays out on the same screen size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown book view of the book ssid, or null. */
	public static BookView bookView(Activity activity, int ssid) {
		layout(activity);
		return find(activity.getWindow().getDecorView(), ssid);
	}

	/**
	 * The search is pre-order: a match returns before its children are visited, and siblings go in
	 * child order, so the earliest shown view in the tree wins when two share an ssid. isShown()
	 * skips views that are hidden themselves or sit under a hidden ancestor.
	 */
	private static BookView find(View view, int ssid) {
		if (view instanceof BookView && view.isShown() && ((BookView) view).getBook().ssid == ssid)
			return (BookView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				BookView found = find(group.getChildAt(i), ssid);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The shown text view (a button, an editor...) that reads text, or null. */
	public static TextView text(Activity activity, String text) {
		layout(activity);
		return findText(activity.getWindow().getDecorView(), text);
	}

	private static TextView findText(View view, String text) {
		// This is an exact match via equals on the full text, so partial or differently cased text
		// gives null, and a null text argument throws.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
