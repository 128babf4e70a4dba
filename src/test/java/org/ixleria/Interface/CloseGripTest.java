/*
 * Runs CloseApplicationDialog.getVerdict on its own thread and waits for the dialog to show with
 * its resize grip. It then sends synthetic press and drag events to the grip on the event thread
 * and checks the dialog's size. find and await are also used by HostCreateDialogTest. settles
 * polls because the window only reaches the expected size some time after the drag. Pressing
 * Cancel ends the prompt so the thread can be joined and its verdict checked.
 */
package org.ixleria.Interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Widgets.ResizeIcon;
import org.junit.Test;

/**
 * The close dialog's grip resizes the dialog by the drag, never below its minimum size.
 */
public class CloseGripTest {

	/* Returns the first component under the container that the test accepts, or null. */
	static Component find(Container parent, Predicate<Component> test) {
		// Depth-first: a child is tested before its own descendants, so the first match in
		// component order wins.
		for (Component c : parent.getComponents()) {
			if (test.test(c)) return c;
			if (c instanceof Container) {
				Component found = find((Container) c, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/* Waits for a showing window that the test accepts. */
	static Window await(Predicate<Window> test) throws InterruptedException {
		// At most 100 polls of 100 ms, about ten seconds, before the test fails.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) if (w.isShowing() && test.test(w)) return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no such window");
	}

	private static void drag(Component grip, int id, int x, int y) {
		// Every event carries button 1 held, and x and y are relative to the grip.
		grip.dispatchEvent(new MouseEvent(grip, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 1, 1, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/* Waits for the window to take the size: X reports each earlier size back as it goes. */
	private static void settles(Window window, Dimension size) throws InterruptedException {
		// At most 100 polls of 50 ms; if the size never matches, the assert reports the last size
		// seen.
		for (int i = 0; i < 100 && !size.equals(window.getSize()); i++) Thread.sleep(50);
		assertEquals(size, window.getSize());
	}

	@Test
	public void gripDragResizesTheDialog() throws Exception {
		Lyra.Global.put("Setting.Interface.Icons", "default");
		// Each text key maps to itself, so the dialog's texts are just their keys.
		Map<String, String> lang = new HashMap<String, String>();
		for (String key : new String[] {"Close.Window.Title", "Close.Message.Notice", "Close.Message.Prompt", "Button.Accept", "Button.Cancel", "Close.Log.Cancel"})
			lang.put(key, key);
		AtomicBoolean verdict = new AtomicBoolean(true);
		// The verdict starts at true, so a false at the end can only come from the dialog's
		// answer.
		Thread prompt = new Thread(() -> verdict.set(CloseApplicationDialog.getVerdict(new Ledger(), null, lang, null)));
		prompt.start();
		Predicate<Component> isGrip = c -> c instanceof JLabel && ((JLabel) c).getIcon() instanceof ResizeIcon;
		// Waits until the grip is inside the dialog, not only until the dialog shows, so the find
		// below does not return null.
		Window dialog = await(w -> w instanceof CloseApplicationDialog && find(w, isGrip) != null);
		Component grip = find(dialog, isGrip);
		Dimension start = dialog.getSize();
		SwingUtilities.invokeAndWait(() -> {
			// Pressed at (500, 400) and dragged to (540, 430), so the expected size is the start
			// size plus 40 wide and 30 high.
			drag(grip, MouseEvent.MOUSE_PRESSED, 500, 400);
			drag(grip, MouseEvent.MOUSE_DRAGGED, 540, 430);
		});
		settles(dialog, new Dimension(start.width + 40, start.height + 30));
		// A drag far past the origin asks for a size below the minimum; the dialog must stop at
		// getMinimumSize.
		SwingUtilities.invokeAndWait(() -> drag(grip, MouseEvent.MOUSE_DRAGGED, -2000, -2000));
		settles(dialog, dialog.getMinimumSize());
		SwingUtilities.invokeLater(() -> ((JButton) find((Container) dialog, c -> "CANCEL".equals(c.getName()))).doClick());
		// The join waits at most ten seconds; Cancel must have turned the verdict false.
		prompt.join(10000);
		assertFalse(verdict.get());
	}
}
