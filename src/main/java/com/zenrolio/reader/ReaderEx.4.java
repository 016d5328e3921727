package com.zenrolio.reader;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.util.StringUtil;
import com.elnoren.other.document.Book;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.reader.curl.BitmapProvider;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.curl.GridInputProcessorCurl;
import com.zenrolio.reader.dao.BookmarkMgrEx;
import com.zenrolio.reader.document.PdgInfo;
import com.zenrolio.reader.document.bookCert;
import com.zenrolio.reader.note.NoteContainer;
import com.zenrolio.reader.note.NotePopViewContainer;
import com.zenrolio.reader.note.NoteView;
import com.zenrolio.reader.note.NoteXmlParser;
import com.zenrolio.reader.note.TagEditor;
import com.zenrolio.reader.util.BitmapManager;
import com.zenrolio.reader.util.DownloadData;
import com.zenrolio.reader.util.Md5Util;
import com.zenrolio.reader.util.StringParser;
import com.zenrolio.reader.util.UsersUtil;
import com.zenrolio.reader.util.certHandler;
import com.zenrolio.reader.util.metaDataHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import roboguice.activity.RoboActivity;

public class ReaderEx extends RoboActivity implements SeekBar.OnSeekBarChangeListener {
	private String mFontFilePath;// 字体文件地址
	private int mFontSize;// 字体大小
	private ReaderView mReaderView;// 图片的显示UI
	private CurlView mCurlView;
	private GridInputProcessor mInputProcessor;
	private GridInputProcessorCurl mInputProcessorCurl;
	private BitmapProvider mBitmapProvider;
	private BitmapManager bmManager;
	private int correntPage;// 当前传过来的页码
	private String ssId;
	private int bookType;//书籍类型pdg 或者epub 或者pdf
	private PdgParserEx parser;
	private pdzParser pdfparser;
	private EpubParser epubParser;
	private BookmarkMgrEx bookmarkMgr;
	private Map<String, Object> mapDefaultBookmark;
	private PathResponse resData;
	private int mState;
	private int bgWidth;
	private int bgHeight;
	@Inject
	@Named("homeFolder")
	private File homeFolder;

	public File sdcardLocation; // sd卡目录
	public bookCert certData;// 书籍证书
	private int readType;// 阅读方式
	public Book metaData;
	private String title;
	private int totalPage;
	private int bookFromType; // 书籍来源方式
	public final Handler handler;

	private String workSpace;
	private File catFile;
	// entity of pdg book
	private PdgInfo pdgInfo = null;

	// 拿到book信息
	public Book getBookMeta() {
		return metaData;
	}

	private void getEpubInfo(String ePubFilePath) {
		if (ssId != null)
			mapDefaultBookmark = bookmarkMgr.getDefaultBookmark(Integer
					.valueOf(ssId));
		if (mapDefaultBookmark != null) {
			String fontFilePath = "";
			int fontSize = 5;
			// An empty bookmark map means no saved settings for this book, so the font falls back
			// to the app-wide default font under resources/fonts while the size stays 5.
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
			// The != test compares references, so it only skips the literal "" assigned above; a
			// path is used only when it names an existing regular file, otherwise mFontFilePath
			// keeps its earlier value.
			if (fontFilePath != "" && fileExists(fontFilePath))
				mFontFilePath = fontFilePath;
			mFontSize = fontSize;
		}
		// mState is forced to 2 (curl view) before the checks below, so the mState == 0 branches
		// in this method never run and openBook is not called here.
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
		// Screens larger than 800x768 pixels get double horizontal margins; for example 1280x800 =
		// 1,024,000 exceeds 614,400 and uses 44/52 instead of 22/26.
		if (bgWidth * bgHeight > 800 * 768) {
			epubParser.setMargin(44, 65, 52, 61);
		} else {
			epubParser.setMargin(22, 65, 26, 61);
		}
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
		boolean rtVal = false;
		File file = new File(fileName);
		if (file.exists() && file.isFile())
			rtVal = true;
		return rtVal;
	}

