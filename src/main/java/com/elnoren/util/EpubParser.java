package com.elnoren.util;

import android.content.Context;

import com.elnoren.other.document.Book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elnoren.document.bookCatelog;
import com.zenrolio.reader.document.CurPageNotes;
import com.zenrolio.reader.document.InterLink;
import com.zenrolio.reader.document.PageNote;
import com.zenrolio.reader.document.PageWordInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Reads an EPUB's metadata and cover through epublib.
 */
public class EpubParser {

	private static EpubParser instance;

	/**
	 * Told when the parse status changes: 1 all pages counted, 2 still counting, 3 the book could
	 * not be parsed.
	 */
	public interface OnParseStatusChangedListener {
		void onParseStatusChanged(int oldStatus, int status);
	}

	private OnParseStatusChangedListener parseStatusListener;
	private int foregroundColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;
	private int paragraphSpace;
	private String fontTitle;
	private String fontTitleEng;
	private String currentBookRecordPath;

	public EpubParser() {
	}

	public synchronized static EpubParser getInstance(Context context) {
		if (instance == null) {
			instance = new EpubParser();
		}
		return instance;
	}

	/**
	 * @param className the result's class in JNI form ("com/elnoren/other/document/Book"), as the
	 *            native parser took it; the result is always a Book
	 * @return the book's title, author, publisher and cover bytes, or null when the file cannot
	 *         be read
	 */
	public Book getBookInfo(String path, String className) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			nl.siegmann.epublib.domain.Book epub = new EpubReader().readEpub(in);
			Book book = new Book();
			book.title = epub.getTitle();
			List<Author> authors = epub.getMetadata().getAuthors();
			if (!authors.isEmpty()) {
				Author author = authors.get(0);
				book.author = (author.getFirstname() + " " + author.getLastname()).trim();
			}
			List<String> publishers = epub.getMetadata().getPublishers();
			if (!publishers.isEmpty()) {
				book.publisher = publishers.get(0);
			}
			if (epub.getCoverImage() != null) {
				book.coverData = epub.getCoverImage().getData();
			}
			book.bookPath = path;
			return book;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/*
	 * The reader's page engine: the book's text (its spine, HTML stripped) is laid out in the
	 * output size with the chosen font and margins and handed out one page at a time as PNG bytes.
	 * Font sizes are levels 1 to 10; a level is 2 px of type above 12 px.
	 */
	private static final int MIN_FONT_SIZE = 1;
	private static final int MAX_FONT_SIZE = 10;
	private static final int DEFAULT_FONT_SIZE = 5;

	private nl.siegmann.epublib.domain.Book book;
	private String readBk;
	private String fontFilePath;
	private String fontFilePathEng;
	private int fontSize = DEFAULT_FONT_SIZE;
	private int vertSpace;
	private int wordSpace;
	private int tabSize;
	private int marginLeft, marginTop, marginRight, marginBottom;
	private int outputWidth, outputHeight;
	/** The text of the book and, per spine section, where it starts in it. */
	private StringBuilder text;
	private List<Integer> sectionStarts;
	private StaticLayout layout;
	/** The first line of each page. */
	private List<Integer> pageLines;
	private int currentPage;
	/** 0 when a book is open and laid out, -1 when none is. */
	private int status = -1;

