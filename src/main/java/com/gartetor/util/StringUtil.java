/*
 * Re-exposes com.elnoren.core.util.StringUtil's helpers under this package, adding nothing.
 */
package com.gartetor.util;

public class StringUtil extends com.elnoren.core.util.StringUtil {
}
