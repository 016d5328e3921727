/*
 * Stand-in for the servers of the older tab UI (com.zenrolio.ui) (part of the stand-in server),
 * from stubs/data/tabui: the new version's package, the school list with logos, the OPAC account
 * login and profile completion (sessions by cookie), the portal's logo and news, the schools'
 * OPAC pages, the personal page with the searches recorded, the online reading of texts, book
 * chapters and PDFs, and the detail pages of the catalogue's books, articles and newspaper
 * articles. The catalogue's searches and the ISBN lookup are those of ScholarRoutes.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.each;
import static stubserver.StubServer.json;

class TabUiRoutes {
	static final String PHONE = "^1\\d{10}$";
	static final String EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
	static final String ACTIONS = "http://m.mobilelib.example/mobilelibraryactions?action=";
	/** The accounts, read once; a completed profile is kept here. */
	private static JSONArray accounts;
	/** Session cookie to the account logged in. */
	private static final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** The searches recorded, newest last: {classifyId, sw, count}. */
	static final List<JSONObject> searches = new ArrayList<JSONObject>();

	interface Handler {
		StubServer.Response handle(StubServer.Request r) throws IOException, JSONException;
	}

	static void on(String path, final Handler handler) {
		StubServer.route(path, new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				try {
					return handler.handle(request);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
	}

	static void register() {
		on("/api/group/phoneAreaInfo.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				return json(new JSONObject().put("schoolWapArea", schools(r)));
			}
		});
		for (final File logo : new File(StubServer.dataDir(), "tabui/logos").listFiles()) {
			on("/logos/" + logo.getName(), new Handler() {
				public StubServer.Response handle(StubServer.Request r) throws IOException {
					return new StubServer.Response(200, "image/png", Files.readAllBytes(logo.toPath()));
				}
			});
		}
		for (final File apk : new File(StubServer.dataDir(), "tabui/update").listFiles()) {
			on("/apis/update/" + apk.getName(), new Handler() {
				public StubServer.Response handle(StubServer.Request r) throws IOException {
					return new StubServer.Response(200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
				}
			});
		}
		on("/api/phone/opacLogin.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				return login(r);
			}
		});
		on("/api/phone/opacRegist.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				return json(complete(r));
			}
		});
		on("/logout.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				synchronized (TabUiRoutes.class) {
					sessions.remove(session(r));
				}
				return html("退出", "<p>您已退出登录。</p>");
			}
		});
		on("/api/tdbinfo/tdbInfo.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				JSONArray items = new JSONArray();
				for (JSONObject n : each(new JSONArray(StubServer.readData("tabui/news.json"))))
					items.put(new JSONObject().put("title", n.getString("title"))
							.put("href", "http://" + r.host + "/news/show.jspx?id=" + n.getInt("id")));
				return json(new JSONObject().put("logoimg", "http://" + r.host + "/logos/portal.png")
						.put("newslist", new JSONArray().put(new JSONObject().put("newsitems", items))));
			}
		});
		on("/news/show.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				for (JSONObject n : each(new JSONArray(StubServer.readData("tabui/news.json"))))
					if (n.getInt("id") == r.intParam("id", 0))
						return html(n.getString("title"), "<h3>" + n.getString("title") + "</h3><p>" + n.getString("date")
								+ "</p><p>" + n.getString("body") + "</p>");
				return new StubServer.Response(404, "text/plain", "no such news".getBytes(StandardCharsets.UTF_8));
			}
		});
		on("/m/opac.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				return opac(r.intParam("schoolid", 0), r.param("q"), account(r));
			}
		});
		on("/index.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) {
				JSONObject account = account(r);
				String who = account == null ? "未登录" : account.optString("displayname") + "（" + account.optString("username") + "）";
				return html("个人中心", "<p>" + who + "</p><ul><li><a href='" + ACTIONS + "local_book_shelf'>我的书架</a></li>"
						+ "<li><a href='" + ACTIONS + "search_history'>检索历史</a></li>"
						+ "<li><a href='http://" + r.host + "/logout.jspx?backurl=/component/blank.jsp'>退出</a></li></ul>");
			}
		});
		on("/api/hisfav/search/addSearch.jspx", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws JSONException {
				JSONObject search = new JSONObject().put("classifyId", r.intParam("classifyId", 1)).put("sw", ScholarRoutes.word(r, "sw"))
						.put("count", r.intParam("searchNum", 0));
				synchronized (searches) {
					searches.add(search);
				}
				return json(new JSONObject().put("result", 1));
			}
		});
		on("/mobilelibraryactions", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				if (!"search_history".equals(r.param("action")))
					return new StubServer.Response(404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
				return searchHistory();
			}
		});
		on("/views/iphone/booktxt.jsp", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				List<String> pages = new ArrayList<String>();
				JSONArray chapters = texts().optJSONArray(r.param("dxNumber"));
				for (int c = 0; chapters != null && c < chapters.length(); c++)
					for (int p = 0; p < chapters.getJSONArray(c).length(); p++)
						pages.add(chapters.getJSONArray(c).getString(p));
				int page = r.intParam("pages", 1);
				if (page < 1 || page > pages.size())
					return new StubServer.Response(404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
				return json(new JSONObject().put("content", pages.get(page - 1))
						.put("pageurl", "booktxt.jsp?dxNumber=" + r.param("dxNumber") + "&pages="));
			}
		});
		on("/views/specific/mobilejson/searchBookContentbyjson.jsp", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				JSONArray chapters = texts().optJSONArray(r.param("dxid"));
				int chapter = r.intParam("flag", 1);
				int page = r.intParam("nowpage", 1);
				if (chapters == null || chapter < 1 || chapter > chapters.length() || page < 1
						|| page > chapters.getJSONArray(chapter - 1).length())
					return new StubServer.Response(404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
				JSONObject pages = new JSONObject();
				for (int c = 0; c < chapters.length(); c++)
					pages.put(String.valueOf(c + 1), String.valueOf(chapters.getJSONArray(c).length()));
				return json(new JSONObject().put("content", chapters.getJSONArray(chapter - 1).getString(page - 1))
						.put("url", r.path + "?" + r.query).put("totalchapter", chapters.length()).put("chapterpage", pages));
			}
		});
		Handler detail = new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException, JSONException {
				return detail(r);
			}
		};
		for (String page : new String[] {"bookDetail.jsp", "jourDetail.jsp", "npDetail.jsp"})
			on("/views/iphone/" + page, detail);
		for (String page : new String[] {"jourDetail.jsp", "npDetail.jsp"})
			on("/views/specific/iphone/" + page, detail);
		on("/pdf.jsp", new Handler() {
			public StubServer.Response handle(StubServer.Request r) throws IOException {
				String dxid = r.param("dxid");
				File pdf = new File(StubServer.dataDir(), "tabui/pdf/" + dxid + ".pdf");
				if (dxid == null || !pdf.getName().equals(dxid + ".pdf") || !pdf.isFile())
					return new StubServer.Response(200, "text/plain; charset=utf-8", "没有找到该资源".getBytes(StandardCharsets.UTF_8));
				return new StubServer.Response(200, "application/pdf", Files.readAllBytes(pdf.toPath()));
			}
		});
	}

	/** The list's version and, unless only the version is asked for (vs=true), its schools. */
	static JSONObject schools(StubServer.Request r) throws IOException, JSONException {
		JSONObject data = new JSONObject(StubServer.readData("tabui/schools.json"));
		JSONObject area = new JSONObject().put("version", data.getString("version"));
		if ("true".equals(r.param("vs")))
			return area;
		JSONArray schools = new JSONArray();
		for (JSONObject s : each(data.getJSONArray("schools")))
			schools.put(new JSONObject().put("schoolid", s.getInt("schoolid")).put("schoolName", s.getString("schoolName"))
					.put("logoimg", "http://" + r.host + "/logos/" + s.getString("logo")).put("phoneOpacUrl", s.getString("opac")));
		return area.put("schools", schools);
	}

	/**
	 * Result 1 for an account of the school with its password and a complete profile, 2 (with a
	 * regCode) when its phone or e-mail is missing, both opening a session; else 0 with errorCode:
	 * 003 wrong password, 004 account locked, 005 no such account.
	 */
	static synchronized StubServer.Response login(StubServer.Request r) throws IOException, JSONException {
		String username = r.param("username");
		String password = r.param("password");
		JSONObject result = new JSONObject();
		JSONObject account = null;
		for (JSONObject a : accounts())
			if (a.getInt("schoolId") == r.intParam("schoolId", -1) && a.getString("username").equals(username))
				account = a;
		String error = account == null ? "005" : account.optBoolean("locked") ? "004"
				: !account.getString("password").equals(password) ? "003" : null;
		if (error != null)
			return json(result.put("result", 0).put("errorCode", error));
		String session = UUID.randomUUID().toString();
		sessions.put(session, account);
		boolean complete = account.getString("phone").length() > 0 && account.getString("email").length() > 0;
		result.put("result", complete ? 1 : 2);
		if (!complete)
			result.put("regCode", Integer.toHexString(session.hashCode()));
		StubServer.Response response = json(result);
		response.headers.put("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		return response;
	}

	/**
	 * Saves the profile of the session's account: result 1, else 0 with errorCode: 004 no session,
	 * 005 no phone, 006 malformed phone, 007 phone of another account, 008 no e-mail, 009
	 * malformed e-mail.
	 */
	static synchronized JSONObject complete(StubServer.Request r) throws IOException, JSONException {
		JSONObject account = sessions.get(session(r));
		String phone = r.param("userinfo.mobilePhone");
		String email = r.param("userinfo.EMail");
		boolean taken = false;
		for (JSONObject a : accounts())
			taken |= a != account && phone != null && phone.equals(a.getString("phone"));
		String error = account == null ? "004" : phone == null || phone.isEmpty() ? "005" : !phone.matches(PHONE) ? "006"
				: taken ? "007" : email == null || email.isEmpty() ? "008" : !email.matches(EMAIL) ? "009" : null;
		if (error != null)
			return new JSONObject().put("result", 0).put("errorCode", error);
		account.put("phone", phone).put("email", email);
		if (r.param("userinfo.displayname") != null && r.param("userinfo.displayname").length() > 0)
			account.put("displayname", r.param("userinfo.displayname"));
		return new JSONObject().put("result", 1).put("errorCode", "");
	}

	/** The OPAC page of a school: its holdings whose titles hold q, with their e-book links. */
	static StubServer.Response opac(int schoolId, String q, JSONObject account) throws IOException, JSONException {
		StringBuilder body = new StringBuilder("<form action='/m/opac.jspx'><input type='hidden' name='schoolid' value='")
				.append(schoolId).append("'/><input name='q' value='").append(q == null ? "" : ScholarRoutes.escape(q))
				.append("'/><input type='submit' value='检索'/></form><ul>");
		for (JSONObject h : each(new JSONArray(StubServer.readData("tabui/opac.json")))) {
			if (!ScholarRoutes.holds(h.getJSONArray("schools"), schoolId) || (q != null && !h.getString("title").contains(q)))
				continue;
			body.append("<li>").append(h.getString("title")).append(" / ").append(h.getString("author")).append(" ")
					.append(h.getString("callNo"));
			if (h.has("ssid")) {
				String book = ScholarRoutes.BOOK_PATH + h.getString("ssid");
				body.append(" <a href='").append(ACTIONS).append("read&url=").append(book).append("&usestyle=1'>在线阅读</a>")
						.append(" <a href='").append(ACTIONS).append("download&url=").append(book)
						.append("&usestyle=2&coverurl=http://covers.example/bookcovers/").append(h.getString("ssid"))
						.append(".png'>下载</a>");
			} else if (h.optBoolean("journal")) {
				body.append(" <a href='").append(ACTIONS).append("read&readurl=http://qk.library.example/pdf.jsp?dxid=")
						.append(h.getString("dxid")).append("'>全文</a>");
			} else {
				String dxid = h.getString("dxid");
				body.append(" <a href='").append(ACTIONS).append("read_abstract&param=booktxt.jsp?dxNumber=").append(dxid)
						.append("%26pages=1'>试读</a> <a href='").append(ACTIONS).append("read_abstract&url=")
						.append(encode("http://book1.m.mobilelib.example/views/specific/mobilejson/searchBookContentbyjson.jsp?dxid="
								+ dxid + "&flag=1&nowpage=1"))
						.append("'>章节试读</a>");
				if (account != null)
					body.append(" <a href='").append(ACTIONS).append("document_transmit&type=8&dxNumber=").append(dxid)
							.append("&d=").append(ScholarRoutes.checkValue(dxid)).append("&allpages=").append(h.getInt("pages"))
							.append("&email=").append(account.getString("email"))
							.append("'>文献传递</a>");
			}
			body.append("</li>");
		}
		return html("馆藏书目", body.append("</ul>").toString());
	}

	/**
	 * The detail page of a catalogue resource (dxNumber, signed with d): a book's links to read it
	 * online and to download it, a journal article's link to read its pages as pictures
	 * (shownv=false), a newspaper article's text.
	 */
	static StubServer.Response detail(StubServer.Request r) throws IOException, JSONException {
		JSONObject o = ScholarRoutes.signed(r)
				? ScholarRoutes.find(new JSONObject(StubServer.readData("scholar/catalogue.json")), r.param("dxNumber")) : null;
		if (o == null)
			return new StubServer.Response(404, "text/plain", "no such resource".getBytes(StandardCharsets.UTF_8));
		String title = ScholarRoutes.escape(o.getString("title"));
		StringBuilder body = new StringBuilder("<h3>").append(title).append("</h3><p>").append(ScholarRoutes.escape(o.optString("author")))
				.append(" ").append(ScholarRoutes.escape(o.optString("from", o.optString("publisher")))).append("</p>");
		if (o.has("date"))
			body.append("<p>").append(o.getString("date")).append("</p>").append(o.getString("content"));
		else if (o.has("page"))
			body.append("<p>").append(ScholarRoutes.escape(o.getString("abstract"))).append("</p><a href='").append(r.path.substring(r.path.lastIndexOf('/') + 1))
					.append("?dxid=").append(o.getString("dxid")).append("&shownv=false'>阅读全文</a>");
		else if (o.has("ssnum")) {
			String book = ScholarRoutes.BOOK_PATH + o.getString("ssnum");
			body.append("<p>").append(ScholarRoutes.escape(o.optString("summary"))).append("</p><a href='").append(ACTIONS)
					.append("read&url=").append(book).append("&usestyle=1'>在线阅读</a> <a href='").append(ACTIONS)
					.append("download&url=").append(book).append("&usestyle=2&coverurl=").append(ScholarRoutes.COVER_URL)
					.append(o.getString("dxid")).append("'>下载</a>");
		}
		return html(title, body.toString());
	}

	/** The searches recorded, newest first, each a link that searches again (sw in UTF-8). */
	static StubServer.Response searchHistory() throws JSONException {
		StringBuilder body = new StringBuilder("<ul>");
		synchronized (searches) {
			for (int i = searches.size() - 1; i >= 0; i--) {
				JSONObject s = searches.get(i);
				int classify = s.getInt("classifyId");
				String channel = classify == 12 ? "searchJour" : classify == 24 ? "searchNP" : classify == 16 ? "searchThesis" : "search";
				body.append("<li><a href='http://book.library.example/jsonsearch.jsp?sw=").append(encode(s.getString("sw")))
						.append("&channel=").append(channel).append("&ecode=utf-8'>").append(ScholarRoutes.escape(s.getString("sw")))
						.append("</a> (").append(s.getInt("count")).append(")</li>");
			}
		}
		return html("检索历史", body.append("</ul>").toString());
	}

	static synchronized List<JSONObject> accounts() throws IOException, JSONException {
		if (accounts == null)
			accounts = new JSONArray(StubServer.readData("tabui/accounts.json"));
		return each(accounts);
	}

	static JSONObject texts() throws IOException, JSONException {
		return new JSONObject(StubServer.readData("tabui/texts.json"));
	}

	static String session(StubServer.Request r) {
		if (r.cookie != null)
			for (String c : r.cookie.split(";\\s*"))
				if (c.startsWith("JSESSIONID="))
					return c.substring("JSESSIONID=".length());
		return null;
	}

	static synchronized JSONObject account(StubServer.Request r) {
		return sessions.get(session(r));
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static StubServer.Response html(String title, String body) {
		String page = "<html><head><meta charset='utf-8'/><title>" + title + "</title></head><body>" + body + "</body></html>";
		return new StubServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
