package com.veltera.compiler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A graphical control named in DISPLAY, MODIFY, INQUIRE or a screen description entry
 * (PUSH-BUTTON, ENTRY-FIELD, GRID ...): its type and its attributes, read by a ScreenAttribute.
 */
public class GUIControl implements CobolToken, ErrorsNumbers, ControlsType {
	/** control word -> control type */
	static final Map<String, Integer> controlIds;
	static final java.util.Set<String> windowPropertyNames = words("GRADIENT-COLOR-1",
			"GRADIENT-COLOR-2", "GRADIENT-ORIENTATION", "SCREEN-INDEX");
	static final java.util.Set<String> globalPropertyWords = words("ENABLED", "VISIBLE",
			"HINT", "ID", "HELP-ID", "VALUE", "EXCEPTION-VALUE", "SELF-ACT", "KEY", "TITLE", "LAYOUT-DATA",
			"FONT", "COLOR", "BACKGROUND-COLOR", "FOREGROUND-COLOR", "CSS-STYLE-NAME");
	static final java.util.Set<String> containerPropertyWords = words("LAYOUT-MANAGER",
			"LAYOUT-DATA", "CONTROLS-UNCROPPED");
	static final java.util.Set<String> globalUnsupportedWD2PropertiesWords = words(
			"CSS-STYLE-NAME", "CSS-BASE-STYLE-NAME", "CSS-ICON");
	static {
		String[] names = { "LABEL", "ENTRY-FIELD", "PUSH-BUTTON", "CHECK-BOX", "RADIO-BUTTON",
				"SCROLL-BAR", "LIST-BOX", "COMBO-BOX", "FRAME", "TAB-CONTROL", "BAR", "GRID",
				"BITMAP", "TREE-VIEW", "WEB-BROWSER", "ACTIVE-X", "STATUS-BAR", "SLIDER",
				"JAVA-BEAN", "DATE-ENTRY", "RIBBON", "SCROLL-PANE", "IWC-PANEL", "CHIPS-BOX",
				"SPLIT-PANE" };
		Map<String, Integer> m = new HashMap<String, Integer>();
		for (int i = 0; i < names.length; i++)
			m.put(names[i], Integer.valueOf(i + 1));
		controlIds = Collections.unmodifiableMap(m);
	}

	private static java.util.Set<String> words(String... w) {
		return Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(w)));
	}

	private final Pcc pc;
	private final Errors error;
	private final Token nameToken;
	private final Token keyWord;
	private final short kind;
	ScreenAttribute sa;
	int graphicControlType = -1;

	public GUIControl(Pcc pc, TokenManager tm, Errors error, Token nameToken, Token keyWord,
			short kind, VariableDeclarationScreen vds) throws GeneralErrorException,
			EndOfProgramException {
		this.pc = pc;
		this.error = error;
		this.nameToken = nameToken;
		this.keyWord = keyWord;
		this.kind = kind;
		// INQUIRE names the receiving item after IN (528), the others the value after IS (547)
		sa = new ScreenAttribute(keyWord, null, vds, pc, tm, error,
				kind == ScreenAttribute.K_INQUIRE ? 528 : 547, kind);
		sa.setIsguicontrol(true);
		Integer id = nameToken != null ? controlIds.get(nameToken.getWord().toUpperCase()) : null;
		if (id != null)
			graphicControlType = id.intValue();
	}

	/** Reads the attributes of the control. */
	public void loadGUIControl(TokenManager tm) throws GeneralErrorException,
			EndOfProgramException {
		sa.loadScreenAttribute(tm, keyWord, graphicControlType, false);
	}

	/** A literal right after the control word is its title. */
	public void tokenIsTitleVar(TokenManager tm) throws GeneralErrorException,
			EndOfProgramException {
		Token t = tm.getToken();
		if (t.getToknum() == TOK_LITERAL)
			sa.setTitle(t);
		else
			tm.ungetToken();
	}

	public void check(Verb v) throws GeneralErrorException {
		sa.check(v.getParent() != null ? v.getParent().getParent() : null);
	}

	public boolean isGraphicControlType() {
		return graphicControlType > 0;
	}

	public int getGraphicControlType() {
		return graphicControlType;
	}

	public void setGraphicControlType(int t) {
		graphicControlType = t;
	}

	/** The class of the run-time control: CobolGUI + the control word in camel case. */
	String getControlClassName() {
		String w = nameToken != null ? nameToken.getWord().toUpperCase() : "CONTROL";
		// the run-time class of a tab control is CobolGUITab
		if (w.equals("TAB-CONTROL"))
			return "CobolGUITab";
		StringBuffer sb = new StringBuffer("CobolGUI");
		boolean up = true;
		for (int i = 0; i < w.length(); i++) {
			char c = w.charAt(i);
			if (c == '-') {
				up = true;
				continue;
			}
			sb.append(up ? c : Character.toLowerCase(c));
			up = false;
		}
		return sb.toString();
	}

	/** The start of the creation of the control. */
	public String getGraphicalScreenCodeHeader(VariableDeclaration parent, String extra) {
		StringBuffer sb = new StringBuffer("new ");
		sb.append(getControlClassName()).append("(");
		if (parent != null)
			sb.append(parent.getUnivoqueName());
		else
			sb.append("null");
		if (extra != null)
			sb.append(", ").append(extra);
		sb.append(")");
		return sb.toString();
	}

	/** The style settings of the control; styles are part of its attributes here. */
	public String getControlStyleScreenCodeTail(String meth) {
		return "";
	}

	/** The attribute settings of the control, as calls of meth. */
	public String getGraphicalScreenCodeTail(Token kw, String meth) {
		return sa.getGraphicalScreenAttributeCode(kw, meth).toString();
	}

	public String getGraphicalScreenCodeTail(Token kw, String meth, boolean linePos) {
		return sa.getGraphicalScreenAttributeCode(kw, meth, linePos).toString();
	}

	public String getGraphicalScreenCodeTail(Token kw, String meth, boolean linePos,
			boolean ignoreLine, boolean ideLinePos) {
		return sa.getGraphicalScreenAttributeCode(kw, meth, meth, linePos, ignoreLine, ideLinePos)
				.toString();
	}

	/** Reads the attribute starting with t, if it is one; false when t is no attribute. */
	public boolean tokenIsAttrScreen(Token t, TokenManager tm) throws GeneralErrorException,
			EndOfProgramException {
		return sa.tokenIsAttrScreen(t, tm, keyWord, graphicControlType);
	}

	/** True when t is a style word of the control type. */
	static boolean containsStyle(Token t, int controlType, Errors error, boolean wd2Log) {
		String w = t.getWord().toUpperCase();
		for (int i = 0; i < GuiWords.guiWords.length; i++)
			if (GuiWords.guiWords[i].equals(w))
				return !windowPropertyNames.contains(w) && controlType > 0;
		return false;
	}

	/** True when t is a property of the control type. */
	static boolean containsProperty(Token t, String name, int controlType, Errors error) {
		String w = t.getWord().toUpperCase();
		return globalPropertyWords.contains(w) || controlType >= 100
				&& containerPropertyWords.contains(w);
	}
}
