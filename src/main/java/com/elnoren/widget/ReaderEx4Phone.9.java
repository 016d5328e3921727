package com.elnoren.widget;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.StatWrapper;
import com.elnoren.widget.readerex.ScreenParam;
import com.google.inject.Inject;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener, ReaderViewActionListener, ScreenProvider {
    private ScreenParam.EpubMarginParam epubMarginParam;
    private Context mContext;
    private static MuPDFCore mupdfCore;
    public static int screenWidth;
    public static int screenHeight;

    private SeekBar seekBarEp;
    private SeekBar seekBarEpNight;
    private TextView readPageTip;
    private RelativeLayout readExLayout;
    private HashMap<Integer, Integer> validPageType;
    private ReaderViewEx mReaderViewEx;
    private CurlView mCurlView;
    private GridInputProcessorCurl mInputProcessorCurl;
    private int startPage;
    private int mTotalPage;
    private int mReadType;//1:在线书籍;0:本地书籍
    private int mBookType;

    private int share_note;
    private boolean mViewNote;                            // 是否可以查看笔记
    private ProgressBar loadingImg;

    private BitmapProvider mBitmapProvider;
    private BitmapManager bmManager;
    private PathResponse resData;
    private Handler noteHandler;
    private String pdfCacheFile = null;                                // PDF缓存文件夹
    private HashMap<Integer, Integer> pageInfo;

    private NoteXmlParserPdf mPdfNoteXmlParser;
    private NoteXmlParser mNoteXmlParser;

    private PdfNoteView mPdfNoteView;
    private Panel bottomNotePanel;
    private NoteDrawView mNoteViewEp;

    private ReadNoteListManager readNoteListManager;
    private NoteView mNoteView;

    private List<Map<String, Object>> oldNoteList;

    private int mState;
    @Inject private HttpAsyncClientProvider httpClientProvider;
    private TrianglePopWindow trianglePopWindow;
    private NotePopViewContainer mNotePopViewContainer;
    private int mReadMode;


    /**
     * Builds the labels for the page-type picker and fills validPageType with picker position ->
     * page-type id. Returns null when no type qualifies, so callers must handle a missing list.
     */
    private String[] getPageType() {
        String pagetypeID = "page_type";
        String[] pageArray = this.getResources().getStringArray(Res.getResourceId(mContext, "array", pagetypeID));
        String[] pageType = null;
        // Local book: a type is offered only when pageInfo holds a positive start page for it.
        // Types 1 to 6 are checked, and each must have an entry in pageInfo or unboxing throws.
        if (mReadType == 0) {
            int size = 0;
            // The first pass counts the types so the array can be sized exactly. The second pass
            // must use the same test so the indexes line up.
            for (int index = 1; index <= 6; index++) {
                int pagePos = pageInfo.get(index);
                if (pagePos > 0) {
                    size++;
                }
            }
            if (size > 0) {
                pageType = new String[size];
                int i = 0;
                for (int index = 1; index <= 6; index++) {
                    int pagePos = pageInfo.get(index);
                    if (pagePos > 0) {
                        // pageArray is indexed by type id, not by picker position, so the array
                        // resource needs at least 7 entries. For example, types 2 and 5 present
                        // give pageType {pageArray[2], pageArray[5]} and validPageType {0->2,
                        // 1->5}.
                        pageType[i] = pageArray[index];
                        validPageType.put(i, index);
                        i = i + 1;
                    }
                }

            }
        } else if (mReadType == 1) {
            int size = resData.pageType.size();
            if (size > 0) {
                pageType = new String[size];
                for (int i = 0; i < size; i++) {
                    int index = resData.pageType.get(i);// 读取id
                    validPageType.put(i, index);
                    pageType[i] = pageArray[index];
                }
            }
        }
        return pageType;
    }

    /**
     * Formats the page tip for the current page. Type 6 shows "index/total". Types 1-5, 8 and 9
     * show a localized label followed by the page number. Any other type leaves the tip empty.
     * Book types 101/102 in states 0-2 are routed to the seek-bar variant instead.
     */
    private void setSeekBar(int type, int pageIndex, int totalPageCount) {
        if ((mBookType != 101 && mBookType != 102) || !((mState == 1) || (mState == 0) || (mState == 2))) {
            // A non-positive page index leaves the tip unchanged.
            if (pageIndex > 0) {
                if (type == 6) {

                    if (totalPageCount <= 0) {
                        // 如果总页数不大于0，隐藏页信息
                        readPageTip.setVisibility(View.GONE);
                    } else {
                        // Book types 101/102 never get the tip turned back on here.
                        if (readPageTip.getVisibility() == View.GONE
                            && mBookType != 101
                            && mBookType != 102) {
                            readPageTip.setVisibility(View.VISIBLE);
                        }
                        readPageTip.setText(pageIndex + "/" + totalPageCount);
                    }
                } else {
                    String page = "";
                    String pageInfo = this.getString(Res.getResourceId(mContext, "string", "page_no_tip"));
                    // "{1}" in the page_no_tip resource is the placeholder for the page number.
                    pageInfo = pageInfo.replace("{1}", "" + pageIndex);
                    switch (type) {
                        case 1:
                            page = this.getString(Res.getResourceId(mContext, "string", "cov_page")) + ":" + pageInfo;
                            break;
                        case 2:
                            page = this.getString(Res.getResourceId(mContext, "string", "bok_page")) + ":" + pageInfo;
                            break;
                        case 3:
                            page = this.getString(Res.getResourceId(mContext, "string", "leg_page")) + ":" + pageInfo;
                            break;
                        case 4:
                            page = this.getString(Res.getResourceId(mContext, "string", "fow_page")) + ":" + pageInfo;
                            break;
                        case 5:
                            page = this.getString(Res.getResourceId(mContext, "string", "cat_page")) + ":" + pageInfo;
                            break;
                        case 8:
                            page = this.getString(Res.getResourceId(mContext, "string", "att_page")) + ":" + pageInfo;
                            break;
                        case 9:
                            page = this.getString(Res.getResourceId(mContext, "string", "bac_page")) + ":" + pageInfo;
                            break;
                    }
                    readPageTip.setText(page);
                }
            }
        } else {
            this.setSeekBarEp(type, pageIndex, totalPageCount);
        }
    }

    /**
     * The seek bars are zero-based relative to startPage. For example, startPage 1 with 300 pages
     * gives max 299, and page 1 maps to progress 0.
     */
    private void setSeekBarMax(int maxProgress) {
        if (seekBarEp != null) {
            seekBarEp.setMax(maxProgress - startPage);
        }
        if (seekBarEpNight != null) {
            seekBarEpNight.setMax(maxProgress - startPage);
        }
    }

    private void setSeekBarProgress(int curProgress) {
        if (seekBarEp != null) {
            seekBarEp.setProgress(curProgress - startPage);
        }
        if (seekBarEpNight != null) {
            seekBarEpNight.setProgress(curProgress - startPage);
        }
    }

    /**
     * Like setSeekBar, but it also drives the day or night seek bar. A total of 0 or less hides
     * the tip and both bars.
     */
    private void setSeekBarEp(int type, int pageIndex, int totalPageCount) {
        if (seekBarEp != null && pageIndex > 0) {
            if (type == 6) {
                if (totalPageCount <= 0) {
                    // 如果总页数不大于0，隐藏页信息
                    readPageTip.setVisibility(View.GONE);
                    seekBarEp.setVisibility(View.GONE);
                    seekBarEpNight.setVisibility(View.GONE);
                } else {
                    // Visibility and max are refreshed only when the tip was hidden. A changed
                    // total while the tip is visible does not update the max.
                    if (readPageTip.getVisibility() == View.GONE) {
                        if (mBookType != 101
                            && mBookType != 102) {
                            readPageTip.setVisibility(View.VISIBLE);
                        }

                        // 日间模式显示普通进度条，否则显示夜间进度条
                        if (mReadMode == 0) {
                            if (seekBarEp.getVisibility() == View.GONE) {
                                seekBarEp.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (seekBarEpNight.getVisibility() == View.GONE) {
                                seekBarEpNight.setVisibility(View.VISIBLE);
                            }
                        }

                        setSeekBarMax(totalPageCount);
                    }
                }

                setSeekBarProgress(pageIndex);


            } else {
                String page = "";
                // Non-body page types have no position on the bar, so it is reset to 0.
                seekBarEp.setProgress(0);
                String pageInfo = this.getString(Res.getResourceId(mContext, "string", "page_no_tip"));
                pageInfo = pageInfo.replace("{1}", "" + pageIndex);
                switch (type) {
                    case 1:
                        page = this.getString(Res.getResourceId(mContext, "string", "cov_page")) + ":" + pageInfo;
                        break;
                    case 2:
                        page = this.getString(Res.getResourceId(mContext, "string", "bok_page")) + ":" + pageInfo;
                        break;
                    case 3:
                        page = this.getString(Res.getResourceId(mContext, "string", "leg_page")) + ":" + pageInfo;
                        break;
                    case 4:
                        page = this.getString(Res.getResourceId(mContext, "string", "fow_page")) + ":" + pageInfo;
                        break;
                    case 5:
                        page = this.getString(Res.getResourceId(mContext, "string", "cat_page")) + ":" + pageInfo;
                        break;
                    case 8:
                        page = this.getString(Res.getResourceId(mContext, "string", "att_page")) + ":" + pageInfo;
                        break;
                    case 9:
                        page = this.getString(Res.getResourceId(mContext, "string", "bac_page")) + ":" + pageInfo;
                        break;
                }
                readPageTip.setText(page);
            }
        }

    }

    private void viewLoadingBar(int mode) {
        if (mode == 0) {
            loadingImg.setVisibility(View.VISIBLE);
        } else {
            loadingImg.setVisibility(View.GONE);
        }
    }

    private void setReadPageTips(int page) {
        if (mBookType == 101
            || mBookType == 102) {

            String sPage = this.getString(Res.getResourceId(mContext, "string", "page_index"), page);
            bookCatelog catelog = bmManager.getChapterInfoByPageNumber(page, 1);
            if (catelog != null) {
                String sTitle = catelog.title;
                trianglePopWindow.setBookName(sTitle);
            }
            trianglePopWindow.setBookNo(sPage);
        }
    }

    private int pointX, pointY;

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        }

        return false;
    }

    /**
     * Places the page popup above the seek-bar thumb. progress must already be relative to
     * startPage.
     */
    private void setTouchPageTips(int progress) {
        trianglePopWindow.setReadMode(mReadMode);
        int margin_right;
        // In state 1 the rendered bitmap's right margin is added to the EPUB margin.
        if (mState != 1) {
            margin_right = epubMarginParam.right;

        } else {
            margin_right = mBitmapProvider.getBmpMarginRight() + epubMarginParam.right;

        }

        // Linear map of progress across the usable width. For example, width 1080, margin 40,
        // progress 50 of max 100 gives x = 1000*50/100 + 40 = 540. A max of 0 would divide by
        // zero; onStartTrackingTouch guards this only for type 101.
        pointX = (screenWidth - 2 * margin_right) * progress / seekBarEp.getMax() + margin_right;
        pointY = screenHeight - DisplayUtil.dp2px(this, 45);

        trianglePopWindow.setPoint(pointX, pointY);
        // Removing before adding keeps the popup from being added twice, which would throw because
        // the view would already have a parent.
        readExLayout.removeView(trianglePopWindow);
        readExLayout.addView(trianglePopWindow);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Converts bar progress back to an absolute page number.
        progress = progress + startPage;
        if (mBookType != 101
            && mBookType != 102) {

            if (fromUser) {
                readPageTip.setText(progress + "/" + mTotalPage);
            }
        } else {

            if (fromUser) {
            /*** 拖动显示页码提示 ***/
                setReadPageTips(progress);
                // Passes the relative progress back, since setTouchPageTips expects bar units.
                setTouchPageTips(progress - startPage);
            }


        }

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mBookType == 101
            && seekBar.getMax() > 1) {

            setReadPageTips(seekBarEp.getProgress() + startPage);
            setTouchPageTips(seekBarEp.getProgress());


        }


    }

    public void onStopTrackingTouch(SeekBar seekBar) {

        // Page navigation happens only on release, so dragging the bar updates just the tip and
        // popup.
        int n = seekBar.getProgress();
        if (mState == 0 || mState == 2) {
            mReaderViewEx.setDisplayedViewIndex(6, n + startPage);
        } else if (mState == 1) {

            BookPagesInfo bpi = null;

            // The boolean passed to gotoPage follows the bitmap provider's open state.
            if (mBitmapProvider.getOpenStates()) {
                mCurlView.gotoPage(6, n + startPage, true, bpi, "stopTrackingTouch0");
            } else {
                mCurlView.gotoPage(6, n + startPage, false, bpi, "stopTrackingTouch1");
            }
        }

        if (mBookType == 101
            || mBookType == 102) {
            readExLayout.removeView(trianglePopWindow);
        }
    }

    /**
     * Busy-waits, without sleeping, until the provider is ready. It blocks the calling thread
     * indefinitely if it never becomes ready.
     */
    private HttpAsyncClient checksClient() {
        do {
            if (httpClientProvider.isReady()) {
                break;
            }
        } while (true);

        return httpClientProvider;
    }

    /**
     * States 0 and 2 page through ReaderViewEx. State 1 simulates a tap in the left quarter of
     * CurlView, below two thirds of the height, so the curl logic treats it as a previous-page
     * tap.
     */
    private void goPrevPage() {
        if (mState == 0 || mState == 2) {
            mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
            mReaderViewEx.moveToPrevious();
            mReaderViewEx.requestLayout();

        } else if (mState == 1) {
            // No paging while a zoom gesture is in progress.
            if (!mInputProcessorCurl.getZoomGesture()) {
                if (mBookType != 101
                    && mBookType != 102) {
                    mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
                }
                //tap on the left side
                mCurlView.setTouchBegin(1, screenHeight);
                mCurlView.onSingleTapConfirmed(null, screenWidth / 4 - 1, screenHeight / 3 * 2 + 1);
                mCurlView.setTouchEnd(screenWidth / 4 - 1, screenHeight / 3 * 2 + 1);
                mCurlView.actionUp(null);
            }

        }


    }

    /**
     * Mirror of goPrevPage. The synthetic tap lands in the right quarter so CurlView turns
     * forward.
     */
    private void goNextPage() {
        if (mState == 0 || mState == 2) {
            mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
            mReaderViewEx.moveToNext();
            mReaderViewEx.requestLayout();

        } else if (mState == 1) {
            if (!mInputProcessorCurl.getZoomGesture()) {
                if (mBookType != 101
                    && mBookType != 102) {
                    mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
                }
                //tap on the right side
                mCurlView.setTouchBegin(screenWidth, screenHeight);
                mCurlView.onSingleTapConfirmed(null, (screenWidth / 4 * 3 - 2), screenHeight / 3 * 2 + 1);
                mCurlView.setTouchEnd(screenWidth / 4 * 3 - 2, screenHeight / 3 * 2 + 1);
                mCurlView.actionUp(null);

            }
        }
    }

    /**
     * Back first leaves whichever note mode is active: full note view, then PDF note mode, then
     * curl note mode. It closes the book only when none is active.
     */
    @Override
    public void onBackPressed() {
        // Online reading cancels downloads before anything else. This blocks until the manager
        // stops.
        if (mReadType == 1) {
            stopDownload();
        }

        if (mNoteView.mNoteStyle != 0) {
            noteCompleted();
        } else if (mPdfNoteView != null && mPdfNoteView.getMode() == 1) {
            mPdfNoteView.setMode(0);
            setInputProcessorNoteMode(false);
        } else if (mState == 1 && mInputProcessorCurl.getNoteMode() != 0) {
            cancelNoteMode();
        } else {
			closeBook();
			super.onBackPressed();
        }
    }

    /**
     * Deletes cached PDF pages and the temporary EPUB, then releases the shared static MuPDF core.
     * The core is nulled so a later open creates a new one.
     */
    public void closeBook() {
        deletePdfCache();

        File pdzxFile = new File(ConstantModule.homeFolder, "pdzx_temp.epub");
        if (pdzxFile.exists()) {
            pdzxFile.delete();
        }
        if (mupdfCore != null) {
            mupdfCore.onDestroy();  //释放分配的空间等
            mupdfCore = null;
        }
    }

    /**
     * Only book types 51, 2 and 100 have a PDF page cache. Files directly inside the folder are
     * deleted; subfolders that are not empty stay.
     */
    private void deletePdfCache() {
        if ((mBookType == 51
            || mBookType == 2
            || mBookType == 100)
            && pdfCacheFile != null) {
            File pdfCache = new File(pdfCacheFile);
            File[] lists = pdfCache.listFiles();
            // listFiles returns null when the folder is missing or unreadable.
            if (lists == null) {
                return;
            }

            for (int i = 0; i < lists.length; i++) {
                File file = lists[i];
                file.delete();
            }
        }
    }


    /**
     * Hides the note view, resets the note style to 0 (so onBackPressed no longer sees note mode),
     * clears the selection, and saves notes asynchronously.
     */
    private void noteCompleted() {

        showNoteView(false);
        mNoteView.destoryOverlayBitmap();
        mNoteView.mNoteStyle = 0;
        mNoteView.clearExactModel();
        mNotePopViewContainer.setSelectedNote(null);
        mNoteXmlParser.asychronousSave(0);
    }


    /**
     * Repeatedly cancels and polls every 5 ms until the manager reports idle. It runs on the
     * caller's thread, so a manager that never stops hangs it.
     */
    private void stopDownload() {
        boolean isWorking = bmManager.isWorking();
        while (isWorking) {
            bmManager.cancel();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isWorking = bmManager.isWorking();
        }
    }

    private void showNoteView(boolean visible) {
        if (visible) {
            mNoteView.setVisibility(View.VISIBLE);
            viewToolBars(View.INVISIBLE, 0);
            bottomNotePanel.setVisibility(View.VISIBLE);
            bottomNotePanel.setOpen(true, true);
            bottomNotePanel.setOnPanelListener(null);
        } else {
            // The panel slides down over 400 ms. It is only hidden and closed when the animation
            // ends, so it stays visible during the slide.
            mNoteView.setVisibility(View.GONE);
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(400);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    bottomNotePanel.setVisibility(View.INVISIBLE);
                    bottomNotePanel.setOpen(false, false);
                }
            });
            bottomNotePanel.startAnimation(animation);
            viewToolBars(View.VISIBLE, 0);
        }
    }

    /**
     * The list manager and the snapshot of existing notes are created once. The listener,
     * view-note flag, user name and share button are refreshed on every call.
     */
    private View getReadNoteListView() {
        if (readNoteListManager == null) {
            readNoteListManager = new ReadNoteListManager(this,
                Res.getResourceId(this, "layout", "pdg_book_note_list_popup"), noteHandler,
                mNoteXmlParser);
            readNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
            readNoteListManager.setNoteShared(share_note == 1);
            readNoteListManager.setBookType(mBookType);
            readNoteListManager.setPdfNoteView(mPdfNoteView);
            oldNoteList = new ArrayList<Map<String, Object>>();
            mNoteXmlParser.getNoteList(oldNoteList, null);
        }
        readNoteListManager.setReaderViewActionListener(this);
        readNoteListManager.setViewNote(mViewNote);
        StatWrapper.onAnnoList(this);
        cloudUserData(4);
        String userName = UsersUtil.getCurUserName();
        readNoteListManager.setUserName(userName);
        // The share button is shown only for a non-empty user name other than "unRegister",
        // compared case-insensitively.
        if (userName != null && userName.length() > 0
            && !userName.equalsIgnoreCase("unRegister")) {
            readNoteListManager.showShareMyNoteButton(View.VISIBLE);
        } else {
            readNoteListManager.showShareMyNoteButton(View.GONE);
        }
        return readNoteListManager.getRootView();
    }


    /**
     * Updates the page tip using the manager's page count, then navigates the active view for the
     * current state.
     */
    private void gotoPage(int pageType, int pageIndex) {
        int pageCount = bmManager.getCount();
        setSeekBar(pageType, pageIndex, pageCount);

        if (mState == 0 || mState == 2) {
            mReaderViewEx.setDisplayedViewIndex(pageType, pageIndex);
        } else if (mState == 1) {
            BookPagesInfo bpi = null;
            mCurlView.gotoPage(pageType, pageIndex, false, bpi, "gotoPages");
        }
    }

    /**
     * For types 101/102, a tap outside any selection handle (handle 0) while note mode is on
     * leaves note mode.
     */
    private void onSingleTapConfirmedCurl(MotionEvent e) {
        int verifyRect = mNoteViewEp.getSelectedHandle();
        if ((mBookType == 101
            || mBookType == 102)
            && verifyRect == 0
            && mInputProcessorCurl.getNoteMode() != 0) {
            cancelNoteMode();
        }
    }

    private void onSingleTapConfirmed(MotionEvent e) {
        int verifyRect = mNoteViewEp.getSelectedHandle();
        if ((mBookType == 101
            || mBookType == 102)
            && verifyRect == 0
            && mReaderViewEx.getNoteMode() != 0) {
            cancelNoteMode();
        }
    }

    /**
     * Turns off note mode for whichever input path is active, then clears the drawn selection.
     */
    private void cancelNoteMode() {
        setInputProcessorNoteMode(false);
        mNoteViewEp.clearView();
        mNoteViewEp.setDrawNoteMode(false);
    }

    /**
     * State 1 routes to the curl input processor. Other states route to ReaderViewEx when it
     * exists.
     */
    private void setInputProcessorNoteMode(boolean isNoteMode) {
        if (mState == 1) {
            mInputProcessorCurl.setNoteMode(isNoteMode ? 1 : 0);
        } else if (mReaderViewEx != null) {
            mReaderViewEx.setNoteMode(isNoteMode ? 1 : 0);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /****** 创建菜单 *******/
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Res.getResourceId(mContext, "menu", "menu_mod"), menu);
        return true;
    }

    /****** 选择菜单 *******/
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Res.getResourceId(mContext, "id", "book_detail")) {
            showBookDetailDlg();
            return true;
        } else if (item.getItemId() == Res.getResourceId(mContext, "id", "gotopage")) {
            showGotoPageDlg();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 存储用户配置信息
     */
    private void SaveConfig(String key, int value) {
        // commit() writes synchronously. All config values share the "ss_Config" preferences file.
        SharedPreferences share = this.getSharedPreferences("ss_Config", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取用户配置信息
     */
    private int getConfig(String key) {
        SharedPreferences share = this.getSharedPreferences("ss_Config", MODE_PRIVATE);
        return share.getInt(key, 0);
    }

    /**
     * Returns -1 for a missing key, so an unset value can be told apart from a stored 0.
     */
    private int getConfigOfKey(String key) {
        SharedPreferences share = this.getSharedPreferences("ss_Config", MODE_PRIVATE);
        return share.getInt(key, -1);
    }

}
