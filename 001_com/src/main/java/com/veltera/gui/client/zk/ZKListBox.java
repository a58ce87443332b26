package com.veltera.gui.client.zk;

import com.veltera.gui.ScreenUtility;
import com.veltera.types.CobolVar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zul.AbstractListModel;
import org.zkoss.zul.Box;
import org.zkoss.zul.Button;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listcell;
import org.zkoss.zul.Listhead;
import org.zkoss.zul.Listheader;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.ListitemRenderer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.event.ListDataEvent;

public class ZKListBox extends Box implements ZKConstants
{
	private static final int K_MIN_HEIGHT_FOR_BUTTONS = 100;

	private static final long serialVersionUID = 1L;
    public final String rcsid = "$Id: ZKListBox.java 22999 2016-12-16 10:11:15Z devuser $";

    RemoteListBox parent;

    int removeallelements = 0;

	/**
	 * Width of the panel holding the paging buttons
	 */
	protected static final int BUTTON_PANEL_WIDTH=20;

	/**
	 * Width of the vertical scroller
	 */
	protected static final int VSCROLL_WIDTH=20;

	/**
	 * Define the intermediate space
	 */
	protected static final int DIVIDER_INSET=1;

	/**
	 * Align columns values to the unalignment 
	 */
	public static final int UNALIGNED = 0;
	/**
	 * Align columns values to the center
	 */
	public static final int CENTER = 1;

	/**
	 * Align columns values to the right
	 */
	public static final int RIGHT = 2;
	
	/**
	 * Align columns values to the left
	 */
	public static final int LEFT = 3;
	
	private boolean isSearchBoxVisible;

	/**
	 * Data model that can defer the change events during a mass update
	 */
	private class MassUpdateListModel extends AbstractListModel
	{
		private static final long serialVersionUID = 1L;
		
		private Vector delegate = new Vector();
		private int massUpdate;

		public void setMassUpdate (int newMassUpdate)
		{
			// Only the switch from a nonzero level back to 0 flushes. The deferred removal range
			// is fired first, then one change over the whole current contents, then the saved
			// thumb position is restored. Any other call, including entering mass update, only
			// records the thumb position.
			if (newMassUpdate != massUpdate && newMassUpdate == 0)
			{
				int size;
				if (removeallelements > 0)
				{
					// removeallelements holds the size the list had when it was cleared during
					// mass update. That range is refreshed separately because the current size may
					// be smaller.
					fireEvent (ListDataEvent.CONTENTS_CHANGED, 0, removeallelements - 1);
				}
				removeallelements = 0;
				size = delegate.size ();
				// The scroll bar flag is only ever set here, never cleared. A list longer than
				// rows is marked as scrolling after a bulk load.
				if (size > rows) isScrollBarVisible = true;
				// With an empty list this fires the range 0..-1.
				fireEvent (ListDataEvent.CONTENTS_CHANGED, 0, size - 1);
				setThumbPosition(thumbPosition);
			}
			else
			{
				// This runs before massUpdate takes its new value, so on entry into mass update
				// the first visible index is still read and saved. Once massUpdate is nonzero,
				// getThumbPosition returns the saved value unchanged.
				getThumbPosition ();
			}
			massUpdate = newMassUpdate;
		}

	    /**
	     * Returns the item obtained from the delegate Vector
	     */
		@Override
		public Object getElementAt (int index)
		{
			// An out-of-range index yields an empty String, not null. Callers such as getItemAt
			// therefore get "" for index -1 (no selection). Casting that result to ZKListItem
			// would fail.
			if (index >= 0 && index < delegate.size())
				return (ZKListItem) delegate.elementAt (index);
			else
				return "";
		}

	    /**
	     * Returns the size of the delegate Vector
	     */
		@Override
		public int getSize ()
		{
		  return delegate.size();
		}

	    /**
	     * Repaints all displayed items
	     */
		public void repaint ()
		{
			fireEvent (ListDataEvent.CONTENTS_CHANGED, 0, delegate.size() - 1);
		}
		
	    /**
	     * Adds the specified item to the delegate Vector
	     *  
	     * @param item ListItem to add as the last element
	     */
	    public void addElement (ZKListItem item)
	    {
	    	int size;

			size = delegate.size ();

			delegate.addElement (item);

			if (massUpdate == 0)
				fireEvent (ListDataEvent.INTERVAL_ADDED, size, size);
	    }

		/**
	     * Adds the specified item to the delegate Vector at position idx
		 *
		 * @param idx index of the item to be inserted
		 * @param item ListItem to insert
		 */
		public void add (int idx, ZKListItem item)
		{
			int size;

			size = delegate.size ();

			// An index past the end appends instead of throwing. An index equal to the size is a
			// normal append at that position.
			if (idx <= size)
			{
				delegate.add (idx, item);
				if (massUpdate == 0)
					fireEvent (ListDataEvent.INTERVAL_ADDED, idx, idx);
			}
			else
			{
				delegate.addElement (item);
				if (massUpdate == 0)
					fireEvent (ListDataEvent.INTERVAL_ADDED, size, size);
			}
		}

	    /**
	     * Deletes the component at the specified index from the delegate Vector
	     *  
	     * @param idx the index of the object to remove
	     */
		public void removeElementAt (int idx)
		{
			if (idx >= 0 && idx < delegate.size())
			{
				delegate.removeElementAt (idx);

				if (massUpdate == 0) fireEvent (ListDataEvent.INTERVAL_REMOVED, idx,idx);
			}
		}

	    /**
	     * Removes all the items from the Vector
	     */
		public void removeAllElements ()
		{
			int size = delegate.size ();
			if (size > 0)
			{
				// Outside mass update the removal event is fired at once. Inside it, the old size
				// is kept so setMassUpdate(0) can refresh those rows later.
				delegate.removeAllElements ();
				removeallelements = 0;
				if (massUpdate == 0)
					fireEvent (ListDataEvent.INTERVAL_REMOVED, 0, size - 1);
				else
					removeallelements = size;
			}
		}

	    /**
	     * Returns the elements of the Vector as a Enumeration
	     */
		public Enumeration elements ()
		{
			return (delegate.elements());
		}
	}
    
	/**
	 * Draw the cell components for the list
	 */
    private class FastCellRenderer implements ListitemRenderer
    {
		private ZKListItem value;

		public FastCellRenderer ()
		{
			super ();
		}

		public void updateRenderer()
	    {
	    }

