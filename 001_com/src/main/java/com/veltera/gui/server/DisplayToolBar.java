/*
 * Implements a toolbar that lives inside a parent DisplayWindow. The constructor gets a peer from
 * the GUI factory under the parent's object id, takes the peer's object id as its own and
 * registers with the parent to obtain a server id. Commands meant for the toolbar are collected in
 * ParamVectors, wrapped in a 1051 element that carries the toolbar's object id and server id, and
 * then queued or sent through the parent. Event-wait state, active-accept state, the control key
 * (when the toolbar has none) and the deleted-server-id vector are forwarded to the parent. Most
 * window geometry and decoration setters do nothing.
 */
package com.veltera.gui.server;

import com.veltera.gui.Constants;
import com.veltera.gui.LocLinkedList;
import com.veltera.gui.ParamElementBoolean;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamElementVectorToolB;
import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraSystem;
import com.veltera.types.CobolVar;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ListIterator;
import java.util.Vector;

public class DisplayToolBar extends DisplayWindow implements Constants {

    /**
     * Set to true by the constructor; nothing shown here reads it.
     */
    protected boolean userColors = false;
    /**
     * Owning window that most calls forward to; clear() and destroy() set it back to null.
     */
    protected DisplayWindow parentWindow = null;

    /**
     * Text shown by displaysetToolTipText; set directly or copied from a variable at the moment it
     * is assigned.
     */
    private String toolTipText;

    /**
     * Variable passed to setToolTipText(ICobolVar); only its string at assignment time reaches
     * toolTipText.
     */
    private ICobolVar toolTipTextCV;

    /**
     * Id returned by the parent's setServerId; every 1051 wrapper carries it, and
     * destroy/intdestroydtb give it back through delServerId.
     */
    private int controlPeerServerId;

    private boolean tollbarheightinitialized=false;

    /**
     * Drops this class's references, then lets the superclass clear its own state.
     */
    protected void clear() {
        controlFont = null;
        childGraphics = null;
        parentWindow = null;
        toolTipTextCV = null;
        super.clear();
    }

    public DisplayToolBar(CobolGUIEnvironment enviroment, BaseGUIWindow cproot) {
        super();
        // Sets the fixed toolbar height of 2.1 lines before the parent and peer are resolved.
        setLines(2.1f);
        try {
            userColors = true;
            // With no explicit root, the environment's current window becomes the parent and the
            // passed environment is used; otherwise both come from the root window.
            if (cproot == null) {
                parentWindow = enviroment.getCurrentWindow();
            } else {
                parentWindow = (DisplayWindow) cproot;
            }
            if (cproot == null) {
                this.env = enviroment;
            } else {
                env = ((DisplayWindow) cproot).getEnviroment();
            }
            // The peer is created under the parent's object id, and the toolbar takes the peer's
            // id, so this must run before setServerId and before anything that sends commands.
            controlPeer = ScreenUtility.getGuiFactory().getDisplayToolbar(
                    events, parentWindow.getTheObjectId());
            setTheObjectId(controlPeer.getTheObjectId());
            controlPeerServerId = ((DisplayWindow) parentWindow)
                    .setServerId(this);
            // Fresh command buffer; the display methods later flush it to the root window.
            paramCSWindow = new ParamVector(VelteraSystem.isAS());
            setControlFont(env.getDefaultFont());
            childGraphics = new LocLinkedList();

            // Colors come from the parent's initial color when it has one, otherwise only the
            // parent's back-highlight setting is copied.
            if (((DisplayWindow) parentWindow).getColorInitial() != null)
                copyColor(((DisplayWindow) parentWindow).getColorInitial());
            else
                setBackHigh(((DisplayWindow) parentWindow).getBackHighlight());

        } catch (IOException exc) {
            // An IOException from any step above is only reported; fields assigned after the
            // failing step keep their defaults.
            ScreenUtility.handleIOException(exc);
        }
    }

    void componentsetFont() {
    }

