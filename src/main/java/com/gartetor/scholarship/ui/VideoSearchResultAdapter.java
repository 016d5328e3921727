/*
 * Binds video series rows to resource_channel_item views and reads each cover from disk at the
 * series-id path that SearchVideoActivity downloads to. It holds the activity's own videoList
 * rather than a copy, so notifyDataSetChanged after the activity adds rows or a download finishes
 * shows new rows and covers.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.R;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.util.PathUtil;

import java.util.List;
import java.util.Map;

/**
 * Rows of a video list: the VideoSeriesInfo under "videoInfo", its speaker and its cover, once
 * downloaded under the series id.
 */
public class VideoSearchResultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The same list object the caller passed in, read live on every call.
	 */
	private List<Map<String, Object>> list;

	public VideoSearchResultAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when there is no recycled view to reuse.
			convertView = inflater.inflate(R.layout.resource_channel_item, null);
		}
		ImageView ivCover = (ImageView) convertView.findViewById(R.id.ivResCover);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvResTitle);
		TextView tvAuthor = (TextView) convertView.findViewById(R.id.tvResAuthor);
		VideoSeriesInfo videoInfo = (VideoSeriesInfo) list.get(position).get("videoInfo");
		tvTitle.setText(videoInfo.getTitle());
		// Sets empty text when there is no speaker, so a recycled view does not keep the previous
		// row's speaker.
		tvAuthor.setText(videoInfo.getKeySpeaker() != null ? "主讲人：" + videoInfo.getKeySpeaker() : "");
		Bitmap cover = ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(videoInfo.getSerid()));
		if (cover != null) {
			ivCover.setImageBitmap(cover);
		} else {
			// Shows the default cover until the file exists; this also clears a recycled row's old
			// image.
			ivCover.setImageResource(R.drawable.resource_default_cover);
		}
		return convertView;
	}
}
