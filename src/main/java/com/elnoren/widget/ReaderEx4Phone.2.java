package com.elnoren.widget;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.document.MuluElement;
import com.elnoren.document.bookCert;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.note.BookNoteLineSizeAdapter;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.util.StatWrapper;
import com.elnoren.widget.readerex.ScreenParam;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener,ReaderViewActionListener,ScreenProvider
{	
	/**
	 * These are static, so every instance shares the size of the last display measured.
	 */
	public static int screenWidth; // 屏幕宽度  
	public static int screenHeight; // 屏幕高度  

	private ImageButton mZoomInBtn;
	private ImageButton mZoomOutBtn;
	private Context mContext;
	private ScreenParam.EpubMarginParam epubMarginParam;
	EditText inputPageNo;
	private int mTotalPage;
	private ScreenParam mScreenParam;
	/* note */
	private NoteView mNoteView;
	private NoteContainer mNoteContainer;
	private ImageButton mNoteTagBtn;
	private ImageButton mNoteLineBtn;
	private ImageButton mNoteRectBtn;
	private ImageButton mNoteHighLtBtn;
	private ImageButton mNoteLinkBtn;
	private ImageButton mNoteLiberalBtn;
	private List<Map<String, Object>> lineSizeList;
	private LinearLayout toolBarTop;
	private View lightnessView;
	private final String TAG = "ReaderEx4Phone";
	private int mScreenType = 101;
	private ReaderViewEx mReaderViewEx = null;
	private CurlView mCurlView = null;

	private GridInputProcessorCurl mInputProcessorCurl = null;
 
	private BitmapProvider mBitmapProvider = null;

	private BitmapManager bmManager = null;

	private int mReadType = 0;
	private int mBookType = 0;
	
	private PathResponse resData = null;
	
	private BookmarkAdapterEx bookmarkAdapter;
	private MuluAdapter muluAdapter;
	private ArrayList<MuluElement> mPdfOutlinesCount = new ArrayList<MuluElement>();
	private ArrayList<MuluElement> mPdfOutlines = new ArrayList<MuluElement>();
	public Book metaData = null;
	public bookCert certData = null;
	private boolean mPageModeChanged = false; 

	private Handler noteHandler = new Handler(new NoteHandler());

	private int mState = 0;
	private int mFontSize = 0;
	protected boolean mDrawToolbarInPage = false; 

	protected boolean mStop = false;
	protected boolean mPause = false;
	protected boolean mLoaded = false;
	private int mAlpha = 0;
	protected boolean mIsNextPage = false;
	private boolean fromOut = false;
	private int share_note = 0;
	private String queryUserName = ""; // 查看谁的笔记
	private boolean isMyNote = true; // 查看自己的笔记? 还是别人的
	private String extraUserName = ""; // 用户信息
	private String extraCloudSvr = "";
	private boolean extraRead = false;
	private int mScreenCloseMode = 0;

	private int mZoomFontState = 100;
	
	private int oldScreenTimeout = -1;

	private int mReadMode = 0;
	private boolean mReadModeChanged = false;
	
	private int mExtraPageType = 0; 
	private int mExtraPageNo = 0;
	
	/** 笔记线宽 */
	private int[] lineSizes = { 2, 5, 10 };
	private boolean mViewNote = true;
	private boolean isShowGotopageItem = true;
	private boolean showTwoPages = false;
	private int orientation = 1;

	private View.OnClickListener mZoomIn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mReaderViewEx.zoomIn();
		}
	}; // end mZoomIn

	private View.OnClickListener mZoomOut = new View.OnClickListener() {
		public void onClick(View v) {
			mReaderViewEx.zoomOut();
		}
	}; // end mZoomOut


	private final BookLoadStateHandler bookLoadStateHandler = new BookLoadStateHandler();

	private View.OnClickListener mNoteListener = new View.OnClickListener() {

		public void onClick(View btn) {
			int id = btn.getId();
			// Drawing notes is allowed only on your own notes with note viewing switched on. Each
			// blocked case gets its own toast.
			if (id == Res.getResourceId(mContext, "id", "go_note_button")) {
				if (!isMyNote) {
					Toast.makeText(ReaderEx4Phone.this,
							Res.getResourceId(mContext, "string", "switch_note_tip"), Toast.LENGTH_SHORT)
							.show();
				} else if (!mViewNote) {
					Toast.makeText(ReaderEx4Phone.this,
							Res.getResourceId(mContext, "string", "view_note_tip"), Toast.LENGTH_SHORT)
							.show();
				} else {
					showNoteView(true);
					// The overlay bitmap is created before the saved style, colour and width are
					// applied and before the container becomes visible.
					mNoteView.createOverlayBitmap();
					setNoteConfig();
					mNoteContainer.setVisibility(View.VISIBLE);
				}
			} else if (id == Res.getResourceId(mContext, "id", "mNoteCloseBtn")) {
				noteCompleted(); 
			} else if (id == Res.getResourceId(mContext, "id", "mNoteUndoBtn")) {
				mNoteContainer.undo();
				// After an undo, and after each style change, the exact-model state on the note
				// view is cleared.
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLine")) {
				StatWrapper.onAnnoLine(ReaderEx4Phone.this);
				noteLineBtnSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLiberalLine")) {
				StatWrapper.onAnnoLiberaline(ReaderEx4Phone.this);
				noteLiberalLineSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteRect")) {
				StatWrapper.onAnnoHighlight(ReaderEx4Phone.this);
				noteRectSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLink")) {
				StatWrapper.onAnnohLink(ReaderEx4Phone.this);
				noteLinkSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteTag")) {
				StatWrapper.onAnnoNote(ReaderEx4Phone.this);
				noteTagSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteHighLt")) {
				StatWrapper.onAnnoBrush(ReaderEx4Phone.this);
				noteHighLtSelected();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteColor")) {
				StatWrapper.onAnnoChangeColor(ReaderEx4Phone.this);
				showNoteColorPopup(btn);
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLineSize")) {
				StatWrapper.onAnnoChangeLine(ReaderEx4Phone.this);
				showNoteLineSizePopup(btn);
			}
		}

		private void setNoteConfig() {
			// A stored value of 0 means no value was saved, so the defaults are used and written
			// back. An unrecognised style leaves no style button selected.
			int noteStyle = getConfig("noteStyle");
			if (noteStyle != 0) {
				switch (noteStyle) {
				case 1:
					noteHighLtSelected();
					break;
				case 2:
					noteTagSelected();
					break;
				case 3:
					noteLineBtnSelected();
					break;
				case 4:
					noteRectSelected();
					break;
				case 5:
					noteLiberalLineSelected();
					break;
				case 6:
					noteLinkSelected();
					break;
				default:
					break;
				}
			} else {
				noteLineBtnSelected();
			}
			// A saved colour is applied without being saved again. Only the default colour gets
			// stored.
			int noteColor = getConfig("noteColor");
			if (noteColor != 0) {
				setNoteColorSelected(noteColor);
			} else {
				noteColorBluSelected();
			}
			int noteLineSize = getConfig("noteLineSize");
			if (noteLineSize != 0) {
				setNoteLineSize(noteLineSize);
			} else {
				noteDefaultLineSize();

			}
		}

		private void noteHighLtSelected() {
			setBtnsDefaultBg();
			// The highlighter always draws a square-capped stroke 20 wide, ignoring the chosen pen
			// width.
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.SQUARE, 20.0F);
			mNoteView.mNoteStyle = 1;
			mNoteHighLtBtn.setSelected(true);
			SaveConfig("noteStyle", 1);
		}

		private void noteTagSelected() {
			setBtnsDefaultBg();
			mNoteView.mNoteStyle = 2;
			mNoteTagBtn.setSelected(true);
			SaveConfig("noteStyle", 2);
		}

		private void noteLinkSelected() {
			setBtnsDefaultBg();
			// Link, line and free-line styles reuse the current pen width, so the width should be
			// set before the style.
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 6;
			mNoteLinkBtn.setSelected(true);
			SaveConfig("noteStyle", 6);
		}

		private void noteRectSelected() {
			setBtnsDefaultBg();
			// The rectangle is filled rather than stroked.
			mNoteView.paintChooser(Paint.Style.FILL, Paint.Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 4;
			mNoteRectBtn.setSelected(true);
			SaveConfig("noteStyle", 4);
		}

		private void noteLiberalLineSelected() {
			setBtnsDefaultBg();
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 5;
			mNoteLiberalBtn.setSelected(true);
			SaveConfig("noteStyle", 5);
		}

		private void showNoteColorPopup(View v) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "note_color_dlg"), null);
			NoteColorPopupWindow ncw = new NoteColorPopupWindow(ReaderEx4Phone.this, v, popupView);
			ncw.setReaderViewActionListener(ReaderEx4Phone.this);
			ncw.changeBackground(mReadMode);
			ncw.setReadMode(mReadMode);
			ncw.initViews();
			ncw.show();
		}

		private void showNoteLineSizePopup(View v) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "note_line_size_dlg"), null);
			lineSizeList = new ArrayList<Map<String, Object>>();
			// The line-size list is rebuilt from lineSizes each time the popup opens, one map per
			// width, keyed "lineSize".
			for (int i = 0; i < lineSizes.length; i++) {
				Map<String, Object> line = new HashMap<String, Object>();
				line.put("lineSize", lineSizes[i]);
				lineSizeList.add(line);
			}
			BookNoteLineSizeAdapter adapter = new BookNoteLineSizeAdapter(ReaderEx4Phone.this, lineSizeList);
			NoteLineSizePopupWindow nlsw = new NoteLineSizePopupWindow(ReaderEx4Phone.this, v, popupView);
			nlsw.setReaderViewActionListener(ReaderEx4Phone.this);
			nlsw.setNoteLineSizeAdapter(adapter);
			nlsw.changeBackground(mReadMode);
			nlsw.setReadMode(mReadMode);
			nlsw.initViews();
			nlsw.show();
		}

		private void setNoteColorSelected(int color) {
			mNoteView.mColorStyle = color;
			mNoteView.mPaint.setColor(color);
		}

		private void noteColorBluSelected() {
			// The default colour is stored both on the view and on its paint, and persisted so the
			// next opening starts from it.
			mNoteView.mColorStyle = 0x800000ff;
			mNoteView.mPaint.setColor(0x800000ff);
			SaveConfig("noteColor", 0x800000ff);

		}

		private void noteDefaultLineSize() {
			// The default width is the middle entry of lineSizes, which is 5.
			mNoteView.setmPenWidth(lineSizes[1]);
			SaveConfig("noteLineSize", lineSizes[1]);
		}

		private void setNoteLineSize(int size) {
			mNoteView.setmPenWidth(size);
			if (size != lineSizes[0]) {
				size = lineSizes[1];
			}
		}

		private void noteLineBtnSelected() {
			setBtnsDefaultBg();
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 3;
			mNoteLineBtn.setSelected(true);
			SaveConfig("noteStyle", 3);
		}

		// Every style button is cleared first, so exactly one is left selected after a style is
		// chosen.
		private void setBtnsDefaultBg() {
			mNoteLineBtn.setSelected(false);
			mNoteHighLtBtn.setSelected(false);
			mNoteRectBtn.setSelected(false);
			mNoteTagBtn.setSelected(false);
			mNoteLiberalBtn.setSelected(false);
			mNoteLinkBtn.setSelected(false);
		}
	};

	private ReaderViewEx.OnGoToPageListener gotoPageListener = new ReaderViewEx.OnGoToPageListener() {

		public void showGotoPageDialog() {
			showGotoPageDlg();
		}

	};

	/** 页码输入校验，超出范围时删除刚输入的字符 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private int editEnd;
		private int editStart;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				editStart = inputPageNo.getSelectionStart();
				editEnd = inputPageNo.getSelectionEnd();
				// The text is trimmed, so surrounding spaces do not count as input, and
				// whitespace-only text is treated as empty.
				String tempValue = s.toString().trim();
				if (tempValue != null && tempValue.length() > 0) {
					int pageNo;
					try {
						pageNo = Integer.parseInt(tempValue);
					} catch (NumberFormatException e) {
						Toast.makeText(ReaderEx4Phone.this,
								getString(Res.getResourceId(mContext, "string", "input_page_no_error")),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Only the character just typed before the cursor is removed, and only when
					// the cursor is past position 1, so the first digit is never deleted here. For
					// example, with 120 pages, typing "1205" with the cursor at 4 deletes range
					// 3..4 and leaves "120".
					if ((pageNo > mTotalPage || pageNo <= 0) && editStart > 1 && editEnd >= editStart) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						// setText re-enters afterTextChanged. A value still out of range is
						// trimmed again, and an in-range one stops the recursion.
						inputPageNo.setText(s);
						// The cursor is restored to the old start. This relies on the text being
						// at least that long after the deletion.
						inputPageNo.setSelection(tempSelection);
						Toast.makeText(ReaderEx4Phone.this,
								getString(Res.getResourceId(mContext, "string", "input_page_no_error")),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	private View.OnClickListener mReadSettingsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showReadSettingsView(v);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this, "layout", "readerex_phone"));
		// mContext must be set before any Res lookup in the listeners below. Those lookups all
		// resolve through it.
		mContext = this;
		// The screen size is read before the config and views are initialised, because the bitmap
		// provider below uses these static values.
		setScreenWidthAndHeightValue();
		initConfig();

		mScreenParam = new ScreenParam(this);
		epubMarginParam = mScreenParam.getEpubMrginParam();
		
		
		initMember(); 
		initmBookType();
		injectViews();
		// The screen type comes from the tag set on the top toolbar in the layout. A missing tag
		// throws here from toString(), and a non-numeric tag makes Integer.valueOf throw.
		String type = toolBarTop.getTag().toString();
		if(!TextUtils.isEmpty(type)){
			mScreenType = Integer.valueOf(type);
		}

		// State 1 uses the curl page view. Every other state wires the zoom buttons instead, and
		// builds the bitmap provider only for book types 101 and 102.
		if (mState == 1) {
			initCurlMember();
		} else {
			mZoomInBtn.setOnClickListener(mZoomIn);
			mZoomOutBtn.setOnClickListener(mZoomOut);

			if(mBookType == 101 || mBookType == 102){
				mBitmapProvider = new BitmapProvider(this);
				mBitmapProvider.setActionListener(this);
				mBitmapProvider.setBitmapManager(bmManager);
				// The provider is given one pixel less than the display in each dimension.
				mBitmapProvider.setScreenSize(screenWidth-1, screenHeight-1);

				setBookSideBitmap(mReadMode);
			}
		}
		initSetPar();
		initListener();
		// Modes 0 and 2 show the normal reader view. Mode 1 shows the curl view and hides the
		// reader view.
		setReadViewVisibility();
		// The saved alpha is applied to the lightness overlay's background. This needs injectViews
		// to have run first, or lightnessView is null.
		mAlpha = getConfig("Alpha");
		lightnessView.getBackground().setAlpha(mAlpha);
		getBookInfo();
	}

	/** 设置屏幕宽高值 */
	private void setScreenWidthAndHeightValue() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		screenWidth = metric.widthPixels; // 宽度（PX）
		screenHeight = metric.heightPixels; // 高度（PX）
	}

	/** 设置阅读视图visibility */
	private void setReadViewVisibility() {
		if (mState == 0 || mState == 2) {
			mReaderViewEx.setVisibility(View.VISIBLE);
		} else if (mState == 1) {
			mCurlView.setVisibility(View.VISIBLE);
			mReaderViewEx.setVisibility(View.GONE);
		}
	}
}
