/*
 * A grid adapter over JourCatalogInfo items whose cell layout is passed in; that layout must
 * contain a TextView with the id tvQihaoName. A cell is inflated only when the grid has none to
 * recycle, and its text view is kept in the view's tag, so a recycled cell only gets new text.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.JourCatalogInfo;

import java.util.List;

/**
 * Grid of the issues (期号) of one journal year; each cell shows the issue name.
 */
public class MagazineQihaoAdapter extends BaseAdapter {

	private LayoutInflater listContainer;
	private List<JourCatalogInfo> list;
	private int layoutRes;

	public MagazineQihaoAdapter(Context context, List<JourCatalogInfo> list, int layoutRes) {
		this.list = list;
		listContainer = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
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
		// The id is just the position, so ids change whenever the list does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Runs only for a new cell; a recycled one skips the inflate and the lookup.
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.tvName = (TextView) convertView.findViewById(R.id.tvQihaoName);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The list is held by reference, so changes to it show after notifyDataSetChanged.
		listItemView.tvName.setText(list.get(position).getName());
		return convertView;
	}

	public final class ListItemView {
		public TextView tvName;
	}
}
