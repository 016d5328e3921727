/*
 * Lists news notices passed in whole as the serializable "newsInfoList" extra, using the shared
 * category layout. No network load happens here, so the progress bar is hidden at once. Tapping an
 * item opens its link in WebViewer through the home host. Both the back button and the device back
 * key return via HomeHostActivity.back().
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrolio.R;
import com.zenrolio.document.NewsInfo;

import java.util.ArrayList;

public class NoticeActivity extends Activity {
	private ArrayList<NewsInfo> newsInfoList;
	private NoticeAdapter adapter;
	private ListView listView;
	private String newsUrl;

	private Button btnBack;
	private ProgressBar pbBar;
	private TextView tvNoticeTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		injectViews();

		tvNoticeTitle.setText("新闻公告");

		pbBar.setVisibility(View.GONE);
		// The extra must be present and be an ArrayList of NewsInfo, since its size is logged on
		// the next lines and the adapter reads it.
		newsInfoList = (ArrayList<NewsInfo>) getIntent().getSerializableExtra("newsInfoList");
		BtnOnClickListener listener = new BtnOnClickListener();
		btnBack.setOnClickListener(listener);

		adapter = new NoticeAdapter(NoticeActivity.this, newsInfoList);
		Log.i("app", "newsInfoList.size()==" + newsInfoList.size());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new NoticeOnItemClickListener());

	}

	private void injectViews() {
		// The views are the category layout's own ids, reused here for the notice list.
		listView = (ListView) findViewById(R.id.lvCategory);

		btnBack = (Button) findViewById(R.id.btnCateBack);
		pbBar = (ProgressBar) findViewById(R.id.pbCateWait);
		tvNoticeTitle = (TextView) findViewById(R.id.tvCateTitle);
	}

	class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back button is handled; clicks on any other view do nothing.
			switch (v.getId()) {
			case R.id.btnCateBack:
				onBackBtnPressed();
			default:
				break;
			}

		}

	}

	/**
	 * 点击返回按钮
	 */
	private void onBackBtnPressed() {
		((HomeHostActivity) HomeHostActivity.context).back();
	}

	class NoticeOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes newsInfoList directly, the same list the adapter renders, so
			// row and item always agree.
			String newsHref = newsInfoList.get(position).getHref();
			String title = newsInfoList.get(position).getTitle();
			Intent intent = new Intent(NoticeActivity.this, WebViewer.class);
			intent.putExtra("url", newsHref);
			intent.putExtra("title", title);

			((HomeHostActivity) HomeHostActivity.context).switchActivity("WebViewer", intent);
		}
	}

	/**
	 * 手机back键的处理
	 */
	@Override
	public void onBackPressed() {
		// Shares the button's path, so the device back key also leaves through the home host.
		onBackBtnPressed();
	}

}
