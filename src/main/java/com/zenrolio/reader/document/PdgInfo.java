/*
 * pageInfo is created along with the object and starts empty, so a page type that was never
 * counted has no key and get returns null for it.
 */
package com.zenrolio.reader.document;

import java.util.HashMap;

/**
 * What a scan of a folder of .pdg files found: the number of files of each page type (1 to 9) and
 * the first and last body page (type 6).
 */
public class PdgInfo {
	public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();
	public int startPage;
	public int endPage;
}
