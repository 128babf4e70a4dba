package org.ixleria;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Program logging: every class hands its messages to the one Ledger, which writes them to the
 * console and, once adjusted to the settings, to a log file under USERDIR/logs/.
 *
 */
public class Ledger
{
	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Ledger";
	/** Name of the log file within the user logs directory */
	private static final String LOGFILE = "lyra.log";

	/** Underlying logger shared by the whole program */
	private Logger Record;

	/**
	 * Constructor; logs at INFO to the console until Adjust is called.
	 */
	public Ledger()
	{
		this.Record = Logger.getLogger("org.ixleria");
		this.Record.setLevel(Level.INFO);
	}

	/**
	 * Applies the settings: the level named by Debug.Level (SEVERE, WARNING, INFO, CONFIG, FINE)
	 * and a log file under the user directory's logs folder.
	 *
	 * @param global Map holding the global system configuration settings
	 */
	public void Adjust(Map<String, String> global)
	{
		Level level = Level.INFO;
		try
		{
			if (global.get("Debug.Level") != null) level = Level.parse(global.get("Debug.Level"));
		} catch (IllegalArgumentException e) { this.Severe(CLASS, "Adjust", e); }
		this.Record.setLevel(level);
		// The console handler of the root logger only shows INFO and above unless lowered too.
		for (Handler handler : Logger.getLogger("").getHandlers()) handler.setLevel(level);

		if (Lyra.rootUser == null) return;
		try
		{
			File logs = new File(Lyra.rootUser, Lyra.LOGS);
			if (!logs.exists()) logs.mkdirs();
			FileHandler file = new FileHandler(new File(logs, LOGFILE).getAbsolutePath(), true);
			file.setFormatter(new SimpleFormatter());
			file.setLevel(level);
			this.Record.addHandler(file);
		} catch (IOException e) { this.Severe(CLASS, "Adjust", e); }
	}

	/**
	 * Logs every entry of a settings or language Map at FINE.
	 *
	 * @param hash Map to log
	 */
	public void debugHash(Map<String, String> hash)
	{
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(hash).entrySet())
			this.Fine(CLASS, "debugHash", entry.getKey() + " = " + entry.getValue());
	}

	/**
	 * Logs an informational message.
	 *
	 * @param cls Class identifier of the caller
	 * @param method Method name of the caller
	 * @param msg Message to log
	 */
	public void Info(String cls, String method, String msg)
		{ this.Record.logp(Level.INFO, cls, method, msg); }

	/**
	 * Logs a warning message.
	 *
	 * @param cls Class identifier of the caller
	 * @param method Method name of the caller
	 * @param msg Message to log
	 */
	public void Warn(String cls, String method, String msg)
		{ this.Record.logp(Level.WARNING, cls, method, msg); }

	/**
	 * Logs a debugging message.
	 *
	 * @param cls Class identifier of the caller
	 * @param method Method name of the caller
	 * @param msg Message to log
	 */
	public void Fine(String cls, String method, String msg)
		{ this.Record.logp(Level.FINE, cls, method, msg); }

	/**
	 * Logs a failure with its exception.
	 *
	 * @param cls Class identifier of the caller
	 * @param method Method name of the caller
	 * @param e Exception raised
	 */
	public void Severe(String cls, String method, Exception e)
		{ this.Record.logp(Level.SEVERE, cls, method, e.toString(), e); }
}
