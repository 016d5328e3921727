/*
 * Wires four popup buttons to note colours. BUTTONS and COLORS are paired by index, so both arrays
 * must keep the same length and order.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;

/** The colours a note can be drawn in: red, yellow, green and blue, half transparent. */
public class NoteColorPopupWindow extends AnchoredPopupWindow {
	private static final String[] BUTTONS = { "mNoteColorDlgToRed", "mNoteColorDlgToYel",
			"mNoteColorDlgToGrn", "mNoteColorDlgToBlu" };
	private static final int[] COLORS = { 0x80ff0000, 0x80ffff00, 0x8000ff00, 0x800000ff };

	public NoteColorPopupWindow(Context context, View anchor, View popupView) {
		super(context, anchor, popupView);
	}

	@Override
	public void initViews() {
		for (int i = 0; i < BUTTONS.length; i++) {
			// Copied into a final local so each listener keeps its own colour. The popup closes
			// before the listener hears of the choice, with 1 as the first argument.
			final int color = COLORS[i];
			view(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					mListener.onNoteAttrChange(1, color);
				}
			});
		}
	}
}
