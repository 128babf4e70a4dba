package org.ixleria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;

public class HelpManager {

	// Document Viewer Properties
	SwingController viewerController;
	String filePath;

	// Viewer Window Components
	private JLockedButton buttonPrint       = null;
	private JLockedButton buttonSearch      = null;
	private JLockedToggleButton buttonPane  = null;
	private JLockedButton buttonFirst       = null;
	private JLockedButton buttonPrev        = null;
	private JLockedButton buttonNext        = null;
	private JLockedButton buttonLast        = null;
	private JLockedButton buttonZoomIn      = null;
	private JLockedButton buttonZoomOut     = null;
	private JLockedToggleButton togglePan   = null;
	private JLockedToggleButton toggleSelect= null;
	private JLockedToggleButton toggleWidth = null;

	// Viewer UI Components
	private JPanel viewerPanel = null;
	private JFrame viewerFrame = null;

	// Internal Components
	private String stateName;
	private Map<String,String> Lang;
	private String Title;

	// Flag for default state instance
	private boolean Base = false;

	
	// Default Constructor
	public HelpManager(){
		// Flag as Default
		Base = true;

		// Default Document and Language Map
		filePath = "/doc/Default.pdf";
		// Anonymous HashMap subclass filled in its initializer; these are the English defaults
		// used when no language map is supplied.
		Lang = new HashMap<String,String>() {{
				put("Help.Window.Title","Lyra - Help");
				put("Tooltip.Help.Print","Print Document");
				put("Tooltip.Help.Search","Search");
				put("Tooltip.Help.Pane","View/Hide Pane");
				put("Tooltip.Help.First","Goto First Page");
				put("Tooltip.Help.Prev","Back a Page");
				put("Tooltip.Help.Next","Forward a Page");
				put("Tooltip.Help.Last","Goto Last Page");
				put("Tooltip.Help.ZoomIn","Zoom In");
				put("Tooltip.Help.ZoomOut","Zoom Out");
				put("Tooltip.Help.Pan","Pan Mode");
				put("Tooltip.Help.Select","Selection Mode");
				put("Tooltip.Help.Width","Adjust Zoom to Page Width");
		}};
		// Title is read from the map once. Changing the map later does not retitle the frame.
		Title = Lang.get("Help.Window.Title");

		// Create the viewer controller
		viewerController = new SwingController();

		// Create the viewer frame
		getViewerFrame();
		}

	// Constructor with Language Map and Document Path
	public HelpManager(Map<String,String> lang, String path){
		// Set the Language Map
		filePath = path;
		Lang = lang;
		// lang must not be null. A missing title key leaves Title null, and a missing tooltip key
		// gives that button no tooltip.
		Title = Lang.get("Help.Window.Title");

		// Create the viewer controller
		viewerController = new SwingController();
	}

	// Constructor with Language Map, Title, and Document Path
	public HelpManager(Map<String,String> lang, String title, String path){
		// Set the Language Map
		Lang = lang;
		Title = title;
		filePath = path;
		// Only this constructor sets a name; with the other two, getName returns null until
		// setName is called.
		setName(title);

		// Create the viewer controller
		viewerController = new SwingController();
	}

	// Method to return the Base state
	public boolean isDefault(){
		// True only for an instance made with the no-argument constructor.
		return Base;
	}

	// Method to establish the help viewer panel
	public JPanel getViewerPanel() {
		// Basic Check
  		if (viewerPanel==null) {
	
			// Build the viewer component factory
			SwingViewBuilder factory = new SwingViewBuilder(viewerController);
	
			// Load the document; the default one ships inside the program, as a resource
			if (Base) viewerController.openDocument(getClass().getResource(filePath));
			else viewerController.openDocument(filePath);
			// Fit and view modes are applied right after the document opens and before the panel
			// is built.
			viewerController.setPageFitMode(DocumentViewController.PAGE_FIT_WINDOW_WIDTH, true);
			viewerController.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW, true);
	
			// Build the viewer
			viewerPanel = buildViewerPanel(factory);
  		}


