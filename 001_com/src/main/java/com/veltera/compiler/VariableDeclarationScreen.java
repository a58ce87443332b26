package com.veltera.compiler;

/**
 * A screen description entry of the SCREEN SECTION, or a control displayed in place
 * (DISPLAY PUSH-BUTTON ...): an item with screen attributes and, for controls, a GUIControl.
 */
public class VariableDeclarationScreen extends VariableDeclaration {
	GUIControl guictl;
	int graphicControlType = -1;
	/** items named by the attributes (USING, FROM, TO ...) */
	VariableDeclarationList attrVariables = new VariableDeclarationList();
	/** The configuration property with the default attributes of each control type. */
	static final java.util.Map<Integer, String> gui_defaults_prop_names =
			new java.util.HashMap<Integer, String>();
	static {
		for (java.util.Map.Entry<String, Integer> e : GUIControl.controlIds.entrySet())
			gui_defaults_prop_names.put(e.getValue(), ".gui.defaults." + e.getKey().toLowerCase());
		gui_defaults_prop_names.put(Integer.valueOf(100), ".gui.defaults.window");
		gui_defaults_prop_names.put(Integer.valueOf(101), ".gui.defaults.tool-bar");
	}
	boolean isdisplaygroupheader;
	private ScreenAttribute sa;

	/** A control displayed in place; the control word comes next. */
	public VariableDeclarationScreen(Pcc pc, TokenManager tm, Errors error, Token keyWord)
			throws GeneralErrorException, EndOfProgramException {
		super(pc, keyWord, tm);
		this.error = error;
		Token ct = tm.getToken();
		name = new Token(TOK_NAMEID, "SCREEN$" + getUniqueId(), ct.getFLN(), ct.getOffset(),
				ct.getFileName());
		isFiller = true;
		guictl = new GUIControl(pc, tm, error, ct, keyWord, ScreenAttribute.K_DISPLAY, this);
		graphicControlType = guictl.graphicControlType;
		// DISPLAY PUSH-BUTTON "OK" ...: a literal after the control word is its title
		guictl.tokenIsTitleVar(tm);
		guictl.loadGUIControl(tm);
	}

	/** A screen description entry, from its level number, with the entries below it. */
	public VariableDeclarationScreen(Pcc pc, TokenManager tm, Errors error,
			VariableDeclarationScreen parent, ScreenSection section)
			throws GeneralErrorException, EndOfProgramException {
		super(pc, null, tm);
		this.error = error;
		this.parent = parent;
		Token t = tm.getToken();
		level = t.longValue();
		t = tm.getToken();
		// a control word here is the control of an entry with no name (05 PUSH-BUTTON "OK" ...)
		if (t.getToknum() == TOK_NAMEID && !GUIControl.controlIds.containsKey(t.getWord().toUpperCase())) {
			name = t;
		} else {
			isFiller = true;
			name = new Token(TOK_NAMEID, "FILLER", t.getFLN(), t.getOffset(), t.getFileName());
			if (t.getToknum() != TOK_FILLER)
				tm.ungetToken();
		}
		t = tm.getToken();
		Integer id = GUIControl.controlIds.get(t.getWord().toUpperCase());
		if (id != null) {
			guictl = new GUIControl(pc, tm, error, t, t, ScreenAttribute.K_SCREEN, this);
			graphicControlType = guictl.graphicControlType;
			guictl.tokenIsTitleVar(tm);
			guictl.loadGUIControl(tm);
			sa = guictl.sa;
		} else {
			tm.ungetToken();
			sa = new ScreenAttribute(pc, this, tm, error, ScreenAttribute.K_SCREEN);
			// under a group with OCCURS the items named stand for their occurrences
			for (VariableDeclaration p = parent; p != null; p = p.parent)
				if (p.getOccurs() > 0)
					occursLevel(sa);
			sa.loadScreenAttribute(tm, null, -1, false);
			// PIC, OCCURS, BLANK WHEN ZERO among the attributes, then the attributes go on
			while (true) {
				t = tm.getToken();
				if (t.getToknum() == TOK_PIC || t.getToknum() == TOK_PICTURE) {
					t = tm.getToken();
					if (t.getToknum() == TOK_IS)
						t = tm.getToken();
					setPicture(pic = t.getWord());
				} else if (t.getToknum() == TOK_OCCURS) {
					occurs(t);
					occursLevel(sa);
				} else if (t.getToknum() == TOK_BLANK) {
					blankWhenZero = true;
					if (tm.getToken().getToknum() != TOK_WHEN)
						tm.ungetToken();
					tm.getToken();
				} else
					break;
				sa.loadScreenAttribute(tm, null, -1, false);
			}
			tm.ungetToken();
		}
		t = tm.getToken();
		if (t.getToknum() != TOK_DOT) {
			error.print(188, 3, t, "'.'");
			tm.ungetToken();
		}
		if (section != null)
			setParentSection(section);
		while (Token.isIntLit(t = tm.getToken()) && t.longValue() > level) {
			tm.ungetToken();
			addChild(new VariableDeclarationScreen(pc, tm, error, this, section));
		}
		tm.ungetToken();
	}

	/** The PICTURE of the entry, null for none; BLANK WHEN ZERO. */
	String pic;
	boolean blankWhenZero;

	/** One more OCCURS level over the entry: its items stand for their occurrences. */
	private static void occursLevel(ScreenAttribute sa) {
		if (sa.occurslevel1)
			sa.occurslevel2 = true;
		sa.occurslevel1 = true;
	}

	private static int uid;

	private static int getUniqueId() {
		return uid++;
	}

	public int getGraphicControlType() {
		return graphicControlType;
	}

	public ScreenAttribute getScreenAttribute() {
		return sa;
	}

	public void check() throws GeneralErrorException {
		// the paragraphs its EVENT PROCEDURE ... name, found once the procedure division is read
		if (sa != null)
			sa.checkPerform(null);
		VariableDeclarationList l = getChildren();
		if (l != null)
			for (int i = 0; i < l.getItemNum(); i++)
				if (l.elementAt(i) instanceof VariableDeclarationScreen)
					((VariableDeclarationScreen) l.elementAt(i)).check();
	}

	/** The control is checked with the paragraph of the DISPLAY naming it. */
	public void check(Display d) throws GeneralErrorException {
		if (guictl != null)
			guictl.check(d);
	}
}