	// 获取值对
	private void setNameValuePair(String uri) {
		List<NameValuePair> nvps;
		try {
			// Query values are decoded as GBK; a null or malformed uri is logged and leaves
			// correntPage and title unchanged.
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

	private TagEditor mTagEditor;

	// 注解xml解析器
	public static NoteXmlParser mNoteXmlParser = null;
	private NoteContainer mNoteContainer;
	private NotePopViewContainer mNotePopViewContainer;
	private NoteView mNoteView;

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
			// Books without an ssId are keyed by the MD5 of their path, so the annotation file
			// name is still stable per book.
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

	private void downloadCatalog() {
		// Runs off the UI thread; every failure, including IOException from createNewFile, ends
		// the thread silently.
		Thread thread = new Thread() {
			public void run() {

				try {
					File bookFolder = new File(homeFolder, ssId);
					if (!bookFolder.exists()) {
						bookFolder.mkdirs();
					}

					// A configured workSpace takes priority over the per-book folder under
					// homeFolder for the catalog file.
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
						// A non-empty catalog file counts as already downloaded; an empty one is
						// left from a failed attempt and is downloaded again.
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
					// The bitmap manager is given the file before it is known to be complete, so
					// it must tolerate an empty or partial file.
					bmManager.setInfoRule(infoRuleFile);

					if (!infoRuleFile.exists()) {
						try {
							infoRuleFile.createNewFile();
						} catch (IOException e) {
							return;
						}
					} else {
						if (infoRuleFile.length() > 0L) {
							// Message 113 is posted only when a cached non-empty InfoRule.dat
							// already exists, not after a fresh download.
							handler.sendEmptyMessage(113);
							return;
						} else {
							Log.d("ReaderEx", "InfoRuleDat Len = 0");
						}
					}
					DownloadData dl = new DownloadData();
					HttpAsyncClient client = checksClient();
					// Keeps everything up to and including the last '/', so InfoRule.dat is
					// fetched from the same directory as the book.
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

	@Inject
	@Named("uniqueId")
	private String uniqueId;

	private String getBookCert(String strFilePath) {
		bookType = parser.getBookType(strFilePath);

		String sXXum = null;
		int[] nRet = { 0 };
		int[] nFlag = { 0 };
		// Book types 1 and 5 take their certificate from the pdg parser, type 2 from the pdz
		// parser; any other type yields null.
		if (bookType == 1 || bookType == 5) {
			sXXum = parser.getCert(strFilePath, "0", uniqueId);
		} else if (bookType == 2) {
			sXXum = pdfparser.getCert(strFilePath, "0", uniqueId);
		}
		if (sXXum == null || sXXum.length() <= 0)
			return null;
		// Only a certificate that starts with "ver=" is accepted; any other content makes the
		// method return null.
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
			// Type 3 certificates are bound to a user; with no local account the login screen is
			// opened and this activity finishes, and the first certificate is still returned.
			if (nType == 3) {
				String account = UsersUtil.getUserId(userId, uniqueId);
				if (account == null) {
					Intent it = new Intent();
					it.setAction("com.zenrolio.ui.LoginActivity");
					it.putExtra("loginType", 1);
					it.putExtra("userName", userId);
					it.putExtra("fromType", bookFromType);
					// Integer.parseInt throws if ssId is null or not numeric.
					it.putExtra("ssid", Integer.parseInt(ssId));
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

	/**
	 * Returns true only when the certificate parses and carries a non-empty book key.
	 */
	private boolean checkBookCert(String strFilePath) {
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

	/**
	 * Returns false when parsing fails, and also when the certificate is missing or has no book
	 * key even if the metadata parsed.
	 */
	private boolean getMetaData() {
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
			// ssXml stays null for book types other than 1 and 2; the resulting exception is
			// caught and reported as false.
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

	/**
	 * readType 0 and 3 fill or replace pageInfo from the local parsers; any other readType takes
	 * the map from the path server response.
	 */
	private boolean getPageInfo() {
		if (readType == 0) {
			if (bookType == 101 || bookType == 102) {
				// For these book types only key 6 is set, to totalPage; the other page-info keys
				// keep their previous values.
				pageInfo.put(6, totalPage);

			}else if(bookType==50){
				pageInfo = pdgInfo.pageInfo;

			
			} else if (bookType == 51) {
				if (infoRuleFile.exists()) {
					int[] pageInfoEx = pdfparser
							.getPdgPageInfo(infoRuleFile.getAbsolutePath());
					int len = pageInfoEx.length;
					// Index 0 of the parser array is skipped, so keys 1 to len-1 are filled; key 6
					// then supplies totalPage.
					for (int i = 1; i < len; i++) {
						pageInfo.put(i, pageInfoEx[i]);
					}
					totalPage = pageInfo.get(6);

				}
			} else if (bookType == 1) {
				int[] pageInfoEx = parser.getPageInfo();
				int bookPages = pageInfoEx[0] - 1;
				if (pageInfoEx != null) {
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
		// Unboxing throws NullPointerException when the type has no entry in pageInfo.
		return pageInfo.get(type);
	}

	public int setPagesByType(int type, int num) {
		// Returns the previous count for the type; unboxing throws if there was none.
		return pageInfo.put(type, num);// 返回旧的pagenum
	}

	private HashMap<Integer, Integer> pageInfo;

	public HashMap<Integer, Integer> getBookPageInfo() {
		return pageInfo;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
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

	private boolean toolBarView = false;
	private LinearLayout toolBarTop;
	private LinearLayout toolBarBottom;
	private RelativeLayout bottomToolBarGroup;

	/**
	 * Toggles both toolbars between shown and hidden with a fade.
	 */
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

	public void viewTopToolBar(int visible) {
		if (visible == View.INVISIBLE) {
			// Fading out an already hidden bar is skipped; the bar becomes INVISIBLE only when the
			// 400 ms fade ends.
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
					// The bar is made visible as the fade-in starts so the animation can be seen.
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

	/**
	 * Sets visibility at once with no animation; hiding uses GONE, unlike the animated paths which
	 * use INVISIBLE.
	 */
	public void viewToolBar(int type) {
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
		// Already visible views are not animated again.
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

}
