package org.ixleria.Listener;

import java.awt.Window;
import java.awt.event.MouseAdapter;

/** SKELETON: to be written. */
public class WindowSizeListener extends MouseAdapter {
	public WindowSizeListener(Window target) { }
}