		public void render (Listitem item, Object data, int r) 
		{
			if (column == null || column.length == 0)
				return;

			this.value = (ZKListItem) data;

		    String[] tokens = buildTokens (this.value);
		    Column c;

		    int n = column.length;
		    int i;

		    String styleTotCellColor = "";
		    String styleTotCell = "";
		    String styleDivider = "";
		    String styleSeparator = "";

		    if (listfont != null)
		    {
		    	styleTotCell += ZkUtility.fontToStr(listfont);
		    }

		    Color fgcell = getForeground();
		    Color bgcell = getBackground();

		    boolean disabled = list.isDisabled();
		    // the Listbox's own disabled state stops no click: its items take none
		    item.setDisabled(disabled);

		    if (disabled)
		    {
		    	if (fgcell != null) fgcell = fgcell.darker();
		    	if (bgcell != null) bgcell = bgcell.darker();
		    }

			if (fgcell != null) styleTotCellColor += "color:"+ZkUtility.intToStrHEX(fgcell) + ";";
			// A missing background falls back to white so the selection and stripe shading below
			// always have a color to work on.
			if (bgcell == null) bgcell = Color.white;
            if (bgcell != null)
            {
            	boolean sel = item.isSelected();
                // Selected rows are drawn darker. Unselected rows at even indexes are brighter,
                // which gives alternating stripes. A disabled list is darkened once more before
                // this step.
                if(sel) 
                {
                   bgcell = bgcell.darker();
                }
                else
                {
					if (item.getIndex() % 2 == 0)
						bgcell = bgcell.brighter();
                }
            	styleTotCellColor += "background:"+ZkUtility.intToStrHEX(bgcell) + ";";
            }

            // Remove the cells of a previous rendering
            Listcell lc = null;
            // Each removal shifts the remaining cells down. The loop therefore always takes child
            // 0 and repeats it as many times as there were cells at the start.
            List lstch = item.getChildren();
            int lstchn = lstch.size();
            for (i = 0;i < lstchn;i++)
            {
            	lc = (Listcell) lstch.get(0);
            	if (lc != null)
            	{
            		item.removeChild(lc);
            	}
            }
            
			// render runs again for the same Listitem on every repaint. The double-click listener
			// is added only if none is registered yet, so one click does not call mouseClicked
			// several times.
			if (parent.getNotifydblclick())
			{
				if (!Events.isListened(item, Events.ON_DOUBLE_CLICK, true))
				{
					item.addEventListener(Events.ON_DOUBLE_CLICK, new EventListener() 
					{
						public void onEvent(Event evt)
						{
			                parent.mouseClicked ();
			            }
			        });
				}
			}
			
		    for (i = 0; i < n; i++)
		    {
		    	styleDivider = "";
		    	styleSeparator = "";
		    	lc = new Listcell();
	            if (sclass != null)
	            {
	            	lc.setSclass(sclass);
	            }

	            c = column[i];

	            String textUL = "";

	            // Tokens can be fewer than columns, or null where buildTokens stopped early. Such
	            // cells get no label but still receive the row style.
	            if (i < tokens.length && tokens[i] != null)
	            {
		            textUL = tokens[i];
		            if (isUpper())
		            	textUL = textUL.toUpperCase();
		            else if (isLower())
		            	textUL = textUL.toLowerCase();
	            	lc.setLabel (getAlignmentText (textUL, i));
				}

				if (c.divider > 0)
				{
				}

				if (c.divider > 0)
				{
					styleDivider = "border-top:1px solid gray;border-bottom:1px solid gray;border-left:1px solid gray;border-right:1px solid silver;";
				}

				if (c.separator > 0)
				{
					// The separator is already in pixels here (see getSepWidth) and is used as
					// right padding.
					styleSeparator = "padding:0px " + c.separator + "px 0px 0px;";
				}

	            // fontHeight is the font height plus 2 (see setFontCmp), so every row uses the
	            // same line height.
	            lc.setStyle("line-height:"+fontHeight+"px;"+styleTotCell+styleTotCellColor+styleDivider+styleSeparator);
	            lc.setParent(item);
			}
		}
    }
    
    /**
     * Optimized class for handle a list of memorized list items.<br>
     * Now this class holds a reference for all the information of the item
     */
	static class ZKListItem
	{
		static final String encoding = CobolVar.encoding;
		byte[] bytes;
	    String text;
	    Object hiddendata;
	    
	    ZKListItem (String text)
	    {
	    	this.text = text;
	    }
	
	    /**
	     * The text is decoded with CobolVar.encoding. If that encoding is not supported the text
	     * becomes "", but the bytes are still kept.
	     */
	    ZKListItem (byte[] bytes)
	    {
	        this.bytes = bytes;
	        try {
	            text = new String (bytes, encoding);
	        } catch (UnsupportedEncodingException e) {
	            text = "";
	        }
	    }

	    /**
	     * For byte-backed items, the trailing spaces are counted in the decoded text and the same
	     * number of bytes is cut. For example, "AB  " stored in 4 bytes gives diff 2 and a 2-byte
	     * copy. This relies on each trailing space taking one byte in the encoding. When nothing
	     * is trimmed, the same instance is returned.
	     */
	    ZKListItem rightTrim ()
	    {
	        ZKListItem Return;
	        if (bytes != null)
	        {
	            int i;
	            for (i = text.length() - 1; i >= 0; i--) {
	                if (text.charAt(i) != ' ') {
	                    break;
	                }
	            }
	            int diff = text.length() - 1 - i;
	            
	            if (diff > 0) {
	                byte[] newBytes = new byte[bytes.length - diff];
	                System.arraycopy(bytes, 0, newBytes, 0, newBytes.length);
	                Return = new ZKListItem (newBytes);
	            } else {
	                Return = this;
	            }
	        }
	        else
	        {
	            // Text-only items always get a new instance, even when nothing was trimmed.
	            Return = new ZKListItem (ScreenUtility.rightTrim (text));
	        }
	        return (Return);
	    }
	
	    @Override
		public String toString ()
	    {
	    	return text;
	    }
	
	    public void setHiddenData (Object text)
	    {
	    	hiddendata = text;
	    }
	
	    public Object getHiddenData ()
	    {
	    	return hiddendata;
	    }
	}

	private static class Column
	{
		public int alignment;
		public int divider;
		public int separator;
		public int width;
	}

	/**
	 * The data model of the list
	 */
	private MassUpdateListModel model = new MassUpdateListModel ();
	private FastCellRenderer renderer;

	private Vector dataColumns;
	private Vector displayColumns;
	private Vector dividers;
	private int borderInsetsV = 4;

	/**
	 * The sum of all the dividers to subtract
	 */
	private int dividersSize;

	/**
	 * The width of the separation between the columns
	 * 1/10 of the font width for each column
	 */
	private Vector separators;
	private Vector alignments;

	/**
	 * Flag for setting the cell text to Upper or Lower
	 */
	private boolean upper;
	private boolean lower;

	/**
	 * Flag for keeping the items in insertion order
	 */
	private boolean unsorted;

	/**
	 * Sort order of the list
	 */
	private int sortOrder;


	/**
	 * The font width used to count the characters
	 */
	private int fontWidth;

	/**
	 * The font height used to count the lines
	 */
	private int fontHeight;

	private Column column[];
	private Listheader header[];
	private Listhead head;

	private boolean isPaged;
	private boolean isNoSearch;
	private boolean isScrollBarVisible;
	private int thumbPosition;

	private int rows = 5;

	private int origWidth;
	private int origHeight;

	private String StyleTot = "";
	private String StyleTotList = "";

	/**
	 * Foreground
	 */
	private Color fg;

