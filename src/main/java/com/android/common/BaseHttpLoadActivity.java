/*
 * Gives a screen one background load with a shared loading and retry view. load() shows the
 * progress circle and runs the subclass's doInBackground on an AsyncTask. Back on the UI thread it
 * ends the loading view and passes the result to loadSuccess. An exception thrown while loading
 * becomes a null result, and the retry text simply calls load() again.
 */
package com.android.common;

import android.os.AsyncTask;

import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;
import com.zenrolio.R;

/**
 * A screen that loads its data from the server: load() runs doInBackground off the UI thread and
 * hands the result, null when the load failed, to loadSuccess on the UI thread. The content's
 * loading_view, if it has one, is taken as loadingView when the content is set (a subclass may set
 * another); it shows the load, and its failure with a retry.
 */
public abstract class BaseHttpLoadActivity<Params, Result> extends BaseActivity {
	/**
	 * The one id passed to both doInBackground and loadSuccess; every load of this class uses it.
	 */
	private static final int LOAD_ID = 0;

	protected LoadingView loadingView;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Runs each time setContentView replaces the content, so loadingView follows the current
		// layout and is null when that layout has no loading_view.
		loadingView = (LoadingView) findViewById(R.id.loading_view);
	}

	protected void load() {
		if (loadingView != null) {
			loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
				@Override
				public void retry() {
					load();
				}
			});
			loadingView.loading();
		}
		new AsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					return BaseHttpLoadActivity.this.doInBackground(LOAD_ID);
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				// A screen that is already closing gets neither view updates nor loadSuccess.
				if (isFinishing()) {
					return;
				}
				if (loadingView != null) {
					if (result != null) {
						loadingView.loadEnd(true, null);
					} else {
						// A null result is shown as a data error while a network is up, and as a
						// network error otherwise.
						loadingView.loadEnd(false, getString(NetworkUtils.isNetworkAvailable(BaseHttpLoadActivity.this)
								? R.string.error_data : R.string.error_network));
					}
				}
				loadSuccess(LOAD_ID, result);
			}
		}.execute();
	}

	/**
	 * Runs off the UI thread; returns null when the load fails.
	 */
	protected abstract Result doInBackground(int id);

	protected abstract void loadSuccess(int id, Result result);
}
