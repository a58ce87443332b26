/*
 * Parses UNLOCK for one named file or for ALL files and generates the unlock calls. The
 * constructor resolves the file through pc and stores it in sel, or sets all. getCode then either
 * loops over every non-sort file in the select list, or emits a single unlock followed by
 * file-status and declaratives code from Use.
 */
package com.veltera.compiler;

/*
 * UNLOCK file-name / UNLOCK ALL:
 * generates sel.unlock() followed by file status and declaratives handling.
 */
public class Unlock extends Verb implements CobolToken, ErrorsNumbers {
	private Select sel;
	private boolean all;

	public Unlock(Token keyWord, Block parent, Pcc pcc, TokenManager tm,
			Errors error) throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pcc, tm, error);
		Token tk;

		// For ALL, a missing select list only prints error 53 at level 2 and parsing goes on; a
		// named file that is unknown (53) or is a sort file (103) stops parsing.
		if ((tk = tm.getToken()).getToknum() == 262) {
			all = true;
			if (pc.getSelectList() == null)
				error.print(53, 2,
						tk, tk.getWord());

			tk = tm.getToken();
		} else if (tk.getToknum() == 10009) {
			sel = pc.getSelect(tk.getWord());
			if (sel == null)
				throw new GeneralErrorException(53, 4,
						tk, tk.getWord(), error);
			if (sel.isSort())
				throw new GeneralErrorException(103, 4,
						tk, tk.getWord(), error);

			tk = tm.getToken();
			// A 262 token after the file name is consumed and ignored.
			if (tk.getToknum() == 262)
				tk = tm.getToken();
		} else
			throw new GeneralErrorException(174, 4,
					keyWord, keyWord.getWord(), error);

		// an optional trailing keyword is consumed, anything else is put back
		if (tk.getToknum() == 672
				|| tk.getToknum() == 674)
			return;
		tm.ungetToken();
	}

	/**
	 * Unlock verb statement.
	 */
	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();

		// True if this file has its own declarative or if any of the four global ones exists.
		boolean hasDeclaratives = (sel != null && pc.getDeclarative(sel) != null
				|| pc.declInput != null || pc.declOutput != null
				|| pc.declIO != null || pc.declExtend != null);

		sb.append(parent.getIndent());
		getCodeDebug(sb);
		sb.append("try {");
		sb.append(eol);
		if (all) {
			SelectList cl = pc.getSelectList();
			// With no select list nothing is generated, and the try opening already written is
			// dropped.
			if (cl == null)
				return "";
			// Reuses the sel field as the loop cursor, so after ALL code is generated it holds
			// whatever value ended the loop.
			for (sel = cl.getFirst(); sel != null; sel = cl.getNext()) {
				if (sel.isSort())
					continue;
				sb.append(parent.getIndent());

				sb.append("if (");
				sb.append(sel.getName());
				sb.append(".isOpen()) ");
				sb.append(sel.getName());
				sb.append(".unlock();");
				sb.append(eol);
			}
			sb.append(parent.getIndent());
			// IO errors from the unlock calls are swallowed, and ALL gets no file-status or
			// declaratives handling.
			sb.append("} catch (CobolIOException dex$) {}");
		} else {
			sb.append(parent.getIndent());
			sb.append(sel.getName());
			sb.append(".unlock();");
			sb.append(eol);
			Use.putFileStatus(sb, sel, parent.getIndent());
			Use.putDeclaratives(sb, pc, sel, parent.getIndent(),
					hasDeclaratives);
		}
		sb.append(eol);
		getCodeDebugEnd(sb);
		return sb.toString();

	}

	/*
	 * Restituisce il file coinvolto.
	 */
	public Select getSelect() {
		return sel;
	}

	/*
	 * Restituisce true se e' UNLOCK ALL.
	 */
	public boolean isAll() {
		return all;
	}

	/**
	 * Uses the same global test as the second half of hasDeclaratives in getCode.
	 */
	public boolean hasGlobalDecl() {
		return (pc.declInput != null || pc.declOutput != null
				|| pc.declIO != null || pc.declExtend != null);
	}

}
