package org.ixleria.Widgets;

import java.awt.Font;

import javax.swing.JLabel;

/** SKELETON: to be written. */
public class TickerSimpleLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	public TickerSimpleLabel(String text, Font font, int width) { super(text); setFont(font); }
	public void setSeparator(String separator) { }
}
