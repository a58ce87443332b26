/*
 * Exposes java.util.regex through numbered operations: the first argument selects compile, match,
 * group queries, release or error reporting, and call dispatches to one aregexp_ method. Compiled
 * Patterns, and the Matchers produced by a successful match, are handed back as handle values
 * placed in RESULT. Later operations turn a handle argument back into its object through getId. A
 * typical order is compile, match, group count or group positions, release of the match, then
 * release of the pattern. The instance keeps the last error code and message between calls, so the
 * error operation can report the outcome of the previous call, and every call returns the same
 * RESULT variable.
 */
package com.veltera.lib;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolNum;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;
import com.veltera.types.PicX;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 *  Call "C$REGEXP" implements a regular expression
 *  interface based on the Java Regular Expressions.
 * 
 * @veltera:api
 */
public class C$REGEXP implements VelteraCall {
    /**
     * Values placed in RESULT. BAD_ARGUMENT is recorded as an error code rather than returned, and
     * each failure path puts AREGEXP_ERROR in RESULT.
     */
    static final int    AREGEXP_SUCCESS              =  1;
    static final int    AREGEXP_ERROR                =  0;
    static final int    AREGEXP_BAD_ARGUMENT         = -1;

    /**
     * Opcodes read from the first argument and dispatched by call.
     */
    static final int    AREGEXP_GET_LEVEL            = 1;
    static final int    AREGEXP_COMPILE              = 2;
    static final int    AREGEXP_MATCH                = 3;
    static final int    AREGEXP_RELEASE_MATCH        = 4;
    static final int    AREGEXP_RELEASE              = 5;

    static final int    AREGEXP_NUMGROUPS            = 6;
    static final int    AREGEXP_GETMATCH             = 7;
    static final int    AREGEXP_LAST_ERROR           = 20;

    // Compile flags
    static final int    AREGEXP_COMPILE_IGNORECASE
                = 1;  // compile with case insensitive matching
    static final int    AREGEXP_COMPILE_BASIC
                = 2;
    static final int    AREGEXP_COMPILE_NO_SPECIAL
                = 4;
    
    static final int    AREGEXP_COMPILE_NO_SUB
                = 8;
    static final int    AREGEXP_COMPILE_NEWLINE
                = 16;
    static final int    AREGEXP_COMPILE_NO_REGEXP
                = 32;
   
    // Runtime errors 
    static final int    AREGEXP_ERROR_NO_ERROR           = 0;  // No errors
    static final int    AREGEXP_ERROR_NO_MEMORY          = 1;  // Insufficient memory to handle the request
    static final int    AREGEXP_ERROR_BRACE_EXPECTED     = 2;  // A closing brace } is missing
    static final int    AREGEXP_ERROR_PAREN_EXPECTED     = 3;  // A closing parenthesis ) is missing
    static final int    AREGEXP_ERROR_BRACKET_EXPECTED   = 4;  // A closing bracket ] is missing
    static final int    AREGEXP_ERROR_UNEXPECTED         = 5;  // An unknown error occurred
    static final int    AREGEXP_ERROR_EMPTY_RANGE        = 6;  // An empty range was given
    static final int    AREGEXP_ERROR_INVALID_GROUP      = 7;  // The group provided was invalid
    static final int    AREGEXP_ERROR_INVALID_RANGE      = 8;  // An invalid range was given
    static final int    AREGEXP_ERROR_EMPTY_REPEATOP     = 9;  // A repeat operator was given on an empty subexpression
    static final int    AREGEXP_ERROR_INVALID_INPUT      = 10; // The input was invalid
    static final int    AREGEXP_ERROR_INVALID_HANDLE     = 11; // The handle is not a regular expression handle or  a match handle
    static final int    AREGEXP_ERROR_INVALID_ARGUMENT   = 12; // One of the arguments given is invalid
    static final int    AREGEXP_ERROR_INVALID_CALL_SEQ   = 13; // One of the arguments given is invalid
    static final int    AREGEXP_ERROR_NO_MATCH           = 14; // The regular expression did not find a match in the given string.
    
