/*
 * Holds an article's fields as strings, each null until set, and turns page into a list of page
 * numbers in getPageNums. Of the other fields, only kname and ssnum have getters.
 */
package com.zenrolio.document;

import java.util.ArrayList;

/**
 * The details of a journal article read as page pictures.
 */
public class JournalDetailInfo {

	private String kname;
	private String author;
	private String publishDate;
	private String qihao;
	private String authorUnit;
	private String from;
	private String keyWord;
	private String page;
	private String ssnum;

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setQihao(String qihao) {
		this.qihao = qihao;
	}

	public void setAuthorUnit(String authorUnit) {
		this.authorUnit = authorUnit;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	/**
	 * The article's page numbers, in order, from page: "12-15" gives 12, 13, 14, 15; parts
	 * separated by commas are joined ("3,7-8" gives 3, 7, 8). Empty when page is unset.
	 */
	public ArrayList<Integer> getPageNums() {
		ArrayList<Integer> pageNums = new ArrayList<Integer>();
		if (page == null)
			return pageNums;
		// A part with more than one dash uses its first and last numbers, so "2-4-9" gives 2 to 9.
		// A reversed range such as "15-12" adds nothing, and repeated pages such as "3,3" stay
		// repeated.
		for (String part : page.split(",")) {
			String[] range = part.split("-");
			try {
				// Spaces around numbers are trimmed, so " 3 - 5" gives 3, 4, 5.
				int first = Integer.parseInt(range[0].trim());
				int last = range.length > 1 ? Integer.parseInt(range[range.length - 1].trim()) : first;
				for (int i = first; i <= last; i++)
					pageNums.add(i);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return pageNums;
	}
}
