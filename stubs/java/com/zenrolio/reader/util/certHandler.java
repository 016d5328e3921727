/*
 * Stand-in for the vendor's certificate reader (certHandler) as the reader uses it; the
 * certificate format is not available. The certificate check always refuses: whatever it reads,
 * it gives no certificate.
 */
package com.zenrolio.reader.util;

import com.zenrolio.reader.document.bookCert;

public class certHandler extends com.elnoren.util.certHandler {

	/** Stand-in: the certificate is refused (null). */
	@Override
	public bookCert getBookCert() {
		return null;
	}
}
