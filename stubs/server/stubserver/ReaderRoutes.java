/*
 * Stand-in for the reader's servers (part of the stand-in server), from stubs/data/reader: the
 * catalogue of a book (cat/<ssid>_cat.xml) and the page images of a journal read online
 * (qk2png/<ssid>_<page>.png, served under the MD5 of "<ssid>_<page>" and the reader's salt, as
 * the reader signs its requests; any other signature is not found).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class ReaderRoutes {
	/** The salt BitmapManager.makePicUrl signs a page with. */
	static final String PIC_SALT = "YOUR_PIC_URL_SALT";

	static void register() throws IOException {
		File[] cats = new File(StubServer.dataDir(), "reader/cat").listFiles();
		for (int i = 0; cats != null && i < cats.length; i++)
			StubServer.route("/cat/" + cats[i].getName(), file(cats[i], "text/xml; charset=utf-8"));
		File[] pages = new File(StubServer.dataDir(), "reader/qk2png").listFiles();
		for (int i = 0; pages != null && i < pages.length; i++) {
			String page = pages[i].getName().replaceAll("\\.png$", "");
			StubServer.route("/qk2png/" + md5(page + PIC_SALT) + "/" + page, file(pages[i], "image/png"));
		}
	}

	static StubServer.Route file(final File file, final String contentType) {
		return new StubServer.Route() {
			@Override
			public StubServer.Response handle(StubServer.Request request) throws IOException {
				return new StubServer.Response(200, contentType, Files.readAllBytes(file.toPath()));
			}
		};
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
