/*
 * Wraps the WebView found in a given view. It turns on JavaScript and DOM storage, routes each
 * WebViewClient page event to a replaceable WebClientCallback, and answers the page's file input
 * with a chooser offering the camera or any openable file. The chooser is started on the activity,
 * so its result arrives in that activity's onActivityResult under FILECHOOSER_RESULTCODE. The
 * caller then reads getUploadMessage and getCameraFilePath to answer the page. Navigation helpers
 * and JavaScript execution through javascript: urls work on the same view.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartetor.imagecache.util.PathUtil;
import com.superlib.R;

import java.io.File;

/**
 * Drives the WebView (id wvContent) of a screen: JavaScript on, links kept in the view and
 * passed to the WebClientCallback, and the page's file upload answered by a photo or a picked
 * file (request code WebAppViewerFragment.FILECHOOSER_RESULTCODE).
 */
public class WebClient {

	private Activity activity;
	private WebView webView;
	/**
	 * Starts as the default callback, so links load in this view and SSL errors are cancelled
	 * until setWebClientCallback replaces it.
	 */
	private WebClientCallback webClientCallback = new WebClientCallback();
	/**
	 * The page's pending upload, set by openChooser and kept so the activity result can answer it
	 * later.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Where the camera was asked to write its photo for the latest chooser; each chooser gets a
	 * new name.
	 */
	private String cameraFilePath;

	@SuppressLint("SetJavaScriptEnabled")
	public WebClient(Activity activity, View view) {
		this.activity = activity;
		// The given view must contain a WebView with id wvContent; otherwise webView is null and
		// the settings calls below throw.
		webView = (WebView) view.findViewById(R.id.wvContent);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webClientCallback.onOverridUrlLoading(view, url);
				// Returning true stops the WebView from loading the url itself; loading is left to
				// the callback, whose default loads it in this same view.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webClientCallback.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webClientCallback.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webClientCallback.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				webClientCallback.onReceivedSslError(view, handler, error);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			// Called by the WebView of the older Android versions for <input type="file">.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openChooser(uploadMsg);
			}
		});
	}

	private void openChooser(ValueCallback<Uri> uploadMsg) {
		uploadMessage = uploadMsg;
		File imgFolder = new File(PathUtil.getImgFolderPath());
		imgFolder.mkdirs();
		// The name is the current time in milliseconds, so a call at 123456 ms gives 123456.jpg in
		// the image folder.
		cameraFilePath = new File(imgFolder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		pick.setType("*/*");
		// The file picker is the chooser's main intent and the camera capture is added as an extra
		// initial choice, so both appear in one list; the null title leaves the system default.
		Intent chooser = Intent.createChooser(pick, null);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
		activity.startActivityForResult(chooser, WebAppViewerFragment.FILECHOOSER_RESULTCODE);
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void setWebClientCallback(WebClientCallback webClientCallback) {
		this.webClientCallback = webClientCallback;
	}

	public void setScaleable(boolean scaleable) {
		webView.getSettings().setSupportZoom(scaleable);
		webView.getSettings().setBuiltInZoomControls(scaleable);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void executeJavaScript(String jsCode) {
		// Runs the code in the current page by loading it as a javascript: url; nothing is
		// returned to the caller.
		webView.loadUrl("javascript:" + jsCode);
	}

	public WebView getWebView() {
		return webView;
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	/**
	 * Goes back to the first page of the history.
	 */
	public void goBackToHome() {
		WebBackForwardList list = webView.copyBackForwardList();
		int index = list.getCurrentIndex();
		// Stepping back by the current index lands on entry 0: at index 3, goBackOrForward(-3)
		// reaches the first page, and at index 0 nothing happens.
		if (index > 0) {
			webView.goBackOrForward(-index);
		}
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public String getCameraFilePath() {
		return cameraFilePath;
	}
}
