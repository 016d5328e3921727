/*
 * Shows the library catalog in the inherited web view and keeps the backward button in step with
 * its history. Back steps through web history; once at the start, the hardware back switches the
 * main tab to HomeHostActivity. Links carrying the marker are opened in an external browser
 * instead of the web view.
 */
package com.zenrolio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class LibraryCatalog extends WebViewer implements IHostActivity {
	protected String PROTOCOL_GO_OUT_BROWSER = "cxmobile=1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("馆藏书目");
	}

	/**
	 * The title-bar back only walks history and does nothing once none is left, unlike the
	 * hardware back.
	 */
	@Override
	protected void onBackBtnPressed() {
		if (wvContent.canGoBack()) {
			wvContent.goBack();
			if(!wvContent.canGoBack()){
				btnBackward.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (wvContent.canGoBack()) {
			wvContent.goBack();
			if(!wvContent.canGoBack()){
				btnBackward.setVisibility(View.GONE);
			}
		} else {
			((MainActivity) MainActivity.context).setCurrentTabByTag("HomeHostActivity");
		}
	}

	@Override
	public void switchActivity(String id, Intent intent) {
	}

	@Override
	public void back() {
	}

	@Override
	protected void onResume() {
		if (wvContent.canGoBack()) {
			btnBackward.setVisibility(View.VISIBLE);
		} else {
			btnBackward.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@Override
	public void backToFirst() {
		wvContent.reload();
	}
	// 带有该标记的链接交给外部浏览器打开
	@Override
	protected void onOverridUrlLoading(WebView view, String url) {
		// The marker is removed before launch, so page?cxmobile=1&id=5 becomes page?&id=5; a URL
		// that is empty after removal launches nothing.
		if(url.contains(PROTOCOL_GO_OUT_BROWSER)){
			url = url.replace(PROTOCOL_GO_OUT_BROWSER, "");
			startBrowser(url);
		}else{
			super.onOverridUrlLoading(view, url);
		}
	}
	protected void startBrowser(String url){
		if(url!=null&&url.length()>0){
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(intent);
		}
	}
}
