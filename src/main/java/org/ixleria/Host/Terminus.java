package org.ixleria.Host;

import java.util.HashMap;
import java.util.Map;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class Terminus {
	public static final Map<String, String> PROTOCOL = new HashMap<String, String>();
	public Terminus(Ledger logger, String host, String port, String pass) { }
	public boolean Connect() { return false; }
	public void Disconnect() { }
}
