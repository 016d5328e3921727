/*
 * Turns a book protocol into a blocking HTTP GET to the path server and the server's JSON into a
 * PathResponse. The owner sets the client, and optionally the user name and unique id, before
 * calling request; these stay set for later calls. URL, network and JSON problems all become
 * ERROR_NETWORK, a non-200 reply becomes its HTTP status, and a nonzero JSON status becomes that
 * status together with the parsed response.
 */
package com.elnoren.pathserver;

import android.util.Log;

import com.elnoren.core.HttpAsyncClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the path server for a book. A book protocol "book://host/path?query" is requested as
 * "http://host/path?query" through the HTTP service client; the server answers with a JSON object:
 * status (0 when the book may be had, otherwise an error code), ssid, bookname, author, publisher,
 * publishdate, pages, startpage, mediatype, pdzurl, bookurl, bookauth, serverauth, useraccount,
 * ssrand, ssct and pageinfo ({"type": pages, ...}).
 */
public class AsynPathRequest {
	private static final String TAG = "AsynPathRequest";
	private static final String BOOK_SCHEME = "book://";
	/** Error code when the path server cannot be reached or its answer cannot be read. */
	public static final int ERROR_NETWORK = 2;

	private String userName;
	private String uniqueId;
	/**
	 * Must be set before request, which calls execute on it.
	 */
	private HttpAsyncClient client;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setClient(HttpAsyncClient client) {
		this.client = client;
	}

	/**
	 * Requests the path of the book and waits for the answer, so call it off the UI thread.
	 * 
	 * @throws PathException with the HTTP status or the server's status when the book cannot be
	 *             had, or ERROR_NETWORK
	 */
	public PathResponse request(String bookProtocol) throws PathException {
		String url = bookProtocol;
		if (url != null && url.startsWith(BOOK_SCHEME))
			url = "http://" + url.substring(BOOK_SCHEME.length());
		HttpGet request;
		try {
			// HttpGet rejects a malformed URI with IllegalArgumentException, which is reported
			// like a network failure.
			request = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Bad book protocol: " + bookProtocol, e);
			throw new PathException(ERROR_NETWORK);
		}
		// Headers are added only for values that were set.
		if (uniqueId != null)
			request.setHeader("HDDINFO", uniqueId);
		if (userName != null) {
			try {
				// URL-encoded so that a non-ASCII user name fits in a header.
				request.setHeader("UserName", URLEncoder.encode(userName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there
			}
		}
		String body;
		try {
			// get() blocks until the asynchronous client finishes; a failure inside the client
			// arrives as ExecutionException.
			HttpResponse response = client.execute(request).get();
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// The body is read before the status check; a missing entity is treated as an empty
			// body.
			body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			if (status != 200)
				throw new PathException(status);
		} catch (InterruptedException e) {
			throw new PathException(ERROR_NETWORK);
		} catch (ExecutionException e) {
			Log.e(TAG, "can't reach path server", e.getCause());
			throw new PathException(ERROR_NETWORK);
		} catch (IOException e) {
			Log.e(TAG, "can't reach path server", e);
			throw new PathException(ERROR_NETWORK);
		}
		try {
			return parse(new JSONObject(body));
		} catch (JSONException e) {
			Log.e(TAG, "Bad path response: " + body, e);
			throw new PathException(ERROR_NETWORK);
		}
	}

	private static PathResponse parse(JSONObject json) throws JSONException, PathException {
		// A missing status counts as 0, that is success.
		int status = json.optInt("status", 0);
		PathResponse r = new PathResponse();
		r.ssid = json.optString("ssid", null);
		r.bookName = json.optString("bookname", null);
		r.author = json.optString("author", null);
		r.publisher = json.optString("publisher", null);
		r.publishDate = json.optString("publishdate", null);
		r.pages = json.optInt("pages", 0);
		// Defaults match PathResponse: startPage 1 and pages 0 when absent.
		r.startPage = json.optInt("startpage", 1);
		r.mediaType = json.optString("mediatype", null);
		r.pdzUrl = json.optString("pdzurl", null);
		r.bookUrl = json.optString("bookurl", null);
		r.bookAuth = json.optString("bookauth", null);
		r.serverAuth = json.optString("serverauth", null);
		r.userAccount = json.optString("useraccount", null);
		r.ssRand = json.optString("ssrand", null);
		r.ssct = json.optString("ssct", null);
		JSONObject pageInfo = json.optJSONObject("pageinfo");
		if (pageInfo != null) {
			Iterator<?> keys = pageInfo.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Keys are page types as decimal text; e.g. {"6":120,"1":2,"3":0} stores all three
				// counts, but pageType becomes [1, 6] because type 3 has no pages and the list is
				// sorted afterwards.
				int type = Integer.parseInt(key);
				int count = pageInfo.getInt(key);
				r.pageInfo.put(type, count);
				if (count > 0)
					r.pageType.add(type);
			}
			// JSONObject gives its keys in no defined order, so sorting yields the ascending order
			// PathResponse promises.
			Collections.sort(r.pageType);
		}
		if (status != 0)
			throw new PathException(status, r);
		return r;
	}

	/**
	 * The path request failed; the error code is an HTTP status, the path server's status or
	 * ERROR_NETWORK.
	 */
	public static class PathException extends Exception {
		private static final long serialVersionUID = 1L;
		private final int errorCode;
		/**
		 * Null for network and HTTP failures; set only when the server answered with a nonzero
		 * status.
		 */
		private final PathResponse response;

		PathException(int errorCode) {
			this(errorCode, null);
		}

		PathException(int errorCode, PathResponse response) {
			super("path request failed (" + errorCode + ")");
			this.errorCode = errorCode;
			this.response = response;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public PathResponse getResponse() {
			return response;
		}
	}
}
