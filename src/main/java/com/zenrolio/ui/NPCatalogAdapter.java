/*
 * Lists NPCatalogInfo items by getDate, in the cate_list_item row and tvCateName view that the
 * category lists use.
 */
package com.zenrolio.ui;

import android.content.Context;

import com.zenrolio.R;
import com.zenrolio.document.NPCatalogInfo;

import java.util.List;

/**
 * Dates of a newspaper's issues; each row shows the date.
 */
public class NPCatalogAdapter extends TextRowAdapter<NPCatalogInfo> {

	public NPCatalogAdapter(Context context, List<NPCatalogInfo> list) {
		super(context, list, R.layout.cate_list_item, R.id.tvCateName);
	}

	@Override
	protected String getText(NPCatalogInfo item) {
		return item.getDate();
	}
}
