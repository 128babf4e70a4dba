package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class Options {
	public Options(Ledger logger, Terminus host, Map<String, String> lang) { }
	public void setVolume(int level) { }
	public void setCrossfade(int seconds) { }
	public void setRandom(boolean state) { }
	public void setRepeat(boolean state) { }
	public void setSingle(boolean state) { }
}
