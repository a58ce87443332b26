/*
 * Copies the value of an environment setting named by the first argument into the second argument.
 * Work runs as a paragraph: call stores the arguments, perform dispatches to MAIN, and MAIN always
 * ends by throwing GobackException. C$NARG reports how many arguments were passed, and fewer than
 * two yields -1. Lookup goes through Factory.acceptFromEnv and falls back to a Java system
 * property when that throws. The program can also be started from main as its own run unit.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.CallOverflowException;
import com.veltera.rts.FactoryData;
import com.veltera.rts.GotoException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.Memory;
import com.veltera.rts.StopRunException;
import com.veltera.rts.Version;
import com.veltera.rts_n.ErrorBox;
import com.veltera.rts_n.ExitSectionException;
import com.veltera.rts_n.Factory;
import com.veltera.rts_n.GobackException;
import com.veltera.rts_n.NewRunUnitException;
import com.veltera.rts_n.WrapperException;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.PrintWriter;
import java.io.StringWriter;

public class C$GETENV implements VelteraCall, VelteraClass {

	/**
	 * Holds the command-line arguments given to _setCommandLineArgs, which also publishes them to
	 * the shared factory data.
	 */
	String[] gArgs;

	public static final String[] $comp_flags$ = { "C$GETENV", "-m1", "-oe", "-sysc",
			"-b", "-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../vendor-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib",
			"-jc", "-cghv", "-xms", "-g", "-cp", "-jj", "-xmsn" };

	private static byte $classUID$[] = { 's', 'q', 'v', 't', 's', 'v', 'v',
			'q', 'v', 'r', 's', 'y', 's', 'u', 's', 'x', 'r', '|', 's', 'y',
			's', 'y', 's', 'y', 's', 'y', 's', 'q', 's', 'r', 's', 's', 's',
			'q', 'r', '|', 's', 'q', 's', 'y', 's', 'w', 's', 'p', 's', 'p',
			's', 'q', 's', 'p', 's', 'q',

	};

	/**
	 * Cleared after the first finalize, so programFinalize runs at most once per instance.
	 */
	private boolean atProgramEnd = true;

	private Memory returnCodeMem;
	private NumericVar RETURN_CODE;

	private Memory transactionStatusMem;
	private PicX TRANSACTION_STATUS;
	private Throwable EXCEPTION_OBJECT;
	public Memory wsMem;
	private NumericVar NUM_PARA;
	private PicX W_ENV_NAME;
	private String W_VALUE;

	// LINKAGE SECTION

	public CobolVar ENV_NAME;
	public CobolVar ENV_VALUE;

	// CONSTANTS
	static final NumericVar ZERO = Factory.getNumLiteral((long) 0, 1, 0,
			false /* unsigned */);
	static final NumericVar TWO = Factory.getNumLiteral((long) 2, 1, 0,
			false /* unsigned */);
	static final NumericVar MINUS_ONE = Factory.getNumLiteral((long) -1, 1, 0,
			false /* unsigned */);

	public C$GETENV() {

		// The first 258 bytes of this working storage hold NUM-PARA (2 bytes at 0) and W-ENV-NAME
		// (256 bytes at 2).
		this.wsMem = Factory.getNotOptmzdMem(259);

		this.NUM_PARA = (NumericVar) Factory.getVarDisplayAcu(this.wsMem /* parent */,
				0 /* idx */, 2 /* length */, 
				false, null, null, null, "NUM-PARA",
				false, 2, 0, false /* isSigned */,
				false /* signed separate */, false /* isSynch */);
		this.W_ENV_NAME = (PicX) Factory.getVarAlphanum(this.wsMem /* parent */, 2 /* idx */,
				256 /* length */, false, 
				null, null, null, "W-ENV-NAME",false, false);

		this.returnCodeMem = Factory.getNotOptmzdMem(8);
		// An 8-byte signed binary starting at zero, which call returns unless the goback carries
		// its own value.
		this.RETURN_CODE = (NumericVar) Factory.getVarBinary(this.returnCodeMem /* parent */,
				0 /*idx*/, 8 /*length*/, 
				false, 
				ZERO /*init*/, null, null, "RETURN-CODE",
				false, 18, 
				0, true /*isSigned*/, false /*signed separate*/, false);

		this.transactionStatusMem = Factory.getNotOptmzdMem(2);
		this.TRANSACTION_STATUS = (PicX) Factory.getVarAlphanumPrv(this.transactionStatusMem /* parent */,
				0 /*idx*/, 2 /*length*/, 
				false, 
				null, null, null, "TRANSACTION-STATUS",false, false);

	}

	// SETTERS

	public Object[] _setCommandLineArgs(String[] args) {
		FactoryData factory = Factory.get();
		this.gArgs = args;
		factory.gArgs = args;
		return null;
	}

	// MAIN METHODS

	public static void _preload() {
		Factory.preload();
	}

	public static void main(String[] lstArgs) {
		Object[] argv = lstArgs;
		int retCode = 0;
		ScreenUtility.getGuiFactory();

		VelteraCall current = new C$GETENV();
		Object[] argm = ((C$GETENV) current)._setCommandLineArgs(lstArgs);

		Logger defaultLog = LoggerFactory.get(2);

		boolean checkVersion = true;
		// The loop repeats only on NewRunUnitException, which swaps in the new program and
		// arguments and skips the version check; every other outcome reaches the break.
		while (true) {
			try {
				if (checkVersion)
					Version.checkVersion((VelteraClass) current);
				_preload();
				current = Factory.activeCallsPush(current, argv);
				if (defaultLog != null) {
					defaultLog.info("ENTER PROGRAM 'C$GETENV' {");
				}
				retCode = ((CobolVar) current.call(argm)).toint();
			} catch (NewRunUnitException e) {
				Factory.activeCallsPop();
				current = e.call;
				argm = argv = e.argv;
				checkVersion = false;
				continue;
			} catch (StopRunException e) {
				retCode = e.getExitCode();
			} catch (Throwable e) {
				Logger currLog = LoggerFactory.getCurrLog();
				if (currLog != null) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					e.printStackTrace(pw);
					currLog.info(sw.toString());
				}
				com.veltera.rts_n.ErrorBox.show(e);
				// Any unexpected throwable is logged with its stack trace when a current log
				// exists, shown in an error box, and turned into exit code 255.
				retCode = 255;
			} finally {
				if (defaultLog != null) {
					defaultLog.info("EXIT PROGRAM 'C$GETENV' }");
				}
			}
			break;
		}
		// The run unit is stopped with the final code before the JVM exits with that same code.
		Factory.stopRun(retCode);
		System.exit(retCode);
	}

	public int velteraVersion() {
		return 1145;
	}

	public int velteraRequired() {
		return 1142;
	}

	private void programFinalize() {
	}

	public void finalize() {
		if (atProgramEnd) {
			programFinalize();
			atProgramEnd = false;
		}
	}

	// UTILITY METHODS TO SYNC MEMORY

	public void syncMemory() {
		NUM_PARA.getMemory();
		W_ENV_NAME.getMemory();
	}

	// CALL

	public Object call(Object[] interProgArgs) {
		Version.checkVersion(this);
		int numArgs = interProgArgs == null ? 0 : interProgArgs.length;
		// The cases fall through, so two or more arguments set both fields and one argument sets
		// only ENV_NAME; an unset field keeps whatever this instance held before.
		switch (numArgs) {
		default:
			ENV_VALUE = (CobolVar) interProgArgs[1];
		case 1:
			ENV_NAME = (CobolVar) interProgArgs[0];
		case 0:
			break;// do nothing
		}
		try {
			perform(1, 1);
		} catch (GobackException e) {
			// A goback that carries a return value overrides RETURN_CODE.
			if (e.getReturnValue() != null)
				return e.getReturnValue();

		}
		return RETURN_CODE;
	}

	// PERFORM

	public void perform(int paramForWhenCallIsImplementedByPerformPara,
			int paramToForWhenCallIsImplementedByPerformThru) {
		boolean loop = true;
		while (loop) {
			try {
				// Paragraph 1 is MAIN; a GotoException restarts the switch at its paragraph
				// number, and any unknown number ends the loop.
				switch (paramForWhenCallIsImplementedByPerformPara) {
				case 1:
					paramForWhenCallIsImplementedByPerformPara = MAIN();
					break;
				default:
					break;
				}
				loop = false;
			} catch (GotoException ge) {
				paramForWhenCallIsImplementedByPerformPara = ge.parNum;
			} catch (ExitSectionException e) {
				loop = false;
			}
		}
	}

	// PARAGRAPHS

	private final int MAIN() throws GotoException {
		try {
			// NUM_PARA is passed by reference for C$NARG to fill, and C$NARG's own result lands in
			// RETURN_CODE, which stays the return value on success.
			RETURN_CODE.set(Factory.call("C$NARG", null,
					new CobolVar[] { NUM_PARA.byRef() }));
		} catch (CallOverflowException e) {
			throw new WrapperException(e);
		}
		// Without both a name and a value field there is nowhere to store a result, so the program
		// returns -1.
		if (NUM_PARA.tolong() < TWO.theValue.lnUnscValue) {
			RETURN_CODE.set(MINUS_ONE);
			throw GobackException.go;
		}
		W_ENV_NAME.set(ENV_NAME);
		// The value is blanked first, so every failure path leaves it empty.
		ENV_VALUE.set("");
		try {
			// The name is trimmed, so trailing padding in the 256-byte field is not part of the
			// lookup.
			W_VALUE = Factory.acceptFromEnv(W_ENV_NAME.toString().trim(), true);
		} catch (Exception e) {
			EXCEPTION_OBJECT = e;
			try {
				// The first exception stays in EXCEPTION_OBJECT unless this fallback also throws.
				W_VALUE = System.getProperty(W_ENV_NAME.toString().trim());
				// A missing property ends the call with -1 and leaves the value blank.
				if (W_VALUE == null) {
					RETURN_CODE.set(MINUS_ONE);
					throw GobackException.go;
				}
			} catch (Exception ee) {
				EXCEPTION_OBJECT = ee;
				RETURN_CODE.set(MINUS_ONE);
				throw GobackException.go;
			}
			ENV_VALUE.set(W_VALUE);
		}
		ENV_VALUE.set(W_VALUE);
		throw GobackException.go;
	}

}
