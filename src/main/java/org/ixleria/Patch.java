package org.ixleria;

import java.util.ArrayList;
import java.util.List;

import org.ixleria.Database.Interface;

/***************************************************************************** 
 * Lyra Java Media Player.
 * Patch.java
 * 
 * Provides the set of changes necessary to implement any changes to the database.
 * This provides the data bridge between the given program version and all of its 
 * prior instances.
 * 
 */
public class Patch {

	/* Debug: Trace label for this class. */
	private final static String CLASS = "org.ixleria.Patch";

	/* Common: Logger instance managed by Core. */
	private Ledger 		Logger;

	/* Abstract: Used to manage the collection of changes used to update the old version of the database. */
	private Interface 	Db;

	/* Private: Version of this provided database file to be updated. */
	private String Version;	

	/**
	 * The constructor is private, so patching only starts through hostPatch or mainPatch. A null
	 * stored version becomes "0.0.0", which is below every target, so every step runs.
	 */
	private Patch(Ledger logger, Interface db, String version) {
	
		/* Save on the instance data. */
		Logger = logger;
		Db = db;

		/* Remember the stored version, defaulting when none is known. */
		Version = (version != null) ? version : "0.0.0";
	}

	/**
	 * Host Patch: Provide the method for the host database updating.
	 * [Static]
	 * 
	 * @param logger - Public reference to the Log Ledger.
	 * @param db - Used to manage the collection of changes used to update the old version of the host database.
	 * @param version - Version info currently stored in host database.
	 */
	public static void hostPatch(Ledger logger, Interface db, String version) {

		/* Define the Patch process instance. */
		Patch myPatch = new Patch(logger, db, version);

		/* Execute the repair. */
		myPatch.confirmHost();
		
		/* End routine. */
		return;
	}

	/**
	 * Main Patch: Provide the method for the main database updating.
	 * [Static]
	 * 
	 * @param logger - Public reference to the Log Ledger.
	 * @param db - Used to manage the collection of changes used to update the old version of the main database.
	 * @param version - Version info currently stored in main database.
	 */
	public static void mainPatch(Ledger logger, Interface db, String version) {

		/* Define the Patch process instance. */
		Patch myPatch = new Patch(logger, db, version);

		/* Execute the repair. */
		myPatch.confirmMain();
		
		/* End routine. */
		return;
	}

	/**
	 * Compare Version: Takes two versions as input and returns if we are standing before the target.
	 * [Call: Multiple]
	 * [Access: Private]
	 * [Fork: Void]
	 * @return - Whether the current version is lower than the target.
	 * 
	 * @param current - Currently stored version.
	 * @param target - Version to check.
	 * 
	 */
	private boolean compareVersion(String current, String target) {

		/* Pull the numerical components. */
		String[] curr = current.split("\\.", 3);
		// The split keeps at most three parts. The loop walks the current parts, so the target
		// needs at least as many. Each part is compared as an integer, so 1.0.10 is later than
		// 1.0.9. For example, 1.0.3 against 1.0.4 returns true at the third part, and 1.0.4
		// against 1.0.4 returns false. A non-numeric part throws NumberFormatException.
		String[] tgt  = target.split("\\.", 3);

		/* Loop to test each one. */
		for (int count = 0; count < curr.length; count++) {

			/* Is this lower. */
			if (Integer.parseInt(curr[count]) < Integer.parseInt(tgt[count]))
				return true;

			/* Is this higher. */
			if (Integer.parseInt(curr[count]) > Integer.parseInt(tgt[count]))
				return false;
		}

		/* If we get here, then we are equal and this is false. */
		return false;
	}

