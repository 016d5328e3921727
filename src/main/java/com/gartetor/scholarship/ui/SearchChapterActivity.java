/*
 * Chapter results reuse the book screen's paging and detail opening, changing only the title,
 * cover channel and page address.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.R;
import com.gartetor.ningbo.NingboResourceChannelActivity;
import com.gartetor.scholarship.ScholarshipWebInterfaces;

/**
 * Full-text (chapter) search results; a row opens the book the chapter is in. Extra
 * "searchPath": the search address up to its open page number.
 */
public class SearchChapterActivity extends SearchBookActivity {

	@Override
	protected int getTitleRes() {
		return R.string.search_chapter;
	}

	@Override
	protected int getChannel() {
		return NingboResourceChannelActivity.CHANNEL_CHAPTER;
	}

	@Override
	protected String getSearchUrl(int page) {
		// Page 2 appends "2", then CHAPTER_PER_PAGE_SIZE, to the address received.
		return searchPath + page + ScholarshipWebInterfaces.CHAPTER_PER_PAGE_SIZE;
	}
}
