/*
 * Runs a fragment's one background load. load() shows the progress circle and calls doInBackground
 * on an AsyncTask. Back on the UI thread it ends the loading view and calls loadSuccess. Unlike
 * the activity version, a subclass may take over failures through loadErrorData(); when it does,
 * the loading view is left showing progress.
 */
package com.android.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.android.common.widget.LoadingView;
import com.zenrolio.R;

/**
 * A fragment that loads its data from the server. Its view's loading_view, if it has one, is
 * taken as loadingView in onActivityCreated. load() runs doInBackground off the UI thread; a null
 * result goes first to loadErrorData(), and on to loadSuccess(null) unless that handled it.
 */
public abstract class BaseHttpLoadFragment<Params, Result> extends Fragment {
	protected LoadingView loadingView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		if (view != null) {
			// Only looked up here, so loadingView is still null when load() runs before
			// onActivityCreated or when the fragment has no view.
			loadingView = (LoadingView) view.findViewById(R.id.loading_view);
		}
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
					// Any exception is logged and turned into null, the same failure signal as a
					// null return.
					return BaseHttpLoadFragment.this.doInBackground();
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				// A result that arrives after the fragment lost its activity or was detached is
				// dropped, since getString and the network check need the activity.
				if (getActivity() == null || isDetached()) {
					return;
				}
				if (result == null && loadErrorData()) {
					return;
				}
				if (loadingView != null) {
					if (result != null) {
						loadingView.loadEnd(true, null);
					} else {
						loadingView.loadEnd(false, getString(NetworkUtils.isNetworkAvailable(getActivity())
								? R.string.error_data : R.string.error_network));
					}
				}
				loadSuccess(result);
			}
		}.execute();
	}

	/**
	 * Runs off the UI thread; returns null when the load fails.
	 */
	protected abstract Result doInBackground();

	protected abstract void loadSuccess(Result result);

	/**
	 * Handles a failed load; returns true when it did, so loadSuccess(null) is not called.
	 */
	protected boolean loadErrorData() {
		return false;
	}
}
