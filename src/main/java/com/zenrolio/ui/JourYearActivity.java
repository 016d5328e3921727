/*
 * Shows one journal's issues: a wheel of years loaded from the "jourYearUrl" extra and, for the
 * selected year, a paged grid of issues, where tapping an issue opens a search-result screen for
 * it. onCreate posts a reset and starts GetCatalogYearThread in "catalog" mode. That thread's
 * CATALOG_DATA_READY fills the wheel and posts CATALOG_QIHAO_READER for the first year, and
 * stopping the wheel posts the same message for the chosen year. That message starts the thread
 * again in issue mode, and its CATALOG_QIHAO_OK result rebuilds the pager through initViewPager.
 * initViewPager splits dataList into pages of itemOnePage items and adds one dot indicator per
 * page. Each issue request is numbered from qihaoRequestId so only the newest result is shown.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.JourCatalogInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.widget.ArrayWheelAdapter;
import com.zenrolio.widget.OnWheelScrollListener;
import com.zenrolio.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class JourYearActivity extends Activity {
	private String TAG = JourYearActivity.class.getSimpleName();
	/**
	 * Prefix joined with the relative URLs carried by JourCatalogInfo entries, for both the year
	 * and the issue requests.
	 */
	private static String JOUR_URL = "http://journals.mobile.example/";
	public static final String NB_JOUR_URL = "http://periodicals.library.example/";
	public static final String DETAIL_PATH = "views/iphone/";
	private Button btnBack;
	private TextView tvTitle;
	private ProgressBar pbWait;
	private GetCatalogYearThread getCatalogYearThread;
	/**
	 * Incremented on the main thread for every issue fetch. A result is shown only if its number
	 * still matches, so scrolling through several years shows only the last year's issues.
	 */
	private int qihaoRequestId;

	private JourCategoryHandler handler;
	/**
	 * Year entries behind the wheel; replaced by the thread's list on CATALOG_DATA_READY and
	 * cleared on a reset.
	 */
	ArrayList<JourCatalogInfo> list;
	private WheelView wheelyear;
	private ArrayWheelAdapter wheeladapter;

	/**
	 * Issues of the selected year, split into pages by initPageList.
	 */
	protected ArrayList<JourCatalogInfo> dataList;
	private ViewPager viewPager;
	protected ArrayList<View> pageList;
	protected LinearLayout llIndicators;
	protected ArrayList<ImageView> indicators;
	private GridView gvHotBooks;
	private View view;
	protected ArrayList<MagazineQihaoAdapter> adapterList;
	public MyPagerAdapter adapter;
	String title = "";
	/**
	 * Number of issues in each pager page's grid.
	 */
	protected int itemOnePage = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_catalog);
		injectViews(); // 注入获取控件
		list = new ArrayList<JourCatalogInfo>();
		dataList = new ArrayList<JourCatalogInfo>();
		pageList = new ArrayList<View>();
		adapterList = new ArrayList<MagazineQihaoAdapter>();
		indicators = new ArrayList<ImageView>();
		wheelyear = (WheelView) findViewById(R.id.city); // 年份滚
		handler = new JourCategoryHandler();
		Intent intent = getIntent();
		String jourYearUrl = intent.getStringExtra("jourYearUrl");
		// This local title shadows the title field, which keeps its empty initial value.
		String title = intent.getStringExtra("title");

		if (jourYearUrl != null && !jourYearUrl.equals("")) {
			startGetCataLogData(jourYearUrl, title);
			tvTitle.setText(title);
		}
		wheelyear.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			// The bounds check covers an empty list, which happens after a reset or before the
			// year list has arrived.
			public void onScrollingFinished(WheelView wheel) {
				if (list.size() > wheel.getCurrentItem()) {
					// Sent through the handler so the request numbering in asynGetCatalogYearList
					// stays on the main thread.
					String QIHAO_JOUR_URL = JOUR_URL
							+ list.get(wheel.getCurrentItem()).getUrl();
					handler.obtainMessage(JourCategoryHandler.CATALOG_QIHAO_READER,
							QIHAO_JOUR_URL).sendToTarget();
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The selected page's dot is white and all others are black.
				for (int i = 0; i < indicators.size(); i++) {
					if (i == arg0) {
						indicators.get(i).setImageResource(
								R.drawable.guide_dot_white);
					} else {
						indicators.get(i).setImageResource(
								R.drawable.guide_dot_black);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setCurrentItem(0);
	}

	protected void initPageList() {
		pageList.clear();
		adapterList.clear();
		// With 30 issues and 12 per page, i takes 0, 12 and 24, giving pages of 12, 12 and 6; no
		// issues means no pages.
		for (int i = 0; i < dataList.size(); i += itemOnePage) {
			List<JourCatalogInfo> list;
			if (itemOnePage + i < dataList.size()) {
				// The subList is copied so each page's adapter has its own list, independent of
				// dataList.
				list = new ArrayList<JourCatalogInfo>(dataList.subList(i,
						itemOnePage + i));
			} else {// 书籍不满一页大小
				list = new ArrayList<JourCatalogInfo>(dataList.subList(i,
						dataList.size()));
			}
			if (gvHotBooks != null) {
				gvHotBooks.removeAllViewsInLayout();
			}
			view = LayoutInflater.from(this).inflate(R.layout.hotbook_page_item,
					null);
			gvHotBooks = (GridView) view.findViewById(R.id.gvHotBooks);
			MagazineQihaoAdapter hotBookAdapter = new MagazineQihaoAdapter(this,
					list, R.layout.magezine_qihao_item);
			gvHotBooks.setAdapter(hotBookAdapter);
			gvHotBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					JourCatalogInfo value =  (JourCatalogInfo) parent.getItemAtPosition(position);
					onGridViewItemClick(value);
				}
			});
			gvHotBooks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Does the same as a tap and returns false, so the long press is not reported
					// as handled.
					JourCatalogInfo value =  (JourCatalogInfo) parent.getItemAtPosition(position);
					onGridViewItemClick(value);
					return false;
				}
			});
			adapterList.add(hotBookAdapter);
			pageList.add(view);
		}
	};

	/**
	 * 点击GridView中单个item时触发的方法
	 * 
	 * @param value
	 */
	public void onGridViewItemClick(JourCatalogInfo value) {
		// Removes every "Pages=" from the issue URL, then appends "&Pages=" at the end of the
		// search path.
		String url = value.getUrl().replace("Pages=", "");
		String searchPath = JOUR_URL + url + "&Pages=";
		Intent intent = new Intent(this, SearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchPath", searchPath);
		bundle.putString("channelName", "JourCategoryActivity");
		bundle.putString("domain", NB_JOUR_URL + DETAIL_PATH);
		bundle.putString("hasSort", "NO");
		bundle.putString("type", "journal");
		// Builds a breadcrumb title of the form "journal title>issue name".
		bundle.putString("title", tvTitle.getText() + ">" + value.getName());
		intent.putExtras(bundle);
		((HomeHostActivity) HomeHostActivity.context).switchActivity(
				"searchResultActivity", intent);
	}

	/**
	 * Pages must be built before the indicators, because initIndicators creates one dot per entry
	 * in pageList.
	 */
	protected void initViewPager() {
		initPageList();
		initIndicators();
		adapter = new MyPagerAdapter(pageList);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		for (MagazineQihaoAdapter adapter : adapterList) {
			adapter.notifyDataSetChanged();
		}
		viewPager.setCurrentItem(0);
	}

	protected void initIndicators() {
		indicators.clear();
		llIndicators.removeAllViews();
		for (int i = 0; i < pageList.size(); i++) {
			ImageView imageView = new ImageView(this);
			// Each dot gets a fixed 30 by 20 pixel box.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(30, 20);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setVisibility(View.VISIBLE);
			indicators.add(imageView);
			llIndicators.addView(imageView);
			if (i == 0) {
				imageView.setImageResource(R.drawable.guide_dot_white);
			} else {
				imageView.setImageResource(R.drawable.guide_dot_black);
			}
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
		}
		// The indicator row is hidden when there are no pages.
		if (llIndicators.getChildCount() > 0) {
			llIndicators.setVisibility(View.VISIBLE);
		} else {
			llIndicators.setVisibility(View.GONE);
		}
	}

	private void injectViews() {
		btnBack = (Button) findViewById(R.id.btnCateBack);// 返回按钮
		btnBack.setOnClickListener(new BtnOnClickListener());
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
		viewPager = (ViewPager) findViewById(R.id.catapage);
		llIndicators = (LinearLayout) findViewById(R.id.llIndicators);
	}

	/**
	 * Fetch for the year list; it leaves qihaoRequestId unchanged, so it does not invalidate a
	 * pending issue result.
	 */
	private void asynGetCatalogYearList(String url, String localTitle,
			String type) {
		getCatalogYearThread = new GetCatalogYearThread(url, localTitle, type);
		getCatalogYearThread.start();
	}

	/**
	 * The counter is incremented before the thread is built, so the thread's requestId picks up
	 * the new value.
	 */
	private void asynGetCatalogYearList(String url) {
		qihaoRequestId++;
		getCatalogYearThread = new GetCatalogYearThread(url);
		getCatalogYearThread.start();
	}

	private void onBackBtnPressed() {
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	protected void startGetCataLogData(String jourYearUrl, String title) {
		// Shows the spinner and clears the year list before the year fetch starts.
		handler.obtainMessage(JourCategoryHandler.CATALOG_DATA_REST)
				.sendToTarget();
		asynGetCatalogYearList(jourYearUrl, title, "catalog");
	}

	@Override
	protected void onStart() {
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
			default:
				break;
			}
		}
	}

	class GetCatalogYearThread extends Thread {
		private String url = "";
		private String name = "";
		private String type = "";
		/**
		 * Copied from qihaoRequestId when the thread is constructed on the main thread, not when
		 * run executes.
		 */
		private final int requestId = qihaoRequestId;

		public GetCatalogYearThread(String url) {
			this.url = url;

		}

		public GetCatalogYearThread(String url, String name, String type) {
			this.url = url;
			this.type = type;

		}

		@Override
		public void run() {
			ArrayList<JourCatalogInfo> tempList = new ArrayList<JourCatalogInfo>();
			String enc = JsonParser.getJouralEnc(null, null);
			// The enc value is computed with both arguments null, so it does not depend on a page
			// number.
			final String tempUrl = url + "&unitid=4965&enc=" + enc;
			tempList = JsonParser.getJourCatalogMagidwheelYear(tempUrl, name);
			// An empty year list posts a reset, which leaves the spinner showing and the year list
			// cleared.
			if (tempList.size() > 0 || !type.equals("catalog")) {
				// Issue results are posted even when empty, so a year with no issues clears the
				// grid.
				if (type.equals("catalog")) {
					handler.obtainMessage(JourCategoryHandler.CATALOG_DATA_READY,
							tempList).sendToTarget();
				} else {
					// arg1 carries the request number that the handler compares with
					// qihaoRequestId.
					handler.obtainMessage(
							JourCategoryHandler.CATALOG_QIHAO_OK, requestId, 0,
							tempList).sendToTarget();
				}

			} else {
				handler.obtainMessage(JourCategoryHandler.CATALOG_DATA_REST)
						.sendToTarget();
			}
		}
	}

	class JourCategoryHandler extends Handler {
		public static final int CATEGORY_DATA_READY = 0;
		public static final int CATEGORY_DATA_RESET = 1;
		public static final int CATALOG_DATA_READY = 2;
		public static final int CATALOG_DATA_REST = 3;
		public static final int COVER_READY = 4;
		// 卷期
		public static final int CATALOGNUMBER_DATA_READY = 5;
		public static final int CATALOGNUMBER_DATA_REST = 6;
		public static final int DATA_MORE = 7;
		public static final int DATA_MORE_OK = 8;
		public static final int CATALOG_QIHAO_READER = 9;
		public static final int CATALOG_QIHAO_OK = 10;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// This message is only posted with a non-empty list, so list.get(0) always has an
			// element. The first year's issues are requested without waiting for a scroll.
			case CATALOG_DATA_READY:
				pbWait.setVisibility(View.GONE);
				list = (ArrayList<JourCatalogInfo>) msg.obj;
				wheelyear.setCyclic(false);
				wheeladapter = new ArrayWheelAdapter(list, list.size());
				wheelyear.setAdapter(wheeladapter);
				wheelyear.setCurrentItem(0);
				String QIHAO_JOUR_URL = JOUR_URL + list.get(0).getUrl();
				handler.obtainMessage(JourCategoryHandler.CATALOG_QIHAO_READER,
						QIHAO_JOUR_URL).sendToTarget();

				break;
			case CATALOG_DATA_REST:
				pbWait.setVisibility(View.VISIBLE);
				list.clear();
				break;
			// Every issue request passes through here, so the spinner shows while it runs.
			case CATALOG_QIHAO_READER:
				pbWait.setVisibility(View.VISIBLE);
				String url = (String) msg.obj;
				asynGetCatalogYearList(url);
				break;
			case CATALOG_QIHAO_OK:
				// An older request's result is dropped, and the spinner stays visible for the
				// newer request that is still pending.
				if (msg.arg1 != qihaoRequestId) {
					break;
				}
				pbWait.setVisibility(View.GONE);
				// dataList is replaced, not appended to, so the pager shows only the selected
				// year's issues.
				dataList = (ArrayList<JourCatalogInfo>) msg.obj;
				initViewPager();
				break;
			}
		}
	}
}
