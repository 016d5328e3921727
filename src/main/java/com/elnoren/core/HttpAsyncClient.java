package com.elnoren.core;

/**
 * The asynchronous HTTP client that the download manager, the reader and the path server use:
 * the interface of {@link com.elnoren.video.httpservice.HttpAsyncClient} (its CompletedCallback and
 * execute overloads) under this package's name. The binder of
 * {@link com.elnoren.http.module.AbstractHttpAsyncService} implements it.
 */
public interface HttpAsyncClient extends com.elnoren.video.httpservice.HttpAsyncClient {
}
