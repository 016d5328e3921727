/*
 * Runs a resource-channel screen: a tab bar picks one of six channels, a list shows that channel's
 * recommended items, and a search box sends keywords to a channel-specific search screen. Picking
 * a tab runs moveAnimationOver, and for the book and video channels that leads through setHotData
 * to a background GetDataThread. The thread posts DATA_RESET and DATA_READY messages to the
 * ChannelHotResource handler. The handler fills contentList or videoList on the UI thread, binds
 * the matching adapter and starts cover downloads. selectedChannel, both lists and the per-channel
 * cache are shared by the tab, gesture, search and item-click paths.
 */
package com.gartetor.ningbo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.R;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.CategoryActivity;
import com.gartetor.scholarship.ui.JourOneCategoryInfoActivity;
import com.gartetor.scholarship.ui.NewspaperOneCategoryInfoActivity;
import com.gartetor.scholarship.ui.ResourceChannelAdapter;
import com.gartetor.scholarship.ui.SearchBookActivity;
import com.gartetor.scholarship.ui.SearchChannelActivity;
import com.gartetor.scholarship.ui.SearchChapterActivity;
import com.gartetor.scholarship.ui.SearchJournalActivity;
import com.gartetor.scholarship.ui.SearchNewspaperActivity;
import com.gartetor.scholarship.ui.SearchThesisActivity;
import com.gartetor.scholarship.ui.SearchVideoActivity;
import com.gartetor.scholarship.ui.VideoSearchResultAdapter;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.SelectBar;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Acts as its own listener for view clicks, editor actions on the search box and list item taps,
 * so each of those callbacks must branch on the view id or on selectedChannel.
 */
public class NingboResourceChannelActivity  extends DefaultActivity implements View.OnClickListener,TextView.OnEditorActionListener, AdapterView.OnItemClickListener{
	private String TAG = NingboResourceChannelActivity.class.getSimpleName();
	/**
	 * Request code for the speech screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	private static final int SPEECH_ACTIVITY_REQUEST = 100;
	/**
	 * The channel values come from config array positions 0 to 5. They are compared with
	 * selectedChannel, sent as the arg1 of handler messages and turned into decimal strings to key
	 * the cache.
	 */
	public static final int CHANNEL_BOOK 		= ScholarshipConfig.resourceChannelItem[0];
	public static final int CHANNEL_CHAPTER 	= ScholarshipConfig.resourceChannelItem[1];
	public static final int CHANNEL_JOURNAL 	= ScholarshipConfig.resourceChannelItem[2];
	public static final int CHANNEL_NEWSPAPER 	= ScholarshipConfig.resourceChannelItem[3];
	public static final int CHANNEL_VIDEO 		= ScholarshipConfig.resourceChannelItem[4];//视频
	public static final int CHANNEL_THESIS 	    = ScholarshipConfig.resourceChannelItem[5];
	
	/**
	 * The current channel value. The fling handlers also use it directly as a child index into the
	 * tab bar's button group, so channel values and tab positions must line up.
	 */
	private int selectedChannel = CHANNEL_BOOK;
	protected GestureRelativeLayout grlContainer;
	private GestureDetector gestureDetector;
	/**
	 * Only the most recent loader is kept; starting a new one flags the old one so its result is
	 * dropped.
	 */
	protected GetDataThread getDataThread;
	/**
	 * Created in onCreate on the UI thread, so its messages are handled on that thread and can
	 * touch views and the shared lists.
	 */
	protected ChannelHotResource handler;
	protected ResourceChannelAdapter adapter; 
	protected boolean isFinish = false;
	protected int hitCount = 0;
	protected boolean isLoadingMore = false;
	protected EditText etSearch;
	/**
	 * Backs the non-video adapter. It is cleared and refilled in place, so the adapter that holds
	 * it must be notified after each change.
	 */
	protected ArrayList<Map<String,Object>> contentList;
	private ArrayList<Map<String,Object>> videoList;
	private VideoSearchResultAdapter videoAdapter;
	private View pbWait;
	
	/**
	 * Cache of the first non-null list loaded per channel, keyed by the channel value as a string,
	 * for example "3" for a channel whose value is 3.
	 */
	private Map<String,ArrayList<Map<String,Object>>> dataIntances; 
	
	private ImageView ivSearch;
	private ImageView ivDelete;
	private ImageView ivSpeak;
	private LinearLayout llSearch;
	private LinearLayout llNavigation;
	private SelectBar selectBar;
	private ListView lvContent;
	
	private Button btnBack;
	
