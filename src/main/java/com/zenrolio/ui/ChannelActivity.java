/*
 * Base screen for a channel of hot items: it shows a paged grid of book entries with dot
 * indicators, a search box, and back and category buttons. onCreate wires the views. A subclass
 * starts loading by calling asynGetDataList, whose worker thread fetches items through the
 * overridable getDataList, queues cover downloads and posts messages to ChannelHandler. That
 * handler runs on the UI thread, makes every change to dataList and rebuilds the pages and
 * indicators from it. Subclasses supply data, search, category and back behaviour through the
 * protected hooks, and navigation goes through the host activity's switchActivity.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.document.BookInfo;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.StatWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelActivity extends Activity implements
		TextView.OnEditorActionListener, View.OnTouchListener {

	private String TAG = ChannelActivity.class.getSimpleName();
	/**
	 * Kept as a field so anonymous listeners and the inner handler can pass the activity where a
	 * Context is needed.
	 */
	private final Context context = this;
	protected ViewPager viewPager;
	protected LinearLayout llIndicators;
	protected Button btnBack;
	protected Button btnCategory;
	protected TextView tvChannelTitle;
	protected ProgressBar pbChannelWait;
	protected TextView tvHotBookRecommend;
	protected String tvRecommendString;
	protected Button btnSearch;
	protected EditText etSearchBox;
	
	/**
	 * One dot image per page, in the same order as pageList; onPageSelected and initIndicators
	 * index into it by page number.
	 */
	protected ArrayList<ImageView> indicators;
	protected PagerAdapter adapter;
	/**
	 * One grid adapter per page, kept so a COVER_READY message can refresh every page once a cover
	 * arrives.
	 */
	protected ArrayList<BaseAdapter> adapterList;
	protected ArrayList<View> pageList;
	/**
	 * All items currently shown. Each map holds a BookInfo under the key "bookInfo", which
	 * downloadCover and onGridViewItemClick read back. It is only changed on the UI thread through
	 * ChannelHandler.
	 */
	protected ArrayList<Map<String, Object>> dataList;
	/**
	 * Items per grid page. initPageList reads it on every rebuild, so a new value takes effect on
	 * the next rebuild.
	 */
	protected int itemOnePage = 6;
	
	/**
	 * Created in onCreate on the main thread, so its messages are handled on the UI thread even
	 * when the worker in asynGetDataList posts them.
	 */
	protected ChannelHandler handler;

	// 图书类别
	public static final int CHAPTER_CLASSIFY_ID = 0;
	public static final int BOOK_CLASSIFY_ID = 1;
	public static final int JOURNAL_CLASSIFY_ID = 12;
	public static final int THESIS_CLASSIFY_ID = 16;
	public static final int NEWSPAPER_CLASSIFY_ID = 24;
	
	// 图书详细信息URL地址
	public static final String BOOK_URL_PATH = "http://book.library.example/views/iphone/";

	// 查询URL地址
	public static final String SEARCH_HISTORY_URL ="http://wap.library.example/api/hisfav/search/addSearch.jspx?searchDomain=%s&classifyId=%d&userName=&formula=%%28%%E6%%89%%80%%E6%%9C%%89%%E5%%AD%%97%%E6%%AE%%B5%%3D%s%%29&sw=%s&ec=gbk&searchNum=";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_hotbook);
		injectViews();
		etSearchBox.setOnEditorActionListener(this);
		

		pageList = new ArrayList<View>();
		indicators = new ArrayList<ImageView>();
		adapterList = new ArrayList<BaseAdapter>();
		dataList = new ArrayList<Map<String, Object>>();

		pbChannelWait.setVisibility(View.VISIBLE);
		// Must exist before any subclass calls asynGetDataList, since both the worker thread and
		// downloadCover post through it.
		handler = new ChannelHandler();
		
		// Called through the instance so subclasses can override it; it needs tvHotBookRecommend,
		// so it must run after injectViews.
		setTvHotBookRecommend();

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Marks the selected page's dot white and every other dot black; this relies on
				// indicators having one entry per page.
				for (int i = 0; i < indicators.size(); i++) {
					if (i == arg0) {
						indicators.get(arg0).setImageResource(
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
		
		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);
		btnCategory.setOnClickListener(listener);
		btnSearch.setOnClickListener(listener);
		
		// Tapping the box focuses it and forces the soft keyboard open.
		etSearchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			    etSearchBox.requestFocus();
			    imm.showSoftInput(etSearchBox, InputMethodManager.SHOW_FORCED);  
			}
		});
		
		// Only the category button gets the press-darkening effect from onTouch.
		btnCategory.setOnTouchListener(this);
	}

	/**
	 * After a 400 ms pause the worker posts DATA_RESET first, which empties dataList and the
	 * pager. It then posts one COVER_READY per requested cover as downloads report back, and
	 * DATA_READY with the fetched items. The handler processes these in the order they arrive.
	 */
	protected void asynGetDataList() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				handler.obtainMessage(ChannelHandler.DATA_RESET).sendToTarget();
				List<Map<String, Object>> tmpList = getDataList();
				// Covers are requested before DATA_READY is sent, each with its own COVER_READY
				// message taken from the handler.
				downloadCover(tmpList);
				if (tmpList == null) {
					handler.obtainMessage(ChannelHandler.DATA_READY, tmpList)
							.sendToTarget();
				} else {
					handler.obtainMessage(ChannelHandler.DATA_READY, tmpList)
							.sendToTarget();
				}
			}
		}.start();
	}

	protected void downloadCover(List<Map<String, Object>> tmpList) {
		if (tmpList != null) {
			for (Map<String, Object> map : tmpList) {
				// Every map must carry a BookInfo under "bookInfo"; its image link is the download
				// URL.
				BookInfo bookInfo = (BookInfo) map.get("bookInfo");
				String url = bookInfo.getImgLink();
				Message msg = handler.obtainMessage(ChannelHandler.COVER_READY);
				((CoverService) CoverService.context).downloadCover(url,
						msg);
			}
		}
	}

	/**
	 * Builds pages and dots from dataList, then sets a fresh adapter so the pager shows the new
	 * page views.
	 */
	protected void initViewPager() {
		initPageList();
		initIndicators();
		adapter = new MyPagerAdapter(pageList);
		viewPager.setAdapter(adapter);
	}

	/**
	 * The default returns an empty list, so the base class alone shows no pages. Subclasses
	 * override it, and it is called on the worker thread.
	 */
	protected ArrayList<Map<String, Object>> getDataList() {
		ArrayList<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
		return datalist;
	}

	protected void initPageList() {
		pageList.clear();
		adapterList.clear();
		// Splits dataList into pages of itemOnePage items. With 6 per page and 14 items, i takes
		// 0, 6 and 12, giving slices 0–6, 6–12 and 12–14: three pages, the last holding two items.
		for (int i = 0; i < dataList.size(); i += itemOnePage) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.hotbook_page_item, null);
			GridView gvHotBooks = (GridView) view.findViewById(R.id.gvHotBooks);
			gvHotBooks.setGravity(Gravity.CENTER);
			List<Map<String, Object>> sublist;
			if (i + itemOnePage < dataList.size()) {
				// Copied into a new list because subList is only a view of dataList, which the
				// handler later clears and refills.
				sublist = new ArrayList<Map<String, Object>>(dataList.subList(
						i, i + itemOnePage));
			} else {
				sublist = new ArrayList<Map<String, Object>>(dataList.subList(
						i, dataList.size()));
			}
			HotBookAdapter hotBookAdapter = new HotBookAdapter(context,
					sublist, R.layout.hotbook_page_book_item);
			gvHotBooks.setAdapter(hotBookAdapter);
			hotBookAdapter.notifyDataSetChanged();
			gvHotBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, Object> item = (Map<String, Object>) parent
							.getItemAtPosition(position);
					// The item comes from this page's own adapter, so position counts within the
					// page, not within dataList.
					onGridViewItemClick(item);
				}
			});
			gvHotBooks
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							@SuppressWarnings("unchecked")
							Map<String, Object> item = (Map<String, Object>) parent
									.getItemAtPosition(position);
							return onGridViewItemLongClick(item);
						}
					});
			adapterList.add(hotBookAdapter);
			pageList.add(view);
		}
	}

	/**
	 * Opens the item's detail page in WebViewer. The part of href from "bookDetail.jsp?" onward is
	 * appended to BOOK_URL_PATH, so an href of "a/bookDetail.jsp?id=5" yields BOOK_URL_PATH
	 * followed by "bookDetail.jsp?id=5".
	 */
	protected void onGridViewItemClick(Map<String, Object> item) {
		BookInfo bookInfo = (BookInfo) item.get("bookInfo");
		Intent intent = new Intent(context, WebViewer.class);
		String href = bookInfo.getHref();
		int index = href.indexOf("bookDetail.jsp?");
		String url = href.substring(index, href.length());
		intent.putExtra("url",BOOK_URL_PATH + url );
		intent.putExtra("title", bookInfo.getTitle());

		((HomeHostActivity)HomeHostActivity.context).switchActivity("WebViewer", intent);
	}
	
	/**
	 * Returning false leaves the long press unconsumed; subclasses can override it to act on the
	 * item.
	 */
	protected boolean onGridViewItemLongClick(Map<String, Object> item) {
		return false;
	}

	/**
	 * Rebuilds one 30 by 20 dot per page, with the first dot white to match page 0. Tapping a dot
	 * jumps the pager to its page.
	 */
	protected void initIndicators() {
		indicators.clear();
		llIndicators.removeAllViews();
		for (int i = 0; i < pageList.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 20));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setVisibility(View.VISIBLE);
			indicators.add(imageView);
			llIndicators.addView(imageView);
			if (i == 0) {
				imageView.setImageResource(R.drawable.guide_dot_white);
			} else {
				imageView.setImageResource(R.drawable.guide_dot_black);
			}

			// Copied into a final local so each dot's listener keeps its own page index.
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
		}
		// Hides the indicator row when there are no pages, as after DATA_RESET or an empty fetch.
		if (llIndicators.getChildCount() > 0) {
			llIndicators.setVisibility(View.VISIBLE);
		} else {
			llIndicators.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds pageList, adapterList and the indicators from dataList without setting a new
	 * adapter on the pager.
	 */
	protected void relodViewPager() {
		viewPager.removeAllViews();
		initPageList();
		initIndicators();
	}

	private void injectViews() {
		viewPager = (ViewPager) findViewById(R.id.vpHotBooks);
		llIndicators = (LinearLayout) findViewById(R.id.llIndicators);
		btnBack = (Button) findViewById(R.id.btnHotBookBack);
		btnCategory = (Button) findViewById(R.id.btnHotBookCategory);
		pbChannelWait = (ProgressBar) findViewById(R.id.pbChannelWait);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		etSearchBox = (EditText) findViewById(R.id.etHotBookSearchBox);
		tvHotBookRecommend = (TextView) findViewById(R.id.tvHotBookRecommend);
	}

	/**
	 * Carries out every change to dataList and the pager on the UI thread; the worker thread only
	 * sends messages here.
	 */
	class ChannelHandler extends Handler {
		public static final int DATA_READY = 0;
		public static final int COVER_READY = 1;
		public static final int DATA_RESET = 2;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_READY:
				// A null list means nothing was fetched. add2DataList skips it, and the pager is
				// still rebuilt from whatever dataList holds.
				List<Map<String, Object>> tmpList = (List<Map<String, Object>>) msg.obj;
				add2DataList(tmpList);
				initViewPager();
				pbChannelWait.setVisibility(View.GONE);
				break;
			case COVER_READY:
				// Covers are not stored here; redrawing every page's adapter lets the grid items
				// pick up newly downloaded images.
				for (BaseAdapter adapter : adapterList) {
					adapter.notifyDataSetChanged();
				}
				break;
			case DATA_RESET:
				dataList.clear();
				initViewPager();
				break;
			default:
				break;
			}
		}

		/**
		 * Copies the fetched items into dataList and then empties the list carried by the message.
		 */
		private void add2DataList(List<Map<String, Object>> tempList) {
			if (tempList != null) {
				dataList.addAll(tempList);
				tempList.clear();
			}
		}
	}

	@Override
	public void onBackPressed() {
		backToHomeActivity();
	}
	
	// 按回车键快捷键--开始查询
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Searches on the keyboard's search action or on release of Enter. It always returns true,
		// so every editor action is consumed whether or not a search started.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
						.getAction() == KeyEvent.ACTION_UP)) {
			onSearchBtnPressed();
		}
		return true;
	}
	
	// 查询按钮响应函数
	protected void onSearchBtnPressed() {

		// The keyword is URL-encoded as GB2312 before it is passed on. If that encoding is
		// unsupported, sw stays null and doSearch still runs with it and the raw keyword.
		String kw = etSearchBox.getText().toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the empty check, so it closes even when only the toast is
		// shown.
		imm.hideSoftInputFromWindow(etSearchBox.getWindowToken(), 0);

		Log.d(TAG, "SearchBox==" + kw);
		if (kw == null || kw.equals("")) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			String sw = null;
			try {
				sw = URLEncoder.encode(kw, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			//详细查询
			doSearch(sw,kw);

		} 
	}

	// 详细查询,子类重写
	protected void doSearch(String sw, String kw) {
		
		// The base search only opens the result screen, with no query extras; subclasses supply
		// the search URLs.
		Intent intent = new Intent(context, SearchResultActivity.class);
		((HomeHostActivity)HomeHostActivity.context).switchActivity("searchResultActivity", intent);
	}

	//书类分类显示按钮，子类重写
	protected void onCateBtnPressed(){
		
	}
	
	//返回按钮，子类重写
	protected void onBackBtnPressed(){
		
	}
	
	//返回主页面
	private void backToHomeActivity() {
		// This method is private, so subclasses cannot override it; they override onBackPressed
		// instead.
		Intent intent = new Intent(context, HomeActivity.class);
		((HomeHostActivity) HomeHostActivity.context).switchActivity(
				"homeActivity", intent);
	}
	
	class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches by view id to the overridable hooks; the back button calls
			// onBackBtnPressed, not onBackPressed.
			switch (v.getId()) {
			case R.id.btnHotBookBack:
				onBackBtnPressed();
				break;
			case R.id.btnHotBookCategory:
				onCateBtnPressed();
				break;
			case R.id.btnSearch:
				onSearchBtnPressed();
				break;
			}
		}
	}
	
	public int getItemOnePage() {
		return itemOnePage;
	}

	public void setItemOnePage(int itemOnePage) {
		this.itemOnePage = itemOnePage;
	}
	
	//设置tvHotbookRecommend的文本
	public void setTvHotBookRecommend() {
		tvRecommendString = getResources().getString(R.string.hot_book_recommend);
		tvHotBookRecommend.setText(tvRecommendString);
	}
	
	
	// 按下时背景变暗，抬起时恢复
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A 4 by 5 color matrix whose last column subtracts 50 from red, green and blue and
			// leaves alpha, which darkens the background. The release matrix below is the
			// identity, which restores it.
			float[] array = new float[] { 1, 0, 0, 0, -50, 0, 1, 0, 0, -50, 0,
					0, 1, 0, -50, 0, 0, 0, 1, 0 };
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);
			v.getBackground().setColorFilter(filter);
			// Reassigns the filtered background to the view after its filter changes.
			v.setBackgroundDrawable(v.getBackground());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float[] array = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
					1, 0, 0, 0, 0, 0, 1, 0 };
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);
			v.getBackground().setColorFilter(filter);
			v.setBackgroundDrawable(v.getBackground());
		}
		// Returning false lets the click listener still receive the touch.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计--从休眠态恢复到运行态
		StatWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//统计--从运行态进入休眠态
		StatWrapper.onPause(this);
	}
}
