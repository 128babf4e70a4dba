/*
 * Each test starts HostCreateDialog.getHostDetails on a background thread, which stores its map in
 * result when it returns. The test drives the named text fields and buttons on the event thread
 * through CloseGripTest's search helpers. A refused Accept raises a JOptionPane notice whose
 * message is the error's language key. The test checks that notice and dismisses it while the host
 * dialog stays showing. A valid Accept or a Cancel ends the thread.
 */
package org.ixleria.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.junit.Before;
import org.junit.Test;

/**
 * The host dialog as Lyra opens it: refused fields keep it open with a notice, Accept returns
 * the details, Cancel returns none.
 */
public class HostCreateDialogTest {

	/**
	 * Each key maps to itself, so the notice messages equal the keys that the assertions compare
	 * against.
	 */
	private Map<String, String> lang = new HashMap<String, String>();
	private AtomicReference<Map<String, String>> result = new AtomicReference<Map<String, String>>();
	private Thread prompt;
	private Window dialog;

	@Before
	public void open() throws Exception {
		Lyra.Global.put("Setting.Interface.Icons", "default");
		for (String key : new String[] {"Dialog.Confirm", "Dialog.Notice", "Button.Accept", "Button.Cancel", "Host.Create.Error.Identifier", "Host.Create.Error.Port"})
			lang.put(key, key);
		prompt = new Thread(() -> result.set(HostCreateDialog.getHostDetails(new Ledger(), lang, null)));
		prompt.start();
		// Waits for the ACCEPT button, not just the window, so the named fields exist before the
		// test fills them.
		dialog = CloseGripTest.await(w -> w instanceof HostCreateDialog && CloseGripTest.find(w, c -> "ACCEPT".equals(c.getName())) != null);
	}

	private void fill(String name, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JTextComponent) CloseGripTest.find(dialog, c -> name.equals(c.getName()))).setText(text));
	}

	private void click(String name) {
		// Queued without waiting, since a click that opens a modal notice does not return until
		// that notice closes.
		SwingUtilities.invokeLater(() -> ((AbstractButton) CloseGripTest.find(dialog, c -> name.equals(c.getName()))).doClick());
	}

	/* Waits for the notice, checks its text and that the host dialog stays, and dismisses it. */
	private void refused(String key) throws Exception {
		// Any showing window that holds a JOptionPane counts as the notice.
		Window notice = CloseGripTest.await(w -> CloseGripTest.find((Container) w, c -> c instanceof JOptionPane) != null);
		JOptionPane pane = (JOptionPane) CloseGripTest.find(notice, c -> c instanceof JOptionPane);
		assertEquals(key, pane.getMessage());
		assertTrue(dialog.isShowing());
		// Setting the pane's value closes the option pane's dialog, as pressing its button would.
		SwingUtilities.invokeAndWait(() -> pane.setValue(lang.get("Dialog.Confirm")));
	}

	@Test
	public void refusedFieldsKeepTheDialogAndAcceptReturnsDetails() throws Exception {
		fill("HOST", "localhost");
		click("ACCEPT");
		// Only HOST is filled at this point, so the identifier is the first field refused.
		refused("Host.Create.Error.Identifier");
		fill("IDENTIFIER", "Home");
		// The port text holds a letter o among the digits, so the port is refused even though the
		// identifier now passes.
		fill("PORT", "66o0");
		click("ACCEPT");
		refused("Host.Create.Error.Port");
		fill("PORT", "6601");
		fill("PASSWORD", "secret");
		click("ACCEPT");
		// The join is bounded at ten seconds; if the prompt never returned, result stays null and
		// details.get fails.
		prompt.join(10000);
		Map<String, String> details = result.get();
		assertEquals("Home", details.get("Identifier"));
		assertEquals("localhost", details.get("Host"));
		assertEquals("6601", details.get("Port"));
		assertEquals("secret", details.get("Password"));
	}

	@Test
	public void cancelReturnsNoDetails() throws Exception {
		fill("IDENTIFIER", "Home");
		fill("HOST", "localhost");
		click("CANCEL");
		prompt.join(10000);
		// Cancel yields an empty map, not null.
		assertTrue(result.get().isEmpty());
	}
}
