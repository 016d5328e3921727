/*
 * Binds video search results to list rows, where each result is a map holding a SeriesInfo under
 * the "videoInfo" key. getView reuses recycled rows through a ListItemView holder stored in the
 * row tag, then setView fills it in. Only the VIDEO_SEARCH_RESULT mark fills the title, the
 * speaker and the cover, which comes from CoverService's cache or falls back to a placeholder.
 * getDownloadUrl URL-encodes in GB2312 everything after the last "coverurl=".
 */
package com.zenrolio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.video.document.SeriesInfo;
import com.zenrolio.R;
import com.zenrolio.logic.CoverService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 视频点播搜索结果ListView适配器
 */
public class VideoSearchResultAdapter extends BaseAdapter {

	protected final static String TAG = VideoSearchResultAdapter.class.getSimpleName();
	// 顯示列表項的View
	private LayoutInflater listContainer;
	// 布局
	private int layoutRes;
	// 加载数据
	protected List<Map<String, Object>> list;
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	private Context context;
	// 搜索结果类型
	private int mark;

	/**
	 * Uses the default row layout with mark 0, so setView fills nothing in.
	 */
	public VideoSearchResultAdapter(Context context, List<Map<String, Object>> data) {
		this.list = data;
		listContainer = LayoutInflater.from(context);
		layoutRes = R.layout.video_search_result_list_item;
		this.context = context;
		mark=0;
	}

	public VideoSearchResultAdapter(Context context, List<Map<String, Object>> data,
			int layoutRes,int mark) {
		this.list = data;
		listContainer = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.context = context;
		this.mark=mark;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A new row is inflated and its views are cached in a holder once; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.ivCover = (ImageView) convertView.findViewById(R.id.ivSearchRstCover);
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvSearchRstTitle);
			listItemView.tvAuthor = (TextView) convertView.findViewById(R.id.tvSearchRstAuthor);
			listItemView.btnRead = (Button) convertView.findViewById(R.id.btnSearchRstRead);
			listItemView.btnDownload = (Button) convertView.findViewById(R.id.btnSearchRstDownload);
			listItemView.tvContent = (TextView) convertView.findViewById(R.id.tvSearchRstContent);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		setView(position, listItemView);

		return convertView;
	}

	/**
	 * 设置显示内容
	 * 
	 * @param position
	 * @param listItemView
	 */
	protected void setView(int position, ListItemView listItemView) {
		// Each map must hold a SeriesInfo under "videoInfo", or the cast throws
		// ClassCastException.
		final SeriesInfo resultInfo = (SeriesInfo) list.get(position).get("videoInfo");
		if (mark != 0) {
			if (mark == VideoSearchResultActivityNB.VIDEO_SEARCH_RESULT) {
				listItemView.tvTitle.setText(resultInfo.getTitle());
				listItemView.tvAuthor.setText("主讲人："+resultInfo.getKeySpeaker());

				// 设置封面
				Bitmap cover = ((CoverService) CoverService.context).getCover(resultInfo.getCover());
				// The placeholder is needed when no cover is cached, or else a recycled row would
				// keep the previous item's cover.
				if (cover != null)
					listItemView.ivCover.setImageBitmap(cover);
				else
					listItemView.ivCover.setImageResource(R.drawable.video_cover);
				// A new listener is set on each bind so that it refers to this row's resultInfo
				// rather than a recycled row's item.
				listItemView.btnRead.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String readUrl = "";
						if (readUrl != null && !readUrl.equals("")) {						
							Log.v(TAG, "-------title-" + resultInfo.getTitle());
						} else {
							// 获取网址失败
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}

				});

			}
		}
	}

	public final class ListItemView { // 自定义控件集合
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public TextView tvYear;
		public TextView tvContent;
		public Button btnRead;
		public Button btnDownload;
	}

	/**
	 * 截取封面下载地址
	 * 
	 * @param downUrl
	 * @return
	 */
	protected String getDownloadUrl(String downUrl) {
		String downloadUrl = downUrl;
		// The last "coverurl=" counts, and the offset of 9 is that marker's length; e.g.
		// "a?coverurl=x y" keeps "a?coverurl=" and appends the encoded "x+y".
		int index = downUrl.lastIndexOf("coverurl=");
		if (index != -1) {
			int length = downUrl.length();
			String beforIndex = downUrl.substring(0, index + 9);
			String afterIndex = downUrl.substring(index + 9, length);
			StringBuffer sBuffer1 = new StringBuffer(beforIndex);
			String string = null;
			try {
				string = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuffer sBuffer = sBuffer1.append(string);
			downloadUrl = sBuffer.toString();
		}
		return downloadUrl;
	}
}
