/*
 * Persists the signed-in user's account details and per-user app state in Android
 * SharedPreferences, with one static getter and setter per value. Account fields (username,
 * password, area and school ids, phone, email, name, department, uid and the raw login result)
 * live in the user_info store. Feedback and message counters and avatar URLs live in the gartetor
 * store, under keys made of a prefix plus the current school id and username. Those composite keys
 * are rebuilt through getSchoolId and getUsername on every call, so saving a new school id or
 * username makes the earlier user's counters and avatar URLs unreachable until the old values come
 * back. Every write calls commit, which finishes synchronously before the method returns, and its
 * boolean result is discarded.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.gartetor.R;
import com.gartetor.imagecache.util.PathUtil;

import java.io.File;

public class SaveLoginInfo
{
    
    /**
     * Name of the preference store for account fields; every method here opens it with
     * MODE_PRIVATE, the same mode used for the second store.
     */
    private static final String FILENAME = "user_info";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String VERSION = "version";
    private static final String AREAID = "areaid";
    private static final String SCHOOLID = "schoolid";
    private static final String MODE = "mode";
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String NAME = "name";
    private static final String SCHOOL = "school";
    private static final String UID = "uid";
    private static final String PHONE_EDITABLE = "phoneEditable";
    private static final String NAME_EDITABLE = "nameEditable";
    private static final String EMAIL_EDITABLE = "emailEditable";
    private static final String SCHOOL_EDITABLE = "schoolEditable";
    private static final String LOGIN_RESULT_STR = "loginResultStr";
	
    /**
     * Prefixes for per-user keys in the APP_SP_NAME store; the trailing underscore separates the
     * prefix from the school id, so school id 7 with no saved username gives
     * feedback_last_load_id_7_guest.
     */
    private static final String SP_KEY_FEEDBACK_MESSAGE_LAST_LOAD_ID = "feedback_last_load_id_";
    private static final String SP_KEY_MESSAGE_CENTER_UN_READ_MSG_COUNT = "message_center_un_read_msg_count_";
    private static final String SP_KEY_FEEDBACK_MESSAGE_UN_READ_MSG_COUNT = "feedback_un_read_msg_count_";
    private static final String SP_KEY_FEEDBACK_MESSAGE_READ_MARK_FAILED_ID = "read_mark_failed_id_";
    /**
     * Unlike the prefixes above, this public key has no trailing underscore and is a complete key
     * with no school or user suffix.
     */
    public static final String SP_KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String SP_KEY_MINI_AVATAR_URL = "user_mini_avatar_";
    private static final String SP_KEY_AVATAR_URL = "user_avatar_";
    
    /**
     * Second store, separate from FILENAME, holding the per-user counters, ids and avatar URLs
     * built from the composite keys.
     */
    public static final String APP_SP_NAME = "gartetor";

    /**
     * Login state codes kept as plain public static ints: 0 not logged in, 1 offline, 2 online, 3
     * offline with a cookie.
     */
    public static int LOGIN_OFFLINE = 1;
	public static int LOGIN_ONLINE = 2;
	public static int UNLOGIN = 0;
	public static int LOGIN_OFFLINE_HASCOOKIE = 3;
    
    /**
     * Writes all six fields through one editor, so they land in a single commit; fields not
     * passed, such as name or uid, keep whatever was stored before.
     */
    public static void saveUserInfo(Context con,String username,String password,int areaid,int schoolid,long phone,String email)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(USERNAME, username).putString(PASSWORD, password).putInt(AREAID, areaid).putInt(SCHOOLID, schoolid).
		putLong(PHONE, phone).putString(EMAIL, email).commit();
	}
	
	/**
	 * Variant without phone and email: those keys keep their previous values rather than being
	 * cleared, so an earlier phone or email survives a change of user.
	 */
	public static void saveUserInfo(Context con,String username,String password,int areaid,int schoolid)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(USERNAME, username).putString(PASSWORD, password).putInt(AREAID, areaid).putInt(SCHOOLID, schoolid).commit();
	}
	
	/**
	 * Variant without area and school ids; the stored ids, and with them every per-user key built
	 * from getSchoolId, stay as they were.
	 */
	public static void saveUserInfo(Context con,String username,String password,long phone,String email)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(USERNAME, username).putString(PASSWORD, password).putLong(PHONE, phone).putString(EMAIL, email).commit();
	}
	
	/**
	 * The area id is not part of any composite key in this class, so changing it leaves the
	 * per-user values reachable.
	 */
	public static void saveAreaId(Context con,int areaId)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(AREAID, areaId).commit();
	}
	
	/**
	 * Changing the school id changes every composite key in the APP_SP_NAME store, so counters and
	 * avatar URLs saved under the old id are no longer found by the getters.
	 */
	public static void saveSchoolId(Context con,int schoolId)
    {
        SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        sp.edit().putInt(SCHOOLID, schoolId).commit();
    }
    
    /**
     * The version is stored as a string; getVersionCode returns an empty string until this has
     * been called once.
     */
    public static void saveVersionCode(Context con,String version)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString(VERSION, version).commit();
	}
    
    public static void saveMode(Context con,int mode)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(MODE, mode).commit();
	}
    
    public static String getVersionCode(Context con)
    {
    	SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    	return sp.getString(VERSION, "");
    }
    
    public static String getUsername(Context con)
    {
    	SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    	// Falls back to guest when no username is saved, so per-user keys and avatar file names
    	// built before login all share the guest suffix.
    	return sp.getString(USERNAME, "guest");
    }
    
    public static String getPassword(Context con)
    {
    	SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    	return sp.getString(PASSWORD, "");
    }
    
    /**
     * Deletes only the password key; the username and ids stay, so getUsername still returns the
     * last user while getPassword returns an empty string.
     */
    public static void removePassword(Context con)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		sp.edit().remove(PASSWORD).commit();
	}
    
    public static int getAreaId(Context con)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// With no stored area id the default is the area_id string resource parsed by
		// Integer.valueOf, which throws NumberFormatException if that resource is not a decimal
		// integer; the argument is evaluated first, so the parse runs on every call even when a
		// value is stored.
		return sp.getInt(AREAID, Integer.valueOf(con.getResources().getString(R.string.area_id)));
	}
    
    public static int getSchoolId(Context con)
    {
        SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // Same default rule as getAreaId, using the school_id resource; this value is part of
        // every composite key below.
        return sp.getInt(SCHOOLID, Integer.valueOf(con.getResources().getString(R.string.school_id)));
    }
    
    public static int getMode(Context con)
	{
		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// -1 means no mode has been saved.
		return sp.getInt(MODE, -1);
	}
    
    public static long getPhoneNumber(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		// -1 means no phone number is stored; because the number is kept as a long, leading zeros
   		// of the entered digits are not preserved.
   		return sp.getLong(PHONE, -1);
   	}
    
    public static boolean getPhoneNumberEditable(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		// Each editable flag defaults to true, so a field counts as editable until false is saved
   		// for it.
   		return sp.getBoolean(PHONE_EDITABLE, true);
   	}
   	
    public static String getEmail(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		return sp.getString(EMAIL, "");
   	}
    
    public static boolean getEmailEditable(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		return sp.getBoolean(EMAIL_EDITABLE, true);
   	}
   	
   	public static String getName(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		return sp.getString(NAME, "");
   	}
   	
   	public static boolean getNameEditable(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		return sp.getBoolean(NAME_EDITABLE, true);
   	}
   	
   	/**
   	 * The department text is stored under the school key, which is distinct from the numeric
   	 * schoolid key read by getSchoolId.
   	 */
   	public static String getDepartment(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		return sp.getString(SCHOOL, "");
   	}
   	
   	public static boolean getDepartmentEditable(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		return sp.getBoolean(SCHOOL_EDITABLE, true);
   	}
    
    public static String getUid(Context con)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		return sp.getString(UID, "");
   	}
   	
   	public static void saveDepartment(Context con,String school)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		sp.edit().putString(SCHOOL, school).commit();
   	}
   	
   	public static void saveDepartmentEditable(Context con,boolean editable)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		sp.edit().putBoolean(SCHOOL_EDITABLE, editable).commit();
   	}
   	
   	public static void saveName(Context con,String name)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		sp.edit().putString(NAME, name).commit();
   	}
   	
   	public static void saveNameEditable(Context con,boolean editable)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		sp.edit().putBoolean(NAME_EDITABLE, editable).commit();
   	}
   	
   	public static void saveEmail(Context con, String email)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		sp.edit().putString(EMAIL, email).commit();
   	}
   	
   	public static void saveEmailEditable(Context con,boolean editable)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		sp.edit().putBoolean(EMAIL_EDITABLE, editable).commit();
   	}
   	
   	public static void savePhoneNum(Context con, long phoneNum)
   	{
   		SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
   		sp.edit().putLong(PHONE, phoneNum).commit();
   	}
   	
   	public static void savePhoneEditable(Context con,boolean editable)
    {
        SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PHONE_EDITABLE, editable).commit();
    }
    
    public static void saveUid(Context con, String uid)
    {
        SharedPreferences sp = con.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        sp.edit().putString(UID, uid).commit();
    }
    
    /**
     * Reads under feedback_last_load_id_<schoolId>_<username>; school id 7 and username guest give
     * feedback_last_load_id_7_guest, and an empty string comes back when nothing was stored for
     * that pair.
     */
    public static String getFeedbackLastLoadId(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_FEEDBACK_MESSAGE_LAST_LOAD_ID + getSchoolId(context) + "_" + getUsername(context);
        return sp.getString(key, "");
    }
    
    /**
     * Builds the same key as getFeedbackLastLoadId, so the school id and username saved at call
     * time decide which user the value belongs to.
     */
    public static void saveFeedbackLastLoadId(Context context, String lastLoadId)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_FEEDBACK_MESSAGE_LAST_LOAD_ID + getSchoolId(context) + "_" + getUsername(context);
        sp.edit().putString(key, lastLoadId).commit();
    }
    
    /**
     * Unlike the feedback keys, the caller supplies all three key parts, so this key does not
     * follow changes to the saved ids; areaId 3, unitId 5 and uId 9 give
     * message_center_un_read_msg_count_3_5_9, and a null part becomes the text null in the key.
     */
    public static int getMessageCenterUnReadCount(Context context, String areaId, String unitId, String uId)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_MESSAGE_CENTER_UN_READ_MSG_COUNT + areaId + "_" + unitId + "_" + uId;
        return sp.getInt(key, 0);
    }
    
    /**
     * Callers must pass the parts in the same order and form as the getter, or the count is
     * written under a key the getter never reads.
     */
    public static void saveMessageCenterUnReadCount(Context context, String areaId, String unitId, String uId, int count)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_MESSAGE_CENTER_UN_READ_MSG_COUNT + areaId + "_" + unitId + "_" + uId;
        sp.edit().putInt(key, count).commit();
    }
    
    /**
     * Returns 0 when no count has been saved for the current school id and username.
     */
    public static int getFeedbackUnReadCount(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_FEEDBACK_MESSAGE_UN_READ_MSG_COUNT + getSchoolId(context) + "_" + getUsername(context);
        return sp.getInt(key, 0);
    }
    
    public static void saveFeedbackUnReadCount(Context context, int count)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_FEEDBACK_MESSAGE_UN_READ_MSG_COUNT + getSchoolId(context) + "_" + getUsername(context);
        sp.edit().putInt(key, count).commit();
    }
    
    /**
     * Holds a single int per school and user; each save overwrites the previous id, and 0 comes
     * back when none is stored.
     */
    public static int getFeedbackMsgMarkFailedId(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_FEEDBACK_MESSAGE_READ_MARK_FAILED_ID + getSchoolId(context) + "_" + getUsername(context);
        return sp.getInt(key, 0);
    }
    
    public static void saveFeedbackMsgMarkFailedId(Context context, int id)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        String key = SP_KEY_FEEDBACK_MESSAGE_READ_MARK_FAILED_ID + getSchoolId(context) + "_" + getUsername(context);
        sp.edit().putInt(key, id).commit();
    }
    
    /**
     * Avatar URLs use the same prefix, school id and username layout, and default to an empty
     * string.
     */
    public static String getMiniAvatarUrl(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_MINI_AVATAR_URL + getSchoolId(context) + "_" + getUsername(context), "");
    }
    
    public static void saveMiniAvatarUrl(Context context, String miniAvatarUrl)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SP_KEY_MINI_AVATAR_URL + getSchoolId(context) + "_" + getUsername(context), miniAvatarUrl).commit();
    }
    
    public static String getAvatarUrl(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(SP_KEY_AVATAR_URL + getSchoolId(context) + "_" + getUsername(context), "");
    }
    
    public static void saveAvatarUrl(Context context, String avatarUrl)
    {
        SharedPreferences sp = context.getSharedPreferences(APP_SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SP_KEY_AVATAR_URL + getSchoolId(context) + "_" + getUsername(context), avatarUrl).commit();
    }
    
    /**
     * Returns an empty string when external storage is not mounted, so callers must check for that
     * before writing. Otherwise it creates the image folder if it is missing and returns a path
     * such as folder/avatar_7_guest.jpg; the image file itself is not created here.
     */
    public static String getAvatarPath(Context context)
    {
        String result ="";
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return result;
        }
        File path = new File(PathUtil.getImgFolderPath());
        if(!path.exists())
        {
            path.mkdirs();
        }
        result = new File(path, "avatar_" + getSchoolId(context) + "_" + getUsername(context) +".jpg").toString();
        return result;
    }
    
    /**
     * Same steps as getAvatarPath; the avatar_mini_ prefix keeps the small image from overwriting
     * the full one for the same school and user.
     */
    public static String getMiniAvatarPath(Context context)
    {
        String result ="";
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            return result;
        }
        File path = new File(PathUtil.getImgFolderPath());
        if(!path.exists())
        {
            path.mkdirs();
        }
        result = new File(path, "avatar_mini_" + getSchoolId(context) + "_" + getUsername(context) +".jpg").toString();
        return result;
    }
    
    /**
     * Stored in the user_info store beside the credentials rather than under a per-user key, so
     * only one login result exists at a time, whatever the school or user.
     */
    public static void saveLoginResultStr(Context context, String loginResult)
    {
        SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        sp.edit().putString(LOGIN_RESULT_STR, loginResult).commit();
    }
    
    public static String getLoginResultStr(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // Defaults to null rather than an empty string, unlike the other string getters, so
        // callers must check for null before parsing.
        return sp.getString(LOGIN_RESULT_STR, null);
    }
}
