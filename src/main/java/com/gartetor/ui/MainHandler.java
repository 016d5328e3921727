/*
 * Acts on what the main screen was started with. It reads the intent of the given Activity and
 * starts other screens from it. An ISBN extra leads to CaptureISBNLoading. A data URI with host
 * "info" is turned, by its query parameters, into a book, an RSS item or a web page screen.
 * getIntentData must be called after the Activity has its intent.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.gartetor.util.StringUtil;

/**
 * Handles what the main screen was started with: an ISBN scanned outside the app (extra
 * "CaptureIsbn") is looked up at once, and the item of a share link (data
 * chaoxingshare://info?…, from OpenShareActivity) is opened.
 */
public class MainHandler {
	private Activity activity;

	public MainHandler(Activity activity) {
		this.activity = activity;
	}

	public void getIntentData() {
		// The ISBN is handed on under the same extra name, so CaptureISBNLoading reads it as it
		// arrived.
		String isbn = activity.getIntent().getStringExtra("CaptureIsbn");
		if (isbn != null) {
			Intent intent = new Intent(activity, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			activity.startActivity(intent);
		}
		Uri share = activity.getIntent().getData();
		// Both checks run, so an intent carrying both an ISBN and a share link starts both
		// screens.
		if (share != null && "info".equals(share.getHost())) {
			openShared(share);
		}
	}

	/**
	 * A shared item, by the keys of the screens that open it: a book (type 1: d, dxNumber,
	 * languageType) in WeiXinLoadingActivity, an RSS item (id, type, chnlUuid) in
	 * ShareCallBackRssActivity, a web page (url, title) in WebAppViewerActivity.
	 */
	private void openShared(Uri share) {
		// The type is read once and used three ways. It picks the book branch, and it is passed on
		// to the RSS and web branches.
		int type = StringUtil.parseInt(share.getQueryParameter("type"));
		Intent intent;
		if (type == WeiXinLoadingActivity.TYPE_BOOK) {
			intent = new Intent(activity, WeiXinLoadingActivity.class);
			intent.putExtra(WeiXinLoadingActivity.KEY_TYPE, type);
			intent.putExtra(BookDetailActivity.D, share.getQueryParameter("d"));
			intent.putExtra(BookDetailActivity.DX_NUMBER, share.getQueryParameter("dxNumber"));
			// The flag is true only when languageType is exactly "0". A missing parameter gives
			// false.
			intent.putExtra(BookDetailActivity.LANGUAGE, "0".equals(share.getQueryParameter("languageType")));
		} else if (share.getQueryParameter("id") != null) {
			// The branches are checked in order. A non-book link carrying both id and url is
			// opened as an RSS item.
			intent = new Intent(activity, ShareCallBackRssActivity.class);
			intent.putExtra("id", share.getQueryParameter("id"));
			intent.putExtra("type", type);
			intent.putExtra("chnlUuid", share.getQueryParameter("chnlUuid"));
		} else if (share.getQueryParameter("url") != null) {
			// The share parameters are carried over into WebViewerParams, which travel as one
			// extra.
			WebViewerParams params = new WebViewerParams();
			params.setUrl(share.getQueryParameter("url"));
			params.setTitle(share.getQueryParameter("title"));
			params.setType(type);
			params.setUseClientTool(1);
			intent = new Intent(activity, WebAppViewerActivity.class);
			intent.putExtra("webViewerParams", params);
		} else {
			// A link that matches no branch is ignored and nothing is started.
			return;
		}
		activity.startActivity(intent);
	}

	/**
	 * Returns true when the result belongs to a request of this handler; the lookup it starts
	 * asks for none, so every result goes on to the home fragment.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
