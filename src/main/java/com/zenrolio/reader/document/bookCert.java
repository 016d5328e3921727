package com.zenrolio.reader.document;

/**
 * A book's certificate (the key that opens an encrypted book): the vendor's
 * {@link com.elnoren.document.bookCert} under the reader's package.
 */
public class bookCert extends com.elnoren.document.bookCert {
}
