/*
 * A serializable holder for one episode as XmlParserFactory.parseCategoryVideoItemXML reads it.
 * The title element fills strVideoFileName, cover fills strRemoteCoverUrl and speaker fills
 * strSpeaker.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * One video (episode) of a series: series id, video name, speaker and cover URL.
 */
public class SSVideoPlayListBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String strSeriesId;
	private String strVideoFileName;
	private String strSpeaker;
	private String strRemoteCoverUrl;

	public String getStrSeriesId() {
		return strSeriesId;
	}

	public void setStrSeriesId(String strSeriesId) {
		this.strSeriesId = strSeriesId;
	}

	public String getStrVideoFileName() {
		return strVideoFileName;
	}

	public void setStrVideoFileName(String strVideoFileName) {
		this.strVideoFileName = strVideoFileName;
	}

	public String getStrSpeaker() {
		return strSpeaker;
	}

	public void setStrSpeaker(String strSpeaker) {
		this.strSpeaker = strSpeaker;
	}

	public String getStrRemoteCoverUrl() {
		return strRemoteCoverUrl;
	}

	public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
		this.strRemoteCoverUrl = strRemoteCoverUrl;
	}
}
