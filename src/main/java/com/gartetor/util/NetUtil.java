/*
 * Fetches text by HTTP GET and builds, encodes and parses URL query strings. getStringAndCookie
 * encodes the url, attaches the cookies stored for it, saves whatever cookies the reply sets and
 * reads the body as UTF-8. getString makes the same call but turns time-outs into null.
 * cookieManager is static, so every request in the process sees the cookies of earlier ones. The
 * parameter helpers all go through URLEncodedUtils with UTF-8, so strings built by encodeParams
 * are read back by parseUrl and getParam.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * HTTP helpers of the portal client. All requests share one cookie store, so the session that
 * getStringAndCookie opens is sent with every later request.
 */
public class NetUtil {
	private static final int TIMEOUT = 20000;
	/**
	 * With no store given, CookieManager keeps cookies in memory, so they are lost when the
	 * process ends.
	 */
	private static final CookieManager cookieManager = new CookieManager();

	/**
	 * Returns the body of a GET of url, or null when the request fails or does not answer 200.
	 */
	public static String getString(String url) {
		try {
			return getStringAndCookie(url);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * As getString, keeping the cookies the server sets; a connect time-out is thrown.
	 */
	public static String getStringAndCookie(String url) throws ConnectTimeoutException {
		HttpURLConnection conn = null;
		try {
			// The url is encoded first so that new URI accepts spaces and non-ASCII text, and so
			// that cookie lookup and storage use the same key.
			url = encodeUrl(url);
			URI uri = new URI(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// cookieManager.get returns ready-to-send request headers for this uri; each value is
			// added as a separate request property.
			Map<String, List<String>> cookies = cookieManager.get(uri, new HashMap<String, List<String>>());
			for (Map.Entry<String, List<String>> cookie : cookies.entrySet()) {
				for (String value : cookie.getValue())
					conn.addRequestProperty(cookie.getKey(), value);
			}
			int status = conn.getResponseCode();
			// Cookies are saved before the status check, so the Set-Cookie headers of an error
			// reply still reach the store.
			cookieManager.put(uri, conn.getHeaderFields());
			if (status != 200)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (conn != null)
				conn.disconnect();
		}
	}
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * URL-encodes a parameter value as UTF-8.
	 */
	public static String encodeParamter(String value) {
		// Null gives an empty value rather than "null"; for example, "a b&c" becomes "a+b%26c".
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The url as Android's HTTP stack sends it: what a URL can't carry (spaces, quotes, non-ASCII)
	 * percent-encoded as UTF-8, the rest (and escapes already made) kept.
	 */
	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		// Bytes are signed, so every byte of a multi-byte UTF-8 character is negative and passes b
		// <= ' '. For example, "é" becomes "%C3%A9" and a space becomes "%20". '%' is never
		// encoded, so an existing "%20" stays as it is.
		for (byte b : url.getBytes(Charset.forName("UTF-8"))) {
			if (b <= ' ' || b == 127 || "\"<>\\^`{|}".indexOf(b) >= 0)
				sb.append(String.format("%%%02X", b & 0xff));
			else
				sb.append((char) b);
		}
		return sb.toString();
	}

	/**
	 * Joins the pairs as a query string: name=value&name=value, each part encoded.
	 */
	public static String encodeParams(List<NameValuePair> params) {
		// Spaces come out as '+'.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/**
	 * The query parameters of url, in order; an empty list when it has none or can't be parsed.
	 */
	public static List<NameValuePair> parseUrl(String url) {
		try {
			// Spaces are escaped because new URI rejects them; a null url or other illegal
			// characters throw and fall to the manual split below.
			return URLEncodedUtils.parse(new URI(url.replace(" ", "%20")), "UTF-8");
		} catch (Exception e) {
			// A null url ends here with q at -1 and yields an empty list.
			int q = url == null ? -1 : url.indexOf('?');
			if (q < 0)
				return new ArrayList<NameValuePair>();
			return URLEncodedUtils.parse(url.substring(q + 1), Charset.forName("UTF-8"));
		}
	}

	/**
	 * The value of the first parameter called name, or null.
	 */
	public static String getParam(List<NameValuePair> params, String name) {
		for (NameValuePair p : params) {
			// Names compare case-sensitively, and a later duplicate of a name is never returned.
			if (p.getName().equals(name))
				return p.getValue();
		}
		return null;
	}

	public static String getParam(String url, String name) {
		return getParam(parseUrl(url), name);
	}
}
