/*
 * Draws a draggable text tag over a note page and keeps its on-screen rectangle in step with zoom,
 * scroll and the page's book offset. init stores base bounds shifted by the book offset, and these
 * are copied into the bridge and dynamic bounds. onScale and onScroll place the tag at once
 * through layout(). onChange only sets a flag, which layout1() consumes on the next onDraw.
 * Dragging rewrites the dynamic bounds, and releasing the tag converts them back to unzoomed page
 * coordinates, writes them to the container's XML parser and refreshes the bridge bounds. delete
 * returns the layer to the container's cache after reset.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolio.R;

import org.w3c.dom.Element;

public class TagLayer extends LinearLayout implements INoteLayer {

	private NoteContainer mNoteContainer;
	private NotePopViewContainer mNotePopViewContainer;

	/**
	 * Left and top exactly as passed to init, without the book offset.
	 */
	public float mLTx;
	public float mLTy;
	/**
	 * Base bounds at zoom 1; left and right include the container's horizontal book offset.
	 */
	public float mLeft; 
	public float mTop;
	public float mRight;
	public float mBottom;
	private float mOffsetX;
	private float mOffsetY;
	private float mZoomOffsetX;
	private float mZoomOffsetY;
	/**
	 * Raw Y of the latest drag move; reset sets it back to 0.
	 */
	public float mDeleSensor;
	public float mPreLeft;

	public TagEditor mTagEditor;
	public TextView mTagStr;
	private ImageView mTagImg;
	public String mStr;
	public boolean mInit;
	public boolean mIsDeleted;

	/**
	 * Last committed position, which layout1 uses as its base and updateTagLayer rewrites.
	 */
	public float mBridgeLeft; 
	public float mBridgeTop;
	public float mBridgeRight;
	public float mBridgeBottom;
	private boolean mIsZooming;
	private boolean mIsChanging;
	private float mZoomCurValue = 1.0f;
	private float mZoomPreValue;
	/**
	 * The rectangle actually passed to layout.
	 */
	private float mDynameicLeft;
	private float mDynameicTop;
	private float mDynameicRight;
	private float mDynameicBottom;
	/**
	 * Scroll offsets that are added to the rectangle when it is laid out.
	 */
	private float mLayerOffsetX;
	private float mLayerOffsetY;
	private boolean isSelected = false;
	private NoteView mNoteView;
	private PointF touchP;
	public Element mXmlSelf; 
	public Element mXmlParent;
	
	public TagLayer(Context context) {
		super(context);
		// A LinearLayout skips onDraw by default, and onDraw here is what triggers layout1.
		this.setWillNotDraw(false);
		this.setBackgroundColor(0x01000000);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.taglyr_items, this);

		mTagStr = (TextView) findViewById(R.id.mTagStr);
		mTagImg = (ImageView) findViewById(R.id.mTagImg);
		mStr = "";
		mInit = false;
		mIsDeleted = false;
		mZoomCurValue = 1.0f;
		mZoomPreValue = 0f;
		mLayerOffsetX = 0;
		mLayerOffsetY = 0;
		touchP = new PointF();
	}
	
	@Override
	public boolean isSelected() {
		return this.isSelected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.isSelected = selected;

	}

	public void init(float left, float top, float right, float bottom,
			float zoomValue, String text, TagEditor tagEdt, NoteView noteView) {

		mTagEditor = tagEdt;
		mNoteView = noteView;
		mNoteContainer = mTagEditor.mNoteContainer;
		mNotePopViewContainer = mTagEditor.mNotePopViewContainer;
		mLTx = left;
		mLTy = top;
		// Example: a book offset of 40 and left 10 give mPreLeft and mLeft 50.
		mPreLeft = mNoteContainer.getBookOffsetX() + left;
		mLeft = mNoteContainer.getBookOffsetX() + left;
		mTop = top;
		mRight = mNoteContainer.getBookOffsetX() + right;
		mBottom = bottom;
		mBridgeLeft = mLeft;
		mBridgeTop = mTop;
		mBridgeRight = mRight;
		mBridgeBottom = mBottom;
		mZoomCurValue = zoomValue;
		mStr = text;
		mTagStr.setTextColor(noteView.mColorStyle | 0xff000000);

		mInit = true;
		mIsDeleted = false;
		mDynameicLeft = mLeft;
		mDynameicTop = mTop;
		mDynameicRight = mRight;
		mDynameicBottom = mBottom;
		isSelected = false;

	}

	public void reset() {
		mLTx = 0;
		mLTy = 0;
		mPreLeft = 0;
		mLeft = 0;
		mTop = 0;
		mRight = 0;
		mBottom = 0;
		mDeleSensor = 0;
		mStr = "";

		// Shrinks the view to one pixel at the origin until it is initialised again.
		layout(0, 0, 1, 1);
		this.setBackgroundColor(0x01000000);
		mOffsetX = 0;
		mOffsetY = 0;
		mTagEditor = null;

		mInit = false;
		// Marks the layer as dead, so a repeated delete and any drag or release do nothing.
		mIsDeleted = true;
		isSelected = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is positioned before init; layout1 applies any change left pending by onChange.
		if (mInit) {
			layout1();
			super.onDraw(canvas);
		}
	}

	private void layout() {
		// Example: zoom 2, mLeft 50 and focus X 30 give a dynamic left of 130. A zoom of 1 or less
		// clamps to 1 and returns to the base bounds. Without a pending zoom, the last dynamic
		// bounds are kept, so a dragged position survives scrolling.
		if (mIsZooming) {
			if (mZoomCurValue > 1.0f) {
				mDynameicLeft = mLeft * mZoomCurValue + mZoomOffsetX;
				mDynameicRight = mRight * mZoomCurValue + mZoomOffsetX;
				mDynameicTop = mTop * mZoomCurValue + mZoomOffsetY;
				mDynameicBottom = mBottom * mZoomCurValue + mZoomOffsetY;
			} else {
				mZoomCurValue = 1.0f;
				mDynameicLeft = mLeft;
				mDynameicTop = mTop;
				mDynameicRight = mRight;
				mDynameicBottom = mBottom;
			}
			mIsZooming = false;
		}

		layout((int) (mDynameicLeft + mLayerOffsetX),
				(int) (mDynameicTop + mLayerOffsetY),
				(int) (mDynameicRight + mLayerOffsetX),
				(int) (mDynameicBottom + mLayerOffsetY));
	}

	private void layout1() {
		if (mIsChanging) {
			// At zoom 1 the container's scroll is reset and the tag goes back to its bridge
			// bounds. Otherwise it scales from the book offset: bridge left 50, offset 40, zoom 2
			// and layer offset 0 give (10*2)+40 = 60. Width and height scale from the base size.
			if (mZoomCurValue == 1.0f) {
				mNoteContainer.scrollTo(0, 0);
				mNoteContainer.mIsZooming = false;
				mDynameicLeft = mBridgeLeft + mLayerOffsetX;
				mDynameicTop = mBridgeTop + mLayerOffsetY;
				mDynameicRight = mBridgeRight + mLayerOffsetX;
				mDynameicBottom = mBridgeBottom + mLayerOffsetY;
			} else {
				mDynameicLeft = (mBridgeLeft - mNoteContainer.getBookOffsetX())
						* mZoomCurValue
						+ mLayerOffsetX
						+ mNoteContainer.getBookOffsetX();
				mDynameicTop = mBridgeTop * mZoomCurValue + mLayerOffsetY;
				mDynameicRight = mDynameicLeft + (mRight - mLeft)
						* mZoomCurValue;
				mDynameicBottom = mDynameicTop + (mBottom - mTop)
						* mZoomCurValue;
			}
			mIsChanging = false;
		}

		layout((int) mDynameicLeft, (int) mDynameicTop,
				(int) mDynameicRight, (int) mDynameicBottom);
	}

	public void onScale(float zoomValue, float focusX, float focusY) {
		mZoomCurValue = zoomValue;
		// Only a changed zoom sets the flag and focus, so repeating the same value keeps the
		// current dynamic bounds.
		if (mZoomCurValue != mZoomPreValue) {
			mIsZooming = true;
			mZoomOffsetX = focusX;
			mZoomOffsetY = focusY;
		}
		mZoomPreValue = mZoomCurValue;
		layout();
		this.invalidate();
	}

	public void onScroll(float srollX, float srollY) {
		mLayerOffsetX = srollX;
		mLayerOffsetY = srollY;
		layout();
		this.invalidate();
	}

	public void onChange(float zoomValue, float offsetX, float offsetY) {
		mZoomCurValue = zoomValue;
		mLayerOffsetX = offsetX;
		mLayerOffsetY = offsetY;
		mIsChanging = true;
		layout1();
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A layer with no editor or note view declines the event, letting it reach other views.
		if (mTagEditor != null && mTagEditor.mNoteView != null) {
			final float curX = event.getRawX(); 
			final float curY = event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Hides the menu popup and records the start point. It also stores the grab offset
				// inside the view, so that dragging keeps the finger at the same spot on the tag.
				mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
				touchP.set(curX, curY); 
				mTagEditor.setNewAdd(false);
				mOffsetX = curX - getLeft();
				mOffsetY = curY - getTop();
				mNotePopViewContainer.mTouchedLayerList.add(this);
				break;
			case MotionEvent.ACTION_MOVE:
					// Style 7 disables dragging.
					if (mTagEditor.mNoteView.mNoteStyle != 7
							&& !mIsDeleted) {
						mDynameicLeft = (int) (curX - mOffsetX);
						mDynameicTop = (int) (curY - mOffsetY);
						mDynameicRight = (int) (mDynameicLeft + getWidth());
						mDynameicBottom = (int) (mDynameicTop + getHeight());
						mDeleSensor = event.getRawY();
						this.invalidate();
					}
				break; 
			case MotionEvent.ACTION_UP:
					if (!mIsDeleted) {
						if(mTagEditor.mNoteView.mNoteStyle != 7){
							mNotePopViewContainer.showNoteMenuPopup((int)curX, (int)curY, true);
						}
						// a tap without movement opens the editor in view mode
						if(touchP.x == curX && touchP.y == curY){ 
							if(mNoteView.mNoteStyle == 7){
								showTagEditor(); 
							}
							break;
						}
						// Records where the drag ended, then commits it as the new stored
						// position.
						mPreLeft = mDynameicLeft;
						updateTagLayer();
					}
				break;
			}
		} else {
			return false;
		}
		// In style 7 every event is consumed; otherwise the result follows the selection flag.
		return mTagEditor.mNoteView.mNoteStyle != 7 ? this.isSelected : true;
	}

	public void showTagEditor() { 
		if (mTagEditor != null) {
			mTagEditor.mTagText.setText(mStr);
			mTagEditor.mTagText.setTextColor(this.mTagStr.getTextColors()
					.getDefaultColor());
			// Gives the editor this layer's text and colour, shows it and hides the container's
			// bottom toolbar.
			mTagEditor.setTarget(this);
			mTagEditor.setVisibility(View.VISIBLE);
			mTagEditor.mNoteContainer.mToolBarBottom.setVisibility(View.GONE);
		}
	}

	public void updateTagLayer() {
		// Divides out the zoom to get page coordinates: a dynamic left of 120, a page left of 20
		// and zoom 2 give 50. The book offset is then added back for the bridge left, and the base
		// size sets the right and bottom edges.
		PointF pt = new PointF(
				(mDynameicLeft - mNoteContainer.getPageLTPoint().x)
						/ mZoomCurValue,
				(mDynameicTop - mNoteContainer.getPageLTPoint().y)
						/ mZoomCurValue);
		mNoteContainer.mXmlParser.update(null, this, pt);
		mBridgeLeft = pt.x + mNoteContainer.getBookOffsetX();
		mBridgeTop = pt.y;
		mBridgeRight = mBridgeLeft + (mRight - mLeft);
		mBridgeBottom = mBridgeTop + (mBottom - mTop);
	}

	@Override
	public void setColor(int color) {
		// ORing in 0xff000000 forces full opacity whatever alpha the colour had.
		mTagEditor.mTagText.setTextColor(color | 0xff000000);
		mTagStr.setTextColor(color | 0xff000000);
		updateTagLayer();
		this.invalidate();

	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSelectedBg() {
	}

	@Override
	public void setNormalBg() {
	}

	@Override
	public void delete() { 
		// The mIsDeleted guard makes a second delete a no-op; the layer moves from the in-use list
		// to the cache for reuse.
		if (!mIsDeleted) {
			mNoteContainer.mXmlParser.remove(null, this);
			mNoteContainer.mTagInUseList.remove(this);
			mNoteContainer.mTagCache.add(this);
			reset();
		}
	}

	@Override
	public void setPenWidth(int penWidth) {
	}

}
