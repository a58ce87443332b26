/*
 * Turns each row of a ZK grid into styled cells and wires the cells' events back to the owning
 * grid view. ZK calls render with a Vector of GridCell objects; each GridCell keeps a MyCell that
 * holds a Cell container plus its text, image and optional remote-control editor, so repeated
 * renders reuse the same widgets and listeners. Cell listeners set the parent's X/Y position and
 * send numbered events through parent.sendRet. The renderer tracks the cursor cell (currentfocus
 * and its row/column), the cell being edited (currententry) and the last clicked cell, and keeps
 * them in step through superchangeselection, superbeginedit, superonokedit, superoncanceledit,
 * exitEditor and fireeditingstopped. Colors, fonts, borders and alignment for every cell are taken
 * from parent.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.Constants;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Cell;
import org.zkoss.zul.Column;
import org.zkoss.zul.Html;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.impl.InputElement;
import org.zkoss.zul.impl.XulElement;

/**
 * ZK calls render once for each row it draws; the implemented constant interfaces only bring
 * shared constants into scope.
 */
public class GridCellRenderer implements RowRenderer, Constants,ZKConstants,GridConstant {
	public static final String rcsid = "$Id: GridCellRenderer.java 22727 2016-10-18 16:11:24Z devuser $";

	// The cells' clicks go on to the widget's own handlers, which send them to the server's
	// listeners (the page defines no functions of these names).
	public static String doclickfunc = "function(e) {" + "this.$doClick_(e);}";

	/**
	 * Double-click counterpart of doclickfunc; render installs the two overrides together, and
	 * only when a component has neither of them yet.
	 */
	public static String dodoubleclickfunc = "function(e) {" + "this.$doDoubleClick_(e);}";
	
	/**
	 * Installed as the _doBtnClick override on cells whose renderer is a RemoteComboBox or
	 * RemoteDateEntry, so their drop-down button click reaches the widget's own handler.
	 */
	private static String dobtnclickfunc = "function(e) {" + "this.$_doBtnClick(e);}";

	/**
	 * Owning grid view: it supplies data, geometry, colors and fonts and receives every event
	 * through sendRet.
	 */
	private ZKGridViewS parent;
	

	/**
	 * Cells whose focused style is in effect; superchangeselection restores the saved styles of
	 * the old entries and leaves only the new cursor cell, and exitEditor and resetGrid empty it.
	 */
	private Vector cellwithfocus;
	
	/**
	 * Stored by resetGrid and not read anywhere else in this class.
	 */
	private boolean resetgrid;
	
	/**
	 * Value set through setrestoreCellValue; superbeginedit saves it in the cell so cancelling an
	 * edit can put it back.
	 */
	private String restorecellvalue;

	/**
	 * Wraps one grid cell's ZK widgets. row counts column-heading rows, so a data row's index plus
	 * getNumColHeadings; col is zero-based.
	 */
	public class MyCell {

		public int row, col;

		public int type;

		/**
		 * Text slots tbx, lbl, htm and xul are filled by setTextComponent according to the
		 * component's type; xul also holds the editor widget of a remote control.
		 */
		Textbox tbx;

		Label lbl;
		
		XulElement xul;
		

		Html htm;

		Label savelbl;

		Textbox savetbx;
		
		Image img;

		Cell hb;

		/**
		 * Value captured before editing; restoreValue writes it back on cancel.
		 */
		String oldvalue;

		/**
		 * Unfocused styles of the component and of its container, saved by repaintCell and put
		 * back by restoreStyle; an empty oldstyle means nothing is saved.
		 */
		String oldstyle;
		
		String oldstylehb;
		
		/**
		 * Remote control acting as renderer or editor for the cell; while set, setValue and, with
		 * an editor present, getValue go through it.
		 */
		RemoteBaseGUIControl rbgc;
		
		boolean editable;
		
		/**
		 * When true the editor widget is not placed in in-place mode, so it stays drawn as an
		 * input rather than only while editing.
		 */
		boolean editorshowalways=false;
		
		/**
		 * A new cell starts editable, with empty saved value and style; oldstylehb stays null
		 * until saveStyle(String,String) sets it.
		 */
		public MyCell(Cell c,boolean editorshowalways) {
			hb = c;
			oldvalue = "";
			oldstyle = "";
			editable = true;
			this.editorshowalways=editorshowalways;
		}

		public boolean isEditable() {
			return editable;
		}

		/**
		 * Null clears all four text slots; any other component fills only the slot that matches
		 * its type, so a component of a different kind stored earlier stays and may still win in
		 * getTextComponent's order.
		 */
		public void setTextComponent(XulElement o) {
			if (o == null) {
				lbl = null;
				tbx = null;
				htm = null;
				xul = null;
				return;
			}
			if (o instanceof Label) {
				lbl = (Label) o;
			}
			else 
				if (o instanceof Textbox) {
				tbx = (Textbox) o;
			}
			else if (o instanceof Html)
				htm=(Html) o;
			else
				xul=o;
		}

		/**
		 * The cast makes any element that is not an Image fail with ClassCastException; null
		 * clears the image slot.
		 */
		public void setImageComponent(XulElement o) {
			img = (Image) o;
		}


		/**
		 * Priority is Html, then the generic element, then Label, then Textbox; null when none is
		 * set.
		 */
		public XulElement getTextComponent() {
			if (htm!=null) 
				return htm;
			if (xul!=null)
				return xul;
			if (lbl != null)
				return lbl;
			return tbx;
		}

		public XulElement getImageComponent() {
			return img;
		}

		/**
		 * Reads through the remote control only when both it and the editor element are set;
		 * otherwise the first set of Label, Textbox, Html gives the value, and null means no text
		 * component.
		 */
		public String getValue() {
			if (xul!=null && rbgc!=null)
				return rbgc.getValue();
			if (lbl != null)
				return lbl.getValue();
			if (tbx != null)
				return tbx.getText();
			if (htm!=null) 
				return htm.getContent();
			return null;
		}

		/**
		 * Unlike getValue, a set remote control takes the value even when no editor element is
		 * present.
		 */
		public void setValue(String s) {
			
			if (rbgc!=null) {
					rbgc.setValue(s);
				
			}
			else if (lbl != null) {
				lbl.setValue(s);
			} else if (tbx != null) {
				tbx.setText(s);
			}
			else if (htm!=null) {
				htm.setContent(s);
			}
		}

		/**
		 * Only input widgets can be made read-only; labels and Html content are left untouched.
		 */
		public void setReadonly(boolean b) {
			if (xul!=null && xul instanceof InputElement) {
				((InputElement)xul).setReadonly(b);
			}
			else 
				if (tbx != null) {
					tbx.setReadonly(b);
				}
		}

		/**
		 * ";width:100%;" is appended so every text component fills its container. For a Textbox
		 * with a column separation of 4 the style starts with a right padding of 4px; the image,
		 * when present, gets the same style string.
		 */
		public void setStyle(String s) {
			s+=";width:100%;";
			if (htm != null) {
				htm.setStyle(s);
			}
			else if (xul!=null) {
				xul.setStyle(s);
			}
			else if (lbl != null) {
				lbl.setStyle(s);
			}
			else if (tbx != null) {
				// The separation width from parent is turned into right padding so the text does
				// not touch the next column.
				if (parent.getSeparationCell(col)>0) {
					tbx.setStyle("display:inline-block:width:100%;padding:0px "+parent.getSeparationCell(col)+"px 0px 0px;"+s);
				}
				else
					tbx.setStyle("display:inline-block:width:100%;padding:0;"+s);
			}
			if (img != null)
				img.setStyle(s);
		}

		/**
		 * Follows the same priority as getTextComponent and returns "" when no text component
		 * exists.
		 */
		public String getStyle() {
			if (htm != null) {
				return htm.getStyle();
			}
			if (xul!=null) {
				return xul.getStyle();
			}
			if (lbl != null)
				return lbl.getStyle();
			if (tbx != null)
				return tbx.getStyle();
			return "";
		}

		/**
		 * Does nothing while parent's active-accept flag is off. A RemoteEntryField editor takes
		 * focus through its own component; otherwise the first present of editor element, Textbox,
		 * Label, Image gets it.
		 */
		public void focus() {
			
			if (!parent.getActiveAccept())
				return;
			
			
			if (xul!=null) {
				if (rbgc!=null && rbgc instanceof RemoteEntryField && rbgc.getComponent()!=null) {
					((RemoteEntryField)rbgc).getComponent().requestFocus();
				}
				else {
					xul.focus();
					
				}
			}
			else if (tbx != null) {
				tbx.focus();
			}
			else 
					if (lbl != null) {
				lbl.focus();
			}
			else if (img!=null) {
				img.focus();
			}
		}

		public void saveValue(String s) {
			oldvalue = s;
		}

		public String getOldValue() {
			return oldvalue;
		}

		/**
		 * Guarded by the same active-accept flag as focus; invalidate makes ZK redraw the cell
		 * with the restored text.
		 */
		public void restoreValue() {
			if (!parent.getActiveAccept())
				return;
			setValue(oldvalue);
			invalidate();
		}
		
		/**
		 * Captures only the component style; the container style is saved only by the two-argument
		 * form.
		 */
		public void saveStyle() {
			oldstyle = getStyle();
		}
		
		/**
		 * s is the component's unfocused style and h the container's, as repaintCell builds them.
		 */
		public void saveStyle(String s,String h) {
			oldstyle = s;
			oldstylehb=h;
		}

		/**
		 * Runs only when a style is saved, then clears oldstyle so a second call does nothing; the
		 * container gets oldstylehb, which is null if only saveStyle() was used.
		 */
		public void restoreStyle() {
			
			if (oldstyle.length() > 0) {
				setStyle(oldstyle);
				if (hb!=null) {
					hb.setStyle(oldstylehb);
				}
			}
			oldstyle = "";
		}

