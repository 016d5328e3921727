/*
 * Forwards every HttpAsyncClient call to the binder the bound HTTP service hands back. It keeps
 * that client in step with the ready state from AbsServiceProvider, which also supplies isReady.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.os.IBinder;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.other.util.ConstantModule;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP client of the bound HTTP service (action ConstantModule.HttpServerAction). Requests
 * may only be made once the provider is ready.
 */
public class HttpAsyncClientProvider extends AbsServiceProvider implements HttpAsyncClient {
	private HttpAsyncClient client;

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The service returns a binder that is itself the client.
		client = (HttpAsyncClient) service;
		// Called after client is assigned, so the volatile write to ready publishes client to any
		// thread that wakes or checks isReady.
		super.onServiceConnected(className, service);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// ready drops first, so a caller that checks isReady stops before client is cleared.
		super.onServiceDisconnected(className);
		client = null;
	}

	@Override
	protected String getAction() {
		return ConstantModule.HttpServerAction;
	}

	@Override
	public Future<HttpResponse> execute(HttpUriRequest request) {
		// client is null before the connection and after a disconnection, and every execute here
		// throws NullPointerException then; check isReady or awaitForReady first.
		return client.execute(request);
	}

	@Override
	public Future<HttpResponse> execute(HttpUriRequest request, HttpContext context) {
		return client.execute(request, context);
	}

	@Override
	public void execute(HttpUriRequest request, CompletedCallback callback) {
		client.execute(request, callback);
	}

	@Override
	public void execute(HttpUriRequest request, Object tag, CompletedCallback callback) {
		client.execute(request, tag, callback);
	}

	@Override
	public void execute(HttpUriRequest request, HttpContext context, Object tag,
			CompletedCallback callback) {
		client.execute(request, context, tag, callback);
	}
}
