package com.elnoren.core.util;

/**
 * A listener fed by {@link AbstractListenerMgr}: the reader's
 * {@link com.zenrolio.reader.util.EventListener} under this package's name.
 */
public abstract class EventListener extends com.zenrolio.reader.util.EventListener {
}
