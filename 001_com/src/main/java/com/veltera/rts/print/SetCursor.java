/*
 * A print command with code 11 that moves the pen to x and y, given either in points or in
 * character cells. Static fields record the position of the most recently constructed command
 * across all instances. Each new command saves those values as its "prev" values before it
 * overwrites them. Commands read from a file update neither the statics nor their own prev fields.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetCursor extends PrintCommand {

	/**
	 * These values are shared by every instance and every caller, not kept per printer.
	 */
	private static double lastX=0;
	private static double lastY=0;
	private static boolean lastCells=false;
	private double x, y;
	private boolean cells;

	// position of the previously created cursor command
	private double prevX;
	private double prevY;
	private boolean prevCells;
	
	/**
	 * The previous values must be copied before the statics are overwritten, or prev would equal
	 * the new position.
	 */
	private void init(double x, double y, boolean cells) {
		prevX=lastX;
		prevY=lastY;
		prevCells=lastCells;
		this.x = x;
		this.lastX = x;
		this.y = y;
		this.lastY = y;
		this.cells = cells;
		this.lastCells = cells;
	}

	public SetCursor(GuiFactory gf, double x, double y, boolean cells) {
		super(gf, 11);
		init(x, y, cells);
	}

	/**
	 * Reading from a file leaves prevX, prevY and prevCells at 0 and false.
	 */
	public SetCursor(GuiFactory gf, RandomAccessFile file) throws IOException {
		super(gf, 11);
		x = file.readDouble();
		y = file.readDouble();
		cells = file.readBoolean();
	}

	void toFile(RandomAccessFile file) throws IOException {
		file.writeDouble(x);
		file.writeDouble(y);
		file.writeBoolean(cells);
	}

	public boolean testPrint(PrintContext pm, Graphics2D g2, PageFormat format) {
		// The graphics passed on is null because print only uses the context.
		return print(pm, null, format);
	}
	
	public boolean print(PrintContext pm, Graphics2D g2, PageFormat format) {
		// In cell mode, x is multiplied by the advance of "0" and y by the cell height. For
		// example, x = 10 with an advance of 6 puts the pen at 60.
		if (cells) {
			TextLayout tl = new TextLayout("0", pm.font,
					pm.frc);
			float h = getCellHeight(pm,tl);
			float w = tl.getAdvance();
			pm.pen.x = (float) (x * w);
			pm.pen.y = (float) (y * h);
		} else {
			pm.pen.x = (float) x;
			pm.pen.y = (float) y;
		}
		
		return true;
	}

	public double getPrevX() {
		return this.prevX;
	}

	public double getPrevY() {
		return this.prevY;
	}

	public boolean getPrevCells() {
		return this.prevCells;
	}
	
	public static double getLastX() {
		return SetCursor.lastX;
	}

	public static double getLastY() {
		return SetCursor.lastY;
	}

	public static boolean getLastCells() {
		return SetCursor.lastCells;
	}

}
