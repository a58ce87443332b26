/*
 * Draws a character-mode sub-window inside the parent display window's terminal. It clips output
 * to the window, paints an optional box and shadow, and later puts back what the window covered.
 * setSize must come before setLocation, because setLocation runs initialize, which saves the area
 * under the window using width and height; initialize runs only once. The saved block sits in
 * saveArea and becomes restorable only once setPopupArea copies it to popupArea; restorePopupArea
 * then gives it back once, together with the parent's cursor. Colour, title and style changes made
 * after initialize redraw the frame through drawStyle without clearing the contents.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ParamElementWindowLocation;
import com.veltera.gui.ParamLocationRet;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.Terminal;
import com.veltera.gui.client.TerminalModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

public class RemoteSubWindow extends RemoteBaseGUIWindow {
    /**
     * Id this window is registered under with the client; destroy removes it with delId.
     */
    protected int theObject; 
    protected RemoteDisplayWindow parent; 
    private Color foreground;
    private Color background;            
    private int foregroundIndex=-1;
    private int backgroundIndex=-1;
    private int width;
    private int height;
    private int line;
    private int column;
    private boolean active; 
    private String title;
    private String title2;
    /**
     * Positions for the first and second title; setTitlePosition picks one depending on whether
     * the first title has been set yet.
     */
    private int titlePosition=2;
    private int titlePosition2=2;
    /**
     * Set by the first setTitle after creation or a repaint; repaintTerminal clears it so the next
     * title replaces the main one again.
     */
    private boolean firsttitleset;
    private boolean boxed;
    private boolean shadow;
    private boolean wrap; 
    private boolean scroll;
    private boolean alReadyPaint = false;
    private boolean initialized;
    
    
    private Terminal charTerminal;
    /**
     * Cells under the window, captured by initialize; popupArea holds the same block only between
     * setPopupArea and restorePopupArea, and while it is null restore does nothing.
     */
    private TerminalModel.Area saveArea; 
    private TerminalModel.Area popupArea;
    /**
     * Cursor from before the window opened, -1 until initialize records it; setPopupArea copies
     * the init values here for restorePopupArea.
     */
    private float savecurrentline=-1;
    private float savecurrentcolumn=-1;
    private float initsavecurrentline=-1;
    private float initsavecurrentcolumn=-1;
    // the colours the terminal wrote in before the window opened, given back at destroy
    private Color saveForeground;
    private Color saveBackground;
        
    public RemoteSubWindow(GuiFactoryImpl gf, int pwId) {
        super(gf);
    	// The parent is looked up by id and must be a RemoteDisplayWindow; the sub-window writes
    	// into the character terminal of the parent's main window.
    	this.parent=(RemoteDisplayWindow)gf.getClient().getId(pwId);
        charTerminal= parent.getMainWindow().getCharTerminal();
        this.mapSrvClId=parent.mapSrvClId;
    }

    /**
     * Runs only once. It saves the cells under the window for a later restore, clips the terminal
     * to the window, draws the box or shadow, then homes the cursor to 1,1. The parent's cursor
     * from before is kept so restorePopupArea can put it back, the terminal's colours so destroy
     * can.
     */
    public void initialize() {
        // Negative coordinates are clamped to the top-left cell before anything is saved or drawn.
        if (initialized ) return;
        if (column < 0) column =0;
        if (line < 0) line =0;
        // Must run before the clip is set, and uses the width and height already given by setSize.
        mysetPopupArea();
        charTerminal.getTerminalModel().setSubwindow(column,line,column+width,line+height);
        if (background == null)	background = parent.getBackground();
        if (foreground == null)	foreground = parent.getForeground();
        saveForeground = charTerminal.getTerminalModel().getForeColor();
        saveBackground = charTerminal.getTerminalModel().getBackColor();
        charTerminal.setForeColor(foreground);
        charTerminal.setBackColor(background);
        // Set before drawStyle, which returns at once while initialized is false.
        initialized=true;
        drawStyle();
        initsavecurrentline=parent.getCurrentLine();
        initsavecurrentcolumn=parent.getCurrentColumn();
        parent.setCurrentLine(null, 1);
        parent.setCurrentColumn(null, 1);
    }
    
    public boolean getAlReadyPaint(){
    	return alReadyPaint;
    }
    
    public void setAlReadyPaint(boolean b){
    	alReadyPaint = b;
    }
    
    public void setId(int wId) {
        this.theObject = wId;
    }

    public boolean isMainApplicationWindow() {
        return false;
    }
    
    public BorderedFrame getMainWindow() { 
        return null;
    }

    public void setFont(int f) { 
    }
    
    public int setFont(String n, int s, int t) {
    	return -1;
    }
    
    public Insets getInsets() { 
        return null;
    }
    
    public void setLocation(int x, int y) {
        // The first argument is the line and the second the column.
        line=x;
        column=y;
        // A later call changes line and column, but initialize returns early, so nothing is saved
        // or redrawn again.
        initialize();
    }

    public int getLine(){
    	return line;
    }
    
    public int getColumn(){
    	return column;
    }
    
    public void setDefaultLocation(int f) { }

    public void setOffsetToolbar(int ot) {	
    }
    
    public void setSize(float cols, float lines) { 
        this.width=(int)cols;
        this.height=(int)lines;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void remove(int controlID) { 	
    }
    
    public void add(int controlID) {
    }
    
    public void add(int controlID, int index) {
    }
    
    final public int getMenu() { 
        return -1;
    }
    
    public void setMenu(int menuID) {
    }
     
    /**
     * Activating re-clips the terminal to the window and repaints the frame without clearing the
     * contents; deactivating lifts the clip.
     */
    public void setActiveWindow(boolean activate) { 
        TerminalModel  tm= charTerminal.getTerminalModel();
        active = activate;
        if (activate){
            charTerminal.getTerminalModel().setSubwindow(column,line,column+width,line+height);
            drawStyle(false);
        }
        else
            tm.resetSubwindow();
    }

    public boolean getActive() {
        return active;
    }

    public void setTitle(String t) {
        // Titles exist only on boxed windows, so setStyle with the box value has to come first.
        if (!boxed) return;
        // Nothing happens when both the current and the new title are empty.
        if ((title==null || title.length()==0) && (t==null || t.length()==0))
            return;
        // The first call after creation or after repaintTerminal sets the main title and drops the
        // second one; later calls only replace the second title, and both are drawn through
        // drawStyle.
        if (!firsttitleset){
        	firsttitleset=true;
        	title=t.trim();
	    	title2=null;
        }
        else  	    	
        	title2=t.trim();
        
  	    drawStyle(false);
    }

    public void setTitlePosition(int t) {
        if (!firsttitleset)
                titlePosition=t;
        else
        	titlePosition2=t;
    }
    
    public void setBackground(int r, int b, int g) {
        background=new Color(r,g,b);
    }

    public void setBackgroundIdx(int idx) {
        Color c;
	    // An index the palette doesn't know is ignored and leaves both colour and index unchanged.
	    if ((c = gf.getRemotePalette().getDefaultColor(idx)) != null) {
	        backgroundIndex=idx;
	        background = c;
            // Before initialize the colour is only stored; initialize applies it to the terminal
            // then.
            if (initialized){
	        	charTerminal.setBackColor(c);
                drawStyle(false);
	        }
	    }
    }

    public void setForeground(int r, int b, int g) {
        foreground=new Color(r,g,b);
    }
    
    public void setForegroundIdx(int idx) {
        Color c;
        if ((c = gf.getRemotePalette().getDefaultColor(idx)) != null) {
	        foregroundIndex=idx;
	        foreground = c;
            if (initialized){
	        	charTerminal.setForeColor(c);
                drawStyle(false);
	        }
	    }
    }

    public int getType() {
        return -1;
    }

    /**
     * DESTROY gives back the cells under the window as CLOSE WINDOW does (which has given them
     * back already), and the terminal is no longer clipped to it and writes in its colours from
     * before the window opened.
     */
    public void destroy() {
        // Works in reverse of initialize: first the cells and cursor come back, then the clip and
        // colours, then the window is unlinked from its parent and from the client's id table.
        restorePopupArea(false);
        charTerminal.getTerminalModel().resetSubwindow();
        charTerminal.setForeColor(saveForeground);
        charTerminal.setBackColor(saveBackground);
        if( parent != null ) {
            parent.removeChildSubWindow(this);
        }
        gf.getClient().delId(theObject);
    }
    
    public void toFront() {
    }

    public Rectangle getMainBounds() {
        return null;
    }

    public Rectangle getBounds() {
        return null;
    }
     
    public Color getBackground() {
        return background;
    }
     
    public int getBackgroundIdx() {
        return backgroundIndex;
    }
     
    public boolean getBoxed() {
        return boxed;
    }
     
    public boolean getShadow() {
        return shadow;
    }
    
    public int getFont() {
        return -1;
    }

    public Color getForeground() {
        return foreground;
    }

    public int getForegroundIdx() {
        return foregroundIndex;
    }
    
    public int getTheObjectId() {
        return theObject;
    }
    
    public String getTitle() {
        return title;
    }
    
    public int getTitlePosition() {
        return titlePosition;
    }
    
    public boolean getWrap() {
        return wrap;
    }

    public boolean isGraphical(){
    	return false;
    }
    
    public void setAutoResize(boolean as) {
    }
    
    public boolean getAutoResize() {
        return false;
    }
    
    public void setMaxHeight(int mh) {
    }
    
    /**
     * Min and max sizes always report the current width and height; the matching setters ignore
     * their input.
     */
    public int getMaxHeight() {
        return height;
    }
    
    public void setMaxLines(int maxLines) {
    }
    
    public void setMaxSize(int maxSize) {
    }
    
    public void setMaxWidth(int mw) {
    }
     
    public int getMaxWidth() {
        return width;
    }
    
    public void setMinHeight(int mh) {
    }
    
    public int getMinHeight() {
        return height;
    }
    
    public void setMinLines(int minLines) {
    }

    public void setMinSize(int minSize) {
    }

    public void setMinWidth(int mw) {
    }
     
    public int getMinWidth() {
        return width;
    }
     
    /**
     * Arms restorePopupArea with the block and cursor captured by initialize; calling it again
     * after a restore re-arms the same saved cells.
     */
    public void setPopupArea() {
        popupArea = saveArea;
        savecurrentline = initsavecurrentline;
        savecurrentcolumn = initsavecurrentcolumn;
    }
  
    private void mysetPopupArea() {
        TerminalModel  tm= charTerminal.getTerminalModel();
        if (column > 0 && line > 0) {
        	saveArea=tm.getArea(column-1,line-1,width+3,height+3);
        } else {
        	saveArea=tm.getArea(column,line,width+1,height+1);
        }
    }
    
    /**
     * The restored block grows by one cell per side for the box and one more for the shadow,
     * matching what drawStyle painted. With nodisplay true the screen is left alone, but the
     * cursor is still restored if an area was saved. It acts once: the area is dropped after.
     */
    public void restorePopupArea(boolean nodisplay) {
        if (!nodisplay && popupArea!= null) {
            TerminalModel tm = charTerminal.getTerminalModel();
            if (column > 0 && line > 0) {
                // saved from the cell before its first one (see mysetPopupArea)
                int n = (boxed ? 2 : 1) + (shadow ? 1 : 0);
                // Boxed with shadow gives n of 3, matching the saved width+3; boxed alone gives 2,
                // and a plain window gives 1.
                tm.restoreArea(popupArea,column-1,line-1,width+n,height+n);
            }
            else {
                // At the edge only width+1 by height+1 was saved, so a shadowed window restores
                // all of it and a plain one just its own cells.
                if (shadow){
                	tm.restoreArea(popupArea,column,line,width+1,height+1);
                }
                else {
                	tm.restoreArea(popupArea,column,line,width,height);
                }	
            }	
            charTerminal.repaint();
        }    
        // Runs even when nodisplay is true, so the cursor comes back without a repaint; clearing
        // popupArea keeps a second call from acting.
        if (popupArea != null){
            parent.setCurrentLine(null, savecurrentline);
            parent.setCurrentColumn(null, savecurrentcolumn);    	
            popupArea = null;
        }
    }

    public void setResizable(boolean r) {
    }
    
    public boolean getResizable() {
        return false;
    }
    
    public void setScroll(boolean s) {
        scroll = s;
    }
    
    public void setEnabled(boolean b) {
    }
    
    public void setVisible(boolean b) {
    }
    
    public void setWithSystemMenu(boolean b) { 
    }
    
    public int getCellHeight(){
        return parent.getCellHeight();
    }
    
    public int getCellWidth(){
        return parent.getCellWidth();
    }
    
    public float getCellHeightF(){
    	return parent.getCellHeightF();
    }
    
    public float getCellWidthF(){
    	return parent.getCellWidthF();
    }

    public void setCellHeight(float ch){ 
    } 

    public void setCellWidth(float cw){
    }

    public void setCellWidth(String fontName, int fontStyle, int fontSize) {
    }

    public void setCellHeight(String fontName, int fontStyle, int fontSize) {
    }

    public void handleResponse(int eventAction, int eventId) {
    }

    public void handleResponse(int eventAction, RemoteRecordAccept rra) {
    }
    
    public boolean isInitialized() {
        return initialized ;
    }

    public void setModal(boolean m) {
    }

    public void setPopupMenu(int menuId) {	
    }
    
    public void setStyle(int v) {
        // 0x17 turns on the box and 0xdb the shadow; once initialized, each draws at once with a
        // clear, and any other value is ignored.
        if (v==0x17) {
            boxed=true;
            drawStyle();
        }
        else if (v==0xdb) {
            shadow=true;
            drawStyle();
        }	
    }
    
    public void setTitleBar(boolean b){	
    }

    public void setAction(float cv){
    	
        switch((int)cv){
          default:
        }
    }
    
    public void unsetStyle(int s){
    }
 
    public void erase(int flg,int col, int line){
        TerminalModel  tm= charTerminal.getTerminalModel();
    	// Flag 1 clears from col,line to the bottom, 2 to the end of that line, and 3 the whole
    	// area; any other flag only repaints.
    	switch (flg) {
    	case 1:
    	    tm.move(col,line);
    	    tm.clrtobot();
    	    break;
    	case 2:
    	    tm.move(col,line);
    	    tm.clrtoeol();
    	    break;
    	case 3:
    	    tm.erase();
    	    break;
    	}
    
    	charTerminal.repaint();
        }
    /**
     * Clears the window contents as well as drawing the frame.
     */
    private void drawStyle(){
    	drawStyle(true);	
    }
    private void drawStyle(boolean clear){
        if (!initialized) return;
        TerminalModel  tm= charTerminal.getTerminalModel();
        // The box's left edge is one column left of the content, except at column 0, where it
        // shares the content's column.
        int okcolumn = column;
        if (column>=0) {
        	okcolumn = column>0 ? column-1 : column;
        }
    	if (boxed && column >= 0 && line > 0) {
        	tm.setBackColor(background);
        	tm.setForeColor(foreground);
        	tm.box(okcolumn, line-1, width+2, height+2, foreground, 0, background, new String[] {title,title2} , new int[] {titlePosition,titlePosition2}, false);
        }
        // boxed or not, the window's cells are blank as it opens
        if (clear)
        	tm.clrarea(column,line,width,height);
        
         if (shadow){
         	// With a box, the shadow follows the box's outer rectangle; otherwise it hugs the
         	// content area.
         	if (boxed && column >= 0 && line > 0) {
         		tm.shadow(okcolumn, line-1, width+2, height+2,true);
         	}
         	else {
         		tm.shadow(column, line, width, height,false);
         	}	
        }
	
    }

    public void paramsetLocation(ParamElementWindowLocation pwl){
    }
    
    public int[] componentsetErase(int flgerase, int col, int row, Color bgColor, int fieldsid[]) {
    	return parent.componentsetErase(flgerase,col,row,bgColor,fieldsid);
    }

    public void remove(int controlID,boolean wait) {
    	parent.remove(controlID);
    }
    
    public int[] componentsetEraseArea(int limit[]){
    	// The first limit entry is used here as the erase flag, from the window's top-left cell,
    	// before the parent clears its own fields.
    	erase(limit[0],0,0);
        return parent.componentsetEraseArea(limit);
    }
    
    protected synchronized void repaintTerminal(Component cc){
    	// Lets the next setTitle set the main title again rather than the second one.
    	firsttitleset=false;
    	if (cc!=null)
    		super.repaintTerminal(cc);
    	else{
    		parent.getMainWindow().getPanel().repaint();
    		charTerminal.repaint();
    	}
    }
    
    /**
     * The cursor lives on the parent, so position changes are forwarded with no location
     * parameter.
     */
    public void setCurrentLine(ParamLocationRet pl, float l){
    	parent.setCurrentLine(null,l);
    }

    public void setCurrentColumn(ParamLocationRet pl, float l){
    	parent.setCurrentColumn(null,l);
    }

}
