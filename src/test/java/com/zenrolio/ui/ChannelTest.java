/*
 * Robolectric tests that drive the hot book and newspaper channels inside the home tab's host.
 * Before each test the shared singletons are reset, StubServer is started and a fresh home host is
 * taken. Each test then switches a channel in through the host with a hot-list URL, waits until
 * the channel's pager holds pages and lays it out so grid children exist. Every screen reached
 * afterwards is read back through TabScreens.current(host), because each click replaces the host's
 * current child. touch taps a calendar day at the centre of its cell, computed from the grid's
 * padding and cell dimensions.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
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

import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.ShelfScreen;
import com.zenrolio.document.BookInfo;
import com.zenrolio.logic.CoverService;
import com.zenrolio.logic.SchoolHolder;
import com.zenrolio.widget.CalendarGrid;
import com.zenrolio.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hot book and newspaper channels, which the home tiles don't fire, started in the home tab's
 * host by their registered actions with the hot list the tile names: the books with their
 * categories, the papers with their articles, their calendar of issues and their guide.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	/**
	 * Rebuilt in setUp, so each test starts with the home screen as the host's current child.
	 */
	private ActivityGroup host;

	@Before
	public void setUp() throws Exception {
		// The reset runs before the server starts and the host is built, so state held by
		// Singletons from an earlier test cannot reach this test's screens.
		Singletons.reset();
		StubServer.start();
		host = TabScreens.homeHost();
	}

	/** The channel answering the action, with the school's hot list of the kind hot, once its grid shows. */
	static ChannelActivity channel(ActivityGroup host, String action, String hot) throws Exception {
		// The school id comes from SchoolHolder's current school, so a school must already be set
		// when this runs. The query ends in "&hot=book" for the book channel and "&hot=np" for the
		// newspaper channel.
		return switchIn(host, action, "http://m.vendor.example/api/group/hotinfo/hotInfo.jspx?schoolid="
				+ SchoolHolder.getCurrentSchool().getId() + "&hot=" + hot);
	}

	/** The channel answering the action, switched in as the home screen switches its tiles in, once its grid shows. */
	static ChannelActivity switchIn(ActivityGroup host, String action, String url) throws Exception {
		((IHostActivity) host).switchActivity(action, new Intent(action).putExtra("url", url));
		// switchActivity makes the started channel the host's current child, so it is read back
		// from the host rather than built here.
		ChannelActivity channel = (ChannelActivity) TabScreens.current(host);
		final ViewPager pages = (ViewPager) channel.findViewById(R.id.vpHotBooks);
		// Until the adapter exists and has at least one page, the pager has no child and grid
		// would fail on getChildAt(0).
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return pages.getAdapter() != null && pages.getAdapter().getCount() > 0;
			}
		});
		// The layout pass makes the grid create its child views, which performItemClick and
		// getChildAt depend on.
		ShelfScreen.layout(channel);
		return channel;
	}

	/** The grid of the channel's first page. */
	static GridView grid(Activity channel) {
		// Only the pager's first page is read, so items on later pages are not seen. The channel
		// must already be waited for and laid out, as switchIn does.
		return (GridView) ((ViewPager) channel.findViewById(R.id.vpHotBooks)).getChildAt(0).findViewById(R.id.gvHotBooks);
	}

	/**
	 * Titles come out in adapter order, one per item, and include items not yet laid out as views.
	 */
	static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		// Each adapter item is a Map whose "bookInfo" entry holds the BookInfo that supplies the
		// title.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			titles.add(((BookInfo) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("bookInfo")).getTitle());
		return titles;
	}

	@Test
	public void hotBooksOfTheSchoolOpenTheirPageAndTheCategoriesTheirBooks() throws Exception {
		// With hot "book" the action starts ChannelHotBook, whose first page holds the four titles
		// asserted next.
		ChannelActivity books = channel(host, "com.zenrolio.ui.ChannelHotBook", "book");
		assertTrue(books instanceof ChannelHotBook);
		assertEquals(Arrays.asList("宁波府志", "红楼梦", "唐诗三百首", "中国通史"), titles(grid(books)));
		// A click on position 0 opens the first book's page, which then replaces the channel as
		// the host's current screen.
		grid(books).performItemClick(grid(books).getChildAt(0), 0, 0);
		Activity page = TabScreens.current(host);
		assertTrue(page instanceof WebViewer);
		assertEquals("宁波府志", SearchResultTest.text(page, R.id.tvWebRecommend));
		String url = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl();
		// Only the prefix is compared, because the value of the trailing d parameter is not fixed
		// by this test.
		assertTrue(url, url.startsWith("http://book.library.example/views/iphone/bookDetail.jsp?dxNumber=000101&d="));
		// Going back makes the channel current again, so its category button can be used next.
		page.onBackPressed();

		books.findViewById(R.id.btnHotBookCategory).performClick();
		// listed waits until five data rows show, with header views not counted.
		Activity categories = JournalTest.listed(host, R.id.lvCategory, 5);
		assertTrue(categories instanceof CategoryActivity);
		assertEquals("哲学、宗教\n经济\n文学\n历史、地理\n工业技术\n", TabScreens.texts(categories.findViewById(R.id.lvCategory)));
		// Position 3 is the fourth category; its result screen carries that category's name and a
		// count of 9.
		JournalTest.click(categories, R.id.lvCategory, 3);
		Activity result = SearchResultTest.loaded(TabScreens.current(host));
		assertEquals("历史、地理", SearchResultTest.text(result, R.id.tvTitle));
		assertEquals("共 9 条结果", SearchResultTest.text(result, R.id.tvSearchRstCount));
		assertEquals("宁波府志", SearchResultTest.title((ListView) result.findViewById(R.id.lvSearchRst), 0));
	}

	@Test
	public void hotPapersListTheirArticlesAndTheirSearchFindsArticles() throws Exception {
		// With hot "np" the newspaper action loads a hot list of two papers.
		ChannelActivity papers = channel(host, "com.zenrolio.ui.ChannelNewspaper", "np");
		assertTrue(papers instanceof ChannelNewspaper);
		assertEquals(Arrays.asList("宁波日报", "中国青年报"), titles(grid(papers)));
		grid(papers).performItemClick(grid(papers).getChildAt(0), 0, 0);
		// The paper's screen is read only once its three article rows have arrived.
		Activity articles = JournalTest.listed(host, R.id.jclistview, 3);
		assertTrue(articles instanceof NPDetailInfoActivity);
		assertEquals("宁波日报", SearchResultTest.text(articles, R.id.jcnamedata));
		assertEquals("CN33-0001", SearchResultTest.text(articles, R.id.jcissndata));
		assertEquals("日报", SearchResultTest.text(articles, R.id.jclanguagedata));
		// The issue line is compared exactly, including its leading and trailing spaces.
		assertEquals(" 2013-10-08   报内文章 ", SearchResultTest.text(articles, R.id.jcqihao));
		JournalTest.click(articles, R.id.jclistview, 2);
		Activity page = TabScreens.current(host);
		assertTrue(page instanceof WebViewer);
		assertEquals("宁波港吞吐量创新高", SearchResultTest.text(page, R.id.tvWebRecommend));
		String url = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadedUrl();
		// Only the prefix is compared, because the trailing d parameter is not fixed here.
		assertTrue(url, url.startsWith("http://reader-library.example/views/iphone/npDetail.jsp?dxNumber=400102&d="));
		((IHostActivity) host).back();
		((IHostActivity) host).back();

		((EditText) papers.findViewById(R.id.etHotBookSearchBox)).setText("宁波");
		// The two host backs before this make the channel current again, so its search result
		// opens in the same host.
		papers.findViewById(R.id.btnSearch).performClick();
		Activity result = SearchResultTest.loaded(TabScreens.current(host));
		assertEquals("报纸搜索", SearchResultTest.text(result, R.id.tvTitle));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		// Three rows come back for the term, and the first row's text joins the title, the paper
		// with its date, and the author.
		assertEquals(3, SearchResultTest.rows(list));
		assertEquals("宁波图书馆新馆开放\n《宁波日报》 2013-10-08 本报记者 \n\n", TabScreens.texts(list.getChildAt(0)));
	}

	@Test
	public void paperCalendarShowsTheDaysOfItsIssuesAndADayListsItsArticles() throws Exception {
		ChannelActivity papers = channel(host, "com.zenrolio.ui.ChannelNewspaper", "np");
		grid(papers).performItemClick(grid(papers).getChildAt(0), 0, 0);
		// The article screen's jcbutton opens the paper's calendar of issues.
		JournalTest.listed(host, R.id.jclistview, 3).findViewById(R.id.jcbutton).performClick();
		final NPCalendarActivity calendar = (NPCalendarActivity) TabScreens.current(host);
		// The calendar's progress view turns GONE once the issue days for the month have loaded.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return calendar.findViewById(R.id.calendarWait).getVisibility() == View.GONE;
			}
		});
		ShelfScreen.layout(calendar);
		assertEquals("宁波日报", SearchResultTest.text(calendar, R.id.tvNpCalendarTitle));
		assertEquals("十月 2013", SearchResultTest.text(calendar, R.id.tvYearMonth));
		CalendarGrid days = (CalendarGrid) calendar.findViewById(R.id.calendar);
		// hasData(day) reports whether the shown month has an issue on that day: the 8th and 9th
		// do, the 10th does not.
		assertTrue(days.getmHelper().hasData(8));
		assertTrue(days.getmHelper().hasData(9));
		assertEquals(false, days.getmHelper().hasData(10));

		// A tap on a day without an issue leaves the calendar current. A tap on the 8th opens that
		// day's single article.
		touch(days, 10);
		assertSame(calendar, TabScreens.current(host));
		touch(days, 8);
		Activity result = SearchResultTest.loaded(TabScreens.current(host));
		assertEquals("宁波日报>2013.10.8", SearchResultTest.text(result, R.id.tvTitle));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals(1, SearchResultTest.rows(list));
		assertEquals("宁波图书馆新馆开放", SearchResultTest.title(list, 0));
		((IHostActivity) host).back();

		// the month chosen on the wheels
		calendar.findViewById(R.id.tvYearMonth).performClick();
		// The chooser slides in through an animation, and its visibility is only checked after the
		// animation has run.
		TabScreens.animate();
		View chooser = calendar.findViewById(R.id.setCalendarYearMonth);
		assertEquals(View.VISIBLE, chooser.getVisibility());
		// A layout pass gives the wheels a size and a window position, which the drag uses to find
		// its centre.
		ShelfScreen.layout(calendar);
		WheelView months = (WheelView) chooser.findViewById(R.id.monthWheelView);
		assertEquals("2013", ((WheelView) chooser.findViewById(R.id.yearWheelView)).getAdapter().getItem(0));
		// The month wheel lists 10 before 9, so a drag that moves it one item forward selects
		// September.
		assertEquals("10", months.getAdapter().getItem(0));
		assertEquals("9", months.getAdapter().getItem(1));
		// A drag of 60 pixels upwards turns the month wheel; the later assertion of "九月 2013"
		// shows that it lands on 9.
		JournalTest.drag(calendar, months, -60);
		chooser.findViewById(R.id.btnOk).performClick();
		// Day 28 gaining data marks the new month's issue days as loaded, since the earlier checks
		// only covered October.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ((CalendarGrid) calendar.findViewById(R.id.calendar)).getmHelper().hasData(28);
			}
		});
		assertEquals("九月 2013", SearchResultTest.text(calendar, R.id.tvYearMonth));
		assertEquals(View.GONE, chooser.getVisibility());
	}

	@Test
	public void paperGuideListsThePapersWithTheirCovers() throws Exception {
		ChannelActivity papers = channel(host, "com.zenrolio.ui.ChannelNewspaper", "np");
		// On the newspaper channel the category button opens the paper guide rather than book
		// categories.
		papers.findViewById(R.id.btnHotBookCategory).performClick();
		Activity guide = JournalTest.listed(host, R.id.lvSearchRst, 2);
		assertTrue(guide instanceof NPCategoryActivity);
		assertEquals("报纸导航", SearchResultTest.text(guide, R.id.tvCateTitle));
		assertEquals("共 2 条结果", SearchResultTest.text(guide, R.id.tvSearchRstCount));
		assertEquals("宁波日报\n中国青年报\n", TabScreens.texts(guide.findViewById(R.id.lvSearchRst)));
		// Position 1 opens the second paper, whose article screen has a single row.
		JournalTest.click(guide, R.id.lvSearchRst, 1);

		final Activity articles = JournalTest.listed(host, R.id.jclistview, 1);
		assertEquals("中国青年报", SearchResultTest.text(articles, R.id.jcnamedata));
		final String cover = "http://covers.example/scholar/cover.png?id=n02";
		// The cover is loaded asynchronously, so the test waits until the ImageView holds a
		// drawable.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return ((ImageView) articles.findViewById(R.id.jourcover)).getDrawable() != null;
			}
		});
		assertNotNull(((CoverService) CoverService.context).getCover(cover));
		// assertSame shows that the view displays the exact Bitmap that CoverService holds for the
		// cover URL.
		assertSame(((CoverService) CoverService.context).getCover(cover),
				((BitmapDrawable) ((ImageView) articles.findViewById(R.id.jourcover)).getDrawable()).getBitmap());
	}

	/** A tap on the day of the shown month in the calendar grid. */
	static void touch(CalendarGrid grid, int day) {
		// The cell size comes from dimension resources, so the tap follows any change to
		// cell_width or cell_height.
		int width = grid.getResources().getDimensionPixelSize(R.dimen.cell_width);
		int height = grid.getResources().getDimensionPixelSize(R.dimen.cell_height);
		// The tap lands at the centre of the cell: for example, padding 0, column 3 and a width of
		// 40 give x = 0 + 120 + 20 = 140. The y value is computed the same way from the row and
		// cell_height.
		float x = grid.getPaddingLeft() + grid.getmHelper().getColumnOf(day) * width + width / 2f;
		float y = grid.getPaddingTop() + grid.getmHelper().getRowOf(day) * height + height / 2f;
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, with no up; the assertions after touch rely on the grid
		// acting on that down.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		grid.dispatchTouchEvent(down);
		// The event is recycled once dispatchTouchEvent returns, so it goes back to MotionEvent's
		// pool.
		down.recycle();
		// settle lets the work started by the tap finish before the caller reads the host's
		// current screen.
		TabScreens.settle();
	}
}
