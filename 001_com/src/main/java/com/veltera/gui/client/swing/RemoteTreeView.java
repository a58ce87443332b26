/*
 * Bridges a tree view that a server program drives into Swing, with an optional tree-table form.
 * The server sets and reads numbered properties through setProp and getProp. These act on a
 * current node chosen by id (item, itemColumn, parent) from the treeViewNodes map. User actions on
 * the Swing tree become RemoteRecordAccept events pushed back to the program. When the program has
 * a procedure, expansion, collapse and selection changes are vetoed or intercepted and sent to it
 * first. Its replies arrive in handleResponse, which applies the change and chains a follow-up
 * event. Settings that arrive before initialize are kept in fields and applied when the component
 * is built.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.ColorCmp;
import com.veltera.gui.IsguiUtility;
import com.veltera.gui.IsguiWorker;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.client.VelteraLayout;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.gui.client.LocalImage;
import com.veltera.gui.client.ZoomLayout;
import com.veltera.gui.client.swing.treetable.TreeTableMouseEvent;
import com.veltera.types.CobolVar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Registers itself as TreeViewListener and TreeWillExpandListener of its PicobolTreeView, so
 * selection, editing and expansion callbacks come back into this class.
 */
public class RemoteTreeView extends RemoteBaseGUIControl implements
		TreeViewListener, TreeWillExpandListener {

	/**
	 * Values taken by setSelectionMode through property 329. Any other value, and every value
	 * while a tree table is shown, falls back to single selection.
	 */
	public static final int SINGLE_SELECTION = 1;
	public static final int SINGLE_INTERVAL_SELECTION = 2;
	public static final int MULTIPLE_INTERVAL_SELECTION = 4;

	/**
	 * Values of eventGenerationState. ANSWER_EVENT means the next event pushed must be tagged, and
	 * pushEvent then writes ANSWER_EVENT_RESPONSE into that event's other field. handleResponse
	 * sends the action end when a reply carries that "2".
	 */
	private static final String ANSWER_EVENT = "1";
	private static final String ANSWER_EVENT_RESPONSE = "2";

	/**
	 * Hidden root: top-level items are its children, and setItem(0) selects it. Because it is not
	 * shown, a path of length 2 is a top-level node.
	 */
	private TreeViewRootNode root; 
	private IsTreeViewModel treeModel;
	private boolean modifyHeader;
	/**
	 * Node that the item properties act on, chosen by setItem. Null means either no node or, when
	 * modifyHeader is set, the column header.
	 */
	private TreeViewNode item;
	/**
	 * Column addressed by the item properties, 1-based. Node storage is 0-based, so column 3
	 * reaches slot 2, and 0 reaches slot 0 as column 1 does.
	 */
	private int itemColumn;
	/**
	 * Parent under which the next added node is inserted. Set by property 172, and itemToAdd falls
	 * back to root when it is null.
	 */
	private TreeViewNode parent;
	private PicobolTreeView treeView;
	private PicobolTreeTableView treeTableView;
	
	/**
	 * Two fixed values in itemToAdd choose the first or the sorted position. Any other value is
	 * taken as the id of the sibling to insert after.
	 */
	private long placement = 0;

	/**
	 * Maps node ids to nodes. Every lookup by id in this class goes through it, so removed nodes
	 * must also be taken out of it.
	 */
	private Hashtable<Integer, TreeViewNode> treeViewNodes;

	/**
	 * Id given to the next node built by itemToAdd. Property 492 and the String[] setProp set it,
	 * and property 190 resets it to 1.
	 */
	private int srvcounter = 1;
	private Image image;
	private String valueStr="";
	private boolean styleNotifyMouse;
	private boolean style3D;
	private boolean styleBoxed = true;
	private boolean styleNoBox;
	private boolean styleLines;
	private boolean styleButtons;
	private boolean styleShowSelAlways;
	private boolean styleLinesAtRoot;
	private boolean styleTableView;
	private boolean styleSortableColumns;
	private boolean styleReorderingColumns;
	private boolean styleAdjustableColumns;
	private boolean styleColumnHeadings;
	private boolean styleCenterHeadings;
	private boolean styleTiledHeadings;
	private boolean styleFlat;
	/**
	 * Selection as this control last recorded it. It is kept while the Swing selection is cleared
	 * on focus loss and restored on focus gain. It is sorted by node id when it holds more than
	 * one path.
	 */
	private TreePath[] lastSelectedPaths;
	private TreeViewEvent lastEditEvent;
	/**
	 * Set before a selection is made by code. The next selection callback then reports cause 0
	 * instead of the cause recorded by the tree, and clears the flag.
	 */
	private boolean isProgramEvt;
	/**
	 * While true, treeWillExpand and treeWillCollapse let changes through without notifying the
	 * program. It is set around the expansions and collapses this class performs itself.
	 */
	private boolean notifyExpDisabled;
	
	/**
	 * Gate used by intPushEvent. After a gated event is pushed it turns false, and handleResponse
	 * turns it back on for the replies it handles.
	 */
	private boolean pushEventEnabled=true;
	
    /**
     * Current scroll offsets, tracked by the scroll bar listeners set up in initialize and used by
     * getReferencedPopupLocation.
     */
    private int xPos, yPos;

	/**
	 * doexpand queues paths that property 80 must reveal; each 16414 reply works on the head of
	 * the queue. dowillexpand holds paths whose expansion was sent to the program, and
	 * treeWillExpand lets such a path expand without a veto.
	 */
	private Vector<TreePath> doexpand,dowillexpand;

	private Color borderColor;
	private ColorCmp borderColorCmp;
	private int borderColorIdx;
	private LocalFontCmp headingFont;
	private int headingColor;
	private Color headingBackColor;
	private ColorCmp headingBackColorCmp;
	private int headingBackColorIdx;
	private Color endColor;
	private ColorCmp endColorCmp;
	private int endColorIdx;
	private Color headingForeColor;
	private ColorCmp headingForeColorCmp;
	private int headingForeColorIdx;

	private Integer selectionColor;
	private Integer selectionBackgroundColor;
	private Integer selectionForegroundColor;
	private boolean selectionBackgroundRgb;
	private boolean selectionForegroundRgb;
	
	/**
	 * dataColumns holds the ascending 1-based character positions where each token after the first
	 * starts in a row string. buildTokens always makes displayColumns.size()+1 tokens.
	 */
	private Vector<Integer> dataColumns = new Vector<Integer>();
	private Vector<Integer> displayColumns = new Vector<Integer>();
	/**
	 * Each entry is a pair: sort type, then an ascending flag that is nonzero for ascending.
	 */
	private Vector<int[]> sortTypes = new Vector<int[]>();
	private Vector<String> alignments = new Vector<String>();

	private int virtualWidth;
	private boolean lmOnColumns = true;
	private int headingMenuPopup;
	private JButton cornerButton;
	private int selectionMode;
	private int searchPanelVisibility;
    /**
     * Holds ANSWER_EVENT, ANSWER_EVENT_RESPONSE or null. It ties an action requested by the
     * program to the event that will answer it.
     */
    private String eventGenerationState;
    private GradientManager gradientMgr;
    private int massUpdate;

    private int vpadding;
    
    /**
     * True after the pointer has left below the last row and an exit was handled, so the exit is
     * acted on once until the pointer is over a row again.
     */
    private boolean lastmouseeventisexit;
    
    private String matchingTextColor;
    private boolean []searchPanelSettings;
    private PropertyChangeListener pcListener;
	/**
	 * Search navigation position: index into the model's match nodes, and the occurrence index
	 * inside that node. The value -1 means no occurrence is current yet.
	 */
	private int matchNodeIdx;
	private int currNodeMatchIdx=-1;

	private Integer itemRolloverColor;
	private Integer itemRolloverBackgroundColor;
	private Integer itemRolloverForegroundColor;
	private boolean itemRolloverBackgroundRgb;
	private boolean itemRolloverForegroundRgb;
	private Color itemRolloverForeground;
	private Color itemRolloverBackground;

	private Integer headingRolloverBackgroundColor;
	private Integer headingRolloverForegroundColor;
	private boolean headingRolloverBackgroundRgb;
	private boolean headingRolloverForegroundRgb;
	private Color headingRolloverForeground;
	private Color headingRolloverBackground;

	/**
	 * Node whose colors are currently swapped to the rollover colors, so they can be restored when
	 * the pointer moves on.
	 */
	private TreeViewNode lasttreeviewnoderolledover;

    public RemoteTreeView(GuiFactoryImpl impl) {
		super(impl);
		root = new TreeViewRootNode();
		treeModel = new IsTreeViewModel(root);
		treeViewNodes = new Hashtable<Integer, TreeViewNode>();
		gradientMgr = new GradientManager();
		vpadding = 20;
		root.setImgWidth(0, 16);
		doexpand = new Vector<TreePath>();
		dowillexpand = new Vector<TreePath>();
		// Both search settings are read from client properties here. The listener below applies
		// later changes while the control lives.
		matchingTextColor = gf.getCsProperty().get("veltera.gui.matching_text_color", null);
		setSearchPanelSettings(gf.getCsProperty().get("veltera.gui.search_panel_settings", "1012"));

		// The listener is kept in pcListener so that destroy can unregister it.
		gf.getCsProperty().addPropertyChangeListener(
			pcListener = (e) -> {
				if (gf != null) {
					String n = e.getPropertyName();
					if (n.equals("veltera.gui.matching_text_color")) {
						setMatchingTextColor(gf.getCsProperty().get(n, null));
					}
					else if (n.equals("veltera.gui.search_panel_settings")) {
						setSearchPanelSettings(gf.getCsProperty().get(n, "0011"));
					}
				}
			}											
		);
	}
    
    
    public boolean[] getSearchPanelSettings() {
    	return searchPanelSettings;
	}
	
	
	/**
	 * Parses the settings string through SearchPanel.setSettings. It is applied to the live search
	 * panel when the component exists; otherwise it is only stored, for initialize to apply.
	 */
	public void setSearchPanelSettings(String s) {
		TreeViewPanel tree =  getTreeViewPanel();
		if (tree != null) {
			searchPanelSettings = SearchPanel.setSettings(s, tree.getSearchPanel());
		}
		else {
			searchPanelSettings = SearchPanel.setSettings(s, null);
		}
	}
	
	
	/**
	 * Changes a single entry, both in the stored array and on the visible panel. The array must
	 * already exist, which the constructor ensures.
	 */
	public void setSearchPanelSetting(short key, boolean value) {
		searchPanelSettings[key] = value;
		TreeViewPanel tree =  getTreeViewPanel();
		if (tree != null) {
    		SearchPanel pnl = tree.getSearchPanel();
    		pnl.setSearchPanelSetting(key, value);
		}
	}
	
 	
	/**
	 * The value may hold two color specs separated by ';'. The part before the separator sets the
	 * first matching colors and the part after sets the second pair; "a;" sets only the first pair
	 * and ";b" only the second. Before initialize it is only stored.
	 */
	private void setMatchingTextColor(String s) {
		matchingTextColor = s;
		if (treeView != null && matchingTextColor != null) {
			String s1, s2;
			int idx = matchingTextColor.indexOf(';');
			if(idx >= 0) {
				s1 = matchingTextColor.substring(0, idx);
				s2 = matchingTextColor.substring(idx+1);
			}
			else {
				s1 = matchingTextColor;
				s2 = "";
			}

			if(s1.length() > 0) {
				Color[] colors = getFieldColors(s1, new boolean[1]);
				treeView.setMatchingTextColorBackground(colors[0]);
				treeView.setMatchingTextColorForeground(colors[1]);
			}
			if(s2.length() > 0) {
				Color[] colors = getFieldColors(s2, new boolean[1]);
				treeView.setMatchingTextColor2Background(colors[0]);
				treeView.setMatchingTextColor2Foreground(colors[1]);
			}
		}
	}
        
    public void displayProp() {

    }

    public float getDefaultWidth() {
        return 12.0F;
    }

    public float getDefaultHeight() {
        return 5.0F;
    }

    /**
     * Size is derived from the control font's cell size. For example, 5 rows with a cell height of
     * 16 gives 80 pixels.
     */
    public int getGUIControlHeight(float cellRows) {
        return (int) (font.getHeight() * cellRows);
    }

    public int getGUIControlWidth(float cellCols) {
        return (int) (font.getWidth() * cellCols);
    }

    /**
     * Returns "" when the component is not built yet. Item-based cases read the current item and
     * column; with no item they return "0", "" or the root's value.
     */
    public String getProp(int p_id) {
        String result;

        if (guiComponent != null) {
            switch (p_id) {
            case 12:
            	result = "" + ((item != null) ? (itemColumn > 0 ? item.getImgNumber(itemColumn - 1) : item.getImgNumber(0)) : 0);
            	break;
            case 19:
            	result = "" + ((item != null) ? (itemColumn > 0 ? item.getImgTrailing(itemColumn - 1) : item.getImgTrailing(0)) : root.getImgTrailing(0));
            	break;
            case 20:
            	result = "" + ((item != null) ? (itemColumn > 0 ? item.getImgWidth(itemColumn - 1) : item.getImgWidth(0)) : root.getImgWidth(0));
            	break;
            case 78:
            	// When the color was set by palette index, endColorIdx is 0 or more and that index
            	// is returned. After the RGB form, endColorIdx is -1 and the value held by the
            	// ColorCmp is returned instead.
            	result = (endColorCmp != null) ? Integer.toString(endColorIdx >= 0 ?
            			endColorIdx : endColorCmp.getBackground()) : "0";
            	break;
            case 106:
            	result = (item != null) ? String.valueOf(item.getHasChildren()) : "0";
            	break;
            case 107:
            	result = (headingBackColorCmp != null) ? Integer.toString(headingBackColorIdx >= 0 ?
            			headingBackColorIdx : headingBackColorCmp.getBackground()) : "0";
            	break;
            case 109:
            	result = headingColor + "";
            	break;
            case 113:
            	result = (headingForeColorCmp != null) ? Integer.toString(headingForeColorIdx >= 0 ?
            			headingForeColorIdx : headingForeColorCmp.getForeground()) : "0";
            	break;
            case 127:
            	result = (item != null) ? String.valueOf(item.getId()) : "0";
                break;
            case 128:
            	result = (item != null) ? item.getText(styleTableView && 
            			itemColumn > 0 ? itemColumn - 1 : 0) : "";
                break;
            case 142:
                return "" + massUpdate;
            case 172:
            	// Returns the parent's id, or "0" when the item is a top-level node under the
            	// hidden root.
            	result = (item != null) ? 
            			(((TreeViewNode) item.getParent()) == root ? "0" : 
            				String.valueOf(((TreeViewNode) item.getParent()).getId())) : "0";
            	break;
            case 178:
            	result = (item != null) ? item.getText() : "";
            	break;
            case 245:
            	result = "" + virtualWidth;
            	break;
            case 246:
            	return "" + vpadding;
            case 251:
            	return "" + itemColumn;
            case 287:
            	// Returns the palette index when the color was set by index. Otherwise the current
            	// Swing selection color is converted through ColorCmp and the palette, and its RGB
            	// is returned; 0 is returned when there is no color.
            	if (!selectionBackgroundRgb && selectionBackgroundColor != null) {
            		result = selectionBackgroundColor.toString();
            	}
            	else if (treeView.getSelectionBackground() != null) {
            		ColorCmp t = new ColorCmp(true);
			    	t.setBackRGB(treeView.getSelectionBackground().getRGB());
			    	Color clr = gf.getRemotePalette().getDefaultColor(
			    			ColorCmp.getRealColor(t.getBackground(), false));
			    	result = Integer.toString(clr != null ? clr.getRGB() : 0);
            	}	
            	else {
            		result = "0";
            	}
            	break;
            case 288:
            	if (!selectionForegroundRgb && selectionForegroundColor != null) {
            		result = selectionForegroundColor.toString();
            	}
            	else if (treeView.getSelectionForeground() != null) {
            		ColorCmp t = new ColorCmp(true);
            		t.setForeRGB(treeView.getSelectionForeground().getRGB());
            		Color clr = gf.getRemotePalette().getDefaultColor(
			    			ColorCmp.getRealColor(t.getForeground(), false));
            		result = Integer.toString(clr != null ? clr.getRGB() : 0);
            	}
            	else {
            		result = "0";
            	}
            	break;
            case 293:
            	result = headingMenuPopup + "";
            	break;
            case 298:
            	result = item != null ? (itemColumn > 0 ? item.getHint(itemColumn - 1) : item
            			.getHint(0)) : "";
            	break;
            case 310:
            	result = lmOnColumns ? "1" : "0";
            	break;
            case 325:
            	result = (borderColorCmp != null) ? Integer.toString(borderColorIdx >= 0 ?
            			borderColorIdx : borderColorCmp.getForeground()) : "0";
            	break;
            case 329:
            	return "" + selectionMode;
            case 369:
            	result = item != null ? Integer.toString(item.getColor()) : "0";
                break;
            case 370:
            	result = item != null ? Integer.toString(item.getBackgroundColor()) : "0";
                break;
            case 372:
            	result = item != null ? Integer.toString(item.getForegroundColor()) : "0";
                break;
            case 383:
            	result = selectionColor != null ? selectionColor.toString() : "0";
                break;
            case 396:
            	// Lists the selected node ids separated by spaces, for example "3 7 12". Ids come
            	// out ascending because multipleSelectionChanged sorts lastSelectedPaths.
            	StringBuffer str = new StringBuffer();
            	if (lastSelectedPaths != null && lastSelectedPaths.length > 0) {
            		for (int i = 0; i < lastSelectedPaths.length; i++) {
            			if (i > 0) {
            				str.append(' ');
            			}
                		TreeViewNode node = (TreeViewNode) lastSelectedPaths[i].getLastPathComponent();
            			str.append(node.getId());
            		}
            	}
            	return str.toString();
            case 443: {
            	if (!headingRolloverBackgroundRgb && headingRolloverBackgroundColor != null) {
            		result = headingRolloverBackgroundColor.toString();
            	}
            	else if (this.getHeadingRolloverBackground() != null) {
            		ColorCmp t = new ColorCmp(true);
			    	t.setBackRGB(this.getHeadingRolloverBackground().getRGB());
			    	Color clr = gf.getRemotePalette().getDefaultColor(
			    			ColorCmp.getRealColor(t.getBackground(), false));
			    	result = Integer.toString(clr != null ? clr.getRGB() : 0);
            	}
            	else {
            		result = "0";
            	}
            	break;
            }
            case 445: {
            	if (!headingRolloverForegroundRgb && headingRolloverForegroundColor != null) {
            		result = headingRolloverForegroundColor.toString();
            	}
            	else if (this.getHeadingRolloverForeground() != null) {
            		ColorCmp t = new ColorCmp(true);
			    	t.setForeRGB(this.getHeadingRolloverForeground().getRGB());
			    	Color clr = gf.getRemotePalette().getDefaultColor(
			    			ColorCmp.getRealColor(t.getForeground(), false));
			    	result = Integer.toString(clr != null ? clr.getRGB() : 0);
            	}
            	else {
            		result = "0";
            	}
            	break;
            }
            case 461: {
            	if (!itemRolloverBackgroundRgb && itemRolloverBackgroundColor != null) {
            		result = itemRolloverBackgroundColor.toString();
            	}
            	else if (this.getItemRolloverBackground() != null) {
            		ColorCmp t = new ColorCmp(true);
			    	t.setBackRGB(this.getItemRolloverBackground().getRGB());
			    	Color clr = gf.getRemotePalette().getDefaultColor(
			    			ColorCmp.getRealColor(t.getBackground(), false));
			    	result = Integer.toString(clr != null ? clr.getRGB() : 0);
            	}
            	else {
            		result = "0";
            	}
            	break;
            }
            case 465: {
            	result = itemRolloverColor != null ? itemRolloverColor.toString() : "0";
            	break;
            }
            case 467: {
            	if (!itemRolloverForegroundRgb && itemRolloverForegroundColor != null) {
            		result = itemRolloverForegroundColor.toString();
            	}
            	else if (this.getItemRolloverForeground() != null) {
            		ColorCmp t = new ColorCmp(true);
			    	t.setForeRGB(this.getItemRolloverForeground().getRGB());
			    	Color clr = gf.getRemotePalette().getDefaultColor(
			    			ColorCmp.getRealColor(t.getForeground(), false));
			    	result = Integer.toString(clr != null ? clr.getRGB() : 0);
            	}
            	else {
            		result = "0";
            	}
            	break;
            }
            case 2076:
            	result = gradientMgr.getColor1AsString();
                break;
            case 2078:
            	result = gradientMgr.getColor2AsString();
                break;
            case 2075:
            	result = "" + gradientMgr.getOrientation();
                break;
            default:
                result = super.getProp(p_id);
            }
        } else {
            result = "";
        }
        return result;
    }

    public Object getPropObject(int id) {
        Object result = null;
        switch (id) {
        case 115:
        	// The hidden data slot follows the current column only in table view. A plain tree
        	// always uses slot 0.
        	result = item != null ? item.getHiddenData(styleTableView && 
        			itemColumn > 0 ? itemColumn - 1 : 0) : null;
            break;
        }
        return result;
    }

    public String getTitle() {
        return null;
    }

    /**
     * Returns the id of the first recorded selected node, or "" when nothing is selected.
     */
    public String getValue() {
    	TreeViewNode node=lastSelectedPaths!=null && lastSelectedPaths.length>0?(TreeViewNode) lastSelectedPaths[0].getLastPathComponent():null;
        return node!=null ? ""+node.getId() : "";
    }

    /**
     * Arrow keys at the edges of the tree leave the control instead of moving inside it. Up on the
     * first row, or Left on a collapsed top-level node, sends the previous-field event; Down on
     * the last row, or Right on a leaf, sends the next-field event. None of this happens while a
     * cell is being edited.
     */
    public void keyPressed(KeyEvent e) {
    	int evt=e.getKeyCode();
		boolean isEdit=treeView.isEditing();
    	switch (evt) {
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_END:
			// The tree handles page and home/end keys itself; returning skips the base key
			// handling.
			return;
		case KeyEvent.VK_UP:
	    	if(!isEdit && treeView.getLeadSelectionRow()==0)
	    		outPrevious();
	    	return;
		case KeyEvent.VK_DOWN:
	    	if(!isEdit && treeView.getLeadSelectionRow()==treeView.getRowCount()-1)
	    		outNext();
	    	return;
		case KeyEvent.VK_LEFT:
	    	TreePath path=treeView.getSelectionPath();
	    	if(!isEdit && path!=null && path.getPathCount()==2 && !((TreeViewNode) path.getLastPathComponent()).isExpanded())
	    		outPrevious();
	    	return;
		case KeyEvent.VK_RIGHT:
	    	path=treeView.getSelectionPath();
	    	if(!isEdit && path!=null && ((TreeViewNode) path.getLastPathComponent()).isLeaf())
	    		outNext();
	    	return;
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_ESCAPE:
			// While editing, Enter and Escape belong to the cell editor and are not passed to the
			// base handler.
			if (isEdit) return;
			break;
		default:
			TreeViewPanel pnl =  getTreeViewPanel();
			// The search key only moves focus into the search panel when it is already visible; it
			// is consumed either way.
			if (TreeViewPanel.SearchPanelVisibility.isSearchKey(e, pnl.getSearchPanelVisibility(), gf)) {
				if (pnl.isSearchPanelVisible()) {
					pnl.getSearchPanel().setFocus();
				}

				return;
			}
		}

		super.keyPressed(e);
    }

    /* (non-Javadoc)
     * @see com.veltera.gui.client.swing.RemoteBaseGUIControl#initialize()
     */
    public void initialize() {
        // Builds the component once; later calls return at once because guiComponent is then set.
        if (guiComponent != null) {
            return;
        }
        
		treeView = new PicobolTreeView(treeModel, gradientMgr);
		if (getName() != null)
			treeView.setName(getName());
		treeView.setRootVisible(false);
        
		TreeViewPanel t;
		ScrollPane t2;
		// The table-view style must be set before this runs, since it decides whether a
		// PicobolTreeTableView wraps the tree.
		if (styleTableView) {
			treeTableView = new PicobolTreeTableView(treeView, treeModel);
			t = new TreeViewPanel(treeTableView, null, gf, true, 
					false, true, true, false, true, false, true);
			t2 = t.getScrollPane();
			t2.addComponentListener(IsguiUtility.componentResizedAdapter((e)-> {
					// column widths follow the ratio between the current and the original control width
					if (lmOnColumns && guiComponent != null && guiComponent.getParent() != null && 
							guiComponent.getParent().getLayout() instanceof VelteraLayout) {
						// For example, a control laid out at 200 pixels and now 300 wide gives a
						// delta of 1.5.
						VelteraLayout.LayoutData ld = ((VelteraLayout) guiComponent.getParent().getLayout()).getLayoutData((Component) guiComponent);
						int w = guiComponent.getSize().width;
						treeTableView.setResizeWidthDelta((float) w / (float) ld.getOrigBounds().width);
					}
				}));
			cornerButton = new JButton(new GridColumnControlIcon());
			// Opens the header popup so that it is right-aligned inside the scroll pane, at the
			// top of the viewport.
			cornerButton.addActionListener(e -> {
				JPopupMenu pm = treeTableView.getHeaderPopup();
				pm.show(t2, t2.getSize().width - 
						pm.getPreferredSize().width - 
						t2.getInsets().right -
						t2.getInsets().left,
						t2.getViewport().getLocation().y);									
			});
		}
		else {
			t = new TreeViewPanel(treeView, gradientMgr, gf, true, false, 
					true, true, false, true, false, true); 
			t2 = t.getScrollPane();
		}
		
		// The tree panel is wrapped in a MassUpdatePanel, which becomes the control's component;
		// getTreeViewPanel unwraps it again. The panel's mass-update state follows massUpdate.
		MassUpdatePanel mup = new MassUpdatePanel(t);
		mup.setListener(treeModel);
		mup.setMassUpdate(massUpdate != 0);
		this.setComponent(mup);
		// Settings stored before the component existed are applied now that getTreeViewPanel can
		// return the panel.
		setSearchPanelVisibility(searchPanelVisibility);
		setMatchingTextColor(matchingTextColor);
		
		t.getSearchPanel().addSearchPanelNotifier(new SearchPanel.Notifier() {

		    // Marks the match in the node, expands its ancestors and scrolls it into view. In
		    // table view the table does the scrolling; otherwise the tree scrolls directly.
		    void setCurrentMatch(TreeViewNode nd) {
				treeView.setCurrentMatch(nd, currNodeMatchIdx);

				TreePath pt = new TreePath(nd.getPath());
				treeView.makeVisible(pt);

				//adjust scroll
				Rectangle r = treeView.getPathBounds(pt);
				if (treeTableView != null) {
					if (r != null) {
						treeTableView.scrollRectToVisible(r);
					}
					treeTableView.repaint();
				}
				else if (r != null) {
					treeView.superScrollRectToVisible(r);
				}

				treeView.repaint();
		    }

			@Override
			public void filterTextChanged(String currentText) {
				// Each filter change reloads the model and restarts navigation from before the
				// first match.
				root.setFilterString(currentText);
				reload(currentText != null && currentText.length() > 0);
				matchNodeIdx = 0;
				currNodeMatchIdx = -1;
			}

			@Override
			public void filterCaseSensitiveChanged(boolean value) {
				root.setFilterCaseSensitive(value);
				String s = t.getSearchPanel().getFilterText();
				reload(s != null && s.length() > 0);
				matchNodeIdx = 0;
				currNodeMatchIdx = -1;
			}

			@Override
			public void filterItemsChanged(boolean value) {
				root.setFilterItems(value);
				String s = t.getSearchPanel().getFilterText();
				reload(s != null && s.length() > 0);
				matchNodeIdx = 0;
				currNodeMatchIdx = -1;
			}
			
			// Steps back one occurrence inside the current node. From the node's first occurrence
			// it moves to the last occurrence of the previous match node; at the very first
			// occurrence nothing changes. For example, from node 1 occurrence 0 it goes to node 0
			// at its match count minus 1.
			public void previousMatch() {
				Vector nodes = treeModel.getMatchNodes();
				if (nodes != null && matchNodeIdx < nodes.size()) {
					TreeViewNode n = (TreeViewNode)nodes.elementAt(matchNodeIdx);
					if ( currNodeMatchIdx - 1 >= 0) {
						currNodeMatchIdx--;
					}
					else if ( matchNodeIdx - 1 >= 0){
						n = (TreeViewNode)nodes.elementAt(--matchNodeIdx);
						currNodeMatchIdx = n.getMatchCount(t.getSearchPanel().getFilterText(),
								t.getSearchPanel().isFilterCaseSensitive()) - 1;
					}
					else {
						n = null;
					}

					if (n != null) {
						setCurrentMatch(n);
					}
				}
			}

			// Steps forward one occurrence. For example, with nodes [N0 with 2 occurrences, N1
			// with 1] and the start state (0, -1), successive calls give N0:0, N0:1, N1:0, and
			// then no further move.
			public void nextMatch() {
				Vector nodes = treeModel.getMatchNodes();
				if (nodes != null && matchNodeIdx < nodes.size()) {
					TreeViewNode n = (TreeViewNode)nodes.elementAt(matchNodeIdx);

					if ( currNodeMatchIdx + 1 < n.getMatchCount(t.getSearchPanel().getFilterText(), 
							t.getSearchPanel().isFilterCaseSensitive())) {
						currNodeMatchIdx++;
					} 
					else if ( matchNodeIdx + 1 < nodes.size()){
						n = (TreeViewNode)nodes.elementAt(++matchNodeIdx);
						currNodeMatchIdx=0;
					}
					else {
						n = null;
					}

					if (n != null) {
						setCurrentMatch(n);
					}
				}
			}
		});

		//set SearchPanel settings
		t.getSearchPanel().setSettings(searchPanelSettings);

		// Offsets are recorded on every scroll so that popup coordinates can be shifted back into
		// the viewport.
		t2.getHorizontalScrollBar().addAdjustmentListener(e -> {
			xPos = e.getValue();
		});
		
		t2.getVerticalScrollBar().addAdjustmentListener(e -> {
			yPos = e.getValue();
		});
		
		super.intInitialize();

		treeView.setVPadding(vpadding);
	
		// Table settings stored by setStyle and setProp before initialize are copied onto the new
		// table view.
		if (styleTableView) {
			setupColumns();
			treeTableView.setColumnHeadings(styleColumnHeadings);
			treeTableView.setCenterHeadings(styleCenterHeadings);
			treeTableView.setTiledHeadings(styleTiledHeadings);
			treeTableView.setReorderingColumns(styleReorderingColumns);
			treeTableView.setAdjustableColumns(styleAdjustableColumns);
			treeTableView.setVirtualWidth(virtualWidth);
			treeTableView.setHeadingBackground(headingBackColor);
			treeTableView.setHeadingForeground(headingForeColor);
			treeTableView.setSortableColumns(styleSortableColumns);
			treeTableView.setLmOnColumns(lmOnColumns);
			if (endColor != null) {
				t2.getViewport().setBackground(endColor);
			}
			setHeadingMenuPopup();
			if (headingFont != null) {
				treeTableView.setHeadingFont(headingFont.getFont());
			}
		}
		// A combined selection color takes precedence over the separate background and foreground
		// colors.
		if (selectionColor != null) {
			Color[] clr = getColors(selectionColor);
			treeView.setSelectionBackground(clr[0]);
			treeView.setSelectionForeground(clr[1]);
			if (styleTableView) {
				treeTableView.setSelectionBackground(clr[0]);
				treeTableView.setSelectionForeground(clr[1]);
			}
		}
		else {
			if (selectionBackgroundColor != null) {
				Color clr = getBackgroundColor(selectionBackgroundColor, selectionBackgroundRgb);
				treeView.setSelectionBackground(clr);
				if (styleTableView) {
					treeTableView.setSelectionBackground(clr);
				}
			}
			if (selectionForegroundColor != null) {
				Color clr = getForegroundColor(selectionForegroundColor, selectionForegroundRgb);
				treeView.setSelectionForeground(clr);
				if (styleTableView) {
					treeTableView.setSelectionForeground(clr);
				}
			}
		}
		setSelectionMode(selectionMode);

		(treeTableView != null ? treeTableView : treeView).addMouseMotionListener(
			new MouseMotionAdapter() {
				// Finds the row under the pointer to drive rollover colors and mouse-move
				// notifications (17023). An exit (17024) is sent only when the pointer is below
				// the last row.
				public void mouseMoved(MouseEvent e) {
                    TreePath path = null;
		           	boolean mouseBelow = false;
		           	int column = -1;
		           	if (treeView.isEnabled()) {
		           		if (treeTableView != null) {
		        			int selectedRow = treeTableView.rowAtPoint(e.getPoint());
		        			column = treeTableView.columnAtPoint(e.getPoint());
		        			path = treeView.getPathForRow(selectedRow);
		        		} else {
		        			boolean goBelow=false;
			        		// The location lookup fails outside a node's label, so the row is then
			        		// derived from the y position. For example, with row height 20, y 45
			        		// gives row 2, while y past rowCount*rowHeight counts as below all
			        		// rows.
			        		if ((path = treeView.getPathForLocation(e.getX(),
			        				e.getY())) == null) {
		        				int rc=treeView.getRowCount();
		        				int rh=treeView.getRowHeight();
		        				if(e.getY()>rc*rh)
				        			goBelow=true;
		        				else {
				        			int selectedRow = e.getY()
				        					/ treeView.getRowHeight();
				        			path = treeView.getPathForRow(selectedRow);
		        				}
			        		}
		        			
		        			if(goBelow){ 
		        				mouseBelow = true;
		        			}
		        		}
				        	
		           	}
		        	
		           	if (path != null) {
			        	// Events of type TreeTableMouseEvent are skipped here, so they cause no
			        	// rollover or notification.
			        	if ((styleNotifyMouse || haveRolloverColorProperty()) && !(e instanceof TreeTableMouseEvent)) {
			        		lastmouseeventisexit=false;
			            	// Columns are reported 1-based, and 0 means no column, as in a plain
			            	// tree.
			            	short columnNumber=column>=0 ? (short)(column+1) : 0;
					       	TreeViewNode nodeSelected = (TreeViewNode) path.getLastPathComponent();

			            	rolloverColorManager(nodeSelected, 17023);
				        	if (styleNotifyMouse) {
				        		sendMsgNotifyMouse(17023, columnNumber, 
								       	nodeSelected.getId(),true);
				        	}		        		
				          }        
		            } else {
				        if ((styleNotifyMouse || haveRolloverColorProperty()) && treeTableView == null) {
				        	TreePath tp;
				        	if ((tp = treeView.getPathForLocation(e.getX(),
									e.getY())) != null) {
						       	lastmouseeventisexit=false;
						        TreeViewNode nodeSelected = (TreeViewNode) tp.getLastPathComponent();

						        rolloverColorManager(nodeSelected, 17023);
					        	if (styleNotifyMouse) {
					        		sendMsgNotifyMouse(17023, 0, 
									       	nodeSelected.getId(),true);
					        	}
				        	} else {
				        		if (mouseBelow && !lastmouseeventisexit) {
						        	lastmouseeventisexit=true;
					        		// restore the colors of the last rolled-over node
						        	RemoteTreeView.this.rolloverColorManager(null, 17024);
							        if (styleNotifyMouse) {
						        	   sendMsgNotifyMouse(17024);
				        		    }
				        		}
						    }
				        }
		            }
		           }
		    }
		);
		
		if (treeTableView != null && treeTableView.getTableHeader() != null) {
			treeTableView.getTableHeader().addMouseMotionListener(
					new MouseMotionAdapter() {
						// Moving onto the header restores the colors of any rolled-over item
						// before the heading rollover is applied to the column under the pointer.
						public void mouseMoved(MouseEvent e) {
							int columnIndex = treeTableView.getColumnModel().getColumnIndexAtX(e.getX());
							if ( lasttreeviewnoderolledover != null) {
									lasttreeviewnoderolledover.swapAfterRolloverColor();
									refreshRolloverItem(lasttreeviewnoderolledover);
									lasttreeviewnoderolledover = null;
							}
							treeTableView.setHeadingRolloverCurrentInfo(-1, columnIndex, 
									headingRolloverForeground, headingRolloverBackground);
						}
					});

		}
		
		(treeTableView != null ? treeTableView : treeView).addMouseListener(IsguiUtility.mouseAdapter(
				e -> {
					// In table view a press selects the row under the pointer with change cause 1.
					// In a plain tree only the right button selects here, which keeps a popup tied
					// to the node under the pointer. With notify-mouse on, a 17021 event reports
					// the node and column.
					TreePath path = null;
					boolean deselect = true;
                    int column = -1;
					if (treeView.isEnabled()) {
						if (treeTableView != null) {
							if (e.getSource() == treeTableView) {
								int selectedRow = treeTableView.rowAtPoint(e.getPoint());
								column = treeTableView.columnAtPoint(e.getPoint());
								path = treeView.getPathForRow(selectedRow);
								treeView.setChangeSelectionCause((short) 1);
								// The table reports whether the press changed its row selection,
								// and that decides whether setSelectionPaths may deselect. The
								// flag is reset for the next press.
								deselect = treeTableView.isChangedRowSelection();
								treeTableView.setChangedRowSelection(false);
							}
						} else if (e.getButton() == MouseEvent.BUTTON3) {
							path = treeView.getPathForLocation(e.getX(), e.getY());
						}
					}
					if (path != null) {
						treeView.setSelectionPaths(new TreePath[] { path }, deselect);
			            if (styleNotifyMouse && !(e instanceof TreeTableMouseEvent)) {
			            	short column2=column>=0 ? (short)(column+1) : (short)0;
					        TreeViewNode nodeSelected = (TreeViewNode) path.getLastPathComponent();
							RemoteRecordAccept rra = new RemoteRecordAccept(
								7, 0, 
								17021,
								column2,nodeSelected.getId(),false,false,false);
							pushEvent(new CobolEventCouple(this, rra));
					    }
					} else if (styleNotifyMouse && treeTableView == null && 
							e.getButton() != MouseEvent.BUTTON3) {
						TreePath tp = treeView.getPathForLocation(e.getX(), e.getY());

						if (tp != null) {
			        		TreeViewNode nodeSelected = (TreeViewNode) tp.getLastPathComponent();
							RemoteRecordAccept rra = new RemoteRecordAccept(
								7, 0, 
								17021,
								(short)0,nodeSelected.getId(),false,false,false);
			            	pushEvent(new CobolEventCouple(this, rra));
			            }
					}
				},
				null,
				e -> {
					// Double click is notified only on leaf nodes
					if (treeView.isEnabled() && e.getClickCount() == 2) {
						TreePath thePath = null;
						if (treeTableView != null) {
							int selectedRow = treeTableView.rowAtPoint(e.getPoint());
							thePath = treeView.getPathForRow(selectedRow);
						} else {
							thePath = treeView.getPathForLocation(e.getX(), e.getY());
						}
						if (thePath != null) {
							TreeViewNode nd = (TreeViewNode) thePath.getLastPathComponent();
							// A node whose hasChildren value is nonzero counts as a branch even if
							// none of its children are loaded yet.
							if (nd.getChildCount() == 0 && nd.getHasChildren() == 0) {
				            	short column=0;
								if (treeTableView != null) {
									int column2=treeTableView.columnAtPoint(e.getPoint());
									if (column2 >= 0)
										column=(short)(column2+1);
								}
								pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(
										7,
										0, 16428, column, 
										nd.getId(), false, false, true)));
							}
						}
                    }
				}
		));
		
		
		
		(treeTableView != null ? treeTableView : treeView).addFocusListener(IsguiUtility.focusAdapter(
				e -> {
					// Unless show-selection-always is set, the selection is visible only while the
					// tree has focus. Focus loss clears the Swing selection, and focus gain
					// restores it from lastSelectedPaths, which is left untouched.
					if (!styleShowSelAlways && (!treeView.isEditing()) &&
						lastSelectedPaths != null) {
						treeView.selectPaths(lastSelectedPaths);
					}
				},
				e -> {
					if (!styleShowSelAlways && (!treeView.isEditing())) {
			        	treeView.clearSelection();
					}
	            }
		));
		
        // The control is registered as key, will-expand and tree-view listener of its own tree.
        treeView.setEditable(true);
        treeView.addKeyListener(this);
    	treeView.addTreeWillExpandListener(this);
        treeView.addTreeViewListener(this);

        // Styles set before initialize are stored only, so they are pushed onto the new tree here.
        setStyleButtons(styleButtons);
        setStyleFlat(styleFlat);
        intSetBorder();
        setStyleLines(styleLines);
        setStyleLinesAtRoot(styleLinesAtRoot);
        setStyleShowSelAlways(styleShowSelAlways);

        // A value set before initialize is applied now to select the stored node.
        if (valueStr != null) {
            setValue(valueStr);
        }
    }

    /**
     * Selection is dropped because nodes may be hidden by the filter. With filter text present and
     * no mass update, every collapsed node that has children is expanded so that matches become
     * visible. With a procedure this goes through the program as one 16413 expand event per node;
     * otherwise it is done locally.
     */
    private void reload(boolean filterPopulated) {
		treeView.clearSelection();
		lastSelectedPaths = null;
		treeModel.reload();

		if (massUpdate == 0 && filterPopulated) {
			//we need to expand all the matching nodes
			ArrayList lst = new ArrayList();
			getNotExpandedNodes(root, lst);
			if (hasProcedure()) {
				for( Object o : lst) {
					pushEvent(new CobolEventCouple(
							this,
							new RemoteRecordAccept(
									7,
									0, 
									16413,
									(short) 2, 
									((TreeViewNode)o).getId(), false, false, true))
					);	
				}
			}
			else {
				expandNodes(lst, 2);
			}
		}
	}
    
    public void mouseEntered(MouseEvent e) {
    }
        
	/**
	 * Collects, depth-first, every non-root node that has children but whose path is not expanded.
	 * Children of collapsed nodes are still visited, so nested branches are collected too.
	 */
	private void getNotExpandedNodes(TreeViewNode nd, List lst) {
		int c = nd.getChildCount();
		if (c > 0) {
			if (!(nd instanceof TreeViewRootNode) &&
					!(treeView.isExpanded(new TreePath(nd.getPath())))) {
				lst.add(nd);	
			}

			for(int i = 0; i < c; i++) {
				getNotExpandedNodes((TreeViewNode)nd.getChildAt(i), lst);
			}
		}
	}
	
	/**
	 * Bit 1 enables the heading popup menu. Bit 2 puts the column-control button in the
	 * upper-right corner, which needs the vertical scroll bar always shown. For example, value 3
	 * enables both.
	 */
	private void setHeadingMenuPopup() {
		treeTableView.setHeadingMenuPopup((headingMenuPopup & 1) == 1);

		JScrollPane sp = getTreeViewPanel().getScrollPane();
		if ((headingMenuPopup & 2) == 2) {
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			sp.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, cornerButton);
		} else {
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			sp.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, null);
		}
	}

    /**
     * In table view the table takes focus first, so keyboard handling follows the press.
     */
    public void mousePressed(MouseEvent e) {
    	if (treeTableView != null) {
    		treeTableView.requestFocus();
    	}
    	super.mousePressed(e);
    }
    
    /**
     * The vectors are copied to arrays on the calling thread, and only the arrays are handed to
     * the SwingWorker task. Alignments are applied after the display columns, since they depend on
     * the columns present.
     */
    private void setupColumns() {
    	final int[] cols = new int[displayColumns.size()];
    	final int[] columnsSortType = new int[sortTypes.size()];
    	final boolean[] columnsSortAscending = new boolean[sortTypes.size()];
    	int i = 0;
    	for (Iterator it = displayColumns.iterator(); it.hasNext();) {
			cols[i++] = ((Integer)it.next()).intValue();
		}
    	i = 0;
    	for (Iterator it = sortTypes.iterator(); it.hasNext();) {
			int[] sortTypeDesc = (int[])it.next();
			columnsSortType[i] = sortTypeDesc[0];
			columnsSortAscending[i] = sortTypeDesc[1] != 0;
			i++;
		}
		SwingWorker sw = new SwingWorker(true, () -> {
				treeTableView.setDisplayColumns(cols, columnsSortType, 
						columnsSortAscending);
				setAlignments();
		});
		sw.start();
    }
    
    /**
     * Unpacks each [type, ascending] pair; for example [2, 0] gives type 2, descending.
     */
    private void setSortTypes() {
        int[] columnsSortType = new int[sortTypes.size()];
        boolean[] columnsSortAscending = new boolean[columnsSortType.length];
    	int i = 0;
    	for (Iterator it = sortTypes.iterator(); it.hasNext();) {
			int[] sortTypeDesc = (int[])it.next();
			columnsSortType[i] = sortTypeDesc[0];
			columnsSortAscending[i] = sortTypeDesc[1] != 0;
			i++;
		}
		treeTableView.setSortTypes(columnsSortType, columnsSortAscending);
    }
    
    private void setAlignments() {
        String[] a = new String[alignments.size()];
        a = alignments.toArray(a);
		treeTableView.setAlignments(a);
    }
	
    /**
     * When nothing is selected on focus gain, the first top-level node is selected. isProgramEvt
     * makes the selection event report cause 0.
     */
    public void focusGained(CobolFocusEvent e) {
        super.focusGained(e);
        if (lastSelectedPaths == null && treeView.getSelectingPaths() == null && root.getChildCount()>0) {
        	TreeViewNode node=(TreeViewNode) root.getChildAt(0);
        	lastSelectedPaths=new TreePath[] { new TreePath(node.getPath()) };
        	isProgramEvt=true;
        	treeView.setSelectionPaths(lastSelectedPaths);
        }
    }

    protected void intFocusGained(boolean userAction) {
    }

    public boolean isSelfAct() {
        return false;
    }

    public void setBorder(boolean fastDraw) {
    }

    /**
     * Keeps the current column when only an id is given.
     */
    public void setElementAt(int p_idx) {
        setElementAt(new int[] { p_idx, itemColumn });
    }

    /**
     * idx[0] is the node id and idx[1] the 1-based column; a single element resets the column to
     * 0. An empty or null array changes nothing.
     */
    public void setElementAt(int[] idx) {
        if (idx != null && idx.length > 0) {
    		setItem(idx[0]);
            if (idx.length > 1)
            	itemColumn = idx[1];
            else
            	itemColumn = 0;
        }
    }

    /**
     * Id -1 targets the column header, but only in table view; 0 targets the hidden root. Any
     * other id is looked up, and an unknown id leaves item null.
     */
    private void setItem(int id) {
    	if (id == -1) {
    		modifyHeader = styleTableView;
    		item = null;
		} else if (id == 0) {
			modifyHeader = false;
        	this.item = root;
        } else {
        	modifyHeader = false;
        	this.item = treeViewNodes.get(id);
        } 
    }

    /**
     * Argument x is used as the image handle. Every node is refreshed only when the image object
     * actually changed, and the row height is recomputed when an image is present.
     */
    public void setImage(int flags, int idx, int x, int y) {
    	Rectangle r = getBounds();
    	int width=r.width;
    	int height=r.height;

        Image oldImage = image;
        image = getLocalImage(x);
        root.setImage(image);
        if (image != null) {
        	treeView.updateRowHeight();
        }
    	if (oldImage != image) {
        	IsguiWorker w = new IsguiWorker(false, () -> {
    				Enumeration e = treeViewNodes.elements();
    				while (e.hasMoreElements()) {
    					treeModel.nodeChanged((TreeNode) e.nextElement());
    				}	
        	});
        	w.start();
    	}
    }

    /**
     * Only one border style applies, in this order of priority: 3D bevel, then none, then boxed. A
     * boxed border uses per-side widths when borderWidths holds any; otherwise a line border,
     * black unless a border color was set.
     */
    private void intSetBorder() {
    	if (guiComponent == null)
    		return;
    	
    	getTreeViewPanel().getScrollPane().setBorder(null);
    	MassUpdatePanel c = (MassUpdatePanel)guiComponent;
    	if (style3D) {
    		c.setBorder(BorderFactory.createLoweredBevelBorder());
    	} else if (styleNoBox) {
    		c.setBorder(null);
    	} else if (styleBoxed) {
            if (borderWidths != null && borderWidths.size() > 0) {
            	c.setBorder(new MatteBorder(getBorder(0), 
                           getBorder(1), getBorder(2), 
                           getBorder(3), (borderColor != null) ? borderColor : Color.black));
            } else {
            	c.setBorder(BorderFactory.createLineBorder((borderColor != null) ? borderColor : Color.black));
            }
    	}

    }

	/**
	 * The task reads the item field when it runs, not when it is queued.
	 */
	private void refreshItem() {
		IsguiWorker worker = new IsguiWorker(true, () -> {
				treeModel.nodeChanged(item);
            });
		worker.start();
	}

    /**
     * The numeric form of p_str is parsed first; flag marks a value that is not numeric. Most
     * cases return "1" on success and leave "0" otherwise, and unknown ids go to the base class.
     */
    public String setProp(Integer p_id, java.lang.String p_str, int maxLength) {
    	String result = "0";
        int i = -1;
        boolean flag = false, rgb = false;
        boolean itemText = false;
        try {
            i = Integer.parseInt(p_str);
        } catch (NumberFormatException e) {
            flag = true;
        }
        // Truncation happens after parsing, so the number comes from the full string while text
        // cases see at most maxLength characters.
        if (maxLength > 0 && maxLength < p_str.length())
            p_str = p_str.substring(0, maxLength);

        switch (p_id.intValue()) {
        case 1:
            if (!flag) {
                setAction(i);
                result = "1";
            }
            break;
        case 2:
        	// A blank value clears all alignments; any other value appends one entry for the next
        	// column.
        	p_str = p_str.trim();
        	if (p_str.length() == 0) alignments.clear();
        	else alignments.addElement(p_str);
            if (treeTableView != null) {
            	setAlignments();
            }
            result = "1";
            break;
        case 12:
            if (!flag) {
                if (item != null) {
                	// Values are copied to final locals, since the task runs later and the item
                	// column may change in between.
                	int img = i;
                	int col = itemColumn > 0 ? itemColumn - 1 : 0;
                	IsguiWorker w = new IsguiWorker(true, () -> {
                		item.setImgNumber(col, img);
                		treeModel.nodeChanged(item);
                    });
                	w.start();
                }
                result = "1";
            }
            break;
        case 19:
            if (!flag) {
                // Values of 0 or less are ignored, but the call still reports success.
                if (i > 0) {
                	if (item != null) {
                    	item.setImgTrailing(itemColumn > 0 ? itemColumn - 1 : 0, i);
            		} else {
                    	root.setImgTrailing(0, i);
            		} 
                }
                result = "1";
            }
            break;
        case 20:
            if (!flag) {
                if (i > 0) {
                	if (item != null) {
                    	item.setImgWidth(itemColumn > 0 ? itemColumn - 1 : 0, i);
            		} else {
                    	root.setImgWidth(0, i);
            		} 
                }
                result = "1";
            }
            break;
        case 49:
            if (!flag) {
            	if (treeTableView != null) {
            		// Value 1 removes the column at the 0-based position itemColumn-1; any other
            		// value adds it back.
            		if (i == 1) {
            			treeTableView.removeColumn(itemColumn - 1);
            		} else {
            			treeTableView.addColumn(itemColumn - 1);
            		}
            	}
            	result = "1";
            } else
                result = "0";
            break;
        case 63:
            // Keeps dataColumns ascending and free of duplicates. Value 0 clears it, and values 1
            // and below 0 are ignored. For example, [5, 9] plus 7 inserts before 9 and gives [5,
            // 7, 9], while plus 12 appends.
            if (!flag) {
            	if (i == 0) {
            		dataColumns.clear();
            	} else if (i > 1) {
            		Integer xi = Integer.valueOf(i);
            		if (!dataColumns.contains(xi)) {
                		int j = 0;
                		for (; j < dataColumns.size(); j++) {
                			Integer x = dataColumns.elementAt(j);
                			if (x.intValue() > i) {
                				dataColumns.add(j, Integer.valueOf(i));
                				break;
                			}
                        }
                		if (j == dataColumns.size())
                			dataColumns.addElement(Integer.valueOf(i));
            		}
            	}
            	result = "1";
            } else
                result = "0";
            break;
        case 67:
            // Same ordered insert as case 63, for the displayed columns. A built table view
            // rebuilds its columns after every change.
            if (!flag) {
            	if (i == 0) {
            		displayColumns.clear();
            	} else if (i > 1) {
            		Integer xi = Integer.valueOf(i);
            		if (!displayColumns.contains(xi)) {
                		int j = 0;
                		for (; j < displayColumns.size(); j++) {
                			Integer x = displayColumns.elementAt(j);
                			if (x.intValue() > i) {
                				displayColumns.add(j, xi);
                				break;
                			}
                        }
                		if (j == displayColumns.size()) {
                			displayColumns.addElement(xi);
                		}
            		}
            	}
        		if (treeTableView != null)
        			setupColumns();
            	
            	result = "1";
            } else
                result = "0";
            break;
        case 79:
            // The RGB form falls through into the index form with rgb set, so a value of 0 or more
            // is then stored as RGB and endColorIdx becomes -1.
            rgb = true;
        case 78:
        	 if (i >= 0 && !rgb) {
                 endColorCmp = new ColorCmp(i);
                 endColorIdx = i;
                 
                 endColor = gf.getRemotePalette().getDefaultColor(endColorCmp.getForeground());
        	 }
        	 else {
        		 endColorCmp = new ColorCmp(true);
                 endColorIdx = -1;
                 endColorCmp.setForeRGB(i);

                 endColor = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(endColorCmp.getForeground(), false));
        	 }
             if (treeTableView != null) {
                 getTreeViewPanel().getScrollPane().getViewport().setBackground(endColor);
             }
             result = "1";
            break;
        case 80:
            // Reloads the node's subtree and scrolls to it. If the node is not visible its path is
            // queued in doexpand, and scrolling may trigger expansions that the program answers.
            // The action end is sent here only if no event was pushed during the scroll; otherwise
            // the 16414 reply chain sends it.
            if (!flag) {
                if (treeView != null) {
                    final TreeViewNode nd = treeViewNodes.get(i);
                    if (nd != null) {
                        final TreePath pt = new TreePath(nd.getPath());
                        IsguiWorker w = new IsguiWorker(true, () -> {
                            treeModel.reload(nd);
                            if(!treeView.isVisible(pt))
                    		    doexpand.add(pt);
                            eventGenerationState = ANSWER_EVENT;
                            try {
                                treeView.scrollPathToVisible(pt);
                            } finally {
                                if (eventGenerationState == ANSWER_EVENT) 
                                    sendActionEnd();
                            }
                        });
                        w.start();
                        result = "1";
                    } else
                        sendActionEnd();
                } else 
                    sendActionEnd();
            } else
                sendActionEnd();
            break;
        case 86:
            // Value 3 expands the whole subtree of the item, 2 expands the item and 1 collapses
            // it. With a procedure, the program is asked first through a tagged 16413 event and
            // its reply finishes the action. Without one, the change is made locally and the
            // action end is sent at once. Every path that changes nothing ends the action
            // immediately.
            if (!flag && item != null) {
                if (i == 3) {
                	// paths of the subtree that are still to be expanded
                	Enumeration e = treeView.getPathsToExpand(item);
                	if (e.hasMoreElements()) {
                		expandAll(e, true);
                	} else 
                		sendActionEnd();
                } else if (i == 2) {
                	if (!treeView.isExpanded(new TreePath(item.getPath()))) {
                		if(hasProcedure()) {
				        	// the event is answered by the program
				        	eventGenerationState = ANSWER_EVENT;
                			pushEvent(new CobolEventCouple(this, 
                                new RemoteRecordAccept(7,
                                0,16413,
                                (short) 2, item.getId(), false,false,true)));
                		}
                		else {
                    		ArrayList lst = new ArrayList();
                    		lst.add(item);
                    		expandNodes(lst, 2);
                    		sendActionEnd();
                		}
            			result = "1";
                    } else {
                    	sendActionEnd();
                    }
                } else if (i == 1) {
                	if (!treeView.isCollapsed(new TreePath(item.getPath()))) {
                		if(hasProcedure()) {
				        	// the event is answered by the program
				        	eventGenerationState = ANSWER_EVENT;
                			pushEvent(new CobolEventCouple(this, 
                                new RemoteRecordAccept(7,
                                0,16413,
                                (short) 1, item.getId(), false,false,true)));
                		}
                		else {
                    		ArrayList lst = new ArrayList();
                    		lst.add(item);
                    		expandNodes(lst, 1);
                    		sendActionEnd();
                		}
            			result = "1";
                    } else {
                    	sendActionEnd();
                    }
                } else {
                	sendActionEnd();
                }
            } else {
            	sendActionEnd();
            }
            break;
        case 106:
            // The new hasChildren value changes how the node is drawn and whether a double click
            // counts it as a leaf.
            if (item != null && !flag) {
            	final int x = i;
            	IsguiWorker w = new IsguiWorker(true, () -> {
            		item.setHasChildren(x);
                    treeModel.nodeChanged(item);
                });
            	w.start();
                result = "1";
            }
            break;
        case 108:
            // Same index/RGB pattern as the end color, but for the heading background.
            rgb = true;
        case 107:
        	 if (i >= 0 && !rgb) {
        		 headingBackColorCmp = new ColorCmp(i);
        		 headingBackColorIdx = i;
        		 headingBackColor = gf.getRemotePalette().getDefaultColor(
        				 headingBackColorCmp.getBackground());
                }
	         else {
	        	 headingBackColorCmp = new ColorCmp(true);
	        	 headingBackColorIdx = -1;
	        	 headingBackColorCmp.setBackRGB(i);

	        	 headingBackColor = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(
	        			 headingBackColorCmp.getBackground(), false));
	         }
             if (treeTableView != null) treeTableView.setHeadingBackground(headingBackColor);
             result = "1";
            break;
        case 109:
            if (!flag) {
            	// A combined color sets both heading colors from one value.
            	Color[] clr = getColors(i);
            	headingBackColor = clr[0];
            	headingForeColor = clr[1];
            	if (treeTableView != null) {
            	 treeTableView.setHeadingBackground(headingBackColor);
            	 treeTableView.setHeadingForeground(headingForeColor);
            	}
                result = "1";
            }
            break;
        case 112:
            if (!flag) {
            	// The value is a client-side handle resolved to a font; an unknown handle leaves
            	// no heading font.
            	headingFont = ((LocalFontCmp) gf.getClient().getId(i));
            	if (headingFont != null) {
            		if (treeTableView != null) {
                		treeTableView.setHeadingFont(headingFont.getFont());
            		}
            	}

                result = "1";
            }
            break;
        case 114:
            rgb = true;
        case 113:
       	 if (i >= 0 && !rgb) {
    		 headingForeColorCmp = new ColorCmp(i);
    		 headingForeColorIdx = i;
    		 headingForeColor = gf.getRemotePalette().getDefaultColor(
    				 headingForeColorCmp.getForeground());
            }
	         else {
	        	 headingForeColorCmp = new ColorCmp(true);
	        	 headingForeColorIdx = -1;
	        	 headingForeColorCmp.setForeRGB(i);

	        	 headingForeColor = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(
	        			 headingForeColorCmp.getForeground(), false));
	         }
            if (treeTableView != null) treeTableView.setHeadingForeground(headingForeColor);
            result = "1";
           break;
        case 115:
        	// In a plain tree the text is always stored in slot 0, whatever the current column.
        	if (item != null) {
        		item.setHiddenData(styleTableView && 
    			itemColumn > 0 ? itemColumn - 1 : 0, p_str);
        		result = "1";
        	}
        	break;
        case 127:
            if (!flag) {
            	setItem(i);
            }
            break;
        case 178:
        	// The whole-text form falls through with itemText set, so the string is always split
        	// into all columns even when a column is selected.
        	itemText = true;
        case 128:
            // Header text may be set with no item, after setItem(-1) in table view. The
            // right-trimmed text is applied on a worker, and the item id, or -1 for the header, is
            // returned.
            if ((item != null || (modifyHeader && treeTableView != null)) && p_str != null) {
            	final boolean itemText2 = itemText;
            	p_str = ScreenUtility.rightTrim(p_str);
            	final String x = p_str;
            	IsguiWorker w = new IsguiWorker(true, () -> {
            		if (styleTableView) {
            			if (modifyHeader) {
                    		if (itemColumn > 0 && !itemText2) {
                                treeTableView.setColumnName(itemColumn - 1, x);
                    		} else {
                    			// With no single column selected, the string is cut into columns
                    			// by buildTokens and each piece goes to its own column.
                    			String[] col = buildTokens(x);
                    			for (int k = 0; k < col.length; k++)
                    				treeTableView.setColumnName(k, col[k]);
                    		}
                    		if (treeTableView.getTableHeader() != null) {
                    			treeTableView.getTableHeader().revalidate();
                    		}
            			} else {
                    		if (itemColumn > 0 && !itemText2) {
                                item.setText(itemColumn - 1, x);
                    		} else {
                    			String[] col = buildTokens(x);
                    			for (int k = 0; k < col.length; k++)
                    				item.setText(k, col[k]);
                    		}
                    		treeModel.nodeChanged(item);
            			}
            		} else {
                        item.setText(0, x);
                        treeModel.nodeChanged(item);
            		}
                });
            	w.start();
            	result = String.valueOf(item != null ? item.getId() : -1);
            }
            break;
        case 129:
            // Blank text adds nothing and returns "0". Otherwise the new node's id is returned; in
            // table view the text is first cut into columns.
            if (p_str != null && p_str.trim().length() != 0) {
            	p_str = ScreenUtility.rightTrim(p_str);
            	final String[] t;
            	if (styleTableView) {
                    t = buildTokens(p_str);
            	} else {
            		t = new String[]{ p_str };
            	}
        		result = itemToAdd(t);
            }
            break;
        case 130:
            // The node is taken out of the recorded selection and the id map before it leaves the
            // tree. A top-level removal also refreshes the root.
            if (!flag) {
            	final Integer x = Integer.valueOf(i);
            	final TreeViewNode nd = treeViewNodes.get(x);
            	if (nd != null) {
                	removeNodeFromLastSelection(nd);
                	treeViewNodes.remove(x);
                	TreeViewNode par = (TreeViewNode) nd.getParent();
                    remove(par, nd);
                    if (par == root) 
                    	treeModel.nodeChanged(root);
                    result = "1";
            	}
            }
            break;
        case 131:
            // Removes the node's children listed by children(false) from the map and the
            // selection, then empties the node. If that emptied a previously non-empty selection,
            // the node itself is selected, and the action end follows unless selecting pushed an
            // event.
            if (!flag) {
                final TreeViewNode nd = treeViewNodes.get(i);
            	if (nd != null) {
                	final TreePath[] svpth = lastSelectedPaths;
                	Enumeration ec = nd.children(false);
                	TreeViewNode tmp;
                	while (ec.hasMoreElements()) {
                		removeNodeFromLastSelection((tmp = (TreeViewNode) ec.nextElement()));
                		treeViewNodes.remove(Integer.valueOf(tmp.getId()));
                	}
                	nd.removeAllChildren();
                    treeModel.reload(nd);
                    if (svpth != null && lastSelectedPaths == null) {
	                	lastSelectedPaths = new TreePath[] { 
				        	new TreePath(nd.getPath())};
				        isProgramEvt = true;
			            eventGenerationState = ANSWER_EVENT;
		            	try {
			        		treeView.setSelectionPaths(lastSelectedPaths);
		            	} finally {
				            if (eventGenerationState == ANSWER_EVENT)
				            	sendActionEnd();
		            	}
                    }
                    else {
		            	sendActionEnd();
                    }
                    result = "1";
            	} else {
	            	sendActionEnd();
            	}
            } else {
            	sendActionEnd();
            }
            break;
        case 142:
            // Entering mass update may first make the window visible. On leaving it, expanded
            // paths are saved before the panel switches and restored after, and focus returns to
            // the control if it had it.
            if (!flag) {
                massUpdate = i;
                final boolean massUpdate = i != 0;
                if (massUpdate && !isVisible() && parentWindow != null)
                	parentWindow.showVisible(this);
            	SwingWorker w = new SwingWorker(false, () -> {
                    if (guiComponent != null) {
                    	boolean focusOwner = parentWindow != null &&
                    			((RemoteDisplayWindow) parentWindow)
                    			.getFocusOwner() == this;
                    	MassUpdatePanel mup = (MassUpdatePanel) guiComponent;
                    	ArrayList svpths = null;
                    	if (!massUpdate && mup.isMassUpdate()) {
                    		svpths = new ArrayList();
                    		getExpandedPaths(svpths);
                    	}
                    	mup.setMassUpdate(massUpdate);
                    	if (svpths != null)
                    		setExpandedPaths(svpths);
                    	if (focusOwner) guiComponent.requestFocus(); 
                    }
                });
                w.start();
                result = "1";
            }
            break;
        case 156:
            // Returns the id of a node related to the item, or 0 when there is none: 1 first
            // child, 2 first visible row, 3 next sibling, 4 next visible row, 5 parent (0 for top
            // level), 6 previous sibling, 7 previous visible row, 8 first top-level node.
            if (item != null) {
            	TreeViewNode nd = null;
            	switch (i) {
            	case 1:
            		try {
            			nd = (TreeViewNode) item.getFirstChild();
            		} catch (NoSuchElementException e) {}
            		break;
            	case 2:
            		nd = getFirstVisible();
            		break;
            	case 3:
            		nd = (TreeViewNode) item.getNextSibling();
            		break;
            	case 4:
            		nd = getNextVisible();
            		break;
            	case 5:
            		if ((nd = (TreeViewNode) item.getParent()) == root) nd = null;
            		break;
            	case 6:
            		nd = (TreeViewNode) item.getPreviousSibling();
            		break;
            	case 7:
            		nd = getPreviousVisible();
            		break;
            	case 8:
            		try {
                		nd = (TreeViewNode) root.getFirstChild();
            		} catch (NoSuchElementException e) {}
            		break;
            	}
            	result = String.valueOf(nd != null ? nd.getId() : 0);
            }
            break;
        case 172:
            // An unknown id leaves parent null, which itemToAdd treats as the root.
            if (!flag) {
                parent = treeViewNodes.get(i);
                result = "1";
            }
            break;
        case 173:
        	// Parsed as a long because the fixed placement values used by itemToAdd do not fit in
        	// an int.
        	try {
                placement = Long.parseLong(p_str);
                result = "1";
        	} catch (NumberFormatException nfe) {}
            break;
        case 190:
            // Any nonzero value empties the tree and resets ids, placement and selection. The
            // search text is cleared, or the on-demand search panel is hidden.
            if (!flag) {
                if (i != 0) {
        			item = null;
        			parent = null;
        			lastSelectedPaths = null;
        			placement = 0;
        			treeViewNodes.clear();
        			srvcounter = 1;
        			root.removeAllChildren();
        			treeModel.reload();
                	if (guiComponent != null) {
                    	TreeViewPanel tree =  getTreeViewPanel();
                		if (tree.getSearchPanelVisibility() == TreeViewPanel.SearchPanelVisibility.ALWAYS) {
                			tree.getSearchPanel().resetSearchText();
                		}
                		else if (tree.getSearchPanelVisibility() == TreeViewPanel.SearchPanelVisibility.ON_DEMAND) { 
                			tree.hideSearchPanel();
                		}
                	}
                }
                result = "1";
            }
            break;
		case 245:
			if (!flag) {
				virtualWidth = i;
        		if (treeTableView != null)
        			treeTableView.setVirtualWidth(virtualWidth);
				result = "1";
			}
			break;
		case 246:
            if (!flag) {
                vpadding = i;
            	if (treeView != null)
					treeView.setVPadding(vpadding);
                result = "1";
            } else
                result = "0";
			break;
		case 251:
            if (!flag) {
            	itemColumn = i;
                result = "1";
            } else
                result = "0";
			break;
        case 384:
            // Index form and RGB form share one path, and rgb records which form was used so
            // getProp can answer with the same form.
            rgb = true;
        case 287:
            if (!flag) {
            	this.selectionBackgroundColor = i;
            	this.selectionBackgroundRgb = rgb;
            	if (treeView != null) {
            		Color clr = getBackgroundColor(i, rgb);
            		treeView.setSelectionBackground(clr);
            		if (treeTableView != null) {
            			treeTableView.setSelectionBackground(clr);
            		}
            	}
                result = "1";
            }
            break;
        case 385:
            rgb = true;
        case 288:
            if (!flag) {
            	this.selectionForegroundColor = i;
            	this.selectionForegroundRgb = rgb;
            	if (treeView != null) {
            		Color clr = getForegroundColor(i, rgb);
            		treeView.setSelectionForeground(clr);
            		if (treeTableView != null) {
            			treeTableView.setSelectionForeground(clr);
            		}
            	}
                result = "1";
            }
            break;
        case 293:
        	if (!flag) {
        		headingMenuPopup = i;
        		if (treeTableView != null) {
        			setHeadingMenuPopup();
        		}
        		result = "1";
        	}
        	break;
        case 298:
        	// With a column selected the hint is stored for that column; otherwise the
        	// single-argument form is used. The item id is returned.
        	if (item != null) {
            	if (itemColumn > 0) {
            		item.setHint(itemColumn - 1, p_str.trim());
            	} else {
            		item.setHint(p_str.trim());
            	}
            	result = String.valueOf(item.getId());
        	}
            break;
        case 310:
            if (!flag) {
            	lmOnColumns = (i != 0);
                result = "1";
            }
            break;
        case 326:
            rgb = true;
        case 325:
        	// The border color keeps the same index/RGB pattern and redraws the border at once if
        	// the box style is active.
        	if (i >= 0 && !rgb) {
   		 		borderColorCmp = new ColorCmp(i);
   		 		borderColorIdx = i;
   		 		borderColor = gf.getRemotePalette().getDefaultColor(
				borderColorCmp.getForeground());
 	        }
 		    else {
 		      	 borderColorCmp = new ColorCmp(true);
 		      	borderColorIdx = -1;
 		      	 borderColorCmp.setForeRGB(i);

 		      	borderColor = gf.getRemotePalette().getDefaultColor(ColorCmp.getRealColor(
				borderColorCmp.getForeground(), false));
 		    }
 		    if (styleBoxed) 
 		    	 intSetBorder();
             result = "1";
             break;
        case 329:
            setSelectionMode(i);
            result = "1";
            break;
        case 361:
        	// A blank value clears the sort types; each other value is converted by
        	// TreeTableView.getSortType and appended for the next column.
        	p_str = p_str.trim();
        	if (p_str.length() == 0) sortTypes.clear();
        	else sortTypes.addElement(TreeTableView.getSortType(p_str));
            if (treeTableView != null) {
            	setSortTypes();
            }
            result = "1";
            break;
        case 369:
        	// A combined item color sets both the background and foreground of the current node;
        	// refreshItem then redraws it.
        	if (!flag) {
        		if (item != null) {
            		item.setColor(i);
            		Color[] clr = this.getColors(i);
            		item.setBackground(clr[0]);
            		item.setForeground(clr[1]);
            		refreshItem();
        		}
        		result = "1";
        	}
        	break;
        case 371:
            rgb = true;
        case 370:
        	if (!flag) {
        		if (item != null) {
            		item.setBackgroundColor(i);
            		Color clr = getBackgroundColor(i, rgb);
            		item.setBackground(clr);
            		refreshItem();
        		}
        		result = "1";
        	}
        	break;
        case 373:
            rgb = true;
        case 372:
        	if (!flag) {
        		if (item != null) {
            		item.setForegroundColor(i);
            		Color clr = getForegroundColor(i, rgb);
            		item.setForeground(clr);
            		refreshItem();
        		}
        		result = "1";
        	}
        	break;
        case 374:
        	// Reads the per-side widths and redraws the border with them.
        	handleBorderWidths(p_str);
            intSetBorder();
        	 break;
        case 383:
        	// A combined selection color overrides any separate selection background or
        	// foreground, both now and in initialize.
        	if (!flag) {
        		selectionColor = i;
        		if (treeView != null) {
        			Color[] clr = getColors(i);
            		treeView.setSelectionBackground(clr[0]);
            		treeView.setSelectionForeground(clr[1]);
        			if (treeTableView != null) {
        				treeTableView.setSelectionBackground(clr[0]);
        				treeTableView.setSelectionForeground(clr[1]);
        			}
        		}
        		result = "1";
        	}
        	break;
        case 393:
        	if (!flag) {
            	setSearchPanelVisibility(i);
                result = "1";
            } else
                result = "0";
        	break;
        case 442: {
            if (!flag) {
            	Color[] clr = this.getColors(i);
            	this.setHeadingRolloverBackground(clr[0]);
            	this.setHeadingRolloverForeground(clr[1]);
					result="1";
            	}
            break;
        }
        case 444: {
            rgb = true;
        }
        case 443: {
            if (!flag) {
	          	this.headingRolloverBackgroundColor = i;
	          	this.headingRolloverBackgroundRgb = rgb;
	          	this.setHeadingRolloverBackground(this.getBackgroundColor(i, rgb));
	          	result = "1";
            }
            break;
        }
        case 446: {
            rgb = true;
        }
        case 445: {
        	if (!flag) {
	          	this.headingRolloverForegroundColor = i;
	          	this.headingRolloverForegroundRgb = rgb;
	          	this.setHeadingRolloverForeground(this.getForegroundColor(i, rgb));
	          	result = "1";
        	}
          	break;
        	
        }
        case 462: {
            rgb = true;
        }
 	   	case 461: {
	       if (!flag) {
	          	this.itemRolloverBackgroundColor = i;
	          	this.itemRolloverBackgroundRgb = rgb;
	          	this.setItemRolloverBackground(this.getBackgroundColor(i, rgb));
	          	result = "1";
	       }
	       break;
	    }
        case 465: {
            if (!flag) {
          	this.itemRolloverColor = i;
        	Color[] clr = this.getColors(i);
        	this.setItemRolloverBackground(clr[0]);
        	this.setItemRolloverForeground(clr[1]);
          	result = "1";
            }
            break;
        }	   
        case 468: {
        	 rgb = true;
        }
 	   	case 467: {	
    	   if (!flag) {
	          	this.itemRolloverForegroundColor = i;
	          	this.itemRolloverForegroundRgb = rgb;
	          	this.setItemRolloverForeground(this.getForegroundColor(i, rgb));
	          	result = "1";
    	   }
    	   break;
        }
        // The gradient cases update the GradientManager and leave the result at "0".
        case 2076:
        	gradientMgr.setColor1(i, false, gf);
        	break;
        case 2077:
        	gradientMgr.setColor1(i, true, gf);
        	break;
        case 2078:
        	gradientMgr.setColor2(i, false, gf);
        	break;
        case 2079:
        	gradientMgr.setColor2(i, true, gf);
        	break;
        case 2075:
        	gradientMgr.setOrientation(i);
        	break;
        case 2086:{
        	// A handle that does not resolve to a LocalImage clears the gradient image.
        	Object object = gf.getClient().getId(i);
        	Image img = object instanceof LocalImage ?
    				((LocalImage)object).getImage(): null;
    		gradientMgr.setImage(img);
        	break;
        }
        case 2087:
        	gradientMgr.setImageScale(i);
        	break;
        case 492:
        	srvcounter = i;
            result = "1";
        	break;
        default:
        	return super.setProp(p_id, p_str, maxLength);
        }
        return result;
    }

    /**
     * Returns the first row whose top edge is at or below the vertical scroll position, which is
     * the first fully scrolled-in row. Returns null when there is none.
     */
    private TreeViewNode getFirstVisible() {
        ScrollPane sp=getTreeViewPanel().getScrollPane();
        int rc=treeView.getRowCount();
        int yp=sp.getVerticalScrollBar().getValue();
        for (int i=0;i<rc;i++) {
            Rectangle rc1=treeView.getRowBounds(i);
            if(rc1.y>=yp)
                return (TreeViewNode) treeView.getPathForRow(i).getLastPathComponent();
        }
        return null;
    }
    
    /**
     * The row above a node is the deepest last descendant of its previous sibling, following
     * expanded nodes. For example, with sibling S expanded to child C, and C not expanded, the
     * result is C. Without a previous sibling it is the parent, or null at top level.
     */
    private TreeViewNode getPreviousVisible() {
        TreeViewNode temp = (TreeViewNode) item.getPreviousSibling();
		if(temp==null) {
			temp=(TreeViewNode) item.getParent();
			return temp==root ? null : temp;
		}
		else {
			while(temp.isExpanded())
				temp=(TreeViewNode) temp.getLastChild();
			return temp;
		}
    }

    /**
     * Returns the node in the next displayed row, or null when the item is on the last row.
     */
    private TreeViewNode getNextVisible() {
        int rc=treeView.getRowForPath(new TreePath(item.getPath()));
        TreePath pt = treeView.getPathForRow(rc+1);
        if(pt==null)
        	return null;
        else
        	return (TreeViewNode) pt.getLastPathComponent();
    }

	/**
	 * Position of nd among the children of the parent field, not of nd's own parent. When nd is
	 * not found it returns the child count.
	 */
	private int getIdx(TreeViewNode nd) {
		int idx = 0;
		TreeViewNode tmp;
		for (Enumeration e = parent.children(false); e.hasMoreElements();) {
			if ((tmp = (TreeViewNode)e.nextElement()) == nd)
				return idx;
			idx++;
		}
		return idx;
	}

	/**
	 * Sorted insertion index: the first child whose text compares at or above the new text,
	 * comparing all columns in table view and column 0 otherwise. For example, children "b","d"
	 * and new text "c" give 1.
	 */
	private int getIdx(String[] s) {
		int idx = 0;
		TreeViewNode tmp;
		for (Enumeration e = parent.children(false); e.hasMoreElements();) {
			tmp = (TreeViewNode) e.nextElement();
			if (styleTableView) {
				if (tmp.compareText(s) >= 0) 
					return idx;
			} else {
				if (tmp.getText(0).compareTo(s[0]) >= 0) 
					return idx;
			}
			idx++;
		}
		return idx;
	}
	
	/**
	 * Cuts a row string at the dataColumns positions. For example, with dataColumns [5, 9] and two
	 * display columns, "abcdefghijk" gives ["abcd", "efgh", "ijk"], and "abcdef" gives ["abcd",
	 * "ef", ""]. Positions past the two-column limit are not used.
	 */
	private String[] buildTokens(String p_str) {
		int buildTokens = dataColumns.size();
		String[] tokens = new String[displayColumns.size() + 1];
		Arrays.fill(tokens, "");
		int i = 0;
		int k = 0;
		int i2 = 0;
		for (; i2 < buildTokens && i2 < tokens.length; i2++) {
			k = dataColumns.elementAt(i2).intValue() - 1;// (zero based)
			if (k >= p_str.length()) {
				tokens[i2] = p_str.substring(i);
				break;
			}
			tokens[i2] = p_str.substring(i, k);
			i = k;
		}
		if (i2 < tokens.length) {
			if (k < p_str.length())
				tokens[i2] = p_str.substring(k);
		}
		return tokens;
	}

	/**
	 * Byte form of the string version: positions are byte offsets, and every piece is decoded with
	 * newString.
	 */
	private String[] buildTokens(byte[] p_str) {
		int buildTokens = dataColumns.size();
		String[] tokens = new String[displayColumns.size() + 1];
		Arrays.fill(tokens, "");
		int i = 0;
		int k = 0;
		int i2 = 0;
		for (; i2 < buildTokens && i2 < tokens.length; i2++) {
			k = dataColumns.elementAt(i2).intValue() - 1;// (zero based)
			if (k >= p_str.length) {
				tokens[i2] = newString(p_str, i,p_str.length - i);
				break;
			}
			tokens[i2] = newString(p_str, i, k - i);
			i = k;
		}
		if (i2 < tokens.length) {
			if (k < p_str.length)
				tokens[i2] = newString(p_str, k, p_str.length - k);
		}
		return tokens;
	}

	/**
	 * Saves, for each expanded top-level node, the enumeration of its expanded descendants.
	 * setExpandedPaths reads these back.
	 */
	private void getExpandedPaths(final List list) {
        for (int i = 0; i < root.getChildCount(); i++) {
			TreeViewNode nd = (TreeViewNode) root.getChildAt(i);
	    	TreePath path = new TreePath(nd.getPath());
			if (treeView.isExpanded(path)) {
				list.add(treeView.getExpandedDescendants(path));
			}
        }
	}

	/**
	 * The listeners are detached while paths are re-expanded, so the restore sends no expansion or
	 * selection events to the program. They are attached again afterwards.
	 */
	private void setExpandedPaths(final List list) {
		treeView.removeTreeViewListener(this);
        treeView.removeTreeWillExpandListener(this);
    	Iterator it;
    	Enumeration en;
    	for (it = list.iterator(); it.hasNext();) {
    		en = (Enumeration)it.next();
    		while (en.hasMoreElements()) {
    			TreePath pt = (TreePath)en.nextElement();
    			treeView.expandPath(pt);
    		}
    	}
        if (lastSelectedPaths != null)
    		treeView.selectPaths(lastSelectedPaths);
        treeView.addTreeViewListener(this);
        treeView.addTreeWillExpandListener(this);
	}
	
	/**
	 * Membership is checked with the false variant of getIndex; the index reported to the model
	 * comes from the true variant. A node that is not a child leaves the tree unchanged.
	 */
	private void remove(final TreeViewNode parent, final TreeViewNode nd) {
        if (parent.getIndex(nd, false) == -1) {
            return;
        }
        int ix = parent.getIndex(nd, true);
        try {
            parent.remove(nd);
        } catch (IllegalArgumentException e) {
        }
        if (ix >= 0) {
            treeModel.nodesWereRemoved(parent, new int[] { ix },
                                   new TreeNode[] { nd });
        }
    }
	
	/**
	 * Decodes with the COBOL encoding and falls back to the platform default if that encoding is
	 * not supported.
	 */
	private String newString(byte[] buf,int offset, int length) {
		String s=null;
        try {
		    s = new String(buf, offset,length, CobolVar.encoding);
        } catch (UnsupportedEncodingException use) {
		    s = new String(buf, offset,length);
        }
        return s;
    }
	
	@Override
	public String setProp(Integer p_id, byte[] p_str, int maxLength) {
		String result = "0";
		boolean itemText = false;

		switch (p_id.intValue()) {
        case 115:
    		if (item != null) {
    			item.setHiddenData(styleTableView && 
    					itemColumn > 0 ? itemColumn - 1 : 0, p_str);
    			result = "1";
    		}
        	break;
        case 178:
    		itemText = true;
        case 128:
            if ((item != null || (modifyHeader && treeTableView != null)) && p_str != null) {
            	final boolean itemText2 = itemText;
            	IsguiWorker w = new IsguiWorker(true, () -> {
            		if (styleTableView) {
            			if (modifyHeader) {
                    		if (itemColumn > 0 && !itemText2) {
                                treeTableView.setColumnName(itemColumn - 1, newString(p_str, 0, p_str.length));
                    		} else {
                    			String[] col = buildTokens(p_str);
                    			for (int k = 0; k < col.length; k++)
                    				treeTableView.setColumnName(k, col[k]);
                    		}
                    		if (treeTableView.getTableHeader() != null) {
                    			treeTableView.getTableHeader().revalidate();
                    		}
            			} else {
                    		if (itemColumn > 0 && !itemText2) {
                                item.setText(itemColumn - 1, newString(p_str, 0, p_str.length));
                    		} else {
                    			String[] col = buildTokens(p_str);
                    			for (int k = 0; k < col.length; k++)
                    				item.setText(k, col[k]);
                    		}
                    		treeModel.nodeChanged(item);
            			}
            		} else {
                        item.setText(0, newString(p_str, 0, p_str.length));
                        treeModel.nodeChanged(item);
            		}
                });
            	w.start();
            	result = String.valueOf(item != null ? item.getId() : -1);

            }
            break;
        case 129:
        	if (p_str != null && p_str.length != 0) {
            	final String[] t;
            	if (styleTableView) {
                    t = buildTokens(p_str);
            	} else {
            		t = new String[]{ newString(p_str, 0,p_str.length) };
            	}
        		result = itemToAdd(t);
        	}
            break;
        default:
        	break;
		}
		return result;
	}
	
	
	/**
	 * Case 129 takes a pair: element 0 is the id for the new node and element 1 its text. For
	 * example, ["42", "Name"] adds a node with id 42.
	 */
	public String setProp(Integer p_id, java.lang.String[] p_str) {
		String result = "0";

		switch (p_id.intValue()) {
        case 129:
        	srvcounter = Integer.valueOf(p_str[0]).intValue();
            result = setProp(p_id, p_str[1], 0);
        break;

        default:
		}
		return result;
	}

	/**
	 * Builds the node with id srvcounter and image 1 in column 0, and maps it before insertion.
	 * Expanded paths are captured first and restored afterwards with notification off, so
	 * inserting does not collapse the view or reach the program. The recorded selection is
	 * re-applied and the new id returned.
	 */
	private String itemToAdd(String[] p_str) {
		Vector tmp = null;
        item = new TreeViewNode(srvcounter, p_str);
        item.setImgNumber(0,1);
        treeViewNodes.put(Integer.valueOf(srvcounter), item);
        if (parent == null) parent = root;
        if (treeView != null) {
        	DefaultTreeModel itemModel = (DefaultTreeModel) treeView.getModel();
        	if (itemModel != null) {
            	final TreePath ptroot = new TreePath(itemModel.getRoot());
            	tmp = new Vector();
            	treeView.getAllExpandedPaths(ptroot, ptroot, tmp);
        	}
        }
        if (placement == 4294901761L) {
        	// first position
			insert(parent, item, 0);
		} else if (placement == 4294901763L) {
			// sorted position
			insert(parent, item, getIdx(p_str));
        } else {
        	// Any other placement is read as a sibling id: the node goes right after that sibling
        	// when it has the same parent, and at the end otherwise.
        	try {
				TreeViewNode nd = treeViewNodes.get((int) placement);
				if (nd != null && nd.getParent() == parent) {
					int idx = getIdx(nd);
					insert(parent, item, idx + 1);
				} else {
					add(parent, item);
				}
        	} catch (Exception e) {
				add(parent, item);
        	}
        }
        // Adding under the root reloads the whole model so that top-level rows appear.
        if (parent == root) {
			IsguiWorker w = new IsguiWorker(true, () -> {
					treeModel.reload();
			});
        	w.start();
        }

        String id_str = String.valueOf(item.getId());
        
        boolean notifyExpDisabled=this.notifyExpDisabled;
		this.notifyExpDisabled = true;
        try {
        	if (treeView != null && tmp != null && tmp.size() > 0)
        		treeView.setExpandedPaths(tmp);
        } finally {
        	this.notifyExpDisabled = notifyExpDisabled;
        }
        
    	if(lastSelectedPaths!=null)
    		treeView.selectPaths(lastSelectedPaths, false);

        return id_str;
	}

	private void add(final TreeViewNode parent, final TreeViewNode newChild) {
        insert(parent, newChild, parent.getChildCount(false));
    }

    /**
     * An index outside 0..childCount is ignored silently. The child count is read before the task
     * is queued, so appending versus inserting is decided on that count.
     */
    private void insert(final TreeViewNode parent, final TreeViewNode newChild, int idx) {
        final int childCount = parent.getChildCount(false);
        if (idx >= 0 && idx <= childCount) {
    		IsguiWorker w = new IsguiWorker(true, () -> {
	    		if (idx == childCount) {
	    			parent.add(newChild);
	    		} else {
	    			parent.insert(newChild, idx);
	    		}
	    		int[] newIdxs = { parent.getIndex(newChild) };
	    		treeModel.nodesWereInserted(parent, newIdxs);
	        });
	    	w.start();
        }
    }
	
	/**
	 * Sends event 31 through the base pushEvent, so it is never tagged, and clears
	 * eventGenerationState. Each action the program started ends here.
	 */
	private void sendActionEnd() {
        super.pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(
    			7, 0, 31,
    			(short) 0, 0, false, false, true)));
        eventGenerationState = null;
    }
	
	/**
	 * Value -1 hides the search panel, 0 shows it on demand and 1 always. Other values are stored
	 * but change nothing on the panel.
	 */
	private void setSearchPanelVisibility(int i) {
		this.searchPanelVisibility = i;
		if (guiComponent != null) {
        	TreeViewPanel tree =  getTreeViewPanel();
			switch (i) {
			case -1:
				tree.setSearchPanelVisibility(TreeViewPanel.SearchPanelVisibility.NEVER);
				break;
			case 0:
				tree.setSearchPanelVisibility(TreeViewPanel.SearchPanelVisibility.ON_DEMAND);
				break;
			case 1:
				tree.setSearchPanelVisibility(TreeViewPanel.SearchPanelVisibility.ALWAYS);
				break;
			}
		}
	}
	
    /**
     * Unwraps the MassUpdatePanel set in initialize; returns null before initialize.
     */
    private TreeViewPanel getTreeViewPanel() {
    	return guiComponent!=null?(TreeViewPanel)((MassUpdatePanel)guiComponent).getComponent():null;
	}
    
    /**
     * Removes only the first path that ends at nd. For example, [A, B, C] without B becomes [A,
     * C], and removing the single entry leaves null.
     */
    private void removeNodeFromLastSelection(TreeViewNode nd) {
    	if (lastSelectedPaths == null || lastSelectedPaths.length == 0) return;
    	for (int i = 0; i < lastSelectedPaths.length; i++) {
    		if (nd == lastSelectedPaths[i].getLastPathComponent()) {
    			if (lastSelectedPaths.length == 1) {
    				lastSelectedPaths = null;
    			} else {
        			TreePath[] temp = lastSelectedPaths;
    				lastSelectedPaths = new TreePath[temp.length-1];
    				if (i > 0)
    					System.arraycopy(temp, 0, lastSelectedPaths, 0, i);
    				if (i < temp.length - 1)
    					System.arraycopy(temp, i + 1, lastSelectedPaths, i, temp.length - i - 1);
    			}
    			return;
    		}
		}
    }

	/**
	 * Nothing happens before initialize. Action 8 opens an on-demand search panel, 30 starts
	 * editing the first selected node and 31 stops editing; both of the last two apply to a plain
	 * tree only.
	 */
	protected void setAction(int action) {
		if (treeView != null) {
			switch (action) {
			case 8: {
				TreeViewPanel tree = getTreeViewPanel();
				if (tree.getSearchPanelVisibility() == TreeViewPanel.SearchPanelVisibility.ON_DEMAND) {
					tree.showSearchPanel();
				}
				break;
			}
			case 30:
				if (!styleTableView && lastSelectedPaths != null && lastSelectedPaths.length > 0) {
					treeView.actionEntry(lastSelectedPaths[0]);
				}
				break;
			case 31:
				if (!styleTableView) {
					treeView.stopEditing();
				}
				break;
			default:
				super.setAction(action);
			}
		}
	}
    
	public void setStyle(int p_style, boolean flag) {
		// The sign bit of the int is tested through a long mask. Because of sign extension the
		// test is true exactly when bit 31 is set.
		if ((p_style & 0x80000000L) == 0x80000000L) {
			styleNotifyMouse = flag;
		}
		// The three border styles are checked with else-if, so when several bits arrive together
		// only the first match is applied.
		if ((p_style & 0x2000000) == 0x2000000) {
			style3D = flag;
			intSetBorder();
		} else if ((p_style & 1) == 1) {
			styleBoxed = flag;
			intSetBorder();
		} else if ((p_style & 2) == 2) {
			styleNoBox = flag;
			intSetBorder();
		}
		if ((p_style & 0x10) == 0x10) {
			setStyleLinesAtRoot(flag); 
		}
		if ((p_style & 4) == 4) {
			setStyleButtons(flag); 
		}
		if ((p_style & 0x2000) == 0x2000) {
			setStyleFlat(flag); 
		}
		if ((p_style & 8) == 8) {
			setStyleLines(flag); 
		}
		if ((p_style & 0x20) == 0x20) {
			setStyleShowSelAlways(flag); 
		}
		if ((p_style & 0x40) == 0x40) {
			// Only stored: the tree-table form is chosen once, in initialize.
			styleTableView = flag; 
		}
		if ((p_style & 0x400) == 0x400) {
			styleAdjustableColumns = flag; 
			if (treeTableView != null) {
				treeTableView.setAdjustableColumns(styleAdjustableColumns);
			}
		}
		if ((p_style & 0x800) == 0x800) {
			styleReorderingColumns = flag; 
			if (treeTableView != null) {
				treeTableView.setReorderingColumns(styleReorderingColumns);
			}
		}
		if ((p_style & 0x200) == 0x200) {
			styleCenterHeadings = flag; 
			if (treeTableView != null) {
				treeTableView.setCenterHeadings(styleCenterHeadings);
			}
		}
		if ((p_style & 0x100) == 0x100) {
			styleTiledHeadings = flag; 
			if (treeTableView != null) {
				treeTableView.setTiledHeadings(styleTiledHeadings);
			}
		}
		if ((p_style & 0x80) == 0x80) {
			styleColumnHeadings = flag; 
			if (treeTableView != null) {
				treeTableView.setColumnHeadings(styleColumnHeadings);
			}
		}
		if ((p_style & 0x1000) == 0x1000) {
			styleSortableColumns = flag; 
			if (treeTableView != null) {
				treeTableView.setSortableColumns(styleSortableColumns);
			}
		}
	}

    private void setStyleButtons(boolean flag) {
        styleButtons = flag;
	}

	private void setStyleFlat(boolean flag) {
		styleFlat = flag;
		if (treeView != null)
			treeView.setFlat(flag);
	}

	private void setStyleLines(boolean flag) {
		styleLines = flag;
		if (treeView != null) {
			if (flag) {
				treeView.putClientProperty("JTree.lineStyle", "Angled"); 
			}
			else {
        		treeView.putClientProperty("JTree.lineStyle", "None"); 
        }
    }
	}

    private void setStyleLinesAtRoot(boolean flag) {
    	styleLinesAtRoot = flag;
    	if (treeView != null) {
        	treeView.setShowsRootHandles(flag);
    	}
	}

	/**
	 * Has no immediate effect; the focus listeners and setValue read it.
	 */
	private void setStyleShowSelAlways(boolean styleShowSelAlways) {
		this.styleShowSelAlways = styleShowSelAlways;
	}

    public void setCols(float columns) {
    }

    public void setRows(float rows) {
    }    

    public void setRowsCols(float rows, float columns) {
    }

    public void setTitle(String p_title) {
    }

    /**
     * The value is a node id. If that node is already the single selection, only the action end is
     * sent. Otherwise it is recorded and selected in the tree when shown always or when the
     * control has focus; without focus, the next focus gain selects it. An unknown id clears the
     * selection.
     */
    public String setValue(String j) {
		valueStr=j;
        if(treeView!=null){
            TreeViewNode nd;
            try {
                nd=treeViewNodes.get(Integer.valueOf(j));
            } catch (NumberFormatException ex) {
                return null;
            }
            if(nd!=null){ 
                 if(lastSelectedPaths!=null && lastSelectedPaths.length==1 && nd==lastSelectedPaths[0].getLastPathComponent()){
       	        	sendActionEnd(); 
                 }
                 else {
                	 lastSelectedPaths=new TreePath[] { new TreePath(nd.getPath()) };
                      isProgramEvt=true;
                	 eventGenerationState = ANSWER_EVENT;
                	  try {
	                	if(styleShowSelAlways || 
	                			(parentWindow != null && ((RemoteDisplayWindow) parentWindow)
	                			.getFocusOwner() == this)) {
	                		treeView.setSelectionPaths(lastSelectedPaths);
	                	}
        			} finally {
        				if (eventGenerationState == ANSWER_EVENT) 
        					sendActionEnd();
        			}
            	 }
            	 
		return valueStr;
	     }
            else {
            	try {
                    treeView.clearSelection();
            	} finally {
       				sendActionEnd();
            	}				
            }
        }
        else {
			sendActionEnd();
        }
		return null;
	}

	
	/* (non-Javadoc)
	 * @see com.veltera.gui.client.swing.RemoteBaseGUIControl#destroy()
	 */
	public void destroy() {
		if( gf != null && gf.getCsProperty()!= null  ) {
			gf.getCsProperty().removePropertyChangeListener(pcListener);
		}
		pcListener = null;
		super.destroy();
	}


	/**
	 * Works on the node list on a worker, with notification disabled so the will-expand listeners
	 * do not veto and send these changes. The node's own expanded flag is kept in step; state 2
	 * expands and any other value collapses.
	 */
	private void expandNodes(final Collection lst, final int state) {
		IsguiWorker w = new IsguiWorker(false, () -> {
            boolean oldnotifyexp=notifyExpDisabled;
			notifyExpDisabled=true;
			try {
                for (Iterator it2 = lst.iterator(); it2.hasNext();) {
					TreeViewNode nd = (TreeViewNode) it2.next();
					if (state == 2) {
						treeView.expandPath(new TreePath(nd.getPath()));
						nd.setExpanded(true);
					} else {
						treeView.collapsePath(new TreePath(nd.getPath()));
						nd.setExpanded(false);
					}
				}
			} finally {
				notifyExpDisabled=oldnotifyexp;
			}
		});
		w.start();
	}

	/**
	 * Used when there is no procedure: the selection is recorded and shown without asking the
	 * program.
	 */
	private void selectNode(TreeViewNode nd) {
    	lastSelectedPaths=new TreePath[] { new TreePath(nd.getPath()) };
        treeView.selectPaths(lastSelectedPaths); 
	}
	
	public void handleResponse(int reqType, int eventType) {
	}
	
	@Override
	public void handleResponse(int status, RemoteRecordAccept rra) {
		if(rra.getEventType()==17042 && status==4) {
			parentWindow.setDragFailed(true);
		}
		else if(rra.getEventType()==17043) {
			parentWindow.setDragFailed(false);
		}

		if(status!=0) {
			doexpand.removeAllElements();
        }
        switch (rra.getEventType()) {
        case 16392:
            // An accepted edit request opens the editor on the node.
            if (status != 4) {
                final TreeViewNode nd = treeViewNodes
                        .get(rra.getEventData2());
                if (nd != null) {
                    IsguiWorker w = new IsguiWorker(false, () -> {
                        treeView.editPath(new TreePath(nd.getPath()));
                    });
                    w.start();
                }
            }
            break;
        case 16393:
            // An accepted edit end closes the editor. A refusal writes the text from the last edit
            // event back into the node.
            if (status != 4) {
                IsguiWorker w = new IsguiWorker(false, () -> {
                    treeView.exitEditor();
                });
                w.start();
            } else {
                final TreeViewNode nd = treeViewNodes
                        .get(rra.getEventData2());
                if (nd != null) {
                    IsguiWorker w = new IsguiWorker(false, () -> {
                        nd.setText(0, lastEditEvent.getEditText());
                        treeModel.nodeChanged(nd);
                    });
                    w.start();
                }
                if (treeView.isEditing())
                    treeView.requestFocusInWindow();
            }
            break;
        case 16411:
            // An accepted selection request selects the node and then pushes 16412 with the same
            // data. A refusal only reopens the gate.
            if (status != 4) {
                final TreeViewNode nd = treeViewNodes
                        .get(rra.getEventData2());
                IsguiWorker w = new IsguiWorker(false, () -> {
					try {
						if (nd != null) {
                            lastSelectedPaths = new TreePath[] { new TreePath(
                                    nd.getPath()) };
                            treeView.selectPaths(lastSelectedPaths);
                        }
					} finally {
						RemoteRecordAccept _rra = new RemoteRecordAccept(
								7,0, 
								16412, rra.getEventData1(), 
								rra.getEventData2(), false, false, true);

                        CobolEventCouple couple=new CobolEventCouple(this, _rra);
                        pushEvent(couple);
                        if("2".equals(rra.getOther()))
                        	couple.getRemoteRecordAccept().setOther("2");
						}
                });
                w.start();
                break;
            }
            setPushEventEnabled(true);
            if("2".equals(rra.getOther()))
            	sendActionEnd();
            break;
        case 16412: {
            final TreeViewNode nd = treeViewNodes
                    .get(rra.getEventData2());
            if (nd != null) {
                IsguiWorker w = new IsguiWorker(false, () -> {
					try {
						Rectangle r = treeView
								.getPathBounds(new TreePath(nd.getPath()));
						if (r != null)
							treeView.superScrollRectToVisible(r);
					} finally {
						if("2".equals(rra.getOther()))
							sendActionEnd();
					}
                });
                w.start();
            } else if ("2".equals(rra.getOther()))
            	sendActionEnd();
            setPushEventEnabled(true);
            break;
        }
        // Expand or collapse answer: data1 2 expands and 1 collapses, applied with notification
        // off so it is not vetoed again. 16414 is then pushed, carrying the "2" tag through. Nodes
        // without loaded children are not changed.
        case 16413: {
            final TreeViewNode nd = treeViewNodes
                    .get(rra.getEventData2());
        	if(nd!=null && rra.getEventData1()==2){ 
                TreePath pt = new TreePath(nd.getPath());
        		dowillexpand.remove(pt);
        	}
            if (status != 4 && nd != null && nd.getChildCount() > 0) {
                IsguiWorker w = new IsguiWorker(false, () -> {
                    boolean oldnotifyexp = notifyExpDisabled;
						notifyExpDisabled = true;
						try {
							if (rra.getEventData1() == 2) {
								treeView.expandPath(new TreePath(nd.getPath()));
								nd.setExpanded(true);
							} else if (rra.getEventData1() == 1) {
								treeView.collapsePath(new TreePath(nd.getPath()));
								nd.setExpanded(false);
							}
						} finally {
				        	RemoteRecordAccept _rra = new RemoteRecordAccept(
									7,
									0, 16414, 
									rra.getEventData1(), rra.getEventData2(), false, false, true);
							if("2".equals(rra.getOther()))
								_rra.setOther("2");
				        	pushEvent(new CobolEventCouple(this, _rra));
							notifyExpDisabled = oldnotifyexp;
						}
                });
                w.start();
            } 
			else {
				if("2".equals(rra.getOther()))
					sendActionEnd();
				setPushEventEnabled(true);
			}
        	break;
        }
        case 16414: {
        	// Continues a property 80 reveal. When the head path is now visible it is scrolled to
        	// and dropped. Otherwise scrolling again triggers the next expansion, whose reply
        	// returns here.
        	TreePath tp;
        	setPushEventEnabled(true);
        	if(doexpand.size()>0){
        		tp=doexpand.elementAt(0);
        		if(treeView.isVisible(tp)){
        			doexpand.removeElementAt(0);
                    IsguiWorker w = new IsguiWorker(false, () -> {
						try {
							Rectangle r = treeView.getPathBounds(tp);
							if (r != null)
								treeView.superScrollRectToVisible(r);
						} finally {
							if("2".equals(rra.getOther()))
								sendActionEnd();
						}
                    });
                    w.start();
        		}
        		else{
                	eventGenerationState = ANSWER_EVENT;
                	try {
                		treeView.scrollPathToVisible(tp);
                	} finally {
        				if (eventGenerationState == ANSWER_EVENT)
        					sendActionEnd();
                	}
        		}
        	}
        	else if("2".equals(rra.getOther()))
  				sendActionEnd();
        	break;
        }
        default:
        }

	} 
	
	/**
	 * Events excluded by the base class always go out. Others are held back while the gate is
	 * closed and an accept is active; a pushed event closes the gate. Returns false when the event
	 * was dropped.
	 */
	private synchronized boolean intPushEvent(CobolEventCouple evt, int eventType) {
		boolean push=true;
		if(isExcludedEvent(eventType))
			pushEvent(evt);
		else { 
			if(!pushEventEnabled && getActiveAccept()){
				push=false;
			}
			else{
				pushEvent(evt);
				pushEventEnabled=false;
			}
		}
		return push;
	}
	
	private synchronized void setPushEventEnabled(boolean enable) {
		pushEventEnabled=enable;
	}
	
	/**
	 * The first event pushed while ANSWER_EVENT is set is tagged "2", so its reply can end the
	 * pending action. The state then moves on, so later events are not tagged.
	 */
	protected boolean pushEvent(CobolEventCouple evt) {
    	if(eventGenerationState == ANSWER_EVENT) {
    		// this is the event answered by the program
    		eventGenerationState = ANSWER_EVENT_RESPONSE;
    		evt.getRemoteRecordAccept().setOther(eventGenerationState);
    	}
    	return super.pushEvent(evt);
    }
	
	//	------------------- TreeViewListener interface ---------------------------  
	public void cancelEditing(TreeViewEvent event) {
		TreeViewNode nd=(TreeViewNode) lastSelectedPaths[0].getLastPathComponent();
        pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(
                7, 0,
                16394, (short) 0, nd.getId(), false, false,true)));
	}

	/**
	 * Both edge events report the first recorded selected node and expect a recorded selection.
	 */
	private void outNext() {
		TreeViewNode nd=(TreeViewNode) lastSelectedPaths[0].getLastPathComponent();
        pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(
                7, 0,
                16442, (short) 0, nd.getId(), false, false,false)));
	}

	private void outPrevious() {
		TreeViewNode nd=(TreeViewNode) lastSelectedPaths[0].getLastPathComponent();
        pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(
                7, 0,
                16441, (short) 0, nd.getId(), false, false,false)));
	}

	/**
	 * A start of editing is reported only when a node is selected. The event is kept, so its edit
	 * text can be restored on refusal.
	 */
	public void startEditing(TreeViewEvent event) {
    	if(lastSelectedPaths!=null && lastSelectedPaths.length>0){
    		lastEditEvent=event;
    		TreeViewNode nd=(TreeViewNode) lastSelectedPaths[0].getLastPathComponent();
            pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(
                    7, 0,
                    16392, (short) 0, nd.getId(), false, false,true)));	
    	}
	}

	public void stopEditing(TreeViewEvent event) {
    	lastEditEvent=event;
    	if(lastSelectedPaths!=null && lastSelectedPaths.length>0){
    		TreeViewNode nd=(TreeViewNode) lastSelectedPaths[0].getLastPathComponent();
            pushEvent(new CobolEventCouple(this, new RemoteRecordAccept(
                    7, 0,
                    16393, (short) 0, nd.getId(), false, false,true)));	
    	}
	}

	/**
	 * With a procedure, collapses go through the program: the request is sent and the collapse
	 * vetoed. If the selection lies inside the subtree, it moves to the collapsing node with the
	 * gate briefly open, so that selection event is not dropped.
	 */
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		 if(!notifyExpDisabled && hasProcedure()) { 
			 TreePath nd=event.getPath();
			 TreeViewNode node=(TreeViewNode) nd.getLastPathComponent();
			 intPushEvent(new CobolEventCouple(this, new RemoteRecordAccept(7,
		                     0, 16413, (short) 1, node.getId(), false, false,true)), 
                      16413);
	         TreePath selectedP = treeView.getSelectionPath();
             if (selectedP != null && nd.isDescendant(selectedP)) {
	             boolean pushEvt = pushEventEnabled;
	             setPushEventEnabled(true);
	             treeView.setSelectionPath(nd);
	             setPushEventEnabled(pushEvt);
	         }
             throw new ExpandVetoException(event);
		}
	}

	/**
	 * A path already sent and still waiting expands without a new veto. Otherwise the request is
	 * pushed, and the path recorded only if the gate let it through, before the veto.
	 */
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
		if(!notifyExpDisabled && hasProcedure()) {
			TreePath nd=event.getPath();
		    TreeViewNode node=(TreeViewNode) nd.getLastPathComponent();
		    if(dowillexpand.contains(nd)) return;
		    boolean push=intPushEvent(new CobolEventCouple(this, new RemoteRecordAccept(7,
                    0, 16413, (short) 2, node.getId(), false, false,true)), 
                    16413);
		     // veto treeWillExpand
		    if(push)
			dowillexpand.add(nd);
			throw new ExpandVetoException(event);
		}
	}

	public void rightArrowPressedOnLeaf(TreeViewEvent event) {
		keyPressed(event.getKeyEvent());
	}

	/**
	 * Selection changes made by code (cause 0) are pushed directly; user changes pass the gate.
	 * Without a procedure the node is selected at once.
	 */
	public void valueWillChange(TreeViewEvent event) {
    	TreeViewNode nd=(TreeViewNode) event.getPaths()[0].getLastPathComponent();
        if(hasProcedure()) { 
        	int id = 0;
        	short cause;
    		if(isProgramEvt)
    			cause = 0;
    		else
    			cause = treeView.getChangeSelectionCause() ;

        	isProgramEvt=false;
            RemoteRecordAccept rra=new RemoteRecordAccept(
                    7, 0,
                    16411, 
                    cause, nd.getId(), false, false,true);

        	CobolEventCouple couple=new CobolEventCouple(this, rra);
        	if(cause == 0)
        		pushEvent(couple);
        	else
        		intPushEvent(couple, 16411);
        }
        else {
        	selectNode(nd);
        	isProgramEvt=false;
        }
	}

	/**
	 * Finds the one node that changed. A mouse selection uses the last clicked path. Otherwise,
	 * equal sizes take the first path, and a shrink or growth takes the first node missing from
	 * the other list. For example, [A, B] to [A] gives B. The new selection is stored sorted by id
	 * and reported as 16412.
	 */
	public void multipleSelectionChanged(TreeViewEvent event) {
		TreeViewNode pathChanged = null;
		int id = 0;
    	short cause = 0;
		if(isProgramEvt)
			cause = 0;
		else
			cause = treeView.getChangeSelectionCause() ; 
		isProgramEvt=false;
		TreePath pt;
		if (cause == 1 && (pt = treeView.getLastMouseSelectedPath()) != null) {
			pathChanged = (TreeViewNode) pt.getLastPathComponent();
		} else {
			int prevlen=lastSelectedPaths!=null ? lastSelectedPaths.length : 0;
			TreePath[] selectedPaths=event.getPaths();
	    	int postlen=selectedPaths!=null ? selectedPaths.length : 0;
	        if(prevlen==postlen) {
	        	pathChanged=(TreeViewNode) selectedPaths[0].getLastPathComponent();
	        }
	        else {
		    	if(prevlen>postlen) {
		    		if (postlen > 0) {
				    	for(int i=0; i<prevlen; i++) {
					    	boolean found = false;
				    		for(int j=0; j<postlen && !found; j++) {
			    				if(lastSelectedPaths[i].getLastPathComponent()==
			    						selectedPaths[j].getLastPathComponent())
			    					found = true;
			    			}
				        	if(!found) {
				        		pathChanged=(TreeViewNode) lastSelectedPaths[i].getLastPathComponent();
				        		break;
				        	}
				    	}
		    		} else {
		        		pathChanged=(TreeViewNode) lastSelectedPaths[0].getLastPathComponent();
		    		}
		    	}
		    	else {
		    		if (prevlen > 0) {
				    	for(int i=0; i<postlen; i++) {
					    	boolean found = false;
				    		for(int j=0; j<prevlen && !found; j++) {
				    			if(lastSelectedPaths[j].getLastPathComponent()==
				    					selectedPaths[i].getLastPathComponent())
				    				found = true;
			    			}
				        	if(!found) {
				        		pathChanged=(TreeViewNode) selectedPaths[i].getLastPathComponent();
				        		break;
				        	}
				    	}
		    		} else {
		        		pathChanged=(TreeViewNode) selectedPaths[0].getLastPathComponent();
		    		}
		    	}
	        }
		}
	    lastSelectedPaths = event.getPaths();
        if (lastSelectedPaths != null && lastSelectedPaths.length > 1) {
			Arrays.sort(lastSelectedPaths, (o1, o2) -> {
					return ((TreeViewNode) o1
							.getLastPathComponent())
							.getId()
							- ((TreeViewNode) o2
									.getLastPathComponent()).getId();
				});
        }

		RemoteRecordAccept rra = new RemoteRecordAccept(7,
				                     0, 16412, 
				   		                  cause, pathChanged != null ? pathChanged
								     				.getId() : 0, false, false,true);
		pushEvent(new CobolEventCouple(this, rra));
	}

	@Override
	public boolean isInputField() {
		return true;
	}

	@Override
	public String getType() {
		return "treeview";
	}
	
	/**
	 * Converts a mouse point into viewport coordinates by removing the scroll offsets; for
	 * example, x 250 with xPos 100 gives 150.
	 */
	public Point getReferencedPopupLocation(MouseEvent e) {
		return new Point(e.getX() - xPos, e.getY() - yPos);
	}
	
	public void setName(String name) {
		if (treeView != null) treeView.setName(name);
		else super.setName(name);
	}

	/**
	 * The requested mode is stored as given, but table view and 0 both force single selection on
	 * the tree.
	 */
	private void setSelectionMode(int selectionMode) {
		this.selectionMode = selectionMode;
		if (treeView != null) {
			if (treeTableView != null || selectionMode == 0) {
				selectionMode = SINGLE_SELECTION;
			}
			switch (selectionMode) {
			case SINGLE_INTERVAL_SELECTION:
				treeView.setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
				break;
			case MULTIPLE_INTERVAL_SELECTION:
				treeView.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
				break;
			default:
				treeView.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			}
		}
	}

	/**
	 * Sorting rebuilds rows, so the expanded paths saved in the event are restored without events.
	 */
	public void tableSorted(TreeViewEvent event) {
   		setExpandedPaths(event.getExpandedPaths());
	}
	
	public void expandAll(TreeViewEvent event) {
		expandAll((Enumeration) event.getExpandedPaths().get(0), false);
	}
	
	
	/**
	 * With a procedure, one 16413 expand event is pushed per path. When end is set, the last event
	 * is tagged so its reply ends the action. Otherwise the nodes are expanded locally and, when
	 * end is set, the action ends at once.
	 */
	private void expandAll(Enumeration e, boolean end) {
		if (hasProcedure()) {
			while (e.hasMoreElements()) {
				TreePath p = (TreePath)e.nextElement();
        		TreeViewNode nd = (TreeViewNode)p.getLastPathComponent(); 
				if (end && !e.hasMoreElements()) {
					eventGenerationState = ANSWER_EVENT;
				}
				pushEvent(new CobolEventCouple(this, 
	                    new RemoteRecordAccept(7,
	                    0,16413,
	                    (short) 2, nd.getId(), false,false,true)));
			}
		} else {
    		ArrayList lst = new ArrayList();
    		while (e.hasMoreElements()) {
    			TreeViewNode nd = (TreeViewNode) ((TreePath)e.nextElement()).getLastPathComponent();
        		lst.add(nd);
    		}
    		expandNodes(lst, 2);
    		if (end) {
    			sendActionEnd();
    		}
		}
	}
    
	/**
	 * Registers the search panel's text font, so zooming scales it along with the control's fonts.
	 */
	protected void addZoomLayoutDataFonts(ZoomLayout.ZoomLayoutData data ) {
		super.addZoomLayoutDataFonts(data);
		
		//adding searchpanel font management
		ZoomLayout.FontProvider fp = new ZoomLayout.FontProvider() {
			public void setFont(Font out) { 
				getTreeViewPanel().getSearchPanel().setSearchTextFont(out);
			}

			public Font getFont() {
				return getTreeViewPanel().getSearchPanel().getSearchTextFont();
			}
		};
		data.putAdditionalOrigFont(fp);
	}

	/**
	 * Any positive mode makes this control the drag source; 0 or below removes it. Before
	 * initialize the mode is only stored.
	 */
	public void setDragMode(int mode) {
		dragmode=mode;
		if(treeView!=null){
	    	if(dragmode>0) {
	        	treeView.setDragComponent(this);
	    	} else
	        	treeView.setDragComponent(null);
		}
	}
	
	/**
	 * The drag event reports the first selected node, or 0 when nothing is selected.
	 */
	public RemoteRecordAccept getDragRRA(){
		TreeViewNode nd=lastSelectedPaths!=null && lastSelectedPaths.length>0 ? 
				(TreeViewNode) lastSelectedPaths[0].getLastPathComponent() : null;
		int id=0;
		if(nd!=null) id=nd.getId();
		return new RemoteRecordAccept(7, 0, 17042, 
				(short) 0, id, false, false,true);
}

	/**
	 * The drop event reports the row under the drop point as given by the tree.
	 */
	public RemoteRecordAccept getDropRRA(Point point){
	    int row=treeView.getDropRow(point);
    	return new RemoteRecordAccept(7, 0, 17043, 
				(short) 0, row, false, false,true);
	}

	public JComponent getDragDropComponent(){
		return treeView!=null ? treeView.getDragDropComponent() : null;
	}
	
	/**
	 * @param rolloverforeground the rolloverforeground to set
	 */
	public void setItemRolloverForeground(Color rolloverforeground) {
		this.itemRolloverForeground = rolloverforeground;
	}
	
	/**
	 * @param rolloverbackground the rolloverbackground to set
	 */
	public void setItemRolloverBackground(Color rolloverbackground) {
		this.itemRolloverBackground = rolloverbackground;
	}
	
	/**
	 * @return the rolloverforeground
	 */
	public Color getItemRolloverForeground() {
		return this.itemRolloverForeground;
	}
	
	/**
	 * @return the rolloverbackground
	 */
	public Color getItemRolloverBackground() {
		return this.itemRolloverBackground;
	}

	/**
	 * @param rolloverforeground the rolloverforeground to set
	 */
	public void setHeadingRolloverForeground(Color rolloverforeground) {
		this.headingRolloverForeground = rolloverforeground;
	}
	
	/**
	 * @param rolloverbackground the rolloverbackground to set
	 */
	public void setHeadingRolloverBackground(Color rolloverbackground) {
		this.headingRolloverBackground = rolloverbackground;
	}
	
	/**
	 * @return the rolloverforeground
	 */
	public Color getHeadingRolloverForeground() {
		return this.headingRolloverForeground;
	}
		
	/**
	 * @return the rolloverbackground
	 */
	public Color getHeadingRolloverBackground() {
		return this.headingRolloverBackground;
	}
	
	/**
	 * Kind 17023 moves the rollover: the previous node's colors are restored, the new node gets
	 * the rollover colors, and both are redrawn. Kind 17024 restores the last node and clears it.
	 * Nothing happens when no item rollover color is set.
	 */
	private void rolloverColorManager(TreeViewNode nodeRolledOver, int rolloverkind) {
		if (getItemRolloverBackground() != null || getItemRolloverForeground() != null) {
			if(rolloverkind == 17023) {
				if ( this.lasttreeviewnoderolledover != nodeRolledOver) {

					if (treeTableView != null) 
						treeTableView.setHeadingRolloverCurrentInfo(-1, -1, null, null);

					if (this.lasttreeviewnoderolledover != null) {
						this.lasttreeviewnoderolledover.swapAfterRolloverColor();
					}
					if (nodeRolledOver != null) {
						nodeRolledOver.swapBeforeRolloverColor(getItemRolloverForeground(), 
							getItemRolloverBackground());
					}
				}
				refreshRolloverItem(this.lasttreeviewnoderolledover);
			
				this.lasttreeviewnoderolledover = nodeRolledOver;
				refreshRolloverItem(this.lasttreeviewnoderolledover);
			}
			else if(rolloverkind == 17024) {
				if ( this.lasttreeviewnoderolledover != null) {
					this.lasttreeviewnoderolledover.swapAfterRolloverColor();
					refreshRolloverItem(this.lasttreeviewnoderolledover);
					
				}
				this.lasttreeviewnoderolledover = null;
			}
		} 
	}

	private void refreshRolloverItem(TreeViewNode nd) {
		IsguiWorker worker = new IsguiWorker(true, () -> {
				treeModel.nodeChanged(nd);
            });
		worker.start();
	}

	@Override
	public void sendNotifyMouseData(NotifyMouseEvent event) {
		rolloverColorManager(null, 17024);
		if (treeTableView != null) 
			treeTableView.setHeadingRolloverCurrentInfo(-1, -1, null, null);
	}
	
	/**
	 * True when either item rollover color is set; it enables move tracking even without
	 * notify-mouse.
	 */
	private boolean haveRolloverColorProperty()
	{
	 return (itemRolloverForeground != null || itemRolloverBackground != null);
	}
}
