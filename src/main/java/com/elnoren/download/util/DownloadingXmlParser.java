/*
 * Keeps a record of books being downloaded in homeFolder/downloading.xml so an interrupted
 * download can be resumed. getInstance creates the single instance and loads the file into an
 * in-memory DOM, writing an empty Downloading root first if the file is missing or empty. Each
 * add, complete or remove call edits that DOM and then calls save, which rewrites the whole file.
 * A Book entry holds ssid, name, url, cover, type and a state: 1 while downloading, 2 once
 * complete.
 */
package com.elnoren.download.util;

import android.os.Environment;
import android.util.Xml;

import com.elnoren.other.document.Book;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * 该xml文件主要是为了存放正在下载的Book，解决断点续传的问题
 */
public class DownloadingXmlParser {

	/**
	 * Element and attribute names used in the file; DOWNLOADING is the root element and there is
	 * one BOOK element per download.
	 */
	public static final String DOWNLOADING = "Downloading";
	public static final String BOOK = "Book";
	public static final String URL = "url";
	public static final String SSID = "ssid";
	public static final String TYPE = "type";
	public static final String NAME = "name";
	public static final String COVER = "cover";
	public static final String STATE = "state";

	public static final String FILENAME = "downloading.xml";

	public final String TAG = "DownloadingXmlParser";
	private DocumentBuilderFactory mDocBuilderFactory;
	private DocumentBuilder mDocBuilder;
	private static DownloadingXmlParser mDownloadingXmlParser = null;

	/**
	 * 文件路径
	 */
	private String mFilePath;

	private Document mDom;

