/*
 * Renders a paged book on a SurfaceView, one page image at a time, with the neighbouring pages
 * shown while the user drags sideways. Two background threads share the view's fields without
 * locks: ImgPageThread loads the current and adjacent pages through BitmapManager into imgCache,
 * and ImgDrawThread redraws an off-screen bitmap about every 10 ms and copies it to the surface.
 * Touch callbacks (scroll, fling, tap, pinch) only change offsets, zoom values and flags.
 * computeOffsetX then animates those changes frame by frame and calls nextPage or prePage, which
 * move pos, wake the loader and report to the host activity's handler. bmManager must be set
 * before surfaceCreated, and frames are drawn only once surfaceChanged has created the off-screen
 * bitmap.
 */
package com.zenrolio.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zenrolio.R;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.note.NoteContainer;
import com.zenrolio.reader.util.BitmapManager;
import com.zenrolio.reader.util.ReaderViewUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ReaderView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Must be assigned before pages change or frames are drawn, because sendImgPosition and every
	 * page move dereference it without a null check.
	 */
	public NoteContainer mNoteContainer;
	private final String TAG = "ReaderView";
	/**
	 * Draws into bmSurfaceImg; both are replaced together in surfaceChanged so their sizes always
	 * match the surface.
	 */
	Canvas surfaceImgCanvas;
	
	public static final int START_BOOKMARK=108;
	public static final int START_CATELOG=109;
	public static final int START_NOTELIST=107;
	
	/**
	 * Message codes sent to the host's handler: UPDATE_PAGE_INFO by setSeekBar, VIEW_TOOL_BAR by a
	 * centre tap and by surfaceCreated (with GET_BOOKINFO in arg1), VIEW_LOADING_BAR by the
	 * loading-bar helpers, and LOAD_BOOK_ERROR by loadBitmap.
	 */
	public static final int GET_BOOKINFO=100;
	public static final int LOAD_BOOK_FIRST=101;
	public static final int UPDATE_PAGE_INFO = 102;
	public static final int VIEW_TOOL_BAR = 103;
	public static final int VIEW_LOADING_BAR = 104;
	public static final int VIEW_ON_DRAW = 105;
	public static final int LOAD_BOOK_ERROR = 106;
	
	/**
	 * Only STATE_SLIP is drawn by doDraw, and setState always stores it.
	 */
	public static final int STATE_SLIP = 0;
	public static final int STATE_FLIP = 1;
	
	private ImgDrawThread sImgDrawThread = null;
	private ImgPageThread sImgPageThread = null;
	private GridInputProcessor mInputProcessor = null;
	
	private int mState;
	
	private ReaderEx reader = null;
	
	/**
	 * Surface size in pixels, taken from getWidth/getHeight in surfaceCreated and overwritten by
	 * surfaceChanged.
	 */
	private int sWidth = 0;
	private int sHeight = 0;
	
	private BitmapManager bmManager = null;
	
	private int readType = 0;
	
	/**
	 * The off-screen frame is the monitor for drawing and for getBmSurfaceImg, so a copy never
	 * sees half a frame.
	 */
	private Bitmap bmSurfaceImg;
	/**
	 * Page number to decoded page for the current pagetype only; it is emptied whenever the page
	 * type changes, because page numbers restart per type.
	 */
	private ConcurrentHashMap<Integer, Bitmap> imgCache;
	
	/**
	 * Per-frame snapshots taken from imgCache by getDrawObj; clearImgCache compares against them
	 * so it does not recycle a bitmap the draw thread may be painting.
	 */
	private Bitmap curBitmap = null;
	private Bitmap prevBitmap = null;
	private Bitmap nextBitmap = null;
	private Bitmap defaultBitmap = null;
	private Bitmap backgroundBitmap= null;
	private Bitmap backgroundBitmapLand= null;
	private Bitmap leftShadowBitmap = null;
	private Bitmap rightShadowBitmap = null;
	private Bitmap leftBgBitmap = null;
	private Bitmap rightBgBitmap = null;
	private Bitmap topBgBitmap = null;
	private Bitmap bottomBgBitmap = null;
	private Bitmap zoomInBitmap = null;
	
	/**
	 * Set by clearZoomBitmap; the next drawCurPage recycles zoomInBitmap on the draw thread, so
	 * recycling never races a draw in progress.
	 */
	private boolean clearZoom = false;
	private boolean imgLoading = false;
	private boolean onScroll = false;
	/**
	 * onFling marks a running page-turn animation; onSingleTapConfirmed makes that animation use
	 * tRate instead of fRate.
	 */
	private boolean onFling = false;
	private boolean onSingleTapConfirmed = false;
	private boolean loadingPause = false;
	/**
	 * While true, getDrawObj hands out no bitmaps and setBitmap waits before touching the cache.
	 */
	private boolean clearCache = false;
	
	/**
	 * Raised by page-type changes; the loader clears the whole cache at the top of its next pass.
	 */
	private boolean pageTypeChanged = false;
	private boolean landscape = false;
	/**
	 * zooming means the canvas is scaled live around (mPX, mPY); zoomStatus means a pinch has
	 * zoomed in; zoomImgLoaded means a new zoom bitmap arrived and offsets must be recomputed
	 * once; zoomCtrl means the zoom came from onScale(int).
	 */
	private boolean zooming = false;
	private boolean zoomIn = false;
	private boolean zoomOut = false;
	private boolean zoomImgLoaded = false;
	private boolean zoomCtrl = false;
	private boolean zoomStatus = false;
	/**
	 * Lets the loader pass its wait for pagetype 6 even when pos has not changed.
	 */
	private boolean  needLoad = false;
	/**
	 * While true, no page is decoded, getDrawObj returns no bitmaps, and clearImgCache recycles
	 * even bitmaps held by the frame.
	 */
	private boolean stop = false;
	
	/**
	 * Position the loader last worked on for pagetype 6; notifyImgPageThread resets it to 0, which
	 * never equals a valid pos, so the loader's wait condition fails and it runs another pass.
	 */
	private int mPrePos = 0;
	/**
	 * Direction of the current page turn: -1 previous, 1 next, 0 none or spring back.
	 */
	private int tapPos = 0;
	/**
	 * Drawing offset of the current page; a positive offsetX means it was dragged right, exposing
	 * the previous page, and a negative one exposes the next page.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int originX = 0;
	private int originY = 0;
	/**
	 * Last image position sent to the note container; -1 forces the next position to be sent even
	 * if unchanged.
	 */
	private int preX = -1;
	private int preY = -1;
	
	/**
	 * Set to page count times page width plus 32; drawCurPage skips the page when offsetX is
	 * larger.
	 */
	private int slideWidth = 0;
	private int paddingLeft = 0;
	/**
	 * 10000 is a sentinel meaning no earlier zoom position is known; the zoom maps then fall back
	 * to the raw focus point and screen size.
	 */
	private int mPrePaddingLeft = 10000;
	private int left = 0;
	private int top = 0;
	private float mPreLeft = 10000;
	private float mPreTop = 10000;

	/**
	 * Size of the canvas after scaling by mZoomValue; the mPre values keep the size used for the
	 * last loaded zoom bitmap, so successive zooms build on it.
	 */
	private int canvasZoomWidth = 0;
	private int canvasZoomHeight = 0;
	private int mPreCanvasZoomWidth = 0;
	private int mPreCanvasZoomHeight = 0;
	private int paddingZoom = 0;
	private int mImgWidth = 0;
	/**
	 * Current scale factor and the focus point the canvas is scaled around.
	 */
	private float mZoomValue = 1.0f;
	private float mPX = 100;
	private float mPY = 100;
	
	/**
	 * Page type and 1-based page number within that type; startPage and endPage bound neighbour
	 * loading and drawing.
	 */
	private int pagetype = 1;
	private int pos = 1; // start pos is 1
	private int startPage = 1;
	private int endPage = 0;
	/**
	 * Pixels moved per frame by page-turn animations: fRate for flings and released drags, tRate
	 * for tap turns.
	 */
	private int fRate = 100;
	private int tRate = 100;
	private long frameRate = 100;
	private long frameRateMax = 200;
	private long frameRateMin = 35;
	/**
	 * Horizontal gap between adjacent pages, recomputed by computePagePdding.
	 */
	private int pagePadding = 0;
	/**
	 * Assumed page width used only to centre the view in surfaceCreated before any page is
	 * decoded.
	 */
	private int defaultImgWidth = 700;
	private PaintFlagsDrawFilter pfd;
	private int mLoadCode = 0;
	private long mPrevPauseTime;
	private int bookType = 0;
	private boolean loadingZoomBitmap=false;
	SurfaceHolder holder;
	private boolean surfaceChange = false;
	private boolean needLoading = false;
	
	/**
	 * Size of the off-screen frame; 1024 is only a starting value until the surface reports its
	 * size.
	 */
	private int cWidth = 1024;
	private int cHeight = 1024;
	private boolean firstOpenBook=false;
	
	/**
	 * Last page allowed while a chapter window is set; 0 means no window, and then gotoPage and
	 * nextPage do not clamp.
	 */
	private int chapterEndPage=0;
	
	/**
	 * Every constructor casts the context to ReaderEx, so it must be that activity or a
	 * ClassCastException is thrown. Only the BitmapManager constructor sets bmManager; otherwise
	 * setBitmapManager must be called before surfaceCreated.
	 */
	public ReaderView(Context context) {
		super(context);
		this.context = context;
		reader = (ReaderEx)context;
		InitMember();
	}
	
	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		reader = (ReaderEx)context;
		InitMember();
	}
	
	public ReaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		reader = (ReaderEx)context;
		InitMember();
	}
		
	/**
	 * Declared after the constructors but assigned in each of them before InitMember reads it.
	 */
	private Context context = null;
	
	public ReaderView(Context con, BitmapManager bm) {
		super(con);
		this.context = con;
		reader = (ReaderEx)con;
		bmManager = bm;
		InitMember();
	}
	
	/**
	 * Registering as the holder callback is what makes surfaceCreated, surfaceChanged and
	 * surfaceDestroyed run; pfd adds anti-aliasing and bitmap filtering to every frame.
	 */
	private void InitMember() {
		reader = (ReaderEx)context;
		holder = getHolder();
		holder.addCallback(this);
		mState = STATE_SLIP;
		imgCache = new ConcurrentHashMap<Integer, Bitmap>();
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * Runs on the loader thread. The target size scales the existing zoom bitmap when there is
	 * one, so zooms compound: a 700x1000 page at 1.2 asks for 840x1200, and a later 1.2 on that
	 * asks for 1008x1440. Afterwards it clears the live-zoom flags so drawCurPage draws the new
	 * bitmap unscaled, and zoomImgLoaded makes computeAfterZoomLoaded reposition it once.
	 */
	private void loadZoomBitmap(){
		Bitmap cur = curBitmap;
		if(cur == null){
			return;
		}
		loadingZoomBitmap = true;
		int sw = cur.getWidth();
		int sh = cur.getHeight();
		
		if(zoomInBitmap != null){
			sw = zoomInBitmap.getWidth();
			sh = zoomInBitmap.getHeight();
		}
				
		float zoomW = (float)sw * mZoomValue;
		float zoomH = (float)sh * mZoomValue;
		int cw = (int)zoomW;
		int ch = (int)zoomH;
		PageInfo pi = new PageInfo();
		pi.pageType = pagetype;
		pi.pageNo = pos;
		zoomInBitmap = getZoomBitmap(pi, cw, ch);
		clearZoom = false;
		zooming = false;
		zoomStatus = false;
		zoomImgLoaded = true;
		zoomCtrl = false;
		loadingZoomBitmap = false;
	}
	
	/**
	 * One loader pass: drop pages outside pos-1..pos+1, build a zoom bitmap if a zoom gesture has
	 * ended, then load the current page and its neighbours.
	 */
	private void loadImgAsync() {
		if (pos > 0) {
			clearCache();
			
			// A zoom bitmap is built only once the pinch is released or the zoom came from the
			// control. The one-second sleep and recheck mean a gesture that resumes within that
			// second does not start a load.
			if(zooming && mZoomValue > 1.0f 
					&& (zoomCtrl || mInputProcessor.isTouchUp())){
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}

				if(zoomCtrl || mInputProcessor.isTouchUp()){
					showLoadingBar();
					loadZoomBitmap();
				}
			}
			setZoomInfo();
			
			if(readType == 1){
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			
			// The neighbours are loaded only when the current page succeeded (ret 0). Cancellation
			// is checked between loads so a page change stops the pass early.
			if (!bmManager.isCancel()) {
				int ret = loadBitmap(pagetype, pos, 0);
				// After a resize the neighbours were decoded for the old size, so they are dropped
				// to be reloaded.
				if(surfaceChange){
					clearImgCache(pos + 1);
					clearImgCache(pos - 1);
				}

				// A failed load wakes the loader again, which resets mPrePos, so the page is
				// retried on the next pass.
				if(ret != 0){
					notifyImgPageThread();
					surfaceChange = false;
				}else{
					if(bmManager.isCancel()){
						surfaceChange = false;
						return;
					}
					
					// Neighbours are limited to startPage..endPage, so no page outside the book or
					// chapter window is requested.
					if (pos < endPage) {
						loadBitmap(pagetype, pos + 1, 0);
					}
					
					if(bmManager.isCancel()){
						surfaceChange = false;
						return;
					}
					
					if (pos > startPage) {
						loadBitmap(pagetype, pos - 1, 0);
					}
					surfaceChange = false;
				}
			}
		}
	}
	
	/**
	 * Returns 0 when the page is already cached, skipped, redirected to another type or stored; -1
	 * when the decode failed with a status other than 200; -2 when it returned nothing with status
	 * 200. mLoadCode keeps that status for the current call.
	 */
	private int loadBitmap(int pageType, int pageNo, int reLoad) {
		Bitmap bm;
		mLoadCode = 0;
						
		if (imgCache.get(pageNo) == null) {
			PageInfo pi = new PageInfo();
			pi.pageType = pageType;
			pi.pageNo = pageNo;

			if(readType == 1
					&& bmManager != null){
				// In readType 1, a page whose download status is 1 is left alone and counts as
				// success.
				if(bmManager.getDownloadStatus(pi) == 1){
					return 0;
				}
			}

			if(stop){
				return 0;
			}

			bm = getBitmap(pi);
			if (bm == null) {
				int statusCode = bmManager.getStatusCode();
				
				// In readType 1, a 404 or 403 on a page type other than 6 moves reading to page 1
				// of the next type, capped at 6: a failure on type 3 calls gotoPage(4, 1). On page
				// 1 the type's page count is first set to 0 so navigation treats it as empty.
				if(readType == 1
						&& pageType != 6
							&& (statusCode == 404 || statusCode == 403)){
					if(pageNo == 1){
						//清楚404页面
						((ReaderEx)context).setPagesByType(pageType, 0);
					}

					int gotoPageType = 6;
					if(pageType < 6){
						gotoPageType = pageType + 1;
					}
					gotoPage(gotoPageType, 1);
					return 0;
				}
				mLoadCode = statusCode;

				// For page type 6 in readType 1, any failure status other than 200 is reported to
				// the host with the status in arg1.
				if(readType == 1
						&& mLoadCode != 0
							&& mLoadCode != 200
								&& pageType == 6){
					ReaderEx reader = (ReaderEx)context;
					Message msg = reader.handler.obtainMessage();
					msg.what = LOAD_BOOK_ERROR;
					msg.arg1 = mLoadCode;
					reader.handler.sendMessage(msg);
				}
				
				return statusCode != 200 ? -1 : -2;
			}else if(stop || surfaceChange){
				bm.recycle();
			}else{
				imgCache.put(pageNo, bm);
			}
		} else {
			// Sleeping when the page is already cached keeps a loader that does not wait from
			// spinning.
			try{
				Thread.sleep(60);
			}catch(InterruptedException e){}
		}
		return 0;
	}
	
	/**
	 * Runs on the draw thread: locks the surface, renders the frame into the off-screen bitmap,
	 * then copies it. Any exception, including a frame bitmap that surfaceChanged has not created
	 * yet, drops that frame, and the finally block posts the canvas only if it was locked.
	 */
	private void drawImgAsync() {
		Canvas c = null;
		try {
			synchronized (holder) {
				c = holder.lockCanvas(null);
				synchronized (bmSurfaceImg) { 
					doDraw(surfaceImgCanvas);
					c.drawBitmap(bmSurfaceImg, 0, 0, null);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}
	}
	
	/**
	 * Clamps the vertical offset. Without a zoom bitmap, portrait pins offsetY to 0, and landscape
	 * allows 0 down to -(imgHeight - sHeight) with 5 px slack: for a 1800 px page on a 600 px
	 * screen, -1203 stays and -1210 snaps to -1200. With a zoom bitmap, the snap happens only
	 * during a scroll and ends it.
	 */
	void computeOffsetY(Canvas canvas){
		if(zoomInBitmap == null){
			int imgWidth = 0;
			int imgHeight = 0;
			if (curBitmap != null) {
				imgWidth = curBitmap.getWidth();
				imgHeight = curBitmap.getHeight();
			}
			
			if(!landscape){
				offsetY = 0;
			}
			
			if(landscape){
				if (offsetY > 5) {
					offsetY = 0;
				}else if (offsetY < 0) {
					if (imgHeight > 0 && imgHeight - sHeight > 0) {
						if (offsetY < -(imgHeight - sHeight + 5)) {
							offsetY = -(imgHeight - sHeight);
						}
					}
				}
			}
			
			
			computePagePdding(sWidth, imgWidth);
		}else{
			if(zoomInBitmap != null){
				int imgWidth = 0;
				int imgHeight = 0;
				if (zoomInBitmap != null) {
					imgWidth = zoomInBitmap.getWidth();
					imgHeight = zoomInBitmap.getHeight();
				}

				if (offsetY > 5) {
					frameRate = frameRateMax;
					offsetY = 0;
				}else if (offsetY < 0) {
					if (imgHeight > 0) {
						if(imgHeight < sHeight){
							if(onScroll){
								offsetY = 0;
								onScroll = false;
							}
						}else if (offsetY < -(imgHeight - sHeight + 5)) {
							frameRate = frameRateMax;
							if(onScroll){
								offsetY = -(imgHeight - sHeight);
								onScroll = false;
							}
						}
					}
				}
				
				computePagePdding(sWidth, imgWidth);
			}
		}
	}
	
	/**
	 * Offsets are updated before anything is drawn because computeOffsetX may turn the page;
	 * getDrawObj then picks bitmaps for the new pos, so the frame never mixes old and new pages.
	 */
	private void doDraw(Canvas canvas) {
		if (holder == null || canvas == null) {
			return;
		}		
		
		if(mState == STATE_SLIP){
			computeOffsetX();
			computeOffsetY(canvas);
		}

	    Paint p = new Paint();
	    p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setDither(true);
		
		drawBackground(canvas, p);
		canvas.setDrawFilter(pfd);
		
		getDrawObj();
		
		switch(mState){
		case STATE_SLIP:
			drawCurPage(canvas, p);
			drawNextPage(canvas, p);
			drawPrevPage(canvas, p);
			break;
		}
	}
	
	/**
	 * Takes this frame's bitmaps from the cache and centres the current page: a 700 px page on a
	 * 1080 px screen gives paddingLeft 190.
	 */
	private void getDrawObj() {
		if (stop) {
			curBitmap = null;
			nextBitmap = null;
			prevBitmap = null;
		} else {
			curBitmap = imgCache.get(pos);
	
			if(clearCache){
				curBitmap = null;
			}
			if (curBitmap != null) {
				int imgWidth = curBitmap.getWidth();
				mImgWidth = imgWidth;
				paddingLeft = (sWidth - imgWidth) / 2;	
			}

			nextBitmap = imgCache.get(pos + 1);
			if(clearCache){
				nextBitmap = null;
			}
			prevBitmap = imgCache.get(pos - 1);
			if(clearCache){
				prevBitmap = null;
			}
		}
	}
	
	/**
	 * The opaque fill erases the previous frame, since the same off-screen bitmap is reused.
	 */
	private void drawBackground(Canvas canvas, Paint p ) {
		canvas.drawColor(Color.argb(255, 189, 146, 100));
	}
	
	/**
	 * Posts message 1 to the note container only when the position changed. The obj is a list
	 * holding the PointF, the zoom value, and the image width and height, in that order.
	 */
	private void sendImgPosition(int imgX, int imgY, float mZoomValue, 
			float imgWidth, float imgHeight){
		if(preX != imgX || preY != imgY){
			preX = imgX;
			preY = imgY;
			Message msgXY = mNoteContainer.mHandler.obtainMessage();
			msgXY.what = 1;
			PointF point = new PointF((float)imgX,(float)imgY);
			ArrayList<Object> aList = new ArrayList<Object>();
			aList.add(point);
			aList.add(mZoomValue);
			aList.add(imgWidth);
			aList.add(imgHeight);
			msgXY.obj = aList;
			msgXY.sendToTarget();
		}
	}
	
	/**
	 * Reports where the page's top-left corner is on screen. While zooming live, the corner is
	 * mapped through the scale: with no earlier zoom, a 1080 px screen, focus 540, zoom 1.2,
	 * canvasZoomWidth 1296 and paddingZoom 228, X is 648 - 540 = 108 and cx is 228 - 108 = 120.
	 * That matches 540 + (190 - 540) * 1.2. For showType 0 without zoom, the unscaled size is
	 * sent.
	 */
	private void dealZoomOutPos(int imgX, int imgY, Bitmap imgBitmap, int showType){
		float imgWidth = 0f;
		float imgHeight = 0f;
		
		float mc1 = mZoomValue;
		float ci = 0;
		float cii = 0;
		int cx = imgX;
		int cy = imgY;
		//计算图片左上角X坐标
		float canvasX = 0;
		//计算图片左上角Y坐标
		float canvasY = 0;
		
		if(zooming){
			canvasX = mPX;
			canvasY = mPY;
			
			if(mPreLeft != 10000 && mPreTop != 10000){
				canvasX = mPX - mPreLeft;
				canvasY = mPY - mPreTop;
			}

			int imgCanvasZoomWidth = canvasZoomWidth;
			int imgCanvasZoomHeight = canvasZoomHeight; 
			int sW = sWidth;
			int sH = sHeight;
			
			if(mPreCanvasZoomWidth > 0 && mPreCanvasZoomHeight > 0){
				sW = mPreCanvasZoomWidth;
				sH = mPreCanvasZoomHeight;
			}

			ci = canvasX / sW;
			cii = imgCanvasZoomWidth * ci;
			int X = (int)(cii - mPX);
			cx = -(X - paddingZoom);
							
			ci = canvasY / sH;
			cii = imgCanvasZoomHeight * ci;
			int Y = (int)(cii - mPY);
			cy = -Y;
		}

		imgWidth = imgBitmap.getWidth() * mc1;
		imgHeight = imgBitmap.getHeight() * mc1;
		if(showType == 0 && !zooming){
			imgWidth = imgBitmap.getWidth();
			imgHeight = imgBitmap.getHeight();
		}

		sendImgPosition(cx, cy, mc1, imgWidth, imgHeight);
	}
	
	/**
	 * Uses the same mapping as dealZoomOutPos, but the zoom bitmap is already drawn at its zoomed
	 * size, so its size is scaled only while a further live zoom is in progress.
	 */
	private void dealZoomInPos(int imgX, int imgY, Bitmap imgBitmap){
		float imgWidth = 0f;
		float imgHeight = 0f;
		float mc1 = mZoomValue;
		float ci = 0;
		float cii = 0;
		int cx = imgX;
		int cy = imgY;
		//计算图片左上角X坐标
		float canvasX = 0;
		//计算图片左上角Y坐标
		float canvasY = 0;
		
		imgWidth = imgBitmap.getWidth();
		imgHeight = imgBitmap.getHeight();

		if(zooming){
			canvasX = mPX;
			canvasY = mPY;
			
			if(mPreLeft != 10000 && mPreTop != 10000){
				canvasX = mPX - mPreLeft;
				canvasY = mPY - mPreTop;
			}
			
			int imgCanvasZoomWidth = canvasZoomWidth;
			int imgCanvasZoomHeight = canvasZoomHeight;
			int sW = sWidth;
			int sH = sHeight;
			
			if(mPreCanvasZoomWidth > 0 && mPreCanvasZoomHeight > 0){
				sW = mPreCanvasZoomWidth;
				sH = mPreCanvasZoomHeight;
			}

			ci = canvasX / sW;
			cii = imgCanvasZoomWidth * ci;
			int X = (int)(cii - mPX);
			cx = -(X - paddingZoom);
							
			ci = canvasY / sH;
			cii = imgCanvasZoomHeight * ci;
			int Y = (int)(cii - mPY);
			cy = -Y;
			
			imgWidth = imgBitmap.getWidth() * mc1;
			imgHeight = imgBitmap.getHeight() * mc1;
		}
		
		sendImgPosition(cx, cy, mc1, imgWidth, imgHeight);
	}
	
	/**
	 * The zoom bitmap is drawn whenever it exists and is not marked for clearing. Otherwise a
	 * cleared zoom bitmap is recycled, the earlier-zoom references return to their sentinels, and
	 * the plain page is drawn centred when at rest. With no current page, a placeholder and the
	 * loading bar are shown instead.
	 */
	private void drawCurPage(Canvas canvas, Paint p) {
		int imgX = offsetX;
		int imgY = offsetY;
		if (curBitmap != null && offsetX <= slideWidth ) {
			canvas.save();
			if(zooming){
				canvas.scale(mZoomValue, mZoomValue, mPX, mPY);
				computeInZooming(canvas);
			}
			if(!clearZoom && zoomInBitmap != null){
				computeAfterZoomLoaded();
				
				imgX = offsetX;
				imgY = offsetY;
				//缩小时
				if(mZoomValue < 1){
					dealZoomOutPos(imgX, imgY, zoomInBitmap, 1);
				}
				//放大时
				else{
					dealZoomInPos(imgX, imgY, zoomInBitmap);
				}
				hideLoadingBar();
				
				// The unpadded left edge and top become the reference point for mapping the next
				// zoom focus.
				mPreLeft = imgX - paddingZoom;
				mPreTop = imgY;
				canvas.drawBitmap(zoomInBitmap, imgX, imgY, p);
				drawShadow(canvas, p, zoomInBitmap, imgX, imgY);
			}else{
				if(clearZoom && zoomInBitmap != null && !zoomInBitmap.isRecycled()){
					zoomInBitmap.recycle();
					zoomInBitmap = null;
				}
				if(offsetX == 0){
					imgX = paddingLeft;
				}
				zoomImgLoaded = false;
				mPreLeft = 10000;
				mPreTop = 10000;
				mPreCanvasZoomWidth = 0;
				mPreCanvasZoomHeight = 0;
				mPrePaddingLeft = 10000;
				dealZoomOutPos(imgX, imgY, curBitmap, 0);
				hideLoadingBar();
				canvas.drawBitmap(curBitmap, imgX, imgY, p);
				
				int bWidth = curBitmap.getWidth();
				int bHeight = curBitmap.getHeight();
				// A short page is filled below with the default image: on a 1200 px screen, a 1000
				// px page gets a 200 px strip.
				if(bHeight < sHeight){
					Rect rectDst = new Rect();
					rectDst.left = imgX;
					rectDst.top = imgY + bHeight;
					rectDst.right = rectDst.left + bWidth;
					rectDst.bottom = rectDst.top + (sHeight - bHeight);
					canvas.drawBitmap(defaultBitmap, null, rectDst, p);
				}
				drawShadow(canvas, p, curBitmap, imgX, imgY);
			}
			canvas.restore();
		}
		
		if (curBitmap == null && defaultBitmap != null) {
			if(offsetX == 0){
				imgX = paddingLeft;
			}
			showLoadingBar();
			drawDefault(canvas, p, 0);
		}	
	}
	
	/**
	 * Runs once after loadZoomBitmap delivers. Offsets are set so the sharp bitmap lands where the
	 * scaled preview was, using the same focus mapping as dealZoomOutPos. The canvas size and
	 * padding are stored as the base for the next zoom step, and paddingZoom centres the new
	 * bitmap within the scaled canvas.
	 */
	private void computeAfterZoomLoaded(){
		//大图加载完毕后,重新计算x,y坐标..
		if(zoomImgLoaded){
			float canvasX = mPX;
			float canvasY = mPY;
			
			if(mPreLeft != 10000 && mPreTop != 10000){
				canvasX = mPX - mPreLeft;
				canvasY = mPY - mPreTop;
			}
			
			int imgCanvasZoomWidth = canvasZoomWidth;
			int imgCanvasZoomHeight = canvasZoomHeight;
			
			int sW = cWidth;
			int sH = cHeight;
			
			if(mPreCanvasZoomWidth > 0 && mPreCanvasZoomHeight > 0){
				sW = mPreCanvasZoomWidth;
				sH = mPreCanvasZoomHeight;
			}
			
			paddingZoom = (canvasZoomWidth - zoomInBitmap.getWidth()) / 2;
			
			float ci = canvasX / sW;
			float cii = imgCanvasZoomWidth * ci;
			int X = (int)(cii - mPX);
			offsetX = -(X - paddingZoom);
			
			ci = canvasY / sH;
			cii = imgCanvasZoomHeight * ci;		
			int Y = (int)(cii - mPY);
			
			mPreCanvasZoomWidth = canvasZoomWidth;
			mPreCanvasZoomHeight = canvasZoomHeight;
			mPrePaddingLeft = paddingZoom;
			offsetY = -Y;
			
			zoomImgLoaded = false;
		}
	}
		
	/**
	 * Scales the reference canvas and padding by the zoom: a 1080 px canvas and 190 px padding at
	 * 1.2 give 1296 and 228. After a zoom bitmap loads, the reference is its canvas, not the
	 * screen.
	 */
	private void computeInZooming(Canvas canvas){
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		if(mPreCanvasZoomWidth > 0 && mPreCanvasZoomHeight > 0){
			canvasWidth = mPreCanvasZoomWidth;
			canvasHeight = mPreCanvasZoomHeight;
		}
		int pLeft = paddingLeft;

		if(mPrePaddingLeft != 10000){
			pLeft = mPrePaddingLeft;
		}

		canvasZoomWidth = (int)(canvasWidth * mZoomValue);
		canvasZoomHeight = (int)(canvasHeight * mZoomValue);
		paddingZoom = (int)(pLeft * mZoomValue);
	}
	
	/**
	 * Places the placeholder: position 1 sits right of the current page, -1 left of it, and 0 in
	 * place of it. When no page width is known yet, it uses 25 px margins.
	 */
	private void drawDefault(Canvas canvas, Paint p, int position) {
		int left;
		int right;
		if (position == 1) {
			if(mImgWidth > 0){
				int sw = sWidth;
				if(zoomInBitmap != null){
					sw = zoomInBitmap.getWidth();
				}

				left = offsetX + sw + pagePadding;
				right = left + mImgWidth; 
			}else{
				left = sWidth + 25;
				right = sWidth * 2 - 25;
			}	
		} else if(position == -1) {
			if(mImgWidth > 0){
				left = -sWidth  + offsetX - pagePadding;
				right = left + mImgWidth; 
			}else{
				left = -sWidth + 25;
				right = sWidth * 2 - left;
			}	
		} else {
			if(mImgWidth > 0){
				if(onFling || onScroll){
					left = offsetX;
				}else{
					left = (sWidth - mImgWidth) / 2;
				}
				right = left + mImgWidth; 
			}else{
				if(onFling || onScroll){
					left = offsetX;
				}else{
					left = 25;
				}
				right = sWidth - left; 
			}
		}

		Rect rectDst = new Rect();
		rectDst.left = left;
		rectDst.top = 0;
		rectDst.right = right;  
		rectDst.bottom = sHeight; 
		canvas.drawBitmap(defaultBitmap, null, rectDst, p);
		drawShadow(canvas, p, rectDst.width(), rectDst.height(), rectDst.left, rectDst.top);
	}
	
	/**
	 * Puts the left shadow just outside the left edge and the right shadow just outside the right
	 * edge, each stretched to its own bitmap width.
	 */
	private void drawShadow(Canvas canvas, Paint p, int imgWidth, int imgHeight, int offsetX, int offsetY) {
		if (leftShadowBitmap != null) {
			int imgW = leftShadowBitmap.getWidth();
			Rect rectDst = new Rect();
			rectDst.left = offsetX - imgW;
			rectDst.top = offsetY;
			rectDst.right = offsetX;  
			rectDst.bottom = imgHeight; 
			canvas.drawBitmap(leftShadowBitmap, null, rectDst, p);
		}
		if (rightShadowBitmap != null) {
			int imgW = rightShadowBitmap.getWidth();
			Rect rectDst = new Rect();
			rectDst.left = offsetX + imgWidth;
			rectDst.top = offsetY;
			rectDst.right = rectDst.left + imgW;  
			rectDst.bottom = imgHeight; 
			canvas.drawBitmap(rightShadowBitmap, null, rectDst, p);
		}
	}
	
	/**
	 * The shadow height is at least the screen height, so a short page still gets full-height
	 * shadows beside it.
	 */
	private void drawShadow(Canvas canvas, Paint p, Bitmap imgBitmap, int offsetX, int offsetY) {
		int imgHeight = imgBitmap.getHeight();
		if(imgHeight < sHeight){
			imgHeight = sHeight;
		}
		
		if (leftShadowBitmap != null) {
			int imgW = leftShadowBitmap.getWidth();
			Rect rectDst = new Rect();
			rectDst.left = offsetX - imgW;
			rectDst.top = offsetY;
			rectDst.right = offsetX;  

			rectDst.bottom = imgHeight; 
			canvas.drawBitmap(leftShadowBitmap, null, rectDst, p);
		}
		if (rightShadowBitmap != null) {
			int imgW = rightShadowBitmap.getWidth();
			Rect rectDst = new Rect();
			rectDst.left = offsetX + imgBitmap.getWidth();
			rectDst.top = offsetY;
			rectDst.right = rectDst.left + imgW;  

			rectDst.bottom = imgHeight; 
			canvas.drawBitmap(rightShadowBitmap, null, rectDst, p);
		}
	}

	/**
	 * Draws only while dragged left and a next page exists, one column to the right. With offsetX
	 * -300, sWidth 1080 and pagePadding 200, the page starts at x = 980. A zoom bitmap's width
	 * replaces the column width so the next page sits past the zoomed page.
	 */
	private void drawNextPage(Canvas canvas, Paint p) {
		if (offsetX < 0 && pos < endPage) {
	        if (nextBitmap != null) {
				int imgWidth = nextBitmap.getWidth();
				int w = (imgWidth > sWidth)?imgWidth:sWidth;
				int h = offsetY;
				
				if(zoomInBitmap != null){
					h = 0;
					w = zoomInBitmap.getWidth();
				}
				
				int left = offsetX + w + pagePadding;
				canvas.drawBitmap(nextBitmap, left, h, p);
				int bWidth = nextBitmap.getWidth();
				int bHeight = nextBitmap.getHeight();
				
				if(bHeight < sHeight){
					Rect rectDst = new Rect();
					rectDst.left = left;
					rectDst.top = h + bHeight;
					rectDst.right = rectDst.left + bWidth;
					rectDst.bottom = rectDst.top + (sHeight - bHeight);
					canvas.drawBitmap(defaultBitmap, null, rectDst, p);
				}
				drawShadow(canvas, p, nextBitmap, left, h);
	        } else if (defaultBitmap != null) {
	        	drawDefault(canvas, p, 1);
	        }
		}
	}
	
	/**
	 * Mirrors drawNextPage on the left: with offsetX 300, sWidth 1080 and pagePadding 200, the
	 * previous page starts at x = -980.
	 */
	private void drawPrevPage(Canvas canvas, Paint p) {
		if (offsetX > 0 && pos > startPage) {
			if (prevBitmap != null) {
				int imgWidth = prevBitmap.getWidth();
				int w = (imgWidth > sWidth)?imgWidth:sWidth;
				int h = offsetY;
				
				if(zoomInBitmap != null){
					h = 0;
				}
				
				int left = -w + offsetX - pagePadding;
				canvas.drawBitmap(prevBitmap, left, h, p);
				int bWidth = prevBitmap.getWidth();
				int bHeight = prevBitmap.getHeight();
				
				if(bHeight < sHeight){
					Rect rectDst = new Rect();
					rectDst.left = left;
					rectDst.top = h + bHeight;
					rectDst.right = rectDst.left + bWidth;
					rectDst.bottom = rectDst.top + (sHeight - bHeight);
					canvas.drawBitmap(defaultBitmap, null, rectDst, p);
				}
				drawShadow(canvas, p, prevBitmap, left, h);
			} else if(pos > startPage && defaultBitmap != null){
				drawDefault(canvas, p, -1);
			}
		}
	}
	
	/**
	 * Advances animations by one step per frame. A fling moves rate px each frame and turns the
	 * page once offsetX passes sWidth (previous) or when offsetX - rate < -sWidth + paddingLeft
	 * (next): with rate 100, sWidth 1080 and padding 190, that happens below -890. A released drag
	 * past half the width finishes the turn, and a shorter one springs back to paddingLeft. When
	 * zoomed or in landscape, release just ends the scroll.
	 */
	private void computeOffsetX() {
		int rate = fRate;
		if(onSingleTapConfirmed){
			rate = tRate;
		}
		if (onFling) {
			if (tapPos < 0) {
				int xValue = offsetX + rate;
				if (xValue > sWidth) {
					offsetX = paddingLeft;
					offsetY = 0;
					onFling = false;
					onSingleTapConfirmed = false;
					prePage();
					setSeekBar();
				} else {
					offsetX = xValue;
				}
			} else if (tapPos > 0) {
				if (offsetX - rate < -sWidth + paddingLeft) {
					offsetX = paddingLeft;
					offsetY = 0;
					onFling = false;
					onSingleTapConfirmed = false;
					nextPage();
					setSeekBar();
				} else {
					offsetX -= rate;
				}
			}
		} else if (onScroll) {
			if(mInputProcessor.isTouchUp()){
				if(zoomInBitmap != null || landscape){
					onScroll = false;
				}else{
					if (offsetX > 0) {
						if (offsetX > sWidth / 2) {
							offsetX += rate;
							if (offsetX > sWidth) {
								offsetX = 0;
								offsetY = 0;
								onScroll = false;
								prePage();
								setSeekBar();
							}
						} else {
							int xValue = offsetX - rate;
							if (xValue < paddingLeft) {
								offsetX = paddingLeft;
								onScroll = false;
							} else {
								offsetX = xValue;
							}
						}
					} else if (offsetX < 0) {
						if (offsetX < -(sWidth / 2)) {
							if (offsetX - rate < -sWidth + paddingLeft) {
								offsetX = 0;
								offsetY = 0;
								onScroll = false;
								nextPage();
								setSeekBar();
							} else {
								offsetX -= rate;
							}
						} else {
							int xValue = offsetX + rate;
							if (xValue > paddingLeft) {
								offsetX = paddingLeft;
								onScroll = false;
							} else {
								offsetX = xValue;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Ignored while a zoom bitmap is being built. Both sign branches add the distance to the
	 * offset. Vertical movement is applied only when zoomed or in landscape, where pages can be
	 * taller than the screen.
	 */
	public void handleScroll(int distanceX, int distanceY) {
		if(loadingZoomBitmap){
			return;
		}
		
		if(mState == STATE_SLIP){
			if(zoomInBitmap == null && !landscape){
				dealX(distanceX, distanceY);
			}else{
				dealX(distanceX, distanceY);
				
				if (distanceY > 0) {
					offsetY -= -(distanceY);
					onScroll = true;
				} else {
					offsetY += distanceY;
					onScroll = true;
				}
			}
		}
	}
	
	/**
	 * The horizontal offset moves only when the gesture is more horizontal than vertical, so
	 * vertical scrolling does not slide pages sideways.
	 */
	private void dealX(int distanceX, int distanceY){
		int rX = Math.abs(distanceX);
		int dY = Math.abs(distanceY);
		if (dY < rX) {
			if (distanceX > 0) {
				onScroll = true;
				offsetX -= -(distanceX);
			} else {
				onScroll = true;
				offsetX += distanceX;
			}
		}
	}
	
	/**
	 * The decision uses the drag distance, not the velocity, with a 40 px threshold. When a zoom
	 * bitmap is wider than the screen, a fling inside its slack only pans: with a 1500 px bitmap
	 * on a 1080 px screen, space is 420 and a third of the width is 360, so a left fling turns the
	 * page only at offsetX <= -780. Below the threshold, tapPos 0 and onScroll make computeOffsetX
	 * spring back.
	 */
	public void onFling(int velocityX) {
		if(loadingZoomBitmap){
			return;
		}
		
		if(mState == STATE_SLIP){
			int sw = 0;
			if(zoomInBitmap != null){
				sw = zoomInBitmap.getWidth();
			}

			int space = sw - sWidth;
			onScroll = false;
			int leftSapce = sWidth / 3;
			
			int xRate = 40;
			if (offsetX >= xRate) {
				if(space > 0 && offsetX < leftSapce){
					
				}else{
					onFling = true;
					tapPos = -1;

					if(pos == 1){
						mZoomValue = 1.0f;
					}else{
						mZoomValue = 1.0f;
					}
				}
			} else if (offsetX <= -xRate) {
				if(space > 0 && offsetX > -(space + leftSapce)){
					
				}else{
					onFling = true;
					tapPos = 1;

					if(pos == endPage){
						mZoomValue = 1.0f;
						Toast.makeText(context, context.getString(R.string.read_tip_endpage), Toast.LENGTH_SHORT).show();
					}else{
						mZoomValue = 1.0f;
					}
				}
			} else {
				tapPos = 0;
				onScroll = true;
			}
		}
	}
	
	/**
	 * The screen is split into quarters: (1080 / 4) * 3 = 810, so x > 810 turns forward, x < 270
	 * turns back, and the middle asks the host to show the toolbar. The last page of type 6 gets a
	 * toast, and page 1 of type 1 does not turn back.
	 */
	public void onSingleTapConfirmed(MotionEvent me) {			
		if(mState == STATE_SLIP){
			if(me.getX() > (sWidth / 4) * 3){
				if(pagetype == 6 && pos == endPage){
					mZoomValue = 1.0f;
					Toast.makeText(context, context.getString(R.string.read_tip_endpage), Toast.LENGTH_SHORT).show();
				}else{
					mZoomValue = 1.0f;
					tapPos = 1;
					onFling = true;
					onSingleTapConfirmed = true;
				}
			}else if(me.getX() < (sWidth / 4)){
				if(pagetype == 1 && pos == 1){
					mZoomValue = 1.0f;
				}else{
					mZoomValue = 1.0f;
					tapPos = -1;
					onFling = true;
					onSingleTapConfirmed = true;
				}
			}else{
				tapPos = 0;
				ReaderEx reader = (ReaderEx)context;
				Message msg = reader.handler.obtainMessage();
				msg.what = VIEW_TOOL_BAR;
				reader.handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Pinch zoom in 0.02 steps per event. Zooming in is refused once the scaled width would pass
	 * maxWidth, which is 1500 by default, the image's maxWidth minus 20 for book types 50 and 1,
	 * or 1300 in landscape for types 2, 51 and 100. A 700 px page stops at 2.14, because 2.16
	 * gives 1512. Zooming out of a live zoom clears it at 1.0. Out of a loaded zoom bitmap, it
	 * restarts from at most 1.0 and clears once the bitmap would be narrower than the page.
	 */
	public boolean onScale(Context con, float span, float focusX, float focusY) {
		if(bookType == 101 || bookType == 102
				|| loadingZoomBitmap){
			return true;
		}
		
		preX = -1;
		preY = -1;
	    if(span > 1){
	    	int maxWidth = 1500;
	    	if(mImgWidth <= 0 && curBitmap != null){
	    		mImgWidth = curBitmap.getWidth();
	    	}
			float zoomValue = mZoomValue+0.02f;
			int sw = mImgWidth;
			if(zoomInBitmap != null){
				sw = zoomInBitmap.getWidth();
			}

			float mc1 = (float)sw * zoomValue;
			int imgCanvasZoomWidth = (int)mc1;
			if(bookType == 50 || bookType == 1){
				PageInfo pi = bmManager.getImgInfo(pagetype, pos);
				if(pi != null && pi.maxWidth > 0 && pi.maxWidth < maxWidth){
					maxWidth = pi.maxWidth - 20;
				}
			}
			
			if(landscape && (bookType == 2 
					|| bookType == 51 
						|| bookType == 100)){
				maxWidth = 1300;
			}
			
			if(imgCanvasZoomWidth <= maxWidth){
				mZoomValue = zoomValue;
				mPX = focusX;
				mPY = focusY;
				
				zooming = true;	
				zoomStatus = true;
				
				needLoad = true;
				notifyImgPageThread();
			}else{
				if(mZoomValue == 1.0f){
					zoomStatus = false;
				}
			}
	    } else if(span < 1){
	    	
	    	onScroll = false;
	    	
	    	if(zoomStatus){
	    		mZoomValue -= 0.02f;
	    		if(mZoomValue <= 1.0f){
		    		clearZoomBitmap();
		    		zoomStatus = false;
	    			zooming = false;
	    			offsetY = 0;
		    	}
	    	}else{
	    		zoomStatus = false;
				if(zoomInBitmap == null){
			        zooming = false;
			        offsetX = 0;
			        offsetY = 0;
				}else{
					if(mZoomValue > 1.0f){
						mZoomValue = 1.0f;
					}
					
			    	mPX = focusX;
			    	mPY = focusY;
			    	
			    	float zoomValue = mZoomValue - 0.02f;
			        int sw = zoomInBitmap.getWidth();
					float mc1 = (float)sw * zoomValue;
					int imgCanvasZoomWidth = (int)mc1;
					
					if(imgCanvasZoomWidth < mImgWidth){
						clearZoomBitmap();
				        zooming = false;
				        offsetX = 0;   
				        offsetY = 0;
					}else{
						mZoomValue = zoomValue;
						zooming = true;
					}
				}
	    	}
	    }
	    return true;
	  }
	
	/**
	 * Zoom-control steps of 0.2 around the screen centre. Zooming out of a 1400 px zoom bitmap
	 * over a 700 px page goes 1.0, 0.8 (1120 px), 0.6 (840 px), then clears at 0.4 because it is
	 * below 0.5.
	 */
	public boolean onScale(int span) {
		//放大
		if(span == 1){
			mPX = sWidth / 2;
			mPY = sHeight / 2;
			mZoomValue += 0.2f;
			zooming = true;
			zoomCtrl = true;
			zoomStatus = true;
			
			needLoad = true;
			notifyImgPageThread();
		}
		//缩小
		else if(span == -1){
			zoomStatus = false;
			if(zoomInBitmap != null){
				if(mZoomValue > 1.0f){
					mZoomValue = 1.0f;
				}
				
		    	mPX = sWidth / 2;
		    	mPY = sHeight / 2;
		    	
		    	mZoomValue -= 0.2f;
		        int sw = zoomInBitmap.getWidth();
				float mc1 = (float)sw * mZoomValue;
				int imgCanvasZoomWidth = (int)mc1;
				
				if(mZoomValue < 0.5f || imgCanvasZoomWidth < mImgWidth){
					clearZoomBitmap();
			        zooming = false;
			        offsetX = 0;          
				}else{
					zooming = true;
				}
			}
		}
	    return true;
	}
		  
	/**
	 * firstOpenBook stops the surfaceChanged that follows creation from being treated as a resize.
	 * The initial padding assumes a 700 px page: (1080 - 700) / 2 = 190. Drawables are decoded
	 * only if no setter supplied them, and each thread is started only if it is not already
	 * running.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		firstOpenBook=true;
		stop = false;
		sWidth = getWidth();
		sHeight = getHeight();
		preX = -1;
		preY = -1;

		bmManager.updateScreenInfo(sWidth, sHeight);
		
		paddingLeft = (sWidth - defaultImgWidth) / 2;
		cWidth = sWidth;
		cHeight = sHeight;

		endPage = getEndPage();
		startPage = bmManager.getStartPage();
		
		setSeekBar();

		if (mState == STATE_FLIP) {
			ReaderEx reader = (ReaderEx)context;
			Message msg = reader.handler.obtainMessage();
			msg.what = VIEW_TOOL_BAR;
			msg.arg1 = GET_BOOKINFO;
			msg.arg2 = 0;
			reader.handler.sendMessage(msg);
		}
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.reader_bg);
		}
		
		if (leftShadowBitmap == null) {
			leftShadowBitmap = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.read_view_left_shadow);
		}
		
		if (rightShadowBitmap == null) {
			rightShadowBitmap = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.read_view_right_shadow);
		}
		
		if (sImgPageThread == null) {
			sImgPageThread = new ImgPageThread();
			sImgPageThread.start();
		}
		if (sImgDrawThread == null) {
			sImgDrawThread = new ImgDrawThread();
			sImgDrawThread.start();
		}
	}
	
	/**
	 * The off-screen frame is rebuilt at the new size in RGB_565, which has no alpha, and
	 * orientation follows width > height. Cached pages and the zoom bitmap no longer fit, so they
	 * are cleared and the loader is woken to reload.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(firstOpenBook){
			surfaceChange = false;
			firstOpenBook=false;
		}else{
			surfaceChange = true;
		}
		
		preX = -1;
		preY = -1;

		sWidth = width;
		sHeight = height;
		mImgWidth = 0;
		cWidth = sWidth;
		cHeight = sHeight;
		bmSurfaceImg = Bitmap.createBitmap(cWidth, cHeight, Bitmap.Config.RGB_565);
		surfaceImgCanvas = new Canvas(bmSurfaceImg);
		
		if (sWidth > sHeight) {
			landscape = true;
		} else {
			landscape = false;
		}
		bmManager.updateScreenInfo(width, height);
		
		offsetX = 0;
		offsetY = 0;
		
		clearZoomBitmap();
		clearAllCache();
		
		needLoad = true;
		notifyImgPageThread();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Both threads are stopped and joined before any bitmaps are recycled, so neither thread
		// touches a recycled bitmap. The loader is notified after it is told to finish so it does
		// not stay blocked in wait.
		sImgDrawThread.finish();
		sImgPageThread.finish();
		notifyImgPageThread();
		
		// An interrupt ends the join loop after logging instead of retrying.
		boolean retry = true;

		while (retry) {
			try {
				sImgDrawThread.join();
				sImgPageThread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
				retry = false;
				Log.d(TAG, "retry e");
			}
		}
		sImgDrawThread = null;
		sImgPageThread = null;
		
		if(zoomInBitmap != null && !zoomInBitmap.isRecycled()){
			zoomInBitmap.recycle();
			zoomInBitmap = null;
		}
		
		// With stop set, clearAllCache and the recycling below may free bitmaps that were still
		// referenced by the last frame.
		stop = true;

		try{
			Thread.sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		
		clearAllCache();
		defaultBitmap = null;
		leftShadowBitmap = null;
		rightShadowBitmap = null;
		
		if(curBitmap != null && !curBitmap.isRecycled()){
			curBitmap.recycle();
			curBitmap = null;
		}

		if(prevBitmap != null && !prevBitmap.isRecycled()){
			prevBitmap.recycle();
			prevBitmap = null;
		}
		if(nextBitmap != null && !nextBitmap.isRecycled()){
			nextBitmap.recycle();
			nextBitmap = null;
		}
		if(bmSurfaceImg != null && !bmSurfaceImg.isRecycled()){
			bmSurfaceImg.recycle();
			bmSurfaceImg = null;
		}
		System.gc();
	}
	
	/**
	 * The draw loop sleeps 10 ms between frames; any exception from drawing or sleeping ends the
	 * thread quietly.
	 */
	private final class ImgDrawThread extends Thread {
		private boolean running = true;
		
		public ImgDrawThread() {
			super("ImgDraw");
		}
		
		public void run() {
			try {
				while (running) {
					drawImg();
					Thread.sleep(10);
				}
			} catch (Exception e) {}
		}
		
		private void drawImg() {
			drawImgAsync();
		}
		
		private void finish() {
			running = false;
		}
	}
	
	/**
	 * Only page type 6 blocks in wait until pos changes or needLoad is set. Other types loop
	 * without waiting, paced by the sleeps in loadImgAsync and loadBitmap. A RuntimeException in a
	 * pass is logged and the loop continues, while any other exception, such as an interrupt
	 * during wait, ends the thread.
	 */
	private final class ImgPageThread extends Thread {
		private volatile boolean running = true;
		
		public ImgPageThread() {
			super("ImgLoad");
		}
		
		public void run() {
			try {
				while (running) {
					if(pageTypeChanged){
						clearAllCache();
						pageTypeChanged = false;
					}
					
					if(pagetype == 6){
						synchronized (sImgPageThread) {
							while (mPrePos == pos && !needLoad){
								sImgPageThread.wait();
							}
						}
						
						mPrePos = pos;
					}else{
						mPrePos = 0;
					}
					
					try {
						loadImg();
					} catch (RuntimeException e) {
						Log.e(TAG, "loadImg", e);
					}
				}
			} catch (Exception e) {}
		}
		
		private void loadImg() {
			loadImgAsync();
		}
		
		private void finish() {
			running = false;
		}
	}
	
	/**
	 * The gap is half the width difference plus 10: a 700 px page on 1080 px gives 200, and a 1500
	 * px image on 1080 px gives 220.
	 */
	void computePagePdding(int sWidth, int imgWidth) {
		if (imgWidth <= sWidth) {
			pagePadding = (sWidth - imgWidth) / 2 + 10;
		} else {
			pagePadding = (imgWidth - sWidth) / 2 + 10;
		}
	}
	
	/**
	 * A successful decode also updates the centring padding, the page gap and slideWidth from the
	 * page width. Exceptions return null, and an OutOfMemoryError first frees the neighbours
	 * through handleLowMemory.
	 */
	private Bitmap getBitmap(PageInfo pi) {
		Bitmap bitmap = null;
		try {
			bitmap = bmManager.getBitmap(pi);
			if (bitmap == null){
				bitmap = null;
			} else {
				int imgWidth = bitmap.getWidth();
				paddingLeft = (sWidth - imgWidth) / 2;
				computePagePdding(sWidth, imgWidth);
				slideWidth = bmManager.getCount() * imgWidth + 32;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			Log.i(TAG, "getBitmap outofmemory2");
			handleLowMemory();
		}

		return bitmap;
	}
	
	/**
	 * On OutOfMemoryError, the neighbours are freed and every zoom flag is reset with the scale at
	 * 1.0, so the view falls back to the plain page.
	 */
	private Bitmap getZoomBitmap(PageInfo pi, int cWidth, int cHeight) {
		Bitmap bitmap = null;
		try {
			bitmap = bmManager.getZoomBitmap(pi, cWidth, cHeight);
			if (bitmap == null){
				bitmap = null;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError eMem) {
			eMem.printStackTrace();
			Log.i(TAG, "outofmemory getZoomBitmap");
		    handleLowMemory();
		    clearZoom = false;
			zooming = false;
			zoomStatus = false;
			zoomImgLoaded = false;
			zoomCtrl = false;
			loadingZoomBitmap = false;
			mZoomValue = 1.0f;
		}

		return bitmap;
	}
	
	private void setZoomInfo() {
		bmManager.setZoomInfo(sWidth, sHeight);
	}
	
	private void setZoomInfo(int cw, int ch) {
		bmManager.setZoomInfo(cw, ch);
	}
	
	/**
	 * Returns the centred part of the bitmap that has the view's aspect ratio. For a 1000x1000
	 * bitmap and a 1080x1920 view, the aspect is about 1.78, the needed height of 1778 exceeds
	 * 1000, and the width is cut to about 562, giving (218, 0, 781, 1000).
	 */
	private Rect getRectToFitBitmap(int bitmapWidth, int bitmapHeight, int width, int height) {
		Rect rect = new Rect();
		float viewAspect = (float)height / width;
		float newWidth = bitmapWidth * viewAspect;
				
		if (bitmapHeight < newWidth){
			newWidth = bitmapHeight / viewAspect;
			rect.set((int)(bitmapWidth / 2 - newWidth / 2), 0, 
					(int)(bitmapWidth / 2 + newWidth / 2), bitmapHeight);
		}else{
			float newHeight = bitmapWidth * viewAspect;
			rect.set(0, (int)(bitmapHeight / 2 - newHeight / 2), bitmapWidth, 
					(int)(bitmapHeight / 2 + newHeight / 2));
		}
		return rect;
	}
	
	private int getEndPage() {
		return bmManager.getCount();
	}
	
	public void setBitmapManager(BitmapManager bm) {
		bmManager = bm;
	}
	
	/**
	 * Returns 1 while vertical scrolling is possible, that is with a zoom bitmap or in landscape,
	 * else 0.
	 */
	public int getZoomState(){
		if(zoomInBitmap != null || landscape){
			return 1;
		}else{
			return 0;
		}
	}
	
	public boolean isZooming() {
		return zooming;
	}
	
	/**
	 * Book types 51 and 2 map the view position to a number through bmManager; other types use pos
	 * directly.
	 */
	public int getNumberInFile(){
		if(bookType == 51 || bookType == 2){
			return bmManager.getNumberInFile(pagetype, pos);
		}
		
		return pos;
	}
	
	public boolean isScrolling() {
		return (onFling || onScroll || zooming);
	}
	
	/**
	 * Adds a page from outside the loader. It busy-waits while clearCache is set, centres on the
	 * page width, and fixes slideWidth only the first time.
	 */
	public void setBitmap(int pageType, int pageNo, Bitmap bm) {
		if (bm == null){
			return;
		}
		try {
			while (clearCache) {
				Log.d(TAG, "wait clearCache");
			}
			
			int imgWidth = bm.getWidth();
			paddingLeft = (sWidth - imgWidth) / 2;
			if (slideWidth == 0) {
				slideWidth = bmManager.getCount() * imgWidth + 32;
			}
			imgCache.put(pageNo, bm);
		} catch (Exception e) {}
		catch (OutOfMemoryError e) {
			Log.i(TAG, "outofmemory1");
			handleLowMemory();
		}
	}
	
	/**
	 * Setting stop briefly makes clearImgCache recycle the neighbours even if the current frame
	 * still references them.
	 */
	public void handleLowMemory() {
		stop = true;
	  	clearImgCache(pos - 1);
		clearImgCache(pos + 1);
		stop = false;
		System.gc();
	}
	
	public void setDefaultBitmap(Bitmap bm) {
		defaultBitmap = bm;
	}
	
	public void setLeftShadowBitmap(Bitmap bm) {
		leftShadowBitmap = bm;
	}
	
	public void setRightShadowBitmap(Bitmap bm) {
		rightShadowBitmap = bm;
	}
	
	public int getLeftShadowWidth() {
		return leftShadowBitmap == null ? 0 : leftShadowBitmap.getWidth();
	}
	
	public int getRightShadowWidth() {
		return rightShadowBitmap == null ? 0 : rightShadowBitmap.getWidth();
	}
	
	public void setBackgroundBitmap(Bitmap bm){
		backgroundBitmap = bm;
		Matrix matrix = new Matrix();
		matrix.setRotate(90);
	}
	
	public void setLeftBgBitmap(Bitmap bm) {
		leftBgBitmap = bm;
	}
	
	public void setRightBgBitmap(Bitmap bm) {
		rightBgBitmap = bm;
	}
	
	/**
	 * Sends the position, the page count and a PageInfo for the current page so the host can
	 * update its page display.
	 */
	public void setSeekBar() {
		ReaderEx reader = (ReaderEx)context;
		Message msg = reader.handler.obtainMessage();
		PageInfo pi = new PageInfo();
		pi.pageType = pagetype;
		pi.pageNo = pos;
		msg.what = UPDATE_PAGE_INFO;
		msg.arg1 = pos;
		msg.arg2 = endPage;
		msg.obj = pi;
		reader.handler.sendMessage(msg);
	}
	
	/**
	 * Any argument leaves the view in STATE_SLIP, the only state doDraw renders.
	 */
	public void setState(int state){
		mState = STATE_SLIP;
	}
	
	/**
	 * Jumps within the current page type. The loader notice resets mPrePos, so even the pagetype 6
	 * wait releases for the new page.
	 */
	public void setPos(int pos){
		clearZoomBitmap();
		offsetX = 0;
		offsetY = 0;
		this.pos = pos;
		needLoad = false;
		notifyImgPageThread();
	}
	
	public void setReadType(int type){
		readType = type;
	}
	
	public int getPos(){
		return pos;
	}
	
	public void setGridInputProcessor(GridInputProcessor inputProcessor) {
		mInputProcessor = inputProcessor;
	}
	
	public PageInfo getCurPageInfo() {
		PageInfo pi = new PageInfo();
		pi.pageType = pagetype;
		pi.pageNo = pos;
		return pi;
	}
	
	/**
	 * Does nothing if already on that page. With a chapter window set, the target is clamped to
	 * startPage..chapterEndPage: with 3..13, a request for page 20 lands on 13. The cache is
	 * emptied only when the type changes.
	 */
	public void gotoPage(int pageType, int pageno) {
		if(pagetype == pageType && pos == pageno){
			return;
		}else {
			clearZoomBitmap();
			offsetX = 0;
			offsetY = 0;
			preX = -1;
			preY = -1;
			
			endPage = getEndPage();
			if(pagetype != pageType){
				clearAllCache();
			}
			pagetype = pageType;
			if (chapterEndPage!=0) {
					if (pageno<startPage) {
						pos =startPage;
					}else if(pageno>chapterEndPage) {
						pos =chapterEndPage;
					}else{
						pos = pageno;
					}
			}else{
				pos = pageno;
			}
			setSeekBar();
			
			needLoad = false;

			mNoteContainer.notifyPageChanged(pos, pageType);
			notifyImgPageThread();
		}
	}
	
	/**
	 * Keeps pos-1, pos and pos+1. It marks both neighbours with download status 2 and recycles
	 * every other page from 0 to endPage.
	 */
	private void clearCache() {
		Log.d(TAG, "clearCache");
		for (int i = 0; i <= endPage; i++) {
			if (i == pos - 1 || i == pos + 1) {
				stopDownload(i);
			}

			if (i != pos && i != pos - 1 && i != pos + 1) {
				clearImgCache(i);
			}
		}
	}
	
	public void clearAllCache() {	
		ReaderViewUtil.clearAllCache(imgCache);
	}
	
	/**
	 * Only flags the zoom for removal; drawCurPage recycles the bitmap on the draw thread.
	 */
	private void clearZoomBitmap(){
		clearZoom = true;
		mZoomValue = 1.0f;
	}
	
	/**
	 * A bitmap the current frame still references is removed from the cache but recycled only
	 * while stop is set, so the draw thread never paints a recycled bitmap.
	 */
	private void clearImgCache(int pageNo) {
		Bitmap bm = imgCache.get(pageNo);
		if (bm != null) {
			if (bm != curBitmap && bm != prevBitmap && bm != nextBitmap) {
				imgCache.remove(pageNo);			
				bm.recycle();
			} else {
				imgCache.remove(pageNo);
				if(stop){
					bm.recycle();
				}
			}
		}
	}
	
	private void stopDownload(int pageNo) {
		PageInfo pi = new PageInfo();
		pi.pageType = pagetype;
		pi.pageNo = pageNo;
		bmManager.setDownloadStatus(pi, 2);
	}
	
	/**
	 * Resetting mPrePos makes the loader's wait condition false, so a waiting loader runs another
	 * pass after the notify.
	 */
	private void notifyImgPageThread() {
		mPrePos = 0;
		if (sImgPageThread != null) {
			synchronized (sImgPageThread) {
				sImgPageThread.notify();
			}
		}
	}
	
	public void setBookType(int type) {
		bookType = type;
	}
	
	public int getBookType() {
		return bookType;
	}
	
	/**
	 * Asks both threads to end but does not join them; surfaceDestroyed does the joining.
	 */
	public int stop() {
		if(sImgDrawThread != null){
			sImgDrawThread.finish();
		}
		notifyImgPageThread();
		
		if(sImgPageThread != null){
			sImgPageThread.finish();
		}
		return 0;
	}
	
	public void initPos(){
		offsetX = 0;
		offsetY = 0;
		preX = -1;
		preY = -1;
	}
	
	/**
	 * Turning back from the first page moves to the previous non-empty type. The first page is
	 * startPage in readType 0, otherwise 1, or startPage for type 6. With a chapter window set in
	 * readType 1, it stays on the first page.
	 */
	public void prePage(){
		needLoad = false;
		notifyImgPageThread();
		clearZoomBitmap();
		
		if(readType == 0){
			if(pos <= startPage){
				boolean flag = canGoPre();
				if(!flag){
					return;
				}
			}else{
				pos--;
				mNoteContainer.notifyPageChanged(pos, pagetype);
			}
		}else{
			int sPage = 1;
			
			if(pagetype == 6){
				sPage = startPage;
			}
			
			if(pos <= sPage){
				if(chapterEndPage != 0){
					return;
				}
				else{
					boolean flag = canGoPre();
					if(!flag){
						return;
					}
				}
			}else{
				pos--;
				mNoteContainer.notifyPageChanged(pos, pagetype);
			}
		}
		
		notifyImgPageThread();
		setSeekBar();
	}
	
	/**
	 * Searches downward from the type below the current one for the first type with pages, lands
	 * on its first page (startPage for type 6), and flags the type change so the loader empties
	 * the cache.
	 */
	private boolean canGoPre() {
		boolean flag = false;
		
		for(int i= pagetype -1; i >= 1; --i){
			ReaderEx reader = (ReaderEx)context;
			int pages = reader.getPagesByType(i);
			
			if(pages > 0){
				flag = true;
				pagetype = i;
				if(pagetype == 6){
					pos = startPage;
				}else{
					pos = 1;
				}
				pageTypeChanged = true;

				clearCachNotifyLoad();

				mNoteContainer.notifyPageChanged(pos, pagetype);
				break;
			}
		}
		
		return flag;
	}
	
	/**
	 * The page count comes from the host for the current type. At the end of a type, or when the
	 * type is empty, it moves to page 1 of the next type; type 6 stays on its last page. In
	 * readType 1 with a chapter window, pos stops at chapterEndPage. Type changes return before
	 * setSeekBar.
	 */
	public void nextPage(){
		needLoad = false;
		notifyImgPageThread();
		clearZoomBitmap();
		
		int curTotalPage = getCurPageNum();

		if(readType == 0){
			if(curTotalPage <= 0){
				if(pagetype != 6){
					pagetype++;
					pos = 1;
					pageTypeChanged = true;
					
					clearCachNotifyLoad();
					
					mNoteContainer.notifyPageChanged(pos, pagetype);
					return;
				}
			}else if(curTotalPage > 0){
				if(pos < curTotalPage){
					pos++;
					mNoteContainer.notifyPageChanged(pos, pagetype);
				}else if(pos >= curTotalPage){
					if(pagetype != 6){
						pagetype++;
						pos = 1;
						pageTypeChanged = true;
						
						clearCachNotifyLoad();
						
						mNoteContainer.notifyPageChanged(pos, pagetype);
						return;
					}else{
						pos = curTotalPage;
						mNoteContainer.notifyPageChanged(pos, pagetype);
					}
				}
			}
		}else{
			if(curTotalPage <= 0){
				if(pagetype != 6){
					pagetype++;
					pos = 1;
					pageTypeChanged = true;
					
					clearCachNotifyLoad();
					
					mNoteContainer.notifyPageChanged(pos, pagetype);
					return;
				}
			}else if(curTotalPage > 0){
				if(pos < curTotalPage){
					if (chapterEndPage!=0) {
						 if(pos<chapterEndPage){
					    	pos++;
					     }else if(pos>= chapterEndPage){
					      Log.v(TAG, "--------pos>=endPages");
					      pos=chapterEndPage;
					    }
					}else{
						pos++;
					}
					mNoteContainer.notifyPageChanged(pos, pagetype);
				}else if(pagetype != 6){
					pagetype++;
					pos = 1;
					pageTypeChanged = true;
					
					clearCachNotifyLoad();
					
					mNoteContainer.notifyPageChanged(pos, pagetype);
					return;
				}
			}
		}
		
		notifyImgPageThread();
		setSeekBar();
	}
	
	/**
	 * Empties the cache and wakes the loader so it loads the new position at once.
	 */
	private void clearCachNotifyLoad(){
		clearAllCache();
		notifyImgPageThread();
	}
	
	private int getCurPageNum(){
		ReaderEx reader = (ReaderEx)context;
		return reader.getPagesByType(pagetype);
	}

	/**
	 * Returns a copy of the last finished frame, made under the same lock the draw thread holds
	 * while rendering.
	 */
	public Bitmap getBmSurfaceImg(){ 
		synchronized (bmSurfaceImg) {
			return Bitmap.createBitmap(bmSurfaceImg);
		}
	}	
	
	//设置章节第一页和最后一页
	public void setStartTotalPage(int startpage ,int totalpage){
		// Opens a window from five pages before the start to ten pages after that, capped at the
		// total. Start 20 of 100 gives startPage 15, pos 20 and chapterEndPage 25; start 3 gives 1
		// and 11.
		if (startpage>5) {
			startPage =startpage-5;
		}else {
			startPage =1;
		}
		pos=startpage;
		endPage = totalpage;
		
		chapterEndPage =startPage+10;
		if (chapterEndPage>endPage) {
			chapterEndPage= endPage;
		}
	}
	/**
	 * Sends the show message only when the host's loadingBar is false. needLoading records the
	 * request so hideLoadingBar hides only a bar this view asked for.
	 */
	private void showLoadingBar() {
		needLoading = true;
		ReaderEx reader = (ReaderEx)context;
		Message msg = reader.handler.obtainMessage();
		msg.what = VIEW_LOADING_BAR;
		msg.arg1 = 1;
		if (!reader.loadingBar) {
			reader.handler.sendMessage(msg);
		}	
	}
	
	/**
	 * Keeps the bar up while a zoom bitmap is loading, so drawing the old frame does not hide it
	 * early.
	 */
	private void hideLoadingBar() {
		if (loadingZoomBitmap) {
			return;
		}
		
		ReaderEx reader = (ReaderEx)context;
		if(needLoading && reader.loadingBar){
			Message msg = reader.handler.obtainMessage();
			msg.what = VIEW_LOADING_BAR;
			msg.arg1 = 0;
			needLoading = false;
			reader.handler.sendMessage(msg);
		}
	}
	
}
