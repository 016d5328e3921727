/*
 * Drives the home tab's search from the home screen into the result screen, then checks what that
 * screen lists, loads and starts. Each test logs a reader in against the stub server, opens the
 * home tab's host and lays the tab screen out. The helpers work only on the screen the host
 * currently shows, and they wait on the main looper until the stub server's answers arrive. The
 * video tests reuse the static helpers loaded, rows, more, title and text, so these waiting rules
 * apply there too.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.pathserver.PathResponse;
import com.elnoren.download.BookDownloadTest;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.ShelfScreen;
import com.zenrolio.document.SearchResultInfo;
import com.zenrolio.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search result screen in the home tab's host: paging, the search recorded, a result read or downloaded. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {
	/**
	 * The tab screen the login opens; path requests started by the result screen are answered back
	 * to it.
	 */
	private MainActivity main;
	/**
	 * Each screen a search opens becomes this host's current activity, replacing the one before.
	 */
	private ActivityGroup host;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		// The binders must exist before the login, because the tab screen binds the HTTP client
		// and the download manager as it starts.
		TabScreens.bindServices();
		main = TabScreens.login("宁波大学", "20130001", "nbu123");
		host = TabScreens.tab(main, MainActivity.TAG_HOME);
		// Laying the screen out turns list rows into child views, which getChildAt and clicks
		// need.
		ShelfScreen.layout(main);
	}

	/** The word searched in the channel from the home screen's search box: the result screen, once loaded. */
	SearchResultActivity search(int channel, String word) throws Exception {
		HomeActivity home = (HomeActivity) TabScreens.current(host);
		HomeTest.searchMode(home);
		// The channel grid shows only once search mode is really on, so a search typed before this
		// would go nowhere.
		assertEquals(View.VISIBLE, home.findViewById(R.id.gvSearchChannels).getVisibility());
		HomeTest.search(home, channel, word);
		// The host switches to the result screen at once, but its list fills from a worker, so
		// loaded waits for it.
		return (SearchResultActivity) loaded(TabScreens.current(host));
	}

	/** The result screen once its progress bar is gone, laid out. */
	static Activity loaded(final Activity result) throws Exception {
		// The wait ends after 400 rounds of 50 ms without failing; a screen whose bar never hides
		// fails later, on its content asserts.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return result.findViewById(R.id.pbSearchWait).getVisibility() == View.GONE;
			}
		});
		// The rows arrive after the first layout, so a new layout is needed before getChildAt can
		// reach them.
		ShelfScreen.layout(result);
		return result;
	}

	/** The number of result rows the list holds. */
	static int rows(ListView list) {
		// The adapter also counts the footer holding the more button: with 10 hits and the footer
		// shown it holds 11, and this returns 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Presses the list's "more" button and waits for the rows to grow to count. */
	static void more(final ListView list, final int count) throws Exception {
		// The footer is the adapter's last position. Its view is built here with no convertView
		// only to reach its more button.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btnMore).performClick();
		// For example, from 10 rows one press waits until 20 are listed.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return rows(list) == count;
			}
		});
		// A new layout is needed so the rows just added become child views.
		ShelfScreen.layout((Activity) list.getContext());
	}

	/** The title of the result in row i. */
	static String title(ListView list, int i) {
		// Each row's item is a map whose "resultInfo" entry holds the hit.
		return ((SearchResultInfo) ((Map<?, ?>) list.getItemAtPosition(i)).get("resultInfo")).getTitle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void bookSearchShowsItsHitsPageByPageAndIsRecorded() throws Exception {
		SearchResultActivity result = search(HomeActivity.CHANNEL_BOOK, "中国");
		assertEquals("图书搜索", text(result, R.id.tvTitle));
		// 26 hits at 10 a page take three loads: 10 rows, then 20, then 26.
		assertEquals("共 26 条结果", text(result, R.id.tvSearchRstCount));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals(10, rows(list));
		more(list, 20);
		more(list, 26);
		assertEquals("all hits loaded, the more button is gone", 0, list.getFooterViewsCount());
		for (int i = 0; i < 26; i++)
			assertTrue(title(list, i).contains("中国"));
		assertEquals("中国书法史", title(list, 25));

		// The server records each search, and its history page lists the word with its hit count.
		String history = NetUtil.getString("http://m.mobilelib.example/mobilelibraryactions?action=search_history");
		assertTrue(history, history.contains(">中国</a> (26)"));

		// a sort by time starts again at page 1, with the more button back
		result.findViewById(R.id.btnSearchRstSort).performClick();
		// The sort button opens a dialog, which Robolectric keeps as the latest one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSortTime).performClick();
		// The sort reloads from page 1, so the list drops from 26 rows back to 10.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return rows(list) == 10;
			}
		});
		// The footer returns because 16 of the 26 hits are again unloaded.
		assertEquals(1, list.getFooterViewsCount());
		more(list, 20);
	}

	@Test
	public void journalHitShowsItsJournalAndOpensItsPageInTheHost() throws Exception {
		SearchResultActivity result = search(HomeActivity.CHANNEL_JOURNAL, "宁波");
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals(2, rows(list));
		// texts gives one line per visible TextView, so empty fields appear as blank lines at the
		// end.
		assertEquals("宁波港史研究综述\n《宁波大学学报》 2013 林平 \n\n", TabScreens.texts(list.getChildAt(0)));
		assertEquals("宁波方言的语音特点", title(list, 1));
		// The journal page opens inside the same host; the parent check below proves it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity page = TabScreens.current(host);
		assertTrue(page instanceof WebViewer);
		assertSame(host, page.getParent());
		assertEquals("宁波港史研究综述", text(page, R.id.tvWebRecommend));
		// Only the part up to the d parameter is compared, because the test does not fix its
		// value.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl()
				.startsWith("http://journals.library.example/views/iphone/jourDetail.jsp?dxNumber=300101&d="));
	}

	@Test
	public void bookHitIsReadOnlineAndDownloadedOntoTheShelfThroughItsPath() throws Exception {
		SearchResultActivity result = search(HomeActivity.CHANNEL_BOOK, "宁波港");
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals("宁波港史\n王海 - 2009\n\n阅读\n下载\n", TabScreens.texts(list.getChildAt(0)));
		// Reading first asks the path server; answerPathRequest runs that screen and hands its
		// result to the tab screen, which starts the reader.
		list.getChildAt(0).findViewById(R.id.btnSearchRstRead).performClick();
		TabScreens.answerPathRequest(main);
		// The reader is started outside the host, so it is taken from the application's list of
		// starts.
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.zenrolio.reader.ReaderEx", reader.getAction());
		assertEquals("宁波港史", ((PathResponse) reader.getSerializableExtra("resdata")).getBookName());

		// The download follows the same path request, then the tab screen switches to the personal
		// tab.
		list.getChildAt(0).findViewById(R.id.btnSearchRstDownload).performClick();
		TabScreens.answerPathRequest(main);
		assertEquals(MainActivity.TAG_PERSONAL, main.getTabHost().getCurrentTabTag());
		// The personal tab's current screen is itself a host, and its current screen is the shelf.
		final Activity shelf = TabScreens.current((ActivityGroup) main.getCurrentActivity());
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return BookDownloadTest.completed(11000001) == 1;
			}
		});
		// The shelf shows the book only after the download has finished.
		assertNotNull(ShelfScreen.bookView(shelf, 11000001));
	}

	@Test
	public void searchWithoutHitsSaysSoAndAnEmptyTermIsRefused() throws Exception {
		SearchResultActivity result = search(HomeActivity.CHANNEL_NEWSPAPER, "没有的词");
		// With no hits the count reads 0 and no footer is added.
		assertEquals("共 0 条结果", text(result, R.id.tvSearchRstCount));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals(0, rows(list));
		assertEquals(0, list.getFooterViewsCount());

		((IHostActivity) host).back();
		HomeActivity home = (HomeActivity) TabScreens.current(host);
		HomeTest.searchMode(home);
		// An empty word is refused with a toast, and the host stays on the home screen.
		HomeTest.search(home, HomeActivity.CHANNEL_BOOK, "");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertSame(home, TabScreens.current(host));
	}
}
