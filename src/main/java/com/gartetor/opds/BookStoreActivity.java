/*
 * Resolves a catalogue address, fetches and parses it on a worker thread, and shows the entry
 * titles in a list through a main-thread Handler. entries and the list adapter come from the same
 * parsed list in the same order, so a clicked position indexes entries directly. Each catalogue
 * level is a new BookStoreActivity, so back walks up the levels.
 */
package com.gartetor.opds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.document.OpdsLoginInfo;
import com.gartetor.util.NetUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store: an OPDS catalogue (extra "url", else the first library the user has an OPDS
 * login for). A sub-catalogue opens in another BookStoreActivity, a book in
 * OpdsBookDetailActivity.
 */
public class BookStoreActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final int MSG_LOADED = 0;
	private static final int MSG_FAILED = 1;

	private TextView tvTitle;
	private TextView tvStatus;
	private ListView lvEntries;
	private List<OpdsFeedParser.Entry> entries = new ArrayList<OpdsFeedParser.Entry>();

	/**
	 * Declared as a field so it is created on the main thread with the activity, and handleMessage
	 * runs there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED) {
				// Replaced rather than merged, so click positions always refer to the entries of
				// this load.
				entries = (List<OpdsFeedParser.Entry>) msg.obj;
				List<String> titles = new ArrayList<String>();
				for (OpdsFeedParser.Entry entry : entries) {
					titles.add(entry.book.getTitle());
				}
				lvEntries.setAdapter(new ArrayAdapter<String>(BookStoreActivity.this,
						android.R.layout.simple_list_item_1, titles));
				// The status row shows only for an empty catalogue, and then it reads no data.
				tvStatus.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
				tvStatus.setText(R.string.no_data);
			} else {
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(R.string.loading_failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opds_book_store);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvStatus = (TextView) findViewById(R.id.tvEmpty);
		lvEntries = (ListView) findViewById(R.id.lvOpdsEntries);
		lvEntries.setOnItemClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String title = getIntent().getStringExtra("title");
		// A sub-catalogue opens with its entry title; the top level has no title and uses the
		// store name.
		tvTitle.setText(title != null ? title : getString(R.string.book_store));

		String url = getIntent().getStringExtra("url");
		// With no address given, the main URL of the first saved OPDS login is used. With no saved
		// logins either, nothing is fetched.
		if (url == null) {
			List<OpdsLoginInfo> libraries = SqliteLibraryLoginInfoDao.getInstance(this).getAll();
			if (!libraries.isEmpty()) {
				url = libraries.get(0).getMainUrl();
			}
		}
		if (url == null) {
			tvStatus.setText(R.string.no_book_store);
			return;
		}
		tvStatus.setText(R.string.loading);
		load(url);
	}

	private void load(final String url) {
		new Thread() {
			@Override
			public void run() {
				// A null answer, or any exception from parsing such as an address URI cannot
				// parse, sends MSG_FAILED.
				String xml = NetUtil.getString(url);
				try {
					if (xml != null) {
						handler.obtainMessage(MSG_LOADED, OpdsFeedParser.parse(xml, url)).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(MSG_FAILED).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OpdsFeedParser.Entry entry = entries.get(position);
		Intent intent;
		if (entry.isBook) {
			intent = new Intent(this, OpdsBookDetailActivity.class);
			intent.putExtra("bookInfo", entry.book);
		} else {
			intent = new Intent(this, BookStoreActivity.class);
			// For a non-book entry, bookPath holds the absolute sub-catalogue address set by
			// OpdsFeedParser.
			intent.putExtra("url", entry.book.getBookPath());
			intent.putExtra("title", entry.book.getTitle());
		}
		startActivity(intent);
	}
}
