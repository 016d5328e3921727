/*
 * Publishes a title and body as a new discussion of Global.curClazz in Global.curCourse, together
 * with the state of the ask box, and closes on success. The activity finishes at once if either
 * global is missing. A publish starts only when none is running, so repeated taps during a send
 * don't post twice.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.HttpAsyncLoader;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;

/**
 * Writes a new discussion in the current class (Global.curClazz); "ask" marks it as a question
 * to the teacher.
 */
public class DiscussNewActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_title;
	private EditText et_content;
	private CheckBox cb_ask;
	private LoadingView loadingView;
	private Publisher publisher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_new);
		// The return comes before the publish listener is set, so no publish can run with a null
		// class or course.
		if (Global.curClazz == null || Global.curCourse == null) {
			finish();
			return;
		}
		et_title = (EditText) findViewById(R.id.title);
		et_content = (EditText) findViewById(R.id.content);
		cb_ask = (CheckBox) findViewById(R.id.cb_ask);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		findViewById(R.id.publish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		// Both texts are trimmed first, so input of only spaces counts as empty.
		if (title.length() == 0 || content.length() == 0) {
			Toast.makeText(this, R.string.can_not_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (publisher == null || !publisher.isRunning()) {
			publisher = new Publisher();
			publisher.setLoadingView(loadingView);
			publisher.execute(title, content);
		}
	}

	private class Publisher extends HttpAsyncLoader<String, Void, Boolean> {

		public Publisher() {
			super(DiscussNewActivity.this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The ask box is read on the worker thread when the request runs, not at the moment of
			// the tap.
			return Api.discussPublish(context, MoocConfig.getUserid(context), Global.curClazz.id,
					Global.curCourse.id, params[0], params[1], null, cb_ask.isChecked());
		}

		@Override
		protected void loadSuccess(Boolean result) {
			if (result) {
				finish();
			} else {
				Toast.makeText(context, R.string.publish_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