    /**
     * Stores the font through the superclass first, then pushes its id to the peer only when a
     * peer exists.
     */
    void componentsetControlFont(FontCmp font) {
        super.componentsetControlFont(font);
        try {
            if (controlPeer != null)
                controlPeersetFont(font.getFontId(false));
        } catch (IOException exc) {
            ScreenUtility.handleIOException(exc);
        }
    }

    void componentsetSize(float newColumns, float newLines) {
        try {
            // The peer takes lines before columns, so the two arguments are passed in the reverse
            // of this method's order.
            controlPeersetSize(newLines, newColumns);
        } catch (IOException exc) {
            ScreenUtility.handleIOException(exc);
        }
    }

    /**
     * Scans the child list under its lock and returns the first child whose clone source is the
     * same object (==) as the argument; returns null when there is no list or no match.
     */
    public BaseGUIControl searchClone(BaseGUIControl controlSearched) {
        BaseGUIControl control = null;
        if (childGraphics != null) {
            synchronized (childGraphics) {
                ListIterator iterator = childGraphics.listIterator(0);
                while (iterator.hasNext()) {
                    BaseGUIControl c = (BaseGUIControl) iterator.next();
                    if (c.getCloneSource() == controlSearched) {
                        control = c;
                        break;
                    }
                }
            }
        }
        return control;
    }

    /**
     * Asks the parent to remove this toolbar as part of command_table, runs the window destroy
     * with the parent's id, then queues a 2067 element with this server id and -1, wrapped in a
     * 1051 element, on the parent.
     */
    public void destroydtb(ParamVector command_table) {
        if (parentWindow != null)
            parentWindow.deleteChildToolBar(this,
                    command_table, parentWindow
                            .getTheObjectId());
        // Parent and environment are held in locals taken before super.destroy; the final enqueue
        // uses these locals.
        DisplayWindow cpw = parentWindow;
        CobolGUIEnvironment env = this.env;
        super.destroy(command_table, parentWindow.getTheObjectId());
        // remove the toolbar
        getParamCSWindow().add(
                new ParamElementIntInt((short) 2067, 
                        controlPeerServerId, -1));
        ParamVector params = new ParamVector(VelteraSystem.isAS());
        params.addElement(new ParamElementVectorToolB((short) 1051,
                getTheObjectId(), controlPeerServerId, paramCSWindow));
        env.enqueueParams(cpw, params);
        params.removeAllElements();
    }

    /**
     * Internal teardown: after destroyed is set, sendParams and enqueueParams do nothing, the
     * server id is released on the parent and all references are cleared.
     */
    public void intdestroydtb() {
        destroyed = true;
        if (parentWindow != null)
            ((DisplayWindow) parentWindow).delServerId(controlPeerServerId);
        clear();
    }

    public void destroy() {
        if (parentWindow != null)
            ((DisplayWindow) parentWindow).deleteChildToolBar(this);
        // The parent is kept in a local so its server id can still be released after the
        // superclass destroy; the field is then set to null.
        BaseGUIWindow pw_tmp = parentWindow;
        super.destroy();
        if (pw_tmp != null)
            ((DisplayWindow) pw_tmp).delServerId(controlPeerServerId);
        parentWindow = null;
    }

    public void display(BaseGUIControl c, BaseGUIControl p,
            ParamVector _paramCSWindow, boolean createTD, boolean createOnly,
            BaseGUIControl controlAddTo) {
        // Marks the control as living in a toolbar before the generic display runs.
        c.isInToolBar = true;
        super.display(c, p, _paramCSWindow, createTD, createOnly, controlAddTo);
    }

    /**
     * Pushes cell, size, color, popup menu and tooltip, in that order, into the peer or the
     * current buffer.
     */
    public void display() {
        displaysetCell();
        displaysetSize();
        displaysetColor();
        displaysetPopupMenu();
        displaysetToolTipText();

    }

    /**
     * Uses no target control and resets line and column.
     */
    public BaseGUIControl display(DisplayWindow cproot, BaseGUIControl w) {
        return display(cproot, w, (BaseGUIControl) null);
    }

    public BaseGUIControl display(DisplayWindow cproot, BaseGUIControl w,
            BaseGUIControl controlAddTo) {
        return display(cproot, w, controlAddTo, true);
    }

