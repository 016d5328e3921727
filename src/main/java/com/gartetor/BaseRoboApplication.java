/*
 * Keeps a static reference to itself and a list of live activities, which lifecycle callbacks
 * registered in onCreate fill and empty, so exit can finish them all.
 */
package com.gartetor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zenrolio.SuperlibRoboApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The application of the module generation: the older application with its injector modules,
 * plus the open activities, which exit() closes.
 */
public class BaseRoboApplication extends SuperlibRoboApplication {
	private static BaseRoboApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	/** The running application, for modules that keep no Context of their own. */
	public static BaseRoboApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate so anything that base call reaches can already use
		// getInstance.
		instance = this;
		super.onCreate();
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Only creation and destruction matter for the list; the other callbacks are
				// empty.
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {}

			@Override
			public void onActivityResumed(Activity activity) {}

			@Override
			public void onActivityPaused(Activity activity) {}

			@Override
			public void onActivityStopped(Activity activity) {}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	public Context getContext() {
		// Returns the application context, not this object.
		return getApplicationContext();
	}

	/**
	 * Finishes every activity of the app that is still open.
	 */
	public void exit() {
		// Loops over a copy, so removals by the destroyed callback can't disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
