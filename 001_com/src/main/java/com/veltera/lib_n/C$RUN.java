package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

/**
 * 
 * This library function is used to execute a native OS command.
 * <table border="1" cellpadding="5" cellspacing="0" width="600">
 * <tr align = "center">
 * <td>Parameters</td>
 * </tr>
 * <tr align="left">
 * <td> native os command </td>
 * </tr>
 * </table>
 * <table border="1" cellpadding="5" cellspacing="0" width="600">
 * <tr align = "center">
 * <td>Attribute</td>
 * <td>Size</td>
 * <td>return code</td>
 * </tr>
 * <tr align="left">
 * <td>cobol alphanumeric</td>
 * <td>any</td>
 * <td>0: Success </br>-1 Fatal Error</td>
 * </tr>
 * </table>
 * 
 * 
 */

public class C$RUN implements VelteraCall {

    /**
     * 
     * @param args Object args passed
     * @return Object Integer: 0 Success, -1 fatal error
     */
    public Object call(Object[] args) {
	// Returns 0 once the command has been started; the process is not waited for, so its exit code
	// is never seen.
	int ret_val = -1;
	if ((args == null) || (args.length < 1))
	    return Factory.getNumLiteral(ret_val, 5, 0, false);

	try {
	    // The command is trimmed and split on whitespace by Runtime.exec, so quoted arguments with
	    // spaces are not kept together.
	    Runtime.getRuntime().exec(args[0].toString().trim());
	    ret_val = 0;
	} catch (Exception ex) {
	    ret_val = -1;
	}
	return Factory.getNumLiteral(ret_val, 5, 0, false);
    }

    public void finalize() {
    }

    public void perform(int firstError, int endProgram) {
    }

}
