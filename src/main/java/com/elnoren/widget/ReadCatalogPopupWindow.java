/*
 * A full-screen popup with a tab bar and a frame of pages. Each addCatalogView puts a page in the
 * frame and a matching button in the bar. A tab click shows its own page and hides every other, so
 * only one page is visible at a time.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.core.Res;

/**
 * The side panel of a page-image book: its pages (catalog, notes, bookmarks) each under a tab; the
 * first page added shows first.
 */
public class ReadCatalogPopupWindow extends LayoutPopupWindow {
	private static final String[] TAB_NAMES = { "catalog_tab_catalog", "catalog_tab_notes",
			"catalog_tab_bookmarks" };
	private LinearLayout tabs;
	private FrameLayout content;

	public ReadCatalogPopupWindow(Context context, int layout) {
		super(context, layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		tabs = (LinearLayout) view("catalog_tabs");
		content = (FrameLayout) view("catalog_content");
	}

	/** A panel of that width and height. */
	public ReadCatalogPopupWindow(Context context, int layout, int width, int height) {
		this(context, layout);
		setWidth(width);
		setHeight(height);
	}

	/** Adds a page under a tab of that title (null: the page's usual name by its place). */
	public void addCatalogView(final View page, String title) {
		// The child count before adding is the new page's index, and it picks the default title:
		// index 1 gets catalog_tab_notes. From index 3 on there is no default, and a null title
		// leaves the tab without text.
		int index = content.getChildCount();
		if (title == null && index < TAB_NAMES.length)
			title = mContext.getString(Res.getResourceId(mContext, "string", TAB_NAMES[index]));
		// A view can have only one parent, so it is taken off any earlier one before being added
		// here.
		if (page.getParent() != null)
			((ViewGroup) page.getParent()).removeView(page);
		page.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		content.addView(page);
		Button tab = new Button(mContext);
		tab.setText(title);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < content.getChildCount(); i++) {
					View child = content.getChildAt(i);
					child.setVisibility(child == page ? View.VISIBLE : View.GONE);
				}
			}
		});
		// Width 0 with weight 1 shares the bar equally among all the tabs.
		tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}
}
