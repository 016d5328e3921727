/*
 * Shows a web page in a WebView and turns clicks on certain action links into native actions: it
 * opens reader activities, opens books through PathRequestActivity, fetches journal details for
 * picture reading, or submits document-transmit requests. Every navigation passes from
 * MyWebViewClient into onOverridUrlLoading, which tests the URL against the action constants in a
 * fixed order and otherwise loads it in the same view. Network calls run on plain threads and come
 * back to the UI thread through the shared handler. The transmit panel's state (transmitUrl,
 * params, pageNum, switchOn) is set by showTransmitDlg and read by the submit button, so the panel
 * must be shown before a submit.
 */
package com.zenrolio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.R;
import com.zenrolio.document.JournalDetailInfo;
import com.zenrolio.util.JsonParser;
import com.zenrolio.util.NetUtil;
import com.zenrolio.util.StatWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import roboguice.activity.RoboActivity;

/**
 * 加载网页并拦截其中的阅读、下载、文献传递等协议链接
 */
public class WebViewer extends RoboActivity {
	/**
	 * Log tag used by loadurl, openBook, parseUrl and the PDF read branch.
	 */
	private final String TAG = WebViewer.class.getSimpleName();
	/** 书架中电子图书协议 */
	protected String PROTOCOL_LOCAL_BOOK_URL = "http://m.mobilelib.example/mobilelibraryactions?action=local_book_shelf";
	/** 退出 */
	protected String PROTOCOL_LOG_OUT_URL = "logout.jspx?backurl=/component/blank.jsp";
	/** 浏览历史/检索历史 */
	protected String PROTOCOL_BROWSE_HISTORY_URL = "http://m.mobilelib.example/mobilelibraryactions?action=browse_history";
	protected String PROTOCOL_SEARCH_HISTORY_URL = "http://m.mobilelib.example/mobilelibraryactions?action=search_history";
	/** 在线阅读 */
	protected String PROTOCOL_READ_URL = "http://m.mobilelib.example/mobilelibraryactions?action=read";
	/**
	 * Both abstract prefixes begin with the text of PROTOCOL_READ_URL, so onOverridUrlLoading must
	 * test them before that one; "&param" and "&url=" keep these two prefixes apart from each
	 * other.
	 */
	protected String PROTOCOL_READ_ABSTRACT_URL = "http://m.mobilelib.example/mobilelibraryactions?action=read_abstract&param";
	protected String PROTOCOL_READ_ABSTRACT_EPUB_URL = "http://m.mobilelib.example/mobilelibraryactions?action=read_abstract&url=";
	/** 下载 */
	protected String PROTOCOL_DOWNLOAD_URL = "http://m.mobilelib.example/mobilelibraryactions?action=download";
	/** 文献传递 */
	protected String PROTOCOL_DOCUMENT_TRANSMIT_URL = "http://m.mobilelib.example/mobilelibraryactions?action=document_transmit";
	/**
	 * Matched with contains rather than startsWith, so it is tested only after every prefix check
	 * has failed.
	 */
	protected String PROTOCOL_PIC_READ_FLAG = "shownv=false";
	/**
	 * The %s is filled with the dxid query value in openPicBook.
	 */
	protected String JOURNAL_INFO_REQUEST_URL = "http://jour.m.mobilelib.example/views/specific/mobilejson/searJourInfobydxid.jsp?dxNumber=%s";

	/**
	 * The query string of a transmit link is appended to one of these two prefixes: to the book
	 * prefix when the link carries type=8, otherwise to the journal and newspaper prefix.
	 */
	protected String BOOK_DOCUMENT_TRANSMIT_REQUEST_URL = "http://first.citylib.example/mobile/adddsr.jsp?"; // 图书
	protected String QK_NP_DOCUMENT_TRANSMIT_REQUEST_URL = "http://first.citylib.example/mobile/adddsr.jsp?"; // 报纸期刊
	/**
	 * Base that the "booktxt.jsp?..." tail of a text abstract link is appended to.
	 */
	protected String IPhoneBookread = "http://book.citylib.example/views/iphone/"; // 图书
	/** 首页 */
	protected String HOMEPAGE_URL = "http://m.mobilelib.example/";

