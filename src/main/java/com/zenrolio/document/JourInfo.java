/*
 * Holds a journal's description as five strings that can only be set: the class has setters but no
 * getters.
 */
package com.zenrolio.document;

/**
 * The description of a journal.
 */
public class JourInfo {

	private String title;
	private String language;
	private String issn;
	/**
	 * classfiy is spelled this way in both the field and its setter.
	 */
	private String classfiy;
	private String imgurl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public void setClassfiy(String classfiy) {
		this.classfiy = classfiy;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
