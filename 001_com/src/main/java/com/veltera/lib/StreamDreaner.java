/*
 * Copies every line read from an input stream to a PrintStream on its own thread, and lets other
 * threads block until the copy ends. The constructor stores the stream, the print stream and a
 * thread name through a local module. run names the thread and copies lines until end of stream,
 * and waitFor blocks on this object's monitor until the shared finished flag is set. Each step
 * sits in a local module class whose methodPerform is entered with paragraph 1 and exit 1. Callers
 * start the thread and then call waitFor; if run never executes, waitFor returns only on
 * interrupt.
 */
package com.veltera.lib;

import com.veltera.rts.ExitSectionException;
import com.veltera.rts.Factory;
import com.veltera.rts.GobackException;
import com.veltera.rts.GotoException;
import com.veltera.rts.VelteraClass;
import com.veltera.rts.VelteraModule;
import com.veltera.rts.StopRunException;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Extends Thread so that run does the copying on its own thread; the constructor only stores its
 * arguments and does not start the thread.
 */
public class StreamDreaner extends Thread implements VelteraClass {

	/**
	 * Initial value of the RETURN-CODE field in each local module class below.
	 */
	static final NumericVar ZERO_LITERAL = Factory.getNumLiteral(0L, 1, 0, false);
	private InputStream  input;
	private PrintStream  output;
	private String name;
	// set once the input stream has been fully copied, guarded by this
	private boolean finished;

	public StreamDreaner(InputStream input, PrintStream output, String name) {
		 // Its MAIN copies ARG1 to ARG3 into the outer fields, so those public fields must be set
		 // before methodPerform runs it.
		 class NewModule implements VelteraModule {

			private final    byte[]     RETURN_CODE_STORAGE = Factory.getMem(8);
			private final    NumericVar RETURN_CODE         = Factory.getVarBinary(RETURN_CODE_STORAGE, 0, 8, false, ZERO_LITERAL, null, null, "RETURN-CODE", false, 18,0, true, false, false);
			private          Throwable  EXCEPTION_OBJECT;
			private final    byte[]     TRANSACTION_STATUS_STORAGE = Factory.getMem(2);
			private final    PicX       TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_STORAGE, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);

			 		public InputStream 		 ARG1;
			 		public PrintStream 		 ARG2;
			 		public String 			 ARG3;

			private final int MAIN() throws GotoException {

					StreamDreaner.this.input 	= ARG1;
					StreamDreaner.this.output   = ARG2;
					StreamDreaner.this.name     = ARG3;
					return 0;

			}

			NewModule(){

			}

/**
 * Swallows every Throwable, so callers of perform never see a failure; the constructor calls
 * methodPerform directly instead.
 */
public void perform(int par, int to){
try{methodPerform(par, to);}catch(Throwable t){}
}
/**
 * Case 1 runs MAIN, and a positive result loops to that paragraph. A GotoException jumps to its
 * parNum, and an ExitSectionException ends the loop. With par 1 and to 1, MAIN returns 0 and the
 * loop stops. Any other to value falls through to default, which throws StopRunException carrying
 * the return code.
 */
private final void methodPerform(int par, int to) {
boolean done = true;
while (done) {
try {
switch (par) {
case 1:
par = MAIN();
if (par > 0) continue;
if (to == 1) {
done = false;
continue;
}
default:
throw new StopRunException(RETURN_CODE.toint());
}
} catch (GotoException g) {
par = g.parNum;
} catch (ExitSectionException x) {
done = false;
}
}
}

			 		}; NewModule module = new NewModule();
			 		module.ARG1 = input;
			 		module.ARG2 = output;
			 		module.ARG3 = name;
try {
// Runs MAIN once on the calling thread, so input, output and name are set before the constructor
// returns.
module.methodPerform(1, 1);
} catch (GobackException x) {}
	}

