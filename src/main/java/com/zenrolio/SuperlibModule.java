package com.zenrolio;

import android.graphics.Bitmap;
import android.os.Environment;

import com.elnoren.download.dao.ShelfDao;
import com.elnoren.other.CoverBitmapCache;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IClassifyDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.dao.SqliteBookDao;
import com.elnoren.other.util.ConstantModule;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.zenrolio.bookshelf.BookAdapter;
import com.zenrolio.bookshelf.BookOperation;
import com.zenrolio.bookshelf.BookShelf;
import com.zenrolio.bookshelf.dao.ClassifyDao;
import com.zenrolio.bookshelf.dao.RecentBookDao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.config.AbstractAndroidModule;
import roboguice.inject.ActivityProvider;

public class SuperlibModule extends AbstractAndroidModule {

	/**
	 * The application's home folder (ConstantModule.homeFolder, which the shelf, the reader and
	 * the download index read), taken once at class load; the same folder is also bound under the
	 * name "homeFolder".
	 */
	private static final File homeFolder = ConstantModule.homeFolder;

	@Override
	protected void configure() {
		bind(BookAdapter.class);
		bind(IClassifyDao.class).to(ClassifyDao.class);
		bind(IRecentBookDao.class).to(RecentBookDao.class);
		// Unscoped: roboguice 1.1.3's ContextScope fails on the first lookup of any key but
		// Context, and the ActivityProvider already answers the current activity.
		bind(BookOperation.BookViewEventAdapter.class).toProvider(BookShelf.class);
		bind(BookShelf.class).toProvider((Class) ActivityProvider.class);
		// A single shared mutable list is bound, so every injection point sees the same search
		// history.
		bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList());
		bind(IShelfDao.class).to(ShelfDao.class);
		bind(IBookDao.class).to(SqliteBookDao.class);

		bind(File.class).annotatedWith(Names.named("homeFolder")).toInstance(homeFolder);
		// One cover cache instance is shared app-wide, constructed with 100.
		bind(CoverBitmapCache.class).toInstance(new CoverBitmapCache(100));
	}

	/**
	 * Separate module because the default cover bitmap must be decoded by the caller before
	 * bindings are built.
	 */
	public static com.google.inject.Module createModule(final Bitmap defaultCover) {
		return new AbstractModule() {

			@Override protected void configure() {
				// The folder is created and the .nomedia marker written while the injector is
				// configured, before anything is bound.
				if (!homeFolder.exists())
					homeFolder.mkdirs();
				File nomedia = new File(homeFolder,".nomedia");
				// A failure to create the marker is only printed and does not stop binding the
				// cover.
				if (!nomedia.exists()) {
					try {
						nomedia.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				bind(Bitmap.class).annotatedWith(Names.named("defaultCover")).toInstance(defaultCover);

			}
		};
	}
}
