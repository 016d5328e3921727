/*
 * Journal results with the book screen's paging, choosing between keyword and category addresses
 * and opening either a journal or an article depending on cateId.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.R;
import com.gartetor.ningbo.NingboResourceChannelActivity;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;

/**
 * Journal article search results; a row opens the article. Extra "searchPath": the GBK-encoded
 * keyword. With "cateId" and "title" instead, the journals of a category, a row opening the
 * journal.
 */
public class SearchJournalActivity extends SearchBookActivity {

	@Override
	protected int getTitleRes() {
		return R.string.search_journal;
	}

	@Override
	protected int getChannel() {
		return NingboResourceChannelActivity.CHANNEL_JOURNAL;
	}

	@Override
	protected String getSearchUrl(int page) {
		if (cateId != null) {
			return String.format(ScholarshipWebInterfaces.URL_JOURNAL_CATE_DETAIL, cateId, page);
		}
		// Fills in the school id, then appends the keyword and page as query parameters; page 3
		// ends in "&sw=" followed by the keyword and "&Pages=3".
		return String.format(ScholarshipWebInterfaces.URL_SEARCH_JOURNAL_CHINESE, ScholarshipManager.getInstance().getSchoolId())
				+ "&sw=" + searchPath + "&Pages=" + page;
	}

	@Override
	protected void openResource(BookInfo bookInfo) {
		Intent intent;
		// Category rows are journals, so their fields are copied into a JourCategoryInfo for the
		// journal screen.
		if (cateId != null) {
			JourCategoryInfo jourCategoryInfo = new JourCategoryInfo();
			jourCategoryInfo.setMagid(bookInfo.getMagid());
			jourCategoryInfo.setIssn(bookInfo.getIssn());
			jourCategoryInfo.setPeriod(bookInfo.getPeriod());
			jourCategoryInfo.setMagname(bookInfo.getTitle());
			jourCategoryInfo.setImgLink(bookInfo.getImgLink());
			intent = new Intent(this, JourOneCategoryInfoActivity.class);
			intent.putExtra("jourCateInfo", jourCategoryInfo);
		} else {
			// Search rows are articles: the dxNumber comes from dxid or the link, d from the link.
			intent = new Intent(this, JournalDetailActivity.class);
			intent.putExtra(JournalDetailActivity.DX_NUMBER, getDxNumber(bookInfo));
			intent.putExtra(JournalDetailActivity.D, getHrefParam(bookInfo, "d"));
		}
		startActivity(intent);
		overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
	}
}
