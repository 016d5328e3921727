/*
 * Binds book rows for a list widget: each list element is a map whose "bookInfo" entry holds the
 * BookInfo shown. getView inflates the row layout only when no recycled view is given and caches
 * its three widgets in a ListItemView tag. It then fills the cover, title and author on every
 * call. The cover bitmap is looked up through CoverService only while its static context is set.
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

import com.zenrolio.R;
import com.zenrolio.document.BookInfo;
import com.zenrolio.logic.CoverService;

import java.util.List;
import java.util.Map;

/**
 * 热门图书适配器
 * 
 *
 */
public class HotBookAdapter extends BaseAdapter{
	
	private LayoutInflater listContainer;
	private List<Map<String, Object>> list;
	private int layoutRes;
	
	public HotBookAdapter(Context context, List<Map<String, Object>> list){
		this.list = list;
		listContainer = LayoutInflater.from(context);
		// A layout passed to the other constructor must contain ivHotBookCover, tvHotBookTitle and
		// tvHotBookAuthor, since getView looks them up by those ids.
		this.layoutRes = R.layout.hotbook_page_book_item;
	}
	
	public HotBookAdapter(Context context, List<Map<String, Object>> list, int layoutRes){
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
			listItemView.tvBookAuthor = (TextView)convertView.findViewById(R.id.tvHotBookAuthor);
			//设置控件集到convertView
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}

		//获取图书信息
		BookInfo bookInfo = (BookInfo)list.get(position).get("bookInfo");
		Bitmap cover = null;
		if(CoverService.context != null){
			CoverService cs = (CoverService)CoverService.context;
			cover = cs.getCover(bookInfo.getImgLink());
		}
		//设置图书封面Bitmap
		listItemView.ivBookCover.setBackgroundResource(R.drawable.book_cover_bg);
		if(cover != null){
			listItemView.ivBookCover.setImageBitmap(cover);
		}else{
			listItemView.ivBookCover.setImageResource(R.drawable.book_cover_default);
		}
		//设置图书标题
		listItemView.tvBookTitle.setText(bookInfo.getTitle());
		//设置图书作者
		listItemView.tvBookAuthor.setText(bookInfo.getAuthor());
		
		return convertView;
	}
	
	public final class ListItemView{
		public ImageView ivBookCover;
		public TextView tvBookTitle;
		public TextView tvBookAuthor;
	}

}
