/*
 * Parses one DISPLAY statement from the token stream and generates the Java source that runs it,
 * including any further items chained in the same statement. The constructor reads tokens from the
 * TokenManager and settles on a displayType constant. It fills the many optional fields through
 * loadDisplayToken, displayMessage and a ScreenAttribute, and builds each following item as a
 * child Display recursively. check() validates the collected names, expressions and children.
 * getCode() emits calls on ScrFactory, Factory or HTTPHandler according to displayType and the
 * UPON flags, then appends each child's code. Parsing must finish before check and getCode run;
 * getCode also rewrites some fields (displayType, uponSysOut, wcbVar, windowType), so it works on
 * the parsed state rather than only reading it.
 */
package com.veltera.compiler;

import com.veltera.rts.AcceptException;
import com.veltera.rts.Config;
import com.veltera.rts.DisplayException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

/**
 * Each instance holds one DISPLAY item or window form. The same class parses window, toolbar,
 * message-box, control, screen-size, console, environment and CGI forms, so most fields matter for
 * only one of them. displayType chooses the code generator used by getCode. A displayType of 0
 * means no form was recognised, and the chaining logic then treats the object as no further item.
 */
public class Display extends Verb implements CobolToken, ErrorsNumbers {

    /**
     * Possible values of displayType; they are only compared for equality, so the numbers carry no
     * order. getCode, getScreenCode, addOnNotException and loadDisplayToken branch on several of
     * them.
     */
    private static final int DISPLAY_SRC_ITEM = 1;
    private static final int DISPLAY_SCREEN_NAME = 2;
    private static final int DISPLAY_WINDOW = 3;
    private static final int DISPLAY_SCREEN_SIZE = 4;
    private static final int DISPLAY_LINE = 5; // display line
    private static final int DISPLAY_BOX = 6; // display box
    private static final int DISPLAY_UPON_WINDOW_TITLE = 7;
    private static final int DISPLAY_SRC_ITEM_ANSI = 9;
    private static final int DISPLAY_UPON_GLOBAL_TITLE = 10;
    private static final int DISPLAY_FLOATING_WINDOW = 11;
    private static final int DISPLAY_INITIAL_WINDOW = 12;
    private static final int DISPLAY_TOOL_BAR = 13;
    private static final int DISPLAY_CONTROL_TYPE_NAME = 14;
    private static final int DISPLAY_MESSAGE_BOX = 15;
    private static final int DISPLAY_UPON_SYS = 19; // display upon sysout/syserr
    private static final int DISPLAY_DOCKING_WINDOW = 20;
    private static final int DISPLAY_DOCKABLE_WINDOW = 21;
    private static final int DISPLAY_CGI = 22; // display cgi external form var
    private static final int DISPLAY_MDI_PARENT_WINDOW = 23;
    private static final int DISPLAY_MDI_CHILD_WINDOW = 24;
    private static final int DISPLAY_NOTIFICATION_WINDOW = 25;

    /**
     * Chained Display objects for the items that follow this one in the same statement. The
     * constructor adds at most one element, the child it builds recursively, so a long item list
     * becomes a nested chain. getCode and check walk it in order.
     */
    private LinkedList child = new LinkedList();
    /**
     * Items to display, in source order. Each element is either a VariableName (names, FUNCTION
     * results) or a literal Token (token numbers 10001, 10002 or 10017), and getCode tells them
     * apart with instanceof before choosing getCode or a literal form.
     */
    private Vector args = new Vector();
    private Expression exprColor;
    /**
     * Last Display built by the constructor's chaining step; it is also stored in child when its
     * displayType is non-zero.
     */
    private Display childelem;
    /**
     * Inline control declaration, built when the DISPLAY names a GUI control type directly. Its
     * guictl and the guictl's ScreenAttribute drive the control branch of getCode, and the tail of
     * the constructor checks its handle variable.
     */
    private VariableDeclarationScreen vardeclscr;
    //GUI FEATURES
    private Token windowType;
    /**
     * Set when token 508 follows the floating or initial window keyword; getScreenCode then emits
     * setGraphical(true).
     */
    private boolean isGraphical;
    /**
     * True for the message-box form (token 584); getCode then sends all output through
     * getMessageCode and ignores the window and console branches.
     */
    private boolean isMessage;

    /**
     * True when an item resolves to a SCREEN SECTION declaration. It stops the constructor's item
     * loop, forces DISPLAY_SCREEN_NAME, and changes how getScreenCode opens and closes the call
     * and which attributes it applies.
     */
    private boolean isscreenname;
    /**
     * Set when the UPON target is a screen entry that is not a control or generic handle; the
     * display then becomes an addToScreen assignment to that entry in getScreenCode.
     */
    private boolean isuponscreenname;
    //var contenente l'handle di uno screen di win80 dove vogliamo fare una print
    private VariableName vUponScreenNameHandle;
    //SCREEN ATTRIBUTES
    private ScreenAttribute sa;
    /**
     * Parent window handle given with UPON for the WINDOW form or the floating title form; its
     * declaration is resolved through pc.getVar at parse time and passed to getGUISubWindow or
     * displayTitle.
     */
    private VariableName vUponHandle;
    /**
     * Token read right after the target keyword of a title phrase: 493, 504 or 814. With 504 or
     * 493 getScreenCode emits displayTitle; with 814 it sets the title of the current sub-window.
     */
    private Token glFl;//global/floating
    /**
     * Destination flags set from the UPON target in the constructor. In the console branch of
     * getCode the checks run in the order sys-err, sys-out, command line, environment name,
     * environment value, so the first flag set wins. uponSysOut is also forced by getCode when
     * -vansi is active.
     */
    private boolean uponSysOut;
    private boolean uponSysErr;
    private boolean uponCommandLine;
    private boolean uponEnvName;
    private boolean uponEnvVal;
    /**
     * Passed as the flush argument of Factory.displayUponSysOut; set together with uponSysOut for
     * a SYSOUT-FLUSH target.
     */
    private boolean flush; // per sys-out-flush
    /**
     * Blocks for the exception phrases. When either exists, the generated call is opened inside a
     * try and addOnNotException writes the NOT block, the catch and the ON block. The caller must
     * open the try in exactly the cases where one of these is non-null.
     */
    private BlockException onException;
    private Block notOnException;

    /**
     * Each flag emits its own setModal call in getScreenCode; isModal is rejected in
     * loadDisplayToken when windowType is 741 or 529.
     */
    private boolean isModal;
    private boolean isModeless;

    /**
     * Token 569 or 302 read with its following 775 765 phrase; getScreenCode emits setLinkToThread
     * for 569 and setBindToThread otherwise.
     */
    private Token linkOrBindToken;

    /**
     * Numeric expressions for the screen line and column. When both are set getScreenCode emits
     * one setScreenLineColumn call with float values, otherwise a separate setter for whichever
     * one exists.
     */
    private Expression screenLineExpr;
    private Expression screenColumnExpr;

    /**
     * Variable read after 373 494; emitted as setControlFont.
     */
    private VariableName controlFontName;

    private Token labelOffsetToken;
    private VariableName labelOffsetName;

    /**
     * Never assigned by the parsing shown here, so getScreenCode emits setMassUpdate only if
     * another path sets them.
     */
    private Token massUpdateToken;
    private VariableName massUpdateName;
    /**
     * Cell sizing given as a variable or integer literal, one pair per kind. When both members of
     * a pair are null, getScreenCode falls back to the control-name form in the string and boolean
     * fields below.
     */
    private VariableName cellSizeVar;
    private Token cellSizeToken;
    private VariableName cellHeightVar;
    private Token cellHeightToken;
    private VariableName cellWidthVar;
    private Token cellWidthToken;
    /**
     * Control-based cell sizing: a control name, a font variable's unique name (or null), and
     * SEPARATE or OVERLAPPED flags. They are emitted only when the matching variable and literal
     * fields are both null.
     */
    private String cellSizeControl, cellSizeFont, cellWidthFont, cellHeightFont;
    private String cellWidthControl, cellHeightControl;
    private boolean
        cellSizeSeparate,
        cellSizeOverlapped,
        cellHeightSeparate,
        cellHeightOverlapped,
        cellWidthSeparate,
        cellWidthOverlapped;
    /**
     * Message-box title, as a variable or a 10001 literal; at most one is printed because
     * printVariableName and printToken return "" for null.
     */
    private VariableName titleVar;
    private Token titleToken;
    /**
     * User color flags; loadDisplayToken rejects 801 when 802 or 803 was seen and rejects 802 or
     * 803 after 801.
     */
    private boolean userGray;
    private boolean userWhite;
    private boolean userColors;
    private boolean boxed;
    private boolean shadow;
    private boolean titleBar;
    /**
     * Used only when sa is null; when a ScreenAttribute exists, loadDisplayToken forwards these
     * tokens to it instead.
     */
    private Token titlePositionTB; //TOP or BOTTOM
    private Token titlePosition;  //LEFT,RIGHT or CENTERED

    /**
     * Set from 755 582 or 815 755 582; emitted as setWithSystemMenu(true).
     */
    private boolean withSystemMenu;
    /**
     * Set by 708 and 817 after 598, with or without a leading 815.
     */
    private boolean withNoScroll;
    private boolean withNoWrap;

    private boolean autoresize;
    private boolean autominimize;

    /**
     * Set by token 693; when the window is floating (token 493) the phrase is still kept but
     * warning 292 is printed.
     */
    private boolean resizable;
    /**
     * Accepted only on a toolbar (windowType 776).
     */
    private boolean moveable;  // per tool bar
    /**
     * Accepted only when windowType is 493, 529, 533, 741 or 814.
     */
    private boolean iwcDockable;
    private boolean undecorated;
    private boolean multiline;

    private boolean noClose;

    /**
     * Set by WIDTH-IN-CELLS and HEIGHT-IN-CELLS and emitted as setSizesInCell and setLinesInCell.
     */
    private boolean sizesInCells;
    private boolean linesInCells;
    private boolean lafcolors;

    /**
     * Minimum and maximum size and lines, each either a variable or a literal (numeric or 10001).
     * getScreenCode prints whichever member of a pair is set.
     */
    private VariableName minSizeVar;
    private Token minSizeToken;

    private VariableName maxSizeVar;
    private Token maxSizeToken;

    private VariableName minLinesVar;
    private Token minLinesToken;

    private VariableName maxLinesVar;
    private Token maxLinesToken;

    /**
     * Property name mapped to its value, a Token or a VariableName. Names come from
     * GUIControl.windowPropertyNames, plus NOTIF-TIMEOUT, NOTIF-V-POSITION and NOTIF-H-POSITION
     * for notification windows. An RGB value is stored under the name plus "-RGB". Each entry
     * becomes one setWindowProperty call, in HashMap iteration order rather than source order.
     */
    private Map<String, Object> windowProperties = new HashMap<>();

    /**
     * Expression read after 373 805; emitted as setControlValue with its string value.
     */
    private Expression exprControlValue;

    /**
     * Variable read after token 557; emitted as setLayoutManager.
     */
    private VariableName layoutMgrVar;

    /**
     * Popup menu as a variable or a zero token; a null token is turned into zero before it is
     * stored.
     */
    private VariableName popupMenuVar;
    private Token popupMenuToken;

    /**
     * Popup area variable, read by several spellings of the 641 phrase; emitted as setPopupArea.
     */
    private VariableName popupAreaVar;

    private boolean controlsUncropped;

    /**
     * ACTION value, as a variable or a numeric literal; the variable wins when both would be
     * printed.
     */
    private VariableName actionVar;
    private Token actionTok;

    /**
     * Whether this object writes the debug prologue and epilogue. Chained children are set to
     * false when stored, so a statement emits them once. The runtime-choice branch of getCode also
     * clears it after writing them.
     */
    private boolean checkDebug = true;

    /**
     * Message-box options from displayMessage. Each is a variable or an integer literal, and
     * getMessageCode prints the one that is set.
     */
    private VariableName typeVar;
    private VariableName iconVar;
    private VariableName defaultVar;
    private VariableName givingVar;
    private VariableName layoutVar;
    private Token layoutToken;
    /**
     * Numeric variable read after 522; rejected for floating windows and emitted as setIcon.
     */
    private VariableName vIconHandle;
    /**
     * BUFFERIZABLE value as an integer literal or a variable; emitted as setBufferizable.
     */
    private Token bufferizableToken;
    private VariableName bufferizableName;
    private Token typeToken;
    private Token iconToken;
    private Token defaultToken;
    /**
     * One of the DISPLAY_* constants, or 0 while undetermined. The constructor chains a further
     * item only when it is non-zero, and a chained child with 0 is dropped.
     */
    private int displayType;
    /**
     * Fallback declaration for getCode when the caller passes none; it is then handed to every
     * child.
     */
    private VariableDeclarationScreen nameDecl;
    /**
     * set when the statement is closed (END-DISPLAY or exception phrases);
     * no further displays are chained after it.
     */
    private boolean endDisplay;
    /**
     * Column count for the screen-size form. The constructor accepts only 80 and 132, and getCode
     * passes it to setScreenSize.
     */
    private int screenSize;
    /**
     * True with option -wd2; many GUI phrases then print warning 179 at their token.
     */
    private boolean guiWd2UnsupportedLog;
    /**
     * True with option -whttp; warning 232 is printed for each display that is not UPON
     * sys-out/sys-err or an environment target.
     */
    private boolean httpUnsupportedLog;
    private VariableName vFont;
    /**
     * Set when a message-box foreground or background color is given with RGB; getMessageCode then
     * uses setColorForeRGB or setColorBackRGB instead of the plain setters.
     */
    private boolean attrFORE_RGB;
    private boolean attrBACK_RGB;
    private Expression exprBackgroundColor;
    private Expression exprForegroundColor;
    /**
     * Item declared as an external form. It makes displayType DISPLAY_CGI, and getCode then emits
     * a single HTTPHandler.cgiDisplay call for it.
     */
    private VariableName cgiVar;
    /**
     * Window control block variable. Set by the 641 WINDOW form or by checkWcbVar, and printed by
     * getScreenCode as setWCB on the sub-window.
     */
    private VariableName wcbVar;
    /**
     * Message-box timeout from the 299 771 phrase, as a numeric literal or a variable;
     * setAcceptTimeout gets null when beforeTime is false.
     */
    private boolean beforeTime;
    private Token tk_timeout;
    private VariableName vn_timeout;
    /**
     * Recomputed in every getCode call from option -vansi, false for screen names. When true,
     * field displays are rerouted to sys-out and the screen and control branches are skipped.
     */
    private boolean vansi;
    private boolean centered;

    /**
     * Starts a new DISPLAY statement; the keyword has already been read and the next token is the
     * first one after it.
     */
    public Display(Token keyWord, Block parent, Pcc pc, TokenManager tm,
            Errors error) throws GeneralErrorException, EndOfProgramException {
        this(null, keyWord, parent, pc, tm, error);
    }

