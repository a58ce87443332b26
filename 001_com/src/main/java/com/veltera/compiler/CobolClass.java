package com.veltera.compiler;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The FACTORY or the OBJECT part of a class (CLASS-ID): [IDENTIFICATION DIVISION.]
 * FACTORY|OBJECT. [ENVIRONMENT DIVISION] [DATA DIVISION] [PROCEDURE DIVISION. methods]
 * END FACTORY|OBJECT. Its data become fields of the class (static for the factory), its methods
 * methods of the class.
 */
public class CobolClass extends Pcc {
	private final CobolClass factory;
	private boolean isFactory;
	private ArrayList<CobolMethod> methods = new ArrayList<CobolMethod>();
	/** set when the objects of the class must carry an id at run time */
	boolean generateObjectIds;

	public CobolClass(Pcc parent, CobolClass factory) {
		super(parent);
		this.parent = parent;
		this.factory = factory;
	}

	protected boolean isFactory() {
		return isFactory;
	}

	/** Reads the part; false when it has errors. */
	boolean start() {
		tm.pushCurrentPcc(this);
		try {
			Token t = tm.getToken();
			if (t.getToknum() == TOK_IDENTIFICATION || t.getToknum() == TOK_ID) {
				expect(TOK_DIVISION, "DIVISION");
				dot();
				t = tm.getToken();
			}
			if (t.getToknum() == TOK_FACTORY)
				isFactory = true;
			else if (t.getToknum() != TOK_OBJECT)
				throw new ExpectedFoundException(t, error, "FACTORY");
			Token partToken = t;
			dot();
			t = tm.getToken();
			if (t.getToknum() == TOK_ENVIRONMENT) {
				expect(TOK_DIVISION, "DIVISION");
				dot();
				new EnvironmentDivision(this, tm, error, t);
				t = tm.getToken();
			}
			if (t.getToknum() == TOK_DATA) {
				expect(TOK_DIVISION, "DIVISION");
				dot();
				data = new DataDivision(this, tm, error, t);
				t = tm.getToken();
			}
			if (t.getToknum() == TOK_PROCEDURE) {
				expect(TOK_DIVISION, "DIVISION");
				dot();
				while (true) {
					t = tm.getToken();
					if (t.getToknum() == TOK_METHOD_ID || t.getToknum() == TOK_IDENTIFICATION
							|| t.getToknum() == TOK_ID) {
						if (t.getToknum() != TOK_METHOD_ID) {
							expect(TOK_DIVISION, "DIVISION");
							dot();
						} else {
							tm.ungetToken();
						}
						CobolMethod m = new CobolMethod(this);
						if (!m.start())
							return false;
						methods.add(m);
					} else {
						break;
					}
				}
			}
			if (t.getToknum() != TOK_END)
				throw new ExpectedFoundException(t, error, "END " + partToken.getWord());
			t = tm.getToken();
			if (t.getToknum() != partToken.getToknum())
				throw new ExpectedFoundException(t, error, partToken.getWord());
			dot();
			return true;
		} catch (GeneralErrorException e) {
			return false;
		} catch (EndOfProgramException e) {
			return false;
		} finally {
			tm.popCurrentPcc();
		}
	}

	private void expect(int toknum, String word) throws GeneralErrorException,
			EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != toknum)
			throw new ExpectedFoundException(t, error, word);
	}

	private void dot() throws GeneralErrorException, EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() != TOK_DOT) {
			error.print(188, CORRECTED, t, "'.'");
			tm.ungetToken();
		}
	}

	protected void doCheck() throws GeneralErrorException {
		parent.checkPost();
		if (data != null)
			data.check();
		for (int i = 0; i < methods.size(); i++)
			methods.get(i).doCheck();
	}

	/** The fields of the part and its named methods. */
	protected void doCode(PrintWriter out) throws GeneralErrorException {
		if (data != null) {
			StringBuffer init = new StringBuffer();
			String code = data.getCode(init, null);
			if (isFactory)
				code = code.replaceAll("   public (?!static )", "   public static ");
			out.print(code);
			if (init.length() > 0) {
				out.println(isFactory ? "   static {" : "   {");
				out.print(init);
				out.println("   }");
			}
		}
		for (int i = 0; i < methods.size(); i++)
			if (!methods.get(i).isUnnamed())
				methods.get(i).doCode(out);
	}

	/** The unnamed methods (constructors of the part). */
	protected void doCodeUnnamed(PrintWriter out) throws GeneralErrorException {
		for (int i = 0; i < methods.size(); i++)
			if (methods.get(i).isUnnamed())
				methods.get(i).doCode(out);
	}

	/** The names of the class are those of the CLASS-ID. */
	public String getClassName() {
		return parent.getClassName();
	}

	public String getFullClassName() {
		return parent.getFullClassName();
	}

	public String getInheritsClass() {
		return parent.getInheritsClass();
	}

	public String[] getImplementsClass() {
		return parent.getImplementsClass();
	}

	public boolean isThisClass(String name) {
		return parent.isThisClass(name);
	}

	public CobolMethod[] getAllMethods() {
		return methods.toArray(new CobolMethod[methods.size()]);
	}

	public CobolClass getFactory() {
		return factory;
	}
}
