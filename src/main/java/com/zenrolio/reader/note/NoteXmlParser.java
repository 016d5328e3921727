/*
 * Holds one book's notes as an in-memory DOM document. loadDom must run first: it sets the path
 * and makes sure there is a root. After that, loadPage builds layers for the container, append,
 * update and the remove methods edit the document and set mModified, and save writes the document
 * back. Every method that touches the document synchronizes on this parser. removeAll and
 * removePage call the container's reloadPage after their lock is released. A file that exists but
 * cannot be parsed is replaced in memory by an empty document, and save then refuses to write over
 * it.
 */
package com.zenrolio.reader.note;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;

import com.zenrolio.R;
import com.zenrolio.reader.ReaderEx;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The notes of one book, kept in its .ann XML file:
 *
 * <pre>
 * &lt;notes ssid="..."&gt;
 *   &lt;page no="12" type="6"&gt;
 *     &lt;mark style="1" color="..." width="10" left=".." top=".." right=".." bottom=".."/&gt;
 *     &lt;mark style="5" ... points="x,y;x,y;..."/&gt;              (free-hand line)
 *     &lt;mark style="6" ... linkType="0" url="http://..."/&gt;      (link to a web page)
 *     &lt;mark style="6" ... linkType="3" linkPageType="6" linkPageNo="3"/&gt; (link to a page)
 *     &lt;tag color="..." left=".." top=".." right=".." bottom=".." text="..."/&gt;
 *   &lt;/page&gt;
 * &lt;/notes&gt;
 * </pre>
 *
 * Positions are page units (the page at zoom 1), styles are NoteView's. The layers of the page in
 * view keep their element (mXmlSelf) and its page element (mXmlParent); changes are written to the
 * document at once and to the file by save().
 */
public class NoteXmlParser {
	private static final String TAG = "NoteXmlParser";

	private Context mContext;
	private NoteView mNoteView;
	private NoteContainer mNoteContainer;
	private NotePopViewContainer mNotePopViewContainer;
	private TagEditor mTagEditor;
	private String mSsid;
	private String mPath;
	private Document mDocument;
	private boolean mLoaded;
	/**
	 * Set by every edit. Cleared by loadDom and by a successful save.
	 */
	private boolean mModified;
	/**
	 * True only when a file exists at the path but could not be parsed; save checks it.
	 */
	private boolean mUnreadable;

	public NoteXmlParser(Context context, NoteView noteView, NoteContainer container,
			NotePopViewContainer popContainer, TagEditor tagEditor, String ssid) {
		mContext = context;
		mNoteView = noteView;
		mNoteContainer = container;
		mNotePopViewContainer = popContainer;
		mTagEditor = tagEditor;
		mSsid = ssid;
	}

	/** The readers pass their folders; the note file's whole path comes to loadDom. */
	public void setHomeFolder(File homeFolder) {
	}

	public void setPublicDir(String publicDir) {
	}

