package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;
import com.elnoren.core.Res;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.util.StatWrapper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity  implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider {
	
	public static int screenHeight;
	public static int screenWidth;

	private ReaderViewEx mReaderViewEx;
	private CurlView mCurlView;
	private BitmapProvider mBitmapProvider;
	private BitmapManager bmManager;
	private int mBookType;
	private String ssId;
	private PageInfo openBookPI; // 当前页信息
	private int mTotalPage; // 总页数
	private int startPage;
	private Context mContext;
	private BookmarkAdapterEx bookmarkAdapter;
	private MuluAdapter   muluAdapter;
	private ArrayList<MuluElement> mPdfOutlinesCount;
	private ArrayList<MuluElement> mPdfOutlines;
	private ReadCatalogManager catalogManager;
	private ReadCatalogPopupWindow readCatalogPopupWindow;
	private HashMap<Integer, Integer> validPageType;
	
	
	private int mState; // 翻页样式
	private int mAlpha; // 窗口亮度
	private int mScreenCloseMode; // 屏幕关闭

	private int mReadMode; // 0表示白天模式；1表示夜间模式
	private int mExtraPageType; // 传过来的需要打开的页的信息--类型
	private int mExtraPageNo; // 传过来的需要打开的页的信息--页码
	private int orientation; // 方向 0表示横屏；1表示竖屏
	private Map<String, Object> mapDefaultBookmark; // 默认打开的书签
	private BookmarkMgrEx bookmarkMgr; // 书签管理对象
	private File catFile; // 存放目录的XML文件


	private void showLightnessPopupWindow() {
		LightnessPopupWindow popup = new LightnessPopupWindow(this, Res.getResourceId(this, "layout", "read_lightness_setting"));
		popup.setReaderViewActionListener(this);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.setLightness(mAlpha);
		popup.setNightMode(mReadMode == 1);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	

	private void showReadProgressPopupWindow() {
		ReadProgressPopupWindow popup = new ReadProgressPopupWindow(this, Res.getResourceId(this, "layout", "read_progress"));
		popup.setReaderViewActionListener(this);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.setTotalPage(mTotalPage);
		int currentPageNum;
		if (mState == 1) {
			currentPageNum = mBitmapProvider.getCurrentPageNo();
		} else {
			currentPageNum = mReaderViewEx.getCurrentPageNo();
		}
		popup.setCurrentPage(currentPageNum);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	
	private void showReadPdfSettingPopupWindow() {
		ReadPdgSettingPopupWindow popup = new ReadPdgSettingPopupWindow(this, Res.getResourceId(this, "layout", "read_pdg_setting"));
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.setPageTurningMode(mState);
		popup.setScreenCloseMode(mScreenCloseMode);
		popup.setReaderViewActionListener(this);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * Font zoom is skipped while a zoom is still running so that steps do not overlap.
	 */
	private void bookFontZoomOut() {//字体减小
		boolean zoomState =  mBitmapProvider.getZoomFontState();
		if(!zoomState){
			mCurlView.zoomEpubOutput(-1);
		}
	}
	
	private void bookFontZoomIn() {//字体放大
		boolean zoomState =  mBitmapProvider.getZoomFontState();
		if(!zoomState){
			mCurlView.zoomEpubOutput(1);
		}
	}
	
	/**
	 * Switches between portrait and landscape, frees cached bitmaps before the screen is rebuilt,
	 * and saves the choice.
	 */
	private void changeOrientation() {
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		bmManager.destroy();
		setOrientation(orientation);
	}
	
	private void setOrientation(int orientation2) {
		setRequestedOrientation(orientation2);
		SaveConfig("orientation", orientation2);
	}
	
	private int getCurrentOrientation() {
		// Landscape is chosen only when the width is strictly greater than the height; a square
		// screen counts as portrait.
		return screenWidth > screenHeight ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * 删除所有书签的通知
	 */
	@Override
	public void onDeleteAllBookmarks() {
		deleteAllBookmark();
	}

	@Override
	public void onDeleteBookmark(int pageType, int pageNo) {
		setBookmarkBtnImage(hasBookmark(pageType, pageNo));
	}

	
	@Override
	public void onBookmarkSel(int pageType, int pageNo, String record) {
		BookPagesInfo bpi = null;
		StatWrapper.onUseBookMark(this);
		
		// Only types 101 and 102 use a reading record, and an empty record is treated the same as
		// none.
		if ((mBookType == 101 || mBookType == 102) && (!(record == null || record.equals("")))) {
			bpi = new BookPagesInfo();
			bpi.setRecord(record);
		}
		
		// Modes 0 and 2 draw pages through the reader view and mode 1 through the curl view, so
		// every jump must go to the view that is active.
		if (mState == 0 || mState  == 2) {
			mReaderViewEx.setDisplayedViewIndex(pageType, pageNo, bpi);
		} else if (mState == 1) {
			mCurlView.gotoPage(pageType, pageNo, true, bpi, "bookmarkSel");
		}
		if (readCatalogPopupWindow != null && readCatalogPopupWindow.isShowing()) {
			readCatalogPopupWindow.dismiss();
		}
	}


	@Override
	public void onAddBookmark(String title) {
		addBookmark(title, null);
	}


	private void ShowBookmarks(View v) {
		if (this.ssId != null) {
			// 获取书签数据
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(this, "layout", "popup_bookmarks_window"), null);
			bookmarkAdapter = new BookmarkAdapterEx(this, Res.getResourceId(this, "layout", "bookmark_listitem"), this.ssId, bookmarkMgr);
			bookmarkAdapter.setReadMode(mReadMode);
			 BookmarkPopupWindow bw = new BookmarkPopupWindow(this, v, popupView);
			
			 bw.setReaderViewActionListener(this);
			 bw.changeBackground(mReadMode);
			 bw.setReadMode(mReadMode);
			 bw.setBookmarkAdapter(bookmarkAdapter);
			
			 bw.initViews();
			 bw.show();
		}
	}
	
	
	private View getPdfBookmarksView() {
		bookmarkAdapter = new PdgBookmarkAdapterEx(this, Res.getResourceId(this, "layout", "pdg_bookmark_list_item"), this.ssId, bookmarkMgr);
		bookmarkAdapter.setReadMode(0);
		bookmarkAdapter.setNormalModeTextColor(getResources().getColor(Res.getResourceId(mContext, "color", "read_pdg_catalog_text_normal")));
		PdgBookmarkManager bookmarkManager= new PdgBookmarkManager(this, Res.getResourceId(this, "layout", "pdg_bookmark_list_popup"),
				(PdgBookmarkAdapterEx) bookmarkAdapter);
		bookmarkManager.setReaderViewActionListener(this);
		return bookmarkManager.getRootView();
	}
	
	
	private void getDefaultBookmark() {
		Log.d("ReaderEx4Phone", "getDefaultBookmark:mExtraPageType:" + mExtraPageType + ";mExtraPageNo:" + mExtraPageNo);
		// An explicit page from the caller wins over any saved bookmark, but only when both type
		// and number are positive.
		if (mExtraPageType > 0 && mExtraPageNo > 0) {
			if (mState == 0 || mState  == 2) {
				if (mBookType == 101 || mBookType == 102) {
					mReaderViewEx.setDisplayedIndex(mExtraPageType, mExtraPageNo);
				} else {
					mReaderViewEx.setDisplayedViewIndex(mExtraPageType, mExtraPageNo);
				}
			} else if (mState == 1) {
				BookPagesInfo bpi = null;
				mCurlView.gotoPage(mExtraPageType, mExtraPageNo, true, bpi, "defaultBookmark0");
			}
		} else if (this.ssId == null) {
			Log.d("goto-Page", "default-bookmark: ssid or book mark is null");
			if (mState == 0 || mState  == 2) {
				if (mBookType == 101 || mBookType == 102) {
					mReaderViewEx.setDisplayedIndex(6, 1, null);
				} else {
					mReaderViewEx.setDisplayedViewIndex(6, 1);
				}
			} else if (mState == 1) {
				BookPagesInfo bpi = null;
				mCurlView.gotoPage(6,1, true, bpi, "defaultBookmark1");
			}
		} else {
			// Types 101 and 102 use the bookmark passed in, while other types read it from the
			// database; the map must be non-null in either case.
			Map<String, Object> map = mapDefaultBookmark;
			if (mBookType != 101 && mBookType != 102) 
			{
				map = bookmarkMgr.getDefaultBookmark(this.ssId);
			}
			// With no stored bookmark the book opens at startPage as a body page.
			int curPage = startPage;
			int curPageType = 6;
			if (map.size() > 0) {
				// A stored default bookmark must hold both pageNo and pageType; if either is
				// missing, unboxing null throws.
				curPage = (Integer) map.get("pageNo");
				curPageType = (Integer) map.get("pageType");
				// For non-EPUB books a body page (type 6) outside startPage..mTotalPage falls back
				// to startPage; for example page 0 with startPage 3 opens page 3.
				if (mBookType != 101 && mBookType != 102
					&& curPageType == 6 && (curPage < startPage || curPage > mTotalPage)) {
					curPage = startPage;
				}
				openBookPI.pageType = curPageType;
				openBookPI.pageNo = curPage;	
			}
			if (mState == 0 || mState  == 2) {
				// For types 101 and 102 a page past the end is clamped to the last page, but only
				// when the total page count is known to be positive.
				if ((mBookType == 101 
							|| mBookType == 102) 
							&& mTotalPage > 0 && curPage > mTotalPage) {
					curPage = mTotalPage;
				}
				if (curPageType <= 0 || curPageType > 9) {
					curPageType = 6;
				}
				if (mBookType == 101 || mBookType == 102) {
					String readRecord = (String)map.get("readRecord");
					if (readRecord != null && !readRecord.equals("")) {		
						BookPagesInfo bpi = new BookPagesInfo();
						bpi.setRecord(readRecord);
						mReaderViewEx.setDisplayedIndex(curPageType, curPage, bpi);
					}
					else {
						mReaderViewEx.setDisplayedIndex(curPageType, 1, null);
					}
				} else {
					mReaderViewEx.setDisplayedViewIndex(curPageType, curPage, null);
				}
			} else if (mState == 1) {
				BookPagesInfo bpi = null;
				if (mBookType == 101 || mBookType == 102) {
					String readRecord = (String)map.get("readRecord");
					if (readRecord != null && !readRecord.equals("")) {		
						bpi = new BookPagesInfo();
						bpi.setRecord(readRecord);
					}
					else {
						curPage = 1;
					}
				}
				mCurlView.gotoPage(curPageType, curPage, true, bpi, "defaultBookmark2");
			}
		}
		
	}
	

	private boolean addBookmark(String title, String remark) {
		String sRecord = "";
		PageInfo pi = null;
		PageWordInfo pwi = null;
		
		if (mState == 0 || mState  == 2) {
			pi = mReaderViewEx.getCurPageInfo();
			pwi = mReaderViewEx.getCurPageWordInfo();
		} else if (mState == 1) {
			if (mBitmapProvider != null) {
				pi = mBitmapProvider.getCurPageInfo();
				pwi = mBitmapProvider.getCurrentPageInfo(false);
			}
		}
		

		// Without a title the first 30 characters of the page become the title, and the record of
		// the first word is stored so the spot can be found again.
		if (title == null || "".equals(title)) {
			String sTitle = "";
			if (pwi != null) {
				sTitle = pwi.subString(30);
				sRecord = pwi.getFirstWordRecord();
			}
			if (!sTitle.equals("")) {				
				title = sTitle;
			}
		}
		
		if (pi != null) {
			long br = bookmarkMgr.insertNewBookmark(this.ssId, title, pi.pageType, pi.pageNo, sRecord, remark);
			// -2 means the bookmark is already there: the user is told and it still counts as
			// success; -1 is a failure and skips the list refresh.
			if (br == -2L) {
				Toast.makeText(this, Res.getResourceId(mContext, "string", "bookmark_exist"), Toast.LENGTH_SHORT).show(); // 书签已经存在
				return true;
			} else if (br == -1) {
				return false;
			}
		}
		// refresh the list view immediately
		if (bookmarkAdapter != null) {
			bookmarkAdapter.refresh();
		}

		return true;
	}
	
	private boolean addBookmark(String title, int pageType, int pageNo) {
		long br = bookmarkMgr.insertBookmark(this.ssId, title, pageType, pageNo, null, 0, null, null);
		boolean isSuc = (br >= 0);
		
		if (bookmarkAdapter != null) {
			bookmarkAdapter.refresh();
		}
		
		return isSuc;
	}

	private boolean deleteBookmark(int pageType, int pageNo) {
		
		boolean ret = bookmarkMgr.deleteBookMarkInPage(this.ssId, pageType, pageNo);
		if (bookmarkAdapter != null) {
			bookmarkAdapter.refresh();
		}
		return ret;
	}
	

	private void deleteAllBookmark() {

		new AlertDialog.Builder(this)
				.setTitle(Res.getResourceId(mContext, "string", "warning"))
				.setMessage(Res.getResourceId(mContext, "string", "bookmark_alert_clear"))
				.setPositiveButton(Res.getResourceId(mContext, "string", "yes"),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								//删除所有书签
								if (ReaderEx4Phone.this.ssId != null) {
									// The adapter is refreshed without a null check, so this
									// dialog must only be shown after a bookmark list has created
									// the adapter.
									bookmarkMgr.deleteAllUserBookmark(ReaderEx4Phone.this.ssId);
									bookmarkAdapter.refresh();
								}
							}
				}).setNegativeButton(Res.getResourceId(mContext, "string", "no"),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
							}
						}).show();
	}
	
	
	@Override
	public void onCategoryChange(int pageType, int pageNo) {
		int iPage = pageNo;
		
		if (mBookType == 101 || mBookType == 102) {
			// For types 101 and 102 the catalog entry is turned into a page number by the book
			// manager; if that fails, pageNo is kept as given and is then range checked.
			int gotoCat = bmManager.gotoCatalog(pageNo);
			if(gotoCat == 0){
				iPage = bmManager.getCurrentPageNum();
			}else{
				Log.e("jump2Catelog", "get Catalog Page Error. state is " + gotoCat);
			}
		}
		
		// Pages outside 1..mTotalPage are logged and ignored; the catalog popup is closed in
		// either case.
		if (iPage > 0 && iPage <= mTotalPage) {
			if (mState == 0 || mState  == 2) {
				mReaderViewEx.setDisplayedViewIndex(pageType, iPage);
			} else if (mState == 1) {
				BookPagesInfo bpi = null;
				mCurlView.gotoPage(pageType, iPage, false, bpi, "categoryChange");
			}
		} else {
			Log.e("jump2Catelog", "catalog Page " + iPage + " is overflow (1~" + mTotalPage + ")");
		}
		 
		if (readCatalogPopupWindow != null && readCatalogPopupWindow.isShowing()) {
			readCatalogPopupWindow.dismiss();
		}
	}
	
	
	
	private View ShowCatalog(View v) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(Res.getResourceId(this, "layout", "popup_cacatalog_window"), null);
		if (muluAdapter != null) {
			muluAdapter.clear();
		}
		
		if(mPdfOutlinesCount != null) {
			mPdfOutlinesCount.clear();
		}

		if(mPdfOutlines != null) {
			mPdfOutlines.clear();
		}

		// Both lists are cleared before the rebuild so entries do not pile up each time the
		// catalog is opened; a missing file or a parse failure returns null.
		try {		
			if (mBookType != 101 && mBookType != 102) {
				GetCatalog();		
			} else {
				GetCatalogEpub();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		}
		muluAdapter = new MuluAdapter(this, Res.getResourceId(this, "layout","catalog_listitem"), mPdfOutlinesCount, mPdfOutlines);
		muluAdapter.setReadMode(mReadMode);
		int curPageType;
		int curPageNo;
		if (mState == 1) {
			curPageType = mBitmapProvider.getCurPageInfo().pageType;
			curPageNo = mBitmapProvider.getCurPageInfo().pageNo;
		} else {
			PageInfo pi = mReaderViewEx.getCurPageInfo();
			curPageType = pi.pageType;
			curPageNo = pi.pageNo;
		}

		if (mBookType != 101 && mBookType != 102) {
			if (catalogManager == null) {
				catalogManager = new ReadCatalogManager(this, Res.getResourceId(this, "layout", "read_catalog_list"));
			}
			catalogManager.setPdfOutlines(mPdfOutlines);
			catalogManager.setPdfOutlinesCount(mPdfOutlinesCount);
			catalogManager.setReaderViewActionListener(this);
			catalogManager.setCurrentPage(curPageType, curPageNo);
			return catalogManager.getRootView();
		} else {
			// For types 101 and 102 the page is mapped to its chapter index so the list can mark
			// the current chapter.
			bookCatelog catelog = bmManager.getChapterInfoByPageNumber(curPageNo);
			if (catelog != null) {
				curPageNo = catelog.index;
			}
			
			CategoryPopupWindow cw = new CategoryPopupWindow(this, v, popupView);
			muluAdapter.setCurPage(curPageType, curPageNo);
			
			cw.setReaderViewActionListener(this);
			cw.changeBackground(mReadMode);
			cw.setReadMode(mReadMode);	
			cw.setMuluAdapter(muluAdapter);
			cw.initViews();
			cw.show();
		}
		
		// The EPUB path shows its own popup and returns null; only the non-EPUB path returns a
		// view.
		return null;
	}
	
	
	/**
	 * 构建目录数据
	 * @throws XmlPullParserException
	 * @throws FileNotFoundException
	 */
	private void GetCatalog() throws XmlPullParserException,
			FileNotFoundException {

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xrp = factory.newPullParser();
		
		int parentId = 0;
		int childNo = 0; //多少个子节点
		int count = 0; // 目录的总数量

		Boolean isMulLevel = false; // 多级目录标志
		if (catFile != null) {
			InputStream in = new FileInputStream(catFile);
			xrp.setInput(in, "UTF-8");
			
			try {
				while (xrp.getEventType() != (XmlPullParser.END_DOCUMENT)) {
					if (xrp.getEventType() == (XmlPullParser.START_TAG)) {
						String name = xrp.getName(); //xml标签 
						if (name.equals("tree")) {// 父结点 ( <tree></tree> ) 
							// Attributes are read by position, so the catalog XML must keep title
							// at index 1, page number at 2 and page type at 4; a missing or
							// non-numeric value throws out of this loop uncaught, since only
							// XmlPullParserException and IOException are caught below.
							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp.getAttributeValue(4));
							
							MuluElement parentCatalogElement1 = new MuluElement(String.valueOf(count), title, false,
									false, "00", 0, pageNo, pageType, false);
							mPdfOutlinesCount.add(parentCatalogElement1);
							mPdfOutlines.add(parentCatalogElement1);
							
							parentId = count; // 第n个父节点
							isMulLevel = true;  // 表示有多级目录
							
						} else if (name.equals("node")) { // node子节点
							String title = xrp.getAttributeValue(1);
							int pageNo = Integer.valueOf(xrp.getAttributeValue(2));
							int pageType = Integer.valueOf(xrp.getAttributeValue(4));
							
						
							// Once any tree tag has been seen, every later node is treated as a
							// child of the most recent tree, even a node that sits outside it in
							// the file.
							if (isMulLevel) { // 多级目录
								MuluElement CatalogElement1 = new MuluElement(String.valueOf(count), title, true,
										false, String.valueOf(parentId), 1, pageNo, pageType, false);
								mPdfOutlines.add(CatalogElement1);
							} else {
								MuluElement CatalogElement1 = new MuluElement(String.valueOf(count), title, false,
										false, "00", 0, pageNo, pageType, false);
								mPdfOutlinesCount.add(CatalogElement1);
								mPdfOutlines.add(CatalogElement1);
							}
							
							childNo++; // 子节点的数量
							
						}
						
					} else if ((xrp.getEventType() == (XmlPullParser.END_TAG)) && (xrp.getName().equals("tree"))) {
						// A tree with at least one node gets the has-child mark; the counter is
						// reset only here, so nodes before the first tree are added to the count
						// of that first tree.
						if (childNo > 0) {	// 如果有子节点，设置笑脸
							mPdfOutlinesCount.get(mPdfOutlinesCount.size() - 1).setMhasChild(true);
							childNo = 0; // 多个子节点还是第一个第二个子节点，笑脸一般放在父节点上
						}
					}
					xrp.next();
					// count grows on every parser event, not only on catalog tags, so element ids
					// are event positions and are unique but not consecutive; after the loop count
					// is greater than zero whenever the file had any event at all.
					count++; 
				}
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			//显示pdf-ebook、txt、att的页面（目录）
			String[] pageTypeItems = getPageType();
			
			int i = 0;
			if (pageTypeItems != null) {
				for (String string : pageTypeItems) {
					// validPageType is looked up by the item's position, so it must hold a key for
					// every index of the page type array; a missing key unboxes null and throws.
					MuluElement mulu = new MuluElement("-1", string, false, false, "00", 0, 1, validPageType.get(i), false);
					
					// When a catalog was parsed, the body text entry is left out, yet i still
					// advances so the indexes of later items stay in line with validPageType.
					if(count > 0 && pageTypeItems[i].equalsIgnoreCase(
								getString(Res.getResourceId(mContext, "string", "txt_page")))) {
						// 有目录时不添加正文页
					} else if (pageTypeItems[i].equalsIgnoreCase(
							getString(Res.getResourceId(mContext, "string", "att_page")))) {
						//附件
						mPdfOutlinesCount.add(mPdfOutlinesCount.size(), mulu);
						mPdfOutlines.add(mPdfOutlines.size(), mulu);
					} else {
						// Other page type entries are inserted at their own index, so they go in
						// front of the parsed catalog in array order; for example items 0 and 1
						// land at positions 0 and 1 ahead of the first tree.
						mPdfOutlinesCount.add(i, mulu);
						mPdfOutlines.add(i, mulu);
					}				
				
					i++;
				}
			}
			
		}
	}
	
	
	/**
	 * 构建目录信息
	 */
	private void GetCatalogEpub() {
		bookCatelog[] catelogList = bmManager.getCatalog();
		int iLen = 0;
        // With no catalog from the book manager both lists stay empty.
        if (catelogList == null || catelogList.length == 0) {
        	
        } else {
        	iLen = catelogList.length;
        
	        int parentId = 0;
	        int[] lv = new int[10];
	        
	        for (int i=0; i<iLen; ++i) {
				bookCatelog cate = catelogList[i];
				if (cate.level == 1) {
					MuluElement parentCatalog = new MuluElement(String.valueOf(i),
							cate.title, false, false, "00", 0,
							cate.id, 6, false);
					
					parentCatalog.setCatelogIndex(cate.index);
					parentCatalog.setPageNo(cate.startPage);
					
					if (i < iLen - 1) {
						int nextLevel = catelogList[i + 1].level;
						// An entry has children exactly when the next entry sits one or more
						// levels deeper; the last entry never has children.
						if (cate.level < nextLevel) {
							parentCatalog.setMhasChild(true);
						}
					}
					
					mPdfOutlinesCount.add(parentCatalog);
					mPdfOutlines.add(parentCatalog);
																	
					parentId = i;
					// lv is sized 10, so a level above 10 or below 1 would index outside it; level
					// 1 entries store their own position in slot 0.
					lv[cate.level - 1] = i;
					
				} else {
					// Every entry below level 1 is attached to the latest level 1 entry, whatever
					// its depth, and is added only to the full list, not to the top level list.
					MuluElement childCatalog = new MuluElement(String.valueOf(i),
								cate.title, true, false, String.valueOf(parentId), 1, 
								cate.id, 6, false);
					childCatalog.setCatelogIndex(cate.index);
					childCatalog.setPageNo(cate.startPage);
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
        
		
	}


}
