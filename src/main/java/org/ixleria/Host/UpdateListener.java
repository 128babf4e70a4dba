package org.ixleria.Host;

/**
 * Receives the Updater's notice of each change on the host.
 *
 */
public interface UpdateListener
{
	/**
	 * Called on the Updater's thread after the Status holds the change.
	 *
	 * @param update What changed
	 */
	void hostUpdated(UpdateEvent update);
}
