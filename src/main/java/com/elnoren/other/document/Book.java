/*
 * Plain data object for one book, filled from database rows or path server answers and handed
 * between screens as a serialized extra. Identity is the ssid alone: equals and hashCode ignore
 * every other field, so two objects with the same ssid but different paths count as one. Text ids
 * become ints through toSsid, and bookType indexes the exts table.
 */
package com.elnoren.other.document;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A book on the shelf, in the recent list or being read or downloaded. The same object is passed
 * between activities as the "bookInfo" extra.
 */
public class Book implements Serializable {

	private static final long serialVersionUID = 1L;

	/** File extension of each bookType: 0 pdz, 1 epub, 2 pdf, 3 pdg folder, 4 txt, 5 pdzx. */
	public static final String[] exts = { ".pdz", ".epub", ".pdf", "", ".txt", ".pdzx" };

	/**
	 * Row id in the books table; the mappers set it equal to ssid.
	 */
	public int _id;
	public int ssid;
	public String title;
	public String author;
	public String publisher;
	public String publishdate;
	public String subject;
	public int pageNum;
	/**
	 * Reading position, recorded in the recent list together with pageType.
	 */
	public int pageNo;
	public int pageType;
	public int startPage;
	/** Index into {@link #exts}. */
	public int bookType;
	/** 0 downloading, 1 done, 2 download cancelled. */
	public int completed;
	public String bookPath;
	public String bookProtocol;
	public String pdzUrl;
	public String cover;
	/**
	 * Cover image bytes, apart from the cover field; toValues and the mappers neither store nor
	 * read them.
	 */
	public byte[] coverData;
	/** uuid of the shelf classify, null for none. */
	public String classify;
	/** 0 shelf, 1 online, 2 local, 3 journal (the reader's fromType). */
	public int fromType;
	public String extInfo;
	public int book_source;

	/**
	 * @return the bookType whose extension is ext (with its dot, any case), -1 for none
	 */
	public static int getBookType(String ext) {
		for (int i = 0; i < exts.length; i++) {
			// The empty extension of the folder type is skipped, so it never matches; for example
			// ".PDF" gives 2 and ".pdg" gives -1.
			if (exts[i].length() > 0 && exts[i].equalsIgnoreCase(ext))
				return i;
		}
		return -1;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getSsid() {
		return ssid;
	}

	public void setSsid(int ssid) {
		this.ssid = ssid;
	}

	/**
	 * Takes an ssid given as text: a number as it is, any other id (such as the MD5 of a book's
	 * address) as its positive hash, and a missing or empty one as 0 (no ssid).
	 */
	public void setSsid(String ssid) {
		this.ssid = toSsid(ssid);
	}

	public static int toSsid(String ssid) {
		// null maps to 0, the no-ssid value, before parsing is tried.
		if (ssid == null)
			return 0;
		try {
			// A numeric id keeps its value, e.g. "12345" gives 12345; text such as "ab12" fails to
			// parse and takes the hash path below.
			return Integer.parseInt(ssid);
		} catch (NumberFormatException e) {
			return Math.abs(ssid.hashCode());
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getBookProtocol() {
		return bookProtocol;
	}

	/** The book's description as request parameters (statistics). */
	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		// The ssid is sent as decimal text; a null title, author or publisher is passed on as a
		// null value.
		l.add(new BasicNameValuePair("ssid", String.valueOf(ssid)));
		l.add(new BasicNameValuePair("title", title));
		l.add(new BasicNameValuePair("author", author));
		l.add(new BasicNameValuePair("publisher", publisher));
		l.add(new BasicNameValuePair("bookType", String.valueOf(bookType)));
		return l;
	}

	/** Books are the same book when their ssid is (shelf selections are sets of Book). */
	@Override
	public boolean equals(Object o) {
		// Only ssid counts, so sets and lists find a Book by ssid alone.
		return o instanceof Book && ((Book) o).ssid == ssid;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ssids give equal hashes.
		return ssid;
	}
}
