/*
 * Shows each CateInfo's getName in the tvCateName view of cate_list_item, a row layout also used
 * by the video category and newspaper date lists.
 */
package com.zenrolio.ui;

import android.content.Context;

import com.zenrolio.R;
import com.zenrolio.document.CateInfo;

import java.util.List;

/**
 * Book or journal categories; each row shows the category name.
 */
public class CategoryAdapter extends TextRowAdapter<CateInfo> {

	public CategoryAdapter(Context context, List<CateInfo> list) {
		super(context, list, R.layout.cate_list_item, R.id.tvCateName);
	}

	@Override
	protected String getText(CateInfo item) {
		return item.getName();
	}
}
