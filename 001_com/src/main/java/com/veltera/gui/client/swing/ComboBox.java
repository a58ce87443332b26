/*
 * Extends the Swing combo box so every model entry is an Item wrapper and the text shown is
 * filtered and case-converted. The widget is shown by one of two editors, or by the renderer alone
 * in native mode when not editable. setEditable builds the editor, and most other methods cast
 * editor according to isEditable, so it must run before them. Key presses are classified by
 * intProcessEvent, and each processEvent override then passes, mutes or drops the event. The
 * shared flags fireActionEvent, documentListenerEnabled and checkItemIdentity are switched around
 * super calls to suppress action events, skip text-change handling, or make Item equality
 * identity-based.
 */
package com.veltera.gui.client.swing;

import com.veltera.rts.Factory;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * The COMBO-BOX class
 * 
 * The COMBO-BOX is a list of items from which the user can select.
 */
public class ComboBox extends JComboBox implements EditableTextField {

  private static final long serialVersionUID = 1L;

  /**
   * Result codes of intProcessEvent. OK and OK_KEY_PRESSED let the event through, ENTER_KEY lets
   * it through with action events muted, and ABORT drops it.
   */
  private static final int OK = 0, ABORT = 1, ENTER_KEY = 2, OK_KEY_PRESSED = 3;
  /**
   * Border for the editable editor in native mode: empty except a 2-pixel left inset.
   */
  private static final Border NATIVE_BORDER = BorderFactory
			.createEmptyBorder(0, 2, 0, 0);

  /**
   * Kept here so setName can route the name to the current editor or to the combo itself.
   */
  protected String name;
  /**
   * When true, the F4 listener installed by setEditable does not toggle the popup.
   */
  protected boolean iscontroleditor;
  /**
   * Passed with the text to every Factory upper/lower case call.
   */
  private int upperLowerMethod;
  
  /**
   * Text-field editor installed by setEditable(true). Its document filters, case-converts and
   * length-limits inserted text and records undo edits. Typing scrolls the open popup to the first
   * item that starts with the typed text.
   */
  private class EditableComboBoxEditor extends JTextField implements ComboBoxEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Copy of the last Item applied through setItem; this is what getItem returns.
     */
    private Object origItem;

    private String placeholder;
    private Color placeholderColor;
    private Color disabledPlaceholderColor;
    
    /**
     * Feeds each document edit into the combo's undoManager; setItem detaches it while it replaces
     * the text.
     */
    private final UndoableEditListener undoEditListener = new UndoableEditListener() {
      public void undoableEditHappened(final UndoableEditEvent e) {
        undoManager.addEdit(e.getEdit());
      }
    };
    
