/*
 * Callback base that receives an integer event type and its arguments.
 */
package com.zenrolio.reader.util;

public abstract class EventListener {
    protected abstract void dispatchEvent(int type, Object... args);
}
