package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.ixleria.Database.Comptroller;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.ResizeIcon;

/**
 * This class presents a minimal dialog offering the user the option of canceling the exit of the application or turning off the prompting for
 * exiting the application.
 * 
 */
public class CloseApplicationDialog extends JDialog implements Runnable {
    private static final long serialVersionUID = 1L;
    private JPanel              jContentPane   = null;
    private JPanel              panelAction    = null;
    private JPanel              panelMain      = null;
    private JPanel              panelPrompt    = null;
    private JPanel              panelStatus    = null;
    private JCheckBox           checkPrompt    = null;
    private JLabel              labelPrompt    = null;
    private JLabel              iconResize     = null;
    private JButton             buttonAccept   = null;
    private JButton             buttonCancel   = null;
    private JTextArea           areaNotice     = null;
    private Map<String,String>  Lang;
    private Thread              Waitor;
    private Comptroller         Manager;
    private Ledger              Logger;
    /**
     * Cleared once by whichever user action ends the prompt; run loops while it is true.
     */
    private boolean             Process        = true;          //indicates active prompt for user decision.
    /**
     * Static, so the verdict is shared by every instance and read by getVerdict after the dialog
     * is disposed. Each path that ends the wait assigns it before clearing Process.
     */
    private static boolean      Return         = true;          //defaults to closing application. User can cancel and keep
                                                                //application open.
    private Interact            Action;
    
    
    /**
     * This class implements the listener methods needed to monitor and act on user interactions with the window and components.
     */
    @SuppressWarnings("serial")
    private class Interact implements ActionListener, WindowListener {
        JDialog myFrame;
        private final static String CLASS   = "org.ixleria.Interface.CloseApplicationDialog.Interact";

        /**
         * This constructor completes the instantiation and initialization of the class field for this inner class. 
         * @param source - JDialog object to receive the action listeners.
         */
        public Interact(JDialog source) {
            myFrame = source;
        }

        /**
         * This method handles processing of action commands from buttons on this dialog.
         */
        public void actionPerformed(ActionEvent evt) {
            JButton trigger;

            final String METHOD  = "actionListner";

            if (evt.getSource() instanceof JButton) {
                trigger = (JButton) evt.getSource();
                // Buttons are matched by component name, so these strings must equal the names set
                // in getButtonAccept and getButtonCancel.
                if (trigger.getName().equals("ACCEPT")) {
                    
                   // The box starts selected. Accepting with it cleared stores the opt-out through
                   // Manager; Cancel never changes the setting.
                   if (!getCheckPrompt().isSelected()) {
                       Logger.Info(CLASS, METHOD, Lang.get("Close.Log.Prompt"));
                       Manager.updatePrompt();
                    }
                    Logger.Info(CLASS, METHOD, Lang.get("Close.Log.Accept"));
                    // Both flags are set before Waitor is interrupted, so the woken loop sees
                    // Process as false and ends.
                    Return  = true;
                    Process = false;
                } else if (trigger.getName().equals("CANCEL")) {
                    Logger.Info(CLASS, METHOD, Lang.get("Close.Log.Cancel"));
                    Return  = false;
                    Process = false;
                }
                
              // A button with any other name leaves Process true, and the dialog stays open.
              if (!Process) {
                Waitor.interrupt();
                myFrame.setVisible(false);
                myFrame.dispose();
              }
            }
        }

        public void windowActivated(WindowEvent evt) {
            //Only required method from interface
        }

        
        public void windowClosed(WindowEvent evt) {
            //Only required method from interface
        }

        
        public void windowClosing(WindowEvent evt) {
            final String METHOD   
                        = "actionListner";
            
            // The title bar close counts as a cancel, but only while undecided, so a verdict from
            // a button is kept. Disposing the dialog releases the modal setVisible.
            if(Process) {
              //This is for the close window X.
              Logger.Info(CLASS, METHOD, Lang.get("Close.Log.Cancel"));
              Return  = false;
              Process = false;
              Waitor.interrupt();
              myFrame.dispose();
            }
        }

        
        public void windowDeactivated(WindowEvent evt) {
            //Only required method from interface            
        }

        public void windowDeiconified(WindowEvent evt) {
            //Only required method from interface            
        }

        public void windowIconified(WindowEvent evt) {
            //Only required method from interface            
        }

        public void windowOpened(WindowEvent evt) {
            //Only required method from interface            
        }

    }

