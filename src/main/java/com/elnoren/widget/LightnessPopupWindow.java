/*
 * A brightness slider popup. User drags are reported as progress values, the end of a drag is
 * signalled separately, and setLightness positions the bar from the reader's current layer alpha.
 */
package com.elnoren.widget;

import android.content.Context;
import android.widget.SeekBar;

/**
 * The page's brightness: the bar runs from dark (0) to bright (200); the reader's dark layer has
 * the alpha 200 - progress.
 */
public class LightnessPopupWindow extends LayoutPopupWindow {
	private SeekBar bar;

	public LightnessPopupWindow(Context context, int layout) {
		super(context, layout);
		bar = (SeekBar) view("lightness_bar");
		bar.setMax(200);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are forwarded, so setLightness moving the bar does not echo back
				// to the reader.
				if (fromUser && mListener != null)
					mListener.onLightnessValueChange(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mListener != null)
					mListener.onLightnessChangeEnd();
			}
		});
	}

	/** The reader's layer alpha. */
	public void setLightness(int alpha) {
		// The bar is inverted against the alpha. For example, alpha 50 gives progress 150, and
		// alpha 0 gives the full 200.
		bar.setProgress(200 - alpha);
	}

	public void setNightMode(boolean night) {
		mRoot.setBackgroundColor(night ? 0xFF303030 : 0xFFF2F2F2);
	}
}