    /**
     * Capability levels. GET_LEVEL reports AREGEXP_POSIX.
     */
    static final int    AREGEXP_NONE = 0; // None * Regular expressions not available.
    static final int    AREGEXP_WINDOWS= 1; // Windows * Regular expressions supported.
    static final int    AREGEXP_POSIX =2; // POSIX * Regular expressions supported.

    protected static Hashtable errDesc = new Hashtable();
    protected static Hashtable stand = new Hashtable();

    static {
        
        errDesc.put(new Integer(0),  "No errors");
        errDesc.put(new Integer(1),  "Insufficient memory to handle the request");
        errDesc.put(new Integer(2),  "A closing brace is missing");
        errDesc.put(new Integer(3),  "A closing parenthesis is missing");
        errDesc.put(new Integer(4),  "A closing bracket is missing");
        errDesc.put(new Integer(5),  "An unknown error occurred");
        errDesc.put(new Integer(6),  "An empty range was given");
        errDesc.put(new Integer(7),  "The group provided was invalid");
        errDesc.put(new Integer(8),  "An invalid range was given");
        errDesc.put(new Integer(9),  "A repeat operator was given on an empty subexpression");
        errDesc.put(new Integer(10), "The input was invalid");
        errDesc.put(new Integer(11), "The handle is not a regular expression handle or a match handle");
        errDesc.put(new Integer(12), "One of the arguments given is invalid");
        errDesc.put(new Integer(13), "One of the arguments given is invalid");
        errDesc.put(new Integer(14), "The regular expression did not find a match in the given string.");
        
        errDesc.put(new Integer(0),  "regular expression processing is not available");
        errDesc.put(new Integer(1),  "Windows regular expressions supported");
        errDesc.put(new Integer(2),  "POSIX regular expressions supported");
    }

    /** Error never set */
    static final int errorNotSetted = 99999;
    /**
     * Every use of log is guarded by a null check, so without a logger the operations still run,
     * only untraced.
     */
    static final Logger log = LoggerFactory.get( 8 );

    /**
     * Opcode of the current call, taken from the first argument.
     */
    private int op_code;

    // Error handling
    private int last_error = errorNotSetted;
    /**
     * Code that LAST_ERROR reports. It is updated only while a real error is pending and is never
     * cleared, so after a later successful call LAST_ERROR still returns the earlier code.
     * GET_LEVEL and NUMGROUPS write BAD_ARGUMENT here directly.
     */
    private int last_error_to_return = AREGEXP_ERROR_NO_ERROR;
    /**
     * Text of the last PatternSyntaxException. It is cleared to an empty string before every
     * operation other than LAST_ERROR.
     */
    private String last_error_msg;

    /**
     * Binary numeric over an 8-byte buffer, 18 digits, holding either a status code or a handle.
     * This one instance is returned by every call, so its value changes on the next call.
     */
    byte[] resultBytes = Factory.getMem( 8 );
    NumericVar RESULT = Factory.getVarBinary(resultBytes, 0, 8, false, null, null, null, "RETURN_CODE", false, 18, 0, true, false, false);
    /**
     * Scratch holder: setId registers a Pattern or Matcher, and moveTo copies the resulting handle
     * into RESULT.
     */
    private ObjectVar HANDLE = Factory.getVarObject(new byte[4], 0, 4, false, null, null, null, "HANDLE", false, 0, 0, false, false, false);

    private ObjectVar HANDLE_READER = Factory.getVarObject(new byte[4], 0, 4, false, null, null, null, "HANDLE", false, 0, 0, false, false, false);
    /**
     * Argument that carried the handle for the most recent operation that takes one.
     */
    private CobolVar HANDLE_VAR = null;

    /**
     * Each argument must be a CobolVar. A null array becomes an empty one, which the dispatcher
     * reports as a bad argument.
     */
    public Object call(Object[] args) {
        CobolVar[] vars;
        if (args != null) {
            vars = new CobolVar[args.length];
            for (int i = 0; i < args.length; i++) {
                vars[i] = (CobolVar) args[i];
            }
        } else {
            vars = new CobolVar[0];
        }
        return call(vars);
    }

