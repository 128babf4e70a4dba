package org.ixleria.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****************************************************************************
 * Lyra Java Media Player.
 * Comptroller.java
 * 
 * Keeps every query the program makes of its databases in one place: the
 * settings and hosts of the main database, the songs, statistics and audit
 * trail of the host database and the texts of the language database.
 */
public class Comptroller {

	/* Abstract: The connection all statements pass through. */
	private Interface Db;

	/**
	 * Constructor: saves the database Interface.
	 * 
	 * @param db - Connected database Interface.
	 */
	public Comptroller(Interface db) {
		Db = db;
	}

	/* Returns the first column of the first row, or null when there is none. */
	private String selectValue(String query, Object... values) {
		List<Map<String, String>> rows = Db.selectRows(query, values);
		if (rows.isEmpty()) return null;
		return rows.get(0).values().iterator().next();
	}

	/**
	 * Get Host Count: Number of hosts stored.
	 * 
	 * @return - Count of host rows.
	 */
	public int getHostCount() {
		return Db.selectRows("SELECT Identifier FROM main.Host").size();
	}

	/**
	 * Get Host List: Identifiers of the stored hosts.
	 * 
	 * @return - Host identifiers in the order they were stored.
	 */
	public List<String> getHostList() {
		List<String> list = new ArrayList<String>();
		for (Map<String, String> row : Db.selectRows("SELECT Identifier FROM main.Host ORDER BY rowid"))
			list.add(row.get("Identifier"));
		return list;
	}

	/**
	 * Get Host Details: The details of the named host.
	 * 
	 * @param ident - Host identifier.
	 * @return - Identifier, Host, Port, Pass and Filename; empty when there is no such host.
	 */
	public Map<String, String> getHostDetails(String ident) {
		List<Map<String, String>> rows = Db.selectRows(
			"SELECT Identifier, Host, Port, Pass, Filename FROM main.Host WHERE Identifier = ?", ident);
		return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
	}

	/**
	 * Get Host Details: The details of the first host stored.
	 * 
	 * @return - Identifier, Host, Port, Pass and Filename; empty when there is no host.
	 */
	public Map<String, String> getHostDetails() {
		List<String> list = getHostList();
		return list.isEmpty() ? new HashMap<String, String>() : getHostDetails(list.get(0));
	}

	/**
	 * Insert Host: Stores a new host.
	 * 
	 * @return - Whether the host was stored; false when the identifier is taken.
	 */
	public boolean insertHost(String ident, String host, String port, String password, String filename) {
		return Db.updateRows("INSERT INTO main.Host (Identifier, Host, Port, Pass, Filename) VALUES (?, ?, ?, ?, ?)",
			ident, host, port, password, filename);
	}

	/**
	 * Delete Host: Removes the named host.
	 * 
	 * @param ident - Host identifier.
	 * @return - Whether a host row was removed.
	 */
	public boolean deleteHost(String ident) {
		if (getHostDetails(ident).isEmpty()) return false;
		return Db.updateRows("DELETE FROM main.Host WHERE Identifier = ?", ident);
	}

	/**
	 * Get System Version: The version of the main database.
	 * 
	 * @return - Program.Version setting, null when absent.
	 */
	public String getSystemVersion() {
		return selectValue("SELECT Value FROM main.Setting WHERE Tag = ?", "Program.Version");
	}

	/**
	 * Get Host Version: The version of the host database.
	 * 
	 * @return - program_version statistic, null when absent.
	 */
	public String getHostVersion() {
		return getStatistic("program_version");
	}

	/**
	 * Get Statistic: A value of the host's Statistic table.
	 * 
	 * @param key - Statistic key.
	 * @return - Its value, null when absent.
	 */
	public String getStatistic(String key) {
		return selectValue("SELECT Value FROM host.Statistic WHERE Key = ?", key);
	}

	/**
	 * Fetch Global: Adds every stored setting the map does not hold yet, so switches win.
	 * 
	 * @param global - Map of global settings.
	 */
	public void fetchGlobal(Map<String, String> global) {
		for (Map<String, String> row : Db.selectRows("SELECT Tag, Value FROM main.Setting"))
			global.putIfAbsent(row.get("Tag"), row.get("Value"));
	}

	/**
	 * Get Program Language: The language database file for a language code.
	 * 
	 * @param code - Language code, such as EN.
	 * @return - File name under /db/lang/, null when the language is unknown.
	 */
	public String getProgLanguage(String code) {
		return selectValue("SELECT Filename FROM main.Language WHERE Code = ?", code);
	}

