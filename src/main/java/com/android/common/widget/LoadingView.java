/*
 * Switches one overlay between three states. loading() shows the progress circle, and
 * loadEnd(true) hides the whole view. loadEnd(false, msg) shows the retry text, which calls the
 * OnRetryListener when tapped. isLoading is true only between loading() and the next loadEnd.
 */
package com.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrolio.R;

/**
 * Covers a screen while it loads: a progress circle, or after a failed load the error with a tap
 * to retry. Hidden once a load has ended well.
 */
public class LoadingView extends FrameLayout {

	public interface OnRetryListener {
		void retry();
	}

	private View progress;
	private TextView retry;
	private OnRetryListener onRetryListener;
	private boolean loading;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated into this FrameLayout with attachToRoot true, so the layout's progress and
		// retry views are found as its children.
		LayoutInflater.from(context).inflate(R.layout.loading, this, true);
		progress = findViewById(R.id.progress);
		retry = (TextView) findViewById(R.id.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRetryListener != null) {
					onRetryListener.retry();
				}
			}
		});
		// Swallows touches so the screen below cannot be used while this shows.
		setClickable(true);
	}

	public void setOnRetryListener(OnRetryListener onRetryListener) {
		this.onRetryListener = onRetryListener;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Shows the progress circle.
	 */
	public void loading() {
		loading = true;
		setVisibility(VISIBLE);
		progress.setVisibility(VISIBLE);
		retry.setVisibility(GONE);
	}

	/**
	 * Ends the load: hides this view on success, or shows msg (may be null) with a retry.
	 */
	public void loadEnd(boolean success, String msg) {
		loading = false;
		if (success) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			progress.setVisibility(GONE);
			String text = getContext().getString(R.string.loading_retry);
			// The message sits on its own line above the retry text, and a null message leaves
			// only the retry text. For example, the error_network text gives that message, a line
			// break, then loading_retry.
			retry.setText(msg == null ? text : msg + "\n" + text);
			retry.setVisibility(VISIBLE);
		}
	}
}
