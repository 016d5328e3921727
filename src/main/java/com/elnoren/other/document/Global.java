package com.elnoren.other.document;

/**
 * Version information for the update prompt: the installed version, and what the update file on
 * the server announces.
 */
public class Global {
	/** versionCode of the installed app. */
	public static int localVersion;
	/** versionCode the update file announces. */
	public static int serverVersion = 1;
	/** versionName the update file announces. */
	public static String verName;
	/** What the new version brings, from the update file. */
	public static String updateInfo;
	/** 0 once the user declined the update; the prompt is not shown again in this run. */
	public static int checkUpdate = 1;
}
