/*
 * Fans each login event out to any number of listeners, so LoginHelper can talk to one object.
 * Registration and removal are synchronized. Each event is delivered to a snapshot of the list.
 */
package com.gartetor.school;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each login event on to every registered listener.
 */
public class LoginStateListenerManager implements LoginStateListener {

	/**
	 * Kept in the order of registration, which is also the order of delivery.
	 */
	private List<LoginStateListener> listeners = new ArrayList<LoginStateListener>();

	public synchronized void addListener(LoginStateListener listener) {
		// A second add of the same listener is ignored, so each listener gets every event once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(LoginStateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Events go to a copy taken under the lock. A listener may then remove itself or add others
	 * while being called without breaking the loop, and the callbacks run outside the lock.
	 */
	private synchronized List<LoginStateListener> copy() {
		return new ArrayList<LoginStateListener>(listeners);
	}

	@Override
	public void loginStart(int type) {
		// A listener added or removed during this loop takes effect from the next event.
		for (LoginStateListener listener : copy()) {
			listener.loginStart(type);
		}
	}

	@Override
	public void loginFinish(int type) {
		for (LoginStateListener listener : copy()) {
			listener.loginFinish(type);
		}
	}

	@Override
	public void loginError(int type, String msg) {
		for (LoginStateListener listener : copy()) {
			listener.loginError(type, msg);
		}
	}

	@Override
	public void updateUI(int type) {
		for (LoginStateListener listener : copy()) {
			listener.updateUI(type);
		}
	}

	@Override
	public void onCompeleteInfoDialogDismiss(int type) {
		for (LoginStateListener listener : copy()) {
			listener.onCompeleteInfoDialogDismiss(type);
		}
	}
}
