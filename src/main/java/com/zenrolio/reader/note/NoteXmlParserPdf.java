/*
 * Keeps one book's note XML as an in-memory DOM. loadDom must run first, the other methods change
 * only the DOM, and save writes the whole document back to the same path. parse turns a page's
 * highlight elements into HighLightInfo objects, rescaling their boxes to the current page width.
 * It stores each object's own element and its page element in it, and remove and the update
 * methods take those two elements back to edit the note in place. Every public method is
 * synchronized on the instance, so calls touch the document one at a time.
 */
package com.zenrolio.reader.note;

import android.graphics.RectF;

import com.zenrolio.reader.document.HighLightInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

/**
 * The highlights and text notes of a PDF book, kept in its .ann XML file:
 *
 * <pre>
 * &lt;notes&gt;
 *   &lt;page no="3" type="6"&gt;
 *     &lt;highlight width="600" height="800" noteType=".." color=".." startX=".." startY=".."
 *         endX=".." endY=".." boxes="l,t,r,b;l,t,r,b" text=".."/&gt;
 *   &lt;/page&gt;
 * &lt;/notes&gt;
 * </pre>
 *
 * Positions are pixels of the page as it was drawn (width x height) when the note was made. The
 * selection's start is the top-left of its first box and its end the bottom-right of its last,
 * so that the selection can be found again at another size.
 */
public class NoteXmlParserPdf {
	private String mPath;
	/**
	 * Null until loadDom runs. Until then findPage returns null and save does nothing.
	 */
	private Document mDocument;

	/** Reads the note file at path; a file not there yet (or unreadable) starts empty. */
	public synchronized void loadDom(String path) {
		mPath = path;
		mDocument = NoteXmlParser.readDocument(new File(path));
		if (mDocument == null) {
			// The root is named notes, and findPage appends new page elements under it.
			mDocument = NoteXmlParser.newDocument("notes");
		}
	}

	public synchronized void save() {
		if (mDocument != null) {
			NoteXmlParser.writeDocument(mDocument, new File(mPath));
		}
	}

