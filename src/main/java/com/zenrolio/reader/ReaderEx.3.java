package com.zenrolio.reader;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.R;
import com.zenrolio.SuperlibRoboApplication;
import com.zenrolio.reader.curl.CurlView;
import com.zenrolio.reader.curl.GridInputProcessorCurl;
import com.zenrolio.reader.dao.BookmarkMgrEx;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.document.PdgInfo;
import com.zenrolio.reader.document.ULibInfo;
import com.zenrolio.reader.document.bookCert;
import com.zenrolio.reader.note.NoteContainer;
import com.zenrolio.reader.util.BitmapManager;
import com.zenrolio.reader.util.PdgNameUtil;
import com.zenrolio.reader.util.UserLibInfoHandler;
import com.zenrolio.reader.util.UsersUtil;
import com.zenrolio.util.StatWrapper;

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

public class ReaderEx extends RoboActivity implements SeekBar.OnSeekBarChangeListener {

    @Inject
    @Named("uniqueId")
    private String uniqueId;
    @Inject
    @Named("homeFolder")
    private File homeFolder;
    @Inject
    private IBookDao bookDao;

    private int bookType;
    private int[] libIds;
    private int[] libBindingNums;
    private int bookFromType;
    private HashMap<Integer, Integer> validPageType;
    private PdgInfo pdgInfo;

    private SuperlibRoboApplication superlib;

    private HashMap<Integer, Integer> pageInfo;

    private PageInfo openBookPI;

    public boolean loadingBar;

    @Inject
    private HttpAsyncClientProvider httpClientProvider;
    private String ssId;

    private String workSpace;
    private NoteContainer mNoteContainer;
    private String pdfCacheFile;
    private String mFontFilePath;
    private PdgParserEx parser;
    private pdzParser pdfparser;
    public Book metaData;// 元数据
    public bookCert certData;// 书证数据
    private int startPage; // 设置起始页（一般是1或者6）
    private int totalPage; // 电子书的总页/张数

    private PathResponse resData;
    private String title;
    private BitmapManager bmManager;
    private BookmarkMgrEx bookmarkMgr;
    private boolean fromChapter;

    private TextView textBookName;
    private boolean toolBarView;

    private ReaderView mReaderView;
    private CurlView mCurlView;
    private GridInputProcessorCurl mInputProcessorCurl;

    // PDF
    private MuPDFCore mupdfCore;
    private String mPdfPath;

    // 临时变量
    private int correntPage;
    private boolean isPdzx;

    public File sdcardLocation;

    private EpubParser epubParser;

    private File infoRuleFile;

    // 状态
    private int mState;

    // 渲染方式
    private int readType;

    public final Handler handler;

    protected boolean mStop;

    /**
     * Matching ignores case, so both .pdg and .PDG files are accepted.
     */
    class PdgFilter implements FilenameFilter {
        public boolean isPdg(String name) {
            return name.toLowerCase().endsWith(".pdg");
        }

        @Override
        public boolean accept(File dir, String name) {
            return isPdg(name);
        }
    }

