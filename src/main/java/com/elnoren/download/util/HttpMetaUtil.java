/*
 * Wraps an integer of flags; isNoCover tests bit 0, so meta 5 gives true and meta 4 gives false.
 */
package com.elnoren.download.util;

public final class HttpMetaUtil {
	private static final int NO_COVER_MASK = 1;
	
	private int meta;
	
	HttpMetaUtil(int meta){
		this.meta = meta;
	}
	
	public static HttpMetaUtil create(int meta){
		return new HttpMetaUtil(meta);
	}
	
	public boolean isNoCover(){
		return (meta & NO_COVER_MASK) == NO_COVER_MASK;
	}
}