	/**
	 * Background
	 */
	private Color bg;

	private Textbox searchBox; 
	private Button bSearchBox;
	
	/**
	 * Top left coordinate
	 */
	private int x;
	
	/**
	 * Top left coordinate
	 */
	private int y;

	/**
	 * Original width
	 */
	private int w;

	/**
	 * Original height
	 */
	private int h;
	
	private Button[] buttons;
	private Button hamburgerBtn;

	private LocalFontCmp fontCmp;
	private Font listfont;
	private JListWithDividers list;
	private Vbox divbutton;
	private GuiFactoryImpl gf;

	private boolean stylebutton1;

	private String sclass;

	/**
	 * Configured to allow the dividers
	 */

	private class JListWithDividers extends Listbox
	{
		private static final long serialVersionUID = 1L;
		
		public JListWithDividers ()
	    {
	    	super ();
	    }
	}

	/**
	 * Method that creates a list for input with some selection mode
	 */
	public ZKListBox (GuiFactoryImpl gf, RemoteListBox par)
	{
		this (gf, par, false, false, false);
	}

	/**
	 * Method that creates a list for input with some selection mode
	 */
	public ZKListBox (GuiFactoryImpl gf, RemoteListBox par, boolean p, boolean ns, boolean sb1)
	{
		super ();

   		parent = par;
   		stylebutton1 = sb1;
   		this.gf = gf;

   		StyleTot = "position:absolute;";

		list = new JListWithDividers ();
	    list.setModel (model);

		list.setItemRenderer(renderer = new FastCellRenderer());

		setPaged(p, true);
		if (isPaged)
			setNoSearch(ns, true);

		appendChild(list);
	}

	public void setPaged (boolean p)
	{
		setPaged (p,false);
	}
	
	private void setPaged (boolean p, boolean first)
	{
		if (!first && p == isPaged)
			return;

		isPaged = p;

		if (isPaged)
		{
			isScrollBarVisible = true;
			
			if (divbutton == null)
			{
				createButtonPanel();
			}
		}

		doLayout ();
	}

	public void setNoSearch (boolean ns)
	{
		setNoSearch (ns,false);
	}

	private void setNoSearch (boolean ns, boolean first)
	{
		boolean b = false;

		if (!first && isNoSearch == ns)
			return;

		// Search is only available on a paged list that has a button panel. Without one,
		// isNoSearch is left unchanged.
		if (divbutton == null)
			return;

		isNoSearch = ns;

		if (isNoSearch)
		{
	    	// The first call skips removal because no search box exists yet.
	    	if (!first && searchBox != null)
	    	{
		    	removeChild(searchBox);
		    	if (divbutton != null)
		    	{
		    		divbutton.removeChild(bSearchBox);
		    	}
		    	setSize(w, h);
		    	searchBox = null;
		    	bSearchBox = null;
	    	}
		}
		else
		{
	    	searchBox = createSearchBox();
			searchBox.setVisible(b);
			searchBox.setZindex(9999);
			appendChild(searchBox);
		}		
	}
	
	private void createButtonPanel ()
	{
		// Without a main window the panel is not created. divbutton stays null, and later paging
		// and search code skips its work.
		if (divbutton == null && parent != null && parent.parentWindow != null)
		{
    		BorderedFrame bf = ((RemoteDisplayWindow) parent.parentWindow).getMainWindow();

    		if (bf == null) return;

			setSpacing ("0px");

			divbutton = new Vbox ();

		    divbutton.setAlign("center");
		    divbutton.setPack("center");
		    divbutton.setSpacing("0px");
		    divbutton.setStyle("position:absolute;border:none;top:2px!important");
		    divbutton.setWidth(ZkUtility.intToStrSFX(BUTTON_PANEL_WIDTH, "px"));

			divbutton.setZIndex(6);
			
			// The array order is caret-up, double-up, angle-up, double-down, angle-down,
			// caret-down. Code that uses buttons[i], such as the search button insert before
			// buttons[3], depends on this order.
			buttons = new Button[6];

			buttons[0] = createNewButton(false, "z-icon-caret-up", 4105, false);
			buttons[2] = createNewButton(false, "z-icon-angle-up", 4102, false);
			buttons[1] = createNewButton(false, "z-icon-angle-double-up", 4104, false);
			buttons[3] = createNewButton(false, "z-icon-angle-double-down", 4103, false);
			buttons[4] = createNewButton(false, "z-icon-angle-down", 4101, false);
			buttons[5] = createNewButton(false, "z-icon-caret-down", 4106, false);
			hamburgerBtn = createNewButton (false, "z-icon-bars", 0, false);
			
			setButtonVisibility();
			
			appendChild(hamburgerBtn);
			appendChild(divbutton);
		}
	}

	private Button createNewButton (boolean bvisible, String btnIcon, final int bevtclick, boolean vflex)
	{
		Button b = new Button ();
		b.setVisible(bvisible);
		b.setIconSclass(btnIcon);
		String cssClass = "";

		// CSS class by paging event code
		switch(bevtclick) {
		case 4105:
			cssClass = "first";
			break;
		case 4102:
			cssClass = "up";
			break;
		case 4104:
			cssClass = "pgup";
			break;
		case 4103:
			cssClass = "pgdown";
			break;
		case 4101:
			cssClass = "down";
			break;
		case 4106:
			cssClass = "last";
			break;
		default:
			break;
		}
		
		b.setSclass(cssClass);
		
		// Code 0 marks a button without a paging action, such as the hamburger button.
		if (bevtclick != 0)
		{
			b.addEventListener(Events.ON_CLICK, new EventListener()
			{
				public void onEvent(Event evt)
				{
					parent.fireEvents(bevtclick, null);
	
					// Focus is given back to the list after each paging click, and the button
					// layout is checked again because the height may have changed.
					list.focus();
					
					setButtonVisibility();
				}
			});
		}
		
		b.setZIndex(6);

		if (vflex) b.setVflex("true");

		if (divbutton != null)
		{
			divbutton.appendChild(b);
		}
		
		return b;
	}
	
	/**
	 * Method that determines the visibility of the buttons on the right
	 */
	private void setButtonVisibility()
	{
		Dimension size = getSize();
		// Below 100 px the six paging buttons are hidden and only the hamburger button shows.
		// buttons and hamburgerBtn must already exist, so this is only reached after
		// createButtonPanel.
		if (size.height < K_MIN_HEIGHT_FOR_BUTTONS)
		{
			for (Button btn : buttons)
				btn.setVisible(false);
			
			hamburgerBtn.setVisible(true);
		}
		else
		{
			hamburgerBtn.setVisible(false);

			for (Button btn : buttons)
				btn.setVisible(true);
		}
	}

