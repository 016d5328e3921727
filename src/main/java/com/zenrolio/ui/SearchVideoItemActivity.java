/*
 * Shows the video search results for one series ID taken from the launching intent. onCreate
 * starts a background thread that fetches and parses the result XML with XmlParserFactory. The
 * thread reports to CategoryHandler, which runs on the main thread: DATA_READY fills the list,
 * sets the count and asks CoverService to download each cover, while DATA_RESET shows a failure
 * toast. Tapping a row starts SsvideophonePlayerActivity with that video's bean. Back is handed to
 * HomeHostActivity.
 */
package com.zenrolio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.parser.XmlParserFactory;
import com.zenrolio.R;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.StatWrapper;
import com.zenrolio.video.SsvideophonePlayerActivity;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;

public class SearchVideoItemActivity extends RoboActivity implements View.OnTouchListener {
	private String TAG = SearchVideoItemActivity.class.getSimpleName();
	private SearchVideoItemAdapter adapter;
	protected ListView lvSearchRst;
	// 标题
	protected TextView tvTitle;
	// 结果个数
	protected TextView tvResultCount;
	// 返回
	protected Button btnBack;
	// 筛选
	protected Button btnFiltrate;
	// 排序
	protected Button btnSort;
	// 相关性
	protected Button btnSortRelation;
	// 时间
	protected Button btnSortTime;
	// 相关性图标
	protected ImageView ivRelationSortIcon;
	// 时间图标
	protected ImageView ivTimeSortIcon;
	// 筛选对话框
	protected Dialog sortDlg;
	protected ProgressBar pbWait;
	private CategoryHandler handler;
	/**
	 * Passed to the player under the "videoType" key.
	 */
	private static final int TYPE_PHONE = 3; // 传给播放器的视频类型
	private String title;
	private String cateid;
	private ArrayList<SSVideoPlayListBean> cateNameListFirst;
	private String cateURL = "http://video.example/iphone/getdata.aspx?action=search&page=0&count=214748364&sid=%s";
	/*
	 * 初始化界面并开始加载视频列表
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// Starts empty so the click listener has a list to index before the fetched data arrives.
		cateNameListFirst = new ArrayList<SSVideoPlayListBean>();
		injectViews();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		tvTitle.setText(title);
		cateid = intent.getStringExtra("serid");
		// Must be created before getCategoryName starts the thread, because the thread sends its
		// result to this handler. Creating it in onCreate binds it to the main looper.
		handler = new CategoryHandler();
		getCategoryName(String.format(cateURL, cateid));

		lvSearchRst.setOnItemClickListener(new CateListOnItemClickListener());

	}

	protected void injectViews() {

		lvSearchRst = (ListView) findViewById(R.id.lvSearchRst);
		pbWait = (ProgressBar) findViewById(R.id.pbSearchWait);
		tvResultCount = (TextView) findViewById(R.id.tvSearchRstCount);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	/**
	 * Runs on the main thread, so it can update views with results the worker thread sends.
	 */
	class CategoryHandler extends Handler {
		public static final int DATA_READY = 0;
		public static final int DATA_RESET = 1;
		public static final int COVER_READY = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
				// This list becomes the adapter's data and is also what the click listener
				// indexes, so rows and positions stay in step.
				cateNameListFirst = (ArrayList<SSVideoPlayListBean>) msg.obj;
				tvResultCount.setText(getString(R.string.search_result_count,
						cateNameListFirst.size()));
				adapter = new SearchVideoItemAdapter(SearchVideoItemActivity.this,
						cateNameListFirst);
				lvSearchRst.setAdapter(adapter);
				// Starts only after the adapter is set; rows drawn before a cover finishes show
				// the default image.
				downloadCover(cateNameListFirst); // 下载所有封面
				break;
			case DATA_RESET:
				pbWait.setVisibility(View.GONE);
				Toast.makeText(SearchVideoItemActivity.this, "服务器连接失败，请重试！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * Each download gets its own COVER_READY message from this handler, which CoverService
	 * receives together with the URL.
	 */
	private void downloadCover(ArrayList<SSVideoPlayListBean> list) {
		for (SSVideoPlayListBean item : list) {
			String url = item.getStrRemoteCoverUrl();
			Message msg = handler.obtainMessage(CategoryHandler.COVER_READY);
			((CoverService) CoverService.context).downloadCover(url, msg);
		}
	}

	private void getCategoryName(final String url) {
		// The network fetch and parsing run off the main thread; only Message objects go back
		// through the handler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msgNameData = new Message();
				try {
					Log.d(TAG, "get-CategoryName");
					XmlParserFactory xmlParserTop = new XmlParserFactory();
					// 获取数据
					xmlParserTop.getRequestFile(url);
					// A result of 0 means the fetch succeeded and the body can be parsed; nonzero
					// codes are only logged differently.
					int ires = xmlParserTop.getResponse();

					// Every nonzero code ends the same way, as DATA_RESET, which hides the
					// progress bar and shows a toast.
					if (ires != 0) {
						if (ires == -1)
							Log.d(TAG, "初始化失败！-get-CategoryName");
						else if (ires == 1)
							Log.d(TAG, "下载失败！-get-CategoryName");
						else if (ires == 2)
							Log.d(TAG, "数据长度为0-get-CategoryName");
						else
							Log.d(TAG, "解析失败！-get-CategoryName");
						// 返回错误
						msgNameData.what = CategoryHandler.DATA_RESET;
						handler.sendMessage(msgNameData); // 向Handler返回消息
					} else {
						// 解析数据
						ArrayList<SSVideoPlayListBean> listCateName = xmlParserTop
								.parseCategoryVideoItemXML();
						// A null parse result is treated like a failed fetch.
						if (listCateName != null) {
							int ilen = listCateName.size();
							msgNameData.what = CategoryHandler.DATA_READY;
							msgNameData.obj = listCateName;
							Log.d(TAG, "get-CategoryName serListCate length is:"
									+ ilen);
							handler.sendMessage(msgNameData); // 向Handler返回消息
						} else {
							msgNameData.what = CategoryHandler.DATA_RESET;
							handler.sendMessage(msgNameData); // 向Handler返回消息
						}
					}
				} catch (Exception e) {
					// An exception is printed but no message is sent, so the handler is never told
					// about this failure.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touch events are not consumed.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The system back key does the same thing as the page's back action and never calls super.
		onBackBtnPressed();
	}

	// 返回上一页
	private void onBackBtnPressed() {
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}

	class CateListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position is the adapter position, which matches cateNameListFirst because the
			// adapter was built from that same list.
			SSVideoPlayListBean ssSSVideoPlayListBean =  cateNameListFirst.get(position);

			// 跳转到播放界面
			Intent intent = new Intent(SearchVideoItemActivity.this,
					SsvideophonePlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("playListBean", ssSSVideoPlayListBean); // 将选中的视频信息传递下去。
			// The selected bean is passed as Serializable together with the video type; the player
			// reads both from the extras.
			bundle.putInt("videoType", TYPE_PHONE);
			intent.putExtras(bundle);
			Log.i("dev", new String(ssSSVideoPlayListBean.getStrSeriesId()));
			startActivity(intent);
			StatWrapper.onPlayVideoOnLine(SearchVideoItemActivity.this);

		}
	}

}
