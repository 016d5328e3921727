/*
 * Stores and reads per-user JSON records as files under a Users folder on external storage, and
 * works out the current user's name and folder. Each method rebuilds its path through
 * getUsersRootDir or getUsersDir, and both create missing folders as they go, so callers never
 * prepare directories. One current-user record sits in the root's USER_FILE_NAME file, while each
 * user's own record sits in <root>/<name>/<name>_c. The getters that read a user's record parse it
 * with getValueFromJson, and some pass its fields and a numeric id to Security. Static flags set
 * by setExtraRead and setExtraUserName make name and folder lookup use a given user instead of the
 * stored record.
 */
package com.zenrolio.reader.util;

import android.os.Environment;

import com.elnoren.util.Security;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersUtil {
	/**
	 * File name of the current-user record in the users root; per-user records are named with the
	 * user name plus "_c" instead.
	 */
	public static final String USER_FILE_NAME="user_c";
	
	/**
	 * Cached results of getCurUserName and getCurUserRootDir, cleared to null by recordCurUserInfo
	 * and logoutCurUser.
	 */
	private static String curUserName;
	private static String curUserRootDir;
	
	/**
	 * When true, getCurUserName and getCurUserRootDir take extraUserName instead of reading the
	 * stored current-user record.
	 */
	private static boolean extraRead = false;
	private static String extraUserName = null;
	
	/**
	 * Writes strJson as the user's own record, replacing any old file. Returns -1 when either
	 * argument is null and 0 whenever both are non-null, whatever saveFile returns.
	 */
	public static int saveJson(String userName,String strJson){
		if(userName==null||strJson==null)
			return -1;
		String userDirString = getUsersDir(userName);
		File userCert=new File(userDirString+"/"+userName+"_c");
		if(userCert.exists()){
			userCert.delete();			
		}
		
		saveFile(userCert, strJson);
		return 0;
	}
	
	public static void setExtraRead(boolean extra){
		extraRead = extra;
	}
	
	public static void setExtraUserName(String userName){
		extraUserName = userName;
	}
	
	/**
	 * Replaces the shared current-user record at the users root and clears the cached name and
	 * folder, so the next getter call works them out again from the new record.
	 */
	public static int recordCurUserInfo(String userName,String strJson){
		if(userName==null||strJson==null)
			return -1;
		curUserRootDir = null;
		curUserName = null;
		String usersRootString = getUsersRootDir();
		File userCert=new File(usersRootString+"/"+USER_FILE_NAME);
		if(userCert.exists()){
			userCert.delete();			
		}
		
		saveFile(userCert, strJson);
		return 0;
	}
	
	/**
	 * Returns the raw record text, or null when the file is absent or cannot be read; a read
	 * exception is only printed.
	 */
	public static String getCurUserInfo(){
		String curUserInfoString = null;
		String usersRootString = getUsersRootDir();
		File userCert=new File(usersRootString+"/"+USER_FILE_NAME);
		if(userCert.exists()){
			try {
				curUserInfoString = readFile(userCert.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return curUserInfoString;
	}
	
	public static String getPublicDir(){
		String usersRootString = getUsersRootDir();
		File fPublicUserDir = new File(usersRootString+"/public"); 
		if(!fPublicUserDir.exists()){
			fPublicUserDir.mkdirs();
		}
		return fPublicUserDir.getAbsolutePath();
	}
	
	/**
	 * With extraRead set the folder is <root>/<extraUserName>; otherwise it defaults to
	 * <root>/public and switches to <root>/<username> when the stored record has a non-empty
	 * "username". Example: a record {"username":"reader1"} yields <root>/reader1, which is created
	 * if missing.
	 */
	public static String getCurUserRootDir(){
		String usersRootString = getUsersRootDir();
		if(extraRead){
			if(extraUserName!=null&&extraUserName.length()>0){
				File fUserDir = new File(usersRootString+"/"+extraUserName); 
				if(!fUserDir.exists()){
					fUserDir.mkdirs();
				}
				curUserRootDir = fUserDir.getAbsolutePath();
			}
		}else{
			String curUserInfoString = getCurUserInfo();
			// The public folder is created even when a user folder is chosen below, so it exists
			// after this branch either way.
			File fPublicUserDir = new File(usersRootString+"/public"); 
			if(!fPublicUserDir.exists()){
				fPublicUserDir.mkdirs();
			}
			curUserRootDir = fPublicUserDir.getAbsolutePath();
			if(curUserInfoString!=null&&curUserInfoString.length()>0){
				String userName = getValueFromJson(curUserInfoString,"username");
				if(userName!=null&&userName.length()>0){
					File fUserDir = new File(usersRootString+"/"+userName); 
					if(!fUserDir.exists()){
						fUserDir.mkdirs();
					}
					curUserRootDir = fUserDir.getAbsolutePath();
				}
			}
		}
		return curUserRootDir;
	}
	
	/**
	 * Makes the same choice as getCurUserRootDir but for the name, with "unRegister" as the
	 * fallback when there is no record or no username in it.
	 */
	public static String getCurUserName(){
		if(extraRead){
			if(extraUserName!=null&&extraUserName.length()>0)
				curUserName = extraUserName;
		}else{
			curUserName = "unRegister";
			String curUserInfoString = getCurUserInfo();
			if(curUserInfoString!=null&&curUserInfoString.length()>0){
				String userName = getValueFromJson(curUserInfoString,"username");
				if(userName!=null&&userName.length()>0){
					curUserName = userName;
				}
			}
		}
		return curUserName;
	}
	
	/**
	 * Once the record is deleted, getCurUserName returns "unRegister" and getCurUserRootDir
	 * returns the public folder, unless extraRead is set.
	 */
	public static int logoutCurUser(){
		String usersRootString = getUsersRootDir();
		File userCert=new File(usersRootString+"/"+USER_FILE_NAME);
		if(userCert.exists()){
			userCert.delete();	
		}	
		curUserRootDir = null;
		curUserName = null;
		return 0;
	}
	
	/**
	 * Reads the user's record, passes its "regcode" and uniqueId as an int to
	 * Security.BindingInfo, and returns the "uid" parameter that StringParser pulls from that
	 * result. Returns null when the file is missing or unreadable. uniqueId must be a decimal int
	 * string, or Integer.parseInt throws NumberFormatException, which is not caught here.
	 */
	public static String getUserId(String userName,String uniqueId){
		String userIdString = null;
		String userDirString = getUsersDir(userName);
		File userCert=new File(userDirString+"/"+userName+"_c");
		if(userCert.exists()){
			String strJson = null;
			try {
				strJson = readFile(userCert.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if(strJson!=null){
				String regInfo=getValueFromJson(strJson, "regcode");
				Security se = new Security();
				int nDid=Integer.parseInt(uniqueId);
				String bindingInfo=se.BindingInfo(regInfo, nDid);
				StringParser sp = new StringParser();
				sp.parser(bindingInfo);
				userIdString=sp.getParameter("uid");
			}
		}
		return userIdString;
	}
	
	/**
	 * Returns the "username" field of the user's own record, or null when the file is missing or
	 * unreadable; uniqueId is not used.
	 */
	public static String getUserNameAll(String userName,String uniqueId){
		String userNameAll = null;
		String userDirString = getUsersDir(userName);
		File userCert=new File(userDirString+"/"+userName+"_c");
		if(userCert.exists()){
			String strJson = null;
			try {
				strJson = readFile(userCert.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if(strJson!=null){
				// optString gives an empty string, not null, when the key is absent.
				return getValueFromJson(strJson, "username");
			}
		}
		return userNameAll;
	}
	
	/**
	 * Passes the record's "libinfo" and "username" fields, together with uniqueId parsed as an
	 * int, to Security.UlibInfo and returns its result. Returns null when the record is missing or
	 * unreadable.
	 */
	public static String getUserLibInfo(String userName,String uniqueId){
		String userLibInfoString = null;
		String userDirString = getUsersDir(userName);
		File userCert=new File(userDirString+"/"+userName+"_c");
		if(userCert.exists()){
			String strJson = null;
			try {
				strJson = readFile(userCert.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if(strJson!=null){
				String garageCert=getValueFromJson(strJson, "libinfo");
				String uid=getValueFromJson(strJson, "username");
				Security se = new Security();
				int nDid=Integer.parseInt(uniqueId);
				return se.UlibInfo(garageCert, uid, nDid);
			}
		}
		return userLibInfoString;
	}
	
	/**
	 * Returns the raw "regcode" field without passing it through Security; uniqueId is not used
	 * here.
	 */
	public static String getRegCode(String userName,String uniqueId){
		String regcode = null;
		String userDirString = getUsersDir(userName);
		File userCert=new File(userDirString+"/"+userName+"_c");
		if(userCert.exists()){
			String strJson = null;
			try {
				strJson = readFile(userCert.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if(strJson!=null){
				regcode = getValueFromJson(strJson, "regcode");
			}
		}
		return regcode;
	}
	
	/**
	 * Works like getUserId but returns the whole BindingInfo result instead of only its "uid"
	 * parameter.
	 */
	public static String getBindingInfo(String userName,String uniqueId){
		String bindingInfoString = null;
		String userDirString = getUsersDir(userName);
		File userCert=new File(userDirString+"/"+userName+"_c");
		if(userCert.exists()){
			String strJson = null;
			try {
				strJson = readFile(userCert.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if(strJson!=null){
				String regInfo = getValueFromJson(strJson, "regcode");
				Security se = new Security();
				int nDid = Integer.parseInt(uniqueId);
				bindingInfoString = se.BindingInfo(regInfo, nDid);
			}
		}
		return bindingInfoString;
	}
	
	/**
	 * Builds <external storage>/…/Users/<userName>. The root is made first with mkdirs because the
	 * later mkdir creates only the last folder level.
	 */
	private static String getUsersDir(String userName){
		String sd_path = Environment.getExternalStorageDirectory()+"/";
	    String readerPathString = sd_path + "elnoren/iLibrary/Users/";

	    File reader = new File(readerPathString);
	    if (!reader.exists()) 
	    	reader.mkdirs();
	    File readerUser = new File(readerPathString+userName+"/");
	    if(!readerUser.exists())
	    	readerUser.mkdir();
	    return readerUser.getAbsolutePath();

	}
	
	/**
	 * Root of all user folders, created on demand. getAbsolutePath drops the trailing slash, so
	 * callers append "/" themselves.
	 */
	public static String getUsersRootDir(){
		String sd_path = Environment.getExternalStorageDirectory()+"/";
		String readerPathString = sd_path + "elnoren/iLibrary/Users/";
 
	    File reader = new File(readerPathString);
	    if (!reader.exists()) 
	    	reader.mkdirs();

	    return reader.getAbsolutePath();
	}
	
	/**
	 * Returns 0 on success, -1 for a null file and -2 when opening or writing fails. The content
	 * is encoded with the platform default charset.
	 */
	private static int saveFile(File file, String content){
		if(file == null){
			return -1;
		}
		int res = 0;
		try {
			FileOutputStream os = new FileOutputStream(file);
			os.write(content.getBytes());
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			res = -2;
		}
		return res;
	}
	
	/**
	 * Reads the whole file into memory and decodes it with the default charset; any I/O error goes
	 * to the caller.
	 */
	public static String readFile(String filename) throws Exception{
		FileInputStream inStream = new FileInputStream(filename);
		byte[] data= readData(inStream);
		
		return new String(data);
	}
	
	/**
	 * Copies the input in 1024-byte chunks until read returns -1, then closes both streams.
	 */
	private static byte[] readData(FileInputStream inStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while( (len = inStream.read(buffer)) != -1 ){
                outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
	}
	
	/**
	 * Returns the key's value as a string, "" when the key is absent, or null when strJson is not
	 * valid JSON.
	 */
	private static String getValueFromJson(String strJson,String key){
		String ret=null;
		try {
			JSONObject loginObject=new JSONObject(strJson);
			if(loginObject==null)
				return ret;
			ret = loginObject.optString(key);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
