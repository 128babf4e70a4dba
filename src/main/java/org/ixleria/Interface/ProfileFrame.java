package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.ixleria.LastDotFm.Demarcation;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Operations;
import org.ixleria.Widgets.GraphicsUtilities;
import org.ixleria.Widgets.HTTPClient;

/**
 * A window with the Last.fm profile of an artist (its bio summary) or the
 * details of an album (its wiki summary), next to its image. It fetches
 * everything while it is built, so it is built off the event thread and shown
 * later.
 */
public class ProfileFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private Ledger Logger;	// Lyra Ledger
	private Map<String,String> Lang;	// Language Preferences
	private Map<String,String> Global;	// Configuration Preferences

	// Constants
	private static final String CLASS = "org.ixleria.Interface.ProfileFrame";
	private static final int IMAGE_SIZE = 174;	// Largest side of the image shown
	private static final Dimension TEXT_SIZE = new Dimension(380, 240);	// Size of the summary

	/**
	 * Builds the profile window of an artist.
	 * 
	 * @param logger Lyra Ledger
	 * @param lang Language Preferences
	 * @param global Configuration Preferences
	 * @param artist Artist Name
	 */
	public ProfileFrame(Ledger logger, Map<String,String> lang, Map<String,String> global, String artist) {
		Logger = logger;
		Lang = lang;
		Global = global;
		Map<String,String> profile = Demarcation.getInstance(Logger, Global, Lang).extractArtistInfo_Profile(artist);
		initFrame(Lang.get("Profile.Title.Artist").replaceAll("MARTIST", name(artist)), profile);
	}

	/**
	 * Builds the details window of an album.
	 * 
	 * @param logger Lyra Ledger
	 * @param lang Language Preferences
	 * @param global Configuration Preferences
	 * @param artist Artist Name
	 * @param album Album Name
	 */
	public ProfileFrame(Ledger logger, Map<String,String> lang, Map<String,String> global, String artist, String album) {
		Logger = logger;
		Lang = lang;
		Global = global;
		Map<String,String> profile = Demarcation.getInstance(Logger, Global, Lang).extractAlbumInfo_Profile(album, artist);
		initFrame(Lang.get("Profile.Title.Album").replaceAll("MARTIST", name(artist)).replaceAll("MALBUM", name(album)), profile);
	}

	// Lays out the image and the summary and sizes the window.
	private void initFrame(String title, Map<String,String> profile) {
		setTitle(title);
		setIconImage(new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.LYRA)).getImage());
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());

		JLabel image = new JLabel(getImage(profile.get("Art")));
		image.setVerticalAlignment(SwingConstants.TOP);
		image.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(image, BorderLayout.WEST);

		// Last.fm's summaries are HTML (links included), so they are shown as HTML.
		String summary = profile.containsKey("Summary") ? profile.get("Summary") : Lang.get("Profile.Empty");
		JEditorPane text = new JEditorPane("text/html", "<html><body>" + summary + "</body></html>");
		text.setEditable(false);
		text.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(TEXT_SIZE);
		add(scroll, BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(null);
	}

	// Downloads the image to a temporary file and scales it; the blank image when there is none.
	private ImageIcon getImage(String link) {
		ImageIcon blank = new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.BLANK));
		if (link == null) return blank;
		try {
			File temp = File.createTempFile("lyra-profile-", Operations.extractFileExtension(link));
			Lyra.addTempFile(temp);
			if (new HTTPClient(Logger, Lang).fetchImage(link, temp) == null) return blank;
			Image img = new ImageIcon(temp.getAbsolutePath()).getImage();
			// The longer side becomes IMAGE_SIZE, the other keeps the proportion.
			int w = img.getWidth(null);
			int h = img.getHeight(null);
			if (w <= 0 || h <= 0) return blank;
			int width = (w >= h) ? IMAGE_SIZE : Math.max(1, w * IMAGE_SIZE / h);
			int height = (h >= w) ? IMAGE_SIZE : Math.max(1, h * IMAGE_SIZE / w);
			return new ImageIcon(GraphicsUtilities.getScaledInstance(img, width, height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true));
		} catch (IOException e) {
			Logger.Warn(CLASS, "getImage", Lang.get("Profile.Error.Image").replaceAll("MERR", Matcher.quoteReplacement(e.toString())));
			return blank;
		}
	}

	// A name fit for the title template; replaceAll takes no null and reads '$' and '\'.
	private static String name(String value) {
		return Matcher.quoteReplacement((value == null) ? "" : value);
	}
}
