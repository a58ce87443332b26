package com.veltera.gui.client.zk;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.zkoss.image.AImage;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;

/**
 * Represents the combo-box object.
 *
 */
public class RemoteComboBox extends RemoteBaseGUIControl {

	public final String rcsid = "$Id: RemoteComboBox.java 23178 2017-01-19 10:38:09Z dev_user $";

	private static final float DEFAULT_INSETS = 0.4f;
	private static final int DEFAULT_HEIGHT_INSETS = 6;
	private static final float DEFAULT_WIDTH_INSETS = 10f;
	

	boolean notifySelChange;
	boolean notifyDblClik;
	boolean textToUpper;
	boolean textToLower;
	boolean unsorted;
	boolean dropList;
	boolean dropDown;
	boolean staticList;
	boolean noAutosel;

// nr di riga a cui inserire nuovo elemento
	int insertionIndex = 0;

	/** Last selected item */
	int lastselected = -1;

	int resetCombo;

	/**
	 * Vector of items of a non-existent combo-box. When the java combo-box 
	 * is created,the contents of this vector is copied to it.
	 */
	Vector items = new Vector();

	String valueStr = "";

	float rows;

	int maxText;

	int queryIndex;

	/** Image strip to be used in the combo-box entries */	
	Image image;

	private int bitmapWidth = 16;
	
	private EventListener listener;
	
	private boolean brokenimg = false;
	
	private String placeholder;
	
	/**
	 * Creates a new combo-box.
	 * 
	 * @param gf the GUI factory.
	 */
	public RemoteComboBox(GuiFactoryImpl gf) {
		super(gf);
		DEFAULT_BUTTON_WIDTH = 2.0f;
	}

	public void displayProp() {		
	}

	/**
	 * Returns the height of the combo box in character rows.  Always 1.
	 */
	public float getDefaultHeight() {
		return 1.0f;
	}

	/**
	 * Returns a width in character columns, enough for the combo-box to 
	 * display properly.
	 */
	public float getDefaultWidth() {
		// The length of the current value is the width in columns; an empty value gives 12.
		float result=0;
		if ((result = valueStr.length()) > 0) { 
			return result;
		} 
		return 12.0f;
	}

	public int getGUIControlHeight(float height) {
		return (int) (getDefaultHeight() * font.getHeight()) + DEFAULT_HEIGHT_INSETS;
	}

	/**
	 * Width is columns times character width, plus 10 pixels of insets and 18 for the arrow.
	 * Example: 12 columns of 8 pixels give 124.
	 */
	public int getGUIControlWidth(float width) {
		int result = (int)(font.getWidth() * width);
		result = (int)(result + DEFAULT_WIDTH_INSETS);
		// larghezza freccetta
		result += 18;
		return result;
	}

	/*(non-Javadoc)
	 * @see com.veltera.gui.client.zk.RemoteBaseGUIControl#getProp(int)
	 */
	public String getProp(int key) {		
		PicobolChoice cb = (PicobolChoice) guiComponent;
  	  	switch (key) {
  	  	case 147:
  	  		return "" + maxText;
  	  	case 132:
		case 128:
			if (cb != null) { 
				// queryIndex is one-based; 0 or anything beyond the item count returns null.
				if (queryIndex > 0 && queryIndex <= cb.getItemCount()) {
					String result = cb.getItemAtIndex(queryIndex - 1).toString();
					if (textToUpper) {
						return result.toUpperCase();
					} else if (textToLower) {
						return result.toLowerCase();
					}
					else {
						return result;
					}
				}
			}
			return null;
		case 177:
			return Integer.toString(queryIndex);
		case 127:
			// Converts the zero-based selection to one-based; no selection yields 0.
			if (cb == null) {
				return "0";
			}
			return Integer.toString(cb.getSelectedIndex() + 1);
		case 324:
			return cb != null ? cb.getPlaceholder() : null;
		
	  	default:
	  		return super.getProp(key);
	  	}	
	}
	
	public Object getPropObject(int key) {
		Object result = null;
		int val = 0;
		PicobolChoice cb = (PicobolChoice) guiComponent;
		switch (key) {		
			case 115:
				// queryIndex is one-based here; a component must exist.
				result = cb.getHiddenData(queryIndex - 1);
				break;
		}
		return result;
	}

