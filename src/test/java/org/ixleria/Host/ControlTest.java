/*
 * Checks Playlist, Playback and Options against a running MPD server, reading its status
 * afterwards through the server's own command channel rather than the Terminus under test. Each
 * test gets a fresh server and a connected Terminus, both closed again in tearDown.
 */
package org.ixleria.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.ixleria.Ledger;
import org.ixleria.MpdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Player controls, play modes and play list additions as the host sees them afterwards.
 */
public class ControlTest {

	private Ledger Logger = new Ledger();
	private MpdServer Server;
	private Terminus Host;

	@Before
	public void setUp() throws Exception {
		Server = MpdServer.start();
		Host = new Terminus(Logger, "127.0.0.1", String.valueOf(Server.getPort()), "");
		assertTrue(Host.Connect());
	}

	@After
	public void tearDown() {
		Host.Disconnect();
		Server.close();
	}

	/**
	 * Reading over the server's own channel keeps a fault in Terminus from hiding in both the
	 * action and the check.
	 */
	private Map<String, String> status() throws Exception {
		return Terminus.parseMap(Server.command("status"));
	}

	@Test
	public void playbackMovesTheHostPlayer() throws Exception {
		Playlist lists = new Playlist(Logger, null, Host, UpdaterTest.LANG);
		assertTrue(lists.addSong("Alpha/First/01.flac"));
		assertTrue(lists.addSong("Alpha/First/02.flac"));
		assertTrue(lists.addSong("Beta/Second/01.flac"));
		// A file unknown to the server is refused, and the list stays at three.
		assertFalse(lists.addSong("Missing.flac"));
		assertEquals("3", status().get("playlistlength"));

		Playback control = new Playback(Logger, Host, UpdaterTest.LANG);
		// Positions count from 0, so 1 is the second file added and 'song' reports 1.
		control.playStart(1);
		assertEquals("play", status().get("state"));
		assertEquals("1", status().get("song"));
		control.playNext();
		assertEquals("2", status().get("song"));
		control.playPrevious();
		assertEquals("1", status().get("song"));
		control.playPause();
		assertEquals("pause", status().get("state"));
		control.playResume();
		assertEquals("play", status().get("state"));
		// playSeek takes the song id, not its position, plus the seconds to jump to; elapsed keeps
		// growing while playing, hence >=.
		control.playSeek(Integer.parseInt(status().get("songid")), 4);
		assertTrue(Double.parseDouble(status().get("elapsed")) >= 4);
		control.playStop();
		assertEquals("stop", status().get("state"));
	}

	@Test
	public void optionsSetTheHostModes() throws Exception {
		Server.command("add Alpha/First/01.flac");
		Server.command("play 0");
		Options modes = new Options(Logger, Host, UpdaterTest.LANG);
		modes.setVolume(30);
		modes.setCrossfade(2);
		modes.setRandom(true);
		modes.setRepeat(true);
		modes.setSingle(true);
		Map<String, String> state = status();
		assertEquals("30", state.get("volume"));
		assertEquals("2", state.get("xfade"));
		// Each flag reads 1 when on, giving 111; joining the three checks them in one assert.
		assertEquals("111", state.get("random") + state.get("repeat") + state.get("single"));
		modes.setRandom(false);
		modes.setRepeat(false);
		modes.setSingle(false);
		state = status();
		assertEquals("000", state.get("random") + state.get("repeat") + state.get("single"));
	}

	@Test
	public void terminusQuotesArgumentsReopensADroppedLinkAndFailsOnARefusedPassword() throws Exception {
		// The name holds quotes, a backslash and a non-ASCII letter, which the argument quoting
		// must pass through unchanged.
		String odd = "Odd \"quoted\" back\\slash é.flac";
		Files.copy(new File(Server.getMusicDir(), "Untagged.flac").toPath(), new File(Server.getMusicDir(), odd).toPath());
		Server.command("update");
		long end = System.currentTimeMillis() + 10000;
		while (status().containsKey("updating_db") && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(new Playlist(Logger, null, Host, UpdaterTest.LANG).addSong(odd));
		assertEquals("file: " + odd, Server.command("playlistinfo").get(0));

		// After 'close' the server drops the link, so no reply comes back; the next command must
		// reopen it and see the one song added above.
		assertNull(Host.sendCommand("close"));
		assertEquals("1", Terminus.parseMap(Host.sendCommand("status")).get("playlistlength"));

		// Connect reports false when the server refuses the password.
		assertFalse(new Terminus(Logger, "127.0.0.1", String.valueOf(Server.getPort()), "wrong").Connect());
	}
}
