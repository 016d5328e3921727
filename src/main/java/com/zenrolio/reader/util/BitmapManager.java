/*
 * Turns book pages into Android bitmaps and answers page-level text, selection and search queries.
 * Two integers pick the path: readType chooses between reading from local files (0) and the other
 * modes (1, 3, 4), and bookType picks the decoder. The decoders are parser.parsePdg1Buffer and
 * parsePdzBuffer, pdfparser.StartPdf plus a per-page PDF rendered with MuPDFCore, the injected
 * mupdfCore, or epubParser. Parsers, paths, screen size and server data must be injected through
 * the setters before pages are requested. Downloaded pages are cached under
 * homeFolder/online_cache/<ssid>, and their progress is tracked per page number in downloadStatus.
 * The shared lock keeps each pdfparser.StartPdf call paired with the render or query that reads
 * the PDF it produced.
 */
package com.zenrolio.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.PageWordInfo;
import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.util.StringUtil;
import com.elnoren.document.bookCatelog;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.pdzParser;
import com.zenrolio.bookshelf.util.BitmapUtil;
import com.zenrolio.reader.ReaderEx;
import com.zenrolio.reader.document.CurPageNotes;
import com.zenrolio.reader.document.InterLink;
import com.zenrolio.reader.document.PageInfo;
import com.zenrolio.reader.document.PageNote;
import com.zenrolio.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds mutable per-book state; nearly every rendering branch dereferences a field that only a
 * setter fills, so a branch is usable only after its parser, paths and type codes have been set.
 */
public class BitmapManager {
	private final String TAG = "BitmapManager";
	/** 缩放状态 */
	public static final int STATE_SLIP = 0;
	public static final int STATE_FLIP = 1;

	/** 服务端response数据 */
	private PathResponse resData;
	/** 图片队列任务标志 */
	volatile boolean cancel;
	/** 是否正在获取数据 */
	private boolean bDownloadingPic = true;
	/**
	 * True for the duration of RequestData and set back to false on every return path; it is read
	 * through isWorking().
	 */
	private boolean isWorking = false;
	/** http状态码 */
	private int mStatusCode;
	/** 解析PDG文件相关未知数 */
	private PdgParserEx parser;
	private pdzParser pdfparser;
	private MuPDFCore mupdfCore;
	/** 解析Epub文件相关未知数 */
	private EpubParser epubParser;
	/** pdz、pdf文件路径 */
	private String filePath;
	/**
	 * Only stored and returned; the constructor resets it to 1.
	 */
	private int startPage = 1;
	/**
	 * Set through setCount, which also seeds downloadStatus for pages 1..count.
	 */
	private int count = 0;
	/** 书目名称 */
	private String bookName = "";
	/** 图片缓存 */
	private HashMap<Integer, Bitmap> imgCache;
	/** 图片的状态（是否已下载或正在下载） */
	private HashMap<Integer, Integer> downloadStatus;
	/** 图片的原始宽高信息 */
	private HashMap<Integer, PageInfo> imgInfo;
	/** 加载图片信息 */
	private HttpAsyncClientProvider httpClientProvider;
	/** 加载图片是使用的Request头信息 */
	private NameValuePair[] headers;
	/** 类型 */
	private int bookType = 0;
	/** 阅读方式 */
	private int readType = 0;
	/** 规则文件 */
	private File infoRuleFile;

	private Context context;
	/** 屏幕的宽和高 */
	private int sWidth = 0;
	private int sHeight = 0;
	/** 图片的宽和高 */
	private int zWidth = 0;
	private int zHeight = 0;
	/** 缩放状态 */
	private int mState = STATE_SLIP;
	private File homeFolder;
	/**
	 * Sent as the HDDINFO header and also parsed as an int for getSSAuth, so RequestData needs it
	 * to be a decimal number.
	 */
	private String uniqueId;// did
	/**
	 * A value of 1 makes every parse and StartPdf call pass libIds/libBindingNums instead of fresh
	 * one-element arrays.
	 */
	private int bindingType = 0;
	private int[] libIds;
	private int[] libBindingNums;
	/** 书目的key值 */
	private String bookKey;

	private String mUserName;

	/**  pdf pdg 放大缓存目录*/
	private String pdfCacheFile;

	private MuPDFCore pdgPdfCore;

	/**这个预留对外的接口 切换其他字体*/
	private String mFontFilePath;

	/**
	 * Written only by the one-argument mupdfBitmap; the sized overload and the query methods use
	 * local variables with the same names.
	 */
	int numberInFile;
	String inFileName;
	/**
	 * Guards pdfparser.StartPdf together with the render or query of the PDF it produces, so two
	 * threads cannot open a file while the other is regenerating it.
	 */
	private Object lock;
	
	//获取pdg文件的pdf对象
	private String curPdgPdfFile; 
	
	/**
	 * Only allocates the three maps and the lock; every parser, path and type code stays unset
	 * until its setter runs.
	 */
	public BitmapManager(Context context) {
		this.context = context;
		imgCache = new HashMap<Integer, Bitmap>();
		downloadStatus = new HashMap<Integer, Integer>();
		imgInfo = new HashMap<Integer, PageInfo>();
		lock = new Object();
		startPage = 1;
	}

