/*
 * Opens one book in a full-screen reader and keeps its reading position, bookmarks and notes.
 * onCreate reads the ss_Config preferences to pick the orientation and a page mode, mState: 1
 * draws pages through CurlView and a BitmapProvider, while 0 and 2 use ReaderViewEx. getBookInfo
 * then picks an open method from the intent, and each open method fills the shared BitmapManager
 * before loadBookFirst restores the saved page. Background threads and parser callbacks report
 * back through BookLoadStateHandler. Notes live in per-book .ann files read by XML parsers, and
 * CloudService syncs them on open, on save and on destroy.
 */
package com.elnoren.widget;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.CloudService;
import com.elnoren.ReaderApplication;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.elnoren.core.util.DisplayUtil;
import com.elnoren.core.util.StringUtil;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.MuluElement;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.ULibInfo;
import com.elnoren.document.bookCert;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.StringParser;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderImageActivity;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.BitmapProvider2;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.note.BookNoteLineSizeAdapter;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.CheckBookCert;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.PdgNameUtil;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.DownloadData;
import com.elnoren.util.EpubParser;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.Security;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.UserLibInfoHandler;
import com.elnoren.util.UsersDbHelper;
import com.elnoren.util.Util;
import com.elnoren.util.certHandler;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;
import com.elnoren.widget.readerex.ScreenParam;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.apache.http.util.EncodingUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import roboguice.activity.RoboActivity;

/**
 * Besides being the screen, the activity is the listener for its seek bars, the
 * ReaderViewActionListener of the page views, popups and note views, and the ScreenProvider of
 * both note views. Page changes, touches and settings choices therefore all end in methods of this
 * class.
 */
