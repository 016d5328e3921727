/*
 * Static URL strings built once, at class load, from PORTAL and from ScholarshipWebInterfaces.
 * Because they are concatenated then, a later change to PORTAL alters none of them. Only the three
 * account URLs are rebuilt, by resetInterfaces.
 */
package com.gartetor;

import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.school.document.AreaInfo;

/**
 * URL templates of the portal, for String.format; the application sets the product's own.
 */
public class WebInterfaces {
	public static String PORTAL = "http://mc.portal.example";

	public static String URL_SCHOOLCOUNT = PORTAL + "/apis/unit/schools4Area.jspx?areaId=0";
	public static String URL_SCHOOLLIST = PORTAL + "/apis/unit/schools4Area.jspx?areaId=0";
	public static String URL_UPDATE_SCHOOL = PORTAL + "/apis/unit/schools4Area.jspx?areaId=0&version=%s";
	public static String RESOURCE_CATALOG_APP_RSS;
	public static String BIND_APP;
	public static String UNBIND_APP;
	public static String GET_BOUND_APPS;
	public static String GET_BOUND_APPS_COUSTOMIZATION;
	/**
	 * The %s and %d placeholders need string and integer arguments in the same order, or
	 * String.format throws.
	 */
	public static String PUSH_ADD_CLIENT = PORTAL + "/apis/push/addClient.jspx?channelId=%s&userId=%s&productId=%d";
	public static String PUSH_CANCEL_CLIENT = PORTAL + "/apis/push/cancelClient.jspx?channelId=%s&userId=%s&productId=%d";
	/** areaId, schoolId, user name, password. */
	public static String LOGIN_URL;
	/** check code, phone, e-mail. */
	public static String COMPLETE_PHONE_EMAIL;
	/** phone. */
	public static String SEND_CHECK_CODE;
	/** ISBN, the school's holdings domain: the same search as the scholarship module's. */
	public static String ISBN_SEARCH_BASE_URL = ScholarshipWebInterfaces.ISBN_SEARCH_BASE_URL;
	/** dxNumber, d. */
	public static String SHARE_SCHOLARSHIP_NP = "http://" + ScholarshipWebInterfaces.NP_DOMAIN
			+ ScholarshipWebInterfaces.MOBILE_JSON_PATH + "/searchNPInfobyjson.jsp?showinfo=true&dxNumber=%s&d=%s";

	static {
		// Runs after the fields above, in source order, so PORTAL is already set and the account
		// URLs start on the portal itself.
		resetLoginInterfaces(PORTAL);
	}

	/**
	 * Points the account URLs at the portal that serves the area: each area's login is kept on
	 * the portal under its id.
	 */
	public static void resetInterfaces(AreaInfo areaInfo) {
		// Example: an area with id 12 gets a base of PORTAL followed by /area12, and LOGIN_URL
		// becomes that base plus the login path.
		resetLoginInterfaces(PORTAL + "/area" + areaInfo.getId());
	}

	private static void resetLoginInterfaces(String base) {
		// The areaId and schoolId placeholders are %d, so they must be passed as integers.
		LOGIN_URL = base + "/apis/user/login.jspx?areaId=%d&schoolId=%d&username=%s&password=%s";
		COMPLETE_PHONE_EMAIL = base + "/apis/user/completeInfo.jspx?checkCode=%s&phone=%s&email=%s";
		SEND_CHECK_CODE = base + "/apis/user/sendCheckCode.jspx?phone=%s";
	}
}
