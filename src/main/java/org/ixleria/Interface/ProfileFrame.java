package org.ixleria.Interface;

import java.util.Map;

import javax.swing.JFrame;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class ProfileFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	public ProfileFrame(Ledger logger, Map<String, String> lang, Map<String, String> global, String artist) { }
	public ProfileFrame(Ledger logger, Map<String, String> lang, Map<String, String> global, String artist, String album) { }
}
