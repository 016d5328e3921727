/*
 * Starts the platform speech recognizer with a free-form model and a prompt, and waits for its
 * result. It passes the first match back as the "result" extra. The screen has no layout and
 * finishes as soon as the recognizer returns or is missing.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.gartetor.util.ToastManager;

import java.util.ArrayList;

/**
 * Voice input: asks Android's speech recognizer for one phrase and returns the best match to
 * the caller as the extra "result" (RESULT_OK), or RESULT_CANCELED.
 */
public class SpeechActivity extends Activity {
	private static final int RECOGNIZER_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated instance already has a recognizer request running, so it is not started a
		// second time.
		if (savedInstanceState != null) {
			return;
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要搜索的内容");
		try {
			startActivityForResult(intent, RECOGNIZER_REQUEST);
		} catch (ActivityNotFoundException e) {
			// On devices without a recognizer, the caller gets RESULT_CANCELED at once after a
			// toast.
			ToastManager.showTextToast(this, "没有找到语音识别程序");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECOGNIZER_REQUEST) {
			// The recognizer may return no data, for example when cancelled, so the match list is
			// read only when data is present.
			ArrayList<String> matches = data != null ? data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) : null;
			if (resultCode == RESULT_OK && matches != null && matches.size() > 0) {
				Intent result = new Intent();
				// Matches come best first, so only the first one is returned. "hello world" ranked
				// above "hello word" returns "hello world".
				result.putExtra("result", matches.get(0));
				setResult(RESULT_OK, result);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
