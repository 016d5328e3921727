/*
 * Stand-in for the servers the app calls (portal, MOOC, catalogue, search, video, book files):
 * one small HTTP server on this machine. The hosts file stubs/hosts points every host the app
 * names at this machine, and the server listens there on port 80 and on each other port a URL
 * names.
 * Each area's endpoints are a Routes class that answers from the data files under stubs/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
	private static final int[] PORTS = {80, 83};
	/** The loopback address the hosts file names (-Dstubs.address, 127.0.0.1 by default). */
	private static final String ADDRESS = System.getProperty("stubs.address", "127.0.0.1");
	/**
	 * Routes are keyed by path alone, so one path named under two of the hosts reaches the same
	 * route here, where the hosts the app names are separate servers.
	 */
	private static final Map<String, Route> routes = new HashMap<String, Route>();

	/** One endpoint: answers a request. */
	public interface Route {
		Response handle(Request request) throws IOException;
	}

	public static class Request {
		public String method;
		public String host;
		public String path;
		/** The query as sent, for values encoded otherwise than in UTF-8 (the GBK search words). */
		public String query;
		public Map<String, String> params = new LinkedHashMap<String, String>();
		public byte[] body;
		/** The request's Range header, or null. */
		public String range;
		/** The request's Cookie header, or null. */
		public String cookie;

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int def) {
			try {
				return Integer.parseInt(params.get(name));
			} catch (RuntimeException e) {
				return def;
			}
		}
	}

	public static class Response {
		public int status;
		public String contentType;
		public byte[] body;
		public Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Registers a route for a path on any host. */
	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	/**
	 * Starts the server, with the routes of every area, unless it already answers: each test
	 * sandbox loads this class again, so a static flag would not tell.
	 */
	public static void start() throws IOException {
		synchronized (System.class) {
			if (running())
				return;
			PortalRoutes.register();
			LoginRoutes.register();
			MoocRoutes.register();
			ScholarRoutes.register();
			BookRoutes.register();
			ReaderRoutes.register();
			WebRoutes.register();
			MessageRoutes.register();
			TabUiRoutes.register();
			HttpHandler handler = new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					dispatch(exchange);
				}
			};
			for (int port : PORTS) {
				HttpServer server = HttpServer.create(new InetSocketAddress(ADDRESS, port), 0);
				server.createContext("/", handler);
				server.start();
			}
		}
	}

	private static boolean running() {
		try {
			new java.net.Socket(ADDRESS, PORTS[0]).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The objects of a JSON array (none for a missing one), to loop over. */
	static List<JSONObject> each(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	/** The first object of the array whose key has the value, or null. */
	static JSONObject find(JSONArray array, String key, String value) throws IOException {
		try {
			for (JSONObject o : each(array))
				if (o.optString(key).equals(value))
					return o;
			return null;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	static Response json(JSONObject o) {
		return Response.json(o.toString());
	}

	public static File dataDir() {
		return new File(System.getProperty("stubs.data", "stubs/data"));
	}

	public static String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	static Map<String, String> parseQuery(String query, Map<String, String> into) {
		if (query == null)
			return into;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			try {
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if (!into.containsKey(name))
					into.put(name, value);
			} catch (IllegalArgumentException | IOException e) {
				into.put(pair, "");
			}
		}
		return into;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.host = exchange.getRequestHeaders().getFirst("Host");
		request.path = exchange.getRequestURI().getPath();
		request.range = exchange.getRequestHeaders().getFirst("Range");
		request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
		request.query = exchange.getRequestURI().getRawQuery();
		parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
		request.body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params);
		Route route = routes.get(request.path);
		Response response;
		try {
			response = route == null
					? new Response(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8))
					: route.handle(request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, String> h : response.headers.entrySet())
			exchange.getResponseHeaders().add(h.getKey(), h.getValue());
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response.body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
