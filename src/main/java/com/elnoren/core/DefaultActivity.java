/*
 * Provides a base activity, injected by RoboActivity, with short view lookup and inflate helpers.
 */
package com.elnoren.core;

import android.view.View;

import roboguice.activity.RoboActivity;

/**
 * Base activity of the modules: an Activity whose @Inject members the application's injector
 * fills.
 */
public class DefaultActivity extends RoboActivity {

	/** The view of that id in this activity's content. */
	protected View view(int id) {
		return findViewById(id);
	}

	/** The view of that id under parent. */
	protected View view(View parent, int id) {
		return parent.findViewById(id);
	}

	/** Inflates a layout with no parent. */
	protected View create(int layoutId) {
		// With no parent, the root's layout_ attributes are not applied until the view is added
		// somewhere.
		return getLayoutInflater().inflate(layoutId, null);
	}
}