	/**
	 * If no DocumentBuilder can be made, the error is only printed and mDocBuilder stays null.
	 */
	private DownloadingXmlParser() {
		mDocBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			mDocBuilder = mDocBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	/**
	 * Synchronized so that two threads calling at once cannot both create and load an instance;
	 * the file is loaded only on the first call.
	 */
	public static synchronized DownloadingXmlParser getInstance() {
		if (mDownloadingXmlParser == null) {
			mDownloadingXmlParser = new DownloadingXmlParser();
			mDownloadingXmlParser.setmFilePath(ConstantModule.homeFolder
					.getAbsolutePath()+File.separator+FILENAME);
			mDownloadingXmlParser.loadDom(mDownloadingXmlParser.getmFilePath());
		}
		return mDownloadingXmlParser;
	}

	/**
	 * 加载解析文件
	 */
	public void loadDom(String path) {
		// A null or empty path leaves mFilePath and mDom as they were.
		if (path == null || "".equals(path)) {
			return;
		}
		mFilePath = path;
		OutputStreamWriter mOutStreamWriter = null;
		FileOutputStream fos = null;
		try {
			File f = new File(mFilePath);
			// A zero-length file is handled like a missing one and is overwritten with a fresh
			// root before parsing.
			if (!f.exists() || f.length() == 0) {
				// 如果文件不存在的话，新建一个。
				File pFile = f.getParentFile();
				if (!pFile.exists()) {// 新建父文件夹，必须的。
					pFile.mkdirs();
				}
				f.createNewFile();
				fos = new FileOutputStream(f);
				mOutStreamWriter = new OutputStreamWriter(
						fos,
						"gb2312");
				// If the skeleton cannot be built, the method returns without parsing, so mDom
				// keeps its earlier value, which is null on the first load.
				String c = doCreate();
				if (c != null) {
					mOutStreamWriter.write(c);
					fos.flush();
					mOutStreamWriter.flush();
				} else {
					return;
				}

			}
			FileInputStream fio = new FileInputStream(f);
			mDom = mDocBuilder.parse(fio);
		} catch (Exception e) {
			e.printStackTrace();
			// A file that cannot be read or parsed is started afresh, as a missing one is: the
			// next save writes the new document over it.
			mDom = mDocBuilder.newDocument();
			mDom.appendChild(mDom.createElement(DOWNLOADING));
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (mOutStreamWriter != null) {
					mOutStreamWriter.close();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 通过ssid来获取正在下载的Book
	 */
	public Book getDownloadingBook(int ssid) {
		Book book=null;
		if (mDom == null) {
			return book;
		}
		// Entries are matched by exact string: ssid 42 matches ssid="42" but not "042", and the
		// first match wins.
		String ssids = String.valueOf(ssid);
		NodeList nl = mDom.getElementsByTagName(BOOK);
		if (nl == null || nl.getLength() == 0) {
			return book;
		}
		int size = nl.getLength();
		for (int i = 0; i < size; i++) {
			Element e = (Element) nl.item(i);
			String s = e.getAttribute(SSID);
			if (s.equals(ssids)) {
				book=new Book();
				book.ssid = ssid;
				book.title=e.getAttribute(NAME);
				book.bookProtocol = e.getAttribute(URL);
				book.cover=e.getAttribute(COVER);
				// A type attribute that is not a decimal integer, including an empty one, makes
				// parseInt throw NumberFormatException out of this method.
				book.bookType = Integer.parseInt(e.getAttribute(TYPE));
				break;
			}
		}
		return book;
	}
	
	/**
	 * 添加一本正在下载的Book
	 */
	public void addDownloadingBook(int ssid,String name,String url,String cover,String type){
		// Nothing checks for an existing entry with the same ssid, so adding twice leaves two
		// entries, and lookups return the first.
		Element root = getRootElement();
		Element book = mDom.createElement(BOOK);
		book.setAttribute(SSID, String.valueOf(ssid));
		book.setAttribute(NAME, name);
		book.setAttribute(URL, url);
		book.setAttribute(COVER, cover);
		book.setAttribute(TYPE, type);
		// State 1 marks the book as still downloading; completeDownloadBook changes it to 2.
		book.setAttribute(STATE, String.valueOf(1));
		root.appendChild(book);
		save();
	}
	
	/**
	 * 下载后，修改该节点的状态。设置为2
	 */
	public void completeDownloadBook(int ssid){
		if (mDom == null) {
			return;
		}
		String ssids = String.valueOf(ssid);
		NodeList nl = mDom.getElementsByTagName(BOOK);
		if (nl == null || nl.getLength() == 0) {
			return;
		}
		int size = nl.getLength();
		for (int i = 0; i < size; i++) {
			Element e = (Element) nl.item(i);
			String s = e.getAttribute(SSID);
			if (s.equals(ssids)) {
				// Only the first entry with this ssid is marked, and the file is saved only when
				// such an entry is found.
				e.setAttribute(STATE, String.valueOf(2));
				save();
				break;
			}
		}
		return;
	}
	
	/**
	 * 清除已下载完成的Book
	 */
	public void removeAllDownloadBooks(){
		if (mDom == null) {
			return;
		}
		NodeList nl = mDom.getElementsByTagName(BOOK);
		if (nl == null || nl.getLength() == 0) {
			return;
		}
		int size = nl.getLength();
		// getElementsByTagName returns a live list, so removing an element shifts the ones after
		// it down; walking from the end leaves the indexes still to visit in place.
		for (int i = size - 1; i >= 0; i--) {
			Element e = (Element) nl.item(i);
			// Entries without a state attribute are kept; a state that is not an integer makes
			// parseInt throw.
			if(e.hasAttribute(STATE) && Integer.parseInt(e.getAttribute(STATE))==2){
				e.getParentNode().removeChild(e);
			}
		}
		// Saved once after all removals, even when nothing was removed.
		save();
		return;
	}
	

	/**
	 * 移除一本正在下载的Book
	 */
	public void removeDownloadingBook(int ssid) {
		if (mDom == null) {
			return;
		}
		String ssids = String.valueOf(ssid);
		NodeList nl = mDom.getElementsByTagName(BOOK);
		if (nl == null || nl.getLength() == 0) {
			return;
		}
		int size = nl.getLength();
		for (int i = 0; i < size; i++) {
			Element e = (Element) nl.item(i);
			String s = e.getAttribute(SSID);
			if (s.equals(ssids)) {
				e.getParentNode().removeChild(e);
				save();
				break;
			}
		}
		return;
	}

	/**
	 * 获取root节点
	 */
	public Element getRootElement() {
		NodeList temp = mDom.getElementsByTagName(DOWNLOADING);
		if (temp != null && temp.getLength() != 0) {
			return (Element) temp.item(0);
		} else {
			return null;
		}
	}

	/**
	 * Builds the text of an empty file: an XML declaration in gb2312 and a Downloading root with
	 * Version 1.0, or null if serializing fails.
	 */
	private String doCreate() {
		XmlSerializer mSerializer = null;
		StringWriter mWriter = null;
		try {
			mSerializer = Xml.newSerializer();
			mWriter = new StringWriter();
			mSerializer.setOutput(mWriter);
			mSerializer.startDocument("gb2312", true);
			mSerializer.startTag("", DOWNLOADING);
			mSerializer.attribute("", "Version", "1.0");
			mSerializer.endTag("", DOWNLOADING);
			mSerializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				mSerializer.flush();
				mWriter.flush();
				if (mWriter != null) {
					mWriter.close();
				}
			} catch (IOException e1) {
				e.printStackTrace();
			}
			return null;
		}
		return mWriter.toString();
	}

	public synchronized void save() {
		// With no loaded document or no path there is nothing to write, so the file is left
		// untouched.
		if (mDom == null || mFilePath == null) {
			return;
		}
		TransformerFactory tff = null;
		FileOutputStream fos = null;
		Transformer tf = null;
		try {
			tff = TransformerFactory.newInstance();
			tf = tff.newTransformer();
			DOMSource xmlSource = new DOMSource(mDom);
			File f = new File(mFilePath);
			if (!f.exists()) {
				f.createNewFile();
			}
			// Opening the stream truncates the file, so each save replaces the old content with
			// the whole current DOM.
			fos = new FileOutputStream(f);
			StreamResult outputTarget = new StreamResult(fos);
			// GB2312 matches the encoding that doCreate declares for a new file.
			tf.setOutputProperty("encoding", "GB2312");
			tf.transform(xmlSource, outputTarget);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tf.reset();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	static class ConstantModule {
		/**
		 * An ssreader folder on external storage; getInstance places downloading.xml inside it.
		 */
		public static final File homeFolder = new File(Environment.getExternalStorageDirectory(), "ssreader");
	}
}
