/*
 * Chapter channel: it loads its items from the Intent's "url" extra through the same hot-list
 * parser as the book channel, hides the category button and labels the list as chapters. Searches
 * go to the chapter search URL without sorting or a search history URL. Back navigation returns
 * through the host activity, and loading starts on resume only while dataList is empty.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrolio.document.BookInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.StatWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelHotChapter extends ChannelActivity {

	private final Context context = this;

	// 获取图书详情的主机地址
	public static final String URL_HOST = "http://qw.reader.example/views/specific/mobilessreader";

	// 章节搜索URL
	public static final String URL_SEARCH = "http://qw.reader.example/getPage?channel=goqw.jsp&sw=%s&xc=json&Page=";

	private ArrayList<BookInfo> list;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate injects the views, so btnCategory can be hidden right after this call.
		super.onCreate(savedInstanceState);
		
		// btnCategory不显示
		btnCategory.setVisibility(View.GONE);
	}

	@Override
	protected ArrayList<Map<String, Object>> getDataList() {
		// Called on the base's worker thread. A failed or null parse is swallowed and yields an
		// empty list, so no pages are shown.
		String url = getIntent().getStringExtra("url");
		ArrayList<Map<String, Object>> hotChapter = new ArrayList<Map<String, Object>>();
		try {
			list = (ArrayList<BookInfo>) JsonParser.getListHotBook(url);
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					BookInfo bookInfo = new BookInfo();
					Map<String, Object> item = new HashMap<String, Object>();
					bookInfo = list.get(i);
					item.put("bookInfo", bookInfo);
					hotChapter.add(item);
				}
			}
		} catch (Exception e) {
		}
		return hotChapter;
	}

	// 设置tvHotbookRecommend的文本
	@Override
	public void setTvHotBookRecommend() {
		// Replaces the base label; the base onCreate sets the label through this method.
		tvHotBookRecommend.setText("章节");
	}

	// ---------------------开始虚函数重写---------------------------------------------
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

	// 返回上一页面
	@Override
	protected void onBackBtnPressed() {
		backToHomeActivity();
	}

	@Override
	protected void onResume() {
		// The fetch starts before super.onResume runs and only while no items are held.
		if (dataList.isEmpty()) {
			asynGetDataList();
		}
		super.onResume();
	}

	// 详细查询,子类重写
	protected void doSearch(String sw, String kw) {

		Intent intent = new Intent(context, SearchResultActivity.class);

		Bundle bundle = new Bundle();
		// Only the encoded keyword is substituted. The "NO" value for hasSort and the absence of
		// sortUrl and searchHistory extras set this apart from the book search.
		bundle.putString("searchPath", String.format(URL_SEARCH, sw));
		bundle.putString("domain", URL_HOST);
		bundle.putString("hasSort", "NO");
		bundle.putString("type", "chapter");
		bundle.putString("title", "章节搜索");
		bundle.putString("keywords", kw);
		intent.putExtras(bundle);

		((HomeHostActivity) HomeHostActivity.context).switchActivity(
				"searchResultActivity", intent);

		etSearchBox.setText("");
		
		//统计--章节搜索
		StatWrapper.onSearchChapter(this);
	}
}
