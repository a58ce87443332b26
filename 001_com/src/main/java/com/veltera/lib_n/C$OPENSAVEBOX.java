/*
 * Acts as a callable routine that takes an op code and a data block, checks them, and forwards the
 * request to one of several dialog handlers. main wraps one program instance in a run loop, call
 * binds the arguments and runs the MAIN paragraph through perform, and MAIN reports its outcome by
 * throwing GobackException. The argument count comes from C$NARG and the block size from
 * C$PARAMSIZE. The result of C$GETRUNENV and the operating system name then choose among
 * J$OPENSAVEBOX, a client call, or a native handler family, whose variant depends on a block size
 * of 1120 or 2236 bytes. MULTI-API in working storage records which native family handled the last
 * request on this instance, and op code 7 reads it.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rts.CallOverflowException;
import com.veltera.rts.FactoryData;
import com.veltera.rts.Finalizable;
import com.veltera.rts.GotoException;
import com.veltera.rts.IsResident;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.Memory;
import com.veltera.rts.RuntimeImpl;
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


public class C$OPENSAVEBOX implements Finalizable,IsResident,VelteraCall,VelteraClass {

    /**
     * Command-line arguments kept by _setCommandLineArgs; the same array is also placed in the
     * shared FactoryData.
     */
    String[] gArgs;
    
    public static final String[] $comp_flags$ = new String[] {   
        "C$OPENSAVEBOX",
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
        
    private static byte[] $classUID$ = {
        115,112,115,114,115,116,115,118,115,120,118,113,118,113,115,115,
        114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,
        115,113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,
        115,112,115,113,
        };
        
    /* Paragraph number of MAIN and the perform mode that stops after one paragraph */
    private static final int MAIN = 1;
    private static final int PERFORM_CICLE = 1;
    
    /**
     * Cleared on the first myFinalize, so programFinalize runs at most once per instance.
     */
    private boolean atProgramEnd=true;   
    
    private Memory returnCodeMemory ;
    /**
     * call returns this field whenever MAIN ends with a GobackException that carries no return
     * value, so the -1 and 1 results of the early checks surface here.
     */
    private NumericVar RETURN_CODE ;
    private Memory transactionStatusMemory ;
    private PicX TRANSACTION_STATUS ;
    
    /**
     * Holds the last Throwable caught while dispatching to the native dialog handlers in MAIN.
     */
    private Throwable EXCEPTION_OBJECT ; //PROPERTY EXCEPTION-OBJECT ;
    
    
/**
 * Working storage of 1386 bytes; the last field, EXIT-CODE, starts at 1377 and is 9 bytes long, so
 * 1377 + 9 ends exactly at 1386.
 */
public Memory wsMem = Factory.getNotOptmzdMem(1386);

private PicX SYSTEM_INFORMATION = Factory.getVarAlphanum(wsMem, 120, 68, false, null, null, null, "SYSTEM-INFORMATION", false, false);
/**
 * Has the same offset 120 as SYSTEM-INFORMATION, so it overlays that field's first 10 bytes; this
 * is the name MAIN compares against the Windows literals.
 */
private PicX OPERATING_SYSTEM = Factory.getVarAlphanum(SYSTEM_INFORMATION, 120, 10, false, null, null, null, "OPERATING-SYSTEM", false, false);

private RuntimeImpl OBJ_RUNTIMEIMPL ; //OBJECT REFERENCE RuntimeImpl VALUE NULL ;

private NumericVar OP_CODE = Factory.getVarDisplayAcu(wsMem, 1365, 1, false, null, null, null, "OP-CODE", false, 1, 0, false, false, false);

private NumericVar NARG = Factory.getVarDisplayAcu(wsMem, 1366, 3, false, null, null, null, "NARG", false, 3, 0, false, false, false);

private NumericVar PSIZE = Factory.getVarDisplayAcu(wsMem, 1369, 5, false, null, null, null, "PSIZE", false, 5, 0, false, false, false);

private NumericVar RUNENV = Factory.getVarDisplayAcu(wsMem, 1374, 2, false, null, null, null, "RUNENV", false, 2, 0, false, false, false);

private PicX MULTI_API = Factory.getVarAlphanum(wsMem, 1376, 1, false, null, null, null, "MULTI-API", false, false);

/**
 * Signed 9-digit result of whichever handler ran; MAIN ends with GobackException(EXIT_CODE), so
 * this is what call returns after any dispatch.
 */
private NumericVar EXIT_CODE = Factory.getVarDisplayAcu(wsMem, 1377, 9, false, null, null, null, "EXIT-CODE", false, 9, 0, true, false, false);

public CobolVar LK_OP_CODE;

public Memory lkOpensaveDataMemory = null;

/**
 * Created over a null memory with length 2236, the larger of the two sizes MAIN dispatches
 * natively; call links it to the caller's second argument before MAIN uses it.
 */
public PicX LK_OPENSAVE_DATA = Factory.getVarAlphanum(lkOpensaveDataMemory, 0, 2236, false, null, null, null, "LK-OPENSAVE-DATA", false, false);

static final   PicX LITERAL_WINDOWS = Factory.getStrLiteral("WINDOWS");

static final   NumericVar LITERAL_MINUS_ONE = Factory.getNumLiteral(-1L, 1, 0, false);

static final   PicX LITERAL_WINDOWS_VI = Factory.getStrLiteral("Windows Vi");

static final   PicX LITERAL_WINDOWS_SE = Factory.getStrLiteral("Windows Se");

static final   PicX LITERAL_WINDOWS_7 = Factory.getStrLiteral("Windows 7");

static final   NumericVar LITERAL_1120 = Factory.getNumLiteral(1120L, 4, 0, false);

static final   PicX LITERAL_WINDOWS_NT = Factory.getStrLiteral("Windows NT");

static final   PicX LITERAL_WINDOWS_8 = Factory.getStrLiteral("Windows 8");

static final   NumericVar LITERAL_0 = Factory.getNumLiteral(0L, 1, 0, false);

static final   PicX LITERAL_WINDOWS_20 = Factory.getStrLiteral("Windows 20");

static final   NumericVar LITERAL_1 = Factory.getNumLiteral(1L, 1, 0, false);

static final   PicX LITERAL_WINDOWS_98 = Factory.getStrLiteral("Windows 98");

static final   PicX LITERAL_WINDOWS_10 = Factory.getStrLiteral("Windows 10");

static final   NumericVar LITERAL_2 = Factory.getNumLiteral(2L, 1, 0, false);

static final   PicX LITERAL_WINDOWS_95 = Factory.getStrLiteral("Windows 95");

static final   PicX LITERAL_WINDOWS_11 = Factory.getStrLiteral("Windows 11");

static final   PicX LITERAL_WINDOWS_8_DOT = Factory.getStrLiteral("Windows 8.");

static final   PicX LITERAL_L = Factory.getStrLiteral("L");

static final   PicX LITERAL_I = Factory.getStrLiteral("I");

static final   PicX LITERAL_WINDOWS_ME = Factory.getStrLiteral("Windows Me");

static final   PicX LITERAL_WINDOWS_XP = Factory.getStrLiteral("Windows XP");

    
	
	/**
	 * Returns null, so main's first call(args) receives null and binds no linkage fields.
	 */
	public Object[] _setCommandLineArgs(String[] argv) {
        FactoryData sf=Factory.get();
		gArgs=argv;
		sf.gArgs=argv;
		return null;
	}     
    
    
    /* ------------------------------------------------------------------ */
    /* Constructor */
    /* ------------------------------------------------------------------ */

	public C$OPENSAVEBOX () {
		returnCodeMemory = Factory.getNotOptmzdMem(8);
		RETURN_CODE = Factory.getVarBinary(returnCodeMemory, 0, 8, false, LITERAL_0, null, null, "RETURN-CODE", false, 18, 0, true, false, false);
		transactionStatusMemory = Factory.getNotOptmzdMem(2);
		TRANSACTION_STATUS = Factory.getVarAlphanumPrv(transactionStatusMemory, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);
    
		
	}
    
    /* ------------------------------------------------------------------------ */
    /* Initialization  */
    /* ------------------------------------------------------------------------ */
    public static void _preload() {
		Factory.preload();
    }
    
    
    /* ------------------------------------------------------------------------ */
    /* Main Function */
    /* ------------------------------------------------------------------------ */
    public static void main(String[] argv) {
		ScreenUtility.getGuiFactory();
		VelteraCall thisProgram = new C$OPENSAVEBOX();
		Object[] callArgv = argv;
		Object[] args = ((C$OPENSAVEBOX) thisProgram)._setCommandLineArgs(argv);
        

        // resultOverride takes the value returned by call; stopCode becomes 255 if any other
        // Throwable escapes.
        int resultOverride = 0;
        int stopCode = 0;
        StopRunException stopRunEx = null;
        boolean resetEnv = false;
        Logger log = LoggerFactory.get(2);
        
        // Loops again only when a NewRunUnitException replaces the program; every other outcome
        // breaks out after one pass.
        for (;;) {

	        try { 
	        
	            // After a new run unit the version check is skipped for the replacement program.
	            if (resetEnv) {
	                resetEnv = false;
	            } else {
	                Version.checkVersion((VelteraClass) thisProgram);
	            }

	            _preload();
	            // Pushes the program on the active-call stack with its arguments; the
	            // NewRunUnitException handler pops it before switching to the new program.
	            thisProgram = Factory.activeCallsPush(thisProgram, callArgv);
	            
	            if (log != null) log.info("ENTER PROGRAM 'C$OPENSAVEBOX' {");
	            resultOverride = ((CobolVar)thisProgram.call(args)).toint();

	       } catch (NewRunUnitException nrue) {
	            Factory.activeCallsPop();
	            thisProgram = nrue.call;
	            args = callArgv = nrue.argv;
	            resetEnv = true;
	       } catch (StopRunException sre) {
	            stopRunEx = sre;
	       } catch (Throwable ex) { 
	            Logger currLog = LoggerFactory.getCurrLog();
	            if (currLog!=null) {
	            	StringWriter sw = new StringWriter();
	            	ex.printStackTrace(new PrintWriter(sw));
	            	currLog.info(sw.toString());
	            }
	        	// After the stack trace is written to the current log, if there is one, the error
	        	// is shown and the exit code is forced to 255.
	        	ErrorBox.show(ex);
	            stopCode = 255;

	        } finally {
	            if (log != null) log.info("EXIT PROGRAM 'C$OPENSAVEBOX' }");
	        } 
	        
	        // a new run unit restarts the loop with the new program
	        if (resetEnv) {
	            continue;
	        }
	        break;
        }
		
		// A STOP RUN exit code wins, then a nonzero result from call, then stopCode; for example
		// call returning 0 with no exception gives 0, and an uncaught error gives 255.
		stopCode = (stopRunEx!=null) ? stopRunEx.getExitCode() : ((resultOverride!=0) ?resultOverride :  stopCode);			
		Factory.stopRun(stopCode);
		System.exit(stopCode);
    }             
    
	@Override
	public int velteraVersion()  { return 1173; }

	@Override
	public int velteraRequired() { return 1166; }
    
    private void programFinalize() {
    
    }
	@Override
	public void finalize() {
	}
    
    @Override
	public void myFinalize(){
		if (atProgramEnd) {
	    	atProgramEnd=false;
			programFinalize();
		}
	}
    
    /* ------------------------------------------------------------------ */
    /* Flush memory areas */
    /* ------------------------------------------------------------------ */
	public void syncMemory() {
    
		// Calls getMemory on each working-storage and linkage field in turn; the returned values
		// are discarded.
		SYSTEM_INFORMATION.getMemory();
		OP_CODE.getMemory();
		NARG.getMemory();
		PSIZE.getMemory();
		RUNENV.getMemory();
		MULTI_API.getMemory();
		EXIT_CODE.getMemory();
		LK_OPENSAVE_DATA.getMemory();
    }
    /* ------------------------------------------------------------------ */
    /* Program entry */
    /* ------------------------------------------------------------------ */
    @Override
	public Object call(Object[] args) {
		
		Version.checkVersion(this);

		// With two or more arguments the default branch links the data block and falls through to
		// case 1 to take the op code; with exactly one only LK_OP_CODE is set, and with none
		// nothing is bound.
		switch ((args == null ? 0 : args.length)) {
			case 0:
			break;
			default:
			LK_OPENSAVE_DATA.link((CobolVar)args[1]);
			case 1:
			LK_OP_CODE = (CobolVar)args[0];
		}
	    
	    try {
			// Runs the MAIN paragraph once; every path in MAIN ends by throwing, usually a
			// GobackException.
			perform(MAIN,PERFORM_CICLE);
	    } catch (GobackException gbe) {
			// A GobackException with a return value, such as the EXIT_CODE ones thrown by MAIN,
			// returns that value; otherwise RETURN_CODE is returned.
			if ((gbe.getReturnValue() != null)) {
		    	CobolVar __ret = gbe.getReturnValue();

		    	return __ret;
			}
	    }
	    return RETURN_CODE;
    }
    
    /* ------------------------------------------------------------------ */
    /* Perform method (paragraphs sequence) */
    /* ------------------------------------------------------------------ */
    @Override
	public void perform(int start,int stop) {
	    // proc is the paragraph to run; a GotoException replaces it with its parNum and the loop
	    // runs again.
	    int proc = start;
	    boolean exit = false;
	    while(!exit) {
			try {
			    switch(proc) {
					case MAIN:
					    proc = MAIN();
					    // With stop equal to PERFORM_CICLE the loop ends right after MAIN,
					    // ignoring the paragraph number MAIN returns.
					    if (stop == PERFORM_CICLE) {
							exit=true;
							continue;
					    }
					    break;

					default:
					    exit = true;
			    }
			    // Ends the loop after one pass whenever no exception was thrown, including for
			    // unknown paragraph numbers.
			    exit = true;
			} catch (GotoException gotoEx) {
			    proc = gotoEx.parNum;
			} catch (ExitSectionException there) {
				exit = true;
			}
	    }
    }
    
    
    private final int MAIN() throws GotoException {
     
      // MAIN.

        try {
			// C$NARG writes the number of arguments passed to this program into NARG; its own
			// return value goes to RETURN-CODE.
			RETURN_CODE.set(Factory.call("C$NARG", null, new CobolVar[]{NARG.byRef()}));
		} catch (CallOverflowException e1) {
			throw new WrapperException(e1);
		}
        
        // No arguments at all: return -1 before reading LK_OP_CODE, which call does not bind in
        // that case.
        if (NARG.tolong() < LITERAL_1.theValue.lnUnscValue) {
			RETURN_CODE.set(LITERAL_MINUS_ONE);
			throw GobackException.go;
        }
		OP_CODE.set(LK_OP_CODE);
        
        // Op code 1 is answered with 1 right away, before the data block is required or any
        // handler is called.
        if (OP_CODE.tolong() == LITERAL_1.theValue.lnUnscValue) {
			RETURN_CODE.set(LITERAL_1);
			throw GobackException.go;
        }
        
        // Every other op code needs the data block as a second argument.
        if (NARG.tolong() < LITERAL_2.theValue.lnUnscValue) {
			RETURN_CODE.set(LITERAL_MINUS_ONE);
			throw GobackException.go;
        }
        
        // C$PARAMSIZE with 2 puts the byte length of the second argument into PSIZE, or -1 if that
        // argument cannot be found.
        try {
        
			((CobolVar) Factory.call("C$PARAMSIZE", null, new Object[]{LITERAL_2.byVal()})).moveTo(PSIZE);
		
		} catch (CallOverflowException e2) {
			throw new WrapperException(e2);
		}
        
        // Blocks shorter than 1120 bytes are rejected with -1; for example a 1000-byte block
        // returns -1, while a 1120 or 2236-byte block goes on.
        if (PSIZE.theValue.lnUnscValue < LITERAL_1120.theValue.lnUnscValue) {
            
			RETURN_CODE.set(LITERAL_MINUS_ONE);
			throw GobackException.go;
        }
        
		OBJ_RUNTIMEIMPL = new RuntimeImpl();
		
		// Unless the property veltera.m25616 is true, every request goes to J$OPENSAVEBOX and no
		// backend choice below is made.
		if (!OBJ_RUNTIMEIMPL.getProperty("veltera.m25616", true)) {
			// Each handler gets the op code and the first PSIZE bytes of the data block by
			// reference, so it can write results back into the caller's block; its return value
			// goes to EXIT-CODE.
			try {
		        
				((CobolVar) Factory.call("J$OPENSAVEBOX", null, new CobolVar[]{OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
			
			} catch (CallOverflowException e16) {
				throw new WrapperException(e16);
			}
			throw new GobackException(EXIT_CODE);
		}
		OBJ_RUNTIMEIMPL = null;
		
		// The result selects the backend in the switch below: 1 or 9 try the native Windows path,
		// 4 forwards to the client with clientCall, 5 or 10 use J$OPENSAVEBOX, and any other value
		// gives EXIT-CODE -1.
		try {
		
			((CobolVar) Factory.call("C$GETRUNENV", null, null)).moveTo(RUNENV);
	
		} catch (CallOverflowException e3) {
			throw new WrapperException(e3);
		}
        
		switch(RUNENV.toint()) {
		
			case 9:
			case 1:
		        
	    		// Fills SYSTEM-INFORMATION so that OPERATING-SYSTEM holds the current system name.
	    		Factory.acceptFromSystemInfo().moveTo(SYSTEM_INFORMATION);

	    		
				// If the 10-byte name matches none of these Windows names the request goes to
				// J$OPENSAVEBOX; a match drops through to the native dispatch below.
				if (OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_NT) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_95) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_98) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_ME) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_20) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_XP) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_VI) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_7) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_SE) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_8) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_8_DOT) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_10) != 0 && 
					OPERATING_SYSTEM.compareTo(LITERAL_WINDOWS_11) != 0) 
				{
					try {
		        
						((CobolVar) Factory.call("J$OPENSAVEBOX", null, new CobolVar[]{OP_CODE.byRef(), LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
					
					} catch (CallOverflowException e4) {
						throw new WrapperException(e4);
					} 
					break;
				} try {
				
				// The block size chooses the handler variant: 1120 bytes uses OPENSAVEDIALOGS and
				// IFILEDIALOGS, 2236 bytes their _N forms; for example PSIZE 2236 with op code 4
				// calls IFILEDIALOGS_N.
				switch (PSIZE.toint()) {
					case 1120:
					// Op codes not listed here call no handler and leave EXIT-CODE as it was.
					switch(OP_CODE.toint()) {
						case 2:
						case 3:
						case 5:
						case 8:
			            
							// Records L in MULTI-API so that a later op code 7 goes to the same
							// family.
							Factory.cp(LITERAL_L.getMemory(), MULTI_API.getMemory(), 1376);
		            
							try {
		        
								((CobolVar) Factory.call("OPENSAVEDIALOGS", null, new CobolVar[]{OP_CODE.byRef(), 
																								 LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
		            
							} catch (CallOverflowException e5) {
								throw new WrapperException(e5);
							}
							break;
							
						case 4:
						case 6:
		        
							Factory.cp(LITERAL_I.getMemory(), MULTI_API.getMemory(), 1376);
		        
							try {
		        
								((CobolVar) Factory.call("IFILEDIALOGS", null, new CobolVar[]{OP_CODE.byRef(), 
																							  LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
		        
							} catch (CallOverflowException e6) {
								throw new WrapperException(e6);
							}
							break;
		        
						case 7:
							// Op code 7 follows MULTI-API: L sends it to OPENSAVEDIALOGS and any
							// other value to IFILEDIALOGS; it does not change MULTI-API itself.
							if (MULTI_API.compareTo(LITERAL_L) == 0) {
					            
								try {
					        
									((CobolVar) Factory.call("OPENSAVEDIALOGS", null, new CobolVar[]{OP_CODE.byRef(), 
																									 LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
					            
								} catch (CallOverflowException e7) {
									throw new WrapperException(e7);
								}
								break;
							} try {
					        
								((CobolVar) Factory.call("IFILEDIALOGS", null, new CobolVar[]{OP_CODE.byRef(), 
																							  LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
					        
							} catch (CallOverflowException e8) {
								throw new WrapperException(e8);
							}
					}
					break;
					
					case 2236:
					switch(OP_CODE.toint()) {
						case 2:
						case 3:
						case 5:
						case 8:
			            
							Factory.cp(LITERAL_L.getMemory(), MULTI_API.getMemory(), 1376);
		            
							try {
		        
								((CobolVar) Factory.call("OPENSAVEDIALOGS_N", null, new CobolVar[]{OP_CODE.byRef(), 
																								 LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
		            
							} catch (CallOverflowException e9) {
								throw new WrapperException(e9);
							}
							break;
		            
						case 4:
						case 6:
		            
						Factory.cp(LITERAL_I.getMemory(), MULTI_API.getMemory(), 1376);
			            
							try {
		        
								((CobolVar) Factory.call("IFILEDIALOGS_N", null, new CobolVar[]{OP_CODE.byRef(), 
																								LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
		            
							} catch (CallOverflowException e10) {
								throw new WrapperException(e10);
							}
							break;
		            
						case 7:
							// Same rule as for the 1120-byte block, but routed to the _N handlers.
							if (MULTI_API.compareTo(LITERAL_L) == 0) {
					            
								try {
					        
									((CobolVar) Factory.call("OPENSAVEDIALOGS_N", null, new CobolVar[]{OP_CODE.byRef(), 
																									   LK_OPENSAVE_DATA.sub(1,(int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
					            
								} catch (CallOverflowException e11) {
									throw new WrapperException(e11);
								}
								break;
							}
							
							try {
					        
								((CobolVar) Factory.call("IFILEDIALOGS_N", null, new CobolVar[]{OP_CODE.byRef(), 
																								LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
					        
							} catch (CallOverflowException e12) {
								throw new WrapperException(e12);
							}
					}
					break;
					
					default:
			            RETURN_CODE.set(LITERAL_MINUS_ONE);
						throw GobackException.go;
				}
	            
				break;
	            
			} catch (Throwable ex) {
		        
		        // Any Throwable raised by the native dispatch is kept in EXCEPTION_OBJECT, and the
		        // same request is then sent to J$OPENSAVEBOX instead.
		        EXCEPTION_OBJECT = ex;

				try {
		        
					((CobolVar) Factory.call("J$OPENSAVEBOX", null, new CobolVar[]{OP_CODE.byRef(), 
																					LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
				
				} catch (CallOverflowException e13) {
					throw new WrapperException(e13);
				}
		        
			}
		        
			break;
		        
			case 4:
	            
				// Sends the request to the client side under this program's own name, with the
				// same two arguments.
				try {
		        
					((CobolVar) Factory.clientCall("C$OPENSAVEBOX", 
												   new CobolVar[]{OP_CODE.byRef(), 
																  LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
				
				} catch (CallOverflowException e14) {
					throw new WrapperException(e14);
				}
				
				break;
		        
			case 5:
			case 10:
			 	
				try {
	       
				 ((CobolVar) Factory.call("J$OPENSAVEBOX", null, 
										   new CobolVar[]{OP_CODE.byRef(), 
														  LK_OPENSAVE_DATA.sub(1, (int)PSIZE.theValue.lnUnscValue).byRef()})).moveTo(EXIT_CODE);
	                
				} catch (CallOverflowException e15) {
					throw new WrapperException(e15);
				}
				
				break;
		                
			default:
	            
				// Unrecognised run environments report -1 through EXIT-CODE rather than
				// RETURN-CODE.
				EXIT_CODE.set(-1L);
		        
		}
		
		// Every dispatch path arrives here, so call returns EXIT-CODE as the program result.
		throw new GobackException(EXIT_CODE);
		
    }
}