    /**
     * Reads one item or window form, its attributes and any exception phrases, and then may build
     * the next chained item recursively. father is null for a fresh statement; a field display
     * passes this when chaining. All parsing uses tm, and each branch leaves the stream positioned
     * after what it consumed.
     */
    public Display(Display father, Token keyWord, Block parent, Pcc pc, TokenManager tm,
            Errors error) throws GeneralErrorException, EndOfProgramException {
        super(keyWord, parent, pc, tm, error);

        this.allowAllLitGen = false;

        // Both options are read once here and reused by every warning in parsing.
        guiWd2UnsupportedLog = pc.getOption("-wd2") != null;
        httpUnsupportedLog = pc.getOption("-whttp") != null;
        Token sk;
        //determino il tipo di display
        parseDisplay: {
            // Tokens 493, 533, 529 and 741 go to the last else, which handles the floating and
            // initial window forms; any other first token is classified below.
            if ((sk = tm.getToken()).getToknum() != 493 && sk.getToknum() != 533 && sk.getToknum() != 529
                    && sk.getToknum() != 741) {
                int specialWindowType;
                // DOCKING, DOCKABLE, MDI-PARENT, MDI-CHILD and NOTIFICATION must be followed by
                // 814 (the token the code itself builds with the word WINDOW). They are then
                // parsed as windows with guictlType 100.
                if ((specialWindowType = getSpecialWindowType(sk.getWord())) > 0) {
                    if (guiWd2UnsupportedLog) {
                        error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                    }
                    windowType = sk;
                    displayType = specialWindowType;
                    Token next = tm.getToken();
                    if (next.getToknum() != 814) {
                        throw new UnexpectedTokenException(next, error);
                    }
                    pc.useScreen = true;
                    sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);
                    // 100 is the guictlType passed for window forms and -1 for item forms.
                    // loadDisplayToken tests only for -1, which makes it leave COLOR to the
                    // ScreenAttribute, and forwards the value to tokenIsAttrScreen.
                    loadDisplayToken(sa, 100);
                } else if (sk.getToknum() != 814 && sk.getToknum() != 749 && sk.getToknum() != 641
                        && sk.getToknum() != 310 && sk.getToknum() != 567) {
                    // Token 614 gives a DISPLAY_SRC_ITEM with no items: only attributes follow,
                    // read with guictlType -1.
                    if (sk.getToknum() == 614) {
                        if (guiWd2UnsupportedLog) {
                            error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                        }
                        displayType = DISPLAY_SRC_ITEM;
                        pc.useScreen = true;
                        sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);
                        loadDisplayToken(sa, -1);
                    } else if (sk.getToknum() == 776) {
                        displayType = DISPLAY_TOOL_BAR;
                        windowType = sk;
                        pc.useScreen = true;
                        sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);
                        String gui_defaults = Config.getValue(
                                VariableDeclarationScreen.gui_defaults_prop_names.get(Integer.valueOf(101)),
                                (String) null);
                        if (gui_defaults != null) {
                            tm.putTokens(gui_defaults, sk);
                        }
                        loadDisplayToken(sa, 100);
                    } else if (sk.getToknum() == 584) {
                        // Message box. An optional 310 after the keyword is skipped.
                        // displayMessage begins by ungetting one token, so in both cases it
                        // re-reads the first token after the keyword or keywords.
                        displayType = DISPLAY_MESSAGE_BOX;
                        isMessage = true;
                        pc.useScreen = true;
                        if (tm.getToken().getToknum() == 310) {
                            tm.getToken();
                        }
                        displayMessage();
                    } else if (sk.getToknum() == 707) {
                        // Screen-size form: an optional 730, then an integer literal that must be
                        // 80 or 132. For example, a literal 132 leaves screenSize at 132 and
                        // getCode emits setScreenSize(132).
                        displayType = DISPLAY_SCREEN_SIZE;
                        pc.useScreen = true;
                        Token sizeTok;
                        if ((sizeTok = tm.getToken()).getToknum() == 730) {
                            sizeTok = tm.getToken();
                        }
                        if (!Token.isIntLit(sizeTok)) {
                            throw new GeneralErrorException(22, 4, keyWord, sizeTok.getWord(), error);
                        }
                        // If the text does not parse, screenSize stays 0 and the 80/132 test below
                        // rejects it with error 30.
                        try {
                            screenSize = Integer.parseInt(sizeTok.getAsInt());
                        } catch (NumberFormatException e) {
                        }
                        if (screenSize != 132 && screenSize != 80) {
                            throw new GeneralErrorException(30, 4, keyWord, sizeTok.getWord(), error);
                        }
                        Token next;
                        // Both paths unget the token. When it is 615 or 600 a ScreenAttribute is
                        // built so loadDisplayToken can read the exception phrases; otherwise
                        // nothing more belongs to this form.
                        if ((next = tm.getToken()).getToknum() != 615 && next.getToknum() != 600) {
                            tm.ungetToken();
                        } else {
                            tm.ungetToken();
                            sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);
                            loadDisplayToken(sa, -1);
                        }
                    } else if (isDisplayControl(sk)) {
                        if (guiWd2UnsupportedLog && "RIBBON".equals(sk.getWord())) {
                            error.print(179, 2, sk, sk.getWord());
                        }
                        displayType = DISPLAY_CONTROL_TYPE_NAME;
                        tm.ungetToken();
                        vardeclscr = new VariableDeclarationScreen(pc, tm, error, sk);
                        pc.loadVariable(vardeclscr);
                    } else if (sk.getToknum() == 40 && pc.getOption("-cms") != null) {
                        if (guiWd2UnsupportedLog) {
                            error.print(179, 2, sk, "DISPLAY");
                        }
                        sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);
                        sa.msLocate();
                        displayType = DISPLAY_SRC_ITEM;
                        sk = tm.getToken();
                        if (sk.getToknum() == 466) {
                            sa.setAttrERASE_EOS(true);
                        } else {
                            if (sk.getToknum() == 10009) {
                                tm.ungetToken();
                                // A name whose type is void cannot be displayed; error 149 is
                                // raised with the name.
                                VariableName vn = VariableName.getAny(tm, error, parent, pc);
                                MyClass cls = vn.getType();
                                if (cls != null && cls.getName().equals("void")) {
                                    throw new GeneralErrorException(149, 4, keyWord, vn.getName(), error);
                                }
                                args.addElement(vn);
                            } else if (sk.getToknum() == 10001 || sk.getToknum() == 10002 || sk.getToknum() == 10017) {
                                args.addElement(sk);
                            } else {
                                throw new UnexpectedTokenException(sk, error);
                            }
                            // guictlType -1 marks an item display, both for the attributes and for
                            // loadDisplayToken.
                            int guictlType = -1;
                            sa.loadScreenAttribute(tm, keyWord, guictlType, isscreenname);
                            loadDisplayToken(sa, guictlType);
                        }
                    } else {
                        /*
                         * DISPLAY NOME1 [ NOME2 ... ] o screen-name
                         */
                        Vector errorAttr = null;
                        // errorAttr exists only with -wd2. It collects the first token of each
                        // non-screen item, and warning 179 is printed for them later unless the
                        // display goes UPON sys-out or sys-err.
                        if (guiWd2UnsupportedLog) {
                            errorAttr = new Vector();
                        }
                        // Counts the tokens read while trying a title phrase, so all of them can
                        // be ungotten when it fails. After the loop it is non-zero only when a
                        // title phrase succeeded, which skips the attribute loading at the end.
                        int count = 0;
                        // Gives back the first item token so the loop below reads every item,
                        // including the first.
                        tm.ungetToken();
                        // Collects items until a token that is not a name, literal or FUNCTION. It
                        // also stops right after an item that is a screen name, because
                        // isscreenname is tested before the next read. When it stops on a
                        // non-item, sk holds that consumed token.
                        while (!isscreenname && ((sk = tm.getToken()).getToknum() == 10009
                                || sk.getToknum() == 10001 || sk.getToknum() == 10002 || sk.getToknum() == 10017
                                || sk.getToknum() == TOK_FUNCTION)) {
                            if (sk.getToknum() == TOK_FUNCTION) {
                                // FUNCTION name(args): the item is the function's result.
                                VariableName vn = new VariableName(tm.getToken());
                                tm.ungetToken();
                                vn.setVarDecl(new Function(pc, sk, tm, error));
                                args.addElement(vn);
                                displayType = DISPLAY_SRC_ITEM;
                            } else if (sk.getToknum() == 10009) {
                                tm.ungetToken();
                                VariableName vn = VariableName.getAny(tm, error, parent, pc);
                                MyClass cls = vn.getType();
                                if (cls != null && cls.getName().equals("void")) {
                                    throw new GeneralErrorException(149, 4, keyWord, vn.getName(), error);
                                }
                                // An external-form item turns the whole statement into a CGI
                                // display. The constructor returns at once, skipping END-DISPLAY
                                // handling, the handle check and chaining.
                                if (vn.getVarDecl().isExternalForm()) {
                                    displayType = DISPLAY_CGI;
                                    this.cgiVar = vn;
                                    return;
                                }
                                // A screen-name item ends the item loop on the next test.
                                isscreenname = this.isScreenName(vn);
                                args.addElement(vn);
                            } else {
                                args.addElement(sk);
                                displayType = DISPLAY_SRC_ITEM;
                            }
                            if (!isscreenname && guiWd2UnsupportedLog) {
                                errorAttr.addElement(sk);
                            }
                        }
                        // A screen name after other items is taken as the target handle of those
                        // items: it is removed and isscreenname cleared, while displayType stays
                        // DISPLAY_SCREEN_NAME. A lone screen name leaves the next token unread, so
                        // it is read here into sk.
                        if (isscreenname) {
                            displayType = DISPLAY_SCREEN_NAME;
                            if (args.size() > 1) {
                                //DISPLAY VAR1 VAR2 VAR3 ... SCREEN-HANDLE
                                args.remove(args.lastElement());
                                isscreenname = false;
                            } else {
                                sk = tm.getToken();
                            }
                        }

                        //DISPLAY ITEM_LIST UPON CONSOLE
                        String consoleVar = "CONSOLE";
                        // consoleVar is "CONSOLE" unless SPECIAL-NAMES declares a console name,
                        // which replaces it.
                        EnvironmentDivision env = pc.getEnvironmentDivision();
                        if (env != null) {
                            ConfigurationSection configSect = env.getConfigurationSection();
                            if (configSect != null) {
                                SpecialNames spName = configSect.getSpecialNames();
                                if (spName != null) {
                                    consoleVar = spName.consName;
                                }
                            }
                        }

                        // The target phrase (token 797). 340 sets the command-line target. A name
                        // is mapped through pc.getMnemonicSystem, and its system name is compared
                        // case-insensitively to choose sys-out, sys-out with flush, sys-err or an
                        // environment target.
                        if (sk.getToknum() == 797) {
                            Token skAux = tm.getToken();
                            if (skAux.getToknum() == 340) {
                                uponCommandLine = true;
                            } else if (skAux.getToknum() == 10009) {
                                // from mnemonic name to system name
                                String s = pc.getMnemonicSystem(skAux.getWord());
                                // For example, a mnemonic mapped to SYSLST, or to the console name
                                // from SPECIAL-NAMES, sends output to sys-out.
                                if (s.equalsIgnoreCase("SYSOUT")
                                        || s.equalsIgnoreCase("SYSLST")
                                        || s.equalsIgnoreCase("SYSLIST")
                                        || s.equalsIgnoreCase(consoleVar)
                                        || s.equalsIgnoreCase("CONSOLE")) {
                                    uponSysOut = true;
                                } else if (s.equalsIgnoreCase("SYSOUT-FLUSH")) {
                                    uponSysOut = true;
                                    this.flush = true;
                                } else if (s.equalsIgnoreCase("SYSERR") || s.equalsIgnoreCase("SYSPUNCH")
                                        || s.equalsIgnoreCase("SYSPCH")) {
                                    uponSysErr = true;
                                } else if (s.equalsIgnoreCase("ENVIRONMENT-NAME") || s.equalsIgnoreCase(tm.getEnvName())) {
                                    uponEnvName = true;
                                } else if (s.equalsIgnoreCase("ENVIRONMENT-VALUE")
                                        || s.equalsIgnoreCase(tm.getEnvValue())) {
                                    uponEnvVal = true;
                                } else {
                                    // Any other name may be a screen entry to display upon. A
                                    // marker is set so the tokens can be rewound when it is not
                                    // one.
                                    TokenManager.Marker m = tm.getMarker();
                                    tm.setMarker(m);
                                    tm.ungetToken();
                                    vUponScreenNameHandle = VariableName.get(tm, error, null, pc, false, true, false, true);

                                    // typeItemName returns 16 for a control, 1 for a generic
                                    // handle, 2 for a window handle and -1 otherwise; an error
                                    // from it leaves item at -1.
                                    int item = -1;
                                    //verifico che la variabile dello screen name sia giusta
                                    if (vUponScreenNameHandle != null) {
                                        try {
                                            item = this.typeItemName(vUponScreenNameHandle);
                                        } catch (GeneralErrorException ex) {
                                        }
                                    }
                                    // The name is taken as an UPON screen entry only when it is a
                                    // screen declaration that is not a control or generic handle.
                                    // For example, a window handle (item 2) that is not a screen
                                    // declaration fails the isScreenName test and is rewound.
                                    if (vUponScreenNameHandle != null && (item == -1 || item != 16 && item != 1)
                                            && (isuponscreenname = isScreenName(vUponScreenNameHandle))) {
                                        // items (no screen's entry) have no place UPON a screen's entry
                                        if (!isscreenname) {
                                            throw new UnexpectedTokenException(skAux, error);
                                        }
                                        VariableDeclaration vJb = pc.getVar(vUponScreenNameHandle, false);
                                        vUponScreenNameHandle.setVarDecl(vJb);
                                    } else {
                                        // The tokens after 797 are rewound, so the title-phrase
                                        // check or the ScreenAttribute reads them again.
                                        tm.rewindToMarker(m);
                                    }
                                }
                            } else if (skAux.getToknum() == 368 || skAux.getWord().equalsIgnoreCase(consoleVar)) {
                                uponSysOut = true;
                            }

                            // These targets take no attributes, so parsing leaves the block with
                            // sa still null and displayType unchanged.
                            if (uponCommandLine || uponEnvName || uponEnvVal || isuponscreenname) {
                                break parseDisplay;
                            }
                            // For sys-out and sys-err the next token is read into sk. It is then
                            // not 797, so the title check below is skipped, and the attribute load
                            // ungets it. Any other outcome gives skAux back, so sk still holds 797
                            // for the title check.
                            if (uponSysOut || uponSysErr) {
                                this.displayType = DISPLAY_UPON_SYS;
                                sk = tm.getToken();
                            } else {
                                tm.ungetToken();
                            }
                        }
                        //forza il display upon window_name, display upon fh--window-title
                        if (args.size() == 1 && !isscreenname && !isuponscreenname && sk.getToknum() == 797) {
                            boolean floatingUpon = false;
                            boolean result = true;
                            this.windowType = sk;
                            Token next = tm.getToken();
                            count++;
                            // 493 starts the floating form, which also needs a handle; 504 starts
                            // the global form; 814 starts the current-window form. Any other token
                            // leaves result false, and the one token read is ungotten below.
                            if (next.getToknum() == 493) {
                                floatingUpon = true;
                                this.glFl = next;
                                next = tm.getToken();
                            } else if (next.getToknum() == 504) {
                                this.glFl = next;
                                next = tm.getToken();
                            } else if (next.getToknum() == 814) {
                                this.glFl = next;
                                next = tm.getToken();
                            } else {
                                result = false;
                            }

                            // Global or floating title: an optional 814, for floating a handle
                            // name, then 773 must close the phrase to give
                            // DISPLAY_UPON_GLOBAL_TITLE.
                            if (this.glFl != null && (this.glFl.getToknum() == 504 || this.glFl.getToknum() == 493)) {
                                if (result) {
                                    count++;
                                    if (next.getToknum() == 814) {
                                        next = tm.getToken();
                                    } else if (this.glFl.getToknum() != 504 && this.glFl.getToknum() != 493) {
                                        result = false;
                                    }
                                }
                                if (result) {
                                    //HANDLE
                                    count++;
                                    if (floatingUpon) {
                                        if (next.getToknum() == 10009) {
                                            tm.ungetToken();
                                            vUponHandle = VariableName.get(tm, error, null, pc, false, true, true, true);
                                            if (vUponHandle != null) {
                                                VariableDeclaration vd = pc.getVar(vUponHandle, false);
                                                vUponHandle.setVarDecl(vd);
                                            }
                                            next = tm.getToken();
                                        } else {
                                            result = false;
                                        }
                                    }
                                }
                                if (result) {
                                    count++;
                                    if (next.getToknum() != 773) {
                                        result = false;
                                    } else {
                                        displayType = DISPLAY_UPON_GLOBAL_TITLE;
                                    }
                                }
                            } else if (result) {
                                count++;
                                //POSITION (opz)
                                if (next.getToknum() == 777 || next.getToknum() == 309) {
                                    this.titlePositionTB = next;
                                    next = tm.getToken();
                                    count++;
                                }
                                if (next.getToknum() == 559 || next.getToknum() == 320 || next.getToknum() == 702) {
                                    this.titlePosition = next;
                                    next = tm.getToken();
                                    count++;
                                }
                                if (next.getToknum() != 773) {
                                    result = false;
                                } else {
                                    displayType = DISPLAY_UPON_WINDOW_TITLE;
                                }
                            }
                            // A failed title phrase is undone completely. For example, 814
                            // followed by a token other than those listed leaves count at 2, and
                            // both tokens are ungotten. The loop also brings count back to 0, so
                            // the attribute loading below runs.
                            if (!result) {
                                this.windowType = null;
                                this.glFl = null;
                                // give back every token read for the title phrase
                                for (; count > 0; count--) {
                                    tm.ungetToken();
                                }
                            }
                        }

                        if (count == 0) {
                            // An item list with no type chosen becomes DISPLAY_SRC_ITEM; an empty
                            // list leaves displayType 0.
                            if (displayType == 0 && args.size() > 0) {
                                this.displayType = DISPLAY_SRC_ITEM;
                            }

                            // Warnings for character-mode items are printed only when the display
                            // does not go UPON sys-out or sys-err.
                            if (displayType != DISPLAY_UPON_SYS && errorAttr != null && errorAttr.size() > 0) {
                                Token lastToke = null;
                                for (Enumeration e = errorAttr.elements(); e.hasMoreElements();) {
                                    lastToke = (Token) e.nextElement();
                                    error.print(179, 2, lastToke, "character user interface: "
                                            + lastToke.getWord().toUpperCase() + " in DISPLAY command");
                                }
                                errorAttr.removeAllElements();
                            }
                            //ritorno indietro l'ultimo token
                            tm.ungetToken();
                            sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);
                            // An inline control passes its graphic control type to the
                            // ScreenAttribute; item lists pass -1.
                            int guictlType = vardeclscr != null && vardeclscr.guictl != null
                                    ? vardeclscr.guictl.graphicControlType : -1;
                            sa.loadScreenAttribute(tm, keyWord, guictlType, isscreenname);
                            // A vHandle read by the ScreenAttribute is rejected for item and
                            // screen-name displays, with the error located at the handle's name.
                            if (sa.vHandle != null
                                    && (displayType == DISPLAY_SRC_ITEM || displayType == DISPLAY_SRC_ITEM_ANSI
                                    || displayType == DISPLAY_SCREEN_NAME)) {
                                throw new UnexpectedTokenException(sa.vHandle.getNameToken(), error);
                            }
                            loadDisplayToken(sa, guictlType);
                        }
                    }
                } else {
                    // Window, box and line forms. 310 gives DISPLAY_BOX, 567 gives DISPLAY_LINE,
                    // and every other token here gives DISPLAY_WINDOW.
                    pc.useScreen = true;
                    this.windowType = sk;
                    if (sk.getToknum() == 310) {
                        displayType = DISPLAY_BOX;
                    } else if (sk.getToknum() == 567) {
                        displayType = DISPLAY_LINE;
                    } else {
                        displayType = DISPLAY_WINDOW;
                        if (guiWd2UnsupportedLog) {
                            error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                        }
                        // For 641 a WCB variable must follow, otherwise error 17 names the next
                        // token. windowType is then replaced by a built 814 WINDOW token, so
                        // getCode takes its WINDOW branch; 749 gets the same replacement.
                        if (sk.getToknum() == 641) {
                            //DISPLAY WINDOW WCB
                            this.wcbVar = VariableName.get(tm, error, pc);
                            if (wcbVar == null) {
                                Token next = tm.getToken();
                                throw new GeneralErrorException(17, 4, keyWord, next.getWord(), error);
                            }
                            this.windowType = new Token(814, "WINDOW", 0, 0, null);
                        } else if (sk.getToknum() == 749) {
                            this.windowType = new Token(814, "WINDOW", 0, 0, null);
                        }
                        Token next;
                        // An optional 797 with a parent window handle; its declaration is resolved
                        // now so getScreenCode can print it.
                        if ((next = tm.getToken()).getToknum() == 797) {
                            vUponHandle = VariableName.get(tm, error, null, pc, false, true, true, true);
                            if (vUponHandle != null) {
                                VariableDeclaration vd = pc.getVar(vUponHandle, false);
                                vUponHandle.setVarDecl(vd);
                            }
                        } else {
                            tm.ungetToken();
                        }
                    }
                    sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);

                    loadDisplayToken(sa, 100);

                    // A line needs a size or a lines attribute, which decides between HORIZONTAL
                    // and VERTICAL in getScreenCode; without either, error 160 is raised.
                    if (displayType == DISPLAY_LINE && !sa.haveSizeAttribute() && !sa.haveLinesAttribute()) {
                        throw new GeneralErrorException(160, 4, keyWord, new String(""), error);
                    }
                }
            } else {
                // Floating (493) or initial (533, 529, 741) window. An optional 508 marks it
                // graphical, then 814 must follow. The configured GUI defaults for key 100 are put
                // into the stream before the attributes are read.
                windowType = sk;
                if (sk.getToknum() == 493) {
                    displayType = DISPLAY_FLOATING_WINDOW;
                } else {
                    displayType = DISPLAY_INITIAL_WINDOW;
                }
                sk = tm.getToken();
                if (sk.getToknum() == 508) {
                    isGraphical = true;
                    sk = tm.getToken();
                }
                if (sk.getToknum() != 814) {
                    throw new UnexpectedTokenException(sk, error);
                }
                pc.useScreen = true;
                sa = new ScreenAttribute(keyWord, parent, null, pc, tm, error, (short) 3);
                String gui_defaults = Config.getValue(
                        VariableDeclarationScreen.gui_defaults_prop_names.get(Integer.valueOf(100)), (String) null);
                if (gui_defaults != null) {
                    tm.putTokens(gui_defaults, sk);
                }
                loadDisplayToken(sa, 100);
            }
        }

        // After the form: 431 closes the statement. The environment targets built no
        // ScreenAttribute, so their exception phrases are parsed here instead of in
        // loadDisplayToken.
        sk = tm.getToken();
        if (sk.getToknum() == 431) {
            endDisplay = true;
        } else if (uponEnvName || uponEnvVal) {
            // upon environment: the statement may end with ON EXCEPTION, NOT ON EXCEPTION or END-DISPLAY
            if (sk.getToknum() == 615 || sk.getToknum() == 600) {
                // pres records a 600, pres2 a 615. When 474 does not follow, they are ungotten so
                // the tokens are read again by what comes next.
                boolean pres = false;
                boolean pres2 = false;
                if (sk.getToknum() == 600) {
                    pres = true;
                    sk = tm.getToken();
                }
                if (sk.getToknum() == 615) {
                    pres2 = true;
                    sk = tm.getToken();
                }
                // With a leading 600 the block is the NOT ON EXCEPTION block. Otherwise it is the
                // ON EXCEPTION block catching DisplayException, and a NOT block may follow it.
                if (sk.getToknum() == 474) {
                    if (pres) {
                        notOnException = new Block(parent, parent.parent, this, pc, tm, error, (parent.nesting + 1), 2);
                    } else {
                        onException = new BlockException(parent, parent.parent, this, pc, tm, error,
                                parent.nesting + 1, MyClass.getInstance(DisplayException.class));
                    }
                    sk = tm.getToken();
                    if (!pres && sk.getToknum() == 600) {
                        if (tm.getToken().getToknum() == 615) {
                            tm.getToken();
                        }
                        notOnException = new Block(parent, parent.parent, this, pc, tm, error, parent.nesting + 1);
                    } else {
                        tm.ungetToken();
                    }
                } else {
                    if (pres) {
                        tm.ungetToken();
                    }
                    if (pres2) {
                        tm.ungetToken();
                    }
                }
                // An optional closing 431 is consumed.
                sk = tm.getToken();
                if (sk.getToknum() != 431) {
                    tm.ungetToken();
                }
            } else {
                tm.ungetToken();
            }
            // Environment targets always end the statement, so no item is chained after them.
            endDisplay = true;
        } else {
            tm.ungetToken();
        }

        // An inline control whose handle variable is not numeric, or is numeric edited, is
        // rejected with error 109 naming the handle.
        if (vardeclscr != null && vardeclscr.guictl != null
                && vardeclscr.guictl.sa != null && vardeclscr.guictl.sa.vHandle != null
                && vardeclscr.guictl.sa.vHandle.getVarDecl() != null
                && (!vardeclscr.guictl.sa.vHandle.getVarDecl().isNumeric()
                || vardeclscr.guictl.sa.vHandle.getVarDecl().isEdited())) {
            throw new GeneralErrorException(
                    109,
                    4,
                    keyWord,
                    vardeclscr.guictl.sa.vHandle.getCode(),
                    error);
        }

        if (httpUnsupportedLog) {
            if (displayType != DISPLAY_UPON_SYS && !uponEnvName && !uponEnvVal) {
                error.print(232, 2, keyWord, keyWord.getWord());
            }
        }
        // Chaining: when the statement is not closed and a form was recognised, the next token is
        // peeked. A name, a literal, 614, 310 or a control word starts another item, parsed by a
        // recursive constructor. It is kept only if it recognised a form, and its debug wrapper is
        // turned off so the statement emits one.
        if (endDisplay) {
            return;
        } else if (displayType != 0) {
            sk = tm.getToken();
            if (sk.getToknum() == 10009 || sk.getToknum() == 10001 || sk.getToknum() == 10002
                    || sk.getToknum() == 10017 || sk.getToknum() == 614 || sk.getToknum() == 310
                    || isDisplayControl(sk)) {
                tm.ungetToken();
                if (isDisplayField()) {
                    childelem = new Display(this, keyWord, parent, pc, tm, error);
                } else {
                    childelem = new Display(null, keyWord, parent, pc, tm, error);
                }
                if (childelem.displayType != 0) {
                    childelem.checkDebug = false;
                    child.add(childelem);
                }
            } else {
                tm.ungetToken();
            }
        }
    }

    /**
     * Maps the five special window words to their displayType, 0 for any other word. The
     * comparison is case-sensitive, so, for example, "MDI-CHILD" gives DISPLAY_MDI_CHILD_WINDOW
     * (24) and any other spelling gives 0.
     */
    private int getSpecialWindowType(String word) {
        if ("DOCKING".equals(word)) {
            return DISPLAY_DOCKING_WINDOW;
        }
        if ("DOCKABLE".equals(word)) {
            return DISPLAY_DOCKABLE_WINDOW;
        }
        if ("MDI-PARENT".equals(word)) {
            return DISPLAY_MDI_PARENT_WINDOW;
        }
        if ("MDI-CHILD".equals(word)) {
            return DISPLAY_MDI_CHILD_WINDOW;
        }
        if ("NOTIFICATION".equals(word)) {
            return DISPLAY_NOTIFICATION_WINDOW;
        }
        return 0;
    }

    /**
     * Callers have already read a token and checked it is a name (10009). This gives that token
     * back and parses a full variable name starting from it.
     */
    private VariableName localVariableNameGet() throws GeneralErrorException, EndOfProgramException {
        tm.ungetToken();
        return VariableName.get(tm, error, null, pc, true, true, true, true);
    }

    /**
     * Checks whether the given name refers to a screen declaration.
     */
    boolean isScreenName(VariableName vn) throws GeneralErrorException {
        // True only when the name has a resolved declaration that is a VariableDeclarationScreen;
        // a null name or an unresolved declaration gives false.
        VariableDeclaration decl = null;
        if (vn == null) {
            return false;
        }
        if ((decl = vn.getVarDecl()) != null && (decl instanceof VariableDeclarationScreen)) {
            return true;
        }
        return false;
    }

    /**
     * Entry point for code generation. It handles the CGI form directly, applies the -vansi
     * rerouting, and in RM mode checks whether the single item is a window control block
     * (checkWcbVar). It then emits the normal code, only a popup close, or both guarded by a
     * runtime test of the control value.
     */
    @Override
    public String getCode() {
        StringBuffer out = new StringBuffer();
        if (displayType == DISPLAY_CGI) {
            getCodeDebug(out);
            out.append(parent.getIndent());
            out.append("HTTPHandler.cgiDisplay (");
            out.append(cgiVar.getCode());
            out.append(");");
            out.append(eol);
            getCodeDebugEnd(out);
            return out.toString();
        }
        // With -vansi every field display that is not a screen name and not an environment target
        // is rewritten to sys-out, changing displayType for the rest of this call and later ones.
        vansi = (pc.getOption("-vansi") != null) && !isscreenname;
        if (vansi && isDisplayField() && !uponEnvName && !uponEnvVal) {
            uponSysOut = true;
            this.displayType = DISPLAY_UPON_SYS;
        }

        // -1: normal code, 0: only the popup close, 1: code chosen at runtime by the control value
        int[] beforeAfter = new int[1];
        beforeAfter[0] = -1;
        // The window-control-block test applies only in RM mode, with attributes and a single
        // variable item; it sets beforeAfter[0] and may set wcbVar and windowType.
        if (tm.isRmCompFlag() && sa != null && args.size() == 1 && args.get(0) instanceof VariableName) {
            out.append(checkWcbVar(beforeAfter, (VariableName) args.get(0)));
        }
        if (beforeAfter[0] == -1) {
            out.append(getCode(false, null));
        } else if (beforeAfter[0] == 0) {
            // Only the popup close from checkWcbVar is emitted; its debug prologue was written
            // there, so only the epilogue is added here.
            if (checkDebug) {
                getCodeDebugEnd(out);
            }
            if (uponEnvVal || uponEnvName) {
                out.append(eol);
            }
            return out.toString();
        } else if (beforeAfter[0] == 1) {
            out.append(parent.getIndent());
            if (checkDebug) {
                getCodeDebug(out);
            }
            checkDebug = false;
            out.append(eol + parent.getIndent());
            out.append("if (" + sa.printVariableName(sa.getVControl()) + ".toString().indexOf(\"WINDOW-CREATE\") >= 0)" + eol);
            out.append(getCode(false, null));
            out.append(parent.getIndent());
            out.append("else if (" + sa.printVariableName(sa.getVControl()) + ".toString().indexOf(\"WINDOW-REMOVE\") >= 0)" + eol);
            out.append(parent.getIndent());
            out.append(printWcbClosePopup((VariableName) args.get(0)));
            // Clearing these makes the final getCode(false, null) produce the plain item display
            // instead of a window. They stay null after this call returns.
            this.wcbVar = null;
            this.windowType = null;
            out.append(parent.getIndent());
            out.append("else " + eol);
            out.append(getCode(false, null));
        }
        return out.toString();
    }

    /**
     * Generates the code for this item and then for each chained child. dependsOn is true when
     * this item is emitted as a child. It drives the no-advancing and endDisplay choices, which
     * depend on whether more output follows on the same line or screen. vds defaults to nameDecl
     * and is passed on to the children.
     */
    public String getCode(boolean dependsOn, VariableDeclarationScreen vds) {

        // Option -cnlz selects the compatibility path for numeric items, which routes them through
        // a numeric edited picture.
        boolean compatibilityMode = pc.getOption("-cnlz") != null;
        VariableName vn = null;
        StringBuffer bu = new StringBuffer();

        LinkedList temporaryChild = null;

        // A display that is not a field form generates its own code as if it had no children, so
        // its call is closed normally. The saved list is restored before the children's code is
        // appended.
        if (!this.isDisplayField()) {
            temporaryChild = child;
            dependsOn = false;
            child = new LinkedList();
        }

        if (vds == null) {
            vds = nameDecl;
        }

        // Branch order decides the generator: WINDOW (814) and toolbar (776) forms, then the
        // message box, then other window and screen-name forms when not -vansi, then inline
        // controls, then single terminal displays with attributes, then screen size, and last the
        // console and sys targets.
        if (windowType != null && windowType.getToknum() == 814) {
            //WINDOW
            bu.append(getScreenCode(vn, dependsOn));
        } else if (windowType != null && windowType.getToknum() == 776) {
            //win80 Display tool bar
            bu.append(getScreenCode(vn, dependsOn));
        } else if (isMessage) {
            bu.append(getMessageCode());
        } else if (!vansi && (windowType != null
                || (args.size() == 1 && (vn = args.get(0) instanceof VariableName ? (VariableName) args.get(0) : null) != null && isscreenname))) {
            // One item with vn still null means a windowType is set, as in a title form. A literal
            // item is turned into a VariableName holding its Java literal, so getScreenCode prints
            // it as the value.
            if (args.size() == 1 && vn == null) {
                if (args.get(0) instanceof VariableName) {
                    vn = (VariableName) args.get(0);
                } else {
                    vn = new VariableName(tm.getCodeLiteral((Token) args.get(0)));
                }
            }
            //win80
            bu.append(getScreenCode(vn, dependsOn));
        } else if (!vansi && vardeclscr != null) {

            bu.append(parent.getIndent());
            if (checkDebug) {
                getCodeDebug(bu);
            }

            boolean newXObject = false;
            boolean assignment = false;
            ScreenAttribute sa = vardeclscr.guictl != null ? vardeclscr.guictl.sa : null;
            if (vardeclscr.graphicControlType == 19
                    && sa != null && sa.getObjectRef() != null) {
                newXObject = true;
            }
            // param is the type of the upon target (16 control, 1 generic handle, 2 window handle,
            // -1 otherwise). Together with the absence of a handle it forms the flag passed to
            // getCodeName.
            int param = -1;

            if (vardeclscr.guictl.sa.uponVar != null) {
                try {
                    param = this.typeItemName(vardeclscr.guictl.sa.uponVar);
                } catch (GeneralErrorException e) {
                }
            }
            if (vardeclscr.guictl.sa.isUponVarScreenName()) {
                bu.append(
                    vardeclscr.guictl.sa.getCodeName(
                        vardeclscr.guictl.sa.uponVar,
                        vardeclscr.guictl.sa.vHandle == null || param == 16
                            || param == 1
                            )
                );
                bu.append(" = ScrFactory.getGUIEnviroment()");
                bu.append(".addToScreen(");
                assignment = true;
            } else {
                if (newXObject) {
                    VariableDeclaration var = sa.getObjectRef().getVarDecl();

                    if (pc.optionMS) {
                        bu.append(var.getUnivoqueName());
                    } else {
                        bu.append(var.getDeclUnivoqueName());
                    }
                    bu.append(" = (CobolGUIJavaBean)");
                }
                bu.append("ScrFactory.getGUIEnviroment().display(");
            }

            if (vardeclscr.guictl.sa.uponVar != null) {
                bu.append(
                        vardeclscr.guictl.sa.getCodeName(
                                vardeclscr.guictl.sa.uponVar,
                                vardeclscr.guictl.sa.vHandle == null || param == 16
                                || param == 1
                        )
                );
                bu.append(", ");
                if (newXObject) {
                    // When the call is an addToScreen assignment, the bean assignment cannot lead
                    // the statement. It is wrapped in parentheses as the second argument and
                    // closed right after the control header.
                    if (assignment) {

                        VariableDeclaration var = sa.getObjectRef().getVarDecl();
                        bu.append("(");
                        if (pc.optionMS) {
                            bu.append(var.getUnivoqueName());
                        } else {
                            bu.append(var.getDeclUnivoqueName());
                        }
                        bu.append(" = (CobolGUIJavaBean)");
                    }
                }
            }

            // Both paths build the same chain of header, DISPLAY operation time, style and
            // attribute setters; the handle path only adds setHandle with the handle variable.
            if (vardeclscr.guictl.sa.vHandle != null) {

                bu.append(vardeclscr.guictl.getGraphicalScreenCodeHeader(vardeclscr.parent, null));
                if (newXObject) {
                    if (assignment) {
                        bu.append(")");
                    }
                }
                bu.append(".setOperationTime(\"DISPLAY\")");

                bu.append(vardeclscr.guictl.getControlStyleScreenCodeTail(".set"));

                bu.append(vardeclscr.guictl.getGraphicalScreenCodeTail(keyWord, ".set"));
                bu.append(".setHandle(" + vardeclscr.guictl.sa.vHandle.getCode() + ")");

            } else {
                bu.append(vardeclscr.guictl.getGraphicalScreenCodeHeader(vardeclscr.parent, null));
                if (newXObject) {
                    if (assignment) {
                        bu.append(")");
                    }
                }
                bu.append(".setOperationTime(\"DISPLAY\")");

                bu.append(vardeclscr.guictl.getControlStyleScreenCodeTail(".set"));

                bu.append(vardeclscr.guictl.getGraphicalScreenCodeTail(keyWord, ".set"));
            }
            // No-advancing is set when children follow a top-level item, or when a chained item is
            // a source-item display; RM mode never emits it.
            if ((!dependsOn && child.size() > 0) || dependsOn && (displayType == DISPLAY_SRC_ITEM || displayType == DISPLAY_SRC_ITEM_ANSI)) {
                if (!tm.isRmCompFlag()) {
                    bu.append(".setNoadvancing(true)");
                }
            }
            // The closing parenthesis ends the display or addToScreen call, and endDisplay is
            // called on its result.
            bu.append(").endDisplay()");
            bu.append(";" + eol);
        } else if (sa != null && sa.getOne() && displayType != DISPLAY_UPON_SYS) {
            int i = 0;
            int max = args.size();
            bu.append(parent.getIndent());
            if (checkDebug) {
                getCodeDebug(bu);
            }
            Enumeration en = args.elements();
            // one terminal display per item; an empty list still produces one call
            while (true) {
                i++;
                bu.append("ScrFactory.getGUIEnviroment().display(");
                bu.append("ScrFactory.getGUITerminalDisplay(");
                // In RM mode each terminal display gets an extra leading true argument.
                if (tm.isRmCompFlag()) {
                    //RM
                    bu.append("true, ");
                }
                if (!en.hasMoreElements()) {
                    bu.append("null");
                    bu.append(")");
                    bu.append(sa.addAttrHIGH(".set", tm.getOptionList().getOption("-vh") != null));
                    bu.append(sa.getGraphicalScreenAttributeCode(keyWord, ".set"));
                } else {
                    Object obj = en.nextElement();
                    boolean isNumeric = false;
                    if (obj instanceof Token) {
                        // a number is shown as written (010, -7, 1.50), as on the console
                        Token t = (Token) obj;
                        // A numeric literal becomes a string literal of its written text; any
                        // other literal uses getCodeLiteral.
                        String num = numberAsWritten(t);
                        bu.append(num != null ? "Factory.getStrLiteral(" + num + ")" : getCodeLiteral(t));

                        // sa.attrALL is overwritten for each literal item before that item's
                        // attribute code is generated.
                        sa.attrALL = ((Token) obj).isAll();
                    } else {
                        vn = (VariableName) obj;

                        VariableDeclaration varDecl = vn.getVarDecl();
                        // In compatibility mode an unedited numeric item is shown through a PIC
                        // 9(n) edit field filled by setFrom. For example, a field with 5 digits
                        // yields getVarNumEdit(new byte[5], 0, 5, ...) with picture "9(5)".
                        if (compatibilityMode && varDecl.isNumeric() && !varDecl.isEdited()) {
                            isNumeric = true;
                            bu.append("\"FILLER\", (BaseGUIControl) null, ");
                            getPictureVar(varDecl, bu);
                        } else {
                            bu.append(vn.getCode());
                        }
                    }
                    bu.append(")");
                    if (isNumeric) {
                        bu.append(".setFrom(");
                        bu.append(((VariableName) obj).getCode());
                        bu.append(")");
                    }
                    bu.append(sa.addAttrHIGH(".set", tm.getOptionList().getOption("-vh") != null));
                    // only the last item gets the screen attributes
                    if (max == i) {
                        bu.append(sa.getGraphicalScreenAttributeCode(keyWord, ".set"));
                    }
                }
                // Each item except the last keeps the cursor on the line. The last does so only
                // when children follow or it is itself chained; RM mode never emits the flag.
                if ((!dependsOn && (child.size() > 0)) || dependsOn || en.hasMoreElements()) {
                    if (!tm.isRmCompFlag()) {
                        bu.append(".setNoadvancing(true)");
                    }
                }
                // The upon target is passed as the second argument of each display call.
                if (sa.uponVar != null) {
                    bu.append(", ");
                    bu.append(sa.uponVar.getCode());
                }
                bu.append(");" + eol);
                if (!en.hasMoreElements()) {
                    break;
                }
                bu.append(parent.getIndent());
            }
        } else if (this.displayType == DISPLAY_SCREEN_SIZE) {
            // Screen size: when exception blocks exist the call is wrapped in try, given a
            // trailing true argument, and followed by addOnNotException, which closes the try.
            if (checkDebug) {
                getCodeDebug(bu);
            }
            if (this.onException == null && this.notOnException == null) {
                bu.append(parent.getIndent());
            } else {
                bu.append("try {");
                bu.append(eol);
                bu.append(parent.getIndent() + "   ");
            }
            bu.append("ScrFactory.getGUIEnviroment().setScreenSize(");
            bu.append(this.screenSize);
            if (this.onException != null || this.notOnException != null) {
                bu.append(", true");
            }
            bu.append(");");
            bu.append(eol);
            bu.append(this.addOnNotException());
        } else { //SYS
            // Console and sys targets. style becomes true only for the default screen display, and
            // only then can the compatibility array form below be used.
            boolean style = false;
            bu.append(parent.getIndent());
            if (checkDebug) {
                getCodeDebug(bu);
            }
            // sys-err passes a leading true. sys-out and the default display pass the three values
            // from pc.getOutddProperty, and sys-out adds the flush flag. The command-line result
            // is stored in Factory.get().gArgs.
            if (uponSysErr) {
                bu.append("Factory.displayUponSysErr (true,");
            } else if (uponSysOut) {
                bu.append("Factory.displayUponSysOut (");
                String[] outdd = pc.getOutddProperty();
                bu.append(outdd[0]);
                bu.append(',');
                bu.append(outdd[1]);
                bu.append(',');
                bu.append(outdd[2]);
                bu.append(',');
                bu.append(this.flush + ",");
            } else if (uponCommandLine) {
                bu.append("Factory.get().gArgs = Factory.displayUponCommandLine (");
            } else if (uponEnvName) {
                // The environment targets open a try only when exception blocks exist;
                // addOnNotException closes it after the call.
                if (this.onException != null || this.notOnException != null) {
                    bu.append("try {");
                    bu.append(eol);
                    bu.append(parent.getIndent() + "   ");
                }
                bu.append("Factory.displayUponEnvName(");
            } else if (uponEnvVal) {
                if (this.onException != null || this.notOnException != null) {
                    bu.append("try {");
                    bu.append(eol);
                    bu.append(parent.getIndent() + "   ");
                }
                bu.append("Factory.displayUponEnvValue(");
            } else {
                bu.append("ScrFactory.getGUIEnviroment().display (");
                String[] outdd = pc.getOutddProperty();
                bu.append(outdd[0]);
                bu.append(',');
                bu.append(outdd[1]);
                bu.append(',');
                bu.append(outdd[2]);
                bu.append(',');
                style = true;
            }

            // Compatibility form: the advancing flag (true unless NOADVANCING), an array of values
            // and a parallel array of pictures. For example, a literal followed by a 3-digit
            // numeric field gives values {literal, field} and pictures {null, getVarNumEdit(...
            // "9(3)")}.
            if (style && !args.isEmpty() && compatibilityMode) {
                bu.append(sa == null || !sa.getAttrNOADVANCING());
                bu.append(",new CobolVar[] {");
                for (int i = 0; i < args.size(); i++) {
                    Object obj = args.elementAt(i);
                    if (i > 0) {
                        bu.append(",");
                    }
                    if (obj instanceof Token) {
                        bu.append(getCodeLiteral((Token) obj));
                    } else {
                        vn = (VariableName) obj;
                        // Object references and primitives are not CobolVar values, so they are
                        // wrapped as a string literal built with "" + value.
                        if (!vn.isObjectReference() && !vn.isPrimitive()) {
                            bu.append(vn.getCode());
                        } else {
                            bu.append("Factory.getStrLiteral(\"\" + ");
                            bu.append(vn.getCode());
                            bu.append(")");
                        }
                    }
                }
                bu.append("}, new CobolVar[] {");
                for (int i = 0; i < args.size(); i++) {
                    Object obj = args.elementAt(i);
                    if (i > 0) {
                        bu.append(",");
                    }
                    VariableDeclaration varDecl;
                    // A picture is built only for numeric, non-primitive, non-edited fields; every
                    // other position gets null.
                    if (obj instanceof VariableName && (varDecl = ((VariableName) obj).getVarDecl()).isNumeric()
                            && !varDecl.isPrimitive() && !varDecl.isEdited()) {
                        getPictureVar(varDecl, bu);
                    } else {
                        bu.append("null");
                    }
                }
                bu.append("});");
                bu.append(eol);
            } else {
                // With no items the call gets only an empty string and is closed.
                if (args.size() == 0) {
                    bu.append("\"\");" + eol);
                } else {
                    // The leading "" makes Java treat every + as string concatenation. For
                    // example, items "A" and X give ""+"A"+X.
                    bu.append("\"\"+");
                    for (Enumeration en = args.elements(); ; ) {
                        Object obj = en.nextElement();
                        if (obj instanceof Token) {
                            bu.append(getCodeLiteralOptmz((Token) obj));
                        } else {
                            vn = (VariableName) obj;
                            bu.append(vn.getCode());
                        }
                        if (en.hasMoreElements()) {
                            bu.append("+");
                        } else {
                            break;
                        }
                    }
                    // Trailing arguments: sys-err gets the advancing flag. NOADVANCING gives
                    // false. Any other non-sys-out target also gets false when children follow or
                    // the item is chained.
                    if (uponSysErr) {
                        bu.append(",");
                        bu.append((sa == null || !sa.getAttrNOADVANCING()));
                    } else if (sa != null && sa.getAttrNOADVANCING()) {
                        bu.append(", false");
                    } else if (!uponSysOut && ((!dependsOn && (child.size() > 0)) || dependsOn)) {
                        bu.append(", false");
                    }
                    // Environment targets end with a flag that is true only when exception blocks
                    // exist. Their statement has no end of line, because addOnNotException follows
                    // on the same line and the line is closed at the end of this method.
                    if (uponEnvName || uponEnvVal) {
                        if (this.onException == null && this.notOnException == null) {
                            bu.append(", false);");
                        } else {
                            bu.append(", true);");
                        }
                    } else {
                        bu.append(");" + eol);
                    }
                }
                if (uponEnvVal || uponEnvName) {
                    bu.append(this.addOnNotException());
                }
            }
        }
        // The children hidden at the start are restored before they are generated.
        if (!this.isDisplayField()) {
            child = temporaryChild;
        }
        // Each child is generated as a dependent item, so its no-advancing and closing choices
        // account for the items before it.
        if (child.size() > 0) {
            for (ListIterator ll = child.listIterator(0); ll.hasNext();) {
                Display disp = (Display) ll.next();
                bu.append(disp.getCode(true, vds));
            }
        }

        // The debug epilogue comes after the children, so a statement's whole output sits between
        // one prologue and one epilogue.
        if (checkDebug) {
            getCodeDebugEnd(bu);
        }
        if (uponEnvVal || uponEnvName) {
            bu.append(eol);
        }
        return bu.toString();
    }

    /**
     * Uses the numeric text as written first, then the token's own optimised literal, and only
     * then the inherited getCodeLiteral.
     */
    public final String getCodeLiteralOptmz(Token tk) {
        String dsp = numberAsWritten(tk);
        if (dsp == null)
            dsp = tk.getCodeLiteralOptmz();
        return dsp != null ? dsp : super.getCodeLiteral(tk);
    }

    /**
     * A numeric literal's text as written, with the program's decimal point (DECIMAL-POINT IS
     * COMMA), as Java string text; null for another token or one with no inline form.
     */
    private String numberAsWritten(Token tk) {
        // Only TOK_INT_LITERAL and TOK_NUM_LITERAL qualify. For example, if the literal's text
        // contains 1.50 and the program's decimal point is a comma, the result contains 1,50.
        String s = tk.getToknum() == TOK_INT_LITERAL || tk.getToknum() == TOK_NUM_LITERAL
                ? tk.getCodeLiteralOptmz() : null;
        return s != null ? s.replace('.', tm.getDecimalPoint()) : null;
    }

    /**
     * Writes the tail of a try opened by the caller. The NOT block runs inside the try after the
     * call; then a catch of DisplayException (screen size and environment targets) or
     * AcceptException (all others), named by parent.getExceptName, holds the ON block or an empty
     * body. With no blocks it returns an empty string.
     */
    private String addOnNotException() {
        StringBuffer bu = new StringBuffer();
        bu.append("");
        if (this.notOnException != null) {
            bu.append(parent.getIndent() + "   ");
            bu.append(this.notOnException.getCode());
            bu.append(eol);
        }
        if (this.onException != null || this.notOnException != null) {
            bu.append(parent.getIndent());
            if (displayType == DISPLAY_SCREEN_SIZE || uponEnvName || uponEnvVal) {
                bu.append("} catch (DisplayException ");
            } else {
                bu.append("} catch (AcceptException ");
            }
            bu.append(parent.getExceptName());
            bu.append(")");
            if (this.onException != null) {
                bu.append(this.onException.getCode());
            } else {
                bu.append("{ }");
            }
            bu.append(eol);
        }
        return bu.toString();
    }

    /**
     * Appends a runtime expression for a numeric edited field of getMaxDigits digits with picture
     * 9(n). The memory comes from Factory.getNotOptmzdMem with option -xms, or a new byte array
     * otherwise. For example, 7 digits give new byte[7], 0, 7, ..., "9(7)".
     */
    private void getPictureVar(VariableDeclaration varDecl, StringBuffer bu) {
        int digits = varDecl.getMaxDigits();
        bu.append("Factory.getVarNumEdit(");
        if (pc.getOption("-xms") != null) {
            bu.append("Factory.getNotOptmzdMem(");
            bu.append(digits);
            bu.append(")");
        } else {
            bu.append("new byte[");
            bu.append(digits);
            bu.append("]");
        }
        bu.append(", 0, ");
        bu.append(digits);
        bu.append(", false, null, null, null, \"FILLER\", ");
        bu.append(tm.getDecimalPointIsComma());
        bu.append(", \""); bu.append("9("); bu.append(digits); bu.append(")");
        bu.append("\")");
    }

    /**
     * Validates the parsed statement: the colour, position and control-value expressions, then the
     * inline control or the screen attributes, then the upon target of a screen name, each item,
     * and every chained child.
     */
    @Override
    public void check() throws GeneralErrorException {

        if (exprColor != null) {
            exprColor.check();
        }
        if (screenLineExpr != null) {
            screenLineExpr.check();
        }
        if (screenColumnExpr != null) {
            screenColumnExpr.check();
        }
        if (exprControlValue != null) {
            exprControlValue.check();
        }
        if (vardeclscr != null) {
            vardeclscr.check(this);
        } else if (sa != null) {
            sa.check(parent.parent);
            Object gradient;
            // Erase attributes together with any gradient window property print warning 258. The
            // search stops at the first key found, in the order listed.
            if ((sa.getAttrERASE_EOL() || sa.getAttrERASE_EOS() || sa.getAttrERASE_SCREEN())
                    && ((gradient = windowProperties.get("GRADIENT-COLOR-1")) != null
                    || (gradient = windowProperties.get("GRADIENT-COLOR-2")) != null
                    || (gradient = windowProperties.get("GRADIENT-COLOR-1-RGB")) != null
                    || (gradient = windowProperties.get("GRADIENT-COLOR-2-RGB")) != null
                    || (gradient = windowProperties.get("GRADIENT-ORIENTATION")) != null)) {
                // Token is only used to locate the warning
                Token tok = gradient instanceof Token ? (Token) gradient : ((VariableName) gradient).getNameToken();

                error.print(258, 2, tok, null);
            }
        }
        // a screen goes UPON a window's handle or a control (a handle, an entry of the SCREEN SECTION)
        if (isscreenname && sa != null && sa.uponVar != null) {
            VariableDeclaration ud = pc.getVar(sa.uponVar, false);
            // An unresolved upon target passes. A resolved one must be a screen declaration or a
            // generic handle, otherwise error 96 names it.
            if (ud != null && !(ud instanceof VariableDeclarationScreen) && !ud.isGenericHandle()) {
                throw new GeneralErrorException(96, 4, sa.uponVar.getNameToken(),
                        sa.uponVar.getNameToken().getWord(), error);
            }
        }

        // Each name item is checked. A screen entry flagged as a display group header is rejected
        // with error 19, since only single controls can be displayed.
        for (Enumeration en = args.elements(); en.hasMoreElements();) {
            Object obj = en.nextElement();
            if (obj instanceof VariableName) {
                ((VariableName) obj).check();
            }
            if (obj instanceof VariableName && ((VariableName) obj).getVarDecl() instanceof VariableDeclarationScreen
                    && ((VariableDeclarationScreen) ((VariableName) obj).getVarDecl()).isdisplaygroupheader) {
                throw new GeneralErrorException(19, 4, ((VariableName) obj).getVarDecl().getNameToken(),
                        ((VariableName) obj).getVarDecl().getNameToken().getWord() + " control is group of controls ",
                        error);
            }
        }

        // Children are checked recursively, so every item of a chain is validated.
        if (child.size() > 0) {
            for (ListIterator ll = child.listIterator(0); ll.hasNext();) {
                ((Display) ll.next()).check();
            }
        }
    }

    /**
     * Reads window and display phrases until a token is not recognised. Each case consumes its
     * whole phrase and leaves cont true. A case that sets cont false hands the stopping token to
     * sa.tokenIsAttrScreen, whose result decides whether the loop goes on, and one token is
     * ungotten after that call. Every caller passes a freshly built ScreenAttribute.
     */
    private void loadDisplayToken(ScreenAttribute sa, int guictlType)
            throws GeneralErrorException, EndOfProgramException {
        boolean cont = true;
        Token sk;

        while (cont && (sk = tm.getToken()) != null) {
            cont = true;
            switch (sk.getToknum()) {
            case 287:
                autominimize = true;
                break;
            case 288:
                if (guiWd2UnsupportedLog) {
                    error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                }
                autoresize = true;
                break;
            // Token 299 is accepted only for notification windows: 771 must follow, then an
            // integer literal or a name, stored as NOTIF-TIMEOUT.
            case 299:
                if (displayType == DISPLAY_NOTIFICATION_WINDOW) {
                    Token next = tm.getToken();
                    if (next.getToknum() == 771) {
                        sk = tm.getToken();
                        if (Token.isIntLit(sk)) {
                            windowProperties.put("NOTIF-TIMEOUT", sk);
                            break;
                        }
                        if (sk.getToknum() == 10009) {
                            windowProperties.put("NOTIF-TIMEOUT", localVariableNameGet());
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    throw new UnexpectedTokenException(next, error);
                }
                throw new UnexpectedTokenException(sk, error);
            // 302 or 569 must be followed by 775 and then 765; only the first token is kept, to
            // choose link or bind later.
            case 302:
            case 569: {
                this.linkOrBindToken = sk;
                Token next;
                if ((next = tm.getToken()).getToknum() == 775) {
                    if ((sk = tm.getToken()).getToknum() != 765) {
                        throw new UnexpectedTokenException(sk, error);
                    }
                    break;
                }
                throw new UnexpectedTokenException(next, error);
            }
            case 309:
            case 777:
                // For notification windows the token is rewritten into a 10001 string literal of
                // its own word, so a word W is printed as "W" under NOTIF-V-POSITION. Otherwise it
                // goes to the ScreenAttribute.
                if (displayType == DISPLAY_NOTIFICATION_WINDOW) {
                    sk.setToknum(10001);
                    sk.setWord("\"" + sk.getWord() + "\"");
                    this.windowProperties.put("NOTIF-V-POSITION", sk);
                    break;
                }
                if (sa != null) {
                    sa.setTitlePositionTB(sk);
                    break;
                }
                this.titlePositionTB = sk;
                break;
            case 311:
                boxed = true;
                break;
            // Cell sizing: 730 is size, 514 height, 813 width, after an optional 547 or 61. The
            // value is a control word (with an optional 494 font variable and an optional 717 or
            // 627), a name, or an integer literal.
            case 318:
            case 319: {
                VariableName name = null;
                Token literal = null;
                String fontName = null;
                boolean separate = false;
                boolean overlapped = false;
                Token kind;
                if ((kind = tm.getToken()).getToknum() != 730 && kind.getToknum() != 514
                        && kind.getToknum() != 813) {
                    throw new UnexpectedTokenException(kind, error);
                }
                if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                    sk = tm.getToken();
                }
                if (GUIControl.controlIds.containsKey(sk.getWord().toUpperCase())) {
                    String controlName;
                    // Token 555 or the word ENTRY-FIELD keep their own name; any other control
                    // word is recorded as LABEL.
                    if (sk.getToknum() != 555 && !sk.getWord().equalsIgnoreCase("ENTRY-FIELD")) {
                        controlName = "LABEL";
                    } else {
                        controlName = sk.getWord();
                    }
                    if ((sk = tm.getToken()).getToknum() == 494) {
                        sk = tm.getToken();
                    }
                    if (sk.getToknum() == 10009) {
                        tm.ungetToken();
                        VariableName fontVar = VariableName.get(tm, error, null, pc, false, true, true, true);
                        if (fontVar != null) {
                            fontName = fontVar.getVarDecl().getUnivoqueName();
                        }
                        sk = tm.getToken();
                    }
                    if (sk.getToknum() == 717) {
                        separate = true;
                    } else if (sk.getToknum() == 627) {
                        overlapped = true;
                    } else {
                        tm.ungetToken();
                    }
                    if (kind.getToknum() == 730) {
                        cellSizeControl = controlName;
                        cellSizeFont = fontName;
                        cellSizeSeparate = separate;
                        cellSizeOverlapped = overlapped;
                    } else if (kind.getToknum() == 514) {
                        cellHeightControl = controlName;
                        cellHeightFont = fontName;
                        cellHeightSeparate = separate;
                        cellHeightOverlapped = overlapped;
                    } else if (kind.getToknum() == 813) {
                        cellWidthControl = controlName;
                        cellWidthFont = fontName;
                        cellWidthSeparate = separate;
                        cellWidthOverlapped = overlapped;
                    }
                } else if (sk.getToknum() == 10009) {
                    name = localVariableNameGet();
                } else {
                    if (!Token.isIntLit(sk)) {
                        throw new UnexpectedTokenException(sk, error);
                    }
                    literal = sk;
                }
                // This also runs after the control form, setting the variable and literal to null;
                // getScreenCode uses the control fields only when both are null.
                if (kind.getToknum() == 730) {
                    cellSizeVar = name;
                    cellSizeToken = literal;
                    break;
                }
                if (kind.getToknum() == 514) {
                    cellHeightVar = name;
                    cellHeightToken = literal;
                    break;
                }
                if (kind.getToknum() == 813) {
                    cellWidthVar = name;
                    cellWidthToken = literal;
                }
                break;
            }
            case 320:
                if (sa != null) {
                    sa.setTitlePosition(sk);
                    break;
                }
                this.titlePosition = sk;
                break;
            case 336:
            case 337: {
                // For item displays COLOR belongs to the ScreenAttribute. The unget and get pair
                // leaves the position unchanged, and cont false hands the token to
                // tokenIsAttrScreen.
                if (guictlType == -1) {
                    tm.ungetToken();
                    sk = tm.getToken();
                    cont = false;
                    break;
                }
                Token next;
                if ((next = tm.getToken()).getToknum() != 547 && next.getToknum() != 61) {
                    tm.ungetToken();
                }
                TokenManager.Marker m = tm.getMarker();
                tm.setMarker(m);
                int[] beforeAfter = {0};
                // The colour expression must be numeric (error 49) and leave beforeAfter at 0
                // (error 44). The marker set before it is removed afterwards, and an optional 41
                // after the expression is consumed.
                exprColor = new Expression(beforeAfter, next, parent, pc, tm, error);
                Token keyWord = exprColor.keyWord;
                if (!exprColor.isNumeric()) {
                    throw new GeneralErrorException(49, 4, keyWord, keyWord.getWord(), error);
                }
                if (beforeAfter[0] != 0) {
                    throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
                }
                tm.removeToMarker(m);
                sk = tm.getToken();
                if (sk.getToknum() != 41) {
                    tm.ungetToken();
                }
                break;
            }
            // 373 805 reads a control-value expression and 373 494 a font variable. Anything else
            // ungets both tokens and re-reads 373, so the ScreenAttribute sees it.
            case 373: {
                Token next;
                if ((next = tm.getToken()).getToknum() == 805) {
                    if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                        sk = tm.getToken();
                    }
                    int[] beforeAfter = {0};
                    tm.ungetToken();
                    exprControlValue = new Expression(beforeAfter, sk, parent, pc, tm, error);
                    if (beforeAfter[0] != 0) {
                        throw new GeneralErrorException(44, 4, this.keyWord, this.keyWord.getWord(), error);
                    }
                    if (exprControlValue.isVoid()) {
                        throw new GeneralErrorException(11, 4, this.keyWord, this.keyWord.getWord(), error);
                    }
                    break;
                }
                if (next.getToknum() == 494) {
                    if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                        sk = tm.getToken();
                    }
                    if (sk.getToknum() == 10009) {
                        this.controlFontName = localVariableNameGet();
                        break;
                    }
                    throw new UnexpectedTokenException(sk, error);
                }
                tm.ungetToken();
                tm.ungetToken();
                sk = tm.getToken();
                cont = false;
                break;
            }
            case 375:
                if (guiWd2UnsupportedLog) {
                    error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                }
                this.controlsUncropped = true;
                break;
            // 376 and 377 are accepted and ignored.
            case 376:
            case 377:
                break;
            // Icon handle: rejected for floating windows. The name must resolve to a numeric
            // variable, otherwise error 96 is located at the first token.
            case 522:
                if (displayType == DISPLAY_FLOATING_WINDOW) {
                    throw new UnexpectedTokenException(sk, error);
                }
                sk = tm.getToken();
                tm.ungetToken();
                this.vIconHandle = VariableName.get(tm, error, null, pc, false, true, true, true);
                if (vIconHandle != null && vIconHandle.getVarDecl().isNumeric()) {
                    break;
                }
                throw new GeneralErrorException(96, 4, sk, sk.getCode(), error);
            // Layout manager: an optional 547 or 61, then a name; anything else raises error 15.
            case 557:
                sk = tm.getToken();
                if (sk.getToknum() == 547 || sk.getToknum() == 61) {
                    sk = tm.getToken();
                }
                if (sk.getToknum() == 10009) {
                    this.layoutMgrVar = localVariableNameGet();
                    break;
                }
                throw new GeneralErrorException(15, 4, sk, sk.getWord(), error);
            case 559:
            case 702:
                // Same rewrite as the vertical case, stored as NOTIF-H-POSITION for notification
                // windows; otherwise the token is a title position.
                if (displayType == DISPLAY_NOTIFICATION_WINDOW) {
                    sk.setToknum(10001);
                    sk.setWord("\"" + sk.getWord() + "\"");
                    this.windowProperties.put("NOTIF-H-POSITION", sk);
                    break;
                }
                if (sa != null) {
                    sa.setTitlePosition(sk);
                    break;
                }
                this.titlePosition = sk;
                break;
            case 588:
                if (windowType != null && (windowType.getToknum() == 741 || windowType.getToknum() == 529)) {
                    throw new UnexpectedTokenException(sk, error);
                }
                this.isModal = true;
                break;
            case 590:
                this.isModeless = true;
                break;
            // 598 followed by 708 or 817 sets no-scroll or no-wrap, and 260 is consumed silently.
            // Any other token sets NOADVANCING on the ScreenAttribute and is ungotten, so the next
            // iteration reads it.
            case 598:
                if ((sk = tm.getToken()).getToknum() == 708) {
                    this.withNoScroll = true;
                    break;
                }
                if (sk.getToknum() == 817) {
                    this.withNoWrap = true;
                    break;
                }
                if (sk.getToknum() != 260) {
                    sa.setAttrNOADVANCING(true);
                    tm.ungetToken();
                    cont = true;
                }
                break;
            // 641 followed by 582 is the popup menu: a zero literal, a null (stored as zero), or a
            // name. 278, 547 or a plain name after 641 give the popup area.
            case 641:
                if ((sk = tm.getToken()).getToknum() == 582) {
                    if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                        sk = tm.getToken();
                    }
                    if (sk.isZero()) {
                        this.popupMenuToken = sk;
                        break;
                    }
                    if (sk.isNull()) {
                        sk.setZero();
                        this.popupMenuToken = sk;
                        break;
                    }
                    if (sk.getToknum() == 10009) {
                        this.popupMenuVar = localVariableNameGet();
                        break;
                    }
                    throw new UnexpectedTokenException(sk, error);
                }
                if (sk.getToknum() == 278) {
                    if (guiWd2UnsupportedLog) {
                        error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                    }
                    if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                        sk = tm.getToken();
                    }
                    if (sk.getToknum() == 10009) {
                        this.popupAreaVar = localVariableNameGet();
                        break;
                    }
                    throw new UnexpectedTokenException(sk, error);
                }
                if (sk.getToknum() == 547) {
                    if (guiWd2UnsupportedLog) {
                        error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                    }
                    if ((sk = tm.getToken()).getToknum() == 10009) {
                        this.popupAreaVar = localVariableNameGet();
                        break;
                    }
                    throw new UnexpectedTokenException(sk, error);
                }
                if (sk.getToknum() == 10009) {
                    if (guiWd2UnsupportedLog) {
                        error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                    }
                    this.popupAreaVar = localVariableNameGet();
                    break;
                }
                throw new UnexpectedTokenException(sk, error);
            case 693:
                this.resizable = true;
                if (isFloating()) {
                    error.print(292, 2, sk, sk.getWord());
                }
                break;
            // 707 567 reads the screen line expression, and 707 with 338, 334, 643 or 642 reads
            // the column, each after an optional 604. Both must be numeric (49), have no before or
            // after part (44) and not be void (11).
            case 707: {
                Token next;
                if ((next = tm.getToken()).getToknum() == 567) {
                    if ((sk = tm.getToken()).getToknum() == 604) {
                        sk = tm.getToken();
                    }
                    int[] beforeAfter = {0};
                    tm.ungetToken();
                    this.screenLineExpr = new Expression(beforeAfter, sk, parent, pc, tm, error);
                    Token keyWord = this.screenLineExpr.keyWord;
                    if (!this.screenLineExpr.isNumeric()) {
                        throw new GeneralErrorException(49, 4, keyWord, keyWord.getWord(), error);
                    }
                    if (beforeAfter[0] != 0) {
                        throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
                    }
                    if (this.screenLineExpr.isVoid()) {
                        throw new GeneralErrorException(11, 4, keyWord, keyWord.getWord(), error);
                    }
                    break;
                }
                if (next.getToknum() != 338 && next.getToknum() != 334 && next.getToknum() != 643
                        && next.getToknum() != 642) {
                    throw new UnexpectedTokenException(next, error);
                }
                if ((sk = tm.getToken()).getToknum() == 604) {
                    sk = tm.getToken();
                }
                int[] beforeAfter = {0};
                tm.ungetToken();
                this.screenColumnExpr = new Expression(beforeAfter, sk, parent, pc, tm, error);
                Token keyWord = screenColumnExpr.keyWord;
                if (!this.screenColumnExpr.isNumeric()) {
                    throw new GeneralErrorException(49, 4, keyWord, keyWord.getWord(), error);
                }
                if (beforeAfter[0] != 0) {
                    throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
                }
                if (this.screenColumnExpr.isVoid()) {
                    throw new GeneralErrorException(11, 4, keyWord, keyWord.getWord(), error);
                }
                break;
            }
            case 722:
                shadow = true;
                break;
            case 755:
                if ((sk = tm.getToken()).getToknum() == 582) {
                    this.withSystemMenu = true;
                    break;
                }
                throw new UnexpectedTokenException(sk, error);
            case 774:
                this.titleBar = true;
                break;
            // 801 cannot follow 802 or 803, and those two cannot follow 801.
            case 801:
                if (!userGray && !userWhite) {
                    userColors = true;
                    break;
                }
                throw new UnexpectedTokenException(sk, error);
            case 802:
                if (userColors) {
                    throw new UnexpectedTokenException(sk, error);
                }
                userGray = true;
                break;
            case 803:
                if (userColors) {
                    throw new UnexpectedTokenException(sk, error);
                }
                userWhite = true;
                break;
            // After 815: 755 582, 598 with 708, 817 or 260, and 376 or 377 are consumed here. 336
            // or 337 is ungotten for the colour case. Anything else stops the loop with that token
            // handed to the ScreenAttribute.
            case 815:
                if ((sk = tm.getToken()).getToknum() != 336 && sk.getToknum() != 337) {
                    if (sk.getToknum() == 755) {
                        if ((sk = tm.getToken()).getToknum() == 582) {
                            this.withSystemMenu = true;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getToknum() == 598) {
                        if ((sk = tm.getToken()).getToknum() == 708) {
                            this.withNoScroll = true;
                            break;
                        }
                        if (sk.getToknum() == 817) {
                            this.withNoWrap = true;
                            break;
                        }
                        if (sk.getToknum() != 260) {
                            throw new UnexpectedTokenException(sk, error);
                        }
                        break;
                    }
                    if (sk.getToknum() != 377 && sk.getToknum() != 376) {
                        cont = false;
                    }
                    break;
                }
                // WITH COLOR: let the color case read it
                tm.ungetToken();
                break;
            default: {
                // Tokens 615 and 600 skip the word checks and go to the exception parse below only
                // for screen-size and environment displays. Every other token is tried as one of
                // the word-based phrases.
                if (!this.uponEnvVal && !this.uponEnvName && displayType != DISPLAY_SCREEN_SIZE
                        || sk.getToknum() != 615 && sk.getToknum() != 600) {
                    if (sk.getWord().equalsIgnoreCase("ACTION")) {
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        if (sk.getToknum() == 10009) {
                            this.actionVar = this.localVariableNameGet();
                            break;
                        }
                        if (Token.isNumLit(sk)) {
                            if (sk.getWord().equalsIgnoreCase("20") && guiWd2UnsupportedLog) {
                                error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                            }
                            this.actionTok = sk;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("MIN-LINES")) {
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        if (sk.getToknum() == 10009) {
                            minLinesVar = localVariableNameGet();
                            break;
                        }
                        if (Token.isNumLit(sk)) {
                            minLinesToken = sk;
                            break;
                        }
                        if (sk.getToknum() == 10001) {
                            minLinesToken = sk;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("MAX-LINES")) {
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        if (sk.getToknum() == 10009) {
                            maxLinesVar = localVariableNameGet();
                            break;
                        }
                        if (Token.isNumLit(sk)) {
                            maxLinesToken = sk;
                            break;
                        }
                        if (sk.getToknum() == 10001) {
                            maxLinesToken = sk;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("MIN-SIZE")) {
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        if (sk.getToknum() == 10009) {
                            minSizeVar = localVariableNameGet();
                            break;
                        }
                        if (Token.isNumLit(sk)) {
                            minSizeToken = sk;
                            break;
                        }
                        if (sk.getToknum() == 10001) {
                            minSizeToken = sk;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("MAX-SIZE")) {
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        if (sk.getToknum() == 10009) {
                            maxSizeVar = localVariableNameGet();
                            break;
                        }
                        if (Token.isNumLit(sk)) {
                            maxSizeToken = sk;
                            break;
                        }
                        if (sk.getToknum() == 10001) {
                            maxSizeToken = sk;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    // Window property: the value is a literal, a name, or the name RGB followed by
                    // a literal; with the MS option a constant name is also accepted. SCREEN-INDEX
                    // is rejected on a toolbar.
                    if (GUIControl.windowPropertyNames.contains(sk.getWord())) {
                        if (windowType.getToknum() == 776 && "SCREEN-INDEX".equals(sk.getWord())) {
                            throw new UnexpectedTokenException(sk, error);
                        }
                        String word = sk.getWord();
                        if (guiWd2UnsupportedLog) {
                            error.print(179, 2, sk, sk.getWord().toUpperCase() + " in DISPLAY command");
                        }
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        switch (sk.getToknum()) {
                        case 10001:
                        case 10002:
                        case 10017:
                            windowProperties.put(word, sk);
                            break;
                        case 10009:
                            if ("RGB".equals(sk.getWord())) {
                                sk = tm.getToken();
                                switch (sk.getToknum()) {
                                case 10001:
                                case 10002:
                                case 10017:
                                    windowProperties.put(word + "-RGB", sk);
                                    break;
                                default: {
                                    Token constVar;
                                    if (pc.optionMS && (constVar = tm.getConstVar(sk.getWord(), true)) != null) {
                                        sk = constVar;
                                        windowProperties.put(word + "-RGB", sk);
                                        break;
                                    }
                                    throw new UnexpectedTokenException(sk, error);
                                }
                                }
                                break;
                            }
                            windowProperties.put(word, localVariableNameGet());
                            break;
                        default:
                            throw new UnexpectedTokenException(sk, error);
                        }
                        break;
                    }
                    if (sk.getWord().equalsIgnoreCase("HEIGHT-IN-CELLS")) {
                        linesInCells = true;
                        break;
                    }
                    if (sk.getWord().equalsIgnoreCase("WIDTH-IN-CELLS")) {
                        sizesInCells = true;
                        break;
                    }
                    if (sk.getWord().equalsIgnoreCase("LABEL-OFFSET")) {
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        if (Token.isIntLit(sk)) {
                            this.labelOffsetToken = sk;
                            break;
                        }
                        if (sk.getToknum() == 10009) {
                            this.labelOffsetName = this.localVariableNameGet();
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("NO-CLOSE")) {
                        this.noClose = true;
                        break;
                    }
                    if (sk.getWord().equalsIgnoreCase("MOVEABLE")) {
                        if (windowType.getToknum() != 776) {
                            throw new UnexpectedTokenException(sk, error);
                        }
                        this.moveable = true;
                        break;
                    }
                    if (sk.getWord().equalsIgnoreCase("UNDECORATED")) {
                        switch (windowType.getToknum()) {
                        case 493:
                        case 529:
                        case 533:
                        case 741:
                        case 814:
                            this.undecorated = true;
                            break;
                        default:
                            throw new UnexpectedTokenException(sk, error);
                        }
                        break;
                    }
                    if (sk.getWord().equalsIgnoreCase("IWC-DOCKABLE")) {
                        switch (windowType.getToknum()) {
                        case 493:
                        case 529:
                        case 533:
                        case 741:
                        case 814:
                            this.iwcDockable = true;
                            break;
                        default:
                            throw new UnexpectedTokenException(sk, error);
                        }
                        break;
                    }
                    if (sk.getWord().equalsIgnoreCase("MULTILINE")) {
                        if (windowType.getToknum() != 776) {
                            throw new UnexpectedTokenException(sk, error);
                        }
                        this.multiline = true;
                        break;
                    }
                    // LAYOUT on a docking window and UPON-LEAF on a dockable window both fill
                    // layoutVar or layoutToken, which getScreenCode emits as setDockInfo.
                    if (sk.getWord().equalsIgnoreCase("LAYOUT") && displayType == DISPLAY_DOCKING_WINDOW) {
                        sk = tm.getToken();
                        if (sk.getToknum() == 10009) {
                            layoutVar = localVariableNameGet();
                            break;
                        }
                        if (sk.getToknum() == 10001) {
                            layoutToken = sk;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("UPON-LEAF") && displayType == DISPLAY_DOCKABLE_WINDOW) {
                        sk = tm.getToken();
                        if (sk.getToknum() == 10009) {
                            layoutVar = localVariableNameGet();
                            break;
                        }
                        if (sk.getToknum() == 10001) {
                            layoutToken = sk;
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("BUFFERIZABLE")) {
                        if ((sk = tm.getToken()).getToknum() == 547 || sk.getToknum() == 61) {
                            sk = tm.getToken();
                        }
                        if (Token.isIntLit(sk)) {
                            bufferizableToken = sk;
                            break;
                        }
                        if (sk.getToknum() == 10009) {
                            bufferizableName = localVariableNameGet();
                            break;
                        }
                        throw new UnexpectedTokenException(sk, error);
                    }
                    if (sk.getWord().equalsIgnoreCase("LAF-COLORS")) {
                        lafcolors = true;
                        break;
                    }
                    // No phrase matched; the token goes to the ScreenAttribute.
                    cont = false;
                    break;
                }
                // [NOT] [ON] EXCEPTION
                boolean pres = false;
                boolean pres2 = false;
                if (sk.getToknum() == 600) {
                    pres = true;
                    sk = tm.getToken();
                }
                if (sk.getToknum() == 615) {
                    pres2 = true;
                    sk = tm.getToken();
                }
                // With a leading 600 this is the NOT block. Otherwise the ON block catches
                // DisplayException for screen size and AcceptException otherwise, and may be
                // followed by a NOT block introduced by 600 and an optional 615.
                if (sk.getToknum() == 474) {
                    if (pres) {
                        notOnException = new Block(parent, parent.parent, this, pc, tm, error,
                                (parent.nesting + 1), 2);
                    } else {
                        MyClass exception = null;
                        if (displayType == DISPLAY_SCREEN_SIZE) {
                            exception = MyClass.getInstance(DisplayException.class);
                        } else {
                            exception = MyClass.getInstance(AcceptException.class);
                        }
                        onException = new BlockException(parent, parent.parent,
                                this, pc, tm, error, (parent.nesting + 1), exception);
                    }
                    sk = tm.getToken();
                    if (!pres && sk.getToknum() == 600) {
                        sk = tm.getToken();
                        if (sk.getToknum() == 615) {
                            sk = tm.getToken();
                        }
                        notOnException = new Block(parent, parent.parent, this, pc, tm, error, (parent.nesting + 1));
                        break;
                    }
                    tm.ungetToken();
                    break;
                }
                // Not an exception phrase: the tokens read for 600 and 615 are given back and the
                // last token goes to the ScreenAttribute.
                cont = false;
                if (pres) {
                    tm.ungetToken();
                }
                if (pres2) {
                    tm.ungetToken();
                }
                break;
            }
            }
            // The toolbar passes a null keyword to tokenIsAttrScreen; every other form passes its
            // own DISPLAY keyword.
            if (!cont && sa != null) {
                if (windowType != null && windowType.getToknum() == 776) {
                    cont = sa.tokenIsAttrScreen(sk, tm, (Token) null, guictlType, isscreenname);
                } else {
                    cont = sa.tokenIsAttrScreen(sk, tm, this.keyWord, guictlType, isscreenname);
                }
                tm.ungetToken();
            }
        }
    }

    /**
     * Message-box parsing: first the items (names and literals, void names rejected with error
     * 149), then options until an unknown token, which is ungotten for the statement tail.
     */
    private void displayMessage()
            throws GeneralErrorException, EndOfProgramException {
        VariableName vn = null;
        boolean loop = true;
        Token sk = null;
        tm.ungetToken();
        //message box
        while ((sk = tm.getToken()).getToknum() == 10009 || sk.getToknum() == 10001 || sk.getToknum() == 10002
                || sk.getToknum() == 10017) {
            if (sk.getToknum() == 10009) {
                tm.ungetToken();
                vn = VariableName.getAny(tm, error, parent, pc);
                MyClass cls = vn.getType();
                if (cls != null && cls.getName().equals("void")) {
                    throw new GeneralErrorException(149, 4, keyWord, vn.getName(), error);
                }
                args.addElement(vn);
            } else {
                args.addElement(sk);
            }
        }
        tm.ungetToken();
        while (loop && ((sk = tm.getToken()) != null)) {
            switch (sk.getToknum()) {
            // Background colour: RGB followed by a name is allowed only as an MS constant,
            // otherwise error 23. attrBACK_RGB then picks the RGB setter. The expression must be
            // numeric and have no before or after part.
            case 292:
            case 293: {
                exprBackgroundColor = null;
                Token next;
                if ((next = tm.getToken()).getToknum() != 547 && next.getToknum() != 61) {
                    if (next.getWord().equalsIgnoreCase("RGB")) {
                        Token rgbTok;
                        if ((rgbTok = tm.getToken()).getToknum() == 10009
                                && (!pc.optionMS || tm.getConstVar(rgbTok.getWord(), true) == null)) {
                            throw new GeneralErrorException(23, 4, rgbTok, rgbTok.getWord(), error);
                        }
                        tm.ungetToken();
                        attrBACK_RGB = true;
                    } else {
                        tm.ungetToken();
                    }
                }
                TokenManager.Marker m = tm.getMarker();
                tm.setMarker(m);
                int[] beforeAfter = {0};
                this.exprBackgroundColor = new Expression(beforeAfter, next, parent, pc, tm, error);
                Token keyWord = this.exprBackgroundColor.keyWord;
                if (!this.exprBackgroundColor.isNumeric()) {
                    throw new GeneralErrorException(49, 4, keyWord, keyWord.getWord(), error);
                }
                if (beforeAfter[0] != 0) {
                    throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
                }
                tm.removeToMarker(m);
                if (tm.getToken().getToknum() != 41) {
                    tm.ungetToken();
                }
                break;
            }
            // 299 must be followed by 771, otherwise an ExpectedFoundException names 'TIME'. A
            // numeric literal or a name gives the timeout, and anything else raises error 22.
            case 299: {
                Token next = tm.getToken();
                if (next.getToknum() != 771) {
                    throw new ExpectedFoundException(next, error, "'TIME'");
                }
                if (next.getToknum() == 771) {
                    this.beforeTime = true;
                    Token timeout = tm.getToken();
                    if (Token.isNumLit(timeout)) {
                        this.tk_timeout = timeout;
                        break;
                    }
                    if (timeout.getToknum() == 10009) {
                        this.vn_timeout = this.localVariableNameGet();
                        break;
                    }
                    throw new GeneralErrorException(22, 4, timeout, timeout.getWord(), error);
                }
                break;
            }
            case 320:
                this.centered = true;
                break;
            case 336:
            case 337: {
                Token next;
                if ((next = tm.getToken()).getToknum() != 547 && next.getToknum() != 61) {
                    tm.ungetToken();
                }
                TokenManager.Marker m = tm.getMarker();
                tm.setMarker(m);
                int[] beforeAfter = {0};
                exprColor = new Expression(beforeAfter, next, parent, pc, tm, error);
                Token keyWord = exprColor.keyWord;
                if (!exprColor.isNumeric()) {
                    throw new GeneralErrorException(49, 4, keyWord, keyWord.getWord(), error);
                }
                if (beforeAfter[0] != 0) {
                    throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
                }
                tm.removeToMarker(m);
                if (tm.getToken().getToknum() != 41) {
                    tm.ungetToken();
                }
                break;
            }
            case 397: {
                Token next;
                if ((next = tm.getToken()).getToknum() == 547 || next.getToknum() == 61) {
                    next = tm.getToken();
                }
                if (next.getToknum() == 10009) {
                    defaultVar = localVariableNameGet();
                    break;
                }
                if (Token.isIntLit(next)) {
                    defaultToken = next;
                    break;
                }
                throw new UnexpectedTokenException(next, error);
            }
            case 494: {
                Token next;
                if ((next = tm.getToken()).getToknum() == 547 || next.getToknum() == 61) {
                    next = tm.getToken();
                }
                if (next.getToknum() == 10009) {
                    vFont = localVariableNameGet();
                    break;
                }
                throw new GeneralErrorException(17, 4, next, next.getWord(), error);
            }
            // Foreground colour: same rules as background, setting attrFORE_RGB.
            case 497:
            case 498: {
                exprForegroundColor = null;
                Token next;
                if ((next = tm.getToken()).getToknum() != 547 && next.getToknum() != 61) {
                    if (next.getWord().equalsIgnoreCase("RGB")) {
                        Token rgbTok;
                        if ((rgbTok = tm.getToken()).getToknum() == 10009
                                && (!pc.optionMS || tm.getConstVar(rgbTok.getWord(), true) == null)) {
                            throw new GeneralErrorException(23, 4, rgbTok, rgbTok.getWord(), error);
                        }
                        tm.ungetToken();
                        attrFORE_RGB = true;
                    } else {
                        tm.ungetToken();
                    }
                }
                TokenManager.Marker m = tm.getMarker();
                tm.setMarker(m);
                int[] beforeAfter = {0};
                this.exprForegroundColor = new Expression(beforeAfter, next, parent, pc, tm, error);
                Token keyWord = this.exprForegroundColor.keyWord;
                if (!this.exprForegroundColor.isNumeric()) {
                    throw new GeneralErrorException(49, 4, keyWord, keyWord.getWord(), error);
                }
                if (beforeAfter[0] != 0) {
                    throw new GeneralErrorException(44, 4, keyWord, keyWord.getWord(), error);
                }
                tm.removeToMarker(m);
                if (tm.getToken().getToknum() != 41) {
                    tm.ungetToken();
                }
                break;
            }
            case 507:
            case 696: {
                Token next;
                if ((next = tm.getToken()).getToknum() == 547 || next.getToknum() == 61) {
                    next = tm.getToken();
                }
                if (next.getToknum() == 10009) {
                    givingVar = localVariableNameGet();
                    break;
                }
                throw new UnexpectedTokenException(next, error);
            }
            case 522: {
                Token next;
                if ((next = tm.getToken()).getToknum() == 547 || next.getToknum() == 61) {
                    next = tm.getToken();
                }
                if (next.getToknum() == 10009) {
                    iconVar = localVariableNameGet();
                    break;
                }
                if (Token.isIntLit(next)) {
                    iconToken = next;
                    break;
                }
                throw new UnexpectedTokenException(next, error);
            }
            case 773: {
                Token next;
                if ((next = tm.getToken()).getToknum() == 547 || next.getToknum() == 61) {
                    next = tm.getToken();
                }
                if (next.getToknum() == 10009) {
                    titleVar = localVariableNameGet();
                    break;
                }
                if (next.getToknum() == 10001) {
                    titleToken = next;
                    break;
                }
                throw new UnexpectedTokenException(next, error);
            }
            // A repeated type phrase prints warning 92 and drops the earlier value, so the last
            // one wins.
            case 783: {
                if (typeVar != null || typeToken != null) {
                    error.print(92, 2, sk, sk.getWord());
                    typeVar = null;
                    typeToken = null;
                }
                Token next;
                if ((next = tm.getToken()).getToknum() == 547 || next.getToknum() == 61) {
                    next = tm.getToken();
                }
                if (next.getToknum() == 10009) {
                    typeVar = localVariableNameGet();
                    break;
                }
                if (Token.isIntLit(next)) {
                    typeToken = next;
                    break;
                }
                throw new UnexpectedTokenException(next, error);
            }
            default:
                loop = false;
                tm.ungetToken();
                break;
            }
        }
    }

    /**
     * Returns "" for null, so getScreenCode and getMessageCode can append a variable and a token
     * for the same setter and only the one that is set appears. For example, minSizeVar null and
     * minSizeToken 10 give .setMinSize(10).
     */
    private String printVariableName(VariableName vn) {
        String s = "";
        if (vn != null) {
            s = vn.getCode();
        }
        return s;
    }

    /**
     * Same convention for tokens, printed with tm.getCodeLiteral.
     */
    private String printToken(Token tk) {
        String s = "";
        if (tk != null) {
            s = tm.getCodeLiteral(tk);
        }
        return s;
    }

    /**
     * Builds one statement on getGUIMessageBox: the text is "" plus each item, followed by
     * optional setters. setAcceptTimeout is always emitted (null without a timeout), then isCp
     * from option -cp, then show with the giving variable or null.
     */
    public StringBuffer getMessageCode() {
        StringBuffer bu = new StringBuffer();
        bu.append(parent.getIndent());
        if (checkDebug) {
            getCodeDebug(bu);
        }
        bu.append("ScrFactory.getGUIMessageBox()");
        bu.append(".setText (");
        if (args.size() == 0) {
            bu.append("\"\"");
        } else {
            bu.append("\"\"");
            for (Enumeration en = args.elements(); en.hasMoreElements();) {
                Object obj = en.nextElement();
                bu.append("+");
                if (obj instanceof Token) {
                    bu.append(getCodeLiteralOptmz((Token) obj));
                } else {
                    bu.append(((VariableName) obj).getCode());
                }
            }
        }
        bu.append(")");
        if (titleVar != null || titleToken != null) {
            bu.append(".setTitle(");
            bu.append(printVariableName(titleVar));
            bu.append(printToken(titleToken));
            bu.append(")");
        }
        if (typeVar != null || typeToken != null) {
            bu.append(".setType(");
            bu.append(printVariableName(typeVar));
            bu.append(printToken(typeToken));
            bu.append(")");
        }
        if (iconVar != null || iconToken != null) {
            bu.append(".setIcon(");
            if (iconVar != null) {
                bu.append(iconVar.getCode());
            }
            bu.append(printToken(iconToken));
            bu.append(")");
        }
        if (defaultVar != null || defaultToken != null) {
            bu.append(".setDefault(");
            bu.append(printVariableName(defaultVar));
            bu.append(printToken(defaultToken));
            bu.append(")");
        }
        if (vFont != null) {
            bu.append(".setFont(");
            // Font and generic handles are wrapped in extra parentheses; other variables are
            // printed as they are.
            if (!vFont.getVarDecl().isFontHandle() && !vFont.getVarDecl().isGenericHandle()) {
                bu.append(printVariableName(vFont));
            } else {
                bu.append("((" + printVariableName(vFont) + "))");
            }
            bu.append(")");
        }
        if (exprColor != null) {
            bu.append(".setColor(");
            bu.append(exprColor.getCode() + ".intValue()");
            bu.append(")");
        }
        if (exprForegroundColor != null) {
            bu.append(".set");
            if (attrFORE_RGB) {
                bu.append("ColorForeRGB(");
            } else {
                bu.append("ColorForeground(");
            }
            bu.append(exprForegroundColor.getCode() + ".intValue()");
            bu.append(")");
        }
        if (exprBackgroundColor != null) {
            bu.append(".set");
            if (attrBACK_RGB) {
                bu.append("ColorBackRGB(");
            } else {
                bu.append("ColorBackground(");
            }
            bu.append(exprBackgroundColor.getCode() + ".intValue()");
            bu.append(")");
        }
        bu.append(".setAcceptTimeout(");
        if (beforeTime) {
            if (tk_timeout != null) {
                bu.append(getCodeLiteral(tk_timeout));
            } else {
                bu.append(vn_timeout.getCode());
            }
        } else {
            bu.append("null");
        }
        bu.append(")");
        if (centered) {
            bu.append(".setAttributes(\"CENTERED\")");
        }
        bu.append(".isCp(");
        bu.append(pc.getOptions().getOption("-cp") != null);
        bu.append(")");
        bu.append(".show(");
        if (givingVar != null) {
            bu.append(givingVar.getCode());
        } else {
            bu.append("null");
        }
        bu.append(")");
        bu.append(";" + eol);
        return bu;
    }

    /**
     * Builds one statement for window, toolbar, box, line, title and screen-name forms. The
     * opening call depends on vn and windowType, and then a chain of setters follows. The closing
     * parenthesis and endDisplay are emitted only when no chained item continues the output. 741
     * and 533 windows are wrapped in a synchronized block on the GUI environment.
     */
    public StringBuffer getScreenCode(VariableName vn, boolean dependsOn) {
        StringBuffer bu = new StringBuffer();
        String name = "";
        boolean titleDisplay = false;
        if (vn != null) {
            if (vn.getVarDecl() != null) {
                name = vn.getCode();
            } else {
                name = vn.getName();
            }
        }
        bu.append(parent.getIndent());
        if (checkDebug) {
            getCodeDebug(bu);
        }
        if (vn == null) {
            if (windowType != null && windowType.getToknum() == 776) {
                bu.append("ScrFactory.getGUIDisplayToolBar(");
            } else if (windowType != null && windowType.getToknum() == 310) {
                // Box and line open two calls: the frame's arguments and setters are added, the
                // frame call is closed at the first parenthesis below, and the outer display call
                // is closed near the end with an optional upon target.
                bu.append("ScrFactory.getGUIEnviroment().display(ScrFactory.getGUIFrame(");
            } else if (windowType != null && windowType.getToknum() == 567) {
                bu.append("ScrFactory.getGUIEnviroment().display(ScrFactory.getGUIFrame(");
            } else if (windowType != null && windowType.getToknum() == 814) {
                // Sub-window, with a parent handle when one was given. Its line-size and position
                // attributes are added here; the rest come later with an extra false argument.
                if (vUponHandle != null) {
                    bu.append("ScrFactory.getGUISubWindow(");
                    bu.append(vUponHandle.getCode());
                    bu.append(")");
                } else {
                    bu.append("ScrFactory.getGUISubWindow()");
                }
                if (wcbVar != null) {
                    bu.append(".setWCB(");
                    bu.append(wcbVar.getCode());
                    bu.append(")");
                }
                if (sa != null) {
                    bu.append(sa.getLINESSIZEAttributeCode(keyWord, ".set"));
                    bu.append(sa.getLINEPOSAttributeCode(keyWord, ".set"));
                }
            } else {
                if (windowType != null && (windowType.getToknum() == 741 || windowType.getToknum() == 533)) {
                    bu.append(eol + parent.getIndent() + "synchronized (ScrFactory.getGUIEnviroment()) {" + eol
                            + parent.getIndent() + "   ");
                }
                bu.append("ScrFactory.getGUIDisplayWindow(");
            }
        } else if (windowType != null && windowType.getToknum() == 797 && glFl != null) {
            if (glFl.getToknum() != 504 && glFl.getToknum() != 493) {
                bu.append("ScrFactory.getGUIEnviroment().getCurrentSubWindow().setTitle(" + name);
            } else {
                titleDisplay = true;
                bu.append("ScrFactory.getGUIEnviroment().displayTitle(\"" + glFl.getCode() + "\", " + name);
                if (vUponHandle != null) {
                    bu.append(" , " + vUponHandle.getCode());
                }
            }
        } else {
            int itemType = -1;
            // Screen names and unchained items open a display call, or an addToScreen assignment
            // to a screen-entry target. A null window argument is inserted first when the upon
            // target is a control or generic handle.
            if (!dependsOn && child.size() == 0 || isscreenname || isuponscreenname) {
                if (vUponScreenNameHandle != null) {
                    try {
                        itemType = typeItemName(vUponScreenNameHandle);
                    } catch (GeneralErrorException e) {
                    }
                }
                if (itemType != -1 && (itemType == 16 || itemType == 1) || !isuponscreenname
                        || vUponScreenNameHandle == null) {
                    bu.append("ScrFactory.getGUIEnviroment().display(");
                } else {
                    String code;
                    if (vUponScreenNameHandle.getVarDecl() != null) {
                        code = vUponScreenNameHandle.getCode();
                    } else {
                        code = vUponScreenNameHandle.getName();
                    }
                    bu.append(code + " = " + "ScrFactory.getGUIEnviroment()" + ".addToScreen(" + code + ", ");
                }
                if (sa != null && sa.uponVar != null) {
                    itemType = -1;
                    try {
                        itemType = typeItemName(sa.uponVar);
                    } catch (GeneralErrorException e) {
                    }
                    if (itemType == 16 || itemType == 1) {
                        bu.append("(BaseGUIWindow)null,");
                    }
                }
            }
            // With attributes the item is wrapped in getControl with an optional upon target.
            // Screen names get only relocation of line and position, while other items get every
            // attribute.
            if (sa != null && sa.getOne()) {
                bu.append("ScrFactory.getGUIEnviroment().getControl(");
                bu.append(name);
                if (sa.uponVar != null) {
                    bu.append(", ");
                    bu.append(sa.getCodeName(sa.uponVar,
                            (sa.vHandle == null || itemType == 16 || itemType == 1) && itemType != 2));
                }
                bu.append(")");
                bu.append(sa.addAttrHIGH(".set", tm.getOptionList().getOption("-vh") != null));
                if (isscreenname) {
                    bu.append(sa.getLINEPOSAttributeCode(keyWord, ".reloc"));
                } else {
                    bu.append(sa.getGraphicalScreenAttributeCode(keyWord, ".set"));
                }
            } else {
                bu.append(name);
            }
        }
        // For the frame and window-display forms without a value, the window keyword's word in
        // upper case is the first argument.
        if (vn == null && windowType != null && windowType.getToknum() != 776 && windowType.getToknum() != 814) {
            bu.append("\"" + windowType.getWord().toUpperCase() + "\"");
        }
        if (windowType != null && (windowType.getToknum() == 310 || windowType.getToknum() == 567)) {
            bu.append(", (BaseGUIControl)null");
        } else if (sa != null && sa.uponVar != null) {
            if (windowType == null || windowType.getToknum() != 776) {
                bu.append(", ");
            }
            int itemType = -1;
            try {
                itemType = typeItemName(sa.uponVar);
            } catch (GeneralErrorException e) {
            }
            bu.append(sa.getCodeName(sa.uponVar, (sa.vHandle == null || itemType == 16 || itemType == 1) && itemType != 2));
        }
        // Sub-windows end with check(). Other forms close their call only when no chained item
        // follows, or for screen names, boxes and lines.
        if (windowType != null && windowType.getToknum() == 814) {
            if (popupAreaVar != null) {
                bu.append(".setPopupArea(");
                bu.append(popupAreaVar.getCode());
                bu.append(")");
            }
            bu.append(".check()");
        } else if (!dependsOn && child.size() == 0 || isscreenname
                || windowType != null && (windowType.getToknum() == 310 || windowType.getToknum() == 567)) {
            bu.append(")");
            if (popupAreaVar != null) {
                bu.append(".setPopupArea(");
                bu.append(popupAreaVar.getCode());
                bu.append(")");
            }
        }
        // A line is VERTICAL when a lines value exists and HORIZONTAL when only a size exists.
        if (windowType != null && windowType.getToknum() == 567) {
            if (sa.exprLines == null && sa.vLines == null) {
                if (sa.exprSize != null || sa.vSize != null) {
                    bu.append(".setStyle(\"HORIZONTAL\")");
                }
            } else {
                bu.append(".setStyle(\"VERTICAL\")");
            }
        } else if (windowType != null && windowType.getToknum() == 310) {
            bu.append(".setStyle(\"BOX\")");
        }
        if (isGraphical) {
            bu.append(".setGraphical(true)");
        }
        if (linesInCells) {
            bu.append(".setLinesInCell(true)");
        }
        if (sizesInCells) {
            bu.append(".setSizesInCell(true)");
        }
        // Control-form cell size: hyphens in the control name become Pcc.hyphenRepl, then the font
        // name or null, then an optional SEPARATE or OVERLAPPED.
        if (cellSizeVar == null && cellSizeToken == null) {
            if (cellSizeControl != null) {
                bu.append(".setCellSize(\"" + cellSizeControl.replace('-', Pcc.hyphenRepl) + "\"");
                if (cellSizeFont != null && cellSizeFont.length() > 0) {
                    bu.append(", " + cellSizeFont);
                } else {
                    bu.append(", null");
                }
                if (cellSizeSeparate) {
                    bu.append(", \"SEPARATE\"");
                } else if (cellSizeOverlapped) {
                    bu.append(", \"OVERLAPPED\"");
                }
                bu.append(")");
            }
        } else {
            bu.append(".setCellSize(");
            bu.append(printVariableName(cellSizeVar));
            bu.append(printToken(cellSizeToken));
            bu.append(")");
        }
        if (cellHeightVar == null && cellHeightToken == null) {
            if (cellHeightControl != null) {
                bu.append(".setCellHeight(\"" + cellHeightControl.replace('-', Pcc.hyphenRepl) + "\"");
                if (cellHeightFont != null && cellHeightFont.length() > 0) {
                    bu.append(", " + cellHeightFont);
                } else {
                    bu.append(", null");
                }
                if (cellHeightSeparate) {
                    bu.append(", \"SEPARATE\"");
                } else if (cellHeightOverlapped) {
                    bu.append(", \"OVERLAPPED\"");
                }
                bu.append(")");
            }
        } else {
            bu.append(".setCellHeight(");
            bu.append(printVariableName(cellHeightVar));
            bu.append(printToken(cellHeightToken));
            bu.append(")");
        }
        if (cellWidthVar == null && cellWidthToken == null) {
            if (cellWidthControl != null) {
                bu.append(".setCellWidth(\"" + cellWidthControl.replace('-', Pcc.hyphenRepl) + "\"");
                if (cellWidthFont != null && cellWidthFont.length() > 0) {
                    bu.append(", " + cellWidthFont);
                } else {
                    bu.append(", null");
                }
                if (cellWidthSeparate) {
                    bu.append(", \"SEPARATE\"");
                } else if (cellWidthOverlapped) {
                    bu.append(", \"OVERLAPPED\"");
                }
                bu.append(")");
            }
        } else {
            bu.append(".setCellWidth(");
            bu.append(printVariableName(cellWidthVar));
            bu.append(printToken(cellWidthToken));
            bu.append(")");
        }
        // Remaining attributes: sub-windows pass an extra false, forms without a value use the
        // plain call, and title and screen-name forms take none here.
        if (sa != null) {
            if (windowType != null && windowType.getToknum() == 814) {
                bu.append(sa.getGraphicalScreenAttributeCode(keyWord, ".set", false));
            } else if (vn == null) {
                bu.append(sa.getGraphicalScreenAttributeCode(keyWord, ".set"));
            }
        }
        if (isModal) {
            bu.append(".setModal(true)");
        }
        if (isModeless) {
            bu.append(".setModal(false)");
        }
        if (noClose) {
            bu.append(".setStyle(\"NO-CLOSE\")");
        }
        if (moveable) {
            bu.append(".setStyle(\"MOVEABLE\")");
        }
        if (iwcDockable) {
            bu.append(".setStyle(\"IWC-DOCKABLE\")");
        }
        if (undecorated) {
            bu.append(".setStyle(\"UNDECORATED\")");
        }
        if (multiline) {
            bu.append(".setStyle(\"MULTILINE\")");
        }
        if (linkOrBindToken != null) {
            if (linkOrBindToken.getToknum() == 569) {
                bu.append(".setLinkToThread()");
            } else {
                bu.append(".setBindToThread()");
            }
        }
        if (screenLineExpr != null && screenColumnExpr != null) {
            bu.append(".setScreenLineColumn(");
            bu.append(screenLineExpr.getCode() + ".floatValue()");
            bu.append(", ");
            bu.append(screenColumnExpr.getCode() + ".floatValue()");
            bu.append(")");
        } else {
            if (screenLineExpr != null) {
                bu.append(".setScreenLine(");
                bu.append(screenLineExpr.getCode() + ".floatValue()");
                bu.append(")");
            }
            if (screenColumnExpr != null) {
                bu.append(".setScreenColumn(");
                bu.append(screenColumnExpr.getCode() + ".floatValue()");
                bu.append(")");
            }
        }
        if (controlFontName != null) {
            bu.append(".setControlFont(" + controlFontName.getCode() + ")");
        }
        if (exprColor != null) {
            bu.append(".setColor(");
            bu.append(exprColor.getCode() + ".intValue()");
            bu.append(")");
        }
        if (userGray) {
            bu.append(".setUserGray(true)");
        }
        if (userWhite) {
            bu.append(".setUserWhite(true)");
        }
        if (userColors) {
            bu.append(".setUserColors(true)");
        }
        if (boxed) {
            bu.append(".setBoxed(true)");
        }
        if (shadow) {
            bu.append(".setShadow(true)");
        }
        if (lafcolors) {
            bu.append(".setStyle(\"LAF-COLORS\")");
        }
        if (titleBar) {
            bu.append(".setTitleBar(true)");
        }
        // Title position code when no ScreenAttribute exists: 3 for 309, otherwise 0. 559 adds 1,
        // 320 adds 2 and 702 adds 3, and with no horizontal token 2 is added. For example, 309
        // with 559 gives 4, and 777 alone gives 2.
        if (sa == null && (titlePositionTB != null || titlePosition != null)) {
            int position = 0;
            bu.append(".setTitlePosition(");
            if (titlePositionTB != null && titlePositionTB.getToknum() != 777 && titlePositionTB.getToknum() == 309) {
                position = 3;
            }
            if (titlePosition != null) {
                if (titlePosition.getToknum() == 559) {
                    position++;
                } else if (titlePosition.getToknum() == 320) {
                    position += 2;
                } else if (titlePosition.getToknum() == 702) {
                    position += 3;
                }
            } else {
                position += 2;
            }
            bu.append(position + ")");
        }
        if (withSystemMenu) {
            bu.append(".setWithSystemMenu(true)");
        }
        if (withNoWrap) {
            bu.append(".setWithNoWrap(true)");
        }
        if (withNoScroll) {
            bu.append(".setWithNoScroll(true)");
        }
        if (autoresize) {
            bu.append(".setAutoResize(true)");
        }
        if (autominimize) {
            bu.append(".setAutoMinimize(true)");
        }
        if (resizable) {
            bu.append(".setResizable(true)");
        }
        if (massUpdateName != null || massUpdateToken != null) {
            bu.append(".setMassUpdate(");
            bu.append(printVariableName(massUpdateName));
            bu.append(printToken(massUpdateToken));
            bu.append(")");
        }
        if (labelOffsetName != null || labelOffsetToken != null) {
            bu.append(".setLabelOffset(");
            bu.append(printVariableName(labelOffsetName));
            bu.append(printToken(labelOffsetToken));
            bu.append(")");
        }
        // One setWindowProperty per entry; the order follows the HashMap and can differ from the
        // source.
        for (String key : windowProperties.keySet()) {
            bu.append(".setWindowProperty(\"" + key + "\", ");
            Object value = windowProperties.get(key);
            if (value instanceof VariableName) {
                bu.append(printVariableName((VariableName) value));
            } else {
                bu.append(printToken((Token) value));
            }
            bu.append(")");
        }
        if (minSizeVar != null || minSizeToken != null) {
            bu.append(".setMinSize(");
            bu.append(printVariableName(minSizeVar));
            bu.append(printToken(minSizeToken));
            bu.append(")");
        }
        if (maxSizeVar != null || maxSizeToken != null) {
            bu.append(".setMaxSize(");
            bu.append(printVariableName(maxSizeVar));
            bu.append(printToken(maxSizeToken));
            bu.append(")");
        }
        if (minLinesVar != null || minLinesToken != null) {
            bu.append(".setMinLines(");
            bu.append(printVariableName(minLinesVar));
            bu.append(printToken(minLinesToken));
            bu.append(")");
        }
        if (maxLinesVar != null || maxLinesToken != null) {
            bu.append(".setMaxLines(");
            bu.append(printVariableName(maxLinesVar));
            bu.append(printToken(maxLinesToken));
            bu.append(")");
        }
        if (layoutMgrVar != null) {
            bu.append(".setLayoutManager(");
            bu.append(printVariableName(layoutMgrVar));
            bu.append(")");
        }
        if (exprControlValue != null) {
            bu.append(".setControlValue(");
            bu.append(exprControlValue.getCode() + ".toString()");
            bu.append(")");
        }
        if (popupMenuVar != null || popupMenuToken != null) {
            bu.append(".setPopupMenu(");
            bu.append(printVariableName(popupMenuVar));
            bu.append(printToken(popupMenuToken));
            bu.append(")");
        }
        if (sa != null && sa.vHandle != null) {
            bu.append(".setHandle(");
            bu.append(sa.vHandle.getCode());
            bu.append(")");
        }
        if (controlsUncropped) {
            bu.append(".setControlsUncropped(true)");
        }
        if (vIconHandle != null) {
            bu.append(".setIcon (");
            bu.append(vIconHandle.getCode());
            bu.append(")");
        }
        if (layoutVar != null || layoutToken != null) {
            bu.append(".setDockInfo(");
            bu.append(printVariableName(layoutVar));
            bu.append(printToken(layoutToken));
            bu.append(")");
        }
        if (actionVar != null || actionTok != null) {
            bu.append(".setAction(");
            if (actionVar != null) {
                bu.append(printVariableName(actionVar));
            } else {
                bu.append(printToken(actionTok));
            }
            bu.append(")");
        }
        // Closes the outer display call opened for boxes and lines, after an optional upon target.
        if (windowType != null && (windowType.getToknum() == 310 || windowType.getToknum() == 567)) {
            if (sa != null && sa.uponVar != null) {
                bu.append(", ");
                bu.append(sa.uponVar.getCode());
            }
            bu.append(")");
        }
        if (bufferizableName != null || bufferizableToken != null) {
            bu.append(".setBufferizable(");
            bu.append(printVariableName(bufferizableName));
            bu.append(printToken(bufferizableToken));
            bu.append(")");
        }
        // endDisplay ends the display unless it is a title form, or a chained item follows without
        // a screen name or WCB.
        if (!titleDisplay && (!dependsOn && child.size() == 0 || isscreenname || wcbVar != null)) {
            bu.append(".endDisplay()");
        }
        bu.append(";" + eol);
        if (windowType != null && (windowType.getToknum() == 741 || windowType.getToknum() == 533)) {
            bu.append(parent.getIndent() + "}" + eol);
        }
        return bu;
    }

    /**
     * Standard font names matched by isStandardFontName.
     */
    static final String[] stdFontNames = {"TRADITIONAL-FONT", "FIXED-FONT", "LARGE-FONT", "SMALL-FONT", "MEDIUM-FONT"};

    /**
     * Exact, case-sensitive comparison with each standard name; for example "FIXED-FONT" matches
     * and "fixed-font" does not.
     */
    public static boolean isStandardFontName(String name) {
        for (int i = 0; i < stdFontNames.length; i++) {
            if (stdFontNames[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Field forms keep their children while generating their own code and pass this as father when
     * chaining.
     */
    private boolean isDisplayField() {
        return displayType == DISPLAY_SRC_ITEM || displayType == DISPLAY_SCREEN_NAME
                || displayType == DISPLAY_CONTROL_TYPE_NAME || displayType == DISPLAY_SRC_ITEM_ANSI;
    }

    /**
     * True for a reserved word whose upper-cased text is a GUI control id.
     */
    private boolean isDisplayControl(Token sk) {
        if (!tm.isNotReservedWord(sk.getWord())
                && GUIControl.controlIds.containsKey(sk.getWord().toUpperCase())) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live item Vector, so changes made by a caller affect the code this object
     * generates.
     */
    public Vector getArgs() {
        return args;
    }

    public boolean isUponSysOut() {
        return uponSysOut;
    }

    public boolean isUponSysErr() {
        return uponSysErr;
    }

    public ScreenAttribute getScreenAttribute() {
        return this.sa;
    }

    public boolean getIsScreenName() {
        return this.isscreenname;
    }

    public boolean isUponCommandLine() {
        return this.uponCommandLine;
    }

    public boolean isUponEnvironmentName() {
        return this.uponEnvName;
    }

    public boolean isUponEnvironmentValue() {
        return this.uponEnvVal;
    }

    /**
     * @param vn
     * @return -1 invalid,
     * 16 = graphical control or control handle,
     * 1 = generic handle,
     * 2 = window handle
     */
    protected int typeItemName(VariableName vn) throws GeneralErrorException {
        // Resolves the name through pc.getVar. A screen entry counts as 16 only when its control
        // is a graphic type. For other declarations the checks run in order control handle,
        // generic handle, window handle, and the first match wins.
        VariableDeclaration vd;
        int itm = -1;
        vd = pc.getVar(vn, false);
        if (vd != null) {
            if (vd instanceof VariableDeclarationScreen) {
                // a plain field or group of the SCREEN SECTION has no control
                if (((VariableDeclarationScreen) vd).guictl != null
                        && ((VariableDeclarationScreen) vd).guictl.isGraphicControlType()) {
                    itm = 16;
                }
            } else if (vd instanceof VariableDeclaration) {
                if (vd.isControlHandle()) {
                    itm = 16;
                } else if (vd.isGenericHandle()) {
                    itm = 1;
                } else if (vd.isWindowHandle()) {
                    itm = 2;
                }
            }
        }
        return itm;
    }

    /**
     * True only for a floating window (windowType 493); a null windowType gives false.
     */
    private boolean isFloating() {
        if (windowType == null) {
            return false;
        }
        return (windowType.getToknum() == 493);
    }

    /**
     * Recognizes a window callback block (first three items BINARY of length 2)
     * displayed with a WINDOW-CREATE or WINDOW-REMOVE control.
     *
     * @param beforeAfter out: -1 normal code, 0 close popup only, 1 runtime choice
     * @param vn
     * @return code to put before the normal code; usually empty
     */
    private String checkWcbVar(int[] beforeAfter, VariableName vn) {
        // A qualifying group needs more than three children. If WINDOW-CREATE is the control, or
        // the control is a variable, the item becomes a WINDOW form. With exactly one LINE and one
        // COLUMN it stays that way, with none the choice moves to runtime, and otherwise it is
        // reverted. A quoted WINDOW-REMOVE produces only the popup close.
        StringBuffer ln = new StringBuffer();
        VariableDeclaration dec = vn.getVarDecl();
        VariableDeclarationList elems = dec != null ? dec.getChildren() : null;
        beforeAfter[0] = -1;
        if (elems != null && elems.getItemNum() > 3) {
            boolean allright = true;
            VariableDeclaration var = elems.getFirst();
            for (int i = 0; allright && i < 3; i++) {
                if (var != null && var.getUsageString() != null
                        && var.getUsageString().equalsIgnoreCase("BINARY") && var.isBinary()
                        && var.getPhysicLen() == 2) {
                    var = elems.getNext();
                } else {
                    allright = false;
                }
            }
            if (allright) {
                if (sa.getVControl() != null
                        || (sa.getAttrCONTROL() != null
                        && (sa.getAttrCONTROL().getWord().equalsIgnoreCase("\"WINDOW-CREATE\"")
                        || sa.getAttrCONTROL().getWord().indexOf("WINDOW-CREATE") >= 0))) {
                    wcbVar = vn;
                    windowType = new Token(814, "WINDOW", 0, 0, null);
                    if (sa.getVectLINESize() == 1 && sa.getVectCOLUMNSize() == 1) {
                        ;
                    } else if (sa.getVectLINESize() == 0 && sa.getVectCOLUMNSize() == 0) {
                        beforeAfter[0] = 1;
                    } else {
                        wcbVar = null;
                        windowType = null;
                    }
                } else if (sa.getAttrCONTROL() != null
                        && sa.getAttrCONTROL().getWord().equalsIgnoreCase("\"WINDOW-REMOVE\"")) {
                    ln.append(parent.getIndent());
                    if (checkDebug) {
                        getCodeDebug(ln);
                    }
                    ln.append(printWcbClosePopup(vn));
                    beforeAfter[0] = 0;
                }
            }
        }
        return ln.toString();
    }

    /**
     * A single closePopup statement for the control block variable, ending the line.
     */
    private String printWcbClosePopup(VariableName vn) {
        StringBuffer mssg = new StringBuffer();
        mssg.append("ScrFactory.getGUIEnviroment().closePopup(");
        mssg.append(vn.getCode());
        mssg.append(")");
        mssg.append(";" + eol);
        return mssg.toString();
    }

}