	/**
	 * Downloads one PDG file with an authenticated GET and passes the response to processResponse.
	 * Returns 0 on success, -2 when processResponse reports any failure, and -3 when the request
	 * throws. resData, parser, headers, uniqueId and mUserName must already be set.
	 */
	private int RequestData(String url, final int page, PageInfo pi,
			File saveFile) {
		// Clears any earlier cancel() so that it cannot abort this new download.
		cancel = false;
		isWorking = true;
		// Marks the page as downloading (1); processResponse sets it back to 0 on its status,
		// length and success paths.
		downloadStatus.put(pi.pageNo, 1);
		int result = -1;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (httpClient == null) {
			Log.d(TAG, "HttpAsyncClient is null");
			downloadStatus.put(pi.pageNo, 0);
			result = -1;
			isWorking = false;
			return result;
		} else {
			HttpUriRequest req = new HttpGet(url);
			// The shared headers go on first, so the auth headers set next replace any header of
			// the same name, because setHeader overwrites.
			req = this.handleRequest(req, this.headers);
			req.setHeader("BookAuth", resData.getBookAuth());
			req.setHeader("ServerAuth", resData.getServerAuth());
			// SSAuth is computed over the URL path alone, e.g. "/dir/a.pdg" for a full URL ending
			// in that path.
			String strUri = this.createURI(url).getPath();
			String hddInfo = this.uniqueId;
			String userName = this.mUserName;
			req.setHeader("HDDINFO", hddInfo);
			// Integer.parseInt runs outside the try below, so a non-numeric id reaches the caller
			// as a NumberFormatException.
			String ssAuth = parser.getSSAuth(strUri, resData.getUserAccount(),
					Integer.parseInt(hddInfo));
			req.setHeader("SSAuth", ssAuth);
			req.setHeader("SSRANDOM", resData.getSSRand());
			req.setHeader("SSCT", resData.getSSCT());
			String USER_AGENT = "SSREADER/3.9.4.2010_ANDROID_2.7";
			// 中文帐户名按GB2312编码后放入User-Agent
			String userAgent = USER_AGENT;
			// Strips spaces from the base agent so the single space added below is the only
			// separator before the user name.
			userAgent = userAgent.replaceAll(" ", "");
			String encodeUserName = "";
			// Re-reading the GB2312 bytes as ISO-8859-1 maps each byte to exactly one char, so a
			// two-byte Chinese character becomes two chars that a single-byte header writer sends
			// as the original bytes. If encoding fails, the name stays "" and the agent ends with
			// a bare space.
			try {
				encodeUserName = new String(userName.getBytes("GB2312"),
						"ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			userAgent = userAgent + " " + encodeUserName;
			req.setHeader("User-Agent", userAgent);
			Log.d(TAG, userName + "-" + hddInfo);
			// A connect timeout of 6 s and a socket read timeout of 20 s.
			httpClient.getParams()
					.setParameter("http.connection.timeout", 6000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);

			try {
				HttpResponse httpResponse = httpClient.execute(req);
				result = processResponse(httpResponse, pi, saveFile);
				// Every nonzero code from processResponse (-1 to -5) is collapsed into -2 here.
				if (result != 0) {
					isWorking = false;
					return -2;
				}
			} catch (Exception e) {
				Log.d(TAG, "e1-" + e.getMessage());
				e.printStackTrace();
				isWorking = false;
				return -3;

			}
		}

		isWorking = false;
		return 0;
	}

	/**
	 * Reads the body and decodes or saves it. Returns -1 for a non-200 status, -2 when
	 * Content-Length is unknown, -3 on cancel, -4 on a read error, -5 when decoding or saving
	 * throws, and 0 on success.
	 */
	private int processResponse(HttpResponse response, PageInfo pi,
			File saveFile) {
		Log.v(TAG, "processResponse");
		StatusLine statusLine = response.getStatusLine();
		mStatusCode = statusLine.getStatusCode();
		Log.d(TAG, "StatusCode=" + mStatusCode);
		// Resets the page to idle so that a later call may request it again.
		if (statusLine.getStatusCode() != 200) {
			downloadStatus.put(pi.pageNo, 0);
			return -1;
		} else {

			getHeader("Content-Type", response);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			// getContentLength returns a negative value when the length is unknown, for example
			// with chunked transfer; the read loop needs an exact byte count, so such responses
			// are refused.
			if (length < 0) {
				downloadStatus.put(pi.pageNo, 0);
				return -2;
			}
			byte[] resByte;
			try {
				InputStream inputStream = entity.getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				long offset = 0;
				int bytesRead = -1;

				// Each read asks for at most min(8192, bytes remaining), so the loop never reads
				// past Content-Length. For a length of 20000 it reads 8192, 8192 and then 3616
				// bytes.
				while (offset < length
						&& (bytesRead = inputStream.read(buffer, 0,
								(int) Math.min(buffer.length, length - offset))) != -1) {

					// A cancel() between chunks drops the partial data and returns -3, leaving
					// downloadStatus as RequestData set it.
					if (cancel) {
						return -3;
					}
					bos.write(buffer, 0, bytesRead);
					offset += bytesRead;
				}
				resByte = bos.toByteArray();
			} catch (Exception e) {
				Log.d(TAG, "e3:" + e.getMessage());
				return -4;
			}
			try {
				// Type 50 is decoded from memory and pushed to the reader view; the file write
				// further down only caches the bytes.
				if (bookType == 50) {
					byte[] imgData = parser.parsePdg1BufferEx(resByte,
							pi.pageType, pi.pageNo, "");
					if (imgData != null) {
						Bitmap bm = decodeBitmapByArray(imgData);
						// The context must be a ReaderEx; if the cast fails, the exception lands
						// in the catch below and the method returns -5.
						ReaderEx reader = (ReaderEx) context;
						if (mState == 0)
							reader.getReaderView().setBitmap(pi.pageType,
								pi.pageNo, bm);
					}

				} else if (bookType == 51) {

					Log.v(TAG, "ProcessResponse pdfpdg");
					// pdfparser reads from disk, so the bytes are written to saveFile first;
					// StartPdf then produces the per-page PDF in pdfCacheFile that mupdfBitmap
					// renders.
					OutputStream os = new FileOutputStream(saveFile);
					os.write(resByte);
					int[] id = new int[1];
					int[] b = new int[1];
					pdfparser.StartPdf(saveFile.getAbsolutePath(), "", "", id,
							b, pdfCacheFile);
					Bitmap bm = mupdfBitmap(pi);

					ReaderEx reader = (ReaderEx) context;

					if (mState == 0)
						reader.getReaderView().setBitmap(pi.pageType, pi.pageNo,
								bm);
				}
				

				 //本地保存
					if(!saveFile.exists()){
						OutputStream os = new FileOutputStream(saveFile);
						os.write(resByte);
						
					}

				// Back to idle only after decoding and caching both succeeded.
				downloadStatus.put(pi.pageNo, 0);
				entity.consumeContent();

				return 0;
			} catch (Exception e) {
				Log.d(TAG, "processResponse exception:" + e.getMessage());
			}
			return -5;
		}

	}

	/**
	 * Returns "" when the header is absent.
	 */
	private String getHeader(String headerFiled, HttpResponse response) {
		String header = "";
		Header value = response.getFirstHeader(headerFiled);
		if (value != null) {
			header = value.getValue();
		}
		return header;
	}

	/**
	 * Copies each name/value pair onto the request and returns the same request object; a null
	 * array leaves it unchanged.
	 */
	protected HttpUriRequest handleRequest(HttpUriRequest req,
			NameValuePair[] headers) {

		if (headers != null) {
			for (NameValuePair header : headers) {
				req.setHeader(header.getName(), header.getValue());
			}
			return req;
		} else {
			return req;
		}
	}

	/**
	 * Returns null after printing the stack trace when the string is not a valid URI.
	 */
	public URI createURI(String url) {
		URI uri = null;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return uri;
	}

	/**
	 * Spins on isReady() without sleeping, then returns the provider itself as the client.
	 */
	private HttpAsyncClient checksClient() {
		while (!httpClientProvider.isReady()) {
		}
		Log.d(TAG, "Connect HttpAsyncService break");
		Log.d(TAG, "Connect HttpAsyncService!");
		return this.httpClientProvider;
	}

	/**
	 * Returns 0 while the map is empty; otherwise it returns the stored code for pi.pageNo.
	 */
	public int getDownloadStatus(PageInfo pi) {
		if (downloadStatus != null && downloadStatus.size() > 0) {
			return downloadStatus.get(pi.pageNo);
		} else {
			return 0;
		}
	}

	/**
	 * Writes only once the map is non-empty, that is after setCount with a count of 1 or more, or
	 * after a download has started.
	 */
	public void setDownloadStatus(PageInfo pi, int status) {
		if (downloadStatus != null && downloadStatus.size() > 0) {
			downloadStatus.put(pi.pageNo, status);
		}
	}
	
	/**
	 * Calls the static MuPDFCore.destroying() and drops the reference; it does nothing when
	 * pdgPdfCore is already null.
	 */
	public void destroyPdfObj(){
		if( pdgPdfCore!=null)
		{
			MuPDFCore.destroying();
			pdgPdfCore=null;
			
		}
	}

	/**
	 * Renders the per-page PDF stretched to exactly width×height, without keeping the aspect
	 * ratio. numberInFile is 1-based, hence the minus one. Unlike the other overload it never
	 * calls preparePage, so the PDF must already exist. If drawing throws after the allocation,
	 * the blank bitmap is still returned.
	 */
	private Bitmap mupdfBitmap(PageInfo pi, int width, int height) {
		int numberInFile = pdfparser.getNumberInFile(pi.pageType, pi.pageNo);
		String inFileName = pdfparser.getInFileName(pi.pageType, pi.pageNo);
		Bitmap bm = null;
		int page = numberInFile - 1;
		try {
			String pdfFile = pdfCacheFile + "/" + inFileName + ".pdf";
			
			MuPDFCore core = new MuPDFCore(pdfFile);
			MuPDFCore.setFontFilePath(mFontFilePath);
			core.countPages();
			bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			core.drawPage(page, bm, width, height, 0, 0,
					width, height);
			if (core != null) {
				core.onDestroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}
	
	/**
	 * Renders the per-page PDF scaled to the screen size from updateScreenInfo. It returns null
	 * for a non-positive page type or number, or when opening the PDF fails before the bitmap is
	 * allocated.
	 */
	private Bitmap mupdfBitmap(PageInfo pi) {
		Log.d(TAG, "mupdfBitmap:"+pi.pageNo);
		
		if(pi.pageNo<=0 || pi.pageType<=0){
			return null;
		}
		numberInFile = pdfparser.getNumberInFile(pi.pageType, pi.pageNo);
		inFileName = pdfparser.getInFileName(pi.pageType, pi.pageNo);
		
		Log.d(TAG, "mupdfBitmap pageinfo "+pi.pageType+" n:"+pi.pageNo+" ni:"+numberInFile+" name:"+inFileName);
		Bitmap bm = null;
		int page = numberInFile - 1;
		try {
			String pdfFile = pdfCacheFile + "/" + inFileName + ".pdf";
			Log.d(TAG, "mupdfBitmap:"+pdfFile);
			File pdf = new File(pdfFile);
			Log.d(TAG, "mupdfBitmap: new file finish");
			// Generates the per-page PDF on demand when the cache directory does not hold it yet.
			if (!pdf.exists()) {
				Log.d(TAG, "mupdfBitmap: pdf not exit");
				pdfparser.preparePage(pi.pageType, pi.pageNo);
			}
			MuPDFCore core = new MuPDFCore(pdfFile);
			Log.d(TAG, "mupdfBitmap: "+mFontFilePath);
			MuPDFCore.setFontFilePath(mFontFilePath);
			
			int pages = core.countPages();
			Log.d(TAG, "mupdfBitmap: pages"+pages);
			PointF size = core.getPageSize(page);
			
			float mSourceScale;
			Point newSize;
			// In landscape the larger scale wins, so the page fills the screen width minus a 50 px
			// margin and may be taller than the screen. Example: screen 1280×720 and page 600×800
			// give max(1230/600, 720/800) = 2.05, so the bitmap is 1230×1640.
			if (sWidth > sHeight) {
				Log.d(TAG, "mupdfBitmap: width>height");
				mSourceScale = Math.max((sWidth-50) / size.x, sHeight / size.y);
				newSize = new Point((int) (size.x * mSourceScale),
						(int) (size.y * mSourceScale));
			} 
			else {
				Log.d(TAG, "mupdfBitmap: width<=height");
				// In portrait the smaller scale fits the whole page. Example: screen 720×1280 and
				// page 600×800 give min(1.2, 1.6) = 1.2, so the bitmap is 720×960.
				mSourceScale = Math.min(sWidth / size.x, sHeight / size.y);
				newSize = new Point((int) (size.x * mSourceScale),
						(int) (size.y * mSourceScale));
			}
			
			Log.d(TAG, "mupdfBitmap: newsize");
			
			Point mSize = newSize;
			
			bm = Bitmap.createBitmap(mSize.x,
					mSize.y, Bitmap.Config.ARGB_8888);
			 
			core.drawPage(page, bm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
			Log.d(TAG, "mupdfBitmap: drawPage");
			if (core != null) {
				core.onDestroy();
			}
			
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bm;
	}

	/**
	 * Type 100 asks the shared mupdfCore with pageNum. Types 51 and 2 ignore pageNum, map pi to a
	 * 0-based number in its per-page PDF, and open a fresh core on "<inFileName>.pdf.pdf". Every
	 * other type returns null.
	 */
	public synchronized PageWordInfo getPageWordInfo(int pageNum, int width,
			int height, PageInfo pi) {
		PageWordInfo pageWordInfo = null;
		if (bookType == 100) {
			Log.v(TAG, "getPageWordInfo pdf");
			pageWordInfo = mupdfCore.getPageWordInfo(pageNum, width, height);

		} else if (bookType == 51
				|| bookType == 2) {
			Log.v(TAG, "getPageWordInfo inner pdf");
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String inFileName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {
					// Text queries open the ".pdf.pdf" file, not the ".pdf" file that rendering
					// uses, so both must exist in pdfCacheFile.
					String pdfFile = pdfCacheFile + "/" + inFileName
							+ ".pdf.pdf";
					MuPDFCore core = new MuPDFCore(pdfFile);
					int pages = core.countPages();
					pageWordInfo = core.getPageWordInfo(numberInFile - 1,
							width, height);
					if (core != null) {
						core.onDestroy();
					}
					return pageWordInfo;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pageWordInfo;
	}
	
	/**
	 * Same dispatch as getPageWordInfo; the selection corners (x0,y0)-(x1,y1) are in a page of
	 * pageW×pageH pixels. It returns null for other types or when opening fails.
	 */
	public synchronized RectF[] CalcSelRect(int pageNum, float x0, float y0,
			float x1, float y1, int pageW, int pageH, PageInfo pi){
		RectF[] rects = null;
		if (bookType == 100) {
			rects = mupdfCore.CalcSelRect(pageNum, x0, y0, x1, y1, pageW,
					pageH);
		} else if (bookType == 51
				|| bookType == 2) {
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String inFileName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {
					String pdfFile = pdfCacheFile + "/" + inFileName
							+ ".pdf.pdf";
					MuPDFCore core = new MuPDFCore(pdfFile);
					MuPDFCore.setFontFilePath(mFontFilePath);
					int pages = core.countPages();
					rects = core.CalcSelRect(numberInFile - 1, x0, y0, x1, y1,
							pageW, pageH);
					if (core != null) {
						core.onDestroy();
					}
					return rects;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rects;
	} 
	
	/**
	 * Returns the text between the two selection points, using the same mapping from pi to a file
	 * and page as CalcSelRect; it returns null when no branch applies or when opening fails.
	 */
	public synchronized String GetSelText(int pageNum, float x0, float y0,
			float x1, float y1, int pageW, int pageH, PageInfo pi) {
		Log.v(TAG, "GetSelText");
		String str = null;
		if (bookType == 100) {
			str = mupdfCore.GetSelText(pageNum, x0, y0, x1, y1, pageW, pageH);
		} else if (bookType == 51
				|| bookType == 2) {
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String inFileName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {
					String pdfFile = pdfCacheFile + "/" + inFileName
							+ ".pdf.pdf";
					MuPDFCore core = new MuPDFCore(pdfFile);
					MuPDFCore.setFontFilePath(mFontFilePath);
					int pages = core.countPages();
					str = core.GetSelText(numberInFile - 1, x0, y0, x1,
							y1, pageW, pageH);
					if (core != null) {
						core.onDestroy();
					}
					return str;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return str;
	}

	/**
	 * Finds the match rectangles for key on one page; for types 51 and 2 the page comes from pi,
	 * not from pageNum.
	 */
	public synchronized RectF[] searchPage(int pageNum, String key, PageInfo pi) {
		RectF[] rects = null;
		if (bookType == 100) {
			rects = mupdfCore.searchPage(pageNum, key);
		} else if (bookType == 51
				|| bookType == 2) {
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String inFileName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {
					String pdfFile = pdfCacheFile + "/" + inFileName
							+ ".pdf.pdf";
					MuPDFCore core = new MuPDFCore(pdfFile);
					MuPDFCore.setFontFilePath(mFontFilePath);
					int pages = core.countPages();
					rects = core.searchPage(numberInFile - 1, key);
					if (core != null) {
						core.onDestroy();
					}
					return rects;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rects;
	}

	/**
	 * Returns the page size in document units, as used for fitting; it is null for unsupported
	 * types or on failure.
	 */
	public synchronized PointF getPageSize(int pageNum, PageInfo pi) {
		PointF pf = null;
		if (bookType == 100) {
			Log.v(TAG, "getPageSize pdf");
			pf = mupdfCore.getPageSize(pageNum);
		} else if (bookType == 51
				|| bookType == 2) {
			Log.v(TAG, "getPageSize inner pdf");
			synchronized (lock) {
				int numberInFile = pdfparser.getNumberInFile(pi.pageType,
						pi.pageNo);
				String inFileName = pdfparser.getInFileName(pi.pageType,
						pi.pageNo);
				try {
					String pdfFile = pdfCacheFile + "/" + inFileName
							+ ".pdf.pdf";
					MuPDFCore core = new MuPDFCore(pdfFile);
					int pages = core.countPages();
					pf = core.getPageSize(numberInFile - 1);
					if (core != null) {
						core.onDestroy();
					}
					return pf;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pf;
	}

	/**
	 * Dispatches on readType and then bookType. It returns the page bitmap, or null when no branch
	 * matches, decoding fails, or a page had to be downloaded first.
	 */
	public Bitmap getBitmap(PageInfo pi) {
		Bitmap bm = null;

		// 本地阅读
		if (readType == 0) {
			Log.v(TAG, "getBitmap----");
			if (bookType == 1){
				byte[] imgData = parser.parsePdzBuffer(filePath, bookKey,
						pi.pageType, pi.pageNo, 0, 0);
				if (imgData != null) {
					Log.v(TAG, "getBitmap--imgData--not null--");
					bm = decodeBitmapByArray(imgData);
					return bm;
				} else {
					Log.v(TAG, "getBitmap---imgData---null");
				}
			}
			else if(bookType == 2) {
				Log.v(TAG, "getBitmap---PdfPdg");
				// StartPdf on the whole file and the render of the page it prepares must not
				// interleave with another thread's StartPdf.
				synchronized (lock) {

					int[] id = new int[1];
					int[] b = new int[1];
					Log.v(TAG, "getBitmap---PdfPdg filePath"+filePath+"  cachfile"+pdfCacheFile);
					pdfparser.StartPdf(filePath, "", "", id, b, pdfCacheFile);
					bm = mupdfBitmap(pi);
				}
				return bm;
			}  
			else if (bookType == 100) {
				// PageInfo page numbers are 1-based and MuPDFCore's are 0-based; the page is fit
				// whole with the smaller of the two scales.
				PointF pf = mupdfCore.getPageSize(pi.pageNo - 1);
				float mSourceScale = Math.min(sWidth / pf.x, sHeight / pf.y);
				Point newSize = new Point((int) (pf.x * mSourceScale),
						(int) (pf.y * mSourceScale));

				Point mSize = newSize;
				bm = Bitmap.createBitmap(mSize.x,
						mSize.y, Bitmap.Config.ARGB_8888);
				mupdfCore.drawPage(pi.pageNo - 1, bm, mSize.x,
						mSize.y, 0, 0, mSize.x, mSize.y);

				return bm;
			} 
			else if (bookType == 101
					|| bookType == 102) {
				Log.v(TAG, "getBitmap BOOK_TYPE_EPUB----");
				byte[] imgData = epubParser.parse(pi.pageNo);
				if (imgData != null) {
					 bm = decodeBitmapByArray(imgData);
					 return bm;
				}
			} else if (bookType == 50) {

				// The PDG file name comes from the page type and number; with bindingType 1 the
				// library arrays are passed, otherwise empty one-element arrays are.
				String pdgFileName = PdgNameUtil.getPdgFileName(pi.pageType,
						pi.pageNo, 0);
				String pdgFile = filePath + "/" + pdgFileName;
				int[] id = new int[1];
				int[] b = new int[1];
				byte[] imgData;
				if (bindingType == 1) {
					imgData = parser.parsePdg1Buffer(pdgFile, pi.pageType,
							pi.pageNo, libIds, libBindingNums);
				} else {
					imgData = parser.parsePdg1Buffer(pdgFile, pi.pageType,
							pi.pageNo, id, b);
				}
				if (imgData != null) {
					 bm = decodeBitmapByArray(imgData);
					 return bm;
				}
			} else if (bookType == 51) {
				// Type 51 maps the page to its file through the rule file, then renders under the
				// lock.
				String pdgFileName = pdfparser.getPdgFileName(infoRuleFile.getAbsolutePath(), pi.pageNo);
				String pdgFile = filePath + "/" + pdgFileName;
				int[] id = new int[1];
				int[] b = new int[1];
				synchronized (lock) {
					if (bindingType == 1) {

						pdfparser.StartPdf(pdgFile, "", "", libIds,
								libBindingNums, pdfCacheFile);

					} else {
						pdfparser.StartPdf(pdgFile, "", "", id, b, pdfCacheFile);
					}
					bm = mupdfBitmap(pi);
				}
				return  bm;
			}
		} else {
			if (readType == 3) {
				String pdgFileName = null;
				// Under readType 3, bookType 0 and 1 select PDG and PDF-PDG decoding, not the
				// 50/51 codes used elsewhere.
				if (bookType == 0) {
					pdgFileName = PdgNameUtil.getPdgFileName(pi.pageType,
							pi.pageNo, 0);
				} else if (bookType == 1) {
					pdgFileName = pdfparser.getPdgFileName(infoRuleFile
							.getAbsolutePath(), pi.pageNo);
				}
				String pdgFile = filePath + "/" + pdgFileName;
				int[] id = new int[1];
				int[] b = new int[1];

				byte[] imgData;
				if (bookType == 0) {
					if (bindingType == 1)
						imgData = parser.parsePdg1Buffer(pdgFile, pi.pageType,
								pi.pageNo, libIds, libBindingNums);
					else
						imgData = parser.parsePdg1Buffer(pdgFile, pi.pageType,
								pi.pageNo, id, b);
				} else {
					if (bindingType == 1) {
						pdfparser.StartPdf(pdgFile, "", "", libIds,
								libBindingNums, pdfCacheFile);
						// SaveAsBmp returns encoded image bytes for the page after StartPdf, which
						// decodeBitmapByArray then turns into a bitmap.
						imgData = pdfparser.SaveAsBmp(pi.pageNo, pi.pageType,
								"");
					} else {
						pdfparser.StartPdf(pdgFile, "", "", id, b, pdfCacheFile);
						imgData = pdfparser.SaveAsBmp(pi.pageNo, pi.pageType,
								"");
					}
				}
				if (imgData != null) {
					 bm = decodeBitmapByArray(imgData);
					 return  bm;
				}
			} else if (readType == 4) {
				// 在线PNG阅读
				String ssid = resData.getSSId();
				// Zero-pads the page number to six digits, e.g. 42 becomes "000042"; the same name
				// keys both the URL and the cached PNG.
				String picName = String.format("%06d", pi.pageNo);

				String url = makePicUrl(ssid, picName);
				String saveFilePng = getOnlinePdgFilePath(ssid, picName + ".png");

				File picFilePng = new File(saveFilePng);
				// A cached PNG is decoded, its full size is recorded in imgInfo, and it is scaled
				// to the screen width minus 20. The original is recycled only when scaleBitmapW
				// returned a different object.
				if (picFilePng.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(saveFilePng);
					PageInfo tempPi = new PageInfo();
					tempPi.pageType = pi.pageType;
					tempPi.pageNo = pi.pageNo;
					tempPi.maxWidth = bmp.getWidth();
					tempPi.maxHeight = bmp.getHeight();
					imgInfo.put(pi.pageNo, tempPi);

					 bm = BitmapUtil.scaleBitmapW(bmp, sWidth - 20);
					if (bm != bmp) {
						bmp.recycle();
					}
					return bm;
				}

				// The download is decoded and saved as a PNG before scaling, so the cache keeps
				// the unscaled image that getZoomBitmap later rescales.
				byte[] imgData = getByte(url);
				if (imgData != null) {
					Bitmap bmp = decodeBitmapByArray(imgData);
					if (bmp != null) {
						BitmapUtil.saveBitmap2png(picFilePng.getParentFile(),
								picFilePng.getName(), bmp);
						PageInfo tempPi = new PageInfo();
						tempPi.pageType = pi.pageType;
						tempPi.pageNo = pi.pageNo;
						tempPi.maxWidth = bmp.getWidth();
						tempPi.maxHeight = bmp.getHeight();
						imgInfo.put(pi.pageNo, tempPi);
					}
					 bm = BitmapUtil.scaleBitmapW(bmp, sWidth - 20);
					if (bm != bmp) {
						bmp.recycle();
					}
					return bm;
				}
			} else if (readType == 1) {
				Log.v(TAG, "getBitmap--在线PDG阅读------");
				String url = resData.getBookUrl();
				Log.v(TAG, "getBitmap-在线PDG阅读------"+url);
				String ssid = resData.getSSId();
				Log.d(TAG, "getBitmap ssid" + ssid);
				// Keeps everything up to and including the last slash, e.g. "a/b/book.x" becomes
				// "a/b/", so the PDG file name can be appended.
				url = url.substring(0, url.lastIndexOf("/") + 1);

				String pdgFileName = null;
				if (bookType == 50) {
					pdgFileName = PdgNameUtil.getPdgFileName(pi.pageType,
							pi.pageNo, 0);
				} else if (bookType == 51) {
					pdgFileName = pdfparser.getPdgFileName(infoRuleFile
							.getAbsolutePath(), pi.pageNo);
				}
				Log.v(TAG, "getBitmap--pdgName"+pdgFileName.toString());
				String bookUrl = String.format("%s%s", url, pdgFileName);
				String saveFile = getOnlinePdgFilePath(ssid, pdgFileName);
				Log.v(TAG, "getBitmap----saveFile-"+saveFile);
				File pdgFile = new File(saveFile);
				// A previously downloaded file is decoded locally without any network access.
				if (pdgFile.exists()) {
					int[] id = new int[1];
					int[] b = new int[1];
					if (bookType == 50) {
						Log.v(TAG, "getBitmap--pdgFile.exists()--BOOK_TYPE_INNER_PDG-");
						byte[] imgData = parser.parsePdg1Buffer(saveFile,
								pi.pageType, pi.pageNo, id, b);
						if (imgData != null) {
							 bm = decodeBitmapByArray(imgData);
							 return bm;
						}
					} 
					else if(bookType == 51)
					{
						Log.v(TAG, "getBitmap--pdgFile.exists()--BOOK_TYPE_INNER_PDFPDG-");
						synchronized (lock) {

							pdfparser.StartPdf(saveFile, "", "", id, b, pdfCacheFile);
							bm = mupdfBitmap(pi);
						}
						return bm;
					}
				} else {
					Log.v(TAG, "getBitmap---pdgFile.not exit-");
					// When the download succeeds and mState is 0, processResponse has already
					// pushed the bitmap to the reader view; this call still returns null.
					int result = RequestData(bookUrl, 0, pi, pdgFile);
					if (result != 0) {

						// Up to three extra attempts, four requests in total, unless the page
						// status is 2.
						int status = downloadStatus.get(pi.pageNo);
						if (status != 2) {
							Log.v(TAG, "getBitmap---pdgFile.not exit-status != 2");
							int num = 0;
							Log.d(TAG, "retry");
							while (num < 3 && RequestData(bookUrl, 0, pi, pdgFile) != 0) {
								num++;
							}
						}
					}

				}
			}
		}
		return null;
	}

	// 图片地址: PIC_BASE_URL + MD5(ssid_页号 + 盐) + "/" + ssid_页号
	private String makePicUrl(String ssid, String picName) {
		// Example: ssid S and name 000042 give "S_000042"; its salted MD5 becomes the directory
		// under PIC_BASE_URL, followed by "/S_000042".
		String page = ssid + "_" + picName;
		String md5Page = Md5Util.strToMd5_32(page + "YOUR_PIC_URL_SALT");
		return PIC_BASE_URL + md5Page + "/" + page;
	}

	private static final String PIC_BASE_URL = "http://readsvr.reader.example/qk2png/";

	/**
	 * Builds fresh parser objects set to zoom type 1 and the requested output size, so the output
	 * settings that setZoomInfo placed on the shared parsers stay untouched. Read, binding, user
	 * and did data are copied from the shared parsers.
	 */
	public Bitmap getZoomBitmap(PageInfo pi, int width, int height) {
		Log.e(TAG, "getZoomBitmap");
		PdgParserEx parserEx = new PdgParserEx();
		parserEx.setReadBk(parser.getReadBk());
		pdzParser pdfparserex = new pdzParser();
		parserEx.setOutputWidth(width);
		parserEx.setOutputHeight(height);
		parserEx.setZoomType(1);

		pdfparserex.setOutputWidth(width);
		pdfparserex.setOutputHeight(height);
		pdfparserex.setZoomType(1);
		Bitmap bm = null;
		if (readType == 0) {
			Log.v(TAG, "getZoomBitmap local");
			if (bookType != 1) {
				if (bookType == 2) {
					Log.v(TAG, "getZoomBitmap local pdx pdf pdg");
					synchronized (lock) {
						int[] id = new int[1];
						int[] b = new int[1];
						pdfparserex.StartPdf(filePath, "", "", id, b,
								pdfCacheFile);
						pdfparserex.SetBookAuth(bookKey);

						// The sized overload reads the per-page PDF that pdfparserex.StartPdf just
						// produced in pdfCacheFile.
						bm = mupdfBitmap(pi, width, height);

					}
					return bm;

				} else if (bookType == 100) {
					Log.e(TAG, "getZoomBitmap local pdf");
					// The page size is fetched but not used; the page is drawn stretched to
					// width×height.
					mupdfCore.getPageSize(pi.pageNo - 1);

					bm = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					mupdfCore.drawPage(pi.pageNo - 1, bm, width, height, 0, 0,
							width, height);
					return bm;

				} else if (bookType == 50) {
					String pdgFileName = PdgNameUtil.getPdgFileName(
							pi.pageType, pi.pageNo, 0);
					parserEx.setBindingInfo(parser.getBindingInfo());
					parserEx.setUserName(parser.getUserName());
					parserEx.setDid(parser.getDid());
					String pdgFile = filePath + "/" + pdgFileName;
					int[] id = new int[1];
					int[] b = new int[1];
					byte[] imgData;
					if (bindingType == 1) {
						imgData = parserEx.parsePdg1Buffer(pdgFile,
								pi.pageType, pi.pageNo, libIds, libBindingNums);
					} else {
						imgData = parserEx.parsePdg1Buffer(pdgFile,
								pi.pageType, pi.pageNo, id, b);
					}
					if (imgData != null) {
						bm = decodeBitmapByArray(imgData);
						return bm;
					}
				} else if (bookType == 51) {
					String pdgFileName = pdfparser.getPdgFileName(
							infoRuleFile.getAbsolutePath(), pi.pageNo);
					pdfparserex.setBindingInfo(pdfparser.getBindingInfo());
					pdfparserex.setUserName(pdfparser.getUserName());
					pdfparserex.setDid(pdfparser.getDid());
					String pdgFile = filePath + "/" + pdgFileName;
					int[] id = new int[1];
					int[] b = new int[1];
					synchronized (lock) {
						if (bindingType == 1) {
							pdfparserex.StartPdf(pdgFile, "", "", libIds,
									libBindingNums, pdfCacheFile);
						} else {
							pdfparserex.StartPdf(pdgFile, "", "", id, b,
									pdfCacheFile);
						}
						bm = mupdfBitmap(pi, width, height);

					}
					return bm;
				}
			} else {
				Log.v(TAG, "getZoomBitmap local pdx pdg");
				byte[] imgData = parserEx.parsePdzBuffer(filePath, bookKey,
						pi.pageType, pi.pageNo, 0, 0);
				if (imgData != null) {
					bm = decodeBitmapByArray(imgData);
					return bm;
				}
			}
		} else {
			if (readType == 3) {
				String pdgFileName = null;
				if (bookType == 0) {
					pdgFileName = PdgNameUtil.getPdgFileName(pi.pageType,
							pi.pageNo, 0);
				} else if (bookType == 1) {
					pdgFileName = pdfparser.getPdgFileName(infoRuleFile
							.getAbsolutePath(), pi.pageNo);
				}

				parserEx.setBindingInfo(parser.getBindingInfo());
				parserEx.setUserName(parser.getUserName());
				parserEx.setDid(parser.getDid());
				pdfparserex.setBindingInfo(pdfparser.getBindingInfo());
				pdfparserex.setUserName(pdfparser.getUserName());
				pdfparserex.setDid(pdfparser.getDid());
				String pdgFile = filePath + "/" + pdgFileName;
				int[] id = new int[1];
				int[] b = new int[1];

				byte[] imgData;

				if (bookType == 0) {
					if (bindingType == 1)
						imgData = parserEx.parsePdg1Buffer(pdgFile,
								pi.pageType, pi.pageNo, libIds, libBindingNums);
					else
						imgData = parserEx.parsePdg1Buffer(pdgFile,
								pi.pageType, pi.pageNo, id, b);
				} else {
					if (bindingType == 1) {
						pdfparserex.StartPdf(pdgFile, "", "", libIds,
								libBindingNums, pdfCacheFile);
						imgData = pdfparserex.SaveAsBmp(pi.pageNo, pi.pageType,
								"");
					} else {
						pdfparserex.StartPdf(pdgFile, "", "", id, b,
								pdfCacheFile);
						imgData = pdfparserex.SaveAsBmp(pi.pageNo, pi.pageType,
								"");
					}
				}
				if (imgData != null) {
					bm = decodeBitmapByArray(imgData);
					return bm;
				}
			} else if (readType == 4) {
				// This branch never downloads: it returns null unless the PNG was cached by
				// getBitmap, and otherwise scales the cached image to width×height.
				String ssid = resData.getSSId();
				String picName = String.format("%06d", pi.pageNo);

				String saveFilePng = getOnlinePdgFilePath(ssid, picName + ".png");

				File pdgFile = new File(saveFilePng);
				if (!pdgFile.exists()) {
					return bm;
				} else {
					Bitmap bmp = BitmapFactory.decodeFile(saveFilePng);
					bm = BitmapUtil.scaleBitmap(bmp, width, height);
					if (bm != bmp) {
						bmp.recycle();
					}
					return bm;
				}
			} else {
				// Any readType other than 0, 3 or 4 lands here; a PDG file is used only if it is
				// already cached, and nothing is requested.
				String url = resData.getBookUrl();

				String ssid = resData.getSSId();
				Log.d(TAG, "online pdg");
				url = url.substring(0, url.lastIndexOf("/") + 1);

				String pdgFileName = null;
				if (bookType == 50) {
					pdgFileName = PdgNameUtil.getPdgFileName(pi.pageType,
							pi.pageNo, 0);
				} else if (bookType == 51) {
					pdgFileName = pdfparserex.getPdgFileName(infoRuleFile
							.getAbsolutePath(), pi.pageNo);
				}
				String bookUrl = String.format("%s%s", url, pdgFileName);
				String saveFile = getOnlinePdgFilePath(ssid, pdgFileName);
				File pdgFile = new File(saveFile);
				if (pdgFile.exists()) {
					int[] id = new int[1];
					int[] b = new int[1];
					if (bookType == 50) {
						byte[] imgData = parserEx.parsePdg1Buffer(saveFile,
								pi.pageType, pi.pageNo, id, b);
						if (imgData != null) {
							bm = decodeBitmapByArray(imgData);
							return bm;
						}
					} else if (bookType == 51) {

						synchronized (lock) {
							pdfparserex.StartPdf(saveFile, "", "", id, b,
									pdfCacheFile);
							bm = mupdfBitmap(pi, width, height);

						}
						return bm;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates online_cache/<ssid> under homeFolder when missing and returns
	 * "<online_cache>/<ssid>/<name>" as an absolute path.
	 */
	private String getOnlinePdgFilePath(String ssid, String pdgFileName) {
		File onlineCacheFolder = new File(homeFolder, "online_cache");
		if (!onlineCacheFolder.exists()) {
			onlineCacheFolder.mkdirs();
		}
		File bookFolder = new File(onlineCacheFolder, ssid);
		if (!bookFolder.exists()) {
			bookFolder.mkdirs();
		}
		String pdgFile = String.format("%s/%s/%s", onlineCacheFolder
				.getAbsolutePath(), ssid, pdgFileName);
		return pdgFile;
	}

	public Bitmap getBitmapCache(PageInfo pi) {
		Bitmap bitmap = imgCache.get(pi.pageNo);
		return bitmap;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		// Seeds pages 1..count with status 0, overwriting existing entries; keys above count from
		// an earlier call are kept.
		for (int i = 1; i <= count; i++) {
			downloadStatus.put(i, 0);
		}
		this.count = count;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public int getStartPage() {
		return startPage;
	}

	/**
	 * The key reaches pdfparser only if it is already set, so setPdfParser should run before
	 * setBookKey.
	 */
	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;

		if (pdfparser != null) {
			pdfparser.SetBookAuth(bookKey);
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setBookName(String name) {
		this.bookName = name;
	}

	public String getBookName() {
		return bookName;
	}

	public void setParser(PdgParserEx parser) {
		this.parser = parser;
	}

	public void setPdfParser(pdzParser parser) {
		this.pdfparser = parser;
	}

	public void setMupdfCore(MuPDFCore core) {
		this.mupdfCore = core;
	}

	public void setEpubParser(EpubParser parser) {
		epubParser = parser;
	}

	public void setHttpClientProvider(HttpAsyncClientProvider httpClientProvider) {
		this.httpClientProvider = httpClientProvider;
	}

	public void setUniqueId(String did) {
		this.uniqueId = did;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getBookType() {
		return bookType;
	}

	public void setInfoRule(File infoRuleFile) {
		this.infoRuleFile = infoRuleFile;
	}

	public void setPathResponse(PathResponse resData) {
		this.resData = resData;
	}

	public void setHomeFolder(File homeFolder) {
		this.homeFolder = homeFolder;
	}

	/**
	 * Portrait fixes the PDG output to the full screen (zoom type 2) and the PDF-PDG output to the
	 * screen height only. Landscape uses the width minus 50 with zoom type 1, matching the 50 px
	 * margin in mupdfBitmap. bookType and the parsers must be set first.
	 */
	public void setZoomInfo(int screenWidth, int screenHeight) {
		if (screenWidth < screenHeight) {
			if (bookType == 50
					|| bookType == 1) {
				parser.setOutputWidth(screenWidth);
				parser.setOutputHeight(screenHeight);
				parser.setZoomType(2);
			} else if (bookType == 51
					|| bookType == 2) {
				pdfparser.setOutputWidth(0);
				pdfparser.setOutputHeight(screenHeight);
				pdfparser.setZoomType(2);
			}
		} else {
			if (bookType == 50
					|| bookType == 1) {
				parser.setOutputWidth(screenWidth-50);
				parser.setOutputHeight(0);
				parser.setZoomType(1);
			} else if (bookType == 51
					|| bookType == 2) {
				pdfparser.setOutputWidth(screenWidth-50);
				pdfparser.setOutputHeight(0);
				pdfparser.setZoomType(1);
			}
		}
	}

	/**
	 * Applies only to types 1 and 2: type 1 fixes the output width and type 2 fixes the height,
	 * both with zoom type 2.
	 */
	public void setZoomInfo2(int screenWidth, int screenHeight) {
		if (bookType == 1) {
			parser.setOutputWidth(screenWidth);
			parser.setOutputHeight(0);
			parser.setZoomType(2);
		} else if (bookType == 2) {
			pdfparser.setOutputWidth(0);
			pdfparser.setOutputHeight(screenHeight);
			pdfparser.setZoomType(2);
		}
	}

	public void updateScreenInfo(int screenWidth, int screenHeight) {
		this.sWidth = screenWidth;
		this.sHeight = screenHeight;
	}

	/*
	 * 默认的图片
	 */
	public Bitmap getDefault() {
		// Decodes a platform drawable on each call, without caching it.
		return BitmapFactory.decodeResource(context.getResources(),
				android.R.drawable.arrow_down_float);
	}

	/*
	 * 设置登陆用户名称
	 */
	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	/** 按最大边长等比缩小图片 */
	public static final Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newWidth = maxSize;
		int newHeight = maxSize;
		boolean changed = false;
		if (width > height) {
			if (width > maxSize) {
				newWidth = maxSize;
				newHeight = (maxSize * height) / width;
				changed = true;
			}
		} else {
			if (height > maxSize) {
				newHeight = maxSize;
				newWidth = (maxSize * width) / height;
				changed = true;
			}
		}
		if (changed) {
			return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		}
		return bitmap;
	}

	/**
	 * Returns the input object itself when it already has the requested size; otherwise it returns
	 * a new filtered copy.
	 */
	public static final Bitmap resizeBitmap(Bitmap bitmap, int width,
			int height) {
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw != width || bh != height) {
			Bitmap retVal = Bitmap
					.createScaledBitmap(bitmap, width, height, true);
			return retVal;
		}
		return bitmap;
	}

	/**
	 * 从字节数组构建Bitmap
	 * 
	 * @param data
	 *            图片数据
	 * @return 解码后的图片,<b>null</b> 不能解码
	 */
	private Bitmap decodeBitmapByArray(byte[] data) {
		// Decodes at full size with a 12 KB temporary buffer and purgeable pixels; BitmapFactory
		// returns null for undecodable data.
		int targetSize = 12 * 1024;

		BitmapFactory.Options options = new BitmapFactory.Options();
		int length = data.length;
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inTempStorage = new byte[targetSize];
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
		return bitmap;
	}

	/** 设置缩放状态 */
	public void setReadModal(int state) {
		this.mState = state;
	}

	public void setLibInfo(int[] libIds, int[] libBindingNums) {
		this.libIds = libIds;
		this.libBindingNums = libBindingNums;
	}

	public void setBindingType(int bindingType) {
		this.bindingType = bindingType;
	}

	/*
	 * 获取状态码
	 */
	public int getStatusCode() {
		return this.mStatusCode;
	}

	/**
	 * 获取此页初始信息
	 * 
	 * @param pageType
	 * @param pageNo
	 * @return
	 */
	public PageInfo getImgInfo(int pageType, int pageNo) {
		PageInfo pi = imgInfo.get(pageNo);
		if (pi == null) {
			String info = parser.getImgInfo(pageType, pageNo);
			if (info != null) {
				pi = new PageInfo();
				String[] wh = StringUtil.split(info, "*");
				if (wh.length >= 2) {
					int maxWidth = Integer.parseInt(wh[0]);
					int maxHeight = Integer.parseInt(wh[1]);
					if (maxWidth > 0 && maxWidth < 5000 && maxHeight > 0
							&& maxHeight < 5000) {
						pi.pageType = pageType;
						pi.pageNo = pageNo;
						pi.maxWidth = maxWidth;
						pi.maxHeight = maxHeight;
						imgInfo.put(pageNo, pi);
						return pi;
					}
				}
			}
		} else {
			if (pageType == pi.pageType && pageNo == pi.pageNo) {
				return pi;
			}
		}
		return null;

	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * @return
	 */
	public byte[] getByte(String url) {
		// Uses one-second connect and read timeouts. The method returns null when bDownloadingPic
		// is cleared before or during the transfer, and also on a malformed URL or an I/O error.
		if (!bDownloadingPic) {
			return null;
		}
		ByteArrayOutputStream bos = null;
		byte[] data = null;
		InputStream inStream = null;
		try {
			byte[] buffer = new byte[1024];
			bos = new ByteArrayOutputStream();
			int len = 0;
			URL imageUrl = new URL(url);
			HttpURLConnection httpUrlConnection = (HttpURLConnection) imageUrl
					.openConnection();
			httpUrlConnection.setConnectTimeout(1000);
			httpUrlConnection.setReadTimeout(1000);
			inStream = httpUrlConnection.getInputStream();
			while ((len = inStream.read(buffer)) != -1 && bDownloadingPic) {
				bos.write(buffer, 0, len);
			}
			if (bDownloadingPic) {
				data = bos.toByteArray();
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public void cancel() {
		// Seen only by a download already inside processResponse; the next RequestData clears it.
		this.cancel = true;
	}

	public boolean isCancel() {
		return this.cancel;
	}

	public boolean isWorking() {
		return this.isWorking;
	}

	/**
	 * 获取当前页的页号
	 * 
	 * @return
	 */
	public int getCurrentPageNum() {
		// This and the EPUB methods below act only for local EPUB books (readType 0, bookType 101
		// or 102); otherwise they return 0, null or -100.
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getCurrentPageNum();
		}
		return 0;
	}

	/*
	 * 打开EPUB图书
	 */
	public int openEpubBook() {
		// The log line reads epubParser before the type check, so epubParser must be set even when
		// the book is not EPUB.
		Log.v(TAG, "openEpubBook" + "  " + epubParser.getFontFilePath());
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.openBook(filePath);
		}
		return 0;
	}

	/**
	 * 获取图书的页数
	 * 
	 * @return
	 */
	public int getAllPageNum() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getAllPageNum();
		}
		return 0;
	}

	public int getStatus() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getStatus();
		}
		return 0;
	}

	/*
	 * 取当前页的图像
	 * 
	 * @return 解析完成则返回bitmap,否则返回null
	 */
	public Bitmap getCurrentPage() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {

			byte[] imgData = epubParser.getCurrentPage();
			if (imgData != null) {
				return decodeBitmapByArray(imgData);
			}
		}
		return null;
	}

	// 取下一页
	public Bitmap getNextPage() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {

			byte[] imgData = epubParser.getNextPage();
			if (imgData != null) {
				return decodeBitmapByArray(imgData);
			}
		}
		return null;
	}

	// 取上一页
	public Bitmap getPrevPage() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			byte[] imgData = epubParser.getPrevPage();
			if (imgData != null) {
				return decodeBitmapByArray(imgData);
			}
		}
		return null;
	}

	public Bitmap gotoPage(int pageNum) {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			byte[] imgData = epubParser.gotoPage(pageNum);
			if (imgData != null) {
				return decodeBitmapByArray(imgData);
			}
		}

		return null;
	}

	/**
	 * -100 marks "not an EPUB book", apart from whatever epubParser.zoomIn itself returns.
	 */
	public int zoomIn() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.zoomIn();

		}
		return -100;
	}

	public int zoomOut() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.zoomOut();

		}
		return -100;
	}

	public int zoomDefault() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {

			return epubParser.zoomDefault();

		}
		return -100;
	}

	public int refreshPage() {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.refreshPage();

		}
		return -100;
	}

	// 获取目录
	public bookCatelog[] getCatalog() {
		// An empty catalog is reported as null, the same as a non-EPUB book.
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {
			bookCatelog[] catalogTest = epubParser.getCatalogTest();
			if (catalogTest != null && catalogTest.length != 0) {
				return catalogTest;
			}
		}
		return null;
	}

	public int gotoCatalog(int index) {
		if (readType == 0
				&& (bookType == 101 || bookType == 102)) {

			return epubParser.gotoCatalog(index);
		}
		return -100;
	}

	/** 设置pdg 放大缓存目录 */
	public void setPdfCacheFile(String pdfCacheFile) {
		this.pdfCacheFile = pdfCacheFile;
	}

	public int getNumberInFile(int pageType, int pageNo) {
		return pdfparser.getNumberInFile(pageType, pageNo);
	}

	/** 设置字体 */
	public void setFontFilePath(String fontFilePath) {
		mFontFilePath = fontFilePath;
	}

	public com.zenrolio.reader.document.PageWordInfo getCurPageWordInfo() {
		// Unlike most EPUB wrappers, this one also returns null when epubParser is unset.
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)
				&& epubParser != null) {
			return epubParser.getCurPageWordInfo();
		}
		return null;
	}

	public com.zenrolio.reader.document.PageWordInfo getCurPageWordInfoTest() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)
				&& epubParser != null) {
			return epubParser.getCurPageWordInfoTest();
		}
		return null;
	}

	public int setHighLightColorTypeAutoChange(int colorType) {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.setHighLightColorTypeAutoChange(colorType);
		}
		return -100;
	}

	/**
	 * Forwards the note to epubParser.drawCurPageHighLight and returns its result, or -100 for
	 * other books.
	 */
	public int setDrawCurPageHighLight(PageNote note) {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.drawCurPageHighLight(note);
		}
		return -100;
	}

	public CurPageNotes getCurPageNotes() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getCurPageNotes();
		}
		return null;
	}

	public int deleteCurPageNoteById(int noteId) {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.deleteCurPageNoteById(noteId);
		}
		return -100;
	}

