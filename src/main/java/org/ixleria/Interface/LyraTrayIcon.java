package org.ixleria.Interface;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.ixleria.Ledger;
import org.ixleria.Lyra;

/**
 * Lyra's icon in the system tray. Clicking it brings back the player window hidden to the tray;
 * its menu closes Lyra.
 */
public class LyraTrayIcon {

	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Interface.LyraTrayIcon";

	/** Set once an icon has been added to the tray */
	private static boolean Instanced = false;

	/** The organiser window the icon belongs to */
	private Window Organiser;

	/**
	 * Adds the icon to the system tray; the caller checks SystemTray.isSupported() first.
	 *
	 * @param logger Program Ledger
	 * @param lang Language Map
	 * @param organiser Lyra's main window
	 */
	public LyraTrayIcon(Ledger logger, Map<String, String> lang, Window organiser) {
		this.Organiser = organiser;
		PopupMenu menu = new PopupMenu();
		MenuItem exit = new MenuItem(lang.get("Tray.Menu.Exit"));
		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Lyra.closeApplication(Organiser);
			}
		});
		menu.add(exit);

		TrayIcon icon = new TrayIcon(new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.LYRA)).getImage(),
			lang.get("Tray.Tooltip"), menu);
		icon.setImageAutoSize(true);
		icon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (evt.getButton() != MouseEvent.BUTTON1) return;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						restoreWindow();
					}
				});
			}
		});
		try {
			SystemTray.getSystemTray().add(icon);
			Instanced = true;
		} catch (AWTException e) { logger.Severe(CLASS, "LyraTrayIcon", e); }
	}

	/**
	 * Tells whether an icon has been added to the tray, so windows may hide to it.
	 *
	 * @return True once a tray icon exists
	 */
	public static boolean isInstanced() {
		return Instanced;
	}

	/**
	 * Brings a player window back: a shown one comes to the front; when none is shown, the compact
	 * window hid itself to the tray (the organiser is hidden while it is up), so it shows again.
	 */
	private void restoreWindow() {
		PlayerCompactFrame compact = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof PlayerCompactFrame) compact = (PlayerCompactFrame) frame;
		}
		for (Window window : new Window[] {this.Organiser, compact}) {
			if ((window != null) && window.isVisible()) {
				if (window instanceof Frame) ((Frame) window).setState(Frame.NORMAL);
				window.toFront();
				return;
			}
		}
		if (compact != null) compact.setVisible(true);
		else this.Organiser.setVisible(true);
	}
}
