/*
 * Builds a modal dialog that turns the user's choice of breakpoint target, enabled flag and
 * optional condition into a debugger command text stored in commandString. The constructor lays
 * out each control with absolute bounds chained off controls placed earlier. When an existing
 * Breakpoint is passed, it preloads the fields from it and locks the target controls, so only the
 * enabled flag and the condition can change. It also wires the radio buttons to the shared type
 * field. When Set is pressed, makeString reads type and the fields to assemble the command; an
 * exception from it is shown in an error box and the dialog stays open.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.Breakpoint;
import com.veltera.debugger.Expression;
import com.veltera.debugger.GraphUtilities;
import com.veltera.debugger.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class BreakpointDialog extends DebugDialog
{
    private static final long serialVersionUID = 123L;   
    /**
     * Target kinds stored in type; each radio button's listener sets one of them and makeString
     * switches on it.
     */
    private static final int LINE = 0;
    private static final int PARAGRAPH = 1;
    private static final int PROGRAM = 2;
    private static final int METHOD = 3;

    private ButtonGroup radioGroup = new ButtonGroup();
    private JRadioButton lineRadio, paragraphRadio;
    private JRadioButton programRadio;
    private JRadioButton methodRadio;
    private JTextField lineTxt,paragraphTxt, fileTxt,programTxt;
    private JTextField program2Txt,methodTxt;
    private JLabel fileLbl, program2Lbl;
    private JCheckBox enableChk;
    private JButton okButton, cancelButton;

    // condition data
    private JPanel conditionPanel;
    private JCheckBox enableCondChk;
    private JCheckBox envChk;
    private JCheckBox hexChk;
    private JTextArea conditionTxt;
    private JScrollPane conditionTxtSp;
    
    /**
     * The breakpoint being edited, or null when a new one is created; makeString reads only its
     * file index.
     */
    private Breakpoint breakpoint;
    /**
     * Selected target kind; starts as LINE to match the preselected Line radio.
     */
    private int type = LINE;
    /**
     * Copied from the constructor argument; when false, setConditionPanelEnabled keeps the
     * environment and hexadecimal boxes disabled even while the condition is switched on.
     */
    private boolean brkPAvailable = true;

    public BreakpointDialog(JFrame parent, String title, Breakpoint bp, boolean isBrkPAvailable)
    {
        super(parent, title, true);
        this.brkPAvailable = isBrkPAvailable;

        final LMResize mainLM = new LMResize(10, 10, 5, 0);
        getContentPane().setLayout(mainLM);

        
        // Button panel
        okButton = new JButton("Set");
        okButton.setMnemonic('s');
        okButton.addActionListener(e ->
        {
            // makeString must succeed before the dialog closes: if it throws, for example on an
            // empty condition, its message is shown and the dialog stays open. A null command from
            // an empty target field does not throw, so the dialog still closes.
            try
            {
                makeString();
                closeDialog();
            }
            catch (Exception exc)
            {
                JOptionPane.showMessageDialog(BreakpointDialog.this, exc
                        .getMessage(), "Set Breakpoint", JOptionPane.ERROR_MESSAGE);
            }
        });
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('c');
        cancelButton.addActionListener(e -> closeDialog());

        // panels -- subpanel  fo settings
        final LMResize settLM = new LMResize(5, 5, 5, 0);
        JPanel settingPanel = new JPanel(settLM);
        settingPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        // panels -- subpanel for name file setting
        final LMResize settFileLM = new LMResize(5, 5, 5, 0);
        JPanel fileNamePanel = new JPanel(settFileLM);
        fileNamePanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));

        // radio buttons
        lineRadio = new JRadioButton("Line");
        lineRadio.setMnemonic('l');
        radioGroup.add(lineRadio);
        lineTxt = new JTextField();
        lineTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(lineTxt));
        lineTxt.setHorizontalAlignment(JTextField.RIGHT);
        paragraphRadio = new JRadioButton("Paragraph");
        paragraphRadio.setMnemonic('p');
        radioGroup.add(paragraphRadio);
        paragraphTxt = new JTextField();
        paragraphTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(paragraphTxt));
        programRadio = new JRadioButton("Program");
        programRadio.setMnemonic('r');
        radioGroup.add(programRadio);
        programTxt = new JTextField();
        programTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(programTxt));
        methodRadio = new JRadioButton("Method");
        methodRadio.setMnemonic('m');
        radioGroup.add(methodRadio);
        methodTxt = new JTextField();
        methodTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(methodTxt));

        // Radio buttons are stacked in one column, each placed 10 pixels below the bottom of the
        // previous one and aligned on the Line button's left edge.
        final Dimension line = settLM.getPreferredSize(lineRadio);
        lineRadio.setBounds(10,10,line.width,line.height);
        settingPanel.add(lineRadio);
        final Dimension paragraph = settLM.getPreferredSize(paragraphRadio);
        paragraphRadio.setBounds(LMResize.getLeft(lineRadio), LMResize.getBottom(lineRadio) +10,paragraph.width,paragraph.height);
        settingPanel.add(paragraphRadio);
        final Dimension program = settLM.getPreferredSize(programRadio);
        programRadio.setBounds(LMResize.getLeft(lineRadio), LMResize.getBottom(paragraphRadio) +10,program.width,program.height);
        settingPanel.add(programRadio);
        
        final Dimension method = settLM.getPreferredSize(methodRadio);
        methodRadio.setBounds(LMResize.getLeft(lineRadio), LMResize.getBottom(programRadio) +10,method.width,method.height);
        settingPanel.add(methodRadio);

        // The paragraph field is positioned first, right of the Paragraph radio, because the line,
        // program, method, file and program-name fields all take their left edge from it, which
        // lines every text field up in a single column across both panels.
        paragraphTxt.setBounds(LMResize.getRight(paragraphRadio) + 10,LMResize.getTop(paragraphRadio),300,paragraphTxt.getPreferredSize().height);
        settingPanel.add(paragraphTxt,new LMResizeData(1));

        // Each field takes the top of its own radio button so it sits on the same row.
        lineTxt.setBounds(LMResize.getLeft(paragraphTxt),LMResize.getTop(lineRadio),300,lineTxt.getPreferredSize().height);
        settingPanel.add(lineTxt,new LMResizeData(1));

        programTxt.setBounds(LMResize.getLeft(paragraphTxt),LMResize.getTop(programRadio),300,programTxt.getPreferredSize().height);
        settingPanel.add(programTxt,new LMResizeData(1));
        
        methodTxt.setBounds(LMResize.getLeft(paragraphTxt),LMResize.getTop(methodRadio),300,methodTxt.getPreferredSize().height);
        settingPanel.add(methodTxt,new LMResizeData(1));

        fileLbl = new JLabel("File name:");
        fileTxt = new JTextField();
        fileTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(fileTxt));
        program2Lbl = new JLabel("Program name:");
        program2Txt = new JTextField();
        program2Txt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(program2Txt));

        final Dimension file = settFileLM.getPreferredSize(fileLbl);
        fileLbl.setBounds(10,10,file.width,file.height);
        fileNamePanel.add(fileLbl);

        // Uses paragraphTxt's left edge even though this field lives in another panel, so the file
        // panel's column matches the settings panel's column.
        fileTxt.setBounds(LMResize.getLeft(paragraphTxt),LMResize.getTop(fileLbl),300,fileTxt.getPreferredSize().height);
        fileNamePanel.add(fileTxt,new LMResizeData(1));

        final Dimension prog2 = settFileLM.getPreferredSize(program2Lbl);
        program2Lbl.setBounds(LMResize.getLeft(fileLbl),LMResize.getBottom(fileLbl) +10,prog2.width,prog2.height);
        fileNamePanel.add(program2Lbl);

        program2Txt.setBounds(LMResize.getLeft(paragraphTxt),LMResize.getTop(program2Lbl),300,program2Txt.getPreferredSize().height);
        fileNamePanel.add(program2Txt,new LMResizeData(1));

        enableChk = new JCheckBox("Enabled");
        enableChk.setMnemonic('e');
        enableChk.setSelected(true);

        final Dimension enable = mainLM.getPreferredSize(enableChk);
        enableChk.setBounds(10,10,enable.width,enable.height);
        getContentPane().add(enableChk);

        // The settings panel's size comes from its layout's preferred size, which depends on the
        // bounds of its children, so the panel is placed only after it has been filled.
        final Dimension settPre = settLM.preferredLayoutSize(settingPanel);
        settingPanel.setBounds(LMResize.getLeft(enableChk),LMResize.getBottom(enableChk) +10,settPre.width,settPre.height);
        getContentPane().add(settingPanel,new LMResizeData(1));

        final Dimension subLocationPre = settFileLM.preferredLayoutSize(fileNamePanel);
        fileNamePanel.setBounds(LMResize.getLeft(enableChk),LMResize.getBottom(settingPanel) +5,subLocationPre.width,subLocationPre.height);
        getContentPane().add(fileNamePanel,new LMResizeData(1));
        
        // An unlabeled check box to the left of the condition panel; it switches the whole panel
        // on or off through setConditionPanelEnabled.
        enableCondChk = new JCheckBox();
        enableCondChk.setMargin(new Insets(0,0,0,0));
        enableCondChk.setMnemonic('n');

        final Dimension enableCond = mainLM.getPreferredSize(enableCondChk);
        enableCondChk.setBounds(LMResize.getLeft(enableChk),LMResize.getBottom(fileNamePanel) +10,enableCond.width,enableCond.height);
        getContentPane().add(enableCondChk);
        
        // Line is the default target; for an existing breakpoint the selection is replaced further
        // down.
        radioGroup.setSelected(lineRadio.getModel(), true);

        //create condition panel
        final LMResize condLM = new LMResize(5, 5, 5, 0);
        conditionPanel = new JPanel(condLM);

        // Panel creation
        envChk = new JCheckBox("Environment name");
        envChk.setMnemonic('v');
        hexChk = new JCheckBox("Hexadecimal");
        hexChk.setMnemonic('h');
        conditionTxt = new JTextArea(5, 1);
        conditionTxt.addMouseListener(new GraphUtilities.TextFieldDefaultPopup(conditionTxt));
        conditionTxtSp = new JScrollPane(conditionTxt,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        conditionPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.lightGray), "Condition"));
        
        // The condition starts disabled; for an existing breakpoint with a condition it is
        // switched on further down.
        setConditionPanelEnabled(false);
        
        final Dimension env = condLM.getPreferredSize(envChk);
        envChk.setBounds(10,20,env.width,env.height);
        conditionPanel.add(envChk);
        final Dimension hex = condLM.getPreferredSize(hexChk);
        hexChk.setBounds(LMResize.getRight(envChk) + 10,LMResize.getTop(envChk),hex.width,hex.height);
        conditionPanel.add(hexChk);

        // The text area spans from the right edge of the condition check box to the right edge of
        // the text-field column, so its width is computed from both positions.
        int sw = LMResize.getRight(paragraphTxt) - LMResize.getRight(enableCondChk);
        conditionTxtSp.setBounds(LMResize.getLeft(envChk), LMResize.getBottom(envChk) + 10, sw, 100);
        conditionPanel.add(conditionTxtSp,new LMResizeData(5));

        final Dimension pre = condLM.preferredLayoutSize(conditionPanel);
        // The condition panel starts right of its check box and stretches to two pixels past the
        // file panel's right edge, so its frame lines up with the panels above.
        int sx = LMResize.getRight(enableCondChk);
        conditionPanel.setBounds(sx,LMResize.getTop(enableCondChk),
                 LMResize.getRight(fileNamePanel) - sx +2,pre.height);
        getContentPane().add(conditionPanel,new LMResizeData(5));
        
        final Dimension buttonSize = mainLM.getPreferredSize(cancelButton);
        // Cancel is right-aligned under the condition panel; Set is placed 15 pixels to its left
        // with Cancel's size, so both buttons have equal width.
        cancelButton.setBounds(LMResize.getRight(conditionPanel) - buttonSize.width, LMResize.getBottom(conditionPanel) + 10,buttonSize.width, buttonSize.height);
        getContentPane().add(cancelButton,new LMResizeData(10));
        
        okButton.setBounds(LMResize.getLeft(cancelButton) - 15 - buttonSize.width,LMResize.getTop(cancelButton), buttonSize.width, buttonSize.height);
        getContentPane().add(okButton,new LMResizeData(10));
        // These override the enabled states set by setConditionPanelEnabled(false) above: when
        // breakpoints are not available, the environment box is preselected and both boxes are
        // disabled.
        hexChk.setEnabled(isBrkPAvailable);
        envChk.setSelected(!isBrkPAvailable);
        envChk.setEnabled(isBrkPAvailable);

        if (bp == null) 
         {
                 this.breakpoint = null;
                 enableLineSettings();
                 hexChk.setSelected(Settings.getHexOption());

                 this.type = LINE ;
         }
         else
         {
                 this.breakpoint = bp;
                 enableChk.setSelected(bp.isEnabled());

                 // A breakpoint with a paragraph is shown as a paragraph target and any other by
                 // its line number, so program and method targets are never preselected here.
                 if (bp.getParagraph() != null)
                 {
                         paragraphRadio.setSelected(true);
                         paragraphTxt.setText(bp.getParagraph());

                         type = PARAGRAPH;
                 }
                 else
                 {
                         lineRadio.setSelected(true);
                         lineTxt.setText("" + bp.getLine());
                         type = LINE;
                 }

                 // The program name is shown only when a file name exists, which matches
                 // makeString, where the program is added only after a file.
                 if (bp.getFile()  != null)
                 {
                         fileTxt.setText(bp.getFile());

                         if (bp.getProgram() != null)
                         {
                                 program2Txt.setText(bp.getProgram());
                         }
                 }

                 // disable controls
                 lineTxt.setEnabled(false);
                 fileLbl.setEnabled(false);
                 fileTxt.setEnabled(false);
                 program2Lbl.setEnabled(false);
                 program2Txt.setEnabled(false);
                 paragraphTxt.setEnabled(false);
                 programTxt.setEnabled(false);
                 methodTxt.setEnabled(false);
                 lineRadio.setEnabled(false);
                 paragraphRadio.setEnabled(false);
                 programRadio.setEnabled(false);
                 methodRadio.setEnabled(false);

                 // check on condition
                 if (bp.getCondition() != null)
                 {
                         Expression condition = bp.getCondition();

                         enableCondChk.setSelected(true);
                         setConditionPanelEnabled(true);
                         conditionTxt.setText(condition.toString());
                         conditionTxt.selectAll();

                         if (condition.isEnvProperty() || condition.isHex())
                         {
                                 if (condition.isEnvProperty())
                                 {
                                         envChk.setSelected(true);
                                 }

                                 if (condition.isHex())
                                 {
                                         hexChk.setSelected(true);
                                 }
                         }
                 }
         }
         // Clicking a radio enables only the fields for that target, moves focus there and records
         // the kind in type.
         lineRadio.addActionListener(e ->
         {
                 enableLineSettings();
                 lineTxt.requestFocus();
                 type = LINE;
         });
         setFirstFocusedComponent(lineTxt);

         paragraphRadio.addActionListener(e ->
         {
                 enableParagraphSettings();
                 paragraphTxt.requestFocus();
                 type = PARAGRAPH;
         });

         programRadio.addActionListener(e ->
         {
                 enableProgramSettings();
                 programTxt.requestFocus();
                 type = PROGRAM;
         });
         methodRadio.addActionListener(e ->
         {
                 enableMethodSettings();
                 methodTxt.requestFocus();
                 type = METHOD;
         });
         
         // Environment and hexadecimal exclude each other: selecting one disables the other, and
         // clearing it enables the other again.
         envChk.addActionListener(e ->hexChk.setEnabled(!envChk.isSelected()));
         hexChk.addActionListener(e ->envChk.setEnabled(!hexChk.isSelected()));

         enableCondChk.addActionListener(e -> setConditionPanelEnabled(enableCondChk.isSelected()));

         pack();

         setDefaultButton(okButton);
         
    }
    /**
     * Switches the condition controls on or off together; the environment and hexadecimal boxes
     * are enabled only when b is true and breakpoints are available.
     */
    private void setConditionPanelEnabled(boolean b) {
        conditionPanel.setEnabled(b);
        envChk.setEnabled(b && brkPAvailable);
        hexChk.setEnabled(b && brkPAvailable);
        conditionTxtSp.setEnabled(b);
        conditionTxt.setEnabled(b);
    }

    /**
     * Line and paragraph targets both allow the file and program-name fields; they differ only in
     * which target field is enabled.
     */
    private void enableLineSettings()
    {
        lineTxt.setEnabled(true);
        fileLbl.setEnabled(true);
        fileTxt.setEnabled(true);
        program2Lbl.setEnabled(true);
        program2Txt.setEnabled(true);
        paragraphTxt.setEnabled(false);
        programTxt.setEnabled(false);
        methodTxt.setEnabled(false);
    }

    private void enableParagraphSettings()
    {
        lineTxt.setEnabled(false);
        fileLbl.setEnabled(true);
        fileTxt.setEnabled(true);
        program2Lbl.setEnabled(true);
        program2Txt.setEnabled(true);
        paragraphTxt.setEnabled(true);
        programTxt.setEnabled(false);
        methodTxt.setEnabled(false);
    }

    /**
     * Program and method targets use only their own field; the file and program-name fields are
     * disabled for them.
     */
    private void enableProgramSettings()
    {
        lineTxt.setEnabled(false);
        fileLbl.setEnabled(false);
        fileTxt.setEnabled(false);
        program2Lbl.setEnabled(false);
        program2Txt.setEnabled(false);
        paragraphTxt.setEnabled(false);
        programTxt.setEnabled(true);
        methodTxt.setEnabled(false);
    }

    private void enableMethodSettings()
    {
        lineTxt.setEnabled(false);
        fileLbl.setEnabled(false);
        fileTxt.setEnabled(false);
        program2Lbl.setEnabled(false);
        program2Txt.setEnabled(false);
        paragraphTxt.setEnabled(false);
        programTxt.setEnabled(false);
        methodTxt.setEnabled(true);
    }

    /**
     * Builds commandString from type and the field values, or sets it to null when the chosen
     * target field is empty. For a line target of 12 with Enabled cleared, file f.src, a file
     * index of 3 and program name P, the result is break -d 12 "f.src" -fi 3 P. Throws only when
     * the condition box is checked and the condition text is empty.
     */
    private void makeString() throws Exception
    {
        String value;

        switch (type)
        {
        // Line and paragraph targets build the same command shape: break, then -d when Enabled is
        // cleared, then the value, then the quoted file name if one is given.
        case LINE:
                value = lineTxt.getText();
                if (value.length() > 0)
                {
                        commandString = "break";
                        if (enableChk.isSelected() == false)
                        {
                                commandString += " -d";
                        }
                        commandString += (" " + value);
                        // The file index and program name are appended only after a file name, and
                        // the file index only for an edited breakpoint whose index is zero or
                        // more.
                        if (fileTxt.getText().length() > 0)
                        {
                                commandString += (" \"" + fileTxt.getText() + "\"");
                                if (breakpoint != null && breakpoint.getFileIndex() >= 0)
                                {
                                        commandString += (" -fi " + breakpoint.getFileIndex());
                                }
                                if (program2Txt.getText().length() > 0)
                                {
                                        commandString += (" " +  program2Txt.getText());
                                }
                        }
                }
                else
                {
                        commandString = null;
                }
                break;

        case PARAGRAPH:
                value = paragraphTxt.getText();
                if (value.length() > 0)
                {
                        commandString = "break";
                        if (enableChk.isSelected() == false)
                        {
                                commandString += " -d";
                        }
                        commandString += " " + value ;
                        if (fileTxt.getText().length() > 0)
                        {
                                commandString += (" \"" + fileTxt.getText() + "\"");
                                if (breakpoint != null && breakpoint.getFileIndex() >= 0)
                                {
                                        commandString += (" -fi " + breakpoint.getFileIndex());
                                }
                                if (program2Txt.getText().length() > 0)
                                {
                                        commandString += (" " +  program2Txt.getText());
                                }
                        }
                }
                else
                {
                        commandString = null;
                }
                break;

        // Program targets use the b0 command and method targets m0; neither carries a file, a file
        // index or a program name.
        case PROGRAM:
                value = programTxt.getText();
                if (value.length() > 0)
                {
                        commandString = "b0";
                        if (enableChk.isSelected() == false)
                        {
                                commandString += " -d";
                        }
                        commandString += " " + value ;
                }
                else
                {
                        commandString = null;
                }
                break;
                
        case METHOD:
            value = methodTxt.getText();
            if (value.length() > 0)
            {
                    commandString = "m0";
                    if (enableChk.isSelected() == false)
                    {
                            commandString += " -d";
                    }
                    commandString += " " + value ;
            }
            else
            {
                    commandString = null;
            }
            break;
        default:
        }

        // check for condition breakpoint
        if (enableCondChk.isSelected())
        {
            if (conditionTxt.getText().length() == 0)
            {
                commandString = null;
                throw new Exception("The condition field cannot be empty");
            }
            else if (commandString != null)
            {
                // The condition is appended only when the target field produced a command, so an
                // empty target leaves commandString null.
                commandString += " when";
                // print the condition string
                if (envChk.isSelected() && envChk.isEnabled())
                {
                    commandString += " -env " + conditionTxt.getText();
                }
                else
                {
                    if (hexChk.isSelected())
                    {
                        commandString += " -x";
                    }
                    commandString += " " + conditionTxt.getText();
                }
            }
        }
    }
}
