package org.ixleria.LastDotFm;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Test fixture: stubs/lastfm/LastFm.java run as a subprocess on a free loopback port, with data
 * for MpdServer's songs: Alpha (bio of two lines, green image), Alpha/First (wiki, blue image), Beta (bio, red
 * image) and Beta/Second (wiki, no image).
 */
public class LastFmStub implements AutoCloseable {
	public static final String KEY = "test-key", SECRET = "test-secret", SESSION = "test-session";

	private Process Server;
	private File Data;
	private int Port;

	/** Starts the stub and waits for its port. */
	public static LastFmStub start() throws Exception {
		LastFmStub stub = new LastFmStub();
		stub.Data = Files.createTempDirectory("lyra-lastfm").toFile();
		stub.entry("Alpha", "Alpha bio\nin two lines", Color.GREEN);
		stub.entry("Alpha/First", "First wiki", Color.BLUE);
		stub.entry("Beta", "Beta bio", Color.RED);
		stub.entry("Beta/Second", "Second wiki", null);
		try (ServerSocket free = new ServerSocket(0)) { stub.Port = free.getLocalPort(); }
		String java = System.getProperty("java.home") + "/bin/java";
		stub.Server = new ProcessBuilder(java, "stubs/lastfm/LastFm.java", String.valueOf(stub.Port),
			stub.Data.getAbsolutePath(), KEY, SECRET, SESSION)
			.redirectErrorStream(true).redirectOutput(new File(stub.Data, "stub.out")).start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", stub.Port)) { return stub; }
			catch (IOException e) { /* not listening yet */ }
			if (!stub.Server.isAlive() || System.currentTimeMillis() > end) {
				stub.close();
				throw new IOException("stub did not start");
			}
			Thread.sleep(100);
		}
	}

	private void entry(String path, String summary, Color color) throws IOException {
		File dir = new File(Data, path);
		dir.mkdirs();
		Files.writeString(new File(dir, "summary.txt").toPath(), summary);
		if (color != null) writePng(new File(dir, "image.png"), color);
	}

	/** Writes a small PNG of one colour. */
	public static void writePng(File file, Color color) throws IOException {
		BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 80; x++) for (int y = 0; y < 80; y++) img.setRGB(x, y, color.getRGB());
		ImageIO.write(img, "png", file);
	}

	/** LastDotFm settings pointing at the stub. */
	public Map<String, String> settings() {
		Map<String, String> global = new HashMap<String, String>();
		global.put("LastDotFm.Site", "http://127.0.0.1:" + Port + "/2.0/");
		global.put("LastDotFm.Key", KEY);
		global.put("LastDotFm.Secret", SECRET);
		global.put("LastDotFm.Session", SESSION);
		return global;
	}

	/** Address of an image the stub serves, e.g. "Alpha/First". */
	public String image(String path) {
		return "http://127.0.0.1:" + Port + "/image/" + path + "/image.png";
	}

	/** Lines of the stub's scrobble.log. */
	public List<String> log() throws IOException {
		File log = new File(Data, "scrobble.log");
		return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
	}

	/** A language map giving each key itself, with its placeholders for the Last.fm keys. */
	public static Map<String, String> lang() {
		return new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			@Override
			public String get(Object key) {
				return containsKey(key) ? super.get(key) : key + " MCODE MERR";
			}
		};
	}

	@Override
	public void close() {
		if (Server != null) Server.destroy();
		try (Stream<Path> walk = Files.walk(Data.toPath())) {
			walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) { /* left for the system's temp cleaning */ }
	}
}
