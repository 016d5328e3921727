/*
 * Logs in through TabScreens.login against StubServer, then checks MainActivity's catalogue and
 * personal-centre tabs. Links are followed by calling the WebView client's
 * shouldOverrideUrlLoading directly, which shows how the app routes each URL: loaded in place,
 * handed to a browser, started as a child screen in the tab's ActivityGroup, or treated as a
 * logout. Results are read from the WebView shadow's last loaded URL, from the host's current
 * child, and from the intents and services the application shadow records.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.dao.SaveLoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library catalogue tab (the school's OPAC) and the personal centre in its host, with its links. */
@RunWith(RobolectricTestRunner.class)
public class CatalogPersonalTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		// The username given here is the one the logout test expects SaveLoginInfo to keep.
		main = TabScreens.login("宁波大学", "20130001", "nbu123");
	}

	/** A link of the page the viewer shows, followed as the page's user taps it. */
	static void tap(Activity viewer, String link) {
		WebView page = (WebView) viewer.findViewById(R.id.wvContent);
		// The return value is ignored; the test inspects whatever the client did with the link
		// once settle() has run.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		TabScreens.settle();
	}

	@Test
	public void catalogueTabShowsTheSchoolsOpacAndLeavesForTheHomeTab() throws Exception {
		LibraryCatalog catalog = TabScreens.tab(main, MainActivity.TAG_LIBRARY);
		assertEquals("馆藏书目", ((TextView) catalog.findViewById(R.id.tvWebRecommend)).getText().toString());
		assertEquals("http://opac.example.org/m/opac.jspx?schoolid=101",
				shadowOf((WebView) catalog.findViewById(R.id.wvContent)).getLastLoadedUrl());

		// A link on the catalogue's own host stays in the same WebView, so the last loaded URL
		// becomes that link exactly as tapped.
		tap(catalog, "http://opac.example.org/m/opac.jspx?schoolid=101&q=%E5%AE%81%E6%B3%A2");
		assertEquals("http://opac.example.org/m/opac.jspx?schoolid=101&q=%E5%AE%81%E6%B3%A2",
				shadowOf((WebView) catalog.findViewById(R.id.wvContent)).getLastLoadedUrl());
		// A link off the catalogue goes to a browser as ACTION_VIEW, and the intent's data is the
		// link with cxmobile=1 removed but the trailing ? kept.
		tap(catalog, "http://www.example.org/guide.html?cxmobile=1");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/guide.html?", browser.getDataString());

		// Back from the catalogue switches MainActivity to the home tab rather than finishing
		// anything.
		catalog.onBackPressed();
		assertEquals(MainActivity.TAG_HOME, main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void personalCentreOpensTheShelfAndRepeatsASearchOfItsHistoryInItsHost() throws Exception {
		ActivityGroup host = TabScreens.tab(main, MainActivity.TAG_PERSONAL);
		Activity personal = TabScreens.current(host);
		assertTrue(personal instanceof PersonalCenter);
		assertEquals("http://wap.library.example/index.jspx?xc=4&backurl=/news/showMyNews.jspx",
				shadowOf((WebView) personal.findViewById(R.id.wvContent)).getLastLoadedUrl());

		tap(personal, "http://m.mobilelib.example/mobilelibraryactions?action=local_book_shelf");
		Activity shelf = TabScreens.current(host);
		assertTrue(shelf instanceof com.zenrolio.bookshelf.BookShelf);
		// The shelf reports the host as its parent through GroupChildActivity, and back() then
		// returns the host to the personal centre so the next tap goes to it.
		assertSame(host, shelf.getParent());
		((IHostActivity) host).back();

		// The searchPath extra carries sw with a different percent-encoding from the tapped link,
		// drops channel's ecode, and ends with an empty Pages= parameter.
		tap(personal, "http://book.library.example/jsonsearch.jsp?sw=%E5%AE%81%E6%B3%A2&channel=search&ecode=utf-8");
		Activity result = TabScreens.current(host);
		assertTrue(result instanceof SearchResultActivity);
		assertEquals("http://book.library.example/jsonsearch.jsp?sw=%C4%FE%B2%A8&channel=search&Pages=",
				result.getIntent().getStringExtra("searchPath"));
	}

	@Test
	public void logoutForgetsThePasswordAndReturnsToTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityGroup host = TabScreens.tab(main, MainActivity.TAG_PERSONAL);
		Activity personal = TabScreens.current(host);
		// Logging out clears the stored password but keeps the username, finishes MainActivity,
		// stops the service with the CoverService action, and starts LoginActivity.
		tap(personal, "http://wap.library.example/logout.jspx?backurl=/component/blank.jsp");
		assertEquals("", SaveLoginInfo.getPassword(app));
		assertEquals("20130001", SaveLoginInfo.getUsername(app));
		assertTrue(main.isFinishing());
		assertEquals("com.zenrolio.logic.CoverService", shadowOf(app).getNextStoppedService().getAction());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// the login screen asks for the password again instead of logging in by itself
		LoginActivity screen = (LoginActivity) com.gartetor.ningbo.Start.launch(login);
		// The username field shows the name SaveLoginInfo still holds, and the password field is
		// empty to match the cleared stored password.
		assertEquals("20130001", ((TextView) screen.findViewById(R.id.etUsername)).getText().toString());
		assertEquals("", ((TextView) screen.findViewById(R.id.etPassword)).getText().toString());
	}
}
