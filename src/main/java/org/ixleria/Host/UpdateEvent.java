package org.ixleria.Host;

import java.util.Set;

/**
 * What changed on the host at one wake-up of the Updater, from the MPD "idle" subsystems.
 *
 */
public class UpdateEvent
{
	/** Names of the changed subsystems */
	private Set<String> Changed;

	/**
	 * Constructor.
	 *
	 * @param changed Names of the changed MPD subsystems
	 */
	UpdateEvent(Set<String> changed)
	{
		this.Changed = changed;
	}

	/**
	 * @return True when the player changed (play, pause, stop, seek, song)
	 */
	public boolean isPlayer()
	{
		return this.Changed.contains("player");
	}

	/**
	 * @return True when the current play list changed
	 */
	public boolean isCurrent()
	{
		return this.Changed.contains("playlist");
	}

	/**
	 * @return True when the volume changed
	 */
	public boolean isMixer()
	{
		return this.Changed.contains("mixer");
	}

	/**
	 * @return True when random, repeat, single or crossfade changed
	 */
	public boolean isOptions()
	{
		return this.Changed.contains("options");
	}

	/**
	 * @return True when the host's music database changed or its update started or ended
	 */
	public boolean isDatabase()
	{
		return this.Changed.contains("database") || this.Changed.contains("update");
	}
}
