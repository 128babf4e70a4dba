package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class Updater {
	public Updater(Ledger logger, Map<String, String> details, Map<String, String> lang) { }
	public Status startUpdate() { return null; }
	public void addCoreListener(UpdateListener listener) { }
	public void addUpdateListener(UpdateListener listener) { }
	public void stopUpdate() { }
}
