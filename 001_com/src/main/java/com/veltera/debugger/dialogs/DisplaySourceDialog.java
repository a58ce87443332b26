/*
 * Collects a starting line and a length in a small fixed-size dialog and, when OK is pressed,
 * turns them into a "list <from> <length>" command string that the caller fetches afterward with
 * getCommandString. OK runs makeString and then closeDialog, while Close only calls closeDialog
 * and leaves the previous string untouched. OK is also the root pane's default button, so Enter in
 * either field triggers it. Each time the dialog is shown it is centered over its parent.
 */
package com.veltera.debugger.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Summary description for DisplaySourceDialog.
 *
 *
 */
public class DisplaySourceDialog extends DebugDialog
{
    /**
     * Field rcsid.
     * @type String
     */
    public final String rcsid = "$Id: DisplaySourceDialog.java,v 1.3 2006/12/06 10:07:42 devuser Exp $";
    
    /**
     * Comment for <code>serialVersionUID</code>
     * @type long
     */
	private static final long serialVersionUID = 123;

    private JTextField fromField;
    private JTextField lenField;
	private JButton ok;
	private JButton close;
	/**
	 * Null until OK is pressed with a non-empty start field, and reset to null when OK finds that
	 * field empty.
	 */
	private String commandString;
  /**
   * Constructor DisplaySourceDialog.
   * @param parent JFrame
   * @param title String
   * @param modal boolean
   */
  public DisplaySourceDialog(JFrame parent, String title, boolean modal)
  {
      super(parent, title, modal);
      this.setResizable(false);
      this.setSize(270, 100);
      this.getContentPane().setLayout(new BorderLayout());
      
      // Pannello da inserire nella parte tipica
      JPanel typ = new JPanel(null);
      
      JPanel from = new JPanel(new BorderLayout(5,1));
      from.add(new JLabel("from line"), BorderLayout.WEST);
      fromField = new JTextField();
      from.add(fromField, BorderLayout.CENTER);
      // The typ panel has no layout manager, so each row needs explicit bounds: from spans x 5 to
      // 125 and len starts at 140, leaving a 15-pixel gap.
      from.setBounds(5, 5, 120, 20);
      typ.add(from);
      
      JPanel len = new JPanel(new BorderLayout(5,1));
      len.add(new JLabel("length"), BorderLayout.WEST);
      lenField = new JTextField();
      len.add(lenField, BorderLayout.CENTER);
      len.setBounds(140, 5, 100, 20);
      typ.add(len);
      
      // Pannello bottoni
      JPanel p = new JPanel(new FlowLayout());
      
      this.ok = new JButton("OK");
      this.ok.setMnemonic(KeyEvent.VK_S);
      this.ok.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            makeString();
            closeDialog();
          }
        });
      p.add(ok);
      
      this.close = new JButton("Close");
      this.close.setMnemonic(KeyEvent.VK_C);
      this.close.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
            { closeDialog();
            }
        });
      p.add(close);
      
      this.getContentPane().add(typ, BorderLayout.CENTER);
      this.getContentPane().add(p, BorderLayout.SOUTH);
      this.getRootPane().setDefaultButton(this.ok);
  }
  
  /**
   * Method setVisible.
   *
   * @param value boolean
   */
   public void setVisible(boolean value) {
    // Only showing repositions the window; hiding goes straight to the superclass.
    if(value == true) {
      if (getParent() != null)
        setLocationRelativeTo(getParent());
    }
    super.setVisible(value);
  }
  

	/**
	 * Method getCommandString.
	 *  @return String
	 */
	public String getCommandString() {
		return commandString;
	}
  
  private void makeString() {
    String temp;
    // Only the start field is checked; the length is appended as typed, so "10" with an empty
    // length gives "list 10 ".
    if ((temp = this.fromField.getText()).length() > 0) {
      this.commandString = "list "+temp+" "+
                           this.lenField.getText();
    }
    else this.commandString = null;
  }   
}
