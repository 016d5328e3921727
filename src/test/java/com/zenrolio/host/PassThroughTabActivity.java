package com.zenrolio.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: Robolectric's own shadow of TabActivity makes a TabHost of its
 * own. This empty shadow lets the framework's TabActivity find the TabHost of its layout.
 */
@Implements(TabActivity.class)
public class PassThroughTabActivity extends PassThroughActivityGroup {
}
