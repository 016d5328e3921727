/*
 * Shows a paged list of newspaper categories and opens a detail screen for the tapped one. Each
 * load runs on a worker thread that fetches one page into a new list. NPCategoryHandler then
 * appends that page on the main thread to categoryList, which is the list the adapter renders. The
 * thread stores the server's total in categoryHitCount, and the handler compares it with
 * categoryList.size() to decide whether the "more" footer stays. onStart always begins a fresh
 * first-page load, and the more and back buttons drive later steps through handler messages.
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
import com.zenrolio.document.NPCategoryInfo;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NPCategoryActivity extends Activity {
	private String TAG = NPCategoryActivity.class.getSimpleName();
	private ListView lvSearchRst;
	private Button btnBack;
	private TextView tvTitle;
	private ProgressBar pbWait;
	private TextView tvResultCount;
	private List<NPCategoryInfo> categoryList;
	private NPCategoryAdapter categoryAdapter;
	private GetCategoryDataThread getCategoryDataThread;
	private RelativeLayout rlWaitMore;
	private Button btnMore;
	private View footerView;
	/**
	 * Page number sent with the next request; it starts at 1 and is set back to 1 before every
	 * fresh load.
	 */
	private int categoryNowPage = 1;
	/**
	 * Total category count reported by the last fetch, compared with categoryList.size() to decide
	 * whether more pages remain.
	 */
	private int categoryHitCount = 0;
	private NPCategoryHandler handler;
	
	private static final String NP_DOMAIN = "http://np-portal.example/";
	private static final String NP_CATE_URL = NP_DOMAIN + "views/specific/mobilejson/searchNPInfobyjson.jsp?tag=npclassify";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_category);
		injectViews();
		
		handler = new NPCategoryHandler();
		
		/** 绑定列表，点击事件 */
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		btnBack.setOnClickListener(btnOnClickListener);

		// The adapter holds this same list object, so handler code changes it in place and then
		// calls notifyDataSetChanged.
		categoryList = new ArrayList<NPCategoryInfo>();
		categoryAdapter = new NPCategoryAdapter(this, categoryList);
		lvSearchRst.setAdapter(categoryAdapter);

		btnMore.setOnClickListener(btnOnClickListener);
		lvSearchRst.setOnItemClickListener(new CategoryOnItemClickListener());
	}

	private void injectViews() {
		lvSearchRst = (ListView) findViewById(R.id.lvSearchRst);
		btnBack = (Button) findViewById(R.id.btnCateBack);
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
		tvResultCount = (TextView) findViewById(R.id.tvSearchRstCount);

		// The footer holds the more button and a loading row, and both stay hidden until the first
		// page arrives.
		footerView = LayoutInflater.from(this)
				.inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvSearchRst.addFooterView(footerView);

		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	private void asynGetCategoryList(boolean more) {
		// Marking the previous thread finished does not stop its request; it only makes that
		// thread skip posting its result, so a superseded page is never appended.
		if (getCategoryDataThread != null) {
			getCategoryDataThread.setFinished(true);
		}
		getCategoryDataThread = new GetCategoryDataThread(more);
		getCategoryDataThread.start();
	}

	class GetCategoryDataThread extends Thread {
		private boolean finished = false;
		private boolean more = false;

		public GetCategoryDataThread(boolean more) {
			this.more = more;
		}

		@Override
		public void run() {
			// Each run fills its own list, so a dropped result from an older thread never reaches
			// categoryList.
			List<NPCategoryInfo> tempList = new ArrayList<NPCategoryInfo>();
			String url = NP_CATE_URL + "&page=" + categoryNowPage;
			// getNPCategoryList fills tempList and returns the total hit count, which is written
			// to the shared field before the message is posted.
			categoryHitCount = JsonParser.getNPCategoryList(url, tempList);

			if (!finished) {
				/** 消息结构：写入 消息类型，对象 */
				if (more) {
					handler.obtainMessage(NPCategoryHandler.CATEGORY_MORE_DATA_OK, tempList).sendToTarget();
				} else {
					handler.obtainMessage(NPCategoryHandler.CATEGORY_DATA_READY, tempList).sendToTarget();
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

	class NPCategoryHandler extends Handler {
		public static final int CATEGORY_DATA_READY = 0;
		public static final int CATEGORY_DATA_RESET = 1;
		public static final int CATEGORY_MORE_DATA_OK = 2;
		public static final int CATEGORY_DATA_MORE = 3;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// First page arrived: hide the spinner, show the total, then append the rows.
			case CATEGORY_DATA_READY:
				pbWait.setVisibility(View.GONE);
				tvResultCount.setText(getString(
						R.string.search_result_count, categoryHitCount));

				List<NPCategoryInfo> tempCategoryList = (List<NPCategoryInfo>) msg.obj;
				add2CategoryList(tempCategoryList);
				categoryAdapter.notifyDataSetChanged();
				break;
			// Clears the list before a fresh load; the footer is re-added only when
			// add2CategoryList removed it, so it never appears twice.
			case CATEGORY_DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				if (lvSearchRst.getFooterViewsCount() == 0) {
					lvSearchRst.addFooterView(footerView);
				}
				categoryList.clear();
				categoryAdapter.notifyDataSetChanged();
				break;
			case CATEGORY_MORE_DATA_OK:
				List<NPCategoryInfo> tempCategoryList1 = (List<NPCategoryInfo>) msg.obj;
				add2CategoryList(tempCategoryList1);
				categoryAdapter.notifyDataSetChanged();
				break;
			// Example: with a hit count of 30 and 20 rows shown, the page advances and the next
			// page is fetched; with 30 of 30 shown, the toast appears and the footer is hidden
			// instead.
			case CATEGORY_DATA_MORE:
				if (categoryList.size() < categoryHitCount) {
					categoryNowPage++;
					asynGetCategoryList(true);

					rlWaitMore.setVisibility(View.VISIBLE);
					btnMore.setVisibility(View.GONE);
				} else {
					Toast.makeText(NPCategoryActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
					footerView.setVisibility(View.GONE);
				}
				break;
			}
		}

		/**
		 * Appends a fetched page, then empties the passed list because its rows now live in
		 * categoryList. The footer is removed once the total is reached: with a hit count of 0 and
		 * no rows, 0 <= 0 holds, so an empty result also removes it.
		 */
		private void add2CategoryList(List<NPCategoryInfo> tempList) {
			if (tempList != null) {
				categoryList.addAll(tempList);
				tempList.clear();
			}

			btnMore.setVisibility(View.VISIBLE);
			rlWaitMore.setVisibility(View.GONE);
			if (categoryHitCount <= categoryList.size()) {
				// 移除listView底部按钮
				lvSearchRst.removeFooterView(footerView);
			}
		}
	}

	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCateBack:
				onBackBtnPressed();
				break;
			case R.id.btnMore:
				/** 获得更多种类信息 */
				handler.obtainMessage(NPCategoryHandler.CATEGORY_DATA_MORE).sendToTarget();
				break;
			}
		}
	}

	/** 点击一个报纸后，显示其详细信息 */
	class CategoryOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/** 排除底部按钮所在的行 */
			if (position < categoryList.size()) {
				NPCategoryInfo npCategoryInfo = categoryList.get(position);

				// The detail screen reads these five extras under the same keys; imgLink gets a
				// fixed cover prefix in front of the relative path from the category info.
				Intent intent = new Intent(getParent(), NPDetailInfoActivity.class);
				intent.putExtra("title", npCategoryInfo.getNpname());
				intent.putExtra("npId", npCategoryInfo.getNpid());
				intent.putExtra("imgLink", "http://covers.example/" + npCategoryInfo.getImgLink());
				intent.putExtra("issn", npCategoryInfo.getIssn());
				intent.putExtra("period", npCategoryInfo.getPeriod());
				((HomeHostActivity) HomeHostActivity.context).switchActivity("NPDetailInfoActivity", intent);
			}
		}
	}

	private void onBackBtnPressed() {
		/** 取消正在进行的加载线程，使其结果不再发送给handler */
		if (getCategoryDataThread != null) {
			getCategoryDataThread.setFinished(true);
		}

		// The reset clears the list and shows the spinner, so the screen is empty and loading when
		// it is shown again, and onStart then reloads page 1.
		handler.obtainMessage(NPCategoryHandler.CATEGORY_DATA_RESET).sendToTarget();

		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		categoryNowPage = 1;
		
		initUi(intent);
	}

	protected void startGetCategoryData() {
		// The reset is queued before the thread starts, so the main thread handles the clear
		// before the thread's result message and never wipes the new page.
		handler.obtainMessage(NPCategoryHandler.CATEGORY_DATA_RESET).sendToTarget();
		categoryNowPage = 1;
		asynGetCategoryList(false);
	}
	
	@Override
	protected void onStart() {
		// Runs on every start, so the list is reloaded from page 1 each time this screen becomes
		// visible.
		Intent intent = getIntent();
		initUi(intent);
		super.onStart();
	}
	
	protected void initUi(Intent intent) {
		startGetCategoryData();
		tvTitle.setText(R.string.news_paper_guice);		
	}
	
	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}
}
