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
			entry((VariableDeclarationScreen) vd, null, null, 0, 0, "", sb);
	}

	/**
	 * An entry with OCCURS is written once for each occurrence, its items taken at that
	 * occurrence (ix under one OCCURS, ix and iy under two).
	 */
	private void entry(VariableDeclarationScreen vd, VariableDeclarationScreen pvd, String parent,
			int ix, int iy, String suffix, StringBuffer sb) {
		if (vd.getOccurs() <= 0)
			getCode(vd, pvd, parent, ix, iy, suffix, sb);
		else
			for (int i = 1; i <= vd.getOccurs(); i++)
				getCode(vd, pvd, parent, ix > 0 ? ix : i, ix > 0 ? i : 0, suffix + "$" + i, sb);
	}

	private void getCode(VariableDeclarationScreen vd, VariableDeclarationScreen pvd, String parent,
			int ix, int iy, String suffix, StringBuffer sb) {
		String name = vd.getUnivoqueName() + suffix;
		// a control entry (PUSH-BUTTON ...): the control, made as a DISPLAY of it makes it
		if (vd.guictl != null) {
			sb.append("   public BaseGUIControl ").append(name).append(" = ")
					.append(parent != null ? parent + ".addScreenChild(" : "(")
					.append(vd.guictl.getGraphicalScreenCodeHeader(pvd, null))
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
			sb.append("CobolGUITerminalAcceptScreen ").append(name)
					.append(" = (CobolGUITerminalAcceptScreen) ScrFactory.getGUITerminalAcceptScreen()");
		else
			sb.append("BaseGUIControl ").append(name).append(" = ")
					.append(parent != null ? parent + ".addScreenChild(" : "(")
					.append(sa != null && sa.isScreenInput() ? "ScrFactory.getGUITerminalAccept("
							: "ScrFactory.getGUITerminalDisplay(")
					.append("(ICobolVar) null)");
		if (sa != null) {
			sa.setIndexXY(ix, iy);
			sb.append(sa.getGraphicalScreenAttributeCode(null, ".set"));
		}
		// PIC: the field is as wide as its picture, and shows its item edited by an edited one
		if (!group && vd.pic != null && (vd.isEdited() || vd.blankWhenZero))
			sb.append(".setPicture(\"").append(vd.pic).append("\", ").append(vd.blankWhenZero).append(")");
		if (!group && vd.getPhysicLen() > 0)
			sb.append(".setSizes(").append(vd.getPhysicLen()).append(")");
		if (group && parent != null)
			sb.append(";").append(eol).append("   { ").append(parent)
					.append(".addScreenChild(").append(name).append("); }");
		else if (!group)
			sb.append(")");
		sb.append(";").append(eol);
		if (group)
			for (int i = 0; i < l.getItemNum(); i++)
				entry((VariableDeclarationScreen) l.elementAt(i), vd, name, ix, iy, suffix, sb);
	}

	public void check() throws GeneralErrorException {
		for (VariableDeclaration vd = vars.getFirst(); vd != null; vd = vars.getNext())
			((VariableDeclarationScreen) vd).check();
	}
}
