/*
 * Shows video search results in a list, loading the first page and each further page on worker
 * threads and handing every result to VideoSearchResultHandler, which alone changes dataList and
 * the views. Each first-page load raises searchGeneration, and worker threads tag their messages
 * with the value they captured, so results from a replaced search are dropped. Cover downloads are
 * queued per item, and each finished one triggers a list redraw. The sort dialog resets the list
 * and restarts the load, and the footer button requests the next page until the list holds total
 * items.
 */
package com.zenrolio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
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
import com.elnoren.video.parser.XmlParserFactory;
import com.google.inject.Inject;
import com.zenrolio.R;
import com.zenrolio.document.VideoSearchInfo;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;

public class VideoSearchResultActivityNB extends RoboActivity implements View.OnTouchListener{
	
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	/**
	 * Result type codes; VIDEO_SEARCH_RESULT is passed to the adapter as its mark and compared
	 * again in VideoSearchResultAdapter.setView.
	 */
	protected static final int JOUR_SEARCH_RESULT = 2;
	protected static final int NP_SEARCH_RESULT = 3;
	protected static final int CHAPTER_SEARCH_RESULT = 4;
	protected static final int VIDEO_SEARCH_RESULT = 5;
	// 排序类型
	protected static final int SORT_TYPE_RELATION = 0;
	protected static final int SORT_TYPE_TIME = 1;

	protected ListView lvSearchRst;

	protected ProgressBar pbWait;
	protected TextView tvTitle;
	protected Button btnBack;
	protected Button btnFiltrate;
	protected Button btnSort;
	protected TextView tvResultTotal;

	/**
	 * Created in onCreate on the UI thread, so every message it handles runs there and can touch
	 * views.
	 */
	protected VideoSearchResultHandler handler;
	/**
	 * Shared with the adapter; only the handler's INITIAL, LIST and MORE_LIST cases change it.
	 */
	protected List<VideoSearchInfo> dataList;
	protected VideoSearchResultAdapterNB adapter;
	protected GetDataThread getDataThread;    

	/**
	 * Prefix joined with an item's video link when that item is clicked.
	 */
	protected static final String VIDEO_DETAIL_URL_PATH = "http://video.library.example";


	// 访问地址
	protected String searchPath;

	// 访问排序地址
	protected String sortTimeUrl;

	// 访问筛选地址
	protected String searchHistoryUrl;

	// 总数
	protected int total = 0;

	protected int pages = 1;
	/**
	 * Incremented per "more" click and reset to 1 on a new search or sort; the request URL is
	 * built from page, not from this.
	 */
	protected int nowPage=1;

	// 当前排序类型
	protected int sortType = SORT_TYPE_RELATION;
	/**
	 * Next page number that GetMoreThread requests. It starts at 2 because the first request in
	 * GetDataThread uses searchPath with no Pages parameter. It is reset whenever a first page is
	 * requested.
	 */
	public int page = 2;
	// Identifies the current first-page request; older LIST and MORE_LIST messages are ignored.
	protected int searchGeneration = 0;

	// 排序菜单
	protected Dialog sortDlg;
	protected Button btnSortRelation;
	protected Button btnSortTime;
	// 相关度排序标志
	protected ImageView ivRelationSortIcon;
	// 时间排序标志
	protected ImageView ivTimeSortIcon;
	// 加载更多
	private View footerView;
	private Button btnFooterMore;
	private RelativeLayout rlFooterWaitMore;


