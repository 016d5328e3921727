/*
 * Plain holder of one share item; SharePopupWindow reads its subject, content and url, any of
 * which may be null.
 */
package com.elnoren.share.document;

/**
 * The item to share: its type, link, subject, text and image.
 */
public class ShareBean {
	private int type;
	private String url;
	/**
	 * Shown as the panel's heading and sent as EXTRA_SUBJECT by the system share.
	 */
	private String subject;
	private String content;
	private String imgPath;

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
