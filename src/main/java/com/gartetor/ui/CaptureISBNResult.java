/*
 * Shows the page whose URL arrives as the extra "gcUrl" in a WebViewer screen with a fixed title;
 * both back paths step back through web history before leaving.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.superlib.R;

public class CaptureISBNResult extends WebViewer{
	protected TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tvTitle.setText("条码扫描结果");
	}
	
	@Override
	protected void getUrl() {
		url = getIntent().getStringExtra("gcUrl");
	}
	
	@Override
	protected void onBackBtnPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			finish();
		}
	}
	
	/**
	 * Once web history is exhausted, system back calls the parent's onBackBtnPressed, not this
	 * class's override.
	 */
	@Override
	public void onBackPressed() {
		if(webClient.canGoBack()){
			webClient.goBack();
		}else{
			super.onBackBtnPressed();
		}
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.newspaper_webview);
	}

	@Override
	protected void injectViews() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
	}
	
}
