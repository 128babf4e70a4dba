package org.ixleria.Widgets;

import java.awt.Image;

/** SKELETON: to be written. */
public class GraphicsUtilities {
	public static Image getScaledInstance(Image img, int width, int height, Object hint, boolean higherQuality) { return img; }
}
