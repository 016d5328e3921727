/*
 * Binds one news search result per row. The title goes on the first line. The second line shows a
 * labelled publish date when there is one, else the URL, else nothing.
 */
package com.zenrolio.ui;

import android.content.Context;

import com.zenrolio.document.NewsSearchResult;

import java.util.List;
import java.util.Map;

public class NewSearchResultAdapter extends SearchResultAdapter{

	public NewSearchResultAdapter(Context context, List<Map<String, Object>> list)
	{
		super(context,list);
	}
	public NewSearchResultAdapter(Context context, List<Map<String, Object>> data,int res,int from)
	{
		super(context,data,res,from);
	}
	
	@Override
	protected void setView(int position, ListItemView listItemView)
	{
		// Each row map holds its NewsSearchResult under "resultInfo", the same key the activity
		// reads on click.
		NewsSearchResult newsSearchResult =(NewsSearchResult)list.get(position).get("resultInfo");
		listItemView.tvTitle.setText(newsSearchResult.getTitle());		
		// An empty date counts as missing, so the URL is shown instead.
		if(newsSearchResult.getPublishdate() != null && !newsSearchResult.getPublishdate().equals(""))
			listItemView.tvAuthor.setText("发表时间："+newsSearchResult.getPublishdate());
		else if(newsSearchResult.getUrl() != null)
			listItemView.tvAuthor.setText(newsSearchResult.getUrl());
		else 
			listItemView.tvAuthor.setText("");
	}
}
