package org.ixleria.Database;

import java.util.List;
import java.util.Map;

import org.ixleria.AbstractBlock;
import org.ixleria.Ledger;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;

/*****************************************************************************
 * Lyra Java Media Player.
 * Library.java
 * 
 * Keeps the host database's songs equal to the host's library: at start and
 * after each database update of the HOST, when the host's db_update stat is
 * not the one stored, the host's songs are read and handed to the
 * CONTROLLER behind the block, which keeps the ratings and art of songs that
 * stay.
 */
public class Library implements UpdateListener {

	/* Debug: Trace label for this class. */
	private final static String CLASS = "org.ixleria.Database.Library";

	/* Common: Logger instance managed by Core. */
	private Ledger Logger;

	/* Internal use to reference a Database controller. */
	private Comptroller Manager;

	/* Connection to the HOST. */
	private Terminus Host;

	/* Block shown while the songs are stored. */
	private AbstractBlock Block;

	/* Faster access to hard coded language elements. */
	private Map<String, String> Lang;

	/**
	 * Constructor: saves the references and brings the songs up to date.
	 * 
	 * @param logger - Logger instance managed by Core.
	 * @param manager - Database controller.
	 * @param host - Connection to the HOST.
	 * @param block - Block shown while the songs are stored.
	 * @param info - Status Information maintained by Core.
	 * @param lang - Language elements.
	 */
	public Library(Ledger logger, Comptroller manager, Terminus host, AbstractBlock block, Status info, Map<String, String> lang) {
		Logger = logger;
		Manager = manager;
		Host = host;
		Block = block;
		Lang = lang;
		syncLibrary();
	}

	/**
	 * Host Updated: brings the songs up to date after a database update of the HOST.
	 * 
	 * @param update - Substance of the update made to the HOST.
	 */
	@Override
	public void hostUpdated(UpdateEvent update) {
		if (update.isDatabase())
			syncLibrary();
	}

	/**
	 * Sync Library: copies the host's songs when its db_update stat differs from the stored one.
	 * A song without a Title takes its file name.
	 */
	private synchronized void syncLibrary() {

		/* Compare the host's update time with the one stored. */
		List<String> stats = Host.sendCommand("stats");
		if (stats == null)
			return;
		String update = Terminus.parseMap(stats).get("db_update");
		if (update == null || update.equals(Manager.getStatistic("db_update"))) {
			Logger.Fine(CLASS, "syncLibrary", Lang.get("Library.Current"));
			return;
		}

		/* Hold the interface while the songs are read and stored. */
		Block.startBlock();
		try {
			Block.setMessage(Lang.get("Host.Sync.Message.Initial"));
			List<String> lines = Host.sendCommand("listallinfo");
			if (lines == null)
				return;
			List<Map<String, String>> songs = Terminus.parseSongs(lines);
			for (Map<String, String> song : songs) {
				if (song.get("Title") == null) {
					String file = song.get("file");
					song.put("Title", file.substring(file.lastIndexOf('/') + 1));
				}
			}
			String message = Lang.get("Library.Store").replaceAll("MCOUNT", String.valueOf(songs.size()));
			Block.setMessage(message);
			Manager.updateLibrary(songs, update);
			Logger.Info(CLASS, "syncLibrary", message);
		} finally {
			Block.stopBlock();
		}
	}
}
