/*
 * Each public method fetches a URL with NetUtil.getString, where a null body means the request
 * failed, and turns the body into lists or beans. The hot-list methods let a parse error
 * propagate; the search, category, detail and ISBN methods print it and return 0, an empty or
 * partial list, or null. Every resource entry passes through addBookInfos, so screens see one
 * BookInfo shape whatever the server named its fields.
 */
package com.gartetor.scholarship.util;

import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the scholarship server's JSON through NetUtil and maps it onto the module's beans.
 * Resource lists hold one map per entry with the BookInfo under "hotBook"; a hot list reads
 * {"items":[...]}, a search or category page {"hitcount":N,"results":[...]}.
 */
public class JsonParser {

	/** The recommended books. A body that is not JSON throws. */
	public static List<Map<String, Object>> getListHotBook(String url) throws Exception {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String jsonStr = NetUtil.getString(url);
		// A failed request gives an empty list; a body that is not JSON throws JSONException to
		// the caller.
		if (jsonStr != null) {
			// A missing "items" array also gives an empty list.
			addBookInfos(new JSONObject(jsonStr).optJSONArray("items"), list);
		}
		return list;
	}

	/** The hot journals or newspapers of a school. A body that is not JSON throws. */
	public static List<Map<String, Object>> getChannelHotData(String url) throws Exception {
		// Hot journals and newspapers share the hot-book body shape.
		return getListHotBook(url);
	}

	/**
	 * Appends one page of results to list and returns the server's total hit count; 0 when the
	 * request fails.
	 */
	public static int getSearchResultList(String url, List<Map<String, Object>> list) {
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return 0;
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			addBookInfos(jo.optJSONArray("results"), list);
			// Without "hitcount", list.size() after appending is returned, which also counts rows
			// already in list; a fresh list and 20 results give 20.
			return jo.optInt("hitcount", list.size());
		} catch (JSONException e) {
			e.printStackTrace();
			// Rows appended before the exception stay in the caller's list.
			return 0;
		}
	}

	/**
	 * Categories, {"cate":[{"cid","name"}]} or the bare array, as maps with "cid" and "name".
	 */
	public static List<Map<String, Object>> getCateList(String url) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return list;
		}
		try {
			String trimmed = jsonStr.trim();
			// Whitespace is trimmed first, so a body starting with "[" is read as the bare array.
			JSONArray ja = trimmed.startsWith("[") ? new JSONArray(trimmed)
					: new JSONObject(trimmed).optJSONArray("cate");
			// A body without "cate" gives a null array, and so an empty list.
			for (int i = 0; ja != null && i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Map<String, Object> item = new HashMap<String, Object>();
				// Missing fields become "".
				item.put("cid", jo.optString("cid"));
				item.put("name", jo.optString("name"));
				list.add(item);
			}
		} catch (JSONException e) {
			// Categories read before the failure are still returned.
			e.printStackTrace();
		}
		return list;
	}

	/** A detail record (book, journal article or newspaper article), or null. */
	public static JSONObject getDetailInfo(String url) {
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return null;
		}
		try {
			return new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The ISBN search: {"gcurl","errorurl","results":[book]}. The holdings and error pages go
	 * into urlList, the first book into searchResultInfo. Returns the body, or null when the
	 * request or the parse fails (urlList then stays empty).
	 */
	public static String getISBNDetailUrl(String url, List<BookDetailUrlInfo> urlList,
			SearchResultInfo searchResultInfo) {
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			BookDetailUrlInfo urlInfo = new BookDetailUrlInfo();
			urlInfo.setGcurl(jo.optString("gcurl"));
			urlInfo.setErrorurl(jo.optString("errorurl"));
			JSONArray results = jo.optJSONArray("results");
			// Book fields are filled only when there is at least one result and a bean to fill;
			// the URL info is kept either way.
			if (results != null && results.length() > 0 && searchResultInfo != null) {
				JSONObject book = results.getJSONObject(0);
				searchResultInfo.setTitle(book.optString("title"));
				searchResultInfo.setAuthor(book.optString("author"));
				searchResultInfo.setIsbn(book.optString("isbn"));
				searchResultInfo.setCoverUrl(book.optString("coverurl"));
				searchResultInfo.setSsnum(book.optString("ssnum"));
				searchResultInfo.setDxid(book.optString("dxid"));
				searchResultInfo.setPdfUrl(book.optString("pdfurl"));
				searchResultInfo.setDetailUrl(book.optString("url"));
			}
			// Added only after parsing succeeds, so a failure leaves urlList as it was.
			urlList.add(urlInfo);
			return jsonStr;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads each entry into a BookInfo. Journals name the title "kname", newspapers "npname";
	 * search results name the link "url" and the cover "coverurl".
	 */
	private static void addBookInfos(JSONArray ja, List<Map<String, Object>> list) throws JSONException {
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			BookInfo bookInfo = new BookInfo();
			// The title falls back to "kname", then "npname", then "".
			bookInfo.setTitle(jo.optString("title", jo.optString("kname", jo.optString("npname"))));
			bookInfo.setAuthor(jo.optString("author"));
			// The link falls back to "url", the cover below to "coverurl", and both end as "" when
			// missing.
			bookInfo.setHref(jo.optString("href", jo.optString("url")));
			bookInfo.setImgLink(jo.optString("imgLink", jo.optString("coverurl")));
			// Id fields default to null rather than "", so callers can tell a missing id;
			// downloadCovers skips rows whose id is null.
			bookInfo.setDxid(jo.optString("dxid", null));
			bookInfo.setSsnum(jo.optString("ssnum", null));
			bookInfo.setIsbn(jo.optString("isbn", null));
			bookInfo.setMagid(jo.optString("magid", null));
			bookInfo.setNpid(jo.optString("npid", null));
			bookInfo.setIssn(jo.optString("issn", null));
			bookInfo.setPeriod(jo.optString("period", null));
			Map<String, Object> item = new HashMap<String, Object>();
			// The "hotBook" key is the one every result screen reads back.
			item.put("hotBook", bookInfo);
			list.add(item);
		}
	}
}
