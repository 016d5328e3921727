/*
 * Shows the search channels as a grid in a drop-down popup and keeps the chosen channel. The
 * constructor inflates the view, builds one map per channel from the parallel icons and titles
 * arrays, and binds the maps through SearchChannelAdapter. A click on a cell stores its position
 * here and in the adapter. Positions match the CHANNEL_ constants, so getSelectedChannel returns
 * one of them.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zenrolio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchChannelsPopupWindow implements OnItemClickListener {

	/**
	 * These values are grid positions and must follow the order of icons and titles.
	 */
	public static final int CHANNEL_BOOK = 0;// 图书
	public static final int CHANNEL_JOURNAL = 1;// 期刊
	public static final int CHANNEL_NEWSPAPER = 2;// 报纸
	public static final int CHANNEL_CHAPTER = 3;// 章节
	public static final int CHANNEL_VIDEO = 4;// 视频
	public static final int CHANNEL_THESIS = 5;// 学位论文
	public static final int CHANNEL_NEWS = 6;// 新闻
	public static final int CHANNEL_PICTURE = 7;// 图片
	public static final int CHANNEL_WEBPAGE = 8;// 网页

	private PopupWindow mSearchChannelsPopupWindow;
	private View searchChannelsPopupView;
	private GridView gvSearchChannels;

	/**
	 * Starts at CHANNEL_BOOK, and the adapter's own field starts at 0, the same position.
	 */
	private int selectedChannel = CHANNEL_BOOK;
	private int[] icons = { R.drawable.search_channel_book,
			R.drawable.search_channel_journal,
			R.drawable.search_channel_newspaper,
			R.drawable.search_channel_chapter,
			R.drawable.search_channel_video,
			R.drawable.search_channel_thesis,
			R.drawable.search_channel_news,
			R.drawable.search_channel_picture, R.drawable.search_channel_web };
	private String[] titles = { "图书", "期刊", "报纸", "章节", "视频", "学位论文", "新闻", "图片",
			"网页" };

	private List<Map<String, Object>> searchChannelsList;
	private SearchChannelAdapter searchChannelAdapter;

	public SearchChannelsPopupWindow(Context context) {

		// Must run first, because the grid view it finds receives the adapter below.
		initViews(context);

		// 添加搜索频道列表
		searchChannelsList = new ArrayList<Map<String, Object>>();
		initChannelsList();
		searchChannelAdapter = new SearchChannelAdapter(searchChannelsList,
				context);

		gvSearchChannels.setAdapter(searchChannelAdapter);
		gvSearchChannels.setOnItemClickListener(this);

		mSearchChannelsPopupWindow = new PopupWindow(searchChannelsPopupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The alpha byte is 00, so the drawn background is fully transparent.
		ColorDrawable dw = new ColorDrawable(0x000a7b15);
		mSearchChannelsPopupWindow.setBackgroundDrawable(dw);
		mSearchChannelsPopupWindow.setFocusable(true);
	}

	private void initChannelsList() {
		// Counts by icons, so titles needs at least as many entries; both arrays hold nine.
		for (int i = 0; i < icons.length; i++) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("icon", icons[i]);
			data.put("title", titles[i]);
			searchChannelsList.add(data);
		}
	}

	protected void initViews(Context context) {
		searchChannelsPopupView = LayoutInflater.from(context).inflate(
				R.layout.search_channels_popup, null);
		gvSearchChannels = (GridView) searchChannelsPopupView
				.findViewById(R.id.gvSearchChannels);
	}

	/**
	 * Toggles the popup: if it is showing it is dismissed; otherwise it is refreshed and opened
	 * below v, offset vertically by y pixels.
	 */
	public void showSearchChannels(View v, int y) {
		if (mSearchChannelsPopupWindow != null
				&& mSearchChannelsPopupWindow.isShowing()) {
			mSearchChannelsPopupWindow.dismiss();
		} else {
			searchChannelAdapter.notifyDataSetChanged();
			mSearchChannelsPopupWindow.showAsDropDown(v, 0, y);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The popup stays open after a click; only the highlight moves.
		setSelectedChannel(position );
	}

	public int getSelectedChannel() {
		return selectedChannel;
	}

	public void setSelectedChannel(int selectedChannel) {
		this.selectedChannel = selectedChannel;
		// Both copies of the selection change together, and the redraw moves the highlight at
		// once.
		searchChannelAdapter.setSelectedChannel(selectedChannel);
		searchChannelAdapter.notifyDataSetChanged();
	}

}
