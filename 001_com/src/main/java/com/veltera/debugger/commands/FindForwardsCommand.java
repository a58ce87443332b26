package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "ff": find text forwards in the source.
 */
public class FindForwardsCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 31;
	public static final String SHORT_DESCRIPTION = " : find text forwards in the source";
	public static final String STRING_ID = "ff";
	public static final String HELP_PAGE = "ff.html";
	public static final String USAGE = "usage: ff text" + eol;

	/** The text to find. */
	private String text;

	public FindForwardsCommand() {
	}

	public FindForwardsCommand(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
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
		RtsUtil.writeUTFOptmz(text, out);
	}

	public void readExternal(DataInput in) throws IOException {
		text = RtsUtil.readUTFOptmz(in);
	}
}
