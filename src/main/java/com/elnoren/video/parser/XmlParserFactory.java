/*
 * Works in two phases on one instance. First getRequestFile downloads the whole answer into memory
 * and records an outcome code. Then any parse method builds its own pull parser over those bytes,
 * so several parses of the same answer are possible and none changes the state. The three list
 * parsers share one pattern: a start tag of the item element opens a new object, text inside a
 * known child fills a field, and the item's end tag appends the object. The count readers only
 * look at the first element.
 */
package com.elnoren.video.parser;

import android.util.Xml;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.CategoryNameInfo;
import com.elnoren.video.document.SeriesInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.NetUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches one XML answer of the video server (getRequestFile) and parses it with a pull parser.
 * A series list reads:
 * <pre>
 * &lt;result count="N"&gt;
 *   &lt;series&gt;&lt;serid/&gt;&lt;title/&gt;&lt;cover/&gt;&lt;speaker/&gt;&lt;/series&gt; ...
 * &lt;/result&gt;
 * </pre>
 * a category list &lt;result&gt;&lt;category&gt;&lt;cateid/&gt;&lt;title/&gt;&lt;/category&gt; ...&lt;/result&gt;
 * and the videos of a series &lt;result count="N"&gt;&lt;video&gt;&lt;serid/&gt;&lt;title/&gt;&lt;cover/&gt;&lt;speaker/&gt;&lt;/video&gt;
 * ...&lt;/result&gt;. The count attribute is the total number of hits, of which the answer holds one page.
 */
public class XmlParserFactory {
	/** getResponse codes: 0 success, -1 no request made, 1 download failed, 2 empty answer, 3 not XML. */
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_INIT_FAILED = -1;
	private static final int RESPONSE_DOWNLOAD_FAILED = 1;
	private static final int RESPONSE_EMPTY = 2;
	private static final int RESPONSE_PARSE_FAILED = 3;

	/**
	 * Null until a download succeeds. newParser then returns null, so every parse method yields
	 * null or 0.
	 */
	private byte[] data;
	/**
	 * Stays -1 until getRequestFile has run.
	 */
	private int response = RESPONSE_INIT_FAILED;

