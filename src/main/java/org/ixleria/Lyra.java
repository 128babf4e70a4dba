package org.ixleria;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.ixleria.Block.InfiniteDialogImpl;
import org.ixleria.Block.InfiniteProgressImpl;
import org.ixleria.Database.Audit;
import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.ixleria.Database.Library;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.CloseApplicationDialog;
import org.ixleria.Interface.Constants;
import org.ixleria.Interface.HostCreateDialog;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.LastDotFm.Snooper;
import org.ixleria.Widgets.RapidDialog;

/**
 * Main program control class responsible for initialisation
 *
 */
public class Lyra 
{
	/** Map holding the global system configuration settings */
	public static Map<String, String> Global = new HashMap<String, String>();
	/** Map holding static internationalisation text */
	public Map<String, String> Language = new HashMap<String, String>();

	/** Global reference for ID of the currently active host */
	public static String activeHost;

	/** Root directory for local Lyra files */
	public static File rootProgram;
	/** Root directory for user settings and configuration */
	public static File rootUser;

	/** Root path (relative to JAR location) for program icons */
	public static String pathIcon;
	/** Root path (relative to JAR location) for program documentation */
	public static String pathDocs;
	/** Root path (relative to configuration directory) for downloaded cache files */
	public static String pathCache;

	/** Root directory within the Jar file for database initialisation files */
	public static final String DB_SOURCE = "/db";
	/** Root directory within the Jar file for documentation files */
	public static final String DOC_SOURCE = "/doc/";
	/** Root directory within the Jar file for icon image files */
	public static final String IMG_SOURCE = "/img/";

	/** Local directory within Root for local program files */
	public static final String PROG = "/.lyra/";
	/** Local directory within User for program configuration files */
	public static final String CONF = "/conf/";
	/** Local directory within User for host database files */
	public static final String HOST = "/host/";
	/** Local directory within Root for language files */
	public static final String LANG = "/lang/";
	/** Local directory within User for program log files */
	public static final String LOGS = "/logs/";
	/** Local directory within User for downloaded cache files */
	public static final String CACHE = "/cache/";

	/** Database template file name */
	public static final String TEMPLATE = "template.db3";
	/** Main database file name */
	public static final String DATABASE = "lyra.db3";

	/** Global instance for the program icon filename */
	public static final String LYRA = "Lyra.png";
	/** Blank replacement icon filename */
	public static final String BLANK = "LastDotFm-Blank.png";

	/** Global reference to the Lyra singleton */
	public static Lyra Self;

	/** Internal state flag used to indicate whether the GUI has been initialised */
	public static boolean StateSave = false;

	/** Global reference to database comptroller object */
	private Comptroller Manager = null;
	/** Global reference to main database Interface object */
	private Interface Db = null;
	/** Global reference to core Ledger object */
	private Ledger Logger = null;
	/** Global reference to Audit object */
	private Audit Recorder = null;
	/** Global reference to Pendulum object */
	private Pendulum Clock = null;
	/** Global reference to Playback object */
	private Playback Control = null;
	/** Global reference to Terminus object */
	private Terminus Host = null;
	/** Global reference to Status object */
	private Status Information = null;
	/** Global reference to Playlist object */
	private Playlist Lists = null;
	/** Global reference to Library object */
	private Library Songs = null;
	/** Global reference to Updater object */
	private Updater Watcher = null;
	/** Global reference to Options object */
	private Options Modes = null;
	/** Global reference to LastDotFm Snooper object */
	private Snooper Snoop = null;
	/** Global reference to Frame user interface */
	private PlayerOrganiserFrame myOrg;
	/** Global refrenece to any GUI blocking element */
	private AbstractBlock myBlock;

	/** Program class identifier */
	private static final String CLASS = "org.ixleria.Lyra";

	/** Reference to internationalisation database file */
	private File rootLang = null;
	/** Global List holding list of temporary files created by system */
	private static List<File> tempList = new ArrayList<File>();

	/** Reference to core program Operations object */
	private Operations Ops;

	 /**
	  * Main method that creates a singleton instance of the Lyra object
	  *
	  * @param args Array of command line arguments
	  */
	public static void main(String args[])
	{
		// Only the first call creates the instance; Self is later used by the static close methods
		// to reach it.
		if (Lyra.Self == null)
			Lyra.Self = new Lyra(args);
	}

