/*
 * Web page that plays video online; back closes the screen, and link handling is passed to
 * WebViewer except for the home page, play pages, the current url and an empty url.
 */
package com.zenrolio.ui;

import android.webkit.WebView;

/**
 * 在线视频播放的网页
 * 
 */
public class VideoWebPlayer extends WebViewer {
	protected String HOME_PAGE = "http://wap.library.example/";
	protected String GO_SEARCH_PAGE = "http://video.library.example:83/playvideomb.asp?id=";

	@Override
	protected void onBackBtnPressed() {
		finish();
	}

	@Override
	protected void onOverridUrlLoading(WebView view, String url) {
		if (!url.equals(HOME_PAGE) && !url.contains(GO_SEARCH_PAGE)
				&& !url.equals(this.url) && !url.equals("")) {
			super.onOverridUrlLoading(view, url);
		}
	}
}