	private void dispatchSearchEvent (String text)
	{
		// Empty input is ignored, so clearing the box does not select anything.
		if (text.length() == 0)
		{
			return;
		}

		boolean found = false;
		boolean foundequals = false;

		int count = model.getSize();
		int selIdx = 0;

		String comp;

		while (!found && selIdx < count)
		{
			comp = getItemAt(selIdx).trim();

			// With sortOrder 2 the prefix match is case-sensitive. Otherwise it ignores case. The
			// exact-match test always ignores case.
			if (sortOrder != 2)
			{
				if (comp.toLowerCase().startsWith(text.toLowerCase()))
				{
					found = true;

					if (comp.toLowerCase().equals(text.toLowerCase()))
						foundequals = true;

					break;
				}
			}
			else
			{
				if (comp.startsWith(text))
				{
					found = true;

					if (comp.toLowerCase().equals(text.toLowerCase()))
						foundequals = true;

					break;
				}
			}

			selIdx++;
		}

		if (found)
		{
			list.setSelectedIndex(selIdx);

			searchBox.focus();
		}

		// When there is no exact match, including a plain prefix match, the typed text is passed
		// to the parent with code 4107.
		if (!foundequals)
		{
			parent.fireEvents(4107, text);
			searchBox.focus();
		}
	}
	
	private Textbox createSearchBox()
	{
		// The search box is created once. Later calls return the same instance.
		if (searchBox != null)
			return searchBox;

		searchBox = new Textbox();
		searchBox.setStyle("position:absolute;background:#FFFFE1;border:insets;");
		searchBox.setLeft(ZkUtility.intToStrSFX(x + 5, "px"));
		searchBox.setTop(ZkUtility.intToStrSFX(y + 50, "px"));

		bSearchBox = new Button();
		bSearchBox.setIconSclass("z-icon-search");
		bSearchBox.setSclass("paged-buttons search");
		
		bSearchBox.addEventListener(Events.ON_CLICK, new EventListener()
		{
			public void onEvent(Event evt)
			{
				if (searchBox.isVisible())
				{
					searchBox.setVisible(false);
					isSearchBoxVisible = false;
					list.focus();
				}
				else
				{
					searchBox.setVisible(true);
					isSearchBoxVisible = true;
					searchBox.setText("");
					searchBox.focus();
				}
			}
		});
		
		// The search button goes into the panel before buttons[3].
		if (divbutton != null && buttons != null)
			divbutton.insertBefore(bSearchBox, buttons[3]);

		searchBox.addEventListener(Events.ON_CHANGING, new EventListener()
		{
			public void onEvent(Event evt)
			{
				if (evt instanceof InputEvent)
					dispatchSearchEvent(((InputEvent)evt).getValue());
			}
		});
		
		return searchBox;
	}
	
    /**
     * Adds the item to the list, in sorted position unless the list is paged or unsorted
     * 
     * @param item  the object to be added
     */
    public void addItem (ZKListItem item)
    {
        addItem (item,-1);
    }

    /**
     * Adds the item at position index to the list.
     * 
     * If the index doesn't exist then the object is added as by addItem(item). The index of the first element is 0 
     */
    public void addItem (ZKListItem item, int index)
    {
        if (index >= 0 && index < model.getSize())
        {
    		// A paged list never grows past rows. When it is full, an insert at a later index
    		// drops the top row, and an insert at index 0 drops the last row, so the window stays
    		// the same size.
    		if (isPaged && model.getSize()==rows)
    		{
    			if(index > 0)
        			// ad es. inserimento alle linee 2,3 - vado a cancellare linea 0
    				model.removeElementAt(0);
    			else
        			// ad es. inserimento alla linea 0 - vado a cancellare l'ultima 
    				model.removeElementAt(model.getSize()-1);
    		}

            model.add(index, item);
        }
        else
        {
        	Enumeration e;
        	int i;

        	// Sorted insertion compares case-insensitively and puts the item before the first
        	// element that is greater or equal. Equal items therefore go ahead of the existing
        	// ones. Paged and unsorted lists always append.
        	if (!isPaged && !unsorted)
        	{
        		e = model.elements();
        		i = 0;
        		while (e.hasMoreElements ())
        		{
        			String compToIgnoreCase = item.toString ();
					String compWithIgnoreCase = e.nextElement ().toString ();
					if (compToIgnoreCase.compareToIgnoreCase (compWithIgnoreCase) <= 0)
	        		{
	        			model.add (i, item);
						return;
	        		}
					i = i + 1;
        		}
        	}

    		// A full paged list drops row 0 before appending, so the window scrolls forward by
    		// one.
    		if (isPaged && model.getSize()==rows)
    		{
    			model.removeElementAt(0);
    		}

    		model.addElement(item);
        }
    }

    /**
     * Removes the object at index. The index of the first element is 0
     * 
     * @param idx index of the object to remove
     */
    public void removeItem (int idx)
    {
        model.removeElementAt (idx);
    }

    /**
     * Removes all obj from the list
     */
    public void removeAllItems ()
    {
        model.removeAllElements ();
    }

    /**
	 * Add an alignment to the collection
     */
   	public void addAlignment (String al)
   	{
   		if (alignments == null)
		{
   			alignments = new Vector ();
		}
   		alignments.addElement (al);
   	}

   	/**
	 * Removes all the alignments
     */
	public void resetAlignments ()
	{
   		alignments = null;
	}
   	/**
	 * Add a divider after the width of the column to the collection on grid
     */
   	public void addDivider (int d)
   	{
   		if (dividers == null)
		{
   			dividers = new Vector ();
		}
   		// dividersSize is a running total and is only reset by resetDividers.
   		dividersSize += d;
		dividers.addElement (new Integer (d));
   	}

   	/**
	 * Removes all the dividers on grid
     */
	public void resetDividers ()
	{
   		dividers = null;
   		dividersSize = 0;
	}

	/**
	 * Add a separator to the collection
	 */
	public void addSeparator (int s)
	{
		if (separators == null)
		{
			separators = new Vector();
		}
		separators.addElement (new Integer (s));
	}

	/**
	 * Removes all the separators
	 */
	public void resetSeparators ()
	{
		separators = null;
	}

	/**
	 * Add a data column boundary, kept in ascending order
	 */
	public void addDataColumn (int dtCol)
	{
        // Only positions above 1 are kept. The list stays ascending and ignores duplicates, so
        // adding 10, 5, 10 gives [5, 10].
        if (dtCol > 1)
		{
			if (dataColumns == null)
		        dataColumns = new Vector();
        
		    Integer I = new Integer (dtCol);
		    Integer dt;
		    Enumeration e = dataColumns.elements ();
		    int i = 0;
		    while (e.hasMoreElements())
		    {
		        dt = (Integer) e.nextElement();
		        if (I.compareTo(dt) == 0)
		        {
		            return;
		        }
		        else if (I.compareTo(dt) < 0)
		        {
		            dataColumns.add (i, I);
		            return;
		        }
		        i++;
		    }
		    dataColumns.addElement (I);
        }
	}

	/**
	 * Removes all the data columns
	 */
	public void resetDataColumns ()
	{
		dataColumns = null;
	}

