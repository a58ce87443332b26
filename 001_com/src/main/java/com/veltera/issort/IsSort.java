/*
 * Runs a sort or merge described by a small instruction language: the constructor tokenizes the
 * text, parses it into file, key and condition descriptions, and then hands the work to a
 * DynamicJavaSort. tokenizer splits the input into a deque of words, quoted strings and
 * one-character punctuation, and the parsing methods pop from that deque, pushing a token back
 * when they have read one too far. Parsing fills the use and give file lists, the sort key array
 * and a postfix list of comparisons and AND/OR nodes, while the largest record length seen sizes
 * the shared sort record buffer. initSort turns each file description into a CobolFile, and when
 * an INCLUDE or OMIT clause is present processFiles reads the input files itself, testing each
 * record against the postfix condition before releasing it to the sort. Parse and I/O errors are
 * recorded as an Error code and message, and main turns the final code into the process exit
 * status.
 */
package com.veltera.issort;

import com.veltera.io.AtEndException;
import com.veltera.io.CobolFile;
import com.veltera.io.CobolIOException;
import com.veltera.io.IndexFile;
import com.veltera.io.LineSequentialDFile;
import com.veltera.io.RelativeDFile;
import com.veltera.io.SeqVarLenFile;
import com.veltera.io.SequentialDFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.SortKey;
import com.veltera.rts.SortKeyItem;
import com.veltera.rts.VarType;
import com.veltera.types.NumericVar;
import com.veltera.types.Pic9Comp_3;
import com.veltera.types.Pic9Comp_4;
import com.veltera.types.Pic9Comp_5;
import com.veltera.types.Pic9Comp_6;
import com.veltera.types.PicDisplay;
import com.veltera.types.PicNativeFloat;
import com.veltera.types.PicX;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Each instance handles one set of instructions: all of the work happens in the constructor, and
 * callers then read getErrorCode and getErrorDesc.
 */
public class IsSort implements VarType  {
	/**
	 * Passed as the second argument of every CobolVarHelper built in buildFileArray.
	 */
	public final static int COMP_OPT=66;
	/**
	 * Logical-operator priorities used by operator(): a connective is taken only when its priority
	 * is above the caller's pending one, so AND (6) binds tighter than OR (3); PRIO_MIN lets the
	 * first connective qualify, and PRIO_CLOSEPAR, given to every non-connective word, ends the
	 * chain.
	 */
	private final static int PRIO_MIN=0;
	private final static int PRIO_OR=3;
	private final static int PRIO_AND=6;
    private final static int PRIO_CLOSEPAR=99;
    /**
     * Sentinels returned by getType: TYPE_UNKNOWN for an unrecognised word and TYPE_SS for the
     * substring type; every real type code getType returns is positive.
     */
    private final static int TYPE_UNKNOWN=-1;
    private final static int TYPE_SS=-2;
	/**
	 * Token stream shared by all parsing methods: tokenizer appends in input order with add, the
	 * parsers take from the front with pop, and push returns a look-ahead token to the front.
	 */
	private final ArrayDeque<String> tokens;
	
	/**
	 * One segment of an indexed-file key from a KEY clause; offset is zero-based because key()
	 * subtracts one from the written position, and the constructor rejects any type outside KEY_P
	 * to KEY_C.
	 */
	private class KeyDesc {
        static final int KEY_P=1;
        static final int KEY_PD=2;
        static final int KEY_A=3;
        static final int KEY_AD=4;
        static final int KEY_C=5;
	    final int offset;
	    final int length;
	    final int type;
	    KeyDesc(int offset, int length, int type) {
	        if( type<KEY_P || type>KEY_C ) throw new IllegalArgumentException("Type");
	        this.offset=offset;
	        this.length=length;
	        this.type=type;
	    }
	}
	/**
	 * Description of one USE or GIVE file collected by parse(); org, recLen and recMax are set by
	 * later ORG and RECORD clauses that reach it through lastFile, and a recMax of zero means no
	 * RECORD clause was given.
	 */
	private class FileDesc {
        /**
         * Set from the ORG words ix, rl, sq and ls; buildFileArray chooses the file class from
         * them.
         */
        static final int ORG_IX=1;
        static final int ORG_RL=2;
        static final int ORG_SQ=3;
        static final int ORG_LS=4;
	    final String name;
	    char format='f';
	    int recLen;
	    int recMax;
	    /**
	     * Sequential unless an ORG clause follows the file's USE or GIVE.
	     */
	    int org=ORG_SQ;
	    final ArrayList<KeyDesc> keys=new ArrayList<>();
	    FileDesc(String name) {
	        this.name=name;
	    }
        @Override
        public String toString() {
            return getClass().getName()+" - "+name;
        }
	}
	/**
	 * One node of the postfix list rpnCond: either an AND/OR connective built from a word, or a
	 * comparison of a record field with an integer constant, a character constant in cData, or a
	 * second field when rightLength is positive.
	 */
	private static class CondDesc {
        static final int INVALID_OP=-1;
        
        static final int EQ=1;
        static final int NE=2;
        static final int GT=3;
        static final int LT=4;
        static final int GE=5;
        static final int LE=6;
        
        static final int AND=10;
        static final int OR=11;
        
        /**
         * Offsets are zero-based; operand() subtracts one from the written position.
         */
        final int leftOffset;
        final int leftLength;
        /**
         * leftType and rightType are not final because cond() replaces a -1 with the FORMAT type
         * once the whole condition is parsed.
         */
        int leftType;
        final int op;
        /**
         * An integer constant when rightLength is not positive, otherwise the zero-based offset of
         * the right field: a right side written 10,4 becomes offset 9, length 4.
         */
        final long rightValueOrOffset;
        final int rightLength;
        int rightType;
        /**
         * Text of a character constant without its quotes; null for numeric constants and fields.
         */
        final String cData;
        
        /**
         * Case-insensitive: the symbols | and & and the words or and and are accepted; anything
         * else gives INVALID_OP, which getPrio turns into the close-parenthesis priority.
         */
        static int getOp(String word) {
            word=word.toLowerCase();
            if( word.equals("|") || word.equals("or") )
                return IsSort.CondDesc.OR;
            else if( word.equals("&") || word.equals("and") )
                return IsSort.CondDesc.AND;
            else
                return IsSort.CondDesc.INVALID_OP;
        }
        
        /**
         * Builds a connective node with every field set to -1; it throws if the word is not a
         * connective, and operator() only calls it with a word getPrio ranked as OR or AND.
         */
        CondDesc(String word) {
            leftOffset=-1;
            leftLength=-1;
            leftType=-1;

            op=getOp(word);
            
            rightValueOrOffset=-1;
            rightLength=-1;
            rightType=-1;
            cData=null;
            
            if( op==INVALID_OP ) throw new RuntimeException("Internal error: logic op = "+op);
        }
        
