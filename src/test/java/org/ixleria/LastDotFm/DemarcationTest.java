/*
 * A single Demarcation instance is built once over a settings map from LastFmStub and shared by
 * every test. Before each test, clear restores that map and empties the warnings, so tests can
 * point it at a wrong secret, session, key or address. The calls return normally on failure, so
 * failures are seen through a handler on the org.ixleria logger. It collects WARNING messages
 * whose source class is Demarcation. Accepted calls show up in the stub's scrobble log, one line
 * per call: the method, artist, track and timestamp joined by tabs.
 */
package org.ixleria.LastDotFm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

import org.ixleria.Ledger;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Demarcation against the Last.fm stand-in: signed calls, the parsing of the info replies, and
 * refusals and failures that are logged, not thrown.
 */
public class DemarcationTest {

	private static LastFmStub Stub;
	private static Map<String, String> Global;
	private static Demarcation Deploy;
	/**
	 * Synchronized, since the handler may be called from whichever thread logs.
	 */
	private static List<String> Warnings = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void setUp() throws Exception {
		Stub = LastFmStub.start();
		Global = Stub.settings();
		Deploy = Demarcation.getInstance(new Ledger(), Global, LastFmStub.lang());
		// A handler on the parent logger also receives records from its child loggers; only
		// WARNING exactly is kept, not SEVERE.
		Logger.getLogger("org.ixleria").addHandler(new Handler() {
			public void publish(LogRecord record) {
				if (record.getLevel() == Level.WARNING && record.getSourceClassName().equals("org.ixleria.LastDotFm.Demarcation"))
					Warnings.add(record.getMessage());
			}
			public void flush() { }
			public void close() { }
		});
	}

	@AfterClass
	public static void tearDown() {
		Stub.close();
	}

	@Before
	public void clear() {
		Warnings.clear();
		// putAll puts back the four settings a previous test may have changed; keys it does not
		// hold are left as they are.
		Global.putAll(Stub.settings());
	}

	@Test
	public void signedCallsAreAcceptedWithAnyCharacters() throws Exception {
		// Log lines are counted first so only this test's lines are compared.
		int before = Stub.log().size();
		Deploy.transmitUpdateNowPlaying("One", "Alpha", "First", "1", "45");
		// '+', '&' and non-ASCII letters must be signed as the service decodes them.
		Deploy.transmitTrackScrobble(1700000000L, "Zwölf + 1 & Ça", "Ålpha", null, null, "45");
		// Now playing logs an empty timestamp; the scrobble logs the timestamp it was given, with
		// its text unchanged.
		assertEquals(List.of("track.updateNowPlaying\tAlpha\tOne\t", "track.scrobble\tÅlpha\tZwölf + 1 & Ça\t1700000000"),
			Stub.log().subList(before, Stub.log().size()));
		assertTrue(Warnings.isEmpty());
	}

	@Test
	public void refusalsAndFailuresAreLoggedNotThrown() throws Exception {
		int before = Stub.log().size();
		// Five failing calls follow in turn: a wrong secret, a revoked session, an unknown key, a
		// port with nothing listening and a server replying without a Content-Type. Each setting
		// is put back before the next, so only one thing is wrong at a time.
		Global.put("LastDotFm.Secret", "wrong");
		Deploy.transmitTrackScrobble(1700000000L, "One", "Alpha", "First", "1", "45");
		Global.put("LastDotFm.Secret", LastFmStub.SECRET);
		Global.put("LastDotFm.Session", "revoked");
		Deploy.transmitUpdateNowPlaying("One", "Alpha", "First", "1", "45");
		Global.put("LastDotFm.Session", LastFmStub.SESSION);
		Global.put("LastDotFm.Key", "other");
		assertNull(Deploy.extractArtistInfo_Art("Alpha"));
		// The port is reserved and then freed when the socket closes, so a connection to it is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			Global.put("LastDotFm.Site", "http://127.0.0.1:" + closed.getLocalPort() + "/2.0/");
		}
		Deploy.transmitUpdateNowPlaying("One", "Alpha", "First", "1", "45");
		// A reply with no Content-Type is no reply.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		bare.start();
		Global.put("LastDotFm.Site", "http://127.0.0.1:" + bare.getAddress().getPort() + "/2.0/");
		try {
			Deploy.transmitUpdateNowPlaying("One", "Alpha", "First", "1", "45");
		} finally {
			bare.stop(0);
		}

		// Nothing reaches the log, and each failure gives one warning in order. The first three
		// carry the service's error codes 13, 9 and 10, and the last two start with the language
		// key LastDotFm.Error.Reply.
		assertEquals(before, Stub.log().size());
		assertEquals(5, Warnings.size());
		assertTrue(Warnings.get(0), Warnings.get(0).contains("13 Invalid method signature"));
		assertTrue(Warnings.get(1), Warnings.get(1).contains("9 Invalid session key"));
		assertTrue(Warnings.get(2), Warnings.get(2).contains("10 Invalid API key"));
		assertTrue(Warnings.get(3), Warnings.get(3).startsWith("LastDotFm.Error.Reply"));
		assertTrue(Warnings.get(4), Warnings.get(4).startsWith("LastDotFm.Error.Reply"));
	}

	@Test
	public void infoRepliesGiveImageAndSummaryOrNull() {
		// A found image comes back as the address LastFmStub.image builds for that entry.
		assertEquals(Stub.image("Alpha/First"), Deploy.extractAlbumInfo_Art("First", "Alpha"));
		assertEquals(Stub.image("Beta"), Deploy.extractArtistInfo_Art("Beta"));
		// Beta/Second has only empty <image> elements.
		assertNull(Deploy.extractAlbumInfo_Art("Second", "Beta"));
		assertTrue(Warnings.isEmpty());

		// A profile holds Summary and Art. Art is null when there is no image, and Alpha's bio
		// keeps its line break.
		Map<String, String> album = Deploy.extractAlbumInfo_Profile("Second", "Beta");
		assertEquals("Second wiki", album.get("Summary"));
		assertNull(album.get("Art"));
		Map<String, String> artist = Deploy.extractArtistInfo_Profile("Alpha");
		assertEquals("Alpha bio\nin two lines", artist.get("Summary"));
		assertEquals(Stub.image("Alpha"), artist.get("Art"));

		// An unknown album gives null art and an unknown artist an empty profile, each logging one
		// warning; the first carries error code 6.
		assertNull(Deploy.extractAlbumInfo_Art("Missing", "Alpha"));
		assertTrue(Deploy.extractArtistInfo_Profile("Nobody").isEmpty());
		assertEquals(2, Warnings.size());
		assertTrue(Warnings.get(0), Warnings.get(0).contains(" 6 "));
	}
}
