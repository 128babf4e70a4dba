package org.ixleria.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Both tickers scroll a title wider than their width while getText() keeps the title set, and
 * stop for a title that fits.
 */
public class TickerLabelTest {

	private static final String LONG = "Some Artist - A Title Far Too Long To Fit In Eighty Pixels";

	private void check(TickerSimpleLabel label) throws Exception {
		SwingUtilities.invokeAndWait(() -> label.setSize(label.getPreferredSize()));
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(label.Offset > 0);
			assertEquals(LONG, label.getText());
			assertEquals(80, label.getPreferredSize().width);
			// Painting every step of a whole cycle, across the wrap, must not fail.
			for (int i = 0; i < 600; i++) {
				label.advance();
				label.paint(new BufferedImage(80, 20, BufferedImage.TYPE_INT_ARGB).getGraphics());
			}
			label.setText("Short");
			assertEquals(0, label.Offset);
			assertFalse(label.Ticker.isRunning());
			label.paint(new BufferedImage(80, 20, BufferedImage.TYPE_INT_ARGB).getGraphics());
		});
	}

	@Test
	public void simpleTickerScrollsAndKeepsText() throws Exception {
		TickerSimpleLabel label = new TickerSimpleLabel(LONG, new Font("Dialog", Font.BOLD, 12), 80);
		label.setSeparator(" :: ");
		check(label);
	}

	@Test
	public void bufferedTickerScrollsAndKeepsText() throws Exception {
		check(new TickerBufferedLabel(LONG, new Font("Dialog", Font.BOLD, 12), 80));
	}
}
