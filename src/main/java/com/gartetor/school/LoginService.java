/*
 * Decides whether a screen may go on or must first send the user to log in, and opens the needed
 * screen itself. It reads the saved login mode and school id from SaveLoginInfo. Without a school
 * it opens the school choice, otherwise the login screen. Either can be replaced by an action from
 * ApplicationConfig. Clients bind to the service and call the binder directly.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartetor.ApplicationConfig;
import com.gartetor.ui.LoginActivity;

/**
 * Bound service through which screens ask whether the user must log in first.
 */
public class LoginService extends Service {

	/**
	 * Clients get this same binder on every bind, so all bound screens share one instance.
	 */
	private LoginServiceBinder binder = new LoginServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LoginServiceBinder extends Binder {

		/**
		 * When nobody is logged in, opens the school choice (no school saved yet) or the login
		 * screen for a result with requestCode and returns true; otherwise returns false.
		 */
		public boolean checkNeedLogin(Context context, int requestCode) {
			// The context must be an Activity, because the screen is started for a result from it.
			// Any mode other than UNLOGIN counts as logged in.
			if (SaveLoginInfo.getMode(context) != SaveLoginInfo.UNLOGIN) {
				return false;
			}
			Intent intent = new Intent();
			// A school id of -1 means none has been chosen yet, so the school must be picked
			// before a login makes sense.
			if (SaveLoginInfo.getSchoolId(context) == -1) {
				if (ApplicationConfig.SelectSchoolAction != null) {
					intent.setAction(ApplicationConfig.SelectSchoolAction);
				} else {
					intent.setClass(context, SchoolDistrictActivity.class);
				}
			} else {
				if (ApplicationConfig.LoginAction != null) {
					intent.setAction(ApplicationConfig.LoginAction);
				} else {
					intent.setClass(context, LoginActivity.class);
				}
			}
			((Activity) context).startActivityForResult(intent, requestCode);
			return true;
		}
	}
}
