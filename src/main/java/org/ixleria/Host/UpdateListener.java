package org.ixleria.Host;

/** SKELETON: to be written. */
public interface UpdateListener {
	void hostUpdated(UpdateEvent update);
}
