/*
 * Holds one card of a chapter, filled by Gear through its public fields; Knowledge.cardList reads
 * these from the "cardList" key or else "card".
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

/**
 * One page (card) of a chapter; content is the HTML shown in the card web view.
 */
public class Card implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String knowledgeid;
	public String title;
	public int cardorder;
	public String content;
}
