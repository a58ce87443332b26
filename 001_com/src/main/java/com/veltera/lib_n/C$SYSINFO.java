/*
 * Copies the runtime's system information into the caller's record, writing only as many positions
 * as the caller's first parameter holds, and returns 0 on success or 1 otherwise. call links that
 * parameter to SYSTEM_INFORMATION and runs perform, which runs MAIN once. MAIN asks C$NARG for the
 * argument count and C$PARAMSIZE for the size of parameter 1, then moves the data and ends with a
 * GobackException so call returns RETURN_CODE. main runs the program on its own, looping when a
 * new run unit is requested and exiting with its status.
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

public class C$SYSINFO implements VelteraCall, VelteraClass
{
   String[] gArgs;
   public static final String[] $comp_flags$ = new String[] { "C$SYSINFO","-m1","-oe","-sysc","-b","-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib","-jc","-cghv","-xms","-g","-cp","-jj","-xmsn" };
   private static byte[] $classUID$ = { 115,114,118,115,118,115,118,114,118,116,118,116,115,119,118,113,114,124,115,121,115,121,115,121,115,121,115,113,115,114,115,115,115,113,114,124,115,113,115,121,115,119,115,112,115,112,115,113,115,112,115,113 };
   private boolean atProgramEnd = true;
   private Memory returnCodeMem;
   private NumericVar RETURN_CODE;
   private Memory transactionStatusMem;
   private PicX TRANSACTION_STATUS;
   private Throwable EXCEPTION_OBJECT;
   /**
    * Eight bytes of working storage: NUM-PARA holds three digits at offsets 0 to 2 and PSIZE five
    * digits at offsets 3 to 7.
    */
   public  Memory wsMem = Factory.getNotOptmzdMem(8);
   private NumericVar NUM_PARA = Factory.getVarDisplayAcu(wsMem,0,3,false,null,null,null,"NUM-PARA",false,3,0,false,false,false);
   private NumericVar PSIZE = Factory.getVarDisplayAcu(wsMem,3,5,false,null,null,null,"PSIZE",false,5,0,false,false,false);
   /**
    * Null until call links SYSTEM_INFORMATION to the caller's item; the 68-byte length is only the
    * declared size, since MAIN writes by the caller's parameter size.
    */
   public  Memory SYSTEM_INFORMATION$0 = null;
   public  PicX SYSTEM_INFORMATION = Factory.getVarAlphanum(SYSTEM_INFORMATION$0,0,68,false,null,null,null,"SYSTEM-INFORMATION",false,false);
   static final NumericVar ZERO = Factory.getNumLiteral(0L,1,0,false);
   static final NumericVar ONE = Factory.getNumLiteral(1L,1,0,false);

   public C$SYSINFO()
   {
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
    * Standalone entry point: the version is checked only on the first pass, a NewRunUnitException
    * restarts the loop with another program, and any other Throwable ends with status 255.
    */
   public static void main(String args[])
   {
      boolean first = true;
      Object[] cArgs = (Object[])args;
      int status = 0;
      ScreenUtility.getGuiFactory();
      VelteraCall ic = new C$SYSINFO();
      Object[] ca = (Object[])((C$SYSINFO)ic)._setCommandLineArgs(args);
      Logger ilog = LoggerFactory.get(2);
      while (true) {
         try {
            if (first) {
               Version.checkVersion((VelteraClass)ic);
            }
            C$SYSINFO._preload();
            ic = Factory.activeCallsPush(ic,cArgs);
            if (ilog != null) {
               ilog.info("ENTER PROGRAM 'C$SYSINFO' {");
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
            status = 255;
         }
         finally {
            if (ilog != null) {
               ilog.info("EXIT PROGRAM 'C$SYSINFO' }");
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

   /**
    * The atProgramEnd flag makes the empty programFinalize run at most once.
    */
   public void finalize()
   {
      if (this.atProgramEnd) {
         programFinalize();
         this.atProgramEnd = false;
      }
   }

   public void syncMemory()
   {
      this.NUM_PARA.getMemory();
      this.PSIZE.getMemory();
      this.SYSTEM_INFORMATION.getMemory();
   }

   public Object call(Object[] ca)
   {
      Version.checkVersion(this);
      // Any number of arguments above zero links only the first and ignores the rest; with none
      // the record stays unlinked.
      int ll = ca == null ? 0 : ca.length;
      switch (ll) {
         case 0:
            break;
         default:
            this.SYSTEM_INFORMATION.link((CobolVar)ca[0]);
      }
      try {
         perform(1,1);
      } catch (GobackException go) {
         // A GOBACK with no value of its own returns RETURN_CODE as MAIN left it.
         if (go.getReturnValue() != null) {
            CobolVar goRes = go.getReturnValue();
            return goRes;
         }
      } catch (Throwable th) {
         throw th;
      }
      return this.RETURN_CODE;
   }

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
         // C$NARG writes the argument count into NUM_PARA by reference; its return value lands in
         // RETURN_CODE but is overwritten before every exit below, and a CallOverflowException is
         // rethrown wrapped in WrapperException.
         this.RETURN_CODE.set(Factory.call("C$NARG",null,new CobolVar[] { this.NUM_PARA.byRef() }));
      } catch (CallOverflowException coe) {
         throw new WrapperException(coe);
      }
      // With a count below one there is no record to fill, so the result is 1.
      if (this.NUM_PARA.tolong() < ONE.theValue.lnUnscValue) {
         this.RETURN_CODE.set(ONE);
         throw GobackException.go;
      }
      // Asks C$PARAMSIZE for the size of parameter 1 and moves it into the five-digit PSIZE.
      try {
         ((CobolVar)Factory.call("C$PARAMSIZE",null,new Object[] { ONE.byVal() })).moveTo(this.PSIZE);
      } catch (CallOverflowException coe) {
         throw new WrapperException(coe);
      }
      if (this.PSIZE.theValue.lnUnscValue > ZERO.theValue.lnUnscValue) {
         // Writes into the first PSIZE positions only; if PSIZE is 40, positions 1 to 40 are
         // filled rather than all 68 declared here.
         Factory.acceptFromSystemInfo().moveTo(this.SYSTEM_INFORMATION.sub(1,(int)this.PSIZE.theValue.lnUnscValue));
         this.RETURN_CODE.set(ZERO);
         throw GobackException.go;
      }
      // A size of zero leaves the record untouched and returns 1.
      this.RETURN_CODE.set(ONE);
      throw GobackException.go;
   }
}
