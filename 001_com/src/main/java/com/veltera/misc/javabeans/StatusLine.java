/*
 * Shows a status bar with two bevelled, right-aligned labels: a row:column readout and a
 * percentage, each left-padded to 15 characters. Its height follows the font passed to setFont,
 * and its width comes from the layout.
 */
package com.veltera.misc.javabeans;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusLine extends JPanel {

	private static final long serialVersionUID = 1L;
    private JLabel rowColLabel;
    private JLabel percLabel;
    private int height=20;
    
    public StatusLine() {
    	setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
    	
    	// With BoxLayout.LINE_AXIS, this puts the first-added percentage label at the right edge
    	// and the row:column label to its left.
    	setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		rowColLabel = new JLabel("               ");
		rowColLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rowColLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		percLabel = new JLabel("               ");
		percLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		percLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		add(percLabel);
		add(rowColLabel);
	}
    
	public void setFont(Font font) {
		super.setFont(font);
		// setFont can run before the constructor has created the labels, so they are updated only
		// once they exist.
		if(rowColLabel!=null) {
			rowColLabel.setFont(font);
			percLabel.setFont(font);

			// Updates the height of the status bar
			FontMetrics fm=getFontMetrics(font);
			height=fm.getHeight()+2;
		}
	}
	
	public void setRowCol(int row,int col) {
		StringBuffer buffer=new StringBuffer();
		
		buffer.append(row);
		buffer.append(":");
		
		buffer.append(col);
		buffer.append(" ");

		int len=buffer.length();
		// For row 12 and column 5 the text is "12:5 " (5 characters), so 10 spaces are prepended.
		// Text of 15 or more characters gets no padding.
		for(int i=0;i<15-len;i++) buffer.insert(0," ");
		
		rowColLabel.setText(buffer.toString());
		doLayout();
	}
	
	public void setPercentage(int perc) {
		StringBuffer buffer=new StringBuffer();
		buffer.append(perc);
		buffer.append("%");
		buffer.append(" ");
		
		int len=buffer.length();
		for(int i=0;i<15-len;i++) buffer.insert(0," ");

		percLabel.setText(buffer.toString());
		doLayout();

	}

	public Dimension getPreferredSize() {
		return new Dimension(super.getPreferredSize().width,height);
	}
	
}
