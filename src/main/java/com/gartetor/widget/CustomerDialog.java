/*
 * Builds a titleless dialog from customer_dialog and fills it through setters that return the
 * dialog, so calls chain. The message, the content area and each button are made visible only when
 * set, so unused parts keep the visibility the layout gives them. Clicks go through a wrapper per
 * button that passes the dialog itself to the caller's listener.
 */
package com.gartetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.superlib.R;

/**
 * The app's dialog: a message or a content view above up to two buttons. A button without a
 * listener closes the dialog; the positive button's listener decides itself whether to close it
 * (so that a form can stay open on wrong input), the negative button always closes it.
 */
public class CustomerDialog extends Dialog {

	private TextView tvMessage;
	private FrameLayout flContent;
	private Button btnPositive;
	private Button btnNegative;

	public CustomerDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android refuses window features once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_dialog);
		tvMessage = (TextView) findViewById(R.id.tvDialogMessage);
		flContent = (FrameLayout) findViewById(R.id.flDialogContent);
		btnPositive = (Button) findViewById(R.id.btnDialogPositive);
		btnNegative = (Button) findViewById(R.id.btnDialogNegative);
	}

	/**
	 * Returns this so calls chain, as in new
	 * CustomerDialog(c).setMessage(id).setPositiveButton(text, l).show().
	 */
	public CustomerDialog setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerDialog setMessage(int messageId) {
		return setMessage(getContext().getString(messageId));
	}

	/**
	 * Not chainable. Each call adds another child to the FrameLayout, so a second view is drawn
	 * over the first rather than replacing it. The view gets the full width and its own height.
	 */
	public void addContentView(View view) {
		flContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		flContent.setVisibility(View.VISIBLE);
	}

	public CustomerDialog setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
		btnPositive.setText(textId);
		btnPositive.setVisibility(View.VISIBLE);
		btnPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener receives this dialog as its DialogInterface and must call
					// dismiss() itself for the dialog to close.
					listener.onClick(CustomerDialog.this, DialogInterface.BUTTON_POSITIVE);
				} else {
					dismiss();
				}
			}
		});
		return this;
	}

	public CustomerDialog setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
		btnNegative.setText(textId);
		btnNegative.setVisibility(View.VISIBLE);
		btnNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomerDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				// Runs after the listener, so the listener still works with a dialog that is
				// showing.
				dismiss();
			}
		});
		return this;
	}
}
