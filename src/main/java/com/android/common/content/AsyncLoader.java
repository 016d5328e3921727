/*
 * Makes a fresh AsyncTask on every execute() call, so one loader object can run many times.
 * running is true from a started run until its onPostExecute, and isRunning() exposes that.
 */
package com.android.common.content;

import android.os.AsyncTask;

/**
 * Background work that, unlike an AsyncTask, can be executed again once it has finished.
 * onPreExecute decides on the UI thread whether a run starts; onPostExecute gets the result.
 */
public abstract class AsyncLoader<Params, Progress, Result> {
	private boolean running;

	public boolean isRunning() {
		return running;
	}

	public void execute(Params... params) {
		if (!onPreExecute()) {
			return;
		}
		// Set before the task starts, so a caller that checks isRunning() right after execute()
		// sees the run; a skipped run leaves it false.
		running = true;
		new AsyncTask<Params, Progress, Result>() {
			@Override
			protected Result doInBackground(Params... p) {
				return AsyncLoader.this.doInBackground(p);
			}

			@Override
			protected void onPostExecute(Result result) {
				running = false;
				AsyncLoader.this.onPostExecute(result);
			}
		}.execute(params);
	}

	/**
	 * Returns false to skip this run.
	 */
	protected boolean onPreExecute() {
		return true;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}
}
