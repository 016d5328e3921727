/*
 * Keeps a set of listeners and sends each event to every listener not marked removed, under a
 * read-write lock. Removing a listener only marks its wrapper invalid while holding the read lock.
 * The next fireEvent that meets a marked entry takes the write lock afterwards and purges all
 * marked entries. Adding a listener that is marked but not yet purged clears its mark. Lookups
 * reuse one shared probe wrapper, guarded by its own monitor, so a lookup does not allocate.
 */
package com.zenrolio.reader.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractListenerMgr<T extends EventListener> {
	private static final String TAG = AbstractListenerMgr.class.getSimpleName();

	private volatile boolean hasInvalid = false;
	final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	final Lock read = readWriteLock.readLock();
	final Lock write = readWriteLock.writeLock();
	final HashMap<EventTarget, EventTarget> events = new HashMap<EventTarget, EventTarget>();
	/**
	 * Probe used only as a map key for lookups; its listener field is overwritten for each lookup,
	 * so every use is synchronized on it.
	 */
	private final EventTarget flyWeightLock = new EventTarget(null);

	protected void fireEvent(int type, Object... params) {
		read.lock();
		try {
			for (EventTarget target : events.keySet()) {
				try {
					if (!target.isInvalid) {
						target.listener.dispatchEvent(type, params);
					} else {
						// Marked entries are skipped and only flagged here, because
						// ReentrantReadWriteLock cannot upgrade a held read lock to the write
						// lock; the purge runs after unlock.
						hasInvalid = true;
					}
				} catch (Exception e) {
					// A failing listener is logged and does not stop delivery to the rest.
					Log.e(TAG, e.getMessage(), e);
				}
			}
		} finally {
			read.unlock();
		}
		if (hasInvalid) {
			removeAllInvalid();
		}
	}

	public void addListener(T listener) {
		write.lock();
		try {
			EventTarget target;
			synchronized (flyWeightLock) {
				flyWeightLock.listener = listener;
				target = events.get(flyWeightLock);
			}
			if (target != null) {
				// Re-adding a listener that was removed but not yet purged revives the existing
				// entry, so no duplicate is inserted.
				target.isInvalid = false;
			} else {
				target = bindEventTarget(listener);
				events.put(target, target);
			}
		} finally {
			write.unlock();
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append("@").append(hashCode())
				.append("@").append("size:" + events.size()).append("@")
				.append("[");
		for (EventTarget target : events.keySet()) {
			sb.append("(" + target.listener + "," + target.isInvalid + "),");
		}
		sb.append("]");
		return sb.toString();
	}

	public void removeListener(T listener) {
		read.lock();
		try {
			EventTarget target;
			synchronized (flyWeightLock) {
				flyWeightLock.listener = listener;
				target = events.get(flyWeightLock);
			}
			if (target != null) {
				// Only marks the entry; it stays in the map until a later fireEvent triggers
				// removeAllInvalid.
				target.isInvalid = true;
			}
		} finally {
			read.unlock();
		}
	}

	private void removeAllInvalid() {
		write.lock();
		try {
			// Another thread may already have purged between the flag check in fireEvent and
			// acquiring the write lock here.
			if (!hasInvalid)
				return;
			for (Iterator<EventTarget> iterator = events.keySet().iterator(); iterator
					.hasNext();) {
				EventTarget target = iterator.next();
				if (target.isInvalid) {
					iterator.remove();
				}
			}
			hasInvalid = false;
		} finally {
			write.unlock();
		}
	}

	private EventTarget bindEventTarget(T listener) {
		return new EventTarget(listener);
	}

	class EventTarget {

		T listener;
		boolean isInvalid;

		EventTarget(T listener) {
			this.listener = listener;
		}

		/**
		 * Equality and hash both come from the wrapped listener, checking identity first and then
		 * equals, so the probe finds the stored wrapper for an equal listener.
		 */
		public boolean equals(Object o) {
			T l = ((EventTarget) o).listener;
			return l == listener || listener.equals(l);
		}

		public int hashCode() {
			return listener.hashCode();
		}
	}

}
