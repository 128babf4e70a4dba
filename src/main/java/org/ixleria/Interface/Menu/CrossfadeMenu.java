package org.ixleria.Interface.Menu;

import java.util.Map;

import javax.swing.JPopupMenu;

/**
 * The <code>CrossfadeMenu</code> holds a pop-up menu with a titled vertical slider for the host's
 * crossfade in seconds (0 to 30); it is a {@link VolumeMenu} with another range and name.
 */
public class CrossfadeMenu extends VolumeMenu {
	// Slider range and tick spacing of the crossfade seconds
	private static final int CROSSFADE_MAX = 30;
	private static final int CROSSFADE_TICK = 10;

	/**
	 * Instantiates a new <code>CrossfadeMenu</code>.
	 * @param lang locale
	 */
	public CrossfadeMenu(Map<String, String> lang) {
		super(lang, CROSSFADE_MAX, CROSSFADE_TICK, "MIXER.CROSSFADE", "Menu.Crossfade.Title", "Prompt-Crossfade");
	}

	/**
	 * Returns the pop-up menu holding the title and the slider.
	 * @return popup menu
	 */
	public JPopupMenu getPopupCrossfade() {
		return this.getPopupVolume();
	}
}
