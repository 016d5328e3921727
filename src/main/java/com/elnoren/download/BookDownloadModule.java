/*
 * Registers the download bridge provider and BookDownloadManager with the RoboGuice injector so
 * both can be injected.
 */
package com.elnoren.download;

import com.elnoren.download.dao.BookDownloadManager;

import roboguice.config.AbstractAndroidModule;

public class BookDownloadModule extends AbstractAndroidModule {

	@Override
	protected void configure() {
		bind(BookDownloadBridgeProvider.class);
		bind(BookDownloadManager.class);
	}
}
