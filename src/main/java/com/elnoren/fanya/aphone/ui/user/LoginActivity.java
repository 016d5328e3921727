/*
 * Sends the typed user name and password, with the saved school's id, to Api.login on a worker
 * thread. On success it stores the returned user and the typed credentials in MoocConfig and
 * closes. The last saved email is filled in as the user name, and a login starts only when none is
 * running.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.BaseActivity;
import com.android.common.content.HttpAsyncLoader;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;

/**
 * MOOC login at the current school; a successful login is kept in MoocConfig with its user name
 * and password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_username;
	private EditText et_password;
	private LoadingView loadingView;
	private Loader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		et_username = (EditText) findViewById(R.id.username);
		et_password = (EditText) findViewById(R.id.password);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		((TextView) findViewById(R.id.school_name)).setText(MoocConfig.getSchool(this).name);
		User last = MoocConfig.getUsernameAndPassword(this);
		// Only the saved email is filled in; the password field always starts empty.
		if (last != null && last.email != null) {
			et_username.setText(last.email);
		}
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String username = et_username.getText().toString().trim();
		// The user name is trimmed but the password is not, so spaces in a password are kept.
		String password = et_password.getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.can_not_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (loader == null || !loader.isRunning()) {
			loader = new Loader();
			loader.setLoadingView(loadingView);
			loader.execute(username, password);
		}
	}

	private class Loader extends HttpAsyncLoader<String, Void, User> {
		private String username;
		private String password;

		public Loader() {
			super(LoginActivity.this);
		}

		@Override
		protected User doInBackground(String... params) {
			// Kept in fields so that loadSuccess, which later receives only the user, can store
			// the same credentials.
			username = params[0];
			password = params[1];
			Site school = MoocConfig.getSchool(context);
			return Api.login(context, username, password, school.id);
		}

		@Override
		protected void loadSuccess(User user) {
			// The user is stored before the credentials and before finish, so the screen closes
			// only after both are saved.
			MoocConfig.setUser(context, user);
			MoocConfig.setUsernameAndPassword(context, username, password);
			finish();
		}

		@Override
		protected void loadErrorData() {
			Toast.makeText(context, R.string.login_error, Toast.LENGTH_SHORT).show();
		}
	}
}
