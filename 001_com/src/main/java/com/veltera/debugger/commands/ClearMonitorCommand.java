/*
 * Asks for a monitor to be removed from a variable, a control property or an environment variable,
 * or for all monitors to be removed. Each constructor fills a different subset of fields and
 * leaves the rest null. writeExternal and readExternal send the clear-all flag first, and send the
 * remaining fields only when that flag is false.
 */
package com.veltera.debugger.commands;

import com.veltera.debugger.VarName;
import com.veltera.interfaces.debugger.IVariableCommand;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ClearMonitorCommand implements DebugCommand, IVariableCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 14;
	public static final String SHORT_DESCRIPTION = " : clear the monitor on a specified variable";
	public static final String STRING_ID = "unmonitor";
	public static final String HELP_PAGE = "unmonitor.html";
	public static final String USAGE =" usage:"+eol+
	"   "+STRING_ID+" [-c class-name[:>method-name]] variable-name"+eol+
	"or "+STRING_ID+" [-c class-name[:>method-name]] control-name|control-handle|window-handle "+"prop"+"|"+"property"+" property-name"+eol+
	"or "+STRING_ID+" "+"-env"+" env-name"+eol+
	"or "+STRING_ID+" -a (to clear all monitors)"+eol;

	/**
	 * Target variable. It is null in the environment and clear-all forms, which is why its
	 * presence is sent as a separate flag.
	 */
	private VarName varname;
	private String propertyName;
	private String className;
	private String envName;
	private boolean clearAll;

	public ClearMonitorCommand() {
		super();
	}

	/**
	 * Variable form, also used with a property name for the prop form listed in USAGE; envName
	 * stays null.
	 */
	public ClearMonitorCommand(VarName varname, String className, String propertyName) {
		super();
		this.varname = varname;
		this.className = className;
		this.propertyName = propertyName;
	}
	
	public ClearMonitorCommand(String envName) {
		super();
		this.envName = envName;
	}
	
	public ClearMonitorCommand(boolean clearAll) {
		super();
		this.clearAll = clearAll;
	}

	
	@Override
	public VarName getVarName() {
		return varname;
	}

	public String getPropertyName() {
		return propertyName;
	}

	@Override
	public String getClassName() {
		return className ;
	}

	public String getEnvName() {
		return envName;
	}

	
	public boolean isClearAll() {
		return clearAll;
	}


	@Override
	public int getId() {
		return ID ;
	}
	
	@Override
	public String getStringId() {
		return STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return USAGE;
	}
	
	@Override
	public String getHelpPage() {
		return HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}

	@Override
	public void writeExternal(DataOutput out) throws IOException {
		out.writeBoolean(clearAll);
		if(!clearAll) {
			// A boolean comes before the variable so the reader can tell an absent variable from a
			// present one. The three strings follow in the order className, propertyName, envName.
			out.writeBoolean(varname != null);
			if(varname != null) {
				varname.writeExternal(out);
			}
			RtsUtil.writeUTFOptmz(className, out);
			RtsUtil.writeUTFOptmz(propertyName, out);
			RtsUtil.writeUTFOptmz(envName, out);
		}
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		clearAll = in.readBoolean();
		if(!clearAll) {
			// Mirror of writeExternal: a false presence flag leaves varname null and goes straight
			// on to the three strings.
			if(in.readBoolean()) {
				varname = new VarName();
				varname.readExternal(in);
			} else {
				varname = null;
			}
			className = RtsUtil.readUTFOptmz(in);
			propertyName = RtsUtil.readUTFOptmz(in);
			envName = RtsUtil.readUTFOptmz(in);
		}
	}

}
