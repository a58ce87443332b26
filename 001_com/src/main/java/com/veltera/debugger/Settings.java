/*
 * Loads the debugger's preferences from a properties file once, when the class is initialised, and
 * keeps them in static fields that the rest of the program reads and writes through static getters
 * and setters. The static block picks the file, reads it into props, fills the command alias and
 * shortcut tables, picks the look-and-feel, reads every scalar option with a default, and finally
 * calls loadFontAndColors. That call builds a tree of FontAndColors entries for the light or dark
 * theme and indexes them by name in htSettings. Fonts and colours then resolve through parent
 * entries or the current UIManager. saveSettings copies all fields and entries back into props and
 * rewrites the file with its lines sorted.
 */
package com.veltera.debugger;

import com.veltera.rts.Config;
import com.veltera.rts.RtsUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.UIManager;

/**
 * Methods for setting and getting the application settings.
 */
public abstract class Settings {
  
  /**
   * Five look-and-feel choices. getLaf gives the class name to install and toString gives the
   * label to show. FLAT_DARK has no case of its own in either switch, so it takes the default
   * branch of both. The choice is persisted by name(), not by label.
   */
  public enum LAF {
    FLAT_LIGHT, FLAT_DARK, SYSTEM, METAL, NIMBUS;
    
    /**
     * SYSTEM asks UIManager at call time, so its result depends on the platform the debugger runs
     * on. FLAT_DARK reaches the default branch, and that is the class the static block probes with
     * Class.forName to set flatLafAvailable.
     */
    public String getLaf() {
      switch (this) {
      case FLAT_LIGHT:
        return "com.formdev.flatlaf.FlatLightLaf";
      case SYSTEM:
        return UIManager.getSystemLookAndFeelClassName();
      case METAL:
        return "javax.swing.plaf.metal.MetalLookAndFeel";
      case NIMBUS:
        return "javax.swing.plaf.nimbus.NimbusLookAndFeel";
      default:
        return "com.veltera.debugger.laf.CymevelDark";
      }
    }
    
    /**
     * These labels are for display only. saveSettings writes name() and the static block reads the
     * value back with valueOf, so changing a label here does not break files that were already
     * saved.
     */
    public String toString() {
      switch (this) {
      case FLAT_LIGHT:
        return "Light";
      case SYSTEM:
        return "System";
      case METAL:
        return "Metal";
      case NIMBUS:
        return "Nimbus";
      default:
        return "Dark";
      }
    }
  }
  
  /**
   * Kinds of control whose colours can be taken from the installed look-and-feel. A FontAndColors
   * entry uses its type only while inheritFromLaf is set and the caller does not pass ignoreLaf.
   */
  public enum ControlType {
    LIST, 
    LIST_SELECTED, 
    PANEL, 
    TEXT_AREA, 
    TEXT_AREA_SELECTED, 
    TOOLTIP;
    
    /**
     * Reads UIManager on every call, so the result always follows whichever look-and-feel is
     * installed at that moment. Each case has its own fallback for when the key is missing. For
     * example, LIST with no "List.background" entry yields white, and TOOLTIP with no
     * "ToolTip.background" entry yields the RGB colour 255, 255, 153.
     */
    public Color getBackground() {
      Color color;
      
      switch (this) {
      case LIST:
        color = UIManager.getColor("List.background");
        if (color == null) {
          color = Color.white;
        }
        break;
        
      case LIST_SELECTED:
        color = UIManager.getColor("List.selectionBackground");
        if (color == null) {
          color = new Color (204, 204, 255);
        }
        break;
        
      case PANEL:
        color = UIManager.getColor("Panel.background");
        if (color == null) {
          color = new Color (240, 240, 240);
        }
        break;
        
      case TEXT_AREA:
        color = UIManager.getColor("TextArea.background");
        if (color == null) {
          color = Color.white;
        }
        break;
        
      case TEXT_AREA_SELECTED:
        color = UIManager.getColor("TextArea.selectionBackground");
        if (color == null) {
          color = new Color(204, 204, 255);
        }
        break;
        
      case TOOLTIP:
        color = UIManager.getColor("ToolTip.background");
        if (color == null) {
          color = new Color (255, 255, 153);
        }
        break;
        
      default:
        color = Color.white;
        break;
      }
      
      return color;
    }
    
    /**
     * Unlike getBackground, there is no per-type fallback. Every case, including a missing
     * UIManager key, ends at the shared null check and yields black.
     */
    public Color getForeground() {
      Color color;
      
      switch (this) {
      case LIST:
        color = UIManager.getColor("List.foreground");
        break;
        
      case LIST_SELECTED:
        color = UIManager.getColor("List.selectionForeground");
        break;
        
      case PANEL:
        color = UIManager.getColor("Panel.foreground");
        break;
        
      case TEXT_AREA:
        color = UIManager.getColor("TextArea.foreground");
        break;
        
      case TEXT_AREA_SELECTED:
        color = UIManager.getColor("TextArea.selectionForeground");
        break;
        
      case TOOLTIP:
        color = UIManager.getColor("ToolTip.foreground");
        break;
        
      default:
        color = null;
        break;
      }
      
      if (color == null) {
        color = Color.black;
      }
      
      return color;
    }
  }
  
  /**
   * One named font-and-colour entry in a tree. A null font, background or foreground means the
   * value comes from superType. When inheritFromLaf is set and type is not null, the colours come
   * from UIManager instead. The name is both the display text and the key under which setSettings
   * indexes the entry.
   */
  public static class FontAndColors {
    /**
     * The parent entry. The getters recurse into it whenever the entry's own attribute is null.
     * The root entries built by the theme loaders always receive a non-null font and colours, so
     * the recursion stops at them.
     */
    private FontAndColors superType;
    private String name;
    private Font font;
    private Color background;
    private Color foreground;
    /**
     * Set only on the "Copy source" entry, where it holds the "Level n" entries built from the
     * copy source pattern. These children are never placed in the settings array, so they cannot
     * be looked up by name.
     */
    private FontAndColors[] children;
    /**
     * Final, and null for every entry built with the five-argument constructor. A null type turns
     * off the UIManager branch of the colour getters, whatever inheritFromLaf says.
     */
    private final ControlType type;
    /**
     * When true and type is set, the colour getters return the look-and-feel colour. The stored
     * colours are kept and come back once the flag is cleared or ignoreLaf is passed.
     */
    private boolean inheritFromLaf;
    /**
     * Only stored and returned by this class, which never reads it itself. Callers set and clear
     * it.
     */
    private boolean modified;
    
    /**
     * Delegates with inheritFromLaf false and type null. Entries built this way therefore always
     * show their own colours or their parent's.
     */
    public FontAndColors(FontAndColors superType, String name, Font font, Color bg, Color fg) {
      this(superType, name, font, bg, fg, false, null);
    }
    
    /**
     * Takes references as given. A null font or colour here makes that attribute inherit from
     * superType for the life of the entry, because the setters below refuse to fill a null
     * attribute.
     */
    public FontAndColors(FontAndColors superType, String name, Font font, Color bg, Color fg, boolean inheritFromLaf, ControlType type) {
      this.superType = superType;
      this.name = name;
      this.font = font;
      this.background = bg;
      this.foreground = fg;
      this.inheritFromLaf = inheritFromLaf;
      this.type = type;
    }
    
    public ControlType getType() {
      return type;
    }
    
    /**
     * The copy has the same name, font, colours, flag and type, but superType is null and there
     * are no children; modified starts false. If the source inherited an attribute (it was null),
     * the copy has nowhere to resolve it from until setSuper is called.
     */
    public FontAndColors Clone() {
      FontAndColors fac = new FontAndColors(null, name, font, background, foreground, inheritFromLaf, type);
      
      return fac;
    }
    
    /**
     * Makes the entry print as its lookup name, the same string getName returns.
     */
    public String toString() {
      return name;
    }
    
    public String getName() {
      return name;
    }
    
    public void setName(String name) {
      this.name = name;
    }
    
    public boolean isModified () {
      return modified;
    }
    
    public void setModified (boolean modified) {
      this.modified = modified;
    }
    
    /**
     * Replaces the font only when the entry already owns one. On an inheriting entry (font null)
     * the call is ignored, so this setter cannot detach a child from its parent. Passing null to
     * an owning entry makes it inherit from then on.
     */
    public void setFont(Font font) {
      if (!isFontInherited()) {
        this.font = font;
      }
    }
    
    public FontAndColors getSuper() {
      return superType;
    }
    
    public void setSuper(FontAndColors superType) {
      this.superType = superType;
    }
    
    public FontAndColors[] getChildren() {
      return children;
    }
    
    public void setChildren(FontAndColors[] children) {
      this.children = children;
    }
    
    /**
     * Returns the entry's own font or walks up the superType chain. For example, "Comments" is
     * built with a null font under "Source code", so it returns the Source code font, and resizing
     * Source code resizes the comments too.
     */
    public Font getFont() {
      if (font != null) {
        return font;
      } 
      
      return superType.getFont();
    }
    
    /**
     * Same rule as setFont: only an entry that already owns a background can be given a new one;
     * on an inheriting entry the call does nothing.
     */
    public void setBackground(Color background) {
      if (!isBackgroundInherited()) {
        this.background = background;
      }
    }
    
    public Color getBackground() {
      return getBackground(false);
    }
    
    /**
     * Checks in a fixed order: the look-and-feel colour (unless ignoreLaf), then the entry's own
     * colour, then the parent with the same flag. For example, "Source code (selected)" in the
     * light theme owns the RGB colour 232, 242, 254 and its flag defaults to false, so it returns
     * that colour. "Source code", whose flag defaults to true, returns UIManager
     * "TextArea.background" unless ignoreLaf is passed.
     */
    public Color getBackground(boolean ignoreLaf) {
      if (!ignoreLaf && inheritFromLaf && type != null) {
        return type.getBackground();
      }
      
      if (background != null) {
        return background;
      } 
      
      return superType.getBackground(ignoreLaf);
    }
    
    public void setForeground(Color foreground) {
      if (!isForegroundInherited()) {
        this.foreground = foreground;
      }
    }
    
    public Color getForeground() {
      return getForeground(false);
    }
    
    /**
     * Mirrors getBackground. For example, "Source code (selected)" has a null foreground, so it
     * returns the parent's getForeground(false). With Source code inheriting from the
     * look-and-feel, that is "TextArea.foreground", or black if that key is missing. With
     * ignoreLaf true it is Source code's stored foreground, which is black by default in the light
     * theme.
     */
    public Color getForeground(boolean ignoreLaf) {
      if (!ignoreLaf && inheritFromLaf && type != null) {
        return type.getForeground();
      }
      
      if (foreground != null) {
        return foreground;
      } 
      
      return superType.getForeground(ignoreLaf);
    }
    
    /**
     * Changes only the flag. The stored colours are not touched, so switching the flag off makes
     * them visible again.
     */
    public void setInheritFromLaf(boolean inheritFromLaf) {
      this.inheritFromLaf = inheritFromLaf;
    }
    
    public boolean isInheritFromLaf() {
      return inheritFromLaf;
    }
    
    /**
     * A null own font means inherited. setFont uses this to refuse assignment.
     */
    public boolean isFontInherited() {
      return font == null;
    }
    
    /**
     * A null own background means inherited. setBackground relies on this check.
     */
    public boolean isBackgroundInherited() {
      return background == null;
    }
    
    /**
     * A null own foreground means inherited. setForeground relies on this check.
     */
    public boolean isForegroundInherited() {
      return foreground == null;
    }
  }
  
  // Style names for styles available for fonts.
  public static final String[] styles = { "Plain", "Italic", "Bold", "Bold Italic"};
  
  // List of fonts available on this machine.
  public static final String[] fonts =
    (GraphicsEnvironment.getLocalGraphicsEnvironment()).getAvailableFontFamilyNames();
  
  // Minimum and maximum allowed font sizes.
  public static final int MINIMUM_FONT_SIZE = 9;
  public static final int MAXIMUM_FONT_SIZE = 20;
  
  // Name and location of the debugger properties file.
  public static String IS_DEBUGGER_PROPERTIES;
  
  // Name prefix of the copy source level settings.
  public static final String COPY_SOURCE_COLOR_PATTERN_PREFIX = "Level ";
  
  // Predefined source area settings.
  public static final String BREAKPOINT_COLUMN = "Breakpoint column";
  /**
   * Each of these strings is the name given to one FontAndColors entry and its key in htSettings,
   * so the static getFont, getBackground and similar lookups take them. The property-file keys for
   * these entries come from the separate *_PROP constants, so renaming a string here changes
   * lookups but not what is stored.
   */
  public static final String BREAKPOINT_LINE = "Breakpoint line";
  public static final String BREAKPOINT_LIST = "Breakpoint list";
  public static final String BREAKPOINT_LIST_SELECTED = "Breakpoint list (selected)";
  public static final String COMMENTS = "Comments";
  public static final String COPY_SOURCE = "Copy source";
  public static final String CURRENT_LINE = "Current line";
  public static final String DISPLAY_TREE = "Display tree area";
  public static final String DISPLAY_TREE_SELECTED = "Display tree area (selected)";
  public static final String DISPLAY_VARIABLE_TOOLTIP = "Variable hint";
  public static final String FIGURATIVE_CONSTS = "Figurative constants";
  public static final String HIGHLIGHTED_BY_SEARCH = "Highlighted by search";
  public static final String KEYWORDS = "Keywords";
  public static final String LEV_NUMS = "Level numbers";
  public static final String LINE_COMMAND = "Line command";
  public static final String LINE_COMMAND_SELECTED = "Line command (selected)";
  public static final String LINE_NUMBER_COLUMN = "Line number column";
  public static final String MONITOR_LIST = "Monitor list";
  public static final String MONITOR_LIST_SELECTED = "Monitor list (selected)";
  public static final String CMD_HISTORY = "Command history";
  public static final String CMD_HISTORY_SELECTED = "Command history (selected)";
  public static final String CONSOLE = "Console";
  public static final String CONSOLE_SELECTED = "Console (selected)";
  public static final String CONSOLE_STDERR = "Console StdErr";
  public static final String NUMBERS = "Numeric literals";
  public static final String OUTPUT_AREA = "Output area";
  public static final String OUTPUT_AREA_SELECTED = "Output area (selected)";
  public static final String OUTPUT_AREA_STDERR = "Output area StdErr";
  public static final String PERFORM_STACK = "Perform stack";
  public static final String PERFORM_STACK_SELECTED = "Perform stack (selected)";
  public static final String SOURCE_CODE = "Source code";
  public static final String SOURCE_CODE_SELECTED = "Source code (selected)";
  public static final String STATEMENTS = "Statements";
  public static final String STRINGS = "String literals";
  public static final String THREAD_LIST = "Thread list";
  
  /**
   * The same prefix that the static block spells out literally for every alias key it fills into
   * commandAliasis.
   */
  public static final String COMMAND_ALIAS_PREFIX = "debugger.commands.alias.";
  
  // Predefined shortcuts.
  private static final String SHORTCUT_PREFIX = "graphdebugger.shortcut.";
  /**
   * Keys into the shortcuts table. Their values are texts of the form "modifiers keyCode" or
   * "keyCode", which getShortcutParams splits into two ints.
   */
  public static final String BACK_SHORTCUT =                                                     SHORTCUT_PREFIX + "gotoback";
  public static final String CLEAR_OUTPUT_SHORTCUT =                                 SHORTCUT_PREFIX +  "clearout";
  public static final String CONTINUE_SHORTCUT =                                           SHORTCUT_PREFIX + "continue";
  public static final String CURRENT_LINE_SHORTCUT =                                  SHORTCUT_PREFIX +  "curr_line";
  public static final String DECREMENT_FONT_SHORTCUT =                                  SHORTCUT_PREFIX +  "decfont";
  public static final String DISPLAY_SEL_LINE_VARS_SHORTCUT =                SHORTCUT_PREFIX +  "displayonselline";
  public static final String DISPLAY_SHORTCUT =                                         SHORTCUT_PREFIX +  "display";
  public static final String EXIT_SHORTCUT =                                               SHORTCUT_PREFIX + "exit" ;
  public static final String FIND_BACKWARD_SHORTCUT  =                                  SHORTCUT_PREFIX +  "fb";
  public static final String FIND_FORWARD_SHORTCUT   =                                  SHORTCUT_PREFIX +  "ff";
  public static final String FIND_FROM_TOP_SHORTCUT  =                                  SHORTCUT_PREFIX +  "ft";
  public static final String FIND_SHORTCUT =                                                  SHORTCUT_PREFIX +  "find";
  public static final String FIRST_EXEC_LINE_SHORTCUT =                        SHORTCUT_PREFIX + "first_exec_line";
  public static final String FIRST_LINE_SHORTCUT =                                SHORTCUT_PREFIX + "first_line";
  public static final String FORWARD_SHORTCUT =                                       SHORTCUT_PREFIX + "gotoforw";
  public static final String GOTO_DECL_SHORTCUT =                                   SHORTCUT_PREFIX +  "gotodecl";
  public static final String GOTO_SHORTCUT =                                               SHORTCUT_PREFIX + "goto" ;
  public static final String HELP_SHORTCUT =                                               SHORTCUT_PREFIX + "help" ;
  public static final String INCREMENT_FONT_SHORTCUT =                              SHORTCUT_PREFIX +  "incfont";
  public static final String JUMP_OUT_PAR_SHORTCUT =                                  SHORTCUT_PREFIX +  "jumpoutpar";
  public static final String JUMP_OUT_PROG_SHORTCUT =                               SHORTCUT_PREFIX +  "jumpoutprog";
  public static final String JUMP_OVER_SHORTCUT =                                        SHORTCUT_PREFIX +  "jumpnext";
  public static final String JUMP_SHORTCUT =                                                  SHORTCUT_PREFIX + "jump" ;
  public static final String JUMP_TO_SEL_LINE_SHORTCUT =                          SHORTCUT_PREFIX +  "jumptoline";
  public static final String LAST_COMMAND_SHORTCUT =                                 SHORTCUT_PREFIX +  "lastcmd";
  public static final String LAST_LINE_SHORTCUT =                                         SHORTCUT_PREFIX +  "last_line";
  public static final String LET_SHORTCUT =                                                    SHORTCUT_PREFIX + "let";
  public static final String LOAD_FILE_SHORTCUT =                                    SHORTCUT_PREFIX +  "loadfile";
  public static final String NEXT_COMMAND_SHORTCUT =                              SHORTCUT_PREFIX +  "nextcmd";
  public static final String PREV_COMMAND_SHORTCUT =                              SHORTCUT_PREFIX +  "prevcmd";
  public static final String QUICK_WATCH_SHORTCUT =                                SHORTCUT_PREFIX +  "quickwatch";
  public static final String QUIT_SHORTCUT =                                              SHORTCUT_PREFIX +  "quit" ;
  public static final String REFRESH_VARIABLES_AREA_SHORTCUT =        SHORTCUT_PREFIX +  "refreshvararea";
  public static final String REPEAT_FIND_SHORTCUT =                                        SHORTCUT_PREFIX + "repfind";
  public static final String RESTART_SHORTCUT =                                              SHORTCUT_PREFIX + "restart";
  public static final String RUN_SHORTCUT =                                                    SHORTCUT_PREFIX + "run";
  public static final String SET_BREAKPOINT_SHORTCUT  =                              SHORTCUT_PREFIX + "break";
  public static final String SET_MONITOR_SHORTCUT =                                     SHORTCUT_PREFIX + "monitor";
  public static final String START_AUTOSTEP_SHORTCUT =                              SHORTCUT_PREFIX +  "ston";
  public static final String START_TRACING_SHORTCUT =                                SHORTCUT_PREFIX +  "tron";
  public static final String STEP_INTO_SHORTCUT =                                       SHORTCUT_PREFIX +  "step";
  public static final String STEP_OUT_PAR_SHORTCUT =                                  SHORTCUT_PREFIX +  "outpar";
  public static final String STEP_OUT_PROG_SHORTCUT =                               SHORTCUT_PREFIX +  "outprog";
  public static final String STEP_OVER_SHORTCUT =                                       SHORTCUT_PREFIX +  "next";
  public static final String STEP_TO_PROGRAM_SHORTCUT =                           SHORTCUT_PREFIX +  "prog";
  public static final String STEP_TO_SEL_LINE_SHORTCUT =                          SHORTCUT_PREFIX +  "toline";
  public static final String STEP_TO_SHORTCUT =                                               SHORTCUT_PREFIX + "to" ;
  public static final String STOP_AUTOSTEP_SHORTCUT =                              SHORTCUT_PREFIX +  "stoff";
  public static final String STOP_TRACING_SHORTCUT =                                SHORTCUT_PREFIX +  "troff";
  public static final String TOGGLE_BREAKPOINT_SHORTCUT =                   SHORTCUT_PREFIX + "togglebreak";
  public static final String UNLOAD_FILE_SHORTCUT =                                 SHORTCUT_PREFIX +  "unloadfile";
  public static final String COPY_SOURCE_SHORTCUT =                                 SHORTCUT_PREFIX +  "copy_source";

