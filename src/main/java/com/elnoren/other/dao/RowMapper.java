/*
 * Callers position the cursor; mapRow reads the current row without moving it.
 */
package com.elnoren.other.dao;

import android.database.Cursor;

/**
 * Builds one object from the current row of a cursor.
 */
public interface RowMapper<T> {
	T mapRow(Cursor cursor);
}
