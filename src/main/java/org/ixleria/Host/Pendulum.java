package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class Pendulum implements UpdateListener {
	public Pendulum(Ledger logger, Status info, Map<String, String> lang) { }
	public void addTimerListener(PendulumListener listener) { }
	public void stopRun() { }
	public void hostUpdated(UpdateEvent update) { }
}