	public int modifyCurPageNoteById(PageNote note) {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.modifyCurPageNoteById(note);
		}
		return -100;
	}

	/**
	 * Ignored unless the book is a local EPUB; there is no error value.
	 */
	public void setTabSize(int tabSize) {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			epubParser.setTabSize(tabSize);
		}
	}

	public int getTabSize() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getTabSize();
		}
		return -100;
	}

	public void setLineSpaceEpub(int lineSpace) {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			epubParser.setVertSpace(lineSpace);
		}
	}

	public int getLineSpaceEpub() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getVertSpace();
		}
		return -100;
	}

	public void setWordSpaceEpub(int wordSpace) {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			epubParser.setWordSpace(wordSpace);
		}
	}

	public int getWordSpaceEpub() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getWordSpace();
		}
		return -100;
	}
	
	public  String getBookFontEpub() {
		String fontName = "";
		if ((readType == 0)
				&& bookType != 101 && bookType == 102) {
		}
		return fontName;
	}

	public int getMarginLeftEpub() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getMarginLeft();
		}
		return 0;
	}

	public int getMarginTopEpub() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getMarginTop();
		}
		return 0;
	}

	public int getMarginRightEpub() {

		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getMarginRight();
		}
		return 0;
	}

	public int getMarginBottomEpub() {
		if ((readType == 0)
				&& (bookType == 101 || bookType == 102)) {
			return epubParser.getMarginBottom();
		}
		return 0;
	}

	
	  public InterLink[] getCurPageInterLinks() {
	
	  if ((readType == 0)
	  && (bookType == 101 || bookType == 102)) {
	  return epubParser.getCurPageInterLinks(); } return null; }
	 

	  class CancelException extends IOException { }

	public boolean isDownloadingPic() {
		return bDownloadingPic;
	}

	/**
	 * Clearing this makes getByte refuse new downloads and stop a running one.
	 */
	public void setDownloadingPic(boolean downloadingPic) {
		this.bDownloadingPic = downloadingPic;
	}
	
}
