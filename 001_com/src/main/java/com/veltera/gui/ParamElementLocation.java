/*
 * Holds eight float coordinates and nine boolean flags for an element and serializes them
 * compactly. writeExternal first writes the superclass data, then one short mask that packs the
 * booleans together with presence bits for the floats, then only the floats that differ from their
 * defaults. readExternal mirrors this: it resets the defaults, reads the mask, and pulls each
 * float only when its bit is set, in the same order. isEqual and copyinto work field by field over
 * every float and boolean, leaving the base element data aside.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementLocation extends ParamVElement implements Externalizable {
    private static final long serialVersionUID = 12128918291L;
    /**
     * Bit values of the single short mask written before the optional floats; each flag or float
     * group owns one bit, the highest being 16384, so every combination stays below the short sign
     * bit.
     */
    private static final int ATLINECV_TRUE = 1;
    private static final int ATCOLUMNCV_TRUE = 2;
    private static final int CHANGEATLINE_TRUE = 4;
    private static final int CHANGEATCOLUMN_TRUE = 8;
    private static final int ATLINEINPIXEL_TRUE = 16;
    private static final int ATCOLUMNINPIXEL_TRUE = 32;
    private static final int AUTOADVANCINGLINE_TRUE = 64;
    private static final int NOADVANCING_TRUE = 128;
    private static final int ISINTOOLBAR_TRUE = 256;
    private static final int HAVEADDSUBLINE_TRUE = 512;
    private static final int HAVEADDSUBCOL_TRUE = 1024;
    private static final int HAVERELOCLINECOL_TRUE = 2048;
    private static final int HAVESWLINECOL_TRUE = 4096;
    private static final int GETATLINE_NOT__1 = 8192;
    private static final int GETATCOL_NOT__1 = 16384;
    /**
     * -1 marks these two as absent: writeExternal sends them, and sets their mask bit, only when
     * they are zero or greater, and readExternal restores -1 when the bit is missing.
     */
    public float getAtLine;
    public float getAtColumn;
    /**
     * The remaining six floats are written only when non-zero; the reloc and parentSW pairs share
     * one bit each, so both values of a pair travel together if either is non-zero.
     */
    public float addsublines;
    public float addsubcolumns;
    public float relocAtLine;
    public float relocAtColumn;
    public float parentSWgetAtLine;
    public float parentSWgetAtColumn;
    public boolean atLineCV;
    public boolean atColumnCV;
    public boolean changeAtLine;
    public boolean changeAtColumn;
    public boolean atLineInPixel;
    public boolean atColumnInPixel;
    public boolean autoadvancingline;
    public boolean noadvancing;
    public boolean isInToolBar;

    public ParamElementLocation() {
    }

    public ParamElementLocation(short nelem) {
        super(nelem);
    }

    @Override // com.veltera.gui.ParamVElement, java.io.Externalizable
    public void readExternal(ObjectInput s) throws IOException, ClassNotFoundException {
        super.readExternal(s);
        // Reset the sentinels and every boolean first, so a flag absent from the mask reads as -1
        // or false instead of a value left over on this object.
        this.getAtLine = -1.0f;
        this.getAtColumn = -1.0f;
        this.atLineCV = false;
        this.atColumnCV = false;
        this.changeAtLine = false;
        this.changeAtColumn = false;
        this.isInToolBar = false;
        this.atLineInPixel = false;
        this.atColumnInPixel = false;
        this.autoadvancingline = false;
        this.noadvancing = false;
        short small_eloc = s.readShort();
        // A mask of zero means nothing follows the short; since no bit reaches the sign bit, any
        // non-zero mask is positive and enters this branch.
        if (small_eloc > 0) {
            // Floats are read in the order writeExternal emits them (getAtLine, getAtColumn,
            // addsublines, addsubcolumns, then the two pairs), and reordering either side shifts
            // every later value.
            if ((small_eloc & 8192) == 8192) {
                this.getAtLine = s.readFloat();
            }
            if ((small_eloc & GETATCOL_NOT__1) == 16384) {
                this.getAtColumn = s.readFloat();
            }
            if ((small_eloc & 1) == 1) {
                this.atLineCV = true;
            }
            if ((small_eloc & 2) == 2) {
                this.atColumnCV = true;
            }
            if ((small_eloc & CHANGEATLINE_TRUE) == 4) {
                this.changeAtLine = true;
            }
            if ((small_eloc & CHANGEATCOLUMN_TRUE) == 8) {
                this.changeAtColumn = true;
            }
            if ((small_eloc & ATLINEINPIXEL_TRUE) == 16) {
                this.atLineInPixel = true;
            }
            if ((small_eloc & 32) == 32) {
                this.atColumnInPixel = true;
            }
            if ((small_eloc & 64) == 64) {
                this.autoadvancingline = true;
            }
            if ((small_eloc & 128) == 128) {
                this.noadvancing = true;
            }
            if ((small_eloc & ISINTOOLBAR_TRUE) == 256) {
                this.isInToolBar = true;
            }
            if ((small_eloc & 512) == 512) {
                this.addsublines = s.readFloat();
            }
            if ((small_eloc & 1024) == 1024) {
                this.addsubcolumns = s.readFloat();
            }
            if ((small_eloc & 2048) == 2048) {
                this.relocAtLine = s.readFloat();
                this.relocAtColumn = s.readFloat();
            }
            if ((small_eloc & 4096) == 4096) {
                this.parentSWgetAtLine = s.readFloat();
                this.parentSWgetAtColumn = s.readFloat();
            }
        }
    }

    @Override // com.veltera.gui.ParamVElement, java.io.Externalizable
    public void writeExternal(ObjectOutput s) throws IOException {
        super.writeExternal(s);
        // Example: getAtLine 2.5, getAtColumn -1, atLineCV true, addsublines 1.0 and everything
        // else at default give 8192 | 1 | 512 = 8705, after which only 2.5 and 1.0 are written.
        short small_eloc = (short) (0 | (this.getAtLine >= 0.0f ? (short) 8192 : (short) 0) | (this.getAtColumn >= 0.0f ? (short) 16384 : (short) 0) | (this.atLineCV ? (short) 1 : (short) 0) | (this.atColumnCV ? (short) 2 : (short) 0) | (this.changeAtLine ? (short) 4 : (short) 0) | (this.changeAtColumn ? (short) 8 : (short) 0) | (this.atLineInPixel ? (short) 16 : (short) 0) | (this.atColumnInPixel ? (short) 32 : (short) 0) | (this.autoadvancingline ? (short) 64 : (short) 0) | (this.noadvancing ? (short) 128 : (short) 0) | (this.isInToolBar ? (short) 256 : (short) 0) | (this.addsublines != 0.0f ? (short) 512 : (short) 0) | (this.addsubcolumns != 0.0f ? (short) 1024 : (short) 0) | ((this.relocAtLine == 0.0f && this.relocAtColumn == 0.0f) ? (short) 0 : (short) 2048) | ((this.parentSWgetAtLine == 0.0f && this.parentSWgetAtColumn == 0.0f) ? (short) 0 : (short) 4096));
        s.writeShort(small_eloc);
        if (this.getAtLine >= 0.0f) {
            s.writeFloat(this.getAtLine);
        }
        if (this.getAtColumn >= 0.0f) {
            s.writeFloat(this.getAtColumn);
        }
        if (this.addsublines != 0.0f) {
            s.writeFloat(this.addsublines);
        }
        if (this.addsubcolumns != 0.0f) {
            s.writeFloat(this.addsubcolumns);
        }
        // A pair is written in full when either half is non-zero, matching the single 2048 bit in
        // the mask, so a zero half is still sent.
        if (this.relocAtLine != 0.0f || this.relocAtColumn != 0.0f) {
            s.writeFloat(this.relocAtLine);
            s.writeFloat(this.relocAtColumn);
        }
        if (this.parentSWgetAtLine != 0.0f || this.parentSWgetAtColumn != 0.0f) {
            s.writeFloat(this.parentSWgetAtLine);
            s.writeFloat(this.parentSWgetAtColumn);
        }
    }

    /**
     * Compares every field with exact float equality, so values that differ by rounding count as
     * different; a null argument gives false.
     */
    public boolean isEqual(ParamElementLocation l) {
        return l != null && this.getAtLine == l.getAtLine && this.getAtColumn == l.getAtColumn && this.addsublines == l.addsublines && this.addsubcolumns == l.addsubcolumns && this.relocAtLine == l.relocAtLine && this.relocAtColumn == l.relocAtColumn && this.parentSWgetAtLine == l.parentSWgetAtLine && this.parentSWgetAtColumn == l.parentSWgetAtColumn && this.atLineCV == l.atLineCV && this.atColumnCV == l.atColumnCV && this.changeAtLine == l.changeAtLine && this.changeAtColumn == l.changeAtColumn && this.atLineInPixel == l.atLineInPixel && this.atColumnInPixel == l.atColumnInPixel && this.autoadvancingline == l.autoadvancingline && this.noadvancing == l.noadvancing && this.isInToolBar == l.isInToolBar;
    }

    /**
     * Copies every field into the given object, overwriting it completely; a null target is
     * ignored and the base ParamVElement data is not touched.
     */
    public void copyinto(ParamElementLocation l) {
        if (l != null) {
            l.getAtLine = this.getAtLine;
            l.getAtColumn = this.getAtColumn;
            l.addsublines = this.addsublines;
            l.addsubcolumns = this.addsubcolumns;
            l.relocAtLine = this.relocAtLine;
            l.relocAtColumn = this.relocAtColumn;
            l.parentSWgetAtLine = this.parentSWgetAtLine;
            l.parentSWgetAtColumn = this.parentSWgetAtColumn;
            l.atLineCV = this.atLineCV;
            l.atColumnCV = this.atColumnCV;
            l.changeAtLine = this.changeAtLine;
            l.changeAtColumn = this.changeAtColumn;
            l.atLineInPixel = this.atLineInPixel;
            l.atColumnInPixel = this.atColumnInPixel;
            l.autoadvancingline = this.autoadvancingline;
            l.noadvancing = this.noadvancing;
            l.isInToolBar = this.isInToolBar;
        }
    }
}
