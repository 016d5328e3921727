/*
 * Converts an HTML fragment to plain text with Android's Html parser.
 */
package com.zenrolio.util;

import android.text.Html;

public class HtmlUtil {

	/**
	 * The text of an HTML fragment: tags dropped, entities such as &amp;amp; decoded, ends trimmed.
	 */
	public static String html2Text(String html) {
		return Html.fromHtml(html).toString().trim();
	}
}
