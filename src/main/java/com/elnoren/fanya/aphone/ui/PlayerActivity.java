/*
 * Plays the intent's data URI in a VideoView with standard controls, seeking to the "video"
 * extra's start second once the player is prepared and then starting playback.
 */
package com.elnoren.fanya.aphone.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.VideoBean;

/**
 * Plain stand-in for the vendor's course video player: plays the intent's video address in a
 * VideoView from the "video" extra's start second. It reports no progress to the server.
 */
public class PlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_activity);
		final VideoView videoView = (VideoView) findViewById(R.id.videoView);
		final VideoBean video = (VideoBean) getIntent().getSerializableExtra("video");
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The seek happens here, after preparation; vbegin is in seconds and seekTo takes
				// milliseconds, so 90 becomes 90000. A missing extra or a start of 0 plays from
				// the beginning.
				if (video != null && video.getVbegin() > 0) {
					videoView.seekTo(video.getVbegin() * 1000);
				}
				videoView.start();
			}
		});
		videoView.setVideoURI(getIntent().getData());
	}
}