    // 关闭ｅｐｕｂ分割
    private void closeEpubParser() {
        // Only book types 101 and 102 have an open epub parser to close.
        if (bookType == 101 || bookType == 102) {
            if (epubParser != null) {
                epubParser.closeBook();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The reading position is saved as a default bookmark and recent-read entry every time the
        // activity leaves the foreground.
        PageInfo pi = setDefaultBookmark();
        setRecentRead(pi);
        StatWrapper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatWrapper.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        httpClientProvider.bridge(this);
        mStop = false;
    }

    /**
     * The HTTP client is released and mStop raised before the superclass stops.
     */
    @Override
    protected void onStop() {
        httpClientProvider.destroy();
        mStop = true;
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Message 105 asks the handler to redraw.
     */
    public void sendOnDrawMessage() {
        Message msgOnDraw = new Message();
        msgOnDraw.what = 105;
        handler.sendMessage(msgOnDraw);

    }

    public Bitmap getResourcesBmp(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    public void sendOnDrawPost() {
    }

    private void initMember() {
        // The PDF cache folder is created up front because its path is handed to the bitmap
        // manager below.
        File pdfCacheFolder = new File(homeFolder, "pdf_cache");
        if (!pdfCacheFolder.exists())
            pdfCacheFolder.mkdirs();

        mFontFilePath = new StringBuilder(homeFolder.getAbsolutePath()).append("/resources/fonts/simhei.ttf")
                .toString();
        mFontFilePathEng = new StringBuilder(homeFolder.getAbsolutePath()).append("/resources/fonts/times.ttf")
                .toString();
        pdfCacheFile = pdfCacheFolder.getAbsolutePath();

        superlib = (SuperlibRoboApplication) getApplication();
        openBookPI = new PageInfo();
        readType = 0;
        toolBarView = true;
        loadingBar = false;
        parser = new PdgParserEx();
        pdfparser = new pdzParser();

        // An existing epub parser is kept across re-initialisation.
        if (epubParser == null) {
            epubParser = new EpubParser();
        }

        File readBk = new File(homeFolder, "skin_res/epubbg.bmp");
        // An empty background file is ignored, so only a non-empty bitmap replaces the default.
        if (readBk.exists() && readBk.length() > 0) {
            epubParser.setReadBk(readBk.getAbsolutePath());
        }
        bmManager = new BitmapManager(this);
        bmManager.setCount(50);
        bmManager.setUniqueId(uniqueId);
        bmManager.setHttpClientProvider(httpClientProvider);
        bmManager.setPdfCacheFile(pdfCacheFile);
        bmManager.setFontFilePath(mFontFilePath);
        bmManager.setEpubParser(epubParser);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);
        bookmarkMgr = new BookmarkMgrEx(this, superlib);
        // pageInfo starts with -1 for types 1 to 9. pdgInfo counts start at 0 so getPdgInfo1 can
        // increment them.
        pageInfo = new HashMap<Integer, Integer>();
        validPageType = new HashMap<Integer, Integer>();
        for (int i = 1; i <= 9; i++) {
            pageInfo.put(i, -1);
        }
        startPage = 1;
        totalPage = 0;
        getScreenParams();
        pdgInfo = new PdgInfo();
        for (int i = 1; i <= 9; i++) {
            pdgInfo.pageInfo.put(i, 0);
        }
    }

    private void initPdfNoteXmlParser() {
    }

    private void reloadPdfNoteFile(String mNoteFilePath) {
    }

    private void mupdf(String path) {
        mPdfPath = path;
        // Marking the book as type 100 before anything else lets the view and bitmap manager setup
        // below pick the PDF rendering path. The caller's earlier bookType value is overwritten
        // here.
        bookType = 100;
        try {
            mupdfCore = new MuPDFCore(path);
            String fontpicPath = homeFolder.getAbsolutePath() + "/resources/fonts/simhei.ttf";
            Log.v("ReaderEx", "mupdf " + fontpicPath);
            MuPDFCore.setFontFilePath(fontpicPath);

            // The page count comes from the opened document, so it replaces any count set before.
            // If opening or counting throws, the exception is only printed, and totalPage and the
            // manager keep their old values.
            totalPage = mupdfCore.countPages();
            bmManager.setCount(totalPage);
            bmManager.setMupdfCore(mupdfCore);
            bmManager.setBookType(bookType);
            setBimMapManager();

            // Only the view for the current state is configured: state 0 uses mReaderView and
            // state 2 uses mCurlView. Any other state leaves both untouched.
            if (mState == 0) {
                mReaderView.setBookType(bookType);
            } else if (mState == 2) {
                mCurlView.setReadType(readType);
                mCurlView.setBookType(bookType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This pushes the current page count, parsers, read type, book type and home folder into the
     * bitmap manager. Call it after those fields are final for the book.
     */
    private void setBimMapManager() {
        bmManager.setCount(totalPage);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);
        bmManager.setReadType(readType);
        bmManager.setBookType(bookType);
        bmManager.setHomeFolder(homeFolder);
    }

    private String getRegCode(String userName) {
        return UsersUtil.getRegCode(userName, uniqueId);
    }

    private String getBindingInfo(String userName) {
        return UsersUtil.getBindingInfo(userName, uniqueId);
    }

    private String getUserName(String path) {
        String pdgFileName;
        String pdgfile;
        // Which file holds the binding info depends on bookType from getPdgInfo1. Type 1 is looked
        // up through InfoRule.dat, so infoRuleFile must already be set by that scan.
        if (bookType == 1) {
            pdgFileName = PdgNameUtil.getPdgFileName(6, pdgInfo.startPage, 0);
        } else {
            pdgFileName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), 1);
        }
        pdgfile = path + "/" + pdgFileName;

        return parser.getBindingInfo(pdgfile);
    }

    /**
     * This returns 1 only when stored library info exists for the user. A parse failure still
     * returns 1, leaving libIds and libBindingNums as they were before. With no stored info, the
     * login intent is built but not started.
     */
    private int judgeUserBinding(String username) {
        int result = 0;
        if (username != null && username.length() > 0) {
            String userLibInfo = UsersUtil.getUserLibInfo(username, uniqueId);

            if (userLibInfo == null) {
                Intent it = new Intent();
                it.setAction("com.elnoren.widget.Login");
                it.putExtra("loginType", 1);
                it.putExtra("userName", username);
                it.putExtra("fromType", bookFromType);
                it.putExtra("ssid", Integer.parseInt(ssId));
            } else {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    XMLReader xr = sp.getXMLReader();
                    UserLibInfoHandler handler = new UserLibInfoHandler();
                    xr.setContentHandler(handler);
                    xr.parse(new InputSource(new ByteArrayInputStream(userLibInfo.getBytes())));
                    ArrayList<ULibInfo> libInfo = new ArrayList<ULibInfo>();
                    libInfo = handler.libInfoList;
                    int libSize = libInfo.size();
                    libIds = new int[libSize];
                    libBindingNums = new int[libSize];
                    for (int i = 0; i < libSize; i++) {
                        ULibInfo uLibInfo = libInfo.get(i);
                        libIds[i] = uLibInfo.id;
                        libBindingNums[i] = uLibInfo.bindnum;
                    }
                } catch (Exception ex) {

                }
                result = 1;
            }
        }
        return result;
    }

    /**
     * This scans the .pdg files in the folder, counts them per file type (1 to 9) and tracks the
     * lowest and highest page number of each type. For example, type-6 files numbered 1 to 300
     * give startPage 1 and endPage 300.
     */
    private void getPdgInfo1(String path) {

        File pdgFile = new File(path);
        File[] lists = pdgFile.listFiles(new PdgFilter());
        HashMap<Integer, Integer> minPageNo = new HashMap<Integer, Integer>();
        HashMap<Integer, Integer> maxPageNo = new HashMap<Integer, Integer>();
        // Every type starts at 0 in both maps. In the minimum map, 0 means "no page seen yet",
        // which is why the first page number of a type is always taken.
        for (int i = 0; i <= 9; i++) {
            minPageNo.put(i, 0);
            maxPageNo.put(i, 0);
        }
        for (int i = 0; i < lists.length; i++) {
            File file = lists[i];
            String name = file.getName();
            // bookType is recomputed from each file name, and the first name that yields 1 stops
            // the scan. After that break, the counts and page ranges are partial and only
            // InfoRule.dat is used.
            bookType = PdgNameUtil.getBookType(name);
            if (bookType == 1) {
                break;
            }
            int fileType = PdgNameUtil.getPdgFileType(name);
            int pageNo = PdgNameUtil.getPdgFileNo(name);
            if (fileType > 0 && fileType <= 9) {
                // This relies on initMember having put 0 for keys 1 to 9. A missing key would
                // unbox null here and throw.
                int number = pdgInfo.pageInfo.get(fileType);
                pdgInfo.pageInfo.put(fileType, number + 1);
                int minno = minPageNo.get(fileType);
                if (minno > pageNo) {
                    minPageNo.put(fileType, pageNo);
                } else if (minno == 0) {
                    minPageNo.put(fileType, pageNo);
                }

                int maxno = maxPageNo.get(fileType);
                if (maxno < pageNo) {
                    maxPageNo.put(fileType, pageNo);
                }

            }
        }
        // Only type 6 defines the readable page range. The other types are only counted.
        if (bookType == 0) {
            pdgInfo.startPage = minPageNo.get(6);
            pdgInfo.endPage = maxPageNo.get(6);
        } else if (bookType == 1) {
            String datFilePath = "InfoRule.dat";
            infoRuleFile = new File(path, datFilePath);
        }
    }

    private String mFontFilePathEng;

    /**
     * The Book's own type code picks the loader: 0 is pdz, 2 is pdf, 3 is pdg folder, 1 is epub
     * and 5 is pdzx. Any other code loads nothing.
     */
    private void getBook(String bookPath, final Book book) {
        final String path = book.getBookPath();
        if (book.bookType == 0) {
            getPdzInfo(path);
        } else if (book.bookType == 2) {
            getPdfInfo(path);
        } else if (book.bookType == 3) {
            getBookSetBookName(book);
            getPdgInfo(path);
        } else if (book.bookType == 1) {
            getBookSetBookName(book);
            bmManager.setBookName(book.getTitle());
            getEpubInfo(path);
        } else if (book.bookType == 5) {
            getBookSetBookName(book);
            bmManager.setBookName(book.getTitle());
            getPdzxInfo(path);
        }
    }

    private void getBookSetBookName(final Book book) {
        if (textBookName != null) {
            textBookName.setText(book.getTitle());
        }
    }

    private void getPdzInfo(String path) {
        File pdzFile = new File(path);
        if (!pdzFile.exists()) {
            Toast.makeText(this, getString(R.string.file_not_exists), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        workSpace = pdzFile.getParent();
        // workSpace is set before the certificate check, which may use it. On failure the activity
        // finishes.
        if (!checkBookCert(path)) {
            Toast.makeText(this, getString(R.string.open_book_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        getMetaData();
        // A missing page count leaves the readers unconfigured, but the activity is not closed
        // here.
        if (metaData == null || metaData.getPageNum() <= 0) {
            return;
        }
        totalPage = metaData.getPageNum();
        if (textBookName != null) {
            textBookName.setText(metaData.title);
            bmManager.setBookName(metaData.title);
        }
        bmManager.setFilePath(path);
        Log.v("ReaderEx", "getPdz---bookKey" + certData.getBookKey());
        bmManager.setCount(totalPage);
        bmManager.setParser(parser);
        bmManager.setPdfParser(pdfparser);
        bmManager.setBookKey(certData.getBookKey());
        if (mState == 0) {
            mReaderView.setReadType(readType);
            mReaderView.setBookType(bookType);
        } else if (mState == 2) {
            mCurlView.setReadType(readType);
            mCurlView.setBookType(bookType);
        }
        bmManager.setReadType(readType);
        bmManager.setBookType(bookType);
        bmManager.setHomeFolder(homeFolder);

    }

    private void getPdfInfo(String path) {
        Log.v("ReaderEx", "getPdfInfo");
        File pdgFile = new File(path);
        if (!pdgFile.exists()) {
        } else {
            bookType = 1;
            int[] libIds = new int[1];
            libIds[0] = 0;
            int[] libBindingNums = new int[1];
            libBindingNums[0] = 0;
            if (textBookName != null) {
                String bookkey = getIntent().getStringExtra("title");
                if (bookkey != null) {
                    textBookName.setText(bookkey);
                } else {
                    textBookName.setText(path.substring(path.lastIndexOf("/") + 1));
                }

            }
            bmManager.setBookKey("");
            bmManager.setFilePath(path);
            mupdf(path);
        }
    }

    private void getPdgInfo(String path) {
        workSpace = path;
        getPdgInfo1(path);
        String userName = getUserName(path);

        // Binding data is pushed into both parsers only for bound users. When judgeUserBinding
        // returns 0, the method returns before the page range and manager setup below are applied.
        if (userName != null) {
            int ret = judgeUserBinding(userName);
            if (ret == 1) {
            } else {
                return;
            }
            bmManager.setBindingType(1);
            bmManager.setLibInfo(libIds, libBindingNums);
            String bindingInfo = getBindingInfo(userName);
            String userNameAll = UsersUtil.getUserNameAll(userName, uniqueId);
            parser.setBindingInfo(bindingInfo);
            parser.setDid(uniqueId);
            parser.setUserName(userNameAll);
            pdfparser.setBindingInfo(bindingInfo);
            pdfparser.setDid(uniqueId);
            pdfparser.setUserName(userNameAll);
        }
        readType = 3;
        if (bookType == 1) {
            bmManager.setInfoRule(infoRuleFile);
            getPageInfo();
        } else if (bookType == 0) {
            // This is an inclusive range, so for start 1 and end 300 the total is 300 pages.
            totalPage = pdgInfo.endPage - pdgInfo.startPage + 1;
        }
        // The first readable page follows the lowest type-6 file number rather than always being
        // 1.
        startPage = pdgInfo.startPage;
        bmManager.setFilePath(path);
        setBimMapManager();

    }

    private void getPdzxInfo(String path) {
        // A pdzx book is read as an epub. Its certificate key is used to write a decrypted copy,
        // and that copy is then opened.
        isPdzx = true;
        if (!checkBookCert(path)) {
            Toast.makeText(this, getString(R.string.open_book_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        String bookkey = certData.getBookKey();
        String p = sdcardLocation.toString();
        // decrypted copy of the pdzx book, opened as epub
        String bookPath = p + "/elnoren/iLibrary" + "/" + "pdzx_temp" + ".epub";
        File f = new File(bookPath);
        // Any earlier temporary copy is removed first so the output is produced fresh from the
        // current book.
        if (f.exists()) {
            f.delete();
        }
        parser.getOutputFile(path, bookPath, bookkey);
        this.getEpubInfo(bookPath);

    }

    private void getBookInfo() {
        Intent intent = getIntent();
        String action = intent.getAction();
        mNoteContainer.mHomeFolderPath = homeFolder.getAbsolutePath();
        if ("android.intent.action.VIEW".equals(action)) {
            readType = 0;
            String path = Uri.decode(intent.getDataString());
            path = path.replaceAll("file://", "");
            mNoteContainer.mBookPath = path;
            if (path.endsWith(".pdf")) {
                getPdfInfo(path);
            } else {
                getPdzInfo(path);
            }
            getPageInfo();
            handler.sendEmptyMessage(101);
        } else {
            Bundle bundle = getIntent().getExtras();
            int fromtype = bundle.getInt("fromType", 0);
            bookFromType = fromtype;
            if (fromtype == 2) {
                fromLocalLibrary(bundle);
                handler.sendEmptyMessage(101);
            } else if (fromtype == 1) {
                fromOnline(bundle);
                handler.sendEmptyMessage(101);
            } else if (fromtype == 3) {
                fromPic(bundle);
                // The picture source jumps straight to its start page instead of posting message
                // 101 like the other sources.
                mReaderView.setStartTotalPage(correntPage, totalPage);
                mReaderView.gotoPage(6, correntPage);
            } else if (fromtype == 0) {
                fromBookShelf(bundle);
                handler.sendEmptyMessage(101);
            }
            getPageInfo();
        }
        if (mState == 2) {
            mInputProcessorCurl.setBookType(this, bookType, 0);
        }
        initViewButton();
        // This runs after whichever loader ran, so key 6 holds the final total page count.
        pageInfo.put(6, totalPage);
        initNoteXmlParser();
    }

    private void fromLocalLibrary(Bundle bundle) {
        String path = bundle.getString("extInfo");
        readType = 0;
        int ssid = bundle.getInt("ssid");
        ssId = String.format("%d", ssid);
        mNoteContainer.mSsid = ssId;
        Book book = bookDao.get(ssid, SqliteBookDao.BOOK_SIMPLE_INFO_MAPPER);
        book.setBookPath(path);
        getBook(path, book);
    }

    private void fromOnline(Bundle bundle) {
        resData = (PathResponse) bundle.getSerializable("resdata");
        title = bundle.getString("title");
        String bookUrl = getIntent().getStringExtra("bookProtocal");
        setNameValuePair(bookUrl);
        ssId = resData.getSSId();
        mNoteContainer.mSsid = ssId;
        totalPage = resData.getPages();
        if (textBookName != null) {
            textBookName.setText(resData.getBookName());
            if (title != null) {
                fromChapter = true;
            }
        }
        // The media type is compared without regard to case. Only pdfpdg books become type 51 and
        // fetch their InfoRule.dat. Every other type becomes 50.
        if (resData.getMediaType().equalsIgnoreCase("book/pdfpdg")) {
            bookType = 51;
            downloadInfoRuleDat();
        } else {
            bookType = 50;
        }
        bmManager.setPathResponse(resData);
        readType = 1;
        setBimMapManager();
        String userName = "sampleuser";
        bmManager.setUserName(userName);
    }

    private void fromPic(Bundle bundle) {
        readType = 4;
        bookType = 0;
        String title = bundle.getString("title");
        resData = (PathResponse) bundle.getSerializable("resdata");
        int startPage = bundle.getInt("startPage", 1);
        correntPage = startPage;
        ssId = resData.getSSId();
        mNoteContainer.mSsid = ssId;
        // The pages are offset by the start page. For example, 200 pages from start page 6 gives
        // totalPage 205, and numbering runs from 6 to 205.
        totalPage = resData.getPages() + startPage - 1;
        textBookName.setText(title);
        bmManager.setPathResponse(resData);
        setBimMapManager();
    }

    private void fromBookShelf(Bundle bundle) {
        readType = 0;
        int ssid = bundle.getInt("ssid");
        ssId = String.format("%d", ssid);
        mNoteContainer.mSsid = ssId;
        Book book = (Book) bundle.getSerializable("bookInfo");
        File bookFile = UtilBookFileCover.getBookFile(book);
        String bookPath = bookFile.getAbsolutePath();

        book.setBookPath(bookPath);
        getBook(bookPath, book);
    }

}
