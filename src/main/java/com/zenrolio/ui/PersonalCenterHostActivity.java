/*
 * Keeps a stack of child activities in one ViewAnimator: each page is started through the
 * LocalActivityManager under a string id, its decor view is appended as the last child and shown,
 * and the id is pushed on idStack, so children and ids grow and shrink together. onCreate puts the
 * personal-center page at the bottom without animation. back drops the top page and restarts the
 * one below with its own intent, while backToFirst strips every page above the bottom one or
 * refreshes a lone WebViewer. destroy removes a page from the manager and, by reflection, from its
 * private records.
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

import com.zenrolio.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class PersonalCenterHostActivity extends ActivityGroup implements IHostActivity{
	
	private final String TAG = PersonalCenterHostActivity.class.getSimpleName();
	
	// 滑动页
	private ViewAnimator vaActivityContainer;
	
	// 保存Activity
	private Stack<String> idStack;
	
	/**
	 * Set in onCreate and cleared in onDestroy; switchActivity, back and backToFirst pass it when
	 * loading their animations.
	 */
	public static Context context = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存Context
		context = this;
		setContentView(R.layout.home_host);
		
		vaActivityContainer = (ViewAnimator) findViewById(R.id.vaActivityContainer);
		
		new Stack<Intent>();
		idStack = new Stack<String>();
		
		// 加载个人中心 Activity
		Intent intent = new Intent("com.zenrolio.ui.PersonalCenter");
		// Copying the host's extras gives the first page the same parameters the host was started
		// with.
		intent.putExtras(getIntent());
		showActivityWithoutAnim("PersonalCenter", intent);
	}
	
	
	@Override
	public void switchActivity(String id, Intent intent) {
		Window window = this.getLocalActivityManager().startActivity(id, intent);
		// A null window, or an addView that throws, leaves both the shown page and idStack
		// unchanged, since showNext and the push come last.
		if (window != null) {
			View v = window.getDecorView();
			vaActivityContainer.setInAnimation(context, R.anim.slide_in_right);
			vaActivityContainer.setOutAnimation(context, R.anim.slide_out_left);
			try {
				vaActivityContainer.addView(v, vaActivityContainer.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			vaActivityContainer.showNext();
			
			idStack.push(id);
		}
	}
	
	public void showActivityWithoutAnim(String id, Intent intent) {
		Window window = this.getLocalActivityManager().startActivity(id, intent);
		View v = window.getDecorView();
		vaActivityContainer.clearAnimation();
		
		vaActivityContainer.addView(v, vaActivityContainer.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		vaActivityContainer.showNext();
		
		idStack.push(id);
	}
	
	@Override
	public void back() {
		// Nothing happens when only the first page is left, so its view and id stay in place.
		if (vaActivityContainer.getChildCount() > 1) {
			vaActivityContainer.setInAnimation(context, R.anim.slide_in_left);
			vaActivityContainer.setOutAnimation(context, R.anim.slide_out_right);
			// Showing the previous child first moves the display off the last child, so removing
			// the last child takes away the page being left.
			vaActivityContainer.showPrevious();
			vaActivityContainer.removeViewAt(vaActivityContainer.getChildCount()-1);
			
			String id = idStack.pop();
			destroy(id);
			
			// 需要重新Create
			id = idStack.peek();
			if (id != null) {
				Activity at = this.getLocalActivityManager().getActivity(id);
				Intent it = null;
				if (at != null) {
					it = at.getIntent();
				}

				if (it != null) {
					// Only when both the activity and its intent are found is the page restarted
					// under the same id with that intent; otherwise it is just shown.
					getLocalActivityManager().startActivity(id, it);
				}
			}
		}
	}
	
	@Override
	public void backToFirst() {
		if (vaActivityContainer.getChildCount() == 1) {
			String id = idStack.peek();
			Activity act = this.getLocalActivityManager().getActivity(id);
			if (act instanceof WebViewer) {
				// 刷新页面
				((WebViewer)act).onRefreshBtnPressed();
				return ;
			}
		}else {
			if (vaActivityContainer.getChildCount() > 2) {
				// Keeps only the first and the last child: with five children, removeViews(1, 3)
				// drops indices 1 to 3, leaving the old index 4 at index 1.
				vaActivityContainer.removeViews(1, vaActivityContainer.getChildCount()-2);
			}
			
			// 退到第一个activity
			if (vaActivityContainer.getChildCount() > 1) {
				vaActivityContainer.setInAnimation(context, R.anim.slide_in_left);
				vaActivityContainer.setOutAnimation(context, R.anim.slide_out_right);
				// With two children, showNext wraps from index 1 to index 0, so the first page is
				// on screen before the top one is removed.
				vaActivityContainer.showNext();
				vaActivityContainer.removeViewAt(vaActivityContainer.getChildCount()-1);
			}
			
			while (idStack.size() > 1) {
				String id = idStack.pop();
				destroy(id);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Activity at = this.getLocalActivityManager().getCurrentActivity();
		if ( at != null ) {
			at.onBackPressed();
		}
	}
	
    @Override  
    protected void onDestroy() {  
		context = null;
        super.onDestroy();  
    }  
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean ret = false;
    	int keyCode = event.getKeyCode();
    	// Only the back key's down event is taken here, sent to the page on top of idStack and
    	// reported as handled; its up event and all other keys use the default dispatch.
    	if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
    		Activity at = this.getLocalActivityManager().getActivity(idStack.peek());
    		if ( at != null ) {
    			at.onBackPressed();
    		}
    		ret = true;
    	}else {
    		ret = super.dispatchKeyEvent(event);
    	}
    	return ret;
    }
    
    /**
     * destroyActivity(id, false) tears the page down without finishing it; the reflection below
     * then deletes the id from the manager's private map and from its record list.
     */
    @SuppressWarnings("unchecked")
	public boolean destroy(final String id) {
		boolean result = true;
		final LocalActivityManager mgr = getLocalActivityManager();
		if (mgr != null) {
	        mgr.destroyActivity(id, false);
	        try {
	        	// 使用反射移除已销毁的Activity记录
	            final Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
	            if (mActivitiesField != null) {
	                mActivitiesField.setAccessible(true);
	                final Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(mgr);
	                if (mActivities != null) {
	                    mActivities.remove(id);
	                }
	                final Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
	                if (mActivityArrayField != null) {
	                    mActivityArrayField.setAccessible(true);
	                    final ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(mgr);
	                    if (mActivityArray != null) {
	                        for (Object record : mActivityArray) {
	                            final Field idField = record.getClass().getDeclaredField("id");
	                            if (idField != null) {
	                                idField.setAccessible(true);
	                                final String _id = (String) idField.get(record);
	                                // The loop stops right after the removal, since going on over
	                                // a list it has just changed would throw.
	                                if (id.equals(_id)) {
	                                    mActivityArray.remove(record);
	                                    break;
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        } catch (final Exception e) {
	        	e.printStackTrace();
	        }
		}else {
			result = false;
		}
		return result;
	}
}
