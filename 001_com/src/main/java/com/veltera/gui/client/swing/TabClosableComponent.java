/*
 * Builds the header component of one closable tab: a label that reads its title, icons and colour
 * live from the owning JTabbedPane at this component's current tab index, followed by a small
 * close label that appears only while the pointer is over the header. The panel's mouse listener
 * shows the close label on enter and hides it on exit. It also re-sends each mouse event to every
 * listener registered on the pane, so tab selection and popups keep working through the header.
 * Clicking the close label asks the pane, when it is a TabNative, to fire its close event for this
 * tab's index. The textnorotate flag picks a horizontal or vertical arrangement and the axis that
 * gets the button's margin.
 */
package com.veltera.gui.client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Component to be used as tabComponent; contains a JLabel to show the text and
 * a Etichetta that closes the tab on click
 */
public class TabClosableComponent
  extends JPanel
{

  private final JTabbedPane pane;
  private final JLabel      label;
  private final Etichetta   button;
  /**
   * True lays label and close button side by side; the constructor takes the caller's value only
   * for LEFT or RIGHT tab placement, so TOP and BOTTOM tabs always stay horizontal.
   */
  private boolean textnorotate=true;

  public TabClosableComponent(final JTabbedPane pane, boolean textnorotate, Image icon, Image disabledIcon)
  {

	  if (pane.getTabPlacement() ==  SwingConstants.RIGHT ||
			  pane.getTabPlacement() ==  SwingConstants.LEFT) {
		  this.textnorotate = textnorotate;
	  }
	  
	  // FlowLayout with zero gaps keeps label and button touching in a row; BoxLayout on PAGE_AXIS
	  // stacks the button under the label.
	  if (this.textnorotate) {
		  setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	  } else {
		  setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
	  }
	  
    if (pane == null)
    {
      throw new NullPointerException("TabbedPane is null");
    }
    this.pane = pane;
    setOpaque(false);

    // /////////////////////////
    // Text Label //

    label = new JLabel()
    {
      // The label keeps no text of its own: each getter looks up this panel's tab index and reads
      // the pane's value, so setTitleAt, setIconAt and similar calls show at once. Before the
      // panel is installed as a tab component the index is -1, and text and icons are null.
      public String getText()
      {
        int i = pane.indexOfTabComponent(TabClosableComponent.this);
        if (i != -1)
        { return pane.getTitleAt(i); }
        return null;
      }

      public Icon getIcon()
      {
        int i = pane.indexOfTabComponent(TabClosableComponent.this);
        if (i != -1)
        { return pane.getIconAt(i); }
        return null;
      }

      public Icon getDisabledIcon()
      {
        int i = pane.indexOfTabComponent(TabClosableComponent.this);
        if (i != -1)
        { return pane.getDisabledIconAt(i); }
        return null;
      }

      public Font getFont()
      {
        return pane.getFont();
      }

      public Color getForeground()
      {
        int i = pane.indexOfTabComponent(TabClosableComponent.this);
        if (i != -1)
        { return pane.getForegroundAt(i); }
        // Falls back to the label's own foreground while the panel is not a tab component.
        return super.getForeground();
      }
    };
    add(label);

    // //////////////////////////////
    // Etichetta Close Button/

    button = new Etichetta(this.textnorotate, icon, disabledIcon);
    add(button);
    // The close label starts hidden and is shown by the mouseEntered handler below.
    button.setVisible(false);

    if (this.textnorotate) {
    	label.setAlignmentY(0.5f);
    	button.setAlignmentY(0.5f);
    } else {
    	label.setAlignmentX(0.5f);
    	button.setAlignmentX(0.5f);
    }

    // Each handler re-creates the event for every listener on the pane. The source stays this
    // panel, and getX() and getY() here are the panel's own position in its parent, not the
    // pointer's location.
    addMouseListener(new MouseAdapter()
    {
    	public void mouseEntered(MouseEvent e) {
			button.setVisible(true);

	      //Forward events to parent tabbedPane
			MouseListener[] listeners = pane.getMouseListeners();
			for(MouseListener ml : listeners) {
				Component source = (Component)e.getSource();
				ml.mouseEntered(new MouseEvent(source,e.getID(),e.getWhen(),e.getModifiers(),
					getX(), getY(), 
					e.getClickCount(),e.isPopupTrigger()));
			}


    	}
    	

    	public void mouseExited(MouseEvent e) {

    		button.setVisible(false);

		  //Forward events to parent tabbedPane
		  MouseListener[] listeners = pane.getMouseListeners();
		  for(MouseListener ml : listeners) {
			  Component source = (Component)e.getSource();
			  ml.mouseExited(new MouseEvent(source,e.getID(),e.getWhen(),e.getModifiers(),
				getX(), getY(), 
				e.getClickCount(),e.isPopupTrigger()));
		  }

    	}
    	
    	public void mouseReleased(final MouseEvent e) {
    			    	
	      //Forward events to parent tabbedPane
		  MouseListener[] listeners = pane.getMouseListeners();
		  for(MouseListener ml : listeners) {
			  Component source = (Component)e.getSource();
			  ml.mouseReleased(new MouseEvent(source,e.getID(),e.getWhen(),e.getModifiers(),
				getX(), getY(), 
				e.getClickCount(),e.isPopupTrigger()));
		  }

    	}

      public void mousePressed(final MouseEvent e)
      {
	      MouseListener[] listeners = pane.getMouseListeners();
	      final MouseListener[] fListeners = listeners;
	      for(MouseListener ml : fListeners) {
	          Component source = (Component)e.getSource();
	          ml.mousePressed(new MouseEvent(source,e.getID(),e.getWhen(),e.getModifiers(),
	            getX(), getY(), 
	            e.getClickCount(),e.isPopupTrigger()));
	      }

      }

      public void mouseClicked(MouseEvent e)
      {
        //Forward events to parent tabbedPane
        MouseListener[] listeners = pane.getMouseListeners();
        for(MouseListener ml : listeners) {
          Component source = (Component)e.getSource();
          ml.mouseClicked(new MouseEvent(source,e.getID(),e.getWhen(),e.getModifiers(),
            getX(), getY(), 
            e.getClickCount(),e.isPopupTrigger()));
        }
      }      
    });
  }

  /**
   * In the horizontal case the widths add and the height is the label's; for example a 60x16 label
   * and a 19x16 button give 79x16. The vertical case adds the heights as well.
   */
  public Dimension getPreferredSize()
  {
    Dimension labelDim = label.getPreferredSize();
    Dimension buttonDim = button.getPreferredSize();
    if (textnorotate)
    {
      return new Dimension(labelDim.width + buttonDim.width, labelDim.height);
    }
    return new Dimension(labelDim.width + buttonDim.width, labelDim.height + buttonDim.height);
  }

  
  public void setIcons(Icon icon, Icon disabledIcon)
  {
  }

  /**
   * Copies the tip to the close label so hovering either one shows it; the null check covers a
   * call made before the constructor has assigned button.
   */
  public void setToolTipText(String str)
  {
    super.setToolTipText(str);
    if (button!=null)
    {
      button.setToolTipText(str);
    }
  }

  /**
   * Close label: it is sized once to fit both its icons plus a margin and shows the normal icon
   * with white made transparent. It swaps to the rollover icon while hovered and asks the pane to
   * close the tab on click.
   */
  class Etichetta
    extends JLabel
    implements MouseListener
  {

    /**
     * Extra pixels added to the width for horizontal tabs or to the height for stacked ones.
     */
    private final static int MARGINE = 3;
    ImageIcon            rolloverIcon;
    ImageIcon            normalIcon;
    Image                transparentImg;
    Image mouseentered;
    Image mouseexited;
    boolean textnorotate;

    Etichetta(boolean textnorotate, Image mouseentered, Image mouseexited)
    {
      this.textnorotate = textnorotate;
      this.mouseentered = mouseentered;
      this.mouseexited = mouseexited;
      // Missing images fall back to the tabcloseup.png and tabclosedown.png resources found next
      // to this class.
      if ( mouseentered!=null)
      {
        rolloverIcon = new ImageIcon(mouseentered);
      } else
      {
        rolloverIcon = new ImageIcon(getClass().getResource("tabcloseup.png"), "x");
      }
      if ( mouseexited!=null)
      {
        normalIcon = new ImageIcon(mouseexited);
      } else
      {
        normalIcon = new ImageIcon(getClass().getResource("tabclosedown.png"), "x");
      }
      int width = normalIcon.getIconWidth();
      int height = normalIcon.getIconHeight();

      // The size is the larger of the two icons on each axis plus the margin; e.g. a 16x16 normal
      // icon and an 18x14 rollover icon in a horizontal tab give 21x16.
      if ( rolloverIcon.getIconWidth()>width )
      {
        width = rolloverIcon.getIconWidth();
      }
      if ( rolloverIcon.getIconHeight()>height )
      {
        height = rolloverIcon.getIconHeight();
      }

      if(this.textnorotate){
          width+=MARGINE;
      }else{
    	  height+=MARGINE;
      }

      Dimension icdm = new Dimension(width, height);

      RGBImageFilter filter = new RGBImageFilter()
      {
        // Alpha is forced to full before comparing, so any pixel whose colour channels are pure
        // white matches whatever its alpha. A match keeps its colour bits and gets alpha 0, so
        // 0xFFFFFFFF becomes 0x00FFFFFF.
        int transparentColor = Color.white.getRGB() | 0xFF000000;

        public final int filterRGB(int x, int y, int rgb)
        {
          if ((rgb | 0xFF000000) == this.transparentColor) { return 0x00FFFFFF & rgb; }
          return rgb;
        }
      };
      FilteredImageSource ip = new FilteredImageSource(normalIcon.getImage().getSource(), filter);
      transparentImg = Toolkit.getDefaultToolkit().createImage(ip);

      setIcon(new ImageIcon(transparentImg));

      // Preferred, minimum and maximum are all the same size, so neither layout stretches or
      // shrinks the button.
      setPreferredSize(icdm);
      setMinimumSize(icdm);
      setMaximumSize(icdm);
      setSize(icdm);

      setLayout(null);
      addMouseListener(this);

     
      // Two pixels of empty border on the side facing the label: left when horizontal, top when
      // stacked.
      if (this.textnorotate){
    	  setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
      } else{
    	  setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
      }

    }

    /**
     * Index -1 means the panel is not in the pane, and then nothing happens; nothing happens
     * either for a pane that is not a TabNative.
     */
    public void mouseClicked(MouseEvent e)
    {
      int tabPlacement = pane.indexOfTabComponent(TabClosableComponent.this);
      if (tabPlacement != -1 && pane instanceof TabNative) {
    	  TabNative td = (TabNative) pane;
    	  td.fireTabClosableEvent(tabPlacement);
      }
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    	setVisible(true);
      setIcon(rolloverIcon);
    }

    public void mouseExited(MouseEvent e)
    {
      // A fresh icon from the white-transparent image restores the normal look before hiding, so
      // the next show does not start with the rollover icon.
      setIcon(new ImageIcon(transparentImg));
      setVisible(false);
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    public ImageIcon createImageIcon(String path) {
        java.net.URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }

  }
}
