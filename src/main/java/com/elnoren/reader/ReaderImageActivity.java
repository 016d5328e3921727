/*
 * Builds a full-screen image view in code, black behind and scaled to fit the centre. Any tap on
 * it finishes the activity.
 */
package com.elnoren.reader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * The screen of an image inside an e-book, over the whole screen; a tap closes it. The reader
 * starts it without the image (it does not pass it), so it shows an empty dark screen.
 */
public class ReaderImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view is the whole content, so a tap anywhere on the screen reaches this listener.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);
	}
}
