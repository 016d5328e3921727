/*
 * Stand-in for the zxing barcode scanner screen (CaptureActivity), which needs a camera and is
 * not served: it only says that no scanner is available. It scans nothing; a test gives the
 * scan result to the caller itself.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("Barcode scanner not available");
		setContentView(tv);
		// Only result here; zxing's gives RESULT_OK with the scan.
		setResult(RESULT_CANCELED);
	}
}
