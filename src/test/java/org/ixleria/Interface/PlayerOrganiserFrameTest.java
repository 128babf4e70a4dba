/*
 * Before any test runs, openbox starts with a tray, an MPD server is loaded with songs, and a
 * temporary user directory gets a copied and patched main database. One host, Local, is created
 * pointing at that server, then Lyra.main runs and its PlayerOrganiserFrame is kept. All tests
 * share this one running Lyra and the same MPD, so host modes, the playlist, ratings and hosts
 * carry from test to test. Several tests therefore set the modes they rely on first. Components
 * are found by name through all and named, and clicks run on the event thread through edt. Effects
 * on the host are checked by polling MPD's status through waitFor.
 */
package org.ixleria.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.MpdServer;
import org.ixleria.Operations;
import org.ixleria.Patch;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The windows as a user meets them: Lyra started on a user directory with one host (MPD on
 * loopback), under a window manager (openbox) with a system tray (trayer), its organiser driven
 * through its own components, the host seen through MPD.
 */
public class PlayerOrganiserFrameTest {

	/**
	 * These static fields hold the single Lyra run shared by every test; Frame is the organiser
	 * found once Lyra has started.
	 */
	private static MpdServer Mpd;
	private static File User;
	private static Ledger Logger = new Ledger();
	private static Interface Db;
	private static Comptroller Manager;
	private static PlayerOrganiserFrame Frame;
	/**
	 * Desktop is the window manager process; it and its descendants, the tray among them, are
	 * destroyed after the class.
	 */
	private static Process Desktop;

	@BeforeClass
	public static void startLyra() throws Exception {
		// openbox starts trayer once it manages the screen; Lyra adds its tray icon only when a
		// tray is there as it starts.
		Desktop = new ProcessBuilder("openbox", "--startup", "trayer --edge bottom --align right").start();
		// The tray must be up before Lyra starts, or no tray icon is added and the tray test
		// fails.
		waitFor("a system tray", SystemTray::isSupported);
		Mpd = MpdServer.start();
		Mpd.command("add Alpha");
		Mpd.command("add Beta");
		User = Files.createTempDirectory("lyra-windows").toFile();
		// Lyra.rootUser points Lyra at the temporary directory, which holds the conf, host and
		// logs folders it uses.
		for (String dir : new String[] {Lyra.CONF, Lyra.HOST, Lyra.LOGS}) new File(User, dir).mkdir();
		Lyra.rootUser = User;
		File main = new File(User, Lyra.CONF + Lyra.DATABASE);
		// Copies the database bundled at DB_SOURCE into conf, where Db then connects to it.
		assertTrue(new Operations(Logger).jarCopy(Lyra.DB_SOURCE + Lyra.CONF + Lyra.DATABASE, main));
		Db = new Interface(Logger);
		assertTrue(Db.Connect(main));
		Manager = new Comptroller(Db);
		// Patches the copied database from the version the Comptroller reports before any host is
		// written into it.
		Patch.mainPatch(Logger, Db, Manager.getSystemVersion());
		// Local is the host Lyra connects to; its database ends up as host/Local.db3, which the
		// rating test opens directly.
		assertTrue(createHost("Local"));

		// main runs on its own thread with -u naming the user directory; the join allows a minute,
		// and a still-running thread fails the setup.
		Thread start = new Thread(() -> Lyra.main(new String[] {"-u", User.getAbsolutePath()}));
		start.start();
		start.join(60000);
		assertFalse("Lyra did not finish starting", start.isAlive());
		assertTrue("Lyra did not connect to the host", Lyra.StateSave);
		// If several organiser frames exist, the last one in the frame list is kept.
		for (Frame frame : java.awt.Frame.getFrames())
			if (frame instanceof PlayerOrganiserFrame) Frame = (PlayerOrganiserFrame) frame;
		assertNotNull(Frame);
	}

	@AfterClass
	public static void stopMpd() {
		if (Mpd != null) Mpd.close();
		if (Desktop == null) return;
		// Descendants are destroyed first, since destroying a process does not end the children it
		// started.
		Desktop.descendants().forEach(ProcessHandle::destroy);
		Desktop.destroy();
	}