    /**
     * Ctrl+Z and Ctrl+Y go to the outer undo and redo, which act only while the combo is editable.
     */
    private final KeyListener undoKeyListener = new KeyAdapter() {
      public void keyPressed(final KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown()) {
          undo();
        }
        if (e.getKeyCode() == KeyEvent.VK_Y && e.isControlDown()) {
          redo();
        }
      }
    };
    
    public EditableComboBoxEditor() {
      setDocument(new PlainDocument() {

        private static final long serialVersionUID = 1L;

        // maxText 0 means no limit; otherwise the insert is accepted only while the current length
        // is below maxText. Accepted text first loses any characters rejected by the input filter,
        // then is upper-cased if upper is set, else lower-cased if lower is set.
        public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException {

          final EditableComboBoxEditor parent = EditableComboBoxEditor.this;

          if (maxText == 0
              || parent.getDocument().getLength() < maxText) {
            String tempInput = checkInInputFilter(str);
            if (upper) {
              tempInput = Factory.toUpperCase(tempInput, getUpperLowerMethod());
            } else {
              if (lower) {
                tempInput = Factory.toLowerCase(tempInput, getUpperLowerMethod());
              }
            } 
            super.insertString(offs, tempInput, a);
          }
        }
      });
      
      // Every insert or removal sets textChanged, so the next Up or Down key in intProcessEvent
      // resolves the selection from the typed text instead of stepping.
      getDocument().addDocumentListener(new DocumentListener() {
        // Compares lower-cased texts and acts on the first item whose text starts with the editor
        // text. Example with 8 rows and 20 items, first visible row 0, match at 12: index =
        // min(20, 12+8)-1 = 19. Scrolling 19 into view brings rows 12..19 on screen, putting the
        // match at the top.
        private void handleDocumentEvent() {
          textChanged = true;
          // popupList is only known after a renderer has drawn a row, and scrolling makes sense
          // only while the popup is showing.
          if (popupList == null || !isPopupVisible()) {
            return;
          } else {
            final String text = EditableComboBoxEditor.this.getText().toLowerCase();

            final int n = getItemCount();
            for (int i = 0; i < n; i++) {
              final Item item = (Item) getItemAt(i);
              final String txt = item.text.toLowerCase();
              if (txt.startsWith(text)) {
                final int firstIndex = popupList.getFirstVisibleIndex();
                if (i != firstIndex) {
                  int index;
                  // A match above the visible rows is scrolled to directly, which leaves it at the
                  // top.
                  if (i < firstIndex) {
                    index = i;
                  } else {
                    // Targeting the row one page below the match makes the list scroll down far
                    // enough that the match becomes the first visible row; Math.min keeps the
                    // target inside the list.
                    index = Math.min(n, i + getMaximumRowCount()) - 1;
                  }
                  popupList.ensureIndexIsVisible(index);
                }
                // Only the first matching item is considered.
                break;
              }
            }
          }
        }

        // documentListenerEnabled is cleared around programmatic changes such as setText, addItem
        // and setSelectedIndex. This keeps those changes from setting textChanged or scrolling the
        // popup.
        public void removeUpdate(final DocumentEvent e) {
          if (documentListenerEnabled) {
            handleDocumentEvent();
          }
        }

        public void insertUpdate(final DocumentEvent e) {
          if (documentListenerEnabled) {
            handleDocumentEvent();
          }
        }

        // Attribute changes do not alter the text, so they are ignored.
        public void changedUpdate(final DocumentEvent e) {
        }
      });
      
      // Attached to the document set above; setItem removes and re-adds this same listener
      // instance.
      getDocument().addUndoableEditListener(undoEditListener);
      addKeyListener(undoKeyListener);
      setBorder();
      // Read once per editor, so a later change to defaultShortcutsEnabled takes effect only on an
      // editor built by a later setEditable.
      if (!isDefaultShortcutsEnabled()) {
        RemoteBaseGUIControl.disableDefaultShortcuts(getKeymap());
      }
    }
    
    /**
     * The disabled colours apply while the outer combo is disabled and the colour has been set;
     * otherwise the normal field colour is used.
     */
    public Color getBackground() {
      if (!ComboBox.this.isEnabled() && disabledBackground != null) {
        return disabledBackground;
      }
      return super.getBackground();
    }

    public Color getForeground() {
      if (!ComboBox.this.isEnabled() && disabledForeground != null) {
        return disabledForeground;
      }
      return super.getForeground();
    }
    
    public Color getDisabledTextColor() {
      return disabledForeground != null ? disabledForeground
          : super.getDisabledTextColor();
    }

    /**
     * Native mode uses the fixed empty border. Otherwise the field's border is removed when the
     * combo itself draws a border with non-zero insets, so only one frame is visible.
     */
    private void setBorder() {
			if (isNative) {
				setBorder(NATIVE_BORDER);
			} else {
				// Set drawBorder
				if (hasBorder()) {
					setBorder(null);
				}
			}
    }

    /**
     * An OutAcceptListener that buffers the event takes it over completely, and no further
     * processing happens.
     */
    protected void processEvent(AWTEvent e) {
      if (getOutAcceptListener() != null &&
          getOutAcceptListener().bufferedOutAcceptEvent(
              new OutAcceptEvent(e))) {
        return;
      }
      switch (intProcessEvent(e)) {
      case OK:
      case OK_KEY_PRESSED:
        // Only KEY_PRESSED is classified, so KEY_TYPED arrives as OK. Typed keys are checked
        // against acceptedControlChars before normal handling.
        if(e.getID() == KeyEvent.KEY_TYPED) {
          RemoteBaseGUIControl.checkControlCharacter((KeyEvent)e, acceptedControlChars, this);
        }
        super.processEvent(e);
        break;
      // The field still processes Enter, but the cleared flag makes fireActionPerformed below skip
      // the action event; the flag is restored afterwards.
      case ENTER_KEY:
        fireActionEvent = false;
        super.processEvent(e);
        fireActionEvent = true;
        break;
      case ABORT:
        break;
      }
    }

    public Component getEditorComponent() {
      return this;
    }

    public Object getItem() {
      return origItem;
    }

    /**
     * The undo listener is detached so text set from a selection cannot be undone by Ctrl+Z. Text
     * and origItem change only when the item text differs from the field text; a null item empties
     * both.
     */
    public void setItem(Object anObject) {
      final Document doc = getDocument();
      doc.removeUndoableEditListener(undoEditListener);
      
      if (anObject != null) {
        final Item item = (Item) anObject;
        String input = item.text;
        if (input == null)
          input = "";
        if (!input.equals(getText())) {
          // maxText is zeroed for the duration of setText so the length limit in insertString
          // cannot block the item's text.
          final int maxTextBak = maxText;
          maxText = 0;
          setText(item.toString());          
          maxText = maxTextBak;
          // The copy keeps text and icon only; hidden data and colours are not carried over.
          origItem = new Item(item.text, item.icon);
        }
      } else {
        setText("");
        origItem = null;
      }
      
      doc.addUndoableEditListener(undoEditListener);
    }
    
    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      
      // The placeholder is drawn only when it is non-empty and the field holds no text.
      if (placeholder == null) return;
      if (placeholder.length() == 0) return;
      if (getText().length() > 0) return;

      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
      // When disabled the colour is disabledPlaceholderColor, then placeholderColor, then the
      // disabled text colour. When enabled the disabledPlaceholderColor step is skipped.
      if (!ComboBox.this.isEnabled()) {
        if (disabledPlaceholderColor != null) {
          g2.setColor(disabledPlaceholderColor);
        } else {
          if (placeholderColor != null) {
            g2.setColor(placeholderColor);
          } else {
            g2.setColor(getDisabledTextColor());
          }
        }
      } else {
        if (placeholderColor != null) {
          g2.setColor(placeholderColor);
        } else {
          g2.setColor(getDisabledTextColor());
        }
      }
      // Draws at the left inset, with the baseline at the top inset plus the font's maximum
      // ascent.
      g2.drawString(placeholder, getInsets().left, g.getFontMetrics()
          .getMaxAscent()
          + getInsets().top);
    }
    
    /**
     * Gate used by the Enter handling above to mute the field's action event.
     */
    public void fireActionPerformed() {
      if (fireActionEvent) {
        super.fireActionPerformed();
      }
    }
  }

  /**
   * Label-based editor used when the combo is neither editable nor native. A null-layout panel
   * holds a single label that shows the selected item, and pressing the label toggles the popup.
   * Font, colours, mouse listeners and tooltip are forwarded to the label.
   */
  private class UneditableComboBoxEditor extends JPanel implements
      ComboBoxEditor {

    private static final long serialVersionUID = 1L;

    private Object origItem;    
    JLabel label;
    /**
     * Set only in setFont; getPreferredWidth needs it once an item is selected.
     */
    private FontMetrics fm;

    public UneditableComboBoxEditor() {
      setLayout(null);
      // Colours follow the combo's disabled colours. isEnabled reports true while
      // disabledForeground is set, so the label UI paints through the normal foreground path,
      // which returns that colour, instead of its own disabled look.
      label = new JLabel() {
        public Color getBackground() {
          if (!ComboBox.this.isEnabled() && disabledBackground != null) {
            return disabledBackground;
          }
          final Color bckgrnd = super.getBackground();
          return bckgrnd;
        }

        public Color getForeground() {
          if (!ComboBox.this.isEnabled() && disabledForeground != null) {
            return disabledForeground;
          }
          return super.getForeground();
        }

        public boolean isEnabled() {
          if (ComboBox.this.isEnabled()) {
            return true;
          } else {
            return disabledForeground != null;
          }
        }
      };
      // The press toggles the popup through showPopup below and asks focus for the editor panel,
      // but only while the combo is enabled.
      label.addMouseListener(new MouseAdapter() {

        public void mousePressed(final MouseEvent e) {
          if (ComboBox.this.isEnabled()) {
            showPopup();
            requestFocusInWindow();
          }
        }
      });

      label.setOpaque(true);
      setBorder();
      add(label);
    }

    public void setToolTipText(String text) {
      super.setToolTipText(text);
      if (label != null) {
        label.setToolTipText(text);
      }
    }

    private void setBorder() {
			// Set drawBorder
      if (!hasBorder()) {
      	label.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0,
						Color.lightGray));
      }
    }

    /**
     * label is still null while the JPanel constructor runs, so listener calls made then fall back
     * to the panel itself.
     */
    public void addMouseListener(final MouseListener l) {
      if (label != null) {
        label.addMouseListener(l);
      } else {
        super.addMouseListener(l);
      }
    }

    public void removeMouseListener(final MouseListener l) {
      if (label != null) {
        label.removeMouseListener(l);
      } else {
        super.removeMouseListener(l);
      }
    }

    /**
     * label.isEnabled is true when the combo is enabled or disabledForeground is set.
     */
    private void showPopup() {
      if (label.isEnabled()) {
        setPopupVisible(!isPopupVisible());
      }
    }

    public void setFont(final Font f) {
      super.setFont(f);
      if (label != null) {
        label.setFont(f);
      }
      fm = getFontMetrics(f);
    }

    /**
     * The label keeps the panel's height but may be wider than the panel so its whole text and
     * icon fit.
     */
    public void setBounds(final int x, final int y, final int w, final int h) {
      super.setBounds(x, y, w, h);
      label.setSize(getPreferredWidth(w), h);
    }

    /**
     * For OK_KEY_PRESSED the panel handles the event first. The event is then re-targeted at the
     * combo and processed there, so key selection and popup keys work without a text field.
     */
    protected void processEvent(AWTEvent e) {
      if (getOutAcceptListener() != null &&
          getOutAcceptListener().bufferedOutAcceptEvent(
              new OutAcceptEvent(e))) {
        return;
      }
      switch (intProcessEvent(e)) {
      case OK:
        super.processEvent(e);
        break;
      case ENTER_KEY:
        fireActionEvent = false;
        super.processEvent(e);
        fireActionEvent = true;
        break;
      case ABORT:
        break;
      case OK_KEY_PRESSED:
        super.processEvent(e);
        e.setSource(ComboBox.this);
        ComboBox.this.processEvent(e);
        break;
      }
    }

    /**
     * Required by ComboBoxEditor but empty, so listeners registered here receive no action events.
     */
    public void addActionListener(ActionListener l) {

    }

    public void removeActionListener(ActionListener l) {

    }

    public Component getEditorComponent() {
      return this;
    }

    public Object getItem() {
      return origItem;
    }

    /**
     * The label text gets the same filter and case conversion as the renderers. The stored copy
     * keeps the raw text and icon.
     */
    public void setItem(Object o) {
      if (o != null) {
        final Item item = (Item) o;
        String input = item.getText();
        if (input == null) {
          input = "";
        }
        if (!input.equals(label.getText())) {
          String temp = checkInInputFilter(input);
          if (upper) {
            temp = Factory.toUpperCase(temp, getUpperLowerMethod());
          } else {
            if (lower) {
              temp = Factory.toLowerCase(temp, getUpperLowerMethod());
            }
          } 
          label.setText(temp);
          label.setIcon(item.getIcon());
          origItem = new Item(item.text, item.icon);
        }
      } else {
        label.setText("");
        origItem = null;
      }
    }

    /**
     * With no selection the given width is used. Otherwise the width is text width + 10, plus icon
     * width and gap, and at least minwidth. Example: text 120, icon 16, gap 4, minwidth 100 gives
     * 140.
     */
    private int getPreferredWidth(final int minwidth) {
      if (ComboBox.this.getSelectedIndex() == -1) {
        return minwidth;
      }
      int pwidth = 0;

      pwidth += fm.stringWidth(label.getText()) + 10;
      if (label.getIcon() != null) {
        pwidth += label.getIcon().getIconWidth() + label.getIconTextGap();
      }
      return Math.max(minwidth, pwidth);
    }

    /**
     * Also records the colour as the combo's noSelBG, which getBackground reports and
     * clearSelection restores on the label.
     */
    public void setBackground(Color bg) {
      if (label != null) {
        label.setBackground(bg);
      } else {
        super.setBackground(bg);
      }
      noSelBG = bg;
    }

    public void setForeground(Color fg) {
      if (label != null) {
        label.setForeground(fg);
      } else {
        super.setForeground(fg);
      }
      noSelFG = fg;
    }
    
    public Color getBackground() {
      if (noSelBG != null) {
        return noSelBG;
      }
      return super.getBackground();
    }

    public Color getForeground() {
      if (noSelFG != null) {
        return noSelFG;
      }
      return super.getForeground();
    }    

    /**
     * Shows the label in the selection colours taken from a JTextField in the combo constructor;
     * clearSelection switches back.
     */
    public void selectAll() {
      if (label != null) {
        if (selBG != null)
          label.setBackground(selBG);
        if (selFG != null)
          label.setForeground(selFG);
      }
    }

    public void clearSelection() {
      label.setBackground(noSelBG);
      label.setForeground(noSelFG);
    }
  }

  /**
   * Model element holding display text, icon, hidden data and optional per-row colours. It is
   * created by addItem, insertItemAt and copyItems.
   */
  private class Item {

    String text;
    Icon icon;
    Object hiddendata;
    
    private Color foreground;
    private Color background;
    
    Item(String item) {
      text = item;
    }

    Item(String item, Icon icon) {
      text = item;
      this.icon = icon;
    }

    public String toString() {
      return text;
    }

    public void setText(String item) {
      text = item;
    }
    
    public void setHiddenData(Object obj) {
      hiddendata = obj;
    }
    
    public Object getHiddenData() {
      return hiddendata;
    }

    public String getText() {
      return text;
    }

    public void setIcon(Icon icon) {
      this.icon = icon;
    }

    public Icon getIcon() {
      return icon;
    }

    /**
     * With checkItemIdentity set, only the same instance is equal. Otherwise text and icon must
     * both be equal or both null. getSelectedIndex and setSelectedIndex switch to identity so two
     * items both showing "A" keep distinct indices.
     */
    public boolean equals(Object item) {
      if (checkItemIdentity) {
        return item == this;
      }
      if (!(item instanceof Item)) {
        return false;
      }
      boolean eql = true;
      if (text != null) {
        if (((Item) item).text != null) {
          eql &= text.equals(((Item) item).text);
        } else {
          eql = false;
        }
      } else {
        eql &= ((Item) item).text == null;
      }
      if (icon != null) {
        if (((Item) item).icon != null) {
          eql &= icon.equals(((Item) item).icon);
        } else {
          eql = false;
        }
      } else {
        eql &= ((Item) item).icon == null;
      }
      return eql;
    }

		public Color getForeground() {
			return foreground;
		}
		
		public Color getBackground() {
			return background;
		}

		public void setForeground(Color foreground) {
			this.foreground = foreground;
		}
		
		public void setBackground(Color background) {
			this.background = background;
		}
  }

  /**
   * Read when each EditableComboBoxEditor is built.
   */
  private boolean defaultShortcutsEnabled = true;
  
  /**
   * Maximum length for typed text; 0 means unlimited.
   */
  private int maxText;
  private boolean upper;
  private boolean lower;
  /**
   * Cleared around super calls whose action event must be muted; checked by both fireActionEvent
   * overrides.
   */
  private boolean fireActionEvent = true;

  /**
   * When set, it may buffer any event before the combo or editor processes it.
   */
  protected OutAcceptListener oaListener;

  private boolean drawBorder = true;

  /**
   * Current editor component, or null for a native non-editable combo. It is rebuilt on each
   * setEditable call.
   */
  private JComponent editor;
  /**
   * Key listeners remembered so intProcessEvent can call them directly for F4 when F4 does not
   * drop the list.
   */
  private ArrayList editorKeyListeners = new ArrayList();
  /**
   * Chosen once in the constructor: NativeCellRenderer in native mode, LabelCellRenderer
   * otherwise.
   */
  private final ListCellRenderer renderer;
  
	private boolean isEditable;
  private Color disabledBackground;
  private Color disabledForeground;

  private Color background;
  private Color foreground;
  
	private boolean f4DropsCombo = true;
  /**
   * The list last passed to a renderer, used as the popup list for scrolling, Enter and key
   * selection.
   */
  private JList popupList;
  /**
   * When false, document events in the editable editor are ignored.
   */
  private boolean documentListenerEnabled = true;
  /**
   * Set by edits in the editable editor; consumed by the next Up or Down key.
   */
  private boolean textChanged;
  
  /**
   * Time of the last buffered key; together with prefix it drives typed-prefix selection.
   */
  private long time;
  private StringBuffer prefix = new StringBuffer();
  private boolean bufferSelectionKeys;
  /**
   * Gap in milliseconds that restarts the typed prefix; intProcessEvent uses 1000 when the key is
   * absent.
   */
  private final Long timeFactor = (Long) UIManager.get("ComboBox.timeFactor");
  private boolean isNative;
	/**
	 * Selection and non-selection colours for the label editor, first taken from a fresh
	 * JTextField.
	 */
	private Color selBG, selFG, noSelBG, noSelFG;
	
	private final UndoManager undoManager = new UndoManager();
	
	private char[] acceptedControlChars;
  /**
   * Switches Item.equals to identity comparison; see getSelectedIndex.
   */
  private boolean checkItemIdentity;
  private FromToTransferHandler ftth;
  private String inputFilter;
  
  //IWC Input type
  private int iwcInputType;
  /**
   * True when the current look and feel class lies in the FlatLaf package.
   */
  private final boolean isFlatLaf;

  /**
   * Constructor of the COMBO-BOX
   */
  public ComboBox(boolean isNative, boolean bufferSelectionKeys) {
    // Only the renderer and editability are set here; no custom editor exists until setEditable is
    // called.
    this.isNative = isNative;
    this.bufferSelectionKeys = bufferSelectionKeys;
    // A throwaway text field supplies the look and feel's default selection and normal colours.
    final JTextField temp = new JTextField();
    selBG = temp.getSelectionColor();
    selFG = temp.getSelectedTextColor();
    noSelBG = temp.getBackground();
    noSelFG = temp.getForeground();
    
 		this.renderer = (this.isNative ? 
	         (ListCellRenderer) new NativeCellRenderer() : (ListCellRenderer) new LabelCellRenderer());
 		super.setRenderer(this.renderer);
 		// Native combos start non-editable in the base class; the others start editable so the
 		// custom editor can be installed.
 		super.setEditable(!isNative);
    
 		if (name != null) {
      setName(name);
    }

    // With buffering, the typed prefix replaces JComboBox's one-character lookup.
    // JList.getNextMatch searches from row 0 for a case-insensitive prefix match, using a
    // temporary JList over the model when the popup is not open. An empty prefix yields -1.
    if (bufferSelectionKeys) {
      setKeySelectionManager(new JComboBox.KeySelectionManager() {
        public int selectionForKey(final char c, final ComboBoxModel model) {
          int i = -1;
          if (prefix.length() > 0) {
            final JList jl;
            if (popupList == null || !isPopupVisible()) {
              jl = new JList(model);
            } else {
              jl = popupList;
            }
            i = jl.getNextMatch(prefix.toString(), 0, Position.Bias.Forward);
          }
          return i;
        }
      });
    }

    // Opening the popup of an editable combo selects all editor text, so typing replaces it.
    addPopupMenuListener(new PopupMenuListener() {

      public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
        if (isEditable) {
          selectAll();
        }
      }

      public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {

      }

      public void popupMenuCanceled(final PopupMenuEvent e) {

      }
    });
    
    // Under the Windows look and feel a custom UI class is loaded by name. Any failure is printed
    // and the current UI is kept.
    final String laf = UIManager.getLookAndFeel().getClass().getName();
    if ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equals(laf)) {
      try {
        setUI((ComboBoxUI) Class.forName(
            "com.veltera.gui.client.swing.VelteraWindowsComboBoxUI").newInstance());
      } catch (Throwable th) {
        th.printStackTrace();
      }
    }
    
    isFlatLaf = laf.startsWith("com.formdev.flatlaf.");
  }
  
	public boolean isNative() {
		return isNative;
	}

  /**
   * The object's toString becomes a new Item. Document handling is paused so editor text changes
   * caused by the model do not count as typing.
   */
  public void addItem(Object anObject) {
    documentListenerEnabled = false;
    super.addItem(new Item(anObject.toString()));
    documentListenerEnabled = true;
  }
  
  public void insertItemAt(Object anObject, int index) {
    documentListenerEnabled = false;
    super.insertItemAt(new Item(anObject.toString()), index);
    documentListenerEnabled = true;
  }

  /**
   * Replaces JComboBox's editor action handler with a no-op, so editor actions do not change the
   * selection through it.
   */
  public void actionPerformed(ActionEvent e) {

  }

  /**
   * Only KEY_PRESSED events are classified; every other event is OK. Plain Up and Down are handled
   * here and return ABORT, so the default selection change does not run a second time.
   */
  private int intProcessEvent(AWTEvent e) {
    int ret = ABORT;
    switch (e.getID()) {
    case java.awt.event.KeyEvent.KEY_PRESSED:
      final KeyEvent k = (KeyEvent) e;
      switch (k.getKeyCode()) {
      case KeyEvent.VK_UP:
      case KeyEvent.VK_DOWN:
        // Alt+Up and Alt+Down pass through for the UI's popup toggle.
        if (k.isAltDown()) {
          ret = OK_KEY_PRESSED;
          break;
        }
        final int oldIdx = getSelectedIndex();
        // After typing, the selection is taken from the text instead of stepping; no match selects
        // -1. Example: "Apple" selected at 2, user types "ap": itemToIndex gives 2, so select(-1)
        // then setSelectedIndex(2) resets the editor text to "Apple".
        if (textChanged) {
          final int index = itemToIndex(getText());
          if (oldIdx >= 0 && oldIdx == index) {
            select(-1);
          }
          setSelectedIndex(index);
          textChanged = false;
          break;
        }
        // Without typing, the selection steps by one and stops at the first and last items.
        if (k.getKeyCode() == KeyEvent.VK_UP) {
          if (oldIdx > 0) {
            setSelectedIndex(oldIdx - 1);
          }
        } else {
          if (oldIdx < getItemCount() - 1) {
            setSelectedIndex(oldIdx + 1);
          }
        }
        break;
      case KeyEvent.VK_ENTER:
        ret = ENTER_KEY;
        // With the popup open, Enter selects the highlighted row before the event is passed on as
        // ENTER_KEY.
        if (isPopupVisible() && popupList != null) {
          int index = popupList.getSelectedIndex();
          if (index >= 0) {
            // popup open: ENTER selects the highlighted item
            setSelectedIndex(index);
          }                
        }
        break;
      case KeyEvent.VK_F4:
        // When F4 drops the combo the event passes through. Otherwise it is consumed and only the
        // remembered key listeners receive it.
        if (isF4DropsCombo()) {
          ret = OK_KEY_PRESSED;
          break;
        }
        final ListIterator iterator = editorKeyListeners.listIterator();
        while (iterator.hasNext()) {
          final KeyListener listener = (KeyListener) iterator.next();
          listener.keyPressed(k);
        }
        break;
      default:
        // Printable ASCII keys extend the prefix; a gap of at least delay since the last one
        // starts a new prefix. Example with delay 1000: "a" at 5000 and "b" at 5400 give "ab"; "c"
        // at 6600 gives "c". Any other key, including one without a character, clears time and
        // prefix.
        if (bufferSelectionKeys) {
          if (isPrintableChar(k.getKeyChar())) {
            final long currTime = k.getWhen();
            final long delay = timeFactor != null ? 
                timeFactor.longValue() : 1000;
            if (time > 0 &&
                ((currTime - time) >= delay)) {
              prefix = new StringBuffer();
            }
            time = currTime;
            prefix.append(k.getKeyChar());
          } else {
            time = 0;
            prefix = new StringBuffer();
          }
        }        
        ret = OK_KEY_PRESSED;
        break;
      }
      break;
    default:
      ret = OK;
    }
    return ret;
  }

  /**
   * Builds a fresh editor on each call. Editable gets the text editor; non-editable non-native
   * gets the label editor; non-editable native gets none and shows through the renderer. Input
   * mode is applied only on a switch from non-editable to editable.
   */
  public void setEditable(final boolean editable) {
    boolean oldEditable = isEditable;
    this.isEditable = editable;
    if (isNative && isEditable) {    	
      super.setEditable(true);
    }
    if (isEditable) {
      editor = new EditableComboBoxEditor();
    } else {
      if (!isNative) {
        editor = new UneditableComboBoxEditor();
      } else {
        editor = null;
      }
    }
    if (isEditable && !oldEditable && iwcInputType > 0) {
      WebClientUtility.setInputMode((EditableComboBoxEditor) editor, iwcInputType);
    }
    if (editor != null) {
      super.setEditor((ComboBoxEditor) editor);
      // F4 in the editor toggles the popup unless iscontroleditor is set.
      editor.addKeyListener(new KeyAdapter() {
				public void keyPressed(final KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_F4 && !iscontroleditor) {
						// The target state is read now but applied on a later event-queue turn,
						// after the current key event has finished.
						final boolean show = !isPopupVisible();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								setPopupVisible(show);
							}
						});
					}
				}
			});
    }
  }

  /**
   * Classification happens here only for native combos without an editor; otherwise the editors'
   * own processEvent methods do it.
   */
  protected void processEvent(AWTEvent e) {
    if (getOutAcceptListener() != null &&
        getOutAcceptListener().bufferedOutAcceptEvent(
            new OutAcceptEvent(e))) {
      return;
    }
    
    if (editor == null && isNative) {   	
    	switch (intProcessEvent(e)) {
      case OK:
      case OK_KEY_PRESSED:
        super.processEvent(e);
        break;
      case ENTER_KEY:
        fireActionEvent = false;
        super.processEvent(e);
        fireActionEvent = true;
        break;
      case ABORT:
        break;
      } 							
			
		} else {
	    super.processEvent(e);
		}
  }
  
  /**
   * Listeners go to the editor when one exists, and to the combo otherwise. They are remembered
   * for F4 forwarding when an editor exists or the combo is native.
   */
  public void addKeyListener(final KeyListener l) {
    if (editor == null) {
      super.addKeyListener(l);
      if (isNative) {
        editorKeyListeners.add(l);
      }
    } else {
      editor.addKeyListener(l);
      editorKeyListeners.add(l);
    }
  }

  public void removeKeyListener(final KeyListener l) {
    if (editor == null) {
      super.removeKeyListener(l);
      if (isNative) {
        editorKeyListeners.remove(l);
      }
    } else {
      editor.removeKeyListener(l);
      editorKeyListeners.remove(l);
    }
  }

  /**
   * Changes the selection without firing an action event.
   */
  void select(final int index) {
    fireActionEvent = false;
    setSelectedIndex(index);
    fireActionEvent = true;
  }
  
  public void removeAllItems() {
    fireActionEvent = false;
    super.removeAllItems();
    fireActionEvent = true;
  }

  /**
   * The action event is muted when nothing is selected or the selected item is the one removed,
   * since that removal changes the selection.
   */
  public void removeItemAt(final int anIndex) {
    if (getSelectedIndex() == -1 || getSelectedIndex() == anIndex) {
      fireActionEvent = false;
      super.removeItemAt(anIndex);
      fireActionEvent = true;      
    } else {
      super.removeItemAt(anIndex);
    }
  }

  /**
   * Focus listeners follow the editor because focus lands there when it exists.
   */
  public void addFocusListener(final FocusListener l) {
    if (editor == null) {
      super.addFocusListener(l);
    } else {
      editor.addFocusListener(l);
    }
  }

  public void removeFocusListener(final FocusListener l) {
    if (editor == null) {
      super.removeFocusListener(l);
    } else {
      editor.removeFocusListener(l);
    }
  }

  /**
   * Also adds the listener to each child present at call time; children added later do not get it.
   */
  public void addMouseListener(final MouseListener l) {
    super.addMouseListener(l);
    Component[] comps = getComponents();
    for(int i = 0; i < comps.length; i++) {
      comps[i].addMouseListener(l);
    }
  }

  public void removeMouseListener(final MouseListener l) {
    super.removeMouseListener(l);
    Component[] comps = this.getComponents();
    for(int i = 0; i < comps.length; i++) {
      comps[i].removeMouseListener(l);
    }
  }

  protected Color background() {
    return this.background;
  }

  /**
   * The colour is kept for background() and applied by intSetBackground.
   */
  public void setBackground(final Color c) {
    this.background = c;
    intSetBackground(c);
  }

  public boolean isDrawBorder() {
    return drawBorder;
  }

  /**
   * Re-evaluates the current editor's border, since hasBorder depends on this flag.
   */
  public void setDrawBorder(boolean drawBorder) {
    this.drawBorder = drawBorder;
    if (isEditable) {
      ((EditableComboBoxEditor) editor).setBorder();
    } else {
      if (editor != null) {
        ((UneditableComboBoxEditor) editor).setBorder();
      }
    }
  }

  /**
   * Goes to the editor and to the LabelCellRenderer's non-selected rows. The combo itself is
   * painted only under FlatLaf or for native non-editable combos.
   */
  private void intSetBackground(Color c) {
    if (editor != null) {
      editor.setBackground(c);
    }
    if (renderer instanceof LabelCellRenderer) {
  		((LabelCellRenderer) renderer).setNoSelBG(c);
    }
    if (isFlatLaf || (isNative && !isEditable)) {
      super.setBackground(c);
    }
  }

  protected Color foreground() {
    return this.foreground;
  }

  public void setForeground(Color fg) {
    this.foreground = fg;   
    intSetForeground(fg);
  }
  
  /**
   * Same routing as intSetBackground, without the FlatLaf case.
   */
  private void intSetForeground(Color fg) {
    if (editor != null) {
      editor.setForeground(fg);
    }
    if (renderer instanceof LabelCellRenderer) {
  		((LabelCellRenderer) renderer).setNoSelFG(fg);
    }
    if (isNative && !isEditable) {
      super.setForeground(fg);
    }
  }

  /**
   * Both renderer classes are JLabel subclasses, so the cast holds.
   */
  public void setFont(Font font) {
    super.setFont(font);
    if (editor != null) {
      editor.setFont(font);
    }
    if (renderer != null) {
      final JLabel label = (JLabel) renderer;
      label.setFont(font);
    }
  }

  /**
   * Gate for JComboBox action events; cleared by select, removeAllItems, removeItemAt and the
   * Enter handling.
   */
  protected void fireActionEvent() {
    if (fireActionEvent) {
      super.fireActionEvent();
    }
  }

  /**
   * JComboBox finds the selected index by comparing model items with equals. Identity mode makes
   * duplicates resolve to the selected instance: items "A","A" with the second selected give 1,
   * not 0. The previous mode is restored afterwards.
   */
  public int getSelectedIndex() {
    boolean checkItemIdentity = this.checkItemIdentity;
    this.checkItemIdentity = true;
    final int idx = super.getSelectedIndex();
    this.checkItemIdentity = checkItemIdentity;
    return idx;
  }

  /**
   * Runs with document handling off so the resulting editor update does not set textChanged. A
   * negative index also clears the text selection and empties the editor. Native combos are
   * repainted.
   */
  public void setSelectedIndex(int index) {
    documentListenerEnabled = false;
    boolean checkItemIdentity = this.checkItemIdentity;
    this.checkItemIdentity = true;      
    super.setSelectedIndex(index);
    this.checkItemIdentity = checkItemIdentity;
    if (index < 0) {
      clearSelection();
      if (editor != null) {
        ((ComboBoxEditor) editor).setItem(null);
      }
    }
    if (isNative) {
      repaint();
    }
    documentListenerEnabled = true;
  }

  /**
   * Three passes, first hit wins: exact match, then case-insensitive match, then case-insensitive
   * prefix. Example with "Rome","rome2": "ROME" matches 0 in pass two; "rom" matches 0 in pass
   * three. An empty text matches item 0 if any exist.
   */
  int itemToIndex(final String text) {
    final int n = getItemCount();
  	for (int i = 0; i < n; i++) {
  		if (getItemAt(i).toString().equals(text)) {
  		  return i;
  		}
  	}
    for (int i = 0; i < n; i++) {
      if (getItemAt(i).toString().equalsIgnoreCase(text)) {
        return i;
      }
    }
    
    final String lcText = text.toLowerCase();	
    for (int i = 0; i < n; i++) {
      if (getItemAt(i).toString().toLowerCase().startsWith(lcText)) {
        return i;
      }
    }  
    return -1;
  }
  
  /**
   * Returns the matched index, or -1 with the selection left unchanged.
   */
  public int setSelectedItem(String _text) {
   documentListenerEnabled = false;
   int index = itemToIndex(_text);
   if (index >= 0) {
     setSelectedIndex(index);
   }
   documentListenerEnabled = true;
   return index;
  }
 
  /**
   * Document handling is paused while the editor selects all.
   */
  public void selectAll() {
    if (editor != null) {
      documentListenerEnabled = false;
      ((ComboBoxEditor) editor).selectAll();
      documentListenerEnabled = true;
    }
  }

	public boolean isF4DropsCombo() {
		return f4DropsCombo;
	}

	public void setF4DropsCombo(boolean f4DropsCombo) {
		this.f4DropsCombo = f4DropsCombo;
	}

  /**
   * Collapses the text selection to position 0 in the editable editor; the label editor returns to
   * its normal colours.
   */
  public void clearSelection() {
    if (isEditable) {
      documentListenerEnabled = false;
      ((EditableComboBoxEditor) editor).select(0, 0);
      documentListenerEnabled = true;
    } else {     
      if (editor != null) {
        ((UneditableComboBoxEditor) editor).clearSelection();
      }
    }
  }

  /**
   * Affects only later inserts; existing text is not shortened.
   */
  public void setMaxText(final int maxText) {
    this.maxText = maxText;
  }

  /**
   * An out-of-range position makes the text field throw IllegalArgumentException, which is
   * swallowed.
   */
  public void setCaretPosition(int position) {
    // Controllo caretPosition se combo editabile
    if (isEditable) {
      try {
        ((EditableComboBoxEditor) editor).setCaretPosition(position);
      } catch (java.lang.IllegalArgumentException e) {
        // Non fa nulla
      }
    }
  }

  public int getCaretPosition() {
    return isEditable ? ((EditableComboBoxEditor) editor).getCaretPosition() : -1;
  }
  
  /**
   * Text comes from the field, the label, or the selected item's text, in that order; "" when
   * nothing is selected.
   */
  public String getText() {
    if (isEditable) {
      return ((EditableComboBoxEditor) editor).getText();
    } else if (editor != null) {
      return ((UneditableComboBoxEditor) editor).label.getText();
    } else {
      int selindex = getSelectedIndex();
      if (selindex >= 0) {
				return getItemAt(selindex).toString();
      } else {
				return "";
      }
    }
  }

  /**
   * True when the field's visible width is smaller than the pixel width of its full text.
   */
  public boolean isTruncValue() {
    if (isEditable) {
    	EditableComboBoxEditor editable = (EditableComboBoxEditor) editor;
      return editable.getHorizontalVisibility().getExtent() < 
        editable.getFontMetrics(editable.getFont()).stringWidth(
            editable.getText());
    } else {
      return false;
    }
  }

  /**
   * Unlike setItem, the undo listener stays attached, so this change can be undone.
   */
  public void setText(final String text) {
    if (isEditable) {
      documentListenerEnabled = false;
      ((EditableComboBoxEditor) editor).setText(text);
      documentListenerEnabled = true;
    }
  }

  /**
   * The selection accessors below report -1 or null when the combo is not editable.
   */
  public int getSelectionStart() {
    if (isEditable) {
      return ((EditableComboBoxEditor) editor).getSelectionStart();
    } else {
      return -1;
    }
  }

  public int getSelectionEnd() {
    if (isEditable) {
      return ((EditableComboBoxEditor) editor).getSelectionEnd();
    } else {
      return -1;
    }
  }

  public String getSelectedText() {
    if (isEditable) {
      return ((EditableComboBoxEditor) editor).getSelectedText();
    } else {
      return null;
    }
  }

  public void setSelectedText(int start, int end) {
    if (isEditable) {
      ((EditableComboBoxEditor) editor).select(start, end);
    }
  }

  /**
   * upper wins when both upper and lower are set; either applies to later inserts and renders
   * only.
   */
  public void setUpper(boolean upper) {
    this.upper = upper;
  }

  public void setLower(boolean lower) {
    this.lower = lower;
  }
  
  /**
   * Changes the Item in place without notifying the model.
   */
  public void modifyItemAt(int index, String value) {
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      item.setText(value);
    }
  }
  
  /**
   * If the item is selected, it is removed and reinserted so the model notifies its listeners,
   * then selected again to pick up the new icon.
   */
  public void modifyItemAt(int index, Icon icon) {
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      item.setIcon(icon);
      if (getSelectedIndex() == index) {
        DefaultComboBoxModel model = (DefaultComboBoxModel) getModel();
        model.removeElement(item);
        model.insertElementAt(item, index);
        setSelectedIndex(index);
      }
    }
  }

  public void modifyItemAt(int index, String value, Icon icon) {
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      item.setText(value);
      item.setIcon(icon);
    }
  }

  /**
   * Hidden data travels with the Item but is never displayed.
   */
  public void setHiddenDataAt(int index, Object value) {
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      if (item != null) {
        item.setHiddenData(value);
      }
    }
  }

  public Object getHiddenDataAt(int index) {
    Object ret = null;
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      if (item != null && item.getHiddenData() != null) {
        ret = item.getHiddenData();
      }
    }
    return ret;
  }

  /**
   * Per-item colours are used by the renderers only for non-selected rows.
   */
  public void setColorAt(int index, int colmn, final Color bg, final Color fg) {
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      if (item != null) {
        item.setBackground(bg);
        item.setForeground(fg);
      }
    }
  }
  
  public void setBackgroundColorAt(int index, int colmn, final Color bg) {
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      if (item != null) {
        item.setBackground(bg);
      }
    }
  }

  public void setForegroundColorAt(int index, int colmn, final Color fg) {
    if (index >= 0 && index < getItemCount()) {
      final Item item = (Item) getItemAt(index);
      if (item != null) {
        item.setForeground(fg);
      }
    }
  }
  
  /**
   * An empty combo shown again is laid out at once.
   */
  public void setVisible(final boolean b) {
    super.setVisible(b);
    if (b && getItemCount() == 0) {
      revalidate();
      doLayout();
    }
  }

  public OutAcceptListener getOutAcceptListener() {
    return oaListener;
  }

  public boolean hasFocusEditor() {
  	return editor != null && editor.hasFocus();
  }

  public Color getDisabledBackground() {
    return disabledBackground;
  }

  public void setDisabledBackground(final Color disabledBackground) {
    this.disabledBackground = disabledBackground;
  }

  public Color getDisabledForeground() {
    return disabledForeground;
  }

  public void setDisabledForeground(final Color disabledForeground) {
    this.disabledForeground = disabledForeground;
  }

  /**
   * Opens the popup from the launch method of a SwingWorker.
   */
  public void myshowPopup() {
    new SwingWorker(false) {
      public void launch() {
        setPopupVisible(true);
      }
    }.start();
  }
  
  /**
   * True only when drawBorder is set and the combo's border has non-zero insets.
   */
  private boolean hasBorder() {
    if (isDrawBorder()) {
      final Border border = getBorder();
      if (border != null) {
        final Insets insets = border.getBorderInsets(this);
        return insets != null && !insets.equals(new Insets(0, 0, 0, 0));
      }
    }
    return false;
  }

  /**
   * Renderer for non-native combos. Each call records the list as popupList and shows filtered,
   * case-converted text with the item's icon. Selected rows use the renderer's selection colours,
   * else the list's. Other rows use the item's colours, else the combo-wide defaults.
   */
  private class LabelCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;

    private Color rendererBackground;
    private Color rendererForeground;
    private Color rendererSelBackground;
    private Color rendererSelForeground;
    private Item currItem;
    
    public LabelCellRenderer() {
      setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
    }
    
    void setNoSelBG(Color c) {
      rendererBackground = c;
    }
    
    void setNoSelFG(Color c) {
      rendererForeground = c;
    }
    
    void setSelBG(Color c) {
      rendererSelBackground = c;
    }
    
    void setSelFG(Color c) {
      rendererSelForeground = c;
    }

    public Component getListCellRendererComponent(final JList list,
        final Object value, final int index, final boolean isSelected,
        final boolean cellHasFocus) {
      popupList = list;
      
      setOpaque(true);
      
      if (value != null) {
        currItem = (Item) value;
        final String input = currItem.getText();
        String temp = checkInInputFilter(input);
        if (upper) {
          temp = Factory.toUpperCase(temp, getUpperLowerMethod()); 
        } else if (lower) {
          temp = Factory.toLowerCase(temp, getUpperLowerMethod());
        }
        setText(temp);
        setIcon(currItem.getIcon());
        if (isSelected) {
          setBackground(rendererSelBackground != null ? 
              rendererSelBackground : list.getSelectionBackground());
          setForeground(rendererSelForeground != null ? 
              rendererSelForeground : list.getSelectionForeground());
        } else {
          setBackground(currItem.getBackground() != null ?
              currItem.getBackground() : rendererBackground);
          setForeground(currItem.getForeground() != null ?
              currItem.getForeground() : rendererForeground);
        }
      } else {
        setText("");
        setIcon(null);
      }
      return this;
    }
  }
  
  /**
   * Renderer for native combos, built on the default list renderer. Selected rows keep the default
   * colours unless selection colours are set; other rows use the item's colours, else the combo's.
   */
  private class NativeCellRenderer extends DefaultListCellRenderer {

    private Item currItem;
		private Color rendererSelBackground;
		private Color rendererSelForeground;
    
    void setSelBG(Color c) {
      rendererSelBackground = c;
    }
    
    void setSelFG(Color c) {
      rendererSelForeground = c;
    }
    
    public void setBounds(int x, int y, int width, int height) {
      // Without an editor, non-HTML text is cut one character at a time until text, icon, gap and
      // insets fit the width; at least one character remains. Example: width 100 and extra 24 stop
      // the cut once the text width drops below 76.
      if (width > 0 && editor == null && currItem != null) {
        String text = getText();
        if (!text.toLowerCase().startsWith("<html>")) {
          int len = text.length();
          FontMetrics fm = getFontMetrics(getFont());
          int w = fm.stringWidth(text);
          int extra = (currItem.getIcon() != null ? currItem.getIcon().getIconWidth() : 0) +
                       getIconTextGap();
          extra += (getInsets().left + getInsets().right);
          w += extra;
          while (w >= width && text.length() > 1) {
            text = text.substring(0, text.length() - 1);
            w = fm.stringWidth(text) + extra;
          }
          if (text.length() < len) {
            setText(text);
          }          
	      }
      }
     
      super.setBounds(x, y, width, height);
    }

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {

      // The focus indicator is shown only when the combo owns focus and the row is selected.
      super.getListCellRendererComponent(list, value, index, isSelected,
          ComboBox.this.isFocusOwner() && isSelected);
      popupList = list;

      if (value != null) {
        currItem = (Item) value;
        String temp = currItem.getText();
        String input = checkInInputFilter(temp);
        if (upper) {
          input = Factory.toUpperCase(input, getUpperLowerMethod());
        } else if (lower) {
          input = Factory.toLowerCase(input, getUpperLowerMethod());
        }
        setText(input);
  			setIcon(currItem.getIcon());
  			if (isSelected) {
  			  if (rendererSelBackground != null) {
						setBackground(rendererSelBackground);
  			  }
  			  
  			  if (rendererSelForeground != null) {
						setForeground(rendererSelForeground);
  			  }
  			} else {
  			  if (currItem.getBackground() != null) {
  				  setBackground(currItem.getBackground());
  			  } else {
						setBackground(ComboBox.this.getBackground());
  			  }
  				
  				if (currItem.getForeground() != null) {
    			  setForeground(currItem.getForeground());
  			  } else {
    				setForeground(ComboBox.this.getForeground());
  			  }
  			}
      } else {
        setText("");
  			setIcon(null);
      }
      return this;
    }
  }
  
  public void setToolTipText(String text) {
    super.setToolTipText(text);
    if (editor != null) {
      editor.setToolTipText(text);
    }
  }
  
  /**
   * Printable ASCII, space through tilde.
   */
  private static boolean isPrintableChar(final int c) {
    return ((c >= 0x20) && (c <= 0x7e));
  }

  /**
   * Copies text and icon into new Items appended after the existing ones. super.addItem keeps the
   * Item as built; the overridden addItem would wrap its toString and drop the icon.
   */
  public void copyItems(final ComboBox srcCmb) {
    final int n = srcCmb.getItemCount();
    Item srcItem = null;
    Item newItem = null;
    for(int i = 0; i < n; i++) {
      srcItem = (Item) srcCmb.getItemAt(i);
      newItem = new Item(srcItem.getText(), srcItem.getIcon());
      super.addItem(newItem);
    }
  }

  // editable
  
	public void cut() {
	  if (isEditable) {
	    ((EditableComboBoxEditor) editor).cut();
	  }
   }
  
  public void copy() {
    if (isEditable) {
      ((EditableComboBoxEditor) editor).copy(); 
    }
  }
  
  /**
   * Pastes the system clipboard's text through the document, so the filter, case and length rules
   * apply. It replaces the selection or inserts at the caret; failures such as non-text contents
   * are printed.
   */
  public void paste() {
    if (isEditable) {
      Transferable clipData = getToolkit().getSystemClipboard()
      .getContents(this);
      try {        
        String s = (String) (clipData
            .getTransferData(DataFlavor.stringFlavor));
        final EditableComboBoxEditor editor = (EditableComboBoxEditor) this.editor;
        if (hasSelection()) {
          editor.replaceSelection(s);
        } else {
          editor.getDocument().insertString(editor.getCaretPosition(), 
              s, null);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }      
    }
  }
  
  public void replaceSelection(String s) {
    if (isEditable) {
      ((EditableComboBoxEditor) editor).replaceSelection(s); 
    }
  }
  
  public boolean hasSelection() {
    if (isEditable) {
      final EditableComboBoxEditor editor = (EditableComboBoxEditor) this.editor;
      return editor.getSelectionStart() != editor.getSelectionEnd();
    } else {
      return false;
    }
  }

  /**
   * The undo history comes from every editor's document edits, except those made in setItem.
   */
  public void undo() {
    if (isEditable && undoManager.canUndo()) {
      try {
        undoManager.undo();
      } catch (final CannotUndoException cannotUndoException) {
        System.err.println(cannotUndoException);        
      }
    }
  }
  
  public void redo() {
    if (isEditable && undoManager.canRedo()) {
      try {
        undoManager.redo();
      } catch (final CannotRedoException cannotRedoException) {
        System.err.println(cannotRedoException);   
      }
    }
  }
  
  public boolean canUndo() {
    return isEditable && undoManager.canUndo();
  }
  
  public boolean canRedo() {
    return isEditable && undoManager.canRedo();
  }
  
  /**
   * Stored on the current editor instance; an editor built by a later setEditable starts without
   * it.
   */
  void setPlaceholder(String text) {
    if (editor != null && editor instanceof EditableComboBoxEditor) {
      ((EditableComboBoxEditor) editor).placeholder = text;
      repaint();      
    }
  }
  
  void setPlaceholderColor(Color placeHolderColor) {
    if (editor != null && editor instanceof EditableComboBoxEditor) {
      ((EditableComboBoxEditor) editor).placeholderColor = placeHolderColor;
      repaint();      
    }
  }
  
  void setDisabledPlaceholderColor(Color disabledPlaceHolderColor) {
    if (editor != null && editor instanceof EditableComboBoxEditor) {
      ((EditableComboBoxEditor) editor).disabledPlaceholderColor = disabledPlaceHolderColor;
      repaint();  
    }
  }
  
  public void setName(String name) {
    this.name = name;
    if (editor != null) {
      editor.setName(this.name);
    } else {
      super.setName(this.name);
    }
  }
  
  public void setControlEditor(boolean flag) {
		iscontroleditor = flag;
	}
	
  public int getUpperLowerMethod() {
    return upperLowerMethod;
  }

  public void setUpperLowerMethod(int upperLowerMethod) {
    this.upperLowerMethod = upperLowerMethod;
  }
  
  public boolean isDefaultShortcutsEnabled() {
    return defaultShortcutsEnabled;
  }

  public void setDefaultShortcutsEnabled(boolean defaultShortcutsEnabled) {
    this.defaultShortcutsEnabled = defaultShortcutsEnabled;
  }
  
  /**
   * Null clears the set; the editable editor checks typed keys against it.
   */
  protected void setAcceptedControlCharacters(String acceptedControlChars) {
    this.acceptedControlChars = 
      acceptedControlChars != null ? acceptedControlChars.toCharArray() : null;
  }
  
  /**
   * The colour goes to whichever renderer was installed in the constructor.
   */
  public void setSelectionBackground(final Color bg) {
  	if (renderer instanceof LabelCellRenderer) {
  	  ((LabelCellRenderer) renderer).setSelBG(bg);
  	} else {
  	  ((NativeCellRenderer) renderer).setSelBG(bg);
  	}
  }
  
  public Color getSelectionBackground() {
    if (renderer instanceof LabelCellRenderer) {
      return ((LabelCellRenderer) renderer).rendererSelBackground;      
    } else {
      return ((NativeCellRenderer) renderer).rendererSelBackground;
    }
  }
  
  public void setSelectionForeground(final Color fg) {
    if (renderer instanceof LabelCellRenderer) {
      ((LabelCellRenderer) renderer).setSelFG(fg);
    } else {
      ((NativeCellRenderer) renderer).setSelFG(fg);
    }
  }

  public Color getSelectionForeground() {
    if (renderer instanceof LabelCellRenderer) {
      return ((LabelCellRenderer) renderer).rendererSelForeground;      
    } else {
      return ((NativeCellRenderer) renderer).rendererSelForeground;
    }
  }
  
  /**
   * May be null for a native non-editable combo.
   */
  public JComponent getDragDropComponent() {
    return editor;
  }
  
  /**
   * A listener enables dragging in insert drop mode with a new FromToTransferHandler. Null turns
   * dragging off and removes the handler if one was installed. Nothing happens unless the combo is
   * editable.
   */
  public void setDragComponent(OutDragListener listener) {
    if (isEditable && editor != null) {
    	if (listener != null) {
    		((EditableComboBoxEditor) editor).setDropMode(DropMode.INSERT);
    		((EditableComboBoxEditor) editor).setDragEnabled(true);
  			ftth = new FromToTransferHandler(listener, 1); 
    		((EditableComboBoxEditor) editor).setTransferHandler(ftth);
    	} else {
    		((EditableComboBoxEditor) editor).setDragEnabled(false);
    		if (ftth != null) {
    			((EditableComboBoxEditor) editor).setTransferHandler(null);
        }
    	}
    }
  }
  
  public void setInputFilter(String inputFilter) {
    if (this.inputFilter == null || !this.inputFilter.equals(inputFilter)) {
      this.inputFilter = inputFilter;
    }
  }
  
  public boolean hasInputFilter() {
    return inputFilter != null && inputFilter.length() > 0;
  }
  
  /**
   * Recompiles the filter as a regex on each call; an invalid pattern accepts nothing. Example:
   * filter "[0-9]" accepts '5' but not 'a'.
   */
  public boolean charInInputFilter(char c) {
    boolean cont = false;
    Pattern pattern = null;
    try {
      pattern = Pattern.compile(inputFilter);
    } catch (PatternSyntaxException e) {
    }
    if (pattern == null) {
      return cont;
    }
    
    Matcher matcher = pattern.matcher("");
    matcher.reset(String.valueOf(c));
    cont = matcher.find();
    
    return cont;
  }
  
  /**
   * Keeps only the characters accepted by the filter; null, empty input or no filter returns the
   * input unchanged. Example: "a1b2" with "[0-9]" gives "12".
   */
  private String checkInInputFilter(String in) {
    String ritorno = "";
    if (in != null && in.length() > 0 && hasInputFilter()) {
      // Controllo i caratteri uno per uno
      for (int i = 0; i < in.length(); i++) {
        char inchar = in.charAt(i);
        if (charInInputFilter(inchar)) {
          ritorno += inchar;
        }
      }
    } else {
      ritorno = in;
    }
    return ritorno;
  }

  public int getIwcInputType() {
    return iwcInputType;
  }

  /**
   * Applied at once when editable; setEditable applies it again on a switch to editable.
   */
  public void setIwcInputType(int iwcInputType) {
    this.iwcInputType = iwcInputType;
    if (isEditable) {
      WebClientUtility.setInputMode((EditableComboBoxEditor) editor, iwcInputType);
    }
  }
}
