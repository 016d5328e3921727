/*
 * Hot-book channel: it fills the base paging screen from a JSON list at the URL in the launching
 * Intent's "url" extra, and adds book search, a category screen and back navigation through the
 * host activity. onResume starts loading only while dataList is empty, so returning to the screen
 * after data has arrived does not fetch again.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrolio.document.BookInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.StatWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelHotBook extends ChannelActivity {

	private String TAG = ChannelHotBook.class.getSimpleName();
	private final Context context = this;
	
	//获取图书详情的主机地址
	public static final String URL_BOOK_HOST = "http://book.library.example/";
	
	//搜索历史记录使用的域名
	public static final String URL_BOOK_DOMAIN = "book1.reader.example";
	
	//图书详情的文件路径
	public static final String DETAIL_PATH = "views/iphone/";
	
	//图书分类的URL
	private static final String URL_BOOK_CATE = "http://book1.reader.example/views/specific/mobilejson/bookclassifybyjson.jsp";
	
	//图书搜索URL
	public static final String URL_SEARCH = "http://book.library.example/jsonsearch.jsp?sw=%s&channel=search&Pages=";

	//排序的图书搜索URL
	public static final String BOOK_SEARCH_REQUEST_URL_SORT = "http://book1.reader.example/jsonsearch.jsp?sw=%s&channel=search&searchtype=1&Sort=3&Pages=";
	
	private ArrayList<BookInfo> list;
	private String url;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 获取热书列表
	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		// Runs on the base class's worker thread. Each BookInfo is wrapped in a map under
		// "bookInfo", the key the base reads for covers and clicks. Any exception, including one
		// from a null list, leaves hotbooks empty, so the pager shows no pages.
		url = getIntent().getStringExtra("url");
		ArrayList<Map<String, Object>> hotbooks = new ArrayList<Map<String, Object>>();
		try {
			list = (ArrayList<BookInfo>) JsonParser.getListHotBook(url);
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					BookInfo bookInfo = new BookInfo();
					Map<String, Object> item = new HashMap<String, Object>();
					bookInfo = list.get(i);
					item.put("bookInfo", bookInfo);
					hotbooks.add(item);
				}
			}
		} catch (Exception e) {
		}
		return hotbooks;
	}
	
	// ChannelActivity实现返回按钮读栈功能
	@Override
	public void onBackPressed() {
		// Overridden because the base's backToHomeActivity is private; this class's own version
		// goes back through the host.
		backToHomeActivity();
	}

	// 返回上一页面
	private void backToHomeActivity() {
		((HomeHostActivity) HomeHostActivity.context).back();
	}
	
	//分类按钮的响应函数
	@Override
	protected void onCateBtnPressed() {
		// Passes the fixed category JSON URL as "cateUrl", then records a book-browse statistic
		// after switching.
		Intent intent = new Intent(context, CategoryActivity.class);
		intent.putExtra("cateUrl", URL_BOOK_CATE);
		
		((HomeHostActivity) HomeHostActivity.context).switchActivity(
				"categoryActivity", intent);
		
		//统计--书类浏览
		StatWrapper.onBookBrowse(context);
	}
	
	// 返回上一页面
	@Override
	protected void onBackBtnPressed(){
		backToHomeActivity();
	}
	
	@Override
	protected void onResume() {
		// The fetch thread starts before super.onResume runs; it waits 400 ms before posting
		// anything.
		if (dataList.isEmpty()) {
			asynGetDataList();
		}
		super.onResume();
	}
	
	// 详细查询,子类重写
	protected void doSearch(String sw, String kw) {
		
		Intent intent = new Intent(context, SearchResultActivity.class);
		
		Bundle bundle = new Bundle();  
		// Both search URLs take the GB2312-encoded keyword as their single argument.
		bundle.putString("searchPath", String.format(URL_SEARCH, sw));
		bundle.putString("sortUrl", String.format(BOOK_SEARCH_REQUEST_URL_SORT, sw));
		bundle.putString("domain", URL_BOOK_HOST +DETAIL_PATH);
		// String.format turns each doubled percent sign in the template into a literal one. The
		// arguments fill in the book domain, the book classify id 1 and the encoded keyword twice.
		bundle.putString("searchHistory", String.format(SEARCH_HISTORY_URL, URL_BOOK_DOMAIN,BOOK_CLASSIFY_ID, sw, sw));
		bundle.putString("hasSort", "YES");
		bundle.putString("type", "book");
		bundle.putString("title", "图书搜索");
		bundle.putString("keywords", kw);
		intent.putExtras(bundle);
		
		((HomeHostActivity) HomeHostActivity.context).switchActivity(
				"searchResultActivity", intent);
		
		// The box is cleared after switching, so the field is empty when the user comes back.
		etSearchBox.setText("");
		
		//统计--图书搜索
		StatWrapper.onSearchBook(context);
		
	}
}
