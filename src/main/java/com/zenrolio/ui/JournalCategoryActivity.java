/*
 * Shows a list of journal categories fetched as JSON on a background thread, and opens the journal
 * list of a tapped category. onResume starts a GetDataThread only while the list is empty. That
 * thread posts DATA_RESET, does the blocking fetch, then posts DATA_READY unless its finished flag
 * has been set. CategoryHandler, created in onCreate, applies both messages to cateList and the
 * adapter on the UI thread. Back requests set the flag and hand navigation to HomeHostActivity.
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
 * @ClassName: JournalCategoryActivity
 * @Description: 期刊分类TABSPEC CHILDACTIVITY
 * 
 */
public class JournalCategoryActivity extends Activity {
	private static final String FL_JOURNAL_URL = "http://jour.m.catalog.example/views/specific/mobilejson/jourclassifybyjson.jsp";
	/**
	 * The %s receives the category id, and the URL ends with an empty pages= parameter; for
	 * example, id 12 gives ...magsearch&isort=0&f=12&json=mjson&pages=.
	 */
	private static final String FL_ALL_JOURNAL_URL = "http://eng.m.catalog.example/magguide?go=magsearch&isort=0&f=%s&json=mjson&pages=";

	private String TAG = JournalCategoryActivity.class.getSimpleName();

	private ListView lvCategory;
	private TextView tvTitle; // 标题栏标题
	private Button btnBack;// 标题栏返回键

	private ProgressBar pbWait;
	private CategoryHandler handler;
	/**
	 * The adapter is built over this same list object, so it is mutated in place and each change
	 * is followed by notifyDataSetChanged.
	 */
	private List<CateInfo> cateList;// 数据源
	private CategoryAdapter adapter; // 适配器

	/**
	 * Holds the most recent loader; older loaders are flagged finished so their results are
	 * dropped.
	 */
	private GetDataThread getDataThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Jour各分类期刊列表
		setContentView(R.layout.category);
		// 注入控件
		injectViews();

		// 标题栏
		tvTitle.setText("期刊分类");

		// 构造异步处理handler
		handler = new CategoryHandler();

		// /添加事件监昕器
		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);

		cateList = new ArrayList<CateInfo>();
		adapter = new CategoryAdapter(this, cateList);
		// 为listView加载内容适配器
		lvCategory.setAdapter(adapter);

		// 为listView添加事件监听，以便跳转到该分类的期刊列表
		lvCategory
				.setOnItemClickListener(new CateListOnItemClickListener());

	}

	/**
	 * 注入控件
	 */
	private void injectViews() {
		lvCategory = (ListView) findViewById(R.id.lvCategory);
		btnBack = (Button) findViewById(R.id.btnCateBack);
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
	}

	/**
	 * 采用异步方式获取期刊分类列表
	 */
	private void asynGetDataList() {
		// The old thread is flagged, not interrupted: it still completes its request but skips
		// posting DATA_READY, so its results are not appended after the new load's.
		if (getDataThread != null) {
			// 让旧线程的结果不再被投递
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread();
		getDataThread.start();
	}

	class GetDataThread extends Thread {
		/**
		 * 用来标记该线程是否已结束
		 */
		private boolean finished = false;

		/**
		 * DATA_RESET is posted before the blocking fetch so the list empties and the progress bar
		 * shows at once. The finished check comes after the fetch because the flag may be set
		 * while the fetch runs.
		 */
		@Override
		public void run() {
			// 通知重置分类列表
			handler.obtainMessage(CategoryHandler.DATA_RESET).sendToTarget();
			// 读取Json期刊分类列表
			List<CateInfo> tempList = JsonParser
					.getJourCateInfo(FL_JOURNAL_URL);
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

	/**
	 * 
	 * @ClassName: CategoryHandler
	 * @Description: 期刊分类列表异步处理器
	 * 
	 */
	class CategoryHandler extends Handler {
		/**
		 * For DATA_READY, msg.obj carries the fetched List<CateInfo>; DATA_RESET carries nothing.
		 */
		public static final int DATA_READY = 0;
		public static final int DATA_RESET = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 当分类列表加载完毕后，调用UI组件进行数据的显示
			case DATA_READY:
				// 隐藏进度条
				pbWait.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				List<CateInfo> tempList = (List<CateInfo>) msg.obj;
				// A null result leaves cateList empty, so the next onResume starts another load.
				add2CateList(tempList);
				adapter.notifyDataSetChanged();
				Log.i("wsg", "期刊分类=========" + cateList.size());
				break;
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				cateList.clear();
				adapter.notifyDataSetChanged();
				Log.i("wsg", "期刊分类：----------" + cateList.size());
				break;
			}
		}

		/**
		 * 用于将加载的内容添加到列表中
		 * 
		 * @param tempList
		 *            临时保存的分类信息
		 */
		private void add2CateList(List<CateInfo> tempList) {
			if (tempList != null) {
				cateList.addAll(tempList);
				// The worker's list is emptied after its entries are copied, and cateList keeps
				// its own references.
				tempList.clear();
			}
		}

	}

	/**
	 * 期刊分类列表事件监听
	 */
	class CateListOnItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * The position indexes cateList directly, which matches the adapter built over that list.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 获取该item的内部信息
			CateInfo itemInfo = cateList.get(position);
			// 构建url
			String url = String.format(FL_ALL_JOURNAL_URL, itemInfo.getcId());
			// 构造跳转至Jour列表的Intent,传递url和分类名
			Intent it = new Intent(JournalCategoryActivity.this,
					JourListActivity.class);
			// The target receives the formatted search URL under "category" and the display name
			// under "name". Navigation goes through the host's switchActivity rather than
			// startActivity.
			it.putExtra("category", url);
			it.putExtra("name", itemInfo.getName());
			((HomeHostActivity) HomeHostActivity.context).switchActivity("JourListActivity", it);
		}

	}

	/**
	 * 事件点击监听器
	 */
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
	 * 点击返回键时执行的操作
	 */
	private void onBackBtnPressed() {
		// 并结束异步加载数据
		if (getDataThread != null)
			getDataThread.setFinished(true);
		// 切换Activity
		((HomeHostActivity) HomeHostActivity.context).back();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		this.setIntent(intent);
		// Calls onResume directly so a reused instance reloads if its list is still empty.
		onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Loading only while the list is empty keeps it across returns to this screen, and a null
		// fetch is retried on the next resume.
		if(cateList.isEmpty())
			asynGetDataList();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		onBackBtnPressed();
	}

}
