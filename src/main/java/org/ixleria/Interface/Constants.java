/*
 * Holds the shared layout sizes, tooltip timings and media defaults as private static ints behind
 * public static getters, plus two public maps from key names to image and help file names. Dialogs
 * such as the exit prompt pass the gap getters to Box struts, so panels built by different classes
 * get the same spacing. The class is final and holds only static state, all set once when the
 * class loads, so no call order is needed.
 */
package org.ixleria.Interface;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the constant variables used by the various UI classes of
 * this library application. This class also serves to ensure consistent layout
 * across different container objects. Extension is prevented.
 * 
 */
public final class Constants {

    /**
     * Layout sizes; the gap values among them go to Box struts in the exit dialog, where they act
     * as pixel widths and heights.
     */
    private final static int     LABEL_WIDTH     = 150;
    private final static int     LABEL_SPACE     =  15;
    private final static int     ROW_SPACE       =   3;
    private final static int     SECT_SPACE      =  10;
    /**
     * Returned by getPaddingHeight and getPaddingWidth, so a search on the getter name won't find
     * these field names.
     */
    private final static int     WIDGET_HEIGHT   =   4;
    private final static int     WIDGET_WIDTH    =   4;    
    private final static int     NORMAL_SPACE    =   10;
    private final static int     SMALL_SPACE     =    5;
    private final static int     INDENT_SPACE    =   15;
    private final static int     SCREEN_BUFFER   =   75;
    
    /**
     * Tooltip timing values; the initial and reshow delays are equal at 750 and the dismiss delay
     * is twice that.
     */
    private final static int     TIP_INITIAL     =  750;
    private final static int     TIP_RESHOW      =  750;
    private final static int     TIP_DISMISS     = 1500;
    /**
     * Media defaults, each exposed through one getter below, such as getMaxRating for RATING_MAX.
     */
    private final static int     ART_SIZE        =   64;
    private final static int     RATING_MAX      =    5;
    private final static int     DEF_VOLUME      =   85;
    private final static int     SEARCH_BUFFER   =    4;
    
    /**
     * Maps a key name to an image file name, built by double-brace initialization, which makes an
     * anonymous HashMap subclass; a get on an absent key gives null. The exit dialog asks for
     * icons by the keys Button-Accept and Button-Cancel listed here.
     */
    public final static Map<String, String> fileIcons = new HashMap<String, String>() { {
        put("Prompt-Question"      , "Prompt-Question.png");
        put("Prompt-Volume"        , "Prompt-Volume.png");
        put("Prompt-Crossfade"     , "Prompt-Crossfade.png");
        put("Prompt-Notice"        , "Prompt-Notice.png");
        put("Prompt-Pass"          , "Prompt-Pass.png");
        put("Prompt-Fail"          , "Prompt-Fail.png");
        put("Button-Accept"        , "Button-Accept.png");
        put("Button-Cancel"        , "Button-Cancel.png");
        // The key and file names differ here, so the key must be looked up rather than inferred
        // from the file name.
        put("Button-Test"          , "Button-Gear.png");
        put("Button-Help"          , "Button-Help.png");
        put("Button-Addition"      , "Control-Plus.png");
        put("Button-Remove"        , "Control-Minus.png");
        put("Control-Shuffle"      , "Control-Shuffle.png");
        put("Control-Remove"       , "Control-Remove.png");
        // Control-Delete and Control-Remove share one image file, so changing that file changes
        // both controls.
        put("Control-Delete"       , "Control-Remove.png");
        put("Control-Clear"        , "Control-Clear.png");
        put("Control-Save"         , "Control-Save.png");
        put("Help-Printer"         , "Acrobat-Printer.png");
        put("Help-Search"          , "Acrobat-Search.png");
        put("Help-Pane"            , "Acrobat-Pane.png");
        put("Help-First"           , "Acrobat-First.png");
        put("Help-Previous"        , "Acrobat-Prev.png");
        put("Help-Next"            , "Acrobat-Next.png");
        put("Help-Last"            , "Acrobat-Last.png");
        put("Help-Width"           , "Acrobat-Width.png");
        put("Help-ZoomIn"          , "Acrobat-Zoom-In.png");
        put("Help-ZoomOut"         , "Acrobat-Zoom-Out.png");
        put("Help-Pan"             , "Acrobat-Pan.png");
        put("Help-Select"          , "Acrobat-Select.png");
        put("Playback-Previous"    , "Player-Previous.png");
        put("Playback-Next"        , "Player-Next.png");
        put("Playback-Stop"        , "Player-Stop.png");
        put("Playback-Play"        , "Player-Play.png");
        put("Playback-Pause"       , "Player-Pause.png");
        put("Playback-Fullscreen"  , "Player-Fullscreen.png");
        // Compact uses the same image as Fullscreen.
        put("Playback-Compact"     , "Player-Fullscreen.png");
        put("Options-Volume"       , "Options-Volume.png");
        put("Options-Crossfade"    , "Options-Crossfade.png");
        put("Options-Random-False" , "Options-Random-False.png");
        put("Options-Random-True"  , "Options-Random-True.png");
        put("Options-Repeat-True"  , "Options-Repeat-True.png");
        put("Options-Repeat-False" , "Options-Repeat-False.png");
        put("Options-Single-False" , "Options-Single-False.png");
        put("Options-Single-True"  , "Options-Single-True.png");
        put("Options-Mute"         , "Options-Mute.png");
        put("LastDotFm-Small"      , "LastDotFm-Small.png");
        put("LastDotFm-Large"      , "LastDotFm.png");
        put("Lyra-Sync"            , "Lyra-Sync.png");
        // Rating-None points to Rating-No.png, not to a file named after the key.
        put("Rating-None"          , "Rating-No.png");
        put("Rating-Full"          , "Rating-Full.png");
        put("Rating-Empty"         , "Rating-Empty.png");
        
    } };  
    
