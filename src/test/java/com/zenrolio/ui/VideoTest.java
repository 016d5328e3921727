/*
 * Tests videos in the home tab's host: the home search's video results with paging and the web
 * player, and the hot video channel with its grid, categories, series lists and search. Each test
 * starts from homeHost, with the reader logged in and the tab screen laid out. Screens are read
 * through the search result helpers, so every list is waited for until its progress bar hides and
 * is then laid out. Playback is checked through the intents the screens start, which are launched
 * by hand.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.SeriesInfo;
import com.gartetor.ningbo.Start;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.document.VideoSearchInfo;
import com.zenrolio.video.SsvideophonePlayerActivity;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Videos in the home tab's host: the home search's results played in the web player, and the hot
 * video channel, started by its registered action, with its categories, series, videos and search.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/** The hot list the home screen's video tile names. */
	static final String HOT_VIDEOS = "http://www.video-vendor.example/ipad/getdata.aspx?action=hot&page=1&count=20&u=&type=2";
	/**
	 * The home tab's host; the channel, series and video screens all become its current activity
	 * in turn.
	 */
	private ActivityGroup host;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		host = TabScreens.homeHost();
	}

	/** The hot video channel, switched in by its action, once its grid shows. */
	ChannelHotVideo channel() throws Exception {
		// The channel is switched in by its action string together with the hot list URL.
		return (ChannelHotVideo) ChannelTest.switchIn(host, "com.zenrolio.ui.ChannelHotVideo", HOT_VIDEOS);
	}

	static String series(ListView list, int i) {
		// Series rows are maps that hold the series under "videoInfo".
		return ((SeriesInfo) ((Map<?, ?>) list.getItemAtPosition(i)).get("videoInfo")).getTitle();
	}

	/** The videos of the series the host shows, once loaded. */
	Activity videos(String series) throws Exception {
		// The video list replaces the series screen in the host, and its title bar shows the
		// series name.
		Activity videos = SearchResultTest.loaded(TabScreens.current(host));
		assertTrue(videos instanceof SearchVideoItemActivity);
		assertEquals(series, SearchResultTest.text(videos, R.id.tvTitle));
		return videos;
	}

	/** The videos of the series the host shows, the first one played in the player. */
	void playFirstVideo(String series, String video) throws Exception {
		Activity videos = videos(series);
		ListView list = (ListView) videos.findViewById(R.id.lvSearchRst);
		// The player starts outside the host, so its intent is recorded on the video list's
		// shadow.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(SsvideophonePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3, play.getIntExtra("videoType", 0));
		// The extras are checked the way the player reads them: the type and the playlist's first
		// file name.
		assertEquals(video, ((SSVideoPlayListBean) play.getSerializableExtra("playListBean")).getStrVideoFileName());
		// Launching the player shows that it is created from these extras without error.
		Start.launch(play);
	}

	@Test
	public void homeVideoSearchShowsItsHitsPageByPageAndPlaysOneInTheWebPlayer() throws Exception {
		HomeActivity home = (HomeActivity) TabScreens.current(host);
		HomeTest.searchMode(home);
		HomeTest.search(home, HomeActivity.CHANNEL_VIDEO, "讲");
		VideoSearchResultActivityNB result = (VideoSearchResultActivityNB) SearchResultTest.loaded(TabScreens.current(host));
		assertEquals("视频搜索", SearchResultTest.text(result, R.id.tvTitle));
		// The 11 hits load as 10 rows, then 11 after one press of the more button, after which the
		// footer is gone.
		assertEquals("共 11 条结果", SearchResultTest.text(result, R.id.tvSearchRstCount));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals(10, SearchResultTest.rows(list));
		SearchResultTest.more(list, 11);
		assertEquals(0, list.getFooterViewsCount());
		// Rows of the video search are VideoSearchInfo objects directly, not maps as in the book
		// search.
		assertEquals("宁波文化讲座 第十讲", ((VideoSearchInfo) list.getItemAtPosition(10)).getVideotitle());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The click starts GetVideoBackUrl from the result screen; settling that screen in turn
		// yields the player's intent.
		Activity back = Start.launch(Start.settle(result));
		assertTrue(back instanceof GetVideoBackUrl);
		Intent played = Start.settle(back);
		assertEquals(VideoWebPlayer.class.getName(), played.getComponent().getClassName());
		Activity player = Start.launch(played);
		// The player's title shows the series name rather than the hit's own title.
		assertEquals("中国古代史十讲", SearchResultTest.text(player, R.id.tvWebRecommend));
		assertEquals("http://video.library.example:83/playvideomb.asp?id=v01",
				shadowOf((WebView) player.findViewById(R.id.wvContent)).getLastLoadedUrl());
		player.findViewById(R.id.btnWebBack).performClick();
		// The back button finishes the player.
		assertTrue(player.isFinishing());
	}

	@Test
	public void hotVideosOpenTheirSeriesAndAVideoPlays() throws Exception {
		ChannelHotVideo channel = channel();
		// The pager's first page is the grid of hot series.
		GridView grid = (GridView) ((ViewPager) channel.findViewById(R.id.vpHotBooks)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			titles.add(((SeriesInfo) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("videoInfo")).getTitle());
		assertEquals(Arrays.asList("中国古代史十讲", "唐诗欣赏", "红楼梦人物谈"), titles);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity videos = JournalTest.listed(host, R.id.lvSearchRst, 3);
		assertEquals("共 3 条结果", SearchResultTest.text(videos, R.id.tvSearchRstCount));
		playFirstVideo("中国古代史十讲", "第一讲 远古时代");
	}

	@Test
	public void videoCategoryListsItsSeriesPageByPage() throws Exception {
		channel().findViewById(R.id.btnHotBookCategory).performClick();
		Activity categories = JournalTest.listed(host, R.id.lvCategory, 3);
		assertTrue(categories instanceof CategoryVideoActivity);
		// Each category row contributes one line of text.
		assertEquals("历史\n文学\n科技\n", TabScreens.texts(categories.findViewById(R.id.lvCategory)));
		JournalTest.click(categories, R.id.lvCategory, 0);

		Activity series = SearchResultTest.loaded(TabScreens.current(host));
		assertTrue(series instanceof SearchVideoResultActivity);
		assertEquals("历史", SearchResultTest.text(series, R.id.tvTitle));
		assertEquals("共 11 条结果", SearchResultTest.text(series, R.id.tvSearchRstCount));
		ListView list = (ListView) series.findViewById(R.id.lvSearchRst);
		assertEquals(10, SearchResultTest.rows(list));
		// a tap on the footer row, beside its more button, opens nothing
		list.performItemClick(null, 10, 10);
		assertSame(series, TabScreens.current(host));
		SearchResultTest.more(list, 11);
		// Rows of the category's series list are SeriesInfo objects directly.
		assertEquals("宁波文化讲座 第十讲", ((SeriesInfo) list.getItemAtPosition(10)).getTitle());
		JournalTest.click(series, R.id.lvSearchRst, 1);
		// Row 1 opens the video list titled with that series' name.
		videos("宁波文化讲座 第一讲");
	}

	@Test
	public void channelSearchFindsSeriesInTheVideoServer() throws Exception {
		ChannelHotVideo channel = channel();
		((EditText) channel.findViewById(R.id.etHotBookSearchBox)).setText("红楼梦");
		channel.findViewById(R.id.btnSearch).performClick();
		final Activity result = SearchResultTest.loaded(TabScreens.current(host));
		assertTrue(result instanceof VideoSearchResultActivity);
		// The count text is filled after the progress bar hides, so the test waits for it
		// separately.
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return SearchResultTest.text(result, R.id.tvSearchRstCount).length() > 0;
			}
		});
		assertEquals("视频搜索", SearchResultTest.text(result, R.id.tvTitle));
		ListView list = (ListView) result.findViewById(R.id.lvSearchRst);
		assertEquals(1, SearchResultTest.rows(list));
		assertEquals("共 1 条结果", SearchResultTest.text(result, R.id.tvSearchRstCount));
		assertEquals("红楼梦人物谈", series(list, 0));
		JournalTest.click(result, R.id.lvSearchRst, 0);
		videos("红楼梦人物谈");
	}
}
