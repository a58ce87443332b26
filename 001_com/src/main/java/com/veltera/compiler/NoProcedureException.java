/*
 * Reports the given name and token as a GeneralErrorException with the fixed codes 105 and 4.
 */
package com.veltera.compiler;

public class NoProcedureException extends GeneralErrorException implements ErrorsNumbers{
	public NoProcedureException(Token token, Errors errors, String name){
		super(105, 4, token, name, errors);
	}
}
