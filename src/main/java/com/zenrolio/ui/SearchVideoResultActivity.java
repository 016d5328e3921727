/*
 * Shows one category's video series as a paged list with a result count. onCreate reads the title
 * and category id from the launching intent and starts a background thread that downloads page 1
 * through XmlParserFactory, along with the total count on the first load. Results reach the UI
 * thread only as messages to CategoryHandler, which appends them to the list the adapter reads,
 * updates the count text and toggles the footer's "more" button. Each "more" tap raises pagecount
 * before its request, and a failed "more" request lowers it again. Item taps and the back key are
 * routed through HomeHostActivity.
 */
package com.zenrolio.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.video.document.SeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.zenrolio.R;
import com.zenrolio.logic.CoverService;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import roboguice.activity.RoboActivity;

public class SearchVideoResultActivity extends RoboActivity implements View.OnTouchListener{

	protected ListView lvSearchRst;
	protected ProgressBar pbWait;
	protected TextView tvResultCount;
	protected Button btnBack;
	protected TextView tvTitle;

	private String TAG = SearchVideoResultActivity.class.getSimpleName();
	private SearchVideoResultAdapter adapter = null;
	private ArrayList<SeriesInfo> cateNameListFirst;
	private String cateid;
	private String title;
	
	/**
	 * Filled by String.format with the category id and then the page number; the query fixes the
	 * page size at 10.
	 */
	private String cateURL = "http://www.videolib.example/ipad/getdata.aspx?action=searchtopic&cate=%s&count=10&page=%s";
	/**
	 * Takes only the category id and asks the server for the total number of matches.
	 */
	private String catecountURL = "http://www.videolib.example/ipad/getdata.aspx?action=searchtopic&getcount=1&cate=%s";
	/**
	 * Zero means the total is not yet known; the fetch thread requests the count only while this
	 * is 0, and the handler copies it in only while it is 0.
	 */
	private int videocount = 0;
	/**
	 * One-based page number, raised before each "more" request and lowered again by DATA_RESET
	 * when that request fails.
	 */
	private int pagecount = 1;
	
	/*search filter*/
	protected Button btnSort;
	protected Button btnFiltrate;
	protected Dialog sortDlg;
	protected Button btnSortRelation;
	protected ImageView ivRelationSortIcon;
	protected Button btnSortTime;
	protected ImageView ivTimeSortIcon;
	
	/* when load more data, set footer of listview */
	private View footerView;
	/**
	 * Visible only between DATA_MORE and the reply, which lets DATA_RESET tell a failed "more"
	 * request from a failed first load.
	 */
	private RelativeLayout rlWaitMore;
	private Button btnMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// The adapter holds this same instance and the handler appends to it, so it must be
		// mutated in place and never reassigned.
		cateNameListFirst = new ArrayList<SeriesInfo>();
		
		/*inject widgets in the view */
		injectViews();
		/*get the intent*/
		Intent intent = getIntent();	
		title = intent.getStringExtra("title");
		tvTitle.setText(title);
		cateid = intent.getStringExtra("cateid");
		
		/*get the video names for this category*/
		handler = new CategoryHandler();
		// The handler must exist before this call because the thread posts to it; a Handler
		// created here binds to the main thread's looper.
		getCategoryName(String.format(cateURL,cateid,pagecount),false);
		lvSearchRst.setOnItemClickListener(new CateListOnItemClickListener());
		
