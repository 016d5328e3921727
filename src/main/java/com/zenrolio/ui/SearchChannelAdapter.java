/*
 * Fills each grid cell with the icon and title from one map of the list, and gives the cell at the
 * selected position a highlight background. Views are recycled through a ListItemView holder kept
 * in each view's tag.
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

import java.util.List;
import java.util.Map;

public class SearchChannelAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts at 0, so the first cell is highlighted until another position is set.
	 */
	private int selectedChannel;

	/**
	 * Each map needs an Integer drawable id under "icon" and a CharSequence under "title"; getView
	 * casts both.
	 */
	private List<Map<String, Object>> dataList;
	private LayoutInflater listContainer; // 视图容器
	private int layoutRes;

	public final class ListItemView { // 自定义控件集合
		public ImageView ivCover;
		public TextView tvTitle;
		public ImageView ivBackground;
	}

	public SearchChannelAdapter(List<Map<String, Object>> dataList,
			Context context) {
		this.dataList = dataList;
		this.context = context;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		layoutRes = R.layout.search_channels_gride_item;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取网格项布局文件的视图
			convertView = listContainer.inflate(layoutRes, null);

			// 获取控件对象
			listItemView.ivCover = (ImageView) convertView
					.findViewById(R.id.ivChannelsIcon);
			listItemView.tvTitle = (TextView) convertView
					.findViewById(R.id.tvChannelsTitle);
			listItemView.ivBackground = (ImageView) convertView
					.findViewById(R.id.ivSearchChannelBg);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			// A recycled view already carries its holder, so the findViewById lookups run once per
			// created view.
			listItemView = (ListItemView) convertView.getTag();
		}

		// 设置文字和图片
		Map<String, Object> data = dataList.get(position);
		listItemView.ivCover.setImageResource((Integer) data.get("icon"));
		listItemView.tvTitle.setText((CharSequence) data.get("title"));
		// The else branch sets resource 0 to clear the background, because a recycled view may
		// still show the highlight of the position it held before.
		if (selectedChannel == position) // 绘制当前选中的背景
			listItemView.ivBackground
					.setImageResource(R.drawable.online_resource_search_channels_selected);
		else
			// 清除其他项的背景
			listItemView.ivBackground.setImageResource(0);
		return convertView;
	}

	public int getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(int selectedChannel) {
		// Does not redraw; the caller calls notifyDataSetChanged afterwards, as
		// SearchChannelsPopupWindow does.
		this.selectedChannel = selectedChannel;
	}

}