		/**
		 * Unlike the other setters, the hint goes on every component that is present, not only the
		 * first one.
		 */
		public void setHint(String s) {
			if (lbl != null) {
				lbl.setTooltiptext(s);
			}
			if (tbx != null) {
				tbx.setTooltiptext(s);
			}
			if (img != null) {
				img.setTooltiptext(s);
			}
			if (xul != null) {
				xul.setTooltiptext(s);
			}
			if (htm != null) {
				htm.setTooltiptext(s);
			}
		}

		/**
		 * Invalidates the first present of Label, Textbox, Image, editor element, Html, and then
		 * the container as well.
		 */
		public void invalidate() {
			if (lbl != null) {
				lbl.invalidate();
			} else if (tbx != null) {
				tbx.invalidate();
			} else if (img != null) {
				img.invalidate();
			}
			else
				if (xul!=null) {
					xul.invalidate();
				}
			else 
				if (htm!=null) {
					htm.invalidate();
				}
			if (hb!=null) 
				hb.invalidate();
		}

		public Cell getGUIContainer() {
			return hb;
		}

		public void setGUIContainer(Cell c) {
			hb = c;
		}

		public RemoteBaseGUIControl getEditorComponentRBGC() {
			return rbgc;
		}

		public void setEditorComponentRBGC(RemoteBaseGUIControl rbgc) {
			this.rbgc = rbgc;
		}

		public void setEditorComponent(XulElement xul) {
			this.xul=xul;
			
		}

		 public XulElement getEditorComponent() {
			return this.xul;
			
		}

		public boolean isEditorComponentImage() {
			return xul!=null && xul instanceof Image; 
		}

		/**
		 * Drops the remote-control editor and puts a plain Textbox holding val in its place,
		 * copying the current style so the cell keeps its look; the old editor element is removed
		 * from the container before the Textbox is appended.
		 */
		public void removeEditorComponentRBGC(String val) {
			Textbox newtbx=new Textbox(val);
			newtbx.setSclass("grid-cell-component");
			newtbx.setStyle(getStyle());
			newtbx.setHflex("1");
			setEditorComponentRBGC(null);
			
			if (hb!=null && xul!=null)
				hb.removeChild(xul);
				
			xul=null;
			setTextComponent(newtbx);
			if (hb!=null) {
				hb.appendChild(tbx);
			}
		}

		/**
		 * Uses the control's image component if it has one, else its main component; when both are
		 * null nothing changes and the control is not stored. editable sets read-only and enabled
		 * state on the widget.
		 */
		public void putEditorComponentRBGC(RemoteBaseGUIControl rbgc,boolean editable) {
			XulElement crbgc=null;
			if (
					(crbgc=(XulElement)rbgc.getImageComponent())!=null
					|| (crbgc=(XulElement)rbgc.getComponent())!=null
					) {
				
				// The previous display component is removed so the control's widget does not
				// appear next to it in the same container.
				if (getTextComponent()!=null && getTextComponent()!=crbgc ) {
					if (hb!=null)
						hb.removeChild(getTextComponent());
					
				}
				// Only controls used for rendering become the displayed text component; controls
				// used for editing become the editor element instead.
				if (rbgc.usedToRender())
					setTextComponent(crbgc);
				this.editable=editable;
				
				// In-place mode is the inverse of editorshowalways, and read-only is the inverse
				// of editable.
				if (rbgc.usedToEdit() && crbgc instanceof InputElement) {
					((InputElement)crbgc).setInplace(!editorshowalways);
					setEditorComponent(crbgc);
					
					
					((InputElement)crbgc).setReadonly(!editable);
					// The enabled state is copied to the control's component in both branches
					// whenever getEnabledRBGC is true.
					if (rbgc.getEnabledRBGC() && rbgc.getComponent()!=null) {
						rbgc.getComponent().setEnabled(editable);
					}
				}
				else {
					if (rbgc.getEnabledRBGC() && rbgc.getComponent()!=null) {
						rbgc.getComponent().setEnabled(editable);
					}
				}
				setEditorComponentRBGC(rbgc);
				
			}
		}
	}

	/**
	 * Builds the three key-down override scripts used by render: keyfunc, keyfuncvalue and
	 * keyfuncvaluecell. In all three every key is stopped while the page's activated flag is
	 * false, and keys other than Tab go to the widget's default handler.
	 */
	public GridCellRenderer(ZKGridViewS p) {
		parent = p;
				
		cellwithfocus = new Vector();
		
		// client-side key handlers: Tab is sent to the server as a cell key-down event
		keyfunc="function (event) {\n" + 
				"   if (activated == false) {\n" + 
				" event.stop();\n" + 
				" } else {\n" + 
				" var keyCode = event.keyCode;\n" + 
				"   var isshft = event.shiftKey;\n";
				keyfunc+=" if (keyCode == 9)";
				 
				keyfunc+=" {\n" + 
							"     sendToServer(this, \"";
				keyfunc+="CELL_KEYDOWN";
				keyfunc+="\", keyCode, isshft, false);\n" + 
						" event.stop();\n" + 
						"} else {\n" + 
						"  this.$doKeyDown_(event);\n" + 
						"}\n" + 
						"}\n" + 
						"}";
		
		// Same as keyfunc, but also sends the input node's current value as the last argument, so
		// the server gets what was typed before it reaches the model.
		keyfuncvalue=
				"function (event) {\n" + 
				"  if (activated == false) {\n" + 
				" event.stop();\n" + 
				" } else {\n" + 
				"  var keyCode = event.keyCode;\n" + 
				"   var isshft = event.shiftKey;\n "
				;
		keyfuncvalue+=" if (keyCode == 9)";
		
		
		keyfuncvalue+=" {\n" + 	 
				"  var inp = this.getInputNode();\n" +
				" var val = inp.value;\n"+
				"    sendToServer(this, \"";
		keyfuncvalue+="CELL_KEYDOWN";
		keyfuncvalue+="\", keyCode, isshft, false, val);\n" + 
				" event.stop();\n" + 
				"} else {\n" 
				;
	
		keyfuncvalue+=" this.$doKeyDown_(event);\n"  
				+"}"
				;
		
		keyfuncvalue+="\n}\n}";
		
		// Attached to the Cell container rather than to the input, so it reads the value from the
		// input node of the container's first child and sends "" when there is no child.
		keyfuncvaluecell=
				"function (event) {\n" + 
				"  if (activated == false) {\n" + 
				" event.stop();\n" + 
				" } else {\n" + 
				"  var keyCode = event.keyCode;\n" + 
				"   var isshft = event.shiftKey;\n "
				;
		keyfuncvaluecell+=" if (keyCode == 9)";
		
		
		keyfuncvaluecell+=" {\n" + 	 
				"  var el = this.getChildAt(0);\n"+
				"  var val = \"\";\n"+
				" if (el != null) {\n"+
				" var inp = el.getInputNode();\n"+
				" val = inp.value;\n}\n"+
				"    sendToServer(this, \"";
		keyfuncvaluecell+="CELL_KEYDOWN";
		keyfuncvaluecell+="\", keyCode, isshft, false, val);\n" + 
				" event.stop();\n" + 
				"} else {\n" 
				;
	
		keyfuncvaluecell+=" this.$doKeyDown_(event);\n"  
				+"}"
				;
		
		keyfuncvaluecell+="\n}\n}";
	}

	/**
	 * Maps a row's data Vector to its current view row: index in parent's data array, then
	 * converted to view order, then shifted by the heading rows. With data at index 5, view row 2
	 * and one heading row the result is 3. Listeners call this at event time, so sorting done
	 * after rendering is taken into account.
	 */
	private int getNumRow(Object data) {
		int result = -1;
		int idx = parent.getgridarrayIndexOf(data);
		result=parent.getJTable().getMyModel().convertRowIndexToView(idx);
		result += parent.getNumColHeadings();
		return result;
	}

	/**
	 * Cell that currently shows the cursor style.
	 */
	MyCell currentfocus = null;

	/**
	 * Cell whose click was last sent; a second click on it starts editing in manageClickEvent, and
	 * cursor moves clear it.
	 */
	MyCell lastgotocellmouse = null;

	/**
	 * Row, row number (heading rows included) and column of currentfocus, used to repaint it when
	 * the cursor moves.
	 */
	Row currentrowfocus = null;

	int currentrownumfocus = -1;

	int currentcolnumfocus = -1;

	/**
	 * Cell being edited; its row counts heading rows.
	 */
	MyCell currententry = null;

	private String keyfunc=null;
	
	private String keyfuncvalue=null;
	
	private String keyfuncvaluecell=null;
	
	
	/**
	 * Row border style built by the last render call and reused for unselected cells by
	 * repaintRow, repaintCell and superonokedit.
	 */
	private String stylerowborder = "";

