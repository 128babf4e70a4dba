package org.ixleria.LastDotFm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ixleria.Ledger;
import org.ixleria.Widgets.HTTPClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Demarcation holds every exchange with the Last.fm web service: the signed
 * now-playing and scrobble calls and the album and artist details. Calls go to
 * the LastDotFm.Site setting through the HTTPClient; a refusal or failure is
 * logged, never thrown.
 */
public class Demarcation {
	private static Demarcation Instance;	// Shared instance

	private Ledger Logger;	// Lyra Ledger
	private Map<String,String> Global;	// Configuration Preferences
	private Map<String,String> Lang;	// Language Preferences
	private HTTPClient Client;	// HTTP Requests

	// Constants
	private static final String CLASS = "org.ixleria.LastDotFm.Demarcation";
	/** Image sizes Last.fm names, smallest first. */
	private static final String[] SIZES = { "small", "medium", "large", "extralarge", "mega" };


	/**
	 * Constructor: keeps the settings and makes the HTTP client.
	 */
	private Demarcation(Ledger logger, Map<String,String> global, Map<String,String> lang) {
		Logger = logger;
		Global = global;
		Lang = lang;
		Client = new HTTPClient(Logger, Lang);
	}

	/**
	 * Returns the one shared Demarcation, made on the first call.
	 * 
	 * @param logger Lyra Ledger
	 * @param global Configuration Preferences
	 * @param lang Language Preferences
	 * @return Shared Demarcation
	 */
	public static synchronized Demarcation getInstance(Ledger logger, Map<String,String> global, Map<String,String> lang) {
		if (Instance == null) Instance = new Demarcation(logger, global, lang);
		return Instance;
	}

	/**
	 * Tells Last.fm which song has started playing (track.updateNowPlaying).
	 * 
	 * @param title Song Title
	 * @param artist Song Artist
	 * @param album Song Album
	 * @param track Track Number
	 * @param time Song Length in seconds
	 */
	public void transmitUpdateNowPlaying(String title, String artist, String album, String track, String time) {
		Map<String,String> args = trackDetails("track.updateNowPlaying", title, artist, album, track, time);
		transmitSigned("transmitUpdateNowPlaying", args);
	}

	/**
	 * Scrobbles a song that was played (track.scrobble).
	 * 
	 * @param start Playback start in seconds since the epoch
	 * @param title Song Title
	 * @param artist Song Artist
	 * @param album Song Album
	 * @param track Track Number
	 * @param time Song Length in seconds
	 */
	public void transmitTrackScrobble(Long start, String title, String artist, String album, String track, String time) {
		Map<String,String> args = trackDetails("track.scrobble", title, artist, album, track, time);
		if (start != null) args.put("timestamp", start.toString());
		transmitSigned("transmitTrackScrobble", args);
	}

	/**
	 * Finds the album's image on Last.fm (album.getInfo).
	 * 
	 * @param album Album Name
	 * @param artist Artist Name
	 * @return Address of the largest image, null when there is none
	 */
	public String extractAlbumInfo_Art(String album, String artist) {
		return extractImage(fetchInfo("extractAlbumInfo_Art", "album.getInfo", artist, album));
	}

	/**
	 * Finds the artist's image on Last.fm (artist.getInfo).
	 * 
	 * @param artist Artist Name
	 * @return Address of the largest image, null when there is none
	 */
	public String extractArtistInfo_Art(String artist) {
		return extractImage(fetchInfo("extractArtistInfo_Art", "artist.getInfo", artist, null));
	}

	/**
	 * Fetches the album's details on Last.fm (album.getInfo) in one call.
	 * 
	 * @param album Album Name
	 * @param artist Artist Name
	 * @return "Summary" (the wiki summary) and "Art" (largest image address); absent when unknown
	 */
	public Map<String,String> extractAlbumInfo_Profile(String album, String artist) {
		return extractProfile(fetchInfo("extractAlbumInfo_Profile", "album.getInfo", artist, album), "wiki");
	}

	/**
	 * Fetches the artist's details on Last.fm (artist.getInfo) in one call.
	 * 
	 * @param artist Artist Name
	 * @return "Summary" (the bio summary) and "Art" (largest image address); absent when unknown
	 */
	public Map<String,String> extractArtistInfo_Profile(String artist) {
		return extractProfile(fetchInfo("extractArtistInfo_Profile", "artist.getInfo", artist, null), "bio");
	}