        /**
         * Builds a comparison node; op must be one of EQ to LE, and any other value is an internal
         * error.
         */
        CondDesc(int leftOffset, 
                int leftLength, 
                int leftType, 
                int op,
                long rightValueOrOffset,
                int rightLength,
                int rightType,
                String cdata) {
            if( op!=EQ && op!=NE && op!=GT && op!=LT && op!=GE && op!=LE )
                throw new RuntimeException("Internal error: op = "+op);
            
            this.leftOffset=leftOffset;
            this.leftLength=leftLength;
            this.leftType=leftType;

            this.op=op;
            
            this.rightValueOrOffset=rightValueOrOffset;
            this.rightLength=rightLength;
            this.rightType=rightType;
            
            this.cData=cdata;
        }
        
        /**
         * Maps a comparison to the evaluator's enum; connectives give null, and processFiles only
         * calls this for comparison nodes.
         */
        RpnEvaluator.Operator getEnumOp() {
            switch(op) {
                case EQ: return RpnEvaluator.Operator.EQ;
                case NE: return RpnEvaluator.Operator.NE;
                case GT: return RpnEvaluator.Operator.GT;
                case LT: return RpnEvaluator.Operator.LT;
                case GE: return RpnEvaluator.Operator.GE;
                case LE: return RpnEvaluator.Operator.LE;
                default : return null;
            }
        }
        
        @Override
        public String toString() {
            // Shows rValue for an integer constant, cData for a character constant, or the right
            // field's offset, length and type; opnames is indexed directly by op, so its entry 0
            // is never used.
            if( op==OR ) return "OR";
            else if( op==AND ) return "AND";
            else {
                final String[] opnames={
                    "",
                    "eq",
                    "ne",
                    "gt",
                    "lt",
                    "ge",
                    "le"
                };
                String s="lOffs="+leftOffset+",lLen="+leftLength+",lType="+leftType+",op="+opnames[op];
                if( rightLength<=0 ) {
                    if( cData!=null )
                        s+=",cData="+cData;
                    else
                        s+=",rValue="+rightValueOrOffset;
                }
                else
                    s+=",rOffs="+rightValueOrOffset+",rLen="+rightLength+",rType="+rightType;
                return s;
            }
        }
	}
	/**
	 * Result codes; code is also the process exit status given to System.exit, and hasErrors()
	 * treats a code of 0 as success.
	 */
	public enum Error {
	    SORT002U (2, "Unsupported feature"),
	    SORT015U (15, "Command statement error(s) detected"),
	    SORT100U (100, "I/O error"),
	    SORT000U (0, "Success");
	    final public int code;
	    final public String mesg;
	    private Error(int code, String mesg) {
	        this.code=code;
	        this.mesg=mesg;
	    }
	}
	/**
	 * Input and output file descriptions in the order their USE and GIVE clauses appear;
	 * buildFileArray keeps that order in its arrays.
	 */
	private final ArrayList<FileDesc> use=new ArrayList<>();
	private final ArrayList<FileDesc> give=new ArrayList<>();
	/**
	 * Condition in postfix order: comparisons appear before the connective that joins them, as
	 * operator() emits them.
	 */
	private ArrayDeque<CondDesc> rpnCond=new ArrayDeque<>();
	/**
	 * Target of ORG, RECORD and KEY clauses: the file named by the most recent USE or GIVE.
	 */
	private FileDesc lastFile;
	/**
	 * Starts as success; each setErrorCode call overwrites it, so the last recorded error is the
	 * one reported.
	 */
	private Error _errorCode=Error.SORT000U;
	private String _errorDesc;
	private int cobErrno;
	
	/**
	 * Set by the last MERGE or SORT clause; it chooses initMerge over initSort.
	 */
	private boolean merge;
	/**
	 * Largest record length from any RECORD clause; it sizes sortRecord and is the default length
	 * of files without a RECORD clause, and zero makes the constructor report a missing record
	 * description.
	 */
	private int maxRecLenFound;
	private final SortKey sortFields;
	private com.veltera.rts.DynamicSort sortImpl;
	/**
	 * Buffer that input records are read into; every condition term and numeric view built in
	 * processFiles points into its memory.
	 */
	private PicX sortRecord;
	/**
	 * Passed unchanged to initSort or initMerge.
	 */
	private String sortPath="";
	private boolean include;
	private boolean omit;
	/**
	 * Type given to condition fields written without one; 1 is the NU code from getType, and a
	 * FORMAT clause replaces it.
	 */
	private int condFormat=1;
	
