/*
 * Writes the text in the second parameter to the output window. The first parameter is a 14-byte
 * DISPLAY-DESCRIPTION record, viewed as seven 2-byte binary fields at offsets 0, 2, ..., 12. Line,
 * position and length are read from the record. The checks then run in a fixed order, and the
 * outcome is stored in DISPLAY-EXCEPTION-CODE inside that same record. The return value is 1 only
 * when the text was written, and 0 otherwise.
 */
package com.veltera.lib_n;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

//Writes text to the screen as described by a DISPLAY-DESCRIPTION block.
public class C$SCWR implements VelteraCall,RuntimeErrorsNumbers  {
	/**
	 * Initial value for DISPLAY-VERSION and DISPLAY-UNIT.
	 */
	static final NumericVar ZERO=Factory.getNumLiteral(0L,1,0,false);
	private Memory displayDescriptionMem=Factory.getMem(14);
	/**
	 * The 14 bytes hold the seven 2-byte subfields declared below, each addressed by its offset
	 * into this record.
	 */
	private NumericVar DISPLAY_DESCRIPTION =Factory.getVarBinary(displayDescriptionMem,0,14,
		false,null,null,null,"DISPLAY-DESCRIPTION",false,0,
	0,false,false,false,true);
	private NumericVar DISPLAY_VERSION = Factory.getVarBinary(DISPLAY_DESCRIPTION,0,2,
	false,ZERO,null,null,"DISPLAY-VERSION",false,4,
	0,false,false,false,false);
	private NumericVar DISPLAY_UNIT =Factory.getVarBinary(DISPLAY_DESCRIPTION,2,2,
	false,ZERO,null,null,"DISPLAY-UNIT",false,4,
	0,false,false,false,false);
	private NumericVar DISPLAY_LINE = Factory.getVarBinary(DISPLAY_DESCRIPTION,4,2,
	false,null,null,null,"DISPLAY-LINE",false,4,
	0,false,false,false,false);
	private NumericVar DISPLAY_POSITION =Factory.getVarBinary(DISPLAY_DESCRIPTION,6,2,
	false,null,null,null,"DISPLAY-POSITION",false,4,
	0,false,false,false,false);
	private NumericVar DISPLAY_LENGTH = Factory.getVarBinary(DISPLAY_DESCRIPTION,8,2,
	false,null,null,null,"DISPLAY-LENGTH",false,4,
	0,false,false,false,false);
	private NumericVar DISPLAY_EXCEPTION_CODE = Factory.getVarBinary(DISPLAY_DESCRIPTION,10,2,
	false,null,null,null,"DISPLAY-EXCEPTION-CODE",false,4,
	0,false,false,false,false);
	private NumericVar DISPLAY_EXCEPTION_VALUE =Factory.getVarBinary(DISPLAY_DESCRIPTION,12,2,
	false,null,null,null,"DISPLAY-EXCEPTION-VALUE",false,4,
	0,false,false,false,false);
   
    public Object call(Object[] dummyPar){
        if (dummyPar==null) {
            return Factory.getNumLiteral(0,1,0,false);
        }
        int res=0;int line=0;int len=0;int pos=0;
        if (dummyPar.length>=2){
            // After linking, the subfields are read from and written to the caller's record. This
            // is why the exception code set below is visible to the caller.
            DISPLAY_DESCRIPTION.link(dummyPar[0]);
        	CobolGUIEnvironment g=ScrFactory.getGUIEnviroment();
        	DisplayWindow w=g.getOutputWindow();
            line=DISPLAY_LINE.toint();
            pos=DISPLAY_POSITION.toint();
            len=DISPLAY_LENGTH.toint();
            // A zero DISPLAY-LENGTH means the whole text. For example, length 0 with a 20-byte
            // text writes 20 characters.
            if (len==0) len=((ICobolVar)dummyPar[1]).length();
           
            Factory.getVarAlphanum(Factory.getMem(len),0,
                len,false,null,null,null,"TEXT-CHARACTERS",false,
                false);
            // The attribute buffer is len zero bytes, passed to writeToScreen together with the
            // text.
            PicX attrX=new PicX(new byte[len],false);
                    /* DISPLAY-EXCEPTION-CODE values:
      *
      * 0  text written
      * 1  DISPLAY-VERSION is not 0
      * 2  no output window
      * 3  DISPLAY-LINE beyond the window lines
      * 4  DISPLAY-POSITION beyond the window size
      */

        if (DISPLAY_VERSION.toint() != 0){
            // Only the first failing check sets a code. A non-zero version therefore reports 1
            // even when there is no output window.
            DISPLAY_EXCEPTION_CODE.set(1);
        } else if (w==null){
            DISPLAY_EXCEPTION_CODE.set(2);
        }else if (DISPLAY_LINE.toint()>(int)w.getLines()){
            DISPLAY_EXCEPTION_CODE.set(3);
        }else if (DISPLAY_POSITION.toint()>(int)w.getSizes()){
            DISPLAY_EXCEPTION_CODE.set(4);          
        } else{
                // Uses the line and position read before the checks, and the possibly defaulted
                // length.
                ScrFactory.writeToScreen(g, line, pos, len, (ICobolVar)dummyPar[1], attrX);//write the buffer with the calculated values of the parameters
                DISPLAY_EXCEPTION_CODE.set(0); 
            res=1;
        }
        }else{
            // With fewer than two parameters the record is neither linked nor updated, and 0 is
            // returned.
            res=0;
        }

                return Factory.getNumLiteral(res,1,0,false);
    }
   
    public void finalize(){}
    public void perform(int dummy1,int dummy2){}
    
}
