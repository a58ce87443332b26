/*
 * Trims leading and trailing whitespace from the caller's first argument, in place. The call
 * method stores that argument in LK_VAR and runs perform(1, 1), which calls MAIN. MAIN overwrites
 * the variable with its trimmed text and ends by throwing GobackException. The call method then
 * returns the exception's value, or RETURN_CODE if it has none. The main method runs the routine
 * as a standalone run unit and exits with its return code.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.ErrorBox;
import com.veltera.rts.ExitSectionException;
import com.veltera.rts.Factory;
import com.veltera.rts.Finalizable;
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

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Routine to trim a string.
 */
public class C$TRIM implements Finalizable, VelteraCall, VelteraClass {

	String gArgs[];

	public static final String[] $comp_flags$ = {
		"C$TRIM",
		"-oe",
		"-sysc",
		"-b",
		"-sp=c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/../vendor-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/src/cobol/CobLib",
		"-jc",
		"-cghv",
		"-g",
		"-jj"
	};

	private static byte[] $classUID$ =
		{115,119,115,116,115,119,115,119,115,118,118,114,118,117,115,115,
		114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,
		115,113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,
		115,112,115,113};

	private boolean atProgramEnd = true;
	private byte[] returnCodeMem = Factory.getMem(8);
	/**
	 * When a Goback carries no value, the call method returns this 18-digit binary held in
	 * returnCodeMem.
	 */
	private NumericVar RETURN_CODE = Factory.getVarBinary(
			returnCodeMem, 0, 8, false, zeroLiteral, null, null, "RETURN-CODE",
			false, 18, 0, true, false, false);
	private byte[] transactionStatusMem = Factory.getMem(2);
	private PicX TRANSACTION_STATUS =
		Factory.getVarAlphanumPrv(transactionStatusMem, 0, 2, false, null, null, 
								  null, "TRANSACTION-STATUS", false, false);
				private Throwable EXCEPTION_OBJECT;

	private String MY_STRING;

	public CobolVar LK_VAR;

	static final NumericVar zeroLiteral = Factory.getNumLiteral(0L, 1, 0, false);

	/**
	 * Returns null, so main passes null arguments to call. LK_VAR then stays null and MAIN changes
	 * nothing.
	 */
	public Object[] _setCommandLineArgs(String[] args) {
		Factory factory_isc = Factory.get();
		gArgs = args;
		factory_isc.gArgs = gArgs;
		return null;
	}

	public static void _preload() {
		Factory.preload();
	}

	public static void main(String[] args) {
		Object[] argv = args;
		ScreenUtility.getGuiFactory();
		VelteraCall call = new C$TRIM();
		Object[] callArgs = ((C$TRIM)call)._setCommandLineArgs(args);
		Logger currentLogger = LoggerFactory.get(2);
		int isCalled=1;
		// This loop repeats only through break newRunUnit, after a NewRunUnitException supplies
		// the next program and arguments. Every other path ends at System.exit.
		while(true) {
			newRunUnit: {
			int returnCode;
			try {
				// isCalled becomes 0 after the first pass, so later run units skip the version
				// check.
				if(isCalled != 0) { // Avoid calling everytime on nested runs
					Version.checkVersion((VelteraClass)call);
				}
				_preload();
				call = Factory.activeCallsPush(call, argv);
				if(currentLogger != null)
					currentLogger.info("ENTER PROGRAM 'C$TRIM' {");
				returnCode = ((CobolVar)call.call(callArgs)).toint();
			} catch(NewRunUnitException er) {
				// The current program is popped before the new one from the exception takes its
				// place, which keeps the active-call stack balanced.
				Factory.activeCallsPop();
				call = er.call;
				callArgs = argv = er.argv;
				break newRunUnit;
			}catch(StopRunException e) {
				returnCode = e.getExitCode();
			}catch(Throwable t) {
				Logger logger = LoggerFactory.getCurrLog();
				if(logger != null) {
					StringWriter stackTrace = new StringWriter();
					t.printStackTrace(new PrintWriter(stackTrace));
					logger.info(stackTrace.toString());
				}
				ErrorBox.show(t);
				// Any unexpected throwable is logged and shown, and the process then exits with
				// 255.
				returnCode = 255;
			}finally{
				if(currentLogger != null)
					currentLogger.info("EXIT PROGRAM 'C$TRIM' }");
			}
			Factory.stopRun(returnCode);
			System.exit(returnCode);
			}
			isCalled = 0;
		}
	}

	public int velteraVersion() {
		return 1173;
	}
	public int velteraRequired() {
		return 1166;
	}
	private void programFinalize() {
}
	public void finalize() { }

	public void myFinalize() {
		// atProgramEnd makes sure programFinalize runs at most once, however often myFinalize is
		// called.
		if(atProgramEnd)
		{
			atProgramEnd = false;
			programFinalize();
		}
	}

	public Object call(Object[] argv) {
		Version.checkVersion((VelteraClass)this);
		// A null array counts as zero arguments. Only argv[0] is read, and any further arguments
		// are ignored.
		switch(argv == null ? 0 : argv.length)
		{
		case 0:
			break;
		default:
			LK_VAR = (CobolVar) argv[0];
		}
		try {
			perform(1, 1);
		}catch(GobackException ge) {
			CobolVar retVal = ge.getReturnValue();
			if(retVal != null)
				return retVal;
		}
		return RETURN_CODE;
	}

	public void perform(int entry, int callLevel) {
		boolean fallThrough = true;
		// Only a GotoException repeats the loop, using its paragraph number. Entry 1 runs MAIN,
		// and every other entry, or the fall-through from case 1, leaves the loop.
		mainloop:
		while(fallThrough) {
			try {
				switch(entry) {
					case 1:
						entry = MAIN();
						if(callLevel == 1)
							break mainloop;
					default:
						// May go here for a fall-through conditions too
						// since perform entry is updated by a GotoException
						break mainloop;
				}
			}catch(GotoException ge) {
				entry = ge.parNum;
				continue;
			}catch(ExitSectionException ese){
				break;
			}
		}
	}

	/**
PROCEDURE DIVISION USING LK-VAR.
	 */
	private final int MAIN() throws GotoException {
	{
		// For example, "  ab  " becomes "ab" via String.trim. With no argument, nothing is
		// touched.
		if(LK_VAR != null)
		{
			MY_STRING = new String(LK_VAR.toString());
			LK_VAR.set(MY_STRING.trim());
		}
	}
	// MAIN always ends here, so it never returns an entry number normally.
	throw GobackException.go;
	}

}
