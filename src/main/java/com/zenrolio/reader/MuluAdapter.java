/*
 * Shows the flat elements list as one row per entry, indenting each title by its level and showing
 * the page it starts on. getPageSimpleModle turns a row position back into the page type and
 * number to open.
 */
package com.zenrolio.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.bookshelf.document.PageSimpleModle;
import com.zenrolio.reader.document.MuluElement;

import java.util.ArrayList;

/**
 * The catalogue of a book as a list: every entry of all (top-level entries and, indented, their
 * children), each with the page it starts on.
 */
public class MuluAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int layout;
	private ArrayList<MuluElement> topElements;
	private ArrayList<MuluElement> elements;

	public MuluAdapter(Context context, int layout, ArrayList<MuluElement> topElements,
			ArrayList<MuluElement> elements) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.topElements = topElements;
		this.elements = elements;
	}

	/** The page the entry at position starts on. */
	public PageSimpleModle getPageSimpleModle(int position) {
		// A new PageSimpleModle is made on each call.
		MuluElement e = elements.get(position);
		return new PageSimpleModle(e.getPageType(), e.getPageNo());
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		MuluElement e = elements.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.tv_item);
		TextView page = (TextView) convertView.findViewById(R.id.tv_pageno);
		title.setText(e.getOutlineTitle());
		// The indent is 30 px per level, so level 2 gives 60 px; the other paddings are set to 0.
		title.setPadding(e.getLevel() * 30, 0, 0, 0);
		// Set to empty text, not left over from a recycled row, when the page is 0 or below or the
		// id is "-1"; page 0, for example, shows nothing.
		page.setText(e.getPageNo() > 0 && !"-1".equals(e.getId()) ? String.valueOf(e.getPageNo())
				: "");
		return convertView;
	}
}
