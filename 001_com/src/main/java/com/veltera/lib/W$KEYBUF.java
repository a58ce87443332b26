/*
 * Implements a keyboard-buffer routine that takes an opcode in its first argument. Opcodes 1 and 2
 * type a string into the current window, and opcode 9 types the contents of a text file the same
 * way. Status queries and the start and stop of a capture are passed to the GUI factory's keybuf,
 * and its string reply is parsed as the integer result. A capture needs an ordered pair of calls:
 * opcode 4 (into a variable) or 7/8 (into a file) records the destination in instance fields, then
 * opcode 5 fetches the text, stores it and clears those fields.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class W$KEYBUF implements VelteraCall {
	
	private static final int REWRITE = 1;
	private static final int TYPE = 2;
	private static final int STATUS = 3;
	private static final int NCOLS = 6;

	private static final int OPEN = 4;
	private static final int CLOSE = 5;
	
	private static final int TO_WRITEFILE = 7;
	private static final int TO_WRITEFILE_APPEND = 8;
	/**
	 * Destinations recorded by OPEN or TO_WRITEFILE(_APPEND); each of those opcodes clears the
	 * other one, so CLOSE writes to exactly one of them.
	 */
	private CobolVar buffer;
	private String fileName;
	private boolean append;
	private int maxBufferSize;
    
	public void finalize() {
		
	}
	
	public void perform(int label,int level) {
   		
   	}
       
    public Object call(Object[] arg) {
    	// Stays 1 for an unknown opcode, a missing argument, or an I/O error before any value is
    	// read.
    	int returnvalue = 1;
    	if (arg != null && arg.length > 0) {
    		int opcode = ((CobolVar)arg[0]).toint();
    		switch (opcode) {
	    	case REWRITE:
	    	case TYPE: {
	    		if (arg.length > 1) {
	    			String cmd = arg[1].toString();
	    			returnvalue = sendKeys(cmd);
	    		}
	    		break;
	    	}
	    	case STATUS:
	    	case NCOLS: {
	    		try {
	    			returnvalue = Integer.parseInt(ScreenUtility.getGuiFactory().keybuf(opcode, new String[0]));
	    		} catch (IOException e) {
	    			ScreenUtility.handleIOException(e);
	    		}
	    		break;
	    	}
	    	case OPEN: {
	    		if (arg.length > 1) {
	    			buffer = (CobolVar)arg[1];
	    			fileName = null;
	    			append = false;
	    			String[] params = null;
	    			if (arg.length > 2) {
	    				// An optional third argument limits how much of the variable CLOSE fills,
	    				// and it is also sent to the GUI side as the only parameter.
	    				maxBufferSize = ((CobolVar)arg[2]).toint();
	    				params = new String[] {String.valueOf(maxBufferSize)};
	    			} else {
	    				params = new String[0];
	    			}
	    			try {
	    				returnvalue = Integer.parseInt(ScreenUtility.getGuiFactory().keybuf(opcode, params));
	    			} catch (IOException e) {
	    				ScreenUtility.handleIOException(e);
	    			}
	    		}
	    		break;
	    	}
	    	case CLOSE: {
	    		if (buffer != null || fileName != null) {
	    			String text = null;
	    			try {
		    			text = ScreenUtility.getGuiFactory().keybuf(opcode, new String[0]);
	    			} catch (IOException e) {
	    				text = null;
	    				ScreenUtility.handleIOException(e);
	    			}
	    			if (text != null) {
	    				if (buffer != null) {
	    					// Example: with maxBufferSize 80 and 30 captured characters, positions
	    					// 1 to 80 are set from the text and 80 is returned, not 30.
	    					if (maxBufferSize > 0) {
	    						buffer.sub(1, maxBufferSize).set(text);
	    						returnvalue = maxBufferSize;
	    					} else {
	    						buffer.set(text);
	    						returnvalue = text.length();
	    					}
	    				} else {
	    					PrintWriter out = null;
	    					try {
	    						// The flag chosen by opcode 8 decides whether the file is extended
	    						// or replaced; a write failure leaves the result at 1.
	    						out = new PrintWriter(new FileOutputStream(fileName, append));
	    						out.write(text);
	    						returnvalue = text.length();
	    					} catch (IOException e) {
	    					} finally {
	    						if (out != null) {
	    							out.close();
	    						}
	    					}
	    				}
	    			}
	    			// Cleared even when no text came back, so a later CLOSE without a new OPEN
	    			// does nothing and returns 1.
	    			buffer = null;
	    			fileName = null;
	    			maxBufferSize = 0;
	    			append = false;
	    		}
	    		break;
	    	}
	    	case TO_WRITEFILE:
	    	case TO_WRITEFILE_APPEND: {
	    		if (arg.length > 1) {
	    			fileName = arg[1].toString();
	    			append = opcode == TO_WRITEFILE_APPEND;
	    			buffer = null;
	    			maxBufferSize = 0;
	    			try {
	    				// The GUI side gets the plain OPEN opcode with no size; whether the text
	    				// goes to a file is decided here at CLOSE.
	    				returnvalue = Integer.parseInt(ScreenUtility.getGuiFactory().keybuf(OPEN, new String[0]));
	    			} catch (IOException e) {
	    				ScreenUtility.handleIOException(e);
	    			}
	    		}
	    		break;
	    	}
	    	case 9: {
	    		// send the content of a file as keys
	    		if (arg.length > 1) {
	    			String cmd = arg[1].toString();
    				FileReader reader = null;
    				try {
    					reader = new FileReader(cmd);
    					char[] chars = new char[1024];
    					StringBuilder builder = new StringBuilder();
    					// Reads 1024-character chunks until read returns -1; an unreadable file
    					// sends no keys and leaves the result at 1.
    					int v = reader.read(chars);
    					while (v >= 0) {
    						builder.append(chars, 0, v);
							v = reader.read(chars);
    					}
    					returnvalue = sendKeys(builder.toString());
    				} catch (IOException e) {
    				} finally {
    					if (reader != null) {
    						try {
    							reader.close();
    						} catch (IOException e) {
    						}
    					}
    				}
	    		}
	    		break;
	    	}
    		}
    	}
    	return NumericVar.literal(returnvalue, false);
    }

	private int sendKeys(String cmd) {
		int returnvalue = 1;
		// With no current window nothing is typed and 1 is returned; otherwise the window's
		// typeKeys result is returned.
		DisplayWindow win = ScrFactory.getGUIEnviroment().getCurrentWindow();
		if (win != null) {
			// the keys go to the control that has the focus in the window's next ACCEPT
			returnvalue = win.typeKeys(cmd);
		}
		return returnvalue;
	}
}
