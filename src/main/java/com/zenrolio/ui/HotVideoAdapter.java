/*
 * Binds video-series rows: each list element is a map whose "videoInfo" entry holds a SeriesInfo.
 * Widgets are cached in a ListItemView tag on first inflation and reused for recycled views. Only
 * a cover and a title are filled, found under the hot-book row ids. The cover comes from
 * CoverService when its static context is set, otherwise video_cover is shown.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.video.document.SeriesInfo;
import com.zenrolio.R;
import com.zenrolio.logic.CoverService;

import java.util.List;
import java.util.Map;

/**
 * 热门影音适配器
 * 
 *
 */
public class HotVideoAdapter extends BaseAdapter{
	
	private LayoutInflater listContainer;
	private List<Map<String, Object>> list;
	private int layoutRes;
	
	public HotVideoAdapter(Context context, List<Map<String, Object>> list){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		// A custom layout must provide ivHotBookCover and tvHotBookTitle; no author view is looked
		// up.
		this.layoutRes = R.layout.hotvideo_page_video_item;
	}
	
	public HotVideoAdapter(Context context, List<Map<String, Object>> list, int layoutRes){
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
		// Rows carry no real id; every position reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		
		if (convertView == null) {
			listItemView = new ListItemView();    
			convertView = listContainer.inflate(layoutRes, null);
			//获取控件对象
			listItemView.ivBookCover = (ImageView)convertView.findViewById(R.id.ivHotBookCover);
			listItemView.tvBookTitle = (TextView)convertView.findViewById(R.id.tvHotBookTitle);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}

		//获取影音信息
		SeriesInfo videoInfo = (SeriesInfo)list.get(position).get("videoInfo");
		Bitmap cover = null;
		// The static context is cast to CoverService, so whatever is stored there must be a
		// CoverService; when it is null no lookup happens and the default image is used.
		if(CoverService.context != null){
			CoverService cs = (CoverService)CoverService.context;
			cover = cs.getCover(videoInfo.getCover());
		}
		//设置影音封面Bitmap
		listItemView.ivBookCover.setBackgroundResource(R.drawable.video_cover_bg);
		if(cover != null){
			listItemView.ivBookCover.setImageBitmap(cover);
		}else{
			listItemView.ivBookCover.setImageResource(R.drawable.video_cover);
		}
		//设置影音标题
		listItemView.tvBookTitle.setText(videoInfo.getTitle());
		
		return convertView;
	}
	
	public final class ListItemView{
		public ImageView ivBookCover;
		public TextView tvBookTitle;
	}

}
