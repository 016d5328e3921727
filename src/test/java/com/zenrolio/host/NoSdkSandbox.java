/*
 * Replaces the static sandbox check with a constant false, so no activity start reaches the null
 * system context and every started activity is handled as an ordinary one.
 */
package com.zenrolio.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: SDK 35 asks SdkSandboxActivityAuthority whether each activity
 * started belongs to the SDK sandbox, with a system context that Robolectric leaves null when an
 * ActivityGroup starts a child. No screen of this app runs in the SDK sandbox.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
