/*
 * Writes the second argument's text to the output window at the line and position given in a
 * 14-byte description record, which is the first argument, and records an outcome code in that
 * record. Seven 2-byte binary fields overlay the record: version, unit, line, position, length,
 * exception code and exception value. It returns 1 only when the write happens. Otherwise it
 * returns 0 and sets the exception code to 1 for a nonzero version, 2 for no output window, 3 for
 * a line past the window's lines, or 4 for a position past getSizes().
 */
package com.veltera.lib;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

public class C$SCWR implements VelteraCall,RuntimeErrorsNumbers {
	static final NumericVar ZERO_LITERAL = Factory.getNumLiteral(0,1,0,false);
	
	private byte[] DISPLAY_DESCRIPTION_MEM = Factory.getMem(14);
	/**
	 * The 14 bytes hold the seven sub-fields below at offsets 0, 2, 4, 6, 8, 10 and 12.
	 */
	private NumericVar DISPLAY_DESCRIPTION = Factory.getVarBinary(DISPLAY_DESCRIPTION_MEM,0,14,false,null,null,null,"DISPLAY-DESCRIPTION",false,0,0,false,false,false,true);
	private NumericVar DISPLAY_VERSION = Factory.getVarBinary(DISPLAY_DESCRIPTION,0,2,false,ZERO_LITERAL,null,null,"DISPLAY-VERSION",false,4,0,false,false,false,false);
	private NumericVar DISPLAY_UNIT = Factory.getVarBinary(DISPLAY_DESCRIPTION,2,2,false,ZERO_LITERAL,null,null,"DISPLAY-UNIT",false,4,0,false,false,false,false);
	private NumericVar DISPLAY_LINE = Factory.getVarBinary(DISPLAY_DESCRIPTION,4,2,false,null,null,null,"DISPLAY-LINE",false,4,0,false,false,false,false);
	private NumericVar DISPLAY_POSITION = Factory.getVarBinary(DISPLAY_DESCRIPTION,6,2,false,null,null,null,"DISPLAY-POSITION",false,4,0,false,false,false,false);
	private NumericVar DISPLAY_LENGTH = Factory.getVarBinary(DISPLAY_DESCRIPTION,8,2,false,null,null,null,"DISPLAY-LENGTH",false,4,0,false,false,false,false);
	private NumericVar DISPLAY_EXCEPTION_CODE = Factory.getVarBinary(DISPLAY_DESCRIPTION,10,2,false,null,null,null,"DISPLAY-EXCEPTION-CODE",false,4,0,false,false,false,false);
	private NumericVar DISPLAY_EXCEPTION_VALUE = Factory.getVarBinary(DISPLAY_DESCRIPTION,12,2,false,null,null,null,"DISPLAY-EXCEPTION-VALUE",false,4,0,false,false,false,false);

	public Object call(Object[] argv) {
		// With fewer than two arguments, nothing is linked or written and 0 is returned.
		if (argv == null || argv.length < 2) return Factory.getNumLiteral(0,1,0,false);
		// procedure division code
		int _n = 0;
		// Binds the description record to the caller's first argument, so the field reads below
		// take their values from it and the exception code is stored there.
		DISPLAY_DESCRIPTION.link(argv[0]);
		CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
		DisplayWindow dw = env.getOutputWindow();
		int line = DISPLAY_LINE.toint(), pos = DISPLAY_POSITION.toint(), bufsize = DISPLAY_LENGTH.toint();
		// A length of zero means the whole second argument is written.
		if (bufsize == 0) bufsize = ((ICobolVar) argv[1]).length();
		Factory.getVarAlphanum(Factory.getMem(bufsize),0,bufsize,false,null,null,null,"TEXT-CHARACTERS",false,false);
		PicX buffer = new PicX(new byte[bufsize],false);
		// The checks run in this order and the first failure wins. For example, a nonzero version
		// gives code 1 even when no output window exists.
		if (!(DISPLAY_VERSION.toint() == 0)) {
		  DISPLAY_EXCEPTION_CODE.set(1);
		} else {
		  if (dw == null) {
		    DISPLAY_EXCEPTION_CODE.set(2);
		  } else {
		    if (DISPLAY_LINE.toint() > (int) dw.getLines()) {
		      DISPLAY_EXCEPTION_CODE.set(3);
		    } else {
		      if (DISPLAY_POSITION.toint() > (int) dw.getSizes()) {
		        DISPLAY_EXCEPTION_CODE.set(4);
		      } else {
		         _n = 1;
		         ScrFactory.writeToScreen(env, line, pos, bufsize, (ICobolVar) argv[1], buffer);
		        DISPLAY_EXCEPTION_CODE.set(0);
		      }
		    }
		  }
		}
		return Factory.getNumLiteral(_n,1,0,false);
	}

	public void perform(int parNum, int wParNum) { }

	public void finalize() {
	}
}
