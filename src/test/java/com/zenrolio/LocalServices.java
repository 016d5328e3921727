/*
 * Builds a real instance of the service class with Robolectric and calls its onBind once. It then
 * registers that binder on the shadow application for the action in the app's package, so later
 * bindService calls for such an intent connect to that one instance.
 */
package com.zenrolio;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Robolectric binds no local service by itself: a test creates each and registers its binder. */
public class LocalServices {

	/** The service of the type answers a bind to the action, as the app's own services do. */
	public static void bind(Class<? extends Service> type, String action) {
		Application app = RuntimeEnvironment.getApplication();
		Service service = Robolectric.buildService(type).create().get();
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
				service.onBind(intent));
	}
}
