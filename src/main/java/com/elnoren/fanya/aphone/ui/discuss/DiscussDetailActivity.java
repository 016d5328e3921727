/*
 * Fills the header from the "discuss" extra at once, then calls the base class's load, whose
 * doInBackground and loadSuccess put the full discussion into the adapter. The reply view shares
 * the page's loading view and posts against the same discuss. After a successful send the box is
 * cleared and the whole discussion is loaded again, so the new reply appears.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadActivity;
import com.android.common.utils.DateUtils;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Discuss;

/**
 * One discussion (extra "discuss") with its replies, and a box to reply to it.
 */
public class DiscussDetailActivity extends BaseHttpLoadActivity<Void, Discuss>
		implements DiscussReplyView.DiscussReplyListener {
	private Discuss discuss;
	private DiscussDetailAdapter adapter;
	private DiscussReplyView drv_reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_detail);
		discuss = (Discuss) getIntent().getSerializableExtra("discuss");

		CircleAsyncImageView icon = (CircleAsyncImageView) findViewById(R.id.icon);
		// The avatar address is built from the creator's chaoxingid; default_head shows while it
		// loads or if it fails.
		icon.setImageUrl(String.format("http://mooc.example/u/28/%s", discuss.chaoxingid), R.drawable.default_head);
		((TextView) findViewById(R.id.tv_creator)).setText(discuss.creatorname);
		((TextView) findViewById(R.id.tv_time)).setText(DateUtils.getDateStr(discuss.createtime));
		((TextView) findViewById(R.id.tv_title)).setText(discuss.title);
		((TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(discuss.content == null ? "" : discuss.content));

		ListView lv_discuss = (ListView) findViewById(R.id.lv_discuss);
		adapter = new DiscussDetailAdapter(this);
		lv_discuss.setAdapter(adapter);

		// The field is inherited from the base class; it is set before load runs and is also
		// handed to the reply view.
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		drv_reply = (DiscussReplyView) findViewById(R.id.drv_reply);
		drv_reply.setListener(this);
		drv_reply.setLoadingView(loadingView);
		drv_reply.setDiscuss(discuss);
		load();
	}

	@Override
	protected Discuss doInBackground(int id) {
		// Runs on a worker thread and always starts from the discussion in the extra, not from the
		// result of an earlier load.
		return Api.discussDetail(this, discuss);
	}

	@Override
	protected void loadSuccess(int id, Discuss result) {
		adapter.setDiscuss(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void sendSuccess() {
		// The box is cleared first, then everything is reloaded.
		hiddenReplyView();
		load();
	}

	@Override
	public void sendFail() {
	}

	@Override
	public void showReplyView(Discuss discuss, int position) {
		drv_reply.setVisibility(View.VISIBLE);
		drv_reply.focus();
	}

	@Override
	public void hiddenReplyView() {
		drv_reply.et_reply.setText("");
	}
}
