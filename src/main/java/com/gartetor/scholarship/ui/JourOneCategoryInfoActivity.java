/*
 * Reuses SearchBookActivity's list screen for a single journal. It puts the journal name into the
 * intent as the title and shows ISSN and period in tvInfo. It overrides the list address with the
 * journal's article list and makes a row open JournalDetailActivity.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gartetor.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;

/**
 * One journal: its ISSN and period above its latest articles; a row opens the article. Extra
 * "jourCateInfo": the JourCategoryInfo.
 */
public class JourOneCategoryInfoActivity extends SearchBookActivity {
	private JourCategoryInfo jourCateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is read and the title placed in the intent before super.onCreate, so the title
		// is already present when the superclass sets up the screen.
		jourCateInfo = (JourCategoryInfo) getIntent().getSerializableExtra("jourCateInfo");
		getIntent().putExtra("title", jourCateInfo.getMagname());
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which is where the inherited views are set up.
		tvInfo.setText(getString(R.string.resource_issn_period, nonNull(jourCateInfo.getIssn()), nonNull(jourCateInfo.getPeriod())));
		tvInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns null into empty text, so the format never prints "null".
	 */
	private String nonNull(String s) {
		return s != null ? s : "";
	}

	@Override
	protected String getSearchUrl(int page) {
		return String.format(ScholarshipWebInterfaces.URL_JOURNAL_INFO, jourCateInfo.getMagid(), page,
				ScholarshipManager.getInstance().getSchoolId());
	}

	@Override
	protected void openResource(BookInfo bookInfo) {
		Intent intent = new Intent(this, JournalDetailActivity.class);
		// dxNumber and the "d" parameter of the row's href identify the article for the detail
		// screen.
		intent.putExtra(JournalDetailActivity.DX_NUMBER, getDxNumber(bookInfo));
		intent.putExtra(JournalDetailActivity.D, getHrefParam(bookInfo, "d"));
		startActivity(intent);
		overridePendingTransition(com.zenrolio.R.anim.slide_in_right, com.zenrolio.R.anim.scale_out_left);
	}
}
