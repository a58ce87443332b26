/*
 * Writes one print line to a device file in ASA form: a carriage-control character chosen from the
 * before/after codes, then either the record or blank padding, optionally stripped and ended with
 * a newline.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;

public class ASAOutput extends DeviceFile.Output {
    /**
     * Read once per instance from configuration, default false; when true, record text is written
     * with trailing spaces stripped and each line is ended with '\n'.
     */
    private boolean strip = Config.b(".file.asa.strip_trailing_spaces", false);

    public int writeAdvancing(int before, int after, ICobolVar rec, int kwWidth, int kwSize) {
        // nl is false only for IPicN records, and it is passed unchanged to every write below.
        boolean nl = !(rec instanceof IPicN);
        int rv = 1;
        // ASA carriage-control character
        switch (before) {
        case 1:
        case 7:
            switch (after) {
            case 0:
                write('+', nl);
                break;
            case 2:
                write('0', nl);
                break;
            case 3:
                write('-', nl);
                break;
            default:
                write(' ', nl);
                break;
            }
            break;
        case 3:
        case 8:
            write('1', nl);
            break;
        case 2:
        case 4:
            write('?', nl);
            break;
        default:
            write('+', nl);
            break;
        }
        // Codes 7 and 8 write no record data: just a newline, or kwWidth spaces that stop early
        // once a write returns 0; rv is the result of the last write made.
        if (before == 7 || before == 8) {
            if (strip) {
                rv = write('\n', nl);
            } else {
                for (int i = 0; i < kwWidth; i++) {
                    if ((rv = write(' ', nl)) == 0)
                        break;
                }
            }
        } else {
            rv = write(rec, kwWidth, strip, nl);
            if (strip) {
                write('\n', nl);
            }
        }
        return rv;
    }
}
