package org.ixleria.Block;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.ixleria.AbstractBlock;
import org.ixleria.Ledger;

/*****************************************************************************
 * Lyra Java Media Player.
 * InfiniteProgressImpl.java
 * 
 * Block Implementation: Infinite Progress
 * Kind: Glass Pane
 * 
 * Covers the frame it is the glass pane of with a translucent layer showing a
 * message and an infinite progress, taking every mouse and key event until
 * the block stops.
 * 
 */
public class InfiniteProgressImpl extends AbstractBlock {

	/* Public: Internal name for identifying the block. */
	public static final String IDENT = "pane";

	/* Private: Colour of the translucent cover. */
	private static final Color COVER = new Color(255, 255, 255, 170);

	/* Private: Current message. */
	private volatile String Message;

	/* Private: The glass pane. */
	private InfinitePane infinitePane = null;

	/**
	 * Infinite Pane - Local Class
	 * [Basis: JComponent]
	 * [Thread: EDT]
	 *
	 * The glass pane: paints the cover, shows the message above an infinite
	 * progress and consumes all input while visible.
	 */
	public class InfinitePane extends JComponent implements KeyListener {

		/**
		 * JComponent is Serializable, so a fixed identifier is declared.
		 */
		private static final long serialVersionUID = 1L;

		/* Private: Actual GUI components. */
		private JLabel 			displayMessage = new JLabel(Message);
		private JProgressBar 	displayProgress = new JProgressBar();

		/**
		 * Constructor: lays out the message and the progress and takes the input.
		 */
		public InfinitePane() {
			setName("PROGRESS_PANE");
			setOpaque(false);
			setLayout(new GridBagLayout());
			GridBagConstraints place = new GridBagConstraints();
			place.gridx = 0;
			add(displayMessage, place);
			displayProgress.setIndeterminate(true);
			add(displayProgress, place);

			/* Mouse events reaching the pane go no further. */
			MouseAdapter eater = new MouseAdapter() {
				public void mousePressed(MouseEvent e) { e.consume(); }
				public void mouseReleased(MouseEvent e) { e.consume(); }
				public void mouseClicked(MouseEvent e) { e.consume(); }
				public void mouseDragged(MouseEvent e) { e.consume(); }
				public void mouseMoved(MouseEvent e) { e.consume(); }
				public void mouseWheelMoved(MouseWheelEvent e) { e.consume(); }
			};
			addMouseListener(eater);
			addMouseMotionListener(eater);
			addMouseWheelListener(eater);

			/* Keys go to the pane, which holds the focus while shown. */
			addKeyListener(this);
			setFocusTraversalKeysEnabled(false);
			setFocusable(true);
		}

		/**
		 * Shows or hides the pane, taking the focus while shown.
		 */
		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (visible)
				requestFocusInWindow();
		}

		/**
		 * Paints the translucent cover under the message and progress.
		 */
		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(COVER);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		/* Key events are consumed. */
		public void keyTyped(KeyEvent e) { e.consume(); }
		public void keyPressed(KeyEvent e) { e.consume(); }
		public void keyReleased(KeyEvent e) { e.consume(); }

		/**
		 * Replaces the message shown.
		 * 
		 * @param msg - New message to display.
		 */
		public void setMessage(String msg) {
			displayMessage.setText(msg);
		}
	}

	/**
	 * Constructor: Instantiate the block.
	 * 
	 * @param logger - Logger instance managed by Core.
	 * @param message - Message to show.
	 */
	public InfiniteProgressImpl(Ledger logger, String message) {
		Message = message;
	}

	/**
	 * Get Pane: The component to set as the frame's glass pane.
	 * 
	 * @return The glass pane.
	 */
	public JComponent getPane() {
		if (infinitePane == null)
			infinitePane = new InfinitePane();
		return infinitePane;
	}

	/**
	 * Start Block
	 * [Access: Public]
	 * [Basis: Block]
	 * [Process: EDT]
	 */
	@Override
	public void startBlock() {
		SwingUtilities.invokeLater(new Runnable() {public void run() {
			getPane().setVisible(true);
		}});
	}

	/**
	 * Stop Block
	 * [Access: Public]
	 * [Basis: Block]
	 * [Process: EDT]
	 */
	@Override
	public void stopBlock() {
		SwingUtilities.invokeLater(new Runnable() {public void run() {
			getPane().setVisible(false);
		}});
	}

	/**
	 * Set Message
	 * [Access: Public]
	 * [Basis: Block]
	 * [Process: EDT]
	 */
	@Override
	public void setMessage(final String msg) {
		Message = msg;
		SwingUtilities.invokeLater(new Runnable() {public void run() {
			((InfinitePane) getPane()).setMessage(msg);
		}});
	}

	/**
	 * Get Message
	 * [Access: Public]
	 * [Basis: Block]
	 */
	@Override
	public String getMessage() {
		return Message;
	}
}
