/*
 * Lets the user browse the folders of the storage devices that DeviceManager lists, open the book
 * files found there, and import every book under the current folder into the shelf database.
 * Listing, name search and import run on worker threads and post Messages to PGHandler instead of
 * touching views. The handler then adds rows to m_fileList, toggles the spinner, advances the
 * import dialog and rebuilds the device list on the main thread. After every reset, row 0 of
 * m_fileList is the parent-folder entry, so sorting and clicks treat it apart. A poller thread
 * checks USB mounts every five seconds until onDestroy stops it.
 */
package com.zenrolio.bookshelf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.zenrolio.R;
import com.zenrolio.bookshelf.util.BitmapUtil;
import com.zenrolio.bookshelf.util.IniReader;
import com.zenrolio.bookshelf.util.Md5Util;
import com.zenrolio.bookshelf.util.UtilBookshelf;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

public class OpenExternalBookActivity extends AbsSearchActivity {

	/**
	 * Type code that makes a row click do nothing. The codes BookFilter assigns are 0 PDZ, 1 EPUB,
	 * 2 PDF, 3 PDG folder and 5 PDZX.
	 */
	public static final int FT_OTHER = 4;

	private static final String TAG = "System.out";
	/**
	 * openBook looks here for a cached folder named by the MD5 of a book's path, and moves it into
	 * the book's own directory.
	 */
	private static final File homeFolder = new File(Environment.getExternalStorageDirectory(), "elnoren/iLibrary");

	// UI controls
	private TextView m_tvOpenPath;
	private Button m_btnSort;
	private Button m_btnImport;
	private Button m_btnReturn;
	private ListView m_lvChildFiles;
	private ProgressBar m_pbWite;
	private ListView m_lvDevices;

	// import dialog
	private Dialog m_dlgImport;
	private Button m_btnCancelmport;
	private ProgressBar m_pbImport;
	private TextView m_tvImportPercent;

	// progress dialog
	private Dialog m_pgdlg;

	// sort popup window
	private PopupWindow mSortPopupWindow;
	private View sortPopupView;
	private Button btnNameSort;
	private Button btnTypeSort;
	private Button btnTimeSort;

	// control variables
	private Context m_context;
	/**
	 * Absolute path of the folder being shown. setParentPath stores "/" for m_parentPath when a
	 * path has no parent.
	 */
	private String m_curOpenPath = "/";
	private String m_parentPath = "/"; // 父目录
	private Thread m_importThread;
	private Handler m_pgHandler;
	private PdzReader pdzReader = null;
	/**
	 * Set when the import dialog is cancelled. Listing, search and import loops stop at their next
	 * entry while it is true. toDir, toParentDir and the start of each listing or search thread
	 * set it back to false.
	 */
	private boolean m_isCanceled = false;

	/**
	 * Written by the poller thread. lastUsbStatus starts false, so a USB disk already mounted at
	 * start posts USB_MOUNTED on the first pass.
	 */
	private boolean isUsbScannerRunning = true; // USB扫描是否运行
	private boolean isUsbMounted = false; // USB是否挂载
	private boolean lastUsbStatus = false; // 保存上一次USB状态(为实现状态变化时才刷新页面)

	/**
	 * After any sort, at most one of these direction flags is true. isNameUpSort starts true to
	 * match the name-ascending comparator chosen in onCreate, so the first tap on name sort
	 * switches to descending.
	 */
	private boolean isNameUpSort = true; // 升序排列
	private boolean isTimeUpSort = false;
	private boolean isTypeUpSort = false;

	@Inject
	private IShelfDao shelfDao;

	/**
	 * Rows shown in the file list. Each map holds "file" and, for books only, an Integer
	 * "bookType". Folder rows and the parent row have no "bookType". Every write to this list in
	 * the code runs on the main thread.
	 */
	private ArrayList<Map<String, Object>> m_fileList;

	/**
	 * Device rows with "path" and "dev" keys, refilled in place by DeviceManager.putDevList and
	 * shared with m_devAdapter.
	 */
	private ArrayList<Map<String, Object>> m_devList;
	private DeviceManager mDeviceManager;

	// Adapter Instance
	private FileAdapter m_fileAdapter;
	private DeviceAdapter m_devAdapter;

	private FileComparatorFactory mFileCmpFactory; // 文件排序工厂
	/**
	 * Current file order. It is applied when a folder is listed or searched, and reapplied to the
	 * shown rows by sortFileList.
	 */
	private Comparator<File> mFileComparator; // 文件排序器

	@Inject
	private IBookDao bookDao;

