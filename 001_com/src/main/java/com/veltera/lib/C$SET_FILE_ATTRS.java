/*
 * Applies read, write and execute permissions and a last-modified time, taken from a 22-byte
 * record, to the file whose name is the first argument. call binds the linkage items to the
 * caller's arguments and then runs perform. perform runs the single MAIN section, which always
 * ends by throwing a goback that call catches. RETURN-CODE is set to 0 when every file operation
 * completes without an exception and to -1 when any of them throws. That value is returned unless
 * the goback carries its own value. main lets the class run as a standalone run unit.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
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
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class C$SET_FILE_ATTRS implements VelteraCall, VelteraClass {
	String[] gArgs;
	public static final String[] $comp_flags$ = {"C$SET_FILE_ATTRS","-oe","-sysc","-b",
	"-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../vendor-samples/src/cobol/copy;"+
		"c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib","-jc",
	"-cghv","-g","-jj"};
	private static byte[] $classUID$ = {118,115,115,121,118,115,115,113,115,118,118,113,115,
    		121,118,116,114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,115,
    		113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,115,112,115,113};
    /**
     * Guards finalize so that programFinalize runs at most once per instance.
     */
    private boolean atProgramEnd = true;
    private byte[] returnCodeBytes;
    private NumericVar RETURN_CODE;
    private byte[] transactionStatusBytes;
    private PicX TRANSACTION_STATUS;
    /**
     * Holds the exception caught in MAIN. It is assigned and never read here.
     */
    private Throwable EXCEPTION_OBJECT;
	private File OBJ_FILE;
	// LINKAGE
	public PicX LK_FILE;

	public byte[] FILE_ATTRS$0 = null;
 	/**
 	 * Starts with no storage of its own. The field views below only see data after call links this
 	 * item to the caller's second argument.
 	 */
 	public PicX FILE_ATTRS = Factory.getVarAlphanum(FILE_ATTRS$0, 0, 22, false, null, null, null, "FILE-ATTRS", false, false);
 	/**
 	 * Layout of the 22 bytes: offsets 0, 1 and 2 hold one-digit read, write and execute flags.
 	 * Offset 3 is not mapped. Offsets 4 to 21 hold an 18-digit time.
 	 */
 	public NumericVar CAN_READ = Factory.getVarDisplayAcu(FILE_ATTRS, 0, 1, false, null, null, null, "CAN-READ", false, 1, 0, false, false, false);
	public NumericVar CAN_WRITE = Factory.getVarDisplayAcu(FILE_ATTRS, 1, 1, false, null, null, null, "CAN-WRITE", false, 1, 0, false, false, false);
	public NumericVar CAN_EXECUTE = Factory.getVarDisplayAcu(FILE_ATTRS, 2, 1, false, null, null, null, "CAN-EXECUTE", false, 1, 0, false, false, false);
	/**
	 * The 18 digits are passed to File.setLastModified, which reads them as milliseconds since the
	 * epoch.
	 */
	public NumericVar LAST_MODIFICATION = Factory.getVarDisplayAcu(FILE_ATTRS, 4, 18, false, null, null, null, "LAST-MODIFICATION", false, 18, 0, false, false, false);
	
	// CONSTANTS
	static final NumericVar ZERO = Factory.getNumLiteral(0, 1, 0, false);
	static final NumericVar ONE = Factory.getNumLiteral(1, 1, 0, false);
	static final NumericVar MINUS_ONE = Factory.getNumLiteral(-1, 1, 0, false);
    /**
     * Each instance gets its own 8-byte binary RETURN-CODE and 2-byte TRANSACTION-STATUS.
     */
    public C$SET_FILE_ATTRS() {
		returnCodeBytes = Factory.getMem(8);
		RETURN_CODE = Factory.getVarBinary(returnCodeBytes, 0, 8, false, ZERO, null, null, "RETURN-CODE", false, 18, 0, true, false, false);
		transactionStatusBytes = Factory.getMem(2);
		TRANSACTION_STATUS = Factory.getVarAlphanumPrv(transactionStatusBytes, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);
	}
    /**
     * Stores the command-line arguments both on this instance and on the shared Factory. It
     * returns null, so the first call from main receives no parameters.
     */
    public Object[] _setCommandLineArgs (String[] s) {
		Factory f = Factory.get();
		gArgs = s;
		f.gArgs = s;
		return null;
	}
	public static void _preload() {
 		Factory.preload();
	}
    /**
     * Runs the program in a loop so that a requested new run unit can replace it. The exit code
     * comes from the program's returned value, a stop-run, or 255 on any other throwable.
     */
    public static void main (String[] args) {
        int exitCode = 0;
		ScreenUtility.getGuiFactory();
		Logger logger;
		Object[] runArgs = args;
		VelteraCall __programObj__ = new C$SET_FILE_ATTRS();
		Object[] params = ((C$SET_FILE_ATTRS)__programObj__)._setCommandLineArgs(args);
		logger = LoggerFactory.get(2);
		boolean firstRu = true;
		while (true) {
			try {
				// The version check only applies to the program started from the command line, not
				// to a program that replaces it.
				if (firstRu) Version.checkVersion((VelteraClass)__programObj__);
				_preload();
		        // Registers the program as the active call. The handler for a new run unit pops it
		        // again before switching programs.
		        __programObj__ = Factory.activeCallsPush(__programObj__, runArgs);
				if (logger != null) logger.info("ENTER PROGRAM 'C$SET_FILE_ATTRS' {");
				exitCode = ((CobolVar)__programObj__.call(params)).toint();
				break;
			} catch (NewRunUnitException e) {
				Factory.activeCallsPop();
				// Switches to the program and arguments carried by the exception. The loop then
				// starts again with them.
				__programObj__ = e.call;
				params = e.argv;
				runArgs = e.argv;
				firstRu = false;
		    } catch (StopRunException StopRunExc) {
				exitCode = StopRunExc.getExitCode();
				break;
			} catch (Throwable throwable) {
				// Writes the full stack trace to the current log when one exists. It then shows
				// the error and exits with 255.
				Logger log = LoggerFactory.getCurrLog();
				if (log != null) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					throwable.printStackTrace(pw);
					log.info(sw.toString());
				}
				ErrorBox.show(throwable);
				exitCode = 255;
		        break;
		    } finally {
				// Runs on every pass, so each ENTER line has a matching EXIT line, including
				// restarts for a new run unit.
				if (logger != null) logger.info("EXIT PROGRAM 'C$SET_FILE_ATTRS' }");
		    }
		}
		// Lets the runtime finish the run unit before the JVM exits with the same code.
		Factory.stopRun(exitCode);
		System.exit(exitCode);
    }
	public int velteraVersion() { return(1145); }
	public int velteraRequired() { return(1142); }
	private void programFinalize() {
		;
	}
	public void finalize() {
		if (atProgramEnd) {
			programFinalize();
			atProgramEnd = false;
		}
	}
	public Object call(Object[] args) {
		Version.checkVersion(this);
        // Two or more arguments link FILE-ATTRS to the second one and then fall through to bind
        // LK_FILE. A single argument binds only LK_FILE. With no arguments nothing is bound; MAIN
        // then dereferences the null LK_FILE, and the exception is caught there, giving -1.
        switch (args == null ? 0 : args.length) {
          case 0: break;
          default:
			  FILE_ATTRS.link((CobolVar)args[1]);
          case 1:
			  LK_FILE = (PicX)args[0];
		}
        try {
			int sect1 = 1;
            int sect2 = 1; 
			try {
				perform(sect1, sect2);
            }   
            catch (GobackException e) {
                // MAIN's goback is caught here. A value carried by the goback overrides
                // RETURN-CODE.
                if (e.getReturnValue() != null) {
                    CobolVar ret = e.getReturnValue();
                    return(ret);
                }   
            }   
        }   
        catch (Throwable e) {
            throw e;
        }   
		return(RETURN_CODE);
	}
	/**
	 * Runs sections from __sect up to __sectLast. Section 1 is MAIN. A GotoException restarts the
	 * loop at the target section, and an ExitSectionException stops it. Any other section number
	 * falls to default and ends the loop.
	 */
	public void perform(int __sect, int __sectLast) {
		boolean __loop = true;
		while (__loop) {
			try {
				switch (__sect) {
					case 1: {
						__sect = MAIN();
						if (__sectLast == 1) {
							__loop = false;
							break;
						}
					}
					default:
						__loop = false;
				}
			} catch (GotoException gotoException) {
				__sect = gotoException.parNum;
			}
			catch (ExitSectionException exitSectionException) {
				__loop = false;
			}
		}
	}
	/* ------------------------------------------------------------------------
	 * Section: MAIN
	 * ---------------------------------------------------------------------- */
	private final int MAIN() throws GotoException {
		try {
			// The file name is the whole text of LK_FILE, trailing spaces included.
			OBJ_FILE = new File(LK_FILE.toString());
			// Only a flag value of exactly 1 grants the permission. Any other value, such as 0 or
			// 9, removes it. The same rule applies to write and execute.
			if (CAN_READ.tolong() == ONE.toint()) OBJ_FILE.setReadable(true);
				else OBJ_FILE.setReadable(false);
			if (CAN_WRITE.tolong() == ONE.toint()) OBJ_FILE.setWritable(true);
				else OBJ_FILE.setWritable(false);
			if (CAN_EXECUTE.tolong() == ONE.toint()) OBJ_FILE.setExecutable(true);
				else OBJ_FILE.setExecutable(false);
			OBJ_FILE.setLastModified(LAST_MODIFICATION.tolong());
		} catch (Exception e) {
			// Any exception from the steps above, including one from a negative time in
			// setLastModified, gives RETURN-CODE -1. Steps already done stay applied.
			EXCEPTION_OBJECT = e;
			RETURN_CODE.set(MINUS_ONE);
			throw GobackException.go;
		}
		// Reached only when no step threw. RETURN-CODE 0 is then returned through the goback.
		RETURN_CODE.set(ZERO);
		throw GobackException.go;
	}
	// END MAIN


}


//**** End of source
