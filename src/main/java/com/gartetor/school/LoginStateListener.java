/*
 * Callbacks for the stages of a login and for later changes to it, each tagged with the login
 * type.
 */
package com.gartetor.school;

/**
 * Told by LoginHelper how a login goes; type tells the kind of login (0: school account).
 */
public interface LoginStateListener {

	void loginStart(int type);

	void loginFinish(int type);

	void loginError(int type, String msg);

	/** The user's web apps changed. */
	void updateUI(int type);

	void onCompeleteInfoDialogDismiss(int type);
}
