/*
 * Holds a page's text, an address and a list of maps, each null until set.
 */
package com.zenrolio.document;

import java.util.ArrayList;
import java.util.Map;

/**
 * One page of an online epub: its text, the next page's address and the first page of each chapter.
 */
public class SearchResultInfo1 {

	private String content;
	private String url;
	private ArrayList<Map<String, Object>> chapterpage;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * url can be set but has no getter here.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<Map<String, Object>> getChapterpage() {
		// The list itself is returned, not a copy, so changes a caller makes to it show in this
		// object.
		return chapterpage;
	}

	public void setChapterpage(ArrayList<Map<String, Object>> chapterpage) {
		this.chapterpage = chapterpage;
	}
}
