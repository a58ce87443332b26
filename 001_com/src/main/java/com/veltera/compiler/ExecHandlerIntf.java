/*
 * Contract for a pluggable EXEC handler: Exec calls parse when the EXEC name is listed in -exec=
 * and the compiler has a handler for it, and uses the returned statement.
 */
package com.veltera.compiler;

import java.io.Reader;
import java.util.HashSet;
import java.util.LinkedList;

public interface ExecHandlerIntf {
	public boolean init(Pcc pc, TokenManager tm, boolean pp);

	public Verb parse(Token token, Block block, Pcc pcc, TokenManager tm, Errors err) 
		throws GeneralErrorException, EndOfProgramException;
	
	public HashSet getAllMacros();
	
	public String getMacro(Token token, TokenManager tm, Errors err) 
		throws EndOfProgramException, MalformedDataNameException, GeneralErrorException;
	
	public Reader getReader(Reader in, OptionList source, LinkedList statistics);

}