	/**
	 * Object constructor; performs initialisation of required program components
	 * such as the main database, language and configuration file handling.
	 * 
	 * @param args Array of command line arguments 
	 */
	public Lyra(String args[])
	{
		// Logger, Ops and Db are created first because progInitialise uses all three.
		boolean loop;
		Logger = new Ledger();
		Ops = new Operations(Logger);
		Db = new Interface(Logger);
		if (this.progInitialise(args))
		{
			Logger.Info(CLASS, "Lyra", Language.get("Program.Initialise"));
			// The frame is shown before any host is set up so that host dialogs have a parent
			// window.
			this.myOrg = new PlayerOrganiserFrame(Language, Global);
			this.myOrg.setVisible(true);
			// With the "pane" setting the blocking element is drawn on the frame's glass pane;
			// otherwise hostInitialise creates a dialog-based block later.
			if (Global.get("Setting.Interface.Block").equals(InfiniteProgressImpl.IDENT))
			{
				this.myBlock = new InfiniteProgressImpl(Logger, Language.get("Host.Sync.Message.Initial"));
				this.myOrg.setGlassPane(((InfiniteProgressImpl) this.myBlock).getPane());
			}
			loop = true;
			// Repeats host setup until it succeeds or the user declines to retry. Declining calls
			// completeExecution, which ends the process through System.exit.
			while (loop == true)
			{
				if (this.hostInitialise())
				{
					Logger.Info(CLASS, "Lyra", Language.get("Host.Initialised"));
					Lyra.StateSave = true;
					loop = false;
				} else
				{
					RapidDialog dialog = new RapidDialog(Language);
					loop = dialog.noticeHostFail(this.myOrg);
					// On retry the user may add another host; the next hostInitialise reads hosts
					// back from the configuration database, not from this return value.
					if (loop == false) completeExecution();
					else this.hostPrompt();
				}
			}
		} else
		{
			// Reached on an unknown switch, a value that looks like a switch, a missing or
			// unwritable program root, or a failed database or language setup.
			System.out.println("The application has either recived an invalid switch or has failed to");
			System.out.println("properly initialise.  Please check logs for more information.");
			System.out.println("");
			System.out.println("./lyra.jar [-X] [Argument]");
			System.out.println("");
			System.out.println("");
			System.out.println("-d : Debugging level: SEVERE, WARNING, INFO, CONFIG, FINE");
			System.out.println("-l : Program Language Support. Default: EN");
			System.out.println("-u : User directory where user specific files exist. Default: $HOME/.lyra/");
			System.out.println("");
		}
	}

