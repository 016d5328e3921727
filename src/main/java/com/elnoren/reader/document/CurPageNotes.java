/*
 * Adds a public list of this package's NoteInfo objects, empty when created, to the superclass
 * record of a page's notes.
 */
package com.elnoren.reader.document;

import java.util.ArrayList;
import java.util.List;

/** The notes that may lie on the current e-book page. */
public class CurPageNotes extends com.zenrolio.reader.document.CurPageNotes {
	public List<NoteInfo> Notes = new ArrayList<NoteInfo>();
}
