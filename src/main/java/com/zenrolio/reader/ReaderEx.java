/*
 * Hosts the book reader screen: it works out where a book comes from (a file opened by a view
 * intent, the local library, an online path response, a picture source or the bookshelf), loads it
 * through the matching parser, and shows pages in either a sliding ReaderView (mState 0) or a
 * page-curl CurlView (mState 2). onCreate wires the views and posts GET_BOOKINFO to the main
 * handler. getBookInfo then fills the shared fields bookType, readType, totalPage, startPage,
 * pageInfo and ssId, pushes them into one BitmapManager, and posts LOAD_BOOK_FIRST, which jumps to
 * the saved position, sizes the seek bar and starts a background catalog download. Almost every
 * other method branches on mState and bookType, so those two fields must be set before any page is
 * drawn. Around the page views sit annotation tools, a bookmark popup, a catalog popup, a
 * go-to-page dialog and a dimming overlay, with their settings kept in the "ss_Config" shared
 * preferences.
 */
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import com.elnoren.core.util.Util;
import com.zenrolio.reader.note.NotePopViewContainer;
import com.zenrolio.reader.note.NoteXmlParser;
import android.graphics.Bitmap;
import android.util.Log;
import com.artifex.mupdf.MuPDFCore;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.SuperlibRoboApplication;
import com.zenrolio.reader.dao.BookmarkMgrEx;
import com.zenrolio.reader.document.PdgInfo;
import com.zenrolio.reader.document.ULibInfo;
import com.zenrolio.reader.util.PdgNameUtil;
import com.zenrolio.reader.util.UserLibInfoHandler;
import com.zenrolio.reader.util.UsersUtil;
import com.zenrolio.util.StatWrapper;
import java.io.ByteArrayInputStream;
import java.io.FilenameFilter;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.util.StringUtil;
import com.zenrolio.reader.util.DownloadData;
import com.zenrolio.reader.util.Md5Util;
import com.zenrolio.reader.util.StringParser;
import com.zenrolio.reader.util.certHandler;
import com.zenrolio.reader.util.metaDataHandler;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.xml.sax.EntityResolver;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import com.elnoren.document.bookCatelog;
import com.zenrolio.bookshelf.document.BookMarkModle;
import com.zenrolio.bookshelf.document.PageSimpleModle;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.Gravity;
import com.zenrolio.reader.note.BookNoteAdapter;
import com.zenrolio.reader.note.PdfNoteView;
import java.util.Collections;
import java.util.Comparator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.elnoren.other.dao.IRecentBookDao;

import roboguice.activity.RoboActivity;

/**
 * Both seekBar and seekBarEp register this activity as their listener, so the three seek bar
 * callbacks below serve the standard bar and the epub bar alike and must check which layout is
 * active.
 */
public class ReaderEx extends RoboActivity implements  OnSeekBarChangeListener{
	private final String TAG = "ReaderEx";
	private ReaderView mReaderView = null;
	private CurlView mCurlView = null;
	/**
	 * Touch processor for slide mode; it is only created by initSlipMember, so it stays null in
	 * curl mode and every caller reaches it only under mState 0.
	 */
	private GridInputProcessor mInputProcessor = null;
	private GridInputProcessorCurl mInputProcessorCurl = null;
	/**
	 * Page source for the curl view; created only by initCurlMember, so code that uses it must run
	 * under mState 2.
	 */
	private BitmapProvider mBitmapProvider = null;
	private BitmapManager bmManager = null;
	/**
	 * Values set in this class: 0 for files, local library and bookshelf books, 1 for online
	 * books, 3 for a folder of pdg pages and 4 for the picture source; getPageInfo and getPageType
	 * branch on it.
	 */
	private int readType = 0;

	/**
	 * Values set in this class include 0 or 1 taken from pdg file names, the type reported by the
	 * parser in getBookCert, 50 and 51 for online books, 100 once MuPDF has opened a file, and 101
	 * for epub; every branch treats 101 and 102 the same.
	 */
	private int bookType = 0;
	private PathResponse resData = null;
	/**
	 * First body page for chapter and picture reading; comes from the "pagenum" query parameter in
	 * setNameValuePair or the "startPage" extra in fromPic, and defaults to 1.
	 */
	private int correntPage = 1;
	
	/**
	 * Set by fromOnline when a title is present; LOAD_BOOK_FIRST then calls chapterReader instead
	 * of restoring the saved bookmark, and ShowCatalog does nothing while it is true.
	 */
	private boolean fromChapter = false;

	/**
	 * Maps a page type (1 cover, 2 book, 3 legal, 4 foreword, 5 catalog, 6 body, 8 attachment, 9
	 * back cover) to its page count; initMember seeds keys 1 to 9 with -1, and getPageInfo may
	 * swap the whole map for pdgInfo.pageInfo or resData.pageInfo.
	 */
	private HashMap<Integer,Integer> pageInfo;
	private pdzParser pdfparser;
	private SeekBar seekBar;
	private SeekBar seekBarEp;
	private VerticalSeekBar seekbarLightness;
	private View lightnessToolsView;

	/**
	 * 0 selects the sliding ReaderView and 2 the CurlView; initConfig picks the first value and
	 * getEpubInfo forces 2, which is why epub books always read in curl mode.
	 */
	private int mState = 0;
	/**
	 * Placeholder size replaced in initMember by getScreenParams; these two values drive the tap
	 * zones, the long-press strip and the choice between large and small background skins.
	 */
	private int bgWidth = 768;
	private int bgHeight = 1024;
	/**
	 * Filled by setTouchBegin and setTouchEnd; getDragLengthX/Y subtract end from begin and
	 * getTouchScreenCenter tests only the begin point.
	 */
	PointF mTouchBegin = new PointF();
	PointF mTouchEnd = new PointF();
	/**
	 * True between onStop and onStart; VIEW_ON_DRAW messages that arrive in that window are
	 * dropped instead of redrawing a hidden view.
	 */
	protected boolean mStop = false;
	/**
	 * Written by onTouchUp when the slide processor reports a zoom gesture, polled by
	 * DectedTouchThread, and reset to 0 once that thread has fired, so a value of 0 means nothing
	 * is pending.
	 */
	private long lastZoomTouchUpTime = 0L;

	/**
	 * Alpha in 0 to 255 of the dimming overlay's background; restored from "Alpha" in onCreate,
	 * saved in onDestroy, and set to 200 minus the lightness slider value, so it stays between 0
	 * and 200 when driven by the slider.
	 */
	private int mAlpha = 0;
	protected boolean mIsNextPage = false;
	private boolean mLandscape = false;
	private int mCurOrientation = 1;
	private DectedTouchThread sDectedTouchThread = null;
	/**
	 * Runs on the main thread; background code such as the download threads and the page views
	 * report through messages here so that all view changes happen on the UI thread.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ReaderView.GET_BOOKINFO:
				getBookInfo();
				break;
			// Handled after getBookInfo returns, because getBookInfo only posts this message; by
			// then pageInfo, totalPage and the buttons are set. The curl provider must count pages
			// before the jump so that bmManager.getCount is current. Example: totalPage 300 and
			// startPage 6 give a seek bar maximum of 294.
			case ReaderView.LOAD_BOOK_FIRST:
				
				if(mState == 2){
					mBitmapProvider.initBookPageCount();
				}
				
				if(fromChapter){
					chapterReader();
				} else {
					getDefaultBookmark();
				}
				
				totalPage = bmManager.getCount();
				
				if(bookType == 101 ||  bookType == 102 ){
					seekBarEp.setMax(totalPage - startPage);
				} else {
					seekBar.setMax(totalPage - startPage);
				}
				
				// For epub and MuPDF books the bar is reset to show body page 1 out of totalPage
				// minus 1, whatever page the jump above landed on.
				if(  bookType == 101 ||  bookType == 102 || bookType == 100 ){
					setSeekBar(6,1, totalPage-1);
				}
					
				// Starts a background thread; the catalog popup only finds entries once that
				// download has written the file.
				downloadCatalog();
				break;
			case ReaderView.UPDATE_PAGE_INFO:
				
				// In slide mode msg.obj is a PageInfo and only its page type is used; arg1 is the
				// current page and arg2 the total.
				if(mState == 0 ){
					PageInfo pageinfo = (PageInfo)msg.obj;
					setSeekBar(pageinfo.pageType,msg.arg1, msg.arg2);
					
				} else if( mState == 2  ){
					
					int pt = (Integer)msg.obj;
					
					totalPage = msg.arg2;
					
					setSeekBar(pt,msg.arg1, msg.arg2);
					
					// The note layer is only told about page changes for non-epub books, since
					// epub books hide the note buttons.
					if(!( bookType == 101 ||  bookType == 102)){
						
						
						PageInfo pi = mCurlView.getCurPageInfo();
						mNoteContainer.notifyPageChanged(msg.arg1, pi.pageType);
					}
					
				}
				
				
				break;
			case ReaderView.VIEW_TOOL_BAR:
				// arg1 0 toggles both bars with a fade; 112 sets them from arg2 with a fade but
				// only for epub books; any other arg1 sets them from arg2 at once with no
				// animation.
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
			case ReaderView.VIEW_LOADING_BAR:
				viewLoadingBar(msg.arg1);
				break;
			// Curl redraws are ignored while stopped or in slide mode, where mCurlView has no
			// provider.
			case ReaderView.VIEW_ON_DRAW:
				if(!mStop){
					if(mState == 2 ){
						mCurlView.onDrawView();
					}
				}
				break;
			// The error code in arg1 replaces the "{1}" placeholder in the message, for example
			// code 3 gives the text with "3" in place, and the activity then closes.
			case ReaderView.LOAD_BOOK_ERROR:
				loadingImg.setVisibility(View.GONE);
				mReaderView.stop();
				String tip = getString(R.string.book_load_error);
				tip = tip.replace("{1}", "" + msg.arg1);
				Toast.makeText(ReaderEx.this,tip,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Lets other classes show a toast from any thread: msg.obj must be a String.
			case 107:
				String sMsg = (String)msg.obj;
				Toast.makeText(ReaderEx.this,sMsg,
						Toast.LENGTH_SHORT).show();
				break;
			// Posted by downloadInfoRuleDat when a cached InfoRule.dat is already non-empty; only
			// online pdf-pdg books (readType 1, bookType 51) use it.
			case 113:
				if((readType == 1) && ( bookType == 51 ) && infoRuleFile != null && infoRuleFile.exists()  ){
				
					int[] pageInfoEx = pdfparser.getPdgPageInfo(infoRuleFile.getAbsolutePath());
					
						int size = pageInfoEx.length;
						
						// Starts at index 1 because page types are 1-based. A type the file counts
						// but the server's page map lacks is zeroed: if the file says type 8 has 4
						// pages and resData.pageInfo has no key 8, pageInfo gets 8 mapped to 0.
						for(int i=1;i<size;i++){
							Integer pages = resData.pageInfo.get(i);
							int page = pageInfoEx[i];
							if(pages == null && page > 0){
								page = 0;
							}
							pageInfo.put(i, page);
						}
						
						// The body page count (type 6) becomes the book length used by the seek
						// bar and the go-to-page range.
						totalPage = pageInfo.get(6);
				}
				
				
				
				break;
			// 114 and 115 are posted by loadingCircleOff1 and loadingCircleOn so that worker
			// threads can hide or show the spinner.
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

	/**
	 * Created each time the go-to-page dialog is built in onCreateDialog; mTextWatcher and the
	 * dialog's OK button read it.
	 */
	EditText inputPageNo;
	
	

	/**
	 * Set when a pdzx book has been decrypted to a temporary epub and opened through getEpubInfo.
	 */
	private boolean isPdzx = false;
	public File sdcardLocation = Environment.getExternalStorageDirectory();
	private String title = null;
	
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;

	private ProgressBar loadingImg;

	/**
	 * Created on first use in ShowBookmarks and rebuilt each time it is opened again after
	 * dismissal.
	 */
	private PopupWindow mBookmarksPopupWindow = null;
	private BookmarkAdapterEx bookmarkAdapter = null;

	/**
	 * Created only once by ShowCatalog; later taps reuse it, so the catalog lists are filled only
	 * once per activity.
	 */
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
	
	/**
	 * Passes -1 to zoomEpubOutput; the tap is ignored while the provider reports a font zoom still
	 * in progress, so re-layouts do not overlap.
	 */
	private View.OnClickListener mBookFontZoomOutListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			boolean zoomState =mBitmapProvider.getZoomFontState(); 
			
