/*
 * Adapts a list of NewsInfo to rows that show only the title. It uses the view-holder pattern: a
 * row is inflated once, its TextView is cached in a ListItemView stored as the view's tag, and
 * reused rows just get their text replaced. The layout defaults to cate_list_item unless the
 * three-argument constructor supplies another.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.NewsInfo;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
	private LayoutInflater listContainer;
	/**
	 * Held by reference, so changes to the caller's list show up after a data-set refresh.
	 */
	private List<NewsInfo> list;                //存放分类信息数据
	private int layoutRes;						//布局文件

	public NoticeAdapter(Context context, List<NewsInfo> list) {
		this.list = list;
		listContainer = LayoutInflater.from(context);
		layoutRes = R.layout.cate_list_item;
	}

	public NoticeAdapter(Context context, List<NewsInfo> list, int layoutRes) {
		this.list = list;
		listContainer = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
	}

	public int getCount() {
		return this.list.size();
	}

	/**
	 * 根据position获取该项视图对应的数据项
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 根据position获取该项视图的ID
	 */
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public final class ListItemView {
		public TextView tvTitle;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflated without a parent, so the layout's root layout parameters are not applied
			// from a parent.
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvCateName);
			// The text size is set only when a row is created; recycled rows keep it.
			listItemView.tvTitle.setTextSize(16);

			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		NewsInfo newsInfo = list.get(position);

		listItemView.tvTitle.setText(newsInfo.getTitle());
		return convertView;
	}
}
