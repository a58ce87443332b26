package com.veltera.debugger.commands;

import com.veltera.debugger.Condition;
import com.veltera.debugger.VarName;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "monitor": stop when a variable changes.
 */
public class SetMonitorCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 13;
	public static final String SHORT_DESCRIPTION = " : stop when a variable changes";
	public static final String STRING_ID = "monitor";
	public static final String HELP_PAGE = "monitor.html";
	public static final String USAGE = "usage:" + eol
			+ "   " + STRING_ID + " [-e|-d] [-c class-name[:>method-name]] [-x] variable-name [when always|=|<>|>|< value]" + eol
			+ "or " + STRING_ID + " [-e|-d] [-c class-name[:>method-name]] control-name|control-handle|window-handle prop|property property-name [when always|=|<>|>|< value]" + eol
			+ "or " + STRING_ID + " [-e|-d] -env env-name [when always|=|<>|>|< value]" + eol;

	/** The data item watched, or null for an environment variable. */
	private VarName varname;
	private String envName;
	/** -c: the program of the CALL stack whose item is meant; property: of the item's control. */
	private String className, propertyName;
	private boolean enabled = true;
	/** -x: the value is kept and reported in hexadecimal. */
	private boolean hex;
	/** When the program stops on a change: null always. */
	private Condition condition;

	public SetMonitorCommand() {
	}

	public SetMonitorCommand(VarName varname, String envName, boolean enabled) {
		this.varname = varname;
		this.envName = envName;
		this.enabled = enabled;
	}

	public SetMonitorCommand(VarName varname, String className, String propertyName, boolean hex, boolean enabled) {
		this(varname, null, enabled);
		this.className = className;
		this.propertyName = propertyName;
		this.hex = hex;
	}

	public VarName getVarName() {
		return varname;
	}

	public String getEnvName() {
		return envName;
	}

	public String getClassName() {
		return className;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public boolean isHexadecimal() {
		return hex;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getId() {
		return ID;
	}

	public String getStringId() {
		return STRING_ID;
	}

	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}

	public String getUsage() {
		return USAGE;
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return false;
	}

	public void writeExternal(DataOutput out) throws IOException {
		out.writeBoolean(varname != null);
		if (varname != null)
			varname.writeExternal(out);
		RtsUtil.writeUTFOptmz(envName, out);
		RtsUtil.writeUTFOptmz(className, out);
		RtsUtil.writeUTFOptmz(propertyName, out);
		out.writeBoolean(hex);
		out.writeBoolean(enabled);
		out.writeInt(condition != null ? condition.getType() : -1);
		RtsUtil.writeUTFOptmz(condition != null ? condition.getValue() : null, out);
	}

	public void readExternal(DataInput in) throws IOException {
		if (in.readBoolean()) {
			varname = new VarName();
			varname.readExternal(in);
		}
		envName = RtsUtil.readUTFOptmz(in);
		className = RtsUtil.readUTFOptmz(in);
		propertyName = RtsUtil.readUTFOptmz(in);
		hex = in.readBoolean();
		enabled = in.readBoolean();
		int type = in.readInt();
		String value = RtsUtil.readUTFOptmz(in);
		condition = type >= 0 ? new Condition(type, value) : null;
	}
}
