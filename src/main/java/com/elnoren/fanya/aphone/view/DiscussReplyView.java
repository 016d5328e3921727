/*
 * Inflates its own reply layout and, on a tap of send, passes discuss.id, the trimmed text, the
 * class id and the course id to Api.discussReply on a worker thread. Nothing is sent without a
 * discuss or while either global is missing, and a new Sender starts only when none is running.
 * Success shows a toast and calls sendSuccess. A false result, a load error and a network error
 * each show a toast and call sendFail. The listener may be null.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Discuss;

/**
 * The reply box under a discussion list: sends the text as a reply to the discussion set with
 * setDiscuss, in the current class, and tells the listener how it went.
 */
public class DiscussReplyView extends LinearLayout implements View.OnClickListener {

	/**
	 * The host implements this; the view itself only calls sendSuccess and sendFail, and the other
	 * two are for the host's own use.
	 */
	public interface DiscussReplyListener {
		public void sendSuccess();

		public void sendFail();

		public void showReplyView(Discuss discuss, int position);

		public void hiddenReplyView();
	}

	/**
	 * Public so the host can read or clear the text directly.
	 */
	public EditText et_reply;
	private DiscussReplyListener listener;
	private LoadingView loadingView;
	private Discuss discuss;
	private Sender sender;

	public DiscussReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_discuss_reply, this, true);
		et_reply = (EditText) findViewById(R.id.et_reply);
		findViewById(R.id.btn_reply_send).setOnClickListener(this);
	}

	public void setListener(DiscussReplyListener listener) {
		this.listener = listener;
	}

	/**
	 * The view that shows while a reply is being sent.
	 */
	public void setLoadingView(LoadingView loadingView) {
		this.loadingView = loadingView;
	}

	public void setDiscuss(Discuss discuss) {
		this.discuss = discuss;
	}

	public void focus() {
		et_reply.requestFocus();
	}

	@Override
	public void onClick(View v) {
		String content = et_reply.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(getContext(), R.string.can_not_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Missing data ends the tap silently, unlike empty text, which gets a toast.
		if (discuss == null || Global.curClazz == null || Global.curCourse == null) {
			return;
		}
		if (sender == null || !sender.isRunning()) {
			sender = new Sender(getContext());
			sender.setLoadingView(loadingView);
			// The ids are read now on the UI thread and passed as parameters, so later changes to
			// the globals don't affect this send.
			sender.execute(discuss.id, content, Global.curClazz.id, Global.curCourse.id);
		}
	}

	private class Sender extends HttpAsyncLoader<String, Void, Boolean> {

		public Sender(Context context) {
			super(context);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return Api.discussReply(context, params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void loadSuccess(Boolean result) {
			if (result) {
				Toast.makeText(context, R.string.reply_success, Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.sendSuccess();
				}
			} else {
				// A false result goes down the error path, so both cases end with the same toast
				// and sendFail.
				loadErrorData();
			}
		}

		@Override
		protected void loadErrorData() {
			Toast.makeText(context, R.string.reply_fail, Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.sendFail();
			}
		}

		@Override
		protected void errorNetwork() {
			Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.sendFail();
			}
		}
	}
}
