/*
 * A Block that also stores the exception class it handles and reports itself as an exception
 * block.
 */
package com.veltera.compiler;

class BlockException extends Block {
	MyClass excpt;
	boolean someoneRaises;
	public BlockException (
		Block parent, Paragraph p,Verb v, Pcc pcc,
		TokenManager tm, Errors error, int anesting,
		MyClass excpt)
		throws GeneralErrorException, EndOfProgramException
	{
		// Passes 1 as the massiveChecks value.
		this(parent,p,v,pcc,tm,error,anesting,excpt,1);
	}
	
	public BlockException (
			Block parent, Paragraph p,Verb v, Pcc pcc,
			TokenManager tm, Errors error, int anesting,
			MyClass excpt,int massiveChecks)
			throws GeneralErrorException, EndOfProgramException {
		super (parent, p, v, pcc, tm, error, anesting,massiveChecks);
		this.excpt = excpt;
	}


	public boolean isExceptionBlock ()	{ return true; }
}
