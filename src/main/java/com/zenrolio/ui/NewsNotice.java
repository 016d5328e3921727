/*
 * Shows a news notice page whose URL comes from the "newsHref" extra. Both the on-screen back
 * button and the device back key first step back through web history, and only then return through
 * the home host.
 */
package com.zenrolio.ui;

import android.os.Bundle;

public class NewsNotice extends WebViewer{
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        tvTitle.setText("新闻公告");
    }
	
	@Override
	protected void getUrl(){
		url = this.getIntent().getStringExtra("newsHref");
		loadurl(wvContent,url);
	}
	
	@Override
	protected void onBackBtnPressed(){
		if(wvContent.canGoBack())	{
			wvContent.goBack();
		}else{
			((HomeHostActivity) HomeHostActivity.context).back();
		}
	}
	
	@Override
	public void onBackPressed(){
		if(wvContent.canGoBack())	{
			wvContent.goBack();
		}else{
			((HomeHostActivity) HomeHostActivity.context).back();
		}
	}
}
