/*
 * Wraps remote HTTP endpoints as static calls that block until the reply arrives. Each call builds
 * a query URL or a form Bundle, fetches it through HttpUtils, and turns the JSON reply into model
 * objects, mostly through a Gear bound to the model class. Parse failures are caught inside almost
 * every method and come back as null, false or an unfilled result; updateStatus instead lets them
 * propagate through its throws clause. Many calls read the school and user ids from MoocConfig, so
 * those must be set first. The class list built by myClazz is cached in Global.myClazzList, which
 * courseProfile reads and addStuToCourse refreshes.
 */
package com.elnoren.fanya.common.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.common.utils.HttpUtils;
import com.android.common.utils.JSONUtils;
import com.android.common.utils.LogUtils;
import com.elnoren.fanya.aphone.R;
import com.elnoren.fanya.common.Global;
import com.elnoren.fanya.common.MoocConfig;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.Classmate;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussReply;
import com.elnoren.fanya.common.model.Gear;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.Note;
import com.elnoren.fanya.common.model.Notice;
import com.elnoren.fanya.common.model.User;
import com.gartetor.util.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api {
	public static final int CLASS_MSG_OK = 1;
	
	/**
	 * 结束
	 */
	public static final int CLASS_MSG_OVER = 2;
	
	/**
	 * 邀请码错误
	 */
	public static final int CLASS_MSG_INVITE_ERROR = 3;
	
	/**
	 * 未开始 
	 */
	public static final int CLASS_MSG_APPLY_NOT_START = 4;
	/**
	 * 申请已结束
	 */
	public static final int CLASS_MSG_APPLY_END = 5;
	
	/**
	 * 申请已达上限
	 */
	public static final int CLASS_MSG_APPLY_MAX = 6;
	
	/**
	 * 申请需要审核
	 */
	public static final int CLASS_MSG_APPLY_CLASSROOM = 7;
	
	
	/**
	 * Only the user name and password go through NetUtil.encodeParamter; schoolId is formatted
	 * into the query as given. Returns null when the reply is empty or when parseUser rejects it.
	 */
	public static User login(Context context, String username,
			String password, String schoolId) {
		User result = null;
		String url = String.format(
				"http://passport.example/api/login?schoolid=%s&name=%s&pwd=%s"
				, schoolId, NetUtil.encodeParamter(username), NetUtil.encodeParamter(password));
		String json = HttpUtils.httpGet(url, null);
		// An empty or null reply skips parsing, so result stays null.
		if (!TextUtils.isEmpty(json)) {
			try {
				result = parseUser(json);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
			}
		}
		return result;
	}
	
	public static boolean userUpdate(User user) {
		return false;
	}
	
	public static String userUploadPhoto(File file) {
		return null;
	}
	
	/**
	 * Turns a reply into a User only when it contains a cxid key; any other object, or text that
	 * is not JSON, yields null without throwing.
	 */
	public static User parseUser(String json) {
		User result = null;
		try {
			final JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("cxid")) {
				result = new User();
				result.jsonString = json;
				result.id = JSONUtils.getString(jsonObject, "cxid");
				result.email = JSONUtils.getString(jsonObject, "email");
				result.userid = JSONUtils.getString(jsonObject, "uid");
				result.username = JSONUtils.getString(jsonObject, "uname");
				result.name = JSONUtils.getString(jsonObject, "realname");
				result.roleid = JSONUtils.getString(jsonObject, "roleid");
				result.schoolid = JSONUtils.getString(jsonObject, "schoolid");
				result.imageurl = String.format("http://mooc.example/u/28/%s", result.userid);
			} 
		} catch (Exception e) {
			result = null;
			LogUtils.e(e.toString(), e);
		}
		return result;
	}
	

	/**
	 * Fetches the user's classes and drops every class whose course is null, then caches the list
	 * in Global.myClazzList. The cache is also overwritten when the parser returns null.
	 */
	public static ArrayList<Clazz> myClazz(Context context, String userid) {
		ArrayList<Clazz> result = null;
		Gear<Clazz> gearClazz = new Gear<Clazz>(Clazz.class);
		StringBuilder url = new StringBuilder("http://mooc.example/gas/clazz?");
		url.append("userid=").append(userid)
		   .append("&fields=").append(gearClazz.getBaseUrlParms(true)); 
		
		String jsonCourseInfo = HttpUtils.httpGet(url.toString(), null);
		
		try {

			JSONObject jsonCourseInfoObj = new JSONObject(jsonCourseInfo);
			result = gearClazz.getBeanListFromJson(jsonCourseInfoObj);
			if (result != null) {
				// The loop walks backwards so that removals never shift elements not yet visited.
				// For [A, B(no course), C], i=2 keeps C, i=1 removes B and i=0 keeps A. A forward
				// loop would skip the element after each removal.
				for (int i = result.size()-1; i >= 0; i--) {
					final Clazz clazz = result.get(i);
					if (clazz.course == null) {
						result.remove(i);
					}
				}
			}
			// This line is reached only after a successful parse. After an exception the previous
			// cache stays in place.
			Global.myClazzList = result;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Loads up to 100 discussions for one class, course and knowledge node, ordered by delicate.
	 * course must be non-null because course.id is read. The fields text is appended before
	 * String.format runs, so it becomes part of the format string and must not contain a % sign.
	 */
	public static ArrayList<Discuss> discuss(Context context, String clazzId, String knowledgeId, Course course) {
		ArrayList<Discuss> result = null;
		// Null, empty and whitespace-only ids are all sent as "0".
		if (knowledgeId == null || "".equals(knowledgeId.trim())) {
			knowledgeId = "0";
		}
		Gear<Discuss> gearDisscuss = new Gear<Discuss>(Discuss.class);
		StringBuilder url = new StringBuilder("http://mooc.example/gas/discuss?");
		url.append("fields=").append(gearDisscuss.getBaseUrlParms())
		   .append("&clazzid=%s")
		   .append("&courseid=%s")
		   .append("&knowledgeid=%s")
		   .append("&schoolid=%s")
		   .append("&limit=100")
		   .append("&order=delicate");
		
		// Arguments must follow the placeholder order: clazzid, courseid, knowledgeid, schoolid.
		String urlFinal = String.format(url.toString(), clazzId, course.id, knowledgeId, MoocConfig.getSchool(context).id);
		
		String jsonDiscuss = HttpUtils.httpGet(urlFinal, null);
		try {

			JSONObject jsonDiscussJSONObject = new JSONObject(jsonDiscuss);
			result = gearDisscuss.getBeanListFromJson(jsonDiscussJSONObject);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns the reply's status flag. The server's msg is toasted through the handler, and any
	 * parse failure toasts R.string.error_data instead. Toasts are posted to the handler so they
	 * run on its thread. With a null handler no feedback is shown, but the request is still sent.
	 */
	public static boolean discussAddPraise(final Context context, final String discussid, final Handler handler) {
		boolean result = false;
		StringBuilder url = new StringBuilder("http://mooc.example/bbsapi/");
		url.append("addBBSPraise?")
			.append("schoolid=%s")
			.append("&discussid=%s")
			.append("&type=0")
			.append("&userid=%s");
		
		String urlFinal = String.format(url.toString(), MoocConfig.getSchool(context).id, discussid, MoocConfig.getUserid(context));
		
		String jsonResult = HttpUtils.httpGet(urlFinal, null);
		
		try {
			JSONObject joResult = new JSONObject(jsonResult);
			// A missing status counts as false. optString gives "" for a missing msg, so the toast
			// can be empty.
			result = joResult.optBoolean("status", false);
			final String msg = joResult.optString("msg");
			
			if (handler != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			Log.w("Api", "discussSupport error!", e);
			
			if (handler != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context, R.string.error_data, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		return result;
	}

	/**
	 * Fills replyList on the Discuss passed in and returns that same object. A null discuss or an
	 * empty reply returns null. A parse failure returns the discuss with replyList unchanged.
	 */
	public static Discuss discussDetail(Context context, Discuss discuss) {
		Discuss result = discuss;
		if (discuss == null) {
			result = null;
		} else {
			Gear<DiscussReply> gearReply = new Gear<DiscussReply>(DiscussReply.class);
			StringBuilder url = new StringBuilder("http://mooc.example/gas/reply?");
			url.append("order=delicate")
			   .append("&discussid=%s")
			   .append("&schoolid=%s")
			   .append("&fields=").append(gearReply.getBaseUrlParms());
			
			String urlFinal = String.format(url.toString(), discuss.id, MoocConfig.getSchool(context).id);
			String jsonResultDiscussDetail = HttpUtils.httpGet(urlFinal, null);
			
			if (TextUtils.isEmpty(jsonResultDiscussDetail)) {
				result = null;
			} else {
				try {
					JSONObject jsonResultDiscussDetailJSONObject = new JSONObject(jsonResultDiscussDetail);
					ArrayList<DiscussReply> data = gearReply.getBeanListFromJson(jsonResultDiscussDetailJSONObject);
					result.replyList = data;
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
				}
			}
			
		}
		return result;
	}
	
	/**
	 * Posts a new discussion as form fields. ask is "1" when the teacher should be alerted,
	 * otherwise "0". Chapter ids are sent only when nodes has entries, joined by commas:
	 * ["12","15"] becomes "12,15".
	 */
	public static boolean discussPublish(Context context, String userid, String clazzid, String courseid,
			String title, String content, List<String> nodes, boolean attentionToTeacher) {
		boolean result = false;
		Bundle param = new Bundle();
		param.putString("schoolId", MoocConfig.getSchool(context).id);
		param.putString("userId", userid);
		param.putString("clazzId", clazzid);
		param.putString("moocId", courseid);
		param.putString("title", title);
		param.putString("content", content);
		param.putString("ask", attentionToTeacher ? "1" : "0");
		
		if (nodes != null && !nodes.isEmpty()) {
			param.putString("chapterIds", TextUtils.join(",", nodes));
		}
		String json = HttpUtils.httpPost("http://mooc.example/bbsapi/addDiscuss", param);

		if (TextUtils.isEmpty(json)) {
			result = false;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// getBoolean throws when status is missing or not a boolean, and the catch turns
				// that into false.
				if (jsonObject.getBoolean("status")) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				result = false;
			}
			
		}
		
		return result;
	}
	
	/**
	 * Unlike discussPublish, this method takes the user and school ids from MoocConfig rather than
	 * from arguments. An empty reply leaves the result false.
	 */
	public static boolean discussReply(Context context, String discussid, String content, String clazzid, String courseid) {
		boolean result = false;
		Bundle param = new Bundle();
		param.putString("discussId", discussid);
		param.putString("content", content);
		param.putString("userId", MoocConfig.getUserid(context));
		param.putString("schoolId", MoocConfig.getSchool(context).id);
		
		param.putString("clazzId", clazzid);
		param.putString("moocId", courseid);
		
		String json = HttpUtils.httpPost("http://mooc.example/bbsapi/addClassDiscussReply", param);

		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.getBoolean("status")) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				result = false;
			}
			
		}
		
		return result;
	}

	/**
	 * Loads one course and marks it selected when a cached class points at the same course id. The
	 * check runs only when the course's own clazzList is non-empty. Example: course "7" and cached
	 * classes with course ids "3" and "7" stop at the second class and call setSelected(true).
	 */
	public static Course courseProfile(Context context, String id) {
		Course result = null;
		
		Gear<Course> gearCourse = new Gear<Course>(Course.class);
		StringBuilder url = new StringBuilder("http://mooc.example/gas/course?");
		url.append("id=").append(id)
		   .append("&fields=").append(gearCourse.getBaseUrlParms(true)); 
		
		String jsonCourseInfo = HttpUtils.httpGet(url.toString(), null);
		
		try {

			JSONObject jsonCourseInfoObj = new JSONObject(jsonCourseInfo);
			result = gearCourse.getBeanFromJson(jsonCourseInfoObj);
			
			if (result != null) {
				// myClazz is called for its side effect of filling Global.myClazzList; its return
				// value is ignored. If that fetch fails, the cache stays null and no selection is
				// made.
				if (Global.myClazzList == null) {
					myClazz(context, MoocConfig.getUserid(context));
				}
				if (Global.myClazzList != null && !Global.myClazzList.isEmpty()
						&& result.clazzList != null && result.clazzList.size() > 0) {
					for (Clazz clazz : Global.myClazzList) {
						if (clazz.course != null) {
							if (result.id.equals(clazz.course.id)) {
								result.setSelected(true);
								break;
							}
						}
						
					}
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	/**
	 * Refreshes a course in place in two steps. First it reads id and status for every knowledge
	 * node of the class and copies each status onto the matching node of course. Then, for a
	 * logged-in user, it fetches job counts for those nodes. Every parse is unguarded, so a
	 * missing key throws out to the caller.
	 */
	public static Course updateStatus(Context context, Course course, String clazzid) throws Exception {

		StringBuilder knoledgeIds = new StringBuilder();
		StringBuilder url = new StringBuilder("http://mooc.example/");
		url.append("gas/").append("clazz?id=").append(clazzid).append("&fields=course.fields(knowledge.fields(id,status))");

		String jsonCourseInfo = HttpUtils.httpGet(url.toString(), null);
		JSONObject jsonObject1 = new JSONObject(jsonCourseInfo);
		// The reply is walked along the fixed path data[0].course.data[0].knowledge.data.
		JSONArray jsonArray1 = jsonObject1.getJSONArray("data");
		jsonObject1 = jsonArray1.getJSONObject(0);
		jsonObject1 = jsonObject1.getJSONObject("course");
		jsonArray1 = jsonObject1.getJSONArray("data");
		jsonObject1 = jsonArray1.getJSONObject(0);
		jsonObject1 = jsonObject1.getJSONObject("knowledge");
		jsonArray1 = jsonObject1.getJSONArray("data");
		
		Knowledge knowledge = null;
		for (int i=0; i<jsonArray1.length(); i++) {
			jsonObject1 = jsonArray1.getJSONObject(i);
			knowledge = course.getKnowledgeById(jsonObject1.optString("id"));
			if (knowledge != null) {
				knowledge.status = jsonObject1.optString("status");
				// Only ids that match a node of course are collected, each followed by a comma.
				knoledgeIds.append(knowledge.id).append(",");
			}
		}
		
		if (MoocConfig.isLogin(context)) {
			if (knoledgeIds.length() > 0) {
				// Drops the trailing comma, so "a,b," becomes "a,b".
				knoledgeIds.deleteCharAt(knoledgeIds.length()-1);
				StringBuilder url1 = new StringBuilder("http://mooc.example/");
				url1.append("job").append("/myjobsnodesmap?nodes=").append(knoledgeIds)
					.append("&userid=").append(MoocConfig.getUserid(context))
					.append("&clazzid=").append(clazzid)
					.append("&courseid=").append(course.id);

				String jsonCourseInfo1 = HttpUtils.httpGet(url1.toString(), null);
				JSONObject jsonObject2 = new JSONObject(jsonCourseInfo1);
				JSONObject jsonObject3 = null;
				
				// Each chapterList entry is looked up in the reply by its id. unfinishcount and
				// clickcount default to 0 when absent.
				for (Knowledge k : course.chapterList) {
					jsonObject3 = jsonObject2.optJSONObject(k.id);
					k.jobUnfinishedCount = jsonObject3.optInt("unfinishcount", 0);
					k.clickcount = jsonObject3.optInt("clickcount", 0);
				}

				// calShowStatus runs only after the job counts have been written.
				course.calShowStatus();
				
				return course;
			} else {
				return course;
			}
		} else {
			return course;
		}
	}
	
	/**
	 * Fetches one knowledge node by id. An empty reply skips parsing and returns null.
	 */
	public static Knowledge chapterProfile(Context context, String id) {
		Knowledge result = null;
		
		Gear<Knowledge> gearKnowledge = new Gear<Knowledge>(Knowledge.class);
		StringBuilder url = new StringBuilder("http://mooc.example/");
		url.append("gas/").append("knowledge?id=").append(id)
		   .append("&fields=").append(gearKnowledge.getBaseUrlParms(true)); 
		
		String jsonKnowledgeInfo = HttpUtils.httpGet(url.toString(), null);
		
		if (!TextUtils.isEmpty(jsonKnowledgeInfo)) {
			try {

				JSONObject jsonCourseInfoObj = new JSONObject(jsonKnowledgeInfo);
				result = gearKnowledge.getBeanFromJson(jsonCourseInfoObj);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Fetches the whole area list, with no school or user filter. Returns null on an empty or
	 * unparsable reply.
	 */
	public static List<Area> areas() {
		ArrayList<Area> result = null;
		
		Gear<Area> gearArea = new Gear<Area>(Area.class);
		StringBuilder url = new StringBuilder("http://mooc.example/");
		url.append("gas/").append("area?");
		url.append("fields=").append(gearArea.getBaseUrlParms(true)); 
		
		String jsonKnowledgeInfo = HttpUtils.httpGet(url.toString(), null);
		
		if (!TextUtils.isEmpty(jsonKnowledgeInfo)) {
			try {

				JSONObject jsonCourseInfoObj = new JSONObject(jsonKnowledgeInfo);
				result = gearArea.getBeanListFromJson(jsonCourseInfoObj);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the raw reply text unparsed, so callers must handle null or empty text themselves.
	 */
	public static String getAttachmentSetting(Context context, String clazzid, String courseid, String knowledgeid, String cardid) {
		StringBuilder url = new StringBuilder("http://mooc.example");
		url.append("/knowledge").append("/marg?clazzid=%s")
		.append("&courseid=%s")
		.append("&knowledgeid=%s")
		.append("&cardid=%s")
		.append("&userid=%s");
		
		// Arguments must follow the placeholder order: clazzid, courseid, knowledgeid, cardid,
		// then the current user id.
		String urlFinal = String.format(url.toString(), clazzid, courseid, knowledgeid, cardid, MoocConfig.getUserid(context));
		
		return HttpUtils.httpGet(urlFinal, null);
	}
	
	/**
	 * Returns null without sending anything when MoocConfig has no user id. Otherwise it returns
	 * the raw reply.
	 */
	public static String submitStudy(Context context, String clazzid, String courseid, String knowledgeid) {
		String result = null;
		
		String userid = MoocConfig.getUserid(context);
		if (!TextUtils.isEmpty(userid)) {
			StringBuilder url = new StringBuilder("http://mooc.example");
			url.append("/job").append("/submitstudy?node=%s")
			.append("&userid=%s")
			.append("&clazzid=%s")
			.append("&courseid=%s");
			String urlFinal = String.format(url.toString(), knowledgeid, userid, clazzid, courseid);
			
			result = HttpUtils.httpGet(urlFinal, null);
		}
		
		return result;
	}
	
	/**
	 * Fetches only the first 30 notices (start=0, size=30) for the current school and user. An
	 * unparsable reply leaves data null.
	 */
	public static ArrayList<Notice> getAllNotification(Context context) {
		ArrayList<Notice> data = null;
		
		StringBuilder url =  new StringBuilder();
		url.append("http://course.example/noticeApi/newlist?")
				.append("schoolid=%s&start=0&size=30&moocUserId=%s");
		String urlFinal = String.format(url.toString(), MoocConfig.getSchool(context).id, MoocConfig.getUserid(context));
		String jsonResult = HttpUtils.httpGet(urlFinal, null);
		
		Gear<Notice> gearNotification = new Gear<Notice>(Notice.class);
		try {
			JSONObject jsonResultJSONObject = new JSONObject(jsonResult);
			data = gearNotification.getBeanListFromJson(jsonResultJSONObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	/**
	 * Sends the request and ignores the reply, so failures go unnoticed.
	 */
	public static void addCourseClickTimes(Context context, String courseid) {
		StringBuilder url = new StringBuilder();
		url.append("http://course.example/schoolCourseInfo/courseAccessM?")
				.append("courseId=%s")
				.append("&userId=%s")
				.append("&schoolid=%s");
		String urlFinal = String.format(url.toString(), courseid, MoocConfig.getUserid(context), MoocConfig.getSchool(context).id);
		HttpUtils.httpGet(urlFinal, null);
	}
	
	/**
	 * Uses the same query shape as addCourseClickTimes against a different path, and also discards
	 * the reply.
	 */
	public static void keepCourseOnlineTime(Context context, String courseid) {
		StringBuilder url = new StringBuilder();
		url.append("http://course.example/schoolCourseInfo/updateonlinetime?")
				.append("courseId=%s")
				.append("&userId=%s")
				.append("&schoolid=%s");
		String urlFinal = String.format(url.toString(), courseid, MoocConfig.getUserid(context), MoocConfig.getSchool(context).id);
		HttpUtils.httpGet(urlFinal, null);
	}

	/**
	 * Pages through the user's notes for a course, with knowledgeid sent empty. For example,
	 * start=20 and size=10 request the next ten after the first twenty. Returns null on failure.
	 */
	public static ArrayList<Note> courseNotes(Context context, String courseid, int start, int size) {
		ArrayList<Note> result = null;
		
		Gear<Note> gearNote = new Gear<Note>(Note.class);
		StringBuilder url = new StringBuilder(String.format(
				"http://mooc.example/gas/note?userid=%s&knowledgeid=%s&courseid=%s&start=%d&size=%d&fields="
				, MoocConfig.getUserid(context), "", courseid, start, size));
		url.append(gearNote.getBaseUrlParms()); 
		
		String jsonNotes = HttpUtils.httpGet(url.toString(), null);
		
		try {

			JSONObject jsonObject = new JSONObject(jsonNotes);
			result = gearNote.getBeanListFromJson(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Uses the same endpoint as courseNotes but with start and size both 0, and parses the reply
	 * as a single Note through getBeanFromJson.
	 */
	public static Note knowledgeNote(Context context, String knowledgeid, String courseid) {
		Note result = null;
		
		Gear<Note> gearNote = new Gear<Note>(Note.class);
		StringBuilder url = new StringBuilder(String.format(
				"http://mooc.example/gas/note?userid=%s&knowledgeid=%s&courseid=%s&start=%d&size=%d&fields="
				, MoocConfig.getUserid(context), knowledgeid, courseid, 0, 0));
		url.append(gearNote.getBaseUrlParms()); 
		
		String jsonNotes = HttpUtils.httpGet(url.toString(), null);
		
		try {

			JSONObject jsonObject = new JSONObject(jsonNotes);
			result = gearNote.getBeanFromJson(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Field names here (node_id, clazzid, userid) are lower case, unlike the camel-case names in
	 * the discussion posts. Returns the raw reply text.
	 */
	public static String saveKnowledgeNote(Context context, String knodledgeid, String clazzid, String content, String courseid) {
		Bundle param = new Bundle();
		param.putString("node_id", knodledgeid);
		param.putString("clazzid", clazzid);
		param.putString("userid", MoocConfig.getUserid(context));
		param.putString("content", content);
		param.putString("courseid", courseid);
		
		return HttpUtils.httpPost("http://mooc.example/mobilenote/saveClazzNote", param);
	}

	/**
	 * Requests a fixed field list instead of Gear's base fields, limited to size results of the
	 * type=recom list.
	 */
	public static ArrayList<Course> getOpenCourse(int size) {
		ArrayList<Course> result = null;

		Gear<Course> gearCourse = new Gear<Course>(Course.class);
		StringBuilder url = new StringBuilder("http://mooc.example/gas/course?");
		url.append("type=recom");
		url.append("&fields=id,name,provideschool,imageurl,teamteacher.fields(id,personname)"); 
		url.append("&limit=").append(size); 
		
		String jsonCourseInfo = HttpUtils.httpGet(url.toString(), null);
		
		try {

			JSONObject jsonCourseInfoObj = new JSONObject(jsonCourseInfo);
			result = gearCourse.getBeanListFromJson(jsonCourseInfoObj);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	/**
	 * Lists every course of the current school with Gear's base fields.
	 */
	public static ArrayList<Course> getSchoolCourse(Context context) {
		ArrayList<Course> result = null;

		Gear<Course> gearCourse = new Gear<Course>(Course.class);
		StringBuilder url = new StringBuilder("http://mooc.example/gas/course?");
		url.append("schoolid=").append(MoocConfig.getSchool(context).id);
		url.append("&fields=").append(gearCourse.getBaseUrlParms()); 
		
		String jsonCourseInfo = HttpUtils.httpGet(url.toString(), null);
		
		try {

			JSONObject jsonSchoolCourseObj = new JSONObject(jsonCourseInfo);
			result = gearCourse.getBeanListFromJson(jsonSchoolCourseObj);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Each entry of data wraps its course under a course key, so the list is unwrapped by hand.
	 * Entries that getBeanFromJson returns as null are skipped. A reply without a data array ends
	 * in the catch and returns null.
	 */
	public static ArrayList<Course> getOptionalCourse(Context context) {
		Gear<Course> gearCourse = new Gear<Course>(Course.class);
		// Gear's field list is nested inside course.fields(...) to match that wrapping.
		StringBuilder url = new StringBuilder(String.format(
				"http://mooc.example/gas/optionalcourse?schoolid=%s&fields=course.fields(%s)"
				, MoocConfig.getSchool(context).id, gearCourse.getBaseUrlParms()));

		String jsonCourseInfo = HttpUtils.httpGet(url.toString(), null);
		
		try {

			JSONObject jsonCourseInfoObj = new JSONObject(jsonCourseInfo);
			ArrayList<Course> coures = new ArrayList<Course>();
			
			JSONArray dataArray = jsonCourseInfoObj.optJSONArray("data");
			JSONObject dataJjsonObject = null;
			JSONObject courseJsonObject = null;
			Course c = null;
			for (int i = 0; i < dataArray.length(); i++) {
				dataJjsonObject = dataArray.optJSONObject(i);
				courseJsonObject = dataJjsonObject.optJSONObject("course");
				c = gearCourse.getBeanFromJson(courseJsonObject);
				
				if (c != null) {
					coures.add(c);
				}
			}
			
			return coures;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Lists the students of a teaching class with the current user removed.
	 */
	public static ArrayList<Classmate> getClassmate(Context context, String courseid, String classid) {
		String jsonClassmates = HttpUtils.httpGet(String.format(
				"http://course.example/teachingClassApi/students?courseId=%s&classId=%s&schoolId=%s&start=0&size=-1", 
				courseid, classid, MoocConfig.getSchool(context).id), null);
		
		Gear<Classmate> gearClassmate = new Gear<Classmate>(Classmate.class);
		try {

			JSONObject jsonClassmatesJSONObj = new JSONObject(jsonClassmates);
			ArrayList<Classmate> result = gearClassmate.getBeanListFromJson(jsonClassmatesJSONObj);

			if (result != null) {
				String curUserId = MoocConfig.getUserid(context);
				// Removes only the first match found from the end and then stops. For user "5",
				// the list [1, 5, 9] becomes [1, 9].
				for (int i = result.size()-1; i >= 0; i--) {
					final Classmate classmate = result.get(i);
					if (curUserId.equals(classmate.cxid)) {
						result.remove(i);
						break;
					}
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Always returns a non-null ApiResult. On a parse failure it keeps whatever its constructor
	 * set.
	 */
	public static ApiResult addStuToCourse(Context context, String courseid, String classid) {
		ApiResult result = new ApiResult();
		
		String jsonClazzApply = HttpUtils.httpGet(String.format(
				"http://mooc.example/clazz/studentapply?courseid=%s&clazzid=%s&studentids=%s", 
				courseid, classid, MoocConfig.getUserid(context)), null);

		try {
			JSONObject jsonClassApplyJSONObj = new JSONObject(jsonClazzApply);
			result.status = jsonClassApplyJSONObj.optBoolean("status", false);
			result.msg = jsonClassApplyJSONObj.optString("msg");
			
			// On success the class cache is refetched before Global.updateClazz is raised, so code
			// that sees the flag finds the new list.
			if (result.status) {
				myClazz(context, MoocConfig.getUserid(context));
				Global.updateClazz = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
