/*
 * Shows the share targets in a focusable panel pinned to the bottom of the activity's window. show
 * reads the listener's ShareBean for the subject line. A button press first closes the panel and
 * then asks the listener to handle its target; on false it builds a plain-text ACTION_SEND intent
 * from a ShareBean read again at that moment. The cancel button only closes the panel.
 */
package com.elnoren.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.share.document.ShareBean;
import com.superlib.R;

/**
 * A panel at the bottom of the screen offering the share targets: Yixin, WeChat timeline and
 * WeChat friend. A target the listener does not handle (returns false) is shared through the
 * system's share chooser.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private ShareListener shareListener;
	private TextView tvSubject;

	public SharePopupWindow(Activity activity, ShareListener shareListener) {
		// Inflated with no parent, the panel spans the screen width, wraps its content's height
		// and is focusable.
		super(LayoutInflater.from(activity).inflate(R.layout.share_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.shareListener = shareListener;
		View view = getContentView();
		tvSubject = (TextView) view.findViewById(R.id.tvShareSubject);
		view.findViewById(R.id.btnShareYixin).setOnClickListener(this);
		view.findViewById(R.id.btnShareWeixinFriends).setOnClickListener(this);
		view.findViewById(R.id.btnShareWeixinFriend).setOnClickListener(this);
		view.findViewById(R.id.btnShareCancel).setOnClickListener(this);
		// a background lets a touch outside the panel or the back key close it
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void show() {
		ShareBean shareBean = shareListener.getShareBean();
		tvSubject.setText(shareBean == null || shareBean.getSubject() == null ? "" : shareBean.getSubject());
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissed first, so the panel is gone before any share screen opens; any other view,
		// such as cancel, ends here.
		dismiss();
		boolean handled;
		int id = v.getId();
		if (id == R.id.btnShareYixin) {
			handled = shareListener.shareByYixin();
		} else if (id == R.id.btnShareWeixinFriends) {
			handled = shareListener.shareByWeixinFriends();
		} else if (id == R.id.btnShareWeixinFriend) {
			handled = shareListener.shareByWeixinFriend();
		} else {
			return;
		}
		if (!handled) {
			// The bean is asked for again instead of reusing the one read in show, so whatever the
			// listener returns now is what gets shared.
			shareBySystem(shareListener.getShareBean());
		}
	}

	private void shareBySystem(ShareBean shareBean) {
		if (shareBean == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		// Blank content is left out: content of only spaces with url U gives just U, content C
		// with url U gives C, a space, then U, and with neither the text is empty.
		if (shareBean.getContent() != null && shareBean.getContent().trim().length() > 0) {
			text.append(shareBean.getContent()).append(' ');
		}
		if (shareBean.getUrl() != null) {
			text.append(shareBean.getUrl());
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareBean.getSubject());
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
	}
}
