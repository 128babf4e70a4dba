package org.ixleria.Widgets;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;

import org.ixleria.Interface.Constants;
import org.ixleria.Lyra;

/**
 * The RatingBar displays a row of star icons for a rating level. In dynamic
 * mode the stars react to the mouse and the chosen level can be read back.
 */
public class RatingBar extends JPanel {
	// Interface Variables
	private static final long serialVersionUID = 1L;
	/**
	 * The zero label is created only in interactive mode.
	 */
	private JLabel labelZero = null;
	private JLabel labelFirst = null;
	private JLabel labelSecond = null;
	private JLabel labelThird = null;
	private JLabel labelFourth = null;
	private JLabel labelFifth = null;

	// Operational Variables
	private ImageIcon iconFull = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Rating-Full")));
	/**
	 * These icons load for every instance during field initialisation, before the constructor body
	 * runs.
	 */
	private ImageIcon iconEmpty = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Rating-Empty")));
	private ImageIcon iconZero = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Rating-None")));
	/**
	 * The initial level until a label is clicked.
	 */
	private String myValue = null;
	private Interact Interface = null;
	private boolean Interactive = false;
	private TableCellEditor Editor = null;	// Tie for final editing


	/**
	 * Constructor: builds the rating bar.
	 * 
	 * @param interactive Dynamic or Static Rating control
	 * @param level Initial Rating Level
	 */
	private RatingBar(boolean interactive, int level) {
		// Initialize variables
		Interactive = interactive;
		// This must be set before initPanel because every label registers it. In static mode the
		// listener is null, and AWT ignores adding a null listener.
		Interface = interactive? new Interact() : null;

		// Initialize Interface
		initPanel();
		// Called only after the labels exist, since it sets their icons.
		updateRating(level);
		myValue = Integer.toString(level);
	}

	/**
	 * Constructor: Creates a new Static Rating Bar with no Stars.
	 */
	public static RatingBar getStatic() {
		return new RatingBar(false,0);
	}

	/**
	 * Constructor: Creates a new Static Rating Bar with the given level.
	 * 
	 * @param level Current Rating Level (1-5)
	 */
	public static RatingBar getStatic(int level) {
		return new RatingBar(false,level);
	}

	/**
	 * Constructor: Creates a new Dynamic Rating Bar with no Stars.
	 */
	public static RatingBar getDynamic() {
		return new RatingBar(true,0);
	}

	/**
	 * Constructor: Creates a new Dynamic Rating Bar with the given level.
	 * 
	 * @param level Current Rating Level (0-5)
	 */
	public static RatingBar getDynamic(int level) {
		return new RatingBar(true,level);
	}

	// UTILITY: Setup the Panel
	private void initPanel() {
		// Initialize Components
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// The zero label sits first, left of the stars, and resets the preview to no stars.
		if (Interactive) add(getLabelZero(),null);
		add(getLabelFirst(), null);
		add(getLabelSecond(), null);
		add(getLabelThird(), null);
		add(getLabelFourth(), null);
		add(getLabelFifth(), null);
	}

	// UI: Zero Rating Button [[Interactive Mode Only]]
	private JLabel getLabelZero() {
		if (labelZero == null) {
			labelZero = new JLabel(iconZero);
			// The name holds the level as text. mouseEntered and fetchRating parse it, so it must
			// stay numeric.
			labelZero.setName("0");
			labelZero.addMouseListener(Interface);
		}
		return labelZero;
	}

	// UI: First Rating Button
	private JLabel getLabelFirst() {
		if (labelFirst == null) {
			labelFirst = new JLabel(iconEmpty);
			labelFirst.setName("1");
			labelFirst.addMouseListener(Interface);
		}
		return labelFirst;
	}

	// UI: Second Rating Button
	private JLabel getLabelSecond() {
		if (labelSecond == null) {
			labelSecond = new JLabel(iconEmpty);
			labelSecond.setName("2");
			labelSecond.addMouseListener(Interface);
		}
		return labelSecond;
	}

	// UI: Third Rating Button
	private JLabel getLabelThird() {
		if (labelThird == null) {
			labelThird = new JLabel(iconEmpty);
			labelThird.setName("3");
			labelThird.addMouseListener(Interface);
		}
		return labelThird;
	}

	// UI: Fourth Rating Button
	private JLabel getLabelFourth() {
		if (labelFourth == null) {
			labelFourth = new JLabel(iconEmpty);
			labelFourth.setName("4");
			labelFourth.addMouseListener(Interface);
		}
		return labelFourth;
	}

	// UI: Fifth Rating Button
	private JLabel getLabelFifth() {
		if (labelFifth == null) {
			labelFifth = new JLabel(iconEmpty);
			labelFifth.setName("5");
			labelFifth.addMouseListener(Interface);
		}
		return labelFifth;
	}


	/**
	 * Adds an editor reference to the Component so that it may be triggered
	 * upon a valid Mouse Action.
	 * 
	 * @param editor Editor Pointer
	 */
	public void updateEditor(TableCellEditor editor) {
		// Update Reference
		Editor = editor;
	}

	/**
	 * Updates the Ratings Bar to the given rating level. All inactive stars
	 * are shown as empty.
	 * 
	 * @param rating Level from 0 to 5
	 */
	public void updateRating(int rating) {
		// Build new rating set
		ImageIcon[] state = new ImageIcon[Constants.getMaxRating()+1];
		// The array holds max+1 entries so the index equals the star number; index 0 is unused.
		// Rating 3 gives stars 1-3 full and 4-5 empty. A rating above the maximum fills all stars,
		// and one below 1 empties all. The five labels need getMaxRating of at least 5.
		for (int count=1; count<=Constants.getMaxRating(); count++)
			state[count] = count <= rating? iconFull : iconEmpty;

		// Update rating icons
		getLabelFirst().setIcon(state[1]);
		getLabelSecond().setIcon(state[2]);
		getLabelThird().setIcon(state[3]);
		getLabelFourth().setIcon(state[4]);
		getLabelFifth().setIcon(state[5]);
	}

	/**
	 * Reads the stored mouse event value and returns the rating level.
	 * 
	 * @return Rating Level
	 */
	public int fetchRating() {
		// Return the stored rating
		return Integer.parseInt(myValue);
	}


	// Mouse interaction handler
	private class Interact implements MouseListener {
		// Event Actions
		@Override
		public void mouseClicked(MouseEvent evt) {
			// The value is stored before editing stops so that it is already set when the editor
			// finishes.
			if (evt.getSource() instanceof JLabel) {
				JLabel source = (JLabel) evt.getSource();
				if (source.getName() != null) myValue = source.getName();
				if (Editor != null) Editor.stopCellEditing();
			}
		}
		@Override
		public void mousePressed(MouseEvent evt) {  }
		@Override
		public void mouseReleased(MouseEvent evt) {  }
		@Override
		public void mouseEntered(MouseEvent evt) {
			if (evt.getSource() instanceof JLabel) {
				JLabel source = (JLabel) evt.getSource();
				updateRating(Integer.parseInt(source.getName()));
			}
		}
		@Override
		public void mouseExited(MouseEvent evt) {  }
	}
}
