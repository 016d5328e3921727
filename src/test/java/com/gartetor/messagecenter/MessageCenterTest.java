/*
 * Drives MessageCenterActivity through Robolectric against StubServer and checks its tabs, paged
 * lists, stored messages, unread marks, routing and login prompt. Each test first saves a login,
 * or a guest, through SaveLoginInfo, then builds the activity with messageCenter() and reaches a
 * tab's page and list through shownPage and shownList. The lists load on worker threads, so every
 * helper polls with idle() for up to 400 rounds before giving up. Every controller is collected in
 * shown so that tearDown can close it.
 */
package com.gartetor.messagecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.app.Fragment;

import com.gartetor.document.BookInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.ningbo.Start;
import com.gartetor.opds.OpdsBookDetailActivity;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.scholarship.ui.NewsPaperWebViewer;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.superlib.R;
import com.zenrolio.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message center, started by its registered name as Android would start it: the categories
 * of the user's area and school, each one's messages from the stand-in message server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
	private Application app;
	/**
	 * Holds every controller built, including one a test builds itself and passes to shown(), so
	 * that tearDown closes them all.
	 */
	private final List<ActivityController<MessageCenterActivity>> shown = new ArrayList<ActivityController<MessageCenterActivity>>();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** Closes the screens, so that a list still loading answers no later test's screen. */
	@After
	public void tearDown() {
		// Runs pause, stop and destroy in the order the system would.
		for (ActivityController<MessageCenterActivity> controller : shown)
			controller.pause().stop().destroy();
	}

	private void loggedIn() {
		// The 1 and 101 here match the area and school ids the guest test saves, and u1001 is the
		// uid the store is later read back with.
		SaveLoginInfo.saveUserInfo(app, "reader1", "secret", 1, 101);
		SaveLoginInfo.saveUid(app, "u1001");
		SaveLoginInfo.saveMode(app, SaveLoginInfo.LOGIN_ONLINE);
	}

	private static void idle() throws InterruptedException {
		// The sleep gives worker threads time to finish a request, and idle() then runs whatever
		// they posted to the main looper.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message center, started by its name, once its tabs have come. */
	private FragmentActivity messageCenter() throws Exception {
		// setup() takes the activity through create, start and resume, and the intent names the
		// class by string, as a start by registered name would.
		return shown(Robolectric.buildActivity(MessageCenterActivity.class,
				new Intent().setClassName(app, MessageCenterActivity.class.getName())).setup());
	}

	private FragmentActivity shown(ActivityController<MessageCenterActivity> controller) throws Exception {
		shown.add(controller);
		FragmentActivity center = controller.get();
		ViewGroup tabs = (ViewGroup) center.findViewById(R.id.llMessageTabs);
		// Tabs appear only after the categories load. After 400 rounds, about 20 seconds, the
		// activity is returned anyway so that the caller's assertion reports the failure.
		for (int i = 0; i < 400 && tabs.getChildCount() == 0; i++)
			idle();
		return center;
	}

	/** The page of the tab shown. */
	private View shownPage(FragmentActivity center, int tab) throws Exception {
		ViewPager pager = (ViewPager) center.findViewById(R.id.vpMessage);
		// Selecting the tab makes the pager create that page's fragment if it does not exist yet.
		pager.setCurrentItem(tab);
		Fragment page = null;
		for (int i = 0; i < 400 && (page == null || page.getView() == null); i++) {
			idle();
			// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
			// tag finds the tab's fragment. The loop also waits for its view, and if neither
			// arrives, getView() below throws a NullPointerException.
			page = center.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMessage + ":" + tab);
		}
		return page.getView();
	}

	/** The list of the tab shown, once its refresh has answered. */
	private ListView shownList(FragmentActivity center, int tab) throws Exception {
		ListView list = (ListView) shownPage(center, tab).findViewById(R.id.elvMessage);
		// An empty list means the refresh has not answered yet, so a tab with no messages at all
		// waits the full 20 seconds.
		for (int i = 0; i < 400 && rows(list).isEmpty(); i++)
			idle();
		return list;
	}

	/** Taps the message of that title. */
	private static void tap(ListView list, String title) {
		// Only MessageProfile items are matched, and the first title match wins. performItemClick
		// gets no view and uses i as both position and id, because adapter positions count every
		// item.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MessageProfile && ((MessageProfile) item).getTitle().equals(title)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no message " + title);
	}

	/** The screen the activity starts next, waiting for it. */
	private static Intent started(Activity activity) throws Exception {
		Intent next = null;
		// Returns null if nothing starts within about 20 seconds. started() also removes the
		// intent from the queue, so each call sees only what came after the previous one.
		for (int i = 0; i < 400 && next == null; i++) {
			idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	private static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Items that are not MessageProfile are left out, so the count and order are of messages
		// only.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MessageProfile)
				titles.add(((MessageProfile) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private static List<String> tabs(Activity center) {
		ViewGroup tabs = (ViewGroup) center.findViewById(R.id.llMessageTabs);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++)
			names.add(((TextView) tabs.getChildAt(i)).getText().toString());
		return names;
	}

	@Test
	public void categoriesOfTheUsersAreaAndSchoolAreTheTabs() throws Exception {
		loggedIn();
		// The names are compared in child order, so a reordering fails as well as a missing
		// category.
		assertEquals(Arrays.asList("图书馆公告", "新书通报", "我的消息"), tabs(messageCenter()));
	}

	@Test
	public void messagesComePageByPageAndAreKeptInTheStore() throws Exception {
		loggedIn();
		// Tab 1 is the second category, and its first page brings 20 messages.
		ListView list = shownList(messageCenter(), 1);
		assertEquals(20, rows(list).size());
		TextView more = (TextView) list.findViewById(R.id.tvExtListFooterHint);
		// After a full page of 20 the footer stays visible, offering more.
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Waits for the second page, which adds only 2 messages; after it the footer must be gone.
		for (int i = 0; i < 400 && rows(list).size() < 22; i++)
			idle();
		assertEquals(22, rows(list).size());
		assertEquals("新书：奉化水蜜桃", rows(list).get(21));
		assertEquals(View.GONE, more.getVisibility());
		// Read back from MessageCenterDao for 2 and u1001, the store must hold the same 22 titles
		// in the same order as the list.
		assertEquals(rows(list), titles(new MessageCenterDao(app).findAllMessageProfile(2, "u1001")));
	}

	private static List<String> titles(List<MessageProfile> messages) {
		List<String> titles = new ArrayList<String>();
		for (MessageProfile m : messages)
			titles.add(m.getTitle());
		return titles;
	}

	@Test
	public void anOpenedMessageStaysReadWhenTheListIsReadBack() throws Exception {
		loggedIn();
		ListView list = shownList(messageCenter(), 0);
		// The message starts with unread 1, and opening it must clear that mark in the store, not
		// only on screen.
		assertEquals(1, unread(list, "读者服务指南"));
		tap(list, "读者服务指南");
		Intent page = started((Activity) list.getContext());
		assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
		WebViewerParams params = page.getParcelableExtra("webViewerParams");
		// This message's content arrives as HTML in the params rather than as a URL.
		assertTrue(params.getHtml().contains("借书证可在总服务台办理"));
		// a new message center shows the list kept in its store, with the mark cleared
		assertEquals(0, unread(shownList(messageCenter(), 0), "读者服务指南"));
	}

	private static int unread(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MessageProfile && ((MessageProfile) item).getTitle().equals(title))
				return ((MessageProfile) item).getUnread();
		}
		throw new AssertionError("no message " + title);
	}

	@Test
	public void eachTypeOfMessageOpensItsScreen() throws Exception {
		loggedIn();
		ListView list = shownList(messageCenter(), 0);
		Activity center = (Activity) list.getContext();
		// Each pair is a message title and the activity it must open. The order fixes the indexes
		// used on opened below: 0 is the first RSS item and 6 the news page.
		String[][] expected = {
			{"新馆开放时间调整", ShareCallBackRssActivity.class.getName()},
			{"宁波日报 3月9日", ShareCallBackRssActivity.class.getName()},
			{"推荐图书：宁波府志", WeiXinLoadingActivity.class.getName()},
			{"推荐文章：宁波港史研究综述", JournalDetailActivity.class.getName()},
			{"宁波图书馆新馆开放", NewsPaperWebViewer.class.getName()},
			{"新到电子书：天一阁藏书", OpdsBookDetailActivity.class.getName()},
			{"图书馆新闻", WebAppViewerActivity.class.getName()},
		};
		List<Intent> opened = new ArrayList<Intent>();
		for (String[] message : expected) {
			tap(list, message[0]);
			// Each tap must start a screen, and started() consumes it so the next tap's check sees
			// only its own intent.
			Intent intent = started(center);
			// Using the title as the assertion message names the message that opened the wrong
			// screen.
			assertEquals(message[0], message[1], intent.getComponent().getClassName());
			opened.add(intent);
		}
		// the RSS item's page, looked up on the portal, with the share bar
		Activity rss = Start.launch(opened.get(0));
		// The web view may be added only after the portal lookup answers, so it is polled for
		// rather than read once.
		WebView page = null;
		for (int i = 0; i < 400 && page == null; i++) {
			idle();
			page = (WebView) rss.findViewById(R.id.wvContent);
		}
		assertEquals("http://mc.portal.example/apps/news.html", shadowOf(page).getLastLoadedUrl());
		// Items 3 and 4 are checked only by their class above.
		assertEquals(2, opened.get(1).getIntExtra("type", 0));
		assertEquals("000101", opened.get(2).getStringExtra(BookDetailActivity.DX_NUMBER));
		assertEquals("天一阁藏书", ((BookInfo) opened.get(5).getSerializableExtra("bookInfo")).getTitle());
		assertEquals("http://mc.portal.example/apps/news.html",
				((WebViewerParams) opened.get(6).getParcelableExtra("webViewerParams")).getUrl());
	}

	@Test
	public void aWithdrawnMessageShowsTheServersAnswer() throws Exception {
		loggedIn();
		ListView list = shownList(messageCenter(), 0);
		MessageCenterActivity center = (MessageCenterActivity) list.getContext();
		tap(list, "讲座取消通知");
		// The withdrawal is reported by a toast once the server answers the tap.
		for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++)
			idle();
		assertEquals("该消息已撤回", ShadowToast.getTextOfLatestToast());
		// vMessageMask must be hidden again after the answer.
		assertEquals(View.GONE, center.findViewById(R.id.vMessageMask).getVisibility());
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	@Test
	public void aCategoryNeedingLoginAsksForItAndLoadsOnceLoggedIn() throws Exception {
		// a guest, as the splash leaves one, of a chosen school
		SaveLoginInfo.saveMode(app, SaveLoginInfo.UNLOGIN);
		// Only mode, area and school are saved here, with no user and no uid.
		SaveLoginInfo.saveAreaId(app, 1);
		SaveLoginInfo.saveSchoolId(app, 101);
		ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class,
				new Intent().setClassName(app, MessageCenterActivity.class.getName())).setup();
		FragmentActivity center = shown(controller);
		// Tab 2 is the category whose page shows the login prompt to a guest.
		View page = shownPage(center, 2);
		assertEquals(View.VISIBLE, page.findViewById(R.id.unloginView).getVisibility());
		page.findViewById(R.id.btnLogin).performClick();
		ShadowActivity.IntentForResult login = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// When a fragment calls startActivityForResult, the support FragmentActivity puts the
		// fragment's index in the upper 16 bits of the request code. Masking with 0xffff leaves
		// the fragment's own code.
		assertEquals(MessageListFragment.REQUEST_CODE_MESSAGE_CENTER_LOGIN, login.requestCode & 0xffff);

		// the login screen covers the message center, saves the account and returns
		controller.pause().stop();
		loggedIn();
		shadowOf(center).receiveResult(login.intent, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		// The page view found before login is the one that reloads, so its list is polled again.
		ListView list = (ListView) page.findViewById(R.id.elvMessage);
		for (int i = 0; i < 400 && rows(list).isEmpty(); i++)
			idle();
		assertEquals(View.GONE, page.findViewById(R.id.unloginView).getVisibility());
		// Once logged in, exactly this one message of the reader's own is listed.
		assertEquals(Arrays.asList("您借阅的《宁波府志》三天后到期"), rows(list));
	}
}
