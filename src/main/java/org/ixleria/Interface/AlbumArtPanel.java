package org.ixleria.Interface;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.LastDotFm.Demarcation;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Operations;
import org.ixleria.Widgets.GraphicsUtilities;
import org.ixleria.Widgets.HTTPClient;
import org.ixleria.Widgets.RapidDialog;

/**
 * An Album Art Panel class. Invokes and listens to the player, in order
 * to update and manage the art for an album art JLabel object.
 * <p>
 * This implementation uses an AlbumArtPopup to handle and select various
 * options relative to the currently playing song/album - including:-
 * displaying the artist/albums profile information, clearing the art,
 * and allowing a user to 'select' custom art for that album.
 *
 */
public class AlbumArtPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel iconArt;

    private Comptroller Manager;
    private Status Info;
	private Ledger Logger;
    private Map<String,String> Lang;
    private Map<String,String> Global;

    private Interact Interface;
    private Demarcation Deploy;

	/**
	 * This implementation sets up an empty JLabel, and initialises.
	 */
	public AlbumArtPanel() {
		// These are the defaults for the no-argument form. Interface stays null there, and AWT
		// ignores a null mouse listener, so the label gets no click handling.
		Lang = new HashMap<String,String>() { {
			put("Art.Tooltip.Cover",     "Click to expand options menu...");
			put("Art.Menu.Profile",      "Artist Profile");
			put("Art.Tooltip.Profile",   "Display artist profile from Last.fm...");
			put("Art.Menu.Details",      "Album Details");
			put("Art.Tooltip.Details",   "Display album details from Last.fm...");
			put("Art.Menu.Clear",        "Clear Cover Art");
			put("Art.Tooltip.Clear",     "Remove currently displayed cover art...");
			put("Art.Menu.Select",       "Select Cover Art");
			put("Art.Tooltip.Select",    "Select cover art from existing images...");
		} };
		initPanel();
	}

    /**
     * This preferably implementation sets up an empty JLabel, sets up the
     * supporting classes, and initialises. Invokes an update to set the
     * art (if there is any) on a song.
     *
     * @param Manager the comptroller manager
     * @param Info the Status information
     * @param Logger the system logger
     * @param watcher the Song Information watcher
     */
	public AlbumArtPanel(Comptroller Manager, Status Info, Ledger Logger, Updater watcher, Map<String,String> Lang, Map<String,String> Global) {
        super ();
        this.Manager = Manager;
        this.Info = Info;
        this.Logger = Logger;
        this.Lang = Lang;
        this.Global = Global;

        // Interact must exist before initPanel, because getIconArt registers it as the label's
        // mouse listener. Its constructor reads Info and Logger, so those fields are assigned
        // first.
        Interface = new Interact();
        watcher.addUpdateListener(Interface);

		// Deploy is used by run(), which the updateArt call below may start, so it is assigned
		// first.
		Deploy = Demarcation.getInstance(Logger,Global,Lang);

		initPanel();
        // Called after the label exists so any cached art can be placed on it straight away.
        Interface.updateArt();
	}

    /**
     * Initialises the panel; creates it if necessary
     */
	private void initPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Glue above and below keeps the label centred vertically.
        add(Box.createVerticalGlue(), null);
        add(getIconArt(), null);
        add(Box.createVerticalGlue(), null);
	}

	/**
	 * This method initializes the JLabel object (if necessary),
     * sets a tooltip, cursor type, adds the listeners and the
     * object name.
	 *
	 * @return a javax.swing.JLabel object
	 */
	private JLabel getIconArt() {
		if (iconArt == null) {
			iconArt = new JLabel();
			iconArt.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("LastDotFm-Small"))));
			iconArt.setToolTipText(Lang.get("Art.Tooltip.Cover"));
			iconArt.setCursor(new Cursor(Cursor.HAND_CURSOR));
			iconArt.setName("ALBUM_ART");
			iconArt.addMouseListener(Interface);
		}
		return iconArt;
	}

	/**
	 * Sets the actual Image Icon to display for the art.
	 *
	 * @param img an ImageIcon object
	 */
	private void setIconArt(ImageIcon img) {
		getIconArt().setIcon(img);
	}

    /**
     * Sets the actual Image Icon to display for the art, via a file path.
     * This method scales the image accordingly, and then displays it.
     *
     * @param link the path to the image.
     */
    private void setIconArt(String link) {
        try {
            // The image is scaled to a square of Constants.getArtSize() on each side. Any
            // NullPointerException while loading or scaling falls back to the default icon.
            Image process = GraphicsUtilities.getScaledInstance(new ImageIcon(link).getImage(), Constants.getArtSize(), Constants.getArtSize(), RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
		    setIconArt(new ImageIcon(process));
        } catch (java.lang.NullPointerException err) {
            setIconArt(new ImageIcon(getClass().getResource(Lyra.getIconByMap("LastDotFm-Small"))));
        }
	}

    /**
     * Sets the default - Blank so to speak - Icon to display for the art.
     */
    private void setIconArt() {
        setIconArt(new ImageIcon(getClass().getResource(Lyra.getIconByMap("LastDotFm-Small"))));
    }

	/**
	 * The internal Interaction class. Implements several of the
     * relevant listener interfaces:-
     * <p>
	 * {@link ActionListener} to listen to the pop-up menu
     * <br>
     * {@link MouseListener} to display and hide the pop-up menu
     * <br>
     * {@link Runnable} if needing to thread the operation to obtain
     * the album art image from Last.fm
     * <br>
     * {@link UpdateListener} Listens to player to update art.
     */
	public class Interact implements ActionListener, MouseListener, Runnable, UpdateListener {

		private volatile Map<String,String> cFile;
		/**
		 * nFile holds the details most recently resolved from the player; cFile holds those of the
		 * art on show.
		 */
		private Map<String,String> nFile;

		private Map<String,String> State;

        private AlbumArtPopup Popup;
        private Operations Ops;

        private static final String CLASS = "org.ixleria.Interface.AlbumArtPanel.Interact";

        /**
         * Constructor for this interface
         */
		public Interact() {
			State = Info.getState();
			// Starts empty when nothing is playing, which keeps updateArt and the menu actions
			// inactive.
			cFile = new HashMap<String,String>(updateDetails(State));

            Ops = new Operations(Logger);
		}

        /**
         * Public representation for the art update, this method simply
         * checks the map of details is not empty, and we can use the
         * cFile details.
         */
        public void updateArt() {
            // Maps with fewer than two entries are skipped; updateDetails returns an empty map
            // when no song is found.
            if (cFile.size() > 1) {
                updateArt(cFile);
            }
        }

        /**
         * Internal representation for the art update method, this
         * method checks the local file store for an existing image,
         * if one is found then it displays that image, otherwise it
         * invokes a new thread to create a Deployment attempt to
         * obtain the image from the public server.
         *
         * @param current the current song details
         */
		private void updateArt(Map<String,String> current) {
            String cache = Manager.getSongArt(current.get("file"));
        	// With no cache record, the download runs on a new thread so the caller isn't held up
        	// by the network lookup.
        	if (cache == null) {
                Thread thread = new Thread(this);
                thread.start();
            } else {
                String dest = Lyra.getCacheByFile(cache);
            	// The cache record names a file that can't be read. The default icon is shown and
            	// the entry for this artist and album is reset.
            	if (new File(dest).canRead()) {
                    setIconArt(dest);
                    Logger.Info(CLASS,"hostUpdated",Lang.get("Art.Log.Cache").replaceAll("MFILE", cache));
            	} else {
                    setIconArt();
                    Manager.resetCache(current.get("Artist"), current.get("Album"));
                    Logger.Info(CLASS,"hostUpdated",Lang.get("Art.Log.Reset").replaceAll("MFILE", cache));
                }
			}
		}

        /**
         * A private representation of how we extract and set our
         * details for the playing song. This method uses the song
         * identifier, and uses that to extract the relevant song
         * details out of the player state data.
         *
         * @param state the playing state
         * @return a Map of the current song details
         */
		private Map<String,String> updateDetails(Map<String,String> state) {
			if (state.get("song") != null) {
                // "song" is an index into the current list; a non-numeric value makes parseInt
                // throw NumberFormatException.
                int num = Integer.parseInt(state.get("song"));
		        if (Info.getCurrent().get(num) != null) {
    		        return Info.getCurrent().get(num);
        		}
            }
            // Returns an empty map when there is no "song" key or no entry at that index.
            return new HashMap<String,String>();
		}

        /**
         * Part of the ActionListener requirements, for the
         * AlbumArtPopup menu items. This method determines what has
         * to be done according to what menu has been pressed, and
         * performs the necessary actions.
         *
         * @param evt the action event
         */
		public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() instanceof JMenuItem) {
                // The popup is hidden first so the chooser or dialog opened below doesn't appear
                // under it.
                Popup.setVisible(false);
                String ident = ((JMenuItem)evt.getSource()).getName();

                Logger.Info(CLASS,"actionPerformed",Lang.get("Art.Action.Popup").replaceAll("MOPTION", ident));

                // Menu items are matched by component name ("ART.PROFILE" and so on), so those
                // names must stay distinct.
                if (ident.equals(Popup.getItemProfile().getName())) {
                    if (cFile.size() > 1) {
                        // The frame is built on a separate thread and only made visible on the
                        // event thread.
                        Thread open = new Thread() {
                            public void run() {

                                final JFrame frame = new ProfileFrame(Logger, Lang, Global, cFile.get("Artist"));
                                SwingUtilities.invokeLater(new Runnable() {
		                            public void run() {
			                            frame.setVisible(true);
		                            }
	                            });
                            }
                        };
                        open.start();
                    }
                } else if (ident.equals(Popup.getItemDetails().getName())) {
                    if (cFile.size() > 1) {
                        Thread open = new Thread() {
                            public void run() {

                                final JFrame frame = new ProfileFrame(Logger, Lang, Global, cFile.get("Artist"), cFile.get("Album"));
                                SwingUtilities.invokeLater(new Runnable() {
		                            public void run() {
			                            frame.setVisible(true);
		                            }
	                            });
                            }
                        };
                        open.start();
                    }
                } else if (ident.equals(Popup.getItemClear().getName())) {
                    if (cFile.size() > 1) {
                        final String artist = cFile.get("Artist");
                        final String album = cFile.get("Album");

                        File target = new File(Lyra.getCacheByFile(Lyra.BLANK));
                        // Clearing stores the blank image as this album's cache entry, so later
                        // plays find a cache hit and show the blank image instead of fetching
                        // again.
                        Manager.insertCache(artist, album, target.getName());
        		        setIconArt(target.getAbsolutePath());
                    }
                } else if (ident.equals(Popup.getItemSelect().getName())) {
                    ImageFilter imf = new ImageFilter();
                    JFileChooser fc = new JFileChooser();

                    fc.setFileFilter(imf);
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                        File source = fc.getSelectedFile();

                        // The file must be readable and a song must be loaded, otherwise the
                        // selection is dropped silently.
                        if (source.canRead() && cFile.size() > 1) {
                            String artist = cFile.get("Artist");
                            String album = cFile.get("Album");

                            RapidDialog rd = new RapidDialog(Lang);
                            boolean choice = rd.noticeAlbumArt(null);
                            String amalgam;

                            // choice selects an album-wide entry keyed by album alone.
                            // Otherwise the entry is keyed by artist and album, and the
                            // file name encodes both.
                            if (choice) {
                                // Lower-cases, then collapses each run of whitespace and non-word
                                // characters to one underscore. For artist "The Beatles" and album
                                // "Abbey Road!", the pair gives "the_beatles_abbey_road_" before
                                // the extension. Here, with the album alone, it gives
                                // "abbey_road_".
                                amalgam = album.toLowerCase().replaceAll("[\\s\\W\\+]+", "_");
                                amalgam += Operations.extractFileExtension(source);
                            } else {
                                amalgam = artist+"+"+album;
                                amalgam = amalgam.toLowerCase().replaceAll("[\\s\\W\\+]+", "_");
                                amalgam += Operations.extractFileExtension(source);
                            }

                            File target = new File(Lyra.getCacheByFile(amalgam));
                            try {
                                // Copies only into an existing writable file or a newly created
                                // one, so an earlier image with the same name is overwritten. A
                                // failed copy leaves the cache record unchanged; an IOException
                                // also leaves the icon, and is logged.
                                if (((target.exists() && target.canWrite()) || target.createNewFile()) && Ops.fileCopy(source,target)) {
                                    if (choice) {
                                        Manager.insertCache(album, target.getName());
                                    } else {
                                        Manager.insertCache(artist, album, target.getName());
                                    }
                                }

        		                setIconArt(target.getAbsolutePath());
                            } catch (IOException err) { Logger.Severe(CLASS, "actionPerformed", err); }
                        }
                    }
                }
            }
		}

        /**
         * Part of the UpdateListener requirements - Called if the
         * playing song is updated. This method checks to make sure
         * something is playing before continuing. If something is
         * playing, the state file is fetched, the updated details are
         * extracted, and the current art is updated.
         *
         * @param update the update event
         */
		public void hostUpdated(UpdateEvent update) {
	    	if (update.isPlayer()) {
            	State = Info.getState();
				// Presence of "songid" gates the update, but updateDetails looks the song up by
				// the "song" key.
				if (State.containsKey("songid")) {
                	nFile = updateDetails(State);
                	if (nFile.size() > 0) {
                    	// When the same file is still playing, the art is left alone, so repeated
                    	// player updates don't refetch.
                    	if (cFile.size() > 0 && cFile.get("file").equals(nFile.get("file"))) { // Do Nothing
                    	} else {
    	                	// cFile has to be replaced before updateArt runs, because the
    	                	// background run() reads the artist and album from cFile, not from the
    	                	// map passed in.
    	                	cFile = nFile;
        	            	updateArt(nFile);
            	    	}
                	} else {
    		           // Nothing resolved: the icon is cleared and cFile becomes empty, which
    		           // disables the menu actions guarded by size checks.
    		           setIconArt();
    		           cFile = nFile;
		            }
                } else {
    			    setIconArt();
		        }
            }
		}

        /**
         * Part of the MouseListener requirements; describes what
         * action needs to be performed when an item on the AlbumArt
         * is clicked. This implementation handles a single click
         * at a given x/y coordinate on the element.
         * Essentially, if the pop-up menu is visible, close it.
         * Otherwise, open the pop-up menu for the art element.
         *
         * @param evt the mouse event
         */
		public void mouseClicked(MouseEvent evt) {
			// Only single clicks count. The popup is created on the first click and reused after
			// that.
			if (evt.getSource() instanceof JLabel && evt.getClickCount() == 1) {
                if (Popup == null) {
                    Popup = new AlbumArtPopup();
                }

				// A click toggles the popup: it closes it when open and opens it at the click
				// point otherwise.
				if (Popup.isVisible()) {
                    Popup.setVisible(false);
				} else {
                    Point src = evt.getPoint();
                    Popup.show(getIconArt(),src.x,src.y);
				}
			}
		}

		public void mouseEntered(MouseEvent evt) { }
		public void mouseExited(MouseEvent evt) { }
		public void mousePressed(MouseEvent evt) { }
		public void mouseReleased(MouseEvent evt) { }

        /**
         * Part of the Runnable requirements; called for threading
         * of a deployment for an update to art. Based on the available
         * details, the deployment tries to obtain the Album art via
         * the artist/album details (or the artist profile) and creates
         * an image for it on the local store. That xref is then entered
         * in the store, and the local stored image is then shown.
         */
		public void run() {
			// The song is taken once; a later song's art is not replaced by this one's.
			final Map<String,String> song = cFile;
			String artist = song.get("Artist");
			String album = song.get("Album");
			// Album art is tried first and the artist image is the fallback. Either way the result
			// is cached under artist and album, so later plays of this album reuse an artist
			// image.
			String link = Deploy.extractAlbumInfo_Art(album,artist);

			if (link == null || link.equals("")) {
				link = Deploy.extractArtistInfo_Art(artist);
			}

			if (link != null && !link.equals("")) {
                String amalgam = artist+"+"+album;
                amalgam = amalgam.toLowerCase().replaceAll("[\\s\\W\\+]+", "_");
                amalgam += Operations.extractFileExtension(link);

                HTTPClient fetch = new HTTPClient(Logger,Lang);
                final String filename = fetch.fetchImage(link, new File(Lyra.getCacheByFile(amalgam)));

                // A null filename means the download gave no file; the icon and cache are left as
                // they were.
                if (filename != null) {
                    Manager.insertCache(artist, album, filename);
                    
        		    // run() executes on its own thread, so the icon change is posted to the event
        		    // thread.
        		    SwingUtilities.invokeLater(new Runnable() {
		                public void run() {
                            if (song == cFile) setIconArt(Lyra.getCacheByFile(filename));
		                }
	                });
                
                    Logger.Info(CLASS,"run",Lang.get("Art.Log.Create").replaceAll("MFILE", filename));
                }
            } else {
                // Neither lookup gave a link, so the default icon is shown.
                Logger.Info(CLASS,"run",Lang.get("Art.Log.Empty").replaceAll("MARTIST", Matcher.quoteReplacement(String.valueOf(artist))).replaceAll("MALBUM", Matcher.quoteReplacement(String.valueOf(album))));
    		    SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (song == cFile) setIconArt();
                    }
                });
            }
		}
	}

	/**
	 * An Album Art PopUp Menu.
     * <p>
	 * This class creates a menu to control displaying certain actions
     * including:-
     * <ul>
     * <li>Artist Profile
     * <li>Album Details
     * <li>Clear Album Art
     * <li>Select Art
     * </ul> 
     */
	private class AlbumArtPopup extends JPopupMenu {

		private static final long serialVersionUID = 1L;

		private JMenuItem itemProfile = null;
		private JMenuItem itemDetails = null;
		private JMenuItem itemClear = null;
		private JMenuItem itemSelect = null;

        public AlbumArtPopup() {
			initPopup();
		}

		/**
		 * Initializes the Popup.
		 */
		private void initPopup() {
			add(getItemProfile());
			add(getItemDetails());

			addSeparator();
			add(getItemClear());
			add(getItemSelect());
		}

		/**
		 * This method initializes the Profile MenuItem shown in the
		 * Popup menu.
		 *
		 * @return a javax.swing.JMenuItem object
		 */
		private JMenuItem getItemProfile() {
			if (itemProfile == null) {
				itemProfile = new JMenuItem();
				itemProfile.setText("Artist Profile");
				itemProfile.setToolTipText("Open up the artist profile...");
                itemProfile.setName("ART.PROFILE");
				itemProfile.addActionListener(Interface);
			}

			return itemProfile;
		}

		/**
		 * This method initializes the Details MenuItem shown in the
		 * Popup menu.
		 *
		 * @return a javax.swing.JMenuItem object
		 */
		private JMenuItem getItemDetails() {
			if (itemDetails == null) {
				itemDetails = new JMenuItem();
				itemDetails.setText("Album Details");
				itemDetails.setToolTipText("Display the album details...");
                itemDetails.setName("ART.DETAILS");
				itemDetails.addActionListener(Interface);
			}

			return itemDetails;
		}

		/**
		 * This method initializes the Clear MenuItem shown in the
		 * Popup menu.
		 *
		 * @return a javax.swing.JMenuItem object
		 */
		private JMenuItem getItemClear() {
			if (itemClear == null) {
				itemClear = new JMenuItem();
				itemClear.setText("Clear Album Art");
				itemClear.setToolTipText("Clears the currently displayed album art and reverts to defaults...");
                itemClear.setName("ART.CLEAR");
				itemClear.addActionListener(Interface);
			}

			return itemClear;
		}
        
		/**
		 * This method initializes the Select MenuItem shown in the
		 * Popup menu.
		 *
		 * @return a javax.swing.JMenuItem object
		 */
		private JMenuItem getItemSelect() {
			if (itemSelect == null) {
				itemSelect = new JMenuItem();
				itemSelect.setText("Select Art");
				itemSelect.setToolTipText("Select Art to Display from File System");
                itemSelect.setName("ART.SELECT");
				itemSelect.addActionListener(Interface);
			}

			return itemSelect;
		}
	}

    /**
     * An Image filter class, used to classify how image objects are displayed
     * via a file chooser dialog. This FileFilter exists to ensure only image
     * files are permitted to be selected when using a Chooser to select the
     * cover art used for the given album.
     */
    public class ImageFilter extends FileFilter {
        /**
         * Entries are lower case with a leading dot. TreeSet.contains is case-sensitive, so an
         * extension must match exactly.
         */
        private Set<String> Extensions = new TreeSet<String>() { {
            add(".tif");
            add(".tiff");
            add(".gif");
            add(".jpeg");
            add(".jpg");
            add(".png");
        } };

        /**
         * Determines if the file is permitted to be displayed by the
         * filter. This implementation filters directories and ordinary
         * files, returning true if they are directories, or false if
         * the file is a non-image file, and true if an image file.
         *
         * @param f the file we wish to check
         * @return true if the file can be viewed, false otherwise
         */
        public boolean accept(File f) {
            // Directories are accepted so the chooser can still browse into them.
            if (f.isDirectory())
                return true;

            String ext = Operations.extractFileExtension(f.getName());
            return (Extensions.contains(ext));
        }

        /**
         * Sets up an image description for display purposes
         */
        public String getDescription() {
            return Lang.get("Art.Filter.Support");
        }
    }
}
