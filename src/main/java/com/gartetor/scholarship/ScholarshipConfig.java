/*
 * Holds mutable static switches and the channel order for the scholarship module; every value is a
 * plain public field with no checks.
 */
package com.gartetor.scholarship;

/**
 * Settings of the scholarship (resource search) module, set by the Application.
 */
public class ScholarshipConfig {
	/** Whether resources can be added to the favourites. */
	public static boolean isAddResourceToFavorite = false;
	/** Whether the search screens offer a filter (Chinese or foreign resources). */
	public static boolean hasFilter = true;
	/** Whether the book, journal and newspaper channels show their category navigation. */
	public static boolean hasBookNavigation = true;
	public static boolean hasJourNavigation = true;
	public static boolean hasNPNavigation = true;

	/**
	 * The channel value of each resource: book, chapter, journal, newspaper, video, thesis. A
	 * value is also the position of its button in the channel bar.
	 */
	public static int[] resourceChannelItem = { 0, 1, 2, 3, 4, 5 };
	/** The channel shown at each position of the channel bar. */
	public static int[] resourceChannelIndex = { 0, 1, 2, 3, 4, 5 };
	/**
	 * The default arrays each hold exactly this many entries, 6, in identity order, so every
	 * channel sits at its own index.
	 */
	public static int resourceChannelCount = 6;
}
