/*
 * Tests the host database against a running MPD server and fresh copies of the bundled databases,
 * patched as at start-up. setUp builds the chain in order: server, temporary database files, an
 * Interface connection with the host file attached, a Comptroller, both patches, a Terminus link
 * and an Updater whose Status the Library and Audit under test read. tearDown undoes it in
 * reverse. Each test then drives the server directly and polls the database until the expected
 * rows appear.
 */
package org.ixleria.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.ixleria.Ledger;
import org.ixleria.MpdServer;
import org.ixleria.Operations;
import org.ixleria.Patch;
import org.ixleria.Block.InfiniteProgressImpl;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.Updater;
import org.ixleria.Host.UpdaterTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The host database kept by the Library and the Audit from a real MPD, set up as Lyra sets it up.
 */
public class HostDatabaseTest {

	private Ledger Logger = new Ledger();
	private MpdServer Server;
	private Interface Db;
	private Comptroller Manager;
	private Terminus Host;
	private Updater Watcher;
	private Status Info;

	/* Block that counts how often it was shown. */
	private class CountedBlock extends InfiniteProgressImpl {
		/**
		 * Volatile so the test thread sees increments made from whichever thread shows the block.
		 */
		volatile int Shown = 0;
		/**
		 * A non-static inner class, so it can hand the enclosing test's Ledger to the block.
		 */
		CountedBlock() { super(Logger, "start"); }
		@Override
		public void startBlock() { Shown++; super.startBlock(); }
	}

	@Before
	public void setUp() throws Exception {
		Server = MpdServer.start();
		File dir = Files.createTempDirectory("lyra-db").toFile();
		dir.deleteOnExit();
		File main = new File(dir, "lyra.db3"), host = new File(dir, "host.db3");
		Operations ops = new Operations(Logger);
		// The && skips the host copy when the main copy fails; either failure stops the test here.
		assertTrue(ops.jarCopy("/db/conf/lyra.db3", main) && ops.jarCopy("/db/host/template.db3", host));
		main.deleteOnExit();
		host.deleteOnExit();
		Db = new Interface(Logger);
		// attachHost runs only once Connect has succeeded; later queries name the attached tables
		// as host.Audit.
		assertTrue(Db.Connect(main) && Db.attachHost(host));
		Manager = new Comptroller(Db);
		// Both versions are read after the host file is attached, and the main patch runs before
		// the host patch.
		Patch.mainPatch(Logger, Db, Manager.getSystemVersion());
		Patch.hostPatch(Logger, Db, Manager.getHostVersion());
		String port = String.valueOf(Server.getPort());
		Host = new Terminus(Logger, "127.0.0.1", port, "");
		assertTrue(Host.Connect());
		Watcher = new Updater(Logger, Server.details(), UpdaterTest.LANG);
		// The Status returned here is shared: the Library and Audit below read it while the
		// Updater refreshes it.
		Info = Watcher.startUpdate();
	}

	@After
	public void tearDown() {
		// The Updater stops first so it no longer talks to a server that is about to close.
		Watcher.stopUpdate();
		Host.Disconnect();
		Db.Disconnect();
		Server.close();
	}

	/**
	 * The condition is checked before the deadline, so one already true passes at once; otherwise
	 * it is retried every 20 ms for up to 10 seconds.
	 */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Keys songs by file path; a repeated path would keep only the last row.
	 */
	private Map<String, Map<String, String>> songs() {
		Map<String, Map<String, String>> songs = new HashMap<String, Map<String, String>>();
		for (Map<String, String> song : Manager.getSongList()) songs.put(song.get("File"), song);
		return songs;
	}

	@Test
	public void librarySyncsBehindTheBlockOnlyWhenTheHostDatabaseChanged() throws Exception {
		CountedBlock block = new CountedBlock();
		Library library = new Library(Logger, Manager, Host, block, Info, UpdaterTest.LANG);
		Watcher.addUpdateListener(library);
		// An empty task run with invokeAndWait returns only after earlier queued Swing events, so
		// anything already posted to the event thread has run before the checks.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, block.Shown);
		assertFalse(block.getPane().isVisible());
		// LANG returns each key as its text, so the block's message is the key itself.
		assertEquals("Library.Store", block.getMessage());
		Map<String, Map<String, String>> songs = songs();
		// The test music folder holds four files; the untagged one takes its file name as title.
		assertEquals(4, songs.size());
		assertEquals("Untagged.flac", songs.get("Untagged.flac").get("Title"));
		assertEquals("Three", songs.get("Beta/Second/01.flac").get("Title"));
		assertEquals("45", songs.get("Alpha/First/01.flac").get("Time"));

		// A second Library on an unchanged host must not show the block again, so Shown stays 1.
		new Library(Logger, Manager, Host, block, Info, UpdaterTest.LANG);
		assertEquals(1, block.Shown);

		// A rating set locally must survive the resync, while the deleted file must drop out once
		// the server rescans.
		assertTrue(Manager.updateRating("Alpha/First/01.flac", 4));
		assertTrue(new File(Server.getMusicDir(), "Beta/Second/01.flac").delete());
		Thread.sleep(1100); // db_update counts whole seconds
		Server.command("update");
		await("songs of the updated host", () -> songs().size() == 3);
		assertEquals("4", songs().get("Alpha/First/01.flac").get("Rating"));
		assertFalse(songs().containsKey("Beta/Second/01.flac"));
		// The changed host database made the Library show the block a second time.
		assertEquals(2, block.Shown);
	}

	@Test
	public void auditRecordsPlayListChangesAndPlayerStates() throws Exception {
		Watcher.addCoreListener(new Audit(Manager, Info, Logger, UpdaterTest.LANG));
		Server.command("add Alpha/First/02.flac");
		Server.command("add Beta/Second/01.flac");
		await("added rows", () -> Db.selectRows("SELECT * FROM host.Audit WHERE State = 'added'").size() == 2);
		// Positions count from 0: 'play 1' plays Beta/Second/01.flac, the second file added, and
		// 'delete 0' later removes Alpha/First/02.flac at the front.
		Server.command("play 1");
		await("play row", () -> Db.selectRows("SELECT * FROM host.Audit WHERE State = 'play'").size() > 0);
		Server.command("stop");
		Server.command("delete 0");
		await("removed row", () -> Db.selectRows("SELECT * FROM host.Audit WHERE State = 'removed'").size() == 1);
		List<Map<String, String>> rows = Db.selectRows("SELECT State, File FROM host.Audit ORDER BY rowid");
		// Ordered by rowid, the two 'added' rows come first, so the third row is the play.
		assertEquals("play Beta/Second/01.flac", rows.get(2).get("State") + " " + rows.get(2).get("File"));
		assertTrue(rows.contains(Map.of("State", "stop", "File", "Beta/Second/01.flac")));
		assertTrue(rows.contains(Map.of("State", "removed", "File", "Alpha/First/02.flac")));
	}
}
