/*
 * Downloads books over HTTP as an Android service, keeping a static map of running tasks and a
 * foreground notification while that map is non-empty. addDownloadTask checks the book, registers
 * a DownloadEventManager and a handler in the map, and returns the handler, or null when the book
 * is already registered. Calling start() on that handler reads or creates a dl.index progress file
 * next to dl.temp. It then either issues HEAD probes or resumes saved ranges, fetching the body as
 * parallel Range requests or as one GET. Copy loops write bytes, advance per-range offsets and
 * report progress. When no request is left outstanding, the temp file is renamed and listeners are
 * told; a runnable on each index flushes it every few seconds until it is shut down.
 */
package com.elnoren.download.dao;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.core.util.AbstractListenerMgr;
import com.elnoren.core.util.EventListener;
import com.elnoren.core.util.HBRunnable;
import com.elnoren.core.util.StringUtil;
import com.elnoren.download.BookDownloadBridge;
import com.elnoren.download.R;
import com.elnoren.download.util.DownloadingXmlParser;
import com.elnoren.download.util.HttpMetaUtil;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

import roboguice.service.RoboService;

/**
 * 下载管理器
 */
@Singleton
public class BookDownloadManager extends RoboService implements BookDownloadBridge {

	/**
	 * Values returned by getType; getIndex compares the masked flag bits with DL_TYPE_PDZ to
	 * decide which index subclass to build.
	 */
	public static final int DL_TYPE_PDZ = 0;
	public static final int DL_TYPE_PAGE = 1;
	/**
	 * Intent action that onForeground uses to bind this service to itself; it equals the fully
	 * qualified class name.
	 */
	public static final String ACTION =
			BookDownloadManager.class.getName();
	private static final String TAG = BookDownloadManager.class
			.getSimpleName();
	private static final String HTTP_RANGE = "Range";
	/**
	 * Request header that carries the range slot number, so STEP3_1 can find the ThreadRangeInfo
	 * that a response belongs to.
	 */
	private static final String HTTP_INDEX = "Index";
	/**
	 * Response header on cover downloads, parsed as an int and handed to HttpMetaUtil to learn
	 * whether the book has no cover.
	 */
	private static final String HTTP_SS_META = "ss-meta";
	/**
	 * Buffer size in bytes for every copy loop; progress is reported once per read, so at most
	 * every 512 bytes.
	 */
	private static final int DEFAULT_BLOCK_SIZE = 512;
	/**
	 * Length of the range array; allocateThreadTask splits a file into at most this many ranges,
	 * and getIndex reads saved ranges back into an array of this length.
	 */
	private static final int DEFAULT_NUM_THREAD = 5;
	/**
	 * Id of the single ongoing foreground notification; finished notifications are posted under
	 * each book's ssid instead.
	 */
	private static final int BOOK_DOWNLOAD_NOTIFY_FLAG = -15;

	/** the key is book key */
	private static final HashMap<Book, AHCache> dlBooks =
			new HashMap<Book, AHCache>();

	/**
	 * One entry of dlBooks: the task's event manager, reached through getEventAdapter, and its
	 * handler, reached through getDownloadHandler.
	 */
	private static class AHCache {
		DownloadEventAdapter adapter;
		DownloadHandler handler;
	}

	/**
	 * Lets outside code attach or detach listeners on a task that is already registered.
	 */
	public static interface DownloadEventAdapter {
		void addListener(PdzListener l);

		void removeListener(PdzListener l);
	}

	@Inject private Context context;
	@Inject private NotificationManager notificationManager;
	@Inject private IShelfDao bookDao;
	@Inject private HttpAsyncClientProvider clientProvider;
	/**
	 * Root folder for downloads: byte downloads use <homeFolder>/<ssid>/dl.temp and dl.index, and
	 * page downloads use <homeFolder>/pages/<ssid>.
	 */
	@Inject @Named("homeFolder") private File homeFolder;
	/**
	 * Pool size 0 with a SynchronousQueue means nothing waits in a queue: each execute hands the
	 * task to an idle thread or starts a new one, up to 256. Idle threads end after 300 s. Index
	 * flush loops run here through setExecutor.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(0, 256, 300000L,
			TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
			new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					// Every thread gets a fresh ThreadGroup with the same name; daemon flag and
					// priority come from the runnable passed in if it is an HBRunnable, otherwise
					// daemon at normal priority.
					Thread t = new Thread(new ThreadGroup("ssreader-thread-pool"), r);
					if (r instanceof HBRunnable) {
						HBRunnable hbr = (HBRunnable) r;
						t.setDaemon(hbr.isDaemon());
						t.setPriority(hbr.getPriority());
					} else {
						t.setDaemon(true);
						t.setPriority(Thread.NORM_PRIORITY);
					}
					return t;
				}

			});

	/**
	 * Item id handed to wrapIntent for the bookshelf screen, used by the ongoing notification and
	 * by the error branch of the finished one.
	 */
	private static final int ITEM_BOOKSHELF = 1;

