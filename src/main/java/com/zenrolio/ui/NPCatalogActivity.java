/*
 * Lists a newspaper's catalog one page at a time, using the catalog URL and title from the intent.
 * GetCatalogDataThread fetches one page into a temporary list, and NPCatalogHandler, on the main
 * thread, appends it to catalogList, the list behind NPCatalogAdapter. The thread and the handler
 * share catalogNowPage and catalogHitCount. The footer button loads the next page while fewer
 * items than the hit count are shown, and the footer is removed once every hit is loaded. Each
 * onStart or new intent goes back to page 1, and a reset message empties the list before the first
 * fetch; tapping an item opens SearchResultActivity through the host activity.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.document.NPCatalogInfo;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NPCatalogActivity extends Activity {
	private static final String NP_DOMAIN = "http://newspaper.m.paperhub.example/";
	private static final String DETAIL_PATH = "views/specific/iphone/";
	private NPCatalogHandler handler;
	private GetCatalogDataThread getCatalogDataThread;

	private List<NPCatalogInfo> catalogList; // 检索结果列表
	private NPCatalogAdapter catalogAdapter;

	private View footerView; // 点击“更多”的视图
	private RelativeLayout rlWaitMore;
	private Button btnMore;

	private TextView tvResultCount;
	private ListView lvSearchRst;
	private TextView tvTitle;
	private Button btnBack;

	private ProgressBar pbWait;

	private String TAG = NPCatalogActivity.class.getSimpleName();

	/**
	 * One-based page number. The thread reads it when it runs, not when it is constructed.
	 */
	private int catalogNowPage = 1;
	/**
	 * Written by the background thread from the parser's return value. The handler reads it for
	 * the count text and to decide whether more pages exist.
	 */
	private int catalogHitCount = 0;
	private String catalogUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_category);
		injectViews();

		handler = new NPCatalogHandler();

		BtnOnClickListener btnListener = new BtnOnClickListener();
		btnBack.setOnClickListener(btnListener);
		btnMore.setOnClickListener(btnListener);

		// 初始化检索结果列表
		catalogList = new ArrayList<NPCatalogInfo>();
		catalogAdapter = new NPCatalogAdapter(this, catalogList);
		lvSearchRst.setAdapter(catalogAdapter);
		lvSearchRst.setOnItemClickListener(new CatalogOnItemClickListener());
	}

	private void injectViews() {
		lvSearchRst = (ListView) findViewById(R.id.lvSearchRst);
		btnBack = (Button) findViewById(R.id.btnCateBack);
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
		tvResultCount = (TextView) findViewById(R.id.tvSearchRstCount);
		footerView = LayoutInflater.from(NPCatalogActivity.this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		// Added here; initUi adds it again if add2CatalogList removed it after the last page.
		lvSearchRst.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCateBack:
				onBackBtnPressed();
				break;
			case R.id.btnMore:
				// Goes through the handler so that the page check and the page increment run on
				// the main thread.
				handler.obtainMessage(NPCatalogHandler.CATALOG_DATA_MORE).sendToTarget();
				break;
			}
		}

	}

	/**
	 * Marks the previous thread as finished so its page is not posted, then starts a new one. The
	 * old thread still finishes its request.
	 */
	private void asynGetCatalogList(String url, boolean append) {
		if (null != getCatalogDataThread) {
			getCatalogDataThread.setFinished(true);
		}
		getCatalogDataThread = new GetCatalogDataThread(url, append);
		getCatalogDataThread.start();
	}

	private void onBackBtnPressed() {
		if (getCatalogDataThread != null) {
			getCatalogDataThread.setFinished(true);
		}
		// The reset message empties the list before the host goes back, so a later return starts
		// from an empty list.
		handler.obtainMessage(NPCatalogHandler.CATALOG_DATA_RESET)
				.sendToTarget();
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		catalogNowPage = 1;
		initUi(intent);
	}

	protected void startGetCatalogData(String catalog) {
		handler.obtainMessage(NPCatalogHandler.CATALOG_DATA_RESET)
				.sendToTarget();
		// The reset is queued before the thread starts, so the handler clears the list before this
		// fetch's reply can arrive.
		asynGetCatalogList(catalog, false);
	}

	@Override
	protected void onStart() {
		// initUi runs on every start, so returning to this activity reloads the catalog from
		// page 1.
		Intent intent = getIntent();
		catalogNowPage = 1;
		initUi(intent);
		super.onStart();
	}

	protected void initUi(Intent intent) {
		catalogUrl = intent.getStringExtra("catalog");

		// Puts back the footer removed after the last page, so a reloaded catalog can page again.
		if (lvSearchRst.getFooterViewsCount() == 0) {
			lvSearchRst.addFooterView(footerView);
		}
		lvSearchRst.setAdapter(catalogAdapter);
		startGetCatalogData(catalogUrl); // 获取目录数据
		// Reads the title from getIntent(); onNewIntent calls setIntent first, so the title
		// matches the new intent.
		tvTitle.setText(getIntent().getStringExtra("title"));
	}

	/**
	 * 异步线程，用于访问网站和解析页面内容，生成catalogList
	 */
	class GetCatalogDataThread extends Thread {
		private String url = "";
		private boolean more = false;
		private boolean finished = false;

		public GetCatalogDataThread(String catalog, boolean more) {
			this.url = catalog;
			this.more = more;
		}

		@Override
		public void run() {
			List<NPCatalogInfo> tempList = new ArrayList<NPCatalogInfo>();
			// Example: with catalogNowPage 3 the request ends in &page=3.
			String nowUrl = url + "&page=" + catalogNowPage;
			catalogHitCount = JsonParser.getNPCatalogList(nowUrl, tempList);
			// finished is checked only after the fetch, so a superseded thread's list is dropped,
			// but its hit count has already been stored.
			if (!finished) {
				if (more) {
					handler.obtainMessage(NPCatalogHandler.CATALOG_MORE_DATA_OK,
							tempList).sendToTarget();
				} else {
					handler.obtainMessage(NPCatalogHandler.CATALOG_DATA_READY,
							tempList).sendToTarget();
				}
			}
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}

	}

	class NPCatalogHandler extends android.os.Handler {
		public static final int CATALOG_DATA_READY = 0;
		public static final int CATALOG_DATA_RESET = 1;
		public static final int CATALOG_MORE_DATA_OK = 2;
		public static final int CATALOG_DATA_MORE = 3;
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			List<NPCatalogInfo> tempCatalogList;
			switch (msg.what) {
			case CATALOG_DATA_READY:
				/*
				 * Args: List<NPCatalogInfo> in msg.obj
				 */
				// 隐藏”正在处理……"
				pbWait.setVisibility(View.GONE);
				// 更新命中数目
				tvResultCount.setText(getString(R.string.search_result_count,
						catalogHitCount));
				// 获取本次生成的目录列表
				tempCatalogList = (List<NPCatalogInfo>) msg.obj;

				add2CatalogList(tempCatalogList);
				catalogAdapter.notifyDataSetChanged();

				break;
			case CATALOG_DATA_RESET:
				/*
				 * Args: None
				 */
				// 显示”正在处理……"
				pbWait.setVisibility(View.VISIBLE);
				// 清空列表
				catalogList.clear();
				catalogAdapter.notifyDataSetChanged();
				break;
			case CATALOG_MORE_DATA_OK:
				tempCatalogList = (List<NPCatalogInfo>) msg.obj;
				add2CatalogList(tempCatalogList);
				catalogAdapter.notifyDataSetChanged();
				rlWaitMore.setVisibility(View.GONE);
				btnMore.setVisibility(View.VISIBLE);
				break;
			case CATALOG_DATA_MORE:
				if (catalogUrl != null) {
					// Example: with 45 hits and 20 items shown, the page goes to 2 and is fetched;
					// once 45 are shown, a toast is shown instead.
					if (catalogList.size() < catalogHitCount) { // 获取下一页数据
						catalogNowPage++;
						asynGetCatalogList(catalogUrl, true);

						// 界面上显示等待加载下
						rlWaitMore.setVisibility(View.VISIBLE);
						btnMore.setVisibility(View.GONE);

					} else {
						Toast.makeText(NPCatalogActivity.this, "没有更多数据",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}

		/**
		 * Copies the page into catalogList, then empties the temporary list; a null list adds
		 * nothing. When the hit count is zero and the list is empty, the footer is removed at
		 * once.
		 */
		private void add2CatalogList(
				List<NPCatalogInfo> tempCatalogList) {
			if (tempCatalogList != null) {
				catalogList.addAll(tempCatalogList);
				tempCatalogList.clear();
			}
			// 隐藏”加载更多……"
			btnMore.setVisibility(View.VISIBLE);
			rlWaitMore.setVisibility(View.GONE);

			if (catalogHitCount <= catalogList.size()) {
				lvSearchRst.removeFooterView(footerView);
			}
		}
	}

	/**
	 * ListView的“单击某条记录”的监听器类
	 */
	class CatalogOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The footer row sits at position catalogList.size(), so this check ignores taps on
			// it.
			if (position < catalogList.size()) {
				// Removes Pages= from the item URL and adds it again at the end with no value, in
				// the same form the calendar uses for its search paths.
				String tmp = catalogList.get(position).getUrl().replace("Pages=", "");
				String url = NP_DOMAIN + tmp + "&Pages=";

				Intent intent = new Intent(NPCatalogActivity.this,
						SearchResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchPath", url);
				bundle.putString("domain", NP_DOMAIN + DETAIL_PATH);
				bundle.putString("hasSort", "NO");
				bundle.putString("type", "newspaper");
				bundle.putString("title", tvTitle.getText() + ">" + catalogList.get(position).getDate());
				intent.putExtras(bundle);

				((HomeHostActivity) HomeHostActivity.context)
						.switchActivity("searchResultActivity", intent);
			}
		}

	}

	/**
	 * The system back key goes through the same steps as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

}
