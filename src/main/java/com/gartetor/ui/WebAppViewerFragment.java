/*
 * Hosts a WebView-based web app inside a fragment and lets the page drive native features through
 * a JavaScript bridge. The parameters arrive in the fragment arguments, and onCreateView builds
 * the WebClient. onActivityCreated then loads the URL or HTML and sets up the title bar. Pages
 * send named notifications through postNotification; these are moved onto the UI thread and
 * dispatched by dealNotification to scanning, speech input, navigation, book download, sharing and
 * video playback. Results from launched activities return through onActivityResult, keyed by the
 * request codes, and replies reach the page as jsBridge.trigger calls built by postWebMessage.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.util.AlertDialogUtil;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.share.ShareListener;
import com.elnoren.share.SharePopupWindow;
import com.elnoren.share.document.ShareBean;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.video.util.L;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.WebViewerParams;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.rss.RssImageActivity;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringHelper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.weixin.WxClientApi;
import com.gartetor.widget.CustomerDialog;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.google.zxing.client.android.CaptureActivity2;
import com.superlib.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppViewerFragment extends DefaultFragment
{

	protected static final String TAG = WebAppViewerFragment.class.getSimpleName();

	/**
	 * Created in onCreateView before any other method touches it; every page load, script call and
	 * history step goes through it.
	 */
	protected WebClient webClient;

	protected BookDownloadProvider bookDownloadProvider;

	protected View vTitleBar;
	protected Button btnBack; 				// 返回按钮
	protected TextView tvTitle; 			// 标题
	protected ImageView ivTitle; 			// 标题图
	protected ImageButton ibtnWebHome;

	protected WebViewerParams webViewerParams;				// 打开网页的参数
	/**
	 * Overwritten on each CLIENT_SHARE_ITEM request; the share popup and showToWenXin read it only
	 * when used, so they always see the latest request.
	 */
	protected WebViewerParams shareParams;		// 分享网页的参数
	
	/**
	 * Kept so that checkLogin can skip opening a new prompt while one is still on screen.
	 */
	protected Dialog dlg; 					// 弹出框
	
	protected String title;
	protected SharePopupWindow sharePopup;
	
	/**
	 * Name under which JsInterfaceBridge is exposed to page scripts, which call it as
	 * androidjsbridge.postNotification(name, value).
	 */
	public static final String ANDROID_JS_BRIDGE = "androidjsbridge";
	/**
	 * URLs with this scheme are signals from the page and are never loaded; WebAppClientCallback
	 * consumes them.
	 */
	public static final String JSBRIDGE_PROTOCOL = "jsbridge://";
	public static final String JSBRIDGE_READY = "NotificationReady";
	
	public static final String CLIENT_BARCODE_SCANNER = "CLIENT_BARCODE_SCANNER";//客户端启动扫码
	public static final String CLIENT_SPEECH_RECOGNIZER = "CLIENT_SPEECH_RECOGNIZER";//客户端启动语音识别
	public static final String CLIENT_EXIT_WEBAPP = "CLIENT_EXIT_WEBAPP";//客户端关闭网页
	public static final String CLIENT_OPEN_URL = "CLIENT_OPEN_URL";//客户端做网页跳转
	public static final String CLIENT_DOWNLOAD_BOOK = "CLIENT_DOWNLOAD_BOOK";//客户端图书下载
	public static final String CLIENT_CUSTOM_MENU = "CLIENT_CUSTOM_MENU";//客户端自定义菜单
	public static final String CLIENT_LOGIN_STATUS = "CLIENT_LOGIN_STATUS";//客户端登录状态
	public static final String CLIENT_SHARE_ITEM = "CLIENT_SHARE_ITEM";//客户端分享
	public static final String CLIENT_BOOKS_ON_SHELF = "CLIENT_BOOKS_ON_SHELF";//网页判断是不是已在书架
	
	public static final String CLIENT_AUDIO_PLAYER  = "CLIENT_AUDIO_PLAYER";//客户端播放录音
	public static final String CLIENT_VIDEO_PLAYER = "CLIENT_VIDEO_PLAYER";//客户端播放录像
	
	/**
	 * Request codes given to startActivityForResult; onActivityResult tells results apart by them,
	 * so each value must stay distinct.
	 */
	public static final int CAPTURE_REQUEST_CODE = 1;//扫二维码
	public static final int SPEECH_REQUEST_CODE = 2;//语音识别
	public static final int LOGIN_REQUEST_CODE = 3;//登录
	public static final int PATH_REQUEST_CODE = 4;//获取图书协议
	public static final int FILECHOOSER_RESULTCODE = 12;//WEBVIEW 拍照
	
	@Inject
	public SharedPreferences preferences;
	@Inject
	protected IShelfDao shelfDao;
	@Inject
	@Named("uniqueId")
	public String uniqueId;
	
	/**
	 * Created on the first WeChat share and reused for later ones.
	 */
	protected WxClientApi mClientApi = null;
	/**
	 * Its own response callback is empty: path results are handled in onActivityResult under
	 * PATH_REQUEST_CODE, and only failed results are passed to it.
	 */
	protected AsynPathRequestHelper pathRequestHelper;
	
	/**
	 * Runs after onCreateView, so webClient and the title views already exist. initView, which
	 * also installs the back button listener, only runs when the arguments carried parameters.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		webViewerParams = (WebViewerParams) getArguments().get("webViewerParams");
		if (webViewerParams != null)
		{
			webClient.setScaleable(webViewerParams.isScalability());

			// A URL of only spaces counts as missing, so the inline HTML is tried instead; a
			// non-blank URL always wins over HTML.
			if (webViewerParams.getUrl() != null && !webViewerParams.getUrl().trim().equals(""))
			{
				openUrl(webViewerParams);
			}
			else if (webViewerParams.getHtml() != null)
			{
				loadHtml(webViewerParams.getHtml());
			}

			// 设置title
			title = webViewerParams.getTitle();
			if (title != null)
			{
				tvTitle.setText(title);
			}

			// 初始化控件
			initView();
		}
		
		// Created here and released in onDestroy; book downloads and cover fetches from this
		// screen all go through it.
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(getActivity());
		
		pathRequestHelper = new AsynPathRequestHelper() {
			
			@Override
			protected void proccesPathResponse(String bookProtocal, PathResponse resData) {

			}
		}.setContext(getActivity());
	}
	
	/**
	 * Builds the fragment with its parameters stored under the argument key that onActivityCreated
	 * reads back.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams){
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        initFragment(fragment, webViewerParams);
        return fragment;
    }
	
	/**
	 * The key webViewerParams must match the one read in onActivityCreated; subclasses can reuse
	 * this to fill their own fragments.
	 */
	protected static void initFragment(Fragment fragment, WebViewerParams webViewerParams){
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", webViewerParams);
        fragment.setArguments(args);
    }
	
	/**
	 * 显示客户端工具栏
	 */
	public void showClientTool(boolean show)
	{
		// The choice is written back into webViewerParams so that useClientTool reports the
		// current state; webViewerParams must be non-null.
		if (show == true)
		{
			vTitleBar.setVisibility(View.VISIBLE);
			webViewerParams.setUseClientTool(1);
		}
		else
		{
			vTitleBar.setVisibility(View.GONE);
			webViewerParams.setUseClientTool(0);
		}
	}
	
	/**
	 * 是否使用客户端工具栏
	 */
	public boolean useClientTool()
	{
		return webViewerParams.getUseClientTool() == 1;
	}
	
	/**
	 * 显示WEB首页按钮
	 */
	public void showWebHomeBtn(boolean show)
	{
		// ibtnWebHome is only looked up in initView when the home button was enabled at start, so
		// this relies on that having happened.
		if (show == true)
		{
			ibtnWebHome.setVisibility(View.VISIBLE);
			webViewerParams.setShowWebHomeBtn(1);
		}
		else
		{
			ibtnWebHome.setVisibility(View.GONE);
			webViewerParams.setShowWebHomeBtn(0);
		}
	}
	
	public boolean isShowWebHomeBtn()
	{
		return webViewerParams.getShowWebHomeBtn() == 1;
	}
	
	/**
	 * WebClient is built first because setWebClient attaches the bridge and the callback to it;
	 * the views found by injectViews are used later in onActivityCreated.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getContentLayout(), container, false);
		webClient = new WebClient(getActivity(), view);
		injectViews(view);
		setWebClient();
		return view;
	}

	protected int getContentLayout()
	{
		return R.layout.titled_webview_gccx;
	}

	protected void injectViews(View view)
	{
		// The layout's done button is always hidden, and the back button is always shown.
		view.findViewById(R.id.btnDone).setVisibility(View.GONE);
		vTitleBar = view.findViewById(R.id.title);
		tvTitle = (TextView) vTitleBar.findViewById(R.id.tvTitle);
		ivTitle = (ImageView) vTitleBar.findViewById(R.id.ivTitle);
		btnBack = (Button) vTitleBar.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
	}
	
	protected void initView()
	{
		// A value of 1 shows the bar; any other value hides it. The home button below follows the
		// same rule.
		final boolean isShowTitleBar = webViewerParams.getUseClientTool() == 1 ? true : false;
		// 显示工具栏与否
		if (isShowTitleBar)
		{
			vTitleBar.setVisibility(View.VISIBLE);
		}
		else
		{
			vTitleBar.setVisibility(View.GONE);
		}
		
		final boolean isShowHomeBtn = webViewerParams.getShowWebHomeBtn() == 1 ? true : false;
		// 显示WEB首页按钮
		if (isShowHomeBtn)
		{
			// Only looked up when enabled; otherwise ibtnWebHome stays null.
			ibtnWebHome = (ImageButton)findViewById(R.id.ibtnWebHome);
			ibtnWebHome.setVisibility(View.VISIBLE);
			ibtnWebHome.setImageResource(R.drawable.ibtn_web_home);
			ibtnWebHome.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					webClient.goBackToHome();
				}
			});
		}
		
		initListener();
	}

	protected void initListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Steps back through web history first and only leaves the screen when there is no
				// history left.
				if (canGoBack()) {
					onBackPressed();
				} else {
					getActivity().onBackPressed();
				}
			}
		});
	}

	public void setWebClient(){
	    // Registers the bridge object under ANDROID_JS_BRIDGE and routes page events to
	    // WebAppClientCallback; this runs in onCreateView, before onActivityCreated loads
	    // anything.
	    webClient.addJavascriptInterface(new JsInterfaceBridge(), ANDROID_JS_BRIDGE);
	    webClient.setWebClientCallback(new WebAppClientCallback());
	}

	/**
	 * Decides what happens to each link the page tries to follow, and forwards page-finished
	 * events to onPageLoadingFinished so that subclasses can react.
	 */
	public class WebAppClientCallback extends WebClientCallback {
		
		public void onOverridUrlLoading(WebView webView, String url)
		{
			// Bridge URLs are consumed here. Only the ready signal gets a reply, which tells the
			// page's jsBridge that it runs on android; any other bridge URL is dropped.
			if (url.startsWith(JSBRIDGE_PROTOCOL))
			{
                if (url.contains(JSBRIDGE_READY))
                {
                    webView.loadUrl("javascript:jsBridge.setDevice('android')");
                }
			}
			else if (url.startsWith("tel:"))
			{
				startPhoneCall(url);
            }
			else if (url.startsWith("imgclick")) {
				openWebImage(url);
			}
			else
			{
				// All other links, including external sites, stay inside this WebView.
				webView.loadUrl(url);
			}
		}
		
		public void onPageFinished(WebView view, String url) {
			onPageLoadingFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			L.e("received error errorCode=%d, decripiton=%s, failingUrl=%s", errorCode, description, failingUrl);
		}
		
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			L.e("received SSL erroe : " + error);
		}
	}
	
	/**
	 * Exposed to page scripts. The WebView calls its annotated method on a background thread, so
	 * the work is posted to the UI thread before views or activities are touched.
	 */
	public class JsInterfaceBridge
	{
		@JavascriptInterface
		public void postNotification(String name, String value)
		{
			getActivity().runOnUiThread(new DealNotificationRunnable(name, value));
		}
	}
	
	/**
	 * Carries one notification's name and value from the bridge thread to dealNotification on the
	 * UI thread.
	 */
	class DealNotificationRunnable implements Runnable
	{
		protected String name;
		protected String value;
		
		public DealNotificationRunnable(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		@Override
		public void run()
		{
			dealNotification(name, value);
		}
	}

    /**
     * The download provider is released first. The WebView is hidden at once but destroyed only
     * after the zoom controls timeout plus 200 ms, which gives any zoom controls still on screen
     * time to go away.
     */
    @Override
    public void onDestroy() {
        if (bookDownloadProvider != null) {
            bookDownloadProvider.destroy();
        }
        if (webClient != null) {
            final WebView wv = webClient.getWebView();
            if (wv != null) {
                wv.setVisibility(View.GONE);
                long timeout = ViewConfiguration.getZoomControlsTimeout();
                wv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (wv != null) {
                            wv.destroy();
                        }
                    }
                }, timeout + 200);
            }
        }
        super.onDestroy();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Answers the page's pending file upload. The callback is always answered, with null when
		// nothing was picked, and is then cleared so that the next chooser request starts fresh.
		if( requestCode==FILECHOOSER_RESULTCODE ) // 拍照
		{
		        ValueCallback<Uri> mUploadMessage = webClient.getUploadMessage();
		        if (null == mUploadMessage)
		                return;
                // A picked file comes back as the intent's data; a cancelled or failed chooser
                // gives null.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                        : data.getData();
                // An OK result with no intent means the camera wrote its photo to the path
                // WebClient chose, so that file is used if it exists and the media scanner is told
                // about it. Without a stored path the existence check fails and the result stays
                // null.
                if( result == null && data == null && resultCode == Activity.RESULT_OK)
                {
                        File cameraFile = new File(webClient
                                .getCameraFilePath() == null ? ""
                                : webClient.getCameraFilePath());
                        if (cameraFile.exists()) {
                                result = Uri.fromFile(cameraFile);
                                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));// 更新
                        }
                }

                L.i(TAG,
                        "path:" + webClient.getCameraFilePath() + ", " + result);
                mUploadMessage.onReceiveValue(result);
                webClient.setUploadMessage(null);
		}
		else if (requestCode == CAPTURE_REQUEST_CODE)//扫码
		{
			// 扫码
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				// The scanned code reaches the page as {'message':"<code>"} under
				// CLIENT_BARCODE_SCANNER.
				String isbn = data.getStringExtra("CaptureIsbn");
				postBaseWebMessage(CLIENT_BARCODE_SCANNER, isbn);
			}
		}
		else if (requestCode == SPEECH_REQUEST_CODE)
		{
			// 语音识别
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				String result = data.getStringExtra("result");
				postBaseWebMessage(CLIENT_SPEECH_RECOGNIZER, result);
			}
		}
		else if (requestCode == LOGIN_REQUEST_CODE)
		{
			// 暂不实现
		}
		else if (requestCode == PATH_REQUEST_CODE)
		{
			// A cancelled or failed path request is handed to pathRequestHelper.sendEmptyMessage
			// with the result code.
			if (resultCode != Activity.RESULT_OK)
			{
				pathRequestHelper.sendEmptyMessage(resultCode);
			}
			else if (resultCode == Activity.RESULT_OK)
			{
				// usestyle defaults to -1. Only 2, an add-to-shelf request, stores the book and
				// offers to open the shelf; every other style is ignored here.
				int usestyle = data.getIntExtra("usestyle", -1);
				PathResponse resData = (PathResponse) data.getSerializableExtra("response");
				String bookProtocal = data.getStringExtra("bookProtocal");
				if (usestyle ==2) //添加到书架
				{
					boolean res = proccesPathResponse0(resData, bookProtocal);
					if (res)
					{
						showBookShelfDialog(R.string.already_add_to_bookshelf);
					}
				}
			}
		}
	}
	
	/**
	 * Wraps a single value under the key message. For example,
	 * postBaseWebMessage(CLIENT_SPEECH_RECOGNIZER, "hello") runs
	 * jsBridge.trigger('CLIENT_SPEECH_RECOGNIZER', {'message':"hello"}).
	 */
	public void postBaseWebMessage(String name, String message)
	{
		postWebMessage(name, "message", message);
	}
	
	/**
	 * Only the value is JSON-quoted; the key is inserted as it is, and a null value becomes the
	 * quoted string "null".
	 */
	public void postWebMessage(String name, String parmName, String parmValue)
	{
		// 转义参数值，避免注入脚本
		String jsonStr = String.format("{'%s':%s}", parmName, JSONObject.quote(String.valueOf(parmValue)));
		postWebMessage(name, jsonStr);
	}
	
	public void postWebMessage(String name, JSONObject jsonObject)
	{
		postWebMessage(name, jsonObject.toString());
	}
	
	/**
	 * jsonStr is inserted as a raw script expression and name is placed inside single quotes, so
	 * callers must pass a valid JavaScript object literal and a plain event name.
	 */
	public void postWebMessage(String name, String jsonStr)
	{
		String jsCode = String.format("jsBridge.trigger('%s', %s)", name, jsonStr);
		webClient.executeJavaScript(jsCode);
	}

	/**
	 * Runs on the UI thread through DealNotificationRunnable. Names are matched exactly and must
	 * be non-null; unknown names are ignored, and most branches expect value to be a JSON string.
	 */
	public void dealNotification(String name, String value)
	{
		if (name.equals(CLIENT_BARCODE_SCANNER))
		{
			openScanner();
		}
		else if (name.equals(CLIENT_SPEECH_RECOGNIZER))
		{
			openSpeechRecognizer();
		}
		else if (name.equals(CLIENT_EXIT_WEBAPP))
		{
			// Closes the whole host activity, not just this fragment.
			getActivity().finish();
		}
		else if (name.equals(CLIENT_OPEN_URL))
		{
			openUrl(value);
		}
		else if (name.equals(CLIENT_DOWNLOAD_BOOK))
		{
			boolean res = openDownloadBook(value);
			if (res)
			{
				showBookShelfDialog(R.string.already_add_to_bookshelf);
			}
		}
		else if (name.equals(CLIENT_CUSTOM_MENU))
		{
			showClientCustomMenu(value);
		}
		else if (CLIENT_LOGIN_STATUS.equals(name)) {
			// Only LOGIN_ONLINE counts as logged in. The reply is {'status':"1"} or
			// {'status':"0"}, so the page receives a quoted string, not a number.
			final boolean isLogin = SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.LOGIN_ONLINE;
			postWebMessage(CLIENT_LOGIN_STATUS, "status", (isLogin ? 1 : 0) + "");
		}
		else if (name.equals(CLIENT_SHARE_ITEM)) { // 分享
			toShare(value);
		}
		else if (name.equals(CLIENT_BOOKS_ON_SHELF))
		{
			// Replies with every shelf ssid, for example {"ids":["12","34"]}, so the page can mark
			// books that are already on the shelf.
			JSONObject jsonObj = getBookIdsOnShelfInJson();
			postWebMessage(CLIENT_BOOKS_ON_SHELF, jsonObj);
		}
		else if (name.equals(CLIENT_VIDEO_PLAYER)) {
			openVideoPlayer(value);
		}
	}
	
	/**
	 * 分享
	 */
	protected void toShare(String value) {
		/**
		 * 显示微信分享
		 */
		if (!TextUtils.isEmpty(value)) {
			// Each request replaces the earlier parameters. The popup is created once and its
			// getShareBean reads shareParams each time, so every showing shares the latest
			// request. An empty value does nothing.
			shareParams = JsonParser.parseWebViewShareParams(value);
			if (sharePopup == null) {
				sharePopup = new SharePopupWindow(getActivity(), new ShareListener() {
					
					@Override
					public boolean shareByYixin() {
						return false;
					}
					@Override
					public boolean shareByWeixinFriends() {
						return showToWenXin(true, true);
					}
					@Override
					public boolean shareByWeixinFriend() {
						return showToWenXin(true, false);
					}
					
					@Override
					public ShareBean getShareBean() {
						ShareBean shareBean = new ShareBean();
						shareBean.setType(5);
						shareBean.setUrl(shareParams.getUrl());
	                    shareBean.setSubject(shareParams.getTitle());
	                    shareBean.setContent(shareParams.getContent());
	                    shareBean.setImgPath(shareParams.getImgUrl());
						return shareBean;
					}
				});
			}
			sharePopup.show();
		}
	}
	
	/**
	 * 微信分享
	 */
	protected boolean showToWenXin(boolean isAppInfo, boolean isFriends){
		// Returns true when a send was started or there was nothing to share, and false when
		// isAppInfo is false. The thumbnail is fetched off the UI thread, and the send is posted
		// back to the main looper.
		boolean res = true;
		if (shareParams == null) {
			return res;
		}else {
			if (isAppInfo) {
				if(mClientApi == null) {
					mClientApi = WxClientApi.getInstance(getActivity().getApplicationContext());
				}
				// Copied into final locals so the background work keeps this request even if
				// shareParams is replaced in the meantime.
				final WebViewerParams params = shareParams;
				final WxClientApi clientApi = mClientApi;
				final boolean friends = isFriends;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = null;
						Bitmap scaledBitmap = null;
						// An invalid image URL or a failed download leaves the thumbnail null, and
						// the page is still sent without one.
						if (StringHelper.isValidateUrl(params.getImgUrl())) {
							try {
								bitmap = BitmapFactory.decodeStream(new URL(params.getImgUrl()).openStream());
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (bitmap != null) {
								// The full image is only needed to make a 50 by 50 thumbnail, so
								// it is recycled right away.
								scaledBitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
								bitmap.recycle();
							}
						}
						final Bitmap thumb = scaledBitmap;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								clientApi.sendWebPage(params.getUrl(), params.getTitle(), thumb, params.getContent(), friends);
							}
						});
					}
				}).start();
			}else {
				res = false;
			}
		}
		return res;
		
	}

	/**
	 * 显示图片标题
	 */
	public void showImageTitle(Drawable img_title, int img_id)
	{
		// img_id is passed to setVisibility, so callers give a View visibility constant such as
		// View.VISIBLE, not a resource id.
		tvTitle.setVisibility(View.GONE);
		ivTitle.setImageDrawable(img_title);
		ivTitle.setVisibility(img_id);
	}

	/**
	 * 自定义客户端菜单
	 */
	public void showClientCustomMenu(String value)
	{
	}

	/**
	 * 启动项目语音识别
	 */
	public void openSpeechRecognizer()
	{
		// The recognized text returns under SPEECH_REQUEST_CODE and is forwarded to the page by
		// onActivityResult.
		Intent intent = new Intent(getActivity(), SpeechActivity.class);

		startActivityForResult(intent, SPEECH_REQUEST_CODE);
	}
	
	/**
	 * 启动项目扫描
	 */
	public void openScanner()
	{
		Intent intent = new Intent(getActivity(), CaptureActivity2.class);
		
		// The result comes back under CAPTURE_REQUEST_CODE, with the code in the CaptureIsbn
		// extra.
		intent.putExtra("use_defualt_isbn_activity", true);

		startActivityForResult(intent, CAPTURE_REQUEST_CODE);
		// 设置切换动画
		getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
	}
	
	/**
	 * 解析json字符串并打开网址
	 */
	public void openUrl(String jsonString)
	{

		// Empty input, or JSON that yields no parameters, is ignored. When checkLogin is 1, the
		// page opens only if checkLogin succeeds; otherwise the user is prompted and the page has
		// to ask again after logging in.
		if (TextUtils.isEmpty(jsonString))
		{
			return;
		}
		
    	WebViewerParams webViewerParams = JsonParser.parseWebViewParams(jsonString);
    	if (webViewerParams != null)
    	{
    		if (webViewerParams.getCheckLogin() == 1)
    		{
    			if (checkLogin() == true)
    			{
    				openUrl(webViewerParams);
    			}
    		}
    		else
    		{
    			openUrl(webViewerParams);
    		}
    	}	
	}

	/**
	 * 加载网页代码
	 */
	public void loadHtml(String data)
	{
		// A null body loads as an empty page. Without a base URL, relative links have nothing to
		// resolve against; loadHtmlWithBaseUrl covers that case.
		if (data == null)
		{
			data = "";
		}
		webClient.getWebView().loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}
	
	/**
	 * 加载网页代码
	 */
	public void loadHtmlWithBaseUrl(String baseUrl, String data)
	{
		if (data == null)
		{
			data = "";
		}
		webClient.getWebView().loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
	}

	/**
	 * 打开网页
	 */
	public void openUrl(WebViewerParams params)
	{
		// loadType 0 loads here, 1 opens a new screen and 2 hands the URL to an external browser;
		// any other value, or an empty URL, does nothing.
		if (TextUtils.isEmpty(params.getUrl()))
		{
			return;
		}
		
		if (params.getLoadType() == 0) // 本页面打开
		{
			openUrlSelf(params.getUrl());
		}
		else if (params.getLoadType() == 1) // 新开页面
		{
			openNewWebPage(params.getUrl(), params.getTitle());
		}
		else if (params.getLoadType() == 2) // 外部浏览器打开
		{
			openWebBrowser(params.getUrl());
		}
	}

	/**
	 * 打开自身网页
	 */
	public void openUrlSelf(String url)
	{
		webClient.loadUrl(url);
	}

	/**
	 * 打开新的网页
	 */
	public void openNewWebPage(String url, String title)
	{
		// When the current parameters carry a non-blank action, the new screen is started through
		// that action with fresh parameters that copy only the type, URL and title and turn the
		// client toolbar off. Otherwise the current activity class is started again. Both paths
		// also get plain title, url and useClientTool extras, where useClientTool is 1 only for a
		// non-empty title.
		Intent intent;

		// webViewerParams中action不为空，新开的页面为系统网页
		if (webViewerParams != null && webViewerParams.getAction() != null && webViewerParams.getAction().trim().length() > 0)
		{
			intent = new Intent(webViewerParams.getAction());

			WebViewerParams wvp = new WebViewerParams();
			wvp.setType(webViewerParams.getType());
			wvp.setUrl(url);
			wvp.setTitle(title);
			wvp.setUseClientTool(0);

			intent.putExtra("webViewerParams", wvp);
		}
		else
		{
			intent = new Intent(getActivity(), getActivity().getClass());
		}

		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("useClientTool", TextUtils.isEmpty(title) ? 0 : 1);
		
		startActivity(intent);
		// 设置切换动画
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	/**
	 * 打开外部浏览器
	 */
	public void openWebBrowser(String url)
	{
		// Leaves the app for whichever activity handles ACTION_VIEW on this URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
		// 设置切换动画
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

	/**
	 * Returns true only for LOGIN_ONLINE. When the user is not logged in, a login prompt appears
	 * unless one is already showing; any other mode shows the no-network toast. In both of those
	 * cases the caller must not continue.
	 */
	public boolean checkLogin()
	{

		if (SaveLoginInfo.getMode(getActivity()) == SaveLoginInfo.UNLOGIN)
		{
			if (dlg == null || !dlg.isShowing())
			{
				dlg = new CustomerDialog(getActivity()).setMessage(R.string.please_login_msg)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent intent = new Intent();

								// 如果是没有设置学校信息，则只进行学校选择,否则进行登录
								if (SaveLoginInfo.getSchoolId(getActivity()) == -1)
								{
									if (ApplicationConfig.SelectSchoolAction != null)
										intent.setAction(ApplicationConfig.SelectSchoolAction);
									else
										intent.setClass(getActivity(), SchoolDistrictActivity.class);
								}
								else
								{
									if (ApplicationConfig.LoginAction != null)
										intent.setAction(ApplicationConfig.LoginAction);
									else
										intent.setClass(getActivity(), LoginActivity.class);
								}

								// The result arrives under LOGIN_REQUEST_CODE, which
								// onActivityResult does not act on.
								startActivityForResult(intent, LOGIN_REQUEST_CODE);
								// 设置切换动画
								getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
							}
						}).setNegativeButton(R.string.no, null);
				dlg.show();
			}
			return false;
		}
		else if (SaveLoginInfo.getMode(getActivity()) != SaveLoginInfo.LOGIN_ONLINE)
		{
			ToastManager.showNoNetWorkMessage(getActivity());
			return false;
		}
		return true;
	}
	
	public boolean openDownloadBook(String jsonString)
	{
		Book book = JsonParser.parseWebBook(jsonString);
		if(book == null || book.getBookType()<0){
			return false;
		}
		if(!TextUtils.isEmpty(book.bookProtocol)&&book.bookProtocol.startsWith("book://")){
			book.bookProtocol = getDownloadUrl(book.bookProtocol);
			openPdzBook(book.bookProtocol, 0, 0);
			return true;
		}else{
			book.pdzUrl = book.bookProtocol;
			if(book!=null && !TextUtils.isEmpty(book.bookProtocol)){
			
				bookDownloadProvider.addTask(book, shelfDao, null);
				//下载封面
				bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, UtilBookFileCover.getCoverFile(book).getAbsolutePath());
				return true;
			}else{
				
				return false;
			}
		}
	}
	
	protected String getDownloadUrl(String downUrl) {
		String res = "";
		int index = downUrl.lastIndexOf("coverurl=");
		if (index != -1) {
			int length = downUrl.length();
			String beforIndex = downUrl.substring(0, index + 9);
			String afterIndex = downUrl.substring(index + 9, length);
			StringBuffer sBuffer1 = new StringBuffer(beforIndex);
			String encodedAfterIndex = null;
			try {
				encodedAfterIndex = URLEncoder.encode(afterIndex, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuffer sBuffer = sBuffer1.append(encodedAfterIndex);
			res = sBuffer.toString();
		} else {
			res = downUrl;
		}
		return res;
	}

	/**
	 * The protocol's query is parsed as GBK to get ssid and usestyle; a URI that fails to parse,
	 * or one with no ssid, returns false. usestyle 2 with an ssid already on the shelf shows an
	 * alert and returns false. Otherwise PathRequestActivity is started for PATH_REQUEST_CODE, and
	 * true is returned even when no activity could be found. pageType and pageNo are passed
	 * through unchanged.
	 */
	public boolean openPdzBook(String pdzUrl, int pageType, int pageNo)
	{
		boolean isSuccess = false;
		String ssid = null;
		int usestyle = -1;
		if (!TextUtils.isEmpty(pdzUrl))
		{
			try
			{
				List<NameValuePair> params = URLEncodedUtils.parse(new URI(pdzUrl), "gbk");
				for (NameValuePair param : params)
				{
					if (param.getName().equals("ssid"))
					{
						ssid = param.getValue();
					}
					else if (param.getName().equals("usestyle"))
					{
						usestyle = StringUtil.parseInt(param.getValue());
					}
				}
			}
			catch (Exception e)
			{
				return isSuccess;
			}

			if (!TextUtils.isEmpty(ssid))
			{
				if(usestyle ==2 && shelfDao.isExist(ssid)) //判断是否添加过
				{
					AlertDialogUtil.alert(getActivity(), "这本书已经存在!");
					return isSuccess;
				}
				else
				{
					try
					{
						Log.v("pdz", "--------"+pdzUrl);
						Intent intent = new Intent();
						// NO_HISTORY keeps the path request screen off the back stack once the
						// user leaves it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						intent.setClass(getActivity(), PathRequestActivity.class);
						intent.putExtra("bookProtocal", pdzUrl);
						intent.putExtra("readerAction", ConstantModule.ReaderExAction);
						String username = ScholarshipManager.getInstance().getUsername4BookReader();
						intent.putExtra("userName", username);
						intent.putExtra("uniqueId", uniqueId);
						intent.putExtra("page_type", pageType);
						intent.putExtra("page_no", pageNo);
						intent.putExtra("extra_user_name", username);
						intent.putExtra("extra_cloud_svr", "http://cloud.example/library_cloud");
						startActivityForResult(intent, PATH_REQUEST_CODE);
					}
					catch (ActivityNotFoundException e)
					{
					}
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Builds a shelf Book from the path response, taking the cover URL from the protocol's
	 * coverurl parameter. Returns false when the response has no PDZ URL, when the ssid is 0, or
	 * when encoding fails.
	 */
	protected boolean proccesPathResponse0(PathResponse resData, String bookProtocal)
	{
		boolean res = false;
		//TO DB
		Book book = new Book();
		book.title = resData.getBookName();
		book.author = resData.getAuthor();
		book.setSsid(resData.getSSId());
		book.publisher = resData.getPublisher();
		book.publishdate = resData.getPublishDate();
		book.pageNum = resData.getPages();
		book.cover = NetUtil.getParam(bookProtocal, "coverurl");
		book.bookProtocol = bookProtocal;
		// The media type book/epubpdg gives bookType 5; anything else, including a missing type,
		// gives 0.
		if(resData.getMediaType()!=null && resData.getMediaType().equals("book/epubpdg")){ 
			book.bookType=5;
		}else{
			book.bookType=0; 
		}
		String bookUrl = resData.getPdzUrl();
		if (bookUrl != null && book.ssid != 0)
		{
			try
			{
				int index = bookUrl.lastIndexOf('/');
				if (index > -1)
				{
					String pre = bookUrl.substring(0, index + 1);
					String post = bookUrl.substring(index + 1);
					bookUrl = pre + URLEncoder.encode(post, "utf-8");
				}
				book.pdzUrl = bookUrl;
				// The shelf category is whatever was last saved under classify in preferences, or
				// null.
				String classifyId = preferences.getString("classify", null);
				book.classify = classifyId;

				bookDownloadProvider.addTask(book, shelfDao, null);
				//下载封面
				bookDownloadProvider.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, UtilBookFileCover.getCoverFile(book).getAbsolutePath());
				
				res = true;
				
			}
			catch (IOException e)
			{
				Log.e(TAG, "", e);
			}
		}
		return res;
	}
	
	/**
	 * Lets the user open the shelf or dismiss the message; shown after a book has been queued for
	 * download.
	 */
	protected void showBookShelfDialog(int msgResId)
	{
		Context context = getActivity();
		new AlertDialog.Builder(context).setTitle(R.string.prompt)
		        .setMessage(msgResId)
		        .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {
			        	gotoBookShelf();
			        }
		        })
		        .setNegativeButton(R.string.i_know, null).create().show();

	}
	
	protected void gotoBookShelf()
	{
		Intent intent = new Intent(getActivity(), BookShelf.class);
		// CLEAR_TOP reuses a shelf screen already in the back stack and closes the screens above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// 设置切换动画，从右边进入，左边退出
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	/**
	 * ACTION_DIAL only fills in the number; the user still places the call.
	 */
	protected void startPhoneCall(String url)
	{
		Intent intent = new Intent(
				Intent.ACTION_DIAL,
				Uri.parse(url));
		
		startActivity(intent);
	}
	
	/**
	 * Empty hook called from WebAppClientCallback.onPageFinished, for subclasses to override.
	 */
	public void onPageLoadingFinished(WebView view, String url)
	{
		
	}
	
	// 播放录像
	private void openVideoPlayer(String videoListJsonString){
		// The page's JSON is passed on unparsed as videoListString; the other bundle values are
		// the same for every launch from a web app.
		Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putInt("moduleId", 6);
		bundle.putString("from", "webapp");
		bundle.putString("videoListString", videoListJsonString);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 		如果是题库栏目点击图片,则点击图片后进行预览
	 */
	protected void openWebImage(String url){
		// Does nothing when offline. Everything after the first colon is taken as the image URL,
		// so the scheme in front of it is dropped.
		if (NetUtil.checkNetwork(getActivity())) {
			int indexOf = url.indexOf(":");
			if (indexOf > -1) {
				String imgUrl = url.substring(indexOf + 1, url.length());
				Intent intent = new Intent(getActivity(), RssImageActivity.class);
				intent.putExtra("imgUrl", imgUrl);
				getActivity().startActivity(intent);
				// 设置切换动画
				getActivity().overridePendingTransition(R.anim.alpha_in, R.anim.hold);
			}
		}
	}
	
	/**
	 * A null shelf list gives an empty ids array, so the result is never a null object.
	 */
	protected JSONObject getBookIdsOnShelfInJson()
	{
		List<Book> books = shelfDao.getAllshelfbooks();
		JSONArray bookIds = new JSONArray();
		if (books != null)
		{
			for (Book book: books)
			{
				bookIds.put(String.valueOf(book.getSsid()));
			}
		}
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("ids", bookIds);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObj;
	}

    /**
     * Used by the back button to choose between stepping back in web history and leaving the
     * screen.
     */
    public boolean canGoBack(){
	    return webClient.canGoBack();
	}

	/**
	 * Steps back one page and does nothing when there is no history, so callers decide when to
	 * leave the activity.
	 */
	public void onBackPressed(){
	    if(webClient.canGoBack()){
	        webClient.goBack();
	    }
	}

    /**
     * Null when the fragment was created without parameters.
     */
    public WebViewerParams getWebViewerParams() {
        return webViewerParams;
    }
}
