/*
 * Binds a list of VideoSearchInfo results to rows of a list view. getView inflates the row layout
 * only when no recycled row is passed in, caches the row's child views in a ListItemView stored as
 * the view's tag, and hands that holder to setView, which fills it from the item at the position.
 * The mark chosen at construction decides what setView fills; the two-argument constructor sets it
 * to 0, for which setView leaves rows as inflated. getDownloadUrl rewrites a link by
 * percent-encoding, in GB2312, the part after its last coverurl= marker.
 */
package com.zenrolio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.VideoSearchInfo;
import com.zenrolio.logic.CoverService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class VideoSearchResultAdapterNB extends BaseAdapter {
	protected static final String TAG = VideoSearchResultAdapterNB.class
			.getSimpleName();

	/**
	 * Held by reference as passed in; getCount, getItem and setView read it directly, so changes
	 * to the list show on the next layout.
	 */
	protected List<VideoSearchInfo> list;
	private LayoutInflater listContainer;
	/**
	 * Row layout inflated for each new row; getView looks up the R.id.ivSearchRst and tvSearchRst
	 * ids in it, so the layout must contain them.
	 */
	private int layoutRes;
	private Context context;
	/**
	 * Selects what setView fills: only 5 binds title and cover, and any other value leaves the row
	 * untouched.
	 */
	private int mark;

	/**
	 * Holder for one row's child views, kept as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	public final class ListItemView {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public TextView tvYear;
		public Button btnRead;
		public Button btnDownload;
		public TextView tvContent;
	}

	protected static final int ACTIVITY_PATH_REQUEST = 1026561;

	public VideoSearchResultAdapterNB(Context context,
			List<VideoSearchInfo> list) {
		this.list = list;
		listContainer = LayoutInflater.from(context);
		layoutRes = R.layout.video_search_result_list_item;
		this.context = context;
		mark = 0;
	}

	public VideoSearchResultAdapterNB(Context context,
			List<VideoSearchInfo> list, int layoutRes, int mark) {
		this.list = list;
		listContainer = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
		this.context = context;
		this.mark = mark;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A null convertView means no recycled row is available, so a fresh row is inflated and
		// its holder built; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(layoutRes, null);
			listItemView.ivCover = (ImageView) convertView
					.findViewById(R.id.ivSearchRstCover);
			listItemView.tvTitle = (TextView) convertView
					.findViewById(R.id.tvSearchRstTitle);
			listItemView.tvAuthor = (TextView) convertView
					.findViewById(R.id.tvSearchRstAuthor);
			listItemView.btnRead = (Button) convertView
					.findViewById(R.id.btnSearchRstRead);
			listItemView.btnDownload = (Button) convertView
					.findViewById(R.id.btnSearchRstDownload);
			listItemView.tvContent = (TextView) convertView
					.findViewById(R.id.tvSearchRstContent);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so a reused row is rebound to the item at this
		// position.
		setView(position, listItemView);
		return convertView;
	}

	protected void setView(int position, ListItemView listItemView) {
		final VideoSearchInfo resultInfo = list.get(position);
		if (mark != 0) {
			if (mark == 5) {
				listItemView.tvTitle.setText(resultInfo.getVideotitle());
				// The shared CoverService context is cast and asked for a bitmap by the item's
				// picture URL; a null result falls back to the bundled default cover.
				Bitmap bm = ((CoverService) CoverService.context)
						.getCover(resultInfo.getPicurl());
				if (bm != null)
					listItemView.ivCover.setImageBitmap(bm);
				else
					listItemView.ivCover.setImageResource(R.drawable.video_cover);//默认图片
			}

		}
	}

	/**
	 * 获取下载链接
	 * 
	 * @param downUrl服务器端提供的下载链接
	 * @return 正确的能下载的链接，就算链接中存在中文
	 */
	protected String getDownloadUrl(String downUrl) {
		// Example: for a?coverurl=x y, adding 9 (the length of coverurl=) to the match index
		// splits it into a?coverurl= and x y, and only the tail is encoded, giving a?coverurl=x+y.
		// A link without the marker is returned unchanged.
		int index = downUrl.lastIndexOf("coverurl=");
		if (index != -1) {
			int length = downUrl.length();
			String beforIndex = downUrl.substring(0, index + 9);
			String afterIndex = downUrl.substring(index + 9, length);

			StringBuffer prefixBuffer = new StringBuffer(beforIndex);
			String encoded = null;
			try {
				// URLEncoder turns spaces into + and each non-ASCII character into %XX escapes of
				// its GB2312 bytes.
				encoded = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			StringBuffer appended = prefixBuffer.append(encoded);
			String downloadUrl = appended.toString();
			downUrl = downloadUrl;
		}
		return downUrl;
	}

}
