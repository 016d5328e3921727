/*
 * Lists JourContent items by getTitle in the tvJcTitle view of jour_content_list_item.
 * NPDetailInfoAdapter reuses it unchanged for newspaper articles.
 */
package com.zenrolio.ui;

import android.content.Context;

import com.zenrolio.R;
import com.zenrolio.document.JourContent;

import java.util.List;

/**
 * Article list of one journal issue; each row shows the article title.
 */
public class JourContentAdapter extends TextRowAdapter<JourContent> {

	public JourContentAdapter(Context context, List<JourContent> list) {
		super(context, list, R.layout.jour_content_list_item, R.id.tvJcTitle);
	}

	@Override
	protected String getText(JourContent item) {
		return item.getTitle();
	}
}
