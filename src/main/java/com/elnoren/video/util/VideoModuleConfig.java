package com.elnoren.video.util;

/**
 * Settings of the video module, set by the Application.
 */
public class VideoModuleConfig {
	/** Folder of the video module's files (downloaded lists and videos). */
	public static String videoFolderPath;
}
