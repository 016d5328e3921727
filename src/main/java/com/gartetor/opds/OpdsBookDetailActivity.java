/*
 * Shows one OPDS book and, when the download button is pressed, builds a shelf Book from it and
 * queues it with BookDownloadProvider. The provider is bridged in onCreate, bridged again and
 * waited on if it is not ready when a download starts, and destroyed in onDestroy.
 */
package com.gartetor.opds;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.util.Md5Util;
import com.gartetor.BookShelfActionCallBackInstance;
import com.gartetor.document.BookInfo;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.superlib.R;

/**
 * An OPDS book (extra "bookInfo"): its details and the download into the shelf, with the OPDS
 * login saved for its library.
 */
public class OpdsBookDetailActivity extends DefaultActivity {

	@Inject
	private IShelfDao shelfDao;
	private BookDownloadProvider bookDownloadProvider;
	private BookInfo bookInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opds_book_detail);
		// The extra is required: the title, author and summary views read it at once.
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		((TextView) findViewById(R.id.tvTitle)).setText(bookInfo.getTitle());
		((TextView) findViewById(R.id.tvOpdsAuthor)).setText(bookInfo.getAuthor());
		((TextView) findViewById(R.id.tvOpdsSummary)).setText(bookInfo.getSummary());
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnOpdsDownload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				download();
			}
		});
		bookDownloadProvider = new BookDownloadProvider();
		bookDownloadProvider.bridge(this);
	}

	private void download() {
		String url = bookInfo.getBookPath();
		// The library's OPDS login is saved from the book URL before the task is queued.
		new BookShelfActionCallBackInstance().onSetOpdsLoginInfo(this, url);
		Book book = new Book();
		book.book_source = 3;
		book.setSsid(Md5Util.buildSsidByUrl(url));
		book.title = bookInfo.getTitle();
		book.author = bookInfo.getAuthor();
		// The one URL serves as the protocol and the download address, and through buildSsidByUrl
		// also gives the ssid.
		book.bookProtocol = url;
		book.pdzUrl = url;
		book.cover = bookInfo.getBookCover();
		// The type comes from the text after the last dot, so a URL ending in book.epub passes
		// .epub. When there is no dot, or getBookType gives -1, type 2 is used.
		int i = url.lastIndexOf(".");
		book.bookType = i > -1 ? Book.getBookType(url.substring(i)) : -1;
		if (book.bookType == -1) {
			book.bookType = 2;
		}
		if (!bookDownloadProvider.isReady()) {
			bookDownloadProvider.bridge(this);
			bookDownloadProvider.awaitForReady();
		}
		bookDownloadProvider.addTask(book, shelfDao, null);
		ToastManager.showTextToast(this, R.string.download_added);
	}

	@Override
	protected void onDestroy() {
		bookDownloadProvider.destroy();
		super.onDestroy();
	}
}