	/*(non-Javadoc)
	 * @see com.veltera.gui.client.RemoteGUIControl#getTitle()
	 */
	public String getTitle() {
		return "";
	}


	/*(non-Javadoc)
	 * @see com.veltera.gui.client.RemoteGUIControl#getValue()
	 */
	public String getValue() {
		if (guiComponent==null)
			return "";
		PicobolChoice cb=(PicobolChoice) guiComponent;
		String result=cb.getValueText();
		return result;
	}

	public void initialize() {
		if (guiComponent != null) {
			return;
		}
		guiComponent = new PicobolChoice();
		
		if (cssstylename != null) {
			guiComponent.setSclass(cssstylename);	
		}
		else {
			guiComponent.setSclass("veltera_combo");	
		}
		((PicobolChoice) guiComponent).setEditable(!dropList);
		PicobolChoice cb = (PicobolChoice)guiComponent;
		
		super.intInitialize() ;
		cb.setMaxText(maxText);
		cb.setUpper(textToUpper);
		cb.setLower(textToLower);
		cb.setPlaceholder(placeholder) ;
		
		// Items queued before the component existed are added in stored order, since additem
		// already placed them, then the queue is emptied so they are not added twice.
		if (items.size()>0) {
			Enumeration en = items.elements();
			while (en.hasMoreElements()) {
				additem0((String)en.nextElement());
			}
			items.clear();
		}
		// Applies the value held before creation now that items are present to match against.
		setValue(valueStr);
	}

	public void setVisible(boolean v) {
		locsetVisible(v, false);	
	}

	private void locsetVisible(boolean v, boolean cloned) {
		super.setVisible(v);
		// Items queued after creation by a clone are flushed here and the value reapplied.
		if (items.size()>0) {
			Enumeration en = items.elements();
			while (en.hasMoreElements()) {
				additem0((String)en.nextElement());
			}
			items.clear();
			setValue(valueStr);
		}
		if (!cloned) {
			RemoteDisplayWindow rdw = (RemoteDisplayWindow)parentWindow;			
			if (rdw != null && guiComponent != null) {
				((PicobolChoice) guiComponent).setVisible(v, rdw.getMyWindow());
			}
		}
		// listener doubles as a flag so the open and select handlers are registered only once per
		// component.
		if(listener == null && guiComponent!=null){
			((PicobolChoice) guiComponent).addEventListener("onOpen", new EventListener() {
				@Override
				public void onEvent(Event evt) {
					mousePressed(null);
				}
			});			
			
			((PicobolChoice) guiComponent).addEventListener("onSelect", listener = new EventListener() {
				public void onEvent(Event evt){
					responseOnAction();
				}
			});
		}	
	}

	/**
	 * Called when the user selects an item.
	 */
	private void responseOnAction() {
		// getSelectedIndex is zero-based; the event carries it plus one, so no selection is sent
		// as 0.
		int currselected = ((PicobolChoice) guiComponent).getSelectedIndex();
		if (notifySelChange && !isExcludedEvent(4099)) {  			
			// notify the new selection (one-based) to the Cobol side
			CobolEventCouple cc = new CobolEventCouple(this, new RemoteRecordAccept(
					6, 96, 
					4099, (short) (currselected + 1), 
					0, true, true, true));			
			pushEvent(cc, 4099);
		}

		if (!noAutosel) {
			((PicobolChoice) guiComponent).selectAll();
		}
		lastselected = currselected;
	}
	

	protected void intFocusGained(boolean restore) {
		if (!noAutosel) {
			((PicobolChoice) guiComponent).selectAll();
		}
	}
	
	/**
	 * A combo-box doesn't handle its own events.
	 */
	public boolean isSelfAct() {
		return false;
	}

	/**
	 * Setting/Encoding a border for a combo-box is pointless, since it
	 * always has a border per itself.
	 */
	public void setBorder(boolean t) { }

	/**
	 * Sets the value of the query-index attribute.  The query-index attribute
	 * is used to get or set a list item.  Use one-based indexing.
	 * 
	 * @param idx the list index.
	 */
    public void setElementAt(int idx) {
    	queryIndex = idx;
    }

