/*
 * Serializable, cloneable parsed variable reference. It holds the name and full name, qualifying
 * ancestors, subscript expressions, left-position and sub-length expressions, and a settable
 * value.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;
import java.util.Enumeration;

public interface IVarName extends Serializable, Cloneable {

	public int getType();

	public String getName();

	public String getFullName();

	public boolean hasAncestor();

	public int getNAncestors();

	public Enumeration getAncestors();

	public String getAncestor(int level);

	public boolean hasSubscript();

	public boolean hasSubvalue();

	public int getNSubscripts();

	public Enumeration getSubscripts();

	public IExpression getSubscript(final int idx);

	public IExpression getLeftPos();

	public IExpression getSubLen();

	public String getValue();

	/**
	 * This is the only setter here; every other member is a getter or a flag.
	 */
	public void setValue(final String value);

	public boolean containsVariables();
}
