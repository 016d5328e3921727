/*
 * Shows search results for an ISBN in the WebViewer base's web view, hosted as a child of an
 * IHostActivity group. getUrl builds the search address from the "CaptureIsbn" extra and loads it,
 * or sends the user back to login through MainActivity when no school is selected. Back steps
 * through web history first and only then returns to the parent group.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrolio.logic.SchoolHolder;

public class CaptureISBNResult extends WebViewer {
	private String TAG = CaptureISBNResult.class.getSimpleName();
	private Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		tvTitle.setText("条码扫描结果");
	}
	
	@Override
	protected void getUrl() {
		Intent intent = getIntent();
		String isbn = intent.getStringExtra("CaptureIsbn");
		if(SchoolHolder.getCurrentSchool()==null){
			// 跳转回登录页
			((MainActivity)MainActivity.context).reLogin();
		}else{
			url = String.format("http://book.nbdl.gov.cn/search?Field=4&channel=search&sw=%s&json=mjson&Sort=0&mode=isbn", isbn);
			loadurl(wvContent, url);
		}
	}
	
	@Override
	protected void onBackBtnPressed(){
		if(wvContent.canGoBack()){
			wvContent.goBack();
		}else{
			((IHostActivity)getParent()).back();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(wvContent.canGoBack()){
			wvContent.goBack();
		}else{
			((IHostActivity)getParent()).back();
		}
	}
}
