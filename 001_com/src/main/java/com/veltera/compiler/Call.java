package com.veltera.compiler;

import com.veltera.rts.CallOverflowException;

import java.util.HashMap;
import java.util.Map;

/**
 * CALL program [USING arguments] [RETURNING|GIVING item] [ON EXCEPTION|OVERFLOW statements]
 * [NOT ON EXCEPTION statements] [END-CALL]. The program is looked up and run by Factory.call;
 * its return value goes to RETURN-CODE, or to the RETURNING item.
 */
public class Call extends Verb implements CobolToken, ErrorsNumbers {
	private Token nameToken;
	private VariableName nameVar;
	private VerbList usings = new VerbList();
	private VariableName returning;
	private BlockException onException;
	private Block notOnException;
	private boolean staticCall;
	/** CALL CLIENT: the program runs on the thin client */
	private boolean client;
	/** CALL THREAD (in a new thread, its id in handle) / CALL RUN (in this thread, as a run unit) */
	private boolean thread, run;
	private VariableName handle;

	public Call(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		if (t.getToknum() == TOK_CLIENT) {
			client = true;
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_THREAD || t.getToknum() == TOK_RUN) {
			thread = t.getToknum() == TOK_THREAD;
			run = !thread;
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_LITERAL) {
			nameToken = t;
			staticCall = !client && tm.getOptionList().getOption("-sc") != null;
			if (staticCall)
				pc.setCall(t);
		} else if (t.getToknum() == TOK_NAMEID) {
			tm.ungetToken();
			nameVar = VariableName.getAny(tm, error, parent, pc);
		} else {
			throw new UnexpectedTokenException(t, error);
		}
		t = tm.getToken();
		if (thread && t.getToknum() == TOK_HANDLE) {
			if (tm.getToken().getToknum() != TOK_IN)
				tm.ungetToken();
			handle = VariableName.get(tm, error, pc);
			t = tm.getToken();
		}
		if (t.getToknum() == TOK_USING) {
			int[] lastBy = new int[1];
			boolean[] optional = new boolean[1];
			while (Using.startsUsing(t = tm.getToken())) {
				tm.ungetToken();
				usings.addItem(new Using(keyWord, parent, pc, tm, error, optional, lastBy));
			}
		}
		if (t.getToknum() == TOK_RETURNING || t.getToknum() == TOK_GIVING) {
			returning = VariableName.getAny(tm, error, parent, pc);
			t = tm.getToken();
		}
		tm.ungetToken();
		while (true) {
			int read = 1;
			boolean not = false;
			t = tm.getToken();
			if (t.getToknum() == TOK_NOT) {
				not = true;
				t = tm.getToken();
				read++;
			}
			if (t.getToknum() == TOK_ON) {
				t = tm.getToken();
				read++;
			}
			if (t.getToknum() != TOK_EXCEPTION && t.getToknum() != TOK_OVERFLOW) {
				// not an exception phrase: hand back what was read
				for (int i = 0; i < read; i++)
					tm.ungetToken();
				break;
			}
			if (not)
				notOnException = new Block(parent, parent.parent, this, pc, tm, error,
						parent.nesting + 1);
			else
				onException = new BlockException(parent, parent.parent, this, pc, tm, error,
						parent.nesting + 1, MyClass.getInstance(CallOverflowException.class));
		}
		t = tm.getToken();
		if (t.getToknum() == TOK_END_CALL)
			endStmt = true;
		else
			tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
		if (onException != null)
			onException.check();
		if (notOnException != null)
			notOnException.check();
	}

