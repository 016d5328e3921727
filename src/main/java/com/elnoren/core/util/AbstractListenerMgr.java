package com.elnoren.core.util;

/**
 * Keeps listeners and fires events to them: the reader's
 * {@link com.zenrolio.reader.util.AbstractListenerMgr} under this package's name.
 */
public abstract class AbstractListenerMgr<T extends EventListener> extends
		com.zenrolio.reader.util.AbstractListenerMgr<T> {
}