		return viewerPanel;
	}


	// Method to establish the viewer frame
	public JFrame getViewerFrame() {
		// Basic Check
  		if (viewerFrame==null) {

			// Build the document viewer frame
			viewerFrame = new JFrame();
			// Building the frame goes through getViewerPanel, so the first frame request also
			// opens the document.
			viewerFrame.getContentPane().add(getViewerPanel());

			// Set the frame details
			viewerFrame.setTitle(Title);
			// The icon must be on the classpath: getResource returns null for a missing resource,
			// and an ImageIcon built from a null URL throws, so the frame is never assigned.
			viewerFrame.setIconImage(new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.LYRA)).getImage());
			// Sizes the frame to the preferred size of the toolbar and document pane, since no
			// explicit size is set.
			viewerFrame.pack();
			// Closing the window only hides it, so the same frame, panel and controller are shown
			// again on the next request.
			viewerFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}

		return viewerFrame;
	}


    // Factory method to utilize the component factory methods
    private JPanel buildViewerPanel(SwingViewBuilder factory){
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // add the toolbar and the document view
        panel.add(buildCompleteToolBar(), BorderLayout.NORTH);
        panel.add(factory.buildUtilityAndDocumentSplitPane(true), BorderLayout.CENTER);

        return panel;
    }


    // Utility method to generate the toolbar
    private JToolBar buildCompleteToolBar(){
        JToolBar toolbar = new JToolBar();

        // Each getter registers its button with viewerController as a side effect, so building
        // this toolbar is what wires the buttons to the viewer. The order of add calls is the
        // left-to-right order shown.
        toolbar.add(getButtonPrint());
        toolbar.add(getButtonSearch());
        toolbar.add(getButtonPane());
        toolbar.addSeparator();

        toolbar.add(getButtonFirst());
        toolbar.add(getButtonPrev());
        toolbar.add(getButtonNext());
        toolbar.add(getButtonLast());
        toolbar.addSeparator();

        toolbar.add(getButtonZoomIn());
        toolbar.add(getButtonZoomOut());
        toolbar.addSeparator();

        toolbar.add(getToggleWidth());
        toolbar.add(getTogglePan());
        toolbar.add(getToggleSelect());

        toolbar.requestFocus();
        toolbar.setRollover(true);

        return toolbar;
    }
    
    
    // Method to establish the Print button
    private JButton getButtonPrint() {
        if (buttonPrint == null) {
            buttonPrint = new JLockedButton();
            buttonPrint.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Printer"))));
            buttonPrint.setToolTipText(Lang.get("Tooltip.Help.Print"));
            // The lock is set after icon and tooltip but before the controller gets the button.
            // From then on, border, colour, opacity and size setters are dropped, whoever calls
            // them.
            buttonPrint.setLocked(true);
            viewerController.setPrintButton(buttonPrint);
        }
        return buttonPrint;
    }


    // Method to establish the Search button
    private JButton getButtonSearch() {
        if (buttonSearch == null) {
            buttonSearch = new JLockedButton();
            buttonSearch.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Search"))));
            buttonSearch.setToolTipText(Lang.get("Tooltip.Help.Search"));
            buttonSearch.setLocked(true);
            viewerController.setSearchButton(buttonSearch);
        }
        return buttonSearch;
    }


    // Method to establish the Pane button
    private JToggleButton getButtonPane() {
        if (buttonPane == null) {
            buttonPane = new JLockedToggleButton();
            buttonPane.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Pane"))));
            buttonPane.setToolTipText(Lang.get("Tooltip.Help.Pane"));
            buttonPane.setLocked(true);
            viewerController.setShowHideUtilityPaneButton(buttonPane);
        }
        return buttonPane;
    }


    // Method to establish the Goto First button
    private JButton getButtonFirst() {
        if (buttonFirst == null) {
            buttonFirst = new JLockedButton();
            buttonFirst.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-First"))));
            buttonFirst.setToolTipText(Lang.get("Tooltip.Help.First"));
            buttonFirst.setLocked(true);
            viewerController.setFirstPageButton(buttonFirst);
        }
        return buttonFirst;
    }


    // Method to establish the Back a Page button
    private JButton getButtonPrev() {
        if (buttonPrev == null) {
            buttonPrev = new JLockedButton();
            buttonPrev.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Previous"))));
            buttonPrev.setToolTipText(Lang.get("Tooltip.Help.Prev"));
            buttonPrev.setLocked(true);
            viewerController.setPreviousPageButton(buttonPrev);
        }
        return buttonPrev;
    }


    // Method to establish the Forward a Page button
    private JButton getButtonNext() {
        if (buttonNext == null) {
            buttonNext = new JLockedButton();
            buttonNext.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Next"))));
            buttonNext.setToolTipText(Lang.get("Tooltip.Help.Next"));
            buttonNext.setLocked(true);
            viewerController.setNextPageButton(buttonNext);
        }
        return buttonNext;
    }


    // Method to establish the Goto Last button
    private JButton getButtonLast() {
        if (buttonLast == null) {
            buttonLast = new JLockedButton();
            buttonLast.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Last"))));
            buttonLast.setToolTipText(Lang.get("Tooltip.Help.Last"));
            buttonLast.setLocked(true);
            viewerController.setLastPageButton(buttonLast);
        }
        return buttonLast;
    }


    // Method to establish the Adjust Zoom to Page Width Toggle button
    private JToggleButton getToggleWidth() {
        if (toggleWidth == null) {
            toggleWidth = new JLockedToggleButton();
            toggleWidth.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Width"))));
            toggleWidth.setToolTipText(Lang.get("Tooltip.Help.Width"));
            toggleWidth.setLocked(true);
            viewerController.setFitWidthButton(toggleWidth);
        }
        return toggleWidth;
    }


    // Method to establish the Zoom In button
    private JButton getButtonZoomIn() {
        if (buttonZoomIn == null) {
            buttonZoomIn = new JLockedButton();
            buttonZoomIn.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-ZoomIn"))));
            buttonZoomIn.setToolTipText(Lang.get("Tooltip.Help.ZoomIn"));
            buttonZoomIn.setLocked(true);
            viewerController.setZoomInButton(buttonZoomIn);
        }
        return buttonZoomIn;
    }


    // Method to establish the Zoom Out button
    private JButton getButtonZoomOut() {
        if (buttonZoomOut == null) {
            buttonZoomOut = new JLockedButton();
            buttonZoomOut.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-ZoomOut"))));
            buttonZoomOut.setToolTipText(Lang.get("Tooltip.Help.ZoomOut"));
            buttonZoomOut.setLocked(true);
            viewerController.setZoomOutButton(buttonZoomOut);
        }
        return buttonZoomOut;
    }


    // Method to establish the Pan toggle button
    private JToggleButton getTogglePan() {
        if (togglePan == null) {
            togglePan = new JLockedToggleButton();
            togglePan.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Pan"))));
            togglePan.setToolTipText(Lang.get("Tooltip.Help.Pan"));
            togglePan.setLocked(true);
            viewerController.setPanToolButton(togglePan);
        }
        return togglePan;
    }


    // Method to establish the Select toggle button
    private JToggleButton getToggleSelect() {
        if (toggleSelect == null) {
            toggleSelect = new JLockedToggleButton();
            toggleSelect.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Help-Select"))));
            toggleSelect.setToolTipText(Lang.get("Tooltip.Help.Select"));
            toggleSelect.setLocked(true);
            viewerController.setTextSelectToolButton(toggleSelect);
        }
        return toggleSelect;
    }


	// Method to close the viewer
	public void closeViewer(){
		// The frame is disposed with the controller. Neither viewerPanel nor viewerFrame is
		// cleared, so later getter calls return the components built around this controller.
		viewerController.closeDocument();
		viewerController.dispose();
		if (viewerFrame != null) viewerFrame.dispose();
	}


	// Return the name for this object
	public String getName(){
		return stateName;
	}

	// Set the name for this object
	public void setName(String name){
		stateName = name;
	}


    /**
     * Button class with the added ability to stifle any attempts to modify it's
     * properties. Override calls do nothing unless the button is in an unlocked
     * state.
     */
    private class JLockedButton extends JButton {

        private static final long serialVersionUID = 1L;
        /**
         * Starts unlocked, so any border or colour set while JButton is being constructed still
         * takes effect.
         */
        private boolean myLocked = false;

        public JLockedButton() {
            super();
        }

        /**
         * Set this button's locked/unlocked state.
         *
         * @param lock true to lock; false to unlock
         */
        public void setLocked(boolean lock) {
            myLocked = lock;
        }

        @Override
        public void setBorder(Border border) {
            if (!myLocked) super.setBorder(border);
        }

        @Override
        public void setForeground(Color fg) {
            if (!myLocked) super.setForeground(fg);
        }

        @Override
        public void setBackground(Color bg) {
            if (!myLocked) super.setBackground(bg);
        }


        @Override
        public void setOpaque(boolean isOpaque) {
            if (!myLocked) super.setOpaque(isOpaque);
        }

        @Override
        public void setPreferredSize(Dimension preferredSize) {
            if (!myLocked) super.setPreferredSize(preferredSize);
        }

        @Override
        public void setMaximumSize(Dimension maximumSize) {
            if (!myLocked) super.setMaximumSize(maximumSize);
        }

        @Override
        public void setMinimumSize(Dimension minimumSize) {
            if (!myLocked) super.setMinimumSize(minimumSize);
        }
    }    


    /**
     * Button class with the added ability to stifle any attempts to modify it's
     * properties. Override calls do nothing unless the button is in an unlocked
     * state.
     */
    private class JLockedToggleButton extends JToggleButton {

        private static final long serialVersionUID = 1L;
        /**
         * Starts unlocked, so any border or colour set while JToggleButton is being constructed
         * still takes effect.
         */
        private boolean myLocked = false;

        public JLockedToggleButton() {
            super();
        }

        /**
         * Set this button's locked/unlocked state.
         *
         * @param lock true to lock; false to unlock
         */
        public void setLocked(boolean lock) {
            myLocked = lock;
        }

        @Override
        public void setBorder(Border border) {
            if (!myLocked) super.setBorder(border);
        }

        @Override
        public void setForeground(Color fg) {
            if (!myLocked) super.setForeground(fg);
        }

        @Override
        public void setBackground(Color bg) {
            if (!myLocked) super.setBackground(bg);
        }


        @Override
        public void setOpaque(boolean isOpaque) {
            if (!myLocked) super.setOpaque(isOpaque);
        }

        @Override
        public void setPreferredSize(Dimension preferredSize) {
            if (!myLocked) super.setPreferredSize(preferredSize);
        }

        @Override
        public void setMaximumSize(Dimension maximumSize) {
            if (!myLocked) super.setMaximumSize(maximumSize);
        }

        @Override
        public void setMinimumSize(Dimension minimumSize) {
            if (!myLocked) super.setMinimumSize(minimumSize);
        }
    }    

}
