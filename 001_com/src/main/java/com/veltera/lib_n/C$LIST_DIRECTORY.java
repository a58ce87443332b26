/*
 * Lists a directory for a calling program in three steps chosen by the numeric first argument.
 * Open builds a handle over the matching entries. Next fills the caller's name field, and
 * optionally a 33-byte information record, from the following entry. Close releases the handle.
 * Open resolves the directory, applies a wildcard filter and stores an Enumeration of the matched
 * Files as the id of the returned object variable. The caller passes that variable back as the
 * second argument of next and close. The information fields are instance state, relinked onto the
 * caller's record on each next call that supplies one.
 */
package com.veltera.lib_n;

import com.veltera.rts.FileFilter;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts.OSValidator;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.PicX;

import java.io.File;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

public class C$LIST_DIRECTORY implements VelteraCall {

    /**
     * Operation codes read from the first argument; any other value makes call return 0.
     */
    private static final int LISTDIR_OPEN = 1;
    private static final int LISTDIR_NEXT = 2;
    private static final int LISTDIR_CLOSE = 3;

    /**
     * Stays null; the record below gets real storage only when next links it to the caller's
     * fourth argument.
     */
    Memory fileInformationMemory = null;

    /**
     * Record layout: type at byte 0, three 8-byte time groups at bytes 1, 9 and 17, and an 8-byte
     * size at byte 25, so 1 + 3*8 + 8 = 33 bytes.
     */
    private PicX    LISTDIR_FILE_INFORMATION = Factory.getVarAlphanum(
            fileInformationMemory,0,33,false,
            null,null,null,
            "LISTDIR-FILE-INFORMATION",false,false);

    private PicX    LISTDIR_FILE_TYPE =
        Factory.getVarAlphanum(LISTDIR_FILE_INFORMATION,0,1,false,
            null,null,null,
            "LISTDIR-FILE-TYPE",false,false);

    private PicX LISTDIR_FILE_CREATION_TIME =
        Factory.getVarAlphanum(LISTDIR_FILE_INFORMATION,1,8,false,
            null,null,null,
            "LISTDIR-FILE-CREATION-TIME",false,false);

    /**
     * Each time group holds a 2-byte year, then one byte each for month, day, hour, minute, second
     * and hundredths; the offsets given match the group's own start, e.g. for the group at 1 the
     * year is at 1 and hundredths at 8.
     */
    private NumericVar LDFC_YEAR =
        Factory.getVarCompX(LISTDIR_FILE_CREATION_TIME,1,2,false,
            null,null,null,
            "LDFC-YEAR",false,2,0,false,false,false);

    private NumericVar LDFC_MONTH =
        Factory.getVarCompX(LISTDIR_FILE_CREATION_TIME,3,1,false,
            null,null,null,
            "LDFC-MONTH",false,1,0,false,false,false);

    private NumericVar LDFC_DAY =
        Factory.getVarCompX(LISTDIR_FILE_CREATION_TIME,4,1,false,
            null,null,null,
            "LDFC-DAY",false,1,0,false,false,false);

    private NumericVar LDFC_HOUR =
        Factory.getVarCompX(LISTDIR_FILE_CREATION_TIME,5,1,false,
            null,null,null,
            "LDFC-HOUR",false,1,0,false,false,false);

    private NumericVar LDFC_MINUTE =
        Factory.getVarCompX(LISTDIR_FILE_CREATION_TIME,6,1,false,
            null,null,null,
            "LDFC-MINUTE",false,1,0,false,false,false);

    private NumericVar LDFC_SECOND =
        Factory.getVarCompX(LISTDIR_FILE_CREATION_TIME,7,1,false,
            null,null,null,
            "LDFC-SECOND",false,1,0,false,false,false);

    private NumericVar LDFC_HUNDRETHS =
        Factory.getVarCompX(LISTDIR_FILE_CREATION_TIME,8,1,false,
            null,null,null,
            "LDFC-HUNDRETHS",false,1,0,false,false,false);