	/** Reads the note file at path; a file not there yet (or unreadable) starts empty. */
	public synchronized void loadDom(String path) {
		mPath = path;
		mDocument = readDocument(new File(path));
		// readDocument returns null both for a missing file and for a broken one; the exists check
		// tells them apart, and only a broken file blocks saving.
		mUnreadable = mDocument == null && new File(path).exists();
		if (mDocument == null) {
			mDocument = newDocument("notes");
			// The ssid is set only on a fresh document; a loaded file keeps whatever root
			// attributes it has.
			mDocument.getDocumentElement().setAttribute("ssid", mSsid);
		}
		// Loading replaces mDocument and clears mModified, so unsaved edits to the previous
		// document are lost.
		mModified = false;
		mLoaded = true;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/** Writes the notes to the file if they changed, unless the file there could not be read. */
	public synchronized void save() {
		if (mDocument != null && mModified && !mUnreadable) {
			// If the write fails, mModified stays true, so the next save tries again.
			if (writeDocument(mDocument, new File(mPath))) {
				mModified = false;
			}
		}
	}

	/** Shows the notes of a page through the container's layers. */
	synchronized void loadPage(String pageNo, String pageType) {
		// With create false, a page that has no element adds nothing, and the container's lists
		// were already emptied by reloadPage.
		Element page = findPage(pageNo, pageType, false);
		if (page == null) {
			return;
		}
		float zoom = mNoteContainer.getmZoomCurValue();
		NodeList nodes = page.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Text nodes, such as indentation whitespace, are skipped.
			if (!(nodes.item(i) instanceof Element)) {
				continue;
			}
			Element el = (Element) nodes.item(i);
			// Every child must carry all four bounds and a color. A missing attribute reads as an
			// empty string, and the parse throws NumberFormatException, which stops the rest of
			// the page from loading.
			float left = getFloat(el, "left");
			float top = getFloat(el, "top");
			float right = getFloat(el, "right");
			float bottom = getFloat(el, "bottom");
			// Parsing as a long and then narrowing accepts both the signed int that writeMark
			// stores and an unsigned form: 4294901760 narrows to the same bits as 0xFFFF0000.
			int color = (int) Long.parseLong(el.getAttribute("color"));
			if ("mark".equals(el.getTagName())) {
				int style = Integer.parseInt(el.getAttribute("style"));
				float width = getFloat(el, "width");
				// The caches grow on demand, so a page can hold any number of notes.
				if (mNoteContainer.mMarkCache.isEmpty()) {
					mNoteContainer.addMarkCache();
				}
				NoteLayer nl = mNoteContainer.mMarkCache.pop();
				// Only the free-hand style gets a line and only LINK gets a link; every other
				// style sets both to null, so a reused layer keeps nothing from its last page.
				nl.setmLiberalLine(style == NoteView.LIBERALLINE ? new LiberalLine(left, top,
						parsePoints(el.getAttribute("points"))) : null);
				nl.setmNoteLink(style == NoteView.LINK ? readLink(el) : null);
				nl.mStyle = style;
				nl.init(left, top, right, bottom, mNoteView, markPaint(style, color, width),
						mNoteContainer, mNotePopViewContainer);
				nl.setmPaintCurWidth(width);
				nl.mXmlSelf = el;
				nl.mXmlParent = page;
				nl.onChange(zoom, mNoteContainer.getLayerOffsetX(),
						mNoteContainer.getLayerOffsetY());
				mNoteContainer.mMarkInUseList.add(nl);
				nl.show();
			} else if ("tag".equals(el.getTagName())) {
				if (mNoteContainer.mTagCache.isEmpty()) {
					mNoteContainer.addTagCache();
				}
				TagLayer tl = mNoteContainer.mTagCache.pop();
				tl.init(left, top, right, bottom, zoom, el.getAttribute("text"), mTagEditor,
						mNoteView);
				// Alpha is forced to opaque: a stored 0x00ff0000 is shown as 0xffff0000.
				tl.mTagStr.setTextColor(color | 0xff000000);
				mTagEditor.setTitle(tl);
				tl.mXmlSelf = el;
				tl.mXmlParent = page;
				tl.onChange(zoom, mNoteContainer.getLayerOffsetX(),
						mNoteContainer.getLayerOffsetY());
				mNoteContainer.mTagInUseList.add(tl);
				tl.show();
			}
		}
	}

	/** Writes a new mark (or tag) of the page into the document. */
	synchronized void append(String pageNo, String pageType, NoteLayer nl, TagLayer tl) {
		// mDocument is null only before loadDom, and then nothing is recorded.
		if (mDocument == null) {
			return;
		}
		Element page = findPage(pageNo, pageType, true);
		if (nl != null) {
			Element el = mDocument.createElement("mark");
			// The mark's start point is taken as its corner when it is first written; later,
			// update passes the moved corner explicitly.
			writeMark(el, nl, nl.mSx, nl.mSy);
			page.appendChild(el);
			nl.mXmlSelf = el;
			nl.mXmlParent = page;
		}
		if (tl != null) {
			Element el = mDocument.createElement("tag");
			writeTag(el, tl, tl.mLTx, tl.mLTy);
			page.appendChild(el);
			tl.mXmlSelf = el;
			tl.mXmlParent = page;
		}
		// The file itself changes only when save runs.
		mModified = true;
	}