	/**
	 * r is the data row; numrowf adds the heading rows so all cell coordinates match parent's
	 * numbering. Each column gets a MyCell (created once and then reused), its components,
	 * listeners (added once), sizes and styles, and the container is attached to the row last.
	 */
	public void render(Row row, Object data, final int r) {
		// While parent is in mass-update mode (value 1) rows are left unrendered.
		if (parent.prop_MASS_UPDATE == 1)
			return;
		
		MyCell ll = null;
		Image img=null;
		final int numrowf = r + parent.getNumColHeadings();
		Cell hb = null;

		if (data != null && data instanceof Vector) {
			Vector ary = (Vector) data;
			GridCell gc = null;

			String style = "";
			String align = "";
			String stylecolor = "";
			ColorCmp acolor = null;
			LocalFontCmp lfc = null;
			int numcol = 0;
			boolean isheader = false;
			// Cell height is the grid's data row height less one pixel; the row height adds the
			// divider height back.
			int rowheight = parent.getRowHeightData()-1;
			int cellheight = rowheight;
			MyCell cellfocused = null;
			int colwidthhb, colwidth;
			RemoteBaseGUIControl rbgc = null;
			boolean editorshowalways = false;
			
			

				if (rowheight > 0) {
					row.setHeight(ZkUtility.intToStrSFX(cellheight+parent.getRowHeightDividers(), "px"));
				}
				
				stylerowborder = "";
				String bordercolor="";
				// Divider color comes from the divider's foreground, or light gray when none is
				// set.
				if ((acolor = parent.getColorDivider()) != null) {
					bordercolor += ZkUtility.intToStrHEX(parent.getColor(acolor.getForeground()));
				} else {
					bordercolor += ZkUtility.intToStrHEX(Color.lightGray);
				}

				// Border choice: a beveled 3D frame, right and bottom lines when both divider
				// sizes are set, no border when neither is, otherwise only the bottom line (row
				// dividers) or only the right line (column dividers).
				if (parent.style_3D) {
					
					stylerowborder = "border:1px solid; px;border-top-color:#808080; border-left-color:#808080; border-right-color:#c7c7c7; border-bottom-color:#c7c7c7;";
				}
				else
					if (parent.getRowHeightDividers()>0 && parent.getColumnHeightDividers()>0) {
						stylerowborder = "border-width:0px 1px 1px 0px;border-style:solid;border-color:" + bordercolor + ";";	
					}
					else {
						if (parent.getRowHeightDividers()==0 && parent.getColumnHeightDividers()==0) {
							stylerowborder="border:none;";
						}
						else {
							if (parent.getRowHeightDividers()>0) {
								stylerowborder = "border-width:0px 0px 1px 0px;border-style:solid;border-color:" + bordercolor + ";";
							}
							else
								if (parent.getColumnHeightDividers()>0)
								stylerowborder = "border-width:0px 1px 0px 0px;border-style:solid;border-color:" + bordercolor + ";";
						}
					}
				// max-height keeps a tall component from stretching the row beyond cell height
				// plus divider.
				stylerowborder += String.format("max-height:%dpx;",cellheight+parent.getRowHeightDividers());		
				
				
				
				row.setValign("middle");
				row.setNowrap(true);
				
				// Paints the row background in its unselected colors before the cells are styled.
				repaintRow(row, numrowf,false);
				
				
			XulElement lc=null;
			List lstch = row.getChildren();
			Object dataf = data;
			// Each element of the Vector must be a GridCell; another type fails the cast.
			for (int i = 0; i < ary.size(); i++) {
				rbgc=null;
				editorshowalways=parent.getEditorShowAlways(i);
				numcol = i;
				final int numcolf=numcol;
				gc = (GridCell) ary.elementAt(i);

				style = "";
				img=null;
				
				ll = null;
				
				isheader = parent.isInHeaderV(numcol);
				

				// The MyCell lives in the GridCell, so the same widgets and listeners survive
				// later renders of this row.
				ll = (MyCell) gc.getGUIComponent();
				if (ll != null) {
					hb = ll.getGUIContainer();
				}
				// Without an icon and without the broken-image flag, any image left from an
				// earlier render is detached and dropped.
				if (gc.getIcon() == null && !gc.getBrokenImg() ) {
					if (ll!=null && ll.getImageComponent()!=null ) {
						
						ll.getImageComponent().setParent(null);
						ll.setImageComponent(null);
						
					}

				} else {
					// Icon cells get a centered container and a MyCell created here when none
					// exists yet.
					if (ll == null) {
						hb = new Cell();
						hb.setAlign("center");
						hb.setValign("middle");

						ll = new MyCell(hb,editorshowalways);
						gc.setGUIComponent(ll);
					}

					img = (Image) ll.getImageComponent();
					if (img==null) {

						
						img = new Image();
						ll.setImageComponent(img);
						ll.col = i;
						
						
						final MyCell tt = ll;
						
						final boolean isheaderf = isheader;
						
						// getItSize counts registered listeners; adding only when the count is 0
						// keeps repeated renders from stacking handlers.
						if (getItSize(img.getListenerIterator("onClick")) == 0) {
							// An image click sets parent's 1-based column and row and, for
							// non-header columns, sends code 16400 with related events; when an
							// entry is open the first related event carries code 16393 at the
							// entry's position.
							img.addEventListener("onClick", new EventListener() {
								public void onEvent(Event evt) {
									int r = getNumRow(dataf);
									parent.set_X(tt.col + 1);
									parent.prop_Y = r;
										
								
									ZKGridViewS.CorrespondingEvent[] ce = null;
									if (!isheaderf) {
										
										int idx = 0;
										
										
										
										if (currententry == null)
											ce = new ZKGridViewS.CorrespondingEvent[3];
										else {
											ce = new ZKGridViewS.CorrespondingEvent[4];
											ce[idx++] = parent.getCorrespondingEvent(
													16393, currententry.col, currententry.row);
										}
										
										
										ce[idx++] = parent.getCorrespondingEvent(16396, tt.col, r);
										parent.sendRet
										(16400, tt.col, r, ce);
									}
								}						
							});
						}
						
						final MyCell ttf=ll;
						final GridCell gcf=gc;
							
						if (getItSize(img.getListenerIterator("onDoubleClick")) == 0) {
							// Double-click on the image shows the text component, then asks
							// parent.jumpCell; a non-zero answer restores the control's editing,
							// refocuses the cursor cell and stops. Otherwise it sends 16400 with
							// related events for codes 16396, 16401 and 16392, after a 16393 for
							// an open entry.
							img.addEventListener("onDoubleClick", new EventListener() {
								public void onEvent(Event evt) {
									int r = getNumRow(dataf);
									
									if (ttf.getTextComponent()!=null) {
										ttf.getTextComponent().setVisible(true);
										if (gcf.getIsTextFoo()) {
											ttf.getTextComponent().setHflex("min");
										}
									}
									else
										if (parent.getWaitAnswer()) {
										}
									
									if (parent.jumpCell(r, ttf.col) != 0) {
										if (ttf.getEditorComponentRBGC() != null) {
											ttf.getEditorComponentRBGC().restoreCellEditing();
										}
										
										if (currentfocus != null)
											currentfocus.focus();
										
										return;
									}
									
																		
									if (ttf.getEditorComponentRBGC() != null) {
										ttf.getEditorComponentRBGC().restoreCellEditing();
									}
										
									parent.set_X(ttf.col + 1);
									parent.prop_Y = r;
									ZKGridViewS.CorrespondingEvent[] ce = null;
									Object evtcorr = null;
									if (!isheaderf) {
									
							
										
										
										int idx = 0;
										if (currententry == null)
											ce = new ZKGridViewS.CorrespondingEvent[3];
										else {
											ce = new ZKGridViewS.CorrespondingEvent[4];
											ce[idx++] = parent.getCorrespondingEvent(
													16393, currententry.col, currententry.row);
										}
									
										
										ce[idx++] = parent.getCorrespondingEvent(16396, ttf.col, r);
										ce[idx++] = parent.getCorrespondingEvent(16401, ttf.col, r);
										ce[idx++] = parent.getCorrespondingEvent(16392, ttf.col, r);
										
										
										
										parent.sendRet(16400, ttf.col, r,ce);
									} 
									
								}
							});
						}


						// Both overrides are set together and only when neither is present, so one
						// set earlier on the component is kept.
						if (img.getWidgetOverride("doClick_")==null && img.getWidgetOverride("doDoubleClick_")==null) {
							img.setWidgetOverride("doClick_", doclickfunc);
							img.setWidgetOverride("doDoubleClick_", dodoubleclickfunc);
						}

						
					}
					
					// A broken-image flag shows the fixed broken picture instead of the cell's
					// icon content.
					if (gc.getBrokenImg()) {
						img.setSrc("/resource/images/broken.png");
					}
					else
						img.setContent(gc.getIcon());
					

					// An icon cell with null text gets "" and an empty Textbox, which makes the
					// text branch below run for it too.
					if (gc.getText() == null) {
						gc.setText("", true);
						ll.setTextComponent(new Textbox());
						ll.getTextComponent().setSclass("grid-cell-component");
					}
					
					
					if (gc.getIsTextFoo() && ll.getTextComponent()!=null) {
						ll.getTextComponent().setVisible(false);
					}
					
					
				}

				// The text branch handles cells with text, and also fully empty cells (no icon, no
				// text, no broken flag) so they still get a container.
				if (gc.getText() != null || (gc.getIcon()==null && gc.getText() == null && !gc.getBrokenImg())) {
					if (ll == null) {
						
						hb = new Cell();
						hb.setAlign("center");
						hb.setValign("middle");
						ll = new MyCell(hb,editorshowalways);
						gc.setGUIComponent(ll);
					}
					
					// A column renderer from the GridCell replaces the plain text widget; parent
					// decides whether the cell is editable.
					if ((rbgc = gc.getCellRenderer(numcol)) != null) {
						ll.putEditorComponentRBGC(rbgc,parent.isCellEditable(r,numcolf,gc));
					}
					
					
					// Text starting with "<HTML" in any case is shown as Html: the first six
					// characters and a trailing seven-character closing tag are cut, so
					// "<html>Hi</html>" becomes "Hi". Headers get a Label, all other cells a
					// Textbox.
					if (ll.getTextComponent() == null) {
						String t=gc.getText();
						if (t!=null && t.toUpperCase().startsWith("<HTML")) {
							t=t.substring(6);
							if (t.toUpperCase().endsWith("</HTML>"))
								t=t.substring(0,t.length()-7);
							Html ht1=new Html() {
								protected boolean	isChildable(){
									return true;
								}
							};
							ht1.setContent(t);
							ll.setTextComponent(ht1);
						}
						else
							if (isheader) {
							ll.setTextComponent(new Label());
						} else {
							ll.setTextComponent(new Textbox());
							ll.getTextComponent().setSclass("grid-cell-component");
						}
					}
					
					if (gc.getText()!=null) {
						ll.setValue(getAlignValue(gc.getText(), numcol));
					}

					
					// Cells are always read-only after render; superbeginedit unlocks the one
					// being edited.
					ll.setReadonly(true);
					ll.row = numrowf;
					ll.col = i;

					// Usable width is the column width less twice the cursor frame width and 2
					// more pixels; a column of 100 with frame 2 gives 94. The default frame width
					// is used when the set one is 0 or less.
					colwidthhb = parent.getColumnWidth(numcol);
					colwidth = 0;
					if (parent.prop_CURSOR_FRAME_WIDTH > 0)
						colwidth = colwidthhb - 2 * parent.prop_CURSOR_FRAME_WIDTH - 2;
					else
						colwidth = colwidthhb - 2 * parent.prop_CURSOR_FRAME_WIDTH_DEFAULT - 2;

					hb.setHflex("min");
					hb.setWidth(String.valueOf(colwidth) + "px");
					
					String strvalue=ll.getValue();
					if (strvalue!=null) {
						strvalue = ScreenUtility.rightTrim(strvalue);
						strvalue = strvalue.trim();
					}
					else
						strvalue="";
					
					// Cells with a renderer drop the fixed width and stretch to fill the column.
					if (rbgc != null) {
						hb.setWidth(null);
						hb.setHflex("1");
					}
					else {
						if (!ll.isEditorComponentImage() && !parent.style_ADJUSTABLE_COLUMNS) {
							ll.getTextComponent().setHflex("min");
						}
								
					}
					
			
					
					// Text beside an icon gets a width in percent. The icon takes rr percent: 16px
					// in a 94px column gives 17. pcfw is 2×frame−2, so 2 for frame 2.
					if (gc.getIcon() != null) {
						if (ll.getTextComponent() != null) {
							int iw = gc.getIcon().getWidth();
							int rr = (iw * 100) / colwidth;
							
							int pcfw = 0;
							if (parent.prop_CURSOR_FRAME_WIDTH > 0)
								pcfw = 2 * parent.prop_CURSOR_FRAME_WIDTH - 2;
							else
								pcfw = 2 * parent.prop_CURSOR_FRAME_WIDTH_DEFAULT - 2;
									
							
							
							ll.getTextComponent().setHflex("min");
							if (parent.getAlignmentCell(i)!=null && gc.getText()!=null && parent.getGridFont()!=null )  {
								// The text width is the smaller of the space left and the text's
								// own estimated width: "ABC" with font width 8 in 94px gives
								// (4×8×100)/94 = 34, and with no separation the space left is
								// 100−17−2 = 81, so 34% is used.
								int max=100 - rr - pcfw - parent.getSeparationCell(i) ;
								int len=((gc.getText().length()+1) * parent.getGridFont().getWidth()*100)/colwidth;
															
								int res=0;
								if (max >= len)
									res=len;
								else
									res=max;
										
								ll.getTextComponent().setWidth(new Integer(res).toString() + "%");
								
							}
							else
								ll.getTextComponent().setWidth(new Integer(100 - rr - pcfw-parent.getSeparationCell(i)).toString() + "%");
						}
						// Image width is set only when the icon reports a positive width; the
						// height is clamped to the cell height.
						if (gc.getIcon().getWidth()>0)
							ll.getImageComponent().setWidth(ZkUtility.intToStrSFX(gc.getIcon().getWidth(),"px"));
						int ich=gc.getIcon().getHeight();
						if (ich>cellheight)
							ich=cellheight;
						if (ich>0)
							ll.getImageComponent().setHeight(ZkUtility.intToStrSFX(ich,"px"));
		
					}		
					else
						if (ll.getTextComponent()!=null) {
							if (rbgc!=null)  {
								ll.getTextComponent().setHflex("min");
								ll.getTextComponent().setWidth(null);
								ll.getTextComponent().setHflex("1");
							}
							else {
								
								
									if (isheader)
										ll.getTextComponent().setHflex("min");
									else
										if (!ll.isEditorComponentImage()) {
											if(parent.style_ADJUSTABLE_COLUMNS) 
												ll.getTextComponent().setHflex("1");
											else
												ll.getTextComponent().setHflex("1");
										}
												
							}
							
						}
						

					final MyCell tt = ll;
					final GridCell gcf=gc;
					// Header text clicks stop propagation, refocus the cursor cell and send code
					// 16402 for the clicked column, unless parent is waiting for an answer.
					if (isheader) {
						if (ll.getTextComponent() != null && getItSize(ll.getTextComponent().getListenerIterator("onClick")) == 0) {
							ll.getTextComponent().addEventListener("onClick", new EventListener() {
								public void onEvent(Event evt) {
									evt.stopPropagation();
									if (parent.getWaitAnswer())
										return;
									if (currentfocus != null)
										currentfocus.focus();
									int r = getNumRow(dataf);
									parent.set_X(numcolf + 1);
									parent.prop_Y = r;
									parent.sendRet(16402,numcolf , r);
								}
							});

						}
					} else {

						// F1 to F12 are captured as control keys; pressing one ends the open edit
						// through fireeditingstopped unless parent is waiting for an answer.
						if (ll.getTextComponent()!=null && getItSize(ll.getTextComponent().getListenerIterator("onCtrlKey")) == 0) {
							ll.getTextComponent().setCtrlKeys("#f1#f2#f3#f4#f5#f6#f7#f8#f9#f10#f11#f12");
							ll.getTextComponent().addEventListener("onCtrlKey",
									 new EventListener() {
										 public void onEvent(Event evt) {
											if (parent.getWaitAnswer()) {
													return;
												
											}
												
												fireeditingstopped(evt);
										}
									});
						}

						
						
						// Tab handling is wired only when parent uses Tab or has control info.
						// Editable renderer cells get the override on their text component; other
						// cells get keyfuncvaluecell on the container. Either way onUser events go
						// to parent.onEventUser with this cell.
						if (parent.getUseTab() || parent.parent.getControlInfo()>0)
							if (rbgc!=null && ll.isEditable()) {
				        		String keyfuncok=null;
				        		
				        		
				        		// These control types send Tab without a value; all other controls
				        		// send the typed value with it.
				        		if (rbgc instanceof RemotePushButton
				        				|| rbgc instanceof RemoteGrid
				        				|| rbgc instanceof RemoteListBox
				        				|| rbgc instanceof RemoteTab
				        				|| rbgc instanceof RemoteLabel
				        				|| rbgc instanceof RemoteCheckBox
				        				|| rbgc instanceof RemoteTreeView
				        				|| rbgc instanceof RemoteRadioButton
				        		)
				        			keyfuncok=keyfunc;
				        		else 
				        			keyfuncok=keyfuncvalue;
				        		
								
				        		// The listener count on onUser doubles as a marker that the
				        		// override is already installed.
				        		if (ll.getTextComponent()!=null && getItSize(ll.getTextComponent().getListenerIterator("onUser")) == 0) {
				        			ll.getTextComponent().setWidgetOverride("doKeyDown_", keyfuncok);
									ll.getTextComponent().addEventListener("onUser",
											new EventListener() {
												public void onEvent(Event evt) {
													
													parent.onEventUser(evt, tt);
												}
											});
				        			
				        		}
				        	}
							else {
								
								 if (ll.getGUIContainer()!=null &&  getItSize(ll.getGUIContainer().getListenerIterator("onUser")) == 0) {
									 ((XulElement)ll.getGUIContainer()).setWidgetOverride("doKeyDown_", keyfuncvaluecell);
										ll.getGUIContainer().addEventListener("onUser",
												new EventListener() {
													public void onEvent(Event evt) {
														parent.onEventUser(evt, tt);
													}
												});
										
								 }
								 
							}								

					
						
						
						// For a disabled renderer the click is taken on the container, since the
						// disabled widget itself does not deliver it; otherwise it is taken on the
						// text component. Both cases go to manageClickEvent, with a tag naming the
						// source.
						if (rbgc!=null && !rbgc.isEnabled()) {
							if (ll.getGUIContainer()!=null && getItSize(ll.getGUIContainer().getListenerIterator("onClick")) == 0) {
								ll.getGUIContainer().addEventListener("onClick", new EventListener() {
									public void onEvent(Event evt) {
										manageClickEvent(evt,dataf,gcf,numcolf,tt,"CELL");
									}

									
								});
							}
						}
						else
							if (ll.getTextComponent()!=null && getItSize(ll.getTextComponent().getListenerIterator("onClick")) == 0) {
								ll.getTextComponent().addEventListener("onClick", new EventListener() {
									public void onEvent(Event evt) {
										manageClickEvent(evt,dataf,gcf,numcolf,tt,"TEXTCOMP");
									}									
								});

							}

						// On focus, a cell that is the cursor cell or the last clicked one gets
						// its focused style again: cursor border (editing border for the open
						// entry), alignment, font and focus colors.
						if (ll.getTextComponent()!=null && getItSize(ll.getTextComponent().getListenerIterator("onFocus")) == 0) {
							ll.getTextComponent().addEventListener("onFocus", new EventListener() {
								public void onEvent(Event evt) {
									
									int r = getNumRow(dataf);
									
									if (parent.hasfocus()) {
									}
									
									if (currentfocus == tt || lastgotocellmouse==tt) {
										String style = "display:inline-block;width:100%;";
										String stylecolor = "";
										String styleborder = "";
										Cell hb = tt.getGUIContainer();

										styleborder += getBorderCell();

										style += getAlignCell(numcolf, tt);

										style += getFontCell(gcf, r, numcolf);

											// Colors are looked up by model row, so the view row
											// is converted back and the heading rows added again.
											int rowok = parent.getModel().convertRowIndexToModel(r - parent.getNumColHeadings());
											rowok += parent.getNumColHeadings();
											if ((stylecolor = getColorCell(gcf, rowok, numcolf, true, true, false)) != null)
												style += stylecolor;
											else if (parentgetBackground() != null)
												style += "background:" + ZkUtility.intToStrHEX(parentgetBackground());

										if (tt == currententry) {
											styleborder = getBorderCellEditing();
										}

										if (style.length() > 0) {
											tt.setStyle(style);
											if (hb != null) {
												hb.setStyle(styleborder + style);
											}
										} else if (tt == currententry) {
											hb.setStyle(styleborder);
										}
										
										deselect(tt);
									}							
								}
							});
						}

					}
					// A right click sends code 16426 with the cell's column and current row,
					// unless parent is waiting for an answer.
					if (getItSize(hb.getListenerIterator("onRightClick")) == 0) {
						hb.addEventListener("onRightClick", new EventListener() {
							public void onEvent(Event evt) {

								if (parent.getWaitAnswer())
									return;

								int r = getNumRow(dataf);									
								parent.set_X(tt.col + 1);
								parent.prop_Y = r;
								parent.sendRet(16426, tt.col, r);
							}
						});
					}

					// Double-click on the container ends any other edit and sends code 16396 for
					// this cell.
					if (getItSize(hb.getListenerIterator("onDoubleClick")) == 0) {
						
						hb.addEventListener("onDoubleClick", new EventListener() {
							public void onEvent(Event evt) {

								// A double-click inside the cell being edited is swallowed so it
								// does not restart the entry.
								if (currententry == tt) {
									evt.stopPropagation();
									return;
								}
								
								int r = getNumRow(dataf);

								// A non-zero jumpCell answer cancels the move: the control's
								// editing is restored and the cursor cell keeps focus.
								if (parent.jumpCell(r, tt.col) != 0) {
									if (tt.getEditorComponentRBGC() != null)
										tt.getEditorComponentRBGC().restoreCellEditing();

									if (currentfocus != null)
										currentfocus.focus();
									
									return;
								}																

								RemoteRecordAccept rra = null;

								// While an answer is awaited and no finish-entry record is
								// pending, the double-click is dropped after restoring the
								// control's editing.
								if (parent.getWaitAnswer() && parent.getWaitFinishEntryRRA()==null) {
									
										if (tt.getEditorComponentRBGC() != null) {
											tt.getEditorComponentRBGC().restoreCellEditing();
										}
										return;
								}
									
									
									if (tt.getEditorComponentRBGC() != null) {
										tt.getEditorComponentRBGC().restoreCellEditing();
									}
									sendfinishentry();
									
									parent.set_X(tt.col + 1);
									parent.prop_Y = r;
									
									Object evtcorr = null;
															
									
									
									// Ends any open edit in the table before the new position is
									// sent.
									parent.getJTable().fireeditingstopped(r, tt.col,
									                 null);
									
									
									// With no pending finish-entry record the 16396 event is sent
									// now, with a 16392 related event for cells without a
									// renderer; otherwise both events are stored on parent to be
									// sent once the pending entry finishes.
									rra = parent.getWaitFinishEntryRRA();
									if (rra == null) {
										if (tt.getEditorComponentRBGC() == null)
											evtcorr = parent.getCorrespondingEvent(
													16392, tt.col, r);
										parent.sendRet(16396, tt.col, r, true,true, evtcorr);
									} else {	
										ZKGridViewS.CorrespondingEvent[] ce = new ZKGridViewS.CorrespondingEvent[2];
										
										ce[0]=parent.getCorrespondingEvent(16396, tt.col, r);
										ce[1]=parent.getCorrespondingEvent(16392, tt.col, r);
										
										parent.setWaitFinishEntryRRACORR(tt.getEditorComponentRBGC(),
												ce);
									}
									
							}
						});							
					}

					// Header containers get the same 16402 click handling as header text.
					if (isheader && getItSize(hb.getListenerIterator("onClick")) == 0) {
						hb.addEventListener("onClick", new EventListener() {
							public void onEvent(Event evt) {
								
								evt.stopPropagation();

								if (parent.getWaitAnswer())
									return;
								if (currentfocus != null)
									currentfocus.focus();
								int r = getNumRow(dataf);
								parent.set_X(numcolf + 1);
								parent.prop_Y = r;
								
								parent.sendRet(16402, numcolf, r);
							}
						});
						
					}
				}

				// Container alignment matters for headers, icon cells and renderer cells, whose
				// widgets do not fill the cell; R, L and C prefixes in either case map to right,
				// left and center, and no setting means left.
				if (isheader
					|| ll.getImageComponent() != null
					|| gc.getCellRenderer(i) != null
				) {
					

					String al = "";
					if ((al = parent.getAlignmentCell(i)) != null) {

						
							if (al.startsWith("R") 
									|| al.startsWith("r")
								) {
								ll.getGUIContainer().setAlign("right");
							} else if (al.startsWith("L") 
									|| al.startsWith("l")
									) {									
								ll.getGUIContainer().setAlign("left");
							} else if (al.startsWith("C") || al.startsWith("c")) {
								ll.getGUIContainer().setAlign("center");
							}
						
					}
					else
						ll.getGUIContainer().setAlign("left");
				
				} 

				// The component style is built from alignment, font and colors, then applied with
				// the border removed.
				style+=getAlignCell(i,ll);
				
				
				
				style += getFontCell(gc, numrowf, i);
				
				
				if (currentfocus==null 
					&& parent!=null
						&& parent.getJTable()!=null
							&& parent.getJTable().getSelectedRow()+parent.getNumColHeadings()==numrowf
							&& parent.getJTable().getSelectedColumn()==i
				)
					cellfocused=ll;
						
				// focus22 is true when the model row and column match the table's selected ones,
				// so that cell is drawn in focus colors.
				int rowfok=numrowf-parent.getNumColHeadings();
				int rowfokIM=parent.getModel().convertRowIndexToModel(rowfok);
				boolean focus22=rowfokIM==parent.getJTable().getSelectedRow()
						&& i==parent.getJTable().getSelectedColumn();
				if ((stylecolor = getColorCell(gc, rowfokIM+parent.getNumColHeadings(), i, focus22, focus22,parent.isInHeaderV(i))) != null) {
					style += stylecolor;
				}
				else
					if (parentgetBackground()!=null)
						style += "background:"+ZkUtility.intToStrHEX(parentgetBackground());
				
				ll.setHint(gc.getCellHint());
				
				
				
				if (ll!=null) {
				
				// The component never has its own border; borders belong to the container.
				ll.setStyle("border:none;" + style);
				
				
				
				
				// With both an image and text, horizontal text position 0 puts the image first. If
				// the first child is in the wrong order, every child is removed and both are
				// re-added in the right order; setParent appends at the end.
				if (ll.getImageComponent()!= null && ll.getTextComponent()!=null) {
					
				      	    	
					Component firstch=hb.getFirstChild();
					if (firstch!=null 
								&& (
										(gc.getHorTextPos()==0 && firstch!=ll.getImageComponent()) 
										|| (gc.getHorTextPos()!=0 && firstch!=ll.getTextComponent())))
					{
						lc=null;
						lstch = hb.getChildren();
						int lstchn=lstch.size();
						// Each pass removes the current first child, so the loop empties the
						// container in its original size count.
						for (int k=0;k<lstchn;k++) {
							if ( (lc=(XulElement)lstch.get(0))!=null 
									)
							{
								
								hb.removeChild(lc);							
							}
						}
					}
					
					if (gc.getHorTextPos()==0) {
						ll.getImageComponent().setParent(hb);
						ll.getTextComponent().setParent(hb);
					}
					else {
						ll.getTextComponent().setParent(hb);
						ll.getImageComponent().setParent(hb);
					}
				
				}
				else
					if (ll.getImageComponent()!= null) {
						ll.getImageComponent().setParent(hb);
					}
					else
							if (ll.getTextComponent()!= null) {
								ll.getTextComponent().setParent(hb);
							}
							
				// Attaching the container places it as this row's next cell.
				hb.setParent(row);
				
				if (ll.getTextComponent() != null) {
					if (ll.getTextComponent().getWidgetOverride("doClick_") == null &&
						ll.getTextComponent().getWidgetOverride("doDoubleClick_") == null) {
						ll.getTextComponent().setWidgetOverride("doClick_", doclickfunc);
						ll.getTextComponent().setWidgetOverride("doDoubleClick_", dodoubleclickfunc);
					}
					// Combo-box and date-entry renderers need the button override so their
					// drop-down opens on the client.
					if (rbgc != null && ll.getTextComponent()!=null && (rbgc instanceof RemoteComboBox || rbgc instanceof RemoteDateEntry)
						&& ll.getTextComponent().getWidgetOverride("_doBtnClick")==null) {
				           ll.getTextComponent().setWidgetOverride("_doBtnClick",dobtnclickfunc);
					}
				}
				}

				// The container takes the same alignment, font and color style as the component.
				hb.setStyle(style);

			}

		} else {
			// Data that is not a Vector renders as a single "ERRORE:" label placed straight in the
			// row.
			ll = new MyCell(hb,false);
			ll.setTextComponent(new Label());
			ll.setValue("ERRORE:");
			ll.getTextComponent().setParent(row);
		}

		
		
	}
		
