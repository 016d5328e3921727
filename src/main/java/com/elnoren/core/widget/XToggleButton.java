/*
 * Puts a veto before every real change of checked state, including the user's taps, since toggling
 * goes through setChecked.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * A toggle button that asks a listener before its checked state changes.
 */
public class XToggleButton extends ToggleButton {

	public interface BeforeCheckedChangeListener {
		/** @return false to keep the button as it is */
		boolean beforeCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}

	private BeforeCheckedChangeListener beforeCheckedChangeListener;

	public XToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBeforeCheckedChangeListener(BeforeCheckedChangeListener l) {
		beforeCheckedChangeListener = l;
	}

	@Override
	public void setChecked(boolean checked) {
		// The listener is asked only when the state would change; a false answer returns before
		// super, so no OnCheckedChangeListener hears anything.
		if (beforeCheckedChangeListener != null && checked != isChecked()
				&& !beforeCheckedChangeListener.beforeCheckedChanged(this, checked))
			return;
		super.setChecked(checked);
	}
}
