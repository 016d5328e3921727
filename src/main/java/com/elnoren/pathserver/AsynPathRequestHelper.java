/*
 * Handler that runs one path request per execute call on its own thread and posts the outcome back
 * as a message, which handleMessage dispatches by its what. The class has only the default
 * constructor, which calls Handler(), so messages arrive on the looper of the thread that created
 * the helper; create it on the UI thread. setPathClient must be called before execute.
 */
package com.elnoren.pathserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenrolio.R;

/**
 * Runs a path request off the UI thread and hands the answer back on it: proccesPathResponse on
 * success, onException with the error code otherwise. Error codes sent to it as empty messages
 * (for example the result code of PathRequestActivity) reach onException too; 0 (the request was
 * left) and 1 (the caller has dealt with the answer) report nothing.
 */
public abstract class AsynPathRequestHelper extends Handler {
	/** what of the message carrying the answer. */
	private static final int MSG_RESPONSE = Activity.RESULT_OK;
	/**
	 * RESULT_OK is -1 and RESULT_FIRST_USER is 1, so the answer message never shares a what with
	 * an HTTP status such as 404.
	 */
	private static final int MSG_HANDLED = Activity.RESULT_FIRST_USER;

	private Context context;
	private AsynPathRequest pathClient;
	private boolean alert = true;

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	public AsynPathRequestHelper setPathClient(AsynPathRequest pathClient) {
		this.pathClient = pathClient;
		return this;
	}

	/**
	 * Whether onException shows the error in a dialog (the default).
	 */
	public AsynPathRequestHelper setAlert(boolean alert) {
		this.alert = alert;
		return this;
	}

	/**
	 * Requests the path of the book through the path client on a new thread.
	 */
	public void execute(final String bookProtocol) {
		new Thread() {
			@Override
			public void run() {
				try {
					PathResponse response = pathClient.request(bookProtocol);
					// The protocol travels with the answer because proccesPathResponse receives
					// both.
					obtainMessage(MSG_RESPONSE, new Object[] { bookProtocol, response }).sendToTarget();
				} catch (AsynPathRequest.PathException e) {
					// The error code itself becomes the message's what; the server's parsed
					// answer, if any, rides along as obj.
					obtainMessage(e.getErrorCode(), e.getResponse()).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_RESPONSE) {
			Object[] result = (Object[]) msg.obj;
			proccesPathResponse((String) result[0], (PathResponse) result[1]);
		} else if (msg.what != Activity.RESULT_CANCELED && msg.what != MSG_HANDLED) {
			onException(msg.what, (PathResponse) msg.obj);
		}
	}

	/**
	 * Called on the UI thread with the answer of the path server.
	 */
	protected abstract void proccesPathResponse(String bookProtocol, PathResponse response);

	/**
	 * Tells the user why the book cannot be had, unless alerts are off.
	 */
	protected void onException(int errorCode, PathResponse response) {
		// Nothing is shown without a Context, for example when setContext was never called.
		if (!alert || context == null)
			return;
		String message;
		// ERROR_NETWORK and 404 get their own texts, while for example 500 falls to the generic
		// text with the code filled in.
		if (errorCode == AsynPathRequest.ERROR_NETWORK)
			message = context.getString(R.string.path_error_network);
		else if (errorCode == 404)
			message = context.getString(R.string.path_error_not_found);
		else
			message = context.getString(R.string.path_error_other, errorCode);
		new AlertDialog.Builder(context).setTitle(R.string.path_error_title).setMessage(message)
				.setPositiveButton(R.string.path_error_ok, null).show();
	}
}
