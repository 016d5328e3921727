/*
 * A LinearLayout that shows or hides its content child and reports each change. After inflation
 * the handle's click toggles the open flag through setOpen, unless changeHandle is off. setOpen
 * looks up the content by id each time, shows or hides it, slides it up only when opening with
 * animation, and then tells the listener.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.elnoren.core.Res;

/**
 * A sliding panel: its handle (id panelHandle) opens and closes its content (id panelContent),
 * which slides in with the panel's interpolator.
 */
public class Panel extends LinearLayout {

	/** Told when the panel has opened or closed. */
	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private Interpolator interpolator;
	private boolean changeHandle = true;
	private boolean open;
	private OnPanelListener listener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up in onFinishInflate because the children exist only once inflation is done.
		// Without a handle the panel opens and closes only through setOpen.
		View handle = findViewById(Res.getResourceId(getContext(), "id", "panelHandle"));
		if (handle != null) {
			handle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changeHandle)
						setOpen(!open, true);
				}
			});
		}
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/** Whether a tap on the handle opens and closes the panel. */
	public void setChangeHandle(boolean changeHandle) {
		this.changeHandle = changeHandle;
	}

	public void setOnPanelListener(OnPanelListener listener) {
		this.listener = listener;
	}

	public void setOpen(boolean open, boolean animate) {
		this.open = open;
		View content = findViewById(Res.getResourceId(getContext(), "id", "panelContent"));
		if (content != null) {
			content.setVisibility(open ? VISIBLE : GONE);
			if (open && animate) {
				// Starts content.getHeight() + 100 pixels below its place and moves up into it
				// over 600 ms. Closing has no animation and hides at once.
				TranslateAnimation a = new TranslateAnimation(0, 0, content.getHeight() + 100, 0);
				a.setDuration(600);
				if (interpolator != null)
					a.setInterpolator(interpolator);
				content.startAnimation(a);
			}
		}
		// The listener hears of every call, even one that leaves the state as it was.
		if (listener != null) {
			if (open)
				listener.onPanelOpened(this);
			else
				listener.onPanelClosed(this);
		}
	}
}