	/**
	 * Reused by doSearch for each launch; it holds only the last search intent built.
	 */
	private Intent intent;
	/**
	 * Raw, unencoded keyword of the last search or speech result; onResume writes it back into the
	 * search box.
	 */
	private String lastSearchKeyWord;
	private String searchPath;
	

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; the search icon and the search panel both start a
		// search.
		int id = v.getId();
		// Some ids come from the com.zenrolio R class and others from this app's R class, matching
		// the layout ids that initView looks up.
		if(id == com.zenrolio.R.id.ivSearch) {
			onSearchButtonPressed();
			
		} else if (id == com.zenrolio.R.id.ivDelete) {
			etSearch.setText("");
			
		} else if(id == R.id.ivSpeak) {
			Intent intent = new Intent(this, SpeechActivity.class);
			startActivityForResult(intent, SPEECH_ACTIVITY_REQUEST);
			
		} else if (id == R.id.etSearch) {
			gotoSeachChannel();
			
		} else if(id == R.id.llSearch ) {
			onSearchButtonPressed();
			
		} else if (id == R.id.llNavigation) {
			Intent intent = new Intent(this, CategoryActivity.class);
			// Only book, journal, video and newspaper add extras. For any other channel the
			// category screen is still started, but with no title, channel or category address.
			if(selectedChannel  == CHANNEL_BOOK) {
				intent.putExtra("title", "图书分类");
				intent.putExtra("channel", "book");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_BOOK_CATE);
				StatWrapper.onBookBrowse(this);
				
			} else if(selectedChannel  == CHANNEL_JOURNAL) {
				intent.putExtra("title", "期刊分类");
				intent.putExtra("channel", "journal");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_JOURNAL_CATE);
				StatWrapper.onJournalBrowse(this);
				
			} else if (selectedChannel == CHANNEL_VIDEO) {
				intent.putExtra("title", "视频分类");
				intent.putExtra("channel", "video");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_VIDEO_CATE);
				StatWrapper.onVideoBrowse(this);
				
			} else if (selectedChannel == CHANNEL_NEWSPAPER) {
				intent.putExtra("title", "报纸分类");
				intent.putExtra("channel", "newspaper");
				intent.putExtra("cateUrl", ScholarshipWebInterfaces.URL_NEWSPAPER_CATE);
				StatWrapper.onNewspaperBrowse(this);
			}
			
			startActivity(intent);
			overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
			
		} else if (id == com.zenrolio.R.id.btnBack) {
			finish();
			overridePendingTransition(com.zenrolio.R.anim.scale_in_left, com.zenrolio.R.anim.slide_out_right);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		initView();
		
		ivSpeak.setOnClickListener(this);
		configSelectBar();
		configEditText();
		
		// The lists, cache and handler are created after configSelectBar; its posted runnable only
		// runs later, and the select bar work there does not use them.
		contentList = new ArrayList<Map<String, Object>>();
		videoList   = new ArrayList<Map<String, Object>>();
		dataIntances = new HashMap<String, ArrayList<Map<String,Object>>>();
		handler = new ChannelHotResource();
		adapter = new ResourceChannelAdapter(getApplicationContext(), contentList);
		videoAdapter = new VideoSearchResultAdapter(this, videoList);
		
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		ivSearch.setOnClickListener(this);
		etSearch.setOnEditorActionListener(this);
		ivDelete.setOnClickListener(this);
		llSearch.setOnClickListener(this);
		llNavigation.setOnClickListener(this);
		selectBar.setSelectedViewOnClickListener(viewOnClickListener);
		etSearch.setOnClickListener(this);
		setGestrueListener();
		btnBack.setOnClickListener(this);
		
		// The first load always targets the book channel, even when the launching intent selected
		// another channel.
		setHotData(CHANNEL_BOOK,"http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
	}
	
	private void configEditText() {
		// Prefills the search box when the launcher passed a "searchKeyWord" extra; with no extra
		// the box is left as it is.
		String searchWord = getIntent().getStringExtra("searchKeyWord");
		if(searchWord != null) {
			etSearch.setText(searchWord);
		}
	}
	
	private void configSelectBar() {
		// A "channel" extra of 0 or no extra counts as no preselection.
		final int channel = getIntent().getIntExtra("channel", 0);
		
		if(channel != 0) {
			// Posting delays the selection until the bar has been laid out, so initSelectedItem
			// and the scroll act on measured children.
			selectBar.post(new Runnable() {
				public void run() {
					selectedChannel = channel;
					selectBar.initSelectedItem(getSelectedChannelIndex());
					onSelectedView();
				}
			});
			
		} else {
			// Without a preselected channel the bar scrolls fully right at once and then back left
			// after 1000 ms.
			selectBarFocuseDirection(SelectBar.FOCUS_RIGHT);
			
			selectBar.postDelayed(new Runnable() {
				public void run() {
					selectBar.fullScroll(SelectBar.FOCUS_LEFT);
				}
			}, 1000);
		}
		
		selectBar.setSmoothScrollingEnabled(true);
	}
	
	private int getSelectedChannelIndex() {
		// Scans resourceChannelIndex and returns the position of the last entry equal to
		// selectedChannel, or 0 when nothing matches.
		int selectedItemIndex = 0;
		for(int i = 0 ; i < ScholarshipConfig.resourceChannelIndex.length ; i ++) {
			if(selectedChannel == ScholarshipConfig.resourceChannelIndex[i]) {
				selectedItemIndex = i;
			}
		}
		return selectedItemIndex;
	}
	
	private void selectBarFocuseDirection(final int direction) {
		// fullScroll is posted so it runs after pending layout passes instead of against stale
		// sizes.
		selectBar.post(new Runnable() {
			public void run() {
				selectBar.fullScroll(direction);
			}
		});
	}

	private void setGestrueListener(){
		// The same detector is handed to the container layout and also fed from onTouchEvent, so
		// horizontal flings switch channels from either path.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this){
			@Override
			public void onFling2RightDetected() {
				// Moves to the previous channel value and skips value 1 on the way. If no tab
				// exists there, the value is stepped back up and the screen closes with an
				// animation.
				selectedChannel -- ;
				if(selectedChannel == 1) { // 手势滑动切换时跳过频道1
					selectedChannel --;
				}
				if(! btnGroupPerformClick(selectedChannel) ) {
					selectedChannel ++;
					AnimationHelper.finishWithAnimation(NingboResourceChannelActivity.this);
				}
			}

			@Override
			public boolean onFling2Left() {
				// Moves to the next channel value and skips value 1. If no tab exists at the new
				// value, the increment is undone and nothing else changes.
				selectedChannel ++;
				if(selectedChannel == 1) {// 手势滑动切换时跳过频道1
					selectedChannel ++;
				}
				if(! btnGroupPerformClick(selectedChannel) ) {
					selectedChannel --;
				}
				return super.onFling2Left();
			}

			// Simulates a tap on the tab button at the given position inside the bar's first child
			// group, and returns whether a tap happened. The tab's own click handling then selects
			// the channel.
			private boolean btnGroupPerformClick(int selectedPostion){
				boolean hasPerformProccess = false;
				if(selectBar != null && selectBar.getChildCount() != 0) {
					ViewGroup btnGroup = (ViewGroup) selectBar.getChildAt(0);
					// The position is rejected when it is above resourceChannelCount - 1, below
					// CHANNEL_BOOK, or has no child view.
					if(selectedPostion > ScholarshipConfig.resourceChannelCount - 1 || selectedPostion < CHANNEL_BOOK || 
							btnGroup.getChildAt(selectedPostion) == null){
						hasPerformProccess = false;
					} else {
						btnGroup.getChildAt(selectedPostion).performClick();
						hasPerformProccess = true;
					}
				} else {
					L.e(TAG, "select bar is null or size == 0 ! error!");
				}
				return hasPerformProccess;
			}

		});
		grlContainer.setGestureDetector(gestureDetector);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself also go to the gesture detector before the
		// default handling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	protected void setContentLayout(){
		// Subclasses can override this to use another layout, as long as it keeps the ids that
		// initView looks up.
		setContentView(R.layout.resource_channel_new);
	}
	
	private void setHotData(int channel,String url){
		// The adapter type is set only for non-video channels, and the braceless if covers only
		// that call. The cache check below runs for every channel.
		if(CHANNEL_VIDEO!=channel)
		adapter.setType(channel);
			// A cache miss starts a network load. A hit replays the cached list through the
			// handler without any network work.
			if (!dataIntances.containsKey(channel + "")) {
				asynGetData(channel, false, url);
			} else {
				if (getDataThread != null) {
					getDataThread.setFinished(true);
				}
				// DATA_RESET is queued before DATA_READY on the same looper, so the lists are
				// cleared before the cached list is appended.
				handler.obtainMessage(DATA_RESET).sendToTarget();
				handler.obtainMessage(DATA_READY, channel, 0, dataIntances.get(channel + "")).sendToTarget();
			}
	}

	
	private void initView() {
		// Looks up every view field; ivDelete, ivSearch, pbWait, btnBack and tvLoading come from
		// the com.zenrolio R class.
		ivSpeak  = (ImageView) findViewById(R.id.ivSpeak);
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDelete = (ImageView) findViewById(com.zenrolio.R.id.ivDelete);
		ivSearch = (ImageView) findViewById(com.zenrolio.R.id.ivSearch);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		llNavigation = (LinearLayout) findViewById(R.id.llNavigation); 
		llNavigation.setVisibility(View.VISIBLE);
		selectBar = (SelectBar) findViewById(R.id.selectBar);
		lvContent = (ListView) findViewById(R.id.lvContent);
		lvContent.setVisibility(View.VISIBLE);
		pbWait = findViewById(com.zenrolio.R.id.pbWait);
		
		btnBack = (Button)findViewById(com.zenrolio.R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		// The back button is shown and labelled "home page"; pressing it finishes this screen.
		btnBack.setText("首页");
		
		((TextView) findViewById(com.zenrolio.R.id.tvLoading)).setText(R.string.loading_resource_please_wait);
	}

	private void gotoSeachChannel() {
		// Passes the current channel value and the raw text as extras, the same keys that
		// configSelectBar and configEditText read.
		Intent intent = new Intent(this, SearchChannelActivity.class);
		intent.putExtra("channel", selectedChannel);
		intent.putExtra("searchKeyWord", etSearch.getText().toString());
		startActivity(intent);
		overridePendingTransition(com.zenrolio.R.anim.alpha_in, com.zenrolio.R.anim.hold);
	}
	
	protected void asynGetData(int type,boolean more,String url) {
		// Only sets the old thread's flag. That thread still finishes its network call, but it
		// will not post DATA_READY.
		if(getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(type,more,url);
		getDataThread.start();
	}
	
	private void downloadCover(List<Map<String, Object>> list, int channel) {
		// Walks the list and downloads each cover whose file is missing from the local image
		// cache. Covers already on disk are skipped.
		if(list == null || list.size() == 0) {
			return ;
		}
		if(channel == CHANNEL_VIDEO) {
			for(Map<String, Object> map : list) {
				VideoSeriesInfo videoInfo = (VideoSeriesInfo) map.get("videoInfo");
				
				if(videoInfo != null) {
					if(ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(videoInfo.getSerid())) == null) {
						downloadCover(videoInfo.getCover(), videoInfo.getSerid(), channel);
					}
				} else {
					// The loop stops at the first item without an info object, so covers for the
					// items after it are not checked.
					return ;
				}
			}
		} else {
				for(Map<String, Object> map : list) {
					BookInfo bookInfo = (BookInfo) map.get("hotBook");
					if(bookInfo != null) {
						// The cover key depends on the channel: dxid for books, magid for journals
						// and npid for newspapers. For other channels the key stays null.
						String dxid = null;
						if(channel == CHANNEL_BOOK) {
							dxid = bookInfo.getDxid();
						} else if (channel == CHANNEL_JOURNAL) {
							dxid = bookInfo.getMagid();
						} else if (channel == CHANNEL_NEWSPAPER) {
							dxid = bookInfo.getNpid();
						}
						
						if(ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(dxid)) == null) {
							downloadCover(bookInfo.getImgLink(), dxid, channel);
						}
					} else {
						return ;
					}
				}
			}
	}
	
	private void downloadCover(String coverUrl, String dxid, final int channel) {
		// Downloads one cover to the path built from the id. When the download finishes, the
		// adapter for the captured channel is notified so rows redraw with the new image.
		WebImgDownlaodTask task = new WebImgDownlaodTask(getApplicationContext());
		task.setFromResource(true);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
			public void onPostExecute(Object obj) {
				if(channel != CHANNEL_VIDEO) {
					adapter.notifyDataSetChanged();
				} else {
					videoAdapter.notifyDataSetChanged();
				}
			}
		});
		String path = PathUtil.getLocalResourceCoverPath(dxid);
		task.execute(new String[]{coverUrl, path});
	}

	/**
	 * Fetches one channel's list off the UI thread. Results go back only through handler messages,
	 * because the lists and views belong to the UI thread.
	 */
	class GetDataThread extends Thread {
		private boolean more = false;
		private boolean finished = false;
		private int channel;
		private String url;
		public GetDataThread(int type,boolean more,String url){
			this.more = more;
			this.channel = type;
			this.url = url; 
		}
		
		@Override
		public void run() {
			// Every caller shown passes more as false, so each load starts with DATA_RESET and
			// replaces the list.
			if (!more) {
				handler.obtainMessage(DATA_RESET).sendToTarget();
			}
			List<Map<String,Object>> tempList = new ArrayList<Map<String, Object>>();
			if(channel == CHANNEL_VIDEO) {

					ArrayList<VideoSeriesInfo> list = null;
					list = new ArrayList<VideoSeriesInfo>();
					// Formats 20 into the video address. Each VideoSeriesInfo is wrapped in a map
					// under "videoInfo", the key that downloadCover and onItemClick read.
					list = getVideoInfo(String.format(ScholarshipWebInterfaces.URL_HOST_VIDEO,20));
					if(list != null && list.size() > 0) {						
						for(int i = 0; i < list.size(); i++) {
							VideoSeriesInfo videoInfo = new VideoSeriesInfo();
							Map<String,Object> item = new HashMap<String, Object>();
							videoInfo = list.get(i);
							item.put("videoInfo", videoInfo);
							tempList.add(item);
						}
					}
				} else if(channel==CHANNEL_BOOK){
				try {
					// The book channel reads a fixed recommendation address and ignores the url
					// field.
					tempList = JsonParser.getListHotBook("http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
				} catch (Exception e) {
					e.printStackTrace();
					// A failed book load posts null; addContentList then adds nothing and caches
					// nothing, so the next visit fetches again.
					tempList = null;
				}
				}else {
				try {
					// If this call throws, tempList stays the empty list made above, so DATA_READY
					// just hides the spinner with no rows.
					tempList = JsonParser.getChannelHotData(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The flag is read only here, after the fetch, so a thread cancelled mid-request still
			// spends its network time.
			if(!isFinished()) {
				handler.obtainMessage(DATA_READY, channel, 0, tempList).sendToTarget();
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
	 * Message codes for ChannelHotResource: DATA_RESET clears, DATA_READY appends with the channel
	 * in arg1, COVER_READY refreshes.
	 */
	protected final static int DATA_RESET  = 0;
	protected final static int DATA_READY  = 1;
	private static final int COVER_READY 	= 2;
	/**
	 * Runs on the UI thread and is the only place the background loads touch views and the shared
	 * lists.
	 */
	class ChannelHotResource extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				// Clears both lists and notifies both adapters, so whichever one the list view
				// holds redraws empty.
				contentList.clear();
				videoList.clear();
				adapter.notifyDataSetChanged();
				videoAdapter.notifyDataSetChanged();
				break;
				
			case DATA_READY:
				pbWait.setVisibility(View.GONE);
				// msg.obj is the list and msg.arg1 the channel. The adapter is bound before the
				// covers are requested, so finished downloads refresh visible rows.
				addContentList((ArrayList<Map<String, Object>>) msg.obj, msg.arg1);
				setAdapterNotify();
				
				if(msg.arg1 != CHANNEL_VIDEO) {
					downloadCover(contentList, msg.arg1);
				} else {
					downloadCover(videoList, msg.arg1);
				}
				break;
				
			case COVER_READY:
				setAdapterNotify();
				break;
			}
		}
		
		/**
		 * Video results go to videoList and the rest to contentList. A null list changes nothing.
		 */
		private void addContentList(ArrayList<Map<String, Object>> tempList, int channel) {
			if(tempList != null) {
				if(channel == CHANNEL_VIDEO) {
					videoList.addAll(tempList);
				} else {
					contentList.addAll(tempList);
				}
				// Only the first list per channel is cached, so later loads never replace a cached
				// entry.
				if(!dataIntances.containsKey(channel + "")) {
					dataIntances.put(channel + "", tempList);
				}
			}
		}
	}

	@Override
	public  boolean onEditorAction (TextView v, int actionId,KeyEvent event) {
		// Search, Done and Next actions, or an Enter key release, all start the search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
			|| actionId == EditorInfo.IME_ACTION_DONE
			|| actionId == EditorInfo.IME_ACTION_NEXT
			|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			onSearchButtonPressed();
		}
		// Returns true on every call, so the editor never runs its own default handling.
		return true;
	}
	
	protected void onSearchButtonPressed() {
		// An empty keyword only shows a toast asking for input. A non-empty one is stored raw,
		// encoded as GBK and passed on.
		String keyWord = etSearch.getText().toString();;
		if(keyWord != null && ! keyWord.equals("")) {
			lastSearchKeyWord = keyWord;
			String encodedKeyWord = null;
			try {
				// The percent-encoded GBK form is what every search target receives.
				encodedKeyWord = URLEncoder.encode(keyWord, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			doSearch(encodedKeyWord);
		} else {
			ToastManager.showTextToast(this, "请输入搜索内容");
		}
	}
	
	private void doSearch(String keyWord) {
		// Chapter and thesis searches format the keyword into a search address. Book and newspaper
		// pass the encoded keyword as "searchPath", journal adds "type" 0, and video uses
		// "keywords". Other channel values start nothing.
		if(selectedChannel  == CHANNEL_CHAPTER) {
			intent = new Intent(this, SearchChapterActivity.class);
			searchPath=String.format(ScholarshipWebInterfaces.URL_SEARCH_CHAPTER, keyWord);
			startActivityWithAnim(intent,searchPath);  
			StatWrapper.onSearchChapter(this);  
			
		} else if(selectedChannel  == CHANNEL_BOOK) {
			intent = new Intent(this, SearchBookActivity.class);
			startActivityWithAnim(intent,keyWord);  
			StatWrapper.onSearchBook(this);
			
		} else if(selectedChannel  == CHANNEL_JOURNAL) {
			intent = new Intent(this, SearchJournalActivity.class);
			intent.putExtra("searchPath", keyWord);
			intent.putExtra("type", 0);
			startActivity(intent);
			overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
			StatWrapper.onSearchJournal(this);
			
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			intent = new Intent(this, SearchNewspaperActivity.class);
			startActivityWithAnim(intent, keyWord);
			StatWrapper.onSearchNewspaper(this);
			
		} else if (selectedChannel == CHANNEL_THESIS) {
			intent = new Intent(this, SearchThesisActivity.class);
			searchPath = String.format(ScholarshipWebInterfaces.URL_SEARCH_THESIS, keyWord);
			startActivityWithAnim(intent, searchPath);
			StatWrapper.onSearchDissertation(this);
			
		}else if (selectedChannel == CHANNEL_VIDEO) {
			intent = new Intent(this, SearchVideoActivity.class);
			intent.putExtra("keywords", keyWord);
			startActivity(intent);
			overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left); 
			StatWrapper.onSearchVideo(this);
		}
	}
	
	/**
	 * Swaps in the adapter that fits the current channel. Calling setAdapter redraws the list by
	 * itself, so notify runs only when the right adapter is already attached.
	 */
	private void setAdapterNotify() {
		if(selectedChannel == CHANNEL_VIDEO) {
			if(lvContent.getAdapter() != videoAdapter) {
				lvContent.setAdapter(videoAdapter);
			} else {
				videoAdapter.notifyDataSetChanged();
			}
		} else {
			if(lvContent.getAdapter() != adapter) {
				lvContent.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void startActivityWithAnim(Intent intent, String searchPath) {
		// Every screen started through here reads its input from the "searchPath" extra.
		intent.putExtra("searchPath", searchPath);
		startActivity(intent);  
		overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// 视频模块
		if(selectedChannel == CHANNEL_VIDEO) {
			// The size check guards against a position beyond the current list, for example a tap
			// that lands after a DATA_RESET has emptied it.
			if(videoList != null && videoList.size() > position) {
				VideoSeriesInfo videoinfo = (VideoSeriesInfo) videoList.get(position).get("videoInfo");
				Intent intent = new Intent(this, SsvideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SeriesInfo", videoinfo);
				bundle.putInt("videoType", 1);
				bundle.putInt("moduleId", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} else {
			// Items are read from the "hotBook" key. Only the book, journal and newspaper branches
			// start a screen; chapter and thesis taps do nothing.
			if(contentList != null && contentList.size() > position) {
				Map<String,Object> item = contentList.get(position);
				BookInfo bookInfo = (BookInfo) item.get("hotBook");
				
				if(selectedChannel  == CHANNEL_BOOK){ // 跳转至详情页
					SearchResultInfo searchResultInfo=new SearchResultInfo();
					
					searchResultInfo.setTitle(bookInfo.getTitle());
					searchResultInfo.setAuthor(bookInfo.getAuthor());
					searchResultInfo.setIsbn(bookInfo.getIsbn());
					searchResultInfo.setCoverUrl(bookInfo.getImgLink());
					searchResultInfo.setSsnum(bookInfo.getSsnum());
					searchResultInfo.setDxid(bookInfo.getDxid());
					// The detail screen gets the item's dxid. When that is empty and the item has
					// a link, the link's "dxNumber" parameter is used instead. The "d" parameter
					// comes from the link too and stays "" without one.
					String  dxNumberUrl=bookInfo.getDxid()  ;
					String url=bookInfo.getHref();
					String d = "";
					if(!StringUtil.isEmpty(url) ){
						List<NameValuePair> params = NetUtil.parseUrl(url);
						if(StringUtil.isEmpty(dxNumberUrl))
							dxNumberUrl=NetUtil.getParam(params, "dxNumber");
						 d =NetUtil.getParam(params, "d");
					}
					Intent intent = new Intent(this, BookDetailActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("searchResultInfo", searchResultInfo);
					intent.putExtra("dxNumberUrl", dxNumberUrl);
					intent.putExtra("d", d);
					startActivity(intent);
					overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);	
				} else if (selectedChannel  == CHANNEL_JOURNAL){ // 跳转至期刊detail
					JourCategoryInfo jourCategoryInfo = new JourCategoryInfo();
					jourCategoryInfo.setMagid(bookInfo.getMagid());
					jourCategoryInfo.setIssn(bookInfo.getIssn());
					jourCategoryInfo.setPeriod(bookInfo.getPeriod());
					jourCategoryInfo.setMagname(bookInfo.getTitle());
					jourCategoryInfo.setImgLink(bookInfo.getImgLink());
					
					Intent intent = new Intent(this, JourOneCategoryInfoActivity.class);
					intent.putExtra("jourCateInfo", jourCategoryInfo);
					startActivity(intent);
					overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_NEWSPAPER) {
					NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
					npCategoryInfo.setNpid(bookInfo.getNpid());
					npCategoryInfo.setNpname(bookInfo.getTitle());
					npCategoryInfo.setIssn(bookInfo.getIssn());
					npCategoryInfo.setImgLink(bookInfo.getImgLink());
					npCategoryInfo.setPeriod(bookInfo.getPeriod());
					
					Intent intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);
					intent.putExtra("npCategoryInfo", npCategoryInfo);
					startActivity(intent);
					overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
				} else if (selectedChannel == CHANNEL_VIDEO) {
					VideoSeriesInfo videoinfo = (VideoSeriesInfo) item.get("videoInfo");
					Intent intent = new Intent(this, SsvideoPlayerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("SeriesInfo", videoinfo);
					bundle.putInt("videoType", 1);
					bundle.putInt("moduleId", 4);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}
	// 向视频服务器请求某个栏目的所有当前分类下的资源列表
	private ArrayList<VideoSeriesInfo> getVideoInfo(String requestUrl) {
		// Returns the parsed list, or null on any failure; exceptions are caught here so the
		// loader thread carries on with an empty result.
		try {                
			Log.d(TAG, "get-CategoryName");
			XmlParserFactory xmlParserTop = new XmlParserFactory();
			xmlParserTop.getRequestFile(requestUrl);
			
			// 0 means success. -1, 1 and 2 log setup, download and empty-data failures, and any
			// other code logs a parse failure.
			int ires = xmlParserTop.getResponse();
			if(ires != 0) {
				if(ires == -1) {
					Log.d(TAG, "初始化失败！-get-CategoryName"+requestUrl);
				} else if(ires  == 1) {
					Log.d(TAG, "下载失败！-get-CategoryName"+requestUrl);
				} else if (ires  == 2) {
					Log.d(TAG, "数据长度为0-get-CategoryName"+requestUrl);
				} else {
					Log.d(TAG, "解析失败！-get-CategoryName"+requestUrl);
				}
				return null;
			} else {
				ArrayList<VideoSeriesInfo> listCateName = null; 
				listCateName = xmlParserTop.parseCategoryVideoXML();
				// A null parse result falls through to the final return null.
				if(listCateName != null) {
					int ilen = listCateName.size();
					Log.d(TAG, "get-CategoryName serListCate length is:"+ilen);
					return listCateName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onBackPressed() {

		// Returns the current search text to the caller with RESULT_OK before the default back
		// handling finishes the screen.
		Intent data = new Intent();
		data.putExtra("searchKeyWord", etSearch.getText().toString());
		setResult(RESULT_OK, data);
		
		overridePendingTransition(com.zenrolio.R.anim.scale_in_left, com.zenrolio.R.anim.slide_out_right);
		super.onBackPressed();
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
		
		// Writes the last searched keyword back into the box when returning from a search screen.
		if(lastSearchKeyWord != null && ! lastSearchKeyWord.equals("") && etSearch != null) {
			etSearch.setText(lastSearchKeyWord);
		}
	}
	@Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Acts only on a successful speech result that carries data. The recognized text is
	    // stored, shown, and opened in the search-channel screen.
	    if(requestCode == SPEECH_ACTIVITY_REQUEST && resultCode == RESULT_OK && data != null) {
	    	String result = data.getStringExtra("result");
	    	lastSearchKeyWord = result;
	    	etSearch.setText(result);
	    	gotoSeachChannel();
	    }
	}

	private void resetNavigationVisibility() {
		// Video always shows the category link. Book, journal and newspaper show it only when
		// their config flag is set, and chapter and thesis never show it.
		if((selectedChannel == CHANNEL_BOOK && ScholarshipConfig.hasBookNavigation)
				|| (selectedChannel == CHANNEL_JOURNAL && ScholarshipConfig.hasJourNavigation)
				|| selectedChannel == CHANNEL_VIDEO
				|| (selectedChannel == CHANNEL_NEWSPAPER && ScholarshipConfig.hasNPNavigation)) {
			llNavigation.setVisibility(View.VISIBLE);
			
		} else {
			llNavigation.setVisibility(View.GONE);
		}
	}
	private int getSelectedHint(){
		// Returns the hint string id for the channel, or 0 when the channel matches none of the
		// six.
		int res=0;
		if(selectedChannel  == CHANNEL_CHAPTER) {
			res= R.string.please_input_chapter_keyword;
		} else if(selectedChannel  == CHANNEL_BOOK) {
			res= R.string.please_input_book_keyword;
		} else if(selectedChannel  == CHANNEL_JOURNAL) {
			res= R.string.please_input_journal_keyword;
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			res= R.string.please_input_newspaper_keyword;
		} else if (selectedChannel == CHANNEL_VIDEO) {
			res= R.string.please_input_video_keyword;	
		} else if (selectedChannel == CHANNEL_THESIS) {
			res= R.string.please_input_thesis_keyword;	
		}
		return res;
	}
	private void onSelectedView() {
		// Tabs at index 0 to 3 scroll the bar to its left end and tabs at 4 or 5 to its right end,
		// so the selected tab stays visible. For example, index 5 scrolls right.
		if(getSelectedChannelIndex() <= 3) {
			selectBarFocuseDirection(SelectBar.FOCUS_LEFT);
		} else {
			selectBarFocuseDirection(SelectBar.FOCUS_RIGHT);
		}
		etSearch.setHint(getSelectedHint());
		resetNavigationVisibility();
	}
	
	/**
	 * Tab callbacks: OnClick updates the channel and the search chrome at once, while
	 * moveAnimationOver loads or clears the list after the tab move animation.
	 */
	SelectBar.SelectedViewOnClickListener viewOnClickListener = new SelectBar.SelectedViewOnClickListener() {
		public void OnClick(View view) {
			// An unknown id leaves selectedChannel unchanged, but the hint, scroll and navigation
			// are still refreshed.
			if(view.getId() == R.id.llChapter) {
				selectedChannel = CHANNEL_CHAPTER ;
			} else if (view.getId() == R.id.llBook) {
				selectedChannel = CHANNEL_BOOK ;
			} else if (view.getId() == R.id.llJournal) {
				selectedChannel = CHANNEL_JOURNAL ;
			} else if (view.getId() == R.id.llNewspaper) {
				selectedChannel = CHANNEL_NEWSPAPER ;
			} else if (view.getId() == R.id.llVideo) {
				selectedChannel = CHANNEL_VIDEO ;
			} else if (view.getId() == R.id.llThesis) {
				selectedChannel = CHANNEL_THESIS ;
			}
			onSelectedView();
		}

		@Override
		public void moveAnimationOver() {
			ScholarshipManager.getInstance().getSchoolId();
			// Chapter, thesis, journal and newspaper have no list here: the loader is cancelled,
			// the spinner hidden and both lists emptied. Only book and video load through
			// setHotData.
			if(selectedChannel == CHANNEL_CHAPTER 
					|| selectedChannel == CHANNEL_THESIS){
				if (getDataThread != null) {
					getDataThread.setFinished(true);
				}
				pbWait.setVisibility(View.GONE);
				contentList.clear();
				videoList.clear();
				
				// Notifies whichever adapter the list view currently holds, since it may still be
				// the video adapter after leaving the video tab.
				if(lvContent.getAdapter() == adapter) {
					adapter.notifyDataSetChanged();
				} else {
					videoAdapter.notifyDataSetChanged();
				}
				
			} else if(selectedChannel == CHANNEL_BOOK) {
				setHotData(CHANNEL_BOOK,"http://m.books.example/apis/ird/reco.jspx?channel=book&start=&end=");
				
			} else if(selectedChannel == CHANNEL_JOURNAL) {//期刊相关
				if (getDataThread != null) {
					getDataThread.setFinished(true);
				}
				pbWait.setVisibility(View.GONE);
				contentList.clear();
				videoList.clear();
				
				if(lvContent.getAdapter() == adapter) {
					adapter.notifyDataSetChanged();
				} else {
					videoAdapter.notifyDataSetChanged();
				}
			} else if(selectedChannel == CHANNEL_NEWSPAPER) {
				if (getDataThread != null) {
					getDataThread.setFinished(true);
				}
				pbWait.setVisibility(View.GONE);
				contentList.clear();
				videoList.clear();
				
				if(lvContent.getAdapter() == adapter) {
					adapter.notifyDataSetChanged();
				} else {
					videoAdapter.notifyDataSetChanged();
				}
				
			} else if(selectedChannel == CHANNEL_VIDEO) {     //视频
					// The url is empty because the video loader builds its own request address.
					setHotData(CHANNEL_VIDEO,"");
			} 
		}


	};
	
}
