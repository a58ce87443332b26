/*
 * Gives COBOL callers access to a coverage runtime through reflection. The static block looks up
 * coverageSet and coverageFlush on com.veltera.coverage.Coverage once; call() then dispatches on
 * the first parameter, 1 to set and 2 to flush. When the class or a method cannot be found, its
 * Method stays null and a call for it returns 2 instead of failing. The result is returned as a
 * one-digit numeric literal.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * C$COVERAGE function implementation
 */
public class C$COVERAGE implements VelteraCall {
	private static final int CCOVERAGE_SET   = 1;
	private static final int CCOVERAGE_FLUSH = 2;

	/**
	 * Null when the lookup failed, which is checked before each invoke.
	 */
	private static final  Method set;
	private static final  Method flush;
	
	static {
		Method tflush = null;
		Method tset = null;
		try {
			Class clazz = Class.forName("com.veltera.coverage.Coverage");
			tflush = clazz.getMethod("coverageFlush", new Class[]{});
			tset = clazz.getMethod("coverageSet", new Class[]{
					String[].class, File[].class
			});
		} catch(Throwable e) {
			e.printStackTrace();
		}
		set   = tset;
		flush = tflush;
	}

	public Object call(Object[] cobolParameters) {
		int result = 0;
		// Every parameter must be a CobolVar; otherwise, as with an unknown function code, the
		// result stays 0.
		boolean hasInvalidParameters = cobolParameters == null || cobolParameters.length <= 0;
		if(!hasInvalidParameters) {
			for(Object p: cobolParameters) {
				if(!(p instanceof CobolVar)) {
					hasInvalidParameters = true;
					break;
				}
			}
		}
		if(!hasInvalidParameters) {
			int function = ((CobolVar)cobolParameters[0]).toint();
			switch(function) {
			case CCOVERAGE_SET:
				if(cobolParameters.length <= 1) {
					result = 3; // Invalid parameters
				} else if(set == null) {
					result = 2;
				} else {
					// parameters after the function code come in name/file pairs
					List names = new ArrayList();
					List files = new ArrayList();
					// The loop stops before the last index, so an odd trailing name without a file
					// is dropped, e.g. 4 parameters give the pair (1,2) and ignore index 3; a
					// blank file name becomes a null entry.
					for(int i = 1; i < cobolParameters.length - 1; i += 2) {
						names.add(cobolParameters[i].toString().trim());
						String file = cobolParameters[i + 1].toString().trim();
						files.add(file.length() > 0 ? new File(file) : null);
					}
					try {
						// Any invocation failure, including a result that is not an Integer,
						// becomes 2.
						result = ((Integer)set.invoke(null, new Object[]{
								names.toArray(new String[names.size()]),
								files.toArray(new File[files.size()])
						})).intValue();
					} catch (Exception e) {
						e.printStackTrace();
						result = 2;
					}
				}
				break;
			case CCOVERAGE_FLUSH:
				if(flush == null) {
					result = 2;
				} else {
					try {
						result = ((Integer)flush.invoke(null, new Object[]{})).intValue();
					} catch (Exception e) {
						e.printStackTrace();
						result = 2;
					}
				}
				break;
			}
		}
		
		return Factory.getNumLiteral(result, 1, 0, false);
	}

	public void perform(int section, int call_level) {		
	}

	public void finalize() {	
	}
}
