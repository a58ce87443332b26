/*
 * Sets a named value either as an environment entry through Factory.setEnv or as a Java system
 * property, depending on a type flag. It returns 0 on success, -1 when fewer than two arguments
 * are counted, and -2 when setEnv reports failure. call binds up to three arguments and perform
 * runs MAIN. MAIN counts the arguments through C$NARG, copies the name and value, applies them and
 * ends by throwing GobackException, which call turns into a return of RETURN-CODE. main runs the
 * program on its own and exits the JVM with the resulting code.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.CallOverflowException;
import com.veltera.rts.ErrorBox;
import com.veltera.rts.ExitSectionException;
import com.veltera.rts.Factory;
import com.veltera.rts.GobackException;
import com.veltera.rts.GotoException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.NewRunUnitException;
import com.veltera.rts.StopRunException;
import com.veltera.rts.Version;
import com.veltera.rts.WrapperException;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.PrintWriter;
import java.io.StringWriter;

public class C$SETENV implements VelteraCall, VelteraClass {
	String[] gArgs;
	
	/*
	 * velteRa compiler flags
	 */
	static public final String[] $comp_flags$ = new String [] {"C$SETENV","-oe","-sysc","-b","-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../vendor-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib","-jc","-cghv","-g","-jj"};

	/**
	 * Stores the command-line arguments on this instance and on the shared Factory. It returns
	 * null, so a run started from main calls the program with no bound arguments.
	 */
	public Object[] _setCommandLineArgs(String[] args) {
		Factory factory = Factory.get();
		this.gArgs = args;
		factory.gArgs = args;
		return null ;
	}

    private static byte[] $classUID$ = {115,115,115,113,118,117,115,116,118,117,115,112,118,115,118,115,114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,115,113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,115,112,115,113};
	/**
	 * This flag makes finalize run programFinalize at most once.
	 */
	private boolean atProgramEnd = true;
	public static void _preload()
	{
        Factory.preload();
	}

	public static void main(String[] argv) {
      Object[] callArgs = argv;
      int wError = 0;
      ScreenUtility.getGuiFactory();
      VelteraCall prog = new C$SETENV();
      Object[]  g_argv = ((C$SETENV)prog)._setCommandLineArgs(argv); // Pass down command line arguments
      Logger logger = LoggerFactory.get(2);
      // Only the NewRunUnitException branch loops again; every other path reaches System.exit. The
      // version check therefore runs once, on the first pass.
      for (boolean first_run = true;; first_run = false) {
      try {
		
        if (first_run) {
          Version.checkVersion((VelteraClass) prog);
        }
        _preload();
        // The object returned by activeCallsPush replaces prog and is the one that gets called.
        prog = Factory.activeCallsPush(prog, callArgs);
        if (logger!=null) logger.info("ENTER PROGRAM 'C$SETENV' {");
        wError = ((CobolVar) prog.call(g_argv)).toint();

      } catch (NewRunUnitException e) {
        // restart with the program and arguments of the new run unit
        Factory.activeCallsPop();
        prog = e.call;
        g_argv = callArgs = e.argv;
        continue;
      } catch (StopRunException e) {
    	wError = e.getExitCode();
      } catch (Throwable e) {
		Logger currentLogger = LoggerFactory.getCurrLog();
    	if (currentLogger!=null) {
			java.io.StringWriter stringWriter = new java.io.StringWriter();
			java.io.PrintWriter  printWriter  = new java.io.PrintWriter(stringWriter);
			e.printStackTrace(printWriter);
    		currentLogger.info(stringWriter.toString());
    	}
        ErrorBox.show(e);
        // Any other failure is logged with its stack trace, shown in an error box, and ends the
        // process with exit code 255.
        wError = 0xff;
      } finally {
        if (logger!=null) logger.info("EXIT PROGRAM 'C$SETENV' }");
      }
      Factory.stopRun(wError);
      System.exit(wError);
    } // exit for loop
} // end main
  
	public int velteraVersion() {return 1145;}
	public int velteraRequired() {return 1142;}

	// procedure division user data
	static final NumericVar ZERO_LITERAL = Factory.getNumLiteral(0,1,0,false);
	static final NumericVar MINUS_ONE_LITERAL = Factory.getNumLiteral(-1,1,0,false);
	static final NumericVar MINUS_TWO_LITERAL = Factory.getNumLiteral(-2,1,0,false);

	private byte[] RETURN_CODE_MEM;
	private NumericVar RETURN_CODE;
	private byte[] TRANSACTION_STATUS_MEM;
	private PicX TRANSACTION_STATUS;
	private byte[] NUM_PARA_MEM = Factory.getMem(2);
	private NumericVar NUM_PARA = Factory.getVarDisplayAcu(NUM_PARA_MEM,0,2,false,null,null,null,"NUM-PARA",false,2,0,false,false,false);
	/**
	 * The name and value start empty and get their content from the linkage arguments in MAIN.
	 */
	private byte[] ENV_NAME_MEM = Factory.getMem(0);
	private PicX ENV_NAME = Factory.getVarXAnyLength(ENV_NAME_MEM,0,0,false,null,null,null,"ENV-NAME",false,false);
	private byte[] ENV_VALUE_MEM = Factory.getMem(0);
	private PicX ENV_VALUE = Factory.getVarXAnyLength(ENV_VALUE_MEM,0,0,false,null,null,null,"ENV-VALUE",false,false);
	private byte[] ENV_TYPE_MEM = Factory.getMem(1);
	private NumericVar ENV_TYPE = Factory.getVarDisplayAcu(ENV_TYPE_MEM,0,1,false,null,null,null,"ENV-TYPE",false,1,0,false,false,false);

	public CobolVar LK_ENV_NAME;
	public CobolVar LK_ENV_VALUE;
	public CobolVar LK_ENV_TYPE;

	public C$SETENV() {
		RETURN_CODE_MEM = Factory.getMem(8);
		RETURN_CODE = Factory.getVarBinary(RETURN_CODE_MEM,0,8,false,ZERO_LITERAL,null,null,"RETURN-CODE",false,18,0,true,false,false);
		TRANSACTION_STATUS_MEM = Factory.getMem(2);
		TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_MEM,0,2,false,null,null,null,"TRANSACTION-STATUS",false,false);
	}

	public Object call(Object[] argv) {
		Version.checkVersion(this);
		// The cases fall through. Three or more arguments bind all three, two bind the value and
		// name, and one binds the name only. Any further arguments are ignored, and unbound fields
		// keep values from an earlier call on this instance.
		switch (argv == null? 0: argv.length) {
			case 0:
		  break;
			default:
		  LK_ENV_TYPE = (CobolVar) argv[2];
			case 2:
		  LK_ENV_VALUE = (CobolVar) argv[1];
			case 1:
		  LK_ENV_NAME = (CobolVar) argv[0];
		}
        try {
		 perform(1,1);
		}
       catch(GobackException e) {
        // A GobackException without its own return value falls through to returning RETURN-CODE,
        // which MAIN has set on every path.
        if (e.getReturnValue() != null) return e.getReturnValue();
       }
       catch (Throwable t) { throw t; } // always rethrow
		return RETURN_CODE;
	}

	// section entry points
	/**
	 * Runs paragraphs starting at parNum; a GotoException continues at the paragraph it names.
	 */
	public void perform(int parNum, int wParNum) {
  // Case 1 runs MAIN and then stops, either directly when wParNum is 1 or by falling into default.
  // A GotoException restarts the loop at the paragraph it names, and an unknown number ends it.
  boolean cont = true;
  while (cont) {
    try {
      switch (parNum) {
      case 1:
     parNum = MAIN();
        if (wParNum == 1) {
          cont = false; break;
        }
      default:
        cont = false; break;
      }
    }
    catch (GotoException toParNum) {
      parNum = toParNum.parNum;
    }
    catch (ExitSectionException atSectionExit) {
      cont = false;
    }
  } // while cont
	}

	// paragraph code
	private final  int  MAIN()   throws GotoException {
		try { 
		// RETURN-CODE briefly holds C$NARG's result, but each branch below overwrites it. A
		// CallOverflowException is wrapped so it can leave this method.
		RETURN_CODE.set(Factory.call("C$NARG",null,new CobolVar[]{ NUM_PARA.byRef() }));
		} catch(CallOverflowException e) { throw new WrapperException(e);
}
		// A count of 0 or 1 means the name or value is missing. A count of 2 defaults the type to
		// 0, and 3 or more take the type from the third argument.
		switch (NUM_PARA.toint()) {
		case  0 :
		case  1 :
			RETURN_CODE.set(MINUS_ONE_LITERAL);
			throw GobackException.go;
		case  2 :
			ENV_TYPE.set(0L);
			break;
		default :
			ENV_TYPE.set(LK_ENV_TYPE);
			break;
		}
		ENV_NAME.set(LK_ENV_NAME);
		ENV_VALUE.set(LK_ENV_VALUE);
		// Type 0 goes to setEnv with the name and value untrimmed. Any other type sets a system
		// property with trimmed text, so ("X ", "abc ", 1) sets property "X" to "abc".
		if ((ENV_TYPE.tolong() == C$SETENV.ZERO_LITERAL.theValue.lnUnscValue)) {
		if (!Factory.setEnv(new String[] { ENV_NAME.toString() } ,new String[] { ENV_VALUE.toString() } )) {
			RETURN_CODE.set(MINUS_TWO_LITERAL);
			throw GobackException.go;
		}
		}
		else {
		System.setProperty(ENV_NAME.toString().trim(),ENV_VALUE.toString().trim());
		}
		RETURN_CODE.set(ZERO_LITERAL);
		// Success also leaves through GobackException, with RETURN-CODE set to 0.
		throw GobackException.go;
	}


	public void finalize() {
        if (atProgramEnd) {
            programFinalize();
            atProgramEnd = false;
        }
	}
	
	private void programFinalize()
	{
	}
}
