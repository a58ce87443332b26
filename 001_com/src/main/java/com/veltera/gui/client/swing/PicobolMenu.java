/*
 * Menu that can be blocked, which drops its events and hides its mnemonic, and released, which
 * blocks it for good. The mnemonic is kept in its own field, so it can be restored when the block
 * is lifted and getMnemonic still reports it while blocked. The menu text can carry a second
 * string, shown in a label on the east side.
 */
package com.veltera.gui.client.swing;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JMenu;

public class PicobolMenu extends JMenu implements PicobolMenuElement {
		
	private static final long serialVersionUID = 1L;
	private boolean block;
	/**
	 * A value of -1 means no mnemonic. The value kept here outlives any block.
	 */
	private int mnemonic = -1;
	private boolean released;
	private RemoteMenu parent;
	private JLabel rightLabel;
	
	public PicobolMenu(RemoteMenu parent){
		this.parent = parent;
		mnemonic = super.getMnemonic();
		setLayout(new BorderLayout());		
	}
	
	public RemoteMenu getParentMenu(){
		return parent;
	}
	
	/**
	 * Once released is set, the block state can no longer change. Lifting the block restores the
	 * stored mnemonic only if it is 0 or more.
	 */
	public void setBlock(boolean _block) {
		if(released){
			return;
		}
		block = _block;
		if(block){
			super.setMnemonic(-1);
		}else if(mnemonic>-1){
			super.setMnemonic(mnemonic);
		}
	}
	@Override
	public void setMnemonic(int mnemonic){
		this.mnemonic = mnemonic;
		if(!this.block){
			super.setMnemonic(mnemonic);
		}
	}
	@Override
	public int getMnemonic(){
		return this.mnemonic ; 
	}
	public boolean getBlock() {
		return block;
	}
	
	@Override
	protected void processEvent(AWTEvent event) {
		if (released || block) {
		} else {
			super.processEvent(event);
		}
	}
	
	/**
	 * setBlock runs before the flag is stored, because setBlock returns at once when released is
	 * true. This order always leaves a released menu blocked.
	 */
	public void setReleased(boolean value){
		setBlock(true);
		this.released = value;
	}
	
	public boolean getReleased(){
		return released;
	}
	
    /**
     * This overload is separate from processEvent(AWTEvent), so key events passed here reach
     * processKeyEvent even while the menu is blocked or released.
     */
    public void processEvent(KeyEvent se){
        super.processKeyEvent(se);
    }
    
    @Override
    public void setText(String text) {
    	super.setText(text);
    	if (rightLabel != null) {
    		remove(rightLabel);
    		rightLabel = null;
    		doLayout();
    	}
    }
    
    
    /**
     * The main text is padded with rightText.length()+1 spaces, and rightText gets six trailing
     * spaces. For example, "F2" adds three spaces after the text. The preferred width becomes the
     * measured sum plus 10, but only when the current width is smaller than the sum. rightText
     * must not be null.
     */
    public void setText(String text, String rightText) {
		if (rightLabel != null) {
			remove(rightLabel);
		}
		StringBuilder sb = new StringBuilder(text);
		int l = rightText.length();
		for (int i=0; i<=l; i++) {
			sb.append(" ");
		}
		super.setText(sb.toString());
		for (int i=0; i<= 5; i++) {
			rightText += " ";
		}
		rightLabel = new JLabel(rightText);
		add(rightLabel, BorderLayout.EAST);
		if (getFont() != null) {
			FontMetrics fm = getFontMetrics(getFont());
			if (fm != null) {
				int posttemp = fm.stringWidth(sb.toString()) + fm.stringWidth(rightText);
				if (getPreferredSize().width < posttemp) {
					setPreferredSize(new Dimension(posttemp + 10,
							getPreferredSize().height));
				}
			}
		}
		doLayout();
	}
}
