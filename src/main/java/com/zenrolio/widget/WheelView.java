/*
 * Draws a vertical column of adapter items, with the current one in a shaded middle band, and
 * turns the column by touch. Drags go straight to doScroll, which keeps a pixel offset and steps
 * currentItem whenever a whole row height has built up. A fling or a settle runs a Scroller, and
 * animationHandler turns the scroller's positions into doScroll deltas every FRAME_DELAY
 * milliseconds. A fling ends in justify, and justify's animation ends in finishScrolling, which
 * zeroes the offset and notifies the listeners. scrollingOffset, currentItem and lastScrollY are
 * shared by the touch callbacks, the handler and onDraw.
 */
package com.zenrolio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel picker: shows the items of a WheelAdapter in a vertical column, the current item in the
 * middle band with the label beside it. Dragging or flinging turns the wheel; on release it
 * settles on the nearest item and then tells the scrolling listeners that scrolling finished.
 */
public class WheelView extends View {
	/** Number of item rows shown */
	private static final int VISIBLE_ITEMS = 5;
	/** Default text size, in scaled pixels */
	private static final int DEFAULT_TEXT_SIZE = 24;
	/** Colours of the other items, the current item and the label */
	private static final int ITEMS_TEXT_COLOR = 0xFF666666;
	private static final int VALUE_TEXT_COLOR = 0xFF000000;
	private static final int CENTER_COLOR = 0x552F6FB0;
	/**
	 * The shadows fade from opaque grey at the outer edge to transparent towards the middle; the
	 * same pair of colours serves both drawables, which have opposite orientations.
	 */
	private static final int[] SHADOWS_COLORS = new int[] { 0xFFDDDDDD, 0x00DDDDDD };
	/** Space between the value and the label, in pixels */
	private static final int LABEL_OFFSET = 8;
	/**
	 * Added on each side of the items and the label when measuring, so it counts twice in the
	 * width.
	 */
	private static final int PADDING = 10;
	/** Scrolling duration of the settle step */
	private static final int SCROLLING_DURATION = 400;
	/** Scroll steps below this are treated as finished */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/** Time between two animation steps, in milliseconds */
	private static final int FRAME_DELAY = 16;

	/**
	 * Codes for animationHandler: MESSAGE_SCROLL steps a fling, which ends in justify;
	 * MESSAGE_JUSTIFY steps the settle, which ends in finishScrolling.
	 */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private float textSize;

	private Paint itemsPaint;
	private Paint valuePaint;
	private Paint centerPaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/** Offset of the items from their rest position, in pixels; positive moves them down */
	private int scrollingOffset;
	/**
	 * Set by the first drag step, when the listeners are told scrolling started, and cleared by
	 * finishScrolling, so each turn gives one start and one finish.
	 */
	private boolean isScrollingPerformed;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * The last scroller Y already turned into a doScroll delta; the handler scrolls by the
	 * difference between this and the scroller's new Y.
	 */
	private int lastScrollY;

	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, holding the finger still before dragging does not stop later moves
		// from being reported as scrolls.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());

