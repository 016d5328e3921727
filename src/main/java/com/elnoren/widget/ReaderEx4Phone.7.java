package com.elnoren.widget;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.Res;
import com.elnoren.core.util.StringUtil;
import com.elnoren.document.PdgInfo;
import com.elnoren.document.bookCert;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.StringParser;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.ReaderViewEx;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.curl.BitmapProvider;
import com.elnoren.reader.curl.GridInputProcessorCurl;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserEpub;
import com.elnoren.reader.util.NoteXmlParserPdf;
import com.elnoren.reader.util.UsersUtil;
import com.elnoren.util.DownloadData;
import com.elnoren.util.Md5Util;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.certHandler;
import com.elnoren.util.metaDataHandler;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import roboguice.activity.RoboActivity;

public class ReaderEx4Phone<MainActivity> extends RoboActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnTouchListener, ReaderViewActionListener,
		ScreenProvider {

	private static MuPDFCore mupdfCore = null;

	@Inject
	@Named("homeFolder")
	private File homeFolder;

	// unique user ID
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private Context mContext;

	// blow is window view
	private ReaderViewEx mReaderViewEx;

	// 手势相关变量定义区
	private GridInputProcessorCurl mInputProcessorCurl;

	// 图片相关变量定义区
	private BitmapProvider mBitmapProvider;
	private BitmapManager bmManager;

	private int bookFromType;

	private int mBookType;
	private int mReadType;

	private String ssId;
	private PathResponse resData;

	public Book metaData;
	public bookCert certData;

	private int startPage;

	// 工作区
	private String workSpace;

	// 图书路径
	private String mBookPath;
	private HashMap<Integer, Integer> pageInfo;

	private PdgInfo pdgInfo;

	private ImageButton bookmarksButton;
	private ImageButton mReadSettingsBtn;
	private ImageButton categoryButton;

	private File catFile;
	private File infoRuleFile;

	private PdgParserEx parser;

	private pdzParser pdfparser;

	// 页面原信息
	private int mTotalPage;
	// 当前模式：日间／夜间模式
	private int mReadMode;

	// note
	private NoteXmlParser mNoteXmlParser;
	private NoteXmlParserPdf mPdfNoteXmlParser;
	private NoteXmlParserEpub mEpubNoteXmlParser;
	private PdfNoteView mPdfNoteView;
	private NoteView mNoteView;
	private NoteContainer mNoteContainer;
	private NotePopViewContainer mNotePopViewContainer;

	// note 相关隐藏信息
	private String nowUserNotePath;
	private String nowUserOldNotePath;
	private String openBookNoteMd5;

	private boolean isMyNote;

	private boolean toolBarView = false;

	// 上下工具栏
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;

	// 阅读器状态
	private int mState;

	private final BookLoadStateHandler bookLoadStateHandler;

	// 初始化笔记
	private void initNoteXmlParser() {

		// 初始化本地笔记
		String path = UsersUtil.getCurUserRootDir();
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

			// Note files are keyed by ssId when present, otherwise by an MD5 of the book path, so
			// the same book opened without an ssId still maps to one stable ".ann" file.
			mNoteXmlParser.setHomeFolder(homeFolder);
			mNoteXmlParser.setPublicDir(UsersUtil.getPublicDir());
			nowUserNotePath = notePath + File.separator + temSSid
					+ ".ann";
			// For book types 51, 2 and 100 the old-note path is the same file as the current note
			// path.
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
				String user = UsersUtil.getCurUserName();
				// No MD5 is recorded for the public directory or for the "unRegister" user.
				if (!path.endsWith("/public")
						&& !user.equalsIgnoreCase("unRegister")) {
					String openBookNote = notePath + File.separator + temSSid
							+ ".ann";
					openBookNoteMd5 = getFileMd5(openBookNote);
				}
			}
		}
	}

	private void initPdfNoteXmlParser() {
		// 初始化本地笔记
		String path = UsersUtil.getCurUserRootDir();
		String notePath = path + File.separator + "note";
		File note = new File(notePath);
		if (!note.exists()) {
			note.mkdirs();
		}

		// PDF notes use a "_txt.ann" suffix, so they never share a file with the ".ann" notes of
		// the same temSSid.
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
			// The view must receive the parser before loadDom runs, and it may be null here, in
			// which case it is left unbound.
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

			// In state 1 the epub note parser goes to the bitmap provider, and in any other state
			// it goes to the reader view. In state 1 with no bitmap provider, neither of them
			// receives it.
			if (mBitmapProvider != null && mState == 1) {
				mBitmapProvider.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			} else if (mState != 1) {
				mReaderViewEx.setmEpubNoteXmlParser(mEpubNoteXmlParser);
			}

			nowUserNotePath = notePath + File.separator + temSSid
					+ ".ann";

			isMyNote = true;

			mEpubNoteXmlParser.loadDom(nowUserNotePath);
			// This must follow loadDom, because getAllNotes only returns what has been loaded.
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
		// Runs off the UI thread. Every exception is swallowed, so a failed catalog download
		// leaves no sign except an empty or partial catFile.
		Thread thdDownloadCat = new Thread() {

			@Override
			public void run() {
				try {
					File workSpace = new File(homeFolder, ssId);
					if (!workSpace.exists()) {
						workSpace.mkdirs();
					}
					
					String catFileName = ssId + "_cat.xml";
					// A non-empty workSpace field takes priority over the per-ssId folder under
					// homeFolder. The local variable of the same name shadows the field, so the
					// field must be reached through ReaderEx4Phone.this.
					if (ReaderEx4Phone.this.workSpace != null && ReaderEx4Phone.this.workSpace.length() > 0) {
						catFile = new File(ReaderEx4Phone.this.workSpace, catFileName);
					} else {
						catFile = new File(workSpace, catFileName);
					}

					// A missing file is created empty and then downloaded. An existing non-empty
					// file is treated as already fetched. An existing empty file, for example one
					// left by an earlier failed download, is fetched again.
					if (!catFile.exists()) {
						try {
							catFile.createNewFile();
							// For type 100 the catalog is first generated by mupdfCore from the
							// document itself. The download below still runs afterwards.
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
					HttpAsyncClient httpAsyncClient = checksClient();

					String catUrl = DownloadData.getCatUrl(ssId);
					dlCat.download(httpAsyncClient, catUrl, catFile);
				} catch (Exception e) {
				}
			}
		};

		thdDownloadCat.start();
	}

	private void downloadInfoRuleDat() {
		Thread thdDownloadCat = new Thread() {
			@Override
			public void run() {
				try {
					File onlineDir = new File(homeFolder, "online_cache");

					if (!onlineDir.exists()) {
						onlineDir.mkdirs();
					}

					// This local ssId comes from resData and shadows the field, so this cache
					// folder follows the path response rather than the ssId field.
					String ssId = resData.getSSId();
					File onlineFile = new File(onlineDir, ssId);

					if (!onlineFile.exists()) {
						onlineFile.mkdirs();
					}

					// 在线地址
					String urlPattern = "%s%s";
					String infoRuleFileName = "InfoRule.dat";
					infoRuleFile = new File(onlineFile, infoRuleFileName);

					// The manager is given the file before it is known to exist or to hold data.
					bmManager.setInfoRule(infoRuleFile);
					if (!infoRuleFile.exists()) {
						try {
							infoRuleFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else if (infoRuleFile.length() > 0) {
						bookLoadStateHandler
								.sendEmptyMessage(113);
						return;
					}

					DownloadData dl = new DownloadData();
					HttpAsyncClient httpAsyncClient = checksClient();

					String stBookUrl = resData.getBookUrl().substring(0,
							resData.getBookUrl().lastIndexOf("/") + 1);

					String url = String.format(urlPattern, stBookUrl,
							infoRuleFileName);
					dl.downloadSync(httpAsyncClient, url, infoRuleFile);
					bookLoadStateHandler
							.sendEmptyMessage(113);

				} catch (Exception e) {
				}
			}
		};

		thdDownloadCat.start();
	}

	private String getBookCert(String bookPath) {
		int[] id = { 0 };
		int[] b = { 0 };
		String xmlDatas = null;

		// Types 1 and 5 read the certificate through parser and type 2 through pdfparser. Any
		// other type leaves xmlDatas null, so the result is null.
		if ((mBookType == 1)
				|| (mBookType == 5)) {
			xmlDatas = parser.getCert(bookPath, "0", uniqueId);
		} else if (mBookType == 2) {
			xmlDatas = pdfparser.getCert(bookPath, "0", uniqueId);
			pdfparser.StartPdf(bookPath, "", "", id, b, "");
		}

		if (xmlDatas != null && xmlDatas.length() > 0) {
			// The certificate text is only inspected when it starts with "ver=". Other non-empty
			// text is returned unchanged.
			int xml = xmlDatas.indexOf("ver=");
			if (xml == 0) {
				StringParser sp = new StringParser();
				sp.parser(xmlDatas);
				String un = sp.getParameter("un");
				int type = -1;
				String s_type = sp.getParameter("type");
				// A missing "type" parameter counts as -1. A non-numeric value throws
				// NumberFormatException out of this method.
				if (s_type != null)
					type = Integer.parseInt(s_type);
				// Type 3 binds the certificate to a user. With no known user id for "un", the
				// Login activity is started with the book details and this activity finishes. The
				// first certificate text is still returned.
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
						// Integer.parseInt throws if ssId is null or not numeric.
						it.putExtra("ssid", Integer.parseInt(ssId));
						ReaderEx4Phone.this.startActivity(it);
						finish();
					} else {
						// The user-bound certificate is fetched again only for types 1 and 2. Type
						// 5 keeps the certificate fetched with "0".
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
				// The bookCert built on the line above is replaced at once by the handler's
				// result.
				certData = myExampleHandler.getBookCert();
			} catch (Exception e) {
				return rtv;
			}

			// A certificate counts as valid only when it carries a non-empty book key. Any parse
			// exception returns false.
			if (certData != null && !StringUtil.isEmpty(certData.getBookKey()))
				rtv = true;
			else
				rtv = false;
		}

		return rtv;
	}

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
		boolean rtv = false;
		String xmlDatas = null;

		xmlDatas = parser.getMetaDataEx(bookPath);
		// Text shorter than 4 characters is treated as having no metadata.
		if (xmlDatas != null && (xmlDatas.length() >= 4))
			rtv = parseMetaData(xmlDatas);

		return rtv;
	}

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

			// Success depends on certData, which checkBookCert sets, and not on the parsed
			// metadata. When no certificate has been loaded, this returns false even after a good
			// parse.
			if (certData != null)
				rtv = true;
			else
				rtv = false;
		}
		return rtv;
	}

	private boolean getPageInfo() {
		boolean rtv = true;

		if (mReadType == 0) {
			if (mBookType == 101
					|| mBookType == 102) {
				// Key 6 holds the total page count, which is also read back from it for type 51.
				pageInfo.put(6, mTotalPage);
			} else if (mBookType == 50) {
				pageInfo = pdgInfo.pageInfo;
			} else if (mBookType == 51) {
				// If the rule file is missing, type 51 falls through and returns true with
				// pageInfo left unchanged.
				if (infoRuleFile.exists()) {
					int[] pageInfoEx = pdfparser.getPdgPageInfo(infoRuleFile
							.getAbsolutePath());
					int size = pageInfoEx.length;
					// Index 0 is skipped. pageInfo keys are the 1-based indices of the native
					// array. For type 1, index 0 is 1-based, so startPage is made 0-based from it:
					// a value of 1 gives 0.
					for (int i = 1; i < size; i++)
						pageInfo.put(i, pageInfoEx[i]);
					mTotalPage = pageInfo.get(6);
					return true;
				}
			} else if ((mBookType == 1)) {
				int[] pageinfoEx = parser.getPageInfo();
				if (pageinfoEx != null) {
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rtv = true;

		// Touch input is only routed to the curl processor in state 1. Every other state consumes
		// the event.
		switch (mState) {
		case 1:
			rtv = mInputProcessorCurl.onTouchEvent(event);
			break;
		}

		return rtv;
	}

	private void setImageButtonBmp() {

		if (mBookType == 101
				|| mBookType == 102) {
			// Only types 101 and 102 in state 1 swap the icons. Read modes other than 0 and 1
			// leave them as they are.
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

	private void viewToolBar() {
		int viewStatus;

		// Toggles both bars together, so toolBarView must stay in step with their real visibility.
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
	
	private void showView(final View v, boolean isShow, int showFrom){
		if (isShow) {
			// Nothing happens when the view is already in the requested state, so repeated calls
			// do not restart the animation.
			if (v.getVisibility() != View.VISIBLE) {
				// showFrom is the offset in view heights: -1 slides from above, 1 from below.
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
						// The view becomes visible at the start of showing and invisible only at
						// the end of hiding, so the slide stays visible both ways.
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

	private void viewTopToolBar(int viewStatus) {
		int showFrom = -1;

		showView(toolBarTop, viewStatus == View.VISIBLE, showFrom);
	}

	private void viewBottomToolBar(int viewStatus) {
		int showFrom = 1;

		showView(toolBarBottom, viewStatus == View.VISIBLE, showFrom);
	}
	
	private void viewToolBars(int enabled, int barType) {
		int viewStatus;

		// Any value other than View.VISIBLE, including GONE, hides the bars. A barType outside 0
		// to 2 changes the flag but moves no bar.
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

}
