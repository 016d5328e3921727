/*
 * Robolectric tests of the book shelf screen, run against the application's Guice injector and a
 * stub server that each test restarts after the singletons are reset. The helpers seed state
 * through the DAOs: shelved books get a provider row and an empty file at their book path, and
 * categories are looked up again by name to learn their uuid. The tests then click the shelf's
 * views and check the results through the shelf content provider, the intents the application
 * started, the dialogs and toasts it showed, and the book files on disk. The scan tests follow a
 * view link through the splash and main screens to the ISBN lookup screen.
 */
package com.zenrolio.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.MaskView;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.document.Classify;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;
import com.gartetor.ningbo.Start;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.zenrolio.R;
import com.zenrolio.Singletons;
import com.zenrolio.bookshelf.dao.ShlefProviderModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import roboguice.inject.ContextScope;
import roboguice.inject.InjectorProvider;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		StubServer.start();
	}

	/**
	 * The injector is taken from the application, which must implement InjectorProvider. Its
	 * ContextScope is entered for the application around getInstance so context-scoped bindings
	 * can resolve, and it is exited in finally so the scope is not left entered when getInstance
	 * throws.
	 */
	static <T> T inject(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		com.google.inject.Injector injector = ((InjectorProvider) app).getInjector();
		ContextScope scope = injector.getInstance(ContextScope.class);
		scope.enter(app);
		try {
			return injector.getInstance(type);
		} finally {
			scope.exit(app);
		}
	}

	/** A downloaded book on the shelf, in the category classify (null: none). */
	static Book shelve(int ssid, String title, String classify) throws Exception {
		Book book = new Book();
		book.ssid = ssid;
		book.title = title;
		// completed = 1 is what makes this a downloaded book, as the helper's doc comment says.
		book.completed = 1;
		book.classify = classify;
		inject(IShelfDao.class).insert(book);
		// An empty file is created at the book's own path, after its parent folders, so the book
		// has a local file; the delete test checks this file afterwards.
		File file = Util.getBookFile(book);
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		return book;
	}

	/** The provider row's column of the book ssid; "gone" when there is no row. */
	static String row(int ssid, String column) {
		// The selection binds ssid as an argument. When no row matches, moveToFirst is false and
		// the result is "gone". A row whose column is null gives null, which the move test asserts
		// for a book left without a category.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ShlefProviderModel.ALL_BOOKS_URI,
				null, "ssid=?", new String[] { String.valueOf(ssid) }, null);
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : "gone";
		} finally {
			c.close();
		}
	}

	/**
	 * insertIfNotExist returns no uuid, so the catalogue is scanned for the first category with
	 * this name. The result is null when none matches.
	 */
	static String classify(String name) {
		Classify classify = new Classify();
		classify.name = name;
		inject(IClassifyDao.class).insertIfNotExist(classify);
		for (Classify c : inject(IClassifyDao.class).getCatalogs())
			if (c.name.equals(name))
				return c.uuid;
		return null;
	}

	static void editAndSelect(BookShelf shelf, int ssid) {
		// The edit button is clicked only while the book's view is not in edit mode, so a second
		// call in the same test goes straight to the selecting click.
		if (!ShelfScreen.bookView(shelf, ssid).isInEditMode())
			shelf.findViewById(R.id.editBtn).performClick();
		ShelfScreen.bookView(shelf, ssid).performClick();
	}

	@Test
	public void shelfShowsTheBooksOfTheCategoryInItsPreferences() throws Exception {
		Classify history = new Classify();
		history.name = "历史";
		inject(IClassifyDao.class).insertIfNotExist(history);
		// Exactly one category has been inserted at this point, so the first catalogue entry is
		// it.
		String uuid = inject(IClassifyDao.class).getCatalogs().get(0).uuid;
		shelve(11000001, "宁波港史", null);
		shelve(11000002, "天一阁藏书", uuid);

		BookShelf shelf = ShelfScreen.open();
		assertNotNull(ShelfScreen.bookView(shelf, 11000001));
		assertNull(ShelfScreen.bookView(shelf, 11000002));

		// commit writes synchronously, so the shelf opened next reads the new "classify" value.
		// With it set, the shelf shows the category's book and no longer the one without a
		// category.
		RuntimeEnvironment.getApplication().getSharedPreferences("ssreader", Context.MODE_PRIVATE).edit().putString("classify", uuid).commit();
		shelf = ShelfScreen.open();
		assertNull(ShelfScreen.bookView(shelf, 11000001));
		assertNotNull(ShelfScreen.bookView(shelf, 11000002));
	}

	@Test
	public void openingABookSendsTheReaderIntent() throws Exception {
		shelve(11000001, "宁波港史", null);
		BookShelf shelf = ShelfScreen.open();
		BookView view = ShelfScreen.bookView(shelf, 11000001);
		shelf.onReadBook(11000001, view);
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConstantModule.ReaderExAction, reader.getAction());
		assertEquals(11000001, reader.getIntExtra("ssid", 0));
		// The default of -1 tells a missing extra apart from the expected 0.
		assertEquals(0, reader.getIntExtra("fromType", -1));
	}

	@Test
	public void selectedBooksMovedToACategoryLeaveTheListAndShowInIt() throws Exception {
		String uuid = classify("历史");
		shelve(11000001, "宁波港史", null);
		shelve(11000002, "天一阁藏书", null);
		BookShelf shelf = ShelfScreen.open();
		editAndSelect(shelf, 11000001);
		shelf.findViewById(R.id.moveTo).performClick();
		// The list is laid out before its entry is looked up by its text.
		ShelfScreen.layout(shelf);
		TextView category = ShelfScreen.text(shelf, "历史");
		category.performClick();
		// Idling the main looper for one second runs work that was posted with a delay by the
		// move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(uuid, row(11000001, "classify"));
		assertNull(row(11000002, "classify"));
		assertNotNull(ShelfScreen.bookView(shelf, 11000001));
		assertNull(ShelfScreen.bookView(shelf, 11000002));
	}

	@Test
	public void deletedBooksLeaveTheProviderAndTheirFileGoesOnlyWhenAsked() throws Exception {
		File kept = Util.getBookFile(shelve(11000001, "宁波港史", null));
		File deleted = Util.getBookFile(shelve(11000002, "天一阁藏书", null));
		BookShelf shelf = ShelfScreen.open();
		for (int ssid : new int[] { 11000001, 11000002 }) {
			editAndSelect(shelf, ssid);
			shelf.findViewById(R.id.delete).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((CheckBox) dialog.findViewById(R.id.cbWithDeleteLocalBook)).setChecked(ssid == 11000002);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("gone", row(ssid, "title"));
		}
		// The file may go after the row does, so this waits up to 400 × 50 ms = 20 s before
		// asserting.
		for (int i = 0; i < 400 && deleted.exists(); i++)
			Thread.sleep(50);
		assertFalse(deleted.exists());
		assertTrue(kept.exists());
	}

	/** The shelf's category list, shown and in edit mode. */
	static MaskView categories(BookShelf shelf) {
		// The category button shows its mask view, whose own edit button switches the list to edit
		// mode. Layout follows so the list rows can be found.
		ClassifyButton button = (ClassifyButton) shelf.findViewById(R.id.classifyBtn);
		button.performClick();
		button.getMaskView().findViewById(R.id.editBtn).performClick();
		ShelfScreen.layout(shelf);
		return button.getMaskView();
	}

	@Test
	public void aCategoryDeletedOnAnotherShelfLeavesEachRowOnItsOwnCategory() throws Exception {
		classify("历史");
		shelve(11000001, "宁波方言", classify("方言"));
		classify("地理");
		// Two shelves are opened over the same three categories, and each deletes the first row of
		// its own list. Afterwards the book's category must still be selectable on the second
		// shelf and still show the book.
		BookShelf one = ShelfScreen.open(), two = ShelfScreen.open();
		MaskView[] lists = { categories(one), categories(two) };
		for (MaskView list : lists) {
			((ViewGroup) list.findViewById(R.id.classifylist)).getChildAt(0).findViewById(R.id.del_btn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		ShelfScreen.layout(two);
		lists[1].findViewById(R.id.editBtn).performClick();
		ShelfScreen.text(two, "方言").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(ShelfScreen.bookView(two, 11000001));
	}

	@Test
	public void titleSearchListsTheMatchingShelfBooksOnly() throws Exception {
		shelve(11000001, "宁波港史", null);
		shelve(11000002, "天一阁藏书", null);
		shelve(11000003, "宁波方言", classify("方言"));
		BookShelf shelf = ShelfScreen.open();
		// The search covers books in any category: the third book's category is not open, yet the
		// keyword matches part of its title.
		shelf.findViewById(R.id.search).performClick();
		((TextView) shelf.findViewById(R.id.keyword)).setText("宁波");
		shelf.findViewById(R.id.action).performClick();

		assertNotNull(ShelfScreen.bookView(shelf, 11000001));
		assertNotNull(ShelfScreen.bookView(shelf, 11000003));
		assertNull(ShelfScreen.bookView(shelf, 11000002));
	}

	/** An outside scanner's link goethe://isbn, followed from the splash to the lookup screen. */
	static Activity scan(String isbn) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A school id is saved before the link is followed.
		SaveLoginInfo.saveSchoolId(app, 201);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("goethe://" + isbn));
		// The activity that resolves the link is set as its explicit class. Each
		// Start.settle(Start.launch(...)) step then takes the link one screen further: splash,
		// then main, then the lookup screen asserted below.
		ResolveInfo splash = app.getPackageManager().resolveActivity(link, 0);
		link.setClassName(splash.activityInfo.packageName, splash.activityInfo.name);
		Intent main = Start.settle(Start.launch(link));
		Intent lookup = Start.settle(Start.launch(main));
		assertEquals(CaptureISBNLoading.class.getName(), lookup.getComponent().getClassName());
		return Start.launch(lookup);
	}

	@Test
	public void scannedIsbnOfACatalogueBookReachesItsDetailScreen() throws Exception {
		Intent detail = Start.settle(scan("9787552601234"));
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity screen = Start.launch(detail);
		TextView info = (TextView) screen.findViewById(R.id.tvDetailInfo);
		// The detail text is polled for the ISBN for up to 400 × 50 ms = 20 s. The main looper is
		// idled each round so results posted from background work are delivered.
		for (int i = 0; i < 400 && !info.getText().toString().contains("9787552601234"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("宁波府志", ((TextView) screen.findViewById(R.id.tvDetailTitle)).getText().toString());
		assertTrue(info.getText().toString().contains("9787552601234"));
	}

	@Test
	public void scannedUnknownIsbnShowsNotFound() throws Exception {
		Activity lookup = scan("9787000000001");
		// The lookup screen must finish within the same 20 s bound. It shows the not-found toast
		// and starts no other activity.
		for (int i = 0; i < 400 && !lookup.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(lookup.isFinishing());
		assertEquals(lookup.getString(R.string.scan_cannot_find_book), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lookup).getNextStartedActivity());
	}
}
