/*
 * Parses a RELEASE statement for a sort file and generates the Java that hands a record to the
 * sort. The constructor reads the record name and an optional FROM operand, and resolves the file
 * descriptor that owns the record. getCode then emits up to three things in order: a move from the
 * FROM source into the record, a SORT-RETURN abort check, and the release call on the file's
 * select object.
 */
package com.veltera.compiler;

public class Release extends Verb implements CobolToken, ErrorsNumbers {
    private final VariableName recName;
    private VariableDeclaration record;
    private FileDescriptor fd;
	private VariableName fromVar;
	private Token fromToken;

    /**
     * Constructor di Release.
     * @param t Token per errori
     * @param block Blocco
     * @param pc Pcc
     * @param tm TokenManager
     * @param err Errors
     * @exception GeneralErrorException
     * @exception EndOfProgramException
     */
    public Release(Token t, Block block, Pcc pc, TokenManager tm, Errors err)
            throws GeneralErrorException, EndOfProgramException {
        super(t, block, pc, tm, err);

        // The operand must be a plain name. It is pushed back so VariableName.get can read it
        // again as a full, possibly qualified, reference.
        Token rec = tm.getToken();
        if (rec.getToknum() != TOK_NAMEID) {
            throw new GeneralErrorException(ERR_24, ERROR, keyWord, rec.getWord(),
                    error);
        }
        tm.ungetToken();
        recName = VariableName.get(tm, error, pc);
        record = recName.getVarDecl();
        // The record must belong to a file description (ERR_51), and that file must be a sort file
        // (ERR_104).
        fd = pc.getFdByRecord(record);
        if (fd == null) {
            throw new GeneralErrorException(ERR_51, ERROR, keyWord, rec
                    .getWord(), error);
        }
        if (!fd.isSort()) {
            throw new GeneralErrorException(ERR_104, ERROR, rec,
                    fd.sel.fileName.getWord(), error);
        }
		Token nextToken = tm.getToken();
		// FROM takes either a data name, kept in fromVar, or one of the listed literal token
		// kinds, kept in fromToken. At most one of the two is set. Without FROM, the lookahead
		// token is pushed back for the next verb.
		if (nextToken.getToknum() == TOK_FROM) {
			Token fromToken = tm.getToken();
			if (fromToken.getToknum() == TOK_NAMEID) {
				tm.ungetToken();
				fromVar = VariableName.get(tm, error, pc);
			} else if (fromToken.getToknum() == TOK_LITERAL
					|| fromToken.getToknum() == TOK_INT_LITERAL
					|| fromToken.getToknum() == 10017
					) {
				this.fromToken = fromToken;
			} else {
				throw new GeneralErrorException(ERR_24, ERROR, keyWord,
						fromToken.getWord(), error);
			}
		} else {
			tm.ungetToken();
		}
    }

    public void check() throws GeneralErrorException {

    }

    public String getCode() {
    	StringBuffer sb = new StringBuffer();
    	getCodeDebug(sb);
    	// The FROM value is moved into the record before the release, so the record holds the data
    	// being released.
    	if (fromVar != null || fromToken != null) {
    		sb.append(parent.getIndent());
    		if(fromVar != null) {
    			sb.append(fromVar.getCode());
    		} else {
    			sb.append(getCodeLiteral(fromToken));
    		}
    		sb.append(".moveTo(");
    		sb.append(record.getQualUnivoqueName());
    		sb.append(");");
    		sb.append(eol); 
    	}
    	// This check is emitted only when the -cv option is present. It throws SortAbort when
    	// SORT-RETURN is 16.
    	if (tm.getOptionList().getOption("-cv") !=null){
    		sb.append(parent.getIndent());
    		sb.append("if (" 
    				+ getLocalVar("SORT-RETURN") 
    				+ ".toint()==16) throw new SortAbort();");
    		sb.append(eol); 
    	}
        sb.append(parent.getIndent());
        sb.append(fd.sel.getName());
        // Without -xosrt, the record's length is passed to releaseRecord. With -xosrt, releaseSort
        // takes no arguments.
        if (tm.getOptionList().getOption("-xosrt") == null)
        	sb.append(".releaseRecord("+recName.getCode()+".length());");
        else
        	sb.append(".releaseSort();");
		sb.append(eol); 
        getCodeDebugEnd(sb);
        return sb.toString();
    }
	public VariableDeclaration getRecord() {
		return record;
	}
	public FileDescriptor getFd() {
		return fd;
	}
	public VariableName getFromVar() {
		return fromVar;
	}
	public Token getFromToken() {
		return fromToken;
	}
}
