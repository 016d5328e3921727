package com.elnoren.bookshelf.util;

/**
 * The book shelf's bitmap helpers under the name the GarteTor application uses.
 */
public class BitmapUtil extends com.zenrolio.bookshelf.util.BitmapUtil {
}
