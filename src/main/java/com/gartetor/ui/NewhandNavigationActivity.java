/*
 * Shows the beginner guide layout. Its start button closes the screen.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.superlib.R;

/**
 * The guide shown once above the main screen after a major version change.
 */
public class NewhandNavigationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newhand_navigation);
		// Finishing returns to whatever screen lies below the guide.
		findViewById(R.id.btnNewhandStart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