	private static boolean createHost(String ident) {
		Map<String, String> lang = new HashMap<String, String>();
		lang.put("Host.Insert", "Host MHOST added");
		Map<String, String> details = new HashMap<String, String>();
		details.put("Identifier", ident);
		details.put("Host", "127.0.0.1");
		// The host points at the running MPD's port on loopback, with an empty password.
		details.put("Port", Integer.toString(Mpd.getPort()));
		details.put("Password", "");
		return new Operations(Logger).hostCreate(Manager, lang, details);
	}

	/* ---- helpers ---- */

	private static void edt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	private static void waitFor(String what, BooleanSupplier test) throws Exception {
		// Twenty-second limit, polled every 50 ms; what names the wait in the failure message.
		long end = System.currentTimeMillis() + 20000;
		while (!test.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/**
	 * Collects every descendant of the type depth-first in component order, including components
	 * nested inside earlier matches.
	 */
	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static <T extends Component> T named(Container root, Class<T> type, String name) {
		// The first match by name in that order wins; a missing component fails the test instead
		// of returning null.
		for (T item : all(root, type)) if (name.equals(item.getName())) return item;
		throw new AssertionError("no component " + name);
	}

	private static String status(String key) {
		try {
			// Sends status to MPD and returns the text after "key: ", so "state: play" gives
			// "play". It returns null when the key is absent, and any MPD error fails the test.
			for (String line : Mpd.command("status"))
				if (line.startsWith(key + ": ")) return line.substring(key.length() + 2);
			return null;
		} catch (Exception e) { throw new AssertionError(e); }
	}

	/**
	 * Only a displayable compact frame counts, so disposed ones still listed by getFrames are
	 * skipped.
	 */
	private static PlayerCompactFrame compact() {
		for (Frame frame : java.awt.Frame.getFrames())
			if (frame instanceof PlayerCompactFrame && frame.isDisplayable()) return (PlayerCompactFrame) frame;
		throw new AssertionError("no compact window");
	}

	private static JMenuItem menuItem(String name) {
		// Searches only the direct items of each menu in the organiser's menu bar, by component
		// name.
		for (int i = 0; i < Frame.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = Frame.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (name.equals(menu.getItem(j).getName())) return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + name);
	}

	private static JDialog dialogWith(Class<? extends Component> type) throws Exception {
		// A one-element array lets the lambda keep the dialog it found; when several match, the
		// last in Window.getWindows wins.
		JDialog[] found = new JDialog[1];
		waitFor("a dialog with " + type.getSimpleName(), () -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && !all((JDialog) window, type).isEmpty())
					found[0] = (JDialog) window;
			return found[0] != null;
		});
		return found[0];
	}

	private static int row(JTable table, String title) {
		// Column 2 holds the title; the first row with that title is returned.
		for (int row = 0; row < table.getRowCount(); row++)
			if (title.equals(table.getValueAt(row, 2))) return row;
		throw new AssertionError("no song " + title);
	}

