/*
 * Fills the caller's first argument with system information and reports the outcome through
 * RETURN-CODE. The result is 1 when no argument is passed or the first argument's size is 0, and 0
 * when data was moved. C$NARG supplies the argument count and C$PARAMSIZE supplies the size of
 * argument 1. Only that many bytes of SYSTEM-INFORMATION are written. call, perform and main
 * follow the same run-unit, section and goback flow as the other standalone programs in this
 * package.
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

public class C$SYSINFO implements VelteraCall, VelteraClass {
	String[] gArgs;
	public static final String[] $comp_flags$ = {"C$SYSINFO","-oe","-sysc","-b",
	"-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../vendor-samples/src/cobol/copy;"+
		"c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib","-jc",
	"-cghv","-g","-jj"};
	private static byte[] $classUID$ = {115,114,118,115,118,115,118,114,118,116,118,116,115,
    		119,118,113,114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,115,
    		113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,115,112,115,113};
    private boolean atProgramEnd = true;
    private byte[] returnCodeBytes;
    private NumericVar RETURN_CODE;
    private byte[] transactionStatusBytes;
    private PicX TRANSACTION_STATUS;
    private Throwable EXCEPTION_OBJECT;
	// WORKING-STORAGE
    private byte[] numParaBytes = Factory.getMem(3);
 	/**
 	 * Receives the argument count from C$NARG, as up to 3 digits.
 	 */
 	private NumericVar NUM_PARA = Factory.getVarDisplayAcu(numParaBytes, 0, 3, false, null, null, null, "NUM-PARA", false, 3, 0, false, false, false);
    private byte[] psizeBytes = Factory.getMem(5);
 	/**
 	 * Receives the size of argument 1 from C$PARAMSIZE, as up to 5 digits.
 	 */
 	private NumericVar PSIZE = Factory.getVarDisplayAcu(psizeBytes, 0, 5, false, null, null, null, "PSIZE", false, 5, 0, false, false, false);
	
	// LINKAGE
		
 	public byte[] SYSTEM_INFORMATION$0 = null;
 	/**
 	 * Declared 68 bytes long with no storage of its own. It is usable only after call links it to
 	 * the caller's first argument.
 	 */
 	public PicX SYSTEM_INFORMATION = Factory.getVarAlphanum(SYSTEM_INFORMATION$0, 0, 68, false, null, null, null, "SYSTEM-INFORMATION", false, false);
	
	// CONSTANTS
	static final NumericVar ZERO = Factory.getNumLiteral(0, 1, 0, false);
	static final NumericVar ONE = Factory.getNumLiteral(1, 1, 0, false);

    public C$SYSINFO() {
		returnCodeBytes = Factory.getMem(8);
		RETURN_CODE = Factory.getVarBinary(returnCodeBytes, 0, 8, false, ZERO, null, null, "RETURN-CODE", false, 18, 0, true, false, false);
		transactionStatusBytes = Factory.getMem(2);
		TRANSACTION_STATUS = Factory.getVarAlphanumPrv(transactionStatusBytes, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);
	}
    public Object[] _setCommandLineArgs (String[] s) {
		Factory f = Factory.get();
		gArgs = s;
		f.gArgs = s;
		return null;
	}
	public static void _preload() {
 		Factory.preload();
	}
    public static void main (String[] args) {
        int exitCode = 0;
		ScreenUtility.getGuiFactory();
		Logger logger;
		Object[] runArgs = args;
		VelteraCall __programObj__ = new C$SYSINFO();
		Object[] params = ((C$SYSINFO)__programObj__)._setCommandLineArgs(args);
		logger = LoggerFactory.get(2);
		boolean firstRu = true;
		while (true) {
			try {
				if (firstRu) Version.checkVersion((VelteraClass)__programObj__);
				_preload();
		        __programObj__ = Factory.activeCallsPush(__programObj__, runArgs);
				if (logger != null) logger.info("ENTER PROGRAM 'C$SYSINFO' {");
				exitCode = ((CobolVar)__programObj__.call(params)).toint();
				break;
			} catch (NewRunUnitException e) {
				Factory.activeCallsPop();
				__programObj__ = e.call;
				params = e.argv;
				runArgs = e.argv;
				firstRu = false;
		    } catch (StopRunException StopRunExc) {
				exitCode = StopRunExc.getExitCode();
				break;
			} catch (Throwable throwable) {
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
				if (logger != null) logger.info("EXIT PROGRAM 'C$SYSINFO' }");
		    }
		}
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
        // Any non-empty argument list links SYSTEM-INFORMATION to the first argument. Extra
        // arguments are ignored.
        switch (args == null ? 0 : args.length) {
          case 0: break;
          default:
			  SYSTEM_INFORMATION.link((CobolVar)args[0]);
		}
        try {
			int sect1 = 1;
            int sect2 = 1; 
			try {
				perform(sect1, sect2);
            }   
            catch (GobackException e) {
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
	// The RETURN-CODE set here is always overwritten below. What matters is the count written into
	// NUM-PARA, which is passed by reference.
	RETURN_CODE.set(Factory.call("C$NARG",null,new CobolVar[] { NUM_PARA.byRef() }));
	} catch (CallOverflowException e) {
		// A call overflow is rethrown wrapped. It therefore escapes call rather than becoming a
		// return code.
		throw (new WrapperException(e));
	}
		// With no arguments there is nothing to fill, so the result is 1.
		if (NUM_PARA.tolong() < ONE.toint()) {
			RETURN_CODE.set(ONE);
			throw GobackException.go;
		}
	try {
		((CobolVar)Factory.call("C$PARAMSIZE",null,new Object[] { ONE.byVal() })).moveTo(PSIZE);
	} catch (CallOverflowException e) {
		throw (new WrapperException(e));
	}
		if (PSIZE.toint() > ZERO.toint()) {
			// sub starts at position 1. For example, a PSIZE of 40 writes the system information
			// into bytes 1 through 40 only. This limits the write to the size C$PARAMSIZE
			// reported, even though the declared length is 68.
			Factory.acceptFromSystemInfo().moveTo(SYSTEM_INFORMATION.sub(1, (int)PSIZE.tolong()));
			RETURN_CODE.set(ZERO);
			throw GobackException.go;
		} else {
			// A reported size of 0 leaves the argument untouched and gives 1.
			RETURN_CODE.set(ONE);
			throw GobackException.go;
		}
	}
	// END MAIN


}
//**** End of source
