/*
 * Reads screen text into the caller's first argument at a given line and column, and returns 1
 * when at least one argument was passed or 0 otherwise. The argument count decides which of buffer
 * size, line and position come from the arguments. Sizes left at zero fall back to the first
 * argument's length, and a line or position left at zero falls back to 1. The read is handed to
 * ScrFactory.acceptFromScreen together with the GUI environment and a scratch buffer.
 */
package com.veltera.lib;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

public class C$SCRD implements VelteraCall,RuntimeErrorsNumbers {	
	private byte[] BUFFER_SIZE_MEM = Factory.getMem(2);
	private NumericVar BUFFER_SIZE = Factory.getVarShortBinary(BUFFER_SIZE_MEM,0,2,false,null,null,null,"BUFFER-SIZE",false,2,0,false,false,false);
	private byte[] SCREEN_LINE_MEM = Factory.getMem(2);
	private NumericVar SCREEN_LINE = Factory.getVarShortBinary(SCREEN_LINE_MEM,0,2,false,null,null,null,"SCREEN-LINE",false,2,0,false,false,false);
	private byte[] SCREEN_POSITION_MEM = Factory.getMem(2);
	private NumericVar SCREEN_POSITION = Factory.getVarShortBinary(SCREEN_POSITION_MEM,0,2,false,null,null,null,"SCREEN-POSITION",false,2,0,false,false,false);

	public Object call(Object[] argv) {
		// A null argument array returns 0 without touching the screen.
		if (argv == null) return Factory.getNumLiteral(0,1,0,false);
		// procedure division code
		int _n = 0;
		int bufsize=0, line=0, pos=0;
		if (argv.length == 1) { bufsize = ((ICobolVar) argv[0]).length(); line = 1; pos = 1; }
		else { 
		if (argv.length == 2) { bufsize = ((ICobolVar) argv[1]).toint(); line = 1; pos = 1; }
		else {
		if (argv.length == 3) { bufsize = ((ICobolVar) argv[1]).toint(); line = ((ICobolVar) argv[2]).toint(); pos = 1; }
		else {
		if (argv.length == 4) { bufsize = ((ICobolVar) argv[1]).toint(); line = ((ICobolVar) argv[2]).toint(); pos = ((ICobolVar) argv[3]).toint(); }}}}
		// More than four arguments still give 1, but bufsize, line and pos stay zero, so the
		// defaults below supply all three.
		if (argv.length >= 1) _n = 1; else _n = 0;
		if (_n != 0) {
		  CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
		  env.getCurrentWindow();
		  // A zero size, whether passed or left unset, means the whole length of the receiving
		  // field.
		  if (bufsize == 0) bufsize = ((ICobolVar) argv[0]).length();
		  if (line == 0) line = 1;
		  if (pos == 0) pos = 1;
		  Factory.getVarAlphanum(Factory.getMem(bufsize),0,bufsize,false,null,null,null,"SCREEN-BUFFER",false,false);
		  // This blank buffer of bufsize bytes goes to acceptFromScreen alongside the receiving
		  // field.
		  PicX source = new PicX(new byte[bufsize],false);
		  ScrFactory.acceptFromScreen(env, line, pos, bufsize, (ICobolVar) argv[0], source);
		}
		return Factory.getNumLiteral(_n,1,0,false);
	}

	public void perform(int parNum, int wParNum) { }

	public void finalize() {
	}
}
