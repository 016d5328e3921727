/*
 * Binds the turn and screen-off buttons of the inflated layout in the constructor. Each click
 * marks its own button selected and forwards the mode to the listener.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;

/**
 * The settings of a page-image book: how pages turn (0 slide, 1 curl) and when the screen goes off
 * (0 system, 1 5 min, 2 10 min, 3 30 min, 100 never).
 */
public class ReadPdgSettingPopupWindow extends LayoutPopupWindow {
	private static final String[] TURN = { "turn_slide", "turn_curl" };
	private static final String[] CLOSE = { "close_system", "close_5", "close_10", "close_30",
			"close_never" };
	/**
	 * Paired by index with CLOSE; the last button maps to 100, not 4.
	 */
	private static final int[] CLOSE_MODES = { 0, 1, 2, 3, 100 };

	public ReadPdgSettingPopupWindow(Context context, int layout) {
		super(context, layout);
		for (int i = 0; i < TURN.length; i++) {
			final int mode = i;
			view(TURN[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPageTurningMode(mode);
					// Choosing a turn mode closes the popup; choosing a screen-off time leaves it
					// open.
					dismiss();
					mListener.onPageModeChange(mode);
				}
			});
		}
		for (int i = 0; i < CLOSE.length; i++) {
			final int mode = CLOSE_MODES[i];
			view(CLOSE[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setScreenCloseMode(mode);
					mListener.onScreenCloseModeChange(mode);
				}
			});
		}
	}

	public void setPageTurningMode(int mode) {
		for (int i = 0; i < TURN.length; i++)
			view(TURN[i]).setSelected(i == mode);
	}

	public void setScreenCloseMode(int mode) {
		for (int i = 0; i < CLOSE.length; i++)
			view(CLOSE[i]).setSelected(CLOSE_MODES[i] == mode);
	}
}
