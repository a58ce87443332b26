/*
 * A fluent builder assembles a tree of data item descriptions, starting from a root made by the
 * public constructor or getSectionHelper. Each pic, group or endGroup call on the root adds an
 * item under the current group, and modifiers such as occurs, redefines, value or the xml calls
 * change the item added last. Byte sizes and offsets are computed lazily and cached in fields that
 * start at -1, and the root lays out the whole tree in one pass. Runtime variables come from a
 * generator chosen by the root's opts on the first get, and are then found by name through
 * depth-first search, rename aliases and occurs index or capacity names. The builder cursor, the
 * external helper and the generator choice live on the root, so builder calls must go through the
 * root object.
 */
package com.veltera.java;

import com.veltera.java.generator.AbstractCobolVarGenerator;
import com.veltera.java.generator_n.CobolVarGenerator;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class CobolVarHelper implements CobolVarHelperConst {
	/**
	 * Section name that isLinkage compares with sectionName, which is set only by
	 * getSectionHelper.
	 */
	public static final String LINKAGE_SECTION_NAME = "LINKAGE_SECTION";
	
	/**
	 * Capacity data for an item declared with occursDynamic; capacityName is copied from the
	 * capacity variable when one is given, and getImplicitVar needs both the name and the variable
	 * before it can resolve the capacity by name.
	 */
	public static final class OccursDynamic {
		public ICobolVar capacity;
		public String capacityName;
		public final int upperLimit;
		public final boolean initialized;

		private OccursDynamic(ICobolVar capacity, int upperLimit,
				boolean initialized) {
			this.capacity = capacity;
			if (capacity != null) {
				this.capacityName = capacity.getName();
			}
			this.upperLimit = upperLimit;
			this.initialized = initialized;
		}
		/**
		 * Leaves capacity null, so the name alone is not resolved by getImplicitVar until the
		 * public capacity field is assigned.
		 */
		private OccursDynamic(String capacityName, int upperLimit,
				boolean initialized) {
			this.capacityName = capacityName;
			this.upperLimit = upperLimit;
			this.initialized = initialized;
		}
	}

	/**
	 * Fixed occurs data set by occurs(); indexedName and indexed are parallel arrays matched by
	 * position in getImplicitVar, and this class never fills depOn or indexed itself.
	 */
	public static final class Occurs {
		public int occurs;
		public String depOnName;
		public String[] indexedName;
		public ICobolVar depOn;
		public ICobolVar[] indexed;
	}

	/**
	 * Created lazily by getXA on the first xml call, so getXmlAttributes returns null for an item
	 * that had none.
	 */
	public static final class XmlAttrs {
		public ICobolVar identifier;
		public String identifierName;
		public ICobolVar namespace;
		public String namespaceName;
		public ICobolVar count;
		public String countName;

		public boolean attribute;
		public boolean processingInstr;
		public boolean raw;
		public boolean b64Binary;
		public boolean nullable;
		public boolean bool;
		public boolean hexBinary;
		public boolean cdata;
	}
	/**
	 * Byte sizes for types 8 and 9, indexed by length (digits plus decimals) with column 0 used
	 * when signed and column 1 when unsigned. Each of the four tables has 32 rows, so length must
	 * be 0 to 31 or the lookup throws ArrayIndexOutOfBoundsException. This table serves opts low
	 * bits 2, 5 and 9, and bit value 6 with column 0 whatever the sign.
	 */
	static final int[][] compLenDm = { { 0, 0 }, { 1, 1 }, { 1, 1 }, { 2, 2 },
			{ 2, 2 }, { 3, 3 }, { 3, 3 }, { 4, 3 }, { 4, 4 }, { 4, 4 },
			{ 5, 5 }, { 5, 5 }, { 6, 5 }, { 6, 6 }, { 6, 6 }, { 7, 7 },
			{ 7, 7 }, { 8, 8 }, { 8, 8 }, { 9, 8 }, { 9, 9 }, { 9, 9 },
			{ 10, 10 }, { 10, 10 }, { 11, 10 }, { 11, 11 }, { 11, 11 },
			{ 12, 12 }, { 12, 12 }, { 13, 13 }, { 13, 13 }, { 13, 13 }

	};
	/**
	 * Used when the low four bits of opts are 1, 7 or 10.
	 */
	static final int[][] compLenD1 = { { 0, 0 }, { 1, 1 }, { 1, 1 },
			{ 2, 2 }, { 2, 2 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 },
			{ 4, 4 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 },
			{ 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 12, 12 }, { 12, 12 },
			{ 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 },
			{ 12, 12 }, { 12, 12 }, { 12, 12 }, { 16, 16 }, { 16, 16 },
			{ 16, 16 }

	};
	/**
	 * Fallback table for any low four bits of opts not matched by the other tables.
	 */
	static final int[][] compLenD = { { 0, 0 }, { 2, 2 }, { 2, 2 }, { 2, 2 },
			{ 2, 2 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 },
			{ 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 },
			{ 8, 8 }, { 8, 8 }, { 8, 8 }, { 12, 12 }, { 12, 12 }, { 12, 12 },
			{ 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 }, { 12, 12 },
			{ 12, 12 }, { 12, 12 }, { 16, 16 }, { 16, 16 }, { 16, 16 }

	};
	/**
	 * Used when the low four bits of opts are 3 or 4.
	 */
	static final int[][] compLenDI = { { 0, 0 }, { 2, 2 }, { 2, 2 }, { 2, 2 },
			{ 2, 2 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 },
			{ 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 }, { 8, 8 },
			{ 8, 8 }, { 8, 8 }, { 8, 8 }, { 16, 16 }, { 16, 16 }, { 16, 16 },
			{ 16, 16 }, { 16, 16 }, { 16, 16 }, { 16, 16 }, { 16, 16 },
			{ 16, 16 }, { 16, 16 }, { 16, 16 }, { 16, 16 }, { 16, 16 }

	};

	/**
	 * Option bits inherited from the enclosing group at creation; this class tests 0x10, 0x20,
	 * 0x40, 0x80, 0x100 and the low four bits.
	 */
	public final int opts;
	public final String name;
	public final boolean decimalPointIsComma;
	/**
	 * Type code fixed by the builder method that made the item; it selects the size rule in
	 * getSizeInBytes, with 1 for groups and 2 for picX and ranged renames.
	 */
	private final int type;
	protected final CobolVarHelper parent;
	/**
	 * Filled through setVariable; get() runs the generator when it is still null.
	 */
	private ICobolVar variable;
	/**
	 * Number of fixed occurs on this item and its ancestors, copied from the parent at
	 * construction and raised by occurs(), so a group's occurs must be declared before its
	 * children are added or they will not count it.
	 */
	private int dimension;
	private Occurs occurs;
	private String redefines;
	private String[] renames;
	private OccursDynamic dynamicData;
	/**
	 * Same inheritance as dimension, but for occursDynamic; occurs() and occursDynamic() each
	 * refuse an item that already has the other kind.
	 */
	private int dyDimension;
	private XmlAttrs xml;
	/**
	 * Character or digit count; for numeric pictures it is digits plus decimals, and
	 * getSizeInBytes may raise it by one for types 7, 10 and 11.
	 */
	private int length;
	/**
	 * -1 means not computed yet; picBinary presets it, and setOffset overwrites it for groups.
	 */
	private int sizeInBytes = -1;
	/**
	 * -1 until the root's layout pass reaches this item through setOffset.
	 */
	private int offset = -1;
	private int bitOffset = -1;
	private int bitLength = -1;
	private Vector<CobolVarHelper> children;
	/**
	 * Maps an alias to the original name for renames without a thru item, and is consulted only by
	 * get(String) on this group.
	 */
	private HashMap<String, String> renameVars = new HashMap<String, String>();
	private Map<String, CondName> condNames;
	private ICobolVar value;
	/**
	 * Builder cursor used only on the root: lastGroup receives new items and lastVar is the item
	 * that modifiers change.
	 */
	private CobolVarHelper lastGroup, lastVar;
	/**
	 * Created only on the root, the first time getExternalHelper is called.
	 */
	private CobolVarExternalHelper extHelper;
	private String sectionName;

	private boolean justified;
	private boolean signSeparate;
	private boolean signLeading;
	private int decimals;
	private boolean signed;
	private String picture;

	/**
	 * Justification, sign flags and dimension counts are copied at this moment, so a later change
	 * on the parent does not reach children that already exist. Bit 0x80 of opts decides
	 * decimalPointIsComma.
	 */
	private CobolVarHelper(CobolVarHelper parent, int type, String varName,
			int opts) {
		this.parent = parent;
		this.name = varName;
		this.type = type;
		this.opts = opts;
		this.decimalPointIsComma = (0 != (opts & 0x80));

		if (this.parent != null) {
			justified = parent.justified;
			signSeparate = parent.signSeparate;
			signLeading = parent.signLeading;
			dimension = parent.dimension;
			dyDimension = parent.dyDimension;
		}
	}

	/**
	 * A root is a type 1 group whose cursor points at itself, so the first items are added
	 * directly under it.
	 */
	public CobolVarHelper(String varName, int opts) {
		this(null, 1, varName, opts);
		this.lastGroup = this; // group
		this.lastVar = lastGroup; // last enclosed var
		this.children = new Vector<CobolVarHelper>();
	}

	/**
	 * Returns a {@link CobolVarHelper} for a section.
	 * 
	 * @param sectionName
	 *            the name of the section
	 * @param opts
	 *            options
	 * @return the root {@link CobolVarHelper}
	 */
	public static CobolVarHelper getSectionHelper(String sectionName, int opts) {
		CobolVarHelper helper = new CobolVarHelper(sectionName, opts);
		helper.sectionName = sectionName;
		return helper;
	}

	/**
	 * Adds a group under the current group and moves both cursors into it; the root is returned so
	 * chains continue from it.
	 */
	public CobolVarHelper group(String varName) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 1, varName,
				lastGroup.opts);
		lastGroup.children.addElement(child);
		this.lastGroup = child;
		this.lastVar = lastGroup;
		// The private constructor leaves children null, and a non-null list is what marks a node
		// as a group for the searches and recurAllElementary.
		lastGroup.children = new Vector<CobolVarHelper>();
		return this;
	}

	/**
	 * At the top level nothing changes; otherwise lastVar also becomes the enclosing group, so a
	 * modifier right after endGroup applies to that group.
	 */
	public CobolVarHelper endGroup() {
		if (lastGroup.parent != null)
			this.lastVar = this.lastGroup = lastGroup.parent;
		return this;
	}

	/**
	 * Pattern shared by the elementary builders: a child of lastGroup with its opts becomes
	 * lastVar while lastGroup stays, so the next item is a sibling.
	 */
	public CobolVarHelper picX(String varName, int length) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 2, varName,
				lastGroup.opts);
		child.length = length;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	
	public CobolVarHelper pic1(String varName, int length) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 30, varName,
				lastGroup.opts);
		child.length = length;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}
	
	/**
	 * The bit position and width are stored for getBitOffset and getBitLength; the byte size is
	 * still length.
	 */
	public CobolVarHelper pic1Bit(String varName, int length,int bitOffset, int bitLength) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 31, varName,
				lastGroup.opts);
		child.length = length;
		child.bitLength = bitLength;
		child.bitOffset = bitOffset;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}
	/**
	 * Any-length items have length 0, and types 16, 17 and 27 report a byte size of 0, so they add
	 * nothing to a group's size.
	 */
	public CobolVarHelper picXAnyLength(String varName) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 16, varName,
				lastGroup.opts);
		child.length = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picN(String varName, int length) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 3, varName,
				lastGroup.opts);
		child.length = length;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picNAnyLength(String varName) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 17, varName,
				lastGroup.opts);
		child.length = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picG(String varName, int length) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 26, varName,
				lastGroup.opts);
		child.length = length;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picGAnyLength(String varName) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 27, varName,
				lastGroup.opts);
		child.length = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	/**
	 * pic9("A", 5, 2) gives length 7 and decimals 2, and the size is then 7 bytes unless sign
	 * separate and signed add one.
	 */
	public CobolVarHelper pic9(String varName, int digits, int decimals) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 4, varName,
				lastGroup.opts);
		child.length = digits + decimals;
		child.decimals = decimals;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper objectVar(String varName) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 28, varName,
				lastGroup.opts);
		child.length = 4;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}
	
	/**
	 * The length follows the root's opts: bits 0x10 and 0x100 give 18, 0x10 alone 13, otherwise
	 * 10; getSizeInBytes applies the same test for 8, 5 or 4 bytes.
	 */
	public CobolVarHelper pointer(String varName) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 29, varName,
				lastGroup.opts);
		if ((opts & 0x10) != 0) {
			if ((opts & 0x100) != 0) {
				child.length = 18;
			} else {
				child.length = 13;
			}
		} else {
			child.length = 10;
		}
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	/**
	 * signed is set on lastVar, which pic9 has just made the new item; the other S variants work
	 * the same way.
	 */
	public CobolVarHelper picS9(String varName, int digits, int decimals) {
		pic9(varName, digits, decimals);
		lastVar.signed = true;
		return this;
	}

	/**
	 * With opts bit 0x20 this becomes type 18 like picFloat, 4 bytes; otherwise type 5, whose size
	 * is 2 bytes although length is 4.
	 */
	public CobolVarHelper pic9Comp1(String varName) {
		CobolVarHelper child;

		if ((opts & 0x20) != 0)
			child = new CobolVarHelper(lastGroup, 18, varName, lastGroup.opts);
		else
			child = new CobolVarHelper(lastGroup, 5, varName, lastGroup.opts);

		child.length = 4;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	/**
	 * With bit 0x20 this becomes type 19 like picDouble with 8 bytes; otherwise type 6, sized
	 * length plus one when signed.
	 */
	public CobolVarHelper pic9Comp2(String varName, int digits, int decimals) {
		CobolVarHelper child;

		if ((opts & 0x20) != 0) {
			child = new CobolVarHelper(lastGroup, 19, varName, lastGroup.opts);
			child.length = 8;
		} else {
			child = new CobolVarHelper(lastGroup, 6, varName, lastGroup.opts);
			child.length = digits + decimals;
			child.decimals = decimals;
		}

		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picS9Comp2(String varName, int digits, int decimals) {
		pic9Comp2(varName, digits, decimals);
		lastVar.signed = true;
		return this;
	}

	public CobolVarHelper pic9Comp3(String varName, int digits, int decimals) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 7, varName,
				lastGroup.opts);
		child.length = digits + decimals;
		child.decimals = decimals;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picS9Comp3(String varName, int digits, int decimals) {
		pic9Comp3(varName, digits, decimals);
		lastVar.signed = true;
		return this;
	}

	public CobolVarHelper pic9Comp4(String varName, int digits, int decimals) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 8, varName,
				lastGroup.opts);
		child.length = digits + decimals;
		child.decimals = decimals;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picSBinary(String varName, int digits, int decimals,int sizeInBytes) {
		picBinary(varName, digits, decimals,sizeInBytes);
		lastVar.signed = true;
		return this;
	}

	/**
	 * Presetting sizeInBytes means the size cache check in getSizeInBytes returns it directly, so
	 * the binary tables are skipped; the child also gets opts bit 0x40.
	 */
	public CobolVarHelper picBinary(String varName, int digits, int decimals,int sizeInBytes) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 8, varName,
				lastGroup.opts | 0x40);
		child.length = digits + decimals;
		child.decimals = decimals;
		child.sizeInBytes = sizeInBytes;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picS9Comp4(String varName, int digits, int decimals) {
		pic9Comp4(varName, digits, decimals);
		lastVar.signed = true;
		return this;
	}

	/**
	 * pic9Comp and picS9Comp are plain aliases for the Comp4 builders.
	 */
	public CobolVarHelper pic9Comp(String varName, int digits, int decimals) {
		return pic9Comp4(varName, digits, decimals);
	}

	public CobolVarHelper picS9Comp(String varName, int digits, int decimals) {
		return picS9Comp4(varName, digits, decimals);
	}

	public CobolVarHelper pic9Comp5(String varName, int digits, int decimals) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 9, varName,
				lastGroup.opts);
		child.length = digits + decimals;
		child.decimals = decimals;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picS9Comp5(String varName, int digits, int decimals) {
		pic9Comp5(varName, digits, decimals);
		lastVar.signed = true;
		return this;
	}

	/**
	 * Type 10 takes half the length rounded up, so 5 digits take 3 bytes.
	 */
	public CobolVarHelper pic9Comp6(String varName, int digits, int decimals) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 10, varName,
				lastGroup.opts);
		child.length = digits + decimals;
		child.decimals = decimals;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	/**
	 * Type 11 takes half the length plus one, so 4 digits take 3 bytes.
	 */
	public CobolVarHelper pic9Comp9(String varName, int digits, int decimals) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 11, varName,
				lastGroup.opts);
		child.length = digits + decimals;
		child.decimals = decimals;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picS9Comp9(String varName, int digits, int decimals) {
		pic9Comp9(varName, digits, decimals);
		lastVar.signed = true;
		return this;
	}

	/**
	 * Types 12 and 13 take exactly length bytes.
	 */
	public CobolVarHelper pic9CompN(String varName, int length) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 12, varName,
				lastGroup.opts);
		child.length = length;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper pic9CompX(String varName, int length) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 13, varName,
				lastGroup.opts);
		child.length = length;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	/**
	 * The float, double, short, int, long and native builders below fix both length and byte size
	 * by type: 4 or 8, 2, 4 and 8.
	 */
	public CobolVarHelper picFloat(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 18, varName, lastGroup.opts);
		child.length = 4;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picDouble(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 19, varName, lastGroup.opts);
		child.length = 8;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picShort(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 20, varName, lastGroup.opts);
		child.length = 2;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picInt(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 21, varName, lastGroup.opts);
		child.length = 4;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picLong(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 22, varName, lastGroup.opts);
		child.length = 8;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picSNativeShort(String varName) {
		picNativeShort(varName);
		lastVar.signed = true;
		return this;
	}

	public CobolVarHelper picNativeShort(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 23, varName, lastGroup.opts);
		child.length = 2;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picSNativeInt(String varName) {
		picNativeInt(varName);
		lastVar.signed = true;
		return this;
	}

	public CobolVarHelper picNativeInt(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 24, varName, lastGroup.opts);
		child.length = 4;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picSNativeLong(String varName) {
		picNativeLong(varName);
		lastVar.signed = true;
		return this;
	}

	public CobolVarHelper picNativeLong(String varName) {
		CobolVarHelper child;

		child = new CobolVarHelper(lastGroup, 25, varName, lastGroup.opts);
		child.length = 8;
		child.decimals = 0;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper occurs(int occurs) {
		return occurs(occurs, null, null);
	}

	/**
	 * Fails when occurs is below 1, or when the last item already has a fixed or dynamic occurs;
	 * the message shows the requested and the existing count.
	 */
	public CobolVarHelper occurs(int occurs, String dependingOn,
			String[] indexed) {
		if (occurs < 1 || lastVar.occurs != null || lastVar.dyDimension != 0)
			throw new IllegalArgumentException("par=" + occurs + ", occurs="
					+ (lastVar.occurs != null ? lastVar.occurs.occurs : 0));
		lastVar.occurs = new Occurs();
		lastVar.occurs.occurs = occurs;
		lastVar.occurs.depOnName = dependingOn;
		lastVar.occurs.indexedName = indexed;
		// Only this item's count rises; children created afterwards copy it, which
		// getSizeDimension and getNumDimension rely on.
		lastVar.dimension++;
		return this;
	}

	/**
	 * Fails on a negative upper limit, an existing fixed occurs, or any fixed occurs on this item
	 * or an ancestor.
	 */
	public CobolVarHelper occursDynamic(ICobolVar cap, int upperLimit,
			boolean initialized) {
		if (upperLimit < 0 || lastVar.occurs != null || lastVar.dimension != 0)
			throw new IllegalArgumentException("par=" + upperLimit
					+ ", occurs=" + (lastVar.occurs != null ? lastVar.occurs.occurs : 0));
		lastVar.occurs = null;
		// A dynamic item adds no bytes to its group and is laid out from offset 0 by setOffset.
		lastVar.dyDimension++;
		lastVar.dynamicData = new OccursDynamic(cap, upperLimit, initialized);
		return this;
	}

	public CobolVarHelper occursDynamic(String capName, int upperLimit,
			boolean initialized) {
		if (upperLimit < 0 || lastVar.occurs != null || lastVar.dimension != 0)
			throw new IllegalArgumentException("par=" + upperLimit
					+ ", occurs=" + (lastVar.occurs != null ? lastVar.occurs.occurs : 0));
		lastVar.occurs = null;
		lastVar.dyDimension++;
		lastVar.dynamicData = new OccursDynamic(capName, upperLimit, initialized);
		return this;
	}

	/**
	 * Children created after this call copy the flag, so setting it on a group reaches every item
	 * added to that group later; signSeparate and signLeading behave the same.
	 */
	public CobolVarHelper justRight(boolean justified) {
		lastVar.justified = justified;
		return this;
	}

	public CobolVarHelper signSeparate(boolean signSeparate) {
		lastVar.signSeparate = signSeparate;
		return this;
	}

	public CobolVarHelper signLeading(boolean signLeading) {
		lastVar.signLeading = signLeading;
		return this;
	}

	/**
	 * Computes the size once and caches it; a group sums its children, so the first call on a
	 * group sizes the whole subtree below it.
	 */
	public int getSizeInBytes() {
		if (this.sizeInBytes < 0) {
			switch (type) {
			case 1: // group
				sizeInBytes = 0;

				// Fixed occurs multiplies the element size, e.g. a 4-byte item with occurs 5 adds
				// 20. Items that redefine, rename or are dynamic add nothing, even when they also
				// have an occurs.
				for (CobolVarHelper child : children) {
					if (child.occurs != null && child.redefines == null
							&& child.renames == null)
						sizeInBytes += child.getSizeInBytes()
								* child.occurs.occurs;
					else if (child.redefines == null && child.renames == null
							&& child.dynamicData == null)
						sizeInBytes += child.getSizeInBytes();
				}
				break;
			case 2:
				// A ranged rename spans from the start of the first item to the end of the thru
				// item, e.g. offsets 10 and 20 with a thru size of 4 give 14; this triggers the
				// root layout pass. If either name is not found the length is used.
				if (renames != null) {
					CobolVarHelper root = getRoot();
					CobolVarHelper varFrom = root.getHelper(renames[0]);
					CobolVarHelper varTo = root.getHelper(renames[1]);
					if (varFrom != null && varTo != null)
						sizeInBytes = varTo.getOffset() + varTo.getSizeInBytes()
								- varFrom.getOffset();
					else
						sizeInBytes = length;
				} else {
					sizeInBytes = length;
				}
				break;
			case 3:
			case 26:
				sizeInBytes = length * 2;
				break;
			// Sign separate adds a byte only when signed: picS9 with 5 digits and 2 decimals and
			// signSeparate gives 8 bytes.
			case 4:
				if (signSeparate) {
					if (signed)
						sizeInBytes = length + 1;
					else
						sizeInBytes = length;
				} else
					sizeInBytes = length;
				break;
			case 5:
				sizeInBytes = 2;
				break;
			case 6:
				if (signed)
					sizeInBytes = length + 1;
				else
					sizeInBytes = length;
				break;
			// The size comes from the length before the adjustment: 5 digits give 3 bytes, and 4
			// digits also give 3, with bit 0x40 raising length to 5.
			case 7:
				sizeInBytes = length / 2 + 1;
				if ((length & 1) == 0 && (opts & 0x40) != 0)
					length++;
				break;
			case 8:
			case 9:
				// The low four bits of opts pick the table and the sign picks the column.
				switch (opts & 0x0f) {
				case 1:
				case 7:
				case 10:
					sizeInBytes = compLenD1[length][signed ? 0 : 1];
					break;
				case 2:
				case 5:
				case 9:
					sizeInBytes = compLenDm[length][signed ? 0 : 1];
					break;
				case 3:
				case 4:
					sizeInBytes = compLenDI[length][signed ? 0 : 1];
					break;
				case 6:
					sizeInBytes = compLenDm[length][0];
					break;
				default:
					sizeInBytes = compLenD[length][signed ? 0 : 1];
					break;
				}
				break;

			// 5 digits give 2 plus one byte, 3 in all; an even count adds nothing, and bit 0x40
			// also raises an odd length by one.
			case 10:
				sizeInBytes = length / 2;
				if ((length & 1) == 1) {
					if ((opts & 0x40) != 0)
						length++;
					sizeInBytes++;
				}
				break;
			// Here the length is raised before dividing: 5 digits with bit 0x40 become 6 and take
			// 4 bytes, and without it 3.
			case 11:
				if ((length & 1) == 1 && (opts & 0x40) != 0)
					length++;
				sizeInBytes = length / 2 + 1;
				break;
			case 12:
				sizeInBytes = length;
				break;
			case 13:
				sizeInBytes = length;
				break;
			case 14:
			case 15:
				sizeInBytes = length;
				break;
			case 16:
			case 17:
			case 27:
				sizeInBytes = 0;
				break;
			case 18:
				sizeInBytes = 4;
				break;
			case 19:
				sizeInBytes = 8;
				break;
			case 20:
				sizeInBytes = 2;
				break;
			case 21:
				sizeInBytes = 4;
				break;
			case 22:
				sizeInBytes = 8;
				break;
			case 23:
				sizeInBytes = 2;
				break;
			case 24:
				sizeInBytes = 4;
				break;
			case 25:
				sizeInBytes = 8;
				break;
			case 28:
				sizeInBytes = 4;
				break;
			case 29:
				if ((opts & 0x10) != 0) {
					if ((opts & 0x100) != 0) {
						sizeInBytes = 8;
					} else {
						sizeInBytes = 5;
					}
				} else {
					sizeInBytes = 4;
				}
				break;
			case 30: // pic1
				sizeInBytes = length;
				break;
			case 31: // pic1bit
				sizeInBytes = length;
				break;
				
				
			// Any type code without a rule is reported as an internal error, so a new builder type
			// must also get a case here.
			default:
				throw new RuntimeException("Internal error: getSizeInBytes("
						+ type + ')');
			}
		}
		return sizeInBytes;
	}

	/**
	 * A non-root item asks its parent, which climbs to the root; the root's setOffset(0) then
	 * places the whole tree, this item included.
	 */
	public int getOffset() {
		if (this.offset < 0) {
			if (parent == null) {
				setOffset(0);
			} else {
				parent.getOffset();
			}
		}
		return offset;
	}

	/**
	 * Places this item and, for a group, every child in declaration order; the offset parameter is
	 * reused as the running position while this.offset keeps the start.
	 */
	public void setOffset(int offset) {
		// A dynamic item is laid out from 0 whatever position its group passes in.
		if(dynamicData != null)
			offset = 0;
		this.offset = offset;
		if (type == 1) {
			for (CobolVarHelper child : children) {
				if (child.redefines == null && child.renames == null
						&& child.dynamicData == null) {
					// Only ordinary children advance the running position, a fixed occurs by size
					// times count: 4 bytes with occurs 3 from 10 moves it to 22.
					child.setOffset(offset);
					if (child.occurs != null)
						offset += child.getSizeInBytes() * child.occurs.occurs;
					else
						offset += child.getSizeInBytes();
				} else if (child.redefines != null) {
					// A redefining child shares the offset of the item it names, looked up in this
					// tree and then in the external helper; that item must already have been
					// placed, which holds when it comes earlier, or its offset is still -1.
					CobolVarHelper xref;
					if ((xref = getRoot().getHelper(child.redefines)) != null
							|| (xref = getExternalHelper().getHelper(
									child.redefines)) != null)
						child.setOffset(xref.offset);
					else
						child.setOffset(offset);
				} else if (child.renames != null) {
					// A ranged rename starts at its first item's offset, falling back to the
					// running position when that name is not found.
					CobolVarHelper xref = getRoot().getHelper(child.renames[0]);
					if (xref != null)
						child.setOffset(xref.offset);
					else
						child.setOffset(offset);
				} else
					child.setOffset(offset);
			}
			// The group's cached size becomes the space its ordinary children used, replacing
			// anything getSizeInBytes stored; a group at 10 whose children end at 24 gets 14.
			sizeInBytes = offset - this.offset;
		}
	}

	/**
	 * For fixed occurs, walks up from this item and fills the array from the innermost level
	 * outward with each occurring item's byte size: group A occurs 3 of 20 bytes holding B occurs
	 * 5 of 4 bytes gives {20, 4} for B.
	 */
	public int[] getSizeDimension() {
		int[] sd = null;
		CobolVarHelper current = this;
		if (dimension > 0) {
			sd = new int[dimension];
			for (int i = dimension - 1; i >= 0; current = current.parent) {
				if (current.occurs != null)
					sd[i--] = current.getSizeInBytes();
			}
		} else if(dyDimension > 0) {
			sd = new int[dyDimension];
		}
		return sd;
	}

	
	/**
	 * Same walk as getSizeDimension but records occurs counts, so the A and B example gives {3,
	 * 5}.
	 */
	public int[] getNumDimension() {
		int[] sd = null;
		CobolVarHelper current = this;
		if (dimension > 0) {
			sd = new int[dimension];
			for (int i = dimension - 1; i >= 0; current = current.parent) {
				if (current.occurs != null)
					sd[i--] = current.occurs.occurs;
			}
		} else if(dyDimension > 0) {
			sd = new int[dyDimension];
		}
		return sd;
	}

	
	public boolean isJustified() {
		return justified;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isSignSeparate() {
		return signSeparate;
	}

	public boolean isSignLeading() {
		return signLeading;
	}

	
	public boolean isInDynamic() {
		return dyDimension > 0;
	}

	
	public int getLength() {
		return length;
	}

	public int getDecimals() {
		return decimals;
	}

	public CobolVarHelper getParent() {
		return this.parent;
	}

	/**
	 * Returns null for elementary items, which have no children list.
	 */
	public Enumeration<CobolVarHelper> childrenElements() {
		return children != null ? children.elements() : null;
	}

	private void createAllVars() {
		createCobolVarGenerator().generateVars();
	}

	/**
	 * The generator is always built for the root: opts bit 0x10 chooses the generator_n class,
	 * otherwise the one in the generator package.
	 */
	AbstractCobolVarGenerator createCobolVarGenerator() {
		if (parent != null)
			return parent.createCobolVarGenerator();
		if ((opts & 0x10) != 0)
			return new CobolVarGenerator(this);
		return new com.veltera.java.generator.CobolVarGenerator(this);
	}

	public void setVariable(ICobolVar cobolVar) {
		this.variable = cobolVar;
	}

	/**
	 * The first call with no variable runs the root generator over the whole tree; later calls
	 * return the stored value.
	 */
	public ICobolVar get() {
		if (variable == null) {
			createAllVars();
		}
		return variable;
	}

	/**
	 * Resolution order is rename alias, this item's own name, its occurs index or capacity names,
	 * then the children depth first with the first match winning; a null name gives null.
	 */
	public ICobolVar get(String varName) {

		ICobolVar cobolVar = null;
		if (varName != null) {
			// The alias map is this node's own, so an alias resolves only when the search passes
			// through the group that declared the renames.
			String varNameRV = renameVars.get(varName);
			if (varNameRV != null) {
				// find the var name in the child with the rename
				varName = varNameRV;
			}
			if (varName.equals(this.name)) {
				cobolVar = get();
			} else if ((cobolVar = getImplicitVar(varName)) != null) {
				// Nothing to do
			} else {
				if (this.children != null) {
					Iterator<CobolVarHelper> it = children.iterator();
					while (it.hasNext() && (cobolVar = it.next().get(varName)) == null)
						;
				}
			}
		}
		return cobolVar;
	}

	/**
	 * Index names match indexed variables by position; the loop is bounded by indexed, so
	 * indexedName must be at least as long.
	 */
	private ICobolVar getImplicitVar(String varName) {
		if (this.occurs != null && this.occurs.indexedName != null
				&& this.occurs.indexed != null) {
			for (int i = 0; i < this.occurs.indexed.length; i++) {
				if (varName.equals(this.occurs.indexedName[i])) {
					return this.occurs.indexed[i];
				}
			}
		}
		if (this.dynamicData != null && this.dynamicData.capacityName != null
				&& this.dynamicData.capacity != null) {
			if (varName.equals(this.dynamicData.capacityName)) {
				return this.dynamicData.capacity;
			}
		}
		return null;
	}

	private CobolVarHelper getRoot() {
		CobolVarHelper root = this;
		while (root.parent != null)
			root = root.parent;
		return root;
	}

	/**
	 * Depth-first search that includes this node and returns the first match in declaration order;
	 * a null name throws NullPointerException.
	 */
	public CobolVarHelper getHelper(String varName) {
		CobolVarHelper cobolVarHelper = null;
		if (varName.equals(this.name)) {
			cobolVarHelper = this;
		} else if (this.children != null) {
			Iterator<CobolVarHelper> it = children.iterator();
			while (it.hasNext()
					&& (cobolVarHelper = it.next().getHelper(varName)) == null)
				;
		}
		return cobolVarHelper;
	}

	/**
	 * Returns null both when the name is not found and when the variable is not numeric.
	 */
	public INumericVar getNum(String name) {
		ICobolVar cobolVar = get(name);
		if (cobolVar instanceof INumericVar) {
			return (INumericVar) cobolVar;
		}
		return null;
	}

	public OccursDynamic getDynamicData() {
		return dynamicData;
	}

	public Occurs getOccurs() {
		return occurs;
	}

	public ICobolVar[] getAllElementary() {
		ArrayList<ICobolVar> vars = new ArrayList<ICobolVar>();
		recurAllElementary(this, vars);
		return vars.toArray(new ICobolVar[vars.size()]);
	}

	/**
	 * Groups recurse into their children; leaves call get(), which may trigger generation, and a
	 * dimensioned leaf is expanded into one variable per element.
	 */
	private static void recurAllElementary(CobolVarHelper gen,
			ArrayList<ICobolVar> vars) {
		if (gen.children != null) {
			Iterator<CobolVarHelper> it = gen.children.iterator();
			while (it.hasNext()) {
				recurAllElementary(it.next(), vars);
			}
		} else {
			ICobolVar icv = gen.get();
			int[] dim = icv.getDimensions();
			if (dim == null) {
				vars.add(gen.get());
			} else {
				recurAdd(icv, new int[dim.length], -1, dim, vars);
			}
		}
	}

	/**
	 * mix starts at -1 and is raised on entry; indexes are 1-based and the last varies fastest, so
	 * dimensions {2, 3} add six elements in the order (1,1), (1,2), (1,3), (2,1) and so on. The
	 * same ix array is reused for every element.
	 */
	private static void recurAdd(ICobolVar icv, int[] ix, int mix, int[] dim,
			ArrayList<ICobolVar> vars) {
		mix++;
		if (mix == dim.length) {
			vars.add(icv.intIAt(ix));
		} else {
			for (int i = 1; i <= dim[mix]; i++) {
				ix[mix] = i;
				recurAdd(icv, ix, mix, dim, vars);
			}
		}
	}

	/**
	 * Edited pictures keep the picture string for getPicture; types 15 and 14 take exactly length
	 * bytes.
	 */
	public CobolVarHelper picNumEdit(String varName, int length, String picture) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 15, varName,
				lastGroup.opts);
		child.length = length;
		child.decimals = 0;
		child.picture = picture;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	public CobolVarHelper picAlphaEdit(String varName, int length, String picture) {
		CobolVarHelper child = new CobolVarHelper(lastGroup, 14, varName,
				lastGroup.opts);
		child.length = length;
		child.decimals = 0;
		child.picture = picture;
		lastVar = child;
		lastGroup.children.addElement(child);
		return this;
	}

	/**
	 * Conditions are kept per item in a map created on first use, so a repeated name replaces the
	 * earlier entry.
	 */
	public CobolVarHelper condName(String condName, ICobolVar varFrom,
			ICobolVar[]... varThru) {
		if (lastVar.condNames == null) {
			lastVar.condNames = new HashMap<String, CondName>();
		}
		lastVar.condNames.put(condName, new CondName(lastVar, varFrom, varThru));
		return this;
	}

	/**
	 * The name is only recorded here; setOffset resolves it during layout, and the item adds
	 * nothing to its group's size.
	 */
	public CobolVarHelper redefines(String varNameFrom) {
		lastVar.redefines = varNameFrom;
		return this;
	}

	/**
	 * With a thru name a new type 2 item records the range and gets its size from the span;
	 * without one the existing item is added to the current group a second time under an alias.
	 * When that name is not found nothing changes, lastVar included.
	 */
	public CobolVarHelper renames(String varName, String varNameFrom,
			String varNameThru) {
		if (varNameThru != null) {
			CobolVarHelper child = new CobolVarHelper(lastGroup, 2, varName,
					lastGroup.opts);
			lastGroup.children.addElement(child);
			lastVar = child;
			lastVar.renames = new String[] { varNameFrom, varNameThru };
		} else {
			CobolVarHelper cvRed = getRoot().getHelper(varNameFrom);
			if (cvRed != null) {
				lastVar = cvRed;
				lastGroup.children.addElement(lastVar);
				lastGroup.renameVars.put(varName, varNameFrom);
			}
		}
		return this;
	}

	public CobolVarHelper value(ICobolVar value) {
		lastVar.value = value;
		return this;
	}

	/**
	 * Creates the attribute holder on first use so items without XML settings keep xml null.
	 */
	private XmlAttrs getXA() {
		if (xml == null)
			xml = new XmlAttrs();
		return xml;
	}

	/**
	 * Each xml setter changes only the last item added, through its own lazily created attribute
	 * holder.
	 */
	public CobolVarHelper xmlIdentifier(ICobolVar identifier) {
		lastVar.getXA().identifier = identifier;
		return this;
	}

	public CobolVarHelper xmlIdentifier(String identifierName) {
		lastVar.getXA().identifierName = identifierName;
		return this;
	}

	public CobolVarHelper xmlNamespace(ICobolVar namespace) {
		lastVar.getXA().namespace = namespace;
		return this;
	}

	public CobolVarHelper xmlNamespace(String namespaceName) {
		lastVar.getXA().namespaceName = namespaceName;
		return this;
	}

	public CobolVarHelper xmlCount(ICobolVar count) {
		lastVar.getXA().count = count;
		return this;
	}

	public CobolVarHelper xmlCount(String countName) {
		lastVar.getXA().countName = countName;
		return this;
	}

	public CobolVarHelper xmlAttribute(boolean attribute) {
		lastVar.getXA().attribute = attribute;
		return this;
	}

	public CobolVarHelper xmlProcessingInstruction(boolean processingInstr) {
		lastVar.getXA().processingInstr = processingInstr;
		return this;
	}

	public CobolVarHelper xmlRaw(boolean raw) {
		lastVar.getXA().raw = raw;
		return this;
	}

	public CobolVarHelper xmlBase64Binary(boolean b64Binary) {
		lastVar.getXA().b64Binary = b64Binary;
		return this;
	}

	public CobolVarHelper xmlHexBinary(boolean hexBinary) {
		lastVar.getXA().hexBinary = hexBinary;
		return this;
	}

	public CobolVarHelper xmlNullable(boolean nullable) {
		lastVar.getXA().nullable = nullable;
		return this;
	}

	public CobolVarHelper xmlBoolean(boolean bool) {
		lastVar.getXA().bool = bool;
		return this;
	}

	public CobolVarHelper xmlCdata(boolean cdata) {
		lastVar.getXA().cdata = cdata;
		return this;
	}

	public ICobolVar getValue() {
		return value;
	}

	public XmlAttrs getXmlAttributes() {
		return xml;
	}

	/**
	 * Checks this item's own conditions first, then searches the children depth first and returns
	 * the first match.
	 */
	public CondName getCondName(String condName) {
		CondName cn;
		if (condNames != null && (cn = condNames.get(condName)) != null)
			return cn;
		if (children != null) {
			for (CobolVarHelper child : children) {
				if ((cn = child.getCondName(condName)) != null)
					return cn;
			}
		}
		return null;
	}

	public String getPicture() {
		return picture;
	}

	public String getRedefines() {
		return redefines;
	}

	public String[] getRenames() {
		return renames;
	}

	/**
	 * True only for a root made by getSectionHelper with the linkage section name.
	 */
	public boolean isLinkage() {
		return LINKAGE_SECTION_NAME.equals(sectionName);
	}

	public boolean isSection() {
		return sectionName != null;
	}

	public int getType() {
		return type;
	}

	/**
	 * Every node delegates to the root, so the whole tree shares one external helper, created with
	 * the root's opts.
	 */
	public CobolVarExternalHelper getExternalHelper() {
		if (parent != null)
			return parent.getExternalHelper();
		if (extHelper == null)
			extHelper = new CobolVarExternalHelper(opts);
		return extHelper;
	}

	/**
	 * @return the bitOffset
	 */
	public int getBitOffset() {
		// Stays -1 unless the item was made by pic1Bit, as does bitLength.
		return bitOffset;
	}

	/**
	 * @return the bitLength
	 */
	public int getBitLength() {
		return bitLength;
	}

}
