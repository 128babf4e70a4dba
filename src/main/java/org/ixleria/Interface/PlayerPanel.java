package org.ixleria.Interface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.PendulumListener;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.Menu.CrossfadeMenu;
import org.ixleria.Interface.Menu.VolumeMenu;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Widgets.TickerBufferedLabel;
import org.ixleria.Widgets.TickerSimpleLabel;

/**
* The <code>PlayerPanel</code> represents the container that implements the
* playback control buttons, and contains other needed features like the
* display panel. Its inner controller implements the {@link org.ixleria.Host.UpdateListener},
* {@link org.ixleria.Host.PendulumListener}, {@link javax.swing.event.ChangeListener},
* and {@link java.awt.event.ActionListener} interfaces.
*/
public class PlayerPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new <code>PlayerPanel</code> with default texts.
	 */
	public PlayerPanel() {
		Lang = new HashMap<String, String>() {
			{
				put("Player.Control.Back", "Shuffle current playlist...");
				put("Player.Control.Stop", "Remove selected entry...");
				put("Player.Control.Play", "Clear contents of current playlist...");
				put("Player.Control.Next", "Shift selected song up...");
				put("Player.Option.Consume", "");
				put("Player.Option.Volume", "");
				put("Player.Option.Mode", "");
				put("Player.Information.Artist", "");
				put("Player.Information.Title", "");
				put("Player.Information.Time", "");
			}
		};
		// An empty set means every control is built disabled.
		this.Enabled = new TreeSet<String>();
		// With no Last.fm session the panel shows the text information, not the art.
		this.Global = new HashMap<String, String>();
		this.Global.put("LastDotFm.Session", "0");
		this.initFrame();
	}

	/**
	 * Instantiates a new <code>PlayerPanel</code> for the Lyra Host.
	 * @param logger ledger instance
	 * @param manager comptroller instance
	 * @param information status instance
	 * @param control playback host instance
	 * @param modes options host instance
	 * @param watcher updater instance
	 * @param clock pendulum instance
	 * @param global settings
	 * @param lang locale
	 * @param parent parent window
	 */
	public PlayerPanel(Ledger logger, Comptroller manager, Status information, Playback control, Options modes, Updater watcher, Pendulum clock, Map<String, String> global, Map<String, String> lang, Frame parent) {
		// Set instances
		this.Manager = manager;
		this.Logger = logger;
		this.Information = information;
		this.Control = control;
		this.Modes = modes;
		this.Global = global;
		this.Lang = lang;
		this.Watcher = watcher;
		this.Parent = parent;

		// Organize sets
		this.Enabled = this.Information.getEnabledAsSet();

		// Generate controllers
		this.Interface = new Interact();

		// Generate controls
		this.initFrame();

		// Update the data taken from the host
		this.Interface.updateState();
		this.Interface.updateTime();

		// Add listeners
		watcher.addUpdateListener(Interface);
		clock.addTimerListener(Interface);
	}

	private void initFrame() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Add the display or information panel as needed
		if (this.Global.get("LastDotFm.Session").equals("0")) {
			this.add(this.getPanelInformation(), null);
		}
		else {
			this.add(this.getPanelDisplay(), null);
		}

		// Add the rest of the playback controls
		this.add(Box.createVerticalStrut(Constants.getSmallGap()));
		this.add(this.getPanelControl(), null);

		// Build the PopupMenu's of sliders
		this.VolumeControl = new VolumeMenu(this.Lang);
		this.VolumePopup = VolumeControl.getPopupVolume();
		this.CrossfadeControl = new CrossfadeMenu(this.Lang);
		this.CrossfadePopup = CrossfadeControl.getPopupCrossfade();

		// Add its respective listeners
		this.VolumeControl.addChangeListener(Interface);
		this.CrossfadeControl.addChangeListener(Interface);
	}

		/** Returns the saved state of the previous playlist button. */
		private JButton getButtonBack() {
			if (this.buttonBack == null) {
				this.buttonBack = new JButton();
				this.buttonBack.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Previous"))));
				this.buttonBack.setToolTipText(this.Lang.get("Tooltip.Playback.Previous"));
				// The name is the key actionPerformed dispatches on.
				this.buttonBack.setName("ACTION.BACK");
				this.buttonBack.addActionListener(this.Interface);
				// Each control is enabled only when the host's enabled-command set contains its
				// protocol command; this is decided once, at creation.
				this.buttonBack.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Player.Previous")));
			}
			return this.buttonBack;
		}

		/**  Returns the saved state of the play/pause button. */
		private JButton getButtonPlay() {
			if (this.buttonPlay == null) {
				this.buttonPlay = new JButton();
				// Let the state monitor set the icon.
				this.buttonPlay.setToolTipText(this.Lang.get("Tooltip.Playback.Play"));
				this.buttonPlay.setName("CONTROL.PLAY");
				this.buttonPlay.addActionListener(this.Interface);
				this.buttonPlay.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Player.Play")));
			}
			return this.buttonPlay;
		}

		/** Returns the saved state of the next playlist button. */
		private JButton getButtonNext() {
			if (this.buttonNext == null) {
				this.buttonNext = new JButton();
				this.buttonNext.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Next"))));
				this.buttonNext.setToolTipText(this.Lang.get("Tooltip.Playback.Next"));
				this.buttonNext.setName("CONTROL.NEXT");
				this.buttonNext.addActionListener(this.Interface);
				this.buttonNext.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Player.Next")));
			}
			return this.buttonNext;
		}

		/** Returns the saved state of the stop playing button. */
		private JButton getButtonStop() {
			if (this.buttonStop == null) {
				this.buttonStop = new JButton();
				this.buttonStop.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Stop"))));
				this.buttonStop.setToolTipText(this.Lang.get("Tooltip.Playback.Stop"));
				this.buttonStop.setName("CONTROL.STOP");
				this.buttonStop.addActionListener(this.Interface);
				this.buttonStop.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Player.Stop")));
			}
			return this.buttonStop;
		}

		/** Returns the saved state of the track information panel. */
		private JPanel getPanelInformation() {
			if (this.panelInformation == null) {
				this.panelInformation = new JPanel();
				// Calling the getter here returns the field assigned on the line above rather than
				// recursing, so the assignment must stay first.
				this.panelInformation.setLayout( new BoxLayout(this.getPanelInformation(), BoxLayout.Y_AXIS));
				// The border is drawn here only when this panel stands alone; inside the display
				// panel the outer panel carries the border.
				if (this.Global.get("LastDotFm.Session").equals("0")) {
					this.panelInformation.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
				}
				// Add the track information components
				this.panelInformation.add(this.getPanelTitle(), null);
				this.panelInformation.add(this.getPanelTime(), null);
				this.panelInformation.add(Box.createVerticalStrut(Constants.getSmallGap()));
				this.panelInformation.add(this.getSliderProgress(), null);
				this.panelInformation.setName("HOLDER.INFORMATION");
			}
			return this.panelInformation;
		}

		/** Returns the saved state of the display panel. */
		private JPanel getPanelDisplay() {
			if (this.panelDisplay == null) {
				// Build the elements
				this.panelDisplay = new JPanel();
				// Same ordering as the information panel: panelDisplay is already set, so the
				// getter returns it.
				this.panelDisplay.setLayout(new BoxLayout(this.getPanelDisplay(), BoxLayout.X_AXIS));
				this.panelDisplay.setBorder(
						BorderFactory.createTitledBorder(
							null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 12),
							new Color(51, 51, 51)
						)
				);
				// The album art panel is only created along with the display panel.
				AlbumArtPanel panelArt = new AlbumArtPanel(this.Manager, this.Information, this.Logger, this.Watcher, this.Lang, this.Global);
				// Add the components
				this.panelDisplay.add(this.getPanelInformation());
				this.panelDisplay.add(Box.createHorizontalStrut(Constants.getNormalGap()));
				this.panelDisplay.add(panelArt);
			}
			return this.panelDisplay;
		}

		/** Returns the saved state of the time display label. */
		private JLabel getLabelTime() {
			if (this.labelTime == null) {
				this.labelTime = new JLabel(this.Lang.get("Player.Information.Time"));
			}
			return this.labelTime;
		}

		/** Returns the saved state of the title display label. */
		private JLabel getLabelTitle() {
			if (this.labelTitle == null) {
				Font font_pass = new Font("Dialog", Font.BOLD, 13);
				if (Boolean.parseBoolean(this.Global.get("Setting.Interface.Smooth"))) {
					this.labelTitle = new TickerBufferedLabel(
						this.Lang.get("Player.Information.Title"), font_pass, TICKER_WIDTH
					);
				}
				else {
					TickerSimpleLabel simpleLabel = new TickerSimpleLabel(
						this.Lang.get("Player.Information.Title"), font_pass, TICKER_WIDTH
					);
					simpleLabel.setSeparator(this.Lang.get("Player.Information.Separator"));
					this.labelTitle = simpleLabel;
				}
			}
			return this.labelTitle;
		}

		/**
		 * Returns the saved state of the panel wrapper of the title.
		 * @return panelTitle
		 */
		private JPanel getPanelTitle() {
			if (this.panelTitle == null) {
				this.panelTitle = new JPanel();
				this.panelTitle.setLayout(new BoxLayout(panelTitle, BoxLayout.X_AXIS));
				this.panelTitle.add(this.getLabelTitle(), null);
				this.panelTitle.add(Box.createHorizontalGlue());
			}
			return this.panelTitle;
		}

		/**
		 * Returns the saved state of the panel wrapper of the time.
		 */
		private JPanel getPanelTime() {
			if (this.panelTime == null) {
				this.panelTime = new JPanel();
				this.panelTime.setLayout(new BoxLayout(panelTime, BoxLayout.X_AXIS));
				this.panelTime.add(this.getLabelTime(), null);
				this.panelTime.add(Box.createHorizontalGlue());
			}
			return this.panelTime;
		}

		/** Returns the saved state of the song progress slider. */
		private JSlider getSliderProgress() {
			if (this.sliderProgress == null) {
				// Initialize the slider
				this.sliderProgress = new JSlider();
				// The default range is replaced with the song length by setSliderProgress on the
				// first update.
				this.sliderProgress.setValue(0);
				this.sliderProgress.setName("CONTROL.PROGRESS");
				this.sliderProgress.addChangeListener(this.Interface);
				// Seeking is possible only if the host reports the seek command as enabled.
				this.sliderProgress.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Player.Seek.ID")));
			}
			return this.sliderProgress;
		}

		/** Returns the saved state of the volume mix button. */
		private JButton getButtonVolume() {
			if (this.buttonVolume == null) {
				this.buttonVolume = new JButton();
				this.buttonVolume.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Volume"))));
				this.buttonVolume.setToolTipText(this.Lang.get("Tooltip.Options.Volume"));
				this.buttonVolume.setName("OPTIONS.VOLUME");
				this.buttonVolume.addActionListener(this.Interface);
				this.buttonVolume.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Mode.Volume")));
			}
			return this.buttonVolume;
		}

		/** Returns the saved state of the crossfade mix button. */
		private JButton getButtonCrossfade() {
			if (this.buttonCrossfade == null) {
				this.buttonCrossfade = new JButton();
				this.buttonCrossfade.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Crossfade"))));
				this.buttonCrossfade.setToolTipText(this.Lang.get("Tooltip.Options.Crossfade"));
				this.buttonCrossfade.setName("OPTIONS.CROSSFADE");
				this.buttonCrossfade.addActionListener(this.Interface);
				this.buttonCrossfade.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Mode.Crossfade")));
			}
			return this.buttonCrossfade;
		}

		/** Returns the saved state of the random mode toggle. */
		private JToggleButton getToggleRandom() {
			if (this.toggleRandom == null) {
				this.toggleRandom = new JToggleButton();
				this.toggleRandom.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Random-False"))));
				this.toggleRandom.setRolloverIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Random-False"))));
				this.toggleRandom.setSelectedIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Random-True"))));
				this.toggleRandom.setToolTipText(this.Lang.get("Tooltip.Options.Random"));
				this.toggleRandom.setName("OPTIONS.RANDOM");
				this.toggleRandom.addActionListener(this.Interface);
				this.toggleRandom.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Mode.Random")));
			}
			return this.toggleRandom;
		}

		/** Returns the saved state of the repeat mode toggle. */
		private JToggleButton getToggleRepeat() {
			if (this.toggleRepeat == null) {
				this.toggleRepeat = new JToggleButton();
				this.toggleRepeat.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Repeat-False"))));
				this.toggleRepeat.setRolloverIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Repeat-False"))));
				this.toggleRepeat.setSelectedIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Repeat-True"))));
				this.toggleRepeat.setToolTipText(this.Lang.get("Tooltip.Options.Repeat"));
				this.toggleRepeat.setName("OPTIONS.REPEAT");
				this.toggleRepeat.addActionListener(this.Interface);
				this.toggleRepeat.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Mode.Repeat")));
			}
			return this.toggleRepeat;
		}

		/** Returns the saved state of the single mode toggle. */
		private JToggleButton getToggleSingle() {
			if (this.toggleSingle == null) {
				this.toggleSingle = new JToggleButton();
				this.toggleSingle.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Single-False"))));
				this.toggleSingle.setRolloverIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Single-False"))));
				this.toggleSingle.setSelectedIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Single-True"))));
				this.toggleSingle.setToolTipText(this.Lang.get("Tooltip.Options.Single"));
				this.toggleSingle.setName("OPTIONS.SINGLE");
				this.toggleSingle.addActionListener(this.Interface);
				this.toggleSingle.setEnabled(this.Enabled.contains(Terminus.PROTOCOL.get("Mode.Single")));
			}
			return this.toggleSingle;
		}

		/** Returns the saved state of the control panel. */
		private JPanel getPanelControl() {
			if (this.panelControl == null) {
				this.panelControl = new JPanel();
				// panelControl is assigned before this call, so the getter returns it instead of
				// building a second panel.
				this.panelControl.setLayout(new BoxLayout(this.getPanelControl(), BoxLayout.X_AXIS));
				this.panelControl.add(this.getButtonBack(), null);
				this.panelControl.add(this.getButtonPlay(), null);
				this.panelControl.add(this.getButtonStop(), null);
				this.panelControl.add(this.getButtonNext(), null);
				this.panelControl.add(Box.createHorizontalStrut(Constants.getNormalGap()), null);
				this.panelControl.add(this.getButtonVolume(), null);
				this.panelControl.add(this.getButtonCrossfade(), null);
				this.panelControl.add(Box.createHorizontalStrut(Constants.getNormalGap()), null);
				this.panelControl.add(this.getToggleRandom(), null);
				this.panelControl.add(this.getToggleRepeat(), null);
				this.panelControl.add(this.getToggleSingle(), null);
				this.panelControl.add(Box.createHorizontalGlue(), null);
			}
			return this.panelControl;
		}

		/** Returns the play icon. */
		private ImageIcon getIconPlay() {
			if (this.iconPlay == null) {
				this.iconPlay = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Play")));
			}
			return this.iconPlay;
		}

		/** Returns the pause icon. */
		private ImageIcon getIconPause() {
			if (this.iconPause == null) {
				this.iconPause = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Pause")));
			}
			return this.iconPause;
		}

		/** Returns the volume icon. */
		private ImageIcon getIconVolume() {
			if (this.iconVolume == null) {
				this.iconVolume = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Volume")));
			}
			return this.iconVolume;
		}

		/** Returns the mute icon. */
		private ImageIcon getIconMute() {
			if (this.iconMute == null) {
				this.iconMute = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Mute")));
			}
			return this.iconMute;
		}

	/**
	 * Sets the Pause icon on the Playback button.
	 */
	public void setButtonPlayAsPause() {
		this.getButtonPlay().setIcon(this.getIconPause());
	}

	/**
	 * Sets the Play icon on the Playback button.
	 */
	public void setButtonPlayAsPlay() {
		this.getButtonPlay().setIcon(this.getIconPlay());
	}

	/**
	 * Sets the Mute icon on the Volume button.
	 */
	public void setButtonVolumeAsMute() {
		this.getButtonVolume().setIcon(this.getIconMute());
	}

	/**
	 * Sets the Volume icon on the Volume button.
	 */
	public void setButtonVolumeAsVolume() {
		this.getButtonVolume().setIcon(this.getIconVolume());
	}

	public void setToggleRandom(boolean state) {
		this.getToggleRandom().setSelected(state);
	}

	public void setToggleRepeat(boolean state) {
		this.getToggleRepeat().setSelected(state);
	}

	public void setToggleSingle(boolean state) {
		this.getToggleSingle().setSelected(state);
	}

	public void setLabelTitle(String title) {
		// Only update the title label if the contents changed
		if (!this.getLabelTitle().getText().equals(title)) {
			this.getLabelTitle().setText(title);
		}
	}

	/**
	 * Programmatic slider updates must go through here. SliderProcess is cleared around setMaximum
	 * and setValue because JSlider fires its ChangeEvents synchronously on this thread, and
	 * stateChanged would otherwise send every clock tick back to the host as a seek.
	 */
	public void setSliderProgress(int elapsed, int total) {
		// Disable listener so the programmatic change is not sent as a seek
		this.Interface.SliderProcess = false;
		// Set the progress bar position and length
		if (this.getSliderProgress().getMaximum() != total) {
			// The maximum is only reset when the track length changes, so the range equals the
			// song's total seconds and the slider value maps straight to a seek position.
			this.getSliderProgress().setMaximum(total);
		}
		this.getSliderProgress().setValue(elapsed);
		// Re-enable listener
		this.Interface.SliderProcess = true;
	}

	/**
	 * Formats times given in seconds into the locale template. For example, elapsed 125 and total
	 * 243 give MEMIN "02", MESEC "05", MTMIN "04", MTSEC "03".
	 */
	public void setLabelTime(int elapsed, int total) {
		// Convert elapsed time for MMSS representation
		long time_min = TimeUnit.SECONDS.toMinutes(elapsed);
		// Seconds left over after whole minutes, e.g. 125 - 2*60 = 5.
		long time_sec = elapsed - (time_min * 60);
		// Convert total seconds for MMSS representation
		long total_min = TimeUnit.SECONDS.toMinutes(total);
		long total_sec = total - (total_min * 60);

		// replaceAll treats each placeholder as a regex, which matches only because the
		// placeholders are plain letters.
		this.getLabelTime().setText(this.Lang.get("Player.Information.Template")
			.replaceAll("MEMIN", this.Interface.getNumber(time_min))
			.replaceAll("MESEC", this.Interface.getNumber(time_sec))
			.replaceAll("MTMIN", this.Interface.getNumber(total_min))
			.replaceAll("MTSEC", this.Interface.getNumber(total_sec))
		);
	}

	/**
	 * Updates the visual elements of the display to correctly represent their
	 * state.
	 */
	public void updateDisplay() {
		// State is refetched before time because updateTime reads the State and Playlist that
		// updateState stores.
		this.Interface.updateState();
		this.Interface.updateTime();
	}

		/**
		 * Single listener for all controls, the host updater and the clock. It keeps the last
		 * fetched state and playlist so clicks can act without querying the host.
		 */
		private class Interact implements ActionListener, ChangeListener, UpdateListener, PendulumListener {
			// Buffers used to maintain the state of the player and playlist
			private Map<String, String> State;
			private List<Map<String, String>> Playlist;
			private boolean SliderProcess = true;
			private boolean SliderClient = true;

			// Implements class ID
			private static final String CLASS = "org.ixleria.Interface.PlayerPanel";

			public Interact() {
			}

			/**
			 * Pads values below 10 with one leading zero: 7 gives "07", 42 stays "42", and 75
			 * minutes gives "75" with no hour rollover.
			 */
			public String getNumber (Long value) {
				String num;
				// Convert single digits to 00 format
				if (value < 10) {
					num = '0' + Long.toString(value);
				}
				else {
					num = Long.toString(value);
				}
				return num;
			}

			/** Updates the time elements of the playback display controls. */
			private void updateTime() {
				// Inhibit updates when not on screen
				if (!Parent.isVisible()) {
					// Hidden window: the time display is left stale and is refreshed on the next
					// call while visible.
					Logger.Fine(CLASS, "updateTime", Lang.get("Organizer.Log.Skip.Time"));
					return;
				}
				// Only update our information if there is a valid song playing
				if (!this.State.get("state").equals("stop")) {
					// Get the current song from the internal playlist buffer
					Map<String, String> song = this.Playlist.get(
						Integer.parseInt(this.State.get("song"))
					);
					// Pull elapsed time and total time in seconds
					int elapsed = Integer.parseInt(this.State.get("time").split(":")[0]);
					// Elapsed is the part of the "time" field before the colon and total is the
					// song's Time field, both in seconds. The song index comes from "song" into
					// the current playlist.
					int total = Integer.parseInt(song.get("Time"));
					// Update the displays
					setLabelTime(elapsed, total);
					setSliderProgress(elapsed, total);
				}
			}

			/** Updates the visual elements of the display. */
			private void updateState() {
				// Retrieve the current state data
				this.State = Information.getState();
				this.Playlist = Information.getCurrent();
				// Update each portion of the host state
				this.statePlayer();
				this.stateOptions();
				this.stateMixer();
			}

			/**
			 * While playing, the button shows the pause icon because clicking it would pause. With
			 * no current song, the title and time fall back to the locale placeholders.
			 */
			private void statePlayer() {
				// Update the button icon
				if (this.State.get("state").equals("play")) {
					setButtonPlayAsPause();
				}
				else {
					setButtonPlayAsPlay();
				}

				if (this.State.get("song") != null) {
					Map<String, String> song = this.Playlist.get(
						Integer.parseInt(this.State.get("song"))
					);
					setLabelTitle(song.get("Artist") + Lang.get("Player.Information.Separator") + song.get("Title"));
				}
				else {
					setLabelTitle(Lang.get("Player.Information.Title"));
					getLabelTime().setText(Lang.get("Player.Information.Time"));
				}
			}

			/**
			 * Each option is applied only if its key is present in the state, so a partial state
			 * leaves the other toggles as they are.
			 */
			private void stateOptions() {
				if (this.State.containsKey("single")) {
					setToggleSingle(Status.fetchState(this.State.get("single")));
				}
				if (this.State.containsKey("repeat")) {
					setToggleRepeat(Status.fetchState(this.State.get("repeat")));
				}
				if (this.State.containsKey("random")) {
					setToggleRandom(Status.fetchState(this.State.get("random")));
				}
				if (this.State.containsKey("xfade")) {
					// Suppress echoing while the crossfade popup is set from host state, and
					// restore the flag right after so user changes are sent again.
					this.SliderClient = false;
					CrossfadeControl.setState(Integer.parseInt(this.State.get("xfade")));
					this.SliderClient = true;
				}
			}

			/**
			 * A state without "volume" leaves the mixer untouched. Volume 0 shows the mute icon,
			 * and anything above 0 shows the volume icon.
			 */
			private void stateMixer() {
				if (!this.State.containsKey("volume")) {
					return;
				}

				// Suppress echoing while the volume popup is set from host state; the flag must be
				// restored on every path that passes this point.
				this.SliderClient = false;
				// Set the slider to the new volume
				VolumeControl.setState(Integer.parseInt(this.State.get("volume")));
				// Set mute button state
				if (VolumeControl.getState() > 0) {
					setButtonVolumeAsVolume();
				}
				else {
					setButtonVolumeAsMute();
				}
				this.SliderClient = true;
			}

			/**
			 * Buttons are matched by component name, so every control's name must be unique and
			 * must not change after creation.
			 */
			public void actionPerformed(ActionEvent evt) {
				if (evt.getSource() instanceof AbstractButton) {
					String name = ((AbstractButton)evt.getSource()).getName();

					// ================================================ // Actions

					if (name.equals(getButtonBack().getName())) {
						// Play previous song in the playlist
						Control.playPrevious();
					}
					else if(name.equals(getButtonNext().getName())) {
						// Play next song in the playlist
						Control.playNext();
					}
					else if(name.equals(getButtonStop().getName())) {
						// Get the host to stop playing
						Control.playStop();
					}
					else if (name.equals(getButtonPlay().getName())) {
						// The action depends on the last known host state: stop starts playback at
						// the current song, or at position 0 if none; pause resumes; play pauses.
						// Any other value does nothing.
						if (this.State.get("state").equals("stop")) {
							// Get the currently playing song, if one exists
							int pos = 0;
							if (this.State.get("song") != null) {
								pos = Integer.parseInt(this.State.get("song"));
							}
							Control.playStart(pos);
						}
						else if (this.State.get("state").equals("pause")) {
							// Resume playback
							Control.playResume();
						}
						else if (this.State.get("state").equals("play")) {
							// Pause playback
							Control.playPause();
						}
					}
					else if (name.equals(getButtonVolume().getName())) {
						// Open the volume mix popup's state
						if (VolumePopup.isVisible()) {
							VolumePopup.setVisible(false);
						}
						else {
							// Opens the popup beside the button's right edge, level with its top;
							// a second click hides it.
							VolumePopup.show(getButtonVolume(), getButtonVolume().getWidth(), 0);
						}
					}
					else if (name.equals(getButtonCrossfade().getName())) {
						// Open the Crossfade mix popup's state
						if (CrossfadePopup.isVisible()) {
							CrossfadePopup.setVisible(false);
						}
						else {
							CrossfadePopup.show(getButtonCrossfade(), getButtonCrossfade().getWidth(), 0);
						}
					}
					else if (name.equals(getToggleRandom().getName())) {
						// Set the random mode in the host
						Modes.setRandom(getToggleRandom().isSelected());
					}
					else if (name.equals(getToggleRepeat().getName())) {
						// Set the repeat mode in the host
						Modes.setRepeat(getToggleRepeat().isSelected());
					}
					else if (name.equals(getToggleSingle().getName())) {
						// Set the single mode in the host
						Modes.setSingle(getToggleSingle().isSelected());
					}
				}
			}

			/**
			 * Host change notification. It is ignored while the parent window is hidden, and each
			 * kind of update refreshes only its own part of the display. A current-playlist change
			 * also refreshes the player part, since the title is looked up in the playlist.
			 */
			public void hostUpdated(UpdateEvent update) {
				// Inhibit updates when not on screen
				if (!Parent.isVisible()) {
					Logger.Info(CLASS, "hostUpdated", Lang.get("Organizer.Log.Skip.Player"));
					return;
				}
				// Update the internal data on the event thread, which reads it, so a state and its
				// playlist are always taken together
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						Interact.this.State = Information.getState();
						Interact.this.Playlist = Information.getCurrent();
					}
				});
				// Do the needed mappings
				if (update.isPlayer() || update.isCurrent()) {
					// The runnables run after the one above, in the order posted.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// State update passed from host
							Interact.this.statePlayer();
						}
					});
				}
				if (update.isMixer()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// State update passed from host
							Interact.this.stateMixer();
						}
					});
				}
				if (update.isOptions()) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// State update passed from host
							Interact.this.stateOptions();
						}
					});
				}
			}

			/**
			 * Clock tick with elapsed and total in seconds. The label and slider are updated on
			 * the event thread.
			 */
			public void pendulumUpdated(int elapsed, int total) {
				// While the user drags the progress slider, clock ticks are dropped so the thumb
				// is not pulled back under the pointer; stateChanged seeks once the drag is
				// released.
				if (getSliderProgress().getValueIsAdjusting()) {
					return;
				}
				// Use EDT thread to disallow artifacts
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setLabelTime(elapsed, total);
						setSliderProgress(elapsed, total);
					}
				});
			}

			/**
			 * Slider changes are acted on only when getValueIsAdjusting is false, so a drag yields
			 * one host call at release rather than one per pixel. Sources are told apart by
			 * component name.
			 */
			public void stateChanged(ChangeEvent evt) {
				if (evt.getSource() instanceof JSlider) {
					JSlider source = (JSlider)evt.getSource();
					if (!source.getValueIsAdjusting()) {
						// SliderClient is false while stateOptions or stateMixer apply host values
						// to the popups, so the change events they raise are not echoed back to
						// the host as new settings.
						if (source.getName().equals(CrossfadeControl.getName()) && this.SliderClient) {
							// Send the new crossfade level change
							Modes.setCrossfade(CrossfadeControl.getState());
						}
						else if (source.getName().equals(VolumeControl.getName()) && this.SliderClient) {
							// Send the new volume level to the host
							Modes.setVolume(VolumeControl.getState());
						}
						else if (source.getName().equals(getSliderProgress().getName())) {
							// SliderProcess is false only while setSliderProgress is moving the
							// slider, so only a user's change reaches playSeek.
							if (!SliderProcess) { // Listening disallowed
								return;
							}
							// With no songid there is nothing to seek in, so the slider move is
							// dropped.
							if (this.State.get("songid") == null) {
								return; // There is no current song on the playlist
							}
							// Seek to the new time in the currently playing song
							Control.playSeek(Integer.parseInt(this.State.get("songid")), getSliderProgress().getValue());
						}
					}
				}
			}
		}

	private ImageIcon iconPlay = null;
	private ImageIcon iconPause = null;
	private ImageIcon iconMute = null;
	private ImageIcon iconVolume = null;
	private JButton buttonBack = null;
	private JButton buttonPlay = null;
	private JButton buttonNext = null;
	private JButton buttonStop = null;
	private JButton buttonVolume = null;
	private JButton buttonCrossfade = null;
	private JSlider sliderProgress = null;
	private JLabel labelTitle = null;
	private JLabel labelTime = null;
	private JPanel panelControl = null;
	private JPanel panelDisplay = null;
	private JPanel panelInformation = null;
	private JPanel panelTitle = null;
	private JPanel panelTime = null;
	private JToggleButton toggleRandom = null;
	private JToggleButton toggleRepeat = null;
	private JToggleButton toggleSingle = null;
	// Interact instance handling all events
	private Interact Interface;
	// Comptroller instance
	private Comptroller Manager;
	// Ledger instance
	private Ledger Logger;
	// Status instance
	private Status Information;
	// Playback instance
	private Playback Control;
	// Options instance
	private Options Modes;
	// VolumeMenu instance
	private VolumeMenu VolumeControl;
	private JPopupMenu VolumePopup;
	// CrossfadeMenu instance
	private CrossfadeMenu CrossfadeControl;
	private JPopupMenu CrossfadePopup;
	// Display->Locale
	private Map<String, String> Lang;
	// Display->Settings
	private Map<String, String> Global;
	// Host services passed from Status
	private Set<String> Enabled;
	// Record of the updater instance for the GUI
	private Updater Watcher;
	// Record of the parent window to effect the updater
	private Frame Parent;

	/**
	 * Width given to either ticker label type for the title.
	 */
	private static final int TICKER_WIDTH = 700;

}
