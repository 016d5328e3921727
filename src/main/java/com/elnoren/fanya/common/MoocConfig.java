/*
 * Central app configuration: a compile-time school selector with per-school default accounts and
 * names, plus persisted login state. The logged-in user is stored as raw JSON in a private file
 * and cached in mUser. setUser writes that file and drops the cache, so the next getUser re-reads
 * and re-parses it. The saved username, password and chosen site live in the "config" shared
 * preferences. Every method catches its own exceptions, logs them, and falls back to null or to
 * defaults.
 */
package com.elnoren.fanya.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.http.Api;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.fanya.common.model.User;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class MoocConfig {

	/**
	 * 课程课件第一次打开提示手势
	 */
	public static final String KEY_USER_MANUAL_01 = "user_manual_01";
	/**
	 * 课程课件第二次打开提示手势
	 */
	public static final String KEY_USER_MANUAL_02 = "user_manual_02";
	
	/**
	 * 学校标识
	 */
	public static final int SCHOOL_ELNOREN=0;
	/**
	 * These ids are compared against SCHOOL in the switches below; SCHOOL_All has no case in
	 * either switch.
	 */
	public static final int SCHOOL_FUDAN=1;
	public static final int SCHOOL_All=2;
	public static final int SCHOOL_NINGZHI = 3;
    public static final int SCHOOL_ZHENGFA_CHINA=4;
	public static final int SCHOOL_HUASHI = 5;
    public static final int SCHOOL_ZHENWAI = 6;

	/**
	 * 指示当前使用的学校，-1 表示不指定
	 */
    public static final int SCHOOL = -1;

	/**
	 * 获取学校默认账号和密码。
	 */
	public static User getSchoolUser(){
		User user=null;
		// SCHOOL is fixed at -1, which matches no case, so as compiled this returns null;
		// SCHOOL_ELNOREN also breaks with no user.
		switch (SCHOOL) {
			case SCHOOL_ELNOREN:
				break;
			case SCHOOL_FUDAN:
				user=new User("test.user@mail.example", "PASSWORD_PLACEHOLDER");
				break;
			case SCHOOL_NINGZHI:
				user=new User("demo.user@mail.example", "PASSWORD_PLACEHOLDER");
				break;
			case SCHOOL_ZHENGFA_CHINA:
				user=new User("sample.user@mail.example", "PASSWORD_PLACEHOLDER");
				break;
			case SCHOOL_HUASHI:
				user=new User("test.user@mail.example", "PASSWORD_PLACEHOLDER");
				break;
            case SCHOOL_ZHENWAI:
                user=new User("test.user@mail.example", "PASSWORD_PLACEHOLDER");
                break;
		}
		return user;
	}
	
	/**
	 * 获取学校名
	 */
	public static String getSchoolName(Context cxt){
		String schoolName=null;
		// This is the same selection as getSchoolUser; with SCHOOL at -1 no case matches, and null
		// is returned without touching cxt.
		switch (SCHOOL) {
		
			case SCHOOL_ELNOREN:
				schoolName=cxt.getString(R.string.school_elnoren);
				break;
			case SCHOOL_FUDAN:
				schoolName=cxt.getString(R.string.school_fudan);
				break;
			case SCHOOL_NINGZHI:
				schoolName=cxt.getString(R.string.school_ningzhi);
				break;
			case SCHOOL_ZHENGFA_CHINA:
				schoolName=cxt.getString(R.string.school_zhengfa_china);
				break;
			case SCHOOL_HUASHI:
				schoolName=cxt.getString(R.string.school_huashi);
				break;
            case SCHOOL_ZHENWAI:
                schoolName=cxt.getString(R.string.school_zhenwai);
                break;
		}
		return schoolName;
	}

	private static final String SHARED_PREFERENCE_NAME = "config";
	/**
	 * This private internal file holds the logged-in user's JSON; setUser writes it and getUser
	 * reads it.
	 */
	private static final String USER_FILE = "user.txt";// 用户信息

	/**
	 * 保存使用的学校
	 */
    public static final String KEY_SCHOOL_ID = "school_id";// 学校id
    public static final String KEY_SCHOOL_NAME = "school_name";// 学校名
	
	/**
	 * 保存用户名密码
	 */
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	
	/**
	 * 当前登录用户的信息
	 */
	private static User mUser = null;

	/**
	 * Goes through getUser, so it uses the cached user when present; returns null when no user is
	 * stored, parsing fails, or an exception is thrown.
	 */
	public static String getUserid(Context cxt) {
		try {
			User user = getUser(cxt);
			if (user != null)
				return user.userid;
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return null;
	}

	public static void setUser(Context context , User user) {
		try {
			// MODE_PRIVATE replaces any earlier content, so a null user leaves the file empty
			// instead of keeping the old JSON.
			FileOutputStream mOutput = context.openFileOutput(USER_FILE, Context.MODE_PRIVATE);
			if (user == null) {
				mOutput.write("".getBytes());
			} else {
				mOutput.write(user.jsonString.getBytes());
			}
			mOutput.close();
		} catch (Exception e) {
			LogUtils.e(e.toString());
		}
		// Clearing the cache forces the next getUser to read the freshly written file; without
		// this the previous user would still be returned.
		mUser = null;
	}
	
    /**
     * 是否登录
     */
	public static boolean isLogin(Context context){
		// A null or empty userid both count as logged out.
		return !TextUtils.isEmpty(getUserid(context));
	}

	public  static User getUser(Context context) {
		if (mUser != null) {
			return mUser;
		}
		try {
			// This throws FileNotFoundException if setUser has never run; the exception is caught
			// below and null is returned.
			FileInputStream fis = context.openFileInput(USER_FILE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int tempbyte;
			// Reads one byte at a time until end of stream; baos.toString then decodes the bytes
			// with the platform default charset.
			while ((tempbyte = fis.read()) != -1) {
				baos.write(tempbyte);
			}
			String jsonString = baos.toString();
			fis.close();
			baos.close();
			// A null parse result is stored too, but since the cache check skips null, the next
			// call reads the file again.
			mUser = Api.parseUser(jsonString);
			return mUser;
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return null;
	}
	
	  /**
     * 获取用户登录的用户名和密码。
     */
    public static User getUsernameAndPassword(Context context){
    	User user=null;
    	try {
			SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			// Missing keys yield a User with null fields rather than a null User; null comes back
			// only if something in the try throws.
			user=new User(preferences.getString(KEY_USERNAME, null),preferences.getString(KEY_PASSWORD, null));
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
    	return user;
    }
    
    /**
     * 保存用户登录的用户名和密码。
     */
    public static void setUsernameAndPassword(Context context,String username,String password){
    	try {
			SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(KEY_PASSWORD, password);
			editor.putString(KEY_USERNAME, username);
			// commit writes synchronously before returning, so a following getUsernameAndPassword
			// sees both values.
			editor.commit();
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
    }

    /**
     * 获取当前的学校
     */
    public static Site getSchool(Context context){
        // Defaults apply per key: each stored value replaces its default only when that key
        // exists.
        Site site = new Site();
        site.id = "145";
        site.name = "超星泛雅";
    	try {
			SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			site.id=preferences.getString(KEY_SCHOOL_ID, site.id);
			site.name=preferences.getString(KEY_SCHOOL_NAME, site.name);
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
    	return site;
    }
    
    /**
     * 保存用户使用的学校id。
     */
    public static void setSchool(Context context,Site site){
    	try {
			SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// A null site removes both keys, so getSchool falls back to its defaults.
			if (site==null) {
				editor.remove(KEY_SCHOOL_ID);
				editor.remove(KEY_SCHOOL_NAME);
			}else {
				editor.putString(KEY_SCHOOL_ID, site.id);
				editor.putString(KEY_SCHOOL_NAME, site.name);
			}
			editor.commit();
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}

    }
}
