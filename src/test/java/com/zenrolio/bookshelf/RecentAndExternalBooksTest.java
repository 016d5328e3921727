/*
 * Robolectric tests of the shelf's recent-books screen and of the external storage browser. The
 * helpers write real epub files with epublib and small hand-made pdf files to disk, then open them
 * through the shelf, the reader and the browser. Outcomes are checked through flattened row texts,
 * provider rows, extracted files and started intents. Each test resets singletons, starts the stub
 * server and binds the HTTP service. settle pumps the main looper between short sleeps so
 * background work can post its results; every click in the lists goes through it.
 */
package com.zenrolio.bookshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.ningbo.Start;
import com.zenrolio.LocalServices;
import com.zenrolio.HttpAsyncService;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.dao.RecentBookDao;
import com.zenrolio.reader.ReaderEx;
import com.zenrolio.reader.curl.CurlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf's recent books (its btnRecent, in the shelf's host) and the browser of the device's
 * storage (com.elnoren.bookshelf.OpenExternalBookActivity, the name the shelf's hidden button names).
 */
@RunWith(RobolectricTestRunner.class)
public class RecentAndExternalBooksTest {

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		// the reader binds the HTTP service
		LocalServices.bind(HttpAsyncService.class, ConstantModule.HttpServerAction);
	}

	/** An epub of three chapters and a cover, made with epublib. */
	static File epub(File file, String title) throws Exception {
		// The fully qualified epublib Book is used because Book already names the shelf's book
		// class. Its cover is a blank 60×85 PNG, and each of its three chapters holds 30
		// paragraphs, so the reader has more than one page to turn to.
		nl.siegmann.epublib.domain.Book epub = new nl.siegmann.epublib.domain.Book();
		epub.getMetadata().addTitle(title);
		ByteArrayOutputStream cover = new ByteArrayOutputStream();
		Bitmap.createBitmap(60, 85, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover);
		epub.setCoverImage(new Resource(cover.toByteArray(), "cover.png"));
		for (int c = 1; c <= 3; c++) {
			StringBuilder html = new StringBuilder("<html><body><h1>" + title + " " + c + "</h1>");
			for (int p = 0; p < 30; p++)
				html.append("<p>Paragraph ").append(p).append(": words enough to fill a line of the page.</p>");
			epub.addSection("Chapter " + c, new Resource(html.append("</body></html>").toString().getBytes("UTF-8"),
					"c" + c + ".html"));
		}
		// Parent folders are made first, because FileOutputStream does not create them.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		new EpubWriter().write(epub, out);
		out.close();
		return file;
	}

	/** A small one-page pdf. */
	static File pdf(File file) throws Exception {
		// The PDF is written by hand as ASCII bytes: a catalog, a page tree with Count 1, one
		// 200×200 page, and a trailer that points at the catalog.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
				+ "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
				+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
				+ "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes("US-ASCII"));
		out.close();
		return file;
	}

	static void settle() throws InterruptedException {
		// Six rounds of idling followed by a 50 ms sleep give background threads about 300 ms. The
		// final idle runs whatever they posted during the last sleep.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		// Pops the next intent the application started, or null when none is left. Each call
		// consumes one intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts of a list's rows, one row a line, each row's texts joined by '|'. */
	static String rows(ListView list) {
		// Each row is built by getView with no view to recycle, so rows are read even if the list
		// was never laid out. A row showing a title and an author flattens to "title|author|"
		// followed by a newline.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(texts(row)).append('\n');
		}
		return sb.toString();
	}

	static String texts(View view) {
		// A TextView adds its text and '|' only when the text is not empty. Groups are walked
		// depth first and only through VISIBLE children, so text in INVISIBLE or GONE views is
		// dropped.
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "|" : "";
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				if (group.getChildAt(i).getVisibility() == View.VISIBLE)
					sb.append(texts(group.getChildAt(i)));
		}
		return sb.toString();
	}

	static void click(ListView list, int position) throws InterruptedException {
		// The position also serves as the item id. The clicked view is a fresh one from the
		// adapter.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** A page turn in the curl reader: a drag from right to left. */
	static void turnPage(ReaderEx reader, View view) throws Exception {
		// Twelve events 30 ms apart, at a quarter of the height: down at 0.9 of the width, then
		// moves in steps of 0.08. With a width of 1000, x runs 900, 820, …, 100. min(i, 10) keeps
		// the up event at the same x as the last move.
		float y = view.getHeight() / 4f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, down + i * 30, action, view.getWidth() * (0.9f - 0.08f * Math.min(i, 10)), y, 0);
			reader.dispatchTouchEvent(e);
			e.recycle();
		}
		settle();
	}

	static RecentBookActivity recentScreen() {
		BookShelf shelf = ShelfScreen.open();
		shelf.findViewById(R.id.btnRecent).performClick();
		// The click swaps the current activity of the shelf's ActivityGroup parent; that activity
		// is taken to be the recent screen.
		RecentBookActivity recent = (RecentBookActivity) ((android.app.ActivityGroup) shelf.getParent()).getCurrentActivity();
		// Layout is needed so list children exist; the delete test reads getChildAt(0).
		ShelfScreen.layout(recent);
		return recent;
	}

	@Test
	public void bookReadAndClosedIsListedWithItsPageAndATapReopensIt() throws Exception {
		Book book = new Book();
		book.ssid = 11000021;
		book.title = "宁波港史";
		// bookType 1 goes with the epub written at homeFolder/ssid/ssid.epub.
		book.bookType = 1;
		book.completed = 1;
		BookShelfTest.inject(IShelfDao.class).insert(book);
		epub(new File(ConstantModule.homeFolder, "11000021/11000021.epub"), book.title);

		ShelfScreen.bookView(ShelfScreen.open(), 11000021).performClick();
		Intent read = nextStarted();
		// The reader is built from the intent the shelf started. One page turn brings it to page
		// 2, and it is then destroyed before the recent list is opened.
		ActivityController<ReaderEx> reader = Robolectric.buildActivity(ReaderEx.class, read).setup();
		settle();
		CurlView curl = (CurlView) reader.get().findViewById(R.id.curl);
		turnPage(reader.get(), curl);
		assertEquals(2, curl.getCurPageInfo().pageNo);
		reader.pause().stop().destroy();

		RecentBookActivity recent = recentScreen();
		ListView list = (ListView) recent.findViewById(R.id.lvNewReadBook);
		// The single row must hold the title, the author string and the read_pages text for page
		// 2.
		assertEquals("宁波港史|" + recent.getString(R.string.book_author) + "|" + recent.getString(R.string.read_pages, 2) + "|\n",
				rows(list));
		click(list, 0);
		Intent reopen = nextStarted();
		assertEquals(ConstantModule.ReaderExAction, reopen.getAction());
		assertEquals(11000021, reopen.getIntExtra("ssid", 0));
		// The reopened intent must also carry the reader action as a "readerAction" extra.
		assertEquals(ConstantModule.ReaderExAction, reopen.getStringExtra("readerAction"));
	}

	@Test
	public void deleteTakesOneBookOffTheRecentListAndClearTakesAll() throws Exception {
		IRecentBookDao dao = BookShelfTest.inject(IRecentBookDao.class);
		for (int ssid = 11000021; ssid <= 11000023; ssid++) {
			// Recent entries are written straight to the DAO with page 3, without opening the
			// reader.
			Book book = BookShelfTest.shelve(ssid, "Book " + ssid, null);
			book.pageNo = 3;
			dao.insertOrUpdate(book);
		}
		RecentBookActivity recent = recentScreen();
		ListView list = (ListView) recent.findViewById(R.id.lvNewReadBook);
		assertEquals(3, list.getAdapter().getCount());

		recent.findViewById(R.id.btnEdit_new).performClick();
		// Edit mode reveals each row's delete button. Layout is needed before the first child can
		// be read and checked as shown.
		ShelfScreen.layout(recent);
		View delete = list.getChildAt(0).findViewById(R.id.ibtnDelete);
		assertTrue(delete.isShown());
		delete.performClick();
		assertEquals(2, list.getAdapter().getCount());
		// One delete removes the entry from the adapter and from the DAO, leaving 2 of 3.
		assertEquals(2, dao.getAllRecentBook(RecentBookDao.BOOK_SIMPLE_INFO_MAPPER).size());

		recent.findViewById(R.id.btnClearAll).performClick();
		list = (ListView) recent.findViewById(R.id.lvNewReadBook);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, dao.getAllRecentBook(RecentBookDao.BOOK_SIMPLE_INFO_MAPPER).size());
	}

	@Test
	public void recentBookWhoseFileIsGoneShowsAnAlertAndOpensNothing() throws Exception {
		Book book = BookShelfTest.shelve(11000021, "宁波港史", null);
		BookShelfTest.inject(IRecentBookDao.class).insertOrUpdate(book);
		// The file that shelve created is removed, so the recent entry points at a missing file.
		com.elnoren.util.Util.getBookFile(book).delete();

		RecentBookActivity recent = recentScreen();
		click((ListView) recent.findViewById(R.id.lvNewReadBook), 0);
		assertNull(nextStarted());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("文件不存在！", shadowOf(alert).getMessage().toString());
	}

	/** The folder the tests browse: two books, a folder with a third, and a file that is no book. */
	static File storageFolder() throws Exception {
		// The browse tests expect this folder to list as: parent entry, the folder "more", then
		// the epub and the pdf; notes.txt is not expected to be listed.
		File folder = new File(Environment.getExternalStorageDirectory(), "books");
		pdf(new File(folder, "11000032.pdf"));
		epub(new File(folder, "11000031.epub"), "天一阁藏书");
		pdf(new File(folder, "more/11000033.pdf"));
		new FileOutputStream(new File(folder, "notes.txt")).close();
		return folder;
	}

	/** The browser, started by the name the shelf's button names, opened at the folder. */
	static OpenExternalBookActivity browse(File folder) throws Exception {
		// The activity is named by the class-name string given in the class comment, rather than
		// by a class literal.
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"com.elnoren.bookshelf.OpenExternalBookActivity");
		OpenExternalBookActivity browser = (OpenExternalBookActivity) Start.launch(intent);
		settle();
		ListView files = (ListView) browser.findViewById(R.id.lv_open_external_book_list);
		// Index 0 is skipped because it is the parent entry. Items are maps whose "file" value is
		// compared with the folder, and the matching row is clicked to enter it.
		for (int i = 1; i < files.getAdapter().getCount(); i++) {
			File file = (File) ((java.util.Map<?, ?>) files.getAdapter().getItem(i)).get("file");
			if (file.equals(folder)) {
				click(files, i);
				return browser;
			}
		}
		// The failure message carries the listing that was seen.
		throw new AssertionError(folder + " not listed:\n" + rows(files));
	}

	@Test
	public void epubPickedInTheBrowserLandsOnTheShelfAndOpensInTheReader() throws Exception {
		OpenExternalBookActivity browser = browse(storageFolder());
		ListView files = (ListView) browser.findViewById(R.id.lv_open_external_book_list);
		assertEquals("上一级目录|\nmore|\n11000031.epub|\n11000032.pdf|\n", rows(files));

		// Row 2 is the epub: index 0 is the parent entry and 1 is the folder "more".
		click(files, 2);
		// The shelf row is keyed by the number in the file name and titled from the epub's
		// metadata. The pdf beside it stays off the shelf.
		assertEquals("天一阁藏书", BookShelfTest.row(11000031, "title"));
		assertEquals("gone", BookShelfTest.row(11000032, "title"));
		// Opening also writes a Cover.jpg into the book's home folder.
		assertTrue(new File(ConstantModule.homeFolder, "11000031/Cover.jpg").exists());
		Intent read = nextStarted();
		assertEquals(ConstantModule.ReaderExAction, read.getAction());
		ReaderEx reader = Robolectric.buildActivity(ReaderEx.class, read).setup().get();
		settle();
		CurlView curl = (CurlView) reader.findViewById(R.id.curl);
		assertEquals(View.VISIBLE, curl.getVisibility());
		// The reader must open with the curl view visible, on page 1.
		assertEquals(1, curl.getCurPageInfo().pageNo);
	}

	static int shelfCount() {
		// Counts every provider row, with no selection.
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				com.zenrolio.bookshelf.dao.ShlefProviderModel.ALL_BOOKS_URI, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void folderImportPutsEachOfItsBooksOnTheShelfOnce() throws Exception {
		File folder = storageFolder();
		// two folders of PDG pages, each its own book
		for (String pdg : new String[] { "Alpha_11000041", "Beta_11000042" }) {
			new File(folder, "more/" + pdg).mkdirs();
			new FileOutputStream(new File(folder, "more/" + pdg + "/000001.pdg")).close();
		}
		OpenExternalBookActivity browser = browse(folder);
		browser.findViewById(R.id.btn_open_import).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog progress = confirm;
		// The loop waits, for at most 70 settles (about 21 s), until the latest dialog is no
		// longer the confirm dialog and is no longer showing.
		for (int i = 0; i < 70 && (progress == confirm || progress.isShowing()); i++) {
			settle();
			progress = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertFalse("the progress dialog closes when all are in", progress == confirm || progress.isShowing());
		// Imported titles follow three rules here: the epub's metadata title, the pdf's file name,
		// and the part of the pdg folder's name before the underscore, whose number after the
		// underscore becomes the ssid.
		assertEquals("天一阁藏书", BookShelfTest.row(11000031, "title"));
		assertEquals("11000032.pdf", BookShelfTest.row(11000032, "title"));
		assertEquals("11000033.pdf", BookShelfTest.row(11000033, "title"));
		assertEquals("Alpha", BookShelfTest.row(11000041, "title"));
		assertEquals("Beta", BookShelfTest.row(11000042, "title"));
		// Five books come in: notes.txt adds no row, and the import adds no duplicates.
		assertEquals(5, shelfCount());
		ListView files = (ListView) browser.findViewById(R.id.lv_open_external_book_list);
		// Importing leaves the listing unchanged and opens no reader.
		assertEquals("上一级目录|\nmore|\n11000031.epub|\n11000032.pdf|\n", rows(files));
		assertNull(nextStarted());
	}

	@Test
	public void aSortKeepsTheParentEntryFirstAndASearchListsEachMatchOnce() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "sorted");
		// The pdfs are written in this order, with the folder "zz" beside them.
		pdf(new File(folder, "11000032.pdf"));
		pdf(new File(folder, "11000031.pdf"));
		pdf(new File(folder, "zz/11000033.pdf"));
		OpenExternalBookActivity browser = browse(folder);
		ListView files = (ListView) browser.findViewById(R.id.lv_open_external_book_list);
		browser.findViewById(R.id.btn_open_sort).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_name_sort).performClick();
		// After the name sort, the parent entry is still first and the folder comes before the
		// files.
		assertEquals("上一级目录|\nzz|\n11000032.pdf|\n11000031.pdf|\n", rows(files));

		browser.findViewById(R.id.search).performClick();
		((TextView) browser.findViewById(R.id.keyword)).setText("1100003");
		browser.findViewById(R.id.action).performClick();
		settle();
		// The search also reaches the file inside "zz". Each match is listed once, with no folder
		// row, after the parent entry.
		assertEquals("上一级目录|\n11000033.pdf|\n11000032.pdf|\n11000031.pdf|\n", rows(files));
	}

	@Test
	public void pdzWhoseCertificateIsRefusedStaysOffTheShelfAndUnopened() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "books");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "11000034.pdz"));
		out.write("pdz".getBytes("US-ASCII"));
		out.close();
		OpenExternalBookActivity browser = browse(folder);
		// Row 1 is the only file, after the parent entry. Its three bytes of content must leave no
		// provider row and start nothing.
		click((ListView) browser.findViewById(R.id.lv_open_external_book_list), 1);
		assertEquals(0, shelfCount());
		assertNull(nextStarted());
	}

	@Test
	public void twoPdzxFilesOpenedInTheBrowserAreTwoShelfBooks() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "pdzx");
		folder.mkdirs();
		new FileOutputStream(new File(folder, "a.pdzx")).close();
		new FileOutputStream(new File(folder, "b.pdzx")).close();
		ListView files = (ListView) browse(folder).findViewById(R.id.lv_open_external_book_list);
		// Both files are empty; each click must add its own shelf row, so the count is 2.
		click(files, 1);
		click(files, 2);
		assertEquals(2, shelfCount());
	}
}
