package org.ixleria.Interface.Menu;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import org.ixleria.Lyra;

/**
 * The <code>VolumeMenu</code> holds a pop-up menu with a titled vertical slider for the host's
 * volume level (0 to 100). The panels listen to the slider and tell its events apart by the
 * slider's name.
 */
public class VolumeMenu {
	// Slider range and tick spacing of the volume level
	private static final int VOLUME_MAX = 100;
	private static final int VOLUME_TICK = 20;

	private JPopupMenu popupLevel = null;
	private JLabel labelTitle = null;
	private JSlider sliderLevel = null;
	// Display->Locale
	private Map<String, String> Lang;
	// Upper end and label spacing of the slider
	private int Maximum;
	private int Spacing;
	// Component name of the slider
	private String Name;
	// Language key of the title and icon key of the title
	private String TitleKey;
	private String IconKey;

	/**
	 * Instantiates a new <code>VolumeMenu</code> for the volume level.
	 * @param lang locale
	 */
	public VolumeMenu(Map<String, String> lang) {
		this(lang, VOLUME_MAX, VOLUME_TICK, "MIXER.VOLUME", "Menu.Volume.Title", "Prompt-Volume");
	}

	/**
	 * Instantiates a menu with a slider from 0 to the given maximum.
	 * @param lang locale
	 * @param maximum upper end of the slider
	 * @param spacing distance between the labelled ticks
	 * @param name component name of the slider
	 * @param titleKey language key of the title
	 * @param iconKey icon key of the title
	 */
	protected VolumeMenu(Map<String, String> lang, int maximum, int spacing, String name, String titleKey, String iconKey) {
		this.Lang = lang;
		this.Maximum = maximum;
		this.Spacing = spacing;
		this.Name = name;
		this.TitleKey = titleKey;
		this.IconKey = iconKey;
	}

	/**
	 * Returns the pop-up menu holding the title and the slider.
	 * @return popup menu
	 */
	public JPopupMenu getPopupVolume() {
		if (this.popupLevel == null) {
			this.popupLevel = new JPopupMenu();
			this.popupLevel.add(this.getLabelTitle());
			this.popupLevel.add(this.getSliderLevel());
		}
		return this.popupLevel;
	}

	/** Returns the saved state of the title label. */
	private JLabel getLabelTitle() {
		if (this.labelTitle == null) {
			this.labelTitle = new JLabel(this.Lang.get(this.TitleKey));
			this.labelTitle.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap(this.IconKey))));
			this.labelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return this.labelTitle;
	}

	/** Returns the saved state of the level slider. */
	private JSlider getSliderLevel() {
		if (this.sliderLevel == null) {
			this.sliderLevel = new JSlider(SwingConstants.VERTICAL, 0, this.Maximum, 0);
			this.sliderLevel.setMajorTickSpacing(this.Spacing);
			this.sliderLevel.setPaintTicks(true);
			this.sliderLevel.setPaintLabels(true);
			this.sliderLevel.setName(this.Name);
		}
		return this.sliderLevel;
	}

	/**
	 * Adds a listener to the slider's changes.
	 * @param listener change listener
	 */
	public void addChangeListener(ChangeListener listener) {
		this.getSliderLevel().addChangeListener(listener);
	}

	/**
	 * Moves the slider to the given level.
	 * @param level new level
	 */
	public void setState(int level) {
		this.getSliderLevel().setValue(level);
	}

	/**
	 * Returns the slider's level.
	 * @return level
	 */
	public int getState() {
		return this.getSliderLevel().getValue();
	}

	/**
	 * Returns the name of the slider whose change events this menu raises.
	 * @return slider name
	 */
	public String getName() {
		return this.getSliderLevel().getName();
	}
}
