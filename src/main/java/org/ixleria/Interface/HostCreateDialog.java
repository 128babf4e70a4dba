package org.ixleria.Interface;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class HostCreateDialog {
	public static Map<String, String> getHostDetails(Ledger logger, Map<String, String> lang, Window owner) { return new HashMap<String, String>(); }
}
