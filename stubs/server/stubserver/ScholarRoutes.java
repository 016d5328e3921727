/*
 * Stand-in for the scholarship search and catalogue endpoints (ScholarshipWebInterfaces) (part of
 * the stand-in server): hot lists, keyword searches page by page, categories and details over the
 * small catalogue of books, theses, chapters, journals, newspapers and videos in
 * stubs/data/scholar/catalogue.json, the schools' holdings (a book's "held" domains) on the ISBN
 * search and each school's OPAC search page, and the document delivery request, which checks the
 * check value d and that the resource exists, and records each request. A resource's links carry
 * the check value d, which its detail and delivery requests must send back. The older tab UI
 * (com.zenrolio.ui) reads the same routes: each school's hot lists, a journal's years and issues
 * and an article's page range, a paper's dates, the video server's series and videos page by page
 * with their total, and a video's page, which sends the browser on to its player page on port 83;
 * where the two apps read a list differently (the newspaper guide), it is answered by the
 * parameters each sends, and its ISBN lookup (mode=isbn) is answered as a page.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static stubserver.StubServer.each;
import static stubserver.StubServer.json;

class ScholarRoutes {
	static final int PAGE_SIZE = 10;
	static final String DETAIL_BASE = "http://book.m.alpha.example/views/specific/mobilejson/";
	static final String COVER_URL = "http://covers.example/scholar/cover.png?id=";
	/** The older tab UI's detail pages, which its screens open under their own hosts' views/iphone/. */
	static final String PAGE_HOST = "http://book.library.example/views/iphone/";
	/** A book's path on the book path server (BookRoutes), read online as is, downloaded with usestyle=2. */
	static final String BOOK_PATH = "book://book.nbdl.gov.cn/pathserver/getpath?ssid=";
	/** A video's page, which sends the browser on to the player page on port 83. */
	static final String VIDEO_PAGE = "/mobile/video.asp";
	static final String PLAYER_PAGE = "http://video.library.example:83/playvideomb.asp?id=";
	/** The document delivery requests received, as "dxNumber pages e-mail". */
	static final Set<String> transmitted = new HashSet<String>();

	static final String[] PATHS = {"/apis/ird/reco.jspx", "/api/group/hotinfo/hotInfo.jspx", "/jsonsearch.jsp",
			"/search", "/json", "/searchJour", "/searchNP", "/magguide", "/ipad/getdata.aspx", "/iphone/getdata.aspx",
			VIDEO_PAGE, "/playvideomb.asp",
			"/mobile/adddsr.jsp", "/opac/search", "/scholar/cover.png"};
	/** Served under the JSON folder the app's URLs are built with. */
	static final String[] JSON_FILES = {"bookclassifybyjson.jsp", "jourclassifybyjson.jsp", "searchNPInfobyjson.jsp",
			"searchJourInfobyjson.jsp", "searchbookforiphone.jsp", "searchjourdetailbyjson.jsp", "searchNpDatebyjson.jsp",
			"searJourInfobydxid.jsp"};

	static void register() {
		StubServer.Route route = new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				try {
					return answer(request, new JSONObject(StubServer.readData("scholar/catalogue.json")));
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		};
		for (String path : PATHS)
			StubServer.route(path, route);
		for (String file : JSON_FILES)
			StubServer.route("/views/specific/mobilejson/" + file, route);
	}

	static StubServer.Response answer(StubServer.Request r, JSONObject cat) throws IOException, JSONException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONArray books = cat.getJSONArray("books");
		JSONArray found = new JSONArray();
		switch (name) {
		case "reco.jspx":
			for (JSONObject b : each(books))
				if (b.optInt("hot") == 1)
					found.put(book(b, "href", "imgLink"));
			return json(new JSONObject().put("items", found));
		case "hotInfo.jspx":
			String hot = r.param("hot");
			for (JSONObject o : each(cat.getJSONArray("jour".equals(hot) ? "journals" : "np".equals(hot) ? "newspapers" : "books")))
				if (o.optInt("hot") == 1 && holds(o.optJSONArray("schools"), r.intParam("schoolid", -1)))
					found.put("jour".equals(hot) ? journal(o) : "np".equals(hot) ? newspaper(o)
							: book(o, "url", "imgLink").put("href", PAGE_HOST + detailPage("bookDetail.jsp", o.getString("dxid"))));
			return json(new JSONObject().put("items", found));
		case "jsonsearch.jsp":
			if ("searchThesis".equals(r.param("channel"))) {
				for (JSONObject t : each(cat.getJSONArray("theses")))
					if (matches(t, word(r, "sw")))
						found.put(book(t, "url", "coverurl"));
			} else if ("searchJour".equals(r.param("channel")) || "searchNP".equals(r.param("channel"))) {
				found = articles(cat.getJSONArray("searchJour".equals(r.param("channel")) ? "journals" : "newspapers"),
						word(r, "sw"), null);
			} else if ("searchVideo".equals(r.param("channel"))) {
				for (JSONObject v : each(cat.getJSONArray("videos")))
					if (matches(v, word(r, "sw")))
						found.put(new JSONObject().put("videotitle", v.getString("title")).put("dxid", v.getString("serid"))
								.put("introduction", v.optString("speaker")).put("keyword", v.getString("title"))
								.put("catedoc", v.getString("cate")).put("subtitles", v.getJSONArray("episodes").join(";").replace("\"", ""))
								.put("other", "").put("picurl", COVER_URL + v.getString("serid"))
								.put("videolink", VIDEO_PAGE + "?id=" + v.getString("serid")));
			} else {
				found = books(books, word(r, "sw"), null);
			}
			return json(page(found, r.intParam("Pages", 1), r.intParam("jpagesize", PAGE_SIZE)));
		case "search":
			if (r.path.startsWith("/opac/") || "isbn".equals(r.param("mode")))
				return holdings(r, books);
			if ("4".equals(r.param("Field")))
				return json(isbn(books, r.param("sw"), r.param("gcdomain")));
			found = books(books, null, r.param("fenleiID"));
			return json(page(found, r.intParam("Pages", 1), r.intParam("jpagesize", PAGE_SIZE)));
		case "json":
			for (JSONObject c : each(cat.getJSONArray("chapters")))
				if (matches(c, word(r, "sw")))
					found.put(book(c, "url", "coverurl"));
			return json(page(found, r.intParam("Page", 1), r.intParam("ps", PAGE_SIZE)));
		case "searchJour":
			found = r.param("jourid") != null ? issue(cat.getJSONArray("journals"), r.param("jourid"), r.param("year"), r.param("qihao"))
					: articles(cat.getJSONArray("journals"), word(r, "sw"), null);
			return json(page(found, r.intParam("Pages", 1), PAGE_SIZE));
		case "searchNP":
			found = r.param("np_id") != null ? issue(cat.getJSONArray("newspapers"), r.param("np_id"), r.param("date").replace('.', '-'), null)
					: articles(cat.getJSONArray("newspapers"), word(r, "sw"), null);
			return json(page(found, r.intParam("Pages", 1), PAGE_SIZE));
		case "magguide":
			for (JSONObject j : each(cat.getJSONArray("journals")))
				if (j.optString("cate").equals(r.param("f")))
					found.put(journal(j));
			return json(page(found, r.intParam("pages", 1), PAGE_SIZE));
		case "bookclassifybyjson.jsp":
			return json(new JSONObject().put("cate", cat.getJSONObject("categories").getJSONArray("book")));
		case "jourclassifybyjson.jsp":
			return StubServer.Response.json(cat.getJSONObject("categories").getJSONArray("journal").toString());
		case "searchJourInfobyjson.jsp":
			if (r.param("showinfo") == null)
				return StubServer.Response.json(years(cat, r.param("magid"), r.param("year")).toString());
			found = articles(cat.getJSONArray("journals"), null, r.param("magid"));
			return json(page(found, r.intParam("Pages", 1), PAGE_SIZE));
		case "searchNPInfobyjson.jsp":
			if ("npclassify".equals(r.param("tag"))) {
				for (JSONObject n : each(cat.getJSONArray("newspapers")))
					found.put(newspaper(n));
				JSONObject list = page(found, r.intParam("page", 1), r.intParam("jpagesize", PAGE_SIZE));
				if (r.param("jpagesize") != null)
					return json(list);
				// The older tab UI reads the list as "result" and "resultcount", covers relative to covers.example.
				for (JSONObject n : each(list.getJSONArray("results")))
					n.put("imgLink", n.getString("imgLink").replace("http://covers.example/", ""));
				return json(new JSONObject().put("resultcount", list.get("hitcount")).put("result", list.get("results")));
			} else if (r.param("npid") != null) {
				found = articles(cat.getJSONArray("newspapers"), null, r.param("npid"));
				return json(page(found, r.intParam("page", 1), PAGE_SIZE));
			}
			JSONObject article = signed(r) ? find(cat, r.param("dxNumber")) : null;
			return article == null ? notFound() : json(new JSONObject().put("title", article.getString("title"))
					.put("content", article.optString("content")));
		case "searchbookforiphone.jsp":
			JSONObject b = signed(r) ? find(cat, r.param("dxNumber")) : null;
			if (b == null)
				return notFound();
			JSONObject detail = new JSONObject();
			for (String key : new String[] {"title", "author", "publisher", "publishdate", "isbn", "pages", "summary"})
				detail.put(key, b.opt(key));
			return json(detail);
		case "searchjourdetailbyjson.jsp":
			JSONObject a = signed(r) ? find(cat, r.param("dxNumber")) : null;
			return a == null ? notFound() : json(new JSONObject().put("title", a.getString("title"))
					.put("author", a.optString("author")).put("from", a.optString("from"))
					.put("keyword", a.optString("keyword")).put("abstract", a.optString("abstract")));
		case "searchNpDatebyjson.jsp":
			return StubServer.Response.json(dates(cat, r.param("npid"), r.param("year"), r.param("month")).toString());
		case "searJourInfobydxid.jsp":
			JSONObject j = find(cat, r.param("dxNumber"));
			return j == null || !j.has("page") ? notFound() : json(new JSONObject().put("kname", j.getString("from"))
					.put("author", j.optString("author")).put("qihao", j.getString("qihao")).put("publishDate", j.getString("year"))
					.put("keyWord", j.optString("keyword")).put("page", j.getString("page")).put("ssnum", j.getString("ssnum"))
					.put("from", j.getString("from")).put("authorUnit", j.optString("authorUnit")));
		case "getdata.aspx":
			return videos(r, cat);
		case "video.asp":
			return TabUiRoutes.html("视频", "<script>location.href=\"" + PLAYER_PAGE + r.param("id") + "\";</script>");
		case "playvideomb.asp":
			for (JSONObject v : each(cat.getJSONArray("videos"))) {
				if (v.getString("serid").equals(r.param("id"))) {
					StringBuilder episodes = new StringBuilder();
					for (int i = 0; i < v.getJSONArray("episodes").length(); i++)
						episodes.append("<li>").append(escape(v.getJSONArray("episodes").getString(i))).append("</li>");
					return TabUiRoutes.html(escape(v.getString("title")), "<h3>" + escape(v.getString("title")) + "</h3><p>"
							+ escape(v.optString("speaker")) + "</p><ol>" + episodes + "</ol>");
				}
			}
			return notFound();
		case "cover.png":
			return new StubServer.Response(200, "image/png",
					Files.readAllBytes(new File(StubServer.dataDir(), "scholar/cover.png").toPath()));
		default:
			return transmit(r, cat);
		}
	}

	/**
	 * A document delivery request: refused when the resource is unknown or its check value d wrong
	 * (the older tab UI sends the one of the OPAC page's link); answered "咨询过一次" when the same
	 * pages were already requested for the address.
	 */
	static StubServer.Response transmit(StubServer.Request r, JSONObject cat) throws JSONException {
		String email = r.param("email");
		String answer;
		if (!signed(r) || find(cat, r.param("dxNumber")) == null) {
			answer = "没有找到该资源";
		} else {
			String key = r.param("dxNumber") + " " + r.param("page0") + "-" + r.param("page1") + " " + email;
			synchronized (transmitted) {
				answer = transmitted.add(key) ? "提交成功" : "此记录您已咨询过一次";
			}
		}
		return new StubServer.Response(200, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The video server: hot series, series by keyword or category, the videos of a series (sid)
	 * and the categories, as XML. A list answers one page (page, counting from 1, 0 taken as 1, and
	 * count, its size) with the number of all its hits as count; getcount=1 answers the number alone.
	 */
	static StubServer.Response videos(StubServer.Request r, JSONObject cat) throws JSONException {
		StringBuilder xml = new StringBuilder();
		int count = 0;
		if ("cate".equals(r.param("action"))) {
			for (JSONObject c : each(cat.getJSONObject("categories").getJSONArray("video"))) {
				xml.append("<category><cateid>").append(escape(c.getString("cid"))).append("</cateid><title>")
						.append(escape(c.getString("name"))).append("</title></category>");
				count++;
			}
		} else {
			String kw = word(r, "kw");
			String cate = r.param("cate");
			String sid = r.param("sid");
			boolean hot = "hot".equals(r.param("action"));
			List<String> hits = new ArrayList<String>();
			for (JSONObject v : each(cat.getJSONArray("videos"))) {
				String item = "<serid>" + escape(v.getString("serid")) + "</serid><title>%s</title><cover>"
						+ escape(COVER_URL + v.getString("serid")) + "</cover><speaker>" + escape(v.optString("speaker"))
						+ "</speaker>";
				if (sid != null && sid.equals(v.getString("serid"))) {
					JSONArray episodes = v.getJSONArray("episodes");
					for (int i = 0; i < episodes.length(); i++)
						hits.add("<video>" + String.format(item, escape(episodes.getString(i))) + "</video>");
				} else if (sid == null && (hot ? v.optInt("hot") == 1 : cate != null ? cate.equals(v.optString("cate")) : matches(v, kw))) {
					hits.add("<series>" + String.format(item, escape(v.getString("title"))) + "</series>");
				}
			}
			count = hits.size();
			int size = r.intParam("count", Integer.MAX_VALUE);
			int first = (Math.max(r.intParam("page", 1), 1) - 1) * size;
			for (int i = first; !"1".equals(r.param("getcount")) && i >= 0 && i < hits.size() && i - first < size; i++)
				xml.append(hits.get(i));
		}
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result count=\"" + count + "\">" + xml + "</result>";
		return new StubServer.Response(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The articles of one issue: a journal's of the year and qihao, or a paper's of the date (qihao null). */
	static JSONArray issue(JSONArray sources, String id, String year, String qihao) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject a : each(articles(sources, null, id)))
			if (a.getString("year").equals(year) && (qihao == null || a.getString("qihao").equals(qihao)))
				found.put(a);
		return found;
	}

	/**
	 * The years of a journal's issues (newest first), or with a year its issues, each with the
	 * link that lists it.
	 */
	static JSONArray years(JSONObject cat, String magid, String year) throws JSONException {
		Set<String> names = new TreeSet<String>(Collections.reverseOrder());
		for (JSONObject j : each(cat.getJSONArray("journals")))
			if (j.getString("magid").equals(magid))
				for (JSONObject a : each(j.getJSONArray("articles")))
					if (year == null || year.equals(a.getString("year")))
						names.add(year == null ? a.getString("year") : a.getString("qihao"));
		JSONArray found = new JSONArray();
		for (String name : names)
			found.put(new JSONObject().put("name", year == null ? name : "第" + name + "期").put("url", year == null
					? "views/specific/mobilejson/searchJourInfobyjson.jsp?magid=" + magid + "&year=" + name
					: "searchJour?channel=searchJour&json=mjson&jourid=" + magid + "&year=" + year + "&qihao=" + name + "&Pages="));
		return found;
	}

	/** The years of a paper's issues, or with a year their months, or with a month too their days. */
	static JSONArray dates(JSONObject cat, String npid, String year, String month) throws JSONException {
		Set<Integer> values = new TreeSet<Integer>();
		for (JSONObject n : each(cat.getJSONArray("newspapers")))
			if (n.getString("npid").equals(npid))
				for (JSONObject a : each(n.getJSONArray("articles"))) {
					String[] date = a.getString("date").split("-");
					if ((year == null || year.equals(date[0])) && (month == null || Integer.parseInt(month) == Integer.parseInt(date[1])))
						values.add(Integer.parseInt(date[year == null ? 0 : month == null ? 1 : 2]));
				}
		JSONArray found = new JSONArray();
		for (Integer value : values)
			found.put(new JSONObject().put(year == null ? "year" : month == null ? "month" : "day", value));
		return found;
	}

	/** The books whose titles hold word, or those of a category. */
	static JSONArray books(JSONArray books, String word, String cate) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject b : each(books))
			if (cate != null ? cate.equals(b.optString("cate")) : matches(b, word))
				found.put(book(b, "url", "coverurl"));
		return found;
	}

	/** The articles of journals or newspapers whose titles hold word, or those of one journal or paper. */
	static JSONArray articles(JSONArray sources, String word, String sourceId) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject s : each(sources)) {
			boolean journal = s.has("magid");
			String id = journal ? s.getString("magid") : s.getString("npid");
			String name = journal ? s.getString("kname") : s.getString("npname");
			for (JSONObject a : each(s.getJSONArray("articles"))) {
				if (sourceId != null ? sourceId.equals(id) : matches(a, word)) {
					found.put(new JSONObject().put("title", a.getString("title")).put("author", a.optString("author"))
							.put("url", detailPage(journal ? "jourDetail.jsp" : "npDetail.jsp", a.getString("dxid")))
							.put("dxid", a.getString("dxid")).put(journal ? "magid" : "npid", id).put("knam", name)
							.put("from", name).put("year", journal ? a.getString("year") : a.getString("date"))
							.put("qihao", a.optString("qihao")));
				}
			}
		}
		return found;
	}

	/**
	 * The ISBN search: the book with that ISBN, and the holdings page of the school's domain when
	 * the school holds it (the domains in the book's "held").
	 */
	static JSONObject isbn(JSONArray books, String isbn, String domain) throws JSONException {
		JSONArray found = new JSONArray();
		boolean held = false;
		for (JSONObject b : each(books)) {
			if (b.getString("isbn").equals(isbn)) {
				found.put(book(b, "url", "coverurl"));
				held = heldBy(b, domain);
			}
		}
		return new JSONObject().put("gcurl", held ? opacSearch(domain, isbn) : "")
				.put("errorurl", "").put("results", found);
	}

	/** The OPAC search page of the school at domain for the ISBN. */
	static String opacSearch(String domain, String isbn) {
		return "http://" + domain + "/opac/search?isbn=" + isbn;
	}

	static boolean heldBy(JSONObject book, String domain) throws JSONException {
		JSONArray held = book.optJSONArray("held");
		for (int i = 0; held != null && i < held.length(); i++)
			if (held.getString(i).equals(domain))
				return true;
		return false;
	}

	/**
	 * The OPAC search page of the school whose domain the request names: the book of the ISBN it
	 * holds; or the older tab UI's ISBN lookup (mode=isbn, the ISBN as sw): the book with the OPAC
	 * search page of each school that holds it.
	 */
	static StubServer.Response holdings(StubServer.Request r, JSONArray books) throws JSONException {
		boolean lookup = "isbn".equals(r.param("mode"));
		StringBuilder html = new StringBuilder();
		for (JSONObject b : each(books)) {
			if (!b.getString("isbn").equals(r.param(lookup ? "sw" : "isbn")) || !lookup && !heldBy(b, r.host.replaceAll(":\\d+$", "")))
				continue;
			html.append("<h3>").append(escape(b.getString("title"))).append("</h3><p>")
					.append(escape(b.optString("author"))).append(" / ").append(escape(b.optString("publisher")))
					.append("</p><p>ISBN ").append(escape(b.getString("isbn"))).append(lookup ? "</p>" : "：在架</p>");
			JSONArray held = b.optJSONArray("held");
			for (int i = 0; lookup && held != null && i < held.length(); i++)
				html.append("<p><a href='").append(opacSearch(held.getString(i), b.getString("isbn"))).append("'>")
						.append(held.getString(i)).append(" 馆藏</a></p>");
		}
		if (html.indexOf("<h3>") < 0)
			html.append(lookup ? "<p>没有找到该ISBN的图书</p>" : "<p>本馆未收藏</p>");
		return TabUiRoutes.html(lookup ? "ISBN查询" : "馆藏查询", html.toString());
	}

	/**
	 * A book, thesis or chapter entry; the link and cover are named as the list names them. A
	 * list's "url" is the detail page, with the book's paths to read it online and to download it.
	 */
	static JSONObject book(JSONObject b, String linkName, String coverName) throws JSONException {
		String dxid = b.getString("dxid");
		JSONObject book = new JSONObject().put("title", b.getString("title")).put("author", b.optString("author"))
				.put(linkName, "url".equals(linkName) ? detailPage("bookDetail.jsp", dxid)
						: DETAIL_BASE + "searchbookforiphone.jsp?dxNumber=" + dxid + "&d=" + checkValue(dxid) + "&json=mjson")
				.put(coverName, COVER_URL + dxid).put("dxid", dxid).put("ssnum", b.optString("ssnum"))
				.put("isbn", b.optString("isbn")).put("year", b.optString("publishdate"));
		if (b.has("ssnum") && "url".equals(linkName))
			book.put("readurl", BOOK_PATH + b.getString("ssnum")).put("pdfurl", BOOK_PATH + b.getString("ssnum")
					+ "&usestyle=2&coverurl=" + COVER_URL + dxid);
		return book;
	}

	/** The detail page of a resource, relative to the views/iphone/ folder of the host that shows it. */
	static String detailPage(String page, String dxid) {
		return page + "?dxNumber=" + dxid + "&d=" + checkValue(dxid);
	}

	/** Whether the school is one of the ids. */
	static boolean holds(JSONArray ids, int schoolId) throws JSONException {
		for (int i = 0; ids != null && i < ids.length(); i++)
			if (ids.getInt(i) == schoolId)
				return true;
		return false;
	}

	static JSONObject journal(JSONObject j) throws JSONException {
		return new JSONObject().put("kname", j.getString("kname")).put("magid", j.getString("magid"))
				.put("title", j.getString("kname")).put("href", DETAIL_BASE + "searchJourInfobyjson.jsp?magid=" + j.getString("magid"))
				.put("issn", j.optString("issn")).put("period", j.optString("period")).put("kunit", j.optString("kunit"))
				.put("language", j.optString("language")).put("imgLink", COVER_URL + j.getString("magid"));
	}

	static JSONObject newspaper(JSONObject n) throws JSONException {
		return new JSONObject().put("npname", n.getString("npname")).put("npid", n.getString("npid"))
				.put("title", n.getString("npname")).put("href", DETAIL_BASE + "searchNPInfobyjson.jsp?showinfo=true&npid="
						+ n.getString("npid"))
				.put("issn", n.optString("issn")).put("period", n.optString("period"))
				.put("imgLink", COVER_URL + n.getString("npid"));
	}

	/** The book, thesis or article of that id; an article gets its journal or paper as "from". */
	static JSONObject find(JSONObject cat, String dxid) throws JSONException {
		for (String list : new String[] {"books", "theses"})
			for (JSONObject o : each(cat.getJSONArray(list)))
				if (o.getString("dxid").equals(dxid))
					return o;
		for (String list : new String[] {"journals", "newspapers"})
			for (JSONObject s : each(cat.getJSONArray(list)))
				for (JSONObject a : each(s.getJSONArray("articles")))
					if (a.getString("dxid").equals(dxid))
						return new JSONObject(a.toString()).put("from", s.optString("kname", s.optString("npname")));
		return null;
	}

	/** One page (counting from 1) of the entries, with the number of them all. */
	static JSONObject page(JSONArray all, int page, int size) throws JSONException {
		JSONArray results = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < all.length() && i < page * size; i++)
			results.put(all.get(i));
		return new JSONObject().put("hitcount", all.length()).put("results", results);
	}

	/** Whether the title holds the word; an empty word matches nothing. */
	static boolean matches(JSONObject o, String word) {
		return word != null && !word.isEmpty() && o.optString("title").toLowerCase().contains(word.toLowerCase());
	}

	/** A search word, sent GBK-encoded as the app's searches send it. */
	static String word(StubServer.Request r, String name) {
		if (r.query == null)
			return null;
		for (String pair : r.query.split("&")) {
			if (pair.startsWith(name + "=")) {
				try {
					return URLDecoder.decode(pair.substring(name.length() + 1), "GBK").trim();
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					return null;
				}
			}
		}
		return null;
	}

	/** Whether the request's check value d is that of its resource, dxNumber. */
	static boolean signed(StubServer.Request r) {
		return r.param("dxNumber") != null && checkValue(r.param("dxNumber")).equals(r.param("d"));
	}

	/** The check value of a resource's links. */
	static String checkValue(String dxid) {
		return Integer.toHexString(("scholar" + dxid).hashCode());
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static StubServer.Response notFound() {
		return new StubServer.Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}
}
