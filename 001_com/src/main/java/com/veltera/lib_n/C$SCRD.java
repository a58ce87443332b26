package com.veltera.lib_n;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

public class C$SCRD implements VelteraCall, RuntimeErrorsNumbers {
    private Memory bufferSizeMem=Factory.getMem(2);
    		private NumericVar BUFFER_SIZE =Factory.getVarShortBinary(bufferSizeMem,0,2,
    			false,null,null,null,"BUFFER-SIZE",false,2,
    		0,false,false,false);
    		private Memory screenLineMem = Factory.getMem(2);
    		private NumericVar SCREEN_LINE =Factory.getVarShortBinary(screenLineMem,0,2,
    			false,null,null,null,"SCREEN-LINE",false,2,
    		0,false,false,false);
    		private Memory screenPositionMem = Factory.getMem(2);
    		private NumericVar SCREEN_POSITION =Factory.getVarShortBinary(screenPositionMem,0,2,
    			false,null,null,null,"SCREEN-POSITION",false,2,
    		0,false,false,false);
           /**
    * Reads screen text into the buffer passed as first parameter.
    * Optional parameters: length, line, position.
    */
    public Object call(Object[] dummyPar){

        // A null parameter array returns 0 without touching the screen.
        if (dummyPar==null) return Factory.getNumLiteral(
                                0L,1,0,false);
        int res = 0;int line=0;int len=0;int pos=0;
        if (dummyPar.length==1){
                len=((ICobolVar)dummyPar[0]).length();
                line=1;pos=1;
        }else if (dummyPar.length==2){
                // A zero length here is replaced later by the buffer length, so (buffer, 0)
                // behaves like (buffer).
                len=((ICobolVar)dummyPar[1]).toint();line=1;pos=1;
        } else if (dummyPar.length==3){
                len=((ICobolVar)dummyPar[1]).toint();line=((ICobolVar)dummyPar[2]).toint();pos=1;
        }
        else if(dummyPar.length==4){
                len=((ICobolVar)dummyPar[1]).toint();line=((ICobolVar)dummyPar[2]).toint();
                pos=((ICobolVar)dummyPar[3]).toint();
        }
        // An empty array skips the read and returns 0.
        if(dummyPar.length>=1){
        		CobolGUIEnvironment g=ScrFactory.getGUIEnviroment();
        		g.getCurrentWindow();
    
            if (len==0) len=((ICobolVar)dummyPar[0]).length();//the SCREEN-BUFFER length
            if (line==0) line=1;//the SCREEN-LINE
            if (pos==0) pos=1;//the SCREEN-POSITION
            Factory.getVarAlphanum(Factory.getMem(len),0,
                len,false,null,null,null,"SCREEN-BUFFER",false,
                false);
            // A zero-filled attribute buffer of len bytes is passed along with the target
            // variable.
            PicX attrX=new PicX(new byte[len],false);
        
           
                ScrFactory.acceptFromScreen(g,line,pos,len,(ICobolVar)dummyPar[0],attrX);
                // res becomes 1 whenever acceptFromScreen returns, whatever text it placed in the
                // buffer.
                res=1;
        }
        return Factory.getNumLiteral(res,1,0,false);
    }
           
    public void perform(int dummy1,int dummy2){}
    public void finalize(){}
            
    }
