package com.zenrolio.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part, not the app's: Robolectric's own shadow of TabHost only records the tabs added.
 * This empty shadow lets the framework's TabHost make the tab buttons and start each tab's screen.
 */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {

	/** The host's part: the framework's TabSpec keeps its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class PassThroughTabSpec {
	}
}
