/*
 * Declares the callback through which the dialog delivers either the phone number alone, or the
 * phone number, e-mail and check code.
 */
package com.gartetor.scholarship.widget;

/**
 * The dialog in which the user completes phone number and e-mail; its CallBack gets either the
 * phone number alone (send a check code) or phone, e-mail and check code (submit).
 */
public class CompleteEmailDialog {

	public interface CallBack {
		void execute(Object... params);
	}
}
