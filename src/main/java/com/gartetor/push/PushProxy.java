/*
 * Records the push binding and registers the bound channel/user pair with the server under
 * ProductConfig.productId. Results are kept as integer states in PushSharedPreferences. A
 * successful bind saves the ids and then calls addClientForFirst. addClientBase only issues the
 * request once isBound reports true, so the save must come first. The check methods treat a stored
 * state of 1 as success.
 */
package com.gartetor.push;

import android.content.Context;

import com.baidu.push.PushActionListener;
import com.baidu.push.PushSharedPreferences;
import com.gartetor.WebInterfaces;
import com.gartetor.logic.VisitNetForResultTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ProductConfig;

public class PushProxy implements PushActionListener {

	@Override
	public void onBindSuccess(Context context, String appid, String channelid, String userid) {
		// Saving the ids first is what lets isBound pass and supplies channel_id/user_id to
		// addClientBase.
		PushSharedPreferences.saveData(context, appid, channelid, userid);
		addClientForFirst(context);
	}

	@Override
	public void onBindFaild(Context context, int errorCode) {

	}

	public void addClient(Context context) {
		AsyncTaskListenerImpl asyncTaskListener = new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				// The task result is unboxed as the server state; 1 counts as success for the
				// check methods.
				int state = (Integer) obj;
				PushSharedPreferences.saveInt(context, "add_client_state", state);
				// Only a success also updates the first-add state, so a later successful retry
				// flips checkFirstAddClientSuccess to true, while a failure never clears it.
				if (state == 1) {
					PushSharedPreferences.saveInt(context, "first_add_client_state", state);
				}
			};
		};
		addClientBase(context, asyncTaskListener);
	}

	public void addClientForFirst(Context context) {
		AsyncTaskListenerImpl asyncTaskListener = new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				int state = (Integer) obj;
				// Unlike addClient, this stores any returned state, so a failed first attempt
				// records its non-1 value.
				PushSharedPreferences.saveInt(context, "first_add_client_state", state);
			};
		};
		addClientBase(context, asyncTaskListener);
	}

	private void addClientBase(Context context, AsyncTaskListenerImpl asyncTaskListener) {
		// When not bound, no request is made and neither listener runs, leaving the stored states
		// unchanged.
		if (PushSharedPreferences.isBound(context)) {
			VisitNetForResultTask visitNetForResultTask = new VisitNetForResultTask();
			visitNetForResultTask.setAsyncTaskListener(asyncTaskListener);

			String channelId = PushSharedPreferences.getString(context, "channel_id");
			String userId = PushSharedPreferences.getString(context, "user_id");
			// The three values fill the PUSH_ADD_CLIENT format in order: channel id, user id,
			// product id.
			visitNetForResultTask.execute(String.format(WebInterfaces.PUSH_ADD_CLIENT, channelId, userId, ProductConfig.productId));
		}
	}

	public void cancelClient(Context context) {
		VisitNetForResultTask visitNetForResultTask = new VisitNetForResultTask();
		visitNetForResultTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object obj) {
				int state = (Integer) obj;
				PushSharedPreferences.saveInt(context, "cancel_client_state", state);
			};
		});
		// This path skips the isBound check, so it sends whatever ids are stored.
		String channelId = PushSharedPreferences.getString(context, "channel_id");
		String userId = PushSharedPreferences.getString(context, "user_id");
		visitNetForResultTask.execute(String.format(WebInterfaces.PUSH_CANCEL_CLIENT, channelId, userId, ProductConfig.productId));
	}

	public boolean checkAddClientSuccess(Context context) {
		// A stored 1 means the most recent addClient call succeeded; any other value means false.
		return PushSharedPreferences.getInt(context, "add_client_state") == 1;
	}

	public boolean checkCancelClientSuccess(Context context) {
		return PushSharedPreferences.getInt(context, "cancel_client_state") == 1;
	}

	/**
	 * 首次添加客户端是否成功
	 */
	public boolean checkFirstAddClientSuccess(Context context) {

		return PushSharedPreferences.getInt(context, "first_add_client_state") == 1;
	}

}