    private PicX LISTDIR_FILE_LAST_ACCESS_TIME =
        Factory.getVarAlphanum(LISTDIR_FILE_INFORMATION,9,8,false,
            null,null,null,
            "LISTDIR-FILE-LAST-ACCESS-TIME",false,false);

    private NumericVar LDFLA_YEAR =
        Factory.getVarCompX(LISTDIR_FILE_LAST_ACCESS_TIME,9,2,false,
            null,null,null,
            "LDFLA-YEAR",false,2,0,false,false,false);

    private NumericVar LDFLA_MONTH =
        Factory.getVarCompX(LISTDIR_FILE_LAST_ACCESS_TIME,11,1,false,
            null,null,null,
            "LDFLA-MONTH",false,1,0,false,false,false);

    private NumericVar LDFLA_DAY =
        Factory.getVarCompX(LISTDIR_FILE_LAST_ACCESS_TIME,12,1,false,
            null,null,null,
            "LDFLA-DAY",false,1,0,false,false,false);

    private NumericVar LDFLA_HOUR =
        Factory.getVarCompX(LISTDIR_FILE_LAST_ACCESS_TIME,13,1,false,
            null,null,null,
            "LDFLA-HOUR",false,1,0,false,false,false);

    private NumericVar LDFLA_MINUTE =
        Factory.getVarCompX(LISTDIR_FILE_LAST_ACCESS_TIME,14,1,false,
            null,null,null,
            "LDFLA-MINUTE",false,1,0,false,false,false);

    private NumericVar LDFLA_SECOND =
        Factory.getVarCompX(LISTDIR_FILE_LAST_ACCESS_TIME,15,1,false,
            null,null,null,
            "LDFLA-SECOND",false,1,0,false,false,false);

    private NumericVar LDFLA_HUNDRETHS =
        Factory.getVarCompX(LISTDIR_FILE_LAST_ACCESS_TIME,16,1,false,
            null,null,null,
            "LDFLA-HUNDRETHS",false,1,0,false,false,false);

    private PicX LISTDIR_FILE_LAST_MODIFICATION_TIME =
        Factory.getVarAlphanum(LISTDIR_FILE_INFORMATION,17,8,false,
            null,null,null,
            "LISTDIR-FILE-LAST-MODIFICATION-TIME",false,false);

    private NumericVar LDFLM_YEAR =
        Factory.getVarCompX(LISTDIR_FILE_LAST_MODIFICATION_TIME,17,2,false,
            null,null,null,
            "LDFLM-YEAR",false,2,0,false,false,false);

    private NumericVar LDFLM_MONTH =
        Factory.getVarCompX(LISTDIR_FILE_LAST_MODIFICATION_TIME,19,1,false,
            null,null,null,
            "LDFLM-MONTH",false,1,0,false,false,false);

    private NumericVar LDFLM_DAY =
        Factory.getVarCompX(LISTDIR_FILE_LAST_MODIFICATION_TIME,20,1,false,
            null,null,null,
            "LDFLM-DAY",false,1,0,false,false,false);

    private NumericVar LDFLM_HOUR =
        Factory.getVarCompX(LISTDIR_FILE_LAST_MODIFICATION_TIME,21,1,false,
            null,null,null,
            "LDFLM-HOUR",false,1,0,false,false,false);

    private NumericVar LDFLM_MINUTE =
        Factory.getVarCompX(LISTDIR_FILE_LAST_MODIFICATION_TIME,22,1,false,
            null,null,null,
            "LDFLM-MINUTE",false,1,0,false,false,false);

    private NumericVar LDFLM_SECOND =
        Factory.getVarCompX(LISTDIR_FILE_LAST_MODIFICATION_TIME,23,1,false,
            null,null,null,
            "LDFLM-SECOND",false,1,0,false,false,false);

    private NumericVar LDFLM_HUNDRETHS =
        Factory.getVarCompX(LISTDIR_FILE_LAST_MODIFICATION_TIME,24,1,false,
            null,null,null,
            "LDFLM-HUNDRETHS",false,1,0,false,false,false);

