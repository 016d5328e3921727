package com.elnoren.util;

/** Reads a book's metadata XML into a Book: the reader's own handler. */
public class metaDataHandler extends com.zenrolio.reader.util.metaDataHandler {
}
