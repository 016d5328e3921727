/*
 * Keeps decoded book-cover bitmaps keyed by ssid in an access-ordered LinkedHashMap, dropping the
 * least recently used one once capacity is passed, and loads missing covers from their files on
 * demand; every method takes the same lock.
 */
package com.elnoren.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnoren.util.Util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Book covers by ssid, holding at most the given number, the least recently used dropped first.
 */
public class CoverBitmapCache {

	private final Map<Integer, Bitmap> cache;

	public CoverBitmapCache(final int capacity) {
		// With access order true, a get counts as use, and removeEldestEntry runs after each put;
		// for example, with capacity 2, putting 1 and 2, getting 1 and then putting 3 drops 2.
		cache = new LinkedHashMap<Integer, Bitmap>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized Bitmap get(int ssid) {
		return cache.get(ssid);
	}

	public synchronized void put(int ssid, Bitmap bitmap) {
		// Null bitmaps are ignored, so a failed decode is never cached.
		if (bitmap != null)
			cache.put(ssid, bitmap);
	}

	/**
	 * The cached cover, else the book's cover file decoded and cached; null when the book has no
	 * cover file.
	 */
	public synchronized Bitmap createIfNotExist(int ssid) {
		Bitmap bitmap = cache.get(ssid);
		if (bitmap == null) {
			File coverFile = Util.getCoverFile(String.valueOf(ssid));
			if (coverFile.exists()) {
				// Decoding runs while the lock is held, so other callers wait; a decode that
				// returns null is not cached and is tried again on the next call.
				bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
				put(ssid, bitmap);
			}
		}
		return bitmap;
	}
}
