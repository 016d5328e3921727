/*
 * A plain data holder with public fields and no logic; callers fill and read them directly.
 */
package com.elnoren.document;

/**
 * One entry of an e-book's table of contents: its id (the target the reader jumps to), its
 * nesting level (1 for top-level entries) and its title.
 */
public class bookCatelog {
	public int id;
	public int level;
	public String title;
}
