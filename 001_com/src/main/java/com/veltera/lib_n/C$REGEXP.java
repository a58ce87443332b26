package com.veltera.lib_n;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.PicX;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <a name="rts.call.C_REGEXP"><p></p></a>
 *   The call C$REGEXP provides the functionality of the Regular Expression Library.
 * 
 * <code><b>CALL C_REGEXP USING TYPE-OF-OPERATION [, aCobolVar , ...]</b></code><br>
 * 
 * <i>AREGEXP-COMPILE</i><br>
 * <i>AREGEXP_GET_LEVEL</i><br>
 * <i>AREGEXP_MATCH</i><br>
 * ...<br>
 * 
 * <blockquote><code>
 * CALL C_REGEXP USING AREGEXP-COMPILE REGEXP OPTIONS.<br>
 * CALL C_REGEXP USING AREGEXP_GET_LEVEL.<br>
 * CALL C_REGEXP USING AREGEXP_MATCH HANDLE INPUT INP-LEN MATCH-FROM MATCH-LEN.<br>
 *</code>
 *</blockquote>
 */

public class C$REGEXP implements VelteraCall {
	
	//Return codes
    static final int AREGEXP_SUCCESS = 1;
	static final int AREGEXP_ERROR = 0;
	static final int AREGEXP_BAD_ARGUMENT = -1;
	
	// Information about the Regular Expression Library.
	static final int AREGEXP_GET_LEVEL = 1;

	// Regular Expression Functions.
	static final int AREGEXP_COMPILE = 2;
	static final int AREGEXP_MATCH = 3;
	static final int AREGEXP_RELEASE_MATCH = 4;
	static final int AREGEXP_RELEASE = 5;
	static final int AREGEXP_NUMGROUPS = 6;
	static final int AREGEXP_GETMATCH = 7;

	// Last error
	static final int AREGEXP_LAST_ERROR = 20;
	
	//Compile Options.
	//We have: AREGEXP_COMPILE_ IGNORECASE, BASIC, NO_SPECIAL, NO_SUB, NEWLINE and NO_REGEXP
	static final int AREGEXP_COMPILE_IGNORECASE = 1;
	static final int AREGEXP_COMPILE_BASIC = 2;
	static final int AREGEXP_COMPILE_NO_SPECIAL = 4;
	static final int AREGEXP_COMPILE_NO_SUB = 8;
	static final int AREGEXP_COMPILE_NEWLINE = 16;
	static final int AREGEXP_COMPILE_NO_REGEXP = 32;
	 
	//Error Code
	static final int AREGEXP_ERROR_NO_ERROR = 0;
	static final int AREGEXP_ERROR_NO_MEMORY = 1;
	static final int AREGEXP_ERROR_BRACE_EXPECTED = 2;
	static final int AREGEXP_ERROR_PAREN_EXPECTED = 3;
	static final int AREGEXP_ERROR_BRACKET_EXPECTED = 4;
	static final int AREGEXP_ERROR_UNEXPECTED = 5;
	static final int AREGEXP_ERROR_EMPTY_RANGE = 6;
	static final int AREGEXP_ERROR_INVALID_GROUP = 7;
	static final int AREGEXP_ERROR_INVALID_RANGE = 8;
	static final int AREGEXP_ERROR_EMPTY_REPEATOP = 9;
	static final int AREGEXP_ERROR_INVALID_INPUT = 10;
	static final int AREGEXP_ERROR_INVALID_HANDLE = 11;
	static final int AREGEXP_ERROR_INVALID_ARGUMENT = 12;
	static final int AREGEXP_ERROR_INVALID_CALL_SEQ = 13;
	static final int AREGEXP_ERROR_NO_MATCH = 14;

	static final int AREGEXP_NONE = 0;
	static final int AREGEXP_WINDOWS = 1;
	static final int AREGEXP_POSIX = AREGEXP_WINDOWS + 1 ;

