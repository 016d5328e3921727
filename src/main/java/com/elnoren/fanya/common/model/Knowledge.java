/*
 * Holds one chapter node mapped by Gear and works out its display status lazily from its lock
 * state, its unfinished jobs and its click count.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter (knowledge node) of a course. layer 1 nodes are chapter headings; deeper ones hold the
 * cards. status is "lock" for a node the student cannot open yet.
 */
public class Knowledge implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String STATUS_LOCK = "lock";

	public String id;
	public String name;
	public String label;
	public String status;
	public int layer;
	public int jobUnfinishedCount;
	public int clickcount;
	public List<Card> cardList;
	public Note note;

	/**
	 * Cached after the first computation; private, so Gear never sets it from JSON, and it is
	 * serialized together with the node.
	 */
	private KnowledgeShowStatus showStatus;

	public KnowledgeShowStatus getShowStatus() {
		if (showStatus == null) {
			calShowStatus();
		}
		return showStatus;
	}

	/**
	 * The first match wins, so a lock beats unfinished jobs and unfinished jobs beat clicks. For
	 * example, status null, jobUnfinishedCount 0 and clickcount 3 give FINISHED, and the same node
	 * with jobUnfinishedCount 2 gives UNFINISHED.
	 */
	void calShowStatus() {
		if (STATUS_LOCK.equals(status)) {
			showStatus = KnowledgeShowStatus.LOCK;
		} else if (jobUnfinishedCount > 0) {
			showStatus = KnowledgeShowStatus.UNFINISHED;
		} else if (clickcount > 0) {
			showStatus = KnowledgeShowStatus.FINISHED;
		} else {
			showStatus = KnowledgeShowStatus.NORMAL;
		}
	}
}
