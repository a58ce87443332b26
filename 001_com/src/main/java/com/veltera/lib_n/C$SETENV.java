/*
 * Sets an environment variable or a Java system property from the caller's name, value and
 * optional type. call binds the linkage parameters and runs MAIN once through perform. MAIN asks
 * C$NARG for the parameter count, copies the parameters into working storage and chooses
 * Factory.setEnv or System.setProperty. Each result it sets ends with a GobackException, after
 * which call returns RETURN_CODE. main runs the program standalone and restarts its loop whenever
 * a NewRunUnitException hands over another program.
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

/**
* Sets an environment variable (type 0, the default) or a Java system property (any other type).
* Parameters: name, value and an optional type.
* RETURN-CODE: 0 success, -1 fewer than two parameters, -2 the environment variable could not be set.
*/
public class C$SETENV implements VelteraCall,VelteraClass{ 
    
    public static final  String[] $comp_flags$={"C$SETENV",	"-m1","-oe","-sysc","-b","-sp=c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/../cymevel-samples/src/cobol/copy;c:\\jenkins2\\workspace\\isCOBOLIDE_2025R1\\dev\\iscobol\\branches\\b1145_2025_R1\\iscobol-coblib-util/src/cobol/CobLib","-jc","-cghv","-xms","-g","-cp","-jj","-xmsn"};
    String[]gArgs;
    private static byte[] $classUID$={115,115,115,113,118,117,115,116,118,117,115,112,118,115,118,115,114,124,115,121
    ,115,121,115,121,115,121,115,113,115,114,115,115,115,113,114,124,115,113,115,121,115,119,
    115,112,115,112,115,113,115,112,115,113};
    private boolean atProgramEnd=true;
    /**
     * Stores the arguments on this instance and in the shared FactoryData. It returns null, which
     * main passes to call as the parameter array, so a standalone run sees zero parameters.
     */
    public Object[] _setCommandLineArgs(String[] args) {
        FactoryData fdata= com.veltera.rts_n.Factory.get();
        Object[] oStr = (Object[]) null;
        gArgs=args;
        fdata.gArgs=gArgs;
        return oStr;
    }
    public static void _preload(){
        com.veltera.rts_n.Factory.preload();
    }
    public static void main(String[] argv1){
        Object[] argv=argv1;
        int r = 0;
        ScreenUtility.getGuiFactory();
        VelteraCall instance=(VelteraCall)new C$SETENV();
    Object[]initPan = ((C$SETENV)instance)._setCommandLineArgs(argv1);
    Logger logger=LoggerFactory.get(2);
    boolean first_try = true;
    
    // The version check runs only on the first pass. A NewRunUnitException pops the active call
    // and swaps in the new program and its arguments. StopRunException supplies the exit code, and
    // any other Throwable is logged, shown in an ErrorBox and exits with 255.
    while (true){//the body of the processing is loaded/executed here
        try {
            if (first_try) Version.checkVersion((VelteraClass)instance);
            
             	com.veltera.lib_n.C$SETENV._preload();
             	instance=(VelteraCall)Factory.activeCallsPush((Object)instance,argv);
             	
             	if(logger!=null){logger.info("ENTER PROGRAM 'C$SETENV' {");}
             	r=((CobolVar)instance.call(initPan)).toint();
             	
            break;
        } catch (NewRunUnitException e) {
            Factory.activeCallsPop();
            instance=e.call;
            initPan=argv=e.argv;
            first_try = false;
        }catch (StopRunException e) {
            r=e.getExitCode();
            break;
        }catch (Throwable t) {
            Logger tmpLog=LoggerFactory.getCurrLog();
            if (tmpLog!=null) {
                StringWriter writer = new StringWriter();
                t.printStackTrace(new PrintWriter(writer));
                tmpLog.info(writer.toString());
            }
            ErrorBox.show(t);
            r=255;
            break;
        } finally {
            // The finally block runs on every pass, restarts included, so each ENTER line is
            // matched by an EXIT line.
            if(logger!=null){logger.info("EXIT PROGRAM 'C$SETENV' }");}
        }
    }
    Factory.stopRun(r);
    System.exit(r);
    return;
    
    }
    public int velteraVersion() {
        return 1145;
    }
    public int velteraRequired() {
        return 1142;
    }
    /**
     * 13 bytes: NUM-PARA takes the first two and ENV-TYPE the single byte at offset 12.
     */
    public Memory wsMem=Factory.getNotOptmzdMem(13);
    private NumericVar NUM_PARA =Factory.getVarDisplayAcu(wsMem,0,2,
        false,null,null,null,"NUM-PARA",false,2,
    0,false,false,false);
    private PicX ENV_NAME =Factory.getVarXAnyLength(wsMem,12,0,
      	false,null,null,null,"ENV-NAME",false,
    false);
    private PicX ENV_VALUE =Factory.getVarXAnyLength(wsMem,12,0,
      false,null,null,null,"ENV-VALUE",false,
     false);
    private NumericVar ENV_TYPE = Factory.getVarDisplayAcu(wsMem,12,1,
    false,null,null,null,"ENV-TYPE",false,1,
    0,false,false,false);
    static final NumericVar ZERO = Factory.getNumLiteral(0L,1,0,false);
    private Memory returnCodeMem=Factory.getNotOptmzdMem(8);
    /**
     * 8-byte binary RETURN-CODE of 18 digits, initialised to ZERO and returned by call.
     */
    private NumericVar RETURN_CODE =Factory.getVarBinary(returnCodeMem,0,8,
        false,ZERO,null,null,"RETURN-CODE",false,18,
    0,true,false,false);
    private NumericVar MINUS_ONE = Factory.getNumLiteral(-1L,1,0,false); 
    private NumericVar MINUS_TWO = Factory.getNumLiteral(-2L,1,0,false);
    private Memory transactionStatusMem=Factory.getNotOptmzdMem(2);
    private PicX TRANSACTION_STATUS =Factory.getVarAlphanumPrv(transactionStatusMem,0,2,
        false,null,null,null,"TRANSACTION-STATUS",false,
    false);
    public CobolVar LK_ENV_NAME;
    public CobolVar LK_ENV_VALUE;
    public CobolVar LK_ENV_TYPE;
    public Object call(Object[] dummyPar){
        Version.checkVersion((VelteraClass)this);
        int numArgs;
        if(dummyPar!=null){
            numArgs=dummyPar.length;
        } else{
            numArgs=0;
        }
        // The cases fall through. Three or more parameters bind type, value and name; two bind
        // value and name; one binds only the name. Fields that are not bound keep whatever an
        // earlier call left in them.
        switch(numArgs){
            case 0:        break;
            default:
                LK_ENV_TYPE=(CobolVar)dummyPar[2];
            case 2:
                LK_ENV_VALUE=(CobolVar)dummyPar[1];
            case 1:
                LK_ENV_NAME=(CobolVar)dummyPar[0];
        }
        try{
            try{
                // Runs section 1 (MAIN) once; dummy2 of 1 stops the dispatcher after it.
                perform(1,1);
            }catch(GobackException e){
               
                // A GobackException carrying a value returns that value; otherwise control falls
                // through to return RETURN_CODE.
                if(e.getReturnValue()!=null){
                    return e.getReturnValue();
                }
            }
        }catch(Throwable _t){
            throw _t;
        }
        return RETURN_CODE;
    }
    
