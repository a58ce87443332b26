/*
 * Reports a file's read, write, execute and hidden flags and its last-modified time into a 22-byte
 * FILE-ATTRS record supplied by the caller. call binds the first argument as the path (LK-FILE)
 * and the second as the record, then runs MAIN through perform. MAIN queries java.io.File, writes
 * the five fields and sets RETURN-CODE to 0, or to -1 if anything throws. MAIN ends with a goback,
 * and call returns the goback's value if it carries one, otherwise RETURN-CODE. main runs the
 * program standalone inside the runtime's run-unit loop and turns the result into the exit code.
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

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *    Example call:
 *	CALL "C$GET-FILE-ATTRS" USING "File-Path" FILE-ATTRS
 */
public class C$GET_FILE_ATTRS implements VelteraCall,VelteraClass {
    /**
     * Command-line arguments, set only through _setCommandLineArgs in this program.
     */
    String[] gArgs;
    public static final String[] $comp_flags$ = { "C$GET_FILE_ATTRS", "-oe",
        "-sysc", "-b",
        "-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib",
        "-jc", "-cghv", "-g", "-jj" };
    private static byte[] $classUID$ = { 0x73, 0x73, 0x73, 0x73, 0x73, 0x75, 0x76, 0x72,
        0x76, 0x76, 0x73, 0x77, 0x73, 0x72, 0x73, 0x79, 0x72, 0x7c, 0x73,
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
    // OBJ-FILE:
    //{
    private File OBJ_FILE;
    //}
    // LK-FILE:
    //{
    public PicX LK_FILE;
    //}
    // FILE-ATTRS:
    //{
    public byte[] FILE_ATTRS_MEM = null;
    /**
     * Created over null memory, so it only gets storage when call links it to the caller's second
     * argument. Its 22 bytes are split into the fields below: four 1-digit flags at offsets 0 to 3
     * and an 18-digit time at offsets 4 to 21.
     */
    public PicX FILE_ATTRS = Factory.getVarAlphanum(FILE_ATTRS_MEM, 0, 22, false, null, null, null, "FILE-ATTRS", false, false);
    // CAN-READ:
    public NumericVar CAN_READ = Factory.getVarDisplayAcu(FILE_ATTRS, 0, 1, false, null, null, null, "CAN-READ", false, 1, 0, false, false, false);
    // CAN-WRITE:
    public NumericVar CAN_WRITE = Factory.getVarDisplayAcu(FILE_ATTRS, 1, 1, false, null, null, null, "CAN-WRITE", false, 1, 0, false, false, false);
    // CAN-EXECUTE:
    public NumericVar CAN_EXECUTE = Factory.getVarDisplayAcu(FILE_ATTRS, 2, 1, false, null, null, null, "CAN-EXECUTE", false, 1, 0, false, false, false);
    // IS-HIDDEN:
    public NumericVar IS_HIDDEN = Factory.getVarDisplayAcu(FILE_ATTRS, 3, 1, false, null, null, null, "IS-HIDDEN", false, 1, 0, false, false, false);
    // LAST-MODIFICATION:
    public NumericVar LAST_MODIFICATION = Factory.getVarDisplayAcu(FILE_ATTRS, 4, 18, false, null, null, null, "LAST-MODIFICATION", false, 18, 0, false, false, false);
    //}
    // literals declaration
    static final NumericVar ZERO = Factory.getNumLiteral(0L, 1, 0, false);
    /**
     * Becomes RETURN-CODE when any step of MAIN throws.
     */
    static final NumericVar MINUS_ONE = Factory.getNumLiteral(-1L, 1, 0, false);

    public C$GET_FILE_ATTRS ()
    {
        // initialization of RETURN_CODE
        RETURN_CODE_MEM = Factory.getMem(8);

        // RETURN-CODE is what call returns when the goback carries no value; MAIN sets it to 0 or
        // -1 on each run.
        RETURN_CODE = Factory.getVarBinary(RETURN_CODE_MEM, 0, 8, false, ZERO, null, null, "RETURN-CODE", false, 18, 0, true, false, false);

        // initialization of TRANSACTION_STATUS
        TRANSACTION_STATUS_MEM = Factory.getMem(2);

        TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_MEM, 0, 2, false, null, null, null, "TRANSACTION-STATUS", false, false);
    }

