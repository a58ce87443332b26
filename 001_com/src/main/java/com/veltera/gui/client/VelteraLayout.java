/*
 * Abstract AWT LayoutManager2 that keeps a LayoutData record for each registered component: its
 * original bounds, min and max sizes and an action bit mask. On each layout pass it asks subclass
 * hooks for a new x, y, width or height, computed from those original bounds. It applies a value
 * only on the axes whose flags are set, and clamps the result to the stored limits. The first
 * layout call only records the container's reference size if the constructor could not. Preferred,
 * minimum and maximum sizes are all the extent that the children's current bounds cover.
 */
package com.veltera.gui.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.concurrent.ConcurrentHashMap;

public abstract class VelteraLayout implements LayoutManager2
{
  /**
   * Action bit flags: the low nibble drives the x axis (1 resize, 2 move, 4 lets it go below the
   * original size or position), and the next nibble does the same for y. The combined constants
   * are ORs, e.g. RESIZE_BOTH_ANY 85 = 0x55 = 1|4|0x10|0x40.
   */
  public static final int RESIZE_X = 1;
  public static final int MOVE_X = 2;
  public static final int NO_MIN_X = 4;
  public static final int RESIZE_Y = 0x0010;
  public static final int MOVE_Y = 0x0020;
  public static final int NO_MIN_Y = 0x0040;
  public static final int RESIZE_X_ANY = 5; // RESIZE_X | NO_MIN_X
  public static final int RESIZE_Y_ANY = 80; // RESIZE_Y | NO_MIN_Y
  public static final int MOVE_X_ANY = 6; // MOVE_X | NO_MIN_X
  public static final int MOVE_Y_ANY = 96; // MOVE_Y | NO_MIN_Y
  public static final int RESIZE_BOTH = 17; // RESIZE_X | RESIZE_Y
  public static final int RESIZE_BOTH_ANY = 85; // RESIZE_X_ANY | RESIZE_Y_ANY
  public static final int MOVE_BOTH = 34; // MOVE_X | MOVE_Y
  public static final int MOVE_BOTH_ANY = 102; // MOVE_X_ANY | MOVE_Y_ANY

  /**
   * Mutable per-component record; the constructors normalise the size limits so that min is at
   * least 1 and max is at least min.
   */
  public static class  DefaultLayoutData implements LayoutData
  {
    @Override
	public int getMinHeight()
    {
      return minHeight;
    }
    @Override
    public int getMaxHeight()
    {
      return maxHeight;
    }
    @Override
    public int getMinWidth()
    {
      return minWidth;
    }
    @Override
    public int getMaxWidth()
    {
      return maxWidth;
    }
    @Override
    public Rectangle getOrigBounds()
    {
      // Returns a copy, so callers cannot change the stored original bounds through the result.
      return origBounds != null ? new Rectangle(origBounds) : null;
    }
    @Override
    public int getAction()
    {
      return action;
    }
    @Override
    public void setMinHeight(int i)
    {
      this.minHeight = i;
    }
    @Override
    public void setMaxHeight(int i)
    {
      this.maxHeight = i;
    }
    @Override
    public void setMinWidth(int i)
    {
      this.minWidth = i;
    }
    @Override
    public void setMaxWidth(int i)
    {
      this.maxWidth = i;
    }
    @Override
    public void setOrigBounds(Rectangle r)
    {
      // A null argument is ignored and the previous bounds are kept; otherwise a copy is stored.
      if (r != null)
        origBounds = new Rectangle(r);
    }
    @Override
    public void setAction(int i)
    {
      this.action = i;
    }
    @Override
    public void setOrigLocation(int x, int y)
    {
      // Changes the stored rectangle in place, keeping its width and height, unlike setOrigBounds,
      // which replaces it.
      origBounds.x = x;
      origBounds.y = y;
    }
    private int minHeight;
    private int maxHeight;

    private int minWidth;
    private int maxWidth;
    
    private Rectangle origBounds;

    private int action;

