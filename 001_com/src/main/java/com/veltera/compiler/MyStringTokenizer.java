/*
 * Splits a string into tokens at spaces, tabs and line breaks, all at construction, and then hands
 * them out in order as an Enumeration. Double quotes group text that contains whitespace and are
 * dropped, while a doubled quote yields one literal quote. For example, a "b c" ""x gives a, b c
 * and "x.
 */
package com.veltera.compiler;

import java.util.Enumeration;
import java.util.Vector;

public class MyStringTokenizer implements Enumeration {
	private Vector tokens = new Vector();
	private int curToken;
	private int tokenCount;
	
	public MyStringTokenizer (String str){
		char[] c = str.toCharArray();
		boolean quoted = false;
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < c.length; i++){
			switch(c[i]){
			case '"': 
				// a doubled quote stands for a single quote character
				if (i+1 < c.length && c[i+1] == '"'){
					sb.append(c[i++]);
					break;
				}
				
				quoted = !quoted;
				break;
			case ' ':
			case '\t':
			case '\n':
			case '\f':
			case '\r':
				if (!quoted){
					if (sb.length() > 0){
						tokens.addElement(sb.toString());
						sb.delete(0, sb.length());
					}
					break;
				}
			// Whitespace inside quotes falls through to here and is kept in the token.
			default: sb.append(c[i]);
			}
		}
		
		if (sb.length() > 0){
			tokens.addElement(sb.toString());
		}
		tokenCount = tokens.size();
	}

	public boolean hasMoreTokens(){
		return hasMoreElements();
	}
	
	public boolean hasMoreElements(){
		return tokenCount > curToken;
	}
	
	/**
	 * Past the last token, Vector.elementAt throws ArrayIndexOutOfBoundsException.
	 */
	public Object nextElement(){
		return tokens.elementAt(curToken++);
	}
	
	public String nextToken(){
		return (String)nextElement();
	}
	
	public int countTokens(){
		return tokenCount;
	}
}
