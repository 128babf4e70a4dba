package org.ixleria.Host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixleria.Ledger;

/**
 * The clock: while the host plays it tells its listeners once a second how far the current
 * song has played, counted on from the host's own time, which it takes again at every host
 * update.
 *
 */
public class Pendulum implements UpdateListener, Runnable
{
	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Host.Pendulum";

	/** Reference to core Ledger object */
	private Ledger Logger;
	/** The Status the clock follows */
	private Status Info;
	/** Listeners told at each tick */
	private List<PendulumListener> Listeners = new CopyOnWriteArrayList<PendulumListener>();
	/** True while the host plays */
	private boolean Playing = false;
	/** Seconds played when the host's time was taken */
	private double Elapsed = 0;
	/** Length of the current song in seconds */
	private int Total = 0;
	/** Moment (milliseconds) the host's time was taken */
	private long Taken = 0;
	/** True while the thread should run */
	private volatile boolean Running = true;
	/** The clock's thread */
	private Thread Worker;

	/**
	 * Constructor; takes the host's time and starts the clock's thread.
	 *
	 * @param logger Reference to core Ledger object
	 * @param info The Status the clock follows
	 * @param lang Map holding the language text
	 */
	public Pendulum(Ledger logger, Status info, Map<String, String> lang)
	{
		this.Logger = logger;
		this.Info = info;
		this.resync();
		this.Worker = new Thread(this, "Lyra-Pendulum");
		this.Worker.setDaemon(true);
		this.Worker.start();
	}

	/**
	 * Adds a listener told at each tick.
	 *
	 * @param listener Listener to add
	 */
	public void addTimerListener(PendulumListener listener)
	{
		this.Listeners.add(listener);
	}

	/**
	 * Stops the clock's thread.
	 */
	public void stopRun()
	{
		this.Running = false;
		this.Worker.interrupt();
	}

	/**
	 * Takes the host's time again after any host update.
	 *
	 * @param update What changed
	 */
	@Override
	public void hostUpdated(UpdateEvent update)
	{
		this.resync();
	}

	/**
	 * Ticks once a second while the host plays.
	 */
	@Override
	public void run()
	{
		while (this.Running)
		{
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e) { continue; }
			int elapsed, total;
			synchronized (this)
			{
				if (!this.Playing) continue;
				total = this.Total;
				elapsed = (int) (this.Elapsed + (System.currentTimeMillis() - this.Taken) / 1000.0);
				if ((total > 0) && (elapsed > total)) elapsed = total;
			}
			for (PendulumListener listener : this.Listeners)
			{
				try
				{
					listener.pendulumUpdated(elapsed, total);
				} catch (RuntimeException e) { this.Logger.Severe(CLASS, "run", e); }
			}
		}
	}

	/**
	 * Takes the play state and time from the Status: "elapsed" (fractions of a second) when
	 * the host sends it, else the first part of "time"; the length is the second part of "time".
	 */
	private synchronized void resync()
	{
		Map<String, String> state = this.Info.getState();
		this.Playing = "play".equals(state.get("state"));
		this.Taken = System.currentTimeMillis();
		this.Elapsed = 0;
		this.Total = 0;
		try
		{
			String[] time = (state.get("time") != null) ? state.get("time").split(":") : new String[0];
			if (time.length == 2)
			{
				this.Elapsed = Integer.parseInt(time[0]);
				this.Total = Integer.parseInt(time[1]);
			}
			if (state.get("elapsed") != null) this.Elapsed = Double.parseDouble(state.get("elapsed"));
		} catch (NumberFormatException e) { this.Logger.Severe(CLASS, "resync", e); }
	}
}
