/*
 * Hosts one WebAppViewerFragment in the web_app_content container. Its WebViewerParams come either
 * from the parcelable extra or from the separate url, title and useClientTool extras.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.gartetor.document.WebViewerParams;
import com.superlib.R;

/**
 * Shows a web application (extra "webViewerParams", or "url", "title" and "useClientTool") in a
 * WebAppViewerFragment.
 */
public class WebAppViewerActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_app_viewer);
		// On a recreation the fragment manager has already restored the fragment, so this skips
		// building a new one and keeps its state.
		if (savedInstanceState == null) {
			WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
			if (params == null) {
				// a page that WebAppViewerFragment opens in a new window comes as url, title, useClientTool
				params = new WebViewerParams();
				params.setUrl(getIntent().getStringExtra("url"));
				params.setTitle(getIntent().getStringExtra("title"));
				// A missing useClientTool extra reads as 0.
				params.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.web_app_content, WebAppViewerFragment.newInstance(params)).commit();
		}
	}
}
