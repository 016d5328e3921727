/*
 * Runs the news search: it reads search settings from the launching intent, fills the result list,
 * and loads pages on a background thread. startSearch bumps searchId, shows the progress indicator
 * (message 2), and starts the first fetch. Each GetDataThread fetches one page of searchPath and
 * posts the rows back through handler, tagged with the searchId it was created under. After
 * posting, it reports the result count to the search-history URL. A tap opens the chosen result in
 * WebViewer inside the host activity.
 */
package com.zenrolio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrolio.R;
import com.zenrolio.document.NewsSearchResult;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewSearchResultActivity extends SearchResultActivity{
	
	private GetDataThread getDataThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
	
	
	@Override
	protected void asynGetDataList(boolean more)
	{
		// Each call starts a new thread; the field only keeps the latest one.
		getDataThread = new GetDataThread(more);
		getDataThread.start();
	}
	
	class GetDataThread extends Thread {
		/**
		 * 是否为加载更多
		 */
		private boolean more = false;
		/**
		 * Snapshot of searchId taken when the thread is built, so a later startSearch can be told
		 * apart from this fetch.
		 */
		private final int id = searchId;

		public GetDataThread(boolean more) {
			this.more = more;
		}
		
		public void run() {
			List<Map<String, Object>> tempList=new ArrayList<Map<String,Object>>();
			// The page URL is searchPath with the current page number appended, for example
			// searchPath + 2 for page 2. The parser fills tempList and returns the count that goes
			// out as arg2.
			int count = JsonParser.getNewSearchResultList(searchPath+nowPage,tempList);
			if(more){
				// A load-more result uses message 4 and a first page uses message 0; both carry id
				// as arg1 and the rows as obj.
				handler.obtainMessage(4, id, count, tempList).sendToTarget();
			}else{
				handler.obtainMessage(0, id, count, tempList).sendToTarget();
			}
			// History reporting runs on the worker thread after the rows are posted, and is
			// skipped when no history URL was passed.
			if(searchHistoryUrl != null && !searchHistoryUrl.equals("")){				
				String url = searchHistoryUrl + count;				
				NetUtil.getString(url);
			}		
		}
	}
	
	@Override
	protected void startSearch()
	{
		//显示progressDialog
		handler.obtainMessage(2).sendToTarget();
		// Incremented before the fetch starts, so threads from earlier searches carry an older id.
		searchId++;
		Intent intent = getIntent();
		if (intent != null) {
			                                 						
            Bundle bundle = intent.getExtras();
            //获取搜索分页的地址            
            sortRelationUrl = bundle.getString("searchPath");
            sortTimeUrl = bundle.getString("sortUrl");
            // Every new search starts in relevance order (sortType 0), with the relevance icon
            // shown and the time icon hidden.
            searchPath = sortRelationUrl;
            sortType=0;
            ivRelationSortIcon.setVisibility(View.VISIBLE);
            ivTimeSortIcon.setVisibility(View.GONE);
            //获取搜索历史记录地址
            searchHistoryUrl=bundle.getString("searchHistory");
            //是否有排序
            String hasSort = bundle.getString("hasSort");
            // The sort button appears only when the extra is exactly "YES"; any other value, or a
            // missing one, hides it.
            if("YES".equals(hasSort))
            {
            	btnSort.setVisibility(View.VISIBLE);
            }
            else
            	btnSort.setVisibility(View.GONE);
            //获取标题        
            String title = bundle.getString("title");
		    tvTitle.setText(title);
            //设置适配器
            adapter = new NewSearchResultAdapter(NewSearchResultActivity.this,
            		resultDataList,R.layout.search_journal_result_list_item,3);            
            lvSearchRst.setAdapter(adapter);	
            // No fetch is started when the intent carried no search path.
            if(searchPath!=null)
            asynGetDataList(false);
        }
	}

	@Override
	protected void resultListItemClicked(int position) {
		// Positions past the data rows are ignored.
		if (position < resultDataList.size()) {
			NewsSearchResult newsSearchResult = (NewsSearchResult) resultDataList
					.get(position).get("resultInfo");
			Intent intent = new Intent(this, WebViewer.class);
			//详情内容页面url
			intent.putExtra("url", newsSearchResult.getUrl());
			intent.putExtra("title", newsSearchResult.getTitle());
			// Opened through the parent host activity, so the viewer stays inside the host rather
			// than starting as a separate task.
			intent.putExtra("scaleable", true);			
			((IHostActivity) getParent()).switchActivity("WebViewer", intent);
		}
	}
}
