package com.zenrolio.reader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.pdzParser;
import com.zenrolio.R;
import com.zenrolio.reader.curl.BitmapProvider;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.curl.GridInputProcessorCurl;
import com.zenrolio.reader.document.MuluElement;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.document.bookCert;
import com.zenrolio.reader.note.BookNoteLineSizeAdapter;
import com.zenrolio.reader.note.NoteContainer;
import com.zenrolio.reader.note.NoteView;
import com.zenrolio.reader.note.TagEditor;
import com.zenrolio.reader.util.BitmapManager;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class ReaderEx extends RoboActivity implements  OnSeekBarChangeListener{
	private final String TAG = "ReaderEx";
	private ReaderView mReaderView = null;
	private CurlView mCurlView = null;
	private GridInputProcessor mInputProcessor = null;
	private GridInputProcessorCurl mInputProcessorCurl = null;
	private BitmapProvider mBitmapProvider = null;
	private BitmapManager bmManager = null;
	private int readType = 0;

	private int bookType = 0;
	private PathResponse resData = null;
	private int correntPage = 1;
	
	private boolean fromChapter = false;
	private int startPage;
	
	private int totalPage;

	private HashMap<Integer,Integer> pageInfo;
	private File infoRuleFile;
	private pdzParser pdfparser;
	private SeekBar seekBar;
	private SeekBar seekBarEp;
	private VerticalSeekBar seekbarLightness;
	private View lightnessToolsView;

	private int mState = 0;
	private int bgWidth = 768;
	private int bgHeight = 1024;
	PointF mTouchBegin = new PointF();
	PointF mTouchEnd = new PointF();
	protected boolean mStop = false;
	private long lastZoomTouchUpTime = 0L;

	private int mAlpha = 0;
	protected boolean mIsNextPage = false;
	private boolean mLandscape = false;
	private int mCurOrientation = 1;
	private DectedTouchThread sDectedTouchThread = null;
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				getBookInfo();
				break;
			case 101:
				
				if(mState == 2){
					mBitmapProvider.initBookPageCount();
				}
				
				if(fromChapter){
					chapterReader();
				} else {
					getDefaultBookmark();
				}
				
				// totalPage is read after the bookmark or chapter position is applied and after
				// the provider count is set up in state 2, so the seek bar maximum reflects the
				// loaded book.
				totalPage = bmManager.getCount();
				
				// Types 101 and 102 use a separate seek bar. Whichever bar is used gets a range
				// measured from startPage rather than from zero.
				if(bookType == 101 ||  bookType == 102 ){
					seekBarEp.setMax(totalPage - startPage);
				} else {
					seekBar.setMax(totalPage - startPage);
				}
				
				// For types 100, 101 and 102 the bar is reset to page type 6, page 1, with
				// totalPage - 1 as the upper value.
				if(  bookType == 101 ||  bookType == 102 || bookType == 100 ){
					setSeekBar(6,1, totalPage-1);
				}
					
				downloadCatalog();
				break;
			case 102:
				
				// In state 0 msg.obj is a PageInfo, while in state 2 it is a boxed Integer page
				// type. A sender must match the current mState or the cast fails.
				if(mState == 0 ){
					PageInfo pageinfo = (PageInfo)msg.obj;
					setSeekBar(pageinfo.pageType,msg.arg1, msg.arg2);
					
				} else if( mState == 2  ){
					
					int pt = (Integer)msg.obj;
					
					totalPage = msg.arg2;
					
					setSeekBar(pt,msg.arg1, msg.arg2);
					
					// Types 101 and 102 skip the note container, so only the other types get note
					// updates on a page change.
					if(!( bookType == 101 ||  bookType == 102)){
						
						
						PageInfo pi = mCurlView.getCurPageInfo();
						mNoteContainer.notifyPageChanged(msg.arg1, pi.pageType);
					}
					
				}
				
				
				break;
			case 103:
				// arg1 picks the toolbar action: 0 shows the default bar, 112 is only used for
				// types 101 and 102, and any other value passes arg2 on.
				if(msg.arg1 == 0){
					viewToolBar();
				} else if(msg.arg1 == 112){
					if( bookType == 101 ||  bookType == 102){
						viewToolBars(msg.arg2);
					}
				} else {
					
					viewToolBar(msg.arg2);
				
				}
				
				break;
			case 104:
				viewLoadingBar(msg.arg1);
				break;
			case 105:
				// Redraws are dropped once mStop is set and happen only in curl state 2.
				if(!mStop){
					if(mState == 2 ){
						mCurlView.onDrawView();
					}
				}
				break;
			case 106:
				loadingImg.setVisibility(View.GONE);
				mReaderView.stop();
				String tip = getString(R.string.book_load_error);
				// The error text holds a "{1}" placeholder, and it is filled with the code from
				// arg1 before the activity closes.
				tip = tip.replace("{1}", "" + msg.arg1);
				Toast.makeText(ReaderEx.this,tip,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 107:
				String sMsg = (String)msg.obj;
				Toast.makeText(ReaderEx.this,sMsg,
						Toast.LENGTH_SHORT).show();
				break;
			case 113:
				// The rule file is read only for readType 1 with bookType 51, and only once the
				// file exists on disk, so earlier messages leave pageInfo untouched.
				if((readType == 1) && ( bookType == 51 ) && infoRuleFile != null && infoRuleFile.exists()  ){
				
					int[] pageInfoEx = pdfparser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
					
						int size = pageInfoEx.length;
						
						// Index 0 of the parsed table is skipped, and entries start at 1. A
						// positive count is zeroed when the response has no entry for that index,
						// so only indices the response knows about keep their pages.
						for(int i=1;i<size;i++){
							Integer pages = resData.pageInfo.get(i);
							int page = pageInfoEx[i];
							if(pages == null && page > 0){
								page = 0;
							}
							pageInfo.put(i, page);
						}
						
						// totalPage is taken from index 6 of the table just filled, so this
						// assumes the parsed table holds at least seven entries.
						totalPage = pageInfo.get(6);
				}
				
				
				
				break;
			case 114:
				loadingImg.setVisibility(View.GONE);
				break;
			case 115:
				loadingImg.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	final Handler handlerOrientation = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	EditText inputPageNo;
	
	

	private boolean isPdzx = false;
	public File sdcardLocation = Environment.getExternalStorageDirectory();
	private String title = null;
	
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;

	private ProgressBar loadingImg;

	private PopupWindow mBookmarksPopupWindow = null;
	private BookmarkAdapterEx bookmarkAdapter = null;
	
	private boolean isBookmarkEditable = false;

	private PopupWindow mPopupWindow = null;
	private MuluAdapter muluAdapter = null;

	private View.OnClickListener mZoomInListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mReaderView.onScale(1);
		}
	};

	private View.OnClickListener mZoomOutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mReaderView.onScale(-1);
		}
	};
	
	private View.OnClickListener mBookFontZoomOutListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			boolean zoomState =mBitmapProvider.getZoomFontState(); 
			
			// Font zoom is ignored while the provider reports a zoom already in progress, so a
			// second tap before it ends does nothing.
			if(!zoomState){
				mCurlView.zoomEpubOutput(-1);
				
			}
			
		}
	};
	
	private View.OnClickListener mBookFontZoomInListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			boolean zoomState =mBitmapProvider.getZoomFontState(); 
			
			if(!zoomState){
				mCurlView.zoomEpubOutput(1);
			}
			
		}
	};

	private View.OnClickListener mBookmarksListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ShowBookmarks(v);
		}
	};
	
	private OnClickListener onCategoryListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ShowCatalog(v);

		}
	};

	private View.OnClickListener mLightnessListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (lightnessToolsView != null && lightnessToolsView.isShown()) {
				dismissSetLightnessView();
			} else if (lightnessToolsView != null) {
				setLightness();
			}
		}
	};

	
	private ArrayList<MuluElement> mPdfOutlinesCount = new ArrayList<MuluElement>(); 
	private ArrayList<MuluElement> mPdfOutlines = new ArrayList<MuluElement>(); 

	public Book metaData = null;// 电子书头文件
	public bookCert certData = null;// 电子书密钥文件

	private int mFontSize = 5;

	private OnClickListener mPrePage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mReaderView.initPos();
			mReaderView.prePage();
		}
	};
	private OnClickListener mNextPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mReaderView.initPos();
			mReaderView.nextPage();
		}
	};

	private View.OnClickListener mLightIncrease = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int progress = seekbarLightness.getProgress();
			int max = seekbarLightness.getMax();

			// The light level moves in steps of 10 and is clamped to the bar maximum, with
			// progress + 10 capped at max.
			if (progress + 10 <= max) {
				seekbarLightness.setProgress(progress + 10);
			} else {
				seekbarLightness.setProgress(max);
			}

		}
	};

	private View.OnClickListener mLightDecrease = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int progress = seekbarLightness.getProgress();
			// The lower clamp is 1, not 0, so the screen never drops to zero lightness from this
			// button.
			if (progress - 10 >= 1) {
				seekbarLightness.setProgress(progress - 10);
			} else {
				seekbarLightness.setProgress(1);
			}

		}
	};

	private View.OnClickListener mGotoPage = new OnClickListener() {
		@Override
		public void onClick(View v) {

			showDialog(2);

		}
	};


	private View.OnClickListener mNoteListener = new View.OnClickListener() {
		// These three widths are the only line sizes offered. Index order matches the size buttons
		// and the popup list rows.
		private int[] lineSizes = {2,5,10};
		@Override
		public void onClick(View btn) {
			int id = btn.getId();
			// Entering note mode hides the top bar, makes the bottom bar invisible but keeps its
			// space, and reapplies the saved style, colour and width.
			if (id == R.id.go_note_button) {
				toolBarTop.setVisibility(View.GONE);
				mNoteToolsBar.setVisibility(View.VISIBLE);
				mNoteView.setVisibility(View.VISIBLE);
				setNoteConfig();
				mNoteView.mTagEditor.mTagText.setEnabled(true);
				mNoteContainer.setVisibility(View.VISIBLE);
				toolBarBottom.setVisibility(View.INVISIBLE);
			} else if (id == R.id.mNoteCloseBtn) {
				noteCompleted();
			} else if (id == R.id.mNoteUndoBtn) {
				// Changing tool or undoing clears the exact-point mode so the next stroke starts
				// fresh.
				mNoteContainer.undo();
				mNoteView.clearExactModel();
			} else if (id == R.id.mNoteLine ) {
				noteLineBtnSelected();
				mNoteView.clearExactModel();
			} else if (id == R.id.mNoteLiberalLine ) {
				noteLiberalLineSelected();
				mNoteView.clearExactModel();
			} else if (id == R.id.mNoteRect) {
				noteRectSelected();
				mNoteView.clearExactModel();
			} else if (id == R.id.mNoteTag) {
				noteTagSelected();
				mNoteView.clearExactModel();
			}else if (id == R.id.mNoteHighLt) {
				noteHighLtSelected();
				mNoteView.clearExactModel();
			}else if (id == R.id.mNoteColorRed) {
				noteColorRedSelected();
	
			}else if (id == R.id.mNoteColorBlack) {
				noteColorBlackSelected();
			}else if (id == R.id.mNoteColorYellow) {
				noteColorYellowSelected();
			}else if (id == R.id.mNoteColorBlue) {
				noteColorBluSelected();
			}else if (id == R.id.mNoteColorGreen) {
				noteColorGreenSelected();
			}else if (id == R.id.mNoteLineSize1) {
				noteLineS1Selected();
			}else if (id == R.id.mNoteLineSize2) {
				noteLineS2Selected();
			}else if (id == R.id.mNoteLineSize3) {
				noteLineSize3Selected();
			}
		}
		
		private void noteLineSize3Selected(){
			// The button highlight and the saved setting change only when the view accepts the new
			// width.
			if(mNoteView.setmPenWidth(10)){
				setLineDefaultBg();
				mNoteLineS3.setBackgroundResource(R.drawable.selected_bg);
				SaveConfig("noteLineSize", lineSizes[2]);
			}
		}
		
		private void noteColorGreenSelected(){
			setColorDefaultBg();
			mNoteView.mColorStyle = -2143944893;
			mNoteView.mPaint.setColor(-2143944893);
			mNoteToGrnBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", -2143944893);
		}
		private void noteColorYellowSelected(){
			setColorDefaultBg();
			mNoteView.mColorStyle = -2130706688;
			mNoteView.mPaint.setColor(-2130706688);
			mNoteToYelBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", -2130706688);
		}
		private void noteColorBlackSelected(){
			setColorDefaultBg();
			mNoteView.mColorStyle = Integer.MIN_VALUE;
			mNoteView.mPaint.setColor(Integer.MIN_VALUE);
			mNoteToBlkBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", Integer.MIN_VALUE);
		}
		
		private void setNoteConfig() {
			
			// A stored value of 0 means nothing is saved yet, and the defaults then apply: line
			// style, the blue colour and the middle width.
			int noteStyle = GetConfig("noteStyle");
			if(noteStyle !=0){
				switch(noteStyle){
				case 1:
					noteLineBtnSelected();
					break;
				case 2:
					noteRectSelected();
					break;
				case 3:
					noteTagSelected();
					break;
				case 4:
					noteHighLtSelected();
					break;
				case 5:
					noteLiberalLineSelected();
					break;
				case 6:
					noteLinkSelected();
					break;
				}
			}else 
				noteLineBtnSelected();

			int noteColor =GetConfig("noteColor");
			if(noteColor !=0){
				setNoteColorSelected(noteColor);
			}else
				noteColorBluSelected();
			
			int noteLineSize = GetConfig("noteLineSize");
			if(noteLineSize !=0){
				
				setNoteLineSize(noteLineSize);
			}else
				noteDefaultLineSize();
		}

		private void noteHighLtSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			// The highlighter uses a fixed 20-pixel square-capped stroke and ignores the chosen
			// pen width.
			mNoteView.paintChooser(Style.STROKE, Cap.SQUARE, 20);
			mNoteView.mNoteStyle = 4;
			mNoteHighLtBtn.setBackgroundResource(R.drawable.selected_bg);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle",4);
		}
		private void noteTagSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteView.mNoteStyle = 3;
			mNoteTagBtn.setBackgroundResource(R.drawable.selected_bg);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle",3);
		}
		private void noteRectSelected() {
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			// The rectangle is drawn filled with the current pen width, and it is the only style
			// here using Style.FILL.
			mNoteView.paintChooser(Style.FILL,Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle =  2;
			mNoteRectBtn.setBackgroundResource(R.drawable.selected_bg);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle",2);
		}
		private void noteLiberalLineSelected() {
			mNoteLinePaint.setVisibility(View.VISIBLE);
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Style.STROKE,Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle =  5;
			mNoteLiberalBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteStyle",5);
		}

		// Any unknown stored colour falls back to blue, so an outdated setting still selects a
		// button.
		private void setNoteColorSelected(int noteColor) {
			if(-R.attr.columnWidth == noteColor )
				noteColorRedSelected();
			else if(-2147483393 == noteColor ){
				noteColorBluSelected();
			} else if(-2143944893 == noteColor){
				noteColorGreenSelected();
			} else if(Integer.MIN_VALUE == noteColor){
				noteColorBlackSelected();
			} else if(-2130706688 == noteColor){
				noteColorYellowSelected();
			} else {
				noteColorBluSelected();
			}
		
		}
		
		// Sizes other than 2, 5 or 10 fall back to the middle width of 5.
		private void setNoteLineSize(int lineSize){
			if(lineSize == lineSizes[0]){
				noteLineS1Selected();
			}else if(lineSize == lineSizes[1]){
				noteLineS2Selected();
			} else if(lineSize == lineSizes[2]){
				noteLineSize3Selected();
			} else {
				noteLineS2Selected();
			}
		}
		
		private void noteLineS2Selected(){
			if(mNoteView.setmPenWidth(5)){
				setLineDefaultBg();
				mNoteLineS2.setBackgroundResource(R.drawable.selected_bg);
				SaveConfig("noteLineSize", lineSizes[1]);
			}
		}
		private void noteColorRedSelected() {
			setColorDefaultBg();
			mNoteView.mColorStyle = -R.attr.columnWidth;
			mNoteView.mPaint.setColor(-R.attr.columnWidth);
			mNoteToRedBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", -R.attr.columnWidth);
		}
		private void noteLineS1Selected(){
			if(mNoteView.setmPenWidth(2)){
				setLineDefaultBg();
				mNoteLineS1.setBackgroundResource(R.drawable.selected_bg);
				SaveConfig("noteLineSize", lineSizes[0]);
			}
		}
		
		private void setLineDefaultBg(){
			mNoteLineS1.setBackgroundColor(Color.TRANSPARENT);
			mNoteLineS2.setBackgroundColor(Color.TRANSPARENT);
			mNoteLineS3.setBackgroundColor(Color.TRANSPARENT);
		}
		
		private void setColorDefaultBg() {
			mNoteToBlkBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteToRedBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteToYelBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteToGrnBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteToBluBtn.setBackgroundColor(Color.TRANSPARENT);
		}
		// The link style highlights no toolbar button, since none is set to the selected
		// background here.
		private void noteLinkSelected() {	
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.GONE);
			mNoteView.paintChooser(Style.STROKE,Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle =  6;
			SaveConfig("noteStyle",6);
		}

		private void showNoteColorPopup(View v){
			Context mContext = ReaderEx.this;
			
			// A second tap on the colour button while its popup is open closes it instead of
			// opening another.
			if (null != mNoteColorPopupWindow && true ==  mNoteColorPopupWindow.isShowing()) {
				mNoteColorPopupWindow.dismiss();
				return;
			}
		
			
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.book_note_color_dlg, null);
			
			ibtnRed = (ImageButton) popupView.findViewById(R.id.mNoteColorDlgToRed);
			ibtnYel = (ImageButton)popupView.findViewById(R.id.mNoteColorDlgToYel);
			ibtnBlu = (ImageButton)popupView.findViewById(R.id.mNoteColorDlgToBlu);
			ibtnGrn = (ImageButton)popupView.findViewById(R.id.mNoteColorDlgToGrn);
			ibtnBlk = (ImageButton)popupView.findViewById(R.id.mNoteColorDlgToBlk);
			
			NoteColorBtnListener ibtnListener = new NoteColorBtnListener();
			
			ibtnBlk.setOnClickListener(ibtnListener);
			ibtnRed.setOnClickListener(ibtnListener);
			ibtnBlu.setOnClickListener(ibtnListener);
			ibtnGrn.setOnClickListener(ibtnListener);
			ibtnYel.setOnClickListener(ibtnListener);
			
			
			
			mNoteColorPopupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			ColorDrawable dw = new ColorDrawable(686869); 
			
			mNoteColorPopupWindow.setBackgroundDrawable(dw);
			// The popup is focusable, so a touch outside it dismisses it before the reader sees
			// the touch.
			mNoteColorPopupWindow.setFocusable(true);
			mNoteColorPopupWindow.showAsDropDown(v);
			
			
		}
		
		private void setColorDefaultBgP(){
			ibtnBlk.setBackgroundColor(0xFF000000);
			ibtnRed.setBackgroundColor(0xFFFF0000);
			ibtnYel.setBackgroundColor(0xFFFFFF00);
			ibtnGrn.setBackgroundColor(0xFF00FF00);
			ibtnBlu.setBackgroundColor(0xFF0000FF);
		}
		
		private void showNoteLineSizePopup(View v){
			Context mContext = ReaderEx.this;
			
			// The line-size popup toggles the same way as the colour popup.
			if (null != mNoteLineSizePopupWindow && true ==  mNoteLineSizePopupWindow.isShowing()) {
				mNoteLineSizePopupWindow.dismiss();
				return;
			}
		
			
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.book_note_line_size_dlg, null);
			
			
			lvNoteLineSizeList = (ListView)popupView.findViewById(R.id.note_line_size_list);
			
			// The list is rebuilt on each opening from lineSizes, so the rows always match the
			// sizes array.
			lineSizeList = new ArrayList<Map<String,Object>>();
			
			for(int i=0 ;i<lineSizes.length;i++){
				Map<String,Object> line = new HashMap<String,Object>();
				line.put("lineSize", lineSizes[i]);
				lineSizeList.add(line);
			}
			
			BookNoteLineSizeAdapter adapter = new BookNoteLineSizeAdapter(ReaderEx.this, lineSizeList);
			lvNoteLineSizeList.setAdapter(adapter);
			
			lvNoteLineSizeList.setOnItemClickListener(new NoteLineSizeItemClickListener());
			
			
			mNoteLineSizePopupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			ColorDrawable dw = new ColorDrawable(686869); 
			
			mNoteLineSizePopupWindow.setBackgroundDrawable(dw);
			mNoteLineSizePopupWindow.setFocusable(true);
			mNoteLineSizePopupWindow.showAsDropDown(v);
			
			
		}

		private void noteColorBluSelected() {
			setColorDefaultBg();
			mNoteView.mColorStyle = -2147483393;
			mNoteView.mPaint.setColor(-2147483393);
			mNoteToBluBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", -2147483393);
		}
		private void noteDefaultLineSize() {
			noteLineS2Selected();
		
		}
		// Unlike the other styles, the plain line choice is not written to the config, so a stored
		// noteStyle keeps its previous value.
		private void noteLineBtnSelected() {
			mNoteLinePaint.setVisibility(View.VISIBLE);
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Style.STROKE,Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle =  1;
			mNoteLineBtn.setBackgroundResource(R.drawable.selected_bg);
		}
		private void setBtnsDefaultBg() {
			mNoteLineBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteHighLtBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteRectBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteTagBtn.setBackgroundColor(Color.TRANSPARENT);
			mNoteLiberalBtn.setBackgroundColor(Color.TRANSPARENT);
			
		}

		class NoteColorBtnListener implements android.view.View.OnClickListener {

			public void onClick(View v) {
				

				int id = v.getId();
				
				setColorDefaultBgP();
				// The red value is the fallback, so an id matching none of the five buttons still
				// leaves a defined colour.
				int color = -R.attr.columnWidth;
				if(R.id.mNoteColorDlgToRed == id ){
					ibtnRed.setBackgroundResource(R.drawable.stocke_red_bg_xml);
					color = -R.attr.columnWidth;
				} else if(R.id.mNoteColorDlgToGrn == id){
					ibtnGrn.setBackgroundResource(R.drawable.stocke_grn_bg_xml);
					color = -2143944893;
				} else if(R.id.mNoteColorDlgToBlu == id){
					ibtnBlu.setBackgroundResource(R.drawable.stocke_blue_bg_xml);
					color = -2147483393;
				} else if(R.id.mNoteColorDlgToBlk == id){
					ibtnBlk.setBackgroundResource(R.drawable.stocke_blk_bg_xml);
					color = Integer.MIN_VALUE;
				} else if(R.id.mNoteColorDlgToYel == id){
					ibtnYel.setBackgroundResource(R.drawable.stocke_yel_bg_xml);
					color = -2130706688;
				}
				
				
				// ORing in 0xFF000000 forces the alpha byte to full, so the toolbar swatch is
				// drawn opaque while the pen keeps the colour with its own alpha.
				int imageColor = (0xFF000000 | color );
				
				mNoteColorBtn.setBackgroundColor(imageColor);
				mNoteView.mColorStyle = color;
				mNoteView.mPaint.setColor(color);
				if (null != mNoteColorPopupWindow && true ==  mNoteColorPopupWindow.isShowing()) {
					mNoteColorPopupWindow.dismiss();
				}
				
				mNoteView.redrawExactPoint();
			}
		}
		
		class NoteLineSizeItemClickListener implements OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes lineSizes directly, which relies on the rows having
				// been built in the same order.
				mNoteView.setmPenWidth(lineSizes[position]);
				
				if(position == 0){
					mNoteLineSizeBtn.setBackgroundResource(R.drawable.note_line_size1);
				} else if(position == 1){
					mNoteLineSizeBtn.setBackgroundResource(R.drawable.note_line_size2);
				} else if(position == 2){
					mNoteLineSizeBtn.setBackgroundResource(R.drawable.note_line_size3);
				}
				
				mNoteLineSizePopupWindow.dismiss();
				
				mNoteView.redrawExactPoint();
				
			}

		}
	};
	private PopupWindow mNoteColorPopupWindow;
	private PopupWindow mNoteLineSizePopupWindow;
	private RelativeLayout mNoteToolsBar;
	private LinearLayout mNoteColorPaint;
	private LinearLayout mNoteLinePaint;
	private NoteContainer mNoteContainer;
	private NoteView mNoteView;
	private ImageButton mNoteLineBtn,mNoteHighLtBtn,mNoteRectBtn,mNoteTagBtn,mNoteLiberalBtn;//通用
	private ImageButton ibtnRed,ibtnYel,ibtnBlu,ibtnGrn,ibtnBlk;//顏色選擇
	private ImageButton mNoteToRedBtn,mNoteToYelBtn,mNoteToBluBtn,mNoteToGrnBtn,mNoteToBlkBtn;
	private ImageButton mNoteLineS1,mNoteLineS2,mNoteLineS3;//線條粗細
	private ImageButton mNoteColorBtn,mNoteLineSizeBtn;//通用顏色和線條粗細
	private ListView lvNoteLineSizeList;
	private List<Map<String,Object>> lineSizeList;
	private Button mNoteUndoBtn,mNoteCloseBtn;
	private TagEditor mTagEditor;
	private View.OnClickListener mNoteListListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showNoteList(v);// 显示批注列表
		}
	};
	
	TextWatcher mTextWatcher = new TextWatcher(){
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s!=null){
				editStart = inputPageNo.getSelectionStart();
				editEnd = inputPageNo.getSelectionEnd();
				String tempValue = s.toString().trim();
				if(tempValue!=null && tempValue.length()>0){
					int pageNo = Integer.parseInt(tempValue);
					// Valid page numbers run from 1 to totalPage inclusive, so with 300 pages
					// "300" is kept and "301" or "0" is cut back.
					if(pageNo>totalPage||pageNo<=0) {
						// An out-of-range number removes the character just typed, the one before
						// the cursor, and puts the cursor back where it was, so only the last
						// keystroke is rejected.
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						inputPageNo.setText(s);
						inputPageNo.setSelection(tempSelection);
						Toast.makeText(ReaderEx.this, getString(R.string.input_page_no_error), Toast.LENGTH_SHORT).show();
					}	
				}
			}
		}
	};

}
