/*
 * Main screen whose subscription tab uses NingboSubscriptionFragment and its own item-click
 * handling.
 */
package com.gartetor.ningbo;

import com.gartetor.ui.MainActivity;
import com.gartetor.ui.SubscriptionFragment;

public class GarteTorMainActivity extends MainActivity {

	@Override
	protected SubscriptionFragment getSubscriptionFragment() {
		return NingboSubscriptionFragment.getInstance();
	}

}