    public Object call(CobolVar[] vars) {
        // Preset to success, so operations that finish without writing RESULT, such as a
        // successful release, return 1.
        RESULT.set(CobolNum.noo(AREGEXP_SUCCESS,0),false,false); 
        if (vars.length < 1) {
                last_error =  AREGEXP_BAD_ARGUMENT;
                RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
        } else if (vars != null && vars.length > 0 && vars[0] instanceof NumericVar) {
            op_code = ((NumericVar)vars[0]).integer();
            try {
                // Error state is cleared for each operation except LAST_ERROR, which must still
                // see what the previous call left.
                if (op_code != AREGEXP_LAST_ERROR) {
                    last_error          = errorNotSetted;
                    last_error_msg      = "";
                }
                switch (op_code) {
                    case (AREGEXP_GET_LEVEL):
                        aregexp_GET_LEVEL(vars);
                    break;
                    case (AREGEXP_COMPILE):
                        aregexp_COMPILE(vars);
                    break;
                    case (AREGEXP_MATCH):
                        aregexp_MATCH(vars);
                    break;
                    case (AREGEXP_RELEASE_MATCH):
                        aregexp_RELEASE_MATCH(vars);
                    break;
                    case (AREGEXP_RELEASE):
                        aregexp_RELEASE(vars);
                    break;
                    case (AREGEXP_NUMGROUPS):
                        aregexp_NUMGROUPS(vars);
                    break;
                    case (AREGEXP_GETMATCH):
                        aregexp_GETMATCH(vars);
                   break;
                    case (AREGEXP_LAST_ERROR):
                        aregexp_LAST_ERROR(vars);
                    break;
                    default:
                        // An unknown opcode such as 9 returns AREGEXP_ERROR and records
                        // AREGEXP_LAST_ERROR, 20, as the error code.
                        RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
                        last_error = AREGEXP_LAST_ERROR;
                } // End Switch
            } catch(Exception e) {
                // Any exception thrown by an operation, for example a region past the end of the
                // subject, ends as AREGEXP_ERROR. last_error keeps whatever the operation set
                // before throwing.
                if (log != null) {
                    log.info("C$REGEXP exception occurs"
                            + " _ex["
                            + e.getMessage()
                            + "]");

                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    String trace = writer.toString();
                  
                    log.info("C$REGEXP exception trace["
                            + trace
                            + "]"
                            + " last_error = " + last_error );
                }
                RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            }
        }
        if (log != null) {
            log.info("C$REGEXP returning main["
                    + RESULT 
                    + "]");
        }
        return RESULT;
    }

    /**
     * Arguments are the opcode, the pattern text and optional flags. On success RESULT holds a
     * handle to the compiled Pattern instead of 1.
     */
    public void aregexp_COMPILE(CobolVar[] vars) throws Exception {
        int jFlags = 0;
        Pattern pattern = null;
        Object handle = null;
        
        if (vars != null && vars.length < 2 ) {
            last_error =  AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }

        String patternExpr;

        // the expression ends at the first NUL character, if any
        if( vars[1].toString().indexOf(0) > 0 ) {
            // Example: a pattern field holding "[a-z]+" followed by a NUL and padding compiles
            // just "[a-z]+".
            patternExpr = vars[1].toString().substring(0, vars[1].toString().indexOf(0));
        } else {
            patternExpr = vars[1].toString();
        }

        try {
            // With no flags argument the pattern compiles with default options.
            if ( vars.length == 2 ) {
                    pattern = Pattern.compile(patternExpr);
            } else {
                    // Only bit 1 maps to a Java flag: flags 17 gives 17 & 1 = 1, so the pattern is
                    // case insensitive.
                    if ((vars[2].toint() & AREGEXP_COMPILE_IGNORECASE) != 0) {
                        jFlags = Pattern.CASE_INSENSITIVE;
                    }
                pattern = Pattern.compile(patternExpr, jFlags);
            }
        } catch(PatternSyntaxException pse) {
            last_error_msg = pse.getMessage();
            
            // The JDK's description text picks the error code, and any description not listed
            // gives AREGEXP_ERROR_UNEXPECTED. The full message is kept for LAST_ERROR.
            switch( pse.getDescription() ) { 
                case "Unclosed character class":
                    last_error = AREGEXP_ERROR_BRACE_EXPECTED;
                    break;
                case "Illegal repetition":
                    last_error = AREGEXP_ERROR_EMPTY_REPEATOP;
                    break;
                case "A closing parenthesis is missing":
                    last_error = AREGEXP_ERROR_PAREN_EXPECTED;
                    break;
                case "Illegal character range":
                    last_error = AREGEXP_ERROR_INVALID_RANGE;
                    break;
                default:
                    last_error = AREGEXP_ERROR_UNEXPECTED;
                    break;
            }
            // No handle allocated we put 0 as handle
             RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
             return;
        }
        // Registers the Pattern and copies its handle into RESULT, overwriting the preset success
        // value.
        HANDLE.setId(pattern);
        HANDLE.moveTo( RESULT );
    }