	protected static Hashtable errDesc = new Hashtable();   //Error Description
    protected static Hashtable stand = new Hashtable();     //Regexp Standard
	
    // last_error holds the error code
	static final int errorNotSetted = 99999;
	static final Logger log = LoggerFactory.get(8);
    private int op_code;
	private int last_error = errorNotSetted;
	private int last_error_to_return = AREGEXP_ERROR_NO_ERROR;
	private String last_error_msg;

	// Regular Expression Handle and Parameters.
	Memory resultMem = Factory.getNotOptmzdMem(8);
	ObjectVar RESULT = Factory.getVarObject(resultMem, 0, 8,
			false, null, null, null, "RESULT", false, 0, 0, false, false, false);
	
	private Memory handleMem = Factory.getNotOptmzdMem(8);
	private ObjectVar HANDLE = Factory.getVarObject(handleMem, 0, 8,
			false, null, null, null, "HANDLE", false, 0, 0, false, false, false);
	private CobolVar HANDLE_VAR = null;

	static {
		//descriptions of the error codes
		//from AREGEXP_ERROR_NO_ERROR=0 to AREGEXP_ERROR_NO_MATCH=14
		
		errDesc.put(new Integer(AREGEXP_ERROR_NO_ERROR), "No errors");
		errDesc.put(new Integer(AREGEXP_ERROR_NO_MEMORY), "Insufficient memory to handle the request");
		errDesc.put(new Integer(AREGEXP_ERROR_BRACE_EXPECTED), "A closing brace is missing");
		errDesc.put(new Integer(AREGEXP_ERROR_PAREN_EXPECTED), "A closing parenthesis is missing");
		errDesc.put(new Integer(AREGEXP_ERROR_BRACKET_EXPECTED), "A closing bracket is missing");
		errDesc.put(new Integer(AREGEXP_ERROR_UNEXPECTED), "An unknown error occurred");
		errDesc.put(new Integer(AREGEXP_ERROR_EMPTY_RANGE), "An empty range was given");
		errDesc.put(new Integer(AREGEXP_ERROR_INVALID_GROUP), "The group provided was invalid");
		errDesc.put(new Integer(AREGEXP_ERROR_INVALID_RANGE), "An invalid range was given");
		errDesc.put(new Integer(AREGEXP_ERROR_EMPTY_REPEATOP), "A repeat operator was given on an empty subexpression");
		errDesc.put(new Integer(AREGEXP_ERROR_INVALID_INPUT), "The input was invalid");
		errDesc.put(new Integer(AREGEXP_ERROR_INVALID_HANDLE), "The handle is not a regular expression handle or a match handle");
		errDesc.put(new Integer(AREGEXP_ERROR_INVALID_ARGUMENT), "One of the arguments given is invalid");
		errDesc.put(new Integer(AREGEXP_ERROR_INVALID_CALL_SEQ), "One of the arguments given is invalid");
		errDesc.put(new Integer(AREGEXP_ERROR_NO_MATCH), "The regular expression did not find a match in the given string.");
		
		//Library levels
		errDesc.put(new Integer(AREGEXP_NONE), "regular expression processing is not available");
		errDesc.put(new Integer(AREGEXP_WINDOWS), "Windows regular expressions supported");
		errDesc.put(new Integer(AREGEXP_POSIX), "POSIX regular expressions supported");
	}
	
	/**
	 * Constructs the C$REGEXP 'CALL'
	 */
	public C$REGEXP() {
	}

	public Object call(Object[] args) {
		CobolVar[] vargs ;
		if (args!=null) {
			vargs = new CobolVar[args.length];
			for (int i=0; i<args.length; i++) {
				vargs[i] = (CobolVar)args[i];
			}
		} else {
			vargs = new CobolVar[0];
		}
		return call(vargs);
	}

