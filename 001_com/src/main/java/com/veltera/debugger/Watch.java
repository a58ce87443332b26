package com.veltera.debugger;

import com.veltera.interfaces.debugger.IWatch;
import com.veltera.rts.INumericVar;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A monitor: a data item (or an environment variable) whose value the debugger keeps, to stop
 * the program when it changes as the condition says.
 */
public class Watch implements IWatch, DataExternalizable {
	private static final long serialVersionUID = 1000007L;

	private VarName varName;
	private transient Debugger.VelteraField field;
	private transient INumericVar intVar;
	private String envProperty;
	private String value;
	private Condition condition;
	private String classname;
	private String qualifier;
	private String propName;
	private boolean notifyChange;
	private boolean active;
	private boolean enabled = true;
	private boolean hexadecimal;

	/** A monitor to be read from a stream (readExternal), as a debugger of another process lists it. */
	Watch() {
	}

	/** A monitor waiting for the program id to be loaded. */
	public Watch(VarName varName, Debugger.VelteraField field, Condition condition, String id, String qual,
			boolean notifyChange, boolean active) {
		this.varName = varName;
		this.field = field;
		this.condition = condition;
		this.classname = id;
		this.qualifier = qual;
		this.notifyChange = notifyChange;
		this.active = active;
	}

	/** A monitor on an environment variable with its value now. */
	public Watch(String envProperty, String value, Condition condition, boolean notifyChange) {
		this.envProperty = envProperty;
		this.value = value;
		this.condition = condition;
		this.notifyChange = notifyChange;
		this.active = true;
	}

	public Watch(VarName varName, Debugger.VelteraField field, Object method, String varDesc, Condition condition,
			String programName, boolean notifyChange, boolean active) {
		// the qualifier is the program given with -c (method), null for the selected one
		this(varName, field, condition, programName, (String) method, notifyChange, active);
		this.propName = varDesc;
		if (field != null)
			value = field.getValue();
	}

	/** A monitor on a numeric item of the runtime (an index of a paragraph, for example). */
	public Watch(INumericVar intVar, String varDesc, Condition condition, String className, String id,
			String parname, boolean notifyChange, boolean active) {
		this(new VarName(varDesc), null, condition, className, id, notifyChange, active);
		this.intVar = intVar;
		this.value = intVar.toString();
	}

	public Debugger.VelteraField getField() {
		return field;
	}

	/** Reads the value again; lookedUp tells that field was found by name just now. */
	public void refresh(Debugger debugger, Debugger.VelteraField field, boolean lookedUp) {
		if (lookedUp)
			this.field = field;
		String v = current();
		if (v != null)
			value = v;
	}

	private String current() {
		if (envProperty != null)
			return System.getenv(envProperty);
		if (intVar != null)
			return intVar.toString();
		return field != null ? (hexadecimal ? field.getHexValue() : field.getValue()) : null;
	}

	/** The value changed since it was last read and the condition holds: the program stops. */
	public boolean shouldNotifyChange(Debugger debugger) {
		if (!enabled || !active || !notifyChange)
			return false;
		String v = current();
		if (v == null || v.equals(value))
			return false;
		value = v;
		return condition == null || condition.isTrue(v);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public VarName getVarName() {
		return varName;
	}

	public String getValue() {
		return value;
	}

	public boolean isHexadecimal() {
		return hexadecimal;
	}

	/** Values read from now on are the item's bytes in hexadecimal (monitor -x). */
	public void setHexadecimal(boolean hexadecimal) {
		this.hexadecimal = hexadecimal;
		refresh(null, null, false);
	}

	public Condition getCondition() {
		return condition;
	}

	/** The monitor command that sets this monitor again as it was set. */
	public String getDebugCommand() {
		StringBuilder b = new StringBuilder("monitor");
		b.append(enabled ? " -e" : " -d");
		if (envProperty != null)
			b.append(" -env ").append(envProperty);
		else
			b.append(qualifier != null ? " -c " + qualifier : "").append(hexadecimal ? " -x " : " ")
					.append(propName != null ? propName : getFullName());
		if (condition != null)
			b.append(" when ").append(condition.getTypeStr()).append(' ').append(condition.getValueStr());
		return b.toString();
	}

	public String getEnvProperty() {
		return envProperty;
	}

	public String getDebugDelCommand() {
		return "unmonitor " + (envProperty != null ? "-env " + envProperty : getFullName());
	}

	public String getClassname() {
		return classname;
	}

	public String getFullName() {
		return envProperty != null ? envProperty : varName != null ? varName.getFullName() : null;
	}

	public String getPropName() {
		return propName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int compareTo(Object o) {
		return String.valueOf(getFullName()).compareTo(String.valueOf(((Watch) o).getFullName()));
	}

	public void writeExternal(DataOutput out) throws IOException {
		out.writeBoolean(varName != null);
		if (varName != null)
			varName.writeExternal(out);
		RtsUtil.writeUTFOptmz(envProperty, out);
		RtsUtil.writeUTFOptmz(value, out);
		out.writeInt(condition != null ? condition.getType() : -1);
		RtsUtil.writeUTFOptmz(condition != null ? condition.getValue() : null, out);
		RtsUtil.writeUTFOptmz(classname, out);
		RtsUtil.writeUTFOptmz(qualifier, out);
		RtsUtil.writeUTFOptmz(propName, out);
		out.writeBoolean(notifyChange);
		out.writeBoolean(active);
		out.writeBoolean(enabled);
		out.writeBoolean(hexadecimal);
	}

	public void readExternal(DataInput in) throws IOException {
		varName = null;
		if (in.readBoolean())
			(varName = new VarName()).readExternal(in);
		envProperty = RtsUtil.readUTFOptmz(in);
		value = RtsUtil.readUTFOptmz(in);
		int type = in.readInt();
		String v = RtsUtil.readUTFOptmz(in);
		condition = type < 0 ? null : new Condition(type, v);
		classname = RtsUtil.readUTFOptmz(in);
		qualifier = RtsUtil.readUTFOptmz(in);
		propName = RtsUtil.readUTFOptmz(in);
		notifyChange = in.readBoolean();
		active = in.readBoolean();
		enabled = in.readBoolean();
		hexadecimal = in.readBoolean();
	}

	public String toString() {
		return (propName != null ? propName : getFullName()) + " = " + value;
	}
}