    public Object[] _setCommandLineArgs(String[] args)
    {
        Factory factory = Factory.get();

        gArgs = args;
        // Also stored on the shared Factory; returning null makes the first call run with no
        // argument list, so nothing is bound.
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

            currProg = new C$GET_FILE_ATTRS();
            currArg = ((C$GET_FILE_ATTRS)currProg)._setCommandLineArgs(argx);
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
                currProg = Factory.activeCallsPush(currProg, argv);
                if (logger != null)
                {
                    logger.info("ENTER PROGRAM 'C$GET_FILE_ATTRS' {");
                }
                // The returned CobolVar, usually RETURN-CODE, becomes the process exit code.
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
                    logger.info("EXIT PROGRAM 'C$GET_FILE_ATTRS' }");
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
        // Number of arguments actually passed; 0 when argv is null.
        int Limit1 = argv == null ? 0 : argv.length;

        Version.checkVersion(this);

        // The cases fall through: two or more arguments bind both FILE-ATTRS and LK-FILE, one
        // binds only LK-FILE, none binds nothing, and extra arguments are ignored. LK-FILE keeps
        // its value from an earlier call on the same instance when it is not rebound.
        switch (Limit1)
        {
        default:
            // FILE-ATTRS
            FILE_ATTRS.link((CobolVar)argv[1]);
        case 1:
            // The path argument must be a PicX; another type fails here with a ClassCastException
            // before MAIN runs.
            LK_FILE = (PicX)argv[0];
        case 0:
            break;
        }
        try
        {
            perform(1, 1);
        }
        catch (GobackException ge)
        {
            // A goback with no value falls through to return RETURN-CODE.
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
        // Runs paragraphs from fromPar on; a GotoException switches paragraph and loops, while an
        // ExitSectionException or a normal pass stops. Only paragraph 1 exists, and its goback
        // leaves this method entirely.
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

            // The path is the text of LK-FILE without its trailing spaces; an unbound LK-FILE
            // throws and gives -1.
            OBJ_FILE = new File(LK_FILE.toString().replaceAll(" +$", ""));

            // Each flag is stored as 1 or 0. For a path that does not exist, canRead, canWrite and
            // canExecute report false and lastModified reports 0, yet RETURN-CODE is still 0, so
            // the return code does not tell a missing file apart.
            if (OBJ_FILE.canRead())
            {
                CAN_READ.set(1L);
            }
            else
            {
                CAN_READ.setZero();
            }

            if (OBJ_FILE.canWrite())
            {
                CAN_WRITE.set(1L);
            }
            else
            {
                CAN_WRITE.setZero();
            }

            if (OBJ_FILE.canExecute())
            {
                CAN_EXECUTE.set(1L);
            }
            else
            {
                CAN_EXECUTE.setZero();
            }

            // isHidden follows the platform's rule; on Unix-like systems it depends only on a
            // leading dot in the name.
            if (OBJ_FILE.isHidden())
            {
                IS_HIDDEN.set(1L);
            }
            else
            {
                IS_HIDDEN.setZero();
            }

            // lastModified is in milliseconds since the epoch; a value such as 1700000000000 has
            // 13 digits and fits the 18-digit field.
            LAST_MODIFICATION.set(OBJ_FILE.lastModified());

        }
        catch (Exception excep)
        {
            EXCEPTION_OBJECT = excep ;
            // -1 marks a failure; fields written before the throw stay in the caller's record.
            RETURN_CODE.set(MINUS_ONE);

            throw GobackException.go;
        }
        // Only reached when every check ran without throwing.
        RETURN_CODE.set(ZERO);

        throw GobackException.go;
    }

}
