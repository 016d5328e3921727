/*
 * Copies the six shared fields between a server WebAppInfo and a home list RssCollectionsInfo,
 * mapping id to siteId and back.
 */
package com.gartetor.document;

import android.content.Context;

/**
 * Converts between the server's web apps and the home list entries.
 */
public class ClassBridge {

	/**
	 * order, schoolId and owner have no counterpart in WebAppInfo, so they are dropped.
	 */
	public static WebAppInfo RssCollectionsInfo2WebAppInfoForPhone(RssCollectionsInfo c, Context context) {
		WebAppInfo app = new WebAppInfo();
		app.setId(c.getSiteId());
		app.setName(c.getName());
		app.setUrl(c.getUrl());
		app.setLogo(c.getLogo());
		app.setType(c.getType());
		app.setFocus(c.getFocus());
		return app;
	}

	public static RssCollectionsInfo WebAppInfo2RssCollectionsInfoForPhone(WebAppInfo app) {
		// In the result, order and schoolId stay 0 and owner stays null until they are set on it.
		RssCollectionsInfo c = new RssCollectionsInfo();
		c.setSiteId(app.getId());
		c.setName(app.getName());
		c.setUrl(app.getUrl());
		c.setLogo(app.getLogo());
		c.setType(app.getType());
		c.setFocus(app.getFocus());
		return c;
	}
}
