/*
 * Hosts child activities inside one window. Each child is started through the LocalActivityManager
 * under a string id. Its decor view is appended to a ViewAnimator, and the id is pushed on a
 * stack, so the n-th child view and the n-th stack entry belong to the same child. switchActivity
 * and showActivityWithoutAnim push a child, back pops one, and backToFirst pops all but the home
 * child created in onCreate. Back-key presses go to the child on top of the stack. destroy also
 * removes a child's records from the manager's private collections through reflection.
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

/**
 * 该组件为activity切换的主窗体
 * 
 */
public class HomeHostActivity extends ActivityGroup implements IHostActivity {
    private static final String TAG = HomeHostActivity.class.getSimpleName();
    //依次存放每个打开的子Activity
    private ViewAnimator vaActivityContainer;
    //存储活动的Activity的ID信息 
    private Stack<String> idStack; 
    /**
     * Set in onCreate and cleared in onDestroy; every animation call below passes it, so it must
     * be set whenever switchActivity, back or backToFirst run.
     */
    public static Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        
        HomeHostActivity.context = this ;    //记录context  
        setContentView(R.layout.home_host);
        vaActivityContainer = (ViewAnimator)findViewById(R.id.vaActivityContainer);
        idStack = new Stack<String>();
        Intent intent = new Intent(context, HomeActivity.class);
        // The home child becomes the first view and the bottom stack entry; back and backToFirst
        // both stop once only that one is left.
        showActivityWithoutAnim("homeActivity", intent);
        
    }
    
    /**
     * 切换到子Activity 
     */
    @Override
    public void switchActivity(String id, Intent intent){
        // When the manager returns no window, returning here leaves both the container and the
        // stack unchanged.
        Window window = getLocalActivityManager().startActivity(id, intent);
        if(window == null){
            return;
        }
        View view = window.getDecorView();
        // The new view slides in from the right while the current one leaves to the left; back and
        // backToFirst set the mirror pair.
        vaActivityContainer.setInAnimation(context, R.anim.slide_in_right);
        vaActivityContainer.setOutAnimation(context, R.anim.slide_out_left);
        try {
			vaActivityContainer.addView(view,vaActivityContainer.getChildCount(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
			// Returning before showNext and push keeps the stack size equal to the container's
			// child count.
			return;
		}
        vaActivityContainer.showNext();
        idStack.push(id);
    }
    
    /**
     * 切换到子Activity(没有动画效果)
     */
    public void showActivityWithoutAnim(String id, Intent intent) {
        Window window = getLocalActivityManager().startActivity(id, intent);
        View view = window.getDecorView();
        vaActivityContainer.clearAnimation();
        try {
			vaActivityContainer.addView(view,vaActivityContainer.getChildCount(),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
        vaActivityContainer.showNext();
        idStack.push(id);
    }

    /**
     * 回退到上一个activity
     */
    public void back(){
        // Nothing happens when only the home child is left, so the home view and id stay in
        // place.
        if(vaActivityContainer.getChildCount() > 1){
        	vaActivityContainer.setInAnimation(context, R.anim.slide_in_left);
        	vaActivityContainer.setOutAnimation(context, R.anim.slide_out_right);
        	vaActivityContainer.showPrevious();
        	// showPrevious runs first so the display moves off the top view before that view is
        	// removed; e.g. with children [home, A, B] and B shown, showPrevious shows A, then
        	// index 2 (B) is removed.
        	vaActivityContainer.removeViewAt(vaActivityContainer.getChildCount() - 1);
            String id = idStack.pop();
            
            destroy(id);
            
            //如果前一个Activity是销毁后又进入的，它的Intent应该是新的
            String newActivityId = idStack.peek();
            if(newActivityId != null){
                Activity ac = getLocalActivityManager().getActivity(newActivityId);
                Intent i = null;
                if(ac != null){
                    i = ac.getIntent();
                }
                if(i != null){
                    // Starting the same id again with its own current intent makes the manager
                    // treat the new top child as its current activity, which onBackPressed relies
                    // on.
                    getLocalActivityManager().startActivity(newActivityId, i);
                }
            }
        }
    }
    
    @Override
    public void backToFirst(){
        // Drops every child between home and the top view, e.g. [home, A, B, C] loses A and B and
        // becomes [home, C].
        if(vaActivityContainer.getChildCount() > 2){
            vaActivityContainer.removeViews(1, vaActivityContainer.getChildCount() - 2);
        }
        
        if(vaActivityContainer.getChildCount() > 1){
            vaActivityContainer.setInAnimation(context, R.anim.slide_in_left);
            vaActivityContainer.setOutAnimation(context, R.anim.slide_out_right);
            // With two children left, showNext from the top view wraps around to index 0, the home
            // view, before index 1 is removed.
            vaActivityContainer.showNext();
            vaActivityContainer.removeViewAt(vaActivityContainer.getChildCount() - 1);
        }
        
        // The stack is unwound separately from the views; each popped id is destroyed, leaving
        // only the home id.
        while(idStack.size() > 1){
            String id = idStack.pop();
            destroy(id);
        }
        
    }
    
    @Override
    public void onBackPressed(){
        Activity activity = getLocalActivityManager().getCurrentActivity();
        if(activity != null){
            activity.onBackPressed();
            
        }
    }
    
    @Override
    protected void onDestroy(){
        //这里定义静态变量可能造成内存泄露！！！！！
        context = null;
        super.onDestroy();
    }

    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Only the back key's ACTION_DOWN is handled here and reported as consumed; its ACTION_UP
        // and every other key go through super.
        boolean result = event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
        if(result){
            // The child whose id is on top of the stack receives onBackPressed; nothing is popped
            // here on the key press.
            Activity activity = getLocalActivityManager().getActivity(idStack.peek());
            if(activity != null){
                activity.onBackPressed();
            }
        }else{
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
    
    /**
     * 销毁指定的子Activity，并通过反射将其从LocalActivityManager的mActivities和mActivityArray中去掉
     * 
     * @param id 子Activity的ID
     * @return LocalActivityManager不存在时返回false
     */
    public boolean destroy(String id){
        boolean result = true;
        LocalActivityManager am = getLocalActivityManager();
        if(am != null){
            // The child is destroyed with finish set to false, then its records are removed by
            // hand so neither mActivities nor mActivityArray keeps an entry under this id.
            am.destroyActivity(id, false);
            try{
                //mActivities
                Field field = LocalActivityManager.class.getDeclaredField("mActivities");
                if(field != null){
                    field.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> mActivities = (Map<String, Object>)field.get(am);
                    if(mActivities != null){
                        mActivities.remove(id);
                    }
                    
                    field = LocalActivityManager.class.getDeclaredField("mActivityArray");
                    if(field != null){
                        field.setAccessible(true);
                        @SuppressWarnings("unchecked")
                        ArrayList<Object> mActivityArray = (ArrayList<Object>)field.get(am);
                        if(mActivityArray != null){
                            // Records are matched by their private id field; breaking right after
                            // remove ends the for-each before its iterator is used again, avoiding
                            // a ConcurrentModificationException.
                            for(Object record : mActivityArray){
                                field = record.getClass().getDeclaredField("id");
                                if(field != null){
                                    field.setAccessible(true);
                                    String _id = (String)field.get(record);
                                    if(id.equals(_id)){
                                        mActivityArray.remove(record);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    
                    
                }
            }catch(Exception e){
                // Any reflection failure is printed and ignored, and the method still returns
                // true.
                e.printStackTrace();
            }
        }else{
            result = false;
        }
        return result;
    }
}
