/*
 * Finds book-library extension directories on external storage once, when the singleton is built.
 * storageLocaltion collects sibling directories of the external storage directory whose names
 * start with sd or usb. scanSD then keeps those that hold an ssreader_ext subdirectory. The result
 * sits in the static extInfoDirs, which getExtInfoDirs reads.
 */
package com.zenrolio.bookshelf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 初始化时扫描外部存储设备下的扩展目录。
 */
@Singleton
public class StorageChangeReceiver {

	private static final String BOOK_LIBRARY_EXT = "ssreader_ext";
	private static final String TAG = StorageChangeReceiver.class
			.getSimpleName();
	/** flag的标记位 */
    static final int CHANGED = 2;
    
    /** ssreader_ext扩展目录的File对象 */
    static File[] extInfoDirs;

	volatile int mFlag = 0;

	Context context;

	private File[] extDirs;

	public StorageChangeReceiver() {
		storageLocaltion();
		scanSD();
	}

	protected void storageLocaltion() {
		File sdcard = Environment.getExternalStorageDirectory();
		// listFiles returns null when the parent cannot be listed, and scanSD treats that like
		// finding nothing.
		extDirs = sdcard.getParentFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean b = false;
				if (pathname.isDirectory()) {
					String n = pathname.getName();
					if (n.startsWith("sd") || n.startsWith("usb")) {
						b = true;
					} 
				}
				return b;
			}
		});
	}

	/** 进行扫描外部存储设备的扩展目录,结果放在 extInfoDirs里 */
	private void scanSD() {
		if (extDirs == null || extDirs.length == 0) {
			extInfoDirs = new File[0];
			return;
		}
		List<File> l = new ArrayList<File>();
		for (File d : extDirs) {
			File f = new File(d, BOOK_LIBRARY_EXT);
			if (f.exists() && f.isDirectory()) {
				Log.i(TAG, f + " is ssreader ext data.");
				l.add(f);
			}
		}
		// Never left null after construction; an empty array means no extension directory was
		// found.
		extInfoDirs = l.toArray(new File[0]);
	}
	
	public String getExtInfoDirs(){
		// With none found, a fixed default path is returned; otherwise it is the first match in
		// listFiles order, which is not guaranteed.
		if(extInfoDirs.length <= 0){
			return "/mnt/sdcard/ssreader";
		}
		return extInfoDirs[0].toString();
	}
}
