package org.ixleria;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.Map;
import java.util.regex.Matcher;

import org.ixleria.Database.Comptroller;

/**
 * Class providing a number of generic program operations
 * 
 *
 */
public class Operations
{
	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Operations";
	
	/**
	 * Copy buffer size in bytes for jarCopy and fileWrite.
	 */
	private static final int BUFFER = 8192;

	/** Reference to the Ledger object providing program logging */
	private Ledger Logger;

	/**
	 * Constructor saving a reference to the Ledger instance
	 * 
	 * @param logger Reference to the program Ledger object
	 */
	public Operations(Ledger logger)
	{
		this.Logger = logger;
	}

	/**
	 * Method to copy the source file object to the target file object.
	 * 
	 * @param source Reference to the source File object.
	 * @param target Reference to the target File object.
	 * @return Boolean flag indicating success or failure of method
	 */
	public boolean fileCopy(File source, File target)
	{
		try (FileChannel in = new FileInputStream(source).getChannel();
			FileChannel out = new FileOutputStream(target).getChannel())
		{
			// Transfers the whole source from offset 0 in one call.
			in.transferTo(0, in.size(), out);
			return true;
		} catch (FileNotFoundException e) { this.Logger.Severe(CLASS, "fileCopy", e);
		} catch (IOException e) { this.Logger.Severe(CLASS, "fileCopy", e);
		} catch (NonReadableChannelException e) { this.Logger.Severe(CLASS, "fileCopy", e);
		} catch (NonWritableChannelException e) { this.Logger.Severe(CLASS, "fileCopy", e);
		}
		return false;
	}

	/**
	 * Method to copy a file from the resource path within the Jar file
	 * to the target file object.
	 * 
	 * @param source String representing the source Jar resource path
	 * @param target Reference to the target File object
	 * @return Boolean flag indicating success or failure of method
	 */
	public boolean jarCopy(String source, File target)
	{
		int length;
		byte[] buffer;
		try (InputStream is = getClass().getResourceAsStream(source);
			OutputStream os = new FileOutputStream(target))
		{
			buffer = new byte[BUFFER];
			while ((length = is.read(buffer)) > 0)
				os.write(buffer, 0, length);
			return true;
		} catch (FileNotFoundException e) { this.Logger.Severe(CLASS, "jarCopy", e);
		} catch (IOException e) { this.Logger.Severe(CLASS, "jarCopy", e);
		} catch (NonReadableChannelException e) { this.Logger.Severe(CLASS, "jarCopy", e);
		} catch (NonWritableChannelException e) { this.Logger.Severe(CLASS, "jarCopy", e);
		}
		return false;
	}

	/**
	 * Method to write the contents of a source InputStream to
	 * the target File object.
	 * 
	 * @param source Reference to an open stream to the source
	 * @param target Reference to the target File Object. 
	 * @return Boolean flag indicating success or failure of method
	 */
	public boolean fileWrite(InputStream source, File target)
	{
		// Closing the buffered input also closes the caller's source stream.
		try (BufferedInputStream in = new BufferedInputStream(source);
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(target)))
		{
			int size;
			byte[] buffer = new byte[BUFFER];
			while ((size = in.read(buffer)) != -1)
				out.write(buffer, 0, size);
			out.flush();
			return true;
		} catch (FileNotFoundException e) { this.Logger.Severe(CLASS, "fileWrite", e);
		} catch (IOException e) { this.Logger.Severe(CLASS, "fileWrite", e);
		} catch (NonReadableChannelException e) { this.Logger.Severe(CLASS, "fileWrite", e);
		} catch (NonWritableChannelException e) { this.Logger.Severe(CLASS, "fileWrite", e);
		}
		return false;
	}

	/**
	 * Method to create a new host machine within the configuration database.
	 * A host database filename is derived from the identifier in the details.
	 * If no such file exists yet, the template database is copied and the
	 * host is inserted in to the configuration.
	 * 
	 * @param manager Reference to the program comptroller
	 * @param lang Reference to the program language Map
	 * @param details Reference to the Map containing host creation details
	 * @return Boolean flag indicating success or failure of method
	 */
	public boolean hostCreate(Comptroller manager, Map<String, String> lang, Map<String, String> details)
	{
		if (details.size() > 0)
		{
			String filename = details.get("Identifier");
			// Runs of whitespace and non-word characters become one underscore, e.g. "My Host-1"
			// gives "My_Host_1.db3".
			filename = filename.replaceAll("[\\s\\W]+", "_");
			filename = filename + ".db3";

			File destination = new File(Lyra.rootUser + Lyra.HOST + filename);
			// An existing file for this name makes creation fail without touching the database.
			if (!destination.isFile())
			{
				// A failed copy inserts no host; a partial file would block the name, so it goes.
				if (!jarCopy(Lyra.DB_SOURCE + Lyra.HOST + Lyra.TEMPLATE, destination))
				{
					destination.delete();
					return false;
				}
				// Filename is written into the caller's map before the insert.
				details.put("Filename", filename);
				boolean success = manager.insertHost(
					details.get("Identifier"),
					details.get("Host"),
					details.get("Port"),
					details.get("Password"),
					details.get("Filename")
				);
				if (success)
				{
					this.Logger.Info(CLASS, "hostCreate", lang.get("Host.Insert").replaceAll("MHOST", Matcher.quoteReplacement(details.get("Identifier"))));
					return true;
				} else if (destination.isFile()) destination.delete();
			}
		}
		return false;
	}

	/**
	 * Method to remove the specified host from the host and system databases.
	 * 
	 * @param manager Reference to the program comptroller
	 * @param lang Reference to the program language Map
	 * @param details Reference to the Map containing host details
	 * @return Boolean flag indicating success or failure of method
	 */
	public boolean hostRemove(Comptroller manager, Map<String, String> lang, Map<String, String> details)
	{
		// The currently active host is not removed
		if (details.get("Identifier").equals(Lyra.activeHost)) return false;

		if (details.containsKey("Filename"))
		{
			File destination = new File(Lyra.rootUser + Lyra.HOST + details.get("Filename"));
			// The database row goes first; the host file is only deleted after the row is removed.
			boolean success = manager.deleteHost(details.get("Identifier"));
			if (success)
			{
				if (destination.isFile()) destination.delete();
				this.Logger.Info(CLASS, "hostRemove", lang.get("Host.Remove").replaceAll("MHOST", Matcher.quoteReplacement(details.get("Identifier"))));
				return true;
			}
		}
		return false;
	}

	/**
	 * Static method that will return the extension of the named file
	 * 
	 * @param name String representing the filename to check
	 * @return String representing the file extension
	 */
	public static String extractFileExtension(String name)
	{
		int dot = name.lastIndexOf('.');
		// The dot is kept, e.g. "song.mp3" gives ".mp3" and "a.tar.gz" gives ".gz". Names without
		// a dot, or whose only dot is the first character such as ".hidden", give "".
		return ((dot > 0) && (dot < (name.length()))) ? name.substring(dot) : "";
	}

	/**
	 * Overloaded version of the file extension method which can be passed
	 * a File object instead of a String object.
	 * 
	 * @param path Reference to the File object pointing to the file
	 * @return String representing the file extension
	 */
	public static String extractFileExtension(File path)
	{
		return extractFileExtension(path.getName());
	}
}
