/*
 * Exposes play and doWork to a WebView's script under the name EditorNative. Both calls move from
 * the bridge thread to the main thread, parse the JSON text, and pass it with the WebView to the
 * one JsCall set by on().
 */
package com.android.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The bridge a page's script calls as window.EditorNative.play(json) and
 * window.EditorNative.doWork(json); each call reaches the JsCall set with on(), on the UI thread.
 */
public class EditorNativeObject {
	public static final String NAME = "EditorNative";

	public interface JsCall {
		void play(JSONObject json, WebView webView);

		void doWork(JSONObject json, WebView webView);
	}

	private final WebView webView;
	/**
	 * JavascriptInterface methods are called off the main thread, so every call is posted to the
	 * main looper before it reaches the JsCall or the WebView.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private JsCall jsCall;

	private EditorNativeObject(WebView webView) {
		this.webView = webView;
	}

	public static EditorNativeObject inject(WebView webView) {
		EditorNativeObject object = new EditorNativeObject(webView);
		webView.addJavascriptInterface(object, NAME);
		return object;
	}

	public EditorNativeObject on(JsCall jsCall) {
		this.jsCall = jsCall;
		return this;
	}

	@JavascriptInterface
	public void play(String json) {
		call(json, true);
	}

	@JavascriptInterface
	public void doWork(String json) {
		call(json, false);
	}

	private void call(final String json, final boolean play) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, so calls that arrive before on() are dropped; bad
				// JSON and exceptions from the JsCall are only logged.
				if (jsCall == null) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(json);
					if (play) {
						jsCall.play(obj, webView);
					} else {
						jsCall.doWork(obj, webView);
					}
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
				}
			}
		});
	}
}