    /**
     * Displays control w inside the toolbar, using the root window's buffer as the carrier. The
     * toolbar's own pending buffer is flushed to the root first and dropped. w is cloned into the
     * root unless it is already a clone. The generic display runs with create-only set. The root
     * buffer is then wrapped in a 1051 element and queued, the root buffer is emptied, and any
     * commands the display put in a new toolbar buffer are queued in their own wrapper.
     */
    public BaseGUIControl display(DisplayWindow cproot, BaseGUIControl w,
            BaseGUIControl controlAddTo, boolean resetLinColumn) {
        BaseGUIControl c = w;
        // Set the param for the display of the text graphic
        ParamVector _paramCSWindow = cproot.getParamCSWindow();
        env.enqueueParams(cproot, paramCSWindow);
        paramCSWindow = null;
        // Create-only applies when w has no child controls; it is turned back off right after the
        // display call.
        setCreateOnlyTD(!w.getContainsChildCTRL());
        // do the create maintaining current linecol of cproot
        if (!w.isClone())
            c = cproot.loadClone(w, null, _paramCSWindow);
        c.setOperationTime((short) 2); // runtime
        if (resetLinColumn)
            setCurrentLC(c, _paramCSWindow);
        display(c, null, _paramCSWindow, true, true, controlAddTo);
        setCreateOnlyTD(false); // return to previous value
        // The toolbar always takes the parent's column count, so it spans the parent's width.
        setColumns(parentWindow.getColumns());
        _paramCSWindow.add(new ParamElementBoolean((short) 3000,
                true));
        ParamVector params = new ParamVector(VelteraSystem.isAS());
        params.addElement(new ParamElementVectorToolB((short) 1051,
                getTheObjectId(), controlPeerServerId, _paramCSWindow));
        env.enqueueParams(cproot, params);
        params.removeAllElements();
        params = null;
        // The root buffer has already been wrapped and queued, so it is emptied and detached so it
        // is not sent a second time.
        if (cproot.paramCSWindow != null) {
            cproot.paramCSWindow.removeAllElements();
            cproot.paramCSWindow = null;
        }
        removeServerObjectO(c);
        // paramCSWindow was set to null above, so a non-null value here is a buffer created during
        // the display call; an empty one is simply dropped.
        if (paramCSWindow != null) {
            if (paramCSWindow.size() > 0) {
                ParamVector params2 = new ParamVector();
                params2.addElement(new ParamElementVectorToolB(
                        (short) 1051, getTheObjectId(), controlPeerServerId,
                        paramCSWindow));
                env.enqueueParams(cproot, params2);
                params2.removeAllElements();
                params2 = null;
            } else
                paramCSWindow = null;
        }
        // Called with no buffer after the wrapped commands have been queued for cproot.
        env.enqueueParams(cproot);
        return c;
    }

    /**
     * Finishes the toolbar: pushes its properties, registers it with the parent together with the
     * buffer, then queues the buffer for buffered windows or sends it at once otherwise.
     */
    public BaseGUIWindow componentendDisplay() {
        display();
        if (isBufferedWindowType()) {
            // Called only for its effect on paramCSWindow; the return value is not used.
            getParamCSWindow();
        }

        if (parentWindow != null)
            parentWindow.addChildToolBar(this,
                    paramCSWindow, parentWindow
                            .getTheObjectId());

        if (isBufferedWindowType())
            enqueueParams(paramCSWindow);
        else
            sendParams(paramCSWindow);

        return this;
    }

    /**
     * This and the following setters are empty: position, title, title bar, resizing, size and
     * line limits and accept-display font have no effect on a toolbar.
     */
    void componentsetAtLine(float newLine, boolean visualupdate) {
    }

    void componentsetAtLine(float line) {
    }

    void componentsetAtColumn(float newColumn, boolean visualupdate) {
    }

    void componentsetAtColumn(float column) {
    }

    void componentsetTitle(String newTitle) {
    }

    void componentsetResizable(boolean resizable) {
    }

