/*
 * Carries the playback and progress-report settings of a card's video. The fields are private, so
 * Gear's public-field mapping skips this class and each value is set through its setter.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * A video a card plays: its address, the part to play (vbegin..vend, seconds) and how its
 * progress is reported.
 */
public class VideoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private int duration;
	private String objectid;
	private String jobid;
	private boolean fastforward;
	private int vbegin;
	private int vend;
	private String screenshot;
	/**
	 * The report interval pairs with reportUrl; nothing here checks either one, so zero or null is
	 * stored unchanged.
	 */
	private int reportTimeInterval;
	private String reportUrl;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	public void setFastforward(boolean fastforward) {
		this.fastforward = fastforward;
	}

	public int getVbegin() {
		return vbegin;
	}

	/**
	 * No range checks are made, so a vbegin that is negative or past vend is stored as given.
	 */
	public void setVbegin(int vbegin) {
		this.vbegin = vbegin;
	}

	public void setVend(int vend) {
		this.vend = vend;
	}

	public void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}

	public void setReportTimeInterval(int reportTimeInterval) {
		this.reportTimeInterval = reportTimeInterval;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}
}