	public void setElementAt(int[] idxs) {
		queryIndex = idxs[0];
    }

    public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {			
		LocalImage lim = null;
		try {
			lim  = (LocalImage) gf.getClient().getId(imageId);
		} catch (ClassCastException e) {
			lim = null;
		}	
		if (lim !=null) {
			image = lim.getImage();
			brokenimg = false;
		} else {
			// An id that does not resolve to a local image marks the strip broken, except for ids
			// of 0 or less.
			if (imageId > 0) {
				brokenimg = true;
			}
		}
	}
    

	public String setProp(Integer key, byte[] value, int length) {
		String result = "0";
		PicobolChoice cb = (PicobolChoice)guiComponent;
        switch (key) {     
        case 115:        	
    		if (cb != null) {        			    		
    			if (queryIndex > 0 && queryIndex <= cb.getItemCount()) {
    				cb.setHiddenDataItemAt(queryIndex - 1, value);    				
    			}
    		}
			result = "1";
        	break;
        default:
        	break;
        	
        }
		return result;
	}
    
	public String setProp(Integer key, String[] values) {
		String result = "0";		
		if (values == null) {
			return "0";
		}
		if (key.intValue() == 129) {        
			// Selection notifications are muted while the whole list is replaced, then restored to
			// their previous state.
			boolean notifySelChangeSave = notifySelChange;
			notifySelChange = false;
			removeAll();
			for(int i = 0; i < values.length; i++) {				
				additem(values[i]);
			}	
			notifySelChange = notifySelChangeSave;			
			result = "" + queryIndex;
		}
        
		return result;		
	}	
	
	/**
	 * Sets combobox attributes.
	 */
	public String setProp(Integer key, String value,int length) {
		PicobolChoice cb = (PicobolChoice)guiComponent;
		String result = "0";
		int intValue=-1;
		boolean error = false;

		// converto una sola volta!
		try {
			intValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			error = true;
		}
		
		switch (key) {
		case 124:
			// gestito solo da chiamata a additem
			if (!error) {
				insertionIndex = intValue;
				if (insertionIndex <1) {
					insertionIndex = 1;
				}
				// Clamped to the current count, so with 3 items a request of 9 inserts at position
				// 3, before the last item, not after it.
				if (insertionIndex > getItemCount()) {
					insertionIndex = getItemCount(); 
				}
				result = "1";
			}
			break;
		case 115:        	
    		if (cb != null) {        			    		
    			if (queryIndex > 0 && queryIndex <= cb.getItemCount()) {
    				cb.setHiddenDataItemAt(queryIndex - 1, value);    				
    			}
    		}
			result = "1";
        	break;
        case 128:
		case 132:
			if (cb != null) {        			    		
				if (queryIndex > 0 && queryIndex <= cb.getItemCount()) {
					String v = ScreenUtility.rightTrim(value);
					cb.modifyItemAt(queryIndex - 1, v);
				}
			}
			result = "1";
			break;
		case 177:
			if (!error) {
				queryIndex = intValue;
				result = "1";
			}			
			break;     
		case 127:
			if (!error) {
				queryIndex = intValue;
				result = "1";
			}
			break;
		case 324:			
			placeholder = value.trim();
			if (cb != null) {
				cb.setPlaceholder(placeholder);;
			}
			result = "1";
			break;     
		case 129:
			String v = ScreenUtility.rightTrim(value);			
			if (v.length() > 0) {
				additem(v);				
			}
			result = "" + queryIndex;
			break;
		case 130:
			if (!error) {
				// Item numbers are one-based; 0 or negative removes nothing but still reports
				// success.
				if (intValue > 0) {
					removeitem(intValue - 1);
				}
				result = "1";
			}
			break;
		case 147:
			if (!error) {				
				maxText = intValue;
				if (cb != null) {
					cb.setMaxText(maxText);
				}				
				result = "1";
			}
			break;
		case 12:
			if (!error) {				
				// An icon is applied only once a strip image is loaded or marked broken; a broken
				// image marks the item instead of leaving it unchanged.
				if (cb != null && (image != null || brokenimg)) {        			    		
					if (queryIndex > 0 && queryIndex <= cb.getItemCount()) {
						AImage strip = getIcon(intValue);
						if (strip != null) {
							cb.modifyItemAt(queryIndex - 1, strip);
						} else {
							if (brokenimg) {
								cb.setBrokenImgItemAt(queryIndex - 1);
							}
						}
					}
				}
				result = "1";
			}
			break;
		case 20:
			if (!error) {
				bitmapWidth = intValue;
				result = "1";
			}
			break;
		case 190:
			if (!error) {
				resetCombo = intValue;
				if (resetCombo != 0) {
					removeAll();
				}
				result = "1";
			}
			break;
		
		default:
			return super.setProp(key, value, length);
		}
		return result;
	}

