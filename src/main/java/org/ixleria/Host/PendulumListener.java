package org.ixleria.Host;

/**
 * Receives the clock's tick while the host plays.
 *
 */
public interface PendulumListener
{
	/**
	 * Called once a second on the clock's thread while the host plays.
	 *
	 * @param elapsed Seconds played of the current song
	 * @param total Length of the current song in seconds
	 */
	void pendulumUpdated(int elapsed, int total);
}
