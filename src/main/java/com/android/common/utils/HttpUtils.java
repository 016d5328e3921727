/*
 * Sends blocking GET and form POST requests over HttpURLConnection with 20-second timeouts; both
 * share read() and encode(). Any exception or non-200 status is logged and returned as null. The
 * connection is disconnected in finally in every case.
 */
package com.android.common.utils;

import android.os.Bundle;

import com.gartetor.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP requests that return the reply body as text, or null when the request fails.
 */
public class HttpUtils {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * GET url, with params (may be null) added to its query.
	 */
	public static String httpGet(String url, Bundle params) {
		HttpURLConnection conn = null;
		try {
			if (params != null && !params.isEmpty()) {
				// Joins with & when the url already has a query. Example: x?a=1 with params {b: 2}
				// becomes x?a=1&b=2.
				url += (url.indexOf('?') < 0 ? "?" : "&") + encode(params);
			}
			conn = (HttpURLConnection) new URL(NetUtil.encodeUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn);
		} catch (Exception e) {
			LogUtils.e(url + ": " + e, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST params (string values) to url as a form.
	 */
	public static String httpPost(String url, Bundle params) {
		HttpURLConnection conn = null;
		try {
			// A null Bundle sends an empty body. The body is encoded before connecting, so an
			// encoding error fails before any network work.
			byte[] body = (params == null ? "" : encode(params)).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(NetUtil.encodeUrl(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn);
		} catch (Exception e) {
			LogUtils.e(url + ": " + e, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Any status but 200, other 2xx codes included, counts as a failure.
		if (code != HttpURLConnection.HTTP_OK) {
			LogUtils.e(conn.getURL() + ": HTTP " + code);
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		// The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
		// across two reads stays whole.
		return out.toString("UTF-8");
	}

	private static String encode(Bundle params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// A null value is sent as empty text, so key a with no value encodes as a=.
			String value = params.getString(key);
			sb.append(URLEncoder.encode(key, "UTF-8")).append("=")
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return sb.toString();
	}
}
