package org.ixleria.Interface;

import java.util.Map;

import javax.swing.JFrame;

import org.ixleria.Ledger;
import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.Updater;

/** SKELETON: to be written. */
public class PlayerOrganiserFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	public PlayerOrganiserFrame(Map<String, String> lang, Map<String, String> global) { }
	public void initUpdate(Ledger logger, Comptroller manager, Updater watcher, Pendulum clock, Status information, Playlist lists, Playback control, Options modes) { }
}