public class ReaderEx4Phone<MainActivity> extends RoboActivity implements 
		SeekBar.OnSeekBarChangeListener, ReaderViewActionListener, ScreenProvider, View.OnTouchListener {

	
	public static final String ACTION = ReaderEx4Phone.class.getName();
	private static final int SCREEN_SMALL = 101;
	/**
	 * Static, so it outlives one instance. mupdf opens a core only while this is null, and
	 * closeBook destroys it and sets it back to null.
	 */
	private static MuPDFCore mupdfCore = null;
	/**
	 * root workSpace
	 */
	// 工作区
	private String workSpace;
	/**
	 * Whether the tool bars are meant to be shown. initMember starts it true, viewToolBar flips
	 * it, and viewToolBars and onActionHideToolBar set it; showView does the animation.
	 */
	private boolean toolBarView = false;
	/**工具栏有关*/
	// 上下工具栏
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;
    // Tool Bar
	private RelativeLayout toolBarBottom_bg;
	/**
	 * Day and night variants of the same progress bar. setSeekBarVisble shows one of them for EPUB
	 * and TXT books, and both get the same margins, max and progress.
	 */
	private SeekBar seekBarEp;
	private SeekBar seekBarEpNight;
	private ImageButton ibtnGotoPage;
	private ImageButton ibtnChangeOrientation;
	private ImageButton categoryButton;
	// add bookmarks button
	private ImageButton bookmarksButton;
	private ImageButton ibtnReadPdfSettings;
	/**
	 * Overlay whose background alpha is mAlpha. onCreate applies the saved Alpha preference, and
	 * onLightnessValueChange changes it live.
	 */
	private View lightnessView;
	private ImageButton ibtnReadLightness;
	private TextView textBookName;
	private Button ibtnReadBack;
	/**
	 * Draws and edits notes on EPUB and TXT pages. It is handed to ReaderViewEx or, in curl mode,
	 * to the curl input processor, and reads its page data from the bitmap provider.
	 */
	private NoteDrawView mNoteViewEp;
	private TextView readPageTip;
	private View vReadBottomToolBtns;
	// 阅读设置按钮
	private ImageButton mReadSettingsBtn;
	private ReadCatalogManager catalogManager;
	private NoteXmlParserEpub mEpubNoteXmlParser;
	private ReadNoteListManager readNoteListManager;
	private ImageButton mNoteUndoBtn;
	private ImageButton mNoteActvBtn;
	private ImageButton mNoteLiberalBtn;
	private ImageButton mNoteLineBtn;
	private ImageButton mNoteRectBtn;
	private ImageButton mNoteHighLtBtn;
	private ImageButton mNoteTagBtn;
	private ImageButton mNoteLinkBtn;
	private ImageButton mNoteCloseBtn;
	/* note */
    // 标签编辑相关
	private NoteView mNoteView;
	/**
	 * Digests of the note files taken when the book opens, either by cloudUserData op 1 or by the
	 * init*NoteXmlParser methods. Ops 2 and 3 compare against them, so an unchanged file is sent
	 * with up_note 0.
	 */
	private String openBookNoteMd5, openBookOldNoteMd5;
	/** 记录到此为止成功载入xml的笔记文件路径*/		
	// note 相关隐藏信息
	private String nowUserNotePath, nowUserOldNotePath;
	// note
	private NoteXmlParser mNoteXmlParser;
	/**
	 * Filled once, by getReadNoteListView, with the note list from mNoteXmlParser.
	 */
	private List<Map<String, Object>> oldNoteList;
	
	/*********************For new note　**************************/
	private int mScreenType = 101;
	/**
	 * Page taken from the stored default bookmark by getDefaultBookmark. It keeps its initial
	 * values when no bookmark was stored.
	 */
	private PageInfo openBookPI;
	private NoteXmlParserPdf mPdfNoteXmlParser;
	private ImageButton			mZoomInBtn;
	// 放大 缩小按钮
	private ImageButton			mZoomOutBtn;
	private PdfNoteView mPdfNoteView;
	private NoteContainer mNoteContainer;

	// button click listener
	private ButtonClickListener mClickedListener;
	/**
	 * The application object. cloudUserData reads cloudSets.autoCloud from it to decide whether
	 * note and bookmark sync runs.
	 */
	private ReaderApplication ssreader;
	
	protected boolean mIsNextPage = false;
	
	/**
	 * Book id as a string. It is null for files opened by path without an id; then cloud sync,
	 * bookmark display and default-bookmark saving are skipped, and note files are named by
	 * Md5Util.strToMd5 of the book path instead.
	 */
	private String ssId;
	
	@Inject
	private IBookDao bookDao;
	
	@Inject
	private IRecentBookDao recentBookDao;

	// Document file partner
	private EpubParser epubParser;
	
	/**
	 * Pixel size of the default display, measured in onCreate. Being static, every instance shares
	 * the last measurement; getCurrentOrientation and the page size, tap and tip calculations all
	 * read it.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	private NotePopViewContainer	mNotePopViewContainer;	
	
	/**
	 * EPUB page margins from ScreenParam. They feed the parser margins, the seek bar margins and
	 * the position of the triangle tip.
	 */
	private ScreenParam.EpubMarginParam epubMarginParam;
	protected boolean mDrawToolbarInPage = false; 
	/**
	 * True from onPause until the next onStart. rebuildReaderExActivity skips saving the default
	 * bookmark while it is set.
	 */
	protected boolean mPause = false;
	/**
	 * 0 for a local file, 1 for online reading (onlineReadBook) and 2 for pages opened through
	 * fromPic. BitmapManager and the bitmap provider both receive this value.
	 */
	private int mReadType = 0;
    // 屏幕状态相关
	private ScreenParam mScreenParam;
	private NoteListPopupWindow mNoteListPopupWindow;
	private RelativeLayout mReadBackgroundLayout;
	private String queryUserName = ""; // 查看谁的笔记
	private boolean isMyNote = true; // 查看自己的笔记? 还是别人的
	public static final String KEY_DELETE = "deleteAfterRead";
	/**
	 * The fromType extra recorded by getBookInfo. It is passed on to Login and decides which file
	 * path the book details show.
	 */
	private int bookFromType;
	/**
	 * Stores the per-book bookmarks and the default bookmark, keyed by ssId.
	 */
	private BookmarkMgrEx bookmarkMgr;
	private Panel bottomNotePanel;
	/**
	 * Kept from initConfig so that onPause, onResume and onScreenCloseModeChange can write the
	 * system screen-off timeout.
	 */
	private ContentResolver c;
	/**
	 * Catalog XML file. The downloadCat thread chooses and writes it, and GetCatalog reads it on
	 * the UI thread; it stays null until that thread has run.
	 */
	private File catFile;
	EditText edtSearchKey;
	@Inject
	@Named("homeFolder")
	private File homeFolder;
	@Inject
	private HttpAsyncClientProvider httpClientProvider;
	private File infoRuleFile;
	EditText inputPageNo;
	/**
	 * Library ids and binding counts parsed by judgeUserBinding, index by index from the same
	 * list, and passed to BitmapManager for bound pdg books.
	 */
	private int[] libBindingNums;
	private int[] libIds;
	private List<Map<String, Object>> lineSizeList;
	private ProgressBar loadingImg;
	// 图书路径
	private String mBookPath;
    /* 基本属性 */
	private Context mContext;
	private String mFontFilePath;
	private String mFontFilePathEng;
	private String mFontName;
	private String mFontNameEng;
	/**
	 * Maps page type 1 to 9 to its start page and page count. getBookInfo builds it, and
	 * setEpubPageInfo replaces entry 6 when an EPUB page count arrives.
	 */
	private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
	private TagEditorPdf mTagEditorPdf;
	// 页面原信息
	private int mTotalPage;
	/**
	 * Default bookmark read by readEpubBook before the EPUB is parsed. getDefaultBookmark uses it
	 * for EPUB and TXT, and reads the store directly for other books.
	 */
	private Map<String, Object> mapDefaultBookmark;
	/**
	 * Page count per page type 1 to 9; key 6 holds the whole-text count. initMember seeds every
	 * key with -1, so getPageType counts only types later given a positive count. getPageInfo may
	 * replace the whole map with the one from pdgInfo or resData.
	 */
	private HashMap<Integer, Integer> pageInfo;
	private PdgParserEx parser;
    private String pdfCacheFile = null;                                // PDF缓存文件夹
	private pdzParser pdfparser;
	private PdgInfo pdgInfo;
	/**
	 * Position of the triangle page tip, computed by setTouchPageTips.
	 */
	private int pointX;
	private int pointY;
	private ReadCatalogPopupWindow readCatalogPopupWindow;
	private RelativeLayout readExLayout;
	private ReadSettingsPopupWindow readSettingsPopupWindow;
	private CloudNotifyReceiver rnfReceiver;
	/**
	 * First page number of the text range (page type 6). The seek bars run from 0, so progress
	 * plus startPage gives the page number.
	 */
	private int startPage;
	private TrianglePopWindow trianglePopWindow;
	/**
	 * The device identifier is injected under the name "uniqueId". A binding with that exact name
	 * must exist in the Guice module.
	 */
	// unique user ID
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	/**
	 * Maps a position in the list from getPageType to its page type id, so GetCatalog can give
	 * each page-type catalog entry its type.
	 */
	private HashMap<Integer, Integer> validPageType;
	private final String TAG = "ReaderEx4Phone";
    // View
	// blow is window view
	private ReaderViewEx mReaderViewEx = null;
	// Curl部分
	private CurlView mCurlView = null;
	// 手势相关变量定义区
	private GridInputProcessorCurl mInputProcessorCurl = null;
    // 模式相关
	// 图片相关变量定义区
	private BitmapProvider mBitmapProvider = null;
	/**
	 * Shared page source for ReaderViewEx, the bitmap provider and the PDF note view. The open
	 * methods set its file, parser, count and types before the first page is drawn.
	 */
	private BitmapManager bmManager = null;
	private int mBookType = 0;
	private PathResponse resData = null;
	private BookmarkAdapterEx bookmarkAdapter;
	private MuluAdapter muluAdapter;
	/**
	 * Holds only the top-level catalog entries, while mPdfOutlines holds every entry including
	 * children. MuluAdapter and ReadCatalogManager get both lists.
	 */
	private ArrayList<MuluElement> mPdfOutlinesCount = new ArrayList<MuluElement>();
	private ArrayList<MuluElement> mPdfOutlines = new ArrayList<MuluElement>();
	/**
	 * Book metadata parsed by parseMetaData. openPdz takes the title and page count from it, and
	 * the detail dialog shows it for extra reads.
	 */
	public Book metaData = null;
	/**
	 * Certificate parsed by checkBookCert. Its book key unlocks pdz and pdzx files.
	 */
	public bookCert certData = null;
    /* 翻页模式是否已改变 */
	private boolean mPageModeChanged = false; 
	/**
	 * Handler whose NoteHandler callback serves the note views and the note list: sharing, jumping
	 * to a note's page, and switching between own and shared notes.
	 */
	private Handler noteHandler = new Handler(new NoteHandler());
	// 阅读器状态
	private int mState = 0;
    // 字体相关
	private int mFontSize = 0;
	protected boolean mStop = false;
	/**
	 * Set once loadBookFirst has restored the position. onPause writes bookmarks and progress only
	 * after that.
	 */
	protected boolean mLoaded = false;
	private int mAlpha = 0;
	/**
	 * True when the book came from the in-library shell (the fromJCXT extra). onPause then does
	 * not record it as recently read.
	 */
	private boolean fromOut = false;
	/**
	 * Share state of this user's notes, where 1 means shared. It is read from share_records and
	 * changed by shareMyNote and by a type 5 cloud broadcast.
	 */
	private int share_note = 0;
	private String extraUserName = ""; // 用户信息
	private String extraCloudSvr = "";
	/**
	 * True when extra_user_name arrived with the intent. Cloud requests then carry the extra user
	 * and server, and sync runs even when autoCloud is 0.
	 */
	private boolean extraRead = false;
	// 屏幕关闭状态
	private int mScreenCloseMode = 0;
	/**
	 * Last font zoom result, used for the settings popup's zoom buttons. It is 100 or -100 after a
	 * step, and 1 or -1 when the largest or smallest size was reached.
	 */
	private int mZoomFontState = 100;
	/**
	 * System screen-off timeout found at start, or -1 when it could not be read. Every timeout
	 * write is skipped unless this is above 0, and onPause writes it back.
	 */
	private int oldScreenTimeout = -1;
	// 阅读模式（日/夜）
	// 当前模式：日间／夜间模式
	private int mReadMode = 0;
	/**
	 * Set by onReadModeChange and cleared by the next VIEW_ON_DRAW in curl mode, which then swaps
	 * the seek bar and the button images.
	 */
	private boolean mReadModeChanged = false;
    // PDF资源
	private int mExtraPageType = 0; 
	/**
	 * Page asked for by the page_type and page_no extras. When both are above 0,
	 * getDefaultBookmark opens there instead of at the stored bookmark.
	 */
	private int mExtraPageNo = 0;
	/** 笔记线宽 */
	private int[] lineSizes = { 2, 5, 10 };
	/**
	 * Whether notes are displayed. While false, the note tools refuse to start with a toast, and
	 * viewNote hides the note layers.
	 */
	private boolean mViewNote = true;
	/**
	 * Read by onPrepareOptionsMenu to show or hide the go-to-page menu item. The
	 * LOAD_TOTAL_PAGE_FINISHED message sets it true.
	 */
	private boolean isShowGotopageItem = true;
	// 双页pdf显示
	private boolean showTwoPages = false;
	/**
	 * An ActivityInfo orientation constant, starting at 1 (portrait). onPageModeChange checks for
	 * 0, which is SCREEN_ORIENTATION_LANDSCAPE.
	 */
	private int orientation = 1;

	/**
	 * Zoom buttons act on ReaderViewEx. onCreate binds these listeners only when mState is not 1.
	 */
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
	/**
	 * This field is final: it cannot be replaced after construction.
	 */
	private final BookLoadStateHandler bookLoadStateHandler = new BookLoadStateHandler();

	/**
	 * Handles the note tool bar. Button ids are resolved through Res.getResourceId by name on
	 * every click and compared with the clicked view's id.
	 */
	private View.OnClickListener mNoteListener = new View.OnClickListener() {

		public void onClick(View btn) {
			int id = btn.getId();
			// Opening the note panel is refused with a toast while another user's notes are shown
			// or notes are hidden. Otherwise the panel is shown first, then the overlay bitmap is
			// created and the last tool is restored.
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
					mNoteView.createOverlayBitmap();
					setNoteConfig();
					mNoteContainer.setVisibility(View.VISIBLE);
				}
			} else if (id == Res.getResourceId(mContext, "id", "mNoteCloseBtn")) {
				// Closing ends note drawing and starts an asynchronous save through noteCompleted.
				noteCompleted(); 
			} else if (id == Res.getResourceId(mContext, "id", "mNoteUndoBtn")) {
				// Undo removes the latest entry in the container, then clears the view's exact
				// model, as every tool change below also does.
				mNoteContainer.undo();
				mNoteView.clearExactModel();
			} else if (id == Res.getResourceId(mContext, "id", "mNoteLine")) {
				// Each tool button logs a statistic, selects the tool (which also saves it as
				// noteStyle), and then clears the exact model.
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

		// Restores the last tool, color and width from ss_Config. getConfig returns 0 for a
		// missing key, so 0 means unset; the line tool, blue and lineSizes[1] (5) are then chosen
		// and saved. The stored styles are 1 noteHighLtSelected, 2 noteTagSelected, 3
		// noteLineBtnSelected, 4 noteRectSelected, 5 noteLiberalLineSelected and 6
		// noteLinkSelected, matching what each select method writes.
		private void setNoteConfig() {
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

		// Uses a fixed 20-pixel, square-capped stroke whatever pen width is chosen.
		private void noteHighLtSelected() {
			setBtnsDefaultBg();
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.SQUARE, 20.0F);
			mNoteView.mNoteStyle = 1;
			mNoteHighLtBtn.setSelected(true);
			SaveConfig("noteStyle", 1);
		}

		// Does not call paintChooser, so the paint keeps whatever style the previous tool set.
		private void noteTagSelected() {
			setBtnsDefaultBg();
			mNoteView.mNoteStyle = 2;
			mNoteTagBtn.setSelected(true);
			SaveConfig("noteStyle", 2);
		}

		private void noteLinkSelected() {
			setBtnsDefaultBg();
			mNoteView.paintChooser(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
			mNoteView.mNoteStyle = 6;
			mNoteLinkBtn.setSelected(true);
			SaveConfig("noteStyle", 6);
		}

		// The only tool whose paint fills rather than strokes.
		private void noteRectSelected() {
			setBtnsDefaultBg();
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

		// Builds a new color popup on every press, anchored at the pressed button and styled for
		// the current day or night mode.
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

		// Rebuilds the size list on each press, with one map per lineSizes entry under the key
		// lineSize, so the adapter lists 2, 5 and 10.
		private void showNoteLineSizePopup(View v) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(Res.getResourceId(mContext, "layout", "note_line_size_dlg"), null);
			lineSizeList = new ArrayList<Map<String, Object>>();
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

		// Applies a saved color without writing it back, unlike noteColorBluSelected.
		private void setNoteColorSelected(int color) {
			mNoteView.mColorStyle = color;
			mNoteView.mPaint.setColor(color);
		}

		private void noteColorBluSelected() {
			mNoteView.mColorStyle = NoteView.BLU;
			mNoteView.mPaint.setColor(NoteView.BLU);
			SaveConfig("noteColor", NoteView.BLU);

		}

		// The middle entry of lineSizes, which is 5, saved as the default width.
		private void noteDefaultLineSize() {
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

		// Clears the selected state of all six tool buttons, so only the one chosen afterwards
		// appears selected.
		private void setBtnsDefaultBg() {
			mNoteLineBtn.setSelected(false);
			mNoteHighLtBtn.setSelected(false);
			mNoteRectBtn.setSelected(false);
			mNoteTagBtn.setSelected(false);
			mNoteLiberalBtn.setSelected(false);
			mNoteLinkBtn.setSelected(false);
		}
	};

	/**
	 * Lets ReaderViewEx open the same go-to-page dialog as the menu.
	 */
	private ReaderViewEx.OnGoToPageListener gotoPageListener = new ReaderViewEx.OnGoToPageListener() {

		public void showGotoPageDialog() {
			showGotoPageDlg();
		}

	};

	/** 页码输入校验，超出范围时删除刚输入的字符 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// Cursor range, captured before any deletion.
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
			// Acts only when the typed number leaves 1..mTotalPage. For example, with mTotalPage
			// 300, typing a fourth digit after 300 gives editStart 4, so s.delete(3, 4) drops that
			// digit again and a toast appears.
			if (s != null) {
				editStart = inputPageNo.getSelectionStart();
				editEnd = inputPageNo.getSelectionEnd();
				String tempValue = s.toString().trim();
				if (tempValue != null && tempValue.length() > 0) {
					int pageNo;
					try {
						// Text that is not a whole int, such as a number too long for an int, only
						// gets a toast.
						pageNo = Integer.parseInt(tempValue);
					} catch (NumberFormatException e) {
						Toast.makeText(ReaderEx4Phone.this,
								getString(Res.getResourceId(mContext, "string", "input_page_no_error")),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// editStart > 1 keeps the first typed character, so a single 0 stays in the
					// box and is rejected later by the OK button.
					if ((pageNo > mTotalPage || pageNo <= 0) && editStart > 1 && editEnd >= editStart) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						inputPageNo.setText(s);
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

	// 缓存配置
	private static final String CFG_ORIENTATION = "orientation";
	/**
	 * Keys in ss_Config. ReadMode holds the portrait page mode, ReadModeLan the landscape one and
	 * ReadModeEp the one for EPUB and TXT. onPageModeChange writes the same strings as literals,
	 * so both places must stay equal.
	 */
	private static final String CFG_READMODE = "ReadMode";
	private static final String CFG_READMODE_EP = "ReadModeEp";
	private static final String CFG_READMODE_LAN = "ReadModeLan";
	private static final String CFG_SCREEN_CLOSE_MODE = "ScreenCloseMode";
	private static final String CFG_READ_MODE = "ReadModeDayNight";// 阅读器日/夜间模式切换

	/**
	 * Order matters here. initConfig fixes mState and the orientation before injectViews chooses
	 * view ids by mState. initMember creates bmManager before any provider uses it, initmBookType
	 * runs before injectViews picks the category button, and getBookInfo runs last because it
	 * needs every view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(Res.getResourceId(this, "layout", "readerex_phone"));
		mContext = this;
		// Measured first, because the static size feeds the bitmap providers, ReaderViewEx and the
		// EPUB output size.
		setScreenWidthAndHeightValue();
		initConfig();

		mScreenParam = new ScreenParam(this);
		epubMarginParam = mScreenParam.getEpubMrginParam();
		
		
		initMember(); 
		initmBookType();
		injectViews();
		// The top tool bar's tag must be set in the layout, and a non-empty tag must be an integer
		// or Integer.valueOf throws.
		String type = toolBarTop.getTag().toString();
		if(!TextUtils.isEmpty(type)){
			mScreenType = Integer.valueOf(type);
		}

		// Curl mode builds its own bitmap provider. The other modes bind the zoom buttons, and
		// EPUB and TXT books still get a BitmapProvider sized to the screen minus one pixel.
		if (mState == 1) {
			initCurlMember();
		} else {
			mZoomInBtn.setOnClickListener(mZoomIn);
			mZoomOutBtn.setOnClickListener(mZoomOut);

			if(mBookType == 101 || mBookType == 102){
				mBitmapProvider = new BitmapProvider(this);
				mBitmapProvider.setActionListener(this);
				mBitmapProvider.setBitmapManager(bmManager);
				mBitmapProvider.setScreenSize(screenWidth-1, screenHeight-1);

				setBookSideBitmap(mReadMode);
			}
		}
		initSetPar();
		initListener();
		setReadViewVisibility();
		// A missing Alpha preference gives 0.
		mAlpha = getConfig("Alpha");
		lightnessView.getBackground().setAlpha(mAlpha);
		getBookInfo();
	}

	/** 设置屏幕宽高值 */
	private void setScreenWidthAndHeightValue() {
		// The metrics follow the current rotation, so width is larger than height in landscape;
		// getCurrentOrientation relies on that.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		screenWidth = metric.widthPixels; // 宽度（PX）
		screenHeight = metric.heightPixels; // 高度（PX）
	}

	/** 设置阅读视图visibility */
	private void setReadViewVisibility() {
		// ReaderViewEx serves modes 0 and 2. Curl mode shows CurlView and removes ReaderViewEx
		// from the layout with GONE.
		if (mState == 0 || mState == 2) {
			mReaderViewEx.setVisibility(View.VISIBLE);
		} else if (mState == 1) {
			mCurlView.setVisibility(View.VISIBLE);
			mReaderViewEx.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after injectViews and initMember, since it needs both the views and mClickedListener.
	 */
	private void initListener() {
		mReaderViewEx.setActionListener(this);
		mReaderViewEx.setGoToPageListener(gotoPageListener);

		mNoteActvBtn.setOnClickListener(mNoteListener);
		mNoteCloseBtn.setOnClickListener(mNoteListener);
		mNoteLineBtn.setOnClickListener(mNoteListener);
		mNoteHighLtBtn.setOnClickListener(mNoteListener);
		mNoteRectBtn.setOnClickListener(mNoteListener);
		mNoteTagBtn.setOnClickListener(mNoteListener);
		mNoteLiberalBtn.setOnClickListener(mNoteListener);
		mNoteUndoBtn.setOnClickListener(mNoteListener);
		mNoteLinkBtn.setOnClickListener(mNoteListener);

		// Both seek bars report to this activity, and onTouch returns false so they still handle
		// their own touches.
		this.seekBarEp.setOnSeekBarChangeListener(this);
		this.seekBarEp.setOnTouchListener(this);
		this.seekBarEpNight.setOnSeekBarChangeListener(this);
		this.seekBarEpNight.setOnTouchListener(this);

		this.bookmarksButton.setOnClickListener(this.mClickedListener);
		this.categoryButton.setOnClickListener(this.mClickedListener);
		this.readPageTip.setOnClickListener(this.mClickedListener);
		this.ibtnReadBack.setOnClickListener(this.mClickedListener);
		this.ibtnGotoPage.setOnClickListener(this.mClickedListener);
		this.ibtnReadLightness.setOnClickListener(this.mClickedListener);
		this.ibtnReadPdfSettings.setOnClickListener(this.mClickedListener);
		this.ibtnChangeOrientation.setOnClickListener(this.mClickedListener);
	}

	/**
	 * Connects the note views with their containers, the PDF tag editor and the shared bitmap
	 * manager. It must run after injectViews has found them.
	 */
	private void initSetPar() {
		mNoteView.setScreenProvider(this);
		mNotePopViewContainer.setmNoteView(mNoteView);
		mNoteView.setNoteContainer(mNoteContainer);
		mNoteView.setNotePopViewContainer(mNotePopViewContainer);
		mNoteContainer.mToolBarBottom = toolBarBottom;

		mTagEditorPdf.setPdfNoteView(mPdfNoteView);
		mPdfNoteView.setBitmapManager(bmManager);
		mPdfNoteView.setTagEditor(mTagEditorPdf);
		mPdfNoteView.setNotePopViewContainer(mNotePopViewContainer);

		mPdfNoteView.setScreenProvider(this);

		// The EPUB note view learns the page mode and the full screen size.
		mNoteViewEp.setReadModel(mState); // 阅读模式（单页、双页）
		mNoteViewEp.setScreenSize(screenWidth, screenHeight);
		mNoteViewEp.setActionListener(this);
		mNoteView.setmNoteHandler(noteHandler);
		mNoteContainer.setmNoteView(mNoteView);

		if (mBookType == 101 || mBookType == 102) {
			this.mReaderViewEx.setBackgroundColor(Color.argb(255, 255, 255, 255));
		}

		// ReaderViewEx gets the same BitmapManager as the bitmap provider and the PDF note view.
		bmManager.updateScreenInfo(screenWidth, screenHeight);
		mReaderViewEx.setBitmapManager(bmManager);
		mReaderViewEx.setScreenWH(screenWidth, screenHeight);

		this.mReadSettingsBtn.setOnClickListener(mReadSettingsClickListener);
		// Applies the saved day or night mode, where 1 is night.
		if (this.mReadMode == 1) {
			this.changeToNight();
		} else
			this.changeToNormal();
	}

	/**
	 * Chooses the orientation and mState before any view exists. EPUB, TXT and type-5 books from
	 * the bookInfo extra use ReadModeEp (default 0) and stay portrait. Other books read the
	 * orientation key (default portrait), then ReadModeLan (default 2) in landscape or ReadMode
	 * (default 0) in portrait. getConfigOfKey returns -1 for a missing key, which triggers these
	 * defaults; a saved landscape orientation with no ReadModeLan gives mState 2.
	 */
	private void initConfig() {
		{
			try {
				c = this.getContentResolver();
				// If the setting cannot be found, oldScreenTimeout stays -1, which disables every
				// later timeout write.
				oldScreenTimeout = Settings.System.getInt(c, Settings.System.SCREEN_OFF_TIMEOUT);
			} catch (Settings.SettingNotFoundException e) {
				Log.d(TAG, "Error getting old screen timeout");
			}
		}

		// Both values default to 0: the screen timeout is left alone and day mode is used.
		mScreenCloseMode = getConfig(CFG_SCREEN_CLOSE_MODE);

		mReadMode = getConfig(CFG_READ_MODE);

		Intent intentParent = getIntent();
		Book bookInfo = (Book) intentParent.getSerializableExtra("bookInfo");

		if (bookInfo != null && (bookInfo.bookType == 1 || bookInfo.bookType == 4 || bookInfo.bookType == 5)) {
			this.mState = getConfigOfKey(CFG_READMODE_EP);
			if (mState == -1) {
				mState = 0;
			}
			if (mState == 1) {
				this.mDrawToolbarInPage = true;
			}
			this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {			
			orientation = getConfigOfKey(CFG_ORIENTATION); // 读取横竖屏缓存，预设为竖屏状态
			// 横竖屏幕切换
			if (orientation == -1) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mState = getConfigOfKey(CFG_READMODE_LAN); // 横竖屏不同方式
				if (mState == -1) {
					mState = 2;
				}
			} else {
				mState = getConfigOfKey(CFG_READMODE); // 横竖屏不同方式
				if (mState == -1) {
					mState = 0;
				}
			}
		}
		setRequestedOrientation(orientation);

		String action = intentParent.getAction();

		// A file opened from outside through ACTION_VIEW gets the EPUB page mode when its path
		// ends in .epub or .txt, but keeps the orientation already chosen from the orientation
		// key.
		if (Intent.ACTION_VIEW.equals(action)) {
			String bookPath = Uri.decode(intentParent.getDataString());
			if (bookPath.endsWith(".epub") || bookPath.endsWith(".txt")) {
				this.mState = getConfigOfKey(CFG_READMODE_EP);
				if (mState == -1) {
					mState = 0;
				}
			}
		}
	}

	/**
	 * 初始化Curl相关的成员
	 * 
	 */
	private void initCurlMember() {
		// Sets up curl mode. It creates the input processor and a bitmap provider that draws from
		// the shared bmManager, with pages one pixel smaller than the screen (half width in
		// two-page mode).
		if (this.showTwoPages) {
			this.mCurlView = (CurlView) findViewById(Res.getResourceId(mContext, "id", "curl2"));
		} else {
			this.mCurlView = (CurlView) findViewById(Res.getResourceId(mContext, "id", "curl"));
		}

		this.mInputProcessorCurl = new GridInputProcessorCurl(this, this.mCurlView);

		this.mInputProcessorCurl.setActionListener(this);
		this.mInputProcessorCurl.setNoteView(this.mNoteViewEp);
		this.mInputProcessorCurl.setFromType(0);

		if (this.showTwoPages) {
			this.mBitmapProvider = new BitmapProvider2(this);
		} else
			this.mBitmapProvider = new BitmapProvider(this);

		this.mBitmapProvider.setActionListener(this);
		this.mBitmapProvider.setBitmapManager(this.bmManager);

		if (this.showTwoPages) {
			// 双页显示时左右各占屏幕宽度的一半
			this.mBitmapProvider.setScreenSize(screenWidth / 2 - 1, screenHeight - 1);
		} else {
			this.mBitmapProvider.setScreenSize(screenWidth - 1, screenHeight - 1);
		}

		// The provider supplies page bitmaps to CurlView. SizeChangedObserver fixes the view mode
		// and the EPUB output size once the view has a size.
		this.mCurlView.setBitmapProvider(mBitmapProvider);

		this.mCurlView.setSizeChangedObserver(new SizeChangedObserver());

		// The last page cannot be curled forward.
		this.mCurlView.setAllowLastPageCurl(false);

		this.mCurlView.setBackgroundColor(Color.WHITE);

		// Night mode draws blank pages in near-black instead of white.
		if (this.mReadMode == 1) {
			this.mCurlView.setBlankPageColor(Color.argb(255, 16, 16, 16));
		}

		this.setBookSideBitmap(this.mReadMode);

		// The EPUB note view reads page text and notes from the same provider.
		this.mNoteViewEp.setNoteProvider(mBitmapProvider);
	}

	/**
	 * Large screens get four book-edge bitmaps decoded from drawables; smaller screens clear all
	 * four.
	 */
	private void setBookSideBitmap(int mode) {
		if (this.mScreenParam.isLargeInche()) {
			this.mBitmapProvider.setBackgroundRight(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_right")));
			this.mBitmapProvider.setBackgroundTop(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_top")));
			this.mBitmapProvider.setBackgroundBottom(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_bottom")));
			this.mBitmapProvider.setBackgroundLeft(this.getResourcesBmp(Res.getResourceId(mContext, "drawable", "whiteskin_bookbg_left")));
		} else {
			this.mBitmapProvider.setBackgroundLeft(null);
			this.mBitmapProvider.setBackgroundRight(null);
			this.mBitmapProvider.setBackgroundTop(null);
			this.mBitmapProvider.setBackgroundBottom(null);
		}
	}

	/**
	 * EPUB and TXT books hide the bottom tool buttons and the note and zoom buttons, then style
	 * the bar for day or night. Other books hide the EPUB seek bars and show the orientation icon
	 * matching the current orientation.
	 */
	private void initViewButton() {
		if ((this.mBookType == 101 || this.mBookType == 102)) {

			this.bookmarksButton.setVisibility(View.VISIBLE);
			this.vReadBottomToolBtns.setVisibility(View.GONE);
			this.mNoteActvBtn.setVisibility(View.GONE);
			this.mZoomInBtn.setVisibility(View.GONE);
			this.mZoomOutBtn.setVisibility(View.GONE);
			// For EPUB and TXT, only curl mode keeps the page tip.
			if (this.mState != 1) {
				this.readPageTip.setVisibility(View.GONE);
			}
			this.mReadSettingsBtn.setVisibility(View.VISIBLE);
			this.setBottomBarStyle(this.mReadMode);

		} else {
			this.bookmarksButton.setVisibility(View.VISIBLE);
			this.mNoteActvBtn.setVisibility(View.VISIBLE);
			this.seekBarEp.setVisibility(View.GONE);
			this.seekBarEpNight.setVisibility(View.GONE);

			if (this.mState == 1) {
				this.mZoomInBtn.setVisibility(View.GONE);
				this.mZoomOutBtn.setVisibility(View.GONE);
			}
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				ibtnChangeOrientation.setImageResource(Res.getResourceId(mContext, "drawable", "pdf_orientation_vertical"));

			} else {
				ibtnChangeOrientation.setImageResource(Res.getResourceId(mContext, "drawable", "pdf_orientation_horizontal"));

			}
		}
	}

	/**
	 * Sets day (0) or night (1) images and sizes for the EPUB top buttons. In curl mode the
	 * buttons also move inside the book edge: with a bitmap right margin of 20 and an EPUB right
	 * margin of 10, the bookmark button's right margin is 20 + 10 - 14 = 16. Small screens shift
	 * the category button 13 pixels further right through left_Margin = -13.
	 */
	private void setTopButtonMargins(int style) {
		if (this.mBookType == 101 || this.mBookType == 102) {
			if (style == 0) {
				this.toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_top_background"));

				this.bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_normal"));
				this.mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
				this.categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));

			} else if (style == 1) {
				this.toolBarTop.setBackgroundResource(Res.getResourceId(mContext, "drawable", "epub_top_background_night"));

				this.bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_night"));
				this.mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
				this.categoryButton.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
			}
			this.setTopButtonLayout();

			if (this.mState == 1) {

				int left_Margin; // 小屏幕时目录按钮的左边距修正
				if (!this.mScreenParam.isLargeInche()) {
					left_Margin = -13;
				} else {
					left_Margin = 0;
				}
				((ViewGroup.MarginLayoutParams) bookmarksButton.getLayoutParams()).rightMargin = this.mBitmapProvider.getBmpMarginRight()
						+ epubMarginParam.right - 14;
				((ViewGroup.MarginLayoutParams) bookmarksButton.getLayoutParams()).leftMargin = 5;

				if (this.mState == 1 && this.mScreenParam.isLargeInche()) {

					((ViewGroup.MarginLayoutParams) categoryButton.getLayoutParams()).topMargin = DisplayUtil.dp2px(this, 5.0F);
				}

				((ViewGroup.MarginLayoutParams) categoryButton.getLayoutParams()).leftMargin = this.mBitmapProvider.getBmpMarginRight()
						+ epubMarginParam.left - 14 - left_Margin;
			}

		}
	}

	/**
	 * Fixed tap areas: 40 x 36 dp for the bookmark and settings buttons and 40 x 30 dp for the
	 * category button, with images scaled to fit inside.
	 */
	private void setTopButtonLayout() {
		ViewGroup.LayoutParams params = this.bookmarksButton.getLayoutParams();
		params.height = DisplayUtil.dp2px(this, 36.0F);
		params.width = DisplayUtil.dp2px(this, 40.0F);
		this.bookmarksButton.setLayoutParams(params);
		this.bookmarksButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		params = this.mReadSettingsBtn.getLayoutParams();
		params.height = DisplayUtil.dp2px(this, 36.0F);
		params.width = DisplayUtil.dp2px(this, 40.0F);
		this.mReadSettingsBtn.setLayoutParams(params);
		this.mReadSettingsBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		params = this.categoryButton.getLayoutParams();
		params.height = DisplayUtil.dp2px(this, 30.0F);
		params.width = DisplayUtil.dp2px(this, 40.0F);
		this.categoryButton.setLayoutParams(params);
		this.categoryButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	/**
	 * Also restyles the top buttons. The seek bars get equal left and right margins: the EPUB
	 * right margin converted from dp, plus the bitmap edge margin in curl mode. Both bars are
	 * given the same LayoutParams object.
	 */
	private void setBottomBarStyle(int style) {
		this.setTopButtonMargins(style);

		if (this.toolBarBottom_bg != null) {
			this.toolBarBottom_bg.setBackgroundResource(0);
		}
		ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) seekBarEp.getLayoutParams();
		int marginR;

		if (this.mState != 1) {
			marginR = DisplayUtil.dp2px(this, this.epubMarginParam.right);
		} else {
			marginR = this.mBitmapProvider.getBmpMarginRight()+ DisplayUtil.dp2px(this, this.epubMarginParam.right);
		}

		mp.rightMargin = marginR;
		mp.leftMargin = marginR;

		seekBarEp.setLayoutParams(mp);
		seekBarEpNight.setLayoutParams(mp);

	}

	/**
	 * Only for EPUB and TXT: style 0 shows the day bar and style 1 the night bar.
	 */
	private void setSeekBarVisble(int style) {
		if (this.mBookType == 101 || this.mBookType == 102) {
			if (style == 0) {
				seekBarEp.setVisibility(View.VISIBLE);
				seekBarEpNight.setVisibility(View.GONE);
			} else if (style == 1) {
				seekBarEp.setVisibility(View.GONE);
				seekBarEpNight.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 尺寸变化时按单页/双页设置CurlView的显示模式、边距和输出尺寸
	 *
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {

		/**
		 * Called with the curl view's new size. Both branches set near-zero margins, and the final
		 * setEpubOutputSize(w, h) runs after either branch, so that call decides the size the
		 * parser gets.
		 */
		@Override
		public void onSizeChanged(int w, int h) {
			if (showTwoPages) {
				mCurlView.setViewMode(2);
				mCurlView.setMargins(0.00001f, 0.00001f, 0.00001f, 0.00001f);
				ReaderEx4Phone.this.setEpubOutputSize(w / 2, h);
			} else {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(0.00001f, 0.00001f, 0.00001f, 0.00001f);
				ReaderEx4Phone.this.setEpubOutputSize(w, h);

			}
			ReaderEx4Phone.this.setEpubOutputSize(w, h);
		}
	}

    /**
     * Mode 2 uses reader_ex_verslip_view and the other modes reader_ex_multi_view. Every view is
     * looked up by resource name through Res.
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

        // Book types 101 and 5 use the second category button, hide the back button, and center
        // the title between 60 dp and 120 dp margins.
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
     * Skipped once mPageModeChanged is set. rebuildReaderExActivity has already released the
     * provider before finishing, and closeBookOnCurl in onDestroy must not release it a second
     * time.
     */
    private void destroyBitmapProvider() {
        if (mState == 1 && !mPageModeChanged) {
            mBitmapProvider.onDestroy();
        }
    }

    /**
     * The EPUB parser is closed under the same rule, and only for EPUB and TXT books.
     */
    private void closeEpubParser() {
        if (mBookType == 101 || mBookType == 102) {
            if (epubParser != null && !mPageModeChanged) {
                epubParser.closeBook();
            }
        }
    }

    /**
     * Cleans up in a fixed order: optional file deletion, the PDF engine, the note save or curl
     * teardown, then views and caches, and finally the note upload.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除文件
        if (mReadType == 0 && getIntent().getBooleanExtra("deleteAfterRead", false)) {
            // deleteAfterRead removes the local file only when the requested orientation matches
            // the one implied by the measured screen size. After changeOrientation flips the
            // orientation the two differ, so the file survives that teardown.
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

        // Books other than EPUB and TXT that have a note parser save their notes asynchronously.
        // Everything else goes through closeBookOnCurl, which also resets mPageModeChanged.
        if (mNoteXmlParser != null && mBookType != 101 && mBookType != 102) {
            mNoteXmlParser.asychronousSave();
        } else {
            closeBookOnCurl();
        }

        // ReaderViewEx modes drop their child views, while curl mode clears the provider's page
        // cache.
        if (mState == 0 || mState == 2) {
            mReaderViewEx.removeAllChildrenView();
        } else {
            mBitmapProvider.clearAllCache();
        }
        if (mReaderViewEx != null) {
            mReaderViewEx.removeAllViews();
            mReaderViewEx.cancelLoad();
            mReaderViewEx = null;
        }
        // Op 2 asks CloudService to upload notes and bookmarks; unchanged note files are flagged
        // by comparing the stored digests.
        cloudUserData(2);
    }

    /* 设置默认书签，返回页码 */
    private PageInfo setDefaultBookmark() {
        // Reads the current page from whichever view is active and returns it. It is saved as the
        // default bookmark only with an ssId and while no page-mode rebuild is under way. EPUB and
        // TXT also store the font size, the font path and the first word's record, which
        // getDefaultBookmark later passes back as a BookPagesInfo, and write fontSize to
        // ss_Config.
        PageInfo pi = null;
        if (mState == 0 || mState == 2) {
            pi = mReaderViewEx.getCurPageInfo();
        } else if (mState == 1) {
            pi = mBitmapProvider.getCurPageInfo();
        }
        if (ssId != null && !mPageModeChanged) {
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
     * Shared teardown for the curl provider and the EPUB parser, after which the rebuild flag is
     * cleared.
     */
    private void closeBookOnCurl() {
        destroyBitmapProvider();
        closeEpubParser();
        mPageModeChanged = false;
    }

    /**
     * Writes back the starting screen timeout and drops pending handler messages. Once a book has
     * loaded, it also saves the default bookmark, the recent-read entry, and the book's last page
     * and page count.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (oldScreenTimeout > 0) {
            if (!Settings.System.putInt(c,
                    Settings.System.SCREEN_OFF_TIMEOUT, oldScreenTimeout)) {
                Log.d("ReaderEx4Phone", "Error reseting screen timeout");
            }
        }
        StatWrapper.onPause(this);
        bookLoadStateHandler.removeCallbacksAndMessages(null);//清空消息队列
        mPause = true;
        if (mLoaded) {
            PageInfo pi = setDefaultBookmark();//同步本地书签
            Bundle data = getIntent().getExtras();
            if (data != null) {
                int fromType = getIntent().getExtras().getInt("fromType", 0);
                if (!fromOut) {
                    // Online books (fromType 1), fromPic books (fromType 3) and books from the
                    // in-library shell are not added to the recent list.
                    if (fromType != 3 && fromType != 1) {
                        setRecentRead(pi);
                    }
                }

                // The stored book record keeps the last page as startPage and the page count as
                // pageNum.
                Book book = bookDao.get(Book.toSsid(ssId), SqliteBookDao.BOOK_INFO_MAPPER);
                if (book != null) {
                    Log.i("ReaderEx4Phone","startPage="+pi.pageNo);
                    Log.i("ReaderEx4Phone","mTotalPage="+mTotalPage);
                    book.startPage = pi.pageNo;// 上一次的阅读页
                    book.pageNum = mTotalPage; // 书的总页数
                    bookDao.update(book);
                }
            }
        }

        // Pairs with the registration in onResume: every pause removes the receiver that the
        // previous resume registered.
        unregisterReceiver(rnfReceiver);
    }

    /**
     * Applies the chosen screen-off timeout in milliseconds: mode 1 is 300000 (5 minutes), 2 is
     * 600000 (10 minutes), 3 is 1800000 (30 minutes) and 100 writes -1. Mode 0 leaves the system
     * value alone, and nothing is written when the starting timeout could not be read.
     */
    @Override
    protected void onResume() {
        super.onResume();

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
            if (oldScreenTimeout > 0) {
                if (!Settings.System.putInt(c,
                        Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout)) {
                    Log.d("ReaderEx4Phone", "Error reseting screen timeout");
                }
            }
        }

        StatWrapper.onResume(this);

        // A new, non-exported receiver for CLOUD_NOTIFY broadcasts is registered on every resume.
        rnfReceiver = new CloudNotifyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOUD_NOTIFY");
        registerReceiver(rnfReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        // VIEW_LOADING_BAR with arg1 4 carries the loading indicator state, matching
        // sendMessageLoading.
        sendMessageLoading(4);
    }

    /**
     * The HTTP client provider is bridged to this activity while it is started; download threads
     * wait in checksClient until it is ready.
     */
    @Override
    protected void onStart() {
        super.onStart();
        httpClientProvider.bridge(this);
        mStop = false;
        mPause = false;
    }

    /**
     * mStop makes loadBookFirst and VIEW_ON_DRAW do nothing once the activity is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        httpClientProvider.destroy();
        mStop = true;
    }

    /**
     * Redraws run on the handler's thread through VIEW_ON_DRAW.
     */
    private void sendOnDrawMessage() {
        bookLoadStateHandler.obtainMessage(BookLoadStateHandler.VIEW_ON_DRAW).sendToTarget();
    }

    private Bitmap getResourcesBmp(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /* 通知加载进度框的显示状态 */
    private void sendMessageLoading(int visible) {
        // viewLoadingBar shows the bar for 0 and hides it for any other value, so onResume's 4
        // hides it.
        Message msg = bookLoadStateHandler.obtainMessage();
        msg.what = BookLoadStateHandler.VIEW_LOADING_BAR;
        msg.arg1 = visible;
        bookLoadStateHandler.sendMessage(msg);
    }

    /* 通过消息队列显示提示信息 */
    private void showHintMessage(String msgHint) {
        // Goes through the handler so that callers off the UI thread can raise a toast.
        Message msg = bookLoadStateHandler.obtainMessage();
        msg.what = BookLoadStateHandler.VIEW_ON_HINT;
        msg.obj = msgHint;
        bookLoadStateHandler.sendMessage(msg);
    }

    /**
     * Creates the PDF cache folder, default font paths, parsers and the shared BitmapManager, and
     * seeds the page-count maps. It runs before the book type is known.
     */
    private void initMember() {
        File pdfCacheFolder = new File(homeFolder, "pdf_cache");
        if (!pdfCacheFolder.exists()) {
            pdfCacheFolder.mkdirs();
        }
        mExtraPageType = 0;
        mExtraPageNo = 0;
        // Chinese and Latin text both default to the same font file under
        // homeFolder/resources/fonts.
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

        if (epubParser == null) {
            epubParser = EpubParser.getInstance(this);
        }
        bmManager = new BitmapManager(this);

        // A placeholder count of 50, kept until the open method sets the real page count.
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
        // -1 marks a type with no known pages; getPageType skips any value that is not above 0.
        for (int i = 1; i <= 9; i++) {
            pageInfo.put(i, -1);
        }
        startPage = 1;
        mTotalPage = 0;

        pdgInfo = new PdgInfo();
        // pdgInfo counts start at 0 so that getPdgInfo can add one per file found.
        for (int i = 1; i <= 9; i++) {
            pdgInfo.pageInfo.put(i, 0);
        }
    }

    /**
     * Restores the starting page and starts the catalog download. For EPUB and TXT, openEpub calls
     * it before parsing, so bmManager.getCount() may still be the placeholder; other books reach
     * it through LOAD_BOOK_FIRST after getBookInfo.
     */
    private void loadBookFirst() {
        int totalPage = bmManager.getCount();
        if (mBookType == 101 || mBookType == 102) {
            seekBarEp.setMax(totalPage - startPage);
            setSeekBar(6, 1, totalPage);
        }

        // Nothing is restored after onStop, and mLoaded stays false, so onPause writes no
        // bookmark.
        if (!mStop) {
            getDefaultBookmark();//获取当前书签
            downloadCat();//获取书籍目录
            mLoaded = true;
        }
    }

    /* 从标签文件重新加载文档 */
    private void reloadNoteFile(String notePath) {
        // Replaces the note parser with one that reads notePath and hands it to the container, the
        // note list popup and the list manager, then forces the container to reload. Used to
        // switch between own, shared and cloud-updated note files.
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
        mNoteContainer.setIsLoaded(false);
        mNoteContainer.reLoad();
    }

    /* 从PDF标签文件重新加载文档 */
    private void reloadPdfNoteFile(String notePath) {
        // Does the same for the PDF text notes, then redraws the notes of the current page.
        mPdfNoteXmlParser = new NoteXmlParserPdf(this, mPdfNoteView, ssId);
        mPdfNoteXmlParser.setHomeFolder(homeFolder);
        mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
        mPdfNoteView.setNoteXmlParser(mPdfNoteXmlParser);
        mPdfNoteXmlParser.loadDom(notePath);
        if (mNoteListPopupWindow != null) {
            mNoteListPopupWindow.setPdfNoteXmlParser(mPdfNoteXmlParser);
        }
        PageInfo pi;
        if (mState == 1) {
            pi = mBitmapProvider.getCurPageInfo();
        } else {
            pi = mReaderViewEx.getCurPageInfo();
        }
        mPdfNoteView.update(pi.pageType, pi.pageNo);
        mPdfNoteView.updateScreen();
    }

	/**
	 * Opens a PDF file through MuPDF. The title falls back to the file name after the last slash.
	 * bmManager gets the path and parsers first, and mupdf then sets book type 100, the count and
	 * the core. A file that does not exist leaves all of this unset.
	 */
	private void openPdf(String bookPath, String bookTitle) {
		StatWrapper.onReadPdf(this);
		File bookFile = new File(bookPath);
		if (bookFile.exists()) {
			int tPages[] = new int[1];
			tPages[0] = 0;
			int tPage[] = new int[1];
			tPage[0] = 0;
			if (textBookName != null) {
				if (bookTitle != null) {
					textBookName.setText(bookTitle);
				} else {
					textBookName.setText(bookPath.substring(bookPath
							.lastIndexOf("/") + 1));
				}
			}
			bmManager.setBookKey("");
			bmManager.setFilePath(bookPath);
			bmManager.setParser(parser);
			bmManager.setPdfParser(pdfparser);
			if (mState == 1) {
				mBitmapProvider.setReadType(mReadType);
				mBitmapProvider.setBookType(mBookType);
			}
			bmManager.setReadType(mReadType);
			bmManager.setBookType(mBookType);
			bmManager.setHomeFolder(homeFolder);

			mupdf(bookPath);
		}
	}

	/**
	 * Failures while opening or counting are only printed, leaving mTotalPage and the count as
	 * they were.
	 */
	private void mupdf(String bookPath) {
		mBookPath = bookPath;
		mBookType = 100;
		try {
			if (mupdfCore == null) {
				mupdfCore = new MuPDFCore(bookPath);
			}
			MuPDFCore.setFontFilePath(mFontFilePath);
			mTotalPage = mupdfCore.countPages();
			bmManager.setCount(mTotalPage);
			bmManager.setMupdfCore(mupdfCore);
			bmManager.setBookType(mBookType);
			if (mState == 1) {
				mBitmapProvider.setBookType(mBookType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens pdz files of type 4. The certificate from getCertEx must parse and check out with a
	 * book key; the file is then decrypted to pdf_cache/<name>.pdf and opened as a PDF. Any failed
	 * step returns quietly without opening anything.
	 */
	private void openPdzCommon(String bookPath) {
		BookCertInfo ci = parser.getCertEx(bookPath, "1", "5110309462", "1",
				"1", "com/elnoren/reader/document/BookCertInfo");
		CheckBookCert cbc = new CheckBookCert();
		if (cbc.parseParam(ci)) {
			if (cbc.parseCert(ci) == 0) {
				String bookKey = cbc.getBookKey();
				if (bookKey != null) {
					getMetaData(bookPath);
					File pdzFile = new File(bookPath);
					String inFileName = pdzFile.getName();
					String pdfFile = pdfCacheFile + "/" + inFileName + ".pdf";
					parser.getOutputFileEx(bookPath, pdfFile, bookKey);
					openPdf(pdfFile, null);
				}
			}
		}
	}

	/**
	 * Opens a pdz file. A file that does not exist closes the reader with a toast. Type 4 goes
	 * through openPdzCommon; other types need a book key from checkBookCert and take the title and
	 * page count from the metadata.
	 */
	private void openPdz(String bookPath) {
		StatWrapper.onReadPdg(this);
		File pdzFile = new File(bookPath);
		if (!pdzFile.exists()) {
			Toast.makeText(this, getString(Res.getResourceId(mContext, "string",
                    "file_not_exists")), Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			workSpace = pdzFile.getParent();
		}

		mBookType = parser.getBookType(bookPath);
		if (mBookType == 4) {
			openPdzCommon(bookPath);
		} else {
			boolean result = checkBookCert(bookPath);
			if (!result) {
				Toast.makeText(this, getString(Res.getResourceId(mContext, "string",
						"open_book_error")), Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}

			getMetaData();

			// Without metadata, or with 0 pages, bmManager gets no path or count for this book.
			if (this.metaData != null && this.metaData.getPageNum() > 0) {
				mTotalPage = this.metaData.getPageNum();
				if (textBookName != null) {
					textBookName.setText(this.metaData.title);
					bmManager.setBookName(this.metaData.title);
				}
				bmManager.setFilePath(bookPath);
				bmManager.setCount(mTotalPage);
				bmManager.setParser(parser);
				bmManager.setPdfParser(pdfparser);
				bmManager.setBookKey(certData.getBookKey());
				if (mState == 1) {
					mBitmapProvider.setReadType(mReadType);
					mBitmapProvider.setBookType(mBookType);
				}
				bmManager.setReadType(mReadType);
				bmManager.setBookType(mBookType);
				bmManager.setHomeFolder(homeFolder);
			}
		}
	}

	/**
	 * Opens a folder of pdg page files. getPdgInfo sets the book type and page ranges. A bound
	 * book opens only when judgeUserBinding returns 1, and then the binding info, device id and
	 * full user name go to both parsers. Type 51 reads page counts from InfoRule.dat; type 50 uses
	 * the page-6 range, so pages 5 to 254 give startPage 5 and mTotalPage 250.
	 */
	private void openPdg(String bookPath) {
		StatWrapper.onReadPdg(this);
		workSpace = bookPath;
		getPdgInfo(bookPath);

		String userName = getUserName(bookPath);

		if (null != userName) {
			// Any other result returns before bmManager gets the path, possibly after
			// judgeUserBinding has started Login and finished this activity.
			int ret = judgeUserBinding(userName);
			if (ret != 1) {
				return;
			} else {
				bmManager.setBindingType(1);
				bmManager.setLibInfo(libIds, libBindingNums);

				String bindingInfo = getBindingInfo(userName);
				userName = UsersUtil.getUserNameAll(userName, uniqueId);

				parser.setBindingInfo(bindingInfo);
				parser.setDid(uniqueId);
				parser.setUserName(userName);

				pdfparser.setBindingInfo(bindingInfo);
				pdfparser.setDid(uniqueId);
				pdfparser.setUserName(userName);
			}
		}

		if (mBookType == 51) {
			bmManager.setInfoRule(infoRuleFile);
			getPageInfo();
		} else if (mBookType == 50) {
			startPage = pdgInfo.startPage;
			mTotalPage = pdgInfo.endPage - pdgInfo.startPage + 1;
		}
		bmManager.setFilePath(bookPath);
		bmManager.setCount(mTotalPage);
		bmManager.setParser(parser);
		bmManager.setPdfParser(pdfparser);
		if (mState == 1) {
			mBitmapProvider.setReadType(mReadType);
			mBitmapProvider.setBookType(mBookType);
		}
		bmManager.setReadType(mReadType);
		bmManager.setBookType(mBookType);
		bmManager.setHomeFolder(homeFolder);
	}

	private String getBindingInfo(String userName) {
		String bindingInfo = "";
		bindingInfo = UsersUtil.getBindingInfo(userName, uniqueId);
		return bindingInfo;
	}

	/**
	 * Picks one page file to read the binding from: for type 50, the name PdgNameUtil builds for
	 * page type 6 at the first page; for type 51, the name taken from InfoRule.dat. openPdg treats
	 * a non-null result of parser.getBindingInfo as the bound user's name.
	 */
	private String getUserName(String bookPath) {
		String pdgFile = null;
		String pdgName = null;

		if (mBookType == 50) {
			pdgName = PdgNameUtil.getPdgFileName(6,
					pdgInfo.startPage, 0);
		} else if (mBookType == 51) {
			pdgName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(),
					6, 1);
		}
		pdgFile = bookPath + "/" + pdgName;

		return parser.getBindingInfo(pdgFile);
	}

	/**
	 * Returns 1 when the user's library info exists and 0 otherwise. Without stored info it starts
	 * Login with this book's details and finishes the reader. With info, the XML list fills libIds
	 * and libBindingNums; a parse error is swallowed and 1 is still returned.
	 */
	private int judgeUserBinding(String userName) {
		String userLibInfo = "";
		int ret = 0;
		if (userName != null && userName.length() > 0) {
			userLibInfo = UsersUtil.getUserLibInfo(userName, uniqueId);
			if (userLibInfo == null) {
				Intent it = new Intent();
				it.setClass(this, Login.class);
				it.putExtra("loginType", 1);

				it.putExtra("userName", userName);
				it.putExtra("fromType", bookFromType);
				// Integer.parseInt throws on a non-numeric ssId. ssId is only set when the reader was
				// opened from a stored book or from the in-library shell; a null ssId is left out.
				if (ssId != null) {
					it.putExtra("ssid", Integer.parseInt(ssId));
				}
				startActivity(it);
				finish();

			} else {
				try {
					/* 建立SAXParserFactory对象 */
					SAXParserFactory spf = SAXParserFactory.newInstance();
					/* 从spf对象种获得SAXParser对象 */
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					UserLibInfoHandler uLibInfoHandler = new UserLibInfoHandler();
					xr.setContentHandler(uLibInfoHandler);
					xr.parse(new InputSource(new ByteArrayInputStream(
							userLibInfo.getBytes())));

					ArrayList<ULibInfo> libInfoList = new ArrayList<ULibInfo>();

					libInfoList = uLibInfoHandler.libInfoList;
					int size = libInfoList.size();
					libIds = new int[size];
					libBindingNums = new int[size];
					for (int i = 0; i < size; i++) {
						ULibInfo libInfo = libInfoList.get(i);
						libIds[i] = libInfo.id;
						libBindingNums[i] = libInfo.bindnum;
					}
				} catch (Exception except) {
				}
				ret = 1;
			}
		}
		return ret;
	}

	/**
	 * Accepts file names ending in .pdg, in any letter case.
	 */
	class PdgFilter implements FilenameFilter {
		public boolean isPdg(String name) {

			String temp = name.toLowerCase();
			return (temp.endsWith(".pdg"));
		}

		public boolean accept(File dir, String name) {

			return isPdg(name);
		}
	}

	// 获取pdg文件加中有效页段信息
	private void getPdgInfo(String pdgPath) {
		// Scans the pdg folder. For each file of page type 1..9 it adds one to pdgInfo.pageInfo
		// and tracks the smallest and largest page number of that type; type-6 files numbered 3, 4
		// and 7 give a count of 3, startPage 3 and endPage 7. The scan stops at the first file
		// whose name gives type 51, and that book then uses the folder's InfoRule.dat.
		File pdgFile = new File(pdgPath);
		File[] lists = pdgFile.listFiles(new PdgFilter());
		File file;
		String fileName;
		int i, pageType, pageNo, pages;
		int minNo, maxNo;
		HashMap<Integer, Integer> minPageNo = new HashMap<Integer, Integer>();
		HashMap<Integer, Integer> maxPageNo = new HashMap<Integer, Integer>();

		for (i = 0; i <= 9; i++) {
			minPageNo.put(i, 0);
			maxPageNo.put(i, 0);
		}

		for (i = 0; i < lists.length; i++) {
			file = lists[i];
			fileName = file.getName();
			// mBookType is taken from each file name in turn, so the file where the loop ends sets
			// it.
			mBookType = PdgNameUtil.getBookType(fileName);
			if (mBookType == 51) {
				break;
			}
			pageType = PdgNameUtil.getPdgFileType(fileName);
			pageNo = PdgNameUtil.getPdgFileNo(fileName);
			if (pageType > 0 && pageType <= 9) {
				pages = pdgInfo.pageInfo.get(pageType);
				pdgInfo.pageInfo.put(pageType, pages + 1);
				// A minimum of 0 means no page of that type has been seen yet, so the first page
				// number found for a type is always stored.
				minNo = minPageNo.get(pageType);
				if (minNo > pageNo) {
					minPageNo.put(pageType, pageNo);
				} else if (minNo == 0) {
					minPageNo.put(pageType, pageNo);
				}
				maxNo = maxPageNo.get(pageType);
				if (maxNo < pageNo) {
					maxPageNo.put(pageType, pageNo);
				}
			}
		}
		if (mBookType == 50) {
			pdgInfo.startPage = minPageNo.get(6);
			pdgInfo.endPage = maxPageNo.get(6);
		} else if (mBookType == 51) {
			String datFilePath = "InfoRule.dat";
			infoRuleFile = new File(pdgPath, datFilePath);
		}
	}

	/**
	 * Works out mBookType early, before any view exists, so injectViews can pick the right
	 * category button; getBookInfo decides again when it opens the book. A stored book that no
	 * longer exists finishes the activity.
	 */
	private void initmBookType() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// External files are typed by extension: .epub is 101, .txt is 102 and .pdzx is 5.
		if (Intent.ACTION_VIEW.equals(action)) {
			mReadType = 0;
			String bookPath;
			bookPath = Uri.decode(intent.getDataString());
			bookPath = bookPath.replaceAll("file://", "");

			if (bookPath.endsWith(".epub")) {
				mBookType = 101;
			} else if (bookPath.endsWith(".txt")) {
				mBookType = 102;
			} else if (bookPath.endsWith(".pdzx")) {
				mBookType = 5;
			}
		} else {
			// Stored book types 1 and 4 both map to 101 here.
			Bundle extra = getIntent().getExtras();
			int fromType = extra.getInt("fromType", 0);

			if (fromType == 2) {
				ssId = extra.getString("ssid");
				Book book = bookDao.get(Book.toSsid(ssId), SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				if (book == null) {
					ssId = null;
					finish();
					return;
				}
				if (book.bookType == 1 || book.bookType == 4) {
					mBookType = 101;
				} else if (book.bookType == 4) {
					mBookType = 102;
				}
			} else {
				ssId = extra.getString("ssid");
				Book book = bookDao.get(Book.toSsid(ssId), SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				if (book == null) {
					ssId = null;
					finish();
					return;
				}
				if (book.bookType == 1 || book.bookType == 4) {
					mBookType = 101;
				} else if (book.bookType == 4) {
					mBookType = 102;
				} else if (book.bookType == 5) {
					mBookType = 5;
				}
			}
		}
	}

	private void getBookInfo() {
		// Dispatches to an open method from the intent, then builds the page-type tables, note
		// parsers and mode styling that every book type needs. openBookNoteMd5 is cleared first,
		// so cloudUserData(1) and the note parsers record fresh digests.
		openBookNoteMd5 = "";
		// 是否第三方传来参数
		Intent intent = getIntent();
		String action = intent.getAction();
		extraUserName = intent.getStringExtra("extra_user_name");
		// Reading on behalf of another user closes UsersDbHelper and passes the extra user to
		// UsersUtil.
		if (extraUserName != null && extraUserName.length() > 0) {
			extraRead = true;
			UsersDbHelper.close();
		}

		// Page requested by the caller; 0 means none was requested.
		mExtraPageType = intent.getIntExtra("page_type", 0);
		mExtraPageNo = intent.getIntExtra("page_no", 0);

		UsersUtil.setExtraRead(extraRead);
		UsersUtil.setExtraUserName(extraUserName);
		extraCloudSvr = intent.getStringExtra("extra_cloud_svr");

		mNoteContainer.mHomeFolderPath = homeFolder.getAbsolutePath();

		// A file opened from outside is chosen by extension; anything not ending in .pdf, .epub,
		// .txt or .pdzx is opened as a pdz file.
		if (Intent.ACTION_VIEW.equals(action)) {
			mReadType = 0;
			String bookPath;
			bookPath = Uri.decode(intent.getDataString());
			bookPath = bookPath.replaceAll("file://", "");
			mBookPath = bookPath;
			mNoteContainer.mBookPath = mBookPath;
			if (bookPath.endsWith(".pdf")) {
				openPdf(bookPath, null);
			} else if (bookPath.endsWith(".epub")) {
				mBookType = 101;
				openEpub(bookPath);
			} else if (bookPath.endsWith(".txt")) {
				mBookType = 102;
				openEpub(bookPath);
			} else if (bookPath.endsWith(".pdzx")) {
				mBookType = 5;
				openPdzx(bookPath);
			} else {
				// 如果从馆内壳打开
				if (intent.getBooleanExtra("fromJCXT", false)) {
					// From the in-library shell the ssid extra is an int, unlike the string that
					// other callers pass.
					fromOut = true;
					Bundle extra = intent.getExtras();
					int ssid = extra.getInt("ssid");
					ssId = String.valueOf(ssid);
				}
				openPdz(bookPath);
			}
			// Fills the page counts for whatever book type the open method chose.
			getPageInfo();
		} else {
			Bundle extra = getIntent().getExtras();
			int fromType = extra.getInt("fromType", 0);

			// 如果从馆内壳打开
			if (intent.getBooleanExtra("fromJCXT", false)) {
				fromOut = true;
			}
			mReadType = 0;
			bookFromType = fromType;

			// fromType 2 uses the extInfo extra as the file path, while other local books use
			// Util.getBookFile. Stored types are dispatched as 0 pdz, 2 PDF, 3 pdg folder, 1 and 4
			// through readEpubBook, and 5 pdzx.
			if (fromType == 2) {
				String extInfo = extra.getString("extInfo");
				mReadType = 0;
				ssId = extra.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(Book.toSsid(ssId),
						SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				if (book == null) {
					ssId = null;
					finish();
					return;
				}
				if (book.bookType == 0) { // 分段Pdf,pdz
					openPdz(extInfo);
				} else if (book.bookType == 2) { // 无缝隙PDF
					openPdf(extInfo, book.getTitle());
				} else if (book.bookType == 3) { // PDG，ppt格式
					if (textBookName != null) {
						textBookName.setText(book.getTitle());
						bmManager.setBookName(book.getTitle());
					}
					openPdg(extInfo);
				} else if (book.bookType == 1
						|| book.bookType == 4) {
					// 读取OfflineBook
					readEpubBook(book, extInfo);
				} else if (book.bookType == 5) {
					book.setBookPath(extInfo);
					getPdzxInfo(book);
				}
			} else if (fromType == 1) {
				// fromType 1 reads online, and fromType 3 opens pages described by a PathResponse.
				onlineReadBook();
			} else if (fromType == 3) {
				fromPic(extra);
			} else {
				mReadType = 0;
				ssId = extra.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(Book.toSsid(ssId),
						SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				if (book == null) {
					ssId = null;
					finish();
					return;
				}

				File bookFile = Util.getBookFile(book);
				if (book.bookType == 0) {
					String pdzPath = bookFile.getAbsolutePath();

					openPdz(pdzPath);
				} else if (book.bookType == 2) {
					String bookPath = bookFile.getAbsolutePath();
					openPdf(bookPath, book.getTitle());
				} else if (book.bookType == 3) {
					String bookPath = bookFile.getAbsolutePath();

					if (textBookName != null) {
						textBookName.setText(book.getTitle());
						bmManager.setBookName(book.getTitle());
					}
					openPdg(bookPath);
				} else if (book.bookType == 1
						|| book.bookType == 4) {
					// 读取OfflineBook
					String bookPath = bookFile.getAbsolutePath();
					readEpubBook(book, bookPath);
				} else if (book.bookType == 5) {
					String bookPath = bookFile.getAbsolutePath();
					book.setBookPath(bookPath);
					getPdzxInfo(book);
				}
			}

			getPageInfo();
		}

		// 阅读模式（日间与夜间）
		bmManager.setReadMode(mReadMode);
		// Reached by every branch that did not return early.
		mReaderViewEx.setReadMode(mReadMode);

		// 起始页
		bmManager.setStartPage(startPage);

		// 各页段的页码信息
		pageInfo.put(6, mTotalPage);// 全文页码信息
		// Builds one PageTypeInfo per type 1..9 from pageInfo. Type 6 starts at startPage and the
		// others at 1, and a missing count becomes 0; with startPage 3 and 250 pages, type 6 gets
		// start 3 and total 250.
		for (int i = 1; i <= 9; i++) {
			int totalPage = 0;
			Integer pages = pageInfo.get(i);
			if (pages != null) {
				totalPage = pages;
			}
			int sPage = 1;
			if (i == 6) {
				sPage = startPage;
			}
			PageTypeInfo pti = new PageTypeInfo();
			pti.mPageType = i;
			pti.mStartPage = sPage;
			pti.mTotalPage = totalPage;
			mMapPageTypeInfos.put(i, pti);
		}
		mReaderViewEx.setPageTypeInfos(mMapPageTypeInfos);

		// The note view and the popup container get the same map and start page, to place notes
		// page by page.
		mNoteView.setPageInfo(pageInfo, startPage);
		mNotePopViewContainer.setPageInfo(pageInfo, startPage);

		if (mState == 1) {
			mInputProcessorCurl.setBookType(this, mBookType);
		}

		initViewButton();
		// Op 1 records digests of the existing note files before initNoteXmlParser looks at them.
		cloudUserData(1);
		getNoteShareStatus();
		pageInfo.put(6, mTotalPage);
		// The main note parser is created for every book type. Types 51, 2 and 100 add the PDF
		// text-note parser, EPUB and TXT add the EPUB one, and all other types hide the PDF note
		// view.
		initNoteXmlParser();

		if (mBookType == 51
				|| mBookType == 2 || mBookType == 100) {
			initPdfNoteXmlParser();
		} else if (mBookType == 101 || mBookType == 102) {
			initEpubNoteXmlParser();
		} else {
			mPdfNoteView.setVisibility(View.GONE);
		}

		mReaderViewEx.setBookType(mBookType);
		mPdfNoteView.setBookType(mBookType);

		//设置屏幕宽度、高度
		if (bmManager != null) {
			bmManager.setZoomInfo(screenWidth, screenHeight);
		}
		
		// 双页显示，隐藏笔记
		if (mState == 1 && showTwoPages) {
			// Two-page curl mode shows no notes.
			mNoteActvBtn.setVisibility(View.GONE);
			mNoteContainer.canView = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
		}
		
		// 设置日间夜间模式
		setReadModeDayOrNight(mReadMode);
		
		// EPUB、TXT以外的格式在此发送加载完成消息
		if (mBookType != 101 && mBookType != 102) {
			// EPUB and TXT already ran loadBookFirst inside openEpub. Other books queue
			// LOAD_BOOK_FIRST, so it runs after the current message, once onCreate has finished.
			bookLoadStateHandler
					.sendEmptyMessage(BookLoadStateHandler.LOAD_BOOK_FIRST);
		}
	}

	/**
	 * Opens pages described by a PathResponse, with read type 2. The last page is startPage +
	 * pages - 1, so startPage 10 with 20 pages gives mTotalPage 29.
	 */
	private void fromPic(Bundle extra) {
		mReadType = 2;
		String title = extra.getString("title");
		resData = (PathResponse) extra.getSerializable("resdata");
		startPage = extra.getInt("startPage", 1);

		ssId = resData.getSSId();
		mNoteContainer.mSsid = ssId;
		mTotalPage = startPage + resData.getPages() - 1;
		textBookName.setText(title);

		bmManager.setCount(mTotalPage);

		bmManager.setStartPage(startPage);
		bmManager.setPathResponse(resData);
		bmManager.setParser(parser);
		bmManager.setPdfParser(pdfparser);
		String userName = UsersUtil.getCurUserName();
		bmManager.setUserName(userName);

		if (mState == 1) {
			mBitmapProvider.setReadType(mReadType);
			mBitmapProvider.setBookType(mBookType);
		}
		bmManager.setReadType(mReadType);
		bmManager.setBookType(mBookType);
		bmManager.setHomeFolder(homeFolder);
	}

	/**
     * readtype , booktype
     * 如果从采集本打开 读取 书籍类型 和 阅读类型
     */
    private void getPdzxInfo(Book book) {
    	// Decrypts a stored pdzx file with its certificate's book key into
    	// homeFolder/pdzx_temp.epub and reads it as an EPUB. The temporary file is deleted first,
    	// so one pdzx book is unpacked at a time, and closeBook deletes it again. A failed
    	// certificate check closes the reader.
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

    /**
     * Does the same for a pdzx file opened by path, switching to type 101 before openEpub.
     */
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
			mBookType = 101;
			filePath = epubFilePath;
			openEpub(filePath);
		}
    }

    /**
     * Prepares a stored EPUB or TXT book. It reads the default bookmark before parsing, sets type
     * 102 for stored type 4 and 101 otherwise, applies the saved fontSize when it is above 0, then
     * opens the file.
     */
    private void readEpubBook(Book book, String pdzxPath) {
    	
    	if(ssId!=null)
    	{
    		mapDefaultBookmark=bookmarkMgr.getDefaultBookmark(ssId);
    	}
    	
		mReadType = 0;
		mBookType = 101;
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
		if (fontSize > 0){
			mFontSize = fontSize;
		}
		openEpub(pdzxPath); 
    }

    //在线阅读
    private void onlineReadBook() {
    	// Sets up online reading from the resdata PathResponse, which supplies the id, start page,
    	// count and name. Media type book/pdfpdg gives type 51 and starts the InfoRule.dat
    	// download; anything else is type 50.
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
    	// Configures EpubParser for the file and opens it. Fonts, spacing and colors are set
    	// first. The record folder is homeFolder/<ssId>/ or, without an ssId, homeFolder/<MD5 of
    	// the path>/. Parse progress arrives through the listener and is posted 100 ms later to
    	// bookLoadStateHandler, so onEpubParseStatusChanged runs on the handler's thread.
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
    	// A blank ssId counts as no ssId.
    	if (cachePath == null || "".equals(cachePath.trim())) {
    		cachePath = Md5Util.strToMd5(filePath);
    	}
    	cachePath = homeFolder.getAbsolutePath() + "/" + cachePath + "/";
    	mFontFilePathEng = cachePath;
    	// The folder is made with mkdir, so homeFolder must already exist. On failure the parser
    	// gets no record path and only an error is logged.
    	int result = checkAndCreateDirectory(cachePath);
    	if (result == 0) {
    		Log.d("PDGPARSER", "epub cachePath:" + cachePath);
    		epubParser.setCurrentBookRecordPath(cachePath);
    	} else {
    		Log.e(ReaderEx4Phone.class.getSimpleName(), "create epub cachePath error, path:" + cachePath);
    	}
    	
    	// Large screens pass the margins as they are; smaller screens convert left and right from
    	// dp and keep top and bottom as they are.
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
				bookLoadStateHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onEpubParseStatusChanged(oldStatus, status);
					}
				}, 100);
				
			}
		});
    	
    	// ReaderViewEx modes draw EPUB notes without offsets, while curl mode offsets them by the
    	// provider's margins.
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
        
        // Runs before openBookNew, while mTotalPage still holds its earlier value; the real count
        // arrives through the return value below and the parse status listener.
        loadBookFirst();
        
    	// onEpubParseStatusChanged replaces this count whenever a new status brings one.
    	mTotalPage = epubParser.openBookNew(filePath);//open books, parser books
    	
    	// 设置翻页视图的页面样式
    	if (mCurlView != null) {
    		mCurlView.setPageStyle(false, Color.GRAY, Typeface.DEFAULT_BOLD);
		}
    }	    

    /**
     * A change from 0 to 2, or any change to 1, brings a new page count: bmManager, mTotalPage and
     * the active view are updated. Only status 1 marks page counting as done, and a change from 2
     * to 1 also makes ReaderViewEx save its current page as a bookmark.
     */
    private void onEpubParseStatusChanged(int oldStatus, int newStatus) {
    	Log.d(ReaderEx4Phone.class.getSimpleName(), "onParseStatusChanged:oldStatus:" + oldStatus + ";newStatus" + newStatus);
    	if ((oldStatus == 0 && newStatus == 2) 
    			|| newStatus == 1) {
    		    		
    		int totalPage = epubParser.getAllPageNum();
    		Log.d("PDGPARSER", "onEpubParseStatusChanged:totalPage =" + totalPage);
    		// 刷新设置弹窗中缩放按钮的状态
    		if(readSettingsPopupWindow !=null ){
        		// The settings popup's zoom buttons are set again one second later.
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
    			// The provider is told whether the count is final.
    			mBitmapProvider.refreshOnTotalPage(newStatus == 1 ? true : false);
    		} else if (mState == 0 || mState == 2) {
    			setEpubPageInfo(totalPage);
    			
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
			// Parse errors are handed to bookLoadStateHandler as LOAD_TOTAL_PAGE_FINISHED instead of
			// being handled here, so the UI reacts on the handler's thread.
			Message msg = new Message();
			msg.what = BookLoadStateHandler.LOAD_TOTAL_PAGE_FINISHED;
			bookLoadStateHandler.sendMessage(msg);
		}
    }

    // 按总页数设置epub的页面类型信息
    private void setEpubPageInfo(int totalPage) {
    	// Replaces only type 6 in both maps, starting at page 1, and pushes the map to
    	// ReaderViewEx.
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
		// Reads from the share_records table whether this user shares notes for the book: the
		// share column of the first matching row, or 0 when there is no row or on any error. When
		// the database is open, it then asks the cloud for the share list (op 7).
		String userName = UsersUtil.getCurUserName();
		SQLiteDatabase db = UsersDbHelper.getUserDBInstance();
		String strWhere = "ssid=? and user_name=?";
		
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
     * Returns 0 when the folder exists or is created, and -3 when mkdir fails.
     */
    private int checkAndCreateDirectory(String dirName){
        int intReturn = 0; 
        String pathDirName;
        pathDirName = dirName;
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
     * Reads the whole file as ASCII and returns Security.MakeAuthCodeV1 of it; these are the
     * values the open and save digests compare. A file that does not exist or cannot be read is
     * hashed as empty content after its stack trace is printed.
     */
    private String getFileMd5(String path){
		String content="";
		try{
			FileInputStream in = new FileInputStream(path);
			// available() is taken as the file length, and a single read call fills the buffer.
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

    /**
     * Shows another user's shared notes. It asks CloudService to download them (op 6), then loads
     * share/<ssId>_<user>.ann if that file already exists, plus the _txt.ann file for PDF types. A
     * file downloaded later appears only when something reloads it, such as the cloud receiver.
     */
    private void getUserSharedNote(String userName){
		StatWrapper.onOpenSharedAnno(this);
		
		getShareNoteFromCloud(userName);
		
		String usersRoot = UsersUtil.getUsersRootDir();
		File dir = new File(usersRoot+"/share");
		File file = new File(dir,ssId+"_"+userName+".ann");
		File txtfile = new File(dir,ssId+"_"+userName+"_txt.ann");
		if(file.exists()){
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

    /**
     * queryUserName is read by cloudUserData op 6.
     */
    private void getShareNoteFromCloud(String userName){
		queryUserName = userName; //查看的用户名
		cloudUserData(6); //下载分享笔记
	}

  	// 通过CloudService与云端同步笔记、书签及分享信息
  	private void cloudUserData(int op) {
  		// Sends one request to CloudService. Ops used in this class: 1 on open, 2 on destroy, 3
  		// after a save, 4 when the note list opens, 5 share state, 6 download of shared notes, 7
  		// share query. Every op needs an ssId. Ops 4 and 6 are always sent; the others only with
  		// autoCloud on or an extra read, and never for the public folder or the unRegister user.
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
						// Note files live at <user root>/note/<ssId>.ann. PDF types 51, 2 and 100
						// keep their text notes in <ssId>_txt.ann, which becomes noteFile, while
						// oldNoteFile stays the .ann file.
						String noteFile = userRootDir+"/note/"+ssId+".ann";
						String oldNoteFile = noteFile;
						
						if(mBookType == 51 || 
							 mBookType == 2 || 
							 mBookType == 100){
							noteFile = userRootDir+"/note/"+ssId+"_txt.ann";
						}	
						
						File fNoteFile = new File(noteFile);
						File foldNoteFile = new File(oldNoteFile);
						// Op 1 records the digests at open: the .ann file of PDF types into
						// openBookOldNoteMd5, and noteFile into openBookNoteMd5.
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
							// Ops 2 and 3 compare the current digests with the ones taken at open;
							// equal values send up_note or up_oldnote as 0. Bookmarks are always
							// flagged for upload.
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

	// 初始化笔记
	private void initNoteXmlParser() {

		// 初始化本地笔记
		String path = UsersUtil.getCurUserRootDir();
		// Creates the main note parser once per book and loads <user root>/note/<id>.ann, where id
		// is ssId or the MD5 of the book path. For PDF types this path is also kept as
		// nowUserOldNotePath, because initPdfNoteXmlParser later points nowUserNotePath at the
		// _txt.ann file.
		String notePath = path + File.separator + "note";
		File note = new File(notePath);
		if (!note.exists()) {
			note.mkdirs();
		}

		if (mNoteXmlParser == null || !mNoteXmlParser.isLoaded()) {
			String temSSid;

			// 获取用于保存笔记的SSId标识,如果SSId为空,生成Md5作为SSId
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mNoteContainer.mBookPath);
			} else {
				temSSid = ssId;
			}

			// 初始化NoteXmlParser
			mNoteXmlParser = new NoteXmlParser(this, mNoteView,
					mNoteContainer, mNotePopViewContainer, temSSid);

			mNoteXmlParser.setHomeFolder(homeFolder);
			mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = notePath + File.separator + temSSid
					+ ".ann";
			if (mBookType == 51
					|| mBookType == 2
					|| mBookType == 100) {
				nowUserOldNotePath = nowUserNotePath;
			}

			isMyNote = true;

			// 加载笔记

			mNoteXmlParser.loadDom(nowUserNotePath);

			mNoteContainer.mXmlParser = mNoteXmlParser;

			// 获取当前打开的笔记文件的MD5
			if (openBookNoteMd5 == null || openBookNoteMd5.length() <= 0) {
				// Records the digest taken at open only when cloudUserData(1) did not, and never
				// for the public folder or the unRegister user.
				String user = UsersUtil.getCurUserName();
				if (!path.endsWith("/public")
						&& !user.equalsIgnoreCase("unRegister")) {
					String openBookNote = notePath + File.separator + temSSid
							+ ".ann";
					openBookNoteMd5 = getFileMd5(openBookNote);
				}
			}
		}
	}

	/**
	 * Does the same for PDF text notes in <id>_txt.ann, attaching the parser to the PDF note view
	 * and marking the notes as this user's.
	 */
	private void initPdfNoteXmlParser() {
		// 初始化本地笔记
		String path = UsersUtil.getCurUserRootDir();
		String notePath = path + File.separator + "note";
		File note = new File(notePath);
		if (!note.exists()) {
			note.mkdirs();
		}

		if (mPdfNoteXmlParser == null || !mPdfNoteXmlParser.isLoaded()) {
			String temSSid;

			// 获取用于保存笔记的SSId标识,如果SSId为空,生成Md5作为SSId
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mBookPath);
			} else {
				temSSid = ssId;
			}

			// 初始化NoteXmlParser
			mPdfNoteXmlParser = new NoteXmlParserPdf(this, mPdfNoteView, temSSid);

			mPdfNoteXmlParser.setHomeFolder(homeFolder);
			mPdfNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = notePath + File.separator + temSSid
					+ "_txt.ann";

			isMyNote = true;
			if (mPdfNoteView != null){
				mPdfNoteView.setNoteXmlParser(mPdfNoteXmlParser);
				mPdfNoteView.setMyNote(isMyNote);
			}

			mPdfNoteXmlParser.loadDom(nowUserNotePath);

			// 获取当前打开的笔记文件的MD5
			if (openBookNoteMd5 == null || openBookNoteMd5.length() <= 0) {
				String user = UsersUtil.getCurUserName();
				if (!path.endsWith("/public")
						&& !user.equalsIgnoreCase("unRegister")) {
					String openBookNote = notePath + File.separator + temSSid
							+ "_txt.ann";
					openBookNoteMd5 = getFileMd5(openBookNote);
				}
			}
		}
	}

	/**
	 * Does the same for EPUB and TXT notes. The parser goes to the curl provider or to
	 * ReaderViewEx, and every loaded note is handed to bmManager.
	 */
	private void initEpubNoteXmlParser() {
		// 初始化本地笔记
		String path = UsersUtil.getCurUserRootDir();
		String notePath = path + File.separator + "note";
		File note = new File(notePath);
		if (!note.exists()) {
			note.mkdirs();
		}

		if (mEpubNoteXmlParser == null || !mEpubNoteXmlParser.isLoaded()) {
			String temSSid;

			// 获取用于保存笔记的SSId标识,如果SSId为空,生成Md5作为SSId
			if (ssId == null) {
				temSSid = Md5Util.strToMd5(mBookPath);
			} else {
				temSSid = ssId;
			}

			mEpubNoteXmlParser = new NoteXmlParserEpub(temSSid);

			mEpubNoteXmlParser.setHomeFolder(homeFolder);
			mEpubNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());

			if (mBitmapProvider != null && mState == 1) {
				mBitmapProvider.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			} else if (mState != 1) {
				mReaderViewEx.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			}

			nowUserNotePath = notePath + File.separator + temSSid
					+ ".ann";

			isMyNote = true;

			mEpubNoteXmlParser.loadDom(nowUserNotePath);
			bmManager.setCurBookNotes(mEpubNoteXmlParser.getAllNotes());

			// 获取当前打开的笔记文件的MD5
			if (openBookNoteMd5 == null || openBookNoteMd5.length() <= 0) {
				String user = UsersUtil.getCurUserName();
				if (!path.endsWith("/public")
						&& !user.equalsIgnoreCase("unRegister")) {
					String openBookNote = notePath + File.separator + temSSid
							+ ".ann";
					openBookNoteMd5 = getFileMd5(openBookNote);
				}
			}
		}
	}

	private void downloadCat() {
		// Runs on its own thread because checksClient waits for the HTTP client and the download
		// blocks.
		Thread thdDownloadCat = new Thread() {

			@Override
			public void run() {
				try {
					File workSpace = new File(homeFolder, ssId);
					if (!workSpace.exists()) {
						workSpace.mkdirs();
					}
					
					String catFileName = ssId + "_cat.xml";
					// The catalog goes next to the book when workSpace is set (the pdz file's
					// parent or the pdg folder), otherwise into homeFolder/<ssId>/.
					if (ReaderEx4Phone.this.workSpace != null && ReaderEx4Phone.this.workSpace.length() > 0) {
						catFile = new File(ReaderEx4Phone.this.workSpace, catFileName);
					} else {
						catFile = new File(workSpace, catFileName);
					}

					// A new, empty file is created first, and for PDF type 100 MuPDF is asked to
					// write a catalog into it before the download below runs. An existing
					// non-empty file ends the thread, so each location is fetched once. Every
					// exception is swallowed.
					if (!catFile.exists()) {
						try {
							catFile.createNewFile();
							if (mBookType == 100) {
								if (mupdfCore.creatCatxml(catFile
										.getAbsolutePath()))
									mupdfCore.addCatxml(catFile
											.getAbsolutePath());
							}
						} catch (IOException e) {
							return;
						}
					} else if (catFile.length() > 0) {
						return;
					}

					DownloadData dlCat = new DownloadData();
					// Blocks this thread until the provider reports that it is ready.
					HttpAsyncClient httpAsyncClient = checksClient();

					String catUrl = DownloadData.getCatUrl(ssId);
					dlCat.download(httpAsyncClient, catUrl, catFile);
				} catch (Exception e) {
				}
			}
		};

		thdDownloadCat.start();
	}

	/**
	 * Fetches InfoRule.dat for an online type-51 book into online_cache/<ssId>/ on a thread, then
	 * posts INFORULEFILE_DOWNLOAD_FINISHED, whose handler fills the page counts. An existing
	 * non-empty file skips the download but still posts the message.
	 */
	private void downloadInfoRuleDat() {
		Thread thdDownloadCat = new Thread() {
			@Override
			public void run() {
				try {
					File onlineDir = new File(homeFolder, "online_cache");

					if (!onlineDir.exists()) {
						onlineDir.mkdirs();
					}

					String ssId = resData.getSSId();
					File onlineFile = new File(onlineDir, ssId);

					if (!onlineFile.exists()) {
						onlineFile.mkdirs();
					}

					// 在线地址
					String urlPattern = "%s%s";
					String infoRuleFileName = "InfoRule.dat";
					infoRuleFile = new File(onlineFile, infoRuleFileName);

					bmManager.setInfoRule(infoRuleFile);
					if (!infoRuleFile.exists()) {
						try {
							infoRuleFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else if (infoRuleFile.length() > 0) {
						bookLoadStateHandler
								.sendEmptyMessage(BookLoadStateHandler.INFORULEFILE_DOWNLOAD_FINISHED);
						return;
					}

					DownloadData dl = new DownloadData();
					HttpAsyncClient httpAsyncClient = checksClient();

					// The file sits next to the book URL: everything up to the last slash, plus
					// the file name. A book URL ending in a/b/main gives a/b/InfoRule.dat.
					String stBookUrl = resData.getBookUrl().substring(0,
							resData.getBookUrl().lastIndexOf("/") + 1);

					String url = String.format(urlPattern, stBookUrl,
							infoRuleFileName);
					dl.downloadSync(httpAsyncClient, url, infoRuleFile);
					bookLoadStateHandler
							.sendEmptyMessage(BookLoadStateHandler.INFORULEFILE_DOWNLOAD_FINISHED);

				} catch (Exception e) {
				}
			}
		};

		thdDownloadCat.start();
	}

	/**
	 * Reads the book's certificate text: types 1 and 5 from parser, and type 2 from pdfparser,
	 * which also starts the PDF. A certificate starting with ver= and holding type=3 belongs to a
	 * user. If that user has no id on this device, Login starts and the reader finishes; otherwise
	 * the certificate is read again with the user id. Empty text returns null.
	 */
	private String getBookCert(String bookPath) {
		int[] id = { 0 };
		int[] b = { 0 };
		String xmlDatas = null;

		if ((mBookType == 1)
				|| (mBookType == 5)) {
			xmlDatas = parser.getCert(bookPath, "0", uniqueId);
		} else if (mBookType == 2) {
			xmlDatas = pdfparser.getCert(bookPath, "0", uniqueId);
			pdfparser.StartPdf(bookPath, "", "", id, b, "");
		}

		if (xmlDatas != null && xmlDatas.length() > 0) {
			// Only text starting exactly with ver= is parsed into parameters.
			int xml = xmlDatas.indexOf("ver=");
			if (xml == 0) {
				StringParser sp = new StringParser();
				sp.parser(xmlDatas);
				String un = sp.getParameter("un");
				int type = -1;
				String s_type = sp.getParameter("type");
				if (s_type != null)
					type = Integer.parseInt(s_type);
				if (type == 3) {
					// 1、判断用户是否已经登录
					// 2、若已经登录，继续打开
					String userId = UsersUtil.getUserId(un, uniqueId);
					if (userId == null) {
						Intent it = new Intent();
						it.setClass(ReaderEx4Phone.this, Login.class);
						it.putExtra("loginType", 1);
						it.putExtra("userName", un);
						it.putExtra("fromType", bookFromType);
						// Integer.parseInt throws if ssId is not numeric; a null ssId is left out.
						if (ssId != null) {
							it.putExtra("ssid", Integer.parseInt(ssId));
						}
						ReaderEx4Phone.this.startActivity(it);
						finish();
					} else {
						if (mBookType == 1) {
							xmlDatas = parser
									.getCert(bookPath, userId, uniqueId);
						} else if (mBookType == 2) {
							xmlDatas = pdfparser.getCert(bookPath, userId,
									uniqueId);
							pdfparser.StartPdf(bookPath, "", "", id, b, "");
						}
					}
				}
			}
		} else {
			xmlDatas = null;
		}
		return xmlDatas;
	}

	/**
	 * True only when the certificate parses and carries a non-empty book key. XML that fails to
	 * parse returns false, and certData keeps its previous value.
	 */
	private boolean checkBookCert(String bookPath) {
		boolean rtv = false;
		String xmlDatas = getBookCert(bookPath);

		if (xmlDatas != null) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp;
				sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// 禁止解析外部实体
				try {
					// External entities are switched off where the parser supports it; a parser
					// that rejects the feature is used anyway.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				certHandler myExampleHandler = new certHandler();
				xr.setContentHandler(myExampleHandler);

				InputSource is = new InputSource(new ByteArrayInputStream(
						xmlDatas.getBytes()));
				xr.parse(is);
				certData = new bookCert();
				certData = myExampleHandler.getBookCert();
			} catch (Exception e) {
				return rtv;
			}

			if (certData != null && !StringUtil.isEmpty(certData.getBookKey()))
				rtv = true;
			else
				rtv = false;
		}

		return rtv;
	}

	/**
	 * Metadata from the parser that last opened the book, for types 1 and 2 only.
	 */
	private boolean getMetaData() {
		boolean rtv = false;
		String xmlDatas = null;

		if (mBookType == 1) {
			xmlDatas = parser.getMetaData();
		} else if ((mBookType == 2)) {
			xmlDatas = pdfparser.getMetaData();
		} else
			return rtv;
		rtv = parseMetaData(xmlDatas);
		return rtv;
	}

	// 通过bookPath获取书籍元数据
	private boolean getMetaData(String bookPath) {
		// Metadata read directly from a file. Text shorter than four characters is ignored.
		boolean rtv = false;
		String xmlDatas = null;

		xmlDatas = parser.getMetaDataEx(bookPath);
		if (xmlDatas != null && (xmlDatas.length() >= 4))
			rtv = parseMetaData(xmlDatas);

		return rtv;
	}

	/**
	 * Parses metadata XML into metaData. It returns true only when certData is already set, so the
	 * result depends on the certificate as well as on this parse.
	 */
	private boolean parseMetaData(String xmlDatas) {
		boolean rtv = false;
		if (xmlDatas != null && (xmlDatas.length() >= 4)) {
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp;
				sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// 禁止解析外部实体
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				metaDataHandler myExampleHandler = new metaDataHandler();
				xr.setContentHandler(myExampleHandler);

				InputSource is = new InputSource(new ByteArrayInputStream(
						xmlDatas.getBytes()));
				xr.parse(is);
				metaData = new Book();
				metaData = myExampleHandler.getBookMetaData();
			} catch (Exception e) {
				return rtv;
			}

			if (certData != null)
				rtv = true;
			else
				rtv = false;
		}
		return rtv;
	}

	/**
	 * Fills pageInfo for the current book and returns true. Local EPUB and TXT store only the
	 * count under 6, and type 50 adopts pdgInfo's map itself. Type 51 reads counts from
	 * InfoRule.dat and takes mTotalPage from type 6. Types 1 and 2 copy the parser's array from
	 * index 1. Online type 50 adopts resData.pageInfo.
	 */
	private boolean getPageInfo() {
		boolean rtv = true;

		if (mReadType == 0) {
			if (mBookType == 101
					|| mBookType == 102) {
				pageInfo.put(6, mTotalPage);
			} else if (mBookType == 50) {
				pageInfo = pdgInfo.pageInfo;
			} else if (mBookType == 51) {
				if (infoRuleFile.exists()) {
					int[] pageInfoEx = pdfparser.getPdgPageInfo(infoRuleFile
							.getAbsolutePath());
					int size = pageInfoEx.length;
					for (int i = 1; i < size; i++)
						pageInfo.put(i, pageInfoEx[i]);
					mTotalPage = pageInfo.get(6);
					return true;
				}
			} else if ((mBookType == 1)) {
				int[] pageinfoEx = parser.getPageInfo();
				if (pageinfoEx != null) {
					// Type 1 also takes its start page from element 0 minus 1, so an element 0 of
					// 2 gives startPage 1.
					startPage = pageinfoEx[0] - 1;
					int size = pageinfoEx.length;
					for (int i = 1; i < size; i++)
						pageInfo.put(i, pageinfoEx[i]);
				}
			} else if ((mBookType == 2)) {
				int[] pageinfoEx = pdfparser.getPageInfo();
				if (pageinfoEx != null) {
					int size = pageinfoEx.length;
					for (int i = 1; i < size; i++)
						pageInfo.put(i, pageinfoEx[i]);
				}
			}
		} else {
			if (mBookType == 50)
				pageInfo = resData.pageInfo;
		}

		return rtv;
	}

	/**
	 * Activity-level touches arrive only when no view took them. Curl mode passes them to its
	 * input processor; other modes report them as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rtv = true;

		switch (mState) {
		case 1:
			rtv = mInputProcessorCurl.onTouchEvent(event);
			break;
		}

		return rtv;
	}

	/**
	 * Sets the curl-mode EPUB and TXT button images for the current day or night mode; used after
	 * a mode change.
	 */
	private void setImageButtonBmp() {

		if (mBookType == 101
				|| mBookType == 102) {
			if (mState == 1) {
				if (mReadMode == 0) {
					// 普通模式下的图片的加载
					bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_normal"));
					mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings"));
					categoryButton
							.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new"));
				} else if (mReadMode == 1) {
					// 夜间模式下的图片的加载
					bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "btn_bookmark_night"));
					mReadSettingsBtn.setImageResource(Res.getResourceId(mContext, "drawable", "btn_read_settings_night"));
					categoryButton
							.setImageResource(Res.getResourceId(mContext, "drawable", "go_category_button_new_night"));
				}
			}
		}
	}

	/**
	 * Flips toolBarView and animates both bars to the new state.
	 */
	private void viewToolBar() {
		int viewStatus;

		if (toolBarView) {
			toolBarView = false;
			viewStatus = View.INVISIBLE;
		} else {
			toolBarView = true;
			viewStatus = View.VISIBLE;
		}

		viewTopToolBar(viewStatus);
		viewBottomToolBar(viewStatus);
	}

	/**
	 * Slides v by showFrom times its own height over 400 ms. Showing starts at that offset and
	 * ends in place, and hiding moves the other way. v becomes visible when the show animation
	 * starts and invisible when the hide animation ends, and a view already in the target state is
	 * left alone.
	 */
	private void showView(final View v, boolean isShow, int showFrom){
		if (isShow) {
			if (v.getVisibility() != View.VISIBLE) {
				int fromY = showFrom;

				TranslateAnimation trans = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, fromY,
						Animation.RELATIVE_TO_SELF, 0.0f);
				trans.setDuration(400);
				trans.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {
						v.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {

					}

				});
				v.startAnimation(trans);
			}
		} else {
			if (v.getVisibility() == View.VISIBLE) {
				int toY = showFrom;

				TranslateAnimation trans = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, toY);
				trans.setDuration(400);
				trans.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.INVISIBLE);
					}

				});
				v.startAnimation(trans);
			}
		}
	}

	/**
	 * The top bar slides in from one bar height above its place (-1); the bottom bar uses 1.
	 */
	private void viewTopToolBar(int viewStatus) {
		int showFrom = -1;

		showView(toolBarTop, viewStatus == View.VISIBLE, showFrom);
	}

	private void viewBottomToolBar(int viewStatus) {
		int showFrom = 1;

		showView(toolBarBottom, viewStatus == View.VISIBLE, showFrom);
	}

	/**
	 * enabled is View.VISIBLE to show the bars and any other value to hide them. barType 0 means
	 * both bars, 1 the top bar and 2 the bottom bar.
	 */
	private void viewToolBars(int enabled, int barType) {
		int viewStatus;

		if (enabled == View.VISIBLE) {
			toolBarView = true;
			viewStatus = View.VISIBLE;
		} else {
			toolBarView = false;
			viewStatus = View.INVISIBLE;
		}

		// 0: 上下工具栏, 1: 上工具栏, 2: 下工具栏
		if (barType == 0) {
			viewTopToolBar(viewStatus);
			viewBottomToolBar(viewStatus);
		} else if (barType == 1)
			viewTopToolBar(viewStatus);
		else if (barType == 2)
			viewBottomToolBar(viewStatus);
	}

	/**
	 * Each of these popups opens at the bottom of the window with a transparent background and
	 * closes on outside touches.
	 */
	private void showLightnessPopupWindow() {
		LightnessPopupWindow popup = new LightnessPopupWindow(this, Res.getResourceId(this, "layout", "read_lightness_setting"));
		popup.setReaderViewActionListener(this);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.setLightness(mAlpha);
		popup.setNightMode(mReadMode == 1);
		popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Seeded with the page count and the current page of whichever view is active.
	 */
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

	/**
	 * The popup receives the current page mode and screen-close mode.
	 */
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
	 * Font steps are skipped while getZoomFontState() is true. -1 shrinks the text and 1 enlarges
	 * it, through the curl view.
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
	 * Flips between portrait and landscape, destroys the bitmap cache for the old size, and saves
	 * the new value under the orientation key that initConfig reads.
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

	/**
	 * Derived from the static screen size measured in onCreate.
	 */
	private int getCurrentOrientation() {
		return screenWidth > screenHeight ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	/**
	 * 删除所有书签的通知
	 */
	@Override
	public void onDeleteAllBookmarks() {
		deleteAllBookmark();
	}

	/**
	 * Refreshes the bookmark button after one bookmark is removed.
	 */
	@Override
	public void onDeleteBookmark(int pageType, int pageNo) {
		setBookmarkBtnImage(hasBookmark(pageType, pageNo));
	}

	/**
	 * Jumps to a selected bookmark. EPUB and TXT pass the stored word record in a BookPagesInfo
	 * along with the type and page, and the catalog popup closes.
	 */
	@Override
	public void onBookmarkSel(int pageType, int pageNo, String record) {
		BookPagesInfo bpi = null;
		StatWrapper.onUseBookMark(this);
		
		if ((mBookType == 101 || mBookType == 102) && (!(record == null || record.equals("")))) {
			bpi = new BookPagesInfo();
			bpi.setRecord(record);
		}
		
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

	/**
	 * Opens the EPUB and TXT bookmark popup, only for books with an ssId. The adapter is kept so
	 * later bookmark changes refresh it.
	 */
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

	/**
	 * Builds the bookmark page for the PDF-style catalog popup. bookmarkAdapter then refers to
	 * this adapter, which ButtonClickListener refreshes each time the popup opens.
	 */
	private View getPdfBookmarksView() {
		bookmarkAdapter = new PdgBookmarkAdapterEx(this, Res.getResourceId(this, "layout", "pdg_bookmark_list_item"), this.ssId, bookmarkMgr);
		bookmarkAdapter.setReadMode(0);
		bookmarkAdapter.setNormalModeTextColor(getResources().getColor(Res.getResourceId(mContext, "color", "read_pdg_catalog_text_normal")));
		PdgBookmarkManager bookmarkManager= new PdgBookmarkManager(this, Res.getResourceId(this, "layout", "pdg_bookmark_list_popup"),
				(PdgBookmarkAdapterEx) bookmarkAdapter);
		bookmarkManager.setReaderViewActionListener(this);
		return bookmarkManager.getRootView();
	}

	/**
	 * Decides where the book opens. Explicit page_type and page_no extras win. Without an ssId the
	 * book opens at type 6, page 1; otherwise the stored default bookmark is used, limited as
	 * below.
	 */
	private void getDefaultBookmark() {
		Log.d("ReaderEx4Phone", "getDefaultBookmark:mExtraPageType:" + mExtraPageType + ";mExtraPageNo:" + mExtraPageNo);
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
			Map<String, Object> map = mapDefaultBookmark;
			if (mBookType != 101 && mBookType != 102) 
			{
				map = bookmarkMgr.getDefaultBookmark(this.ssId);
			}
			int curPage = startPage;
			int curPageType = 6;
			if (map.size() > 0) {
				curPage = (Integer) map.get("pageNo");
				curPageType = (Integer) map.get("pageType");
				// For non-EPUB books, a text page outside startPage..mTotalPage falls back to
				// startPage: a stored page 400 in a 300-page book with startPage 1 reopens at page
				// 1.
				if (mBookType != 101 && mBookType != 102
					&& curPageType == 6 && (curPage < startPage || curPage > mTotalPage)) {
					curPage = startPage;
				}
				openBookPI.pageType = curPageType;
				openBookPI.pageNo = curPage;	
			}
			// In ReaderViewEx modes, an EPUB page above a known count drops to the last page, and
			// a page type outside 1..9 becomes 6.
			if (mState == 0 || mState  == 2) {
				if ((mBookType == 101 
							|| mBookType == 102) 
							&& mTotalPage > 0 && curPage > mTotalPage) {
					curPage = mTotalPage;
				}
				if (curPageType <= 0 || curPageType > 9) {
					curPageType = 6;
				}
				// EPUB and TXT open by the stored word record when there is one; without it they
				// open at page 1.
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

	/**
	 * Adds a bookmark for the current page. Without a title it uses the first 30 characters of the
	 * page text and records the first word's position. insertNewBookmark returns -2 when the page
	 * already has a bookmark (a toast, still true) and -1 on failure (false).
	 */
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

	/**
	 * Inserts a bookmark for a known page, without a word record. Returns true when the store
	 * returns an id of 0 or more.
	 */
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

	/**
	 * Asks first. Yes deletes every bookmark of this book and refreshes the list; no does nothing.
	 */
	private void deleteAllBookmark() {

		new AlertDialog.Builder(this)
				.setTitle(Res.getResourceId(mContext, "string", "warning"))
				.setMessage(Res.getResourceId(mContext, "string", "bookmark_alert_clear"))
				.setPositiveButton(Res.getResourceId(mContext, "string", "yes"),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								//删除所有书签
								if (ReaderEx4Phone.this.ssId != null) {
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

	/**
	 * Jumps to a catalog entry. For EPUB and TXT, pageNo is a catalog index that
	 * bmManager.gotoCatalog turns into a page, returning 0 on success. Other books use pageNo as
	 * it is. A page outside 1..mTotalPage is only logged.
	 */
	@Override
	public void onCategoryChange(int pageType, int pageNo) {
		int iPage = pageNo;
		
		if (mBookType == 101 || mBookType == 102) {
			int gotoCat = bmManager.gotoCatalog(pageNo);
			if(gotoCat == 0){
				iPage = bmManager.getCurrentPageNum();
			}else{
				Log.e("jump2Catelog", "get Catalog Page Error. state is " + gotoCat);
			}
		}
		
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

	/**
	 * Rebuilds both catalog lists on every call. Non-EPUB books get the ReadCatalogManager view
	 * back, to be embedded in the catalog popup. EPUB and TXT open a CategoryPopupWindow
	 * themselves and return null, as do XML and file errors.
	 */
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
			// The current EPUB page is turned into its chapter index, so the adapter can mark the
			// chapter being read.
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
		
		return null;
	}

	/**
	 * 构建目录数据
	 * @throws XmlPullParserException
	 * @throws FileNotFoundException
	 */
	private void GetCatalog() throws XmlPullParserException,
			FileNotFoundException {

		// Reads the catalog XML, taking attributes by position: 1 is the title, 2 the page number
		// and 4 the page type. A tree element is a top-level entry. node elements are children of
		// the last tree once any tree has appeared, and top-level entries before that. count grows
		// with every parser event, so entry ids are event counts, not entry numbers.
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
						// A closing tree that had children marks the last top-level entry as
						// having children.
						if (childNo > 0) {	// 如果有子节点，设置笑脸
							mPdfOutlinesCount.get(mPdfOutlinesCount.size() - 1).setMhasChild(true);
							childNo = 0; // 多个子节点还是第一个第二个子节点，笑脸一般放在父节点上
						}
					}
					xrp.next();
					count++; 
				}
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			//显示pdf-ebook、txt、att的页面（目录）
			String[] pageTypeItems = getPageType();
			
			// Page-type entries are added after the XML. The txt_page entry is skipped when count
			// is above 0, the att_page entry goes to the end, and the others are inserted at
			// position i. For cover, text and attachment types, cover goes to index 0, text is
			// skipped and the attachment is appended.
			int i = 0;
			if (pageTypeItems != null) {
				for (String string : pageTypeItems) {
					MuluElement mulu = new MuluElement("-1", string, false, false, "00", 0, 1, validPageType.get(i), false);
					
					if(count > 0 && pageTypeItems[i].equalsIgnoreCase(
								getString(Res.getResourceId(mContext, "string", "txt_page")))) {
						// 有目录时不添加正文页
					} else if (pageTypeItems[i].equalsIgnoreCase(
							getString(Res.getResourceId(mContext, "string", "att_page")))) {
						//附件
						mPdfOutlinesCount.add(mPdfOutlinesCount.size(), mulu);
						mPdfOutlines.add(mPdfOutlines.size(), mulu);
					} else {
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
		// Builds the catalog lists from the EPUB chapters. Level-1 chapters become top-level
		// entries, marked as having children when the next chapter is deeper; deeper chapters
		// become children of the last level-1 chapter. Every entry is page type 6 with the
		// chapter's index and start page.
		bookCatelog[] catelogList = bmManager.getCatalog();
		int iLen = 0;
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
						if (cate.level < nextLevel) {
							parentCatalog.setMhasChild(true);
						}
					}
					
					mPdfOutlinesCount.add(parentCatalog);
					mPdfOutlines.add(parentCatalog);
																	
					parentId = i;
					lv[cate.level - 1] = i;
					
				} else {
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

    /**
     * Returns the names of the page types that have pages, in type order, taken from the page_type
     * string array indexed by type id, and maps each position to its type in validPageType. Local
     * books check types 1..6 in pageInfo: counts {1:2, 3:1, 6:250}, with the rest 0 or -1, give
     * three names and map 0 to 1, 1 to 3 and 2 to 6. Online books take the type list from resData.
     */
    private String[] getPageType() {
        String pagetypeID = "page_type";
        String[] pageArray = this.getResources().getStringArray(Res.getResourceId(mContext, "array", pagetypeID));
        String[] pageType = null;
        if (mReadType == 0) {
            int size = 0;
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
     * Updates the page display. Non-EPUB books show a text tip: for type 6 it reads page/total,
     * such as 12/250, and is hidden when the total is not above 0; other types show their label
     * with page_no_tip, where {1} becomes the page. EPUB and TXT in modes 0..2 go to setSeekBarEp
     * instead.
     */
    private void setSeekBar(int type, int pageIndex, int totalPageCount) {
        if ((mBookType != 101 && mBookType != 102) || !((mState == 1) || (mState == 0) || (mState == 2))) {
            if (pageIndex > 0) {
                if (type == 6) {

                    if (totalPageCount <= 0) {
                        // 如果总页数不大于0，隐藏页信息
                        readPageTip.setVisibility(View.GONE);
                    } else {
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
     * The seek bars run from 0: startPage 3 with 250 pages gives max 247, and page 10 is progress
     * 7.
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
     * EPUB version. For type 6, the day or night bar for the current mode is moved to the page,
     * and a total not above 0 hides the tip and both bars. Other types reset the day bar and show
     * a labelled tip.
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
                    // Visibility and max are set only while the page tip is GONE.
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

    /**
     * While an EPUB or TXT bar is dragged, the tip shows the chapter title for that page and the
     * page_index text.
     */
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

    /**
     * Returns false so the seek bars still process their own touches.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        }

        return false;
    }

    /**
     * Places the triangle tip above the thumb at x = (screenWidth - 2 * margin) * progress / max +
     * margin. With width 1080, margin 20, progress 50 and max 100 this gives 540; y is 45 dp above
     * the bottom. Removing the tip before adding it keeps a single copy in the layout.
     */
    private void setTouchPageTips(int progress) {
        trianglePopWindow.setReadMode(mReadMode);
        int margin_right;
        if (mState != 1) {
            margin_right = epubMarginParam.right;

        } else {
            margin_right = mBitmapProvider.getBmpMarginRight() + epubMarginParam.right;

        }

        pointX = (screenWidth - 2 * margin_right) * progress / seekBarEp.getMax() + margin_right;
        pointY = screenHeight - DisplayUtil.dp2px(this, 45);

        trianglePopWindow.setPoint(pointX, pointY);
        readExLayout.removeView(trianglePopWindow);
        readExLayout.addView(trianglePopWindow);
    }

    /**
     * Adding startPage turns progress into a page number. Non-EPUB books show page/total while the
     * user drags; EPUB and TXT show the chapter tip.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                setTouchPageTips(progress - startPage);
            }


        }

    }

    /**
     * Only EPUB (101) books with more than one step show the tip as soon as dragging starts.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mBookType == 101
            && seekBar.getMax() > 1) {

            setReadPageTips(seekBarEp.getProgress() + startPage);
            setTouchPageTips(seekBarEp.getProgress());


        }


    }

    /**
     * The jump happens on release, to type 6 at progress plus startPage. In curl mode the
     * provider's open state is passed as the gotoPage flag.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {

        int n = seekBar.getProgress();
        if (mState == 0 || mState == 2) {
            mReaderViewEx.setDisplayedViewIndex(6, n + startPage);
        } else if (mState == 1) {

            BookPagesInfo bpi = null;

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
     * Spins until the HTTP provider is ready, so it must only be called from background threads,
     * such as the download threads.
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
     * In curl mode, simulates a tap in the left quarter of the view to turn back a page; on 1080 x
     * 1920 the tap lands at x 269, y 1281. Nothing happens during a zoom gesture. ReaderViewEx
     * modes move directly and hide the note menu.
     */
    private void goPrevPage() {
        if (mState == 0 || mState == 2) {
            mNotePopViewContainer.showNoteMenuPopup(0, 0, false);
            mReaderViewEx.moveToPrevious();
            mReaderViewEx.requestLayout();

        } else if (mState == 1) {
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
     * The next page uses a tap three quarters across: 1080 / 4 * 3 - 2 = 808.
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
     * Each press undoes one level. Online downloads stop first; then note drawing closes, a PDF
     * note-tag drag ends, or EPUB note mode in curl mode is cancelled. Only when none of these
     * applies does the book close and the activity finish.
     */
    @Override
    public void onBackPressed() {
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
     * Deletes the PDF cache and the temporary pdzx EPUB and releases the static MuPDF core. Called
     * when leaving through the back key or the back button.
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
     * Deletes each entry of the pdf_cache folder, for PDF types 51, 2 and 100 only.
     */
    private void deletePdfCache() {
        if ((mBookType == 51
            || mBookType == 2
            || mBookType == 100)
            && pdfCacheFile != null) {
            File pdfCache = new File(pdfCacheFile);
            File[] lists = pdfCache.listFiles();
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
     * Leaves note drawing. Style 0 is what onBackPressed checks, and the save starts with retry
     * count 0, which onSaveComplete continues.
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
     * Blocks the calling thread, cancelling and polling every 5 ms until bmManager stops working.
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

    /**
     * Showing the notes hides both tool bars and opens the panel. Hiding slides the panel down
     * over 400 ms, closes it when the animation ends, and brings the tool bars back at once.
     */
    private void showNoteView(boolean visible) {
        if (visible) {
            mNoteView.setVisibility(View.VISIBLE);
            viewToolBars(View.INVISIBLE, 0);
            bottomNotePanel.setVisibility(View.VISIBLE);
            bottomNotePanel.setOpen(true, true);
            bottomNotePanel.setOnPanelListener(null);
        } else {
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
     * Creates the note list manager once, with both note parsers. Every call refreshes its
     * listener and visibility flag, asks the cloud for the list (op 4), and shows the share button
     * only for a registered user.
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
        if (userName != null && userName.length() > 0
            && !userName.equalsIgnoreCase("unRegister")) {
            readNoteListManager.showShareMyNoteButton(View.VISIBLE);
        } else {
            readNoteListManager.showShareMyNoteButton(View.GONE);
        }
        return readNoteListManager.getRootView();
    }

    /**
     * Updates the tip or seek bar with bmManager's count before moving the active view.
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
     * A tap that is not on a selection handle (getSelectedHandle returns 0) cancels EPUB note
     * mode.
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
     * Leaves note mode in the input path and clears the EPUB note view.
     */
    private void cancelNoteMode() {
        setInputProcessorNoteMode(false);
        mNoteViewEp.clearView();
        mNoteViewEp.setDrawNoteMode(false);
    }

    /**
     * 1 is note mode and 0 is normal. Curl mode sets it on the input processor, the other modes on
     * ReaderViewEx.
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
        // Menu ids are resolved by resource name.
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
        // Every setting lives in the private ss_Config file, and commit writes synchronously.
        SharedPreferences share = this.getSharedPreferences("ss_Config", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 获取用户配置信息
     */
    private int getConfig(String key) {
        // Keys that were never saved read as 0 here. getConfigOfKey returns -1 instead, for keys
        // where 0 is a valid value.
        SharedPreferences share = this.getSharedPreferences("ss_Config", MODE_PRIVATE);
        return share.getInt(key, 0);
    }

    private int getConfigOfKey(String key) {
        SharedPreferences share = this.getSharedPreferences("ss_Config", MODE_PRIVATE);
        return share.getInt(key, -1);
    }

	/**
	 * Records the book in the recent list with its page, start page and source, plus the source
	 * detail: extInfo for fromType 2 and bookProtocal for fromType 1. EPUB and TXT also store the
	 * page count. Without an ssId only a log line is written.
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
			book.setSsid(this.ssId);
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
 	 * Uses the full screen size, or half the width in two-page curl mode.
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
	 * Gives the parser its text area. ReaderViewEx modes use w and h. Curl mode subtracts the
	 * provider's right margin twice from the width and its top margin twice from the height, so
	 * 1080 x 1920 with margins 30 and 40 gives 1020 x 1840.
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

	/**
	 * Fills the detail view. Extra reads use metaData; other books read the stored record, show a
	 * page count of 0 as mTotalPage, and label stored types 0..3 as pdz, epub, pdf and pdg. Online
	 * books (bookFromType 1) show pdg and the read_online text instead of a path.
	 */
	private void viewBookInfo(View v) {
		if(this.ssId != null && this.ssId.length() >= 0) {
			TextView bkName = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "book_name_detail"));
			TextView bkAuthor = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "author_detail"));
			TextView bkPublisher = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "publisher_detail"));
			TextView bkPublishDate = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "publish_date_detail"));
			TextView bkPages = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "total_pages_detail"));
			TextView bkBookType = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "book_type_detail"));
			TextView bkFilePath = (TextView)v.findViewById(Res.getResourceId(mContext, "id", "file_path_detail"));
			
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
				Book book = bookDao.get(Book.toSsid(this.ssId),SqliteBookDao.BOOK_INFO_MAPPER);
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

	/**
	 * Go-to-page dialog. The hint shows startPage-mTotalPage, such as 1-250, and the box starts
	 * with the current page. The watcher is attached before setText, so the prefilled value is
	 * checked as well.
	 */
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
		
		// The content view is set in the dialog's own onCreate. OK jumps to type 6 when the number
		// lies in startPage..mTotalPage and shows a toast otherwise, closing the dialog either
		// way.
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
				    				int pageNo = Integer.parseInt(pageno);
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
		// zoom 1 enlarges the text and 0 shrinks it. Curl mode zooms the font through the curl
		// view. ReaderViewEx modes re-zoom EPUB and TXT, mark page counting as not done, and map 0
		// to -1 for showZoomFontHint. Other books ignore the call, and the result is 0 in every
		// case.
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
				if(zoom == 0)
					type = -1;
				showZoomFontHint(type, ret);
			}
		}
		return 0;
	}

	/**
	 * Restarts the reader after a page-mode change. The position is saved unless paused, the
	 * provider and parser are released, and mPageModeChanged keeps onDestroy from releasing them
	 * again. The activity then finishes and reopens from the bookInfo extra: online books through
	 * gotoBookReader, others through Util.getOpenIntent with the user, server and page extras.
	 * Without bookInfo it only finishes.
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
					// The status bar top is passed for every book except stored type 1.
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
	 * Opens online reading in a new ReaderEx4Phone, first adding the book to the store when its id
	 * is not known. fromType 1, the URL and the PathResponse travel as extras.
	 */
	private void gotoBookReader(String bookUrl, PathResponse resData) {
		
		Book book = new Book();
		book.setSsid(resData.getSSId());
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
		bundle.putString("ssid", String.valueOf(book.ssid));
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
	 * state -1 means a size limit was reached: type 1 gives the maximum hint and state 1, type -1
	 * the minimum hint and -1. Otherwise a positive type gives the zoom-in hint and 100, and a
	 * negative one the zoom-out hint and -100.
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

	/**
	 * Stores the share state and sends it to the cloud with op 5.
	 */
	private void shareMyNote(int share){
		StatWrapper.onShareAnno(this);
		share_note = share;
		cloudUserData(5);
	}

	/**
	 * Only PDF types 51, 2 and 100 have PDF notes to clear or update.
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

	/**
	 * notifyPageChanged takes the page number before the page type.
	 */
	private void notifyNotePageChanged(int pageType, int pageNo){
		if(mNoteContainer != null){
			mNoteContainer.notifyPageChanged(pageNo, pageType, mState);
		}
		
		if(mPdfNoteView != null)
			mPdfNoteView.setCurrentPageTypeInfo(pageType, pageNo);
	}

	/**
	 * Updates the tip or seek bar, moves the notes to the new page, and shows whether the page is
	 * bookmarked.
	 */
	@Override
	public void onPageChanged(int pageType, int pageNum) {	
		setSeekBar(pageType, pageNum, mTotalPage);
		notifyNotePageChanged(pageType, pageNum);
		setBookmarkBtnImage(hasBookmark(pageType, pageNum));
	}

	/**
	 * Null in curl mode without a provider, or in a mode other than 0, 1 and 2.
	 */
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
	 * Books without an ssId never show a bookmark.
	 */
	private boolean hasBookmark(int pageType,int pageNum){
		return ssId == null ? false : bookmarkMgr.existBookMarkInPage(ssId,pageType, pageNum);
	}

	/**
	 * EPUB and TXT keep their themed button image.
	 */
	private void setBookmarkBtnImage(boolean added){
		if(mBookType != 101 && mBookType != 102){
			if(added){
				bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_added"));
			}
			else{
				bookmarksButton.setImageResource(Res.getResourceId(mContext, "drawable", "bookmark_add"));
			}
		}
	}

	/**
	 * Positions the notes on the drawn page. Outside modes 0 and 2, message 1 goes to the note
	 * container with the list left, top, scale, width, height, in that order; ReaderViewEx modes
	 * set the values directly. The PDF note view gets the size at once and the position through
	 * the handler.
	 */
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
			// UPDATE_PDF_NOTE_POSITION carries the image position in arg1/arg2; the PDF note view
			// only gets the size, truncated to int.
			Message msgPos = bookLoadStateHandler.obtainMessage(BookLoadStateHandler.UPDATE_PDF_NOTE_POSITION, left, top);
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

	/**
	 * Returns true only while a PDF note tag is being dragged. Otherwise the move also reaches PDF
	 * note drawing in mode 0 and EPUB note drawing in curl note mode 1, and false lets the caller
	 * continue.
	 */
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

	/**
	 * Ends a PDF tag drag or an exact trace, then an EPUB note touch in either view, and returns
	 * false.
	 */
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

	/**
	 * A tap taken by the PDF note view wins. Curl mode for PDF types leaves note mode; for EPUB
	 * and TXT the tap may cancel note mode and is reported as handled.
	 */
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

	/**
	 * A long press on PDF types (not in two-page mode) starts note mode after the same checks as
	 * the note button. On a note tag it starts dragging that tag (mode 1); elsewhere it captures
	 * the page bitmap for drawing. EPUB and TXT report the press as handled.
	 */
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

	/**
	 * Only type 0 is checked, against the PDF note tags.
	 */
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

	/**
	 * -1 toggles the bars; other values go to viewToolBars for both bars.
	 */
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

    /**
     * type 0 shows the given text, 2 the last-page tip, and any other type a font zoom hint.
     */
    public void onActionShowHint(int type, int state, String hint) {
        if (type == 0) {

            showHintMessage(hint);

        } else if (type == 2) {
            showHintMessage(getResources().getString(
                    Res.getResourceId(mContext, "string", "read_tip_endpage")));
        } else {
            showZoomFontHint(type, state);
        }
    }

    public void onActionViewRefresh() {
        sendOnDrawMessage();
    }

    public void onActionViewLoading(int visible) {
        sendMessageLoading(visible);
    }

    public void onActionViewLightnessBar(int visible) {
    }

    public void onActionViewGotoPageDialog(int left, int top) {
        showGotoPageDlg();
    }

    public void onActionPageInfoChange(int pageType, int pageNum, int totalPage) {
        // Posts UPDATE_PAGE_INFO with the page number as arg1, the total as arg2 and the page type
        // boxed in obj.
        bookLoadStateHandler
                .obtainMessage(BookLoadStateHandler.UPDATE_PAGE_INFO, pageNum, totalPage,
                        Integer.valueOf(pageType)).sendToTarget();
    }

    public void onActionGotoPage(int type, int pageIndex) {
        gotoPage(type, pageIndex);
    }

    /**
     * Like openEpub, stops the provider's current-page redraws and next-page messages.
     */
    public void onActionAfterZoomFont() {
        mBitmapProvider.setDrawCurrentPageStates(false);
        mBitmapProvider.setSendDrawMessageStates(false);

    }

    /**
     * Recomputes note placement from the curl view: the page's margins, and its size scaled by the
     * zoom value.
     */
    public void onActionRefreshNotePosition(int displayWidth, int displayHeight) {
        float zoomValue = mCurlView.getZoomValue();
        onImgInfoChange(mCurlView.getMarginLeft(displayWidth),
                mCurlView.getMarginTop(displayHeight), displayWidth * zoomValue,
                displayHeight * zoomValue, zoomValue);
    }

    public void onActionZoomPageEnd(boolean flag) {
        if (mInputProcessorCurl != null) {
            mInputProcessorCurl.setScaleEnd(flag);
        }
    }

    /**
     * The curl input processor exists only in mode 1, so this picks the active input path.
     */
    public void onActionNoteModeChange(boolean flag) {
        if (mInputProcessorCurl != null) {
            mInputProcessorCurl.setNoteMode(!flag ? 0 : 1);
        } else if (mReaderViewEx != null) {
            mReaderViewEx.setNoteMode(!flag ? 0 : 1);
        }
    }

    /**
     * Builds a new settings popup each time, seeded with the read mode, page mode, brightness,
     * screen-close mode and zoom state.
     */
    private void showReadSettingsView(View anchor) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mLayoutInflater.inflate(
                Res.getResourceId(this, "layout", "popup_sub"), null);
        readSettingsPopupWindow = new ReadSettingsPopupWindow(this, anchor,
                contentView);
        readSettingsPopupWindow.setReaderViewActionListener(this);
        readSettingsPopupWindow.changeBackground(mReadMode);
        readSettingsPopupWindow.setReadMode(mReadMode);
        readSettingsPopupWindow.setPageMode(mState);
        readSettingsPopupWindow.setLightnessValue(mAlpha);
        readSettingsPopupWindow.setScreenCloseMode(mScreenCloseMode);
        readSettingsPopupWindow.setZoomBtnEnable(mZoomFontState);
        readSettingsPopupWindow.initViews();
        readSettingsPopupWindow.show();
    }

    /**
     * Saves the choice and applies it at once, with the same mapping as onResume. Mode 0 writes
     * back the timeout found at start.
     */
    public void onScreenCloseModeChange(int scMode) {
        SaveConfig("ScreenCloseMode", scMode);
        mScreenCloseMode = scMode;
        if (scMode != 0) {
            int nTime = -1;
            switch (scMode) {
            case 1:
                nTime = 300 * 1000;
                break;

            case 2:
                nTime = 600 * 1000;
                break;

            case 3:
                nTime = 1800 * 1000;
                break;

            case 100:
                nTime = -1;
                break;
            default:
                break;
            }
            if (oldScreenTimeout > 0) {
                if (!Settings.System.putInt(c,
                        "screen_off_timeout", nTime)) {
                    Log.d("ReaderEx4Phone", "Error reseting screen timeout");
                }
            }
        } else {
            if (oldScreenTimeout > 0) {
                if (!Settings.System.putInt(c,
                        "screen_off_timeout", oldScreenTimeout)) {
                    Log.d("ReaderEx4Phone", "Error reseting screen timeout");
                }
            }
        }
    }

    /**
     * Saves the new page mode under the key initConfig will read, using ReadModeLan when the
     * orientation is 0 (landscape), then rebuilds the activity to switch views.
     */
    public void onPageModeChange(int pageMode) {
        if (mBookType != 101
                && mBookType != 102) {
            if (orientation == 0) {
                SaveConfig("ReadModeLan", pageMode);
            } else {
                SaveConfig("ReadMode", pageMode);
            }
        } else {
            SaveConfig("ReadModeEp", pageMode);
        }
        rebuildReaderExActivity();
    }

    /**
     * Acts only when index differs from the saved mode. ReaderViewEx modes save the page, drop
     * their views and redisplay, so the pages render in the new colors. Curl mode reloads the side
     * bitmaps, the background and the cached pages.
     */
    public void onReadModeChange(int index) {
        int readMode = getConfig("ReadModeDayNight");
        if (readMode != index) {
            SaveConfig("ReadModeDayNight", index);
            mReadModeChanged = true;
            mReadMode = index;
            setTopButtonMargins(mReadMode);
            setReadModeDayOrNight(index);
            if (index == 0) {
                bmManager.setReadMode(mReadMode);
                mReaderViewEx.setReadMode(mReadMode);
                changeToNormal();
                if (mState == 0
                        || mState == 2) {
                    mReaderViewEx.saveCurPageBookmark();
                    mReaderViewEx.removeAllChildrenView();
                    mReaderViewEx.resetDisplayedViewIndex();
                }
            } else if (index == 1) {
                bmManager.setReadMode(mReadMode);
                mReaderViewEx.setReadMode(mReadMode);
                changeToNight();
                if (mState == 0
                        || mState == 2) {
                    mReaderViewEx.saveCurPageBookmark();
                    mReaderViewEx.removeAllChildrenView();
                    mReaderViewEx.resetDisplayedViewIndex();
                }
            }

            if (mState == 1) {
                setBookSideBitmap(index);
                mCurlView.updateBackground();
                mBitmapProvider.reloadAllCachePages();
            }

        }

    }

    /**
     * The brightness overlay's alpha is 200 minus progress: progress 50 gives 150, and progress
     * 200 gives 0.
     */
    public void onLightnessValueChange(int progress) {
        mAlpha = 200 - progress;
        lightnessView.getBackground().setAlpha(mAlpha);
        lightnessView.invalidate();
    }

    public void onLightnessChangeEnd() {
        SaveConfig("Alpha", mAlpha);
    }

    /**
     * Day mode is dark text on F7F7F7 with page back faces at 0.2 alpha; night mode is gray text
     * on 191919 at 0.8. EpubParser takes each color as blue, green, red.
     */
    private void setReadModeDayOrNight(int readMode) {
        int fontColor = 0xFF000000;
        int bgColor = 0xFFFFFFFF;
        double pageBackAlpha = 0.2f;

        if (readMode == 0) {
            bgColor = 0xFFF7F7F7;
            if (mBookType == 101
                    || mBookType == 102) {
                mReaderViewEx
                        .setBackgroundColor(bgColor);
            }
        } else if (readMode == 1) {
            fontColor = 0xFF575757;
            bgColor = 0xFF191919;
            pageBackAlpha = 0.8f;
            if (mBookType == 101
                    || mBookType == 102) {
                mReaderViewEx.setBackgroundColor(bgColor);
            }
        }
        if (mState == 1) {
            mCurlView.setBlankPageColor(bgColor);
            mCurlView.setPageBackFaceAlpha(pageBackAlpha);
            mBitmapProvider.setReadMode(mReadMode);
        }
        if (mBookType == 101
                || mBookType == 102) {
            epubParser.setForegroundColor(Color.blue(fontColor),
                    Color.green(fontColor), Color.red(fontColor));
            epubParser.setBackgroundColor(Color.blue(bgColor),
                    Color.green(bgColor), Color.red(bgColor));
        }

    }

    /**
     * which 1 sets a color; which 2 picks a width by index, where 0 is 2, 1 is 5 and 2 is 10. Both
     * are saved and redrawn.
     */
    public void onNoteAttrChange(int which, int value) {
        if (which == 1) {
            mNoteView.mColorStyle = value;
            mNoteView.mPaint.setColor(value);
            SaveConfig("noteColor", value);
            mNoteView.redrawExactPoint();
        } else if (which == 2) {
            mNoteView.setmPenWidth(lineSizes[value]);
            SaveConfig("noteLineSize", lineSizes[value]);
            mNoteView.redrawExactPoint();
        }
    }

    /**
     * Message 1 shows the notes for arg1 1 and hides them for 0. Message 2, for non-EPUB books,
     * carries the page number in arg1, the type in arg2 and an action in obj: 0 clears and
     * notifies, 1 updates the PDF notes, and 2 notifies only the container.
     */
    public void onNotifyMessage(Message msg) {
        switch (msg.what) {
        case 1:
            int obj = msg.arg1;
            if (obj == 0) {
                mViewNote = false;
            } else if (obj == 1) {
                mViewNote = true;
            }
            viewNote(mViewNote);
            break;

        case 2:
            if (mBookType != 101
                    && mBookType != 102) {
                Integer arg1 = (Integer) msg.obj;

                if (arg1.intValue() == 0) {
                    clearPdfNoteList();
                    notifyNotePageChanged(msg.arg2, msg.arg1);
                } else if (arg1.intValue() == 1) {
                    updatePdfNoteView(msg.arg2, msg.arg1, false);
                } else if (arg1.intValue() == 2) {
                    if (mNoteContainer != null) {
                        mNoteContainer.notifyPageChanged(msg.arg1, msg.arg2,
                                mState);
                    }
                }
            }
            break;
        default:
            break;
        }

    }

    private void viewNote(boolean viewNote) {
        if (viewNote) {
            mNoteContainer.canView = true;
            mNoteContainer.setVisibility(View.VISIBLE);
            mPdfNoteView.setVisibility(View.VISIBLE);
        } else {
            mNoteContainer.canView = false;
            mNoteContainer.setVisibility(View.GONE);
            mPdfNoteView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-EPUB books, and EPUB or TXT in modes 0..2, switch directly. EPUB and TXT in any other
     * mode switch only when mScreenType is 101.
     */
    private void changeToNight() {
        mPdfNoteView.setReadMode(mReadMode);
        if (mBookType != 101
                && mBookType != 102) {
            nightMode();
        } else {
            if (mState == 0
                    || mState == 2
                    || mState == 1) {
                nightMode();
            } else {
                if (mScreenType == 101) {
                    nightMode();
                }
            }
        }

    }

    private void changeToNormal() {
        mPdfNoteView.setReadMode(mReadMode);
        if (mBookType != 101
                && mBookType != 102) {
            normalMode();
        } else {
            if (mState == 0
                    || mState == 2
                    || mState == 1) {
                normalMode();
            } else {
                if (mScreenType == 101) {
                    normalMode();
                }
            }
        }
    }

    /**
     * Sets the night background for the reading area. Non-EPUB books get night button images, and
     * EPUB and TXT switch to the night seek bar and top style.
     */
    private void nightMode() {
        mReadBackgroundLayout.setBackgroundColor(getResources().getColor(
                Res.getResourceId(mContext, "color", "read_mode_night_bg")));
        if (mBookType != 101
                && mBookType != 102) {
            bookmarksButton.setImageResource(Res.getResourceId(mContext,
                    "drawable", "bookmark_add"));
            mReadSettingsBtn.setImageResource(Res.getResourceId(mContext,
                    "drawable", "btn_read_settings_night"));
        }
        if (mBookType == 101
                || mBookType == 102) {
            if (mState == 1
                    || mState == 0
                    || mState == 2) {
                setSeekBarVisble(1);
                setBottomBarStyle(1);
            }
        }

    }

    /**
     * Day version: the normal background, day button images for non-EPUB books, and the day seek
     * bar and style for EPUB and TXT.
     */
    private void normalMode() {
        mReadBackgroundLayout.setBackgroundColor(getResources().getColor(
                Res.getResourceId(mContext, "color", "read_mode_normal_bg")));
        if (mBookType != 101
                && mBookType != 102) {
            categoryButton.setImageResource(Res.getResourceId(mContext,
                    "drawable", "go_category"));
            bookmarksButton.setImageResource(Res.getResourceId(mContext,
                    "drawable", "bookmark_add"));
            mReadSettingsBtn.setImageResource(Res.getResourceId(mContext,
                    "drawable", "read_settings_btn"));
            mNoteActvBtn.setImageResource(Res.getResourceId(mContext,
                    "drawable", "note_open"));
        }
        if (mBookType == 101
                || mBookType == 102) {
            if (mState == 1
                    || mState == 0
                    || mState == 2) {
                setSeekBarVisble(0);
                setBottomBarStyle(0);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (!isShowGotopageItem) {
            menu.findItem(Res.getResourceId(mContext, "id", "gotopage"))
                    .setVisible(false);
        } else {
            menu.findItem(Res.getResourceId(mContext, "id", "gotopage"))
                    .setVisible(true);
        }

        return true;
    }

    /**
     * Only curl mode creates mCurlView.
     */
    @Override
    public Bitmap getScreenBitmap() {
        return mCurlView.getViewBitmap();
    }

    /**
     * The note views ask for mState to learn the page mode.
     */
    @Override
    public int getPageMode() {
        return mState;
    }

    @Override
    public boolean onScreenTapUp(MotionEvent e) {
        if (mState == 1
                && (mBookType == 51
                        || mBookType == 2 || mBookType == 100)) {
            setInputProcessorNoteMode(false);
        }
        return false;
    }

    /**
     * Returns the note on the current EPUB page that contains the word under sx, sy, or null. Curl
     * mode first moves the provider to its current page.
     */
    @Override
    public NoteInfo isTouchEpubPageNote(final int sx, final int sy) {

        if (bmManager != null
                && (mBookType == 101
                        || mBookType == 102)) {
            if (mBitmapProvider != null && mState == 1) {
                mBitmapProvider.toCurPage();
            }
            CurPageNotes cpns = bmManager.getCurPageNotes();

            WordInfo wi = mNoteViewEp.verifyTouchPointWord(sx, sy);
            if (cpns != null) {
                for (NoteInfo pn : cpns.Notes) {
                    Log.d("ReaderEx4Phone", "getBookNotes:" + pn.toString());
                    if (pn.isContainWordInfo(wi))
                        return pn;
                }
            }

        }

        return null;

    }

    /**
     * Opens an existing EPUB note for editing: note mode 2 in the active input path, the page's
     * word data in the note view, and the note's tag loaded before editNode.
     */
    @Override
    public void onTouchEpubPageNote(NoteInfo pn) {
        if (mState == 1) {
            mNoteViewEp.setPageInfo(mBitmapProvider.getCurrentPageInfo(false));
            mNoteViewEp.setMarginLeft(mBitmapProvider.getMarginRight());
            mInputProcessorCurl.setNoteMode(2);
        } else {
            mNoteViewEp.setPageInfo(mReaderViewEx.getCurPageWordInfo());
            mReaderViewEx.setNoteMode(2);
        }
        mEpubNoteXmlParser.getNoteTag(pn);
        mNoteViewEp.editNode(pn);

    }

    /**
     * After a successful save the notes are uploaded with op 3. After a failed save with a count
     * below 5, the calling thread sleeps 100 ms and saves again with the count plus one, so count
     * 5 ends the retries.
     */
    @Override
    public void onSaveComplete(boolean saved, int sleepNum) {
        if (saved) {
            cloudUserData(3);
        } else {
            if (sleepNum < 5) {
                try {
                    Thread.sleep(100L);
                    mNoteXmlParser.asychronousSave(sleepNum + 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The menu key toggles the tool bars instead of opening the options menu.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            viewToolBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts ReaderImageActivity only when bmManager finds the image; the bitmap itself is not put
     * into the intent.
     */
    @Override
    public void showInterImage(String interImageName) {
        Bitmap interImageBmp = null;

        interImageBmp = bmManager.getMultiImageData(interImageName);

        if (interImageBmp != null) {

            Intent intent = new Intent(ReaderEx4Phone.this, ReaderImageActivity.class);

            startActivity(intent);
        }

    }

	/**
	 * 处理异步事件
	 */
	private class BookLoadStateHandler extends Handler {
		/**
		 * Message codes; the switch below acts on the ones it names.
		 */
		public static final int GET_BOOKINFO = 100;
		public static final int LOAD_BOOK_FIRST = 101;
		public static final int UPDATE_PAGE_INFO = 102;
		public static final int VIEW_LOADING_BAR = 104;
		public static final int VIEW_ON_DRAW = 105;
		public static final int LOAD_BOOK_ERROR = 106;
		public static final int VIEW_ON_HINT = 107;

		public static final int UPDATE_PDF_NOTE_POSITION = 108;
		public static final int RELOAD_NOTE_FILE = 109;
		public static final int UPDATE_PAGE_CURRENT = 110;
		public static final int UPDATE_PDF_NOTE_VIEW = 111;

		public static final int INFORULEFILE_DOWNLOAD_FINISHED = 113;
		public static final int LOAD_TOTAL_PAGE_FINISHED = 115;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sent after an EPUB parse error. It enables the category button and the go-to-page
			// menu item again and restyles the buttons.
			case LOAD_TOTAL_PAGE_FINISHED: {
				categoryButton.setEnabled(true);
				categoryButton.setVisibility(View.VISIBLE);
				initViewButton();
				isShowGotopageItem = true;
			}
				break;
			case LOAD_BOOK_FIRST: {
				loadBookFirst();
			}
				break;
			// Page info from the views: arg1 is the page, arg2 the total and obj the type. Curl
			// mode also takes the total as mTotalPage and updates the PDF notes.
			case UPDATE_PAGE_INFO: {

				if (mState != 1) {
					int pt = (Integer) msg.obj;
					setSeekBar(pt, msg.arg1, msg.arg2);

				} else {
					int pt = (Integer) msg.obj;
					mTotalPage = msg.arg2;
					setSeekBar(pt, msg.arg1, msg.arg2);

					if (mBookType != 101
							&& mBookType != 102) {

						if (mPdfNoteView != null) {
							mPdfNoteView.setCurrentPageTypeInfo(pt, msg.arg1);
						}

						updatePdfNoteView(pt, msg.arg1, false);
					}
				}
			}
				break;
			case VIEW_LOADING_BAR: {
				viewLoadingBar(msg.arg1);
			}
				break;

			// Curl redraw, ignored after onStop; a pending day or night change is applied here.
			case VIEW_ON_DRAW: {
				if (!mStop) {
					if (mState == 1) {
						mCurlView.onDrawView();

						if (mReadModeChanged) {
							mReadModeChanged = false;

							setSeekBarVisble(mReadMode);

							setImageButtonBmp();
						}
					}
				}
			}
				break;

			// Load error: {1} in the message becomes arg1, and then the reader finishes.
			case LOAD_BOOK_ERROR: {
				viewLoadingBar(0);
				String tip = getString(Res.getResourceId(mContext, "string",
						"book_load_error"));
				tip = tip.replace("{1}", msg.arg1 + "");
				Toast.makeText(ReaderEx4Phone.this, tip, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
				break;

			case VIEW_ON_HINT: {
				String sMsg = (String) msg.obj;
				Toast.makeText(ReaderEx4Phone.this, sMsg, Toast.LENGTH_SHORT)
						.show();
			}
				break;

			case UPDATE_PDF_NOTE_POSITION: {

				if (mPdfNoteView != null) {
					mPdfNoteView.setImgPos(msg.arg1, msg.arg2);
				}
			}
				break;

			case RELOAD_NOTE_FILE: {
				String notePath = (String) msg.obj;
				reloadNoteFile(notePath);
			}
				break;

			case UPDATE_PDF_NOTE_VIEW: {

				if (mPdfNoteView != null) {
					PageInfo pi = (PageInfo) msg.obj;

					if (pi != null) {
						int width = msg.arg1;
						int height = msg.arg2;

						mPdfNoteView.setImgInfo(width, height);

						mPdfNoteView.update(pi.pageType, pi.pageNo);
					}

				}
			}
				break;

			// Online type-51 counts from InfoRule.dat. A type absent from the network data is
			// forced to 0, so a pageInfoEx[3] of 12 with no entry 3 in resData becomes 0.
			// mTotalPage takes the type 6 count, and data that cannot be read closes the reader.
			case INFORULEFILE_DOWNLOAD_FINISHED: {
				if (mReadType == 1 && mBookType == 51) {
					if (infoRuleFile != null && infoRuleFile.exists()) {
						final int[] pageInfoEx = pdfparser.getPdgPageInfo(infoRuleFile
								.getAbsolutePath());
						if (pageInfoEx != null) {
							final int size = pageInfoEx.length;
							for (int i = 1; i < size; i++) {
								Integer pages = resData.pageInfo.get(i);
								int page = pageInfoEx[i];
								// 网络数据中没有该页类型时，页数置为0
								if (pages == null && page > 0) {
									page = 0;
								}
								pageInfo.put(i, page);
							}

							mTotalPage = pageInfo
									.get(6);
						} else {
							Toast.makeText(
									ReaderEx4Phone.this,
									Res.getResourceId(ReaderEx4Phone.this,
											"string", "open_book_error"),
									Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
					}
				}
			}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 按钮点击事件处理
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every failure inside a click is logged rather than thrown.
			try {
				if (v.getId() == Res
						.getResourceId(mContext, "id",
								"go_bookmarks_button")) {
					// EPUB and TXT open the bookmark popup. Other books toggle a bookmark on the
					// current page, titled with today's date as yyyy-MM-dd, and update the button.
					if (mBookType == 101
							|| mBookType == 102) {

						ShowBookmarks(v);
					} else {
						PageInfo pi = getCurPageInfo();

						if (pi != null) {

							boolean hasBookmark = hasBookmark(pi.pageType,
									pi.pageNo);

							if (hasBookmark == true) {
								hasBookmark = !deleteBookmark(pi.pageType,
										pi.pageNo);
							} else {
								String title = DateFormat
										.format("yyyy-MM-dd", new Date()).toString();
								hasBookmark = addBookmark(title, pi.pageType,
										pi.pageNo);
							}

							setBookmarkBtnImage(hasBookmark);
						}
					}
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "go_category_button")
						|| v.getId() == Res.getResourceId(mContext,
								"id", "go_category_button2")) {
					// Non-EPUB books build the catalog popup once, with catalog, note list and
					// bookmark pages; when the screen is not taller than wide it is sized
					// screenHeight by screenHeight. Every opening refreshes the current page, the
					// notes and the bookmarks.
					if (mBookType == 101
							|| mBookType == 102) {

						ShowCatalog(v);

					} else {

						if (readCatalogPopupWindow == null) {

							if (screenHeight > screenWidth) {
								readCatalogPopupWindow = new ReadCatalogPopupWindow(
										ReaderEx4Phone.this,
										Res.getResourceId(mContext, "layout",
												"read_pdg_catalog"));

							} else {
								readCatalogPopupWindow = new ReadCatalogPopupWindow(
										ReaderEx4Phone.this,
										Res.getResourceId(mContext, "layout",
												"read_pdg_catalog"),
										screenHeight, screenHeight);
							}

							readCatalogPopupWindow.addCatalogView(
									ShowCatalog(v), null);

							readCatalogPopupWindow.addCatalogView(
									getReadNoteListView(), null);

							// 书签列表初始化
							readCatalogPopupWindow.addCatalogView(
									getPdfBookmarksView(), null);
						}

						// catalogManager and readNoteListManager are created by the first
						// ShowCatalog and getReadNoteListView calls above.
						PageInfo pi = getCurPageInfo();
						catalogManager.setCurrentPage(pi.pageType, pi.pageNo);

						readNoteListManager.refreshNoteList();
						bookmarkAdapter.refresh();
						readCatalogPopupWindow.showAtLocation(
								getWindow().getDecorView(), Gravity.LEFT, 0, 0);
					}

				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "read_page_tip")) {
					showGotoPageDlg();
				}

				else if (v.getId() == Res.getResourceId(mContext,
						"id", "btn_prev")) {
					goPrevPage();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "btn_next")) {
					goNextPage();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_back")) {

					// The back button releases the book before finishing.
					closeBook();
					finish();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_lightness")) {
					viewToolBars(View.INVISIBLE, 0);

					showLightnessPopupWindow();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_goto_page")) {
					viewToolBars(View.INVISIBLE, 0);

					showReadProgressPopupWindow();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_pdf_settings")) {
					viewToolBars(View.INVISIBLE, 0);

					showReadPdfSettingPopupWindow();
				} else if (v.getId() == Res.getResourceId(mContext,
						"id", "ibtn_read_pdf_orientation")) {

					changeOrientation();
				}
			} catch (Exception e) {
				Log.e("ReaderEx4Phone", e.toString(), e);
			}
		}
	}

	// 云端通知接收
	class CloudNotifyReceiver extends BroadcastReceiver {

		/**
		 * Reacts to CloudService broadcasts. Type 2 delivers the share user list and type 5 the
		 * share state; types 1, 3 and 4 do nothing. Any other value, including an absent type, is
		 * a note file to reload if it belongs to the notes on view: own notes with dshare 0, or
		 * shared notes with dshare 1.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int cloudNotifyType = bundle.getInt("cloud_notify_type", 0);
			if (cloudNotifyType == 1) {
				if (mBookType != 101) {
				}
			} else if (cloudNotifyType == 2) {
				String shareList = bundle.getString("share_list");
				if (shareList != null && shareList.length() > 0) {
					if (mNoteListPopupWindow != null) {
						mNoteListPopupWindow.setUserList(shareList);
					}

					if (readNoteListManager != null) {
						readNoteListManager.setUserList(shareList);
					}
				}

			} else if (cloudNotifyType == 3) {

			} else if (cloudNotifyType == 4) {

			} else if (cloudNotifyType == 5) {
				int share_status = bundle.getInt("share_status", 0);
				share_note = share_status;
			}

			else {
				String noteFile = bundle.getString("note_file");
				int dshare = bundle.getInt("dshare", 0);

				if (noteFile != null && noteFile.length() > 0
						&& ((isMyNote == true && dshare == 0) || (isMyNote == false && dshare == 1))) {

					// PDF types reload the main notes from note_ex_file and the text notes from
					// note_file.
					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
						String noteFile_ex = bundle.getString("note_ex_file");
						if (noteFile != null && noteFile.length() > 0) {
							reloadNoteFile(noteFile_ex);
						}

						reloadPdfNoteFile(noteFile);
					} else {
						reloadNoteFile(noteFile);
					}

					if (mNoteListPopupWindow != null) {
						mNoteListPopupWindow.refreshNoteList();
					}

					if (readNoteListManager != null) {
						readNoteListManager.refreshNoteList();
					}
				}
			}
		}

	}

	/**
	 * Commands from the note list: 0 sets the share state in arg1; 1 jumps to a page (type in
	 * arg1, number in arg2) and closes the catalog; 2 shows the shared notes of the user in obj; 3
	 * returns to own notes; 4 refreshes and syncs the selected user. Every message is reported as
	 * handled.
	 */
	class NoteHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				shareMyNote(msg.arg1);
				break;

			case 1: {
				int pageType = msg.arg1;
				int pageNo = msg.arg2;

				gotoPage(pageType, pageNo);

				if (readCatalogPopupWindow != null) {
					readCatalogPopupWindow.dismiss();
				}
			}
				break;

			case 2: {
				isMyNote = false;
				if (mPdfNoteView != null) {
					mPdfNoteView.setMyNote(isMyNote);
				}

				String userName = (String) msg.obj;
				getUserSharedNote(userName);

			}
				break;

			case 3:

				if (isMyNote == false) {
					isMyNote = true;

					if (mPdfNoteView != null) {
						mPdfNoteView.setMyNote(isMyNote);
					}

					if (mBookType == 51 || mBookType == 2 || mBookType == 100) {

						// For PDF types, nowUserNotePath is the _txt.ann file and
						// nowUserOldNotePath the .ann file, as the two init methods set them.
						reloadPdfNoteFile(nowUserNotePath);

						reloadNoteFile(nowUserOldNotePath);
					} else {
						reloadNoteFile(nowUserNotePath);
					}
				}

				if (mNoteListPopupWindow != null) {
					mNoteListPopupWindow.refreshNoteList();
				}

				if (readNoteListManager != null) {
					readNoteListManager.refreshNoteList();
				}
				break;

			case 4: {
				cloudUserData(4);

				String selUserName = (String) msg.obj;
				if (selUserName != null && selUserName.length() > 0) {

					// 请求同步用户笔记
					getShareNoteFromCloud(selUserName);
				}
			}

				break;
			default:
				break;
			}

			return true;
		}

	}
}
