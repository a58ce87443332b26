/*
 * Carries a request to start automatic stepping in one of three forms: a plain start with a delay,
 * a query of the current delay, or a change to it. The static factories Get and Set pick the form
 * by raising one flag, while the constructors leave both flags false. The three fields travel
 * through writeExternal and readExternal in one fixed order.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class AutoOnCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 39;
	public static final String SHORT_DESCRIPTION = " : start autostep";
	public static final String STRING_ID = "ston";
	public static final String HELP_PAGE = "ston.html";
	
	public static final String USAGE = "usage:"+eol+
	"   "+STRING_ID+" [delay]"+eol+"or "+STRING_ID+" -get"+eol+
	"or "+STRING_ID+" -set delay";

	/**
	 * Delay used when none is given; the constructor that takes a delay replaces it.
	 */
	private double delay = 1;

	private boolean get;

	private boolean set;
	

	public AutoOnCommand() {
		super();
	}
	
	public AutoOnCommand(double delay) {
		this.delay = delay;
	}
	
	public static AutoOnCommand Get() {
		AutoOnCommand ret = new AutoOnCommand();
		ret.get = true;
		return ret;
	}
	
	public static AutoOnCommand Set(double delay) {
		AutoOnCommand ret = new AutoOnCommand();
		ret.set = true;
		ret.delay = delay;
		return ret;
	}
	
	@Override
	public int getId() {
		return AutoOnCommand.ID;
	}
	
	@Override
	public String getStringId() {
		return AutoOnCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return AutoOnCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return "";
	}
	
	@Override
	public String getHelpPage() {
		return AutoOnCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() { // there is also stoff string -> on and off 
		return true;
	}

	public double getDelay() {
		return delay ;
	}
	
	public boolean isGet() {
		return get;
	}

	public boolean isSet() {
		return set;
	}
	

	@Override
	public void writeExternal(DataOutput out) throws IOException {
		// The order here must match readExternal: two booleans, then a double. Set(2.5) therefore
		// writes false, true, 2.5, which takes ten bytes.
		out.writeBoolean(get);
		out.writeBoolean(set);
		out.writeDouble(delay);
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		get = in.readBoolean();
		set = in.readBoolean();
		delay = in.readDouble();
	}

}
