package com.elnoren.widget;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.elnoren.ReaderApplication;
import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.PdgInfo;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.Util;
import com.elnoren.util.pdzParser;
import com.elnoren.widget.readerex.ScreenParam;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import java.io.File;
import java.util.HashMap;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener,
        ScreenProvider {
    /* 基本属性 */
    private Context mContext;// 上下文
    private String mFontFilePath;// 字体文件路径
    private String mFontName;// 字体文件名
    private String mFontFilePathEng;// 英文字体文件路径
    private String mFontNameEng;// 英文字体文件名
    private String pdfCacheFile;// pdf文件缓存路径
    private final BookLoadStateHandler bookLoadStateHandler;
    @Inject
    private HttpAsyncClientProvider httpClientProvider;
    private EpubParser epubParser;
    protected boolean mStop;
    protected boolean mPause;
    protected boolean mLoaded;//指示加载完成
    private PageInfo openBookPI;// 打开书的页码信息
    private ReaderApplication ssreader;
    private BookmarkMgrEx bookmarkMgr;
    private String mBookPath;// 书的路径
    private PdgParserEx parser;//pdg解析器
    private pdzParser pdfparser;//pdf解析器
    private PdgInfo pdgInfo;//pdg信息
    private TrianglePopWindow trianglePopWindow;
    private HashMap<Integer, Integer> pageInfo;
    private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
    private HashMap<Integer, Integer> validPageType;

    private int startPage;// 书的起始页码
    /* 翻页模式是否已改变 */
    private boolean mPageModeChanged;
    private String ssId;
    private int mScreenCloseMode;
    private int oldScreenTimeout;
    private ContentResolver c;
    private ReadNoteListManager readNoteListManager;
    private CloudNotifyReceiver rnfReceiver;

    // PDF资源
    private int mExtraPageType;// PDF资源中Extra页Type
    private int mExtraPageNo;// PDF资源中Extra页页码
    private boolean extraRead;
    private boolean fromOut;
    @Inject
    private IBookDao bookDao;

    // View
    private ReaderViewEx mReaderViewEx;
    private TextView textBookName;// 书名
    private TextView readPageTip;//翻一大页提示框

    private RelativeLayout readExLayout;// 包含主要显示区的布局

    private NoteDrawView mNoteViewEp;

    private Button ibtnReadBack;// 返回键

    private ImageButton categoryButton;

    private ImageButton bookmarksButton;
    private ImageButton ibtnReadPdfSettings;
    private ImageButton ibtnGotoPage;
    private ImageButton ibtnChangeOrientation;
    private ImageButton ibtnReadLightness;
    private ImageButton mNoteActvBtn;
    private ImageButton mNoteCloseBtn;
    private ImageButton mNoteTagBtn;
    private ImageButton mNoteLineBtn;
    private ImageButton mNoteLiberalBtn;
    private ImageButton mNoteRectBtn;
    private ImageButton mNoteHighLtBtn;
    private ImageButton mNoteUndoBtn;

    private ImageButton mNoteLinkBtn;
    private Panel bottomNotePanel;

    private SeekBar seekBarEp;
    private SeekBar seekBarEpNight;

    private View lightnessView;
    private ImageButton mZoomInBtn;
    private ImageButton mZoomOutBtn;

    private ImageButton mReadSettingsBtn;
    private RelativeLayout mReadBackgroundLayout;
    private ProgressBar loadingImg;
    private View vReadBottomToolBtns;
    // Tool Bar
    private RelativeLayout toolBarBottom_bg;
    private LinearLayout toolBarTop;
    private LinearLayout toolBarBottom;


    private PdfNoteView mPdfNoteView;//pdf批注

    // 标签编辑相关
    private NoteView mNoteView;
    private NoteXmlParser mNoteXmlParser;
    private NoteXmlParserPdf mPdfNoteXmlParser;
    private NoteContainer mNoteContainer;
    private NotePopViewContainer mNotePopViewContainer;
    private TagEditorPdf mTagEditorPdf;
    private NoteListPopupWindow mNoteListPopupWindow;

    // 模式相关
    private BitmapProvider mBitmapProvider;// 数据提供类
    private BitmapManager bmManager;
    private ButtonClickListener mClickedListener;// 按钮点击事件监听器
    private int mTotalPage;  // 总页数
    private int mReadType;
    private int mBookType;
    private int mState;// 模式状态(1:仿真模式, 2:滚动模式)

    private boolean toolBarView; // toolBar是否显示
    // 字体相关
    private int mFontSize;
    // 屏幕状态相关
    private ScreenParam mScreenParam;
    private int orientation;
    @Inject
    @Named("uniqueId")
    private String uniqueId;


    @Inject
    @Named("homeFolder")
    private File homeFolder;

    /**
     * mState must be set before this runs: state 2 uses the vertical-slide view, every other state
     * uses the multi-page view.
     */
    private void injectViews() {
        if (mState == 2) {
            mReaderViewEx = (ReaderViewEx) Util.v(this, Res.getResourceId(mContext,
                    "id", "reader_ex_verslip_view"));
        } else {
            mReaderViewEx = (ReaderViewEx) Util.v(this, Res.getResourceId(mContext, "id",
                    "reader_ex_multi_view"));
        }

        textBookName = (TextView) Util.v(this, Res.getResourceId(mContext, "id",
                "book_name"));
        readPageTip = (TextView) Util.v(this, Res.getResourceId(mContext,"id","read_page_tip"));
        trianglePopWindow = new TrianglePopWindow(this,mScreenParam.getScreenStyle());
        // 主要显示区
        readExLayout = (RelativeLayout) Util.v(this, Res.getResourceId(mContext, "id",
                "read_background"));

        seekBarEp = (SeekBar) Util.v(this, Res.getResourceId(mContext,
                "id", "read_progressepub"));
        seekBarEpNight = (SeekBar) Util.v(this, Res.getResourceId(mContext,
                "id", "read_progressepub_night"));

        loadingImg = (ProgressBar) Util.v(this, Res.getResourceId(mContext, "id",
                "loading_img"));

        bookmarksButton = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "go_bookmarks_button"));
        ibtnReadBack = (Button) Util.v(this, Res.getResourceId(mContext,
                "id", "ibtn_read_back"));

        // Types 101 and 5 use the second category button, hide the back button and center the
        // title with 60dp left and 120dp right margins.
        if (mBookType == 101 || mBookType == 5) {
            //报刊显示目录
            categoryButton = (ImageButton) Util.v(this, Res
                    .getResourceId(mContext, "id", "go_category_button2"));
            categoryButton.setVisibility(View.VISIBLE);
            ibtnReadBack.setText("");
            ibtnReadBack.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(textBookName.getLayoutParams());
            layout.addRule(RelativeLayout.CENTER_VERTICAL);
            layout.setMargins(DisplayUtil.dp2px(this,60),0,DisplayUtil.dp2px(this,120),0);
            textBookName.setGravity(Gravity.CENTER);
            textBookName.setLayoutParams(layout);
        } else {
            categoryButton = (ImageButton) Util.v(this, Res
                    .getResourceId(mContext, "id", "go_category_button"));
        }

        vReadBottomToolBtns = Util.v(this, Res
                .getResourceId(mContext, "id", "read_bottom_toolbtns"));

        bottomNotePanel = (Panel) Util.v(this, Res
                .getResourceId(mContext, "id", "bottomNotePanel"));
        // The note panel springs open with an elastic ease-out instead of the panel's default
        // motion.
        bottomNotePanel.setInterpolator(new com.elnoren.widget.ElasticInterpolator(EasingType.Type.OUT, 1.0f, 0.30f));
        bottomNotePanel.setChangeHandle(false);
        mNoteActvBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "go_note_button"));
        mNoteCloseBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "mNoteCloseBtn"));
        mNoteTagBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "mNoteTag"));
        mNoteLineBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "mNoteLine"));
        mNoteLiberalBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "mNoteLiberalLine"));
        mNoteHighLtBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "mNoteHighLt"));
        mNoteRectBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "mNoteRect"));
        mNoteUndoBtn = (ImageButton) Util.v(this, Res
                .getResourceId(mContext, "id", "mNoteUndoBtn"));
        mNoteLinkBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext,
                "id", "mNoteLink"));


        ibtnReadPdfSettings = (ImageButton) Util.v(this, Res.getResourceId(mContext,
                "id", "ibtn_read_pdf_settings"));
        ibtnGotoPage = (ImageButton) Util.v(this, Res.getResourceId(mContext,
                "id", "ibtn_read_goto_page"));
        ibtnReadLightness = (ImageButton) Util.v(this, Res.getResourceId(mContext,
                "id", "ibtn_read_lightness"));
        ibtnChangeOrientation = (ImageButton) Util.v(this, Res.getResourceId(mContext,"id","ibtn_read_pdf_orientation"));

        lightnessView = Util.v(this, Res.getResourceId(mContext,
                "id", "lightness_view"));

        mPdfNoteView = (PdfNoteView) Util.v(this, Res.getResourceId(mContext,
                "id", "pdf_note_view"));
        // Tool Bar
        toolBarTop = (LinearLayout) Util.v(this, Res.getResourceId(mContext,
                "id", "read_tool_bar_top"));

        toolBarBottom = (LinearLayout) Util.v(this, Res.getResourceId(mContext,
                "id", "read_tool_bar_bottom"));

        toolBarBottom_bg = (RelativeLayout) Util.v(this, Res.getResourceId(mContext, "id", "read_toolbar_bottom_bg"));

        mNoteView = (NoteView) Util.v(this, Res.getResourceId(mContext, "id",
                "mNoteView"));
        mNoteContainer = (NoteContainer) Util.v(this, Res.getResourceId(mContext,
                "id", "mNoteContainer"));
        mNotePopViewContainer = (NotePopViewContainer) Util.v(this, Res.getResourceId(
                mContext, "id", "mNotePopViewContainer"));
        mTagEditorPdf = (TagEditorPdf) Util.v(this, Res.getResourceId(mContext, "id",
                "mTagEditorPdf"));

        mNoteViewEp = (NoteDrawView) Util.v(this, Res.getResourceId(mContext, "id", "noteViewEp"));
        mZoomInBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "zoom_in_btn"));
        mZoomOutBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "zoom_out_btn"));
        mReadSettingsBtn = (ImageButton) Util.v(this, Res.getResourceId(mContext, "id", "btn_read_settings"));
        mReadBackgroundLayout = (RelativeLayout) Util.v(this, Res.getResourceId(mContext, "id", "read_background"));
    }


    /**
     * The bitmap provider is used only in curl mode (state 1); when the page mode has just changed
     * it is left alive so the new mode can reuse it.
     */
    private void destroyBitmapProvider() {
        if (mState == 1 && !mPageModeChanged) {
            mBitmapProvider.onDestroy();
        }
    }

    /**
     * Only EPUB types (101, 102) hold the shared parser; it stays open while the page mode is
     * changing because the reopened reader uses the same instance.
     */
    private void closeEpubParser() {
        if (mBookType == 101 || mBookType == 102) {
            if (epubParser != null && !mPageModeChanged) {
                epubParser.closeBook();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The book file is deleted only for read type 0 with the "deleteAfterRead" extra, and only
        // when the orientation still matches the one recorded in this instance, so a
        // rotation-driven destroy keeps the file for the recreated activity.
        super.onDestroy();
        //删除文件
        if (mReadType == 0 && getIntent().getBooleanExtra("deleteAfterRead", false)) {
            if (orientation == getCurrentOrientation()) {
                File file = new File(mBookPath);
                if (file.exists()) {
                    file.delete();
                    Log.i("ReaderEx4Phone", "delete file:" + mBookPath);
                }
            }
        }
        if (pdfparser != null) {
            pdfparser.EndPdf();
        }
        if (mPdfNoteView != null) {
            mPdfNoteView.destoryOverlayBitmap();
            mPdfNoteView = null;
        }

        // Non-EPUB books with a loaded note parser save notes asynchronously; EPUB types (101,
        // 102) or a missing parser fall through to closing the curl provider and EPUB parser
        // instead.
        if (mNoteXmlParser != null && mBookType != 101 && mBookType != 102) {
            mNoteXmlParser.asychronousSave();
        } else {
            closeBookOnCurl();
        }

        // States 0 and 2 draw through mReaderViewEx, state 1 through mBitmapProvider, so only the
        // holder that is in use is cleared.
        if (mState == 0 || mState == 2) {
            mReaderViewEx.removeAllChildrenView();
        } else {
            mBitmapProvider.clearAllCache();
        }
        // The view is cleared and its pending load cancelled before the reference is dropped, so a
        // late load does not land on a discarded view.
        if (mReaderViewEx != null) {
            mReaderViewEx.removeAllViews();
            mReaderViewEx.cancelLoad();
            mReaderViewEx = null;
        }
        cloudUserData(2);
    }

    /* 设置默认书签，返回页码 */
    private PageInfo setDefaultBookmark() {
        PageInfo pi = null;
        if (mState == 0 || mState == 2) {
            pi = mReaderViewEx.getCurPageInfo();
        } else if (mState == 1) {
            pi = mBitmapProvider.getCurPageInfo();
        }
        // Nothing is saved without a book id or while the page mode is changing, because the page
        // info would belong to the mode being torn down.
        if (ssId != null && !mPageModeChanged) {
            // EPUB bookmarks also keep font size, font file and the first word on the page, since
            // reflowed page numbers change with font size; other types store zero and empty
            // strings.
            if (mBookType == 101 || mBookType == 102) {
                mFontSize = epubParser.getFontSize();
                mFontFilePath = epubParser.getFontFilePath();
                String sRecord = "";
                PageWordInfo pwi = null;
                if (mState == 0 || mState == 2) {
                    pwi = mReaderViewEx.getCurPageWordInfo();
                    if (pwi != null) {
                        sRecord = pwi.getFirstWordRecord();
                    }
                } else if (mState == 1) {
                    pwi = mBitmapProvider.getCurrentPageInfo(false);
                    if (pwi != null) {
                        sRecord = pwi.getFirstWordRecord();
                    }
                }
                // pi comes from the same mState branch as pwi; a state outside 0 to 2 would make
                // pi null here.
                bookmarkMgr.setDefaultBookmark(ssId, pi.pageType, pi.pageNo,
                        mFontSize, mFontFilePath, sRecord);
                SaveConfig("fontSize", mFontSize);

            } else {
                bookmarkMgr.setDefaultBookmark(ssId, pi.pageType, pi.pageNo, 0,
                        "", "");
            }
        }
        return pi;
    }

    /**
     * The changed flag is cleared last, after both closers have read it, so the next close behaves
     * normally.
     */
    private void closeBookOnCurl() {
        destroyBitmapProvider();
        closeEpubParser();
        mPageModeChanged = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The system screen timeout is restored only when a positive earlier value was recorded.
        if (oldScreenTimeout > 0) {
            if (!Settings.System.putInt(c,
                    Settings.System.SCREEN_OFF_TIMEOUT, oldScreenTimeout)) {
                Log.d("ReaderEx4Phone", "Error reseting screen timeout");
            }
        }
        StatWrapper.onPause(this);
        // Pending loading, draw and hint messages are dropped so none of them runs against a
        // paused activity.
        bookLoadStateHandler.removeCallbacksAndMessages(null);//清空消息队列
        mPause = true;
        // The bookmark and book record are written only after loading finished, so a half-loaded
        // book does not overwrite the saved page.
        if (mLoaded) {
            PageInfo pi = setDefaultBookmark();//同步本地书签
            Bundle data = getIntent().getExtras();
            if (data != null) {
                int fromType = getIntent().getExtras().getInt("fromType", 0);
                // Books opened from outside, and from types 1 and 3, are kept out of the
                // recent-read list.
                if (!fromOut) {
                    if (fromType != 3 && fromType != 1) {
                        setRecentRead(pi);
                    }
                }

                Book book = bookDao.get(ssId, SqliteBookDao.BOOK_INFO_MAPPER);
                if (book != null) {
                    Log.i("ReaderEx4Phone","startPage="+pi.pageNo);
                    Log.i("ReaderEx4Phone","mTotalPage="+mTotalPage);
                    // The saved start page and page count are what the next open of this book
                    // resumes from.
                    book.startPage = pi.pageNo;// 上一次的阅读页
                    book.pageNum = mTotalPage; // 书的总页数
                    bookDao.update(book);
                }
            }
        }

        // Pairs with the registration in onResume; each resume creates a new receiver, so every
        // pause must unregister it.
        unregisterReceiver(rnfReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Modes 1, 2 and 3 map to 5, 10 and 30 minutes in milliseconds (300000, 600000, 1800000);
        // mode 100 and unknown modes leave -1.
        if (mScreenCloseMode != 0) {
            int screenTimeout = -1;

            switch (mScreenCloseMode) {
                case 1:
                    screenTimeout = 300000;
                    break;
                case 2:
                    screenTimeout = 600000;
                    break;
                case 3:
                    screenTimeout = 1800000;
                    break;
                case 100:
                    screenTimeout = -1;
                    break;
                default:
                    break;
            }
            // The timeout is written only when an earlier value was recorded, so onPause has a
            // value to restore it to.
            if (oldScreenTimeout > 0) {
                if (!Settings.System.putInt(c,
                        Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout)) {
                    Log.d("ReaderEx4Phone", "Error reseting screen timeout");
                }
            }
        }

        StatWrapper.onResume(this);

        rnfReceiver = new CloudNotifyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOUD_NOTIFY");
        registerReceiver(rnfReceiver, filter);
        // Message 104 with arg1 4 carries the loading indicator state, matching
        // sendMessageLoading.
        sendMessageLoading(4);
    }

    @Override
    protected void onStart() {
        super.onStart();
        httpClientProvider.bridge(this);
        mStop = false;
        mPause = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        httpClientProvider.destroy();
        mStop = true;
    }

    private void sendOnDrawMessage() {
        bookLoadStateHandler.obtainMessage(105).sendToTarget();
    }

    private Bitmap getResourcesBmp(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /* 通知加载进度框的显示状态 */
    private void sendMessageLoading(int visible) {
        Message msg = bookLoadStateHandler.obtainMessage();
        msg.what = 104;
        msg.arg1 = visible;
        bookLoadStateHandler.sendMessage(msg);
    }

    /* 通过消息队列显示提示信息 */
    private void showHintMessage(String msgHint) {
        Message msg = bookLoadStateHandler.obtainMessage();
        msg.what = 107;
        msg.obj = msgHint;
        bookLoadStateHandler.sendMessage(msg);
    }

    /**
     * Resets per-book state; it must run before the parsers and bitmap manager are used.
     */
    private void initMember() {
        // The cache folder is created up front because its path is handed to the bitmap manager.
        File pdfCacheFolder = new File(homeFolder, "pdf_cache");
        if (!pdfCacheFolder.exists()) {
            pdfCacheFolder.mkdirs();
        }
        mExtraPageType = 0;
        mExtraPageNo = 0;
        mFontName = "默认细黑体";
        mFontFilePath = homeFolder.getAbsolutePath()
                + "/resources/fonts/fzxh_GBK.ttf";
        mFontNameEng = "默认黑体";
        mFontFilePathEng = homeFolder.getAbsolutePath()
                + "/resources/fonts/fzxh_GBK.ttf";

        pdfCacheFile = pdfCacheFolder.getAbsolutePath();
        extraRead = false;
        ssreader = (ReaderApplication) getApplication();
        openBookPI = new PageInfo();
        mReadType = 0;
        toolBarView = true;
        parser = new PdgParserEx();
        pdfparser = new pdzParser();

        // The EPUB parser is kept when it already exists, since it is shared across page-mode
        // changes.
        if (epubParser == null) {
            epubParser = EpubParser.getInstance(this);
        }
        bmManager = new BitmapManager(this);

        // The bitmap manager starts with a count of 50, which loadBookFirst reads back as the
        // total page count.
        bmManager.setCount(50);
        bmManager.setUniqueId(uniqueId);
        bmManager.setPdfCacheFile(pdfCacheFile);
        bmManager.setFontFilePath(mFontFilePath);

        bmManager.setEpubParser(epubParser);
        bookmarkMgr = new BookmarkMgrEx(this);


        mClickedListener = new ButtonClickListener();
        pageInfo = new HashMap<Integer, Integer>();
        validPageType = new HashMap<Integer, Integer>();
        mMapPageTypeInfos = new HashMap<Integer, PageTypeInfo>();
        // Page types 1 to 9 start at -1 here and at 0 in pdgInfo.
        for (int i = 1; i <= 9; i++) {
            pageInfo.put(i, -1);
        }
        startPage = 1;
        mTotalPage = 0;

        pdgInfo = new PdgInfo();
        for (int i = 1; i <= 9; i++) {
            pdgInfo.pageInfo.put(i, 0);
        }
    }

    private void loadBookFirst() {
        int totalPage = bmManager.getCount();
        if (mBookType == 101 || mBookType == 102) {
            // The seek bar range excludes pages before the start page; with 50 pages and start
            // page 1 the max is 49.
            seekBarEp.setMax(totalPage - startPage);
            setSeekBar(6, 1, totalPage);
        }

        // A stopped activity skips the bookmark and catalog loading and stays marked as not
        // loaded, so onPause saves nothing.
        if (!mStop) {
            getDefaultBookmark();//获取当前书签
            downloadCat();//获取书籍目录
            mLoaded = true;
        }
    }

    /* 从标签文件重新加载文档 */
    private void reloadNoteFile(String notePath) {
        // A new parser replaces the old one, and every holder of the old reference is repointed
        // before the container reloads.
        mNoteXmlParser = new NoteXmlParser(this, mNoteView, mNoteContainer,
                mNotePopViewContainer, ssId);
        mNoteXmlParser.setHomeFolder(homeFolder);
        mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
        mNoteXmlParser.loadDom(notePath);
        mNoteContainer.mXmlParser = mNoteXmlParser;
        if (mNoteListPopupWindow != null) {
            mNoteListPopupWindow.setmNoteXmlParser(mNoteXmlParser);
        }
        if (readNoteListManager != null) {
            readNoteListManager.setmNoteXmlParser(mNoteXmlParser);
        }
        // The loaded flag is cleared first so reLoad really rebuilds the notes from the new
        // document.
        mNoteContainer.setIsLoaded(false);
        mNoteContainer.reLoad();
    }

    /* 从PDF标签文件重新加载文档 */
    private void reloadPdfNoteFile(String notePath) {
        mPdfNoteXmlParser = new NoteXmlParserPdf(this, mPdfNoteView, ssId);
        mPdfNoteXmlParser.setHomeFolder(homeFolder);
        mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
        // The view gets the parser before loadDom, so the document loads into a parser the view
        // already refers to.
        mPdfNoteView.setNoteXmlParser(mPdfNoteXmlParser);
        mPdfNoteXmlParser.loadDom(notePath);
        if (mNoteListPopupWindow != null) {
            mNoteListPopupWindow.setPdfNoteXmlParser(mPdfNoteXmlParser);
        }
        // PDF notes are redrawn for the current page, taken from the bitmap provider in curl mode
        // and from the reader view otherwise.
        PageInfo pi;
        if (mState == 1) {
            pi = mBitmapProvider.getCurPageInfo();
        } else {
            pi = mReaderViewEx.getCurPageInfo();
        }
        mPdfNoteView.update(pi.pageType, pi.pageNo);
        mPdfNoteView.updateScreen();
    }
}
