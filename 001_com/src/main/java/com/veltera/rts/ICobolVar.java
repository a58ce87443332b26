package com.veltera.rts;

import com.veltera.types.CobolNum;

import java.util.Enumeration;

public interface ICobolVar extends CobValue {

	/**
	 * Bit flags for like-style comparisons; LIKE_TRIM sets both trim bits (2|4 = 6).
	 */
	public static final int LIKE_NOT_CS = 1;
	public static final int LIKE_L_TRIM = 2;
	public static final int LIKE_R_TRIM = 4;
	public static final int LIKE_TRIM = LIKE_L_TRIM | LIKE_R_TRIM;

	/**Set content from str, starting from index and taking len chars
	 * possibly trimming it.
	 */
	public boolean set(byte[] str,int index,int len,boolean trim);

	/**
	 * Each set overload returns a boolean status of the assignment.
	 */
	public boolean set(String s);
	public boolean set(String s, boolean trim);
	public boolean set(byte[] ach);
	public boolean set(boolean b);
	public boolean set(byte b);
	public boolean set(char c);
	public boolean set(short s);
	public boolean set(int i);
	public boolean set(long l);
	public boolean set(float f);
	public boolean set(double d);
	public boolean set(CobolNum num);

	/** Set content using the max length.
	 */
	public boolean setUsingMaxLen(byte[] str);

	/**
	 * Copies the content of o into this variable.
	 */
	public void setValue(ICobolVar o);

	/**Set content filling it with spaces*/
	public void setSpace();	

	/**compare current object with o.
	    returns negative if this < o, 0 if this = o, positive if this > o*/
	public int compare(ICobolVar o);

	/**Iterator of the list of redefines*/
	public Enumeration getRedefines();

	/** Iterator of the list of children*/
	public Enumeration getChildren();

	public boolean toboolean();
	public byte tobyte();
	public char tochar();
	public short toshort();
	public int toint();
	public long tolong();
	public float tofloat();
	public double todouble();

	/**
	 * The relation between getLength, length, getMemoryLength and getMaxLength is set by the
	 * implementations.
	 */
	public int getLength();
	public int length();

	/** Indicates the size of memory used by this variable.*/
	public int getMemoryLength();

	public int getMaxLength();
	
	public boolean isFinal();

	public String basicToString();

	/**
	 * Sizes of each table dimension of this item.
	 */
	public int[] getDimensions();

	public int getLastDimension();

	public int getType();

	public int getOffset();

	/**
	 * Returns the table element at the given subscript or subscripts.
	 */
	public ICobolVar intIAt(int i);

	public ICobolVar intIAt(int[] i);

	/**
	 * Same as intIAt(int[]), but the name indicates that no clone is made of the result.
	 */
	public ICobolVar intIAtNoClone(int[] i);

	public ICobolVar intICopy();

	/**
	 * Reference-modification style views, taking a length and an optional starting position.
	 */
	public ICobolVar intISub(int exp);
	
	public ICobolVar intISub(int exp, int from);

	public ICobolVar intIOffs(int offset);

	public int getMaxDimension();

	public ICobolVar getDependingOn();

	/**
	 * Package-private, unlike most members here, so only classes in this package see it.
	 */
	int getDependingDelta();

	public void getBytes(byte[] b, int i);

	public byte[] getBytes();

	public ICobolVar getIParent();

	/**
	 * Overloads chosen by the static target type, so numeric and edited targets get their own move
	 * rules.
	 */
	public ICobolVar moveTo(ICobolVar o);

	public ICobolVar moveTo(INumericVar o);
	
	public ICobolVar moveTo(IPicNumEdit o);

	public boolean isDecimalPointComma();
	
	public boolean isInDynamicTable();

	public boolean isDynamicLength();
	
	public boolean hasDynamicData();

	/** Get the Object associated to this variable*/
	public Object getOId();

	/** Set the Object associated to this variable */
	public void setOId(Object o);

	/** Get the variable name */
	public String getName();

	/**
	 * Package-private initializer taking dimension keys for dynamic tables.
	 */
	void initialize(int[] dimKey, ICobolVar[] vars, boolean isFinalOrAloc);
	public int compareTo(CobolNum num);
	
	public IXMLAttributes getIXMLAttributes();

	public ICobolVar link(ICobolVar var);
	
	public ICobolVar setByVal(boolean byVal);

	public boolean existsDynamicElement(int[] dimKey);
	public int getDynamicCapacity(int[] numElementsKey);
	/**
	 * With exceedAllowed, the capacity may go past its normal limit.
	 */
	public int getDynamicCapacity(int[] numElementsKey, boolean exceedAllowed);
	public void dynSet(ICobolVar item);
	public ICobolVar xmlClone();

	/**Variant of toString that does not call gui.toString()
	 */
	public String toStringNoGui();	
	/** Gives element i + 1 of this table the srcLen[i] characters of source from strOffset[i]. */
	public void moveToTable(String source, int[] strOffset, int[] srcLen, int slen);
	public boolean isJustified();

	/** EXEC SQL DECLARE ... VARIABLE FOR BIT DATA: bound as bytes. */
	public boolean isSqlBinary();
}
