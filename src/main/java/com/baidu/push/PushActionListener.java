/*
 * Receives the two possible bind outcomes: the ids on success, or the nonzero error code.
 */
package com.baidu.push;

import android.content.Context;

/**
 * Told how the binding to the Baidu push service went.
 */
public interface PushActionListener {

	void onBindSuccess(Context context, String appid, String channelid, String userid);

	void onBindFaild(Context context, int errorCode);
}
