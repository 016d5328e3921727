/*
 * Shows the signed-in user's avatar, name and account, and links to profile details, the classmate
 * groups and logout. onCreate fills the views from the user stored in MoocConfig. Each onResume
 * starts Loader, which logs in again in the background with the saved credentials and school id,
 * then stores the returned User and refreshes the views. The loggedOut flag stops a login that
 * finishes after logout from storing the user again.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.aphone.ui.courselist.OpenClassActivity;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.User;
import com.nostra13.universalimageloader.AsyncImageView;

/**
 * 用户界面<br />
 * 登出和个人信息都在这里设置。
 */
public class UserActivity extends BaseActivity implements View.OnClickListener {
	private AsyncImageView imageView;
	private TextView nameTextView, accountTextView;
	/**
	 * Non-null while a refresh is set up or pending, and cleared in onPostExecute, so the next
	 * load() builds a new Loader.
	 */
	private Loader loader;
	private boolean loggedOut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		findViewById(R.id.logout).setOnClickListener(this);
		imageView = (AsyncImageView) findViewById(R.id.icon_user);
		nameTextView = (TextView) findViewById(R.id.tv_name);
		accountTextView = (TextView) findViewById(R.id.tv_account);
		findViewById(R.id.vg_base_info).setOnClickListener(this);
		findViewById(R.id.vg_classmate).setOnClickListener(this);
		
		loadSuccess();
	}
	
	/**
	 * Reads the stored user on every call, so after Loader saves a newer one this call shows the
	 * new values.
	 */
	private void loadSuccess(){
		User user = MoocConfig.getUser(this);
		if(imageView != null)
			imageView.setImageUrl(user.imageurl);
		nameTextView.setText(user.name);
		accountTextView.setText(user.username);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.logout){
			// Set before the stored user is cleared, so a Loader still in flight will not store
			// its result afterwards.
			loggedOut = true;
			MoocConfig.setUser(this, null);
			startActivity(new Intent(this, OpenClassActivity.class));
			finish();
		}else if(v.getId() == R.id.vg_base_info){
			Intent intent = new Intent(this, BaseUserInfoActivity.class);
			intent.putExtra("user", MoocConfig.getUser(this));
			startActivity(intent);
		}else if(v.getId() == R.id.vg_classmate){
			startActivity(new Intent(this, ClassmateGroupActivity.class));
		}else if(v.getId() == R.id.back){
			onBackPressed();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		load();
	}
	
	private void load(){
		// Does nothing while a loader is running; otherwise it reuses the existing loader or
		// creates one.
		if(loader == null || !loader.isRunning()){
			if(loader == null)
				loader = new Loader();
			loader.execute();
		}
	}
	
	private class Loader extends AsyncLoader<Void, Void, User>{
		@Override
		protected boolean onPreExecute(){
			// Returning false blocks the run when the activity is finishing, this loader is
			// already running, or no network is available.
			boolean preparedOK = true;
			if(UserActivity.this.isFinishing()){
				LogUtils.d("isFinishing()");
				preparedOK = false;
			}else if(this.isRunning()){
				LogUtils.d("isRunning");
				preparedOK = false;
			}else if(NetworkUtils.isNetworkAvailable(UserActivity.this) == false){//网络
				LogUtils.d("无网络");
				preparedOK = false;
				// Calling onPostExecute(null) directly sets loader to null and logs a failure, so
				// the next onResume can start afresh.
				this.onPostExecute(null);
			}
			return preparedOK;
		}
		
		@Override
		protected User doInBackground(Void... params) {
			User result = null;
			// Any exception, a null userinfo included, is logged and leaves result null, which
			// onPostExecute treats as failure.
			try{
				User userinfo = MoocConfig.getUsernameAndPassword(UserActivity.this);
				result = Api.login(UserActivity.this, userinfo.email, userinfo.password, MoocConfig.getSchool(UserActivity.this).id);
			}catch(Exception e){
				LogUtils.e(e.toString(), e);
			}
			
			
			return result;
		}
		
		@Override
		protected void onPostExecute(User result){
			// Cleared first, so a later load() creates a new Loader whatever the outcome.
			loader = null;
			if(result != null && !loggedOut){
				LogUtils.d("成功：");
				MoocConfig.setUser(UserActivity.this, result);
				// The updated user is saved unless the user has logged out meanwhile; the views are
				// only refreshed while the activity is alive.
				if(UserActivity.this.isFinishing() == false){
					loadSuccess();
				}
			}else{
				LogUtils.d("失败");
			}
		}
	}
}
