/*
 * Modal dialog that asks for a host name and port number, prefilled from optional initial values.
 * Pressing OK parses the port and trims the host; the results are stored and isOk is set only when
 * the port parses. Callers then read the results through isOk, getHost and getPort. Closing the
 * dialog without a successful OK leaves isOk false.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.GraphUtilities;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ConnectDialog extends DebugDialog
{
    private static final long serialVersionUID = 123L;

    private JTextField hostField, portField;

    /**
     * Filled only by a successful OK; until then hostname is null and port is 0.
     */
    private String hostname;
    private int port;
    private boolean isOk;

    private JButton ok, close;

    public ConnectDialog(JFrame parent, String title, String initialHost,
            String initialPort)
    {
        super(parent, title, true);

        LMResize lm = new LMResize (10,10,5,0);
        getContentPane().setLayout(lm);

        JLabel hostnameLbl = new JLabel ("Host name:");

        Dimension hostnameLblD = lm.getPreferredSize(hostnameLbl);

        hostnameLbl.setBounds(10,10,hostnameLblD.width,hostnameLblD.height);
        getContentPane().add(hostnameLbl);

        hostField = new JTextField();
        hostField.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(hostField));

        if (initialHost != null)
        {
            hostField.setText(initialHost);
        }

        JLabel portLbl = new JLabel ("Port number:");

        Dimension portLblD = lm.getPreferredSize(portLbl);

        // The port label is placed 15 pixels below the host label, and both text fields start 5
        // pixels right of the port label, so they share one column.
        portLbl.setBounds(LMResize.getLeft(hostnameLbl),
            LMResize.getBottom(hostnameLbl) + 15,portLblD.width,portLblD.height);
        getContentPane().add(portLbl);

        hostField.setBounds(LMResize.getRight(portLbl) + 5,
            LMResize.getTop(hostnameLbl),200,hostField.getPreferredSize().height);
        getContentPane().add(hostField,new LMResizeData (1));

        portField = new JTextField();
        portField.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(portField));
        portField.setBounds(LMResize.getLeft(hostField),
            LMResize.getTop(portLbl),200,portField.getPreferredSize().height);
        getContentPane().add(portField,new LMResizeData (1));
        
        if (initialPort != null)
        {
            portField.setText(initialPort);
        }

        ok = new JButton("OK");
        ok.setMnemonic('o');
        ok.addActionListener(e ->
        {
            try
            {
            // The port is parsed first, so text such as 80a or an empty field throws before
            // hostname or isOk change, and the dialog stays open with an error. Surrounding spaces
            // are trimmed, so " 8080 " gives 8080.
            port = Integer.parseInt(portField.getText().trim());
            hostname  = hostField.getText().trim();
            isOk = true;
            closeDialog();
            }
            catch (NumberFormatException exc)
            {
                JOptionPane.showMessageDialog(
                        ConnectDialog.this, "Incorrect port number!",
                        getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        });
        close = new JButton ("Close");
        close.setMnemonic('c');
        close.addActionListener(e ->closeDialog());

        Dimension closeD = lm.getPreferredSize(close);
        // Close is right-aligned to the port field, and OK is placed 15 pixels to its left with
        // Close's size, so both buttons are equally wide.
        close.setBounds(LMResize.getRight(portField) - closeD.width + 5, 
            LMResize.getBottom(portField) + 20, closeD.width, closeD.height);
        getContentPane().add(close, new LMResizeData(10));

        ok.setBounds(LMResize.getLeft(close) - 15 - closeD.width,
            LMResize.getTop(close), closeD.width, closeD.height);
        getContentPane().add(ok, new LMResizeData(10));

        pack();

        setDefaultButton(ok);
    }

    public boolean isOk()
    {
        return isOk;
    }

    public String getHost ()
    {
        return hostname;
    }

    public int getPort ()
    {
        return port;
    }
}
