/*
 * Shows a fixed-size progress window with an activity title, location and file-name labels, an
 * animated bar, a collapsible log and buttons to show details or stop. A worker reports through
 * setActivityName, setLocation, setFilename and log, and ends with ko, oo or ok. Closing the
 * window by its close box or the stop button disposes it; the windowClosed handler then wakes a
 * thread waiting on the window and sets the interrupted flag, which the next log call turns into
 * an Interrupt exception.
 */
package com.veltera.updater;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class NotificationWindow extends JFrame
{
    /**
     * Thrown by log once the window has been closed, so a worker loop stops at its next log call.
     */
    public static class Interrupt extends Exception {}

    /**
     * Set by the windowClosed handler and never cleared, so once the window is closed every later
     * log call throws.
     */
    private boolean interrupted;
    private boolean showDetails;
    private JTextArea logTxt;
    private JScrollPane scrollPane;
    private JButton interruptBtn;
    private JButton detailBtn;
    private JCheckBox closeChk;
    private JLabel activityLbl;
    private JLabel locationLbl;
    private JLabel fileNameLbl;
    private JLabel customIconLbl;
    private JProgressBar progress;

    private final static int PREF_WIDTH = 550;

    public NotificationWindow(String title, boolean closeWhenFinish)
    {
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                // notify needs the window's monitor, so it is taken here; only one waiting thread
                // is woken.
                synchronized (NotificationWindow.this) {
                    NotificationWindow.this.notify();
                }
                interrupted = true;
            }
            // Disposing rather than just hiding makes windowClosed fire, which raises the
            // interrupt.
            public void windowClosing(WindowEvent evt) {
                dispose();
            }
        });

        setTitle(title);
        getContentPane().setLayout(new BorderLayout());

        JPanel topPanel = new JPanel(new BorderLayout(5, 10));
        activityLbl = new JLabel();
        activityLbl.setFont(new Font("Dialog", Font.BOLD, 20));
        topPanel.add(activityLbl, BorderLayout.CENTER);
        customIconLbl = new JLabel(new ImageIcon(
                Toolkit.getDefaultToolkit().createImage(
                        getClass().getResource("deficon64x64.png"))));
        topPanel.add(customIconLbl, BorderLayout.EAST);
        topPanel.setPreferredSize(new Dimension(PREF_WIDTH, 100));
        topPanel.setBackground(Color.white);
        topPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        getContentPane().add(topPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel(new BorderLayout(5, 10));

        // Two rows, one for the location label and one for the file-name label.
        JPanel infoPanel = new JPanel(new GridLayout(2, 0, 5, 10));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        locationLbl = new JLabel();
        locationLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Fills the label with the localized caption and an empty value, so the caption shows
        // before any location is known.
        setLocation("");
        infoPanel.add(locationLbl);
        fileNameLbl = new JLabel();
        fileNameLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
        setFilename("");
        infoPanel.add(fileNameLbl);
        centerPanel.add(infoPanel, BorderLayout.NORTH);

        progress = new JProgressBar(JProgressBar.HORIZONTAL);
        progress.setPreferredSize(new Dimension(0, 25));
        // No value is ever set on the bar, so it only animates until showMessage stops it.
        progress.setIndeterminate(true);
        centerPanel.add(progress, BorderLayout.CENTER);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 10));
        detailBtn = new JButton(msg(Messages.SHOW_DETAILS) + " >>");
        detailBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Toggling the log pane and calling pack grows or shrinks the frame by the pane's
                // 500-pixel preferred height; the frame is then recentred on screen.
                if (showDetails) {
                    detailBtn.setText(msg(Messages.SHOW_DETAILS) + " >>");
                    showDetails = false;
                    scrollPane.setVisible(false);
                    pack();
                }
                else {
                    detailBtn.setText("<< " + msg(Messages.HIDE_DETAILS));
                    showDetails = true;
                    scrollPane.setVisible(true);
                    pack();
                }
                setLocationRelativeTo(null);
            }
        });
        Dimension d1 = detailBtn.getPreferredSize();
        interruptBtn = new JButton(msg(Messages.INTERRUPT));
        interruptBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        Dimension d2 = interruptBtn.getPreferredSize();
        // Both buttons get the larger width and height of the two, e.g. 130x26 and 90x26 give
        // 130x26 each, so they match in any language.
        Dimension prefSize = new Dimension(Math.max(d1.width, d2.width),
                Math.max(d1.height, d2.height));
        detailBtn.setPreferredSize(prefSize);
        interruptBtn.setPreferredSize(prefSize);
        p.add(detailBtn);
        p.add(interruptBtn);
        JPanel bottomPanel = new JPanel(new BorderLayout());
        closeChk = new JCheckBox(msg(Messages.CLOSE_WHEN_FINISH));
        closeChk.setSelected(closeWhenFinish);
        bottomPanel.add(closeChk, BorderLayout.WEST);
        bottomPanel.add(p, BorderLayout.CENTER);
        centerPanel.add(bottomPanel, BorderLayout.SOUTH);
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        logTxt = new JTextArea();
        logTxt.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        logTxt.setEditable(false);
        DefaultCaret caret = (DefaultCaret)logTxt.getCaret();
        // ALWAYS_UPDATE moves the caret to each appended line even when log runs off the event
        // thread, keeping the newest entry scrolled into view.
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        scrollPane = new JScrollPane(logTxt, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(0, 500));
        getContentPane().add(scrollPane, BorderLayout.SOUTH);
        scrollPane.setVisible(false);
        // Enter presses the stop button.
        getRootPane().setDefaultButton(interruptBtn);
        interruptBtn.requestFocus();
        setResizable(false);
        pack();
        setLocationRelativeTo(null);
    }

    public boolean getCloseWhenFinish()
    {
        return closeChk.isSelected();
    }

    public void setActivityName(String name)
    {
        activityLbl.setText(name);
    }

    public void setCustomIcon(String imageFile)
    {
        customIconLbl.setIcon(new ImageIcon(
                Toolkit.getDefaultToolkit().createImage(imageFile)));
    }

    public void setLocation(String loc) 
    {
        // The label renders as HTML so the caption can be bold; the value is inserted as given.
        locationLbl.setText("<html><b>" + msg(Messages.LOCATION) + ":</b> " + loc + "</html>");
    }

    public void setFilename(String fn) 
    {
        fileNameLbl.setText("<html><b>" + msg(Messages.FILENAME) + ":</b> " + fn + "</html>");
    }

    private String msg(Messages message) 
    {
        return message.msg();
    }
    
    /**
     * Appends the line first and only then checks the flag, so the message is kept in the log even
     * when the call throws.
     */
    public void log(String msg) throws NotificationWindow.Interrupt
    {
        logTxt.append(msg);
        logTxt.append("\n");
        if (interrupted) {
            throw new Interrupt();
        }
    }

    public boolean isInterrupted()
    {
        return interrupted;
    }

    public void showMessage(String msg, String title, int msgType)
    {
        // Stops the bar's animation to mark the end; when the window is not visible the message
        // goes to standard error for errors and standard output otherwise, instead of a dialog.
        progress.setIndeterminate(false);
        if (isVisible()) {
            JOptionPane.showMessageDialog(this, msg, title, msgType);
        }
        else {
            if (msgType == JOptionPane.ERROR_MESSAGE) {
                System.err.println(msg);
            }
            else {
                System.out.println(msg);
            }
        }
    }

    /**
     * Error dialog titled with the window title; oo and ok below do the same for warning and
     * information messages.
     */
    public void ko(String msg)
    {
        showMessage(msg, getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    public void oo(String msg)
    {
        showMessage(msg, getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    public void ok(String msg)
    {
        showMessage(msg, getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Demo that logs a counter once a second for 100 seconds; closing the window makes log throw
     * Interrupt, which ends main with that exception.
     */
    public static void main(String[] args) throws Exception
    {
        NotificationWindow w = new NotificationWindow("Test", true);
        w.setActivityName("Download application...");
        w.setLocation("https://downloads.example");
        w.setFilename("veltera_setup.zip");
        w.setVisible(true);
        for (int i = 0; i < 100; ++i) {
            System.out.println(">>> " + i);
            w.log(">>> " + i);
            Thread.sleep(1000);
        }
    }
}
