package org.ixleria.LastDotFm;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Ledger;

/**
 * The Snooper is designed to watch the current Host status for changes. It
 * then invokes the relevant Class methods to update the Information on Last.fm.
 */
public class Snooper implements UpdateListener {
	private Status Info;	// Host Status
	private Ledger Logger;	// Lyra Ledger
	private Map<String,String> Global;	// Configuration Preferences
	private Map<String,String> Lang;	// Language Preferences
	private Demarcation Deploy;	// LastDotFM Action
	private Map<String,String> CurrentSong;	// Current Song Metadata
	private String CurrentState;	// Current Host State
	/**
	 * Playback start in whole seconds since the epoch; null when no play has begun since the
	 * player last stopped.
	 */
	private Long StartTime;	// Start of Scrobble
	

	// Constants
	private static final int MIN_SONG = 30;	//Minimum duration to scrobble a song
	private static final String CLASS = "org.ixleria.LastDotFm.Snooper";
	

	/**
	 * Constructor: captures the initial Host state.
	 * 
	 * @param info Host Status
	 * @param logger Lyra Ledger
	 * @param global Configuration Preferences
	 * @param lang Language Preferences
	 */
	public Snooper(Status info, Ledger logger, Map<String,String> global, Map<String,String> lang) {
		// Read in values
		Info = info;
		Logger = logger;
		Global = global;
		Lang = lang;

		// Initialize state watchers
		Map<String,String> state = Info.getState();
		CurrentState = state.get("state");
		// A copy is stored so the remembered song keeps the details from this moment even if the
		// host's map is later changed in place.
		CurrentSong =  new HashMap<String,String>(updateDetails(state));

		// Obtain the shared Demarcation instance
		Deploy = Demarcation.getInstance(Logger, Global, Lang);
	}

	/**
	 * Captures the Current Host State and returns the relevant Metadata.
	 * 
	 * @param state Current Host State
	 * @return Relevant Metadata
	 */
	private Map<String,String> updateDetails(Map<String,String> state) {
		// Get current song metadata
		if (state.get("song") != null) {
			// The "song" value is the index into the current playlist; a non-numeric value throws
			// NumberFormatException here.
			int num = Integer.parseInt(state.get("song"));
			if (Info.getCurrent().get(num) != null)
				return Info.getCurrent().get(num);
		}

		// No info available, return empty set
		return new HashMap<String,String>();
	}

	/**
	 * Evaluates the Host against the previous state to make the logical
	 * decisions on whether to update or not.
	 * 
	 * @param update Interface Device Update
	 */
	@Override
	public void hostUpdated(UpdateEvent update) {
		// Player info updated
		if (update.isPlayer()) {
			// Get current state and change state info if required
			Map<String,String> state = Info.getState();
			Map<String,String> current = updateDetails(state);

			// Player is playing music
			if (state.get("state").equals("play")) {
				// Ensure a track is available; a play update for the song already timed (a resume
				// or a seek) keeps its timing.
				if (current.get("file") != null && (StartTime == null || !current.get("file").equals(CurrentSong.get("file")))) {
					// Conclude old song scrobble
					if (StartTime != null && (System.currentTimeMillis()/1000) - StartTime > MIN_SONG) {
						// A song is scrobbled only if it ran more than MIN_SONG seconds. For
						// example, start 1000 and now 1031 gives 31 and scrobbles; now 1030 gives
						// exactly 30 and does not. Only a change of song closes the previous
						// timing.
						Deploy.transmitTrackScrobble
							(StartTime,CurrentSong.get("Title"),CurrentSong.get("Artist"),CurrentSong.get("Album"),CurrentSong.get("Track"),CurrentSong.get("Time"));
						Logger.Info(CLASS,"hostUpdated",Lang.get("Snooper.Close").replaceAll("MFILE",Matcher.quoteReplacement(CurrentSong.get("file"))));
					}

					// Begin new song scrobble
					Deploy.transmitUpdateNowPlaying(current.get("Title"),current.get("Artist"),current.get("Album"),current.get("Track"),current.get("Time"));
					// The timer restarts with each new song, so the next scrobble measures from
					// here.
					StartTime = (System.currentTimeMillis()/1000);
					Logger.Fine(CLASS,"hostUpdated",Lang.get("Snooper.Update").replaceAll("MFILE",Matcher.quoteReplacement(current.get("file"))));
				}
			}

			// Player has stopped
			else if (state.get("state").equals("stop")) {
				// Ensure a track was previously available and close
				if (CurrentState.equals("play") && CurrentSong.containsKey("file") && StartTime != null && (System.currentTimeMillis()/1000) - StartTime > MIN_SONG) {
					// Only a play-to-stop change scrobbles; repeated stop updates, or a stop after
					// any other state, never do.
					Deploy.transmitTrackScrobble
						(StartTime,CurrentSong.get("Title"),CurrentSong.get("Artist"),CurrentSong.get("Album"),CurrentSong.get("Track"),CurrentSong.get("Time"));
					Logger.Info(CLASS,"hostUpdated",Lang.get("Snooper.Close").replaceAll("MFILE",Matcher.quoteReplacement(CurrentSong.get("file"))));
				}
				// Clearing the start time on every stop keeps the stopped song, and the time
				// stopped, out of a later scrobble.
				StartTime = null;
			}

			// Update live state and info
			CurrentState = state.get("state");
			CurrentSong = new HashMap<String,String>(updateDetails(state));
		}
	}
}
