/*
 * Chooses the implementation class behind each kind of COBOL file (indexed, input, output,
 * relative, sequential, line sequential) from runtime configuration. A static initializer reads
 * ".file.xextfh" once, when the class loads. The values 2 and 3 fill the EXTFH_* fields from one
 * of two handler packages, and any other value leaves them null. Each public getter returns its
 * EXTFH class when one is set, and otherwise falls through to its matching "In" method. That
 * method reads a per-type key at call time, maps short keywords to built-in classes, and otherwise
 * loads the value as a fully qualified class name, checked against a base type. Every lookup or
 * type-check failure is wrapped in a VelteraRuntimeException.
 */
package com.veltera.io;

import com.veltera.extfh.XExtfhIndex;
import com.veltera.extfh.XExtfhInput;
import com.veltera.extfh.XExtfhLineSequential;
import com.veltera.extfh.XExtfhOutput;
import com.veltera.extfh.XExtfhRelative;
import com.veltera.extfh.XExtfhSequential;
import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.DynamicInput;
import com.veltera.rts.DynamicOutput;
import com.veltera.rts.VelteraRuntimeException;

public class FileTypeManager {
	/**
	 * Set only by the static block below; when one of these is non-null, it overrides whatever the
	 * matching config key names in the non-"In" getters.
	 */
	static Class EXTFH_Index;
	static Class EXTFH_Input;
	static Class EXTFH_Output;
	static Class EXTFH_Relative;
	static Class EXTFH_Sequential;
    static Class EXTFH_LineSequential;
		
	/**
	 * Returned by the "In" methods when their config key is absent.
	 */
	public static final Class DEF_Index = DynamicJIsam.class;
	public static final Class DEF_Input = DeviceFile.Input.class;
	public static final Class DEF_Output = DeviceFile.Output.class;
    public static final Class DEF_OutputASA = ASAOutput.class;
	public static final Class DEF_Relative = DynamicRelative.class;
	public static final Class DEF_Sequential = DynamicSequential.class;
	public static final Class DEF_VarSeq = DynamicVarSeq.class;
    /**
     * Fixed once, at class load: ".file.linesequential_N" equal to 1 selects DynamicLSeqMF_N, and
     * any other value, including the default 0, selects DynamicLSeq8bit.
     */
    public static final Class DEF_LineSequential = 
        Config.a(".file.linesequential_N", 0) == 1 ? DynamicLSeqMF_N.class : DynamicLSeq8bit.class;
	
	
	static {
		// A missing key yields the default 0 and so takes the default branch.
		switch(Config.a(".file.xextfh", 0)) {
        case 2:
        	EXTFH_Index = XExtfhIndex.class;
        	EXTFH_Input = XExtfhInput.class;
        	EXTFH_Output = XExtfhOutput.class;
        	EXTFH_Relative = XExtfhRelative.class;
        	EXTFH_Sequential = XExtfhSequential.class;
        	EXTFH_LineSequential = XExtfhLineSequential.class;
        	break;
        case 3:
        	EXTFH_Index = com.veltera.extfh3.XExtfhIndex.class;
        	EXTFH_Input = com.veltera.extfh3.XExtfhInput.class;
        	EXTFH_Output = com.veltera.extfh3.XExtfhOutput.class;
        	EXTFH_Relative = com.veltera.extfh3.XExtfhRelative.class;
        	EXTFH_Sequential = com.veltera.extfh3.XExtfhSequential.class;
        	EXTFH_LineSequential = com.veltera.extfh3.XExtfhLineSequential.class;
        	break;
        default:
        	// Null in every field makes each getter defer to its config-driven lookup.
        	EXTFH_Index = null;
        	EXTFH_Input = null;
        	EXTFH_Output = null;
        	EXTFH_Relative = null;
        	EXTFH_Sequential = null;
        	EXTFH_LineSequential = null;
        	break;
		}		
	}
	
	/**
	 * Get the index file type used by default.
	 */
	public static Class getIndex() {
		String className;
		// Read on every call, unlike the EXTFH choice, which is made once when the class loads.
		className = Config.a(".file.index", (String)null);
		return getIndex(className);
	}

    static Class getIndex(String className) {
        // The EXTFH class takes precedence even over an explicitly passed name.
        if(EXTFH_Index != null) 
            return EXTFH_Index;
        return getIndexIn(className);
    }

	/**
	 * Get the index file type used by default, ignoring the EXTFH setting.
	 * 
	 */
	public static Class getIndexIn() {
		String className;
		className = Config.a(".file.index", (String)null);
		return getIndexIn(className);
	}
	
