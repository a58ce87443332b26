/*
 * Base for byte-stream calls: it gives each subclass a return-code variable, a holder that pairs
 * an open OSFile with its FileLock, and a mapping from ISAM error numbers to the RC_ status codes.
 * Subclasses supply call themselves and pass the size limit used to build the return code.
 */
package com.veltera.lib;

import IT.gallaza.isam.IsamException;
import IT.gallaza.isam.OSFile;

import com.veltera.io.FileLock;
import com.veltera.java.CobolVarHelper;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;

public abstract class CBLByteStream implements VelteraCall {

    protected static final int RC_SUCCESS = 0;
    protected static final int RC_END_FILE = 12592;
    protected static final int RC_WRONG_PARAMS = 14592;
    protected static final int RC_DISK_FULL = 14599;
    protected static final int RC_NOT_FOUND = 14605;
    protected static final int RC_SYSTEM = 14617;
    protected static final int RC_PERMISSION = 14627;
    protected static final int RC_LOCKED = 14657;
    protected static final int RC_TOO_MANY = 14662;
    protected static final int RC_BAD_OPEN_R = 14739;
    protected static final int RC_BAD_OPEN_W = 14740;

    protected final ICobolVar returnCode;

    public static class MyFile {
        public final OSFile file;
        final FileLock lock;

        MyFile(OSFile file, FileLock lock) {
            this.file = file;
            this.lock = lock;
        }
    }

    protected CBLByteStream(int sizeLimit) {
        // The return code is declared through pic9CompX as a field named returnCode with size 2,
        // on a CobolVarHelper built with the subclass's size limit.
        returnCode = new CobolVarHelper("---", sizeLimit)
                        .pic9CompX("returnCode", 2)
                        .get("returnCode");
    }

    public static int getFS(IsamException e, boolean read) {
        // Error numbers not listed fall to RC_SYSTEM; 107 and 113 both give RC_LOCKED, and 125
        // gives RC_BAD_OPEN_R or RC_BAD_OPEN_W depending on the read flag.
        switch (e.getIserrno()) {
        case 0:
            return RC_SUCCESS;
        case 110:
            return RC_END_FILE;
        case 130:
            return RC_NOT_FOUND;
        case 131:
            return RC_PERMISSION;
        case 127:
            return RC_DISK_FULL;
        case 107:
        case 113:
            return RC_LOCKED;
        case 104:
            return RC_TOO_MANY;
        case 102:
            return RC_WRONG_PARAMS;
        case 125:
            if (read) {
                return RC_BAD_OPEN_R;
            } else {
                return RC_BAD_OPEN_W;
            }
        default:
            return RC_SYSTEM;
        }
    }

    @Override
    public void finalize() {
    }

    @Override
    public void perform(int pnum, int snum) {
    }
}
