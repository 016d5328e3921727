package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;

/**
 * Handles what the main screen was started with: an ISBN scanned outside the app (extra
 * "CaptureIsbn") is looked up at once.
 */
public class MainHandler {
	private Activity activity;

	public MainHandler(Activity activity) {
		this.activity = activity;
	}

	public void getIntentData() {
		String isbn = activity.getIntent().getStringExtra("CaptureIsbn");
		if (isbn != null) {
			Intent intent = new Intent(activity, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			activity.startActivity(intent);
		}
	}

	/**
	 * Returns true when the result belongs to a request of this handler; the lookup it starts
	 * asks for none, so every result goes on to the home fragment.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
