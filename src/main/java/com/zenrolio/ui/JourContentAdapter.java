package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.JourContent;

import java.util.List;

/**
 * Article list of one journal issue; each row shows the article title.
 */
public class JourContentAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<JourContent> list;

	public JourContentAdapter(Context context, List<JourContent> list) {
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
			convertView = listContainer.inflate(R.layout.jour_content_list_item, null);
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvJcTitle);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.tvTitle.setText(list.get(position).getTitle());
		return convertView;
	}

	public final class ListItemView {
		public TextView tvTitle;
	}
}