	/**
	 * Adds an ordered item to the combo-box.
	 */
	private void additem(String origItem) {		
		PicobolChoice cb = (PicobolChoice)guiComponent;
        // ritaglio sulla destra
		origItem=ScreenUtility.rightTrim(origItem);		
    	// ignoro gli item vuoti
		if (origItem.length()==0) {
			return;
		}
		int start=1,end, n, index = 0;
		// l'index parte da 0 => tolgo 1 dal valore utilizzato da cobol		
		if (insertionIndex<=0) {
			end = getItemCount();
			
		    // in caso di combo ordinata => ciclo fra i vari elementi per vedere a quale indice buttare l'item
			if (!unsorted) {	
				String compareItem=null;
				n = 0;
				for (n=start-1;n<end;n++){
					// Before the component exists the sorted position is searched in the pending
					// items vector; afterwards in the live component.
					compareItem=(cb!=null?cb.getItemAtIndex(n).toString():items.elementAt(n).toString());
					// l'elemento di input deve essere piu' piccolo dell'elemento corrente 
					// (facendo un compareTo ottengo un valore negativo)
					if(compareItem!=null && origItem.compareTo(compareItem)<0){
						break;
					}
				}
				// n is the zero-based slot of the first item greater than the new one, or end if
				// none; index converts it to one-based. Example: items "A","C" and new "B" stop at
				// n=1, giving index 2.
				index = (n+1);
			} else {
				index=(end+1);
			}
		} else {
			// An explicit insertion index from key 124 is used once and then cleared, so the next
			// additem falls back to sorted or appended placement.
			index=insertionIndex;
			insertionIndex=0;
		}

		if (cb != null){			
			insertitem(origItem,(index-1));
		} else {
			items.add((index-1),origItem);
		}
		// queryIndex ends up pointing at the one-based position just added, which is what key 129
		// returns to the caller.
		queryIndex=index;
	}

	private void insertitem(String s, int idx) {		
		PicobolChoice cb = (PicobolChoice)guiComponent;

		cb.insertItemAt(s, idx);
		
		// autoselection of item
		if (valueStr!=null){
			// faccio subito l'upper per confrontare sul primo char.
			String tmp = ScreenUtility.rightTrim(valueStr).toUpperCase();
			// Autoselects the inserted item when it begins with the current value, ignoring case
			// and trailing blanks; an empty value never selects.
			if (tmp.length() > 0 && s.toUpperCase().startsWith(tmp)) {
				// nel test verifico che la stringa inizi con il valore del value della combo e non viceversa
				setSelectedIndex(idx);						
			} 
		}
	}
	

	/**
	 * Adds an item without concerning ordering.
	 */
	private void additem0(String s) {		
		PicobolChoice cb = (PicobolChoice) guiComponent;	
		cb.addItem(s);
	}
	
	private void removeitem(int idx) {
		// evito la grana di indici errati
		if (idx < getItemCount()) {			
			if (guiComponent != null) {
				PicobolChoice cb = (PicobolChoice)guiComponent;
				cb.removeItemAt(idx);
				
				// If the removed item was the last selected one, the tracked selection follows the
				// component's current selection.
				if(lastselected == idx){
					lastselected = cb.getSelectedIndex();
					
				}
				
			} else {
				items.removeElementAt(idx);
			}
		}
	}
		
	/**
	 * Sets the number of rows for the combo-box.
	 * 
	 * @param r the number of rows.
	 * @param cols the number of columns.
	 */
	public void setRowsCols(float r, float cols) { 
		if (r > 0) {
			// Fractional row counts between 0 and 1 round up to one row; 0 or negative leaves rows
			// unchanged.
			if (r < 1) {
				rows = 1;
			} else {
				rows = r;
			}
		} 
		// Columns only provide the maximum text length when none was set explicitly.
		if (maxText == 0) {
			maxText = (int)cols;
		}
	}

