package org.ixleria.Widgets;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** SKELETON: to be written. */
public class ResizeIcon implements Icon {
	public void paintIcon(Component c, Graphics g, int x, int y) { }
	public int getIconWidth() { return 12; }
	public int getIconHeight() { return 12; }
}