    final private int MAIN()
        throws GotoException{
        try {
            	// C$NARG writes the parameter count into NUM-PARA by reference. Its own result
            	// held in RETURN-CODE is overwritten on every path that ends in a GobackException.
            	RETURN_CODE.set(Factory.call("C$NARG",null,new CobolVar[]{NUM_PARA.byRef()}));
            	
            	// Test number of parameters; returned by C$NARG
            	
            	switch(NUM_PARA.toint()){
            		// Zero or one parameter: RETURN-CODE -1 and the environment is left unchanged.
            		case 0:
            		case 1:{
            			RETURN_CODE.set(MINUS_ONE);
            			throw GobackException.go;
            		}//indicates a wrong number of parameters for the call...
            		case 2:{
            			// With two parameters the type defaults to 0, which sets an environment
            			// variable.
            			ENV_TYPE.set(0L);
            			break;
            		}//case of two parameters provided
            		default:
            			// With three or more, the caller's type is used, so type 1 sets a system
            			// property.
            			ENV_TYPE.set(LK_ENV_TYPE);
            		}
            	// copy the parameters into working storage
            	ENV_NAME.set(LK_ENV_NAME);
            	ENV_VALUE.set(LK_ENV_VALUE);
            	//type 0 sets an environment variable, any other type a system property
            	if(ENV_TYPE.tolong()==ZERO.theValue.lnUnscValue){
            		// The name and value go to setEnv untrimmed, each as a one-element array; a
            		// false result gives RETURN-CODE -2.
            		if(!Factory.setEnv(new String[]{ENV_NAME.toString()},new String[]{ENV_VALUE.toString()})){
            			RETURN_CODE.set(MINUS_TWO);
            			throw GobackException.go;
            		}
            	}else{
            		// Unlike the environment branch, both strings are trimmed first, so a name
            		// "PATH  " becomes the property "PATH".
            		System.setProperty(ENV_NAME.toString().trim(),ENV_VALUE.toString().trim());
            	}
            	
            	// fill RETURN-CODE
            	RETURN_CODE.set(ZERO);
            	// Ends MAIN normally with RETURN-CODE 0; call catches this exception.
            	throw GobackException.go;
            
        } catch (CallOverflowException e) {
            // A CallOverflowException from C$NARG or setEnv is rethrown wrapped in a
            // WrapperException.
            throw new WrapperException(e);
        }
}
    
    private void programFinalize(){
        /*
        *This method is called by finalize.
        */
    }
    /**
     * The atProgramEnd flag makes programFinalize run at most once, however often finalize is
     * called.
     */
    public void finalize(){
        if (atProgramEnd){
            this.programFinalize();
            atProgramEnd=false;
        }
    }
    public void syncMemory(){
        NUM_PARA.getMemory();
        ENV_NAME.getMemory();
        ENV_VALUE.getMemory();
        ENV_TYPE.getMemory();
    }
    /**
     * Dispatcher loop: next selects the section to run. A GotoException jumps to the section
     * number it carries, and an ExitSectionException ends the loop. A GobackException from MAIN is
     * not caught here and propagates to call.
     */
    public void perform(int dummy1,int dummy2){
        boolean cycle=true;
        int next=dummy1;
        
        while(cycle){
            try{
                switch(next){
                    case 1:
                        //Perform of section MAIN;
                        next=MAIN();
                        // When dummy2 is not 1, the case falls into default, which also ends the
                        // loop.
                        if(dummy2==1){
                            cycle=false;
                            break;
                        }
                    default:
                        cycle=false;
                }
            }catch(GotoException e){
                next=e.parNum;
            }catch(ExitSectionException e){
                cycle=false;
            }
        }
    }
    
    
}
