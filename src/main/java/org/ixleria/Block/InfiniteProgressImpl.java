package org.ixleria.Block;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.ixleria.AbstractBlock;
import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class InfiniteProgressImpl extends AbstractBlock {
	public static final String IDENT = "pane";
	public InfiniteProgressImpl(Ledger logger, String message) { }
	public JComponent getPane() { return new JPanel(); }
	public void startBlock() { }
	public void stopBlock() { }
	public void setMessage(String msg) { }
	public String getMessage() { return ""; }
}
