/*
 * Returns the JVM's process identifier as a number to a calling program, or as the process exit
 * code when run on its own. main builds the object, checks the runtime version, pushes the call on
 * the active-call stack and runs call. call copies its arguments into gArgs and runs perform,
 * which dispatches paragraph 1 to MAIN. MAIN reads the runtime name, splits it into RC and throws
 * GobackException carrying RC. call returns the value carried by that exception, falling back to
 * RETURN_CODE when there is none.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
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
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

public class C$GETPID implements VelteraCall,VelteraClass
{
  /**
   * Set either by _setCommandLineArgs or, when still null, by call from its argument values.
   */
  String[] gArgs;

/* --- VelteraClass --- */

  public static final String[] $comp_flags$ = {"C$GETPID","-m1","-oe","-sysc","-b","-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib","-jc","-cghv","-xms","-g","-cp","-jj","-xmsn"};

  private static byte[] $classUID$ = {115,113,118,116,115,118,118,113,118,117,115,113,118,118,115,118,114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,115,113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,115,112,115,113};

/* --- Global Working Storage --- */

  private boolean atProgramEnd = true;

  private              Memory                   RETURN_CODE_MEM   ;
  private              NumericVar               RETURN_CODE       ;
  private              Memory                   TRANSACTION_STATUS_MEM;
  private              PicX                     TRANSACTION_STATUS;
  private              java.lang.Throwable      EXCEPTION_OBJECT  ;

/* --- Temp Working Storage --- */

  public               Memory             wsMem             = Factory.getNotOptmzdMem(9);
  private              PicX                     W_NAME            = Factory.getVarXAnyLength(wsMem,0,0,false,null,null,null,"W-NAME",false,false);
  /**
   * Receives the digits before the '@'; a 9-digit display numeric with no decimals, built on the
   * 9-byte wsMem area.
   */
  private              NumericVar               RC                = Factory.getVarDisplayAcu(wsMem,0,9,false,null,null,null,"RC",false,9,0,true,false,false);



/* --- Literals --- */

  static final         NumericVar               ZERO              = Factory.getNumLiteral(0L,1,0,false);
  static final         PicX                     AT_SIGN           = Factory.getStrLiteral("@");



  public C$GETPID()
  {
    RETURN_CODE_MEM   = Factory.getNotOptmzdMem(8);
    // An 18-digit binary field over 8 bytes, initialised from the ZERO literal; call returns it
    // when no GobackException value is given.
    RETURN_CODE       = Factory.getVarBinary(RETURN_CODE_MEM,0,8,false,ZERO,null,null,"RETURN-CODE",false,18,0,true,false,false);
    TRANSACTION_STATUS_MEM = Factory.getNotOptmzdMem(2);
    TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_MEM,0,2,false,null,null,null,"TRANSACTION-STATUS",false,false);
  }

  public Object[] _setCommandLineArgs(String[] args)
  {
    FactoryData factData	= Factory.get();
    this.gArgs			= args;
    factData.gArgs		= args;
    return null;
  }
  public static void _preload()
  {
    Factory.preload();
  }

/* --- run-unit initialization --- */

  public static void main(String[] _argv)
  {
    Object[] argv = _argv; // we need a modifiable copy
    int exitCode = 0;
    boolean firstRun = true;
    ScreenUtility.getGuiFactory();
    VelteraCall call = new C$GETPID();
    Object[] callArgs = ((C$GETPID)call)._setCommandLineArgs(_argv);

    Logger _log = LoggerFactory.get(2);

    for(;;)
    {
      try
      {
        if(firstRun)
        {
          Version.checkVersion((VelteraClass)call);
        }
        C$GETPID._preload();
        // The pushed entry replaces call; it is popped again when a NewRunUnitException hands over
        // to another program.
        call = Factory.activeCallsPush(call, argv);
        if(_log != null) {
          _log.info("ENTER PROGRAM 'C$GETPID' {");
        }
        // The returned value (RC, or RETURN_CODE when no value was given) becomes the process exit
        // code, so a PID of 4321 exits with 4321.
        exitCode = ((CobolVar)call.call(callArgs)).toint();
        break;
      }
      catch(NewRunUnitException e)
      {
        // A new run unit replaces this one: the loop restarts with the exception's program and
        // arguments, skipping the version check.
        Factory.activeCallsPop();
        firstRun = false;
        call = e.call;
        callArgs = argv = e.argv;
      }
      catch(StopRunException e)
      {
        exitCode = e.getExitCode();
        break;
      }
      catch(java.lang.Throwable t)
      {
        Logger currLog = LoggerFactory.getCurrLog();
        if(currLog != null) {
          StringWriter sw = new StringWriter();
          t.printStackTrace(new PrintWriter(sw));
          currLog.info(sw.toString());
        }
        ErrorBox.show(t);
        // Any other failure is logged with its stack trace when a logger exists, shown in an error
        // box and ends the run with 255.
        exitCode = 255;
        break;
      }
      finally
      {
        if(_log != null) {
          _log.info("EXIT PROGRAM 'C$GETPID' }");
        }
      }
    }
    // Runtime shutdown happens before the JVM exits with the same code.
    Factory.stopRun(exitCode);
    System.exit(exitCode);
  }

