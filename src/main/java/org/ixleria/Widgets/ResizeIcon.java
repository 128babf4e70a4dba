package org.ixleria.Widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The grip of a window's resize corner: three diagonal grooves, each a shadow line with a
 * highlight line beside it, running from the bottom edge to the right edge.
 */
public class ResizeIcon implements Icon {
	// Side of the square icon and distance between two grooves, in pixels
	private static final int SIZE = 12;
	private static final int GROOVE = 4;

	/**
	 * Draws the grooves into the icon's square at the given point.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color shadow = UIManager.getColor("controlShadow");
		Color light = UIManager.getColor("controlLtHighlight");
		for (int k = 0; k < SIZE; k += GROOVE) {
			g.setColor(shadow != null ? shadow : Color.GRAY);
			g.drawLine(x + k, y + SIZE - 1, x + SIZE - 1, y + k);
			g.setColor(light != null ? light : Color.WHITE);
			g.drawLine(x + k + 1, y + SIZE - 1, x + SIZE - 1, y + k + 1);
		}
	}

	/**
	 * Returns the icon's width.
	 */
	public int getIconWidth() {
		return SIZE;
	}

	/**
	 * Returns the icon's height.
	 */
	public int getIconHeight() {
		return SIZE;
	}
}