  // Names of debugger properties.
  private static final String ARRAY_START_PROP =                                     "graphdebugger.displaytree.arraystart";
  private static final String ASK_EXIT_CONFIRM_PROP =                                   "graphdebugger.askconfirmwhenexit";
  private static final String ASK_QUIT_CONFIRM_PROP =                                 "graphdebugger.askconfirmwhenquit";
  private static final String ASK_RESTART_CONFIRM_PROP =                           "graphdebugger.askconfirmwhenrestart";
  private static final String AUTOCONNECT_DELAY_PROP =                                 "graphdebugger.autoconnect.delay";
  private static final String AUTOCONNECT_PROP =                                         "graphdebugger.autoconnect";
  private static final String AUTOSAVE_PROP =                                               "graphdebugger.autosave";
  /**
   * Colour and font keys are not used bare. FONT_*, BACKGROUND_SFX, FOREGROUND_SFX and DEF_LAF_SFX
   * are appended, plus DARK_SFX for colour and flag keys in the dark theme. For example, this key
   * becomes "graphdebugger.breakpointcolumn.background.rgb.dark" in the dark theme.
   */
  private static final String BREAKPOINT_COLUMN_PROP =                             "graphdebugger.breakpointcolumn";
  private static final String BREAKPOINT_DEFAULT_EN_STATE_PROP =           "graphdebugger.breakpoint.enstate";
  private static final String BREAKPOINT_LINE_PROP =                                  "graphdebugger.breakpointline";
  private static final String BREAKPOINT_LIST_PROP =                                  "graphdebugger.breakpointlist";
  private static final String BREAKPOINT_LIST_SELECTED_PROP =                   "graphdebugger.breakpointlistselected";
  private static final String CMD_HISTORY_PROP =                                        "graphdebugger.cmdhistory";
  private static final String CMD_HISTORY_SELECTED_PROP =                         "graphdebugger.cmdhistoryselected";
  private static final String COMMENTS_PROP =                                               "graphdebugger.comments";
  private static final String CONSOLE_ATTACHED_PROP =                           "graphdebugger.consoleattached";
  private static final String CONSOLE_PROP =                                                   "graphdebugger.console";
  private static final String CONSOLE_SELECTED_PROP =                               "graphdebugger.consoleselected";
  private static final String CONSOLE_STDERR_PROP =                                     "graphdebugger.consolestderr";
  private static final String COPY_SOURCE_PATTERN_PROP =                       "graphdebugger.copysource.pattern";
  private static final String CURRENT_LINE_PROP =                                       "graphdebugger.currentline";
  private static final String DISPLAY_TREE_PROP =                                       "graphdebugger.displaytree";
  private static final String DISPLAY_TREE_SELECTED_PROP =                     "graphdebugger.displaytreeselected";
  private static final String DISPLAY_VAR_TOOLTIP_DELAY_PROP =               "graphdebugger.display.delay";
  private static final String DISPLAY_VAR_TOOLTIP_ENABLED_PROP =         "graphdebugger.display.enabled";
  private static final String DISPLAY_VAR_TOOLTIP_PROP =                       "graphdebugger.variabletooltip";
  private static final String EXIT_AFTER_TERMINATION_PROP =                 "graphdebugger.exitaftertermination";
  private static final String EXPAND_COPY_ON_LOAD_PROP =                     "graphdebugger.expandcopyonload";
  private static final String MAX_GOTO_ENTRIES_PROP =                              "graphdebugger.maxgotoentries";
  private static final String FIGURATIVE_CONSTS_PROP =                             "graphdebugger.figurativeconsts";
  private static final String FIND_BACKWARD_SEARCH_PROP =                   "graphdebugger.finddialog.bkw";
  private static final String FIND_MATCH_CASE_PROP =                            "graphdebugger.finddialog.matchcase";
  private static final String FIND_MATCH_MIN_UND_PROP =                    "graphdebugger.finddialog.matchminund";
  private static final String FIND_TOP_SEARCH_PROP =                            "graphdebugger.finddialog.top";
  private static final String FIND_WHOLE_WORD_PROP =                         "graphdebugger.finddialog.wholeword";
  private static final String FIND_WRAP_PROP =                                     "graphdebugger.finddialog.wrap";
  private static final String FORCE_STOP_RUN_PROP =                              "graphdebugger.forcestoprun";
  private static final String HEX_DUMP_START_PROP =                              "graphdebugger.displaytree.hexdumpstart";
  private static final String HEX_PROP =                                              "graphdebugger.displayhex";
  private static final String HIGHLIGHT_BY_SEARCH_PROP =                  "graphdebugger.highlightedbysearch";
  private static final String KEYWORDS_PROP =                                      "graphdebugger.keywords";
  private static final String LEVEL_NUMBER_PROP =                                "graphdebugger.levelnumbers";
  private static final String LINE_COMMAND_PROP =                                "graphdebugger.linecommand";
  private static final String LINE_COMMAND_SELECTED_PROP =             "graphdebugger.linecommandselected";
  private static final String LINE_NUMBER_COLUMN_PROP =                   "graphdebugger.linenumbercolumn";
  private static final String MAIN_SPLITPANE_DIV_LOC_PROP =             "graphdebugger.mainsplipane.divloc";
  private static final String MAX_ARRAY_LENGTH_PROP =                           "graphdebugger.displaytree.maxarraylen";
  private static final String MAX_HEX_DUMP_LENGTH_PROP =                  "graphdebugger.displaytree.maxhexdumplen";
  private static final String MAX_TEXT_VALUE_LENGTH_OUTPUT_PROP =   "graphdebugger.displaytree.maxtextlenout";
  private static final String MAX_TEXT_VALUE_LENGTH_PROP =                "graphdebugger.displaytree.maxtextlen";
  private static final String MONITOR_DEFAULT_EN_STATE_PROP =             "graphdebugger.monitor.enstate";
  private static final String MONITOR_LIST_COL_NAME_WIDTH_PROP =      "graphdebugger.monitorlist.name.width";
  private static final String MONITOR_LIST_COL_VALUE_WIDTH_PROP =    "graphdebugger.monitorlist.value.width";
  private static final String MONITOR_LIST_PROP =                                  "graphdebugger.monitorlist";
  private static final String MONITOR_LIST_SELECTED_PROP =                   "graphdebugger.monitorlistselected";
  private static final String NUMBERS_PROP =                                              "graphdebugger.numbers";
  private static final String OUTPUT_AREA_PROP =                                     "graphdebugger.outputarea";
  private static final String OUTPUT_AREA_SELECTED_PROP =                     "graphdebugger.outputareaselected";
  private static final String OUTPUT_AREA_STDERR_PROP =                        "graphdebugger.outputareastderr";
  private static final String OUTPUT_SPLITPANE_DIV_LOC_PROP =          "graphdebugger.outsplipane.divloc";
  private static final String PERFORM_STACK_COL_LOC_WIDTH_PROP =   "graphdebugger.performstack.location.width";
  private static final String PERFORM_STACK_COL_PAR_WIDTH_PROP =    "graphdebugger.performstack.paragraph.width";
  private static final String PERFORM_STACK_COL_PROG_WIDTH_PROP =   "graphdebugger.performstack.program.width";
  private static final String PERFORM_STACK_PROP =                                 "graphdebugger.performstack";
  private static final String PERFORM_STACK_SELECTED_PROP =                  "graphdebugger.performstackselected";
  private static final String SESSION_FILENAME_PROP =                         "graphdebugger.session.filename";
  private static final String SHOW_CONSOLE_PROP =                                 "graphdebugger.showconsole";
  private static final String SOURCE_CODE_PROP =                                   "graphdebugger.sourcecode";
  private static final String SOURCE_CODE_SELECTED_PROP =                "graphdebugger.selectedsource";
  private static final String SOURCE_FORMAT_PROP =                               "graphdebugger.sourceformat";
  private static final String SRC_SPLITPANE_DIV_LOC_PROP =           "graphdebugger.srcsplipane.divloc";
  private static final String STATEMENTS_PROP =                                         "graphdebugger.statements";
  private static final String STRINGS_PROP =                                               "graphdebugger.strings";
  private static final String LAF_PROP =                                                        "graphdebugger.laf";
  private static final String THREAD_LIST_COL_NAME_WIDTH_PROP =        "graphdebugger.threadlist.name.width";
  private static final String THREAD_LIST_COL_PAR_WIDTH_PROP =        "graphdebugger.threadlist.paragraph.width";
  private static final String THREAD_LIST_COL_PROG_WIDTH_PROP =        "graphdebugger.threadlist.program.width";
  private static final String THREAD_LIST_PROP =                                    "graphdebugger.threadlist";
  private static final String VAR_HAND_MOUSE_DELAY_PROP =              "graphdebugger.handmouse.delay";
  private static final String VAR_HAND_MOUSE_ENABLED_PROP =          "graphdebugger.handmouse.enabled";
  private static final String VAR_SPLITPANE_DIV_LOC_PROP =           "graphdebugger.varsplipane.divloc";
  /**
   * The window keys are read into windowBounds and windowState and written back at save as plain
   * decimal ints.
   */
  private static final String WINDOW_HEIGHT_PROP = "graphdebugger.window.height";
  private static final String WINDOW_STATE_PROP =                                "graphdebugger.window.state";
  private static final String WINDOW_WIDTH_PROP = "graphdebugger.window.width";
  private static final String WINDOW_X_PROP =       "graphdebugger.window.x";
  private static final String WINDOW_Y_PROP =               "graphdebugger.window.y";
  
  // Suffixes of debugger properties.
  private static final String FONT_NAME_SFX =          ".font.name";
  /**
   * Font keys never get the dark suffix, so both themes read and write the same font name, style
   * and size. For example, "graphdebugger.sourcecode.font.size" serves light and dark alike.
   */
  private static final String FONT_STYLE_SFX =         ".font.style";
  private static final String FONT_SIZE_SFX =          ".font.size";
  /**
   * Colour keys hold a signed decimal packed RGB int as produced by Color.getRGB. Opaque white,
   * for instance, is stored as "-1".
   */
  private static final String FOREGROUND_SFX=          ".foreground.rgb";
  private static final String BACKGROUND_SFX=          ".background.rgb";
  
  /**
   * The look-and-feel inheritance flag key is built as prop name, then DEF_LAF_SFX, then DARK_SFX
   * in the dark theme. For example, "graphdebugger.console.def_laf.dark".
   */
  private static final String DEF_LAF_SFX = ".def_laf";
  private static final String DARK_SFX = ".dark";
  
  // Source area settings
  private static FontAndColors[] settings;
  
  // Pattern of color for copy source token levels.
  private static String copySourcePattern;
  
  // Default enabled state for the new breakpoints and monitors.
  private static boolean defaultBreakpointEnabledState;
  /**
   * Read from the file as 0/1 with default 0, so new monitors start disabled unless the file holds
   * exactly 1. The breakpoint flag above defaults to 1.
   */
  private static boolean defaultMonitorEnabledState;
  
  // True if the variable hex values are to be displayed in the
  // display tree pane.
  private static boolean hexOption;
  
  // True if the output is to be stored in the session file.
  private static boolean autoSave;
  
  // True if the console is to be shown.
  private static boolean showConsole;
  
  // True if the console is attached.
  private static boolean consoleAttached;
  
  // Name of the file in which the session output is to be stored.
  private static String sessionOutputFileName;

  // True if a confirmation is required before the debugger quits.
  private static boolean askConfirmWhenQuit;
  
  // True if a confirmation is required before the debugger is restarted.
  private static boolean askConfirmWhenRestart;
  
  // True if a confirmation is required before the debugger exits.
  private static boolean askConfirmWhenExit;
  
  // True if the debugger must be terminated after program termination.
  private static boolean exitAfterTermination;
  
  // True if the debugger is to autoconnect at startup.
  private static boolean autoConnect;
  
  // True if run-unit is to be stopped when restart or quit is required.
  private static boolean forceStopRun;
  
  // True if the find is case sensitive.
  private static boolean findMatchCase;
  
  // True if the find is to be executed searching for the whole word.
  private static boolean findWholeWord;
  
  // True if the search is to be executed backwards.
  private static boolean findBackwardSearch;
  
  // True if the find is to be executed starting from the top.
  private static boolean findTopSearch;
  
  // True if the find wraps around.
  private static boolean findWrapSearch;
  
  // True if minus sign and underscore match each other.
  private static boolean findMatchMinusUnderscore;
  
  // True if copy files are to be expanded on load.
  private static boolean expandCopiesOnLoad;
  
  /**
   * Read with default 25 and written back by saveSettings. This class only stores the value.
   */
  private static int maxGotoEntries;
  
  // Autoconnect delay.
  private static int autoConnectDelay;
  
  // Locations of splitter panes dividers.
  private static int mainSplitPaneDividerLocation;
  private static int outputSplitPaneDividerLocation;
  private static int sourceSplitPaneDividerLocation;
  private static int variableSplitPaneDividerLocation;
  
  // Maximum hex value length.
  private static int maxHexDumpLength;
  
  // First offset in hex value display.
  private static int hexDumpStartOffset;
  
  // Maximum array display length.
  private static int maxArrayLength;
  
  // First item offset in array display.
  private static int arrayStartOffset;
  
  // Maximum text value length in the variables area.
  private static int maxTextValueLength;
  
  // Maximum text value length in the output area.
  private static int maxTextValueLengthOutput;

  // Width of columns in monitor list area.
  private static int monitorTableNameColumnWidth;
  private static int monitorTableValueColumnWidth;
  
  // Width of columns in perform stack area.
  private static int callStackTableParagraphColumnWidth;
  private static int callStackTableLocationColumnWidth;
  private static int callStackTableProgramColumnWidth;
  
  // Width of columns in threads area.
  private static int threadTableNameColumnWidth;
  private static int threadTableParagraphColumnWidth;
  private static int threadTableProgramColumnWidth;
  
  /**
   * Maps each top-level entry's name to the entry. It is rebuilt from scratch by setSettings, so
   * it always matches the current settings array and never holds the "Level n" children.
   */
  private final static Map<String, FontAndColors> htSettings = new HashMap<>();
  
  // Main window state (maximized, normal).
  private static int windowState;
  
  // Main window boundaries.
  private static Rectangle windowBounds;
  
  // Source format type.
  private static int sourceFormat;
  
  // Variable hint delay.
  private static int variableHintDelay;
  
  // Hand mouse delay.
  private static int variableHandMouseDelay;
  
  // True if variable hints are to be displayed.
  private static boolean variableHintEnabled;
  
  // True if hand mouse has to be displayed.
  private static boolean variableHandMouseEnabled;
  
  /**
   * Maps full alias keys such as "debugger.commands.alias.step" to the alias text. The static
   * block gives every known key a value, using the command word itself when the file has none.
   * saveSettings copies the whole table into props.
   */
  private static Properties commandAliasis = new Properties();
  /**
   * Maps SHORTCUT_PREFIX keys to shortcut texts. It is filled in the static block from the file or
   * from defaults, and copied into props at save.
   */
  private static Properties shortcuts = new Properties();
  
  /**
   * Final, and assigned exactly once by the probe in the static block. Later look-and-feel changes
   * cannot alter it.
   */
  private static final boolean flatLafAvailable;
  
  /**
   * This initial value is overwritten in the static block by the stored choice or its fallback.
   * loadFontAndColors, getPropInheritFromLaf and saveSettings all branch on it.
   */
  private static LAF laf = LAF.FLAT_LIGHT;
  
  /**
   * Holds everything read from the file plus every value saveSettings writes. Keys this class does
   * not manage are therefore carried through a save unchanged.
   */
  private final static Properties props = new Properties();
  
