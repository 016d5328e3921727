package com.elnoren.reader.document;

/** One page of a book (page type, number, image size): the reader's own record. */
public class PageInfo extends com.zenrolio.reader.document.PageInfo {
}
