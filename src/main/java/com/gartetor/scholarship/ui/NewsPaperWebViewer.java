/*
 * Fetches a newspaper article's JSON on a background thread and shows it in a WebView. Inline HTML
 * from "content" is used when present; otherwise the page at "url" is loaded.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.R;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.ToastManager;

import org.json.JSONObject;

/**
 * A newspaper article. Extras: "title", "jsonurl" (the article's JSON: its "content" as HTML,
 * or its page as "url") and "dxid".
 */
public class NewsPaperWebViewer extends DefaultActivity implements View.OnClickListener {
	private WebView wvContent;
	private View pbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_web_viewer);
		((TextView) findViewById(R.id.tvListTitle)).setText(getIntent().getStringExtra("title"));
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		pbWait = findViewById(R.id.pbWait);
		wvContent = (WebView) findViewById(R.id.wvContent);
		// With a WebViewClient set, links opened in the page load inside this WebView instead of
		// being handed to another app.
		wvContent.setWebViewClient(new WebViewClient());

		final String jsonUrl = getIntent().getStringExtra("jsonurl");
		new Thread() {
			public void run() {
				handler.obtainMessage(0, JsonParser.getDetailInfo(jsonUrl)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pbWait.setVisibility(View.GONE);
			JSONObject article = (JSONObject) msg.obj;
			// A failed load shows a toast and leaves the view blank.
			if (article == null) {
				ToastManager.showTextToast(NewsPaperWebViewer.this, R.string.resource_load_failed);
				return;
			}
			String content = article.optString("content");
			// optString gives "" for a missing key, so an absent "content" falls through to the
			// "url" branch.
			if (!StringUtil.isEmpty(content)) {
				// A null base URL renders the HTML as given, decoded as UTF-8.
				wvContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			} else {
				wvContent.loadUrl(article.optString("url"));
			}
		}
	};

	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		}
	}
}