	/**
	 * Sends code 16394 for the open entry; nothing happens when no cell is being edited.
	 */
	public void oncancellistener(Event evt) {
		if (currententry != null) {
			parent.sendRet(16394,currententry.col,currententry.row);
		}
	}

	/**
	 * Sends code 16393 for the open entry only when parent has no finish-entry record pending.
	 */
	public void onoklistener(Event evt) {
		if (currententry != null &&
				parent.getWaitFinishEntryRRA() == null
				) {
			parent.sendRet(16393, currententry.col, currententry.row, true, true, null, true);
		}
	}

	/**
	 * Moves the cursor to data row row and column coln. The new cell is repainted selected; the
	 * old cursor cell is repainted unselected and its row repainted if different. The focus fields
	 * are then updated, stale saved styles restored, and the new row painted with the cursor row
	 * color. Nothing happens when the target cell has no MyCell.
	 */
	public void superchangeselection(int row, int coln) {
		
		
		MyCell tt = null;
		MyCell currentfocussave=null;
		Row ttrow = parent.getZKRow(row + parent.getNumColHeadings());
		if ((tt = repaintCell(ttrow, row, coln, true))!=null) {
			
			
			// The old cursor cell is remembered so the restore loop below leaves the style that
			// was just repainted.
			if (currentfocus != null && currentfocus != tt) {
				
				currentfocussave=currentfocus;
				repaintCell(currentrowfocus, currentrownumfocus - parent.getNumColHeadings(),
						currentcolnumfocus, false, true);
				if (currentrowfocus != null && currentrowfocus!=ttrow) {
					repaintRow(currentrowfocus, currentrownumfocus,false);
					
				}
											
			}
			
			currentfocus = tt;
			deselect(tt);
			
			lastgotocellmouse = null;
			currentrowfocus = ttrow;
			currentrownumfocus = row + parent.getNumColHeadings();
			currentcolnumfocus = coln;

			// Every other cell still listed gets its saved unfocused style back, and the list is
			// left holding only the new cursor cell.
			MyCell tmp = null;
			synchronized(cellwithfocus) {		 
				for (int i = 0; i < cellwithfocus.size(); i++) {
					tmp = (MyCell) cellwithfocus.elementAt(i);
					if (tt != tmp && currentfocussave!=tmp) {
						tmp.restoreStyle();
					}					
				}
				cellwithfocus.removeAllElements();
				cellwithfocus.add(tt);
			}
			// currentfocus is set here, so the focus call is safe from null.
			currentfocus.focus();
			
			
			
			// topos true paints the whole row with the row cursor color when parent defines one.
			repaintRow(currentrowfocus, currentrownumfocus,true);
			
			
			
		}
	}