  static {
    // Get properties file name.
    String currentName = Thread.currentThread().getName();
    // The thread name is captured just above and set back afterwards, so the thread that first
    // touches Settings keeps its own name whatever this tagging call does to it.
    Config.tagCurrentThread();
    // A configured path wins. A null result means no path is configured, and the home-directory
    // defaults below apply.
    String propFileName = Config.getValue("veltera.debug.propfile", (String)null);
    if(propFileName == null) {
      // The chained assignment fixes the save target to isdebugger2.properties even when reading
      // falls back to isdebugger.properties. For example, if only the older file exists, it is
      // read, the first save creates the newer file, and later starts read the newer one.
      IS_DEBUGGER_PROPERTIES = propFileName = System.getProperty("user.home") + File.separator + "isdebugger2.properties";
      File propFile = new File(propFileName);
      // The fallback applies when the newer name is missing and also when it names something that
      // is not a regular file, such as a directory.
      if (!propFile.exists() || !propFile.isFile()) {
        propFileName = System.getProperty("user.home") + File.separator + "isdebugger.properties";
      }
    } else {
      // With a configured path, the same file is both read here and overwritten by saveSettings.
      IS_DEBUGGER_PROPERTIES = propFileName;
    }
    
    // Restores the name captured before Config.tagCurrentThread.
    Thread.currentThread().setName(currentName);
    
    // Get debugger properties from the properties file.
    try {
      // Any exception is swallowed. Keys that did not load simply make every getProperty and
      // getPropInt below return its default.
      RtsUtil.loadProperties(props, propFileName);      
    } catch (Exception e) {
    }
    
    // Get custom commands alias from the properties.
    commandAliasis.setProperty("debugger.commands.alias.f",   props.getProperty("debugger.commands.alias.f",    "f"));
    // Every alias key gets a value, either the stored one or the command word itself.
    // getCommandAlias therefore returns non-null for each of these keys, and a saved file always
    // contains the full list.
    commandAliasis.setProperty("debugger.commands.alias.fb",  props.getProperty("debugger.commands.alias.fb",   "fb"));
    commandAliasis.setProperty("debugger.commands.alias.ff",  props.getProperty("debugger.commands.alias.ff",   "ff"));
    commandAliasis.setProperty("debugger.commands.alias.ft",  props.getProperty("debugger.commands.alias.ft",   "ft"));
    commandAliasis.setProperty("debugger.commands.alias.stoff", props.getProperty("debugger.commands.alias.stoff", "stoff"));
    commandAliasis.setProperty("debugger.commands.alias.ston",  props.getProperty("debugger.commands.alias.ston",  "ston"));
    commandAliasis.setProperty("debugger.commands.alias.w0",   props.getProperty("debugger.commands.alias.w0",    "w0"));
    commandAliasis.setProperty("debugger.commands.alias.wb",   props.getProperty("debugger.commands.alias.wb",    "wb"));
    commandAliasis.setProperty("debugger.commands.alias.wt",   props.getProperty("debugger.commands.alias.wt",    "wt"));
    commandAliasis.setProperty("debugger.commands.alias.w@",   props.getProperty("debugger.commands.alias.w@",   "w@"));
    commandAliasis.setProperty("debugger.commands.alias.b0",  props.getProperty("debugger.commands.alias.b0",   "b0"));
    commandAliasis.setProperty("debugger.commands.alias.break",  props.getProperty("debugger.commands.alias.break",   "break"));
    commandAliasis.setProperty("debugger.commands.alias.clear",  props.getProperty("debugger.commands.alias.clear",   "clear"));
    commandAliasis.setProperty("debugger.commands.alias.continue",  props.getProperty("debugger.commands.alias.continue",   "continue"));
    commandAliasis.setProperty("debugger.commands.alias.display",  props.getProperty("debugger.commands.alias.display",   "display"));
    commandAliasis.setProperty("debugger.commands.alias.down",  props.getProperty("debugger.commands.alias.down",   "down"));
    commandAliasis.setProperty("debugger.commands.alias.env",  props.getProperty("debugger.commands.alias.env",   "env"));
    commandAliasis.setProperty("debugger.commands.alias.exit",  props.getProperty("debugger.commands.alias.exit",   "exit"));
    commandAliasis.setProperty("debugger.commands.alias.gc",  props.getProperty("debugger.commands.alias.gc",   "gc"));
    commandAliasis.setProperty("debugger.commands.alias.help",  props.getProperty("debugger.commands.alias.help",   "help"));
    commandAliasis.setProperty("debugger.commands.alias.infostack",  props.getProperty("debugger.commands.alias.infostack",   "infostack"));
    commandAliasis.setProperty("debugger.commands.alias.jump",  props.getProperty("debugger.commands.alias.jump",   "jump"));
    commandAliasis.setProperty("debugger.commands.alias.let",  props.getProperty("debugger.commands.alias.let",   "let"));
    commandAliasis.setProperty("debugger.commands.alias.line",  props.getProperty("debugger.commands.alias.line",   "line"));
    commandAliasis.setProperty("debugger.commands.alias.list",  props.getProperty("debugger.commands.alias.list",   "list"));
    commandAliasis.setProperty("debugger.commands.alias.m0",  props.getProperty("debugger.commands.alias.m0",   "m0"));
    commandAliasis.setProperty("debugger.commands.alias.memory",  props.getProperty("debugger.commands.alias.memory",   "memory"));
    commandAliasis.setProperty("debugger.commands.alias.monitor",  props.getProperty("debugger.commands.alias.monitor",   "monitor"));
    commandAliasis.setProperty("debugger.commands.alias.next",  props.getProperty("debugger.commands.alias.next",   "next"));
    commandAliasis.setProperty("debugger.commands.alias.outpar",  props.getProperty("debugger.commands.alias.outpar",   "outpar"));
    commandAliasis.setProperty("debugger.commands.alias.outprog",  props.getProperty("debugger.commands.alias.outprog",   "outprog"));
    commandAliasis.setProperty("debugger.commands.alias.pause",  props.getProperty("debugger.commands.alias.pause",   "pause"));
    commandAliasis.setProperty("debugger.commands.alias.prog",  props.getProperty("debugger.commands.alias.prog",   "prog"));
    commandAliasis.setProperty("debugger.commands.alias.quit",  props.getProperty("debugger.commands.alias.quit",   "quit"));
    commandAliasis.setProperty("debugger.commands.alias.readsession",  props.getProperty("debugger.commands.alias.readsession",   "readsession"));
    commandAliasis.setProperty("debugger.commands.alias.restart",  props.getProperty("debugger.commands.alias.restart",   "restart"));
    commandAliasis.setProperty("debugger.commands.alias.run",  props.getProperty("debugger.commands.alias.run",   "run"));
    commandAliasis.setProperty("debugger.commands.alias.step",  props.getProperty("debugger.commands.alias.step",   "step"));
    commandAliasis.setProperty("debugger.commands.alias.thread",  props.getProperty("debugger.commands.alias.thread",   "thread"));
    commandAliasis.setProperty("debugger.commands.alias.to",  props.getProperty("debugger.commands.alias.to",   "to"));
    commandAliasis.setProperty("debugger.commands.alias.troff",  props.getProperty("debugger.commands.alias.troff",   "troff"));
    commandAliasis.setProperty("debugger.commands.alias.tron",  props.getProperty("debugger.commands.alias.tron",   "tron"));
    commandAliasis.setProperty("debugger.commands.alias.unmonitor",  props.getProperty("debugger.commands.alias.unmonitor",   "unmonitor"));
    commandAliasis.setProperty("debugger.commands.alias.up",  props.getProperty("debugger.commands.alias.up",   "up"));
    commandAliasis.setProperty("debugger.commands.alias.writesession",  props.getProperty("debugger.commands.alias.writesession",   "writesession"));
    commandAliasis.setProperty("debugger.commands.alias.length",  props.getProperty("debugger.commands.alias.length",   "length"));
    commandAliasis.setProperty("debugger.commands.alias.offset",  props.getProperty("debugger.commands.alias.offset",   "offset"));
    
    // Get custom shortcuts from the properties.
    shortcuts.setProperty("graphdebugger.shortcut.copy_source", props.getProperty("graphdebugger.shortcut.copy_source", "2 83"));
    // A stored text replaces the default whole. Defaults are either "modifiers keyCode" or a bare
    // key code, and getShortcutParams treats a bare code as modifiers 0.
    shortcuts.setProperty("graphdebugger.shortcut.break", props.getProperty("graphdebugger.shortcut.break", "2 66"));
    shortcuts.setProperty("graphdebugger.shortcut.continue", props.getProperty("graphdebugger.shortcut.continue", "2 116"));
    shortcuts.setProperty("graphdebugger.shortcut.clearout", props.getProperty("graphdebugger.shortcut.clearout", "8 114"));
    shortcuts.setProperty("graphdebugger.shortcut.curr_line", props.getProperty("graphdebugger.shortcut.curr_line", "3 67"));
    shortcuts.setProperty("graphdebugger.shortcut.decfont", props.getProperty("graphdebugger.shortcut.decfont", "2 45"));
    shortcuts.setProperty("graphdebugger.shortcut.display", props.getProperty("graphdebugger.shortcut.display", "2 68"));
    shortcuts.setProperty("graphdebugger.shortcut.displayonselline", props.getProperty("graphdebugger.shortcut.displayonselline", "113"));
    shortcuts.setProperty("graphdebugger.shortcut.exit", props.getProperty("graphdebugger.shortcut.exit", "8 115"));
    shortcuts.setProperty("graphdebugger.shortcut.fb", props.getProperty("graphdebugger.shortcut.fb", "3 75"));
    shortcuts.setProperty("graphdebugger.shortcut.ff", props.getProperty("graphdebugger.shortcut.ff", "2 75"));
    shortcuts.setProperty("graphdebugger.shortcut.ft", props.getProperty("graphdebugger.shortcut.ft", "2 84"));
    shortcuts.setProperty("graphdebugger.shortcut.find", props.getProperty("graphdebugger.shortcut.find", "2 70"));
    shortcuts.setProperty("graphdebugger.shortcut.first_exec_line", props.getProperty("graphdebugger.shortcut.first_exec_line", "3 69"));
    shortcuts.setProperty("graphdebugger.shortcut.first_line", props.getProperty("graphdebugger.shortcut.first_line", "3 70"));
    shortcuts.setProperty("graphdebugger.shortcut.goto", props.getProperty("graphdebugger.shortcut.goto", "2 71"));
    shortcuts.setProperty("graphdebugger.shortcut.gotodecl", props.getProperty("graphdebugger.shortcut.gotodecl", "123"));
    shortcuts.setProperty("graphdebugger.shortcut.gotoback", props.getProperty("graphdebugger.shortcut.gotoback", "8 37"));
    shortcuts.setProperty("graphdebugger.shortcut.gotoforw", props.getProperty("graphdebugger.shortcut.gotoforw", "8 39"));
    shortcuts.setProperty("graphdebugger.shortcut.help", props.getProperty("graphdebugger.shortcut.help", "112"));
    shortcuts.setProperty("graphdebugger.shortcut.incfont", props.getProperty("graphdebugger.shortcut.incfont", "2 521"));
    shortcuts.setProperty("graphdebugger.shortcut.jump", props.getProperty("graphdebugger.shortcut.jump", "2 74"));
    shortcuts.setProperty("graphdebugger.shortcut.jumpnext", props.getProperty("graphdebugger.shortcut.jumpnext", "1 121"));
    shortcuts.setProperty("graphdebugger.shortcut.jumpoutpar", props.getProperty("graphdebugger.shortcut.jumpoutpar", "9 121"));
    shortcuts.setProperty("graphdebugger.shortcut.jumpoutprog", props.getProperty("graphdebugger.shortcut.jumpoutprog", "9 122"));
    shortcuts.setProperty("graphdebugger.shortcut.jumptoline", props.getProperty("graphdebugger.shortcut.jumptoline", "1 122"));
    shortcuts.setProperty("graphdebugger.shortcut.lastcmd", props.getProperty("graphdebugger.shortcut.lastcmd", "2 119"));
    shortcuts.setProperty("graphdebugger.shortcut.last_line", props.getProperty("graphdebugger.shortcut.last_line", "3 76"));
    shortcuts.setProperty("graphdebugger.shortcut.prevcmd", props.getProperty("graphdebugger.shortcut.prevcmd", "2 38"));
    shortcuts.setProperty("graphdebugger.shortcut.nextcmd", props.getProperty("graphdebugger.shortcut.nextcmd", "2 40"));
    shortcuts.setProperty("graphdebugger.shortcut.let", props.getProperty("graphdebugger.shortcut.let", "3 65"));
    shortcuts.setProperty("graphdebugger.shortcut.loadfile", props.getProperty("graphdebugger.shortcut.loadfile", "2 76"));
    shortcuts.setProperty("graphdebugger.shortcut.repfind", props.getProperty("graphdebugger.shortcut.repfind", "114"));
    shortcuts.setProperty("graphdebugger.shortcut.monitor", props.getProperty("graphdebugger.shortcut.monitor", "2 77"));
    shortcuts.setProperty("graphdebugger.shortcut.next", props.getProperty("graphdebugger.shortcut.next", "1 118"));
    shortcuts.setProperty("graphdebugger.shortcut.outpar", props.getProperty("graphdebugger.shortcut.outpar", "9 118"));
    shortcuts.setProperty("graphdebugger.shortcut.outprog", props.getProperty("graphdebugger.shortcut.outprog", "9 119"));
    shortcuts.setProperty("graphdebugger.shortcut.quickwatch", props.getProperty("graphdebugger.shortcut.quickwatch", "2 81"));
    shortcuts.setProperty("graphdebugger.shortcut.refreshvararea", props.getProperty("graphdebugger.shortcut.refreshvararea", "0 116"));
    shortcuts.setProperty("graphdebugger.shortcut.quit", props.getProperty("graphdebugger.shortcut.quit", "1 116"));
    shortcuts.setProperty("graphdebugger.shortcut.restart", props.getProperty("graphdebugger.shortcut.restart", "3 117"));
    shortcuts.setProperty("graphdebugger.shortcut.run", props.getProperty("graphdebugger.shortcut.run", "2 117"));
    shortcuts.setProperty("graphdebugger.shortcut.step", props.getProperty("graphdebugger.shortcut.step", "118"));
    shortcuts.setProperty("graphdebugger.shortcut.stoff", props.getProperty("graphdebugger.shortcut.stoff", "2 115"));
    shortcuts.setProperty("graphdebugger.shortcut.ston", props.getProperty("graphdebugger.shortcut.ston", "2 114"));
    shortcuts.setProperty("graphdebugger.shortcut.to", props.getProperty("graphdebugger.shortcut.to", "2 120"));
    shortcuts.setProperty("graphdebugger.shortcut.togglebreak", props.getProperty("graphdebugger.shortcut.togglebreak", "115"));
    shortcuts.setProperty("graphdebugger.shortcut.toline", props.getProperty("graphdebugger.shortcut.toline", "120"));
    shortcuts.setProperty("graphdebugger.shortcut.prog", props.getProperty("graphdebugger.shortcut.prog", "8 120"));
    shortcuts.setProperty("graphdebugger.shortcut.troff", props.getProperty("graphdebugger.shortcut.troff", "1 115"));
    shortcuts.setProperty("graphdebugger.shortcut.tron", props.getProperty("graphdebugger.shortcut.tron", "1 114"));
    shortcuts.setProperty("graphdebugger.shortcut.unloadfile", props.getProperty("graphdebugger.shortcut.unloadfile", "2 85"));
    
    // A local flag is used because the final field flatLafAvailable must be assigned exactly once
    // after the try/catch.
    boolean bfound;
    try {
      // Loads the class that FLAT_DARK maps to; it is never instantiated here. Success only proves
      // that the class can be loaded.
      Class.forName(LAF.FLAT_DARK.getLaf());
      bfound = true;
    } catch (ClassNotFoundException | NoClassDefFoundError e) {
      bfound = false;
    }
    flatLafAvailable = bfound;
    
    // The stored text must be an enum constant name, which is what saveSettings writes with
    // laf.name(). With no stored value the default is FLAT_LIGHT.
    laf = LAF.valueOf(props.getProperty( LAF_PROP, LAF.FLAT_LIGHT.name()));
    // Both FLAT_* choices are turned into SYSTEM when the probe failed. The stored choice is
    // overwritten in props on the next save.
    if (!flatLafAvailable && (laf == LAF.FLAT_DARK || laf == LAF.FLAT_LIGHT)) {
      laf = LAF.SYSTEM;
    }
    
    // Get debugger properties from the properties object.
    maxHexDumpLength =                          getPropInt(props, MAX_HEX_DUMP_LENGTH_PROP,                         256);
    // getPropInt returns the default both for a missing key and for text that does not parse as an
    // int. For example, "abc" for the hex dump start gives 1.
    hexDumpStartOffset =                      getPropInt(props, HEX_DUMP_START_PROP,                             1);
    maxArrayLength =                               getPropInt(props, MAX_ARRAY_LENGTH_PROP,                            25);
    arrayStartOffset =                           getPropInt(props, ARRAY_START_PROP,                                  1);
    maxTextValueLength =                       getPropInt(props, MAX_TEXT_VALUE_LENGTH_PROP,                 512);
    maxTextValueLengthOutput =          getPropInt(props, MAX_TEXT_VALUE_LENGTH_OUTPUT_PROP,   1024);
    
    // Flags are stored as 0/1 and only an exact 1 counts as true. For example, "2" parses and
    // gives false, while "true" fails to parse and gives the default, so it reads as true for
    // consoleAttached (default 1) but false for hexOption (default 0).
    hexOption =                                  getPropInt(props, HEX_PROP,                                         0) == 1;
    autoSave =                                    getPropInt(props, AUTOSAVE_PROP,                                   0) == 1;
    consoleAttached =                      getPropInt(props, CONSOLE_ATTACHED_PROP,                     1) == 1;
    showConsole =                              getPropInt(props, SHOW_CONSOLE_PROP,                            0) == 1;
    // A plain string property with an empty default. It is written back unchanged by saveSettings.
    sessionOutputFileName =               props.getProperty(SESSION_FILENAME_PROP,                                    "");
    askConfirmWhenQuit =                   getPropInt(props, ASK_QUIT_CONFIRM_PROP,                0) == 1;
    askConfirmWhenRestart =            getPropInt(props, ASK_RESTART_CONFIRM_PROP,         0) == 1;
    askConfirmWhenExit =                 getPropInt(props, ASK_EXIT_CONFIRM_PROP,                  0) == 1;
    exitAfterTermination =             getPropInt(props, EXIT_AFTER_TERMINATION_PROP,  0) == 1;
    autoConnect =                              getPropInt(props, AUTOCONNECT_PROP,                         0) == 1;
    // Read as an int with default 3. This class only stores it and passes it back through
    // getAutoConnectDelay.
    autoConnectDelay =                     getPropInt(props, AUTOCONNECT_DELAY_PROP,              3);
    forceStopRun =                            getPropInt(props, FORCE_STOP_RUN_PROP,                      0) == 1;
    // All four divider locations default to -1 when no valid int is stored.
    mainSplitPaneDividerLocation =  getPropInt(props, MAIN_SPLITPANE_DIV_LOC_PROP,  -1);
    outputSplitPaneDividerLocation =  getPropInt(props, OUTPUT_SPLITPANE_DIV_LOC_PROP,  -1);
    sourceSplitPaneDividerLocation =  getPropInt(props, SRC_SPLITPANE_DIV_LOC_PROP,  -1);
    variableSplitPaneDividerLocation =  getPropInt(props, VAR_SPLITPANE_DIV_LOC_PROP,  -1);
    // All column widths default to -1 when no valid int is stored. saveSettings writes back
    // whatever the setters last supplied.
    monitorTableNameColumnWidth  =        getPropInt(props, MONITOR_LIST_COL_NAME_WIDTH_PROP,       -1);
    monitorTableValueColumnWidth  =      getPropInt(props, MONITOR_LIST_COL_VALUE_WIDTH_PROP,    -1);
    callStackTableParagraphColumnWidth  = getPropInt(props, PERFORM_STACK_COL_PAR_WIDTH_PROP, -1);
    callStackTableLocationColumnWidth  =  getPropInt(props, PERFORM_STACK_COL_LOC_WIDTH_PROP, -1);
    callStackTableProgramColumnWidth  =     getPropInt(props, PERFORM_STACK_COL_PROG_WIDTH_PROP,-1);
    threadTableNameColumnWidth  =                    getPropInt(props, THREAD_LIST_COL_NAME_WIDTH_PROP,       -1);
    threadTableParagraphColumnWidth  =    getPropInt(props, THREAD_LIST_COL_PAR_WIDTH_PROP,      -1);
    threadTableProgramColumnWidth  =        getPropInt(props, THREAD_LIST_COL_PROG_WIDTH_PROP,      -1);
    // Both delays default to 800. This class does not check their range.
    variableHintDelay =                        getPropInt(props, DISPLAY_VAR_TOOLTIP_DELAY_PROP,        800);
    variableHandMouseDelay =            getPropInt(props, VAR_HAND_MOUSE_DELAY_PROP,                 800);
    variableHintEnabled =                 getPropInt(props, DISPLAY_VAR_TOOLTIP_ENABLED_PROP,    1) == 1;
    variableHandMouseEnabled =      getPropInt(props, VAR_HAND_MOUSE_ENABLED_PROP,             1) == 1;
    // Stored as a plain int. With no valid value it defaults to Frame.NORMAL.
    windowState =                               getPropInt(props, WINDOW_STATE_PROP,                  Frame.NORMAL);
    defaultBreakpointEnabledState =    getPropInt(props, BREAKPOINT_DEFAULT_EN_STATE_PROP,  1) == 1;
    defaultMonitorEnabledState =          getPropInt(props, MONITOR_DEFAULT_EN_STATE_PROP,       0) == 1;
    
    // A new Rectangle is created here and later handed out by reference from getWindowBounds.
    windowBounds = new Rectangle();
    // Position defaults to -1 for each coordinate, and size defaults to 970 by 800.
    windowBounds.x =       getPropInt(props, WINDOW_X_PROP,                    -1);
    windowBounds.y =       getPropInt(props, WINDOW_Y_PROP,                    -1);
    windowBounds.width =  getPropInt(props, WINDOW_WIDTH_PROP,   970);
    windowBounds.height =   getPropInt(props, WINDOW_HEIGHT_PROP,  800);
    
    // An int with default 0. This class stores and saves it without reading its meaning.
    sourceFormat =                        getPropInt(props, SOURCE_FORMAT_PROP,                    0);
    findMatchCase =                    getPropInt(props, FIND_MATCH_CASE_PROP,                 0) == 1;
    findWholeWord =                    getPropInt(props, FIND_WHOLE_WORD_PROP,                0) == 1;
    findMatchMinusUnderscore =  getPropInt(props, FIND_MATCH_MIN_UND_PROP,          0) == 1;
    findBackwardSearch =              getPropInt(props, FIND_BACKWARD_SEARCH_PROP,       0) == 1;
    findWrapSearch =                    getPropInt(props, FIND_WRAP_PROP,                          0) == 1;
    findTopSearch =                      getPropInt(props, FIND_TOP_SEARCH_PROP,                 0) == 1;
    expandCopiesOnLoad = getPropInt(props, EXPAND_COPY_ON_LOAD_PROP, 0) == 1;
    // Default 25 when the key is missing or does not parse.
    maxGotoEntries = getPropInt(props, MAX_GOTO_ENTRIES_PROP, 25);
    // Must run last. Static initialisers run in text order, so props, htSettings and laf are ready
    // here, and the theme loader needs all three.
    loadFontAndColors();
  }
  
