/*
 * The base class for reader popups whose content view the caller inflates and passes in. It wraps
 * that view, drops down under its anchor, and gives subclasses a view lookup by resource name.
 * Callers set the listener and any adapter before calling initViews, and call show after that.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.reader.ReaderViewActionListener;

/**
 * A reader popup shown under the button that opened it, over a view the reader inflated; it
 * answers to the reader through its action listener. Read mode 0 is day, 1 night.
 */
abstract class AnchoredPopupWindow extends PopupWindow {
	protected Context mContext;
	protected View mAnchor;
	protected View mPopupView;
	protected int mReadMode;
	protected ReaderViewActionListener mListener;

	AnchoredPopupWindow(Context context, View anchor, View popupView) {
		// Sized to its content and focusable, so it takes key events such as back.
		super(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		mAnchor = anchor;
		mPopupView = popupView;
		// A background drawable must be set for touches outside the popup to dismiss it. A
		// transparent colour keeps the popup view's own background visible.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	/** A light panel by day, a dark one at night. */
	public void changeBackground(int readMode) {
		// Any mode other than 1 counts as day.
		mPopupView.setBackgroundColor(readMode == 1 ? 0xFF303030 : 0xFFF2F2F2);
	}

	/** Finds the popup's views and wires them. */
	public abstract void initViews();

	public void show() {
		showAsDropDown(mAnchor);
	}

	protected View view(String name) {
		// Looks up the id by its name at runtime through Res, not through a generated R field.
		return mPopupView.findViewById(com.elnoren.core.Res.getResourceId(mContext, "id", name));
	}
}
