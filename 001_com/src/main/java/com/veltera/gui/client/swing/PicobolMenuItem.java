/*
 * Menu item that can show a check mark, an icon, or both side by side, plus a second right-aligned
 * text in an east-side label. The item keeps its own icon, disabled icon and checked state.
 * updateIcon rebuilds the icons given to the superclass from these, so setIcon and setChecked can
 * be called in any order. Enabled state, font and foreground are copied to the right label
 * whenever it exists. An Enter press through processEvent(KeyEvent) closes the menu path and fires
 * the action.
 */
package com.veltera.gui.client.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class PicobolMenuItem extends JMenuItem implements PicobolMenuElement {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and loaded from a resource beside this class.
     */
    private static final Icon checkIcon = new ImageIcon(
            Toolkit.getDefaultToolkit().getImage(
                    PicobolMenuItem.class.getResource("checkmenuitem.gif")));
    /**
     * Built lazily from checkIcon by the current look and feel on first use.
     */
    private Icon disabledCheckIcon;
    /**
     * The caller's own icon, kept apart from the check mark so the two can be combined.
     */
    private Icon icon;
    private Icon disabledIcon;

    private boolean checked;
    private JLabel rightLabel;
    public PicobolMenuItem() {
        setLayout(new BorderLayout());
    }

    /**
     * Setting plain text removes any right label added by the two-argument setText.
     */
    @Override
    public void setText(String text) {
    	super.setText(text);
    	if (rightLabel != null) {
    		remove(rightLabel);
    		rightLabel = null;
    		doLayout();
    	}
    }

	@Override
	public void fireActionPerformed(ActionEvent e){
		super.fireActionPerformed(e);
	}
    /**
     * The text is padded with rightText.length()+1 spaces; for "F2" that is three spaces.
     * rightText is wrapped in the nsp spaces and trailing spaces. If the preferred width is below
     * the measured sum plus 10, it becomes that. Otherwise, if it is below the sum plus the
     * label's preferred width, it becomes that. rightText must not be null.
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
		String nsp = "         ";
		rightText = nsp + rightText + "      ";
		rightLabel = new JLabel(rightText, SwingConstants.RIGHT);
		add(rightLabel, BorderLayout.EAST);
		if (getFont() != null) {
			FontMetrics fm = getFontMetrics(getFont());
			if (fm != null) {
				int posttemp = fm.stringWidth(sb.toString()) + fm.stringWidth(rightText);
				if (getPreferredSize().width < (posttemp + 10)) {
					setPreferredSize(new Dimension(posttemp + 10,
							getPreferredSize().height));
				} else if (getPreferredSize().width < (posttemp + rightLabel
						.getPreferredSize().width)) {
					setPreferredSize(new Dimension(posttemp
							+ rightLabel.getPreferredSize().width,
							getPreferredSize().height));
				}
			}
		}
		doLayout();
	}

	private Icon getDisabledCheckIcon() {
		if (disabledCheckIcon == null) {
			disabledCheckIcon = getDisabledIcon(checkIcon);
		}
		return disabledCheckIcon;
	}

	/**
	 * Returns the input unchanged when it is null or when no look and feel is installed.
	 */
	private Icon getDisabledIcon(Icon icon) {
		if (icon != null) {
			LookAndFeel laf = UIManager.getLookAndFeel();
			if (laf != null) {
				return laf.getDisabledIcon(this, icon);
			}
		}
		return icon;
	}

	/**
	 * Leaves a gap of 4 between icon and check mark. The disabled pair uses the disabled versions
	 * of both.
	 */
	private void setDoubleIcon() {
		super.setIcon(new DoubleIcon(icon, checkIcon, 4));
		super.setDisabledIcon(new DoubleIcon(disabledIcon,
				getDisabledCheckIcon(), 4));
	}

	private void setCheckIcon() {
		super.setIcon(checkIcon);
		super.setDisabledIcon(getDisabledCheckIcon());
	}

	private void setNormalIcon() {
		super.setIcon(icon);
		super.setDisabledIcon(disabledIcon);
	}

	private void unsetIcon() {
		super.setIcon(null);
		super.setDisabledIcon(null);
	}

	/**
	 * Picks one of four icon setups, depending on whether an icon is set and whether the item is
	 * checked.
	 */
	private void updateIcon() {
		if (icon != null) {
			if (checked) {
				setDoubleIcon();
			} else {
				setNormalIcon();
			}
		} else {
			if (checked) {
				setCheckIcon();
			} else {
				unsetIcon();
			}
		}
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		updateIcon();
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Overrides the superclass setter so the disabled icon is derived here and the check mark
	 * survives when the icon is replaced.
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
		if (this.icon != null) {
			disabledIcon = getDisabledIcon(icon);
		} else {
			disabledIcon = null;
		}
		updateIcon();
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (rightLabel != null) {
			rightLabel.setEnabled(enabled);
		}
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (rightLabel != null) {
			rightLabel.setFont(font);
		}
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (rightLabel != null) {
			rightLabel.setForeground(fg);
		}
	}

    /**
     * After normal key handling, an Enter press clears the selected menu path and fires the action
     * with the item's action command.
     */
    public void processEvent(KeyEvent se) {
        super.processKeyEvent(se);
        if (se.getKeyCode() == KeyEvent.VK_ENTER && se.getID() == KeyEvent.KEY_PRESSED) {
        	MenuSelectionManager.defaultManager().clearSelectedPath();
        	fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
        }
    }

}
