package com.veltera.rts;

/**
 * A value COBOL code can read: a data item or an expression giving one.
 */
public interface CobValue {
	public boolean toboolean();
	public byte tobyte();
	public char tochar();
	public short toshort();
	public int toint();
	public long tolong();
	public float tofloat();
	public double todouble();
	public boolean isFinal();
	public boolean isDecimalPointComma();
	/** The item the value is read from. */
	public ICobolVar ieval();
}
