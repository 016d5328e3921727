/*
 * Robolectric tests of the book download path. One test sends a web page's download request
 * through the path screen and expects the book file and its cover on disk. Another cancels a
 * download partway and expects the shelf to finish it. Two more check that the XML list of
 * downloading books is pruned, and rebuilt when damaged. Each test resets the singletons, starts
 * the StubServer and binds the HTTP and download services first. Downloads run on worker threads,
 * so the waits poll in 50 ms steps up to 400 times, about 20 s, and use the shelf provider's
 * completed column as the sign that a book is done.
 */
package com.elnoren.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;
import com.gartetor.ningbo.Start;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WebAppViewerFragment;
import com.zenrolio.LocalServices;
import com.zenrolio.HttpAsyncService;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.ShelfScreen;
import com.zenrolio.bookshelf.dao.ShlefProviderModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.ContextScope;
import roboguice.inject.InjectorProvider;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web application asks for a book by its path (book:// protocol, usestyle=2): the path request
 * screen asks the path server, the web viewer puts the book on the shelf and the download service
 * fetches it in ranged parts, with its cover.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {
	static final int SSID = 11000001;
	/**
	 * Built from SSID so that the path query, the cover address and its .pdz name all refer to the
	 * same book that served() reads.
	 */
	static final String PROTOCOL = "book://book.nbdl.gov.cn/pathserver/getpath?ssid=" + SSID
			+ "&usestyle=2&coverurl=http://covers.example/bookcovers/" + SSID + ".png?for=" + SSID + ".pdz";

	@Before
	public void setUp() throws Exception {
		// Runs first so each test gets new singleton instances instead of ones holding an earlier
		// test's state.
		Singletons.reset();
		StubServer.start();
		// Maps each action constant to its service class so that lookups by action during the test
		// resolve to these classes.
		LocalServices.bind(HttpAsyncService.class, ConstantModule.HttpServerAction);
		LocalServices.bind(BookDownloadManager.class, ConstantModule.BookDownloadManagerAction);
	}

	/**
	 * These are the exact bytes the StubServer serves for SSID; the downloaded file must equal
	 * them byte for byte.
	 */
	static byte[] served() throws Exception {
		return Files.readAllBytes(new File(StubServer.dataDir(), "book/files/" + SSID + ".pdz").toPath());
	}

	/** The web page's "download book" message, answered by the path request screen. */
	static Book requestByPath() throws Exception {
		// The web app screen is opened on a news page, and its fragment is the one that receives
		// the page's message.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
				.putExtra("url", "http://wap.nbdl.gov.cn/apps/news.html").putExtra("title", "news");
		FragmentActivity web = (FragmentActivity) Start.launch(open);
		WebAppViewerFragment fragment = (WebAppViewerFragment) web.getSupportFragmentManager()
				.findFragmentById(R.id.web_app_content);
		fragment.new JsInterfaceBridge().postNotification(WebAppViewerFragment.CLIENT_DOWNLOAD_BOOK,
				"{\"ssid\":" + SSID + ",\"title\":\"宁波港史\",\"url\":\"" + PROTOCOL + "\"}");
		// Runs the posted work so the fragment starts the path request screen for a result.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the started activity instead of running it, so the path screen is
		// launched by hand from its recorded intent.
		Intent pathIntent = shadowOf(web).getNextStartedActivityForResult().intent;
		Activity path = Start.launch(pathIntent);
		// Polls until the path screen finishes, for up to 400 × 50 ms = 20 s, draining the main
		// looper each round so results posted back to it run.
		for (int i = 0; i < 400 && !path.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks that the path screen ended with RESULT_OK before its result intent is handed
		// back.
		assertEquals(Activity.RESULT_OK, shadowOf(path).getResultCode());
		// Delivers the path screen's result to the web activity, as onActivityResult would receive
		// it. This is the step that leads to the shelf entry and the download.
		shadowOf(web).receiveResult(pathIntent, Activity.RESULT_OK, shadowOf(path).getResultIntent());
		// The returned Book carries only the ssid.
		Book book = new Book();
		book.ssid = SSID;
		return book;
	}

	/**
	 * Gets the shelf DAO from the application's RoboGuice injector. The lookup is wrapped in the
	 * application's ContextScope because context-scoped bindings need an entered scope; finally
	 * exits the scope even when the lookup throws.
	 */
	static IShelfDao shelfDao() {
		Application app = RuntimeEnvironment.getApplication();
		com.google.inject.Injector injector = ((InjectorProvider) app).getInjector();
		ContextScope scope = injector.getInstance(ContextScope.class);
		scope.enter(app);
		try {
			return injector.getInstance(IShelfDao.class);
		} finally {
			scope.exit(app);
		}
	}

	/**
	 * Reads the shelf provider's completed column for the ssid. It returns -1 when no row matches,
	 * and otherwise the stored value, which these tests expect to be 0 mid-download and 1 when
	 * done.
	 */
	public static int completed(int ssid) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI,
				null, "ssid=?", new String[] { String.valueOf(ssid) }, null);
		try {
			return c.moveToFirst() ? c.getInt(c.getColumnIndex("completed")) : -1;
		} finally {
			// Closed in finally so a failing column lookup does not leak the cursor.
			c.close();
		}
	}

	/**
	 * Returns quietly after about 20 s even if the book never completes; callers assert completed
	 * afterwards, so a timeout fails there.
	 */
	static void awaitCompleted(int ssid) throws Exception {
		for (int i = 0; i < 400 && completed(ssid) != 1; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void bookRequestedByPathDownloadsInPartsOntoTheShelfWithItsCover() throws Exception {
		requestByPath();
		awaitCompleted(SSID);
		assertEquals(1, completed(SSID));
		File file = new File(Util.getBookDirectory(String.valueOf(SSID)), SSID + ".pdz");
		assertArrayEquals(served(), Files.readAllBytes(file.toPath()));
		File cover = Util.getCoverFile(String.valueOf(SSID));
		// The cover is fetched apart from the book and may arrive later, so it gets its own wait.
		// This loop only sleeps and does not drain the looper.
		for (int i = 0; i < 400 && !cover.exists(); i++)
			Thread.sleep(50);
		assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir(), "book/covers/" + SSID + ".png").toPath()),
				Files.readAllBytes(cover.toPath()));
	}

	@Test
	public void interruptedDownloadResumesFromTheShelf() throws Exception {
		// A different ssid from SSID, so this book's rows and files do not mix with the first
		// test's.
		final int ssid = 11000002;
		final Book book = new Book();
		book.ssid = ssid;
		book.title = "天一阁藏书";
		book.bookProtocol = "book://book.nbdl.gov.cn/pathserver/getpath?ssid=" + ssid + "&usestyle=2";
		book.pdzUrl = "http://book.nbdl.gov.cn/books/" + ssid + ".pdz";
		// bridge ties the provider to the application. The looper is drained so that this setup
		// finishes before a task is added.
		BookDownloadProvider provider = new BookDownloadProvider();
		provider.bridge(RuntimeEnvironment.getApplication());
		shadowOf(Looper.getMainLooper()).idle();
		final AtomicInteger parts = new AtomicInteger();
		provider.addTask(book, shelfDao(), new DownloadListenerImpl() {
			@Override
			public void onProcess(Book b, int exsitBytes, int totalBytes, BookDownloadManager.DownloadHandler handler) {
				// Cancels on the third progress report, so the download stops with only part of
				// the file written.
				if (parts.incrementAndGet() == 3)
					handler.cancel();
			}
		});
		// Waits for the cancelled task to stop.
		for (int i = 0; i < 400 && BookDownloadManager.isRunning(book); i++)
			Thread.sleep(50);
		byte[] served = Files.readAllBytes(new File(StubServer.dataDir(), "book/files/" + ssid + ".pdz").toPath());
		// the index keeps the progress its flusher writes when the download stops
		BookDownloadManager.PdzIndexInfo index = (BookDownloadManager.PdzIndexInfo) BookDownloadManager.getIndexInfo(ssid);
		// The index can be read before any progress is recorded in it, so it is re-read until it
		// reports bytes or 20 s pass.
		for (int i = 0; i < 400 && (index == null || index.getExistBytes() == 0); i++) {
			Thread.sleep(50);
			index = (BookDownloadManager.PdzIndexInfo) BookDownloadManager.getIndexInfo(ssid);
		}
		// A count strictly between 0 and the full size proves that the download stopped partway
		// through the file.
		assertTrue(index.getExistBytes() > 0 && index.getExistBytes() < served.length);
		// 0 means the book has a shelf row but is not done.
		assertEquals(0, completed(ssid));

		// the shelf shows the book and resumes it by its protocol (its progress bar shows only while
		// the resumed download runs, which can end before the shelf is looked at)
		assertNotNull(ShelfScreen.bookView(ShelfScreen.open(), ssid));
		// The shelf was opened above; this waits for the resumed download to bring the rest of the
		// file.
		awaitCompleted(ssid);
		assertEquals(1, completed(ssid));
		assertArrayEquals(served, Files.readAllBytes(new File(Util.getBookDirectory(String.valueOf(ssid)), ssid + ".pdz").toPath()));
	}

	@Test
	public void clearingTheCompletedBooksOfTheDownloadingFileKeepsTheOthers() throws Exception {
		// Three books are added and two are marked complete. removeAllDownloadBooks must drop only
		// those two and keep 11000053.
		DownloadingXmlParser downloading = DownloadingXmlParser.getInstance();
		for (int ssid = 11000051; ssid <= 11000053; ssid++)
			downloading.addDownloadingBook(ssid, "Book " + ssid, "http://book.nbdl.gov.cn/books/" + ssid + ".epub", "", "1");
		downloading.completeDownloadBook(11000051);
		downloading.completeDownloadBook(11000052);
		downloading.removeAllDownloadBooks();
		assertNull(downloading.getDownloadingBook(11000051));
		assertNull(downloading.getDownloadingBook(11000052));
		assertNotNull(downloading.getDownloadingBook(11000053));
	}

	@Test
	public void aDownloadingFileCutShortIsStartedAfreshAndTakesNewBooks() throws Exception {
		File file = new File(DownloadingXmlParser.getInstance().getmFilePath());
		// The file is cut off inside a tag, so it is not well-formed XML.
		Files.write(file.toPath(), "<?xml version=\"1.0\"?><Downloading><Book ssid=".getBytes("US-ASCII"));
		// The reset makes the next getInstance build a new parser, which reads the damaged file.
		Singletons.reset();
		DownloadingXmlParser.getInstance().addDownloadingBook(11000054, "Book", "http://book.nbdl.gov.cn/books/11000054.epub", "", "1");
		// A second reset reads the file again from disk, which shows the new book was written out
		// and not only held in memory.
		Singletons.reset();
		assertNotNull(DownloadingXmlParser.getInstance().getDownloadingBook(11000054));
	}
}
