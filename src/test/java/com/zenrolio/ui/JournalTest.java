/*
 * Walks the journal section of the app in the home tab's host, under Robolectric, against the stub
 * server. setUp resets the singletons, starts the server, builds the home host, clicks the journal
 * tile and waits for the hot-journal pager to fill, which leaves channel as every test's first
 * screen. Tests move between screens by clicking rows, and after each click TabScreens.current
 * reads the screen now on top. listed then waits until that screen's list shows the expected
 * number of rows. The article test ends by capturing the intent the web page sends to the reader,
 * which is the shape ReaderExTest builds in journalIntent.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elnoren.pathserver.PathResponse;
import com.gartetor.ningbo.Start;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.ShelfScreen;
import com.zenrolio.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The journals from the home screen's journal tile, in the home tab's host: the hot journals and
 * their search, the categories with their journals, a journal's articles read as pages in the
 * reader, and its past issues on the wheel.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {
	/**
	 * Holds the stacked screens; after any click, TabScreens.current(host) returns the one on top.
	 */
	private ActivityGroup host;
	/**
	 * The hot-journals screen reached in setUp, where each test begins.
	 */
	private ChannelHotJournal channel;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		host = TabScreens.homeHost();
		GridView tiles = (GridView) TabScreens.current(host).findViewById(R.id.gvHomeChannels);
		// Position 1 of the home grid is the journal tile.
		tiles.performItemClick(tiles.getChildAt(1), 1, 0);
		channel = (ChannelHotJournal) TabScreens.current(host);
		final ViewPager pages = (ViewPager) channel.findViewById(R.id.vpHotBooks);
		// The hot journals arrive from the server after the screen starts, so the test waits until
		// the pager has an adapter with at least one page.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return pages.getAdapter() != null && pages.getAdapter().getCount() > 0;
			}
		});
		// Laying the screen out creates the grid children that the tests click.
		ShelfScreen.layout(channel);
	}

	/** The screen the host shows once its list has count rows, laid out. */
	static Activity listed(ActivityGroup host, int id, final int count) throws Exception {
		final Activity screen = TabScreens.current(host);
		final ListView list = (ListView) screen.findViewById(id);
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				// Header rows are left out of the count, so a list with one header and three
				// articles matches a count of 3.
				return list.getAdapter() != null && SearchResultTest.rows(list) - list.getHeaderViewsCount() == count;
			}
		});
		ShelfScreen.layout(screen);
		return screen;
	}

	static void click(Activity screen, int listId, int position) {
		ListView list = (ListView) screen.findViewById(listId);
		// A list's children are only its visible rows, so the child index is the position minus
		// the first visible one; position 5 with position 3 first visible takes child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	/** The journal's screen of articles, from the hot journal in the grid at position. */
	JourContentActivity hotJournal(int position) throws Exception {
		// The grid lives in the pager's first page, and position picks the journal within it.
		GridView grid = (GridView) ((ViewPager) channel.findViewById(R.id.vpHotBooks)).getChildAt(0).findViewById(R.id.gvHotBooks);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		// The articles screen counts as ready once three article rows are listed.
		return (JourContentActivity) listed(host, R.id.jclistview, 3);
	}

	@Test
	public void hotJournalsSearchTheirArticlesAndAnEmptyTermIsRefused() throws Exception {
		// A search with an empty box gives a toast and leaves the channel on top.
		channel.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertSame(channel, TabScreens.current(host));

		((EditText) channel.findViewById(R.id.etHotBookSearchBox)).setText("宁波");
		channel.findViewById(R.id.btnSearch).performClick();
		// loaded waits for the result screen's list to fill.
		Activity result = SearchResultTest.loaded(TabScreens.current(host));
		assertEquals("期刊搜索", SearchResultTest.text(result, R.id.tvTitle));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals("宁波港史研究综述", SearchResultTest.title(list, 0));
		assertEquals("宁波方言的语音特点", SearchResultTest.title(list, 1));
		assertEquals(2, SearchResultTest.rows(list));
	}

	@Test
	public void categoryListsItsJournalsAndAnArticleIsReadAsPagesInTheReader() throws Exception {
		channel.findViewById(R.id.btnHotBookCategory).performClick();
		Activity categories = listed(host, R.id.lvCategory, 2);
		assertEquals("期刊分类", SearchResultTest.text(categories, R.id.tvCateTitle));
		assertEquals("文化、科学、教育\n工业技术\n", TabScreens.texts(categories.findViewById(R.id.lvCategory)));
		// Row 0, the first category, leads to the screen of its journals.
		click(categories, R.id.lvCategory, 0);

		Activity journals = listed(host, R.id.lvSearchRst, 2);
		assertTrue(journals instanceof JourListActivity);
		assertEquals("文化、科学、教育", SearchResultTest.text(journals, R.id.tvCateTitle));
		assertEquals("共 2 条结果", SearchResultTest.text(journals, R.id.tvSearchRstCount));
		assertEquals("宁波大学学报\n中国图书馆学报\n", TabScreens.texts(journals.findViewById(R.id.lvSearchRst)));
		click(journals, R.id.lvSearchRst, 0);

		Activity articles = listed(host, R.id.jclistview, 3);
		assertTrue(articles instanceof JourContentActivity);
		assertEquals("宁波大学学报", SearchResultTest.text(articles, R.id.jcnamedata));
		assertEquals("1001-5132", SearchResultTest.text(articles, R.id.jcissndata));
		assertEquals("双月刊", SearchResultTest.text(articles, R.id.jccatalogsdata));
		assertEquals("2013.5   刊内文章", SearchResultTest.text(articles, R.id.jcqihao));
		click(articles, R.id.jclistview, 1);

		Activity page = TabScreens.current(host);
		assertTrue(page instanceof WebViewer);
		assertEquals("宁波港史研究综述", SearchResultTest.text(page, R.id.tvWebRecommend));
		String url = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl();
		// Only the start of the URL is compared, since the value after d= is not fixed.
		assertTrue(url, url.startsWith("http://periodicals.example/views/iphone/jourDetail.jsp?dxNumber=300101&d="));
		// the page's link to read the article in pictures
		CatalogPersonalTest.tap(page, "http://periodicals.example/views/iphone/jourDetail.jsp?dxid=300101&shownv=false");
		// Start.settle returns the intent the page started after the tap.
		Intent reader = Start.settle(page);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(reader, 0));
		assertEquals("com.zenrolio.reader.ReaderEx", reader.getAction());
		assertEquals(3, reader.getIntExtra("fromType", 0));
		assertEquals("宁波大学学报", reader.getStringExtra("title"));
		// pageNums lists pages 1 to 3, matching the three pages reported in resdata.
		assertEquals(Arrays.asList(1, 2, 3), reader.getSerializableExtra("pageNums"));
		assertEquals(1, reader.getIntExtra("startPage", 0));
		PathResponse pages = (PathResponse) reader.getSerializableExtra("resdata");
		assertEquals("2002", pages.getSSId());
		assertEquals(3, pages.getPages());
	}

	@Test
	public void pastIssuesTurnOnTheWheelAndAnIssueListsItsArticles() throws Exception {
		// The button on the first hot journal's article screen opens the screen of past issues.
		hotJournal(0).findViewById(R.id.jcbutton).performClick();
		final JourYearActivity years = (JourYearActivity) TabScreens.current(host);
		final ViewPager issues = (ViewPager) years.findViewById(R.id.catapage);
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return issues.getAdapter() != null && issues.getAdapter().getCount() > 0;
			}
		});
		ShelfScreen.layout(years);
		WheelView wheel = (WheelView) years.findViewById(R.id.city);
		// The wheel lists years newest first, and the pager starts on the first year's issue.
		assertEquals("2013", wheel.getAdapter().getItem(0));
		assertEquals("2012", wheel.getAdapter().getItem(1));
		assertEquals("第5期\n", TabScreens.texts(issues));

		// A 60-pixel upward drag turns the wheel to index 1, and the pager reloads with that
		// year's issue.
		drag(years, wheel, -60);
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return TabScreens.texts(issues).contains("第3期");
			}
		});
		ShelfScreen.layout(years);
		assertEquals(1, wheel.getCurrentItem());
		assertEquals("第3期\n", TabScreens.texts(issues));

		GridView grid = (GridView) issues.getChildAt(0).findViewById(R.id.gvHotBooks);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity result = SearchResultTest.loaded(TabScreens.current(host));
		// The title joins the journal name and the issue with ">".
		assertEquals("宁波大学学报>第3期", SearchResultTest.text(result, R.id.tvTitle));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals(1, SearchResultTest.rows(list));
		assertEquals("宁波方言的语音特点", SearchResultTest.title(list, 0));
	}

	@Test
	public void journalWithoutArticlesShowsTheLoadError() throws Exception {
		channel.findViewById(R.id.btnHotBookCategory).performClick();
		// Category row 1 lists two other journals, and the second of them has no articles.
		click(listed(host, R.id.lvCategory, 2), R.id.lvCategory, 1);
		Activity journals = listed(host, R.id.lvSearchRst, 2);
		assertEquals("计算机学报\n软件学报\n", TabScreens.texts(journals.findViewById(R.id.lvSearchRst)));
		click(journals, R.id.lvSearchRst, 1);
		final Activity articles = TabScreens.current(host);
		// The wait ends once the progress bar is gone, whether the load succeeded or failed.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return articles.findViewById(R.id.pbCateWait).getVisibility() == View.GONE;
			}
		});
		assertEquals("数据获取信息有误，请重试！！", ShadowToast.getTextOfLatestToast());
		// The one row counted is the header, so the list holds no articles.
		assertEquals(0, SearchResultTest.rows((ListView) articles.findViewById(R.id.jclistview)) - 1);
	}

	/** A vertical drag of the finger by dy pixels across the view. */
	static void drag(Activity activity, View view, int dy) {
		// The touch starts at the view's centre in window coordinates and moves dy/10 per step, 50
		// ms apart, with the up at 1000 ms; dy of -60 moves 6 pixels up per step and ends 60
		// pixels up.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		dispatch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			dispatch(view, MotionEvent.obtain(down, down + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		dispatch(view, MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Lets the wheel's scroll finish after the finger lifts.
		TabScreens.animate();
	}

	/**
	 * Sends the event straight to the view rather than through the activity, then recycles it back
	 * to the pool.
	 */
	static void dispatch(View view, MotionEvent e) {
		view.dispatchTouchEvent(e);
		e.recycle();
	}
}
