/*
 * Shows a paged list of journals loaded from the URL in the launching intent's "category" extra,
 * and opens a journal's detail screen when a row is tapped. A GetCategoryThread fetches one page
 * through JsonParser in the background and posts the rows to JourCategoryHandler. The handler runs
 * on the main thread and makes every change to cateList, the adapter and the footer views. The
 * thread and the handler share nowPage and hitcount: the thread reads nowPage to build the request
 * and writes hitcount, the total that decides whether more pages remain. Each load posts a reset
 * message before its thread starts, and starting a new fetch marks the previous thread finished so
 * its late result is dropped.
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
import com.zenrolio.document.JourCategoryInfo;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JourListActivity extends Activity {
	private String TAG = JourListActivity.class.getSimpleName();
	// 路径
	private static final String MAGID_JOUR_URL = "http://journals.mobile.example/views/specific/mobilejson/searchJourInfobyjson.jsp?magid=%s";
	private Button btnBack;
	private TextView tvTitle;
	private ProgressBar pbWait;

	private GetCategoryThread getDataThread;
	/**
	 * Rows shown by categorydapter; each map carries a JourCategoryInfo under the key
	 * "categoryInfo", which onItemClick reads back.
	 */
	private List<Map<String, Object>> cateList;
	// 查询结果列表
	private ListView lvSearchRst;
	private JourCategoryAdapter categorydapter;
	private JourCategoryHandler handler;
	/**
	 * The page number is appended directly to this string, so it must end where a page value is
	 * expected.
	 */
	private String categoryUrl;

	// 搜索结果计数
	private TextView tvResultCount;
	private RelativeLayout rlSearchRstCount;
	// 加载更多记录
	private View footerView;
	private RelativeLayout rlWaitMore;
	private Button btnMore;

	/**
	 * Total row count reported by the last fetch, written on the fetch thread and compared with
	 * cateList.size() to decide whether another page exists.
	 */
	private int hitcount = 0;
	// 当前页
	private int nowPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_category);
		injectViews(); // 注入获取控件

		handler = new JourCategoryHandler();
		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);

		cateList = new ArrayList<Map<String, Object>>();
		categorydapter = new JourCategoryAdapter(this, cateList);
		lvSearchRst.setAdapter(categorydapter);
		btnMore.setOnClickListener(listener);
		lvSearchRst.setOnItemClickListener(new CategoryOnItemClickListener());
	}

	private void injectViews() {
		btnBack = (Button) findViewById(R.id.btnCateBack);// 返回按钮
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
		lvSearchRst = (ListView) findViewById(R.id.lvSearchRst);
		tvResultCount = (TextView) findViewById(R.id.tvSearchRstCount);
		rlSearchRstCount = (RelativeLayout) findViewById(R.id.rlSearchRstCount);

		// The footer is inflated once and reused: add2CategoryList removes it when everything is
		// loaded, and a reset adds it back.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvSearchRst.addFooterView(footerView);

		// Both footer controls stay hidden until the first page arrives.
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);

	}

	/**
	 * The old thread is not stopped; it still finishes its request but sees finished set and posts
	 * nothing.
	 */
	private void asynGetDataList(boolean more) {
		if (getDataThread != null)
			getDataThread.setFinished(true);
		getDataThread = new GetCategoryThread(more);
		getDataThread.start();
	}

	private void onBackBtnPressed() {
		if (getDataThread != null)
			getDataThread.setFinished(true);
		// The list is cleared so a stale page is not shown if this screen is displayed again.
		handler.obtainMessage(JourCategoryHandler.CATEGORY_DATA_RESET)
				.sendToTarget();
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		nowPage = 1;
		initUi(intent);
	}

	/**
	 * Does nothing when the "category" extra is missing or empty, so the current list stays as it
	 * is.
	 */
	protected void initUi(Intent intent) {
		categoryUrl = intent.getStringExtra("category");
		if (categoryUrl != null && !categoryUrl.equals("")) {
			String name = intent.getStringExtra("name");
			startGetCategoryData();
			tvTitle.setText(name);
		}
	}

	protected void startGetCategoryData() {
		handler.obtainMessage(JourCategoryHandler.CATEGORY_DATA_RESET)
				.sendToTarget();
		if (cateList != null)
			asynGetDataList(false);
	}

	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible, so coming back from a detail screen
		// refetches page 1.
		nowPage = 1;
		initUi(getIntent());
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

	class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCateBack:
				onBackBtnPressed();
				break;
			case R.id.btnMore:
					// Routed through the handler so the page check and the nowPage increment
					// happen on the main thread.
					handler.obtainMessage(JourCategoryHandler.DATA_MORE).sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 列表条目的点击响应
	 */
	class CategoryOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Skips the footer row, whose position equals cateList.size().
			if (position < cateList.size()) {
				JourCategoryInfo jourCategoryInfo = (JourCategoryInfo) cateList
						.get(position).get("categoryInfo");
				String magid = jourCategoryInfo.getMagid();
				String jourYearUrl = String.format(MAGID_JOUR_URL, magid);

				// Shown through HomeHostActivity.switchActivity with the parent activity as
				// context instead of being started directly.
				Intent intent = new Intent(JourListActivity.this.getParent(),
						JourContentActivity.class);
				intent.putExtra("magid", magid);
				intent.putExtra("jourYearUrl", jourYearUrl);
				intent.putExtra("title", jourCategoryInfo.getMagname());
				intent.putExtra("issn", jourCategoryInfo.getIssn());
				intent.putExtra("imgLink", jourCategoryInfo.getImgLink());
				intent.putExtra("period", jourCategoryInfo.getPeriod());
				((HomeHostActivity) HomeHostActivity.context).switchActivity(
						"JContentActivity", intent);
			}
		}
	}

	class GetCategoryThread extends Thread {
		private boolean finished = false;
		private boolean more = false;

		public GetCategoryThread(boolean more) {
			this.more = more;
		}

		@Override
		public void run() {
			List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			String enc = JsonParser.getJouralEnc(null,
					String.valueOf(nowPage));
			// With nowPage 2 the request is categoryUrl followed by "2&unitid=4965&enc=" and the
			// enc value computed for page 2.
			final String url = categoryUrl + nowPage + "&unitid=4965&enc="
					+ enc;
			// hitcount is set here before the message is posted, so the handler reads the new
			// total when it processes the rows.
			hitcount = JsonParser.getJourCategoryList(url, tempList);
			// finished is checked only after the network call, so a superseded request still runs
			// to completion.
			if (!finished) {
				if (more)
					handler.obtainMessage(
							JourCategoryHandler.DATA_MORE_OK, tempList)
							.sendToTarget();
				else
					handler.obtainMessage(
							JourCategoryHandler.CATEGORY_DATA_READY, tempList)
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

	class JourCategoryHandler extends Handler {
		public static final int CATEGORY_DATA_READY = 0;
		public static final int CATEGORY_DATA_RESET = 1;
		public static final int DATA_MORE = 2;
		public static final int DATA_MORE_OK = 3;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the spinner, restores the footer if it was removed, and empties the list.
			case CATEGORY_DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				if (lvSearchRst.getFooterViewsCount() == 0)
					lvSearchRst.addFooterView(footerView);
				cateList.clear();
				categorydapter.notifyDataSetChanged();
				break;
			case CATEGORY_DATA_READY:
				pbWait.setVisibility(View.GONE);
				lvSearchRst.setVisibility(View.VISIBLE);
				rlSearchRstCount.setVisibility(View.VISIBLE);
				tvResultCount.setText(getString(
						R.string.search_result_count, hitcount));
				List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
				add2CategoryList(tempList);
				categorydapter.notifyDataSetChanged();
				break;
			case DATA_MORE:
				// With hitcount 45 and 20 rows loaded, nowPage goes from 1 to 2 and page 2 is
				// fetched; with 45 of 45 loaded, the toast shows and the footer is hidden.
				if (cateList.size() < hitcount) {
					nowPage++;
					asynGetDataList(true);
					btnMore.setVisibility(View.GONE);
					rlWaitMore.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(JourListActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
					footerView.setVisibility(View.GONE);
				}
				break;
			// Later pages are appended to the rows already shown.
			case DATA_MORE_OK:
				tempList = (List<Map<String, Object>>) msg.obj;
				add2CategoryList(tempList);
				categorydapter.notifyDataSetChanged();
				btnMore.setVisibility(View.VISIBLE);
				rlWaitMore.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

		/**
		 * Moves the fetched rows into cateList and empties the thread's list. The footer is
		 * removed once hitcount rows are loaded, including an empty result with hitcount 0.
		 */
		private void add2CategoryList(List<Map<String, Object>> tempList) {
			if (tempList != null) {
				cateList.addAll(tempList);
				tempList.clear();
			}
			btnMore.setVisibility(View.VISIBLE);
			rlWaitMore.setVisibility(View.GONE);
			if (hitcount <= cateList.size())
				lvSearchRst.removeFooterView(footerView);
		}
	}
}
