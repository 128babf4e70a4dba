package org.ixleria.Listener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse and motion listener for a resize grip: dragging the grip grows or shrinks the window by
 * the distance the pointer moved since the press, never below the window's minimum size.
 */
public class WindowSizeListener extends MouseAdapter {
	// Window to resize
	private Window Target;
	// Pointer position on screen and window size at the press
	private Point Start = null;
	private Dimension Size = null;

	/**
	 * Instantiates a new <code>WindowSizeListener</code>.
	 * @param target window to resize
	 */
	public WindowSizeListener(Window target) {
		this.Target = target;
	}

	/**
	 * Remembers where the drag starts and the window's size then.
	 */
	@Override
	public void mousePressed(MouseEvent evt) {
		this.Start = evt.getLocationOnScreen();
		this.Size = this.Target.getSize();
	}

	/**
	 * Sets the window to its size at the press plus the pointer's movement since.
	 */
	@Override
	public void mouseDragged(MouseEvent evt) {
		if (this.Start == null) return;
		Point now = evt.getLocationOnScreen();
		Dimension least = this.Target.getMinimumSize();
		int width = Math.max(least.width, this.Size.width + now.x - this.Start.x);
		int height = Math.max(least.height, this.Size.height + now.y - this.Start.y);
		this.Target.setSize(width, height);
		this.Target.validate();
	}
}
