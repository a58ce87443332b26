/*
 * Applies read, write and execute permissions and a last-modified time to the file named by the
 * caller, reporting 0 in RETURN-CODE on success and -1 when any exception occurs. call binds the
 * caller's arguments to LK_FILE and the 22-byte FILE_ATTRS record, then perform runs the single
 * paragraph MAIN. MAIN sets the attributes and always ends by throwing GobackException, so call
 * returns RETURN_CODE. main runs the same program on its own, looping only when a new run unit is
 * requested and exiting with the program's status.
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

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class C$SET_FILE_ATTRS implements VelteraCall, VelteraClass
{
   /**
    * Command-line arguments kept here and also handed to the shared FactoryData by
    * _setCommandLineArgs.
    */
   String[] gArgs;
   public static final String[] $comp_flags$ = new String[] { "C$SET_FILE_ATTRS","-m1","-oe","-sysc","-b","-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib","-jc","-cghv","-xms","-g","-cp","-jj","-xmsn" };
   private static byte[] $classUID$ = { 118,115,115,121,118,115,115,113,115,118,118,113,115,121,118,116,114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,115,113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,115,112,115,113 };
   /**
    * Starts true and is cleared by finalize, so programFinalize runs at most once per instance.
    */
   private boolean atProgramEnd = true;
   private Memory returnCodeMem;
   private NumericVar RETURN_CODE;
   private Memory transactionStatusMem;
   private PicX TRANSACTION_STATUS;
   private Throwable EXCEPTION_OBJECT;
   public  Memory wsMem = Factory.getNotOptmzdMem(1);
   private File OBJ_FILE;
   public  PicX LK_FILE;
   /**
    * Null until call links FILE_ATTRS to the caller's record, so the attribute items below read
    * the caller's storage rather than any of their own.
    */
   public  Memory FILE_ATTRS$0 = null;
   /**
    * A 22-byte layout: CAN-READ at offset 0, CAN-WRITE at 1, CAN-EXECUTE at 2, offset 3 not read
    * here, and the 18-digit LAST-MODIFICATION at offsets 4 to 21.
    */
   public  PicX FILE_ATTRS = Factory.getVarAlphanum(FILE_ATTRS$0,0,22,false,null,null,null,"FILE-ATTRS",false,false);
   public  NumericVar CAN_READ = Factory.getVarDisplayAcu(FILE_ATTRS,0,1,false,null,null,null,"CAN-READ",false,1,0,false,false,false);
   public  NumericVar CAN_WRITE = Factory.getVarDisplayAcu(FILE_ATTRS,1,1,false,null,null,null,"CAN-WRITE",false,1,0,false,false,false);
   public  NumericVar CAN_EXECUTE = Factory.getVarDisplayAcu(FILE_ATTRS,2,1,false,null,null,null,"CAN-EXECUTE",false,1,0,false,false,false);
   /**
    * Passed unchanged to File.setLastModified, which takes milliseconds since the epoch.
    */
   public  NumericVar LAST_MODIFICATION = Factory.getVarDisplayAcu(FILE_ATTRS,4,18,false,null,null,null,"LAST-MODIFICATION",false,18,0,false,false,false);
   static final NumericVar ZERO = Factory.getNumLiteral(0L,1,0,false);
   static final NumericVar ONE = Factory.getNumLiteral(1L,1,0,false);
   static final NumericVar MINUS_ONE = Factory.getNumLiteral(-1L,1,0,false);

   public C$SET_FILE_ATTRS()
   {
      // RETURN-CODE is an 8-byte binary item of up to 18 digits starting at ZERO; call returns it
      // when GOBACK carries no value of its own.
      this.returnCodeMem = Factory.getNotOptmzdMem(8);
      this.RETURN_CODE = Factory.getVarBinary(this.returnCodeMem,0,8,false,ZERO,null,null,"RETURN-CODE",false,18,0,true,false,false);
      this.transactionStatusMem = Factory.getNotOptmzdMem(2);
      this.TRANSACTION_STATUS = Factory.getVarAlphanumPrv(this.transactionStatusMem,0,2,false,null,null,null,"TRANSACTION-STATUS",false,false);
   }

   public Object[] _setCommandLineArgs(String[] args)
   {
      FactoryData fd = Factory.get();
      gArgs = args;
      fd.gArgs = gArgs;
      return null;
   }

   public static void _preload()
   {
      Factory.preload();
   }

   /**
    * Standalone entry point: the version is checked only on the first pass, and the loop repeats
    * only when a NewRunUnitException asks for another program to run.
    */
   public static void main(String args[])
   {
      boolean first = true;
      Object[] cArgs = (Object[])args;
      int status = 0;
      ScreenUtility.getGuiFactory();
      VelteraCall ic = new C$SET_FILE_ATTRS();
      Object[] ca = (Object[])((C$SET_FILE_ATTRS)ic)._setCommandLineArgs(args);
      Logger ilog = LoggerFactory.get(2);
      while (true) {
         try {
            if (first) {
               Version.checkVersion((VelteraClass)ic);
            }
            C$SET_FILE_ATTRS._preload();
            ic = Factory.activeCallsPush(ic,cArgs);
            if (ilog != null) {
               ilog.info("ENTER PROGRAM 'C$SET_FILE_ATTRS' {");
            }
            Object ret = ic.call(ca);
            status = ((CobolVar)ret).toint();
         } catch (NewRunUnitException nrue) {
            Factory.activeCallsPop();
            ic = nrue.call;
            cArgs = (Object[])nrue.argv;
            ca = cArgs;
            first = false;
            continue;
         } catch (StopRunException sre) {
            status = sre.getExitCode();
         } catch (Throwable exception) {
            Logger l = LoggerFactory.getCurrLog();
            if (l != null) {
               StringWriter writer = new StringWriter();
               exception.printStackTrace(new PrintWriter(writer));
               l.info(writer.toString());
            }
            ErrorBox.show(exception);
            // Any other failure is logged with its stack trace, shown in an error box, and ends
            // the process with status 255.
            status = 255;
         }
         finally {
            if (ilog != null) {
               ilog.info("EXIT PROGRAM 'C$SET_FILE_ATTRS' }");
            }
         }
         break;
      }
      Factory.stopRun(status);
      System.exit(status);
   }

   public int velteraVersion()
   {
      return 1145;
   }

   public int velteraRequired()
   {
      return 1142;
   }

   private void programFinalize()
   {
   }

   public void finalize()
   {
      if (this.atProgramEnd) {
         programFinalize();
         this.atProgramEnd = false;
      }
   }

   public void syncMemory()
   {
      this.FILE_ATTRS.getMemory();
   }

   public Object call(Object[] ca)
   {
      Version.checkVersion(this);
      // The switch falls through on purpose: two or more arguments link FILE_ATTRS to the second
      // one and then take the first as the file name, one argument sets only the file name, and
      // none keeps whatever was bound before.
      int ll = ca == null ? 0 : ca.length;
      switch (ll) {
         case 0:
            break;
         default:
            this.FILE_ATTRS.link((CobolVar)ca[1]);
         case 1:
            this.LK_FILE = (PicX)ca[0];
      }
      try {
         perform(1,1);
      } catch (GobackException go) {
         // A GOBACK without its own value falls through to return RETURN_CODE, which MAIN has set
         // to 0 or -1.
         if (go.getReturnValue() != null) {
            CobolVar goRes = go.getReturnValue();
            return goRes;
         }
      } catch (Throwable th) {
         throw th;
      }
      return this.RETURN_CODE;
   }

   /**
    * Runs paragraph parNum; with retMode 1 it stops after that paragraph, a GotoException jumps to
    * the paragraph it names, and an ExitSectionException ends the loop.
    */
   public void perform(int parNum,int retMode)
   {
      boolean run = true;
      while (run) {
         try {
            switch (parNum) {
               case 1:
                  parNum = MAIN();
                  if (retMode == 1) {
                     run = false;
                     break;
                  }
               default:
                  run = false;
            }
         } catch (GotoException go) {
            parNum = go.parNum;
         } catch (ExitSectionException ese) {
            run = false;
         }
      }
   }

   private final int MAIN()
      throws GotoException
   {
      try {
         this.OBJ_FILE = new File(this.LK_FILE.toString());
         // Only a stored value of exactly 1 grants the permission; 0 or any other digit, such as
         // 2, removes it. Write and execute below follow the same rule.
         if (this.CAN_READ.tolong() == ONE.theValue.lnUnscValue) {
            this.OBJ_FILE.setReadable(true);
         } else {
            this.OBJ_FILE.setReadable(false);
         }
         if (this.CAN_WRITE.tolong() == ONE.theValue.lnUnscValue) {
            this.OBJ_FILE.setWritable(true);
         } else {
            this.OBJ_FILE.setWritable(false);
         }
         if (this.CAN_EXECUTE.tolong() == ONE.theValue.lnUnscValue) {
            this.OBJ_FILE.setExecutable(true);
         } else {
            this.OBJ_FILE.setExecutable(false);
         }
         // A negative value makes this call throw IllegalArgumentException, which the handler
         // below turns into a return code of -1.
         this.OBJ_FILE.setLastModified(this.LAST_MODIFICATION.tolong());
      } catch (Exception ex) {
         this.EXCEPTION_OBJECT = ex;
         this.RETURN_CODE.set(MINUS_ONE);
         throw GobackException.go;
      }
      // Both exits throw GobackException so control unwinds through perform back to call.
      this.RETURN_CODE.set(ZERO);
      throw GobackException.go;
   }
}
