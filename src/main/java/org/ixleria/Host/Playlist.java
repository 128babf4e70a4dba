package org.ixleria.Host;

import java.util.Map;
import java.util.regex.Matcher;

import org.ixleria.Ledger;
import org.ixleria.Database.Comptroller;

/**
 * Changes to the host's current play list.
 *
 */
public class Playlist
{
	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Host.Playlist";

	/** Reference to core Ledger object */
	private Ledger Logger;
	/** Connection to the host */
	private Terminus Host;
	/** Map holding the language text */
	private Map<String, String> Lang;

	/**
	 * Constructor.
	 *
	 * @param logger Reference to core Ledger object
	 * @param manager Reference to the database comptroller
	 * @param host Connection to the host
	 * @param lang Map holding the language text
	 */
	public Playlist(Ledger logger, Comptroller manager, Terminus host, Map<String, String> lang)
	{
		this.Logger = logger;
		this.Host = host;
		this.Lang = lang;
	}

	/**
	 * Adds a song of the host's library to the end of the current play list.
	 *
	 * @param file Song file as the host names it
	 * @return Boolean flag indicating success or failure of method
	 */
	public boolean addSong(String file)
	{
		if (this.Host.sendCommand("add", file) == null) return false;
		this.Logger.Info(CLASS, "addSong", this.Lang.get("Playlist.Add").replaceAll("MFILE", Matcher.quoteReplacement(file)));
		return true;
	}
}
