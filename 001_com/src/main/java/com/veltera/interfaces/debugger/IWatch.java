/*
 * Serializable, comparable watch entry. It holds the variable, its value and hex flag, a
 * condition, the set and delete command text, an environment property, a full name and a property
 * name, and enabled and active flags.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IWatch extends Serializable, Comparable {

	public boolean isActive();

	public IVarName getVarName();

	public String getValue();

	public boolean isHexadecimal();

	public ICondition getCondition();

	public String getDebugCommand();

	public String getEnvProperty();

	public String getDebugDelCommand();

	public String getClassname();

	public String getFullName();

	public String getPropName();

	public boolean isEnabled();
}
