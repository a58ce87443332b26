package com.veltera.compiler;

import java.util.Vector;

/**
 * OPEN {INPUT|OUTPUT|I-O|EXTEND} file [WITH LOCK] [WITH NO REWIND] ... Each file is opened with
 * the name of its ASSIGN clause; a failure goes to the file's declaratives, when there are any,
 * and sets the FILE STATUS.
 */
public class Open extends Verb implements CobolToken, ErrorsNumbers {
	private static class FileToOpen {
		Select sel;
		String mode;
		/** the token of the open mode */
		int modeTok;
		boolean lock;
	}

	private Vector files = new Vector();

	public Open(Token keyWord, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(keyWord, parent, pc, tm, error);
		Token t = tm.getToken();
		String mode = null;
		int modeTok = 0;
		while (true) {
			switch (t.getToknum()) {
			case TOK_INPUT:
				mode = "CobolFile.OPEN_INPUT";
				modeTok = t.getToknum();
				break;
			case TOK_OUTPUT:
				mode = "CobolFile.OPEN_OUTPUT";
				modeTok = t.getToknum();
				break;
			case TOK_I_O:
				mode = "CobolFile.OPEN_IO";
				modeTok = t.getToknum();
				break;
			case TOK_EXTEND:
				mode = "CobolFile.OPEN_EXTEND";
				modeTok = t.getToknum();
				break;
			case TOK_NAMEID:
				if (mode == null)
					throw new ExpectedFoundException(t, error, "INPUT");
				Select sel = pc.getSelect(t.getWord());
				if (sel == null)
					throw new GeneralErrorException(53, 4, t, t.getWord(), error);
				FileToOpen f = new FileToOpen();
				f.sel = sel;
				f.mode = mode;
				f.modeTok = modeTok;
				files.add(f);
				readOptions(f);
				break;
			default:
				tm.ungetToken();
				if (files.isEmpty())
					throw new UnexpectedTokenException(t, error);
				return;
			}
			t = tm.getToken();
		}
	}

	/** [WITH] LOCK, [WITH] NO REWIND, REVERSED after a file name. */
	private void readOptions(FileToOpen f) throws GeneralErrorException, EndOfProgramException {
		while (true) {
			Token t = tm.getToken();
			if (t.getToknum() == TOK_WITH)
				t = tm.getToken();
			if (t.getToknum() == TOK_LOCK) {
				f.lock = true;
			} else if (t.getToknum() == TOK_NO) {
				t = tm.getToken();
				if (t.getToknum() != TOK_REWIND)
					throw new ExpectedFoundException(t, error, "REWIND");
			} else if (t.getToknum() == TOK_REVERSED) {
				// positioning of tapes: nothing to do on disk files
			} else {
				tm.ungetToken();
				return;
			}
		}
	}

	public void check() throws GeneralErrorException {
	}

	/**
	 * The lock type of the runtime's open: 1 exclusive (WITH LOCK, LOCK MODE EXCLUSIVE), 2
	 * automatic, 4 manual, plus 0x100 for LOCK ON MULTIPLE RECORDS.
	 */
	private static int lockType(FileToOpen f) {
		int mode = f.lock ? 475 : f.sel.getLockMode(f.modeTok);
		return (mode == 475 ? 1 : mode == 290 ? 2 : 4) | (f.sel.getMultipleRecords() ? 0x100 : 0);
	}

	public String getCode() {
		StringBuffer sb = new StringBuffer();
		boolean glDecl = pc.declInput != null || pc.declOutput != null || pc.declIO != null
				|| pc.declExtend != null;
		String ind = parent.getIndent();
		for (int i = 0; i < files.size(); i++) {
			FileToOpen f = (FileToOpen) files.elementAt(i);
			sb.append(ind);
			if (i == 0)
				getCodeDebug(sb);
			sb.append("try {").append(eol).append(ind);
			sb.append(f.sel.getName()).append(".open(").append(f.sel.getPathCode()).append(", ")
					.append(f.mode).append(", ").append(lockType(f)).append(");");
			Use.putFileStatus(sb, f.sel, ind);
			Use.putDeclaratives(sb, pc, f.sel, ind, f.mode,
					pc.getDeclarative(f.sel) != null || glDecl);
			sb.append(eol);
		}
		getCodeDebugEnd(sb);
		return sb.toString();
	}
}