    /**
     * This constructor supplies default text so the dialog can be used without a language map.
     * @param owner
     */
    private  CloseApplicationDialog(Window owner) {
        super(owner);
        // Supplies only the display text read during layout; Logger, Manager and Action stay unset
        // in this constructor.
        Lang = new HashMap<String, String>() {{
            put("Close.Window.Title"
                    , "Exit Lyra?");
            put("Close.Message.Notice"
                    , "Nice message here...");
            put("Close.Message.Prompt"
                    ,"Prompt next time?");
            put("Button.Cancel"
                    , "Cancel");
            put("Button.Accept"
                    , "Accept");
        }};
        initDialog(owner);
        return;
    }

    /**
     * This constructor completes the instantiation and initialization of the class.
     * 
     * @param logger - instance of the shared logging utility.
     * @param manager - instance used to update the exit prompt setting.
     * @param lang - map of display text.
     * @param owner - containing Window object for the dialog.
     */
    private  CloseApplicationDialog(Ledger logger, Comptroller manager, Map<String, String> lang, Window owner) {
        super(owner);
        Logger     = logger;
        Manager    = manager;
        Lang       = lang;
        // Must exist before initDialog, which attaches it to the buttons and to the window.
        Action     = new Interact(this);
        
        initDialog(owner);
        return;
    }
    
    /**
     * This method returns the user's choice, true to terminate, or false to cancel termination.
     * @param logger - instance of the shared logging utility.
     * @param manager - instance used to update the exit prompt setting.
     * @param lang - map of display text.
     * @param parent - containing Window object for the dialog.
     * @return boolean value indicating choice where false means cancel terminate application.
     */
    public static boolean getVerdict(Ledger logger, Comptroller manager, Map<String, String> lang, Window parent) {
        final CloseApplicationDialog cd = new CloseApplicationDialog(logger, manager, lang, parent);
        
        // The helper thread must be running before the modal setVisible call. That call blocks
        // this caller until the dialog is hidden, and join then waits for run to see Process as
        // false.
        cd.Waitor = new Thread(cd);
        cd.Waitor.start();
        cd.setVisible(true);       
        try {
            // An interrupt of the calling thread is swallowed, and the current Return value is
            // returned.
            cd.Waitor.join();
        } catch (InterruptedException e) {
        }
        
        return Return;
    }
    
    /**
     * Keeps the helper thread alive until a decision. Each sleep lasts 300 * 1000 ms, which is 300
     * seconds, and an interrupt from a listener cuts it short so the flag is checked again at
     * once.
     */
    public void run() {
        while (Process) {
            try {
                Thread.sleep(300 * 1000);
            } catch (InterruptedException e) {
                //Woken when the user decides; the loop condition is rechecked
            }            
        }
    }

