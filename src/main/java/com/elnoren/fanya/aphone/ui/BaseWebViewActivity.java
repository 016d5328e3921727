/*
 * Loads the "url" extra into a JavaScript-enabled WebView whose client keeps navigation inside the
 * view and toggles a progress bar for each page; Back steps through the view's history before it
 * leaves the activity.
 */
package com.elnoren.fanya.aphone.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;

/**
 * Shows the page at the "url" extra, following its links inside the view.
 */
public class BaseWebViewActivity extends BaseActivity {
	private WebView wv_main;
	private View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_webview);
		progressBar = findViewById(R.id.progressBar);
		wv_main = (WebView) findViewById(R.id.wv_main);
		wv_main.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient makes links open in this view rather than in a browser; the bar
		// shows when each page starts and hides when it finishes.
		wv_main.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		wv_main.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (wv_main.canGoBack()) {
			wv_main.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
