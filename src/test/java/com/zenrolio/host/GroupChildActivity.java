/*
 * Shadows every Activity so that getParent() can report the parent the framework recorded, which
 * is what makes group and tab children see their host.
 */
package com.zenrolio.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, not the app's: Robolectric's own shadow of Activity answers getParent() only
 * with a parent that a test sets. This one answers the parent that the framework gave the activity
 * when an ActivityGroup or a TabActivity started it.
 */
@Implements(Activity.class)
public class GroupChildActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// A parent set by a test wins; the mParent field is read only when that is null, and it
		// may still be null for a top-level activity.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
