/*
 * Trims leading and trailing whitespace from the variable a caller passes in, as a callable
 * program of the runtime. A call stores the first argument in LK_VAR and runs perform(1,1), which
 * dispatches to MAIN. MAIN writes the trimmed text back and ends by throwing GobackException. call
 * catches that exception and returns its value if it carries one, or RETURN_CODE if not. main is a
 * standalone entry point: it pushes the program onto the active-call stack, switches to a new
 * program and arguments on NewRunUnitException, and ends the process with the exit code it
 * reached.
 */
package com.veltera.lib_n;

import com.veltera.rts.Finalizable;
import com.veltera.rts.GotoException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.Memory;
import com.veltera.rts.StopRunException;
import com.veltera.rts_n.ExitSectionException;
import com.veltera.rts_n.GobackException;
import com.veltera.rts_n.NewRunUnitException;
import com.veltera.types_n.CobolVar;

public class C$TRIM  implements Finalizable, VelteraCall, com.veltera.rts.VelteraClass{
	String[] gArgs;
	public static final String[] $comp_flags$ = { 
		 "C$TRIM", "-m1", "-oe","-sysc", "-b",
		"-sp=c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOL_2026R1_64_Win\\dev\\iscobol\\branches\\b1173_2026_R1\\iscobol-coblib-util/src/cobol/CobLib",
 "-jc", "-cghv", "-xms", "-g", "-cp", "-jj","-xmsn"	
	};

	private static byte[] $classUID$ = { 
		115, 119, 115, 116, 115, 119, 115, 119, 115, 118, 118, 114, 118, 117, 115, 115, 114, 124, 115, 121, 115, 121,
		115, 121, 115, 121, 115, 113, 115, 114, 115, 115, 115, 113, 114, 124, 115, 113, 115, 121, 115, 119, 115, 112, 
		115, 112, 115, 113, 115, 112, 115, 113 
	};
	/**
	 * Lets myFinalize run programFinalize at most once per instance, because the flag is cleared
	 * before the call.
	 */
	private boolean atProgramEnd = true;
	private Memory returnCodeMemory;
	private com.veltera.types_n.NumericVar RETURN_CODE;
	private Memory transactionStatusMemory;
	private com.veltera.types_n.PicX TRANSACTION_STATUS;
	private Throwable EXCEPTION_OBJECT;
	public com.veltera.rts.Memory wsMem=com.veltera.rts_n.Factory.getNotOptmzdMem(1);
	private String MY_STRING;
		public com.veltera.types_n.CobolVar LK_VAR;

	static final com.veltera.types_n.NumericVar ZERO=com.veltera.rts_n.Factory.getNumLiteral(0L,1,0,false);
	public C$TRIM() {  
		
		returnCodeMemory=com.veltera.rts_n.Factory.getNotOptmzdMem(8);
		// An 8-byte binary variable with 18 digits and no decimals, kept in its own memory block;
		// call returns it when the goback carries no value.
		RETURN_CODE=com.veltera.rts_n.Factory.getVarBinary(returnCodeMemory,0,8,false,ZERO,null,null,"RETURN-CODE",false,18,0,true,false,false);
		transactionStatusMemory=com.veltera.rts_n.Factory.getNotOptmzdMem(2);
		TRANSACTION_STATUS=com.veltera.rts_n.Factory.getVarAlphanumPrv(transactionStatusMemory,0,2,false,null,null,null,"TRANSACTION-STATUS",false,false);
		
	 }

	public Object[] _setCommandLineArgs(final String[] args){
		com.veltera.rts.FactoryData data=com.veltera.rts_n.Factory.get();
		gArgs=args;
		data.gArgs=args;
		return null;
	}

