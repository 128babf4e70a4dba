package org.ixleria.Database;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Ledger;

/*****************************************************************************
 * Lyra Java Media Player.
 * Audit.java
 * 
 * Provides the audit tracking method, which will look at the HOST notifications
 * and record the player related changes including:
 * 
 * 		- Player state changes of the playing file
 * 		- Files added to the current Play List
 * 		- Files removed from the current Play List
 * 
 * Each is recorded through the managing CONTROLLER, which maintains the
 * database information by each request, as they occur from the HOST.
 */
public class Audit implements UpdateListener {

	/* Internal use to reference a Database controller. */
	private Comptroller	Manager;

	/* Reference to Status Information maintained by Core. */
	private Status	Info;
	
	/* Common: Logger instance managed by Core. */
	private Ledger 	Logger;
	
	/* Faster access to hard coded language elements. */
	private Map<String, String> Lang;

	/* Most current Filename to aid in audit tracing. */
	private String CurrentFilename;
	
	/* Comparison: Currently stored listing of the current Play List for frequent access. */
	private Set<String> CurrentListing;

	/* Debug: Trace label for this class. */
	private final static String CLASS = "org.ixleria.Database.Audit";

	/**
	 * The constructor snapshots the playing file and play list. Because of this, the first
	 * hostUpdated reports only changes since construction rather than the whole list as added.
	 */
	public Audit(Comptroller manager, Status info, Ledger logger, Map<String, String> lang) {

		/* Save the database controller. */
		Manager = manager;

		/* Save the Status Information instance. */
		Info = info;

		/* Port in the logging mechanism. */
		Logger = logger;

		/* Save the HARD CODED language information. */
		Lang = lang;
		
		/* Obtain the current information. */
		Map<String, String> state = Info.getState();
		
		/* Establish the current file being displayed. */
		CurrentFilename = updateFilename(state);
		
		/* Define our currently cached information. */
		CurrentListing = updateCurrent();

		/* End routine. */
		return;
	}

	/**
	 *  Host Updated: Respond to the notification that the HOST has provided new information.
	 *  [Call: Multiple]
	 *  [Access: Public]
	 *  [Fork: Void]
	 *  
	 *  @param update - Substance of the update made to the HOST.
	 *  
	 */
	@Override
	public void hostUpdated(UpdateEvent update) {

		/* Obtain the information and break out state / filename info. */
		Map<String, String> state = Info.getState();
		// This may be null when the state map has no "state" entry. It is passed unchanged to
		// insertAudit.
		String new_state = state.get("state");
		// This is computed before the branches so it is remembered at the end even when the update
		// is not a player update.
		String new_filename = updateFilename(state);
		
		/* Confirm that we are instructed to update player statistics. */
		if (update.isPlayer()) {

			/* We had a current file, but no new file... */
			if (CurrentFilename != null && new_filename == null) {

				/* Record the stop in the audit database. */
				Manager.insertAudit("stop", CurrentFilename);

				/* Log the change. */
				logReplace(Lang.get("Audit.Player"), CurrentFilename, "stop");
				
			/* We have a file, update accordingly. */
			} else if (new_filename != null) {

				/* Record the file change in the audit database. */
				Manager.insertAudit(new_state, new_filename);

				/* Log the change. */
				logReplace(Lang.get("Audit.Player"), new_filename, new_state);
			}
		}
		
		/* Confirm that we are instructed to update on Current data. */
		if (update.isCurrent()) {

			/* Obtain the CURRENT Play List to be tested. */
			Set<String> add = updateCurrent(), remove = new TreeSet<>();

			/* Loop through each file in the current Play List. */
			for (String file : CurrentListing) {

				/* Everything not in the CURRENT listings will be REMOVED. */
				if (add.contains(file))
					add.remove(file);
				else
					remove.add(file);
			}
			
			/* These files were removed from the system. */
			Manager.insertAudit("removed", remove.toArray(new String[0]));
			// insertAudit is called even with an empty array; only the log line is skipped. For
			// example, an old listing {a,b} and a new one {b,c} give removed [a] and added [c].
			if (remove.size() > 0)
				logReplace(Lang.get("Audit.Current"), remove.toString(), "removed");
			
			/* These are new files added to the current container. */
			Manager.insertAudit("added", add.toArray(new String[0]));
			if (add.size() > 0)
				logReplace(Lang.get("Audit.Current"), add.toString(), "added");
			
			/* Update our datastructure. */
			CurrentListing = updateCurrent();
		}

		/* Remember this information. */
		CurrentFilename = new_filename;
		
		/* Exit routine. */
		return;
	}

	/**
	 * Update Current: Obtain the present current listing of the Play List.
	 * [Call: Multiple]
	 * [Access: Private]
	 * [Fork: Void]
	 * 
	 */
	private Set<String> updateCurrent() {

		/* Define the return store. */
		Set<String> store = new TreeSet<>();
		
		/* Confirm the results. */
		for (Map<String, String> record : Info.getCurrent())
			store.add(record.get("file"));
		
		/* Return the result. */
		return store;
	}
	
	/**
	 * Update Filename: Obtain the filename of the song currently selected in the Play List.
	 * [Call: Multiple]
	 * [Access: Private]
	 * [Fork: Void]
	 * 
	 * @return File location of given song being played.
	 * 
	 */
	private String updateFilename(Map<String, String> state) {

		/* Obtain the new filename from the state information. */
		if (state.get("song") != null) {
			
			/* Now channel into the Current information and get the filename. */
			int num = Integer.parseInt(state.get("song"));
			// "song" is read as an index into the current play list. A non-numeric value throws
			// NumberFormatException.
			if (Info.getCurrent().get(num) != null) {
			
				/* Load song information. */
				Map<String, String> song = Info.getCurrent().get(num);

				/* Return the filename. */
				return song.get("file");
			}
		}
		
		/* We must not have this file.  */
		return null;
	}

	/**
	 * Log Replace: Replace the placeholder strings with the file and state information.
	 * [Call: Multiple]
	 * [Access: Private]
	 * 
	 * @param msg - LANG audit message containing the place holder string.
	 * @param file - Relevant filename to record.
	 * @param state - Current state for the action to record.
	 * [Fork: Void]
	 * 
	 */
	private void logReplace(String msg, String file, String state) {

		/* Replace the things needing to be replaced here with our data. */
		file = Matcher.quoteReplacement(file);
		// replaceAll treats $ and \ in a replacement as special. The filename is quoted so names
		// containing them are inserted literally. The state is not quoted; a missing one reads "null".
		Logger.Fine(CLASS, "hostUpdated", msg.replaceAll("MFILE", file).replaceAll("MSTATE", String.valueOf(state)));

		/* Exit routine. */
		return;
	}
}
