/*
 * Runs the book shelf screen, which lists shelf books from a content-provider cursor, either
 * filtered by one category or by a title search, in a grid or list view that share one adapter and
 * are swapped through a view switcher. The fields classifyId, booksCursor and bookStyle carry the
 * current state: switchClassify, refreshClassify and doAction replace the cursor, and
 * BooksViewWrapper routes child lookups to whichever view bookStyle selects. The saved preferences
 * restore the style in onCreate and the category in onResume, and are written back in onStop and
 * onPause. Edit mode, through BookControlPanel, and a per-book context menu drive moving, deleting
 * and detail dialogs. Download resume and cancel go through the download providers, the path
 * server and a broadcast receiver.
 */
package com.zenrolio.bookshelf;

import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnoren.core.util.StringUtil;
import com.elnoren.core.widget.AbsAdapterView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.core.widget.MaskView;
import com.elnoren.core.widget.MaskView.AnimationEventListener;
import com.elnoren.core.widget.XToggleButton;
import com.elnoren.core.widget.XToggleButton.BeforeCheckedChangeListener;
import com.elnoren.download.BookDownloadBridgeProvider;
import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.download.dao.BookDownloadManager.DownloadEventAdapter;
import com.elnoren.download.dao.BookDownloadManager.DownloadHandler;
import com.elnoren.download.dao.BookDownloadManager.PdzListener;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.document.Classify;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.zenrolio.R;
import com.zenrolio.bookshelf.BookOperation.BookViewEventAdapter;
import com.zenrolio.bookshelf.BookOperation.WindowListener;
import com.zenrolio.bookshelf.ClassifyButton.OnItemListener;
import com.zenrolio.bookshelf.SearchBarControl.SearchBarActionListener;
import com.zenrolio.bookshelf.dao.ShlefProviderModel;
import com.zenrolio.bookshelf.util.AnimationControl;
import com.zenrolio.bookshelf.util.UtilBookshelf;
import com.zenrolio.ui.IHostActivity;
import com.zenrolio.util.StatWrapper;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 书架
 */