	/**
	 * Add a column for the display
	 */
	public void addDisplayColumn (int dsCol)
	{
        // Same rule as addDataColumn: positions above 1 only, ascending, no duplicates.
        if (dsCol > 1)
		{
			if (displayColumns == null)
			{
		        displayColumns = new Vector ();
			}

		    Integer I = new Integer (dsCol);
		    Integer ds;
		    Enumeration e = displayColumns.elements();
		    int i = 0;
		    while (e.hasMoreElements ())
		    {
		        ds = (Integer) e.nextElement ();
		        if (I.compareTo (ds) == 0)
		        {
		            return;
		        }
		        else if (I.compareTo (ds) < 0)
		        {
		            displayColumns.add (i, I);
		            return;
		        }
		        i++;
		    }
		    displayColumns.addElement (I);
        }
	}

	/**
	 * Removes all the dispay columns
	 */
	public void resetDisplayColumns()
	{
        displayColumns = null;
	}

	/**
	 * Set the uppercasing of the cell text
	 */
	public void setUpper (boolean u)
	{
		upper = u;
	}

	/**
	 * Set the lowercasing of the cell text
	 */
	public void setLower (boolean l)
	{
		lower = l;
	}

    /**
	 * Sets the MassUpdate mode
     */
   	public void setMassUpdate (int mu)
   	{
		model.setMassUpdate(mu);
   	}

	public void setThumbPosition (int tp)
	{
		// tp is 1-based. makeVisible gets tp-1, tp+rows-2 or the last index, and tp <= 0 leaves
		// the view unchanged.
		int rowVisibleInterval = this.getRows() - 1;
		int makeVisibleIdx = 0;

		thumbPosition = tp;
		if (tp > 0)
		{
			if (tp <= this.getFirstVisibleIndex())
			{
				makeVisibleIdx = tp;
			}
			else
			{
				if (tp <= (this.getItemCount() - rowVisibleInterval))
				{
					makeVisibleIdx = tp + rowVisibleInterval;
				}
				else
				{
					makeVisibleIdx = this.getItemCount();
				}
			}
		}
		
		if (makeVisibleIdx > 0)
			this.makeVisible(makeVisibleIdx -1);
	}

	public int getThumbPosition ()
	{
		// During mass update the value saved on entry is returned, because the visible index is
		// not meaningful while events are deferred.
		if (model.massUpdate == 0)
		{
			thumbPosition = this.getFirstVisibleIndex() + 1;
		}
		return thumbPosition;
	}

    /**
	 * True for lists that keep the insertion order
     */
	public void setUnsorted (boolean us)
	{
		unsorted = us;
	}

    /**
	 * True for the paginated lists
     */
	public boolean isPaged ()
	{
		return isPaged;
	}

	/**
	 * Gets the status of lowercasing of the cell text
	 */
	public boolean isLower ()
	{
		return lower;
	}

	/**
	 * Gets the status of uppercasing of the cell text
	 */
	public boolean isUpper ()
	{
		return upper;
	}

    /**
	 * Sets the cmp used to extract the font width
     */
   	public void setFontCmp (LocalFontCmp f)
   	{
   		fontCmp = f;

   		if (fontCmp != null)
			{
   			// This is the width of one character. buildColumns divides by it, so a component that
   			// reports width 0 cannot be used here.
   			fontWidth = (int) fontCmp.computeScreenWidth (1.0f);
   			// The extra 2 pixels are part of the row height used both for the cell line-height and
   			// for the rows computed in setBounds.
   			fontHeight = fontCmp.getHeight() + 2; 

   			buildColumns ();
   		}
   	}

   	public void setFont (Font f)
   	{
		if (f != null)
		{
			// A font applied while the list is hidden is stored in StyleTotList and applied by
			// setVisible(true).
			intsetStyleList(ZkUtility.fontToStr(f, false));
			if (searchBox != null)
			{
				searchBox.setStyle(searchBox.getStyle() + ";" + ZkUtility.fontToStr(f, false));
			}
		}

   		listfont = f;
   		renderer.updateRenderer ();
   	}

   	public Font getFont()
   	{
   		return listfont;
   	}
   	
    /**
     * Deselects the components of list
     */
    public void clearSelection ()
    {
    	list.clearSelection ();
    	if (model != null)
    		model.repaint();
    }

    /**
     * a direct selection of an index
     */
	void select (int idx)
    {
    	// The listbox can hold fewer rendered items than the model after deferred events.
    	// Repainting first makes the index refer to the same item in both.
    	if (list.getItemCount() != model.getSize())
	    	model.repaint ();

		if (idx < list.getItemCount())
		{
			list.setSelectedIndex (idx);
			list.focus();
		}
    }

    /**
     * Returns the index of the selected (first) item.
     *  
     * @return int
     */
	public int getSelectedIndex ()
    {
		if (list.getItemCount() != model.getSize())
			model.repaint ();
     	
        return list.getSelectedIndex ();
    }

	/**
	 * The searcher for the selected item (first) using String
	 * @return boolean true if the search is successful 
	 */
	public boolean setSelectedValue (String item)
	{
		int size = model.getSize ();
		// Three passes in order: exact match, then case-insensitive match, then case-insensitive
		// prefix. The first hit in the earliest pass wins.
		for (int i = 0; i < size; i++)
			if (model.getElementAt (i).toString().equals (item))
			{
				select (i);
				return (true);
			}
		for (int i = 0; i < size; i++)
			if (model.getElementAt(i).toString().equalsIgnoreCase(item))
			{
				select (i);
				return (true);
			}
		item = item.toLowerCase ();
		for (int i = 0; i < size; i++)
			if (model.getElementAt(i).toString().toLowerCase().startsWith(item))
			{
				select (i);
				return (true);
			}
		return (false);
	}

    /**
     * Returns the label of the selected (first) item.
     *  
     * @return String identifying the selected value string
     */
	public String getSelectedValue ()
	{
		if (list.getItemCount() != model.getSize())
			model.repaint ();
		
		return getItemAt (list.getSelectedIndex ());
	}

    /**
     * Returns the value of the item as a String for the idx item requested
     *  
     * @param idx the item index
     * @return String
     */
	public String getItemAt (int idx)
	{
		return model.getElementAt(idx).toString();
	}

	/**
	 * Sets the sortOrder
	 */
	public void setSortOrder (int so)
	{
		sortOrder = so;
	}

	/**
	 * Returns the sortOrder
	 */
	public int getSortOrder ()
	{
		return sortOrder;
	}

