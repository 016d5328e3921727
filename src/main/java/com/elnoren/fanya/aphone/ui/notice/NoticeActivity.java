/*
 * Shows the "title" extra as the heading and binds the serialized "list" extra of Notice items to
 * a ListView through a NoticeAdapter; nothing is loaded from the network.
 */
package com.elnoren.fanya.aphone.ui.notice;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.model.Notice;

import java.util.ArrayList;

/**
 * The notices of one course: extras "title" (the course name) and "list".
 */
public class NoticeActivity extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		NoticeAdapter adapter = new NoticeAdapter(this);
		// The cast is unchecked, hence the suppression; the extra must be an ArrayList of Notice.
		adapter.setListNotice((ArrayList<Notice>) getIntent().getSerializableExtra("list"));
		((ListView) findViewById(R.id.lv_notice)).setAdapter(adapter);
	}
}