	/**
	 * Method called from constructor (above) which performs the actual (dynamic) initialisation
	 * of host related components and objects, such as the connection to the host, the host
	 * information database and the audit system.
	 * 
	 * @return Boolean flag indicating success or failure of this method.
	 */
	private boolean hostInitialise()
	{
		Map<String, String> details;
		int hosts;

		// With no host, the prompt adds one to the database; the count stays below 2, so details
		// are then read back by getHostDetails().
		hosts = Manager.getHostCount();
		if (hosts < 1) details = this.hostPrompt();
		// Only with more than one host is the user asked to choose. Cancelling or choosing nothing
		// leaves details empty, so the method returns false.
		if (hosts > 1)
		{
			List<String> listing = Manager.getHostList();
			String[] ident = listing.toArray(new String[0]);
			ImageIcon icon = new ImageIcon(getClass().getResource(getIconByMap("Prompt-Question")));
			String s = (String) JOptionPane.showInputDialog(this.myOrg,
				Language.get("Host.Select.Dialog.Message"),
				Language.get("Host.Select.Dialog.Title"),
				JOptionPane.PLAIN_MESSAGE,
				icon,
				ident,
				ident[0]
			);
			
			if ((s != null) && (s.length() > 0))
			{
				details = Manager.getHostDetails(s);
				Logger.Info(CLASS, "hostInitialise", Language.get("Host.Select").replaceAll("MHOST", Matcher.quoteReplacement(s)));
			} else details = new HashMap<String, String>();
		} else details = Manager.getHostDetails();

		// The details must supply Identifier, Host, Port, Pass and Filename; Filename names the
		// host database under rootUser/host/.
		if (details.size() > 0)
		{
			activeHost = details.get("Identifier");
			this.Host = new Terminus(Logger, details.get("Host"), details.get("Port"), details.get("Pass"));
			if (this.Host.Connect())
			{
				Logger.Info(CLASS, "hostInitialise", Language.get("Database.Attach.Host"));
				File source = new File(Lyra.rootUser, Lyra.HOST + details.get("Filename"));
				if (Db.attachHost(source))
				{
					// The host database is patched before any component reads from it.
					Patch.hostPatch(Logger, this.Db, this.Manager.getHostVersion());
					this.Watcher = new Updater(Logger, details, Language);
					this.Information = this.Watcher.startUpdate();
					// A null Status from the first update means the host data could not be read;
					// the host database and connection are let go, so a retry starts afresh.
					if (this.Information == null)
					{
						this.Db.updateSingleRows("DETACH DATABASE host");
						this.Host.Disconnect();
						return false;
					}
					this.Clock = new Pendulum(Logger, this.Information, Language);
					this.Watcher.addCoreListener(this.Clock);
					this.Recorder = new Audit(this.Manager, this.Information, Logger, Language);
					this.Watcher.addCoreListener(this.Recorder);
					// The Last.fm snooper is only started when the stored session is not "0".
					if (!Global.get("LastDotFm.Session").equals("0"))
					{
						this.Snoop = new Snooper(this.Information, Logger, Global, Language);
						this.Watcher.addCoreListener(this.Snoop);
					}
					// Falls back to a dialog-based block when the glass pane was not selected;
					// Library needs a block to show during long work.
					if (this.myBlock == null)
						this.myBlock = new InfiniteDialogImpl(Language, this.myOrg);
					this.Songs = new Library(Logger, this.Manager, this.Host, this.myBlock, this.Information, Language);
					this.Watcher.addUpdateListener(this.Songs);
					this.Lists = new Playlist(Logger, this.Manager, this.Host, Language);
					this.Control = new Playback(Logger, this.Host, Language);
					this.Modes = new Options(Logger, this.Host, Language);
					this.myOrg.initUpdate(Logger, this.Manager, this.Watcher, this.Clock, this.Information, this.Lists, this.Control, this.Modes);
					return true;
				} else Logger.Info(CLASS, "hostInitialise", Language.get("Database.Attach.Fail"));
				this.Host.Disconnect();
			} else Logger.Info(CLASS, "hostInitialise", Language.get("Host.Fail"));
		}
		return false;
	}

	/**
	 * Method which creates an instance of the HostCreateDialog GUI,
	 * adds details to the host database via the operations object
	 * and returns the details map containing the new host information.
	 * 
	 * @return Map containing details of the user defined host
	 */
	private Map<String, String> hostPrompt()
	{
		int attempts = 0;
		Map<String, String> details = new HashMap<String, String>();
		boolean success = false;
		// Allows at most 3 attempts. The last details are returned even if every attempt failed,
		// so callers cannot tell success from this map alone.
		while ((success == false) && (attempts < 3))
		{
			details = HostCreateDialog.getHostDetails(Logger, Language, this.myOrg);
			success = Ops.hostCreate(this.Manager, this.Language, details);
			attempts += 1;
		}
		return details;
	}