	/**
	 * Tokenizes, parses, validates and then sorts. A NoSuchElementException from any pop means the
	 * instructions ended inside a clause; the sort only starts when parsing recorded no error and
	 * at least one RECORD clause gave a positive length.
	 */
	public IsSort(Reader r) {
		sortFields=new SortKey();
		tokens=tokenizer(r);
		try{
			parse();
		} catch(NoSuchElementException nse) {
			setErrorCode(Error.SORT015U, "unexpected commands end");
			return;
		}
		if( hasErrors() ) return;
		if( maxRecLenFound<=0 ) {
			setErrorCode(Error.SORT015U, "no record description found");
			return;
		}
		process();
	
	}
	/**
	 * Returns false so that a parsing method can record the error and fail in one statement, as in
	 * return setErrorCode(...).
	 */
	private boolean setErrorCode(Error code, String mesg) {
	    _errorCode=code;
	    _errorDesc=mesg;
	    return false;
	}
	public boolean hasErrors() {
	    return (_errorCode.code!=0);
	}
	public Error getErrorCode() {
	    return _errorCode;
	}
	public String getErrorDesc() {
	    return _errorDesc;
	}
	/**
	 * Fills files and vars at the same index as each description in fdArray, so both arrays must
	 * hold at least fdArray.size() entries. Each file gets a record variable of recMax bytes and a
	 * name variable holding the file name, and vars receives the name variable.
	 */
	public void buildFileArray(ArrayList<FileDesc> fdArray,
			                   CobolFile[] files,
			                   ICobolVar[] vars) {
	    int fileIndex=0;
	    for( FileDesc fd : fdArray ) {
	        // A file without a RECORD clause is treated as fixed length with the largest record
	        // length found.
	        if( fd.recMax==0 ) {
	            fd.recMax=maxRecLenFound;
	            fd.recLen=maxRecLenFound;
	        }
	        com.veltera.java.CobolVarHelper helper=
	                new com.veltera.java.CobolVarHelper("all", COMP_OPT)
	                            .picX("record", fd.recMax)
	                            .picX("name", fd.name.length());
	        ICobolVar record=helper.get("record");
	        ICobolVar name=helper.get("name");
	        // The name variable is what processFiles later passes to open for an input file.
	        name.set(fd.name);
	        vars[fileIndex]=name;
	        switch(fd.org) {
	            case FileDesc.ORG_IX:
	                files[fileIndex]=new IndexFile(fd.name,
	                        fd.recMax,
	                        record,
	                        fd.recLen,
	                        false, 
	                        1);
	                if( fd.keys.size()>0 ) {
	                    PicX[] keys=new PicX[fd.keys.size()];
	                    int keyIndex=0;
	                    boolean descending=false;
	                    // Segments are grouped into keys: each P, A or AD entry starts a new key
	                    // and first flushes the segments gathered so far. For P(1,10), A(11,5),
	                    // C(20,3) the loop registers [P] ascending, and the call after the loop
	                    // registers [A,C] ascending.
	                    for( KeyDesc keyDesc : fd.keys ) {
	                        // a collate key (C) is appended to the segments of the current key
	                        if( keyDesc.type!=KeyDesc.KEY_C ) {
	                            if( keyIndex>0 ) {
	                                // keys is sized for every segment, so the current group is
	                                // copied into an array of exactly keyIndex entries before
	                                // key() is called.
	                                PicX[] newKeys=new PicX[keyIndex];
	                                for( int i=0; i<keyIndex; i++ )
	                                    newKeys[i]=keys[i];
	                                files[fileIndex].key(newKeys, descending);
	                                keyIndex=0;
	                            }
	                            // A key's direction comes from its first segment; C segments never
	                            // change it.
	                            descending=(keyDesc.type==KeyDesc.KEY_PD || keyDesc.type==KeyDesc.KEY_AD);
	                        }
	                        // The segment only records position and length within the record; its
	                        // byte array is null.
	                        keys[keyIndex++]=new PicX((byte[])null, keyDesc.offset, keyDesc.length, 
	                                null,
	                                null,
	                                null,
	                                false,
	                                false);
	                    }
	                    PicX[] newKeys=new PicX[keyIndex];
	                    for( int i=0; i<keyIndex; i++ )
	                        newKeys[i]=keys[i];
	                    files[fileIndex].key(newKeys, descending);
	                }
	                break;
	            case FileDesc.ORG_RL:
	                files[fileIndex]=new RelativeDFile(fd.name,
	                        fd.recMax,
	                        record,
	                        fd.recLen,
	                        false, 
	                        1);
	                break;
	            case FileDesc.ORG_SQ:
	                // Equal recLen and recMax mean fixed length; a RECORD v clause with different
	                // lengths selects the variable-length class.
	                if( fd.recLen==fd.recMax )
	                    files[fileIndex]=new SequentialDFile(fd.name,
	                            fd.recMax,
	                            record,
	                            fd.recLen,
	                            false, 
	                            1);
	                else
	                    files[fileIndex]=new SeqVarLenFile(fd.name,
	                            fd.recMax,
	                            record,
	                            fd.recLen,
	                            false);
	                break;
	            case FileDesc.ORG_LS:
	                files[fileIndex]=new LineSequentialDFile(fd.name,
	                        fd.recMax,
	                        record,
	                        fd.recLen,
	                        false, 
	                        1);
	                break;
	            default:
	                // parse() only ever stores one of the four ORG constants, so this is an
	                // internal guard.
	                throw new RuntimeException("unknown file type "+fd.org);
	        }
	        fileIndex++;
	    }
	}
	/**
	 * Builds the files and starts the sort or merge. Without INCLUDE or OMIT the use files go
	 * straight to the sort implementation, which reads them itself; with a condition the sort
	 * starts with no input files and processFiles feeds it the records that pass. A return code of
	 * 1 means success.
	 */
	public void initSort() {
	    // The buffer is as long as the largest record of any file, so every file's record fits in
	    // it.
	    this.sortRecord=new PicX(new byte[maxRecLenFound], 0, maxRecLenFound, null, null, null, false, false);
	    this.sortImpl=new com.veltera.io.DynamicJavaSort();
	    CobolFile[] usefiles=new CobolFile[use.size()];
	    ICobolVar[] usevars=new ICobolVar[use.size()];
	    CobolFile[] givefiles=new CobolFile[give.size()];
	    ICobolVar[] givevars=new ICobolVar[give.size()];
	    if( usefiles.length>0 )
	        buildFileArray(use, usefiles, usevars);
	    if( givefiles.length>0 ) 
	        buildFileArray(give, givefiles, givevars);
	    int retcode;
	    if( omit || include ) {
	        try {
	            if( merge )
	                this.sortImpl.initMerge(sortPath, sortRecord, sortFields, null, null, givefiles, givevars);
	            else
	                this.sortImpl.initSort(sortPath, sortRecord, sortFields, null, null, givefiles, givevars);
	            retcode=processFiles(usefiles, usevars);
	        } catch( CobolIOException cioe ) {
	            retcode=0;
                setErrorCode(Error.SORT100U, cioe.getMessage());
	        }
	    }
	    else {
	        try {
	            if( merge )
	                retcode=this.sortImpl.initMerge(sortPath, sortRecord, sortFields, usefiles, usevars, givefiles, givevars);
	            else
	                retcode=this.sortImpl.initSort(sortPath, sortRecord, sortFields, usefiles, usevars, givefiles, givevars);
	        } catch( CobolIOException cioe ) {
	            retcode=0;
                setErrorCode(Error.SORT100U, cioe.getMessage());
	        }
	    }
	    // Any result other than 1, from the sort setup or from processFiles, is reported as an I/O
	    // error.
	    if( retcode!=1 )
            setErrorCode(Error.SORT100U, "system error: permanent I/O error");
	}
    /**
     * Turns rpnCond into an RpnEvaluator in the same postfix order, then reads each input file
     * into sortRecord and releases records to the sort according to INCLUDE or OMIT. Returns 1 on
     * success; a release or end-of-input result other than 1 is returned as is.
     */
    private int processFiles(CobolFile[] usefiles, ICobolVar[] usevars) {
        // Sized by the number of postfix nodes, connectives included.
        RpnEvaluator evaluator=new RpnEvaluator(rpnCond.size(), null);
        int retcode=1;
        for( CondDesc condDesc : rpnCond ) {
            if( condDesc.op==CondDesc.AND)
                evaluator.addAnd();
            else if( condDesc.op==CondDesc.OR )
                evaluator.addOr();
            else  {
                // Type 16 is CH, compared byte by byte in the record memory.
                if( condDesc.leftType==16 ) {
                    if( condDesc.rightType==16 ) {
                        if( condDesc.cData!=null ) {
                            // alfanum constant
                            byte[] valBytes=condDesc.cData.getBytes();
                            // Only the shorter of field and constant is compared: field 1,5
                            // against c'AB' compares two bytes.
                            evaluator.addByteCompare(sortRecord.getMemory(), condDesc.leftOffset, condDesc.getEnumOp(), 
                                    valBytes,
                                    0,
                                    Math.min(condDesc.leftLength, valBytes.length));
                        }
                        else {
                            // alfanum field
                            evaluator.addByteCompare(sortRecord.getMemory(), condDesc.leftOffset, condDesc.getEnumOp(), 
                                    sortRecord.getMemory(), 
                                    (int)condDesc.rightValueOrOffset, 
                                    Math.min(condDesc.leftLength, condDesc.rightLength));
                        }
                    }
                }
                else if( condDesc.leftType==TYPE_SS ) {
                    if( condDesc.cData!=null ) {
                        // alfanum constant
                        byte[] byteSearch=condDesc.cData.getBytes();
                        // SS,<pos>,<len>,c<cData> 
                        if( condDesc.leftLength>byteSearch.length )
                            evaluator.addSubstringFaster(sortRecord.getMemory(), 
                                    condDesc.leftOffset, 
                                    condDesc.leftLength, 
                                    condDesc.getEnumOp(), 
                                    byteSearch);
                        else
                            evaluator.addSubstringSearch(
                                byteSearch, 0, byteSearch.length,
                                condDesc.getEnumOp(),
                                sortRecord.getMemory(), condDesc.leftOffset, condDesc.leftLength);
                    }
                    else {
                        // alfanum field
                        if( condDesc.leftLength>condDesc.rightLength ) {
                            evaluator.addSubstringSearch(sortRecord.getMemory(), 
                                    condDesc.leftOffset, 
                                    condDesc.leftLength, 
                                    condDesc.getEnumOp(), 
                                    sortRecord.getMemory(), 
                                    (int)condDesc.rightValueOrOffset, 
                                    condDesc.rightLength);
                        }
                        else {
                            evaluator.addSubstringSearch(sortRecord.getMemory(), 
                                    (int)condDesc.rightValueOrOffset, 
                                    condDesc.rightLength, 
                                    condDesc.getEnumOp(), 
                                    sortRecord.getMemory(), 
                                    condDesc.leftOffset, 
                                    condDesc.leftLength);
                        }
                    }
                }
                else {
                    // Any other type is numeric: getNumericVar builds a view of the left field,
                    // and the right side is a second view when a right length was given, otherwise
                    // the integer constant.
                    NumericVar nv1=getNumericVar(sortRecord, condDesc.leftType, condDesc.leftOffset, condDesc.leftLength);
                    if( condDesc.rightLength>0 ) {
                        NumericVar nv2=getNumericVar(sortRecord, condDesc.rightType, (int)condDesc.rightValueOrOffset, condDesc.rightLength);
                        evaluator.addVarCompare(nv1, condDesc.getEnumOp(), nv2);
                    }
                    else
                        evaluator.addVarIntCompare(nv1, condDesc.getEnumOp(), condDesc.rightValueOrOffset);
                }
            }
        }
        // Files are read in USE order; readNext overwrites sortRecord, so the evaluator sees each
        // record as soon as it is read.
        if( usefiles!=null && usefiles.length>0 ) {
            for( int i=0; i<usefiles.length; i++ ) {
                try {
                    usefiles[i].open(usevars[i], 1, 1);
                    // AtEndException leaves retcode at 1, so the next file is read as well; once a
                    // release returns anything else, reading stops for this and every later file,
                    // though the later ones are still opened and closed.
                    while( retcode==1 ) {
                        int recLen=usefiles[i].readNext(false, sortRecord);
                        // INCLUDE releases the records for which the condition holds, OMIT the
                        // records for which it fails.
                        if( include ) {
                            if( evaluator.evaluate() )
                                retcode=sortImpl.releaseRecord(recLen);
                        }
                        else if( omit ) {
                            if( !evaluator.evaluate() )
                                retcode=sortImpl.releaseRecord(recLen);
                        }
                        else
                            retcode=sortImpl.releaseRecord(recLen);
                    }
                } catch (AtEndException ate) {
                    // end of the input file
                }
                usefiles[i].close();
            }
            // endInput is called only when every file was read and released without error.
            if( retcode==1 )
                retcode=sortImpl.endInput();
        }
        return retcode;
    }
    private void process() {

		initSort();
		
	}
	/**
	 * Reads clauses until the tokens run out; keywords are matched in any case, while file names
	 * keep theirs. The first error stops parsing, and ORG, RECORD and KEY need a preceding USE or
	 * GIVE.
	 */
	private void parse() throws NoSuchElementException {
		String word;
		while( !tokens.isEmpty() ) {
			word=tokens.pop().toLowerCase();
			if( word.equals("merge")) {
				merge=true;
				if( !fields() ) return;
			}
			else if( word.equals("sort")) {
				merge=false;
				if( !fields() ) return;
			}
			else if( word.equals("use")) {
				// The word after USE is the file name, taken as written.
				word=tokens.pop();
				use.add(lastFile=new FileDesc(word));
			}
			else if( word.equals("give")) {
				word=tokens.pop();
				give.add(lastFile=new FileDesc(word));
			}
			else if( word.equals("org")) {
                if( lastFile==null ) {
                    setErrorCode(Error.SORT015U, "org with no use/give");
                    return;
                }
                word=tokens.pop();
                word=word.toLowerCase();
                if( word.equals("ix") )
                    lastFile.org=FileDesc.ORG_IX;
                else if( word.equals("rl") )
                    lastFile.org=FileDesc.ORG_RL;
                else if( word.equals("sq") )
                    lastFile.org=FileDesc.ORG_SQ;
                else if( word.equals("ls") )
                        lastFile.org=FileDesc.ORG_LS;
                else {
                    setErrorCode(Error.SORT015U, "unknown org `"+word+"`");
                    return;
                }
			}
			else if( word.equals("record")) {
                if( lastFile==null ) {
                    setErrorCode(Error.SORT015U, "record with no use/give");
                    return;
                }
				if( !record() ) return;
			}
			else if( word.equals("key")) {
                if( lastFile==null ) {
                    setErrorCode(Error.SORT015U, "key with no use/give");
                    return;
                }
                if( !key() ) return;
			}
			else if( word.equals("omit")) {
			    // Only one INCLUDE or OMIT clause is accepted, because rpnCond holds a single
			    // condition.
			    if( omit || include ) {
			        setErrorCode(Error.SORT015U, "only 1 omit/include clause allowed");
			        return;
			    }
			    omit=true;
                if( !cond() )
                    return;
			}
			else if( word.equals("include")) {
                if( omit || include ) {
                    setErrorCode(Error.SORT015U, "only 1 omit/include clause allowed");
                    return;
                }
                include=true;
                if( !cond() )
                    return;
			}
			else {
				setErrorCode( Error.SORT015U, "unexpected token `"+word+"`");
				return;
			}
		}
	}
	/**
	 * Returns the next token, skipping one comma before it, so where this is used the separator is
	 * optional.
	 */
	private String skipComma() throws NoSuchElementException {
	    String lastToken=tokens.pop();
	    if( ",".equals(lastToken) )
	        lastToken=tokens.pop();
	    return lastToken;
	}
	/**
	 * Requires the next token to be a comma; fields() and key() use it where separators are
	 * mandatory.
	 */
	private boolean eatComma() throws NoSuchElementException {
	    String lastToken=tokens.pop();
	    return checkComma(lastToken);
	}
	private boolean checkComma(String lastToken) throws NoSuchElementException {
        if( !",".equals(lastToken) )
            return setErrorCode(Error.SORT015U, "expected `,`, found `"+lastToken+"`");
        return true;
	}
	/**
	 * Creates a numeric view of length bytes at offset in the record, keyed by the codes getType
	 * returns; a code with no case here, such as 16 or TYPE_SS, throws. For PD the digit count is
	 * 2*length-1, so 3 bytes hold 5 digits; for C6 it is 2*length, so 3 bytes hold 6 digits.
	 */
	private NumericVar getNumericVar(PicX picx, int type, int offset, int length) {
	    NumericVar nv;
	    switch(type) {
	        case 1:
	            // NU
	            nv=new PicDisplay(picx, offset, length, 0, false, null, null, null, 0, false, false, false);
	            break;
	        case 2:
	            // TS
	            nv=new PicDisplay(picx, offset, length, 0, true, null, null, null, 0, true, false, false);
	            break;
	        case 3:
	            // ZD
	            // TI
	            nv=new PicDisplay(picx, offset, length, 0, true, null, null, null, 0, false, false, false);
	            break;
	        case 4:
	            // LS
	            nv=new PicDisplay(picx, offset, length, 0, true, null, null, null, 0, true, true, false);
	            break;
	        case 5:
	            // LI
	            nv=new PicDisplay(picx, offset, length, 0, true, null, null, null, 0, false, true, false);
	            break;
	        case 8:
	            // PD
	            nv=new Pic9Comp_3(picx, offset, 2*length-1, 0, true, null, null, null, 0, false);
	            break;
	        case 10:
	            // C6
	            nv=new Pic9Comp_6(picx, offset, 2*length, 0, null, null, null, false);
	            break;
	        case 11:
	            // SB
	            nv=new Pic9Comp_4(picx, offset, length, true, 0, 0, null, null, null, false, true);
	            break;
            case 12:
                // BI
                nv=new Pic9Comp_4(picx, offset, length, false, 0, 0, null, null, null, false, true);
                break;
            case 13:
                // S5
                nv=new Pic9Comp_5(picx, offset, length, true, 0, 0, null, null, null, false, true);
                break;
            case 14:
                // C5
                nv=new Pic9Comp_5(picx, offset, length, false, 0, 0, null, null, null, false, true);
                break;
            case 15:
                // FL
                nv=new PicNativeFloat(picx, offset, length, null, null, null, false);
                break;
	        default:
	            throw new RuntimeException("Internal error: unhandled type="+type);
	    }
	    return nv;
	}
	/**
	 * Maps a type word, in any case, to its code; some words share a code (bi and cx give 12, zd
	 * and ti give 3), ch gives 16, ss gives TYPE_SS and any other word TYPE_UNKNOWN.
	 */
	private int getType(String s) {
	    int type=IsSort.TYPE_UNKNOWN;
        s=s.toLowerCase();
        if( s.equals("bi") || s.equals("cx") )
            type=12;
        else if( s.equals("c5") )
            type=14;
        else if( s.equals("c6") )
            type=10;
        else if( s.equals("ch") )
            type=16;
        else if( s.equals("fl") )
            type=15;
        else if( s.equals("li") )
            type=5;
        else if( s.equals("ls") )
            type=4;
        else if( s.equals("nu") )
            type=1;
        else if( s.equals("pd") )
            type=8;
        else if( s.equals("sb") )
            type=11;
        else if( s.equals("s5") )
            type=13;
        else if( s.equals("zd") || s.equals("ti") )
            type=3;
        else if( s.equals("ts") )
            type=2;
        else if( s.equals("ss") )
            type=IsSort.TYPE_SS;
	    return type;
	}
	/**
	 * Parses the body of INCLUDE or OMIT: an optional FORMAT=type, then COND= and the condition,
	 * then an optional FORMAT=type after it. The FORMAT read last wins, and is then given to every
	 * node whose type is still -1.
	 */
	private boolean cond() throws NoSuchElementException {
        String word=tokens.pop();
        if( "format".equals(word.toLowerCase()) ) {
            word=tokens.pop();
            if( "=".equals(word) )
                word=tokens.pop();
            condFormat=getType(word);
            if( condFormat==IsSort.TYPE_UNKNOWN )
                return setErrorCode(Error.SORT015U, "unknown type `"+word+"`");
            word=skipComma();
        }
        if( !"cond".equals(word.toLowerCase()) )
            return setErrorCode(Error.SORT015U, "unexpected token `"+word+"`");
        // The '=' after COND is optional; any other token is pushed back as the start of the
        // condition.
        word=tokens.pop();
        if( !"=".equals(word) )
            tokens.push(word);
        if( !condition() )
            return false;
        // A trailing FORMAT is only recognised when more tokens follow; any other word goes back
        // for parse().
        if( !tokens.isEmpty() ) {
            word=tokens.pop();
            if( "format".equals(word.toLowerCase()) ) {
                word=tokens.pop();
                if( "=".equals(word) )
                    word=tokens.pop();
                condFormat=getType(word);
                if( condFormat==IsSort.TYPE_UNKNOWN )
                    return setErrorCode(Error.SORT015U, "unknown type `"+word+"`");
            }
            else {
                tokens.push(word);
            }
        }
        // Defaults are filled in only after the whole condition is parsed, so a FORMAT written
        // after COND also applies. A floating-point field must be 4 or 8 bytes wide.
        for( CondDesc condDesc : rpnCond ) {
            if( condDesc.leftType==-1 )
                condDesc.leftType=condFormat;
            if( condDesc.rightType==-1 )
                condDesc.rightType=condFormat;
            if(condDesc.leftType==15) {
                if( condDesc.leftLength!=4 && condDesc.leftLength!=8 )
                    return setErrorCode(Error.SORT015U, "length must be 4 or 8 for floating point numbers");
            }
            if(condDesc.rightType==15) {
                if( condDesc.rightLength!=4 && condDesc.rightLength!=8 )
                    return setErrorCode(Error.SORT015U, "length must be 4 or 8 for floating point numbers");
            }
        }
		return true;
	}
	// <condition> ::= <operand> <operator>
	private boolean condition() throws NoSuchElementException {
        // Parses the first operand, then operator() appends the connectives and remaining operands
        // in postfix order.
        String word=tokens.pop();
        operand(word);
        operator(PRIO_MIN);
		return true;
	}
	
