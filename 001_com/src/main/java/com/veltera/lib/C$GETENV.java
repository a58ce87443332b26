/*
 * Reads an environment value into the caller's second argument and reports the outcome in
 * RETURN-CODE, which is -1 on failure. call binds the arguments, perform runs the single MAIN
 * paragraph, and MAIN always leaves through GobackException, which call catches before returning
 * RETURN-CODE. main is a standalone entry that pushes the program on the active call stack and
 * runs it in a loop until it returns or stops.
 */
package com.veltera.lib;

import com.veltera.rts.WrapperException;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

public class C$GETENV implements com.veltera.rts.VelteraCall, com.veltera.rts.VelteraClass {
	/**
	 * These are the command-line arguments, which _setCommandLineArgs also copies into the shared
	 * Factory instance.
	 */
	String[]	gArgs;

	/**
	 * Always returns null, so main's first call to the program receives no arguments.
	 */
	public java.lang.Object[] _setCommandLineArgs(String[] args) { 
		com.veltera.rts.Factory		factory;
		java.lang.Object[]			res;
		
		factory = com.veltera.rts.Factory.get();
		res = null;
		gArgs = args;
		factory.gArgs = gArgs;
	
		return res;
	}


	public final static String $comp_flags$[] = 
	{
		 	"C$GETENV", "-oe", "-sysc", "-b", "-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib", "-jc", "-cghv", "-g", "-jj"	
	};


	public static void _preload() { 
		com.veltera.rts.Factory.preload();
	}


	public static void main(java.lang.String[] args) {
		com.veltera.rts.VelteraCall	_program;
		java.lang.Object[]				call_args;
		java.lang.Object[]				rt_args;
		int							return_code;
		boolean						firstTime;
		com.veltera.logger.Logger	log;
		com.veltera.logger.Logger	currLog;
		
		call_args = args;
		com.veltera.gui.ScreenUtility.getGuiFactory();
		 
		_program = new C$GETENV();

		rt_args = ((C$GETENV)_program)._setCommandLineArgs(args);  
			
		log = (com.veltera.logger.LoggerFactory.get(2));
		// The loop repeats only when a NewRunUnitException supplies a new program and arguments. A
		// normal return, STOP RUN or any other throwable ends it.
		for (firstTime = true;;) {
			try {
				// The version check runs only on the first pass, not for programs started by a new
				// run unit.
				if (firstTime) {
					com.veltera.rts.Version.checkVersion((com.veltera.rts.VelteraClass) _program);
					firstTime = false;
				}
				_preload();
				_program = com.veltera.rts.Factory.activeCallsPush(_program, call_args);
				if (log != null) {
					log.info("ENTER PROGRAM 'C$GETENV' {");             
				}
				return_code = ((com.veltera.types.CobolVar)_program.call(rt_args)).toint();
				break;
			} catch (com.veltera.rts.NewRunUnitException rue) {
				// Pops the entry pushed for the program being replaced before the next pass pushes
				// the new one.
				com.veltera.rts.Factory.activeCallsPop();
				_program = rue.call;
				call_args = rue.argv;
				rt_args = rue.argv;
			} catch (com.veltera.rts.StopRunException sre) {
				return_code = sre.getExitCode();
				break;
			} catch (java.lang.Throwable ex) {
				currLog = com.veltera.logger.LoggerFactory.getCurrLog();
				if (currLog != null) {
					java.io.StringWriter strw = new java.io.StringWriter();
					ex.printStackTrace(new java.io.PrintWriter(strw));
					currLog.info(strw.toString());
				}
				com.veltera.rts.ErrorBox.show(ex);
				// Any other throwable is logged to the current log when there is one, shown in an
				// error box, and ends the run with exit code 255.
				return_code = 0xff;
				break;
			} finally {
				if (log != null) {
					log.info("EXIT PROGRAM 'C$GETENV' }");
				}
			}
		}
		com.veltera.rts.Factory.stopRun(return_code);
		System.exit(return_code);
	}

	public int velteraVersion() {
	    return 1145;
	}

	public int velteraRequired() {
	    return 1142;
	}



	private static byte[] $classUID$ = {
		(byte)'s', (byte)'q', (byte)'v', (byte)'t', (byte)'s', (byte)'v', (byte)'v', (byte)'q',
		(byte)'v', (byte)'r', (byte)'s', (byte)'y', (byte)'s', (byte)'u', (byte)'s', (byte)'x',
		(byte)'r', (byte)'|', (byte)'s', (byte)'y', (byte)'s', (byte)'y', (byte)'s', (byte)'y',
		(byte)'s', (byte)'y', (byte)'s', (byte)'q', (byte)'s', (byte)'r', (byte)'s', (byte)'s',
		(byte)'s', (byte)'q', (byte)'r', (byte)'|', (byte)'s', (byte)'q', (byte)'s', (byte)'y',
		(byte)'s', (byte)'w', (byte)'s', (byte)'p', (byte)'s', (byte)'p', (byte)'s', (byte)'q',
		(byte)'s', (byte)'p', (byte)'s', (byte)'q'
	};


  /**
   * Guards finalize so that programFinalize runs at most once.
   */
  private  boolean atProgramEnd  = true;
  private byte[] RETURN_CODE$mem;
  private NumericVar RETURN_CODE;
  private byte[] TRANSACTION_STATUS$mem;
  private PicX TRANSACTION_STATUS;
  
