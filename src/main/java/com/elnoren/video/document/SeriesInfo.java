/*
 * A serializable holder of one series, filled by XmlParserFactory.parseCategoryVideoXML from the
 * serid, title, cover and speaker elements. Every field stays null when its element is missing.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * One video series (a lecture) of the video server: id, title, cover image URL and speaker.
 */
public class SeriesInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serid;
	private String title;
	private String cover;
	/**
	 * Filled from the speaker element, not from an element of this name.
	 */
	private String keySpeaker;

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getKeySpeaker() {
		return keySpeaker;
	}

	public void setKeySpeaker(String keySpeaker) {
		this.keySpeaker = keySpeaker;
	}
}
