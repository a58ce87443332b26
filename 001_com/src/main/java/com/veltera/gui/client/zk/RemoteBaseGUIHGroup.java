/*
 * Groups child controls into one node that owns no visual content and forwards window, accept,
 * key, focus and teardown calls to each child. Children are kept in an ordered list. That list is
 * created on the first add and locked during each walk. addChildGraphics links a child both ways,
 * and removeChildsGraphics unlinks every child, drops the list and then unregisters the group from
 * its parent window. The sizing, text and property methods return fixed values (0, "" or null) or
 * do nothing, so layout treats the group as empty.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.LocLinkedList;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.VelteraLayout;

import java.util.ListIterator;
import java.util.Vector;

public class RemoteBaseGUIHGroup extends RemoteBaseGUIControl 
{
    public final String rcsid = "$Id: RemoteBaseGUIHGroup.java 16580 2013-09-20 14:25:49Z dev_user $";
    public RemoteBaseGUIHGroup(GuiFactoryImpl gf) 
    {
    	super(gf);
    	temporary = true;
    }
    
    /**
     * The list is created on first use. A control already in the list is not inserted again, but
     * it still gets this group set as its parent. The method always returns 0.
     */
    public int addChildGraphics (int index, RemoteBaseGUIControl ctl)
    {
    	int result = 0;
    	if (childGraphics == null) 
    	{
			childGraphics = new LocLinkedList();
    	}
    	if (!childGraphics.contains (ctl))
    	{
    		synchronized (childGraphics) 
    		{
	    		// Only a positive index inserts at a position, so index 0 appends just like a
	    		// negative index does. For example, index 2 places the control before the current
	    		// third element.
	    		if (index > 0) 
	    		{			
	    			childGraphics.add (index, ctl);  
	    		} 
	    		else
	    		{
	    			childGraphics.add (ctl);  
	    		}
    		}
    	}
		ctl.setParentControl (this);
		return result;
    }
    
	/**
	 * The window id is applied to the group itself first and then to each child, so nested groups
	 * pass it down recursively.
	 */
	public void setParentWindow (int windowid) 
	{
		super.setParentWindow (windowid);
		RemoteBaseGUIControl rbgc = null;
		if (childGraphics != null) 
		{
			synchronized (childGraphics) 
			{
				ListIterator ctlLI = childGraphics.listIterator(0);
				while (ctlLI.hasNext()) 
				{
					rbgc = (RemoteBaseGUIControl) ctlLI.next();			 
					rbgc.setParentWindow (windowid);
				}				 
			}
		}
	}
   
    public void setActiveAccept(boolean accept)
    {
		RemoteBaseGUIControl rbgc = null;
		// Before forwarding the flag, the group registers itself, keyed by its server id, in the
		// parent window's childGraphics map. This line needs a parent from getParentBGW().
		getParentBGW().childGraphics.put(new Integer (srvid), this);
		if (childGraphics != null) 
		{
			synchronized (childGraphics) 
			{
				ListIterator ctlLI = childGraphics.listIterator(0);
				while (ctlLI.hasNext()) 
				{
					rbgc = (RemoteBaseGUIControl) ctlLI.next();
					rbgc.setActiveAccept(accept);
				}
			}
		}		
    }
    
    public void setActiveKey(boolean active)
    {
		RemoteBaseGUIControl rbgc = null;
		if (childGraphics != null) 
		{
			synchronized (childGraphics) 
			{
				ListIterator ctlLI = childGraphics.listIterator(0);
				while (ctlLI.hasNext()) 
				{
					rbgc = (RemoteBaseGUIControl) ctlLI.next();
					rbgc.setActiveKey(active);
				}
			}
		}		
    }

    public void setFocusable(boolean focusable){
		RemoteBaseGUIControl rbgc = null;
		if (childGraphics != null) 
		{
			synchronized (childGraphics) 
			{
				ListIterator ctlLI = childGraphics.listIterator(0);
				while (ctlLI.hasNext()) 
				{
					rbgc = (RemoteBaseGUIControl) ctlLI.next();
					rbgc.setFocusable(focusable);
				}
			}
		}		

    }

	/**
	 * Unregisters the group from the parent window's map and its child set. It does nothing when
	 * the group has no parent window.
	 */
	private void deleted()
	{
		if (parentWindow != null)
		{
			parentWindow.childGraphics.remove (new Integer (srvid)); 
			
			parentWindow.removeChildFromWindow(this);
		}
	}
	
	/**
	 * Each child's parent link is cleared before the list is emptied. The field is then set to
	 * null, so a later addChildGraphics starts with a fresh list.
	 */
	public void removeChildsGraphics ()
	{
		RemoteBaseGUIControl rbgc = null;
		if (childGraphics != null) 
		{
			synchronized (childGraphics) 
			{
				ListIterator ctlLI = childGraphics.listIterator(0);
				while (ctlLI.hasNext()) 
				{
					rbgc = (RemoteBaseGUIControl) ctlLI.next();	
					rbgc.setParentControl(null);
				}
			}
			childGraphics.removeAllElements();
			childGraphics = null;
		}
		deleted();
	}

	/**
	 * Removes only the given control and leaves that control's parent link untouched. A control
	 * that is not in the list is ignored.
	 */
	protected void deleteChildGraphics(RemoteBaseGUIControl ctl) 
	{
		RemoteBaseGUIControl rbgc = null;
		if (childGraphics != null) 
		{
			if (childGraphics.contains(ctl))
			{ 
				synchronized (childGraphics) 
				{
					childGraphics.remove (ctl);
				}
			}
		}
	}
	
	/**
	 * removeTerminalAcceptAndHeader - 
	 * aggiunge a destrctl l'id del gruppo e, ricorsivamente, quelli dei figli
	 * @param destrctl
	 */
    public void removeTerminalAcceptAndHeader(Vector destrctl)
    {
		RemoteBaseGUIControl rbgc = null;
		// The group's own id is added before its children's ids, so the vector lists each group
		// ahead of its descendants.
		destrctl.add (new Integer (getServerId()));
		if (childGraphics != null) 
		{
			synchronized (childGraphics) 
			{
				ListIterator ctlLI = childGraphics.listIterator(0);
				while (ctlLI.hasNext()) 
				{
					rbgc = (RemoteBaseGUIControl) ctlLI.next();
					rbgc.removeTerminalAcceptAndHeader(destrctl);
				}
			}
		}
    }
	
	public void debugchild (String s)
	{
		RemoteBaseGUIControl rbgc = null;
		if (childGraphics == null) 
		{
		  return;
		}
		synchronized (childGraphics) 
		{
			java.util.ListIterator ctlLI = childGraphics.listIterator(0);
			while (ctlLI.hasNext())
			{
			rbgc = (RemoteBaseGUIControl) ctlLI.next();
			}
		} 
	}

	public float getDefaultWidth() 
	{
		return 0;
	}
	public float getDefaultHeight() 
	{
		return 0;
	}

	public void setCols(float c)
	{
	}
	
	public void setRows(float r)
	{
	}
	
	public void setRowsCols(float r, float c)
	{
	}

	public void initialize() 
	{
	}
	
	public int getGUIControlHeight(float height)
	{
		return 0;
	}

	public int getGUIControlWidth(float width)
	{
		return 0;
	}

	public String getValue()	
	{
		return null;
	}

	public String getText()	
	{
		return "";
	}

	public void setBorder(boolean t)
	{
	}	

	public String getTitle()	
	{
		return "";
	}
	
	public void setTitle (String t)
	{  
	}

	/**
	 * Returns its argument unchanged, so the group subtracts no insets.
	 */
	public float remInsets(float r)
	{
		return r;
	}

	public void setStyle (int s, boolean set)
	{
	}
	
	public boolean isSelfAct()
	{
		return false;
	}
	
	public boolean isInputField() 
	{
		return false;
	}

	public void displayProp() {
	}
	
	public String getProp(int key) 
	{
		return "";
	}
	
	protected void intFocusGained(boolean restore)
	{
	}

	public void setElementAt(int[] idxs)
	{
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip)
	{
	}

	public String setProp(Integer key, String value, int length)
	{
		return "";
	}
	public String setValue(String v) 
	{
		return v;
	}

	/**
	 * Only stores the coordinates. setOnComp is ignored because the group has no component of its
	 * own to move.
	 */
	public void setLocation(int xx, int yy, boolean setOnComp)
	{
	   this.x = xx;
	   this.y = yy;
	}
	
	/**
	 * After the inherited teardown, the object id is removed from the client's id registry.
	 */
	public void destroy()
	{
		super.destroy();
		gf.getClient().delId(getObjId());
	}
	
	public void handleResponse (int eventAction, int eventId)
	{
	}
	
	public void handleResponse (int eventAction, RemoteRecordAccept rra)
	{
	}

	protected float paramgetDefaultHeight (ParamElementSize ps, int origHeight)
	{
		return 0;
	}
	protected float paramgetDefaultWidth (ParamElementSize ps, int origWidth)
	{
		return 0;
	}
	
	protected int getLayoutData (VelteraLayout l)
	{
		return 0;
	}
	public String getType () 
	{
		return "group";
	}
	
	/**
	 * Checks only direct children, through each child's getActiveAccept, and returns at the first
	 * true. It returns false when the group has no list or no child is active.
	 */
	public boolean containsActiveAcceptField ()
	{
		RemoteBaseGUIControl rbgc = null;
		if (childGraphics != null) 
		{
			synchronized (childGraphics) 
			{
				ListIterator ctlLI = childGraphics.listIterator(0);
				while (ctlLI.hasNext()) 
				{
					rbgc = (RemoteBaseGUIControl) ctlLI.next();
					if (rbgc.getActiveAccept())
					{
						return true;			
					}
				}
			}
		}
		return false;
	}  
} //  END CLASS
