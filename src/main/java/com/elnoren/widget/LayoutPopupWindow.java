/*
 * The base class for reader popups that inflate their own layout across the full screen width.
 * Subclasses find child views by name through view, and report through the listener once it is
 * set.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.core.Res;
import com.elnoren.reader.ReaderViewActionListener;

/**
 * A reader popup over the whole width of the screen, made of one layout, answering to the reader
 * through its action listener.
 */
abstract class LayoutPopupWindow extends PopupWindow {
	protected Context mContext;
	protected View mRoot;
	protected ReaderViewActionListener mListener;

	LayoutPopupWindow(Context context, int layout) {
		// Inflated with no parent, so root layout parameters are not applied. It spans the full
		// width, takes its content's height and is focusable.
		super(LayoutInflater.from(context).inflate(layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		// The inflated root, kept for name lookups.
		mRoot = getContentView();
	}

	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	protected View view(String name) {
		return mRoot.findViewById(Res.getResourceId(mContext, "id", name));
	}
}
