package com.veltera.java.generator;

import com.veltera.gui.server.BaseGUIControl;
import com.veltera.gui.server.CobolGUIJavaBean;
import com.veltera.gui.server.ProcedureObject;
import com.veltera.rts.CobValue;
import com.veltera.rts.ICobolVar;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds named parameters for a screen group: values, controls and beans share one map, and
 * procedures have their own.
 */
public class ScreenGroupParams
{
	/**
	 * Values, controls and beans share this map, so a name set through one setter replaces the
	 * entry of another type.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();
	private Map<String, ProcedureObject> procedures = new HashMap<String, ProcedureObject>();

	private ICobolVar crtStatus;
	private ICobolVar screenControl;
	private ICobolVar eventStatus;

	/**
	 * Set a value to the map according to the specified name
	 * @param name the key of the map that will contain the specified value 
	 * @param value the value to put into the map
	 */
	public void set(String name, CobValue value)
	{
		values.put(name, value);
	}
	
	/**
	 * Set a control to the map according to the specified name
	 * @param name the key of the map that will contain the specified control 
	 * @param control the GUI Control object to put into the map
	 */
	public void set(String name, BaseGUIControl control)
	{
		values.put(name, control);
	}

	/**
	 * Set a Java Bean to the map according to the specified name
	 * @param name the key of the map that will contain the specified Java Bean 
	 * @param bean the Java Bean to put into the map
	 */
	public void set(String name, CobolGUIJavaBean bean)
	{
		values.put(name, bean);
	}

	/**
	 * Set a Procedure Object to the map according to the specified name
	 * @param name the key of the map that will contain the specified Procedure Object
	 * @param object the Procedure Object to put into the map
	 */
	public void set(String name, ProcedureObject object)
	{
		procedures.put(name, object);
	}

	public CobValue getValue(String name)
	{
		// Throws ClassCastException when the name holds a control or a bean; yields null when the
		// name is absent.
		return (CobValue) values.get(name);
	}

	public BaseGUIControl getControl(String name)
	{
		// Throws ClassCastException when the name holds a value or a bean.
		return (BaseGUIControl) values.get(name);
	}
	
	public CobolGUIJavaBean getJavaBean(String name)
	{
		// Throws ClassCastException when the name holds a value or a control.
		return (CobolGUIJavaBean) values.get(name);
	}


	public ProcedureObject getProcedure(String name)
	{
		// Procedures live in their own map, so a procedure name never clashes with a value name.
		return procedures.get(name);
	}

	public ICobolVar getCrtStatus()
	{
		return crtStatus;
	}

	public void setCrtStatus(ICobolVar crtStatus)
	{
		this.crtStatus = crtStatus;
	}

	public ICobolVar getScreenControl()
	{
		return screenControl;
	}

	public void setScreenControl(ICobolVar screenControl)
	{
		this.screenControl = screenControl;
	}

	public ICobolVar getEventStatus()
	{
		return eventStatus;
	}

	public void setEventStatus(ICobolVar eventStatus)
	{
		this.eventStatus = eventStatus;
	}
}
