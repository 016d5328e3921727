/*
 * Adapts a list of NPCategoryInfo supplied by the caller to list rows, showing each item's name
 * beside a fixed default newspaper image. The adapter keeps the caller's list object, so callers
 * change that list and then call notifyDataSetChanged. Rows reuse their views through a
 * ListItemView holder stored in the view's tag.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.NPCategoryInfo;

import java.util.List;

public class NPCategoryAdapter extends BaseAdapter {
	private List<NPCategoryInfo> list;
	private LayoutInflater listContainer;
	private int layoutRes;

	public NPCategoryAdapter(Context context, List<NPCategoryInfo> list) {
		this.list = list;
		listContainer = LayoutInflater.from(context);
		layoutRes = R.layout.jour_cate_list_item;
	}

	/**
	 * The given layout must contain ivCateImg and tvCateName, because getView looks both up by
	 * those ids.
	 */
	public NPCategoryAdapter(Context context, List<NPCategoryInfo> list,
			int layoutRes) {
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
		// Every row reports id 0, so items are identified by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;

		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.ivCover = (ImageView) convertView
					.findViewById(R.id.ivCateImg);
			listItemView.tvName = (TextView) convertView
					.findViewById(R.id.tvCateName);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		NPCategoryInfo cateInfo = list.get(position);
		// The default image is set on every bind, so a recycled row never keeps another item's
		// picture.
		listItemView.ivCover.setImageResource(R.drawable.newspaper_default);
		listItemView.tvName.setText(cateInfo.getNpname());

		return convertView;
	}

	public final class ListItemView {
		public ImageView ivCover;
		public TextView tvName;
	}
}