	/**
	 * Returned from onBind; each of its methods forwards to the matching addDownloadTask of this
	 * service.
	 */
	private BDMgrBinder binder = new BDMgrBinder();
	/**
	 * True while the self-binding made by onForeground is connected; set in the connection
	 * callbacks and cleared in onBackground.
	 */
	private boolean bound;
	/**
	 * Connection whose callbacks only track bound; it exists so the service can hold a
	 * BIND_AUTO_CREATE binding to itself while tasks are registered.
	 */
	private ServiceConnection selfDummyConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			bound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			bound = false;
		}

	};

	/**
	 * Control handle returned by addDownloadTask; in the implementations here only start and
	 * cancel act, while pause and resume throw UnsupportedOperationException.
	 */
	public static interface DownloadHandler {
		/**
		 * start download task
		 */
		void start();

		/**
		 * pause download task
		 */
		void pause();

		/**
		 * resume download task from breakpoint
		 */
		void resume();

		/**
		 * cancel download task
		 */
		void cancel();
	}

	/**
	 * Read-only view of a dl.index file, as returned by getIndexInfo.
	 */
	public static interface IndexInfo {
		int getType();

		String getBookProtocol();
	}

	public static interface PdzIndexInfo extends IndexInfo {
		int getExistBytes();

		int getTotalBytes();
	}

	public static interface PageIndexInfo extends IndexInfo {
		int getExistPages();

		int getTotalPages();
	}

	/**
	 * In-memory copy of dl.index plus its open RandomAccessFile. File layout: at offset 0 a long
	 * flag, an int existCount and an int totalCount; at offset 256 the book protocol as modified
	 * UTF-8; for byte downloads, int start/end pairs follow, one per range. As a runnable it
	 * flushes this state on a timer.
	 */
	static abstract class DownloadIndex implements IndexInfo, HBRunnable {
		/**
		 * Bit 0x02 of flag marks a page download; bit 0x01, ACCEPT_RANG_MASK, marks a server that
		 * answered a ranged probe with 206.
		 */
		static final int DL_TYPE_MASK = 0x02;
		/**
		 * Size of the header area; the protocol string always begins at byte 256, whatever the
		 * header holds.
		 */
		static final int STATIC_INFO_LEN = 0x100;
		String bookProtocol;
		long flag = 0;
		AtomicInteger existCount;
		int totalCount;
		File findex;
		File booksFolder;
		RandomAccessFile indexRW;
		ExecutorService executor;
		/**
		 * Starts true so ifNotStartThenStart launches the flush loop once; run ends when it
		 * becomes true again.
		 */
		volatile boolean shutdown = true;
		/**
		 * Read by run after the loop ends, to decide whether release deletes dl.index; set through
		 * shutdown(boolean).
		 */
		boolean clear = false;

		/**
		 * Returns null when the book folder or dl.index is missing, or when the header or protocol
		 * string can't be read. With open true, indexRW stays open for later flushes; with open
		 * false the finally block closes it, although the returned object still holds that handle.
		 */
		static DownloadIndex getIndex(File booksFolder, int ssid, boolean open) {
			File bookFolder = new File(booksFolder, String.valueOf(ssid));
			if (!bookFolder.exists())
				return null;
			File findex = new File(bookFolder, "dl.index");
			if (!findex.exists())
				return null;
			DownloadIndex index = null;
			RandomAccessFile indexRW = null;
			try {
				indexRW = new RandomAccessFile(findex, "rw");
			} catch (FileNotFoundException e1) {
				return index;
			}

			try {
				long flag;
				AtomicInteger exist;
				int total;
				try {
					// Read order must mirror flush: long flag, int existCount, int totalCount.
					flag = indexRW.readLong();
					exist = new AtomicInteger(indexRW.readInt());
					total = indexRW.readInt();
				} catch (IOException e1) {
					// file is invalid
					return null;
				}
				try {
					indexRW.seek(STATIC_INFO_LEN);
				} catch (IOException e1) {
					// this is invalid
					return null;
				}
				String bookProtocol;
				try {
					bookProtocol = indexRW.readUTF();
				} catch (IOException e1) {
					// this is invalid
					return null;
				}

				// Example: a page index has flag 0x02, which gives type 2 and a PageDownloadIndex;
				// a ranged byte index has flag 0x01, which gives type 0 and a PdzDownloadIndex.
				int type = ((int) flag) & DL_TYPE_MASK;
				if (type == DL_TYPE_PDZ) {
					ThreadRangeInfo[] infos = new ThreadRangeInfo[DEFAULT_NUM_THREAD];
					int sizeofInfo = 0;
					try {
						// Range records are read until readInt throws at end of file, and that
						// exception is swallowed on purpose; sizeofInfo is bumped only after both
						// ints of a record are read, so a trailing half record is ignored.
						do {
							ThreadRangeInfo info = new ThreadRangeInfo();
							info.startPosition = new AtomicInteger(indexRW.readInt());
							info.endPosition = indexRW.readInt();
							infos[sizeofInfo++] = info;
						} while (true);
					} catch (IOException e) {
					}
					PdzDownloadIndex downloadIndex = new PdzDownloadIndex();
					downloadIndex.sizeofInfo = sizeofInfo;
					downloadIndex.infos = infos;
					index = downloadIndex;
				} else {
					// Page indexes store no range records, so nothing after the protocol string is
					// read.
					index = new PageDownloadIndex();
				}
				index.bookProtocol = bookProtocol;
				index.flag = flag;
				index.existCount = exist;
				index.totalCount = total;
				index.findex = findex;
				index.booksFolder = booksFolder;
				index.indexRW = indexRW;
			} finally {
				// Closing the index file.
				if (!open) {
					try {
						indexRW.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return index;
		}

		/**
		 * Creates or reopens <booksFolder>/<ssid>/dl.index and resets the counters. setBooksFolder
		 * must be called first, and setBookProtocol too, because flush writes bookProtocol with
		 * writeUTF.
		 */
		abstract void createIndex(int ssid) throws IOException;

		/**
		 * Writes the in-memory state to dl.index; called by run about every five seconds and
		 * directly after allocation.
		 */
		abstract void flush() throws IOException;

		static class PdzDownloadIndex extends DownloadIndex implements
				PdzIndexInfo {

			/**
			 * Number of slots of infos in use; flush and setupTaskFromIndex iterate only up to it.
			 */
			private int sizeofInfo;
			/**
			 * Per-range progress: startPosition is the next byte still to fetch and grows as data
			 * arrives; endPosition is the range end sent in the Range header.
			 */
			private ThreadRangeInfo[] infos = new ThreadRangeInfo[DEFAULT_NUM_THREAD];
			private static final long ACCEPT_RANG_MASK = 0x01;

			@Override
			void createIndex(int ssid) throws IOException {
				// Opens a fresh index with length 0 and no ranges, and does not flush; STEP2 later
				// calls allocateThreadTask with the real length.
				allocateThreadTask(ssid, 0, false);
			}

			/**
			 * Reopens dl.index, zeroes existCount, records the length and the range bit, and when
			 * ranges are accepted splits the file into contiguous slots and flushes them.
			 */
			private void allocateThreadTask(int ssid, int totalBytesLen,
					boolean acceptRanges) throws IOException {
				// Closing the earlier handle first keeps only one handle open on dl.index.
				if (indexRW != null)
					indexRW.close();
				File bookFolder = new File(booksFolder, String.valueOf(ssid));
				if (!bookFolder.exists())
					bookFolder.mkdirs();
				findex = new File(bookFolder, "dl.index");
				if (!findex.exists())
					findex.createNewFile();
				indexRW = new RandomAccessFile(findex, "rw");
				existCount = new AtomicInteger();
				totalCount = totalBytesLen;

				if (acceptRanges)
					flag = flag | ACCEPT_RANG_MASK;
				flag = flag | DL_TYPE_PDZ;

				if (acceptRanges) {
					// Adding 1 to the quotient keeps the count at most DEFAULT_NUM_THREAD. Example
					// with 1000 bytes: slice 201 gives 0-201, 202-402, 403-603, 604-804 and
					// 805-1000, where the last end is clipped to the total. With 0 bytes a single
					// empty slot 0-0 is recorded.
					int perThreadLength = (totalBytesLen / DEFAULT_NUM_THREAD) + 1;
					int startPosition = 0;
					int endPosition = perThreadLength;
					do {
						if (endPosition > totalBytesLen)
							endPosition = totalBytesLen;
						ThreadRangeInfo info = new ThreadRangeInfo();
						info.startPosition = new AtomicInteger(startPosition);
						info.endPosition = endPosition;
						infos[sizeofInfo++] = info;
						startPosition = endPosition + 1;
						endPosition += perThreadLength;
					} while (startPosition < totalBytesLen);
					// Without range support nothing is flushed here; the header reaches disk at
					// the next timer flush in run.
					flush();
				}
			}

			boolean isAcceptRange() {
				return (flag & ACCEPT_RANG_MASK) != 0;
			}

			/**
			 * Synchronized so that the timer loop's flush and the flush called from
			 * allocateThreadTask on a callback thread don't interleave their seeks and writes.
			 * Record order must match what getIndex reads.
			 */
			synchronized void flush() throws IOException {
				indexRW.seek(0);
				indexRW.writeLong(flag);
				indexRW.writeInt(existCount.get());
				indexRW.writeInt(totalCount);
				indexRW.seek(STATIC_INFO_LEN);
				indexRW.writeUTF(bookProtocol);
				for (int i = 0; i < sizeofInfo; i++) {
					ThreadRangeInfo info = infos[i];
					indexRW.writeInt(info.startPosition.get());
					indexRW.writeInt(info.endPosition);
				}
			}

			@Override
			public int getExistBytes() {
				// existCount is null until createIndex, allocateThreadTask or getIndex sets it, so
				// 0 is reported before that.
				return existCount == null ? 0 : existCount.get();
			}

			@Override
			public int getTotalBytes() {
				return totalCount;
			}

			@Override
			public int getType() {
				return DL_TYPE_PDZ;
			}

		}

		/**
		 * Header-only index; createIndex leaves totalCount at 0, and PageDownload.start overwrites
		 * existCount with the number of pages found on disk.
		 */
		static class PageDownloadIndex extends DownloadIndex implements
				PageIndexInfo {

			@Override
			public int getType() {
				return DL_TYPE_PAGE;
			}

			@Override
			public int getTotalPages() {
				return totalCount;
			}

			@Override
			public int getExistPages() {
				return existCount == null ? 0 : existCount.get();
			}

			@Override
			void createIndex(int ssid) throws IOException {
				if (indexRW != null)
					indexRW.close();
				File bookFolder = new File(booksFolder, String.valueOf(ssid));
				if (!bookFolder.exists())
					bookFolder.mkdirs();
				findex = new File(bookFolder, "dl.index");
				if (!findex.exists())
					findex.createNewFile();
				indexRW = new RandomAccessFile(findex, "rw");
				existCount = new AtomicInteger();
				totalCount = 0;

				// The page type sets the DL_TYPE_MASK bit that getIndex reads: bit 0x01 is the
				// accept-ranges bit of PdzDownloadIndex.
				flag = flag | DL_TYPE_MASK;
				flush();
			}

			/**
			 * Same header as the byte index but without range records; unlike that variant it is
			 * not synchronized.
			 */
			@Override
			void flush() throws IOException {
				indexRW.seek(0);
				indexRW.writeLong(flag);
				indexRW.writeInt(existCount.get());
				indexRW.writeInt(totalCount);
				indexRW.seek(STATIC_INFO_LEN);
				indexRW.writeUTF(bookProtocol);
			}

		}

		/**
		 * Sleeps in ten 500 ms slices between flushes and checks shutdown after each slice, so a
		 * shutdown is seen within half a second. Breaking out of the slices still leads to one
		 * more flush, so the last counts reach disk before release closes the file and, if clear
		 * is set, deletes it.
		 */
		@Override
		public void run() {
			while (!shutdown) {
				int count = 0;
				while (count < 10) {
					try {
						// An interrupt is only logged; the slice loop carries on.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					if (shutdown)
						break;
					++count;
				}
				try {
					if (indexRW != null)
						flush();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			try {
				release(clear);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}

		/**
		 * The executor must be set first through setExecutor; calls made while the loop is running
		 * do nothing.
		 */
		void ifNotStartThenStart() {
			if (shutdown) {
				shutdown = false;
				executor.execute(this);
			}
		}

		void shutdown() {
			shutdown(false);
		}

		/**
		 * Only the first call after the loop starts records clear. For example, shutdown() from an
		 * error followed by shutdown(true) keeps clear false, so dl.index survives.
		 */
		synchronized void shutdown(boolean clear) {
			if (!shutdown) {
				shutdown = true;
				this.clear = clear;
			}
		}

		/**
		 * Closes the index file and, when clear is true, deletes dl.index; dl.temp is not touched
		 * here.
		 */
		void release(boolean clear) throws IOException {
			if (indexRW != null)
				indexRW.close();
			if (clear)
				findex.delete();
		}

		/**
		 * startPosition is atomic because copy advances it on HTTP callback threads while flush
		 * reads it on the timer thread.
		 */
		private static class ThreadRangeInfo {
			AtomicInteger startPosition;
			int endPosition;
		}

		@Override
		public int getPriority() {
			return Thread.NORM_PRIORITY;
		}

		/**
		 * These two values choose how the pool's ThreadFactory configures a thread when it
		 * receives this object as an HBRunnable.
		 */
		@Override
		public boolean isDaemon() {
			return true;
		}

		public void setBooksFolder(File booksFolder) {
			this.booksFolder = booksFolder;
		}

		public void setExecutor(ExecutorService executor) {
			this.executor = executor;
		}

		@Override
		public String getBookProtocol() {
			return bookProtocol;
		}

		/**
		 * Null becomes an empty string so that writeUTF in flush is never given null.
		 */
		public void setBookProtocol(String bookProtocol) {
			this.bookProtocol = bookProtocol == null ? "" : bookProtocol;
		}

	}

	/**
	 * Shared state of one download task. The flags are volatile because HTTP callback threads and
	 * the thread calling cancel() read and write them.
	 */
	private abstract class AbsDownload implements DownloadHandler {
		Book book;
		URI uri;
		NameValuePair[] headers;
		/**
		 * File length taken from Content-Length in STEP1; 0 if the header is absent or unparsable.
		 */
		int totalBytesLen;
		/**
		 * In the tasks created by addDownloadTask this is the task's DownloadEventManager.
		 */
		PdzListener listener;
		/**
		 * Requests issued but not yet finished: makeRequest and the single-GET paths increment it,
		 * STEP3 decrements it, and checkFinish completes the task only at zero.
		 */
		AtomicInteger runThreadNum = new AtomicInteger();
		/**
		 * finished guards against renaming twice; cancel is polled by the copy loops;
		 * fireCancelEvent makes onCancel fire once across parallel ranges; exceptionStop makes the
		 * other ranges stop quietly after one failure.
		 */
		volatile boolean finished = false;
		volatile boolean cancel = false;
		volatile boolean fireCancelEvent = false;
		volatile boolean exceptionStop = false;
		AtomicInteger retryCount = new AtomicInteger(0);

		/**
		 * Set in start, either loaded from disk or newly created.
		 */
		DownloadIndex indexInfo;

		private AbsDownload(Book book, URI uri, NameValuePair[] headers,
				PdzListener listener) {
			this.book = book;
			this.uri = uri;
			this.headers = headers;
			this.listener = listener;
		}

		/**
		 * Base callback for download requests. A non-null e means the request failed, and the
		 * first such failure shuts the index down and fires onException. Otherwise the response
		 * goes to onHttpRequestCompleted, and the IOException subtypes thrown from there are
		 * sorted below.
		 */
		abstract class HandleIOException implements HttpAsyncClient.CompletedCallback {
			@Override
			public void callback(HttpUriRequest request, HttpResponse response,
					Object attachment, IOException e) throws IOException {
				if (e != null) {
					Log.e(TAG, "Connect Exception!", e);
					if (!exceptionStop && listener != null) {
						exceptionStop = true;
						if (indexInfo != null)
							indexInfo.shutdown();
						listener.onException(book, e, AbsDownload.this);
					}
					return;
				}

				try {
					onHttpRequestCompleted(request, response, attachment);
				} catch (IOException e1) {
					// A cancel is reported once as onCancel; the index is shut down without clear,
					// so dl.index stays on disk.
					if (e1 instanceof CancelException) {
						Log.d(TAG, "User cancel download.");
						if (!fireCancelEvent) {
							fireCancelEvent = true;
							if (indexInfo != null)
								indexInfo.shutdown();
							if (listener != null)
								listener.onCancel(book, AbsDownload.this);
						}
					} else if (e1 instanceof UnexpectedStopException) {
						Log.d(TAG, "UnexpectedStopException");
					} else {
						Log.e(TAG, "IO Exception!", e1);
						if (!exceptionStop && listener != null) {
							exceptionStop = true;
							if (indexInfo != null)
								indexInfo.shutdown();
							listener.onException(book, e1, AbsDownload.this);
						}
					}
				}
			}

			protected abstract void onHttpRequestCompleted(
					HttpUriRequest request, HttpResponse response,
					Object attachment) throws IOException;

		}

		/**
		 * Marker types extending IOException so they can pass through the IOException-declaring
		 * callbacks and be told apart by HandleIOException.
		 */
		class CancelException extends IOException {

			private static final long serialVersionUID = 1L;
		}

		class UnexpectedStopException extends IOException {

			private static final long serialVersionUID = 1L;
		}

		/**
		 * Looks for a coverurl parameter in the query of book.bookProtocol, URL-decodes it, and
		 * fetches it into Cover.temp in the book directory, then renames that file to Cover.jpg.
		 * When force is false, an existing Cover.jpg directly under homeFolder skips the fetch.
		 */
		void loadCover(final HttpAsyncClient client, boolean force) {
			List<NameValuePair> l = null;
			try {
				// A bookProtocol that is not a valid URI turns into a RuntimeException thrown out
				// of start().
				l = URLEncodedUtils.parse(new URI(book.bookProtocol), "utf-8");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			String cover = "";
			// If coverurl appears more than once, the last value wins; no parameter leaves cover
			// empty and nothing is fetched.
			for (NameValuePair p : l) {
				if (p.getName().equals("coverurl")) {
					try {
						if (p.getValue() != null) {
							cover = URLDecoder.decode(p.getValue(), "UTF-8");
						}
					} catch (UnsupportedEncodingException e) {
						// there is no chance goes here.
						e.printStackTrace();
					}
				}
			}
			if (!StringUtil.isEmpty(cover)) {
				File bookFolder = Util.getBookDirectory(book);
				if (!bookFolder.exists())
					bookFolder.mkdirs();
				Log.v(TAG, "--------" + force);
				Log.v(TAG, "--------" + homeFolder);
				if (!force) {
					File newPath = new File(homeFolder, "Cover.jpg");
					if (newPath.exists())
						return;
				}
				// fcover is a field because the asynchronous callback below writes into it and
				// then repoints it at the renamed file.
				fcover = new File(bookFolder, "Cover.temp");
				if (fcover.exists())
					fcover.delete();
				client.execute(new HttpGet(cover), book, new HttpAsyncClient.CompletedCallback() {
					@Override
					public void callback(HttpUriRequest request,
							HttpResponse response, Object attachment,
							IOException e) throws IOException {
						if (e != null) {
							Log.e(TAG, "Download cover error", e);
						} else {
							StatusLine statusLine = response.getStatusLine();
							int reponseCode = statusLine.getStatusCode();
							if (reponseCode == 200) {
								// When the ss-meta flags report no cover, the listener gets a null
								// file and nothing is written.
								Header h = response.getFirstHeader(HTTP_SS_META);
								if (h != null) {
									int meta = StringUtil.parseInt(h.getValue());
									HttpMetaUtil util = HttpMetaUtil.create(meta);
									if (util.isNoCover()) {
										// 书本没有封面
										listener.onCoverLoadFinished(book, null);
										return;
									}
								}
								Log.v(TAG, "--------" + fcover);
								DataOutputStream output = new DataOutputStream(new FileOutputStream(fcover));
								HttpEntity entity = response.getEntity();
								InputStream input = entity.getContent();
								try {
									byte[] buffer = new byte[DEFAULT_BLOCK_SIZE];
									for (int n = -1; (n = input.read(buffer)) != -1;) {
										// The cover loop honours cancel and exceptionStop, but
										// this callback is a plain CompletedCallback, so those
										// exceptions leave callback instead of being sorted by
										// HandleIOException.
										if (cancel)
											throw new CancelException();
										if (exceptionStop)
											throw new UnexpectedStopException();
										output.write(buffer, 0, n);
									}
								} finally {
									output.close();
								}
								File newPath = new File(fcover.getParentFile(), "Cover.jpg");
								if (newPath.exists())
									newPath.delete();
								// A failed rename is only logged; fcover is still pointed at
								// Cover.jpg and that path is reported.
								if (!fcover.renameTo(newPath)) {
									Log.e(TAG, "Can't move cover file." + "(" + fcover + ")");
								}
								fcover = newPath;
								listener.onCoverLoadFinished(book, fcover);
							}
						}
					}
				});
			}
		}

		File fcover;

	}

	/**
	 * Byte download into <homeFolder>/<ssid>/dl.temp that can resume through dl.index, and that is
	 * renamed to <ssid><ext> when no request is left outstanding.
	 */
	private class PDZDownload extends AbsDownload {

		File pdz;

		public PDZDownload(Book book, URI uri, NameValuePair[] headers,
				PdzListener listener) {
			super(book, uri, headers, listener);
		}

		/**
		 * With a saved index whose total is above 0, start resumes: unfinished ranges are
		 * re-requested, or the file is fetched again with one GET when ranges were not accepted.
		 * Otherwise it creates a fresh index and sends a HEAD that begins the STEP1 → STEP2 →
		 * STEP3 chain. A handler whose task was cancelled, failed or finished can't be started
		 * again.
		 */
		public void start() {
			if (cancel || exceptionStop || finished)
				throw new IllegalStateException("Not ready to download.");

			HttpAsyncClient client = checksClient();
			File bookFolder = new File(homeFolder, String.valueOf(book.getSsid()));
			if (!bookFolder.exists())
				bookFolder.mkdirs();
			// dl.temp is kept between runs so that resumed ranges can be written into it at their
			// saved offsets.
			pdz = new File(bookFolder, "dl.temp");
			if (!pdz.exists()) {
				try {
					// Failing to create the temp file is reported but start carries on.
					if (!pdz.createNewFile())
						listener.onException(book, new IOException(""), this);
				} catch (IOException e) {
					listener.onException(book, e, this);
				}
			}
			// open=true keeps the file handle so that a resumed index can go on flushing.
			indexInfo = DownloadIndex.getIndex(homeFolder, book.ssid, true);
			try {
				if (indexInfo != null
						&& ((DownloadIndex.PdzDownloadIndex) indexInfo).getTotalBytes() > 0) {
					indexInfo.setExecutor(executor);
					if (!((DownloadIndex.PdzDownloadIndex) indexInfo).isAcceptRange()) {
						HttpUriRequest request = handleRequest(new HttpGet(
								uri), headers);
						// Counted before execute so that checkFinish can't see zero while this GET
						// is still in flight.
						runThreadNum.incrementAndGet();
						client.execute(request, book, new STEP3_2());
					} else {
						// The requests come back already counted in runThreadNum; if every slot is
						// done, the list is empty and the task has already completed inside
						// setupTaskFromIndex.
						ArrayList<HttpUriRequest> list = setupTaskFromIndex();
						STEP3_1 step3 = new STEP3_1();
						for (HttpUriRequest req : list)
							client.execute(req, book, step3);
					}
				} else {
					indexInfo = new DownloadIndex.PdzDownloadIndex();
					indexInfo.setBooksFolder(homeFolder);
					indexInfo.setExecutor(executor);
					indexInfo.setBookProtocol(book.bookProtocol);
					indexInfo.createIndex(book.ssid);

					HttpUriRequest request = handleRequest(new HttpHead(uri),
							headers);
					client.execute(request, book, new STEP1());
				}
			} catch (IOException e) {
				Log.e(TAG, "IO Exception!", e);
				listener.onException(book, e, this);
			}
			// The flush loop, onStart, the cover fetch and the notification refresh happen right
			// away, while the HEAD probe or range requests are still in flight.
			indexInfo.ifNotStartThenStart();
			listener.onStart(book, this);
			loadCover(client, false);
			sendNotification();
		}

		/**
		 * Handles the first HEAD: a status other than 200 fails the task; Content-Length sets
		 * totalBytesLen; then a second HEAD asks for a range, for example "bytes=0-1000" for a
		 * length of 1000, to test range support.
		 */
		private class STEP1 extends HandleIOException {

			@Override
			public void onHttpRequestCompleted(HttpUriRequest request,
					HttpResponse response, Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() != 200) {
					throw new IOException("(" + statusLine.getStatusCode()
							+ ")The server is unservicable!");
				}
				Header[] content_lenght = response.getHeaders("Content-Length");
				if (content_lenght.length > 0) {
					totalBytesLen = StringUtil.parseInt(
							content_lenght[0].getValue(), 0);
				}
				HttpAsyncClient client = checksClient();
				HttpUriRequest request1 = handleRequest(
						new HttpHead(uri), headers);
				request1.addHeader(HTTP_RANGE, "bytes=0-" + totalBytesLen);
				client.execute(request1, attachment, new STEP2());
			}

		}

		/**
		 * A 206 to the ranged HEAD means ranges work, so the index is split and one request is
		 * sent per slot. Any other status, such as 200, rewrites the index without ranges and
		 * fetches the whole body with one GET.
		 */
		private class STEP2 extends HandleIOException {

			@Override
			public void onHttpRequestCompleted(HttpUriRequest request,
					HttpResponse response, Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				boolean acceptRanges = false;
				if (statusLine.getStatusCode() == 206) {
					acceptRanges = true;
				}
				HttpAsyncClient client = checksClient();
				((DownloadIndex.PdzDownloadIndex) indexInfo).allocateThreadTask(book.ssid,
						totalBytesLen, acceptRanges);
				if (acceptRanges) {
					ArrayList<HttpUriRequest> list = setupTaskFromIndex();
					STEP3_1 step3 = new STEP3_1();
					for (HttpUriRequest req : list)
						client.execute(req, book, step3);
				} else {
					STEP3_2 step3 = new STEP3_2();
					HttpUriRequest request1 = handleRequest(
							new HttpGet(uri), headers);
					runThreadNum.incrementAndGet();
					client.execute(request1, attachment, step3);
				}
			}

		}

		/**
		 * The decrement sits in finally so the count stays right even when the body fails;
		 * checkFinish runs only after a body completed without an exception.
		 */
		private abstract class STEP3 extends HandleIOException {

			@Override
			public void onHttpRequestCompleted(HttpUriRequest request,
					HttpResponse response, Object attachment)
					throws IOException {
				try {
					doBody(request, response, attachment);
				} finally {
					runThreadNum.decrementAndGet();
				}
				checkFinish();
			}

			abstract void doBody(HttpUriRequest request, HttpResponse response,
					Object attachment) throws IOException;
		}

		/**
		 * Handles one range response, which must be 206. The range start and slot number are read
		 * back from the request's own headers. Example: a request with "bytes=202-402" and Index 1
		 * seeks dl.temp to 202 and advances infos[1].startPosition by each read.
		 */
		private class STEP3_1 extends STEP3 {

			@Override
			void doBody(HttpUriRequest request, HttpResponse response,
					Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() != 206) {
					throw new IOException("(" + statusLine.getStatusCode()
							+ ")The server is unservicable!");
				}
				String rangeHeader = request.getFirstHeader(HTTP_RANGE)
						.getValue();
				int indexHeader = StringUtil.parseInt(request.getFirstHeader(
						HTTP_INDEX).getValue(), -1);
				int startPosition = StringUtil.parseInt(StringUtil.match(
						rangeHeader, "^bytes=(\\d+)-\\d+$")[1],
						0);
				HttpEntity entity = response.getEntity();
				RandomAccessFile output = new RandomAccessFile(pdz, "rw");
				InputStream is = entity.getContent();
				try {
					output.seek(startPosition);
					try {
						copy(indexHeader, is, output);
					} catch (SocketTimeoutException e) {
						DownloadIndex.PdzDownloadIndex pdzDownloadIndex = (DownloadIndex.PdzDownloadIndex) indexInfo;
						DownloadIndex.ThreadRangeInfo info = pdzDownloadIndex.infos[indexHeader];
						HttpUriRequest r = makeRequest(info.startPosition.get(),
								info.endPosition, indexHeader);
						HttpAsyncClient httpAsyncClient = checksClient();
						httpAsyncClient.execute(r, book, this);
						Log.i(TAG, "SocketTimeoutException on book(" + book.ssid
								+ "),try again!");
					}
				} finally {
					output.close();
				}
			}

		}

		/**
		 * Whole-body GET that needs a 200. FileOutputStream truncates dl.temp and writes from byte
		 * 0; the slot number 0 passed to copy is ignored because isAcceptRange is false on this
		 * path.
		 */
		private class STEP3_2 extends STEP3 {

			@Override
			public void doBody(HttpUriRequest request, HttpResponse response,
					Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() != 200) {
					throw new IOException("The server is unservicable!");
				}
				HttpEntity entity = response.getEntity();
				DataOutputStream output = new DataOutputStream(
						new FileOutputStream(pdz));
				InputStream is = entity.getContent();
				try {
					copy(0, is, output);
				} finally {
					output.close();
				}
			}

		}

		/**
		 * A slot counts as done once its startPosition has reached endPosition. Example: slot
		 * 0-201 whose start has advanced to 150 gives "bytes=150-201" with Index 0.
		 */
		private ArrayList<HttpUriRequest> setupTaskFromIndex() {
			ArrayList<HttpUriRequest> list = new ArrayList<HttpUriRequest>(5);
			DownloadIndex.PdzDownloadIndex pdzDownloadIndex = (DownloadIndex.PdzDownloadIndex) indexInfo;
			for (int i = 0; i < pdzDownloadIndex.sizeofInfo; i++) {
				int startPosition = pdzDownloadIndex.infos[i].startPosition
						.get();
				int endPosition = pdzDownloadIndex.infos[i].endPosition;
				if (startPosition < endPosition) {
					HttpUriRequest request = makeRequest(startPosition,
							endPosition, i);
					list.add(request);
				}
			}
			// When every slot is done, no request was counted, so runThreadNum is 0 and this call
			// completes the task at once.
			checkFinish();
			return list;
		}

		/**
		 * Each call increments runThreadNum, so every request it returns must be executed, or
		 * checkFinish never sees zero.
		 */
		private HttpUriRequest makeRequest(int startPosition, int endPosition,
				int index) {
			HttpUriRequest request = handleRequest(
					new HttpGet(uri), headers);
			request.setHeader(HTTP_RANGE, "bytes=" + startPosition + "-"
					+ endPosition);
			request.setHeader(HTTP_INDEX, String.valueOf(index));
			runThreadNum.incrementAndGet();
			return request;
		}

		/**
		 * A lock-free test first, then a recheck of finished under the lock, so that one caller
		 * alone renames the file and fires onCompleted. shutdown(true) makes the flush loop delete
		 * dl.index when it exits. The extension comes from Book.exts indexed by bookType, with
		 * .pdz when bookType is out of range.
		 */
		private void checkFinish() {
			if (runThreadNum.get() == 0 && !finished && !cancel
					&& !exceptionStop) {

				synchronized (this) {
					if (!finished) {
						if (indexInfo != null)
							indexInfo.shutdown(true);

						String ext = ".pdz";
						if (book.bookType >= 0 && book.bookType < Book.exts.length)
							ext = Book.exts[book.bookType];

						File newPath = new File(pdz.getParentFile(), book.ssid + ext);
						// A failed rename is only logged; onCompleted still receives newPath.
						if (!pdz.renameTo(newPath)) {
							Log.e(TAG, "Can't move download file." + "(" + pdz + ")");
						}
						listener.onCompleted(book, newPath, this);
						finished = true;
					}
				}
			}
		}

		/**
		 * For each read: check cancel and exceptionStop, write, add to the shared existCount,
		 * report progress, and in range mode advance the slot's start. Because existCount is
		 * shared, progress is the total over all ranges; two ranges that each read 512 bytes
		 * report 1024.
		 */
		private void copy(int index, InputStream input, DataOutput output)
				throws IOException {
			byte[] buffer = new byte[DEFAULT_BLOCK_SIZE];
			DownloadIndex.PdzDownloadIndex pdzIndex = (DownloadIndex.PdzDownloadIndex) indexInfo;
			for (int n = -1; (n = input.read(buffer)) != -1;) {
				if (cancel)
					throw new CancelException();
				if (exceptionStop)
					throw new UnexpectedStopException();
				output.write(buffer, 0, n);
				int byteslen = pdzIndex.existCount.addAndGet(n);
				listener.onProcess(book, byteslen, pdzIndex.totalCount, this);
				if (pdzIndex.isAcceptRange())
					pdzIndex.infos[index].startPosition.addAndGet(n);
			}

		}

		/**
		 * setHeader replaces any header of the same name, and makeRequest sets Range and Index
		 * after this call, so caller-supplied values for those two are overwritten.
		 */
		protected HttpUriRequest handleRequest(HttpUriRequest request,
				NameValuePair[] headers) {
			if (headers != null) {
				for (NameValuePair header : headers) {
					request.setHeader(header.getName(), header.getValue());
				}
				return request;
			}
			return request;
		}

		public void pause() {
			throw new UnsupportedOperationException();
		}

		public void resume() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Only sets the flag; it takes effect at the next buffer read in copy or in the cover
		 * loop, and requests still in their HEAD phase carry on.
		 */
		public void cancel() {
			this.cancel = true;
		}
	}

	/**
	 * Page download for a known page count; start works out which page images already exist under
	 * pages/<ssid> and records that count in the index.
	 */
	class PageDownload extends AbsDownload {
		private int pageCount;

		public PageDownload(Book book, URI uri, int pageCount, NameValuePair[] headers,
				PdzListener listener) {
			super(book, uri, headers, listener);
			this.pageCount = pageCount;
		}

		/**
		 * Six-digit names of pages not yet found on disk.
		 */
		HashSet<String> fileSet;

		public void start() {
			if (cancel || exceptionStop || finished)
				throw new IllegalStateException("Not ready to download.");

			HttpAsyncClient client = checksClient();
			File bookFolder = new File(homeFolder, "pages/" + book.getSsid());
			if (!bookFolder.exists())
				bookFolder.mkdirs();

			fileSet = new HashSet<String>();
			// Example: pageCount 3 gives "000001", "000002" and "000003".
			for (int i = 1; i <= pageCount; i++) {
				fileSet.add(String.format("%06d", i));
			}

			// 根据电子书所在文件夹中是否存在相应的书页图片文件来判断是否已下载完毕
			bookFolder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					// m[1] is the digit group of a file name ending in jpg or png; "000002.jpg"
					// removes "000002", while a name such as "2.jpg" leaves the set unchanged
					// because the entries are zero-padded.
					String m[] = StringUtil.match(filename, "(\\d+)\\.(:?jpg|png)");
					if (m != null) {
						fileSet.remove(m[1]);
					}
					// Returning false keeps the listing empty; the filter is run only for its
					// effect on fileSet.
					return false;
				}
			});

			// 如果！=null代表存在，读取本地的索引文件
			indexInfo = DownloadIndex.getIndex(homeFolder, book.ssid, true);
			try {
				// createIndex sets totalCount to 0, so an existing page index is reused only when
				// something else has stored a positive total.
				if (indexInfo != null && ((PageIndexInfo) indexInfo).getTotalPages() > 0) {
					indexInfo.setExecutor(executor);
				} else {
					indexInfo = new DownloadIndex.PageDownloadIndex();
					indexInfo.setBooksFolder(homeFolder);
					indexInfo.setExecutor(executor);
					indexInfo.setBookProtocol(book.bookProtocol);
					indexInfo.createIndex(book.ssid);
				}
			} catch (IOException e) {
				Log.e(TAG, "IO Exception!", e);
				listener.onException(book, e, this);
			}

			// The count comes from the disk scan, not from the index file. Example: pageCount 10
			// with 4 names still in fileSet stores 6.
			indexInfo.existCount.set(pageCount - fileSet.size());
			indexInfo.ifNotStartThenStart();
			listener.onStart(book, this);
			loadCover(client, false);
			sendNotification();
		}

		public void pause() {
			throw new UnsupportedOperationException();
		}

		public void resume() {
			throw new UnsupportedOperationException();
		}

		public void cancel() {
			this.cancel = true;
		}
	}

	/**
	 * Same resumable byte flow as PDZDownload on the same dl.temp and dl.index. Three things
	 * differ: the cover URL comes from book.cover, an empty result file is treated as failure, and
	 * a completed file is first reported to DownloadingXmlParser and then named .epub, or .pdf for
	 * bookType 2.
	 */
	private class OPDSDownload extends AbsDownload {

		File opds;

		public OPDSDownload(Book book, URI uri, NameValuePair[] headers,
				PdzListener listener) {
			super(book, uri, headers, listener);
		}

		public void start() {
			if (cancel || exceptionStop || finished)
				throw new IllegalStateException("Not ready to download.");

			HttpAsyncClient client = checksClient();
			File bookFolder = new File(homeFolder,
					String.valueOf(book.getSsid()));
			if (!bookFolder.exists())
				bookFolder.mkdirs();
			opds = new File(bookFolder, "dl.temp");
			if (!opds.exists()) {
				try {
					if (!opds.createNewFile())
						listener.onException(book, new IOException(""), this);
				} catch (IOException e) {
					listener.onException(book, e, this);
				}
			}
			indexInfo = DownloadIndex.getIndex(homeFolder, book.ssid, true);
			try {
				if (indexInfo != null
						&& ((DownloadIndex.PdzDownloadIndex) indexInfo).getTotalBytes() > 0) {
					indexInfo.setExecutor(executor);
					if (!((DownloadIndex.PdzDownloadIndex) indexInfo).isAcceptRange()) {
						HttpUriRequest request = handleRequest(new HttpGet(
								uri), headers);
						runThreadNum.incrementAndGet();
						client.execute(request, book, new STEP3_2());
					} else {
						ArrayList<HttpUriRequest> list = setupTaskFromIndex();
						STEP3_1 step3 = new STEP3_1();
						for (HttpUriRequest req : list)
							client.execute(req, book, step3);
					}
				} else {
					indexInfo = new DownloadIndex.PdzDownloadIndex();
					indexInfo.setBooksFolder(homeFolder);
					indexInfo.setExecutor(executor);
					indexInfo.setBookProtocol(book.bookProtocol);
					indexInfo.createIndex(book.ssid);

					HttpUriRequest request = handleRequest(new HttpHead(uri),
							headers);
					client.execute(request, book, new STEP1());
				}
			} catch (IOException e) {
				Log.e(TAG, "IO Exception!", e);
				listener.onException(book, e, this);
			}
			indexInfo.ifNotStartThenStart();
			listener.onStart(book, this);
			// This overload takes the cover URL directly instead of parsing coverurl out of
			// bookProtocol.
			loadCover(book.cover, client, false);
			sendNotification();
		}

		/**
		 * Same first probe as in PDZDownload: a status other than 200 fails the task,
		 * Content-Length sets totalBytesLen, then a ranged HEAD follows.
		 */
		private class STEP1 extends HandleIOException {

			@Override
			public void onHttpRequestCompleted(HttpUriRequest request,
					HttpResponse response, Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() != 200) {
					throw new IOException("(" + statusLine.getStatusCode()
							+ ")The server is unservicable!");
				}
				Header[] content_lenght = response.getHeaders("Content-Length");
				if (content_lenght.length > 0) {
					totalBytesLen = StringUtil.parseInt(
							content_lenght[0].getValue(), 0);
				}
				HttpAsyncClient client = checksClient();
				HttpUriRequest request1 = handleRequest(
						new HttpHead(uri), headers);
				request1.addHeader(HTTP_RANGE, "bytes=0-" + totalBytesLen);
				client.execute(request1, attachment, new STEP2());
			}

		}

		/**
		 * Same choice between ranges and one GET as in PDZDownload, driven by a 206 to the ranged
		 * HEAD.
		 */
		private class STEP2 extends HandleIOException {

			@Override
			public void onHttpRequestCompleted(HttpUriRequest request,
					HttpResponse response, Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				boolean acceptRanges = false;
				if (statusLine.getStatusCode() == 206) {
					acceptRanges = true;
				}
				HttpAsyncClient client = checksClient();
				((DownloadIndex.PdzDownloadIndex) indexInfo).allocateThreadTask(book.ssid,
						totalBytesLen, acceptRanges);
				if (acceptRanges) {
					ArrayList<HttpUriRequest> list = setupTaskFromIndex();
					STEP3_1 step3 = new STEP3_1();
					for (HttpUriRequest req : list)
						client.execute(req, book, step3);
				} else {
					STEP3_2 step3 = new STEP3_2();
					HttpUriRequest request1 = handleRequest(
							new HttpGet(uri), headers);
					runThreadNum.incrementAndGet();
					client.execute(request1, attachment, step3);
				}
			}

		}

		private abstract class STEP3 extends HandleIOException {

			@Override
			public void onHttpRequestCompleted(HttpUriRequest request,
					HttpResponse response, Object attachment)
					throws IOException {
				try {
					doBody(request, response, attachment);
				} finally {
					runThreadNum.decrementAndGet();
				}
				checkFinish();
			}

			abstract void doBody(HttpUriRequest request, HttpResponse response,
					Object attachment) throws IOException;
		}

		/**
		 * Writes one 206 range response into dl.temp at the start offset taken from its request's
		 * Range header, advancing the slot named by its Index header.
		 */
		private class STEP3_1 extends STEP3 {

			@Override
			void doBody(HttpUriRequest request, HttpResponse response,
					Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() != 206) {
					throw new IOException("(" + statusLine.getStatusCode()
							+ ")The server is unservicable!");
				}
				String rangeHeader = request.getFirstHeader(HTTP_RANGE)
						.getValue();
				int indexHeader = StringUtil.parseInt(request.getFirstHeader(
						HTTP_INDEX).getValue(), -1);
				int startPosition = StringUtil.parseInt(StringUtil.match(
						rangeHeader, "^bytes=(\\d+)-\\d+$")[1],
						0);
				HttpEntity entity = response.getEntity();
				RandomAccessFile output = new RandomAccessFile(opds, "rw");
				InputStream is = entity.getContent();
				try {
					output.seek(startPosition);
					try {
						copy(indexHeader, is, output);
					} catch (SocketTimeoutException e) {
						DownloadIndex.PdzDownloadIndex pdzDownloadIndex = (DownloadIndex.PdzDownloadIndex) indexInfo;
						DownloadIndex.ThreadRangeInfo info = pdzDownloadIndex.infos[indexHeader];
						HttpUriRequest r = makeRequest(info.startPosition.get(),
								info.endPosition, indexHeader);
						HttpAsyncClient httpAsyncClient = checksClient();
						httpAsyncClient.execute(r, book, this);
						Log.i(TAG, "SocketTimeoutException on book(" + book.ssid
								+ "),try again!");
					}
				} finally {
					output.close();
				}
			}

		}

		/**
		 * Fetches the whole file with one 200 GET, truncating dl.temp first.
		 */
		private class STEP3_2 extends STEP3 {

			@Override
			public void doBody(HttpUriRequest request, HttpResponse response,
					Object attachment) throws IOException {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() != 200) {
					throw new IOException("The server is unservicable!");
				}
				HttpEntity entity = response.getEntity();
				DataOutputStream output = new DataOutputStream(
						new FileOutputStream(opds));
				InputStream is = entity.getContent();
				try {
					copy(0, is, output);
				} finally {
					output.close();
				}
			}

		}

		/**
		 * Builds and counts one request per unfinished slot; the trailing checkFinish completes
		 * the task at once when none remain.
		 */
		private ArrayList<HttpUriRequest> setupTaskFromIndex() {
			ArrayList<HttpUriRequest> list = new ArrayList<HttpUriRequest>(5);
			DownloadIndex.PdzDownloadIndex pdzDownloadIndex = (DownloadIndex.PdzDownloadIndex) indexInfo;
			for (int i = 0; i < pdzDownloadIndex.sizeofInfo; i++) {
				int startPosition = pdzDownloadIndex.infos[i].startPosition
						.get();
				int endPosition = pdzDownloadIndex.infos[i].endPosition;
				if (startPosition < endPosition) {
					HttpUriRequest request = makeRequest(startPosition,
							endPosition, i);
					list.add(request);
				}
			}
			checkFinish();
			return list;
		}

		private HttpUriRequest makeRequest(int startPosition, int endPosition,
				int index) {
			HttpUriRequest request = handleRequest(
					new HttpGet(uri), headers);
			request.setHeader(HTTP_RANGE, "bytes=" + startPosition + "-"
					+ endPosition);
			request.setHeader(HTTP_INDEX, String.valueOf(index));
			runThreadNum.incrementAndGet();
			return request;
		}

		/**
		 * Same locked double check as in PDZDownload, with an added check of the result file's
		 * size before completing.
		 */
		private void checkFinish() {
			if (runThreadNum.get() == 0 && !finished && !cancel
					&& !exceptionStop) {

				synchronized (this) {
					if (!finished) {
						// An empty dl.temp is reported through onException with null throwable and
						// null handler; finished stays false and the index is not shut down.
						if (opds.length() == 0) {
							listener.onException(book, null, null);
						} else {
							if (indexInfo != null)
								indexInfo.shutdown(true);

							// bookType 2 gives .pdf and any other value gives .epub.
							String ext = ".epub";
							if (book.bookType == 2) {
								ext = ".pdf";
							}
							File newPath = new File(opds.getParentFile(), book.ssid
									+ ext);
							DownloadingXmlParser downloadingXmlParser = DownloadingXmlParser
									.getInstance();
							// The parser is told the book is complete before the rename is tried.
							downloadingXmlParser.completeDownloadBook(book.ssid);
							if (!opds.renameTo(newPath)) {
								Log.e(TAG, "Can't move download file." + "(" + opds
										+ ")");
							}
							listener.onCompleted(book, newPath, this);
							finished = true;
						}
					}
				}
			}
		}

		/**
		 * Same loop as in PDZDownload: existCount is shared across ranges, and slot offsets
		 * advance only in range mode.
		 */
		private void copy(int index, InputStream input, DataOutput output)
				throws IOException {
			byte[] buffer = new byte[DEFAULT_BLOCK_SIZE];
			DownloadIndex.PdzDownloadIndex pdzIndex = (DownloadIndex.PdzDownloadIndex) indexInfo;
			for (int n = -1; (n = input.read(buffer)) != -1;) {
				if (cancel)
					throw new CancelException();
				if (exceptionStop)
					throw new UnexpectedStopException();
				output.write(buffer, 0, n);
				int byteslen = pdzIndex.existCount.addAndGet(n);
				listener.onProcess(book, byteslen, pdzIndex.totalCount, this);
				if (pdzIndex.isAcceptRange())
					pdzIndex.infos[index].startPosition.addAndGet(n);
			}

		}

		protected HttpUriRequest handleRequest(HttpUriRequest request,
				NameValuePair[] headers) {
			if (headers != null) {
				for (NameValuePair header : headers) {
					request.setHeader(header.getName(), header.getValue());
				}
				return request;
			}
			return request;
		}

		public void pause() {
			throw new UnsupportedOperationException();
		}

		public void resume() {
			throw new UnsupportedOperationException();
		}

		public void cancel() {
			this.cancel = true;
		}

		/**
		 * Same steps as the inherited loadCover, but cover is the URL itself, and empty or null
		 * skips the fetch.
		 */
		void loadCover(String cover, final HttpAsyncClient client, boolean force) {
			if (!StringUtil.isEmpty(cover)) {
				File bookFolder = Util.getBookDirectory(book);
				if (!bookFolder.exists())
					bookFolder.mkdirs();
				if (!force) {
					File newPath = new File(homeFolder, "Cover.jpg");
					if (newPath.exists())
						return;
				}
				fcover = new File(bookFolder, "Cover.temp");
				if (fcover.exists())
					fcover.delete();
				client.execute(new HttpGet(cover), book, new HttpAsyncClient.CompletedCallback() {
					@Override
					public void callback(HttpUriRequest request,
							HttpResponse response, Object attachment,
							IOException e) throws IOException {
						if (e != null) {
							Log.e(TAG, "Download cover error", e);
						} else {
							StatusLine statusLine = response.getStatusLine();
							int reponseCode = statusLine.getStatusCode();
							if (reponseCode == 200) {
								Header h = response.getFirstHeader(HTTP_SS_META);
								if (h != null) {
									int meta = StringUtil.parseInt(h.getValue());
									HttpMetaUtil util = HttpMetaUtil.create(meta);
									if (util.isNoCover()) {
										listener.onCoverLoadFinished(book, null);
										return;
									}
								}
								DataOutputStream output = new DataOutputStream(
										new FileOutputStream(fcover));
								HttpEntity entity = response.getEntity();
								InputStream input = entity.getContent();
								try {
									byte[] buffer = new byte[DEFAULT_BLOCK_SIZE];
									for (int n = -1; (n = input.read(buffer)) != -1;) {
										if (cancel)
											throw new CancelException();
										if (exceptionStop)
											throw new UnexpectedStopException();
										output.write(buffer, 0, n);
									}
								} finally {
									output.close();
								}
								File newPath = new File(fcover.getParentFile(),
										"Cover.jpg");
								if (newPath.exists())
									newPath.delete();
								if (!fcover.renameTo(newPath)) {
									Log.e(TAG, "Can't move cover file." + "("
											+ fcover + ")");
								}
								fcover = newPath;
								listener.onCoverLoadFinished(book, fcover);
							}
						}
					}
				});
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		clientProvider.bridge(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Forwards with no extra headers and no listener.
	 */
	@Override
	public DownloadHandler addDownloadTask(Book book, URI pdzUrl)
			throws IOException {
		return addDownloadTask(book, null, pdzUrl, null);
	}

	/**
	 * Destroys the shared client provider when the service goes away.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (clientProvider != null)
			clientProvider.destroy();
		Log.i(TAG, "BookDownloadManager is destory.");
	}

	@Override
	public DownloadHandler addDownloadTask(Book book, URI pdzUrl,
			PdzListener listener) throws IOException {
		return addDownloadTask(book, null, pdzUrl, listener);
	}

	/**
	 * Rejects a null book, ssid 0 or an empty protocol, and returns null when the book is already
	 * in dlBooks (matched by Book equality). The task is registered but not started; start() must
	 * be called on the returned handler.
	 */
	@Override
	public DownloadHandler addDownloadTask(Book book, NameValuePair[] headers,
			URI pdzUrl, PdzListener listener) throws IOException {
		if (book == null || book.ssid == 0 || StringUtil.isEmpty(book.bookProtocol))
			throw new IllegalArgumentException();
		PDZDownload pdz = null;

		if (isRunning(book))
			return null;

		checksClient();

		// 创建新的下载任务
		DownloadEventManager eventManager = new DownloadEventManager();
		if (listener != null)
			eventManager.addListener(listener);
		// The event manager, not the caller's listener, is what the task reports to, so map and
		// notification updates happen before caller listeners are called.
		pdz = new PDZDownload(book, pdzUrl, headers, eventManager);
		Log.d(TAG, "Get download url:" + pdzUrl);

		// 登记下载任务
		AHCache cache = new AHCache();
		cache.adapter = eventManager;
		cache.handler = pdz;
		// addTask also refreshes the ongoing notification, which may bind the service to itself.
		addTask(book, cache);
		// 开始前取消可能存在的通知
		notificationManager.cancel(book.ssid);
		return pdz;
	}

	/**
	 * 新建外部书籍的下载任务
	 */
	@Override
	public DownloadHandler addDownloadTask(Book book, NameValuePair[] headers,
			URI extUrl, PdzListener listener, boolean isExtBook)
			throws IOException {
		if (book == null || book.ssid == 0 || StringUtil.isEmpty(book.bookProtocol))
			throw new IllegalArgumentException();
		OPDSDownload opds = null;

		if (isRunning(book))
			return null;
		checksClient();

		// 创建新的下载任务
		DownloadEventManager eventManager = new DownloadEventManager();
		if (listener != null)
			eventManager.addListener(listener);
		// Same registration as the PDZ path, with an OPDSDownload as handler.
		opds = new OPDSDownload(book, extUrl, headers, eventManager);
		Log.d(TAG, "Get download url:" + extUrl);

		// 登记下载任务
		AHCache cache = new AHCache();
		cache.adapter = eventManager;
		cache.handler = opds;
		addTask(book, cache);
		// 开始前取消可能存在的通知
		notificationManager.cancel(book.ssid);
		return opds;
	}

	/**
	 * When the provider is not ready it waits up to 3000 ms through awaitForReady, then returns
	 * clientProvider as the client.
	 */
	private HttpAsyncClient checksClient() {
		if (!clientProvider.isReady() && clientProvider.awaitForReady(3000))
			throw new IllegalStateException("Can't connect HttpAsyncService!");
		return clientProvider;
	}

	private class BDMgrBinder extends Binder implements BookDownloadBridge {

		@Override
		public DownloadHandler addDownloadTask(Book book, URI pdzUrl)
				throws IOException {
			return BookDownloadManager.this.addDownloadTask(book, pdzUrl);
		}

		@Override
		public DownloadHandler addDownloadTask(Book book, URI pdzUrl,
				PdzListener listener) throws IOException {
			return BookDownloadManager.this.addDownloadTask(book, pdzUrl, listener);
		}

		@Override
		public DownloadHandler addDownloadTask(Book book, NameValuePair[] headers,
				URI pdzUrl, PdzListener listener)
				throws IOException {
			return BookDownloadManager.this.addDownloadTask(book, headers, pdzUrl, listener);
		}

		@Override
		public DownloadHandler addDownloadTask(Book book, NameValuePair[] headers,
				URI extUrl, PdzListener listener, boolean isExtBook)
				throws IOException {
			return BookDownloadManager.this.addDownloadTask(book, headers, extUrl, listener, isExtBook);
		}
	}

	/**
	 * The single listener given to each task: it updates dlBooks, notifications and the shelf DAO,
	 * then passes each event to the registered listeners, each wrapped in a PdzListenerProxy.
	 */
	private class DownloadEventManager extends
			AbstractListenerMgr<PdzListenerProxy> implements PdzListener,
			DownloadEventAdapter {

		@Override
		public void onStart(Book book, DownloadHandler handler) {
			fireEvent(PdzListenerProxy.EVENT_TYPE_START, book, handler);
		}

		@Override
		public void onProcess(Book book, int exsitBytes, int totalBytes,
				DownloadHandler handler) {
			fireEvent(PdzListenerProxy.EVENT_TYPE_PROCESS, book, exsitBytes, totalBytes,
					handler);
		}

		@Override
		public void onPageProcess(Book book, int exsitPages, int totalPages,
				DownloadHandler handler) {
			fireEvent(PdzListenerProxy.EVENT_TYPE_PAGE_PROCESS, book, exsitPages,
					totalPages, handler);
		}

		/**
		 * Order: remove the task, which refreshes the ongoing notification, post the completion
		 * notification, mark the book completed in bookDao, then tell the listeners.
		 */
		@Override
		public void onCompleted(Book book, File pdz, DownloadHandler handler) {
			removeTask(book);
			sendFinishedNotification(book, false);
			bookDao.updateCompletedFlag(book.ssid);
			fireEvent(PdzListenerProxy.EVENT_TYPE_COMPLETED, book, pdz, handler);
		}

		@Override
		public void onCancel(Book book, DownloadHandler handler) {
			Log.d(TAG, "A book download is canceled (book._id=" + book.ssid + ")");
			removeTask(book);
			fireEvent(PdzListenerProxy.EVENT_TYPE_CANCEL, book, handler);
		}

		/**
		 * When book.completed is 2 the ongoing notification is refreshed; otherwise the task is
		 * dropped from the map with the notification left unchanged until removeTaskNotify or
		 * another refresh.
		 */
		@Override
		public void onException(Book book, Throwable e, DownloadHandler handler) {
			if (book.completed == 2)
				removeTask(book);
			else
				removeTaskNotNotify(book);
			fireEvent(PdzListenerProxy.EVENT_TYPE_EXCEPTION, book, e, handler);
		}

		@Override
		public void onCoverLoadFinished(Book book, File cover) {
			fireEvent(PdzListenerProxy.EVENT_TYPE_COVER_LOAD_FINISHED, book, cover);
		}

		/**
		 * Listeners are stored as proxies, so removeListener depends on PdzListenerProxy.equals
		 * comparing the wrapped listeners.
		 */
		@Override
		public void addListener(PdzListener l) {
			super.addListener(new PdzListenerProxy(l));
		}

		@Override
		public void removeListener(PdzListener l) {
			super.removeListener(new PdzListenerProxy(l));
		}

	}

	/**
	 * Turns a fireEvent call, made of a type code and params, back into the matching PdzListener
	 * method; param order must match the fireEvent calls in DownloadEventManager.
	 */
	private class PdzListenerProxy extends EventListener {

		private static final int EVENT_TYPE_COVER_LOAD_FINISHED = 2;

		private static final int EVENT_TYPE_START = 1;
		private static final int EVENT_TYPE_PROCESS = 3;
		private static final int EVENT_TYPE_PAGE_PROCESS = 4;
		private static final int EVENT_TYPE_CANCEL = 5;

		private static final int EVENT_TYPE_COMPLETED = 6;
		private static final int EVENT_TYPE_EXCEPTION = 7;

		private PdzListener listener;

		PdzListenerProxy(PdzListener l) {
			if (l == null) {
				throw new IllegalStateException("PdzListener is null");
			}
			this.listener = l;
		}

		@Override
		protected void dispatchEvent(int type, Object... params) {
			switch (type) {
				case EVENT_TYPE_START:
					listener.onStart((Book) params[0], (DownloadHandler) params[1]);
					break;
				case EVENT_TYPE_COVER_LOAD_FINISHED:
					listener.onCoverLoadFinished((Book) params[0], (File) params[1]);
					break;
				// The ints were boxed by the varargs fireEvent call and are unboxed here.
				case EVENT_TYPE_PROCESS:
					listener.onProcess((Book) params[0],
							(Integer) params[1], (Integer) params[2],
							(DownloadHandler) params[3]);
					break;
				case EVENT_TYPE_PAGE_PROCESS:
					listener.onPageProcess((Book) params[0],
							(Integer) params[1], (Integer) params[2],
							(DownloadHandler) params[3]);
					break;
				case EVENT_TYPE_CANCEL:
					listener.onCancel((Book) params[0], (DownloadHandler) params[1]);
					break;
				case EVENT_TYPE_COMPLETED:
					listener.onCompleted((Book) params[0], (File) params[1],
							(DownloadHandler) params[2]);
					break;
				case EVENT_TYPE_EXCEPTION:
					listener.onException((Book) params[0], (Throwable) params[1],
							(DownloadHandler) params[2]);
					break;
				default:
					break;
			}

		}

		/**
		 * Two proxies are equal when they wrap the same listener or equal ones; the argument is
		 * cast without a type check.
		 */
		public boolean equals(Object o) {
			PdzListener l = ((PdzListenerProxy) o).listener;
			return l == listener || listener.equals(l);
		}

		/**
		 * Hash of the wrapped listener, consistent with equals.
		 */
		public int hashCode() {
			return listener.hashCode();
		}
	}

	public static interface PdzListener {
		/** 开始下载事件 book 正在下载的电子书 handler 下载控制句柄 */
		void onStart(Book book, DownloadHandler handler);

		/** 更新下载进度事件 book 正在下载的电子书 exsitBytes 已经下载的文件长度 totalBytes 文件总长度 handler 下载控制句柄 */
		void onProcess(Book book, int exsitBytes, int totalBytes,
				DownloadHandler handler);
		
		/**
		 * Page-count counterpart of onProcess, forwarded by DownloadEventManager as
		 * EVENT_TYPE_PAGE_PROCESS.
		 */
		void onPageProcess(Book book, int exsitPages, int totalPages,
				DownloadHandler handler);

		/** 下载被取消事件 book 正在下载的电子书 handler 下载控制句柄 */
		void onCancel(Book book, DownloadHandler handler);

		/**
		 * 下载完成事件 book 正在下载的电子书 pdz 电子书的本地路径 handler 下载控制句柄
		 */
		void onCompleted(Book book, File pdz, DownloadHandler handler);

		/**
		 * 下载中途出错 book 正在下载的电子书 e 异常
		 */
		void onException(Book book, Throwable e, DownloadHandler handler);

		/**
		 * 加载封面成功，或者没有封面
		 * 
		 * @param book
		 *            被下载的书籍
		 * @param cover
		 *            如果为null则说明该书没有封面，否则得到的是封面图片保存的文件对象
		 */
		void onCoverLoadFinished(Book book, File cover);
	}

	/**
	 * No-op implementation, so a listener can override only the events it needs.
	 */
	public static class PdzListenerAdapter implements PdzListener {

		@Override
		public void onStart(Book book, DownloadHandler handler) {
		}

		@Override
		public void onProcess(Book book, int exsitBytes, int totalBytes,
				DownloadHandler handler) {
		}

		@Override
		public void onPageProcess(Book book, int exsitPages, int totalPages,
				DownloadHandler handler) {
		}

		@Override
		public void onCancel(Book book, DownloadHandler handler) {
		}

		@Override
		public void onCompleted(Book book, File pdz, DownloadHandler handler) {
		}

		@Override
		public void onException(Book book, Throwable e, DownloadHandler handler) {
		}

		@Override
		public void onCoverLoadFinished(Book book, File cover) {
		}
	}

	/**
	 * Uses Book's equals and hashCode, so two Book objects that compare equal count as the same
	 * task.
	 */
	public static boolean isRunning(Book book) {
		synchronized (dlBooks) {
			return dlBooks.containsKey(book);
		}
	}

	/**
	 * put replaces any earlier entry for an equal book; the notification is refreshed while
	 * dlBooks is still locked.
	 */
	private void addTask(Book book, AHCache cache) {
		synchronized (dlBooks) {
			dlBooks.put(book, cache);
			Log.d(TAG, "Add a book to download" + "(book._id=" + book.ssid
					+ ")");
			sendNotification();
		}
	}

	private void removeTask(Book book) {
		synchronized (dlBooks) {
			dlBooks.remove(book);
			sendNotification();
		}
	}
	
	private void removeTaskNotNotify(Book book) {
		synchronized (dlBooks) {
			dlBooks.remove(book);
		}
	}

	/**
	 * Refreshes the ongoing notification from the current map; used after removeTaskNotNotify
	 * skipped that step.
	 */
	public void removeTaskNotify() {
		synchronized (dlBooks) {
			sendNotification();
		}
	}

	/**
	 * Returns null once the task has been removed on completion, cancel or error.
	 */
	public static DownloadEventAdapter getEventAdapter(Book book) {
		AHCache cache = dlBooks.get(book);
		return cache != null ? cache.adapter : null;
	}

	public static DownloadHandler getDownloadHandler(Book book) {
		AHCache cache = dlBooks.get(book);
		return cache != null ? cache.handler : null;
	}

	/**
	 * 封装一个Intent，交给宿主Activity转发
	 */
	private static Intent wrapIntent(Context context, int itemId, Intent data,
			boolean disableAnim) {
		Intent intent = new Intent();
		// The host activity is reached through the action alone; these extras tell it which item
		// to open and whether to animate.
		intent.putExtra("activity", itemId);
		if (data != null)
			intent.putExtra("activity_data", data);
		intent.putExtra("disable_anim", disableAnim);
		intent.setAction(ConstantModule.HostActivityAction);
		return intent;
	}

	/**
	 * Synchronized on the service. With k tasks above zero it binds to itself and runs in the
	 * foreground with an ongoing notification; the number badge is shown only from 2 tasks up, so
	 * k=1 gives 0 and k=3 gives 3. At zero it leaves the foreground, removes the notification and
	 * unbinds.
	 */
	private synchronized void sendNotification() {
		int k = dlBooks.size();
		if (k > 0) {
			onForeground();
			Notification notification = new Notification(
					R.drawable.book_dl_notify, null, 0);

			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			String contentTitle = context.getString(R.string.dl_notify_title);
			String contentText = StringUtil.format(
					context.getString(R.string.dl_notify_msg), k);
			Intent intent = wrapIntent(this, ITEM_BOOKSHELF, null, false);
			notification.number = k < 2 ? 0 : k;
			// Request code 0 with FLAG_UPDATE_CURRENT means a PendingIntent matching this intent,
			// with extras ignored in matching, takes these extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
			startForeground(BOOK_DOWNLOAD_NOTIFY_FLAG, notification);
		} else {
			stopForeground(true);
			onBackground();
		}
	}

	/**
	 * Auto-cancelling notification under the book's ssid: the error branch opens the bookshelf
	 * with when set to 0; the success branch resets book.fromType to 0 and opens the book through
	 * Util.getOpenIntent.
	 */
	private void sendFinishedNotification(Book book, boolean error) {
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		String contentTitle = context.getString(R.string.dl_notify_title);
		Intent intent = new Intent();
		String contentText;
		if (error) {
			notification.icon = R.drawable.book_dl_error;
			notification.when = 0;
			contentText = StringUtil.format(
					context.getString(R.string.dl_notify_error), book.title);
			intent = wrapIntent(this, ITEM_BOOKSHELF, null, false);
		} else {
			notification.icon = R.drawable.book_dl_complete;
			contentText = StringUtil.format(
					context.getString(R.string.dl_notify_complete), book.title);
			book.fromType = 0;
			intent = Util.getOpenIntent(context, book);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		notificationManager.notify(book.ssid, notification);
	}

	/**
	 * bound turns true only later, in onServiceConnected, so calls made before the connection
	 * arrives bind again.
	 */
	private void onForeground() {
		if (!bound) {
			Intent intent = new Intent();
			intent.setAction(ACTION);
			intent.setPackage(context.getPackageName());
			context.bindService(intent, selfDummyConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * bound is cleared right away rather than waiting for a disconnect callback.
	 */
	private void onBackground() {
		if (bound) {
			context.unbindService(selfDummyConnection);
			bound = false;
		}
	}

	/**
	 * Reads dl.index under ConstantModule.homeFolder with open=false, so the file is already
	 * closed; release(false) closes it again without deleting, and the returned object serves as a
	 * snapshot of progress.
	 */
	public static IndexInfo getIndexInfo(int ssid) {
		DownloadIndex index = DownloadIndex.getIndex(
				ConstantModule.homeFolder, ssid, false);
		if (index != null) {
			try {
				index.release(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return index;
	}

	/**
	 * Deletes the given temp file, then closes the index and deletes dl.index; both failures are
	 * only logged.
	 */
	public void deleteCacheFile(File dltmp, DownloadIndex indexInfo) {
		if (dltmp.delete()) {
			Log.i(TAG, "dltmp is deleted");
		} else {
			Log.i(TAG, "dltmp is not deleted");
		}

		try {
			indexInfo.release(true);
		} catch (IOException e) {
			Log.i(TAG, e.getMessage());
		}
	}

}
