/*
 * Stand-in for the portal's endpoints (part of the stand-in server): the area and school list,
 * the home screen's channel catalogue, the first launch time and the update file, from
 * stubs/data/portal.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class PortalRoutes {
	static final int PAGE_SIZE = 10;
	static long firstLaunchTime;

	static void register() {
		StubServer.route("/apis/unit/schools4Area.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				return StubServer.Response.json(StubServer.readData("portal/schools.json"));
			}
		});
		StubServer.route("/api/app/resouceCatas.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				return StubServer.Response.json(channels(request.intParam("schoolId", -1), request.intParam("page", 1)).toString());
			}
		});
		StubServer.route("/apis/update/iLibrary_ningbo_update_v2.xml", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				StubServer.Response response = StubServer.Response.json(StubServer.readData("portal/update.xml"));
				response.contentType = "text/xml; charset=utf-8";
				return response;
			}
		});
		StubServer.route("/apis/common/common.jspx", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) {
				synchronized (PortalRoutes.class) {
					if (firstLaunchTime == 0)
						firstLaunchTime = System.currentTimeMillis();
				}
				return StubServer.Response.json("{\"result\":1,\"msg\":{\"time\":" + firstLaunchTime + "}}");
			}
		});
	}

	/**
	 * One page of the channels open to the school: those without a "schools" list, and those
	 * that name it.
	 */
	static JSONObject channels(int schoolId, int page) throws IOException {
		try {
			JSONArray all = new JSONArray(StubServer.readData("portal/channels.json"));
			JSONArray open = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject channel = all.getJSONObject(i);
				JSONArray schools = channel.optJSONArray("schools");
				boolean listed = schools == null;
				for (int j = 0; !listed && j < schools.length(); j++)
					listed = schools.getInt(j) == schoolId;
				if (listed)
					open.put(channel);
			}
			int allPage = Math.max(1, (open.length() + PAGE_SIZE - 1) / PAGE_SIZE);
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < open.length() && i < page * PAGE_SIZE; i++)
				list.put(open.get(i));
			JSONObject msg = new JSONObject();
			msg.put("allPage", allPage);
			msg.put("list", list);
			JSONObject result = new JSONObject();
			result.put("result", 1);
			result.put("msg", msg);
			return result;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
