/*
 * Looks up pager_host lazily on first use and caches it, so getPagerHost and setDefaultPager must
 * come after the content view is set.
 */
package com.android.common.widget;

import android.support.v4.app.FragmentActivity;

import com.zenrolio.R;

/**
 * A screen whose content holds a FragmentPagerHost with the id pager_host, the way a TabActivity
 * holds a TabHost.
 */
public class FragmentPagerActivity extends FragmentActivity {
	private FragmentPagerHost pagerHost;

	public FragmentPagerHost getPagerHost() {
		if (pagerHost == null) {
			pagerHost = (FragmentPagerHost) findViewById(R.id.pager_host);
		}
		return pagerHost;
	}

	/**
	 * The page that is shown when it is added.
	 */
	public void setDefaultPager(int index) {
		getPagerHost().setDefaultPager(index);
	}
}
