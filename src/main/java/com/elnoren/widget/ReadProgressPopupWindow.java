/*
 * Maps 1-based pages onto a 0-based seek bar: page = progress + 1.
 */
package com.elnoren.widget;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

/** The reading progress: dragging the bar and letting go goes to that body page. */
public class ReadProgressPopupWindow extends LayoutPopupWindow {
	private SeekBar bar;
	private TextView pageText;
	private int totalPage;

	public ReadProgressPopupWindow(Context context, int layout) {
		super(context, layout);
		bar = (SeekBar) view("progress_bar");
		pageText = (TextView) view("progress_page");
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: with totalPage 100 the bar's max is 99, and progress 49 shows "50/100".
				// This also runs for changes made in code, so setCurrentPage updates the text.
				showPage(progress + 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The page is sent only on release, with 6 as the first argument, so dragging only
				// updates the label.
				if (mListener != null)
					mListener.onActionGotoPage(6, seekBar.getProgress() + 1);
			}
		});
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		// Clamped so that a book of zero pages still gets max 0.
		bar.setMax(Math.max(0, totalPage - 1));
	}

	public void setCurrentPage(int page) {
		bar.setProgress(Math.max(0, page - 1));
		showPage(page);
	}

	private void showPage(int page) {
		pageText.setText(page + "/" + totalPage);
	}
}
