package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.document.CategoryNameInfo;
import com.zenrolio.R;

import java.util.List;

/**
 * Video categories; each row shows the category title.
 */
public class CategoryVideoAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<CategoryNameInfo> list;

	public CategoryVideoAdapter(Context context, List<CategoryNameInfo> list) {
		this.list = list;
		listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.cate_list_item, null);
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tvCateName);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tvName.setText(list.get(position).getTitle());
		return convertView;
	}

	public final class ListItemView {
		public TextView tvName;
	}
}
