/*
 * Returns decoded bitmaps for local image files and remembers each one by its path. Each bitmap is
 * held through a SoftReference, so the garbage collector may reclaim it under memory pressure, and
 * the file is then decoded again on the next request.
 */
package com.gartetor.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads cached images from local files, keeping each decoded bitmap in memory by its path.
 */
public class ImageManager {
	private static ImageManager instance;
	private Map<String, SoftReference<Bitmap>> imgCache = new HashMap<String, SoftReference<Bitmap>>();

	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	/**
	 * Returns the bitmap stored at path, or null when there is no such file or it cannot be
	 * decoded.
	 */
	public synchronized Bitmap getLocalImgByPath(String path) {
		if (path == null) {
			return null;
		}
		SoftReference<Bitmap> ref = imgCache.get(path);
		Bitmap bitmap = ref != null ? ref.get() : null;
		// A missing entry and a cleared reference both fall through to decoding, and the old map
		// entry is overwritten rather than removed.
		if (bitmap == null && new File(path).exists()) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				imgCache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
