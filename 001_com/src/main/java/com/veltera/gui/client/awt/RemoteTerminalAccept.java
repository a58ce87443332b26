/*
 * Drives one terminal input field (the ACCEPT of a character screen) by forwarding values, styles
 * and focus to a TerminalAccept component drawn on the main window's character terminal. Until
 * initialize runs there is no component, so setters and setStyle record their settings in fields
 * and initialize copies them onto the component. Key handling refuses to leave the field while
 * TerminalAccept.check reports an error, and an auto-terminated field moves on or ends the ACCEPT.
 * Every time the field gives up focus or stops being active, the end position of the field is
 * packed into the window's cursor value.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.PicobolTextEvent;
import com.veltera.gui.PicobolTextListener;
import com.veltera.gui.VirtualKeyboard;
import com.veltera.gui.client.TerminalAccept;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;

public class RemoteTerminalAccept extends RemoteTerminalDisplay {
    /**
     * Style flags are kept here as well as on the component so that initialize can apply those set
     * before the component existed; setStyle only ever sets them to true.
     */
    protected boolean autoTermination;
    protected boolean update;
    protected boolean prompt;
    protected char promptChar;
    protected boolean upper;
    protected boolean lower;
    protected boolean full;
    protected boolean required;
    protected boolean zeroFill;
    /**
     * Applied to the component only when above 0.
     */
    protected int cursor;

	/**
	 * Picture handed to TerminalAccept.initialize; it must be set through setEditPict before
	 * initialize to take effect.
	 */
	private String editPict;
	
	
    public RemoteTerminalAccept(GuiFactoryImpl gf) {
        super(gf);
    }

    /**
     * Before initialize only the superclass copy is set; afterwards only the component is, and
     * getValue copies it back. The result is null in both cases.
     */
    public String setValue(String v) {
        if (guiComponent == null) {
            super.setValue(v);
        } else {
            TerminalAccept ta = (TerminalAccept)guiComponent;
            ta.setValue(v);
        }
        return null;
    }

    /**
     * Same routing as setValue, but with the component's background and attributes saved and
     * restored around the change, as initialize does around its first display.
     */
    public String refreshValue(String v){
		if (guiComponent == null) {
			super.setValue(v);
		} else {
			TerminalAccept ta = (TerminalAccept) guiComponent;
			ta.saveBGandAttr();
			ta.setValue(v);
			ta.restoreBGandAttr();
		}
		return null;
    }
    
	/**
	 * The component's value is pushed into the superclass first, so its one-time ALL expansion
	 * applies to what was typed too.
	 */
	public String getValue() {
		if (guiComponent == null) {
			return super.getValue();
		} else {
			super.setValue(((TerminalAccept) guiComponent).getValue());
			return super.getValue();
		}
	}

    
    /**
     * Stops the parent window's timer before the normal key handling; a field with no parent
     * window skips this.
     */
    public void keyPressed(KeyEvent e) {
    	if (parentWindow != null){
    		((RemoteDisplayWindow)parentWindow).stopTimer();
    	}
    	super.keyPressed(e);
    }

    protected void setEditPict(String pic){
    	editPict = pic;
    }

    public void initialize() {
        final TerminalAccept ta = new TerminalAccept(gf);
        // The component must be set before intInitialize and before the casts below read
        // guiComponent.
        this.setComponent(ta);

        intInitialize();

        RemoteDisplayWindow rdw = (RemoteDisplayWindow) parentWindow;
        // the field takes its colors, or the ones the screen writes with now
        com.veltera.gui.client.TerminalModel tm = rdw.mainWindow.getCharTerminal().getTerminalModel();
        java.awt.Color f = tm.getForeColor(), b = tm.getBackColor();
        if (getColorForeground() != null)
            tm.setForeColor(getColorForeground());
        if (getColorBackground() != null)
            tm.setBackColor(getColorBackground());
        ta.initialize(rdw.mainWindow.getCharTerminal(), getColumn(), getLine(),
                super.getValue(), getLength(), editPict, false);
        // The model's own colors go back right after, so only this field's initialize sees the
        // field colors and the screen's later output keeps its own.
        tm.setForeColor(f);
        tm.setBackColor(b);
     
        // Registering this control routes the component's keys through keyPressed above.
        guiComponent.addKeyListener(this);

        if (isNumeric) {
            ta.setNumeric(true);
        }
        if (getNoecho()) {
            ta.setNoEcho(true);
        }
        if (isUnderline) {
            ta.setUnderline(true);
        }
        if (isBold) {
            ta.setBold(true);
        }
        if (isBlink) {
            ta.setBlink(true);
        }
        if (autoTermination) {
            ta.setAuto(true);
        }
        if (update) {
            ta.setUpdate(true);
        }
        // A promptChar of 0 means none was set, and the component keeps its own.
        if (promptChar != 0) {
            ta.setPromptChar(promptChar);
        }
        if (prompt) {
            ta.setPrompt(true);
        }
        if (upper) {
            ta.setUpper(true);
        }
        if (lower) {
            ta.setLower(true);
        }
        if (full) {
            ta.setFull(true);
        }
        if (required) {
            ta.setRequired(true);
        }
        if (zeroFill) {
            ta.setZeroFill(true);
        }
        if (cursor > 0) {
            ta.setCursorPos(cursor);
        }
        // Always applied, even when it is the default Left.
        ta.setJustification(just);
        ta.addTextListener(new PicobolTextListener() {
            public void textChanged(PicobolTextEvent e) {
            }

            public void valueIncrementing(PicobolTextEvent e) {
            }

            public void valueDecrementing(PicobolTextEvent e) {
            }

            // AUTO: filled, the field goes on to the next as Tab does; the last one ends the
            // ACCEPT with the virtual keyboard's auto-terminated key. IOException is ignored.
            public void inputTerminated(PicobolTextEvent e) {
                try {
                    intKeyPressed(isLastField() ? gf.getRemoteVirtualKeyboard()
                                  .getAutoTerminated() : VirtualKeyboard.getStandardNext(), true,null);
                } catch (IOException ioe) {
                }
            }

            // Other terminating keys are mapped to a COBOL key code and passed with fromKey false,
            // unlike the auto case above.
            public void inputTerminated(KeyEvent e) {
                try {
                    intKeyPressed(gf.getRemoteVirtualKeyboard().mapKey(e),false,null);
                } catch (IOException ioe) {
                }
            }
            
            public void iconClicked(PicobolTextEvent evt) {
            }

            public void iconDoubleClicked(PicobolTextEvent evt) {
            }
        });
        // First drawn without focus; background and attributes are saved before and restored after
        // so the draw does not change them.
        guiComponent.setVisible(true);
        ta.saveBGandAttr();
        ta.display(false);
        ta.restoreBGandAttr();
    }

    /**
     * A termination (Enter), Tab and Shift+Tab are refused, with a beep, while the field fails
     * its checks.
     */
    protected void intKeyPressed(int cobFun, boolean fromKey, KeyEvent e) throws IOException {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        // check returns an error message, or null when the field is valid. Other keys pass even on
        // an invalid field, and so does every key before initialize, when ta is null.
        if ((VirtualKeyboard.isTermination(cobFun) || cobFun == VirtualKeyboard.getStandardNext()
                || cobFun == RemoteVirtualKeyboard.PREVIOUS) && ta != null && ta.check() != null) {
            java.awt.Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.intKeyPressed(cobFun, fromKey, e);
    }

    public boolean isInputField() {
        return true;
    }

    /** No enabled input field beside this one (those Tab goes to) was made after it. */
    private boolean isLastField() {
        // E.g. this field has server id 7 and the list ends with id 9: not last, so Tab's code is
        // sent; if it ends with 7 or less, the auto-terminated key is.
        java.util.List<RemoteBaseGUIControl> inputs = enabledInputs();
        return inputs.isEmpty() || inputs.get(inputs.size() - 1).getServerId() <= getServerId();
    }

    /** Entered in this ACCEPT: entered again, the field keeps what was typed in it. */
    private boolean entered;

    /**
     * Resetting entered makes the next ACCEPT clear a field without the update style again on
     * first entry.
     */
    public void setActiveAccept(boolean b) {
        super.setActiveAccept(b);
        entered = false;
    }

    /**
     * This path clears but does not set entered; intFocusGained is what marks the field entered.
     */
    public void focusGained(CobolFocusEvent cfe) {

        TerminalAccept ta = (TerminalAccept) guiComponent;
        if (ta != null) {
            // Without the update style the field is emptied when it is first entered in the
            // ACCEPT, so previous content is not offered for editing.
            if (!update && !entered) {
                ta.clear();
            }
            ta.focusGained(cfe);
        }
        super.focusGained(cfe);
    };

    public void focusLost(CobolFocusEvent cfe) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        if (ta != null) {
            ta.focusLost(cfe);
        }
        super.focusLost(cfe);
    };

    
    /**
     * The cursor value is saved first, so it is updated even when focus loss is then refused
     * because check failed.
     */
    protected boolean requestFocusLostComponent(RemoteBaseGUIControl opposite){
        saveCursorValue();

        TerminalAccept ta = (TerminalAccept) guiComponent;
        String errorMessage;
        if (ta != null) {
            if ((errorMessage = ta.check()) != null) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * These setters share one pattern: the superclass flag is always set, the component only once
     * initialize has created it.
     */
    public void setIsNumeric(boolean flag) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        super.setIsNumeric(flag);
        if (ta != null) {
            ta.setNumeric(flag);
        }
    }

    public void setNoEcho(boolean flag) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        super.setNoecho(flag);
        if (ta != null) {
            ta.setNoEcho(flag);
        }
    }

    public void setUnderline(boolean flag) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        super.setUnderline(flag);
        if (ta != null) {
            ta.setUnderline(flag);
        }
    }

    public void setBlink(boolean flag) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        super.setBlink(flag);
        if (ta != null) {
            ta.setBlink(flag);
        }
    }

    /**
     * Unlike the other setters there is no null check, so this must follow initialize; super then
     * draws the value on the screen.
     */
    public void setVisible(boolean b) {
        guiComponent.setVisible(b);
        super.setVisible(b);
    }

    public void setLocation(int x, int y, boolean setOnComp) {
        super.setLocation(x, y, setOnComp);
    }

    /**
     * Kept in the field too, so that initialize applies it when no component exists yet.
     */
    public void setCursor(int pos) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        cursor = pos;
        if (ta != null) {
            ta.setCursorPos(cursor);
        }
    }

    public void setPromptChar(char c) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        promptChar = c;
        if (ta != null) {
            ta.setPromptChar(promptChar);
        }
    }
    
    /**
     * Unlike the display version, the title and sizesInCells are not consulted; ccIlen is tried
     * after ccOlen.
     */
    protected float paramgetDefaultWidth(ParamElementSize ps,int origWidth){
    	if (ps.sizes > 0) return ps.sizes;
    	if (ps.ccPIClen != -1) return ps.ccPIClen;
	    if (ps.ccOlen != -1) return ps.ccOlen;
	    if (ps.ccIlen != -1) return ps.ccIlen;
    	return super.paramgetDefaultWidth(ps,origWidth);
    }
    
    /**
     * Each recognised bit only sets its flag to true, whatever modius is; the remaining bits, such
     * as numeric and underline, are left to super.
     */
    public void setStyle(int flag,boolean modius){
    	 // auto-terminate
    	 if ((flag & 0x1) 
		            == 0x1) {
    		 	TerminalAccept ta = (TerminalAccept) guiComponent;
    		 	autoTermination = true;
 		        if (ta != null) {
 		            ta.setAuto(autoTermination);
 		        }
		 }
		 // update
		 if ((flag & 0x2000) 
		            == 0x2000) {
			 	TerminalAccept ta = (TerminalAccept) guiComponent;
		 		update = true;
		        if (ta != null) {
		            ta.setUpdate(update);
		        }
		 }
		 // prompt
		 if ((flag & 0x200) 
		            == 0x200) {
			 	TerminalAccept ta = (TerminalAccept) guiComponent;
		 		prompt = true;
		        if (ta != null) {
		            ta.setPrompt(prompt);
		        }
		 }
		 // upper
		 if ((flag & 0x4000) 
		            == 0x4000) {
			 	TerminalAccept ta = (TerminalAccept) guiComponent;
		 		upper = true;
		        if (ta != null) {
		            ta.setUpper(upper);
		        }
		 }
		 // lower
		 if ((flag & 0x40) 
		            == 0x40) {
			 	TerminalAccept ta = (TerminalAccept) guiComponent;
		 		lower = true;
		        if (ta != null) {
		            ta.setLower(lower);
		        }
		 }
		 // full
		 if ((flag & 0x10000) 
		            == 0x10000) {
			 	TerminalAccept ta = (TerminalAccept) guiComponent;
		 		full = true;
		        if (ta != null) {
		            ta.setFull(full);
		        }
		 }
		 // required
		 if ((flag & 0x20000) 
		            == 0x20000
		            || (flag & 0x100000) 
		            == 0x100000) {
			 	TerminalAccept ta = (TerminalAccept) guiComponent;
		 		required = true;
		        if (ta != null) {
		            ta.setRequired(required);
		        }
		 }
		 // zero fill
		 if ((flag & 0x40000) 
		            == 0x40000) {
			 	TerminalAccept ta = (TerminalAccept) guiComponent;
		 		zeroFill = true;
		        if (ta != null) {
		            ta.setZeroFill(zeroFill);
		        }
		 }
    	// Runs after the local bits, so super sees the same flag value.
    	super.setStyle(flag,modius);
    }

    /**
     * -1 before initialize; otherwise the component's current cursor position.
     */
    public int getCursor() {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        int cursor = -1;
        if (ta != null) {
            cursor = ta.getCursorPos();
        } 
        return cursor;
    }

    public void setCursorValue(RemoteDisplayWindow rdw){
        rdw.setCursorValue(getCursor());    
    }
    
    private void saveCursorValue() {
        RemoteDisplayWindow rdw = (RemoteDisplayWindow) parentWindow;
        if (rdw != null){
            RemoteBaseGUIControl fown = (RemoteBaseGUIControl) rdw.getFocusOwner();
            if (fown == this){
                rdw.setCursorValue((((getLine()+1) << 16) 
                					| (getColumn()+getLength()+1)));
            }	
        }    
    }    

    /**
     * Losing focus to a window is never refused, and no check is made.
     */
    protected boolean requestFocusLostComponent(RemoteBaseGUIWindow opposite){
        saveCursorValue();
        return true;
    }
    
    /**
     * Only deactivation saves the cursor, before super changes the active state.
     */
    public void setActiveAccept(boolean active,ArrayList currChildsActiveAccept) {
        if (!active){
            saveCursorValue();    
        }
        super.setActiveAccept(active, currChildsActiveAccept);
    }
    
    
    
    
    /**
     * The first entry per ACCEPT clears a field without the update style and sets entered, so
     * later entries keep what was typed; the field is then drawn in its focused form.
     */
    public void intFocusGained(boolean onlyVisual) {
        TerminalAccept ta = (TerminalAccept) guiComponent;
        if (ta != null) {
            if (!update && !entered) {
                ta.clear();
            }
            entered = true;
            ta.saveBGandAttr();
            ta.display(true);
        }
    }
    
    public String getType(){
    	return "terminalaccept";
    }

	/**
	 * super maps the raw code first; this.just is then the mapped value given to the component.
	 */
	public void setJust(int just) {
    TerminalAccept ta = (TerminalAccept) guiComponent;
    super.setJust(just);
    if (ta != null) {
      ta.setJustification(this.just);
    }
	}
}