	public Object call(CobolVar[] vargs) {

		RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_SUCCESS,0),
		           false, false); // set to success by default.
		
		//Simple check about valid arguments
		if (vargs.length < 1){
			last_error = AREGEXP_BAD_ARGUMENT;//last_error
			RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
					   false, false);
		} else if (vargs!=null && vargs.length>0 && vargs[0] instanceof NumericVar) {

			op_code = ((NumericVar)vargs[0]).integer();
			try {
				
				//keep the last error for AREGEXP_LAST_ERROR
				if (op_code != AREGEXP_LAST_ERROR) {
					last_error = errorNotSetted;
					last_error_msg = "";
				}
							
				switch (op_code) {
				case AREGEXP_GET_LEVEL:
					aregexp_GET_LEVEL(vargs);
					break;
				case AREGEXP_COMPILE:
					aregexp_COMPILE(vargs);
					break;
				case AREGEXP_MATCH:
					aregexp_MATCH(vargs);
					break;
				case AREGEXP_RELEASE_MATCH:
					aregexp_RELEASE_MATCH(vargs);
					break;
				case AREGEXP_RELEASE:
					aregexp_RELEASE(vargs);
					break;
				case AREGEXP_NUMGROUPS:
					aregexp_NUMGROUPS(vargs);
					break;
				case AREGEXP_GETMATCH:
					aregexp_GETMATCH(vargs);
					break;
				case AREGEXP_LAST_ERROR:
					aregexp_LAST_ERROR(vargs);
					break;
				//unknown operation
				default:
				    RESULT.set(com.veltera.types.CobolNum.noo(AREGEXP_ERROR,0),
	                           false, false);
				    last_error = AREGEXP_LAST_ERROR;
					break;
				}//END Of SWITCH statement

			} catch (Exception _ex) {
				if (log!=null) {
					log.info("C$REGEXP exception occurs _ex[" + _ex.getMessage()+"]");
					StringWriter _sw = new StringWriter();
					_ex.printStackTrace(new PrintWriter(_sw));
					String _txt = _sw.toString();
					log.info("C$REGEXP exception trace[" + _txt+"] last_error = " + last_error);
				}
				RESULT.set(com.veltera.types.CobolNum.noo(AREGEXP_ERROR,0),
						   false, false);
			}
		}
		
		if (log!=null) log.info("C$REGEXP returning main[" + RESULT + "]");

		return RESULT;
		
	} // END Of MAIN *CALL* method.

	/**
	 * Compile an Expression
	 * @param vargs  
	 */
	public void aregexp_COMPILE(CobolVar[] vargs) throws Exception {
	
		//C$REGEXP USING AREGEXP_COMPILE REGEXP [OPTIONS]
		Pattern pat = null;
		int _flags = 0;

		//Check about valid arguments
		String par;
		if (vargs != null && vargs.length<2){
			last_error = AREGEXP_BAD_ARGUMENT;
			RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
					           false, false);
			return;
		}else{
			if (vargs[1].toString().indexOf('\u0000')>0)
				par = vargs[1].toString().substring(0, vargs[1].toString().indexOf('\u0000'));
			else	
			    par = vargs[1].toString();
		}
		/**
		 * Compile the Regular Expression
		 */
		try {
			
		    if (vargs.length==2){
			    //Handle - Result
			    pat = Pattern.compile(par);
		    }else{ 
			    if ((vargs[2].toint() & AREGEXP_COMPILE_IGNORECASE)!=0){
			    	_flags = Pattern.CASE_INSENSITIVE;
			    }
   			    pat = Pattern.compile(par, _flags);
		    }
			    
		}
		/**
		 * Error in the Regular Expression
		 */
		catch(PatternSyntaxException exception){
    		last_error_msg = exception.getMessage();
			//from PatternSyntaxException to AREGEXP_ERROR_....
    		switch (exception.getDescription()){
    			case "Unclosed character class": last_error = AREGEXP_ERROR_BRACE_EXPECTED;
    				break;
    			case "Illegal repetition": last_error = AREGEXP_ERROR_EMPTY_REPEATOP;
	                break;
    			case "A closing parenthesis is missing": last_error = AREGEXP_ERROR_PAREN_EXPECTED;
    				break;
    			case "Illegal character range": last_error = AREGEXP_ERROR_INVALID_RANGE;
    				break;
    			default: last_error = AREGEXP_ERROR_UNEXPECTED;
    			break;
    		}
    		
    		RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
                       false, false);
    		return;
	    }

		HANDLE.setId(pat);
		HANDLE.moveTo(RESULT);
	} // END Of aregexp_COMPILE method.
	
		
	/**
	 * Execute the Match
	 * @param vargs 
	 * 
	 * 		CALL C$REGEXP USING AREGEXP-MATCH
	            HANDLE 
	            INPUT 
	            INPUT-LENGTH 
	            MATCH-FROM 
	            MATCH-LEN.
		*/

	public void aregexp_MATCH(CobolVar[] vargs) throws Exception {
	
		//C$REGEXP USING AREGEXP_MATCH HANDLE INPUT INP-LEN MATCH-FROM MATCH-LEN.
		Matcher mat = null;

	    if (vargs != null && vargs.length!=6) {
			last_error = AREGEXP_BAD_ARGUMENT;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	                       false, false);
		    return;
		}
		
	    //Pattern Match
	    //And the HANDLE has been Already Set

	    int matchStart;
	    HANDLE_VAR = vargs[1];

	    //MATCH-FROM: offset in INPUT where the search starts
	    matchStart = vargs[4].toint();
	    //the input from MATCH-FROM on is matched without its leading and trailing spaces, in a
	    //region of the whole input, so positions (also of the groups) count from its start
	    if (getId(HANDLE_VAR) instanceof Pattern) {
	    	String input = vargs[2].toString();
	    	int start = matchStart, end = input.length();
	    	while (end > 0 && input.charAt(end - 1) <= ' ')
	    		end--;
	    	while (start < end && input.charAt(start) <= ' ')
	    		start++;
	    	mat = ((Pattern)getId(HANDLE_VAR)).matcher(input).region(start, Math.max(start, end));
	    	if (mat.find()) {
    	    	((NumericVar)vargs[4]).set(mat.start()+1);   //positions are 1-based
	    	    ((NumericVar)vargs[5]).set(mat.end()+1);
	    	    HANDLE.setId(mat);
	    	    HANDLE.moveTo(RESULT);
	    	} else {
			    last_error = AREGEXP_ERROR_NO_MATCH;
			    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
		  	              false, false);
			}
	    	return;
	    }
	    last_error = AREGEXP_ERROR_INVALID_HANDLE;
	    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
                   false, false);
	} // END Of aregexp_MATCH method.


	/**
	 * Return the last error
	 * @param vargs
	 * @throws Exception
	 */
	
	public void aregexp_LAST_ERROR(CobolVar[] vargs) throws Exception{

	    if (vargs != null && vargs.length > 2){
		    last_error_to_return = AREGEXP_BAD_ARGUMENT;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
                        false, false);
		    return;
	    }
	    if (last_error!=AREGEXP_ERROR_NO_ERROR && last_error!=errorNotSetted){
	       last_error_to_return = last_error;
	    }
	    RESULT.set(com.veltera.types.CobolNum.noo((long)last_error_to_return,0),
                    false, false);
	    //Cover the case where the 2nd arg is a PicX Variable
	    if (vargs.length == 2 && vargs[1] instanceof PicX){
		    ((PicX)vargs[1]).set(last_error_msg);
	    }
	}

    /* 
	 * Release the Handles allocated for Matches.
	 */

	public void aregexp_RELEASE_MATCH(CobolVar[] vargs) throws Exception {

		if (vargs != null && vargs.length!=2) {
			last_error = AREGEXP_BAD_ARGUMENT;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	                       false, false);
		    return;
		}
		HANDLE_VAR = vargs[1];
		if (getId(HANDLE_VAR) instanceof Matcher) {
			((Matcher)getId(HANDLE_VAR)).reset();
			UserHandles.free(getId(HANDLE_VAR));
		} else {
		    last_error = AREGEXP_ERROR_INVALID_HANDLE;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	  	           false, false);
		}
	}

	/**
	 * Release HANDLE for Pattern allocated
	 */

	public void aregexp_RELEASE(CobolVar[] vargs) throws Exception {
		if (vargs != null && vargs.length!=2) {
			last_error = AREGEXP_BAD_ARGUMENT;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	                       false, false);
		    return;
		}
		HANDLE_VAR = vargs[1];
		if (getId(HANDLE_VAR) instanceof Pattern) {
		    UserHandles.free(getId(HANDLE_VAR));
		}else{	
		    last_error = AREGEXP_ERROR_INVALID_HANDLE;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	  	           false, false);
		}
	}

	/**
	 * Get Level of Regular Expression Library
	 */
	public void aregexp_GET_LEVEL(CobolVar[] vargs) throws Exception {
		if (vargs != null && vargs.length!=1) {
			last_error_to_return = AREGEXP_BAD_ARGUMENT;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	                       false, false);
		    return;
		}
		RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_POSIX,0),
                false, false);
	} // END Of aregexp_GET_LEVEL method.

	/**
	 * Get The Number Of Groups Of A Regular Expression
	 */

	public void aregexp_NUMGROUPS(CobolVar[] vargs) throws Exception {
		if (vargs != null && vargs.length!=2) {
			last_error_to_return = AREGEXP_BAD_ARGUMENT;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	                       false, false);
		    return;
		}
		
		HANDLE_VAR = vargs[1];
	    if (getId(HANDLE_VAR) instanceof Matcher) {
	    	RESULT.set(com.veltera.types.CobolNum.noo((long)((Matcher)getId(HANDLE_VAR)).groupCount(),0),
	                false, false);
	    }else{
	    	last_error = AREGEXP_ERROR_INVALID_HANDLE;
			RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
				        false, false);
	    }
	}


	/**
	 * Get the MATCH / GROUPS Information
	 */

	public void aregexp_GETMATCH(CobolVar[] vargs) throws Exception {
		if (vargs != null && vargs.length!=5) {
			last_error = AREGEXP_BAD_ARGUMENT;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	                       false, false);
		    return;
		}

	    int gr;

	    HANDLE_VAR = vargs[1];

	    //Number of the Group, from 1 to the number of groups
		gr = vargs[2].toint();

	    if (getId(HANDLE_VAR) instanceof Matcher){
		    //the group must not be 0 nor greater than the number of groups
		    if (gr != 0 && gr <= ((Matcher)getId(HANDLE_VAR)).groupCount()){	
                ((NumericVar)vargs[3]).set(((Matcher)getId(HANDLE_VAR)).start(gr)+1);
	    	    ((NumericVar)vargs[4]).set(((Matcher)getId(HANDLE_VAR)).end(gr)+1);
	    	    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_SUCCESS,0),
		                false, false);
	    	    return;
		    }
		    last_error = AREGEXP_ERROR_INVALID_GROUP;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	                       false, false);
	    }else{
		    last_error = AREGEXP_ERROR_INVALID_HANDLE;
		    RESULT.set(com.veltera.types.CobolNum.noo((long)AREGEXP_ERROR,0),
	  	           false, false);
	    }
	} // END Of aregexp_GETMATCH method.
	
	
	
	/**
	 * User close method
	 */

	public void finalize() {
	}

	private Object getId(CobolVar cv) {
		if(cv instanceof ObjectVar) {
			return ((ObjectVar)cv).getId();
		}
		if(cv instanceof NumericVar) {
			return UserHandles.getId(cv.toint());
		}
		return null;
	}

	public void perform(int opt, int numArgs) {
	}

} // END Of C$REGEXP Class
