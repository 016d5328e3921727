/*
 * Holds one discussion topic as Gear maps it, plus a flag kept on the client for whether the
 * current user praised it.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class discussion topic with its praise list; replyList is filled by Api.discussDetail.
 */
public class Discuss implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String chaoxingid;
	public String creatorname;
	public long createtime;
	public String title;
	public String content;
	public int praisecount;
	public int replycount;
	/**
	 * Gear reads these lists from the "replyList" and "praisePersonList" keys, or else from
	 * "discussreply" and "discusspraiseperson".
	 */
	public ArrayList<DiscussReply> replyList;
	public List<DiscussPraisePerson> praisePersonList;

	/** -1 not checked yet, 0 the current user has not praised, 1 has praised. */
	private int curUserPraise = -1;

	/**
	 * The backing field is private, so Gear never fills it; it stays -1 until setCurUserPraise is
	 * called.
	 */
	public int getCurUserPraise() {
		return curUserPraise;
	}

	public void setCurUserPraise(int curUserPraise) {
		this.curUserPraise = curUserPraise;
	}
}