		// Converts scaled pixels to pixels: with a scaledDensity of 2, the default 24 becomes 48
		// px.
		textSize = DEFAULT_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		centerPaint = new Paint();
		centerPaint.setColor(CENTER_COLOR);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
		updateTextSize();
	}

	private void updateTextSize() {
		itemsPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Sets the items; the current item is kept if the new adapter has it, else the first item is
	 * taken.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The offset belonged to the old items, so it is dropped; an index past the new count
		// falls back to 0.
		scrollingOffset = 0;
		if (adapter == null || currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		// A layout is requested because the measured width depends on the items.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item; an index out of range wraps on a cyclic wheel and is ignored
	 * otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps the index: with 12 items, -1 becomes 11 and 13 becomes 1.
				while (index < 0) {
					index += count;
				}
				index %= count;
			} else {
				return;
			}
		}
		if (index != currentItem) {
			// Resetting the offset here is why doScroll saves its offset before calling this
			// method.
			scrollingOffset = 0;
			currentItem = index;
			invalidate();
		}
	}

	/** A cyclic wheel goes round from the last item to the first */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** Text shown beside the current item, e.g. a unit */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Text size of the items, in scaled pixels */
	public void setTextSize(int size) {
		textSize = size * getResources().getDisplayMetrics().scaledDensity;
		updateTextSize();
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Rows are 1.6 times the text size: 24 px text gives (int) 38.4 = 38 px rows.
		return (int) (textSize * 1.6f);
	}

	/** The text of the item index rows from the current one, or null where there is none */
	private String getTextItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				// onDraw skips null rows, so a non-cyclic wheel shows blanks past its ends.
				return null;
			}
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		return adapter.getItem(index);
	}

	/** Width of the widest item: the adapter's maximum length in characters, or measured */
	private int getItemsWidth() {
		float width = 0;
		if (adapter != null) {
			int maxLength = adapter.getMaximumLength();
			if (maxLength > 0) {
				// Uses the width of the digit zero times the character count, without looking at
				// any item: 4 characters of 14 px give 56 px.
				width = maxLength * valuePaint.measureText("0");
			} else {
				// Otherwise every item is measured on each call; onDraw makes that call on every
				// frame while a label is set.
				for (int i = 0; i < adapter.getItemsCount(); i++) {
					String item = adapter.getItem(i);
					if (item != null) {
						width = Math.max(width, valuePaint.measureText(item));
					}
				}
			}
		}
		return (int) Math.ceil(width);
	}

	private int getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		// The width includes the LABEL_OFFSET gap, so onMeasure gets the gap without adding it
		// again.
		return (int) Math.ceil(valuePaint.measureText(label)) + LABEL_OFFSET;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The wanted size is the widest item, plus the label, plus PADDING on each side, plus the
		// view's padding; the height is five rows, e.g. 5 * 38 = 190 plus the vertical padding.
		int width = getItemsWidth() + getLabelWidth() + 2 * PADDING + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();

		// EXACTLY takes the parent's size, AT_MOST caps the wanted size, and UNSPECIFIED keeps the
		// wanted size.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int centerY = height / 2;

		// middle band of the current item
		canvas.drawRect(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2, centerPaint);

		int labelWidth = getLabelWidth();
		// Items are centred in the width left over after the label, so the label sits to their
		// right.
		float itemsCenterX = (width - labelWidth) / 2f;
		// Shifts the baseline down from a row's centre so the glyphs are centred vertically;
		// ascent is negative, so an ascent of -22 and a descent of 6 give a shift of 8.
		float baselineShift = -(valuePaint.ascent() + valuePaint.descent()) / 2f;
		// rows is 3, so seven rows are drawn, from -3 to 3: one more on each side than the five
		// visible, so a row sliding in at the edge is drawn while the offset is non-zero.
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			String text = getTextItem(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			if (i == 0) {
				// The alignment is set on each use because the label draw below switches the
				// shared valuePaint to LEFT.
				valuePaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, itemsCenterX, y, valuePaint);
			} else {
				canvas.drawText(text, itemsCenterX, y, itemsPaint);
			}
		}
		if (labelWidth > 0) {
			valuePaint.setTextAlign(Paint.Align.LEFT);
			// The label starts LABEL_OFFSET past the right edge of the widest item, level with the
			// current item.
			canvas.drawText(label, itemsCenterX + getItemsWidth() / 2f + LABEL_OFFSET, centerY + baselineShift,
					valuePaint);
		}

		// fade the rows towards the top and bottom
		topShadow.setBounds(new Rect(0, 0, width, height / VISIBLE_ITEMS));
		topShadow.draw(canvas);
		bottomShadow.setBounds(new Rect(0, height - height / VISIBLE_ITEMS, width, height));
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter, touches are swallowed and nothing moves; doScroll reads the adapter
		// without a null check.
		if (adapter == null) {
			return true;
		}
		// An ACTION_UP that the detector did not consume, which means no fling, settles the wheel
		// at once; a fling settles later, when its animation ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels, stepping the current item each time a whole row has
	 * passed the middle; a non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		int itemsCount = adapter.getItemsCount();
		if (itemsCount == 0) {
			return;
		}
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		// Counts whole rows passed; integer division truncates toward zero, so with 38 px rows an
		// offset of 80 gives 2 and -80 gives -2, leaving 4 or -4.
		int count = scrollingOffset / itemHeight;
		// A positive offset moves the items down, so the current item moves back: currentItem 5
		// with a count of 2 gives 3.
		int pos = currentItem - count;
		if (isCyclic) {
			while (pos < 0) {
				pos += itemsCount;
			}
			pos %= itemsCount;
		} else if (pos < 0) {
			// At an end, only the rows still available are used: from item 1, a count of 3 is cut
			// to 1 and the rest stays in the offset. At the far end, with 10 items and item 8, a
			// count of -3 is cut to -1.
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		// setCurrentItem zeroes scrollingOffset, so the offset is saved first and the remainder is
		// restored below.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - count * itemHeight;
		// a non-cyclic wheel may not be pulled more than one row past either end
		if (!isCyclic) {
			if (currentItem == 0 && scrollingOffset > itemHeight) {
				scrollingOffset = itemHeight;
			} else if (currentItem == itemsCount - 1 && scrollingOffset < -itemHeight) {
				scrollingOffset = -itemHeight;
			}
		}
		invalidate();
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch during an animation stops the scroller and drops pending frames, so the
			// finger catches the moving wheel.
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				return true;
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the last move reversed (positive when the finger goes up), so it is
			// negated to move the items with the finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// the scroller runs over the wheel position: the current row times the row height,
			// less the offset
			lastScrollY = currentItem * getItemHeight() - scrollingOffset;
			// For a non-cyclic wheel, the position runs from item 0 to the last item, e.g. 10
			// items of 38 px give 0 to 342; a cyclic wheel is unbounded both ways.
			int maxY = isCyclic ? 0x7FFFFFFF : (adapter.getItemsCount() - 1) * getItemHeight();
			int minY = isCyclic ? -maxY : 0;
			// The velocity is negated to match the wheel position, which grows as the items move
			// up, and halved after the int cast to damp the fling.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			setNextMessage(MESSAGE_SCROLL);
			return true;
		}
	};

	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// delta is the previous Y minus the new Y, so a rising position gives a negative delta
			// and moves the items up, towards later items.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// stop when the scroller is close enough to its end
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			// Schedules another frame while the scroller runs; once it finishes, a fling goes on
			// to justify and a settle ends scrolling.
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void setNextMessage(int message) {
		// Only one animation runs at a time: pending frames of either kind are removed before the
		// first frame of the new one is sent.
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	/** Settles the wheel on the item nearest the middle */
	private void justify() {
		if (adapter == null) {
			return;
		}
		// The settle scroller starts at 0, so lastScrollY restarts at 0 as well.
		lastScrollY = 0;
		int offset = scrollingOffset;
		int itemHeight = getItemHeight();
		boolean canGoUp = isCyclic || currentItem > 0;
		boolean canGoDown = isCyclic || currentItem < adapter.getItemsCount() - 1;
		// Past half a row, the wheel settles on the neighbour. With 38 px rows, an offset of 25
		// becomes -13, and the animation then adds 13, which brings the offset to 38. doScroll
		// turns that full row into the previous item with offset 0. An offset of 10 just scrolls
		// 10 back.
		if (offset > itemHeight / 2 && canGoUp) {
			offset -= itemHeight;
		} else if (offset < -itemHeight / 2 && canGoDown) {
			offset += itemHeight;
		}
		// Offsets of one pixel or less get no animation.
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			// close enough: take the last pixel at once
			doScroll(-offset);
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			// The offset is zeroed because a finished wheel rests exactly on its current item.
			scrollingOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
