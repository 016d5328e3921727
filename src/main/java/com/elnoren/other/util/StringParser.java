package com.elnoren.other.util;

/** Reads key=value parameters out of a string: the reader's own parser. */
public class StringParser extends com.zenrolio.reader.util.StringParser {
}
