package com.veltera.compiler;

/**
 * The procedure division of a method (METHOD-ID). The method's data and paragraphs go into an
 * inner class created on every call; the Java method binds its parameters to the USING items,
 * runs the paragraphs and returns the RETURNING item.
 */
public class MethodProcedure extends ProcedureDivision {
	private final CobolMethod method;
	private final String visibility;

	public MethodProcedure(CobolMethod m, TokenManager tm, Errors error, String visibility,
			Token t, boolean noUsing, boolean noRetVar) throws GeneralErrorException,
			EndOfProgramException {
		super(m, tm, error, t, noUsing, noRetVar);
		this.method = m;
		this.visibility = visibility;
	}

	/** The type of the RETURNING item, or void. */
	public MyClass getReturnType() {
		if (returning == null || returning.getVarDecl() == null)
			return MyClass.getInstance(void.class);
		try {
			return returning.getVarDecl().getType();
		} catch (ClassNotFoundException e) {
			return MyClass.getInstance(Object.class);
		}
	}

	/** The types of the USING items. */
	public MyClass[] getParameterTypes() {
		MyClass[] r = new MyClass[using.getItemNum()];
		for (int i = 0; i < r.length; i++) {
			VariableDeclaration vd = using.elementAt(i).getVarDecl();
			try {
				r[i] = vd != null ? vd.getType() : MyClass.getInstance(Object.class);
			} catch (ClassNotFoundException e) {
				r[i] = MyClass.getInstance(Object.class);
			}
		}
		return r;
	}

	/** The Java method and the inner class holding data and paragraphs. */
	public String getCode(CobolMethod m, String data, String uniqueId, String doc, int numInner) {
		String cls = "class$" + uniqueId;
		StringBuffer sb = new StringBuffer();
		if (doc != null)
			sb.append("   /**").append(eol).append("    * ").append(doc).append(eol)
					.append("    */").append(eol);
		MyClass ret = getReturnType();
		MyClass[] params = getParameterTypes();
		boolean ctor = m.isConstructor();
		sb.append("   ").append(visibility).append(' ');
		if (m.isFactory() && !ctor)
			sb.append("static ");
		if (!ctor)
			sb.append(ret.getName(true)).append(' ');
		sb.append(m.getMethodName()).append('(');
		for (int i = 0; i < params.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(params[i].getName(true)).append(" p").append(i);
		}
		sb.append(')');
		if (raising != null)
			getThrows(sb);
		// an INTERFACE-ID's method is abstract: its signature alone
		if (m.getRoot().isInterface() && !m.isDefault() && !m.isStatic())
			return sb.append(';').append(eol).toString();
		sb.append(" {").append(eol);
		sb.append("      ").append(cls).append(" $m = new ").append(cls).append("();").append(eol);
		for (int i = 0; i < params.length; i++) {
			VariableDeclaration vd = using.elementAt(i).getVarDecl();
			sb.append("      ");
			// a literal (final) argument gives its value, an item its storage
			if (!vd.isObjectReference())
				sb.append("if (p").append(i).append(" != null && p").append(i).append(".isFinal()) $m.")
						.append(vd.getUnivoqueName()).append(".set(p").append(i).append("); else ");
			sb.append("$m.").append(vd.getUnivoqueName());
			if (vd.isObjectReference())
				sb.append(".setIId(p").append(i).append(");");
			else
				sb.append(".link(p").append(i).append(");");
			sb.append(eol);
		}
		// GOBACK and EXIT PROGRAM end the method, not the run
		sb.append("      try {").append(eol);
		sb.append("         $m.perform(1, ").append(getParCount()).append(");").append(eol);
		sb.append("      } catch (GobackException ex$) {").append(eol).append("      }").append(eol);
		if (!ctor && returning != null && returning.getVarDecl() != null)
			sb.append("      return (").append(ret.getName(true)).append(") $m.")
					.append(returning.getCode())
					.append(returning.isObjectReference() ? ".getObject();" : ";").append(eol);
		sb.append("   }").append(eol);
		sb.append("   ");
		if (m.isFactory())
			sb.append("static ");
		sb.append("class ").append(cls).append(" {").append(eol);
		sb.append(data);
		StringBuffer procedure = new StringBuffer();
		getCode(procedure, 0);
		sb.append(procedure);
		// the DECLAREs' inline classes (-d, -sns=) are the method's, with their stack under -d
		if (m.inlineDeclarationCode.length() > 0)
			sb.append(m.getInlineDeclarationCode());
		sb.append("   }").append(eol);
		return sb.toString();
	}
}
