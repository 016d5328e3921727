/*
 * Turns a list of SeriesInfo into rows showing a cover, a title and a speaker line, and reuses
 * inflated rows through a holder stored in each view's tag. The adapter reads the caller's list
 * directly, so changes appear after notifyDataSetChanged. Covers come from CoverService when it
 * returns a bitmap; otherwise a default image is shown.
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

/**
 *             视频列表adapter
 */
public class SearchVideoResultAdapter extends BaseAdapter {
	/**
	 * The same list object the caller passed in; the adapter never copies it.
	 */
	protected List<SeriesInfo> list;
	private LayoutInflater listContainer;// 视图容器
	private int layoutRes;
	private Context context;
	
	protected final static String TAG = SearchVideoResultAdapter.class.getSimpleName();

	protected final static int ACTIVITY_PATH_REQUEST = 1026561;

	public final class ListItemView {// 自定义控件集合
		public ImageView ivCover;  //视频预览图	
		public TextView tvTitle;  //视频标题	
		public TextView tvAuthor; //作者
	}
	
	public SearchVideoResultAdapter(Context context,List<SeriesInfo> list) {
		this.list = list;
		listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文	
		layoutRes = R.layout.search_videoresult_list_item;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	/**
	* 设置listitem每项数据
	*/
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		
		// Inflation and findViewById run only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(layoutRes,null);
			listItemView.ivCover =(ImageView) convertView.findViewById(R.id.ivSearchvideoRstCover);
			listItemView.tvTitle =(TextView) convertView.findViewById(R.id.tvSearchvideoRstTitle);
			listItemView.tvAuthor =(TextView) convertView.findViewById(R.id.tvSearchvideoRstAuthor);
		
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// 设置文字和图片
		setView(position,listItemView);
		
		return convertView;
	}
	protected void setView(int position,ListItemView listItemView) {
		SeriesInfo video = list.get(position);
		
		listItemView.tvAuthor.setText("主讲人：" + video.getKeySpeaker());
		listItemView.tvTitle.setText(video.getTitle());
		Bitmap bitmap =null;
		// When CoverService.context is null or has no bitmap for the URL, the default cover is
		// used.
		if (CoverService.context != null)
			bitmap = ((CoverService)CoverService.context).getCover(video.getCover());
		// The image is set on every bind, so a recycled row never keeps the previous row's cover.
		listItemView.ivCover.setBackgroundResource(R.drawable.video_cover_bg);
		if (bitmap != null){
			listItemView.ivCover.setImageBitmap(bitmap);
		}
		else{
			listItemView.ivCover.setImageResource(R.drawable.video_default_cover);
		}
		
	}
}
