package com.veltera.compiler;

/**
 * The EFD/XFD/EFC directive attached to an FD, a SELECT or a field: its clauses NAME=, FILE=,
 * COMMENT=, COBTRIGGER=, ALWAYS=, TEMPORARY[=type], read from the directive tokens.
 */
public class EfdParser implements CobolToken {
	private String name;
	private String file;
	private String comment;
	private String cobtrigger;
	private String always;
	private int alwaysNumber;
	private boolean temporary;
	private String temporaryType;

	public EfdParser(TokenList tokens, boolean efc, Errors error) {
		for (Token t = tokens.getFirst(); t != null; t = tokens.getNext()) {
			String key = t.getWord().toUpperCase();
			String value = null;
			Token n = tokens.getNext();
			if (n != null && n.getToknum() == '=') {
				Token v = tokens.getNext();
				value = v != null ? VariableDeclaration.unquote(v.getWord()) : null;
			} else if (n != null) {
				tokens.getPrevious();
			}
			if (key.equals("NAME"))
				name = value;
			else if (key.equals("FILE"))
				file = value;
			else if (key.equals("COMMENT"))
				comment = value;
			else if (key.equals("COBTRIGGER"))
				cobtrigger = value;
			else if (key.equals("ALWAYS"))
				always = value;
			else if (key.equals("TEMPORARY")) {
				temporary = true;
				temporaryType = value;
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}

	public String getComment() {
		return comment;
	}

	public String getXmlComment() {
		return "<!-- " + comment.replace("--", "- -") + " -->";
	}

	public String getCobtrigger() {
		return cobtrigger;
	}

	public String getAlways() {
		return always;
	}

	public void setAlwaysNumber(int n) {
		alwaysNumber = n;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public String getTemporaryType() {
		return temporaryType;
	}
}
