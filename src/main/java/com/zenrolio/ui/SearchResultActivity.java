/*
 * Shows search results as a paged list, fetching each page on a background thread and handing it
 * to the main thread through a Handler. startSearch reads the query URLs and result type from the
 * launching intent, picks an adapter layout and starts a GetDataThread. The thread appends nowPage
 * to searchPath, parses the response into maps and posts DATA_READY or DATA_MORE_OK, tagged with
 * the searchId it captured when it was created. searchId is raised on every reset or re-sort, so
 * the handler drops pages that belong to an older search. The footer button asks for the next page
 * while hitcount exceeds the loaded rows; tapping a row opens a reader through PathRequestActivity
 * or a WebViewer inside the host activity.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.pathserver.PathRequestActivity;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.R;
import com.zenrolio.document.SearchResultInfo;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.NetUtil;
import com.zenrolio.util.StatWrapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import roboguice.activity.RoboActivity;

/**
 * Implements OnTouchListener only to darken the sort button while it is pressed; see onTouch.
 */
public class SearchResultActivity extends RoboActivity implements
		OnTouchListener {

	protected Button btnBack;
	protected Button btnFiltrate;
	protected Button btnSort;
	protected SearchResultAdapter adapter;
	protected SearchResultHandler handler;
	protected GetDataThread getDataThread;
	protected ListView lvSearchRst;
	protected ProgressBar pbWait;
	protected TextView tvResultCount;
	protected List<Map<String, Object>> resultDataList;
	/**
	 * Total hits the server reports for the current search; it is compared with
	 * resultDataList.size() to decide whether another page remains.
	 */
	protected int hitcount = 0;
	protected int pages = 1;
	protected String searchPath;
	protected String searchHistoryUrl;
	/**
	 * One-based page number, appended directly to the end of searchPath with no separator.
	 */
	protected int nowPage = 1;
	/**
	 * Generation counter for searches; results carrying a different value are ignored by the
	 * handler.
	 */
	protected int searchId = 0;
	protected String domain;
	private String TAG = SearchResultActivity.class.getSimpleName();
	@Inject
	protected IShelfDao shelfDao;
	protected final static int JOUR_SEARCH_RESULT = 2;
	protected final static int NP_SEARCH_RESULT = 3;
	protected final static int CHAPTER_SEARCH_RESULT = 4;
	private Button btnMore;
	private RelativeLayout rlWaitMore;
	private View footerView;
	protected TextView tvTitle;
	protected String type;
	protected String keywords;
	protected String sortRelationUrl;
	protected String sortTimeUrl;
	protected final static int SORT_TYPE_RELATION = 0;
	protected final static int SORT_TYPE_TIME = 1;
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	protected int sortType = SORT_TYPE_RELATION;
	protected Button btnSortRelation;
	protected Button btnSortTime;
	protected ImageView ivRelationSortIcon;
	protected ImageView ivTimeSortIcon;
	/**
	 * Request code for the reader launch, sent through MainActivity.context rather than this
	 * activity.
	 */
	protected final static int ACTIVITY_PATH_REQUEST = 1026561;
	protected Dialog sortDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		injectViews();

		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);
		btnSort.setOnClickListener(listener);
		handler = new SearchResultHandler();
		resultDataList = new ArrayList<Map<String, Object>>();
		btnMore.setOnClickListener(listener);
		lvSearchRst.setOnItemClickListener(new ResultOnItemClickListener());
		initSortDlg();
		btnSort.setOnTouchListener(this);
		startSearch();
	}

	protected void injectViews() {
		btnBack = (Button) findViewById(R.id.btnSearchRstBack);
		btnFiltrate = (Button) findViewById(R.id.btnSearchRstFiltrate);
		btnSort = (Button) findViewById(R.id.btnSearchRstSort);

		lvSearchRst = (ListView) findViewById(R.id.lvSearchRst);
		pbWait = (ProgressBar) findViewById(R.id.pbSearchWait);
		tvResultCount = (TextView) findViewById(R.id.tvSearchRstCount);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// The footer holds both the "more" button and the loading row, and it is added here before
		// startSearch sets the adapter.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvSearchRst.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	/**
	 * Each call starts a new thread and never stops an earlier one, so the caller must raise
	 * searchId first when older results should be dropped.
	 */
	protected void asynGetDataList(boolean more) {
		getDataThread = new GetDataThread(more);
		getDataThread.start();
	}

	/**
	 * Reads the ssid and usestyle query parameters, decoding them as GBK. It returns false if the
	 * URL cannot be parsed or ssid stays 0. With usestyle 2 and the ssid already on the shelf, it
	 * alerts and returns false. Otherwise it launches PathRequestActivity and returns true, even
	 * when ActivityNotFoundException is caught.
	 */
	public boolean openBook(String url) {
		List<NameValuePair> list = null;
		int ssid = 0;
		int usestyle = -1;

		try {
			list = URLEncodedUtils.parse(new URI(url), "gbk");
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}

		for (NameValuePair p : list) {
			if (p.getName().equals("ssid")) {
				ssid = StringUtil.parseInt(p.getValue());
			} else if (p.getName().equals("usestyle")) {
				usestyle = StringUtil.parseInt(p.getValue());
			}
		}

		if (ssid != 0) {
			if (usestyle == 2) {

				if (shelfDao.isExist(ssid)) {

					AlertDialogUtil.alert(this.getParent(), "这本书已经存在!");

					return false;
				}

			}

			try {
				Log.v("zyl", "--------" + url);
				Intent intent = new Intent();
				// NO_HISTORY keeps the launched activity out of the back stack once the user
				// leaves it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				intent.setClass(this, PathRequestActivity.class);
				intent.putExtra("readerAction", "com.zenrolio.reader.ReaderEx");
				intent.putExtra("bookProtocal", url);
				String userName = "reader001";
				intent.putExtra("userName", userName);
				intent.putExtra("uniqueId", uniqueId);
				((Activity) MainActivity.context).startActivityForResult(intent,ACTIVITY_PATH_REQUEST);
			} catch (ActivityNotFoundException e) {
			}

			return true;
		}

		return false;
	}

	/**
	 * Same launch as openBook, but with no shelf check and no readerAction or userName extras; it
	 * passes the title instead and always returns true.
	 */
	public boolean chapterOpenBook(String url,String title) {
		
		try {
			Log.v("zyl", "--------" + url);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this, PathRequestActivity.class);
			intent.putExtra("bookProtocal", url);
			Log.v(TAG, "--------" + title);
			intent.putExtra("title", title);
			((Activity) MainActivity.context).startActivityForResult(intent,ACTIVITY_PATH_REQUEST);
		} catch (ActivityNotFoundException e) {
		}

		return true;
	}

	protected void resultListItemClicked(int position) {
		// Ignores the footer row, whose position equals resultDataList.size().
		if (position < resultDataList.size()) {
			Map<String, Object> datamap = resultDataList.get(position);

			SearchResultInfo searchResult = (SearchResultInfo) datamap
					.get("resultInfo");
			// Chapters open in the reader with "&usestyle=1" added to the URL. Every other type
			// goes to WebViewer at domain plus the result URL, with JourDetail.jsp rewritten to
			// jourDetail.jsp and fixed unitid and enc parameters appended, through the host
			// activity.
			if (type == "chapter" || type.equals("chapter")) {
				chapterOpenBook(searchResult.getUrl()+"&usestyle=1",searchResult.getTitle());
				StatWrapper.onReadChapterOnLine(this);
			} else {
				Intent intent = new Intent(this, WebViewer.class);
				Log.e("wsg", domain + searchResult.getUrl() + "   >>>>>>>>>>>>>>>>>>");
				intent.putExtra("url", domain + searchResult.getUrl().replace("JourDetail.jsp", "jourDetail.jsp") + "&unitid=4965&enc="+JsonParser.getJouralEnc(null, null));
				intent.putExtra("title", searchResult.getTitle());
				((IHostActivity) this.getParent()).switchActivity("WebViewer",
						intent);
			}

		}
	}

	/**
	 * One class serves the main layout buttons and the sort dialog buttons, dispatching on the
	 * view id.
	 */
	class BtnOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSearchRstBack:
				onBackBtnPressed();
				break;
			case R.id.btnSearchRstSort:
				sortDlg.show();
				break;
			case R.id.btnMore:
				// Routed through the handler so that paging decisions run only inside
				// handleMessage on the main thread.
				handler.obtainMessage(SearchResultHandler.DATA_MORE)
						.sendToTarget();
				break;
			case R.id.btnSortRelation:
				onRelationSort();
				break;
			case R.id.btnSortTime:
				onTimeSort();
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

	/**
	 * Choosing the current sort again only closes the dialog. Otherwise the reset is queued before
	 * the fetch starts, so the list is cleared before new rows arrive. searchId is raised before
	 * asynGetDataList so that the new thread captures the new id and any in-flight page is
	 * dropped. With a null sortRelationUrl, the list stays empty with the spinner showing.
	 */
	public void onRelationSort() {
		if (sortType == SORT_TYPE_RELATION) {
			// 无效操作
			sortDlg.dismiss();
			return;
		}

		// 主线程操作
		sortType = SORT_TYPE_RELATION;
		ivRelationSortIcon.setVisibility(View.VISIBLE);
		ivTimeSortIcon.setVisibility(View.GONE);
		nowPage = 1;
		handler.obtainMessage(SearchResultHandler.DATA_RESET).sendToTarget();
		searchId++;

		// 异步操作
		searchPath = sortRelationUrl;
		if (searchPath != null) {
			asynGetDataList(false);
		}

		sortDlg.dismiss();
	}

	/**
	 * Mirror of onRelationSort that switches searchPath to sortTimeUrl.
	 */
	public void onTimeSort() {
		if (sortType == SORT_TYPE_TIME) {
			// 无效操作
			sortDlg.dismiss();
			return;
		}

		// 主线程操作
		sortType = SORT_TYPE_TIME;
		ivRelationSortIcon.setVisibility(View.GONE);
		ivTimeSortIcon.setVisibility(View.VISIBLE);
		nowPage = 1;
		handler.obtainMessage(SearchResultHandler.DATA_RESET).sendToTarget();
		searchId++;

		// 异步操作
		searchPath = sortTimeUrl;
		if (searchPath != null) {
			asynGetDataList(false);
		}

		sortDlg.dismiss();
	}

	protected void initSortDlg() {
		// Built on the parent activity's context. It must run before startSearch, which sets the
		// visibility of the sort icons found here.
		sortDlg = new Dialog(this.getParent(), R.style.MyDialog);
		sortDlg.setContentView(R.layout.sort_dlg);
		sortDlg.setCanceledOnTouchOutside(true);

		btnSortTime = (Button) sortDlg.findViewById(R.id.btnSortTime);
		btnSortRelation = (Button) sortDlg.findViewById(R.id.btnSortRelation);
		ivRelationSortIcon = (ImageView) sortDlg
				.findViewById(R.id.ivSortRelationSelectedIcon);
		ivTimeSortIcon = (ImageView) sortDlg
				.findViewById(R.id.ivSortTimeSelectedIcon);

		BtnOnClickListener listener = new BtnOnClickListener();
		btnSortTime.setOnClickListener(listener);
		btnSortRelation.setOnClickListener(listener);
	}

	protected void onBackBtnPressed() {
		((IHostActivity) this.getParent()).back();
	}

	/**
	 * 开始搜索
	 */
	protected void startSearch() {
		// The reset and the id bump come first, so a page still loading from a previous intent is
		// discarded. The extras must include "type", because type.equals is called on it.
		handler.obtainMessage(SearchResultHandler.DATA_RESET).sendToTarget();
		searchId++;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			sortRelationUrl = bundle.getString("searchPath");
			sortTimeUrl = bundle.getString("sortUrl");
			keywords = bundle.getString("keywords");
			searchPath = sortRelationUrl;
			sortType = SORT_TYPE_RELATION;
			ivRelationSortIcon.setVisibility(View.VISIBLE);
			ivTimeSortIcon.setVisibility(View.GONE);
			domain = bundle.getString("domain");
			searchHistoryUrl = bundle.getString("searchHistory");
			bundle.getString("hasSort");
			String title = bundle.getString("title");
			tvTitle.setText(title);
			type = bundle.getString("type");
			// The type selects the adapter's row layout and mode. An unrecognised type returns
			// with no adapter set and no fetch started.
			if (type == "book" || type.equals("book")) {
				adapter = new SearchResultAdapter(this, resultDataList);
			} else if (type == "journal" || type.equals("journal")) {
				adapter = new SearchResultAdapter(this, resultDataList,
						R.layout.search_journal_result_list_item,
						JOUR_SEARCH_RESULT);
			} else if (type == "newspaper" || type.equals("newspaper")) {
				adapter = new SearchResultAdapter(this, resultDataList,
						R.layout.search_journal_result_list_item,
						NP_SEARCH_RESULT);
			} else if (type == "chapter" || type.equals("chapter")) {
				adapter = new SearchResultAdapter(this, resultDataList,
						R.layout.search_chapter_result_list_item,
						CHAPTER_SEARCH_RESULT);
			} else {
				return;
			}
			Log.i(TAG, "type == " + type);
			lvSearchRst.setAdapter(adapter);
			if (searchPath != null) {
				asynGetDataList(false);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes startSearch read the new extras. nowPage is reset here, and startSearch
		// resets the sort to relevance.
		setIntent(intent);
		nowPage = 1;
		startSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	class GetDataThread extends Thread {
		private boolean more = false;
		/**
		 * Initialised when the constructor runs on the main thread, so it holds the searchId
		 * current at asynGetDataList.
		 */
		private final int id = searchId;

		public GetDataThread(boolean more) {
			this.more = more;
		}

		@Override
		public void run() {
			// searchPath, nowPage, type and keywords are read from the activity when run executes,
			// not when the thread is created. For example, searchPath X with nowPage 3 requests
			// X3.
			List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			Log.e("wsg", searchPath + nowPage + "   ***********");
			String url = searchPath + nowPage;
			// Journal URLs get an enc value computed from the keywords and the page number.
			if (type.equals("journal")) {
				url += ("&unitid=4965&enc=" + JsonParser.getJouralEnc(keywords, String.valueOf(nowPage)));
			}
			// The hit count is passed with the message posted below, and the handler stores it
			// into hitcount on the main thread.
			int count = JsonParser.getSearchResultList(url, tempList);
			// Only book results fetch covers.
			if (type == "book" || type.equals("book")) {
				downloadCover(tempList);
			}

			// arg1 carries the captured id and arg2 the hit count; obj hands tempList to the
			// handler, which empties it after copying.
			if (more) {
				handler.obtainMessage(SearchResultHandler.DATA_MORE_OK, id, count,
						tempList).sendToTarget();
			} else {
				handler.obtainMessage(SearchResultHandler.DATA_READY, id, count,
						tempList).sendToTarget();
			}

			// After the results are posted, the hit count is appended to searchHistoryUrl and
			// requested on this thread; the request is skipped when that URL is null or empty.
			if (searchHistoryUrl != null && (!searchHistoryUrl.equals(""))) {
				NetUtil.getString(searchHistoryUrl + count);
			}
		}

		/**
		 * Each result gets its own COVER_READY message, handed to CoverService with the cover URL.
		 * Handling that message only refreshes the adapter.
		 */
		private void downloadCover(List<Map<String, Object>> list) {
			for (Map<String, Object> map : list) {
				SearchResultInfo searchResult = (SearchResultInfo) map
						.get("resultInfo");
				String url = searchResult.getCoverUrl();
				Message msg = handler
						.obtainMessage(SearchResultHandler.COVER_READY);
				((CoverService) CoverService.context).downloadCover(url, msg);
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so every change to resultDataList and the views
	 * happens on that thread.
	 */
	class SearchResultHandler extends Handler {
		public static final int DATA_READY = 0;
		public static final int COVER_READY = 1;
		public static final int DATA_RESET = 2;
		public static final int DATA_MORE = 3;
		public static final int DATA_MORE_OK = 4;

		@Override
		public void handleMessage(Message msg) {
			List<Map<String, Object>> tempList;

			switch (msg.what) {
			case DATA_READY:
				if (msg.arg1 != searchId) {
					break;
				}
				// Stores the hit count sent in arg2, which the paging checks below rely on.
				hitcount = msg.arg2;
				pbWait.setVisibility(View.GONE);
				tvResultCount.setText(getString(R.string.search_result_count,
						hitcount));
				tempList = (List<Map<String, Object>>) msg.obj;
				add2DataList(tempList);
				adapter.notifyDataSetChanged();
				break;
			case COVER_READY:
				adapter.notifyDataSetChanged();
				break;
			// Clears the list and shows the spinner. It re-adds the footer if add2DataList removed
			// it during an earlier search.
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				tvResultCount.setText("");
				resultDataList.clear();
				btnMore.setVisibility(Button.GONE);
				rlWaitMore.setVisibility(RelativeLayout.GONE);
				if (lvSearchRst.getFooterViewsCount() == 0) {
					lvSearchRst.addFooterView(footerView);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case DATA_MORE:
				// For example, with 45 hits and 20 rows loaded, nowPage goes to 2 and then 3; at
				// 45 rows a toast appears instead. nowPage is raised before the thread starts
				// because the thread reads it when it runs.
				if (hitcount > resultDataList.size()) {
					nowPage++;
					asynGetDataList(true);
					btnMore.setVisibility(Button.GONE);
					rlWaitMore.setVisibility(RelativeLayout.VISIBLE);
				} else {
					Toast.makeText(SearchResultActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case DATA_MORE_OK:
				// The stale check matches DATA_READY, so a "more" page from a previous search is
				// not appended.
				if (msg.arg1 != searchId) {
					break;
				}
				hitcount = msg.arg2;
				tempList = (List<Map<String, Object>>) msg.obj;
				add2DataList(tempList);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

		/**
		 * <p>
		 * Title: add2DataList
		 * </p>
		 * <p>
		 * Description:追加列表数据
		 * </p>
		 * 
		 * @param tempList
		 */
		private void add2DataList(List<Map<String, Object>> tempList) {
			// The worker's list is emptied after copying, so only resultDataList holds the rows.
			if (tempList != null) {
				resultDataList.addAll(tempList);
				tempList.clear();
			}
			btnMore.setVisibility(Button.VISIBLE);
			rlWaitMore.setVisibility(RelativeLayout.GONE);
			// For example, hitcount 0 with an empty page removes the footer at once; DATA_RESET
			// adds it back for the next search.
			if (hitcount <= resultDataList.size()) {
				// 已经加载完全了
				lvSearchRst.removeFooterView(footerView);
			}
		}

	}

	class ResultOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position includes the footer row; resultListItemClicked filters it out.
			resultListItemClicked(position);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press, the colour matrix subtracts 50 from red, green and blue and leaves alpha
		// unchanged. On release, the identity matrix restores the original colours.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ColorMatrix cm = new ColorMatrix(new float[] { 1, 0, 0, 0, -50, 0,
					1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 });
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(cm));
			v.setBackgroundDrawable(v.getBackground());

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			ColorMatrix cm = new ColorMatrix(new float[] { 1, 0, 0, 0, 0, 0, 1,
					0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 });
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(cm));
			v.setBackgroundDrawable(v.getBackground());

		}

		// Returning false lets the click listener still receive the touch and open the sort
		// dialog.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below.
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}

}
