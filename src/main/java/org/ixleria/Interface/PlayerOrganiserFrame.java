package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.ixleria.HelpManager;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Operations;
import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Widgets.RapidDialog;
import org.ixleria.Widgets.RatingBar;

/**
 * Lyra's main window: the player panel, the songs of the host's library with their ratings, the
 * way to the compact player, the host and help menus and, where the system has one, the tray icon.
 * The window is shown empty first; initUpdate fills it once the host is connected.
 */
public class PlayerOrganiserFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** Class logging identifier */
	private static final String CLASS = "org.ixleria.Interface.PlayerOrganiserFrame";

	/** Help document keys of Constants.fileHelp in menu order */
	private static final String[] HELP = {"Help-Display", "Help-Frequently", "Help-About"};
	/** Column text keys of the song table */
	private static final String[] COLUMNS = {"Organizer.Column.Artist", "Organizer.Column.Album",
		"Organizer.Column.Title", "Organizer.Column.Time", "Organizer.Column.Rating"};
	/** Song keys shown by the text columns */
	private static final String[] FIELDS = {"Artist", "Album", "Title", "Time"};
	/** Index of the rating column */
	private static final int RATING = 4;

	private Map<String, String> Lang;
	private Map<String, String> Global;
	private Ledger Logger;
	private Comptroller Manager;
	private Playlist Lists;
	private PlayerPanel Panel;
	private PlayerCompactFrame Compact;
	private SongModel Songs;
	private JTable tableSongs;
	private Interact Interface;
	/** Help viewers opened so far, keyed by help document key */
	private Map<String, HelpManager> Helpers = new HashMap<String, HelpManager>();

	/**
	 * Builds the empty main window; closing it asks Lyra to close.
	 *
	 * @param lang Language Map
	 * @param global Global settings Map
	 */
	public PlayerOrganiserFrame(Map<String, String> lang, Map<String, String> global) {
		this.Lang = lang;
		this.Global = global;
		this.Interface = new Interact();
		setTitle(Lang.get("Organizer.Window.Title"));
		setIconImage(new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.LYRA)).getImage());
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				Lyra.closeApplication(PlayerOrganiserFrame.this);
			}
		});
		setSize(760, 540);
		setLocationRelativeTo(null);
	}

	/**
	 * Fills the window once the host is connected: player panel, compact window button, song
	 * table, menus and tray icon.
	 *
	 * @param logger Program Ledger
	 * @param manager Database Comptroller
	 * @param watcher Host Updater
	 * @param clock Host Pendulum
	 * @param information Host Status
	 * @param lists Host Playlist
	 * @param control Host Playback
	 * @param modes Host Options
	 */
	public void initUpdate(final Ledger logger, final Comptroller manager, final Updater watcher, final Pendulum clock,
			final Status information, final Playlist lists, final Playback control, final Options modes) {
		this.Logger = logger;
		this.Manager = manager;
		this.Lists = lists;
		Runnable build = new Runnable() {
			@Override
			public void run() {
				buildWindow(watcher, clock, information, control, modes);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) build.run();
		else {
			try {
				SwingUtilities.invokeAndWait(build);
			} catch (InterruptedException | InvocationTargetException e) { Logger.Severe(CLASS, "initUpdate", e); }
		}
		// Added after the Library, so the table reloads from a library already synced.
		watcher.addUpdateListener(this.Interface);
		if (Boolean.parseBoolean(Global.get("Setting.Interface.Tray")) && SystemTray.isSupported())
			new LyraTrayIcon(logger, Lang, this);
	}

	/* Builds the contents of the window on the event thread. */
	private void buildWindow(Updater watcher, Pendulum clock, Status information, Playback control, Options modes) {
		this.Panel = new PlayerPanel(Logger, Manager, information, control, modes, watcher, clock, Global, Lang, this);
		this.Compact = new PlayerCompactFrame(information, control, modes, watcher, clock, Lang, Global, this);

		JButton compact = new JButton(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Playback-Compact"))));
		compact.setToolTipText(Lang.get("Tooltip.Playback.Compact"));
		compact.setName("ACTION.COMPACT");
		compact.addActionListener(this.Interface);
		JPanel top = new JPanel(new BorderLayout());
		top.add(this.Panel, BorderLayout.CENTER);
		top.add(compact, BorderLayout.EAST);

		this.Songs = new SongModel();
		this.tableSongs = new JTable(this.Songs);
		this.tableSongs.setName("TABLE.SONGS");
		this.tableSongs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.tableSongs.setRowHeight(20);
		this.tableSongs.getColumnModel().getColumn(RATING).setCellRenderer(new RatingRenderer());
		this.tableSongs.getColumnModel().getColumn(RATING).setCellEditor(new RatingEditor());
		this.tableSongs.getColumnModel().getColumn(RATING).setMinWidth(110);
		this.tableSongs.getColumnModel().getColumn(RATING).setMaxWidth(110);
		this.tableSongs.addMouseListener(this.Interface);
		this.Songs.reload();

		JPanel content = new JPanel(new BorderLayout());
		content.add(top, BorderLayout.NORTH);
		content.add(new JScrollPane(this.tableSongs), BorderLayout.CENTER);
		setContentPane(content);
		setJMenuBar(buildMenuBar());
		// Wide enough for the player panel's title ticker and album art.
		setSize(Math.max(getWidth(), getPreferredSize().width), getHeight());
		// PlayerPanel skips host updates while the window is hidden, so it is refreshed on show.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				Panel.updateDisplay();
			}
		});
		validate();
	}

	/* Builds the Host and Help menus. */
	private JMenuBar buildMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu host = new JMenu(Lang.get("Organizer.Menu.Host"));
		JMenuItem remove = new JMenuItem(Lang.get("Organizer.Menu.Host.Remove"));
		remove.setName("MENU.HOST.REMOVE");
		remove.addActionListener(this.Interface);
		host.add(remove);
		bar.add(host);

		JMenu help = new JMenu(Lang.get("Organizer.Menu.Help"));
		for (String key : HELP) {
			JMenuItem item = new JMenuItem(Lang.get("Organizer.Menu." + key));
			// The name is the help document key the action opens.
			item.setName(key);
			item.addActionListener(this.Interface);
			help.add(item);
		}
		bar.add(help);
		return bar;
	}

	/* Opens the help document of the key, copying it out of the jar on first use. */
	private void openHelp(String key, String title) {
		HelpManager helper = this.Helpers.get(key);
		if (helper == null) {
			try {
				File temp = File.createTempFile("lyra-help-", ".pdf");
				Lyra.addTempFile(temp);
				if (!new Operations(Logger).jarCopy(Lyra.getDocsByMap(key), temp)) {
					new RapidDialog(Lang).noticeFail(this, Lang.get("Organizer.Help.Fail"));
					return;
				}
				helper = new HelpManager(Lang, Lang.get("Help.Window.Title") + " - " + title, temp.getAbsolutePath());
				this.Helpers.put(key, helper);
			} catch (IOException e) {
				Logger.Severe(CLASS, "openHelp", e);
				new RapidDialog(Lang).noticeFail(this, Lang.get("Organizer.Help.Fail"));
				return;
			}
		}
		helper.getViewerFrame().setVisible(true);
		helper.getViewerFrame().toFront();
	}

	/* Asks for a host and removes it; the active host is kept. */
	private void removeHost() {
		String[] ident = Manager.getHostList().toArray(new String[0]);
		if (ident.length == 0) return;
		ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Question")));
		String choice = (String) JOptionPane.showInputDialog(this,
			Lang.get("Organizer.Remove.Dialog.Message"),
			Lang.get("Organizer.Remove.Dialog.Title"),
			JOptionPane.PLAIN_MESSAGE, icon, ident, ident[0]);
		if ((choice == null) || (choice.length() == 0)) return;

		RapidDialog notice = new RapidDialog(Lang);
		String host = Matcher.quoteReplacement(choice);
		Map<String, String> details = Manager.getHostDetails(choice);
		if (choice.equals(Lyra.activeHost))
			notice.noticeDialog(this, Lang.get("Organizer.Remove.Active").replaceAll("MHOST", host));
		else if ((details.size() > 0) && (new Operations(Logger).hostRemove(Manager, Lang, details)))
			notice.noticePass(this, Lang.get("Host.Remove").replaceAll("MHOST", host));
		else
			notice.noticeFail(this, Lang.get("Organizer.Remove.Fail").replaceAll("MHOST", host));
	}

	/* Adds the song of a table row to the host's play list. */
	private void addSong(int row) {
		String file = this.Songs.getFile(this.tableSongs.convertRowIndexToModel(row));
		if (!Lists.addSong(file))
			new RapidDialog(Lang).noticeFail(this, Lang.get("Organizer.Add.Fail").replaceAll("MFILE", Matcher.quoteReplacement(file)));
	}

	/**
	 * Listener for the window's buttons, menus, table clicks and host updates.
	 */
	private class Interact extends MouseAdapter implements ActionListener, UpdateListener {
		public void actionPerformed(ActionEvent evt) {
			if (!(evt.getSource() instanceof AbstractButton)) return;
			AbstractButton source = (AbstractButton) evt.getSource();
			String name = source.getName();
			if ("ACTION.COMPACT".equals(name)) {
				// The compact window shows at its saved place before this one hides.
				Compact.setVisible(true);
				PlayerOrganiserFrame.this.setVisible(false);
			} else if ("MENU.HOST.REMOVE".equals(name)) {
				removeHost();
			} else if (Constants.fileHelp.containsKey(name)) {
				openHelp(name, source.getText());
			}
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			if ((evt.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(evt)) {
				int row = tableSongs.rowAtPoint(evt.getPoint());
				if (row >= 0) addSong(row);
			}
		}

		public void hostUpdated(UpdateEvent update) {
			if (!update.isDatabase()) return;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					Songs.reload();
				}
			});
		}

	}

	/**
	 * The songs of host.Song as the table shows them; ratings set in the table are stored.
	 */
	private class SongModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private List<Map<String, String>> Rows = new ArrayList<Map<String, String>>();

		/* Reads the songs again, ending any rating edit first. */
		public void reload() {
			if (tableSongs.isEditing()) tableSongs.getCellEditor().cancelCellEditing();
			this.Rows = Manager.getSongList();
			fireTableDataChanged();
		}

		public String getFile(int row) {
			return this.Rows.get(row).get("File");
		}

		public int getRowCount() {
			return this.Rows.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return Lang.get(COLUMNS[column]);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return (column == RATING) ? Integer.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == RATING;
		}

		public Object getValueAt(int row, int column) {
			Map<String, String> song = this.Rows.get(row);
			if (column == RATING) return toLevel(song.get("Rating"));
			String value = song.get(FIELDS[column]);
			if ((column == 3) && (value != null)) {
				// Seconds shown as minutes and seconds, e.g. 125 as 2:05.
				int seconds = toLevel(value);
				return String.format("%d:%02d", seconds / 60, seconds % 60);
			}
			return value;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			if (column != RATING) return;
			Map<String, String> song = this.Rows.get(row);
			int level = (Integer) value;
			if (Manager.updateRating(song.get("File"), level)) {
				song.put("Rating", Integer.toString(level));
				Logger.Info(CLASS, "setValueAt", Lang.get("Organizer.Log.Rating")
					.replaceAll("MRATING", Integer.toString(level))
					.replaceAll("MFILE", Matcher.quoteReplacement(song.get("File"))));
				fireTableCellUpdated(row, column);
			}
		}
	}

	/* A stored number, 0 when there is none. */
	private static int toLevel(Object value) {
		try {
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Shows a rating as a row of stars; one static bar per level is kept and reused.
	 */
	private class RatingRenderer implements TableCellRenderer {
		private RatingBar[] Bars = new RatingBar[Constants.getMaxRating() + 1];

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			int level = Math.max(0, Math.min(Constants.getMaxRating(), toLevel(value)));
			if (Bars[level] == null) Bars[level] = RatingBar.getStatic(level);
			Bars[level].setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return Bars[level];
		}
	}

	/**
	 * Edits a rating with a dynamic bar: clicking a star ends the edit with that level.
	 */
	private class RatingEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;
		private RatingBar Bar;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.Bar = RatingBar.getDynamic(toLevel(value));
			this.Bar.updateEditor(this);
			return this.Bar;
		}

		public Object getCellEditorValue() {
			// Editing ended without a star clicked, e.g. by a click on another row, keeps the level.
			return this.Bar.fetchRating();
		}
	}
}
