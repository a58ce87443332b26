package com.veltera.compiler;

import java.util.ArrayList;

/**
 * Statements of a long paragraph moved into a method of their own (option -sns=), so no Java
 * method grows past its size limit. The paragraph calls the method where the statements stood
 * and returns the paragraph number it answers, if any (GO TO).
 */
public class DeferredBlock implements CobolToken {
	private final String methodName;
	private final boolean isStatic;
	private final boolean isPrivate;
	private final Paragraph paragraph;
	private final ArrayList<Verb> verbs = new ArrayList<Verb>();
	private int id;

	public DeferredBlock(String methodName, boolean isStatic, boolean isPrivate, Paragraph p) {
		this.methodName = methodName;
		this.isStatic = isStatic;
		this.isPrivate = isPrivate;
		this.paragraph = p;
	}

	boolean hasVerbs() {
		return !verbs.isEmpty();
	}

	void addVerb(Verb v) {
		verbs.add(v);
		id = v.getDeferredMethodId();
	}

	String getMethodName() {
		return methodName;
	}

	/** The method holding the statements. */
	public String getCode(boolean isDebug) {
		StringBuffer sb = new StringBuffer();
		sb.append(eol).append("   ");
		if (isStatic)
			sb.append("static ");
		if (isPrivate)
			sb.append("private ");
		sb.append("final int ").append(methodName).append("()");
		// the RAISING of the method, as the paragraph's method declares it
		if (paragraph.procedure.raising != null) {
			paragraph.procedure.getThrows(sb);
			sb.append(", GotoException {").append(eol);
		} else
			sb.append(" throws GotoException {").append(eol);
		// the storage of the call and of the thread, as the paragraph's method takes them
		Pcc pc = paragraph.getPcc();
		if (pc.data != null && pc.data.lsSec != null)
			pc.getLocalStorageCode(sb);
		if (pc.data != null && pc.data.hasThreadLocalStorage())
			pc.getThreadLocalStorageCode(sb);
		int prev = Block.generatingId;
		Block.generatingId = id;
		// -d: a DECLARE here opens a try in its block, which ends with the method
		java.util.Map<Block, Integer> nesting = new java.util.LinkedHashMap<Block, Integer>();
		for (int i = 0; i < verbs.size(); i++)
			nesting.putIfAbsent(verbs.get(i).getParent(), verbs.get(i).getParent().nesting);
		try {
			for (int i = 0; i < verbs.size(); i++)
				sb.append(verbs.get(i).getCode());
		} finally {
			Block.generatingId = prev;
		}
		for (java.util.Map.Entry<Block, Integer> e : nesting.entrySet())
			e.getKey().endDeclares(sb, e.getValue());
		sb.append("      return 0;").append(eol);
		sb.append("   }").append(eol);
		return sb.toString();
	}
}
