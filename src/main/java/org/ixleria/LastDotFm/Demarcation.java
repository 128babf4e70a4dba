package org.ixleria.LastDotFm;

import java.util.Map;

import org.ixleria.Ledger;

/** SKELETON: to be written. */
public class Demarcation {
	public static Demarcation getInstance(Ledger logger, Map<String, String> global, Map<String, String> lang) { return new Demarcation(); }
	public void transmitUpdateNowPlaying(String title, String artist, String album, String track, String time) { }
	public void transmitTrackScrobble(Long start, String title, String artist, String album, String track, String time) { }
	public String extractAlbumInfo_Art(String album, String artist) { return null; }
	public String extractArtistInfo_Art(String artist) { return null; }
}
