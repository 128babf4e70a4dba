package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class Playback {
	public Playback(Ledger logger, Terminus host, Map<String, String> lang) { }
	public void playPrevious() { }
	public void playNext() { }
	public void playStop() { }
	public void playStart(int pos) { }
	public void playResume() { }
	public void playPause() { }
	public void playSeek(int songid, int seconds) { }
}