	/**
	 * Repaints only when the row exists and is visible, always forced and without re-rendering the
	 * row; the column lets a hidden column's container stay hidden.
	 */
	public MyCell repaintCell(int row, int col, boolean selected,Column c) {
		MyCell result=null;
		Row ttrow = parent.getZKRow(row + parent.getNumColHeadings());
		if (ttrow!=null && ttrow.isVisible())
			result=repaintCell(ttrow,row,col,selected,true,true,c);
		return result;
	}
	
	/**
	 * The shorter overloads default force, norepaintrow and settext to false and the column to
	 * null.
	 */
	public MyCell repaintCell(Row ttrow, int row, int col, boolean selected) {
		return repaintCell(ttrow, row, col, selected, false);
		}
	
	public MyCell repaintCell(Row ttrow, int row, int col, boolean selected, boolean force) {
		return repaintCell(ttrow, row, col, selected, force, false);
	}

	public MyCell repaintCell(Row ttrow, int row, int col, boolean selected, boolean force,boolean norepaintrow) {
		return repaintCell(ttrow, row, col, selected, force, norepaintrow,null);
	}
	
	public MyCell repaintCell(Row ttrow, int row, int col, boolean selected, boolean force,boolean norepaintrow,Column c) {
		return repaintCell(ttrow, row, col, selected, force, norepaintrow, c, false);
	}

