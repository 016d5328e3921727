/*
 * Reuses SearchNewspaperActivity's list screen for a single newspaper. It sets the paper's name as
 * the title, shows ISSN and period, and lists the paper's articles page by page.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.view.View;

import com.gartetor.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.NPCategoryInfo;

/**
 * One newspaper: its ISSN and period above its latest articles; a row opens the article. Extra
 * "npCategoryInfo": the NPCategoryInfo.
 */
public class NewspaperOneCategoryInfoActivity extends SearchNewspaperActivity {
	private NPCategoryInfo npCategoryInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		npCategoryInfo = (NPCategoryInfo) getIntent().getSerializableExtra("npCategoryInfo");
		// Placed in the intent before super.onCreate, so the title is present when the superclass
		// sets up the screen.
		getIntent().putExtra("title", npCategoryInfo.getNpname());
		super.onCreate(savedInstanceState);
		tvInfo.setText(getString(R.string.resource_issn_period, nonNull(npCategoryInfo.getIssn()), nonNull(npCategoryInfo.getPeriod())));
		tvInfo.setVisibility(View.VISIBLE);
	}

	private String nonNull(String s) {
		return s != null ? s : "";
	}

	@Override
	protected String getSearchUrl(int page) {
		// Unlike the journal list, this address takes only the paper id and the page number, with
		// no school id.
		return String.format(ScholarshipWebInterfaces.URL_NEWSPAPER_INFO, npCategoryInfo.getNpid(), page);
	}
}
