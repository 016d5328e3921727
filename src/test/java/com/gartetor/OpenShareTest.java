/*
 * Checks that an openshare link opened from outside reaches the right screen. openLink resolves
 * the link as the package manager would and launches the answering activity through Start.launch.
 * sharedItem then follows two hops with Start.settle: from the link screen to
 * GarteTorMainActivity, and from there to the item's screen, whose intent the tests inspect. Every
 * test begins with Singletons.reset() and then StubServer.start(), in that order.
 */
package com.gartetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.gartetor.document.WebViewerParams;
import com.gartetor.ningbo.GarteTorMainActivity;
import com.gartetor.ningbo.Start;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WeiXinLoadingActivity;
import com.gartetor.ui.rss.ShareCallBackRssActivity;
import com.superlib.R;
import com.zenrolio.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A share link (openshare:…?id=) opened from outside: its parameters come from the server and
 * the main screen opens the shared item.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenShareTest {

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
	}

	/** The screen answering the share link, launched as Android would. */
	private Activity openLink(String id) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("openshare://share?id=" + id));
		// Flags 0 apply no extra filtering, so the answer is whichever activity the manifest's
		// intent filters pick for this data URI.
		ResolveInfo answering = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		// Fails early, with a clear message, if the manifest stops routing openshare links to
		// OpenShareActivity.
		assertEquals(OpenShareActivity.class.getName(), answering.activityInfo.name);
		// Start.launch reads getComponent(), which an implicit intent lacks, so the resolved
		// package and class are set first.
		return Start.launch(view.setClassName(answering.activityInfo.packageName, answering.activityInfo.name));
	}

	/** The item the main screen opens for the share link's id. */
	private Intent sharedItem(String id) throws Exception {
		Activity link = openLink(id);
		// First hop: the link screen must start the main screen and finish itself. The second
		// settle returns what the main screen starts in turn, or null after about ten seconds, in
		// which case the caller's getComponent() fails.
		Intent main = Start.settle(link);
		assertTrue(link.isFinishing());
		assertEquals(GarteTorMainActivity.class.getName(), main.getComponent().getClassName());
		return Start.settle(Start.launch(main));
	}

	@Test
	public void aShareLinkOpensItsItemFromTheMainScreen() throws Exception {
		// A book link goes through WeiXinLoadingActivity, which must be launched and settled once
		// more to reach BookDetailActivity with the identifiers from the server's answer.
		Intent book = sharedItem("s5001");
		assertEquals(WeiXinLoadingActivity.class.getName(), book.getComponent().getClassName());
		Intent detail = Start.settle(Start.launch(book));
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("000101", detail.getStringExtra(BookDetailActivity.DX_NUMBER));
		assertEquals("53aa5828", detail.getStringExtra(BookDetailActivity.D));

		Intent news = sharedItem("s5002");
		assertEquals(ShareCallBackRssActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("n1001", news.getStringExtra("id"));
		// Because 0 is the default, this assertion also fails when the extra is missing.
		assertEquals(5, news.getIntExtra("type", 0));
		assertEquals("nbdl-news", news.getStringExtra("chnlUuid"));

		Intent page = sharedItem("s5003");
		assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
		WebViewerParams params = page.getParcelableExtra("webViewerParams");
		assertEquals("http://mc.portal.example/apps/nbu-guide.html", params.getUrl());
		assertEquals("入馆指南", params.getTitle());
	}

	@Test
	public void anUnknownShareLinkShowsTheError() throws Exception {
		Activity link = openLink("s0000");
		// Waits up to 400 rounds of 50 ms, about 20 seconds, for the link screen to give up and
		// finish.
		for (int i = 0; i < 400 && !link.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The loop can stop as soon as finish() is called, before a toast posted alongside it has
		// run, so one more idle drains the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link.getString(R.string.parse_parms_error), ShadowToast.getTextOfLatestToast());
		// The error path must start nothing, not even the main screen.
		assertNull(shadowOf(link).getNextStartedActivity());
	}
}
