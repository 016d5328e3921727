/*
 * Custom view drawn over a rendered PDF page that lets the user select text with draggable start
 * and end handles, turn the selection into a stored highlight or text note, and shows saved
 * highlights, note tags and search hits. Host calls such as startPos, onTouchUp,
 * onSingleTapConfirmed and setImgPos, together with touch events, move the view between integer
 * draw states that onDraw switches on. Text geometry and selection rectangles come from the
 * BitmapManager. Saved notes live in an XML document handled by NoteXmlParserPdf and are loaded
 * per page into hlLists by a background UpdateTask. Most geometry is kept in page-image
 * coordinates and shifted by left/top, the page's offset inside the view, when drawn or
 * hit-tested. The ReaderView, BitmapManager, note parser and tag editor must be set through their
 * setters before startPos, touch or update calls, because those paths dereference them.
 */
package com.zenrolio.reader.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.artifex.mupdf.BlockInfo;
import com.artifex.mupdf.LineInfo;
import com.artifex.mupdf.PageWordInfo;
import com.artifex.mupdf.SpanInfo;
import com.artifex.mupdf.WordInfo;
import com.zenrolio.R;
import com.zenrolio.reader.ReaderView;
import com.zenrolio.reader.document.HighLightInfo;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.util.BitmapManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Holds one page's selection state and its list of saved highlights; each highlight is linked to
 * its XML element through mXmlSelf, which is the identity used for selecting, recolouring,
 * retagging and deleting.
 */
public class PdfNoteView extends View {

	private final String TAG = "PdfNoteView";
	

	/**
	 * Note kinds stored in mNoteType and notePostilType: NOTE_TYPE_HIGHLIGHT is a plain highlight
	 * (and marks a page-level note whose end position is -1,-1), and NOTE_TYPE_HIGHLIGHT_POSTIL is
	 * a highlight carrying note text.
	 */
	public static final int NOTE_TYPE_HIGHLIGHT = 1;
	public static final int NOTE_TYPE_HIGHLIGHT_POSTIL = 2;

	/**
	 * 0 means touches go to the default View handling; any other value routes DOWN/MOVE/UP to the
	 * handle-dragging code, and moveNoteTag only works when this is 1.
	 */
	private int mode = 0;
	/**
	 * Selects what onDraw paints: 1 is the start word with both handles, 3 is the drag selection
	 * over saved highlights, 4 is search hits, 5 is text lines, 6 is saved highlights plus any
	 * current selection, and 0 or 2 paint nothing.
	 */
	private int drawState = 0;
	/**
	 * Size of the page image as currently shown; stored highlight coordinates are rescaled against
	 * this width.
	 */
	private int imgWidth = 0;
	private int imgHeight = 0;
	/**
	 * Offset of the page image inside this view; view coordinates minus left/top give page-image
	 * coordinates.
	 */
	private int left = 0;
	private int top = 0;
	private ReaderView mReaderView;
	private Context mContext;
	private final int splitWidth = 2;
	private final int SLIDE_SPACE = 1;
	/**
	 * Set on ACTION_DOWN when the finger lands on the start or end handle, and cleared on
	 * ACTION_UP; touch_move does nothing unless one of them is set.
	 */
	private boolean inStart = false;
	private boolean inEnd = false;

	private boolean action_down = false;
	private boolean action_move = false;
	private boolean action_up = false;
	private boolean drag = false;
	private BitmapManager bmManager = null;

	private Bitmap bmStart;

	private Paint mPaint;
	/**
	 * Current drag or select-all selection from CalcSelRect, in page-image coordinates; null means
	 * no multi-box selection.
	 */
	private RectF[] mBoxes;
	private int mNoteType;
	/**
	 * Hit areas of the start and end handle bitmaps in view coordinates, rewritten each time the
	 * handles are drawn and emptied when startPos finds no word.
	 */
	private RectF rectStart;
	private RectF rectEnd;
	private Bitmap bmEnd;
	/**
	 * Top-left and bottom-right boxes of the current selection, chosen by
	 * computeFirstRect/computeLastRect; the handles are anchored to them.
	 */
	RectF firstRect = null;
	RectF lastRect = null;
	RectF lastLineRect = null;

	private int startSlidWidth;
	private int endSlidWidth;
	private int startSlidHeight;
	private int endSlidHeight;

	/**
	 * Selection corners in view coordinates: start is the top-left of the first word, move is the
	 * bottom-right of the last one.
	 */
	private float startX;
	private float startY;
	private float moveX;
	private float moveY;
	private float endX;
	private float endY;
	private PageWordInfo pageWordInfo;
	private RectF rectFStartWord;
	private Button btnCopy;
	private Button btnHighlight;
	private float startCenterX = 0;
	private float startCenterY = 0;
	private float endCenterX = 0;
	private float endCenterY = 0;
	private float radius = 10;

	/**
	 * ARGB colours whose 0x80 alpha byte makes highlights half transparent so the text stays
	 * readable.
	 */
	private static final int SPLIT_COLOR = 0xFF157DD7;
	private static final int HIGHLIGHT_COLOR=0x8000CCFF;
	private static final int HIGHLIGHT_COLOR_RED=0x80ff0000;
	private static final int HIGHLIGHT_COLOR_BLACK=0x80000000;
	private static final int HIGHLIGHT_COLOR_BLUE=0x800000ff;
	private static final int HIGHLIGHT_COLOR_GREEN=0x8035FF43;
	private static final int HIGHLIGHT_COLOR_YELLOW=0x80ffff00;
	private Paint splitPaint;
	/**
	 * Longest time in milliseconds that update waits for a running UpdateTask before starting
	 * another.
	 */
	private final int TIME=50;
	private float offsetX;
	private float offsetY;
	/**
	 * Distance between the finger and the handle's anchor point, captured on ACTION_DOWN so the
	 * selection edge follows the finger without jumping to it.
	 */
	private float pointOffsetX=0;
	private float pointOffsetY=0;
	/**
	 * Anchor Y of the handle when the drag began; touch_move compares against it to hold the row
	 * steady.
	 */
	private float mPrevFocusX;
	private float mPrevFocusY;
	/**
	 * Current view position of a note tag being dragged, drawn in place of the stored position
	 * while moveNoteTag is set.
	 */
	private float dragX;
	private float dragY;
	/**
	 * One-based page number; every BitmapManager call receives numberInFile-1.
	 */
	private int numberInFile;
	/**
	 * Last page offset for which setImgPos requested a redraw, so unchanged positions do not
	 * repaint.
	 */
	private int mPreLeft=-1;
	private int mPreTop=-1;
	/**
	 * Page whose highlights are in hlLists, or -1 after an update clears them.
	 */
	private int hlPageType=-1;
	private int hlPageNo=-1;
	/**
	 * Saved highlights of the shown page; the list object is also the lock shared by drawing, the
	 * background update and every edit.
	 */
	private ArrayList<HighLightInfo> hlLists;
	private Bitmap noteTagBitmap;
	
	private PopupWindow noteBar;
	/**
	 * False when the notes belong to someone else; the edit bar then hides colour and delete and
	 * the text editor is read-only.
	 */
	private boolean isMyNote=true;
	private float touchStartX=0;
	private float touchStartY=0;
	
	/**
	 * The highlight the user tapped: its note type, text and XML element plus parent; selectedObj
	 * == null means nothing is selected.
	 */
	private String selectedNoteText;
	private int selectedNoteType;
	private Element selectedObj;
	private Element selectedObjParent;
	private ImageButton ibtnRed;
	private ImageButton ibtnYel;
	private ImageButton ibtnBlu;
	private ImageButton ibtnGrn;
	private ImageButton ibtnBlk;
	/**
	 * Colour applied when recolouring a selected highlight; starts as yellow.
	 */
	private int mColor;
	private TagEditorPdf tagEdit;
	private PopupWindow mNoteColorPopupWindow;
	/**
	 * Set by "select all" so the next drawHighLight, after it has placed the start handle, opens
	 * the note bar.
	 */
	private boolean selectAll=false;
	private PageInfo pageInfo;
	private NoteXmlParserPdf mNoteXmlParser;
	/**
	 * Monitor used only for the timed wait in update.
	 */
	private Object object;
	private int bookType;
	/**
	 * True when the tag editor was opened on an existing note, making saveNoteText update that
	 * note instead of appending a new one.
	 */
	private boolean noteTextModify;
	private Button btnSearch;
	private Button btnNoteText;
	private Button btnDelete;
	private Button btnSelectAll;
	private Button btnViewNoteText;
	/**
	 * Which note bar is shown (NOTE_ADD, NOTE_EDIT or NOTE_SPACE), or -1 when none.
	 */
	public int noteStatus;
	public static final int NOTE_ADD=0;
	public static final int NOTE_EDIT=1;
	public static final int NOTE_SPACE=2;
	/**
	 * Page last loaded by update; clearScreen compares it with the reader's current page.
	 */
	private PageInfo curPageInfo;
	/**
	 * True from the moment update starts an UpdateTask until its onPostExecute runs on the UI
	 * thread.
	 */
	private boolean updateing;
	
	/**
	 * 0 for a word-based selection; NOTE_TYPE_HIGHLIGHT when startPos hit no word and the note
	 * belongs to the whole page at the tap point.
	 */
	private int notePostilType=0;
	private String noteText;
	/**
	 * Factor from PDF page units to image pixels, used to scale search hit boxes.
	 */
	private float mSourceScale;

