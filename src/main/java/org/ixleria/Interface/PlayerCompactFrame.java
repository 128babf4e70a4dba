/*
 * Shows a small fixed-size player window with a scrolling song line, an elapsed and total time
 * label, a progress bar and playback buttons, and passes button and volume-slider input on to the
 * host's playback and option interfaces. The inner Interact object is the one listener for
 * everything: button actions, volume changes, host update events, clock ticks and window events.
 * It keeps the last state map and playlist read from the host. Host updates and clock ticks are
 * applied through the Swing event queue and are dropped while the frame is hidden; after a missed
 * host update, the state is read again when the frame is next shown. Hiding the frame stores its
 * position in the shared settings map and shows the full window; showing it restores that
 * position.
 */
package org.ixleria.Interface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.PendulumListener;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.Menu.VolumeMenu;
import org.ixleria.Lyra;
import org.ixleria.Widgets.TickerBufferedLabel;
import org.ixleria.Widgets.TickerSimpleLabel;

public class PlayerCompactFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel panelControl = null;
	private JButton buttonPrevious = null;
	private JButton buttonPlay = null;
	private JButton buttonStop = null;
	private JButton buttonNext = null;
	private JButton buttonVolume = null;
	private JButton buttonFullscreen = null;
	private JPanel panelDisplay = null;
	private JProgressBar progressTime = null;
	private JPanel panelText = null;
	private JLabel labelText = null;
	private JPanel panelDetails = null;
	private JLabel labelTime = null;

	private ImageIcon iconPlay = null;
	private ImageIcon iconPause = null;

	private ImageIcon iconVolume = null;
	private ImageIcon iconMute = null;

	/**
	 * Null when the no-argument constructor is used, as are Interface, Fullscreen and Compact.
	 */
	private Status Information;
	private Playback Control;
	private Options Modes;

	private VolumeMenu VolumeControl;
	private JPopupMenu VolumePopup;

	/**
	 * Global holds settings and the saved window coordinates. The constructor stores the caller's
	 * map itself, so setVisible(false) writes positions into that map.
	 */
	private Map<String,String> Lang;
	private Map<String,String> Global;
	/**
	 * Command names from Terminus.PROTOCOL. A button is enabled only when its command is in this
	 * set, checked once when the button is built.
	 */
	private Set<String> Enabled;

	/**
	 * Fullscreen is shown whenever this frame is hidden through setVisible(false). Compact is this
	 * frame, so Interact can reach it.
	 */
	private Window Fullscreen;
	private Window Compact;
	private Interact Interface;
	/**
	 * True only while windowIconified hides the frame. It makes setVisible skip the position save
	 * and the switch to the full window.
	 */
	private boolean Iconified = false;

	private Frame Source = this;
	/**
	 * Set when a host update arrives while the frame is hidden, so that the next show reads the
	 * host state again.
	 */
	private boolean BlindUpdate = false;

	/**
	 * Width in pixels given to the ticker label and to the strut that keeps the display panel at
	 * least that wide.
	 */
	private static final int TICKER_WIDTH = 260;

	/**
	 * Builds the frame with fixed labels and no host objects. Interface stays null, so no state is
	 * read and no working listener is attached.
	 */
	public PlayerCompactFrame() {
		Lang = new HashMap<String,String>() {{
			put("Compact.Window.Title","Lyra");
			put("Tooltip.Playback.Previous","Shuffle current playlist...");
			put("Tooltip.Playback.Stop","Remove selected entry...");
			put("Tooltip.Playback.Play","Clear contents of current playlist...");
			put("Tooltip.Playback.Next","Shift selected song up...");
			put("Tooltip.Playback.Fullscreen","Return to organizer mode...");
			put("Tooltip.Options.Volume","Adjust volume level...");
			put("Player.Information.Artist","");
			put("Player.Information.Title","");
			put("Player.Information.Time","");
		}};
		// No settings and no host commands: every control is built disabled.
		Global = new HashMap<String,String>();
		Enabled = new TreeSet<String>();

		initFrame();
	}

	/**
	 * Interface must exist before initFrame, because initFrame registers it on every button, the
	 * window and the volume menu. updateState must run after initFrame, since it sets icons and
	 * text on the built controls, and before updateTime, which reads the State it loads. The host
	 * listeners are added last.
	 */
	public PlayerCompactFrame(Status information,
			Playback control,
			Options modes,
			Updater watcher,
			Pendulum clock,
			Map<String,String> lang,
			Map<String,String> global,
			Window fullscreen) {
		Information = information;
		Control = control;
		Modes = modes;
		Lang = lang;
		Global = global;
		Fullscreen = fullscreen;
		Compact = this;
		// Read once. Host updates do not change which buttons are enabled.
		Enabled = Information.getEnabledAsSet();

		Interface = new Interact();
		initFrame();
		Interface.updateState();
		Interface.updateTime();
		watcher.addUpdateListener(Interface);
		clock.addTimerListener(Interface);
	}

	private void initFrame() {
		setTitle(Lang.get("Compact.Window.Title"));
		setIconImage(new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.LYRA)).getImage());

		setContentPane(getJContentPane());
		pack();
		// The packed preferred size becomes the minimum and resizing is off, so the frame keeps
		// exactly its packed size.
		setMinimumSize(getPreferredSize());
		setResizable(false);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		addWindowListener(Interface);

		// Built after layout. Its popup is opened beside the volume button by actionPerformed, and
		// its slider changes come back through Interface.stateChanged.
		VolumeControl = new VolumeMenu(Lang);

		VolumePopup = VolumeControl.getPopupVolume();
		VolumeControl.addChangeListener(Interface);
	}

	/**
	 * Each get… method creates its component on first call and returns that same one afterwards,
	 * so building and update code can call them in any order.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setDoubleBuffered(true);
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			jContentPane.add(getPanelDisplay(), null);
			jContentPane.add(getPanelControl(), null);
		}

		return jContentPane;
	}

	private JPanel getPanelControl() {
		if (panelControl == null) {
			panelControl = new JPanel();
			// The getPanelControl() call inside its own builder returns the panel just assigned,
			// so it does not recurse. The same holds in the other panel getters.
			panelControl.setLayout(new BoxLayout(getPanelControl(), BoxLayout.X_AXIS));
			panelControl.add(getButtonPrevious(), null);
			panelControl.add(getButtonPlay(), null);
			panelControl.add(getButtonStop(), null);
			panelControl.add(getButtonNext(), null);
			panelControl.add(getButtonVolume(), null);
			// The glue pushes the fullscreen button to the right end, away from the playback
			// buttons.
			panelControl.add(Box.createHorizontalGlue(), null);
			panelControl.add(getButtonFullscreen(), null);
		}

		return panelControl;
	}

	private JPanel getPanelDisplay() {
		if (panelDisplay == null) {
			panelDisplay = new JPanel();
			panelDisplay.setLayout(new BoxLayout(getPanelDisplay(), BoxLayout.Y_AXIS));
			panelDisplay.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			panelDisplay.add(getPanelText(), null);
			panelDisplay.add(getPanelDetails(), null);
			// In this vertical box a horizontal strut adds no height but makes the preferred width
			// at least TICKER_WIDTH.
			panelDisplay.add(Box.createHorizontalStrut(TICKER_WIDTH), null);
			panelDisplay.add(getProgressTime(), null);
		}

		return panelDisplay;
	}

	private JProgressBar getProgressTime() {
		if (progressTime == null) {
			progressTime = new JProgressBar();
			// The bar keeps its default range until setSliderProgress sets the maximum to a song
			// length.
			progressTime.setValue(0);
		}

		return progressTime;
	}

	private JButton getButtonPrevious() {
		if (buttonPrevious == null) {
			buttonPrevious = new JButton();
			buttonPrevious.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Previous"))));
			buttonPrevious.setToolTipText(Lang.get("Tooltip.Playback.Previous"));
			buttonPrevious.setName("ACTION.PREVIOUS");
			buttonPrevious.addActionListener(Interface);
			// Enabled only when the host lists the Player.Previous command. The other playback and
			// volume buttons follow the same rule with their own commands.
			buttonPrevious.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Previous")));
		}

		return buttonPrevious;
	}

	private JButton getButtonPlay() {
		// No icon is set here. statePlayer gives the button the play or pause icon from the host
		// state.
		if (buttonPlay == null) {
			buttonPlay = new JButton();
			buttonPlay.setToolTipText(Lang.get("Tooltip.Playback.Play"));
			buttonPlay.setName("ACTION.PLAY");
			buttonPlay.addActionListener(Interface);
			buttonPlay.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Play")));
		}

		return buttonPlay;
	}

	private JButton getButtonStop() {
		if (buttonStop == null) {
			buttonStop = new JButton();
			buttonStop.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Stop"))));
			buttonStop.setToolTipText(Lang.get("Tooltip.Playback.Stop"));
			buttonStop.setName("ACTION.STOP");
			buttonStop.addActionListener(Interface);
			buttonStop.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Stop")));
		}

		return buttonStop;
	}

	private JButton getButtonNext() {
		if (buttonNext == null) {
			buttonNext = new JButton();
			buttonNext.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Next"))));
			buttonNext.setToolTipText(Lang.get("Tooltip.Playback.Next"));
			buttonNext.setName("ACTION.NEXT");
			buttonNext.addActionListener(Interface);
			buttonNext.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Next")));
		}

		return buttonNext;
	}

	private JButton getButtonVolume() {
		if (buttonVolume == null) {
			buttonVolume = new JButton();
			buttonVolume.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Volume"))));
			buttonVolume.setToolTipText(Lang.get("Tooltip.Options.Volume"));
			buttonVolume.setName("OPTIONS.VOLUME");
			buttonVolume.addActionListener(Interface);
			buttonVolume.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Volume")));
		}
		
		return buttonVolume;
	}

	private JPanel getPanelText() {
		if (panelText == null) {
			panelText = new JPanel();
			panelText.setLayout(new BoxLayout(getPanelText(), BoxLayout.X_AXIS));
			panelText.add(getLabelText(), null);
			panelText.add(Box.createHorizontalGlue(), null);
		}

		return panelText;
	}

	private JLabel getLabelText() {
		if (labelText == null) {
			// Boolean.parseBoolean yields true only for "true" in any case, so a missing or other
			// setting selects the simple ticker.
			if (Boolean.parseBoolean(Global.get("Setting.Interface.Smooth"))) {
				labelText = new TickerBufferedLabel(
						Lang.get("Player.Information.Title"),
						new Font("Dialog",Font.BOLD,12),
						TICKER_WIDTH);
			} else {
				TickerSimpleLabel simple = new TickerSimpleLabel(
						Lang.get("Player.Information.Title"),
						new Font("Dialog",Font.BOLD,12),
						TICKER_WIDTH);
				// Only the simple ticker takes a separator.
				simple.setSeparator(Lang.get("Player.Information.Separator"));
				labelText = simple;
			}
		}

		return labelText;
	}

	private JPanel getPanelDetails() {
		if (panelDetails == null) {
			panelDetails = new JPanel();
			panelDetails.setLayout(new BoxLayout(getPanelDetails(), BoxLayout.X_AXIS));
			panelDetails.add(getLabelTime(), null);
			panelDetails.add(Box.createHorizontalGlue(), null);
		}

		return panelDetails;
	}

	private JLabel getLabelTime() {
		if (labelTime == null) {
			labelTime = new JLabel(Lang.get("Player.Information.Time"));
		}

		return labelTime;
	}

	private JButton getButtonFullscreen() {
		// This button has no setEnabled call, so it is enabled whatever the host allows.
		if (buttonFullscreen == null) {
			buttonFullscreen = new JButton();
			buttonFullscreen.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Fullscreen"))));
			buttonFullscreen.setToolTipText(Lang.get("Tooltip.Playback.Fullscreen"));
			buttonFullscreen.setName("ACTION.ORGANIZER");
			buttonFullscreen.addActionListener(Interface);
		}

		return buttonFullscreen;
	}

	/**
	 * The play, pause, volume and mute icons are each loaded once and then reused on every toggle.
	 */
	private ImageIcon getIconPlay() {
		if (iconPlay == null) {
			iconPlay = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Play")));
		}
		
		return iconPlay;
	}

	private ImageIcon getIconPause() {
		if (iconPause == null) {
			iconPause = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Pause")));
		}

		return iconPause;
	}

	private ImageIcon getIconVolume() {
		if (iconVolume == null) {
			iconVolume = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Volume")));
		}
		
		return iconVolume;
	}

	private ImageIcon getIconMute() {
		if (iconMute == null) {
			iconMute = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Mute")));
		}

		return iconMute;
	}

	public void setButtonPlayAsPause() {
		getButtonPlay().setIcon(getIconPause());
	}

	public void setButtonPlayAsPlay() {
		getButtonPlay().setIcon(getIconPlay());
	}

	public void setButtonVolumeAsMute() {
		getButtonVolume().setIcon(getIconMute());
	}

	public void setButtonVolumeAsVolume() {
		getButtonVolume().setIcon(getIconVolume());
	}

	public void setSliderProgress(int elapsed,int total) {
		// The maximum is set before the value, because the bar clamps its value to the current
		// range. For example, with the old maximum at 200, a new total of 300 and elapsed 250,
		// setting the value first would leave it at 200.
		if (getProgressTime().getMaximum() != total) {
			getProgressTime().setMaximum(total);
		}

		getProgressTime().setValue(elapsed);
	}

	public void setLabelText(String title) {
		// Compares with the current text first, so repeated updates for the same song leave the
		// label untouched.
		if (!getLabelText().getText().equals(title)) {
			getLabelText().setText(title);
		}
	}

	/**
	 * Splits both counts into minutes and seconds and fills the four tokens of the language
	 * template. The tokens are letters only, so replaceAll matches them literally, and the
	 * digit-only replacements contain no regex specials.
	 */
	public void setLabelTime(int elapsed, int total) {
		// For example, elapsed 125 gives 2 minutes and 125 - 120 = 5 seconds, written "02" and
		// "05". A total of 3605 gives "60" and "05".
		long time_min = TimeUnit.SECONDS.toMinutes(elapsed);
		long time_sec = elapsed-(time_min*60);

		long total_min = TimeUnit.SECONDS.toMinutes(total);
		long total_sec = total-(total_min*60);

		getLabelTime().setText(
				Lang.get("Player.Information.Template")
				.replaceAll("MEMIN",Interface.getNumber(time_min))
				.replaceAll("MESEC",Interface.getNumber(time_sec))
				.replaceAll("MTMIN",Interface.getNumber(total_min))
				.replaceAll("MTSEC",Interface.getNumber(total_sec)));
	}

	@Override
	public void setVisible(boolean state) {
		// While windowIconified is hiding the frame, all of the logic below is skipped and the
		// frame is simply hidden.
		if (!Iconified) {
			if (state) {
				// Integer.parseInt throws NumberFormatException if either saved coordinate is
				// missing or not a number.
				Point pos = new Point(
						Integer.parseInt(Global.get("State.Compact.Window.XCoord")),
						Integer.parseInt(Global.get("State.Compact.Window.YCoord")));

				// Platform placement is turned off so that the stored point is where the frame
				// appears.
				super.setLocationByPlatform(false);
				super.setVisible(state);
				super.toFront();
				super.setLocation(pos);

				// Replays a host update that was skipped while hidden. BlindUpdate is not cleared
				// here.
				if (BlindUpdate) {
					Interface.updateState();
					Interface.updateTime();
				}

				return;
			} else {
				// The position is read while the frame is still on screen, before
				// super.setVisible(false) below, because getLocationOnScreen needs a showing
				// window.
				Point pos = getLocationOnScreen();
				Global.put("State.Compact.Window.XCoord",Integer.toString(pos.x));
				Global.put("State.Compact.Window.YCoord",Integer.toString(pos.y));
				Fullscreen.setVisible(true);
			}
		}

		super.setVisible(state);
	}

	/**
	 * A single object that serves as every listener of the frame. It holds the latest state map
	 * (keys state, song, time and volume) and the current playlist.
	 */
	private class Interact implements ActionListener,ChangeListener,UpdateListener,PendulumListener,WindowListener {
		private Map<String,String> State;
		private List<Map<String,String>> Playlist;
		/**
		 * False only while stateMixer moves the slider. stateChanged then skips sending the volume
		 * back to the host.
		 */
		private boolean SliderClient = true;
		public Interact() {}

		/**
		 * Pads with a leading zero below 10: 5 becomes "05" and 12 stays "12".
		 */
		public String getNumber(Long value) {
			return value < 10 ? "0" + Long.toString(value) : Long.toString(value);
		}

		private void updateTime() {
			// In any state other than stop, the song index in State picks the playlist entry.
			// Elapsed seconds are the field before the first colon of time, so "83:240" gives 83,
			// and the total comes from the song's Time.
			if (!State.get("state").equals("stop")) {
				Map<String,String> song = Playlist.get(Integer.parseInt(State.get("song")));

				int elapsed = Integer.parseInt(State.get("time").split(":")[0]);
				int total = Integer.parseInt(song.get("Time"));
				setLabelTime(elapsed,total);
				setSliderProgress(elapsed,total);
			}
		}

		/**
		 * Replaces the state and playlist with fresh copies from the host, then redraws the play
		 * button, the song text and the volume control from them.
		 */
		private void updateState() {
			State = Information.getState();
			Playlist = Information.getCurrent();
			statePlayer();
			stateMixer();
		}

		private void statePlayer() {
			// Only "play" shows the pause icon. "pause", "stop" and any other value show the play
			// icon.
			if (State.get("state").equals("play")) {
				setButtonPlayAsPause();
			} else {
				setButtonPlayAsPlay();
			}

			// With a song selected, the label reads artist, separator and title. Without one, the
			// title and time labels go back to their placeholder texts.
			if (State.get("song") != null) {
				Map<String,String> song =
						Playlist.get(Integer.parseInt(State.get("song")));

				setLabelText(song.get("Artist") + Lang.get("Player.Information.Separator") + song.get("Title"));
			} else {
				setLabelText(Lang.get("Player.Information.Title"));
				getLabelTime().setText(Lang.get("Player.Information.Time"));
			}
		}

		private void stateMixer() {
			// An update without a volume key leaves the slider and the volume icon as they are.
			if (!State.containsKey("volume")) {
				return;
			}

			// Keep the slider change caused by this update from being sent back to the host
			SliderClient = false;
			VolumeControl.setState(Integer.parseInt(State.get("volume")));
			// A level of 0 shows the mute icon, and any positive level shows the volume icon.
			if (VolumeControl.getState() > 0) {
				setButtonVolumeAsVolume();
			} else {
				setButtonVolumeAsMute();
			}
			SliderClient = true;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Buttons are matched by the name set in their getter, not by object identity.
			if (evt.getSource() instanceof AbstractButton) {
				String name = ((AbstractButton)evt.getSource()).getName();

				if (name.equals(getButtonPrevious().getName())) {
					Control.playPrevious();
				} else if (name.equals(getButtonNext().getName())) {
					Control.playNext();
				} else if (name.equals(getButtonStop().getName())) {
					Control.playStop();
				} else if (name.equals(getButtonPlay().getName())) {
					// Stop starts playback at the current song, or at index 0 if none is set.
					// Pause resumes and play pauses. Any other state does nothing.
					if (State.get("state").equals("stop")) {
						int pos = (State.get("song") != null ? Integer.parseInt(State.get("song")) : 0);
						Control.playStart(pos);
					} else if (State.get("state").equals("pause")) {
						Control.playResume();
					} else if (State.get("state").equals("play")) {
						Control.playPause();
					}
				} else if (name.equals(getButtonVolume().getName())) {
					// Clicking again closes an open popup. Otherwise the popup opens at the
					// button's right edge, level with its top.
					if (VolumePopup.isVisible()) {
						VolumePopup.setVisible(false);
					} else {
						VolumePopup.show(getButtonVolume(),getButtonVolume().getWidth(),0);
					}
				} else if (name.equals(getButtonFullscreen().getName())) {
					// Compact.setVisible(false) goes through the overridden setVisible, which also
					// saves this frame's position and shows Fullscreen again.
					Fullscreen.setVisible(true);
					Compact.setVisible(false);
				}
			}
		}

		@Override
		public void hostUpdated(final UpdateEvent update) {
			// Source.isVisible() is checked on the calling thread. A hidden frame only records
			// that it missed an update.
			if (!Source.isVisible()) {
				BlindUpdate = true;
				return;
			}

			// Replaced on the event thread, which reads them, so a state and its playlist stay a pair.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					State = Information.getState();
					Playlist = Information.getCurrent();
				}
			});

			// invokeLater runs tasks in the order they are queued, so these redraws always see the
			// State and Playlist refreshed by the task above.
			if (update.isPlayer() || update.isCurrent()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						statePlayer();
					}
				});
			}

			if (update.isMixer()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						stateMixer();
					}
				});
			}
		}

		@Override
		public void pendulumUpdated(int elapsed, int total) {
			// Ticks that come while the frame is hidden are dropped and, unlike host updates, are
			// not marked in BlindUpdate.
			if (!Source.isVisible()) {
				return;
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setLabelTime(elapsed,total);
					setSliderProgress(elapsed,total);
				}
			});
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			if (evt.getSource() instanceof JSlider) {
				JSlider source = (JSlider)evt.getSource();

				// Only a settled value from the volume menu's slider is sent on, and only when the
				// change came from the user, as SliderClient shows.
				if (!source.getValueIsAdjusting()) {
					if (source.getName().equals(VolumeControl.getName())) {
						if (SliderClient) {
							Modes.setVolume(VolumeControl.getState());
						}
					}
				}
			}
		}

		@Override
		public void windowIconified(WindowEvent evt) {
			// With a tray icon present, hide the window instead of minimizing it
			if (evt.getSource() instanceof JFrame && LyraTrayIcon.isInstanced()) {
				JFrame source = (JFrame)evt.getSource();
				Iconified = true;
				source.setVisible(false);
				Iconified = false;
				// Only a hidden frame takes NORMAL at once; a shown one would wait on the window
				// manager, which hiding cuts off, and would show again iconified.
				source.setState(JFrame.NORMAL);
			}
		}

		@Override
		public void windowActivated(WindowEvent e) {}

		@Override
		public void windowClosed(WindowEvent e) {}

		@Override
		public void windowClosing(WindowEvent e) {}

		@Override
		public void windowDeactivated(WindowEvent e) {}

		@Override
		public void windowDeiconified(WindowEvent e) {}

		@Override
		public void windowOpened(WindowEvent e) {}
	}
}
