/*
 * Robolectric tests of the home screen as the first child of the home tab's host, rebuilt for each
 * test after the singletons are reset and StubServer is started. home reads the host's current
 * screen, and ticker waits until the news flipper and the logo have both arrived. The news ticker,
 * a notice opened inside the host, the journal tile with its cover and the newspaper tile are
 * checked in turn. The scan button's menu is checked last: an empty ISBN is refused, a typed ISBN
 * opens its lookup page, and the scanner button opens the capture screen. The static searchMode
 * and search helpers put the home screen into search and run a search on a chosen channel.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.client.android.CaptureActivity;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.ShelfScreen;
import com.zenrolio.document.BookInfo;
import com.zenrolio.logic.CoverService;
import com.zenrolio.util.NetUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab in its host: logo and news, the notices, the search box, the tiles and the scan button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The host is replaced in setUp; tests read its current child instead of holding on to
	 * screens.
	 */
	private ActivityGroup host;

	@Before
	public void setUp() throws Exception {
		// Singletons are reset before the host is built, so the home screen is filled from fresh
		// state.
		Singletons.reset();
		StubServer.start();
		host = TabScreens.homeHost();
	}

	/**
	 * The cast fails if a screen other than the home screen is current, for example after a tile
	 * has opened a channel.
	 */
	HomeActivity home() {
		return (HomeActivity) TabScreens.current(host);
	}

	ViewFlipper ticker(final HomeActivity home) throws Exception {
		final ViewFlipper news = (ViewFlipper) home.findViewById(R.id.viewFlipperHomeNews);
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				// Both conditions are checked together, so the news entries and the logo have both
				// arrived before any assertion runs.
				return news.getChildCount() == 3 && home.findViewById(R.id.ivLogo).getVisibility() == View.VISIBLE;
			}
		});
		return news;
	}

	@Test
	public void homeShowsThePortalsLogoAndItsNewsInTheTicker() throws Exception {
		HomeActivity home = home();
		ViewFlipper news = ticker(home);
		assertEquals("国庆期间图书馆开放时间调整", ((TextView) news.getChildAt(0)).getText().toString());
		assertEquals("新生入馆教育讲座通知", ((TextView) news.getChildAt(2)).getText().toString());
		assertNotNull(((ImageView) home.findViewById(R.id.ivLogo)).getDrawable());
		// The text logo is hidden once the image logo is shown.
		assertEquals(View.GONE, home.findViewById(R.id.tvLogo).getVisibility());
	}

	@Test
	public void newsTitleOpensTheNoticesAndANoticeItsPageInTheHost() throws Exception {
		// Clicking the first news entry opens the notice list in the host, not a separate
		// activity.
		ticker(home()).getChildAt(0).performClick();
		Activity notices = TabScreens.current(host);
		assertTrue(notices instanceof NoticeActivity);
		// Layout creates the list's child views, which texts and performItemClick read.
		ShelfScreen.layout(notices);
		ListView list = (ListView) notices.findViewById(R.id.lvCategory);
		assertEquals("国庆期间图书馆开放时间调整\n移动图书馆新增报纸频道\n新生入馆教育讲座通知\n", TabScreens.texts(list));

		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity page = TabScreens.current(host);
		assertTrue(page instanceof WebViewer);
		// The page's parent is the host, which shows that the notice opened inside the tab.
		assertSame(host, page.getParent());
		assertEquals("移动图书馆新增报纸频道", ((TextView) page.findViewById(R.id.tvWebRecommend)).getText().toString());
		assertEquals("http://wap.library.example/news/show.jspx?id=2",
				shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl());
		// Back from the page returns to the notice list rather than to home.
		page.onBackPressed();
		assertTrue(TabScreens.current(host) instanceof NoticeActivity);
	}

	/** Touches the search box: the search channels slide in. */
	static void searchMode(HomeActivity home) {
		long t = SystemClock.uptimeMillis();
		// A single down event at (5,5) inside the search bar is enough to switch the home screen
		// into search mode.
		home.findViewById(R.id.editSearchBar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// animate runs the slide-in, so the search channels are visible when the method returns.
		TabScreens.animate();
	}

	/**
	 * channel is a position in the search-channel grid: it selects that channel before the word is
	 * typed and the search button is clicked.
	 */
	static void search(HomeActivity home, int channel, String word) {
		GridView channels = (GridView) home.findViewById(R.id.gvSearchChannels);
		channels.performItemClick(channels.getChildAt(channel), channel, 0);
		((EditText) home.findViewById(R.id.editSearchBar)).setText(word);
		home.findViewById(R.id.btnSearchbar).performClick();
		TabScreens.animate();
	}

	@Test
	public void journalTileOpensTheHotJournalsWithTheirCoversAndTheOthersSearch() throws Exception {
		GridView tiles = (GridView) home().findViewById(R.id.gvHomeChannels);
		// The tile at position 1 opens ChannelHotJournal in the host.
		tiles.performItemClick(tiles.getChildAt(1), 1, 0);
		final Activity journals = TabScreens.current(host);
		assertTrue(journals instanceof ChannelHotJournal);
		final ViewPager pages = (ViewPager) journals.findViewById(R.id.vpHotBooks);
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return pages.getAdapter() != null && pages.getAdapter().getCount() > 0;
			}
		});
		ShelfScreen.layout(journals);
		GridView grid = (GridView) pages.getChildAt(0).findViewById(R.id.gvHotBooks);
		final BookInfo first = (BookInfo) ((Map<?, ?>) grid.getAdapter().getItem(0)).get("bookInfo");
		assertEquals("宁波大学学报", first.getTitle());
		// The first wait only guarantees the grid's data. This one waits until CoverService holds
		// the first journal's cover, and the second layout then binds that cover into the cell.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ((CoverService) CoverService.context).getCover(first.getImgLink()) != null;
			}
		});
		ShelfScreen.layout(journals);
		ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.ivHotBookCover);
		assertSame(((CoverService) CoverService.context).getCover(first.getImgLink()),
				((BitmapDrawable) cover.getDrawable()).getBitmap());

		// After back the home screen is current again, and its tiles are looked up afresh.
		journals.onBackPressed();
		HomeActivity home = home();
		tiles = (GridView) home.findViewById(R.id.gvHomeChannels);
		// The tile at position 2 opens no screen: it shows the search channels with the newspaper
		// channel selected.
		tiles.performItemClick(tiles.getChildAt(2), 2, 0);
		TabScreens.animate();
		assertEquals(View.VISIBLE, home.findViewById(R.id.gvSearchChannels).getVisibility());
		assertEquals(HomeActivity.CHANNEL_NEWSPAPER, home.getSelectedChannel());
	}

	@Test
	public void scanButtonOffersTheScannerAndATypedIsbnOpensItsLookupAnEmptyOneIsRefused() throws Exception {
		// The scan button opens BarcodeMenuPage in the host.
		home().findViewById(R.id.scanne).performClick();
		Activity menu = TabScreens.current(host);
		assertTrue(menu instanceof BarcodeMenuPage);
		menu.findViewById(R.id.btnManualInputISBN).performClick();
		menu.findViewById(R.id.btnSearch).performClick();
		TabScreens.animate();
		// With no ISBN typed the search is refused with a toast, and the menu stays current.
		assertEquals("请输入ISBN号", ShadowToast.getTextOfLatestToast());
		assertSame(menu, TabScreens.current(host));

		menu.findViewById(R.id.btnManualInputISBN).performClick();
		((EditText) menu.findViewById(R.id.etISBN)).setText("9787552601234");
		menu.findViewById(R.id.btnSearch).performClick();
		TabScreens.animate();
		Activity lookup = TabScreens.current(host);
		assertTrue(lookup instanceof CaptureISBNResult);
		String url = shadowOf((WebView) lookup.findViewById(R.id.wvContent)).getLastLoadedUrl();
		// The typed ISBN is placed in the sw parameter with mode=isbn, and the whole URL is
		// compared exactly.
		assertEquals("http://book.nbdl.gov.cn/search?Field=4&channel=search&sw=9787552601234&json=mjson&Sort=0&mode=isbn", url);
		// The lookup page is fetched directly with NetUtil to check its content: a known ISBN
		// yields the book's heading and its OPAC link, while an unknown one yields the not-found
		// text.
		String page = NetUtil.getString(url);
		assertTrue(page, page.contains("<h3>宁波府志</h3>") && page.contains("http://nbu.lib.example/opac/search?isbn=9787552601234"));
		assertTrue(NetUtil.getString(url.replace("9787552601234", "9787000000001")).contains("没有找到"));

		lookup.onBackPressed();
		// After back the menu is current again, and its scanner button starts CaptureActivity.
		TabScreens.current(host).findViewById(R.id.btnBeginBarcodeScanner).performClick();
		assertTrue(TabScreens.current(host) instanceof CaptureActivity);
	}
}
