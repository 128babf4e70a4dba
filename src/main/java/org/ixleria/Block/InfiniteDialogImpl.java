package org.ixleria.Block;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.ixleria.AbstractBlock;
import org.ixleria.Lyra;

/*****************************************************************************
 * Lyra Java Media Player.
 * InfiniteDialogImpl.java
 * 
 * Block Implementation: Infinite Dialog
 * Kind: Dialog
 * 
 * Uses the Infinite Dialog format to suspend any normal process flow of the 
 * program, until some general update routine is complete.
 * 
 */
public class InfiniteDialogImpl extends AbstractBlock {

	/* Public: Internal name for identifying the block. */
	public static final String IDENT = "dialog";
	
	/* Private: Infinite Dialog instance to be managed by the Block Organizer. */
	private InfiniteDialog 	infiniteDialog = null;

	/* Private: Hold the Parent GUI, when focus needs to be retained. */
	private Window 			Owner;

	/* Private: Current language to be utilized for this dialog. */
	private Map<String, String> Lang;

	/**
	 * Infinite Dialog - Local Class
	 * [Wrapper: Block Implementation]
	 * [Basis: JDialog]
	 * [Access: Public Inner]
	 * [Instance: Multiple]
	 * [Thread: EDT]
	 *
	 * This provides an overloading limited controlled interface, which only
	 * supports the ability to show a message, and then display nothing more.
	 * With the limitation that all modes of control cannot be overridden.
	 */
	public class InfiniteDialog extends JDialog {

		/**
		 * JDialog is Serializable, so a fixed identifier is declared.
		 */
		private static final long serialVersionUID = 1L;

		/* Private: Actual GUI components. */
		private JPanel 			jContentPane 		= null;
		/**
		 * These components are created lazily by their getters. setMessage and fetchMessage always
		 * go through getDisplayProgress, never the field directly.
		 */
		private JProgressBar 	displayProgress = null;
		private JLabel 			iconLyra = null;

		/**
		 * Constructor: Instantiate Instance.
		 * 
		 * @param owner - Project (Frame) owns the instance
		 * 
		 */
		public InfiniteDialog(Window owner) {

			/* Execute standard GUI constructor. */
			super(owner);

			/* Instantiate the GUI elements. */
			initDialog(owner);

			/* End Routine. */
			return;
		}

		/**
		 * Init Dialog: Initialize this Instance.
		 * [Call: Once]
		 * [Access: Private]
		 * [Fork: Void]
		 * 
		 * @param owner - Project (Frame) owns the instance
		 * 
		 */
		private void initDialog(Window owner) { 

			/* Declare the basic identifiers. */
			setTitle(Lang.get("Host.Sync.Window"));
			// The fixed name identifies the component apart from its localized title. The dialog
			// is modal, so setVisible(true) in startBlock does not return until it is hidden.
			// Swing keeps dispatching events meanwhile, so the setMessage and stopBlock runnables
			// still execute.
			setName("PROGRESS_INFINITE");

			/* Setup this dialog to hold everything up. */
			setModal(true);

			/* Opening the dialog and cannot be halted means that it should be processing currently. */
			setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); 

			/* Define our content. */
			setContentPane(getJContentPane());

			/* Resize everything to fit the option panels. */
			pack();

			/* Make sure we look like it came from the Main Project Window. */
			setLocationRelativeTo(owner);

			/* End routine. */
			return;
		}

		/**
		 * Content Pane: Instantiates the content pane of this dialog.
		 * [Call: Once]
		 * [Access: Private]
		 * [Fork: Void]
		 */
		private JPanel getJContentPane() {

			/* Check for the need to instantiate. */
			if (jContentPane == null) {

				/* Instantiating what should be displayed. */
				jContentPane = new JPanel();						// Instantiate the container panel.

				/* Define the container layout. */
				jContentPane.setLayout(new BorderLayout());			// Define our manager.
				// The icon fills the centre and the bar sits below it. pack() sizes the dialog
				// around these two.
				jContentPane.add(getIconLyra(), BorderLayout.CENTER); // Add in and label the Lyra icon.
				jContentPane.add(getDisplayProgress(), BorderLayout.SOUTH); // Display the Progress Instance.
			}

			/* Return to the invoking method. */
			return jContentPane;
		}