	/**
	 * Opens the EPUB at path and lays it out.
	 * 
	 * @return the number of pages, or 0 when the file cannot be read
	 */
	public int openBook(String path) {
		closeBook();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			book = new EpubReader().readEpub(in);
			text = new StringBuilder();
			sectionStarts = new ArrayList<Integer>();
			for (int i = 0; i < book.getSpine().size(); i++) {
				sectionStarts.add(text.length());
				Resource res = book.getSpine().getResource(i);
				text.append(htmlToText(new String(res.getData(), "UTF-8"))).append("\n\n");
			}
			currentPage = 1;
			layoutPages();
			status = 0;
			return pageLines.size();
		} catch (Exception e) {
			e.printStackTrace();
			book = null;
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Opens the EPUB at path and lays it out, telling the parse status listener the outcome (0 to
	 * 1, or 0 to 3 when the book cannot be read).
	 * 
	 * @return the number of pages, 0 when the file cannot be read
	 */
	public int openBookNew(String path) {
		int pages = openBook(path);
		if (parseStatusListener != null)
			parseStatusListener.onParseStatusChanged(0, pages > 0 ? 1 : 3);
		return pages;
	}

	/** The bytes of the book's resource at href (an image inside the book), null when none. */
	public byte[] getResourceData(String href) {
		if (book == null || href == null)
			return null;
		Resource res = book.getResources().getByHref(href);
		try {
			return res == null ? null : res.getData();
		} catch (IOException e) {
			return null;
		}
	}

	public void setOnParseStatusChangedListener(OnParseStatusChangedListener listener) {
		parseStatusListener = listener;
	}

	/** The text colour, given as blue, green, red. */
	public void setForegroundColor(int blue, int green, int red) {
		foregroundColor = Color.rgb(red, green, blue);
	}

	/** The page colour, given as blue, green, red. */
	public void setBackgroundColor(int blue, int green, int red) {
		backgroundColor = Color.rgb(red, green, blue);
	}

	/** The space between paragraphs, in pixels. */
	public void setParagraphSpace(int paragraphSpace) {
		this.paragraphSpace = paragraphSpace;
	}

	/** The name of the font of Chinese text. */
	public void setFontTitle(String fontTitle) {
		this.fontTitle = fontTitle;
	}

	/** The name of the font of Latin text. */
	public void setFontTitleEng(String fontTitleEng) {
		this.fontTitleEng = fontTitleEng;
	}

	/** The folder where the reading position of the open book is kept. */
	public void setCurrentBookRecordPath(String path) {
		currentBookRecordPath = path;
	}

	public void closeBook() {
		book = null;
		text = null;
		layout = null;
		pageLines = null;
		status = -1;
	}

	private static String htmlToText(String html) {
		String s = html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "");
		s = s.replaceAll("(?i)<br[^>]*>|</p>|</div>|</h[1-6]>|</li>", "\n");
		s = s.replaceAll("<[^>]+>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
		return s.replaceAll("[ \t\r]+", " ").replaceAll(" *\n[ \n]*", "\n").trim();
	}

	/** Lays the text out again in the output size, keeping the reader on the same text. */
	private void layoutPages() {
		int offset = 0;
		if (layout != null && pageLines != null && currentPage > 0
				&& currentPage <= pageLines.size())
			offset = layout.getLineStart(pageLines.get(currentPage - 1));
		int width = Math.max(1, outputWidth - marginLeft - marginRight);
		int height = Math.max(1, outputHeight - marginTop - marginBottom);
		if (outputWidth <= 0 || outputHeight <= 0) {
			width = 480;
			height = 640;
		}
		TextPaint paint = textPaint();
		layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f,
				vertSpace, false);
		pageLines = new ArrayList<Integer>();
		int line = 0;
		while (line < layout.getLineCount()) {
			pageLines.add(line);
			int bottom = layout.getLineTop(line) + height;
			int next = line + 1;
			while (next < layout.getLineCount() && layout.getLineBottom(next) <= bottom)
				next++;
			line = next;
		}
		if (pageLines.isEmpty())
			pageLines.add(0);
		currentPage = 1;
		for (int i = 0; i < pageLines.size(); i++) {
			if (layout.getLineStart(pageLines.get(i)) <= offset)
				currentPage = i + 1;
		}
	}

	private TextPaint textPaint() {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(foregroundColor);
		paint.setTextSize(12 + 2 * fontSize);
		if (fontFilePath != null && new File(fontFilePath).isFile()) {
			try {
				paint.setTypeface(Typeface.createFromFile(fontFilePath));
			} catch (RuntimeException e) {
				// the default face stays
			}
		}
		return paint;
	}

	/** The page (1-based) drawn as PNG bytes, or null when no book is open. */
	private byte[] renderPage(int page) {
		if (status != 0 || page < 1 || page > pageLines.size())
			return null;
		currentPage = page;
		int w = outputWidth > 0 ? outputWidth : 480 + marginLeft + marginRight;
		int h = outputHeight > 0 ? outputHeight : 640 + marginTop + marginBottom;
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(backgroundColor);
		int first = pageLines.get(page - 1);
		int last = page < pageLines.size() ? pageLines.get(page) : layout.getLineCount();
		int top = layout.getLineTop(first);
		canvas.save();
		canvas.clipRect(marginLeft, marginTop, w - marginRight, marginTop
				+ layout.getLineTop(last) - top);
		canvas.translate(marginLeft, marginTop - top);
		layout.draw(canvas);
		canvas.restore();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		bm.recycle();
		return out.toByteArray();
	}

	public int getStatus() {
		return status;
	}

	public int getAllPageNum() {
		return pageLines == null ? 0 : pageLines.size();
	}

	public int getCurrentPageNum() {
		return currentPage;
	}

	public byte[] parse(int pageNo) {
		return renderPage(pageNo);
	}

