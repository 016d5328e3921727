package com.elnoren.document;

/** What a scan of a folder of .pdg files found: the reader's own record. */
public class PdgInfo extends com.zenrolio.reader.document.PdgInfo {
}
