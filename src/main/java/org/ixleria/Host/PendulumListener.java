package org.ixleria.Host;

/** SKELETON: to be written. */
public interface PendulumListener {
	void pendulumUpdated(int elapsed, int total);
}
