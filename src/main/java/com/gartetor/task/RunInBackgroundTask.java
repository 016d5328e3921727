/*
 * An AsyncTask that runs a caller-set RunCallBack in the background and then notifies an optional
 * listener on the main thread. Both must be set before execute.
 */
package com.gartetor.task;

import android.os.AsyncTask;

/**
 * Runs a RunCallBack off the main thread, then tells the listener on the main thread.
 */
public class RunInBackgroundTask extends AsyncTask<Void, Void, Object> {

	public interface RunCallBack {
		void run();
	}

	private RunCallBack runCallBack;
	private AsyncTaskListener asyncTaskListener;

	public void setRunCallBack(RunCallBack runCallBack) {
		this.runCallBack = runCallBack;
	}

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Without a callback the task does nothing in the background but still notifies the
		// listener.
		if (runCallBack != null) {
			runCallBack.run();
		}
		// The result is always null, so the listener only learns that the work has ended.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
