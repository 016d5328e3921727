/*
 * A one-method callback for the outcome of a background task.
 */
package com.gartetor.task;

/**
 * Receives the result of a background task on the main thread.
 */
public interface AsyncTaskListener {

	void onPostExecute(Object result);
}