    private NumericVar LISTDIR_FILE_SIZE =
        Factory.getVarCompX(LISTDIR_FILE_INFORMATION,25,8,false,
            null,null,null,
            "LISTDIR-FILE-SIZE",false,8,0,false,false,false);

    // Strips leading NULs and trailing NULs, spaces and ideographic spaces.
    private static String specialTrim(String s) {
        int len = s.length();
        int st = 0;

        // Only NUL is skipped at the front, so leading spaces stay in the result.
        while ((st < len)) {
            switch (s.charAt(st)) {
            case 0: st ++; continue;
            default: break;
            }
            break;
        }
        // The back scan stops at st, so a string of only NULs and spaces gives an empty result;
        // e.g. "\0ab \0" leaves st = 1, len = 2 and returns "ab".
        len --;
        while ((len >= st)) {
            switch (s.charAt(len)) {
            case 0:
            case ' ':
            case '\u3000': len --; continue;
            default: break;
            }
            break;
        }
        return s.substring(st, len + 1);
    }

    @Override
    public Object call(Object objects[]) {
        CobolVar vars[] = null;

        // A null array goes to the typed overload as null, which returns 0.
        if (objects == null)
            return call(vars);
        vars = new CobolVar[objects.length];
        // Each element is cast to CobolVar, so a non-CobolVar argument throws ClassCastException
        // here.
        for (int i = 0; i < objects.length; ++i)
            vars[i] = (CobolVar) objects[i];
        return call(vars);
    };