	public Block[] getNestedBlocks() {
		if (onException != null && notOnException != null)
			return new Block[] { onException, notOnException };
		if (onException != null)
			return new Block[] { onException };
		if (notOnException != null)
			return new Block[] { notOnException };
		return new Block[0];
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		String ind = parent.getIndent();
		sb.append(ind);
		getCodeDebug(sb);
		// only the program not found goes to ON EXCEPTION; NOT ON EXCEPTION follows the try, and
		// a program not found by a CALL the called program makes is an error of that CALL
		String ex = parent.getExceptName();
		if (notOnException != null)
			sb.append(ex).append("l: {").append(eol).append(ind);
		sb.append("try {").append(eol).append(ind).append("   ");
		if (thread || run) {
			// [client]callThread / [client]callRun of Factory, with -d of the debugger helper
			sb.append(pc.getOption("-d") != null ? Pcc.DEBUGGER_HELPER_FIELD_NAME + "." : "Factory.")
					.append(client ? "clientC" : "c").append(thread ? "allThread(" : "allRun(");
			if (thread)
				sb.append(handle != null ? handle.getCode() : "null").append(", ");
		} else if (returning != null)
			sb.append("((CobolVar) ");
		else
			sb.append(getReturnCode(pc.capitalizeNames)).append(".set((CobolVar) ");
		if (!thread && !run)
			sb.append(client ? "Factory.clientCall(" : "Factory.call(");
		if (nameToken != null)
			sb.append("\"").append(getName()).append("\"");
		else
			sb.append(nameVar.getCode()).append(".toString().trim()");
		sb.append(", ");
		if (!client)
			sb.append(thread || run ? (staticCall ? getObjName(nameToken) : "null") : getContainerCode()).append(", ");
		if (usings.getItemNum() > 0) {
			boolean allVars = true;
			for (int i = 0; i < usings.getItemNum(); i++)
				allVars &= ((Using) usings.elementAt(i)).velteRaVar();
			sb.append(allVars ? "new CobolVar[] {" : "new Object[] {");
			for (int i = 0; i < usings.getItemNum(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(usings.elementAt(i).getCode());
			}
			sb.append("}");
		} else {
			sb.append("null");
		}
		if (thread || run)
			sb.append(", ").append(returning != null ? returning.getCode() : thread ? "null"
					: getReturnCode(pc.capitalizeNames)).append(", null");
		sb.append(")");
		if (thread || run)
			sb.append(";");
		else if (returning != null)
			sb.append(").moveTo(").append(returning.getCode()).append(");");
		else
			sb.append(");");
		sb.append(eol);
		sb.append(ind).append("} catch (CallOverflowException ").append(ex).append(") {").append(eol);
		if (onException != null)
			sb.append(ind).append("   ").append(onException.getCode()).append(eol);
		else // its cause for a TRY that takes it (Try)
			sb.append(ind).append("   if (true) throw (RuntimeException) new com.veltera.rts.VelteraRuntimeException(0, ")
					.append(ex).append(".getMessage()).initCause(").append(ex).append(");").append(eol);
		if (notOnException != null)
			sb.append(ind).append("   break ").append(ex).append("l;").append(eol);
		sb.append(ind).append("}").append(eol);
		if (notOnException != null)
			sb.append(ind).append(notOnException.getCode()).append(eol).append(ind).append("}").append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();
	}

	/**
	 * For a program contained in this one, or beside this one in the program containing it, the
	 * object its class is a member of ("this", "OUTER.this", the program's own under -big, whose
	 * code stands in inner classes); else "null".
	 */
	private String getContainerCode() {
		if (nameToken == null || !(pc instanceof CobolProgram))
			return "null";
		CobolProgram p = (CobolProgram) pc;
		if (contains(p, getName()))
			return p.getSplitFlag() ? p.getClassName() + ".this" : "this";
		CobolProgram e = p.getEnclosingProgram();
		if (e != null && contains(e, getName()))
			return e.getClassName() + ".this";
		return "null";
	}

	private static boolean contains(CobolProgram p, String name) {
		for (CobolProgram c : p.getCobolPrograms())
			if (c != p && c.identification != null && c.identification.getProgramId() != null
					&& name.replace('-', '_').equalsIgnoreCase(
							c.identification.getProgramId().getPlain().trim().replace('-', '_')))
				return true;
		return false;
	}

	/** The called program's name, or null when it is held in an identifier. */
	public String getName() {
		return nameToken != null ? nameToken.getPlain().trim().toUpperCase() : null;
	}

	public VerbList getUsings() {
		return usings;
	}

	/** The types of the arguments, one letter each: V for COBOL items, O for objects. */
	public String getStubSignature() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < usings.getItemNum(); i++)
			sb.append(((Using) usings.elementAt(i)).velteRaVar() ? 'V' : 'O');
		return sb.toString();
	}

	/** Linkage stub code by key; calls of programs compiled here need none. */
	public Map<String, String> getCallStubCode(boolean hasOverloads) {
		return new HashMap<String, String>();
	}

	public void getCallFillingStubCode(Map<String, String> allCode) {
	}

	/** The class of a statically called program. */
	static String getClassName(Token t) {
		String n = t.getPlain().trim();
		String c = Pcc.isValidClassName(n);
		return c != null ? c : n.replace('$', '_').replace('-', '_');
	}

	/** The field holding the instance of a statically called program. */
	static String getObjName(Token t) {
		return "$call$" + getClassName(t).replace('.', '_');
	}
}
