package com.veltera.misc.javabeans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * Line numbers panel that is used in <code>StyledTextPane</code>
 *
 */

public class LineNumberRuler extends JPanel {

	private static final long serialVersionUID = 1L;
	private int length = 1;
	private int width = 10;

	private StyledTextPane textPane;

	public LineNumberRuler(StyledTextPane textPane) {
		this.textPane = textPane;
	}

	/**
	 * Draws line numbers only for the rows inside the clip area, right-aligned, followed by a
	 * separator line on the right edge.
	 */
	public void paintComponent(Graphics graphics) {
		// Paint super
		super.paintComponent(graphics);
		
		// Gets the metrics
		FontMetrics fm=textPane.getFontMetrics(getFont());

		
		Insets ruleInset=getInsets();
		int inWidth=getSize().width-ruleInset.left-ruleInset.right;
		
		Rectangle clipRect=graphics.getClipBounds();
	    int startPos=textPane.viewToModel(new Point(0,clipRect.y));
	    int endPos=textPane.viewToModel(new Point(0,clipRect.y+clipRect.height));
	    
	   
	    // A bad offset makes the loop stop rather than fail the paint, and the rows already drawn
	    // stay visible.
	    while (startPos<=endPos) {
	         
	      try {
	    
	    	  String lineNumber=getTextLineNumber(startPos);
	    	  
	    	  int stringWidth=fm.stringWidth(lineNumber);
	        
	    	  int x=getOffsetX(inWidth,stringWidth)+ruleInset.left-1;
	         
	         // Fetch the Y coordinate
	         int y=getOffsetY(startPos,fm);
	         
	         // Draw the line Number
	         graphics.setColor(getForeground());
	         graphics.drawString(lineNumber,x,y);
	         
	         // Move the position to the end of the line
	         startPos=Utilities.getRowEnd(textPane,startPos)+1;
	      } catch(Exception e) {
	        // break when the exception is caught
	        break;
	      }
	    }

		graphics.setColor(Color.lightGray);
		graphics.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
	}
	

	  /**
	   * Gets the Y Offset for the provided text position.
	   * @return the Y Offset for the provided text position.
	   */
	  private int getOffsetY(int offsetPos,FontMetrics fm) throws BadLocationException {
	    Rectangle r=textPane.modelToView(offsetPos);
	    int y=r.y+r.height;
	    int ascent=0;
	 
	    // Places the baseline at the bottom of the row minus the descent, so the number lines up
	    // with the text.
	    y=y-fm.getDescent();

	    return y;
	  }

	  /**
	   * Gets the X Offset for the provided line number.
	   * @return the X Offset for the provided line number.
	   */
	  private int getOffsetX(int inWidth,int stringWidth) {
	    return inWidth-stringWidth;
	  
	  }
	  
	  private String getTextLineNumber(int rowStartOffset) {
		int line=textPane.getLineNumber(rowStartOffset);
		// Rows for which getLineNumber returns zero or less, such as continuation rows of a
		// wrapped line, get no number.
		return line>0?Integer.toString(line):"";
	  }


	  /**
	   * Gets the preferred size of the <code>LineNumberRuler</code>.
	   * @return the preferred size of the <code>LineNumberRuler</code>.
	   */
	  public Dimension getPreferredSize() {
	    // Gets the current preferred size
	    return  new Dimension(width,textPane.getPreferredSize().height);
	  }

	  /**
	   * Method to set the font for <code>LineNumberRuler</code>.
	   */
	  public void setFont(Font font) {
	    super.setFont(font);
	    updateWidth();
	  }


		/**
		 * Sets the length in number of characters.
	 	* @param len
	 	*/
		public void setLength(int len) {
			length = len;
			updateWidth();
		}
		
		public int getLength() {
			return length;
		}
		 
		/**
		 * Update this objects dimensions according to length 
		 * value and the font.
		 */
		protected void updateWidth() {
			// The width fits length characters of the widest glyph plus 5px of padding; for
			// example, 4 digits at 7px each give 33px.
			width = getFontMetrics(getFont()).charWidth('X') * length + 5;
			if (textPane != null) {
				// The relayout is skipped until the ruler has both a text pane and a parent.
				if (getParent() != null) {
					setPreferredSize(getPreferredSize());
					getParent().doLayout();
				}
			}
		}
	  

}
