/*
 * Deletes a shelf entry by ssid, after cancelling any download still running for it and
 * broadcasting a widget update.
 */
package com.elnoren.download.dao;

import android.content.Context;
import android.content.Intent;

import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;

public class ShelfDao extends SqliteShelfDao {
	public final static String ACTION_UPDATE =  "com.elnoren.widget.BookWidget_update";
	
	@Inject
	private Context context;
	
	@Inject
	@Named("homeFolder")
	private File homeFolder;
	
	@Override
	public boolean delete(int ssid) {
		// The Book handed to the download manager carries only this ssid; no other field is filled
		// in.
		Book book = new Book();
		book.ssid = ssid;
		if (BookDownloadManager.isRunning(book)) {
			BookDownloadManager.DownloadHandler handler = BookDownloadManager.getDownloadHandler(book);
			handler.cancel();
		}
		
		// The broadcast goes out before the row is deleted, whether or not the delete then
		// succeeds.
		Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE);
		context.sendBroadcast(intent);
		
		return super.delete(ssid);
	}
}
