/*
 * Carries a request to show a value: a variable, a control property, an environment variable, or
 * class information. Options cover hex or text output, tree form, full output and how many child
 * levels to show. The constructors chain so that each fills its own subset of fields, and setters
 * add the text, hex, child-level and deferral options afterwards. writeExternal and readExternal
 * put the class-info flag first and send every other field only when that flag is false.
 */
package com.veltera.debugger.commands;

import com.veltera.debugger.VarName;
import com.veltera.interfaces.debugger.IVariableCommand;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DisplayCommand implements DebugCommand, IVariableCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 5;
	public static final String SHORT_DESCRIPTION = " : display value of variable (-x display in base 16)";
	public static final String STRING_ID = "display";
	public static final String HELP_PAGE = "display.html";
	public static final String USAGE ="usage:"+eol+
	"   "+STRING_ID+" ["+"-tree"+"] [-x] [-c class-name[:>method-name]] ["+"-full"+"] variable-name"+eol+
	"or "+STRING_ID+" [-c class-name[:>method-name]] ["+"-full"+"] control-name|control-handle|window-handle "+"prop"+"|"+"property"+" property-name"+eol+
	"or "+STRING_ID+" ["+"-full"+"] "+"-env"+" env-name"+eol+
	"or "+STRING_ID+" "+"-classinfo";
	

	private VarName varname;
	private String propertyName;
	private boolean showHex;
	private boolean showText;
	/**
	 * Holds one of the three SHOW_CHILDREN constants below. It starts at SHOW_CHILDREN_ALL, so
	 * constructors that do not take a level keep all levels.
	 */
	private short showChildren = SHOW_CHILDREN_ALL;
	private boolean tree;
	/**
	 * Set only through its setter; no constructor takes it.
	 */
	private boolean deferredIfNotRunning;
	private boolean displayClassInfo;
	private boolean full;
	private String envName;
	private String className;

	public static final short SHOW_CHILDREN_DISABLED = 0;
	public static final short SHOW_CHILDREN_1_LEVEL = 1;
	public static final short SHOW_CHILDREN_ALL = 2;
	
	public DisplayCommand() {
		super();
	}
	
	/**
	 * Class-info form: the other fields keep their defaults and are not sent.
	 */
	public DisplayCommand(boolean displayClassInfo) {
		super();
		this.displayClassInfo = displayClassInfo;
	}

	public DisplayCommand(VarName varname, String className, boolean showHex, boolean full, boolean tree) {
		this(varname, className, showHex, full, tree, SHOW_CHILDREN_ALL);
	}
	
	/**
	 * Reuses the hex constructor for varname, className, showHex and full, then adds tree and the
	 * child level. For example, passing SHOW_CHILDREN_1_LEVEL stores 1.
	 */
	public DisplayCommand(VarName varname, String className, boolean showHex, boolean full, boolean tree, short showChildren) {
		this(varname, className, showHex, full);
		this.tree = tree;
		this.showChildren = showChildren;
	}

	/**
	 * Property form. showHex is not a parameter here, so it stays false until setDisplayAsHex is
	 * called.
	 */
	public DisplayCommand(VarName varname, String className, String propertyName, boolean full) {
		super();
		this.varname = varname;
		this.propertyName = propertyName;
		this.className = className;
		this.full = full;
	}

	/**
	 * Variable form used by the chained constructors above; propertyName, envName and tree stay
	 * unset here.
	 */
	public DisplayCommand(VarName varname, String className, boolean showHex, boolean full) {
		super();
		this.varname = varname;
		this.showHex = showHex;
		this.className = className;
		this.full = full;
	}
	
	/**
	 * Environment form; varname and className stay null.
	 */
	public DisplayCommand(String envName, boolean full) {
		super();
		this.envName = envName;
		this.full = full;
	}
	
	public boolean displayFull() {
		return full;
	}
	

	@Override
	public VarName getVarName() {
		return varname;
	}
	
	public String getEnvName() {
		return envName;
	}

	public String getPropertyName() {
		return propertyName;
	}
	
	public boolean displayAsHex() {
		return showHex;
	}
	
	public void setDisplayAsText(boolean showText) {
		this.showText = showText;
	}
	
	public boolean displayAsText() {
		return showText;
	}
	
	public short getShowChildren() {
		return showChildren;
	}

	public void setShowChildren(short showChildren) {
		this.showChildren = showChildren;
	}

	public void setDisplayAsHex(boolean showHex) {
		this.showHex = showHex;
	}
	
	@Override
	public String getClassName() {
		return className;
	}

	public boolean displayAsTree() {
		return tree;
	}

	public boolean displayClassInfo() {
		return displayClassInfo;
	}

	public boolean isDeferredIfNotRunning() {
		return deferredIfNotRunning;
	}

	public void setDeferredIfNotRunning(boolean deferredIfNotRunning) {
		this.deferredIfNotRunning = deferredIfNotRunning;
	}


	@Override
	public int getId() {
		return DisplayCommand.ID ;
	}
	
	@Override
	public String getStringId() {
		return DisplayCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return DisplayCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return DisplayCommand.USAGE;
	}
	
	@Override
	public String getHelpPage() {
		return DisplayCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}


	@Override
	public void writeExternal(DataOutput out) throws IOException {
		out.writeBoolean(displayClassInfo);
		if(!displayClassInfo) {
			// A presence flag comes before the variable so that a null variable can be sent. The
			// order of the fields below must match readExternal exactly.
			out.writeBoolean(varname != null);
			if(varname != null) {
				varname.writeExternal(out);
			}
			RtsUtil.writeUTFOptmz(propertyName, out);
			RtsUtil.writeUTFOptmz(envName, out);
			out.writeBoolean(showHex);
			out.writeBoolean(showText);
			out.writeBoolean(tree);
			out.writeBoolean(deferredIfNotRunning);
			out.writeShort(showChildren);
			RtsUtil.writeUTFOptmz(className, out);
			out.writeBoolean(full);
		}
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		displayClassInfo = in.readBoolean();
		// With displayClassInfo true nothing else is read, so the other fields keep what the
		// instance already held. For example, showChildren stays SHOW_CHILDREN_ALL on a newly
		// created instance.
		if(!displayClassInfo) {
			if(in.readBoolean()) {
				varname = new VarName();
				varname.readExternal(in);
			} else {
				varname = null;
			}
			propertyName = RtsUtil.readUTFOptmz(in);
			envName = RtsUtil.readUTFOptmz(in);
			showHex = in.readBoolean();
			showText = in.readBoolean();
			tree = in.readBoolean();
			deferredIfNotRunning = in.readBoolean();
			showChildren = in.readShort();
			className = RtsUtil.readUTFOptmz(in);
			full  = in.readBoolean();
		}
	}

}