	public static void _preload() {
		com.veltera.rts_n.Factory.preload();
	}

	
	public static void main(String[] args_) {
		Object[] mainVec=null;
		mainVec=args_;
		com.veltera.gui.ScreenUtility.getGuiFactory();
		VelteraCall prog = new C$TRIM();
		Object myVec[]=null;
		myVec=((C$TRIM)prog)._setCommandLineArgs(args_);

		final com.veltera.logger.Logger logger =com.veltera.logger.LoggerFactory.get(2);
		int exitCode=0;
		boolean checkVersionNeeded=true;
		// Each pass runs one run unit. A NewRunUnitException replaces the program and its
		// arguments and loops again without a second version check; stop-run and any other
		// Throwable leave the loop.
		while(true){
			try {
				if(checkVersionNeeded)
					com.veltera.rts.Version.checkVersion((VelteraClass)prog);
				_preload();
				prog=com.veltera.rts_n.Factory.activeCallsPush(prog,mainVec);
				if(logger != null)
					logger.info("ENTER PROGRAM 'C$TRIM' {");
				// The exit code is the integer value of whatever CobolVar call returns.
				exitCode=((CobolVar)prog.call(myVec)).toint();
				
				break;
			} catch (NewRunUnitException e) {
			  	// Pops the entry pushed at the start of this pass before the next program is
			  	// pushed.
			  	com.veltera.rts_n.Factory.activeCallsPop();
				checkVersionNeeded = false;
			    myVec=e.argv;
			    mainVec=e.argv;
			    prog=e.call;
		    
			} catch (StopRunException e) {
		   		exitCode=e.getExitCode();
		   		break;
			} catch (final Throwable e_) {
				final com.veltera.logger.Logger log = com.veltera.logger.LoggerFactory.getCurrLog();
				if(log != null) {
	                final java.io.StringWriter exceptionDump = new java.io.StringWriter();
	                e_.printStackTrace(new java.io.PrintWriter(exceptionDump));
	                log.info(exceptionDump.toString());
				}
				com.veltera.rts_n.ErrorBox.show(e_);
				// For any other failure, the stack trace goes to the current log if there is one,
				// an error box is shown, and the exit code becomes 255.
				exitCode=255;
				break;
			}finally{
				if(logger != null)
					logger.info("EXIT PROGRAM 'C$TRIM' }");
			}
		}
		// Runtime stop-run handling happens before the JVM exits with the same code.
		com.veltera.rts_n.Factory.stopRun(exitCode);
		System.exit(exitCode);
	}

	
	public int velteraVersion() { return 1173; }
	public int velteraRequired() { return 1166; }
	  
	private void programFinalize(){

	}
	public void finalize() {

	}
	public void myFinalize() {
		if(atProgramEnd){
			atProgramEnd=false;
			programFinalize();
		}
	}
	public void syncMemory(){

	}

	public Object call(Object[] pars) {
		com.veltera.rts.Version.checkVersion(this);
		// A null array counts as zero arguments; only the first argument is used and any others
		// are ignored.
		switch (pars ==null ? 0 : pars.length) {
		case 0: 
			break;
		default: 
			LK_VAR = (com.veltera.types_n.CobolVar)pars[0]; 
			break;
		}
		try {
			perform(1,1);
		} catch (GobackException e) {
			CobolVar retVal = e.getReturnValue();
			if (retVal != null) {
				return retVal;
			}
		}
		return RETURN_CODE;
	}

	
	/**
	 * Runs sections starting at the given number. A GotoException chooses the next section and
	 * loops; an ExitSectionException ends the loop. Section 1 is the only one.
	 */
	public void perform(int section, int isLast) {
		while(true) {
			try {
				switch(section) {
					case 1: { section=MAIN();
						if(isLast==1) return;
							}
				}
				break;
			} catch (GotoException e) {
				section=e.parNum;
			} catch(ExitSectionException e) {
				break;
			}
		}
	}

	private final int MAIN() throws GotoException {

		// When no variable was bound, the trim is skipped. Otherwise the text goes through
		// String.trim, so "  AB  " is written back as "AB".
		if(LK_VAR != null){
			MY_STRING = new String(LK_VAR.toString());
			LK_VAR.set(MY_STRING.trim());
		}
		// exit
		throw GobackException.go;
	}

}
