package org.ixleria;

/**
 * Base of the blocking elements that hold the user interface while the host's library is
 * brought up to date: a glass pane ("pane") or a modal dialog ("dialog").
 */
public abstract class AbstractBlock
{
	/** Shows the block; the user interface takes no input until stopBlock. */
	public abstract void startBlock();

	/** Removes the block and gives the user interface back. */
	public abstract void stopBlock();

	/**
	 * Replaces the message shown by the block.
	 *
	 * @param msg Message to show
	 */
	public abstract void setMessage(String msg);

	/**
	 * Returns the message the block shows.
	 *
	 * @return Message shown
	 */
	public abstract String getMessage();
}
