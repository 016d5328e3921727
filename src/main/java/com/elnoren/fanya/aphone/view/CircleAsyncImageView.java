/*
 * Loads pictures through the universal image loader, with a placeholder for the loading, empty and
 * failed cases and with memory and disc caching, and clips every draw to the largest centered
 * circle.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.AsyncImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An AsyncImageView drawn inside a circle, for user avatars.
 */
public class CircleAsyncImageView extends AsyncImageView {
	private final Path clip = new Path();

	public CircleAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyWebView.closeHardware(this);
	}

	/**
	 * Shows the picture at url, and the placeholder picture while it loads or when it fails.
	 */
	public void setImageUrl(String url, int placeholder) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The radius is half the smaller side: a 100 by 80 view gets a circle of radius 40
		// centered at (50, 40).
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this draw, leaving the canvas as it was for later
		// drawing.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
