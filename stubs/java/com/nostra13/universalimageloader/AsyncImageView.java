/*
 * Stand-in for the AsyncImageView of the vendor's build of Universal Image Loader, which the
 * published universal-image-loader 1.8.6 does not have: a small ImageView that loads its picture
 * through the ImageLoader of 1.8.6 (initialised by the Application).
 */
package com.nostra13.universalimageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the picture at url; null or "" clears the view.
	 */
	public void setImageUrl(String url) {
		if (url == null || url.length() == 0) {
			ImageLoader.getInstance().cancelDisplayTask(this);
			setImageDrawable(null);
		} else {
			ImageLoader.getInstance().displayImage(url, this);
		}
	}
}