    public CobolVar call(CobolVar vars[]) {
        // A fresh 4-byte object variable per call; set(0) signals failure, while setId or
        // set(vars[1]) makes it carry a handle.
        var result = Factory.getVarObject(Factory.getNotOptmzdMem(4),
                0,4,false,
                null,null,null,
                "RESULT",false,0,0,
                false,false,false);

        // Every operation needs at least two arguments, with a numeric operation code first.
        if (vars == null || vars.length <= 1 ||
            !(vars[0] instanceof NumericVar)) {
            result.set(0);
            return result;
        }

        String cmd = null;

        switch(((NumericVar) vars[0]).integer()) {
        case LISTDIR_OPEN:
            {
                // The path is stripped of NULs and trailing blanks before lookup; a missing or
                // non-directory path returns 0.
                File dir =
                    com.veltera.rts.File.get(specialTrim(vars[1].toString()));
                if ((dir == null) || (!dir.isDirectory()))
                    result.set(0);
                else {
                    Vector vec = new Vector();
                    FileFilter flt = null;

                    // The optional third argument is the wildcard pattern, default "*"; on Windows
                    // "*.*" is rewritten to "*".
                    if (vars.length > 2) {
                        cmd = vars[2].toString().trim();
                        if (cmd.equals("*.*") && OSValidator.isWindows()) {
                            cmd = "*";
                        }
                        flt = new FileFilter("",cmd);
                    } else {
                        flt = new FileFilter("","*");
                    }
                    // File.listFiles returns null when the directory cannot be read, reported as
                    // 0; an empty match still gives a valid handle whose first next reports the
                    // end.
                    File[] fileList = dir.listFiles(flt);
                    if (fileList != null) {
                        // The matched Files are copied into the Vector now, so entries created in
                        // the directory afterwards are not seen by next.
                        for (int i = 0; i < fileList.length; i++)
                            vec.addElement(fileList[i]);
                        (result).setId(vec.elements());
                    } else {
                        result.set(0);
                    }
                }
            }
            break;

        case LISTDIR_NEXT:
            // Next needs the handle and a name field, so fewer than three arguments, or a second
            // argument that is not an ObjectVar, returns 0.
            if ((vars.length <= 2) || (!(vars[1] instanceof ObjectVar))) {
                result.set(0);
                break;
            }

            // Only a handle made by open holds an Enumeration; any other id returns 0 without
            // touching the output fields.
            Object obj = ((ObjectVar)vars[1]).getId();
            if (obj instanceof Enumeration) {
                File f;
                GregorianCalendar g_calendar;
                if (((Enumeration)obj).hasMoreElements()) {
                    f = (File) ((Enumeration)obj).nextElement();
                    (vars[2]).set(f.getName());

                    if (vars.length > 3) {
                        // Linking points every information field at the caller's fourth argument,
                        // so the sets below write straight into it; this is redone each call
                        // because the fields belong to this instance.
                        LISTDIR_FILE_INFORMATION.link(vars[3]);

                        String file_type = "U";

                        // Anything neither a regular file nor a directory, including a path that
                        // no longer exists, is typed "U".
                        if (f.isFile()) {
                            file_type = "F";
                        } else if (f.isDirectory()) {
                            file_type = "D";
                        }

                        LISTDIR_FILE_TYPE.set(file_type);

                        g_calendar = new GregorianCalendar();
                        // The calendar uses the JVM's default time zone; lastModified is 0 for a
                        // missing or unreadable file, which comes out as the 1970 epoch in local
                        // time.
                        g_calendar.setTimeInMillis(f.lastModified());

                        // Creation and last-access times are always written as zeros; only the
                        // modification time is filled in.
                        LDFC_YEAR.set(0);
                        LDFC_MONTH.set(0);
                        LDFC_DAY.set(0);

                        LDFC_HOUR.set(0);
                        LDFC_MINUTE.set(0);
                        LDFC_SECOND.set(0);
                        LDFC_HUNDRETHS.set(0);

                        LDFLA_YEAR.set(0);
                        LDFLA_MONTH.set(0);
                        LDFLA_DAY.set(0);

                        LDFLA_HOUR.set(0);
                        LDFLA_MINUTE.set(0);
                        LDFLA_SECOND.set(0);
                        LDFLA_HUNDRETHS.set(0);

                        LDFLM_YEAR.set(g_calendar.get(Calendar.YEAR));
                        // Calendar months count from 0, so January is stored as 1.
                        LDFLM_MONTH.set(g_calendar.get(Calendar.MONTH) + 1);
                        LDFLM_DAY.set(g_calendar.get(Calendar.DAY_OF_MONTH));

                        LDFLM_HOUR.set(g_calendar.get(Calendar.HOUR_OF_DAY));
                        LDFLM_MINUTE.set(g_calendar.get(Calendar.MINUTE));
                        LDFLM_SECOND.set(g_calendar.get(Calendar.SECOND));
                        // Milliseconds become hundredths by integer division, e.g. 987 ms stores
                        // 98.
                        LDFLM_HUNDRETHS.set(
                                g_calendar.get(Calendar.MILLISECOND) / 10);

                        // Byte count from File.length, written to the 8-byte size field.
                        LISTDIR_FILE_SIZE.set(f.length());
                    }
                } else {
                    (vars[2]).set("");

                    // End of list: the name has just been blanked and the record is reset here;
                    // the handle is still returned below, so callers detect the end by the empty
                    // name.
                    if (vars.length > 3) {
                        LISTDIR_FILE_INFORMATION.link(vars[3]);
                        LISTDIR_FILE_INFORMATION.initialize(null,null,false);
                    }
                }

                (result).set(vars[1]);
            } else {
                result.set(0); 
            }
            break;

        case LISTDIR_CLOSE:
            // Close frees the handle only when it holds an Enumeration; the result is 0 either
            // way, so it does not show whether anything was freed.
            if ((vars.length < 2) || (!(vars[1] instanceof ObjectVar))
                || (!(((ObjectVar) vars[1]).getId() instanceof Enumeration)))
                ;
            else 
                ((ObjectVar) vars[1]).free();
            result.set(0);
            break;

        default:
            result.set(0);
        }
        return result;
    }

    /**
     * Left empty, as is finalize below; all work happens in call.
     */
    @Override
    public void perform(int cmd, int arg1) {
    }

    @Override
    public void finalize() {
    }
}
