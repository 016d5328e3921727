/*
 * Lets the application plug in a statistics receiver without a compile-time dependency. Each
 * public event method passes its own name to forward, which looks up a static method of that name
 * taking a Context on the class in proxy and invokes it reflectively. Until proxy is set, every
 * event is dropped. The string names must match the receiver's method names exactly, case
 * included.
 */
package com.elnoren.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Statistics of the reader modules: the application names the class whose static event methods
 * receive them. Each event is forwarded to proxy's static method of the same name taking a
 * Context; an event the proxy has no method for is not counted.
 */
public class StatWrapper {
	/**
	 * Set by the application before events matter. It is read on every event, so replacing it
	 * redirects later events, and setting it to null stops them.
	 */
	public static Class<?> proxy;

	/**
	 * The lookup uses getMethod, so only public methods, inherited ones included, are found. The
	 * method is invoked with a null target, so it must be static or the call fails and is printed.
	 * A missing method is ignored without a trace, while any other failure, such as an exception
	 * thrown inside the receiver, is printed and swallowed.
	 */
	private static void forward(String event, Context context) {
		if (proxy == null)
			return;
		try {
			Method method = proxy.getMethod(event, Context.class);
			method.invoke(null, context);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onResume(Context context) {
		forward("onResume", context);
	}

	public static void onPause(Context context) {
		forward("onPause", context);
	}

	public static void onAnnoLine(Context context) {
		forward("onAnnoLine", context);
	}

	public static void onAnnoLiberaline(Context context) {
		forward("onAnnoLiberaline", context);
	}

	public static void onAnnoHighlight(Context context) {
		forward("onAnnoHighlight", context);
	}

	public static void onAnnohLink(Context context) {
		forward("onAnnohLink", context);
	}

	public static void onAnnoNote(Context context) {
		forward("onAnnoNote", context);
	}

	public static void onAnnoBrush(Context context) {
		forward("onAnnoBrush", context);
	}

	public static void onAnnoChangeColor(Context context) {
		forward("onAnnoChangeColor", context);
	}

	public static void onAnnoChangeLine(Context context) {
		forward("onAnnoChangeLine", context);
	}

	public static void onAnnoList(Context context) {
		forward("onAnnoList", context);
	}

	public static void onUseBookMark(Context context) {
		forward("onUseBookMark", context);
	}

	public static void onReadPdf(Context context) {
		forward("onReadPdf", context);
	}

	public static void onReadPdg(Context context) {
		forward("onReadPdg", context);
	}

	public static void onReadTxt(Context context) {
		forward("onReadTxt", context);
	}

	public static void onReadEpub(Context context) {
		forward("onReadEpub", context);
	}

	public static void onOpenSharedAnno(Context context) {
		forward("onOpenSharedAnno", context);
	}

	public static void onShareAnno(Context context) {
		forward("onShareAnno", context);
	}
}