	/**
	 * Confirm Host: Perform updates on the Host database.
	 * [Call: Once]
	 * [Access: Private]
	 */
	private void confirmHost() {

		/* Build for version 1.0.1 */
		if (compareVersion(Version, "1.0.1")) {

			/* Indicate that change is being made. */
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.1");

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{

				// The old table is renamed first so the new layout can take the name Song and the
				// rows can be copied across.
				add("ALTER TABLE host.Song RENAME TO oldSong");
				add(
					"CREATE TABLE host.Song (" +
					"File        TEXT    NOT NULL, " +
					"Artist      TEXT, " +
					"Album       TEXT, " +
					"Title       TEXT    NOT NULL, " +
					"Genre       TEXT, " +
					"Time        NUMBER  NOT NULL, " +
					"Track       TEXT, " +
					"Date        NUMBER, " +
					"Rating      NUMBER, " +
					"Art         TEXT, " +
					"CONSTRAINT pkHost_Song PRIMARY KEY (File))"
				);
				// The selected columns must follow the new table's column order. The old rows
				// carry no Art value, so that column is filled with NULL.
				add("INSERT INTO host.Song SELECT File, Artist, Album, Title, Genre, Time, Track, Date, Rating, NULL FROM host.oldSong");
				// This only empties oldSong. The renamed table itself stays in the host schema.
				add("DELETE FROM host.oldSong");
				// Song is not qualified here. The view lists at most the 150 highest positive
				// ratings.
				add("CREATE VIEW host.favRating AS SELECT File AS File, Rating AS Rating FROM Song WHERE Rating IS NOT NULL AND Rating > 0 ORDER BY Rating DESC LIMIT 150 ");

				// This inserts the program_version row. Every later host step only UPDATEs that
				// row, so they depend on this insert having run once.
				add("INSERT INTO host.Statistic (Key, Value) VALUES ('program_version','1.0.1')");
			}});        	

		}

		/* Build for version 1.0.2 */
		if (compareVersion(Version, "1.0.2")) {

			/* Indicate that change is being made. */
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.2");

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{
				// Each step is checked against the version read at start, not the one just
				// written. A database at 1.0.1 therefore gets 1.0.2, 1.0.3 and 1.0.4 in turn, and
				// the steps must stay in ascending order.
				add("UPDATE host.Statistic SET Value='1.0.2' WHERE KEY='program_version'");
			}});        	

		}

		/* Build for version 1.0.3 */
		if (compareVersion(Version, "1.0.3")) {

			/* Indicate that change is being made. */
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.3");

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{
				add("UPDATE host.Statistic SET Value='1.0.3' WHERE KEY='program_version'");
			}});        	

		}

		/* Build for version 1.0.4 */
		if (compareVersion(Version, "1.0.4")) {

			/* Indicate that change is being made. */
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.4");

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{
				add("UPDATE host.Statistic SET Value='1.0.4' WHERE KEY='program_version'");
			}});        	

		}

		/* End Routine. */
		return;
	}

	/**
	 * Confirm Main: Perform updates on the Main database.
	 * [Call: Once]
	 * [Access: Private]
	 */
	private void confirmMain() {

		/* Build for version 1.0.1 */
		if (compareVersion(Version, "1.0.1")) {

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{

				// This call sits inside the list initializer, so the message is logged while the
				// list is built, before any statement executes.
				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.1");

				// Only the 1.0.1 step inserts these tags. Later steps never overwrite values
				// entered after the upgrade.
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Key', 'YOUR_LASTFM_API_KEY', 'Application key identifying Lyra to the Last.fm service for integration.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Secret', 'YOUR_LASTFM_API_SECRET', 'Singature key used in the signature component of the Last.fm requests.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Session', '0', 'Session key issued once authentication took place, which identifies the user account specifically.   Unlimited in time span for use, but can be revoked by the user.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Site', 'http://ws.audioscrobbler.com/2.0/', 'Last.fm request site address.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Authorize', 'http://www.last.fm/api/auth/', 'Users needs to authorize Lyra for integration.  This is the site address required for this authorization.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Join', 'http://www.last.fm/join/', 'Users can register to Last.fm in order to have an account established for them.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Username', '0', 'Last.fm account username.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('LastDotFm.Country', 'United States', 'Last.fm country for buy link searches.')"
				);
				// The main database keeps its version in the Setting row tagged Program.Version,
				// not in host.Statistic. Later main steps UPDATE this row, so it must be inserted
				// here first.
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('Program.Version', '1.0.1', 'Lyra Application Version Identifier.')"
				);
			}});        	
		}

		/* Build for version 1.0.2 */
		if (compareVersion(Version, "1.0.2")) {

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{

				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.2");

				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('State.Organizer.Search.Display', 'false', 'Search Toolbar - Enables the visibility of the object.')"
				);
				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('Setting.Interface.Block', 'pane', 'Interface Setting - Block Mechanism Selected / Look and Feel.  (dialog/pane)')"
				);
				// The version update is placed last in the batch, after the settings it accounts
				// for.
				add("UPDATE main.Setting SET Value='1.0.2' WHERE Tag='Program.Version'");

			}});        	
		}

		/* Build for version 1.0.3 */
		if (compareVersion(Version, "1.0.3")) {

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{

				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.3");

				add(
					"INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") " +
					"VALUES ('Setting.Interface.Tray', 'true', 'Interface Setting - System Tray Support - Enabled/Disabled')"
				);
				// This step's only schema-side change is the tray setting above. The version row
				// is then advanced to 1.0.3.
				add("UPDATE main.Setting SET Value='1.0.3' WHERE Tag='Program.Version'");
			}});        	
		}

		/* Build for version 1.0.4 */
		if (compareVersion(Version, "1.0.4")) {

			/* Execute each update. */
			updateVersion(new ArrayList<String>() {{

				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.4");

				// Version 1.0.4 only advances the stored version number. No setting rows change.
				add("UPDATE main.Setting SET Value='1.0.4' WHERE Tag='Program.Version'");
			}});        	
		}

		/* End Routine. */
		return;
	}

	/**
	 * Update Version: Implement a specific set of database statements.
	 * 
	 * @param updates - SQL statements to perform for the update.
	 * [Call: Multiple]
	 * [Access: Private]
	 * 
	 */
	private void updateVersion(List<String> updates) {

		/* We start a processing update, so set this mode. */
		Db.updateCommence();

		/* Loop for each update. */
		for (String update : updates) 

			/* Perform the statement. */
			Db.updateSingleRows(update);

		/* Put the database back into a normal mode. */
		Db.updateComplete();

		/* Compact the database. */
		Db.Vacuum();
	}
}
