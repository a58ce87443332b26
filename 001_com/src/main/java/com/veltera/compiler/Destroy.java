package com.veltera.compiler;

/**
 * The DESTROY statement: DESTROY handle ... removes the windows, controls, menus or fonts whose
 * handles the items hold (each item is then set to zero); DESTROY ALL CONTROLS removes the
 * controls of the current window.
 */
public class Destroy extends Verb implements CobolToken, ErrorsNumbers {
	private VariableNameList handles = new VariableNameList();
	private boolean all;

	public Destroy(Token k, Block parent, Pcc pcc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(k, parent, pcc, tm, error);
		pc.useScreen = true;
		Token n;
		if ((n = tm.getToken()).getToknum() == TOK_ALL) {
			all = true;
			// ALL CONTROLS
			if ((n = tm.getToken()).getToknum() != TOK_NAMEID && n.getToknum() != TOK_CONTROLS)
				tm.ungetToken();
			return;
		}
		tm.ungetToken();
		while ((n = tm.getToken()).getToknum() == TOK_NAMEID) {
			tm.ungetToken();
			handles.addItem(VariableName.get(tm, error, pc));
		}
		tm.ungetToken();
		if (handles.getItemNum() == 0)
			throw new UnexpectedTokenException(n, error);
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer f = new StringBuffer();
		f.append(parent.getIndent());
		getCodeDebug(f);
		if (all)
			f.append("ScrFactory.getGUIEnviroment().destroyAllControls();").append(eol);
		for (VariableName h = handles.getFirst(); h != null; h = handles.getNext())
			f.append("ScrFactory.getGUIEnviroment().destroy(").append(h.getCode()).append(");")
					.append(eol);
		getCodeDebugEnd(f);
		return f.toString();
	}
}