    /**
     * Needs exactly six arguments. vars[4] carries a 0-based start offset in and the 1-based match
     * start out, and vars[5] receives the 1-based position just after the match.
     */
    public void aregexp_MATCH(CobolVar[] vars) throws Exception {
        Matcher matcher = null;
        Object handle = null;
        
        if (vars != null && vars.length != 6 ) {
            last_error =  AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
        HANDLE_VAR = vars[1];
        int ofs = vars[4].toint();
        if ( getId(HANDLE_VAR) instanceof Pattern ) {
            // The subject after the offset is matched without its leading and trailing spaces, in a
            // region of the whole text so that positions count from its start; an offset past the
            // end throws and becomes an error result.
            String subject = vars[2].toString();
            // Example: for subject "  abc  ", offset 0 and pattern "b", end drops to 5 and start
            // rises to 2. The region is 2..5 and the match is at index 3, so vars[4] becomes 4 and
            // vars[5] becomes 5.
            int start = ofs, end = subject.length();
            while (end > 0 && subject.charAt(end - 1) <= ' ') {
                end--;
            }
            while (start < end && subject.charAt(start) <= ' ') {
                start++;
            }
            // Math.max keeps the region valid when the offset lies beyond the trimmed end: offset
            // 6 on that subject gives the empty region 6..6.
            matcher = ((Pattern)getId(HANDLE_VAR)).matcher(subject).region(start, Math.max(start, end));
            
            if ( matcher.find() ) {
                ((NumericVar) vars[4]).set(matcher.start() + 1);
                ((NumericVar) vars[5]).set(matcher.end() + 1);
                // Each successful match registers a new Matcher handle, returned in RESULT, which
                // the group queries and RELEASE_MATCH take.
                HANDLE.setId(matcher);
                HANDLE.moveTo( RESULT );
                } else {
                    last_error = AREGEXP_ERROR_NO_MATCH;
                    RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
                }
            return;
        } else {
            last_error = AREGEXP_ERROR_INVALID_HANDLE;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
    }

    /**
     * Accepts at most two arguments. An optional PicX second argument receives the stored message.
     */
    public void aregexp_LAST_ERROR(CobolVar[] vars) throws Exception {
        if (vars != null && vars.length > 2 ) {
            last_error_to_return = AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
        // A pending code is copied only when an error was actually set, so NO_ERROR and the
        // not-set marker leave the previous report in place.
        if (last_error != AREGEXP_ERROR_NO_ERROR && last_error != errorNotSetted ) {
            last_error_to_return = last_error;
        }
        RESULT.set(CobolNum.noo(last_error_to_return,0),false,false);
        if ( vars.length ==2 && vars[1] instanceof PicX ) {
                ((PicX)vars[1]).set(last_error_msg);
        }
    }
    
    /**
     * Resets and frees a Matcher handle. On success RESULT keeps the preset success value.
     */
    public void aregexp_RELEASE_MATCH(CobolVar[] vars) throws Exception {
        if (vars != null && vars.length != 2 ) {
            last_error =  AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
        HANDLE_VAR = vars[1];
        if ( getId(HANDLE_VAR) instanceof Matcher ) {
            ((Matcher)getId(HANDLE_VAR)).reset();
            UserHandles.free(getId(HANDLE_VAR));
            return;
        } else {
            last_error = AREGEXP_ERROR_INVALID_HANDLE;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
    }
    
    /**
     * Frees a Pattern handle. Matcher handles made from it are separate and are not released here.
     */
    public void aregexp_RELEASE(CobolVar[] vars) throws Exception {
        if (vars != null && vars.length != 2 ) {
            last_error =  AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
        HANDLE_VAR = vars[1];
        if ( getId(HANDLE_VAR) instanceof Pattern ) {
            UserHandles.free(getId(HANDLE_VAR));
        } else {
            last_error = AREGEXP_ERROR_INVALID_HANDLE;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
    }
   
    /**
     * Accepts only the opcode.
     */
    public void aregexp_GET_LEVEL(CobolVar[] vars) throws Exception {
       if (vars != null && vars.length != 1 ) {
            last_error_to_return =  AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
       }
       RESULT.set(CobolNum.noo(AREGEXP_POSIX,0),false,false);
    }

    /**
     * Reports the number of capturing groups in the match handle's pattern, whether or not each
     * group took part in the match.
     */
    public void aregexp_NUMGROUPS(CobolVar[] vars) throws Exception {
        if (vars != null && vars.length != 2 ) {
            last_error_to_return =  AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
        HANDLE_VAR = vars[1];
        if (  (getId(HANDLE_VAR) instanceof Matcher) ) {
            RESULT.set(CobolNum.noo(((Matcher)getId(HANDLE_VAR)).groupCount(),0),false,false); 
        } else {
           last_error = AREGEXP_ERROR_INVALID_HANDLE;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
        }
    }

    /**
     * Five arguments: opcode, match handle, group number, and two numerics that receive the
     * group's 1-based start and the position just after it.
     */
    public void aregexp_GETMATCH(CobolVar[] vars) throws Exception {
       if (vars != null && vars.length != 5 ) {
            last_error =  AREGEXP_BAD_ARGUMENT;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
       }
       HANDLE_VAR = vars[1];
       if (  (getId(HANDLE_VAR) instanceof Matcher) ) {
            // Group 0, the whole match, is rejected; its positions come from MATCH. With 2 groups,
            // only 1 and 2 pass this test.
            if (vars[2].toint() == 0 || vars[2].toint() > ((Matcher)getId(HANDLE_VAR)).groupCount()) {
                last_error = AREGEXP_ERROR_INVALID_GROUP;
                RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
                return;
            }
            ((NumericVar)vars[3]).set(((Matcher)getId(HANDLE_VAR)).start(vars[2].toint()) + 1);
            ((NumericVar)vars[4]).set(((Matcher)getId(HANDLE_VAR)).end(vars[2].toint()) + 1);
            // Both outputs above are 0 for a group that did not take part in the match, since
            // Matcher returns -1 for it.
            RESULT.set(CobolNum.noo(AREGEXP_SUCCESS,0),false,false);
       } else {
           last_error = AREGEXP_ERROR_INVALID_HANDLE;
            RESULT.set(CobolNum.noo(AREGEXP_ERROR,0),false,false);
            return;
       }
    }
    
    public void perform(int arg0, int arg1) {
    }

    public void finalize() {
    }

    /**
     * A handle arrives either as an ObjectVar holding the object itself or as a numeric looked up
     * in UserHandles. Any other argument gives null, which every caller turns into INVALID_HANDLE.
     */
    private Object getId(CobolVar v) {
        if (v instanceof ObjectVar) {
            return ((ObjectVar) v).getId();
        } else if (v instanceof NumericVar) {
            return UserHandles.getId(v.toint());
        }
        return null;
    }
}
