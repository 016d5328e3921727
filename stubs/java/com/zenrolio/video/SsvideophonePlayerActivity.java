// Stand-in for the vendor's phone video player screen (SSVideo streaming player over a native
// library not available here). It shows which video it was asked to play and plays nothing.
package com.zenrolio.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;

/**
 * Extras: "playListBean" (the SSVideoPlayListBean to play) and "videoType" (3 for phone).
 */
public class SsvideophonePlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SSVideoPlayListBean bean = (SSVideoPlayListBean) getIntent().getSerializableExtra("playListBean");
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("Video player not available\n" + (bean != null ? bean.getStrVideoFileName() : ""));
		setContentView(tv);
	}
}
