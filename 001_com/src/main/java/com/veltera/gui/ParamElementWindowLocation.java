package com.veltera.gui;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Where a window goes (paramsetLocation of the client's window): at a screen position given in
 * pixels (changescreenlc, screenline/screencolumn), or at a line and column of the owner window
 * (getatline/getatcolumn, in cells, from 1), moved by add_sub_lines/add_sub_columns pixels and
 * below the owner's tool bars (toolbarsheight). parentid is the owner's client id, -1 none;
 * firstdisplay: the window is shown for the first time. -99999 marks a coordinate not given.
 */
public class ParamElementWindowLocation extends ParamVElement {
	private static final long serialVersionUID = 1L;

	public boolean changescreenlc;
	public boolean firstdisplay;
	public int parentid = -1;
	public float toolbarsheight;
	public float screenline = -99999;
	public float screencolumn = -99999;
	public float getatline = -99999;
	public float getatcolumn = -99999;
	public float add_sub_columns;
	public float add_sub_lines;

	public ParamElementWindowLocation() {
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		changescreenlc = in.readBoolean();
		firstdisplay = in.readBoolean();
		parentid = in.readInt();
		toolbarsheight = in.readFloat();
		screenline = in.readFloat();
		screencolumn = in.readFloat();
		getatline = in.readFloat();
		getatcolumn = in.readFloat();
		add_sub_columns = in.readFloat();
		add_sub_lines = in.readFloat();
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeBoolean(changescreenlc);
		out.writeBoolean(firstdisplay);
		out.writeInt(parentid);
		out.writeFloat(toolbarsheight);
		out.writeFloat(screenline);
		out.writeFloat(screencolumn);
		out.writeFloat(getatline);
		out.writeFloat(getatcolumn);
		out.writeFloat(add_sub_columns);
		out.writeFloat(add_sub_lines);
	}
}
