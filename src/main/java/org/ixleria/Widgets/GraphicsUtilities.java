package org.ixleria.Widgets;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Image helpers for the interface.
 */
public class GraphicsUtilities {

	/**
	 * Scales an image to the target size. With higherQuality the image is halved
	 * step by step until it reaches the target, which keeps detail that a single
	 * bilinear or bicubic step would lose; otherwise it is drawn once at the
	 * target size.
	 * 
	 * @param img Image to scale
	 * @param targetWidth Width wanted
	 * @param targetHeight Height wanted
	 * @param hint RenderingHints.KEY_INTERPOLATION value (VALUE_INTERPOLATION_...)
	 * @param higherQuality Whether to scale down in halving steps
	 * @return Scaled image, a BufferedImage
	 * @throws NullPointerException when the image is null or could not be loaded
	 */
	public static Image getScaledInstance(Image img, int targetWidth, int targetHeight, Object hint, boolean higherQuality) {
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		// A broken or missing image has no size; callers fall back on their default.
		if (w <= 0 || h <= 0) throw new NullPointerException("Image could not be loaded");

		Image ret = img;
		do {
			w = (higherQuality && w > targetWidth) ? Math.max(w / 2, targetWidth) : targetWidth;
			h = (higherQuality && h > targetHeight) ? Math.max(h / 2, targetHeight) : targetHeight;
			BufferedImage tmp = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();
			ret = tmp;
		} while (w != targetWidth || h != targetHeight);
		return ret;
	}
}