	/**
	 * Creates the columns for displaying and sorting
	 */
	public void buildColumns ()
	{
		if (fontCmp == null)
		{
			return;
		}

		int fillWidth;

		fillWidth = origWidth;

		// columnCount is how many characters fit in the width. Display columns beyond it are
		// dropped.
		int columnCount = fillWidth / fontWidth;
		
		int nColumns = 0;

		if (displayColumns != null)
		{
			Integer[] dcs = new Integer[displayColumns.size()];
			Integer[] seps = null;
			
			int previousIdx;
        
			// Display positions are 1-based, so the first column starts at 1. With fontWidth 8 and
			// display columns [11, 21], the first two columns are each (11-1)*8 = 80 px wide.
			previousIdx = 1;

			if (separators != null)
			{
				seps = new Integer[separators.size ()];
				separators.toArray (seps);
			}
        
			String[] als = null;
			if (alignments != null)
			{
				als =  new String[alignments.size()];
				alignments.toArray(als);
			}
			Integer[] divs = null;
			if (dividers != null)
			{
				divs = new Integer[dividers.size()];
				dividers.toArray(divs);
			}
			displayColumns.toArray(dcs);
			// One slot more than the display columns, for the column that fills the remaining
			// width. The array is trimmed to nColumns at the end.
			column = new Column[dcs.length + 1];

	        int i = 0;
			for (i = 0; i < dcs.length; i++)
			{
				column[i] = new Column ();
				int dc = dcs[i].intValue ();
				// If the loop stops here, column[i] is already allocated and is reused below as
				// the fill column.
				if (dc > columnCount)
					break;

				column[i].width = (dc - previousIdx) * fontWidth;

				if (seps != null)
				{
					if (i < seps.length)
						column[i].separator = getSepWidth (seps[i].intValue ());
				}
				else
					column[i].separator = getSepWidth(gf.getColumnSeparation());

				if (als != null && i < als.length)
					column[i].alignment = getAlignValue (als[i]);
				else
					column[i].alignment = UNALIGNED;

				// A divider always reduces the fill width. It reduces the column's own width only
				// from the second column on.
				if (divs != null && i < divs.length)
				{
					column[i].divider = divs[i].intValue(); 
					fillWidth -= column[i].divider;
					if (i > 0)
						column[i].width -= column[i].divider;
				}

				previousIdx = dc; 
				fillWidth -= column[i].width;
				nColumns++;
			}

			// The last column takes what is left. For example, with origWidth 300 and the two 80
			// px columns above, it gets 300-160-20 = 120 px, less any dividers.
			if (previousIdx <= columnCount)
			{
				nColumns ++;
				column[i] = new Column ();

				if (isPaged)
					fillWidth -= VSCROLL_WIDTH;
				else
					fillWidth -= VSCROLL_WIDTH; 
				column[i].width = fillWidth;

				if (seps != null)
				{
					if (i < seps.length)
						column[i].separator = getSepWidth (seps[i].intValue ());
				}
				else
					column[i].separator = getSepWidth(gf.getColumnSeparation());

				// Here als is non-null whenever alignments is, since it is built from it. A
				// missing alignment leaves the field at 0, which is UNALIGNED.
				if (alignments != null && i < als.length)
					column[i].alignment = getAlignValue (als[i]);
			}
		}
		else
        {
			// Without display columns there is a single column as wide as the list, less the
			// scroller width.
			column = new Column [] {new Column ()};

			if (isPaged)
				fillWidth -= VSCROLL_WIDTH;
			else
				fillWidth -= VSCROLL_WIDTH; 
			column[0].width = fillWidth;

			nColumns = 1;
        }

		if (nColumns < column.length)
		{
			Column[] tmp;

			tmp = column;
			column = new Column [nColumns];
			System.arraycopy(tmp, 0, column, 0, nColumns);
		}

		buildColumnsHeader ();
		renderer.updateRenderer ();
		doLayout ();
	}

	private void buildColumnsHeader ()
	{
		int numcol = column.length;
		Listheader lh = null;
		int i = 0, j = 0;

		// Reuse the existing headers when their count matches, otherwise rebuild them
		if (head != null && header != null && (numcol*2)==header.length)
		{
			if (header != null)
			{
				j = 0;
				// Reuse only updates widths and alignment, and stops at the first null or negative
				// width.
				for (i = 0; i < column.length && j < header.length && column[i] != null && header[j] != null && column[i].width >= 0; i++, j++)
				{
					header[j].setWidth(ZkUtility.intToStrSFX(column[i].width, "px"));

					setlistheaderalign(header[j], column[i].alignment);
				}
			}
		}
		else
		{
			if (head != null)
			{
				if (header != null)
				{
					for (i = 0; i < header.length; i++)
					{
						if (header[i] != null)
							head.removeChild (header[i]);
						header[i] = null;
					}
				}
			}
			else
			{
				head = new Listhead ();
				list.appendChild (head);
			}

			header = new Listheader[numcol*2];

			int idx = 0;

			for (i = 0; i < numcol; i++)
			{
				lh = new Listheader ();
				if (sclass != null)
				{
					lh.setSclass(sclass);
				}
				lh.setWidth(ZkUtility.intToStrSFX(column[i].width, "px"));

				setlistheaderalign(lh, column[i].alignment);

				header[idx++] = lh;
				head.appendChild (lh);
			}
		}
	}

	private int getSepWidth (int s)
	{
		// Separators are given in tenths of a character. With fontWidth 8 and s 5, the result is
		// (int) 4.0 = 4 px.
		return (int) (fontWidth/10f*s);
	}

	private int getAlignValue (String a)
	{
		a = a.toUpperCase();
		// Only the first letter counts, in any case: "c...", "r..." or "l...". Anything else,
		// including "", gives UNALIGNED.
		if (a.startsWith("C"))
			return CENTER;
		if (a.startsWith("R"))
			return RIGHT;
		if (a.startsWith("L"))
			return LEFT;
		return UNALIGNED;
	}

	protected LocalFontCmp getFontCmp()
	{
		if (fontCmp != null)
		{
			return fontCmp;
		}
		return null;
	}

	/**
     * Returns the number of visible rows of the list
     *  
     * @return int
	 */
	public int getRows ()
	{
		return rows;
	}

	/**
	 * Returns the class items.
	 * 
	 * @return Object[]
	 */
	public Object[] getSelectedObjects()
	{
		return null;
	}

	public void makeVisible (int idx)
	{
	}

	public int getFirstVisibleIndex ()
	{
		return 0;
	}

	/**
	 * builds the tokens for the cell contents
	 */
	private String[] buildTokens (ZKListItem value)
	{
		// dataColumns holds 1-based boundaries. dtc is the end offset of a token, which is also
		// where the next one starts.
		String[] tokens;
        if (dataColumns != null)
		{
	        Integer[] dtcs = new Integer[dataColumns.size()];
	        byte[] bStream = null;
	        char[] cStream = null;
	        int len;
	        int dtc;
	
	        if (value.bytes != null) {
	        	bStream = value.bytes;
	        	len = bStream.length;
	        } else {
	         	cStream = value.text.toCharArray();
	        	len = cStream.length;
	        }
	        
	        dataColumns.toArray(dtcs);
	
	        // For example, boundaries [5, 10] over 12 characters give tokens 0..3, 4..8 and 9..11.
	        // A boundary past the length stops the loop, and the later slots stay null.
	        tokens = new String[dtcs.length + 1];
	        int i;
	        int previousIdx = 0;
	
	        for (i = 0; i < dtcs.length; i++)
	        {
	            dtc = dtcs[i].intValue() - 1;
	            // dtc equal to len is still allowed and produces a token that ends exactly at the
	            // end of the data.
	            if (dtc > len)
	                break;
	            if (bStream != null) {
	                try {
	                    // Byte-backed items are cut by byte offset and then decoded, so the
	                    // boundaries count bytes, not characters.
	                    tokens[i] = new String(bStream, previousIdx, dtc - previousIdx, ZKListItem.encoding);
	                } catch (UnsupportedEncodingException e) {
	                    tokens[i] = "";
	                }
	            } else {
	                tokens[i] = new String(cStream, previousIdx, dtc - previousIdx);
	            }
	            previousIdx = dtc;
	        }
	        
	        // The rest after the last boundary goes into slot i. If the data ends exactly on a
	        // boundary, that slot stays null.
	        if(previousIdx < len)
	        {
	            if (bStream != null) {
	                try {
	                    tokens[i] = new String(bStream, previousIdx, bStream.length - previousIdx,ZKListItem.encoding);
	                } catch (UnsupportedEncodingException e) {
	                    tokens[i] = "";
	                }
	            } else {
	                tokens[i] = new String(cStream, previousIdx, cStream.length - previousIdx);
	            }
	        }
        } else {
            tokens = new String[] {value.text};
        }
       
        return tokens;
	}