	/**
	 * Created on the first onPause and reused afterwards; it replaces contentView while the
	 * activity is paused.
	 */
	protected View blankView;

	/**
	 * Slide-up panel for entering a page range. Whether it is visible decides what both back
	 * actions do.
	 */
	protected View transView;

	protected Button btnBackward, btnForward;
	protected Button btnRefresh;
	protected ProgressBar pbWait;
	protected WebView wvContent;
	protected MyWebViewClient webViewClient;
	protected MyWebChromeClient webChromeClient;
	protected TextView tvTitle;// 标题
	protected String url;
	/**
	 * The parent activity when this one is embedded in another, otherwise this; it is used for the
	 * dialogs and some toasts.
	 */
	private Context context;

	/**
	 * Comes from the "scaleable" intent extra; when set, settingWebView turns on zoom and a wide
	 * viewport.
	 */
	protected boolean scaleable = false;

	/** 文献传递相关控件 */
	protected EditText etStartPageNum, etEndPageNum;
	protected Button btnSubmit;
	protected Button btnCancel;
	protected ProgressDialog progressDlg;
	protected Button btnSwitch;
	protected TextView tvPageNumNotice;

	/**
	 * Last parsed query pairs. Both showTransmitDlg and the picture-read branch overwrite it, and
	 * it is null when parsing failed.
	 */
	protected List<NameValuePair> params;
	/**
	 * Value of "allpages" from the transmit URL, or null. When present it is the upper bound for
	 * both page numbers on submit.
	 */
	protected String pageNum;
	protected Animation slideInBottomAnim, slideOutBottomAnim;
	protected View contentView;
	/**
	 * Kept across panel openings and sent as fbf.mulutag, 1 when on and 0 when off.
	 */
	protected boolean switchOn = false;
	@Inject
	protected IShelfDao shelfDao;

