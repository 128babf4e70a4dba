/*
 * A stand-in for the Last.fm web service (API 2.0), for local runs and tests: Last.fm itself can't
 * be reached here. Plain JDK code, one file, listening on 127.0.0.1 only.
 *
 * Run from the repository root:
 *     java stubs/lastfm/LastFm.java PORT DATA_DIR KEY SECRET SESSION
 * then point Lyra's settings at it: LastDotFm.Site = http://127.0.0.1:PORT/2.0/,
 * LastDotFm.Key = KEY, LastDotFm.Secret = SECRET, LastDotFm.Session = SESSION.
 *
 * DATA_DIR layout (names exactly as the tags give them; an artist or album is known when its
 * folder exists, both files are optional):
 *     DATA_DIR/<artist>/summary.txt             artist.getInfo  <bio><summary>
 *     DATA_DIR/<artist>/image.png               artist.getInfo  <image>
 *     DATA_DIR/<artist>/<album>/summary.txt     album.getInfo   <wiki><summary>
 *     DATA_DIR/<artist>/<album>/image.png       album.getInfo   <image>
 *     DATA_DIR/scrobble.log                     written: one line per accepted call,
 *                                               method TAB artist TAB track TAB timestamp
 *
 * GET  /2.0/?method=artist.getInfo&artist=..&api_key=..
 * GET  /2.0/?method=album.getInfo&artist=..&album=..&api_key=..
 *      Last.fm's XML (text/xml, UTF-8); image addresses are http://127.0.0.1:PORT/image/<path>,
 *      served by this stub as image/png.
 * POST /2.0/ method=track.updateNowPlaying or track.scrobble (form-encoded, with api_key, sk,
 *      api_sig): accepted only with the right key, session and signature (md5 of the parameters
 *      but format, callback and api_sig, sorted by name, each name followed by its value, then
 *      SECRET).
 * Errors answer HTTP 200 with <lfm status="failed"><error code="N">: 3 unknown method,
 * 6 unknown artist or album or missing parameter, 9 bad session, 10 bad api key, 13 bad signature.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class LastFm {
	private static int Port;
	private static Path Data;
	private static String Key, Secret, Session;

	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("usage: java stubs/lastfm/LastFm.java PORT DATA_DIR KEY SECRET SESSION");
			System.exit(2);
		}
		Port = Integer.parseInt(args[0]);
		Data = Path.of(args[1]).toAbsolutePath().normalize();
		Key = args[2];
		Secret = args[3];
		Session = args[4];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Port), 0);
		server.createContext("/2.0/", LastFm::service);
		server.createContext("/image/", LastFm::image);
		server.start();
		System.out.println("Last.fm stand-in on http://127.0.0.1:" + Port + "/2.0/ serving " + Data);
	}

	// Answers the API calls: GET for the two getInfo methods, POST for the two track methods.
	private static void service(HttpExchange ex) throws IOException {
		try {
			String query = ex.getRequestMethod().equals("POST")
				? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: ex.getRequestURI().getRawQuery();
			Map<String, String> p = decode(query);
			String method = p.getOrDefault("method", "");
			if (!Key.equals(p.get("api_key"))) { send(ex, error(10, "Invalid API key - You must be granted a valid key by last.fm")); return; }
			switch (method.toLowerCase()) {
				case "artist.getinfo": send(ex, info(p.get("artist"), null)); break;
				case "album.getinfo": send(ex, info(p.get("artist"), p.get("album"))); break;
				case "track.updatenowplaying":
				case "track.scrobble": send(ex, track(method, p)); break;
				default: send(ex, error(3, "Invalid Method - No method with that name in this package"));
			}
		} catch (RuntimeException e) {
			send(ex, error(8, "Operation failed - " + e));
		}
	}

	// Builds artist.getInfo (album null) or album.getInfo from the data folder.
	private static String info(String artist, String album) throws IOException {
		Path dir = folder(artist, album);
		if (dir == null) return error(6, album == null ? "The artist you supplied could not be found" : "Album not found");
		String tag = album == null ? "artist" : "album";
		StringBuilder sb = new StringBuilder("<lfm status=\"ok\"><" + tag + "><name>" + esc(album == null ? artist : album) + "</name>");
		if (album != null) sb.append("<artist>").append(esc(artist)).append("</artist>");
		String link = "";
		if (Files.isRegularFile(dir.resolve("image.png"))) {
			StringBuilder path = new StringBuilder("http://127.0.0.1:" + Port + "/image");
			for (Path part : Data.relativize(dir.resolve("image.png")))
				path.append('/').append(java.net.URLEncoder.encode(part.toString(), StandardCharsets.UTF_8).replace("+", "%20"));
			link = path.toString();
		}
		for (String size : new String[] { "small", "medium", "large", "extralarge" })
			sb.append("<image size=\"").append(size).append("\">").append(esc(link)).append("</image>");
		Path text = dir.resolve("summary.txt");
		String summary = Files.isRegularFile(text) ? Files.readString(text, StandardCharsets.UTF_8).trim() : "";
		String wrap = album == null ? "bio" : "wiki";
		sb.append("<" + wrap + "><summary>").append(esc(summary)).append("</summary></" + wrap + ">");
		return sb.append("</" + tag + "></lfm>").toString();
	}

	// Checks and logs track.updateNowPlaying and track.scrobble.
	private static String track(String method, Map<String, String> p) throws IOException {
		if (!Session.equals(p.get("sk"))) return error(9, "Invalid session key - Please re-authenticate");
		if (!sign(p).equalsIgnoreCase(p.getOrDefault("api_sig", ""))) return error(13, "Invalid method signature supplied");
		boolean scrobble = method.equalsIgnoreCase("track.scrobble");
		if (p.get("artist") == null || p.get("track") == null || (scrobble && p.get("timestamp") == null))
			return error(6, "Invalid parameters - Your request is missing a required parameter");
		String line = method + "\t" + p.get("artist") + "\t" + p.get("track") + "\t" + p.getOrDefault("timestamp", "") + "\n";
		synchronized (LastFm.class) {
			Files.writeString(Data.resolve("scrobble.log"), line, StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		String body = "<artist>" + esc(p.get("artist")) + "</artist><track>" + esc(p.get("track")) + "</track>";
		return scrobble
			? "<lfm status=\"ok\"><scrobbles accepted=\"1\" ignored=\"0\"><scrobble>" + body + "<timestamp>"
				+ esc(p.get("timestamp")) + "</timestamp></scrobble></scrobbles></lfm>"
			: "<lfm status=\"ok\"><nowplaying>" + body + "</nowplaying></lfm>";
	}

	// Serves DATA_DIR/<path> for /image/<path>.
	private static void image(HttpExchange ex) throws IOException {
		Path file = Data.resolve(ex.getRequestURI().getPath().substring("/image/".length())).normalize();
		if (!file.startsWith(Data) || !Files.isRegularFile(file)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
	}

	// The artist's (album null) or album's folder, null when it is not there.
	private static Path folder(String artist, String album) {
		if (artist == null) return null;
		Path dir = Data.resolve(artist);
		if (album != null) dir = dir.resolve(album);
		dir = dir.normalize();
		return dir.startsWith(Data) && !dir.equals(Data) && Files.isDirectory(dir) ? dir : null;
	}

	// Last.fm's signature: md5 of the sorted name+value pairs, then the secret.
	private static String sign(Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet())
			if (!e.getKey().equals("format") && !e.getKey().equals("callback") && !e.getKey().equals("api_sig"))
				sb.append(e.getKey()).append(e.getValue());
		sb.append(Secret);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
	}

	private static Map<String, String> decode(String query) {
		Map<String, String> p = new TreeMap<String, String>();
		if (query == null || query.isEmpty()) return p;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static String error(int code, String message) {
		return "<lfm status=\"failed\"><error code=\"" + code + "\">" + esc(message) + "</error></lfm>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, String xml) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
	}
}
