/*
 * Swing dialog for editing the debugger's fonts and colours, working on cloned
 * Settings.FontAndColors entries until they are applied. reloadSettings clones the stored entries
 * and reloadTree shows them in a JTree; the "Copy source" entry gets its "Level N" children as
 * sub-nodes. Selecting a node fills the font lists, colour buttons and preview through updateFont,
 * updateBackground and updateForeground. Each list, button and checkbox handler writes back into
 * the selected node's entry and marks it modified. performApply stores the clones in Settings and
 * pushes modified entries to the DebugPanel through setters chosen by entry name.
 */
package com.veltera.debugger.dialogs;

import com.veltera.debugger.DebugPanel;
import com.veltera.debugger.GraphUtilities.TextFieldDefaultPopup;
import com.veltera.debugger.Settings;
import com.veltera.debugger.Settings.FontAndColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SettingsDialog extends AbstractSettingsDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds Settings.fonts in order, so selectFontName can search it by index.
	 */
	private DefaultListModel namesModel;
	private JList namesList;
	private JList stylesList;
	private JList sizesList;
	private JTextField nameField;
	private JTextField styleField;
	private JTextField sizeField;
	private JLabel previewLabel;
	private JCheckBox lafChk;
	private JLabel backLbl;
	private JLabel foreLbl;
	private JButton backBtn;
	private JButton foreBtn;
	private JTree settingsTree;
	private DefaultMutableTreeNode settingsTreeRoot;
	private DefaultTreeModel settingsTreeModel;
	private JLabel nameLabel;
	private JLabel styleLabel;
	private JLabel sizeLabel;
	private JScrollPane nameSp;
	private JScrollPane styleSp;
	private JScrollPane sizeSp;
	private JPanel previewPanel;
	private DebugPanel debugPanel;
	/**
	 * The "Copy source" entry, found by reloadTree; its children are the "Level N" colour
	 * patterns, kept in the same order as its tree sub-nodes.
	 */
	private Settings.FontAndColors copySource;
	/**
	 * Working clones of Settings.getSettings(), one per top-level tree node; performApply hands
	 * this array to Settings.setSettings.
	 */
	private Settings.FontAndColors[] settings;
	/**
	 * Maps each original entry to its clone, so an entry reached more than once (as a super or as
	 * a child) gets a single clone.
	 */
	private HashMap<FontAndColors, FontAndColors> cloneTable;

	public SettingsDialog(JFrame parent, String title, boolean modal, 
						  DebugPanel debugPanel) {
		super(parent, title, modal);
		this.debugPanel = debugPanel;
	}
	
	protected void createContents(JPanel topPanel) {
		// Must run before reloadTree below, which walks this.settings to build the tree nodes.
		reloadSettings();
			
		SpringLayout sl = new SpringLayout();
		topPanel.setLayout(sl);
		
		// Font family
		nameLabel = new JLabel("Name");
		topPanel.add(nameLabel);
		nameField = new JTextField(19);
		nameField.addMouseListener(new TextFieldDefaultPopup(nameField));
		nameField.setEditable(false);
		nameField.setBackground(Color.white);
		topPanel.add(nameField);
		
		namesModel = new DefaultListModel();
		for (int i = 0; i < Settings.fonts.length; i++) {
			namesModel.addElement(Settings.fonts[i]);
		}
		namesList = new JList(namesModel);
		// The three list listeners share one pattern: rebuild a Font from all three text fields,
		// store it on the selected node's entry and refresh the preview. They also fire when
		// updateFont changes the selection in code, not only on user clicks.
		namesList.addListSelectionListener(e -> {
			nameField.setText(namesList.getSelectedValue().toString());
			
			DefaultMutableTreeNode node =
			    (DefaultMutableTreeNode)settingsTree.getLastSelectedPathComponent();
			if (node != null) {
				Font font = getSelectedFont();
				FontAndColors fc = (FontAndColors)node.getUserObject();
				fc.setFont(font);
				fc.setModified(true);

				updatePreview(font);
				setDirty(true);
			}
		});
		namesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		nameSp = new JScrollPane(namesList);
		topPanel.add(nameSp);

		// Font style
		styleLabel = new JLabel("Style");
		topPanel.add(styleLabel);
		styleField = new JTextField(8);
		styleField.setEditable(false);
		styleField.addMouseListener(new TextFieldDefaultPopup(styleField));
		styleField.setBackground(Color.white);
		topPanel.add(styleField);

		stylesList = new JList(Settings.styles);
		stylesList.addListSelectionListener(e -> {
			styleField.setText(stylesList.getSelectedValue().toString());
			
			DefaultMutableTreeNode node =
			    (DefaultMutableTreeNode)settingsTree.getLastSelectedPathComponent();
			if (node != null) {
				Font font = getSelectedFont();
				FontAndColors fc = (FontAndColors)node.getUserObject();
				fc.setFont(font);
				fc.setModified(true);

				updatePreview(font);
				setDirty(true);
			}
		});
		stylesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		styleSp = new JScrollPane(stylesList);
		topPanel.add(styleSp);
		
		// Font size
		sizeLabel = new JLabel("Size");
		topPanel.add(sizeLabel);
		sizeField = new JTextField(6);
		sizeField.setEditable(false);
		sizeField.addMouseListener(new TextFieldDefaultPopup(sizeField));
		sizeField.setBackground(Color.white);
		topPanel.add(sizeField);

		// Sizes 9 through 20, so index j holds size j + 9; updateFont relies on this offset.
		Integer[] sizes = new Integer[12];
		for (int i = 9, j = 0; i <= 20; i++, j++) {
			sizes[j] = new Integer(i);
		}
		sizesList = new JList(sizes);
		sizesList.addListSelectionListener(e -> {
			sizeField.setText(sizesList.getSelectedValue().toString());

			DefaultMutableTreeNode node =
			    (DefaultMutableTreeNode)settingsTree.getLastSelectedPathComponent();
			if (node != null) {
				Font font = getSelectedFont();
				FontAndColors fc = (FontAndColors)node.getUserObject();
				fc.setFont(font);
				fc.setModified(true);

				updatePreview(font);
				setDirty(true);
			}
		});
		sizesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sizeSp = new JScrollPane(sizesList);
		topPanel.add(sizeSp);

		// Use Look and Feel check box
		lafChk = new JCheckBox("default LAF colors");
		topPanel.add(lafChk);
		lafChk.addActionListener(e -> lafChkStateChanged());

		
		// Background Color
		backLbl = new JLabel("Background");
		topPanel.add(backLbl);
		backBtn = new JButton("...");
		// Fixed 30-pixel width keeps the button small; the button's background is later used to
		// show the current colour.
		backBtn.setPreferredSize(new Dimension(30, backBtn.getPreferredSize().height));
		topPanel.add(backBtn);
		backBtn.addActionListener(e -> {
			Color color = JColorChooser.showDialog(this, "Choose background", 
					backBtn.getBackground());
			if (color != null) { // null => Cancel
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
						settingsTree.getLastSelectedPathComponent();
				if (node != null) {
					boolean ok = true;
					FontAndColors fc = (FontAndColors)node.getUserObject();
					// Copy-source levels must stay distinct. A level may keep its own colour, but
					// may not take a sibling's. With levels coloured A, B, C, editing Level 2
					// (index 1) to B passes because i == index, while C fails on i = 2. This
					// relies on tree sub-node order matching the children array.
					if (fc.getName().startsWith("Level ")) {
						int index = node.getParent().getIndex(node);
						Settings.FontAndColors children[]= copySource.getChildren();
						for (int i = 0; i < children.length && ok; i++) {
							ok = (i == index || !color.equals(children[i].getBackground()));
						}
					}
					if (ok) {
						fc.setBackground(color);
						fc.setModified(true);
						updateBackground(color);
						setDirty(true);
					} else {
						JOptionPane.showMessageDialog(this, "Duplicate Color!", "ERROR", 
												  JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		
		// Foreground Color
		foreLbl = new JLabel("Foreground");
		topPanel.add(foreLbl);
		foreBtn = new JButton("...");
		foreBtn.setPreferredSize(new Dimension(30, foreBtn.getPreferredSize().height));
		topPanel.add(foreBtn);
		foreBtn.addActionListener(e -> {
			Color color = JColorChooser.showDialog(this, "Choose foreground",
					foreBtn.getBackground());
			if (color != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
						settingsTree.getLastSelectedPathComponent();
				if (node != null) {
					FontAndColors fc = (FontAndColors)node.getUserObject();
					fc.setForeground(color);
					fc.setModified(true);
					updateForeground(color);
					setDirty(true);
				}
			}
		});

		// Preview Panel
		previewPanel = new JPanel(new GridLayout(1, 0));
		previewLabel = new JLabel("velteRa Debugger");
		previewLabel.setOpaque(true);
		previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		previewPanel.add(previewLabel);
		previewPanel.setBorder(BorderFactory.createTitledBorder
				(BorderFactory.createLineBorder(Color.darkGray), "Preview", 
				 TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, foreBtn.getFont()));
		topPanel.add(previewPanel);
		
		// Tree
		settingsTreeRoot = new DefaultMutableTreeNode("root");
		settingsTreeModel = new DefaultTreeModel(settingsTreeRoot);
		settingsTree = new JTree(settingsTreeModel);
		settingsTree.setRootVisible(false);
		settingsTree.setShowsRootHandles(true);
		// Loads the editors from the chosen entry. For "Copy source" itself, the first level's
		// values are shown.
		settingsTree.addTreeSelectionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)
											settingsTree.getLastSelectedPathComponent();
			if (node != null) {
				FontAndColors fc = (FontAndColors) node.getUserObject();
				if (fc.getName().equals("Copy source")) {
					// Get the first pattern if the copy source is selected
					fc = copySource.getChildren()[0];
				}
				// The updates below change list selections and the checkbox. That fires the
				// handlers above, which set the dirty flag, so the flag is saved here and restored
				// afterwards. Only the dirty flag is restored; modified flags set by those
				// handlers stay set.
				boolean dirty = isDirty();
				lafChk.setEnabled(fc.getType() != null);
				lafChk.setSelected(fc.isInheritFromLaf());
				lafChkStateChanged();
				// Editors are enabled only for values the entry does not inherit, so an inherited
				// font, background or foreground is shown but greyed out.
				updateFont(fc.getFont(), !fc.isFontInherited());
				updateBackground(fc.getBackground(), !fc.isBackgroundInherited());
				updateForeground(fc.getForeground(), !fc.isForegroundInherited());
				setDirty(dirty);
			}
		});
		reloadTree();
		
		// Tree - Copy source
		JPopupMenu copySourcePopup = new JPopupMenu();
		JMenuItem addItem = new JMenuItem("Add");
		// Shared by both popups. If a level is selected, node is moved up to its parent so the new
		// level is added under "Copy source". The new colour must differ from every existing
		// level. fc stays the selected entry and is passed to the new FontAndColors. With three
		// levels the array grows to four, and the new one is named "Level 4".
		ActionListener addActionListener = e -> {
			Color color = JColorChooser.showDialog(this, "Choose background",
					                               backBtn.getBackground());
			if (color != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)
						                       settingsTree.getLastSelectedPathComponent();
				FontAndColors fc = (FontAndColors) node.getUserObject();
				if (!fc.getName().equals("Copy source")) {
					node = (DefaultMutableTreeNode) node.getParent();
				}
				boolean ok = true;
				Settings.FontAndColors children[]= copySource.getChildren();
				for (int i = 0; i < children.length && ok; i++) {
					ok = !color.equals(children[i].getBackground());
				}
				if (ok) {
					Settings.FontAndColors newChildren[]= 
							new Settings.FontAndColors[children.length + 1];
					System.arraycopy(children, 0, newChildren, 0, children.length);
					newChildren[children.length]= new FontAndColors(
							fc, "Level " + newChildren.length, null, color, null);
					copySource.setChildren(newChildren);
					copySource.setModified(true);
					node.add(new DefaultMutableTreeNode(newChildren[newChildren.length - 1]));
					// reload() rebuilds the view and collapses it, so the parent path is expanded
					// again to keep the levels visible.
					settingsTreeModel.reload();
					settingsTree.expandPath(new TreePath(node.getPath()));
					setDirty(true);
				}
				else {
					JOptionPane.showMessageDialog(this, "Duplicate Color!", "ERROR", 
											  JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		addItem.addActionListener(addActionListener);
		copySourcePopup.add(addItem);
		
		// Tree - Level
		JPopupMenu levelPopup = new JPopupMenu();
		JMenuItem level_addItem = new JMenuItem("Add");
		level_addItem.addActionListener(addActionListener);
		levelPopup.add(level_addItem);
		JMenuItem removeItem = new JMenuItem("Remove");
		removeItem.addActionListener(e -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)
					                           settingsTree.getLastSelectedPathComponent();
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();
			// At least one level must remain. Removing index 1 from Level 1..3 keeps two entries,
			// and the old third is renamed "Level 2". This keeps names equal to position + 1, as
			// the Add handler assumes when naming.
			if (parentNode.getChildCount() > 1) {
				Settings.FontAndColors old_children[]= copySource.getChildren();
				Settings.FontAndColors children[]= new Settings.FontAndColors[old_children.length - 1];
				int toDelete = parentNode.getIndex(node);
				for (int i = 0, j = 0; i < old_children.length; i++) {
					if (i != toDelete) {
						children[j]= old_children[i];
						children[j].setName("Level " + (j + 1));
						j++;
					}
				}
				// Tree node removal uses the same index as the array removal, so the two stay in
				// step.
				parentNode.remove(toDelete);
				copySource.setChildren(children);
				copySource.setModified(true);
				settingsTreeModel.reload();
				settingsTree.expandPath(new TreePath(parentNode.getPath()));
				setDirty(true);
			} else {
				JOptionPane.showMessageDialog(this, "There must be at " +
							"least one color pattern", "ERROR", JOptionPane.ERROR_MESSAGE);
			}
				
		});
		levelPopup.add(removeItem);
		
		settingsTree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			// The popup trigger is checked on both press and release because platforms report it
			// on different events. The popup chosen depends on the currently selected node, not
			// the node under the pointer. A node that is neither copy source nor level gets no
			// menu.
			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)
							                      settingsTree.getLastSelectedPathComponent();
					if (node != null) {
						FontAndColors fc = (FontAndColors) node.getUserObject();
						if (fc.getName().equals("Copy source")) {
							copySourcePopup.show(e.getComponent(), e.getX(), e.getY());
						} else if (fc.getName().startsWith("Level ")) {
							levelPopup.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}
		});
		
		JScrollPane treeSp = new JScrollPane(settingsTree);
		treeSp.setPreferredSize(new Dimension(270, 540));
		// Two pixels of padding above the tree font's line height keep rows from clipping.
		settingsTree.setRowHeight(settingsTree.getFontMetrics(settingsTree.getFont()).getHeight() + 2);
		topPanel.add(treeSp);

		// SpringLayout: the tree is anchored 10 px from the top-left, and the panel's bottom is 5
		// px below the tree. The font columns sit to the right of the tree; the panel's right edge
		// is 10 px past the size field.
		sl.putConstraint(SpringLayout.NORTH,      treeSp, 10, SpringLayout.NORTH, topPanel);
		sl.putConstraint(SpringLayout.WEST,       treeSp, 10, SpringLayout.WEST,  topPanel);
		sl.putConstraint(SpringLayout.SOUTH,   topPanel,  5, SpringLayout.SOUTH, treeSp);
		
		// Font family
		sl.putConstraint(SpringLayout.WEST, nameLabel, 30, SpringLayout.EAST, treeSp);
		sl.putConstraint(SpringLayout.NORTH, nameLabel, 5, SpringLayout.NORTH, topPanel);
		sl.putConstraint(SpringLayout.WEST,  nameField, 0, SpringLayout.WEST, nameLabel);
		sl.putConstraint(SpringLayout.NORTH, nameField, 3, SpringLayout.SOUTH, nameLabel);
		sl.putConstraint(SpringLayout.WEST,  nameSp, 0, SpringLayout.WEST, nameField);
		sl.putConstraint(SpringLayout.EAST,  nameSp, 0, SpringLayout.EAST, nameField);
		sl.putConstraint(SpringLayout.NORTH, nameSp, 1, SpringLayout.SOUTH, nameField);
		// Fixes the name list at 310 px tall; the style and size lists copy its bottom edge, so
		// the three line up.
		sl.putConstraint(SpringLayout.SOUTH, nameSp,   310, SpringLayout.NORTH, nameSp);
	
		// Font style
		sl.putConstraint(SpringLayout.WEST, styleLabel, 30, SpringLayout.EAST, nameField);
		sl.putConstraint(SpringLayout.NORTH, styleLabel, 0, SpringLayout.NORTH, nameLabel);
		sl.putConstraint(SpringLayout.WEST, styleField, 0, SpringLayout.WEST, styleLabel);
		sl.putConstraint(SpringLayout.NORTH, styleField, 3, SpringLayout.SOUTH, styleLabel);
		sl.putConstraint(SpringLayout.WEST, styleSp, 0, SpringLayout.WEST, styleField);
		sl.putConstraint(SpringLayout.EAST, styleSp, 0, SpringLayout.EAST, styleField);
		sl.putConstraint(SpringLayout.NORTH, styleSp, 1, SpringLayout.SOUTH, styleField);
		sl.putConstraint(SpringLayout.SOUTH, styleSp, 0, SpringLayout.SOUTH, nameSp);
		
		// Font size
		sl.putConstraint(SpringLayout.WEST, sizeLabel, 30, SpringLayout.EAST, styleField);
		sl.putConstraint(SpringLayout.NORTH, sizeLabel, 0, SpringLayout.NORTH, styleLabel);
		sl.putConstraint(SpringLayout.WEST, sizeField, 0, SpringLayout.WEST, sizeLabel);
		sl.putConstraint(SpringLayout.NORTH, sizeField, 3, SpringLayout.SOUTH, sizeLabel);
		sl.putConstraint(SpringLayout.EAST, topPanel, 10, SpringLayout.EAST, sizeField);
		sl.putConstraint(SpringLayout.WEST, sizeSp, 0, SpringLayout.WEST, sizeField);
		sl.putConstraint(SpringLayout.EAST, sizeSp, 0, SpringLayout.EAST, sizeField);
		sl.putConstraint(SpringLayout.NORTH, sizeSp, 1, SpringLayout.SOUTH, sizeField);
		sl.putConstraint(SpringLayout.SOUTH, sizeSp, 0, SpringLayout.SOUTH, nameSp);
		
		// Use Look and Feel check box
		sl.putConstraint(SpringLayout.NORTH, lafChk, 27, SpringLayout.SOUTH, nameSp);
		sl.putConstraint(SpringLayout.WEST, lafChk, 0, SpringLayout.WEST, nameSp);
		
		// Background Color
		sl.putConstraint(SpringLayout.NORTH, backLbl, 30, SpringLayout.SOUTH, nameSp);
		sl.putConstraint(SpringLayout.WEST, backLbl, 20, SpringLayout.EAST, lafChk);
		sl.putConstraint(SpringLayout.NORTH, backBtn, -3, SpringLayout.NORTH, backLbl);
		sl.putConstraint(SpringLayout.WEST, backBtn, 10, SpringLayout.EAST, backLbl);
		
		// Foreground Color
		sl.putConstraint(SpringLayout.NORTH, foreLbl, 0, SpringLayout.NORTH, backLbl);
		sl.putConstraint(SpringLayout.WEST, foreLbl, 10, SpringLayout.EAST, backBtn);
		sl.putConstraint(SpringLayout.NORTH, foreBtn, -3, SpringLayout.NORTH, backLbl);
		sl.putConstraint(SpringLayout.WEST, foreBtn, 10, SpringLayout.EAST, foreLbl);
		
		// Preview panel
		sl.putConstraint(SpringLayout.NORTH, previewPanel, 30, SpringLayout.SOUTH, backLbl);
		sl.putConstraint(SpringLayout.WEST, previewPanel, 0, SpringLayout.WEST, nameSp);
		// The preview fills the space from below the colour row down to the tree's bottom, between
		// the name list's left edge and the size field's right edge.
		sl.putConstraint(SpringLayout.SOUTH, previewPanel, 0, SpringLayout.SOUTH, treeSp);
		sl.putConstraint(SpringLayout.EAST, previewPanel, 0, SpringLayout.EAST, sizeField);

		settingsTreeModel.reload();
	}
	
	/**
	 * Selecting row 0 before showing fires the tree listener, so the editors are filled from the
	 * first entry rather than left empty.
	 */
	public Rectangle openDialog(Rectangle lastRect) {
		settingsTree.setSelectionRow(0);
		return super.openDialog(lastRect);
	}
	
	/**
	 * Matching is case-insensitive. If no font in the list matches, only the text field changes
	 * and the list keeps its previous selection.
	 */
	private void selectFontName(String name) {
		nameField.setText(name);
		int count = namesModel.size();
		for (int i = 0; i < count; i++) {
			Object obj = namesModel.elementAt(i);
			if (name.equalsIgnoreCase(obj.toString())) {
				namesList.setSelectedIndex(i);		  
				namesList.ensureIndexIsVisible(i);
				break;
			}
		}
	}
	
	/**
	 * Builds a Font from the three text fields, not the list selections. Unmatched style text
	 * falls back to plain, and a size that fails to parse (for example an empty field) falls back
	 * to 12.
	 */
	private Font getSelectedFont() {
		String name = nameField.getText();
		String tmpS = styleField.getText();
		String size = sizeField.getText();
		int style = Font.PLAIN;
		if (tmpS.equalsIgnoreCase("Italic")) {
			style = Font.ITALIC;
		}
		else if (tmpS.equalsIgnoreCase("Bold")) {
			style = Font.BOLD;
		}
		else if (tmpS.equalsIgnoreCase("Bold Italic")) {
			// Font.BOLD and Font.ITALIC are separate bits, so adding them equals OR-ing them.
			style = Font.BOLD + Font.ITALIC;
		}
		int s = 12;
		try {
			s = Integer.parseInt(size);
		} catch (Exception ex) {}
		return new Font(name, style, s);
	}
	
	private void updatePreview(Font font) {
		previewLabel.setFont(font);
	}
	
	private void updateBackground(Color color) {
		updateBackground(color, true);
	}
	
	/**
	 * enable is false when the value is inherited. Even when true, the controls stay disabled
	 * while "default LAF colors" is ticked.
	 */
	private void updateBackground(Color color, boolean enable) {
		backBtn.setBackground(color);
		previewLabel.setBackground(color);
		backLbl.setEnabled(enable && !lafChk.isSelected());
		backBtn.setEnabled(enable && !lafChk.isSelected());
	}
	
	private void updateForeground(Color color) {
		updateForeground(color, true);
	}
	
	private void updateForeground(Color color, boolean enable) {
		foreBtn.setBackground(color);
		previewLabel.setForeground(color);
		foreLbl.setEnabled(enable && !lafChk.isSelected());
		foreBtn.setEnabled(enable && !lafChk.isSelected());
	}
	
	/**
	 * Sets the size text before the lists change, because selecting a name or style fires a
	 * listener that reads all three fields through getSelectedFont.
	 */
	private void updateFont(Font font, boolean enable) {
		sizeField.setText(String.valueOf(font.getSize()));
		selectFontName(font.getName());

		// Style indices 0 to 3 stand for plain, italic, bold and bold italic, matching the strings
		// getSelectedFont accepts.
		if (font.isPlain()) {
			stylesList.setSelectedIndex(0);
		} else if (font.isBold() && font.isItalic()) {
			stylesList.setSelectedIndex(3);
		} else if (font.isBold()) {
			stylesList.setSelectedIndex(2);
		} else {
			stylesList.setSelectedIndex(1);
		}
		
		// Reverses the 9-based size table: a 12-point font gives index 3.
		int s = font.getSize() - 9;
		sizesList.setSelectedIndex(s);
		sizesList.ensureIndexIsVisible(s);
		
		nameField.setEnabled(enable);
		namesList.setEnabled(enable);
		styleField.setEnabled(enable);
		stylesList.setEnabled(enable);
		sizeField.setEnabled(enable);
		sizesList.setEnabled(enable);

	}
	
	/**
	 * Rebuilds cloneTable each time, so clones from an earlier load are never reused. Edits go
	 * only to these Clone() results until performApply.
	 */
	private void reloadSettings() {
		cloneTable = new HashMap<>();
		Settings.FontAndColors settings[] = Settings.getSettings();
		this.settings = new Settings.FontAndColors[settings.length];
		for (int i = 0; i < settings.length; i++) {
			this.settings[i]= cloneFontAndColors(settings[i]);
		}
	}
	
	private void reloadTree() {
		settingsTreeRoot.removeAllChildren();
		for (int i = 0; i < settings.length; i++) {
			DefaultMutableTreeNode node;
			node = new DefaultMutableTreeNode(settings[i]);
			settingsTreeRoot.add(node);
			if (settings[i].getName().equals("Copy source")) {
				copySource = settings[i];
				Settings.FontAndColors children[] = copySource.getChildren();
				for (int j = 0; j < children.length; j++) {
					node.add(new DefaultMutableTreeNode(children[j]));
				}
			}
		}
	}
	
	/**
	 * Recursively copies one entry. The clone's super is re-pointed to the clone of the original
	 * super. Children are cloned recursively and stored on the clone. If the super also appears
	 * later in the settings array, the same clone is looked up again and completed then.
	 */
	private FontAndColors cloneFontAndColors(FontAndColors fc) {
		FontAndColors res = cloneTable.get(fc);
		if (res == null) {
			res = fc.Clone();
			cloneTable.put(fc, res);
		}
		if (fc.getSuper() != null) {
			FontAndColors sup = cloneTable.get(fc.getSuper());
			if (sup == null) {
				sup = fc.getSuper().Clone();
				cloneTable.put(fc.getSuper(), sup);
			}
			res.setSuper(sup);
		}
		
		if (fc.getChildren() != null) {
			FontAndColors[] children;
			children = new FontAndColors[fc.getChildren().length];
			for (int i = 0; i < fc.getChildren().length; i++) {
				children[i] = cloneFontAndColors(fc.getChildren()[i]);
			}
			res.setChildren(children);
		}
		return res;
	}
	
	/**
	 * Ticking the box disables both colour editors. The selected entry's inherit flag is updated,
	 * and the buttons and preview are refreshed from the entry's colours.
	 */
	private void lafChkStateChanged() {
		boolean selected = lafChk.isSelected();
		backLbl.setEnabled(!selected);
		backBtn.setEnabled(!selected);
		foreLbl.setEnabled(!selected);
		foreBtn.setEnabled(!selected);

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                settingsTree.getLastSelectedPathComponent();
		if (node != null) {
			FontAndColors fc = (FontAndColors)node.getUserObject();
			fc.setInheritFromLaf(selected);
			// The one-argument updates pass enable=true, so after the box is cleared the colour
			// controls come back on even for inherited colours.
			updateBackground(fc.getBackground());
			updateForeground(fc.getForeground());
			fc.setModified(true);
			setDirty(true);
		}
	}

	/**
	 * Order matters: Settings is updated first, then the panel is updated from the same array with
	 * applyAll false, so only entries marked modified reach the panel.
	 */
	protected void performApply(){
		Settings.setSettings(settings);
		performApply(settings, debugPanel, false);
		super.performApply();
	}
	
	/**
	 * Walks the entries by exact name. Each panel setter is called only when applyAll is true or
	 * the entry is modified. A null panel skips every setter. Names with no matching branch change
	 * nothing. Every entry's modified flag is cleared at the end, so the next apply sends only new
	 * edits.
	 */
	public static void performApply(Settings.FontAndColors settings[],
									DebugPanel  panel, boolean applyAll) {
		for (int i = 0; i < settings.length; i++) {
			String s = settings[i].getName();
			if (s.equals("Copy source")) {
				Settings.FontAndColors children[]= settings[i].getChildren();
				// The level colours are joined as RGB ints with ";" between them; white then black
				// gives "-1;-16777216". The pattern is always stored in Settings. It goes to the
				// panel only when the entry, any level or applyAll marks it modified.
				StringBuffer pattern = new StringBuffer();
				boolean modified = applyAll || settings[i].isModified();
				for (int j = 0; j < children.length; j++) {
					pattern.append(children[j].getBackground().getRGB());
					if (j < children.length - 1) {
						pattern.append(";");
					}
					modified |= children[j].isModified();
					children[j].setModified(false);
				}
				Settings.setCopySourcePattern(pattern.toString());
				if (modified && panel != null) {
					panel.setCopySourcePattern(pattern.toString());
				}
			} else if ((applyAll || settings[i].isModified()) && 
					    panel != null) {
				if (s.equals("Source code")) {
					panel.setSourceFont(settings[i].getFont());
					panel.setSourceBackground(settings[i].getBackground());
					panel.setSourceForeground(settings[i].getForeground());
				} else if (s.equals("Highlighted by search")) {
					panel.setHighBackground(settings[i].getBackground());
					panel.setHighForeground(settings[i].getForeground());
				} else if (s.equals("Source code (selected)")) {
					panel.setSelectedBackground(settings[i].getBackground());
				} else if (s.equals("Comments")) {
					panel.setCommentForeground(settings[i].getForeground());
				} else if (s.equals("Keywords")) {
					panel.setKeywordForeground(settings[i].getForeground());
				} else if (s.equals("String literals")) {
					panel.setStringForeground(settings[i].getForeground());
				} else if (s.equals("Numeric literals")) {
					panel.setNumberForeground(settings[i].getForeground());
				} else if (s.equals("Statements")) {
					panel.setStatementForeground(settings[i].getForeground());
				} else if (s.equals("Level numbers")) {
					panel.setLevelNumberForeground(settings[i].getForeground());
				} else if (s.equals("Figurative constants")) {
					panel.setFigurativeConstantForeground(settings[i].getForeground());
				} else if (s.equals("Line number column")) {
					panel.setLNBackground(settings[i].getBackground());
					panel.setLNForeground(settings[i].getForeground());
				} else if (s.equals("Current line")) {
					panel.setCurrLineBackground(settings[i].getBackground());
				} else if (s.equals("Breakpoint column")) {
					panel.setBPColBackground(settings[i].getBackground());
				} else if (s.equals("Variable hint")) {
					panel.setTipFont(settings[i].getFont());
					panel.setTipBackground(settings[i].getBackground());
					panel.setTipForeground(settings[i].getForeground());
				} else if (s.equals("Perform stack")) {
					panel.setPSFont(settings[i].getFont());
					panel.setPSBackground(settings[i].getBackground());
					panel.setPSForeground(settings[i].getForeground());
				} else if (s.equals("Perform stack (selected)")) {
					panel.setPSSelBackground(settings[i].getBackground());
					panel.setPSSelForeground(settings[i].getForeground());
				} else if (s.equals("Breakpoint list")) {
					panel.setBPLFont(settings[i].getFont());
					panel.setBPLBackground(settings[i].getBackground());
					panel.setBPLForeground(settings[i].getForeground());
				} else if (s.equals("Breakpoint list (selected)")) {
					panel.setBPLSelBackground(settings[i].getBackground());
					panel.setBPLSelForeground(settings[i].getForeground());
				} else if (s.equals("Monitor list")) {
					panel.setMLFont(settings[i].getFont());
					panel.setMLBackground(settings[i].getBackground());
					panel.setMLForeground(settings[i].getForeground());
				} else if (s.equals("Monitor list (selected)")) {
					panel.setMLSelBackground(settings[i].getBackground());
					panel.setMLSelForeground(settings[i].getForeground());
				} else if (s.equals("Command history")) {
					panel.setCHFont(settings[i].getFont());
					panel.setCHBackground(settings[i].getBackground());
					panel.setCHForeground(settings[i].getForeground());
				} else if (s.equals("Command history (selected)")) {
					panel.setCHSelBackground(settings[i].getBackground());
					panel.setCHSelForeground(settings[i].getForeground());
				} else if (s.equals("Thread list")) {
					panel.setTLFont(settings[i].getFont());
					panel.setTLBackground(settings[i].getBackground());
					panel.setTLForeground(settings[i].getForeground());
				} else if (s.equals("Display tree area")) {
					panel.setDTFont(settings[i].getFont());
					panel.setDTBackground(settings[i].getBackground());
					panel.setDTForeground(settings[i].getForeground());
				} else if (s.equals("Display tree area (selected)")) {
					panel.setDTSelBackground(settings[i].getBackground());
					panel.setDTSelForeground(settings[i].getForeground());
				} else if (s.equals("Output area")) {
					panel.setOutputFont(settings[i].getFont());
					panel.setOutputBackground(settings[i].getBackground());
					panel.setOutputForeground(settings[i].getForeground());
				} else if (s.equals("Console")) {
					panel.setConsoleFont(settings[i].getFont());
					panel.setConsoleBackground(settings[i].getBackground());
					panel.setConsoleForeground(settings[i].getForeground());
				} else if (s.equals("Output area (selected)")) {
					panel.setOutputSelBackground(settings[i].getBackground());
					panel.setOutputSelForeground(settings[i].getForeground());
				} else if (s.equals("Output area StdErr")) {
					panel.setOutputStdErrForeground(settings[i].getForeground());
				} else if (s.equals("Console (selected)")) {
					panel.setConsoleSelBackground(settings[i].getBackground());
					panel.setConsoleSelForeground(settings[i].getForeground());
				} else if (s.equals("Console StdErr")) {
					panel.setConsoleStdErrForeground(settings[i].getForeground());
				} else if (s.equals("Line command")) {
					panel.setInputFont(settings[i].getFont());
					panel.setInputBackground(settings[i].getBackground());
					panel.setInputForeground(settings[i].getForeground());
				} else if (s.equals("Line command (selected)")) {
					panel.setInputSelBackground(settings[i].getBackground());
					panel.setInputSelForeground(settings[i].getForeground());
				} else if (s.equals("Breakpoint line")) {
					panel.setBreakpointBackground(settings[i].getBackground());
				}
		    }
			// Runs for every entry, whether or not a panel setter was called.
			settings[i].setModified(false);
		}
	}
}