	/** Downloads the answer of url; the outcome is then read with getResponse. */
	public void getRequestFile(String url) {
		// Cleared first, so a failed request never leaves an earlier answer behind to be parsed.
		data = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(NetUtil.encodeUrl(url)).openConnection();
			// Each limit is 20 seconds, and a timeout surfaces as an IOException, which gives code
			// 1.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200 counts as a failed download, and the body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				response = RESPONSE_DOWNLOAD_FAILED;
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads the whole body into memory in 4 KB chunks before any parsing starts.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			data = out.toByteArray();
			if (data.length == 0) {
				response = RESPONSE_EMPTY;
			} else {
				// Code 3 means newParser returned null, which for non-empty data happens only when
				// setInput throws. Malformed XML found later while parsing shows up as a null list
				// instead.
				response = newParser() != null ? RESPONSE_OK : RESPONSE_PARSE_FAILED;
			}
		} catch (IOException e) {
			// Covers a bad URL, connect and read failures, and timeouts.
			response = RESPONSE_DOWNLOAD_FAILED;
		}
	}

	public int getResponse() {
		return response;
	}

	/**
	 * The series of a category, hot or search answer, or null when the answer does not parse.
	 * The items are VideoSeriesInfo, so the list can be taken as either element type.
	 */
	@SuppressWarnings("unchecked")
	public <T extends SeriesInfo> ArrayList<T> parseCategoryVideoXML() {
		// A new parser each time, positioned before the start of the document.
		XmlPullParser parser = newParser();
		if (parser == null) {
			return null;
		}
		// An answer with no series elements gives an empty list, not null.
		ArrayList<T> list = new ArrayList<T>();
		try {
			SeriesInfo info = null;
			String tag = null;
			// Starts from getEventType rather than next, so the START_DOCUMENT event is also
			// visited; it matches none of the branches.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("series".equals(tag)) {
						info = new VideoSeriesInfo();
					}
				} else if (event == XmlPullParser.TEXT && info != null && tag != null) {
					String text = parser.getText().trim();
					if ("serid".equals(tag)) {
						info.setSerid(text);
					} else if ("title".equals(tag)) {
						info.setTitle(text);
					} else if ("cover".equals(tag)) {
						info.setCover(text);
					} else if ("speaker".equals(tag)) {
						info.setKeySpeaker(text);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("series".equals(parser.getName()) && info != null) {
						// Unchecked: every item is a VideoSeriesInfo, so binding T to SeriesInfo
						// or VideoSeriesInfo holds.
						list.add((T) info);
						info = null;
					}
					// Clearing the tag at every end tag stops whitespace between children from
					// being written over the field just filled. For example, text after the end of
					// title would otherwise reset the title.
					tag = null;
				}
			}
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return list;
	}

	/** The series of a hot list answer, or null when the answer does not parse. */
	public ArrayList<SeriesInfo> getTopSeriesInfoListPull() {
		// T is inferred as SeriesInfo from the return type.
		return parseCategoryVideoXML();
	}

	/** The total hit count of a search answer, 0 when it has none or does not parse. */
	public int getResultCountPull() {
		XmlPullParser parser = newParser();
		try {
			// A null parser skips the loop and gives 0. The first start tag reached is the root
			// element.
			while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// For example, count="37" gives 37. A missing or non-numeric count throws
					// NumberFormatException, which becomes 0.
					return Integer.parseInt(parser.getAttributeValue(null, "count"));
				}
			}
		} catch (NumberFormatException e) {
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		return 0;
	}

	/**
	 * The total number of series of a category answer (the count attribute), 0 when it has none;
	 * an answer that does not parse throws.
	 */
	public int GetVideoCountPull() throws XmlPullParserException {
		XmlPullParser parser = newParser();
		if (parser == null) {
			return 0;
		}
		try {
			// An XmlPullParserException propagates to the caller, while an IOException is
			// swallowed and gives 0.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String count = parser.getAttributeValue(null, "count");
					// Only the root's count is read. A root without the attribute gives 0.
					return count != null ? Integer.parseInt(count) : 0;
				}
			}
		} catch (IOException e) {
		}
		return 0;
	}

	/** The videos of a series answer, or null when the answer does not parse. */
	public ArrayList<SSVideoPlayListBean> parseCategoryVideoItemXML() {
		XmlPullParser parser = newParser();
		if (parser == null) {
			return null;
		}
		ArrayList<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
		try {
			SSVideoPlayListBean video = null;
			String tag = null;
			// The same walk as parseCategoryVideoXML, keyed on video elements.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("video".equals(tag)) {
						video = new SSVideoPlayListBean();
					}
				} else if (event == XmlPullParser.TEXT && video != null && tag != null) {
					String text = parser.getText().trim();
					if ("serid".equals(tag)) {
						video.setStrSeriesId(text);
					} else if ("title".equals(tag)) {
						video.setStrVideoFileName(text);
					} else if ("cover".equals(tag)) {
						video.setStrRemoteCoverUrl(text);
					} else if ("speaker".equals(tag)) {
						video.setStrSpeaker(text);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("video".equals(parser.getName()) && video != null) {
						list.add(video);
						video = null;
					}
					// The tag is reset so that whitespace between children is not taken as field
					// text.
					tag = null;
				}
			}
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return list;
	}

	/** The categories of a category answer, or null when the answer does not parse. */
	public ArrayList<CategoryNameInfo> getCategoryNameInfoListtPull() {
		XmlPullParser parser = newParser();
		if (parser == null) {
			return null;
		}
		ArrayList<CategoryNameInfo> list = new ArrayList<CategoryNameInfo>();
		try {
			CategoryNameInfo info = null;
			String tag = null;
			// The same walk, keyed on category elements, with only cateid and title read.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
					if ("category".equals(tag)) {
						info = new CategoryNameInfo();
					}
				} else if (event == XmlPullParser.TEXT && info != null && tag != null) {
					String text = parser.getText().trim();
					if ("cateid".equals(tag)) {
						info.setCateId(text);
					} else if ("title".equals(tag)) {
						info.setTitle(text);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("category".equals(parser.getName()) && info != null) {
						list.add(info);
						info = null;
					}
					// The tag is reset so that whitespace between children is not taken as field
					// text.
					tag = null;
				}
			}
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return list;
	}

	/** A parser positioned at the start of the answer, or null when it is not XML. */
	private XmlPullParser newParser() {
		// Null data means no successful download has happened yet.
		if (data == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The answer is always decoded as UTF-8, whatever the server's declared encoding.
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			return parser;
		} catch (XmlPullParserException e) {
			return null;
		}
	}
}
