package com.elnoren.video.httpservice;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public interface HttpAsyncClient {
    /**
     * An interface for asynchronous request execution.
     * <p/>
     * The main goal of the asynchronous execution interface is to give control over request
     * execution back to the caller whilst making it possible to receive a response to a
     * request as soon as it is available.
     * <p/>
     * The method of request execution essentially turns a call invoking the remote host into
     * a callback invoking the caller.
     *
     */
    public interface CompletedCallback {
        /**
         * The callback receives the request, the response, the caller's tag and any I/O failure;
         * an implementation may itself throw IOException.
         */
        public void callback(HttpUriRequest request, HttpResponse response, Object tag, IOException e)throws IOException;
    }

    /**
     * Future-based variants return a handle to the pending response instead of taking a callback.
     */
    public Future<HttpResponse> execute(HttpUriRequest request);
    public Future<HttpResponse> execute(HttpUriRequest request, HttpContext context);

    public void execute(HttpUriRequest request, CompletedCallback callback);
    public void execute(HttpUriRequest request, Object tag, CompletedCallback callback);
    public void execute(HttpUriRequest request, HttpContext context, Object tag, CompletedCallback callback);
    /**
     * Reports whether the client can accept requests.
     */
    public boolean isReady();
}
