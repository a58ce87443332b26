package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "fb": find text backwards in the source.
 */
public class FindBackwardsCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 32;
	public static final String SHORT_DESCRIPTION = " : find text backwards in the source";
	public static final String STRING_ID = "fb";
	public static final String HELP_PAGE = "fb.html";
	public static final String USAGE = "usage: fb text" + eol;

	/** The text to find. */
	private String text;

	public FindBackwardsCommand() {
	}

	public FindBackwardsCommand(String text) {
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
