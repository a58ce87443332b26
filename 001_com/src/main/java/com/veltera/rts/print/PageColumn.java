/*
 * Describes one column of a printed page layout (start, indent, separation, font, unit, alignment
 * and transparency) and writes or reads it as a fixed-order binary record. The font is stored as a
 * handle from a HandlesManager, so reading a record back needs a manager that resolves the same
 * handle to a Font. Columns sort by start position.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;
import com.veltera.rts.HandlesManager;

import java.awt.Font;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class PageColumn implements Serializable,Cloneable,Comparable {
	public static final char ALIGN_NONE=' ';
	public static final char ALIGN_LEFT='L';
	public static final char ALIGN_RIGHT='R';
	public static final char ALIGN_CENTER='C';
	public static final char ALIGN_DECIMAL='D';
	public static final char ALIGN_DECIMAL_SUPPRESS='S';

	private boolean pComma;
	private float start,indent,separation;
	private Font font;
	/**
	 * Stays -1 when no font is given.
	 */
	private int fontId=-1;
	private int unit;
	private char align;
	private boolean transparency;

	public PageColumn(GuiFactory factory, HandlesManager hm,
					  boolean pComma,
					  float start,
					  float indent,
					  float separation,
					  Font f,
					  int unit,
					  char align,
					  boolean transparency) {
		this.pComma=pComma;
		this.start=start;
		this.indent=indent;
		this.separation=separation;
		this.font=f;
		if (this.font!=null) {
			this.fontId=hm.newHandle(this.font);
		}
		this.unit=unit;
		this.align=align;
		this.transparency=transparency;
	}

	/**
	 * Reads fields in exactly the order toFile writes them; a change to one must be mirrored in
	 * the other.
	 */
	public PageColumn(GuiFactory factory, HandlesManager hm,RandomAccessFile row) throws IOException {
		this.pComma=row.readBoolean();
		this.start=row.readFloat();
		this.indent=row.readFloat();
		this.separation=row.readFloat();
		this.fontId=row.readInt();
		this.font=(Font)hm.getObject(this.fontId);
		this.unit=row.readInt();
		this.align=row.readChar();
		this.transparency=row.readBoolean();
	}
	/**
	 * Equal starts compare as 0, and a column sorts before any object that is not a PageColumn.
	 */
	public int compareTo(Object o) {
		if (o instanceof PageColumn) {
			PageColumn pc=(PageColumn)o;
			if (start<pc.start) return -1;
			if (start>pc.start) return 1;
			return 0;
		}
		return -1;
	}

	/**
	 * The record takes 1 + 4 + 4 + 4 + 4 + 4 + 2 + 1 = 24 bytes; only the font's handle is
	 * written, not the font.
	 */
	void toFile(RandomAccessFile row) throws IOException {
		row.writeBoolean(pComma);
		row.writeFloat(start);
		row.writeFloat(indent);
		row.writeFloat(separation);
		row.writeInt(fontId);
		row.writeInt(unit);
		row.writeChar(align);
		row.writeBoolean(transparency);
	}

	public boolean getPComma() { return pComma; }
	public float getStart() { return start; }
	public float getIndent() { return indent; }
	public float getSeparation() { return separation; }
	public Font getFont() { return font; }
	public int getUnit() { return unit; }
	public char getAlign() { return align; }
	public boolean getTransparency() { return transparency; }
}