	/**
	 * Injected by name and passed on to PathRequestActivity in openBook.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	/**
	 * Request code for the path request; the result goes to the activity that starts it, not to
	 * this one.
	 */
	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	protected static final int RESULT_CODE_BOOKSHELF = 2;
	protected static final int RESULT_CODE_READER = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so onResume can put it back after onPause has shown the blank view.
		contentView = LayoutInflater.from(this).inflate(
				R.layout.detail_webviewer, null);
		setContentView(contentView);
		// Must run first, because the listeners, the animations' target and settingWebView all
		// read the fields it fills.
		injectViews();
		slideInBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		slideOutBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_bottom);
		// The panel starts hidden; showTransmitDlg slides it in later.
		transView.setVisibility(View.GONE);

		BtnOnClickListener bocl = new BtnOnClickListener();
		btnBackward.setOnClickListener(bocl);
		btnForward.setOnClickListener(bocl);
		btnRefresh.setOnClickListener(bocl);
		btnSubmit.setOnClickListener(bocl);
		btnCancel.setOnClickListener(bocl);
		btnSwitch.setOnClickListener(bocl);

		// Created before settingWebView so that the clients it attaches are not null.
		webViewClient = new MyWebViewClient();
		webChromeClient = new MyWebChromeClient();

		settingWebView(wvContent);

		// Loads the page right away, so the WebView settings above have to be in place before this
		// call.
		getUrl();
		getTitleStr();

		context = getParent();
		if (context == null) {
			context = this;
		}
		// Not cancelable; the handler or the cancel button dismisses it.
		progressDlg = new ProgressDialog(context);
		progressDlg.setCancelable(false);
	}

	protected void getUrl() {
		// Stores the "url" extra in the field before loading it.
		this.url = getIntent().getStringExtra("url");
		loadurl(wvContent, url);
	}

	protected void getTitleStr() {
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			tvTitle.setText(title);
		} else {
			// Empty text replaces whatever title the layout held when no "title" extra is given.
			tvTitle.setText("");
		}
	}

	@SuppressWarnings({ "deprecation" })
	private void settingWebView(WebView webView) {

		scaleable = getIntent().getBooleanExtra("scaleable", false);
		WebSettings webSettings = webView.getSettings();
		// 设置是否可以在js中弹出窗口
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置是否可以对网页进行缩放？
		if (scaleable) {
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}
		webSettings.setPluginState(PluginState.ON);
		webSettings.setPluginsEnabled(true);
		// Overview mode is set whether or not scaling is on.
		webSettings.setLoadWithOverviewMode(true);
		// Keeps the view from reading local files and from saving form data or passwords.
		webSettings.setAllowFileAccess(false);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(0xffffffff);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * Dispatches one intercepted link. For example,
	 * ".../mobilelibraryactions?action=read_abstract&url=..." matches the ePub branch first even
	 * though it also starts with the plain read prefix. A link matching no prefix and lacking the
	 * picture flag is loaded in the view, except the home page URL, which is ignored, so a click
	 * on it leaves the current page in place.
	 */
	protected void onOverridUrlLoading(WebView view, String url) {
		if (url.startsWith(PROTOCOL_READ_ABSTRACT_EPUB_URL)) {
			// 阅读一本ePub
			String param = URLDecoder.decode(url);
			Intent i = new Intent(this, ReadOnlineEpub.class);
			int startIndex = param
					.indexOf("http://book1.m.mobilelib.example/views/specific/mobilejson/");
			String param1 = "";
			if (startIndex >= 0) {
				param1 = param.substring(startIndex, param.length());
			}
			i.putExtra("url", param1);
			// The title comes from this activity's own intent, not from the text shown in tvTitle.
			String title = getIntent().getStringExtra("title");
			i.putExtra("title", title);
			startActivity(i);
		} else if (url.startsWith(PROTOCOL_READ_ABSTRACT_URL)) {
			String param = URLDecoder.decode(url);
			// With the marker found, "...&param=.../booktxt.jsp?a=1" becomes IPhoneBookread +
			// "booktxt.jsp?a=1"; without it, the whole decoded link is passed on.
			int startIndex = param.indexOf("booktxt.jsp?");
			String param1 = param;
			if (startIndex >= 0) {
				param1 = IPhoneBookread
						+ param.substring(startIndex, param.length());
			}
			Intent i = new Intent(this, ReadOnlineTxt.class);
			i.putExtra("url", param1);
			String title = getIntent().getStringExtra("title");
			i.putExtra("title", title);
			startActivity(i);
		} else if (url.startsWith(PROTOCOL_READ_URL)) {
			int startIndex = url.indexOf("book://");
			if (startIndex > -1) {
				url = url.substring(startIndex);
				openBook(url);
				StatWrapper.onReadBookOnLine(this); // 统计-在线阅读图书
			} else {
				startIndex = url.indexOf("readurl=") + 8;
				url = url.substring(startIndex);
				Log.i(TAG, "readeUrl = " + url);
				Intent i = new Intent(this, ReadOnlinePdf.class);
				i.putExtra("url", url);
				i.putExtra("title", tvTitle.getText().toString());
				startActivity(i);
				StatWrapper.onReadJournalOnLine(this); // 统计-在线阅读期刊
			}
		} else if (url.startsWith(PROTOCOL_DOWNLOAD_URL)) {
			int startIndex = url.indexOf("book://");
			if (startIndex > -1) {
				url = url.substring(startIndex);
				openBook(getDownloadUrl(url));
				StatWrapper.onDownloadBook(this); // 统计-下载图书
			}

		} else if (url.startsWith(PROTOCOL_DOCUMENT_TRANSMIT_URL)) { // 文献传递
			// Keeps everything after the first '&', e.g. "...action=document_transmit&type=8&x=1"
			// gives "type=8&x=1".
			String transmitParam = url.substring(url.indexOf('&') + 1);
			// Book requests (type=8) first ask for a page range in the panel; all others are
			// submitted at once.
			if (url.contains("type=8")) {
				showTransmitDlg(BOOK_DOCUMENT_TRANSMIT_REQUEST_URL
						+ transmitParam);
			} else {
				transmitDocument(QK_NP_DOCUMENT_TRANSMIT_REQUEST_URL
						+ transmitParam);
			}

		} else if (url.contains(PROTOCOL_PIC_READ_FLAG)) {// 图片在线阅读
			// Stored in the field; getParam handles the null that a parse failure leaves.
			this.params = parseUrl(url);
			String dxid = getParam(params, "dxid");
			if (dxid != null && !dxid.equals("")) {
				openPicBook(dxid);
				StatWrapper.onReadJournalOnLine(this); // 统计-在线阅读期刊
			} else {
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!url.equals(HOMEPAGE_URL)) {

				loadurl(view, url);
			}
		}
	}

	/**
	 * Saves the request URL for onSubmitBtnClick, shows the current switch state, reads "allpages"
	 * into pageNum for the notice and the later range check, then slides the panel in.
	 */
	private void showTransmitDlg(String transmitUrl) {
		this.transmitUrl = transmitUrl;
		if (!switchOn) {
			btnSwitch.setBackgroundResource(R.drawable.switch_off);
		} else {
			btnSwitch.setBackgroundResource(R.drawable.switch_on);
		}
		this.params = parseUrl(transmitUrl);
		this.pageNum = getPageNum();

		tvPageNumNotice.setText(getString(R.string.transmit_pagenum_notice,
				pageNum));
		transmitDlgIn();
	}

	/**
	 * A new listener replaces the previous one on each call; making the panel visible at animation
	 * start lets the slide be seen.
	 */
	private void transmitDlgIn() {
		slideInBottomAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				transView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				transView.setVisibility(View.VISIBLE);
			}
		});
		transView.startAnimation(slideInBottomAnim);
	}

	/**
	 * Only a visible panel animates out. It stays VISIBLE until the animation ends and becomes
	 * GONE only then.
	 */
	private void transmitDlgOut() {
		if (transView.getVisibility() == View.VISIBLE) {
			slideOutBottomAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					transView.setVisibility(View.GONE);
				}
			});
			transView.startAnimation(slideOutBottomAnim);
		}
	}

	/** 通过PathRequestActivity打开一本书 */
	private boolean openBook(String bookUrl) {
		// This local list hides the params field, and it is decoded as gbk, while parseUrl uses
		// utf-8.
		List<NameValuePair> params;
		try {

			URI uri = new URI(bookUrl);

			params = URLEncodedUtils.parse(uri, "gbk");
		} catch (Exception e) {
			Log.e(TAG, "", e);
			return false;
		}

		// ssid stays 0 when the link has no ssid parameter; then nothing is launched and false is
		// returned.
		int ssid = 0;
		int usestyle = -1;
		for (NameValuePair param : params) {
			if (param.getName().equals("ssid"))
				ssid = StringUtil.parseInt(param.getValue());
			else if (param.getName().equals("usestyle"))
				usestyle = StringUtil.parseInt(param.getValue());
		}

		if (ssid == 0)
			return false;

		// With usestyle 2, a book whose ssid is already on the shelf is not opened again; an alert
		// is shown instead.
		if (usestyle == 2 && shelfDao.isExist(ssid)) {
			// 书架中已经存在，
			AlertDialogUtil.alert(this.getParent(), "这本书已经存在!");
			return false;
		}

		try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setClass(this, PathRequestActivity.class);
			intent.putExtra("bookProtocal", bookUrl);
			intent.putExtra("readerAction",
					"com.zenrolio.reader.ReaderEx");
			String userName = "sampleuser";
			intent.putExtra("userName", userName);
			intent.putExtra("uniqueId", uniqueId);
			((Activity) MainActivity.context).startActivityForResult(
					intent, ACTIVITY_PATH_REQUEST);

		} catch (ActivityNotFoundException ex) {

			// Shown when no activity can handle the intent.
			Toast.makeText(this, "请安装超星阅读器！", Toast.LENGTH_SHORT).show();
		}
		// True is returned whether or not the launch succeeded; onOverridUrlLoading ignores the
		// result anyway.
		return true;
	}

	/**
	 * Fetches the journal details on a worker thread and, back on the UI thread, launches the reader
	 * with the page range taken from them; a fetch that fails gives no pages and is told as such.
	 */
	private void openPicBook(final String dxid) {
		new Thread() {
			public void run() {
				String url = String.format(JOURNAL_INFO_REQUEST_URL, dxid);
				// Adds a unit id and the enc value from JsonParser to the formatted request URL.
				url = url + "&unitid=4965&enc=" + JsonParser.getJouralEnc(null, null);
				final JournalDetailInfo jourInfo = JsonParser.getJourDetailInfo(url);
				// Posting to the handler moves the Intent and the toast onto the thread that
				// created the handler, the activity's UI thread.
				handler.post(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setAction("com.zenrolio.reader.ReaderEx");
						ArrayList<Integer> pageNums = jourInfo.getPageNums();
						if (pageNums.isEmpty()) {
							Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("title", jourInfo.getKname());
						bundle.putSerializable("pageNums", pageNums);
						bundle.putInt("fromType", 3);

						PathResponse resData = new PathResponse();
						resData.setSSId(jourInfo.getSsnum());
						// Page count is last page minus first page plus one. For example, pageNums 5..20 gives 16.
						int pageCount = pageNums.get(pageNums.size() - 1)
								- pageNums.get(0) + 1;
						resData.setPages(pageCount);
						// Keys 1 to 9 are zeroed and key 6 then gets the page count; with
						// pageCount 16 the map holds 0 everywhere except 6 → 16.
						for (int i = 1; i <= 9; i++) {
							resData.pageInfo.put(i, 0);
						}
						resData.pageInfo.put(6, pageCount);

						bundle.putSerializable("resdata", resData);
						// The reader starts at the first listed page number, not at 1.
						bundle.putInt("startPage", pageNums.get(0));
						intent.putExtras(bundle);

						((Activity) MainActivity.context).startActivity(intent);
					}
				});
			}
		}.start();
	}

	private String getDownloadUrl(String url) {
		// 请求下载书籍的Url,需要对于coverurl=(封面图片链接)做gb2312编码
		String lastParam = "coverurl=";
		int index = url.lastIndexOf(lastParam);
		if (index >= 0) {
			int len = url.length();
			String s1 = url.substring(0, index + lastParam.length());
			String s2 = url.substring(index + lastParam.length(), len);
			StringBuffer sb = new StringBuffer(s1);
			String encoded = null;
			try {
				encoded = URLEncoder.encode(s2, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append(encoded);
			url = sb.toString();
		}
		return url;
	}

	public void loadurl(final WebView view, final String url) {
		Log.i(TAG, "url=" + url);
		view.loadUrl(url);
	}

	/**
	 * Shows the progress dialog, fetches the URL on a worker thread and sorts the reply by
	 * substring: "成功" means success, and it is checked first; "咨询过一次" means already requested; a
	 * null reply or anything else means failure. The message text goes to the handler as msg.obj.
	 */
	public void transmitDocument(final String url) {
		progressDlg.setMessage("正在进行文献传递…");
		progressDlg.show();
		new Thread() {
			public void run() {
				String response = NetUtil.getString(url);
				if (response != null && response.contains("成功")) {
					handler.obtainMessage(TRANSMIT_OK,
							"咨询提交成功！我们会在2小时内把处理结果发送到您的邮箱内。").sendToTarget();
				} else if (response != null && response.contains("咨询过一次")) {
					handler.obtainMessage(TRANSMIT_ERROR, "此记录您已咨询过一次！")
							.sendToTarget();
				} else {
					handler.obtainMessage(TRANSMIT_ERROR, "咨询提交失败！")
							.sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The transmit controls are looked up inside transView, so transView has to be found first.
	 */
	private void injectViews() {
		this.btnBackward = (Button) findViewById(R.id.btnWebBack);
		this.btnForward = (Button) findViewById(R.id.btnWebForward);
		this.btnRefresh = (Button) findViewById(R.id.btnWebRefresh);

		this.pbWait = (ProgressBar) findViewById(R.id.pbWebViewerWait);
		this.wvContent = (WebView) findViewById(R.id.wvContent);
		this.tvTitle = (TextView) findViewById(R.id.tvWebRecommend);

		this.transView = findViewById(R.id.transmitInfo);
		this.etStartPageNum = (EditText) transView
				.findViewById(R.id.etStartPage);
		this.etEndPageNum = (EditText) transView.findViewById(R.id.etEndPage);
		this.btnSubmit = (Button) transView.findViewById(R.id.btnSubmit);
		this.btnCancel = (Button) transView.findViewById(R.id.btnCancel);
		this.btnSwitch = (Button) transView.findViewById(R.id.btnSwitch);
		this.tvPageNumNotice = (TextView) transView
				.findViewById(R.id.tvPageNumNotice);
	}

	/**
	 * Values of msg.what that the handler understands; the text to show travels in msg.obj.
	 */
	protected final static int TRANSMIT_OK = 0;
	protected final static int TRANSMIT_ERROR = 1;

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String errorMsg = (String) (msg.obj);
			switch (msg.what) {
			case TRANSMIT_OK:
				progressDlg.dismiss();
				Toast.makeText(WebViewer.this, errorMsg, Toast.LENGTH_SHORT)
						.show();
				transmitDlgOut();
				break;
			case TRANSMIT_ERROR:
				progressDlg.dismiss();
				Toast.makeText(WebViewer.this, errorMsg, Toast.LENGTH_SHORT)
						.show();
				transmitDlgOut();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returning true on every link stops the WebView from navigating by itself; pages change only
	 * through loadurl in onOverridUrlLoading.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			onOverridUrlLoading(view, url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (pbWait != null) {
				pbWait.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (pbWait != null) {
				pbWait.setVisibility(View.GONE);
			}
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Returning true tells the WebView that this dialog handles the alert; the script waits
		 * until result.confirm is called, and the dialog cannot be cancelled, so OK is the only
		 * way out.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(context).setTitle("JavaScript Dialog")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
			return true;
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			super.onConsoleMessage(message, lineNumber, sourceID);
		}

		/**
		 * OK reports true to the script through confirm; the negative button reports false through
		 * cancel.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(context).setTitle("JavaScript Dialog")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							}).setCancelable(false).create().show();
			return true;
		}
	}

	/**
	 * A single listener serves all six buttons and chooses the action by view id.
	 */
	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnWebBack: {
				onBackBtnPressed();
				break;
			}
			case R.id.btnWebForward: {
				gotoForward();
				break;
			}
			case R.id.btnWebRefresh: {
				onRefreshBtnPressed();
				break;
			}
			case R.id.btnCancel: {
				onCancelBtnClick();
				break;
			}
			case R.id.btnSwitch: {
				onSwitchBtnClick();
				break;
			}
			case R.id.btnSubmit: {
				onSubmitBtnClick();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Set by showTransmitDlg and read by onSubmitBtnClick.
	 */
	protected String transmitUrl;

	/**
	 * Added to transmitUrl on submit, e.g. start "3", end "10" with the switch on gives
	 * "&page0=3&page1=10&fbf.mulutag=1".
	 */
	protected String pagesParam = "&page0=%s&page1=%s&fbf.mulutag=%d";

	/**
	 * Both fields must be filled, end minus start must lie between 1 and 50, and when pageNum is
	 * known both pages must not exceed it. For example 3 to 60 is rejected (57 > 50), 5 to 5 is
	 * rejected (0 < 1), and 3 to 10 with allpages 8 is rejected because 10 > 8.
	 */
	private void onSubmitBtnClick() {
		String startPage = etStartPageNum.getText().toString();
		String endPage = etEndPageNum.getText().toString();
		if (!startPage.equals("") && !endPage.equals("")) {
			int start = Integer.parseInt(startPage);
			int end = Integer.parseInt(endPage);
			if (end - start > 50) {
				Toast.makeText(this, "传递页数不能大于50", Toast.LENGTH_SHORT).show();
			} else if (end - start < 1) {
				Toast.makeText(this, "传递页数不能小于1", Toast.LENGTH_SHORT).show();
			} else if (pageNum == null
					|| (start <= Integer.parseInt(pageNum) && end <= Integer
							.parseInt(pageNum))) {
				transmitDocument(transmitUrl
						+ String.format(pagesParam, startPage, endPage,
								(switchOn ? 1 : 0)));
			} else {
				Toast.makeText(this,
						String.format("页码无效，本书共有%d页", Integer.parseInt(pageNum)),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请输入起始页和结束页", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dismisses the dialog and slides the panel out; switchOn stays as it was.
	 */
	private void onCancelBtnClick() {
		progressDlg.dismiss();
		transmitDlgOut();
	}

	/**
	 * Flips the flag and its picture; the flag is read only on submit.
	 */
	private void onSwitchBtnClick() {
		switchOn = !switchOn;
		if (switchOn) {
			btnSwitch.setBackgroundResource(R.drawable.switch_on);
		} else {
			btnSwitch.setBackgroundResource(R.drawable.switch_off);
		}
	}

	/**
	 * Returns null when the URL cannot be parsed, so callers must allow for null, as getParam
	 * does.
	 */
	private List<NameValuePair> parseUrl(String url) {
		List<NameValuePair> params = null;
		try {
			URI uri = new URI(url);
			params = URLEncodedUtils.parse(uri, "utf-8");

		} catch (URISyntaxException e) {
			Log.e(TAG, "", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "", e);
		}
		return params;
	}

	/**
	 * Reads the params field, so it must come after that field has been set from the transmit URL.
	 */
	private String getPageNum() {
		return getParam(params, "allpages");
	}

	/**
	 * Returns the value of the first pair with this name, or null when the name is absent.
	 */
	private String getParam(List<NameValuePair> params, String name) {
		// 链接解析失败时没有参数
		if (params == null) {
			return null;
		}
		for (NameValuePair param : params) {
			if (param.getName().equals(name)) {
				return param.getValue();
			}
		}
		return null;
	}

	/**
	 * Hides the panel at once without animation, then goes back in the page history. At the first
	 * page it asks the parent host to go back, or performs the default back action when there is
	 * no parent.
	 */
	protected void onBackBtnPressed() {
		if (transView.getVisibility() == View.VISIBLE) {
			transView.setVisibility(View.GONE);
		}
		if (wvContent.canGoBack()) {
			wvContent.goBack();
		} else {
			if (getParent() != null) {
				((IHostActivity) getParent()).back();
			} else {
				super.onBackPressed();
			}
		}
	}

	public void onRefreshBtnPressed() {
		wvContent.reload();
	}

	private void gotoForward() {
		if (wvContent.canGoForward()) {
			wvContent.goForward();
		}
	}

	/**
	 * When the panel is open, system back only slides it out; otherwise it acts like the toolbar
	 * back button.
	 */
	@Override
	public void onBackPressed() {
		if (transView.getVisibility() == View.VISIBLE) {
			transmitDlgOut();
		} else {
			onBackBtnPressed();
		}
	}

	/**
	 * pauseTimers is not tied to this view; it pauses JavaScript timers of every WebView in the
	 * process until resumeTimers runs in onResume. While paused, the activity shows the blank
	 * view.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 支持Webview的 windows.setTimout等js的setTimeout,Interval
		wvContent.pauseTimers();
		callHiddenWebViewMethod("onPause");
		if (blankView == null)
			blankView = new FrameLayout(this);

		setContentView(blankView);

		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 支持Webview的 windows.setTimout等js的setTimeout,Interval
		wvContent.resumeTimers();
		callHiddenWebViewMethod("onResume");
		setContentView(contentView);

		StatWrapper.onResume(this);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it on wvContent; a missing
	 * method or a failed call is only logged, so pausing and resuming go on either way.
	 */
	private void callHiddenWebViewMethod(String name) {
		if (wvContent != null)

		{
			try {

				Method method = WebView.class.getMethod(name);
				method.invoke(wvContent);

			} catch (NoSuchMethodException e) {

				Log.i("No such method: " + name, e.toString());

			} catch (IllegalAccessException e) {

				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {

				Log.d("Invocation Target Exception: " + name, e.toString());
			}

		}
	}
}
