/*
 * Stand-in for the web applications the home screen's channels open (part of the stand-in
 * server): the pages under stubs/data/web/apps.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class WebRoutes {

	static void register() {
		for (File page : new File(StubServer.dataDir(), "web/apps").listFiles()) {
			final String name = page.getName();
			StubServer.route("/apps/" + name, new StubServer.Route() {
				@Override
				public StubServer.Response handle(StubServer.Request request) throws IOException {
					return new StubServer.Response(200, "text/html; charset=utf-8",
							StubServer.readData("web/apps/" + name).getBytes(StandardCharsets.UTF_8));
				}
			});
		}
	}
}
