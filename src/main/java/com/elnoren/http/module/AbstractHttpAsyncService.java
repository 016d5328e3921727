/*
 * Hosts one pooled Apache HttpClient and a thread pool behind a local binder, so every bound
 * component shares the same connections. onCreate builds both, onBind hands the same binder to
 * every client, and onDestroy stops the threads and closes the client. Requests come in two
 * styles. The Future calls return the open response to the caller. The callback calls run the
 * callback on the worker thread and then close the response.
 */
package com.elnoren.http.module;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.other.util.ConstantModule;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Runs HTTP requests on a pool of worker threads for every component bound to it. The binder is
 * the {@link HttpAsyncClient}: a callback runs on the worker thread with the response still open,
 * so it can read the body; the response is closed when the callback returns.
 */
public abstract class AbstractHttpAsyncService extends Service {
	private static final String TAG = "AbstractHttpAsyncService";
	/** Connections per host: a book download opens up to five range requests plus its cover. */
	private static final int MAX_PER_ROUTE = 16;
	/**
	 * The ceiling on pooled connections across all hosts; further requests wait until a leased
	 * connection is released.
	 */
	private static final int MAX_TOTAL = 64;
	/**
	 * Milliseconds allowed to set up a connection.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	/** Read timeout; the book download retries a range that times out. */
	private static final int SOCKET_TIMEOUT = 30000;

	private CloseableHttpClient httpClient;
	private ExecutorService executor;
	/**
	 * One binder for the service, so every bound component shares the same client and pool.
	 */
	private final HttpAsyncClientBinder binder = new HttpAsyncClientBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Plain http only: the platform carries old org.apache.http.conn.ssl classes that hide
		// httpclient's SSL socket factory, and every address the app calls is http.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(registry);
		connectionManager.setMaxTotal(MAX_TOTAL);
		connectionManager.setDefaultMaxPerRoute(MAX_PER_ROUTE);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT).build();
		httpClient = HttpClients.custom().setConnectionManager(connectionManager)
				.setDefaultRequestConfig(config).setUserAgent(ConstantModule.USER_AGENT).build();
		// A cached pool starts a thread for each concurrent request with no upper bound and reuses
		// idle ones; daemon threads do not keep the process's JVM alive.
		executor = Executors.newCachedThreadPool(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "http-async");
				t.setDaemon(true);
				return t;
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// shutdownNow interrupts the running workers before the client and its pool are closed;
		// afterwards isReady reports false and further submissions are rejected.
		executor.shutdownNow();
		try {
			httpClient.close();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		super.onDestroy();
	}

	private class HttpAsyncClientBinder extends Binder implements HttpAsyncClient {

		@Override
		public Future<HttpResponse> execute(HttpUriRequest request) {
			return execute(request, (HttpContext) null);
		}

		@Override
		public Future<HttpResponse> execute(final HttpUriRequest request, final HttpContext context) {
			// The response is not closed here; the caller owns it and must consume or close it to
			// give the pooled connection back.
			return executor.submit(new Callable<HttpResponse>() {

				@Override
				public HttpResponse call() throws Exception {
					return httpClient.execute(request, context);
				}
			});
		}

		@Override
		public void execute(HttpUriRequest request, CompletedCallback callback) {
			execute(request, null, null, callback);
		}

		@Override
		public void execute(HttpUriRequest request, Object tag, CompletedCallback callback) {
			execute(request, null, tag, callback);
		}

		@Override
		public void execute(final HttpUriRequest request, final HttpContext context, final Object tag,
				final CompletedCallback callback) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					CloseableHttpResponse response = null;
					// An IOException leaves response null and passes the error to the callback in
					// its place.
					IOException error = null;
					try {
						response = httpClient.execute(request, context);
					} catch (IOException e) {
						error = e;
					}
					try {
						// The callback runs on this worker while the response is open; it must
						// read the body before returning, because the finally block closes the
						// response.
						callback.callback(request, response, tag, error);
					} catch (IOException e) {
						// Callback failures are logged with the request URI rather than escaping
						// the worker thread.
						Log.e(TAG, "Callback failed: " + request.getURI(), e);
					} catch (RuntimeException e) {
						Log.e(TAG, "Callback failed: " + request.getURI(), e);
					} finally {
						if (response != null) {
							try {
								response.close();
							} catch (IOException e) {
								Log.e(TAG, e.getMessage(), e);
							}
						}
					}
				}
			});
		}

		/**
		 * True until the service is destroyed.
		 */
		@Override
		public boolean isReady() {
			return !executor.isShutdown();
		}
	}
}
