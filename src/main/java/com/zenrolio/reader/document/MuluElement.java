/*
 * Keeps one catalogue entry. The constructor sets every field. Only the child flag and the page
 * number can change afterwards, through their setters. Entries are linked by string: an entry's
 * parent field holds the id of another entry.
 */
package com.zenrolio.reader.document;

/**
 * One entry of a book's catalogue (mulu), as a tree node: level 0 entries are shown first, an
 * entry with children can be expanded to show the level 1 entries whose parent is its id.
 */
public class MuluElement {
	private String id;
	private String outlineTitle;
	private boolean mhasParent;
	private boolean mhasChild;
	/**
	 * The id of the parent entry, compared against another entry's getId.
	 */
	private String parent;
	private int level;
	/**
	 * Used together with pageType to find the target page; setPageNo can change it after
	 * construction.
	 */
	private int pageNo;
	private int pageType;
	private boolean expanded;

	public MuluElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild,
			String parent, int level, int pageNo, int pageType, boolean expanded) {
		this.id = id;
		this.outlineTitle = outlineTitle;
		this.mhasParent = mhasParent;
		this.mhasChild = mhasChild;
		this.parent = parent;
		this.level = level;
		this.pageNo = pageNo;
		this.pageType = pageType;
		this.expanded = expanded;
	}

	public String getId() {
		return id;
	}

	public String getOutlineTitle() {
		return outlineTitle;
	}

	public void setMhasChild(boolean mhasChild) {
		this.mhasChild = mhasChild;
	}

	public String getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageType() {
		return pageType;
	}
}
