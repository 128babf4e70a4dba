package org.ixleria.Widgets;

import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A ticker label that scrolls text wider than its width smoothly, a pixel at a time, by drawing
 * an image of the text and separator twice side by side. getText() returns the text set.
 */
public class TickerBufferedLabel extends TickerSimpleLabel {
	private static final long serialVersionUID = 1L;
	// Milliseconds between two one-pixel steps
	private static final int STEP_DELAY = 40;

	// Image of the text and separator, made on the first paint after a change
	private BufferedImage Strip = null;

	/**
	 * Instantiates a new <code>TickerBufferedLabel</code>.
	 * @param text text to show
	 * @param font font of the text
	 * @param width width of the label in pixels
	 */
	public TickerBufferedLabel(String text, Font font, int width) {
		super(text, font, width, STEP_DELAY);
	}

	@Override
	protected void restart() {
		this.Strip = null;
		super.restart();
	}

	/** Moves the view on by one pixel. */
	@Override
	protected void advance() {
		this.Offset = (this.Offset + 1) % this.getFontMetrics(this.getFont()).stringWidth(this.getText() + this.Separator);
	}

	@Override
	protected void paintText(Graphics2D g, int x, int y) {
		if (!this.isScrolling()) {
			g.drawString(this.getText(), x, y);
			return;
		}
		FontMetrics metrics = g.getFontMetrics();
		if (this.Strip == null) {
			String loop = this.getText() + this.Separator;
			this.Strip = new BufferedImage(metrics.stringWidth(loop), metrics.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D s = this.Strip.createGraphics();
			s.setRenderingHints(g.getRenderingHints());
			s.setFont(g.getFont());
			s.setColor(g.getColor());
			s.drawString(loop, 0, metrics.getAscent());
			s.dispose();
		}
		int top = y - metrics.getAscent();
		g.drawImage(this.Strip, x - this.Offset, top, null);
		g.drawImage(this.Strip, x - this.Offset + this.Strip.getWidth(), top, null);
	}
}
