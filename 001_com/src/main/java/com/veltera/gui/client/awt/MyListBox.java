/*
 * A list box built from a PicobolList, with an optional column of four paging buttons and an
 * optional one-line search field, placed by hand since the layout is null. The buttons, the list's
 * navigation keys and the search field do not move through data themselves; they notify every
 * registered PagedListBoxListener through prevItem, nextPage, search and the like, and each event
 * carries the same id numbers PagedGridEvent names FIRST to ACTIONEND. Size comes from the font
 * metrics, rows and size, not from the caller's width and height. F4 toggles the search field, and
 * while it is shown it takes focus instead of the list.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.IsguiWorker;
import com.veltera.gui.PagedListBoxEvent;
import com.veltera.gui.PagedListBoxListener;
import com.veltera.gui.client.LocalFontCmp;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;
import java.util.Vector;

public class MyListBox extends Container {
	private static final float NO_PAGED_WIDTH_INSETS = 2.3f;
	protected final PicobolList	list;
	protected TextArea			textField; 
	private boolean			noSearch		= false,
							paged			= false;
	protected Panel 		buttonPanel;
	private boolean searchActivated;
	protected PicobolAwtButton btnPrev, btnPPrev, btnNext, btnPNext;
	private int rows, size, width, height;

	private int 		sortOrder;
	private boolean 	focus,
				fireFocusEvent	= true;
	private int dividersSize;
	private Vector 		pListeners		= new Vector(),
							focusListeners	= new Vector(),
							mouseListeners	= new Vector();
	private GuiFactoryImpl gf;
	private LocalFontCmp font;
	private boolean focusEvent		= true;

	public MyListBox(GuiFactoryImpl gf, int rows, int size, boolean paged, boolean noSearch, int dividersSize)
	{
		super();
		this.gf		= gf;
		// enable all event types
		enableEvents(-1L);
		this.rows	= rows; 
		this.size	= size;
		this.noSearch = noSearch;
		this.paged = paged;
		list = new PicobolList();
		setLayout(null);
		// The search field exists only for paged boxes with search allowed; showTextField and
		// hideTextField do nothing when it is null.
		if (paged &&!noSearch) {
			textField = new TextArea("",1,1,TextArea.SCROLLBARS_NONE);
			textField.addTextListener(new TextListener() {
				// Selects the first item whose trimmed text starts with the typed text, ignoring
				// case unless sortOrder is 2. Unless some item equals the text exactly, listeners
				// are then asked to search with it. With items "Apple" and "Banana", typing "ba"
				// selects index 1 and fires search, while "banana" selects it and fires nothing.
				// Empty text selects nothing and fires search with "".
				public void textValueChanged(TextEvent evt) {
					int selIdx	= 0;
					boolean found = false,
									   foundequals = false;
					int count = list.getItemCount();
					String text = textField.getText();
					while (!found && selIdx < count) {
						if (text.length() > 0) {
							String comp = list.getItem(selIdx).trim();
							if (sortOrder != 2) {
								text = text.toLowerCase();
								comp = comp.toLowerCase();
							}
							if (comp.startsWith(text)) {
								found = true;
								if (comp.toLowerCase().equals(text.toLowerCase())) {
									foundequals = true;
								}
								// Breaking before the increment leaves selIdx on the matching
								// item.
								break;
							}
						}
						selIdx++;
					}
					if (found) {
						list.select(selIdx);
					}
					if (!foundequals) {
						Enumeration en = pListeners.elements();
						PagedListBoxEvent ple = new PagedListBoxEvent(textField, 2105, text);
						while(en.hasMoreElements()) {
							((PagedListBoxListener)en.nextElement()).search(ple);
						}
					}
				}
			});
			textField.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent evt) {
					if (evt.getKeyCode() == KeyEvent.VK_F4 && searchActivated) {
						hideTextField();
					}
				}
				public void keyReleased(KeyEvent evt) {}
				public void keyTyped(KeyEvent evt) {}
			});
		}  
		if (paged) {
			buttonPanel = new Panel();
			buttonPanel.setLayout(new GridLayout(4,1));
			// waitForAll blocks until all four images have loaded, so the buttons get complete
			// images; on interruption the thread's interrupt flag is set again.
			MediaTracker mt = new MediaTracker (this);
			Image imgPrev = getToolkit().getImage(getClass().getResource("prev.gif"));
			mt.addImage(imgPrev, 0);
			Image imgPPrev = getToolkit().getImage(getClass().getResource("pageprev.gif"));
			mt.addImage(imgPPrev, 0);
			Image imgNext = getToolkit().getImage(getClass().getResource("succ.gif"));
			mt.addImage(imgNext, 0);
			Image imgPNext = getToolkit().getImage(getClass().getResource("pagesucc.gif"));
			mt.addImage(imgPNext, 0);
			try {
				mt.waitForAll();
			} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
			}
			btnPrev  = new PicobolAwtButton(0,imgPrev); 
			btnPrev.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Before the paging event, mouse listeners get a synthetic press, so a button
					// click looks to them like a press on the list.
					fireMouseEvent();
					Enumeration en = pListeners.elements();
					PagedListBoxEvent ple = new PagedListBoxEvent(list, 2100);
					while(en.hasMoreElements()) {
						((PagedListBoxListener)en.nextElement()).prevItem(ple);
					}
					requestFocus();
				}
			});
			buttonPanel.add(btnPrev);
			btnPPrev  = new PicobolAwtButton(0,imgPPrev); 
			btnPPrev.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fireMouseEvent();
					Enumeration en = pListeners.elements();
					PagedListBoxEvent ple = new PagedListBoxEvent(list, 2101);
					while(en.hasMoreElements()) {
						((PagedListBoxListener)en.nextElement()).prevPage(ple);
					}
					requestFocus();
				}
			});
			buttonPanel.add(btnPPrev);
			btnPNext  = new PicobolAwtButton(0,imgPNext); 
			btnPNext.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fireMouseEvent();
					Enumeration en = pListeners.elements();
					PagedListBoxEvent ple = new PagedListBoxEvent(list, 2102);
					while(en.hasMoreElements()) {
						((PagedListBoxListener)en.nextElement()).nextPage(ple);
					}
					requestFocus();
				}
			});
			buttonPanel.add(btnPNext);
			btnNext  = new PicobolAwtButton(0,imgNext); 
			btnNext.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					fireMouseEvent();
					Enumeration en = pListeners.elements();
					PagedListBoxEvent ple = new PagedListBoxEvent(list, 2103);
					while(en.hasMoreElements()) {
						((PagedListBoxListener)en.nextElement()).nextItem(ple);
					}
					requestFocus();
				}
			});
			buttonPanel.add(btnNext);
			add(buttonPanel);
			list.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent evt) {}
				public void keyReleased(KeyEvent evt) {}
				// Home, End, Page Up and Page Down always go to the listeners. Up and Down go only
				// from the first or last item, where the list itself cannot move any further.
				public void keyPressed(KeyEvent evt)
				{
					Enumeration en = pListeners.elements();
					PagedListBoxEvent ple = null;
					switch (evt.getKeyCode())
					{
					case java.awt.event.KeyEvent.VK_HOME:
						ple = new PagedListBoxEvent(list, 2099);
						while(en.hasMoreElements()){
							((PagedListBoxListener)en.nextElement()).firstItem(ple);
						}
						break;
					case java.awt.event.KeyEvent.VK_PAGE_UP:
						ple = new PagedListBoxEvent(list, 2101);
						while(en.hasMoreElements()){
							((PagedListBoxListener)en.nextElement()).prevPage(ple);
						}
						break;
					case java.awt.event.KeyEvent.VK_PAGE_DOWN:
						ple = new PagedListBoxEvent(list, 2102);
						while(en.hasMoreElements()){
							((PagedListBoxListener)en.nextElement()).nextPage(ple);
						}
						break;
					case java.awt.event.KeyEvent.VK_END:
						ple = new PagedListBoxEvent(list, 2104);
						while(en.hasMoreElements()){
							((PagedListBoxListener)en.nextElement()).lastItem(ple);
						}
						break;
					case java.awt.event.KeyEvent.VK_UP:
						if (list.getSelectedIndex() == 0) {
							ple = new PagedListBoxEvent(list, 2100);
							while(en.hasMoreElements()){
								((PagedListBoxListener)en.nextElement()).prevItem(ple);
							}
						}
						break;
					case java.awt.event.KeyEvent.VK_DOWN:
						if (list.getSelectedIndex() == list.getItemCount()-1) {
							ple = new PagedListBoxEvent(list, 2103);
							while(en.hasMoreElements()){
								((PagedListBoxListener)en.nextElement()).nextItem(ple);
							}
						}
						break;
					case KeyEvent.VK_F4:
						if (!noSearch) {
							if (!searchActivated) {
								showTextField();
							}
							else  {
								hideTextField();
							}
						}
						break;
					}
				}
			});
		}
		add(list);
		addFocusListener(new FocusListener() {
			// Focus given to the container is passed on to the list.
			public void focusGained(FocusEvent e) {
				list.requestFocus();
			}
			public void focusLost(FocusEvent e) {}
		});
	}

	/**
	 * The MOUSE_PRESSED event has the list as source, zero time, modifiers and position, and
	 * reaches only listeners added through addMouseListener.
	 */
	private void fireMouseEvent() {
		Enumeration e = mouseListeners.elements();
		while (e.hasMoreElements()) {
			((MouseListener)e.nextElement()).mousePressed(
				new MouseEvent(list, MouseEvent.MOUSE_PRESSED,
						0,0, 0, 0, 0, false));
		}
	}

	/**
	 * Gives "" when the box has no search field.
	 */
	public String getSearchText() {
		if (paged && !noSearch) {
			return textField.getText();
		}
		return "";
	}

	public void showTextField() {
		if (textField == null) {
			return;
		}
		// Index 0 puts the field first among the children.
		add (textField, 0);
		addButtonPanel(width, height);
		// height/3*2 uses integer division: a height of 85 puts the field at y 56.
		textField.setBounds(0, height/3*2, width -10, 21); //21 is default height 
		textField.requestFocus();
		addList(width, height);
		searchActivated = true;
	}

	public void hideTextField() {
		if (textField == null) {
			return;
		}
		// Only the field is removed; the list keeps its bounds, and the buttons are placed again
		// by the next size change.
		remove(textField);
		list.requestFocus();    
		searchActivated = false;
	}

	/**
	 * Focus goes to whichever control takes input at the moment, so the paging buttons hand focus
	 * back to the search field while it is open.
	 */
	public void requestFocus() {
		if (searchActivated) {
			textField.requestFocus();
		} else {
			list.requestFocus();
		}
	}

	/**
	 * The buttons take a 10-pixel strip along the right edge at full height.
	 */
	private void addButtonPanel(int width, int height) {
		buttonPanel.setBounds(width - 10, 0, 10, height);
	}
	private void addList(int width, int height) {
		list.setBounds(0,0,width,height);
	}

	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	/**
	 * The w and h passed in are replaced. Width is (size + dividersSize + 1) character widths,
	 * plus 2.3 widths, truncated, when unpaged; height is rows line heights plus 5. With size 10,
	 * dividersSize 0, a width of 8 and unpaged: 11*8 = 88, plus (int)18.4 = 18, gives 106. Five
	 * rows of height 16 give 85.
	 */
	public void setBounds(int x, int y, int w, int h) {
		LocalFontCmp f = font;
		if (font == null) {
			// Without a font set through setFont(LocalFontCmp), the metrics come from the list's
			// own current font.
			f = new AwtFontCmp(gf,list.getFont());
		}
		int fontWidth = f.getWidth();
		int fontHeight = f.getHeight();
		w = (size + dividersSize + 1) * fontWidth;
		if (!paged) {
			w += (int)(fontWidth * NO_PAGED_WIDTH_INSETS);
		}
		h = (rows * fontHeight);
		h = h + 5;
		// Children are laid out again only when the computed size changes. A move to a new
		// position with the same size only updates the position.
		super.setBounds(x,y,w,h);
		if (this.width != w || this.height != h) {
			this.width = w;
			this.height = h;
			if (paged) {
				addButtonPanel(width,height);
			}
			addList(width,height);
		}
		validate();
	}

	public void addListener( PagedListBoxListener l) {
		pListeners.addElement(l);
	}

	/**
	 * Item, key and mouse listeners register on the inner list, since it receives the user's
	 * input.
	 */
	public void addItemListener(ItemListener l){
		list.addItemListener(l);
	}

	public void addKeyListener(KeyListener l){
		list.addKeyListener(l);
	}

	public void removeListener( PagedListBoxListener l) {
		pListeners.remove(l);
	}

	public void removeItemListener(ItemListener l){
		list.removeItemListener(l);
	}

	public void removeKeyListener(KeyListener l){
		list.removeKeyListener(l);
	}

	public void addMouseListener(MouseListener l){
		list.addMouseListener(l);
		// Also kept here so that the paging buttons can send their synthetic presses to it.
		mouseListeners.addElement(l);

	}

	public void removeMouseListener(MouseListener l){
		list.removeMouseListener(l);
		mouseListeners.removeElement(l);
	}

	/**
	 * 
	 * List compatible methods
	 * 
	 */
	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public int getItemCount() {
		return list.getItemCount();
	}

	public void select (int idx) {
		// Indexes outside the items are ignored rather than passed on to the list (which would
		// keep them as its selection).
		if (idx < 0 || idx >= list.getItemCount()) {
			return;
		}
		list.select(idx);
	}

	public void removeitem (int idx) {
		list.remove(idx);
	}
	public void removeAllitems () {
		list.removeAll();
	}
	public void add (String s) {
		list.add(s);
	}
	public void add (String s, int idx) {
		list.add(s, idx);
	}
	public void makeVisible(int idx) {
		list.makeVisible(idx);
	}

	public void setFont(LocalFontCmp f) {
		setFont(f.getFont());
		// The wrapper is stored after the font is applied, and setBounds then takes its width and
		// height from it.
		font = f;
	}
	public void setFont(Font f) {
		// The check covers calls made before the constructor assigns list.
		if (list != null) {
			list.setFont(f);    
		} else {
			super.setFont(f);
		}
	}
	public Font getFont() {
		return list.getFont();
	}
	public void deselect(int idx) {
		list.deselect(idx); 
	}
	public void setSortOrder(int so) {
		sortOrder = so;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (list != null) {
			list.setEnabled(b);
		}
		// The four buttons are created together with the panel, so a non-null panel means all of
		// them exist.
		if (buttonPanel != null){
			btnNext.setEnabled(b);
			btnPNext.setEnabled(b);
			btnPrev.setEnabled(b);
			btnPPrev.setEnabled(b);
		}
	}
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (list != null) {
			list.setVisible(b); 
		}
		if (buttonPanel != null) {
			buttonPanel.setVisible(b);
		}
		if (b) {
			// After showing, the tree is validated in an IsguiWorker's launch(), under the AWT
			// tree lock, as Container.validate holds it for validateTree.
			new IsguiWorker(false) {
				public void launch() {
					synchronized (getTreeLock()) {
						MyListBox.this.validateTree();
					}
				}
			}.start();
		}
	}
}
