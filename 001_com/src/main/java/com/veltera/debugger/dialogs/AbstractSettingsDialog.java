package com.veltera.debugger.dialogs;

import com.veltera.debugger.Settings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Abstract class for settings dialogs providing <code>Apply</code>, 
 * <code>Ok</code> and <code>Cancel</code> buttons.
 */
public abstract class AbstractSettingsDialog extends DebugDialog {

	private static final long serialVersionUID = 1L;
	
	// references to the button to be able to enable / disable them
	private JButton applyBtn;
	private JButton cancelBtn;
	private JButton okBtn;

	private boolean dirty;

	/**
	 * Builds the content panel first, then a right-aligned row of Ok, Cancel and Apply buttons.
	 */
	public AbstractSettingsDialog(JFrame owner, String title, boolean isModal) {
		super(owner, title, isModal);

		// Runs before any component is built so subclass settings apply to the whole dialog;
		// subclass fields are not yet initialized at this point.
		configureDialog();

		getContentPane().setLayout(new BorderLayout());
		JPanel contents = new JPanel();
		createContents(contents);
		getContentPane().add(contents, BorderLayout.CENTER);

		// Create the bottom buttons
		
		LMResize l = new LMResize(10, 10, 5, 0);
		JPanel p = new JPanel(l);

		okBtn = createOkButton();
		cancelBtn = createCancelButton();
		applyBtn = createApplyButton();
		// Apply starts disabled and is enabled only through setDirty(true).
		applyBtn.setEnabled(false);
		
		// I compute the width of the dialog as following:
		// - if the preferred size of the content panel is
		// wider than 3 times the width of the button area, then
		// I use its width

		// - if 3 times the button area is larger, then I use that
		// dimension.
		
		int prefWidth = contents.getLayout().preferredLayoutSize(contents).width;
		Dimension bd = l.getPreferredSize(cancelBtn);
		// Example: content 250 wide and buttons 80 wide give max(250, 80*3+40) = 280, so the three
		// buttons fit with their gaps.
		int width = Math.max(prefWidth, bd.width * 3 + 40);
		
		// Buttons are placed right to left, each 10 pixels left of the previous one: Apply, then
		// Cancel, then Ok.
		applyBtn.setBounds(width - 10 - bd.width,
				10, 
				bd.width,
				bd.height);
		
		p.add(applyBtn, new LMResizeData(10));

		cancelBtn.setBounds(LMResize.getLeft(applyBtn) - 10 - bd.width,
				LMResize.getTop(applyBtn),
				bd.width,
				bd.height);
		
		p.add(cancelBtn, new LMResizeData(10));

		okBtn.setBounds(LMResize.getLeft(cancelBtn) - 10 - bd.width,
				LMResize.getTop(applyBtn),
				bd.width,
				bd.height);
		
		p.add(okBtn, new LMResizeData(10));

		getContentPane().add(p, BorderLayout.SOUTH);

		setDefaultButton(okBtn);

		pack();
	}
	

	/**
	 * Let subclass customize dialog.
	 */
	protected void configureDialog() {
	}
	
	/**
	 * To be overridden by the subclass to create the content of the dialog.
	 */
	protected abstract void createContents(JPanel contents);

	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Keeps the Apply button in step with the dirty flag.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		applyBtn.setEnabled(dirty);
	}
	
	
	private JButton createApplyButton() {
		JButton applyBtn = new JButton("Apply");
		applyBtn.addActionListener(e -> {

			// A non-null message blocks the apply and is shown as an error; the dialog stays open.
			String err = validateInput();
			if (err != null) {
				JOptionPane.showMessageDialog(AbstractSettingsDialog.this, err, getTitle(), JOptionPane.ERROR_MESSAGE);
			} else {
				performApply();
			}
		});
		// The mnemonic values are character codes: 97 'a' for Apply, 111 'o' for Ok, 99 'c' for
		// Cancel.
		applyBtn.setMnemonic(97);

		return applyBtn;
	}
	
	private JButton createOkButton() {
		JButton okBtn = new JButton("Ok");
		okBtn.setMnemonic(111);
		okBtn.addActionListener(e -> {

			String err = validateInput();
			if (err != null) {
				JOptionPane.showMessageDialog(AbstractSettingsDialog.this, err, getTitle(), JOptionPane.ERROR_MESSAGE);
			} else {
				performOK();
			}
		});

		return okBtn;
	}
	
	private JButton createCancelButton() {
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.addActionListener(e -> performCancel());
		cancelBtn.setMnemonic(99);

		return cancelBtn;
	}

	/**
	 * Apply changes
	 */
	protected void performApply() {
		// Saves settings and clears the dirty flag, so Apply is disabled again until the next
		// change.
		Settings.saveSettings();
		setDirty(false);
	}
	
	/**
	 * Close dialog without applying changes.
	 */
	protected void performCancel() {
		closeDialog();
	}


	/**
	 * Apply changes then close dialog.
	 */
	protected void performOK() {
		// Validation has already passed in the Ok listener, so apply and close happen together.
		performApply();
		closeDialog();
	}


	/**
	 * Validate user input.
	 * 
	 * @return <code>null</code> if the input is valid, otherwise an error
	 *         message.
	 */
	protected String validateInput() {
		return null;
	}
}
