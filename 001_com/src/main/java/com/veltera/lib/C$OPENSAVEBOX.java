/*
 * Checks the arguments of an open/save dialog request and passes it to one of several dialog
 * programs, returning that program's exit code. main runs the program on its own; call binds the
 * op code and the data block, then runs paragraph MAIN through perform. MAIN ends every path by
 * throwing a goback, and call turns that into the return value. Op code 1 returns 1 at once, while
 * too few arguments or a data block under 1120 bytes return -1. Otherwise the run environment, the
 * OS name and the block size (1120 or 2236) choose between J$OPENSAVEBOX, a client call and the
 * OPENSAVEDIALOGS / IFILEDIALOGS programs.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.CallOverflowException;
import com.veltera.rts.ErrorBox;
import com.veltera.rts.ExitSectionException;
import com.veltera.rts.Factory;
import com.veltera.rts.Finalizable;
import com.veltera.rts.GobackException;
import com.veltera.rts.GotoException;
import com.veltera.rts.IsResident;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.NewRunUnitException;
import com.veltera.rts.RuntimeImpl;
import com.veltera.rts.StopRunException;
import com.veltera.rts.Version;
import com.veltera.rts.WrapperException;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.PrintWriter;
import java.io.StringWriter;

public class C$OPENSAVEBOX implements Finalizable, IsResident, VelteraCall, VelteraClass {
	String[] gArgs;
	public static final String[] $comp_flags$ = {
		"C$OPENSAVEBOX",
		"-oe",
		"-sysc",
		"-b",
		"-sp=c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/src/cobol/CobLib",
		"-jc",
		"-cghv",
		"-g",
		"-jj"
	};
	private static byte[] $classUID$ = {
		115, 112, 115, 114, 115, 116, 115, 118, 115, 120, 118, 113, 118, 113, 115, 115, 114, 124, 115, 121, 115, 121, 115, 121, 115, 121, 115, 113, 115, 114, 115, 115, 115, 113, 114, 124, 115, 113, 115, 121, 115, 119, 115, 112, 115, 112, 115, 113, 115, 112, 115, 113
	};
	/**
	 * myFinalize clears this flag, so programFinalize runs at most once per instance.
	 */
	private boolean atProgramEnd = true;
	private byte[] returnCodeMem;
	private NumericVar RETURN_CODE;
	private byte[] transactionStatusMem;
	private PicX TRANSACTION_STATUS;
	private Throwable EXCEPTION_OBJECT;
	private byte[] systemInformationMem = Factory.getMem(68);
	private PicX SYSTEM_INFORMATION = Factory.getVarAlphanum(systemInformationMem, 0, 68, false, null, null, null, "SYSTEM-INFORMATION", false, false);
	/**
	 * Overlays the first 10 bytes of SYSTEM-INFORMATION, so only the first ten characters of the
	 * OS name are compared in MAIN.
	 */
	private PicX OPERATING_SYSTEM = Factory.getVarAlphanum(SYSTEM_INFORMATION, 0, 10, false, null, null, null, "OPERATING-SYSTEM", false, false);
	private RuntimeImpl OBJ_RUNTIMEIMPL;
	private byte[] opCodeMem = Factory.getMem(1);
	/**
	 * One-digit working copy of the caller's op code, taken from LK_OP_CODE in MAIN.
	 */
	private NumericVar OP_CODE = Factory.getVarDisplayAcu(opCodeMem, 0, 1, false, null, null, null, "OP-CODE", false, 1, 0, false, false, false);
	private byte[] NARG$0 = Factory.getMem(3);
	/**
	 * C$NARG writes the number of arguments the caller passed into this field.
	 */
	private NumericVar NARG = Factory.getVarDisplayAcu(NARG$0, 0, 3, false, null, null, null, "NARG", false, 3, 0, false, false, false);
	private byte[] PSIZE$0 = Factory.getMem(5);
	/**
	 * Byte size of the caller's second argument, as reported by C$PARAMSIZE.
	 */
	private NumericVar PSIZE = Factory.getVarDisplayAcu(PSIZE$0, 0, 5, false, null, null, null, "PSIZE", false, 5, 0, false, false, false);
	private byte[] RUNENV$0 = Factory.getMem(2);
	private NumericVar RUNENV = Factory.getVarDisplayAcu(RUNENV$0, 0, 2, false, null, null, null, "RUNENV", false, 2, 0, false, false, false);
	private byte[] MULTI_API$0 = Factory.getMem(1);
	private PicX MULTI_API = Factory.getVarAlphanum(MULTI_API$0, 0, 1, false, null, null, null, "MULTI-API", false, false);
	private byte[] EXIT_CODE$0 = Factory.getMem(9);
	private NumericVar EXIT_CODE = Factory.getVarDisplayAcu(EXIT_CODE$0, 0, 9, false, null, null, null, "EXIT-CODE", false, 9, 0, true, false, false);
	public CobolVar LK_OP_CODE;
	public byte[] LK_OPENSAVE_DATA$0 = null;
	/**
	 * Has no memory of its own until call links it to the caller's second argument. Only its first
	 * PSIZE bytes are passed on to the dialog programs.
	 */
	public PicX LK_OPENSAVE_DATA = Factory.getVarAlphanum(LK_OPENSAVE_DATA$0, 0, 2236, false, null, null, null, "LK-OPENSAVE-DATA", false, false);
	static final PicX WINDOWS = Factory.getStrLiteral("WINDOWS");
	static final NumericVar MINUS_ONE = Factory.getNumLiteral(-1L, 0x1, 0, false);
	static final PicX WINDOWS_VI = Factory.getStrLiteral("Windows Vi");
	static final PicX WINDOWS_SE = Factory.getStrLiteral("Windows Se");
	static final PicX WINDOWS_7 = Factory.getStrLiteral("Windows 7");
	/**
	 * Smallest accepted data block. 1120 and 2236 are the only sizes that have native dialog
	 * routes in MAIN.
	 */
	static final NumericVar MIN_PARAM_SIZE = Factory.getNumLiteral(1120L, 0x4, 0, false);
	static final PicX WINDOWS_NT = Factory.getStrLiteral("Windows NT");
	static final PicX WINDOWS_8 = Factory.getStrLiteral("Windows 8");
	static final NumericVar ZERO = Factory.getNumLiteral(0L, 0x1, 0, false);
	static final PicX WINDOWS_20 = Factory.getStrLiteral("Windows 20");
	static final NumericVar ONE = Factory.getNumLiteral(1L, 0x1, 0, false);
	static final PicX WINDOWS_98 = Factory.getStrLiteral("Windows 98");
	static final PicX WINDOWS_10 = Factory.getStrLiteral("Windows 10");
	static final NumericVar TWO = Factory.getNumLiteral(2L, 0x1, 0, false);
	static final PicX WINDOWS_95 = Factory.getStrLiteral("Windows 95");
	static final PicX WINDOWS_11 = Factory.getStrLiteral("Windows 11");
	static final PicX WINDOWS_8_DOT = Factory.getStrLiteral("Windows 8.");
	static final PicX LETTER_L = Factory.getStrLiteral("L");
	static final PicX LETTER_I = Factory.getStrLiteral("I");
	static final PicX WINDOWS_ME = Factory.getStrLiteral("Windows Me");
	static final PicX WINDOWS_XP = Factory.getStrLiteral("Windows XP");
	public C$OPENSAVEBOX() {
		returnCodeMem = Factory.getMem(8);
		// RETURN-CODE starts at zero. call returns it whenever the goback carries no value of its
		// own.
		RETURN_CODE = Factory.getVarBinary(returnCodeMem, 0, 8, false, ZERO, null, null, "RETURN-CODE", false, 18, 0, true, false, false);
		transactionStatusMem = Factory.getMem(2);
		TRANSACTION_STATUS = Factory.getVarAlphanumPrv(transactionStatusMem, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);
	}
	public Object[] _setCommandLineArgs(String[] args) {
		Factory factory = Factory.get();
		// The arguments are stored both on this instance and on the shared Factory.
		gArgs = args;
		factory.gArgs = args;
		return null;
	}
	public static void _preload() {
		Factory.preload();
	}
	public static void main(String[] args) {
		int exitCode;
		Logger log;
		Object[] argv = args;
		boolean first = true;
		ScreenUtility.getGuiFactory();
		VelteraCall call = new C$OPENSAVEBOX();
		Object[] argv_objs = ((C$OPENSAVEBOX)call)._setCommandLineArgs(args);
		log = LoggerFactory.get(2);
		// The loop repeats only when a NewRunUnitException names a new program to run. Every other
		// outcome leaves it through the break.
		do {
			try {
				// The version is checked only on the first pass, not for a program that takes over
				// through a new run unit.
				if (first) {
					Version.checkVersion((VelteraClass)call);
				}
				_preload();
				// The program must be pushed as the active call before call runs. The
				// NewRunUnitException handler pops it again before it switches programs.
				call = Factory.activeCallsPush(call, argv);
				if (log != null) {
					log.info("ENTER PROGRAM '" + "C$OPENSAVEBOX" + "' {");
				}
				exitCode = ((CobolVar) call.call(argv_objs)).toint();
			} catch (NewRunUnitException e) {
				// restart with the new run unit
				Factory.activeCallsPop();
				first = false;
				call = e.call;
				argv = e.argv;
				argv_objs = argv;
				continue;
			} catch (StopRunException e) {
				exitCode = e.getExitCode();
			} catch (Throwable e) {
				Logger currLog = LoggerFactory.getCurrLog();
				if (currLog != null) {
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					currLog.info(sw.toString());
				}
				ErrorBox.show(e);
				// An unhandled throwable is written to the current log and shown in an error box,
				// and the process then exits with 255.
				exitCode = 255;
			} finally {
				if (log != null) {
					log.info("EXIT PROGRAM '" + "C$OPENSAVEBOX" + "' }");
				}
			}
			break;
		} while (true);
		// The runtime is stopped with the exit code before the JVM exits with the same code.
		Factory.stopRun(exitCode);
		System.exit(exitCode);
	}
	public int velteraVersion() {
		return 1173;
	}
	public int velteraRequired() {
		return 1166;
	}
	private void programFinalize() {
	}
	public void finalize() {}
	public void myFinalize() {
		if (atProgramEnd) {
			atProgramEnd = false;
			programFinalize();
		}
	}
	public Object call(Object[] args0) {
		Version.checkVersion(this);
		// The cases fall through on purpose: two or more arguments link the data block and then
		// set the op code; one argument sets only the op code; none binds nothing.
		int n = args0 == null? 0: args0.length;
		switch (n) {
		default: LK_OPENSAVE_DATA.link((CobolVar)args0[1]);
		case 1: LK_OP_CODE = (CobolVar)args0[0];
		case 0: break;
		}
		try {
			try {
				int _perfId = 1;
				perform(_perfId, 1);
			} catch (GobackException _e) {
				// A goback that carries a value, such as EXIT_CODE thrown at the end of MAIN,
				// becomes the result of call.
				if (_e.getReturnValue() != null) {
					CobolVar __ret_val = _e.getReturnValue(); 
					return __ret_val;
				}
				// normal termination
			}
		} finally {
		}
		return RETURN_CODE;
	}
	/**
	 * Runs paragraphs from startPar until a paragraph number with no case is reached or endPar has
	 * run. A GotoException jumps to the paragraph number it carries, and an ExitSectionException
	 * stops the loop.
	 */
	public void perform(int startPar, int endPar) {
		int parNum = startPar;
		boolean exitSec = false;
		while (!exitSec) {
			try {
				switch(parNum) {
					case 1: parNum = MAIN(); if (endPar == 1) {exitSec = true; break;}
					
					default: exitSec = true;
				}
			} catch (GotoException _e) {
				parNum = _e.parNum;
			} catch (ExitSectionException _e) {
				exitSec = true;
			}
		}
	}
	private final int MAIN() throws GotoException {
		try {
			// C$NARG fills NARG with the argument count. Its own result goes into RETURN-CODE.
			RETURN_CODE.set(Factory.call ("C$NARG", null, new CobolVar[] {NARG.byRef()}));
		} catch (CallOverflowException e) {
			throw new WrapperException(e);
		}
		// With no arguments at all the request fails with -1.
		if ((NARG.tolong() < ONE.theValue.lnUnscValue)) {
			RETURN_CODE.set(MINUS_ONE);
			throw GobackException.go;
		}
		OP_CODE.set(LK_OP_CODE);
		// Op code 1 needs no data block, so it returns 1 before the argument count and the block
		// size are checked.
		if (OP_CODE.tolong() == ONE.theValue.lnUnscValue) {
			RETURN_CODE.set(ONE);
			throw GobackException.go;
		}
		// Every other op code needs the data block as the second argument.
		if ((NARG.tolong() < TWO.theValue.lnUnscValue)) {
			RETURN_CODE.set(MINUS_ONE);
			throw GobackException.go;
		}
		// Asks for the byte size of argument 2. For example, a 2236-byte block sets PSIZE to 2236.
		try {
			((CobolVar) Factory.call ("C$PARAMSIZE", null, new Object[] {TWO.byVal()})).moveTo(PSIZE);
		} catch (CallOverflowException e) {
			throw new WrapperException(e);
		}
		// A block under 1120 bytes returns -1 before any dialog program is called.
		if ((PSIZE.theValue.lnUnscValue < MIN_PARAM_SIZE.theValue.lnUnscValue)) {
			RETURN_CODE.set(MINUS_ONE);
			throw GobackException.go;
		}
		OBJ_RUNTIMEIMPL = new RuntimeImpl();
		// When the runtime property is false, the environment checks are skipped and the Java
		// dialog program handles the request directly.
		if (!OBJ_RUNTIMEIMPL.getProperty("veltera.m25616", true)) {
			try {
				((CobolVar) Factory.call ("J$OPENSAVEBOX", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
			} catch (CallOverflowException e) {
				throw new WrapperException(e);
			}
			throw new GobackException(EXIT_CODE);
		}
		OBJ_RUNTIMEIMPL = null;
		try {
			((CobolVar) Factory.call ("C$GETRUNENV", null, null)).moveTo(RUNENV);
		} catch (CallOverflowException e) {
			throw new WrapperException(e);
		}
		// The run environment code chooses the route. Codes 1 and 9 try native dialogs, 4 forwards
		// the call to the client, 5 and 10 use J$OPENSAVEBOX, and any other code sets EXIT-CODE to
		// -1.
		switch (RUNENV.toint()) {
			case 1:
			// The OS name is read fresh on each call and then tested against the Windows names
			// below.
			case 9: Factory.acceptFromSystemInfo().moveTo(SYSTEM_INFORMATION);
				
				// non-Windows systems use the Java dialog
				if ((OPERATING_SYSTEM.compareTo(WINDOWS_NT) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_95) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_98) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_ME) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_20) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_XP) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_VI) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_7) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_SE) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_8) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_8_DOT) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_10) != 0 && OPERATING_SYSTEM.compareTo(WINDOWS_11) != 0)) {
					// An OS name that matches none of the Windows names uses the Java dialog, and
					// the break leaves the run environment switch.
					try {
						((CobolVar) Factory.call ("J$OPENSAVEBOX", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
					} catch (CallOverflowException e) {
						throw new WrapperException(e);
					}
					break;
				}
				
				try {
					// The native programs are chosen by block size: 1120 uses the plain names and
					// 2236 uses the _N names.
					switch (PSIZE.toint()) {
						case 1120:
							// For example, op code 5 with a 1120-byte block records L and calls
							// OPENSAVEDIALOGS.
							switch (OP_CODE.toint()) {
								case 2:
								case 3:
								case 5:
								case 8: Factory.cp(LETTER_L.getMemory(), MULTI_API.getMemory(), 0);
									
									try {
										((CobolVar) Factory.call ("OPENSAVEDIALOGS", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
									} catch (CallOverflowException e) {
										throw new WrapperException(e);
									}
									break;
								case 4:
								case 6: Factory.cp(LETTER_I.getMemory(), MULTI_API.getMemory(), 0);
									
									try {
										((CobolVar) Factory.call ("IFILEDIALOGS", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
									} catch (CallOverflowException e) {
										throw new WrapperException(e);
									}
									break;
								case 7:
									// Op code 7 follows the program recorded in MULTI-API. Any
									// value other than L sends it to IFILEDIALOGS.
									if (MULTI_API.compareTo(LETTER_L) == 0) {
										try {
											((CobolVar) Factory.call ("OPENSAVEDIALOGS", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
										} catch (CallOverflowException e) {
											throw new WrapperException(e);
										}
									}
									else {
										try {
											((CobolVar) Factory.call ("IFILEDIALOGS", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
										} catch (CallOverflowException e) {
											throw new WrapperException(e);
										}
									}
									break;
								default:
							break;
							}
							break;
						// Same routing as the 1120 case, but it calls the _N programs.
						case 2236:
							switch (OP_CODE.toint()) {
								case 2:
								case 3:
								case 5:
								case 8: Factory.cp(LETTER_L.getMemory(), MULTI_API.getMemory(), 0);
									
									try {
										((CobolVar) Factory.call ("OPENSAVEDIALOGS_N", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
									} catch (CallOverflowException e) {
										throw new WrapperException(e);
									}
									break;
								case 4:
								case 6: Factory.cp(LETTER_I.getMemory(), MULTI_API.getMemory(), 0);
									
									try {
										((CobolVar) Factory.call ("IFILEDIALOGS_N", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
									} catch (CallOverflowException e) {
										throw new WrapperException(e);
									}
									break;
								case 7:
									if (MULTI_API.compareTo(LETTER_L) == 0) {
										try {
											((CobolVar) Factory.call ("OPENSAVEDIALOGS_N", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
										} catch (CallOverflowException e) {
											throw new WrapperException(e);
										}
									}
									else {
										try {
											((CobolVar) Factory.call ("IFILEDIALOGS_N", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
										} catch (CallOverflowException e) {
											throw new WrapperException(e);
										}
									}
									break;
								default:
							break;
							}
							break;
						default:
							RETURN_CODE.set(MINUS_ONE);
							throw GobackException.go;
					}
					// Leaves the run environment switch so the native route does not fall through
					// into case 4.
					break;
				} catch (Throwable __wrappedException) {
					// Any throwable from the native route is kept in EXCEPTION-OBJECT, and the
					// request is retried with the Java dialog program.
					EXCEPTION_OBJECT = __wrappedException;
					try {
						((CobolVar) Factory.call ("J$OPENSAVEBOX", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
					} catch (CallOverflowException e1) {
						throw new WrapperException(e1);
					}
					break;
				}
			// The same op code and data block are sent to the client through Factory.clientCall,
			// and the client's result becomes EXIT-CODE.
			case 4: 
				try {
					((CobolVar) Factory.clientCall ("C$OPENSAVEBOX", new CobolVar [] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
				} catch (CallOverflowException e) {
					throw new WrapperException(e);
				}
				break;
			case 5:
			case 10: try {
					((CobolVar) Factory.call ("J$OPENSAVEBOX", null, new CobolVar[] {OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
				} catch (CallOverflowException e) {
					throw new WrapperException(e);
				}
				break;
			// An unknown run environment returns -1 and calls no dialog program.
			default: EXIT_CODE.set(-1L);
			
		}
		// Every path that reaches this line returns EXIT-CODE through the goback that call
		// catches.
		throw new GobackException(EXIT_CODE);
	}
}
