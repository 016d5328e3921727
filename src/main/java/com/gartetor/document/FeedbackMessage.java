/*
 * Holds one feedback message: its text, extra info, integer codes for sign, media type, message
 * type and state, a time, and the owner and school it belongs to. It is Serializable, so it can be
 * passed in a Bundle.
 */
package com.gartetor.document;

import java.io.Serializable;

/**
 * A feedback message to the customer service.
 */
public class FeedbackMessage implements Serializable {

	/**
	 * Kept fixed so a serialized message can still be read back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String content;
	private String info;
	private int sign;
	private int mediaType;
	private int messageType;
	private int state;
	private long time;
	private String owner;
	private int schoolId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
}