	@Inject
	protected IShelfDao shelfDao;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);

		// Must come first: it assigns the buttons, list and footer that the listeners and
		// startSearch below use.
		injectViews();
		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);
		btnSort.setOnClickListener(listener); 

		handler = new VideoSearchResultHandler();
		dataList = new ArrayList<VideoSearchInfo>();
		
		// The footer button exists only after injectViews has inflated the footer layout.
		btnFooterMore.setOnClickListener(listener);


		lvSearchRst.setOnItemClickListener(new ResultOnItemClickListener());

		// Must run before startSearch, which sets the sort icons that live in this dialog.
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
		
		// 加载更多
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);

		rlFooterWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnFooterMore = (Button) footerView.findViewById(R.id.btnMore);

		// The footer stays attached until setFooter removes it; startSearch re-adds it for a new
		// search.
		lvSearchRst.addFooterView(footerView);
		
		// Both footer parts stay hidden until the first page arrives and setFooter shows the
		// button.
		btnFooterMore.setVisibility(View.GONE);
		rlFooterWaitMore.setVisibility(View.GONE);
	}

	/**
	 * Handler： 处理搜索动作
	 */
	class VideoSearchResultHandler extends Handler {
		
		/**
		 * arg1 of LIST and MORE_LIST holds the sender's generation, and arg2 holds the result
		 * total.
		 */
		public static final int LIST = 0;
		public static final int COVER_READY = 1;		
		public static final int INITIAL = 2;
		public static final int MORE_LIST = 3; //加载更多
		public static final int SEARCH_RESULT_COUNT = 4; //搜索结果数量
		public static final int BACKURL_OK = 5; //返回网址
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LIST:
				// Drops results from a search that has been replaced, e.g. a sort change moves
				// searchGeneration from 1 to 2, so a late LIST with arg1 1 is ignored.
				if (msg.arg1 != searchGeneration) break;
				total = msg.arg2;
				pbWait.setVisibility(View.GONE);
				// obj is the worker thread's own tempList.
				List<VideoSearchInfo> tempList = (List<VideoSearchInfo>) msg.obj;
				add2DataList(tempList);
				// 显示更多按钮
				setFooter();
				adapter.notifyDataSetChanged();
				tvResultTotal.setText(getString(R.string.search_result_count, total));
				break;
			// Sent once per finished cover so the visible rows redraw and pick up the cached
			// bitmap.
			case COVER_READY:
				adapter.notifyDataSetChanged();
				break;
			// Resets the screen before a new first page; callers post it before starting the
			// worker thread, so it is queued ahead of that thread's LIST.
			case INITIAL:
				pbWait.setVisibility(View.VISIBLE);
				tvResultTotal.setText("");
				dataList.clear();
				btnFooterMore.setVisibility(View.GONE);
				rlFooterWaitMore.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case MORE_LIST:
				if (msg.arg1 != searchGeneration) break;
				total = msg.arg2;
				List<VideoSearchInfo> tempList2 = (List<VideoSearchInfo>) msg.obj;
				add2DataList(tempList2);
				// 显示更多按钮
				setFooter();
				adapter.notifyDataSetChanged();
				break;
			case SEARCH_RESULT_COUNT:
				// total was already written by the thread in getVideoSearchCount before this
				// message was sent.
				tvResultTotal.setText(getString(R.string.search_result_count, total));
				break;
			}
		}
		/**
		 * Shows the button again and hides the spinner, then drops the footer once every result is
		 * loaded; e.g. total 25 after pages of 10, 10 and 5 gives size 25, so the footer is
		 * removed.
		 */
		private void setFooter(){
			btnFooterMore.setVisibility(View.VISIBLE);
			rlFooterWaitMore.setVisibility(View.GONE);
			if (total<=dataList.size()){
				lvSearchRst.removeFooterView(footerView);
			}	
		}
		/**
		 * A null list adds nothing; the worker's list is emptied after its items are copied.
		 */
		private void add2DataList(List<VideoSearchInfo> tempList){
			if (tempList != null) {
				dataList.addAll(tempList);
				tempList.clear();
			} 	
		}
	}

	/**
	 * 启动异步处理线程
	 */
	protected void asynGetDataList() {
		// The first request carries no Pages parameter, so the next "more" click must ask for page
		// 2.
		page = 2;
		// Raised before the thread is built, because GetDataThread captures searchGeneration in
		// its constructor.
		searchGeneration++;
		getDataThread = new GetDataThread();
		getDataThread.start();
	}
	
	/**
	 * Loads the first page. It passes total with the LIST message, and the LIST message is
	 * posted only after cover downloads have been queued for every item.
	 */
	class GetDataThread extends Thread {
		private int generation;
		public GetDataThread() {
			// Captured on the calling UI thread, so the value matches the search that started this
			// thread.
			generation = searchGeneration;

		}
		public void run() {		
				String url = searchPath;
				List<VideoSearchInfo> tempList = new ArrayList<VideoSearchInfo>();				
				// Fills tempList and returns the total result count, which is passed on as arg2.
				int count = JsonParser.getVideoSearchResults(url, tempList);
				// Cover requests are queued before LIST is posted, so some COVER_READY messages
				// can arrive first; they only redraw the rows already shown.
				downloadCover(tempList);
				handler.obtainMessage(VideoSearchResultHandler.LIST, generation, count, tempList).sendToTarget();
				
		}
	}
	/**
	 * 加载MORE
	 */
	class GetMoreThread extends Thread {
		private int generation;
		public GetMoreThread() {
			generation = searchGeneration;
		}
		public void run() {
			// Read and advanced on this worker thread; e.g. the first click asks for Pages=2 and
			// the next for Pages=3. The button is hidden when this thread starts and shown again
			// by setFooter, so it cannot be clicked again in between.
			String url = searchPath + "&Pages=" + page;
			page++;
			List<VideoSearchInfo> tempList = new ArrayList<VideoSearchInfo>();			
			// 保存相关下载数据
			int count = JsonParser.getVideoSearchResults(url, tempList);
			downloadCover(tempList);
			handler.obtainMessage(VideoSearchResultHandler.MORE_LIST, generation, count, tempList).sendToTarget();
			
		}

	}
	/**
	 * 下载封面
	 * 
	 * @param tempList
	 */
	private void downloadCover(List<VideoSearchInfo> tempList) {
		Message msg;
		for (VideoSearchInfo item : tempList) {
			// Each item gets its own COVER_READY message, since one Message object can be sent
			// only once.
			msg = handler.obtainMessage(VideoSearchResultHandler.COVER_READY);
			((CoverService) CoverService.context).downloadCover(item.getPicurl(), msg);
		}
	}	

	

	/**
	 * 启动浏览
	 * 
	 * @param url
	 */
	protected void startBrowser(String url) {
		// A null or empty URL opens nothing.
		if (url != null && url.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	/**
	 * 查询视频点播检索结果数目
	 * 
	 * @param url
	 */
	public void getVideoSearchCount(final String url){
		
		Thread thread = new Thread(){
			public void run(){
				try {		
					SearchData data=new SearchData();
					// The getcount=1 parameter requests only the result count.
					String url2=url+"&getcount=1";
					XmlParserFactory xmlParser=data.instanceXmlParserFactory(url2);
					// Writes the shared total directly from this worker thread; -1 means no count,
					// and no message is sent then.
					total=xmlParser.getResultCountPull();
					if (total!=-1){
						Message totalResult= handler.obtainMessage();
						totalResult.what = VideoSearchResultHandler.SEARCH_RESULT_COUNT;
						handler.sendMessage(totalResult);
					}
				} catch (Exception e) {
				}

			}
		};
		thread.start();
	}
	
	/** 获取搜索结果总数 */
	public int getVideoTotalNum(final String url){

		int  itotal = -1;

		String mUrl=url+"&getcount=1";
		XmlParserFactory xmlParser=new XmlParserFactory();
		xmlParser.getRequestFile(mUrl);
		// Going by the log lines, 0 means success, -1 setup failed, 1 download failed, 2 empty
		// data, and any other value a parse failure.
		int ires = xmlParser.getResponse();
		
		if (ires != 0){
			if (ires == -1)
				Log.d(TAG,"初始化失败！- get-DataCountOfServer");
			else if (ires == 1)
				Log.d(TAG,"下载失败！- get-DataCountOfServer");
			else if (ires == 2)
				Log.d(TAG,"数据长度为0 - get-DataCountOfServer");
			else
				Log.d(TAG,"解析失败！- get-DataCountOfServer");
		}

		// The count is read whatever response code came back; failures are only logged.
		itotal = xmlParser.getResultCountPull();
		
		return itotal;
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}
	
	/**
	 * 相关度排序
	 */
	public void onRelationSort() {
		// Choosing the sort already in use only closes the dialog.
		if (sortType == SORT_TYPE_RELATION) {
			sortDlg.dismiss();
		} else {
			sortType = SORT_TYPE_RELATION;
			ivRelationSortIcon.setVisibility(View.VISIBLE);
			ivTimeSortIcon.setVisibility(View.GONE);
			nowPage=1;
			// Queued before the load starts, so the list is cleared before the new LIST arrives;
			// the load uses the current searchPath.
			handler.obtainMessage(VideoSearchResultHandler.INITIAL).sendToTarget();
			if (searchPath != null)
				asynGetDataList();			
			sortDlg.dismiss();
		}
	}
	
	/**
	 * 时间排序
	 */
	public void onTimeSort() {
		if (sortType == SORT_TYPE_TIME) {
			sortDlg.dismiss();
		} else {
			sortType = SORT_TYPE_TIME;
			ivRelationSortIcon.setVisibility(View.GONE);
			ivTimeSortIcon.setVisibility(View.VISIBLE);
			nowPage=1;
			handler.obtainMessage(VideoSearchResultHandler.INITIAL).sendToTarget();
			// Switches the source to the "sortUrl" extra; if that is null, the list stays cleared
			// and nothing loads.
			searchPath = sortTimeUrl;
			if (searchPath != null)
				asynGetDataList();			
			sortDlg.dismiss();
		}
	}
	
	/**
	 * 初始化排序方式对话框
	 */
	protected void initSortDlg() {
		// Built on the parent activity, so this activity must run inside a host parent;
		// onBackBtnPressed also casts that parent to IHostActivity.
		sortDlg = new Dialog(getParent(), R.style.MyDialog);
		sortDlg.setContentView(R.layout.sort_dlg);
		sortDlg.setCanceledOnTouchOutside(true);

		btnSortTime = (Button) sortDlg.findViewById(R.id.btnSortTime);
		btnSortRelation = (Button) sortDlg.findViewById(R.id.btnSortRelation);
		ivRelationSortIcon = (ImageView) sortDlg.findViewById(R.id.ivSortRelationSelectedIcon);
		ivTimeSortIcon = (ImageView) sortDlg.findViewById(R.id.ivSortTimeSelectedIcon);

		BtnOnClickListener listener = new BtnOnClickListener();
		btnSortTime.setOnClickListener(listener);
		btnSortRelation.setOnClickListener(listener);
	}
	
	/**
	 * 后退按钮按下
	 */
	protected void onBackBtnPressed() {
		((IHostActivity) getParent()).back();
	}
	
	/**
	 * 开始搜索
	 */
	protected void startSearch() {
		// Posted before the extras are read, so the old results are cleared before the new load's
		// LIST.
		handler.obtainMessage(VideoSearchResultHandler.INITIAL).sendToTarget();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			searchPath = bundle.getString("searchPath");
			sortTimeUrl = bundle.getString("sortUrl");
			// A new search always starts in relevance order, with the icons set to match.
			sortType = SORT_TYPE_RELATION;
			ivRelationSortIcon.setVisibility(View.VISIBLE);
			ivTimeSortIcon.setVisibility(View.GONE);
			
			searchHistoryUrl = bundle.getString("searchHistory");  //返回URL
			
			// The sort button is hidden, so the sort dialog cannot be opened from it on this
			// screen.
			btnSort.setVisibility(View.GONE);
			String title = bundle.getString("title");
			tvTitle.setText(title);
			
			// Puts back the footer that setFooter may have removed in an earlier search.
			if (lvSearchRst.getFooterViewsCount() == 0) {
				lvSearchRst.addFooterView(footerView);
			}
			// A new adapter is built for each search over the same dataList, with
			// VIDEO_SEARCH_RESULT as its mark.
			adapter = new VideoSearchResultAdapterNB(VideoSearchResultActivityNB.this, dataList, R.layout.video_search_result_list_item, VIDEO_SEARCH_RESULT);
			lvSearchRst.setAdapter(adapter);
			if (searchPath != null) {
				asynGetDataList();
			}
		}
	}	

	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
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
			case R.id.btnMore:
				// Fetches only while fewer items are held than total, e.g. total 25 with 20
				// loaded.
				if (total>dataList.size()) {
					nowPage++;  //视频检索的网址需要添加Pages这种格式参数
					new GetMoreThread().start();
					btnFooterMore.setVisibility(View.GONE);
					rlFooterWaitMore.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(VideoSearchResultActivityNB.this, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	class ResultOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			VideoSearchInfo item = (VideoSearchInfo) parent.getItemAtPosition(position);
			// the footer row holds no item
			if (item == null) {
				return;
			}
			Intent intent = new Intent(VideoSearchResultActivityNB.this, GetVideoBackUrl.class);
			intent.putExtra("url", VIDEO_DETAIL_URL_PATH+item.getVideolink());
			intent.putExtra("title", item.getVideotitle());
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that startSearch reads its extras instead of the old ones.
		setIntent(intent);
		nowPage=1;
		startSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private String TAG = SearchResultActivity.class.getSimpleName();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			// While the button is pressed, 50 is subtracted from each red, green and blue channel
			// to darken it; on release an identity matrix restores the colours.
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(
                    new float[] { 1.0f, 0, 0, 0, -50,// 改变颜色
                                  0, 1.0f, 0, 0, -50,
                                  0, 0, 1.0f, 0, -50,
                                  0, 0, 0, 1.0f, 0 }));
			v.setBackgroundDrawable(v.getBackground());
        } else if (event.getAction() == MotionEvent.ACTION_UP){
        	v.getBackground().setColorFilter(new ColorMatrixColorFilter(
			                new float[] { 1.0f, 0, 0, 0, 0,// 原来的颜色
			                              0, 1.0f, 0, 0, 0,
			                              0, 0, 1.0f, 0, 0,
			                              0, 0, 0, 1.0f, 0 }));
			v.setBackgroundDrawable(v.getBackground());
        }
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}
}
