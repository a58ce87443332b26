/*
 * Aligns the text of a COBOL variable in place within its own length and always returns numeric
 * zero. Alignment is right by default, or left or centre according to the first letter of an
 * optional second argument. `myTrim` strips spaces from both ends, and `call` pads the trimmed
 * text back to the original length with `addBlanks`. The result is written through `subN`, `sub`
 * or `set`, depending on the variable's edited type.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.PicAlphaEdit;
import com.veltera.types_n.PicAlphaEditN;
import com.veltera.types_n.PicN;
import com.veltera.types_n.PicNumEdit;

public class C$JUSTIFY
	implements VelteraCall
{
    private static final int RIGHT       = 0;
    private static final int LEFT        = 1;
    private static final int CENTER      = 2;

    /**
     * Only the space character counts as blank, unlike `String.trim`; an all-space string yields
     * "".
     */
    private static String myTrim(String       str    ) {
        int start;
        int length = str.length();
        for(start = 0;
            start < length && str.charAt(start) == ' ';
            start++);
        if(start < length) {
            int end = length-1;
            for(;end >= 0 && str.charAt(end) == ' ';end--);
            return str.substring(start,end+1);
        }
        return "";
    }

    /**
     * Appends nothing when `numBlanks` is zero or negative.
     */
    private static void addBlanks(StringBuffer sb, int numBlanks)
    {
        while (numBlanks>0) {
            sb.append(' ');
            numBlanks--;
        }
    }

    /**
     * Justify a CobolVar
     * @param args Object array where: <br>
     *        args[0] is the CobolVar to justify; <br>
     *        args[1] is an optional CobolVar containing the constant "Left",
     *                "Right" or "Center": in case of multiple tokens, only the
     *                first token will be considered; <br>
     *        args[1] is mandatory if args.length is greater than 2:
     *                in this case only the first two arguments are considered.
     */
    public Object call(Object[] args) {
        if(args == null || args.length < 1 )
        {
           return  Factory.getNumLiteral(0L,1,0,false);
        }
        // With a single argument the text is right-justified.
        int justifyMode = RIGHT;
        if(args.length >= 2)
        {
            String str = args[1].toString().trim().toUpperCase();
            // Only the first letter is read: "Center" gives `CENTER` and "R..." gives `RIGHT`. An
            // empty argument, "Left" or any other text gives `LEFT`.
            switch(str.length() > 0?str.charAt(0):'L')
            {
            case 'C':
                justifyMode = CENTER;
                break;
            case 'R':
                justifyMode = RIGHT;
                break;
            default:
                justifyMode = LEFT;
            }
        }
        String varValue = args[0].toString();
        String value = myTrim(varValue);
        StringBuffer newValue = new StringBuffer(varValue.length());
        // Example: `"  ab   "` has length 7 and trims to `"ab"`, so `extraBlanks` is 5. Centre
        // then puts 2 blanks before and 3 after.
        int extraBlanks = varValue.length() - value.length();
        switch(justifyMode)
        {
        case RIGHT:
            addBlanks(newValue,extraBlanks);
            newValue.append(value);
            break;
        case LEFT:
            newValue.append(value);
            addBlanks(newValue,extraBlanks);
            break;
        case CENTER:
            addBlanks(newValue,extraBlanks/2);
            newValue.append(value);
            addBlanks(newValue,extraBlanks - extraBlanks/2);
            break;
        }
        // `PicAlphaEditN` is tested first and written through `subN(1)`. Other edited types are
        // written through `sub(1)`, and plain variables through `set`.
        if (args[0] instanceof PicAlphaEditN) {
            ((PicN)args[0]).subN(1).set(newValue.toString());
        } else if (args[0] instanceof PicNumEdit
                 ||args[0] instanceof PicAlphaEdit ) {
            ((CobolVar)args[0]).sub(1).set(newValue.toString());
        } else {
            ((CobolVar)args[0]).set(newValue.toString());
        }
        return  Factory.getNumLiteral(0L,1,0,false);
    }
    public void finalize()
    { }
	public void perform(int startPar, int endPar) { }
}
