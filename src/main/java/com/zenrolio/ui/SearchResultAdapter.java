/*
 * Turns search results into list rows, and the row layout depends on the mode value set at
 * construction: book, or one of three other result kinds. Each row comes from a map whose
 * "resultInfo" entry is a SearchResultInfo. getView reuses recycled rows through a ListItemView
 * holder kept in the view's tag, then setView fills the row's widgets for the current mode and
 * sets its button listeners. The buttons call back into the hosting SearchResultActivity to open a
 * book or chapter and record the action with StatWrapper.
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

import com.zenrolio.R;
import com.zenrolio.document.SearchResultInfo;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.StatWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter extends BaseAdapter {

	protected List<Map<String, Object>> list;
	protected static final String TAG = SearchResultAdapter.class
			.getSimpleName();
	/**
	 * ListItemView 类，保存列表项中的各个控件
	 */
	public final class ListItemView {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public Button btnRead;
		public Button btnDownload;
		public TextView tvYear;
		public TextView tvContent;
	}
	// 容器
	private LayoutInflater listContainer;
	private int layoutRes;
	/**
	 * setView handles the values 0, 2, 3 and 4; with any other value it leaves the row's widgets
	 * as they were.
	 */
	private int mark;// 区分是搜书，搜图片，还是搜章节
	private Context context;
	// 构造函数
	public SearchResultAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		// The two-argument constructor always uses the book row layout and mode 0, so its rows
		// must contain every ID that getView looks up.
		layoutRes = R.layout.search_result_list_item;
		this.context = context;
		mark = 0; // mark==0 搜图书 ;mark !=0 搜图片，或搜章节
	}

	public SearchResultAdapter(Context context,
			List<Map<String, Object>> list, int layoutRes, int mark) {
		this.list = list;
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.layoutRes = layoutRes;
		this.context = context;
		this.mark = mark;
	}

	public int getCount() {
		return list.size(); // 返回搜索结果的数量
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Every row reports ID 0, so callers cannot tell rows apart by ID.
	 */
	public long getItemId(int position) {
		return 0;
	}

	// 获取每项的view并在setView中设值
	public View getView(int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// widgets are looked up once and kept in the holder.
		if (convertView == null) {
			listItemView = new ListItemView();
			// 获取list_item布局文件的视图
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
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups, as
			// the else branch does.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so every field and listener is set again and no
		// values from another position carry over.
		setView(position, listItemView);
		// 返回一个封装了列表项布局的View
		return convertView;

	}

	// 把每一个选项的各个值都通过listItemView输出
	protected void setView(int position, final ListItemView listItemView) {
		// Assumes each map holds a SearchResultInfo under "resultInfo"; any other type there
		// throws ClassCastException.
		final SearchResultInfo resultInfo = (SearchResultInfo) list.get(
				position).get("resultInfo");
		if (mark == 0) {
			listItemView.ivCover.setVisibility(View.VISIBLE);
			/* 从map中根据CoverUrl获取已经下载的图片或者为null表示图片需要重新下载 */
			Bitmap cover = ((CoverService) CoverService.context)
					.getCover(resultInfo.getCoverUrl());
			/* 设置对应下载按键的点击操作 */
			listItemView.btnDownload.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The listener captures resultInfo when the row is bound, so each click uses
					// the item the row showed last.
					String downUrl = resultInfo.getPdfUrl();
					// The PDF URL has its "coverurl=" tail encoded before it is passed to
					// openBook.
					String downloadUrl = getDownloadUrl(downUrl);
					((SearchResultActivity) context).openBook(downloadUrl);
					StatWrapper.onDownloadBook(context);
				}
			});

			// The read button shows only when there is a non-empty read URL; the download button
			// below follows the same rule with the PDF URL.
			if (resultInfo.getReadUrl() != null
					&& !resultInfo.getReadUrl().equals("")) {
				listItemView.btnRead.setVisibility(View.VISIBLE);
			} else {
				listItemView.btnRead.setVisibility(View.GONE);
			}

			if (resultInfo.getPdfUrl() != null
					&& !resultInfo.getPdfUrl().equals("")) {
				listItemView.btnDownload.setVisibility(View.VISIBLE);
			} else {
				listItemView.btnDownload.setVisibility(View.GONE);
			}

			// A null cover means CoverService has no downloaded image for this URL yet, so the
			// default book cover is shown instead.
			if (cover != null) {
				listItemView.ivCover.setImageBitmap(cover);
			} else {
				listItemView.ivCover.setImageResource(R.drawable.book_cover_default);// 显示默认图标
			}
			listItemView.tvTitle.setText(resultInfo.getTitle());
			// Always joins author and year with " - ", for example "Li - 2001".
			listItemView.tvAuthor.setText(resultInfo.getAuthor() + " " + "-"
					+ " " + resultInfo.getYear());

			listItemView.btnRead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String readUrl = resultInfo.getReadUrl();
					// Checks the URL again at click time; online reading adds "&usestyle=1" to the
					// read URL.
					if (readUrl != null && !readUrl.equals("")) {
						((SearchResultActivity) context).openBook((readUrl)
								+ "&usestyle=1");
						StatWrapper.onReadBookOnLine(context);
					} else {
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		} else if (mark == 2) {
			// Only non-empty fields are joined, each followed by a space: kname "X", empty year,
			// author "Y" give "《X》 Y ".
			listItemView.tvTitle.setText(resultInfo.getTitle());
			StringBuffer sb = new StringBuffer();
			if (resultInfo.getKname() != null
					&& !resultInfo.getKname().equals("")) {
				sb.append("《").append(resultInfo.getKname()).append("》 ");
			}
			if (resultInfo.getYear() != null
					&& !resultInfo.getYear().equals("")) {
				sb.append(resultInfo.getYear()).append(" ");
			}
			if (resultInfo.getAuthor() != null
					&& !resultInfo.getAuthor().equals("")) {
				sb.append(resultInfo.getAuthor()).append(" ");
			}
			listItemView.tvAuthor.setText(sb.toString());

		} else if (mark == 3) {
			// Builds the text the same way as mode 2, but puts the source from getFrom() inside
			// the 《》 marks.
			listItemView.tvTitle.setText(resultInfo.getTitle());
			StringBuffer sb = new StringBuffer();
			if (resultInfo.getFrom() != null
					&& !resultInfo.getFrom().equals("")) {
				sb.append("《").append(resultInfo.getFrom()).append("》 ");
			}
			if (resultInfo.getYear() != null
					&& !resultInfo.getYear().equals("")) {
				sb.append(resultInfo.getYear()).append(" ");
			}
			if (resultInfo.getAuthor() != null
					&& !resultInfo.getAuthor().equals("")) {
				sb.append(resultInfo.getAuthor()).append(" ");
			}
			listItemView.tvAuthor.setText(sb.toString());
		} else if (mark == 4) {
			listItemView.tvTitle.setText(resultInfo.getTitle());
			// Mode 4 writes to tvContent, so its layout needs a tvSearchRstContent view.
			String content = resultInfo.getContent();
			if (content != null) {
				// replaceAll takes a regex; "&nbsp;" has no special characters so it matches
				// literally.
				content = content.replaceAll("&nbsp;", " ");// 把nbsp;符号替换成空格
				// For content "a&nbsp;b" and page 12 this shows "a b- 12".
				listItemView.tvContent.setText(content + "- "
						+ resultInfo.getPagenum());
			} else {
				listItemView.tvContent.setText(resultInfo.getAuthor() + " - "
						+ resultInfo.getYear() + " - "
						+ resultInfo.getPagenum());
			}
			listItemView.btnRead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Chapter rows open getUrl() rather than the read URL, and pass the title to
					// chapterOpenBook.
					String readUrl = resultInfo.getUrl();
					if (readUrl != null && !readUrl.equals("")) {
						Log.v(TAG, "-------title-" + resultInfo.getTitle());
						((SearchResultActivity) context).chapterOpenBook(
								(readUrl) + "&usestyle=1",
								resultInfo.getTitle());
						StatWrapper.onReadChapterOnLine(context);
					} else {
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

		}

	}

	// 对coverurl=之后的部分做gb2312编码
	protected String getDownloadUrl(String downUrl) {
		// lastIndexOf means that if the marker appears more than once, only the text after the
		// last "coverurl=" is encoded.
		int index = downUrl.lastIndexOf("coverurl=");
		if (index != -1) {
			int length = downUrl.length();
			// 9 is the length of "coverurl=", so the prefix keeps the "=" and the tail starts just
			// after it.
			String beforIndex = downUrl.substring(0, index + 9);
			String afterIndex = downUrl.substring(index + 9, length);
			StringBuffer prefixBuffer = new StringBuffer(beforIndex);
			String encoded = null;
			try {
				// URLEncoder percent-escapes each character's gb2312 bytes and turns spaces into
				// "+": "p?coverurl=a b" becomes "p?coverurl=a+b".
				encoded = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuffer appended = prefixBuffer.append(encoded);
			String downloadUrl = appended.toString();
			downUrl = downloadUrl;
		}
		// A URL without "coverurl=" is returned unchanged.
		return downUrl;
	}

	protected static final int ACTIVITY_PATH_REQUEST = 1026561;


}