	/**
	 * A mark (or tag) was moved, recoloured, resized or edited: ltPoint is its top-left corner on
	 * the page now.
	 */
	public synchronized void update(NoteLayer nl, TagLayer tl, PointF ltPoint) {
		// Layers that have no element yet are ignored; ltPoint must be non-null whenever a layer
		// has one.
		if (nl != null && nl.mXmlSelf != null) {
			writeMark(nl.mXmlSelf, nl, ltPoint.x, ltPoint.y);
			mModified = true;
		}
		if (tl != null && tl.mXmlSelf != null) {
			writeTag(tl.mXmlSelf, tl, ltPoint.x, ltPoint.y);
			mModified = true;
		}
	}

	/** Deletes a mark (or tag) from the document. */
	public synchronized void remove(NoteLayer nl, TagLayer tl) {
		// removeElement ignores a layer whose element is gone or is no longer under the recorded
		// page, so a second remove does nothing.
		if (nl != null) {
			removeElement(nl.mXmlParent, nl.mXmlSelf);
		}
		if (tl != null) {
			removeElement(tl.mXmlParent, tl.mXmlSelf);
		}
	}

	/** Deletes every note of the book. */
	public void removeAll() {
		synchronized (this) {
			if (mDocument == null) {
				return;
			}
			Element root = mDocument.getDocumentElement();
			// Every child of the root goes, including text nodes; the root and its ssid stay.
			while (root.getFirstChild() != null) {
				root.removeChild(root.getFirstChild());
			}
			mModified = true;
		}
		// The reload calls back into loadPage, which now finds no page, so the layers shown are
		// cleared.
		mNoteContainer.reloadPage();
	}

	/** Deletes the notes of one page. */
	public void removePage(String pageNo, String pageType) {
		synchronized (this) {
			Element page = findPage(pageNo, pageType, false);
			if (page == null) {
				return;
			}
			page.getParentNode().removeChild(page);
			mModified = true;
		}
		// The layers are rebuilt, and so emptied, only when the deleted page is the one on screen.
		if (pageNo.equals(String.valueOf(mNoteContainer.mPageNo))
				&& pageType.equals(String.valueOf(mNoteContainer.mPageType))) {
			mNoteContainer.reloadPage();
		}
	}

	/**
	 * Lists the pages that have notes, one map each: "pageNum" (String), "pageType" (Integer),
	 * "noteType" (the kinds of note on it) and "noteText" (its tags' texts, or none). The handler,
	 * if given, is told (REFRESH_NOTE_LIST) when the list is full.
	 */
	public void getNoteList(List<Map<String, Object>> list, ReaderEx.NoteHandler handler) {
		String[] names = mContext.getResources().getStringArray(R.array.note_style_names);
		synchronized (this) {
			if (mDocument != null) {
				// Pages come in document order, so the list follows the order in which pages were
				// first given a note.
				NodeList pages = mDocument.getElementsByTagName("page");
				for (int i = 0; i < pages.getLength(); i++) {
					Element page = (Element) pages.item(i);
					StringBuilder types = new StringBuilder();
					StringBuilder texts = new StringBuilder();
					NodeList nodes = page.getChildNodes();
					for (int j = 0; j < nodes.getLength(); j++) {
						if (!(nodes.item(j) instanceof Element)) {
							continue;
						}
						Element el = (Element) nodes.item(j);
						String name;
						if ("tag".equals(el.getTagName())) {
							name = names[NoteView.TAG];
							// The texts of several tags are joined with "; ", so "a" and "b" give
							// "a; b".
							if (texts.length() > 0) {
								texts.append("; ");
							}
							texts.append(el.getAttribute("text"));
						} else {
							int style = Integer.parseInt(el.getAttribute("style"));
							// Style 0 or a style outside the names array gives an empty name,
							// which the check below never adds.
							name = style > 0 && style < names.length ? names[style] : "";
						}
						// Each kind is listed once, separated by spaces, so three marks of one
						// style and a tag give two names.
						if (types.indexOf(name) < 0) {
							if (types.length() > 0) {
								types.append(' ');
							}
							types.append(name);
						}
					}
					// A page whose notes gave no name is left out of the list.
					if (types.length() == 0) {
						continue;
					}
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("pageNum", page.getAttribute("no"));
					// "pageNum" stays a String, which BookNoteAdapter casts it back to; the type
					// is parsed into an Integer.
					item.put("pageType", Integer.valueOf(page.getAttribute("type")));
					item.put("noteType", types.toString());
					// The key is left out when there are no tags, so BookNoteAdapter shows the
					// kinds alone.
					if (texts.length() > 0) {
						item.put("noteText", texts.toString());
					}
					list.add(item);
				}
			}
		}
		// The handler is told after the lock is released, even when there was no document.
		if (handler != null) {
			handler.sendEmptyMessage(ReaderEx.NoteHandler.REFRESH_NOTE_LIST);
		}
	}

