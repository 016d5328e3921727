/*
 * Adds a network check and loading-view handling to AsyncLoader. execute() stops at errorNetwork()
 * when there is no connection, and onPreExecute shows the progress circle. The final onPostExecute
 * ends the view, then sends the result to loadSuccess or loadErrorData.
 */
package com.android.common.content;

import android.content.Context;

import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;
import com.zenrolio.R;

/**
 * A server request in the background. With no network errorNetwork() runs instead; a null result
 * goes to loadErrorData(), any other to loadSuccess(). The loading view, if set, shows the
 * request and its failure.
 */
public abstract class HttpAsyncLoader<Params, Progress, Result> extends AsyncLoader<Params, Progress, Result> {
	protected Context context;
	private LoadingView loadingView;

	public HttpAsyncLoader(Context context) {
		this.context = context;
	}

	public void setLoadingView(LoadingView loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void execute(Params... params) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			errorNetwork();
			return;
		}
		super.execute(params);
		// isRunning() can only be false here when onPreExecute returned false. AsyncLoader sets
		// running before the task starts and clears it only in onPostExecute, which runs later on
		// this same UI thread.
		if (!isRunning() && loadingView != null) {
			// onPreExecute skipped the run.
			loadingView.loadEnd(true, null);
		}
	}

	@Override
	protected boolean onPreExecute() {
		if (loadingView != null) {
			loadingView.loading();
		}
		return true;
	}

	@Override
	protected final void onPostExecute(Result result) {
		if (result == null) {
			if (loadingView != null) {
				loadingView.loadEnd(false, context.getString(R.string.error_data));
			}
			loadErrorData();
		} else {
			if (loadingView != null) {
				loadingView.loadEnd(true, null);
			}
			loadSuccess(result);
		}
	}

	protected abstract void loadSuccess(Result result);

	protected void loadErrorData() {
	}

	protected void errorNetwork() {
		if (loadingView != null) {
			loadingView.loadEnd(false, context.getString(R.string.error_network));
		}
	}
}
