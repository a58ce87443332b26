package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.PicX;

/** 
 * 
 * This system routine will return information about the last error encountered. 
 * <pre>
 * 	    R = CALL "C$RERR" USING cbl-vars-list
 * </pre>  
 * 
 * <table border="1" cellpadding="5" cellspacing="0" width="600">
 * 	<tr align = "center">
 * 	  <td>Var Number</td>      
 * 	  <td>Var Name</td>      
 * 	  <td>Var Type</td>      
 * 	  <td>Var Category</td>      
 * 	  <td>Var Size</td>      
 * 	</tr>
 * 	<tr align = "left">
 * 	  <td>1 Opt</td>      
 * 	  <td>filestatus-variable</td>      
 * 	  <td>COBOL display</td>      
 * 	  <td>IN/OUT</td>      
 * 	  <td>Anything</td>      
 * 	</tr>
 * 	<tr align = "left">
 * 	  <td>2 Opt</td>      
 * 	  <td>error-message-variable</td>      
 * 	  <td>COBOL display</td>      
 * 	  <td>IN/OUT</td>      
 * 	  <td>Anything</td>      
 * 	</tr>
 * </table>
 *
 * <table border="1" cellpadding="5" cellspacing="0" width="600">
 * 	<tr align = "center">
 * 	    <td>Return Code</td>      
 * 	</tr>
 *  <tr align = "left">
 * 	   <td>always 0</td>
 *   </tr>
 * 
 * </table>
 * 
 */

public class C$RERR implements VelteraCall {
	
	/**
	 * call method
	 * @param args Object args passed 
	 * @return Object always 0
	 */
	public Object call(Object[] args) {
		if (args == null)
			return call((CobolVar[])null);
		CobolVar args_[] = new CobolVar[args.length];
		for (int i = 0; i < args.length; i++)
			args_[i] = (CobolVar) args[i];
		return call(args_);
	}
	
	/**
	 * call method
	 * @param args CobolVar[] args passed 
	 * @return CobolVar always 0.
	 */	
	private CobolVar call(CobolVar[] args) {
	    // The return code is always 0; results come back only through the arguments.
	    int retval = 0;
		
		// Nothing is written unless the first argument is alphanumeric and a file has been used.
		if (args != null && args.length > 0 && args[0] instanceof PicX) {
					   
			BaseFile bf = BaseFile.getLastUsedFile();
			if (bf != null) {
				// The file status and extended status are concatenated into one string in the
				// caller's field.
				args[0].set(bf.getFileStatus() + bf.getExtendedStatus());
				if (args.length > 1)
					args[1].set(bf.getStatusMessage());
			}
		}
		
		return Factory.getNumLiteral(retval, 1, 0, false);
	}
	
	public void finalize() {
	}

	public void perform(int firstError, int endProgram) {
	}

}