	/** Fills list with the notes of a page. */
	public synchronized void parse(ArrayList<HighLightInfo> list, String pageNo,
			String pageType, int width, int height) {
		// create is false, so viewing a page that has no notes does not add an empty page element.
		Element page = findPage(pageNo, pageType, false);
		if (page == null) {
			return;
		}
		// getElementsByTagName returns the elements in document order, which is the order append
		// added them.
		NodeList nodes = page.getElementsByTagName("highlight");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element el = (Element) nodes.item(i);
			// A missing attribute reads as "", which parseInt turns into the current size. An
			// older note without a size therefore gets a scale of 1.
			int imgWidth = parseInt(el.getAttribute("width"), width);
			int imgHeight = parseInt(el.getAttribute("height"), height);
			HighLightInfo hli = new HighLightInfo();
			hli.pageNo = Integer.parseInt(pageNo);
			hli.pageType = Integer.parseInt(pageType);
			hli.imgWidth = imgWidth;
			hli.imgHeight = imgHeight;
			hli.noteType = parseInt(el.getAttribute("noteType"), 0);
			// The colour is parsed as a long and then narrowed, so it loads whether it was written
			// as a signed int or as an unsigned 32-bit number; both give the same int.
			hli.color = (int) Long.parseLong(el.getAttribute("color"));
			hli.startX = Float.parseFloat(el.getAttribute("startX"));
			hli.startY = Float.parseFloat(el.getAttribute("startY"));
			hli.endX = Float.parseFloat(el.getAttribute("endX"));
			hli.endY = Float.parseFloat(el.getAttribute("endY"));
			// For example, a note made at width 600 and drawn now at 900 gets a scale of 1.5, so
			// the box "10,20,30,40" becomes 15,30,45,60.
			hli.boxes = parseBoxes(el.getAttribute("boxes"), (float) width / imgWidth);
			if (el.hasAttribute("text")) {
				hli.noteText = el.getAttribute("text");
			}
			// These two elements are what remove, update, updateNoteText and updateNoteTagPos
			// later receive.
			hli.mXmlSelf = el;
			hli.mXmlParent = page;
			list.add(hli);
		}
	}

	/** Adds a note of a page drawn width x height. */
	public synchronized void append(HighLightInfo hli, String pageNo, String pageType,
			String width, String height) {
		// create is true, so the first note of a page also adds the page element.
		Element page = findPage(pageNo, pageType, true);
		Element el = mDocument.createElement("highlight");
		el.setAttribute("width", width);
		el.setAttribute("height", height);
		el.setAttribute("noteType", String.valueOf(hli.noteType));
		el.setAttribute("color", String.valueOf(hli.color));
		StringBuilder sb = new StringBuilder();
		// When there are no boxes, the start and end already in hli are written as they are and
		// boxes is left empty; parseBoxes reads that back as null.
		if (hli.boxes != null && hli.boxes.length > 0) {
			RectF first = hli.boxes[0];
			RectF last = hli.boxes[hli.boxes.length - 1];
			// The caller's object is overwritten too, so it matches what is stored.
			hli.startX = first.left;
			hli.startY = first.top;
			hli.endX = last.right;
			hli.endY = last.bottom;
			for (RectF r : hli.boxes) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				// Boxes are joined by ';', each written as left,top,right,bottom. Two boxes give,
				// for example, "1.0,2.0,3.0,4.0;5.0,6.0,7.0,8.0".
				sb.append(r.left).append(',').append(r.top).append(',').append(r.right)
						.append(',').append(r.bottom);
			}
		}
		el.setAttribute("startX", String.valueOf(hli.startX));
		el.setAttribute("startY", String.valueOf(hli.startY));
		el.setAttribute("endX", String.valueOf(hli.endX));
		el.setAttribute("endY", String.valueOf(hli.endY));
		el.setAttribute("boxes", sb.toString());
		if (hli.noteText != null) {
			el.setAttribute("text", hli.noteText);
		}
		// The note exists only in memory until save is called.
		page.appendChild(el);
		hli.mXmlSelf = el;
		hli.mXmlParent = page;
	}

	public synchronized void remove(Element parent, Element self) {
		// Checking the parent makes a repeated call with elements already removed do nothing.
		if (parent != null && self != null && self.getParentNode() == parent) {
			parent.removeChild(self);
			// A page left without highlights is dropped, so findPage no longer finds it.
			if (parent.getElementsByTagName("highlight").getLength() == 0
					&& parent.getParentNode() != null) {
				parent.getParentNode().removeChild(parent);
			}
		}
	}

	/** A note's colour changed. */
	public synchronized void update(Element parent, Element self, int color) {
		// Only the element changes; the caller's HighLightInfo must be updated by the caller.
		if (self != null) {
			self.setAttribute("color", String.valueOf(color));
		}
	}

	/** A note's text changed (empty: the note keeps no text). */
	public synchronized void updateNoteText(Element parent, Element self, String noteText) {
		if (self != null) {
			// Removing the attribute means parse leaves noteText unset for this note.
			if (noteText == null || noteText.length() == 0) {
				self.removeAttribute("text");
			} else {
				self.setAttribute("text", noteText);
			}
		}
	}

	/** A text note's mark was dragged to x, y. */
	public synchronized void updateNoteTagPos(Element parent, Element self, float x, float y) {
		if (self != null) {
			// Only the start moves; the end and the boxes stay as they were.
			self.setAttribute("startX", String.valueOf(x));
			self.setAttribute("startY", String.valueOf(y));
		}
	}

	private Element findPage(String pageNo, String pageType, boolean create) {
		if (mDocument == null) {
			return null;
		}
		// Scans every page, and both no and type must match exactly as strings. So no "3" with
		// type "6" is not the page with no "3" and type "1", and "03" never matches "3".
		NodeList pages = mDocument.getElementsByTagName("page");
		for (int i = 0; i < pages.getLength(); i++) {
			Element page = (Element) pages.item(i);
			if (pageNo.equals(page.getAttribute("no"))
					&& pageType.equals(page.getAttribute("type"))) {
				return page;
			}
		}
		if (!create) {
			return null;
		}
		Element page = mDocument.createElement("page");
		page.setAttribute("no", pageNo);
		page.setAttribute("type", pageType);
		mDocument.getDocumentElement().appendChild(page);
		return page;
	}

	/**
	 * Any text that is not an int, including "" or null, gives def.
	 */
	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The boxes, scaled to the page as drawn now. */
	private static RectF[] parseBoxes(String text, float scale) {
		// An empty string is what append writes for a note without boxes.
		if (text == null || text.length() == 0) {
			return null;
		}
		String[] items = text.split(";");
		RectF[] boxes = new RectF[items.length];
		for (int i = 0; i < items.length; i++) {
			// Each box needs four comma-separated numbers in the order left, top, right, bottom.
			String[] v = items[i].split(",");
			boxes[i] = new RectF(Float.parseFloat(v[0]) * scale, Float.parseFloat(v[1]) * scale,
					Float.parseFloat(v[2]) * scale, Float.parseFloat(v[3]) * scale);
		}
		return boxes;
	}
}