	/**
	 * Fetch Language: Every text of the attached language database.
	 * 
	 * @return - Map of text keys to texts.
	 */
	public Map<String, String> fetchLanguage() {
		Map<String, String> lang = new HashMap<String, String>();
		for (Map<String, String> row : Db.selectRows("SELECT Tag, Value FROM lang.Text"))
			lang.put(row.get("Tag"), row.get("Value"));
		return lang;
	}

	/**
	 * Update Prompt: Stores that closing no longer asks first.
	 */
	public void updatePrompt() {
		Db.updateRows("UPDATE main.Setting SET Value = ? WHERE Tag = ?", "false", "State.Close.Prompt");
	}

	/**
	 * Insert Audit: Records a player state for a file.
	 * 
	 * @param state - Player state or play list change.
	 * @param file - File concerned.
	 */
	public void insertAudit(String state, String file) {
		Db.updateRows("INSERT INTO host.Audit (State, File) VALUES (?, ?)", state, file);
	}

	/**
	 * Insert Audit: Records a play list change for each file; an empty array writes nothing.
	 * 
	 * @param state - Play list change.
	 * @param files - Files concerned.
	 */
	public void insertAudit(String state, String[] files) {
		if (files.length == 0) return;
		synchronized (Db) {
			Db.updateCommence();
			for (String file : files) insertAudit(state, file);
			Db.updateComplete();
		}
	}

	/**
	 * Get Song Art: The cached art file of a song.
	 * 
	 * @param file - Song file.
	 * @return - Cache file name, null when there is none.
	 */
	public String getSongArt(String file) {
		return selectValue("SELECT Art FROM host.Song WHERE File = ?", file);
	}

	/**
	 * Insert Cache: Stores the art file for every song of an artist's album.
	 */
	public void insertCache(String artist, String album, String name) {
		Db.updateRows("UPDATE host.Song SET Art = ? WHERE Artist IS ? AND Album IS ?", name, artist, album);
	}

	/**
	 * Insert Cache: Stores the art file for every song of an album, whatever the artist.
	 */
	public void insertCache(String album, String name) {
		Db.updateRows("UPDATE host.Song SET Art = ? WHERE Album IS ?", name, album);
	}

	/**
	 * Reset Cache: Forgets the art file of an artist's album.
	 */
	public void resetCache(String artist, String album) {
		Db.updateRows("UPDATE host.Song SET Art = NULL WHERE Artist IS ? AND Album IS ?", artist, album);
	}

	/**
	 * Get Song List: The songs of the host's library.
	 * 
	 * @return - Maps keyed File, Artist, Album, Title, Time and Rating.
	 */
	public List<Map<String, String>> getSongList() {
		return Db.selectRows("SELECT File, Artist, Album, Title, Time, Rating FROM host.Song ORDER BY Artist, Album, Track, Title");
	}

	/**
	 * Update Rating: Stores a song's rating.
	 * 
	 * @param file - Song file.
	 * @param rating - Rating level, 0 to 5.
	 * @return - Whether it was stored.
	 */
	public boolean updateRating(String file, int rating) {
		return Db.updateRows("UPDATE host.Song SET Rating = ? WHERE File = ?", rating, file);
	}

	/**
	 * Update Library: Replaces the stored songs with the host's, keeping the Rating and Art of
	 * songs that stay, and stores the host's database update time.
	 * 
	 * @param songs - Songs as the host sends them: file, Artist, Album, Title, Genre, Time, Track, Date.
	 * @param update - Host's db_update statistic.
	 */
	public void updateLibrary(List<Map<String, String>> songs, String update) {
		synchronized (Db) {
			Map<String, Map<String, String>> kept = new HashMap<String, Map<String, String>>();
			for (Map<String, String> row : Db.selectRows("SELECT File, Rating, Art FROM host.Song"))
				kept.put(row.get("File"), row);
			Db.updateCommence();
			Db.updateRows("DELETE FROM host.Song");
			for (Map<String, String> song : songs) {
				Map<String, String> old = kept.getOrDefault(song.get("file"), new HashMap<String, String>());
				Db.updateRows("INSERT OR REPLACE INTO host.Song (File, Artist, Album, Title, Genre, Time, Track, Date, Rating, Art) " +
					"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					song.get("file"), song.get("Artist"), song.get("Album"), song.get("Title"), song.get("Genre"),
					song.getOrDefault("Time", "0"), song.get("Track"), song.get("Date"), old.get("Rating"), old.get("Art"));
			}
			Db.updateRows("INSERT OR REPLACE INTO host.Statistic (Key, Value) VALUES (?, ?)", "db_update", update);
			Db.updateComplete();
		}
	}
}
