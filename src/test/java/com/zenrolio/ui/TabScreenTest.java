/*
 * Tests the tab screen as the running program uses it, against the stub server: the update offer
 * after login, recovery when the school is no longer held, and a catalogue download link that ends
 * on the shelf. Each test resets the singletons and starts the stub server. The login happens
 * inside each test, because one test must bind services first and another must clear the school
 * after logging in.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.download.BookDownloadTest;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.ShelfScreen;
import com.zenrolio.logic.SchoolHolder;
import com.zenrolio.logic.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tab screen: the update prompt, the login again without a school, a book by its path onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
	}

	@Test
	public void newerVersionOnTheServerIsOfferedAndDownloadedForInstall() throws Exception {
		// It is final so the anonymous condition below can read it.
		final Application app = RuntimeEnvironment.getApplication();
		MainActivity main = TabScreens.login("宁波大学", "20130001", "nbu123");
		// The update prompt appears right after login and is the latest dialog Robolectric tracks.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.update_title), shadowOf(prompt).getTitle().toString());
		// The message starts with the tip text followed by the version the server offers.
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith(main.getString(R.string.update_tip1) + "1.1"));

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work runs on the main looper, so it is settled before looking for the
		// service start.
		TabScreens.settle();
		// peek leaves the start queued, so startServices below still creates the service from it.
		Intent update = shadowOf(app).peekNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		TabScreens.startServices();
		// A one-element array lets the anonymous condition store the intent it finds, since the
		// locals it captures cannot be reassigned.
		final Intent[] install = new Intent[1];
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				// Each poll takes one start off the list; starts that are not ACTION_VIEW are
				// dropped.
				Intent started = shadowOf(app).getNextStartedActivity();
				if (started != null && Intent.ACTION_VIEW.equals(started.getAction()))
					install[0] = started;
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer must get the file the service wrote, byte for byte the APK the stub server
		// serves.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir(), "tabui/update/iLibrary_ningbo.apk").toPath()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void tabScreenRestartedWithoutItsSchoolLogsInAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TabScreens.login("宁波大学", "20130001", "nbu123");
		// the process was gone: the system brings the tab screen back without the school held
		SchoolHolder.setCurrentSchool(null);
		Activity restored = com.gartetor.ningbo.Start.launch(new Intent(app, MainActivity.class));
		// Without a school held, the tab screen finishes itself at once and starts the login
		// instead.
		assertTrue(restored.isFinishing());
		Intent login = shadowOf(restored).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The recorded login intent is launched as it is, and main follows it to the new tab
		// screen.
		MainActivity main = TabScreens.main(com.gartetor.ningbo.Start.launch(login));
		assertEquals("宁波大学", SchoolHolder.getCurrentSchool().getName());
		assertEquals(MainActivity.TAG_HOME, main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void bookLinkOfTheCataloguePageDownloadsOntoTheShelfInThePersonalTab() throws Exception {
		// The download manager's binder must exist before the tab screen binds it at login.
		TabScreens.bindServices();
		MainActivity main = TabScreens.login("宁波大学", "20130001", "nbu123");
		Activity catalog = TabScreens.tab(main, MainActivity.TAG_LIBRARY);
		WebView page = (WebView) catalog.findViewById(R.id.wvContent);
		// The page's WebViewClient is called directly as if the page followed the link; the book
		// link travels inside the url parameter.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.mobilelib.example/mobilelibraryactions"
				+ "?action=download&url=book://book.nbdl.gov.cn/pathserver/getpath?ssid=11000001&usestyle=2"
				+ "&coverurl=http://covers.example/bookcovers/11000001.png");
		TabScreens.answerPathRequest(main);
		assertEquals(MainActivity.TAG_PERSONAL, main.getTabHost().getCurrentTabTag());
		// The personal tab holds a host inside a host; the inner one shows the shelf.
		ActivityGroup shelfHost = (ActivityGroup) TabScreens.current((ActivityGroup) main.getCurrentActivity());
		final Activity shelf = TabScreens.current(shelfHost);
		assertTrue(shelf instanceof com.zenrolio.bookshelf.BookShelf);
		TabScreens.waitFor(new TabScreens.Condition() {
			public boolean holds() {
				return BookDownloadTest.completed(11000001) == 1;
			}
		});
		// The count is checked again because waitFor returns at its time limit without failing.
		assertEquals(1, BookDownloadTest.completed(11000001));
		assertNotNull(ShelfScreen.bookView(shelf, 11000001));
	}
}
