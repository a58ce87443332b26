/*
 * Settings dialog with one combo box that chooses whether new breakpoints start enabled or
 * disabled. createContents fills the panel from the stored setting and marks the dialog dirty on
 * any selection. performApply writes the choice both to Settings and to DebuggerInvoker before the
 * parent's apply step.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.DebuggerInvoker;
import com.veltera.debugger.Settings;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BreakpointsSettingsDialog extends AbstractSettingsDialog{

	private static final long serialVersionUID = 1L;
	private JComboBox breakpointEnabledCmb;
	
	public BreakpointsSettingsDialog(JFrame owner, String title) {
		super(owner, title, true);
	}
	
	@Override
	protected void createContents(JPanel content) {
	    boolean defaultBreakpointEnabledState = Settings.getDefaultBreakpointEnabledState();
        LMResize lm = new LMResize (10,10,5,0);
		content.setLayout(lm);
		JLabel lbl = new JLabel("Breakpoint default state:");
		breakpointEnabledCmb = new JComboBox(new String[]{"Enabled","Disabled"});
        // Index 0 is Enabled and 1 is Disabled, so a stored true selects index 0.
        breakpointEnabledCmb.setSelectedIndex(defaultBreakpointEnabledState ? 0 : 1);
        Dimension lblD = lm.getPreferredSize(lbl);
        lbl.setBounds(10,10,lblD.width,lblD.height);
        content.add(lbl);
        Dimension cmbD = lm.getPreferredSize(breakpointEnabledCmb);
        breakpointEnabledCmb.setBounds(LMResize.getRight(lbl)+5,LMResize.getTop(lbl),100,cmbD.height);
        content.add(breakpointEnabledCmb);
        ActionListener l = event -> setDirty(true);
        breakpointEnabledCmb.addActionListener(l);
	}
	@Override
	protected void performApply() {
		// Index 0 maps back to true; both the stored setting and DebuggerInvoker receive the same
		// value before the base class finishes applying.
		Settings.setDefaultBreakpointEnabledState(breakpointEnabledCmb.getSelectedIndex() == 0);
		DebuggerInvoker.setDefaultBreakpointEnabledState(breakpointEnabledCmb.getSelectedIndex() == 0);
		super.performApply();
	}
	@Override
	protected String validateInput() {
		return null;
	}


}
