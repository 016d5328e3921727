package com.zenrolio.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: Robolectric's own shadow of ActivityGroup replaces its methods.
 * This empty shadow lets the framework's ActivityGroup and LocalActivityManager run, so that a
 * group's child screens start and show inside it.
 */
@Implements(ActivityGroup.class)
public class PassThroughActivityGroup extends GroupChildActivity {
}
