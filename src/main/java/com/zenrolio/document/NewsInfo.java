/*
 * Holds a title and a link, both null until set. It is Serializable, so a whole item can be passed
 * on in serialized form.
 */
package com.zenrolio.document;

import java.io.Serializable;

/**
 * A news item of the library's home page.
 */
public class NewsInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String href;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
