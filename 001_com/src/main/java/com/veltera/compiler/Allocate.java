/*
 * Parses an ALLOCATE statement into either a size expression or a linkage-section variable, plus
 * optional INITIALIZED, LOC and returning-variable clauses. getCode then emits Java that obtains
 * the memory. With the -cp option, memory comes from Memory.getMemory and Factory.allocMem;
 * otherwise a byte array is created and linked to the variable. The returning variable receives
 * the address or the array's id.
 */
package com.veltera.compiler;

public class Allocate extends Verb implements CobolToken, ErrorsNumbers {
	
	/**
	 * After construction, exactly one of expr and var is non-null: the size path keeps expr, and
	 * the variable path sets var and clears expr.
	 */
	private Expression  expr;
	private VariableName var;
	private VariableName returning;
	private boolean    initialized;
	
	public Allocate(Token key, Block b, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(key, b, pc, tm, error);
		
		// err is a one-element out-parameter filled by Expression. The first token was only
		// peeked, so error 44 can point at it while Expression still reads it.
		int[] err = new int[]{0};
		Token tok = tm.getToken();
		tm.ungetToken();
		expr = new Expression(err, key, b, pc, tm, error);
		if (err[0] != 0) {
			throw new GeneralErrorException(44, 4,
					tok, tok.getWord(), error);
		}
		
		Token tmp = tm.getToken();
		if (tmp.getToknum() == 324) {
			// On the 324 path, the expression's type must be 3 or 5, or error 49 is raised.
			if (expr.getType() != 3
					&& expr.getType() != 5) {
				throw new GeneralErrorException(49, 4,
						tmp, tmp.getWord(), error);
			}
			tmp = tm.getToken();
		} else {
			var  = expr.getAsVar();
			if (var == null) {
				throw new ExpectedFoundException(tmp, error, "CHARACTERS");
			}
			// Without 324, the expression must be a single variable declared in a LinkageSection,
			// with no sub value and not an object reference.
			if (!(var.getVarDecl().getParentSection() instanceof LinkageSection)) {
				throw new GeneralErrorException(139, 4,
						var.getNameToken(), var.getName(), error);
			}
			if (var.hasSubValue()) {
				throw new GeneralErrorException(201, 4,
						tmp, tmp.getWord(), error);
			}
			if (var.isObjectReference()) {
				throw new GeneralErrorException(325, 4,
						tmp, tmp.getWord(), error);
			}
			expr = null;
		}
		
		if ("INITIALIZED".equals(tmp.getWord())) {
			initialized = true;
			tmp = tm.getToken();
		}

		if ("LOC".equals(tmp.getWord())) {
			tmp = tm.getToken();
			// LOC must be followed by a 10002 token, or error 22 is raised.
			if (tmp.getToknum() != 10002) {
				throw new GeneralErrorException(22, 4,
						tmp, tmp.getWord(), error);
			}
			tmp = tm.getToken();
		}
		
		// The returning variable must be declared with a usage token of 640, or error 326 is
		// raised. It is required for the expression form and optional for the variable form, where
		// the token is pushed back.
		if (tmp.getToknum() == 696) {
			Token tmp2 = tm.getToken();
			if (tmp2.getToknum() != 10009) {
				throw new GeneralErrorException(17, 4, tmp2, tmp2.getWord(), error);
			}
			tm.ungetToken();
			returning = VariableName.get(tm, error, pc);
			Token usage = returning.getVarDecl().getUsageToken();
			if (usage == null || usage.getToknum() != 640) {
				throw new GeneralErrorException(326, 4,
						tmp2, tmp2.getWord(), error);
			}
		} else if (expr != null) {
			throw new ExpectedFoundException(tmp, error, "RETURNING");
		} else {
			tm.ungetToken();
		}
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer out = new StringBuffer();
		out.append(parent.getIndent());
		getCodeDebug(out);

		// With -cp, memory comes from Memory.getMemory and is put in Factory.allocMem's pool, which
		// gives its address; otherwise a plain byte array is allocated.
		boolean cp = pc.getOption("-cp") != null;
		int id = getUniqueId();
		String bytes = null;
		String mem = null;
		String addr = null;

		if (cp) {
			mem = "mem$"+id;
			addr = "addr$"+id;
			out.append("Memory ");
			out.append(mem);
			out.append(" = Memory.getMemory(");
		} else {
			bytes = "bytes$"+id;
			out.append("byte[]");
			out.append(" ");
			out.append(bytes);
			out.append(" = new byte[");
		}

		// The size is the expression's intValue(), or the variable's getMaxLength() in the
		// variable form.
		if (expr != null) {
			out.append(expr.getCode());
			out.append(".intValue()");
		} else {
			out.append(var.getCode());
			out.append(".getMaxLength()");
		}
		
		if (cp) {
			out.append(");");
			out.append(eol);
			out.append(parent.getIndent());
			
			out.append("long ");
			out.append(addr);
			out.append(" = Factory.allocMem(");
			out.append(mem);
			out.append(");");
			out.append(eol);
			
			if (expr != null) {
				// In the -cp expression form, INITIALIZED zero-fills the memory. In the variable
				// form, the variable is pointed at the allocated address instead.
				if (initialized) {
					out.append(parent.getIndent());
					out.append(mem);
					out.append(".fill((byte) 0);");
					out.append(eol);
				}
			} else {
				out.append(parent.getIndent());
				out.append(var.getCode());
				out.append(".setAddress(");
				out.append(addr);
				out.append(");");
				out.append(eol);
			}
			
			if (returning != null) {
				out.append(parent.getIndent());
				out.append(returning.getCode());
				out.append(".set(");
				out.append(addr);
				out.append(");");
				out.append(eol);			
			}
		} else {
			out.append("];");
			out.append(eol);			

			if (var != null) {
				out.append(parent.getIndent());
				out.append(var.getCode());
				out.append(".link(");
				out.append(bytes);
				out.append(");");
				out.append(eol);			
			}
			
			if (returning != null) {
				out.append(parent.getIndent());
				out.append(returning.getCode());
				out.append(".setId(");
				out.append(bytes);
				out.append(");");
				out.append(eol);			
			}
		}
		
		// In the variable form, INITIALIZED appends the code of an Initialize statement built for
		// that variable alone. The plain byte-array expression form needs no fill, because new
		// Java arrays start zeroed.
		if (initialized && var != null) {
			VariableNameList vars = new VariableNameList();
			vars.addItem(var);
			Initialize init = new Initialize(getKeyWord(), getParent(), pc, tm, error, vars);
			out.append(init.getCode());
		}
		
		getCodeDebugEnd(out);
		return out.toString();
	}

}
