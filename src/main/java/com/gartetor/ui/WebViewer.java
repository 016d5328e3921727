/*
 * Activity template for a single web page. onCreate calls the hooks setContentLayout, injectViews
 * and getUrl in that order, so a subclass can swap the layout and read its views before the
 * WebClient is built, then set url before it is loaded.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.superlib.R;

/**
 * A screen showing one web page: the subclass gives the layout (with a WebView wvContent), its
 * views and the url; the title bar's back button (btnBack) calls onBackBtnPressed.
 */
public class WebViewer extends Activity {

	protected String url;
	protected WebClient webClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		injectViews();
		// Built after setContentLayout, because WebClient looks up wvContent in the content view.
		webClient = new WebClient(this, findViewById(android.R.id.content));
		View btnBack = findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackBtnPressed();
				}
			});
		}
		getUrl();
		// A null url leaves the view empty.
		if (url != null) {
			webClient.loadUrl(url);
		}
	}

	protected void setContentLayout() {
		setContentView(R.layout.newspaper_webview);
	}

	protected void injectViews() {
	}

	/**
	 * Sets url; by default from the extra "url".
	 */
	protected void getUrl() {
		url = getIntent().getStringExtra("url");
	}

	protected void onBackBtnPressed() {
		finish();
	}
}