  private java.lang.Throwable EXCEPTION_OBJECT;
  /**
   * Passed by reference to the C$NARG call in MAIN and then compared against 2 to decide whether
   * enough arguments were given.
   */
  private byte[] NUM_PARA$mem = com.veltera.rts.Factory.getMem(2); 
  private NumericVar NUM_PARA = com.veltera.rts.Factory.getVarDisplayAcu(
		NUM_PARA$mem, 0,
		2,
		false, null, null, null, "NUM-PARA", false, 2, 0, false, false, false);
  /**
   * The 256-byte name field is space-padded; the lookup uses a trimmed copy of its text.
   */
  private byte[] W_ENV_NAME$mem = com.veltera.rts.Factory.getMem(256);
  private PicX W_ENV_NAME = com.veltera.rts.Factory.getVarAlphanum(
		W_ENV_NAME$mem, 0,
		256,
		false,null, null, null, "W-ENV-NAME", false, false);
  private String W_VALUE;
  static final NumericVar ZERO_LITERAL = com.veltera.rts.Factory.getNumLiteral(0L, 1,0,false);
  static final NumericVar TWO_LITERAL = com.veltera.rts.Factory.getNumLiteral(2L, 1,0,false);
  static final NumericVar MINUS_ONE_LITERAL = com.veltera.rts.Factory.getNumLiteral(-1L, 1,0,false);
  
  public CobolVar ENV_NAME;
  public CobolVar ENV_VALUE;
  
  public java.lang.Object call(java.lang.Object [] __user_args) {
      com.veltera.rts.Version.checkVersion(this);

	int len = (__user_args==null? 0 : __user_args.length);
    // default falls through into case 1. With two or more arguments both fields are bound, with
    // one only ENV_NAME is bound, and any extra arguments are ignored.
    switch (len) {
    case 0:
    	break;
    default:
        ENV_VALUE = (com.veltera.types.CobolVar) __user_args[1];
    case 1:
    	ENV_NAME = (com.veltera.types.CobolVar) __user_args[0];
    	break;
    }

    try {
      try {
        perform(1, 1);
      } catch (com.veltera.rts.GobackException gb) {
        if (gb.getReturnValue()!=null) {
          return gb.getReturnValue();
        }
      }
    } finally {
    }
    return RETURN_CODE;
  }

  public void perform(int par, int sec) {
    // Case 1 falls through to default, so the loop ends after MAIN whatever paragraph number it
    // yields. A GotoException restarts the loop at the paragraph it names, and an
    // ExitSectionException ends it.
    for (boolean exit = false; !exit;) {
      try {
        switch (par) {
          case 1:
            par = MAIN();
            if (sec == 1)
              exit = true;
          default:
            exit = true;
            break;
        }
      } catch (com.veltera.rts.GotoException gotoex) {
        par = gotoex.parNum;
      } catch (com.veltera.rts.ExitSectionException exsex) {
        exit = true;
      }
    } // perform logic
  }

  /**
   * Each instance gets its own 8-byte binary RETURN-CODE starting at zero and a 2-byte
   * TRANSACTION-STATUS.
   */
  public C$GETENV() {
    RETURN_CODE$mem = com.veltera.rts.Factory.getMem(8);
    RETURN_CODE = com.veltera.rts.Factory.getVarBinary(
		RETURN_CODE$mem, 0,
		8,
		false, ZERO_LITERAL, null, null, "RETURN-CODE", false, 18, 0, true, false ,false);
    TRANSACTION_STATUS$mem = com.veltera.rts.Factory.getMem(2);
    TRANSACTION_STATUS = com.veltera.rts.Factory.getVarAlphanumPrv(
		TRANSACTION_STATUS$mem, 0,
		2,
		false,null, null, null, "TRANSACTION-STATUS", false, false);
  }

  private void programFinalize() {
  }

  public void finalize() {
    if (atProgramEnd) {
      programFinalize();
      atProgramEnd = false;
    }
  }

  private final int MAIN() throws com.veltera.rts.GotoException {
    try {
      
      try {
		RETURN_CODE.set(com.veltera.rts.Factory.call("C$NARG", null, new com.veltera.types.CobolVar[] {  ((NUM_PARA).byRef()) }));
	} catch (com.veltera.rts.CallOverflowException e) {
		throw new WrapperException(e);
	}
      // With fewer than two arguments the program ends with -1 before ENV_NAME or ENV_VALUE are
      // touched. For example, NUM-PARA 1 gives 2 > 1.
      if (((TWO_LITERAL.theValue)).lnUnscValue
          > ((NUM_PARA).tolong())) {
        RETURN_CODE.set(MINUS_ONE_LITERAL);
        throw com.veltera.rts.GobackException.go;
      }
      W_ENV_NAME.set(ENV_NAME);
      // The result field is cleared first, so a failed lookup leaves it blank rather than holding
      // an older value.
      ENV_VALUE.set("");
      try {
    	  // acceptFromEnv is tried first. If it throws, the exception is kept and the JVM system
    	  // property of the same name is read instead; a missing property or a second exception
    	  // ends with -1.
    	  W_VALUE = com.veltera.rts.Factory.acceptFromEnv(W_ENV_NAME.toString().trim(), true);
      } catch (Exception e) {
    	  EXCEPTION_OBJECT = e;
    	  try {
    	  W_VALUE = System.getProperty(W_ENV_NAME.toString().trim());
    	  if (W_VALUE == null) {
    		  RETURN_CODE.set(MINUS_ONE_LITERAL);
        	  throw com.veltera.rts.GobackException.go;
    	  }
    	  } catch (Exception ex) {
    		  EXCEPTION_OBJECT = ex;
    		  RETURN_CODE.set(MINUS_ONE_LITERAL);
        	  throw com.veltera.rts.GobackException.go;
    	  }
    	  ENV_VALUE.set(W_VALUE);
      }
      // Copies the value found to the caller's field, then returns through GobackException.
      ENV_VALUE.set(W_VALUE);
      throw com.veltera.rts.GobackException.go;
    } finally {
    }
  }
}
