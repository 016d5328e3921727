/*
 * Newspaper results with the book screen's paging, opening a tapped article in NewsPaperWebViewer.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.ningbo.NingboResourceChannelActivity;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;

/**
 * Newspaper article search results, over all fields; a row opens the article. Extra
 * "searchPath": the GBK-encoded keyword.
 */
public class SearchNewspaperActivity extends SearchBookActivity {
	private static final int FIELD_ALL = 1;
	private static final int SORT_DEFAULT = 0;

	@Override
	protected int getTitleRes() {
		return R.string.search_newspaper;
	}

	@Override
	protected int getChannel() {
		return NingboResourceChannelActivity.CHANNEL_NEWSPAPER;
	}

	@Override
	protected String getSearchUrl(int page) {
		// The keyword fills the first two slots, then FIELD_ALL, SORT_DEFAULT and an empty string;
		// the page number goes at the end.
		return String.format(ScholarshipWebInterfaces.URL_SEARCH_NEWSPAPER, searchPath, searchPath, FIELD_ALL,
				SORT_DEFAULT, "") + page;
	}

	/** Opens the article in the newspaper viewer, from the dxNumber and d of its link. */
	@Override
	protected void openResource(BookInfo bookInfo) {
		String dxNumber = getDxNumber(bookInfo);
		Intent intent = new Intent(this, NewsPaperWebViewer.class);
		intent.putExtra("title", bookInfo.getTitle());
		// The viewer gets a share address built from the same dxNumber and the link's d; the
		// dxNumber is also passed as "dxid".
		intent.putExtra("jsonurl", String.format(WebInterfaces.SHARE_SCHOLARSHIP_NP, dxNumber, getHrefParam(bookInfo, "d")));
		intent.putExtra("dxid", dxNumber);
		startActivity(intent);
		overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
	}
}
