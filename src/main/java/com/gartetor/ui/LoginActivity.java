/*
 * The login form for the saved school. It shows the chosen school and prefills the saved username.
 * It starts LoginHelper with the username, the password, the school and the area. It follows the
 * login through LoginStateListener callbacks, registered in onCreate and removed in onDestroy.
 * Tapping the school name opens SchoolDistrictActivity and reloads the school when that returns
 * RESULT_OK.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.util.ToastManager;

/**
 * Login with the school account through LoginHelper. Started for a result: RESULT_OK once the
 * login has succeeded.
 */
public class LoginActivity extends Activity implements LoginStateListener, View.OnClickListener {

	/**
	 * This tells the result of the school choice apart in onActivityResult.
	 */
	private static final int REQUEST_SELECT_SCHOOL = 1;

	private TextView tvSchoolName;
	private EditText etUsername;
	private EditText etPassword;
	private Button btnLogin;
	private ProgressBar pbLoginWait;

	private SchoolInfo school;
	private AreaInfo area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_school);
		tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		pbLoginWait = (ProgressBar) findViewById(R.id.pbLoginWait);

		String username = SaveLoginInfo.getUsername(this);
		// A saved username of "guest" is not put into the field, so the user starts from an empty
		// name.
		if (!"guest".equals(username)) {
			etUsername.setText(username);
		}
		tvSchoolName.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		// The saved school and area are read before the listener is registered. A login can only
		// start from the button, which needs both.
		showSchool();
		// This registers with the shared LoginHelper, so a login started from here reports back to
		// this screen.
		LoginHelper.getInstance().addLoginStateListener(this);
	}

	private void showSchool() {
		SqliteSchoolsDao schoolsDao = SqliteSchoolsDao.getInstance(this);
		// Both lookups may return null, when nothing has been chosen yet or the id is no longer in
		// the local list. The null is then passed on to startLogin as it is.
		school = schoolsDao.get(SaveLoginInfo.getSchoolId(this));
		area = schoolsDao.getArea(SaveLoginInfo.getAreaId(this));
		if (school != null) {
			tvSchoolName.setText(school.getName());
		} else {
			tvSchoolName.setText(R.string.select_school);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSchoolName) {
			startActivityForResult(new Intent(this, SchoolDistrictActivity.class), REQUEST_SELECT_SCHOOL);
		} else if (v.getId() == R.id.btnLogin) {
			// Only the username is trimmed, since spaces can be part of a password. Either field
			// left empty stops here with a toast.
			String username = etUsername.getText().toString().trim();
			String password = etPassword.getText().toString();
			if (username.length() == 0 || password.length() == 0) {
				ToastManager.showTextToast(this, R.string.input_username_password);
				return;
			}
			// The outcome arrives later through loginStart, loginFinish, loginError or
			// onCompeleteInfoDialogDismiss, not as a return value.
			LoginHelper.getInstance().startLogin(username, password, school, area, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_SCHOOL && resultCode == RESULT_OK) {
			showSchool();
		}
	}

	@Override
	public void loginStart(int type) {
		pbLoginWait.setVisibility(View.VISIBLE);
		// The button stays disabled until an error or a closed info dialog enables it again, which
		// prevents a second login running in parallel.
		btnLogin.setEnabled(false);
	}

	@Override
	public void loginFinish(int type) {
		pbLoginWait.setVisibility(View.GONE);
		// The user's web apps are requested for the freshly saved school and username. The
		// application context is used because this screen is about to finish.
		LoginHelper.getInstance().getWebAppString(SaveLoginInfo.getSchoolId(this),
				SaveLoginInfo.getUsername(this), getApplicationContext());
		setResult(RESULT_OK);
		// The button is not enabled again here, because the screen closes right after reporting
		// success.
		finish();
	}

	@Override
	public void loginError(int type, String msg) {
		pbLoginWait.setVisibility(View.GONE);
		// After a failure the form is usable again and the message comes from LoginHelper.
		btnLogin.setEnabled(true);
		ToastManager.showTextToast(this, msg);
	}

	@Override
	public void updateUI(int type) {
	}

	@Override
	public void onCompeleteInfoDialogDismiss(int type) {
		pbLoginWait.setVisibility(View.GONE);
		btnLogin.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// Removing the listener here keeps LoginHelper from calling into a destroyed screen.
		LoginHelper.getInstance().removeLoginStateListener(this);
		super.onDestroy();
	}
}
