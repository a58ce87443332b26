/*
 * Keeps a panel's preferred size at least its original size and, when the panel is expandable and
 * has no layout manager, grows it to reach the right and bottom edges of its farthest child. The
 * panel tracks the rightmost and bottommost child and their edges. A listener on each tracked
 * child updates those values on every move or resize, and add and remove update them too. setInitD
 * sets the minimum size, and setExpandable must be on before children are added, or they are never
 * tracked. Key events are sent on to the enclosing BorderedFrame.MyWindow.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;
import com.veltera.gui.client.Terminal;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

public class MainPanel extends BorderedPanel implements PicobolWidget {
	/**
	 * Cached size, returned as the preferred size; it changes only through mySetSize.
	 */
	private int width,height;
	private int origWidth,origHeight;
	private boolean expandable;    
    private Component rightmostComponent;
    /**
     * -1 means no child has been tracked yet; the first-time branch of
     * setBottomRightmostComponent(Component) runs only while both edges are -1.
     */
    private int rightmostX = -1;
    private Component bottommostComponent;
    private int bottommostY = -1;
    private ComponentListener listener = new ComponentAdapter() {
        private void handleEvent(ComponentEvent e) {
            // A child that is not a current extreme can only push the edges out, so only its own
            // bounds are compared. If the current extreme moved or shrank, the edges may have come
            // back in, so every child is scanned again.
            if (e.getComponent()!=rightmostComponent &&
                e.getComponent()!=bottommostComponent) {
                setBottomRightmostComponent(e.getComponent());
                if (rightmostComponent==e.getComponent() ||
                    bottommostComponent==e.getComponent()) {
                    adjustSize();
                }
            } else {
                setBottomRightmostComponent();
                if (rightmostX>=0 || bottommostY>=0) {
                    adjustSize();
                }
            }            
        }
        public void componentResized(ComponentEvent e) {
            handleEvent(e);
        }
        public void componentMoved(ComponentEvent e) {
            handleEvent(e);   
        }
    };
    private BorderedFrame.MyWindow grandParent;
	
    public MainPanel(RemoteDisplayWindow dw, boolean bordered) {
        super(dw,bordered);    
    }
    
    public MainPanel(boolean bordered) {
        this((RemoteDisplayWindow)null,bordered);
    }
   	
	public Component add(Component comp) {
        return add(comp,-1);
    }
    
    /**
     * A child is tracked only when there is no layout manager, the panel is expandable and the
     * child is not excluded. For example, with origWidth 400, a child at x 350 and width 100 gives
     * rightmostX 450, so the width grows to 450.
     */
    public Component add(Component comp, int idx) {
        if (getLayout()==null &&
            expandable && isValidComponent(comp)) {
            setBottomRightmostComponent(comp);
            if (comp==rightmostComponent || 
                comp==bottommostComponent) {
                adjustSize();
            }
            // The listener is attached under the same conditions that remove checks before
            // detaching it.
            comp.addComponentListener(listener);
        }
        Component Return;
        if (idx>=0) {
            Return = super.add(comp, idx);
        } else {
            Return = super.add(comp);
        }
        return Return;
    }
    
    public void remove(Component comp) {
        // The child is taken out first, so the rescan in setBottomRightmostComponent() no longer
        // sees it.
        super.remove(comp);
        if (getLayout()==null &&
            expandable && isValidComponent(comp)) {
            comp.removeComponentListener(listener);
            if (comp==rightmostComponent || 
                comp==bottommostComponent) {
                setBottomRightmostComponent();
                if (rightmostX>=0 || bottommostY>=0) {
                    adjustSize();
                }
            }
        }
    }
    
	private Dimension myGetSize() {
		return new Dimension(width, height);
	}
	
	public Dimension getPreferredSize() {
		return myGetSize();
	}
	
	/**
	 * setSize is called only when the size really changes, so repeated adjustments to the same
	 * size do no layout work.
	 */
	private void mySetSize(int w, int h) {
		if (width != w || height != h) {
			width = w;
			height = h;
			setSize(width, height);
		}
	}
	
	public Dimension getOrigSize() {
		return new Dimension(origWidth, origHeight);
	}
	
	/**
	 * The original size is the floor that adjustSize never goes below.
	 */
	public void setInitD(int w, int h) {
		origWidth = w;
		origHeight = h;
		mySetSize(origWidth, origHeight);
	}

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /**
     * Walks up the parent chain to the first BorderedFrame.MyWindow. A null result is not cached,
     * so the walk repeats until the panel sits inside such a window.
     */
    private BorderedFrame.MyWindow getGrandParent() {
        if (grandParent==null) {
            Container p = getParent();
            while (!(p instanceof BorderedFrame.MyWindow) && p!=null)
                p = p.getParent();
            grandParent = (BorderedFrame.MyWindow)p; 
        }
        return grandParent;
    }
    
    protected void processEvent(AWTEvent e) {
        // Key events go to the enclosing window instead of this panel; asyncProcessEvent is the
        // way to reach the panel's own handling directly.
        if (e instanceof KeyEvent && getGrandParent()!=null) {
            grandParent.processEvent(e);
        } else {
            super.processEvent(e);
        }
    }
    
    public void asyncProcessEvent(AWTEvent e) {
        super.processEvent(e);
    }

    /**
     * Fixed answers; the matching setters ignore their arguments.
     */
    public boolean getActiveAccept() {
        return false;
    }

    public boolean getSelfAct() {
        return false;
    }

    public void setActiveAccept(boolean activeAccept) {
    }

    public void setSelfAct(boolean selfAct) {
    }
    
    /**
     * Terminal and PicobolStatusBar children never count toward the extents and get no listener.
     */
    private boolean isValidComponent(Component comp) {
        return !(comp instanceof Terminal) && !(comp instanceof PicobolStatusBar);
    }
    
    /**
     * Each dimension is the larger of its original value and the tracked edge. For example, orig
     * 400x300 with edges 450 and 200 gives 450x300.
     */
    private void adjustSize() {
        mySetSize(Math.max(origWidth,rightmostX),
                  Math.max(origHeight,bottommostY));
    }
    
    private void setBottomRightmostComponent(Component c) {
        // If only one edge is negative but not both -1, nothing changes.
        if (rightmostX < 0 && bottommostY < 0) {
            if (rightmostX == -1 && bottommostY == -1) { // first time
                rightmostComponent = c;
                bottommostComponent = c;
                Rectangle r = c.getBounds();
                rightmostX = r.x + r.width;
                bottommostY = r.y + r.height;   
            } 
        } else {
            // In this branch the edges only grow; a smaller child leaves them as they are.
            Rectangle r = c.getBounds();
            if (r.x + r.width > rightmostX) {
                rightmostComponent = c;
                rightmostX = r.x + r.width;
            }        
            if (r.y + r.height > bottommostY) {
                bottommostComponent = c;    
                bottommostY = r.y + r.height;
            }        
        }
    }
    
    private void setBottomRightmostComponent() {
        // The maxima start at 0, so edges are recomputed from scratch, and a child whose edge is 0
        // or less is never chosen. If no child qualifies, the old fields stay as they were.
        Component[] components = getComponents();
        Component c = null;
        Point p = new Point(); 
        for (int i=0; i<components.length; i++) {
            if (isValidComponent(components[i])) {
                c = components[i];
                Rectangle r = c.getBounds();
                int lastX = (r.x + r.width);
                int lastY = (r.y + r.height);
                if (lastX>p.x) {
                    p.x = lastX;
                    rightmostComponent = c;
                    rightmostX = lastX;
                }
                if (lastY>p.y) {
                    p.y = lastY;
                    bottommostComponent = c;
                    bottommostY = lastY;
                }                
            }
        }
    }
}
