/*
 * Global settings held in static fields, so every module sees the same values. Most fields start
 * null or false and are filled by the application; readers such as SqliteShelfDao.notifyChange
 * check for null.
 */
package com.elnoren.other.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Configuration shared by the book shelf, reader and download modules. Each application sets
 * these fields in its static initializers, before any module reads them.
 */
public class ConstantModule {

	public static String packageName = "com.zenrolio";
	/**
	 * Computed once when the class loads, so a later change to packageName does not reach this
	 * value.
	 */
	public static String provider_package_name = packageName + ".dao";
	public static boolean isLibrary = false;
	public static boolean isReisterShuCangShow = false;
	public static boolean isAutoRetryDownload = false;
	public static boolean oneUserDb = false;

	/**
	 * Resolved on external storage at class load; USER_ROOT_DIR is derived from it once and does
	 * not follow a later reassignment of homeFolder.
	 */
	public static File homeFolder = new File(Environment.getExternalStorageDirectory(), "elnoren/iLibrary");
	public static String USER_ROOT_DIR = homeFolder.getAbsolutePath() + "/Users/";
	public static String USER_AGENT;
	public static String SS_VER;

	public static String ReaderExAction;
	public static String PathRequestActivityAction;
	public static String BookShelfAction;
	public static String HttpServerAction;
	public static String BookDownloadManagerAction;
	public static String BookUploadManagerAction;
	public static String HostActivityAction;
	public static String RSSDownloadServiceAction;
	public static String SettingsActivityAction;
	public static int SettingsActivityItemAccount;

	/** OPDS account of the book store the last download came from. */
	public static String LoginName;
	public static String LoginPw;

	public static Uri BooksProviderModel_ALL_BOOKS_URI;
	public static Uri BooksProviderModel_BOOK_BY_ID_URI;
	public static Uri BooksProviderModel_BOOK_BY_PATH_URI;
	public static Uri ShlefProviderModel_ALL_BOOKS_URI_S;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI_S;
	/**
	 * Observers of this URI are told whenever SqliteShelfDao changes the shelf.
	 */
	public static Uri ShlefProviderModel_ALL_BOOKS_URI;
	public static Uri ShlefProviderModel_BOOK_BY_ID_URI;
}
