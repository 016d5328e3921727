/*
 * Shows a list of video search results fetched as XML from URLs in the launching intent, loading
 * the first page and the hit count on background threads and further pages on demand from a list
 * footer. Worker threads never touch views: they post LIST, MORE_LIST, SEARCH_RESULT_COUNT and
 * COVER_READY messages to a handler on the main thread, which appends rows to the shared dataList
 * and redraws the adapter. Each search increments searchSeq, and the handler drops list and count
 * messages tagged with an older value, so replies from a superseded search are ignored.
 * startSearch needs the views, the sort dialog, the handler and dataList to exist first, which
 * onCreate arranges. Tapping a row hands a detail intent to the host activity instead of starting
 * it here.
 */
package com.zenrolio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.other.dao.IShelfDao;
import com.elnoren.video.database.SearchData;
import com.elnoren.video.document.SeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.google.inject.Inject;
import com.zenrolio.R;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

/**
 * Serves as its own touch listener for the sort button, so the button can be darkened while
 * pressed.
 */
public class VideoSearchResultActivity extends RoboActivity implements View.OnTouchListener{

	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	protected static final int JOUR_SEARCH_RESULT = 2;
	protected static final int NP_SEARCH_RESULT = 3;
	protected static final int CHAPTER_SEARCH_RESULT = 4;
	/**
	 * Only VIDEO_SEARCH_RESULT is used: startSearch passes it to the adapter as its mode.
	 */
	protected static final int VIDEO_SEARCH_RESULT = 5;

	protected static final int SORT_TYPE_RELATION = 0;
	/**
	 * sortType holds one of these, and the sort methods compare against it to skip a reload when
	 * the chosen order is already active.
	 */
	protected static final int SORT_TYPE_TIME = 1;

		
	protected Button btnBack;
	protected Button btnFiltrate;
	protected Button btnSort;
	protected Button btnSortRelation;
	protected Button btnSortTime;
	protected ImageView ivRelationSortIcon;
	protected ImageView ivTimeSortIcon;
	protected ListView lvSearchRst;
	protected ProgressBar pbWait;
	protected TextView tvResultTotal;
	protected TextView tvTitle;
	protected Dialog sortDlg;
	
	@Inject protected IShelfDao shelfDao;

	protected VideoSearchResultHandler handler;
	protected String searchPath;
	protected String sortTimeUrl;
	protected String searchHistoryUrl;
	/**
	 * Reset to 0 by each search and set from the count message; the "more" button, setFooter and
	 * the search-history request all read it.
	 */
	protected int total = 0;
	protected int pages = 1;
	protected int nowPage = 1;
	protected int sortType = SORT_TYPE_RELATION;
	/**
	 * Next page number for GetMoreThread, which reads and advances it on its worker thread.
	 * onNewIntent resets it to 2, and the handler steps it back when a page fails.
	 */
	public int page = 2;
	/**
	 * Only startSearch increments this; each worker copies it when it is created.
	 */
	private int searchSeq = 0;
	/**
	 * Backing list of the adapter. Only the handler changes it, on the main thread, so the adapter
	 * and the list stay in step.
	 */
	protected List<Map<String, Object>> dataList;
	protected VideoSearchResultAdapter adapter;

	protected GetDataThread getDataThread;
	/**
	 * 结果列表页脚视图。该页脚出现在结果列表尾部，有两种状态，一是“显示更多”按钮，二是“等待...”。
	 */
	private View footerView;
	/**
	 * 该按钮位于结果列表页脚，单击它可下载更多的数据。
	 */
	private Button btnFooterMore;
	/**
	 * 显示列表页脚等待视图。该视图只在页脚显示。
	 */
	private RelativeLayout rlFooterWaitMore;

