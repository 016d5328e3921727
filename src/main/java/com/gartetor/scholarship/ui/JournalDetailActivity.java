/*
 * Fetches one article's detail record on a background thread and shows it. It then lets the user
 * request delivery of the article to an e-mail address. One handler receives both results, told
 * apart by msg.what. The loaded title is kept in a field and sent with the delivery request.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;

import org.json.JSONObject;

/**
 * A journal article's details (title, author, source, keywords, abstract) from its dxNumber and
 * d, with document delivery of the article to an e-mail address. Extras: DX_NUMBER, D, the
 * language flag (Chinese, the default, or foreign) and KEY_FROM_WHERE (who opened it). The names
 * of the e-mail and title parameters differ between servers, so the Application sets them.
 */
public class JournalDetailActivity extends DefaultActivity implements View.OnClickListener {
	public static final String DX_NUMBER = "JournalDetailActivity_dxNumber";
	public static final String D = "JournalDetailActivity_d";
	public static final String KEY_FROM_WHERE = "JournalDetailActivity_from_where";
	/**
	 * With this flag absent, getBoolean returns true and the Chinese detail address is used.
	 */
	private static final String LANGUAGE_CHINESE = "JournalDetailActivity_lanuage_chinese";
	public static String EMAIL_PARAM_NAME = "email";
	public static String TITLE_PARAM_NAME = "title";

	private String dxNumber;
	private String d;
	/**
	 * Starts as "" so the delivery URL never encodes null; it is replaced by the loaded title.
	 */
	private String title = "";
	private TextView tvTitle;
	private TextView tvInfo;
	private TextView tvSummary;
	private EditText etEmail;
	private Button btnTransfer;
	private View pbWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_journal_detail);
		tvTitle = (TextView) findViewById(R.id.tvDetailTitle);
		tvInfo = (TextView) findViewById(R.id.tvDetailInfo);
		tvSummary = (TextView) findViewById(R.id.tvDetailSummary);
		etEmail = (EditText) findViewById(R.id.etTransferEmail);
		btnTransfer = (Button) findViewById(R.id.btnTransfer);
		pbWait = findViewById(R.id.pbWait);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		btnTransfer.setOnClickListener(this);
		etEmail.setText(SaveLoginInfo.getEmail(this));

		Bundle extras = getIntent().getExtras();
		// Read as CharSequence and turned into "" when missing, so the encoding and formatting
		// below always get a string.
		dxNumber = toString(extras.getCharSequence(DX_NUMBER));
		d = toString(extras.getCharSequence(D));
		// Both address formats take the encoded dxNumber and d, in that order.
		final String url = String.format(extras.getBoolean(LANGUAGE_CHINESE, true)
				? ScholarshipWebInterfaces.JOURNAL_DETAIL_CHINESE : ScholarshipWebInterfaces.JOURNAL_DETAIL_FOREIGN,
				NetUtil.encodeParamter(dxNumber), NetUtil.encodeParamter(d));
		new Thread() {
			public void run() {
				handler.obtainMessage(DETAIL_READY, JsonParser.getDetailInfo(url)).sendToTarget();
			}
		}.start();
	}

	private String toString(CharSequence cs) {
		return cs != null ? cs.toString() : "";
	}

	/**
	 * Message codes for the shared handler: the detail load and the delivery reply.
	 */
	private static final int DETAIL_READY = 0;
	private static final int TRANSMIT_DONE = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DETAIL_READY) {
				pbWait.setVisibility(View.GONE);
				JSONObject article = (JSONObject) msg.obj;
				// On failure the title shows the error and the transfer button is not enabled.
				if (article == null) {
					tvTitle.setText(R.string.resource_load_failed);
					return;
				}
				title = article.optString("title");
				tvTitle.setText(title);
				tvInfo.setText(getString(R.string.journal_detail_info, article.optString("author"),
						article.optString("from"), article.optString("keyword")));
				tvSummary.setText(article.optString("abstract"));
				// Delivery becomes possible only after the detail loads, so the request carries
				// the real title.
				btnTransfer.setEnabled(true);
			} else if (msg.what == TRANSMIT_DONE) {
				btnTransfer.setEnabled(true);
				ToastManager.showTextToast(JournalDetailActivity.this, (String) msg.obj);
			}
		}
	};

	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		} else if (v.getId() == R.id.btnTransfer) {
			String email = etEmail.getText().toString();
			// An invalid address stops here, before any request is built.
			if (!RegexUtils.checkEmail(email)) {
				ToastManager.showTextToast(this, R.string.email_illegal);
				return;
			}
			final String url = ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL
					+ "dxNumber=" + NetUtil.encodeParamter(dxNumber)
					+ "&d=" + NetUtil.encodeParamter(d)
					+ "&" + EMAIL_PARAM_NAME + "=" + NetUtil.encodeParamter(email)
					+ "&" + TITLE_PARAM_NAME + "=" + NetUtil.encodeParamter(title);
			// Disabled until the TRANSMIT_DONE message re-enables it, so only one request runs at
			// a time.
			btnTransfer.setEnabled(false);
			new Thread() {
				public void run() {
					// The reply is mapped to a message with the same rules as book delivery.
					handler.obtainMessage(TRANSMIT_DONE, BookDocumentTransfer.getTransmitResult(NetUtil.getString(url)))
							.sendToTarget();
				}
			}.start();
		}
	}
}
