package com.elnoren.document;

/** A library a user is bound to (id, number of bound devices): the reader's own record. */
public class ULibInfo extends com.zenrolio.reader.document.ULibInfo {
}