@Singleton
public class BookShelf extends AbsSearchActivity
		implements
			BookViewEventAdapter,
			Provider<BookViewEventAdapter>,
			SearchBarActionListener,
			View.OnClickListener,
			OnTouchListener {
	/**
	 * Tag for the log lines written here, including the listener failures that WindowEventMgr
	 * catches and logs.
	 */
	private static final String TAG = BookShelf.class.getSimpleName();

	/**
	 * Style codes saved under the "bookStyle" preference key: 0 shows the grid container and 1
	 * shows the list container.
	 */
	private static final int STYLE_SHELF = 0;
	private static final int STYLE_LIST = 1;

	/**
	 * Read by BooksViewWrapper to pick the adapter view that holds the live book views, and saved
	 * in onStop.
	 */
	private int bookStyle = STYLE_SHELF;

	/**
	 * Both views are bound to the same injected adapter, so switching style shows the same cursor
	 * without a new query.
	 */
	private AbsAdapterView<Adapter> booksGridView;
	private AbsAdapterView<Adapter> booksListView;
	private XToggleButton btnBooklist;
	private GLViewSwitcher bookSwitcher;

	private ToggleButton editButton;
	private BookControlPanel bookControlPanel;
	private ClassifyButton classifyButton;

	private Button btnBack;
	private Button btnRecentRead;
	private Button btnOpenExternalBook;

	@Inject
	private SharedPreferences preferences;

	@Inject
	private IShelfDao shelfDao;
	@Inject
	private IBookDao bookDao;
	@Inject
	private IRecentBookDao recentDao;
	@Inject
	private IClassifyDao classifyDao;
	@Inject
	private AsynPathRequest pathClient;
	@Inject
	private HttpAsyncClientProvider httpClientProvider;
	@Inject
	private BookDownloadBridgeProvider bdBridgeProvider;
	@Inject
	private BookAdapter booksAdapter;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private String extHomeFolderPath;

	private View booksGridContainer;
	private View booksListContainer;

	private String defaultClassifyName;
	private BooksViewWrapper booksViewWrapper;
	/**
	 * Holds the window listeners registered through addWindowListener and notifies them from
	 * onResume and onPause.
	 */
	private WindowEventMgr windowEventMgr = new WindowEventMgr();
	/**
	 * Category whose books the cursor shows, with null meaning books that have no category.
	 * doAction sets it to "unknown", so any later switchClassify counts as a change and reloads.
	 */
	private String classifyId = "unknown";
	/**
	 * True when the category popup was opened to move books. Picking a category then moves the
	 * selected books instead of only changing the view.
	 */
	private boolean startClassifyWithEdit = false;

	private View bookPanel;
	/**
	 * Static reference to the latest instance, used as the context for the statistics calls.
	 */
	public static Context context = null;

	/**
	 * Cursor bound to the adapter. It is replaced by switchClassify, refreshClassify and doAction,
	 * and requeried after deletes.
	 */
	private Cursor booksCursor;
	/**
	 * Category that was shown before the last search replaced the cursor.
	 */
	private String preClassifyId;
	private IntentFilter filter;
	private boolean isReceiverAvailable = false;
	
	private boolean isAutoResumedDownload=false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so resume requests are only handled
	 * while this activity exists.
	 */
	private ResumeDownloadBroadcastReceiver RDReceiver =null;
	/**
	 * The order matters here: injectViews must run before the adapters and listeners are attached,
	 * and bookControlPanel must exist before switchStyle, which reads its edit mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		context = this;

		injectViews();
		booksViewWrapper = new BooksViewWrapper();

		defaultClassifyName = getString(R.string.default_book_classify);

		booksGridView.setAdapter(booksAdapter);
		// Each adapter view is tagged with an item layout id, R.layout.book for the grid and
		// R.layout.book1 for the list.
		booksGridView.setTag(R.layout.book);
		booksListView.setAdapter(booksAdapter);
		booksListView.setTag(R.layout.book1);

		btnBack.setOnClickListener(this);
		btnRecentRead.setOnClickListener(this);
		btnRecentRead.setOnTouchListener(this);
		editButton.setOnTouchListener(this);
		classifyButton.setOnClickListener(this);
		classifyButton.setOnItemClickListener(new ClassOnItemClick());

		bookControlPanel = new BookControlPanel();
		editButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The control panel sits in a ViewStub that is inflated the first time
						// edit mode is toggled. inflate() also assigns bookPanel, which
						// setInEditMode then animates.
						if (bookPanel == null)
							bookPanel = bookControlPanel.inflate();

						// Clearing the adapter's selection on every toggle starts edit mode with
						// nothing selected and drops any selection on leaving it.
						booksAdapter.setSelectedBooks(null);
						bookControlPanel.setInEditMode(isChecked);
					}
				});

		booksAdapter.setBookControlPanel(bookControlPanel);

		btnOpenExternalBook.setOnClickListener(onOpenExternalBooks);
		// The external-book button gets its listener but stays hidden.
		btnOpenExternalBook.setVisibility(View.GONE);
		
		
		// The before-change listener is attached only after this setChecked and switchStyle, so
		// restoring the saved style does not pass through it.
		int bookStyle = preferences.getInt("bookStyle", STYLE_SHELF);
		btnBooklist.setChecked((bookStyle == STYLE_LIST) ? true : false);
		switchStyle(bookStyle);

		btnBooklist
				.setBeforeCheckedChangeListener(new BeforeCheckedChangeListener() {
					@Override
					public boolean beforeCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						// The result of switchStyle, which is the switcher's own result, is handed
						// back to the toggle.
						return switchStyle(isChecked ? STYLE_LIST : STYLE_SHELF);
					}
				});

		setExtHomeFolderFile();
		// Both providers are bridged here and destroyed in onDestroy. The resume paths bridge them
		// again if they find one not ready.
		httpClientProvider.bridge(this);
		bdBridgeProvider.bridge(this);
		
		RDReceiver= new ResumeDownloadBroadcastReceiver();
		filter=new IntentFilter();
		// This action string must match the one checked in
		// ResumeDownloadBroadcastReceiver.onReceive.
		filter.addAction("com.elnoren.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
		registerReceiver(RDReceiver, filter);
	}

	/**
	 * Caches the external home folder path. isLocalLibraryBook compares book paths against it by
	 * prefix, and a null path makes every book count as outside it.
	 */
	private void setExtHomeFolderFile() {
		StorageChangeReceiver s = new StorageChangeReceiver();
		extHomeFolderPath = s.getExtInfoDirs();
	}

	/**
	 * The grid and list containers are created detached and handed to the switcher by switchStyle.
	 * The buttons are looked up by id.
	 */
	@Override
	protected void injectViews() {
		super.injectViews();
		booksGridContainer = create(R.layout.bookshelf_grid);
		booksGridView = (AbsAdapterView<Adapter>) view(booksGridContainer, R.id.bookshelf);
		booksListContainer = create(R.layout.bookshelf_list);
		booksListView = (AbsAdapterView<Adapter>) view(booksListContainer,R.id.booklist);
		btnBooklist = (XToggleButton) view(R.id.btnBooklist);
		bookSwitcher = (GLViewSwitcher) view(R.id.bookSwitcher);
		editButton = (ToggleButton) view(R.id.editBtn);
		classifyButton = (ClassifyButton) view(R.id.classifyBtn);

		btnBack = (Button) view(R.id.btnBack);
		btnRecentRead = (Button) view(R.id.btnRecent);
		btnOpenExternalBook = (Button) view(R.id.btn_open_external_book);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBack :
				onBackPressed();
				break;
			case R.id.classifyBtn :
				// Opened by itself, the category popup only picks the category to show.
				startClassifyWithEdit = false;
				break;
			// The recent-books screen is opened through the parent's switchActivity rather than
			// startActivity, so this activity expects an IHostActivity parent.
			case R.id.btnRecent :
				Log.v(TAG, "------btnRecent-"
						+ (getParent().getLocalClassName()));
				Intent intent = new Intent();
				intent.setClass(this, RecentBookActivity.class);
				IHostActivity hostActivity = (IHostActivity) getParent();
				hostActivity.switchActivity("com.elnoren.bookshelf.RecentBookActivity", intent);
				break;
		}

	}

	/**
	 * Requeries the current cursor instead of building a new one, so the category or search being
	 * shown stays as it was.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		booksCursor.requery();
		booksViewWrapper.requestLayout();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Saves the style so the next onCreate can restore it.
		this.preferences.edit().putInt("bookStyle", bookStyle).commit();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		httpClientProvider.destroy();
		bdBridgeProvider.destroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(RDReceiver);
	}

	/**
	 * Notifies the window listeners, then reloads the saved category through refreshClassify. That
	 * call always builds a fresh cursor, even when the category is unchanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		windowEventMgr.fireWindowShowEvent();
		// A saved id that classifyDao no longer finds becomes null in refreshClassify, so the
		// shelf falls back to books with no category.
		String classifyId = preferences.getString("classify", null);
		refreshClassify(classifyId);
		bookSwitcher.onResume();
	}

	/**
	 * Saves classifyId for onResume. A null id removes the key, so the next getString returns
	 * null. After a search the stored value is "unknown".
	 */
	@Override
	protected void onPause() {
		super.onPause();
		windowEventMgr.fireWindowHiddenEvent();
		SharedPreferences.Editor editor = preferences.edit();
		if (classifyId != null) {
			editor.putString("classify", classifyId);
		} else {
			editor.remove("classify");
		}
		editor.commit();
		bookSwitcher.onPause();
	}

	/**
	 * In edit mode, back only leaves edit mode. Otherwise the host parent handles it.
	 */
	@Override
	public void onBackPressed() {
		if (bookControlPanel.isInEditMode()) {
			editButton.setChecked(false);
			// setInEditMode returns early when the state is unchanged, so this call does nothing
			// extra if the checked-change listener already left edit mode.
			bookControlPanel.setInEditMode(false);
		} else {
			IHostActivity hostActivity = (IHostActivity) getParent();
			hostActivity.back();
		}
	}

	/**
	 * In edit mode, the current selection is copied to the adapter first, so views built for the
	 * other style can show it. For example, style 1 shows booksListContainer through showNext, and
	 * style 0 shows the grid through showPrevious.
	 */
	public boolean switchStyle(int style) {
		if (bookControlPanel.isInEditMode()) {
			booksAdapter
					.setSelectedBooks(bookControlPanel.getSelectedBooks());
		}
		booksViewWrapper.requestLayout();
		// bookStyle changes before the switcher call, so BooksViewWrapper points at the new view
		// whatever the switcher returns.
		this.bookStyle = style;
		return (style == STYLE_LIST)
				? bookSwitcher.showNext(booksListContainer)
				: bookSwitcher.showPrevious(booksGridContainer);
	}

	public void switchClassify(String classify) {
		switchClassify(classify, null);
	}

	/**
	 * Reloads only when the category differs from the current one. Current "a" and request "a"
	 * does nothing; null and null does nothing; current "a" and request null reloads the books
	 * with no category. An id that classifyDao cannot find also ends as null.
	 */
	public void switchClassify(String classify, Set<Book> selected) {
		Classify c = null;
		if (classify != null) {
			c = classifyDao.get(classify);
		}
		if (classifyId != null || classify != null) {
			if (classifyId == null || !classifyId.equals(classify)) {
				classifyId = (c == null) ? null : c.uuid;

				// The old cursor is deactivated before it is replaced.
				if (booksCursor != null)
					booksCursor.deactivate();
				booksCursor = getBooksCursor(classifyId);
				// selected carries the books just moved, so they stay selected in the target
				// category.
				booksAdapter.setSelectedBooks(selected);
				booksAdapter.changeCursor(booksCursor);
				booksViewWrapper.startLayoutAnimation();
			}
		}
	}

	/**
	 * Unlike switchClassify, this always rebuilds the cursor and clears the selection.
	 */
	public void refreshClassify(String classify) {
		Classify c = null;
		if (classify != null) {
			c = classifyDao.get(classify);
		}
		classifyId = (c == null) ? null : c.uuid;
		if (booksCursor != null)
			booksCursor.deactivate();
		booksCursor = getBooksCursor(classifyId);
		booksAdapter.setSelectedBooks(null);
		booksAdapter.changeCursor(booksCursor);
		booksViewWrapper.startLayoutAnimation();
	}

	/**
	 * Context menu item ids: 0 reads, 1 deletes after confirmation, 2 resumes a download, 3
	 * cancels it, 4 moves the book and 5 shows details. The menu info must be a BookOperation.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		BookOperation operation = (BookOperation) item.getMenuInfo();
		int itemid = item.getItemId();
		switch (itemid) {
			case 0 : {
				onReadBook(operation.doRead(), operation.getOnEventView());
				break;
			}
			case 1 : {
				onDeleteBook(operation);
				break;
			}
			case 2 : {
				onReusmeDL(operation.doResumeDL(), operation.getOnEventView());
				break;
			}
			case 3 : {
				onCancelDL(operation.doResumeDL(), operation.getOnEventView());
				break;
			}
			case 4 : {
				onMoveBook(operation.doMoveBook(), operation.getOnEventView());
				break;
			}
			case 5 : {
				onShowDetail(operation.doShowDetail(), operation
								.getOnEventView());
				break;
			}
			default :
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * A null intent from UtilBookshelf.getOpenIntent starts nothing and records no read.
	 */
	@Override
	public void onReadBook(int book_id, BookView view) {
	    Book book = view.getBook();		
		Intent intent =  UtilBookshelf.getOpenIntent(getParent(), book);
		if (intent != null){
			startActivity(intent);
			StatWrapper.onBsReadBook(context);
		}
	}

	/**
	 * There are two routes. A book found by DownloadingXmlParser resumes directly from its stored
	 * protocol. Otherwise the path server is asked again, and ResumeAsynPathRequestHelper starts
	 * the download from its answer.
	 */
	@Override
	public void onReusmeDL(int book_id, BookView view) {
		DownloadingXmlParser downloadingXmlParser=DownloadingXmlParser.getInstance();	
		Book book=downloadingXmlParser.getDownloadingBook(book_id);
		if(book!=null){
			onReusmeDLOPDS(book,view);
		}else{
			String userName = "demo_user";
			pathClient.setUserName(userName);
			pathClient.setUniqueId(uniqueId);
			pathClient.setClient(httpClientProvider);
			ResumeAsynPathRequestHelper pathRequestHelper = new ResumeAsynPathRequestHelper();
			// The request helper uses the parent activity when there is one and falls back to this
			// activity.
			Context context = getParent();
			if (context == null)
				context = this;
			pathRequestHelper.setContext(context).setPathClient(pathClient).setAlert(false);
			pathRequestHelper.setListener(view);
			BookDownloadManager.IndexInfo indexInfo = BookDownloadManager.getIndexInfo(book_id);
			// Without index info for the id, no request is sent, but the progress colour and the
			// completed flag below are still reset.
			if (indexInfo != null) {
				// awaitForReady blocks the calling thread until the provider is bridged.
				if (!httpClientProvider.isReady()) {
					httpClientProvider.bridge(this);
					httpClientProvider.awaitForReady();
				}
				pathRequestHelper.execute(indexInfo.getBookProtocol());
			}
			view.setProgressColor(false);	
			// 2 is the value onCancelDL writes. Resuming puts it back to 0 both in the shelf DAO
			// and on the in-memory book.
			if (view.getBook().completed == 2) {
				shelfDao.updateCompletedFlag(book_id, 0);
				view.getBook().completed = 0;
			}
		}
		
	}

	/**
	 * The book row is deleted only when the shelf row was deleted.
	 */
	@Override
	public void onDeleteBook(int book_id, BookView view) {
		if (shelfDao.delete(book_id)) {
			booksCursor.requery();
			bookDao.delete(book_id);
		}
	}

	/**
	 * Deletes from the context menu always go through the confirmation dialog.
	 */
	private void onDeleteBook(BookOperation operation) {
		showDelAlertDlg(operation);
	}

	/**
	 * Stops a running download, then marks the book completed 2 in the DAO and in memory.
	 * startPauseDownloadingBook and the broadcast receiver resume only books at 0, so a cancelled
	 * book is skipped by them.
	 */
	@Override
	public void onCancelDL(int book_id, BookView view) {
		Book book = view.getBook();
		if (BookDownloadManager.isRunning(book)) {
			DownloadHandler handler = BookDownloadManager.getDownloadHandler(book);
			handler.cancel();
		}
		shelfDao.updateCompletedFlag(book_id, 2);
		book.completed = 2;
		view.setProgressColor(true);
	}

	/**
	 * Selects this view and reuses the panel's move path. onClickMoveTo then sees a non-empty
	 * selection, opens the popup, and ClassOnItemClick moves the book.
	 */
	@Override
	public void onMoveBook(int book_id, BookView view) {
		startClassifyWithEdit = true;
		view.setSelected(true);
		bookControlPanel.onClickMoveTo(view);
	}

	@Override
	public void onShowDetail(int book_id, BookView view) {
		// The dialog is built on the parent activity. Its close button only dismisses it.
		View detailView = LayoutInflater.from(getParent()).inflate(R.layout.book_detail, null);
		viewBookInfo(detailView, view.getBook());
		new Builder(getParent())
						.setTitle(R.string.book_detail_title)
						.setView(detailView)
						.setPositiveButton(R.string.close,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
	}

	/**
	 * Details are read fresh from bookDao by ssid rather than taken from the view's book.
	 */
	private void viewBookInfo(View view, Book book) {
		Book book1 = bookDao.get(book.getSsid(), SqliteBookDao.BOOK_INFO_MAPPER);
		File bookFile = UtilBookshelf.getBookFile(book1);
		
		TextView bkName = (TextView) view.findViewById(R.id.book_name_detail);
		TextView bkAuthor = (TextView) view.findViewById(R.id.author_detail);
		TextView bkPublisher = (TextView) view.findViewById(R.id.publisher_detail);
		TextView bkPublishDate = (TextView) view.findViewById(R.id.publish_date_detail);
		TextView bkPages = (TextView) view.findViewById(R.id.total_pages_detail);
		TextView bkBookType = (TextView) view.findViewById(R.id.book_type_detail);
		TextView bkFilePath = (TextView) view.findViewById(R.id.file_path_detail);
		
		bkName.setText(book1.getTitle());
		bkAuthor.setText(book1.getAuthor());
		bkPublisher.setText(book1.getPublisher());
		bkPublishDate.setText(book1.getPublishdate());
		
		int pageNum = book1.getPageNum();
		// A page count of zero or less leaves the field as the layout has it.
		if (pageNum > 0) {
			bkPages.setText(String.valueOf(pageNum));
		}
		
		bkFilePath.setText(bookFile.getAbsolutePath());
		
		// bookType codes map to format labels. A code of 4 or any unlisted value leaves the field
		// unchanged. ResumeAsynPathRequestHelper sets 5 for the media type "book/epubpdg".
		switch (book1.bookType) {
			case 0 : {
				bkBookType.setText("pdz");
				break;
			}
			case 1 : {
				bkBookType.setText("epub");
				break;
			}
			case 2 : {
				bkBookType.setText("pdf");
				break;
			}
			case 3 : {
				bkBookType.setText("pdg");
				break;
			}
			case 5 : {
				bkBookType.setText("pdzx");
				break;
			}
		}
	}

	/**
	 * The notice is shown only when the file lies under the external home folder. deleteLocalBook
	 * never removes such files, so the checkbox only affects files stored elsewhere.
	 */
	private void showDelAlertDlg(BookOperation operation) {	

		Book temBook = operation.getOnEventView().getBook();
		final Book book = bookDao.get(temBook.getSsid(), SqliteBookDao.BOOK_INFO_MAPPER);
		File bookFile = UtilBookshelf.getBookFile(book);
		
		View view = LayoutInflater.from(this).inflate(R.layout.book_delete_alert, null);
		
		TextView tvDeleteBookName = (TextView) view.findViewById(R.id.tvDeleteBookName);
		tvDeleteBookName.setText(getString(R.string.sure_to_delete_book, book.getTitle()));
		
		final CheckBox cbWithDeleteLocalBook = (CheckBox) view.findViewById(R.id.cbWithDeleteLocalBook);
		
		TextView tvDeleteBookNotice = (TextView) view.findViewById(R.id.tvDeleteBookNotice);
		boolean isLocalLibraryBook = isLocalLibraryBook(bookFile.getAbsolutePath());
		if (!isLocalLibraryBook) {
			tvDeleteBookNotice.setVisibility(View.GONE);
		} else {
			tvDeleteBookNotice.setVisibility(View.VISIBLE);
		}
		
		new Builder(getParent())
			.setTitle(R.string.warning)
			.setView(view)
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// operation.doDelete() gives the shelf id. The book row is removed by ssid,
					// and the removal is counted only if the shelf delete succeeded.
					if (shelfDao.delete(operation.doDelete())) {
						booksCursor.requery();
						bookDao.delete(book.getSsid());
						StatWrapper.onBsRemoveBook(context);
					}
					if (cbWithDeleteLocalBook.isChecked()) {
						// The file is deleted on its own thread, off the UI thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								deleteLocalBook(book);
							}
						}).start();
					}
					
					// Also drops the book from the downloading list, so onReusmeDL will no longer
					// find it there.
					DownloadingXmlParser downloadingXmlParser=DownloadingXmlParser.getInstance();
					Book tempbook=downloadingXmlParser.getDownloadingBook(book.ssid);
					if(tempbook!=null){
						downloadingXmlParser.removeDownloadingBook(book.ssid);
					}
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create().show();
	}
	
	/**
	 * Deletes the book file if it exists and does not lie in the external home folder.
	 * */
	private void deleteLocalBook(Book book) {
		File bookFile = UtilBookshelf.getBookFile(book);
		if (!isLocalLibraryBook(bookFile.getAbsolutePath())
				&& bookFile.exists()) {
			bookFile.delete();
		}
	}
	
	/**
	 * Plain prefix test. For example, home "/sdcard/x" and path "/sdcard/x/a.pdz" give true.
	 */
	private boolean isLocalLibraryBook(String bookPath) {
		boolean isLocalLibraryBook = false;
		if (this.extHomeFolderPath != null &&
				bookPath.startsWith(this.extHomeFolderPath)) {
			isLocalLibraryBook = true;
		}
		return isLocalLibraryBook;
	}

	/**
	 * As a Provider, returns this activity, so whoever asks for a BookViewEventAdapter gets the
	 * shelf itself.
	 */
	@Override
	public BookViewEventAdapter get() {
		return this;
	}

	/**
	 * Handles picks in the category popup. The work waits until the mask's hide animation has
	 * ended.
	 */
	class ClassOnItemClick implements OnItemListener {
		@Override
		public void onSelected(final Classify c, ClassifyButton button) {
			MaskView mv = button.getMaskView();
			mv.hide(new AnimationEventListener() {
				@Override
				public void onShowAnimationEnd(MaskView view) {
				}

				@Override
				public void onHideAnimationEnd(MaskView view) {
					// In move mode, each selected book's category is updated in the shelf DAO
					// first. The view then switches to the target category with those books still
					// selected.
					if (startClassifyWithEdit) {
						Set<Book> l = bookControlPanel.getSelectedBooks();
						for (Book b : l) {
							shelfDao.updateClassify(b.ssid, c.uuid);
						}
						switchClassify(c.uuid, l);
					} else {
						switchClassify(c.uuid);
					}
				}
			});
		}

		/**
		 * Removing the category being shown falls back to books with no category.
		 */
		@Override
		public void onRemove(Classify c) {
			if (c.uuid.equals(classifyId))
				switchClassify(null);
		}
	}

	/**
	 * Edit-mode panel. Its buttons act on the BookView children of the active adapter view, so
	 * selection covers only the views that currently exist there.
	 */
	public class BookControlPanel implements View.OnClickListener {
		Button moveToButton;
		Button delButton;
		Button selectAllButton;
		Button inverseButton;
		Button finishButton;

		/**
		 * Changed only through setInEditMode.
		 */
		boolean inEditMode = false;

		/**
		 * Must run before setInEditMode, which uses bookPanel. The editButton listener calls it
		 * the first time edit mode is toggled.
		 */
		View inflate() {
			ViewStub stub = (ViewStub) view(R.id.bookshelf_control_panel_stub);
			bookPanel = stub.inflate();
			moveToButton = (Button) view(R.id.moveTo);
			delButton = (Button) view(R.id.delete);
			selectAllButton = (Button) view(R.id.selectAll);
			inverseButton = (Button) view(R.id.inverse);
			finishButton = (Button) view(R.id.finish);
			moveToButton.setOnClickListener(this);
			delButton.setOnClickListener(this);
			selectAllButton.setOnClickListener(this);
			inverseButton.setOnClickListener(this);
			finishButton.setOnClickListener(this);
			return bookPanel;
		}

		/**
		 * Does nothing when the state is unchanged. Entering shows the panel and slides it in from
		 * the bottom after a 200 ms offset. Leaving slides it out and hides it from the
		 * animation's end callback. Every book view is switched as well.
		 */
		void setInEditMode(boolean b) {
			if (isInEditMode() != b) {
				inEditMode = b;
				Animation animation;
				if (b) {
					bookPanel.setVisibility(View.VISIBLE);
					animation = AnimationControl.slideinParentBottom(
							BookShelf.this);
					animation.setStartTime(
							SystemClock.currentThreadTimeMillis());
					animation.setStartOffset(200);
					bookPanel.startAnimation(animation);
				} else {
					// Drops any running slide-in so the slide-out replaces it.
					bookPanel.clearAnimation();
					animation = AnimationControl.slideoutParentBottom(
							BookShelf.this,
							new Runnable() {
								@Override
								public void run() {
									bookPanel.setVisibility(View.GONE);
								}
							});
					animation.setStartTime(
							SystemClock.currentThreadTimeMillis());
					animation.setStartOffset(200);
					bookPanel.startAnimation(animation);
				}
				setBookViewsInEditMode(b);
			}
		}

		void setBookViewsInEditMode(boolean b) {
			int k = booksViewWrapper.getChildCount();
			for (int i = 0; i < k; i++) {
				BookView v = (BookView) booksViewWrapper.getChildAt(i);
				v.setInEditMode(b);
			}
		}

		/**
		 * Builds a new set on each call from the views currently marked selected.
		 */
		Set<Book> getSelectedBooks() {
			Set<Book> l = new HashSet<Book>();
			int k = booksViewWrapper.getChildCount();
			for (int i = 0; i < k; i++) {
				BookView v = (BookView) booksViewWrapper.getChildAt(i);
				if (v.isSelected())
					l.add(v.getBook());
			}
			return l;
		}

		public boolean isInEditMode() {
			return inEditMode; 
		}

		@Override
		public void onClick(View v) {
			// Setting startClassifyWithEdit before the popup opens makes ClassOnItemClick move the
			// selected books.
			if (v == moveToButton) {
				startClassifyWithEdit = true;
				onClickMoveTo(v);
			} else if (v == delButton) {
				onClickDelete();
			} else if (v == selectAllButton) {
				onClickSelectAll();
			} else if (v == inverseButton) {
				onClickInverse();
			} else if (v == finishButton) {
				onClickFinish();
			}
		}

		/**
		 * With nothing selected, the category popup is not opened.
		 */
		void onClickMoveTo(final View v) {
			Set<Book> l = getSelectedBooks();
			if (l.isEmpty()) {
			} else {
				classifyButton.showClassify(v);
			}
		}
		
		/**
		 * On confirm, each selected book's shelf row is deleted and counted, the cursor is
		 * requeried, and the selected views are removed from the active view. If the checkbox is
		 * ticked, the files are deleted on a background thread.
		 */
		void onClickDelete() {
			final Set<Book> s = getSelectedBooks();
			if (s.isEmpty()) {
			} else {
				View view = LayoutInflater.from(BookShelf.this).inflate(R.layout.book_delete_alert, null);
				
				((TextView)view.findViewById(R.id.tvDeleteBookName)).setText(R.string.del_books__tip);
				
				final CheckBox cbWithDeleteLocalBook = (CheckBox) view.findViewById(R.id.cbWithDeleteLocalBook);
				
				new Builder(getParent())
						.setTitle(R.string.warning)
						.setView(view)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Iterator<Book> i = s.iterator();
										while (i.hasNext()) {
											Book book = i.next();
											shelfDao.delete(book.ssid);
											StatWrapper.onBsRemoveBook(context);
										}
										booksCursor.requery();
										
										// Selected views are collected first and then removed in
										// one call.
										int k = booksViewWrapper.getChildCount();
										List<View> l = new ArrayList<View>(s.size());
										for (int j = 0; j < k; j++) {
											BookView v = (BookView) booksViewWrapper.getChildAt(j);
											if (v.isSelected()) {
												l.add(v);
											}
										}
										booksViewWrapper.removeViews(l.toArray(new View[0]));
										
										if (cbWithDeleteLocalBook.isChecked()) {
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													Iterator<Book> i = s
															.iterator();
													while (i.hasNext()) {
														Book book = i.next();
														deleteLocalBook(book);
													}
												}
											}).start();
										}
									}
								}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		}

		void onClickSelectAll() {
			int k = booksViewWrapper.getChildCount();
			for (int i = 0; i < k; i++) {
				BookView v = (BookView) booksViewWrapper.getChildAt(i);
				v.setSelected(true);
			}
		}

		void onClickInverse() {
			int k = booksViewWrapper.getChildCount();
			for (int i = 0; i < k; i++) {
				BookView v = (BookView) booksViewWrapper.getChildAt(i);
				v.toggle();
			}
		}

		/**
		 * Toggling editButton fires its checked-change listener, which leaves edit mode and clears
		 * the adapter selection.
		 */
		void onClickFinish() {
			editButton.toggle();
		}
	}
	
	/**
	 * 搜索功能
	 */
	@Override
	public void doAction(SearchBarControl control, String kw) {
		Cursor cursor = getLikeBooksCursor(kw);
		if (cursor != null) {
			booksCursor = cursor;
			preClassifyId = classifyId;
			classifyId = "unknown";
			booksAdapter.changeCursor(booksCursor);
			booksViewWrapper.requestLayout();
		}
		control.show(false);
	}

	/**
	 * Resumes a book found in the downloading list using its stored protocol.
	 */
	private void onReusmeDLOPDS(Book book, BookView view) {
		// Exceptions, such as a malformed bookProtocol URI, are printed, and the progress colour
		// and flag reset below still run.
		BookDownloadManager.IndexInfo indexInfo = BookDownloadManager.getIndexInfo(book.ssid);
		if (indexInfo != null && !httpClientProvider.isReady()) {
			httpClientProvider.bridge(this);
			httpClientProvider.awaitForReady();
		}
		try {
			if (!bdBridgeProvider.isReady()) {
				bdBridgeProvider.bridge(this);
				bdBridgeProvider.awaitForReady();
			}
			// The view is added as a listener on the download's event adapter, so it receives that
			// download's events.
			DownloadHandler handler = bdBridgeProvider.addDownloadTask(book, null, new URI(book.bookProtocol), null, true);
			DownloadEventAdapter adapter = BookDownloadManager.getEventAdapter(book);
			if(adapter!=null){
				adapter.addListener(view);
			}
			if(handler!=null){
				handler.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.setProgressColor(false);
		if (book.completed == 2) {
			shelfDao.updateCompletedFlag(book.get_id(), 0);
			book.completed = 0;
		}
	}
	
	/**
	 * Handles path-server answers when resuming. It builds a Book from the response and queues a
	 * download for the returned URL, reporting progress to the BookView given through setListener.
	 */
	class ResumeAsynPathRequestHelper extends AsynPathRequestHelper {
		PdzListener listener;
		@Override
		protected void proccesPathResponse(String bookProtocol,
				PathResponse response) {
			Book book = new Book();
			// ssid is parsed from the response id, and the media type "book/epubpdg" sets bookType
			// 5.
			book.ssid = StringUtil.parseInt(response.getSSId());
			book.bookProtocol=bookProtocol;
			book.title=response.getBookName();			
			if (response.getMediaType() != null) {
				if (response.getMediaType().equals("book/epubpdg")) {
					book.bookType=5;
				}
			}
			try {
				if (!bdBridgeProvider.isReady()) {
					bdBridgeProvider.bridge(BookShelf.this);
					bdBridgeProvider.awaitForReady();
				}
				String bookUrl = response.getPdzUrl();
				// A missing URL is routed to onException with 404, which falls back to the view's
				// autoDownload.
				if (bookUrl == null) {
					onException(404, response);
				} else {
					int index = bookUrl.lastIndexOf('/');
					if (index > -1) {
						String bookPath = bookUrl.substring(0, index + 1);
						String bookName = bookUrl.substring(index + 1);
						bookUrl = bookPath + URLEncoder.encode(bookName, "utf-8");
					}
					DownloadHandler handler = bdBridgeProvider.addDownloadTask(book,new URI(bookUrl));
					DownloadEventAdapter adapter = BookDownloadManager.getEventAdapter(book);
					if(adapter!=null){
						adapter.addListener(listener);
					}
					if(handler!=null){
						handler.start();
					}
					// Posts message 1 to this helper once the task has been queued and started.
					sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		public void setListener(PdzListener listener) {
			this.listener = listener;
		}
		@Override
		protected void onException(int errorCode, PathResponse response) {
			// The listener is the BookView that onReusmeDL passed in, so the cast holds on that
			// path.
			BookView view=((BookView) listener);
			view.autoDownload(view.getBook());
		}
	}
	
	/**
	 * Opens the external-book screen by explicit package and class name.
	 */
	OnClickListener onOpenExternalBooks = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClassName("com.superlib", "com.elnoren.bookshelf.OpenExternalBookActivity");
			startActivity(intent);
		}
	};

	@Override
	public void addWindowListener(WindowListener l) {
		windowEventMgr.addWindowListener(l);
	}

	@Override
	public void removeWindowListener(WindowListener l) {
		windowEventMgr.removeWindowListener(l);
	}

	/**
	 * Routes child lookups, layout animation and removal to the adapter view chosen by bookStyle.
	 * requestLayout is sent to both views.
	 */
	class BooksViewWrapper {
		public void startLayoutAnimation() {
			getBooksView().scheduleLayoutAnimation();
		}

		public int getChildCount() {
			return getBooksView().getChildCount();
		}

		public View getChildAt(int index) {
			return getBooksView().getChildAt(index);
		}

		public void requestLayout() {
			booksListView.requestLayout();
			booksGridView.requestLayout();
		}

		private final AbsAdapterView<Adapter> getBooksView() {
			return (bookStyle == STYLE_LIST ? booksListView : booksGridView);
		}

		public void removeViews(View[] views) {
			getBooksView().removeViews(views);
		}

	}

	/**
	 * Implements BookViewEventAdapter only for the window-listener methods. The book actions throw
	 * UnsupportedOperationException.
	 */
	class WindowEventMgr implements BookViewEventAdapter {
		/**
		 * Synchronized list, because listeners may be added or removed from elsewhere.
		 */
		List<WindowListener> listeners = Collections
				.synchronizedList(new LinkedList<WindowListener>());

		@Override
		public void onReadBook(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onReusmeDL(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onDeleteBook(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onCancelDL(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onMoveBook(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void onShowDetail(int book_id, BookView view) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void addWindowListener(WindowListener l) {
			listeners.add(l);
		}

		@Override
		public void removeWindowListener(WindowListener l) {
			listeners.remove(l);
		}

		/**
		 * Each listener's exception is logged, so the remaining listeners are still notified.
		 */
		public void fireWindowHiddenEvent() {
			for (WindowListener l : listeners) {
				try {
					l.onWindowHidden();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

		/**
		 * Like fireWindowHiddenEvent, a failing listener does not stop the others.
		 */
		public void fireWindowShowEvent() {
			for (WindowListener l : listeners) {
				try {
					l.onWindowShow();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * The keyword is escaped by safeSqlLike, wrapped in % for a substring match and bound as a
	 * selection argument. For example, "java" becomes "%java%". If the escaped keyword is empty,
	 * null is returned.
	 */
	private Cursor getLikeBooksCursor(String kw) {
		Cursor cursor = null;
		String s = UtilBookshelf.safeSqlLike(kw);
		if (!StringUtil.isEmpty(s))
		cursor = managedQuery(
						ShlefProviderModel.ALL_BOOKS_URI,
						null,
						"title like ?",
						new String[] { "%" + s + "%" },
						"orderBy desc");
		return cursor;
	}

	/**
	 * A null id selects "classify is null". Both queries sort by the orderBy column, descending,
	 * and managedQuery ties the cursor to the activity's lifecycle.
	 */
	private Cursor getBooksCursor(String classifyId) {
		Cursor booksCursor;
		if (classifyId != null) {
			booksCursor = managedQuery(
					ShlefProviderModel.ALL_BOOKS_URI, 
					null,
					"classify=?", 
					new String[]{ classifyId }, 
					"orderBy desc");
		} else {
			booksCursor = managedQuery(
					ShlefProviderModel.ALL_BOOKS_URI, 
					null, 
					"classify is null", 
					null, 
					"orderBy desc");
		}
		return booksCursor;
	}

	 /**
	  * Resumes each visible book whose completed flag is 0. Books marked 2 by a cancel are left
	  * alone.
	  */
	 private void startPauseDownloadingBook(){
		 if(booksViewWrapper!=null){   
			 Log.i(TAG, "book shelf startPauseDownloadingBook");
			  int count=booksViewWrapper.getChildCount();
			  for(int i=0;i<count;i++){
				  BookView bookview=(BookView) booksViewWrapper.getChildAt(i);
				  Book book=bookview.getBook();
				  if(book.getCompleted()==0){
					  onReusmeDL(book.get_id(), bookview);
				  }
			  }
		 }
	 }
	 
	/**
	 * While pressed, the colour matrix offsets red, green and blue by -50, which darkens the
	 * background. The identity matrix on ACTION_UP restores it. Returning false lets the click
	 * still be delivered.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.getBackground().setColorFilter(
					new ColorMatrixColorFilter(new float[] {
							1, 0, 0, 0, -50,
							0, 1, 0, 0, -50,
							0, 0, 1, 0, -50,
							0, 0, 0, 1, 0 })
							);
			// Setting the same drawable again makes the view redraw with the new filter.
			v.setBackgroundDrawable(v.getBackground());
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.getBackground().setColorFilter(
					new ColorMatrixColorFilter(new float[] {
							1, 0, 0, 0, 0,
							0, 1, 0, 0, 0,
							0, 0, 1, 0, 0,
							0, 0, 0, 1, 0} )); 
							v.setBackgroundDrawable(v.getBackground());
		}
		return false;
	}
	
	/**
	 * Looks for a visible book with the id in the "bookId" extra and completed 0, and resumes only
	 * the first match. An id of 0, the default when the extra is missing, is ignored, and books
	 * not among the current views are not resumed.
	 */
	public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(("com.elnoren.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver"))){
				int bookId=intent.getIntExtra("bookId", 0);
				if(bookId!=0){
					int count=booksViewWrapper.getChildCount();
					for(int i=0;i<count;i++){
						BookView view =(BookView) booksViewWrapper.getChildAt(i);
						Book book=view.getBook();
						if(book.get_id()==bookId && book.completed==0){
							onReusmeDL(book.get_id(), view);
							break;
						}
					}
				}
			}
		}
	}
}
