package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;
import org.ixleria.Database.Comptroller;

/** SKELETON: to be written. */
public class Playlist {
	public Playlist(Ledger logger, Comptroller manager, Terminus host, Map<String, String> lang) { }
	public boolean addSong(String file) { return false; }
}
