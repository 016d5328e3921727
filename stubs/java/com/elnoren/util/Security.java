/*
 * Stand-in for the vendor's Security class (its native account-binding and authcode cipher),
 * which is not available. It binds no account and decodes nothing.
 */
package com.elnoren.util;

public class Security {

	/** Stand-in: the binding of a registration code to a device is refused (null). */
	public String BindingInfo(String regInfo, int did) {
		return null;
	}

	/** Stand-in: the library information of a licence is refused (null). */
	public String UlibInfo(String cert, String uid, int did) {
		return null;
	}

	/** Stand-in: nothing is decoded (null). */
	public String Decode(String text, String key, int expiry) {
		return null;
	}

	/** Stand-in: no authcode is made (null). */
	public String MakeAuthCodeV1(String text) {
		return null;
	}
}
