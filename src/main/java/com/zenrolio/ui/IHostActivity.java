package com.zenrolio.ui;

import android.content.Intent;

/**
 * Lets child activities move between screens inside a single host window.
 */
public interface IHostActivity {

	/**
	 * 切换到子Activity
	 * @param activityId
	 * @param intent
	 */
    public void switchActivity(String activityId, Intent intent);
    
    /**
     * 返回到上一个子Activity
     */
    public void back();
    
    /**
     * 返回到第一个子Activity
     */
    public void backToFirst();
    
}
