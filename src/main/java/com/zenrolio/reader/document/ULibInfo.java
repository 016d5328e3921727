/*
 * Two public int fields and no methods; both start at 0.
 */
package com.zenrolio.reader.document;

/**
 * A library a user is bound to: its id and the number of devices bound under it.
 */
public class ULibInfo {
	public int id;
	public int bindnum;
}