public void run() {
		 class RunModule implements VelteraModule {

			private final    byte[]     RETURN_CODE_STORAGE = Factory.getMem(8);
			private final    NumericVar RETURN_CODE         = Factory.getVarBinary(RETURN_CODE_STORAGE, 0, 8, false, ZERO_LITERAL, null, null, "RETURN-CODE", false, 18,0, true, false, false);
			private          Throwable  EXCEPTION_OBJECT;
			private final    byte[]     TRANSACTION_STATUS_STORAGE = Factory.getMem(2);
			private final    PicX       TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_STORAGE, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);

     private BufferedReader BUFREADER;
     private String LIN = null;

			private final int MAIN() throws GotoException {


     StreamDreaner.this.setName(StreamDreaner.this.name);
	  try { 
      // No charset is given to InputStreamReader, so bytes are decoded with the platform default
      // charset.
      BUFREADER = new BufferedReader(new InputStreamReader(input)); 

      LIN = BUFREADER.readLine(); 

	   // readLine returns null only at end of stream, so every line is copied. println ends each
	   // line with the print stream's own line separator, so the original line terminators are not
	   // kept.
	   while (LIN!=null) { 
      output.println(LIN); 
      LIN = BUFREADER.readLine(); 
      } 

	   } catch (IOException e) { 
		   // An IOException ends the copy early but is only kept in EXCEPTION_OBJECT; the flag
		   // below is still set, so waitFor returns either way.
		   EXCEPTION_OBJECT = e; 
   } 
	// Setting finished and notifying under the same monitor that waitFor waits on means a waiter
	// cannot miss the signal.
	synchronized(StreamDreaner.this){StreamDreaner.this.finished = true; StreamDreaner.this.notifyAll();}
			return 0;

			}

			RunModule(){

			}

public void perform(int par, int to){
try{methodPerform(par, to);}catch(Throwable t){}
}
private final void methodPerform(int par, int to) {
boolean done = true;
while (done) {
try {
switch (par) {
case 1:
par = MAIN();
if (par > 0) continue;
if (to == 1) {
done = false;
continue;
}
default:
throw new StopRunException(RETURN_CODE.toint());
}
} catch (GotoException g) {
par = g.parNum;
} catch (ExitSectionException x) {
done = false;
}
}
}

			 		}; RunModule module = new RunModule();
			try {
			// Copies on the calling thread, which is this thread when it was started with start().
			module.methodPerform(1, 1);
			} catch (GobackException x) {}
	}

public void finalize(){
}

		 /**
		  * Its methodPerform declares InterruptedException, so an interrupt while waiting reaches
		  * the caller of waitFor.
		  */
		 class WaitForModule implements VelteraModule {

			private final    byte[]     RETURN_CODE_STORAGE = Factory.getMem(8);
			private final    NumericVar RETURN_CODE         = Factory.getVarBinary(RETURN_CODE_STORAGE, 0, 8, false, ZERO_LITERAL, null, null, "RETURN-CODE", false, 18,0, true, false, false);
			private          Throwable  EXCEPTION_OBJECT;
			private final    byte[]     TRANSACTION_STATUS_STORAGE = Factory.getMem(2);
			private final    PicX       TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_STORAGE, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);

			private final int MAIN() throws InterruptedException ,GotoException {

// The loop rechecks finished after every wake-up, so a spurious wake-up does not end the wait
// early.
synchronized(StreamDreaner.this){while (!StreamDreaner.this.finished) StreamDreaner.this.wait();}

					return 0;

			}

			WaitForModule(){

			}

public void perform(int par, int to){
try{methodPerform(par, to);}catch(Throwable t){}
}
private final void methodPerform(int par, int to) throws InterruptedException {
boolean done = true;
while (done) {
try {
switch (par) {
case 1:
par = MAIN();
if (par > 0) continue;
if (to == 1) {
done = false;
continue;
}
default:
throw new StopRunException(RETURN_CODE.toint());
}
} catch (GotoException g) {
par = g.parNum;
} catch (ExitSectionException x) {
done = false;
}
}
}

			}; 
		
		/**
		 * Each call builds a fresh module; once finished is set, later calls return at once.
		 */
		public void waitFor() throws InterruptedException {
			WaitForModule module = new WaitForModule();

			try {
					module.methodPerform(1, 1);
			} catch (GobackException x) {}
		}

 		public int velteraVersion(){return 930;}
 		public int velteraRequired(){return 930;}
 		public static final String [] $comp_flags$ = {
 			"StreamDreaner", 
 			"-sysc",
 			"-jj",
 			"-sp=e:\\jenkins2\\workspace\\isCOBOL_2018R1_32_Win\\dev\\iscobol\\branches\\b930_2018_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;e:\\jenkins2\\workspace\\isCOBOL_2018R1_32_Win\\dev\\iscobol\\branches\\b930_2018_R1\\iscobol-coblib-util/src/cobol/utility/ide-copy"};
}
