/*
 * Holds a video hit as nine strings, each null until set; only picurl, videolink and videotitle
 * can be read back.
 */
package com.zenrolio.document;

/**
 * A hit of the video search.
 */
public class VideoSearchInfo {

	private String catedoc;
	private String dxid;
	private String introduction;
	private String keyword;
	private String other;
	private String picurl;
	private String subtitles;
	/**
	 * videolink and picurl are kept as given; nothing here checks them.
	 */
	private String videolink;
	private String videotitle;

	/**
	 * catedoc, dxid, introduction, keyword, other and subtitles have setters only, so they are
	 * stored but cannot be read through this class.
	 */
	public void setCatedoc(String catedoc) {
		this.catedoc = catedoc;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public String getVideolink() {
		return videolink;
	}

	public void setVideolink(String videolink) {
		this.videolink = videolink;
	}

	public String getVideotitle() {
		return videotitle;
	}

	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}
}