    /**
     * This method initializes the dialog and its contained components. 
     */
    private void initDialog(Window owner) {
        setTitle(Lang.get("Close.Window.Title"));
        // getResource returns null when the image is absent from the classpath, and building the
        // icon from null then throws.
        setIconImage(new ImageIcon(getClass().getResource(Lyra.IMG_SOURCE + Lyra.LYRA)).getImage());
        // Modality is set before the dialog is shown, so setVisible(true) in getVerdict blocks
        // until the dialog is hidden.
        setModal(true);
        setContentPane(getJContentPane());
        // Enter triggers Accept, which matches the default verdict of closing.
        getRootPane().setDefaultButton(getButtonAccept());
        // Packing first fixes the final size, so centring on the owner uses that size.
        pack();
        setLocationRelativeTo(owner);
        addWindowListener(Action);
    }

    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getPanelMain(), BorderLayout.CENTER);
            jContentPane.add(getPanelStatus(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes panelMain	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getPanelMain() {
        if (panelMain == null) {
            panelMain = new JPanel();
            // The getter returns the panel assigned just above, because BoxLayout must be given
            // the same container it lays out.
            panelMain.setLayout(new BoxLayout(getPanelMain(), BoxLayout.Y_AXIS));
            panelMain.add(getAreaNotice(), null);
            panelMain.add(Box.createVerticalStrut(Constants.getSmallGap()));
            panelMain.add(getPanelPrompt(), null);
            panelMain.add(Box.createVerticalStrut(Constants.getSectionGap()));
            panelMain.add(getPanelAction(), null);
        }
        return panelMain;
    }

    /**
     * This method initializes panelPrompt	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getPanelPrompt() {
        if (panelPrompt == null) {
            panelPrompt = new JPanel();
            // Same self-reference as in getPanelMain.
            panelPrompt.setLayout(new BoxLayout(getPanelPrompt(), BoxLayout.X_AXIS));
            panelPrompt.add(Box.createHorizontalStrut(Constants.getSmallGap()));
            panelPrompt.add(getCheckPrompt(), null);
            panelPrompt.add(Box.createHorizontalStrut(Constants.getSmallGap()));
            panelPrompt.add(getLabelPrompt(), null);
            panelPrompt.add(Box.createHorizontalGlue());
        }
        return panelPrompt;
    }

    /**
     * This method initializes panelAction	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getPanelAction() {
        if (panelAction == null) {
            panelAction = new JPanel();
            // Same self-reference as in getPanelMain.
            panelAction.setLayout(new BoxLayout(getPanelAction(), BoxLayout.X_AXIS));
            panelAction.add(Box.createHorizontalGlue());
            panelAction.add(Box.createHorizontalStrut(Constants.getIndentGap()));
            panelAction.add(getButtonAccept(), null);
            panelAction.add(Box.createHorizontalStrut(Constants.getSectionGap()));
            panelAction.add(getButtonCancel(), null);
            panelAction.add(Box.createHorizontalStrut(Constants.getIndentGap()));
            panelAction.add(Box.createHorizontalGlue());
        }
        return panelAction;
    }

    /**
     * This method initializes checkPrompt	
     * 	
     * @return javax.swing.JCheckBox	
     */
    private JCheckBox getCheckPrompt() {
        if (checkPrompt == null) {
            checkPrompt = new JCheckBox();
            // Selected means keep prompting; only accepting with it cleared changes the stored
            // setting.
            checkPrompt.setSelected(true);
        }
        return checkPrompt;
    }

    /**
     * This method initializes labelPrompt	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getLabelPrompt() {
        if (labelPrompt == null) {
            labelPrompt = new JLabel();
            labelPrompt.setText(Lang.get("Close.Message.Prompt"));

        }
        return labelPrompt;
    }

    /**
     * This method initializes buttonAccept	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getButtonAccept() {
        if (buttonAccept == null) {
            buttonAccept = new JButton();
            buttonAccept.setText(Lang.get("Button.Accept"));
            buttonAccept.setIcon(new ImageIcon(getClass().getResource(Lyra
                    .getIconByMap("Button-Accept"))));
            buttonAccept.setName("ACCEPT");
            buttonAccept.addActionListener(Action);
        }
        return buttonAccept;
    }

    /**
     * This method initializes buttonCancel	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getButtonCancel() {
        if (buttonCancel == null) {
            buttonCancel = new JButton();
            buttonCancel.setText(Lang.get("Button.Cancel"));
            buttonCancel.setIcon(new ImageIcon(getClass().getResource(Lyra
                    .getIconByMap("Button-Cancel"))));
            buttonCancel.setName("CANCEL");
            buttonCancel.addActionListener(Action);
        }
        return buttonCancel;
    }

    /**
     * This method initializes areaNotice	
     * 	
     * @return javax.swing.JTextArea	
     */
    private JTextArea getAreaNotice() {
        if (areaNotice == null) {
            areaNotice = new JTextArea();
            areaNotice.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            areaNotice.setMargin(new Insets(2, 2, 2, 2));
            // The transparent colour and non-opaque flag let the parent show through. With the
            // borrowed label font, the notice reads like a label.
            areaNotice.setBackground(new Color(0, 0, 0, 0));
            areaNotice.setOpaque(false);
            areaNotice.setEditable(false);
            areaNotice.setLineWrap(true);
            areaNotice.setWrapStyleWord(true);
            areaNotice.setText(Lang.get("Close.Message.Notice"));
            areaNotice.setFont(new JLabel().getFont());
            // getLineCount counts newline-separated lines before wrapping. For example, a notice
            // holding two '\n' characters gets 3 rows, and wrapped lines add none.
            areaNotice.setRows(areaNotice.getLineCount());
            areaNotice.setName("NOTICE");
        }
        return areaNotice;
    }

    /**
     * This method initializes panelStatus	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getPanelStatus() {
        if (panelStatus == null) {
            panelStatus = new JPanel();
            // Same self-reference as in getPanelMain.
            panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
            panelStatus.add(Box.createHorizontalGlue());
            panelStatus.add(getIconResize(), null);
        }
        return panelStatus;
    }

    /**
     * This method initializes iconResize	
     * 	
     * @return javax.swing.JLabel	
     */
    private JLabel getIconResize() {
        if (iconResize == null) {
            iconResize = new JLabel(new ResizeIcon());
            iconResize.setOpaque(false);
            // One listener takes both press and drag events on the resize label and is constructed
            // with this dialog.
            WindowSizeListener sizer = new WindowSizeListener(this);
            iconResize.addMouseListener(sizer);
            iconResize.addMouseMotionListener(sizer);
        }
        return iconResize;
    }
}
