package com.veltera.compiler;

import java.util.Vector;

/**
 * The Java expression of the offset of an item inside its level 01 record, for items after a
 * table of variable size or inside tables: the fixed offset plus the 0-based index times the size
 * of each table element holding the item (the subscripts of a SubscriptList less 1).
 */
public class OffsetHelper {
	private final VariableDeclaration vd;
	private final String[] indexes;

	public OffsetHelper(VariableDeclaration vd, SubscriptList sl) {
		this.vd = vd;
		Vector v = new Vector();
		if (sl != null)
			for (int i = 0; i < sl.getItemNum(); i++)
				v.add("(" + ((Subscript) sl.elementAtObject(i)).getCode() + " - 1)");
		indexes = (String[]) v.toArray(new String[v.size()]);
	}

	public OffsetHelper(VariableDeclaration vd, String[] indexes) {
		this.vd = vd;
		this.indexes = indexes;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(vd.getOffset());
		Vector steps = new Vector();
		for (VariableDeclaration v = vd; v != null; v = v.getParent())
			if (v.getOccurs() > 0)
				steps.add(0, Integer.valueOf(v.getPhysicLen()));
		for (int i = 0; i < steps.size() && i < indexes.length; i++)
			sb.append(" + ").append(indexes[i]).append(" * ").append(steps.elementAt(i));
		return sb.toString();
	}
}
