/*
 * Provides a dimming overlay that is added once to the activity's content and then shown or hidden
 * by fading. show records the target, attaches the mask if needed and requests a layout, and
 * onLayout places the content from the target's window position. hide fades out and marks the mask
 * GONE but keeps it attached for the next show.
 */
package com.elnoren.core.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A dimming mask over the whole activity, holding a content view placed under the view it was
 * shown for, or above it when there is no room under it. A touch on the mask outside the content
 * hides it.
 */
public class MaskView extends FrameLayout {

	public interface AnimationEventListener {
		void onShowAnimationEnd(MaskView view);

		void onHideAnimationEnd(MaskView view);
	}

	private static final long DURATION = 200;

	private View content;
	private View target;

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Descendants cannot take focus until enableFocus(true) is called.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/** Inflates the layout as the mask's content and returns it. */
	public View setContentView(int layoutId) {
		if (content != null)
			removeView(content);
		content = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addView(content);
		return content;
	}

	/** Lets the content's views take focus (for typing) or not. */
	public void enableFocus(boolean b) {
		setDescendantFocusability(b ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	/** Shows the mask over the activity, its content under target. */
	public void show(View target) {
		this.target = target;
		// The context must be an Activity; the mask is attached once, and later calls reuse that
		// place.
		if (getParent() == null) {
			((Activity) getContext()).addContentView(this, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setVisibility(View.VISIBLE);
		// Needed so onLayout places the content for the new target.
		requestLayout();
		animate(new AlphaAnimation(0, 1), true, null);
	}

	public void hide() {
		hide(null);
	}

	/** Hides the mask; l hears when it has gone. */
	public void hide(AnimationEventListener l) {
		animate(new AlphaAnimation(1, 0), false, l);
	}

	private void animate(Animation a, final boolean show, final AnimationEventListener l) {
		a.setDuration(DURATION);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Without GONE, the mask would show again at full alpha once the fade-out
				// animation ended.
				if (!show)
					setVisibility(View.GONE);
				if (l != null) {
					if (show)
						l.onShowAnimationEnd(MaskView.this);
					else
						l.onHideAnimationEnd(MaskView.this);
				}
			}
		});
		startAnimation(a);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (content != null && target != null) {
			int[] t = new int[2];
			int[] m = new int[2];
			target.getLocationInWindow(t);
			getLocationInWindow(m);
			// x follows the target's left edge, clamped so the content fits: in a 480-wide mask
			// with 200-wide content, a target at 350 gives 280.
			int x = Math.max(0, Math.min(t[0] - m[0], getWidth() - content.getMeasuredWidth()));
			// Content goes under the target; for a target whose top is at 550, 40 tall, in a
			// 600-tall mask, 590 plus 150-tall content overflows, so the next check moves it to
			// 550 minus 150, that is 400.
			int y = Math.max(0, t[1] - m[1] + target.getHeight());
			// Above the target when there is no room under it (the shelf's bottom panel).
			if (y + content.getMeasuredHeight() > getHeight())
				y = Math.max(0, t[1] - m[1] - content.getMeasuredHeight());
			content.layout(x, y, x + content.getMeasuredWidth(), y + content.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && (content == null
				|| event.getX() < content.getLeft() || event.getX() >= content.getRight()
				|| event.getY() < content.getTop() || event.getY() >= content.getBottom()))
			hide();
		// Returning true consumes every touch, so views under the mask never get one; only an up
		// outside the content, or any up with no content, hides it.
		return true;
	}
}
