package com.veltera.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Writes the data of a program compiled with -jjms, section by section, from the tree of items
 * the program builds (Vd). Items come out as the fields of the standard code, group items before
 * their subordinates.
 */
public class MSVariableGenerator implements CobolToken {
	/** The sections of the data division. */
	public enum Type {
		WORKING_STORAGE_SECTION, LINKAGE_SECTION, LOCAL_STORAGE_SECTION,
		THREAD_LOCAL_STORAGE_SECTION, SCREEN_SECTION, FILE_SECTION
	}

	/** One item in the tree of a section, with the items placed under it. */
	public static class Vd {
		public final VariableDeclaration vd;
		public Vector<Vd> children;
		public boolean hasRealChildren;

		public Vd(VariableDeclaration vd) {
			this.vd = vd;
		}
	}

	private final Pcc pc;
	private final List<String[]> classToBeRemoved = new ArrayList<String[]>();

	public MSVariableGenerator(Pcc pc) {
		this.pc = pc;
	}

	/** The fields of the items of a section. */
	public String generateVars(Type type, Vector<Vd> items) {
		StringBuffer sb = new StringBuffer();
		sb.append("   // ").append(type).append(eol);
		for (int i = 0; i < items.size(); i++)
			generate(items.elementAt(i), sb);
		return sb.toString();
	}

	private void generate(Vd v, StringBuffer sb) {
		VariableDeclaration vd = v.vd;
		if (vd.getLevel() == 88 || vd.getLevel() == 66 || vd.getLevel() == 78 || vd.isTypedef())
			return;
		StringBuffer one = new StringBuffer();
		sb.append("   public ").append(vd.getTypeName()).append(' ').append(vd.getUnivoqueName())
				.append(" = ");
		vd.getFactoryInvoke(one, null);
		sb.append(one).append(";").append(eol);
		if (v.children != null)
			for (int i = 0; i < v.children.size(); i++)
				generate(v.children.elementAt(i), sb);
	}

	/** Generated classes the phases must drop after compiling (none here). */
	public List<String[]> getClassToBeRemoved() {
		return classToBeRemoved;
	}

	/** The options handed to the run-time section helper. */
	public String getOptions() {
		return pc.capitalizeNames ? "1" : "0";
	}
}
