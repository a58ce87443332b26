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

	/**
	 * The fields of the screen entries: a group is a screen (CobolGUITerminalAcceptScreen) that
	 * holds the entries below it, a field with USING or TO is an input field of the character
	 * screen (CobolGUITerminalAccept), any other entry text shown there
	 * (CobolGUITerminalDisplay), a control entry (PUSH-BUTTON ...) the control; each takes the
	 * attributes of its entry.
	 */
	public void getCode(StringBuffer sb, StringBuffer init) {
		for (VariableDeclaration vd = vars.getFirst(); vd != null; vd = vars.getNext())
			getCode((VariableDeclarationScreen) vd, null, sb);
	}

	private void getCode(VariableDeclarationScreen vd, VariableDeclarationScreen parent,
			StringBuffer sb) {
		// a control entry (PUSH-BUTTON ...): the control, made as a DISPLAY of it makes it
		if (vd.guictl != null) {
			sb.append("   public BaseGUIControl ").append(vd.getUnivoqueName()).append(" = ")
					.append(parent != null ? parent.getUnivoqueName() + ".addScreenChild(" : "(")
					.append(vd.guictl.getGraphicalScreenCodeHeader(parent, null))
					.append(vd.guictl.getControlStyleScreenCodeTail(".set"))
					.append(vd.guictl.getGraphicalScreenCodeTail(null, ".set")).append(");")
					.append(eol);
			return;
		}
		ScreenAttribute sa = vd.getScreenAttribute();
		VariableDeclarationList l = vd.getChildren();
		boolean group = l != null && l.getItemNum() > 0;
		sb.append("   public ");
		if (group)
			sb.append("CobolGUITerminalAcceptScreen ").append(vd.getUnivoqueName())
					.append(" = (CobolGUITerminalAcceptScreen) ScrFactory.getGUITerminalAcceptScreen()");
		else
			sb.append("BaseGUIControl ").append(vd.getUnivoqueName()).append(" = ")
					.append(parent != null ? parent.getUnivoqueName() + ".addScreenChild(" : "(")
					.append(sa != null && sa.isScreenInput() ? "ScrFactory.getGUITerminalAccept("
							: "ScrFactory.getGUITerminalDisplay(")
					.append("(ICobolVar) null)");
		if (sa != null)
			sb.append(sa.getGraphicalScreenAttributeCode(null, ".set"));
		// PIC: the field is as wide as its picture
		if (!group && vd.getPhysicLen() > 0)
			sb.append(".setSizes(").append(vd.getPhysicLen()).append(")");
		if (group && parent != null)
			sb.append(";").append(eol).append("   { ").append(parent.getUnivoqueName())
					.append(".addScreenChild(").append(vd.getUnivoqueName()).append("); }");
		else if (!group)
			sb.append(")");
		sb.append(";").append(eol);
		if (group)
			for (int i = 0; i < l.getItemNum(); i++)
				getCode((VariableDeclarationScreen) l.elementAt(i), vd, sb);
	}

	public void check() throws GeneralErrorException {
		for (VariableDeclaration vd = vars.getFirst(); vd != null; vd = vars.getNext())
			((VariableDeclarationScreen) vd).check();
	}
}
