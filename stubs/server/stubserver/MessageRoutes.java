/*
 * Stand-in for the message center's server mc.messages.example (part of the stand-in server),
 * from stubs/data/messages: the categories of an area and school, a category's messages page by
 * page (newest first) with the receiver's unread marks, a message's content, the read receipts
 * it records, and the OPDS book of an e-book message. A category that needs login answers only
 * a user (uid), with the messages sent to all or to that user; a withdrawn message (invaild 1)
 * gives no content. Also the portal's look-ups that messages, share links and push lead to: an
 * RSS item's page, a share link's parameters, and the push clients it registers and cancels.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.each;
import static stubserver.StubServer.find;
import static stubserver.StubServer.json;

class MessageRoutes {
	/** "receiver msgId" of each message read; the receiver is the uid, or the client id of a guest. */
	private static final Set<String> read = new HashSet<String>();
	/** "channelId userId" of each push client registered. */
	private static final Set<String> pushClients = new HashSet<String>();

	static void register() {
		StubServer.route("/apis/message/cataList.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				return json(categories(r.intParam("areaid", -1), r.intParam("unitid", -1)));
			}
		});
		StubServer.route("/apis/message/messageList.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				return json(messages(r.intParam("cataid", -1), receiver(r.param("uid"), r.param("clientid")),
						r.intParam("cpage", 1), r.intParam("pageSize", 20)));
			}
		});
		StubServer.route("/apis/message/messageDetail.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				return json(detail(r.intParam("id", -1), r.param("uid")));
			}
		});
		StubServer.route("/apis/message/readReceipts.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) {
				String receiver = receiver(r.param("receiver"), r.param("clientid"));
				synchronized (read) {
					for (String id : String.valueOf(r.param("msgids")).split(","))
						read.add(receiver + " " + id.trim());
				}
				return StubServer.Response.json("{\"result\":1}");
			}
		});
		StubServer.route("/apis/bookrack/epubBookDetail.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				return json(found(find(links("opds"), "dxid", r.param("dxid"))));
			}
		});
		StubServer.route("/apis/rss/rssDetail.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				JSONObject item = find(links("rss"), "id", r.param("id"));
				boolean same = item != null && item.optInt("type") == r.intParam("type", -1)
						&& item.optString("chnlUuid").equals(r.param("chnlUuid"));
				return json(found(same ? item : null));
			}
		});
		StubServer.route("/apis/other/getUrlParas.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				try {
					String paras = new JSONObject(StubServer.readData("messages/links.json")).getJSONObject("shares")
							.optString(String.valueOf(r.param("id")), null);
					return json(found(paras == null ? null : new JSONObject().put("paras", paras)));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
		StubServer.route("/apis/push/addClient.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) {
				synchronized (pushClients) {
					pushClients.add(r.param("channelId") + " " + r.param("userId"));
				}
				return StubServer.Response.json("{\"result\":1}");
			}
		});
		StubServer.route("/apis/push/cancelClient.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request r) {
				boolean removed;
				synchronized (pushClients) {
					removed = pushClients.remove(r.param("channelId") + " " + r.param("userId"));
				}
				return StubServer.Response.json("{\"result\":" + (removed ? 1 : 0) + "}");
			}
		});
	}

	static String receiver(String uid, String clientId) {
		return uid == null || uid.isEmpty() ? "client:" + clientId : uid;
	}

	/** The categories without an area or school list, and those that name the area or the school. */
	static JSONObject categories(int areaId, int schoolId) throws IOException {
		try {
			JSONArray results = new JSONArray();
			for (JSONObject c : each(new JSONArray(StubServer.readData("messages/categories.json")))) {
				if (names(c.optJSONArray("areas"), areaId) && names(c.optJSONArray("schools"), schoolId))
					results.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
							.put("needLogin", c.getInt("needLogin")));
			}
			return new JSONObject().put("result", 1).put("msg", new JSONObject().put("results", results));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** One page (from 1) of the category's messages for the receiver, newest first, with their number. */
	static JSONObject messages(int cataId, String receiver, int page, int size) throws IOException {
		try {
			JSONObject category = find(new JSONArray(StubServer.readData("messages/categories.json")), "id",
					String.valueOf(cataId));
			if (category == null)
				return refusal("没有该栏目");
			boolean needLogin = category.getInt("needLogin") == 1;
			if (needLogin && receiver.startsWith("client:"))
				return refusal("请先登录");
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject m : each(new JSONArray(StubServer.readData("messages/messages.json"))))
				if (m.getInt("cataid") == cataId && (!m.has("receiver") || m.getString("receiver").equals(receiver)))
					all.add(m);
			Collections.sort(all, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(b.optLong("sendtime"), a.optLong("sendtime"));
				}
			});
			JSONArray results = new JSONArray();
			for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
				JSONObject m = new JSONObject(all.get(i).toString());
				m.remove("receiver");
				m.put("body", m.getJSONObject("body").toString());
				m.put("invaild", m.optInt("invaild"));
				synchronized (read) {
					m.put("unread", read.contains(receiver + " " + m.getInt("id")) ? 0 : 1);
				}
				results.put(m);
			}
			return new JSONObject().put("result", 1)
					.put("msg", new JSONObject().put("totalCount", all.size()).put("results", results));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The content of a message, unless it was withdrawn or is addressed to another user. */
	static JSONObject detail(int id, String uid) throws IOException {
		try {
			JSONObject m = find(new JSONArray(StubServer.readData("messages/messages.json")), "id", String.valueOf(id));
			if (m == null || m.has("receiver") && !m.getString("receiver").equals(uid))
				return refusal("没有该消息");
			if (m.optInt("invaild") == 1)
				return refusal("该消息已撤回");
			return new JSONObject().put("result", 1)
					.put("msg", new JSONObject().put("id", id).put("body", m.getJSONObject("body").toString()));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static JSONArray links(String name) throws IOException {
		try {
			return new JSONObject(StubServer.readData("messages/links.json")).getJSONArray(name);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static boolean names(JSONArray ids, int id) throws JSONException {
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (ids.getInt(i) == id)
				return true;
		return ids == null;
	}

	static JSONObject found(JSONObject msg) throws IOException {
		try {
			return msg == null ? refusal("没有找到") : new JSONObject().put("result", 1).put("msg", msg);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static JSONObject refusal(String errorMsg) throws IOException {
		try {
			return new JSONObject().put("result", 0).put("errorMsg", errorMsg);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
