/*
 * Displays the title and message passed in the intent extras; the OK button only finishes the
 * activity.
 */
package com.gartetor.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.superlib.R;

/**
 * Shows a push message (extras "title" and "message") above the app.
 */
public class PushNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras leave the text views empty, since setText shows null as empty text.
		setContentView(R.layout.push_notification);
		((TextView) findViewById(R.id.tvPushTitle)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tvPushMessage)).setText(getIntent().getStringExtra("message"));
		findViewById(R.id.btnPushOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
