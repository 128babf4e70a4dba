package org.ixleria.Database;

import java.util.Map;

import org.ixleria.AbstractBlock;
import org.ixleria.Ledger;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;

/** SKELETON: to be written. */
public class Library implements UpdateListener {
	public Library(Ledger logger, Comptroller manager, Terminus host, AbstractBlock block, Status info, Map<String, String> lang) { }
	public void hostUpdated(UpdateEvent update) { }
}