	private void writeMark(Element el, NoteLayer nl, float left, float top) {
		el.setAttribute("style", String.valueOf(nl.mStyle));
		el.setAttribute("color", String.valueOf(nl.mPaint.getColor()));
		el.setAttribute("width", String.valueOf(nl.getmPaintCurWidth()));
		el.setAttribute("left", String.valueOf(left));
		el.setAttribute("top", String.valueOf(top));
		// right and bottom keep the mark's size at the new corner: left 100 with mSx 40 and mEx 70
		// gives right 130.
		el.setAttribute("right", String.valueOf(left + nl.mEx - nl.mSx));
		el.setAttribute("bottom", String.valueOf(top + nl.mEy - nl.mSy));
		LiberalLine line = nl.getmLiberalLine();
		// Points are written as "x,y;x,y", which parsePoints reads back: (115,27) and (120,30)
		// become "115.0,27.0;120.0,30.0".
		if (nl.mStyle == NoteView.LIBERALLINE && line != null) {
			float[] pts = line.getPagePoints();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i + 1 < pts.length; i += 2) {
				if (i > 0) {
					sb.append(';');
				}
				sb.append(pts[i]).append(',').append(pts[i + 1]);
			}
			el.setAttribute("points", sb.toString());
		}
		NoteLink link = nl.getmNoteLink();
		if (nl.mStyle == NoteView.LINK && link != null) {
			el.setAttribute("linkType", String.valueOf(link.getmType()));
			// A link to a page writes the target page and drops url, because readLink prefers url
			// whenever it is present; other link types write url only when they have one.
			if (link.getmType() == NoteLink.TYPE_SELF) {
				el.setAttribute("linkPageType", String.valueOf(link.getmPageType()));
				el.setAttribute("linkPageNo", String.valueOf(link.getmPageNum()));
				el.removeAttribute("url");
			} else if (link.getmURL() != null) {
				el.setAttribute("url", link.getmURL());
			}
		}
	}

	private void writeTag(Element el, TagLayer tl, float left, float top) {
		// The tag's color is taken from its text view's default text color; its size is kept from
		// its left/right and top/bottom bounds.
		el.setAttribute("color", String.valueOf(tl.mTagStr.getTextColors().getDefaultColor()));
		el.setAttribute("left", String.valueOf(left));
		el.setAttribute("top", String.valueOf(top));
		el.setAttribute("right", String.valueOf(left + tl.mRight - tl.mLeft));
		el.setAttribute("bottom", String.valueOf(top + tl.mBottom - tl.mTop));
		el.setAttribute("text", tl.mStr);
	}

	private NoteLink readLink(Element el) {
		NoteLink link = new NoteLink(mContext);
		link.setmNoteHandler(mNoteView.getmNoteHandler());
		// Whether url is present decides the kind. Without it, linkPageType and linkPageNo must
		// both be present and numeric, or parseInt throws.
		if (el.hasAttribute("url")) {
			link.parseUrl(el.getAttribute("url"), 0, 0);
		} else {
			link.parseUrl(null, Integer.parseInt(el.getAttribute("linkPageType")),
					Integer.parseInt(el.getAttribute("linkPageNo")));
		}
		return link;
	}

	/** The pen of a saved mark: as NoteView.resetPaint sets it for the style. */
	private Paint markPaint(int style, int color, float width) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(width);
		// LINK is drawn as an outline and every other style is filled; LINE and LIBERALLINE get
		// square ends, and the rest get round ones.
		if (style == NoteView.LINK) {
			paint.setStyle(Paint.Style.STROKE);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
		if (style == NoteView.LINE || style == NoteView.LIBERALLINE) {
			paint.setStrokeCap(Paint.Cap.SQUARE);
		} else {
			paint.setStrokeCap(Paint.Cap.ROUND);
		}
		return paint;
	}

	private Element findPage(String pageNo, String pageType, boolean create) {
		if (mDocument == null) {
			return null;
		}
		// A linear search on every call; the first match in document order wins.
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
		// A new page is appended at the end of the root.
		Element page = mDocument.createElement("page");
		page.setAttribute("no", pageNo);
		page.setAttribute("type", pageType);
		mDocument.getDocumentElement().appendChild(page);
		return page;
	}

	private void removeElement(Element parent, Element self) {
		// The parent check leaves alone an element that was already removed or that sits under
		// another page.
		if (parent == null || self == null || self.getParentNode() != parent) {
			return;
		}
		parent.removeChild(self);
		// a page left with no note goes too
		boolean empty = true;
		// Only element children count, so leftover whitespace text does not keep a page element in
		// the document.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				empty = false;
				break;
			}
		}
		if (empty && parent.getParentNode() != null) {
			parent.getParentNode().removeChild(parent);
		}
		// Set only when something was actually removed.
		mModified = true;
	}

	private static float getFloat(Element el, String name) {
		// A missing attribute reads as an empty string, which makes this throw
		// NumberFormatException.
		return Float.parseFloat(el.getAttribute(name));
	}

	private static float[] parsePoints(String text) {
		// Empty text gives no points, so the line draws nothing.
		if (text == null || text.length() == 0) {
			return new float[0];
		}
		String[] pairs = text.split(";");
		float[] pts = new float[pairs.length * 2];
		for (int i = 0; i < pairs.length; i++) {
			String[] xy = pairs[i].split(",");
			// "1.5,2;3,4" gives [1.5, 2, 3, 4]; a pair without a comma throws
			// ArrayIndexOutOfBoundsException.
			pts[i * 2] = Float.parseFloat(xy[0]);
			pts[i * 2 + 1] = Float.parseFloat(xy[1]);
		}
		return pts;
	}

	public static Document newDocument(String rootName) {
		try {
			// A configuration failure is rethrown unchecked, so this never returns null; loadDom
			// relies on that.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			doc.appendChild(doc.createElement(rootName));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The XML document in file, or null when there is none or it cannot be read. */
	public static Document readDocument(File file) {
		// A missing file returns null without logging; a parse or read error is logged and also
		// returns null.
		if (!file.exists()) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + file, e);
			return null;
		}
	}

	/** Writes doc to file; false when it cannot. */
	public static boolean writeDocument(Document doc, File file) {
		try {
			File parent = file.getParentFile();
			// The mkdirs result is not checked; if the folder still cannot be made, transform
			// fails below and the method returns false.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// Only the encoding is set; every other output property keeps the transformer's
			// default.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.transform(new DOMSource(doc), new StreamResult(file));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "cannot write " + file, e);
			return false;
		}
	}
}
