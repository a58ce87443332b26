package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

/**
 * 
 * This system routine will return the OS path and the logical name
 * of the file last used.
 * 
 * <table border="1" cellpadding="5" cellspacing="0" width="600">
 *  <tr align="center">
 *     <td> Parameter </td>
 *     <td> Type  </td>
 *     <td> Attribute  </td>
 *     <td> Size  </td>
 *   </tr>
 *   <tr>
 *      <td> file-name </td>
 *     <td> COBOL </td>
 *     <td> I-O Alphanumeric </td>
 *     <td> Any </td>
 *   </tr>
 *  </table> 
 *    
 *  <table border="1" cellpadding="5" cellspacing="0" width="600">
 *  <tr align="center">
 *      <td> Return Code </td>
 *   </tr>
 *   <tr>
 *     <td> Always 0 </td>
 *   </tr>
 * </table>   
 * <pre>
 *  Usage:
 *  	CALL "C$RERRNAME" using ws-file-name.
 *  	ws-file-name will be filled with "os-path (logical-name)" of the
 *  last used file
 *  </pre>
 *
 */

public class C$RERRNAME implements VelteraCall {

	Memory resultMem = Factory.getNotOptmzdMem(4);
	NumericVar RESULT = Factory.getVarBinary(resultMem, 0, 4, false, null, null, null, "RESULT", false, 9, 0, true, false, false);

	/**
	 * call method
	 * @param args Object args passed 
	 * @return Object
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
     * 
     * @param args CobolVar[] args passed
     * @return CobolVar Always 0
     */
    private CobolVar call(CobolVar[] args) {
		// Always returns 0; the caller's field is left unchanged when no file has been used or it
		// is not alphanumeric.
		RESULT.set(CobolNum.noo(0L, 0), false, false);

		if (args != null && args.length > 0 && args[0] instanceof PicX) {

			BaseFile bf = BaseFile.getLastUsedFile();
			if (bf != null) {
				// Written as "os-path (logical-name)", padded or truncated to the caller's field.
				args[0].set(bf.getOsPath() + " (" + bf.getLogicName()
						+ ")");
			}
		}	
		return RESULT;
	}
		
	public void finalize() {
	}

	public void perform(int firstError, int endProgram) {
	}
}
