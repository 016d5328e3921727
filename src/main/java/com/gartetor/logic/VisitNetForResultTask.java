/*
 * Fetches the given URL on a background thread and passes the answer's integer result field to the
 * listener on the UI thread.
 */
package com.gartetor.logic;

import android.os.AsyncTask;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.NetUtil;

import org.json.JSONObject;

/**
 * Calls a URL whose JSON answer carries a "result" state and hands that state (0 when the call
 * or the answer fails) to the listener.
 */
public class VisitNetForResultTask extends AsyncTask<String, Void, Integer> {

	private AsyncTaskListener asyncTaskListener;

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Starts at 0, so a null answer, unparsable JSON or a missing result field all report 0.
		int result = 0;
		String json = NetUtil.getString(params[0]);
		if (json != null) {
			try {
				result = new JSONObject(json).optInt("result", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// With no listener set, the result is dropped.
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
