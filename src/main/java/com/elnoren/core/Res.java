/*
 * Resolves resource ids by name at run time, for example type "layout" and name "main", always in
 * the calling context's own package.
 */
package com.elnoren.core;

import android.content.Context;

/**
 * Looks up a resource of the running app by type and name, for modules that do not know the
 * app's R class.
 */
public class Res {

	/**
	 * @return the id, 0 when the app has no such resource
	 */
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
