package org.ixleria.LastDotFm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.ixleria.Host.Status;
import org.ixleria.Host.Updater;
import org.ixleria.Ledger;
import org.ixleria.MpdServer;
import org.junit.Test;

/**
 * Snooper on the real MPD, joined as Lyra joins it: a song played over 30 seconds is scrobbled
 * once when it stops, however often it is paused and resumed; a song stopped before 30 seconds is
 * not, however long the player then stays stopped. ("stop", not "next": MPD 0.23 with the null
 * output at times hangs on "next" after half a minute of play.)
 */
public class SnooperTest {

	@Test
	public void onlySongsPlayedOverThirtySecondsAreScrobbled() throws Exception {
		try (MpdServer mpd = MpdServer.start(); LastFmStub stub = LastFmStub.start()) {
			mpd.command("add Alpha/First/01.flac");
			mpd.command("add Alpha/First/02.flac");
			Ledger logger = new Ledger();
			Map<String, String> lang = LastFmStub.lang();
			Updater watcher = new Updater(logger, mpd.details(), lang);
			Status status = watcher.startUpdate();
			assertNotNull(status);
			Snooper snoop = new Snooper(status, logger, stub.settings(), lang);
			watcher.addCoreListener(snoop);
			try {
				mpd.command("play 1");
				waitFor(stub, "track.updateNowPlaying\tAlpha\tTwo\t");
				Thread.sleep(2000);
				mpd.command("stop");
				Thread.sleep(31000);
				long start = System.currentTimeMillis() / 1000;
				mpd.command("play 0");
				waitFor(stub, "track.updateNowPlaying\tAlpha\tOne\t");
				Thread.sleep(31000);
				mpd.command("pause 1");
				Thread.sleep(500);
				mpd.command("pause 0");
				Thread.sleep(1000);
				mpd.command("stop");
				waitFor(stub, "track.scrobble\tAlpha\tOne\t");
				Thread.sleep(1000);

				List<String> scrobbles = stub.log().stream().filter(line -> line.startsWith("track.scrobble"))
					.collect(Collectors.toList());
				assertEquals(scrobbles.toString(), 1, scrobbles.size());
				long stamp = Long.parseLong(scrobbles.get(0).split("\t")[3]);
				assertTrue(stamp + " vs " + start, stamp >= start && stamp <= start + 2);
			} finally {
				watcher.stopUpdate();
			}
		}
	}

	/* Waits for a log line that starts with the given text. */
	private static void waitFor(LastFmStub stub, String start) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (stub.log().stream().noneMatch(line -> line.startsWith(start)) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(stub.log().toString(), stub.log().stream().anyMatch(line -> line.startsWith(start)));
	}
}
