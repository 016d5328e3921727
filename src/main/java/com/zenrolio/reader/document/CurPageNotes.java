/*
 * Declares a class with no fields or methods, so instances carry no state.
 */
package com.zenrolio.reader.document;

public class CurPageNotes {
}
