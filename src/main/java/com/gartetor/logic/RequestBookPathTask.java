/*
 * Fetches a new download address for a book off the UI thread. It reads the stored path request
 * address, calls it, and passes the answer's url to the listener on the UI thread, or null on any
 * miss.
 */
package com.gartetor.logic;

import android.os.AsyncTask;

import com.gartetor.dao.SqliteBookDownloadAssistDao;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.NetUtil;

import org.json.JSONObject;

/**
 * Asks again for the download address of a book (ssid) whose old address has expired, through
 * the path request address kept for it. The listener gets the new address ("url" of the JSON
 * answer), or null when there is none.
 */
public class RequestBookPathTask extends AsyncTask<String, Void, String> {

	private AsyncTaskListener taskListener;
	private SqliteBookDownloadAssistDao bookDownloadAssistDao;

	public void setTaskListener(AsyncTaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public void setBookDownloadAssistDao(SqliteBookDownloadAssistDao bookDownloadAssistDao) {
		this.bookDownloadAssistDao = bookDownloadAssistDao;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the book's ssid. The DAO must be set before execute, because it is used
		// here without a check. A book with no stored request address ends at once, without a
		// network call.
		String pathRequestUrl = bookDownloadAssistDao.getPathRequestUrl(params[0]);
		if (pathRequestUrl == null) {
			return null;
		}
		String json = NetUtil.getString(pathRequestUrl);
		if (json == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(json);
			// Only a result of 1 counts; any other result, a missing url or unparsable JSON all
			// end in null.
			if (jo.optInt("result") == 1) {
				return jo.optString("url", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (taskListener != null) {
			taskListener.onPostExecute(result);
		}
	}
}