		btnMore.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	 // Example: after page 2 a tap makes this 3 and requests page 3; if that fails,
	        	 // DATA_RESET sets it back to 2.
	        	 pagecount += 1;
	        	 getCategoryName(String.format(cateURL,cateid,pagecount),true);
	         }
	    });
		// 设置数据
		adapter = new SearchVideoResultAdapter(this, cateNameListFirst);
		lvSearchRst.setAdapter(adapter);
	}
	
	/**
	 * get all widget references
	 */
	protected void injectViews() {
		lvSearchRst = (ListView) findViewById(R.id.lvSearchRst);
		pbWait = (ProgressBar) findViewById(R.id.pbSearchWait);
		tvResultCount = (TextView) findViewById(R.id.tvSearchRstCount);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		// Android releases before 4.4 accept addFooterView only before setAdapter, which onCreate
		// calls after injectViews.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        rlWaitMore = (RelativeLayout)footerView.findViewById(R.id.rlWaitMore);
        btnMore = (Button)footerView.findViewById(R.id.btnMore);
        lvSearchRst.addFooterView(footerView);
        // Both footer parts stay hidden until the first page arrives or a "more" request starts.
        btnMore.setVisibility(View.GONE);
        rlWaitMore.setVisibility(View.GONE);
	}
	
	/**
	 * Requests a download for every cover in the given list; each request carries a COVER_READY
	 * message, which the handler receives without acting on it.
	 */
	private void downloadCover(ArrayList<SeriesInfo> seriesList){
		for (SeriesInfo category:seriesList){
			String url = category.getCover();
			// A Message can be sent only once, so each request obtains its own.
			Message msg = handler.obtainMessage(CategoryHandler.COVER_READY);
			((CoverService)CoverService.context).downloadCover(url,msg);
		}
	}

	/**
	 * get total count of this category
	 */
	private int getCategoryCount(String strcateURL){
		// Stays 0 unless the response code is 0 and parsing succeeds; a 0 result leaves videocount
		// at 0, so the next page load asks for the count again.
		int total=0;
		XmlParserFactory xmlParserTop = new XmlParserFactory();
		
		xmlParserTop.getRequestFile(strcateURL);
		// Code 0 means success; -1, 1 and 2 each get their own log line, and every other value
		// falls into the last branch.
		int ires = xmlParserTop.getResponse();
		if(ires == 0)
		{
			try {
				total = xmlParserTop.GetVideoCountPull();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		}else if(ires == -1)
		{
			Log.d(TAG, "初始化失败！-get-CategoryName" + strcateURL);
		}else if(ires == 1)
		{
			Log.d(TAG, "下载失败！-get-CategoryName" + strcateURL);
		}else if(ires == 2)
		{
			Log.d(TAG, "数据长度为0-get-CategoryName" + strcateURL);
		}else
		{
			Log.d(TAG, "解析失败！-get-CategoryName" + strcateURL);
		}

		return total;
	}
	/**
	 * get the video names for this category in a background thread
	 */
	private void getCategoryName(String strcateURL, boolean ismore){
		Thread thread = new Thread(){
			@Override
			public void run() {
				 if(ismore){
					 // Sent before the download starts, so the footer spinner replaces the button
					 // while the request is running.
					 handler.sendEmptyMessage(CategoryHandler.DATA_MORE);
				 }
				Message msgNameData = new Message();
				try {
					Log.d(TAG,"get-CategoryName");
					XmlParserFactory xmlParserTop = new XmlParserFactory();
					
					xmlParserTop.getRequestFile(strcateURL);
					int ires = xmlParserTop.getResponse();
					if(ires == 0)
					{
						ArrayList<SeriesInfo> listCateName = xmlParserTop.parseCategoryVideoXML();
						if(listCateName != null)
						{
							int ilen;
							ilen = listCateName.size();
							msgNameData.what = CategoryHandler.DATA_READY;
							msgNameData.obj = listCateName;
							// The count is fetched synchronously on this same thread, so one
							// DATA_READY message carries both the page (obj) and the total (arg1).
							if(videocount == 0){
								msgNameData.arg1 = getCategoryCount(String.format(catecountURL,cateid));
							}
							Log.d(TAG, "get-CategoryName serListCate length is:" + ilen);
							handler.sendMessage(msgNameData);
						}else
						{		
							// A null parse result is reported the same way as a failed download.
							msgNameData.what = CategoryHandler.DATA_RESET;
							handler.sendMessage(msgNameData);
						}
					
					}else if(ires == -1)
					{
						Log.d(TAG, "初始化失败！-get-CategoryName" + strcateURL);
						msgNameData.what = CategoryHandler.DATA_RESET;
						handler.sendMessage(msgNameData);
					}else if(ires == 1)
					{
						Log.d(TAG, "下载失败！-get-CategoryName" + strcateURL);
						msgNameData.what = CategoryHandler.DATA_RESET;
						handler.sendMessage(msgNameData);
					}else if(ires == 2)
					{
						Log.d(TAG, "数据长度为0-get-CategoryName" + strcateURL);
						msgNameData.what = CategoryHandler.DATA_RESET;
						handler.sendMessage(msgNameData);
					}else
					{
						Log.d(TAG, "解析失败！-get-CategoryName" + strcateURL);
						msgNameData.what = CategoryHandler.DATA_RESET;
						handler.sendMessage(msgNameData);
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}
	
	/**
	 * Keeps the first item for each serid and removes later duplicates in place; j-- rechecks the
	 * item that shifts into slot j. Example: ids A,B,A,A become A,B.
	 */
	private ArrayList<SeriesInfo> RemoveSame(ArrayList<SeriesInfo> mylist){

		for(int i=0;i<mylist.size()-1;i++)
		{
			for(int j=i+1;j<mylist.size();j++)
			{
				SeriesInfo seriesinfo1 = mylist.get(i);
				SeriesInfo seriesinfo2 = mylist.get(j);
				if(seriesinfo1.getSerid().equals(seriesinfo2.getSerid()))
				{
					mylist.remove(j);
					j--;
				}
			}
		}
		return mylist;
	}
	
	class CateListOnItemClickListener implements AdapterView.OnItemClickListener 
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The footer row reports a position equal to the list size, so a tap on it is ignored
			// here.
			if(position >= cateNameListFirst.size()){
				return;
			}
			SeriesInfo serInfo = cateNameListFirst.get(position);
			
			// The intent is not started directly; HomeHostActivity.switchActivity receives it
			// under a fixed key, together with the series' title and serid.
			Intent intent = new Intent(SearchVideoResultActivity.this, SearchVideoItemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", serInfo.getTitle());
			bundle.putString("serid", new String(serInfo.getSerid()));
			intent.putExtras(bundle);	
			Log.i("qa", new String(serInfo.getSerid()));
			
			((HomeHostActivity) HomeHostActivity.context).switchActivity("searchvideoItemActivity",intent);
		}
		
	}
	
	/**
	 * Runs on the main thread and is the only code that changes the shared list or the widgets
	 * after onCreate.
	 */
	class CategoryHandler extends Handler
	{
		public static final int DATA_READY = 0;
		public static final int DATA_RESET = 1;
		public static final int COVER_READY = 2;
		public static final int DATA_COUNT = 3;
		public static final int DATA_MORE = 4;
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DATA_READY:
			    // The total is fetched once, on the first page, by the background thread and
			    // passed in arg1.
			    if(videocount == 0){
					videocount = msg.arg1;
				}
				pbWait.setVisibility(View.GONE);
				ArrayList<SeriesInfo> listCateName = (ArrayList<SeriesInfo>)msg.obj;
				// Pages are appended in arrival order, and the adapter reads them through the
				// shared list.
				cateNameListFirst.addAll(listCateName);
				tvResultCount.setText(getString(R.string.search_result_count,videocount));
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				downloadCover(cateNameListFirst);
				// Example: with a total of 23 and a page size of 10, the button stays visible
				// after pages 1 and 2 and hides once page 3 brings the size to 23.
				if(cateNameListFirst.size() == videocount){
					rlWaitMore.setVisibility(View.GONE);
					btnMore.setVisibility(View.GONE);
				}else{
					btnMore.setVisibility(View.VISIBLE);
				}
				break;
		
			// The page counter was already raised for a failed "more" page, so it is lowered
			// again and the next "more" tap asks for that page once more.
			case DATA_RESET:
				pbWait.setVisibility(View.GONE);
				// On a failed first load the footer is hidden, so pagecount stays at 1 and only
				// the toast is shown.
				if(rlWaitMore.getVisibility() == View.VISIBLE){
					pagecount -= 1;
					rlWaitMore.setVisibility(View.GONE);
					btnMore.setVisibility(View.VISIBLE);
				}
				Toast.makeText(SearchVideoResultActivity.this, "服务器连接失败，请重试！",Toast.LENGTH_LONG).show();
				break;
			case COVER_READY:
			
				break;
			// Last case in the switch, so it ends without a break.
			case DATA_MORE:
				btnMore.setVisibility(View.GONE);
				rlWaitMore.setVisibility(View.VISIBLE);
			} 
		}
		
	}
	
	/**
	 * touch handling, not defined for now
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves the touch event unconsumed for the view's own handling.
		return false;
	}

	/*
	 * override the in-built onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back is delegated to the host activity instead of finishing this one.
		onBackBtnPressed();
	}
	
	private void onBackBtnPressed() {
		/* go back through the host activity */
		((HomeHostActivity) HomeHostActivity.context).back();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Assigned in onCreate before any thread starts, and read by both the fetch threads and
	 * downloadCover.
	 */
	private CategoryHandler handler;
	
	
}
