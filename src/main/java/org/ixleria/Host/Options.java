package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/**
 * Play modes and levels sent to the host: volume, crossfade, random, repeat and single.
 *
 */
public class Options
{
	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Host.Options";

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
	public Options(Ledger logger, Terminus host, Map<String, String> lang)
	{
		this.Logger = logger;
		this.Host = host;
		this.Lang = lang;
	}

	/**
	 * Sets the volume.
	 *
	 * @param level Volume, 0 to 100
	 */
	public void setVolume(int level)
	{
		this.send("setVolume", "Mode.Volume", String.valueOf(level));
	}

	/**
	 * Sets the crossfade between songs.
	 *
	 * @param seconds Crossfade in seconds, 0 for none
	 */
	public void setCrossfade(int seconds)
	{
		this.send("setCrossfade", "Mode.Crossfade", String.valueOf(seconds));
	}

	/**
	 * Turns random play on or off.
	 *
	 * @param state True for on
	 */
	public void setRandom(boolean state)
	{
		this.send("setRandom", "Mode.Random", state ? "1" : "0");
	}

	/**
	 * Turns repeat on or off.
	 *
	 * @param state True for on
	 */
	public void setRepeat(boolean state)
	{
		this.send("setRepeat", "Mode.Repeat", state ? "1" : "0");
	}

	/**
	 * Turns single mode on or off.
	 *
	 * @param state True for on
	 */
	public void setSingle(boolean state)
	{
		this.send("setSingle", "Mode.Single", state ? "1" : "0");
	}

	/**
	 * Sends the command named by a PROTOCOL key and logs it.
	 */
	private void send(String method, String mode, String value)
	{
		String command = Terminus.PROTOCOL.get(mode);
		this.Logger.Fine(CLASS, method, this.Lang.get("Host.Command").replaceAll("MSTATE", command + " " + value));
		this.Host.sendCommand(command, value);
	}
}
