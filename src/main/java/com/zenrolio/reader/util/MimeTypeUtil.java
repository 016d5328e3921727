/*
 * Looks up the extension MimeTypeMap finds in the URL, lower-cased so that "Book.PDF" is looked up
 * as "pdf".
 */
package com.zenrolio.reader.util;

import android.webkit.MimeTypeMap;

/**
 * The MIME type of a file or link, from its extension.
 */
public class MimeTypeUtil {

	/** The type for the extension of url, "&#42;/&#42;" when it has none or it is unknown. */
	public static String getMIMEType(String url) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		String type = null;
		if (ext != null && ext.length() > 0)
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		return type != null ? type : "*/*";
	}
}
