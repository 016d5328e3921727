/*
 * Resolves a shared item in two steps. onCreate builds the detail query from the extras and
 * fetches it on a background thread, which reports through the main-thread handler. On success the
 * handler puts a WebAppViewerWithBarFragment with the returned url and title into rssContent; on
 * failure it shows a toast and closes.
 */
package com.gartetor.ui.rss;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.gartetor.WebInterfaces;
import com.gartetor.document.WebViewerParams;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.ui.WebAppViewerWithBarFragment;
import com.gartetor.util.NetUtil;
import com.superlib.R;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Opens one shared or pushed RSS item: extras "id" (the item), "type" (5 news, 2 newspaper) and
 * "chnlUuid" (its site or newspaper). Looks the item up on the portal and shows its page with
 * the share and favourite bar.
 */
public class ShareCallBackRssActivity extends FragmentActivity {

	/** id, type, chnlUuid. */
	public static final String RSS_DETAIL_URL = "/apis/rss/rssDetail.jspx?id=%s&type=%d&chnlUuid=%s";

	private static final int MSG_LOAD_SUCCESS = 1;
	private static final int MSG_LOAD_FAILED = 2;

	private View pbWait;
	/**
	 * Kept in a field because the handler needs the type after onCreate has returned.
	 */
	private int type;
	/**
	 * Set in onDestroy so a late answer from the thread is dropped instead of touching a destroyed
	 * activity's fragments.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_callback_rss);
		pbWait = findViewById(R.id.pbWait);
		// After a recreation with the fragment already restored, the fetch is skipped; if no
		// fragment was restored (the first fetch had not finished), the fetch runs again.
		if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.rssContent) != null) {
			pbWait.setVisibility(View.GONE);
			return;
		}
		String id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		String chnlUuid = getIntent().getStringExtra("chnlUuid");
		// type is formatted with %d, so type 5 puts type=5 in the query; id and chnlUuid go
		// through NetUtil.encodeParamter first.
		final String url = String.format(Locale.getDefault(), WebInterfaces.PORTAL + RSS_DETAIL_URL,
				NetUtil.encodeParamter(id), type, NetUtil.encodeParamter(chnlUuid));
		new Thread() {
			@Override
			public void run() {
				try {
					String result = NetUtil.getString(url);
					JSONObject joResult = new JSONObject(result);
					JSONObject joMsg = joResult.optJSONObject("msg");
					// Only result 1 with a msg object holding a non-empty url counts. Anything
					// else, including an answer that fails to parse and is caught below, falls
					// through to the failure message.
					if (joResult.optInt("result", 0) == 1 && joMsg != null && joMsg.optString("url").length() > 0) {
						handler.obtainMessage(MSG_LOAD_SUCCESS, joMsg).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_LOAD_FAILED);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing() || destroyed) {
				return;
			}
			pbWait.setVisibility(View.GONE);
			if (msg.what == MSG_LOAD_SUCCESS) {
				JSONObject joMsg = (JSONObject) msg.obj;
				WebViewerParams params = new WebViewerParams();
				params.setUrl(joMsg.optString("url"));
				params.setTitle(joMsg.optString("title"));
				params.setType(type);
				params.setUseClientTool(1);
				WebAppViewerFragment fragment = WebAppViewerWithBarFragment.newInstance(params);
				getSupportFragmentManager().beginTransaction().replace(R.id.rssContent, fragment).commit();
			} else {
				Toast.makeText(ShareCallBackRssActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
}
