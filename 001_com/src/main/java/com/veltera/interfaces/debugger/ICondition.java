/*
 * Serializable pair of an int type code and a string value, used by watches and monitor commands.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface ICondition extends Serializable {

	public int getType();

	public String getValue();
}
