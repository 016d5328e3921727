/*
 * Shows the User from the "user" extra: avatar and name at the top, then one key-value row per
 * profile field in the fixed order of the calls in onCreate. Fields that are null or empty add no
 * row.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.View;

import com.android.common.BaseActivity;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.common.model.User;

/**
 * The base information of a user (extra "user"): avatar, name and the profile fields it has.
 */
public class BaseUserInfoActivity extends BaseActivity {
	private LinearLayout user_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_user_info);
		User user = (User) getIntent().getSerializableExtra("user");
		((CircleAsyncImageView) findViewById(R.id.icon)).setImageUrl(user.imageurl, R.drawable.default_head);
		((TextView) findViewById(R.id.tv_name)).setText(user.name);
		user_info = (LinearLayout) findViewById(R.id.user_info);
		addInfo(getString(R.string.account), user.username);
		// Some keys come from string resources and others are literal text, and the literal ones
		// stay the same in every locale.
		addInfo("邮箱：", user.email);
		addInfo(getString(R.string.school), user.school);
		addInfo(getString(R.string.departments), user.department);
		addInfo("班级：", user.clazz);
		addInfo("学号：", user.studentID);
		addInfo("个人简介：", user.description);
	}

	/**
	 * Adds a row for a field that has a value.
	 */
	private void addInfo(String key, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		// The row is inflated with the container as parent but not attached, so its layout
		// parameters apply; addView then appends it below the earlier rows.
		View view = LayoutInflater.from(this).inflate(R.layout.user_info, user_info, false);
		((TextView) view.findViewById(R.id.user_key)).setText(key);
		((TextView) view.findViewById(R.id.user_value)).setText(value);
		user_info.addView(view);
	}
}
