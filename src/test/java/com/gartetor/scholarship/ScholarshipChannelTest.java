/*
 * Exercises the scholarship channel reached from the home screen against the catalogue StubServer
 * serves: the hot lists of each tab, paged keyword search, categories, book details, document
 * delivery requests, video playback and speech input. The app loads data on its own threads, so
 * every check polls through waitUntil. titles waits for an exact row count and reads the shown
 * text. next asserts and launches the screen an activity started. channelScreen and submit are
 * built from these helpers.
 */
package com.gartetor.scholarship;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.video.document.SeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.ningbo.NingboResourceChannelActivity;
import com.gartetor.ningbo.Start;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.BookDocumentTransfer;
import com.gartetor.scholarship.ui.CategoryActivity;
import com.gartetor.scholarship.ui.SearchBookActivity;
import com.gartetor.scholarship.ui.SearchChannelActivity;
import com.gartetor.scholarship.ui.SearchVideoActivity;
import com.gartetor.ui.SpeechActivity;
import com.superlib.R;
import com.zenrolio.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scholarship channel from the home screen: hot lists, search, categories, book details
 * with document delivery, and videos, against the stand-in server's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class ScholarshipChannelTest {

	@Before
	public void startServer() throws Exception {
		Singletons.reset();
		StubServer.start();
	}

	/**
	 * A check that waitUntil polls on the test thread after each looper run.
	 */
	private interface Condition {
		boolean holds();
	}

	/** Runs the main looper and lets the app's threads work until the condition holds. */
	private static void waitUntil(String what, Condition condition) throws InterruptedException {
		// Each round runs the main-looper tasks due within the next 100 ms of shadow time, so
		// delayed posts fire too. After 400 rounds, about 20 s of sleep and 40 s of looper time,
		// the test fails.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.holds())
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	/** The titles the list shows, once it shows count rows. */
	private static List<String> titles(final ListView list, final int count) throws InterruptedException {
		// The count must be exact, so a list that overshoots the expected rows also times out.
		waitUntil(count + " rows", new Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == count;
			}
		});
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built fresh with no convert view. A row that is itself a TextView is read
			// directly; otherwise its tvResTitle child is read.
			View row = adapter.getView(i, null, list);
			TextView title = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.tvResTitle));
			titles.add(title.getText().toString());
		}
		return titles;
	}

	/** The activity that activity started, created and resumed. */
	private static Activity next(Activity activity, Class<?> expected) throws Exception {
		// Reads only this activity's queued starts. If nothing was started, the intent is null and
		// the call fails before the assertion.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Start.launch(intent);
	}

	/** Splash, home screen, then a tap on the scholarship channel. */
	private Activity channelScreen() throws Exception {
		// Launches the splash, settles it and launches the home screen, then polls until the
		// channel adapter exists and has rows.
		Activity main = Start.launch(Start.settle(Start.launch(Start.startIntent())));
		final ListView channels = (ListView) main.findViewById(R.id.lv_channels);
		waitUntil("the channels", new Condition() {
			public boolean holds() {
				return channels.getAdapter() != null && channels.getAdapter().getCount() > 0;
			}
		});
		// Finds the channel by its name rather than by its position. If no row matches, nothing is
		// clicked and next finds no started activity.
		for (int i = 0; i < channels.getAdapter().getCount(); i++) {
			if ("学术资源".equals(((RssChannelInfo) channels.getAdapter().getItem(i)).getName()))
				channels.performItemClick(null, i, i);
		}
		return next(main, NingboResourceChannelActivity.class);
	}

	/** Clicks the button and waits until the request it starts has answered with a toast. */
	private static String submit(final Button button) throws InterruptedException {
		// The button is expected to stay disabled while its request runs, so its return to enabled
		// marks the answer. A click that never disables the button returns at once.
		button.performClick();
		waitUntil("the answer", new Condition() {
			public boolean holds() {
				return button.isEnabled();
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The book tab's hot list in server order. It is checked again after switching back to this
	 * tab.
	 */
	private static final List<String> HOT_BOOKS = Arrays.asList("宁波府志", "红楼梦", "唐诗三百首", "数据结构", "中国通史", "中国哲学简史");

	@Test
	public void channelsListTheirHotItems() throws Exception {
		Activity channel = channelScreen();
		ListView list = (ListView) channel.findViewById(R.id.lvContent);
		assertEquals(HOT_BOOKS, titles(list, 6));

		// The video tab reuses the same ListView, whose rows become three video titles.
		channel.findViewById(R.id.llVideo).performClick();
		assertEquals(Arrays.asList("中国古代史十讲", "唐诗欣赏", "红楼梦人物谈"), titles(list, 3));

		// The journal channel has no hot list: the list empties.
		channel.findViewById(R.id.llJournal).performClick();
		// With no request to wait for, the looper just runs 500 ms of tasks before the count is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, list.getAdapter().getCount());

		// Back on the book channel its list comes from the cache.
		channel.findViewById(R.id.llBook).performClick();
		assertEquals(HOT_BOOKS, titles(list, 6));
	}

	@Test
	public void searchFindsMatchingTitlesPageByPage() throws Exception {
		Activity channel = channelScreen();
		channel.findViewById(R.id.etSearch).performClick();
		Activity search = next(channel, SearchChannelActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("中国");
		search.findViewById(R.id.btnSearch).performClick();
		Activity results = next(search, SearchBookActivity.class);

		ListView list = (ListView) results.findViewById(R.id.lvResult);
		// The first page holds 24 rows. Selecting the last one, position 23, makes the list fetch
		// the next page, which adds the remaining two matches for 26.
		List<String> firstPage = titles(list, 24);
		assertEquals(24, firstPage.size());
		list.setSelection(23);
		List<String> all = titles(list, 26);
		assertEquals(26, all.size());
		// The next page is appended, so the first page stays unchanged at the front. The set-size
		// check catches any title that two pages share.
		assertEquals(firstPage, all.subList(0, 24));
		for (String title : all)
			assertTrue(title, title.contains("中国"));
		assertEquals("the pages hold each book once", 26, new HashSet<String>(all).size());
	}

	@Test
	public void emptySearchTermIsRefused() throws Exception {
		Activity channel = channelScreen();
		// The channel screen's own search button with an empty field gives the toast and starts
		// nothing. The search screen is checked the same way after ShadowToast.reset, so the
		// earlier toast cannot satisfy it.
		channel.findViewById(R.id.llSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(channel).getNextStartedActivity());

		channel.findViewById(R.id.etSearch).performClick();
		Activity search = next(channel, SearchChannelActivity.class);
		ShadowToast.reset();
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void bookDetailsOpenAndDocumentDeliveryIsRecorded() throws Exception {
		Activity channel = channelScreen();
		ListView list = (ListView) channel.findViewById(R.id.lvContent);
		// The details load asynchronously, so the test waits for the publisher text before it
		// checks the page count of 334.
		assertEquals("数据结构", titles(list, 6).get(3));
		list.performItemClick(null, 3, 3);
		Activity detail = next(channel, BookDetailActivity.class);
		final TextView info = (TextView) detail.findViewById(R.id.tvDetailInfo);
		waitUntil("the details", new Condition() {
			public boolean holds() {
				return info.getText().toString().contains("清华大学出版社");
			}
		});
		assertTrue(info.getText().toString().contains("页数：334"));

		detail.findViewById(R.id.btnTransfer).performClick();
		Activity transfer = next(detail, BookDocumentTransfer.class);
		((EditText) transfer.findViewById(R.id.etTransferEmail)).setText("reader.delivery@nbdl.example");
		((EditText) transfer.findViewById(R.id.etStartPage)).setText("1");
		((EditText) transfer.findViewById(R.id.etEndPage)).setText("20");
		Button submit = (Button) transfer.findViewById(R.id.btnSubmit);
		// Pages 1 to 20 pass both the 50-page limit and the book's page range, so the request gets
		// past the local checks and reaches the server.
		assertEquals("咨询提交成功！我们会在2小时内把处理结果发送到您的邮箱内。", submit(submit));
		// The server recorded the request: the same one again is answered as already made.
		assertEquals("此记录您已咨询过一次！", submit(submit));
	}

	@Test
	public void deliveryRefusesMalformedAddressesAndBadPageRanges() throws Exception {
		// The transfer screen is built directly with the extras it reads. pageNum 334 bounds the
		// valid page range.
		Intent intent = new Intent().putExtra("dxNumber", "000104").putExtra("d", "").putExtra("title", "数据结构")
				.putExtra("pageNum", 334);
		Activity transfer = Robolectric.buildActivity(BookDocumentTransfer.class, intent).setup().get();
		EditText email = (EditText) transfer.findViewById(R.id.etTransferEmail);
		EditText start = (EditText) transfer.findViewById(R.id.etStartPage);
		EditText end = (EditText) transfer.findViewById(R.id.etEndPage);
		Button submit = (Button) transfer.findViewById(R.id.btnSubmit);

		start.setText("1");
		end.setText("20");
		// Every malformed address must give email_illegal. The reset before each click makes sure
		// the toast read came from that click.
		for (String malformed : new String[] {"", "reader", "reader@", "reader@nbdl", "re ader@nbdl.example"}) {
			email.setText(malformed);
			ShadowToast.reset();
			submit.performClick();
			assertEquals(malformed, transfer.getString(R.string.email_illegal), ShadowToast.getTextOfLatestToast());
		}
		email.setText("reader@nbdl.example");
		// A missing start page and a start above the end both ask for the two pages. Pages 1 to 51
		// are 51 pages, over the limit of 50. Pages 300 to 335 are only 36 pages, but they end
		// past page 334.
		String[][] refused = {{"", "20", "请输入起始页和结束页"}, {"20", "10", "请输入起始页和结束页"},
				{"1", "51", "传递页数不能大于50"}, {"300", "335", "页码无效，本书共有334页"}};
		for (String[] pages : refused) {
			start.setText(pages[0]);
			end.setText(pages[1]);
			ShadowToast.reset();
			submit.performClick();
			assertEquals(pages[0] + "-" + pages[1], pages[2], ShadowToast.getTextOfLatestToast());
		}
		// Every attempt was refused before a request could disable the button.
		assertTrue("nothing was sent", submit.isEnabled());
	}

	@Test
	public void searchWithoutMatchesSaysSo() throws Exception {
		// The results screen is built without the search screen, so the term is passed in
		// searchPath, URL-encoded in GBK. A term with no matches leaves the list empty and shows
		// tvListEmpty.
		Intent intent = new Intent().putExtra("searchPath", URLEncoder.encode("没有这本书", "GBK"));
		final Activity results = Robolectric.buildActivity(SearchBookActivity.class, intent).setup().get();
		waitUntil("the empty notice", new Condition() {
			public boolean holds() {
				return results.findViewById(R.id.tvListEmpty).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, ((ListView) results.findViewById(R.id.lvResult)).getAdapter().getCount());
	}

	@Test
	public void categoryListsItsItems() throws Exception {
		Activity channel = channelScreen();
		channel.findViewById(R.id.llNavigation).performClick();
		Activity categories = next(channel, CategoryActivity.class);
		ListView cateList = (ListView) categories.findViewById(R.id.lvResult);
		List<String> names = titles(cateList, 5);
		assertEquals(Arrays.asList("哲学、宗教", "经济", "文学", "历史、地理", "工业技术"), names);

		// Position 4 is the fifth category. Its results screen shows the category name as its
		// title and lists that category's six books.
		cateList.performItemClick(null, 4, 4);
		Activity books = next(categories, SearchBookActivity.class);
		assertEquals("工业技术", ((TextView) books.findViewById(R.id.tvListTitle)).getText().toString());
		assertEquals(Arrays.asList("数据结构", "计算机网络", "中国建筑史", "中国科学技术史", "中国古代科技", "中国园林艺术"),
				titles((ListView) books.findViewById(R.id.lvResult), 6));
	}

	@Test
	public void videoResultOpensThePlayer() throws Exception {
		Activity channel = channelScreen();
		channel.findViewById(R.id.etSearch).performClick();
		Activity search = next(channel, SearchChannelActivity.class);
		((EditText) search.findViewById(R.id.etSearch)).setText("红楼梦");
		ListView channels = (ListView) search.findViewById(R.id.lvChannels);
		// Choosing the row at CHANNEL_VIDEO before searching makes the search open
		// SearchVideoActivity instead of the book results.
		channels.performItemClick(null, NingboResourceChannelActivity.CHANNEL_VIDEO, NingboResourceChannelActivity.CHANNEL_VIDEO);
		search.findViewById(R.id.btnSearch).performClick();
		Activity videos = next(search, SearchVideoActivity.class);

		ListView list = (ListView) videos.findViewById(R.id.lvResult);
		assertEquals(Arrays.asList("红楼梦人物谈"), titles(list, 1));
		list.performItemClick(null, 0, 0);
		// The player receives the tapped video as the serializable SeriesInfo extra.
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(SsvideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("红楼梦人物谈", ((SeriesInfo) play.getSerializableExtra("SeriesInfo")).getTitle());
	}

	@Test
	public void spokenWordsOpenTheSearch() throws Exception {
		Activity channel = channelScreen();
		channel.findViewById(R.id.ivSpeak).performClick();
		Intent speechIntent = shadowOf(channel).getNextStartedActivity();
		assertEquals(SpeechActivity.class.getName(), speechIntent.getComponent().getClassName());

		Activity speech = Start.launch(speechIntent);
		Intent recognizer = shadowOf(speech).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("中国哲学", "中国者学")));
		// Two recognition candidates are returned with RESULT_OK, which finishes the speech
		// screen.
		shadowOf(speech).receiveResult(recognizer, Activity.RESULT_OK, spoken);
		assertTrue(speech.isFinishing());

		// The speech screen's result is delivered to the channel by hand. The channel then opens
		// the search with the first candidate as searchKeyWord.
		shadowOf(channel).receiveResult(speechIntent, shadowOf(speech).getResultCode(), shadowOf(speech).getResultIntent());
		Intent searchIntent = shadowOf(channel).getNextStartedActivity();
		assertEquals(SearchChannelActivity.class.getName(), searchIntent.getComponent().getClassName());
		assertEquals("中国哲学", searchIntent.getStringExtra("searchKeyWord"));
	}
}
