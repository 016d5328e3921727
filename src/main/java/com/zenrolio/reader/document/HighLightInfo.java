/*
 * Holds public fields only, with no methods, so users set and read every value directly; any field
 * left unset keeps its Java default of 0 or null.
 */
package com.zenrolio.reader.document;

import android.graphics.RectF;

import org.w3c.dom.Element;

/**
 * A highlight or text note on a PDF page: the boxes of the selected text (in page pixels of an
 * imgWidth x imgHeight rendering), where the selection started and ended, its colour, its kind,
 * its text and the box of its note mark; mXmlSelf and mXmlParent are its element in the note file
 * and that element's parent.
 */
public class HighLightInfo {
	public int pageType;
	public int pageNo;
	public int noteType;
	public int color;
	public String noteText;
	/**
	 * Each box is in the coordinates of an imgWidth x imgHeight rendering, so drawing at another
	 * size needs rescaling by that ratio.
	 */
	public RectF[] boxes;
	public RectF noteTagRect;
	public float startX, startY, endX, endY;
	public int imgWidth, imgHeight;
	public Element mXmlSelf;
	public Element mXmlParent;
}
