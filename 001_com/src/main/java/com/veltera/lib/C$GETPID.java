/*
 * Gets the process id of the running JVM as a number. MAIN reads the runtime MXBean name, cuts it
 * at the first at sign into the 9-digit RC, and ends with a goback that carries RC. call enters
 * through perform, lets that goback escape, and returns the value it carries. When started from
 * the command line, main wraps this in a run-unit loop that logs entry and exit, switches programs
 * on a new run unit and turns the result into the process exit code.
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;

public class C$GETPID implements VelteraCall,VelteraClass {
    /**
     * Command-line arguments, set by _setCommandLineArgs, or built by call from its own argument
     * list when still null.
     */
    String[] gArgs;
    public static final String[] $comp_flags$ = { "C$GETPID", "-oe", "-sysc",
        "-b", "-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib",
        "-jc", "-cghv", "-g", "-jj" };
    private static byte[] $classUID$ = { 0x73, 0x71, 0x76, 0x74, 0x73, 0x76, 0x76, 0x71,
        0x76, 0x75, 0x73, 0x71, 0x76, 0x76, 0x73, 0x76, 0x72, 0x7c, 0x73,
        0x79, 0x73, 0x79, 0x73, 0x79, 0x73, 0x79, 0x73, 0x71, 0x73, 0x72,
        0x73, 0x73, 0x73, 0x71, 0x72, 0x7c, 0x73, 0x71, 0x73, 0x79, 0x73,
        0x77, 0x73, 0x70, 0x73, 0x70, 0x73, 0x71, 0x73, 0x70, 0x73, 0x71 };

    /**
     * Cleared after the first finalize so the empty programFinalize runs at most once per
     * instance.
     */
    private boolean atProgramEnd = true;

    private byte[] RETURN_CODE_MEM;
    private NumericVar RETURN_CODE;
    private byte[] TRANSACTION_STATUS_MEM;
    private PicX TRANSACTION_STATUS;
    // Exception object
    private Throwable EXCEPTION_OBJECT;
    // W-NAME:
    //{
    private byte[] W_NAME_MEM = Factory.getMem(0);
    /**
     * Holds the full runtime name before it is split; it starts as an any-length item over zero
     * bytes of memory.
     */
    private PicX W_NAME = Factory.getVarXAnyLength(W_NAME_MEM, 0, 0, false, null, null, null, "W-NAME", false, false);
    //}
    // RC:
    //{
    private byte[] RC_MEM = Factory.getMem(9);
    /**
     * Receives the part of the name before the first at sign as a 9-digit display number and is
     * what MAIN hands back; it is zeroed when the lookup or the split throws.
     */
    private NumericVar RC = Factory.getVarDisplayAcu(RC_MEM, 0, 9, false, null, null, null, "RC", false, 9, 0, true, false, false);
    //}
    // literals declaration
    static final NumericVar ZERO = Factory.getNumLiteral(0L, 1, 0, false);
    static final PicX AT_SIGN = Factory.getStrLiteral("@");

    public C$GETPID ()
    {
        // initialization of RETURN_CODE
        RETURN_CODE_MEM = Factory.getMem(8);

        RETURN_CODE = Factory.getVarBinary(RETURN_CODE_MEM, 0, 8, false, ZERO, null, null, "RETURN-CODE", false, 18, 0, true, false, false);

        // initialization of TRANSACTION_STATUS
        TRANSACTION_STATUS_MEM = Factory.getMem(2);

        TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_MEM, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);
    }

    public Object[] _setCommandLineArgs(String[] args)
    {
        Factory factory = Factory.get();

        gArgs = args;
        // Also stored on the shared Factory so the runtime sees the same arguments; returning null
        // makes the first call run with no argument list.
        factory.gArgs = args;
        return null;
    }

    public static void _preload()
    {
        Factory.preload();
    }

    public static void main (final String[] argx)
    {
        Object[] argv = argx;
        VelteraCall currProg;
        Object[] currArg;
        int exitCode;
        boolean firstRun = true;
        {
            ScreenUtility.getGuiFactory();

            currProg = new C$GETPID();
            currArg = ((C$GETPID)currProg)._setCommandLineArgs(argx);
        }
        Logger logger = LoggerFactory.get(2);
        // Loops only to restart with another program after a NewRunUnitException; a normal return,
        // a STOP RUN or any other error leaves the loop.
        for (;;)
        {
            try
            {
                // the version is checked only for the program started from the command line
                if (firstRun)
                {
                    Version.checkVersion((VelteraClass)currProg);
                }
                _preload();
                // The program is pushed on the active-calls stack before it runs and popped when a
                // new run unit replaces it.
                currProg = Factory.activeCallsPush(currProg, argv);
                if (logger != null)
                {
                    logger.info("ENTER PROGRAM 'C$GETPID' {");
                }
                // The returned CobolVar, here RC, becomes the exit code.
                exitCode = ((CobolVar)currProg.call(currArg)).toint();
                break;
            }
            catch (NewRunUnitException nru)
            {
                currProg = nru.call;
                currArg = argv = nru.argv;
                Factory.activeCallsPop();
                firstRun = false;

            }
            catch (StopRunException e)
            {
                exitCode = e.getExitCode();
                break;
            }
            catch (Throwable e)
            {
                {
                    Logger log = LoggerFactory.getCurrLog();
                    if (log != null)
                    {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        log.info(sw.toString());
                    }
                }
                ErrorBox.show(e);
                // Any failure other than STOP RUN is logged with its stack trace, shown in the
                // error box and ends the run with 255.
                exitCode = 255;
                break;
            }
            finally
            {
                // Runs on every pass, restarts included, so each ENTER line gets a matching EXIT
                // line.
                if (logger != null)
                {
                    logger.info("EXIT PROGRAM 'C$GETPID' }");
                }
            }
        }
        Factory.stopRun(exitCode);
        System.exit(exitCode);
    }

    public int velteraVersion ()
    {
        return 1145;
    }

    public int velteraRequired ()
    {
        return 1142;
    }

    private void programFinalize ()
    {

    }

    public void finalize ()
    {
        if (atProgramEnd)
        {
            programFinalize();
            atProgramEnd = false;
        }
    }

    public Object call (Object[] argv)
    {
        Version.checkVersion(this);

        // Only fills gArgs when the program was called rather than started by main; null entries
        // stay null in the copy.
        if (gArgs == null && argv != null)
        {
            gArgs = new String[argv.length];
            for (int i = 0; i < argv.length; i++) if (argv[i] != null) gArgs[i] = argv[i].toString();
            Factory.get().gArgs = gArgs;
        }

        try
        {
            perform(1, 1);
        }
        catch (GobackException ge)
        {
            // MAIN always throws a goback carrying RC, so this return is the normal path;
            // RETURN_CODE is reached only for a goback with no value.
            if (ge.getReturnValue() != null)
            {
                CobolVar ret = ge.getReturnValue();
                return ret;
            }
        }
        catch (Throwable x)
        {
            throw x;
        }

        return RETURN_CODE;
    }

    public void perform (int fromPar, int toPar)
    {
        boolean again = true;
        int parNum = fromPar;
        // Runs paragraphs from fromPar on; a GotoException switches to another paragraph and
        // loops, while an ExitSectionException or a normal pass stops. Only paragraph 1 exists,
        // and its goback leaves this method entirely.
        while (again)
        {
            try
            {
                switch (parNum)
                {
                // MAIN
                case 1:
                    parNum = MAIN();
                    if (toPar == 1) again = false;
                    break;
                }
                again = false;
            }
            catch (GotoException g)
            {
                parNum = g.parNum;
            }
            catch (ExitSectionException e)
            {
                again = false;
            }
        }
    }

    private final int MAIN ()
        throws GotoException
    {

        try
        {

            // On common JVMs this name looks like 12345@myhost.
            W_NAME.set(ManagementFactory.getRuntimeMXBean().getName());
            // Splits W-NAME at the first at sign and keeps only the first piece, in RC; with
            // 12345@myhost, RC becomes 12345 and the host part is dropped.
            W_NAME.unstringByte(
			new CobolVar[]
			{
				(CobolVar) AT_SIGN
			},
			new boolean[]
			{
				false
			},
			new CobolVar[]
			{
				(CobolVar) RC
			},
			new CobolVar[]
			{
				null
			},
			new NumericVar[]
			{
				null
			},
			null,
			null, false);
        }
        catch (Exception excep)
        {
            // An error in the lookup or the split is kept in EXCEPTION_OBJECT, and the result
            // becomes 0 instead of a pid.
            EXCEPTION_OBJECT = excep ;
            RC.setZero();
        }
        // Reached on both paths, so the caller always gets RC back through call.
        throw new GobackException(RC);
    }

}
