package com.elnoren.widget;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.ReaderApplication;
import com.elnoren.dao.BookmarkMgrEx;
import com.elnoren.document.MuluElement;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.bookCert;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.CurlView;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteListPopupWindow;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.elnoren.widget.readerex.ScreenParam;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements 
		SeekBar.OnSeekBarChangeListener, ReaderViewActionListener, ScreenProvider, View.OnTouchListener {
	
	/**
	 * The intent action for opening this screen is the fully qualified class name, so renaming or
	 * moving the class changes the action string.
	 */
	public static final String ACTION = ReaderEx4Phone.class.getName();
	private static final int SCREEN_SMALL = 101;
	/**
	 * This field is static, so one MuPDFCore is shared by every instance of this activity in the
	 * process. Closing it in one instance affects any other instance still using it.
	 */
	private static MuPDFCore mupdfCore;
	/**
	 * root workSpace
	 */
	private String workSpace;
	private boolean toolBarView;
	/**工具栏有关*/
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;
	private RelativeLayout toolBarBottom_bg;
	private SeekBar seekBarEp;
	private SeekBar seekBarEpNight;
	private ImageButton ibtnGotoPage;
	private ImageButton ibtnChangeOrientation;
	private ImageButton categoryButton;
	private ImageButton bookmarksButton;
	private ImageButton ibtnReadPdfSettings;
	private View lightnessView;
	private ImageButton ibtnReadLightness;
	private TextView textBookName;
	private Button ibtnReadBack;
	private NoteDrawView mNoteViewEp;
	private TextView readPageTip;
	private View vReadBottomToolBtns;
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
	private NoteView mNoteView;
	/**
	 * Checksums of the note files for the open book. The second one is for the old-format note
	 * file.
	 */
	private String openBookNoteMd5, openBookOldNoteMd5;
	/** 记录到此为止成功载入xml的笔记文件路径*/		
	private String nowUserNotePath, nowUserOldNotePath;
	private NoteXmlParser mNoteXmlParser;
	/**
	 * Notes loaded from the old-format file, one map per note.
	 */
	private List<Map<String, Object>> oldNoteList;
	
	/*********************For new note　**************************/
	private int mScreenType;
	private PageInfo openBookPI;
	private NoteXmlParserPdf mPdfNoteXmlParser;
	private ImageButton			mZoomInBtn;
	private ImageButton			mZoomOutBtn;
	private PdfNoteView mPdfNoteView;
	private NoteContainer mNoteContainer;

	// button click listener
	private ButtonClickListener mClickedListener;
	private ReaderApplication ssreader;
	
	protected boolean mIsNextPage;
	
	private String ssId;
	
	@Inject
	private IBookDao bookDao;
	
	@Inject
	private IRecentBookDao recentBookDao;

	// Document file partner
	private EpubParser epubParser;
	
	/**
	 * These are static and public, so screen dimensions set by one instance are seen by all code
	 * in the process. They keep their last value until something writes them again.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	private NotePopViewContainer	mNotePopViewContainer;	
	
	private ScreenParam.EpubMarginParam epubMarginParam;
	protected boolean mDrawToolbarInPage;
	protected boolean mPause;
	private int mReadType;
	private ScreenParam mScreenParam;
	private NoteListPopupWindow mNoteListPopupWindow;
	private RelativeLayout mReadBackgroundLayout;

	private String queryUserName;
	/**
	 * Decides whether the notes shown belong to the current user. When it is false, the notes
	 * belong to queryUserName.
	 */
	private boolean isMyNote;/*用来判断是否为自己的笔记，true为是，false非*/
	/**
	 * Intent extra key that asks for the book file to be deleted after reading.
	 */
	public static final String KEY_DELETE = "deleteAfterRead";

	private int bookFromType;
	private BookmarkMgrEx bookmarkMgr;
	private Panel bottomNotePanel;
	private ContentResolver c;
	private File catFile;
	EditText edtSearchKey;
	/**
	 * The home folder is injected under the name "homeFolder". A binding with that exact name must
	 * exist in the Guice module.
	 */
	@Inject
	@Named("homeFolder")
	private File homeFolder;
	@Inject
	private HttpAsyncClientProvider httpClientProvider;
	private File infoRuleFile;
	EditText inputPageNo;
	/**
	 * These two arrays are read together, so they should be kept the same length.
	 */
	private int[] libBindingNums;
	private int[] libIds;
	private List<Map<String, Object>> lineSizeList;
	private ProgressBar loadingImg;
	private String mBookPath;
	private Context mContext;
	private String mFontFilePath;
	private String mFontFilePathEng;
	private String mFontName;
	private String mFontNameEng;
	/**
	 * Page type information keyed by page number.
	 */
	private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;
	private TagEditorPdf mTagEditorPdf;
	private int mTotalPage;
	private Map<String, Object> mapDefaultBookmark;
	/**
	 * Maps a page type to a page number or count.
	 */
	private HashMap<Integer, Integer> pageInfo;
	private PdgParserEx parser;
	private String pdfCacheFile;
	private pdzParser pdfparser;
	private PdgInfo pdgInfo;
	private int pointX;
	private int pointY;
	private ReadCatalogPopupWindow readCatalogPopupWindow;
	private RelativeLayout readExLayout;
	private ReadSettingsPopupWindow readSettingsPopupWindow;
	private CloudNotifyReceiver rnfReceiver;
	private int startPage;
	private TrianglePopWindow trianglePopWindow;
	/**
	 * The device identifier is injected under the name "uniqueId". A binding with that exact name
	 * must exist in the Guice module.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	private HashMap<Integer, Integer> validPageType;
	/**
	 * This field is final and has no initializer here, so every constructor must assign it.
	 */
	private final String TAG;
	private ReaderViewEx mReaderViewEx;
	private CurlView mCurlView;
	private GridInputProcessorCurl mInputProcessorCurl;
	private BitmapProvider mBitmapProvider;
	private BitmapManager bmManager;
	private int mBookType;
	private PathResponse resData;
	private BookmarkAdapterEx bookmarkAdapter;
	private MuluAdapter muluAdapter;
	/**
	 * Outline entries for a PDF document. The next field holds the outline itself.
	 */
	private ArrayList<MuluElement> mPdfOutlinesCount;
	private ArrayList<MuluElement> mPdfOutlines;
	public Book metaData;
	public bookCert certData;
	private boolean mPageModeChanged;
	private Handler noteHandler;
	private int mState;
	private int mFontSize;
	protected boolean mStop;
	protected boolean mLoaded;
	private int mAlpha;
	private boolean fromOut;
	private int share_note;
	private String extraUserName;
	private String extraCloudSvr;
	private boolean extraRead;
	private int mScreenCloseMode;
	private int mZoomFontState;
	/**
	 * Keeps the system screen timeout that was in effect before reading, so it can be put back
	 * later.
	 */
	private int oldScreenTimeout;
	private int mReadMode;
	private boolean mReadModeChanged;
	private int mExtraPageType;
	private int mExtraPageNo;
	private int[] lineSizes;
	private boolean mViewNote;
	private boolean isShowGotopageItem;
	private boolean showTwoPages;
	private int orientation;
	private View.OnClickListener mZoomIn;
	private View.OnClickListener mZoomOut;
	/**
	 * This field is final, so every constructor must assign it. It cannot be replaced after
	 * construction.
	 */
	private final BookLoadStateHandler bookLoadStateHandler;
	private View.OnClickListener mNoteListener;
	private ReaderViewEx.OnGoToPageListener gotoPageListener;
	TextWatcher mTextWatcher;
	private View.OnClickListener mReadSettingsClickListener;
}
