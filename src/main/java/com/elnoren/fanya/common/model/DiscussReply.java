/*
 * Holds one reply to a discussion: the author's ids and name, the creation time and the content,
 * all filled by Gear.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

public class DiscussReply implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String chaoxingid;
	public String creatorname;
	public long createtime;
	public String content;
}
