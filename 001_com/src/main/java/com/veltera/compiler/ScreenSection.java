package com.veltera.compiler;

/**
 * The SCREEN SECTION: screen description entries, read by VariableDeclarationScreen.
 */
public class ScreenSection extends DataSection {

	@Override
	void readEntries() throws GeneralErrorException, EndOfProgramException {
		while (Token.isIntLit(tm.getToken())) {
			tm.ungetToken();
			VariableDeclarationScreen vd = new VariableDeclarationScreen(pc, tm, error, null, this);
			vars.addItem(vd);
		}
		tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
		for (VariableDeclaration vd = vars.getFirst(); vd != null; vd = vars.getNext())
			((VariableDeclarationScreen) vd).check();
	}
}
