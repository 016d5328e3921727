package com.elnoren.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.util.EpubParser;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.Util;
import com.google.inject.Inject;
import java.io.File;
import java.util.ArrayList;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity
implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider{
	
	private ReaderViewEx mReaderViewEx;
	private CurlView		mCurlView;
	
	private GridInputProcessorCurl mInputProcessorCurl;
	
	private BitmapProvider mBitmapProvider;
	private EpubParser epubParser;
	
	// add bookmarks button
	private ImageButton bookmarksButton;
	
	private NoteContainer mNoteContainer;
	private PdfNoteView mPdfNoteView;
	
	private NoteDrawView mNoteViewEp;
	
	private BookmarkMgrEx bookmarkMgr;

	@Inject
	private IBookDao bookDao;
	
	@Inject
	private IRecentBookDao recentBookDao;
	
	private String ssId;
	private int startPage;
	private int mTotalPage;
	private int bookFromType;
	
	private int mBookType;
	
	private boolean toolBarView;		// false: tool bar invisible, true: tool bar visible
	
	public static int screenWidth;
	public static int screenHeight;

	private Context mContext;
	
	public Book metaData;
	
	private boolean mPageModeChanged;
	
	private int mState;
	protected boolean mPause;
	private int share_note;
	EditText inputPageNo;
	
	private boolean isMyNote;
	
	private String extraUserName;
	private String extraCloudSvr;
	private boolean extraRead;
	
	private int mZoomFontState;
	
	private int mExtraPageType;
	private int mExtraPageNo;
	
	private boolean mViewNote;
	
	private boolean showTwoPages;
	
	private final BookLoadStateHandler bookLoadStateHandler;
	
	TextWatcher mTextWatcher;
	
	/**
	 * Records the current page as the recent read for this ssId; skipped with only a log line when
	 * ssId is null. extInfo stays "" unless fromType is 1 or 2, and types 101/102 also store
	 * mTotalPage as the page count.
	 */
	private void setRecentRead(PageInfo pi ) {
		if(ssId == null) {
			Log.d("ReaderEx4Phone", "ssId is null! function return!");
		}else {
			Intent intent = getIntent();
			int fromType = intent.getIntExtra("fromType", 0);
			String extInfo = "";
			if(fromType == 2) {
				extInfo = intent.getStringExtra("extInfo");
			}else if(fromType == 1) {
				extInfo = intent.getStringExtra("bookProtocal");
			}
			
			Book book = new Book();
			book.ssid=(this.ssId);
			book.pageType = (pi.pageType);
			book.pageNo = (pi.pageNo);
			book.startPage = (this.startPage);
			book.fromType=(fromType);
			book.extInfo =(extInfo);	
			recentBookDao.insertOrUpdate( book);
			if (mBookType == 101 || mBookType == 102) {
				recentBookDao.updatePageNum(this.ssId,mTotalPage);
			}
		}
	}
	
 	/**
 	 * Sizes the EPUB layout from the static screen size; only curl mode (mState 1) with two pages
 	 * halves the width, e.g. 800x1280 becomes 400x1280 per page.
 	 */
 	private void setEpubOutputSize() {
 	    //make the EPUB output fit the screen, half width in two-page mode
		Log.d("ReaderEx4Phone","screenWidth:"+screenWidth+";screenHeight:"+screenHeight+";mState:"+mState );
 	   if(showTwoPages && mState == 1)
 	    setEpubOutputSize(screenWidth/2, screenHeight);
 	   else
 		 setEpubOutputSize(screenWidth, screenHeight);
	}
	
	/**
	 * Output area for the EPUB parser. States 0 and 2 keep the full width because the left margin
	 * there is zero; state 1 subtracts both side margins and both top/bottom margins, e.g. 400
	 * wide with margin 20 gives 360. Does nothing while no parser is open.
	 */
	private void setEpubOutputSize(int w, int h){
		if(epubParser != null){
			int vWidth = w;
			int vHeight = h;
			if(mState == 0 || mState == 2){
				int ileft = 0;
				vWidth = w - ileft;
			}
			else if(mState == 1){
				int iright = mBitmapProvider.getMarginRight();
				vWidth = w - iright*2;
			}
			
			if(mState == 1){
				int itop = mBitmapProvider.getMarginTop();
				vHeight = h - itop*2;
			}
			
			epubParser.setOutputWidth(vWidth);
			epubParser.setOutputHeight(vHeight);
		}
	}
	
