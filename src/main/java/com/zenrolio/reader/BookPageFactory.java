package com.zenrolio.reader;

/**
 * Lays out a plain-text book into pages. The reader keeps no text book of its own, so
 * {@link ReaderEx#getPageFactory()} has none to give.
 */
public class BookPageFactory {
}