	/**
	 * Initialisation method called from the constructor.  Performs setup of logging, setup
	 * of file and path resources used by the software and the initial connection to the
	 * main configuration database.
	 * 
	 * @param args Array of command line arguments
	 * @return Boolean flag indicating success or failure of method
	 */
	private boolean progInitialise(String args[])
	{
		char argMatch;
		// Matches a single-character switch such as "-d"; longer forms like "-dd" or "--d" are
		// rejected.
		Pattern regExp = Pattern.compile("^-(\\w)$");
		Matcher regMatch;
		String key = "";
		// Switches take one value each, e.g. "-l EN -u /tmp/x" gives Program.Language=EN and
		// Root.User=/tmp/x. A final switch with no value is ignored.
		for (int argCount=0;argCount<args.length;argCount++)
		{
			if (key.isEmpty())
			{
				regMatch = regExp.matcher(args[argCount]);
				if (regMatch.find()) argMatch = regMatch.group(1).charAt(0);
				else return false;
				switch (argMatch)
				{
				case 'd': key = "Debug.Level"; break;
				case 'l': key = "Program.Language"; break;
				case 'u': key = "Root.User"; break;
				default: return false;
				}

				if (++argCount < args.length)
				{
					regMatch = regExp.matcher(args[argCount]);
					// A value shaped like a switch means the previous switch had no value, so
					// parsing fails.
					if (regMatch.find()) return false;

					Global.put(key, args[argCount]);
					key = "";
				}
			}
		}
		
		// No switch sets Root.Program, so the current directory is used unless Global already
		// holds it.
		rootProgram = (Global.containsKey("Root.Program"))
			? new File(Global.get("Root.Program"))
			: new File("./");

		if (!rootProgram.exists()) return false;
		if (!rootProgram.canWrite()) return false;

		// Defaults to the user's home directory plus "/.lyra/".
		rootUser = (Global.containsKey("Root.User"))
			? new File(Global.get("Root.User"))
			: new File(System.getProperty("user.home") + Lyra.PROG);

		// The conf, host and logs directories and the main database are only created when the user
		// root is missing entirely. The source path is "/db/conf/lyra.db3".
		if (!rootUser.exists())
		{
			rootUser.mkdir();
			new File(rootUser, Lyra.CONF).mkdir();
			new File(rootUser, Lyra.HOST).mkdir();
			new File(rootUser, Lyra.LOGS).mkdir();
			Ops.jarCopy(Lyra.DB_SOURCE + Lyra.CONF + Lyra.DATABASE,
				new File(rootUser, Lyra.CONF + Lyra.DATABASE));
		}

		// The cache directory is checked on its own, so it is rebuilt with its blank icon even
		// when the user root already exists.
		if (!new File(rootUser, Lyra.CACHE).exists())
		{
			new File(rootUser, Lyra.CACHE).mkdir();
			Ops.jarCopy(Lyra.IMG_SOURCE + Lyra.BLANK,
				new File(Lyra.rootUser, Lyra.CACHE + Lyra.BLANK));
		}

		if (Db.Connect(new File(Lyra.rootUser, Lyra.CONF + Lyra.DATABASE)))
		{
			this.Manager = new Comptroller(Db);
			// The schema is patched before settings are read, and Logger.Adjust runs only after
			// Global is filled so the stored debug level takes effect.
			Patch.mainPatch(Logger, this.Db, this.Manager.getSystemVersion());
			this.Manager.fetchGlobal(Global);
			Logger.Adjust(Global);
			String language = this.Manager.getProgLanguage(Global.get("Program.Language"));
			try
			{
				// The language database is copied out of the jar to a temporary file so it can be
				// attached; the file is deleted on shutdown.
				rootLang = File.createTempFile("lyra-lang-", ".db3");
				Ops.jarCopy(Lyra.DB_SOURCE + Lyra.LANG + language, rootLang);
			} catch (IOException e) { Logger.Severe(CLASS, "progInitialise", e); }
			if ((rootLang != null) && (Db.attachLang(rootLang)))
			{
				Language = this.Manager.fetchLanguage();
				Db.debugDatabase();
				Logger.debugHash(Global);
				Logger.debugHash(Language);

				try
				{
					// Selects the first installed look and feel whose name equals
					// Setting.Interface.Theme; any failure leaves the default look in place.
					for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
					{
						if (Global.get("Setting.Interface.Theme").equals(info.getName()))
						{
							UIManager.setLookAndFeel(info.getClassName());
							break;
						}
	        	    }
				} catch (Exception e) { /* There is no plan to handle this failure scenario */ }
				return true;
			}
		}

		return false;
	}

	/**
	 * Method which handles the complete shutdown of the application.  Stops any running
	 * threads, disconnects from the host and databases, deletes temporary files and
	 * then calls System.exit.  This method is called on exit where no prompt has been
	 * requested by the user.
	 */
	private void completeExecution()
	{
		// The update and clock threads are stopped before the host and database connections are
		// closed.
		if (this.Watcher != null) this.Watcher.stopUpdate();
		if (this.Clock != null) this.Clock.stopRun();

		if (this.Host != null)
		{
			Logger.Info(CLASS, "completeExecution", Language.get("Host.Disconnect"));
			this.Host.Disconnect();
		}

		if (this.Db != null)
		{
			Logger.Info(CLASS, "completeExecution", Language.get("Database.Disconnect"));
			this.Db.Disconnect();
		}

		if (this.rootLang.exists()) this.rootLang.delete();
		for (File temp : Lyra.tempList)
			if ((temp != null) && (temp.exists())) temp.delete();
		System.exit(0);
	}

