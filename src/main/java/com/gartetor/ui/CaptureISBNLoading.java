/*
 * Turns one scanned code string, passed as the intent extra "CaptureIsbn", into a download or a
 * result screen. process takes one of two paths. Text holding the "BORROWMACHINE:" prefix is
 * decoded and parsed into searchResultInfo, and the book is queued for download unless it is
 * already on the shelf. Any other text is treated as an ISBN: it is searched with the saved
 * school's domain, then opened as a detail screen or a web page. Failures are posted to handler,
 * which shows a toast and sometimes finishes. isFinished, set on back or stop, makes process stop
 * before acting on its results.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.LoadingActivity;
import com.elnoren.util.Md5Util;
import com.elnoren.util.Security;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.dao.SqliteScannedRecordsDao;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.OpdsLoginInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.superlib.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CaptureISBNLoading extends LoadingActivity{
	private SqliteSchoolsDao schoolsDao;
	private SqliteScannedRecordsDao scannedRecordsDao;
	private SqliteLibraryLoginInfoDao loginInfoDao;
	private String isbn;
	private String TAG = CaptureISBNLoading.class.getSimpleName();
	/**
	 * Set true by onBackPressed and onStop; process checks it after its slow steps so a screen the
	 * user has left does not open another activity or report results.
	 */
	private boolean isFinished = false;
	/**
	 * Filled by the ISBN search parser in process; only the first entry is ever used.
	 */
	private List<BookDetailUrlInfo> urlList;
	private SearchResultInfo searchResultInfo;
	private String jsonUrl;
	/**
	 * Message codes switched on in handler; DOWNLOAD_TOUCHMACHINE and OTHER_ERROR carry their
	 * toast text in msg.obj, and ADD_TASK carries the Book.
	 */
	private static final int SEARCH_NO_RESULT = 0;
	private static final int SEARCH_NO_NETWORK = 1;	
	private static final int NETWORK_OUT_TIME = 2;
	private static final int DOWNLOAD_TOUCHMACHINE = 3;
	private static final int ADD_TASK = 4;
	private static final int OTHER_ERROR = 5;
	/**
	 * Marker for borrowing-machine codes; process cuts the scanned text at this marker and decodes
	 * what follows.
	 */
	public static final String touchMachine = "BORROWMACHINE:";
	// 通过扫描条码摇书
	private String SSID;
	@Inject
	public IShelfDao shelfDao;
	private BookDownloadProvider bookDownloadProvider;
	private BookDownloadListener bookDownloadListener;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isbn = getIntent().getStringExtra("CaptureIsbn");
		urlList = new ArrayList<BookDetailUrlInfo>();
		searchResultInfo = new SearchResultInfo();
		scannedRecordsDao = SqliteScannedRecordsDao.getInstance(getApplicationContext(), SaveLoginInfo.getUsername(getApplicationContext()));
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(CaptureISBNLoading.this);
		loading();
	}
	
	@Override
	protected int process(Intent data) {
		L.i("Capture","isbn == "+isbn);
		int i = isbn.indexOf(touchMachine);
		if(i > -1){
			// substring drops any text before the marker, so "xyzBORROWMACHINE:abc" becomes
			// "BORROWMACHINE:abc", and the replace below leaves "abc" for Decode.
			isbn = isbn.substring(i);
			Security se = new Security();
			String url = se.Decode(isbn.replace(touchMachine, ""), "DECODE_KEY_PLACEHOLDER", 0);
			L.i("Capture", "url == "+url);
			if(isFinished){
				return 0;
			}
			//判断网络是否连接
			if(!NetUtil.checkNetwork(getApplicationContext())){
				handler.obtainMessage(SEARCH_NO_NETWORK).sendToTarget();
				return 0;
			}
			// A result of 0 means nothing usable was parsed from the decoded text, so the user is
			// told no book was found.
			int result = JsonParser.parseQRCode(url, searchResultInfo);
			if(result == 0){
				handler.obtainMessage(SEARCH_NO_RESULT).sendToTarget();
				return 0;
			}	
			// The PDF URL is resolved before the SSID is built, so the shelf check and the Book
			// both use the resolved URL.
			searchResultInfo.setPdfUrl(setFormatUrl(searchResultInfo.getPdfUrl()));
			SSID = String.valueOf(Md5Util.buildSsidByUrl(searchResultInfo
					.getCoverUrl(), searchResultInfo.getPdfUrl()));
			// A book already on the shelf returns 1 with no new download. Otherwise the SSID
			// becomes the ssnum, or the MD5 of the PDF URL when ssnum is empty.
			if (!shelfDao.isExist(SSID)) {
				// 书架中是否存在该文件
				if(!StringUtil.isEmpty(searchResultInfo.getSsnum())){
					SSID = searchResultInfo.getSsnum();
				}else{
					SSID = Md5Util.strToMd5(searchResultInfo.getPdfUrl());
				}
				Book book = new Book();
				book.book_source = 3;
				book.setSsid(SSID);
				book.title = searchResultInfo.getTitle();
				book.bookProtocol = searchResultInfo.getPdfUrl();
				book.bookType = this.getBookType(searchResultInfo.getPdfUrl());
				book.cover = searchResultInfo.getCoverUrl();
				// Returns 1 only when the download was queued; a false result posts a failure
				// toast and falls through to return 0.
				boolean isBeginDownload = beginOPDSDownload(book,searchResultInfo.getPdfUrl());
				if (isBeginDownload) {
					return 1;
				} else {
					handler.obtainMessage(DOWNLOAD_TOUCHMACHINE, "下载失败").sendToTarget();
				}
			} else {
				return 1;
			}	
			return 0;
		}
		
		int schoolId = SaveLoginInfo.getSchoolId(this);
		// Without a saved school id (-1) the ISBN path gives up silently, with no toast or finish.
		if (schoolId == -1) {
			return 0;
		}
		if(schoolsDao == null){
			schoolsDao = SqliteSchoolsDao.getInstance(getApplicationContext());
		}
		// getISBN yields null for text it cannot accept; OTHER_ERROR only shows a toast, so this
		// screen stays open.
		isbn = RegexUtils.getISBN(isbn);
		if(isbn == null){
			handler.obtainMessage(OTHER_ERROR, "ISBN不合法").sendToTarget();
			return 0;
		}
		SchoolInfo school = schoolsDao.get(schoolId);
		String domain = null;
		// When the school has no domain, an empty string is used in the search URL.
		if (school != null) {
			domain = school.getDomain();
			if (domain == null)
				domain = "";
		}
		jsonUrl = String.format(WebInterfaces.ISBN_SEARCH_BASE_URL, isbn, domain);
		L.i("Capture","jsonUrl == "+jsonUrl);
		String jsonString = com.gartetor.scholarship.util.JsonParser.getISBNDetailUrl(jsonUrl, urlList, searchResultInfo);
		if(isFinished){
			return 0;
		}
		// On a hit, a titled result opens the detail screen and is recorded. Without a title, the
		// holdings URL and then the error URL are shown in a web view. With an empty list, offline
		// mode reports no network and online mode reports a timeout.
		if(urlList.size() > 0){
			BookDetailUrlInfo bookDetailUrlInfo = urlList.get(0);
			String gcUrl = bookDetailUrlInfo.getGcurl();
			L.i("Capture","馆藏URL = "+gcUrl);
			if(searchResultInfo != null && !StringUtil.isEmpty(searchResultInfo.getTitle())){
				setDetailInfo(searchResultInfo, bookDetailUrlInfo, jsonString);
				insertToScannedRecords(searchResultInfo);
			}else if(!StringUtil.isEmpty(gcUrl)){
				setWebView(gcUrl);
			}else if(!StringUtil.isEmpty(bookDetailUrlInfo.getErrorurl())){
				setWebView(bookDetailUrlInfo.getErrorurl());
			}else{
			    handler.obtainMessage(SEARCH_NO_RESULT).sendToTarget();
			    return 0;
			}
		}else if(SaveLoginInfo.getMode(this) != SaveLoginInfo.LOGIN_ONLINE){
			handler.obtainMessage(SEARCH_NO_NETWORK).sendToTarget();
			return 0;
		}else{
			handler.obtainMessage(NETWORK_OUT_TIME).sendToTarget();
			return 0;
		}
		return 0;
	}
	
	private int getBookType(String pdfUrl) {
		int bookType = -1;
		String type = null;
		if (!StringUtil.isEmpty(pdfUrl)) {
			int i = pdfUrl.lastIndexOf(".");
			if (i > -1) {
				type = pdfUrl.substring(i);
			}
		}
		if (type != null) {
			bookType = Book.getBookType(type);
		}
		if (bookType == -1) {
			bookType = 2;
		}
		return bookType;
	}
	
	/**
	 * The no-argument Handler is bound to the thread that creates the activity, so the toasts,
	 * finish and download calls below run there whatever thread posts the message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The three search failures close this screen after the toast; the error and
			// download-failure cases below only show the toast.
			case SEARCH_NO_RESULT:
				//未搜到结果
				ToastManager.showTextToast(CaptureISBNLoading.this, R.string.scan_cannot_find_book);
				finish();
				break;
			case SEARCH_NO_NETWORK:
				//无网络
				ToastManager.showNoNetWorkMessage(CaptureISBNLoading.this);
				finish();
				break;
			case NETWORK_OUT_TIME:
				//网络超时
				ToastManager.showTextToast(CaptureISBNLoading.this, R.string.no_network);
				finish();
				break;
			case OTHER_ERROR:
				ToastManager.showTextToast(CaptureISBNLoading.this, msg.obj.toString());
				break;
			case DOWNLOAD_TOUCHMACHINE: 
				ToastManager.showTextToast(CaptureISBNLoading.this, msg.obj.toString());
				break;
			case ADD_TASK:
				// 添加下载任务
				Book book = (Book) msg.obj;
				addDownloadTask(book);
				break;
			}
		}
	};
	
	private void setDetailInfo(SearchResultInfo searchResultInfo, BookDetailUrlInfo bookDetailUrlInfo, String jsonString) {
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		intent.putExtra("searchResultInfo", searchResultInfo);
		intent.putExtra("detailUrl", jsonUrl);
		intent.putExtra("jsonString", jsonString);
		intent.putExtra(BookDetailActivity.DX_NUMBER, searchResultInfo.getDxid());
		// "d" is the query parameter of the result's detail URL, or an empty string when there is
		// no detail URL.
		String d = "";
		if(!StringUtil.isEmpty(searchResultInfo.getDetailUrl())){
			d = NetUtil.getParam(NetUtil.parseUrl(searchResultInfo.getDetailUrl()), "d");
		}
		intent.putExtra("d",d);
		startActivity(intent);
	}
	
	private void insertToScannedRecords(final SearchResultInfo searchResultInfo){
		// Runs the database write on a new thread so the caller does not wait for it; nothing
		// waits for it to finish.
		new Thread(){
			@Override
			public void run() {
				scannedRecordsDao.insertOrUpdate(searchResultInfo);
			}
		}.start();
	}

	private void setWebView(String gcUrl){
		Intent intent = new Intent(this, CaptureISBNResult.class);
		intent.putExtra("gcUrl", gcUrl);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onBackPressed() {
		isFinished = true;
		finish();
	}

	@Override
	protected void onStop() {
		isFinished = true;
		super.onStop();
	}
	
	/**
	 * @param pdzUrl
	 *            下载url
	 * @return 布尔值，下载出错为false
	 */
	private boolean beginOPDSDownload(Book book, String pdzUrl) {
		StatWrapper.onOpenBookShelf(this.getApplicationContext());

		// An SSID of 0 means no download is started and the caller shows the failure toast.
		if (book.ssid != 0) {
			if (loginInfoDao == null)
				loginInfoDao = new SqliteLibraryLoginInfoDao(this
						.getApplicationContext());
			List<OpdsLoginInfo> opdsLoginInfos = loginInfoDao.getAll();
			for (OpdsLoginInfo opdsLoginInfo : opdsLoginInfos) {
				int startUrlIndex = opdsLoginInfo.getMainUrl().indexOf(".");
				String urlPath = opdsLoginInfo.getMainUrl()
						.substring(startUrlIndex);
				if (book.bookProtocol.contains(urlPath)
						&& isHostOf(book.bookProtocol, opdsLoginInfo.getMainUrl())) {
					ConstantModule.LoginName = opdsLoginInfo.getUsername();
					ConstantModule.LoginPw = opdsLoginInfo.getPassword();
				}
			}

			book.pdzUrl = pdzUrl;
			// Blocks the calling thread, re-bridging, until the provider reports ready.
			while (!bookDownloadProvider.isReady()) {
				bookDownloadProvider.bridge(CaptureISBNLoading.this);
				bookDownloadProvider.awaitForReady();
			}
			// The task is added through handler, so addDownloadTask runs on the handler's thread.
			handler.obtainMessage(ADD_TASK, book).sendToTarget();
			return true;
		}
		return false;
	}

	public static boolean isHostOf(String url, String mainUrl) {
		String host = Uri.parse(url).getHost();
		String mainHost = Uri.parse(mainUrl).getHost();
		if (host == null || mainHost == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		mainHost = mainHost.toLowerCase(Locale.US);
		if (host.equals(mainHost) || host.endsWith("." + mainHost)) {
			return true;
		}
		// a main URL on www.<domain> also covers the library's other hosts under <domain>
		String parent = mainHost.startsWith("www.") ? mainHost.substring(4) : "";
		return parent.indexOf('.') > -1 && host.endsWith("." + parent);
	}

	/**
	 * 添加下载任务
	 * 
	 * @param book
	 *            封装后的book
	 */
	private void addDownloadTask(Book book) {
		// Makes sure the provider is ready before adding, just as beginOPDSDownload waits for it.
		if (!bookDownloadProvider.isReady()) {
			bookDownloadProvider.bridge(CaptureISBNLoading.this);
			bookDownloadProvider.awaitForReady();
		}
		// One listener is created for the first book and reused; onDestroy unregisters it under
		// that book's SSID.
		if(bookDownloadListener == null){
			bookDownloadListener = new BookDownloadListener(book);
		}
		bookDownloadProvider.addTask(book, shelfDao, bookDownloadListener);
		
		// 下载封面
		if(!TextUtils.isEmpty(searchResultInfo.getCoverUrl())) {
			L.i(searchResultInfo.getCoverUrl());
			bookDownloadProvider.downloadCover(this, String
					.valueOf(book.ssid), searchResultInfo.getCoverUrl(),
					UtilBookFileCover.getCoverFile(book).getAbsolutePath());
		}
		StatWrapper.onDownloadBook(this, NetUtil.encodeParams(book.toNameValuePairs()));
	}
	
	/**
	 * Sends one GET; on a 302 the URL returned is that response's Location header, while any other
	 * status or an I/O error returns the input unchanged.
	 */
	private String setFormatUrl(String pdzUrl) {
		DefaultHttpClient cl = new DefaultHttpClient();
		HttpGet get = new HttpGet(pdzUrl);
		HttpResponse response = null;
		try {
			response = cl.execute(get);
			if (response.getStatusLine().getStatusCode() == 302) {
				pdzUrl = response.getFirstHeader("Location").getValue();
				setFormatUrl(pdzUrl);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pdzUrl;
	}

	class BookDownloadListener extends DownloadListenerImpl {
		private Book book;

		public BookDownloadListener(Book book) {
			this.book = book;
		}

		@Override
		public void onStart(String id) {
			Log.d("wsg", "onStart()");
		}

		/**
		 * A cancelled download sends the "com.superlib.opds.downloaded" broadcast; onStart only
		 * logs.
		 */
		@Override
		public void onCancel(String id) {
			Intent action = new Intent();
			action.setAction("com.superlib.opds.downloaded");
			sendBroadcast(action);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the login DAO only if beginOPDSDownload created it, unregisters the listener,
		// then shuts down the provider bridged in onCreate.
		if (loginInfoDao != null) {
			loginInfoDao.close();
		}
		if(bookDownloadListener != null) {
			String ssid = String.valueOf(bookDownloadListener.book.ssid);
			bookDownloadProvider.removeListener(ssid, bookDownloadListener);
		}
		bookDownloadProvider.destroy();
		super.onDestroy();
	}
	
}