	public byte[] getCurrentPage() {
		return renderPage(currentPage);
	}

	public byte[] getNextPage() {
		return renderPage(currentPage + 1);
	}

	public byte[] getPrevPage() {
		return renderPage(currentPage - 1);
	}

	public byte[] gotoPage(int pageNum) {
		return renderPage(pageNum);
	}

	/** Larger type; 0 when done, -1 at the largest size or with no book. */
	public int zoomIn() {
		return changeFontSize(fontSize + 1);
	}

	/** Smaller type; 0 when done, -1 at the smallest size or with no book. */
	public int zoomOut() {
		return changeFontSize(fontSize - 1);
	}

	public int zoomDefault() {
		return changeFontSize(DEFAULT_FONT_SIZE);
	}

	private int changeFontSize(int size) {
		if (status != 0 || size < MIN_FONT_SIZE || size > MAX_FONT_SIZE)
			return -1;
		fontSize = size;
		layoutPages();
		return 0;
	}

	/** Lays the book out again with the current settings; 0 when done. */
	public int refreshPage() {
		if (status != 0)
			return -1;
		layoutPages();
		return 0;
	}

	/** The table of contents; an entry's id is the page where its section starts. */
	public bookCatelog[] getCatalogTest() {
		if (status != 0)
			return null;
		List<bookCatelog> list = new ArrayList<bookCatelog>();
		addCatalog(book.getTableOfContents().getTocReferences(), 1, list);
		return list.toArray(new bookCatelog[list.size()]);
	}

	private void addCatalog(List<TOCReference> refs, int level, List<bookCatelog> list) {
		for (TOCReference ref : refs) {
			bookCatelog cate = new bookCatelog();
			cate.level = level;
			cate.title = ref.getTitle();
			cate.id = pageOfResource(ref.getResource());
			list.add(cate);
			addCatalog(ref.getChildren(), level + 1, list);
		}
	}

	private int pageOfResource(Resource res) {
		int index = res == null ? -1 : book.getSpine().getResourceIndex(res);
		if (index < 0)
			return 1;
		int offset = sectionStarts.get(index);
		int line = layout.getLineForOffset(offset);
		int page = 1;
		for (int i = 0; i < pageLines.size(); i++) {
			if (pageLines.get(i) <= line)
				page = i + 1;
		}
		return page;
	}

	/** Makes the catalogue entry's page the current one; 0 when done. */
	public int gotoCatalog(int index) {
		if (status != 0 || index < 1 || index > pageLines.size())
			return -1;
		currentPage = index;
		return 0;
	}

	/* Text selection and notes inside an EPUB page are not kept by this engine. */
	public PageWordInfo getCurPageWordInfo() {
		return null;
	}

	public PageWordInfo getCurPageWordInfoTest() {
		return null;
	}

	public int setHighLightColorTypeAutoChange(int colorType) {
		return -1;
	}

	public int drawCurPageHighLight(PageNote note) {
		return -1;
	}

	public CurPageNotes getCurPageNotes() {
		return null;
	}

	public int deleteCurPageNoteById(int noteId) {
		return -1;
	}

	public int modifyCurPageNoteById(PageNote note) {
		return -1;
	}

	public InterLink[] getCurPageInterLinks() {
		return null;
	}

	public void setReadBk(String readBk) {
		this.readBk = readBk;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = Math.max(MIN_FONT_SIZE, Math.min(MAX_FONT_SIZE, fontSize));
	}

	public String getFontFilePath() {
		return fontFilePath;
	}

	public void setFontFilePath(String fontFilePath) {
		this.fontFilePath = fontFilePath;
	}

	public void setFontFilePathEng(String fontFilePathEng) {
		this.fontFilePathEng = fontFilePathEng;
	}

	public void setLineSpace(int lineSpace) {
		this.vertSpace = lineSpace;
	}

	public void setWordSpace(int wordSpace) {
		this.wordSpace = wordSpace;
	}

	public int getWordSpace() {
		return wordSpace;
	}

	public void setVertSpace(int vertSpace) {
		this.vertSpace = vertSpace;
	}

	public int getVertSpace() {
		return vertSpace;
	}

	public void setTabSize(int tabSize) {
		this.tabSize = tabSize;
	}

	public int getTabSize() {
		return tabSize;
	}

	public void setMargin(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public void setOutputWidth(int outputWidth) {
		this.outputWidth = outputWidth;
		if (status == 0)
			layoutPages();
	}

	public void setOutputHeight(int outputHeight) {
		this.outputHeight = outputHeight;
		if (status == 0)
			layoutPages();
	}
}
