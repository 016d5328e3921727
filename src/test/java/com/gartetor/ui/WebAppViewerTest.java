/*
 * Drives the web viewer the way a page would. Each test calls the fragment's JavaScript bridge or
 * its WebViewClient directly, then checks what followed: a URL loaded into the WebView, an intent
 * started, a dialog or popup shown, or the javascript: URL the fragment loaded to answer the page.
 * Before every test, setUp clears static singletons, starts StubServer and opens
 * WebAppViewerActivity on PAGE. Robolectric delivers no results of started screens by itself, so
 * each flow hands them back with receiveResult before checking the answer.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.ningbo.Start;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.rss.RssImageActivity;
import com.google.zxing.client.android.CaptureActivity2;
import com.superlib.R;
import com.zenrolio.LocalServices;
import com.zenrolio.HttpAsyncService;
import com.zenrolio.Singletons;
import com.zenrolio.ui.TabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web application in the web viewer talks to the app through the JavaScript interface the
 * viewer registers (called here as the page would; Robolectric runs no JavaScript) and the links
 * it catches; the app answers the page through executeJavaScript.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerTest {
	/**
	 * The first page of every test. A blocked navigation shows up as this URL still being the last
	 * one loaded.
	 */
	static final String PAGE = "http://mc.portal.example/apps/news.html";
	/**
	 * A book link sent as the download request's url. Its ssid is the one the shelf is expected to
	 * hold after a good path answer.
	 */
	static final String PROTOCOL = "book://book.nbdl.gov.cn/pathserver/getpath?ssid=11000001&usestyle=2"
			+ "&coverurl=http://covers.example/bookcovers/11000001.png";

	private Application app;
	private FragmentActivity viewer;
	private WebAppViewerFragment fragment;
	private WebView webView;

	@Before
	public void setUp() throws Exception {
		// Must run before the viewer opens, so helpers and DAOs the viewer reaches through static
		// fields are created again for this test's Application.
		Singletons.reset();
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// The url extra is the page the viewer loads when it starts; the title travels alongside
		// it.
		Intent open = new Intent(app, WebAppViewerActivity.class).putExtra("url", PAGE).putExtra("title", "图书馆新闻");
		viewer = (FragmentActivity) Start.launch(open);
		fragment = (WebAppViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.web_app_content);
		webView = (WebView) viewer.findViewById(R.id.wvContent);
	}

	/** The page calls postNotification(name, value) on the interface the viewer registered. */
	private void post(String name, String value) {
		// The shadow WebView keeps every object passed to addJavascriptInterface under its name,
		// so the bridge is fetched by the fragment's own name constant.
		Object bridge = shadowOf(webView).getJavascriptInterface(WebAppViewerFragment.ANDROID_JS_BRIDGE);
		((WebAppViewerFragment.JsInterfaceBridge) bridge).postNotification(name, value);
		// Idling the main looper runs whatever the call posted there, such as dialogs or answer
		// scripts, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page follows a link. */
	private void follow(String url) {
		// The returned flag is ignored; callers judge only the side effects.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private String lastScript() {
		// Every answer to the page is a loadUrl of a javascript: URL, so the last loaded URL is
		// the latest answer script.
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void pageOpensAUrlInItselfInANewPageOrInTheBrowser() throws Exception {
		String guide = "http://mc.portal.example/apps/nbu-guide.html";
		// loadType 0 loads the URL into the same WebView.
		post(WebAppViewerFragment.CLIENT_OPEN_URL, "{\"url\":\"" + guide + "\",\"loadType\":0}");
		assertEquals(guide, shadowOf(webView).getLastLoadedUrl());

		// loadType 1 starts another viewer activity carrying the URL as its url extra.
		post(WebAppViewerFragment.CLIENT_OPEN_URL, "{\"url\":\"" + guide + "\",\"title\":\"入馆指南\",\"loadType\":1}");
		Intent page = shadowOf(viewer).getNextStartedActivity();
		assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(guide, page.getStringExtra("url"));
		// Launching that intent shows that the new viewer loads the URL it was given.
		WebView newPage = (WebView) Start.launch(page).findViewById(R.id.wvContent);
		assertEquals(guide, shadowOf(newPage).getLastLoadedUrl());

		// loadType 2 hands the URL to an ACTION_VIEW intent.
		post(WebAppViewerFragment.CLIENT_OPEN_URL, "{\"url\":\"" + guide + "\",\"loadType\":2}");
		Intent browser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(guide, browser.getDataString());
	}

	@Test
	public void aUrlNeedingLoginAsksAGuestToLogIn() throws Exception {
		// A guest (UNLOGIN mode) with a school chosen. With checkLogin 1, the open request asks
		// for a login instead of navigating.
		SaveLoginInfo.saveMode(app, SaveLoginInfo.UNLOGIN);
		SaveLoginInfo.saveSchoolId(app, 101);
		post(WebAppViewerFragment.CLIENT_OPEN_URL, "{\"url\":\"http://mc.portal.example/apps/nbu-guide.html\",\"checkLogin\":1}");
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnDialogPositive).performClick();
		ShadowActivity.IntentForResult login = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// A request made by a fragment through FragmentActivity carries the fragment's index in
		// the high 16 bits of the request code. Only the low 16 bits are compared with the
		// fragment's own code.
		assertEquals(WebAppViewerFragment.LOGIN_REQUEST_CODE, login.requestCode & 0xffff);
	}

	@Test
	public void loginStatusIsAnsweredToThePage() throws Exception {
		SaveLoginInfo.saveMode(app, SaveLoginInfo.LOGIN_ONLINE);
		post(WebAppViewerFragment.CLIENT_LOGIN_STATUS, "");
		// Answers have the form javascript:jsBridge.trigger(name, json); LOGIN_ONLINE is reported
		// as status "1".
		assertEquals("javascript:jsBridge.trigger('CLIENT_LOGIN_STATUS', {'status':\"1\"})", lastScript());
	}

	@Test
	public void booksOnTheShelfAreAnsweredToThePage() throws Exception {
		com.elnoren.other.document.Book book = new com.elnoren.other.document.Book();
		book.ssid = 11000002;
		book.title = "天一阁藏书";
		fragment.shelfDao.insert(book);
		post(WebAppViewerFragment.CLIENT_BOOKS_ON_SHELF, "");
		// Ssids are answered as strings in an ids array, one entry per shelf book.
		assertEquals("javascript:jsBridge.trigger('CLIENT_BOOKS_ON_SHELF', {\"ids\":[\"11000002\"]})", lastScript());
	}

	@Test
	public void shareShowsThePopupAndSendsToWeChat() throws Exception {
		post(WebAppViewerFragment.CLIENT_SHARE_ITEM, "{\"url\":\"" + PAGE + "\",\"title\":\"图书馆新闻\",\"content\":\"寒假开放时间\","
				+ "\"imgUrl\":\"http://covers.example/bookcovers/11000001.png\"}");
		android.widget.PopupWindow popup = fragment.sharePopup;
		assertTrue(popup.isShowing());
		assertEquals("图书馆新闻", ((TextView) popup.getContentView().findViewById(R.id.tvShareSubject)).getText().toString());
		popup.getContentView().findViewById(R.id.btnShareWeixinFriend).performClick();
		// Pressing a share target closes the popup before the share goes out.
		assertFalse(popup.isShowing());
		// the picture is fetched off the main thread; then the WeChat stand-in logs what it was given to share
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return !ShadowLog.getLogsForTag("WxClientApi").isEmpty();
			}
		});
		// The shared message carries the page URL from the request.
		assertTrue(ShadowLog.getLogsForTag("WxClientApi").get(0).msg.contains(PAGE));
	}

	@Test
	public void scannerAndSpeechResultsGoBackToThePage() throws Exception {
		post(WebAppViewerFragment.CLIENT_BARCODE_SCANNER, "");
		ShadowActivity.IntentForResult scan = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(CaptureActivity2.class.getName(), scan.intent.getComponent().getClassName());
		// The scanner's result is handed back by hand; its CaptureIsbn extra becomes the message
		// of the answer.
		shadowOf(viewer).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("CaptureIsbn", "9787552601234"));
		assertEquals("javascript:jsBridge.trigger('CLIENT_BARCODE_SCANNER', {'message':\"9787552601234\"})", lastScript());

		post(WebAppViewerFragment.CLIENT_SPEECH_RECOGNIZER, "");
		ShadowActivity.IntentForResult speech = shadowOf(viewer).getNextStartedActivityForResult();
		// The speech request starts an intermediate screen, which itself starts the system
		// recognizer for a result.
		Activity speechScreen = Start.launch(speech.intent);
		ShadowActivity.IntentForResult recognizer = shadowOf(speechScreen).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
		// Delivering the recognizer's result list to that screen makes it finish with a result of
		// its own.
		shadowOf(speechScreen).receiveResult(recognizer.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("宁波港史"))));
		assertTrue(speechScreen.isFinishing());
		// That screen's result code and intent are passed on to the viewer, whose answer carries
		// the first recognized phrase.
		shadowOf(viewer).receiveResult(speech.intent, shadowOf(speechScreen).getResultCode(),
				shadowOf(speechScreen).getResultIntent());
		assertEquals("javascript:jsBridge.trigger('CLIENT_SPEECH_RECOGNIZER', {'message':\"宁波港史\"})", lastScript());
	}

	@Test
	public void videoPlayerPlaysThePagesListAndExitClosesTheViewer() throws Exception {
		String list = "[{\"title\":\"宁波港史讲座\",\"url\":\"http://video.example/v/1.mp4\"}]";
		post(WebAppViewerFragment.CLIENT_VIDEO_PLAYER, list);
		Intent player = shadowOf(viewer).getNextStartedActivity();
		assertEquals(SsvideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The list JSON reaches the player unchanged as the videoListString extra.
		assertEquals(list, player.getStringExtra("videoListString"));
		// Starting the player leaves the viewer open; only the exit notification finishes it.
		assertFalse(viewer.isFinishing());
		post(WebAppViewerFragment.CLIENT_EXIT_WEBAPP, "");
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void linksOfThePageAreCaught() throws Exception {
		// The page's readiness link is answered by telling the page the device type.
		follow("jsbridge://NotificationReady");
		assertEquals("javascript:jsBridge.setDevice('android')", lastScript());
		// A tel: link becomes an ACTION_DIAL intent with the same URI.
		follow("tel:057487654321");
		Intent call = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:057487654321", call.getDataString());
		// An imgclick: link loses its prefix, and the rest is passed as imgUrl to
		// RssImageActivity.
		follow("imgclick:http://covers.example/bookcovers/11000001.png");
		Intent image = shadowOf(viewer).getNextStartedActivity();
		assertEquals(RssImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("http://covers.example/bookcovers/11000001.png", image.getStringExtra("imgUrl"));
	}

	/** The page's download request, up to the path request it starts. */
	private ShadowActivity.IntentForResult requestBook() {
		post(WebAppViewerFragment.CLIENT_DOWNLOAD_BOOK, "{\"ssid\":11000001,\"title\":\"宁波港史\",\"url\":\"" + PROTOCOL + "\"}");
		// The returned request is kept so that the path screen's result can later be handed back
		// against it.
		ShadowActivity.IntentForResult path = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(PathRequestActivity.class.getName(), path.intent.getComponent().getClassName());
		return path;
	}

	@Test
	public void aBookFromThePathServerGoesOnTheShelfWhichOpens() throws Exception {
		// bindService is answered only for intents registered beforehand, so both services are
		// bound before the path screen launches.
		LocalServices.bind(HttpAsyncService.class, ConstantModule.HttpServerAction);
		LocalServices.bind(BookDownloadManager.class, ConstantModule.BookDownloadManagerAction);
		ShadowActivity.IntentForResult request = requestBook();
		Activity path = Start.launch(request.intent);
		// Waits up to 400 rounds of 50 ms, about 20 s, for the path screen to finish itself. Each
		// round idles the main looper so that results posted by background work get run.
		for (int i = 0; i < 400 && !path.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Cleared so the dialog read below can only be one shown after the result arrives.
		ShadowAlertDialog.reset();
		// The path screen's own result code and intent are delivered to the viewer as the answer
		// to its request.
		shadowOf(viewer).receiveResult(request.intent, shadowOf(path).getResultCode(), shadowOf(path).getResultIntent());
		assertTrue(fragment.shelfDao.isExist(11000001));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(viewer.getString(R.string.already_add_to_bookshelf), shadowOf(dialog).getMessage().toString());
		// Earlier started intents are dropped, so the next one read is the screen the dialog
		// button starts.
		shadowOf(viewer).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BookShelf.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPathAnswerWithoutSsidDownloadsNothing() throws Exception {
		ShadowActivity.IntentForResult request = requestBook();
		PathResponse answer = new PathResponse();
		// pdzUrl is set through reflection, leaving every other field of the answer at its
		// default, ssid included.
		Field url = PathResponse.class.getDeclaredField("pdzUrl");
		url.setAccessible(true);
		url.set(answer, "http://book.nbdl.gov.cn/books/11000001.pdz");
		// Cleared so that a null latest dialog below proves no dialog appeared after this result.
		ShadowAlertDialog.reset();
		shadowOf(viewer).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("usestyle", 2)
				.putExtra("response", answer).putExtra("bookProtocal", PROTOCOL));
		// No dialog, no shelf row and the viewer stays open: an answer without ssid is dropped.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(fragment.shelfDao.getAllshelfbooks().isEmpty());
		assertFalse(viewer.isFinishing());
	}
}