		/**
		 * Display Progress: GUI engine for infinite progress.
		 * [Call: Once]
		 * [Access: Private]
		 * 
		 */
		private JProgressBar getDisplayProgress() {

			/* Check for the need to instantiate. */
			if (displayProgress == null) {

				/* Instantiating what should be displayed. */
				displayProgress = new JProgressBar();

				/* Instantiate this for the infinite portion, which is what makes it special. */
				displayProgress.setIndeterminate(true);
				// This reads the outer Lang map. The constructor sets Lang before any dialog can
				// be built, and a missing key leaves the bar with no text.
				displayProgress.setString(Lang.get("Host.Sync.Message.Initial"));
				// Without string painting, the text set here and by setMessage would never show on
				// the indeterminate bar.
				displayProgress.setStringPainted(true);
			}

			/* Return to the invoking method. */
			return displayProgress;
		}

		/**
		 * Image Main: Lyra Icon.
		 * [Call: Once]
		 * [Access: Private]
		 * 
		 */
		private JLabel getIconLyra() {

			/* Check for the need to instantiate. */
			if (iconLyra == null) {

				/* Instantiating what should be displayed. */
				iconLyra = new JLabel(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Lyra-Sync"))));
			}

			/* Return to the invoking method. */
			return iconLyra;
		}

		/**
		 * Set Message: Update the displayed message to the end user.
		 * [Call: Multiple]
		 * [Access: Public]
		 * 
		 * @param msg - New message to display.
		 * 
		 */
		public void setMessage(String msg) {

			/* Replace the message String. */
			getDisplayProgress().setString(msg);

			/* End routine. */
			return;
		}

		/**
		 * Fetch Message: Ask for the current message to the end user.
		 * [Call: Multiple]
		 * [Access: Public]
		 * 
		 * @return Current message to display.
		 * 
		 */
		public String fetchMessage() {

			/* Return the current message String. */
			return getDisplayProgress().getString();
		}
	}

	/**
	 * Constructor: Instantiate the Dialog.
	 * [Call: Single]
	 * [Access: Public]
	 * 
	 * @param lang - Map containing the localizable Strings.
	 * @param owner - Parent owning this dialog instance.
	 * 
	 */
	public InfiniteDialogImpl(Map<String, String> lang, Window owner) {

		/* Save the language and owner references. */
		Lang 	= lang;
		// No dialog is built here. It is created on first use, with Owner as parent and centring
		// reference.
		Owner 	= owner;
		
		/* End routine. */
		return;
	}

	/**
	 * Get Infinite Dialog: Produces the dialog instance.
	 * [Call: Multiple]
	 * [Access: Private]
	 * [Fork: Void]
	 * 
	 */
	private InfiniteDialog getInfiniteDialog() {

		/* Check for the need to instantiate. */
		if (infiniteDialog == null) {

			/* Instantiating what should be displayed. */
			infiniteDialog = new InfiniteDialog(Owner);
		}

		/* Return to the invoking method. */
		return infiniteDialog;
	}

	/**
	 * Start Block
	 * [Access: Public]
	 * [Basis: Block]
	 * [Process: EDT]
	 */
	@Override
	public void startBlock() {

		/* Make the visual elements come to life. */
		SwingUtilities.invokeLater(new Runnable() {public void run() {

			/* Instantiate the block. */
			getInfiniteDialog().setVisible(true);

			/* Exit the invoked routine. */
			return;
		}});

		/* End routine. */
		return;
	}

	/**
	 * Stop Block
	 * [Access: Public]
	 * [Basis: Block]
	 * [Process: EDT]
	 */
	@Override
	public void stopBlock() {

		/* Make the visual elements stop and wipe. */
		SwingUtilities.invokeLater(new Runnable() {public void run() {

			/* Delete the block. */
			getInfiniteDialog().setVisible(false);
			// If no dialog exists yet, getInfiniteDialog builds one just to dispose it. Dispose
			// releases the native window resources.
			getInfiniteDialog().dispose();			
			// Clearing the reference makes the next startBlock build a fresh dialog instead of
			// reusing the disposed one.
			infiniteDialog = null;
			
			/* Exit the invoked routine. */
			return;
		}});

		/* End routine. */
		return;
	}

	/**
	 * Set Message
	 * [Access: Public]
	 * [Basis: Block]
	 * [Process: EDT]
	 */
	@Override
	public void setMessage(final String msg) {

		/* Make the visual elements obtain the message. */
		SwingUtilities.invokeLater(new Runnable() {public void run() {

			/* Set the message to display. */
			getInfiniteDialog().setMessage(msg);

			/* Exit the invoked routine. */
			return;
		}});

		/* End routine. */
		return;
	}

	/**
	 * Get Message: Obtain the message from the Infinite Dialog instance.
	 * [Access: Public]
	 * [Basis: Block]
	 */
	@Override
	public String getMessage() {

		/* Obtain and return the continuance message. */
		return getInfiniteDialog().fetchMessage();
	}
}
