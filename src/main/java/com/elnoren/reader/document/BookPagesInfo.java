/*
 * Holds a record string set through setRecord; the class has no getter of its own.
 */
package com.elnoren.reader.document;

/** Where in a book a jump goes: the record (position text) of a bookmark or note. */
public class BookPagesInfo {
	private String record;

	public void setRecord(String record) {
		this.record = record;
	}
}
