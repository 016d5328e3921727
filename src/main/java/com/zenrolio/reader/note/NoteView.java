/*
 * Turns touch gestures on a transparent overlay into annotation previews and, when the finger
 * lifts, into NoteLayer objects handed to the NoteContainer. A down event records the start point
 * and starts a 500 ms DelayThread; if the finger neither moves nor lifts in that time,
 * DelayHandler grabs screen bitmaps and switches to exact-trace mode, where a zoomed patch follows
 * the finger through NotePopViewContainer. Move events update the end point and invalidate only
 * the changed area, and onDraw paints the live preview for the current mNoteStyle. On lift the
 * points are moved into page coordinates and clamped, then a tag editor, a link dialog or a saved
 * layer is produced. setNoteContainer, setNotePopViewContainer, setTagEditor and setmReaderView
 * must be called before touch events arrive, since those paths use the objects without null
 * checks.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrolio.R;
import com.zenrolio.reader.ReaderEx;
import com.zenrolio.reader.ReaderView;
import com.zenrolio.util.StatWrapper;

import java.util.LinkedList;

public class NoteView extends View {
	/**
	 * NULL_ makes the view pass every touch through; EDIT is set after a tap on an existing note
	 * and is swapped back to mNotePreStyle on the next down event.
	 */
	public static final int NULL_ = 7;
	public static final int EDIT = 8;
	public static final int LINE = 1;
	public static final int RECT = 2;
	public static final int TAG = 3;
	public static final int HIGHLIGHT  = 4;
	public static final int LIBERALLINE  = 5;
	public static final int LINK = 6;	
	/**
	 * Pen widths are in unzoomed units; paintChooser and setmPenWidth multiply them by
	 * mZoomCurValue, so 10 at zoom 1.5 gives a 15 px stroke.
	 */
	public static final int PENWIDTH2px = 2;
	public static final int PENWIDTH5px = 5;
	public static final int PENWIDTH10px = 10;
	public static final int PENWIDTH20px = 20;
	public static final int PENWIDTH_LINK = 2;

	/**
	 * Colors are ARGB, so the leading 0x80 byte makes each mark half transparent.
	 */
	public static final int RED = 0x80ff0000;
	public static final int GRN = 0x8035ff43;
	public static final int BLU = 0x800000ff;
	public static final int BLK = 0x80000000;
	public static final int YEL = 0x80ffff00;
	
	/**
	 * Lower-alpha fill used only by the LINK preview in onDraw.
	 */
	public static final int YEL_TRANS = 0x20ffff00;
	
	/**
	 * End point of the previous event, used by drawLine and drawRect to invalidate the area the
	 * old preview covered.
	 */
	private float mLx, mLy;
	public int mColorStyle;

	/**
	 * View coordinates while the gesture runs; makeInBookPaper shifts them to page coordinates on
	 * lift, and saveView2NoteLayer then divides them by the zoom.
	 */
	private float mSx, mSy, mEx, mEy;
	public int mNoteStyle;
	private int mNotePreStyle;
	public Paint mPaint;
	private LiberalLine mLiberalLine;
	private NoteLink mNoteLink;

	private Context mContext;

	private NoteContainer mNoteContainer;
	private NotePopViewContainer mNotePopViewContainer;
	/**
	 * Zoom factor applied to stroke widths and divided out of coordinates before they are stored.
	 */
	private float mZoomCurValue = 1f;
	/**
	 * Boolean for delay thread
	 */
	private boolean isMoved = false;
	/**
	 * isMoved and isUped are read by DelayThread from its own thread; isUped stays true between
	 * gestures so a stale thread sends nothing.
	 */
	private boolean isUped = true;
	/**
	 * 精确打点
	 */
	public boolean isExactModel = false;
	/**
	 * 精确打点图片获取判断
	 */
	private boolean isExactTraceModel = false;
	/**
	 * 平滑动画效果五时去除打点显示
	 */
	private boolean isClear = false;

	/**
	 * 精确打点局部图片放大处理参数
	 */
	private final int zoneBmW = 60;
	/**
	 * The 60x45 patch is taken around the touch point at offset (-30, -22), so the point sits near
	 * its middle.
	 */
	private final int zoneBmH = 45;
	/**
	 * One shared bitmap and canvas are reused by overlay for every zoom frame, so each result is
	 * overwritten by the next call.
	 */
	private Bitmap bmOverlay = Bitmap.createBitmap(zoneBmW, zoneBmH,
			Bitmap.Config.ARGB_8888);
	private Canvas overlayCanvas = new Canvas(bmOverlay);
	/**
	 * 局部图片放大用bmp
	 */
	private Bitmap bm1 = null, bm2 = null;
	/**
	 * Rows of bm2 are read at y minus this value, because bm2 comes from the container rather than
	 * the full surface that bm1 holds.
	 */
	private int statusBarHeight = 0;
	/**
	 * 阅读模式
	 */
	private int mReadModel = 0;
	
	public TagEditor mTagEditor;
	private ReaderView mReaderView;
	/**
	 * Starts in red with no active tool, so touches pass through until setNoteStyle picks one.
	 */
	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mColorStyle = RED;
		mNoteStyle = NULL_;
		mNotePreStyle = mNoteStyle;
		mPaint = new Paint();
		mPenWidth = PENWIDTH10px;
		paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mPenWidth);
		
		// Delay threads are kept in a list so cancleDelayThread can flag all that are still
		// sleeping.
		delayThreadList = new LinkedList<NoteView.DelayThread>();
		delayHandler = new DelayHandler();
	}

	/**
	 * Handles one gesture across down, move and up; in exact-trace mode moves only drag the dot,
	 * and a lift after it enters exact mode so the next drag starts from that precise dot, because
	 * down is skipped while isExactModel is set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*
		 * 处理动画清除画布的情况,左右翻动动画效果五时禁止继续操作
		 */
		if (mNoteStyle == NULL_ || mNoteStyle < 0) {
			// Returning false lets the event reach views below; the container's hold flag is
			// cleared to match.
			mNoteContainer.mHoldEvent = false;
			return false;
		} else if (mNoteContainer.getmPageHeight() == 0
				|| mNoteContainer.getmPageWidth() == 0) {
			// Events are consumed but ignored until the page has a size, since clamping in
			// makeInBookPaper would have nothing to clamp against.
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// In exact mode the start point set by the long press is kept, so the whole down
			// branch is skipped.
			if (!isExactModel) {
				mNotePopViewContainer.setmSelectedNote(null);
				if (mNoteStyle == EDIT) {
					mNoteStyle = mNotePreStyle;
				}
				mSx = (int) event.getX();
				mSy = (int) event.getY();

				mEx = mSx;
				mEy = mSy;

				mLx = mSx;// mLx mLy初始化
				mLy = mSy;
				/*
				 * 处理将mLiberalLine置为空的情况
				 */
				if (mNoteStyle == LIBERALLINE) {
					mLiberalLine = new LiberalLine();
					mLiberalLine.liberalStart1(mSx, mSy, mZoomCurValue,
							mNoteContainer.getPageLTPoint().x,
							mNoteContainer.getPageLTPoint().y);
				}
				isMoved = false;
				isUped = false;
				// If the finger neither moves more than 5 px nor lifts within 500 ms, DelayHandler
				// turns on exact trace.
				postDelay(500);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mNoteStyle == TAG) {
				break;
			}
			if (isExactTraceModel) {// 去除精确打点显示
				// The union of the old and new 50 px boxes is invalidated so the old dot is erased
				// and the new one drawn.
				Rect toClear = new Rect((int) mSx - 50, (int) mSy - 50,
						(int) mEx + 50, (int) mEy + 50);
				mSx = (int) event.getX();
				mSy = (int) event.getY();
				mEx = mSx;
				mEy = mSy;
				toClear.union(new Rect((int) mSx - 50, (int) mSy - 50,
						(int) mEx + 50, (int) mEy + 50));
				invalidate(toClear);				
				break;
			}
			// Moved means more than 5 px on one axis: from (100,100) to (104,103) is still a
			// press, to (106,100) is a move and cancels the pending long press.
			mEx = (int) event.getX();
			mEy = (int) event.getY();
			/*
			 * 判断是否移动
			 */
			if (!isMoved
					&& (Math.abs(mSx - mEx) > 5
							|| Math.abs(mSy - mEy) > 5)) {
				isMoved = true;
				cancleDelayThread();
			}
			if (mNoteStyle == LINE || mNoteStyle == HIGHLIGHT) {// 划直线
				drawLine();
			} else if (mNoteStyle == LIBERALLINE) {// 平滑线动画效果
				drawLiberalLine();
			} else if (mNoteStyle == RECT || mNoteStyle == LINK) {// 画矩形
				drawRect();
			}

			break;
		case MotionEvent.ACTION_UP:
			// Cancelling here stops a thread still sleeping from turning on exact trace after the
			// finger is up.
			isUped = true;
			cancleDelayThread();
			if (isExactTraceModel) {// 需要更新图片资源
				// The long press ends by fixing the dot; the LiberalLine is rebuilt here because
				// the next down, skipped in exact mode, would not create it.
				isExactModel = true;
				isExactTraceModel = false;
				Rect toClear = new Rect((int) mSx - 50, (int) mSy - 50,
						(int) mEx + 50, (int) mEy + 50);
				invalidate(toClear);
				if(mNoteStyle == LIBERALLINE){//处理触屏动画曲线将mLiberalLine置为空问题
					mLiberalLine = new LiberalLine();
					mLiberalLine.liberalStart1(mSx, mSy, mZoomCurValue,
							mNoteContainer.getPageLTPoint().x,
							mNoteContainer.getPageLTPoint().y);
				}

				break;
			}
			/*
			 * 阴影展示及动画效果五判断是否移动。 在非移动状态时，判断点击阴影区域，弹出提示框
			 */
			if (!isMoved
					&& mNotePopViewContainer.mTouchedLayerList != null
					&& mNotePopViewContainer.mTouchedLayerList.size() > 0) {// 当有触摸到布局时
				/*
				 * 当点击区域有批注时，将批注赋值给mSelectedNote ，及阴影区域在数组list中的第一个为阴影，之后为小块区域批注 用个mSelectedNote
				 * 设置阴影，暂时只处理阴影
				 */
				mNotePopViewContainer
						.setmSelectedNote(mNotePopViewContainer.mTouchedLayerList
								.get(0));
				// A tap with no move on an existing note selects the first touched layer and opens
				// its menu at the lift point; EDIT is set so the next down restores the saved
				// style.
				mNotePopViewContainer.showNoteMenuPopup((int) mEx, (int) mEy,
						true);
				/*
				 * 处理点击标签编辑阴影界面后，拖拽滑动页面事件不再触发
				 */
				mNotePreStyle = mNoteStyle;
				mNoteStyle = EDIT;
			}

			if (mNoteStyle == LIBERALLINE) {// 动画效果五离开屏幕重画效果
				// A free line's preview box becomes its bounding box, so clamping and saving use
				// the whole curve rather than only its ends.
				mSx = mLiberalLine.getMinX();
				mSy = mLiberalLine.getMinY();
				mEx = mLiberalLine.getMaxX();
				mEy = mLiberalLine.getMaxY();
				mLiberalLine.liberalUp(mZoomCurValue, mSx, mSy);
			}
			/*
			 * 处理点开批注框和精确打点情况，将页面精确打点标记，TagEditor隐藏，时的处理
			 */
			if (isExactModel) {
				isExactModel = false;
			}

			/*
			 * 当笔走偏锋时再处理
			 */
			boolean isInBookPaper = makeInBookPaper();
			// Only a gesture lying fully left or right of the page is rejected; any other is
			// clamped onto it.
			if (isInBookPaper) {
				if (mNoteStyle == TAG) {// 点击标签，创建编辑框
					// The tag position is divided by the zoom so it is kept in unzoomed page
					// units.
					mTagEditor.setInitPosition(mEx / mZoomCurValue, mEy
							/ mZoomCurValue, mZoomCurValue);
					// OR with 0xFF000000 forces full alpha, so tag text is opaque while marks stay
					// half transparent.
					mTagEditor.mTagText.setTextColor(mColorStyle | 0xFF000000);
					mTagEditor.setVisibility(View.VISIBLE);
					mTagEditor.setNewAdd(true);
					break;
				} else if (Math.abs(mSx - mEx) < 5
						&& Math.abs(mSy - mEy) < 5) {
					/*
					 * 当距离小于5时，不作任何处理 用笔后的画布0重绘，setStyle(Paint.Style.STROKE),set一个较大的画笔
					 * 处理点2次时批注区别
					 */
					Rect toClear = new Rect((int) mSx - 40, (int) mSy - 40,
							(int) mEx + 40, (int) mEy + 40);
					// Strokes under 5 px on both axes are dropped: the preview area is redrawn
					// with isClear set so onDraw skips the preview once, and nothing is saved.
					invalidate(toClear);
					mSx = mEx;
					mSy = mEy;
					isClear = true;
					break;
				}
				/*
				 * 获取阴影区域
				 */
				if (mNoteStyle == LIBERALLINE) {
					// The curve's offset is shifted by the gap between its clamped page origin and
					// its minimum x.
					mLiberalLine.setmOffsetX(mLiberalLine.getmOffsetX()
							- (mSx + mNoteContainer.getPageLTPoint().x - mLiberalLine
									.getMinX()));
				}
				if (mNoteStyle == LINK) {
					// A link is saved only when the dialog's OK button accepts it, so this path
					// returns before saveView2NoteLayer.
					showEditLinkDialog();
					break;
				}
				saveView2NoteLayer();

				Rect toClear = new Rect((int) (mSx - mPenWidth), (int) (mSy - mPenWidth),
						(int) (mEx + mPenWidth), (int) (mEy + mPenWidth));
				// The area is padded by the unzoomed pen width so the preview's stroke edge is
				// erased too.
				invalidate(toClear);
				// Collapsing the end onto the start leaves a zero-size preview, so onDraw draws
				// nothing new.
				mEx = mSx;
				mEy = mSy;
			}
		}

		// Records the end point for the next move's invalidation of the old preview.
		mLx = mEx;
		mLy = mEy;

		return true;
	}

	private NoteLinkEditDialog noteLinkEditDlg;
	/**
	 * Opens at most one link dialog at a time; each opening builds a fresh NoteLink of type 3 that
	 * saveView2NoteLayer attaches to the new layer.
	 */
	private void showEditLinkDialog() {

		if(noteLinkEditDlg == null || !noteLinkEditDlg.isShowing()){
			mNoteLink = new NoteLink(getContext());
			mNoteLink.setmNoteHandler(mNoteHandler);
			noteLinkEditDlg = new NoteLinkEditDialog(mContext,R.style.MyDialog);
			mNoteLink.setmType(3);
			noteLinkEditDlg.setNoteLink(mNoteLink);
			noteLinkEditDlg.setOkNoBtnsOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.btnNoteLinkEditOK:
						// When the attributes are rejected the method returns before dismiss, so
						// the dialog stays open for correction.
						if (noteLinkEditDlg.setNoteLinkAttribute()) {
							saveView2NoteLayer();
							mEx = mSx;
							mEy = mSy;
						}else{
							return;
						}
						break;
					case R.id.btnNoteLinkEditCancle:
						mEx = mSx;
						mEy = mSy;
						break;
					}
					noteLinkEditDlg.dismiss();
				}
			});
	
			noteLinkEditDlg.setCanceledOnTouchOutside(true);
			// Cancelling, including a touch outside, collapses the rectangle so the preview
			// disappears.
			noteLinkEditDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mEx = mSx;
					mEy = mSy;
				}
			}); 						
	
			noteLinkEditDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Every way of closing the dialog ends in a full redraw, which clears or
					// refreshes the link preview.
					invalidate();//画图
				}
			});
	
			noteLinkEditDlg.show();
		}
	}

	/**
	 * Each thread is listed before it starts so a cancel issued right after still reaches it.
	 */
	private void postDelay(int delay) {
		DelayThread thread = new DelayThread(delay);
		delayThreadList.add(thread);
		thread.start();
	}

	/**
	 * The loop is synchronized on the list because each thread removes itself under the same lock
	 * when it finishes.
	 */
	private void cancleDelayThread() {
		synchronized (delayThreadList) {
			for (DelayThread thread : delayThreadList) {
				thread.setCancled(true);
			}
		}
	}

	/**
	 * 解决出界问题调用的函数
	 * 
	 * @return
	 */
	private boolean makeInBookPaper() {
		// Subtracts the page's top-left corner, then clamps both points into the page; with page
		// width 600, mSx = -20 and mEx = 300 become 0 and 300, while -20 and -5 returns false.
		mSx -= mNoteContainer.getPageLTPoint().x;
		mSy -= mNoteContainer.getPageLTPoint().y;
		mEx -= mNoteContainer.getPageLTPoint().x;
		mEy -= mNoteContainer.getPageLTPoint().y;
		if ((mSx < 0 && mEx < 0)
				|| (mSx > mNoteContainer.getCurBookWidth() && mEx > mNoteContainer
						.getCurBookWidth())) {
			return false;
		}
		if (mSx < 0) {
			mSx = 0;
		}
		if (mSx > mNoteContainer.getCurBookWidth()) {
			mSx = mNoteContainer.getCurBookWidth();
		}
		if (mSy < 0) {
			mSy = 0;
		}
		if (mSy > mNoteContainer.getCurBookHeight()) {
			mSy = mNoteContainer.getCurBookHeight();
		}

		if (mEx < 0) {
			mEx = 0;
		}
		if (mEy < 0) {
			mEy = 0;
		}
		if (mEx > mNoteContainer.getCurBookWidth()) {
			mEx = mNoteContainer.getCurBookWidth();
		}
		if (mEy > mNoteContainer.getCurBookHeight()) {
			mEy = mNoteContainer.getCurBookHeight();
		}

		return true;
	}

	/**
	 * Invalidates the union of the new rectangle and the one reaching to the previous end point,
	 * padded by the stroke width, so the old outline is wiped.
	 */
	private void drawRect() {

		Rect rect_before = new Rect();
		rect_before.set(
				(int) (Math.min(mSx, mEx) - mPaint.getStrokeWidth()),
				(int) (Math.min(mSy, mEy) - mPaint.getStrokeWidth()),
				(int) (Math.max(mSx, mEx) + mPaint.getStrokeWidth()),
				(int) (Math.max(mSy, mEy) + mPaint.getStrokeWidth()));
		rect_before.union(
				(int) (Math.min(mSx, mLx) - mPaint.getStrokeWidth()),
				(int) (Math.min(mSy, mLy) - mPaint.getStrokeWidth()),
				(int) (Math.max(mSx, mLx) + mPaint.getStrokeWidth()),
				(int) (Math.max(mSy, mLy) + mPaint.getStrokeWidth()));
		invalidate(rect_before);
	}

	private void drawLiberalLine() {
		// LiberalLine reports the area its new segment touches; null means nothing needs
		// redrawing.
		mLiberalLine.setBorder((int) mPenWidth);
		Rect rect_before = mLiberalLine.liberalMove1(mEx, mEy, mZoomCurValue,
				mNoteContainer.getPageLTPoint().x,
				mNoteContainer.getPageLTPoint().y);
		if (rect_before != null) {
			invalidate(rect_before);
		}
	}

	/**
	 * Moves under 2 px on both axes are ignored; otherwise the end is snapped so the line is
	 * horizontal or vertical before its area is invalidated.
	 */
	private void drawLine() {
		if (Math.abs(mSx - mEx) < 2
				&& Math.abs(mSy - mEy) < 2) {
			return;
		}
		Rect rect_before = new Rect();
		/*
		 * 处理横线竖线角关系
		 */
		switch (isLineHV(mSx, mSy, mEx, mEy)) {
		// Result 2 only occurs for exactly 45 degrees, and it is snapped to vertical like result
		// 1.
		case 0: // 横线
			mEy = mSy;
			break;
		case 1: // 竖线
			mEx = mSx;
			break;
		case 2:// 斜线
			mEx = mSx;
			break;
		}
		rect_before.set(
				(int) (Math.min(mSx, mEx) - mPaint.getStrokeWidth()),
				(int) (Math.min(mSy, mEy) - mPaint.getStrokeWidth()),
				(int) (Math.max(mSx, mEx) + mPaint.getStrokeWidth()),
				(int) (Math.max(mSy, mEy) + mPaint.getStrokeWidth()));
		invalidate(rect_before);

		rect_before.set(
				(int) (Math.min(mSx, mLx) - mPaint.getStrokeWidth()),
				(int) (Math.min(mSy, mLy) - mPaint.getStrokeWidth()),
				(int) (Math.max(mSx, mLx) + mPaint.getStrokeWidth()),
				(int) (Math.max(mSy, mLy) + mPaint.getStrokeWidth()));
		invalidate(rect_before);
	}

	private void saveView2NoteLayer() {
		// Layers come from the container's cache; an empty cache is refilled first so pop always
		// has an entry.
		if (mNoteContainer.mMarkCache.isEmpty()) {
			mNoteContainer.addMarkCache();
		}

		NoteLayer nl = mNoteContainer.mMarkCache.pop();

		nl.setmLiberalLine(mLiberalLine);
		nl.setmNoteLink(mNoteLink);
		nl.mStyle = mNoteStyle;
		nl.setmZoomCurValue(mZoomCurValue);
		// Coordinates are divided by the zoom so the layer stores unzoomed page positions;
		// highlight strokes are stored at a fixed width of 20.
		nl.init(mSx / mZoomCurValue, mSy / mZoomCurValue, mEx / mZoomCurValue,
				mEy / mZoomCurValue, this, null, mNoteContainer,
				mNotePopViewContainer);

		if (mNoteStyle == HIGHLIGHT) {
			nl.setmPaintCurWidth(PENWIDTH20px);
		} else {
			nl.setmPaintCurWidth(mPenWidth);
		}

		// The layer is positioned for the current zoom and layer offsets before the container
		// takes ownership of it.
		nl.onChange(mZoomCurValue, mNoteContainer.getLayerOffsetX(),
				mNoteContainer.getLayerOffsetY());
		mNoteContainer.addMarkInUse(nl);
		setStatWrapper();
	}
	/**
	 * Reports which tool made the saved note; TAG and LINK styles report nothing here.
	 */
	protected void setStatWrapper() {
		switch (mNoteStyle) {
		case NoteView.LINE:
			StatWrapper.onAnnoLine(mContext);
			break;
		case NoteView.RECT:
			StatWrapper.onAnnoHighLight(mContext);
			break;
		case NoteView.HIGHLIGHT:
			StatWrapper.onAnnoBrush(mContext);
			break;
		case NoteView.LIBERALLINE:
			StatWrapper.onAnnoLibreralLine(mContext);
			break;
		default:
			break;
		}
	}

	/**
	 * Compares rise over run: for (0,0) to (10,4), 4/10 < 1 gives 0 (horizontal); for (0,0) to
	 * (0,7), x = 0 makes y/x infinite and gives 1; for (0,0) to (5,5) the ratio is exactly 1 and
	 * gives 2.
	 */
	private int isLineHV(float sx, float sy, float ex, float ey) {
		float x = Math.abs(ex - sx);
		float y = Math.abs(ey - sy);

		if (y == 0 || y / x < 1) {// 横线
			return 0;
		} else if (x == 0 || y / x > 1) {// 竖线
			return 1;
		} else {// 斜线
			return 2;
		}

	}

	/**
	 * Draws only the live preview; saved notes are drawn elsewhere from their layers.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/*
		 * 精确打点时处理局部图片放大 直接通过获取图片的对象处理
		 */
		if (isExactTraceModel) {
			// While tracing, the dot is drawn and the zoomed patch around it is sent to the
			// pop-view container on every frame.
			canvas.drawPoint(mSx, mSy, mPaint);
			Bitmap zoomedBm = getZoneBitmap((int) mSx - 30, (int) mSy - 22,
					zoneBmW, zoneBmH);
			mNotePopViewContainer.showZoomedImg(zoomedBm, (int) mSx, (int) mSy);
		} else {
			if (isExactModel) {
				canvas.drawPoint(mSx, mSy, mPaint);
				mNotePopViewContainer.hideZoomedImg();
			}

			// isClear suppresses exactly one preview draw and then resets itself.
			if (isClear) {
				isClear = false;
			} else {
				switch (mNoteStyle) {
				case LINE:
				case HIGHLIGHT:
					canvas.drawLine(mSx, mSy, mEx, mEy, mPaint);
					break;
				case RECT:
					canvas.drawRect(mSx, mSy, mEx, mEy, mPaint);
					break;
				case LIBERALLINE:
					if (mLiberalLine != null) {
						mLiberalLine.draw(canvas, mPaint);
					}
					break;
				case LINK:
					// The link preview draws a thin outline, then a translucent fill over the same
					// rectangle, and restores the chosen color afterwards.
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(PENWIDTH2px);
					canvas.drawRect(mSx, mSy, mEx, mEy, mPaint);
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(YEL_TRANS);
					mPaint.setStrokeWidth(mPenWidth);
					canvas.drawRect(mSx, mSy, mEx, mEy, mPaint);
					mPaint.setColor(mColorStyle);
					break;
				}
			}
		}
	}

	/**
	 * Sets every paint property at once; the stroke width is scaled by the current zoom.
	 */
	public void paintChooser(Paint.Style style, Paint.Cap cap, float penWidth) {

		mPaint.setColor(mColorStyle);
		mPaint.setAntiAlias(true);
		mPaint.setDither(false);
		mPaint.setStyle(style);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(cap);

		mPaint.setStrokeWidth(mZoomCurValue * penWidth);
	}

	/**
	 * Picks cap, style and width per tool; other styles leave the paint unchanged.
	 */
	public void resetPaint() {
		switch (mNoteStyle) {
		case HIGHLIGHT:
			paintChooser(Paint.Style.FILL, Paint.Cap.ROUND, PENWIDTH20px);
			break;
		case LINE:
			paintChooser(Paint.Style.FILL, Paint.Cap.SQUARE, mPenWidth);
			break;
		case LIBERALLINE:
			paintChooser(Paint.Style.FILL, Paint.Cap.SQUARE, mPenWidth);
			break;
		case LINK:
			paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, PENWIDTH5px);
			break;
		case RECT:
			paintChooser(Paint.Style.FILL, Paint.Cap.ROUND, PENWIDTH10px);
			break;
		default:
			break;
		}
	}

	/**
	 * 准备标注动画效果，创建Handler用来获取精确打点前全屏图片
	 */
	class DelayHandler extends Handler {

		/**
		 * Message 0 comes from DelayThread after a still press: bm1 is the reader's surface image
		 * in read mode 0, bm2 is a screenshot of the note container, and exact trace starts so
		 * onDraw shows the zoom.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mReadModel == 0) {
					bm1 = mReaderView.getBmSurfaceImg();
				} else if (mReadModel == 2) {
					ReaderEx activity = (ReaderEx) mContext;
				}
				bm2 = getScreenBitmap(mNoteContainer);
				statusBarHeight = getStatusBarHeight(getRootView());
				isExactTraceModel = true;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sleeps for the given delay, then asks DelayHandler for a long press only if the finger is
	 * still down, has not moved and the thread was not cancelled.
	 */
	class DelayThread extends Thread {

		private boolean isCancled = false;
		private int delay;

		public DelayThread(int delay) {
			this.delay = delay;
		}

		@Override
		public void run() {
			try {
				sleep(delay);
				// 延时结束，发送Handler信息，显示精确打点图片
				if (!isMoved && !isUped && !isCancled) {
					// The message goes through the handler so bitmap capture and the mode change
					// happen on the handler's thread rather than this one.
					delayHandler.sendEmptyMessage(0);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Each thread leaves the list when done, whether it fired, was cancelled or was
			// interrupted.
			synchronized (delayThreadList) {
				delayThreadList.remove(this);
			}
		}

		public boolean isCancled() {
			return isCancled;
		}

		public void setCancled(boolean isCancled) {
			this.isCancled = isCancled;
		}
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @param v
	 * @return
	 */
	public static int getStatusBarHeight(View v) {
		// The top of the visible window frame is taken as the status bar height; negative values
		// become 0.
		Rect frame = new Rect();
		v.getRootView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		return statusBarHeight < 0 ? 0 : statusBarHeight;
	}

	/**
	 * 精确打点放大处理
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	private Bitmap getZoneBitmap(int x, int y, int width, int height) {
		// Clamps the patch inside both captured bitmaps and moves the marker by the same amount: x
		// = -10 becomes 0, and px = 30 + (-10 - 0) = 20, so the dot stays over the touched pixel.
		if (bm1 == null || bm2 == null) {
			return null;
		}
		int height1 = bm1.getHeight();
		int width1 = bm1.getWidth();
		int height2 = bm2.getHeight();
		int width2 = bm2.getWidth();

		int px = width / 2;
		int py = height / 2;
		int tmpx = x;
		int tmpy = y;

		if (x < 0)
			x = 0;
		if (x + width > width1)
			x = width1 - width;
		if (x + width > width2)
			x = width2 - width;
		if (y - statusBarHeight < 0)
			y = statusBarHeight;
		if (y - statusBarHeight + height > height2)
			y = height2 - height + statusBarHeight;
		if (y + height > height1)
			y = height1 - height;
		px += tmpx - x;
		py += tmpy - y;
		// Both patches use the same x; bm2's row is shifted up by the status bar height.
		Bitmap newBm1 = Bitmap.createBitmap(bm1, x, y, width, height);
		Bitmap newBm2 = Bitmap.createBitmap(bm2, x, y - statusBarHeight, width,
				height);
		// Corners are rounded with a 12 px radius before the patch is shown.
		return getRCB(overlay(newBm1, newBm2, px, py), 12);
	}

	/**
	 * 获取某个View的截图
	 * 
	 * @param view
	 * @return
	 */
	public static Bitmap getScreenBitmap(View view) {
		// A bitmap is taken from the drawing cache, then the cache is turned off again.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		Bitmap bm = Bitmap.createBitmap(bmp);
		view.setDrawingCacheEnabled(false);
		return bm;
	}

	/**
	 * Stacks the two bitmaps as layers with no insets, so the second is drawn over the first at
	 * the same position.
	 */
	public static LayerDrawable addBitmap(Bitmap bm1, Bitmap bm2) {
		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(bm1);
		array[1] = new BitmapDrawable(bm2);
		LayerDrawable la = new LayerDrawable(array);
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(1, 0, 0, 0, 0);
		return la;
	}

	/**
	 * Draws the surface patch, then the container patch on top, then the touch dot at (px, py),
	 * all into the shared bmOverlay.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int px, int py) {
		if (bmp1 == null || bmp2 == null) {
			return null;
		}
		overlayCanvas.drawBitmap(bmp1, 0, 0, null);
		overlayCanvas.drawBitmap(bmp2, 0, 0, null);
		overlayCanvas.drawPoint(px, py, mPaint);
		return bmOverlay;
	}

	/**
	 * 获取圆角位图的方法
	 * 
	 * @param bitmap 需要转化成圆角的位图
	 * 
	 * @param roundPX 圆角的度数，数值越大，圆角越大
	 * 
	 * @return 处理后的圆角位图
	 */

	public static Bitmap getRCB(Bitmap bitmap, float roundPX) {// 将bitmap转化为裁剪圆角的效果
		// A rounded rectangle is drawn first, and SRC_IN then keeps the source pixels only where
		// it was drawn, so the corners come out transparent.
		if (bitmap == null)
			return null;
		Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return dstbmp;
	}

	/**
	 * Leaving exact mode redraws a 40 px box around the dot so it disappears.
	 */
	public void clearExactModel() {
		if (isExactModel) {
			isExactModel = false;
			invalidate((int) mSx - 20, (int) mSy - 20, (int) mSx + 20,
					(int) mSy + 20);
		}
	}

	/**
	 * Repaints the same 40 px box around the dot while exact mode is on.
	 */
	public void redrawExactPoint() {
		if (isExactModel) {
			invalidate((int) mSx - 20, (int) mSy - 20, (int) mSx + 20,
					(int) mSy + 20);
		}
	}

	/**
	 * 
	 * @param noteStyle
	 *            操作样式，如 {@link #LINE}
	 */
	public void setNoteStyle(int noteStyle) {
		// Both fields are set so an EDIT swap later restores this tool.
		this.mNoteStyle = noteStyle;
		mNotePreStyle = noteStyle;
	}

	public void setNoteContainer(NoteContainer container) {
		this.mNoteContainer = container;
	}

	public void setNotePopViewContainer(NotePopViewContainer container) {
		this.mNotePopViewContainer = container;
	}

	public void setTagEditor(TagEditor tagEditor) {
		this.mTagEditor = tagEditor;
	}

	private DelayHandler delayHandler;
	private LinkedList<DelayThread> delayThreadList;
	private float mPenWidth;
	private ReaderEx.NoteHandler mNoteHandler;

	public float getmPenWidth() {
		return mPenWidth;
	}

	/**
	 * Highlight always uses width 20; the return value is false when the requested width was
	 * overridden that way.
	 */
	public boolean setmPenWidth(float mPenWidth) {
		
		if (mNoteStyle == HIGHLIGHT) {
			this.mPenWidth = PENWIDTH20px;
		} else {
			this.mPenWidth = mPenWidth;
		}
		mPaint.setStrokeWidth(this.mPenWidth * mZoomCurValue);
		return this.mPenWidth == mPenWidth;
	}

	public LiberalLine getmLiberalLine() {
		return mLiberalLine;
	}

	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.mLiberalLine = mLiberalLine;
	}

	public float getmZoomCurValue() {
		return mZoomCurValue;
	}

	public void setReadModel(int rm) {
		this.mReadModel = rm;
	}

	/**
	 * Only stores the factor; stroke widths pick it up the next time paintChooser or setmPenWidth
	 * runs.
	 */
	public void setmZoomCurValue(float mCurZoomValue) {
		this.mZoomCurValue = mCurZoomValue;
	}

	public void setmReaderView(ReaderView mReaderView) {
		this.mReaderView = mReaderView;
	}

	public ReaderEx.NoteHandler getmNoteHandler() {
		return mNoteHandler;
	}

	public void setmNoteHandler(ReaderEx.NoteHandler mNoteHandler) {
		this.mNoteHandler = mNoteHandler;
	}
}
