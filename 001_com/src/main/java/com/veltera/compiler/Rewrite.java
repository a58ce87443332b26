/*
 * Parses a REWRITE statement and builds Java that rewrites a file's current record inside a try
 * block. The record is either named directly, with its file found from it, or reached through
 * token 484 and a file name, which takes the first record of that file's FD. Sort files are
 * rejected, and files that do not allow open I-O only get a printed diagnostic 142. XML files take
 * a short path that reads just an optional key variable. Other files go on to an optional source
 * value, a lock clause, an InvalidKey clause and an optional end token 446. getCode moves the
 * source into the record, calls the rewrite, then adds file status and declarative handling.
 */
package com.veltera.compiler;

public class Rewrite extends Verb implements CobolToken, ErrorsNumbers {
	private VariableDeclaration record;
	private FileDescriptor fd;
	private VariableName fromVar;
	private Token fromToken;
	private InvalidKey invKey;
	private boolean lock;
	private VariableName keyName;

	public Rewrite(Token tk, Block block, Pcc pc, TokenManager tm,
                       Errors error) throws GeneralErrorException,
                                             EndOfProgramException {
		super(tk, block, pc, tm, error);
		Token tk0 = tm.getToken();
		if (tk0.getToknum() == 10009) {
			tm.ungetToken();
			VariableName var = VariableName.get(tm, error, pc);
			record = var.getVarDecl();
			fd = pc.getFdByRecord(record);
		} else if (tk0.getToknum() == 484) {
			tk0 = tm.getToken();
			if (tk0.getToknum() != 10009)
				throw new GeneralErrorException(24,
						4, keyWord, tk0.getWord(), error);
			Select file = pc.getSelect(tk0.getWord());
			// When the file or its FD cannot be found, fd stays null and error 51 is thrown just
			// below.
			if (file != null && (fd = file.getFD()) != null)
				record = fd.recordDesc.getFirst();
		} else
			throw new GeneralErrorException(24,
					4, keyWord, tk0.getWord(), error);
		if (fd == null)
			throw new GeneralErrorException(51,
					4, keyWord, tk0.getWord(), error);
		if (fd.isSort()) {
			throw new GeneralErrorException(103,
					4, keyWord, fd.sel.fileName.getWord(),
					error);
		}
		if (!fd.sel.allowsOpenIO() )
			error.print(142, 2, keyWord,
					fd.sel.fileName.getWord());

		// The early return leaves fromVar, fromToken, lock and invKey unset for XML files.
		if (fd.isXml()) {
			tk0 = tm.getToken();
			if (tk0.getToknum() == 553) {
				Token tk1 = tm.getToken();
				if (tk1.getToknum() == 547) {
					tk1 = tm.getToken();
				}
				if (tk1.getToknum() != 10009) {
					throw new GeneralErrorException(24,
							4, keyWord, tk1.getWord(), error);
				} else {
					tm.ungetToken();
					keyName = VariableName.get(tm, error, pc);
				}
			} else {
				tm.ungetToken();
			}
			return;
		}
		tk0 = tm.getToken();
		if (tk0.getToknum() == 672) {
			tk0=tm.getToken();
		}
		if (tk0.getToknum() == 500) {
			tk0 = tm.getToken();
			if (tk0.getToknum() == 10009) {
				tm.ungetToken();
				VariableName var = VariableName.get(tm, error, pc);
				fromVar = var;
			} else if (tk0.getToknum() == 10001) {
                fromToken = tk0;
            } else
				throw new GeneralErrorException(24,
						4, keyWord, tk0.getWord(), error);
		} else
			tm.ungetToken();
		tk0 = tm.getToken();
		// The lock clause may start with token 815. Token 598 before 572 leaves lock false, while
		// 572 alone sets it true. For example, "815 598 572" gives false and "572" gives true.
		// Either way, the clause must end on 572.
		if (tk0.getToknum() == 815
				|| tk0.getToknum() == 572
				|| tk0.getToknum() == 598) {
			if (tk0.getToknum() == 815)
				tk0 = tm.getToken();
			if (tk0.getToknum() == 598)
				tk0 = tm.getToken();
			else
				lock = true;
			if (tk0.getToknum() != 572)
				throw new ExpectedFoundException(tk0,error,"LOCK");
		} else
			tm.ungetToken();
		// An InvalidKey is always built for files that are not XML, whether or not the clause is
		// present. getCode wraps the rewrite with its before and after code.
		invKey = new InvalidKey(keyWord, fd.sel, parent, this, pc,
				tm, error);
		tk0 = tm.getToken();
		if (tk0.getToknum() == 446) {
			endStmt = true;
		} else
			tm.ungetToken();
	}

