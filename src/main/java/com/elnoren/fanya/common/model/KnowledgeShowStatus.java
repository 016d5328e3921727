/*
 * Chosen by Knowledge.calShowStatus, whose checks run in the same order as these values are
 * declared.
 */
package com.elnoren.fanya.common.model;

/**
 * How a chapter shows in the chapter list: locked, jobs left to do, done, or not started.
 */
public enum KnowledgeShowStatus {
	LOCK, UNFINISHED, FINISHED, NORMAL
}