	/**
	 * Sets the size of the combo box, using the ParamDisplay element passed.
	 * If no lines are given, the combo-box gets 4 rows.
	 * 
	 * @param ps the paramdisplay element.
	 */
	protected Rectangle paramdisplaysetSize(ParamElementSize ps) {
		if (ps.getlines == 0) {
			rows = 4;
		}
		return super.paramdisplaysetSize(ps);
	}
	
	/**
	 * Converts a "lines" SIZE-AUTO value into a number of rows; 4 rows if 
	 * no lines are given.
	 * 
	 * @param ps the SIZE-AUTO properties.
	 */
	protected float parammodifyLines(ParamElementSize ps) {
		if (ps.getlines == 0) {
			rows = 4;
		}
		return super.parammodifyLines(ps);
	}


	public void setStyle(int s, boolean set) {
		PicobolChoice pc = (PicobolChoice)guiComponent;

		// The 0x800 and 0x1000 bits make upper and lower case exclusive: setting one clears the
		// other flag.
		if ((s & 0x200) == 0x200) {
			notifySelChange = set;
		}
		if ((s & 0x100) == 0x100) {
			notifyDblClik = set;
		}
		if ((s & 0x800) == 0x800) {
			textToUpper = set;
			textToLower = textToLower && !set;
			
			if (pc != null) {
				pc.setUpper(set);
				pc.setLower(textToLower);
			}
		}
		
		if ((s & 0x1000) == 0x1000) {
			textToLower = set;
			textToUpper = textToUpper && !set;
						
			if(pc != null) {
				pc.setLower(set);
				pc.setUpper(textToUpper);
			}
		}		
		
		if ((s & 0x2000) == 0x2000) {
			noAutosel = set;			
		}
		
		// SET o reset
		if ((s & 1) == 1) {
			unsorted = set;
		} 
		// s & 0 is always 0, so dropDown takes the value of set on every call, whatever bits are
		// passed.
		if ((s & 0) == 0) {
			dropDown = set;
		} 
		if ((s & 4) == 4) {
			dropList = set;
		} 
		if ((s & 2) == 2) {
			staticList = set;
		} 
	}


	public void setTitle(String v) {
	}
	
	private int getItemCount() {
		if (guiComponent != null) {
			return ((PicobolChoice)guiComponent).getItemCount();
		} else {
			return items.size();
		}
	}
	
	private Vector getItems() {
		return items;
	}
	