	public void check() throws GeneralErrorException {
	}

	public String getCode() {
		StringBuffer code = new StringBuffer();
		// True when the file has its own declarative or any of the four global ones exists. This
		// value is passed to Use.putDeclaratives.
		boolean declOnInput = pc.getDeclarative(fd.sel) != null || 
			pc.declInput != null || pc.declOutput != null || 
			pc.declIO != null || pc.declExtend != null;
		code.append(parent.getIndent());
		/*  Write Debug informations */
		this.getCodeDebug(code);

		// The source value is moved into the record before the try block opens, so the rewrite
		// writes the updated buffer.
		if (fromVar != null || fromToken != null) {
			code.append(parent.getIndent());
			if (fromVar != null)
				code.append(fromVar.getCode());
			else
				code.append(getCodeLiteral(fromToken));
			code.append(".moveTo(");
			code.append(new VariableName(record).getNameCode());
			code.append(");");
			code.append(eol);
		}
		code.append(parent.getIndent());
		code.append("try {");
		code.append(eol);
		code.append(parent.getIndent());
		if (fd.sel.isXml()) {
			code.append(fd.sel.getName());
			code.append(".rewriteXml(");
			code.append(record.getUnivoqueName());
			code.append(",");
			if (keyName != null) {
				code.append(keyName.getCode());
			} else {
				code.append("null");
			}
			code.append(");");
			Use.putFileStatus(code, fd.sel, parent.getIndent());
		} else {
			code.append(invKey.getCodeBefore());
			code.append(fd.sel.getName());
			code.append(".rewrite(");
			code.append(lock);
			code.append(",");
			// The length argument is the depending variable's value, plus its offset when that is
			// positive, except for organization 679. Otherwise it is the larger of recordMin and
			// the record's global length; for example, recordMin 80 and a length of 60 give 80.
			if (fd.getDepending() != null
					&& fd.sel.organization != 679) {
				if (fd.getDependingOffs() > 0)
					code.append(fd.getDependingOffs() + " + ");
				code.append(fd.getDepending().getCode());
				code.append(".toint()");
			} else {
				code.append(fd.recordMin>record.globalLen()?
				  		fd.recordMin:record.globalLen());
			}
			code.append(");");
			Use.putFileStatus(code, fd.sel, parent.getIndent());
			code.append(invKey.getCode());
		}
		Use.putDeclaratives(code, pc, fd.sel, parent.getIndent(),
				declOnInput);
		code.append(eol);
		this.getCodeDebugEnd(code);
		return code.toString();
	}

    /**
     * Same test as declOnInput in getCode, without the per-file declarative check.
     */
    public boolean hasGlobalDecl() {
        return pc.declInput != null || pc.declOutput != null || 
	        pc.declIO != null || pc.declExtend != null;
    }

	public FileDescriptor getFD() {
		return fd;
	}

	/**
	 * @return Returns the fromVar.
	 */
	public VariableName getFromVar() {
		return fromVar;
	}

	public Token getFromToken() {
		return fromToken;
	}

	/**
	 * @return Returns the record.
	 */
	public VariableDeclaration getRecord() {
		return record;
	}

	/**
	 * @return Returns the lock.
	 */
	public boolean isLock() {
		return lock;
	}

	/**
	 * @return Returns the invKey.
	 */
	public InvalidKey getInvKey() {
		return invKey;
	}
}
