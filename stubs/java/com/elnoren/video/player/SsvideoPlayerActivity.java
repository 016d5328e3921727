// Stand-in for the vendor's video player activity (the SSVideo streaming player, a native
// library not available here). It shows what it was asked to play and plays nothing.
package com.elnoren.video.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.video.document.SeriesInfo;

/**
 * Extras: "SeriesInfo" (a SeriesInfo) or "videoListString" (the web app's play list JSON),
 * "videoType", "moduleId".
 */
public class SsvideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String what;
		SeriesInfo seriesInfo = (SeriesInfo) getIntent().getSerializableExtra("SeriesInfo");
		if (seriesInfo != null) {
			what = seriesInfo.getTitle();
		} else {
			what = getIntent().getStringExtra("videoListString");
		}
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("Video player not available\n" + (what != null ? what : ""));
		setContentView(tv);
	}
}
