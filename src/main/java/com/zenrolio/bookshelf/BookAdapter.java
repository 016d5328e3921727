/*
 * Turns each shelf cursor row into a BookView. bindView maps the row to a Book and swaps the cover
 * only when the row shows a different book. handleView then moves download listeners from the old
 * book to the new one and sets edit mode, selection and the progress overlay from
 * BookDownloadManager state. getView records the position before binding, and newView takes its
 * layout from the parent's tag.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.elnoren.download.dao.BookDownloadManager;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.Set;

public class BookAdapter extends ResourceCursorAdapter {
	@Inject
	private BookOperation.BookViewEventAdapter eventAdapter;
	@Inject
	private CoverBitmapCache CACHE;
	/**
	 * Last position passed to getView, read by bindView within the same super.getView call; -1
	 * until the first call.
	 */
	int position = -1;
	private Context mContext;

	@Inject
	public BookAdapter(Context context) {
		super(context, 0, null);
		mContext = context;
	}

	@Inject
	private LayoutInflater Inflater;
	@Inject
	@Named("defaultCover")
	private Bitmap defaultCover;

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// 实例化Book
		Book book = SqliteShelfDao.BOOK_INFO_MAPPER.mapRow(cursor);

		Book oldBook = ((BookView) view).getBook();
		// Compares ids because each bind maps a fresh Book; a recycled view already showing this
		// ssid keeps its cover.
		if (oldBook == null || book.ssid != oldBook.ssid) {
			Bitmap bookCover = CACHE.createIfNotExist(book.ssid);
			((BookView) view).changeOutInfo(book, bookCover, defaultCover);
		}
		((BookView) view).handlePosition(position);
		handleView(book, (BookView) view); // 处理其他动态数据
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Must come before super.getView, which calls bindView, so handlePosition receives this
		// row's position.
		this.position = position;

		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The parent's tag must hold an Integer layout id, or this cast fails.
		int layoutId = (Integer) parent.getTag();
		setViewResource(layoutId);

		return super.newView(context, cursor, parent);
	}

	private void handleView(Book book, BookView bookView) {
		// 添加Manager事件监听
		Book oldBook = bookView.getBook();
		// Detaches from the previous book's download first, so a recycled view stops receiving
		// that book's progress.
		if (oldBook != null) {
			if (BookDownloadManager.isRunning(oldBook)) {
				BookDownloadManager.DownloadEventAdapter eventAdapter = BookDownloadManager
						.getEventAdapter(oldBook);
				if (eventAdapter != null)
					eventAdapter.removeListener(bookView);
			}
		}

		bookView.clearOldInfo();

		bookView.setBook(book);
		bookView.setEventAdapter(eventAdapter);
		bookView.setOnClickListener(bookView);
		bookView.setOnLongClickListener(bookView);
		bookView.setCoverCacheContainer(CACHE);

		if (controlPanel != null) {
			bookView.setInEditMode(controlPanel.isInEditMode());
		}

		if (selected != null) {
			bookView.setSelected(selected.contains(book));
		} else {
			bookView.setSelected(false);
		}

		// A running download gets a live listener and progress. Completed 0 or 2 with index info
		// shows a stalled bar in the error colour. Anything else drops the overlay.
		if (BookDownloadManager.isRunning(book)) {
			BookDownloadManager.DownloadEventAdapter eventAdapter = BookDownloadManager
					.getEventAdapter(book);
			if (eventAdapter != null)
				eventAdapter.addListener(bookView);
			bookView.createIfNoProcessView(Inflater);

			BookDownloadManager.IndexInfo indexInfo = BookDownloadManager.getIndexInfo(book.ssid);
			if (indexInfo != null) {
				// Only index info of type 0 is read for byte counts, so other types leave the bar
				// as createIfNoProcessView left it.
				if (indexInfo.getType() == 0) {
					BookDownloadManager.PdzIndexInfo info = (BookDownloadManager.PdzIndexInfo) indexInfo;

					bookView.onProcess(book, info.getExistBytes(),
							info.getTotalBytes(), null);
				}
			} else {
				bookView.onProcess(book, 0, 0, null);
			}
			bookView.setProgressColor(false);
		} else if (book.completed == 0 || book.completed == 2) {
			BookDownloadManager.IndexInfo info = BookDownloadManager.getIndexInfo(book.ssid);
			if (info != null) {
				bookView.createIfNoProcessView(Inflater);
				if (info.getType() == 0) {
					BookDownloadManager.PdzIndexInfo pdzInfo = (BookDownloadManager.PdzIndexInfo) info;
					bookView.onProcess(book, pdzInfo.getExistBytes(),
							pdzInfo.getTotalBytes(), null);
				}
				bookView.setProgressColor(true);

				// State 2 is what BookView.onCancel sets, so only state 0 asks for a resume
				// broadcast when bound.
				if (book.completed == 0) {
					// 自动重试
					Intent intent = new Intent("com.elnoren.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
					intent.putExtra("bookId", book.get_id());
					mContext.sendBroadcast(intent);
				}

			}

		} else {
			bookView.removeProcessView();
		}
	}

	/** 用来获取editMode */
	private BookShelf.BookControlPanel controlPanel;
	/**
	 * Shared with the owner; while null every view is bound unselected.
	 */
	private Set<Book> selected;

	void setBookControlPanel(BookShelf.BookControlPanel controlPanel) {
		this.controlPanel = controlPanel;
	}

	public void setSelectedBooks(Set<Book> books) {
		this.selected = books;
	}
}
