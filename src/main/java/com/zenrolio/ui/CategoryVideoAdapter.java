/*
 * Lists CategoryNameInfo items by getTitle, reusing the cate_list_item row and its tvCateName view
 * that the book category list also uses.
 */
package com.zenrolio.ui;

import android.content.Context;

import com.zenrolio.R;
import com.elnoren.video.document.CategoryNameInfo;

import java.util.List;

/**
 * Video categories; each row shows the category title.
 */
public class CategoryVideoAdapter extends TextRowAdapter<CategoryNameInfo> {

	public CategoryVideoAdapter(Context context, List<CategoryNameInfo> list) {
		super(context, list, R.layout.cate_list_item, R.id.tvCateName);
	}

	@Override
	protected String getText(CategoryNameInfo item) {
		return item.getTitle();
	}
}
