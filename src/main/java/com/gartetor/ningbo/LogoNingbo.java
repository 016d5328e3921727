package com.gartetor.ningbo;

import android.content.Intent;

import com.gartetor.ui.Logo;

/**
 * Splash screen that keeps the base redirect extras but targets GarteTorMainActivity.
 */
public class LogoNingbo extends Logo {

	@Override
	protected Intent redirect() {
		Intent intent = super.redirect();
		intent.setClass(this, GarteTorMainActivity.class);
		return intent;
	}
		
}
