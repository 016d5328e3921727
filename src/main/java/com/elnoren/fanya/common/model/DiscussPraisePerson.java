/*
 * Holds the cxid of one person who praised a discussion, as an element of
 * Discuss.praisePersonList.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

public class DiscussPraisePerson implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cxid;
}
