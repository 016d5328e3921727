/*
 * Drives the app from its launcher intent through the splash to the home screen and checks what
 * each step leaves behind: the stored login mode, the school list, the channel rows and where taps
 * lead. The expected names, version code and URLs are what StubServer returns. mainScreen is the
 * shared path: it launches the splash, settles it to the intent it starts, then launches and
 * settles that screen. Tests that change a static URL restore it in a finally block.
 */
package com.gartetor.ningbo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.push.PushMessageReceiver;
import com.gartetor.push.PushNotificationActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.ui.WebAppViewerActivity;
import com.zenrolio.Singletons;
import com.superlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

	/**
	 * Runs before each test, resetting Singletons and then starting StubServer, so every test
	 * begins from the same reset and gets the replies its assertions expect.
	 */
	@Before
	public void startServer() throws Exception {
		Singletons.reset();
		StubServer.start();
	}

	/**
	 * Fails here if the splash is not LogoNingbo or does not lead to GarteTorMainActivity. The
	 * home screen is settled too, so callers can read its views at once.
	 */
	private Activity mainScreen() throws Exception {
		Activity splash = Start.launch(Start.startIntent());
		assertTrue(splash instanceof LogoNingbo);
		Intent next = Start.settle(splash);
		assertNotNull("the splash starts the main screen", next);
		assertEquals(GarteTorMainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = Start.launch(next);
		Start.settle(main);
		return main;
	}

	/**
	 * Casts each adapter item to RssChannelInfo and keeps the names in list order.
	 */
	private List<String> channelNames(Activity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_channels);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((RssChannelInfo) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void launcherShowsThePortalChannelsOfTheUsersSchool() throws Exception {
		// The school id is saved before the splash runs, so the home screen lists that school's
		// three channels.
		SaveLoginInfo.saveSchoolId(RuntimeEnvironment.getApplication(), 201);
		List<String> names = channelNames(mainScreen());
		assertEquals(Arrays.asList("慕课", "学术资源", "图书馆新闻"), names);
	}

	@Test
	public void splashEntersAsGuestAndUpdatesTheSchoolList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		mainScreen();
		// With no saved account the splash leaves the mode UNLOGIN under the username guest. The
		// school list update stores version "3" and school 201 in the local database.
		assertEquals(SaveLoginInfo.UNLOGIN, SaveLoginInfo.getMode(context));
		assertEquals("guest", SaveLoginInfo.getUsername(context));
		assertEquals("3", SaveLoginInfo.getVersionCode(context));
		assertEquals("浙江万里学院", SqliteSchoolsDao.getInstance(context).get(201).getName());
	}

	@Test
	public void splashWithASavedAccountStartsOffline() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A saved account makes the splash start in LOGIN_OFFLINE instead of logging in online.
		SaveLoginInfo.saveUserInfo(context, "reader1", "secret", 1, 101);
		mainScreen();
		assertEquals(SaveLoginInfo.LOGIN_OFFLINE, SaveLoginInfo.getMode(context));
	}

	@Test
	public void channelTapOpensTheActivityItNames() throws Exception {
		Activity main = mainScreen();
		ListView list = (ListView) main.findViewById(R.id.lv_channels);
		// performItemClick with a null view still reaches the list's item click listener, which
		// starts the activity named by row 1.
		list.performItemClick(null, 1, 1);
		Intent started = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(NingboResourceChannelActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void webChannelOpensItsPageInTheWebViewer() throws Exception {
		Activity main = mainScreen();
		ListView list = (ListView) main.findViewById(R.id.lv_channels);
		// Row 2 is a web channel: its tap starts WebAppViewerActivity, which loads the channel's
		// page URL into wvContent.
		list.performItemClick(null, 2, 2);
		Intent started = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
		Activity viewer = Start.launch(started);
		WebView page = (WebView) viewer.findViewById(R.id.wvContent);
		assertEquals("http://mc.portal.example/apps/news.html", Shadows.shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void menuOffersLoginWhileGuestAndTheSchoolChoice() throws Exception {
		Activity main = mainScreen();
		main.findViewById(R.id.btn_menu).performClick();
		TextView user = (TextView) main.findViewById(R.id.tv_menu_user);
		assertTrue(user.isShown());
		assertEquals(main.getString(R.string.menu_login), user.getText().toString());
		main.findViewById(R.id.tv_menu_school).performClick();
		assertEquals(ApplicationConfig.SelectSchoolAction, Shadows.shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void pushClickColdStartsTheAppWithTheMessageOnTop() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The click is handed straight to the receiver while no activity runs, so the receiver
		// cold starts the app from the class com.zenrolio.Logo.
		Intent click = new Intent(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK);
		click.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "闭馆通知");
		click.putExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT, "周一闭馆");
		new PushMessageReceiver().onReceive(context, click);
		Intent coldStart = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.zenrolio.Logo", coldStart.getComponent().getClassName());
		Activity splash = Start.launch(coldStart);
		// After a cold start the splash starts two screens: settle returns the message screen, and
		// the next queued start is the home screen.
		Intent message = Start.settle(splash);
		Intent main = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(PushNotificationActivity.class.getName(), message.getComponent().getClassName());
		assertEquals("周一闭馆", message.getStringExtra("message"));
		assertEquals(GarteTorMainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void unreadableCatalogueShowsTheFailure() throws Exception {
		// The catalogue URL is a mutable static, so it is swapped for an address the app cannot
		// read and restored in finally so that later tests load the real one.
		String catalogue = WebInterfaces.RESOURCE_CATALOG_APP_RSS;
		WebInterfaces.RESOURCE_CATALOG_APP_RSS = "http://mc.portal.example/api/app/none.jspx?page=p_a_g_e";
		try {
			Activity main = mainScreen();
			TextView status = (TextView) main.findViewById(R.id.tv_status);
			assertEquals(main.getString(R.string.loading_failed), status.getText().toString());
		} finally {
			WebInterfaces.RESOURCE_CATALOG_APP_RSS = catalogue;
		}
	}

	@Test
	public void backTwiceExits() throws Exception {
		Activity main = mainScreen();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
