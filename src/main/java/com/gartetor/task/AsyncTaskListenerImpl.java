/*
 * An implementation with no behaviour, so callers subclass it and override only what they need.
 */
package com.gartetor.task;

/**
 * Empty AsyncTaskListener; callers override what they need.
 */
public class AsyncTaskListenerImpl implements AsyncTaskListener {

	@Override
	public void onPostExecute(Object result) {
	}
}