			if(!zoomState){
				mCurlView.zoomEpubOutput(-1);
				
			}
			
		}
	};
	
	/**
	 * Same guard as the zoom-out listener, but passes +1 to zoomEpubOutput.
	 */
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
			// Toggles the lightness tool: a second tap while it is shown hides it instead of
			// resetting the slider.
			if (lightnessToolsView != null && lightnessToolsView.isShown()) {
				dismissSetLightnessView();
			} else if (lightnessToolsView != null) {
				setLightness();
			}
		}
	};

	
	/**
	 * Holds only the top-level catalog entries, while the next list holds every entry including
	 * children; MuluAdapter receives both, and GetCatalog and GetCatalogEpub add each parent to
	 * both lists and each child only to the second.
	 */
	private ArrayList<MuluElement> mPdfOutlinesCount = new ArrayList<MuluElement>(); 
	private ArrayList<MuluElement> mPdfOutlines = new ArrayList<MuluElement>(); 

	public Book metaData = null;// 电子书头文件
	public bookCert certData = null;// 电子书密钥文件

	/**
	 * Epub font size level; 5 until getEpubInfo reads a saved bookmark, and saved back by
	 * setDefaultBookmark on pause.
	 */
	private int mFontSize = 5;

	private OnClickListener mPrePage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// initPos is called before each turn so the new page does not inherit the scroll or
			// zoom offset of the old one.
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

			// Steps the slider up by 10, clamped at its maximum: progress 195 with max 200 becomes
			// 200, not 205.
			int progress = seekbarLightness.getProgress();
			int max = seekbarLightness.getMax();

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

			// Steps down by 10 but never below 1: progress 7 becomes 1, so the overlay alpha (200
			// minus progress) never reaches 200 through this button.
			int progress = seekbarLightness.getProgress();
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

			// Dialog id 2 is the go-to-page dialog built in onCreateDialog; the menu's "gotopage"
			// item opens the same one.
			showDialog(2);

		}
	};


	private View.OnClickListener mNoteListener = new View.OnClickListener() {
		// Pen widths for the three size buttons and the size popup, in that order; SaveConfig
		// stores the width itself, and setNoteLineSize compares a saved value against these three.
		private int[] lineSizes = {2,5,10};
		@Override
		public void onClick(View btn) {
			int id = btn.getId();
			// Entering note mode: the top bar is hidden, the note tools and drawing layer shown,
			// the saved style, colour and width restored, and tag text made editable; the bottom
			// bar becomes INVISIBLE so it keeps its space in the layout.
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
				// After undo, and after each tool switch below, clearExactModel is called so that
				// no selection from the old tool carries over into the new one.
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
			// The width is only highlighted and saved when setmPenWidth accepts it; if it returns
			// false the buttons and the stored size stay as they were.
			if(mNoteView.setmPenWidth(10)){
				setLineDefaultBg();
				mNoteLineS3.setBackgroundResource(R.drawable.selected_bg);
				SaveConfig("noteLineSize", lineSizes[2]);
			}
		}
		
		private void noteColorGreenSelected(){
			// Every colour choice follows the same steps: clear all five colour buttons, set both
			// the NoteView colour field and its paint, highlight the chosen button, and persist
			// the colour under "noteColor".
			setColorDefaultBg();
			mNoteView.mColorStyle = NoteView.GRN;
			mNoteView.mPaint.setColor(NoteView.GRN);
			mNoteToGrnBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", NoteView.GRN);
		}
		private void noteColorYellowSelected(){
			setColorDefaultBg();
			mNoteView.mColorStyle = NoteView.YEL;
			mNoteView.mPaint.setColor(NoteView.YEL);
			mNoteToYelBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", NoteView.YEL);
		}
		private void noteColorBlackSelected(){
			setColorDefaultBg();
			mNoteView.mColorStyle = NoteView.BLK;
			mNoteView.mPaint.setColor(NoteView.BLK);
			mNoteToBlkBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", NoteView.BLK);
		}
		
		private void setNoteConfig() {
			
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
			// Highlight draws a square-capped stroke of fixed width 20, ignoring the chosen pen
			// width, and the width panel is hidden since it has no effect here.
			mNoteView.paintChooser(Style.STROKE, Cap.SQUARE, 20);
			mNoteView.mNoteStyle = 4;
			mNoteHighLtBtn.setBackgroundResource(R.drawable.selected_bg);
			mNoteLinePaint.setVisibility(View.GONE);
			SaveConfig("noteStyle",4);
		}
		private void noteTagSelected() {
			// Tag mode leaves the paint unchanged and only switches the note style to 3.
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
			// Rectangle mode switches the paint to FILL, so shapes are drawn solid with the
			// current width.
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

		private void setNoteColorSelected(int noteColor) {
			// Any stored colour that matches none of the five NoteView constants falls back to
			// blue.
			if(NoteView.RED == noteColor )
				noteColorRedSelected();
			else if(NoteView.BLU == noteColor ){
				noteColorBluSelected();
			} else if(NoteView.GRN == noteColor){
				noteColorGreenSelected();
			} else if(NoteView.BLK == noteColor){
				noteColorBlackSelected();
			} else if(NoteView.YEL == noteColor){
				noteColorYellowSelected();
			} else {
				noteColorBluSelected();
			}
		
		}
		
		private void setNoteLineSize(int lineSize){
			// A stored width that is none of 2, 5 or 10 falls back to the middle width 5.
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
			mNoteView.mColorStyle = NoteView.RED;
			mNoteView.mPaint.setColor(NoteView.RED);
			mNoteToRedBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", NoteView.RED);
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
		private void noteLinkSelected() {	
			// The link style (6) has no toolbar button, so every tool button is cleared and none
			// is highlighted.
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.GONE);
			mNoteView.paintChooser(Style.STROKE,Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle =  6;
			SaveConfig("noteStyle",6);
		}

		private void showNoteColorPopup(View v){
			Context mContext = ReaderEx.this;
			
			// Acts as a toggle: a call while the colour popup is showing only dismisses it.
			// Otherwise the popup and its five buttons are inflated again on each call.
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
			mNoteColorPopupWindow.setFocusable(true);
			mNoteColorPopupWindow.showAsDropDown(v);
			
			
		}
		
		private void setColorDefaultBgP(){
			// Restores each popup button to its own opaque solid colour before
			// NoteColorBtnListener puts a stroke background on the chosen one.
			ibtnBlk.setBackgroundColor(0xFF000000);
			ibtnRed.setBackgroundColor(0xFFFF0000);
			ibtnYel.setBackgroundColor(0xFFFFFF00);
			ibtnGrn.setBackgroundColor(0xFF00FF00);
			ibtnBlu.setBackgroundColor(0xFF0000FF);
		}
		
		private void showNoteLineSizePopup(View v){
			Context mContext = ReaderEx.this;
			
			// Same toggle rule as the colour popup; the list rows are rebuilt from lineSizes, one
			// map per width under the key "lineSize".
			if (null != mNoteLineSizePopupWindow && true ==  mNoteLineSizePopupWindow.isShowing()) {
				mNoteLineSizePopupWindow.dismiss();
				return;
			}
		
			
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.book_note_line_size_dlg, null);
			
			
			lvNoteLineSizeList = (ListView)popupView.findViewById(R.id.note_line_size_list);
			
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
			mNoteView.mColorStyle = NoteView.BLU;
			mNoteView.mPaint.setColor(NoteView.BLU);
			mNoteToBluBtn.setBackgroundResource(R.drawable.selected_bg);
			SaveConfig("noteColor", NoteView.BLU);
		}
		private void noteDefaultLineSize() {
			noteLineS2Selected();
		
		}
		private void noteLineBtnSelected() {
			// Line mode: a round-capped stroke with the current pen width and both paint panels
			// shown.
			mNoteLinePaint.setVisibility(View.VISIBLE);
			setBtnsDefaultBg();
			mNoteColorPaint.setVisibility(View.VISIBLE);
			mNoteLinePaint.setVisibility(View.VISIBLE);
			mNoteView.paintChooser(Style.STROKE,Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle =  1;
			mNoteLineBtn.setBackgroundResource(R.drawable.selected_bg);
		}
		private void setBtnsDefaultBg() {
			// Clears the five tool buttons so that exactly one can be highlighted afterwards.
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
				// If the id matches none of the five buttons the colour stays red, the initial
				// value.
				int color = NoteView.RED;
				if(R.id.mNoteColorDlgToRed == id ){
					ibtnRed.setBackgroundResource(R.drawable.stocke_red_bg_xml);
					color = NoteView.RED;
				} else if(R.id.mNoteColorDlgToGrn == id){
					ibtnGrn.setBackgroundResource(R.drawable.stocke_grn_bg_xml);
					color = NoteView.GRN;
				} else if(R.id.mNoteColorDlgToBlu == id){
					ibtnBlu.setBackgroundResource(R.drawable.stocke_blue_bg_xml);
					color = NoteView.BLU;
				} else if(R.id.mNoteColorDlgToBlk == id){
					ibtnBlk.setBackgroundResource(R.drawable.stocke_blk_bg_xml);
					color = NoteView.BLK;
				} else if(R.id.mNoteColorDlgToYel == id){
					ibtnYel.setBackgroundResource(R.drawable.stocke_yel_bg_xml);
					color = NoteView.YEL;
				}
				
				
				// ORs in a full alpha byte so the toolbar button always shows an opaque swatch:
				// 0x000000FF would become 0xFF0000FF.
				int imageColor = (0xFF000000 | color );
				
				mNoteColorBtn.setBackgroundColor(imageColor);
				mNoteView.mColorStyle = color;
				mNoteView.mPaint.setColor(color);
				if (null != mNoteColorPopupWindow && true ==  mNoteColorPopupWindow.isShowing()) {
					mNoteColorPopupWindow.dismiss();
				}
				
				// The selected shape is redrawn so it takes the new colour at once.
				mNoteView.redrawExactPoint();
			}
		}
		
		class NoteLineSizeItemClickListener implements OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes lineSizes directly, so the list must have exactly the three
				// rows built in showNoteLineSizePopup; the icon is swapped only for positions 0 to
				// 2.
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
				// Runs after each edit of the page field. A number above totalPage or below 1
				// removes the character just before the cursor: with totalPage 120, typing "125"
				// removes the "5" and leaves "12"; typing "0" removes it at once.
				editStart = inputPageNo.getSelectionStart();
				editEnd = inputPageNo.getSelectionEnd();
				String tempValue = s.toString().trim();
				if(tempValue!=null && tempValue.length()>0){
					int pageNo = Integer.parseInt(tempValue);
					if(pageNo>totalPage||pageNo<=0) {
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
	private ImageButton prevPageButton, nextPageButton, bookFontZoomIn,
			bookFontZoomOut;
	private ImageButton bookmarksButton, mNoteListBtn;
	private ImageButton categoryButton, categoryButtonEpub;
	private TextView textBookName;
	private ImageButton mNoteActvBtn;
	private ImageButton mLightnessBtn;
	private View lightnessView;
	private ImageButton lightDecreaseButton, lightIncreaseButton;
	private RelativeLayout toolBarBottom_bg;
	private RelativeLayout bottomToolBarGroup;
	private LinearLayout mNoteColorPaint, mNoteLinePaint, mBottomToolBar;
	private NotePopViewContainer mNotePopViewContainer;
	private Animation slideInBottomAnim;
	private Animation slideOutBottomAnim;

	/**
	 * Returns the display's rotation constant (Surface.ROTATION_0 to ROTATION_270) through the
	 * older Display.getOrientation call; initConfig uses it on devices with SDK 8 or lower.
	 */
	private static int getOrientation(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = display.getOrientation();
		return orientation;
	}
	
	/**
	 * The order of calls matters: initConfig chooses mState, initMember builds bmManager and the
	 * parsers, injectViews must run before noteAndTag and toolBar because they attach listeners to
	 * the injected buttons, and readerView needs the NoteView from noteAndTag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// let the window extend past the screen edges
		Window window = getWindow();
		int flag = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		window.setFlags(flag, flag);
		mState = 0;
		initConfig();
		initMember();
		setContentView(R.layout.reader_ex);
		injectViews();
		noteAndTag();
		toolBar();
		readerView();
		// GetConfig returns 0 when nothing was saved, so a first run starts with a fully
		// transparent overlay.
		mAlpha = GetConfig("Alpha");
		lightnessView.getBackground().setAlpha(mAlpha);// 0~255
		// The parser is static, so it is reset here to make initNoteXmlParser load the notes of
		// the book now being opened.
		mNoteXmlParser = null;
		// 写入消息队列，通知activity更新ui
		final Message getBookInfo = new Message();
		// GET_BOOKINFO asks the handler to load the book information and update the UI from
		// the message queue, after onCreate returns.
		getBookInfo.what = ReaderView.GET_BOOKINFO;
		handler.sendMessage(getBookInfo);

		slideInBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		slideOutBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_bottom);
	}

	/**
	 * Only slide mode is set up here; the curl objects are built later by initCurlMember, which
	 * getEpubInfo calls.
	 */
	private void readerView() {
		bmManager.setReadModal(mState);
		mReaderView = (ReaderView) findViewById(R.id.reader_ex_view);
		mNoteView.setmReaderView(mReaderView);
		if (mState == 0) {
			mReaderView.mNoteContainer = this.mNoteContainer;
			initSlipMember();
		}
	}

	private void initConfig() {
		// mState starts at 0 (slide mode). A Book extra of type 1, 4 or 5 leaves it at 2 (curl
		// mode), whatever "ReadModeEp" holds. For a view intent on a .epub or .txt path,
		// "ReadModeEp" 0 picks curl mode, 1 picks slide mode, and any other value leaves the
		// earlier choice.
		mState = 0;

		int mode = getConfigOfKey("ReadMode");
		Intent intentParent = this.getIntent();
		Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");
		if (bookInfo == null
				|| !(bookInfo.bookType == 5 || bookInfo.bookType == 1 || bookInfo.bookType == 4)) {
			mState = mode;
			mState = 0;
		} else {
			mode = getConfigOfKey("ReadModeEp");
			if (mode == 0) {
				mState = 2;
			} else if (mode == 1) {
				mState = 0;
			}

			mState = 2;
		}

		String action = intentParent.getAction();
		String filePath = null;
		if (Intent.ACTION_VIEW.equals(action)) {
			filePath = Uri.decode(intentParent.getDataString());
			if (filePath.endsWith(".epub")||filePath.endsWith(".txt")) {
				mode = getConfigOfKey("ReadModeEp");
				if (mode == 0) {
					mState = 2;
				} else if (mode == 1) {
					mState = 0;
				}
			}
		}

		// 翻页模式下锁定为竖屏方向
		if (bookInfo != null && mState == 2) {
			// SCREEN_ORIENTATION_SENSOR_PORTRAIT exists from API level 9. Older devices get fixed
			// portrait when rotated 0, 90 or 270 degrees, and sensor portrait only when upside
			// down.
			if (getSDKVersionNumber() > 8) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else {
				int oritentation = getOrientation(this);
				if (oritentation == Surface.ROTATION_0 || oritentation == Surface.ROTATION_90
						|| oritentation == Surface.ROTATION_270) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					
				} else if (oritentation == Surface.ROTATION_180) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
		}
		
	}

	private static int getSDKVersionNumber() {
		// Build.VERSION.SDK is a string; a value that is not a number yields 0, which sends
		// initConfig down the pre-API-9 branch.
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return sdkVersion;
	}

	/**
	 * Builds the curl pipeline: the input processor drives mCurlView, and a BitmapProvider shares
	 * the same bmManager as the slide view, so both modes read pages from one source. The screen
	 * size passed in is one pixel smaller in each direction than the measured screen.
	 */
	private void initCurlMember() {
		bmManager.setReadModal(mState);
		mReaderView = (ReaderView) findViewById(R.id.reader_ex_view);
		mNoteView.setmReaderView(mReaderView);
		mNoteContainer.setmNoteView(mNoteView);

		bookFontZoomIn.setOnClickListener(mBookFontZoomInListener);
		bookFontZoomOut.setOnClickListener(mBookFontZoomOutListener);

		mInputProcessorCurl = new GridInputProcessorCurl(this, mCurlView);
		mBitmapProvider = new BitmapProvider(this);
		mBitmapProvider.setBitmapManager(bmManager);
		mBitmapProvider.setScreenSize(bgWidth-1, bgHeight-1);
		mBitmapProvider.setFromType(0);
		mCurlView.setBitmapProvider(mBitmapProvider);

		mCurlView.setSizeChangedObserver(new SizeChangedObserver());

		// the last page may not be curled
		mCurlView.setAllowLastPageCurl(false);
		mCurlView.setBackgroundColor(Color.WHITE);

		// 614400 is 800 * 768, the same cut-off getEpubInfo uses. A 768x1024 screen (786432
		// pixels) gets the full-size skin edges; a 480x800 screen (384000 pixels) gets the "_s"
		// variants.
		if (bgWidth * bgHeight > 614400) {
			mBitmapProvider
					.setBackgroundLeft(getResourcesBmp(R.drawable.whiteskin_bookbg_left));
			mBitmapProvider
					.setBackgroundRight(getResourcesBmp(R.drawable.whiteskin_bookbg_right));
			mBitmapProvider
					.setBackgroundTop(getResourcesBmp(R.drawable.whiteskin_bookbg_top));
			mBitmapProvider
					.setBackgroundBottom(getResourcesBmp(R.drawable.whiteskin_bookbg_bottom));
		} else {
			mBitmapProvider
					.setBackgroundLeft(getResourcesBmp(R.drawable.whiteskin_bookbg_left_s));
			mBitmapProvider
					.setBackgroundRight(getResourcesBmp(R.drawable.whiteskin_bookbg_right_s));
			mBitmapProvider
					.setBackgroundTop(getResourcesBmp(R.drawable.whiteskin_bookbg_top_s));
			mBitmapProvider
					.setBackgroundBottom(getResourcesBmp(R.drawable.whiteskin_bookbg_bottom_s));
		}

	}

	/**
	 * Slide-mode wiring: the input processor needs mReaderView and mState, and the reader view
	 * receives the shared bmManager plus its background and edge shadow bitmaps.
	 */
	private void initSlipMember() {
		mNoteContainer.setmNoteView(mNoteView);
		mInputProcessor = new GridInputProcessor(this, mReaderView);
		mInputProcessor.setReadModal(mState);
		mReaderView.setBitmapManager(bmManager);
		mReaderView.setGridInputProcessor(mInputProcessor);
		// 添加背景图片
		mReaderView.setDefaultBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.reader_bg));
		mReaderView.setLeftShadowBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.read_view_left_shadow));
		mReaderView.setRightShadowBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.read_view_right_shadow));
	}

	/**
	 * 初始化 view按钮
	 */
	private void initViewButton() {
		// Epub books (101, 102) hide bookmarks and notes in both modes. In curl mode they also
		// swap to the epub seek bar and catalog button, hide the page buttons, bottom toolbar,
		// lightness button and title, and apply the margin layout; every other book type gets the
		// standard bar.
		if (bookType == 101 || bookType == 102) {
			bookmarksButton.setVisibility(View.GONE);
			mNoteListBtn.setVisibility(View.GONE);
			mNoteActvBtn.setVisibility(View.GONE);
			if (mState == 2) {
				bookFontZoomIn.setVisibility(View.VISIBLE);
				bookFontZoomOut.setVisibility(View.VISIBLE);
				prevPageButton.setVisibility(View.GONE);
				nextPageButton.setVisibility(View.GONE);
				seekBar.setVisibility(View.GONE);
				seekBarEp.setVisibility(View.VISIBLE);
				mBottomToolBar.setVisibility(View.GONE);
				categoryButtonEpub.setVisibility(View.VISIBLE);
				categoryButton.setVisibility(View.GONE);
				mLightnessBtn.setVisibility(View.GONE);
				textBookName.setVisibility(View.GONE);

				setBottomBarStlye(1);
			} else {
				seekBar.setVisibility(View.VISIBLE);
				seekBarEp.setVisibility(View.GONE);
				mBottomToolBar.setVisibility(View.VISIBLE);
				categoryButtonEpub.setVisibility(View.GONE);
				categoryButton.setVisibility(View.VISIBLE);
				mLightnessBtn.setVisibility(View.VISIBLE);
				textBookName.setVisibility(View.VISIBLE);
			}

		} else {
			bookmarksButton.setVisibility(View.VISIBLE);
			mNoteListBtn.setVisibility(View.VISIBLE);
			mNoteActvBtn.setVisibility(View.VISIBLE);
			bookFontZoomIn.setVisibility(View.GONE);
			bookFontZoomOut.setVisibility(View.GONE);

			seekBar.setVisibility(View.VISIBLE);
			seekBarEp.setVisibility(View.GONE);
			mBottomToolBar.setVisibility(View.VISIBLE);
			categoryButtonEpub.setVisibility(View.GONE);
			categoryButton.setVisibility(View.VISIBLE);
			mLightnessBtn.setVisibility(View.VISIBLE);
			textBookName.setVisibility(View.VISIBLE);
		}
	}

	private void setBottomBarStlye(int stlye) {
		// Positions the epub seek bar and catalog button from the provider's page margins: 52
		// pixels on large screens, 26 on small. With a right margin of 20 on a large screen the
		// catalog button gets 58, the bar 72 on the right and 64 on the left; the bottom margin is
		// the provider's bottom margin plus 30.
		MarginLayoutParams mp = (MarginLayoutParams) seekBarEp
				.getLayoutParams();

		if (bgWidth * bgHeight > 614400) {
			MarginLayoutParams rightMargin = (MarginLayoutParams) categoryButtonEpub
					.getLayoutParams();
			rightMargin.rightMargin = mBitmapProvider.getBmpMarginRight() + 52
					- 14;

			int rightMar = mBitmapProvider.getBmpMarginRight() + 52;
			int bottomMar = mBitmapProvider.getBmpMarginBottom() + 30;
			mp.rightMargin = rightMar;
			mp.leftMargin = rightMar - 8;
			mp.bottomMargin = bottomMar;

			MarginLayoutParams mpBtn = (MarginLayoutParams) bottomToolBarGroup
					.getLayoutParams();
			mpBtn.bottomMargin = bottomMar;

		} else {
			MarginLayoutParams rightMargin = (MarginLayoutParams) categoryButtonEpub
					.getLayoutParams();
			rightMargin.rightMargin = mBitmapProvider.getBmpMarginRight() + 26
					- 14;

			int rightMar = mBitmapProvider.getBmpMarginRight() + 26;
			int bottomMar = mBitmapProvider.getBmpMarginBottom() + 30;
			mp.rightMargin = rightMar;
			mp.leftMargin = rightMar - 8;
			mp.bottomMargin = bottomMar;

			MarginLayoutParams mpBtn = (MarginLayoutParams) bottomToolBarGroup
					.getLayoutParams();
			mpBtn.bottomMargin = bottomMar;
		}

		seekBarEp.setLayoutParams(mp);
		// Removing the background resources of the three bars leaves only the page skin behind the
		// epub controls.
		toolBarTop.setBackgroundResource(0);
		toolBarBottom_bg.setBackgroundResource(0);
		mBottomToolBar.setBackgroundResource(0);
	}

	/**
	 * Must run after injectViews, since every button used here is one of its fields, and after
	 * noteAndTag, which creates mNoteContainer.
	 */
	private void toolBar() {
		toolBarTop = (LinearLayout) findViewById(R.id.read_tool_bar_top);
		toolBarBottom = (LinearLayout) findViewById(R.id.read_tool_bar_bottom);
		mNoteContainer.mToolBarBottom = toolBarBottom;
		seekBar.setOnSeekBarChangeListener(this);
		seekBarEp.setOnSeekBarChangeListener(this);

		bookmarksButton.setOnClickListener(mBookmarksListener);
		categoryButton.setOnClickListener(onCategoryListener);
		mLightnessBtn.setOnClickListener(mLightnessListener);
		prevPageButton.setOnClickListener(mPrePage);
		nextPageButton.setOnClickListener(mNextPage);
		lightIncreaseButton.setOnClickListener(mLightIncrease);
		lightDecreaseButton.setOnClickListener(mLightDecrease);
		getReadPageTip().setOnClickListener(mGotoPage);
		categoryButtonEpub.setOnClickListener(onCategoryListener);
	}

	/**
	 * Cross-links the note objects: NoteView, TagEditor, NoteContainer and NotePopViewContainer
	 * each hold references to the others, and NoteHandler receives GOTO_PAGE requests from the
	 * note layer. One listener, mNoteListener, serves every note button and tells them apart by
	 * view id.
	 */
	private void noteAndTag() {
		mNoteView = (NoteView) findViewById(R.id.mNoteView);
		mNoteContainer = (NoteContainer) findViewById(R.id.mNoteContainer);
		mNoteContainer.setChildrenDrawingCacheEnabled(true);
		mNotePopViewContainer = (NotePopViewContainer) findViewById(R.id.mNotePopViewContainer);

		mNoteToolsBar = (RelativeLayout) findViewById(R.id.mNoteTools);
		mTagEditor = (TagEditor) findViewById(R.id.mTagEditor);
		mTagEditor.setNoteView(mNoteView);
		mNoteView.setTagEditor(mTagEditor);
		mNoteView.setNoteContainer(mNoteContainer);
		mNoteView.setNotePopViewContainer(mNotePopViewContainer);
		mNoteView.setmNoteHandler(new NoteHandler());
		mNoteView.setVisibility(View.GONE);
		mTagEditor.setNoteContainer(mNoteContainer);
		mTagEditor.setNotePopViewContainer(mNotePopViewContainer);

		mNoteActvBtn.setOnClickListener(mNoteListener);
		mNoteCloseBtn.setOnClickListener(mNoteListener);
		mNoteLineBtn.setOnClickListener(mNoteListener);
		mNoteHighLtBtn.setOnClickListener(mNoteListener);
		mNoteRectBtn.setOnClickListener(mNoteListener);
		mNoteTagBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);
		mNoteUndoBtn.setOnClickListener(mNoteListener);
		mNoteToBlkBtn.setOnClickListener(mNoteListener);
		mNoteToBluBtn.setOnClickListener(mNoteListener);
		mNoteToGrnBtn.setOnClickListener(mNoteListener);
		mNoteToRedBtn.setOnClickListener(mNoteListener);
		mNoteToYelBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);

		mNoteLineS1.setOnClickListener(mNoteListener);
		mNoteLineS2.setOnClickListener(mNoteListener);
		mNoteLineS3.setOnClickListener(mNoteListener);

		mNoteListBtn.setOnClickListener(mNoteListListener);
	}

	private void injectViews() {
		// Each view is looked up by its id in reader_ex, so this must run after setContentView.
		textBookName = Util.v(this, R.id.book_name);
		setReadPageTip(Util.v(this, R.id.read_page_tip));
		seekBar = Util.v(this, R.id.read_progress);
		loadingImg = Util.v(this, R.id.loading_img);
		bookmarksButton = Util.v(this, R.id.go_bookmarks_button);
		categoryButton = Util.v(this, R.id.go_category_button);
		mLightnessBtn = Util.v(this, R.id.go_lightness_button);
		mNoteListBtn = Util.v(this, R.id.go_note_list_button);
		mNoteActvBtn = Util.v(this, R.id.go_note_button);
		mNoteCloseBtn = Util.v(this, R.id.mNoteCloseBtn);
		mNoteTagBtn = Util.v(this, R.id.mNoteTag);
		mNoteLineBtn = Util.v(this, R.id.mNoteLine);
		mNoteLiberalBtn = Util.v(this, R.id.mNoteLiberalLine);
		mNoteHighLtBtn = Util.v(this, R.id.mNoteHighLt);
		mNoteRectBtn = Util.v(this, R.id.mNoteRect);
		mNoteUndoBtn = Util.v(this, R.id.mNoteUndoBtn);
		mNoteLinePaint = Util.v(this, R.id.mNoteLinePaint);
		mNoteColorPaint = Util.v(this, R.id.mNoteColorPaint);
		mNoteToRedBtn = Util.v(this, R.id.mNoteColorRed);
		mNoteToYelBtn = Util.v(this, R.id.mNoteColorYellow);
		mNoteToBluBtn = Util.v(this, R.id.mNoteColorBlue);
		mNoteToGrnBtn = Util.v(this, R.id.mNoteColorGreen);
		mNoteToBlkBtn = Util.v(this, R.id.mNoteColorBlack);
		mNoteLinePaint = Util.v(this, R.id.mNoteLinePaint);
		mNoteLineS1 = Util.v(this, R.id.mNoteLineSize1);
		mNoteLineS2 = Util.v(this, R.id.mNoteLineSize2);
		mNoteLineS3 = Util.v(this, R.id.mNoteLineSize3);
		mBottomToolBar = Util.v(this, R.id.llBottomToolBar);

		lightnessView = Util.v(this, R.id.lightness_view);
		lightnessToolsView = Util.v(this, R.id.lightness_tool);
		seekbarLightness = Util.v(this, R.id.lightness_seekbar);
		prevPageButton = Util.v(this, R.id.btn_prev);
		nextPageButton = Util.v(this, R.id.btn_next);
		lightIncreaseButton = Util.v(this, R.id.light_increase_button);
		lightDecreaseButton = Util.v(this, R.id.light_decrease_button);

		mCurlView = (CurlView) findViewById(R.id.curl);
		bookFontZoomIn = Util.v(this, R.id.btn_font_zoomin);
		bookFontZoomOut = Util.v(this, R.id.btn_font_zoomout);
		categoryButtonEpub = Util.v(this, R.id.go_category_button_epub);
		seekBarEp = Util.v(this, R.id.read_progressepub);

		toolBarBottom_bg = Util.v(this, R.id.read_toolbar_bottom_bg);
		bottomToolBarGroup = Util.v(this, R.id.rlBottomToolBarGroup);
	}

	/**
	 * Uses mInputProcessor, which exists only in slide mode.
	 */
	public void setReadViewVisibility() {
		mReaderView.setVisibility(View.VISIBLE);
		mInputProcessor.setReadModal(mState);
	}

	@Override
	protected void onDestroy() {
		// Annotations are saved before the parsers and bitmaps are released; the alpha is saved
		// last so the next launch restores the same dimming.
		if (mNoteXmlParser != null) {
			mNoteXmlParser.save();
		}
		if (pdfparser != null) {
			pdfparser.EndPdf();
		}
		closeBookOnCurl();
		SaveConfig("Alpha", mAlpha);
		super.onDestroy();
	}

	private void closeBookOnCurl() {
		destroyBitmapProvider();
		closeEpubParser();
	}

	/**
	 * mBitmapProvider is only created in curl mode, so destruction is limited to mState 2.
	 */
	private void destroyBitmapProvider() {
		if (mState == 2) {
			mBitmapProvider.onDestroy();
		}
	}

	/**
	 * Both orientations get view mode 1 and near-zero margins; the new size is then passed to
	 * setEpubOutputSize so epub text is laid out for the visible page area.
	 */
	private class SizeChangedObserver implements
			CurlView.SizeChangedObserver {
		@Override
		public void onSizeChanged(int w, int h) {

			if (w > h) {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(.00001f, .00001f, .00001f, .00001f);
			} else {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(.00001f, .00001f, .00001f, .00001f);
			}
			setEpubOutputSize(w, h);
		}
	}

    /**
     * Injected by RoboGuice before onCreate runs its own code; bmManager and the note parser use
     * this id when building binding and user strings.
     */
    @Inject
    @Named("uniqueId")
    private String uniqueId;
    @Inject
    @Named("homeFolder")
    private File homeFolder;
    @Inject
    private IBookDao bookDao;
    /**
     * Parallel arrays filled by judgeUserBinding: entry i holds a library id and its binding
     * count, and both go to bmManager.setLibInfo.
     */
    private int[] libIds;
    private int[] libBindingNums;
    /**
     * Maps a position in the page-type list built by getPageType to the real page type, so
     * GetCatalog can give each inserted page-type entry the right type.
     */
    private HashMap<Integer, Integer> validPageType;

    private SuperlibRoboApplication superlib;

    /**
     * Filled by getDefaultBookmark with the page the book was opened at, but only when a saved
     * bookmark existed.
     */
    private PageInfo openBookPI;

    public boolean loadingBar;

    @Inject
    private HttpAsyncClientProvider httpClientProvider;
    private String ssId;

    private String workSpace;
    private String pdfCacheFile;
    private PdgParserEx parser;
    private int startPage; // 设置起始页（一般是1或者6）
    private int totalPage; // 电子书的总页/张数
    private BookmarkMgrEx bookmarkMgr;

    // PDF
    private MuPDFCore mupdfCore;
    private String mPdfPath;

    private EpubParser epubParser;

    class PdgFilter implements FilenameFilter {
        /**
         * The match ignores case, so "001.PDG" counts as a pdg page.
         */
        public boolean isPdg(String name) {
            return name.toLowerCase().endsWith(".pdg");
        }

        @Override
        public boolean accept(File dir, String name) {
            return isPdg(name);
        }
    }

    // 关闭ｅｐｕｂ分割
    private void closeEpubParser() {
        // Only epub books open epubParser, so only they close it.
        if (bookType == 101 || bookType == 102) {
            if (epubParser != null) {
                epubParser.closeBook();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current page as the default bookmark and then as the recent-read entry; both
        // steps do nothing when ssId is null, since they are keyed by it.
        PageInfo pi = setDefaultBookmark();
        setRecentRead(pi);
        StatWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatWrapper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The HTTP provider is bound while visible and released in onStop; the download threads
        // wait in checksClient until it is ready.
        httpClientProvider.bridge(this);
        mStop = false;
    }

    @Override
    protected void onStop() {
        httpClientProvider.destroy();
        mStop = true;
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * VIEW_ON_DRAW asks the handler to redraw.
     */
    public void sendOnDrawMessage() {
        Message msgOnDraw = new Message();
        msgOnDraw.what = ReaderView.VIEW_ON_DRAW;
        handler.sendMessage(msgOnDraw);

    }

    public Bitmap getResourcesBmp(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    public void sendOnDrawPost() {
    }

    /**
     * Prepares the shared helpers before any book is known: the pdf cache folder, font paths, the
     * three parsers and a BitmapManager wired to all of them. The page count of 50 is replaced
     * once the book length is known. pageInfo keys 1 to 9 start at -1 and pdgInfo keys at 0;
     * getPageType counts only positive values, so both mean "no pages".
     */
    private void initMember() {
        File pdfCacheFolder = new File(homeFolder, "pdf_cache");
        if (!pdfCacheFolder.exists())
            pdfCacheFolder.mkdirs();

        mFontFilePath = new StringBuilder(homeFolder.getAbsolutePath()).append("/resources/fonts/simhei.ttf")
                .toString();
        mFontFilePathEng = new StringBuilder(homeFolder.getAbsolutePath()).append("/resources/fonts/times.ttf")
                .toString();
        pdfCacheFile = pdfCacheFolder.getAbsolutePath();

        superlib = (SuperlibRoboApplication) getApplication();
        openBookPI = new PageInfo();
        readType = 0;
        toolBarView = true;
        loadingBar = false;
        parser = new PdgParserEx();
        pdfparser = new pdzParser();

        // The epub parser is created once and reused if it already exists.
        if (epubParser == null) {
            epubParser = new EpubParser();
        }

        // A custom epub page background is only used if the skin file exists and is not empty.
        File readBk = new File(homeFolder, "skin_res/epubbg.bmp");
        if (readBk.exists() && readBk.length() > 0) {
            epubParser.setReadBk(readBk.getAbsolutePath());
        }
        bmManager = new BitmapManager(this);
        bmManager.setCount(50);
        bmManager.setUniqueId(uniqueId);
        bmManager.setHttpClientProvider(httpClientProvider);
        bmManager.setPdfCacheFile(pdfCacheFile);
        bmManager.setFontFilePath(mFontFilePath);
        bmManager.setEpubParser(epubParser);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);
        bookmarkMgr = new BookmarkMgrEx(this, superlib);
        pageInfo = new HashMap<Integer, Integer>();
        validPageType = new HashMap<Integer, Integer>();
        for (int i = 1; i <= 9; i++) {
            pageInfo.put(i, -1);
        }
        startPage = 1;
        totalPage = 0;
        getScreenParams();
        pdgInfo = new PdgInfo();
        for (int i = 1; i <= 9; i++) {
            pdgInfo.pageInfo.put(i, 0);
        }
    }

    private void initPdfNoteXmlParser() {
    }

    private void reloadPdfNoteFile(String mNoteFilePath) {
    }

    /**
     * Opens a PDF through MuPDF and reads the page count from it. Any exception is printed and
     * swallowed, leaving totalPage and bmManager as they were, so a failed open shows up later as
     * an empty book rather than as an error here.
     */
    private void mupdf(String path) {
        mPdfPath = path;
        bookType = 100;
        try {
            mupdfCore = new MuPDFCore(path);
            String fontpicPath = homeFolder.getAbsolutePath() + "/resources/fonts/simhei.ttf";
            Log.v("ReaderEx", "mupdf " + fontpicPath);
            MuPDFCore.setFontFilePath(fontpicPath);

            totalPage = mupdfCore.countPages();
            bmManager.setCount(totalPage);
            bmManager.setMupdfCore(mupdfCore);
            bmManager.setBookType(bookType);
            setBimMapManager();

            if (mState == 0) {
                mReaderView.setBookType(bookType);
            } else if (mState == 2) {
                mCurlView.setReadType(readType);
                mCurlView.setBookType(bookType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the current totalPage, parsers, readType and bookType into bmManager, so it must be
     * called after those fields have their final values for the book.
     */
    private void setBimMapManager() {
        bmManager.setCount(totalPage);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);
        bmManager.setReadType(readType);
        bmManager.setBookType(bookType);
        bmManager.setHomeFolder(homeFolder);
    }

    private String getRegCode(String userName) {
        return UsersUtil.getRegCode(userName, uniqueId);
    }

    private String getBindingInfo(String userName) {
        return UsersUtil.getBindingInfo(userName, uniqueId);
    }

    /**
     * Picks the first page file of the book: for bookType 0 the body page (type 6) at
     * pdgInfo.startPage, otherwise the name that InfoRule.dat gives for page 1. The binding string
     * read from that file serves as the user name.
     */
    private String getUserName(String path) {
        String pdgFileName;
        String pdgfile;
        if (bookType == 0) {
            pdgFileName = PdgNameUtil.getPdgFileName(6, pdgInfo.startPage, 0);
        } else {
            pdgFileName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), 1);
        }
        pdgfile = path + "/" + pdgFileName;

        return parser.getBindingInfo(pdgfile);
    }

    /**
     * Returns 1 when a library record exists for the user, even if parsing it fails, in which case
     * libIds and libBindingNums keep their previous values; returns 0 for an empty name or a
     * missing record.
     */
    private int judgeUserBinding(String username) {
        int result = 0;
        if (username != null && username.length() > 0) {
            String userLibInfo = UsersUtil.getUserLibInfo(username, uniqueId);

            if (userLibInfo == null) {
                Intent it = new Intent();
                it.setAction("com.elnoren.widget.Login");
                it.putExtra("loginType", 1);
                it.putExtra("userName", username);
                it.putExtra("fromType", bookFromType);
                if (ssId != null) {
                    it.putExtra("ssid", Integer.parseInt(ssId));
                }
            } else {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    XMLReader xr = sp.getXMLReader();
                    UserLibInfoHandler handler = new UserLibInfoHandler();
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(new ByteArrayInputStream(userLibInfo.getBytes())));
                    ArrayList<ULibInfo> libInfo = new ArrayList<ULibInfo>();
                    libInfo = handler.libInfoList;
                    int libSize = libInfo.size();
                    libIds = new int[libSize];
                    libBindingNums = new int[libSize];
                    for (int i = 0; i < libSize; i++) {
                        ULibInfo uLibInfo = libInfo.get(i);
                        libIds[i] = uLibInfo.id;
                        libBindingNums[i] = uLibInfo.bindnum;
                    }
                } catch (Exception ex) {

                }
                result = 1;
            }
        }
        return result;
    }

    /**
     * Scans the folder's .pdg files. For types 1 to 9 it counts files per type in pdgInfo.pageInfo
     * and tracks the lowest and highest page numbers, 0 meaning none yet. bookType is taken from
     * each name in turn and the scan stops at the first type-1 name. Example: body files numbered
     * 3, 4 and 5 give startPage 3 and endPage 5.
     */
    private void getPdgInfo1(String path) {

        File pdgFile = new File(path);
        File[] lists = pdgFile.listFiles(new PdgFilter());
        HashMap<Integer, Integer> minPageNo = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> maxPageNo = new HashMap<Integer, Integer>();
        for (int i = 0; i <= 9; i++) {
            minPageNo.put(i, 0);
            maxPageNo.put(i, 0);
        }
        for (int i = 0; i < lists.length; i++) {
            File file = lists[i];
            String name = file.getName();
            bookType = PdgNameUtil.getBookType(name);
            if (bookType == 1) {
                break;
            }
            int fileType = PdgNameUtil.getPdgFileType(name);
            int pageNo = PdgNameUtil.getPdgFileNo(name);
            if (fileType > 0 && fileType <= 9) {
                int number = pdgInfo.pageInfo.get(fileType);
                pdgInfo.pageInfo.put(fileType, number + 1);
                int minno = minPageNo.get(fileType);
                if (minno > pageNo) {
                    minPageNo.put(fileType, pageNo);
                } else if (minno == 0) {
                    minPageNo.put(fileType, pageNo);
                }

                int maxno = maxPageNo.get(fileType);
                if (maxno < pageNo) {
                    maxPageNo.put(fileType, pageNo);
                }

            }
        }
        if (bookType == 0) {
            pdgInfo.startPage = minPageNo.get(6);
            pdgInfo.endPage = maxPageNo.get(6);
        } else if (bookType == 1) {
            String datFilePath = "InfoRule.dat";
            infoRuleFile = new File(path, datFilePath);
        }
    }

    private String mFontFilePathEng;

    /**
     * Dispatches on the stored book type: 0 pdz, 2 pdf, 3 folder of pdg pages, 1 epub, 5 pdzx; the
     * book path always comes from book.getBookPath().
     */
    private void getBook(String bookPath, final Book book) {
        final String path = book.getBookPath();
        if (book.bookType == 0) {
            getPdzInfo(path);
        } else if (book.bookType == 2) {
            getPdfInfo(path);
        } else if (book.bookType == 3) {
            getBookSetBookName(book);
            getPdgInfo(path);
        } else if (book.bookType == 1) {
            getBookSetBookName(book);
            bmManager.setBookName(book.getTitle());
            getEpubInfo(path);
        } else if (book.bookType == 5) {
            getBookSetBookName(book);
            bmManager.setBookName(book.getTitle());
            getPdzxInfo(path);
        }
    }

    private void getBookSetBookName(final Book book) {
        if (textBookName != null) {
            textBookName.setText(book.getTitle());
        }
    }

    /**
     * A missing file or a failed certificate check shows a toast and closes the activity. If the
     * metadata has no positive page count the method returns without setting totalPage or
     * bmManager. certData from checkBookCert supplies the book key passed to bmManager.
     */
    private void getPdzInfo(String path) {
        File pdzFile = new File(path);
        if (!pdzFile.exists()) {
            Toast.makeText(this, getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        workSpace = pdzFile.getParent();
        if (!checkBookCert(path)) {
            Toast.makeText(this, getString(R.string.open_book_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        getMetaData();
        if (metaData == null || metaData.getPageNum() <= 0) {
            return;
        }
        totalPage = metaData.getPageNum();
        if (textBookName != null) {
            textBookName.setText(metaData.title);
            bmManager.setBookName(metaData.title);
        }
        bmManager.setFilePath(path);
        Log.v("ReaderEx", "getPdz---bookKey" + certData.getBookKey());
        bmManager.setCount(totalPage);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);
        bmManager.setBookKey(certData.getBookKey());
        if (mState == 0) {
            mReaderView.setReadType(readType);
            mReaderView.setBookType(bookType);
        } else if (mState == 2) {
            mCurlView.setReadType(readType);
            mCurlView.setBookType(bookType);
        }
        bmManager.setReadType(readType);
        bmManager.setBookType(bookType);
        bmManager.setHomeFolder(homeFolder);

    }

    /**
     * A missing file is silently ignored. Otherwise the title extra or the file name after the
     * last slash is shown, and mupdf opens the file and sets bookType to 100.
     */
    private void getPdfInfo(String path) {
        Log.v("ReaderEx", "getPdfInfo");
        File pdgFile = new File(path);
        if (!pdgFile.exists()) {
        } else {
            bookType = 1;
            int[] libIds = new int[1];
            libIds[0] = 0;
            int[] libBindingNums = new int[1];
            libBindingNums[0] = 0;
            if (textBookName != null) {
                String bookkey = getIntent().getStringExtra("title");
                if (bookkey != null) {
                    textBookName.setText(bookkey);
                } else {
                    textBookName.setText(path.substring(path.lastIndexOf("/") + 1));
                }

            }
            bmManager.setBookKey("");
            bmManager.setFilePath(path);
            mupdf(path);
        }
    }

    /**
     * readType 3 marks a folder of pdg pages. When a binding user name is found the user must have
     * a library record, or the method returns before any page data is set. For bookType 0 the
     * length is endPage minus startPage plus one: pages 3 to 5 give 3.
     */
    private void getPdgInfo(String path) {
        workSpace = path;
        getPdgInfo1(path);
        String userName = getUserName(path);

        if (userName != null) {
            int ret = judgeUserBinding(userName);
            if (ret == 1) {
            } else {
                return;
            }
            bmManager.setBindingType(1);
            bmManager.setLibInfo(libIds, libBindingNums);
            String bindingInfo = getBindingInfo(userName);
            String userNameAll = UsersUtil.getUserNameAll(userName, uniqueId);
            parser.setBindingInfo(bindingInfo);
            parser.setDid(uniqueId);
            parser.setUserName(userNameAll);
            pdfparser.setBindingInfo(bindingInfo);
            pdfparser.setDid(uniqueId);
            pdfparser.setUserName(userNameAll);
        }
        readType = 3;
        if (bookType == 1) {
            bmManager.setInfoRule(infoRuleFile);
            getPageInfo();
        } else if (bookType == 0) {
            totalPage = pdgInfo.endPage - pdgInfo.startPage + 1;
        }
        startPage = pdgInfo.startPage;
        bmManager.setFilePath(path);
        setBimMapManager();

    }

    /**
     * The book is decrypted with its certificate key into one fixed temporary epub, which is
     * deleted first so no stale copy is reused, and then opened like any epub; onBackPressed
     * deletes the same file.
     */
    private void getPdzxInfo(String path) {
        isPdzx = true;
        if (!checkBookCert(path)) {
            Toast.makeText(this, getString(R.string.open_book_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String bookkey = certData.getBookKey();
        String p = sdcardLocation.toString();
        // decrypted copy of the pdzx book, opened as epub
        String bookPath = p + "/elnoren/iLibrary" + "/" + "pdzx_temp" + ".epub";
        File f = new File(bookPath);
        if (f.exists()) {
            f.delete();
        }
        parser.getOutputFile(path, bookPath, bookkey);
        this.getEpubInfo(bookPath);

    }

    private void getBookInfo() {
        Intent intent = getIntent();
        String action = intent.getAction();
        mNoteContainer.mHomeFolderPath = homeFolder.getAbsolutePath();
        if ("android.intent.action.VIEW".equals(action)) {
            readType = 0;
            String path = Uri.decode(intent.getDataString());
            path = path.replaceAll("file://", "");
            mNoteContainer.mBookPath = path;
            if (path.endsWith(".pdf")) {
                getPdfInfo(path);
            } else if (path.endsWith(".epub")) {
                getEpubInfo(path);
            } else {
                getPdzInfo(path);
            }
            getPageInfo();
            handler.sendEmptyMessage(ReaderView.LOAD_BOOK_FIRST);
        } else {
            Bundle bundle = getIntent().getExtras();
            int fromtype = bundle.getInt("fromType", 0);
            bookFromType = fromtype;
            if (fromtype == 2) {
                fromLocalLibrary(bundle);
                handler.sendEmptyMessage(ReaderView.LOAD_BOOK_FIRST);
            } else if (fromtype == 1) {
                fromOnline(bundle);
                handler.sendEmptyMessage(ReaderView.LOAD_BOOK_FIRST);
            } else if (fromtype == 3) {
                // Only the picture source skips LOAD_BOOK_FIRST, so it gets no saved-bookmark
                // jump, no seek bar setup from that message and no catalog download.
                fromPic(bundle);
                // The picture source jumps straight to its start page instead of posting
                // LOAD_BOOK_FIRST like the other sources.
                mReaderView.setStartTotalPage(correntPage, totalPage);
                mReaderView.gotoPage(6, correntPage);
            } else if (fromtype == 0) {
                fromBookShelf(bundle);
                handler.sendEmptyMessage(ReaderView.LOAD_BOOK_FIRST);
            }
            getPageInfo();
        }
        if (mState == 2) {
            mInputProcessorCurl.setBookType(this, bookType, 0);
        }
        initViewButton();
        // pageInfo may by now be the same map as pdgInfo.pageInfo or resData.pageInfo, so this
        // write also changes that map.
        pageInfo.put(6, totalPage);
        // Runs last because it keys the note file on ssId, or on the book path when ssId is null,
        // both set by the loaders above.
        initNoteXmlParser();
    }

    private void fromLocalLibrary(Bundle bundle) {
        // ssid is formatted as decimal text into ssId, which later code turns back into an int for
        // the bookmark and book tables.
        String path = bundle.getString("extInfo");
        readType = 0;
        int ssid = bundle.getInt("ssid");
        ssId = String.format("%d", ssid);
        mNoteContainer.mSsid = ssId;
        Book book = bookDao.get(ssid, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
        book.setBookPath(path);
        getBook(path, book);
    }

    private void fromOnline(Bundle bundle) {
        // The query string of the "bookProtocal" extra may set correntPage and title; a non-null
        // title switches to chapter reading.
        resData = (PathResponse) bundle.getSerializable("resdata");
        title = bundle.getString("title");
        String bookUrl = getIntent().getStringExtra("bookProtocal");
        setNameValuePair(bookUrl);
        ssId = resData.getSSId();
        mNoteContainer.mSsid = ssId;
        totalPage = resData.getPages();
        if (textBookName != null) {
            textBookName.setText(resData.getBookName());
            if (title != null) {
                fromChapter = true;
            }
        }
        // The media type is compared without case. "book/pdfpdg" becomes type 51 and starts the
        // InfoRule.dat download, which supplies per-type page counts later through message 113;
        // anything else is type 50.
        if (resData.getMediaType().equalsIgnoreCase("book/pdfpdg")) {
            bookType = 51;
            downloadInfoRuleDat();
        } else {
            bookType = 50;
        }
        bmManager.setPathResponse(resData);
        readType = 1;
        setBimMapManager();
        String userName = "sampleuser";
        bmManager.setUserName(userName);
    }

    private void fromPic(Bundle bundle) {
        readType = 4;
        bookType = 0;
        String title = bundle.getString("title");
        resData = (PathResponse) bundle.getSerializable("resdata");
        int startPage = bundle.getInt("startPage", 1);
        correntPage = startPage;
        ssId = resData.getSSId();
        mNoteContainer.mSsid = ssId;
        // The total counts the pages before the starting page as well: 100 pages starting at page
        // 6 give a totalPage of 105.
        totalPage = resData.getPages() + startPage - 1;
        textBookName.setText(title);
        bmManager.setPathResponse(resData);
        setBimMapManager();
    }

    private void fromBookShelf(Bundle bundle) {
        readType = 0;
        int ssid = bundle.getInt("ssid");
        ssId = String.format("%d", ssid);
        mNoteContainer.mSsid = ssId;
        Book book = (Book) bundle.getSerializable("bookInfo");
        // The file path comes from UtilBookFileCover and is written back into the Book so getBook
        // reads it.
        File bookFile = UtilBookFileCover.getBookFile(book);
        String bookPath = bookFile.getAbsolutePath();

        book.setBookPath(bookPath);
        getBook(bookPath, book);
    }
	private String mFontFilePath;// 字体文件地址
	private Map<String, Object> mapDefaultBookmark;
	private int bookFromType; // 书籍来源方式
	private File catFile;
	// entity of pdg book
	private PdgInfo pdgInfo = null;

	// 拿到book信息
	public Book getBookMeta() {
		return metaData;
	}

	private void getEpubInfo(String ePubFilePath) {
		// The saved default bookmark holds the font size and font file when it has entries;
		// otherwise the default font name from bookmarkMgr is used. A font file is only adopted if
		// it exists as a regular file.
		if (ssId != null)
			mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(Integer
					.valueOf(ssId));
		if (mapDefaultBookmark != null) {
			String fontFilePath = "";
			int fontSize = 5;
			if (mapDefaultBookmark.size() > 0) {
				fontSize = (Integer) mapDefaultBookmark.get("fontSize");
				fontFilePath = (String) mapDefaultBookmark.get("fontName");
			} else {
				Map<String, Object> mapFont = bookmarkMgr.getDefaultFontName();
				if (mapFont.size() > 0) {
					fontFilePath = homeFolder.getAbsolutePath()
							+ "/resources/fonts/" + (String) mapFont.get("name");
				}
			}
			if (fontFilePath != "" && fileExists(fontFilePath))
				mFontFilePath = fontFilePath;
			mFontSize = fontSize;
		}
		// Epub is always shown in curl mode, so the curl members are built here and the slide view
		// hidden, whatever initConfig decided.
		mState = 2;
		initCurlMember();
		mCurlView.setVisibility(View.VISIBLE);
		mReaderView.setVisibility(View.GONE);
		bookType = 101;
		if (mState == 0)
			mReaderView.setBookType(bookType);
		else if (mState == 2)
			mBitmapProvider.setBookType(bookType);
		String strFontFilePath = sdcardLocation.toString()
				+ "/elnoren/iLibrary/resources/fonts/simhei.ttf";
		String strFontFilePathEng = sdcardLocation.toString()
				+ "/elnoren/iLibrary/resources/fonts/times.ttf";
		epubParser.setFontSize(mFontSize);
		epubParser.setFontFilePath(strFontFilePath);
		epubParser.getFontFilePath();
		epubParser.setFontFilePathEng(strFontFilePathEng);
		epubParser.setLineSpace(12);
		epubParser.setWordSpace(1);
		// Large screens get twice the first and third margin values of small screens; the
		// threshold matches the one in initCurlMember.
		if (bgWidth * bgHeight > 800 * 768) {
			epubParser.setMargin(44, 65, 52, 61);
		} else {
			epubParser.setMargin(22, 65, 26, 61);
		}
		// In curl mode totalPage is not set here; LOAD_BOOK_FIRST later reads the count from
		// bmManager after the provider has counted pages.
		if (mState == 0)
			totalPage = epubParser.openBook(ePubFilePath);
		else if (mState == 2) {
			mInputProcessorCurl.setBookType(this, bookType, 0);
			mCurlView.setReadType(readType);
			mCurlView.setBookType(bookType);
		}
		mReaderView.setReadType(readType);
		bmManager.setFilePath(ePubFilePath);
		setBimMapManager();
	}

	private boolean fileExists(String fileName) {
		// True only for an existing regular file, so a directory with the font's name is not used.
		boolean rtVal = false;
		File file = new File(fileName);
		if (file.exists() && file.isFile())
			rtVal = true;
		return rtVal;
	}

	// 获取值对
	private void setNameValuePair(String uri) {
		// The query is decoded as GBK. A null or malformed URI is logged and leaves correntPage
		// and title unchanged. Example: "...?pagenum=12&title=Intro" sets correntPage to 12 and
		// title to "Intro".
		List<NameValuePair> nvps;
		try {
			nvps = URLEncodedUtils.parse(new URI(uri), "gbk");
		} catch (URISyntaxException e) {
			Log.e("ReaderEx", "", e);
			return;
		} catch (IllegalArgumentException e) { // uri=null or other..
			Log.e("ReaderEx", "", e);
			return;
		}
		for (NameValuePair p : nvps) {
			if (p.getName().equals("pagenum"))
				correntPage = StringUtil.parseInt(p.getValue());
			if (p.getName().equals("title")) {
				this.title = p.getValue();
				Log.e("ReaderEx", title);
			}
		}
	}

	// 注解xml解析器
	public static NoteXmlParser mNoteXmlParser = null;

	/**
	 * Notes live in Users/public/note under the home folder, one "<key>.ann" file per book; the
	 * key is ssId, or the MD5 of the book path for files opened by path. The parser is static, so
	 * a loaded one is kept until onCreate resets it.
	 */
	private void initNoteXmlParser() {
		String publicDir = homeFolder.getAbsolutePath() + File.separator
				+ "Users/public";
		// 用户的publicNote文件路径
		String publicNotePath = publicDir + File.separator + "note";
		File noteFolder = new File(publicNotePath);
		if (!noteFolder.exists()) {
			noteFolder.mkdirs();
		}

		// 如果该书籍的注解还没有加载过
		if (mNoteXmlParser == null || !mNoteXmlParser.isLoaded()) {
			// 生成的新的注解类名字
			String temSSid;
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mNoteContainer.mBookPath);
			} else {
				temSSid = ssId;
			}
			// 生成注解xml解析器
			mNoteXmlParser = new NoteXmlParser(this, mNoteView, mNoteContainer,
					mNotePopViewContainer, mTagEditor, temSSid);
			mNoteXmlParser.setHomeFolder(homeFolder);
			mNoteXmlParser.setPublicDir(publicDir);
			// 注解文件路径
			String nowUserNotePath = publicNotePath + File.separator + temSSid
					+ ".ann";
			mNoteXmlParser.loadDom(nowUserNotePath);
			mNoteContainer.mXmlParser = mNoteXmlParser;
		}
	}

	/**
	 * Runs on a new thread because checksClient blocks until the HTTP provider is ready. The
	 * catalog goes to "<ssId>_cat.xml" in workSpace when that is set, else in homeFolder/ssId. A
	 * non-empty file is kept and not downloaded again; an empty one is downloaded again. All
	 * exceptions are swallowed, so a failure just leaves no catalog.
	 */
	private void downloadCatalog() {
		Thread thread = new Thread() {
			public void run() {

				try {
					File bookFolder = new File(homeFolder, ssId);
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}

					String catFilePath = ssId + "_cat.xml";
					if (workSpace != null && workSpace.length() > 0)
						catFile = new File(workSpace, catFilePath);
					else catFile = new File(bookFolder, catFilePath);
					if (!catFile.exists()) {
						try {
							catFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else {
						if (catFile.length() > 0L) {
							return;
						} else {
							Log.d("ReaderEx", "CatFile Len = 0");
						}
					}
					DownloadData dlCat = new DownloadData();
					HttpAsyncClient client = checksClient();
					String url = DownloadData.getCatUrl(ssId);
					dlCat.download(client, url, catFile);
				} catch (Exception ee) {
				}
			}
		};
		thread.start();
	}

	private File infoRuleFile = null;

	/**
	 * Stores InfoRule.dat under online_cache/<ssid> and hands the file to bmManager before
	 * downloading. A non-empty cached copy posts message 113 and skips the download; a fresh
	 * download does not post 113 from here.
	 */
	private void downloadInfoRuleDat() {
		Thread thread = new Thread() {
			public void run() {

				try {
					File onlineCacheFolder = new File(homeFolder,
							"online_cache");
					if (!onlineCacheFolder.exists()) {
						onlineCacheFolder.mkdirs();
					}
					String ssid = resData.getSSId();
					File bookFolder = new File(onlineCacheFolder, ssid);
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}
					String datFilePath = "InfoRule.dat";
					infoRuleFile = new File(bookFolder, datFilePath);
					bmManager.setInfoRule(infoRuleFile);

					if (!infoRuleFile.exists()) {
						try {
							infoRuleFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else {
						if (infoRuleFile.length() > 0L) {
							handler.sendEmptyMessage(113);
							return;
						} else {
							Log.d("ReaderEx", "InfoRuleDat Len = 0");
						}
					}
					DownloadData dl = new DownloadData();
					HttpAsyncClient client = checksClient();
					// The URL is the book URL's directory plus "InfoRule.dat":
					// ".../books/123/book.pdf" becomes ".../books/123/InfoRule.dat".
					String url = resData.getBookUrl().substring(0,
							resData.getBookUrl().lastIndexOf("/") + 1);
					String infoRuleUrl = String.format("%s%s", url,
							"InfoRule.dat");
					dl.download(client, infoRuleUrl, infoRuleFile);

				} catch (Exception ee) {
				}
			}
		};
		thread.start();
	}

	private String getBookCert(String strFilePath) {
		// bookType comes from the parser. Types 1 and 5 ask the pdg parser and type 2 the pdf
		// parser, first with account "0". A certificate must start with "ver=". If its "type"
		// parameter is 3 it is bound to a user: an unknown account opens the login activity and
		// closes the reader, a known one fetches the certificate again with that account. Null
		// means no usable certificate.
		bookType = parser.getBookType(strFilePath);

		String sXXum = null;
		int[] nRet = { 0 };
		int[] nFlag = { 0 };
		if (bookType == 1 || bookType == 5) {
			sXXum = parser.getCert(strFilePath, "0", uniqueId);
		} else if (bookType == 2) {
			sXXum = pdfparser.getCert(strFilePath, "0", uniqueId);
		}
		if (sXXum == null || sXXum.length() <= 0)
			return null;
		int index = sXXum.indexOf("ver="); // 证书以ver=开头
		if (index == 0) {
			StringParser sp = new StringParser();
			sp.parser(sXXum);
			String userId = sp.getParameter("un");
			String sType = sp.getParameter("type");
			int nType = -1;
			if (sType != null) {
				nType = Integer.parseInt(sType);
			}
			if (nType == 3) {
				String account = UsersUtil.getUserId(userId, uniqueId);
				if (account == null) {
					Intent it = new Intent();
					it.setAction("com.zenrolio.ui.LoginActivity");
					it.putExtra("loginType", 1);
					it.putExtra("userName", userId);
					it.putExtra("fromType", bookFromType);
					// Integer.parseInt throws if ssId is not numeric; a null ssId is left out.
					if (ssId != null) {
						it.putExtra("ssid", Integer.parseInt(ssId));
					}
					startActivity(it);
					finish();
				} else {
					if (bookType == 1) {
						sXXum = parser.getCert(strFilePath, account, uniqueId);
					} else if (bookType == 2) {
						sXXum = pdfparser.getCert(strFilePath, account,
								uniqueId);
						pdfparser.StartPdf(strFilePath, "", "", nRet,
								nFlag, "");
					}
				}
			}
		} else {
			sXXum = null;
		}
		return sXXum;
	}

	private boolean checkBookCert(String strFilePath) {
		// Returns true only when the certificate parses and yields a non-empty book key; a parse
		// exception returns false straight away.
		boolean ret = false;
		String ssXml = getBookCert(strFilePath);
		if (ssXml != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// 不解析外部实体
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				certHandler ch = new certHandler();
				xr.setContentHandler(ch);
				InputSource is = new InputSource(new ByteArrayInputStream(
						ssXml.getBytes()));
				xr.parse(is);
				certData = new bookCert();
				certData = ch.getBookCert();
			} catch (Exception e) {
				Log.v("ReaderEx", "checkBookCert---Exception ");
				return ret;
			}
			if (certData != null) {
				if (!StringUtil.isEmpty(certData.getBookKey())) {
					Log.v("ReaderEx", "checkBookCert--sucess ");
					ret = true;
				}
			}

		}
		return ret;
	}

	private boolean getMetaData() {
		// Parses the book metadata XML from the parser matching bookType. False on any parse
		// error; otherwise true only if certData holds a non-empty key. getPdzInfo ignores the
		// result and checks metaData itself.
		boolean bret = true;
		String ssXml = null;
		if (bookType == 1)
			ssXml = parser.getMetaData();
		else if (bookType == 2)
			ssXml = pdfparser.getMetaData();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			metaDataHandler ch = new metaDataHandler();
			xr.setContentHandler(ch);
			InputSource is = new InputSource(new ByteArrayInputStream(
					ssXml.getBytes()));
			xr.parse(is);
			metaData = new Book();
			metaData = ch.getBookMetaData();
		} catch (Exception e) {
			Log.v("ReaderEx", "getMetaData----Exception");
			return false;
		}
		if (certData == null)
			bret = false;
		else
			bret = !StringUtil.isEmpty(certData.getBookKey());

		return bret;
	}

	private boolean getPageInfo() {
		// Fills the page-type counts by source. For bookType 50, and for pdg folders of type 0,
		// the field is replaced by pdgInfo's own map, so later writes to pageInfo also change
		// pdgInfo. For online and picture books it becomes resData.pageInfo in the same way. Copy
		// loops start at index 1, since types are 1-based.
		if (readType == 0) {
			if (bookType == 101 || bookType == 102) {
				pageInfo.put(6, totalPage);

			}else if(bookType==50){
				pageInfo = pdgInfo.pageInfo;

			
			} else if (bookType == 51) {
				if (infoRuleFile.exists()) {
					int[] pageInfoEx = pdfparser
							.getPdgPageInfo(infoRuleFile.getAbsolutePath());
					int len = pageInfoEx.length;
					for (int i = 1; i < len; i++) {
						pageInfo.put(i, pageInfoEx[i]);
					}
					totalPage = pageInfo.get(6);

				}
			} else if (bookType == 1) {
				int[] pageInfoEx = parser.getPageInfo();
				if (pageInfoEx != null) {
					int bookPages = pageInfoEx[0] - 1;
					int len = pageInfoEx.length;
					for (int i = 1; i < len; i++)
						pageInfo.put(i, pageInfoEx[i]);
				}
			} else if (bookType == 2) {
				int[] pageInfoEx = pdfparser.getPageInfo();
				if (pageInfoEx != null) {
					int len = pageInfoEx.length;
					for (int i = 1; i < len; i++)
						pageInfo.put(i, pageInfoEx[i]);
				}
			}
		} else if (readType == 3) {
			if (bookType == 0) {
				pageInfo = pdgInfo.pageInfo;
			} else {
				if (infoRuleFile.exists()) {
					int[] pageInfoEx = pdfparser
							.getPdgPageInfo(infoRuleFile.getAbsolutePath());
					int len = pageInfoEx.length;
					for (int i = 1; i < len; i++) {
						pageInfo.put(i, pageInfoEx[i]);
					}
					totalPage = pageInfo.get(6);
				}
			}

		} else {

			pageInfo = resData.pageInfo;
		}

		return true;
	}

	public int getPagesByType(int type) {
		// type must be a key of pageInfo; keys 1 to 9 are seeded in initMember, but after the map
		// is replaced only the keys of the new map exist.
		return pageInfo.get(type);
	}

	public int setPagesByType(int type, int num) {
		// Returns the previous count for the type, so the type must already be a key.
		return pageInfo.put(type, num);// 返回旧的pagenum
	}

	public HashMap<Integer, Integer> getBookPageInfo() {
		return pageInfo;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches go to the processor of the active mode; with an mState of neither 0 nor 2 the
		// event is reported as consumed.
		boolean rtv = true;
		if (mState == 0)
			rtv = mInputProcessor.onTouchEvent(e);
		else if (mState == 2)
			rtv = mInputProcessorCurl.onTouchEvent(e);
		return rtv;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return mInputProcessor.onFling(e1, e2, velocityX, velocityY);
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean rtv = true;
		if (mState == 0)
			rtv = mInputProcessor.onScroll(e1, e2, distanceX, distanceY);
		else if (mState == 2)
			rtv = mCurlView.onScroll((int) distanceX, (int) distanceY);
		return rtv;
	}

	/**
	 * True while the bars are meant to be shown; initMember sets it to true at start, and each of
	 * the show and hide methods keeps it in step.
	 */
	private boolean toolBarView = false;

	public void viewToolBar() {

		int visible;
		if (toolBarView) {
			toolBarView = false;
			visible = View.INVISIBLE;
		} else {
			toolBarView = true;
			visible = View.VISIBLE;
		}
		viewTopToolBar(visible);
		viewBottomToolBar(visible);
	}

	/**
	 * Hiding fades over 400 ms and makes the bar INVISIBLE only when the fade ends, so the bar
	 * stays drawn during the fade; a bar that is already invisible is left alone. Showing sets
	 * VISIBLE when the fade starts.
	 */
	public void viewTopToolBar(int visible) {
		if (visible == View.INVISIBLE) {
			if (toolBarTop.getVisibility() != View.INVISIBLE) {
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(400);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toolBarTop.setVisibility(View.INVISIBLE);
					}
				});
				toolBarTop.startAnimation(anim);
			}
		} else {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(400);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					toolBarTop.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			toolBarTop.startAnimation(anim);
		}
	}

	public void viewBottomToolBar(int visible) {
		if (visible == View.INVISIBLE) {
			if (bottomToolBarGroup.getVisibility() != View.INVISIBLE) {
				AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(400);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						bottomToolBarGroup.setVisibility(View.INVISIBLE);
					}
				});
				bottomToolBarGroup.startAnimation(anim);
			}
		} else {
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(400);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					bottomToolBarGroup.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			bottomToolBarGroup.startAnimation(anim);
		}
	}

	public void viewToolBar(int type) {
		// Shows or hides both bars at once, without animation; hiding uses GONE, unlike the
		// animated paths, which use INVISIBLE.
		int visible;
		if (type == 1) {
			toolBarView = true;
			visible = View.VISIBLE;
		} else {
			toolBarView = false;
			visible = View.GONE;
		}
		toolBarTop.setVisibility(visible);
		toolBarBottom.setVisibility(visible);
		toolBarTop.bringToFront();
		toolBarTop.postInvalidate();
		toolBarTop.refreshDrawableState();
	}

	public void viewToolBars(int type) {

		int visible;
		if (type == 1) {
			toolBarView = true;
			visible = View.VISIBLE;
		} else {
			toolBarView = false;
			visible = View.INVISIBLE;
		}
		viewTopToolBar(visible);
		viewBottomToolBar(visible);

	}

	// 以动画方式显示view
	private void ViewInWithAnim(final View view, Animation anim) {
		// Only starts when the view is not yet visible, so repeated calls do not restart the
		// slide.
		if (view.getVisibility() != View.VISIBLE) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
			view.startAnimation(anim);
		}
	}
	private Button addBookmarksButton, editBookmarksButton;
	private ListView bookmarkslist;
	private boolean isBookmarkEditable = false; // 是否可编辑书签记录



	private void ViewOutWithAnim(final View view, Animation anim) {
		// Only runs on a visible view; the view becomes GONE when the animation ends.
		if (view.getVisibility() == View.VISIBLE) {
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);

				}
			});
			view.startAnimation(anim);
		}
	}

	public void ShowBookmarks(View v) {

		if (mBookmarksPopupWindow != null && mBookmarksPopupWindow.isShowing()) {
			mBookmarksPopupWindow.dismiss();
		} else if (ssId != null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View popunwindwow = layoutInflater.inflate(
					R.layout.popup_bookmarks_window, null);

			mBookmarksPopupWindow = new PopupWindow(popunwindwow,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ColorDrawable dw = new ColorDrawable(686869);
			mBookmarksPopupWindow.setBackgroundDrawable(dw);
			mBookmarksPopupWindow.setFocusable(true);

			addBookmarksButton = (Button) popunwindwow
					.findViewById(R.id.addbookmark);
			editBookmarksButton = (Button) popunwindwow
					.findViewById(R.id.editbookmark);
			bookmarkslist = (ListView) popunwindwow
					.findViewById(R.id.bookmarkslist);

			Log.d("had init bookmarkList", "begin init bookadapter");
			bookmarkAdapter = new BookmarkAdapterEx(this,
					R.layout.bookmark_listitem, Integer.valueOf(ssId),
					bookmarkMgr);
			bookmarkslist.setAdapter(bookmarkAdapter);

			Button btnOk = (Button) popunwindwow.findViewById(R.id.btnOk);
			Button btnCancel = (Button) popunwindwow
					.findViewById(R.id.btnCancel);

			addBookmarksButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String sAdd = getResources().getString(
							R.string.bookmark_btn_add);
					if (addBookmarksButton.getText().toString().equals(sAdd)) {
						final View view = popunwindwow
								.findViewById(R.id.addbookmarksview);
						ViewInWithAnim(view, slideInBottomAnim);
						view.setVisibility(View.VISIBLE);
					} else {
						deleteAllBookmark();
					}
				}
			});
			editBookmarksButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					if (bookmarkslist.getCount() == 0) {
						String sAdd = getResources().getString(
								R.string.bookmark_btn_add);
						if (!addBookmarksButton.getText().toString().equals(sAdd)) {
							editBookmarksButton
									.setText(R.string.bookmark_btn_edit);
							addBookmarksButton
									.setText(R.string.bookmark_btn_add);
							bookmarkAdapter.isEditable = false;
							bookmarkAdapter.notifyDataSetChanged();
							isBookmarkEditable = false;
						}
					} else if (!isBookmarkEditable) {
						editBookmarksButton
								.setText(R.string.bookmark_btn_edit_back);
						addBookmarksButton
								.setText(R.string.bookmark_btn_clearall);
						bookmarkAdapter.isEditable = true;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = true;
					} else {
						editBookmarksButton
								.setText(R.string.bookmark_btn_edit);
						addBookmarksButton.setText(R.string.bookmark_btn_add);
						bookmarkAdapter.isEditable = false;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = false;
					}
				}
			});

			bookmarkslist
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View v,
								int position, long arg3) {

							// The entry's page type and number go to the active view; in curl mode
							// the jump is made without animation.
							int pageNo = bookmarkAdapter.mBookmarkList.get(
									position).getPageNo();
							int pageType = bookmarkAdapter.mBookmarkList.get(
									position).getPageType();

							if (mState == 0) {
								mReaderView.gotoPage(pageType, pageNo);
								StatWrapper.onUseBookMark(ReaderEx.this);
							} else if (mState == 2) {
								mCurlView.gotoPage(pageType, pageNo, false);
								StatWrapper.onUseBookMark(ReaderEx.this);
							}
							mBookmarksPopupWindow.dismiss();
						}
					});
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final View view = popunwindwow
							.findViewById(R.id.bookmarksview);
					final View view2 = popunwindwow
							.findViewById(R.id.addbookmarksview);

					EditText edt = (EditText) popunwindwow
							.findViewById(R.id.edtBookmarktitle);
					// The typed title becomes the bookmark title, with no remark.
					addBookmark(edt.getText().toString(), null);
					edt.setText("");
					view.setVisibility(View.VISIBLE);
					ViewOutWithAnim(view2, slideOutBottomAnim);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final View view = popunwindwow
							.findViewById(R.id.bookmarksview);
					final View view2 = popunwindwow
							.findViewById(R.id.addbookmarksview);

					EditText edt = (EditText) popunwindwow
							.findViewById(R.id.edtBookmarktitle);
					edt.setText("");
					view.setVisibility(View.VISIBLE);
					ViewOutWithAnim(view2, slideOutBottomAnim);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});

			mBookmarksPopupWindow.showAtLocation(popunwindwow.getRootView(),
					0, 0, 0);
		}

	}




	/**
	 * Jumps to the chapter page or to the given bookmark and then resets the seek bar range from
	 * bmManager's count; nothing happens when ssId is null.
	 */
	private void gotoPageFromLoadBookFirst(BookMarkModle bookMark) {

		if (ssId != null) {
			if (fromChapter) {
				textBookName.setText(title);
				mReaderView.setStartTotalPage(correntPage, totalPage);
				mReaderView.gotoPage(6, correntPage);
			} else {
				if (mState == 0) {
					mReaderView.gotoPage(bookMark.getPageType(),
							bookMark.getPageNo());
				} else if (mState == 2) {
					mCurlView.gotoPage(bookMark.getPageType(),
							bookMark.getPageNo(), true);
				}
			}

			int totalPage = bmManager.getCount();

			if (bookType == 101 || bookType == 102) {
				seekBarEp.setMax(totalPage - startPage);
			} else {
				seekBar.setMax(totalPage - startPage);
			}

			if (bookType == 101 || bookType == 102) {
				setSeekBar(6, 1, totalPage - 1);
			}
		}
	}

	private void chapterReader() {
		// Without an ssId the book opens at body page 1. Otherwise bmManager starts five pages
		// before correntPage, not below 1: page 12 starts it at 7, page 3 at 1. The jump itself
		// always uses the slide view.
		if (ssId == null) {
			Log.v("ReaderEx","chapterReader ssid null");
			if (mState == 0) {

				mReaderView.gotoPage(6, 1);
			} else if (mState == 2) {

				mCurlView.gotoPage(6, 1, true);
			}
		} else {
			Log.v("ReaderEx","chapterReader correntPage "+ correntPage + " totalPage "+totalPage);
			textBookName.setText(title);
			int startPage2 = 1;
			if (correntPage > 5) {
				startPage2 = correntPage - 5;
			}

			bmManager.setStartPage(startPage2);
			mReaderView.setReadType(readType);
			mReaderView.setStartTotalPage(correntPage, totalPage);
			mReaderView.gotoPage(6, correntPage);
		}

	}



	private PageInfo setDefaultBookmark() {
		// Reads the current page from the active view and saves it as the book's default bookmark,
		// with the font size and font file for epub and with 0 and "" otherwise. The PageInfo is
		// returned even when ssId is null, for setRecentRead.
		PageInfo pi = null;
		if (mState == 0) {
			pi = mReaderView.getCurPageInfo();
		} else if (mState == 2) {
			pi = mCurlView.getCurPageInfo();
		}
		if (ssId != null) {
			if (bookType == 101 || bookType == 102) {
				mFontSize = epubParser.getFontSize();
				mFontFilePath = epubParser.getFontFilePath();
				bookmarkMgr.setDefaultBookmark(Integer.valueOf(ssId),
						pi.pageType, pi.pageNo, mFontSize, mFontFilePath);
			} else {
				bookmarkMgr.setDefaultBookmark(Integer.valueOf(ssId),
						pi.pageType, pi.pageNo, 0, "");
			}
		}

		return pi;
	}

	private void getDefaultBookmark() {

		if (ssId == null) {
			if (mState == 0) {
				mReaderView.gotoPage(6, 1);
			} else if (mState == 2) {
				mCurlView.gotoPage(6, 1, true);
			}
		} else {

			int curPage;
			int curPageType = 6;
			Map<String, Object> map = mapDefaultBookmark;
			if (bookType != 101 && bookType != 102) {
				map = bookmarkMgr.getDefaultBookmark(Integer.valueOf(ssId));
			}
			curPage = startPage;
			if (map.size() > 0) {
				curPage = (Integer) map.get("pageNo");
				curPageType = (Integer) map.get("pageType");

				if (bookType != 101 && bookType != 102) {
					if (curPageType == 6) {
						if (curPage < startPage || curPage > totalPage) {
							curPage = startPage;
						}
					}
				}
				openBookPI.pageType = curPageType;
				openBookPI.pageNo = curPage;
			}

			if (mState == 0) {
				mReaderView.gotoPage(curPageType, curPage);
			} else if (mState == 2) {
				mCurlView.gotoPage(curPageType, curPage, true);
			}
		}

	}

	public void addBookmark(String title, String remark) {
		PageInfo pi = mReaderView.getCurPageInfo();
		if (mState == 0) {
			pi = mReaderView.getCurPageInfo();
		} else if (mState == 2) {
			pi = mCurlView.getCurPageInfo();
		}
		// A result of -2 is shown as "bookmark already exists"; any other result counts as added
		// and refreshes the list.
		if (bookmarkMgr.insertNewBookmark(Integer.valueOf(ssId), title,
				pi.pageType, pi.pageNo, remark) == -2) {
			Toast.makeText(this, "书签已存在", Toast.LENGTH_SHORT).show();
		} else {
			StatWrapper.onAddBookMark(this);
			bookmarkAdapter.refresh();
		}
	}

	private void deleteAllBookmark() {

		// Nothing is deleted until the user confirms; the No button does nothing.
		new AlertDialog.Builder(ReaderEx.this)
				.setTitle(R.string.warning)
				.setMessage(R.string.bookmark_alert_clear)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						bookmarkMgr.deleteAllUserBookmark(Integer
								.valueOf(ssId));
						bookmarkAdapter.refresh();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show();// 显示

	}

	private void ShowCatalog(View v) {
		// The lists and popup are built only on the first tap; a parse or missing-file error
		// returns before the popup exists, so the next tap tries again.
		if (!fromChapter) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			final View popunwindwow = layoutInflater.inflate(
					R.layout.popup_cacatalog_window, null);

			ListView list = (ListView) popunwindwow
					.findViewById(R.id.Cataloglist);

			if (mPopupWindow == null) {


					try {
						if (bookType == 101 || bookType == 102) {
							GetCatalogEpub();
						} else {
							GetCatalog();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						return;
					}

				mPopupWindow = new PopupWindow(popunwindwow,
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				ColorDrawable dw = new ColorDrawable(686869);
				mPopupWindow.setBackgroundDrawable(dw);
				mPopupWindow.setFocusable(true);

				muluAdapter = new MuluAdapter(this, R.layout.catalog_listitem,
						mPdfOutlinesCount, mPdfOutlines);
				list.setAdapter(muluAdapter);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PageSimpleModle p = muluAdapter.getPageSimpleModle(position);
						int iPage = p.getPageNo();
						if (bookType == 101 || bookType == 102) {
							// For epub books the catalog entry's page number is a catalog id,
							// resolved through bmManager; a result of 0 means success and the real
							// page comes from the current page number, otherwise the raw id is
							// kept.
							int gotoCat = bmManager.gotoCatalog(p.getPageNo());
							if (gotoCat == 0) {
								iPage = bmManager.getCurrentPageNum();
							} else {
								Log.e("jump2Catelog", "get Catalog Page Error. state is " + gotoCat);
							}
						}
						// Pages outside 1 to totalPage are only logged; the popup is still
						// dismissed.
						if (iPage > 0 && iPage <= totalPage) {
							if (mState == 2) {
								mCurlView.gotoPage(p.getPageType(), iPage, false);
								StatWrapper.onBookContents(ReaderEx.this);
							} else if (mState == 0) {
								mReaderView.gotoPage(p.getPageType(), iPage);
								StatWrapper.onBookContents(ReaderEx.this);
							}
						} else {
							Log.e("jump2Catelog", "catalog Page " + iPage + " is overflow (1~" + totalPage + ")");
						}
						mPopupWindow.dismiss();
					}
				});
			}
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				list.setSelection(0);
				mPopupWindow.update();
				mPopupWindow.showAtLocation(popunwindwow.getRootView(), 0, 0, 0);
			}
		}
	}

	private void GetCatalogEpub() {

		bookCatelog[] catelogList = bmManager.getCatalog();

		if (catelogList == null || catelogList.length == 0)
			return;

		int iLen = catelogList.length;
		int parentId = 0;
		int[] lv = new int[10];// 每级标题的最后一个id
		for (int i = 0; i < iLen; i++) {
			bookCatelog cate = catelogList[i];
			if (cate.level == 1) {
				MuluElement parentCatalog = new MuluElement(
						String.valueOf(i), cate.title, false, false, "00", 0, cate.id,
						6, false);

				if (i < iLen - 1) {
					int nextLevel = catelogList[i + 1].level;
					if (cate.level < nextLevel) {
						parentCatalog.setMhasChild(true);// 当为一级节点且下一个节点的等级大于自节点的等级时，说明其有子节点
					}
				}
				mPdfOutlinesCount.add(parentCatalog);
				mPdfOutlines.add(parentCatalog);
				parentId = i;
				lv[cate.level - 1] = i;
			} else {
				MuluElement childCatalog = new MuluElement(
						String.valueOf(i), cate.title, true, false, String
								.valueOf(parentId), 1, cate.id, 6, false);
				if (i < iLen - 1) {
					int nextLevel = catelogList[i + 1].level;
					if (cate.level < nextLevel) {
						lv[cate.level - 1] = i;
					}
				}
				mPdfOutlines.add(childCatalog);
			}

		}

	}

	private void GetCatalog() throws XmlPullParserException,
			FileNotFoundException {



		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xrp = factory.newPullParser();
		int childNo = 0;
		int count = 0;
		Boolean isMulLevel = false;
		int parentId = 0;
		if (catFile != null) {
			InputStream in = new FileInputStream(catFile);
			xrp.setInput(in, "UTF-8");

			try {
				while (!(xrp.getEventType() == XmlPullParser.END_DOCUMENT)) {
					if (xrp.getEventType() == XmlPullParser.START_TAG) {
						String name = xrp.getName();
						if (name.equals("tree")) {
							Log.d("getNamespace ", String.valueOf(xrp
									.getNamespace()));

							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp
									.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp
									.getAttributeValue(4));
							// 一级目录
							MuluElement parentCatalogElement = new MuluElement(
									String.valueOf(count), title, false, false,
									"00", 0, pageNo, pageType, false);

							mPdfOutlinesCount.add(parentCatalogElement);
							mPdfOutlines.add(parentCatalogElement);
							parentId = count;
							isMulLevel = true;

						} else if (name.equals("node")) {

							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp
									.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp
									.getAttributeValue(4));
							if (isMulLevel) {
								MuluElement CatalogElement = new MuluElement(
										String.valueOf(count), title, true,
										false, String.valueOf(parentId), 1,
										pageNo, pageType, false);
								mPdfOutlines.add(CatalogElement);
							} else {
								MuluElement CatalogElement = new MuluElement(
										String.valueOf(count), title, false,
										false, "00", 0, pageNo, pageType, false);
								mPdfOutlinesCount.add(CatalogElement);
								mPdfOutlines.add(CatalogElement);
							}
							childNo++;
						}
					} else if (xrp.getEventType() == XmlPullParser.END_TAG) {
						if (xrp.getName().equals("tree")) {

							// A tree is marked as having children when at least one node was read
							// since the last tree closed.
							if (childNo > 0) {
								mPdfOutlinesCount.get(mPdfOutlinesCount.size() - 1)
										.setMhasChild(true);
								childNo = 0;
							}
						}
					}
					xrp.next();
					count++;
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// 插入页码
			String[] pageTypeItems = getPageType();
			int i = 0;
			if (pageTypeItems != null) {
				for (String s : pageTypeItems) {
					MuluElement mulu;
					mulu = new MuluElement("-1", pageTypeItems[i], false, false, "00", 0, 1, validPageType.get(i), false);
					if (count <= 0 || !pageTypeItems[i].equalsIgnoreCase(getString(R.string.txt_page))) {
						if (pageTypeItems[i].equalsIgnoreCase(getString(R.string.att_page))) {
							mPdfOutlinesCount.add(mPdfOutlinesCount.size(), mulu);
							mPdfOutlines.add(mPdfOutlines.size(), mulu);
						} else {
							mPdfOutlinesCount.add(i, mulu);
							mPdfOutlines.add(i, mulu);
						}
					}
					i++;
				}
			}

		}
	}
    private TextView readPageTip;
    private PdfNoteView pdfNoteView;
    private PopupWindow mNotePopupWindow;
    private List<Map<String, Object>> noteList;
    private BookNoteAdapter mBNAdapter;

    /**
     * Only GOTO_PAGE acts; it lets the note layer move the reader through gotoPage, which also
     * updates the seek bar. The other codes are accepted and ignored.
     */
    public class NoteHandler extends Handler {
        public static final int SHARE_MYNOTE = 0;
        public static final int GOTO_PAGE = 1;
        public static final int LOAD_USER_NOTE = 2;
        public static final int LOAD_MY_NOTE = 3;
        public static final int REFRESH_NOTE_LIST = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_NOTE_LIST:
                    String selUserName = (String) msg.obj;
                    Log.d("ReaderEx", "REFRESH_NOTE_LIST:" + selUserName);
                    break;
                case SHARE_MYNOTE:
                    break;
                case GOTO_PAGE: // notelist goto page
                    int pageType = msg.arg1;
                    int pageNo = msg.arg2;
                    gotoPage(pageType, pageNo);
                    break;
                case LOAD_USER_NOTE:
                    break;
                case LOAD_MY_NOTE:
                    break;
                default:
            }
        }
    }

    class NoteListItemComparator implements Comparator<Map<String, Object>> {
        /**
         * Sorts by page type and then by page number as a number, not as text, so ("6", "12")
         * comes before ("6", "100"). pageNum must parse as an integer when the types are equal.
         */
        @Override
        public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
            String strPageNum1 = (String) lhs.get("pageNum");
            String strPageNum2 = (String) rhs.get("pageNum");
            int pageType1 = (Integer) lhs.get("pageType");
            int pageType2 = (Integer) rhs.get("pageType");
            int i = 0;
            if (pageType1 > pageType2) {
                i = 1;
            } else if (pageType1 < pageType2) {
                i = -1;
            } else {
                int nPageNum1 = Integer.parseInt(strPageNum1);
                int nPageNum2 = Integer.parseInt(strPageNum2);
                if (nPageNum1 > nPageNum2)
                    i = 1;
                else if (nPageNum1 < nPageNum2)
                    i = -1;
                else
                    i = 0;
            }
            return i;
        }
    }

    class NoteListViewItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Always moves the slide view, whatever mode is active.
            int pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
            int pageType = (Integer) noteList.get(position).get("pageType");
            int totalPage = bmManager.getCount();
            setSeekBar(pageType, pageNum, totalPage);
            mReaderView.gotoPage(pageType, pageNum); // click notelist item ------ goto pageType and pageNum
            mNotePopupWindow.dismiss();
        }
    }

    class NoteListViewItemLongListener implements AdapterView.OnItemLongClickListener {

	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
	    		long id) {
	    	String title = getString(R.string.note_sure_to_delete_page);
	    	createAlertDlg(title, position).show();
	    	return true;
	    }
	};
    private String[] getPageType() {
        // For local books it lists the types 1 to 6 that have pages, labelled by the page_type
        // array at the type's index, and records position to type in validPageType: counts {1: 1,
        // 5: 3, 6: 200} give three labels and the map {0: 1, 1: 5, 2: 6}. Types 8 and 9 are not
        // checked. Online books take the server's type list; other sources get null.
        String[] pageTypeArray = getResources().getStringArray(R.array.page_type);
        if (readType == 0) {
            int count = 0;
            for (int i = 1; i <= 6; i++) {
                int pages = pageInfo.get(i);
                if (pages > 0)
                    count++;
            }
            if (count > 0) {
                String[] ss = new String[count];
                int index = 0;
                for (int i = 1; i <= 6; i++) {
                    int pages = pageInfo.get(i);
                    if (pages > 0) {
                        ss[index] = pageTypeArray[i];
                        validPageType.put(index, i);
                        index++;
                    }
                }
                return ss;
            }
        }
        else if (readType == 1) {
            int size = resData.pageType.size();
            if (size > 0) {
                String ss[] = new String[size];
                for (int i = 0; i < size; i++) {
                    int  pageType =  (int)resData.pageType.get(i);
                    validPageType.put(i, pageType);
                    ss[i] = pageTypeArray[ pageType];
                }
                return ss;
            }
        }
        return null;
    }

    /*
     * pageType:  1:cover, 2:book, 3:legal, 4:foward, 5:catelog, 8:attach, 9:backcover
     */
    public void setSeekBar(int pageType, int curPage, int totalPage) {
		// Epub books in curl mode use the epub bar. For body pages the bar is relative to
		// startPage: startPage 6, page 20 of 300 gives max 294, progress 14 and the text "20/300".
		// Other types reset the bar and show a label with "{1}" replaced by the page number; type
		// 7 gets an empty label.
		if (bookType == 101 || bookType == 102)  {
			if (mState == 2) {
				setSeekBarEp(pageType, curPage, totalPage);
				return;
			}
		}
        if (seekBar != null) {
            if (pageType == 6) {
                seekBar.setMax(totalPage - startPage);
                seekBar.setProgress(curPage - startPage);
                readPageTip.setText(curPage + "/" + totalPage);
            } else {
                seekBar.setProgress(0);
                String tipText = "";
                String tip = getString(R.string.page_no_tip);
                tip = tip.replace("{1}", "" + curPage);
                switch (pageType) {
                    case 1:
                        tipText = getString(R.string.cov_page) + ":" + tip;
                        break;
                    case 2:
                        tipText = getString(R.string.bok_page) + ":" + tip;
                        break;
                    case 3:
                        tipText = getString(R.string.leg_page) + ":" + tip;
                        break;
                    case 4:
                        tipText = getString(R.string.fow_page) + ":" + tip;
                        break;
                    case 5:
                        tipText = getString(R.string.cat_page) + ":" + tip;
                        break;
                    case 8:
                        tipText = getString(R.string.att_page) + ":" + tip;
                        break;
                    case 9:
                        tipText = getString(R.string.bac_page) + ":" + tip;
                        break;
                }
                getReadPageTip().setText(tipText);
            }
        }
    }

    public void setSeekBarEp(int pageType, int curPage, int totalPage) {
        // Ignored when curPage is 0 or less. A total of 0 or less hides the page text; the bar's
        // maximum is only updated when the text was hidden.
        if (seekBarEp != null && curPage > 0) {
            if ( pageType==6 ) {
                seekBarEp.setProgress(curPage);
                if ( totalPage<=0 )
                    readPageTip.setVisibility(View.GONE);
                else {
                    if ( readPageTip.getVisibility()==View.GONE) {
						if (bookType != 101 && bookType != 102)
							readPageTip.setVisibility(View.VISIBLE);
                        seekBarEp.setMax(totalPage);
                    }
                    readPageTip.setText(curPage + "/" + totalPage);
                }
            } else {
                seekBarEp.setProgress(0);
                String tipText="";
				String tip = getString(R.string.page_no_tip);
                tip = tip.replace("{1}", "" + curPage);
				switch (pageType) {
					case 1:
						tipText = getString(R.string.cov_page) + ":" + tip;
						break;
					case 2:
						tipText = getString(R.string.bok_page) + ":" + tip;
						break;
					case 3:
						tipText = getString(R.string.leg_page) + ":" + tip;
						break;
					case 4:
						tipText = getString(R.string.fow_page) + ":" + tip;
						break;
					case 5:
						tipText = getString(R.string.cat_page) + ":" + tip;
						break;
					case 8:
						tipText = getString(R.string.att_page) + ":" + tip;
						break;
					case 9:
						tipText = getString(R.string.bac_page) + ":" + tip;
						break;
				}
				readPageTip.setText(tipText);
            }
        }
    }

	public void viewLoadingBar(int status) {
		if (status == 1) {
			loadingBar = true;
			loadingImg.setVisibility(View.VISIBLE);
		} else {
			loadingBar = false;
			loadingImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts 115 rather than touching the view, so it may be called from any thread;
	 * loadingCircleOff1 does the same with 114.
	 */
	public void loadingCircleOn()
	{
		Message msg = handler.obtainMessage();
		msg.what = 115;	
		handler.sendMessage(msg); 
	}
	
	public void loadingCircleOff1()
	{
		Message msg = handler.obtainMessage();
		msg.what = 114;
		handler.sendMessage(msg); 
	}
	
	/**
	 * The handler reads only arg1: 1 shows the loading bar and anything else hides it; style is
	 * passed in arg2 but not used there.
	 */
	public void sendMessageLoading(int visible, int style) {
		Message msg = handler.obtainMessage();
        msg.what = ReaderView.VIEW_LOADING_BAR;
        msg.arg1 = visible;
        msg.arg2 = style;
        handler.sendMessage(msg);
	}
	
	public void showHintMessage(String msgHint)
	{
	}  
	
	
	public ReaderView getReaderView()
	{
		return mReaderView;
	}
	
	public BookPageFactory getPageFactory()
	{
		return null;
	}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Shows the raw progress with 0 shown as 1, against totalPage.
        if ( progress<=0 ) progress=1;
        getReadPageTip().setText(progress + "/" + totalPage);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
		// Epub in curl mode fades the page text in while dragging, unless the bar's maximum is 1
		// or less.
		if (mState == 2) {
			if (bookType == 101 || bookType == 102) {
				if (seekBar.getMax() > 1)
					viewPageTips(0);
			}
		}
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.v("ReaderEx", "onStopTrackingTouch");
        // The target page is startPage plus progress: startPage 6 and progress 14 go to page 20.
        // In curl mode the jump is animated only when the provider reports its open state as true.
        int progress = seekBar.getProgress();
        if ( mState==0 ) {
			mReaderView.gotoPage(6, startPage + progress);
		}
        else if ( mState==2 ) {
        	if (mBitmapProvider.getOpenStates() )
        		mCurlView.gotoPage(6, startPage + progress, true);
        	else 
        		mCurlView.gotoPage(6, startPage + progress, false);
    	}	
        
        if (mState == 2) {
        	if (bookType == 101 || bookType == 102) {
                // 4 is the value of View.INVISIBLE, which viewPageTips treats as "fade out".
                viewPageTips(4);
            }
        }
    }
    
    public void viewPageTips(int visibility) {
        // 4 fades the page text out over 400 ms and leaves it INVISIBLE; any other value fades it
        // in and makes it VISIBLE at the start.
        if ( visibility==4 ) {
            if ( readPageTip.getVisibility()== View.VISIBLE) {
                Animation anim = new AlphaAnimation(1f, 0);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        readPageTip.setVisibility(View.INVISIBLE);
                    }
                });
                readPageTip.startAnimation(anim);
            }
        }
        else {
            final Animation anim = new AlphaAnimation(0,1f);
            anim.setDuration(400);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    readPageTip.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            readPageTip.startAnimation(anim);
        }
    }

    private HttpAsyncClient checksClient() {
        // Spins until the HTTP provider is ready, so it must never run on the main thread; here
        // only the two download threads call it.
        while( !httpClientProvider.isReady() ) {
            // waiting
        };
        Log.d("ReaderEx", "Connect HttpAsyncService break");
        Log.d("ReaderEx", "Connect HttpAsyncService!");
        return httpClientProvider;
    }

    @SuppressWarnings("deprecation")
    public int getScreenWidth()
    {
    	return getWindow().getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getScreenHeight()
    {
    	Rect frame = new Rect();
    	// The visible display frame excludes system bars such as the status bar, so the height can
    	// be less than the full display height.
    	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    	int height = frame.height();
    	return height;
    }
    
    private void deletePdfCache(){
    	Log.v("ReaderEx", "deletePdfCache ");
    	// Only online pdf-pdg (51) and pdf (2) books have a cache. The pdf objects are released
    	// first, and then every entry directly inside the cache folder is deleted, one level deep.
    	if ( bookType==51 || bookType==2) {
    		if (bookType==2 && pdfCacheFile ==null )
    			return;
        	Log.v("ReaderEx", "deletePdfCache true");
            if (bmManager != null) {
            	Log.v("ReaderEx", "deletePdfCache bmManager !=null");
            	bmManager.destroyPdfObj();
            }
        	File pdfCache = new File(pdfCacheFile);
          	File[] lists = pdfCache.listFiles();
          	for(int i=0; i<lists.length;i++){
        		Log.v("ReaderEx", "deletePdfCache i " + i);
          		File file = lists[i];
          		file.delete();
          	}
    	}
    }

	public void onBackPressed() {
		// A note style other than 7 means note mode is open, so the first back press only closes
		// note mode. Otherwise the temporary pdzx file and the MuPDF core are released, downloads
		// stop for online and picture books, and a pdf note view in mode 1 drops back to mode 0
		// before the activity may close.
		if (mNoteView.mNoteStyle != 7) {
			noteCompleted();
		} else {
			// delete the temporary pdzx file
			File pdzxFile = new File(sdcardLocation, "elnoren/iLibrary/pdzx_temp.epub");
			if (pdzxFile.exists())
				pdzxFile.delete();
			// mupdfcore close
			if (mupdfCore != null){
				mupdfCore.onDestroy();
				Log.v("ReaderEx", "onBackPressed mupdfcore");
			}
			mupdfCore = null;
			if (readType == 1 || readType == 4) {
				stopDownload();
			}
			if (pdfNoteView != null && pdfNoteView.getMode() == 1) {
				Log.v("ReaderEx", "onBackPressed pdfNoteView.getMode() == 1 pdfNoteView.setMode(0);");
				pdfNoteView.setMode(0);
			} else{
				Log.v("ReaderEx", "onBackPressed deletePdfCache();");
				deletePdfCache();
				super.onBackPressed();
			}
		}
	}
	protected void noteCompleted(){
		// Style 7 marks note mode as closed; onBackPressed tests for exactly this value.
		mNoteView.mNoteStyle = 7;
		mNoteView.clearExactModel();
		mNoteToolsBar.setVisibility(View.GONE);
		toolBarTop.setVisibility(View.VISIBLE);
		toolBarBottom.setVisibility(View.VISIBLE);
		mNotePopViewContainer.setmSelectedNote(null);
		mNoteView.mTagEditor.setVisibility(View.GONE);
		mNoteView.mTagEditor.mTagText.setEnabled(false);
		mNoteView.setVisibility(View.GONE);
	}
    
    private void stopDownload(){
        // Downloads run only for online and picture books; bmManager is cleared afterwards, so
        // nothing may use it once this has run.
        if (bmManager != null){
            bmManager.setDownloadingPic(false);
        }
        if (bmManager != null && bmManager.isWorking()) {
            bmManager.cancel();
        }
        bmManager = null;
    }
    
	//点击开始显示笔记列表
	
    private void showNoteList(View v) {
        // Acts as a toggle. Each opening rebuilds the list from the annotation parser, sorts it by
        // page type and number, and creates a full-screen popup.
        if (mNotePopupWindow != null && mNotePopupWindow.isShowing()) {
            mNotePopupWindow.dismiss();
        }
        else {
            // View 加载
            View noteListPopupView = LayoutInflater.from(this).inflate(R.layout.book_note_list_popup, null);
            ListView mNoteListView = (ListView) noteListPopupView.findViewById(R.id.note_list_lv_list);

            Button btnClearAll = (Button) noteListPopupView.findViewById(R.id.btn_delete_all_note);

            if (noteList != null) {
                noteList.clear();
                noteList = null;
            }
            noteList = new ArrayList<Map<String, Object>>();
            NoteHandler noteHandler = new NoteHandler();

            mNoteXmlParser.getNoteList(noteList, noteHandler);  // 获取note列表
            NoteListItemComparator noteListItemComparator = new NoteListItemComparator();
            Collections.sort(noteList, noteListItemComparator);
            noteHandler.sendEmptyMessage(NoteHandler.SHARE_MYNOTE);

            // noteList adapter init , listener
            mBNAdapter = new BookNoteAdapter(this, noteList);
            mNoteListView.setAdapter(mBNAdapter); // 添加适配
            mNoteListView.setOnItemClickListener(new NoteListViewItemListener());
            mNoteListView.setOnItemLongClickListener(new NoteListViewItemLongListener());
            btnClearAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 在删除之前判断一下noteList 是否有内容
					if (noteList == null || noteList.size() <= 0)
						return;
					createAlertDlg(getString(R.string.note_sure_to_delete_all),
							-1).show();
				}	        	
	        });
            
            // NotePopupWindow init
            mNotePopupWindow = new PopupWindow(noteListPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ColorDrawable dw = new ColorDrawable(686869);
            mNotePopupWindow.setBackgroundDrawable(dw);
            mNotePopupWindow.setFocusable(true);
            mNotePopupWindow.showAtLocation(noteListPopupView.getRootView(), Gravity.NO_GRAVITY, 0, 0);

            StatWrapper.onAnnoList(this);   // 添加统计
        }
    }
    
    public void setEpubOutputSize(int w,int h) {
    	// Sets the epub text area. In slide mode the width loses both shadow widths and 40 more
    	// pixels; in curl mode it loses the right margin twice and the height loses the top margin
    	// twice: w 768 with right margin 30 gives 708.
    	int vWidth=w;
    	int vHeight=h;
    	if (epubParser != null) {
			if (mState == 0) {
				int ileft = mReaderView.getLeftShadowWidth();
				int iright = mReaderView.getRightShadowWidth();
				vWidth = w - ileft - iright - 40;
			} else if (mState == 2) {
				int iright = mBitmapProvider.getMarginRight();
				vWidth = w - iright*2;
				int itop = mBitmapProvider.getMarginTop();
				vHeight = h - itop*2;
			}

        	epubParser.setOutputWidth(vWidth);
        	epubParser.setOutputHeight(vHeight);
        } 
    }  
    
	 public Dialog createAlertDlg(String msg, final int position) {
	    	// position -1 deletes every note; any other value deletes all notes on that row's page
	    	// and removes the row.
	    	return new AlertDialog.Builder(this)
	    		.setTitle(R.string.note_alert)
	    		.setMessage(msg)
	    		.setPositiveButton(R.string.note_ok, new DialogInterface.OnClickListener() {

	    			public void onClick(DialogInterface dialog, int which) {
	    				if(position==-1){
	    					mNoteXmlParser.removeAll();
	    					noteList.clear();
	    					mBNAdapter.notifyDataSetChanged();
	    				}else{
	    					int pageNum = Integer.parseInt((String) noteList.get(position).get("pageNum"));
	    					int pageType = (Integer) noteList.get(position).get("pageType");
	    					mNoteXmlParser.removePage(String.valueOf(pageNum), String.valueOf(pageType));
	    					noteList.remove(position);
	    					mBNAdapter.notifyDataSetChanged();
	    				}
	    			}
    			})
    			.setNegativeButton(R.string.note_cancle, null)
    			.create();
	    }
	 

	 public void gotoPage(int pageType, int pageNum) {
		 	// The seek bar is updated from bmManager's count before the active view jumps; curl
		 	// jumps are not animated.
		 	int totalPage = bmManager.getCount();
            setSeekBar(pageType, pageNum, totalPage);
            if (mState == 0) {
                mReaderView.gotoPage(pageType, pageNum); // click notelist item ------ goto pageType and pageNum
            }else if (mState == 2) {
				mCurlView.gotoPage(pageType, pageNum, false);
			}
	 }

	public boolean  drawBookPages() {
		return true;
	}

	public boolean  drawBookPagesOnTouchActionUP() {
		return true;
	}
	

	public void setTouchBegin(MotionEvent e) {
		mTouchBegin.x = e.getX();
		mTouchBegin.y = e.getY();		
	}
	public void setTouchEnd(MotionEvent e) {
		mTouchEnd.x = e.getX();
		mTouchEnd.y = e.getY();	
	}
	/**
	 * Positive when the finger moved left: begin x 500 and end x 300 give 200; the float
	 * difference is cut to an int.
	 */
	public int getDragLengthX() {
		float ilen = mTouchBegin.x - mTouchEnd.x;
		return Integer.valueOf((int)ilen);	
	}	
	public int getDragLengthY() {
		float ilen = mTouchBegin.y - mTouchEnd.y;
		return Integer.valueOf((int)ilen);	
	}
	public boolean getDragIsContinue() {
		return true;
	}
    @Inject
    private IRecentBookDao recentBookDao;
    public boolean getTouchScreenCenter() {
        // Returns false when the touch began in the left or right quarter of the screen, because
        // the three right-quarter branches together cover its full height. With bgWidth 768 that
        // is x at most 192 or above 576. A landscape configuration skips the test and returns
        // true.
        boolean ret = true;
        Log.i("TouchScreenCenter", "mCurOrientation =" + mCurOrientation);
        if (mCurOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ret = getTouchScreenCenterLandscape();
        } else {
            int uLenX = bgWidth / 4;
            int uLenY = bgHeight / 3;
            int mTouchPoint  = 0;
            if(mLandscape == true) {
                uLenX = bgHeight / 4;
                uLenY = bgWidth / 3;
            } else {
                uLenX = bgWidth / 4;
                uLenY = bgHeight / 3;
            }
    
            if(mTouchBegin.x <= uLenX) {
                mTouchPoint = 1;
            } else if(mTouchBegin.x > uLenX * 3 && mTouchBegin.y <= uLenY) {
                mTouchPoint = 1;
            } else if(mTouchBegin.x > uLenX * 3 && (mTouchBegin.y > uLenY) && (mTouchBegin.y <= uLenY * 2)) {
                mTouchPoint = 1;
            } else if(mTouchBegin.x > uLenX * 3 && (mTouchBegin.y > uLenY * 2)) {
                mTouchPoint = 1;
            }
            
            if(mTouchPoint == 1) {
                ret = false;
            }
        }
        return ret;
    }
    
    public boolean getTouchScreenCenterLandscape() {
        return true;
    }


    public void onSingleTapConfirmed(MotionEvent e) {
        // a tap in the middle of the screen
        if (!(e.getX() > bgWidth / 4 * 3
                || e.getX() < bgWidth / 4
                || e.getY() <= bgHeight / 3
        || e.getY() >= bgHeight / 3 * 2)
        ) {
            Message msg = handler.obtainMessage();
            msg.what = ReaderView.VIEW_TOOL_BAR;
            handler.sendMessage(msg);
        }
    }

    public void onFling(int direction) {

    }
    
    public void sendImgPosition(int left, int top, float scale) {
        // Message code 1 to the note container carries a list of the image's top-left corner as a
        // PointF followed by the scale as a Float, so notes can follow the page.
        Message msgXY = mNoteContainer.mHandler.obtainMessage();
        msgXY.what = 1;
        PointF point = new PointF(left, top);
        ArrayList<Object> aList = new ArrayList<Object>();
        aList.add(point);
        aList.add(Float.valueOf(scale));
        msgXY.obj = aList;
        msgXY.sendToTarget();
    }
    public boolean getToolBarVisible() {
        return toolBarView;
    }
    
    private void getScreenParams() {
        // Get the screen data
        DisplayMetrics dm = new DisplayMetrics();
        // Full display size in pixels, including areas under system bars.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bgWidth = dm.widthPixels;
        bgHeight = dm.heightPixels;
        Log.i("getScreenParams", "bgWidth =" + bgWidth + ", bgHeight=" + bgHeight);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    private void setPageScreenSize(int screenWidth, int screenHeight) {
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.gotopage:
            showDialog(2);
            break;
        case R.id.book_detail:
            showDialog(1);
            break;
        default:
            handled = false;
        }
        
        return handled;
    }
    public void setIsNextPage(boolean isNextPage) {
        this.mIsNextPage = isNextPage;
    }
    public void setLightness() {
        // The slider runs the opposite way to alpha, since the stored value is 200 minus progress:
        // alpha 50 shows as progress 150, and raising the slider lightens the overlay.
        Toast.makeText(this, getString(R.string.set_lightness), Toast.LENGTH_SHORT).show();
        seekbarLightness.setProgress(200-mAlpha);
        lightnessToolsView.setVisibility(View.VISIBLE);
        seekbarLightness.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress,
                    boolean fromUser) {
                mAlpha = 200 - progress;
                lightnessView.getBackground().setAlpha(mAlpha);
                lightnessView.invalidate();
            }
        });
        
    }
    
    public void dismissSetLightnessView() {
        if(lightnessToolsView.isShown()) {
            lightnessToolsView.setVisibility(View.GONE);
        }
    }
    
    public int getTouchCanCurl(int uLenX, int uLenY) {
        // Always returns 0; a touch in the left or right quarter only calls clearPageSubView.
        int ret = 0;
        int leftLander = 0;
        leftLander = bgWidth / 4;
        if(uLenX <= leftLander) {
            clearPageSubView();
        } else if(uLenX > leftLander * 3){
            clearPageSubView();
        }
        return ret;
    }
    
    public void clearPageSubView() {
    }
    public void onTouchUp(MotionEvent e) {
        // Only PDF-type books with a note view take part. The detection thread is started once and
        // kept in sDectedTouchThread; the time of a zoom gesture's touch-up is recorded for that
        // thread.
        if ((bookType == 51
                || bookType == 2
                || bookType == 100 ) && pdfNoteView != null){
            if (sDectedTouchThread == null) {
                DectedTouchThread mDectedTouchThread = new DectedTouchThread();
                sDectedTouchThread = mDectedTouchThread;
                sDectedTouchThread.start();
            }
            if (mInputProcessor.isZoomGesture()) {
                lastZoomTouchUpTime = System.currentTimeMillis();
                
            }
            pdfNoteView.onTouchUp(e);
        }
    }
    
    public void setSeekBarMax (int total){
        // Sets the maximum directly, with no startPage offset, on whichever bar matches the book
        // type.
        if((bookType == 101) || (bookType == 102)){
            if(seekBarEp != null){
                Log.d("Test-Page", "total =" + total);
                seekBarEp.setMax(total);
            }
        } else {
            if(seekBar != null){
                Log.d("Test-Page", "total =" + total);
                seekBar.setMax(total);
            }
        }
    }
    
    public void setPageSize(int pageWidth, int pageHeight) {
    }
    
    public void PageScroll(int x, int y) {
    }
    
    public boolean getLandscape() {
        // Any orientation other than portrait, including an undefined one, counts as landscape.
        Configuration cf = getResources().getConfiguration();
        int ori = cf.orientation;
        return ori != Configuration.ORIENTATION_PORTRAIT;
    }
    
    public boolean getIsFirstPage() {
        return false;
    }
    
    public boolean getIsLastPage() {
        return false;
    }
    
    public boolean onScale(float span, float focusX, float focusY) {
        return false;
    }
    
    // Stores the current reading position in the recent books list
    private void setRecentRead(PageInfo pi) {
        // Skipped without an ssId, since recent books are keyed by it. "fromType" decides the
        // extra info: 2 stores the local path, 1 the protocol URL, others an empty string.
        // bookType 3 also stores the current page count.
        if (ssId == null) {
            Log.d("ReaderEx", "ssId is null! function return!");
        } else {
            Intent intent = getIntent();
            int fromType = intent.getIntExtra("fromType", 0);
            String extInfo = "";
            if (fromType == 2) {
                extInfo = intent.getStringExtra("extInfo");
            } else if (fromType == 1) {
                extInfo = intent.getStringExtra("bookProtocal");
            }
            Book book = new Book();
            book.ssid = Integer.valueOf(ssId);
            book.pageType = pi.pageType;
            book.pageNo = pi.pageNo;
            book.fromType = fromType;
            book.extInfo = extInfo;
            recentBookDao.insertOrUpdate(book);
            if (bookType == 3) {
                totalPage = bmManager.getCount();
                recentBookDao.updatePageNum(ssId, totalPage);
            }
        }
    }
    
    public boolean onScale(float span) {
        return true;
    }
    
    public boolean onScroll(int dx, int dy) {
        return true;
    }
    
    public boolean setScaleEnd(boolean end) {
        return mInputProcessorCurl.setScaleEnd(end);
    }
    
    public Bitmap getCurlViewBmp() {
        return mCurlView.getViewBitmap();
    }
    
    public void setIndexAfterZoom(int index) {
        mCurlView.setCurrentIndex(index);
    }
    
    /**
     * Checks every 100 ms; once 600 ms have passed since a zoom gesture ended and the reader is
     * still zooming, it notifies the pdf note view once and clears the timestamp. The loop ends
     * only when running turns false or the thread is interrupted.
     */
    private final class DectedTouchThread extends Thread{
        private boolean running = true;
        
        public DectedTouchThread(){
            super("DectedTouchThread");
        }
        
        private void finish(){
            running = false;
        }
        
        public void run() {
            try {
                while (running) {
                    if (lastZoomTouchUpTime > 0) {
                        long time = System.currentTimeMillis();
                        if ((time - lastZoomTouchUpTime) > 600
                                && mReaderView.isZooming()) {
                            lastZoomTouchUpTime = 0;
                            pdfNoteView.onZoomTouchUp();
                        }
                    }
                    Thread.sleep(100);
                }
            } catch (Exception e) {
            }
        }
    }

        
    private void SaveConfig(String name,int valueint){
        // All settings share the private "ss_Config" preferences; commit writes synchronously
        // before returning.
        SharedPreferences share = this.getSharedPreferences("ss_Config", Activity.MODE_PRIVATE); 
        SharedPreferences.Editor editor = share.edit();//取得编辑器 
        editor.putInt(name, valueint); 
        editor.commit();//提交刷新数据
    }

    private int GetConfig(String name) {
        SharedPreferences share = this.getSharedPreferences("ss_Config", Activity.MODE_PRIVATE); 
        // A missing key reads as 0, which callers treat as "not set", so 0 cannot be stored as a
        // real choice.
        int SID = share.getInt(name, 0);
        return SID;
    }
    
    private int getConfigOfKey(String key) {
        SharedPreferences share = this.getSharedPreferences("ss_Config", Activity.MODE_PRIVATE); 
        int ret = share.getInt(key, 0);
        return ret;
    }
    
    
    public void onLongPress(MotionEvent e) {
        // The long-press strip is the rightmost 60 pixels, at least 150 pixels from the top and
        // bottom: on 768x1024, x above 708 with y between 150 and 874.
        if (e.getX() > bgWidth - 60 && e.getY() > 150 && e.getY() < bgHeight - 150) setLightness();
    }
    private void viewBookInfo(View detailView) {
        // Needs an ssId that parses as an integer. A stored page count of 0 falls back to
        // totalPage. Online books show "pdg" and a read-online label instead of a file path.
        if(null!=ssId&&ssId.length()>=0){
            int ssid = Integer.parseInt(ssId);
            Book book = bookDao.get(ssid, SqliteBookDao.BOOK_INFO_MAPPER);
            File bookFile = UtilBookFileCover.getBookFile(book);
            TextView bkName = (TextView) detailView.findViewById(R.id.book_name_detail);
            TextView bkAuthor = (TextView) detailView.findViewById(R.id.author_detail);
            TextView bkPublisher = (TextView) detailView.findViewById(R.id.publisher_detail);
            TextView bkPublishDate = (TextView) detailView.findViewById(R.id.publish_date_detail);
            TextView bkPages = (TextView) detailView.findViewById(R.id.total_pages_detail);
            TextView bkBookType = (TextView) detailView.findViewById(R.id.book_type_detail);
            TextView bkFilePath = (TextView) detailView.findViewById(R.id.file_path_detail);
            
            bkName.setText(book.getTitle());
            bkAuthor.setText(book.getAuthor());
            bkPublisher.setText(book.getPublisher());
            bkPublishDate.setText(book.getPublishdate());
            int pageNum = book.getPageNum();
            if (pageNum==0) {
                pageNum = totalPage;
            }
            bkPages.setText(String.valueOf(pageNum));
            
            switch(book.bookType) {
                case 0: bkBookType.setText("pdz");
                break;
                case 1: bkBookType.setText("epub");
                break;
                case 2: bkBookType.setText("pdf");
                break;
                case 3: bkBookType.setText("pdg");
                break;
                default:
                    break;
            }
            // book read online
            if(bookFromType == 1){
                bkBookType.setText("pdg");
                bkFilePath.setText(getString(R.string.read_online));
            }else{
                bkFilePath.setText(bookFile.getAbsolutePath());
            }
        
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        
        LayoutInflater factory = null;
        View textEntryView = null;
        switch (id) {
            case 1:
                factory = LayoutInflater.from(this);
                textEntryView = factory.inflate(R.layout.book_detail, null);
                viewBookInfo(textEntryView);
                dialog = new AlertDialog.Builder(ReaderEx.this).setTitle(
                        R.string.book_detail_title).setView(textEntryView).setPositiveButton(
                        R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                
                            }
                        }).create();
                break;
            case 2:
                factory = LayoutInflater.from(this);
                textEntryView = factory.inflate(R.layout.goto_page, null);
                TextView pageTip = (TextView)textEntryView.findViewById(R.id.page_tip);
                String strPageTip = getString(R.string.page_no_range);
                strPageTip = strPageTip.replace("{1}", "1-" + totalPage);
                pageTip.setText(strPageTip);
                inputPageNo = (EditText) textEntryView.findViewById(R.id.page_no); 
                inputPageNo.addTextChangedListener(mTextWatcher);
                
                dialog = new AlertDialog.Builder(ReaderEx.this).setTitle(
                        R.string.goto_page_title).setView(textEntryView).setPositiveButton(
                        R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable et = inputPageNo.getText();
                                if(et != null) {
                                    String pageno = et.toString().trim();
                                    if(pageno != null && pageno.length() > 0) {
                                        // The page must be from 1 to totalPage; slide mode jumps
                                        // directly, and every other mode uses the curl view
                                        // without animation.
                                        int pageNo = Integer.parseInt(pageno);
                                        if (pageNo <= totalPage && pageNo >= 1) {
                                            if (mState == 0) {
                                                mReaderView.gotoPage(6, pageNo);
                                            } else {
                                                mCurlView.gotoPage (6, pageNo, false);
                                            }
                                        } else {
                                            Toast.makeText(ReaderEx.this, getString(R.string.input_page_no_error), Toast.LENGTH_SHORT)
                                            .show();
                                        }
                                    }
                                }
                                
                            }
                        }).setNegativeButton(
                        R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
             break;
        }
        return dialog;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Request codes 107, 108 and 109 with result 1 return a page to open; missing extras read
        // as page type 0 and page 0.
        if ((requestCode == 108 || requestCode == 107|| requestCode == 109) && resultCode == 1) {
            int pageType = data.getIntExtra("pageType", 0);
            int pageNo = data.getIntExtra("pageNo", 0);
            gotoPage(pageType,pageNo);
        }
    }

    public TextView getReadPageTip() {
        return readPageTip;
    }

    public void setReadPageTip(TextView readPageTip) {
        this.readPageTip = readPageTip;
    }

}