	private EditText edtTagEditor;
	/**
	 * True while a page-level note tag is being dragged; cleared on touch up.
	 */
	private boolean moveNoteTag=false;
	/**
	 * View position where the note bar or colour popup is anchored, usually the top-left of the
	 * topmost box of the tapped highlight.
	 */
	private float popupX;
	private float popupY;
	private Button btnColor;
	
	public PdfNoteView(Context context) {
		super(context);
		this.mContext=context;
		initMember();
	}

	public PdfNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initMember();
	}
	
	public PdfNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		initMember();
	}

	/**
	 * Decodes the handle bitmaps once so their sizes can size the hit rectangles, and resets all
	 * selection and note state to its idle values.
	 */
	private void initMember() {
		bmStart = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.pstart);
		startSlidWidth = bmStart.getWidth();
		startSlidHeight = bmStart.getHeight();

		bmEnd = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.pend);
		endSlidWidth = bmEnd.getWidth();
		endSlidHeight = bmEnd.getHeight();
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 4 decodes the note tag at a quarter of its width and height.
		opts.inSampleSize = 4;
		noteTagBitmap= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.note_tag2,opts);

		
		mPaint = new Paint();
		splitPaint = new Paint();
		splitPaint.setColor(SPLIT_COLOR);

		rectStart = new RectF();
		rectEnd = new RectF();
		mNoteType=0;
		hlLists=new ArrayList<HighLightInfo>();
		noteTextModify=false;
		selectedNoteType=0;
		selectedNoteText="";
		selectedObj=null;
		selectedObjParent=null;
		mColor=HIGHLIGHT_COLOR_YELLOW;
		object=new Object();
		noteStatus=-1;
		curPageInfo=new PageInfo();
		updateing=false;
		mPreLeft=-1;
		mPreTop=-1;
		notePostilType=0;

	};

	/**
	 * Paints according to drawState; saved highlights are drawn before the live selection so the
	 * selection stays on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (drawState == 1) {
			drawHighLightY(canvas);
			drawStartPos(canvas);
		}

		if (drawState == 3) {
			drawHighLightY(canvas);
			drawHighLight(canvas);
		}

		if (drawState == 4) {
			drawSearch(canvas);
		}
		if (drawState == 5) {
			drawPageInfo(canvas);
		}
		if (drawState == 6) {
			drawHighLightY(canvas);
			if (mBoxes!=null) {
				drawHighLight(canvas);
			}
		}
	}

	
	/**
	 * Keeps the box that ends lowest, treating boxes whose bottoms differ by 5 px or less as one
	 * line and then preferring the one reaching furthest right. Example: lastRect bottom 100,
	 * right 300; a box with bottom 103, right 250 is kept out; one with bottom 120 replaces it.
	 */
	private void computeLastRect(RectF rectF) {
		if (lastRect == null) {
			lastRect = rectF;
		} else {
			float y = rectF.bottom - lastRect.bottom;
			if (y > 0) {
				if (y > 5) {
					lastRect = rectF;
				} else {
					if (lastRect.right < rectF.right) {
						lastRect = rectF;
					}
				}
			} else if (y < 0) {
				y = Math.abs(y);
				if (y <= 5) {
					if (lastRect.right < rectF.right) {
						lastRect = rectF;
					}
				}
			} else {
				if (lastRect.right < rectF.right) {
					lastRect = rectF;
				}
			}
		}
	}

	/**
	 * Mirror of computeLastRect for the top-left box: a box starting more than 5 px higher wins,
	 * and within 5 px the one reaching further left wins.
	 */
	private void computeFirstRect(RectF rectF) {
		if (firstRect == null) {
			firstRect = rectF;
		} else {
			float y = firstRect.top - rectF.top;
			if (y > 0) {
				if (y > 5) {
					firstRect = rectF;
				} else {
					if (firstRect.left > rectF.left) {
						firstRect = rectF;
					}
				}
			} else if (y < 0) {
				y = Math.abs(y);
				if (y <= 5) {
					if (firstRect.left > rectF.left) {
						firstRect = rectF;
					}
				}
			} else {
				if (firstRect.left > rectF.left) {
					firstRect = rectF;
				}
			}
		}
	}

	/**
	 * Draws the live selection and places both handles; the handle rectangles set here are what
	 * touch_start tests against.
	 */
	private void drawHighLight(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(HIGHLIGHT_COLOR);
		if (mBoxes != null) {
			// Reset before the loop so firstRect and lastRect come only from the boxes in mBoxes
			// on this frame.
			firstRect = null;
			lastRect = null;
			for (RectF rectF : mBoxes) {
				if (rectF != null) {
					computeLastRect(rectF);
					computeFirstRect(rectF);
					canvas.drawRect(rectF.left + left, rectF.top + top, rectF.right + left, rectF.bottom + top, paint);
				}
			}
		} else if (rectFStartWord != null) {
			// rectFStartWord already holds view coordinates, so it is drawn without adding
			// left/top.
			canvas.drawRect(rectFStartWord.left, rectFStartWord.top,
					rectFStartWord.right, rectFStartWord.bottom, paint);
		}

		if (firstRect != null) {
			float x = firstRect.left + left;
			float y = firstRect.top + top;
			float right = firstRect.right + left;
			float bottom = firstRect.bottom + top;
			float h = firstRect.height();
			// The caret line spans three quarters of the box height, starting at the top for the
			// start handle and ending at the bottom for the end handle.
			float offsetY = h * 3 / 4;
			RectF r = new RectF(x - 1, y - 1, x + 1, y - 1 + offsetY);
			canvas.drawRect(r, splitPaint);

			canvas.drawBitmap(bmStart, x - 1, y - startSlidHeight
					- 1, mPaint);
			// The start handle bitmap sits directly above the caret, its left edge one pixel left
			// of the box.
			rectStart.left = x - 1;
			rectStart.right = rectStart.left + startSlidWidth;
			rectStart.top = y - startSlidHeight - 1;
			rectStart.bottom = rectStart.top + startSlidHeight;
		}

		if (lastRect != null) {
			float x = lastRect.left + left;
			float y = lastRect.top + top;
			float right = lastRect.right + left;
			float bottom = lastRect.bottom + top;
			float h = lastRect.height();
			float offsetY = h * 3 / 4;
			RectF r = new RectF(right - 1, bottom - offsetY, right + 1, bottom + 1);
			canvas.drawRect(r, splitPaint);

			canvas.drawBitmap(bmEnd, right - endSlidWidth + 1,
					bottom + 1, mPaint);
			// The end handle hangs below the last box with its right edge at the box's right edge.
			rectEnd.left = right - endSlidWidth + 1;
			rectEnd.right = rectEnd.left + endSlidWidth;
			rectEnd.top = bottom + 1;
			rectEnd.bottom = rectEnd.top + endSlidHeight;
		}
		
		// The bar is opened here rather than in the select-all click because its position depends
		// on rectStart, which is only known after this draw.
		if(selectAll){
			selectAll=false;
			showNotePopupBar(NOTE_ADD);
		}
	}

	/**
	 * Draws every saved highlight of the page and its note tag, recording each tag's rectangle for
	 * later hit tests; the lock keeps the background update from changing the list mid-draw.
	 */
	private void drawHighLightY(Canvas canvas) {
		synchronized (hlLists) {
			if (hlLists != null && hlLists.size() > 0) {
				Paint paint=new Paint();
				PageInfo pi=mReaderView.getCurPageInfo();
				Iterator<HighLightInfo> iter=hlLists.iterator();
				while(iter.hasNext()){
					HighLightInfo hlInfo=iter.next();
					if(hlInfo==null){
						continue;
					}
					int pageType=hlInfo.pageType;
					int pageNo=hlInfo.pageNo;
					// On a page mismatch the overlay is cleared and drawing stops.
					if(pi.pageType!=pageType&&pi.pageNo!=pageNo){
						clearScreen();
						return;
					}
					
					int noteType=hlInfo.noteType;
					String noteText=hlInfo.noteText;
					RectF[] boxes=hlInfo.boxes;
					paint.setColor(hlInfo.color);
					if(boxes!=null){
						// Only the highlight matching the current selection gets a drop shadow,
						// marking it as selected.
						if(selectedObj!=null&&selectedObj==hlInfo.mXmlSelf){
							paint.setShadowLayer(5, 3, 3, 0xa01f1f1f);
						}else{
							paint.setShadowLayer(0,0,0,Color.TRANSPARENT);
						}
						
						float x=0;
						float y=0;
						float right=0;
						float bottom=0;
						
						RectF tmpRectF=null;
						// Tracks the box with the smallest top so a note tag can be aligned with
						// the highlight's first line.
						for (RectF rectF : boxes) {
							if(y==0||rectF.top<y){
								y=rectF.top;
								tmpRectF=rectF;
							}
							
							if(right==0||rectF.right>right){
								right=rectF.right;
							}
							canvas.drawRect(rectF.left + left, rectF.top + top, rectF.right + left, rectF.bottom + top, paint);
						}
						if(noteText!=null&&noteText.length()>0){//draw note tag
							if(tmpRectF!=null&&noteTagBitmap!=null){
								int noteImgWidth=noteTagBitmap.getWidth();
								int noteImgHeight=noteTagBitmap.getHeight();
								// tag sits at the right edge of the page, level with the top line
								x=left+(imgWidth-noteImgWidth-10);
								y=top+tmpRectF.top;
								canvas.drawBitmap(noteTagBitmap, x, y, null);
								
								// The tag rectangle is stored in page-image coordinates because
								// pointInNoteTag receives points with left/top already removed.
								RectF rectNoteTag=new RectF(x-left, y-top, noteImgWidth+x-left, noteImgHeight+y-top);
								hlInfo.noteTagRect=rectNoteTag;
							}
							
						}
					}else{
						// A highlight without boxes is a page-level note: only its tag is drawn,
						// at its stored point scaled from the image width it was saved at.
						// Example: saved at width 600, shown at 900, so fScale 1.5 and startX 100
						// lands 150 px right of left.
						if(noteText!=null&&noteText.length()>0){//draw note tag
							if(noteTagBitmap!=null){
								int hlImgWidth=hlInfo.imgWidth;
								float fScale=(float)imgWidth/hlImgWidth;
								int noteImgWidth=noteTagBitmap.getWidth();
								int noteImgHeight=noteTagBitmap.getHeight();
								float x=left+(hlInfo.startX*fScale);
								float y=top+(hlInfo.startY*fScale);
								
								// While the selected tag is being dragged, the finger position
								// replaces the stored one so the tag follows live.
								if(moveNoteTag){
									if(selectedObj!=null&&selectedObj==hlInfo.mXmlSelf){
										x=dragX;
										y=dragY;
									}
								}
								
								canvas.drawBitmap(noteTagBitmap, x, y, null);
								RectF rectNoteTag=new RectF(x-left, y-top, noteImgWidth+x-left, noteImgHeight+y-top);
								hlInfo.noteTagRect=rectNoteTag;
							}
							
						}	
					}
				}
			}
		}
	}
	
	/**
	 * In mode 0 the default View handling decides; otherwise every event is consumed so the handle
	 * drag keeps receiving MOVE and UP.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		boolean ret=false;
		if (mode == 0) {
			ret=super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);

				break;
			case MotionEvent.ACTION_UP:
				touch_up(x, y);
				break;
			}
			ret=true;
		}

		return ret;
	}

	/**
	 * Starts a possible handle drag: hides the bar, clears the move flags and works out which
	 * handle, if any, was hit.
	 */
	protected void touch_start(float x, float y) {
		touchStartX=x;
		touchStartY=y;
		hideNotePoputBar();
		action_down = true;
		drag = false;
		action_move = false;
		action_up = false;
		// Both rectangles are empty when startPos found no word, so contains is false and no drag
		// can start.
		inStart = rectStart.contains(x, y);
		inEnd = rectEnd.contains(x, y);
		pointOffsetX=0;
		pointOffsetY=0;
		if (inEnd) {
			final float w = rectEnd.width();
			// With the end handle hit, px works out to rectEnd.right + 1 and py to rectEnd.top +
			// 1, which is the selection's bottom-right corner about two pixels out, whichever part
			// of the handle was touched.
			pointOffsetX=w-(x-rectEnd.left-1);
			pointOffsetY=y-rectEnd.top-1;
			float px=x+pointOffsetX;
			float py=y-pointOffsetY;
			mPrevFocusX=px;
			mPrevFocusY=py;
		} else {
			if (inStart) {
				final float w = rectStart.width()/2;
				// For the start handle, py works out to rectStart.bottom + 1, which equals the
				// first word's top because the handle sits startSlidHeight + 1 px above it.
				pointOffsetX=x-rectStart.left+1;
				pointOffsetY=rectStart.bottom-y+1;
				float px=x+pointOffsetX;
				float py=y+pointOffsetY;
				mPrevFocusX=px;
				mPrevFocusY=py;
			}
		}
	}

	/**
	 * Moves one end of the selection with the finger, asks the BitmapManager for the boxes between
	 * the two ends, and repaints.
	 */
	protected void touch_move(float x, float y) {
		action_move = true;
		drag = true;
		float px=0;
		float py=0;
		if (inEnd) {
			drawState=2;
			px=x+pointOffsetX;
			py=y-pointOffsetY;
			float dy=py-mPrevFocusY;
			// ignore vertical jitter smaller than one line
			if (Math.abs(dy) <= lastRect.height()) {
				py = mPrevFocusY;
			}
			
			// Refuses positions that would put the end before the start: above the first line
			// (with 5 px slack), or left of it while still on that line; the old selection is then
			// redrawn unchanged.
			boolean b=false;
			if(firstRect!=null){
				if((py-top)<(firstRect.bottom-5)){
					b=true;
				}else if((px-left)<firstRect.left){
					if((py-top)<=firstRect.bottom){
						b=true;
					}
				}
			}
			
			if(b){
				drawState=3;
				invalidate();
				return;
			}
			
			// The moving corner is saved so getSelectedText and getEndPos read the same range that
			// was drawn.
			moveX = px;
			moveY = py;
			float sx=0;
			float sy=0;
			float rx=0;
			float ry=0;
			// Both corners are converted to page-image coordinates and nudged one pixel inward so
			// the selection does not pick up neighbouring words on the edges.
			rx=moveX - left-1;
			ry=moveY - top-1;
			sx=startX - left+1;
			sy=startY - top+1;
			PageInfo pi=mReaderView.getCurPageInfo();
			mBoxes = bmManager.CalcSelRect(numberInFile-1, sx, sy, rx, ry,
					imgWidth, imgHeight, pi);

			// If CalcSelRect returns null, drawState stays 2 and nothing is painted until a later
			// move succeeds.
			if (mBoxes != null) {
				drawState = 3;
			} 
			invalidate();
		} else {
			if (inStart) {
				drawState=2;
				px=x-pointOffsetX;
				py=y+pointOffsetY;
				float dy=py-mPrevFocusY;
				// ignore vertical jitter smaller than one line
				if (Math.abs(dy) <= firstRect.height()) {
					py = mPrevFocusY;
				}
				boolean b=false;
				if(lastRect!=null){
					// Mirror of the end-handle check: the start may not pass below the last line
					// or right of it on that line.
					if((py-top)>(lastRect.top+5)){
						b=true;
					}else if(px-left>lastRect.right){
						if((py-top)>=lastRect.top){
							b=true;
						}
					}
				}
				
				if(b){
					drawState=3;
					invalidate();
					return;
				}
				
				// Only the start corner moves here; moveX/moveY keep the end from the previous
				// selection.
				startX=px;
				startY=py;
				float sx=0;
				float sy=0;
				float rx=0;
				float ry=0;
				rx=moveX - left-1;
				ry=moveY - top-1;
				sx=px - left+1;
				sy=py - top+1;
				PageInfo pi=mReaderView.getCurPageInfo();
				 mBoxes = bmManager.CalcSelRect(numberInFile-1, sx, sy, rx, ry,
						imgWidth, imgHeight, pi);
				if (mBoxes != null) {
					drawState = 3;
				}
				invalidate();
			} 
		}
	}

	/**
	 * Ends a handle drag. A release within 5 px of the press on both axes counts as a tap, and a
	 * tap or no move at all leaves selection mode; a real drag opens the add-note bar.
	 */
	protected void touch_up(float x, float y) {
		moveNoteTag=false;
		float ax = Math.abs(x - touchStartX);
		float ay = Math.abs(y - touchStartY);
		if (ax < 5 && ay < 5) {
			if (drag) {
				drag = false;
			}
		}
		action_up = true;
		if (!drag) {
			mode=0;
			updateScreen();
		}else{
			showNotePopupBar(NOTE_ADD);
		}
		inStart = false;
		inEnd = false;
		mNoteType=0;
		touchStartX=0;
		touchStartY=0;
	}

	
	/**
	 * Handles a tap in normal mode with coordinates already in page-image space: a highlight hit
	 * opens the edit bar, otherwise a note tag hit opens the note text editor. Returns whether the
	 * tap was used.
	 */
	private boolean touch_up_mode0(float x,float y){
		boolean ret=false;
		
		if(mode==0){
			selectedNoteType=0;
			selectedNoteText="";
			selectedObj=null;
			selectedObjParent=null;
			hideNotePoputBar();
			boolean b=pointInHighLight(x, y);
			if(b){
				// Someone else's highlight without text is not selectable, so the selection it
				// just set is cleared.
				if(isMyNote || selectedNoteText.length()>0){
					showNotePopupBar(NOTE_EDIT);
					postInvalidate();
				}else{
					selectedNoteType=0;
					selectedNoteText="";
					selectedObj=null;	
					selectedObjParent=null;
				}
				ret=true;
			}else{
				b=pointInNoteTag(x, y);
				if(b){
					noteStatus=NOTE_EDIT;
					viewNoteTextEditor();
					ret=true;
				}
			}
		}		
		return ret;
	}
	
	/**
	 * Records a drag position for the selected note tag; returns false outside mode 1 or with
	 * nothing selected, so the caller can handle the move itself.
	 */
	public boolean moveNoteTag(float x,float y){
		
		if(mode==1){
			if(selectedObj!=null){
				moveNoteTag=true;
				dragX=x;
				dragY=y;
				postInvalidate();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the first highlight whose recorded tag rectangle contains the point and makes it the
	 * selection; tags not drawn yet have no rectangle and are skipped.
	 */
	protected boolean pointInNoteTag(float x, float y) {
		boolean ret = false;
		if (hlLists != null && hlLists.size() > 0) {
			Iterator<HighLightInfo> iter = hlLists.iterator();
			while (iter.hasNext()) {
				HighLightInfo hlInfo = iter.next();
				RectF rectNoteTag = hlInfo.noteTagRect;

				if (rectNoteTag != null) {
					ret = rectNoteTag.contains(x, y);
					if (ret) {
						selectedNoteType = hlInfo.noteType;
						selectedNoteText = hlInfo.noteText;
						selectedObj = hlInfo.mXmlSelf;
						selectedObjParent=hlInfo.mXmlParent;
						return true;
					}
				}

			}
		}
		return false;
	}
	
	/**
	 * Like pointInNoteTag but only for page-level notes, which have negative end coordinates
	 * because getEndPos returns -1,-1 for them.
	 */
	protected boolean pointInSpaceNoteTag(float x, float y) {
		boolean ret = false;
		if (hlLists != null && hlLists.size() > 0) {
			Iterator<HighLightInfo> iter = hlLists.iterator();
			while (iter.hasNext()) {
				HighLightInfo hlInfo = iter.next();
				RectF rectNoteTag = hlInfo.noteTagRect;

				if(hlInfo.endX>=0||hlInfo.endY>=0){
					continue;
				}
				if (rectNoteTag != null) {
					ret = rectNoteTag.contains(x, y);
					if (ret) {
						selectedNoteType = hlInfo.noteType;
						selectedNoteText = hlInfo.noteText;
						selectedObj = hlInfo.mXmlSelf;
						selectedObjParent=hlInfo.mXmlParent;
						return true;
					}
				}

			}
		}
		return false;
	}
		
	/**
	 * Selects the first saved highlight that has a box under the point; highlights with no boxes
	 * are skipped.
	 */
	private boolean pointInHighLight(float x, float y) {
		boolean ret = false;
		if (hlLists != null && hlLists.size() > 0) {
			Iterator<HighLightInfo> iter = hlLists.iterator();
			while (iter.hasNext()) {
				HighLightInfo hlInfo = iter.next();
				RectF[] boxes = hlInfo.boxes;

				if (boxes != null) {
					ret = pointInHighLight(boxes, x, y);
					if (ret) {
						selectedNoteType = hlInfo.noteType;
						selectedNoteText = hlInfo.noteText;
						selectedObj = hlInfo.mXmlSelf;
						selectedObjParent=hlInfo.mXmlParent;
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Reports whether any box contains the point and, as a side effect, moves popupX/popupY to the
	 * top-left of the topmost box so the edit bar appears above the highlight.
	 */
	private boolean pointInHighLight(RectF[] boxes, float x, float y) {
		if (boxes == null) {
			return false;
		}
		boolean ret = false;
		float _top=0;
		boolean b;
		for (RectF rectF : boxes) {
			if(_top==0||rectF.top<_top){
				_top=rectF.top;	
				popupX=rectF.left+left;
				popupY=rectF.top+top;
			}
			b = rectF.contains(x, y);
			if (b) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Search boxes are in PDF page units and are scaled by mSourceScale from computeScale; without
	 * boxes nothing is drawn.
	 */
	private void drawSearch(Canvas canvas) {
		Paint paint = new Paint();
		float scale = mSourceScale;

		if (mSearchBoxes != null) {
			paint.setColor(HIGHLIGHT_COLOR);
			for (RectF rectF : mSearchBoxes) {
				canvas.drawRect(left + rectF.left * scale, top + rectF.top
						* scale, left + rectF.right * scale, top + rectF.bottom
						* scale, paint);
			}
		}
	}

	/**
	 * Paints every text line of the page's word layout; line rectangles are offset by left only.
	 */
	private void drawPageInfo(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(HIGHLIGHT_COLOR);

		if (pageWordInfo != null) {
			BlockInfo[] bis = pageWordInfo.blocks;
			if (bis != null) {
				int len = bis.length;
				for (BlockInfo bi : bis) {
					LineInfo[] liness = bi.lines;

					if (liness != null) {
						for (LineInfo li : liness) {
							canvas.drawRect(left + li.x0, li.y0, left + li.x1,
									li.y1, paint);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the single word found by startPos and places both handles around it.
	 */
	private void drawStartPos(Canvas canvas) {
		if (rectFStartWord != null) {
			Paint paint = new Paint();
			paint.setColor(HIGHLIGHT_COLOR);
			canvas.drawRect(rectFStartWord.left, rectFStartWord.top,
					rectFStartWord.right, rectFStartWord.bottom, paint);
			drawStartSlide(canvas);
			drawEndSlide(canvas);
		}

	}

	private void drawMove(Canvas canvas) {
		if (rectFStartWord == null) {
			
		}
	}
	/**
	 * Same handle geometry as the start handle in drawHighLight, but taken from the start word,
	 * which is already in view coordinates.
	 */
	private void drawStartSlide(Canvas canvas) {
		float x = rectFStartWord.left;
		float y = rectFStartWord.top;
		float right = rectFStartWord.right;
		float bottom = rectFStartWord.bottom;
		float h = rectFStartWord.height();
		float offsetY = h * 3 / 4;
		final RectF r = new RectF(x - 1, y - 1, x + 1, y - 1 + offsetY);
		canvas.drawRect(r, splitPaint);

		canvas.drawBitmap(bmStart, x - 1, y - startSlidHeight - 1, mPaint);
		rectStart.left = x - 1;
		rectStart.right = rectStart.left + startSlidWidth;
		rectStart.top = y - startSlidHeight - 1;
		rectStart.bottom = rectStart.top + startSlidHeight;
	}

	/**
	 * Places the end handle under the start word and records the word's bottom-right corner in
	 * endX/endY.
	 */
	private void drawEndSlide(Canvas canvas) {
		float x = rectFStartWord.left;
		float y = rectFStartWord.top;
		float right = rectFStartWord.right;
		float bottom = rectFStartWord.bottom;
		float h = rectFStartWord.height();
		float offsetY = h * 3 / 4;
		RectF r = new RectF(right - 1, bottom - offsetY,right + 1, bottom + 1);
		canvas.drawRect(r, splitPaint);

		canvas.drawBitmap(bmEnd, right - endSlidWidth + 1, bottom + 1, mPaint);
		rectEnd.left = right - endSlidWidth + 1;
		rectEnd.right = rectEnd.left + endSlidWidth;
		rectEnd.top = bottom + 1;
		rectEnd.bottom = rectEnd.top + endSlidHeight;

		endX = right;
		endY = bottom;
	}

	/**
	 * Begins a selection at a view point: a page-level note tag there is selected and nothing else
	 * changes; otherwise the word under the point starts a selection, and with no word the whole
	 * page becomes the range for a page note.
	 */
	public void startPos(float x, float y) {
		drawState = 1;
		PageInfo pi=mReaderView.getCurPageInfo();
		noteStatus=-1;
		noteTextModify=false;
		notePostilType=0;
		numberInFile=pi.pageNo;
		rectFStartWord=null;
		startX=0;
		startY=0;
		moveX=0;
		moveY=0;
		// Tag hit tests use page-image coordinates, so left/top are subtracted from the view point
		// first.
		boolean b=pointInSpaceNoteTag(x-left, y-top);
		if(b){
			
		}else{
			rectStart.setEmpty();
			rectEnd.setEmpty();

			// Loads the page's word layout at the current image size so word rectangles match what
			// is on screen.
			pageWordInfo = bmManager.getPageWordInfo(pi.pageNo - 1, imgWidth, imgHeight, pi);
			if (pageWordInfo != null) {
				rectFStartWord = pointInRects(x, y);
			}

			// No word under the finger: the range is the whole page image and the NOTE_SPACE bar
			// is shown at the tap point, offering a note or select-all.
			if (rectFStartWord == null) {
				startX = left;
				startY = top;
				moveX = left+imgWidth;
				moveY=top+imgHeight;
				firstRect=null;
				lastRect=null;
				updateScreen();
				popupX=x;
				popupY=y;
				notePostilType=NOTE_TYPE_HIGHLIGHT;
				showNotePopupBar(NOTE_SPACE);
			} else {
				startX = rectFStartWord.left;
				startY = rectFStartWord.top;
				moveX = rectFStartWord.right;
				moveY = rectFStartWord.bottom;
				
				// A single word is both the first and last rect, so the handles and a later drag
				// start from that word.
				firstRect=rectFStartWord;
				lastRect=rectFStartWord;

				float xx, yy;
				xx = rectFStartWord.left;
				yy = rectFStartWord.top;
				rectStart.left = xx - 1;
				rectStart.right = rectStart.left + startSlidWidth;
				rectStart.top = yy - startSlidHeight - 1;
				rectStart.bottom = rectStart.top + startSlidHeight;
				
			}
		}
		postInvalidate();
	}

	/**
	 * Tries the point, then 10 px below, then 10 px above, so a touch slightly off a line still
	 * finds a word.
	 */
	private RectF pointInRects(float x, float y) {
		RectF rectF = null;
		for (int i = 0; i < 3; i++) {
			float py = 0;
			float px = 0;
			if (i == 0) {
				px = x;
				py = y;
			} else if (i == 1) {
				py = y + 10;
				px = x;
			} else if (i == 2) {
				py = y - 10;
				px = x;
			}
			rectF = pointInRect(px, py);
			if (rectF != null) {
				return rectF;
			}
		}
		return rectF;
	}

	/**
	 * Walks blocks, then lines, then spans, each tested by its rectangle in view coordinates. It
	 * stops at the first span under the point that has words, even if no word there matches, and
	 * returns null otherwise.
	 */
	private RectF pointInRect(float x, float y) {
		RectF rectF = null;

		if (pageWordInfo != null) {
			BlockInfo[] bis = pageWordInfo.blocks;
			if (bis != null) {
				int len = bis.length;
				for (BlockInfo bi : bis) {
					RectF rf = new RectF(left + bi.x0, top + bi.y0, left + bi.x1,
							top + bi.y1);
					boolean b = rf.contains(x, y);
					if (b) {
						LineInfo[] liness = bi.lines;
						if (liness != null) {
							for (LineInfo li : liness) {
								RectF rf1 = new RectF(left + li.x0, top + li.y0, left + li.x1,
										top + li.y1);
								boolean b1 = rf1.contains(x, y);
								if (b1) {
									SpanInfo[] ss = li.spans;
									if (ss != null) {
										for (SpanInfo si : ss) {
											RectF rf2 = new RectF(left + si.x0,
													top + si.y0, left + si.x1,
													top + si.y1);
											boolean b2 = rf2.contains(x, y);
											if (b2) {
												WordInfo[] wis = si.words;
												if (wis != null) {
													rectF = pointInWords(wis, x, y);
													return rectF;
												}
											}
										}
									}
								}
							}

						}
					}
				}
			}
		}
		return rectF;
	}

	/**
	 * Tries the point, then 2 px right, then 2 px left, so a touch in the gap between words still
	 * finds one.
	 */
	private RectF pointInWords(WordInfo[] wis, float x, float y) {
		RectF rectF = null;
		for (int i = 0; i < 3; i++) {
			float py = y;
			float px = 0;
			if (i == 0) {
				px = x;
			} else if (i == 1) {
				px = x + 2;
			} else if (i == 2) {
				px = x - 2;
			}
			rectF = pointInWord(wis, px, py);
			if (rectF != null) {
				return rectF;
			}
		}
		return rectF;
	}

	// Selects the touched word plus up to three following words; near the end of the span, preceding words fill up to four.
	private RectF pointInWord(WordInfo[] wis, float x, float y) {
		// Example with 10 words and word 9 touched (index counts from 1): the first loop unions
		// word 10; then len-index+1 is 2, so k is 2 and the second loop adds wis[6] and wis[7],
		// giving words 7 to 10. Spans under four words are unioned whole.
		RectF rectF = null;
		if (wis != null) {
			int len = wis.length;
			int i = 0;
			int index = 0,j=0;
			for (WordInfo wi : wis) {
				i++;
				RectF rf = new RectF(left + wi.x0, top + wi.y0, left + wi.x1,
						top + wi.y1);
				if(rectF!=null&&j<3){
					j++;
					rectF.union(rf);
				}else{
					boolean b = rf.contains(x, y);
					if (rectF==null&&b) {
						index = i;
						rectF = new RectF(rf);
					}
				}
			}
			if(index>0){
				if(len>=index && len-index+1 <4){
					if(len>=4){
						int k=4-(len-index+1);
						for(int n=index-k-1;n<index-1;n++){
							WordInfo wi=wis[n];
							RectF rf = new RectF(left + wi.x0, top + wi.y0, left + wi.x1,
									top + wi.y1);
							if(rectF!=null){
								rectF.union(rf);
							}
						}
					}else{
						for (WordInfo wi : wis) {
							RectF rf = new RectF(left + wi.x0, top + wi.y0, left + wi.x1,
									top + wi.y1);
							if(rectF!=null){
								rectF.union(rf);
							}
						}
					}
				}
			}		
		}
		return rectF;
	}

	/**
	 * Returns the line rectangle, in view coordinates, of the first line under the point inside a
	 * block that contains it, or null.
	 */
	private RectF pointInLine(float x, float y) {
		RectF rectF = null;
		if (pageWordInfo != null) {
			BlockInfo[] bis = pageWordInfo.blocks;
			if (bis != null) {
				int len = bis.length;
				for (BlockInfo bi : bis) {
					RectF rf = new RectF(left + bi.x0, top + bi.y0, left + bi.x1,
							top + bi.y1);
					boolean b = rf.contains(x, y);
					if (b) {
						LineInfo[] liness = bi.lines;
						if (liness != null) {
							for (LineInfo li : liness) {
								RectF rf1 = new RectF(left + li.x0, top + li.y0, left + li.x1,
										top + li.y1);
								boolean b1 = rf1.contains(x, y);
								if (b1) {
									return rf1;
								}
							}

						}
					}
				}
			}
		}
		return rectF;
	}

	/**
	 * 设置当前的模式
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		// Returning to mode 0 drops the live selection and its bar but keeps saved highlights
		// visible through drawState 6.
		this.mode = mode;
		if (mode == 0) {
			hideNotePoputBar();
			mBoxes = null;
			drawState = 6;
			postInvalidate();
		}
	}
	
	public int getMode(){
		return mode;
	}

	public void setPageInfo(PageInfo pi) {
		pageInfo = pi;
	}

	public void setNumberInFile(int number) {
		numberInFile = number;
	}

	/**
	 * Must be kept current: drawing, CalcSelRect calls and the rescaling of stored highlights all
	 * use this size.
	 */
	public void setImgInfo(int imgWidth, int imgHeight) {
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
	}

	/**
	 * Called as the page moves. While a start word is shown (drawState 1) only the offset is
	 * stored. Otherwise it clears the highlights once the page no longer matches them, or at zoom
	 * state 1 repaints them when the offset changed.
	 */
	public void setImgPos(int left, int top,int pageType,int pageNo) {
		this.left = left;
		this.top = top;
		if (drawState == 1) {
			
		} else {
			if(pageType!=hlPageType&&pageNo!=hlPageNo&&drawState==6){
				drawState=0;
				postInvalidate();
			}else if (mReaderView.getZoomState() == 1) {
				if (drawState != 1&&drawState != 3) {
					// No repaint while a background update is filling hlLists, and none during a
					// selection in state 3.
					if(!updateing){
						if(mPreLeft!=left||mPreTop!=top||drawState!=6){
							mPreLeft=left;
							mPreTop=top;
							drawState=6;
							postInvalidate();
						}	
					}
				}
			}
		}
	}

	/**
	 * Host callback for the end of a touch. In state 1 it opens the add bar for a start word or,
	 * for a dragged note tag, stores the new position; in other states an ongoing zoom clears the
	 * overlay.
	 */
	public void onTouchUp(MotionEvent e) {
		if (drawState == 1) {
			if (rectFStartWord != null) {
				showNotePopupBar(NOTE_ADD);
			} else {	
				if(moveNoteTag){
					if(hlLists!=null&&hlLists.size()>0){//move note tag
						Iterator<HighLightInfo> iter = hlLists.iterator();
						while(iter.hasNext()){
							HighLightInfo hlInfo=iter.next();
							if(hlInfo==null){
								continue;
							}
							if(selectedObj!=null&&selectedObj==hlInfo.mXmlSelf){
								int hlImgWidth=hlInfo.imgWidth;
								// Converts the view position back to the image width the note was
								// saved at. Example: saved at 600, shown at 900, drop 150 px right
								// of left gives startX 150 × 600/900 = 100.
								float fScale=(float)hlImgWidth/imgWidth;
								hlInfo.startX=(dragX-left)*fScale;
								hlInfo.startY=(dragY-top)*fScale;
								mNoteXmlParser.updateNoteTagPos(selectedObjParent,selectedObj,hlInfo.startX,hlInfo.startY);
								break;
							}
						}
					}
					selectedObjParent=null;
					selectedObj=null;
					moveNoteTag=false;
					mode=0;
				}
			}
		} else {
			if(mReaderView.isZooming()){
				clearScreen();
			}
		}

	}

	/**
	 * After zooming the old overlay is dropped and highlights are reloaded at the new size, unless
	 * a reload is already running.
	 */
	public void onZoomTouchUp() {
		drawState = 0;
		if(!updateing){
			PageInfo pi=mReaderView.getCurPageInfo();
			update(pi.pageType, pi.pageNo);
		}
	}

	public void setSourceScale(float scale) {
		mSourceScale = scale;
	}

	public void setDrawState(int state) {
		drawState = state;
	}

	/**
	 * Boxes are shown only after drawState is set to 4, which searchBook does.
	 */
	public void setSearchBoxes(RectF[] for_search) {
		mSearchBoxes = for_search;
		postInvalidate();
	}

	public void setOffset(float offsetX, float offsetY) {
	}
	
	private RectF[] mSearchBoxes;
	
	/**
	 * update highlight,note.
	 */
	public synchronized void update(int pageType,int pageNo){
		// Waits up to TIME ms if an update is running and then continues in any case; the reload
		// is only started for book types 51, 2 and 100.
		if(updateing){
			synchronized(object){
				try {
					object.wait(TIME);
				} catch (InterruptedException e) {	
					e.printStackTrace();
				}	
			}
		}
		int bookType=mReaderView.getBookType();
		if(bookType==51 || bookType==2 || bookType==100){
			updateing=true;
			
			// The bar is hidden only when there is no selection, so reloading does not close a bar
			// the user is working in.
			if(mBoxes==null&&rectFStartWord==null){
				hideNotePoputBar();	
			}
			PageInfo pi=new PageInfo();
			pi.pageNo=pageNo;
			pi.pageType=pageType;
			pageInfo=pi;
			// Parsing and box computation run off the UI thread; hlLists is filled inside the
			// task.
			new UpdateTask().execute(pi);
		}
		
	}
	
	 /**
	  * Background task that reloads a page's highlights; the doInBackground result is unused.
	  */
	 class UpdateTask extends AsyncTask<PageInfo,Integer,Integer>{
		 
			@Override
			protected Integer doInBackground(PageInfo... params) {		
				PageInfo pi=params[0];
				// Holding the list lock for the whole reload keeps drawHighLightY and the edit
				// methods from seeing a half-filled list.
				synchronized(hlLists){
					update(pi);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Runs on the UI thread after the reload and lets setImgPos and onZoomTouchUp
				// start repaints and reloads again.
				updateing=false;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}		
	 }
	

	
	/**
	 * Rebuilds hlLists for one page. It resets the loaded-page marker, parses the page's notes at
	 * the current image size, and turns each stored start/end pair into boxes through CalcSelRect.
	 */
	private synchronized void update(PageInfo pi){
		if(mNoteXmlParser==null||pi==null){
			return;
		}
		hlPageType=-1;
		hlPageNo=-1;
		curPageInfo=pi;
		int pageNo=pi.pageNo;
		int pageType=pi.pageType;
		
		hlLists.clear();
		
		int width=imgWidth;
		int height=imgHeight;
		// Without a known image size the list stays empty, since boxes cannot be scaled.
		if(width<=0||height<=0){
			return;
		}
		
		mNoteXmlParser.parse(hlLists,Integer.toString(pageNo),Integer.toString(pageType),width,height);
		
		if (hlLists != null) {
			int len = hlLists.size();
			if(len>0 && width>0){
				for(int i=0;i<len;i++){
					HighLightInfo hlInfo=hlLists.get(i);
					int hlImgWidth=hlInfo.imgWidth;
					int hlImgHeight=hlInfo.imgHeight;
					// Only entries with a positive end point are ranges; page-level notes (end
					// -1,-1) keep no boxes and are drawn as tags. Coordinates are scaled from the
					// saved width and nudged one pixel inward as in touch_move.
					if(hlInfo.endX>0&&hlInfo.endY>0){
						float fScale=(float)width/hlImgWidth;
						float x0=hlInfo.startX*fScale+1;
						float y0=hlInfo.startY*fScale+1;
						float x1=hlInfo.endX*fScale-1;
						float y1=hlInfo.endY*fScale-1;
						numberInFile=mReaderView.getNumberInFile();
						PageInfo viewPi=mReaderView.getCurPageInfo();
						RectF[] recfs=bmManager.CalcSelRect(numberInFile-1, x0, y0, x1, y1,
								width, height, viewPi);
						if(recfs!=null){
							hlInfo.boxes=recfs;
						}
					}	
				}
				
				PageInfo curPi=mReaderView.getCurPageInfo();
				// If the reader has moved to another page meanwhile, the results are dropped
				// instead of being drawn over the wrong page.
				if(curPi.pageType==pageType && curPi.pageNo==pageNo){
					hlPageType=pageType;
					hlPageNo=pageNo;
					if(mode==0){
						drawState=6;	
					}
					postInvalidate();
				}else{
					hlLists.clear();	
				}
			}	
		}
	}

	
	public int getNoteType(){
		return mNoteType;
	}
	
	public void clearList(){
		synchronized (hlLists) {
			if(hlLists!=null){
				hlLists.clear();				
			}
		}
	}
	
	/**
	 * Clears search hits, the selection and the bar. For book types 51, 2 and 100, while the
	 * loaded page is still shown and the reader is not scrolling, nothing is cleared.
	 */
	public void clearScreen(){
		int bookType=mReaderView.getBookType();
		if(bookType==51
				|| bookType==2
				|| bookType==100){
			PageInfo viewPi=mReaderView.getCurPageInfo();
			if(curPageInfo.pageType==viewPi.pageType
					&& curPageInfo.pageNo==viewPi.pageNo){
				if(mReaderView.isScrolling()){
					
				}else{
					return;
				}
			}
			
		}
		mSearchBoxes=null;
		noteStatus=-1;
		// Already cleared: no state is reset and no repaint is requested.
		if(drawState == 0){
			return;
		}
		drawState = 0;
		mBoxes = null;
		selectedObj=null;	
		selectedObjParent=null;
		hideNotePoputBar();
		postInvalidate();
	}
	
	
	/**
	 * Leaves any selection or search and shows just the saved highlights, or nothing when the page
	 * has none.
	 */
	public void updateScreen() {
		synchronized (hlLists) {
			noteStatus=-1;
			if (hlLists != null && hlLists.size() > 0) {
				drawState = 6;
			} else {
				drawState = 0;
			}
			mSearchBoxes = null;
			mBoxes = null;
			selectedObj=null;	
			selectedObjParent=null;
			hideNotePoputBar();
			postInvalidate();
		}
	}

	/**
	 * Copies the text of the current range and confirms with a toast; nothing happens when there
	 * is no text.
	 */
	private void copySelection() {
		String text = getSelectedText();
		if (text != null) {
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb != null) {
				cmb.setText(text);
				Toast
						.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.sel_text_copied),
								Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void searchSelection(int webFlag) {
		String text = getSelectedText();
		if (text != null) {
			String url = getSearchUrl(text, webFlag);
			showSearchView(url);
		}
	}

	/**
	 * get Search Url by text.
	 * */
	private String getSearchUrl(String text, int type) {
		// Builds a web search URL from the first 8 characters of the text, percent-encoded as
		// GB2312. Types 0, 1 and 2 pick one search service each; type 3 and unknown types return
		// an empty string, which showSearchView ignores. Empty text returns null.
		String url = null;
		if (text != null && text.length() > 0) {
			if (text.length() > 8) {
				text = text.substring(0, 8);
			}

			String encodedSearch = "";

			try {
				// If the charset is unsupported the query stays empty and the URL is still built.
				encodedSearch = URLEncoder.encode(text, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			url = "";

			switch (type) {
			case 0:
				url += "http://search.example/kn/search.jhtml?ec=gb2312&sw=";
				url += encodedSearch;
				url += "&channel=search";
				break;
			case 1:
				url += "http://www.baidu.com/s?wd=";
				url += encodedSearch;
				break;
			case 2:
				url += "http://www.google.com.hk/search?q=";
				url += encodedSearch;
				break;
			case 3:

				break;

			default:
				break;
			}
		}
		return url;
	}

	/**
	 * Asks the BitmapManager for the text between the start and move corners, using the same
	 * one-pixel inset as the drawn selection; page-level notes have no text range and get null.
	 */
	public String getSelectedText() {
		String text = null;
		if (notePostilType==0) {
			float sx =0;
			float sy =0;
			float rx = 0; 
			float ry = 0;
			sx = startX - left+1;
			sy = startY - top+1;
			rx = moveX - left -1;
			ry = moveY - top -1;
			
			PageInfo pi=mReaderView.getCurPageInfo();
			text = bmManager.GetSelText(numberInFile-1, sx, sy,rx,ry, imgWidth,
					imgHeight,pi);
		}
		return text;
	}

	public void showSearchView(String url) {
		if (url != null && url.length() > 0) {
			Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(searchIntent);
		}
	}

	/**
	 * Finds the text on the current page in PDF units; the scale is recomputed first so drawSearch
	 * can map the hits to image pixels.
	 */
	public void searchBook(String for_search) {
		PageInfo pi=mReaderView.getCurPageInfo();
		computeScale();

		mSearchBoxes = bmManager.searchPage(numberInFile-1, for_search,pi);
		if (mSearchBoxes != null) {
			drawState = 4;
			postInvalidate();
		}
	}

	/**
	 * Example: image width 900 and page width 600 give mSourceScale 1.5. It also syncs
	 * numberInFile with the reader's current page.
	 */
	private void computeScale() {
		PageInfo pi=mReaderView.getCurPageInfo();
		numberInFile = pi.pageNo;
		float w = (float) imgWidth;
		float h = (float) imgHeight;

		PointF pz = bmManager.getPageSize(numberInFile-1,pi);
		mSourceScale = w / pz.x;
	}

	public int getImgWidth() {
		return imgWidth;
	}

	public int getImgHeight() {
		return imgHeight;
	}

	public String getNoteText() {
		return noteText;
	}

	/**
	 * Start of the note in page-image coordinates; for a page-level note this is the tap point
	 * saved in popupX/popupY.
	 */
	public PointF getStartPos() {
		float x=startX-left;
		float y=startY-top;
		if(notePostilType==NOTE_TYPE_HIGHLIGHT){
			x=popupX-left;
			y=popupY-top;
		}
		PointF pf = new PointF(x,y);
		return pf;
	}

	/**
	 * End of the note in page-image coordinates, or -1,-1 for a page-level note, which is how such
	 * notes are told apart when tags are hit-tested and highlights are reloaded.
	 */
	public PointF getEndPos() {
		float x=moveX - left;
		float y=moveY - top;
		if(notePostilType==NOTE_TYPE_HIGHLIGHT){
			x=-1;
			y=-1;
		}
		PointF pf = new PointF(x,y);
		return pf;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setNoteXmlParser(NoteXmlParserPdf mNoteXmlParser) {
		this.mNoteXmlParser = mNoteXmlParser;
	}

	public void setReaderView(ReaderView mainScreen) {
		this.mReaderView = mainScreen;
	}

	/**
	 * Opens the tag editor on the selected note's text in update mode; the text field is disabled
	 * for notes that are not the user's.
	 */
	private void viewNoteTextEditor(){
		noteTextModify=true;
		tagEdit.setText(selectedNoteText);
		tagEdit.setVisibility(View.VISIBLE);
		if(isMyNote){
			tagEdit.mTagText.setEnabled(true);
		}else{
			tagEdit.mTagText.setEnabled(false);
		}	
	}
	
	/**
	 * Inflates a fresh note bar each call, shows only the buttons that fit the status, positions
	 * it, and wires the actions to the current selection state.
	 */
	public void showNotePopupBar(int status) {
		noteStatus=status;
		// Any earlier bar is dismissed first so only one is ever on screen.
		if (noteBar != null) {
			noteBar.dismiss();
			noteBar = null;
		}

		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupViewV = inflater.inflate(R.layout.book_note_menu_popup_pdf, null);

		btnCopy = (Button) popupViewV.findViewById(R.id.btn_copy);
		btnHighlight = (Button) popupViewV.findViewById(R.id.btn_highlight);
		btnNoteText=(Button) popupViewV.findViewById(R.id.btn_note_text);
		btnSearch=(Button) popupViewV.findViewById(R.id.btn_search);
		btnSelectAll=(Button) popupViewV.findViewById(R.id.btn_select_all);
		btnViewNoteText=(Button) popupViewV.findViewById(R.id.btn_view_note_text);
		
		btnColor=(Button) popupViewV.findViewById(R.id.btn_color);
		
		btnDelete=(Button) popupViewV.findViewById(R.id.btn_delete);
		noteBar = new PopupWindow(popupViewV, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int offsetX=0;
		int offsetY=0;
		if(status==NOTE_EDIT){
			btnCopy.setVisibility(View.GONE);
			btnHighlight.setVisibility(View.GONE);
			btnNoteText.setVisibility(View.GONE);
			btnSearch.setVisibility(View.GONE);
			
			btnColor.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			btnViewNoteText.setVisibility(View.VISIBLE);
			
			if(!isMyNote){
				btnColor.setVisibility(View.GONE);
				btnDelete.setVisibility(View.GONE);
				String otherStr=mContext.getString(R.string.view_note_text_no_edit);
				if(otherStr!=null&&otherStr.length()>0){
					btnViewNoteText.setText(otherStr);
				}
			}
			// The edit bar sits 60 px above the highlight's topmost box.
			offsetX=(int)popupX;
			offsetY=(int)popupY-15*4;
			
		}else if(status==NOTE_SPACE){
			btnCopy.setVisibility(View.GONE);
			btnHighlight.setVisibility(View.GONE);
			btnNoteText.setVisibility(View.VISIBLE);
			btnSearch.setVisibility(View.GONE);
			
			btnColor.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnSelectAll.setVisibility(View.VISIBLE);
			btnViewNoteText.setVisibility(View.GONE);
			
			offsetX=(int)popupX-10*4;
			offsetY=(int)popupY-15*4;
			
		}else{
			// For a new selection the bar is placed 95 px left of and 60 px above the start
			// handle, clamped to 0 so it stays on screen.
			offsetX = (int) rectStart.left - 95;
			if (offsetX < 0) {
				offsetX = 0;
			}
			offsetY = (int) rectStart.top - 15*4;
			if (offsetY < 0) {
				offsetY = 0;
			}
		}
		
		noteBar.showAtLocation(this, Gravity.NO_GRAVITY, offsetX, offsetY);
		 
		btnCopy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				copySelection();
				updateScreen();
				hideNotePoputBar();
				mode = 0;
			}
		});

		// Saves the current selection as a plain highlight, adds it to hlLists and appends it to
		// the XML, then returns to normal mode.
		btnHighlight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mNoteXmlParser != null) {
					mNoteType = NOTE_TYPE_HIGHLIGHT;
					drawState = 6;
					hideNotePoputBar();

					PageInfo pi = mReaderView.getCurPageInfo();
					int width=imgWidth;
					int height=imgHeight;
					hlPageType=pi.pageType;
					hlPageNo=pi.pageNo;
					HighLightInfo hli=new HighLightInfo();
					hli.pageType=pi.pageType;
					hli.pageNo=pi.pageNo;
					hli.imgWidth=width;
					hli.imgHeight=height;
					
					if(mBoxes!=null){
						hli.boxes=mBoxes;
					}else{
						// A lone start word is in view coordinates, so left/top are removed to
						// match the page-image coordinates of mBoxes.
						RectF[] recfs=new RectF[1];
						recfs[0]=new RectF(rectFStartWord.left-left,rectFStartWord.top-top,
								rectFStartWord.right-left,rectFStartWord.bottom-top);
						hli.boxes=recfs;
					}
					
					synchronized (hlLists) {
						hlLists.add(hli);
						
						mBoxes = null;
						mSearchBoxes = null;
						postInvalidate();
						
						mNoteXmlParser.append(hli,Integer.toString(pi.pageNo),Integer.toString(pi.pageType),String.valueOf(width),String.valueOf(height));
						mode = 0;
						firstRect=null;
						lastRect=null;
					}
				}
			}
		});
		
		// Marks the pending note as a highlight with text and opens an empty, editable tag editor;
		// the note is created when saveNoteText is called.
		btnNoteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mNoteType = NOTE_TYPE_HIGHLIGHT_POSTIL;
				tagEdit.setVisibility(View.VISIBLE);
				tagEdit.mTagText.setEnabled(true);
				hideNotePoputBar();
			}
		});
		
		btnViewNoteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewNoteTextEditor();
				hideNotePoputBar();
			}
		});
		
		btnColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNoteColorPopup();	
			}
		});

		// text search
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Resources res = mContext.getResources();
				final String[] items = { res
						.getString(R.string.search_web_zhizhen),
						res.getString(R.string.search_web_baidu),
						res.getString(R.string.search_web_google) };

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(res.getString(R.string.search_web_title));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							searchSelection(0);
							break;
						case 1:
							searchSelection(1);
							break;
						case 2:
							searchSelection(2);
							break;
						}
					}
				});

				builder.show();
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hideNotePoputBar();
				deleteHighLight();
			}
		});
		
		
		// Selects all text by asking for the rectangle covering the whole image; if the page has
		// no text, selection mode ends.
		btnSelectAll.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				float x=0;
				float y=0;
				float x1=imgWidth;
				float y1=imgHeight;
				
				PageInfo pi=mReaderView.getCurPageInfo();
				mBoxes=bmManager.CalcSelRect(numberInFile-1, x, y, x1, y1, imgWidth, imgHeight, pi);
				if(mBoxes!=null){
					drawState = 3;
					selectAll=true;
				}else{
					mode=0;
					hideNotePoputBar();
				}
				invalidate();
			}
		});
	}

	/**
	 * Deletes the selected highlight, asking for confirmation first when it carries note text.
	 */
	public void deleteHighLight(){
		if(hlLists==null){
			return;
		}
		if(selectedObj==null){
			return;
		}
		noteTextModify=false;
		
		if(selectedNoteText!=null&&selectedNoteText.length()>0){
			new AlertDialog.Builder(getContext())
			.setTitle(R.string.warning)
			.setMessage(R.string.delete_pdf_note_tip)
			.setPositiveButton(R.string.yes, 
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int i) {
					deleteHighLightCommit();				
				}
			})
			.setNegativeButton(R.string.no, 
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int i) {
					// Declining only clears the selection and repaints, leaving the bar hidden and
					// the note intact.
					selectedObj=null;
					postInvalidate();
				}
			})
			.show();
		}else{
			deleteHighLightCommit();
		}
		
	}
	
	/**
	 * Finds the selected highlight by its XML element, removes it from both the XML and hlLists,
	 * and clears the selection.
	 */
	private void deleteHighLightCommit(){
		if(hlLists==null){
			return;
		}		
		synchronized (hlLists) {
			// Checked again under the lock because the dialog callback may run long after the
			// first check.
			if(hlLists==null||selectedObj==null){
				return;
			}
			Iterator<HighLightInfo> iter=hlLists.iterator();
			while(iter.hasNext()){
				HighLightInfo hlInfo=iter.next();
				if(hlInfo.mXmlSelf==selectedObj){
					mNoteXmlParser.remove(hlInfo.mXmlParent,hlInfo.mXmlSelf);
					iter.remove();
					selectedObj=null;
					postInvalidate();
					break;
				}
			}	
		}
	}
	
	/**
	 * Removes the matching highlight from the screen list only; the XML is not changed here.
	 */
	public void delete(HighLightInfo hli){
		synchronized (hlLists) {
			if(hlLists!=null){
				Iterator<HighLightInfo> iter=hlLists.iterator();
				while(iter.hasNext()){
					HighLightInfo hlInfo=iter.next();
					if(hlInfo.mXmlSelf==hli.mXmlSelf){
						iter.remove();
						postInvalidate();
						break;
					}
				}	
			}
		}
	}
	
	public void deleteAll(){
		synchronized (hlLists) {
			if(hlLists!=null){
				hlLists.clear();
				postInvalidate();
			}
		}
	}
	
	private void hideNotePoputBar(){
		if(noteBar!=null){
			noteBar.dismiss();
		}	
	}

	/**
	 * Toggles the colour picker: a second tap closes it, otherwise it builds the picker with one
	 * shared listener for the five colour buttons.
	 */
	private void showNoteColorPopup(){
		if (mNoteColorPopupWindow != null && mNoteColorPopupWindow.isShowing()) {
			mNoteColorPopupWindow.dismiss();
		} else {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			View colorDlgView = layoutInflater.inflate(R.layout.book_note_color_dlg, null);
			
			ibtnRed=((ImageButton) colorDlgView.findViewById(R.id.mNoteColorDlgToRed));
			ibtnYel=((ImageButton) colorDlgView.findViewById(R.id.mNoteColorDlgToYel));
			ibtnBlu=((ImageButton) colorDlgView.findViewById(R.id.mNoteColorDlgToBlu));
			ibtnGrn=((ImageButton) colorDlgView.findViewById(R.id.mNoteColorDlgToGrn));
			ibtnBlk=((ImageButton) colorDlgView.findViewById(R.id.mNoteColorDlgToBlk));
			
			NoteColorBtnListener ibtnListener = new NoteColorBtnListener();
			ibtnBlk.setOnClickListener(ibtnListener);
			ibtnRed.setOnClickListener(ibtnListener);
			ibtnBlu.setOnClickListener(ibtnListener);
			ibtnGrn.setOnClickListener(ibtnListener);
			ibtnYel.setOnClickListener(ibtnListener);
			mNoteColorPopupWindow = new PopupWindow(
					colorDlgView, 
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// This colour has a zero alpha byte, so the popup background is fully transparent.
			ColorDrawable cd = new ColorDrawable(0x0a7b15);
			mNoteColorPopupWindow.setBackgroundDrawable(cd);

			mNoteColorPopupWindow.setFocusable(true);
			// The picker opens only if a note bar has been created, and uses the same anchor as
			// the edit bar.
			if(noteBar!=null){
				int offsetX = (int) popupX;
				int offsetY = (int) popupY - 15*4;
				mNoteColorPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, offsetX, offsetY);
			}
		}
	}
	
	/**
	 * Restores the plain swatch for every button before the chosen one gets its highlighted
	 * background.
	 */
	private void setColorDefaultBg(){
		ibtnBlk.setBackgroundColor(0xff000000);
		ibtnRed.setBackgroundColor(0xffff0000);
		ibtnYel.setBackgroundColor(0xffffff00);
		ibtnGrn.setBackgroundColor(0xff00ff00);
		ibtnBlu.setBackgroundColor(0xff0000ff);
	}
	
	public void setBitmapManager(BitmapManager bmManager) {
		this.bmManager = bmManager;
	}

	public void setTagEditor(TagEditorPdf tagEdit) {
		this.tagEdit = tagEdit;
	}
	public void setBookType(int bookType){
		this.bookType=bookType;
	}
	
	public void setMyNote(boolean isMyNote){
		this.isMyNote=isMyNote;
	}
	/**
	 * Picks the colour for the pressed button, marks that button, and recolours the selected
	 * highlight both on screen and in the XML before closing the picker.
	 */
	class NoteColorBtnListener implements View.OnClickListener {
		public NoteColorBtnListener() {
		}
		
		public void onClick(View v) {
			int id = v.getId();
			setColorDefaultBg();
			if(R.id.mNoteColorDlgToRed==id){
				ibtnRed.setBackgroundResource(R.drawable.stocke_red_bg_xml);
				mColor=HIGHLIGHT_COLOR_RED;
			}else if(R.id.mNoteColorDlgToGrn==id){
				ibtnGrn.setBackgroundResource(R.drawable.stocke_grn_bg_xml);
				mColor=HIGHLIGHT_COLOR_GREEN;
			}else if(R.id.mNoteColorDlgToBlu==id){
				ibtnBlu.setBackgroundResource(R.drawable.stocke_blue_bg_xml);
				mColor=HIGHLIGHT_COLOR_BLUE;
			}else if(R.id.mNoteColorDlgToBlk==id){
				ibtnBlk.setBackgroundResource(R.drawable.stocke_blk_bg_xml);
				mColor=HIGHLIGHT_COLOR_BLACK;
			}else if(R.id.mNoteColorDlgToYel==id){
				ibtnYel.setBackgroundResource(R.drawable.stocke_yel_bg_xml);
				mColor=HIGHLIGHT_COLOR_YELLOW;
			}
			
			// Without a selected highlight only mColor changes, so the choice applies to later
			// recolouring.
			synchronized (hlLists) {
				if(hlLists!=null&&selectedObj!=null){
					Iterator<HighLightInfo> iter=hlLists.iterator();
					while(iter.hasNext()){
						HighLightInfo hlInfo=iter.next();
						if(hlInfo.mXmlSelf==selectedObj){
							hlInfo.color=mColor;
							mNoteXmlParser.update(selectedObjParent,selectedObj, mColor);	
							postInvalidate();
							break;
						}
					}	
				}
			}
			
			if (mNoteColorPopupWindow != null && mNoteColorPopupWindow.isShowing()) {
				mNoteColorPopupWindow.dismiss();
			}	
		}
	}
	
	/**
	 * Replaces the text of the selected note on screen and in the XML, then clears the selection.
	 */
	public void updateNoteText(String noteText){
		synchronized (hlLists) {
			if(hlLists==null||selectedObj==null){
				return;
			}
			noteTextModify=false;
			Iterator<HighLightInfo> iter = hlLists.iterator();
			while (iter.hasNext()) {
				HighLightInfo hlInfo = iter.next();
				if (hlInfo.mXmlSelf == selectedObj) {
					mNoteXmlParser.updateNoteText(hlInfo.mXmlParent,
							hlInfo.mXmlSelf, noteText);
					hlInfo.noteText=noteText;
					selectedObj = null;
					postInvalidate();
					break;
				}
			}
			notePostilType=0;
		}
	}
	
	/**
	 * Saves text from the tag editor. When noteTextModify is set it updates the selected note;
	 * otherwise it creates a new note from the live selection, the start word, or with no boxes
	 * when neither exists.
	 */
	public void saveNoteText(String noteText){
		synchronized (hlLists) {
			if (mReaderView == null || mNoteXmlParser == null || noteText == null) {
				return;
			}
			this.noteText = noteText;
			if (noteTextModify) {// update
				if (hlLists != null && selectedObj != null) {
					Iterator<HighLightInfo> iter = hlLists.iterator();
					while (iter.hasNext()) {
						HighLightInfo hlInfo = iter.next();
						if (hlInfo.mXmlSelf == selectedObj) {
							hlInfo.noteText=noteText;
							mNoteXmlParser.updateNoteText(selectedObjParent,selectedObj, noteText);							
							break;
						}
					}
				}
				selectedObj=null;
				selectedObjParent=null;
				noteTextModify=false;
			}else{//add
				PageInfo pi = mReaderView.getCurPageInfo();
				int width=imgWidth;
				int height=imgHeight;
				hlPageType=pi.pageType;
				hlPageNo=pi.pageNo;
				HighLightInfo hli=new HighLightInfo();
				hli.noteType=NOTE_TYPE_HIGHLIGHT_POSTIL;
				hli.noteText=noteText;
				hli.pageType=pi.pageType;
				hli.pageNo=pi.pageNo;
				hli.imgWidth=width;
				hli.imgHeight=height;
				
				// mBoxes is preferred over the start word because it holds a dragged or select-all
				// range.
				if(mBoxes!=null){
					hli.boxes=mBoxes;
				}else if(rectFStartWord!=null){
					RectF[] recfs=new RectF[1];
					recfs[0]=new RectF(rectFStartWord.left-left,rectFStartWord.top-top,
							rectFStartWord.right-left,rectFStartWord.bottom-top);
					hli.boxes=recfs;
				}
				hlLists.add(hli);
				
				mBoxes = null;
				mSearchBoxes = null;
				
				mNoteXmlParser.append(hli,Integer.toString(pi.pageNo),Integer.toString(pi.pageType),String.valueOf(width),String.valueOf(height));
				mode = 0;
				firstRect=null;
				lastRect=null;
			}
			
			// Both paths end in normal display of saved highlights with the bar hidden.
			drawState=6;
			postInvalidate();
			hideNotePoputBar();
			notePostilType=0;
		}

	}
	
	/**
	 * Host callback for a confirmed single tap: it drops any live selection, then either deselects
	 * the current highlight or hit-tests the tap in page-image coordinates.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e){
		float x = e.getX();
		float y = e.getY();
		boolean ret=true;
		mBoxes=null;
		mSearchBoxes=null;
		if(selectedObj!=null){
			updateScreen();
		}else{
			 ret=touch_up_mode0(x-left,y-top);
		}
		return ret;
	}
	
	/**
	 * Both keyboard helpers target edtTagEditor, so it must be assigned before they are called.
	 */
	void showKeyboard(){
		 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	     if (imm != null) {
	         imm.showSoftInput(edtTagEditor, 0);
	     }
	}
	
	void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
		    imm.hideSoftInputFromWindow(edtTagEditor.getWindowToken(), 0);
		}
	}
}
