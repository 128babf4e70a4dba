package org.ixleria.Host;

/** SKELETON: to be written. */
public class UpdateEvent {
	public boolean isPlayer() { return false; }
	public boolean isCurrent() { return false; }
	public boolean isMixer() { return false; }
	public boolean isOptions() { return false; }
	public boolean isDatabase() { return false; }
}
