/*
 * Shows a list of book categories fetched from the URL in the launching intent, and opens a search
 * result screen for the chosen category. onResume reads the cateUrl extra and, if the list is
 * empty, starts a GetDataThread. That thread posts a reset message and then a ready message to
 * CategoryHandler, which changes cateList and refreshes the adapter on the UI thread. Navigation
 * goes through the host activity's switchActivity and back methods.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.CateInfo;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能：图书分类
 *
 */
public class CategoryActivity extends Activity {
	private String TAG = CategoryActivity.class.getSimpleName();

	/**
	 * Created once in onCreate and passed to the adapter; after that only the handler changes it,
	 * in place, with addAll and clear.
	 */
	private List<CateInfo> cateList;
	private CategoryAdapter adapter;
	private ListView lvCategory;
	private Button btnBack;
	private TextView tvTitle;
	private ProgressBar pbWait;
	// CategoryActivity的消息处理类
	private CategoryHandler handler;
	
	// 图书分类请求URL
	private String cateUrl;
	
	// 图书分类详细查询的前缀和地址前缀（增加 sw= 关键字）
	private static final String FL_BOOK_URL = "http://search-service.example/search?channel=search&json=mjson&fenleiID=%s&Pages=";
	/**
	 * Same search as FL_BOOK_URL plus an empty sw keyword and searchtype and Sort parameters; both
	 * templates end with an empty Pages= value.
	 */
	private static final String BOOK_CATAGORY_DATAIL_REQUEST_URL_SORT = "http://search-service.example/search?channel=search&json=mjson&fenleiID=%s&sw=&searchtype=1&Sort=3&Pages=";
	private static final String DETAIL_PATH = "views/iphone/";
	private static final String URL_DOMAIN = "http://library-site.example/";

	/**
	 * The most recent fetch thread; older threads are only flagged as finished, never interrupted.
	 */
	private GetDataThread getDataThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		injectViews();
		tvTitle.setText("图书分类");
		handler = new CategoryHandler();
		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);
		
		cateList = new ArrayList<CateInfo>();
		adapter = new CategoryAdapter(this, cateList);
		lvCategory.setAdapter(adapter);
		lvCategory.setOnItemClickListener(new CateListOnItemClickListener());
	}

	/** 查找相关视图实例，并注入成员变量中 */
	private void injectViews() {
		lvCategory = (ListView) findViewById(R.id.lvCategory);
		btnBack = (Button) findViewById(R.id.btnCateBack);
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
	}

	/** 建立线程获取数据 */
	private void asynGetDataList() {
		// Flagging the previous thread suppresses its DATA_READY message if its download has not
		// returned yet, so only the newest thread's list is added.
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread();
		getDataThread.start();
	}
	
	/** 按下返回按钮时执行 */
	private void onBackBtnPressed() {
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Calling onResume directly re-reads cateUrl from the new intent, but categories are
		// fetched again only when cateList is empty, so a different URL has no effect once the
		// list is filled.
		onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		cateUrl = this.getIntent().getStringExtra("cateUrl");
		// The list is empty at first start and after a DATA_RESET, so returning to a filled screen
		// does not download again.
		if(cateList.isEmpty()) {
			asynGetDataList();
		}
		super.onResume();
	}

	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCateBack:
				onBackBtnPressed();
				break;
			default:
				break;
			}

		}
	}

	class CateListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CateInfo item = cateList.get(position);
			// The category id fills the %s placeholder of both templates; for example, an id of 12
			// gives ...&fenleiID=12&Pages= for the search path.
			String searchPath = String.format(FL_BOOK_URL, item.getcId());
			String sortUrl = String.format(BOOK_CATAGORY_DATAIL_REQUEST_URL_SORT, item.getcId());
			
			Intent intent = new Intent(CategoryActivity.this, SearchResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("searchPath", searchPath);
			bundle.putString("sortUrl", sortUrl);
			bundle.putString("domain", URL_DOMAIN + DETAIL_PATH);
			bundle.putString("hasSort", "YES");
			bundle.putString("type", "book");
			bundle.putString("title", item.getName());
			intent.putExtras(bundle);
			((HomeHostActivity) HomeHostActivity.context).switchActivity("searchResultActivity", intent);
		}
	}

	class CategoryHandler extends Handler {
		public static final int DATA_READY = 0;
		public static final int DATA_RESET = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_READY:
				// Appends rather than replaces, which is why each fetch thread sends DATA_RESET
				// first; without it a second fetch would list every category twice.
				cateList.addAll((List<CateInfo>) msg.obj);
				pbWait.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				Log.i("wsg", "图书分类========="
						+ cateList.size());
				break;
			case DATA_RESET:
				cateList.clear();
				pbWait.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				Log.i("wsg", "图书分类：----------" + cateList.size());
				break;
			default:
				break;
			}
		}
	}

	/** 获取分类数据 */
	class GetDataThread extends Thread {
		/**
		 * Set from the UI thread and read by the fetch thread only once, after the download
		 * returns.
		 */
		private boolean finished = false;

		@Override
		public void run() {
			// The reset message clears the list on the UI thread before any new data arrives, so an
			// older thread's results are dropped, and it shows the progress bar again.
			handler.obtainMessage(CategoryHandler.DATA_RESET)
					.sendToTarget();
			// Blocking network fetch and parse on this background thread, using whatever cateUrl
			// holds when this line runs.
			List<CateInfo> tempList = JsonParser.getCateInfo(cateUrl);

			// 更新主要的分类显示视图
			if (!finished) {
				handler.obtainMessage(CategoryHandler.DATA_READY, tempList)
						.sendToTarget();
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the on-screen back button, so the fetch
		// thread is flagged and the host activity handles navigation.
		onBackBtnPressed();
	}
}
