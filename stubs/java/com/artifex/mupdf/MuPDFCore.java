/*
 * Stand-in for the native MuPDF renderer (MuPDFCore), which is not available. It opens no
 * document: the constructor always throws, as the real one does for a file it cannot open, so
 * callers take their "cannot open" path. The other members are there for the callers' sake.
 */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

public class MuPDFCore {

	/** Stand-in: no document can be opened. */
	public MuPDFCore(String filename) throws Exception {
		throw new Exception("cannot open document " + filename + ": no PDF renderer");
	}

	/** Stand-in: no font is loaded. */
	public static void setFontFilePath(String path) {
	}

	/** Stand-in: there is no document to release. */
	public static void destroying() {
	}

	/**
	 * Gives 0 here; MuPDF's countPages gives the open document's page count.
	 */
	public int countPages() {
		return 0;
	}

	/**
	 * A zero size here; MuPDF's gives the page's size.
	 */
	public PointF getPageSize(int page) {
		return new PointF(0, 0);
	}

	/** Stand-in: nothing is drawn. */
	public void drawPage(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY,
			int patchW, int patchH) {
	}

	public PageWordInfo getPageWordInfo(int page, int width, int height) {
		return null;
	}

	public RectF[] CalcSelRect(int page, float x0, float y0, float x1, float y1, int pageW,
			int pageH) {
		return null;
	}

	public String GetSelText(int page, float x0, float y0, float x1, float y1, int pageW,
			int pageH) {
		return null;
	}

	public RectF[] searchPage(int page, String text) {
		return null;
	}

	public void onDestroy() {
	}

	/** Stand-in: no catalog file is written from the document's outline (false). */
	public boolean creatCatxml(String path) {
		return false;
	}

	/** Stand-in: no catalog file is read into the document. */
	public void addCatxml(String path) {
	}
}
