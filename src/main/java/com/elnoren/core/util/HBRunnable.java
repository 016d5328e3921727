package com.elnoren.core.util;

/**
 * A task that chooses the daemon flag and priority of the pool thread that runs it: the reader's
 * {@link com.zenrolio.reader.util.HBRunnable} under this package's name.
 */
public interface HBRunnable extends com.zenrolio.reader.util.HBRunnable {
}
