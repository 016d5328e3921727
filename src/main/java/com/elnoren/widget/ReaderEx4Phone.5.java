package com.elnoren.widget;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.Res;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.ULibInfo;
import com.elnoren.document.bookCert;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.document.BookCertInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.CheckBookCert;
import com.elnoren.reader.util.PdgNameUtil;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.StatWrapper;
import com.elnoren.util.UserLibInfoHandler;
import com.elnoren.util.UsersDbHelper;
import com.elnoren.util.Util;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener, ScreenProvider  {
	@Inject
	private IBookDao bookDao;
	
	
	@Inject @Named("uniqueId")
	private String uniqueId;
	@Inject @Named("homeFolder")
	private File homeFolder;	
	private int bookFromType;
	private String mBookPath;
	public static int screenWidth;
	public static int screenHeight;
	private GridInputProcessorCurl mInputProcessorCurl;
	private BitmapProvider mBitmapProvider;

	private BitmapManager bmManager;
	private int mReadType;
	private int mBookType;
	private NoteView mNoteView;
	private PdfNoteView mPdfNoteView;
	private NotePopViewContainer mNotePopViewContainer;
	private PathResponse resData;
	public Book metaData;
	public bookCert certData;

	private int mState;

	private String workSpace;

	private PdgParserEx parser;
	private PdgInfo pdgInfo;
	private File infoRuleFile;
	private pdzParser pdfparser;
	private String pdfCacheFile;


	private int startPage;
	private HashMap<Integer, Integer> pageInfo;
	private ImageButton mNoteActvBtn;
	private NoteContainer mNoteContainer;
	private String ssId;
	private boolean fromOut;
	private Context mContext;
	private int[] libIds;
	private int[] libBindingNums;
	private String openBookNoteMd5;
	private boolean extraRead;
	private String extraUserName;
	private String extraCloudSvr;
	private int mReadMode; //阅读模式(日间与夜间）
	private boolean showTwoPages;
	private HashMap<Integer, PageTypeInfo> mMapPageTypeInfos;

	private int mExtraPageType;
	private int mExtraPageNo;

	private static MuPDFCore mupdfCore;

	private String mFontFilePath;
	private int mTotalPage;

	private TextView textBookName;

	private ReaderViewEx mReaderViewEx;



	private final BookLoadStateHandler bookLoadStateHandler;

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
			// mBitmapProvider is used only in state 1; the same guard appears in every open
			// method.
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

	private void mupdf(String bookPath) {
		mBookPath = bookPath;
		// 100 is the PDF type. getBookInfo uses it to pick the PDF note parser.
		mBookType = 100;
		try {
			// mupdfCore is static and is created only once. While it is non-null, a later call
			// with a different bookPath keeps reading the previously opened document.
			if (mupdfCore == null) {
				mupdfCore = new MuPDFCore(bookPath);
			}
			// The font path is set after the core is constructed, on every call. Any exception
			// here leaves mTotalPage and the bmManager count unchanged.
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

	private void openPdzCommon(String bookPath) {
		// The certificate is read with fixed arguments. Only a zero result from parseCert together
		// with a non-null key produces a decrypted copy.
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
					// The decrypted PDF is written into the cache folder under the source name
					// plus ".pdf", so reopening the same file overwrites the earlier copy.
					String pdfFile = pdfCacheFile + "/" + inFileName + ".pdf";
					parser.getOutputFileEx(bookPath, pdfFile, bookKey);
					openPdf(pdfFile, null);
				}
			}
		}
	}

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
		// Type 4 is decrypted to a PDF and read through MuPDF. Every other type goes through
		// certificate checking and page-by-page rendering.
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

			// When metadata is missing or reports zero pages, no state is set and the activity
			// stays open with an empty reader.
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
				// certData is assumed to be filled by checkBookCert above; otherwise this
				// dereference fails.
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

	private void openPdg(String bookPath) {
		StatWrapper.onReadPdg(this);
		workSpace = bookPath;
		// getPdgInfo must run first. It sets mBookType, pdgInfo.startPage and infoRuleFile, and
		// getUserName and the branches below depend on all three.
		getPdgInfo(bookPath);

		String userName = getUserName(bookPath);

		if (null != userName) {
			int ret = judgeUserBinding(userName);
			// Any result other than 1 stops opening here. bmManager is then left without a file
			// path or count. When no user info is stored, judgeUserBinding has already started
			// Login and finished this activity.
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
			// The count is inclusive of both ends. If mBookType is neither 50 nor 51, mTotalPage
			// and startPage keep their earlier values.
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

	private String getUserName(String bookPath) {
		String pdgFile = null;
		String pdgName = null;

		// The probed file name depends on the book type. If mBookType is neither 50 nor 51,
		// pdgName stays null and the path ends in "null".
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

	private int judgeUserBinding(String userName) {
		String userLibInfo = "";
		int ret = 0;
		// A null or empty user name returns 0 without starting Login, so the caller aborts
		// silently.
		if (userName != null && userName.length() > 0) {
			userLibInfo = UsersUtil.getUserLibInfo(userName, uniqueId);
			if (userLibInfo == null) {
				Intent it = new Intent();
				it.setClass(this, Login.class);
				it.putExtra("loginType", 1);

				it.putExtra("userName", userName);
				it.putExtra("fromType", bookFromType);
				// Integer.parseInt throws on a null or non-numeric ssId. ssId is only set when the
				// reader was opened from a stored book or from the in-library shell.
				it.putExtra("ssid", Integer.parseInt(ssId));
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

					// The freshly made list is replaced at once by the handler's list. If the list
					// is empty, both arrays have length 0.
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
		File pdgFile = new File(pdgPath);
		// listFiles returns null when the path is not a readable directory, and the loop below
		// does not guard against that. Every other path through here assumes a folder of .pdg
		// files.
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
			// mBookType is overwritten for every file. The first name that yields 51 stops the
			// scan, so 51 wins over any earlier type. Otherwise the type of the last file scanned
			// remains.
			mBookType = PdgNameUtil.getBookType(fileName);
			if (mBookType == 51) {
				break;
			}
			pageType = PdgNameUtil.getPdgFileType(fileName);
			pageNo = PdgNameUtil.getPdgFileNo(fileName);
			// Only page types 1 to 9 are counted; other values are skipped. minPageNo and
			// maxPageNo were seeded with 0 for keys 0 to 9, so get never returns null here.
			if (pageType > 0 && pageType <= 9) {
				pages = pdgInfo.pageInfo.get(pageType);
				pdgInfo.pageInfo.put(pageType, pages + 1);
				minNo = minPageNo.get(pageType);
				// 0 in minPageNo means "nothing seen yet", so the first page number always
				// replaces it. For files numbered 5, 3 and 8, the minimum goes 0→5→3 and the
				// maximum goes 0→5→8.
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
			// For type 50 the body range comes from page type 6 only. With files 3 to 8, startPage
			// is 3 and endPage is 8, and openPdg later derives 8-3+1 = 6 pages.
			pdgInfo.startPage = minPageNo.get(6);
			pdgInfo.endPage = maxPageNo.get(6);
		} else if (mBookType == 51) {
			// For type 51 the page range is not computed here. Pages are described by InfoRule.dat
			// in the same folder, which openPdg hands to bmManager.
			String datFilePath = "InfoRule.dat";
			infoRuleFile = new File(pdgPath, datFilePath);
		}
	}

	private void initmBookType() {
		Intent intent = getIntent();
		String action = intent.getAction();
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
			Bundle extra = getIntent().getExtras();
			int fromType = extra.getInt("fromType", 0);

			if (fromType == 2) {
				ssId = extra.getString("ssid");
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
				if (book == null) {
					ssId = null;
					finish();
					return;
				}
				// book.bookType 4 is caught by the first test, so the else-if for 4 is never
				// reached and 102 is never set here.
				if (book.bookType == 1 || book.bookType == 4) {
					mBookType = 101;
				} else if (book.bookType == 4) {
					mBookType = 102;
				}
			} else {
				ssId = extra.getString("ssid");
				Book book = bookDao.get(ssId, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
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
		openBookNoteMd5 = "";
		// 是否第三方传来参数
		Intent intent = getIntent();
		String action = intent.getAction();
		extraUserName = intent.getStringExtra("extra_user_name");
		// A non-empty external user name switches UsersUtil to external-read mode and closes the
		// users database before any lookups.
		if (extraUserName != null && extraUserName.length() > 0) {
			extraRead = true;
			UsersDbHelper.close();
		}

		mExtraPageType = intent.getIntExtra("page_type", 0);
		mExtraPageNo = intent.getIntExtra("page_no", 0);

		UsersUtil.setExtraRead(extraRead);
		UsersUtil.setExtraUserName(extraUserName);
		extraCloudSvr = intent.getStringExtra("extra_cloud_svr");

		mNoteContainer.mHomeFolderPath = homeFolder.getAbsolutePath();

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
					fromOut = true;
					Bundle extra = intent.getExtras();
					int ssid = extra.getInt("ssid");
					ssId = String.valueOf(ssid);
				}
				openPdz(bookPath);
			}
			// getPageInfo runs after whichever opener was chosen, so it sees the book type that
			// opener set.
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

			if (fromType == 2) {
				String extInfo = extra.getString("extInfo");
				mReadType = 0;
				ssId = extra.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(ssId,
						SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);

				// A missing database record finishes the activity and returns before any page or
				// view setup.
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
				onlineReadBook();
			} else if (fromType == 3) {
				fromPic(extra);
			} else {
				mReadType = 0;
				ssId = extra.getString("ssid");
				mNoteContainer.mSsid = ssId;
				Book book = bookDao.get(ssId,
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
		mReaderViewEx.setReadMode(mReadMode);

		// 起始页
		bmManager.setStartPage(startPage);

		// 各页段的页码信息
		pageInfo.put(6, mTotalPage);// 全文页码信息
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

		mNoteView.setPageInfo(pageInfo, startPage);
		mNotePopViewContainer.setPageInfo(pageInfo, startPage);

		if (mState == 1) {
			mInputProcessorCurl.setBookType(this, mBookType);
		}

		initViewButton();
		cloudUserData(1);
		getNoteShareStatus();
		// This is written again because the note and cloud calls above may change pageInfo.
		pageInfo.put(6, mTotalPage);
		initNoteXmlParser();

		// The PDF note parser is used for types 51, 2 and 100, and the EPUB parser for 101 and
		// 102. Any other type hides the PDF note view.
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
			mNoteActvBtn.setVisibility(View.GONE);
			mNoteContainer.canView = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
		}
		
		// 设置日间夜间模式
		setReadModeDayOrNight(mReadMode);
		
		// EPUB、TXT以外的格式在此发送加载完成消息
		if (mBookType != 101 && mBookType != 102) {
			bookLoadStateHandler
					.sendEmptyMessage(101);
		}
	}

	private void fromPic(Bundle extra) {
		mReadType = 2;
		String title = extra.getString("title");
		resData = (PathResponse) extra.getSerializable("resdata");
		// mTotalPage is the last page number, not a count. With startPage 5 and 10 pages it is
		// 5+10-1 = 14.
		startPage = extra.getInt("startPage", 1);

		ssId = resData.getSSId();
		mNoteContainer.mSsid = ssId;
		mTotalPage = startPage + resData.getPages() - 1;
		// textBookName is used without the null check applied elsewhere.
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
}
