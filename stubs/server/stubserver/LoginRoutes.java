/*
 * Stand-in for the portal's account endpoints (part of the stand-in server): login, profile
 * completion with an SMS check code, and the bound web applications, from stubs/data/login.
 * Each area's account URLs sit under /area<id> (WebInterfaces.resetInterfaces), the areas being
 * those of stubs/data/portal/schools.json. The SMS gateway is a stand-in too: it sends nothing,
 * and the code it "sends" is the one in messages.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class LoginRoutes {
	/** The accounts, read once; a completed profile is kept here. */
	private static JSONArray users;
	/** The account that logged in last and must complete its profile. */
	private static JSONObject pending;
	/** Phone number to the check code sent to it. */
	private static final Map<String, String> sentCodes = new HashMap<String, String>();

	static void register() throws IOException {
		try {
			JSONArray areas = new JSONObject(StubServer.readData("portal/schools.json")).getJSONArray("areas");
			for (int i = 0; i < areas.length(); i++)
				register("/area" + areas.getJSONObject(i).getInt("id"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		StubServer.route("/api/app/boundApps.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				return StubServer.Response.json(boundApps(request.intParam("schoolId", -1)).toString());
			}
		});
	}

	private static void register(String base) {
		StubServer.route(base + "/apis/user/login.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				return StubServer.Response.json(login(request.intParam("areaId", -1), request.intParam("schoolId", -1),
						request.param("username"), request.param("password")).toString());
			}
		});
		StubServer.route(base + "/apis/user/sendCheckCode.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				synchronized (LoginRoutes.class) {
					sentCodes.put(request.param("phone"), messages().optString("checkCode"));
				}
				return StubServer.Response.json("{\"result\":1}");
			}
		});
		StubServer.route(base + "/apis/user/completeInfo.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				return StubServer.Response.json(complete(request.param("checkCode"), request.param("phone"),
						request.param("email")).toString());
			}
		});
	}

	/**
	 * Result 1 with the account (and its MOOC identity under msg.other.mooc), 2 when the account
	 * has no phone or e-mail yet, else 0 with the refusal in errorCode.
	 */
	static synchronized JSONObject login(int areaId, int schoolId, String username, String password) throws IOException {
		try {
			JSONObject result = new JSONObject();
			JSONObject user = find(areaId, schoolId, username);
			if (user == null || !user.getString("password").equals(password)) {
				result.put("result", 0);
				result.put("errorCode", messages().getString("wrongPassword"));
				return result;
			}
			boolean complete = user.getString("phone").length() > 0 && user.getString("email").length() > 0;
			pending = complete ? null : user;
			JSONObject msg = new JSONObject();
			for (String key : new String[] {"accountId", "uid", "name", "department", "phone", "email"})
				msg.put(key, user.get(key));
			msg.put("headpic", "");
			msg.put("minheadpic", "");
			if (user.has("mooc"))
				msg.put("other", new JSONObject().put("mooc", user.getJSONObject("mooc")));
			result.put("result", complete ? 1 : 2);
			result.put("msg", msg);
			return result;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Saves the phone and e-mail of the pending account when the code sent to the phone matches. */
	static synchronized JSONObject complete(String checkCode, String phone, String email) throws IOException {
		try {
			JSONObject result = new JSONObject();
			if (pending == null || checkCode == null || !checkCode.equals(sentCodes.get(phone))) {
				result.put("result", 0);
				result.put("errorCode", messages().getString("wrongCheckCode"));
				return result;
			}
			pending.put("phone", phone);
			pending.put("email", email);
			pending = null;
			sentCodes.remove(phone);
			result.put("result", 1);
			return result;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The web applications open to the school: those without a "schools" list, and those that name it. */
	static JSONObject boundApps(int schoolId) throws IOException {
		try {
			JSONArray all = new JSONArray(StubServer.readData("login/apps.json"));
			JSONArray apps = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject app = all.getJSONObject(i);
				JSONArray schools = app.optJSONArray("schools");
				boolean listed = schools == null;
				for (int j = 0; !listed && j < schools.length(); j++)
					listed = schools.getInt(j) == schoolId;
				if (listed)
					apps.put(app);
			}
			JSONObject msg = new JSONObject();
			msg.put("apps", apps);
			msg.put("accounts", new JSONArray());
			return new JSONObject().put("result", 1).put("msg", msg);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject find(int areaId, int schoolId, String username) throws IOException, JSONException {
		if (users == null)
			users = new JSONArray(StubServer.readData("login/users.json"));
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getInt("areaId") == areaId && user.getInt("schoolId") == schoolId
					&& user.getString("username").equals(username))
				return user;
		}
		return null;
	}

	private static JSONObject messages() throws IOException {
		try {
			return new JSONObject(StubServer.readData("login/messages.json"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
