/*
 * Stand-in for the book path server, book files with HTTP ranges, covers and the ISBN holdings lookup (part of the stand-in server), from stubs/data.
 * The path server answers a book protocol "book://host/pathserver/getpath?ssid=..." (asked as
 * http://) with the book of stubs/data/book/books.json, status 404 for an unknown ssid; the book
 * files under stubs/data/book/files answer HEAD and GET, a "Range: bytes=a-b" with 206 and that
 * part (b past the end is clamped to the end); the covers are under stubs/data/book/covers. The
 * ISBN holdings lookup is the scholarship search (ScholarRoutes, "/search" with Field=4).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BookRoutes {
	static final String BOOK_BASE = "http://book.nbdl.gov.cn/books/";
	static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-(\\d*)$");

	static void register() {
		StubServer.route("/pathserver/getpath", new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				return StubServer.Response.json(path(request.param("ssid")).toString());
			}
		});
		File[] files = new File(StubServer.dataDir(), "book/files").listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			StubServer.route("/books/" + files[i].getName(), file(files[i], "application/octet-stream"));
		File[] covers = new File(StubServer.dataDir(), "book/covers").listFiles();
		for (int i = 0; covers != null && i < covers.length; i++)
			StubServer.route("/bookcovers/" + covers[i].getName(), file(covers[i], "image/png"));
	}

	/** The path answer for the book ssid. */
	static JSONObject path(String ssid) throws IOException {
		try {
			JSONArray books = new JSONArray(StubServer.readData("book/books.json"));
			for (int i = 0; i < books.length(); i++) {
				JSONObject b = books.getJSONObject(i);
				if (!b.getString("ssid").equals(ssid))
					continue;
				JSONObject r = new JSONObject();
				r.put("status", 0);
				for (String key : Arrays.asList("ssid", "bookname", "author", "publisher", "publishdate", "pages",
						"startpage", "mediatype", "pageinfo"))
					r.put(key, b.get(key));
				r.put("pdzurl", BOOK_BASE + b.getString("file"));
				r.put("bookurl", BOOK_BASE + b.getString("file"));
				return r;
			}
			return new JSONObject().put("status", 404);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** A file: its length on HEAD, the whole file on GET, one part on a ranged GET. */
	static StubServer.Route file(final File file, final String type) {
		return new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				byte[] data = Files.readAllBytes(file.toPath());
				String range = request.range;
				Matcher m = range == null ? null : RANGE.matcher(range);
				StubServer.Response response;
				if (m != null && m.matches()) {
					int start = Integer.parseInt(m.group(1));
					int end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
					if (start > end)
						return new StubServer.Response(416, type, new byte[0]);
					response = new StubServer.Response(206, type, Arrays.copyOfRange(data, start, end + 1));
					response.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
				} else {
					response = new StubServer.Response(200, type, data);
				}
				response.headers.put("Accept-Ranges", "bytes");
				if ("HEAD".equals(request.method)) {
					response.headers.put("Content-Length", String.valueOf(response.body.length));
					response.body = new byte[0];
				}
				return response;
			}
		};
	}
}
