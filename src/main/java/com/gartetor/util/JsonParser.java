/*
 * Turns portal JSON answers into the app's info objects. Some methods fetch the url themselves
 * through NetUtil, and others take text the caller has already fetched. All of them catch errors
 * instead of throwing, and signal failure through a default result (0, null or an errorCode). The
 * list readers append to the caller's lists, so lists passed in non-empty keep their old entries.
 */
package com.gartetor.util;

import com.elnoren.other.document.Book;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.school.AccountInfo;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the JSON answers of the portal.
 */
public class JsonParser {

	/**
	 * Logs in with the session cookie kept for later requests. Answer:
	 * {result, errorCode, msg:{phone, email, headpic, minheadpic, department, name, uid,
	 * accountId, phoneEditable, emailEditable, nameEditable, departmentEditable, ...}}; the whole
	 * answer is kept as stringResult. A failed request gives result 0 and errorCode "timeout" or
	 * "error".
	 */
	public static LoginResultInfo getLoginResultInfo(String url) {
		LoginResultInfo loginResult = new LoginResultInfo();
		// Preset so every early return that never reaches a parsed errorCode reports "error".
		loginResult.setErrorCode("error");
		String jsonStr = null;
		try {
			// Only a connect timeout is caught here; a null text below keeps errorCode "error".
			jsonStr = NetUtil.getStringAndCookie(url);
		} catch (ConnectTimeoutException e) {
			loginResult.setErrorCode("timeout");
			return loginResult;
		}
		if (jsonStr == null) {
			return loginResult;
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			loginResult.setResult(jo.optInt("result"));
			// A missing errorCode in the answer sets "error" again, even when result is 1.
			loginResult.setErrorCode(jo.optString("errorCode", "error"));
			loginResult.setStringResult(jsonStr);
			JSONObject msg = jo.optJSONObject("msg");
			if (msg != null) {
				readUserInfo(msg, loginResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Fields read before the failure stay set; only result is forced to 0.
			loginResult.setResult(0);
		}
		return loginResult;
	}

	private static void readUserInfo(JSONObject msg, LoginResultInfo info) {
		String phone = msg.optString("phone", "");
		try {
			// The phone is stored as a number: "12345" becomes 12345, "0123" loses its leading
			// zero as 123, and an empty or non-numeric phone such as "abc" gives 0.
			info.setPhoneNumber(phone.length() == 0 ? 0 : Long.parseLong(phone));
		} catch (NumberFormatException e) {
			info.setPhoneNumber(0);
		}
		info.setEmail(msg.optString("email", ""));
		info.setHeadpic(msg.optString("headpic", ""));
		info.setMinheadpic(msg.optString("minheadpic", ""));
		info.setDepartment(msg.optString("department", ""));
		info.setName(msg.optString("name", ""));
		info.setUid(msg.optString("uid", ""));
		info.setAccountId(msg.optInt("accountId"));
		// The editable flags default to true, so a profile field is editable unless the answer
		// says false.
		info.setPhoneEditable(msg.optBoolean("phoneEditable", true));
		info.setEmailEditable(msg.optBoolean("emailEditable", true));
		info.setNameEditable(msg.optBoolean("nameEditable", true));
		info.setDepartmentEditable(msg.optBoolean("departmentEditable", true));
	}

	/**
	 * Answer of the profile completion: {result, errorCode}. A failed request gives result 0 and
	 * errorCode "error".
	 */
	public static LoginResultInfo getCompleteResultInfo(String url) {
		LoginResultInfo result = new LoginResultInfo();
		result.setErrorCode("error");
		// Unlike the login, no cookie is kept and a timeout is not reported separately.
		String jsonStr = NetUtil.getString(url);
		if (jsonStr != null) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				result.setResult(jo.optInt("result"));
				result.setErrorCode(jo.optString("errorCode", "error"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Answer: {result, msg:{apps:[{id, name, url, logo, type, focus}], accounts:[{appId,
	 * account}]}}.
	 * 
	 * @return the result, 0 when the answer cannot be read
	 */
	public static int getWebAppsAndAccounts(String jsonStr, List<WebAppInfo> webApps, List<AccountInfo> accounts) {
		if (jsonStr == null) {
			return 0;
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			int result = jo.optInt("result");
			JSONObject msg = jo.optJSONObject("msg");
			// A non-1 result, or no msg, returns that result with both lists unchanged; an answer
			// {result: 2} returns 2.
			if (result != 1 || msg == null) {
				return result;
			}
			JSONArray jApps = msg.optJSONArray("apps");
			// A missing apps array adds no apps, and the accounts are still read.
			for (int i = 0; jApps != null && i < jApps.length(); i++) {
				// getJSONObject throws when an entry is not an object; the catch then returns 0
				// while the entries read before it stay in the lists.
				JSONObject jApp = jApps.getJSONObject(i);
				WebAppInfo app = new WebAppInfo();
				app.setId(jApp.optString("id"));
				app.setName(jApp.optString("name"));
				app.setUrl(jApp.optString("url"));
				app.setLogo(jApp.optString("logo"));
				app.setType(jApp.optInt("type"));
				app.setFocus(jApp.optInt("focus"));
				webApps.add(app);
			}
			JSONArray jAccounts = msg.optJSONArray("accounts");
			for (int i = 0; jAccounts != null && i < jAccounts.length(); i++) {
				JSONObject jAccount = jAccounts.getJSONObject(i);
				AccountInfo account = new AccountInfo();
				account.setAppId(jAccount.optString("appId"));
				account.setAccount(jAccount.optString("account"));
				accounts.add(account);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the book a borrow-machine code points to. Answer: {result, title, author, isbn,
	 * coverUrl, pdfUrl, ssnum, dxid}.
	 * 
	 * @return 1 when the book was read, else 0
	 */
	public static int parseQRCode(String url, SearchResultInfo info) {
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return 0;
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// Any result other than 1 returns 0 before info is touched, so info keeps whatever it
			// held.
			if (jo.optInt("result") != 1) {
				return 0;
			}
			info.setTitle(jo.optString("title"));
			info.setAuthor(jo.optString("author"));
			info.setIsbn(jo.optString("isbn"));
			info.setCoverUrl(jo.optString("coverUrl"));
			info.setPdfUrl(jo.optString("pdfUrl"));
			info.setSsnum(jo.optString("ssnum"));
			info.setDxid(jo.optString("dxid"));
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads the area and school list. Answer: {version, areas:[{id, name, schools:[{id, name,
	 * domain}]}]}.
	 * 
	 * @return the list version, or null when the answer cannot be read
	 */
	public static String getAreasAndSchools(String jsonStr, List<AreaInfo> areas, List<SchoolInfo> schools) {
		if (jsonStr == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(jsonStr);
			// areas, each area id and each school id are required: getJSONArray and getInt throw
			// when they are missing, while names and domains default to empty.
			JSONArray jAreas = jo.getJSONArray("areas");
			for (int i = 0; i < jAreas.length(); i++) {
				JSONObject jArea = jAreas.getJSONObject(i);
				AreaInfo area = new AreaInfo();
				area.setId(jArea.getInt("id"));
				area.setName(jArea.optString("name"));
				areas.add(area);
				JSONArray jSchools = jArea.optJSONArray("schools");
				for (int j = 0; jSchools != null && j < jSchools.length(); j++) {
					JSONObject jSchool = jSchools.getJSONObject(j);
					SchoolInfo school = new SchoolInfo();
					school.setId(jSchool.getInt("id"));
					// Each school carries its area's id, so the flat school list can be grouped
					// back by area.
					school.setAreaId(area.getId());
					school.setName(jSchool.optString("name"));
					school.setDomain(jSchool.optString("domain"));
					schools.add(school);
				}
			}
			// version is read last and is required; without it the whole read fails and the lists
			// are cleared.
			return jo.getString("version");
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing drops everything, including entries the caller passed in, so a failed read
			// never leaves a half-filled list.
			areas.clear();
			schools.clear();
			return null;
		}
	}

	/**
	 * Reads how a web app wants a page opened: {url, title, loadType, checkLogin, useClientTool,
	 * showWebHomeBtn, scalability, type, action}.
	 * 
	 * @return the parameters, or null when the text is no such JSON
	 */
	public static WebViewerParams parseWebViewParams(String jsonString) {
		try {
			JSONObject jo = new JSONObject(jsonString);
			WebViewerParams params = new WebViewerParams();
			params.setUrl(jo.optString("url"));
			params.setTitle(jo.optString("title"));
			params.setLoadType(jo.optInt("loadType"));
			params.setCheckLogin(jo.optInt("checkLogin"));
			// useClientTool defaults to 1, while the other numeric flags default to 0.
			params.setUseClientTool(jo.optInt("useClientTool", 1));
			params.setShowWebHomeBtn(jo.optInt("showWebHomeBtn"));
			// Only scalability 1 turns scaling on; 0, 2 or a missing value turn it off.
			params.setScalability(jo.optInt("scalability") == 1);
			params.setType(jo.optInt("type"));
			// A missing action stays null rather than an empty string.
			params.setAction(jo.optString("action", null));
			return params;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads what a web app wants shared: {url, title, content, imgUrl}; an unreadable text gives
	 * empty parameters.
	 */
	public static WebViewerParams parseWebViewShareParams(String jsonString) {
		// Created before the parse, so a bad text still returns a non-null object with the fields
		// a new WebViewerParams has.
		WebViewerParams params = new WebViewerParams();
		try {
			JSONObject jo = new JSONObject(jsonString);
			params.setUrl(jo.optString("url"));
			params.setTitle(jo.optString("title"));
			params.setContent(jo.optString("content"));
			params.setImgUrl(jo.optString("imgUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Reads a book a web app offers for download: {ssid, title, author, publisher, cover, url};
	 * bookType follows the extension of url (-1 when unknown), a path server's book:// url is a
	 * pdz until its path answer tells.
	 * 
	 * @return the book, or null when the text is no such JSON
	 */
	public static Book parseWebBook(String jsonString) {
		try {
			JSONObject jo = new JSONObject(jsonString);
			Book book = new Book();
			book.setSsid(jo.optInt("ssid"));
			book.title = jo.optString("title");
			book.author = jo.optString("author");
			book.publisher = jo.optString("publisher");
			book.cover = jo.optString("cover");
			book.bookProtocol = jo.optString("url");
			int i = book.bookProtocol.lastIndexOf(".");
			book.bookType = book.bookProtocol.startsWith("book://") ? 0
					: i > -1 ? Book.getBookType(book.bookProtocol.substring(i)) : -1;
			book.book_source = 3;
			return book;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