    void componentsetTitleBar(boolean visible) {
    }

    void componentsetAutoMinimize(boolean automin) {
    }

    void componentsetAutoResize(boolean autoresize) {
    }

    void componentsetMinSize(int size) {
    }

    void componentsetMaxSize(int size) {
    }

    void componentsetMinLines(int row) {
    }

    void componentsetMaxLines(int row) {
    }

    void componentsetMinSize(CobolVar cobolvar) {
    }

    void componentsetMinSize(ICobolVar cobolvar) {
    }

    void componentsetMaxSize(CobolVar cobolvar) {
    }

    void componentsetMaxSize(ICobolVar cobolvar) {
    }

    void componentsetMinLines(CobolVar cobolvar) {
    }

    void componentsetMinLines(ICobolVar cobolvar) {
    }

    void componentsetMaxLines(CobolVar cobolvar) {
    }

    void componentsetMaxLines(ICobolVar cobolvar) {
    }

    void componentsetAcceptDisplayFont(FontCmp f) {
    }

    void componentsetAtLocation() {
    }

    void componentsetPopupArea() {
    }

    /**
     * Performs no checks and returns the toolbar itself.
     */
    BaseGUIWindow componentcheck() {
        return this;
    }

    public DisplayWindow getParentWindow() {
        return parentWindow;
    }

    /**
     * Reapplies the stored text; a null text changes nothing.
     */
    public void displaysetToolTipText() {
        modifyToolTipText(toolTipText);
    }

    /**
     * Set the tooltip text for this toolbar
     * @param tooltipmsg variable containing the tooltip value
     */
    public BaseGUIWindow setToolTipText(CobolVar tooltipmsg) {
        return setToolTipText((ICobolVar) tooltipmsg);
    }

    /**
     * A null variable is still stored, but the previous text is kept.
     */
    public BaseGUIWindow setToolTipText(ICobolVar tooltipmsg) {
        toolTipTextCV = tooltipmsg;
        if (tooltipmsg != null) {
            toolTipText = tooltipmsg.toString();
        }
        return this;
    }

    /**
     * Set the tooltip text for this toolbar
     * @param tooltipmsg string containing the tooltip value
     */
    public BaseGUIWindow setToolTipText(String tooltipmsg) {
        toolTipText = tooltipmsg;
        return this;
    }

    /**
     * Modify the tooltip text for this control
     * @param tooltipmsg variable containing the tooltip value
     */
    public BaseGUIWindow modifyToolTipText(CobolVar tooltipmsg) {
        return modifyToolTipText((ICobolVar) tooltipmsg);
    }

    public BaseGUIWindow modifyToolTipText(ICobolVar tooltipmsg) {
        // Converted to a string at once, so later changes to the variable are not shown unless
        // this is called again.
        String tooltipMsg = tooltipmsg.toString();
        modifyToolTipText(tooltipMsg);
        return this;
    }

    /**
     * Modify the tooltip text for this control
     * @param tooltipmsg string containing the tooltip value
     */
    public BaseGUIWindow modifyToolTipText(String tooltipmsg) {
        // Buffered windows lock the environment's window-wait object and then the queue, place a
        // 2068 command in the buffer and queue that buffer to the environment; other windows call
        // the peer directly.
        toolTipText = tooltipmsg;
        if (toolTipText != null)
            try {
                if (isBufferedWindowType()) {
                    synchronized (env.getWindowWait()) {
                        synchronized (queueParamCSWindow) {
                            getParamCSWindow();
                            controlPeersetTooltipText(toolTipText);
                            env.enqueueParams(this, getParamCSWindow());
                        }
                    }
                } else {
                    controlPeer.setToolTipText(toolTipText);
                }
            } catch (IOException exc) {
                ScreenUtility.handleIOException(exc);
            }
        return this;
    }

    /**
     * Get the tooltip text of the control into a CobolVar
     * 
     * @param tooltipmsg
     *            Cobolvar
     */
    public BaseGUIWindow getToolTipText(CobolVar tooltipmsg) {
        return getToolTipText((ICobolVar) tooltipmsg);
    }

