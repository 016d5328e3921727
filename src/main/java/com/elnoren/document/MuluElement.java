/*
 * Extends the reader library's catalog entry with one int, catelogIndex, read and set through
 * plain accessors; the constructor passes every argument unchanged to the parent.
 */
package com.elnoren.document;

/**
 * One entry of a book's catalog: the reader's own element of the same form, plus, for an e-book,
 * the index of its chapter in the book's catalog.
 */
public class MuluElement extends com.zenrolio.reader.document.MuluElement {
	/**
	 * Stays 0 until setCatelogIndex is called.
	 */
	private int catelogIndex;

	public MuluElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild,
			String parent, int level, int pageNo, int pageType, boolean expanded) {
		super(id, outlineTitle, mhasParent, mhasChild, parent, level, pageNo, pageType, expanded);
	}

	public int getCatelogIndex() {
		return catelogIndex;
	}

	public void setCatelogIndex(int catelogIndex) {
		this.catelogIndex = catelogIndex;
	}
}