	/**
	 * Passed to every PdzReader before its certificate check.
	 */
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_external_book);
		m_context = this;
		injectViews();
		m_pgHandler = new PGHandler();

		mFileCmpFactory = new FileComparatorFactory();
		mFileComparator = mFileCmpFactory.getNameUpComparator();

		m_fileList = new ArrayList<Map<String, Object>>();

		m_devList = new ArrayList<Map<String, Object>>();
		mDeviceManager = new DeviceManager(m_context);
		mDeviceManager.putDevList(m_devList);
		m_devAdapter = new DeviceAdapter(m_context, m_devList);
		m_lvDevices.setAdapter(m_devAdapter);
		m_lvDevices.setOnItemClickListener(new DevListItemListener());
		m_lvDevices.setOnItemLongClickListener(new DevListLongPressListener());
		// Opens device index 1 at start. This needs putDevList to have supplied at least two
		// entries, or get(1) throws.
		m_devAdapter.setmSelected(1);
		String devPath = (String)m_devList.get(1).get("path");
		m_curOpenPath = devPath;

		// m_camePath marks the top folder of the current device. toParentDir asks for a second tap
		// there before finishing.
		m_camePath = m_curOpenPath;
		// init list files
		File root = new File(devPath);
		// The parent row is added before the adapter is attached and the listing starts, so it
		// stays at position 0.
		setParentPath(root.getParent()); // 设置父目录
		addParent(); // 添加上级目录

		m_fileAdapter = new FileAdapter(m_context, m_fileList);
		m_lvChildFiles.setAdapter(m_fileAdapter);
		// Listing is asynchronous. Rows arrive one by one through PGHandler after this returns.
		listChildFiles(root, null, false);
		m_tvOpenPath.setText(m_curOpenPath);
		m_lvChildFiles.setOnItemClickListener(new FileListItemClickListener());

		m_btnReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		m_btnImport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_dlgImport = null;
				// The confirm button clears any earlier cancel before createProgressDialog starts
				// the import thread. The negative button only closes the dialog.
				m_dlgImport = new AlertDialog.Builder(m_context)
						.setTitle(R.string.import_alert_dlg_title)
						.setMessage(R.string.import_alert_dlg_msg)
						.setPositiveButton(R.string.import_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								m_dlgImport.dismiss();
								m_isCanceled = false;
								createProgressDialog();
							}
						})
						.setNegativeButton(R.string.import_cancle, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				m_dlgImport.show();
			}

		});

		m_btnSort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createSortPopup();
			}

		});
		
		
		// Polls the mounts through DeviceManager and posts a message only when the mounted state
		// changes. For example, false then true posts USB_MOUNTED once, and later passes that stay
		// true post nothing.
		new Thread() {
			public void run() {
				while (isUsbScannerRunning) {
					isUsbMounted = mDeviceManager.readMountsFile();
					if (isUsbMounted != lastUsbStatus) {
						int what = isUsbMounted ? PGHandler.USB_MOUNTED : PGHandler.USB_UMOUNTED;
						m_pgHandler.sendEmptyMessage(what);;
					}
					lastUsbStatus = isUsbMounted;
					try {
						// The loop checks isUsbScannerRunning only between sleeps, so the thread
						// can outlive the activity by up to five seconds.
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();;

	}

	@Override
	protected void onDestroy() {
		isUsbScannerRunning = false; // 关闭线程
		super.onDestroy();
	}

	/**
	 * Choosing a device opens its root, and makes that root the new top folder for the Back-twice
	 * rule in toParentDir.
	 */
	class DevListItemListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String devPath = (String)m_devList.get(position).get("path");
			m_camePath = devPath;
			m_devAdapter.setmSelected(position);
			File devF = new File(devPath);
			toDir(devF);
			m_devAdapter.notifyDataSetChanged();
		}
	}

	class DevListLongPressListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			String dev = (String)m_devList.get(position).get("dev");
			// Only devices whose "dev" text contains "USB" offer to unmount. Returning true
			// consumes every long press, so no item click follows it.
			if((dev.indexOf("USB") > -1) ){
				new AlertDialog.Builder(m_context)
				.setTitle(R.string.import_umount_dlg_title)
				.setMessage(R.string.import_umount_dlg_msg)
				.setPositiveButton(R.string.import_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						umountUsb();
					}
				})
				.setNegativeButton(R.string.import_cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
			}
			return true;
		}

	}

	/**
	 * The popup view and its three buttons are inflated once and cached. A new PopupWindow and new
	 * listeners are made on each call. Each choice sorts, then dismisses the window.
	 */
	private void createSortPopup() {
		if (sortPopupView == null) {
			sortPopupView = LayoutInflater.from(m_context).inflate(R.layout.sort_popup, null);
		}

		if (btnTimeSort == null) {
			btnTimeSort = (Button)sortPopupView.findViewById(R.id.btn_time_sort);
		}
		if (btnNameSort == null) {
			btnNameSort = (Button)sortPopupView.findViewById(R.id.btn_name_sort);
		}
		if (btnTypeSort == null) {
			btnTypeSort = (Button)sortPopupView.findViewById(R.id.btn_type_sort);
		}

		btnTimeSort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTimeSort();
				if (mSortPopupWindow != null) {
					mSortPopupWindow.dismiss();
				}
			}
		});
		btnNameSort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onNameSort();
				if (mSortPopupWindow != null) {
					mSortPopupWindow.dismiss();
				}
			}
		});
		btnTypeSort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTypeSort();
				if (mSortPopupWindow != null) {
					mSortPopupWindow.dismiss();
				}
			}
		});

		mSortPopupWindow = new PopupWindow(sortPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(686869);
		mSortPopupWindow.setBackgroundDrawable(dw);
		mSortPopupWindow.setFocusable(true);
		mSortPopupWindow.showAsDropDown(m_btnSort, -25, -160);

	}

	/**
	 * Flips the name order on each tap: the first tap (flag true) picks name-descending and clears
	 * the flag, and the next picks ascending. The other two flags are cleared, so moving to time
	 * or type sort always starts ascending. clearBtnBg runs first so only the chosen button shows
	 * a direction.
	 */
	private void onNameSort() {
		clearBtnBg();
		if (isNameUpSort) {
			mFileComparator = mFileCmpFactory.getNameDownComparator();
			btnNameSort.setBackgroundResource(R.drawable.btn_down_selector);
		} else {
			mFileComparator = mFileCmpFactory.getNameUpComparator();
			btnNameSort.setBackgroundResource(R.drawable.btn_up_selector);
		}
		isTimeUpSort = false;
		isTypeUpSort = false;
		isNameUpSort = !isNameUpSort;
		sortFileList(m_fileList, mFileComparator);
	}

	/**
	 * Same toggle as onNameSort for modification time. It starts ascending because isTimeUpSort
	 * starts false.
	 */
	private void onTimeSort() {
		clearBtnBg();
		if (isTimeUpSort) {
			mFileComparator = mFileCmpFactory.getTimeDownComparator();
			btnTimeSort.setBackgroundResource(R.drawable.btn_down_selector);
		} else {
			mFileComparator = mFileCmpFactory.getTimeUpComparator();
			btnTimeSort.setBackgroundResource(R.drawable.btn_up_selector);
		}
		isNameUpSort = false;
		isTypeUpSort = false;
		isTimeUpSort = !isTimeUpSort;
		sortFileList(m_fileList, mFileComparator);

	}

	/**
	 * Same toggle as onNameSort for file type.
	 */
	public void onTypeSort() {
		clearBtnBg();
		if (isTypeUpSort) {
			mFileComparator = mFileCmpFactory.getTypeDownComparator();
			btnTypeSort.setBackgroundResource(R.drawable.btn_down_selector);
		} else {
			mFileComparator = mFileCmpFactory.getTypeUpComparator();
			btnTypeSort.setBackgroundResource(R.drawable.btn_up_selector);
		}
		isNameUpSort = false;
		isTimeUpSort = false;
		isTypeUpSort = !isTypeUpSort;
		sortFileList(m_fileList, mFileComparator);
	}

	/**
	 * 清除排序按钮背景
	 */
	public void clearBtnBg() {
		btnTimeSort.setBackgroundResource(R.drawable.btn_top_shape);
		btnTypeSort.setBackgroundResource(R.drawable.btn_bottom_shape);
		btnNameSort.setBackgroundResource(R.drawable.btn_middle_shape);
	}

	/**
	 * Rebuilds the current folder's rows from scratch through toDir.
	 */
	public void reload() {
		toDir(new File(m_curOpenPath));
	}

	private void setParentPath(String parentPath) {
		// 更改上级目录
		if (parentPath == null) {
			m_parentPath = "/";
		} else {
			m_parentPath = parentPath;
		}
		Log.v("zyl", "--------" + m_parentPath);
	}

	/**
	 * The parent row carries only "file". The click listener handles position 0 before it checks
	 * "bookType".
	 */
	private void addParent() {
		Log.v("zyl", "------addParent--");
		Map<String, Object> item = new HashMap<String, Object>();
		File parentDir = new File(m_parentPath);
		item.put("file", parentDir);
		m_fileList.add(item);

	}

	/**
	 * Collects every book under the current folder before it posts IMPORT_BEGIN, so the dialog's
	 * maximum equals the book count. importBooks2Shelf then posts one IMPORT_GOON per book. With
	 * no books found, no IMPORT_GOON follows, and the dialog stays up until the user cancels it.
	 */
	class ImportBookThread extends Thread {

		@Override
		public void run() {
			List<Map<String, Object>> importBookList = getAllBookInFolder(new File(m_curOpenPath));
			int listLen = importBookList.size();
			Message msg = new Message();
			msg.what = PGHandler.IMPORT_BEGIN;
			msg.arg1 = listLen;
			m_pgHandler.sendMessage(msg);
			importBooks2Shelf(importBookList, m_pgHandler);
		}
	}

	/**
	 * Position 0 goes to the parent. A row without "bookType" is a plain folder and is opened. Any
	 * other row is a book: it is recorded through openBook and handed to the reader intent.
	 */
	class FileListItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// 点击上级目录
			if (position == 0) {
				toParentDir();
			} else if (m_fileList.get(position).get("bookType") == null) {
				File dir = (File)m_fileList.get(position).get("file");
				toDir(dir);
			} else { // 打开图书
				File bookFile = (File)m_fileList.get(position).get("file");
				int bookType = (Integer)m_fileList.get(position).get("bookType");

				if (bookType == OpenExternalBookActivity.FT_OTHER) {
					return;
				}
				Book book = openBook(bookFile, bookType);
				if (book != null) {
					// go to read
					Intent intent = UtilBookshelf.getOpenIntent(bookFile.getParentFile().getParentFile(), m_context, book);
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * fileList item select listener, when item is clicked, select
	 */
	class FileListItemSelectListener implements OnItemClickListener {

		/**
		 * Has no position-0 case: the parent row has no "bookType", so it is opened as a folder.
		 * Book rows toggle their checkbox, and the state is stored in isSelectedMap under the
		 * file's absolute path.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (m_fileList.get(position).get("bookType") == null) {
				File dir = (File)m_fileList.get(position).get("file");
				toDir(dir);
			} else {
				File file = (File)m_fileList.get(position).get("file");
				FileAdapter.ListItemView listItemView = (FileAdapter.ListItemView)view.getTag();
				listItemView.cbSelector.toggle();
				m_fileAdapter.isSelectedMap.put(file.getAbsolutePath(), listItemView.cbSelector.isChecked());
			}
		}
	}

	/**
	 * Lists one folder, or a whole tree when isDFS is true, into fileList, or as rows through the
	 * handler when fileList is null. The spinner is shown for the whole run.
	 */
	class ListFileThread extends Thread {
		List<Map<String, Object>> fileList;
		File dir;
		boolean isDFS;

		public ListFileThread(List<Map<String, Object>> fileList, File dir, boolean isDFS) {
			super();
			this.fileList = fileList;
			this.dir = dir;
			this.isDFS = isDFS;
		}

		@Override
		public void run() {
			showWiteProgressBar(true);
			// If a cancel is pending, waits 500 ms before it clears the flag, so a loop still
			// running elsewhere has that time to see it and stop.
			if (m_isCanceled) {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_isCanceled = false;
			}
			// The five-argument listChildFiles is synchronized on the activity, so listings,
			// searches and the import's scan run one at a time, and a new one waits for the
			// current one.
			listChildFiles(dir, fileList, new BookFilter(), mFileComparator, isDFS);
			showWiteProgressBar(false);
		}

	}

	@Override
	protected void injectViews() {
		super.injectViews();
		m_tvOpenPath = UtilBookshelf.v(this, R.id.tv_open_path);
		m_lvChildFiles = UtilBookshelf.v(this, R.id.lv_open_external_book_list);
		m_lvDevices = UtilBookshelf.v(this, R.id.lv_open_mntdev);
		m_btnReturn = UtilBookshelf.v(this, R.id.btn_open_return);
		m_pbWite = UtilBookshelf.v(this, R.id.pb_open_wite);
		m_btnImport = UtilBookshelf.v(this, R.id.btn_open_import);
		m_btnSort = UtilBookshelf.v(this, R.id.btn_open_sort);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	private void updateViews() {
		m_fileAdapter.notifyDataSetChanged();
		m_tvOpenPath.setText(m_curOpenPath);
	}

	private boolean isOnlineCache(String filePath) {
		// Matches the text anywhere in the absolute path, so every file below a folder with that
		// name is skipped too.
		return filePath.indexOf("online_cache") > -1;
	}

	/**
	 * Asynchronous form: starts a ListFileThread with the comparator in effect at that moment.
	 */
	private void listChildFiles(File dir, List<Map<String, Object>> fileList, boolean isDFS) {
		beginListFileThread(dir, fileList, isDFS);
	}

	/**
	 * Sorts the entries, skips hidden and online_cache entries, and classifies each one through
	 * BookFilter. For example, a folder holding "a.pdf", "notes.txt" and "Sub" yields a.pdf with
	 * bookType 2 and Sub as a folder row. notes.txt is dropped because the filter returns null and
	 * it is not a folder.
	 */
	private synchronized void listChildFiles(File dir, List<Map<String, Object>> fileList, BookFilter filter, Comparator<File> comparator,
			boolean isDFS) {

		File[] files = dir.listFiles();
		if (files != null) {
			if (comparator != null) { // 是否排序
				// Sorting before the loop makes the rows arrive in comparator order. The import
				// passes a null comparator and keeps listFiles order.
				Arrays.sort(files, 0, files.length, comparator);
			}
			for (final File tempFile : files) {
				if (m_isCanceled) {
					break;
				}
				if (isOnlineCache(tempFile.getAbsolutePath())) {
					continue;
				}
				if (tempFile.isHidden()) {
					continue;
				}

				Map<String, Object> item = filter.accept(tempFile);
				if (item != null) {
					// A non-null fileList (the import's) collects the books on the calling thread;
					// the browse path passes null, and the handler adds its items to m_fileList.
					if (fileList != null) {
						fileList.add(item);
					} else {
						addFileListItem(item);
					}
				}
				if (tempFile.isDirectory()) {
					// Depth-first mode also walks into PDG book folders, which were already
					// collected as items above.
					if (isDFS) {
						// 递归所有
						listChildFiles(tempFile, fileList, filter, comparator, true);
					} else if (item == null) {
						Map<String, Object> folderItem = new HashMap<String, Object>();
						folderItem.put("file", tempFile);
						addFileListItem(folderItem);
						if (fileList != null) {
							fileList.add(folderItem);
						}
					}
				}
			}
		}
	}

	/**
	 * Matches fileName as a case-sensitive substring of each entry's name, and posts only entries
	 * that are books. It recurses only into folders that are not books, so the files inside a PDG
	 * folder are never searched. An empty keyword matches every book, since indexOf("") returns 0.
	 */
	private synchronized void findBookByName(File dir, List<Map<String, Object>> fileList, BookFilter filter,
			Comparator<File> comparator, String fileName) {
		File[] files = dir.listFiles();
		if (files != null) {
			if (comparator != null) { // 是否排序
				Arrays.sort(files, 0, files.length, comparator);
			}
			for (final File tempFile : files) {
				if (m_isCanceled) {
					break;
				}
				if (isOnlineCache(tempFile.getAbsolutePath())) {
					continue;
				}
				if (tempFile.isHidden()) {
					continue;
				}

				String tempFileName = tempFile.getName();

				Map<String, Object> item = filter.accept(tempFile);

				if (tempFileName.indexOf(fileName) > -1) {
					if (item != null) {
						addFileListItem(item);
						if (fileList != null) {
							fileList.add(item);
						}
					}
				}

				if (tempFile.isDirectory()) {
					if (item == null) {
						findBookByName(tempFile, fileList, filter, comparator, fileName);
					}
				}
			}
		}
	}

	/**
	 * Re-sorts the rows on screen in place below row 0, the parent entry.
	 */
	private void sortFileList(List<Map<String, Object>> fileList, Comparator<File> comparator) {
		// Needs at least the parent row, since subList(1, size) throws on an empty list. The
		// wrapper compares rows by their "file" values.
		Collections.sort(fileList.subList(1, fileList.size()), new FileListComparator(comparator));
		m_fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapts a File comparator to the row maps by comparing each map's "file" entry.
	 */
	private class FileListComparator implements Comparator<Object> {

		private Comparator<File> mFileComparator;

		public FileListComparator(Comparator<File> mFileComparator) {
			super();
			this.mFileComparator = mFileComparator;
		}

		@Override
		public int compare(Object object1, Object object2) {
			Map<String, Object> m1 = (Map<String, Object>)object1;
			Map<String, Object> m2 = (Map<String, Object>)object2;
			File f1 = (File)m1.get("file");
			File f2 = (File)m2.get("file");
			return mFileComparator.compare(f1, f2);
		}

	}

	/**
	 * 在文件列表中添加一项
	 * 
	 * @param item
	 */
	private void addFileListItem(Map<String, Object> item) {
		// Posting to the handler keeps every change to m_fileList on the main thread, even when a
		// worker thread finds the item.
		Message msg = m_pgHandler.obtainMessage();
		msg.what = PGHandler.UPDATE_FILE_LIST;// 添加item
		msg.obj = item;
		msg.sendToTarget();
	}

	private void showWiteProgressBar(boolean isshow) {
		Message msg = m_pgHandler.obtainMessage();
		if (isshow) {
			msg.what = PGHandler.SHOW_PROGRESSBAR;
		} else {
			msg.what = PGHandler.UNSHOW_PROGRESSBAR;
		}
		msg.sendToTarget();
	}

	/**
	 * Replaces pdzReader on each call. Returns null when the certificate check fails or no
	 * metadata comes back. Otherwise the Book is marked as type 0 with its absolute path.
	 */
	private Book getPdzBookInfo(File bookFile) {
		// 取信息
		pdzReader = new PdzReader();
		pdzReader.setUniqueId(uniqueId); // 设置unique_id
		Book bookInfo = null;
		if (pdzReader.checkBookCert(bookFile.getAbsolutePath())) {
			bookInfo = pdzReader.getMetaData();
		}
		if (bookInfo != null) {
			bookInfo.setBookType(0);
			bookInfo.setBookPath(bookFile.getAbsolutePath());
			bookInfo.setCompleted(1);
		}
		return bookInfo;
	}

	/**
	 * Returns null when the file cannot be opened or epublib throws IOException while reading. The
	 * stream is closed in either case once it has been opened.
	 */
	private nl.siegmann.epublib.domain.Book openEpubBook(File bookFile) {
		InputStream epubInputStream = null;
		try {
			epubInputStream = new FileInputStream(bookFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		nl.siegmann.epublib.domain.Book epubBook = null;
		try {
			try {
				epubBook = new EpubReader().readEpub(epubInputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				epubInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return epubBook;
	}

	/**
	 * Takes the id from the name before ".epub": "12345.epub" gives 12345, while "My Book.epub"
	 * fails to parse and falls back to the absolute hash of the path. The name must contain
	 * ".epub", which BookFilter guarantees, or substring throws.
	 */
	private Book getEpubBookInfo(nl.siegmann.epublib.domain.Book epubBook, File epubFile) {
		Book bookInfo = new Book();
		setBookInfo(bookInfo, epubBook);
		String tmpFileName = epubFile.getName(); // 文件名以书的ssid命名
		int bookId;
		try {
			bookId = Integer.parseInt(tmpFileName.substring(0, tmpFileName.toLowerCase().lastIndexOf(".epub")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			bookId = Math.abs((epubFile.getAbsolutePath()).hashCode());
		}
		bookInfo.set_id(bookId);
		bookInfo.setSsid(bookInfo.get_id());
		bookInfo.setBookType(1);
		bookInfo.setBookPath(epubFile.getAbsolutePath());
		bookInfo.setCompleted(1);
		return bookInfo;
	}

	/**
	 * Builds a PDG folder record from bookinfo.dat when present, or else from the folder name, and
	 * returns null for a path that is not a folder.
	 */
	private Book getPdgBookInfo(File bookFile) {
		Book bookInfo = null;
		if (bookFile.exists() && bookFile.isDirectory()) {
			File bookInfoFile = new File(bookFile.getAbsolutePath() + File.separator + "bookinfo.dat");
			if (bookInfoFile.exists()) {
				try {
					bookInfo = new Book();
					IniReader iniReader = new IniReader(bookInfoFile.getAbsolutePath());
					String bookName = iniReader.getValue("General Information", "\u4e66\u540d");
					String bookAuthor = iniReader.getValue("General Information", "\u4f5c\u8005");
					String pageCount = iniReader.getValue("General Information", "\u9875\u6570");
					String bookSSid = iniReader.getValue("General Information", "SS\u53f7");
					String publishDate = iniReader.getValue("General Information", "\u51fa\u7248\u65e5\u671f");
					// An SS value that is missing or shorter than four characters falls back to
					// the path hash. A longer value that is not a number throws, and the method
					// returns null.
					if (bookSSid == null || bookSSid.length() < 4) {
						bookInfo.set_id(Math.abs((bookFile.getAbsolutePath()).hashCode()));
					} else {
						bookInfo.set_id(Integer.parseInt(bookSSid));
					}
					bookInfo.setTitle(bookName);
					bookInfo.setAuthor(bookAuthor);
					bookInfo.setPublishdate(publishDate);
					// A page count in bookinfo.dat that is missing or not a number throws here,
					// and the folder is then rejected.
					bookInfo.setPageNum(Integer.parseInt(pageCount));
					bookInfo.setBookPath(bookFile.getAbsolutePath());
					bookInfo.setBookType(3);
					bookInfo.setCompleted(1);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				// Name form "Title_12345" gives the title "Title" and id 12345. "Title_ab" has a
				// suffix shorter than four characters and uses the path hash. "Title_abcd" fails
				// to parse and returns null. A name with no underscore becomes the title, with the
				// path hash as id.
				String bookFileName = bookFile.getName();
				int underscoreIndex = bookFileName.indexOf('_');
				if (underscoreIndex == -1) {
					bookInfo = new Book();
					bookInfo.setBookPath(bookFile.getAbsolutePath());
					bookInfo.setBookType(3);
					bookInfo.setTitle(bookFileName);
					bookInfo.set_id(Math.abs((bookFile.getAbsolutePath()).hashCode()));
					bookInfo.setCompleted(1);

				} else {
					String bookName = bookFileName.substring(0, underscoreIndex);
					String bookSSid = bookFileName.substring(underscoreIndex + 1);
					int nbookSSid;
					if (bookSSid == null || bookSSid.length() < 4) {
						nbookSSid = Math.abs((bookFile.getAbsolutePath()).hashCode());
					} else {
						try {
							nbookSSid = Integer.parseInt(bookSSid);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							return null;
						}
					}
					// An id of 0, for example from "Title_0000", is rejected.
					if (nbookSSid == 0) {
						return null;
					}
					bookInfo = new Book();
					bookInfo.set_id(nbookSSid);
					bookInfo.setTitle(bookName);
					bookInfo.setBookPath(bookFile.getAbsolutePath());
					bookInfo.setBookType(3);
					bookInfo.setCompleted(1);
				}

				// Without bookinfo.dat the page count is the number of .pdg files directly inside
				// the folder.
				bookInfo.setPageNum(getPdgFileCount(bookFile));
			}
		}
		if (bookInfo != null) {
			// In every branch that yields a record, the ssid mirrors the id.
			bookInfo.setSsid(bookInfo.get_id());
		}
		return bookInfo;
	}

	/**
	 * The title keeps the full file name, extension included.
	 */
	private Book getPdzxBookInfo(File pdzxFile) {
		Book bookInfo = new Book();
		String tmpFileName = pdzxFile.getName();
		// A PDZX file's id is the absolute hash of its path, as for other books without an SS number.
		int bookId = Math.abs((pdzxFile.getAbsolutePath()).hashCode());
		bookInfo.set_id(bookId);
		bookInfo.setSsid(bookInfo.get_id());
		bookInfo.setBookPath(pdzxFile.getAbsolutePath());
		bookInfo.setBookType(5);
		bookInfo.setTitle(tmpFileName);
		bookInfo.setCompleted(1);
		return bookInfo;
	}

	/**
	 * Same id rule as getEpubBookInfo: "100.pdf" gives id 100, and a name that is not a number
	 * uses the path hash. The title keeps the ".pdf" extension.
	 */
	private Book getPdfBookInfo(File pdfFile) {
		Book bookInfo = new Book();
		String tmpFileName = pdfFile.getName(); // 文件名以书的ssid命名
		int bookId;
		try {
			bookId = Integer.parseInt(tmpFileName.substring(0, tmpFileName.toLowerCase().lastIndexOf(".pdf")));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			bookId = Math.abs((pdfFile.getAbsolutePath()).hashCode());
		}
		bookInfo.set_id(bookId);
		bookInfo.setSsid(bookInfo.get_id());
		bookInfo.setBookPath(pdfFile.getAbsolutePath());
		bookInfo.setBookType(2);
		bookInfo.setTitle(tmpFileName);
		bookInfo.setCompleted(1);
		return bookInfo;
	}

	/**
	 * Authors, subjects, publishers and dates are stored in their list toString form, not as
	 * single values.
	 */
	private void setBookInfo(Book book, nl.siegmann.epublib.domain.Book epubBook) {
		book.setTitle(epubBook.getTitle());
		book.setAuthor(epubBook.getMetadata().getAuthors().toString());
		book.setSubject(epubBook.getMetadata().getSubjects().toString());
		book.setPublisher(epubBook.getMetadata().getPublishers().toString());
		book.setPublishdate(epubBook.getMetadata().getDates().toString());
	}

	/**
	 * 此方法判断传来的目录是否是图书，如果pdg图书文件夹下有pdg图片则认为此文件夹是pdg图书
	 * 
	 * @param file 要判断的文件
	 * @return true 此目录是图书 false 不是图书
	 */
	public boolean isContainPdgFile(File file) {
		return getPdgFileCount(file) > 0;
	}

	/**
	 * Counts only direct child files whose name ends in ".pdg", ignoring case. A path that
	 * listFiles cannot read, or that is not a folder, counts 0.
	 */
	private int getPdgFileCount(File dir) {
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.isFile() && pathname.getAbsolutePath().toLowerCase().endsWith(".pdg");
			}
		};
		File[] childFiles = dir.listFiles(filter);
		return childFiles == null ? 0 : childFiles.length;
	}

	/**
	 * These extension checks lowercase the absolute path, so "BOOK.PDZX" and "book.pdzx" match
	 * alike.
	 */
	private boolean isPdzxFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdzx");
	}

	private boolean isEpubFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".epub");
	}

	private boolean isPdzFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdz");
	}

	private boolean isPdfFile(File file) {
		return file.getAbsolutePath().toLowerCase().endsWith(".pdf");
	}

	protected void showToast(String msg) {
		Toast.makeText(m_context, msg, Toast.LENGTH_SHORT).show();
	}

	private void printBookInfo(Book bookInfo) {
		Log.i("System.out", "book info ssid===========" + bookInfo.get_id());
		Log.i("System.out", "book info titile===========" + bookInfo.getTitle());
		Log.i("System.out", "book info bookPath===========" + bookInfo.getBookPath());
		Log.i("System.out", "book info author===========" + bookInfo.getAuthor());
		Log.i("System.out", "book info bookType===========" + bookInfo.getBookType());
		Log.i("System.out", "book info subject===========" + bookInfo.getSubject());
		Log.i("System.out", "book info publisher===========" + bookInfo.getPublisher());
		Log.i("System.out", "book info publishDate===========" + bookInfo.getPublishdate());
		Log.i("System.out", "book info pageNum===========" + bookInfo.getPageNum());
		Log.i("System.out", "book info startPage===========" + bookInfo.getStartPage());
		Log.i("System.out", "book info ssId===========" + bookInfo.getSsid());
	}

	private void printBookInfo(nl.siegmann.epublib.domain.Book bookInfo) {
		Log.i("System.out", "book info metaData===========" + bookInfo.getMetadata().toString());
		Log.i("System.out", "book info titile===========" + bookInfo.getTitle());
		// get(0) throws when the EPUB lists no authors.
		Log.i("System.out", "book info author===========" + bookInfo.getMetadata().getAuthors().get(0).toString());
		Log.i("System.out", "book info subject===========" + bookInfo.getMetadata().getSubjects().toString());
		Log.i("System.out", "book info publisher===========" + bookInfo.getMetadata().getPublishers());
		Log.i("System.out", "book info publishDate===========" + bookInfo.getMetadata().getDates());
		Log.i("System.out", "book info getCover===========" + bookInfo.getCoverImage());

	}

	/**
	 * Returns null without touching the database when no record can be built. A new ssid is
	 * inserted through shelfDao, and an existing one is updated through bookDao. Both the
	 * row-click path on the main thread and the import thread call it.
	 */
	public Book openBook(File bookFile, int bookType) {
		Book book = getBookInfo(bookFile, bookType);
		if (book != null && !shelfDao.isExist(book.getSsid())) {
			shelfDao.insert(book);
		} else {
			if (book == null) {
				return null;
			}
			bookDao.update(book);
		}
		// 移动图书
		String bookPath = book.getBookPath();
		String bookMd5 = Md5Util.strToMd5(bookPath);
		File tmpBookFolder = new File(homeFolder.getAbsolutePath() + File.separator + bookMd5);
		Log.v("zyl", "--------" + tmpBookFolder.toString());
		File bookFolder = UtilBookshelf.getBookDirectory(book);
		Log.v("zyl", "--------" + bookFolder.toString());
		// Moves the cached folder named by the MD5 of the book path only when the book's own
		// directory does not exist yet, so existing content is never replaced.
		if (!bookFolder.exists() && tmpBookFolder.exists()) {
			tmpBookFolder.renameTo(bookFolder);
		}
		return book;
	}
	
	public boolean isBookInShelf(Book book) {
		return shelfDao.isExist(book.getSsid());
	}
	
	public void putBookInShelf(Book book) {
		shelfDao.insert(book);
	}

	/**
	 * 获取图书信息
	 * 
	 * @param bookFile
	 * @param bookType
	 * @return
	 */
	public Book getBookInfo(File bookFile, int bookType) {
		Book book = null;
		if (bookType == 0) {
			book = getPdzBookInfo(bookFile);
			if (book == null) {
				book = null;
			}
		} else if (bookType == 1) {
			nl.siegmann.epublib.domain.Book epubBook = openEpubBook(bookFile);
			if (epubBook == null) {
				return null;
			}
			book = getEpubBookInfo(epubBook, bookFile);
			Bitmap coverBitmap = null;
			try {
				Resource coverResource = epubBook.getCoverImage();
				if (coverResource != null) {
					InputStream coverInputStream = coverResource.getInputStream();
					coverBitmap = BitmapFactory.decodeStream(coverInputStream);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (coverBitmap != null) {
				// The EPUB cover is decoded and saved as Cover.jpg in the book's directory. A
				// missing cover or a failed decode saves nothing.
				BitmapUtil.saveBitmap2jpg(UtilBookshelf.getBookDirectory(book), "Cover.jpg", coverBitmap, 99, 146);
			}
		} else if (bookType == 3) {
			book = getPdgBookInfo(bookFile);
		} else if (bookType == 2) {
			book = getPdfBookInfo(bookFile);
		} else if (bookType == 5) {
			book = getPdzxBookInfo(bookFile);
		}
		return book;
	}

	/**
	 * Returns a row map with "file" and "bookType" for PDZ, EPUB, PDF and PDZX files and for
	 * folders that directly contain .pdg files. It returns null for anything else, which callers
	 * then treat as a plain folder or skip.
	 */
	class BookFilter {
		public Map<String, Object> accept(File file) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("file", file);
			if (file.isFile()) {
				if (isPdzFile(file)) { // 判断是否为PDZ文件
					item.put("bookType", 0);
					return item;
				} else if (isEpubFile(file)) { // 判断是否为EPUB文件
					item.put("bookType", 1);
					return item;
				} else if (isPdfFile(file)) { // 判断是否为PDF文件
					item.put("bookType", 2);
					return item;
				} else if (isPdzxFile(file)) { // 判断是否为PDZX文件
					item.put("bookType", 5);
					return item;
				}
			} else if (file.isDirectory()) {
				boolean isPdgFolder = isContainPdgFile(file); // 判断是否为PDG图书文件夹
				if (isPdgFolder) {
					item.put("bookType", 3);
					return item;
				}
			}
			return null;
		}
	}

	/**
	 * 获取目录下的所有图书信息，包括子目录
	 * 
	 * @param dir
	 * @return
	 */
	private List<Map<String, Object>> getAllBookInFolder(File dir) {
		List<Map<String, Object>> importBookList = new ArrayList<Map<String, Object>>();
		listChildFiles(dir, importBookList, new BookFilter(), null, true);
		return importBookList;
	}

	/**
	 * 把图书放到书架上
	 * 
	 * @param importBookList
	 */
	private void importBooks2Shelf(List<Map<String, Object>> importBookList, Handler handler) {
		// Posts one IMPORT_GOON per book even when openBook returns null, so the progress bar
		// still reaches its maximum. A cancel stops the loop before the next book.
		for (Map<String, Object> item : importBookList) {
			if (m_isCanceled) {
				break;
			}
			File bookFile = (File)item.get("file");
			int bookType = (Integer)item.get("bookType");
			Log.v("zyl", "----importBooks2Shelf---" + bookType);
			openBook(bookFile, bookType);

			if (handler != null) {
				Message msg = new Message();
				msg.what = PGHandler.IMPORT_GOON;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Clears the rows, adds the new parent row, records the path and clears any cancel before the
	 * asynchronous listing starts. Without that reset, an earlier cancel would stop the new
	 * listing at once.
	 */
	private void toDir(File dir) {
		m_fileList.clear();
		setParentPath(dir.getParent()); // 父目录
		addParent();
		m_curOpenPath = dir.getAbsolutePath();
		Log.v("zyl", "--------" + m_curOpenPath);
		m_isCanceled = false;
		updateViews();
		listChildFiles(dir, null, false);

	}

	private String m_camePath;; // 初始路径
	/**
	 * Set by the first Back at the top folder. The next Back there finishes the activity. Stepping
	 * up normally clears it.
	 */
	private boolean isTopDir = false;

	/**
	 * Example: with m_camePath /mnt/sdcard and the current folder /mnt/sdcard/books, the rows are
	 * rebuilt for /mnt/sdcard. At /mnt/sdcard the first tap shows a toast and the second finishes.
	 * When the current folder equals its stored parent, as after a search or at "/", the folder is
	 * listed again.
	 */
	private void toParentDir() {
		if (m_curOpenPath.equals(m_parentPath)) { // 当前目录等于父目录执行操作
			toDir(new File(m_curOpenPath));

		} else if (!m_curOpenPath.equals(m_camePath) && !m_curOpenPath.equals("/")) { // 不等于父目录、二级目录、/默认回退到上级目录
			isTopDir = false;
			m_fileList.clear();
			m_curOpenPath = m_parentPath;
			m_isCanceled = false;
			setParentPath(new File(m_curOpenPath).getParent());
			addParent();
			updateViews();
			listChildFiles(new File(m_curOpenPath), null, false);

		} else { // 为二级目录或根目录
			if(!isTopDir){
				showToast("再按一次退出");
				isTopDir = true;
			}else{
				finish();
			}
		}
	}

	/**
	 * Created in onCreate, so it runs on the main thread's Looper. Every view and m_fileList
	 * change requested by the worker threads happens here.
	 */
	class PGHandler extends Handler {
		public static final int IMPORT_BEGIN = 1;
		public static final int IMPORT_GOON = 2;
		public static final int USB_MOUNTED = 3;
		public static final int USB_UMOUNTED = 4;
		public static final int UPDATE_FILE_LIST = 5;
		public static final int SHOW_PROGRESSBAR = 6;
		public static final int UNSHOW_PROGRESSBAR = 7;

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			switch (msgId) {
				case IMPORT_BEGIN:
					// createProgressDialog builds m_pgdlg and the progress views before it starts
					// the import thread, so they exist when this message arrives.
					m_pgdlg.show();
					m_pbImport.setMax(msg.arg1);
					m_tvImportPercent.setText(getString(R.string.import_ing) + "      0%" + "   " + "0/" + m_pbImport.getMax());
					break;

				case IMPORT_GOON:
					m_pbImport.incrementProgressBy(1);
					// Example: progress 3 of 8 gives 3 / 8 * 100 = 37.5, truncated to 37%. The
					// dialog closes when progress reaches the maximum.
					int percent = (int)((float)m_pbImport.getProgress() / m_pbImport.getMax() * 100);
					m_tvImportPercent.setText(getString(R.string.import_ing) + "      " + percent + "%" + "   "
							+ m_pbImport.getProgress() + "/" + m_pbImport.getMax());
					if (m_pbImport.getProgress() == m_pbImport.getMax()) {
						m_pgdlg.dismiss();
					}
					break;
				case USB_MOUNTED:
					showToast(getString(R.string.import_usb_mounted));
					m_devList.clear();
					mDeviceManager.putDevList(m_devList);
					m_devAdapter.notifyDataSetChanged();
					// After the device list is rebuilt, a view under /mnt/usbdisk is reset to that
					// folder's root.
					if(m_curOpenPath.startsWith("/mnt/usbdisk")){
						toDir(new File("/mnt/usbdisk"));
					}
					

					break;
				case USB_UMOUNTED:
					showToast(getString(R.string.import_usb_umounted));
					m_devList.clear();
					mDeviceManager.putDevList(m_devList);
					m_devAdapter.notifyDataSetChanged();
					if(m_curOpenPath.startsWith("/mnt/usbdisk")){
						toDir(new File("/mnt/usbdisk"));
					}
					
					break;

				case SHOW_PROGRESSBAR:
					m_pbWite.setVisibility(View.VISIBLE);
					break;

				case UNSHOW_PROGRESSBAR:
					m_pbWite.setVisibility(View.GONE);
					break;

				case UPDATE_FILE_LIST: {
					Map<String, Object> item = (Map<String, Object>)msg.obj;
					m_fileList.add(item);
					m_fileAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Builds the import dialog and then starts the import as a daemon thread. The dialog's cancel,
	 * through Back or its own button, only sets m_isCanceled, and the import loop checks that flag
	 * before each book.
	 */
	private void createProgressDialog() {
		View pgDlgView = LayoutInflater.from(m_context).inflate(R.layout.open_external_book_import_dialog, null);
		m_btnCancelmport = (Button)pgDlgView.findViewById(R.id.btn_open_import_dialog);
		m_pbImport = (ProgressBar)pgDlgView.findViewById(R.id.pb_open_import_dialog);
		m_tvImportPercent = (TextView)pgDlgView.findViewById(R.id.tv_open_import_dialog_percent);
		m_pgdlg = new AlertDialog.Builder(m_context).setView(pgDlgView).create();
		m_pgdlg.setTitle(R.string.import_wait);
		m_pgdlg.setCancelable(true);
		m_pgdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				m_isCanceled = true;
			}
		});

		m_btnCancelmport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pgdlg.cancel();
			}
		});
		m_importThread = new ImportBookThread();
		m_importThread.setDaemon(true);
		m_importThread.start();
	}

	private void umountUsb() {
		try {
			// Writes the unmount command to a "su" shell's input, closes it and waits for the exit
			// code. Any exception is discarded.
			Process process = Runtime.getRuntime().exec("su");
			OutputStream os = process.getOutputStream();
			os.write("umount /mnt/usbdisk".getBytes());
			os.close();
			int exitValue = process.waitFor();
			System.out.println("返回值：" + exitValue);
		} catch (Exception e) {

		}
	}

	@Override
	public void doAction(SearchBarControl control, String kw) {
		m_fileList.clear();
		setParentPath(m_curOpenPath);
		addParent();
		m_fileAdapter.notifyDataSetChanged();
		m_tvOpenPath.setText(getString(R.string.search_result, m_curOpenPath));
		beginFindThread(kw);
		control.show(false);
	}

	/**
	 * Searches from the current folder with the active comparator, using the same 500 ms wait as
	 * ListFileThread when a cancel is pending.
	 */
	public void beginFindThread(final String fileName) {
		new Thread() {
			public void run() {
				showWiteProgressBar(true);
				if (m_isCanceled) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					m_isCanceled = false;
				}
				findBookByName(new File(m_curOpenPath), null, new BookFilter(), mFileComparator, fileName);

				showWiteProgressBar(false);
			};
		}.start();
	}

	/**
	 * Each call starts a new thread. The synchronized listing makes overlapping calls run one
	 * after another.
	 */
	public void beginListFileThread(File dir, List<Map<String, Object>> fileList, boolean isDFS) {
		new ListFileThread(fileList, dir, isDFS).start();
	}

}