	// <operand> ::= ( <condition> ) | <number>,<length>[,<operand>,<number>,<length> ]
    private boolean operand(String word) throws NoSuchElementException {
	    // A parenthesised group recurses into condition() and needs ')' next, with an optional
	    // comma before it. Otherwise a comparison is read: position (made zero-based), length, an
	    // optional type, an operator and the right side, giving one CondDesc.
	    if( word.equals("(")) {
	        if( !condition() )
	            return false;
	        word=skipComma();
	        if( !word.equals(")") )
	            return setErrorCode( Error.SORT015U, "operand function--> expected parenthesis, found `"+word+"`");
	    }
	    else {
            int leftOffset;
            int leftLength;
            int leftType;
            int op;
            long rightValueOrOffset=0;
            int rightLength=-99;
            int rightType=-99;
            String cData=null;
            try{
                leftOffset=Integer.parseInt(word)-1;
            } catch(NumberFormatException nfe) {
                return setErrorCode( Error.SORT015U, "operand function--> expected integer, found `"+word+"`");
            }
            word=skipComma();
            try{
                leftLength=Integer.parseInt(word);
            } catch(NumberFormatException nfe) {
                return setErrorCode( Error.SORT015U, "operand function--> expected integer, found `"+word+"`");
            }
            word=skipComma();
            // The type is optional: for a word that is not a type getType returns -1, the word is
            // kept as the operator, and cond() later replaces the -1 with the FORMAT type.
            leftType=getType(word);
            if( leftType!=-1 )
                word=skipComma();
            String shortword=word.toLowerCase();
            if( shortword.equals("eq") )
                op=CondDesc.EQ;
            else if( shortword.equals("ne") )
                op=CondDesc.NE;
            else if( shortword.equals("gt") )
                op=CondDesc.GT;
            else if( shortword.equals("lt") )
                op=CondDesc.LT;
            else if( shortword.equals("ge") )
                op=CondDesc.GE;
            else if( shortword.equals("le") )
                op=CondDesc.LE;
            else
                return setErrorCode( Error.SORT015U, "operand function--> unknown logical operator `"+shortword+"`");
            
            // SS allows only EQ or NE against a character constant, written as c followed by
            // quoted text, which the tokenizer splits into the word c and the string.
            if( leftType==TYPE_SS ) {
                if( op!=CondDesc.EQ && op!=CondDesc.NE )
                    return setErrorCode( Error.SORT015U, "operand function--> Only either `eq` or `ne` are allowed with type `ss`");
                word=skipComma();
                if( !"c".equals(word.toLowerCase()) )
                    return setErrorCode( Error.SORT015U, "operand function--> Only `c'<string>'` supported with type `ss`");
                word=skipComma();
                cData=word;
            }
            else {
                word=skipComma();
                // A character constant sets rightType to 16 directly.
                if("c".equals(word.toLowerCase())) {
                    word=skipComma();
                    cData=word;
                    rightType=16;
                }
                else {
                    try{
                        rightValueOrOffset=Long.parseLong(word);
                    } catch(NumberFormatException nfe) {
                        return setErrorCode( Error.SORT015U, "operand function--> expected integer, found `"+word+"`");
                    }
                    // A number is a constant unless an integer follows it, in which case the pair
                    // is the right field's position and length: 1,4,zd,gt,100 compares with the
                    // constant 100, while 1,4,zd,gt,10,4 compares with the field at offset 9,
                    // length 4. A following word that is not an integer is pushed back, with its
                    // leading comma already consumed.
                    if( !tokens.isEmpty() ) {
                        word=skipComma();
                        try{
                            rightLength=Integer.parseInt(word);
                        } catch(NumberFormatException nfe) {
                            rightLength=-99;
                        }
                        if( rightLength==-99 )
                            tokens.push(word);
                        else {
                            rightValueOrOffset--;
                            if( !tokens.isEmpty() ) {
                                word=skipComma();
                                rightType=getType(word);
                                // Any negative result pushes the word back; a -1 is later replaced
                                // by the FORMAT type.
                                if( rightType<0 )
                                    tokens.push(word);
                            }
                        }
                    }
                }
            }
    		rpnCond.add(new CondDesc(leftOffset, leftLength, leftType, op, rightValueOrOffset, rightLength, rightType, cData));
	    }
	    return true;
	}
	
