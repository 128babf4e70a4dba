/*
 * Runs Lyra's startup and database layer against a fresh temporary user folder for each test.
 * setUp copies the shipped main database out of the jar into that folder, connects an Interface to
 * it and wraps it in a Comptroller, so every test begins from unpatched files. The usage test
 * captures standard output while it constructs Lyra. The patch test applies each patch twice to
 * show that the second run changes nothing.
 */
package org.ixleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.junit.Before;
import org.junit.Test;

/**
 * The start's switches and the databases as Lyra sets them up: shipped files patched to 1.0.4,
 * hosts, language and settings, against real SQLite files.
 */
public class LyraTest {

	private Ledger Logger = new Ledger();
	private Operations Ops = new Operations(Logger);
	private Interface Db;
	private Comptroller Manager;

	@Before
	public void setUp() throws Exception {
		// Lyra.rootUser is static, so each test sets it before anything reads it. The host folder
		// must exist before a template can be copied into it.
		Lyra.rootUser = Files.createTempDirectory("lyra-test").toFile();
		new File(Lyra.rootUser, Lyra.HOST).mkdir();
		File main = new File(Lyra.rootUser, Lyra.DATABASE);
		assertTrue(Ops.jarCopy(Lyra.DB_SOURCE + Lyra.CONF + Lyra.DATABASE, main));
		Db = new Interface(Logger);
		assertTrue(Db.Connect(main));
		Manager = new Comptroller(Db);
	}

	/* Runs Lyra with the given switches and returns what it printed. */
	private String start(String... args) {
		// The real stream is kept and restored in finally, so a Lyra constructor that throws
		// cannot leave System.out redirected for later tests.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			new Lyra(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void switchesRefusedPrintTheUsage() {
		assertTrue(start("-x", "value").contains("-d : Debugging level"));
		assertTrue(start("-d", "-l").contains("-u : User directory"));
		assertTrue(start("-dd", "FINE").contains("./lyra.jar [-X] [Argument]"));
		// A refused switch must leave nothing in the static Global map.
		assertFalse(Lyra.Global.containsKey("Debug.Level"));
	}

	@Test
	public void patchBringsShippedDatabasesTo104() throws Exception {
		// A null version marks the fresh copy as unpatched, so mainPatch runs all of its steps.
		assertNull(Manager.getSystemVersion());
		Patch.mainPatch(Logger, Db, Manager.getSystemVersion());
		assertEquals("1.0.4", Manager.getSystemVersion());
		Map<String, String> global = new HashMap<String, String>();
		Manager.fetchGlobal(global);
		assertEquals("pane", global.get("Setting.Interface.Block"));
		assertEquals("0", global.get("LastDotFm.Session"));
		assertEquals("true", global.get("Setting.Interface.Tray"));

		File host = new File(Lyra.rootUser, Lyra.HOST + Lyra.TEMPLATE);
		Ops.jarCopy(Lyra.DB_SOURCE + Lyra.HOST + Lyra.TEMPLATE, host);
		assertTrue(Db.attachHost(host));
		// The host template starts unpatched too, so hostPatch runs from its first step.
		assertNull(Manager.getHostVersion());
		Patch.hostPatch(Logger, Db, Manager.getHostVersion());
		assertEquals("1.0.4", Manager.getHostVersion());
		// The 1.0.1 layout carries the Art column.
		assertTrue(Db.updateRows("INSERT INTO host.Song (File, Title, Time, Art) VALUES (?, ?, ?, ?)", "a.flac", "a", 1, "a.png"));
		assertEquals("a.png", Manager.getSongArt("a.flac"));

		// A second run finds nothing to do.
		Patch.mainPatch(Logger, Db, Manager.getSystemVersion());
		Patch.hostPatch(Logger, Db, Manager.getHostVersion());
		assertEquals(1, Db.selectRows("SELECT Tag FROM main.Setting WHERE Tag = ?", "Program.Version").size());
		assertEquals("1.0.4", Manager.getHostVersion());
	}

	@Test
	public void hostCreateRefusesASecondHostOfTheSameNameOrOneWithoutItsDatabase() {
		Map<String, String> lang = new HashMap<String, String>();
		lang.put("Host.Insert", "Host MHOST added");
		Map<String, String> details = new HashMap<String, String>();
		details.put("Identifier", "My Host-1");
		details.put("Host", "127.0.0.1");
		details.put("Port", "6600");
		details.put("Password", "");
		// No host folder: the template copy fails and no host is stored.
		File folder = new File(Lyra.rootUser, Lyra.HOST);
		// delete succeeds only because the folder is still empty here.
		assertTrue(folder.delete());
		assertFalse(Ops.hostCreate(Manager, lang, details));
		assertEquals(0, Manager.getHostCount());
		assertTrue(folder.mkdir());
		assertTrue(Ops.hostCreate(Manager, lang, details));
		assertTrue(new File(Lyra.rootUser, Lyra.HOST + "My_Host_1.db3").isFile());
		// The file name comes from the identifier: "My Host-1" becomes "My_Host_1.db3", with the
		// space and the hyphen turned into underscores.
		assertEquals("My_Host_1.db3", Manager.getHostDetails().get("Filename"));

		Map<String, String> again = new HashMap<String, String>(details);
		// The copy drops any Filename key, so the second call gets the same fields as the first
		// and is refused for the repeated identifier alone.
		again.remove("Filename");
		assertFalse(Ops.hostCreate(Manager, lang, again));
		assertEquals(1, Manager.getHostCount());
	}

	@Test
	public void languageAndSettingsKeepASwitchValue() {
		assertEquals("EN.db3", Manager.getProgLanguage("EN"));
		assertNull(Manager.getProgLanguage("XX"));
		Map<String, String> global = new HashMap<String, String>();
		// fetchGlobal keeps a value already in the map, here Debug.Level, and fills in the keys
		// that are missing.
		global.put("Debug.Level", "FINE");
		Manager.fetchGlobal(global);
		assertEquals("FINE", global.get("Debug.Level"));
		assertEquals("default", global.get("Setting.Interface.Icons"));
	}

	@Test(timeout = 30000)
	public void defaultHelpOpensTheDocumentShippedWithLyra() {
		// pathIcon must point at the default icon set before HelpManager is built.
		Lyra.pathIcon = Lyra.IMG_SOURCE + "default/";
		HelpManager help = new HelpManager();
		assertEquals(1, help.viewerController.getDocument().getNumberOfPages());
	}
}