    public DefaultLayoutData(Component c, int maxW, int minW, int maxH, int minH, String actionString){
        this(c, maxW, minW, maxH, minH, actionString, null);

    }
    public DefaultLayoutData(Component c, int maxW, int minW, int maxH, int minH, String actionString, String actionParams){
        // A zero or negative size, e.g. from a component that has not been laid out yet, falls
        // back to the preferred size on that axis.
        origBounds = c.getBounds();
        if (origBounds.width <= 0)
            origBounds.width = c.getPreferredSize().width;
        if (origBounds.height <= 0)
            origBounds.height = c.getPreferredSize().height;


        // A non-positive max means effectively unlimited (1000000) and a min below 1 becomes 1. If
        // max ends up smaller than min it is raised, e.g. maxW 5 with minW 10 gives max 10.
        if(maxW <= 0)
            this.maxWidth = 1000000;
        else
            this.maxWidth = maxW;
        if(minW < 1)
            this.minWidth = 1;
        else
            this.minWidth = minW;
        if(this.maxWidth < this.minWidth)
            this.maxWidth = this.minWidth;

        if(maxH <= 0)
            this.maxHeight = 1000000;
        else
            this.maxHeight = maxH;
        if(minH < 1)
            this.minHeight = 1;
        else
            this.minHeight = minH;
        if(this.maxHeight < this.minHeight)
            this.maxHeight = this.minHeight;

        initialize(actionString, actionParams);
    }
	@Override
	public void initialize(String actionString, String actionParams) {
	    try {
	    	// A non-numeric action string leaves the action at 0, so the component is neither
	    	// moved nor resized; actionParams is not used here.
	    	int a = Integer.parseInt(actionString);
	        setAction(a);
	        
	    } catch (NumberFormatException nfe) { }
	}
  }

  public interface LayoutData
  {
    public void initialize(String actionString, String actionParams);
    int getMinHeight();
    int getMinWidth();
    int getMaxHeight();
    int getMaxWidth();
    Rectangle getOrigBounds();
    int getAction();
    void setMinHeight(int h);
    void setMinWidth(int w);
    void setMaxHeight(int h);
    void setMaxWidth(int w);
    void setOrigBounds(Rectangle orig);
    void setAction(int act);    
    void setOrigLocation(int x, int y);
  }
  /**
   * A concurrent map, so the iteration in layoutContainer can run while components are added or
   * removed.
   */
  protected ConcurrentHashMap<Component,LayoutData> constraintsTable = new ConcurrentHashMap<Component, LayoutData>();
  
  /**
   * Reference container size; it is only replaced by a non-null size with positive width and
   * height.
   */
  protected Dimension origContainerSize;
  
  private boolean layingOut;

  

  public VelteraLayout(Container parent)
  {
    super();
    setOriginalContainerSize(parent.getSize());
  }

  /**
   * Does the actual layout for the container. See the LayoutManager and
   * LayoutManager2 interfaces for more info.
   *
   * @param parent The container to be laid out.
   */

  @Override
  public final void layoutContainer(Container parent)
  {
    // The flag is reset in finally, so isLayingOut is false again even if a subclass hook throws.
    layingOut = true;
    try {
    // If the constructor saw an empty parent, the first call only records the size and leaves the
    // children where they are.
    if (origContainerSize == null) // first time
      setOriginalContainerSize(parent.getSize());
    else
      layoutContainer(parent.getSize());
    } finally {
    layingOut = false;
    }
  }

  public boolean isLayingOut(){
	  return layingOut;
  }
  
  
  /**
   * Each hook gets a component's original bounds and returns that axis's new value; the results
   * are clamped by layoutContainer(Dimension).
   */
  protected abstract int getNewWidth(Rectangle origBounds); 
  protected abstract int getNewHeight(Rectangle origBounds);
  protected abstract int getNewX(Rectangle origBounds); 
  protected abstract int getNewY(Rectangle origBounds);

  protected void layoutContainer(Dimension newSize)
  {
    // Each component starts from its current bounds, and only the axes with a set action flag are
    // recomputed.
    for (Component comp : constraintsTable.keySet()) {
      LayoutData data = constraintsTable.get(comp);
      boolean minX_command = (data.getAction() & NO_MIN_X) == NO_MIN_X; // set min to 0
      boolean minY_command = (data.getAction() & NO_MIN_Y) == NO_MIN_Y; // set min to 0
      Rectangle compOrig = comp.getBounds();
      int width = compOrig.width;
      int height = compOrig.height;
      int x = compOrig.x;
      int y = compOrig.y;
      if((data.getAction() & RESIZE_X) == RESIZE_X) {
    	  // Example with original width 100, max 300 and NO_MIN_X unset: newWidth 50 gives
    	  // max(100, 50) = 100, and newWidth 500 gives max(100, min(300, 500)) = 300. With
    	  // NO_MIN_X set, the floor is minWidth, so 50 would be kept.
    	  int newWidth = getNewWidth(data.getOrigBounds());
          // never enlarge over max...
      	width = Math.max((minX_command?data.getMinWidth():data.getOrigBounds().width),Math.min(data.getMaxWidth(), newWidth));
      }
      if((data.getAction() & RESIZE_Y) == RESIZE_Y) {
    	  int newHeight = getNewHeight(data.getOrigBounds());
          // never enlarge over max...
      	height = Math.max((minY_command?data.getMinHeight():data.getOrigBounds().height),Math.min(data.getMaxHeight(), newHeight));
      }

      // Without NO_MIN_X a component never moves left of its original x; with it, the floor is 0.
      if((data.getAction() & MOVE_X) == MOVE_X) {
    	  int newX = getNewX(data.getOrigBounds());
    	  if(!minX_command)
    		  x = Math.max(data.getOrigBounds().x, newX);
    	  else
    		  x = Math.max(0, newX);
      }
      if((data.getAction() & MOVE_Y) == MOVE_Y) {
    	  int newY = getNewY(data.getOrigBounds());
    	  if(!minY_command)
    		  y = Math.max(data.getOrigBounds().y, newY);
    	  else
    		  y = Math.max(0, newY);
      }
      // setBounds is called only when some value changed, so unchanged components are not touched.
      if (width != compOrig.width || height != compOrig.height || x != compOrig.x || y != compOrig.y)
          comp.setBounds(x, y, width, height);
    }
  }