	/**
	 * Only connectives get a low priority; every other word, ')' and clause keywords included,
	 * gets PRIO_CLOSEPAR, which makes operator() stop.
	 */
	int getPrio(String word) {
	    switch(CondDesc.getOp(word)) {
    	    case CondDesc.OR : 
    	        return PRIO_OR;
    	    case CondDesc.AND: 
    	        return PRIO_AND;
    	    default :
    	        return PRIO_CLOSEPAR;
	    }
    }
    // <operator> ::= { [prio1][<operand>][prio2][ <operand> ][prio3][ <operand> ]..[<operator>] }
	// priorities: OR = 3, AND = 6, close parenthesis = 99
    // greater priorities have the precedence over smaller priorities
    // ex: [OR]A[AND]B[OR]C : B has the precedence over A and C
	private boolean operator(int lastPrio) throws NoSuchElementException {
	    // Builds postfix by recursion: a connective above lastPrio takes the next operand, and if
	    // the connective after that binds tighter, a nested call handles it first, so A OR B AND C
	    // yields A B C AND OR while A AND B OR C yields A B AND C OR. A connective not above
	    // lastPrio is pushed back for the caller that owns the lower priority.
	    if( !tokens.isEmpty() ) {
            String word=skipComma();
            int currPrio;
            currPrio=getPrio(word);
            if( currPrio==PRIO_CLOSEPAR )
                tokens.push(word);
            else if( lastPrio>=currPrio )
                tokens.push(word);
            else {
                operand(skipComma());
                if( !tokens.isEmpty() ) {
                    String next=skipComma();
                    int prio=getPrio(next);
                    tokens.push(next);
                    if( prio==PRIO_CLOSEPAR )
                        rpnCond.add(new CondDesc(word));
                    else if( prio>currPrio ) {
                        operator(currPrio);
                        rpnCond.add(new CondDesc(word));
                        operator(lastPrio);
                    }
                    else {
                        rpnCond.add(new CondDesc(word));
                        operator(lastPrio);
                    }
                }
                else
                    rpnCond.add(new CondDesc(word));
            }
	    }
		return true;
	}
	private boolean fields() throws NoSuchElementException {
	    // Parses FIELDS=(pos,len,type,a|d,...) into sortFields.keyArray, replacing any earlier
	    // list. The '=' and parentheses are optional, but items need commas between them and a
	    // type with a non-negative code, so SS and unknown words are reported as unsupported.
	    // Without parentheses the list ends at the next clause keyword; if no clause follows, the
	    // pop after the last item fails and the constructor reports an unexpected end of commands.
	    boolean enc=false;
	    String word=tokens.pop();
	    if( "fields".equals(word.toLowerCase()) ) {
	        word=tokens.pop();
	        if( "=".equals(word) )
	            word=tokens.pop();
	        if( "(".equals(word) )
	            enc=true;
	        else
	            tokens.push(word);
	        ArrayList<SortKeyItem> list=new ArrayList<>();
            int offs;
            int len;
            int type;
            boolean descending;
            // Starts as a comma so that checkComma passes on the first item.
            String next=",";
	        do {
	            if( !checkComma(next) ) 
	                return false;
	            word=tokens.pop();
	            try {
	                offs=Integer.parseInt(word)-1;
	            } 
	            catch( NumberFormatException nfe) {
	                return setErrorCode(Error.SORT015U, "field function--> expected integer, found `"+word+"`");
	            }
	            if( !eatComma() ) 
	                return false;
	            word=tokens.pop();
	            try {
	                len=Integer.parseInt(word);
	            } 
	            catch( NumberFormatException nfe) {
                    return setErrorCode(Error.SORT015U, "field function--> expected integer, found `"+word+"`");
	            }
	            if( !eatComma() ) 
	                return false;
	            word=tokens.pop();
	            if( (type=getType(word))<0 ) {
	                return setErrorCode(Error.SORT002U, "field function--> not nupported `"+word+"`");
	            }
	            if( !eatComma() ) 
	                return false;
	            word=tokens.pop();
	            if( "a".equals(word.toLowerCase()) ) 
	                descending=false;
	            else if( "d".equals(word.toLowerCase()) ) 
                    descending=true;
	            else
	                return setErrorCode(Error.SORT015U, "field function--> expected `a` or `d`, found `"+word+"`");
                // Offsets are zero-based: 1,5 becomes offset 0, length 5.
                list.add(new SortKeyItem(descending,type,offs,len,0,sortFields));
	            next=tokens.pop();
	        } while( !endClause(next, enc) );
            if( enc && !next.equals(")") )
                return setErrorCode(Error.SORT015U, "field function--> expected ')', found `"+next+"`");
	        SortKeyItem[] sortfields=new SortKeyItem[list.size()];
	        list.toArray(sortfields);
	        sortFields.keyArray=sortfields;
	        return true;
	    }
	    return setErrorCode(Error.SORT015U, "field function--> unexpected token `"+word+"`");
	}
	// KEY=(offset,length,type)
	// types : P = primary
	//         PD = primary descending
	//         A = alternate
	//         AD = alternate descending
	//         C = collate
	private boolean key() throws NoSuchElementException {
	    // Parses KEY=(pos,len,type,...) for the last file. The first entry must be P and no later
	    // entry may be, and PD is rejected as unsupported. Entries are appended to lastFile.keys,
	    // while keyIndex counts only this clause's entries, so each KEY clause has to begin with
	    // P.
	    boolean enc=false;
	    String word=tokens.pop();
	    if( "=".equals(word) )
	        word=tokens.pop();
	    if( "(".equals(word) )
	        enc=true;
	    else
	        tokens.push(word);
	    int keyIndex=0;
        String next=",";
	    do {
	        if( !checkComma(next) ) 
	            return false;
	        word=tokens.pop();
	        int offset;
	        int length;
	        int type;
	        try {
	            offset=Integer.parseInt(word)-1;
	        } catch( NumberFormatException nfe) {
	            return setErrorCode(Error.SORT015U, "key function--> expected integer, found `"+word+"`");
	        }
	        if( !eatComma() ) 
	            return false;
            word=tokens.pop();
            try {
                length=Integer.parseInt(word);
            } catch( NumberFormatException nfe) {
                return setErrorCode(Error.SORT015U, "key function--> expected integer, found `"+word+"`");
            }
            if( !eatComma() ) 
                return false;
            word=tokens.pop().toLowerCase();
	        if( word.equals("p") )
	            type=KeyDesc.KEY_P;
	        else if( word.equals("pd") )
	            return setErrorCode(Error.SORT002U, "key function--> key type `"+word+"`");
	        else if( word.equals("a") )
                type=KeyDesc.KEY_A;
	        else if( word.equals("ad") )
                type=KeyDesc.KEY_AD;
	        else if( word.equals("c") )
                type=KeyDesc.KEY_C;
	        else
	            return setErrorCode(Error.SORT015U, "key function--> unexpected key type `"+word+"`");
	        if( keyIndex==0 ) {
	            if( type!=KeyDesc.KEY_P ) {
	                return setErrorCode(Error.SORT015U, "key function--> the first key must be declared as primary");
	            }
	        }
	        else if( type==KeyDesc.KEY_P ) {
                return setErrorCode(Error.SORT015U, "key function--> only the first key can be declared as primary");
	        }
            lastFile.keys.add(new KeyDesc(offset,length,type));
            keyIndex++;
	        next=tokens.pop();
	    } while( !endClause(next, enc) );
        if( enc && !next.equals(")") )
            return setErrorCode(Error.SORT015U, "key function--> expected ')', found `"+next+"`");
		return true;
	}
	// RECORD f length
	// RECORD v length max
	private boolean record() throws NoSuchElementException {
	    // max is only read for variable length records
	    int type='f';
		// The format letter is accepted in any case. For RECORD v 20 200 recLen becomes 20 and
		// recMax 200, and 200 raises maxRecLenFound if it is larger.
		String word=tokens.pop();
		if( "f".equals(word.toLowerCase()) )
		    type='f';
		else if( "v".equals(word.toLowerCase()) )
            type='v';
		else
		    return setErrorCode(Error.SORT015U, "record function--> expected `f` or `v`, found `"+word+"`");
	    word=tokens.pop();
	    
	    int lenval;
	    int maxval;
	    try {
	        lenval=Integer.parseInt(word);	        
	    } catch( NumberFormatException nfe) {
	        return setErrorCode(Error.SORT015U, "record integer, found `"+word+"`");
	    }
	    if( type=='v' ) {
            word=tokens.pop();
            try {
                maxval=Integer.parseInt(word);                
            } catch( NumberFormatException nfe) {
                return setErrorCode(Error.SORT015U, "record integer, found `"+word+"`");
            }
	    }
	    else
	        maxval=lenval;
        lastFile.format=(char)type;
        lastFile.recLen=lenval;
        lastFile.recMax=maxval;
        if( maxval>maxRecLenFound )
            maxRecLenFound=maxval;
		return true;
	}
	@SuppressWarnings("unused")
    private static void debug(String s) {
	    System.out.println(s);
	}
	