  /**
   * Rebuilds every entry for the current laf: FLAT_DARK, through the default branch, gets the dark
   * theme and the other four get the light one. Edits not saved to props are lost, and entries
   * obtained earlier from getSettings are no longer the ones that name lookups return.
   */
  public static void loadFontAndColors() {
    switch (laf) {
    case FLAT_LIGHT:
    case SYSTEM:
    case METAL:
    case NIMBUS:
      loadLightTheme();
      break;
      
    default:
      loadDarkTheme();
      break;
    }
  }
  
  /**
   * Reads colour and flag keys without the dark suffix. Font keys are shared with the dark theme.
   * Each entry added to al ends up in the settings array in the same order.
   */
  private static void loadLightTheme() {
    // The default pattern has three tokens, each the packed RGB of the grey 215, 215, 215,
    // separated by ";". The loop below turns them into entries "Level 1" to "Level 3".
    copySourcePattern = props.getProperty(COPY_SOURCE_PATTERN_PROP,
        Integer.toString(new Color(215, 215, 215).getRGB()) + ";" +
        Integer.toString(new Color(215, 215, 215).getRGB()) + ";" +
        Integer.toString(new Color(215, 215, 215).getRGB()));
    
    // Collects the top-level entries. Only what is added here reaches setSettings and so
    // htSettings.
    ArrayList<FontAndColors> al = new ArrayList<>();
    
    // The root of the source tree, with defaults monospaced, plain, size 12. Its inheritance flag
    // defaults to true, so the stored white and black show only with ignoreLaf or once the flag is
    // cleared.
    FontAndColors faSourceCode = new FontAndColors(null, SOURCE_CODE,
        new Font(props.getProperty(SOURCE_CODE_PROP      + FONT_NAME_SFX,  "monospaced"),              // Font name.
        getPropInt(props, SOURCE_CODE_PROP      + FONT_STYLE_SFX,   0),     // Font style.
        getPropInt(props, SOURCE_CODE_PROP      + FONT_SIZE_SFX,    12)),   // Font size.
        getPropColor(props, SOURCE_CODE_PROP + BACKGROUND_SFX, Color.white),          // Background color.
        getPropColor(props, SOURCE_CODE_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, SOURCE_CODE_PROP), ControlType.TEXT_AREA);
    // Adding the parent first is not required for lookups, but it makes the settings array list
    // the root before its children.
    al.add(faSourceCode);

    // Its flag defaults to "false", unlike most entries, so its stored selection colour shows even
    // while its parent follows the look-and-feel. Its null foreground makes selected text use the
    // parent's foreground.
    FontAndColors faSourceCodeSel = new FontAndColors(faSourceCode, SOURCE_CODE_SELECTED,
        null, // Font.
        getPropColor(props, SOURCE_CODE_SELECTED_PROP + BACKGROUND_SFX, new Color(232, 242, 254)), // Background color.
        null,     // Foreground color.
        getPropInheritFromLaf(props, SOURCE_CODE_SELECTED_PROP, "false"), ControlType.TEXT_AREA_SELECTED);
    al.add(faSourceCodeSel);

    // The inheritance flag is the literal true, not read from the file. With type PANEL, its
    // background therefore comes from UIManager "Panel.background" unless ignoreLaf is passed.
    FontAndColors faBreakpointColumn = new FontAndColors(faSourceCode, BREAKPOINT_COLUMN,
        null, // Font.
        getPropColor(props, BREAKPOINT_COLUMN_PROP + BACKGROUND_SFX, new Color(153, 186, 243)), // Background color.
        null,   // Foreground color.
        true, ControlType.PANEL);
    al.add(faBreakpointColumn);

    // Built with the five-argument constructor, so it never follows the look-and-feel. Only its
    // background is its own; font and foreground come from Source code.
    FontAndColors faBreakpointLine = new FontAndColors(faSourceCode, BREAKPOINT_LINE,
        null, // Font.
        getPropColor(props, BREAKPOINT_LINE_PROP   + BACKGROUND_SFX, new Color(255, 227, 189)), // Background color.
        null);  // Foreground color.
    al.add(faBreakpointLine);

    // A separate root with its own font, dialog plain 10 by default, so list fonts do not follow
    // the source font.
    FontAndColors faBreakpointList = new FontAndColors(null, BREAKPOINT_LIST,
        new Font(props.getProperty(BREAKPOINT_LIST_PROP + FONT_NAME_SFX,  "dialog"),           // Font name.
        getPropInt(props, BREAKPOINT_LIST_PROP + FONT_STYLE_SFX,   0),    // Font style.
        getPropInt(props, BREAKPOINT_LIST_PROP + FONT_SIZE_SFX,    10)),  // Font size.
        getPropColor(props, BREAKPOINT_LIST_PROP + BACKGROUND_SFX, Color.white),      // Background color.
        getPropColor(props, BREAKPOINT_LIST_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, BREAKPOINT_LIST_PROP), ControlType.LIST);
    al.add(faBreakpointList);

    // Owns both colours but no font, so it always uses the Breakpoint list font.
    FontAndColors faBreakpointListSel = new FontAndColors(faBreakpointList, BREAKPOINT_LIST_SELECTED,
        null, // Font.
        getPropColor(props, BREAKPOINT_LIST_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, BREAKPOINT_LIST_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, BREAKPOINT_LIST_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faBreakpointListSel);

    // Another independent root, using the same dialog defaults and LIST type as the other list
    // roots.
    FontAndColors faCommandHistory = new FontAndColors(null, CMD_HISTORY,
        new Font(props.getProperty(CMD_HISTORY_PROP + FONT_NAME_SFX,  "dialog"),               // Font name.
        getPropInt(props, CMD_HISTORY_PROP + FONT_STYLE_SFX,   0),        // Font style.
        getPropInt(props, CMD_HISTORY_PROP + FONT_SIZE_SFX,    10)),      // Font size.
        getPropColor(props, CMD_HISTORY_PROP + BACKGROUND_SFX, Color.white),          // Background color.
        getPropColor(props, CMD_HISTORY_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, CMD_HISTORY_PROP), ControlType.LIST);
    al.add(faCommandHistory);

    FontAndColors faCommandHistorySel = new FontAndColors(faCommandHistory, CMD_HISTORY_SELECTED,
        null, // Font.
        getPropColor(props, CMD_HISTORY_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, CMD_HISTORY_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, CMD_HISTORY_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faCommandHistorySel);

    // Owns only a foreground. Font and background resolve through Source code, including its
    // look-and-feel background when Source code's flag is set.
    FontAndColors faComments = new FontAndColors(faSourceCode, COMMENTS,
        null, // Font.
        null, // Background color.
        getPropColor(props, COMMENTS_PROP  + FOREGROUND_SFX, new Color(128, 128, 0)));
    al.add(faComments);

    // Root of the console tree. Its TEXT_AREA type means that, with its flag on, the console
    // colours follow "TextArea.*" like the source code.
    FontAndColors faConsole = new FontAndColors(null, CONSOLE,
        new Font(props.getProperty(CONSOLE_PROP      + FONT_NAME_SFX,  "monospaced"),            // Font name.
        getPropInt(props, CONSOLE_PROP      + FONT_STYLE_SFX,   0),   // Font style.
        getPropInt(props, CONSOLE_PROP      + FONT_SIZE_SFX,    12)), // Font size.
        getPropColor(props, CONSOLE_PROP + BACKGROUND_SFX, Color.white),        // Background color.
        getPropColor(props, CONSOLE_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, CONSOLE_PROP), ControlType.TEXT_AREA);
    al.add(faConsole);

    FontAndColors faConsoleSel = new FontAndColors(faConsole, CONSOLE_SELECTED,
        null,    // Font.
        getPropColor(props, CONSOLE_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)),  // Background color.
        getPropColor(props, CONSOLE_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, CONSOLE_SELECTED_PROP), ControlType.TEXT_AREA_SELECTED);
    al.add(faConsoleSel);

    // Its own inheritance flag is false, but its null background resolves through Console's
    // getBackground(false), so the look-and-feel rule of the parent still applies to it.
    FontAndColors faConsoleStderr = new FontAndColors(faConsole, CONSOLE_STDERR,
        null, // Font.
        null, // Background color.
        getPropColor(props, CONSOLE_STDERR_PROP + FOREGROUND_SFX, Color.red));
    al.add(faConsoleStderr);

    // Owns nothing. It exists to appear in the list and to carry the "Level n" children, and it
    // resolves everything through Source code.
    FontAndColors faCopySource = new FontAndColors(faSourceCode, COPY_SOURCE,
        null, // Font.
        null,  // Background color.
        null);
    al.add(faCopySource);

    // Array with source copy colors by token level.

    StringTokenizer stCopySrcColors = new StringTokenizer(copySourcePattern, ";");
    // Sized from countTokens before the loop consumes the tokens. An empty pattern gives a
    // zero-length array and no children.
    FontAndColors[] faSrcCopyColors = new FontAndColors[stCopySrcColors.countTokens()];

    // Names are 1-based while array slots are 0-based. On the left of the assignment the index
    // nIdx-1 is evaluated before the right side post-increments nIdx: the first pass fills slot 0
    // with "Level 1" and leaves nIdx at 2.
    int nIdx = 1;

    while (stCopySrcColors.hasMoreTokens()) {
      faSrcCopyColors[nIdx-1] = new FontAndColors(faSourceCode, COPY_SOURCE_COLOR_PATTERN_PREFIX + nIdx++,
          null, // Font.
          new Color(Integer.parseInt(stCopySrcColors.nextToken())), // Background color.
          null);
    }
    // The children hang under Copy source with Source code as their parent, but they are never
    // added to al, so they are reachable only through getChildren.
    faCopySource.setChildren(faSrcCopyColors);

    // Five-argument constructor, so its yellow-and-black default never follows the look-and-feel.
    FontAndColors faCurrentLine = new FontAndColors(faSourceCode, CURRENT_LINE,
        null, // Font.
        getPropColor(props, CURRENT_LINE_PROP + BACKGROUND_SFX, Color.yellow), // Background color.
        getPropColor(props, CURRENT_LINE_PROP + FOREGROUND_SFX, Color.black));
    al.add(faCurrentLine);

    // Root for the display tree, with its own dialog font and the LIST look-and-feel mapping.
    FontAndColors faDisplayTree = new FontAndColors(null, DISPLAY_TREE,
        new Font(props.getProperty(DISPLAY_TREE_PROP + FONT_NAME_SFX,  "dialog"),              // Font name.
        getPropInt(props, DISPLAY_TREE_PROP + FONT_STYLE_SFX,   0),        // Font style.
        getPropInt(props, DISPLAY_TREE_PROP + FONT_SIZE_SFX,    10)),      // Font size.
        getPropColor(props, DISPLAY_TREE_PROP + BACKGROUND_SFX, Color.white),          // Background color.
        getPropColor(props, DISPLAY_TREE_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, DISPLAY_TREE_PROP), ControlType.LIST);
    al.add(faDisplayTree);

    FontAndColors faDisplayTreeSel = new FontAndColors(faDisplayTree, DISPLAY_TREE_SELECTED,
        null, // Font.
        getPropColor(props, DISPLAY_TREE_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, DISPLAY_TREE_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, DISPLAY_TREE_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faDisplayTreeSel);

    // Owns only a foreground. Like the other token-colour entries, it takes font and background
    // from Source code.
    FontAndColors faFigurativeConsts = new FontAndColors(faSourceCode, FIGURATIVE_CONSTS,
        null, // Font.
        null, // Background color.
        getPropColor(props, FIGURATIVE_CONSTS_PROP   + FOREGROUND_SFX, new Color(204, 102, 0)));
    al.add(faFigurativeConsts);

    // Owns both colours, so highlighted text never shows the look-and-feel colours even when
    // Source code does.
    FontAndColors faHighlightedBySearch = new FontAndColors(faSourceCode, HIGHLIGHTED_BY_SEARCH,
        null, // Font.
        getPropColor(props, HIGHLIGHT_BY_SEARCH_PROP   + BACKGROUND_SFX, new Color(49, 106, 197)),  // Background color.
        getPropColor(props, HIGHLIGHT_BY_SEARCH_PROP   + FOREGROUND_SFX, Color.white));
    al.add(faHighlightedBySearch);

    // Owns only a foreground, so the keyword colour is the one value this entry saves.
    FontAndColors faKeywords = new FontAndColors(faSourceCode, KEYWORDS,
        null, // Font.
        null, // Background color.
        getPropColor(props, KEYWORDS_PROP   + FOREGROUND_SFX, new Color(0, 0, 255)));
    al.add(faKeywords);

    FontAndColors faLevNums = new FontAndColors(faSourceCode, LEV_NUMS,
        null, // Font.
        null,          // Background color.
        getPropColor(props, LEVEL_NUMBER_PROP + FOREGROUND_SFX, new Color(204, 0, 204)));
    al.add(faLevNums);

    // A separate root with a monospaced 12 default, so its font is set independently of the source
    // code font.
    FontAndColors faLineCommand = new FontAndColors(null, LINE_COMMAND,
        new Font(props.getProperty(LINE_COMMAND_PROP + FONT_NAME_SFX,  "monospaced"),              // Font name.
        getPropInt(props, LINE_COMMAND_PROP + FONT_STYLE_SFX,   0),        // Font style.
        getPropInt(props, LINE_COMMAND_PROP + FONT_SIZE_SFX,    12)),      // Font size.
        getPropColor(props, LINE_COMMAND_PROP + BACKGROUND_SFX, Color.white),          // Background color.
        getPropColor(props, LINE_COMMAND_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, LINE_COMMAND_PROP), ControlType.TEXT_AREA);
    al.add(faLineCommand);

    FontAndColors faLineCommandSel = new FontAndColors(faLineCommand, LINE_COMMAND_SELECTED,
        null, // Font.
        getPropColor(props, LINE_COMMAND_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, LINE_COMMAND_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, LINE_COMMAND_SELECTED_PROP), ControlType.TEXT_AREA_SELECTED);
    al.add(faLineCommandSel);

    // Owns both colours but takes its font from Source code, so the line numbers resize with the
    // source.
    FontAndColors faLineNumberColumn = new FontAndColors(faSourceCode, LINE_NUMBER_COLUMN,
        null, // Font.
        getPropColor(props, LINE_NUMBER_COLUMN_PROP + BACKGROUND_SFX, new Color(236, 233, 216)), // Background color.
        getPropColor(props, LINE_NUMBER_COLUMN_PROP + FOREGROUND_SFX, new Color(120, 120, 120)));
    al.add(faLineNumberColumn);

    // Root for the monitor list, paired below with its selected entry, which owns both colours.
    FontAndColors faMonitorList = new FontAndColors(null, MONITOR_LIST,
        new Font(props.getProperty(MONITOR_LIST_PROP + FONT_NAME_SFX,  "dialog"),              // Font name.
        getPropInt(props, MONITOR_LIST_PROP + FONT_STYLE_SFX,   0),        // Font style.
        getPropInt(props, MONITOR_LIST_PROP + FONT_SIZE_SFX,    10)),      // Font size.
        getPropColor(props, MONITOR_LIST_PROP + BACKGROUND_SFX, Color.white),          // Background color.
        getPropColor(props, MONITOR_LIST_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, MONITOR_LIST_PROP), ControlType.LIST);
    al.add(faMonitorList);

    FontAndColors faMonitorListSel = new FontAndColors(faMonitorList, MONITOR_LIST_SELECTED,
        null, // Font.
        getPropColor(props, MONITOR_LIST_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, MONITOR_LIST_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, MONITOR_LIST_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faMonitorListSel);

    // Owns only the foreground used for numeric literals. The rest comes from Source code.
    FontAndColors faNums = new FontAndColors(faSourceCode, NUMBERS,
        null, // Font.
        null,         // Background color.
        getPropColor(props, NUMBERS_PROP    + FOREGROUND_SFX, new Color(204, 0, 0)));
    al.add(faNums);

    // Root for the output area. Its stderr child below owns only a red foreground.
    FontAndColors faOutputArea = new FontAndColors(null, OUTPUT_AREA,
        new Font(props.getProperty(OUTPUT_AREA_PROP + FONT_NAME_SFX,  "monospaced"),           // Font name.
        getPropInt(props, OUTPUT_AREA_PROP + FONT_STYLE_SFX,   0),        // Font style.
        getPropInt(props, OUTPUT_AREA_PROP + FONT_SIZE_SFX,    12)),      // Font size.
        getPropColor(props, OUTPUT_AREA_PROP + BACKGROUND_SFX, Color.white),              // Background color.
        getPropColor(props, OUTPUT_AREA_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, OUTPUT_AREA_PROP), ControlType.TEXT_AREA);
    al.add(faOutputArea);

    FontAndColors faOutAreaSel = new FontAndColors(faOutputArea, OUTPUT_AREA_SELECTED,
        null, // Font.
        getPropColor(props, OUTPUT_AREA_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, OUTPUT_AREA_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, OUTPUT_AREA_SELECTED_PROP), ControlType.TEXT_AREA_SELECTED);
    al.add(faOutAreaSel);

    FontAndColors faOutputAreaStderr = new FontAndColors(faOutputArea, OUTPUT_AREA_STDERR,
        null, // Font.
        null, // Background color.
        getPropColor(props, OUTPUT_AREA_STDERR_PROP + FOREGROUND_SFX, Color.red));
    al.add(faOutputAreaStderr);

    // Root for the call stack list, with dialog 10 defaults.
    FontAndColors faPerformStack = new FontAndColors(null, PERFORM_STACK,
        new Font(props.getProperty(PERFORM_STACK_PROP + FONT_NAME_SFX,  "dialog"),             // Font name.
        getPropInt(props, PERFORM_STACK_PROP + FONT_STYLE_SFX,   0),       // Font style.
        getPropInt(props, PERFORM_STACK_PROP + FONT_SIZE_SFX,    10)),     // Font size.
        getPropColor(props, PERFORM_STACK_PROP + BACKGROUND_SFX, Color.white),         // Background color.
        getPropColor(props, PERFORM_STACK_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, PERFORM_STACK_PROP), ControlType.LIST);
    al.add(faPerformStack);

    FontAndColors faPerformStackSel = new FontAndColors(faPerformStack, PERFORM_STACK_SELECTED,
        null, // Font.
        getPropColor(props, PERFORM_STACK_SELECTED_PROP + BACKGROUND_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, PERFORM_STACK_SELECTED_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, PERFORM_STACK_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faPerformStackSel);

    // Owns only the statement foreground. Font and background come from Source code.
    FontAndColors faStatements = new FontAndColors(faSourceCode, STATEMENTS,
        null, // Font.
        null,     // Background color.
        getPropColor(props, STATEMENTS_PROP + FOREGROUND_SFX, new Color(255, 0, 153)));
    al.add(faStatements);

    FontAndColors faStrings = new FontAndColors(faSourceCode, STRINGS,
        null, // Font.
        null, // Background color.
        getPropColor(props, STRINGS_PROP + FOREGROUND_SFX, new Color(0, 128, 0)));
    al.add(faStrings);

    // Unlike the other list roots, it gets no selected child entry in either theme.
    FontAndColors faThreadList = new FontAndColors(null, THREAD_LIST,
        new Font(props.getProperty(THREAD_LIST_PROP + FONT_NAME_SFX, "dialog"),                // Font name
        getPropInt(props, THREAD_LIST_PROP + FONT_STYLE_SFX, 0),           // Font style.
        getPropInt(props, THREAD_LIST_PROP + FONT_SIZE_SFX, 10)),          // Font size.
        getPropColor(props, THREAD_LIST_PROP + BACKGROUND_SFX, Color.white),           // Background color.
        getPropColor(props, THREAD_LIST_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, THREAD_LIST_PROP), ControlType.LIST);
    al.add(faThreadList);

    // Uses the TOOLTIP type, so with its flag on it takes "ToolTip.background" and
    // "ToolTip.foreground" from the look-and-feel.
    FontAndColors faVariableHint = new FontAndColors(null, DISPLAY_VARIABLE_TOOLTIP,
        new Font(props.getProperty(DISPLAY_VAR_TOOLTIP_PROP + FONT_NAME_SFX,  "sansserif"),    // Font name.
        getPropInt(props, DISPLAY_VAR_TOOLTIP_PROP + FONT_STYLE_SFX,   0),  // Font style.
        getPropInt(props, DISPLAY_VAR_TOOLTIP_PROP + FONT_SIZE_SFX,    10)),// Font size.
        getPropColor(props, DISPLAY_VAR_TOOLTIP_PROP + BACKGROUND_SFX, new Color(255, 255, 153)),  // Background color.
        getPropColor(props, DISPLAY_VAR_TOOLTIP_PROP + FOREGROUND_SFX, Color.black),
        getPropInheritFromLaf(props, DISPLAY_VAR_TOOLTIP_PROP), ControlType.TOOLTIP);
    al.add(faVariableHint);

    // Replaces the settings array and rebuilds htSettings in one step, after every entry and child
    // link is built.
    setSettings(al.toArray(new FontAndColors[al.size()]));
  }

  /**
   * Same tree and order as the light theme. Every colour key and the copy pattern key get the
   * ".dark" suffix, while fonts share the light theme's keys. getPropInheritFromLaf also appends
   * ".dark" here, because laf is FLAT_DARK whenever this runs.
   */
  private static void loadDarkTheme() {
    // Dark default: three tokens, each the packed RGB of 45, 45, 45, giving three "Level n"
    // entries.
    copySourcePattern = props.getProperty(COPY_SOURCE_PATTERN_PROP + DARK_SFX,
        Integer.toString(new Color(45, 45, 45).getRGB()) + ";" +
        Integer.toString(new Color(45, 45, 45).getRGB()) + ";" +
        Integer.toString(new Color(45, 45, 45).getRGB()));
    
    ArrayList<FontAndColors> al = new ArrayList<>();
    
    FontAndColors faSourceCode = new FontAndColors(null, SOURCE_CODE,
        new Font(props.getProperty(SOURCE_CODE_PROP      + FONT_NAME_SFX,  "monospaced"),              // Font name.
        getPropInt(props, SOURCE_CODE_PROP      + FONT_STYLE_SFX,   0),     // Font style.
        getPropInt(props, SOURCE_CODE_PROP      + FONT_SIZE_SFX,    12)),   // Font size.
        getPropColor(props, SOURCE_CODE_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),          // Background color.
        getPropColor(props, SOURCE_CODE_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, SOURCE_CODE_PROP), ControlType.TEXT_AREA);
    al.add(faSourceCode);

    FontAndColors faSourceCodeSel = new FontAndColors(faSourceCode, SOURCE_CODE_SELECTED,
        null, // Font.
        getPropColor(props, SOURCE_CODE_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(51, 51, 51)), // Background color.
        null,     // Foreground color.
        getPropInheritFromLaf(props, SOURCE_CODE_SELECTED_PROP, "false"), ControlType.TEXT_AREA_SELECTED);
    al.add(faSourceCodeSel);

    // As in the light theme, the flag is the literal true with type PANEL, so the stored dark
    // colour shows only with ignoreLaf.
    FontAndColors faBreakpointColumn = new FontAndColors(faSourceCode, BREAKPOINT_COLUMN,
        null, // Font.
        getPropColor(props, BREAKPOINT_COLUMN_PROP + BACKGROUND_SFX + DARK_SFX, new Color(25, 25, 25)), // Background color.
        null,   // Foreground color.
        true, ControlType.PANEL);
    al.add(faBreakpointColumn);

    FontAndColors faBreakpointLine = new FontAndColors(faSourceCode, BREAKPOINT_LINE,
        null, // Font.
        getPropColor(props, BREAKPOINT_LINE_PROP   + BACKGROUND_SFX + DARK_SFX, new Color(25, 25, 25)), // Background color.
        null);  // Foreground color.
    al.add(faBreakpointLine);

    FontAndColors faBreakpointList = new FontAndColors(null, BREAKPOINT_LIST,
        new Font(props.getProperty(BREAKPOINT_LIST_PROP + FONT_NAME_SFX,  "dialog"),           // Font name.
        getPropInt(props, BREAKPOINT_LIST_PROP + FONT_STYLE_SFX,   0),    // Font style.
        getPropInt(props, BREAKPOINT_LIST_PROP + FONT_SIZE_SFX,    10)),  // Font size.
        getPropColor(props, BREAKPOINT_LIST_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),      // Background color.
        getPropColor(props, BREAKPOINT_LIST_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, BREAKPOINT_LIST_PROP), ControlType.LIST);
    al.add(faBreakpointList);

    FontAndColors faBreakpointListSel = new FontAndColors(faBreakpointList, BREAKPOINT_LIST_SELECTED,
        null,    // Font.
        getPropColor(props, BREAKPOINT_LIST_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, BREAKPOINT_LIST_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, Color.black),
        getPropInheritFromLaf(props, BREAKPOINT_LIST_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faBreakpointListSel);

    FontAndColors faCommandHistory = new FontAndColors(null, CMD_HISTORY,
        new Font(props.getProperty(CMD_HISTORY_PROP + FONT_NAME_SFX, "dialog"),                                    // Font name.
        getPropInt(props, CMD_HISTORY_PROP + FONT_STYLE_SFX, 0),                                    // Font style.
        getPropInt(props, CMD_HISTORY_PROP + FONT_SIZE_SFX, 10)),                                 // Font size.
        getPropColor(props, CMD_HISTORY_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),           // Background color.
        getPropColor(props, CMD_HISTORY_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, CMD_HISTORY_PROP), ControlType.LIST);
    al.add(faCommandHistory);

    FontAndColors faCommandHistorySel = new FontAndColors(faCommandHistory, CMD_HISTORY_SELECTED,
        null,    // Font.
        getPropColor(props, CMD_HISTORY_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, CMD_HISTORY_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, Color.black),
        getPropInheritFromLaf(props, CMD_HISTORY_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faCommandHistorySel);

    FontAndColors faComments = new FontAndColors(faSourceCode, COMMENTS,
        null,  // Font.
        null,  // Background color.
        getPropColor(props, COMMENTS_PROP     + FOREGROUND_SFX + DARK_SFX, new Color(153, 153, 153)));
    al.add(faComments);

    FontAndColors faConsole = new FontAndColors(null, CONSOLE,
        new Font(props.getProperty(CONSOLE_PROP + FONT_NAME_SFX, "monospaced"),                            // Font name.
        getPropInt(props, CONSOLE_PROP + FONT_STYLE_SFX, 0),                            // Font style.
        getPropInt(props, CONSOLE_PROP + FONT_SIZE_SFX, 12)),                // Font size.
        getPropColor(props, CONSOLE_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),     // Background color.
        getPropColor(props, CONSOLE_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, CONSOLE_PROP), ControlType.TEXT_AREA);
    al.add(faConsole);

    // Unlike most dark selected entries, it defaults to a light grey foreground on a dark grey
    // background rather than black on pale blue.
    FontAndColors faConsoleSel = new FontAndColors(faConsole, CONSOLE_SELECTED,
        null,    // Font.
        getPropColor(props, CONSOLE_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(51, 51, 51)),						
        getPropColor(props, CONSOLE_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, new Color(204, 204, 204)),
        getPropInheritFromLaf(props, CONSOLE_SELECTED_PROP), ControlType.TEXT_AREA_SELECTED);
    al.add(faConsoleSel);

    // Its foreground defaults to the RGB colour 255, 51, 51 instead of plain red. Background and
    // font come from Console.
    FontAndColors faConsoleStderr = new FontAndColors(faConsole, CONSOLE_STDERR,
        null, // Font.
        null, // Background color.
        getPropColor(props, CONSOLE_STDERR_PROP + FOREGROUND_SFX + DARK_SFX, new Color(255, 51, 51)));
    al.add(faConsoleStderr);

    FontAndColors faCopySource = new FontAndColors(faSourceCode, COPY_SOURCE,
        null, // Font.
        null,  // Background color.
        null);
    al.add(faCopySource);

    // Array with source copy colors by token level.

    StringTokenizer stCopySrcColors = new StringTokenizer(copySourcePattern, ";");
    // Same sizing as the light loop: one slot per ";"-separated token, with the index and name
    // offset by one.
    FontAndColors[] faSrcCopyColors = new FontAndColors[stCopySrcColors.countTokens()];

    int nIdx = 1;

    while (stCopySrcColors.hasMoreTokens()) {
      faSrcCopyColors[nIdx-1] = new FontAndColors(faSourceCode, COPY_SOURCE_COLOR_PATTERN_PREFIX + nIdx++,
          null, // Font.
          new Color(Integer.parseInt(stCopySrcColors.nextToken())), // Background color.
          null);
    }
    // As in the light theme, the level entries are reachable only through this parent's children.
    faCopySource.setChildren(faSrcCopyColors);

    // Five-argument constructor, so the current line never follows the look-and-feel in the dark
    // theme either.
    FontAndColors faCurrentLine = new FontAndColors(faSourceCode, CURRENT_LINE,
        null, // Font.
        getPropColor(props, CURRENT_LINE_PROP + BACKGROUND_SFX + DARK_SFX, new Color(50, 53, 7)), // Background color.
        getPropColor(props, CURRENT_LINE_PROP + FOREGROUND_SFX + DARK_SFX, Color.black));
    al.add(faCurrentLine);

    FontAndColors faDisplayTree = new FontAndColors(null, DISPLAY_TREE,
        new Font(props.getProperty(DISPLAY_TREE_PROP + FONT_NAME_SFX, "dialog"),                            // Font name.
        getPropInt(props, DISPLAY_TREE_PROP + FONT_STYLE_SFX, 0),                            // Font style.
        getPropInt(props, DISPLAY_TREE_PROP + FONT_SIZE_SFX, 10)),                         // Font size.
        getPropColor(props, DISPLAY_TREE_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),         // Background color.
        getPropColor(props, DISPLAY_TREE_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, DISPLAY_TREE_PROP), ControlType.LIST);
    al.add(faDisplayTree);

    FontAndColors faDisplayTreeSel = new FontAndColors(faDisplayTree, DISPLAY_TREE_SELECTED,
        null,    // Font.
        getPropColor(props, DISPLAY_TREE_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, DISPLAY_TREE_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, Color.black),
        getPropInheritFromLaf(props, DISPLAY_TREE_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faDisplayTreeSel);

    FontAndColors faFigurativeConsts = new FontAndColors(faSourceCode, FIGURATIVE_CONSTS,
        null, // Font.
        null, // Background color.
        getPropColor(props, FIGURATIVE_CONSTS_PROP   + FOREGROUND_SFX + DARK_SFX, new Color(0, 153, 102)));
    al.add(faFigurativeConsts);

    FontAndColors faHighlightedBySearch = new FontAndColors(faSourceCode, HIGHLIGHTED_BY_SEARCH,
        null, // Font.
        getPropColor(props, HIGHLIGHT_BY_SEARCH_PROP   + BACKGROUND_SFX + DARK_SFX, new Color(49, 106, 197)),    // Background color.
        getPropColor(props, HIGHLIGHT_BY_SEARCH_PROP   + FOREGROUND_SFX + DARK_SFX, Color.white));
    al.add(faHighlightedBySearch);

    FontAndColors faKeywords = new FontAndColors(faSourceCode, KEYWORDS,
        null, // Font.
        null, // Background color.
        getPropColor(props, KEYWORDS_PROP   + FOREGROUND_SFX + DARK_SFX, new Color(117, 190, 212)));
    al.add(faKeywords);

    FontAndColors faLevNums = new FontAndColors(faSourceCode, LEV_NUMS,
        null, // Font.
        null,          // Background color.
        getPropColor(props, LEVEL_NUMBER_PROP + FOREGROUND_SFX + DARK_SFX, new Color(168, 95, 113)));
    al.add(faLevNums);

    FontAndColors faLineCommand = new FontAndColors(null, LINE_COMMAND,
        new Font(props.getProperty(LINE_COMMAND_PROP + FONT_NAME_SFX, "monospaced"),                        // Font name.
        getPropInt(props, LINE_COMMAND_PROP + FONT_STYLE_SFX, 0),                        // Font style.
        getPropInt(props, LINE_COMMAND_PROP + FONT_SIZE_SFX, 12)),              // Font size.
        getPropColor(props, LINE_COMMAND_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),       // Background color.
        getPropColor(props, LINE_COMMAND_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, LINE_COMMAND_PROP), ControlType.TEXT_AREA);
    al.add(faLineCommand);

    FontAndColors faLineCommandSel = new FontAndColors(faLineCommand, LINE_COMMAND_SELECTED,
        null,    // Font.
        getPropColor(props, LINE_COMMAND_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, LINE_COMMAND_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, Color.black),
        getPropInheritFromLaf(props, LINE_COMMAND_SELECTED_PROP), ControlType.TEXT_AREA_SELECTED);
    al.add(faLineCommandSel);

    // In the dark theme the line number column owns both colours, defaulting to white on dark
    // grey.
    FontAndColors faLineNumberColumn = new FontAndColors(faSourceCode, LINE_NUMBER_COLUMN,
        null, // Font.
        getPropColor(props, LINE_NUMBER_COLUMN_PROP + BACKGROUND_SFX + DARK_SFX, new Color(51, 51, 51)), // Background color.
        getPropColor(props, LINE_NUMBER_COLUMN_PROP + FOREGROUND_SFX + DARK_SFX, Color.white));
    al.add(faLineNumberColumn);

    FontAndColors faMonitorList = new FontAndColors(null, MONITOR_LIST,
        new Font(props.getProperty(MONITOR_LIST_PROP + FONT_NAME_SFX, "dialog"),                            // Font name.
        getPropInt(props, MONITOR_LIST_PROP + FONT_STYLE_SFX, 0),                            // Font style.
        getPropInt(props, MONITOR_LIST_PROP + FONT_SIZE_SFX, 10)),                         // Font size.
        getPropColor(props, MONITOR_LIST_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),         // Background color.
        getPropColor(props, MONITOR_LIST_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, MONITOR_LIST_PROP), ControlType.LIST);
    al.add(faMonitorList);

    FontAndColors faMonitorListSel = new FontAndColors(faMonitorList, MONITOR_LIST_SELECTED,
        null,    // Font.
        getPropColor(props, MONITOR_LIST_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(204, 204, 255)), // Background color.
        getPropColor(props, MONITOR_LIST_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, Color.black),
        getPropInheritFromLaf(props, MONITOR_LIST_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faMonitorListSel);

    FontAndColors faNums = new FontAndColors(faSourceCode, NUMBERS,
        null, // Font.
        null,         // Background color.
        getPropColor(props, NUMBERS_PROP    + FOREGROUND_SFX + DARK_SFX, new Color(158, 175, 137)));
    al.add(faNums);

    FontAndColors faOutputArea = new FontAndColors(null, OUTPUT_AREA,
        new Font(props.getProperty(OUTPUT_AREA_PROP + FONT_NAME_SFX, "monospaced"),                        // Font name.
        getPropInt(props, OUTPUT_AREA_PROP + FONT_STYLE_SFX, 0),                        // Font style.
        getPropInt(props, OUTPUT_AREA_PROP + FONT_SIZE_SFX, 12)),              // Font size.
        getPropColor(props, OUTPUT_AREA_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),             // Background color.
        getPropColor(props, OUTPUT_AREA_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, OUTPUT_AREA_PROP), ControlType.TEXT_AREA);
    al.add(faOutputArea);

    FontAndColors faOutAreaSel = new FontAndColors(faOutputArea, OUTPUT_AREA_SELECTED,
        null,    // Font.
        getPropColor(props, OUTPUT_AREA_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(204, 204, 255)),   // Background color.
        getPropColor(props, OUTPUT_AREA_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, Color.black),
        getPropInheritFromLaf(props, OUTPUT_AREA_SELECTED_PROP), ControlType.TEXT_AREA_SELECTED);
    al.add(faOutAreaSel);

    // The dark stderr colour defaults to the RGB colour 255, 153, 0 rather than red.
    FontAndColors faOutputAreaStderr = new FontAndColors(faOutputArea, OUTPUT_AREA_STDERR,
        null, // Font.
        null, // Background color.
        getPropColor(props, OUTPUT_AREA_STDERR_PROP + FOREGROUND_SFX + DARK_SFX, new Color(255, 153, 0)));
    al.add(faOutputAreaStderr);

    FontAndColors faPerformStack = new FontAndColors(null, PERFORM_STACK,
        new Font(props.getProperty(PERFORM_STACK_PROP + FONT_NAME_SFX, "dialog"),                              // Font name.
        getPropInt(props, PERFORM_STACK_PROP + FONT_STYLE_SFX, 0),                              // Font style.
        getPropInt(props, PERFORM_STACK_PROP + FONT_SIZE_SFX, 10)),                           // Font size.
        getPropColor(props, PERFORM_STACK_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),          // Background color.
        getPropColor(props, PERFORM_STACK_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, PERFORM_STACK_PROP), ControlType.LIST);
    al.add(faPerformStack);

    FontAndColors faPerformStackSel = new FontAndColors(faPerformStack, PERFORM_STACK_SELECTED,
        null,    // Font.
        getPropColor(props, PERFORM_STACK_SELECTED_PROP + BACKGROUND_SFX + DARK_SFX, new Color(204, 204, 255)),  // Background color.
        getPropColor(props, PERFORM_STACK_SELECTED_PROP + FOREGROUND_SFX + DARK_SFX, Color.black),
        getPropInheritFromLaf(props, PERFORM_STACK_SELECTED_PROP), ControlType.LIST_SELECTED);
    al.add(faPerformStackSel);

    FontAndColors faStatements = new FontAndColors(faSourceCode, STATEMENTS,
        null, // Font.
        null,     // Background color.
        getPropColor(props, STATEMENTS_PROP + FOREGROUND_SFX + DARK_SFX, new Color(168, 95, 113)));
    al.add(faStatements);

    FontAndColors faStrings = new FontAndColors(faSourceCode, STRINGS,
        null, // Font.
        null, // Background color.
        getPropColor(props, STRINGS_PROP  + FOREGROUND_SFX + DARK_SFX, new Color(187, 138, 109)));
    al.add(faStrings);

    FontAndColors faThreadList = new FontAndColors(null, THREAD_LIST,
        new Font(props.getProperty(THREAD_LIST_PROP + FONT_NAME_SFX, "dialog"),             // Font name.
        getPropInt(props, THREAD_LIST_PROP + FONT_STYLE_SFX, 0),            // Font style.
        getPropInt(props, THREAD_LIST_PROP + FONT_SIZE_SFX, 10)),         // Font size.
        getPropColor(props, THREAD_LIST_PROP + BACKGROUND_SFX + DARK_SFX, Color.black),        // Background color.
        getPropColor(props, THREAD_LIST_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, THREAD_LIST_PROP), ControlType.LIST);
    al.add(faThreadList);

    // The dark tooltip defaults to white on the RGB colour 64, 64, 64, with the same sansserif 10
    // font.
    FontAndColors faVariableHint = new FontAndColors(null, DISPLAY_VARIABLE_TOOLTIP,
        new Font(props.getProperty(DISPLAY_VAR_TOOLTIP_PROP + FONT_NAME_SFX,  "sansserif"),		// Font name.
        getPropInt(props, DISPLAY_VAR_TOOLTIP_PROP + FONT_STYLE_SFX,   0),  // Font style.
        getPropInt(props, DISPLAY_VAR_TOOLTIP_PROP + FONT_SIZE_SFX,    10)),// Font size.
        getPropColor(props, DISPLAY_VAR_TOOLTIP_PROP + BACKGROUND_SFX + DARK_SFX, new Color(64, 64, 64)),  // Background color.
        getPropColor(props, DISPLAY_VAR_TOOLTIP_PROP + FOREGROUND_SFX + DARK_SFX, Color.white),
        getPropInheritFromLaf(props, DISPLAY_VAR_TOOLTIP_PROP), ControlType.TOOLTIP);
    al.add(faVariableHint);

    // As in the light loader, this replaces every entry at once.
    setSettings(al.toArray(new FontAndColors[al.size()]));
  }
  
  /**
   * parseInt(null) throws NumberFormatException, so a missing key and bad text both reach the
   * catch. For example, "12" gives 12, "" gives def, and "12.5" gives def.
   */
  private static int getPropInt(Properties props, String name, int def) {
    try {
      int l = Integer.parseInt(props.getProperty(name));
      return l;
    } catch (Exception e) {
      return def;
    }
  }
  
  /**
   * The stored int is a packed RGB value. The Color(int) constructor ignores the top byte and
   * always makes an opaque colour, so "-1" gives white and a missing or bad value gives def.
   */
  private static Color getPropColor(Properties props, String name, Color def) {
    try {
      Color c = new Color(Integer.parseInt(props.getProperty(name)));
      return c;
    } catch (Exception e) {
      return def;
    }
  }
  
  /**
   * Most entries default to following the look-and-feel when the file holds no flag.
   */
  private static boolean getPropInheritFromLaf(Properties props, String name) {
    return getPropInheritFromLaf(props, name, "true");
  }
  
  /**
   * Builds name + ".def_laf", plus ".dark" when laf is FLAT_DARK. Only the exact lower-case text
   * "false" turns the flag off: "FALSE" or any other text yields true. The Source code (selected)
   * entry passes "false" as the default.
   */
  private static boolean getPropInheritFromLaf(Properties props, String name, String def) {
    String key;
    
    key = name + DEF_LAF_SFX;
    switch (laf) {
    case FLAT_LIGHT:
    case SYSTEM:
    case METAL:
    case NIMBUS:
      break;
    default:
      key += DARK_SFX;
    }
    
    // The missing-key default is fed through the same test, so a def of "false" yields false and
    // any other def yields true.
    return !"false".equals(props.getProperty(key, def));
  }
  
  /**
   * Expects the full key, such as "debugger.commands.alias.run", not the bare command. An unknown
   * key returns null.
   */
  public static String getCommandAlias(String alias) {
    return commandAliasis.getProperty(alias);
  }

  /**
   * Changes only the in-memory table. The value reaches the file at the next saveSettings, which
   * copies every key, including new ones.
   */
  public static void setCommandAlias(String alias, String command) {
    commandAliasis.setProperty(alias, command);
  }
  
  /**
   * Takes a full key such as RUN_SHORTCUT and returns the raw text for getShortcutParams, or null
   * for an unknown key.
   */
  public static String getShortcut(String action) {
    return shortcuts.getProperty(action);
  }
  
  /**
   * The text should follow the "modifiers keyCode" or "keyCode" form, because getShortcutParams
   * turns anything it cannot parse into 0.
   */
  public static void setShortcut(String action, String keyCode) {
    shortcuts.setProperty(action, keyCode);
  }

  
  /**
   * Set variable hint delay.
   * 
   * @param variableHintDelay     Variable hint delay.
   */
  public static void setVariableHintDelay(int variableHintDelay) {
    // Like every setter in this class, it changes only the static field. The file is updated at
    // the next saveSettings.
    Settings.variableHintDelay = variableHintDelay;
  }
  
  /**
   * Return hand mouse delay.
   * 
   * @return            Hand mouse delay.
   */
  public static int getVariableHandMouseDelay() {
    return variableHandMouseDelay;
  }

  /**
   * Set hand mouse delay.
   * 
   * @param tmp          Hand mouse delay.
   */
  public static void setVariableHandMouseDelay(int tmp) {
    Settings.variableHandMouseDelay = tmp;
  }
  
  /**
   * Return true if variable hint is enabled.
   * 
   * @return            true if variable hint is enabled.
   */
  public static boolean isVariableHintEnabled() {
    return variableHintEnabled;
  }
  
  /**
   * Return true if hand mouse is enabled.
   * 
   * @return            true if hand mouse is enabled.
   */
  public static boolean isVariableHandMouseEnabled() {
    return variableHandMouseEnabled;
  }

  /**
   * Set variable hint enabled state.
   * 
   * @param enabled     true if variable hint is enabled.
   */
  public static void setVariableHintEnabled(boolean enabled) {
    Settings.variableHintEnabled = enabled;
  }
  
  /**
   * Set hand mouse enabled state.
   * 
   * @param enabled     true if hand mouse is enabled.
   */
  public static void setVariableHandMouseEnabled(boolean enabled) {
    Settings.variableHandMouseEnabled = enabled;
  }

  /**
   * Return true if the new monitors must be enabled at creation.
   *  
   * @return            True if the new monitors must be enabled at creation.
   */
  public static boolean getDefaultMonitorEnabledState() {
    return defaultMonitorEnabledState;
  }
  
  /**
   * Set enabled state of the new monitors.
   * 
   * @param defaultMonitorEnabledState  true if the new monitors are to be enabled at creation.
   */
  public static void setDefaultMonitorEnabledState(boolean defaultMonitorEnabledState) {
    Settings.defaultMonitorEnabledState = defaultMonitorEnabledState;
  }
  
  /**
   * Return true if the new breakpoints must be enabled at creation.
   * 
   * @return              true if the new breakpoints must be enabled at creation.
   */
  public static boolean getDefaultBreakpointEnabledState() {
    return defaultBreakpointEnabledState;
  }
  
  /**
   * Set enabled state of the new breakpoints.
   * 
   * @param defaultBreakpointEnabledState   true if the new breakpoints are to be enabled at creation.
   */
  public static void setDefaultBreakpointEnabledState(boolean defaultBreakpointEnabledState) {
    Settings.defaultBreakpointEnabledState = defaultBreakpointEnabledState;
  }
  
  /**
   * Set thread table columns width.
   * 
   * @param name      Name column width.
   * @param par       Paragraph column width.
   * @param prog      Program column width.
   */
  public static void setThreadTableColumnsWidths(int name, int par, int prog) {
    // Parameters arrive as name, paragraph, program. The call stack setter below uses a different
    // order, so callers must match each signature.
    Settings.threadTableParagraphColumnWidth = par;
    Settings.threadTableNameColumnWidth = name;
    Settings.threadTableProgramColumnWidth = prog;
  }
  
  /**
   * Return thread table Name column width.
   * 
   * @return      Thread table Name column width.
   */
  public static int getThreadTableNameColumnWidth() {
    return threadTableNameColumnWidth;
  }
  
  /**
   * Return thread table Paragraph column width.
   * 
   * @return      Thread table Paragraph column width.
   */
  public static int getThreadTableParagraphColumnWidth() {
    return threadTableParagraphColumnWidth;
  }
  
  /**
   * Return thread table Program column width.
   * 
   * @return      Thread table Program column width.
   */
  public static int getThreadTableProgramColumnWidth() {
    return threadTableProgramColumnWidth;
  } 
  
  /**
   * Set call stack table columns width.
   * 
   * @param par       Paragraph column width.
   * @param loc       Location column width.
   * @param prog      Program column width.
   */
  public static void setCallStackTableColumnsWidths(int par, int loc, int prog) {
    // The order is paragraph, location, program. The three values are written to the file by
    // saveSettings under the PERFORM_STACK_* width keys.
    Settings.callStackTableParagraphColumnWidth = par;
    Settings.callStackTableLocationColumnWidth = loc;
    Settings.callStackTableProgramColumnWidth = prog;
  }

  /**
   * Return call stack table Paragraph column width.
   * 
   * @return      Call stack table Paragraph column width.
   */
  public static int getCallStackTableParagraphColumnWidth() {
    return callStackTableParagraphColumnWidth;
  }
  
  /**
   * Return call stack table Location column width.
   * 
   * @return      Call stack table Location column width.
   */
  public static int getCallStackTableLocationColumnWidth() {
    return callStackTableLocationColumnWidth;
  }
  
  /**
   * Return call stack table Program column width.
   * 
   * @return      Call stack table Program column width.
   */
  public static int getCallStackTableProgramColumnWidth() {
    return callStackTableProgramColumnWidth;
  }

  /**
   * Return display var tooltip delay value.
   * 
   * @return        Value of display var tooltip delay.
   */
  public static int getVariableHintDelay() {
    return variableHintDelay;
  }
  
  /**
   * Set the color pattern for source copy token levels.
   * 
   * @param copySourcePattern     Copy source tokens levels color pattern.
   */
  public static void setCopySourcePattern(String copySourcePattern) {
    // Changes only the string. The "Level n" entries built from it are rebuilt only when
    // loadFontAndColors runs, and saveSettings stores it under the pattern key suffixed for the
    // current laf.
    Settings.copySourcePattern = copySourcePattern;
  }
  
  /**
   * Get the color pattern for source copy token levels.
   * 
   * @return        Color pattern for source copy token levels.
   */
  public static String getCopySourcePattern() {
    // Returns the ";"-separated packed RGB ints that the theme loaders split into one level entry
    // per token.
    return copySourcePattern;
  }

  /**
   * Set hex option value (true if variable values are to be displayed in hex).
   * 
   * @param hexOption           true if variable values are to be displayed in hex.
   */
  public static void setHexOption(boolean hexOption) {
    // Saved as 1 or 0, matching the loader's exact-1 test.
    Settings.hexOption = hexOption;
  }

  /**
   * Get hex option value (true if variable values are to be displayed in hex).
   * 
   * @return                    true if variable values are to be displayed in hex.
   */
  public static boolean getHexOption() {
    return hexOption;
  }
  
  /**
   * Set autosave (saving of output in the session output file).
   * 
   * @param autoSave            true if output is to be saved on the file.
   */
  public static void setAutosave(boolean autoSave) {
    Settings.autoSave = autoSave;
  }

  /**
   * Get autosave (true if output is to be saved in the session output file).
   * 
   * @return                    true if output is to be saved in the session output file.
   */
  public static boolean getAutosave() {
    return autoSave;
  }

  /**
   * Set session output file name.
   * 
   * @param sessionOutputFileName      Session output file name.
   */
  public static void setSessionOutputFileName(String sessionOutputFileName) {
    // Written back verbatim at save. The setter does not check the name.
    Settings.sessionOutputFileName = sessionOutputFileName;
  }

  /**
   * Get session file name.
   * 
   * @return          Session file name.
   */
  public static String getSessionOutputFileName() {
    return sessionOutputFileName;
  }

  /**
   * Set flag that indicates if the debugger is to ask confirmation before exit.
   * 
   * @param askConfirmWhenExit     true if confirmation is required before exit.
   */
  public static void setAskConfirmWhenExit(boolean askConfirmWhenExit) {
    Settings.askConfirmWhenExit = askConfirmWhenExit;
  }

  /**
   * Get confirm when exit option.
   * 
   * @return        true if confirmation is required before exit.
   */
  public static boolean getAskConfirmWhenExit() {
    return askConfirmWhenExit;
  }

  /**
   * Set confirm when quit option.
   * 
   * @param askConfirmWhenQuit     true if confirmation is required before quit.
   */
  public static void setAskConfirmWhenQuit(boolean askConfirmWhenQuit) {
    Settings.askConfirmWhenQuit = askConfirmWhenQuit;
  }

  /**
   * Get confirm when quit option.
   * 
   * @return        true if confirmation is required before quit.
   */
  public static boolean getAskConfirmWhenQuit() {
    return askConfirmWhenQuit;
  }
  
  /**
   * Set confirm when restart option.
   * 
   * @param askConfirmWhenRestart     true if confirmation is required before restart.
   */
  public static void setAskConfirmWhenRestart(boolean askConfirmWhenRestart) {
    Settings.askConfirmWhenRestart = askConfirmWhenRestart;
  }

  /**
   * Get confirm when restart option.
   * 
   * @return        true if confirmation is required before restart.
   */
  public static boolean getAskConfirmWhenRestart() {
    return askConfirmWhenRestart;
  }

  /**
   * Set autoconnect flag (true if the debugger is to autoconnect
   * at the startup).
   * 
   * @param autoConnect   true if the debugger is to autoconnect
   *                      at the startup.
   */
  public static void setAutoConnect(boolean autoConnect) {
    // Saved as 1 or 0 under the autoconnect key by saveSettings.
    Settings.autoConnect = autoConnect;
  }
  
  /**
   * Return the location of the main split pane divider.
   * 
   * @return              divider location.
   */
  public static int getMainSplitPaneDividerLocation() {
    return mainSplitPaneDividerLocation;
  }
  
  /**
   * Set the location of the main split pane divider.
   * 
   * @param mainSplitPaneDividerLocation    divider location.
   */
  public static void setMainSplitPaneDividerLocation(int mainSplitPaneDividerLocation) {
    Settings.mainSplitPaneDividerLocation = mainSplitPaneDividerLocation;
  }
  
  /**
   * Return the location of the output split pane divider.
   * 
   * @return              divider location.
   */
  public static int getOutputSplitPaneDividerLocation() {
    return outputSplitPaneDividerLocation;
  }
  
  /**
   * @param outputSplitPaneDividerLocation Divider location of the output splitpane.
   */
  public static void setOutputSplitPaneDividerLocation(int outputSplitPaneDividerLocation) {
    Settings.outputSplitPaneDividerLocation = outputSplitPaneDividerLocation;
  }

  public static int getSourceSplitPaneDividerLocation() {
    return sourceSplitPaneDividerLocation;
  }

  /**
   * @param sourceSplitPaneDividerLocation Divider location of the source splitpane.
   */
  public static void setSourceSplitPaneDividerLocation(int sourceSplitPaneDividerLocation) {
    Settings.sourceSplitPaneDividerLocation = sourceSplitPaneDividerLocation;
  }

  /**
   * Get the location of the variable split pane divider.
   * 
   * @return   Location of the variable split pane divider.
   */
  public static int getVariableSplitPaneDividerLocation() {
    return variableSplitPaneDividerLocation;
  }

  /**
   * Set the location of the variable split pane divider.
   * 
   * @param variableSplitPaneDividerLocation  Divider location of the variable splitpane.
   */
  public static void setVariableSplitPaneDividerLocation(int variableSplitPaneDividerLocation) {
    Settings.variableSplitPaneDividerLocation = variableSplitPaneDividerLocation;
  }
  
  /**
   * Set monitor table columns width.
   * 
   * @param nameWidth     Name column width.
   * @param valueWidth    Value column width.
   */
  public static void setMonitorTableColumnsWidths(int nameWidth, int valueWidth) {
    Settings.monitorTableNameColumnWidth = nameWidth;
    Settings.monitorTableValueColumnWidth = valueWidth;
  }
  
  /**
   * Return monitor table Name column preferred width.
   * 
   * @return    Name column preferred width.
   */
  public static int getMonitorTableNameColumnWidth() {
    return monitorTableNameColumnWidth;
  }

  /**
   * Return monitor table Value column preferred width.
   * 
   * @return    Value column preferred width.
   */
  public static int getMonitorTableValueColumnWidth() {
    return monitorTableValueColumnWidth;
  }

  /**
   * Return true if the debugger is to autoconnect at startup.
   * 
   * @return    true if the debugger is to autoconnect at startup.
   */
  public static boolean getAutoConnect() {
    return autoConnect;
  }
  
  /**
   * Set autoconnect delay.
   * 
   * @param autoConnectDelay
   */
  public static void setAutoConnectDelay(int autoConnectDelay) {
    // Stored without a range check and written back as a decimal int.
    Settings.autoConnectDelay = autoConnectDelay;
  }
  
  /**
   * Retrun the state of the "stop run-unit" flag.
   * 
   * @return              true if the run-unit is to be stopped when restart or quit is required.
   */
  public static boolean getForceStopRun() {
    return forceStopRun;
  }
  
  /**
   * Set the state of the "stop run-unit" flag.
   * 
   * @param forceStopRun  true if the run-unit is to be stopped when restart or quit is required.
   */
  public static void setForceStopRun(boolean forceStopRun) {
    Settings.forceStopRun = forceStopRun;
  }
  
  /**
   * 
   * @return autoConnectDelay
   */
  public static int getAutoConnectDelay() {
    return autoConnectDelay;
  }
  
  public static int getWindowState() {
    return windowState;
  }
  
  public static void setWindowState(int state) {
    // saveSettings writes the int back as is, and the loader reads it with Frame.NORMAL as
    // default.
    windowState = state;
  }
  
  /**
   * Return the main window boundaries.
   * 
   * @return      Main window boundaries.
   */
  public static Rectangle getWindowBounds() {
    // Returns the stored Rectangle itself, not a copy. Changing its fields changes what
    // saveSettings writes.
    return windowBounds;
  }
  
  /**
   * Set the main window boundaries.
   * 
   * @param bounds       Main window boundaries.
   */
  public static void setWindowBounds(Rectangle bounds) {
    // Keeps the reference that is passed in. It must not be null, because saveSettings reads its
    // four fields.
    windowBounds = bounds;
  }
  
  public static boolean isExpandCopiesOnLoad() {
    return expandCopiesOnLoad;
  }

  public static void setExpandCopiesOnLoad(boolean expandCopiesOnLoad) {
    // Saved through String.valueOf of 1 or 0, which gives the same text as Integer.toString.
    Settings.expandCopiesOnLoad = expandCopiesOnLoad;
  }

  /**
   * 
   * @return maxHexDumpLength
   */
  public static int getMaxHexDumpLength() {
    return maxHexDumpLength;
  }
  
  /**
   * 
   * @param maxHexDumpLength
   */
  public static void setMaxHexDumpLength(int maxHexDumpLength) {
    // Stored without a range check. The loader's default is 256.
    Settings.maxHexDumpLength = maxHexDumpLength;
  }
  
  /**
   * 
   * @return hex dump start item offset
   */
  public static int getHexDumpStartOffset() {
    return hexDumpStartOffset;
  }
  
  /**
   * 
   * @param hexDumpStartOffset
   */
  public static void setHexDumpStartOffset(int hexDumpStartOffset) {
    Settings.hexDumpStartOffset = hexDumpStartOffset;
  }
  
  /**
   * 
   * @return maxArrayLength
   */
  public static int getMaxArrayLength() {
    return maxArrayLength;
  }
  
  /**
   * 
   * @param maxArrayLength
   */
  public static void setMaxArrayLength(int maxArrayLength) {
    Settings.maxArrayLength = maxArrayLength;
  }
  
  /**
   * 
   * @return start item offset in array display
   */
  public static int getArrayStartOffset() {
    return arrayStartOffset;
  }
  
  /**
   * 
   * @param arrayStartOffset first offset in array display
   */
  public static void setArrayStartOffset(int arrayStartOffset) {
    Settings.arrayStartOffset = arrayStartOffset;
  }
  
  /**
   * 
   * @return maxTextValueLength
   */
  public static int getMaxTextValueLength() {
    return maxTextValueLength;
  }
  
  /**
   * 
   * @param maxTextValueLength
   */
  public static void setMaxTextValueLength(int maxTextValueLength) {
    Settings.maxTextValueLength = maxTextValueLength;
  }
  
  /**
   * 
   * @return maxTextValueLengthOutput
   */
  public static int getMaxTextValueLengthOutput() {
    return maxTextValueLengthOutput;
  }
  
  /**
   * 
   * @param maxTextValueLengthOutput
   */
  public static void setMaxTextValueLengthOutput(int maxTextValueLengthOutput) {
    Settings.maxTextValueLengthOutput = maxTextValueLengthOutput;
  }
  
  /**
   * Set find flags.
   * 
   * @param matchCase     value of the find match case flag.
   * @param backwards     value of the backwards search flag.
   * @param wrap          value of the wrap search flag.
   * @param whole         value of the whole word flag.
   * @param top           value of the find from top flag.
   * @param underscore    value of the minus/underscore match flag.
   */
  public static void setFindFlags(boolean matchCase, boolean backwards,
      boolean wrap, boolean whole, boolean top, boolean underscore) {
    // All six flags are replaced together. Since every parameter is boolean, the compiler cannot
    // catch arguments passed in the wrong order.
    Settings.findMatchCase = matchCase;
    Settings.findBackwardSearch = backwards;
    Settings.findWrapSearch = wrap;
    Settings.findWholeWord = whole;
    Settings.findTopSearch = top;
    Settings.findMatchMinusUnderscore = underscore;
  }
  
  /**
   * Get the value of the find match case flag.
   * 
   * @return  value of the find match case flag.
   */
  public static boolean isFindMatchCase() {
    return findMatchCase;
  }

  /**
   * Get the value of the find whole word flag.
   * 
   * @return  value of the find whole word flag.
   */
  public static boolean isFindWholeWord() {
    return findWholeWord;
  }

  /**
   * Get the value of the find backward search flag.
   * 
   * @return  Value of the find backward search flag.
   */
  public static boolean isFindBackwardSearch() {
    return findBackwardSearch;
  }

  /**
   * Get the value of the find from top flag.
   * 
   * @return  Value of the find from top flag.
   */
  public static boolean isFindTopSearch() {
    return findTopSearch;
  }

  /**
   * Get the value of the find wrap search flag.
   * 
   * @return  Value of the find wrap search flag.
   */
  public static boolean isFindWrapSearch() {
    return findWrapSearch;
  }
  
  /**
   * @returns true se il meno deve essere trattato come underscore
   */
  public static boolean isFindMatchMinusUnderscore() {
    // Read from the file as 0/1 and written back the same way at save.
    return findMatchMinusUnderscore;
  }

  public static int getSourceFormat() {
    return sourceFormat;
  }

  public static void setSourceFormat(int sourceFormat) {
    // An int kept only to be stored and saved. This class gives it no meaning.
    Settings.sourceFormat = sourceFormat;
  }

  /**
   * An unknown name yields false rather than an error, so a misspelt name reads as "not
   * inheriting".
   */
  public static boolean isInheritFromLaf(final String name) {
    FontAndColors fac;
    
    fac = htSettings.get(name);
    if (fac != null) {
      return fac.isInheritFromLaf();
    }
    
    return false;
  }
  
  /**
   * Resolves through the entry's parent chain. An unknown name yields null, and saveSettings
   * relies on each name it asks for being present.
   */
  public static Font getFont(final String name) {
    FontAndColors fac;
    
    fac = htSettings.get(name);
    if (fac != null) {
      return fac.getFont();
    }
    
    return null;
  }
  
  /**
   * Silently does nothing for an unknown name, or for an entry whose font is inherited, because of
   * the guard in FontAndColors.setFont.
   */
  public static void setFont(final String name, final Font font) {
    FontAndColors fac;
    
    fac = htSettings.get(name);
    if (fac != null) {
      fac.setFont(font);
    }
  }
  
  public static Color getBackground(final String name) {
    // Defaults to honouring the look-and-feel, so the result is what the user sees rather than
    // what is stored.
    return getBackground (name, false);
  }
  
  /**
   * With ignoreLaf true the look-and-feel step is skipped at every level of the chain.
   * saveSettings uses this to store the entry's own colour instead of the UIManager one.
   */
  public static Color getBackground(final String name, final boolean ignoreLaf) {
    FontAndColors fac;
    
    fac = htSettings.get(name);
    if (fac != null) {
      return fac.getBackground(ignoreLaf);
    }
    
    return null;
  }
  
  /**
   * Ignored for unknown names and for entries whose background is inherited.
   */
  public static void setBackground(final String name, final Color bg) {
    FontAndColors fac;
    
    fac = htSettings.get(name);
    if (fac != null) {
      fac.setBackground(bg);
    }
  }
  
  public static Color getForeground(final String name) {
    return getForeground(name, false);
  }
  
  /**
   * Same lookup as getBackground, returning null for an unknown name.
   */
  public static Color getForeground(final String name, final boolean ignoreLaf) {
    FontAndColors fac;
    
    fac = htSettings.get(name);
    if (fac != null) {
      return fac.getForeground(ignoreLaf);
    }
    
    return null;
  }
  
  /**
   * Ignored for unknown names and for entries whose foreground is inherited, like the other
   * setters.
   */
  public static void setForeground(final String name, final Color fg) {
    FontAndColors fac;
    
    fac = htSettings.get(name);
    if (fac != null) {
      fac.setForeground(fg);
    }
  }
  
  /**
   * Returns the live array. Its entries are the same objects held in htSettings, so edits made
   * through them are seen by the name lookups.
   */
  public static FontAndColors[] getSettings () {
    return settings;
  }
  
  /**
   * Keeps the array reference and re-indexes it by name. If two entries share a name, the later
   * one wins in the map.
   */
  public static void setSettings (final FontAndColors[] settings) {
    Settings.settings = settings;
    
    htSettings.clear();
    for (FontAndColors fac : Settings.settings) {
      htSettings.put(fac.getName(), fac);
    }
  }
  
  /**
   * Copies every field and entry into props, then rewrites the file with sorted lines. Fonts use
   * unsuffixed keys, while colours, flags and the copy pattern use the theme suffix. Keys of the
   * other theme already in props are left as they are.
   */
  public static void saveSettings() {
    // Empty for the four light choices and ".dark" for FLAT_DARK, matching the suffix the loaders
    // read.
    String dark = "";
    
    switch (laf) {
    case FLAT_LIGHT:
    case SYSTEM:
    case METAL:
    case NIMBUS:
      break;
    default:
      dark = DARK_SFX;
    }
    
    // Update properties object with the new settings.
    props.setProperty(LAF_PROP, laf.name());
    // Scalar options are written as decimal text that getPropInt parses back.
    props.setProperty(MAX_HEX_DUMP_LENGTH_PROP,  Integer.toString(maxHexDumpLength));
    props.setProperty(HEX_DUMP_START_PROP,       Integer.toString(hexDumpStartOffset));
    props.setProperty(MAX_ARRAY_LENGTH_PROP,     Integer.toString(maxArrayLength));
    props.setProperty(ARRAY_START_PROP,          Integer.toString(arrayStartOffset));
    props.setProperty(MAX_TEXT_VALUE_LENGTH_PROP,Integer.toString(maxTextValueLength));
    props.setProperty(MAX_TEXT_VALUE_LENGTH_OUTPUT_PROP, Integer.toString(maxTextValueLengthOutput));
    // Flags are written as 1 or 0, the exact values the static block's "== 1" tests expect.
    props.setProperty(AUTOSAVE_PROP,             Integer.toString(autoSave ? 1 : 0));
    props.setProperty(CONSOLE_ATTACHED_PROP,     Integer.toString(consoleAttached ? 1 : 0));
    props.setProperty(SHOW_CONSOLE_PROP ,        Integer.toString(showConsole ? 1 : 0));
    props.setProperty(SESSION_FILENAME_PROP,     sessionOutputFileName);
    props.setProperty(HEX_PROP,                  Integer.toString(hexOption ? 1 : 0));
    props.setProperty(EXPAND_COPY_ON_LOAD_PROP,  String.valueOf (expandCopiesOnLoad ? 1 : 0));
    props.setProperty(MAX_GOTO_ENTRIES_PROP,     Integer.toString(maxGotoEntries));
    props.setProperty(FIND_BACKWARD_SEARCH_PROP, Integer.toString(findBackwardSearch ? 1 : 0));
    props.setProperty(FIND_WHOLE_WORD_PROP,      Integer.toString(findWholeWord ? 1 : 0));
    props.setProperty(FIND_WRAP_PROP,            Integer.toString(findWrapSearch ? 1 : 0));
    props.setProperty(FIND_MATCH_CASE_PROP,      Integer.toString(findMatchCase ? 1 : 0));
    props.setProperty(FIND_MATCH_MIN_UND_PROP,   Integer.toString(findMatchMinusUnderscore ? 1 : 0));
    props.setProperty(FIND_TOP_SEARCH_PROP,      Integer.toString(findTopSearch ? 1 : 0));
    
    props.setProperty(DISPLAY_VAR_TOOLTIP_DELAY_PROP,   Integer.toString(variableHintDelay));
    props.setProperty(VAR_HAND_MOUSE_DELAY_PROP,        Integer.toString(variableHandMouseDelay));
    props.setProperty(DISPLAY_VAR_TOOLTIP_ENABLED_PROP, Integer.toString(variableHintEnabled ? 1 : 0));
    props.setProperty(VAR_HAND_MOUSE_ENABLED_PROP,      Integer.toString(variableHandMouseEnabled ? 1 : 0));
    props.setProperty(BREAKPOINT_DEFAULT_EN_STATE_PROP, Integer.toString(defaultBreakpointEnabledState ? 1 : 0));
    props.setProperty(MONITOR_DEFAULT_EN_STATE_PROP,    Integer.toString(defaultMonitorEnabledState ? 1 : 0));
    props.setProperty(ASK_QUIT_CONFIRM_PROP,            Integer.toString(askConfirmWhenQuit ? 1 : 0));
    props.setProperty(ASK_RESTART_CONFIRM_PROP,         Integer.toString(askConfirmWhenRestart ? 1 : 0));
    props.setProperty(ASK_EXIT_CONFIRM_PROP,            Integer.toString(askConfirmWhenExit ? 1 : 0));
    props.setProperty(EXIT_AFTER_TERMINATION_PROP,      Integer.toString(exitAfterTermination ? 1 : 0));
    props.setProperty(AUTOCONNECT_PROP,                 Integer.toString(autoConnect ? 1 : 0));
    props.setProperty(AUTOCONNECT_DELAY_PROP,           Integer.toString(autoConnectDelay));
    props.setProperty(FORCE_STOP_RUN_PROP,              Integer.toString(forceStopRun ? 1 : 0));
    props.setProperty(MAIN_SPLITPANE_DIV_LOC_PROP,      Integer.toString(mainSplitPaneDividerLocation));
    props.setProperty(OUTPUT_SPLITPANE_DIV_LOC_PROP,    Integer.toString(outputSplitPaneDividerLocation));
    props.setProperty(SRC_SPLITPANE_DIV_LOC_PROP,       Integer.toString(sourceSplitPaneDividerLocation));
    props.setProperty(VAR_SPLITPANE_DIV_LOC_PROP,       Integer.toString(variableSplitPaneDividerLocation));
    
    props.setProperty(MONITOR_LIST_COL_NAME_WIDTH_PROP,            Integer.toString(monitorTableNameColumnWidth));
    props.setProperty(MONITOR_LIST_COL_VALUE_WIDTH_PROP,           Integer.toString(monitorTableValueColumnWidth));
    props.setProperty(PERFORM_STACK_COL_PAR_WIDTH_PROP,      Integer.toString(callStackTableParagraphColumnWidth));
    props.setProperty(PERFORM_STACK_COL_LOC_WIDTH_PROP,      Integer.toString(callStackTableLocationColumnWidth));
    props.setProperty(PERFORM_STACK_COL_PROG_WIDTH_PROP,      Integer.toString(callStackTableProgramColumnWidth));
    props.setProperty(THREAD_LIST_COL_NAME_WIDTH_PROP,  Integer.toString(threadTableNameColumnWidth));
    props.setProperty(THREAD_LIST_COL_PAR_WIDTH_PROP,  Integer.toString(threadTableParagraphColumnWidth));
    props.setProperty(THREAD_LIST_COL_PROG_WIDTH_PROP,  Integer.toString(threadTableProgramColumnWidth));
    
    // String concatenation with "" gives the same decimal text as Integer.toString.
    props.setProperty(WINDOW_STATE_PROP,   "" + windowState);
    props.setProperty(WINDOW_X_PROP,  "" + windowBounds.x);
    props.setProperty(WINDOW_Y_PROP,          "" + windowBounds.y);
    props.setProperty(WINDOW_WIDTH_PROP, "" + windowBounds.width);
    props.setProperty(WINDOW_HEIGHT_PROP,   "" + windowBounds.height);
    
    props.setProperty(SOURCE_FORMAT_PROP,  "" + sourceFormat);
    
    //
    // Source area settings
    //
    
    // Source code.
    props.setProperty(SOURCE_CODE_PROP + FONT_NAME_SFX,  getFont(SOURCE_CODE).getName());
    // Font keys carry no theme suffix, so saving in either theme overwrites the font the other
    // theme will load.
    props.setProperty(SOURCE_CODE_PROP + FONT_STYLE_SFX, "" + getFont(SOURCE_CODE).getStyle());
    props.setProperty(SOURCE_CODE_PROP + FONT_SIZE_SFX,  "" + getFont(SOURCE_CODE).getSize());
    
    // Written as "true" or "false", which getPropInheritFromLaf reads back with its exact "false"
    // test.
    boolean defLafColor = isInheritFromLaf(SOURCE_CODE);
    props.setProperty(SOURCE_CODE_PROP + DEF_LAF_SFX + dark, "" + defLafColor);
    // ignoreLaf makes the stored colour the entry's own colour, or its parent's, rather than the
    // UIManager colour on screen. For example, the light Source code saves its stored white even
    // while the look-and-feel shows another background.
    props.setProperty(SOURCE_CODE_PROP + BACKGROUND_SFX  + dark,  "" + getBackground(SOURCE_CODE, true).getRGB());
    props.setProperty(SOURCE_CODE_PROP + FOREGROUND_SFX + dark,   "" + getForeground(SOURCE_CODE, true).getRGB());
    
    defLafColor = isInheritFromLaf(SOURCE_CODE_SELECTED);
    props.setProperty(SOURCE_CODE_SELECTED_PROP + DEF_LAF_SFX + dark, "" + defLafColor);
    // Only the background is saved for this entry. Its foreground is inherited from Source code
    // and is never written.
    props.setProperty(SOURCE_CODE_SELECTED_PROP + BACKGROUND_SFX + dark,  "" + getBackground(SOURCE_CODE_SELECTED, true).getRGB());

    // Comments.
    props.setProperty(COMMENTS_PROP + FOREGROUND_SFX + dark, "" + getForeground(COMMENTS).getRGB());
    
    // Keywords.
    props.setProperty(KEYWORDS_PROP + FOREGROUND_SFX + dark,  "" + getForeground(KEYWORDS).getRGB());
    
    // String literals.
    props.setProperty(STRINGS_PROP + FOREGROUND_SFX + dark,   "" + getForeground(STRINGS).getRGB());
    
    // Numeric literals.
    props.setProperty(NUMBERS_PROP + FOREGROUND_SFX + dark,   "" + getForeground(NUMBERS).getRGB());
    
    // Statements.
    props.setProperty(STATEMENTS_PROP + FOREGROUND_SFX + dark, "" + getForeground(STATEMENTS).getRGB());
    
    // Level numbers settings.
    props.setProperty(LEVEL_NUMBER_PROP + FOREGROUND_SFX + dark, "" + getForeground(LEV_NUMS).getRGB());
    
    // Figurative constants.
    props.setProperty(FIGURATIVE_CONSTS_PROP + FOREGROUND_SFX + dark, "" + getForeground(FIGURATIVE_CONSTS).getRGB());
    
    // Breakpoint line area.
    props.setProperty(BREAKPOINT_LINE_PROP + BACKGROUND_SFX + dark,   "" + getBackground(BREAKPOINT_LINE).getRGB());
    
    // Current line area.
    props.setProperty(CURRENT_LINE_PROP + BACKGROUND_SFX + dark,      "" + getBackground(CURRENT_LINE).getRGB());
    // Current line was built without look-and-feel inheritance, so the plain getters return its
    // stored colours.
    props.setProperty(CURRENT_LINE_PROP + FOREGROUND_SFX + dark,      "" + getForeground(CURRENT_LINE).getRGB());
    
    // Highlighted by search text area.
    props.setProperty(HIGHLIGHT_BY_SEARCH_PROP + BACKGROUND_SFX + dark, "" + getBackground(HIGHLIGHTED_BY_SEARCH).getRGB());
    // Both colours are the entry's own, so the values that were read are saved back.
    props.setProperty(HIGHLIGHT_BY_SEARCH_PROP + FOREGROUND_SFX + dark,"" + getForeground(HIGHLIGHTED_BY_SEARCH).getRGB());
    
    // Line number column area.
    props.setProperty(LINE_NUMBER_COLUMN_PROP + BACKGROUND_SFX + dark, "" + getBackground(LINE_NUMBER_COLUMN).getRGB());
    // Line number column never follows the look-and-feel, so these are its stored colours.
    props.setProperty(LINE_NUMBER_COLUMN_PROP + FOREGROUND_SFX + dark, "" + getForeground(LINE_NUMBER_COLUMN).getRGB());
    
    // Breakpoint column area.
    
    props.setProperty(BREAKPOINT_COLUMN_PROP + BACKGROUND_SFX + dark, "" + getBackground(BREAKPOINT_COLUMN).getRGB());
    
    // Output area.
    props.setProperty(OUTPUT_AREA_PROP + FONT_NAME_SFX,  getFont(OUTPUT_AREA).getName());
    // Output area font parts are saved separately and rebuilt into a Font by the loader.
    props.setProperty(OUTPUT_AREA_PROP + FONT_STYLE_SFX, "" + getFont(OUTPUT_AREA).getStyle());
    props.setProperty(OUTPUT_AREA_PROP + FONT_SIZE_SFX,  "" + getFont(OUTPUT_AREA).getSize());
    
    defLafColor = isInheritFromLaf(OUTPUT_AREA);
    props.setProperty(OUTPUT_AREA_PROP + DEF_LAF_SFX + dark, "" + defLafColor);
    props.setProperty(OUTPUT_AREA_PROP + BACKGROUND_SFX + dark,  "" + getBackground(OUTPUT_AREA, true).getRGB());
    props.setProperty(OUTPUT_AREA_PROP + FOREGROUND_SFX + dark,  "" + getForeground(OUTPUT_AREA, true).getRGB());
    
    defLafColor = isInheritFromLaf(OUTPUT_AREA_SELECTED);
    props.setProperty(OUTPUT_AREA_SELECTED_PROP + DEF_LAF_SFX + dark, "" + defLafColor);
    props.setProperty(OUTPUT_AREA_SELECTED_PROP + BACKGROUND_SFX + dark,  "" + getBackground(OUTPUT_AREA_SELECTED, true).getRGB());
    props.setProperty(OUTPUT_AREA_SELECTED_PROP + FOREGROUND_SFX + dark,  "" + getForeground(OUTPUT_AREA_SELECTED, true).getRGB());
    
    // The stderr entry owns its foreground, so the saved value is its own colour, not the
    // parent's.
    props.setProperty(OUTPUT_AREA_STDERR_PROP + FOREGROUND_SFX + dark,    "" + getForeground(OUTPUT_AREA_STDERR).getRGB());
    
    // Console.
    props.setProperty(CONSOLE_PROP + FONT_NAME_SFX,  getFont(CONSOLE).getName());
    // Console font keys are shared by both themes, like all font keys.
    props.setProperty(CONSOLE_PROP + FONT_STYLE_SFX, "" + getFont(CONSOLE).getStyle());
    props.setProperty(CONSOLE_PROP + FONT_SIZE_SFX,  "" + getFont(CONSOLE).getSize());
    
    defLafColor = isInheritFromLaf(CONSOLE);
    props.setProperty(CONSOLE_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(CONSOLE_PROP + BACKGROUND_SFX + dark,  "" + getBackground(CONSOLE, true).getRGB());
    props.setProperty(CONSOLE_PROP + FOREGROUND_SFX + dark,  "" + getForeground(CONSOLE, true).getRGB());
    
    defLafColor = isInheritFromLaf(CONSOLE_SELECTED);
    props.setProperty(CONSOLE_SELECTED_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(CONSOLE_SELECTED_PROP + BACKGROUND_SFX + dark,  "" + getBackground(CONSOLE_SELECTED, true).getRGB());
    props.setProperty(CONSOLE_SELECTED_PROP + FOREGROUND_SFX + dark,  "" + getForeground(CONSOLE_SELECTED, true).getRGB());
    
    props.setProperty(CONSOLE_STDERR_PROP + FOREGROUND_SFX + dark,    "" + getForeground(CONSOLE_STDERR).getRGB());
    
    // Lines commands.
    props.setProperty(LINE_COMMAND_PROP + FONT_NAME_SFX,  getFont(LINE_COMMAND).getName());
    // Line command font, flag and colours follow the same pattern as the other root entries.
    props.setProperty(LINE_COMMAND_PROP + FONT_STYLE_SFX, "" + getFont(LINE_COMMAND).getStyle());
    props.setProperty(LINE_COMMAND_PROP + FONT_SIZE_SFX,  "" + getFont(LINE_COMMAND).getSize());
    
    defLafColor = isInheritFromLaf(LINE_COMMAND);
    props.setProperty(LINE_COMMAND_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(LINE_COMMAND_PROP + BACKGROUND_SFX + dark,  "" + getBackground(LINE_COMMAND, true).getRGB());
    props.setProperty(LINE_COMMAND_PROP + FOREGROUND_SFX+ dark,  "" + getForeground(LINE_COMMAND, true).getRGB());
    
    defLafColor = isInheritFromLaf(LINE_COMMAND_SELECTED);
    props.setProperty(LINE_COMMAND_SELECTED_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(LINE_COMMAND_SELECTED_PROP + BACKGROUND_SFX + dark,  "" + getBackground(LINE_COMMAND_SELECTED, true).getRGB());
    props.setProperty(LINE_COMMAND_SELECTED_PROP + FOREGROUND_SFX + dark,  "" + getForeground(LINE_COMMAND_SELECTED, true).getRGB());
    
    // Variable hint.
    props.setProperty(DISPLAY_VAR_TOOLTIP_PROP + FONT_NAME_SFX,  getFont(DISPLAY_VARIABLE_TOOLTIP).getName());
    // Variable hint font keys, then its flag and colours with the theme suffix.
    props.setProperty(DISPLAY_VAR_TOOLTIP_PROP + FONT_STYLE_SFX, "" + getFont(DISPLAY_VARIABLE_TOOLTIP).getStyle());
    props.setProperty(DISPLAY_VAR_TOOLTIP_PROP + FONT_SIZE_SFX,  "" + getFont(DISPLAY_VARIABLE_TOOLTIP).getSize());
    
    defLafColor = isInheritFromLaf(DISPLAY_VARIABLE_TOOLTIP);
    props.setProperty(DISPLAY_VAR_TOOLTIP_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(DISPLAY_VAR_TOOLTIP_PROP + BACKGROUND_SFX + dark,  "" + getBackground(DISPLAY_VARIABLE_TOOLTIP, true).getRGB());
    props.setProperty(DISPLAY_VAR_TOOLTIP_PROP + FOREGROUND_SFX+ dark,  "" + getForeground(DISPLAY_VARIABLE_TOOLTIP, true).getRGB());
    
    // Perform stack.
    props.setProperty(PERFORM_STACK_PROP + FONT_NAME_SFX,  getFont(PERFORM_STACK).getName());
    // Perform stack entries are saved under the PERFORM_STACK_* keys, with the selected entry
    // following.
    props.setProperty(PERFORM_STACK_PROP + FONT_STYLE_SFX, "" + getFont(PERFORM_STACK).getStyle());
    props.setProperty(PERFORM_STACK_PROP + FONT_SIZE_SFX,  "" + getFont(PERFORM_STACK).getSize());
    
    defLafColor = isInheritFromLaf(PERFORM_STACK);
    props.setProperty(PERFORM_STACK_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(PERFORM_STACK_PROP + BACKGROUND_SFX + dark, "" + getBackground(PERFORM_STACK, true).getRGB());
    props.setProperty(PERFORM_STACK_PROP + FOREGROUND_SFX + dark,  "" + getForeground(PERFORM_STACK, true).getRGB());
    
    defLafColor = isInheritFromLaf(PERFORM_STACK_SELECTED);
    props.setProperty(PERFORM_STACK_SELECTED_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(PERFORM_STACK_SELECTED_PROP + BACKGROUND_SFX + dark, "" + getBackground(PERFORM_STACK_SELECTED, true).getRGB());
    props.setProperty(PERFORM_STACK_SELECTED_PROP + FOREGROUND_SFX + dark,  "" + getForeground(PERFORM_STACK_SELECTED, true).getRGB());
    
    // Breakpoint list.
    props.setProperty(BREAKPOINT_LIST_PROP + FONT_NAME_SFX,  getFont(BREAKPOINT_LIST).getName());
    // Breakpoint list font, flag and colours, then the selected entry's flag and colours.
    props.setProperty(BREAKPOINT_LIST_PROP + FONT_STYLE_SFX, "" + getFont(BREAKPOINT_LIST).getStyle());
    props.setProperty(BREAKPOINT_LIST_PROP + FONT_SIZE_SFX,  "" + getFont(BREAKPOINT_LIST).getSize());
    
    defLafColor = isInheritFromLaf(BREAKPOINT_LIST);
    props.setProperty(BREAKPOINT_LIST_PROP + DEF_LAF_SFX + dark,   "" + defLafColor);
    props.setProperty(BREAKPOINT_LIST_PROP + BACKGROUND_SFX + dark,  "" + getBackground(BREAKPOINT_LIST, true).getRGB());
    props.setProperty(BREAKPOINT_LIST_PROP + FOREGROUND_SFX + dark,   "" + getForeground(BREAKPOINT_LIST, true).getRGB());
    
    defLafColor = isInheritFromLaf(BREAKPOINT_LIST_SELECTED);
    props.setProperty(BREAKPOINT_LIST_SELECTED_PROP + DEF_LAF_SFX + dark, "" + defLafColor);
    props.setProperty(BREAKPOINT_LIST_SELECTED_PROP + BACKGROUND_SFX + dark, "" + getBackground(BREAKPOINT_LIST_SELECTED, true).getRGB());
    props.setProperty(BREAKPOINT_LIST_SELECTED_PROP + FOREGROUND_SFX + dark,  "" + getForeground(BREAKPOINT_LIST_SELECTED, true).getRGB());
    
    // Thread list.
    
    props.setProperty(THREAD_LIST_PROP + FONT_NAME_SFX,  getFont(THREAD_LIST).getName());
    // Thread list has no selected entry, so only the root is saved.
    props.setProperty(THREAD_LIST_PROP + FONT_STYLE_SFX, "" + getFont(THREAD_LIST).getStyle());
    props.setProperty(THREAD_LIST_PROP + FONT_SIZE_SFX,  "" + getFont(THREAD_LIST).getSize());
    
    defLafColor = isInheritFromLaf(THREAD_LIST);
    props.setProperty(THREAD_LIST_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(THREAD_LIST_PROP + BACKGROUND_SFX + dark,  "" + getBackground(THREAD_LIST, true).getRGB());
    props.setProperty(THREAD_LIST_PROP + FOREGROUND_SFX + dark,   "" + getForeground(THREAD_LIST, true).getRGB());
    
    // Monitor list.
    
    props.setProperty(MONITOR_LIST_PROP + FONT_NAME_SFX,  getFont(MONITOR_LIST).getName());
    // Monitor list root, then its selected entry, saved the same way.
    props.setProperty(MONITOR_LIST_PROP + FONT_STYLE_SFX, "" + getFont(MONITOR_LIST).getStyle());
    props.setProperty(MONITOR_LIST_PROP + FONT_SIZE_SFX,  "" + getFont(MONITOR_LIST).getSize());
    
    defLafColor = isInheritFromLaf(MONITOR_LIST);
    props.setProperty(MONITOR_LIST_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(MONITOR_LIST_PROP + BACKGROUND_SFX + dark,  "" + getBackground(MONITOR_LIST, true).getRGB());
    props.setProperty(MONITOR_LIST_PROP + FOREGROUND_SFX + dark,   "" + getForeground(MONITOR_LIST, true).getRGB());
    
    defLafColor = isInheritFromLaf(MONITOR_LIST_SELECTED);
    props.setProperty(MONITOR_LIST_SELECTED_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(MONITOR_LIST_SELECTED_PROP + BACKGROUND_SFX + dark,  "" + getBackground(MONITOR_LIST_SELECTED, true).getRGB());
    props.setProperty(MONITOR_LIST_SELECTED_PROP + FOREGROUND_SFX + dark,  "" + getForeground(MONITOR_LIST_SELECTED, true).getRGB());
    
    // Command history.
    
    props.setProperty(CMD_HISTORY_PROP + FONT_NAME_SFX,  getFont(CMD_HISTORY).getName());
    // Command history root, then its selected entry.
    props.setProperty(CMD_HISTORY_PROP + FONT_STYLE_SFX, "" + getFont(CMD_HISTORY).getStyle());
    props.setProperty(CMD_HISTORY_PROP + FONT_SIZE_SFX,  "" + getFont(CMD_HISTORY).getSize());
    
    defLafColor = isInheritFromLaf(CMD_HISTORY);
    props.setProperty(CMD_HISTORY_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(CMD_HISTORY_PROP + BACKGROUND_SFX + dark,    "" + getBackground(CMD_HISTORY, true).getRGB());
    props.setProperty(CMD_HISTORY_PROP + FOREGROUND_SFX + dark,    "" + getForeground(CMD_HISTORY, true).getRGB());
    
    defLafColor = isInheritFromLaf(CMD_HISTORY_SELECTED);
    props.setProperty(CMD_HISTORY_SELECTED_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(CMD_HISTORY_SELECTED_PROP + BACKGROUND_SFX + dark, "" + getBackground(CMD_HISTORY_SELECTED, true).getRGB());
    props.setProperty(CMD_HISTORY_SELECTED_PROP + FOREGROUND_SFX + dark,   "" + getForeground(CMD_HISTORY_SELECTED, true).getRGB());
    
    // Display tree area
    
    props.setProperty(DISPLAY_TREE_PROP + FONT_NAME_SFX,  getFont(DISPLAY_TREE).getName());
    // Display tree root, then its selected entry.
    props.setProperty(DISPLAY_TREE_PROP + FONT_STYLE_SFX, "" + getFont(DISPLAY_TREE).getStyle());
    props.setProperty(DISPLAY_TREE_PROP + FONT_SIZE_SFX,  "" + getFont(DISPLAY_TREE).getSize());
    
    defLafColor = isInheritFromLaf(DISPLAY_TREE);
    props.setProperty(DISPLAY_TREE_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(DISPLAY_TREE_PROP + BACKGROUND_SFX + dark,   "" + getBackground(DISPLAY_TREE, true).getRGB());
    props.setProperty(DISPLAY_TREE_PROP + FOREGROUND_SFX + dark,   "" + getForeground(DISPLAY_TREE, true).getRGB());
    
    defLafColor = isInheritFromLaf(DISPLAY_TREE_SELECTED);
    props.setProperty(DISPLAY_TREE_SELECTED_PROP + DEF_LAF_SFX + dark,  "" + defLafColor);
    props.setProperty(DISPLAY_TREE_SELECTED_PROP + BACKGROUND_SFX + dark,   "" + getBackground(DISPLAY_TREE_SELECTED, true).getRGB());
    props.setProperty(DISPLAY_TREE_SELECTED_PROP + FOREGROUND_SFX + dark,   "" + getForeground(DISPLAY_TREE_SELECTED, true).getRGB());
    
    
    // Copy source area.
    
    props.setProperty(COPY_SOURCE_PATTERN_PROP + dark, copySourcePattern);
    
    // Custom commands alias and shortcuts.
    
    props.putAll(commandAliasis);
    // Alias and shortcut keys use their own prefixes, so copying them last does not overwrite any
    // option written above.
    props.putAll(shortcuts);
    
    // Declared outside the try so that the finally block can close the output stream.
    PrintStream ps = null;
    FileOutputStream fos = null;
    BufferedReader reader = null;
    ByteArrayInputStream bain = null;
    ByteArrayOutputStream bos = null;
    
    // Sort the properties line by line and
    // then save them to the properties file.
    try {
      // props is first stored into memory, so its lines can be sorted before anything touches the
      // file.
      bos = new ByteArrayOutputStream();
      
      // Dump properties to a buffer in order to be able to sort
      // them by reading back line by line.
      
      props.store(bos, "Debugger settings");
      // Holds one entry per stored line. store writes each key/value pair on one line and escapes
      // line breaks inside values, so sorting lines keeps every pair intact.
      ArrayList<String> arrayList = new ArrayList<>();
      
      // Read the settings back into a list.
      bain =  new ByteArrayInputStream(bos.toByteArray());
      // Reading as ISO-8859-1 matches the bytes that store produced. Store
      // escapes non-Latin-1 characters, so the output is ASCII apart from Latin-1 characters.
      reader = new BufferedReader(new InputStreamReader(bain, "ISO-8859-1"));
      
      // Reads every line, including the header comment lines that store writes first.
      String readLine = reader.readLine();
      
      while (readLine != null) {
        arrayList.add(readLine);
        readLine = reader.readLine();
      }
      
      // Closing here releases the reader before the file is opened for writing. The byte-array
      // streams hold no system resources.
      reader.close();
      
      // Sorts by String.compareTo, so keys that share a prefix end up next to each other. Comment
      // lines start with '#', which sorts before letters, so they stay at the top.
      Collections.sort(arrayList);
      
      // Now write lines to the file.
      fos = new FileOutputStream(IS_DEBUGGER_PROPERTIES);
      // Writes with the same charset used to read the lines back. println ends each line with the
      // platform line separator.
      ps = new PrintStream(fos, false, "ISO-8859-1");
      
      Iterator<String> iter = arrayList.iterator();
      
      // The file was truncated when it was opened, so its new content is exactly these sorted
      // lines.
      while (iter.hasNext())
        ps.println(iter.next());
    }  catch (Exception ex) {
    } finally {
      // Closing the PrintStream also flushes and closes the FileOutputStream it wraps.
      if (ps != null) {
        ps.close();
      }
    }
  }
  
  /**
   * Return the shortcut modifiers flag and the extended key code.
   * 
   * @param actionName      Shortcut text ("modifiers keyCode" or "keyCode").
   * 
   * @return                int[0] has the shortcut modifiers flag,
   *                        int[1] has the shortcut extended key code.
   */
  public static int[] getShortcutParams(String actionName) {
    
    // The index of the first blank in the text, or -1 if there is none.
    int     i;              // Position of the separating blank.
    int     nModifiers;     // Modifiers value.
    int     nKeyCode;       // Key code.
    int[]   nShortcut;      // Shortcut modifiers and key code.
    
    // Both results start at 0, which is what a part that fails to parse leaves behind.
    nModifiers = 0;
    nKeyCode   = 0;
    // Only the first blank splits the text into modifiers and key code.
    i = actionName.indexOf(' ');
    
    // A text with no blank, or whose only blank is its last character, is read as a bare key code.
    // For example, "113" gives modifiers 0 and key 113, while "2 " fails to parse and gives 0 and
    // 0.
    if (i < 0 || i >= actionName.length() - 1)
      try {
        nKeyCode = Integer.parseInt(actionName);
      } catch (NumberFormatException ex) {}
    else {
      // Get the modifiers value.
      try {
        // The part before the blank. For example, "2 83" gives modifiers 2.
        nModifiers = Integer.parseInt(actionName.substring(0, i));
      } catch (NumberFormatException ex) {};
      
      try {
        // The part after the first blank. "2 83" gives key code 83, while "2  83" leaves " 83",
        // which parseInt rejects, so the key code stays 0.
        nKeyCode = Integer.parseInt(actionName.substring(i+1));
      } catch (NumberFormatException ex) {};
    }
    
    // Slot 0 holds the modifiers and slot 1 the key code, as the javadoc above states.
    nShortcut = new int[2];
    nShortcut[0] = nModifiers;
    nShortcut[1] = nKeyCode;
    
    return  nShortcut;
  }
  
  /**
   * Return true if the console is to be shown.
   * 
   * @return    true if the console is to be shown.
   */
  public static boolean isShowConsole() {
    // Read from the file with default 0, so the console stays hidden unless the file holds exactly
    // 1.
    return showConsole;
  }

  /**
   * Set console showing flag.
   * 
   * @param showConsole             If true the console is to be shown.
   */
  public static void setShowConsole(boolean showConsole) {
    Settings.showConsole = showConsole;
  }

  /**
   * Return true if the console is attached.
   * 
   * @return  true if the console is attached.
   */
  public static boolean isConsoleAttached() {
    // Defaults to 1, so the console counts as attached unless the file holds a parsable value
    // other than 1.
    return consoleAttached;
  }

  /**
   * Set console attach flag.
   * 
   * @param consoleAttached   If true, the console is attached.
   */
  public static void setConsoleAttached(boolean consoleAttached) {
    Settings.consoleAttached = consoleAttached;
  }

  /**
   * Return the value of the exit after termination flag.
   * 
   * @return  If true the debugger exit after termination.
   */
  public static boolean getExitAfterTermination() {
    // Read as 0/1 with default 0 and written back the same way.
    return exitAfterTermination;
  }

  /**
   * Set the value of the exit after termination flag.
   * 
   * @param exitAfterTermination  The value of the exit after termination flag.
   */
  public static void setExitAfterTermination(boolean exitAfterTermination) {
    Settings.exitAfterTermination = exitAfterTermination;
  }

  public static int getMaxGotoEntries() {
    // Stored and saved only. The loader's default is 25.
    return maxGotoEntries;
  }

  public static void setMaxGotoEntries(int maxGotoEntries) {
    Settings.maxGotoEntries = maxGotoEntries;
  }

  public static LAF getLaf() {
    // The stored choice, already turned into SYSTEM at startup if the FLAT_* classes were missing.
    return laf;
  }

  public static void setLaf(LAF laf) {
    // Only assigns the field. The entries change when loadFontAndColors runs afterwards, and
    // saveSettings uses the new value both for the LAF key and for the dark suffix, which decides
    // which theme's colour keys get written.
    Settings.laf = laf;
  }

  public static boolean isFlatLafAvailable() {
    // Fixed at class initialisation by the Class.forName probe, so it does not change while the
    // program runs.
    return flatLafAvailable;
  }
}
