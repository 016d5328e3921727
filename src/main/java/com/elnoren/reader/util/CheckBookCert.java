/*
 * Answers the pdg certificate check: parseParam only tests that a certificate is present,
 * parseCert returns -1 for every input, and bookKey is never set here, so getBookKey returns null.
 */
package com.elnoren.reader.util;

import com.elnoren.reader.document.BookCertInfo;

/**
 * Plain stand-in for the vendor's check of a pdg book's certificate, which would give the book's
 * key: no certificate can be verified here, so the check always refuses.
 */
public class CheckBookCert {
	private String bookKey;

	/** Whether the parser gave a certificate to check. */
	public boolean parseParam(BookCertInfo ci) {
		return ci != null && ci.cert != null;
	}

	/** @return 0 when the certificate is valid; it is always refused (-1) */
	public int parseCert(BookCertInfo ci) {
		return -1;
	}

	public String getBookKey() {
		return bookKey;
	}
}