    /**
     * Prints usage for SORT015U without a message, the code and text for any other failure,
     * nothing on success, then ends the process with the code as its exit status.
     */
    private static void exit(Error code, String str) {
		if( code==Error.SORT015U && str==null ) {
		    System.err.println("");
            System.err.println("usage: java IsSort -v");
            System.err.println("       java IsSort <instructions>");
            System.err.println("       java IsSort take <filename>");
            System.err.println("");
		}
		else if( code.code!=0 ) {
	        System.err.print("Error "+code.code+" - "+code.mesg);
	        if( str!=null )
	            System.err.println(": "+str);
	        else
	            System.err.println("");
		}
		System.exit(code.code);
    }
    private static void exit(Error code) {
        exit(code,null);
    }

	public static void main(String[] args) {
		IsSort sort;
		if( args.length==0 )
		    exit(Error.SORT015U);
		if( "-v".equalsIgnoreCase(args[0]) ) {
			String cobolver=com.veltera.rts.RuntimeProperties.getFullVersionNumber();
			// Replaces the first 7 characters, the length of "velteRa", with the tool name.
			if( cobolver.startsWith("velteRa") )
			    cobolver="velteRa-Sort"+cobolver.substring(7);
			System.out.println(cobolver);
			return;
		}
		else if( "take".equalsIgnoreCase(args[0]) ) {
			Reader r=null;
		    if( args.length==2 ) {
		    	try {
		    	    // A missing file ends the process through exit with the exception's message.
		    	    r=new FileReader(args[1]);
				} catch (FileNotFoundException e) {
				    exit(Error.SORT015U, e.getMessage());
				}
			    sort=new IsSort(r);
		    }
		    else {
		        exit(Error.SORT015U);
		        sort=null;
		    }
		}
		else {
			// The arguments are joined with single spaces, which the tokenizer treats as
			// separators.
			StringBuilder sb=new StringBuilder(args[0]);
			for( int i=1; i<args.length; i++ ) {
				sb.append(" ");
				sb.append(args[i]);
			}
			sort=new IsSort(new StringReader(sb.toString()));
		}
		// The exit status is the recorded error code, 0 when everything succeeded.
		exit(sort.getErrorCode(), sort.getErrorDesc());
	}

