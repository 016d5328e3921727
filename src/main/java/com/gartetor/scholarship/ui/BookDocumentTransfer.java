/*
 * Validates an e-mail address and a page range and then sends the delivery request on a background
 * thread. The handler turns the server's reply into a toast and re-enables submitting.
 * getTransmitResult is static and package-visible, so JournalDetailActivity shares the same
 * reply-to-message mapping.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.NetUtil;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.ToastManager;

/**
 * Document delivery of a book: up to 50 pages, optionally with the table of contents, sent to
 * an e-mail address. Extras: "dxNumber", "d", "title" and "pageNum" (the book's page count, 0
 * when unknown). The names of the e-mail and title parameters differ between servers, so the
 * Application sets them.
 */
public class BookDocumentTransfer extends DefaultActivity implements View.OnClickListener {
	/**
	 * Mutable statics, read each time a request URL is built, so they must be set before a submit.
	 */
	public static String EMAIL_PARAM_NAME = "email";
	public static String TITLE_PARAM_NAME = "title";
	private static final int MAX_PAGES = 50;

	private EditText etEmail;
	private EditText etStartPage;
	private EditText etEndPage;
	private CheckBox cbContents;
	private Button btnSubmit;
	private String title;
	private int pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholarship_book_transfer);
		title = getIntent().getStringExtra("title");
		// 0 means the page count is unknown.
		pageNum = getIntent().getIntExtra("pageNum", 0);
		((TextView) findViewById(R.id.tvListTitle)).setText(title);
		TextView tvPageNum = (TextView) findViewById(R.id.tvTransferPageNum);
		tvPageNum.setText(getString(R.string.transfer_page_notice, pageNum));
		etEmail = (EditText) findViewById(R.id.etTransferEmail);
		etStartPage = (EditText) findViewById(R.id.etStartPage);
		etEndPage = (EditText) findViewById(R.id.etEndPage);
		cbContents = (CheckBox) findViewById(R.id.cbContents);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		((Button) findViewById(R.id.btnBack)).setOnClickListener(this);
		// Prefilled with the e-mail saved at login.
		etEmail.setText(SaveLoginInfo.getEmail(this));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit) {
			submit();
		} else if (v.getId() == R.id.btnBack) {
			AnimationHelper.finishWithAnimation(this);
		}
	}

	private void submit() {
		String email = etEmail.getText().toString();
		// Empty or non-numeric input parses to 0, which the start < 1 check below rejects.
		int start = parsePage(etStartPage.getText().toString());
		int end = parsePage(etEndPage.getText().toString());
		if (!RegexUtils.checkEmail(email)) {
			ToastManager.showTextToast(this, R.string.email_illegal);
		} else if (start < 1 || end < start) {
			ToastManager.showTextToast(this, "请输入起始页和结束页");
		} else if (end - start + 1 > MAX_PAGES) {
			ToastManager.showTextToast(this, "传递页数不能大于50");
		} else if (pageNum > 0 && end > pageNum) {
			ToastManager.showTextToast(this, String.format("页码无效，本书共有%d页", pageNum));
		} else {
			// pagesParam receives start, end and 1 or 0 for the contents checkbox; every free-text
			// value is URL-encoded.
			final String url = ScholarshipWebInterfaces.BOOK_DOCUMENT_TRANSMIT_REQUEST_URL
					+ "dxNumber=" + NetUtil.encodeParamter(getIntent().getStringExtra("dxNumber"))
					+ "&d=" + NetUtil.encodeParamter(getIntent().getStringExtra("d"))
					+ String.format(ScholarshipWebInterfaces.pagesParam, String.valueOf(start), String.valueOf(end),
							cbContents.isChecked() ? 1 : 0)
					+ "&" + EMAIL_PARAM_NAME + "=" + NetUtil.encodeParamter(email)
					+ "&" + TITLE_PARAM_NAME + "=" + NetUtil.encodeParamter(title);
			// Stays disabled until the handler reports the reply, so a request cannot be sent
			// twice while one is pending.
			btnSubmit.setEnabled(false);
			new Thread() {
				public void run() {
					handler.obtainMessage(0, getTransmitResult(NetUtil.getString(url))).sendToTarget();
				}
			}.start();
		}
	}

	private int parsePage(String s) {
		try {
			// Whitespace is trimmed, so " 12 " gives 12. Letters or a number too large for an int,
			// such as "99999999999", throw and give 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The message for the delivery server's answer, which is judged by the text it contains. */
	static String getTransmitResult(String response) {
		// The success text is tested first, so a reply containing both texts counts as success; a
		// null reply (no response) falls through to failure.
		if (response != null && response.contains("成功")) {
			return "咨询提交成功！我们会在2小时内把处理结果发送到您的邮箱内。";
		} else if (response != null && response.contains("咨询过一次")) {
			return "此记录您已咨询过一次！";
		}
		return "咨询提交失败！";
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enabled whatever the outcome, so the user can retry after a failure.
			btnSubmit.setEnabled(true);
			ToastManager.showTextToast(BookDocumentTransfer.this, (String) msg.obj);
		}
	};
}