	/**
	 * Sends only a MOUSE_CLICKED event, with no press or release, at the target's centre in its
	 * own coordinates; count is the click count.
	 */
	private static void click(Component target, int count) {
		Rectangle box = target.getBounds();
		target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
			box.width / 2, box.height / 2, count, false, MouseEvent.BUTTON1));
	}

	/* ---- jobs ---- */

	@Test
	public void panelControlsChangeTheHost() throws Exception {
		// Stopped first so the play button shows the play icon, which the next wait checks by its
		// file name.
		Mpd.command("stop");
		JButton play = named(Frame, JButton.class, "CONTROL.PLAY");
		waitFor("the play icon", () -> play.getIcon().toString().endsWith("Player-Play.png"));
		edt(play::doClick);
		// The effect is checked on the host itself, by polling status until MPD reports it.
		waitFor("the host playing", () -> "play".equals(status("state")));
		String song = status("song");
		edt(named(Frame, JButton.class, "CONTROL.NEXT")::doClick);
		// status song is the playlist position, so pressing next must change it.
		waitFor("the next song", () -> !song.equals(status("song")));
		String random = status("random");
		edt(named(Frame, JToggleButton.class, "OPTIONS.RANDOM")::doClick);
		// Only a change is checked, not the new value, because random's starting value depends on
		// earlier tests.
		waitFor("random switched", () -> !random.equals(status("random")));
	}

	@Test
	public void hostChangesShowInThePanel() throws Exception {
		Mpd.command("repeat 1");
		// MPD counts playlist positions from zero, so play 2 starts the third song, whose title
		// holds "Three".
		Mpd.command("play 2");
		JToggleButton repeat = named(Frame, JToggleButton.class, "OPTIONS.REPEAT");
		waitFor("the repeat toggle", repeat::isSelected);
		waitFor("the title of song 3", () -> all(Frame, JLabel.class).stream()
			.anyMatch(label -> String.valueOf(label.getText()).contains("Three")));
		Mpd.command("repeat 0");
		waitFor("the repeat toggle cleared", () -> !repeat.isSelected());
	}

	@Test
	public void compactWindowAndBackShowsChangesMadeMeanwhile() throws Exception {
		// single is cleared first so that setting it while the organiser is hidden is a visible
		// change.
		Mpd.command("single 0");
		JToggleButton single = named(Frame, JToggleButton.class, "OPTIONS.SINGLE");
		waitFor("the single toggle cleared", () -> !single.isSelected());
		edt(named(Frame, JButton.class, "ACTION.COMPACT")::doClick);
		PlayerCompactFrame compact = compact();
		assertTrue(compact.isVisible());
		assertFalse(Frame.isVisible());

		// The organiser skips host updates while hidden and catches up when shown again.
		Mpd.command("single 1");
		// Gives the host change time to arrive while the organiser is still hidden, so the
		// catch-up on return is what gets tested.
		Thread.sleep(500);
		edt(named(compact, JButton.class, "ACTION.ORGANIZER")::doClick);
		assertTrue(Frame.isVisible());
		assertFalse(compact.isVisible());
		waitFor("the single toggle after return", single::isSelected);
		// Puts single back to 0 for later tests.
		Mpd.command("single 0");
	}

	@Test
	public void panelAndCompactWindowBuildWithTheirOwnTextsAndNoHost() throws Exception {
		edt(() -> {
			// Both are built on the event thread with no host connected, and their play controls
			// must start disabled.
			PlayerPanel panel = new PlayerPanel();
			assertFalse(named(panel, JButton.class, "CONTROL.PLAY").isEnabled());
			PlayerCompactFrame window = new PlayerCompactFrame();
			assertFalse(named(window, JButton.class, "ACTION.PLAY").isEnabled());
			window.dispose();
		});
	}

	@Test
	public void compactWindowMinimisedToTheTrayComesBackOnAClick() throws Exception {
		// The tray icon exists only if Lyra found the tray at start.
		assertTrue(LyraTrayIcon.isInstanced());
		edt(named(Frame, JButton.class, "ACTION.COMPACT")::doClick);
		PlayerCompactFrame window = compact();
		waitFor("the compact window on screen", () -> onScreen(window));
		// Two rounds check that hiding to the tray and coming back works more than once.
		for (int round = 0; round < 2; round++) {
			edt(() -> window.setExtendedState(java.awt.Frame.ICONIFIED));
			waitFor("the compact window hidden to the tray", () -> !window.isVisible());
			// Only the first tray icon is used, and its listeners get a single left click directly
			// rather than through the tray.
			TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
			for (MouseListener listener : icon.getMouseListeners())
				listener.mouseClicked(new MouseEvent(window, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					0, 0, 1, false, MouseEvent.BUTTON1));
			// Shown but left iconified by the window manager, it would not be drawn on the screen.
			waitFor("the compact window back on screen", () -> onScreen(window));
		}
		edt(named(window, JButton.class, "ACTION.ORGANIZER")::doClick);
		assertTrue(Frame.isVisible());
	}

	/* Whether the screen shows the window: a quarter of its pixels in its content's colour. */
	private static boolean onScreen(Window window) {
		if (!window.isShowing()) return false;
		try {
			BufferedImage shot = new Robot().createScreenCapture(window.getBounds());
			// Each captured pixel is compared exactly with the content pane's background. More
			// than a quarter matching, so over 2500 pixels of a 100 by 100 capture, counts as
			// drawn.
			int colour = ((JFrame) window).getContentPane().getBackground().getRGB(), hits = 0;
			for (int x = 0; x < shot.getWidth(); x++)
				for (int y = 0; y < shot.getHeight(); y++) if (shot.getRGB(x, y) == colour) hits++;
			return hits * 4 > shot.getWidth() * shot.getHeight();
		} catch (Exception e) { throw new AssertionError(e); }
	}

	@Test
	public void ratingIsStoredAndKeptThroughALibrarySync() throws Exception {
		JTable table = named(Frame, JTable.class, "TABLE.SONGS");
		// Waits for at least four songs before counting rows.
		waitFor("the songs", () -> table.getRowCount() >= 4);
		int count = table.getRowCount();
		// Leaving an edit without a star, by editing another row, keeps the level it had.
		edt(() -> table.editCellAt(row(table, "Two"), 4));
		edt(() -> table.editCellAt(row(table, "One"), 4));
		assertEquals(0, table.getValueAt(row(table, "Two"), 4));
		// One's editor is a container of labels named by star level; clicking "4" sets the rating
		// and must end the edit.
		Container bar = (Container) table.getEditorComponent();
		edt(() -> click(named(bar, JLabel.class, "4"), 1));
		assertFalse(table.isEditing());

		// The rating is read from the host's own database file, where One is Alpha/First/01.flac
		// and the value is stored as the text "4".
		Interface host = new Interface(Logger);
		assertTrue(host.Connect(new File(User, Lyra.HOST + "Local.db3")));
		assertEquals("4", host.selectRows("SELECT Rating FROM Song WHERE File = ?", "Alpha/First/01.flac").get(0).get("Rating"));
		host.Disconnect();

		// A new file on the host: the library syncs and the table reloads with the rating kept.
		Files.copy(new File(Mpd.getMusicDir(), "Untagged.flac").toPath(), new File(Mpd.getMusicDir(), "Extra.flac").toPath());
		Mpd.command("update");
		waitFor("the reloaded table", () -> table.getRowCount() == count + 1);
		assertEquals(4, table.getValueAt(row(table, "One"), 4));
	}

	@Test
	public void doubleClickAddsTheSongToThePlayList() throws Exception {
		JTable table = named(Frame, JTable.class, "TABLE.SONGS");
		waitFor("the songs", () -> table.getRowCount() >= 4);
		// The length before adding is also the zero-based position of the song that will be
		// appended, which playlistinfo reads below.
		int length = Integer.parseInt(status("playlistlength"));
		edt(() -> {
			// A double click lands 2 pixels inside the top-left of Two's first cell.
			Rectangle cell = table.getCellRect(row(table, "Two"), 0, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
		});
		waitFor("the song added", () -> Integer.parseInt(status("playlistlength")) == length + 1);
		List<String> last = Mpd.command("playlistinfo " + length);
		assertTrue(last.contains("file: Alpha/First/02.flac"));
	}

	@Test
	public void helpItemOpensItsDocumentOnceAndShowsItAgain() throws Exception {
		SwingUtilities.invokeLater(menuItem("Help-About")::doClick);
		JFrame[] viewer = new JFrame[1];
		waitFor("the help viewer", () -> {
			for (Frame frame : java.awt.Frame.getFrames())
				if (frame.isShowing() && frame instanceof JFrame && !(frame instanceof PlayerOrganiserFrame)
						&& !(frame instanceof PlayerCompactFrame)) viewer[0] = (JFrame) frame;
			return viewer[0] != null;
		});
		// The frame count is taken after the first open; the second open must show the same viewer
		// again without adding a frame.
		int frames = java.awt.Frame.getFrames().length;
		edt(() -> viewer[0].setVisible(false));
		edt(menuItem("Help-About")::doClick);
		assertTrue(viewer[0].isVisible());
		assertEquals(frames, java.awt.Frame.getFrames().length);
		edt(() -> viewer[0].setVisible(false));
	}

	/* Chooses a host in the removal dialog and confirms the notice that follows. */
	private static void removeThroughMenu(String ident) throws Exception {
		// Queued rather than waited on, as the chooser it opens is then found by its combo box.
		SwingUtilities.invokeLater(menuItem("MENU.HOST.REMOVE")::doClick);
		JDialog choose = dialogWith(JComboBox.class);
		// The chooser's OK button is matched by the look and feel's OK text for the dialog's
		// locale.
		String ok = UIManager.getString("OptionPane.okButtonText", choose.getLocale());
		edt(() -> {
			all(choose, JComboBox.class).get(0).setSelectedItem(ident);
			for (JButton button : all(choose, JButton.class)) if (ok.equals(button.getText())) button.doClick();
		});
		waitFor("the choice dialog closed", () -> !choose.isShowing());
		JDialog notice = dialogWith(JOptionPane.class);
		// The first button in the notice confirms it.
		edt(() -> all(notice, JButton.class).get(0).doClick());
		waitFor("the notice closed", () -> !notice.isShowing());
	}

	@Test
	public void hostRemovalDeletesAnotherHostAndKeepsTheActiveOne() throws Exception {
		// A second host points at the same MPD, and its database file must exist at once.
		assertTrue(createHost("Other"));
		File other = new File(User, Lyra.HOST + "Other.db3");
		assertTrue(other.isFile());

		removeThroughMenu("Other");
		assertFalse(Manager.getHostList().contains("Other"));
		assertFalse(other.exists());

		// Local is the host Lyra is using, so removing it must leave both its list entry and its
		// file.
		removeThroughMenu("Local");
		assertTrue(Manager.getHostList().contains("Local"));
		assertTrue(new File(User, Lyra.HOST + "Local.db3").isFile());
	}

	/* Opens the close dialog, unchecks "prompt next time" if asked, and presses a button. */
	private static boolean closeVerdict(String button, boolean clearPrompt) throws Exception {
		// A single-thread executor keeps the prompt off the test thread, and the verdict is read
		// with a 20-second limit; shutdownNow ends the executor either way.
		ExecutorService runner = Executors.newSingleThreadExecutor();
		try {
			Future<Boolean> verdict = runner.submit(() ->
				CloseApplicationDialog.getVerdict(Logger, Manager, Lyra.Self.Language, Frame));
			JDialog dialog = dialogWith(JCheckBox.class);
			assertTrue(dialog instanceof CloseApplicationDialog);
			edt(() -> {
				// clearPrompt unchecks the first check box before the named button is pressed.
				if (clearPrompt) all(dialog, JCheckBox.class).get(0).setSelected(false);
				named(dialog, JButton.class, button).doClick();
			});
			return verdict.get(20, TimeUnit.SECONDS);
		} finally {
			runner.shutdownNow();
		}
	}

	@Test
	public void closeDialogCancelKeepsAndAcceptStoresThePromptChoice() throws Exception {
		// Cancel returns false and leaves State.Close.Prompt at true even with the box unchecked;
		// Accept returns true and stores false.
		assertFalse(closeVerdict("CANCEL", true));
		assertEquals("true", setting("State.Close.Prompt"));
		assertTrue(closeVerdict("ACCEPT", true));
		assertEquals("false", setting("State.Close.Prompt"));
	}

	private static String setting(String tag) {
		// Reads the first row for the tag from the main database; a missing tag throws on get(0).
		return Db.selectRows("SELECT Value FROM main.Setting WHERE Tag = ?", tag).get(0).get("Value");
	}
}
