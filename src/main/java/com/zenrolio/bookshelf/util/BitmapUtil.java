/*
 * Scales bitmaps and writes them as JPEG or PNG files. Every save goes through save, which creates
 * the folder, compresses at quality 90 and reports success as a boolean instead of throwing.
 */
package com.zenrolio.bookshelf.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scaling and saving of bitmaps (covers, page images).
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/** bm scaled to width x height; bm itself when it has that size already. */
	public static Bitmap scaleBitmap(Bitmap bm, int width, int height) {
		// A zero or negative size ends here with null, so callers get null rather than an
		// exception from createScaledBitmap.
		if (bm == null || width <= 0 || height <= 0)
			return null;
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/** bm scaled to width, keeping its proportions. */
	public static Bitmap scaleBitmapW(Bitmap bm, int width) {
		if (bm == null || bm.getWidth() <= 0)
			return null;
		// The long product keeps large sizes from overflowing int: a 600x800 bitmap scaled to
		// width 300 gets height 800*300/600 = 400. A very wide bitmap can round height down to 0,
		// and scaleBitmap then returns null.
		int height = (int) ((long) bm.getHeight() * width / bm.getWidth());
		return scaleBitmap(bm, width, height);
	}

	public static boolean saveBitmap2jpg(File dir, String name, Bitmap bm) {
		return save(dir, name, bm, Bitmap.CompressFormat.JPEG);
	}

	/** Saves bm scaled to width x height. */
	public static boolean saveBitmap2jpg(File dir, String name, Bitmap bm, int width, int height) {
		Bitmap scaled = scaleBitmap(bm, width, height);
		boolean ok = save(dir, name, scaled, Bitmap.CompressFormat.JPEG);
		// createScaledBitmap can hand back bm itself when the size is unchanged, so only a new
		// copy is recycled and the caller's bitmap stays usable.
		if (scaled != null && scaled != bm)
			scaled.recycle();
		return ok;
	}

	public static boolean saveBitmap2png(File dir, String name, Bitmap bm) {
		return save(dir, name, bm, Bitmap.CompressFormat.PNG);
	}

	private static boolean save(File dir, String name, Bitmap bm, Bitmap.CompressFormat format) {
		if (bm == null)
			return false;
		// If the folder can't be made, opening the stream below fails and the catch returns false.
		if (!dir.exists())
			dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// For PNG the quality 90 has no effect, PNG being lossless; compress's own false is
			// passed back when encoding fails.
			return bm.compress(format, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "Can't save " + name + " in " + dir, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
