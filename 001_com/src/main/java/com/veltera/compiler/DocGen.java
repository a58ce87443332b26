package com.veltera.compiler;

/**
 * Writes the documentation of a program, class or method (the DOC information the token
 * manager collects before its header) as the Javadoc comment of the generated class or method.
 */
public class DocGen implements CobolToken {

	/**
	 * The Javadoc comment of the tokens, one comment line per source line; "" when there are
	 * none, as the comment is printed into the generated source as it is.
	 */
	public static String getCode(TokenList doc) {
		if (doc == null || doc.getItemNum() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder("/**").append(eol);
		int line = -1;
		for (Token t = doc.getFirstWithSep(); t != null; t = doc.getNextWithSep()) {
			if (t.getFLN() != line) {
				if (line >= 0) {
					sb.append(eol);
				}
				sb.append(" *");
				line = t.getFLN();
			}
			String w = t.getToknum() == TOK_LITERAL ? t.getPlain() : t.getWord();
			sb.append(' ').append(w.replace("*/", "* /"));
		}
		return sb.append(eol).append(" */").toString();
	}
}