	/**
	 * Method which handles a complete shutdown, but also prompts the user before proceeding.
	 * A dialog is presented by calling the CloseApplicationDialog class.  This method is
	 * called from the source application frame on exit.
	 * 
	 * @param source Reference to the Frame which is closing
	 */
	private void completeExecution(Window source)
	{
		// completeExecution never returns because of System.exit, so the close dialog is only
		// shown when State.Close.Prompt is "true".
		if (!Boolean.parseBoolean(Global.get("State.Close.Prompt")))
			completeExecution();
		if (CloseApplicationDialog.getVerdict(Logger, Manager, Language, source))
			completeExecution();
	}

	/**
	 * Static method providing a mechanism for any GUI elements to request the closing of the
	 * application.  The method will return immediately if no singleton instance of the Lyra
	 * class exists, otherwise it will call the complete exection (above).
	 * 
	 * @param source Reference to the Frame which is closing
	 */
	public static void closeApplication(Window source)
	{
		if (Lyra.Self != null) Self.completeExecution(source);
	}

	/**
	 * Overloaded version of the application closing method (above) used in the event
	 * of a major failure where no GUI elements exist.  A dialog is shown stating
	 * the failure and then the complete execution (above) is called.
	 */
	public static void closeApplication()
	{
		// Does nothing before the singleton exists. The dialog has no parent because no frame may
		// exist.
		if (Lyra.Self != null)
		{
			RapidDialog rd = new RapidDialog(Lyra.Self.Language);
			rd.noticeFail(null, Lyra.Self.Language.get("Error.Generic"));
			Lyra.Self.completeExecution();
		}
	}

	/**
	 * Get the absolute resource path for a themed icon.  This version uses an icon Map key
	 * to determine the file to return.  The filename is requested from the constants class
	 * using the given key.
	 * 
	 * @param ident Reference key for the icon map held by the constants class
	 * @return		Absolute resource path for the requested icon
	 */
	public static String getIconByMap(String ident)
		{ return getIconByFile(Constants.fileIcons.get(ident)); }

	/**
	 * Get the absolute resource path for a themed icon.  This version uses an icon filename
	 * to determine the file to return.
	 * 
	 * @param filename Filename of the requested icon image
	 * @return	Absolute resource path for the requested icon
	 */
	public static String getIconByFile(String filename)
	{
		// The path is built once from Setting.Interface.Icons and cached; with icons set to
		// "blue", "Lyra.png" gives "/img/blue/Lyra.png". Later changes to the setting are not
		// seen.
		if (Lyra.pathIcon != null) return Lyra.pathIcon + filename;
		Lyra.pathIcon = Lyra.IMG_SOURCE + Global.get("Setting.Interface.Icons") + "/";
		return Lyra.pathIcon + filename;
	}

	/**
	 * Get the absolute resource path for a language specific documentation file.  This
	 * version uses a documentation Map key to determine the file to return.  The filename
	 * is requested from the constants class using the given key.
	 * 
	 * @param ident Reference key for the documentation Map held by the constants class.
	 * @return		Absolute resource path for the requested documentation
	 */
	public static String getDocsByMap(String ident)
		{ return getDocsByFile(Constants.fileHelp.get(ident)); }

	/**
	 * Get the absolute resource path for a language specific documentation file.  This
	 * version uses a documentation filename to determine the file to return.
	 * 
	 * @param filename Filename of the requested documentation file
	 * @return		Absolute resource path for the requested documentation
	 */
	public static String getDocsByFile(String filename)
	{
		// Cached on first use; with Program.Language "EN", "index.html" gives
		// "/doc/EN/index.html".
		if (Lyra.pathDocs != null) return Lyra.pathDocs + filename;
		Lyra.pathDocs = Lyra.DOC_SOURCE + Global.get("Program.Language") + "/";
		return Lyra.pathDocs + filename;
	}

	/**
	 * Get the absolute resource path for a software created file stored within the local cache.
	 * 
	 * @param filename Filename of the requested cache file
	 * @return		Absolute resource path for the requested cache file
	 */
	public static String getCacheByFile(String filename)
	{
		// Cached on first use; rootUser must already be set by progInitialise.
		if (Lyra.pathCache != null) return Lyra.pathCache + filename;
		Lyra.pathCache = Lyra.rootUser.getAbsolutePath() + Lyra.CACHE + "/";
		return Lyra.pathCache + filename;
	}

	/**
	 * Global method for resource classes to be able to add temporary files to the system
	 * list.  All such temporary files are automatically deleted on exit from the program.
	 * 
	 * @param temp Reference to the temporary file resource
	 */
	public static void addTempFile(File temp)
		{ Lyra.tempList.add(temp); }
}
