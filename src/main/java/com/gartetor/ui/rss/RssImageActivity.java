/*
 * Full-screen picture viewer. The shared ImageLoader fetches the url into the image view, and its
 * listener hides the progress view on either outcome, adding a toast on failure.
 */
package com.gartetor.ui.rss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.superlib.R;

/**
 * Shows one picture of a web page (extra "imgUrl") on the whole screen; a tap closes it.
 */
public class RssImageActivity extends Activity {

	private View pbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_image);
		pbWait = findViewById(R.id.pbRssImage);
		ImageView ivImage = (ImageView) findViewById(R.id.ivRssImage);
		ivImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra gives a null url, which is passed to the loader as it is.
		String imgUrl = getIntent().getStringExtra("imgUrl");
		ImageLoader.getInstance().displayImage(imgUrl, ivImage, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pbWait.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				pbWait.setVisibility(View.GONE);
				Toast.makeText(RssImageActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Overridden so every way of closing, the tap or the back key, gets the fade-out transition;
	 * the transition call must follow super.finish to apply to this close.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}
}
