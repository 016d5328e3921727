/*
 * Places cached documents under Constant.FANYA_FILES_DIR and opens them with whatever app handles
 * their MIME type. The type is looked up from the file extension, and canOpenFileType answers the
 * same question before a file exists.
 */
package com.android.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Constant;

import java.io.File;

/**
 * Card documents: where they are kept and which app opens them.
 */
public class FileUtils {

	/**
	 * The cached file of a document, named by its object id and type (file extension).
	 */
	public static File getFile(String name, String type) {
		return new File(Constant.FANYA_FILES_DIR, name + "." + type);
	}

	/**
	 * Whether an installed app views files of this type.
	 */
	public static boolean canOpenFileType(Context context, String type) {
		String mime = getMimeType(type);
		if (mime == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file need not exist: activities are matched on the file URI and the MIME type, so
		// any name with this extension works.
		intent.setDataAndType(Uri.fromFile(getFile("file", type)), mime);
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static void openFile(Context context, String type, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(type));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app takes the intent, a long toast names the type instead of letting the
			// exception escape.
			Toast.makeText(context, context.getString(R.string.can_not_open_doc_tip, type), Toast.LENGTH_LONG).show();
		}
	}

	private static String getMimeType(String type) {
		// Lower-cased so an extension such as PDF is looked up as pdf.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(type == null ? null : type.toLowerCase());
	}
}
