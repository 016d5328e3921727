package com.elnoren.widget;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.elnoren.CloudService;
import com.elnoren.ReaderApplication;
import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.bookCert;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.EpubParser;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Security;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.UsersDbHelper;
import com.elnoren.util.pdzParser;
import com.elnoren.widget.readerex.ScreenParam;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider {
	
	@Inject
    @Named("homeFolder")
    private File homeFolder;
	
	private int mReadType; // 1为在线电子书
	private int mBookType;
    
    private CurlView mCurlView;
    private ReaderViewEx mReaderViewEx;
    private GridInputProcessorCurl mInputProcessorCurl;
    private Context mContext;
    private BitmapProvider mBitmapProvider;
    private EpubParser epubParser;
    private int mTotalPage;
    private PdgParserEx parser;
    private pdzParser pdfparser;
    private HashMap<Integer, Integer> pageInfo;
    private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
    private int startPage;
    private String ssId;
    private int mState;
    private int share_note;
    private String queryUserName;
    private String extraUserName;
    private String extraCloudSvr;
    private boolean extraRead;
    
    public bookCert certData;
    private PathResponse resData;
    private int mFontSize;
    private String mFontName;
	private String mFontNameEng;
	private String mFontFilePath;
	private String mFontFilePathEng;
	
	private ScreenParam.EpubMarginParam epubMarginParam;
	private ScreenParam mScreenParam;
	
	private ReaderApplication ssreader;
	private String openBookNoteMd5;
	private String openBookOldNoteMd5;
	
	private Map<String,Object> mapDefaultBookmark;
	
	
	private TextView textBookName; //书名
	
	private BookmarkMgrEx bookmarkMgr;	//书签管理对象
	private BitmapManager bmManager;
	
	private ReadSettingsPopupWindow readSettingsPopupWindow;//设置

    
	private NoteDrawView mNoteViewEp;
	private NoteContainer mNoteContainer;
	
	private NoteListPopupWindow mNoteListPopupWindow;		//笔记列表
	
	private ReadNoteListManager readNoteListManager;	//笔记管理
	private TextView readPageTip;						//页码
	private SeekBar seekBarEp;	//末页
	
	private final BookLoadStateHandler bookLoadStateHandler;
	
	/**
     * readtype , booktype
     * 如果从采集本打开 读取 书籍类型 和 阅读类型
     */
    private void getPdzxInfo(Book book) {
    	String bookFilePath = book.getBookPath();
    		
    	mBookType = parser.getBookType(bookFilePath);
    	if (!checkBookCert(bookFilePath)) {
			Toast.makeText(this,getString(Res.getResourceId(mContext, "string", "open_book_error")) , Toast.LENGTH_SHORT).show();
			finish();
		} else {
			String bookkey = certData.getBookKey();
			// 加个判断 如果*.pdzx 采集本读取时,进行解密,生成Epub
    		String epubFilePath = ConstantModule.homeFolder.toString() + "/pdzx_temp.epub";
        	File file = new File(epubFilePath);
        	if (file.exists()) {
        		file.delete();
        	}
        	parser.getOutputFile(bookFilePath, epubFilePath, bookkey);
        	book.setBookPath(epubFilePath);
        	readEpubBook(book, epubFilePath);
		}
    }
    private void openPdzx(String filePath) {
    	if (!checkBookCert(filePath)) {
			Toast.makeText(this,getString(Res.getResourceId(mContext, "string", "open_book_error")) , Toast.LENGTH_SHORT).show();
			finish();
		} else {
			String bookkey = certData.getBookKey();
			// 加个判断 如果*.pdzx 采集本读取时,进行解密,生成Epub
    		String epubFilePath = ConstantModule.homeFolder.toString() + "/pdzx_temp.epub";
        	File file = new File(epubFilePath);
        	if (file.exists()) {
        		file.delete();
        	}
        	parser.getOutputFile(filePath, epubFilePath, bookkey);
        	Log.d(ReaderEx4Phone.class.getSimpleName(), "epubPath:" + epubFilePath);
			// 101 marks the decrypted output as an epub for the rest of the reader.
			mBookType = 101;
			filePath = epubFilePath;
			openEpub(filePath);
		}
    }
    private void readEpubBook(Book book, String pdzxPath) {
    	
    	if(ssId!=null)
    	{
    		mapDefaultBookmark=bookmarkMgr.getDefaultBookmark(ssId);
    	}
    	
		mReadType = 0;
		mBookType = 101;
       	// bookType 4 reads as type 102; 1 and all other values read as 101.
       	if (book.bookType == 4) {
			StatWrapper.onReadTxt(this);
			mBookType = 102;
		} else if (book.bookType == 1) {
			StatWrapper.onReadEpub(this);
			mBookType = 101;
		}
    	
    	if (textBookName != null) {
			textBookName.setText(book.getTitle());
			bmManager.setBookName(book.getTitle());//设置书名
		}
    	
    	// 设置字体大小
		int fontSize = this.getConfig("fontSize");
		// A stored font size of 0 or less keeps the current mFontSize.
		if (fontSize > 0){
			mFontSize = fontSize;
		}
		openEpub(pdzxPath); 
    }
    
    //在线阅读
    private void onlineReadBook() {
    	mReadType = 1; // 1为在线电子书
	    
	    // 如果是在线阅读
		resData = (PathResponse) getIntent().getExtras().getSerializable("resdata");
		ssId = resData.getSSId();
		mNoteContainer.mSsid = ssId;
		startPage = resData.getStartPage();
		mTotalPage = resData.getPages();
		
		if(textBookName!=null)
		{
			textBookName.setText(resData.getBookName());//设置书名
			bmManager.setBookName(resData.getBookName());		
		}
		
        // 按资源类型区分pdf与pdg
		if(resData.getMediaType().equalsIgnoreCase("book/pdfpdg")){
        	mBookType = 51;
        	downloadInfoRuleDat();
        } else {
        	mBookType = 50;
        }       
		
		bmManager.setCount(mTotalPage);
		bmManager.setPathResponse(resData);
		bmManager.setParser(parser);
		bmManager.setPdfParser(pdfparser);
		String userName = UsersUtil.getCurUserName();
		bmManager.setUserName(userName);
		
		// The bitmap provider is used only in state 1, the curl page view.
		if(mState == 1){
			mBitmapProvider.setReadType(mReadType);
			mBitmapProvider.setBookType(mBookType);
		}
		
		bmManager.setReadType(mReadType);
        bmManager.setBookType(mBookType);
        bmManager.setHomeFolder(homeFolder);
    }
    
    //打开epub books
    private void openEpub(String filePath) {
    	bmManager.setFilePath(filePath);
    	
    	if (mState == 1) {
    		mBitmapProvider.setBookType(mBookType);
		} else {
			mReaderViewEx.setBookType(mBookType);
		}
    	setEpubOutputSize();
    	
    	// set conf
    	epubParser.setFontSize(mFontSize);
    	epubParser.setFontTitle(mFontName);
    	epubParser.setFontTitleEng(mFontNameEng);
    	epubParser.setFontFilePath(mFontFilePath);
    	epubParser.setFontFilePathEng(mFontFilePathEng);
    	epubParser.setLineSpace(DisplayUtil.dp2px(this, 6.0F));
    	epubParser.setWordSpace(DisplayUtil.dp2px(this, 1.0F));
    	epubParser.setParagraphSpace(DisplayUtil.dp2px(this, 12.0F));
    	epubParser.setBackgroundColor(0, 0, 0xff);
    	
    	// 缓存目录以ssId命名, 没有ssId时用文件路径的md5
    	String  cachePath = ssId;
    	// A blank or whitespace-only ssId counts as missing. The cache folder then falls back to
    	// the MD5 of the file path, so the same local file reuses the same folder.
    	if (cachePath == null || "".equals(cachePath.trim())) {
    		cachePath = Md5Util.strToMd5(filePath);
    	}
    	cachePath = homeFolder.getAbsolutePath() + "/" + cachePath + "/";
    	// Overwrites the English font path with the cache folder after the parser already received
    	// the previous value above; only later readers of mFontFilePathEng see this path.
    	mFontFilePathEng = cachePath;
    	// If the folder cannot be created, the record path is simply not set and opening still
    	// continues.
    	int result = checkAndCreateDirectory(cachePath);
    	if (result == 0) {
    		Log.d("PDGPARSER", "epub cachePath:" + cachePath);
    		epubParser.setCurrentBookRecordPath(cachePath);
    	} else {
    		Log.e(ReaderEx4Phone.class.getSimpleName(), "create epub cachePath error, path:" + cachePath);
    	}
    	
    	// On large screens the margins are passed as stored. Otherwise only left and right go
    	// through dp2px, while top and bottom stay raw.
    	if (mScreenParam.isLargeInche()) {
    		epubParser.setMargin(epubMarginParam.left, epubMarginParam.top, epubMarginParam.right, epubMarginParam.bottom);
    	} else {
    		int marginLeft = DisplayUtil.dp2px(this, epubMarginParam.left);
    		int marginRight = DisplayUtil.dp2px(this, epubMarginParam.right);
    		epubParser.setMargin(marginLeft, epubMarginParam.top, marginRight, epubMarginParam.bottom);
    	}
    	epubParser.setOnParseStatusChangedListener(new EpubParser.OnParseStatusChangedListener() {
			
			@Override
			public void onParseStatusChanged(final int oldStatus, final int status) {
				// The parser callback may arrive off the UI thread; posting through the handler
				// keeps view and bmManager updates on its looper.
				bookLoadStateHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onEpubParseStatusChanged(oldStatus, status);
					}
				}, 100);
				
			}
		});
    	
    	// States 0 and 2 draw through mReaderViewEx with the note overlay at origin 0,0. State 1
    	// uses the curl view, where the overlay follows the bitmap provider's margins and redraws
    	// are paused until pages are ready.
    	if (mState == 0 || mState == 2) {
			readPageTip.setVisibility(View.GONE);
			mNoteViewEp.setMarginLeft(0);
			mNoteViewEp.setMarginTop(0);
			
			mReaderViewEx.setmNoteView(mNoteViewEp);
		} else if (mState == 1) {
			mInputProcessorCurl.setBookType(this, mBookType);
			mBitmapProvider.setReadType(mReadType);
	        mBitmapProvider.setBookType(mBookType);
	        
            mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight());
            mNoteViewEp.setMarginTop(mBitmapProvider.getMarginTop());
            
			mBitmapProvider.setDrawCurrentPageStates(false); // 停止刷新当前页
			mBitmapProvider.setSendDrawMessageStates(false); // 停止刷新下一页的消息发送
			
			readPageTip.setVisibility(View.GONE);
			seekBarEp.setVisibility(View.GONE);
		}
    	bmManager.setCount(mTotalPage);
    	bmManager.setReadType(mReadType);
        bmManager.setBookType(mBookType);
        bmManager.setHomeFolder(homeFolder);
        
        loadBookFirst();
        
    	// openBookNew runs after loadBookFirst and after every parser setting above, so the first
    	// layout uses the configured font, spacing and margins. The returned count may be
    	// provisional; onEpubParseStatusChanged replaces mTotalPage once parsing reports.
    	mTotalPage = epubParser.openBookNew(filePath);//open books, parser books
    	
    	// 设置翻页视图的页面样式
    	if (mCurlView != null) {
    		mCurlView.setPageStyle(false, Color.GRAY, Typeface.DEFAULT_BOLD);
		}
    }	    
    
    /**
     * Dispatched on the main thread via bookLoadStateHandler, delayed 100 ms after the parser
     * reports. Status 1 means parsing finished, 2 means still counting (0→2 is the first partial
     * result), 3 means a parse error. Any 1 or a 0→2 transition refreshes the page count; other
     * transitions are ignored.
     */
    private void onEpubParseStatusChanged(int oldStatus, int newStatus) {
    	Log.d(ReaderEx4Phone.class.getSimpleName(), "onParseStatusChanged:oldStatus:" + oldStatus + ";newStatus" + newStatus);
    	if ((oldStatus == 0 && newStatus == 2) 
    			|| newStatus == 1) {
    		    		
    		int totalPage = epubParser.getAllPageNum();
    		Log.d("PDGPARSER", "onEpubParseStatusChanged:totalPage =" + totalPage);
    		// 刷新设置弹窗中缩放按钮的状态
    		if(readSettingsPopupWindow !=null ){
        		// Delayed 1000 ms so the popup reads its zoom-button state after the new page
        		// count has been applied.
        		bookLoadStateHandler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				readSettingsPopupWindow.setZoomBtnEnable(readSettingsPopupWindow.getZoomBtnEnable());
        			}
        		}, 1000);
        	}
    		bmManager.setCount(totalPage);
    		mTotalPage = totalPage;
    		if (mState == 1) {
    			mBitmapProvider.refreshOnTotalPage(newStatus == 1 ? true : false);
    		} else if (mState == 0 || mState == 2) {
    			setEpubPageInfo(totalPage);
    			
    			// Only a finished parse (status 1) marks pages as fully calculated. The bookmark
    			// is saved on the 2→1 step so the current page is stored against the final page
    			// count rather than a partial one.
    			if (newStatus == 1) {
    				mReaderViewEx.setDoneCalculatingPages(true);
    				if(oldStatus == 2){
    					mReaderViewEx.saveCurPageBookmark();
    				}
				} else {
					mReaderViewEx.setDoneCalculatingPages(false);
				}
			}
    		
    		if (mState == 0 || mState == 2) {
    			mReaderViewEx.resetDisplayedViewIndex();
			}
		} else if (newStatus == 3) { // parse error
			// Parse errors are handed to bookLoadStateHandler as message 115 instead of being
			// handled here, so the UI reacts on the handler's thread.
			Message msg = new Message();
			msg.what = 115;
			bookLoadStateHandler.sendMessage(msg);
		}
    }
    
    // 按总页数设置epub的页面类型信息
    private void setEpubPageInfo(int totalPage) {
    	mTotalPage = totalPage;
    	pageInfo.put(6, mTotalPage);
    	
		PageTypeInfo pti = new PageTypeInfo();
		pti.mPageType = 6;
		pti.mStartPage = 1;
		pti.mTotalPage = mTotalPage;
		mMapPageTypeInfos.put(6, pti);
		mReaderViewEx.setPageTypeInfos(mMapPageTypeInfos);

	}
    
    //获取笔记分享到云端的状态
	private void getNoteShareStatus(){
		String userName = UsersUtil.getCurUserName();
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		String strWhere = "ssid=? and user_name=?";
		
		// If the user database is unavailable, share_note stays unchanged and no share query is
		// sent.
		if (db != null) {
			try{
				Cursor cursor = db.query("share_records", null, strWhere, new String[] { ssId, userName }, null, null, null);
				int count = cursor.getCount();
				if(count > 0){
					cursor.moveToFirst();
					int index = cursor.getColumnIndex("share");
					share_note = cursor.getInt(index);
				} else {
					share_note = 0;
				}
				cursor.close();
			}catch(Exception e){
				share_note =0;
			}
			cloudUserData(7);
		}
		
	}
    /**
     * Returns 0 when the folder exists or was created, -1 for an empty name, and -3 when mkdir
     * fails. mkdir creates only the last level, so the parent must already exist.
     */
    private int checkAndCreateDirectory(String dirName){
        int intReturn = 0; 
        String pathDirName;
        pathDirName = dirName;
        // This compares references, not content, so an empty string built at runtime does not
        // return -1.
        if(pathDirName == "")
            intReturn = -1;
        else{
            File f = new File(pathDirName);
            if ( !(f.exists() && f.isDirectory()) ){
                boolean blResult = new File(pathDirName).mkdir();
                if(!blResult)
                   intReturn = -3;
            }	
        }
        return intReturn;
    }
    
    /**
     * Reads the whole file into one buffer sized by available(), treating it as ASCII, then hashes
     * it with Security.MakeAuthCodeV1. If reading fails, the hash is taken of an empty content
     * string rather than returning null.
     */
    private String getFileMd5(String path){
		String content="";
		try{
			FileInputStream in = new FileInputStream(path);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			content = EncodingUtils.getAsciiString(buffer);
			in.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		Security sec = new Security();
		String md5_note = sec.MakeAuthCodeV1(content);
		
		return md5_note;
	}
    
    private void getUserSharedNote(String userName){
		StatWrapper.onOpenSharedAnno(this);
		
		getShareNoteFromCloud(userName);
		
		String usersRoot = UsersUtil.getUsersRootDir();
		File dir = new File(usersRoot+"/share");
		File file = new File(dir,ssId+"_"+userName+".ann");
		File txtfile = new File(dir,ssId+"_"+userName+"_txt.ann");
		if(file.exists()){
			// For types 51, 2 and 100 the shared _txt note file is loaded too, when present.
			switch(mBookType){
				case 51:
				case 2:
				case 100:
					reloadNoteFile(file.getAbsolutePath());
					if(txtfile.exists()){
						reloadPdfNoteFile(txtfile.getAbsolutePath());
					}
					break;
				default:
					reloadNoteFile(file.getAbsolutePath());
					break;
			}
		
			if(mNoteListPopupWindow != null){
				mNoteListPopupWindow.refreshNoteList();
			}
			if(readNoteListManager != null){
				readNoteListManager.refreshNoteList();
			}
		}
		
	}
    
    private void getShareNoteFromCloud(String userName){
		queryUserName = userName; //查看的用户名
		cloudUserData(6); //下载分享笔记
	}
    
  	// 通过CloudService与云端同步笔记、书签及分享信息
  	private void cloudUserData(int op) {
  		if(ssId==null||ssId.length()<=0)
  			return;
  		String userName = UsersUtil.getCurUserName();
  		String userRootDir  = UsersUtil.getCurUserRootDir();
  		String usersRoot = UsersUtil.getUsersRootDir();
  		boolean up_note = true, up_bm = true, up_oldnote = true;
  		String oldNoteMd5 = null;
  		
  		if(op == 4){
  			Intent intent = new Intent(this, CloudService.class);
  			intent.putExtra("ssid", ssId);
  			intent.putExtra("book_type", mBookType);
  			intent.putExtra("operation", op);
  			
  			if(extraRead){
  				intent.putExtra("extra_read", extraRead);
  				intent.putExtra("extra_user_name", extraUserName);
  				intent.putExtra("extra_cloud_svr", extraCloudSvr);
  			}
  			
  			startService(intent);
  		}else if(op == 6){
  			//下载分享
  			File dir = new File(usersRoot+"/share");   			
  			if(!dir.exists())
  				dir.mkdirs();  			
  			Intent intent = new Intent(this, CloudService.class);
			intent.putExtra("ssid", ssId);
			intent.putExtra("book_type", mBookType);
			intent.putExtra("operation", op);	
			intent.putExtra("user_name", userName);
			intent.putExtra("query_user_name", queryUserName);
			intent.putExtra("share_dir", dir.getAbsolutePath());
			
			if(extraRead){
  				intent.putExtra("extra_read", extraRead);
  				intent.putExtra("extra_user_name", extraUserName);
  				intent.putExtra("extra_cloud_svr", extraCloudSvr);
  			}
			
			startService(intent);
		}else{
			if((ssreader.cloudSets.autoCloud != 0) || extraRead){
				if(userRootDir.endsWith("/public") || userName.equalsIgnoreCase("unRegister"))
		  		{
		  		}
				else
				{
				  	if(op == 5){
				  		//上传分享状态
						Intent intent = new Intent(this, CloudService.class);
						intent.putExtra("user_name", userName);
						intent.putExtra("ssid", ssId);
						intent.putExtra("book_type", mBookType);
						intent.putExtra("operation", op);			
						intent.putExtra("share", share_note);
						if(extraRead){
			  				intent.putExtra("extra_read", extraRead);
			  				intent.putExtra("extra_user_name", extraUserName);
			  				intent.putExtra("extra_cloud_svr", extraCloudSvr);
			  			}
						startService(intent);
					}else if(op == 7){
						//查询分享
						Intent intent = new Intent(this, CloudService.class);
						intent.putExtra("user_name", userName);
						intent.putExtra("ssid", ssId);
						intent.putExtra("book_type", mBookType);
						intent.putExtra("operation", op);
						if(extraRead){
			  				intent.putExtra("extra_read", extraRead);
			  				intent.putExtra("extra_user_name", extraUserName);
			  				intent.putExtra("extra_cloud_svr", extraCloudSvr);
			  			}
						startService(intent);
					}else{
						String md5_note = null;
						String noteFile = userRootDir+"/note/"+ssId+".ann";
						String oldNoteFile = noteFile;
						
						// Book types 51, 2 and 100 keep two note files: ssId.ann and ssId_txt.ann.
						// For these types the main note file is the _txt one, and the plain .ann
						// file is tracked as the old note.
						if(mBookType == 51 || 
							 mBookType == 2 || 
							 mBookType == 100){
							noteFile = userRootDir+"/note/"+ssId+"_txt.ann";
						}	
						
						File fNoteFile = new File(noteFile);
						File foldNoteFile = new File(oldNoteFile);
						// op 1 records the note-file hashes when the book opens. ops 2 and 3
						// compare against them so that unchanged notes are flagged up_note or
						// up_oldnote = 0 and are not uploaded again.
						if(op == 1){
							
							if(mBookType == 51 || 
									 mBookType == 2 || 
									 mBookType == 100){
								String oldTxtNoteFile = userRootDir+"/note/"+ssId+"_txt.ann";
								if(foldNoteFile.exists()){
									md5_note = getFileMd5(foldNoteFile.getAbsolutePath());
									openBookOldNoteMd5 = md5_note;
								}
							}							
							if(fNoteFile.exists()){
								md5_note = getFileMd5(fNoteFile.getAbsolutePath());
								openBookNoteMd5 = md5_note;
							}
						}else if((op == 3) || (op == 2)){
							// The hash is computed even when the file is absent; the comparison
							// then uses the empty-content hash.
							md5_note = getFileMd5(fNoteFile.getAbsolutePath());
						
							if(md5_note != null && md5_note.equalsIgnoreCase(openBookNoteMd5)){
								up_note = false;
								}
							if(mBookType == 51 || 
									 mBookType == 2 || 
									 mBookType == 100){
								oldNoteMd5 = getFileMd5(foldNoteFile.getAbsolutePath());
								if(oldNoteMd5 != null && oldNoteMd5.equalsIgnoreCase(openBookOldNoteMd5))
									up_oldnote = false;
							}										
						}
							
						Intent intent = new Intent(this, CloudService.class);
						intent.putExtra("user_name", userName);
						intent.putExtra("ssid", ssId);
						intent.putExtra("book_type", mBookType);
						intent.putExtra("user_root_dir", userRootDir);
						intent.putExtra("operation", op);
						intent.putExtra("up_note", up_note?1:0);
						intent.putExtra("up_bookmark", up_bm?1:0);
						
						if(extraRead){
			  				intent.putExtra("extra_read", extraRead);
			  				intent.putExtra("extra_user_name", extraUserName);
			  				intent.putExtra("extra_cloud_svr", extraCloudSvr);
			  			}
						if(mBookType == 51 || 
								 mBookType == 2 || 
								 mBookType == 100)
							intent.putExtra("up_oldnote", up_oldnote?1:0);
						startService(intent);
					}
				}				
			}
		}
	}
}
