/*
 * Shows whatever the caller already knows at once: the title and author from searchResultInfo and
 * a cached cover. It then fetches the detail record on a background thread and fills the screen
 * from it. The loaded title and page count are kept in fields, and the transfer button hands them
 * to BookDocumentTransfer. The button is enabled only after a successful load.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.core.util.StringUtil;
import com.gartetor.R;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.ui.CaptureISBNResult;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.NetUtil;

import org.json.JSONObject;

/**
 * A book's details: title, author, publisher, date, ISBN, pages and summary, from the detail
 * record of its dxNumber and d. Offers document delivery, and the school's holdings page when
 * the scan found one. Extras: DX_NUMBER, D, LANGUAGE (Chinese, the default, or foreign),
 * "searchResultInfo" (shown until the record is loaded), "bookDetailUrlInfo" and "type" (0 from
 * a list, 1 from an ISBN scan).
 */
public class BookDetailActivity extends DefaultActivity implements View.OnClickListener {
	public static final String DX_NUMBER = "dxNumberUrl";
	public static final String D = "d";
	public static final String LANGUAGE = "language_chinese";

	private String dxNumber;
	private String d;
	private String title;
	/**
	 * Stays 0 when the record has no "pages" key; BookDocumentTransfer then skips its upper
	 * page-number check.
	 */
	private int pageNum = 0;
	private BookDetailUrlInfo bookDetailUrlInfo;
	private TextView tvTitle;
	private TextView tvInfo;
	private TextView tvSummary;
	private Button btnTransfer;
	private View pbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_book_detail);
		tvTitle = (TextView) findViewById(R.id.tvDetailTitle);
		tvInfo = (TextView) findViewById(R.id.tvDetailInfo);
		tvSummary = (TextView) findViewById(R.id.tvDetailSummary);
		btnTransfer = (Button) findViewById(R.id.btnTransfer);
		Button btnHoldings = (Button) findViewById(R.id.btnHoldings);
		pbWait = findViewById(R.id.pbWait);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		btnTransfer.setOnClickListener(this);
		btnHoldings.setOnClickListener(this);

		Intent intent = getIntent();
		dxNumber = intent.getStringExtra(DX_NUMBER);
		d = intent.getStringExtra(D);
		// With the extra absent the flag is true, so the Chinese detail address is used.
		boolean chinese = intent.getBooleanExtra(LANGUAGE, true);
		bookDetailUrlInfo = (BookDetailUrlInfo) intent.getSerializableExtra("bookDetailUrlInfo");
		// onClick dereferences bookDetailUrlInfo for the holdings button, so the button must stay
		// hidden whenever the info or its gcurl is missing or empty.
		btnHoldings.setVisibility(bookDetailUrlInfo != null && !StringUtil.isEmpty(bookDetailUrlInfo.getGcurl())
				? View.VISIBLE : View.GONE);
		SearchResultInfo searchResultInfo = (SearchResultInfo) intent.getSerializableExtra("searchResultInfo");
		if (searchResultInfo != null) {
			title = searchResultInfo.getTitle();
			tvTitle.setText(title);
			tvInfo.setText(searchResultInfo.getAuthor());
		}
		// Reads only the locally cached cover file; nothing is downloaded here, so an uncached
		// book keeps the layout's image.
		Bitmap cover = dxNumber != null ? ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(dxNumber)) : null;
		if (cover != null) {
			((ImageView) findViewById(R.id.ivDetailCover)).setImageBitmap(cover);
		}

		// The Chinese address is built by concatenating encoded parameters and asks for mjson
		// output. The foreign address is a format string that takes dxNumber and d unencoded.
		final String url = chinese
				? ScholarshipWebInterfaces.BOOK_DETAIL_URL + "dxNumber=" + NetUtil.encodeParamter(dxNumber) + "&d="
						+ NetUtil.encodeParamter(d) + "&json=mjson"
				: String.format(ScholarshipWebInterfaces.BOOK_DETAIL_URL_FOREIGN, dxNumber, d);
		// The network call runs off the main thread. The handler, created with this activity on
		// the main thread, applies the result to the views there.
		new Thread() {
			public void run() {
				handler.obtainMessage(0, JsonParser.getDetailInfo(url)).sendToTarget();
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pbWait.setVisibility(View.GONE);
			JSONObject book = (JSONObject) msg.obj;
			// A null record means the load failed; the preloaded title from searchResultInfo is
			// left in place, and the failure text appears only when nothing was shown yet.
			if (book == null) {
				if (title == null) {
					tvTitle.setText(R.string.resource_load_failed);
				}
				return;
			}
			// Falls back to the preloaded title when the record lacks "title", so the title passed
			// on to the transfer is never replaced by an empty key.
			title = book.optString("title", title);
			pageNum = book.optInt("pages", 0);
			tvTitle.setText(title);
			tvInfo.setText(getString(R.string.book_detail_info, book.optString("author"), book.optString("publisher"),
					book.optString("publishdate"), book.optString("isbn"), pageNum));
			tvSummary.setText(book.optString("summary"));
			// Enabling it only after the record loads makes the transfer receive the loaded title
			// and page count.
			btnTransfer.setEnabled(true);
		}
	};

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		} else if (id == R.id.btnTransfer) {
			// These extra names must match the keys BookDocumentTransfer reads.
			Intent intent = new Intent(this, BookDocumentTransfer.class);
			intent.putExtra("dxNumber", dxNumber);
			intent.putExtra("d", d);
			intent.putExtra("title", title);
			intent.putExtra("pageNum", pageNum);
			startActivity(intent);
			overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
		} else if (id == R.id.btnHoldings) {
			Intent intent = new Intent(this, CaptureISBNResult.class);
			intent.putExtra("gcUrl", bookDetailUrlInfo.getGcurl());
			startActivity(intent);
		}
	}
}
