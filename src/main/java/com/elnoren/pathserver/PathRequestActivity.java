/*
 * Resolves a book protocol through the path server and either hands the answer back for shelving
 * or opens the reader at once. The HTTP client provider is bridged to this activity in onCreate
 * and destroyed in onDestroy, so it lives only as long as the screen. process runs on the worker
 * thread started by loading().
 */
package com.elnoren.pathserver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.core.util.StringUtil;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.other.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Asks the path server for the book of the "bookProtocal" extra and returns the answer: extras
 * "response" (PathResponse), "bookProtocal" and "usestyle" (the protocol's parameter: 2 adds the
 * book to the shelf, which the caller does). For any other usestyle the book is read online: the
 * reader of the "readerAction" extra (default ConstantModule.ReaderExAction) is started with
 * fromType 1, "resdata" and this intent's extras ("title", "userName", page and cloud extras). A
 * failure returns the error code of AsynPathRequest as result code.
 */
public class PathRequestActivity extends LoadingActivity {
	private static final String TAG = "PathRequestActivity";
	private static final int USESTYLE_SHELF = 2;

	@Inject
	private AsynPathRequest pathClient;
	@Inject
	private HttpAsyncClientProvider httpClientProvider;
	@Inject
	@Named("uniqueId")
	private String uniqueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpClientProvider.bridge(this);
		// loading() must follow bridge, since process uses the provider.
		loading();
	}

	@Override
	protected void onDestroy() {
		httpClientProvider.destroy();
		super.onDestroy();
	}

	@Override
	protected int process(Intent response) {
		Intent intent = getIntent();
		String bookProtocol = intent.getStringExtra("bookProtocal");
		if (!httpClientProvider.isReady() && httpClientProvider.awaitForReady(10000))
			return AsynPathRequest.ERROR_NETWORK;

		String id = intent.getStringExtra("uniqueId");
		pathClient.setUserName(intent.getStringExtra("userName"));
		// A uniqueId extra overrides the injected one.
		pathClient.setUniqueId(id != null ? id : uniqueId);
		pathClient.setClient(httpClientProvider);
		PathResponse resData;
		try {
			resData = pathClient.request(bookProtocol);
		} catch (AsynPathRequest.PathException e) {
			Log.e(TAG, e.getMessage());
			// The exception's code becomes the result code, so the caller sees an HTTP status, the
			// server's status or ERROR_NETWORK.
			return e.getErrorCode();
		}

		int usestyle = -1;
		try {
			// The query is decoded as GBK; a malformed protocol is only logged and leaves usestyle
			// at -1, which opens the reader. If usestyle appears twice, the last one wins.
			List<NameValuePair> params = URLEncodedUtils.parse(new URI(bookProtocol), "gbk");
			for (NameValuePair p : params) {
				if (p.getName().equals("usestyle"))
					usestyle = StringUtil.parseInt(p.getValue(), -1);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		response.putExtra("usestyle", usestyle);
		response.putExtra("response", resData);
		response.putExtra("bookProtocal", bookProtocol);

		if (usestyle != USESTYLE_SHELF) {
			String readerAction = intent.getStringExtra("readerAction");
			Intent reader = new Intent(readerAction != null ? readerAction : ConstantModule.ReaderExAction);
			reader.setPackage(getPackageName());
			// All extras of this intent are copied first, so the explicit fromType, resdata and
			// bookProtocal below override them.
			reader.putExtras(intent);
			reader.putExtra("fromType", 1);
			reader.putExtra("resdata", resData);
			reader.putExtra("bookProtocal", bookProtocol);
			startActivity(reader);
		}
		// RESULT_OK also when the reader was started.
		return RESULT_OK;
	}
}
