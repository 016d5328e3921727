/*
 * Lists the issue numbers of a journal from a URL passed in the intent. Each onStart and each new
 * intent calls initUi, which starts a GetCatalogYearThread. That thread first posts a reset that
 * clears the list, then fetches issues through JsonParser into a temporary list and posts it
 * unless it has been marked finished. JourCategoryHandler applies both messages on the UI thread
 * to jourCatalogNumberList, which the adapter shares. Tapping an issue opens SearchResultActivity
 * with a search path built from that issue's URL, and going back marks the pending thread
 * finished.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.JourCatalogInfo;
import com.zenrolio.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JourIssueNumberActivity extends Activity {
	private String TAG = JourIssueNumberActivity.class.getSimpleName();

	private Button btnBack;
	private TextView tvTitle;
	private ListView lvCatalog;
	private ProgressBar pbWait;

	private JourCategoryHandler handler;
	private GetCatalogYearThread getCatalogYearThread;
	/**
	 * Shared with catalogNumberAdapter and changed only inside the handler, followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> jourCatalogNumberList;
	private JourCatalogNumberAdapter catalogNumberAdapter;
	private static final String JOUR_URL = "http://journals.example/";
	private static final String DETAIL_PATH = "views/specific/iphone/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.jour_catalogs);

		injectViews();

		handler = new JourCategoryHandler();

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		btnBack.setOnClickListener(btnOnClickListener);

		jourCatalogNumberList = new ArrayList<Map<String, Object>>();

		catalogNumberAdapter = new JourCatalogNumberAdapter(this,
				jourCatalogNumberList, R.layout.cate_list_item);
		lvCatalog.setAdapter(catalogNumberAdapter);
		lvCatalog.setOnItemClickListener(new CatalogOnItemClickListener());
		lvCatalog.setVisibility(View.VISIBLE);
	}

	private void injectViews() {
		lvCatalog = (ListView) findViewById(R.id.lvCatalog);
		btnBack = (Button) findViewById(R.id.btnCateBack);
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
	}

	/**
	 * Marking the previous thread finished only drops its result; that thread still runs its fetch
	 * to completion.
	 */
	private void asynGetCatalogYearList(String url) {
		if (getCatalogYearThread != null)
			getCatalogYearThread.setFinished(true);
		getCatalogYearThread = new GetCatalogYearThread(url);

		getCatalogYearThread.start();
	}
	protected void clearCatalogList() {
		handler.obtainMessage(JourCategoryHandler.CATALOGNUMBER_DATA_REST)
				.sendToTarget();
	}
	class JourCategoryHandler extends Handler {
		public static final int CATALOGNUMBER_DATA_READY = 5;
		public static final int CATALOGNUMBER_DATA_REST = 6;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CATALOGNUMBER_DATA_READY:
				pbWait.setVisibility(View.GONE);
				// The cast matches the list type posted by GetCatalogYearThread.
				List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
				add2CatalogNumList(tempList);
				catalogNumberAdapter.notifyDataSetChanged();
				break;
			case CATALOGNUMBER_DATA_REST:
				pbWait.setVisibility(View.VISIBLE);
				jourCatalogNumberList.clear();
				catalogNumberAdapter.notifyDataSetChanged();
				break;
			}
		}

		/**
		 * Copies the rows into the shared list, then empties the thread's temporary list; a null
		 * list is ignored.
		 */
		private void add2CatalogNumList(List<Map<String, Object>> tempList) {
			if (tempList != null) {
				jourCatalogNumberList.addAll(tempList);
				tempList.clear();
			}
		}
	}

	class GetCatalogYearThread extends Thread {
		/**
		 * Checked once, after the fetch returns, to decide whether to post the result.
		 */
		private boolean finished = false;
		private String url = "";

		public GetCatalogYearThread(String url) {
			this.url = url;

		}

		@Override
		public void run() {
			// The reset is posted before the fetch, so the handler clears the list before the
			// ready message arrives, given in-order delivery.
			clearCatalogList();
			List<Map<String, Object>> tempList=new ArrayList<Map<String, Object>>();
			JsonParser.getJourCatalogMagidNum(url, tempList);
			
			if (!finished)
				handler.obtainMessage(JourCategoryHandler.CATALOGNUMBER_DATA_READY,
						tempList).sendToTarget();
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
	

	class CatalogOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Ignores positions at or past the end of the list.
			if (position < jourCatalogNumberList.size()) {
				Map<String, Object> tempMap =  jourCatalogNumberList
						.get(position);
				JourCatalogInfo jourCatalogInfo = (JourCatalogInfo) tempMap
						.get("jourCatalogInfo");
				// Removes every "Pages=" from the issue URL, prefixes the site base and appends an
				// empty "&Pages=" parameter.
				String searchPath = jourCatalogInfo.getUrl().replace(
						"Pages=", "");
				searchPath = JOUR_URL + searchPath + "&Pages=";
				Intent intent = new Intent(JourIssueNumberActivity.this,
						SearchResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("searchPath", searchPath);
				bundle.putString("channelName", "JourCategoryActivity");
				bundle.putString("domain", JOUR_URL + DETAIL_PATH);
				bundle.putString("hasSort", "NO");
				bundle.putString("type", "journal");
				// The title is shown as a breadcrumb: the current title, ">" and the issue name.
				bundle.putString("title", tvTitle.getText()+">"+jourCatalogInfo.getName());
				
				intent.putExtras(bundle);
				((HomeHostActivity) HomeHostActivity.context).switchActivity(
						"searchResultActivity", intent);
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
			}
		}
	}

	/**
	 * Stops a pending load from filling the list, clears the list, then returns through the host
	 * activity.
	 */
	private void onBackBtnPressed() {
		if (getCatalogYearThread != null)
			getCatalogYearThread.setFinished(true);
		clearCatalogList();
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// A reused activity reloads its list for the new intent straight away.
		initUi(intent);
	}

	protected void initUi(Intent intent) {
		
		String jourIssueNumberUrl = intent.getStringExtra("jourIssueNumberUrl");
		String title=intent.getStringExtra("title");
		asynGetCatalogYearList(jourIssueNumberUrl);
		tvTitle.setText(title);
	}
	@Override
	protected void onStart() {
		// Runs every time the activity becomes visible, so the list is cleared and fetched again
		// each time.
		initUi(getIntent());
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}
}
