/*
 * Bundles an Intent with the two animation resources to apply when it starts, so a start can be
 * put off and later replayed as it was meant.
 */
package com.gartetor.ui;

import android.content.Intent;

/**
 * An intent to start, with the enter and exit animations of the switch.
 */
public class ActivityIntent {
	private Intent intent;
	/**
	 * These are animation resource ids, passed to overridePendingTransition together with
	 * enterAnim.
	 */
	private int enterAnim;
	private int exitAnim;

	public ActivityIntent(Intent intent, int enterAnim, int exitAnim) {
		this.intent = intent;
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getEnterAnim() {
		return enterAnim;
	}

	public int getExitAnim() {
		return exitAnim;
	}
}
