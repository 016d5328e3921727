/*
 * Holds the RoboGuice application object with one mutable CloudSettings instance, shared by any
 * component that reaches the application.
 */
package com.elnoren;

import roboguice.application.RoboApplication;

/** The application of apps that carry the phone reader: it holds the user's cloud settings. */
public class ReaderApplication extends RoboApplication {

	/** The cloud settings: autoCloud non-zero syncs notes and bookmarks when a book is opened. */
	public static class CloudSettings {
		public int autoCloud;
	}

	public CloudSettings cloudSets = new CloudSettings();
}
