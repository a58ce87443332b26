package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A grid: DATA-COLUMNS gives the offsets of the columns in a record, RECORD-TO-ADD adds a row
 * cut at them, X and Y point at a cell whose CELL-DATA can then be set or read.
 */
public class CobolGUIGrid extends BaseGUIControl {

	public CobolGUIGrid(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.GRID;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIGrid(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/** The bits of the heading styles, as the tree view's (the Swing GridViewS style_*). */
	protected long getStyleNumber(String stil) {
		if (stil.equalsIgnoreCase("COLUMN-HEADINGS"))
			return 0x80L;
		if (stil.equalsIgnoreCase("TILED-HEADINGS"))
			return 0x100L;
		if (stil.equalsIgnoreCase("REORDERING-COLUMNS"))
			return 0x800L;
		if (stil.equalsIgnoreCase("SORTABLE-COLUMNS"))
			return 0x1000L;
		return super.getStyleNumber(stil);
	}

	/** A list (DATA-COLUMNS (1, 11) ...) goes to the peer as one text "(1, 11)", as grids read it. */
	protected String componentsetProp(int propId, String[] values, boolean refresh) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.length; i++)
			sb.append(i > 0 ? ", " : "").append(values[i].trim());
		return componentsetProp(propId,
				(ICobolVar) com.veltera.rts.Factory.getStrLiteral(sb.append(")").toString()), -1, refresh);
	}

	/** The text of the cell at column x, row y (1 for the first). */
	public String getCell(int x, int y) {
		setProp("X", String.valueOf(x));
		setProp("Y", String.valueOf(y));
		return getProp("CELL-DATA");
	}
}
