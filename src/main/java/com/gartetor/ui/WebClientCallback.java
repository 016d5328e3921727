/*
 * Default handlers for the page events WebClient forwards; a subclass overrides only the events it
 * needs.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * What a WebClient's page does; by default a link opens in the same view.
 */
public class WebClientCallback {

	public void onOverridUrlLoading(WebView webView, String url) {
		webView.loadUrl(url);
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Cancelling refuses a page with a certificate error, so that page does not load.
		handler.cancel();
	}
}