	private String TAG = SearchResultActivity.class.getSimpleName();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_result);
		// The views must be found before the listeners below are attached to them.
		injectViews();

		BtnOnClickListener listener = new BtnOnClickListener();

		btnBack.setOnClickListener(listener);
		btnSort.setOnClickListener(listener);

		
		// Created before startSearch because startSearch posts INITIAL through it. Since it is
		// built on the main thread, its messages are handled there.
		handler = new VideoSearchResultHandler();
		dataList = new ArrayList<Map<String, Object>>();

		btnFooterMore.setOnClickListener(listener);
		lvSearchRst.setOnItemClickListener(new ResultOnItemClickListener());

		// The dialog is built before startSearch because startSearch sets the dialog's sort icons.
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

		tvResultTotal = (TextView) findViewById(R.id.tvSearchRstCount);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// The footer is inflated with no parent and attached before startSearch sets the adapter.
		// Both of its children stay hidden until the first page arrives.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlFooterWaitMore = (RelativeLayout) footerView
				.findViewById(R.id.rlWaitMore);
		btnFooterMore = (Button) footerView.findViewById(R.id.btnMore);
		lvSearchRst.addFooterView(footerView);
		btnFooterMore.setVisibility(View.GONE);
		rlFooterWaitMore.setVisibility(View.GONE);
	}

	protected void asynGetDataList() {
		// Each load gets a new thread. The thread captures searchSeq when it is constructed, so
		// this must run after any change to searchSeq.
		getDataThread = new GetDataThread();
		getDataThread.start();
	}

	/**
	 * 获取符合检索条件的记录总数
	 * @param url 检索地址
	 */
	public void getVideoSearchCount(final String url) {
		// Captured now so the count can be matched against the search that asked for it.
		final int seq = searchSeq;
		final Thread thread = new Thread() {
			@Override
			public void run() {
				// Any exception ends the thread without a message, and total then stays at 0.
				try {
					SearchData data = new SearchData();

					String url2 = url + "&getcount=1";
					XmlParserFactory xmlParser = data.instanceXmlParserFactory(url2);
					// The count is handed to the main thread, which stores it in total for the
					// handler and the click listener. A result of -1 is still stored, but no count
					// text is shown for it.
					int count = xmlParser.getResultCountPull();
					Message getTotalResult = handler.obtainMessage();
					getTotalResult.what = VideoSearchResultHandler.SEARCH_RESULT_COUNT;
					getTotalResult.arg1 = seq;
					getTotalResult.arg2 = count;
					handler.sendMessage(getTotalResult);
					
				} catch (Exception e) {
				}
			}
		};

		thread.start();
	}
	
	/**
	 * Runs the same count query as getVideoSearchCount, but blocking on the caller's thread. The
	 * local total shadows the field, which this method does not update. The response code is only
	 * logged, and the count is read from the parser whatever the code was.
	 */
	public int getVideoTotalNum(String url){
		url += "&getcount=1";
		int total = 0;
		XmlParserFactory xmlParser = new XmlParserFactory();

		
		xmlParser.getRequestFile(url);

		int ires = xmlParser.getResponse();
		// Codes, as the logs name them: 0 is success, -1 an initialisation failure, 1 a download
		// failure, 2 empty data, and anything else a parse failure.
		if (ires == 0) { 
			
		} else if (ires == -1) {
			Log.d(TAG, "初始化失败！- get-DataCountOfServer");
		} else if (ires == 1) {
			Log.d(TAG, "下载失败！- get-DataCountOfServer");
		} else if (ires == 2) {
			Log.d(TAG, "数据长度为0 - get-DataCountOfServer");
		} else {
			Log.d(TAG, "解析失败！- get-DataCountOfServer");
		}
		total = xmlParser.getResultCountPull();
		
		return total;
	}
	
	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

	/**
	 * 按相关度排序
	 */
	public void onRelationSort() {
		// Choosing the active order again only closes the dialog, with no reload.
		if (sortType == SORT_TYPE_RELATION) {
			sortDlg.dismiss();
		} else {
			sortType = SORT_TYPE_RELATION;
			ivRelationSortIcon.setVisibility(View.VISIBLE);
			ivTimeSortIcon.setVisibility(View.GONE);
			nowPage = 1;
			// INITIAL is queued before the worker starts, so the list is cleared before that
			// worker's LIST message is handled.
			handler.obtainMessage(VideoSearchResultHandler.INITIAL)
					.sendToTarget();

			// The current searchPath is reloaded as it stands. searchSeq is unchanged, so messages
			// still arriving from the earlier load are accepted as well.
			if (searchPath != null) {
				asynGetDataList();
			}
			sortDlg.dismiss();
		}
	}

	/**
	 * 按时间排序
	 */
	public void onTimeSort() {
		if (sortType == SORT_TYPE_TIME) {
			sortDlg.dismiss();
		} else {
			sortType = SORT_TYPE_TIME;
			ivRelationSortIcon.setVisibility(View.GONE);
			ivTimeSortIcon.setVisibility(View.VISIBLE);
			nowPage = 1;
			handler.obtainMessage(VideoSearchResultHandler.INITIAL)
					.sendToTarget();

			// From here on searchPath is the time-sorted URL, which GetMoreThread also uses for
			// later pages. If no sortUrl was given, the list is left cleared with no reload.
			searchPath = sortTimeUrl;
			if (searchPath != null) {
				asynGetDataList();
			}
			sortDlg.dismiss();
		}
	}

	protected void initSortDlg() {
		// The dialog is built on the parent activity because this activity runs inside a host;
		// onBackBtnPressed casts the same getParent() to IHostActivity.
		sortDlg = new Dialog(getParent(), R.style.MyDialog);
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

	
	/**
	 * One listener serves both the activity's buttons and the dialog's buttons, dispatching on the
	 * view id.
	 */
	class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnMore:

				// total is set from the count thread's result. If the count request has not finished or
				// failed, total stays at its earlier value (0 at first), and "more" reports that
				// no data remains.
				if (total > dataList.size()) {
					// The page actually requested comes from page, which GetMoreThread advances,
					// not from nowPage.
					nowPage++;
					new GetMoreThread().start();
					// The button is swapped for the wait view until the MORE_LIST message calls
					// setFooter.
					btnFooterMore.setVisibility(View.GONE);
					rlFooterWaitMore.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(VideoSearchResultActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnSearchRstBack:
				onBackBtnPressed();
				break;
			case R.id.btnSearchRstSort:
				sortDlg.show();
				break;
			case R.id.btnSortTime:
				onTimeSort();
				break;
			case R.id.btnSortRelation:
				onRelationSort();
				break;
			}
		}

	}

	/**
	 * 处理检索结果页的消息
	 */
	class VideoSearchResultHandler extends Handler {
		/**
		 * LIST carries the first page, and MORE_LIST a later page or null on failure. COVER_READY
		 * redraws the list for a fetched cover, INITIAL clears the screen for a new load, and
		 * SEARCH_RESULT_COUNT carries the hit count in arg2. List and count messages carry their
		 * search's seq in arg1.
		 */
		public static final int LIST = 0;
		public static final int COVER_READY = 1;
		public static final int INITIAL = 2;
		public static final int MORE_LIST = 3;
		public static final int SEARCH_RESULT_COUNT = 4;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST:
				if (msg.arg1 != searchSeq) {
					break;
				}
				// The progress bar shown by INITIAL is hidden only here, so a load that never
				// posts LIST leaves it visible.
				pbWait.setVisibility(View.GONE);
				
				List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
				add2DataList(tempList);

				setFooter();
				adapter.notifyDataSetChanged();
				break;
			case MORE_LIST:
				if (msg.arg1 != searchSeq) {
					break;
				}
				// a failed page is asked for again by the next "more"
				if (msg.obj == null) {
					page--;
				}
				List<Map<String, Object>> tempList2 = (List<Map<String, Object>>) msg.obj;
				add2DataList(tempList2);

				setFooter();
				adapter.notifyDataSetChanged();
				break;
			case COVER_READY:
				adapter.notifyDataSetChanged();
				break;
			case INITIAL:
				pbWait.setVisibility(View.VISIBLE);
				// Resets the count text, the rows and both footer states before a new load.
				tvResultTotal.setText("");
				dataList.clear();
				btnFooterMore.setVisibility(View.GONE);
				rlFooterWaitMore.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case SEARCH_RESULT_COUNT:
				if (msg.arg1 != searchSeq) {
					break;
				}
				total = msg.arg2;
				if (total != -1) {
					tvResultTotal.setText(getString(R.string.search_result_count,
							total));
				}
				break;
			}
		}

		/**
		 * For example, with total 25, a first page of 20 rows keeps the footer; once a second page
		 * brings the list to 25, the footer is removed. With total 0 it is never removed.
		 */
		private void setFooter() {
			btnFooterMore.setVisibility(View.VISIBLE);
			rlFooterWaitMore.setVisibility(View.GONE);

			// The footer is removed once the loaded rows reach a known total. A new search adds it
			// back; a later INITIAL message only hides its children.
			if (total != 0 && total <= dataList.size()) {
				lvSearchRst.removeFooterView(footerView);
			}
		}

		private void add2DataList(List<Map<String, Object>> tempList) {
			if (tempList != null) {
				dataList.addAll(tempList);

				// The worker's list is emptied after copying, so only dataList keeps the rows.
				tempList.clear();
			}
		}

	}

	/**
	 * 在后台线程中从网上获取数据列表。
	 */
	class GetDataThread extends Thread {
		/**
		 * The field initialiser runs in the constructor on the creating thread, so seq is the
		 * searchSeq current when the load was started, not when it runs.
		 */
		private final int seq = searchSeq;

		@Override
		public void run() {

			List<Map<String, Object>> tempList = null;
			String url;
			// searchPath is read when the thread runs, so a sort change made before then affects
			// this load.
			url = searchPath;

			tempList = new ArrayList<Map<String, Object>>();

			SearchData data = new SearchData();
			XmlParserFactory xmlParserCateAll = data.instanceXmlParserFactory(url);
			// The response code is not checked here; the returned list is used as is.
			ArrayList<SeriesInfo> list = xmlParserCateAll.getTopSeriesInfoListPull();
			if(list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				SeriesInfo videoInfo = new SeriesInfo();
				Map<String, Object> item = new HashMap<String, Object>();
				videoInfo = list.get(i);
				item.put("videoInfo", videoInfo);
				tempList.add(item);
			}
			 }

			// Cover requests are issued before the rows are posted. Each request carries a
			// COVER_READY message that targets the handler, so whenever such a message is sent,
			// the list redraws.
			downloadCover(tempList);

			handler.obtainMessage(VideoSearchResultHandler.LIST, seq, 0, tempList)
					.sendToTarget();
			// After the rows are posted, the history URL is requested with total appended; for a
			// total of 25 it ends in "25". total is read on this worker and is still 0 if the
			// count has not yet arrived.
			if (searchHistoryUrl != null && !searchHistoryUrl.equals("")) {
				url = searchHistoryUrl + total;
				NetUtil.getString(url);
			}
		}

		private void downloadCover(List<Map<String, Object>> list) {

			for (Map<String, Object> map : list) {

				SeriesInfo searchResult = (SeriesInfo) map.get("videoInfo");
				String url = searchResult.getCover();

				Message msg = handler.obtainMessage(VideoSearchResultHandler.COVER_READY);

				// CoverService.context is a static reference, cast to the service for each item.
				CoverService coverService = (CoverService) CoverService.context;
				coverService.downloadCover(url, msg);

			}
		}
	}

	class GetMoreThread extends Thread {
		private final int seq = searchSeq;

		@Override
		public void run() {

			List<Map<String, Object>> tempList = null;
			// The page counter starts at 2 because the first page comes from GetDataThread, and it
			// is advanced on this worker thread without regard to nowPage or a re-sort. After
			// a sort change it keeps counting from where it stopped.
			String url = searchPath + "&page=" + page;
			// For example, the first "more" requests page=2 and leaves page at 3. If that request
			// fails, the null MORE_LIST message steps page back to 2, so the next click asks for
			// it again.
			page++;

			tempList = new ArrayList<Map<String, Object>>();
			XmlParserFactory xmlParserCateAll = new XmlParserFactory();

			xmlParserCateAll.getRequestFile(url);
			int ires = xmlParserCateAll.getResponse();
			if (ires == 0) {
				ArrayList<SeriesInfo> list = xmlParserCateAll.getTopSeriesInfoListPull();
				if(list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					SeriesInfo videoInfo = new SeriesInfo();
					Map<String, Object> item2 = new HashMap<String, Object>();
					videoInfo = list.get(i);
					item2.put("videoInfo", videoInfo);
					tempList.add(item2);
				}
				}

				downloadCover(tempList);

				// An empty page still posts an empty list, which brings back the footer button
				// through setFooter.
				handler.obtainMessage(VideoSearchResultHandler.MORE_LIST, seq, 0, tempList)
						.sendToTarget();
				if (searchHistoryUrl != null && !searchHistoryUrl.equals("")) {
					url = searchHistoryUrl + total;
					NetUtil.getString(url);
				}
			} else if (ires == -1) {
				Log.d(TAG, "初始化失败！" + "-" + "get-CategoryData");

			} else if (ires == 1) {
				Log.d(TAG, "下载失败！" + "-" + "get-CategoryData");

			} else if (ires == 2) {
				Log.d(TAG, "数据长度为0" + "-" + "get-CategoryData");

			} else {
				Log.d(TAG, "解析失败！" + "-" + "get-CategoryData");
			}
			// Any non-zero response posts a null list, so the handler restores the footer button
			// and rolls back page.
			if (ires != 0) {
				handler.obtainMessage(VideoSearchResultHandler.MORE_LIST, seq, 0, null)
						.sendToTarget();
			}
		}

		/**
		 * Works the same way as GetDataThread.downloadCover, with each cover's COVER_READY message
		 * aimed at the shared handler.
		 */
		private void downloadCover(List<Map<String, Object>> list) {

			for (Map<String, Object> map : list) {

				SeriesInfo searchResult = (SeriesInfo) map.get("videoInfo");
				String url = searchResult.getCover();

				Message msg = handler.obtainMessage(VideoSearchResultHandler.COVER_READY);

				CoverService coverService = (CoverService) CoverService.context;
				coverService.downloadCover(url, msg);

			}
		}
	}

	class ResultOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			@SuppressWarnings("unchecked")
			Map<String, Object> itemData = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// the footer row holds no item
			if (itemData == null) {
				return;
			}
			SeriesInfo item = (SeriesInfo) itemData.get("videoInfo");

			Intent intent = new Intent(VideoSearchResultActivity.this,
					SearchVideoItemActivity.class);
			
			Bundle bundle = new Bundle();
			// The detail screen receives the item's title and serid as extras.
			bundle.putString("title", item.getTitle());
			
			bundle.putString("serid", new String(item.getSerid()));
			intent.putExtras(bundle);
			Log.i("wzw", new String(item.getSerid()));
			// The intent is handed to the host's switchActivity under a fixed key rather than
			// started here. HomeHostActivity.context is a static reference cast to the host.
			HomeHostActivity host = (HomeHostActivity) HomeHostActivity.context;
			host.switchActivity("searchvideohotActivity", intent);
			
		}
		
	}

	/**
	 * Both the back key and the back button delegate to the hosting activity's back().
	 */
	protected void onBackBtnPressed() {
		((IHostActivity) getParent()).back();
	}

	protected void startSearch() {
		// Incrementing searchSeq makes the handler drop list and count messages from the threads
		// of every earlier search.
		searchSeq++;
		total = 0;
		handler.obtainMessage(VideoSearchResultHandler.INITIAL).sendToTarget();
		Intent intent = getIntent();
		// The extras are read again on each call, so onNewIntent replaces the path, the sort URL,
		// the history URL and the title.
		if (intent != null) {
			Bundle bundle = intent.getExtras();

			searchPath = bundle.getString("searchPath");
			sortTimeUrl = bundle.getString("sortUrl");

			// Every search starts in relevance order, and the sort button is hidden.
			sortType = SORT_TYPE_RELATION;
			ivRelationSortIcon.setVisibility(View.VISIBLE);
			ivTimeSortIcon.setVisibility(View.GONE);

			searchHistoryUrl = bundle.getString("searchHistory");

			btnSort.setVisibility(View.GONE);

			String title = bundle.getString("title");
			tvTitle.setText(title);

			// Re-attaches the footer if setFooter removed it during the previous search.
			if (lvSearchRst.getFooterViewsCount() == 0) {
				lvSearchRst.addFooterView(footerView);
			}
			// Each search gets a new adapter that wraps the same dataList.
			adapter = new VideoSearchResultAdapter(this, dataList,
					R.layout.video_search_result_list_item, VIDEO_SEARCH_RESULT);
			lvSearchRst.setAdapter(adapter);

			// With no searchPath, nothing is fetched and the empty list stays behind the progress
			// bar.
			if (searchPath != null) {
				asynGetDataList();
				getVideoSearchCount(searchPath);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is needed so that getIntent() in startSearch returns the new extras. page is
		// reset so that "more" starts again at page 2.
		setIntent(intent);
		nowPage = 1;
		page = 2;
		startSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// In ColorMatrix the fifth column is an offset, so -50 lowers red, green and blue by 50
		// out of 255 while pressed; the identity matrix restores them on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// 按下时调暗背景
			v.getBackground().setColorFilter(
					new ColorMatrixColorFilter(new float[] { 1, 0, 0, 0, -50,
							0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 }));

			v.setBackgroundDrawable(v.getBackground());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 抬起时恢复背景
			v.getBackground()
					.setColorFilter(
							new ColorMatrixColorFilter(new float[] { 1, 0, 0,
									0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
									0, 1, 0 }));

			v.setBackgroundDrawable(v.getBackground());
		}
		// Returning false lets the click listener still receive the tap.
		return false;
	}

}
