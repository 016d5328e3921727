/*
 * Wraps an Android bound-service connection and lets a worker thread block until the service is
 * up. bridge binds with the subclass's action, kept to this app's package. The system then calls
 * onServiceConnected on the main thread, which sets ready and wakes any waiters on lock.
 * awaitForReady waits on that lock until ready turns true or the deadline passes.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a local service found by the intent action of {@link #getAction()}. bridge() starts the
 * binding, destroy() ends it; the provider is ready from onServiceConnected until the service is
 * disconnected or the provider destroyed.
 */
public abstract class AbsServiceProvider implements ServiceConnection {
	/** How long awaitForReady() waits for the service, in milliseconds. */
	private static final long DEFAULT_TIMEOUT = 3000L;

	private final Object lock = new Object();
	/**
	 * volatile, so isReady on any thread sees the main-thread callbacks without taking lock.
	 */
	private volatile boolean ready = false;
	/**
	 * Touched only by bridge and destroy; it stays false when bindService refuses, so a later
	 * bridge tries again.
	 */
	private boolean bound = false;
	private Context context;

	/**
	 * Binds the service with the given context (creating it if needed); does nothing while this
	 * provider is already bound.
	 */
	public void bridge(Context context) {
		if (bound)
			return;
		this.context = context;
		Intent intent = new Intent(getAction());
		// Setting the package turns the action into an intent for this app's own service, which
		// Android requires for bindService.
		intent.setPackage(context.getPackageName());
		bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds the service; the provider is not ready afterwards until bridged again.
	 */
	public void destroy() {
		if (bound) {
			bound = false;
			context.unbindService(this);
		}
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Waits until the service is connected, at most 3 seconds. The connection is delivered on the
	 * main thread, so call it from another thread.
	 */
	public void awaitForReady() {
		awaitForReady(DEFAULT_TIMEOUT);
	}

	/**
	 * Waits until the service is connected, at most timeout milliseconds.
	 * 
	 * @return true when the time ran out before the service was connected
	 */
	public boolean awaitForReady(long timeout) {
		long end = System.currentTimeMillis() + timeout;
		synchronized (lock) {
			long left = timeout;
			// The loop covers spurious wakeups and works out the time left; for example, a timeout
			// of 3000 with a wake after 1200 ms waits about 1800 ms more.
			while (!ready && left > 0) {
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					break;
				}
				left = end - System.currentTimeMillis();
			}
			return !ready;
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		synchronized (lock) {
			// A null binder counts as not ready, but waiters are still woken, so they see the
			// result at once.
			ready = service != null;
			lock.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Waiters are not woken here; they only wait for ready to become true, so nothing is lost.
		ready = false;
	}

	/**
	 * @return the intent action of the service to bind
	 */
	protected abstract String getAction();
}
