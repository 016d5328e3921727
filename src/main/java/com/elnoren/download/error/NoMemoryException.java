/*
 * An IOException subtype, so it passes through ordinary I/O error handling yet can still be caught
 * on its own.
 */
package com.elnoren.download.error;

import java.io.IOException;

/**
 * A book could not be downloaded because the storage has no room left for it.
 */
public class NoMemoryException extends IOException {
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
