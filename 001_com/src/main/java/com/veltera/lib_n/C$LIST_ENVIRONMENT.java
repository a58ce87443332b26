/*
 * Lets a calling program walk the entries of the Properties set from Config.d() with the same
 * open, next and close codes as the directory lister. Open stores the set in props and returns a
 * handle holding its key Enumeration. Next writes the following key into the third argument and,
 * when a fourth is given, the value looked up in props. Close frees the handle. A next with a
 * value argument therefore needs open to have run on the same instance first.
 */
package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;

import java.util.Enumeration;
import java.util.Properties;

public class C$LIST_ENVIRONMENT implements VelteraCall {

    private static final int LISTDIR_OPEN = 1;
    private static final int LISTDIR_NEXT = 2;
    private static final int LISTDIR_CLOSE = 3;

    /**
     * Set by open and read by next for value lookups, so it holds whatever set the latest open on
     * this instance fetched.
     */
    private Properties props;

    @Override
    public Object call(Object objects[]) {
        CobolVar vars[] = null;

        if (objects == null) {
            return call(vars);
        }
        vars = new CobolVar[objects.length];
        for (int i = 0; i < objects.length; ++i) {
            vars[i] = (CobolVar) objects[i];
        }
        return call(vars);
    };

    public CobolVar call(CobolVar vars[]) {
        var result = Factory.getVarObject(Factory.getNotOptmzdMem(4),
                0,4,false,
                null,null,null,
                "RESULT",false,0,0,
                false,false,false);

        // Unlike the directory lister, only the operation code is required up front; open needs no
        // further argument.
        if (vars == null || vars.length <= 0 ||
            !(vars[0] instanceof NumericVar)) {
            result.set(0);
            return result;
        }

        switch(((NumericVar) vars[0]).integer()) {
        case LISTDIR_OPEN:
            props = Config.d();
            (result).setId(props.keys());
            break;

        case LISTDIR_NEXT:
            if ((vars.length <= 2) || (!(vars[1] instanceof ObjectVar))) {
                result.set(0);
                break;
            }

            Object obj = ((ObjectVar)vars[1]).getId();
            if (obj instanceof Enumeration) {
                // At the end only the name is blanked, and the handle is returned either way, so
                // the empty name marks the end.
                if (((Enumeration)obj).hasMoreElements()) {
                    String name = ((Enumeration)obj).nextElement().toString();
                    vars[2].set(name);
                    if (vars.length > 3) {
                        String value = props.get(name).toString();
                        vars[3].set(value);
                    }
                } else {
                    (vars[2]).set("");
                }

                (result).set(vars[1]);
            } else {
                result.set(0); 
            }
            break;

        case LISTDIR_CLOSE:
            // Only a handle holding an Enumeration is freed; the result is 0 either way.
            if ((vars.length < 2) || (!(vars[1] instanceof ObjectVar))
                || (!(((ObjectVar) vars[1]).getId() instanceof Enumeration))) {
                ;
            } else {
                ((ObjectVar) vars[1]).free();
            }
            result.set(0);
            break;

        default:
            result.set(0);
        }
        return result;
    }

    @Override
    public void perform(int cmd, int arg1) {
    }

    @Override
    public void finalize() {
    }
}