	/**
	 * row is a data row: the GridCell is fetched with it, then heading rows are added for the
	 * style lookups. Unless norepaintrow, the whole row is rendered again first. The cursor cell
	 * is left as it is unless force is true.
	 */
	public MyCell repaintCell(Row ttrow, int row, int col, boolean selected, boolean force,boolean norepaintrow,Column c,boolean settext) {
		GridCell gc = parent.getValueAt(row, col);
		row = row + parent.getNumColHeadings();
		MyCell tt = null;
		Cell hb = null;
		if (ttrow!=null && !norepaintrow)
			parent.getJTable().renderRow(ttrow);
		if (gc != null) {
			tt = (MyCell) gc.getGUIComponent();
			if (tt != null)
				hb = tt.getGUIContainer();
		}

		
		
		if (tt != null) {
			if (settext && gc.getText()!=null) 
				tt.setValue(getAlignValue(gc.getText(), col));
			String style = "";
			String styleborder="";
			String stylealign = "";
			String stylefont = "";
			String stylecolor = "";
			String hbstyle = "";
			String stylesave="";
			// A selected cell gets the cursor border, any other the row border from the last
			// render.
			if (selected) {
				
				styleborder+=getBorderCell();
				
			}
			else{
						
				styleborder+=stylerowborder;
			
			}
			stylealign += getAlignCell(col, tt);
			stylefont += getFontCell(gc, row, col);
				
				
			if ((stylecolor = getColorCell(gc, row, col, selected, selected, false))== null)
					
				if (parentgetBackground() != null)
					stylecolor += "background:" + ZkUtility.intToStrHEX(parentgetBackground());
			style = "display:inline-block;width:100%;border:none;" + stylealign + stylefont + stylecolor;

			if (style.length() > 0) {
				// The same style without focus colors is saved so restoreStyle can later undo the
				// selected look.
				if (tt != null && (tt != currentfocus || force)) {
					
					String stylecolornofocus = "";
					 if ((stylecolornofocus=getColorCell(gc, row, col, false, false,false,false))== null)
					if (parentgetBackground() != null)
						stylecolornofocus += "background:" + ZkUtility.intToStrHEX(parentgetBackground());
					 stylesave="border:none;" + stylealign + stylefont + stylecolornofocus;
					 tt.saveStyle(stylesave,stylecolornofocus);
					tt.setStyle(style);
					if (hb != null)
					{
						
							
						// A hidden column keeps display:none on its container while its border and
						// color are updated.
						if (c!=null && !c.isVisible()) {
							hb.setStyle("display:none;"+styleborder + stylecolor);
						}
						else {
							hb.setStyle(styleborder + stylecolor);
						}
						
					}
					
				}
			}
		}
		return tt;
	}
	
	/**
	 * Gives focus back to the cursor cell, if any.
	 */
	public void refreshCurrentFocus() {
		if (currentfocus!=null)
			currentfocus.focus();
	}
	/**
	 * Opens editing on data row row, column col. A cell with an editor widget just becomes the
	 * entry: value saved, unlocked, focused. A plain cell also loads the GridCell text, selects it
	 * or puts the caret at the end, adds the entry colors and gets the editing border.
	 */
	public void superbeginedit(int row, int col) {
		GridCell gc = parent.getValueAt(row, col);
		MyCell tt = null;
		if (gc != null) {
			tt = (MyCell) gc.getGUIComponent();
		}
		if (tt != null) {
			
			if (tt.getEditorComponent()!=null) {
				currententry = tt;
				currententry.row = row + parent.getNumColHeadings();
				tt.saveValue(restorecellvalue);
				tt.setReadonly(false);
				tt.focus();
				return;
			}
			
			
			// The value saved for cancel is the one given by setrestoreCellValue, not the text
			// loaded next.
			tt.saveValue(restorecellvalue);
			tt.setValue(gc.getText());
			tt.setReadonly(false);
			if (tt.getTextComponent() != null) {
				// In explorer mode the entry is set before styling and the cell redrawn at once.
				if (parent.isExplorer()) {
					currententry = tt;
					currententry.row = row + parent.getNumColHeadings();
					tt.invalidate();
				}
				// NoAutosel decides between selecting all text and placing the caret after the
				// last character.
				if (tt.getTextComponent() instanceof Textbox) {
					
					if (!parent.getNoAutosel())
						((Textbox)tt.getTextComponent()).select();
					else
						((Textbox)tt.getTextComponent()).setSelectionRange(tt.getValue().length(),tt.getValue().length());
					
					String stylecolor = getCellEntryColor();
					if (stylecolor.length() > 0) {
						String currstile=((Textbox)tt.getTextComponent()).getStyle();
						((Textbox)tt.getTextComponent())
						.setStyle(currstile+";"+stylecolor);
					}					
				}
			} else {
				// A cell without a text component gets an empty Textbox, which is not attached to
				// the container here.
				tt.setTextComponent(new Textbox());
				tt.setValue("");
				tt.getTextComponent().setSclass("grid-cell-component");
			}
			currentfocus = tt;
			lastgotocellmouse = null;
			tt.focus();
			currententry = tt;
			currententry.row = row + parent.getNumColHeadings();
			// The editing border replaces the container's whole style.
			Cell hb = tt.getGUIContainer();
			if (hb != null) {
				hb.setStyle(getBorderCellEditing());
			}
		}

	}

	/**
	 * Commits the edit of data row row, column col into its GridCell. Editor-widget cells copy the
	 * control's value untrimmed and stop. Plain cells copy the text, re-apply alignment trimming,
	 * resize text beside an icon, restyle in focus colors with the row border, clear the entry and
	 * let parent handle the inserted value.
	 */
	public void superonokedit(int row, int col) {
		
		GridCell gc = parent.getValueAt(row, col);
		MyCell tt = null;
		if (gc != null) {
			tt = (MyCell) gc.getGUIComponent();
		}
		
		
		if (tt != null) {
			
			if (tt.getEditorComponent()!=null && tt.getEditorComponentRBGC()!=null) {
				gc.setTextNoTrim(tt.getEditorComponentRBGC().getValue());
				currententry = null;
				tt.setReadonly(true);
				return;
			}
			
			gc.setTextNoTrim(tt.getValue());
						
			tt.setValue(getAlignValue(tt.getValue(), col));
			tt.setReadonly(true);
						
			// Blank text beside an icon is hidden; otherwise, when the column has an alignment,
			// its width percent is recomputed from the new length as in render.
			if (gc.getIcon()!=null && tt.getTextComponent()!=null && gc.getText()!=null && parent.getGridFont()!=null) {
				if (gc.getText().length()==0 || gc.getText().trim().length()==0)
					tt.getTextComponent().setVisible(false);
				else {
					if (parent.getAlignmentCell(col)!=null)
				{
								
					
					int colwidthhb = parent.getColumnWidth(col);
					int colwidth = 0;
					
					
					if (parent.prop_CURSOR_FRAME_WIDTH > 0)
						colwidth = colwidthhb - 2 * parent.prop_CURSOR_FRAME_WIDTH - 2;
					else
						colwidth = colwidthhb - 2 * parent.prop_CURSOR_FRAME_WIDTH_DEFAULT - 2;
				
					int len=((gc.getText().length()+1) * parent.getGridFont().getWidth()*100)/colwidth;
					
					tt.getTextComponent().setWidth(new Integer(len).toString() + "%");
				}
				}
			}
			
			String style = "display:inline-block;width:100%;";
			String stylecolor = "";
			style += getAlignCell(col, tt);
			style += getFontCell(gc, row, col);
			
			// The region flag is passed with the original row here, while the six-argument form
			// subtracts the heading rows first.
			if ((stylecolor=getColorCell(gc, row, col, true, true, false,parent.isInRegion(row, col))) != null) {
				style += stylecolor;
			} else if (parentgetBackground() != null)
				style += "background:" + ZkUtility.intToStrHEX(parentgetBackground());
			if (style.length() > 0) {
				tt.setStyle("border:none;" + style);
				
				Cell hb = tt.getGUIContainer();
				if (hb != null) 
					hb.setStyle(stylerowborder + style);
			}
			
			deselect(tt);
			
			tt.invalidate();
			currententry = null;
			// Called after currententry is cleared, so parent sees the edit as finished.
			parent.gestEditorInsertionValue(gc, row, col);
		}
	}