    public BaseGUIWindow getToolTipText(ICobolVar tooltipmsg) {
        // A missing text is written as an empty string; a null target is ignored.
        if (tooltipmsg != null)
            tooltipmsg.set(toolTipText != null ? toolTipText : "");
        return this;
    }

    /**
     * Goes into the open buffer as a 2068 element; with no buffer the peer is updated directly
     * from the stored field.
     */
    void controlPeersetTooltipText(String value) throws IOException {
        if (paramCSWindow != null) {
            paramCSWindow.addElement(new ParamElementString((short) 2068,
                    value));
        } else {
            controlPeer.setToolTipText(toolTipText);
        }
    }

    /**
     * Only event types 16397, 16398 and 16399 are passed on, and all others return 0. The event is
     * re-issued with the parent window as its source, the same key status and data, and the
     * control id from the record (or the popup menu value), and the environment's result is
     * returned.
     */
    public int event(RemoteRecordAccept record_accept) {
        int controlId = record_accept.getEventData2();
        switch (record_accept.getEventType()) {
        case 16397:
            break;
        case 16398:
        case 16399:
            // popup events report the popup menu handle
            if (popupMenuCV != null) {
                controlId = popupMenuCV.toint();
            }
            break;
        default:
            return 0;
        }
        // the parent window is reported as the event source
        CobolRecordAccept accept_tmp = new CobolRecordAccept(record_accept
                .getRecordType(), record_accept.getKeyStatus(),
                record_accept.getEventType(), parentWindow, null, record_accept
                        .getEventData1(), controlId, record_accept
                        .getTerminationGenerates(), record_accept
                        .getExceptionGenerates(), record_accept.getResponse());

        accept_tmp.setAllData(record_accept.getAllData());
        return env.fireCobolRecordAccept(accept_tmp);

    }

    /** The events of the toolbar's controls end the ACCEPT on the parent. */
    protected int fireevent(RemoteRecordAccept r, BaseGUIControl source) {
        return parentWindow != null ? parentWindow.fireevent(r, source) : 0;
    }

    /**
     * Tab, key and AWT events are not handled by the toolbar and always return 0.
     */
    public int event(int tabposition) {
        return 0;
    }

    public int event(KeyEvent keyEvent, int typeOfEvent) {
        return 0;
    }

    public int event(AWTEvent _evt) {
        return 0;
    }

    /**
     * Modality does not apply to a toolbar; the flag is ignored.
     */
    public BaseGUIWindow setModal(boolean modal) {
        return this;
    }

    /**
     * Waiting state belongs to the parent; without a parent the result is false and
     * setThreadWaiting does nothing.
     */
    public boolean isThreadWaiting() {
        return (parentWindow != null && ((DisplayWindow) parentWindow)
                .isThreadWaiting());
    }

    public void setThreadWaiting(CobolRecordAccept record_accept) {
        if (parentWindow != null)
            ((DisplayWindow) parentWindow).setThreadWaiting(record_accept);
    }

    /**
     * The parameter hides the field; it is the argument that is cast, so it must be a
     * DisplayToolBar.
     */
    protected void setParentWindow(BaseGUIControl control,
            DisplayWindow parentWindow) {
        control.setParentToolBar((DisplayToolBar) parentWindow);
    }

    void setCurrentWindow(DisplayWindow cproot) {
    }

    /**
     * A toolbar with no control key of its own reports the parent's value.
     */
    public int getControlKeyValue() {
        if (getControlKey() == null) {
            DisplayWindow cpw = parentWindow;
            return cpw.getControlKeyValue();
        }
        return super.getControlKeyValue();
    }

    /**
     * Without an own control key the value is written to the parent; the argument is returned
     * either way.
     */
    protected int setControlKeyValue(int controlKey) {
        if (getControlKey() == null) {
            DisplayWindow cpw = parentWindow;
            cpw.setControlKeyValue(controlKey);
        } else
            super.setControlKeyValue(controlKey);
        return controlKey;
    }

