package com.elnoren.reader.util;

/** The file names of the pages of a pdg book: the reader's own helper. */
public class PdgNameUtil extends com.zenrolio.reader.util.PdgNameUtil {
}
