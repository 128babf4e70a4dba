package org.ixleria.Host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixleria.Ledger;
import org.ixleria.Lyra;

/**
 * Keeps a Status current: on its own connection it waits on MPD's "idle" command, reads what
 * changed at each wake-up and then tells the core listeners and the update listeners, in that
 * order, with one UpdateEvent.
 *
 */
public class Updater implements Runnable
{
	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Host.Updater";
	/** The subsystems waited on */
	private static final String[] SUBSYSTEMS = {"database", "update", "player", "playlist", "mixer", "options"};

	/** Reference to core Ledger object */
	private Ledger Logger;
	/** Map holding the language text */
	private Map<String, String> Lang;
	/** The Updater's own connection to the host */
	private Terminus Link;
	/** The Status kept current */
	private Status Info;
	/** Play list version ("playlist" of the status) of the play list held */
	private String Version;
	/** Listeners of the program core, told first */
	private List<UpdateListener> Core = new CopyOnWriteArrayList<UpdateListener>();
	/** Listeners of the interface, told after the core */
	private List<UpdateListener> Listeners = new CopyOnWriteArrayList<UpdateListener>();
	/** True while the thread should run */
	private volatile boolean Running = false;
	/** The thread waiting on the host */
	private Thread Worker;

	/**
	 * Constructor.
	 *
	 * @param logger Reference to core Ledger object
	 * @param details Host details with the keys Host, Port and Pass
	 * @param lang Map holding the language text
	 */
	public Updater(Ledger logger, Map<String, String> details, Map<String, String> lang)
	{
		this.Logger = logger;
		this.Lang = lang;
		this.Link = new Terminus(logger, details.get("Host"), details.get("Port"), details.get("Pass"));
	}

	/**
	 * Connects, reads the host's status, play list and allowed commands and starts the thread
	 * that waits on the host.
	 *
	 * @return The Status kept current, or null when the host could not be read
	 */
	public Status startUpdate()
	{
		if (!this.Link.Connect()) return null;
		this.Info = new Status();
		List<String> commands = this.Link.sendCommand("commands");
		if ((commands == null) || !this.refresh(true))
		{
			this.Link.Disconnect();
			return null;
		}
		this.Info.setEnabled(commandNames(commands));
		this.Running = true;
		this.Worker = new Thread(this, "Lyra-Updater");
		this.Worker.setDaemon(true);
		this.Worker.start();
		this.Logger.Info(CLASS, "startUpdate", this.Lang.get("Updater.Log.Start"));
		return this.Info;
	}

	/**
	 * Adds a listener of the program core; core listeners are told before the others.
	 *
	 * @param listener Listener to add
	 */
	public void addCoreListener(UpdateListener listener)
	{
		this.Core.add(listener);
	}

	/**
	 * Adds a listener told after the core listeners.
	 *
	 * @param listener Listener to add
	 */
	public void addUpdateListener(UpdateListener listener)
	{
		this.Listeners.add(listener);
	}

	/**
	 * Ends the thread by closing its connection; may be called from the thread itself.
	 */
	public void stopUpdate()
	{
		this.Running = false;
		this.Link.Disconnect();
		Thread worker = this.Worker;
		if ((worker == null) || (worker == Thread.currentThread())) return;
		try
		{
			worker.join(2000);
		} catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	/**
	 * Waits on the host and hands each change on; a connection lost while running closes the
	 * program.
	 */
	@Override
	public void run()
	{
		while (this.Running)
		{
			List<String> answer = this.Link.sendCommand("idle", SUBSYSTEMS);
			Set<String> changed = new HashSet<String>();
			if (answer != null)
				for (String line : answer)
					if (line.startsWith("changed: ")) changed.add(line.substring(9));
			if ((answer == null) || !this.refresh(changed.contains("playlist")))
			{
				if (!this.Running) break;
				this.Running = false;
				this.Link.Disconnect();
				this.Logger.Warn(CLASS, "run", this.Lang.get("Updater.Log.Lost"));
				Lyra.closeApplication();
				break;
			}
			UpdateEvent event = new UpdateEvent(changed);
			List<UpdateListener> all = new ArrayList<UpdateListener>(this.Core);
			all.addAll(this.Listeners);
			for (UpdateListener listener : all)
			{
				if (!this.Running) break;
				try
				{
					listener.hostUpdated(event);
				} catch (RuntimeException e) { this.Logger.Severe(CLASS, "run", e); }
			}
		}
		this.Logger.Info(CLASS, "run", this.Lang.get("Updater.Log.Stop"));
	}

	/**
	 * Reads the status, and the play list with it when it changed. Status and play list are
	 * read in one command list, so the host answers both from the same moment.
	 *
	 * @param current True to read the play list whatever its version
	 * @return False when the host could not be read
	 */
	private boolean refresh(boolean current)
	{
		List<String> status = this.Link.sendCommand("status");
		if (status == null) return false;
		Map<String, String> state = Terminus.parseMap(status);
		if (!current && (this.Version != null) && this.Version.equals(state.get("playlist")))
		{
			this.Info.setState(state, null);
			return true;
		}
		// A command list goes as one block of lines; "list_OK" ends the answer of each command.
		List<String> both = this.Link.sendCommand("command_list_ok_begin\nstatus\nplaylistinfo\ncommand_list_end");
		int split = (both == null) ? -1 : both.indexOf("list_OK");
		if (split < 0) return false;
		state = Terminus.parseMap(both.subList(0, split));
		this.Version = state.get("playlist");
		this.Info.setState(state, Terminus.parseSongs(both.subList(split + 1, both.size())));
		return true;
	}

	/**
	 * Reads the names from the "commands" answer ("command: name" lines).
	 */
	private static Set<String> commandNames(List<String> lines)
	{
		Set<String> names = new HashSet<String>();
		for (String line : lines)
			if (line.startsWith("command: ")) names.add(line.substring(9));
		return names;
	}
}
