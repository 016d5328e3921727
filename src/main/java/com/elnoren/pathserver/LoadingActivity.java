/*
 * Base screen for blocking work: subclasses must call loading() themselves, as PathRequestActivity
 * does from onCreate, and implement process, which may fill the result intent and returns the
 * result code.
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.os.Bundle;

import com.zenrolio.R;

import roboguice.activity.RoboActivity;

/**
 * Shows a loading screen while process() runs on a worker thread, then finishes with the result
 * code process() returned and the response intent it filled in.
 */
public abstract class LoadingActivity extends RoboActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pathserver_loading);
	}

	/**
	 * Starts process() on a worker thread.
	 */
	protected void loading() {
		// Created here and filled on the worker; the UI thread reads it only after process has
		// returned.
		final Intent response = new Intent();
		new Thread() {
			@Override
			public void run() {
				final int resultCode = process(response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the user already left, the result is dropped instead of finishing a
						// second time.
						if (!isFinishing()) {
							setResult(resultCode, response);
							finish();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The work of the screen, run off the UI thread.
	 * 
	 * @param response
	 *            the result intent handed back to the caller
	 * @return the result code handed back to the caller
	 */
	protected abstract int process(Intent response);
}