/* --- Program Reflective Info --- */

  public int velteraVersion()
  {
    return 1145;
  }

  public int velteraRequired()
  {
    return 1142;
  }

/* --- Automatic Finalizer --- */

  private void programFinalize()
  {
  }

  public void finalize()
  {
    // The flag makes programFinalize run at most once, however often finalize is called.
    if (atProgramEnd)
    {
      programFinalize();
      atProgramEnd = false;
    }
  }

  public void syncMemory()
  {
    W_NAME             .getMemory();
    RC                 .getMemory();
  }

  public
  Object call(Object[] argv)
  {
    Object retval = null;
    Version.checkVersion(this);
    // Null argument entries stay null in gArgs; other entries are kept as their toString text.
    if(gArgs == null && argv != null) {
      gArgs = new String[argv.length];
      for(int i = 0; i < argv.length; i++) {
        if(argv[i] != null) gArgs[i] = argv[i].toString();
      }
      Factory.get().gArgs = gArgs;
    }
    try
    {
      perform(1, 1);
    }
    catch(GobackException e)
    {
      // MAIN's GobackException carries RC, so RC is returned rather than RETURN_CODE.
      if(e.getReturnValue() != null)
      {
       retval = e.getReturnValue();
      }
    }
    if(retval == null)
    {
      retval = RETURN_CODE;
    }
    return retval;
  }

  public void perform(int _paragraph,int _exitAfter)
  {
    int paragraph = _paragraph;
    int exitAfter = _exitAfter;
    paragraphLoop: for(boolean _go = true;_go;)
    {
      try
      {
        switch(paragraph)
        {
          case 1:
            paragraph = MAIN();
          // With exitAfter 1 the loop stops after MAIN; otherwise control falls into default,
          // which also stops it.
          if(exitAfter == 1) { _go = false; continue paragraphLoop; }
          default:
          _go = false;
        }
      }
      catch(GotoException e)
      {
        // A GotoException restarts dispatch at the paragraph number it carries.
        paragraph = e.parNum;
      }
      catch(ExitSectionException e)
      {
        _go = false;
        continue;
      }
    } // paragraphLoop
  }


/*
 *   Returns the process identifier of the running Java Virtual Machine, taken as
 *   the part of the RuntimeMXBean name before the '@'; zero if it can't be read.
 *   Not necessarily the system PID as defined by the OS.
 */
  @SuppressWarnings("finally")
  private final int MAIN() throws GotoException
  {
      try
      {
	RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
	W_NAME.set(runtimeMXBean.getName());
	// Unstrings the name on the '@' literal into RC, so a name "4321@host" leaves RC at 4321.
	W_NAME.unstringByte(new CobolVar[] {AT_SIGN}, new boolean[] {false},new CobolVar[] {RC}, new CobolVar[] {null}, new NumericVar[] {null}, null, null,false);
      }
    catch(java.lang.Exception e)
    {
    	EXCEPTION_OBJECT= e;
    	// Any exception while reading or splitting the name is stored in EXCEPTION_OBJECT, and the
    	// caller receives 0.
    	RC.setZero();
    }
    throw new GobackException(RC);
  }


}