    public int getItemCount()
    {
        return model.getSize();
    }

	public Listbox getList()
    {
        return list;
    }
	
	/**
	 * While the list is hidden, styles accumulate in StyleTot and are applied by setVisible(true).
	 * While it is visible, the style replaces the current one and the buffer is cleared.
	 */
	protected void intsetStyle(String s)
	{
		if (list.isVisible())
		{
			setStyle(s);
			list.setStyle(s);
			StyleTot = "";

	    	model.repaint();
		}
		else
		{
			StyleTot += s;
		}
	}
	
	protected void intsetStyleList(String s)
	{
		if (list.isVisible())
		{
			list.setStyle(s);
			
			StyleTotList = "";

	    	model.repaint();
		}
		else
		{
			StyleTotList += s;
		}
	}

	@Override
	public boolean setVisible(boolean v)
	{
		boolean Return = false;

		if (v)
		{
			if (StyleTot.length() > 0)
			{
				// Buffered styles are applied before the list is shown, so it appears with them.
				setStyle(StyleTot);
				StyleTot = "";
			}
			if (StyleTotList.length() > 0)
			{
				list.setStyle(StyleTotList);
				StyleTotList = "";
			}
		}

		list.setVisible(v);
		if (divbutton != null)
		{
			divbutton.setVisible(v);

			if (buttons != null)
			{
				for (int i = 0; i < buttons.length;i++)
				{
					if (buttons[i] != null)
					{
						buttons[i].setVisible(v);
					}
				}
			}

			divbutton.invalidate();
		}
		
		// Hiding also hides the search box. Showing does not reopen it, because its visibility is
		// controlled by the search button.
		if (searchBox != null && !v)
		{
			searchBox.setVisible(v);
		}

		if (bSearchBox != null)
		{
			bSearchBox.setVisible(v);
		}

    	model.repaint();
		Return = super.setVisible(v);

       	return Return;
	}

	public void doLayout()
	{
	}

  	public boolean isEnabled ()
	{
	    return !list.isDisabled();
	}

	/**
	 * setting of the enabled state
	 */
	public void setEnabled (boolean b)
	{
	    list.setDisabled (!b);
    	model.repaint();
		if (buttons != null)
		{
			for (int i = 0; i < buttons.length;i++)
			{
				if (buttons[i] != null)
					buttons[i].setDisabled(!b);
			}
		}
	}

	/**
	 * sets the keyboard focus
	 */
	public void requestFocus()
	{
		// Focus goes to the search box only while the search button has it open.
		if (searchBox != null && isSearchBoxVisible)
			searchBox.focus();
		else
			list.focus ();
	}

  	/**
	 * setting of the listBox size
	 * 
	 * @param d Dimension with the required size of the list
	 */
	public void setSize (Dimension d)
	{
		if (d != null)
		{
			setSize (d.width, d.height);
		}
	}

  	/**
	 * setting of the listBox size
	 * 
	 * @param w Width of the list
	 * @param h Height of the list
	 */
	public void setSize (int w, int h)
  	{
    	int sizeb;
  		int remainder;
  		int i;
		
	    this.h = h;

    	this.w = w;

	    // The border inset is added before the height is used, so a request of 100 sets 104 px.
	    // The local origHeight keeps that value for the button layout, not the field.
	    h += borderInsetsV;

	    int origHeight = h; // After border
	
	    setHeight(ZkUtility.intToStrSFX(h, "px"));
	    list.setHeight(ZkUtility.intToStrSFX(h, "px"));

	    origWidth = w; 
		
	    // Paged lists leave VSCROLL_WIDTH pixels for the button panel.
	    if (isPaged)
	    {
			setWidth(ZkUtility.intToStrSFX(w - VSCROLL_WIDTH, "px"));
	    	list.setWidth(ZkUtility.intToStrSFX(w - VSCROLL_WIDTH, "px"));
	    }
	    else
	    {
			setWidth(ZkUtility.intToStrSFX(w, "px"));
	    	list.setWidth(ZkUtility.intToStrSFX(w, "px"));
	    }

    	if (isPaged)
    	{
			setSclass("is-paged-listbox");

			if (divbutton != null)
			{
				divbutton.setHeight(ZkUtility.intToStrSFX(h, "px"));
			}
			
			if (searchBox != null)
			{
				searchBox.setLeft(ZkUtility.intToStrSFX(BUTTON_PANEL_WIDTH, "px"));
				searchBox.setTop(ZkUtility.intToStrSFX(20, "px"));
				searchBox.setWidth(ZkUtility.intToStrSFX(w - BUTTON_PANEL_WIDTH, "px"));
			}

			if (buttons != null)
			{
				int sizembi = 6; // Number of paging buttons
				// The buttons share the height left after the 20 px search button. For example,
				// 104 px with no search box gives 6 buttons of 17 px each, with a remainder of 2.
				sizeb = (int) Math.floor((origHeight - (searchBox != null ? 20 : 0)) / sizembi);
				
				if (searchBox != null)
				{
					bSearchBox.setHeight(ZkUtility.intToStrSFX(Math.min(20, sizeb), "px"));
					bSearchBox.setWidth(ZkUtility.intToStrSFX(BUTTON_PANEL_WIDTH, "px"));
					h -= 20;
				}
				remainder = origHeight - ((sizeb * sizembi) + (searchBox != null ? 20 : 0));

				// The first button takes the pixels left over by the integer division
				for (i = 0;i<sizembi;i++)
				{
					if (buttons[i] != null)
					{
						buttons[i].setHeight(ZkUtility.intToStrSFX(Math.max(sizeb + remainder, 1), "px"));
						buttons[i].setWidth(ZkUtility.intToStrSFX(BUTTON_PANEL_WIDTH, "px"));

						remainder = 0;
					}
				}

				// The hamburger button is at least BUTTON_PANEL_WIDTH tall even when the share per
				// button is smaller.
				hamburgerBtn.setHeight(ZkUtility.intToStrSFX(Math.max(BUTTON_PANEL_WIDTH, sizeb), "px"));
				hamburgerBtn.setWidth(ZkUtility.intToStrSFX(BUTTON_PANEL_WIDTH, "px"));
				
				setButtonVisibility(); 

				if (divbutton != null)
					divbutton.invalidate();
			}
    	}

    	model.repaint();
  	}