	/**
	 * Cancels editing of data row row, column col. Editor-widget cells get the old value back only
	 * while active accept is on (through setValue for remote controls, restoreValue otherwise) and
	 * are locked without restyling; plain cells also get focus styling and focus.
	 */
	public void superoncanceledit(int row, int col) {
		GridCell gc = parent.getValueAt(row, col);
		MyCell tt = null;
		if (gc != null)
			tt = (MyCell) gc.getGUIComponent();
		if (tt != null) {
			
			if (tt.getEditorComponent()!=null) {
				if (parent.getActiveAccept()) {
					if (tt.getEditorComponentRBGC()!=null)
						tt.setValue(tt.getOldValue());
					else
						tt.restoreValue();
				}
				
				currententry = null;
				tt.setReadonly(true);
				
		
				return;
			}			
			
			
			String style = "display:inline-block;width:100%;border:none;";
			
			String stylecolor = "";
			
			// restoreValue does nothing while parent's active-accept flag is off, leaving the
			// edited text in place.
			tt.restoreValue();
			
			
			
			if (gc.getIcon()!=null && tt.getTextComponent()!=null && gc.getText()!=null && parent.getGridFont()!=null) {
				if (gc.getText().length()==0 || gc.getText().trim().length()==0)
					tt.getTextComponent().setVisible(false);
					
			}
			style += getAlignCell(col, tt);
			style += getFontCell(gc, row, col);
			if ((stylecolor = getColorCell(gc, row, col, true, true, false)) != null) {
				style += stylecolor;
			} else if (parentgetBackground() != null)
				style += "background:" + ZkUtility.intToStrHEX(parentgetBackground());
			if (style.length() > 0) {
				tt.setStyle(style);
			}
			deselect(tt);
			tt.setReadonly(true);
			tt.invalidate();
			tt.focus();
			currententry = null;
		}
	}

	/**
	 * Grid background, or the window background when the grid has none; may be null.
	 */
	private Color parentgetBackground() {
		Color result=parent.getBackground();
		if (result==null)
			result=parent.getBackgroundWindow();
		return result;
	}

	/**
	 * Plain cells: R gives right, L, U or H give left, C gives center, anything else nothing.
	 * Cells with an editor get no text alignment, except a PicobolCheckbox editor with no
	 * alignment or "U", which is aligned left.
	 */
	private String getAlignCell(int col, MyCell ll) {
		String result = "";
		String align = parent.getAlignmentCell(col);
		if (ll!=null && ll.getEditorComponent()==null) {
			if (align != null) {
				if (align.startsWith("R") || align.startsWith("r")) {
					result += "text-align:right;";
				} else if (align.startsWith("L") || align.startsWith("l") || align.startsWith("U") || align.startsWith("u")  || align.startsWith("H")  || align.startsWith("h")) {
					result += "text-align:left;";
				} else if (align.startsWith("C") || align.startsWith("c")) {
					result += "text-align:center;";
				}
			}
		}
		
		if (ll!=null && ll.getEditorComponent()!=null && (align==null || "U".equals(align.toUpperCase())) && (Object)ll.getEditorComponent() instanceof PicobolCheckbox) {
			result+= "text-align:left;";
		}
		
		return result;
	}
	
	/**
	 * Returns the bare keyword right, left or center, or "" for no alignment or another prefix; U
	 * and H are not mapped here.
	 */
	private String getAlignmentHBDIV(int col) {
		String result = "";
		String align = "";
		if ((align = parent.getAlignmentCell(col)) != null) {

			
				if (align.startsWith("R") 
						|| align.startsWith("r")) {
					result += "right";
				} else if (align.startsWith("L") || align.startsWith("l")) {									
					result += "left";
				} else if (align.startsWith("C") || align.startsWith("c")) {
					result += "center";
				}
			
		}
		
		return result;
	}

	/**
	 * row counts heading rows, which are taken off before the region test.
	 */
	private String getColorCell(GridCell gc, int row, int col, boolean hasfocus, boolean hasselected,boolean isinheaderV) {
		boolean isinregion = false;
		isinregion = parent.isInRegion(row - parent.getNumColHeadings(), col);
		return getColorCell(gc, row, col, hasfocus, hasselected, isinheaderV,isinregion);
	}

	/**
	 * Parent's cell color gives foreground and background with their intensities; without a
	 * background the grid or window background is used. Without a cell color the grid's own
	 * foreground and background apply, and when it has neither the result is a white background
	 * with black text, so a string is always returned.
	 */
	private String getColorCell(GridCell gc, int row, int col, boolean hasfocus, boolean hasselected,boolean isinheaderV, boolean isinregion) {
		String result = "";
		ColorCmp acolor = null;
		
		if ((acolor=parent.getCellColor(gc, row, col, hasfocus, hasselected,isinheaderV,isinregion,false))!=null) {
			result="";
			if (acolor.isForegroundSet()) {
				result+="color:"
						+ ZkUtility.intToStrHEX(parent.getColor(ColorCmp.getRealColor(acolor.getForeground(), parent.getForeIntensity(acolor)))) + ";";
			}
			if (acolor.isBackgroundSet()) {
				result += "background:"
						+ ZkUtility.intToStrHEX(parent.getColor(ColorCmp.getRealColor(acolor.getBackground(), parent.getBackIntensity(acolor)))) + ";";
			}
			else
				if (parentgetBackground()!=null)
					result+="background:"+ZkUtility.intToStrHEX(parentgetBackground());
		} else {
			if (parent.getForeground()==null && parent.getBackground()==null)
						result=null;
				else
				{
					if (parent.getForeground()!=null)
							result+= "color:" + ZkUtility.intToStrHEX(parent.getForeground()) + ";";
					if (parent.getBackground()!=null)
						result+= "background:" + ZkUtility.intToStrHEX(parent.getBackground()) + ";";
				}
		}
		if (result==null)
			result="background:#ffffff;color:#000000";
		return result;
	}

	/**
	 * A cell font wins over the grid font; with neither the result is "".
	 */
	private String getFontCell(GridCell gc, int row, int col) {
		String result = "";
		LocalFontCmp lfc = null;
		if ((lfc = parent.getCellFont(gc, row, col)) != null) {
			result += ZkUtility.fontToStr(lfc.getFont());
		} 
		else if ((lfc = parent.getGridFont()) != null) {
			result += ZkUtility.fontToStr(lfc.getFont());
		}

		return result;
	}


	private String getBorderCellEditing() {
		return "border:solid 1px gray;";
	}
	/**
	 * A positive cursor frame width gives a solid frame of that width, beveled in 3D style;
	 * otherwise a 1px dotted frame.
	 */
	private String getBorderCell() {
		String result="";
		if (parent.prop_CURSOR_FRAME_WIDTH>0) {
			if (parent.style_3D)
			result="border:solid "+parent.prop_CURSOR_FRAME_WIDTH+"px;border-top-color:#808080; border-left-color:#808080; border-right-color:#c7c7c7; border-bottom-color:#c7c7c7;";
			else
			result="border:solid "+parent.prop_CURSOR_FRAME_WIDTH+"px black;";
		}
		else
			result="border:dotted 1px black;";
		return result;
	}

	/**
	 * true drops every focus and entry reference and empties cellwithfocus, so no MyCell from the
	 * previous grid contents is kept.
	 */
	public void resetGrid(boolean b) {
		resetgrid=b;
		
		if (b) {
			currentfocus=null;
			lastgotocellmouse=null;
			currententry=null;
			cellwithfocus.removeAllElements();
		}
	}

	/**
	 * r and c are not used; the table gets focus first and then the cursor cell.
	 */
	public void refreshSelection(int r, int c) {
			if (currentfocus!=null) {
				parent.getJTable().focus();		
				currentfocus.focus();
			
			}
	}

	/**
	 * R and C trim trailing spaces through rightTrim and then both ends; L trims both ends; no
	 * alignment or another prefix returns the text as is, and null stays null. "  12  " aligned R
	 * becomes "12".
	 */
	private String getAlignValue(String t,int col) {
		String result=t;
		String al="";
			if (t!=null && (al = parent.getAlignmentCell(col)) != null) {
				if (al.startsWith("R") || al.startsWith("r")) {
					result=ScreenUtility.rightTrim(t);
					result=result.trim();
				} else if (al.startsWith("L") || al.startsWith("l")) {
					result=t.trim();
				} else if (al.startsWith("C") || al.startsWith("c")) {
					result=ScreenUtility.rightTrim(t);
					result=result.trim();
				}			
			}
		return result;
	}

	/**
	 * The row includes heading rows; -1 when nothing is being edited.
	 */
	public int getCurrentEntryRow() {
		if (currententry!=null)
			return currententry.row;
		return -1;
	}