	private void viewBookInfo(View v) {
		// A length check of >= 0 is always true, so only a null ssId skips filling the dialog.
		if(this.ssId != null && this.ssId.length() >= 0) {
			TextView bkName = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "book_name_detail"));
			TextView bkAuthor = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "author_detail"));
			TextView bkPublisher = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "publisher_detail"));
			TextView bkPublishDate = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "publish_date_detail"));
			TextView bkPages = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "total_pages_detail"));
			TextView bkBookType = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "book_type_detail"));
			TextView bkFilePath = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "file_path_detail"));
			
			// For extra reads the fields come from metaData, and nothing is filled when it is
			// null. A page count of 0 falls back to mTotalPage.
			if(extraRead){
				if(metaData != null){
					bkName.setText(metaData.getTitle());
					bkAuthor.setText(metaData.getAuthor());
					bkPublisher.setText(metaData.getPublisher());
					bkPublishDate.setText(metaData.getPublishdate());
					int pageNum = metaData.getPageNum();
					if(pageNum == 0){
						pageNum = mTotalPage;
					}
					bkPages.setText(String.valueOf(pageNum));
				}
			}
			else{
				Book book = bookDao.get(this.ssId,SqliteBookDao.BOOK_INFO_MAPPER);
				File bookFile = Util.getBookFile(book);
				
				bkName.setText(book.getTitle());
				bkAuthor.setText(book.getAuthor());
				bkPublisher.setText(book.getPublisher());
				bkPublishDate.setText(book.getPublishdate());
				int pageNum = book.getPageNum();
				if(pageNum == 0){
					pageNum = mTotalPage;
				}
				bkPages.setText(String.valueOf(pageNum));
				switch(book.bookType) {
				case 0:
					bkBookType.setText("pdz");
					break;
				case 1:
					bkBookType.setText("epub");
					break;
				case 2:
					bkBookType.setText("pdf");
					break;
				case 3:
					bkBookType.setText("pdg");
					break;
				default:
					break;
				}
				// For online books (bookFromType 1) the type is shown as pdg whatever bookType
				// held, and the read-online text replaces the file path.
				if(bookFromType == 1) {
					bkBookType.setText("pdg");
					bkFilePath.setText(getString(Res.getResourceId(mContext, "string", "read_online")));
				}else {
					bkFilePath.setText(bookFile.getAbsolutePath());
				}
			}
		}
	}
	
	protected void showBookDetailDlg() {
		LayoutInflater factory_detail = LayoutInflater.from(this);
		final View detailView = factory_detail.inflate(Res.getResourceId(this, "layout", "book_info_detail"), null);
		viewBookInfo(detailView);
		Dialog dlg = new AlertDialog.Builder(this)
		.setTitle(Res.getResourceId(mContext, "string", "book_detail_title"))
		.setView(detailView)
		.setPositiveButton(Res.getResourceId(mContext, "string", "close"), 
			new android.content.DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			}
		).create();
		
		dlg.show();
	}
	
	protected void showGotoPageDlg() {
		LayoutInflater factory = LayoutInflater.from(this);
		//设置对应于 EditText 的布局文件
		final View textEntryView = factory.inflate(Res.getResourceId(this, "layout", "goto_page"), null);

		TextView pageTip = (TextView)textEntryView.findViewById(
				Res.getResourceId(mContext, "id", "page_tip"));
		String strPageTip = getString(Res.getResourceId(mContext, "string", "page_no_range"));
		strPageTip = strPageTip.replace("{1}", new StringBuilder(String.valueOf(startPage))
				.append("-").append(mTotalPage).toString());
		pageTip.setText(strPageTip);
		
		inputPageNo = (EditText)textEntryView.findViewById(Res.getResourceId(mContext, "id", "page_no"));
		inputPageNo.addTextChangedListener(mTextWatcher);
		// Curl mode reads the page from the bitmap provider; the other states read it from the
		// reader view.
		int curPage;
		if(mState == 1 ){
			curPage = mBitmapProvider.getCurrentPageNo();
		}
		else{
			curPage = mReaderViewEx.getCurrentPageNo();
		}
		String strCurPage = String.valueOf(curPage);
		inputPageNo.setText(strCurPage);
		inputPageNo.setSelection(strCurPage.length());
		
		Dialog dlg = new AlertDialog(this){

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
			    setContentView(textEntryView);
			    // let the soft keyboard show for the page number input
			    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			    Button btnOk = (Button)findViewById(Res.getResourceId(ReaderEx4Phone.this.mContext, "id", "btnOK"));
			    Button btnCancel = (Button)findViewById(Res.getResourceId(ReaderEx4Phone.this.mContext, "id", "btnCancel"));
			    
		        btnOk.setOnClickListener(new View.OnClickListener(){@Override
						public void onClick(View arg0) {
					    	Editable et = inputPageNo.getText();
				    		if(et != null) {
				    			String pageno = et.toString().trim();
				    			if(pageno != null && pageno.length() > 0) {
				    				// parseInt throws on input that is not a number or is too
				    				// large for an int; the text watcher is the only guard against
				    				// that.
				    				int pageNo = Integer.parseInt(pageno);
				    				// Pages outside startPage..mTotalPage only show a toast, and
				    				// the dialog closes in either case.
				    				if(pageNo <= (mTotalPage) && pageNo >= startPage) {
				    					// page type 6: all pages
				    					if(mState == 0 || mState == 2){
				    						mReaderViewEx.setDisplayedViewIndex(6, pageNo);
				    					}
				    					else{
				    						BookPagesInfo bpi = null;
				    						mCurlView.gotoPage(6,pageNo, false,bpi,"DIALOG_GOTO_PAGE");
				    					}
				    				}else {
				    					Toast.makeText(ReaderEx4Phone.this, 
				    							getString(Res.getResourceId(ReaderEx4Phone.this.mContext, "string", "input_page_no_error")), Toast.LENGTH_SHORT).show();
				    				}
				    				dismiss();
				    			}
				    		}
						}});
		        
		        btnCancel.setOnClickListener(new View.OnClickListener(){@Override
					public void onClick(View v) {
						dismiss();
					}});
			}

			@Override
			public void onBackPressed() {
				dismiss();
			}
		};
		dlg.show();
	}
	
	/* adapter zoom in, zoom out view */
	@Override
	public int onActionZoom(int zoom) {
		if(mState == 1){
			if(zoom == 1){
				bookFontZoomIn();
			}
			else if(zoom == 0){
				bookFontZoomOut();
			}
		}
		else{
			if(mBookType == 101 || mBookType == 102){
				mReaderViewEx.setDoneCalculatingPages(false);
				int ret = mReaderViewEx.zoomEpub(zoom);
				int type = zoom;
				// showZoomFontHint expects -1 for zoom out.
				if(zoom == 0)
					type = -1;
				showZoomFontHint(type, ret);
			}
		}
		return 0;
	}
	
	/**
	 * Restarts the reader after a page-mode change. The default bookmark is saved only while not
	 * paused, and the bitmap provider and EPUB parser are released before finish() so the new
	 * activity does not share them.
	 */
	private void rebuildReaderExActivity() {
		if(!mPause) {
			setDefaultBookmark();
		}
		destroyBitmapProvider();
		closeEpubParser();
		mPageModeChanged = true;
		Intent intentParent = getIntent();
		Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");
		PathResponse pr = null;
		// The path response is read before finish(); online books (fromType 1) are reopened only
		// when it is present, otherwise nothing is started.
		if(bookInfo != null && bookInfo.fromType == 1) {
			pr = (PathResponse)intentParent.getSerializableExtra("resdata");
		}
		
		finish();
		if(bookInfo != null) {
			if(bookInfo.fromType == 1) {
				if(pr != null) {
					gotoBookReader(bookInfo.getBookProtocol(), pr);
				}
			}else {
				Intent intent = Util.getOpenIntent(this,bookInfo);
				if(intent != null) {
					// The status bar offset is passed for every type except 1, which the book
					// detail dialog labels epub.
					if(bookInfo.bookType !=  1){
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					intent.putExtra("statustop", frame.top);
					}
					intent.putExtra("extra_user_name", extraUserName);
					intent.putExtra("extra_cloud_svr", extraCloudSvr);
					intent.putExtra("page_type", mExtraPageType);
					intent.putExtra("page_no", mExtraPageNo);
					
					startActivity(intent);
					overridePendingTransition(Res.getResourceId(mContext, "anim", "reaeviewfadein"), Res.getResourceId(mContext, "anim", "readviewfadeout"));
				}
			}
		}			
	}
	
	/**
	 * Opens an online book in a new reader instance. The book row is inserted only when the ssId
	 * is not yet stored, so existing metadata is kept; fromType and extInfo are set after that
	 * check and only travel in the intent.
	 */
	private void gotoBookReader(String bookUrl, PathResponse resData) {
		
		Book book = new Book();
		book.ssid = resData.getSSId();
		if(!bookDao.exist(book.ssid)) {
			book.title = (resData.getBookName());
			book.author = (resData.getAuthor());
			book.publisher = (resData.getPublisher());
			book.publishdate = (resData.getPublishDate());
			book.pageNum = (resData.getPages());
			bookDao.insertIfNotExist(book);
		}
		book.fromType = (1);
		book.extInfo = (bookUrl);

		Intent intent = new Intent(this, ReaderEx4Phone.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Bundle bundle = new Bundle();
		bundle.putInt("readtype" , 1);
		bundle.putSerializable("resdata" , resData);
		bundle.putString("ssid", book.ssid);
		intent.putExtras(bundle);
		
		intent.putExtra("fromType", 1);
		intent.putExtra("bookProtocal", bookUrl);
		intent.putExtra("bookInfo", book);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		intent.putExtra("statustop", frame.top);
				
		startActivity(intent);		
	}
	
	/**
	 * A state of -1 means the zoom limit was hit. mZoomFontState records the result: 1 or -1 at
	 * the maximum or minimum, 100 or -100 after a normal step.
	 */
	private void showZoomFontHint(int type, int state){
		if(state == -1){//minimum or maximum
			if(type == 1){
				mZoomFontState = 1;
				showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_maximum")));
			}
			else if(type == -1){
				mZoomFontState = -1;
				showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_minimum")));
			}
		}
		else{
			if(type > 0){
				mZoomFontState = 100;
				showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_in")));
			}
			else if(type < 0){
				mZoomFontState = -100;
				showHintMessage(getResources().getString(Res.getResourceId(mContext, "string", "font_zoom_out")));
			}
		}
	}
	
	private void shareMyNote(int share){
		StatWrapper.onShareAnno(this);
		share_note = share;
		cloudUserData(5);
	}
	
	/**
	 * Only the PDF-like types 51, 2 and 100 keep a note list to clear.
	 */
	private void clearPdfNoteList(){
		if((mBookType == 51 || mBookType == 2 || mBookType == 100)  &&mPdfNoteView != null){
			mPdfNoteView.clearList();
		}
	}
	
	private void updatePdfNoteView(int pageType, int pageNum, boolean isClear){
		if(isClear){
			clearPdfNoteList();
		}
			
		if((mBookType == 51 || mBookType == 2 || mBookType == 100) && mPdfNoteView != null){
			mPdfNoteView.update(pageType, pageNum);
		}
	}
	
	private void notifyNotePageChanged(int pageType, int pageNo){
		if(mNoteContainer != null){
			mNoteContainer.notifyPageChanged(pageNo, pageType, mState);
		}
		
		if(mPdfNoteView != null)
			mPdfNoteView.setCurrentPageTypeInfo(pageType, pageNo);
	}
	
	@Override
	public void onPageChanged(int pageType, int pageNum) {	
		setSeekBar(pageType, pageNum, mTotalPage);
		notifyNotePageChanged(pageType, pageNum);
		setBookmarkBtnImage(hasBookmark(pageType, pageNum));
	}
	
	private PageInfo getCurPageInfo(){
		PageInfo pi = null;
		if(mState == 0 || mState == 2 ){
			pi = mReaderViewEx.getCurPageInfo();
		}
		else if(mState == 1 && mBitmapProvider != null){
			pi = mBitmapProvider.getCurPageInfo();
		}
		
		return pi;
	}
	
	/**
	 * A null ssId never has bookmarks.
	 */
	private boolean hasBookmark(int pageType,int pageNum){
		return ssId == null ? false : bookmarkMgr.existBookMarkInPage(ssId,pageType, pageNum);
	}
	
	private void setBookmarkBtnImage(boolean added){
		// EPUB types 101/102 never change the bookmark button image.
		if(mBookType != 101 && mBookType != 102){
			if(added){
				bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_added"));
			}
			else{
				bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_add"));
			}
		}
	}
	
	@Override
	public void onImgInfoChange(int left, int top, float width, float height, float scale) {
		if(mNoteContainer != null) {
			if(mState != 0 && mState != 2)
			{
				Message msgXY = mNoteContainer.mHandler.obtainMessage();
				// 1: adjust the note position
				msgXY.what = 1;
				ArrayList<Object> aList = new ArrayList<Object>();
				aList.add(left);
				aList.add(top);
				aList.add(scale);
				aList.add(width);
				aList.add(height);
				msgXY.obj = aList;
				msgXY.sendToTarget();
			}
			else{
				mNoteContainer.setImgInfo(left, top, width, height, scale);
			}
		}
		
		if(mPdfNoteView != null){
			mPdfNoteView.setImgInfo((int)width, (int)height);
			// Message 108 carries the image position in arg1/arg2; the PDF note view only gets the
			// size, truncated to int.
			Message msgPos = bookLoadStateHandler.obtainMessage(108, left, top);
			msgPos.sendToTarget();
		}
	}
	
	@Override
	public void onUpdatePdfNote(int pageType, int pageNum) {
		updatePdfNoteView(pageType, pageNum, true);
	}
	
	@Override
	public void onClearPdfNote(int pageType, int pageNum) {
		clearPdfNoteList();
	}
	
	@Override
	public boolean onActionMove(MotionEvent e) {
		// note view mode 1: dragging a note tag
		if(mPdfNoteView != null && mPdfNoteView.getMode() == 1 ){
			if(mPdfNoteView.moveNoteTag(e.getX(), e.getY())){
				return true;
			}
		}
			
		if(mPdfNoteView != null && mPdfNoteView.getMode() == 0){
			mPdfNoteView.onTouchmove(e);
		}	
		if(mState == 1 && 
				(mBookType == 101 || mBookType == 102) ){
			if(mInputProcessorCurl.getNoteMode() == 1){
				mNoteViewEp.onTouchMove(e);
			}
		}
		return false;
	}

	@Override
	public boolean onActionUp(MotionEvent e) {
		if(mPdfNoteView != null){ 
			if(mPdfNoteView.getMode() == 1 && !mPdfNoteView.isExactTraceModel){
				mPdfNoteView.onTouchUp(e);
			}
			else if(mPdfNoteView.isExactTraceModel){
				mPdfNoteView.touchUp(e);
			}
		}
		if(mBookType == 101 || mBookType == 102){
			if(mState==1 && 
					mInputProcessorCurl.getNoteMode() != 0){
				mNoteViewEp.onNoteModeTouchUp(e);
			}
			else if(mReaderViewEx.getNoteMode() != 0){
				mNoteViewEp.onNoteModeTouchUp(e);
			}		
		}
		
		return false;
	}
	
	@Override
	public boolean onActionSingleTapUp(MotionEvent e) {
		
		if(mPdfNoteView != null && mPdfNoteView.onSingleTapConfirmed(e)){
			return true;
		}
		
		if(mState == 1 && (mBookType == 51 || mBookType == 2 || mBookType == 100)  && mPdfNoteView != null){
			setInputProcessorNoteMode(false);
		}
		
		boolean  ret = false;
		
		if(mBookType == 101 || mBookType == 102){
			
			if(mState == 1){
				onSingleTapConfirmedCurl(e);
			}
			else{
				onSingleTapConfirmed(e);
			}
			
			ret = true;
		}
		return ret;
	}
	
	@Override
	public boolean onActionLongPress(MotionEvent e) {
		boolean ret = false;
		if( (mBookType == 51 || mBookType == 2 ||mBookType == 100 ) && mPdfNoteView != null && !showTwoPages){//可以添加笔记与画笔功能
			if(!isMyNote){
				Toast.makeText(this, Res.getResourceId(mContext, "string", "switch_note_tip"), Toast.LENGTH_SHORT).show();
				return true;
			}
						
			if(!mViewNote){
				Toast.makeText(this, Res.getResourceId(mContext, "string", "view_note_tip"), Toast.LENGTH_SHORT).show();
				return true;
			}
			
			setInputProcessorNoteMode(true);
			mPdfNoteView.mStartX = (int)(e.getX());
			mPdfNoteView.mStartY = (int)e.getY();
			mPdfNoteView.mEndX = mPdfNoteView.mStartX;
			mPdfNoteView.mEndY = mPdfNoteView.mStartY;
			if(mPdfNoteView.pointInStartNoteTag(e.getX(),e.getY())){
				mPdfNoteView.isExactTraceModel = false;
				mPdfNoteView.setMode(1);
			}
			else{
				mPdfNoteView.getbmp();
			}
			
			ret  = true;
			
		}
		else if(mBookType == 101 || mBookType == 102 ){
			ret  = true;
			onLongPressEpub(e);
		}
		
		return ret;
	}

	@Override
	public boolean isTouchNoteTag(MotionEvent e, int type) {
		boolean rtValue = false;
		if(type == 0 && mPdfNoteView != null){
			rtValue = mPdfNoteView.isTouchTag(e.getX(), e.getY());
		}
			
		return rtValue;
	}
	
	
	private void onLongPressEpub(MotionEvent e){
		
	}

	@Override
	public void onActionViewToolBar(int visible) {
		if(visible == -1){
			viewToolBar();
		}
		else{
			viewToolBars(visible, 0);
		}
	}

	@Override
	public void onActionHideToolBar() {
		if(toolBarView){
			toolBarView = false;
			viewTopToolBar(View.INVISIBLE);
			viewBottomToolBar(View.INVISIBLE);
		}
	}
	
}
