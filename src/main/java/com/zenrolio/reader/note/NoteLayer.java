/*
 * Draws one reader annotation as its own Android View and lets the user drag it, zoom it with the
 * page, restyle it or delete it. init puts the two end points in top-left to bottom-right order
 * and pads them by padding on every side. It then fills three boxes: the init-time bounds (mLeft
 * and the others), a base box that zoom scales from (mBridge fields) and the box actually passed
 * to layout (mDynameic fields). onChange, touch dragging and onZoomingFinish move values between
 * these boxes. onDraw lays the view out from the dynamic box before drawing in local coordinates,
 * and updateNoteLayer writes a moved position back through the container's XML parser. delete puts
 * the instance into the container's mark cache and resets it, so init can fill it again.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.w3c.dom.Element;

public class NoteLayer extends View implements INoteLayer {

	/**
	 * Pixels of margin around the shape; onDraw adds it unscaled to every local coordinate so edge
	 * strokes are not clipped, and zoom layout keeps it constant.
	 */
	private int padding = 15;

    /**
     * Base stroke width; zoom layout sets the paint to this times the zoom, and zoom 1 restores
     * it.
     */
    private float mPaintCurWidth;

    /**
     * End points after init has ordered them, so mSx <= mEx and mSy <= mEy for every input order.
     */
    public float mSx; 
	public float mSy; 
    public float mEx; 
    public float mEy; 

    /**
     * Padded bounds from init, shifted by the container's book X offset; dragging and zoom never
     * change them, and updateNoteLayer measures a move as the distance from them.
     */
    public float mLeft; 
    public float mTop;
    public float mRight;
    public float mBottom;

	public float mDeleSensor;
	
    public boolean mInuse;
   
    public boolean mIsZooming;

    public boolean mIsChanging;
    
    public boolean mIsNewZoomInfo;
    
	public boolean mIsDeleted;

	private boolean isSelected = false;

	public Element mXmlSelf;
    public Element mXmlParent;
	
    private float mZoomCurValue;
    
    private boolean mInited;

    public Paint mPaint;

	private Canvas mCanvas;
	
	/**
	 * Shape in local coordinates, (0,0) and (mEx - mSx, mEy - mSy), which onDraw scales by the
	 * zoom and shifts by padding.
	 */
	private float[] mPoints;

	// true when the line runs from top-right to bottom-left (or back), i.e. along the other diagonal
	private boolean mAntiDiagonal;

	/**
	 * Shape kind read by onDraw: 1 and 4 are a line, 2 a rectangle, 5 freehand via mLiberalLine
	 * and 6 a link frame; -1 after construction or reset draws nothing.
	 */
	public int mStyle;

    /**
     * Base box that zoom scales from; onZoomingFinish copies the dynamic box into it and
     * updateNoteLayer rebuilds it after a drag.
     */
    private float mBridgeLeft;
    private float mBridgeTop;
    private float mBridgeRight;
    private float mBridgeBottom;

    /**
     * Pan offset from the latest onChange, added after scaling.
     */
    private float mLayerOffsetX;
    private float mLayerOffsetY;

    /**
     * Box given to View.layout on each layout pass; dragging and zoom write it.
     */
    private float mDynameicLeft;
    private float mDynameicTop;
    private float mDynameicRight;
    private float mDynameicBottom;

	/**
	 * Distance from the finger to the view's top-left at ACTION_DOWN, kept so the view does not
	 * jump under the finger while dragging.
	 */
	private int mOffsetX;
	private int mOffsetY;

	private Context mContext;
	
	private int mColor;
	
	private LiberalLine mLiberalLine;

	private NoteView mNoteView;
	
	public NoteContainer mNoteContainer;

	public NotePopViewContainer mNotePopViewContainer;
	
	private NoteLink mNoteLink;

	/**
	 * Tap detection for link frames: the down position, and whether the finger went more than 5
	 * pixels away from it.
	 */
	private boolean isMoved = false;
	private int touchX;
	private int touchY;

	public NoteLink getmNoteLink() {
		return mNoteLink;
	}

	public void setmNoteLink(NoteLink mNoteLink) {
		this.mNoteLink = mNoteLink;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public LiberalLine getmLiberalLine() {
		return mLiberalLine;
	}

	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.mLiberalLine = mLiberalLine;
	}

    public NoteView getmNoteView() {
		return mNoteView;
	}

	public void setmNoteView(NoteView mNoteView) {
		this.mNoteView = mNoteView;
	}

	/**
	 * Leaves the layer unusable (mInited false, mStyle -1) until init runs, so onDraw and reset do
	 * nothing before then.
	 */
	public NoteLayer(Context context) {
		super(context);
		
		mContext = context;
		
		setBackgroundColor(0x01000000);
		
        mInuse = false;
        mIsZooming = false;
        mIsChanging = false;
        mIsNewZoomInfo = false;
        mZoomCurValue = 1;
        mInited = false;
        
        mStyle = -1;

        mLayerOffsetX = 0;
        mLayerOffsetY = 0;
	}
	
    /**
     * Does nothing when noter is null; container must be non-null because its book offset is read.
     * When paint is null, the color, style, cap and width come from the NoteView's color style and
     * paint instead.
     */
    public void init(float sx, float sy, float ex, float ey,NoteView noter, Paint paint, NoteContainer container, NotePopViewContainer popContainer) {
        if (noter != null) {
            mNoteView = noter;
            mNoteContainer = container;
            mNotePopViewContainer = popContainer;
            
            mPaint = new Paint();
            if (paint != null) {
            	mColor = paint.getColor();
            	mPaint.setColor(mColor);
            	mPaint.setAntiAlias(true);
                mPaint.setDither(false);
                mPaint.setStyle(paint.getStyle());
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(paint.getStrokeCap());
                
                mPaintCurWidth = paint.getStrokeWidth();
                mPaint.setStrokeWidth(mPaintCurWidth);
        	}else{
        		mColor = mNoteView.mColorStyle;
            	mPaint.setColor(mColor);
            	mPaint.setAntiAlias(true);
                mPaint.setDither(false);
                mPaint.setStyle(mNoteView.mPaint.getStyle());
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(mNoteView.mPaint.getStrokeCap());
                
                mPaintCurWidth = mNoteView.mPaint.getStrokeWidth();
                mPaint.setStrokeWidth(mPaintCurWidth);
        	}
            
            mLayerOffsetX = 0;
            mLayerOffsetY = 0;
            
            isSelected = false;
            
            // Swaps coordinates so the start is the top-left corner: sx=100, sy=50, ex=20, ey=80
            // hits the sx > ex, sy < ey case and gives mSx=20, mEx=100, mSy=50, mEy=80.
            if(sx > ex && sy == ey) {
            	mSx = ex;
                mEx = sx;
                mSy = sy;
                mEy = ey;
            }else if(sy > ey && sx == ex) {
            	mSx = sx;
                mEx = ex;
                mSy = ey;
                mEy = sy;
            }else if(sx > ex && sy < ey) {
            	mSx = ex;
                mEx = sx;
                mSy = sy;
                mEy = ey;
            } else if(sx < ex && sy > ey) {
                mSx = sx;
                mEx = ex;
                mSy = ey;
                mEy = sy;
            } else if(sx > ex && sy > ey) {
                mSx = ex;
                mEx = sx;
                mSy = ey;
                mEy = sy;
            }else {
                mSx = sx;
                mSy = sy;
                mEx = ex;
                mEy = ey;
                
            }
            
        	// With padding 15 and book offset 0, that example gives left 5, top 35, right 115 and
        	// bottom 95: the shape plus 15 pixels on each side.
        	mLeft = mSx - padding + mNoteContainer.getBookOffsetX();
        	mTop = mSy - padding;
        	mRight = mEx + padding + mNoteContainer.getBookOffsetX();
        	mBottom = mEy + padding;

            mDynameicLeft = mLeft;
            mDynameicTop = mTop;
            mDynameicRight = mRight;
            mDynameicBottom = mBottom;
            
        	mBridgeLeft = mLeft;
            mBridgeTop = mTop;
            mBridgeRight = mRight;
            mBridgeBottom = mBottom;
        	
        	mPoints = new float[4];
        	
    		mPoints[0] = 0;
    		mPoints[1] = 0;
    		mPoints[2] = mEx - mSx;
    		mPoints[3] = mEy -mSy;
    		// Keeps the direction that ordering the points lost: in the example (100-20)*(50-80)
    		// is negative, so onDraw draws from (80,0) to (0,30). Horizontal and vertical lines
    		// give zero and stay false.
    		mAntiDiagonal = (sx - ex) * (sy - ey) < 0;

    		mInuse = true;
        	mInited = true;
        	mIsDeleted = false;
        }
    }
    
    /**
     * Acts only on an initialized layer. It marks the layer deleted so layout and updateNoteLayer
     * stop, sets the geometry to -1, shrinks the view to one pixel and drops the view, container,
     * paint, points and XML links; init must run before the layer is used again.
     */
    public void reset() {
        if(mInited) {
            mInuse = false;
            mInited = false;
            mIsZooming = false;
            mIsNewZoomInfo = false;
            mIsDeleted = true;
            isSelected = false;
            mDeleSensor = -1;
            mSx = -1;
            mEx = -1;
            mSy = -1;
            mEy = -1;
            mLeft = -1;
            mTop = -1;
            mRight = -1;
            mBottom = -1;
            mDynameicLeft = -1;
            mDynameicTop = -1;
            mDynameicRight = -1;
            mDynameicBottom = -1;
            mBridgeLeft = -1;
            mBridgeTop = -1;
            mBridgeRight = -1;
            mBridgeBottom = -1;
            mZoomCurValue = 1;
            
            layout(0, 0, 1, 1);
            setBackgroundColor(0x01000000);
            
            mNoteView = null;
            mStyle = -1;
            
            mNoteContainer = null;
            mPaint = null;
            mPoints = null;
            mXmlParent = null;
            mXmlSelf = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(mInited) {
        	mCanvas = canvas;
        	
        	// Applies any pending zoom and places the view at the dynamic box before drawing,
        	// because drags and onChange only update fields.
        	layout();
			switch (mStyle) {
			case 1:
			case 4:
				float lineX0 = mAntiDiagonal ? mPoints[2] : mPoints[0];
				float lineX1 = mAntiDiagonal ? mPoints[0] : mPoints[2];
				// Each local coordinate is scaled and then shifted by the unscaled padding; at
				// zoom 2, x = 80 lands at 175.
				mCanvas.drawLine(lineX0* mZoomCurValue + padding, mPoints[1]
						* mZoomCurValue + padding, lineX1 * mZoomCurValue
						+ padding, mPoints[3] * mZoomCurValue + padding, mPaint);
				break;
			case 2:
				mCanvas.drawRect(mPoints[0] * mZoomCurValue + padding,
						mPoints[1] * mZoomCurValue + padding, mPoints[2]
								* mZoomCurValue + padding, mPoints[3]
								* mZoomCurValue + padding, mPaint);
				break;
			case 5:
				// A freehand layer with no LiberalLine draws nothing.
				if (mLiberalLine != null){
					mLiberalLine.drawPoints1(mCanvas, mPaint, null, padding,
							mZoomCurValue);
				}
				break;
			case 6:
				// outlined frame with a translucent fill
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2);
				mCanvas.drawRect(mPoints[0] * mZoomCurValue + padding, mPoints[1]
						* mZoomCurValue + padding, mPoints[2] * mZoomCurValue
						+ padding, mPoints[3] * mZoomCurValue + padding, mPaint);
				// The fill pass switches style and width, and afterwards the color is set back to
				// mColor.
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setStrokeWidth(mPaintCurWidth);
				mPaint.setColor(0x20FFFF00);
				mCanvas.drawRect(mPoints[0] * mZoomCurValue + padding, mPoints[1]
						* mZoomCurValue + padding, mPoints[2] * mZoomCurValue
						+ padding, mPoints[3] * mZoomCurValue + padding, mPaint);
				mPaint.setColor(mColor);
				break;
			default:
				break;
			}
        }
    }

    /**
     * Skipped once the layer is deleted. Recomputes the dynamic box only when onChange set
     * mIsChanging, then clears the flag so later draws reuse the box.
     */
    private void layout() {
        if(!mIsDeleted) {
        	if (mIsChanging) {
                // At zoom exactly 1 the base box is only panned, and the container's scroll and
                // zooming flag are reset.
                if (mZoomCurValue == 1.0f) {
                	mNoteContainer.scrollTo(0, 0);
                	mNoteContainer.mIsZooming = false;
                	
                    mDynameicLeft = mBridgeLeft + mLayerOffsetX;
                    mDynameicTop = mBridgeTop + mLayerOffsetY;
                    mDynameicRight = mBridgeRight + mLayerOffsetX;
                    mDynameicBottom = mBridgeBottom + mLayerOffsetY;

                    mPaint.setStrokeWidth(mPaintCurWidth);
                } else {
                    // Scales the unpadded shape edge relative to the book offset, then adds the
                    // padding back unscaled. With base left 85, padding 15, zero offsets and zoom
                    // 2 this gives (85+15)*2-15 = 185, which matches onDraw's local x 0*2+15.
                    mDynameicLeft = (mBridgeLeft + padding - mNoteContainer.getBookOffsetX())
                        * mZoomCurValue + mLayerOffsetX - padding + mNoteContainer.getBookOffsetX();
                    mDynameicTop = (mBridgeTop + padding)
                        * mZoomCurValue + mLayerOffsetY - padding;
                    mDynameicRight = (mBridgeRight - padding - mNoteContainer.getBookOffsetX())
                        * mZoomCurValue + mLayerOffsetX + padding + mNoteContainer.getBookOffsetX();
                    mDynameicBottom = (mBridgeBottom - padding)
                        * mZoomCurValue + mLayerOffsetY + padding;

                    // Stroke width follows the zoom so lines keep their proportion to the shape.
                    mPaint.setStrokeWidth(mPaintCurWidth * mZoomCurValue);
                }
                mIsChanging = false;
            }
        	// Coordinates are truncated to whole pixels.
        	layout((int)mDynameicLeft,(int)mDynameicTop,(int)mDynameicRight,(int)mDynameicBottom);
        }
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		
		// Without a view or container, for example after reset, the touch is not consumed.
		if (mNoteView == null || mNoteContainer == null) {
			return flag;
		}
		// in note style 7 only style-6 frames (links) react to touches
		if (mNoteView.mNoteStyle == 7
			&& mStyle != 6) {
			return flag;
		}
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			touchX = rawX;
			touchY = rawY;
			isMoved = false;
			// A link frame in note style 7 only records the down point, so ACTION_UP can tell a
			// tap from a drag.
			if (mNoteView.mNoteStyle == 7 && mStyle == 6) {
				return true;
			}
			// Hides the note menu while the finger is down; ACTION_UP shows it again.
			mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
			if (mStyle == 5){
				if(mLiberalLine == null)return flag;
				float x = rawX / mZoomCurValue;
				float y = rawY / mZoomCurValue;
				
			}
			// No break follows: the down event falls through into the move case, so the dynamic
			// box is set at once from the finger offset.
			mOffsetX = rawX - this.getLeft();
			mOffsetY = rawY - this.getTop();
			mNotePopViewContainer.mTouchedLayerList.add(this);
		case MotionEvent.ACTION_MOVE :
			if(mNoteView.mNoteStyle == 7 && mStyle == 6){
				if (Math.abs(rawX-touchX)>5 || Math.abs(rawY-touchY)>5){
					isMoved = true;
				}
				return true;
			}
			// Moves the box with the finger at unchanged size; invalidate leads to onDraw, whose
			// layout places the view there.
			mDynameicLeft = rawX - mOffsetX;
            mDynameicTop = rawY - mOffsetY;
            mDynameicRight = mDynameicLeft + getWidth();
            mDynameicBottom = mDynameicTop + getHeight();
            invalidate();
			break;
		case MotionEvent.ACTION_UP :
			// In note style 7 a link fires only on a tap that stayed within 5 pixels. In other
			// note styles the new position is saved and the menu is shown at the finger.
			if(mNoteView.mNoteStyle == 7){
				if (!isMoved&&mStyle == 6 && mNoteLink !=null){
					mNoteLink.action();
					return true;
				}
			}else {
				updateNoteLayer();
				mNotePopViewContainer.showNoteMenuPopup(rawX, rawY, true);
			}
			break;
		}
		// The event counts as consumed only while the layer is selected.
		flag = isSelected;
		return flag;
	}
	
    /**
     * Converts the dynamic box back to page coordinates by removing the page's top-left point and
     * dividing by the zoom. It rebuilds the base box from that, shifts a freehand shape by the
     * distance from the init bounds and passes the page point to the XML parser.
     */
    public void updateNoteLayer() {
        if(!mIsDeleted) {
            // With dynamic left 185, padding 15, page left 0 and zoom 2, this gives x = 100.
            PointF ltPoint = new PointF((mDynameicLeft + padding - mNoteContainer.getPageLTPoint().x) / mZoomCurValue,
                    (mDynameicTop + padding - mNoteContainer.getPageLTPoint().y) / mZoomCurValue);
            mBridgeLeft = ltPoint.x - padding + mNoteContainer.getBookOffsetX();
            mBridgeTop = ltPoint.y - padding;
            mBridgeRight = mBridgeLeft + (mRight - mLeft) + padding;
            mBridgeBottom = mBridgeTop + (mBottom - mTop) + padding;
            float dx = mBridgeLeft - mLeft;
            float dy =mBridgeTop - mTop;
            if (mStyle == 5)
				mLiberalLine.updatePoints(dx, dy);

            mNoteContainer.mXmlParser.update(this, null, ltPoint);
        }
    }
    
    /**
     * Records zoom and pan, marks the box stale and lays out at once; scaleOffset is used as an
     * absolute factor on the base box, not a step.
     */
    public void onChange(float scaleOffset, float moveX, float moveY) {
        mZoomCurValue = scaleOffset;
        
        mLayerOffsetX = moveX;
        mLayerOffsetY = moveY;

        mIsChanging = true;
        
        layout();
        invalidate();
    }

    /**
     * Makes the current dynamic box the new base, so the next onChange scales from here.
     */
    public void onZoomingFinish() {
    	mBridgeLeft = mDynameicLeft;
        mBridgeTop = mDynameicTop;
        mBridgeRight = mDynameicRight;
        mBridgeBottom = mDynameicBottom;
    }
    
	@Override
	public void show() {
		setVisibility(VISIBLE);
	}

	@Override
	public void setSelectedBg() {
		if(mPaint != null){
			// Selection is shown as a shadow on the shape's paint.
			mPaint.setShadowLayer(5, 3, 3, 0xA01F1F1F);
		}
		invalidate();
	}

	@Override
	public void setNormalBg() {
		setBackgroundColor(0x01000000);
		if(mPaint != null){
			mPaint.clearShadowLayer();
		}
		invalidate();
	}

    public float getmZoomCurValue() {
		return mZoomCurValue;
	}

	public void setmZoomCurValue(float mZoomCurValue) {
		this.mZoomCurValue = mZoomCurValue;
	}

	public float getmPaintCurWidth() {
		return mPaintCurWidth;
	}

	/**
	 * Applied to the paint at once, while zoom changes to the width wait for layout.
	 */
	public void setmPaintCurWidth(float mPaintCurWidth) {
		this.mPaintCurWidth = mPaintCurWidth;
		if(mPaint != null){
			mPaint.setStrokeWidth(mPaintCurWidth);
		}
	}

	/**
	 * After recoloring, updateNoteLayer passes the layer to the XML parser, and the view is
	 * redrawn.
	 */
	@Override
	public void setColor(int color) {
		mColor = color;
		if(mPaint != null){
			mPaint.setColor(color);
		}
		updateNoteLayer();
		invalidate();
	}

	/**
	 * Does nothing on a layer that is already deleted. Otherwise it removes the XML entry, moves
	 * the layer from the container's in-use list to its cache and resets it.
	 */
	@Override
	public void delete() {
		if (!mIsDeleted) {
			mNoteContainer.mXmlParser.remove(this, null);
			mNoteContainer.mMarkInUseList.remove(this);
			mNoteContainer.mMarkCache.add(this);
			reset();
		}
	}

	/**
	 * Same flow as setColor, for the stroke width.
	 */
	@Override
	public void setPenWidth(int penWidth) {
		mPaintCurWidth = penWidth;
		if(mPaint != null){
			mPaint.setStrokeWidth(mPaintCurWidth);
		}
		updateNoteLayer();
		invalidate();
	}
}