	public int getCurrentEntryColumn() {
		if (currententry!=null)
			return currententry.col;
		return -1;
	}

	/**
	 * null when nothing is being edited.
	 */
	public String getCurrentEntryValue() {
		if (currententry!=null)
			return currententry.getValue();
		return null;
	}

	/**
	 * Must be set before superbeginedit, which saves it as the value to restore.
	 */
	public void setrestoreCellValue(String s) {
		restorecellvalue=s;
	}

	/**
	 * Counts by consuming the iterator; null counts as 0.
	 */
	private int getItSize(Iterator it) {
		int result=0;
		if (it!=null) {
			while (it.hasNext()) {
				it.next();
				result++;
			}
		}
		return result;
	}

	
	/**
	 * row counts heading rows. With topos and a row cursor color the row gets that background;
	 * otherwise its own row color, or the grid background. The row border from the last render
	 * always comes first.
	 */
	public void repaintRow(Row ttrow,int row,boolean topos) {
		if (ttrow!=null) {
			ColorCmp attcolor=null;
			String stylettrowbg="";
			if (topos && (attcolor=parent.getRowCursorColorCmp())!=null) {
				stylettrowbg = "background:"+ZkUtility.intToStrHEX(parent.getColor(ColorCmp.getRealColor(attcolor.getBackground(),parent.getBackIntensity(attcolor))))+";";
				ttrow.setStyle(stylerowborder+stylettrowbg);
			}
			else
			{
				if ((attcolor=parent.getRowColor(row,false,false,false))!=null)
				
					stylettrowbg+="background:"+ZkUtility.intToStrHEX(parent.getColor(ColorCmp.getRealColor(attcolor.getBackground(), parent.getBackIntensity(attcolor))))+";";
				else
					if (parentgetBackground()!=null)
						stylettrowbg+="background:"+ZkUtility.intToStrHEX(parentgetBackground())+";";
				ttrow.setStyle(stylerowborder+stylettrowbg);
				
			}
		}
	}

	/**
	 * "" when there is no default editor or it has no entry color.
	 */
	private String getCellEntryColor() {
		String result="";
		ColorCmp cec=null;
		if (parent.getGridViewSDefEditor()!=null &&  (cec=parent.getGridViewSDefEditor().getCellEntryColor())!=null ) 
		{
			if (cec.isForegroundSet())
				result += "color:"
				+ ZkUtility.intToStrHEX(parent.getColor(ColorCmp.getRealColor(cec.getForeground(),parent.getForeIntensity(cec)))) + ";";
			if (cec.isBackgroundSet())
				result += "background:"
					+ ZkUtility.intToStrHEX(parent.getColor(ColorCmp.getRealColor(cec.getBackground(),parent.getBackIntensity(cec)))) + ";";
		}
		return result;
	}
	
	private void deselect(MyCell tt) {
	}


	/**
	 * Leaves the grid editor. While parent waits for an answer it returns at once. Otherwise it
	 * ends any open edit; an editor-widget entry has its value copied into its GridCell, else the
	 * cursor cell is repainted unselected without a row render and the focus fields cleared.
	 * Always returns true.
	 */
	public boolean exitEditor() {
		GridCell gc=null;
		if (
			parent.getWaitAnswer()) {
			return true;
		}
		else {
			fireeditingstopped(null);		
			if (currententry!=null && currententry.getEditorComponent()!=null && currententry.getEditorComponentRBGC()!=null
					&& (gc=parent.getValueAt(currententry.row-parent.getNumColHeadings(),currententry.col))!=null) {
				
				gc.setTextNoTrim(currententry.getEditorComponentRBGC().getValue());
				currententry=null;
				lastgotocellmouse=null;
			} else  
		{ 
			if (currentfocus!=null) {
				repaintCell(null,currentrownumfocus-parent.getNumColHeadings(),currentcolnumfocus,false,true,true);
				currentfocus = null;
				currentrowfocus = null;
			}
		}
		cellwithfocus.removeAllElements();	
		}				
		return true;
	}

	private void sendfinishentry() {
	}
	
	/**
	 * r and c are data coordinates; the open edit is ended only when it belongs to another cell,
	 * and the result tells whether an event was sent.
	 */
	public boolean fireeditingstopped(int r, int c, final Object evtcorr) {
		boolean result = false;
		GridCell gc = parent.getValueAt(r, c);
		MyCell tt = null;
		if (gc != null) {
			tt = (MyCell) gc.getGUIComponent();
		}
		if (tt != null) {
			
			
			if (currententry!=null && currententry!=tt)
				result=fireeditingstopped(evtcorr);
			
		}

		return result;
	}

	/**
	 * Sends code 16393 for the open entry unless parent already waits for that cell to finish;
	 * currententry stays set, and true means the event was sent.
	 */
	public boolean fireeditingstopped(final Object evtcorr) {
		
		if (currententry!=null && !parent.isWaitFinishEntry(currententry.row,currententry.col)) {
			int ccol=currententry.col;
			int crow=currententry.row;
			
			parent.sendRet(16393, ccol, crow, true, true, evtcorr, true);
			
			return true;
		}
		return false;
	}

	/**
	 * Handles clicks on a data cell. The first click on a new cell ends any open edit and sends
	 * code 16396, or stores it when a finish-entry record is pending. A click on the cell clicked
	 * last, or on the cursor cell with nothing clicked or edited, draws the focus style and starts
	 * the control's editing if the cell is editable.
	 */
	private void manageClickEvent(Event evt, Object dataf , final GridCell gcf,final int numcolf,final MyCell tt,String str) {
		Component sou=evt.getTarget();
		Long startTime = (Long)sou.getAttribute("tt_ON_CLICK");
		
			int r = getNumRow(dataf);

			// jumpCell returning 2 cancels the click; only that value blocks it here.
			if (parent.jumpCell(r, tt.col) == 2) {
				if (currentfocus != null) {
					currentfocus.focus();
				}
				return;
			}

			// While an answer is awaited with no pending finish-entry record, the click is dropped
			// after restoring the control's editing.
			if (parent.getWaitAnswer() 
					&& parent.getWaitFinishEntryRRA() == null
					) {
				if (tt.getEditorComponentRBGC() != null) {
					tt.getEditorComponentRBGC().restoreCellEditing();
				}
				if (currentfocus != null) {
					currentfocus.focus();
				}
				return;
			}
			
			// Clicks in header columns send code 16402 instead of moving the cursor.
			if (parent.isInHeaderV(tt.col)) {
				parent.set_X(tt.col + 1);
				parent.prop_Y = r;
				
				if (currentfocus != null)
					currentfocus.focus();
				parent.sendRet(16402, tt.col, r);
				return;
			}
			
			
			
			evt.stopPropagation();
			// && binds before ||, so the first branch runs for a cell that is neither the cursor
			// cell nor the last clicked one, or for the cursor cell when nothing was clicked and
			// nothing is being edited.
			if (currentfocus != tt && lastgotocellmouse != tt || (lastgotocellmouse == null && currententry==null && currentfocus == tt)) {				

				lastgotocellmouse = tt;
				RemoteRecordAccept rra = null;
				// The position is updated here only for cells without an icon or broken image.
				if (gcf.getIcon()==null && !gcf.getBrokenImg())
				{
				parent.set_X(tt.col + 1);
				parent.prop_Y = r;
				}
				sendfinishentry();
				
				
				// The table's editing is ended at the data row, so the heading rows are taken off
				// first.
				parent.getJTable().fireeditingstopped(r - parent.getNumColHeadings(), tt.col, 
						             null);
				rra = parent.getWaitFinishEntryRRA();				
				if (rra == null) {
					parent.sendRet(16396, tt.col, r, true, true, evt);
				} else {
					parent.setWaitFinishEntryRRACORR(tt.getEditorComponentRBGC(),
							parent.getCorrespondingEvent(16396, tt.col, r));
				}
				
			} else {
				String style = "display:inline-block;width:100%;";
				String stylecolor = "";
				String styleborder = "";
				Cell hb = tt.getGUIContainer();

				styleborder += getBorderCell();

				style += getAlignCell(numcolf, tt);

				style += getFontCell(gcf, r, numcolf);

				// The open entry shows the entry colors and editing border; other cells use focus
				// colors looked up by model row.
				if (tt == currententry) {
					stylecolor = getCellEntryColor();
					if (stylecolor.length() > 0)
						style += stylecolor;
				} else {
					int rowok=parent.getModel().convertRowIndexToModel(r-parent.getNumColHeadings());
					rowok+=parent.getNumColHeadings();
					if ((stylecolor = getColorCell(gcf, rowok, numcolf, true, true,false)) != null)
						style += stylecolor;
					else if (parentgetBackground() != null)
						style += "background:" + ZkUtility.intToStrHEX(parentgetBackground());
				}

				if (tt == currententry) {
					styleborder = getBorderCellEditing();
				}

				if (style.length() > 0) {
					tt.setStyle(style);
					if (hb != null) {
						hb.setStyle(styleborder + style);
					}
				} else if (tt == currententry) {
					hb.setStyle(styleborder);
				}

				deselect(tt);

				// Editing starts only for editable remote controls; the entry row is r, which
				// already counts heading rows.
				if (tt.getEditorComponentRBGC() != null && tt.isEditable()) {
					tt.getEditorComponentRBGC().startCellEditing();
					currententry = tt;
					currententry.row=r;
				}
					
			}

	}

	/**
	 * ll must be a MyCell; anything else is ignored. A remote control takes the value, otherwise
	 * the text component does.
	 */
	public void setCurrentEntryValue(String s,Object ll) {
		if (ll!=null && ll instanceof MyCell) {
			MyCell tt=(MyCell)ll;
			if (tt.getEditorComponentRBGC()!=null) {
				tt.getEditorComponentRBGC().setValue(s);			
			}
			else
				tt.setValue(s);			
		}
		
	}

}
