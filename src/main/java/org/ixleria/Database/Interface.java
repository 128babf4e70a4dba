package org.ixleria.Database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ixleria.Ledger;

/*****************************************************************************
 * Lyra Java Media Player.
 * Interface.java
 * 
 * Holds the one SQLite connection of the program: the main configuration
 * database as schema main, the active host database as schema host and the
 * language database as schema lang.  Every statement passes through here, one
 * thread at a time.
 */
public class Interface {

	/* Debug: Trace label for this class. */
	private final static String CLASS = "org.ixleria.Database.Interface";

	/* Common: Logger instance managed by Core. */
	private Ledger Logger;

	/* Private: The open connection, null while disconnected. */
	private Connection Link = null;

	/**
	 * Constructor: saves the Ledger; no connection is opened until Connect.
	 * 
	 * @param logger - Public reference to the Log Ledger.
	 */
	public Interface(Ledger logger) {
		Logger = logger;
	}

	/**
	 * Connect: Opens the main database file as schema main.
	 * 
	 * @param source - Main database file.
	 * @return - Whether the connection was opened.
	 */
	public synchronized boolean Connect(File source) {
		try {
			Link = DriverManager.getConnection("jdbc:sqlite:" + source.getAbsolutePath());
			return true;
		} catch (SQLException e) { Logger.Severe(CLASS, "Connect", e); }
		return false;
	}

	/**
	 * Attach Host: Attaches a host database file as schema host.
	 * 
	 * @param source - Host database file.
	 * @return - Whether the file was attached.
	 */
	public boolean attachHost(File source) {
		return attachSchema(source, "host");
	}

	/**
	 * Attach Lang: Attaches a language database file as schema lang.
	 * 
	 * @param source - Language database file.
	 * @return - Whether the file was attached.
	 */
	public boolean attachLang(File source) {
		return attachSchema(source, "lang");
	}

	/* Attaches the file under the given schema name; only existing files are attached. */
	private boolean attachSchema(File source, String schema) {
		if (!source.isFile()) return false;
		return updateRows("ATTACH DATABASE ? AS " + schema, source.getAbsolutePath());
	}

	/**
	 * Disconnect: Closes the connection.
	 */
	public synchronized void Disconnect() {
		try {
			if (Link != null) Link.close();
		} catch (SQLException e) { Logger.Severe(CLASS, "Disconnect", e); }
		Link = null;
	}

	/**
	 * Debug Database: Logs the tables of every attached schema at FINE.
	 */
	public void debugDatabase() {
		for (Map<String, String> schema : selectRows("PRAGMA database_list"))
			for (Map<String, String> table : selectRows("SELECT name FROM \"" + schema.get("name") + "\".sqlite_master WHERE type='table'"))
				Logger.Fine(CLASS, "debugDatabase", schema.get("name") + "." + table.get("name"));
	}

	/**
	 * Update Commence: Starts a transaction; statements are kept until updateComplete.
	 */
	public synchronized void updateCommence() {
		try {
			Link.setAutoCommit(false);
		} catch (SQLException e) { Logger.Severe(CLASS, "updateCommence", e); }
	}

	/**
	 * Update Single Rows: Executes one statement with no values.
	 * 
	 * @param update - SQL statement.
	 * @return - Whether the statement ran.
	 */
	public boolean updateSingleRows(String update) {
		return updateRows(update);
	}

	/**
	 * Update Complete: Commits the transaction begun by updateCommence.
	 */
	public synchronized void updateComplete() {
		try {
			Link.commit();
			Link.setAutoCommit(true);
		} catch (SQLException e) { Logger.Severe(CLASS, "updateComplete", e); }
	}

	/**
	 * Vacuum: Compacts the main database.
	 */
	public void Vacuum() {
		updateRows("VACUUM");
	}

	/**
	 * Update Rows: Executes one statement, its values bound in order.
	 * 
	 * @param update - SQL statement with ? placeholders.
	 * @param values - Values for the placeholders.
	 * @return - Whether the statement ran.
	 */
	public synchronized boolean updateRows(String update, Object... values) {
		try (PreparedStatement stmt = prepare(update, values)) {
			stmt.executeUpdate();
			return true;
		} catch (SQLException e) {
			Logger.Warn(CLASS, "updateRows", update + " : " + e.getMessage());
		}
		return false;
	}

	/**
	 * Select Rows: Runs a query, its values bound in order.
	 * 
	 * @param query - SQL query with ? placeholders.
	 * @param values - Values for the placeholders.
	 * @return - One Map a row, column name to text value; empty on failure.
	 */
	public synchronized List<Map<String, String>> selectRows(String query, Object... values) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (PreparedStatement stmt = prepare(query, values); ResultSet rs = stmt.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int col = 1; col <= meta.getColumnCount(); col++)
					row.put(meta.getColumnLabel(col), rs.getString(col));
				rows.add(row);
			}
		} catch (SQLException e) {
			Logger.Warn(CLASS, "selectRows", query + " : " + e.getMessage());
		}
		return rows;
	}

	/* Prepares a statement and binds its values. */
	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		if (Link == null) throw new SQLException("not connected");
		PreparedStatement stmt = Link.prepareStatement(sql);
		for (int count = 0; count < values.length; count++)
			stmt.setObject(count + 1, values[count]);
		return stmt;
	}
}