	private static Class getIndexIn(String className) {
		Class clazz;
		// Matching ignores case, so null, "picoisam", "JISAM" and "jisam" all resolve to
		// DynamicJIsam.
		if(className == null || 
		   "picoisam".equalsIgnoreCase(className) ||
		   "jisam".equalsIgnoreCase(className)) {
			return DEF_Index;
		} else if("btrieve".equalsIgnoreCase(className)) {
			return DynamicBtrieve.class;
		} else if("ctree".equalsIgnoreCase(className)) {
			return DynamicCtree.class;
		} else if("ctreej".equalsIgnoreCase(className)) {
			return DynamicCtreeJ.class;
        } else if("ctree2".equalsIgnoreCase(className)) {
            return DynamicCtree2.class;
		} else if("dci".equalsIgnoreCase(className)) {
			return DynamicDci.class;
		} else if("vision".equalsIgnoreCase(className)) {
			return DynamicVision.class;
		} else if("easydb".equalsIgnoreCase(className)) {
			return DynamicEasyDB.class;
		} else if("fscsc".equalsIgnoreCase(className)) {
			return DynamicConnector.class;
		} else if("vfc".equalsIgnoreCase(className)) {
			return DynamicVConnector.class;
		} else if("visionj".equalsIgnoreCase(className)) {
			return DynamicVisionJ.class;
		} else if("rmc".equalsIgnoreCase(className)) {
			return DynamicRConnector.class;
		} else if("mfc".equalsIgnoreCase(className)) {
			return DynamicMConnector.class;
		} else if("dcic".equalsIgnoreCase(className)) {
			return DynamicDConnector.class;		
		} else if("remote".equalsIgnoreCase(className)) {
			return DynamicRemote.class;
		}
		// Any other name is taken as a fully qualified class name; a missing class or one that is
		// not a DynamicFile becomes an VelteraRuntimeException.
		try {
			clazz = Class.forName(className);
			// The InstantiationException is thrown inside the try, so a class that loads but is
			// not a DynamicFile ends up wrapped the same way as a class that cannot be found.
			if(!DynamicFile.class.isAssignableFrom(clazz)) 
				throw new InstantiationException(className + "!=" + DynamicFile.class);
			return clazz;
		} catch(Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	/**
	 * Get the output file type used by default.
	 * 
	 */
	static Class getOutput() {
	    // Package-private; only the "In" variants are public and bypass EXTFH.
	    if(EXTFH_Output != null) 
	        return EXTFH_Output;
	    return getOutputIn();
	}

	/**
	 * Get the output file type used by default.
	 * 
	 */
	public static Class getOutputIn() {
        // Always takes the non-ASA default.
        return getOutputIn(false);
	}

    /**
     * Get the output file type used by default.
     * 
     */
    public static Class getOutputIn(boolean asa) {
        Class clazz;
        // The asa flag matters only when ".file.output" is unset; a configured class is returned
        // for both values of the flag.
        String className = Config.a(".file.output", (String)null);
        if(className == null) {
            if(asa) {
                return DEF_OutputASA;
            } else {
                return DEF_Output;
            }
        }
        try {
            clazz = Class.forName(className);
            // Output classes are checked against DynamicOutput rather than DynamicFile.
            if (!DynamicOutput.class.isAssignableFrom(clazz))
                throw new InstantiationException(className + "!=" + DynamicOutput.class);
            return clazz;
        } catch(Exception e) {
            throw new VelteraRuntimeException(e);
        }
    }
	
	/**
	 * Get the input file type used by default.
	 */
	static Class getInput() {
		if(EXTFH_Input != null) 
			return EXTFH_Input;
		return getInputIn();
	}

	/**
	 * Get the input file type used by default.
	 */
	public static Class getInputIn() {
		Class clazz;
		// With ".file.input" unset, the result is DeviceFile.Input.
		String className = Config.a(".file.input", (String)null);
		if(className == null) {
			return DEF_Input;
		}
		try {
			clazz = Class.forName(className);
			// Input classes must implement DynamicInput.
			if (!DynamicInput.class.isAssignableFrom(clazz))
				throw new InstantiationException(className + "!=" + DynamicInput.class);
			return clazz;
		} catch(Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	/**
	 * Get the sequential file type used by default.
	 */
	public static Class getSequential(boolean varSeq) {
		// The EXTFH class is returned whatever varSeq is.
		if(EXTFH_Sequential != null) 
			return EXTFH_Sequential;
		return getSequentialIn(varSeq);
	}
	
	/**
	 * Get the sequential file type used by default.
	 */
	public static Class getSequentialIn(boolean varSeq) {
		Class clazz;
		String className = Config.a(".file.sequential", (String)null);
		if(className == null) {
			// With no key set, varSeq picks DynamicVarSeq over DynamicSequential.
			return varSeq ? DEF_VarSeq : DEF_Sequential;
		}
		try {
			// With varSeq set, "com.veltera.io.DynamicSeqACU" is swapped for its variable-length
			// class; the short keyword "seqacu" is not swapped.
			if (className.equalsIgnoreCase("com.veltera.io.DynamicSeqACU") && varSeq) {
				className = "com.veltera.io.DynamicVarSeqACU";
			}
			// Resolves short keywords first and only then loads the value as a class name.
			clazz = getSequential(className);
			if(!DynamicFile.class.isAssignableFrom(clazz)) 
				throw new InstantiationException(className+"!="+DynamicFile.class);
			return clazz;
		} catch(Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	/**
	 * Keyword table for sequential types; a null name matches no keyword and reaches
	 * Class.forName, which throws NullPointerException, and that exception is wrapped below.
	 */
	public static Class getSequential(String className) {
		if("seqacu".equalsIgnoreCase(className)) {	
			return DynamicSeqACU.class;
		} else if("sequential".equalsIgnoreCase(className)) {	
			return DynamicSequential.class;
		} else if("mfsequential".equalsIgnoreCase(className)) {	
			return DynamicMFSequential.class;
		} else if("varseq".equalsIgnoreCase(className)) {	
			return DynamicVarSeq.class;
		} else if("varseqacu".equalsIgnoreCase(className)) {	
			return DynamicVarSeqACU.class;
		} else if("easydb".equalsIgnoreCase(className)) {	
			return DynamicEasyDBSeq.class;
		} else if("remote".equalsIgnoreCase(className)) {
			return DynamicRemote.class;
		}
		try {
			Class clazz = Class.forName(className);
			if(!DynamicFile.class.isAssignableFrom(clazz)) 
				throw new InstantiationException(className + "!=" + DynamicFile.class);
			return clazz;
		} catch(Exception e) {
			throw new VelteraRuntimeException(e);
		}
    }
    
    /**
	 * Get the line sequential file type used by default.
	 */
	public static Class getLineSequential() {
		// EXTFH takes precedence over ".file.linesequential".
		if(EXTFH_LineSequential != null) 
			return EXTFH_LineSequential;
		return getLineSequentialIn();
	}

    /**
     * Get the line sequential file type used by default.
     */
    public static Class getLineSequentialIn() {
        Class clazz;
        // When unset, the result is the class chosen at load time from ".file.linesequential_N".
        String className = Config.a(".file.linesequential", (String)null);
        if(className == null) {
            return DEF_LineSequential;
        }
        try {
            clazz = getLineSequential(className);
            if(!DynamicFile.class.isAssignableFrom(clazz)) 
                throw new InstantiationException(className+"!="+DynamicFile.class);
            return clazz;
        } catch(Exception e) {
            throw new VelteraRuntimeException(e);
        }
    }

	/**
	 * Keyword table for line sequential types; unmatched names are loaded as classes and must
	 * implement DynamicFile.
	 */
	public static Class getLineSequential(String className) {
		if("lseqacu".equalsIgnoreCase(className)) {	
			return DynamicLSeqACU.class;
		} else if("easydb".equalsIgnoreCase(className)) {	
			return DynamicEasyDBLSeq.class;
        } else if("lseq8bit".equalsIgnoreCase(className)) {    
            return DynamicLSeq8bit.class;
        } else if("lseqmf_n".equalsIgnoreCase(className)) {    
            return DynamicLSeqMF_N.class;
        } else if("lsequtf16be".equalsIgnoreCase(className)) {    
            return DynamicLSeqUtf16BE.class;
		} else if("remote".equalsIgnoreCase(className)) {
			return DynamicRemote.class;
		}
		try {
			Class clazz = Class.forName(className);
			if(!DynamicFile.class.isAssignableFrom(clazz)) 
				throw new InstantiationException(className + "!=" + DynamicFile.class);
			return clazz;
		} catch(Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	
	
	/**
	 * Get the relative file type used by default.
	 */
	public static Class getRelative() {
		if(EXTFH_Relative != null) 
			return EXTFH_Relative;
		return getRelativeIn();
	}

	/**
	 * Get the relative file type used by default.
	 */
	public static Class getRelativeIn() {
		Class clazz;
		// Only "easydb" and "relative" go through the relative keyword table; any other value is
		// resolved through getLineSequential's table, so "lseqacu" yields DynamicLSeqACU.
		String className = Config.a(".file.relative", (String)null);
		if(className == null) {
			return DEF_Relative;
		} 
		try {
			if(className.equalsIgnoreCase("easydb")) {
				clazz = getRelative(className);
            } else if(className.equalsIgnoreCase("relative")) {
                clazz = getRelative(className);
			} else {
			    clazz = getLineSequential(className);
			}
			if(!DynamicFile.class.isAssignableFrom(clazz)) 
				throw new InstantiationException(className + "!=" + DynamicFile.class);
			return clazz;
		} catch(Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	/**
	 * Keyword table for relative types, with class-name fallback.
	 */
	public static Class getRelative(String className) {
		if("relative".equalsIgnoreCase(className)) {	
			return DynamicRelative.class;
		} else if("easydb".equalsIgnoreCase(className)) {	
			return DynamicEasyDBRel.class;
		} else if("remote".equalsIgnoreCase(className)) {
			return DynamicRemote.class;
		}
		try {
			Class clazz = Class.forName(className);
			if(!DynamicFile.class.isAssignableFrom(clazz)) 
				throw new InstantiationException(className + "!=" + DynamicFile.class);
			return clazz;
		} catch(Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}
}
