package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Widgets.RapidDialog;

/**
 * This class presents a modal dialog asking for the details of a new host: identifier, host
 * name, port and password. Accept returns them; Cancel or closing the window returns nothing.
 */
public class HostCreateDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final String CLASS = "org.ixleria.Interface.HostCreateDialog";
	// Port of an MPD host unless configured otherwise
	private static final String DEFAULT_PORT = "6600";
	// Columns of the text fields
	private static final int FIELD_COLUMNS = 20;

	private JPanel jContentPane = null;
	private JPanel panelMain = null;
	private JPanel panelAction = null;
	private JTextField fieldIdentifier = null;
	private JTextField fieldHost = null;
	private JTextField fieldPort = null;
	private JPasswordField fieldPassword = null;
	private JButton buttonAccept = null;
	private JButton buttonCancel = null;
	// Ledger instance
	private Ledger Logger;
	// Display->Locale
	private Map<String, String> Lang;
	// Details entered, filled only on a valid Accept
	private Map<String, String> Details = new HashMap<String, String>();
	// Listener of the buttons
	private Interact Action;

	/**
	 * Handles the Accept and Cancel buttons, matched by component name.
	 */
	private class Interact implements ActionListener {
		/**
		 * Accept checks the fields and, when they are valid, keeps the details and closes the
		 * dialog; Cancel closes it with no details.
		 */
		public void actionPerformed(ActionEvent evt) {
			final String METHOD = "actionPerformed";
			String name = ((JButton) evt.getSource()).getName();
			if (name.equals("ACCEPT")) {
				String refusal = check();
				if (refusal != null) {
					// The dialog stays open for the user to correct the field.
					new RapidDialog(Lang).noticeDialog(HostCreateDialog.this, Lang.get(refusal));
					return;
				}
				Details.put("Identifier", getFieldIdentifier().getText().trim());
				Details.put("Host", getFieldHost().getText().trim());
				Details.put("Port", getFieldPort().getText().trim());
				Details.put("Password", new String(getFieldPassword().getPassword()));
				Logger.Info(CLASS, METHOD, Lang.get("Host.Create.Log.Accept"));
			}
			else if (name.equals("CANCEL")) {
				Logger.Info(CLASS, METHOD, Lang.get("Host.Create.Log.Cancel"));
			}
			dispose();
		}
	}

	/**
	 * This constructor completes the instantiation and initialization of the class.
	 * @param logger - instance of the shared logging utility.
	 * @param lang - map of display text.
	 * @param owner - containing Window object for the dialog.
	 */
	private HostCreateDialog(Ledger logger, Map<String, String> lang, Window owner) {
		super(owner);
		Logger = logger;
		Lang = lang;
		// Must exist before initDialog, which attaches it to the buttons.
		Action = new Interact();
		initDialog(owner);
	}

	/**
	 * Shows the dialog and waits for the user's details.
	 * @param logger - instance of the shared logging utility.
	 * @param lang - map of display text.
	 * @param owner - containing Window object for the dialog.
	 * @return the keys Identifier, Host, Port and Password on Accept; an empty map on Cancel or
	 * when the window is closed.
	 */
	public static Map<String, String> getHostDetails(Ledger logger, Map<String, String> lang, Window owner) {
		HostCreateDialog hd = new HostCreateDialog(logger, lang, owner);
		// Modal: returns once the dialog is disposed.
		hd.setVisible(true);
		return hd.Details;
	}

	/**
	 * Returns the language key of the first refused field, or null when all are valid: an empty
	 * identifier or host, or a port that is not a number.
	 */
	private String check() {
		if (getFieldIdentifier().getText().trim().isEmpty()) return "Host.Create.Error.Identifier";
		if (getFieldHost().getText().trim().isEmpty()) return "Host.Create.Error.Host";
		try {
			Integer.parseInt(getFieldPort().getText().trim());
		} catch (NumberFormatException e) {
			return "Host.Create.Error.Port";
		}
		return null;
	}

	/**
	 * This method initializes the dialog and its contained components.
	 */
	private void initDialog(Window owner) {
		setTitle(Lang.get("Host.Create.Window.Title"));
		setIconImage(new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.LYRA)).getImage());
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setContentPane(getJContentPane());
		getRootPane().setDefaultButton(getButtonAccept());
		pack();
		setLocationRelativeTo(owner);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setBorder(BorderFactory.createEmptyBorder(Constants.getSectionGap(), Constants.getSectionGap(), Constants.getSectionGap(), Constants.getSectionGap()));
			jContentPane.add(getPanelMain(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	private JPanel getPanelMain() {
		if (panelMain == null) {
			panelMain = new JPanel();
			panelMain.setLayout(new BoxLayout(panelMain, BoxLayout.Y_AXIS));
			panelMain.add(getPanelRow("Host.Create.Label.Identifier", getFieldIdentifier()));
			panelMain.add(Box.createVerticalStrut(Constants.getRowGap()));
			panelMain.add(getPanelRow("Host.Create.Label.Host", getFieldHost()));
			panelMain.add(Box.createVerticalStrut(Constants.getRowGap()));
			panelMain.add(getPanelRow("Host.Create.Label.Port", getFieldPort()));
			panelMain.add(Box.createVerticalStrut(Constants.getRowGap()));
			panelMain.add(getPanelRow("Host.Create.Label.Password", getFieldPassword()));
			panelMain.add(Box.createVerticalStrut(Constants.getSectionGap()));
			panelMain.add(getPanelAction());
		}
		return panelMain;
	}

	/** Returns a row of a label of fixed width, read from the given key, and the field. */
	private JPanel getPanelRow(String key, JComponent field) {
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		JLabel label = new JLabel(Lang.get(key));
		label.setPreferredSize(new Dimension(Constants.getLabelWidth(), label.getPreferredSize().height));
		label.setLabelFor(field);
		row.add(label);
		row.add(Box.createHorizontalStrut(Constants.getLabelSpacer()));
		row.add(field);
		return row;
	}

	private JPanel getPanelAction() {
		if (panelAction == null) {
			panelAction = new JPanel();
			panelAction.setLayout(new BoxLayout(panelAction, BoxLayout.X_AXIS));
			panelAction.add(Box.createHorizontalGlue());
			panelAction.add(getButtonAccept());
			panelAction.add(Box.createHorizontalStrut(Constants.getSectionGap()));
			panelAction.add(getButtonCancel());
			panelAction.add(Box.createHorizontalGlue());
		}
		return panelAction;
	}

	private JTextField getFieldIdentifier() {
		if (fieldIdentifier == null) {
			fieldIdentifier = new JTextField(FIELD_COLUMNS);
			fieldIdentifier.setName("IDENTIFIER");
		}
		return fieldIdentifier;
	}

	private JTextField getFieldHost() {
		if (fieldHost == null) {
			fieldHost = new JTextField(FIELD_COLUMNS);
			fieldHost.setName("HOST");
		}
		return fieldHost;
	}

	private JTextField getFieldPort() {
		if (fieldPort == null) {
			fieldPort = new JTextField(DEFAULT_PORT, FIELD_COLUMNS);
			fieldPort.setName("PORT");
		}
		return fieldPort;
	}

	private JPasswordField getFieldPassword() {
		if (fieldPassword == null) {
			fieldPassword = new JPasswordField(FIELD_COLUMNS);
			fieldPassword.setName("PASSWORD");
		}
		return fieldPassword;
	}

	private JButton getButtonAccept() {
		if (buttonAccept == null) {
			buttonAccept = new JButton();
			buttonAccept.setText(Lang.get("Button.Accept"));
			buttonAccept.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Accept"))));
			buttonAccept.setName("ACCEPT");
			buttonAccept.addActionListener(Action);
		}
		return buttonAccept;
	}

	private JButton getButtonCancel() {
		if (buttonCancel == null) {
			buttonCancel = new JButton();
			buttonCancel.setText(Lang.get("Button.Cancel"));
			buttonCancel.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Cancel"))));
			buttonCancel.setName("CANCEL");
			buttonCancel.addActionListener(Action);
		}
		return buttonCancel;
	}
}
