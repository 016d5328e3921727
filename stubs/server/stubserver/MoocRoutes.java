/*
 * Stand-in for the MOOC server's endpoints (the URLs of com.elnoren.fanya.common.http.Api) (part of the stand-in server), from stubs/data.
 * Users, courses with their chapters and cards, classes with their students, discussions and
 * notices come from stubs/data/mooc; what is posted (notes, discussions, replies, praise, study
 * marks, class applications) is kept in memory and answered back. Lists are {"data":[...]}, a
 * relation is {"data":[...]} under its name; an unknown user is answered 404.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.each;
import static stubserver.StubServer.find;

class MoocRoutes {
	static JSONArray users, courses, clazzes, discussions, notices;
	static final List<JSONObject> notes = new ArrayList<JSONObject>();
	/** Study marks: "userid/clazzid/node" to the times the node was studied. */
	static final Map<String, Integer> studies = new HashMap<String, Integer>();
	static int nextId = 100000;

	interface Handler {
		Object handle(StubServer.Request request) throws Exception;
	}

	/** Registers a path whose handler answers a JSON object or array, a String as it is, or null for 404. */
	static void on(String path, final Handler handler) {
		StubServer.route(path, new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				synchronized (MoocRoutes.class) {
					try {
						load();
						Object answer = handler.handle(request);
						if (answer == null) {
							StubServer.Response response = StubServer.Response.json("{\"error\":\"not found\"}");
							response.status = 404;
							return response;
						}
						return StubServer.Response.json(answer.toString());
					} catch (IOException e) {
						throw e;
					} catch (Exception e) {
						throw new IOException(e);
					}
				}
			}
		});
	}

	static void load() throws IOException, JSONException {
		if (users != null)
			return;
		users = new JSONArray(StubServer.readData("mooc/users.json"));
		courses = new JSONArray(StubServer.readData("mooc/courses.json"));
		clazzes = new JSONArray(StubServer.readData("mooc/clazz.json"));
		discussions = new JSONArray(StubServer.readData("mooc/discuss.json"));
		notices = new JSONArray(StubServer.readData("mooc/notices.json"));
	}

	static void register() {
		on("/api/login", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				for (JSONObject u : each(users)) {
					if (u.getString("name").equals(r.param("name")) && u.getString("pwd").equals(r.param("pwd"))
							&& u.getString("schoolid").equals(r.param("schoolid")))
						return pick(u, "cxid", "email", "uid", "uname", "realname", "roleid", "schoolid");
				}
				return new JSONObject().put("status", false).put("msg", "用户名或密码错误");
			}
		});
		on("/gas/clazz", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				if (r.param("id") != null) {
					// The lock status of the class's chapters.
					JSONObject clazz = find(clazzes, "id", r.param("id"));
					if (clazz == null)
						return null;
					JSONArray status = new JSONArray();
					for (JSONObject k : each(find(courses, "id", clazz.getString("courseid")).getJSONArray("knowledge")))
						status.put(new JSONObject().put("id", k.getString("id")).put("status", k.optString("status", "open")));
					JSONObject course = new JSONObject().put("id", clazz.getString("courseid")).put("knowledge", data(status));
					return data(new JSONArray().put(new JSONObject().put("id", clazz.getString("id")).put("course", data(one(course)))));
				}
				if (find(users, "uid", r.param("userid")) == null)
					return null;
				JSONArray result = new JSONArray();
				for (JSONObject clazz : classesOf(r.param("userid")))
					result.put(new JSONObject().put("id", clazz.getString("id"))
							.put("course", data(one(summary(find(courses, "id", clazz.getString("courseid")))))));
				return data(result);
			}
		});
		on("/gas/course", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONArray result = new JSONArray();
				if (r.param("id") != null) {
					JSONObject course = find(courses, "id", r.param("id"));
					if (course != null) {
						JSONArray classes = new JSONArray();
						for (JSONObject clazz : each(clazzes))
							if (clazz.getString("courseid").equals(course.getString("id")))
								classes.put(new JSONObject().put("id", clazz.getString("id")));
						JSONArray chapters = new JSONArray();
						for (JSONObject k : each(course.getJSONArray("knowledge")))
							chapters.put(pick(k, "id", "name", "label", "layer", "status"));
						result.put(summary(course).put("clazz", data(classes)).put("knowledge", data(chapters)));
					}
					return data(result);
				}
				int limit = r.intParam("limit", Integer.MAX_VALUE);
				for (JSONObject course : each(courses))
					if (course.optBoolean("recom") && result.length() < limit)
						result.put(summary(course));
				return data(result);
			}
		});
		on("/gas/optionalcourse", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONArray result = new JSONArray();
				for (JSONObject course : each(courses))
					if (course.optBoolean("optional") && course.getString("schoolid").equals(r.param("schoolid")))
						result.put(new JSONObject().put("course", data(one(summary(course)))));
				return data(result);
			}
		});
		on("/gas/knowledge", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONArray result = new JSONArray();
				for (JSONObject course : each(courses))
					for (JSONObject k : each(course.getJSONArray("knowledge")))
						if (k.getString("id").equals(r.param("id"))) {
							JSONArray cards = new JSONArray();
							int order = 1;
							for (JSONObject card : each(k.optJSONArray("cards")))
								cards.put(pick(card, "id", "title", "content").put("knowledgeid", k.getString("id")).put("cardorder", order++));
							result.put(pick(k, "id", "name", "label", "layer", "status").put("card", data(cards)));
						}
				return data(result);
			}
		});
		on("/gas/discuss", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONArray result = new JSONArray();
				int limit = r.intParam("limit", Integer.MAX_VALUE);
				// Newest first.
				for (int i = discussions.length() - 1; i >= 0 && result.length() < limit; i--) {
					JSONObject d = discussions.getJSONObject(i);
					if (d.getString("clazzid").equals(r.param("clazzid")) && d.getString("courseid").equals(r.param("courseid")))
						result.put(discussOut(d));
				}
				return data(result);
			}
		});
		on("/gas/reply", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONObject d = find(discussions, "id", r.param("discussid"));
				return d == null ? null : data(d.getJSONArray("replies"));
			}
		});
		on("/bbsapi/addBBSPraise", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONObject d = find(discussions, "id", r.param("discussid"));
				if (d == null || find(users, "uid", r.param("userid")) == null)
					return null;
				for (int i = 0; i < d.getJSONArray("praise").length(); i++)
					if (d.getJSONArray("praise").getString(i).equals(r.param("userid")))
						return new JSONObject().put("status", false).put("msg", "已经赞过了");
				d.getJSONArray("praise").put(r.param("userid"));
				return new JSONObject().put("status", true).put("msg", "点赞成功");
			}
		});
		on("/bbsapi/addDiscuss", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONObject user = find(users, "uid", r.param("userId"));
				if (user == null || find(clazzes, "id", r.param("clazzId")) == null)
					return new JSONObject().put("status", false);
				discussions.put(new JSONObject().put("id", String.valueOf(nextId++)).put("clazzid", r.param("clazzId"))
						.put("courseid", r.param("moocId")).put("knowledgeid", r.params.containsKey("chapterIds") ? r.param("chapterIds") : "0")
						.put("chaoxingid", user.getString("cxid")).put("creatorname", user.getString("realname"))
						.put("createtime", System.currentTimeMillis()).put("title", r.param("title")).put("content", r.param("content"))
						.put("ask", "1".equals(r.param("ask"))).put("praise", new JSONArray()).put("replies", new JSONArray()));
				return new JSONObject().put("status", true);
			}
		});
		on("/bbsapi/addClassDiscussReply", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONObject user = find(users, "uid", r.param("userId"));
				JSONObject d = find(discussions, "id", r.param("discussId"));
				if (user == null || d == null)
					return new JSONObject().put("status", false);
				d.getJSONArray("replies").put(new JSONObject().put("id", String.valueOf(nextId++))
						.put("chaoxingid", user.getString("cxid")).put("creatorname", user.getString("realname"))
						.put("createtime", System.currentTimeMillis()).put("content", r.param("content")));
				return new JSONObject().put("status", true);
			}
		});
		on("/gas/note", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				if (find(users, "uid", r.param("userid")) == null)
					return null;
				String node = r.param("knowledgeid");
				JSONArray result = new JSONArray();
				int start = r.intParam("start", 0), size = r.intParam("size", 0), n = 0;
				for (int i = notes.size() - 1; i >= 0; i--) {
					JSONObject note = notes.get(i);
					if (note.getString("userid").equals(r.param("userid")) && note.getString("courseid").equals(r.param("courseid"))
							&& (node == null || node.isEmpty() || node.equals(note.getString("nodeid")))
							&& n++ >= start && (size <= 0 || result.length() < size))
						result.put(note);
				}
				return data(result);
			}
		});
		on("/mobilenote/saveClazzNote", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				if (find(users, "uid", r.param("userid")) == null)
					return "fail";
				for (int i = 0; i < notes.size(); i++) {
					JSONObject note = notes.get(i);
					if (note.getString("userid").equals(r.param("userid")) && note.getString("courseid").equals(r.param("courseid"))
							&& note.getString("nodeid").equals(r.param("node_id")))
						notes.remove(i);
				}
				notes.add(new JSONObject().put("userid", r.param("userid")).put("nodeid", r.param("node_id"))
						.put("clazzid", r.param("clazzid")).put("courseid", r.param("courseid"))
						.put("content", r.param("content")).put("lastmodifytime", System.currentTimeMillis()));
				return "success";
			}
		});
		on("/job/submitstudy", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				String key = r.param("userid") + "/" + r.param("clazzid") + "/" + r.param("node");
				studies.put(key, studies.containsKey(key) ? studies.get(key) + 1 : 1);
				return new JSONObject().put("status", true);
			}
		});
		on("/job/myjobsnodesmap", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONObject course = find(courses, "id", r.param("courseid"));
				if (course == null)
					return null;
				JSONObject result = new JSONObject();
				for (String node : r.param("nodes").split(",")) {
					JSONObject k = find(course.getJSONArray("knowledge"), "id", node);
					Integer clicks = studies.get(r.param("userid") + "/" + r.param("clazzid") + "/" + node);
					result.put(node, new JSONObject().put("clickcount", clicks == null ? 0 : clicks)
							.put("unfinishcount", clicks != null || k == null ? 0 : k.optInt("jobs")));
				}
				return result;
			}
		});
		on("/clazz/studentapply", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONObject clazz = find(clazzes, "id", r.param("clazzid"));
				if (clazz == null || !clazz.getString("courseid").equals(r.param("courseid")))
					return new JSONObject().put("status", false).put("msg", "班级不存在");
				if (find(users, "uid", r.param("studentids")) == null)
					return null;
				if (!classesOf(r.param("studentids")).contains(clazz))
					clazz.getJSONArray("students").put(r.param("studentids"));
				return new JSONObject().put("status", true).put("msg", "选课成功");
			}
		});
		on("/teachingClassApi/students", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				JSONObject clazz = find(clazzes, "id", r.param("classId"));
				if (clazz == null || !clazz.getString("courseid").equals(r.param("courseId")))
					return null;
				JSONArray result = new JSONArray();
				for (int i = 0; i < clazz.getJSONArray("students").length(); i++) {
					JSONObject user = find(users, "uid", clazz.getJSONArray("students").getString(i));
					result.put(new JSONObject().put("id", user.getString("uid")).put("cxid", user.getString("cxid"))
							.put("realName", user.getString("realname")));
				}
				return data(result);
			}
		});
		on("/noticeApi/newlist", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				if (find(users, "uid", r.param("moocUserId")) == null)
					return null;
				List<String> courseIds = new ArrayList<String>();
				for (JSONObject clazz : classesOf(r.param("moocUserId")))
					courseIds.add(clazz.getString("courseid"));
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject notice : each(notices))
					if (courseIds.contains(notice.getString("courseId")))
						mine.add(notice);
				java.util.Collections.sort(mine, new java.util.Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong("insertime"), a.optLong("insertime"));
					}
				});
				JSONArray result = new JSONArray();
				int start = r.intParam("start", 0), size = r.intParam("size", 30);
				for (int i = start; i < mine.size() && result.length() < size; i++)
					result.put(mine.get(i));
				return data(result);
			}
		});
		on("/schoolCourseInfo/courseAccessM", new Handler() {
			public Object handle(StubServer.Request r) throws Exception {
				return new JSONObject().put("status", find(courses, "id", r.param("courseId")) != null);
			}
		});
	}

	static JSONObject discussOut(JSONObject d) throws JSONException {
		JSONArray praise = new JSONArray();
		for (int i = 0; i < d.getJSONArray("praise").length(); i++)
			praise.put(new JSONObject().put("cxid", d.getJSONArray("praise").getString(i)));
		return pick(d, "id", "chaoxingid", "creatorname", "createtime", "title", "content")
				.put("praisecount", praise.length()).put("replycount", d.getJSONArray("replies").length())
				.put("praisePersonList", data(praise));
	}

	static List<JSONObject> classesOf(String userid) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject clazz : each(clazzes)) {
			JSONArray students = clazz.getJSONArray("students");
			for (int i = 0; i < students.length(); i++)
				if (students.getString(i).equals(userid))
					result.add(clazz);
		}
		return result;
	}

	static JSONObject summary(JSONObject course) throws JSONException {
		return pick(course, "id", "name", "imageurl", "creator", "provideschool");
	}

	static JSONObject pick(JSONObject from, String... names) throws JSONException {
		JSONObject to = new JSONObject();
		for (String name : names)
			if (from.has(name))
				to.put(name, from.get(name));
		return to;
	}

	static JSONArray one(JSONObject o) {
		return new JSONArray().put(o);
	}

	static JSONObject data(JSONArray array) {
		try {
			return new JSONObject().put("data", array);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
