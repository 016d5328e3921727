package com.elnoren.bookshelf;

/**
 * The book shelf under the name the GarteTor application starts it by
 * (ConstantModule.BookShelfAction "com.elnoren.bookshelf.BookShelf").
 */
public class BookShelf extends com.zenrolio.bookshelf.BookShelf {
}
