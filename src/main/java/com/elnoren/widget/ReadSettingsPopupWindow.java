/*
 * Setters store the reader's current settings; initViews then wires each button to the listener
 * and marks the selected ones from that stored state. Day, night and turn buttons close the popup
 * before telling the listener. Zoom, brightness and screen-off controls leave it open so they can
 * be used again.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

/**
 * The reading settings of an e-book: brightness, day or night, page turning (0 slide, 1 curl),
 * screen-off time and font size. The zoom state 1 means the font is at its largest, -1 at its
 * smallest, 100 neither.
 */
public class ReadSettingsPopupWindow extends AnchoredPopupWindow {
	private static final String[] CLOSE = { "close_system", "close_5", "close_10", "close_30",
			"close_never" };
	private static final int[] CLOSE_MODES = { 0, 1, 2, 3, 100 };
	private int pageMode;
	private int lightness;
	private int screenCloseMode;
	/**
	 * Starts at 100 so both zoom buttons are enabled until the reader says otherwise.
	 */
	private int zoomState = 100;

	public ReadSettingsPopupWindow(Context context, View anchor, View contentView) {
		super(context, anchor, contentView);
	}

	public void setPageMode(int pageMode) {
		this.pageMode = pageMode;
	}

	/** The reader's layer alpha. */
	public void setLightnessValue(int alpha) {
		lightness = alpha;
	}

	public void setScreenCloseMode(int mode) {
		screenCloseMode = mode;
	}

	public int getZoomBtnEnable() {
		return zoomState;
	}

	public void setZoomBtnEnable(int state) {
		zoomState = state;
		View in = view("settings_zoom_in");
		View out = view("settings_zoom_out");
		// Either view may be missing. The state is stored anyway, and initViews applies it again
		// at its end.
		if (in != null && out != null) {
			in.setEnabled(state != 1);
			// State 1 disables only zoom-in, -1 only zoom-out, and any other value neither.
			out.setEnabled(state != -1);
		}
	}

	@Override
	public void initViews() {
		SeekBar bar = (SeekBar) view("settings_lightness");
		bar.setMax(200);
		// The bar runs the other way round from the stored alpha: alpha 50 sets progress 150.
		bar.setProgress(200 - lightness);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are forwarded, so setting the progress above sends nothing. The
				// raw progress is passed, and the end of a drag is reported on its own.
				if (fromUser)
					mListener.onLightnessValueChange(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mListener.onLightnessChangeEnd();
			}
		});
		click("settings_day", new Runnable() {
			public void run() {
				dismiss();
				mListener.onReadModeChange(0);
			}
		});
		click("settings_night", new Runnable() {
			public void run() {
				dismiss();
				mListener.onReadModeChange(1);
			}
		});
		click("turn_slide", new Runnable() {
			public void run() {
				dismiss();
				mListener.onPageModeChange(0);
			}
		});
		click("turn_curl", new Runnable() {
			public void run() {
				dismiss();
				mListener.onPageModeChange(1);
			}
		});
		click("settings_zoom_in", new Runnable() {
			public void run() {
				mListener.onActionZoom(1);
			}
		});
		click("settings_zoom_out", new Runnable() {
			public void run() {
				mListener.onActionZoom(0);
			}
		});
		// mReadMode comes from the base class; any value other than 0 or 1 selects neither button.
		view("settings_day").setSelected(mReadMode == 0);
		view("settings_night").setSelected(mReadMode == 1);
		// Any page mode other than 1 counts as sliding.
		view("turn_slide").setSelected(pageMode != 1);
		view("turn_curl").setSelected(pageMode == 1);
		for (int i = 0; i < CLOSE.length; i++) {
			final int mode = CLOSE_MODES[i];
			final View v = view(CLOSE[i]);
			v.setSelected(mode == screenCloseMode);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View btn) {
					// The field is updated too, so a later initViews marks the same choice.
					screenCloseMode = mode;
					for (int j = 0; j < CLOSE.length; j++)
						view(CLOSE[j]).setSelected(CLOSE_MODES[j] == mode);
					mListener.onScreenCloseModeChange(mode);
				}
			});
		}
		// Reapplies the stored zoom state now that the buttons are wired.
		setZoomBtnEnable(zoomState);
	}

	private void click(String name, final Runnable action) {
		view(name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.run();
			}
		});
	}
}
