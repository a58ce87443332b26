/*
 * Base for file calls that take one to three CobolVar arguments: call picks the doWork overload by
 * argument count, stores its result in RETURN_CODE and returns that var. The RET_ constants are
 * the codes subclasses report.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.io.File;
import java.io.IOException;

public abstract class CBLFileBase implements VelteraCall {
    static final long OPT_KEEP_MOD_TIME = 1L;
    static final long RET_NOTFOUND = 14605L;
    static final long RET_INVDIR = 14596L;
    static final long RET_SUCCESS = 0L;
    static final long RET_DIR = 14613L;
    static final long RET_EXISTS = 14628L;
    static final long RET_NOPERM = 14629L;
    /**
     * One RETURN_CODE is reused by every call on this instance, so the returned var holds only the
     * latest result.
     */
    final NumericVar RETURN_CODE = Factory.getVarBinary(Factory.getMem(8), 0, 8, false, null, null, null,
                "RETURN-CODE", false, 18, 0, true, false, false);

    abstract long doWork(CobolVar file, CobolVar dir, CobolVar option);

    abstract long doWork(CobolVar file, CobolVar dir);

    abstract long doWork(CobolVar file);

    @Override
    public Object call(Object[] ARG) {
        if (ARG != null) {
            // No arguments gives RET_NOTFOUND without calling doWork; more than three arguments
            // uses only the first three.
            switch (ARG.length) {
            case 0:
                RETURN_CODE.set(RET_NOTFOUND);
                break;
            case 1:
                RETURN_CODE.set(doWork((CobolVar) ARG[0]));
                break;
            case 2:
                RETURN_CODE.set(doWork((CobolVar) ARG[0], (CobolVar) ARG[1]));
                break;
            default:
                RETURN_CODE.set(doWork((CobolVar) ARG[0], (CobolVar) ARG[1], (CobolVar) ARG[2]));
                break;
            }
        } else {
            RETURN_CODE.set(RET_NOTFOUND);
        }
        return RETURN_CODE;
    }

    @Override
    public void perform(int pnum, int snum) {
    }

    @Override
    public void finalize() {
    }

    /**
     * A path counts as valid when getCanonicalPath completes without an IOException; the file need
     * not exist.
     */
    static boolean isValidFilePath(File path)  {
    	try {
            path.getCanonicalPath();
            return true;
        } catch (IOException e) {
        }
    	return false;
    }
}