	/**
	 * Sets the text contents of the textfield subcomponent of the combo box.
	 * 
	 * @param v the text value.
	 */
	public String setValue(String v) {
		valueStr = v;
		if (guiComponent !=null) {
			String tmpstr = ScreenUtility.rightTrim(v);
			if (tmpstr.length() > 0) {
				setSelectedItem(tmpstr);
			} else {
				setSelectedIndex(-1);
			}
		}
		return valueStr;
	}

/**
 * Sets the selected item to the one at the index specified.
 * 
 * @param idx the index of the item to be selected.
 */
	private void setSelectedIndex(int idx) {		
		lastselected = idx;
		((PicobolChoice) guiComponent).select(idx);
	}

	
	private int getIndexOfExactItem(Object[] items, String str) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(str)) {
				return i;
			}
		}
		return -1;
	}

	private int getIndexOfExactItemIgnoreCase(Object[] items, String str) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equalsIgnoreCase(str)) {
				return i;
			}
		}
		return -1;
	}
	
	private int getIndexOfItemStartingWith(Object[] items, String str) {
		str = str.toLowerCase();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().toLowerCase().startsWith(str)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Lookup order is exact match, then case-insensitive match, then case-insensitive prefix; -1
	 * when none matches, which clears the selection.
	 */
	private int getIndexOfItem(Object[] items, String str) {
		int i;
		if ((i = getIndexOfExactItem(items, str)) >= 0) {
			return i;
		}
		if ((i = getIndexOfExactItemIgnoreCase(items, str)) >= 0) {
			return i;
		}
		return getIndexOfItemStartingWith(items, str);
	}
	
	/**
	 * Sets the selected item.
	 * @param s the item to select.
	 */
	private boolean setSelectedItem(String s) {
		PicobolChoice cb = (PicobolChoice) guiComponent;	
		if (cb == null) {
			return false;
		}	
		Object[] items = new Object[cb.getItemCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = cb.getItemAtIndex(i);
		}
		int index = getIndexOfItem(items, s);
		// Reselecting the same index is skipped to avoid redundant select calls.
		if (index != lastselected) {
            setSelectedIndex(index);
		}
		// Editable combos also show the typed text even if it matched no item; drop-lists keep
		// only a listed item.
		if (!dropList) {
			cb.setText(s);
		}
		return true;
	}

	
	/**
	 * Remotely removes all items from the combo-box.
	 */
	private void removeAll() {
		if (guiComponent != null) {
			((PicobolChoice)guiComponent).removeAllItems();
			lastselected=-1;
		} else {
			items.clear();
		}
	}
	
	public void destroy() {
		super.destroy();
	}
	
    public void handleResponse(int eventAction, RemoteRecordAccept rra) {
    }

	public void setCols(float cols) { }

	public void setRows(float rows) { }

	/**
	 * Height ignores h and is always one text row plus insets; h only derives the dropdown row
	 * count when none was set.
	 */
	public void setSize(int w, int h, boolean setOnComp) {
		width = w;
		height = getGUIControlHeight(1);
		if (rows==0) {
			rows = (h/font.getHeight());
		}
		if (guiComponent != null && setOnComp) {
			updateLayoutManager();
			guiComponent.setSize(width, height);
		}
	}
	
	/**
	 * A combo-box is an input field.
	 */
	public boolean isInputField() {
		return true;
	}
	
	/**
	 * Explicit size wins, then output length, then input length, each only when set.
	 */
	protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
		if (ps.sizes>0) {
			return ps.sizes;
		}
		else {
			if (ps.ccOlen!=-1) {
				return ps.ccOlen;
			}
			if (ps.ccIlen!=-1) {
				return ps.ccIlen;
			}
		}
		// se tutto fallisce si da' una interpretazione predefinita dal controllo
		return super.paramgetDefaultWidth(ps, origWidth);
	}
	
	/**
	 * Returns the type of control.
	 */
	public String getType() {	
		return "combobox";
	}

	private AImage getIcon(int strip) {
		AImage result = null;
		if (strip > 0) {
			Image imageStrip = ScreenUtility.getImage(bitmapWidth, -1, image, strip);
			if (imageStrip != null) {
				try {
					
					result = ZkUtility.imageAwtToZk(ZkUtility.toBufferedImage(imageStrip));
				} catch (IOException e) {
				}
			}
		}
		return result;
	}	
	
	public RemoteBaseGUIControl renderClone() {
			RemoteComboBox clone = null;
		try {
			clone = (RemoteComboBox)clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		// The clone must not share the original's component; initialize builds a fresh one.
		clone.setComponent(null);
		clone.listener = null;
		// Pending items are copied into the clone's vector before initialize flushes them;
		// otherwise the live items are copied from the original component after creation.
		if (items != null && items.size() > 0) {
			clone.copyitems(items);
			clone.initialize();
		} else {
			clone.initialize();
			clone.copyitems2((PicobolChoice) guiComponent);
		}
		
		clone.loadActionKey("CELL_KEYDOWN");
		clone.setVisible(true);
		return clone;
	}
	/**
	 * Copia gli item nella nuova combo 
	 * @param itemsource sorgente  già caricata non null
	 */
	private void copyitems(Vector itemsource) {
		// Builds a new vector so clone and original do not share the same pending list.
		if (itemsource != null && itemsource.size() > 0) {
			items = new Vector();
			Enumeration en = itemsource.elements();
			while (en.hasMoreElements()) {
				items.add((String)en.nextElement());
			}
		}
	}
	
	/**
	 * Copia gli item nella nuova combo direttamente con i DOM
	 * @param source sorgente già caricata non null
	 */
	public void copyitems2(PicobolChoice source){
		PicobolChoice cb = (PicobolChoice)guiComponent;
		cb.copyItems(source);	
	}
}
