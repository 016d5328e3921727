/*
 * Wraps an integer flag field; isNoCover tests bit 0, so meta 3 gives true and meta 2 gives false.
 */
package com.zenrolio.reader.util;

public final class HttpMetaUtil {
	private static final int NO_COVER_MASK = 0x01;
	private int meta;

	HttpMetaUtil(int m) {
		meta = m;
	}

	public static HttpMetaUtil create(int meta) {
		return new HttpMetaUtil(meta);
	}

	public boolean isNoCover() {
		return (meta & NO_COVER_MASK) == NO_COVER_MASK;
	}
}
