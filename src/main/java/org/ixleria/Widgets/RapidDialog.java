package org.ixleria.Widgets;

import java.awt.Window;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.ixleria.Lyra;

/**
 * RapidDialog is a utility class designed to create and return the data from
 * particular single use dialogs. The features include notice dialogs, success
 * dialogs, well as yes/no questions.
 */
public class RapidDialog {
	private Map<String,String> Lang;	// Language Preferences
	String[] Options;	// Available choices

	/**
	 * Constructor: stores the language preferences and the default option.
	 * 
	 * @param lang Language Preferences
	 */
	public RapidDialog(Map<String,String> lang) {
		Lang = lang;
		// Plain notices show this single button. Because an options array is passed, JOptionPane
		// shows these labels instead of the yes/no buttons.
		Options = new String[1];
		Options[0] = Lang.get("Dialog.Confirm");
	}

	// UTILITY: Displays the Message to the User
	private void createDialog(Window parent, ImageIcon icon, String title, String message) {
		// The user's choice is ignored; the dialog only blocks until it is dismissed.
		JOptionPane.showOptionDialog(parent,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,icon,Options,Options[0]);
	}

	/**
	 * Creates a Notice Dialog with the provided Message string.
	 * 
	 * @param parent Parent Window
	 * @param message Message String to Display
	 */
	public void noticeDialog(Window parent, String message) {
		// The icon path must resolve on the classpath. Otherwise getResource returns null and
		// ImageIcon throws.
		ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Notice")));
		createDialog(parent,icon,Lang.get("Dialog.Notice"),message);
	}

	/**
	 * Creates a Notice Dialog with the provided Message string and an expressed
	 * positive outcome (Passing Message).
	 * 
	 * @param parent Parent Window
	 * @param message Message String to Display
	 */
	public void noticePass(Window parent, String message) {
		ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Pass")));
		createDialog(parent,icon,Lang.get("Dialog.Pass"),message);
	}

	/**
	 * Creates a Notice Dialog with the provided Message string and an expressed
	 * negative outcome (Failure Message).
	 * 
	 * @param parent Parent Window
	 * @param message Message String to Display
	 */
	public void noticeFail(Window parent, String message) {
		ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Fail")));
		createDialog(parent,icon,Lang.get("Dialog.Fail"),message);
	}

	/* The more complex Dialog methods below are specific to their particular
	 * use cases. */

	/**
	 * Creates a Complex Dialog constructed with the User's custom Options and
	 * returns the appropriate String.
	 * 
	 * @param parent Parent Window
	 * @param icon Icon to Display
	 * @param title Dialog Title
	 * @param message Message String to Display
	 * @param options Dialog Options
	 * @return User Input (Data)
	 */
	private String createComplex(Window parent, ImageIcon icon, String title, String message, String... options) {
		// At least one option is required, or options[0] throws ArrayIndexOutOfBoundsException.
		int reply = JOptionPane.showOptionDialog
			(parent,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,icon,options,options[0]);
		// Closing the window returns -1 (CLOSED_OPTION), which falls back to the first option. In
		// noticeHostFail that is Dialog.Close, giving false.
		return reply > -1 ? options[reply] : options[0];
	}

	/**
	 * Creates a Special Complex Dialog with a negative outcome (Failure Message)
	 * related to creating a new Host in case the User wants to create a new
	 * session (boolean output).
	 * 
	 * @param parent Parent Window
	 * @return User Confirmation of New Host
	 */
	public boolean noticeHostFail(Window parent) {
		ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Fail")));
		String reply = createComplex
			(parent,icon,Lang.get("Dialog.Fail"),Lang.get("Dialog.Host"),Lang.get("Dialog.Close"),Lang.get("Dialog.Create"));

		// Evaluate reply
		if (reply.equals(Lang.get("Dialog.Create"))) return true;
		return false;
	}

	/**
	 * Creates a Special Complex Dialog displaying the Album Art question. The
	 * method returns true if the Global option is chosen.
	 * 
	 * @param parent Parent Window
	 * @return User Choice of the Global option
	 */
	public boolean noticeAlbumArt(Window parent) {
		ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Question")));
		// Pair comes first, so closing the dialog counts as Pair and returns false.
		String reply = createComplex
			(parent,icon,Lang.get("Dialog.Album.Art.Title"),Lang.get("Dialog.Album.Art.Message"),
			 Lang.get("Dialog.Album.Art.Pair"),Lang.get("Dialog.Album.Art.Global"));

		// Evaluate reply
		if (reply.equals(Lang.get("Dialog.Album.Art.Global"))) return true;
		return false;
	}
}
