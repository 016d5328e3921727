/*
 * Adapts a list of row maps to list items showing title, author and cover. Each row keeps its
 * BookInfo under "hotBook". The cover comes only from the local cache and is keyed by the id
 * matching the type set through setType. A ViewHolder stored in the view's tag avoids repeated
 * view lookups when rows are recycled.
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

import com.gartetor.R;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.ningbo.NingboResourceChannelActivity;
import com.gartetor.scholarship.document.BookInfo;

import java.util.List;
import java.util.Map;

/**
 * Rows of a resource list: the BookInfo under "hotBook" with its cover, once downloaded. The
 * type (a channel of NingboResourceChannelActivity) says which id names the cover file: dxid
 * for books, magid for journals, npid for newspapers.
 */
public class ResourceChannelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	/**
	 * Defaults to 0 until setType is called; any value other than the journal or newspaper channel
	 * keys the cover by dxid.
	 */
	private int type;

	/**
	 * Keeps the caller's list itself, not a copy, so rows the caller adds appear after
	 * notifyDataSetChanged.
	 */
	public ResourceChannelAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setType(int type) {
		this.type = type;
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
		ViewHolder holder;
		// A new view is inflated and its holder built only when there is no recycled view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.resource_channel_item, null);
			holder = new ViewHolder();
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivResCover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvResTitle);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvResAuthor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfo bookInfo = (BookInfo) list.get(position).get("hotBook");
		holder.tvTitle.setText(bookInfo.getTitle());
		holder.tvAuthor.setText(bookInfo.getAuthor());
		String id;
		// For example, with type set to CHANNEL_JOURNAL the cover file is looked up by magid, and
		// a null magid goes straight to the default cover.
		if (type == NingboResourceChannelActivity.CHANNEL_JOURNAL) {
			id = bookInfo.getMagid();
		} else if (type == NingboResourceChannelActivity.CHANNEL_NEWSPAPER) {
			id = bookInfo.getNpid();
		} else {
			id = bookInfo.getDxid();
		}
		// Only the cached file is read; no download starts from here.
		Bitmap cover = id != null ? ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(id)) : null;
		if (cover != null) {
			holder.ivCover.setImageBitmap(cover);
		} else {
			// A recycled view may still show the previous row's cover, so the default must be set
			// explicitly.
			holder.ivCover.setImageResource(R.drawable.resource_default_cover);
		}
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
		TextView tvAuthor;
	}
}
