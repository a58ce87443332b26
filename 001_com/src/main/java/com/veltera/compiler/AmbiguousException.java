package com.veltera.compiler;

/** 
 * This class is used to raise error 36 for an ambiguous reference.
 */
public class AmbiguousException extends GeneralErrorException implements ErrorsNumbers {

		/**
		 * Always error 36 with severity 4; the text is the ambiguous name shown in the message.
		 */
		public AmbiguousException(Token tk, Errors error,String text) {
			super(36, 4, tk,text, error);
		}
}
