/*
 * Feedback form. onCreate fills the text box from the passed FeedbackMessage, or a blank one. The
 * send button copies the edited text and current time into that message, disables itself and posts
 * every field as a UTF-8 form on a background thread. The thread hands the portal's result to the
 * main-thread handler, which re-enables the button and either closes with a success toast or stays
 * open with a failure toast.
 */
package com.gartetor.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartetor.WebInterfaces;
import com.gartetor.document.FeedbackMessage;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends a message to the customer service: the extra "message" (a FeedbackMessage) fills the
 * form, the user may add to its text, and the message is posted to the portal.
 */
public class FeedbackActivity extends Activity {

	private static final String FEEDBACK_URL = WebInterfaces.PORTAL + "/apis/feedback/add.jspx";

	private FeedbackMessage message;
	private EditText etContent;
	private Button btnSend;

	/**
	 * what is 1 only when the portal answered result 1; 0 covers a failed request, an unreadable
	 * body or any other result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled in both cases so a failed send can be retried; on success the activity
			// closes anyway.
			btnSend.setEnabled(true);
			if (msg.what == 1) {
				ToastManager.showTextToast(FeedbackActivity.this, R.string.feedback_sent);
				finish();
			} else {
				ToastManager.showTextToast(FeedbackActivity.this, R.string.feedback_failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		message = (FeedbackMessage) getIntent().getSerializableExtra("message");
		if (message == null) {
			message = new FeedbackMessage();
		}
		etContent = (EditText) findViewById(R.id.etFeedbackContent);
		etContent.setText(message.getContent());
		btnSend = (Button) findViewById(R.id.btnFeedbackSend);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				message.setContent(etContent.getText().toString());
				message.setTime(System.currentTimeMillis());
				// Disabled before the request so repeated taps cannot post the same message again
				// while one is in flight.
				btnSend.setEnabled(false);
				send();
			}
		});
	}

	private void send() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("content", message.getContent()));
				params.add(new BasicNameValuePair("info", message.getInfo()));
				// Numeric fields are sent as their decimal strings, so a sign of 2 is posted as
				// "2".
				params.add(new BasicNameValuePair("sign", String.valueOf(message.getSign())));
				params.add(new BasicNameValuePair("mediaType", String.valueOf(message.getMediaType())));
				params.add(new BasicNameValuePair("messageType", String.valueOf(message.getMessageType())));
				params.add(new BasicNameValuePair("state", String.valueOf(message.getState())));
				params.add(new BasicNameValuePair("time", String.valueOf(message.getTime())));
				params.add(new BasicNameValuePair("owner", message.getOwner()));
				params.add(new BasicNameValuePair("schoolId", String.valueOf(message.getSchoolId())));
				// Stays 0 unless the body parses and holds result, so every failure path reaches
				// the handler as 0.
				int result = 0;
				CloseableHttpClient client = HttpClients.createDefault();
				try {
					HttpPost post = new HttpPost(FEEDBACK_URL);
					post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					CloseableHttpResponse response = client.execute(post);
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					// An exception before this line skips it, but the finally block below still
					// closes the client.
					response.close();
					result = new JSONObject(body).optInt("result");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// Closing the client in finally releases it whether or not the request
						// succeeded; an error while closing is ignored.
						client.close();
					} catch (Exception e) {
					}
				}
				handler.obtainMessage(result == 1 ? 1 : 0).sendToTarget();
			}
		}.start();
	}
}
