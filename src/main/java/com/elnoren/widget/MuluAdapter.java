/*
 * Wraps the reader's catalog adapter so that every row it builds is recoloured. getView lets the
 * base adapter build the row, then paints its background by whether the entry is the current one
 * and by the read mode. setCurPage and setReadMode only store state and ask for a redraw, so the
 * list repaints with the new marking.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.document.MuluElement;

import java.util.ArrayList;

/**
 * The catalog list: the reader's own adapter over these elements, marking the current entry (an
 * e-book's by its chapter index, others' by page) and dimming its text at night.
 */
public class MuluAdapter extends com.zenrolio.reader.MuluAdapter {
	private ArrayList<MuluElement> topElements;
	private ArrayList<MuluElement> elements;
	private int curPageType;
	private int curPageNo;
	private int readMode;

	/**
	 * The raw casts let the typed element lists pass to the base constructor; the same list
	 * objects are also kept here for clear and getView.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MuluAdapter(Context context, int layout, ArrayList<MuluElement> topElements,
			ArrayList<MuluElement> elements) {
		super(context, layout, (ArrayList) topElements, (ArrayList) elements);
		this.topElements = topElements;
		this.elements = elements;
	}

	public void clear() {
		topElements.clear();
		elements.clear();
		notifyDataSetChanged();
	}

	public void setCurPage(int pageType, int pageNo) {
		curPageType = pageType;
		curPageNo = pageNo;
		notifyDataSetChanged();
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		MuluElement e = elements.get(position);
		// An entry is current only if its page type matches and, when its catalog index is above
		// 0, that index equals curPageNo; otherwise its page number must. Example: with curPageNo
		// 5, an entry with index 5 is current, and so is one with index 0 and page 5.
		boolean current = e.getPageType() == curPageType
				&& (e.getCatelogIndex() > 0 ? e.getCatelogIndex() == curPageNo : e.getPageNo() == curPageNo);
		if (current)
			row.setBackgroundColor(readMode == 1 ? 0xFF404040 : 0xFFD6E6F5);
		else
			row.setBackgroundColor(readMode == 1 ? 0xFF202020 : 0x00000000);
		return row;
	}
}
