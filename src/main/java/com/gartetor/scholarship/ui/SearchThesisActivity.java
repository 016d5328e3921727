/*
 * Thesis results using the book screen's paging and detail opening.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.R;
import com.gartetor.ningbo.NingboResourceChannelActivity;

/**
 * Thesis search results. Extra "searchPath": the search address up to its open page number.
 */
public class SearchThesisActivity extends SearchBookActivity {

	@Override
	protected int getTitleRes() {
		return R.string.search_thesis;
	}

	@Override
	protected int getChannel() {
		return NingboResourceChannelActivity.CHANNEL_THESIS;
	}

	@Override
	protected String getSearchUrl(int page) {
		// Page 2 simply appends "2" to the address received.
		return searchPath + page;
	}
}
