/*
 * Stand-in for the vendor's certificate reader (certHandler), whose certificate format is not
 * available. The certificate check always refuses: whatever it reads, it gives no certificate.
 */
package com.elnoren.util;

import com.elnoren.document.bookCert;

import org.xml.sax.helpers.DefaultHandler;

public class certHandler extends DefaultHandler {

	/** Stand-in: the certificate is refused (null). */
	public bookCert getBookCert() {
		return null;
	}
}
