/*
 * Binds a list of SSVideoPlayListBean to video result rows that show a cover, the file name and
 * the speaker. getView reuses recycled rows through a ListItemView holder kept in the view's tag.
 * setView looks up the cover in CoverService's cache and falls back to a default image until a
 * download has finished.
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

import com.elnoren.video.database.SSVideoPlayListBean;
import com.zenrolio.R;
import com.zenrolio.logic.CoverService;

import java.util.List;

public class SearchVideoItemAdapter extends BaseAdapter {

	protected List<SSVideoPlayListBean> list;
	protected static final String TAG = SearchVideoItemAdapter.class
			.getSimpleName();
	/**
	 * ListItemView 类，保存列表项中的各个控件
	 */
	public final class ListItemView {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;

	}

	// 容器
	private LayoutInflater listContainer;
	private int layoutRes;
	private Context context;

	// 构造函数
	public SearchVideoItemAdapter(Context context,
			List<SSVideoPlayListBean> list) {
		this.list = list;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		layoutRes = R.layout.search_videoresult_list_item;
		this.context = context;

	}

	public int getCount() {
		return list.size(); // 返回视频记录的数量
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	// 获取每项的view并在setView中设值
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		// With no recycled row the layout is inflated once and its three widgets are kept in the
		// holder; a recycled row reuses the holder from its tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.ivCover = (ImageView) convertView
					.findViewById(R.id.ivSearchvideoRstCover);
			listItemView.tvTitle = (TextView) convertView
					.findViewById(R.id.tvSearchvideoRstTitle);
			listItemView.tvAuthor = (TextView) convertView
					.findViewById(R.id.tvSearchvideoRstAuthor);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		setView(position, listItemView);
		// 返回一个封装了列表项布局的View
		return convertView;

	}

	// 把每一个选项的各个值都通过listItemView输出
	protected void setView(int position, final ListItemView listItemView) {
		// The data is the list itself, so position indexes it directly.
		final SSVideoPlayListBean resultInfo = list.get(position);
		listItemView.tvAuthor.setText("主讲人："+resultInfo.getStrSpeaker());
		listItemView.tvTitle.setText(resultInfo.getStrVideoFileName());
		// 获取已下载的封面，为null表示封面需要重新下载
		Bitmap cover = null;

		// Checks CoverService.context for null so rows still bind, with the default cover, when it
		// is not set.
		if(CoverService.context != null){
			cover = ((CoverService) CoverService.context).getCover(resultInfo.getStrRemoteCoverUrl());
		}

		// 设置封面
		listItemView.ivCover.setBackgroundResource(R.drawable.video_cover_bg);
		// Because this runs on every bind, a row redrawn after its download finishes shows the
		// real cover.
		if (cover != null) {
			listItemView.ivCover.setImageBitmap(cover);
		} else {
			listItemView.ivCover.setImageResource(R.drawable.video_default_cover);

		}
	}

	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
}
