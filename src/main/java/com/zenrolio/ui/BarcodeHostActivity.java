/*
 * Hosts child activities inside one ActivityGroup, showing each child's window decor view as a
 * page of a ViewAnimator. switchActivity starts a child through the LocalActivityManager, appends
 * its view and slides to it, then pushes its id on idStack, so view order and stack order match.
 * back and backToFirst undo this by removing views and popping ids, and destroy then purges each
 * popped child from the manager. onCreate opens the barcode capture screen first, and the back key
 * goes to whichever child is on top of the stack.
 */
package com.zenrolio.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ViewAnimator;

import com.google.zxing.client.android.CaptureActivity;
import com.zenrolio.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class BarcodeHostActivity extends ActivityGroup implements IHostActivity {
	private final String TAG = BarcodeHostActivity.class.getSimpleName();
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy; it is also the
	 * context used to load the slide animations.
	 */
	public static Context context = null;
	private ViewAnimator vaActivityContainer;
	/**
	 * Ids of the shown children in the same order as the animator's views; the top id is the
	 * visible child.
	 */
	private Stack<String> idStack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.barcode_host);
		vaActivityContainer = (ViewAnimator) findViewById(R.id.vaActivityContainer);
		idStack = new Stack<String>();
		Intent intent = new Intent(context, CaptureActivity.class);
		switchActivity("CaptureActivity", intent);
	}
	
	@Override
	public void switchActivity(String id, Intent intent) {
		Window subActivity = getLocalActivityManager().startActivity(id, intent);
		if (subActivity != null) {
			View view = subActivity.getDecorView();
			int childCount = vaActivityContainer.getChildCount();
			vaActivityContainer.setInAnimation(context, R.anim.slide_in_right);
			vaActivityContainer.setOutAnimation(context, R.anim.slide_out_left);
			try {
				vaActivityContainer.addView(view, childCount, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			vaActivityContainer.showNext();
			idStack.push(id);
		}
	}
	
	/**
	 * Same as switchActivity but with no slide animation and with FLAG_ACTIVITY_CLEAR_TOP added to
	 * the intent.
	 */
	public void showActivityWithoutAnim(String id, Intent intent){
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window subActivity = getLocalActivityManager().startActivity(id, intent);
		View view = subActivity.getDecorView();
		vaActivityContainer.clearAnimation();
		vaActivityContainer.addView(view, vaActivityContainer.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		vaActivityContainer.showNext();
		idStack.push(id);
	}
	
	@Override
	public void back() {
		// Nothing happens when only the first activity is left, so its view and id stay in place
		// for peek.
		if(vaActivityContainer.getChildCount()>1){
			vaActivityContainer.setInAnimation(context, R.anim.slide_in_left);
			vaActivityContainer.setOutAnimation(context, R.anim.slide_out_right);
			// The previous page is shown before the last view is removed, so the removal hits a
			// page that is no longer on screen.
			vaActivityContainer.showPrevious();
			vaActivityContainer.removeViewAt(vaActivityContainer.getChildCount()-1);
			String id = idStack.pop();
			destroy(id);
			// The child now on top is started again with its own stored intent, so the manager
			// makes it the current activity once more.
			String previousId = idStack.peek();
			if(previousId!=null){
				getLocalActivityManager().startActivity(previousId, getLocalActivityManager().getActivity(previousId).getIntent());
			}
		}
	}
	
	@Override
	public void backToFirst() {
		// Drops every view between the first and the last. Example: with 4 views it removes 2
		// starting at index 1, leaving the first view and the one on screen.
		if(vaActivityContainer.getChildCount()>2){
			vaActivityContainer.removeViews(1, vaActivityContainer.getChildCount()-2);
		}
		if(vaActivityContainer.getChildCount()>1){
			vaActivityContainer.setInAnimation(context, R.anim.slide_in_left);
			vaActivityContainer.setOutAnimation(context, R.anim.slide_out_right);
		
			// With two views left, showNext wraps from the last back to index 0, and then the last
			// view is removed.
			vaActivityContainer.showNext();
			vaActivityContainer.removeViewAt(vaActivityContainer.getChildCount()-1);
		}
		// Pops and destroys every id except the bottom one, matching the single view that remains.
		while(idStack.size()>1){
			String id = idStack.pop();
			destroy(id);
		}
	}
	
	@Override
	public void onBackPressed() {
		Activity activity = getLocalActivityManager().getCurrentActivity();
		if(activity!=null)
			activity.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		context = null;
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Activity activity = getLocalActivityManager().getActivity(idStack.peek());
			if(activity!=null)
				activity.onBackPressed();
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * 强制销毁View
	 */
	public boolean destroy(String id){
		// destroyActivity alone leaves the child's record in the manager's private mActivities map
		// and mActivityArray list, so reflection removes it from both, letting the same id start a
		// fresh child later. A reflection failure is only printed and the result stays true; false
		// comes only when there is no manager.
		boolean result = true;
		LocalActivityManager am = getLocalActivityManager();
		if(am != null){
			am.destroyActivity(id, false);
			try {
				Field mActivities = LocalActivityManager.class.getDeclaredField("mActivities");
				if(mActivities != null){
					mActivities.setAccessible(true);
					@SuppressWarnings("unchecked")
					Map<String, Object> mActivityMap = (Map<String, Object>) mActivities.get(am);
					if(mActivityMap != null)
						mActivityMap.remove(id);
					Field mActivityArray = LocalActivityManager.class.getDeclaredField("mActivityArray");
					if(mActivityArray != null){
						mActivityArray.setAccessible(true);
						@SuppressWarnings("unchecked")
						ArrayList<Object> mActivityArrayList = (ArrayList<Object>) mActivityArray.get(am);
						if(mActivityArrayList != null) {
							for (Object activityRecord : mActivityArrayList) {
								Field idField = activityRecord.getClass().getDeclaredField("id");
								if (idField != null) {
									idField.setAccessible(true);
									String _id = (String) idField.get(activityRecord);
									// Breaking right after the remove is needed, because
									// continuing the for-each loop over the changed list would
									// throw ConcurrentModificationException.
									if (id.equals(_id)) {
										mActivityArrayList.remove(activityRecord);
										break;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			result = false;
		}
		return result;
	}
}
