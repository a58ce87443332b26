/*
 * Adds overloads of the display, let, length, offset and get-variables commands that each take one
 * extra argument, a full name, an address or a property array, beyond the older forms.
 */
package com.veltera.interfaces.debugger;

public interface IDebuggerExtension7 extends IDebuggerExtension6 {

	public IDebugCommand newDisplayCommand(IVarName var, boolean isHexadecimal, boolean isPresentHexadecimal, String fullname);

	public IDebugCommand newDisplayCommand(IVarName var, String filename, String fullname);

	public IDebugCommand newDisplayCommand(IVarName var, boolean isHexadecimal, String fullname);

	public IDebugCommand newLetCommand(IVarName var, boolean isHexadecimal, String value, String address);

	public IDebugCommand newLetCommand(IVarName var, String value, String filename, String address);
	
	public IDebugCommand newLengthCommand(IVarName var, String fullname);

	public IDebugCommand newOffsetCommand(IVarName var, String fullname);

	/**
	 * Unlike the other additions here, props is inserted second rather than appended, so the
	 * trailing int arguments line up with IDebugger.newGetVariablesCommand.
	 */
	public IDebugCommand newGetVariablesCommand(IVarName[] vars, String[] props, int vt, int expectedType, int occurCurrent, int occurStart, int occurEnd);

	public IDebugCommand newGetVariablesCommand(IVarName var, String[] props, int vt, int expectedType, int occurCurrent, int occurStart, int occurEnd);
}
