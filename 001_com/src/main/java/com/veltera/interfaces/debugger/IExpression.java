/*
 * Serializable expression exposed as a counted enumeration of elements, with flags for condition,
 * hex, environment property and variable content.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;
import java.util.Enumeration;

public interface IExpression extends Serializable {
	
	public int getElementCount();

	public Enumeration getElements();

	public boolean isCondition();

	public boolean isHex();
	
	public boolean isEnvProperty();

	public boolean containsVariables();
}
