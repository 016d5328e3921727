/*
 * Builds image-cache paths from the static home folder; resource covers go under images/cover,
 * each named by its id plus .jpg.
 */
package com.gartetor.imagecache.util;

import java.io.File;

/**
 * Paths of the image cache. homeFolerPath is set by the Application to the app's home folder;
 * images go to its "images" folder, resource covers to "images/cover".
 */
public class PathUtil {
	public static String homeFolerPath;

	public static String getImgFolderPath() {
		return homeFolerPath + File.separator + "images";
	}

	/** The local cover file of a resource, named by its id (dxid, magid, npid or video serid). */
	public static String getLocalResourceCoverPath(String id) {
		// For example, home /data/x and id 42 give /data/x/images/cover/42.jpg where the separator
		// is a slash.
		return getImgFolderPath() + File.separator + "cover" + File.separator + id + ".jpg";
	}
}
