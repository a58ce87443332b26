/*
 * Deletes, after a one-second pause, everything inside each directory named on the command line
 * that was last modified before a given epoch-millisecond timestamp. main parses the arguments and
 * the recursive delete walks each tree; the named directories themselves stay.
 */
package com.veltera.updater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DirectoryCleaner 
{
    public static void main(String args[]) throws Exception
    {
        if (args.length < 2) {
            System.exit(1);
        }
        Thread.sleep(1000);
        long timestamp = Long.parseLong(args[0]);
        for (int i = 1; i < args.length; ++i) {
            for (File f : new File(args[i]).listFiles()) {
                delete(f, timestamp);
            }
        }
    }

    static boolean delete(File file, long timestamp)
    {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            int deleted = 0;
            for (File f : files) {
                if (delete(f, timestamp)) {
                    deleted ++;
                }
            }
            // A directory goes only when every child went, so an empty one is removed and a single
            // newer or undeletable file keeps all its ancestors.
            if (deleted == files.length) {
                return file.delete();
            }
            else {
                return false;
            }
        }
        if (file.lastModified() < timestamp) {
            boolean ret = file.delete();
            if (!ret) {
                // the file could not be deleted: truncate it instead
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    out.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return ret;
        }
        return false;
    }
}
