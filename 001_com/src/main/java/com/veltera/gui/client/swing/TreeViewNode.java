/*
 * Holds one row of a multi-column tree: per-column text, hidden data, hints and image settings in
 * parallel arrays all sized from the text array given to the constructor, plus node-level colours
 * and an id. Column accessors ignore out-of-range indexes on set and return a default on get.
 * Image width and icon lookups fall back to the inherited root when it is a TreeViewRootNode,
 * which owns the shared image. The filter and match-count methods scan every column's text, and
 * the two rollover methods save and then restore the colours around a temporary highlight.
 */
package com.veltera.gui.client.swing;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;

public class TreeViewNode
  extends FilterableTreeViewNode
{

  private int        id;
  private String     text[];
  private Color      foreground;
  private Color      background;
  private Object     hiddenData[];
  private int        imgNumber[];
  private int        imgWidth[];
  private int        imgTrail[];
  private String     hint[];
  private int hasChildren;
  /**
   * These int colours are stored and returned apart from the Color fields; nothing in this class
   * links the two.
   */
  private int color, foregroundColor, backgroundColor;
  
  private Color swaprollforeground;
  private Color swaprollbackground;
  
  public TreeViewNode(int id, String[] text)
  {
    super();
    this.text = text;
    // Every per-column array gets the text array's length once, so the column count cannot change
    // afterward. Column 0 defaults to image number 1, the others to 0, which getIcon treats as no
    // icon.
    this.imgNumber = new int[this.text.length];
    if ( imgNumber.length>0 )
    {
      this.imgNumber[0] = 1;
    }
    this.imgWidth = new int[this.text.length];
    this.imgTrail = new int[this.text.length];
    this.hiddenData = new Object[this.text.length];
    this.hint = new String[this.text.length];
    this.id = id;
  }

  int compareText(String[] cmpText)
  {
    // Columns past the end of the shorter array are not compared, so {"a","b"} against {"a"}
    // returns 0.
    int c = 0;
    // Columns of this node's text are compared with the argument in order until the first
    // difference.
    for( int i=0, j=0; c==0 && i<text.length && j < cmpText.length; ++i, ++j)
    {
      c = text[i].compareTo(cmpText[j]);
    }
    return c;
  }

  public void setHasChildren( int hasChildren ) {
    this.hasChildren = hasChildren;
  }
  
  public int getHasChildren() {
    return hasChildren;
  }
  
  public boolean isLeaf() {
    // A node is a leaf only if the superclass says so and hasChildren is 0; any non-zero value
    // makes it report as a non-leaf.
    return super.isLeaf()&&(hasChildren==0); 
  }
  
  public TreeViewNode setText(int stno, String value)
  {
    if (stno >=0 && stno < text.length)
    {
      text[stno] = value;
    }
    return this;
  }

  public String getText(int stno)
  {
    if (stno >=0 && stno < text.length)
    {
      return text[stno];
    }
    return ""; //$NON-NLS-1$
  }

  public String getText()
  {
    // Joins all columns with no separator: {"ab","cd"} gives "abcd".
    StringBuffer rc = new StringBuffer();
    for(String sub : text) 
    {
      rc.append(sub);
    }
    return rc.toString();
  }

  public TreeViewNode setHiddenData( int stno, Object hiddenData )
  {
    if( stno >=0 && stno < this.hiddenData.length ) {
      this.hiddenData[stno] = hiddenData;
    }
    return this;
  }

  
  public Object getHiddenData( int stno )
  {
    if( stno >=0 && stno < hiddenData.length ) {
      return hiddenData[stno];
    }
    return null;
  }

  public void setHint( String hint )
  {
    // Applies the same hint to every column.
    for( int i=0; i<this.hint.length; ++i )
    {
      this.hint[i] = hint;
    }
  }

  public void setHint( int stno, String hint )
  {
    if( stno >=0 && stno < this.hint.length )
    {
      this.hint[stno] = hint;
    }
  }

  public String getHint( int stno )
  {
    if( stno >=0 && stno < this.hint.length )
    {
      return hint[stno];
    }
    return null;
  }

  
  public int getId()
  {
    return id;
  }

  void setId(int id)
  {
    this.id = id;
  }
  
  public void setImgNumber(int stno, int imgNumber)
  {
    if (stno >=0 && stno < this.imgNumber.length ) 
    {
      this.imgNumber[stno] = imgNumber;
    }
  }

  public int getImgNumber(int stno)
  {
    if (stno >=0 && stno < this.imgNumber.length)
    {
      return imgNumber[stno];
    }
    return 0;
  }
  
  public void setImgTrailing(int stno, int imgTrailing)
  {
    if (stno >=0 && stno < this.imgTrail.length ) 
    {
      this.imgTrail[stno] = imgTrailing;
    }
  }

  public int getImgTrailing(int stno)
  {
    if (stno >=0 && stno < this.imgTrail.length)
    {
      return imgTrail[stno];
    }
    return 0;
  }
  
  public void setImgWidth(int stno, int imgWidth)
  {
    if (stno >=0 && stno < this.imgWidth.length)
    {
      this.imgWidth[stno] = imgWidth;
    }
  }

  public int getImgWidth(int stno)
  {
    // A width of 0 or less counts as unset; then the root's column-0 width is used, or 0 when root
    // is not a TreeViewRootNode.
    if( stno >= 0 && stno < imgWidth.length && imgWidth[stno] > 0 )
    {
      return imgWidth[stno];
    }
    return (root instanceof TreeViewRootNode ) 
    				? ((TreeViewRootNode)root).getImgWidth(0) 
    			    : 0;
  }
  
  public Image getImage() {
    return root instanceof TreeViewRootNode
                        ? ((TreeViewRootNode)root).getImage() 
                        : null; 
  }
  
  public ImageIcon getIcon( int column ) {
    // Null is returned for image number 0, for a root that is not a TreeViewRootNode, and for a
    // root with no image. The width passed on is resolved through getImgWidth, so an unset width
    // uses the root's default.
    return imgNumber[column]>0 
                    && ( root instanceof TreeViewRootNode 
                        && ((TreeViewRootNode)root).getImage() != null )
                    ? ((TreeViewRootNode)root).getIcon(imgNumber[column], getImgWidth(column))
                    : null;
  }

  public void setExpanded(boolean expanded)
  {
    this.expanded = expanded;
  }

  public boolean isExpanded()
  {
    return expanded;
  }
  
  public int getColor() {
    return color;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }
  
  public int getForegroundColor() {
    return foregroundColor;
  }
  
  public Color getForeground() {
    return foreground;
  }

  public Color getBackground() {
    return background;
  }
  
  public void setColor(int color) {
    this.color = color;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }
  
  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
  }
  
  public void setForeground(Color foreground) {
    this.foreground = foreground;
  }

  public void setBackground(Color background) {
    this.background = background;
  }

  protected boolean accept(FilterableTreeViewNode node, String reg, boolean ignoreCase) {
    if( node instanceof TreeViewNode ) {
      TreeViewNode nn = ((TreeViewNode)node);
      if( nn.text != null ) {
        for( String str : nn.text ) {
          if( ! ignoreCase ) {
            str = str.toLowerCase();
          }
          int p = str.indexOf(reg);
          if( p >= 0 ){
            return true;
          }
        }
      }
    }
    return false;
  }


  public int getMatchCount( String find, boolean ignoreCase ) {
    int rc = 0;
    if( ! ignoreCase ) {
      find = find.toLowerCase();
    }
    int fl = find.length();
    if (text !=null && fl > 0) {
      for( String str : text ) {
        int p = 0;
        if( str != null ) {          
          if( ! ignoreCase ) {
            str = str.toLowerCase();
          }
          // Counts matches that do not overlap: "aa" in "aaaa" gives 2. An empty find counts no
          // matches.
          while( ( p = str.indexOf(find, p ) ) >= 0 ) {
            p += fl;
            ++rc;
          }
        }
      }
    }
    return rc;
  }
  
  public String toString() {
    // Column 0 only, or an empty string for a node with no columns.
    return text.length > 0 ? text[0] : ""; //$NON-NLS-1$
  }

  /**
   * Must be followed by swapAfterRolloverColor to undo the highlight; calling it twice in a row
   * saves the highlight colours and loses the originals.
   */
  public void swapBeforeRolloverColor(Color foreground, Color background) {
    // Only non-null colours are swapped in; both previous values are saved.
    swaprollbackground = this.background;
    swaprollforeground = this.foreground;
    if(background != null) {
        this.background = background;
    }
    if(foreground != null) {
        this.foreground = foreground;
    }
  }


  /**
   * Without an earlier swapBeforeRolloverColor the saved fields are null, so both colours become
   * null. Clearing them here means a second call does the same.
   */
  public void swapAfterRolloverColor() {
      // Restores both saved colours.
      background = swaprollbackground;
      foreground = swaprollforeground;
      swaprollbackground = null;
      swaprollforeground = null;
  }
}
