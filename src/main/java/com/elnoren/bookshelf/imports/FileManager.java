package com.elnoren.bookshelf.imports;

/**
 * The book shelf's file helpers under the name the GarteTor application uses.
 */
public class FileManager extends com.zenrolio.bookshelf.FileManager {
}
