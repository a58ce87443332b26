/*
 * Serializable description of one debugger command: numeric and string ids, a short description,
 * usage and help text.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IDebugCommand extends Serializable {

	public int getId();

	public String getStringId();

	public String getShortDescription();

	public String getUsage();

	public String getHelpPage();

	public boolean isWholeWord();
}