  	/**
	 * set the location of the component
	 * 
	 * @param x
	 *            left point of the location
	 * @param y
	 *            top point of the location
	 */
 	public void setLocation (int x, int y)
	{
    	this.x = x;
    	this.y = y;
    	
    	setLeft(ZkUtility.intToStrSFX(x, "px"));
    	setTop(ZkUtility.intToStrSFX(y, "px"));

		if (divbutton != null)
		{
			divbutton.setLeft(ZkUtility.intToStrSFX(w - BUTTON_PANEL_WIDTH, "px"));
			divbutton.setTop("0");
			
			setButtonVisibility();
		}

    	model.repaint();
	}

  	/**
	 * set the x,y,width,height of the listBox
	 * 
	 * @param x left point of the location
	 * @param y top point of the location
	 * @param w Width of the list
	 * @param h Height of the list
	 */
	public void setBounds (int x,int y,int w,int h)
	{
    	this.x = x;
    	this.y = y;

		int prevWidth = origWidth;
		setSize (w, h);
		setLocation (x, y);

	    	// rows and columns are rebuilt only when the size really changes and a font height is
	    	// known. rows is the whole number of lines that fit, for example 104/17 = 6.
	    	if ((w != prevWidth || h != origHeight) && fontHeight > 0)
			{
				origWidth = w; 
				origHeight = h; 
				rows = origHeight / fontHeight;
				buildColumns ();
			}
	}

	/**
	 * @return the size of the component
	 */
	public Dimension getSize ()
    {
		Dimension Return = null;

		String dimw = getWidth ();
		String dimh = getHeight ();

		Return = new Dimension (ZkUtility.strSFXToInt (dimw, "px"), ZkUtility.strSFXToInt (dimh, "px"));

		return Return;
    }

	public Rectangle getBounds ()
    {
		Rectangle Return = null;

		String dimt = getTop ();
		String diml = getLeft ();

		String dimw = getWidth ();
		String dimh = getHeight ();

		Return = new Rectangle (ZkUtility.strSFXToInt (diml, "px"), ZkUtility.strSFXToInt (dimt, "px"), ZkUtility.strSFXToInt (dimw, "px"), ZkUtility.strSFXToInt (dimh, "px"));

		return Return;
    }

	/**
	 * @return the background color of the list
	 */
	public Color getBackground ()
	{
		return bg;
	}

	public Color getForeground ()
	{
		return fg;
	}

	/**
	 * set the background color for the list
	 * 
	 * @param c the Color of the Background
	 */
	public void setBackground (Color c)
	{
		bg = c;

		if (c != null)
		{
			intsetStyle("background:"+ZkUtility.intToStrHEX(c) + ";");
		}
	}

	public void setForeground (Color c)
	{
		fg = c;
		
		if (c != null)
		{
			intsetStyleList("color:"+ZkUtility.intToStrHEX(c) + ";");
		}
	}

	public void invalidateSel (int idx1, int idx2)
	{
    	Listitem li1 = null;
    	Listitem li2 = null;

    	if (list == null || renderer == null)
    		return;

    	if (list.getItemCount() != model.getSize ())
    		model.repaint ();

    	// Negative indexes are clamped to 0, so invalidating -1 re-renders the first row.
    	if (idx1 < 0) idx1 = 0;
    	if (list.getItemCount() > idx1) li1 = (Listitem) list.getItemAtIndex(idx1);
    	ZKListItem t1 = null;
    	if (li1 != null)
    	{
    		t1 = (ZKListItem) model.getElementAt(idx1);
    		if (t1 != null)
    			renderer.render(li1, t1, idx1);
    	}
    	if (idx2 < 0) idx2 = 0;
    	if (list.getItemCount() > idx2) li2 = (Listitem) list.getItemAtIndex(idx2);
    	ZKListItem t2 = null;
      	if (li2 != null)
    	{
    		t2 = (ZKListItem) model.getElementAt(idx2);
    		if (t2 != null)
    			renderer.render(li2, t2, idx2);
    	}		
	}

	public void setStyleButton1(boolean u)
	{
		stylebutton1 = u;
	}

	public void destroy()
	{
		if (parent.parentWindow != null) {
    		BorderedFrame bf = ((RemoteDisplayWindow) parent.parentWindow).getMainWindow();
    		
    		if (divbutton != null)
    		{
	    		bf.remove(divbutton);
	    		divbutton.detach();
    		}
    		
    		if (buttons != null)
    		{
				for (int i = 0; i < buttons.length;i++)
				{
					if (buttons[i] != null)
					{
						// divbutton may already be null at this point, after the panel was
						// detached above.
						divbutton.removeChild(buttons[i]);
						bf.remove(buttons[i]);
						buttons[i].detach();
						buttons[i] = null;
					}
				}
				buttons = null;
    		}
    		
    		if (bSearchBox != null)
    		{
    			if (divbutton != null)
        		{
    				divbutton.removeChild(bSearchBox);
        		}
	    		bf.remove(bSearchBox);
	    		bSearchBox.detach();
    		}
    		
    		divbutton = null;
    	}
	}

	@Override
	public void setSclass(String s)
	{
		// Any class other than the default one resets the inline styles, so the class's own rules
		// take effect.
		if (!s.equals("veltera_listbox"))
		{
            this.setStyle("position:absolute;");
            list.setStyle("");
		}
		super.setSclass(s);
		list.setSclass(s);
		
		sclass = s;
	}

	private String getAlignmentText (String t, int col)
	{
		String Return = t;

		if (t != null)
		{
			// Cell text is trimmed on both sides before display, so alignment comes only from the
			// header's align.
			Return = ScreenUtility.rightTrim(t);
			Return = Return.trim();
		}

		return Return;
	}

	private void setlistheaderalign (Listheader lh, int al)
	{
		if (al == RIGHT)
			lh.setAlign("right");
		else if (al == LEFT || al == UNALIGNED)
			lh.setAlign("left");
		else
			lh.setAlign("center");

	}

	public Object getHiddenDataItemAt (int idx)
	{
		Object Return = null;

		if (idx >= 0 && idx < this.getItemCount())
		{
			ZKListItem lItem = (ZKListItem) model.getElementAt (idx);
			if (lItem != null && lItem.getHiddenData () != null)
			{
				Return = lItem.getHiddenData ();
			}
		}

		return Return;
	}
	
	/**
	 * Returns null outside 0..count-1, unlike getItemAt, which returns "".
	 */
	public ZKListItem getListItemAt (int idx)
	{
		if (idx >= 0 && idx < this.getItemCount())
		{
			return (ZKListItem) model.getElementAt (idx);
		}
		return null;
	}
}
