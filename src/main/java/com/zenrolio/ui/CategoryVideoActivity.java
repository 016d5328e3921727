/*
 * Shows a list of video categories loaded from an XML service, and opens a video search screen for
 * the chosen category. During onCreate, injectViews starts a background thread that downloads and
 * parses the list with XmlParserFactory. That thread reports through CategoryHandler. On
 * DATA_READY the handler builds a new adapter over the received list and attaches the item click
 * listener. On DATA_RESET it hides the progress bar and shows a connection failure toast. Until
 * data arrives the list has no adapter and no click listener, so a tap cannot reach
 * cateNameListFirst before it is set.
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
import android.widget.Toast;

import com.elnoren.video.document.CategoryNameInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.zenrolio.R;

import java.util.ArrayList;

/**
 * 
 * 功能：视频分类
 *
 */
public class CategoryVideoActivity extends Activity {
	private String TAG = CategoryVideoActivity.class.getSimpleName();
	

	
	private CategoryVideoAdapter adapter;
	private ListView lvCategory;
	private Button btnBack;
	private TextView tvTitle;
	private ProgressBar pbWait;
	// CategoryVideoActivity的消息处理类
	private CategoryHandler handler;
	/**
	 * Assigned only in the DATA_READY branch, to the list parsed by the background thread; the
	 * click listener indexes into it.
	 */
	private ArrayList<CategoryNameInfo> cateNameListFirst; 
	

	
	// 视频分类请求URL
	private String cateUrl = "http://video-service.example/ipad/getdata.aspx?action=cate&u=&type=1";
	private String catevideoURL = "http://video-service.example/ipad/getdata.aspx?action=cate&cate=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		injectViews();
		tvTitle.setText("视频分类");
		handler = new CategoryHandler();
		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);

	}

	/** 查找相关视图实例，并注入成员变量中 */
	private void injectViews() {
		lvCategory = (ListView) findViewById(R.id.lvCategory);
		btnBack = (Button) findViewById(R.id.btnCateBack);
		tvTitle = (TextView) findViewById(R.id.tvCateTitle);
		pbWait = (ProgressBar) findViewById(R.id.pbCateWait);
		// The download starts here, during onCreate and before onResume, so it uses the initial
		// value of cateUrl; the intent extra assigned later in onResume does not start a new
		// download.
		getCategoryName(cateUrl);
		
	}
	
	/** 在后台线程中获取视频分类名称列表 */
	private void getCategoryName(final String url) {
		Thread thread=new Thread() {
			public void run(){
				XmlParserFactory xmlParserTop;
				// One Message is filled in and sent on each non-exception path. An exception from
				// the parser is only printed, so the handler receives nothing in that case.
				Message msgNameData = new Message();
				ArrayList<CategoryNameInfo> listCateName;
				int ires = 0;				
				try {
					Log.d(TAG, "get-CategoryName");
					xmlParserTop = new XmlParserFactory();

					xmlParserTop.getRequestFile(url);
					// 0 means success. The log text calls -1 an initialization failure, 1 a
					// download failure, 2 zero-length data and any other value a parse failure;
					// all of these end in DATA_RESET.
					ires = xmlParserTop.getResponse();
					if (ires != 0) {
						if (ires == -1) {
							Log.d(TAG, "初始化失败！-get-CategoryName");
						} else if (ires == 1) {
							Log.d(TAG, "下载失败！-get-CategoryName");
						} else if (ires == 2) {
							Log.d(TAG, "数据长度为0-get-CategoryName");
						} else {
							Log.d(TAG, "解析失败！-get-CategoryName");
						}						
						msgNameData.what =CategoryVideoActivity.CategoryHandler.DATA_RESET;
						handler.sendMessage(msgNameData);						
					} else {
						listCateName = xmlParserTop
								.getCategoryNameInfoListtPull();
						// A null parse result is handled like a failed request and also sends
						// DATA_RESET.
						if (listCateName != null) {
							int ilen = listCateName.size();
						
							msgNameData.what =CategoryVideoActivity.CategoryHandler.DATA_READY;
							msgNameData.obj=listCateName;
							Log.d(TAG, "get-CategoryName serListCate length is:" + ilen);
							handler.sendMessage(msgNameData);
							
								
							}
						 else {
							msgNameData.what =CategoryVideoActivity.CategoryHandler.DATA_RESET;
							handler.sendMessage(msgNameData);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			
		};
		thread.start();
	}
	

	
	/** 按下返回按钮时执行 */
	private void onBackBtnPressed() {		
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		// Calling onResume directly re-reads cateUrl from the new intent, but no download is
		// started again.
		onResume();
	}

	@Override
	protected void onRestart() {	
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Replaces the default URL with the intent extra, which is null when the extra is absent.
		cateUrl = this.getIntent().getStringExtra("cateUrl");		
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
			// position maps straight into the list that the current adapter was built from,
			// because each DATA_READY sets both together.
			CategoryNameInfo item = cateNameListFirst.get(position);
				
			
			Intent intent = new Intent(CategoryVideoActivity.this, SearchVideoResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", item.getTitle());
			bundle.putString("cateid", new String(item.getCateId()));
			intent.putExtras(bundle);
			Log.i("wzw",new String(item.getCateId()));
			((HomeHostActivity) HomeHostActivity.context).switchActivity("searchvideoResultActivity", intent);
		}
	}

	class CategoryHandler extends Handler {
		public static final int DATA_READY = 0;
		public static final int DATA_RESET = 1;
		public static final int DATA_RESTART=2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
				cateNameListFirst=new ArrayList<CategoryNameInfo>();
				cateNameListFirst=(ArrayList<CategoryNameInfo>)msg.obj;				
				// A new adapter and click listener are installed on every DATA_READY, so the
				// listener always indexes the same list this adapter shows.
				adapter = new CategoryVideoAdapter(CategoryVideoActivity.this, cateNameListFirst);
		        lvCategory.setAdapter(adapter);
		        lvCategory.setOnItemClickListener(new CateListOnItemClickListener());
				adapter.notifyDataSetChanged();
				Log.i("wsg", "视频分类");
				break;
			case DATA_RESET:
				// Failure path: hides the spinner and asks the user to retry; the list keeps its
				// previous adapter, or none if no load has succeeded.
				pbWait.setVisibility(View.GONE);
				
				Toast.makeText(CategoryVideoActivity.this,"服务器连接失败，请重试！", Toast.LENGTH_LONG).show();
			
				break;
			case DATA_RESTART:
				pbWait.setVisibility(View.VISIBLE);				
				break;
			default:
				break;
			}
		}
	}

	
}
