/*
 * A plain holder; both public fields start at 0 and null until whoever reads the certificate fills
 * them.
 */
package com.elnoren.reader.document;

/** What a pdg book's certificate holds as the parser read it: its text and the parser's status. */
public class BookCertInfo {
	public int status;
	public String cert;
}