  @Override
  public void removeLayoutComponent(Component comp)
  {
    constraintsTable.remove(comp);
  }

  public void addLayoutComponent(Component comp, LayoutData constraints)
  {
    // A null constraint gets default data: max 0 becomes unlimited, min 1, action 0. The component
    // is registered but stays where it is.
    if(constraints == null)
      constraints=createLayoutData(comp,0,1,0,1,"0",null);
    constraintsTable.put(comp, constraints);
  }
  public LayoutData getLayoutData(Component c) {
    return constraintsTable.get(c);
  }
  
  public Dimension getOriginalContainerSize()
  {
    return origContainerSize;
  }

  /**
   * Null or non-positive sizes are ignored, keeping any earlier reference size.
   */
  public void setOriginalContainerSize(Dimension ds) {
      if (ds != null && ds.width > 0 && ds.height > 0)
          this.origContainerSize = ds;
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints)
  {
    if(constraints == null)
      constraints=createLayoutData(comp,0,1,0,1,"0",null);
    // Any non-null constraint that is not a LayoutData throws IllegalArgumentException.
    if(!(constraints instanceof LayoutData))
      throw new IllegalArgumentException("LayoutData object required.");
    constraintsTable.put(comp, (LayoutData)constraints);
  }

  @Override
  public void addLayoutComponent(String name, Component comp)
  {
    // The name is ignored; the component gets the default layout data.
    addLayoutComponent(comp,(LayoutData)null);
  }

  /**
   * Unused but required for a LayoutManager2.
   */
  @Override
  public float getLayoutAlignmentX(Container parent)
  {
    return 0.0f;
  }

  /**
   * Unused but required for a LayoutManager2.
   */
  @Override
  public float getLayoutAlignmentY(Container parent)
  {
    return 0.0f;
  }

  /**
   * Nothing is cached between passes, so there is nothing to invalidate.
   */
  @Override
  public void invalidateLayout(Container parent)
  {
  }

  @Override
  public Dimension maximumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent)
  {
    return preferredLayoutSize(parent);
  }

  /**
   * Used to find the preferred size of the container. The preferred size is
   * the smallest size that covers the bounds of all the children.
   *
   * @param parent The container for the layout.
   */
  @Override
  public Dimension preferredLayoutSize(Container parent)
  {
    // Uses all children of the parent, not only those in constraintsTable, and adds no insets. A
    // child at x 10 with width 90 gives a width of 100.
    Component[] comps = parent.getComponents();
    int maxWidth = 0;
    int maxHeight = 0;

    for (int i = 0; i < comps.length; i++) {
      Rectangle compOrig = comps[i].getBounds();
      maxWidth = Math.max(maxWidth, compOrig.x + compOrig.width);
      maxHeight = Math.max(maxHeight, compOrig.y + compOrig.height);
    }
    return new Dimension(maxWidth, maxHeight);
  }


  public LayoutData createLayoutData(Component c,int maxW, int minW, int maxH, int minH,String actionString, String actionParams){
       // actionParams is dropped; the six-argument constructor passes null for it.
       return new DefaultLayoutData(c, maxW, minW, maxH, minH,actionString);
  }
  /**
   * The base class reports no default constraints; a subclass may override this and
   * getDefaultLayoutDataString.
   */
  public boolean hasDefaultLayoutData(String constraints){
      return false;
  }
  public String getDefaultLayoutDataString(String constraints){
	  return "0";
  }

  public int getAction(String actionString)
  {
	  try {
		  // Non-numeric strings yield 0, the action that neither moves nor resizes.
		  return Integer.parseInt(actionString);
	  }catch(NumberFormatException nfe){
		  return 0;
	  }
  }

}
