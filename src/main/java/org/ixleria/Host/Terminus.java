package org.ixleria.Host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ixleria.Ledger;

/**
 * Connection to the host: MPD's text protocol over a socket. Each command is one line of
 * UTF-8 text; the host answers with lines of "key: value" ended by "OK", or with one line
 * "ACK [error@line] {command} message".
 *
 */
public class Terminus
{
	/** Host command names of the player controls, keyed by the names the interface uses */
	public static final Map<String, String> PROTOCOL;
	static
	{
		Map<String, String> protocol = new HashMap<String, String>();
		protocol.put("Player.Previous", "previous");
		protocol.put("Player.Play", "play");
		protocol.put("Player.Stop", "stop");
		protocol.put("Player.Next", "next");
		protocol.put("Player.Seek.ID", "seekid");
		protocol.put("Mode.Volume", "setvol");
		protocol.put("Mode.Crossfade", "crossfade");
		protocol.put("Mode.Random", "random");
		protocol.put("Mode.Repeat", "repeat");
		protocol.put("Mode.Single", "single");
		PROTOCOL = Collections.unmodifiableMap(protocol);
	}

	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Host.Terminus";
	/** Greeting the host sends on a new connection */
	private static final String GREETING = "OK MPD ";
	/** Milliseconds to wait for the host to accept a connection */
	private static final int TIMEOUT = 5000;

	/** Reference to core Ledger object */
	private Ledger Logger;
	/** Host name or address */
	private String Host;
	/** Host port */
	private String Port;
	/** Host password, empty or null when none is set */
	private String Pass;

	/** Open socket, null when not connected */
	private volatile Socket Link;
	/** Reader of the host's answers */
	private BufferedReader Input;
	/** Writer of the commands */
	private Writer Output;
	/** True once Disconnect was called; a lost connection is then not reopened */
	private volatile boolean Closed = false;

	/**
	 * Constructor; saves the host details, connects nothing.
	 *
	 * @param logger Reference to core Ledger object
	 * @param host Host name or address
	 * @param port Host port
	 * @param pass Host password, empty when none is set
	 */
	public Terminus(Ledger logger, String host, String port, String pass)
	{
		this.Logger = logger;
		this.Host = host;
		this.Port = port;
		this.Pass = pass;
	}

	/**
	 * Opens the connection to the host, reads its greeting and sends the password when one is
	 * set.
	 *
	 * @return Boolean flag indicating success or failure of method
	 */
	public synchronized boolean Connect()
	{
		this.Closed = false;
		this.closeLink();
		try
		{
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(this.Host, Integer.parseInt(this.Port)), TIMEOUT);
			this.Input = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			this.Output = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			this.Link = socket;
			String greeting = this.Input.readLine();
			if ((greeting == null) || !greeting.startsWith(GREETING))
			{
				this.Logger.Warn(CLASS, "Connect", String.valueOf(greeting));
				this.closeLink();
				return false;
			}
			if ((this.Pass != null) && !this.Pass.isEmpty() && (this.exchange("password", this.Pass) == null))
			{
				this.closeLink();
				return false;
			}
			return true;
		} catch (IOException | IllegalArgumentException e) { this.Logger.Severe(CLASS, "Connect", e); }
		this.closeLink();
		return false;
	}

	/**
	 * Closes the connection. A command blocked on another thread (such as "idle") returns
	 * with a failure, and the connection is not reopened until Connect is called again.
	 */
	public void Disconnect()
	{
		this.Closed = true;
		this.closeLink();
	}

	/**
	 * Sends one command and reads the host's answer. A connection the host dropped (MPD closes
	 * quiet connections) is reopened once.
	 *
	 * @param command Command name
	 * @param args Arguments, quoted as the host expects
	 * @return The answer lines before the final "OK", or null on an ACK or a lost connection
	 */
	public synchronized List<String> sendCommand(String command, String... args)
	{
		if (this.Closed) return null;
		try
		{
			if (this.Link == null) throw new IOException(command);
			return this.exchange(command, args);
		} catch (IOException e)
		{
			if (this.Closed) return null;
			this.Logger.Fine(CLASS, "sendCommand", String.valueOf(e.getMessage()));
			// One new connection; a host that is gone fails here and the failure is reported.
			if (!this.Connect()) return null;
			try
			{
				return this.exchange(command, args);
			} catch (IOException f)
			{
				if (!this.Closed) this.Logger.Severe(CLASS, "sendCommand", f);
				return null;
			}
		}
	}

	/**
	 * Splits "key: value" lines into a map; a key sent twice keeps its first value.
	 *
	 * @param lines Answer lines
	 * @return Map of the answer
	 */
	public static Map<String, String> parseMap(List<String> lines)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String line : lines)
		{
			int colon = line.indexOf(": ");
			if (colon > 0) map.putIfAbsent(line.substring(0, colon), line.substring(colon + 2));
		}
		return map;
	}

	/**
	 * Splits a listing of songs ("playlistinfo", "listallinfo") into one map per song. A new
	 * entry starts at each "file", "directory" or "playlist" key; only the songs ("file") are
	 * returned.
	 *
	 * @param lines Answer lines
	 * @return List of song maps keyed as the host sends them
	 */
	public static List<Map<String, String>> parseSongs(List<String> lines)
	{
		List<Map<String, String>> songs = new ArrayList<Map<String, String>>();
		Map<String, String> entry = null;
		for (String line : lines)
		{
			int colon = line.indexOf(": ");
			if (colon < 1) continue;
			String key = line.substring(0, colon);
			if (key.equals("file") || key.equals("directory") || key.equals("playlist"))
			{
				entry = key.equals("file") ? new LinkedHashMap<String, String>() : null;
				if (entry != null) songs.add(entry);
			}
			if (entry != null) entry.putIfAbsent(key, line.substring(colon + 2));
		}
		return songs;
	}

	/**
	 * Writes one command line and reads the answer.
	 *
	 * @return The answer lines, or null on an ACK
	 * @throws IOException when the connection fails
	 */
	private List<String> exchange(String command, String... args) throws IOException
	{
		StringBuilder line = new StringBuilder(command);
		for (String arg : args)
			line.append(" \"").append(arg.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		this.Output.write(line.append('\n').toString());
		this.Output.flush();

		List<String> answer = new ArrayList<String>();
		String read;
		while ((read = this.Input.readLine()) != null)
		{
			if (read.equals("OK")) return answer;
			if (read.startsWith("ACK "))
			{
				this.Logger.Warn(CLASS, "sendCommand", read);
				return null;
			}
			answer.add(read);
		}
		throw new IOException(command);
	}

	/**
	 * Closes the socket, if any.
	 */
	private void closeLink()
	{
		Socket socket = this.Link;
		this.Link = null;
		if (socket == null) return;
		try
		{
			socket.close();
		} catch (IOException e) { this.Logger.Severe(CLASS, "Disconnect", e); }
	}
}
