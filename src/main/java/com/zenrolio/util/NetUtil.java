/*
 * getByte and downloadFile open their own HttpURLConnection through open, which applies the
 * portal's URL encoding and 20-second time-outs. Both stream the body through copy, which closes
 * the input stream, and both always disconnect in finally. getStringWithoutCookie decodes
 * getByte's bytes as UTF-8, and getDomain only parses the URL without connecting.
 */
package com.zenrolio.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP helpers of the tab UI. getString, getStringAndCookie and getParam are the portal client's
 * ({@link com.gartetor.util.NetUtil}), so both share one cookie store: the session opened by the
 * login is sent with every later getString.
 */
public class NetUtil extends com.gartetor.util.NetUtil {
	private static final int TIMEOUT = 20000;

	/**
	 * The body of a GET of url, keeping the cookies the server sets; null when the request fails.
	 */
	public static String getStringAndCookie(String url) {
		try {
			// Any exception from the portal client is turned into null, so callers test for null
			// only.
			return com.gartetor.util.NetUtil.getStringAndCookie(url);
		} catch (Exception e) {
			// the connect time-out
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The body of a GET of url sent without the session cookies; null when the request fails.
	 */
	public static String getStringWithoutCookie(String url) {
		byte[] bytes = getByte(url);
		if (bytes == null)
			return null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below only
			// satisfies the compiler.
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The body of a GET of url as bytes; null when the request fails or does not answer 200.
	 */
	public static byte[] getByte(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Returns before reading the body; finally still disconnects.
			if (conn.getResponseCode() != 200)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Saves the body of a GET of url into file.
	 * 
	 * @return the number of bytes saved; -1 when the request fails or does not answer 200; -3 when
	 *         the server answered with text (an error page, not the file): the text is saved too.
	 */
	public static long downloadFile(String url, File file) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != 200)
				return -1;
			// The content type is read before the body, because it decides between -3 and the byte
			// count.
			String type = conn.getContentType();
			// The file is opened only after a 200, so a refused request leaves an existing file
			// untouched.
			out = new FileOutputStream(file);
			long size = copy(conn.getInputStream(), out);
			// For example, a 200 answer of type "text/html; charset=utf-8" is written to the file
			// and still returns -3, so on -3 the caller must not treat the file as the download.
			if (type != null && type.startsWith("text/"))
				return -3;
			return size;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			// The output is closed before the connection is dropped, and a failure to close is
			// only logged.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The host name of url, e.g. "opac.example.org" for "http://opac.example.org/m/index.jsp";
	 * "" when url is no URL.
	 */
	public static String getDomain(String url) {
		try {
			return new URL(url).getHost();
		} catch (MalformedURLException e) {
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(com.gartetor.util.NetUtil.encodeUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		long size = 0;
		int n;
		try {
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				size += n;
			}
		} finally {
			// Closing here means callers never close the connection's input stream themselves.
			in.close();
		}
		return size;
	}
}