	/**
	 * A character-level state machine: blanks separate words, ( ) , and = are tokens of their own,
	 * a quote opens a string that the same quote closes, with a doubled quote standing for one,
	 * and * outside a string skips the rest of the line. Quotes are dropped, so a quoted string
	 * and a plain word with the same text give the same token.
	 */
	private static ArrayDeque<String> tokenizer(Reader reader) {
	    ArrayDeque<String> tokens=new ArrayDeque<>();
	    final int STATE_BLANK=1;
	    final int STATE_WORD=2;
	    final int STATE_QUOTED=3;
	    final int STATE_QUOTEENDING=4;
	    final int STATE_STAR=5;
	    int state=STATE_BLANK;
	    int character;
	    int startCharacter=0;
	    StringBuilder sb=null;
	    try {
            while( (character=reader.read())>=0 ) {
                switch(character) {
                    case ' ' : 
                    case '\t' :
                    case '\n' :
                    case '\r' :
                    case 26 : // ctrl-z (eof)
                        switch(state) {
                            case STATE_BLANK:
                                break;
                            case STATE_WORD:
                            case STATE_QUOTEENDING:
                                tokens.add(sb.toString());
                                sb=null;
                                state=STATE_BLANK;
                                break;
                            case STATE_QUOTED:
                                sb.append((char)character);
                                break;
                            // Only a line feed ends a star comment; carriage returns, tabs and
                            // blanks stay inside it.
                            case STATE_STAR:
                                // end of asterisk line
                                if( character==0xa )
                                    state=STATE_BLANK;
                                break;
                        }
                        break;
                    case '\'' :
                    case '"' :
                        switch(state) { 
                            case STATE_BLANK :
                                sb=new StringBuilder();
                                state=STATE_QUOTED;
                                startCharacter=character;
                                break;
                            // A quote right after a word ends that word, so c'ABC' becomes the
                            // tokens c and ABC.
                            case STATE_WORD: 
                                tokens.add(sb.toString());
                                sb=new StringBuilder();
                                state=STATE_QUOTED;
                                startCharacter=character;
                                break;
                            case STATE_QUOTEENDING :
                                if( character==startCharacter ) {
                                    // doubled quote: a quote character inside the quoted text
                                    sb.append((char)character);
                                    state=STATE_QUOTED;
                                }
                                else {
                                    // A different quote right after a closing one starts a new
                                    // string token.
                                    tokens.add(sb.toString());
                                    sb=new StringBuilder();
                                    state=STATE_QUOTED;
                                    startCharacter=character;
                                }
                                break;
                            case STATE_QUOTED :
                                if( character==startCharacter ) 
                                    // quote ended, perhaps there is another occurrence
                                    state=STATE_QUOTEENDING;
                                else
                                    // just another quoted character
                                    sb.append((char)character);
                                break;
                        }
                        break;
                    case '(' :
                    case ')' :
                    case ',' :
                    case '=' :
                        switch( state ) {
                            case STATE_BLANK:
                                tokens.add(Character.toString((char)character));
                                break;
                            case STATE_QUOTED:
                                sb.append((char)character);
                                break;
                            case STATE_WORD: 
                            case STATE_QUOTEENDING:
                                tokens.add(sb.toString());
                                sb=null;
                                tokens.add(Character.toString((char)character));
                                state=STATE_BLANK;
                                break;
                        }
                        break;
                    // A star ends any word it follows and starts a comment, except inside a quoted
                    // string.
                    case '*':
                        switch( state ) {
                            case STATE_BLANK:
                                state=STATE_STAR;
                                break;
                            case STATE_QUOTED:
                                sb.append((char)character);
                                break;
                            case STATE_WORD: 
                            case STATE_QUOTEENDING:
                                tokens.add(sb.toString());
                                sb=null;
                                state=STATE_STAR;
                                break;
                        }
                        break;
                    // Other characters extend a word or string. STATE_STAR has no case here or in
                    // the quote and punctuation branches, so everything up to the line feed is
                    // dropped.
                    default :
                        switch( state ) {
                            case STATE_BLANK:
                                sb=new StringBuilder(Character.toString((char)character));
                                state=STATE_WORD;
                                break;
                            case STATE_QUOTED:
                            case STATE_WORD: 
                                sb.append((char)character);
                                break;
                            case STATE_QUOTEENDING:
                                tokens.add(sb.toString());
                                sb=new StringBuilder(Character.toString((char)character));
                                state=STATE_WORD;
                                break;
                        }
                        break;
                    }
                }
        } catch (IOException e) {
            // stop reading; the tokens read so far are kept
        }
        // End of input closes any open word or string, so an unterminated string still becomes a
        // token; STATE_BLANK and STATE_STAR add nothing.
        switch(state) {
            case STATE_WORD :
            case STATE_QUOTED :
            case STATE_QUOTEENDING :
                tokens.add(sb.toString());
                break;
        }
	    
	    return tokens;
	}
    /**
     * Ends a list at ")" only inside parentheses, or at a clause keyword, which is pushed back for
     * parse(). The keywords are matched in lower case only.
     */
    boolean endClause(String word, boolean enc) {
        // Called after each list item with the token that follows it; false means that token must
        // be the comma before the next item.
        if( enc && word.equals(")") )
            return true;
        if( word.equals("merge") || 
            word.equals("sort") ||
            word.equals("use") ||
            word.equals("give") ||
            word.equals("org") ||
            word.equals("record") ||
            word.equals("include") ||
            word.equals("omit") ||
            word.equals("key") ) {
            // The keyword goes back to the front of the deque, so parse() reads it as the next
            // clause.
            tokens.push(word);
            return true;
        }
        return false;
    }
    

}
