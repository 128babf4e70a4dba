package org.ixleria.Widgets;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A label of fixed width whose text, when wider than that width, scrolls by one character at a
 * time, with the separator between two repeats. getText() returns the text set; only the
 * painting shows the scrolled view.
 */
public class TickerSimpleLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	// Milliseconds between two steps of the simple ticker
	private static final int STEP_DELAY = 300;

	/** Width of the label in pixels */
	protected int Width;
	/** Text placed between two repeats of the scrolled text */
	protected String Separator = "   ";
	/** Distance the view has moved: characters here, pixels in the buffered ticker */
	protected int Offset = 0;
	/** Timer moving the view; null while JLabel's constructor runs */
	protected Timer Ticker = null;

	/**
	 * Instantiates a new <code>TickerSimpleLabel</code>.
	 * @param text text to show
	 * @param font font of the text
	 * @param width width of the label in pixels
	 */
	public TickerSimpleLabel(String text, Font font, int width) {
		this(text, font, width, STEP_DELAY);
	}

	/**
	 * Instantiates a ticker moving every given number of milliseconds.
	 * @param text text to show
	 * @param font font of the text
	 * @param width width of the label in pixels
	 * @param delay milliseconds between two steps
	 */
	protected TickerSimpleLabel(String text, Font font, int width, int delay) {
		super();
		this.Width = width;
		this.setFont(font);
		this.Ticker = new Timer(delay, e -> { this.advance(); this.repaint(); });
		this.setText(text);
	}

	/**
	 * Sets the text placed between two repeats of the scrolled text.
	 * @param separator separator text
	 */
	public void setSeparator(String separator) {
		this.Separator = separator;
		this.restart();
	}

	/**
	 * Sets the text and starts scrolling it from its beginning when it is wider than the label.
	 * @param text new text
	 */
	@Override
	public void setText(String text) {
		super.setText(text);
		this.restart();
	}

	/** Returns whether the text is wider than the label. */
	protected boolean isScrolling() {
		return this.getFontMetrics(this.getFont()).stringWidth(this.getText()) > this.Width;
	}

	/** Moves the view back to the start and runs the timer only while the text must scroll. */
	protected void restart() {
		if (this.Ticker == null) return;
		this.Offset = 0;
		if (this.isScrolling()) this.Ticker.restart();
		else this.Ticker.stop();
		this.repaint();
	}

	/** Moves the view on by one character. */
	protected void advance() {
		this.Offset = (this.Offset + 1) % (this.getText() + this.Separator).length();
	}

	/**
	 * Draws the view: the text rotated by the offset, or the text itself when it fits.
	 * @param g graphics clipped to the label's inner area
	 * @param x left edge of the text
	 * @param y baseline of the text
	 */
	protected void paintText(Graphics2D g, int x, int y) {
		String view = this.getText();
		if (this.isScrolling()) {
			String loop = view + this.Separator;
			view = loop.substring(this.Offset) + loop.substring(0, this.Offset);
		}
		g.drawString(view, x, y);
	}

	/**
	 * Paints the background when opaque and the view of the text inside the insets.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		if (this.isOpaque()) {
			g2.setColor(this.getBackground());
			g2.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		Map<?, ?> hints = (Map<?, ?>) Toolkit.getDefaultToolkit().getDesktopProperty("awt/font/desktophints");
		if (hints != null) g2.addRenderingHints(hints);
		Insets in = this.getInsets();
		g2.clipRect(in.left, in.top, this.getWidth() - in.left - in.right, this.getHeight() - in.top - in.bottom);
		g2.setFont(this.getFont());
		g2.setColor(this.getForeground());
		int y = in.top + (this.getHeight() - in.top - in.bottom - g2.getFontMetrics().getHeight()) / 2 + g2.getFontMetrics().getAscent();
		this.paintText(g2, in.left, y);
		g2.dispose();
	}

	/** Returns the given size with the label's width. */
	private Dimension sized(Dimension size) {
		return new Dimension(this.Width, size.height);
	}

	/**
	 * Returns the preferred size, as wide as the ticker's width.
	 */
	@Override
	public Dimension getPreferredSize() {
		return this.sized(super.getPreferredSize());
	}

	/**
	 * Returns the maximum size, as wide as the ticker's width.
	 */
	@Override
	public Dimension getMaximumSize() {
		return this.sized(super.getMaximumSize());
	}

	/**
	 * Returns the minimum size, as wide as the ticker's width.
	 */
	@Override
	public Dimension getMinimumSize() {
		return this.sized(super.getMinimumSize());
	}
}
