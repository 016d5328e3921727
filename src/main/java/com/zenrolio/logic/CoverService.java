/*
 * Runs as a started service that downloads cover bitmaps on a pool of three threads and keeps up
 * to 100 of them in a least-recently-used map. Callers reach the running instance through the
 * static context, then call getCover for a cached bitmap or downloadCover to fetch one and be told
 * through a Message. Download threads write the map while callers read it, so every access locks
 * on the map.
 */
package com.zenrolio.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Message;

import com.zenrolio.util.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the covers the lists show and keeps the latest ones in memory. Started by
 * MainActivity (action com.zenrolio.logic.CoverService); while it runs, the static context is
 * the service itself.
 */
public class CoverService extends Service {
	private static final int CACHE_SIZE = 100;

	/** The running service, or null when it is not started. */
	public static Context context;

	/**
	 * Access order (the true) moves each entry that is read to the end, and removeEldestEntry
	 * drops the least recently used one as soon as a put brings the size to 101.
	 */
	private final Map<String, Bitmap> covers = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > CACHE_SIZE;
		}
	};
	private ExecutorService downloader;

	@Override
	public void onCreate() {
		super.onCreate();
		downloader = Executors.newFixedThreadPool(3);
		context = this;
	}

	@Override
	public void onDestroy() {
		// Cleared first, so callers stop reaching the service before its pool and map go away;
		// shutdownNow drops queued downloads, which then never send their messages.
		context = null;
		downloader.shutdownNow();
		synchronized (covers) {
			covers.clear();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** The cover of url if it was downloaded, else null. */
	public Bitmap getCover(String url) {
		if (url == null)
			return null;
		synchronized (covers) {
			return covers.get(url);
		}
	}

	/**
	 * Downloads the cover of url in the background and sends msg once getCover(url) has it (at
	 * once when it is already there). Nothing is sent when the cover can't be had.
	 */
	public void downloadCover(final String url, final Message msg) {
		if (url == null || url.equals(""))
			return;
		// A cover already in the cache skips the pool, and msg is sent on the calling thread.
		if (getCover(url) != null) {
			msg.sendToTarget();
			return;
		}
		downloader.execute(new Runnable() {
			public void run() {
				// Checked again because another task for the same url may have filled the cache
				// while this one waited in the queue.
				Bitmap cover = getCover(url);
				if (cover == null) {
					try {
						cover = JsonParser.getCoverImage(url);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (cover == null)
						return;
					synchronized (covers) {
						covers.put(url, cover);
					}
				}
				// msg goes out only after the put, so its target finds the cover through getCover.
				msg.sendToTarget();
			}
		});
	}
}
