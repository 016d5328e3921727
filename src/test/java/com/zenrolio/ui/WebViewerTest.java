/*
 * Robolectric tests that log in as 20130001, open the catalogue tab and tap links in it, then
 * check what the web viewer starts. The links lead to text and chapter readers that turn pages by
 * touch or fling, a PDF reader fed a downloaded file, the book reader reached through a path
 * request, and the document-delivery panel. follow taps a link and launches the activity that link
 * started. The static helpers block until content appears, an error shows or the latest toast
 * changes, and only then do the tests assert.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.pathserver.PathResponse;
import com.gartetor.ningbo.Start;
import com.zenrolio.R;
import com.zenrolio.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the web viewer catches in a page, here the links of the school's OPAC page in the catalogue
 * tab: reading online (text, chapters, PDF, a book through its path) and document delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {
	/**
	 * Each test appends an action name and its parameters to this prefix; query separators nested
	 * inside a value are written as %26 so they stay part of that value.
	 */
	static final String ACTIONS = "http://m.mobilelib.example/mobilelibraryactions?action=";
	private MainActivity main;
	private LibraryCatalog catalog;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		TabScreens.bindServices();
		main = TabScreens.login("宁波大学", "20130001", "nbu123");
		catalog = TabScreens.tab(main, MainActivity.TAG_LIBRARY);
	}

	/** The screen the link starts. */
	Activity follow(String link) throws Exception {
		// Start.settle returns the intent the catalogue started for the tapped link, and
		// Start.launch turns that intent into the running activity.
		CatalogPersonalTest.tap(catalog, link);
		Intent started = Start.settle(catalog);
		return Start.launch(started);
	}

	/**
	 * The text loads after the reader starts, so content waits until the content view is non-empty
	 * and returns the first text that appears.
	 */
	static String content(final Activity reader) throws Exception {
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ((TextView) reader.findViewById(R.id.content)).getText().length() > 0;
			}
		});
		return ((TextView) reader.findViewById(R.id.content)).getText().toString();
	}

	/** The content once the reader shows 000101's second page, turned to. */
	static String turned(final Activity reader) throws Exception {
		// In the stub's text for book 000101, "（续）" appears only on the second page.
		return turned(reader, "（续）");
	}

	/** The content once the reader shows a page with part, turned to. */
	static String turned(final Activity reader, final String part) throws Exception {
		// A page turn replaces the text later, so this waits for part to appear instead of
		// returning the page still shown.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ((TextView) reader.findViewById(R.id.content)).getText().toString().contains(part);
			}
		});
		return ((TextView) reader.findViewById(R.id.content)).getText().toString();
	}

	@Test
	public void textLinkReadsTheBookOnlinePageByPage() throws Exception {
		final Activity reader = follow(ACTIONS + "read_abstract&param=booktxt.jsp?dxNumber=000101%26pages=1");
		assertTrue(reader instanceof ReadOnlineTxt);
		assertTrue(content(reader).startsWith("宁波府志 卷一 图说。"));
		// A touch-down two pixels from the right edge at y 100, handed straight to onTouchEvent,
		// turns ReadOnlineTxt to its next page.
		long t = SystemClock.uptimeMillis();
		int width = reader.getResources().getDisplayMetrics().widthPixels;
		reader.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 2, 100, 0));
		assertTrue(turned(reader).startsWith("宁波府志 卷一 图说（续）"));
	}

	@Test
	public void oneTapHeldOnTheTitleBarsRightEndTurnsOnePage() throws Exception {
		Activity reader = follow(ACTIONS + "read_abstract&param=booktxt.jsp?dxNumber=000101%26pages=1");
		content(reader);
		// no view takes a touch on the title bar, so the screen sees it; the page loads while the
		// press is held past the detector's show-press
		int x = reader.getResources().getDisplayMetrics().widthPixels - 2;
		long t = SystemClock.uptimeMillis();
		// The DOWN and the UP share the down time t, and the UP's event time is t + 1000; the
		// sleeps let real time pass around TabScreens.animate while the press is held.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		Thread.sleep(500);
		TabScreens.animate();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 10, 0));
		Thread.sleep(500);
		assertTrue(content(reader).startsWith("宁波府志 卷一 图说（续）"));
	}

	@Test
	public void textThatDoesNotLoadShowsTheNetworkError() throws Exception {
		// The stub has no text for book 000199, so the reader ends on the network error dialog
		// instead of content.
		follow(ACTIONS + "read_abstract&param=booktxt.jsp?dxNumber=000199%26pages=1");
		assertTheNetworkErrorShows();
	}

	@Test
	public void chapterThatDoesNotLoadShowsTheNetworkError() throws Exception {
		follow(ACTIONS + "read_abstract&url=http%3A%2F%2Fbook1.m.mobilelib.example%2Fviews%2Fspecific"
				+ "%2Fmobilejson%2FsearchBookContentbyjson.jsp%3Fdxid%3D000199%26flag%3D1%26nowpage%3D1");
		assertTheNetworkErrorShows();
	}

	/**
	 * Blocks until the latest alert's message matches, then asserts it again so that a mismatch
	 * fails with both strings shown.
	 */
	static void assertTheNetworkErrorShows() throws Exception {
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return error().equals("网络连接异常");
			}
		});
		assertEquals("网络连接异常", error());
	}

	/** The message of the latest dialog (the login leaves the update's). */
	static String error() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void chapterLinkReadsTheBooksFirstChapterOnlinePageByPage() throws Exception {
		final Activity reader = follow(ACTIONS + "read_abstract&url=http%3A%2F%2Fbook1.m.mobilelib.example%2Fviews%2Fspecific"
				+ "%2Fmobilejson%2FsearchBookContentbyjson.jsp%3Fdxid%3D000101%26flag%3D1%26nowpage%3D1");
		assertTrue(reader instanceof ReadOnlineEpub);
		assertTrue(content(reader).startsWith("宁波府志 卷一 图说。"));
		// A fling from x 300 to 100 moves left and turns forward; the reverse fling, from 100 to
		// 300, turns back.
		fling(reader, 300, 100);
		assertTrue(turned(reader).startsWith("宁波府志 卷一 图说（续）"));
		fling(reader, 300, 100);
		// The second forward fling runs past chapter one's last page into chapter two, whose text
		// contains "卷二".
		assertTrue(turned(reader, "卷二").startsWith("宁波府志 卷二 星野"));
		// back from the second chapter's first page is the first chapter's last page
		fling(reader, 100, 300);
		assertTrue(turned(reader).startsWith("宁波府志 卷一 图说（续）"));
	}

	/**
	 * The DOWN and UP events are 100 ms apart at y 100, and the x velocity passed is toX - fromX:
	 * 300 to 100 gives -200, with a y velocity of 0.
	 */
	static void fling(Activity reader, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		((ReadOnlineEpub) reader).onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0), toX - fromX, 0);
	}

	@Test
	public void pdfLinkDownloadsThePdfIntoTheReaderAndAMissingOneShowsTheServersAnswer() throws Exception {
		// The PDF link first opens ReadOnlinePdf as a loading screen, and Start.settle then yields
		// the reader intent that screen starts.
		Activity loading = follow(ACTIONS + "read&readurl=http://qk.library.example/pdf.jsp?dxid=300101");
		assertTrue(loading instanceof ReadOnlinePdf);
		Intent reader = Start.settle(loading);
		assertEquals("com.zenrolio.ReaderEx", reader.getComponent().getClassName());
		// The downloaded file that the intent's data path names must match the stub's 300101.pdf
		// byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir(), "tabui/pdf/300101.pdf").toPath()),
				Files.readAllBytes(new File(reader.getData().getPath()).toPath()));
		assertTrue(loading.isFinishing());

		// The stub has no PDF for 300199, so the loading screen finishes by itself and leaves a
		// toast with the server's answer.
		final Activity missing = follow(ACTIONS + "read&readurl=http://qk.library.example/pdf.jsp?dxid=300199");
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return missing.isFinishing();
			}
		});
		assertEquals("没有找到该资源", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookLinkOpensTheBookInTheReaderThroughItsPath() throws Exception {
		CatalogPersonalTest.tap(catalog, ACTIONS + "read&url=book://book.nbdl.gov.cn/pathserver/getpath?ssid=11000002&usestyle=1");
		TabScreens.answerPathRequest(main);
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.zenrolio.reader.ReaderEx", reader.getAction());
		assertEquals(1, reader.getIntExtra("fromType", 0));
		assertEquals("天一阁藏书", ((PathResponse) reader.getSerializableExtra("resdata")).getBookName());
	}

	@Test
	public void pictureLinkOfAnArticleWithoutPagesTellsTheFailure() throws Exception {
		// Article 300199 has no pages in the stub, so its picture link ends in a failure toast
		// instead of a screen.
		CatalogPersonalTest.tap(catalog, "http://periodicals.example/views/iphone/jourDetail.jsp?dxid=300199&shownv=false");
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return "获取数据失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void documentDeliveryAsksForThePagesAndSendsTheRequestOnce() throws Exception {
		// The allpages=412 parameter fills the panel's page-count notice.
		CatalogPersonalTest.tap(catalog, ACTIONS + "document_transmit&type=8&dxNumber=000101&d=53aa5828&allpages=412"
				+ "&email=zhangming@nbu.lib.example");
		TabScreens.animate();
		View panel = catalog.findViewById(R.id.transmitInfo);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(catalog.getString(R.string.transmit_pagenum_notice, "412"),
				((TextView) panel.findViewById(R.id.tvPageNumNotice)).getText().toString());
		// Pages 1 to 80 exceed the 50-page limit named in the toast, so the request is refused and
		// the panel stays visible; pages 1 to 30 are accepted and the panel hides.
		submit(panel, "1", "80");
		assertEquals("传递页数不能大于50", ShadowToast.getTextOfLatestToast());
		submit(panel, "1", "30");
		assertEquals("咨询提交成功！我们会在2小时内把处理结果发送到您的邮箱内。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, panel.getVisibility());

		// The same request for book 000101 is refused the second time as already made.
		CatalogPersonalTest.tap(catalog, ACTIONS + "document_transmit&type=8&dxNumber=000101&d=53aa5828&allpages=412"
				+ "&email=zhangming@nbu.lib.example");
		TabScreens.animate();
		submit(panel, "1", "30");
		assertEquals("此记录您已咨询过一次！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * submit fills in the page range, records the latest toast text, presses submit, waits for the
	 * toast text to change and then runs TabScreens.animate.
	 */
	static void submit(View panel, String from, String to) throws Exception {
		((EditText) panel.findViewById(R.id.etStartPage)).setText(from);
		((EditText) panel.findViewById(R.id.etEndPage)).setText(to);
		final String before = ShadowToast.getTextOfLatestToast();
		panel.findViewById(R.id.btnSubmit).performClick();
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				// The != compares references, so the wait ends once getTextOfLatestToast returns a
				// different String object from the one recorded before the click.
				return ShadowToast.getTextOfLatestToast() != before;
			}
		});
		TabScreens.animate();
	}
}
