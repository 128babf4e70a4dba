/*
 * Checks the Updater, its Status and the Pendulum clock while a second client, the test's own
 * server channel, changes the server. LANG lives here and is shared with the other tests, so every
 * text lookup returns its key. Each test starts a fresh server, and tearDown stops any Updater it
 * made before closing it. Events arrive on the updater's thread, so the tests poll with await
 * instead of checking at once.
 */
package org.ixleria.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.ixleria.Ledger;
import org.ixleria.MpdServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Updater, Status and clock against a real MPD changed by another client.
 */
public class UpdaterTest {

	/* Every text is its own key. */
	public static final Map<String, String> LANG = new HashMap<String, String>() {
		// Needed because the anonymous subclass inherits Serializable from HashMap.
		private static final long serialVersionUID = 1L;
		// Any key, present or not, returns its string form, e.g. get("Library.Store") gives
		// "Library.Store"; a null key gives "null".
		@Override
		public String get(Object key) { return String.valueOf(key); }
	};

	private Ledger Logger = new Ledger();
	private MpdServer Server;
	private Updater Watcher;

	@Before
	public void setUp() throws Exception {
		Server = MpdServer.start();
	}

	@After
	public void tearDown() {
		if (Watcher != null) Watcher.stopUpdate();
		Server.close();
	}

	/* Polls until the condition holds, failing after 10 seconds. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is only checked after a failed check, so a condition already true returns
		// at once.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private Updater watch() {
		return new Updater(Logger, Server.details(), LANG);
	}

	/**
	 * Joins the names of the set flags in a fixed order, each with a trailing space; an event with
	 * only the current flag gives "current ".
	 */
	private static String flags(UpdateEvent e) {
		return (e.isPlayer() ? "player " : "") + (e.isCurrent() ? "current " : "") + (e.isMixer() ? "mixer " : "")
			+ (e.isOptions() ? "options " : "") + (e.isDatabase() ? "database " : "");
	}

	/**
	 * Looks for the updater's thread by name among all live threads.
	 */
	private static boolean updaterAlive() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Lyra-Updater"));
	}

	@Test
	public void changesOfAnotherClientReachStatusThenCoreThenUpdateListeners() throws Exception {
		Watcher = watch();
		Status info = Watcher.startUpdate();
		// Every protocol feature Terminus knows is reported enabled by this server.
		assertTrue(info.getEnabledAsSet().containsAll(Terminus.PROTOCOL.values()));
		assertEquals("stop", info.getState().get("state"));
		List<String> seen = new CopyOnWriteArrayList<String>();
		Watcher.addUpdateListener(e -> seen.add("update " + flags(e)));
		Watcher.addCoreListener(e -> seen.add("core " + flags(e)));

		Server.command("add Alpha/First/02.flac");
		await("play list event", () -> seen.size() == 2);
		// Core listeners hear an event before update listeners, and adding a song raises only the
		// current flag.
		assertEquals(List.of("core current ", "update current "), seen);
		// Status already holds the added song's tags by the time the event is heard.
		assertEquals("Two", info.getCurrent().get(0).get("Title"));
		assertEquals("2", info.getCurrent().get(0).get("Track"));

		Server.command("play 0");
		await("player", () -> seen.contains("core player ") && "play".equals(info.getState().get("state")));
		assertEquals("0", info.getState().get("song"));
		// time is elapsed:total, and the second file lasts 6 seconds.
		assertTrue(info.getState().get("time").endsWith(":6"));

		Server.command("setvol 40");
		await("mixer", () -> seen.contains("update mixer ") && "40".equals(info.getState().get("volume")));
		Server.command("repeat 1");
		// fetchState turns the repeat field into a boolean.
		await("options", () -> seen.contains("update options ") && Status.fetchState(info.getState().get("repeat")));
		Server.command("update");
		await("database", () -> seen.contains("update database "));
	}

	@Test
	public void clockCountsFromTheHostTimeOnlyWhilePlaying() throws Exception {
		Server.command("add Alpha/First/01.flac");
		Server.command("play 0");
		// The 45-second song sits at 20 s before the Updater starts, so the clock must start from
		// the host time, not from 0.
		Server.command("seekcur 20");
		Watcher = watch();
		Status info = Watcher.startUpdate();
		Pendulum clock = new Pendulum(Logger, info, LANG);
		Watcher.addCoreListener(clock);
		List<int[]> ticks = new CopyOnWriteArrayList<int[]>();
		clock.addTimerListener((elapsed, total) -> ticks.add(new int[] {elapsed, total}));
		try {
			await("three ticks", () -> ticks.size() >= 3);
			assertEquals(45, ticks.get(0)[1]);
			assertTrue(ticks.get(0)[0] >= 20 && ticks.get(0)[0] <= 22);
			// Three ticks span about two seconds of play; the range 1 to 3 allows for timing.
			int counted = ticks.get(2)[0] - ticks.get(0)[0];
			assertTrue("counted " + counted, counted >= 1 && counted <= 3);

			Server.command("pause 1");
			await("pause", () -> "pause".equals(info.getState().get("state")));
			// The pause lets a tick already under way land before clearing; the next 1.3 s must
			// then bring none.
			Thread.sleep(100);
			ticks.clear();
			Thread.sleep(1300);
			assertTrue(ticks.isEmpty());

			// Seeking while paused and then resuming must restart the count from 5, not from the
			// paused time.
			Server.command("seekcur 5");
			Server.command("pause 0");
			await("tick after resuming", () -> !ticks.isEmpty());
			assertTrue(ticks.get(0)[0] >= 5 && ticks.get(0)[0] <= 7);
		} finally {
			// The clock runs apart from the Updater and is stopped here even when an assert fails.
			clock.stopRun();
		}
	}

	@Test
	public void updaterEndsQuietlyWhenStoppedFromItsThreadOrWhenTheHostIsLost() throws Exception {
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		// Collects exceptions escaping any thread, so the test can demand that none did.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		Watcher = watch();
		assertNotNull(Watcher.startUpdate());
		// The listener runs on the Updater's own thread, so stopUpdate is called from within it.
		Watcher.addUpdateListener(e -> Watcher.stopUpdate());
		Server.command("repeat 1");
		await("stop from its own thread", () -> !updaterAlive());

		Watcher = watch();
		assertNotNull(Watcher.startUpdate());
		// Closing the server under a running Updater must end its thread without error.
		Server.close();
		await("end after the host is lost", () -> !updaterAlive());
		assertTrue(thrown.isEmpty());
		// With no server to reach, startUpdate returns null rather than a Status.
		assertNull(watch().startUpdate());
	}
}
