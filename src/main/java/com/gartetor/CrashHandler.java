/*
 * A singleton that puts itself in front of the default uncaught-exception handler. init remembers
 * the previous handler and installs this one. Each crash then writes a log and calls the
 * remembered handler.
 */
package com.gartetor;

import android.content.Context;
import android.util.Log;

import com.elnoren.other.util.ConstantModule;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to crash/crash-TIME.log in the home folder,
 * then hands the exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Guards against a second init, which would store this handler as its own predecessor and
		// loop forever on a crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(ConstantModule.homeFolder, "crash");
		dir.mkdirs();
		try {
			// The file name holds the crash time in milliseconds, so each crash gets its own file.
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "crash log not written", e);
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