	// Parameters of a track call; null values are left out.
	private Map<String,String> trackDetails(String method, String title, String artist, String album, String track, String time) {
		Map<String,String> args = new TreeMap<String,String>();
		args.put("method", method);
		putValue(args, "artist", artist);
		putValue(args, "track", title);
		putValue(args, "album", album);
		putValue(args, "trackNumber", track);
		putValue(args, "duration", time);
		return args;
	}

	// Signs and posts a track call, logging the outcome.
	private void transmitSigned(String caller, Map<String,String> args) {
		putValue(args, "api_key", Global.get("LastDotFm.Key"));
		putValue(args, "sk", Global.get("LastDotFm.Session"));
		String signature = sign(args);
		if (signature == null) return;
		args.put("api_sig", signature);
		if (parseReply(caller, Client.fetchPost(Global.get("LastDotFm.Site"), args)) != null)
			Logger.Fine(CLASS, caller, Lang.get("LastDotFm.Accepted").replaceAll("MMETHOD", args.get("method")));
	}

	// Last.fm's signature: md5 hex of the parameters (but format and callback) sorted by name,
	// each name followed by its value, then the secret.
	private String sign(Map<String,String> args) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String,String> entry : new TreeMap<String,String>(args).entrySet())
			if (!entry.getKey().equals("format") && !entry.getKey().equals("callback"))
				sb.append(entry.getKey()).append(entry.getValue());
		sb.append(Global.get("LastDotFm.Secret"));
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.Severe(CLASS, "sign", e);
			return null;
		}
	}

	// Asks for album.getInfo or artist.getInfo and returns the album or artist element.
	private Element fetchInfo(String caller, String method, String artist, String album) {
		Map<String,String> args = new HashMap<String,String>();
		args.put("method", method);
		putValue(args, "artist", artist);
		putValue(args, "album", album);
		putValue(args, "api_key", Global.get("LastDotFm.Key"));
		Document reply = parseReply(caller, Client.fetchGet(Global.get("LastDotFm.Site"), args));
		if (reply == null) return null;
		NodeList found = reply.getDocumentElement().getElementsByTagName(album == null ? "artist" : "album");
		return (found.getLength() > 0) ? (Element)found.item(0) : null;
	}

	// Parses a reply; a missing reply or a refusal is logged and gives null.
	private Document parseReply(String caller, String reply) {
		if (reply == null) {
			Logger.Warn(CLASS, caller, Lang.get("LastDotFm.Error.Reply"));
			return null;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
			Element root = doc.getDocumentElement();
			if ("ok".equals(root.getAttribute("status"))) return doc;
			NodeList errors = root.getElementsByTagName("error");
			String code = (errors.getLength() > 0) ? ((Element)errors.item(0)).getAttribute("code") : "";
			String message = (errors.getLength() > 0) ? errors.item(0).getTextContent().trim() : "";
			Logger.Warn(CLASS, caller, Lang.get("LastDotFm.Error.Refused")
				.replaceAll("MCODE", Matcher.quoteReplacement(code)).replaceAll("MERR", Matcher.quoteReplacement(message)));
		} catch (SAXException | IOException e) {
			Logger.Warn(CLASS, caller, Lang.get("LastDotFm.Error.Parse").replaceAll("MERR", Matcher.quoteReplacement(e.toString())));
		} catch (ParserConfigurationException e) {
			Logger.Severe(CLASS, caller, e);
		}
		return null;
	}

	// The largest non-empty image of the element's own images; on equal size the last one.
	private String extractImage(Element info) {
		if (info == null) return null;
		String link = null;
		int best = -2;
		for (Node node = info.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals("image")) continue;
			String text = node.getTextContent().trim();
			if (text.isEmpty()) continue;
			int rank = Arrays.asList(SIZES).indexOf(((Element)node).getAttribute("size"));
			if (rank >= best) {
				best = rank;
				link = text;
			}
		}
		return link;
	}

	// Summary and image of an album or artist element.
	private Map<String,String> extractProfile(Element info, String section) {
		Map<String,String> profile = new HashMap<String,String>();
		if (info == null) return profile;
		String art = extractImage(info);
		if (art != null) profile.put("Art", art);
		for (Node node = info.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(section)) {
				NodeList summary = ((Element)node).getElementsByTagName("summary");
				if (summary.getLength() > 0 && !summary.item(0).getTextContent().trim().isEmpty())
					profile.put("Summary", summary.item(0).getTextContent().trim());
			}
		}
		return profile;
	}

	// HTTPClient can't send null values, so those are left out.
	private static void putValue(Map<String,String> args, String key, String value) {
		if (value != null) args.put(key, value);
	}
}
