package org.ixleria.Host;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The host's state as last read by the Updater: the "status" map, the current play list and
 * the commands the host allows. Each part is replaced whole, so callers on any thread read a
 * complete copy.
 *
 */
public class Status
{
	/** Host "status" answer: state, song, songid, time, volume, repeat, random, single, xfade ... */
	private volatile Map<String, String> State = Collections.emptyMap();
	/** Current play list, one map per song keyed as the host sends them */
	private volatile List<Map<String, String>> Current = Collections.emptyList();
	/** Names of the commands the host allows */
	private volatile Set<String> Enabled = Collections.emptySet();

	/**
	 * Returns the host's player state as the MPD "status" command answers it; "song" is the
	 * index of the current song within getCurrent().
	 *
	 * @return Unmodifiable map of the status
	 */
	public Map<String, String> getState()
	{
		return this.State;
	}

	/**
	 * Returns the current play list in play list order.
	 *
	 * @return Unmodifiable list of song maps (file, Artist, Title, Album, Track, Time, Pos, Id ...)
	 */
	public List<Map<String, String>> getCurrent()
	{
		return this.Current;
	}

	/**
	 * Returns the names of the commands the host allows this client.
	 *
	 * @return Unmodifiable set of command names
	 */
	public Set<String> getEnabledAsSet()
	{
		return this.Enabled;
	}

	/**
	 * Reads a host flag such as "random" or "repeat".
	 *
	 * @param value Flag value as the host sends it
	 * @return True for "1"
	 */
	public static boolean fetchState(String value)
	{
		return "1".equals(value);
	}

	/**
	 * Replaces the status and, when given, the play list; the play list is stored first so
	 * that "song" of a new status indexes a list that holds it.
	 *
	 * @param state New status map
	 * @param current New play list, or null to keep the one held
	 */
	synchronized void setState(Map<String, String> state, List<Map<String, String>> current)
	{
		if (current != null)
		{
			for (int i = 0; i < current.size(); i++) current.set(i, Collections.unmodifiableMap(current.get(i)));
			this.Current = Collections.unmodifiableList(current);
		}
		this.State = Collections.unmodifiableMap(state);
	}

	/**
	 * Replaces the set of allowed commands.
	 *
	 * @param enabled Command names
	 */
	void setEnabled(Set<String> enabled)
	{
		this.Enabled = Collections.unmodifiableSet(new TreeSet<String>(enabled));
	}
}
