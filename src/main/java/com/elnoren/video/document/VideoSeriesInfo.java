/*
 * Adds no fields. The parser creates this subclass so that one list works as either element type.
 */
package com.elnoren.video.document;

/**
 * A video series as the scholarship screens list it; the same fields as SeriesInfo, so one
 * parsed list serves both the old and the new screens.
 */
public class VideoSeriesInfo extends SeriesInfo {
	private static final long serialVersionUID = 1L;
}
