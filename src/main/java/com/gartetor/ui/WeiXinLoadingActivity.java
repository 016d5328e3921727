/*
 * Trampoline activity with no layout. For the book type it forwards all extras to
 * BookDetailActivity, and it finishes at once whatever the type.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gartetor.scholarship.ui.BookDetailActivity;
import com.superlib.R;

/**
 * Opens a shared resource from its keys: extra "_key_WeiXinLoading_type" says which screen
 * (1: a book, with BookDetailActivity's extras D, DX_NUMBER and LANGUAGE), then closes.
 */
public class WeiXinLoadingActivity extends Activity {

	public static final String KEY_TYPE = "_key_WeiXinLoading_type";
	public static final int TYPE_BOOK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Any other type, or a missing one (read as 0), only closes this screen.
		if (intent.getIntExtra(KEY_TYPE, 0) == TYPE_BOOK) {
			Intent detail = new Intent(this, BookDetailActivity.class);
			// getExtras cannot be null here, since the type extra was found in it.
			detail.putExtras(intent.getExtras());
			startActivity(detail);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
		finish();
	}
}