    /**
     * Get the current active control for the window.
     * 
     * @return the active window control.
     */
    public BaseGUIControl getActiveControl() {
        // Falls back to the parent's active control when the toolbar has none.
        BaseGUIControl activeControl = super.getActiveControl();
        if (activeControl == null && parentWindow != null) {
            activeControl = parentWindow.getActiveControl();
        }
        return activeControl;
    }

    void setEvent(CobolRecordAccept acceptCobolThread2) {
        if (parentWindow != null)
            parentWindow.setEvent(acceptCobolThread2);
    }

    /**
     * Returns the parent's event, or null when there is no parent.
     */
    CobolRecordAccept getEvent() {
        // Event state is kept only on the parent.
        if (parentWindow != null)
            return parentWindow.getEvent();
        return null;
    }

    public int getControlPeerServerId() {
        return controlPeerServerId;
    }

    /**
     * Moves command into the parent's queue and sends that queue at once; does nothing without a
     * parent or after intdestroydtb.
     */
    public void sendParams(ParamVector command) {
        if (parentWindow != null && !destroyed) {
            loadInParentWindow(command, parentWindow.getQueued());
            env.sendParams(parentWindow, parentWindow.getQueued(), true);
        }
    }

    public void enqueueParams(ParamVector command) {
        if (parentWindow != null && !destroyed) {
            loadInParentWindow(command, parentWindow.getQueued());
        }
    }

    /**
     * Sends only when the parent's queue holds something.
     */
    public void dequeueParamsSend(boolean sendNearEvent) {
        if (parentWindow != null && parentWindow.getQueued().size() > 0) {
            env.sendParams(parentWindow, parentWindow.getQueued(),
                    sendNearEvent);
        }
    }

    /**
     * Load a command in the correct buffer
     */
    public void loadInParentWindow(ParamVector command, ParamVector queue) {
        if (getQueued() == null) {
            return;
        }
        // Locks the window-wait object before the queue, in the same order modifyToolTipText uses.
        synchronized (env.getWindowWait()) {
            synchronized (getQueued()) {
                if (queue != null) {
                    super.enqueueParams(command);
                    if (getQueued().size() > 0) {
                        queue.add(new ParamElementVectorToolB(
                                (short) 1051, getTheObjectId(),
                                getControlPeerServerId(), (ParamVector) getQueued()
                                        .clone()));
                        clearandinitializeControl(getQueued(), false);
                        getQueued().removeAllElements();
                        if (paramCSWindow != null)
                            paramCSWindow.removeAllElements();
                    }
                }
            }
            if (command != null)
                command.removeAllElements();
        }
    }

    /**
     * Only records the screen coordinates; nothing is sent to the peer.
     */
    public BaseGUIWindow modifyScreenLineColumn(float line, float column) {
        this.screenLine = line;
        this.screenColumn = column;
        return this;
    }

    /**
     * Needs a parent, because the buffered type is always the parent's.
     */
    protected boolean isBufferedWindowType() {
        return parentWindow.isBufferedWindowType();
    }

    /**
     * The active-accept flag lives on the parent when there is one, and on the toolbar otherwise;
     * getActiveAccept reads it the same way.
     */
    public void setActiveAccept(boolean activeAccept) {
        if (parentWindow != null) {
            parentWindow.setActiveAccept(activeAccept);
        } else {
            super.setActiveAccept(activeAccept);
        }
    }

    public boolean getActiveAccept() {
        if (parentWindow != null) {
            return parentWindow.getActiveAccept();
        } else {
            return super.getActiveAccept();
        }
    }

    /**
     * Deleted server ids are collected on the parent when there is one.
     */
    public Vector getDelserveridvect() {
        if (parentWindow != null) {
            return parentWindow.getDelserveridvect();
        } else {
            return delserveridvect;
        }
    }

    /**
     * Flag stored only for callers; nothing shown here reads it.
     */
    public void setToolbarHeightInitialized(boolean tollbarheightinitialized) {
        this.tollbarheightinitialized = tollbarheightinitialized;
    }

    public boolean isToolbarHeightInitialized() {
        return tollbarheightinitialized ;
    }
}
