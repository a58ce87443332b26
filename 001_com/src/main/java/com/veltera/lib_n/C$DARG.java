/*
 * Describes one argument of the calling program by writing its type, byte length, digit count and
 * scale into a 10-byte description record. The four fields are views laid over
 * ARGUMENT_DESCRIPTION. call links that record to args[1] before checking the argument number, so
 * those results are written into the record the caller passed. The argument list being described
 * comes from Factory.peekCallParams(2), not from args.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicDisplayWP;

/**
 * Class that allows reading of the program's arguments.
 */
public class C$DARG implements VelteraCall {

	/** SUCCESS = 0 */
	protected static final CobolVar SUCCESS = Factory.getNumLiteral(0L, 1, 0, false);
	/** FAILURE = 1 */
	protected static final CobolVar FAILURE = Factory.getNumLiteral(1L, 1, 0, false);

    /**
     * Instance fields, so each C$DARG has its own record layout. The record has no memory of its
     * own until link attaches it.
     */
    CobolVar ARGUMENT_DESCRIPTION =
    	Factory.getVarAlphanum((Memory) null, 0, 10, false, null, null, null, "ARGUMENT-DESCRIPTION", false, false);

    /**
     * Layout: type in 2 bytes at 0, length in 4 bytes at 2, digit count in 2 bytes at 6 and scale
     * in 2 bytes at 8, for 10 bytes in total.
     */
    CobolVar ARGUMENT_TYPE =
    	Factory.getVarBinary(ARGUMENT_DESCRIPTION, 0, 2, false, null, null, null, "ARGUMENT-TYPE", false
							 , 2, 0, false, false, false, true);
    CobolVar ARGUMENT_LENGTH = 
    	Factory.getVarBinary(ARGUMENT_DESCRIPTION, 2, 4, false, null, null, null, "ARGUMENT-LENGTH", false
		    				 , 8, 0, false, false, false, true);

    CobolVar ARGUMENT_DIGIT_COUNT =
    	Factory.getVarBinary(ARGUMENT_DESCRIPTION, 6, 2, false, null, null, null, "ARGUMENT-DIGIT-COUNT", false
							 , 2, 0, false, false, false, true);
    /**
     * Scale is the only signed field, because it is stored negated and can be negative.
     */
    CobolVar ARGUMENT_SCALE =
    	Factory.getVarShort(ARGUMENT_DESCRIPTION, 8, 2, false, null, null, null, "ARGUMENT-SCALE", false
							, 2, 0, true, false, false);

	public C$DARG() {
	}

	/**
	 * This method implements C$DARG library entry point.
	 */
    public Object call(Object[] args) {
        final Object[] argArray = Factory.peekCallParams(2);
        int argNumber;

        // The call must pass exactly a numeric argument number and a description record; otherwise
        // the fields get type 32 and zeros, and FAILURE is returned.
        if (args == null || args.length != 2 || !(args[0] instanceof NumericVar)) {
            // wrong parameters number
        	ARGUMENT_TYPE.set(32);
    		ARGUMENT_LENGTH.set(0);
    		ARGUMENT_DIGIT_COUNT.set(0);
    		ARGUMENT_SCALE.set(0);
            return FAILURE;
        }
        ARGUMENT_DESCRIPTION.link((CobolVar)args[1]);
        // A null argument list gives argNumber 0, which the next check rejects before
        // argArray.length is read.
        argNumber = (argArray == null) ? 0 : ((NumericVar)args[0]).integer();
        // argNumber is 1-based: asking for argument 3 when two were passed fails.
        if (argNumber <= 0 || argNumber > argArray.length 
                || !(argArray[argNumber - 1] instanceof CobolVar)) {
            // wrong argument number
        	ARGUMENT_TYPE.set(32);
    		ARGUMENT_LENGTH.set(0);
    		ARGUMENT_DIGIT_COUNT.set(0);
    		ARGUMENT_SCALE.set(0);
            return FAILURE;
        }

    	CobolVar argVar = (CobolVar)argArray[argNumber - 1];
    	ARGUMENT_TYPE.set(argVar.getType());
    	ARGUMENT_LENGTH.set(argVar.length());

        // For PicDisplayWP with a nonzero getPLen, digits and scale come from that value. Example:
        // intLength 3, scale 0 and pLen 2 give a digit count of 1 and a scale of 2. Example:
        // intLength 2, scale 0 and pLen -1 give a digit count of 1 and a scale of -2.
        if (argVar instanceof PicDisplayWP) {
        	PicDisplayWP var = (PicDisplayWP)argVar;
            int scale = var.getPLen();
            if (scale != 0) {
	            if (scale > 0) {
            		ARGUMENT_DIGIT_COUNT.set(var.intLength() + var.scale() - scale);
            		ARGUMENT_SCALE.set(scale);
	            } else {
            		ARGUMENT_DIGIT_COUNT.set(var.intLength() + var.scale() + scale);
            		ARGUMENT_SCALE.set(-var.intLength() - var.scale());
	            }
            } else {
            	if (argVar instanceof NumericVar) {
            		NumericVar var2 = (NumericVar)argVar;
               		ARGUMENT_DIGIT_COUNT.set(var2.intLength() + var2.scale());
               		ARGUMENT_SCALE.set(-var2.scale());
            	} else {
               		ARGUMENT_DIGIT_COUNT.set(0);
            		ARGUMENT_SCALE.set(0);
            	}
            }
        } else if (argVar instanceof NumericVar) {
        	// A plain numeric with intLength 5 and scale 2 reports 7 digits and scale -2.
        	NumericVar var = (NumericVar)argVar;
      		ARGUMENT_DIGIT_COUNT.set(var.intLength() + var.scale());
      		ARGUMENT_SCALE.set(-var.scale());
        } else {
      		// Non-numeric arguments keep their type and length but report a digit count and a
      		// scale of zero.
      		ARGUMENT_DIGIT_COUNT.set(0);
    		ARGUMENT_SCALE.set(0);
        }
        return SUCCESS;
    }

    public void perform(int fromPara, int toPara) {
    }
    
    public void finalize() {
    }
}
