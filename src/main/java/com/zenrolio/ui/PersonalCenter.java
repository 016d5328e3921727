/*
 * Shows the personal-center web page and intercepts its link loads. A logout link clears the login
 * and restarts at LoginActivity; the local-book link opens the bookshelf. Search-history links are
 * turned back into native searches: the channel in the URL picks the search type, and the "sw"
 * keyword is re-encoded when needed. Each search builds a Bundle (searchPath, optional sortUrl,
 * domain, hasSort, type, title) and switches to SearchResultActivity through
 * PersonalCenterHostActivity. Any other URL falls through to WebViewer's default handling.
 */
package com.zenrolio.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.zenrolio.R;
import com.zenrolio.dao.SaveLoginInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class PersonalCenter extends WebViewer{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  		
		tvTitle.setText(R.string.personal_center);
	}		
		
	@Override
	protected void onOverridUrlLoading(WebView view, String url){		
		// The logout URL is matched by suffix. After logging out, the URL is still passed to the
		// default handler.
		if(url.endsWith(PROTOCOL_LOG_OUT_URL)){
			logout();
			super.onOverridUrlLoading(view, url);
		}else if(url.equals(PROTOCOL_LOCAL_BOOK_URL)){
			//我的收藏
			openBookShelf();
		}else if (url.contains(RANGE_JOUR) ){
			//期刊检索
			Log.v("app", "检索历史>期刊>>" + url);
			// Search-history links carry the keyword in "sw"; it goes into the search URLs without
			// further encoding.
			String sw = getSearchHistorySW(url);
			jourSearch(sw);
		}else if (url.contains(RANGE_NP) ){
			//报纸搜索
			Log.v("app", "检索历史>报纸>>" + url);
			String sw = getSearchHistorySW(url);
			npSearch(sw);
		}else if (url.contains(RANGE_FJOUR) ){
			//外文期刊搜索
			Log.v("app", "检索历史>外文期刊>>" + url);
			String sw = getSearchHistorySW(url);
			// Foreign journals reuse the journal search.
			jourSearch(sw);
		}else if (url.contains(RANGE_THESIS) ){
			//学位论文搜索
			Log.v("app", "检索历史>学位论文>>" + url);
			String sw = getSearchHistorySW(url);
			thesisSearch(sw);
		}else if (url.contains(RANGE_FBOOK) ){
			//外文图书搜索
			Log.v("app", "检索历史>外文图书>>" + url);
			String sw = getSearchHistorySW(url);
			// Foreign books reuse the book search.
			bookSearch(sw);
		}else if (url.contains(RANGE_BOOK) ){
			//图书搜索
			Log.v("app", "检索历史>图书>>" + url);
			// This check must stay after the other channels, because "channel=search" is contained
			// in every other channel string and would capture them all.
			String sw = getSearchHistorySW(url);
			bookSearch(sw);			
		}else{
			super.onOverridUrlLoading(view, url);
		}
	}
	
	/****
	 * 处理重复编码
	 */
	protected String getSearchHistorySW(String url){
		// Returns sw unchanged unless ecode says utf-8. In that case it decodes sw as UTF-8 and
		// re-encodes it as GBK.
		String sw = getUrlParam(url, "sw");
		// A missing ecode comes back as "", so toLowerCase cannot fail here and the branch is
		// skipped.
		if("utf-8".equals(getUrlParam(url, "ecode").toLowerCase())){
			try {
				String temp = URLDecoder.decode(sw, "utf-8");
				// If decoding yields an empty string, the original sw is kept.
				if(temp != null && !temp.equals("")){
					sw = URLEncoder.encode(temp, "gbk");
				}
			} catch (UnsupportedEncodingException e) {
				// On an unsupported charset, the exception is printed and the original sw is
				// returned.
				e.printStackTrace();
			}
		}		
		return sw;
	}	
	
	public static String getUrlParam(String url, String param){
		// Returns "" when the name is not found. Example: for "a?sw=x&ecode=UTF-8" and "sw", pos1
		// is 2, moves to 5, the next "&" is at 6, and the result is "x".
		String result = "";
		int len = param.length();
		// This matches the first occurrence of the name anywhere in the URL, not only at a
		// parameter boundary.
		int pos1 = url.indexOf(param);
		if(pos1 >= 0){
			// Skips the name plus one character, which is taken to be '='.
			pos1 += len + 1;
			int pos2 = url.indexOf("&", pos1);
			if(pos2 >= 0){
				result = url.substring(pos1, pos2);
			}
			else{
				// With no following '&', the value runs to the end of the URL.
				result = url.substring(pos1);
			}
		}
		
		return result;
	}	

	
	/**
	 * These channel markers are matched as substrings of intercepted URLs to choose a search type.
	 */
	protected static final String RANGE_JOUR = "channel=searchJour";
	protected static final String RANGE_FJOUR = "channel=searchFJour";
	protected static final String RANGE_THESIS = "channel=searchThesis";
	protected static final String RANGE_FBOOK = "channel=searchFBook";
	protected static final String RANGE_BOOK = "channel=search";
	protected static final String RANGE_NP = "channel=searchNP";
	protected static final String THESIS_SEARCH_URL = "http://book.library.example/jsonsearch.jsp?sw=%s&"+RANGE_THESIS+"&Pages=";
	
	/* 期刊搜索
	 */
	protected void jourSearch(String kw){
		Intent i = new Intent(this,SearchResultActivity.class);	
		Bundle bundle = new Bundle();
		//地址	
		bundle.putString("searchPath", String.format("http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchJour&Pages=", kw));
		// The search URLs end in "Pages=" so a page number can be appended. The journal and book
		// searches also pass a sortUrl and set hasSort to "YES".
		bundle.putString("sortUrl", String.format("http://book1.m.vendor.example/jsonsearch.jsp?sw=%s&channel=searchJour&Sort=1&Pages=", kw));
		bundle.putString("domain", "http://journal.library.example/views/iphone/");
		bundle.putString("hasSort", "YES");
		bundle.putString("type", "journal");
		
		//标题
        bundle.putString("title", "期刊搜索");    			
		i.putExtras(bundle);
		
		((PersonalCenterHostActivity) PersonalCenterHostActivity.context).switchActivity("searchResultActivity", i);
	}
	
	/*
	 * 学位论文搜索
	 */
	protected void thesisSearch(String kw){
		Intent i = new Intent(this,SearchResultActivity.class);	
		Bundle bundle = new Bundle();
		//地址
		bundle.putString("searchPath", String.format("http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchThesis&Pages=", kw));
		bundle.putString("domain", "http://journal.library.example/views/iphone/");
		// No sortUrl is passed here, and hasSort "NO" matches that.
		bundle.putString("hasSort", "NO");
		bundle.putString("type", "journal");
        //标题
        bundle.putString("title", "学位论文搜索");	
		i.putExtras(bundle);
		
		((PersonalCenterHostActivity) PersonalCenterHostActivity.context).switchActivity("searchResultActivity", i);
	}	
	
	protected void npSearch(String kw){
		Intent i = new Intent(this,SearchResultActivity.class);	
		Bundle bundle = new Bundle();
		//地址
		bundle.putString("searchPath", String.format("http://book.library.example/jsonsearch.jsp?sw=%s&channel=searchNP&Pages=", kw));
		bundle.putString("domain", "http://book.library.example/views/iphone/");
		bundle.putString("hasSort", "NO");
		// Newspapers use their own domain and type but have no sort option.
		bundle.putString("type", "newspaper");
		//标题
        bundle.putString("title", "报纸搜索");
				
		i.putExtras(bundle);
		
		((PersonalCenterHostActivity) PersonalCenterHostActivity.context).switchActivity("searchResultActivity", i);		
	}
	
	/**
	 * 书籍搜索
	 */
	protected void bookSearch(String kw){
		Intent i = new Intent(this,SearchResultActivity.class);	
		Bundle bundle = new Bundle();
		//地址
		bundle.putString("searchPath", String.format("http://book.library.example/jsonsearch.jsp?sw=%s&channel=search&Pages=", kw));
		bundle.putString("sortUrl", String.format("http://book1.m.vendor.example/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=", kw));
		bundle.putString("domain", "http://book.library.example/views/iphone/");
		bundle.putString("hasSort", "YES");
		bundle.putString("type", "book");
		//标题
        bundle.putString("title", "图书搜索");
		i.putExtras(bundle);
		
		((PersonalCenterHostActivity) PersonalCenterHostActivity.context).switchActivity("searchResultActivity", i);
	}
	
	private void openBookShelf(){
		try {
			// The bookshelf is targeted explicitly by package and class name.
			Intent bookShelfIntent = new Intent(
					"com.zenrolio.bookshelf.BookShelf");
			bookShelfIntent.setClassName("com.zenrolio",
					"com.zenrolio.bookshelf.BookShelf");
			((IHostActivity) getParent()).switchActivity("com.zenrolio.bookshelf.BookShelf", bookShelfIntent);
		} catch (ActivityNotFoundException anf) {
			
		}		
	}
	
	private void logout(){	
		SaveLoginInfo.removePassword(PersonalCenter.this);
		wvContent.clearHistory();
		((MainActivity) MainActivity.context).finish();
		// The cover service is stopped by its action, limited to this app's package.
		Intent intent = new Intent("com.zenrolio.logic.CoverService").setPackage(getPackageName());
		stopService(intent);
		// The steps run in order: forget the saved password, clear web history, finish the main
		// activity, stop the service, and then show the login screen.
		intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onBackBtnPressed(){
		if(wvContent.canGoBack())	{
			wvContent.goBack();
			// The backward button is hidden once no history remains; with no history at all, the
			// button does nothing.
			if(!wvContent.canGoBack()){
				btnBackward.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 手机的回退键
	 */
	@Override
	public void onBackPressed() {
		// Without web history, the device back key switches the main activity's tab to the home
		// host instead of closing.
		if (wvContent.canGoBack()) {
			wvContent.goBack();
		} else {
			((MainActivity) MainActivity.context).setCurrentTabByTag("HomeHostActivity");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
