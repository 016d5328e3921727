/*
 * Shows resource results as a list that grows one page at a time. onCreate reads the extras and
 * starts the first load, onScroll asks for the next page when the last row comes into view, and
 * loadNextPage fetches that page on a worker thread. The worker hands the parsed rows and the
 * server's hit count to handler, which alone changes list, page and hitCount on the main thread
 * and then starts cover downloads. Subclasses change only the title, the channel, the page address
 * and what a tapped row opens; paging and downloads are shared.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.R;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.ningbo.NingboResourceChannelActivity;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Book search results, page by page as the list is scrolled to its end. Extras: "searchPath",
 * the GBK-encoded keyword, or "cateId" and "title" for the books of a category. A row opens the
 * book's detail screen. The other resource lists extend this screen with their own address,
 * channel and row action.
 */
public class SearchBookActivity extends DefaultActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	/**
	 * The code of the worker's message; handler ignores every other code.
	 */
	private static final int DATA_READY = 0;

	protected String searchPath;
	protected String cateId;
	protected ListView lvResult;
	protected TextView tvTitle;
	protected TextView tvInfo;
	private TextView tvEmpty;
	private View pbWait;
	/**
	 * Shared with adapter, which reads it directly; only handler changes it, on the main thread,
	 * and always calls notifyDataSetChanged afterwards.
	 */
	protected List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	protected ResourceChannelAdapter adapter;
	/**
	 * Number of pages appended so far; loadNextPage asks for page + 1, so the first request is
	 * page 1.
	 */
	private int page = 0;
	/**
	 * Total the server reported; onScroll keeps paging only while list holds fewer rows than this.
	 */
	private int hitCount = 0;
	/**
	 * Set while a request is in flight so that the stream of onScroll calls cannot start a second
	 * request for the same page; handler clears it.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_result_list);
		tvTitle = (TextView) findViewById(R.id.tvListTitle);
		tvInfo = (TextView) findViewById(R.id.tvListInfo);
		tvEmpty = (TextView) findViewById(R.id.tvListEmpty);
		lvResult = (ListView) findViewById(R.id.lvResult);
		pbWait = findViewById(R.id.pbWait);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);

		searchPath = getIntent().getStringExtra("searchPath");
		// A non-null cateId puts getSearchUrl into category mode, ahead of searchPath.
		cateId = getIntent().getStringExtra("cateId");
		String title = getIntent().getStringExtra("title");
		// Category screens pass their own title; otherwise the subclass's getTitleRes string is
		// used.
		tvTitle.setText(title != null ? title : getString(getTitleRes()));

		adapter = new ResourceChannelAdapter(getApplicationContext(), list);
		adapter.setType(getChannel());
		lvResult.setAdapter(adapter);
		lvResult.setOnItemClickListener(this);
		lvResult.setOnScrollListener(this);
		// The list stays empty, and the empty text hidden, until the first reply reaches handler.
		loadNextPage();
	}

	protected int getTitleRes() {
		return R.string.search_book;
	}

	/** The channel of the rows, which names their cover ids. */
	protected int getChannel() {
		return NingboResourceChannelActivity.CHANNEL_BOOK;
	}

	/** The address of one page of results, pages counting from 1. */
	protected String getSearchUrl(int page) {
		if (cateId != null) {
			return String.format(ScholarshipWebInterfaces.URL_BOOK_CATE_DETAIL, cateId, page);
		}
		// The keyword is formatted into the address, then the page number and PER_PAGE_SIZE are
		// appended; page 2 gives the formatted address, then "2", then the suffix.
		return String.format(ScholarshipWebInterfaces.BOOK_SEARCH_REQUEST_URL_SORT, searchPath) + page
				+ ScholarshipWebInterfaces.PER_PAGE_SIZE;
	}

	/** Opens the book's detail screen with the dxNumber and d of its link, as the channel screen does. */
	protected void openResource(BookInfo bookInfo) {
		SearchResultInfo searchResultInfo = new SearchResultInfo();
		searchResultInfo.setTitle(bookInfo.getTitle());
		searchResultInfo.setAuthor(bookInfo.getAuthor());
		searchResultInfo.setIsbn(bookInfo.getIsbn());
		searchResultInfo.setCoverUrl(bookInfo.getImgLink());
		searchResultInfo.setSsnum(bookInfo.getSsnum());
		searchResultInfo.setDxid(bookInfo.getDxid());
		searchResultInfo.setDetailUrl(bookInfo.getHref());
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra(BookDetailActivity.DX_NUMBER, getDxNumber(bookInfo));
		intent.putExtra(BookDetailActivity.D, getHrefParam(bookInfo, "d"));
		startActivity(intent);
		overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
	}

	/** The resource's dxid, or the dxNumber of its link. */
	protected String getDxNumber(BookInfo bookInfo) {
		// JsonParser stores a missing dxid as null, so rows without one fall back to the dxNumber
		// parameter of their link.
		if (!StringUtil.isEmpty(bookInfo.getDxid())) {
			return bookInfo.getDxid();
		}
		return getHrefParam(bookInfo, "dxNumber");
	}

	/** A parameter of the resource's link, "" when there is none. */
	protected String getHrefParam(BookInfo bookInfo, String name) {
		String value = null;
		if (!StringUtil.isEmpty(bookInfo.getHref())) {
			List<NameValuePair> params = NetUtil.parseUrl(bookInfo.getHref());
			value = NetUtil.getParam(params, name);
		}
		// Both a missing link and a link without the parameter give "", never null.
		return value != null ? value : "";
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the loaded rows are ignored.
		if (position < list.size()) {
			openResource((BookInfo) list.get(position).get("hotBook"));
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With rows 10 to 19 visible out of 20, 10 + 10 >= 20, so the next page loads if hitCount
		// is above 20.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& list.size() < hitCount) {
			loadNextPage();
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		}
	}

	@Override
	public void onBackPressed() {
		AnimationHelper.finishWithAnimation(this);
	}

	private void loadNextPage() {
		// onScroll fires many times per gesture; without this guard the same page would be
		// requested repeatedly.
		if (isLoading) {
			return;
		}
		isLoading = true;
		pbWait.setVisibility(View.VISIBLE);
		final String url = getSearchUrl(page + 1);
		// The network call runs off the main thread; its result only comes back through handler,
		// so the worker never touches list.
		new Thread() {
			public void run() {
				List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
				int count = JsonParser.getSearchResultList(url, tempList);
				// arg1 carries the hit count, obj the new rows.
				handler.obtainMessage(DATA_READY, count, 0, tempList).sendToTarget();
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DATA_READY) {
				List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
				isLoading = false;
				pbWait.setVisibility(View.GONE);
				// page advances only on a non-empty reply; a failed request yields 0 rows, so
				// hitCount becomes list.size() and scrolling stops asking for pages.
				if (tempList.size() > 0) {
					page++;
					hitCount = msg.arg1;
					list.addAll(tempList);
				} else {
					// Nothing more to load.
					hitCount = list.size();
				}
				tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
				// Only the rows that just arrived are checked for covers.
				downloadCovers(tempList);
			}
		}
	};

	/** Downloads the covers of the new rows that have none on disk yet. */
	private void downloadCovers(List<Map<String, Object>> rows) {
		for (Map<String, Object> row : rows) {
			BookInfo bookInfo = (BookInfo) row.get("hotBook");
			String id;
			// The cover id depends on the channel: journals use magid, newspapers npid, everything
			// else dxid.
			if (getChannel() == NingboResourceChannelActivity.CHANNEL_JOURNAL) {
				id = bookInfo.getMagid();
			} else if (getChannel() == NingboResourceChannelActivity.CHANNEL_NEWSPAPER) {
				id = bookInfo.getNpid();
			} else {
				id = bookInfo.getDxid();
			}
			// Rows without an id or without a cover address get no download.
			if (id == null || StringUtil.isEmpty(bookInfo.getImgLink())) {
				continue;
			}
			String path = PathUtil.getLocalResourceCoverPath(id);
			// Covers already on disk are not fetched again.
			if (ImageManager.getInstance().getLocalImgByPath(path) == null) {
				WebImgDownlaodTask task = new WebImgDownlaodTask(getApplicationContext());
				task.setFromResource(true);
				task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
					public void onPostExecute(Object obj) {
						// Redraws the list once the file is written so the row can show its cover.
						adapter.notifyDataSetChanged();
					}
				});
				task.execute(new String[] { bookInfo.getImgLink(), path });
			}
		}
	}
}
