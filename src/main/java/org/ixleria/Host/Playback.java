package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/**
 * Player controls sent to the host.
 *
 */
public class Playback
{
	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Host.Playback";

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
	 * @param host Connection to the host
	 * @param lang Map holding the language text
	 */
	public Playback(Ledger logger, Terminus host, Map<String, String> lang)
	{
		this.Logger = logger;
		this.Host = host;
		this.Lang = lang;
	}

	/** Plays the previous song of the play list. */
	public void playPrevious()
	{
		this.send("playPrevious", Terminus.PROTOCOL.get("Player.Previous"));
	}

	/** Plays the next song of the play list. */
	public void playNext()
	{
		this.send("playNext", Terminus.PROTOCOL.get("Player.Next"));
	}

	/** Stops playing. */
	public void playStop()
	{
		this.send("playStop", Terminus.PROTOCOL.get("Player.Stop"));
	}

	/**
	 * Plays the song at a play list position.
	 *
	 * @param pos Play list position, from 0
	 */
	public void playStart(int pos)
	{
		this.send("playStart", Terminus.PROTOCOL.get("Player.Play"), String.valueOf(pos));
	}

	/** Resumes a paused song. */
	public void playResume()
	{
		this.send("playResume", "pause", "0");
	}

	/** Pauses the song playing. */
	public void playPause()
	{
		this.send("playPause", "pause", "1");
	}

	/**
	 * Seeks within a song of the play list.
	 *
	 * @param songid Song id (status "songid")
	 * @param seconds Position in seconds
	 */
	public void playSeek(int songid, int seconds)
	{
		this.send("playSeek", Terminus.PROTOCOL.get("Player.Seek.ID"), String.valueOf(songid), String.valueOf(seconds));
	}

	/**
	 * Sends one command and logs it.
	 */
	private void send(String method, String command, String... args)
	{
		this.Logger.Fine(CLASS, method, this.Lang.get("Host.Command").replaceAll("MSTATE", command + " " + String.join(" ", args)));
		this.Host.sendCommand(command, args);
	}
}
