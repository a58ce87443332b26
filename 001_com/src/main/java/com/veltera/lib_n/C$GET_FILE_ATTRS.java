/*
 * Reports whether a named file can be read, written or executed, whether it is hidden, and when it
 * was last modified, into a 22-byte record owned by a COBOL caller. `call` binds the two linkage
 * arguments (path text and attribute record), then `perform` runs paragraph 1, which is `MAIN`.
 * `MAIN` queries `java.io.File`, fills the five fields, sets `RETURN-CODE` to 0 or -1 and always
 * leaves by throwing `GobackException`. `call` catches that exception and returns `RETURN_CODE`.
 * `main` lets the program run as its own run unit, switching programs on `NewRunUnitException` and
 * ending the JVM with the program's exit code.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.FactoryData;
import com.veltera.rts.Finalizable;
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
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class C$GET_FILE_ATTRS
	implements Finalizable, VelteraCall, VelteraClass
{

	/**
	 * Stores the arguments both on this instance and on the current factory data. It returns null,
	 * so the first call made from `main` receives no linkage arguments.
	 */
	public Object[] _setCommandLineArgs(String[] gArgs) {
		FactoryData _fd = com.veltera.rts_n.Factory.get();
		this.gArgs = gArgs;
		_fd.gArgs = gArgs;
		return null;
	}
	String gArgs[];

	public static void _preload() {
		com.veltera.rts_n.Factory.preload();
	}

	/**
	 * Each pass pushes the program on the active-call stack, calls it and converts its `CobolVar`
	 * result to an int exit code. Only the `NewRunUnitException` branch loops again, because every
	 * other path reaches `Factory.stopRun` and `System.exit`.
	 */
	public static void main(String[] args) {
		Object argv[] = args;
		int pno = 0;
		VelteraCall startPgm;
		ScreenUtility.getGuiFactory();
		startPgm = new C$GET_FILE_ATTRS();
		Object[] startArgv = ((C$GET_FILE_ATTRS)startPgm)._setCommandLineArgs(args);
		Logger logger = LoggerFactory.get(2);
		boolean first = true;
		for(;;) {
			int exitCode;
			try {
				if(first) {
					// The version check runs only for the first program, not for programs started
					// by a new run unit.
					Version.checkVersion((VelteraClass)startPgm);
				}
				_preload();
				startPgm = Factory.activeCallsPush(startPgm, argv);
				if (logger != null) {
					logger.info("ENTER PROGRAM 'C$GET_FILE_ATTRS' {");
				}
				exitCode = ((CobolVar)startPgm.call(startArgv)).toint();
			} catch(NewRunUnitException exc) {
				// restart the loop with the program of the new run unit
				Factory.activeCallsPop();
				// The new run unit's arguments replace both `argv` and `startArgv`, so later
				// pushes and calls see them.
				startPgm = exc.call;
				startArgv = argv = exc.argv;
				first = false;
				continue;
			} catch(StopRunException stop) {
				exitCode = stop.getExitCode();
			} catch(Throwable ex) {
				Logger log = LoggerFactory.getCurrLog();
				if (log != null) {
					StringWriter writer = new StringWriter();
					ex.printStackTrace(new PrintWriter(writer));
					log.info(writer.toString());
				}
				ErrorBox.show(ex);
				exitCode = 255;
			} finally {
				if (logger != null) {
					logger.info("EXIT PROGRAM 'C$GET_FILE_ATTRS' }");
				}
			}
			// `stopRun` is called before `System.exit` so the runtime sees the exit code before
			// the JVM ends.
			Factory.stopRun(exitCode);
			System.exit(exitCode);
			first = false;
		}
	}

	/* (non-Javadoc)
	 * @see com.veltera.rts.VelteraClass#velteraVersion()
	 */
	public int velteraVersion() {
		return 1173;
	}

	/* (non-Javadoc)
	 * @see com.veltera.rts.VelteraClass#velteraRequired()
	 */
	public int velteraRequired() {
		return 1166;
	}

	public static final String $comp_flags$[] = new String[] {
		"C$GET_FILE_ATTRS",
		"-m1",
		"-oe",
		"-sysc",
		"-b",
		"-sp=c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/src/cobol/CobLib",
		"-jc",
		"-cghv",
		"-xms",
		"-g",
		"-cp",
		"-jj",
		"-xmsn",
	};
	private static byte[] classUid = {
		115,115,115,115,115,117,118,114,
		118,118,115,119,115,114,115,121,
		114,124,115,121,115,121,115,121,
		115,121,115,113,115,114,115,115,
		115,113,114,124,115,113,115,121,
		115,119,115,112,115,112,115,113,
		115,112,115,113
	};
	/**
	 * Starts true so that `programFinalize` runs at most once per instance; `myFinalize` clears
	 * the flag before calling it.
	 */
	private boolean atProgramEnd = true;

	public void finalize() { }

	public void myFinalize() {
		if (atProgramEnd) {
		    atProgramEnd = false;
		    programFinalize();
		}
	}

	private void programFinalize() {
	}

	public Memory wsMem = Factory.getNotOptmzdMem(1); 

	// --- 01 LEVEL GLOBAL DATA ---
	// 01 RETURN-CODE
	private Memory returnCodeMem;
	private NumericVar RETURN_CODE;
	// 01 TRANSACTION-STATUS
	private Memory transactionStatusMem;
	private PicX TRANSACTION_STATUS;
	// --- 01 LEVEL LINKAGE  ---
	private File OBJ_FILE;
	/**
	 * Set from `argv[0]` by `call`; `MAIN` reads its text as the file path.
	 */
	public PicX LK_FILE;
	// 01 FILE-ATTRS
	public Memory FILE_ATTRS$0 = null;
	/**
	 * The 22 bytes hold four one-digit flags at offsets 0 to 3 and an 18-digit time at offset 4,
	 * so 4 + 18 = 22. The memory is null here; `call` links the record to the caller's storage.
	 */
	public PicX FILE_ATTRS = Factory.getVarAlphanum( FILE_ATTRS$0, 0, 22, false, null, null, null, "FILE-ATTRS", false, false);
	// 02 CAN-READ
	public NumericVar CAN_READ = Factory.getVarDisplayAcu(FILE_ATTRS, 0, 1, false, null, null, null, "CAN-READ", false, 1, 0, false, false, false);
	// 02 CAN-WRITE
	public NumericVar CAN_WRITE = Factory.getVarDisplayAcu(FILE_ATTRS, 1, 1, false, null, null, null, "CAN-WRITE", false, 1, 0, false, false, false);
	// 02 CAN-EXECUTE
	public NumericVar CAN_EXECUTE = Factory.getVarDisplayAcu(FILE_ATTRS, 2, 1, false, null, null, null, "CAN-EXECUTE", false, 1, 0, false, false, false);
	// 02 IS-HIDDEN
	public NumericVar IS_HIDDEN = Factory.getVarDisplayAcu(FILE_ATTRS, 3, 1, false, null, null, null, "IS-HIDDEN", false, 1, 0, false, false, false);
	// 02 LAST-MODIFICATION
	public NumericVar LAST_MODIFICATION = Factory.getVarDisplayAcu(FILE_ATTRS, 4, 18, false, null, null, null, "LAST-MODIFICATION", false, 18, 0, false, false, false);
	// --- CONSTANTS ---
	static final	NumericVar  zeroLiteral = Factory.getNumLiteral(0L, 1, 0, false);
	/**
	 * Stored in `RETURN-CODE` when `MAIN` catches an exception; `zeroLiteral` marks success.
	 */
	static final	NumericVar  minusOneLiteral = Factory.getNumLiteral(-1L, 1, 0, false);

	/**
	 * `RETURN-CODE` is an 8-byte binary field of 18 digits, initialised from `zeroLiteral`.
	 */
	public C$GET_FILE_ATTRS() {
		returnCodeMem = Factory.getNotOptmzdMem(8);
		RETURN_CODE = Factory.getVarBinary(returnCodeMem, 0, 8, false, zeroLiteral, null, null, "RETURN-CODE", false, 18, 0, true, false, false );
		transactionStatusMem = Factory.getNotOptmzdMem(2);
		TRANSACTION_STATUS = Factory.getVarAlphanumPrv(transactionStatusMem, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);
	}

	public void syncMemory() {
		FILE_ATTRS.getMemory();
	}

	/**
	 * PROGRAM ENTRY
	 *
	 * @param argv  argv[i] = arg i+1;
	 *              arg 1 = LK_FILE
	 *              arg 2 = FILE_ATTRS
	 */
	public Object call(Object[] argv) {
		Version.checkVersion(this);
			// The default case falls through into case 1. With two or more arguments, `FILE_ATTRS`
			// is linked to `argv[1]` and `LK_FILE` is set from `argv[0]`. With exactly one
			// argument only `LK_FILE` is set, and with none nothing is bound.
			switch(argv == null ? 0 : argv.length) {
				case 0:
				break;
				default:
					FILE_ATTRS.link( (CobolVar)argv[1]);
				case 1:
					LK_FILE = (PicX) argv[0];
			}
		try {
			// `perform(1, 1)` runs only `MAIN`, which ends by throwing `GobackException`, so the
			// normal result comes through this catch. A null return value falls through to
			// returning `RETURN_CODE`.
			perform(1, 1);
		} catch(GobackException gbkExc) {
			if(gbkExc.getReturnValue() != null) {
				return gbkExc.getReturnValue();
			}
		} catch (Throwable _exc) {
			throw _exc;
		}
		return RETURN_CODE;
	}

	/**
	 * Dispatches paragraph numbers in a loop. A `GotoException` restarts the loop at its `parNum`,
	 * and an `ExitSectionException` ends it. Only paragraph 1 exists; any other number ends the
	 * loop at once.
	 */
	public void perform( int startPar, int endPar) {
		boolean toContinue = true;
		while(toContinue) {
			try {
				switch (startPar) {
					case 1:
					startPar = MAIN();
					if (endPar == 1) {
						toContinue = false;
						break;
					}
					default:
					toContinue = false;
				}
			} catch(GotoException velteraGotoException) {
				startPar = velteraGotoException.parNum;
			} catch(ExitSectionException ese) {
				toContinue = false;
			}
		}
	}

	// [SECTION] - MAIN
	private final int MAIN()
		throws GotoException
	{
		try {
			// The `PIC X` path is padded with spaces, so trailing spaces are removed before use,
			// e.g. `"data.txt   "` becomes `"data.txt"`. Leading spaces are kept.
			OBJ_FILE = new File(LK_FILE.toString().replaceAll(" +$", ""));
			// Each flag is stored as the digit 1 when the `File` check is true and 0 otherwise.
			if (OBJ_FILE.canRead()) {
			    CAN_READ.set(1L);
			} else {
			    CAN_READ.setZero();
			}
			if (OBJ_FILE.canWrite()) {
			    CAN_WRITE.set(1L);
			} else {
			    CAN_WRITE.setZero();
			}
			if (OBJ_FILE.canExecute()) {
			    CAN_EXECUTE.set(1L);
			} else {
			    CAN_EXECUTE.setZero();
			}
			if (OBJ_FILE.isHidden()) {
			    IS_HIDDEN.set(1L);
			} else {
			    IS_HIDDEN.setZero();
			}
			// `File.lastModified` gives milliseconds since the epoch, or 0 when the file does not
			// exist or cannot be read; 18 digits hold that value.
			LAST_MODIFICATION.set(OBJ_FILE.lastModified());
		}  catch (Exception E) {
			EXCEPTION_OBJECT = E;
			RETURN_CODE.set(minusOneLiteral);
			throw GobackException.go;
		}
		RETURN_CODE.set(zeroLiteral);
		throw GobackException.go;
	}
	private  Throwable  EXCEPTION_OBJECT;
}
