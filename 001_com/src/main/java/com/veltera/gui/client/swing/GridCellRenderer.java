/*
 * Renders each cell of the grid's JTable as a fixed-size outer panel holding an inner panel, which
 * carries either the cell's own renderer control or a GUIGridCell label filled with text, font,
 * alignment, colours, icon and masked text. getTableCellRendererComponent reads sizes, colours,
 * fonts and alignment from the parent GridViewS, paints divider backgrounds and finally frames the
 * focused cell with a solid or dotted cursor border. The fields contjp, jp, outjl, gc, crbgc and
 * ddr are shared state that each call overwrites. When a cell has a renderer control, its panels
 * are stored on the GridCell and taken back on the next call. The cursor borders are cached and
 * rebuilt only when the frame width changes.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.rts.Factory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.TableCellRenderer;

class GridCellRenderer implements GridConstant,TableCellRenderer {

  /**
   * Outer container (contjp) and inner panel (jp); any contjp area that jp does not cover shows as
   * the divider.
   */
  JPanel				 contjp = null,
                    		      jp = null;
  /**
   * Label used when the cell is drawn as text rather than by an embedded control.
   */
  GUIGridCell                        outjl = null;
  GridViewS                        parent;
  /**
   * Cached dotted cursor border, rebuilt when the requested offset changes.
   */
  CellDottedBorder                   cdborder = null;
  /**
   * Cached solid cursor border and the width it was built for; the initial -1 forces a build on
   * first use.
   */
  Border                             mborder = null;
  int                                mbordersize = -1;
  /**
   * One Dimension reused for every setSize call, so each component gets whatever size ddr holds at
   * that moment.
   */
  Dimension 			     ddr = null;
  /**
   * Component of the last embedded renderer control; it is not cleared between calls.
   */
  JComponent                         crbgc = null;
  GridCell 		             gc = null;
  /**
   * Background of contjp as first created, restored when no divider colour is configured.
   */
  Color 		             contjpdefaultback;

  /**
   * Dotted one-pixel rectangle in the cursor frame colour, drawn ofs pixels inside the cell edges.
   */
  class CellDottedBorder implements Border {

    int                              ofs = 0;

    public CellDottedBorder(int ofs) {
      super();
      this.ofs = ofs;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Graphics2D g2 = (Graphics2D) g;
      g2.setColor(parent.getColorCursorFrame());
      // The dash array {1,1} alternates one drawn pixel with one skipped pixel.
      g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10.0f,
                   new float[] {1.0f,1.0f},0.0f));
      // drawRect covers width+1 pixels, hence the -1: with ofs 2 and width 100 the frame runs from
      // x+2 to x+97, leaving two pixels free on each side.
      g2.drawRect(x+ofs,y+ofs,width-ofs*2-1,height-ofs*2-1);
    }

    /**
     * Equal insets on every side; the render method passes them to outjl.setSkip so the text stays
     * clear of the frame.
     */
    public Insets getBorderInsets(Component c) {
      return new Insets(ofs,ofs,ofs,ofs);
    }

    public boolean isBorderOpaque() {
      return true;
    }

    public int getOfs() {
      return ofs;
    }

  }

  public GridCellRenderer(GridViewS parent) {
    ddr = new Dimension();
    this.parent = parent;
    createPanels();
  }

  /**
   * Builds a new label and both panels with null layouts, so only the explicit setBounds calls
   * position the children. The label goes in slot 0 of jp, the slot later calls check and replace.
   */
  private void createPanels() {
    outjl = new GUIGridCell();
    outjl.setText(null);
    outjl.setIcon(null);
    outjl.setMatchingTextColorBackground(parent.getMatchingTextColorBackground());
    outjl.setMatchingTextColorForeground(parent.getMatchingTextColorForeground());
    jp = new JPanel();
      jp.setLayout(null);
      jp.add(outjl,0);
    contjp = new JPanel();
    // Captured before any colour is applied, so it is the look-and-feel default.
    contjpdefaultback = contjp.getBackground();
    contjp.setLayout(null);
    contjp.add(jp);
  }

  /**
   * Swing calls this for every painted cell. It returns contjp each time, after reshaping and
   * recolouring it for this cell.
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                 boolean isSelected, boolean hasFocus, int row, int column) {

    ColorCmp pc = null;

       int col = column, rw = row;
       // The focus flag from Swing is replaced by whether the grid's JTable itself holds focus.
       if(parent != null && parent.getJTable() != null) hasFocus = parent.getJTable().hasFocus();

       int      prop_CURSOR_FRAME_WIDTH = parent.prop_CURSOR_FRAME_WIDTH;

       // Distanza del componente dal bordo della cella
       int cursorpoint = prop_CURSOR_FRAME_WIDTH > 0 ? prop_CURSOR_FRAME_WIDTH
       				: prop_CURSOR_FRAME_WIDTH * -1 + 1;

       int inji = parent.getModel().convertColumnIndexToModel(col);
       boolean inhv = parent.isInHeaderV(inji);
       int modelRow = parent.getModel().convertRowIndexToModel(rw);
       // Region, drag and rollover tests work in grid rows, which include the column heading rows,
       // so the view row is shifted by their count.
       boolean isInRegion = parent.isInRegion(rw+parent.getNumColHeadings(),col);
       boolean isInDragRegion = parent.isInDragRegion(rw+parent.getNumColHeadings(),col);
       boolean isInRollOver = parent.isInRollOver(rw+parent.getNumColHeadings(),col);

	   // Forces the selected look when the model row and model column match the table's selected
	   // row and column.
	   if(!isSelected &&
	      modelRow == parent.getJTable().getSelectedRow() && 
	      inji == parent.getJTable().getSelectedColumn()) {
        isSelected = true;
      }

      // A cell with no value renders as a bare container with no borders.
      if(parent.getValueAt(row,column) == null) {
        jp.setBorder(null);
        contjp.setBorder(null);
        return contjp;
      }

      int wcol = parent.getColWidth(column), 
          // spessore divisore colonne
          w = parent.getDividersCell((GridCell)value,inji);
         
      // larghezza fissa delle colonne di intestazione riga
      if (col < parent.prop_NUM_ROW_HEADINGS && parent.rowHeader!= null && parent.trrAdjustableCorner00 != null
      				  && parent.trrAdjustableCorner00.length>col 
                      && parent.trrAdjustableCorner00[col] != null 
                      && parent.trrAdjustableCorner00[col].getW() > 0) {
                      
                 // Row heading columns with a positive adjustable corner width use that fixed
                 // width instead of the column model width.
                 wcol = parent.trrAdjustableCorner00[col].getW();
			} 

      // Content width without the divider: a column 80 wide with a 1-pixel divider gives 79.
      int colw = wcol - w;
      int defaultnumrows = parent.getRowHeightData(row);

      if(value instanceof GridCell) {
        RemoteBaseGUIControl rpb = null;
        gc = (GridCell)value;
        if (gc != null)
          rpb = gc.getCellRenderer(inji);
        // With a renderer control, panels saved on the cell are reused. A cell without saved
        // panels gets new ones, so it does not share the common panels; the panels are saved back
        // at the end of this method.
        if (rpb != null) {
          if ((contjp = ((GridCell)value).getContjp()) != null) {
            jp = ((GridCell)value).getJp();
            GUIGridCell outjltmp = outjl;
            outjl = ((GridCell)value).getOutjl();
            // Keeps the current label when the cell has none stored.
            if(outjl == null) outjl = outjltmp;
          } else {
            createPanels();
          }
        }

        jp.setBorder(null);
        contjp.setBorder(null);

        int lspace = parent.getRowHeightDividers();
        int contw = colw;

        // Every column except the last adds the divider width back to the container. In the
        // example above contw is 80 while jp stays 79 wide, so a 1-pixel strip of contjp
        // background shows as the divider. The lspace added to the height leaves the same kind of
        // strip below jp.
        if((column + 1) < parent.getJTable().getColumnModel().getColumnCount()) {
          contw += w;
        }

        contjp.setBounds(0,0,contw,defaultnumrows + lspace);
	    ddr.setSize(contw,defaultnumrows + lspace);
        contjp.setSize(ddr);
        contjp.setPreferredSize(ddr);
        contjp.setMinimumSize(ddr);
        contjp.setMaximumSize(ddr);

        jp.setBorder(null);

        jp.setBounds(0,0,wcol-w,defaultnumrows);
        ddr.setSize(wcol-w,defaultnumrows);
        jp.setSize(ddr);
        jp.setPreferredSize(ddr);
        jp.setMaximumSize(ddr);
        jp.setMinimumSize(ddr);

        contjp.setToolTipText(((GridCell)(value)).getCellHint());
        //
        // Sfondi celle sull'intestazione Riga divisori
        //
        if(inhv) {

          // Heading columns prefer the heading divider colour, then the general divider colour,
          // then the default background.
          if((pc = parent.getColorHeadingDivider()) != null) {
            contjp.setBackground(parent.getColor(pc.getForeground()));
          } else {
            if((pc = parent.getColorDivider()) != null) {
              contjp.setBackground(parent.getColor(pc.getForeground()));
            } else {
              contjp.setBackground(contjpdefaultback);
            }
          }

        } else {
          if((pc = parent.getColorDivider()) != null) {
            contjp.setBackground(parent.getColor(pc.getForeground()));
          } else {
            contjp.setBackground(contjpdefaultback);
          }

        }


        LocalFontCmp fcont = parent.getCellFont((GridCell)value,
                 modelRow+parent.getNumColHeadings(),inji);

        // Renderer con il controllo di redraw
        if (gc != null) {
          rpb = gc.getCellRenderer(inji);
        }
        // The control is embedded only when its component exists and it either renders itself or
        // the column always shows its editor.
        if (gc != null && rpb != null && (crbgc = (JComponent)rpb.getComponent()) != null &&
                 (rpb.usedToRender() || parent.getEditorShowAlways(inji))) {

          // Pushes the cell text into the control; a null text gives the control an empty value.
          if(gc.getText()!=null)
            rpb.putEditorValue(gc.getText());
          else
            rpb.setValue("");
          Component[] comcr = jp.getComponents();
          // Swaps components only when the control is not already in slot 0, avoiding a remove and
          // add on every paint.
          if (comcr == null || comcr.length == 0 || comcr[0] != crbgc) {
            if (jp.getComponentCount()>0) {
              jp.remove(0);
            }
            jp.add(crbgc,0);
          }


         	if(crbgc!=null && crbgc instanceof AbstractButton)
        		((AbstractButton)crbgc).setBorderPainted(true);

          	crbgc.setBorder(null);

            // With no renderer size the control fills the inner panel, and ddr still holds the jp
            // size set above. Otherwise it is placed by the first letter of the alignment. With a
            // 100-pixel content width, a 20x16 control, a height of 20 and cursorpoint 1: R gives
            // x 79, L gives x 6, C gives x 41, and y is 2 in each case. Any other letter leaves
            // the location unchanged.
            Dimension rsize = rpb.getRendererSize();

          if (rsize == null) {
            crbgc.setBounds(0,0,wcol-w,defaultnumrows);
          } else {
            ddr.setSize(rsize.width,rsize.height);
            String aligncell = parent.getAlignmentCell((GridCell)value,inji);
            if(aligncell != null) {
              if(aligncell.startsWith("R") || aligncell.startsWith("r"))
                crbgc.setLocation(wcol-w-rsize.width-cursorpoint,(defaultnumrows)/2-rsize.height/2);
              else if(aligncell.startsWith("L") || aligncell.startsWith("l"))
                crbgc.setLocation(cursorpoint+5,(defaultnumrows)/2-rsize.height/2);
              else if(aligncell.startsWith("C") || aligncell.startsWith("c"))
                crbgc.setLocation(((wcol-w)/2-rsize.width/2)+cursorpoint,(defaultnumrows)/2-rsize.height/2);
            } else {
              crbgc.setLocation(cursorpoint,(defaultnumrows)/2-rsize.height/2);
            }
          }
          crbgc.setVisible(true);
          crbgc.setSize(ddr);
          crbgc.setPreferredSize(ddr);
          crbgc.setMaximumSize(ddr);
          crbgc.setMinimumSize(ddr);

          // The cell font, or the table font if there is none, is applied only when the control
          // has no font of its own.
          if(!rpb.isFontSet()) {
	        if(fcont != null && fcont.getFont() != null)
	          crbgc.setFont(fcont.getFont());
	        else if(table.getFont() != null)
	          crbgc.setFont(table.getFont());
          }

	      rpb.startCellRendering();

          jp.setBackground(table.getBackground());

          // Il push button sempre visibile mantiene il proprio colore del testo
          if(!rpb.isForegroundSet() &&
                   (!(rpb instanceof RemotePushButton) || !parent.getEditorShowAlways(inji)))
            crbgc.setForeground(table.getForeground());

          // Cell colours are applied only when the control sets neither its own foreground nor its
          // own background.
          if(!rpb.isForegroundSet() && !rpb.isBackgroundSet() &&
                   (pc = parent.getCellColor((GridCell)value,
                     modelRow + parent.getNumColHeadings(),
                     inji, isSelected, hasFocus, false,
                     isInRegion,isInDragRegion,isInRollOver,row+parent.getNumColHeadings())) != null) {

              if(!rpb.isForegroundSet() && pc.isForegroundSet()) {

                jp.setForeground(parent.getColor(ColorCmp.getRealColor(pc.getForeground(),
                                 parent.getForeIntensity(pc))));

	            crbgc.setForeground(parent.getColor(ColorCmp.getRealColor(pc.getForeground(),
                       parent.getForeIntensity(pc))));

              }

              if(!rpb.isBackgroundSet() && pc.isBackgroundSet()) {
                jp.setBackground(parent.getColor(ColorCmp.getRealColor(pc.getBackground(),
                       parent.getBackIntensity(pc))));
                crbgc.setBackground(parent.getColor(ColorCmp.getRealColor(pc.getBackground(),
                       parent.getBackIntensity(pc))));
              }

          }

          // When no background came from the cell colours or the control, the table background is
          // used. A push button over a pure white ColorUIResource background takes a ColorCmp
          // colour instead, unless the Windows look and feel is active.
          if((pc == null || !pc.isBackgroundSet()) && !rpb.isBackgroundSet()) {
            Color tcolor = table.getBackground();

            boolean white = false;
            if(rpb instanceof RemotePushButton && tcolor instanceof ColorUIResource &&
                     tcolor.getRed() == 255 && tcolor.getBlue() == 255 && tcolor.getGreen() == 255) {
              white = true;
            }

        	// A disabled control is enabled only while its background is set, and its disabled
        	// state is restored afterwards.
        	boolean isen = rpb.isEnabled();
        	if(!isen)
        		crbgc.setEnabled(true);

          	if(white && !parent.windowslookandfeel) {
		      crbgc.setBackground(parent.getColor(ColorCmp.getRealColor(7,
                                  parent.getBackIntensity(pc))));
          	} else {
              crbgc.setBackground(table.getBackground());
          	}
        	if(!isen)
        		crbgc.setEnabled(false);

          }

        } else {

          // Label path: makes sure outjl occupies slot 0 of jp, replacing an embedded control left
          // there by an earlier cell.
          if(jp.getComponentCount() > 0 && jp.getComponent(0) != outjl) {
            jp.remove(0);
            jp.add(outjl,0);
          } else if(jp.getComponentCount() == 0) {
            jp.add(outjl,0);
          }

          outjl.initialize();

          outjl.setCol(colw,w);
	      outjl.setRowDim(defaultnumrows,lspace);
          outjl.setCell((GridCell)value);
          outjl.setVerticalAlignment(SwingConstants.CENTER);

          // font della cella non impostato: si usa quello della tabella
          boolean fcn = false;
          //
          if(fcont != null && fcont.getFont() != null) {
            outjl.setFont(fcont.getFont());
          } else {
            if(table.getFont() != null) {
              outjl.setFont(table.getFont());
            }
            fcn = true;
		  }
          //
          outjl.setBounds(0,0,wcol-w,defaultnumrows);
          // ddr still holds the jp size from above, so the label matches the inner panel.
          outjl.setSize(ddr);
          outjl.setPreferredSize(ddr);
          outjl.setMaximumSize(ddr);
          outjl.setMinimumSize(ddr);

          // A zero trailing flag puts the text to the right of the icon; any other value puts it
          // to the left.
          if (((GridCell)value).getBitmapTrailing() == 0)
            outjl.setHorizontalTextPosition( SwingConstants.RIGHT );
          else
            outjl.setHorizontalTextPosition( SwingConstants.LEFT );
          outjl.setHorizontalAlignment( SwingConstants.LEADING );

          // Alignment is chosen by the first letter, in either case. H does not change the
          // alignment; it switches the label to HTML text.
          String aligncell = parent.getAlignmentCell((GridCell)value,inji);
          if(aligncell != null) {
            if(aligncell.startsWith("R") || aligncell.startsWith("r")) {
              outjl.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if(aligncell.startsWith("L") || aligncell.startsWith("l")) {
              outjl.setHorizontalAlignment(SwingConstants.LEFT);
            } else if(aligncell.startsWith("C") || aligncell.startsWith("c")) {
              outjl.setHorizontalAlignment(SwingConstants.CENTER);
            } else if(aligncell.startsWith("H") || aligncell.startsWith("h")) {
              outjl.setTextInHtml(true);
            }
          }

          outjl.setSeparation(parent.getSeparationCell((GridCell)value,inji));

          if(inhv) {
            Color hcolor;
            // Heading cells are coloured as headings: selection and focus are passed as false, the
            // heading flag as true, and rollover comes from the heading grid.
            if((pc = parent.getCellColor((GridCell)value,
                     modelRow + parent.getNumColHeadings(),
                     inji,false, false,true,
                     isInRegion,isInDragRegion,parent.isInRollOverHeadGrid(),
                     row+parent.getNumColHeadings())) != null) {

              outjl.setForeground(parent.getColor(ColorCmp.getRealColor(pc.getForeground(),
                   parent.getForeIntensity(pc))));
              jp.setBackground(hcolor = parent.getColor(ColorCmp.getRealColor(pc.getBackground(),
                   parent.getBackIntensity(pc))));

            } else {
              outjl.setForeground(table.getForeground());
              jp.setBackground(hcolor = table.getBackground());
            }

            // Tiled headings get a raised border, and the label skips the border's insets.
            if(parent.style_TILED_HEADINGS) {
              jp.setBorder(parent.getRaise(hcolor));
              outjl.setSkip(parent.getRaise(hcolor).getBorderInsets(outjl),
                            false,true);
            }

          } else {
            jp.setBorder(null);

            outjl.setForeground(table.getForeground());

            jp.setBackground(table.getBackground());
            //
            ColorCmp ccc = null;

            // Body cells take their cell colour for the current selection, focus, region and
            // rollover state. Foreground and background are applied separately, each only if set.
            if((ccc = parent.getCellColor((GridCell)value,
                   modelRow + parent.getNumColHeadings(),
                   inji,isSelected, hasFocus, false,
                   isInRegion,isInDragRegion,isInRollOver,row+parent.getNumColHeadings())) != null) {
              //
              if (ccc.isForegroundSet()) {
                outjl.setForeground(parent.getColor(ColorCmp.getRealColor(ccc.getForeground(),
                     parent.getForeIntensity(ccc))));
              }

              if (ccc.isBackgroundSet()) {
                jp.setBackground(parent.getColor(ColorCmp.getRealColor(ccc.getBackground(),
                     parent.getBackIntensity(ccc))));
              }

            }
          }

          if(((GridCell)value).getIcon() != null) {
            outjl.setIcon(((GridCell)value).getIcon());
          } else {
            outjl.setIcon(null);
          }

          outjl.setmatcheridx(((GridCell)value).getmatcher(),((GridCell)value).getmatchercoordinate(),
                  ((GridCell)value).getmatchert());

          String testo = ((GridCell)value).getText();
          String chunk = null;

          // Text goes through the HTML path when the label is already in HTML mode, or when
          // two-row text is enabled and the text measures as multi-line. When the table font was
          // used, fcont is first replaced by a SwingFontCmp built from it; the non-null test lets
          // that assignment sit inside the condition.
          if(testo != null) {
            //
            if (outjl.getTextInHtml() || 
            ((parent.rowin2rows > 0) && (!fcn || (fcont = new SwingFontCmp(parent.getGuiFactory(), table.getFont())) != null)
                    	 && (outjl.isMultiLine(((GridCell)value).getText(), fcont)))) {
              outjl.setTextInHtml(true);
              //
              // Testo multi riga e supporto di informazioni in HTML
              //
              outjl.setBounds(2,0,wcol-w,defaultnumrows);
              outjl.setVerticalAlignment( SwingConstants.TOP );

		      String _text = ((GridCell)value).getText();
              // Text that starts with <HTML once upper-cased by the grid's method is trimmed
              // before the title is built.
              if (Factory.toUpperCase(_text,parent.getUpperLowerMethod()).startsWith("<HTML")) {
                _text = _text.trim();
              }

          	  ((GridCell)value).setTextGUI(outjl.setTextGUI(RemoteBaseGUIControl.buildTitle(_text)));

            } else {

            // Every branch stores the displayed string back on the cell through setTextGUI.
            if (rpb != null && rpb instanceof RemoteDateEntry) {
              ((GridCell)value).setTextGUI(outjl.setTextGUI(((RemoteDateEntry)rpb).getTextFormatted()));
            } else if (((GridCell)value).getSecure() > 0) {
              if(((GridCell)value).getSecureString() != null && ((GridCell)value).getSecureString().length() > 0) {
                ((GridCell)value).setTextGUI(outjl.setTextGUI(((GridCell)value).getSecureString()));
              } else if(parent.getSecureString() != null && parent.getSecureString().length() > 0) {
                ((GridCell)value).setTextGUI(outjl.setTextGUI(parent.getSecureString()));
              } else {
                testo = ((GridCell)value).getText();
                chunk = "";
                for (int ns = 0; ns < testo.length(); ns++)
                  chunk += parent.getEchoChar();
                ((GridCell)value).setTextGUI(outjl.setTextGUI(chunk));
              }
            } else {
            ((GridCell)value).setTextGUI(outjl.setTextGUI(((GridCell)value).getText()));
            }
            }
          } else {
            ((GridCell)value).setTextGUI(outjl.setTextGUI(null));
          }
        }

          //
          // Gestione cursore nella cella selezionata
          //
          int indexcol = column;
          
          // The cursor frame is drawn only on a focused, non-heading cell whose view column and
          // model row match the table's selection.
          if(hasFocus && !inhv && table.getSelectedColumn() == indexcol &&
              table.getSelectedRow() == modelRow) 
          {
           if(parent.style_REORDERING_COLUMNS) {
          		if (indexcol != table.getSelectedColumn()) {
            		parent.getJTable().mychangeRC(table.getSelectedRow(),indexcol);
          		}
           }

            // A positive width gives a solid matte border, cached until the width changes.
            if(prop_CURSOR_FRAME_WIDTH > 0) {

              if(mborder == null || mbordersize != prop_CURSOR_FRAME_WIDTH) {
                mborder = BorderFactory.createMatteBorder(prop_CURSOR_FRAME_WIDTH,prop_CURSOR_FRAME_WIDTH,
                                                          prop_CURSOR_FRAME_WIDTH,prop_CURSOR_FRAME_WIDTH, parent.getColorCursorFrame());
                mbordersize = prop_CURSOR_FRAME_WIDTH;
              }

              jp.setBorder(mborder);
              outjl.setSkip(mborder.getBorderInsets(outjl),false,false);

              // An embedded control gets the frame too, but only when it fills the panel, that is,
              // when it has no renderer size.
              if (crbgc != null && rpb != null && rpb.getRendererSize() == null) {
                
             	  if(crbgc!=null && crbgc instanceof AbstractButton)
                	((AbstractButton)crbgc).setBorderPainted(true);

                crbgc.setBorder(mborder);
              }
            } else if(prop_CURSOR_FRAME_WIDTH < 0) {
              int lofs = prop_CURSOR_FRAME_WIDTH * -1;

              if(cdborder == null || cdborder.getOfs() != lofs) {
                cdborder = new CellDottedBorder(lofs);
              }

              jp.setBorder(cdborder);
              outjl.setSkip(cdborder.getBorderInsets(outjl),true,false);

	          if (crbgc != null && rpb != null && rpb.getRendererSize() == null) {

             	if(crbgc!=null && crbgc instanceof AbstractButton)
                	((AbstractButton)crbgc).setBorderPainted(true);

                 crbgc.setBorder(cdborder);

	          }

            }

          }

          // Saves the panels on the cell, so the next render of this cell reuses them.
          if (rpb != null) {
            ((GridCell)value).setContjp(contjp);
            ((GridCell)value).setJp(jp);
            ((GridCell)value).setOutjl(outjl);
          }

        }

      return contjp;
    }

    /**
     * Returns a new dotted border for callers; the border cached in cdborder is left unchanged.
     */
    public CellDottedBorder getCellDottedBorder(int ofs) {
        return new CellDottedBorder(ofs);
    }

    /**
     * Rebuilds the solid border in the new colour at the current width. mbordersize is not
     * updated, so the next render keeps this border only if mbordersize already equals that width;
     * otherwise it rebuilds the border with the parent's cursor frame colour.
     */
    public void setCursorFrameColor(Color c) {
      int prop_CURSOR_FRAME_WIDTH = parent.prop_CURSOR_FRAME_WIDTH;
      mborder = BorderFactory.createMatteBorder(prop_CURSOR_FRAME_WIDTH,
                            prop_CURSOR_FRAME_WIDTH,
                            prop_CURSOR_FRAME_WIDTH,
                            prop_CURSOR_FRAME_WIDTH,c);


    }

}
