/*
 * Runs an external command built from the program's arguments and copies the child's standard
 * output and error to this JVM's System.out and System.err. main stores the arguments in Main.ARG1
 * and enters methodPerform at paragraph 1, which calls MAIN. MAIN starts the process and two
 * StreamDreaner copiers, waits on the output copier, and then leaves by throwing GobackException,
 * which main catches.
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

public class RuntimeExec implements VelteraClass {

  public int  velteraVersion() { return 930; }
  public int  velteraRequired() { return 930; }

  public static final String[] $comp_flags$ = { "RuntimeExec","-jj","-sp=e:\\jenkins2\\workspace\\isCOBOL_2018R1_32_Win\\dev\\iscobol\\branches\\b930_2018_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;e:\\jenkins2\\workspace\\isCOBOL_2018R1_32_Win\\dev\\iscobol\\branches\\b930_2018_R1\\iscobol-coblib-util/src/cobol/utility/ide-copy" };
  static {
    // A NoSuchMethodError is swallowed, so the class still loads on a runtime without
    // checkCompileFlags.
    try { Factory.checkCompileFlags($comp_flags$);
    } catch (NoSuchMethodError e) {}
  }

  static final NumericVar ZERO_LITERAL = Factory.getNumLiteral(0L,1,0,false);

  public void finalize ( ) {}

  static class Main implements VelteraModule {
    
  private byte[] RETURN_CODE_MEM = Factory.getMem(8);
  private NumericVar RETURN_CODE = Factory.getVarBinary(RETURN_CODE_MEM,0,8,false,ZERO_LITERAL,null,null,"RETURN-CODE",false,18,0,true,false,false);
  private Throwable EXCEPTION_OBJECT;
  private byte[] TRANSACTION_STATUS_MEM = Factory.getMem(2);
  private PicX TRANSACTION_STATUS = Factory.getVarAlphanumPrv(TRANSACTION_STATUS_MEM,0,2,false,null,null,null,"TRANSACTION-STATUS",false,false);
  private Process MYPROCESS;
  private StreamDreaner IN_SD;
  private StreamDreaner ERR_SD;

    
    public String[] ARG1 ;

    private final int MAIN() throws Exception, GotoException {
      // The first element is the program and the rest are its arguments. An empty array makes exec
      // throw IndexOutOfBoundsException.
      MYPROCESS= Runtime.getRuntime().exec((String[])ARG1);
      IN_SD= new StreamDreaner(MYPROCESS.getInputStream(),System.out,"STANDARD OUTPUT");
      ERR_SD= new StreamDreaner(MYPROCESS.getErrorStream(),System.err,"STANDARD ERROR");
      IN_SD.start();
      ERR_SD.start();
      // Only the output copier is waited on. Neither the error copier nor the process exit is
      // awaited here.
      IN_SD.waitFor();

      throw GobackException.go;
    }

    /**
     * Any Throwable from the dispatch, including the goback signal, is discarded here.
     */
    public void perform(int para, int exitAtEnd) {
        try {
            methodPerform(para, exitAtEnd);
        } catch (Throwable e) { }
    }

    /**
     * The loop dispatches by paragraph number, and a GotoException sends it to e.parNum. When MAIN
     * returns zero or less and exitAtEnd is not 1, control falls into default, which throws
     * StopRunException with RETURN-CODE.
     */
    private final void methodPerform(int para, int exitAtEnd) throws Exception { 
        boolean loop=true;
        while (loop) { 
        try { switch(para) {
                case 1: if ((para=MAIN()) > 0) continue;
                    if (exitAtEnd==1) { loop=false; break; }
                default: { loop=false; throw new StopRunException(RETURN_CODE.toint()); }
            }
        } catch (GotoException e) { para=e.parNum; } catch (ExitSectionException e) { loop=false; }
        }
    }
  }
  public static void main(String[] args) throws Exception {
    Main m=new Main();
    m.ARG1=args;
    try {
      m.methodPerform(1, 1);
      } catch (GobackException e) {}
  	
  }

}
