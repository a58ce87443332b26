/*
 * Mouse listener on one corner component of a GridViewS grid: it tracks the row and column under
 * the pointer, lets the user drag the right edge of the row-heading column at index idx to resize
 * it, and forwards presses, releases, clicks and drags to the parent grid as numbered sendRet
 * codes. mouseMoved shows the east-resize cursor near the right edge. mousePressed arms resizing
 * when that cursor is showing, mouseDragged clamps the drag x and resizes live, and mouseReleased
 * applies the last clamped x and restores the cursor. The handlers share numrow, numcol (after
 * getcolumnnum, always idx) and lastdraggedX. Drags that are not resizes are rebuilt with shifted
 * coordinates and passed to the parent's header or row-header motion listeners.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.Constants;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GridTableAdjustableCorner00 extends MouseInputAdapter implements Constants, GridConstant {
	/**
	 * mousePressed compares this cursor by reference with corner00.getCursor() to decide whether a
	 * press starts a resize, so only this instance counts.
	 */
	public Cursor resizeCursor;
	private Cursor otherCursor;
	private Cursor initialCursor;
	private GridViewS parent;
	private int mousepressedY;
    private int adjustRow = -1;
    private int adjustRowCandidate = -1;
    private int newHeight = -1;
    private int minvalue;
    private int maxvalue;
    private JTable tab;
    String type;
    private boolean isHeader;
    private int numcol = 0;
    private int numrow = 0;
    boolean startresizecol0;
    Component corner00;
    int startwidth=-1;
	/**
	 * Extra edge threshold set through setW: when positive, mouseMoved also shows the resize
	 * cursor for any x beyond w00-3, and the value is passed to setULC on every resize.
	 */
	private int w00 = 0;
	private int idx = -1;
	private int offset = -1;
	private JPopupMenu jpop;
	/**
	 * Clamped x from the last drag, or -1 when there is none; mouseReleased applies it as the
	 * final width.
	 */
	private int lastdraggedX = -1;
	/**
	 * Registers itself as both mouse and mouse-motion listener on corner00 and saves the cursor
	 * corner00 has now, so the handlers and removeListenerAdjustableCorner00 can put it back.
	 */
	GridTableAdjustableCorner00( GridViewS parent, String type, boolean isHeader, JTable tab, Component corner00, int idx, int offset)
	{
		this.parent=parent;	
		this.type=type;
		this.isHeader=isHeader;
		this.tab=tab;
		this.corner00=corner00;
        resizeCursor =   Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		otherCursor = resizeCursor;      
		initialCursor=this.corner00.getCursor();
		this.corner00.addMouseListener(this);
		this.corner00.addMouseMotionListener(this); 
        this.idx = idx;
        this.offset = offset;
	}

	/**
	 * A result of -1 means no row; mousePressed and mouseClicked stop on it.
	 */
	public void getrownum(MouseEvent e)
	{
        numrow = parent.getNumRowFromPixel(e.getY(), true);
	}

	/**
	 * The column is fixed to idx whatever the pointer position, so the event is not read.
	 */
	public int getcolumnnum(MouseEvent e)
	{
		numcol = idx;			
		
		return numcol; 
	}

	/**
	 * Undoes both registrations made in the constructor and restores the saved cursor.
	 */
	public void removeListenerAdjustableCorner00() {
		corner00.removeMouseListener(this);
		corner00.removeMouseMotionListener(this);		
		corner00.setCursor(initialCursor);

	}

	public void mousePressed(MouseEvent e) {

		// Resizing is armed before any of the early returns below, so a press on the edge starts a
		// resize even when entry is unfinished or jumpCell refuses the move.
		if (corner00.getCursor() == resizeCursor){	
			startresizecol0=true;
			startwidth=w00;			
		}

		getrownum(e);
		getcolumnnum(e); 
		int oldnumrow=-1;
		int oldnumcol=-1;
		int oldmods=0;
		boolean oldisHeader=isHeader;
		
		if(parent.finishentryok==false)
		{
			e.consume();
			return;
		}

		int ret;
		if(numrow==-1 || numcol==-1)
		{
			e.consume();
			return;
		}
		// A jumpCell result of 2 cancels the press.
		if((ret = parent.jumpCell(numrow, numcol)) == 2)
		{
			e.consume();
			return;
		}
		parent.prop_Y = numrow;
		parent.prop_X = idx;
 			
        // The second press of a double-click stops here; mouseClicked handles double-clicks.
        if (e.getClickCount() == 2)
            return;

        if (SwingUtilities.isRightMouseButton(e)) {
            //onclick
			parent.sendRet(16426,numcol,numrow);                                            
        }

		int column_selected = tab.getSelectedColumn();
		int row_selected= tab.getSelectedRow();
              
        // A press on the filter row (row index equal to the heading count while a filter type is
        // set) is left alone.
        if(numrow == parent.getNumColHeadings() && parent.getShowFilterType3()>=0)
        	return;
        int mousePressedOverBitmapOrFilterIcon;
        // A result of 1 sends 16400 and carries on; a result of 2 ends the press.
        if((mousePressedOverBitmapOrFilterIcon = parent.mousePressedOverBitmapOrFilterIcon(e, numrow, numcol,tab,numrow, true))==1){
        	parent.sendRet(16400, numcol, numrow);
        }else if(mousePressedOverBitmapOrFilterIcon == 2){
        	return;
        }
		
		// A header press first stops any edit in progress with finish reason -3, then sends 16402
		// unless this press started a resize.
		if (isHeader) {	
			if (parent.getJTable().isEditing())
			{
				parent.setFinishReason(String.valueOf(-3));
				parent.defEditor.fireEditingStopped();
			}
			if (corner00.getCursor() == resizeCursor)
				return;
            parent.sendRet(16402,numcol,numrow,true,true,e);       
		}

		tab.repaint();
        if(SwingUtilities.isRightMouseButton(e) && isHeader){
        	// The popup opens when any of bits 1, 4, 16 or 64 is set: a value of 4 shows it and 2
        	// does not. The popup is kept in jpop so mouseReleased can show it again.
        	if( ((parent.getHeadingMenuPopup() & 1)==1) || ((parent.getHeadingMenuPopup() & 4)==4) || ((parent.getHeadingMenuPopup() & 16)==16) || ((parent.getHeadingMenuPopup() & 64)==64)){
        		jpop = parent.getjmbpopup(numcol, numcol);
        		if(jpop==null)
        			return;
        		jpop.show((Component)e.getSource(),e.getX()-10,e.getY()-5);
        	}
        }
	}

	public void mouseReleased(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e) && parent != null && parent.havePopupListener()) {
			parent.getPopupListener().maybeShowPopup(e,true);
		}
		// The resize is finished before the finishentryok check, so the cursor is always restored.
		// With no drag, lastdraggedX is -1, which fails resizecol's minimum-width test and leaves
		// the width unchanged.
		if (startresizecol0) 
        {     
			startresizecol0 = false;
			resizecol(lastdraggedX);
			startwidth=-1;
			lastdraggedX=-1;
			corner00.setCursor(initialCursor);
        } 
		if(parent.finishentryok==false)
		{
			e.consume();
			return;
		}
		
		
		getrownum(e);
		int oldnumrow=-1;
		// Keeps the column from the last getcolumnnum call rather than recomputing it.
		int oldnumcol=numcol; 
		int oldmods=0;
		boolean oldisHeader=isHeader;
		
		int ret;
		if((ret = parent.jumpCell(numrow, oldnumcol))==2)
		{
			e.consume();
			return;
		}
		
		if(e.getClickCount()==2)
		{
			parent.setEntryReason(null);
			return;
		}
		
        if(numrow == parent.getNumColHeadings() && parent.getShowFilterType3()>=0 && isHeader){ //se clicco sull'intestazione
        	return; 
        }

        if (SwingUtilities.isRightMouseButton(e)) {
            //onclick     
            parent.sendRet(16427, numcol,numrow);
            MouseEvent menuevent=new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),e.getModifiers(),  e.getX(), e.getY(),e.getClickCount(),true);
        }else{
        	// The drag mode selects the code sent: 40 (set by resizecol) sends 16410 with the
        	// width in characters, 10 and 20 send 16409, and 30 sends 16407, both with the last
        	// dragged cell in view indices. Any nonzero mode is then reset to 0 with -99
        	// positions.
        	int beg_move=parent.getBeginDrag();
			switch(beg_move)
        	{
        	case 40:
        		if (parent.getLastColDragged() != -99)  
        		{            				
        			parent.sendRet(16410, idx, parent.getColWidthInChar(idx),false);
        		}
        		break;
        	case 10:
        	case 20:
        		parent.prop_Y=parent.getLastRowDragged();
        		parent.prop_X=parent.getLastColDragged();
        		if(parent.style_REORDERING_COLUMNS) 
        			parent.getJTable().getTableHeader().setReorderingAllowed(false);
        		parent.sendRet(16409,parent.getModel().convertColumnIndexToView(parent.getLastColDragged()),parent.getModel().convertRowIndexToView(parent.getLastRowDragged()));		        						        			
        		break;
			case 30:
				parent.prop_Y=parent.getLastRowDragged();
        		parent.prop_X=parent.getLastColDragged();
        		parent.sendRet(16407,parent.getModel().convertColumnIndexToView(parent.getLastColDragged()),parent.getModel().convertRowIndexToView(parent.getLastRowDragged()));
        		break;
			default:
				break;
        	}

        	if(beg_move!=0){
        		//Finito il processo di DRAG
        		parent.setBeginDrag(0);
        		parent.setLastRowColDragged(-99,-99);
        	}
        }
		
		if((jpop != null) && SwingUtilities.isRightMouseButton(e) && isHeader){	
    		if( ((parent.getHeadingMenuPopup() & 1)==1) || ((parent.getHeadingMenuPopup() & 4)==4) || ((parent.getHeadingMenuPopup() & 16)==16) || ((parent.getHeadingMenuPopup() & 64)==64)) {
				jpop.show((Component)e.getSource(),e.getX()-10,e.getY()-5);
            }		
		}
	}
	
	public void mouseMoved(MouseEvent e) 
	{
		getrownum(e);
		getcolumnnum(e);				
		parent.sendMsgNotifyMouseData1Data2(numrow,numcol);
		
		
		parent.repaintCorner00Element(idx, numrow, numcol,true);
		// Example: a column 80 wide gives maxX 77, so x 78 shows the resize cursor; with w00 at
		// 50, x 48 does too. The cursor is frozen while a resize is running.
		int maxX = parent.getColumnWidth(idx)-3;
			
		if (maxX > 0 && (e.getX() > maxX || (w00 > 0 && e.getX() > w00-3)) && !startresizecol0) 
        {   
		  	corner00.setCursor(resizeCursor);       
        }
        else 
        {
        	if (!startresizecol0) {
        		corner00.setCursor(initialCursor);
        	}
        }
		
		
	}


	public void mouseDragged(MouseEvent e) {
		
		if(e.getX() < 0)
		{
			e.consume();
			return;
		}			

		getcolumnnum(e);

		boolean oldisHeader=isHeader;
		
		//Controllo se l'evento che ha settato la dimensioni della colonna0 eccede la width della griglia

		int col = 0;
	
		// Sums the widths of all row-heading columns, with the dragged column taking the pointer
		// x. Example: widths 60 and 40, idx 0 and x 90 give 130.
		int maxCol = parent.getNumRowHeadings();
		int totalChild = 0;
		for (; col < maxCol; col++) {
			if (col == numcol) totalChild += e.getX();
			else totalChild += parent.getColumnWidth(col);
		}		

		// Once the row header plus 20 is wider than the grid, moves that would widen further are
		// dropped, while shrinking still passes.
		if (lastdraggedX>0 && lastdraggedX<e.getX() && (parent.getRowHeader().getWidth()) + 20 > (parent.internalgetBounds().width)) {
			e.consume();
			return;
		}
		// Clamps so the total plus 20 fits the grid: with bounds 120 and a total of 130, the
		// excess is 30 and lastdraggedX becomes 90-30=60.
		if (totalChild + 20 > parent.internalgetBounds().getWidth()) {
			lastdraggedX = e.getX() - (int)(totalChild + 20 - parent.internalgetBounds().getWidth());
		} else {
			lastdraggedX = e.getX();
		}
		
		
		if(lastdraggedX < 0)
		{
			lastdraggedX = -1;
			e.consume();
			return;
		}	
		
		if(SwingUtilities.isRightMouseButton(e))
			return;
		
		getrownum(e);
		// The live resize uses the raw x, and the release applies the clamped lastdraggedX.
		if (startresizecol0) 
        {	       
			
			corner00.setCursor(resizeCursor); 
			tab.getTableHeader().setCursor(resizeCursor); 
			
			resizecol(e.getX());
			return;
        } 
			
		
		getrownum(e);
		getcolumnnum(e);
		
		// numcol is -1 only when idx is -1; the event then goes to the header listener with x
		// moved back by offset.
		if(numcol == -1){

			parent.gridmousemotionlistenerH.mouseDragged(rebuildMouseEventCol(e));			
			
			return;
		}	

		// Drags below the first row go to the row-header listener with y moved up by one data row.
		if(numrow > 0)	{

				parent.gridmousemotionlisteneradapterRH.mouseDragged(rebuildMouseEventRow(e));
			return;
		}
		
		//segnala all'applicazione il drag avvenuto
		boolean dragend;
		int last_bd=parent.getBeginDrag();
		// The first drag only asks the parent to begin a drag; if it accepts (nonzero), reporting
		// waits for the next drag event.
		if(last_bd == 0 )
		{
			parent.setBeginDrag(true,numrow,numcol,numcol);
			last_bd=parent.getBeginDrag();

			if(last_bd!=0)
				return; //ritorna al prossimo mousedrag
		}
		dragend=parent.changeRowColDragged(numrow, numcol);
		if(last_bd!=0 && dragend)
		{
			if(parent.getBeginDrag() == 10 )
			{	
				parent.sendRetDragEvent(16405);
			}else if(parent.getBeginDrag() == 20)
			{
				parent.sendRetDragEvent(16405);
			} else if(!(true) && !parent.getJTable().isEditing())  
			{
				parent.setLastColCursor(numcol);
				parent.setLastRowCursor(numrow);

				parent.sendRetDragEvent(16404);
			}
		}				
	}

	/**
	 * Clears lastdraggedX so a later release does not reuse a stale drag.
	 */
	public void mouseClicked(MouseEvent e)  
	{	
		if (SwingUtilities.isRightMouseButton(e) && parent != null && parent.havePopupListener()) {
			parent.getPopupListener().maybeShowPopup(e,true);
		}
		lastdraggedX= -1;
		
		getrownum(e);
		getcolumnnum(e);
		
				
		boolean oldisHeader=isHeader;
		if(parent.finishentryok==false)
		{
			e.consume();
			return;
		}
			
		int ret;
		if(numrow==-1 || numcol==-1 )
		{
			e.consume();
			return;
        }
		if((ret = parent.jumpCell(numrow, numcol)) == 2)
		{
			e.consume();	
			return;
		}
		
		if(numrow == parent.getNumColHeadings() && parent.getShowFilterType3()>=0 && isHeader){ //se clicco sull'intestazione
        	return; 
        }

		// A double-click sends 16401 when over a bitmap and 16403 on a header. A single header
		// click starts a sort when sorting is enabled, passing the Ctrl and Shift state.
		if (e.getClickCount() == 2 ) {
			if(parent.mousePressedOverBitmap(e, numrow, numcol,tab,numrow)==1){
				parent.sendRet(16401, numcol, numrow);
            }		
			
			if (isHeader)
				parent.sendRet(16403, numcol, numrow);
		}
		else{  
			if (isHeader && parent.style_SORTABLE_COLUMNS 
					&& parent.rowHeader != null && parent.sorter!=null)
			{
				parent.sorter.sendBeginSort(numcol,e.isControlDown(),e.isShiftDown());
			}
		}
		
		
	}
		
	
	public void setMinMaxHeight(int heightListParam, int offsetListParam, float maxHeightParam)
	{
		minvalue = heightListParam;	    	
		// The result is truncated: 1.5 times 20 gives 30.
		maxvalue = (int)(maxHeightParam * offsetListParam);
	}
	
	public int getAdjustRowCandidate() 
	{
		return adjustRowCandidate;
	}

	/**
	 * Shifts y up by the height of data row 0.
	 */
	private MouseEvent rebuildMouseEventRow(MouseEvent e) {
		int rh = parent.getRowHeightData(0);
		return new MouseEvent((Component)e.getSource(),e.getID(),
				e.getWhen(),
				e.getModifiers(),
				e.getX(),e.getY()-rh,
				e.getClickCount(),e.isPopupTrigger());
	}

	
	private MouseEvent rebuildMouseEventCol(MouseEvent e) {
		int offset = this.offset;

		return new MouseEvent((Component)e.getSource(),e.getID(),
				e.getWhen(),
				e.getModifiers(),
				e.getX()-offset,e.getY(),
				e.getClickCount(),e.isPopupTrigger());
	}

	
	public int getW()
	{
		return w00;
	}

	public void setW(int w0)
	{
		w00 = w0;
	}
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
	
		this.offset = offset;
	}

	public Component getCornerComponent() {	
		return corner00;
	}
	private void resizecol(int px) {
		resizecol(px,-1);
	}

	/**
	 * The width must exceed the grid font's width, or 5 when there is no font, so px 4 with no
	 * font is ignored. Setting min, max and preferred to one value fixes the column at that width.
	 * The update runs under the columnsWidth lock, and drag mode is set to 40 so mouseReleased
	 * reports 16410.
	 */
	private void resizecol(int px , int origpx){

		tab.getTableHeader().setCursor(resizeCursor); 		            
		TableColumnModel jcm =  parent.rowHeader.getColumnModel();
		TableColumn tc = jcm.getColumn(idx);

		int  newwidth=px;
		
		int min_scalewidth= 5;
		if(parent.getGridFont()!=null)
			min_scalewidth=parent.getGridFont().getWidth();

		if(newwidth>min_scalewidth){
			
			tc.setMinWidth(newwidth);
			tc.setMaxWidth(newwidth);
			tc.setPreferredWidth(newwidth);

			parent.setLastRowColDragged(numrow, numcol);
			
			synchronized(parent.columnsWidth){
				if(origpx != -1)
					parent.modifyDisplayColumn(idx, numcol,newwidth-origpx);
				else
					parent.modifyDisplayColumn(idx, numcol);

				parent.setULC(idx,newwidth, w00,jcm);
			}

			parent.setBeginDrag(40);

		}		     
	}
	
	public void mouseEntered(MouseEvent e) 
	{
		getrownum(e);
		getcolumnnum(e);		
		parent.isingridrect(e.getLocationOnScreen());      
		parent.repaintCorner00Element(idx, numrow, numcol,true);	
	
	}

	public void mouseExited(MouseEvent e) 
	{		
		getrownum(e);
		getcolumnnum(e);	
		
		parent.isingridrect(e.getLocationOnScreen());
		// Row and column -1 with false clears the corner highlight on exit.
		parent.repaintCorner00Element(idx, -1, -1,false);
	}	
}
