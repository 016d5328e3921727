/*
 * Implemented by the owner of a SharePopupWindow, which calls it when shown and on each target
 * button.
 */
package com.elnoren.share;

import com.elnoren.share.document.ShareBean;

/**
 * What the share popup asks its owner: each shareBy* method shares to one target and returns
 * true when the owner has handled it; on false the popup shares getShareBean() through the
 * system's share chooser.
 */
public interface ShareListener {

	/** 易信 */
	public boolean shareByYixin();

	/** 微信朋友圈 */
	public boolean shareByWeixinFriends();

	/** 微信好友 */
	public boolean shareByWeixinFriend();

	/**
	 * May return null; the popup then shows no subject and skips the system share.
	 */
	public ShareBean getShareBean();
}