    /**
     * Maps a help topic key to the name of its PDF document.
     */
    public final static Map<String, String> fileHelp = new HashMap<String, String>() { {
        put("Help-Display", "Help.pdf");
        put("Help-Frequently", "Frequently.pdf");
        put("Help-About", "About.pdf");
    } };       

    /**
     * Each getter returns one private constant unchanged, so a new spacing needs both a field and
     * a getter.
     */
    public static final int getLabelWidth() {
        return LABEL_WIDTH;
    }

    public static final int getLabelSpacer() {
        return LABEL_SPACE;
    }
    
    public static final int getRowGap() {
        return ROW_SPACE;
    }
    
    /**
     * In the exit dialog's button row the struts run indent 15, Accept, section 10, Cancel, indent
     * 15, giving 40 fixed pixels besides the buttons and glue.
     */
    public static final int getSectionGap() {
        return SECT_SPACE;
    }   
    
    public static final int getPaddingHeight() {
        return WIDGET_HEIGHT;
    }

    public static final int getPaddingWidth() {
        return WIDGET_WIDTH;
    }
    
    /**
     * Used both as a vertical strut under the notice text and as horizontal struts around the
     * check box.
     */
    public static final int getSmallGap() {
        return SMALL_SPACE;
    }
    
    public static final int getNormalGap() {
        return NORMAL_SPACE;
    }
    
    public static final int getIndentGap() {
        return INDENT_SPACE;
    }
    
    public static final int getScreenBuffer() {
        return SCREEN_BUFFER;
    }

    public static final int getTipInitialDelay() {
        return TIP_INITIAL;
    }
  
    public static final int getTipReshowDelay() {
        return TIP_RESHOW;
    }
    
    public static final int getTipDismissDelay() {
        return TIP_DISMISS;
    }

    /**
     * Unlike the getters above, these four are not declared final.
     */
    public static int getArtSize() {
        return ART_SIZE;
    }  
    
    public static int getMaxRating() {
        return RATING_MAX;
    }
    
    public static int getDefaultVolume() {
        return DEF_VOLUME;
    }

    public static int getSearchBuffer() {
        return SEARCH_BUFFER;
    }  
    
}
