/*
 * Drives the ReaderEx screen under Robolectric the way the shelf, a file manager or the journal
 * web page would start it, and checks page turns, bookmarks, notes, the catalogue and books that
 * fail to open. Each test first resets the singletons, starts the stub server and binds the HTTP
 * service. It then builds an intent with one of the static helpers and passes it to open, which
 * confirms the package manager routes that intent to ReaderEx. Between steps, settle pumps the
 * main looper. The drag and dispatch helpers feed synthetic gestures, and showSurface hands the
 * sliding reader the surface it needs before it draws. Anything that must survive a reopening is
 * written under the home folder, so each test closes the reader fully before opening it again.
 */
package com.zenrolio.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathResponse;
import com.zenrolio.LocalServices;
import com.zenrolio.HttpAsyncService;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.util.UtilBookshelf;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.note.NoteListActivity;
import com.zenrolio.reader.note.NoteXmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
 * The reader, opened as the shelf opens a book (UtilBookshelf.getOpenIntent) or, for a journal
 * read online, with the intent WebViewer.openPicBook builds.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExTest {
	/** A book of stubs/data/reader/cat (its catalogue) and the journal of stubs/data/reader/qk2png. */
	static final int EPUB_SSID = 1001;
	/**
	 * A string, because PathResponse.setSSId takes the id as text, while EPUB_SSID is an int used
	 * both for Book.ssid and for the folder name.
	 */
	static final String JOURNAL_SSID = "2002";

	/**
	 * Set by open and used by close; each open replaces it, so close tears down only the reader
	 * opened most recently.
	 */
	private ActivityController<ReaderEx> controller;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
		// the reader binds the HTTP service
		LocalServices.bind(HttpAsyncService.class, ConstantModule.HttpServerAction);
	}

	/** A shelf book of three chapters, made with epublib, in its place under the home folder. */
	static Book shelfEpub() throws Exception {
		// Builds the book in memory: a title, then one section per chapter, each an HTML resource
		// named c1.html, c2.html or c3.html.
		nl.siegmann.epublib.domain.Book epub = new nl.siegmann.epublib.domain.Book();
		epub.getMetadata().addTitle("Three Chapters");
		// Three chapters of thirty paragraphs each; the catalogue test depends on this length and
		// expects chapter 2 to begin on page 6.
		for (int c = 1; c <= 3; c++) {
			StringBuilder html = new StringBuilder("<html><body><h1>Chapter " + c + "</h1>");
			for (int p = 0; p < 30; p++)
				html.append("<p>Chapter ").append(c).append(", paragraph ").append(p)
						.append(": words enough to fill a line of the page.</p>");
			html.append("</body></html>");
			epub.addSection("Chapter " + c, new Resource(html.toString().getBytes("UTF-8"), "c" + c + ".html"));
		}
		Book book = new Book();
		book.ssid = EPUB_SSID;
		// Type 1 goes with the .epub file written below; the other tests pass types 0 and 2 to
		// shelfFile.
		book.bookType = 1;
		book.title = "Three Chapters";
		// The file lands at homeFolder/1001/1001.epub; the second half of the first test rebuilds
		// this same path to open it with a view intent.
		File file = new File(ConstantModule.homeFolder, EPUB_SSID + "/" + EPUB_SSID + ".epub");
		// Creates the ssid folder, without which the FileOutputStream below could not create the
		// file.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		new EpubWriter().write(epub, out);
		out.close();
		return book;
	}

	/**
	 * Writes content as UTF-8 to homeFolder/ssid/ssid plus the extension Book.exts gives for
	 * bookType, and returns a matching shelf Book titled "Book " + ssid; for example, ssid 3002
	 * with type 2 is the file the pdf test expects to see named 3002.pdf.
	 */
	static Book shelfFile(int ssid, int bookType, String content) throws Exception {
		Book book = new Book();
		book.ssid = ssid;
		book.bookType = bookType;
		book.title = "Book " + ssid;
		File file = new File(ConstantModule.homeFolder, ssid + "/" + ssid + Book.exts[bookType]);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return book;
	}

	/** The intent WebViewer.openPicBook sends for a journal of three pages. */
	static Intent journalIntent() {
		Intent intent = new Intent();
		// The reader is reached by this action name rather than by class, so open can check that
		// the manifest still answers it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction("com.zenrolio.reader.ReaderEx");
		Bundle bundle = new Bundle();
		bundle.putString("title", "Journal");
		bundle.putInt("fromType", 3);
		PathResponse resData = new PathResponse();
		resData.setSSId(JOURNAL_SSID);
		resData.setPages(3);
		// Keys 1 to 9 are set to 0 and key 6 is then overwritten with 3, so the map holds nine
		// entries although the journal reports three pages.
		for (int i = 1; i <= 9; i++)
			resData.pageInfo.put(i, 0);
		resData.pageInfo.put(6, 3);
		bundle.putSerializable("resdata", resData);
		bundle.putInt("startPage", 1);
		intent.putExtras(bundle);
		return intent;
	}

	/** Starts the screen that answers the intent, as the system would, and lets it load. */
	ReaderEx open(Intent intent) throws Exception {
		// Resolving through the package manager checks the manifest routing, so a changed action
		// or filter fails here instead of being hidden by starting the class directly.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("a screen answers " + intent, info);
		// targetActivity is set when the manifest entry is an alias, and in that case the real
		// class name is the one compared.
		String name = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
		assertEquals(ReaderEx.class.getName(), name);
		// setup takes the activity through create, start and resume and shows its window; settle
		// then lets the posted loading work finish.
		controller = Robolectric.buildActivity(ReaderEx.class, intent).setup();
		settle();
		return controller.get();
	}

	/** Leaves the reader (it saves the place, bookmarks and notes as it closes). */
	void close() {
		// A full teardown, so that the next open in the same test starts a new instance from what
		// was saved.
		controller.pause().stop().destroy();
	}

	/**
	 * Five rounds of idling the main looper followed by a 50 ms sleep give background threads time
	 * to post their results, and the final idle runs whatever they posted; the whole call lasts
	 * about 250 ms.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A sideways drag across the reader, from fromX to toX a quarter of the way down. */
	static void drag(Activity activity, View view, float fromX, float toX) throws Exception {
		// The drag runs a quarter of the way down the view and steps x in ten equal moves; on a
		// width of 1000, dragging from 900 to 100 moves 80 pixels per event and ends at 100.
		float y = view.getHeight() / 4f;
		long down = SystemClock.uptimeMillis();
		// All events share the down time and advance 30 ms apart, with the up at 330 ms, which
		// gives a gesture of known speed.
		dispatch(activity, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			dispatch(activity, MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		dispatch(activity, MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	/**
	 * Dispatching through the activity lets its own touch handling see the event before the view
	 * does; each event is recycled afterwards because obtain draws it from a pool.
	 */
	static void dispatch(Activity activity, MotionEvent e) {
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The system makes the sliding reader's surface once its window is shown. */
	static void showSurface(ReaderView view) throws Exception {
		// Robolectric gives a SurfaceView a fake holder and never creates a surface, so each
		// registered callback is told of the creation and of a size equal to the view's.
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
		}
		settle();
	}

	/**
	 * The tests open the bookmark, catalogue and note-list windows with a click and then read each
	 * window's content view through this.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void epubFromTheShelfOpensAtItsFirstPageAndCurlsPages() throws Exception {
		// The shelf's intent and, further down, a view intent on the same file must both show the
		// curl view at page 1.
		ReaderEx reader = open(UtilBookshelf.getOpenIntent(RuntimeEnvironment.getApplication(), shelfEpub()));
		CurlView curl = (CurlView) reader.findViewById(R.id.curl);
		assertEquals(View.VISIBLE, curl.getVisibility());
		// EPUB pages are shown in the curl view while the sliding reader stays gone.
		assertEquals(View.GONE, reader.getReaderView().getVisibility());
		assertEquals(1, curl.getCurPageInfo().pageNo);
		assertNotNull("the first page is drawn", curl.getViewBitmap());

		// Dragging right to left, from 90% to 10% of the width, turns forward; the reverse drag
		// turns back.
		drag(reader, curl, curl.getWidth() * 0.9f, curl.getWidth() * 0.1f);
		assertEquals(2, curl.getCurPageInfo().pageNo);
		drag(reader, curl, curl.getWidth() * 0.1f, curl.getWidth() * 0.9f);
		assertEquals(1, curl.getCurPageInfo().pageNo);
		close();

		// a file manager opens the same file with a view intent
		File file = new File(ConstantModule.homeFolder, EPUB_SSID + "/" + EPUB_SSID + ".epub");
		reader = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/epub+zip"));
		curl = (CurlView) reader.findViewById(R.id.curl);
		assertEquals(View.VISIBLE, curl.getVisibility());
		assertEquals(1, curl.getCurPageInfo().pageNo);
	}

	@Test
	public void journalPagesFromTheServerSlideInTheReaderView() throws Exception {
		ReaderEx reader = open(journalIntent());
		ReaderView view = reader.getReaderView();
		// The sliding reader draws only once it has a surface, so the surface is given before the
		// page is checked.
		showSurface(view);
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(1, view.getCurPageInfo().pageNo);

		drag(reader, view, view.getWidth() * 0.9f, view.getWidth() * 0.1f);
		// The turn finishes on the reader's own thread, so the test waits for it; if the wait runs
		// out, the assertion below fails.
		waitFor(view, 2);
		assertEquals(2, view.getCurPageInfo().pageNo);
		drag(reader, view, view.getWidth() * 0.1f, view.getWidth() * 0.9f);
		waitFor(view, 1);
		assertEquals(1, view.getCurPageInfo().pageNo);
	}

	/** The sliding reader turns its pages on its own thread. */
	static void waitFor(ReaderView view, int pageNo) throws Exception {
		// Polls up to 400 times at 50 ms, about 20 seconds, idling the looper each time; on
		// timeout it returns quietly and leaves the check to the caller.
		for (int i = 0; i < 400 && view.getCurPageInfo().pageNo != pageNo; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void bookmarkAddedIsListedAfterReopeningAndGoesToItsPage() throws Exception {
		ReaderEx reader = open(journalIntent());
		ReaderView view = reader.getReaderView();
		showSurface(view);
		drag(reader, view, view.getWidth() * 0.9f, view.getWidth() * 0.1f);
		waitFor(view, 2);
		// The bookmark is placed on page 2, so the reopened reader, which starts at page 1, has to
		// jump to prove the bookmark works.
		reader.findViewById(R.id.go_bookmarks_button).performClick();
		View window = popup().getContentView();
		window.findViewById(R.id.addbookmark).performClick();
		((EditText) window.findViewById(R.id.edtBookmarktitle)).setText("Page two");
		window.findViewById(R.id.btnOk).performClick();
		// The reopen below reads back what was written while closing.
		close();

		reader = open(journalIntent());
		view = reader.getReaderView();
		showSurface(view);
		assertEquals(1, view.getCurPageInfo().pageNo);
		reader.findViewById(R.id.go_bookmarks_button).performClick();
		ListView list = (ListView) popup().getContentView().findViewById(R.id.bookmarkslist);
		// Exactly one row shows that the bookmark was stored once.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row).contains("Page two"));
		// Jumping to the bookmark also turns the page on the reader's thread, so the test waits
		// again.
		list.performItemClick(row, 0, 0);
		waitFor(view, 2);
		assertEquals(2, view.getCurPageInfo().pageNo);
	}

	/**
	 * Collects the text of every TextView in the tree, depth first and one per line, so a row can
	 * be searched for a title without knowing its layout.
	 */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.widget.TextView)
			sb.append(((android.widget.TextView) view).getText()).append('\n');
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				sb.append(texts(group.getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void catalogueOfTheEpubJumpsToAChapter() throws Exception {
		ReaderEx reader = open(UtilBookshelf.getOpenIntent(RuntimeEnvironment.getApplication(), shelfEpub()));
		CurlView curl = (CurlView) reader.findViewById(R.id.curl);
		// A short pause gives the book's layout time to run before the catalogue is opened.
		Thread.sleep(300);
		reader.findViewById(R.id.go_category_button_epub).performClick();
		ListView list = (ListView) popup().getContentView().findViewById(R.id.Cataloglist);
		// Three rows, one for each section shelfEpub wrote.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(texts(row).contains("Chapter 2"));
		// Position 1 is the second chapter.
		list.performItemClick(row, 1, 1);
		settle();
		// each chapter of the book fills five pages
		assertEquals(6, curl.getCurPageInfo().pageNo);
	}

	@Test
	public void noteDrawnIsThereAfterReopeningAndLeavesAfterDelete() throws Exception {
		ReaderEx reader = open(journalIntent());
		showSurface(reader.getReaderView());
		// Enter note mode, choose the line tool, draw a stroke from 30% to 70% of the note view's
		// width, then close note mode.
		reader.findViewById(R.id.go_note_button).performClick();
		reader.findViewById(R.id.mNoteLine).performClick();
		settle();
		View noteView = reader.findViewById(R.id.mNoteView);
		drag(reader, noteView, noteView.getWidth() * 0.3f, noteView.getWidth() * 0.7f);
		reader.findViewById(R.id.mNoteCloseBtn).performClick();
		close();

		reader = open(journalIntent());
		showSurface(reader.getReaderView());
		reader.findViewById(R.id.go_note_list_button).performClick();
		ListView list = (ListView) popup().getContentView().findViewById(R.id.note_list_lv_list);
		assertEquals(1, list.getAdapter().getCount());
		// The listener is called directly for row 0 with a null view; it raises a confirmation
		// dialog, whose positive button deletes the note.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Closing after the delete saves the emptied list, which the third open checks.
		close();

		reader = open(journalIntent());
		showSurface(reader.getReaderView());
		reader.findViewById(R.id.go_note_list_button).performClick();
		list = (ListView) popup().getContentView().findViewById(R.id.note_list_lv_list);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void noteListScreenShowsTheNotesSortedOnceLoaded() throws Exception {
		File file = new File(ConstantModule.homeFolder, "notes.ann");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Two page entries in reverse order, page 5 and then page 2; the screen is expected to
		// list page 2 first.
		out.write("<notes><page no=\"5\" type=\"0\"><mark style=\"1\"/></page><page no=\"2\" type=\"0\"><mark style=\"1\"/></page></notes>".getBytes("UTF-8"));
		out.close();
		// The parser reads the file and is handed to the note-list screen through the static field
		// on ReaderEx.
		NoteXmlParser parser = new NoteXmlParser(RuntimeEnvironment.getApplication(), null, null, null, null, "1");
		parser.loadDom(file.getPath());
		ReaderEx.mNoteXmlParser = parser;
		NoteListActivity screen;
		// the notes are still loading while the screen is made
		synchronized (parser) {
			screen = Robolectric.setupActivity(NoteListActivity.class);
		}
		ListView list = (ListView) screen.findViewById(R.id.note_list_lv_list);
		// Up to 100 settles of about 250 ms each, stopping as soon as both rows appear.
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++)
			settle();
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds pageNum "2", the lower page, although the file lists page 5 first.
		assertEquals("2", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("pageNum"));
	}

	@Test
	public void pdfFromTheShelfOpensThroughTheRendererStandIn() throws Exception {
		// the stand-in renderer opens no document: the reader stays, on an empty book named by its file
		ReaderEx reader = open(UtilBookshelf.getOpenIntent(RuntimeEnvironment.getApplication(),
				shelfFile(3002, 2, "%PDF-1.4\n")));
		// The reader stays open with no toast, and its title shows the file name 3002.pdf rather
		// than the shelf title.
		assertFalse(reader.isFinishing());
		assertEquals("3002.pdf", ((android.widget.TextView) reader.findViewById(R.id.book_name)).getText().toString());
		assertEquals(View.VISIBLE, reader.getReaderView().getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pdzWhoseCertificateIsRefusedShowsTheRefusal() throws Exception {
		// A three-byte file of type 0; the reader shows the open-error string as a toast and
		// finishes.
		ReaderEx reader = open(UtilBookshelf.getOpenIntent(RuntimeEnvironment.getApplication(),
				shelfFile(3000, 0, "pdz")));
		assertEquals(reader.getString(R.string.open_book_error), ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}
}
